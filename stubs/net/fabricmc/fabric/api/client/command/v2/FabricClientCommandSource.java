// Stand-in for Fabric API's FabricClientCommandSource: the client running a client command.
package net.fabricmc.fabric.api.client.command.v2;

public class FabricClientCommandSource {
}
