// Stand-in for Fabric API's payload type registry: one per direction, holding each type's codec and receiver.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, BiConsumer<?, ?>> receivers = new HashMap<>();

    public static PayloadTypeRegistry serverboundPlay() { return SERVERBOUND; }
    public static PayloadTypeRegistry clientboundPlay() { return CLIENTBOUND; }

    public <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // A second registration replaces the codec here; Fabric API throws for a type already
        // registered.
        codecs.put(type, codec);
    }

    /** Sets the receiving side's handler for the type; a type keeps its first handler. */
    public <T, C> boolean receiver(CustomPacketPayload.Type<?> type, BiConsumer<T, C> handler) {
        return receivers.putIfAbsent(type, handler) == null;
    }

    public boolean hasReceiver(CustomPacketPayload.Type<?> type) { return receivers.containsKey(type); }

    /** Encodes the payload with its codec and hands what the other side decodes to its receiver. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload, C> void deliver(T payload, C context) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, T>) codecs.get(payload.type());
        if (codec == null) throw new IllegalStateException("Unregistered payload type " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        var handler = (BiConsumer<T, C>) receivers.get(payload.type());
        if (handler != null) handler.accept(received, context);
    }
}
