/*
 * Holds one portal's fields as public mutable values with no methods; they stay 0 or null until
 * assigned.
 */
package com.brimenex.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Simple data class representing a portal entry.
 */
@Environment(EnvType.CLIENT)
public class Portal {
    public int id;
    public String name;
    public String owner;
    public String type;
    public String destination;
    public String dimension;
    public String status;
    public String linkedPortal;
}
