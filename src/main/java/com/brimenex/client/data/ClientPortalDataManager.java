package com.brimenex.client.data;

import com.brimenex.EasyPortal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side cache of the portal and destination lists sent by the server.
 */
@Environment(EnvType.CLIENT)
public class ClientPortalDataManager {
    private static List<ClientPortal> portals = null;        // null until the server sends a list
    private static List<ClientDestination> destinations = null;
    private static boolean isAdmin = false;                  // kept from the last portal list

    /**
     * A portal row from the server's portal list.
     */
    public static class ClientPortal {
        public int id;                  // index of the row in the list
        public String name = "";
        public String key = "";
        public String owner = "";
        public String destination = "";
        public String dimension = null; // null when the server sent none
        public String status = "";
    }

    /**
     * A link target from the server's destination list (a saved destination or a LINK portal).
     */
    public static class ClientDestination {
        public String name = "";
        public String key = "";
        public String type = "";
        public boolean isLinked = false;
        public boolean hasPassword = false;
        public String dimension = "";
    }

    /**
     * Parse the JSON array built by ModPackets.serverHandleRequestPortalList
     */
    public static List<ClientPortal> parsePortalsJson(String json) {
        List<ClientPortal> list = new ArrayList<>();
        for (JsonObject obj : parseArray(json)) {
            ClientPortal portal = new ClientPortal();
            portal.id = list.size();
            portal.name = getString(obj, "name", "");
            portal.key = getString(obj, "key", "");
            portal.owner = getString(obj, "owner", "");
            portal.destination = getString(obj, "destination", "");
            portal.dimension = getString(obj, "dimension", null);
            portal.status = getString(obj, "status", "");
            list.add(portal);
        }
        return list;
    }

    /**
     * Parse the JSON array built by ModPackets.serverHandleRequestDestinations
     */
    public static List<ClientDestination> parseDestinationsJson(String json) {
        List<ClientDestination> list = new ArrayList<>();
        for (JsonObject obj : parseArray(json)) {
            ClientDestination dest = new ClientDestination();
            dest.name = getString(obj, "name", "");
            dest.key = getString(obj, "key", "");
            dest.type = getString(obj, "type", "");
            dest.isLinked = getBoolean(obj, "isLinked");
            dest.hasPassword = getBoolean(obj, "hasPassword");
            dest.dimension = getString(obj, "dimension", "");
            list.add(dest);
        }
        return list;
    }

    public static void setPortals(List<ClientPortal> list, boolean admin) {
        portals = list;
        isAdmin = admin;
    }

    public static void setDestinations(List<ClientDestination> list) {
        destinations = list;
    }

    /**
     * Get the cached portals (empty if none have been received)
     */
    public static List<ClientPortal> getPortals() {
        return portals != null ? portals : new ArrayList<>();
    }

    /**
     * Get the cached destinations (empty if none have been received)
     */
    public static List<ClientDestination> getDestinations() {
        return destinations != null ? destinations : new ArrayList<>();
    }

    public static boolean hasPortalData() {
        return portals != null;
    }

    public static boolean hasDestinationData() {
        return destinations != null;
    }

    /**
     * Forget the cached portal list so it is requested again
     */
    public static void invalidate() {
        portals = null;
    }

    /**
     * Forget the cached destination list so it is requested again
     */
    public static void invalidateDestinations() {
        destinations = null;
    }

    /**
     * Read a JSON array of objects, skipping anything else. Bad JSON gives an empty list.
     */
    private static List<JsonObject> parseArray(String json) {
        List<JsonObject> objects = new ArrayList<>();
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonArray()) {
                JsonArray array = root.getAsJsonArray();
                for (JsonElement element : array) {
                    if (element.isJsonObject()) {
                        objects.add(element.getAsJsonObject());
                    }
                }
            }
        } catch (RuntimeException e) {
            EasyPortal.LOGGER.error("Failed to parse data from server", e);
        }
        return objects;
    }

    private static String getString(JsonObject obj, String name, String fallback) {
        JsonElement element = obj.get(name);
        if (element == null || !element.isJsonPrimitive()) return fallback;
        return element.getAsString();
    }

    private static boolean getBoolean(JsonObject obj, String name) {
        JsonElement element = obj.get(name);
        if (element == null || !element.isJsonPrimitive()) return false;
        return element.getAsBoolean();
    }
}
