// Stand-in for Fabric API's client networking: sends to the server player this client is joined to.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, BiConsumer<T, Context> handler) {
        return PayloadTypeRegistry.clientboundPlay().receiver(type, handler);
    }

    /** True only when the server registered a receiver for the type, as it announces its channels. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.serverboundPlay().hasReceiver(type);
    }

    public static void send(CustomPacketPayload payload) {
        // The server runs in this process, as in single-player; its executor runs each task at once.
        PayloadTypeRegistry.serverboundPlay().deliver(payload,
                new ServerPlayNetworking.Context(Runnable::run, Minecraft.getInstance().connection));
    }

    public record Context(Minecraft client) {}
}
