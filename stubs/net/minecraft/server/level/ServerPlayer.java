// Stand-in for Minecraft's server-side player: its level, position, tick count and id.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class ServerPlayer {
    private final ServerLevel level;
    private final UUID uuid = UUID.randomUUID();
    public BlockPos position;
    /**
     * Never advanced here, unlike Minecraft's.
     */
    public int tickCount;

    public ServerPlayer(ServerLevel level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public ServerLevel level() { return level; }
    public BlockPos blockPosition() { return position; }
    public UUID getUUID() { return uuid; }
}
