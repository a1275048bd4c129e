// Stand-in for Minecraft's built-in registries: the item registry, in registration order, with a few items.
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    public static final class ItemRegistry implements Iterable<Item> {
        private final Map<Identifier, Item> items = new LinkedHashMap<>();

        private ItemRegistry() {
            for (String entry : ("cobblestone=Cobblestone,oak_planks=Oak Planks,stick=Stick,coal=Coal,"
                    + "iron_ingot=Iron Ingot,gold_ingot=Gold Ingot,diamond=Diamond,torch=Torch,chest=Chest,"
                    + "iron_sword=Iron Sword,diamond_sword=Diamond Sword,diamond_pickaxe=Diamond Pickaxe,"
                    + "diamond_block=Block of Diamond").split(",")) {
                String[] idAndName = entry.split("=");
                items.put(Identifier.fromNamespaceAndPath("minecraft", idAndName[0]), new Item(idAndName[1]));
            }
        }

        public boolean containsKey(Identifier id) { return items.containsKey(id); }
        /**
         * An unknown id gives null here, and an unregistered item gives a null key, unlike
         * Minecraft's defaulted item registry, which answers with air in both cases.
         */
        public Item getValue(Identifier id) { return items.get(id); }

        public Identifier getKey(Item item) {
            for (var entry : items.entrySet()) if (entry.getValue() == item) return entry.getKey();
            return null;
        }

        @Override public Iterator<Item> iterator() { return items.values().iterator(); }
    }
}
