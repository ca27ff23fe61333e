/*
 * Connects the static PortalManager and DestinationManager to the world's persistent saved data.
 * On save, each manager's NBT is written under its own key. On load, those tags are pushed back
 * into the managers. The object holds no fields, so the managers are the only place the data
 * lives.
 */
package com.brimenex.data;

import com.brimenex.destination.DestinationManager;
import com.brimenex.portal.PortalManager;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Manages portal persistence using Minecraft's PersistentState
 * Serializes data using NBT format for proper Minecraft integration
 */
public class PortalData extends class_18 {

    /**
     * The key the saved data is stored under in the persistent state manager.
     */
    private static final String DATA_NAME = "easyportal_data";

    /**
     * Serializes whatever the managers hold at save time, not a snapshot taken earlier.
     */
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // Save portals and destinations
        nbt.method_10566("portals", PortalManager.toNbt());
        nbt.method_10566("destinations", DestinationManager.toNbt());
        return nbt;
    }

    /**
     * If a key is absent, that manager is not touched and keeps its current contents.
     */
    public static PortalData createFromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        PortalData data = new PortalData();

        // Load portals and destinations
        if (nbt.method_10545("portals")) {
            PortalManager.fromNbt(nbt.method_10562("portals"));
        }
        if (nbt.method_10545("destinations")) {
            DestinationManager.fromNbt(nbt.method_10562("destinations"));
        }

        return data;
    }

    /**
     * Get portal data from server
     */
    public static PortalData getServerState(MinecraftServer server) {
        // Data is kept in one fixed world's state manager, so there is a single copy per server
        // rather than one per dimension.
        class_26 persistentStateManager =
                server.method_3847(class_1937.field_25179).
                        method_17983();

        // Supplies a factory for an empty state and a loader that fills the managers from NBT; the
        // third argument is null.
        PortalData state = persistentStateManager.method_17924(
                new class_18.class_8645<>(
                        PortalData::new,
                        PortalData::createFromNbt,
                        null
                ),
                DATA_NAME
        );

        // Marks the state dirty on every call, so any caller forces the next save to write.
        state.method_80();
        return state;
    }
}
