/*
 * Answers item-search requests from clients on the server. The networking receiver queues each
 * request as a server task, which scans the block entities in fully loaded chunks around the
 * requesting player. It replies with up to 32 container positions plus the total count of the
 * wanted item. Both payload types are registered here with their codecs, and a per-player record
 * of the last request tick throttles repeated searches.
 */
package dev.lostandfound;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LostAndFound implements ModInitializer {
    public static final String MOD_ID = "lostandfound";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final int SEARCH_RADIUS = 64;
    private static final int MAX_RESULTS = 32;
    /**
     * Keyed by player UUID; holds that player's tickCount at their latest search request, whether
     * it was answered or rejected.
     */
    private static final ConcurrentHashMap<UUID, Integer> LAST_SEARCH = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        // The server decodes SearchRequest and encodes SearchResults, so each type is registered
        // in the direction it travels before the receiver below can use it.
        PayloadTypeRegistry.serverboundPlay().register(SearchRequest.TYPE, SearchRequest.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SearchResults.TYPE, SearchResults.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(SearchRequest.TYPE, (payload, context) -> {
            // Queues the scan as a server task; the player's level and block position are read
            // when the task runs.
            context.server().execute(() -> search(context.player().level(), context.player().blockPosition(), payload.itemId(), context.player()));
        });
        LOGGER.info("Lost & Found server search endpoint ready (fixed {} block radius).", SEARCH_RADIUS);
    }

    private static void search(ServerLevel level, BlockPos origin, String rawId, ServerPlayer player) {
        // Requests arriving within 40 ticks of the previous one get an empty answer.
        int now = player.tickCount;
        // put records this request before the check, so a rejected request also restarts the
        // 40-tick window: after an accepted request at tick 90, requests at ticks 100, 130 and 160
        // are all rejected.
        Integer last = LAST_SEARCH.put(player.getUUID(), now);
        if (last != null && now - last < 40) {
            ServerPlayNetworking.send(player, new SearchResults(List.of(), 0));
            return;
        }
        Identifier id = Identifier.tryParse(rawId);
        // Malformed or unregistered ids get the same empty reply, with count 0, as throttled
        // requests.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            ServerPlayNetworking.send(player, new SearchResults(List.of(), 0));
            return;
        }

        Item wanted = BuiltInRegistries.ITEM.getValue(id);
        // Shifting right by 4 floors block coordinates to chunk coordinates, negatives included: x
        // = -1 gives chunk -1.
        final ChunkPos center = new ChunkPos(origin.getX() >> 4, origin.getZ() >> 4);
        List<BlockPos> matches = new ArrayList<>();
        int itemCount = 0;
        // (64 + 15) / 16 rounded down is 4, so a 9 by 9 square of chunks around the player's chunk
        // is visited; the distance test below trims that square to a sphere.
        final int chunkRadius = Math.floorDiv(SEARCH_RADIUS + 15, 16);
        for (int x = center.x() - chunkRadius; x <= center.x() + chunkRadius; x++)
            for (int z = center.z() - chunkRadius; z <= center.z() + chunkRadius; z++) {
                // Only inspect chunks that are already fully loaded; never force loading or generation.
                ChunkAccess loadedChunk = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (!(loadedChunk instanceof LevelChunk chunk)) continue;

                // Keep a bounded list for markers, but keep the UI count across the full scan.
                for (var entry : chunk.getBlockEntities().entrySet()) {
                    BlockPos pos = entry.getKey();
                    // Compares the squared distance from the block's centre to the centre of the
                    // player's block against 64 * 64 = 4096, so containers more than 64 blocks
                    // away in any direction, height included, are skipped.
                    if (pos.distToCenterSqr(origin.getX() + .5, origin.getY() + .5, origin.getZ() + .5) > SEARCH_RADIUS * SEARCH_RADIUS) continue;
                    if (!(entry.getValue() instanceof Container container)) continue;
                    int foundHere = 0;
                    for (int slot = 0; slot < container.getContainerSize(); slot++) {
                        var stack = container.getItem(slot);
                        // Sums stack sizes across all slots: stacks of 64 and 10 give foundHere =
                        // 74.
                        if (stack.is(wanted)) foundHere += stack.getCount();
                    }
                    if (foundHere <= 0) continue;
                    // Positions past the 32nd are dropped, but their items still add to itemCount.
                    if (matches.size() < MAX_RESULTS) matches.add(pos.immutable());
                    itemCount += foundHere;
                }
            }
        // Only the requesting player receives the reply.
        ServerPlayNetworking.send(player, new SearchResults(List.copyOf(matches), itemCount));
    }

    /**
     * Client-to-server payload carrying the item id as text; the codec limits it to 128 characters
     * when writing and when reading.
     */
    public record SearchRequest(String itemId) implements CustomPacketPayload {
        public static final Type<SearchRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath(MOD_ID, "search"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SearchRequest> CODEC = StreamCodec.of(
                (b, v) -> b.writeUtf(v.itemId, 128), b -> new SearchRequest(b.readUtf(128)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Server-to-client payload, encoded as a varint position count, that many block positions,
     * then a varint item count.
     */
    public record SearchResults(List<BlockPos> positions, int itemCount) implements CustomPacketPayload {
        public static final Type<SearchResults> TYPE = new Type<>(Identifier.fromNamespaceAndPath(MOD_ID, "results"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SearchResults> CODEC = StreamCodec.of((b, v) -> {
            b.writeVarInt(v.positions.size());
            v.positions.forEach(b::writeBlockPos);
            b.writeVarInt(v.itemCount);
        }, b -> {
            // Clamps the declared count to 0..32 before allocating, so the list size stays bounded
            // whatever count arrives.
            int size = Math.max(0, Math.min(b.readVarInt(), MAX_RESULTS));
            List<BlockPos> result = new ArrayList<>(size);
            for (int i = 0; i < size; i++) result.add(b.readBlockPos());
            // A negative item count decodes as 0.
            return new SearchResults(List.copyOf(result), Math.max(0, b.readVarInt()));
        });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
