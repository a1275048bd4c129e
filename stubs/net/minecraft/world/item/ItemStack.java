// Stand-in for Minecraft's item stack: an item and a count, shown by the item's English name.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item other) { return item == other; }
    public int getCount() { return count; }
    public Name getHoverName() { return new Name(isEmpty() ? "Air" : item.name); }

    public record Name(String text) {
        public String getString() { return text; }
    }
}
