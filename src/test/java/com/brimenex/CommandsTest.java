/*
 * Checks the /easyportal setDest, delDest and gui commands on both sides, the SetDest and DelDest
 * payloads, and the destination name rules they share. Server commands run as the player through
 * Game.run lines starting with 'server', or from the console through console. Client commands are
 * plain Game.run lines, and payloads go through send. Each check reads the captured text and then
 * the state in DestinationManager.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;
import com.brimenex.networking.ModPackets;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3 and 4: the server and client /easyportal commands and the destination name rules. */
class CommandsTest {
    @BeforeEach
    void open() throws Exception {
        Game.open();
    }

    @AfterEach
    void close() {
        Game.close();
    }

    private static UUID steve() {
        // The test player's method_5667 value, used as the owner in DestinationManager lookups.
        return Game.player().method_5667();
    }

    /** Runs a server command from the console and returns what it printed. */
    private static String console(String command) throws Exception {
        // The command source gets null as its second argument, and the command answers with the
        // players-only refusal. System.out is swapped for a buffer and restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            Main.server().getCommandDispatcher().execute(command, new class_2168(Main.server(), null));
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private static String send(class_8710 payload) {
        // The same output capture as console, around a payload sent from the client.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            ClientPlayNetworking.send(payload);
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private static List<Double> xyz(class_243 v) {
        // The three fields, in the order that matches the x, y, z given to tp.
        return List.of(v.field_1352, v.field_1351, v.field_1350);
    }

    private static Set<String> suggested(String out) {
        // Takes the first '[suggest]' line, throwing if there is none, splits it on ', ' and drops
        // empty strings, so a blank list gives an empty set. Set.of throws
        // IllegalArgumentException if a name appears twice.
        String line = out.lines().filter(l -> l.startsWith("[suggest]")).findFirst().orElseThrow();
        return Set.of(line.substring("[suggest]".length()).trim().split(", ")).stream()
                .filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    @Test
    void serverSetDestSavesWhereThePlayerStands() throws Exception {
        // A Nether position with yaw 90 and pitch 30, all of which the saved destination must
        // keep.
        Game.run("tp 10.5 70 -3.5 90 30 minecraft:the_nether");
        assertTrue(Game.run("server /easyportal setDest home")
                .contains("[chat] §aDestination 'home' created at 10.5, 70.0, -3.5 in minecraft:the_nether"));
        Destination home = DestinationManager.getDestination("home", steve());
        assertTrue(home.isManual());
        assertEquals(List.of(10.5, 70.0, -3.5), xyz(home.getPosition()));
        assertEquals("minecraft:the_nether", home.getDimension());
        assertEquals(90f, home.getYaw());
        assertEquals(30f, home.getPitch());

        // The upper-case name clashes with 'home', so names are unique without regard to case.
        assertTrue(Game.run("server /easyportal setDest HOME").contains("[chat] §cDestination 'HOME' already exists!"));
        assertTrue(console("easyportal setDest spot").contains("[console] This command can only be used by players"));
        assertNull(DestinationManager.getDestination("spot"));
    }

    @Test
    void serverDelDestDeletesOnlyOwnManualDestinationsAndSuggestsThem() throws Exception {
        Game.run("server /easyportal setDest home", "server /easyportal setDest work");
        class_243 pos = new class_243(0, 64, 0);
        // Another owner's manual destination and the player's own destination built with the
        // six-argument constructor, which a later check finds as SOURCE_PORTAL; neither may be
        // suggested or deleted.
        DestinationManager.addDestination(new Destination("theirs", pos, "minecraft:overworld", 0, 0, UUID.randomUUID(), Destination.SOURCE_MANUAL));
        DestinationManager.addDestination(new Destination("gate", pos, "minecraft:overworld", 0, 0, steve()));

        Set<String> suggestions = Main.server().getCommandDispatcher()
                .getCompletionSuggestions("easyportal delDest ", new class_2168(Main.server(), Game.player())).join()
                .getList().stream().map(s -> s.getText()).collect(Collectors.toSet());
        assertEquals(Set.of("home", "work"), suggestions);

        assertTrue(Game.run("server /easyportal delDest home").contains("[chat] §aDestination 'home' deleted!"));
        assertFalse(DestinationManager.existsManual("home", steve()));
        assertTrue(DestinationManager.existsManual("work", steve()));
        assertTrue(Game.run("server /easyportal delDest home").contains("[chat] §cDestination 'home' not found!"));
        // 'gate' is reported as not found though it exists, because delDest sees only manual
        // destinations.
        assertTrue(Game.run("server /easyportal delDest gate").contains("[chat] §cDestination 'gate' not found!"));
        assertTrue(DestinationManager.exists("gate", steve(), Destination.SOURCE_PORTAL));
        assertTrue(console("easyportal delDest work").contains("[console] This command can only be used by players"));
        assertTrue(DestinationManager.existsManual("work", steve()));
    }

    @Test
    void clientCommandsOpenDashboardAndGoToTheServer() {
        assertTrue(Game.run("/easyportal gui", "tick").contains("[screen] Portal Dashboard"));
        Game.client().method_1507(null);

        Game.run("tp 5.5 64 7.5 180 0");
        assertTrue(Game.run("/easyportal setDest home").contains("[chat] §aDestination 'home' set!"));
        assertEquals(List.of(5.5, 64.0, 7.5), xyz(DestinationManager.getDestination("home", steve()).getPosition()));
        assertTrue(Game.run("/easyportal setDest home").contains("[chat] §cDestination 'home' already exists!"));
        // A dot is refused as an invalid character and 33 characters as too long, and neither is
        // stored.
        assertTrue(Game.run("/easyportal setDest a.b").contains("[chat] §cDestination name contains invalid characters!"));
        assertTrue(Game.run("/easyportal setDest " + "x".repeat(33)).contains("[chat] §cDestination name must be 1-32 characters!"));
        assertFalse(DestinationManager.exists("a.b"));

        assertTrue(Game.run("/easyportal delDest home").contains("[chat] §aDestination 'home' deleted!"));
        assertFalse(DestinationManager.existsManual("home", steve()));
        assertTrue(Game.run("/easyportal delDest home").contains("[chat] §cDestination 'home' not found!"));
    }

    @Test
    void destinationPayloadsValidateNames() {
        assertTrue(send(new ModPackets.SetDestPayload("")).contains("§cDestination name must be 1-32 characters!"));
        // Names are trimmed first: blanks become empty and fail the length rule, and ' My home-2_
        // ' is stored as 'My home-2_', found here in lower case.
        assertTrue(send(new ModPackets.SetDestPayload("   ")).contains("§cDestination name must be 1-32 characters!"));
        assertTrue(send(new ModPackets.SetDestPayload("my$home")).contains("§cDestination name contains invalid characters!"));
        assertTrue(send(new ModPackets.SetDestPayload(" My home-2_ ")).contains("§aDestination 'My home-2_' set!"));
        assertTrue(DestinationManager.existsManual("my home-2_", steve()));
        String longest = "y".repeat(32);
        assertTrue(send(new ModPackets.SetDestPayload(longest)).contains("§aDestination '" + longest + "' set!"));

        // Deleting trims too, and matches the name without regard to case.
        assertTrue(send(new ModPackets.DelDestPayload(" ")).contains("§cPlease specify a destination name!"));
        assertTrue(send(new ModPackets.DelDestPayload("MY HOME-2_")).contains("§aDestination 'MY HOME-2_' deleted!"));
        assertFalse(DestinationManager.existsManual("my home-2_", steve()));
    }

    @Test
    void clientDelDestSuggestsCachedDestinationsAskingTheServerOnce() {
        Game.run("/easyportal setDest home", "/easyportal setDest work");
        // The client holds no destination list until the first delDest suggestion asks the server
        // for one.
        assertFalse(ClientPortalDataManager.hasDestinationData());
        assertEquals(Set.of("home", "work"), suggested(Game.run("suggest /easyportal delDest ")));
        assertTrue(ClientPortalDataManager.hasDestinationData());

        // 'wood' is added after the list was cached, and the server is not asked again, so only
        // 'work' matches the prefix 'W', which is matched without regard to case.
        Game.run("/easyportal setDest wood");
        assertEquals(Set.of("work"), suggested(Game.run("suggest /easyportal delDest W")));
    }
}
