package com.brimenex.portal;

/**
 * Selects how resolveDestination reads a portal's destination name.
 */
public enum PortalType {
    /**
     * Teleport to a registered destination.
     */
    ONEWAY,
    /**
     * Link to another portal by key.
     */
    LINK
}
