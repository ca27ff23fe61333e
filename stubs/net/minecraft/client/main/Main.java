// Stand-in for launching Minecraft with Fabric: loads the mod from fabric.mod.json, opens a singleplayer world,
// connects one player and takes the player's input one line at a time from stdin (see HOST.md for the verbs).
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_286;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5321;
import net.minecraft.class_5616;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_827;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private static final class_7157 REGISTRY_ACCESS = new class_7157() {};
    private static final class_4597 VERTEX_CONSUMERS = new class_4597() {};
    private static final class_9779 TICK_COUNTER = new class_9779() {};

    private static boolean launched;
    private static MinecraftServer server;
    private static class_3222 player;
    private static CommandDispatcher<FabricClientCommandSource> clientCommands;
    private static class_332 lastFrame;
    private static int mouseX;
    private static int mouseY;

    /**
     * The game's main takes named options for accounts, folders and the window, then opens a
     * window; this one reads only --world and --player and drives play from lines on stdin.
     */
    public static void main(String[] args) throws Exception {
        Path world = Path.of("run/world");
        String playerName = "Steve";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--world")) world = Path.of(args[i + 1]);
            else if (args[i].equals("--player")) playerName = args[i + 1];
        }
        launch(world.toAbsolutePath().getParent());
        openWorld(world, playerName);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && execute(line); line = in.readLine()) {
        }
        closeWorld();
    }

    /** Starts the game once: vanilla registries, then the mod's main and client entrypoints from fabric.mod.json. */
    public static void launch(Path gameDir) throws Exception {
        if (launched) return;
        launched = true;
        FabricLoader.getInstance().setGameDir(gameDir);
        class_1802.field_8162.method_8389();
        JsonObject mod = readJson("fabric.mod.json");
        // Mixin classes are only loaded with Class.forName, so nothing is woven into game classes
        // as Fabric's mixin setup does; each config needs a package entry.
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            JsonObject mixins = readJson(config);
            String pkg = mixins.get("package").getAsString();
            for (String side : new String[]{"mixins", "client"}) {
                if (mixins.has(side)) {
                    for (JsonElement name : mixins.getAsJsonArray(side)) {
                        Class.forName(pkg + "." + name.getAsString());
                    }
                }
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry must be a plain class name, while Fabric also accepts objects with an adapter
        // and a value, and member references.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(class_310.method_1551());
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing " + resource + " on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Opens a singleplayer world and connects one player to it. */
    public static void openWorld(Path worldDir, String playerName) {
        server = new MinecraftServer(worldDir);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), REGISTRY_ACCESS, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, playerName);
        class_3218 overworld = server.method_30002();
        player = new class_3222(overworld, profile);
        player.method_5814(0.5, 64, 0.5);
        new class_3244(player);
        overworld.method_8649(player);
        server.method_3760().method_14571().add(player);
        server.method_3793().method_14508(profile);

        class_310 client = class_310.method_1551();
        client.field_1687 = new class_638(player);
        client.field_1724 = new class_746(client.field_1687, player);
        client.setNetworkHandler(new class_634(player));
        clientCommands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, REGISTRY_ACCESS);
    }

    /** Disconnects the player, saves the world and leaves it. */
    public static void closeWorld() {
        if (server == null) return;
        class_310 client = class_310.method_1551();
        client.method_1507(null);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14571().remove(player);
        server.save();
        client.setNetworkHandler(null);
        client.field_1724 = null;
        client.field_1687 = null;
        server = null;
        player = null;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static class_3222 player() {
        return player;
    }

    /** Runs one input line; false once the player quits. */
    public static boolean execute(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return true;
        String[] words = line.strip().split("\\s+");
        try {
            switch (words[0]) {
                case "quit" -> { return false; }
                case "server" -> {
                    serverCommand(line.substring(line.indexOf('/') + 1));
                    tick();
                }
                case "suggest" -> suggest(line.substring(line.indexOf('/') + 1));
                case "tick" -> { for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick(); }
                case "tp" -> teleport(words);
                case "give" -> give(words);
                case "break" -> breakBlock(pos(words, 1));
                case "spawn" -> spawn(words);
                case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
                case "key" -> key(Integer.parseInt(words[1]));
                case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
                case "type" -> type(line.substring(line.indexOf(' ') + 1));
                case "screen" -> printScreen();
                case "use" -> mouse(class_310.method_1551().field_1690.field_1904);
                case "attack" -> mouse(class_310.method_1551().field_1690.field_1886);
                case "pick" -> mouse(class_310.method_1551().field_1690.field_1871);
                case "status" -> status();
                case "block" -> block(pos(words, 1));
                default -> {
                    if (!line.startsWith("/")) {
                        System.out.println("! unknown verb: " + words[0]);
                        return true;
                    }
                    // The game goes on while the chat line is sent: one tick follows a command
                    command(line.substring(1));
                    tick();
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("! bad line: " + line);
        }
        return true;
    }

    // === Ticks and frames ===

    /** A server tick, a client tick, then a frame. */
    public static void tick() {
        // Only END_SERVER_TICK fires, with no START_SERVER_TICK and no world tick, and the server
        // runs on the calling thread in step with the client.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        class_310 client = class_310.method_1551();
        client.runTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.field_1755 == null) {
            handleInputEvents(client);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        frame();
    }

    /** What vanilla does with the clicks still waiting: use fires the use-block callback on the block looked at. */
    private static void handleInputEvents(class_310 client) {
        // Attack and pick presses are drained and dropped here, where the game attacks, breaks or
        // picks the block.
        while (client.field_1690.field_1886.method_1436()) {
        }
        while (client.field_1690.field_1871.method_1436()) {
        }
        // Only a use on a block hit does anything, where the game also uses the held item when
        // nothing is hit and interacts with entities.
        while (client.field_1690.field_1904.method_1436()) {
            class_3965 hit = lookedAt(client);
            if (hit.method_17783() == class_3965.class_240.field_1332) {
                UseBlockCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, hit);
            }
        }
    }

    private static class_3965 lookedAt(class_310 client) {
        class_243 eye = client.field_1724.method_5836(1.0f);
        class_243 look = client.field_1724.method_5828(1.0f);
        // The ray is cast a fixed five blocks and finds blocks only, while the game's crosshair
        // target uses the player's interaction range and also finds entities.
        return client.field_1687.method_17742(new class_3959(eye, eye.method_1031(look.field_1352 * 5, look.field_1351 * 5, look.field_1350 * 5),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, client.field_1724));
    }

    /** Block entity renderers near the player, the world render event, the HUD, then the open screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void frame() {
        class_310 client = class_310.method_1551();
        class_286.drawn.clear();
        class_332 context = new class_332(client);
        class_243 eye = player.method_5836(1.0f);
        for (class_2586 blockEntity : new ArrayList<>(client.field_1687.blockEntities())) {
            class_2338 pos = blockEntity.method_11016();
            double dx = pos.method_10263() + 0.5 - eye.field_1352, dy = pos.method_10264() + 0.5 - eye.field_1351, dz = pos.method_10260() + 0.5 - eye.field_1350;
            class_827 renderer = class_5616.get((net.minecraft.class_2591) blockEntity.method_11017());
            // A fixed 64-block radius is used, while the game asks each renderer for its render
            // distance and also culls by the view frustum.
            if (renderer != null && dx * dx + dy * dy + dz * dz <= 64 * 64) {
                class_4587 matrices = new class_4587();
                matrices.method_22904(dx, dy, dz);
                renderer.method_3569(blockEntity, 1.0f, matrices, VERTEX_CONSUMERS, 15728880, class_4608.field_21444);
            }
        }
        // Only AFTER_TRANSLUCENT fires of the world render events, while the game also fires the
        // others, such as START, AFTER_ENTITIES, LAST and END.
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(new class_4587(), VERTEX_CONSUMERS, new class_4184(eye)));
        client.field_1705.method_1753(context, TICK_COUNTER);
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mouseX, mouseY, 1.0f);
        }
        lastFrame = context;
    }

    public static class_332 lastFrame() {
        return lastFrame;
    }

    // === Commands ===

    /** Client commands first, as Fabric does; a root the client does not know goes to the server. */
    private static void command(String input) {
        if (clientCommands.getRoot().getChild(input.split(" ")[0]) != null) {
            try {
                clientCommands.execute(input, new FabricClientCommandSource());
            } catch (CommandSyntaxException e) {
                player.method_7353(net.minecraft.class_2561.method_43470("§c" + e.getMessage()), false);
            }
        } else {
            serverCommand(input);
        }
    }

    private static void serverCommand(String input) {
        try {
            server.getCommandDispatcher().execute(input, new class_2168(server, player));
        } catch (CommandSyntaxException e) {
            player.method_7353(net.minecraft.class_2561.method_43470("§c" + e.getMessage()), false);
        }
    }

    private static void suggest(String input) {
        Set<String> texts = new LinkedHashSet<>();
        boolean clientRoot = input.contains(" ") && clientCommands.getRoot().getChild(input.split(" ")[0]) != null;
        if (!input.contains(" ") || clientRoot) {
            clientCommands.getCompletionSuggestions(input, new FabricClientCommandSource()).join()
                    .getList().forEach(s -> texts.add(s.getText()));
        }
        if (!clientRoot) {
            server.getCommandDispatcher().getCompletionSuggestions(input, new class_2168(server, player)).join()
                    .getList().forEach(s -> texts.add(s.getText()));
        }
        System.out.println("[suggest] " + String.join(", ", texts));
    }

    // === Player actions ===

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static class_3218 world(String id) {
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id)));
    }

    private static void teleport(String[] words) {
        class_3218 target = words.length == 5 || words.length == 7 ? world(words[words.length - 1]) : player.method_51469();
        if (target == null) {
            System.out.println("! unknown dimension: " + words[words.length - 1]);
            return;
        }
        float yaw = words.length >= 6 ? Float.parseFloat(words[4]) : player.method_36454();
        float pitch = words.length >= 6 ? Float.parseFloat(words[5]) : player.method_36455();
        player.method_5731(new net.minecraft.class_5454(target, new class_243(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])),
                class_243.field_1353, yaw, pitch, net.minecraft.class_5454.field_52245));
    }

    private static void give(String[] words) {
        class_2960 id = class_2960.method_12829(words[1]);
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            System.out.println("! unknown item: " + words[1]);
            return;
        }
        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_10223(id), words.length > 2 ? Integer.parseInt(words[2]) : 1));
    }

    private static void breakBlock(class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        // Only AFTER fires; the game first fires BEFORE, which can cancel the break, and the block
        // drops no loot here.
        world.method_8650(pos, false);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
    }

    private static void spawn(String[] words) {
        class_3218 world = words.length > 5 ? world(words[5]) : player.method_51469();
        class_1297 entity = new class_1297(new class_1299(words[1]), world);
        entity.method_5814(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        world.method_8649(entity);
    }

    private static void key(int code) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
            frame();
        } else {
            class_304.onKeyPressed(code);
            tick();
        }
    }

    private static void mouse(class_304 binding) {
        binding.press();
        tick();
    }

    private static void click(int x, int y, int button) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 == null) {
            System.out.println("! no screen is open");
            return;
        }
        mouseX = x;
        mouseY = y;
        client.field_1755.method_25402(x, y, button);
        frame();
        if (client.field_1755 != null) client.field_1755.method_25406(x, y, button);
        frame();
    }

    private static void type(String text) {
        class_310 client = class_310.method_1551();
        for (char c : text.toCharArray()) {
            if (client.field_1755 == null) return;
            client.field_1755.method_25400(c, 0);
            frame();
        }
    }

    // === Printing ===

    private static void printScreen() {
        if (lastFrame == null) frame();
        for (class_332.DrawnText text : lastFrame.texts) {
            System.out.println("[text] " + text.x() + "," + text.y() + " " + text.text());
        }
    }

    private static void status() {
        class_243 pos = player.method_19538();
        System.out.printf("[status] %s at %.2f %.2f %.2f in %s, yaw %.1f pitch %.1f, op %d%n", player.method_5477().getString(),
                pos.field_1352, pos.field_1351, pos.field_1350, player.method_37908().method_27983().method_29177(),
                player.method_36454(), player.method_36455(), player.getPermissionLevel());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (!player.method_31548().method_5438(i).method_7960()) items.add(player.method_31548().method_5438(i).toString());
        }
        System.out.println("[status] inventory: " + String.join(", ", items));
        System.out.println("[status] effects: " + player.method_6026());
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity != player) {
                    System.out.printf("[status] entity %s at %s in %s%n", entity.method_5477().getString(), entity.method_19538(), world.method_27983().method_29177());
                }
            }
        }
    }

    private static void block(class_2338 pos) {
        class_2586 blockEntity = player.method_51469().method_8321(pos);
        System.out.println("[block] " + player.method_51469().method_8320(pos) + (blockEntity == null ? "" : " " + blockEntity.method_38244(null)));
    }
}
