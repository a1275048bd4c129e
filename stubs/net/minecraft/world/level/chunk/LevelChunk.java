// Stand-in for Minecraft's loaded chunk: its block entities by position.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class LevelChunk extends ChunkAccess {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public static class BlockEntity {}

    public static final class Chest extends BlockEntity implements Container {
        private final List<ItemStack> items;

        public Chest(ItemStack... items) { this.items = List.of(items); }
        /**
         * Size is the number of stacks passed in, unlike Minecraft's chest, which always has 27
         * slots.
         */
        @Override public int getContainerSize() { return items.size(); }
        @Override public ItemStack getItem(int slot) { return items.get(slot); }
    }
}
