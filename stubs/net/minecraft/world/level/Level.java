// Stand-in for Minecraft's level: chunks of block entities, loaded only where something was put.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class Level {
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ChunkSource getChunkSource() { return new ChunkSource(); }

    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public void setBlockEntity(BlockPos pos, LevelChunk.BlockEntity entity) {
        var chunk = (LevelChunk) getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
        chunk.getBlockEntities().put(pos, entity);
    }

    public final class ChunkSource {
        /** The loaded chunk, or null; a chunk is made only when asked to load. */
        public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
            ChunkPos pos = new ChunkPos(x, z);
            // Loading makes an empty chunk here; Minecraft generates or reads it.
            return load ? chunks.computeIfAbsent(pos, p -> new LevelChunk()) : chunks.get(pos);
        }
    }
}
