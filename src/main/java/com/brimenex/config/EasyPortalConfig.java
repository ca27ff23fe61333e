package com.brimenex.config;

import com.brimenex.EasyPortal;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Mod configuration, stored as easyportal.json in the config folder.
 */
public class EasyPortalConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "easyportal.json";

    private static EasyPortalConfig instance = new EasyPortalConfig();

    /** Remove portals whose frame blocks have been broken */
    public boolean validateFrame = true;

    /**
     * Load the config file, writing one with defaults if it is missing.
     * Falls back to defaults if the file cannot be read.
     */
    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);

        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                EasyPortalConfig loaded = GSON.fromJson(reader, EasyPortalConfig.class);
                instance = (loaded != null) ? loaded : new EasyPortalConfig();
            } catch (Exception e) {
                EasyPortal.LOGGER.error("Failed to read " + file + ", using defaults", e);
                instance = new EasyPortalConfig();
            }
            return;
        }

        instance = new EasyPortalConfig();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
            EasyPortal.LOGGER.info("Wrote default config to " + file);
        } catch (IOException e) {
            EasyPortal.LOGGER.error("Failed to write default config to " + file, e);
        }
    }

    /**
     * Get the loaded config
     */
    public static EasyPortalConfig get() {
        return instance;
    }
}
