// Stand-in for Minecraft's key mapping: counts the clicks that the host adds when its key is pressed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public final class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clicks;

    /**
     * This stub ignores the name and category, which Minecraft's key mapping keeps.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
        ALL.add(this);
    }

    static void click(int key) { for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean matches(KeyEvent event) { return event.key() == key; }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    public record KeyEvent(int key) {}
}
