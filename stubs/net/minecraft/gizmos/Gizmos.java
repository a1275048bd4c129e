// Stand-in for Minecraft's gizmos: records the cuboids drawn this frame instead of rendering them.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public final class Gizmos {
    public static final List<Cuboid> DRAWN = new ArrayList<>();

    public static Cuboid cuboid(BlockPos pos, GizmoStyle style) {
        Cuboid cuboid = new Cuboid(pos, style);
        DRAWN.add(cuboid);
        return cuboid;
    }

    public record Cuboid(BlockPos pos, GizmoStyle style) {
        /** Drawing through walls is the renderer's part, which is not rebuilt. */
        public void setAlwaysOnTop() {}
    }
}
