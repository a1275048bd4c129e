// Stand-in for Fabric API's level render events, run by the host each frame before gizmos are drawn.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<Consumer<Object>> BEFORE_GIZMOS = new Event<>();
}
