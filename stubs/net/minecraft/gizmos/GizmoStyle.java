// Stand-in for Minecraft's gizmo style: stroke colour and width, and fill colour.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float width, int fill) {
    public static GizmoStyle strokeAndFill(int stroke, float width, int fill) {
        return new GizmoStyle(stroke, width, fill);
    }
}
