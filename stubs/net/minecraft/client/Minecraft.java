// Stand-in for the Minecraft client: its level, player and screen, and the host's key presses, ticks and frames.
package net.minecraft.client;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.level.ServerPlayer;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Gui gui = new Gui();
    public ClientLevel level;
    public LocalPlayer player;
    /** The server player at the other end of this client's connection, as in single-player. */
    public ServerPlayer connection;

    public static Minecraft getInstance() { return INSTANCE; }
    public void execute(Runnable task) { task.run(); }

    /** A key press goes to the open screen, else to the key mappings bound to that key. */
    public void keyPress(int key) {
        if (key < 32 || key > 348) return; // a keyboard sends only GLFW key codes
        if (gui.screen != null) gui.screen.keyPressed(new KeyMapping.KeyEvent(key));
        else KeyMapping.click(key);
    }

    public void tick() {
        if (player != null) player.tickCount++;
        ClientTickEvents.END_CLIENT_TICK.handlers().forEach(handler -> handler.accept(this));
    }

    /** Draws one frame and gives back the cuboids drawn in it. */
    public List<Gizmos.Cuboid> renderFrame() {
        Gizmos.DRAWN.clear();
        LevelRenderEvents.BEFORE_GIZMOS.handlers().forEach(handler -> handler.accept(null));
        return List.copyOf(Gizmos.DRAWN);
    }

    public static final class LocalPlayer {
        public BlockPos position;
        public int tickCount;

        public LocalPlayer(BlockPos position) { this.position = position; }
        public BlockPos blockPosition() { return position; }
    }

    public static final class Gui {
        private Screen screen;

        public Screen screen() { return screen; }

        /** Makes the screen current, ending the one it replaces. */
        public void setScreen(Screen next) {
            // Here the old screen ends after the new one is current; Minecraft ends it first.
            Screen previous = screen;
            screen = next;
            if (previous != null && previous != next) previous.removed();
        }
    }
}
