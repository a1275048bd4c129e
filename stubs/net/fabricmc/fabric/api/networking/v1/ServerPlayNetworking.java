// Stand-in for Fabric API's server networking: the one joined client receives what is sent.
package net.fabricmc.fabric.api.networking.v1;

import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, BiConsumer<T, Context> handler) {
        return PayloadTypeRegistry.serverboundPlay().receiver(type, handler);
    }

    /**
     * Unlike Fabric API, which sends to the given player, this stub ignores that player.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry.clientboundPlay().deliver(payload,
                new ClientPlayNetworking.Context(Minecraft.getInstance()));
    }

    public record Context(Executor server, ServerPlayer player) {}
}
