/*
 * Registers the /easyportal command with two subcommands, setDest and delDest, each taking a
 * single-word destination name. setDest saves the calling player's current position, facing and
 * dimension as a manual destination owned by that player. delDest removes one of the player's
 * manual destinations. Both handlers go through DestinationManager's static map and then call
 * PortalData.getServerState so the change is saved with the world. Handlers return 1 on success
 * and 0 on any rejection.
 */
package com.brimenex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.brimenex.data.PortalData;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * Commands for EasyPortal: /easyportal
 */
public class EasyPortalCommand {

    /**
     * Only the dispatcher is used; registryAccess and environment are accepted but never read.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher,
                                class_7157 registryAccess,
                                class_2170.class_5364 environment) {

        // Any source may run the command; sources without a player are turned away inside each
        // handler instead.
        dispatcher.register(class_2170.method_9247("easyportal")
                .requires(source -> true)

                        // Set destination
                        .then(class_2170.method_9247("setDest")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(EasyPortalCommand::setDest)))

                        // Delete destination
                        .then(class_2170.method_9247("delDest")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions need a player, because the list is
                                            // filtered by that player's UUID.
                                            class_3222 player = context.getSource().method_44023();
                                            if (player != null) {
                                                // Suggests the names of manual destinations owned by
                                                // this player or with no owner; portal destinations
                                                // are never offered.
                                                return class_2172.method_9264(
                                                        DestinationManager.getManualDestinationsForPlayer(player.method_5667())
                                                                .stream()
                                                                .map(Destination::getName),
                                                        builder
                                                );
                                            }
                                            // With no player, such as a console source, no names
                                            // are suggested.
                                            return builder.buildFuture();
                                        })
                        .executes(EasyPortalCommand::delDest)))

        );
    }

    /**
     * /easyportal setDest <name>
     */
    private static int setDest(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        // A null player means the command came from a non-player source, which gets an error and a
        // 0 result.
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("This command can only be used by players"));
            return 0;
        }

        String name = StringArgumentType.getString(context, "name");

        // The check is per owner and ignores case, because the manager lower-cases names in its
        // keys, so "Home" blocks "home"; a portal destination with the same name does not block
        // it, since the source type is also part of the key.
        if (DestinationManager.existsManual(name, player.method_5667())) {
            player.method_7353(class_2561.method_43470("§cDestination '" + name + "' already exists!"), false);
            return 0;
        }

        // Get current player position
        class_243 pos = player.method_19538();
        float yaw = player.method_36454();
        float pitch = player.method_36455();
        // Stores the dimension as the string form of the world's key identifier, which is later
        // compared as plain text.
        String dimension = player.method_37908().method_27983().method_29177().toString();

        // Create destination with "dest" source type
        Destination destination = new Destination(name, pos, dimension, yaw, pitch, player.method_5667(), Destination.SOURCE_MANUAL);
        // addDestination replaces any entry with the same key, so the existsManual check above is
        // what keeps an existing destination from being overwritten.
        DestinationManager.addDestination(destination);
        // The returned state is discarded; the call is made because getServerState marks the saved
        // data dirty, so the next save writes the manager's current contents.
        PortalData.getServerState(context.getSource().method_9211());

        // Coordinates are shown to one decimal place, e.g. 12.345, 64.0, -7.06 becomes "12.3,
        // 64.0, -7.1".
        player.method_7353(
                class_2561.method_43470("§aDestination '" + name + "' created at " +
                        String.format("%.1f, %.1f, %.1f", pos.field_1352, pos.field_1351, pos.field_1350) +
                        " in " + dimension),
                false
        );

        return 1;
    }

    /**
     * /easyportal delDest <name>
     */
    private static int delDest(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("This command can only be used by players"));
            return 0;
        }

        String name = StringArgumentType.getString(context, "name");

        // Checked first so that a missing name gets a "not found" message rather than the generic
        // failure below.
        if (!DestinationManager.existsManual(name, player.method_5667())) {
            player.method_7353(class_2561.method_43470("§cDestination '" + name + "' not found!"), false);
            return 0;
        }

        // Removes only this player's manual entry; portal destinations or ownerless destinations
        // with the same name are left in place.
        boolean removed = DestinationManager.removeDestination(name, player.method_5667(), Destination.SOURCE_MANUAL);
        if (removed) {
            // Saved data is marked dirty only when something was actually removed.
            PortalData.getServerState(context.getSource().method_9211());
            player.method_7353(class_2561.method_43470("§aDestination '" + name + "' deleted!"), false);
            return 1;
        } else {
            player.method_7353(class_2561.method_43470("§cFailed to delete destination '" + name + "'"), false);
            return 0;
        }
    }
}
