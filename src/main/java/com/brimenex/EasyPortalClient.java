/*
 * Sets up the client half of the portal mod: rendering for gateway blocks, the placement preview,
 * key bindings, network receivers and client commands. Server payloads flow into
 * ClientPortalDataManager and PortalOverlayState, which the GUIs and renderers read. Commands and
 * key presses go out as payloads or screen changes. The class keeps the key bindings and a
 * pending-toggle flag as shared static state between the command callbacks and the tick listeners.
 * Opening the GUI is always done from the end-of-tick listener, never straight from a command.
 */
package com.brimenex;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.brimenex.block.ModBlockEntities;
import com.brimenex.block.ModBlocks;
import com.brimenex.block.PortalGatewayBlockEntity;
import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.client.gui.CustomPortalGUI;
import com.brimenex.client.gui.PortalAuthGUI;
import com.brimenex.client.gui.PortalGUI;
import com.brimenex.client.gui.PortalOverlayState;
import com.brimenex.client.handler.PortalPlacementHandler;
import com.brimenex.client.render.PortalGatewayBlockEntityRenderer;
import com.brimenex.networking.ModPackets;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1921;
import net.minecraft.class_2586;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_5616;

/**
 * Restricts the class to the client environment, since it touches rendering, screens and key
 * bindings.
 */
@Environment(EnvType.CLIENT)
/**
 * Client-side initializer for the Easy Portals mod.
 *
 * Handles:
 * - Block rendering layers (portal gateway translucency)
 * - Portal placement and rendering
 * - GUI key bindings (Right Shift to toggle, R to rotate)
 * - Client command registration with suggestions
 */
public class EasyPortalClient implements ClientModInitializer {
    /**
     * Assigned before the END_CLIENT_TICK listener is registered, so that listener reads it
     * without a null check.
     */
    private static class_304 toggleKey;   // bound at init; null before onInitializeClient runs
    /**
     * The START_CLIENT_TICK listener that reads this is registered before the assignment, which is
     * why that listener checks for null.
     */
    private static class_304 rotateKey;   // bound at init; null before onInitializeClient runs

    public static boolean showGui = false;
    /**
     * Set by the "gui" client command and consumed by the END_CLIENT_TICK listener, so the screen
     * change happens in the tick rather than inside command execution.
     */
    private static boolean shouldToggleGui = false;

