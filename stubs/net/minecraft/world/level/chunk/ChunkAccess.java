// Stand-in for Minecraft's chunk type, which a chunk source hands out.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {}
