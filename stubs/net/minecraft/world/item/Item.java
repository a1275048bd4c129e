// Stand-in for Minecraft's item, which knows its English name.
package net.minecraft.world.item;

public final class Item {
    final String name;

    public Item(String name) { this.name = name; }
}
