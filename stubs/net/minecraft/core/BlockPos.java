// Stand-in for Minecraft's block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** Squared distance from this block's centre to the point. */
    public double distToCenterSqr(double px, double py, double pz) {
        double dx = x + .5 - px, dy = y + .5 - py, dz = z + .5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos immutable() { return this; }
}
