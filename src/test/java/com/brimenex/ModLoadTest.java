/*
 * Checks that one game start leaves the mod registered: the default config written to disk and
 * loaded, the portal_gateway block with its block entity, two key bindings and the /easyportal
 * command.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.block.PortalGatewayBlock;
import com.brimenex.block.PortalGatewayBlockEntity;
import com.brimenex.config.EasyPortalConfig;

import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1: starting the game loads the mod. */
class ModLoadTest {
    @BeforeEach
    void open() throws Exception {
        Game.open();
    }

    @AfterEach
    void close() {
        Game.close();
    }

    @Test
    void startingTheGameRegistersEverything() throws Exception {
        // The file sits under the game folder Game creates once per JVM, and it must agree with
        // the loaded config.
        String config = Files.readString(Game.gameDir().resolve("config/easyportal.json"));
        assertTrue(config.contains("\"validateFrame\": true"), config);
        assertTrue(EasyPortalConfig.get().validateFrame);

        class_2960 id = class_2960.method_60655("easyportal", "portal_gateway");
        // The same id must exist in both registries, and placing the block must create a
        // PortalGatewayBlockEntity.
        assertInstanceOf(PortalGatewayBlock.class, class_7923.field_41175.method_10223(id));
        assertNotNull(class_7923.field_41181.method_10223(id));
        Game.player().method_51469().method_8501(new class_2338(0, 70, 0), class_7923.field_41175.method_10223(id).method_9564());
        assertInstanceOf(PortalGatewayBlockEntity.class, Game.player().method_51469().method_8321(new class_2338(0, 70, 0)));

        // toMap throws on a repeated translation key, so the map equality also proves there are
        // exactly these two bindings, with codes 344 and 82.
        Map<String, Integer> keys = KeyBindingHelper.getRegistered().stream()
                .collect(Collectors.toMap(class_304::method_1431, class_304::getCode));
        assertEquals(Map.of("key.easyportal.toggle_gui", 344, "key.easyportal.rotate_portal", 82), keys);

        // Suggestions list the three subcommands in order, and a server-side setDest creates
        // spawn.
        assertTrue(Game.run("suggest /easyportal ").contains("[suggest] gui, setDest, delDest"));
        assertTrue(Game.run("server /easyportal setDest spawn").contains("Destination 'spawn' created"));
    }
}