    @Override
    public void onInitializeClient() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
        });

        // Register translucent rendering for portal gateway blocks
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.PORTAL_GATEWAY, class_1921.method_23583());

        // Register the portal gateway block entity renderer
        class_5616.method_32144(ModBlockEntities.PORTAL_GATEWAY,
                PortalGatewayBlockEntityRenderer::new);

        // Register block color provider — tints the block with the portal's color
        ColorProviderRegistry.BLOCK.register((state, world, pos, tintIndex) -> {
            if (world != null && pos != null) {
                // The tint is read from the gateway's block entity, so each gateway can show its
                // own portal's colour.
                class_2586 be = world.method_8321(pos);
                if (be instanceof PortalGatewayBlockEntity portal) {
                    return portal.getColor();
                }
            }
            // Falls back to white when there is no world, no position, or no gateway block entity
            // at that position.
            return 0xFFFFFF;
        }, ModBlocks.PORTAL_GATEWAY);

        // Register portal placement rendering in the world
        WorldRenderEvents.AFTER_TRANSLUCENT.register(PortalPlacementHandler::onRenderWorld);
        // Runs each HUD frame and draws the block requirements first, then the key hints on top.
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
            PortalPlacementHandler.renderBlockRequirements(drawContext);
            PortalPlacementHandler.renderKeyHints(drawContext);
        });
        // The placement handler's result decides whether the vanilla block interaction proceeds.
        UseBlockCallback.EVENT.register(PortalPlacementHandler::onUseBlock);

        // Register client packet receivers
        registerClientPacketReceivers();

        // Tick placement each client tick and apply pending rotations
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            PortalPlacementHandler.tick(client);
            PortalOverlayState.tick();
            // Rotation input is applied only while a placement is in progress.
            if (PortalPlacementHandler.isPlacing() && rotateKey != null) {
                // Loops so that several presses queued within one tick each rotate once; for
                // example, two queued presses give two rotations.
                while (rotateKey.method_1436()) {
                    PortalPlacementHandler.rotate();
                }
            }
        });

        // Register key bindings
        // Right Shift (344) to toggle GUI, R (82) to rotate the pending portal
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.easyportal.toggle_gui",
                class_3675.class_307.field_1668,
                344,
                "category.easyportal.general"));
        rotateKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.easyportal.rotate_portal",
                class_3675.class_307.field_1668,
                82,
                "category.easyportal.general"));

        // Handle GUI key events
        ClientTickEvents.END_CLIENT_TICK.register(client -> {

            // Each registered press toggles once, so two presses in one tick open and then close
            // the GUI.
            while (toggleKey.method_1436()) {
                toggleGui(client);
            }
            if (shouldToggleGui) {
                // The flag is cleared before toggling, so one command causes exactly one toggle.
                shouldToggleGui = false;
                toggleGui(client);
            }
        });

        // Register client commands with suggestions
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                ClientCommandManager.literal(EasyPortal.MOD_ID)
                .then(ClientCommandManager.literal("gui")
                    .executes(context -> {
                        shouldToggleGui = true;
                        // Returning 1 tells Brigadier the command succeeded.
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("setDest")
                    .then(ClientCommandManager.argument("name", StringArgumentType.word())
                        .executes(context -> {
                            // The argument is a single word, so destination names with spaces
                            // cannot be entered here.
                            String name = StringArgumentType.getString(context, "name");
                            ClientPlayNetworking.send(new ModPackets.SetDestPayload(name));
                            return 1;
                        })
                    )
                )
                .then(ClientCommandManager.literal("delDest")
                    .then(ClientCommandManager.argument("name", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // Request destinations from the server if none are cached yet
                            if (!ClientPortalDataManager.hasDestinationData()) {
                                // This only sends a request. The suggestions below still come from
                                // the current cache, which stays empty until the server's reply
                                // reaches the DESTINATION_LIST receiver, so names appear on a
                                // later keystroke.
                                ClientPlayNetworking.send(new ModPackets.RequestDestinationsPayload());
                            }
                            List<ClientPortalDataManager.ClientDestination> dests = ClientPortalDataManager.getDestinations();
                            for (ClientPortalDataManager.ClientDestination dest : dests) {
                                // Case-insensitive prefix match that skips null names; typing "ho"
                                // suggests both "Home" and "hollow".
                                if (dest.name != null && dest.name.toLowerCase().startsWith(builder.getRemainingLowerCase())) {
                                    builder.suggest(dest.name);
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> {
                            String name = StringArgumentType.getString(context, "name");
                            ClientPlayNetworking.send(new ModPackets.DelDestPayload(name));
                            return 1;
                        })
                    )
                )
            );
        });
    }
    
    /**
     * Each receiver turns a server payload into client state: the portal and destination lists in
     * ClientPortalDataManager, the overlay colour, or the auth screen.
     */
    private void registerClientPacketReceivers() {
        // Receive portal list from server
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.PORTAL_LIST_ID, (payload, context) -> {
            List<ClientPortalDataManager.ClientPortal> portals =
                ClientPortalDataManager.parsePortalsJson(payload.portalsJson());
            // Replaces the cached portal list together with the admin flag from the same payload,
            // so GUIs see both values in step.
            ClientPortalDataManager.setPortals(portals, payload.isAdmin());
        });
        
        // Receive destination list from server
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.DESTINATION_LIST_ID, (payload, context) -> {
            List<ClientPortalDataManager.ClientDestination> destinations =
                ClientPortalDataManager.parseDestinationsJson(payload.destinationsJson());
            // Once this cache is filled, hasDestinationData stops the delDest suggestions from
            // requesting again.
            ClientPortalDataManager.setDestinations(destinations);
        });
        
        // Receive teleport overlay trigger
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.PORTAL_OVERLAY_ID, (payload, context) -> {
            // Starts the teleport overlay in the given colour; PortalOverlayState.tick advances it
            // each client tick.
            PortalOverlayState.activate(payload.color());
        });

        // Receive auth GUI request — opens the auth screen unless it is already open
        ClientPlayNetworking.registerGlobalReceiver(ModPackets.OPEN_AUTH_GUI_ID, (payload, context) -> {
            class_310 client = class_310.method_1551();
            // Screen changes are scheduled on the client thread through execute.
            client.execute(() -> {
                // Prevents a repeated request from replacing an auth screen the player is already
                // using.
                if (client.field_1755 instanceof PortalAuthGUI) return;
                client.method_1507(new PortalAuthGUI(payload.portalName()));
            });
        });
    }
    
    /**
     * Closes PortalGUI when it is open. Otherwise it first drops the cached data and resets the
     * request and custom-GUI state, so that the new PortalGUI starts with fresh data.
     */
    private void toggleGui(class_310 client) {
        if (client.field_1755 instanceof PortalGUI) {
            client.method_1507(null);
        } else {
            ClientPortalDataManager.invalidate();
            PortalGUI.resetDataRequest();
            CustomPortalGUI.reset();
            client.method_1507(new PortalGUI());
        }
    }
}
