/*
 * Client side of the item finder. A key opens an HTML screen whose messages drive item
 * suggestions, selection, search and clearing, and search results become block highlights drawn on
 * top of terrain. A search sends a request to the server when the server accepts that payload;
 * otherwise it scans the client's loaded chunks with the same radius and cap. Either way MARKERS
 * is replaced and the screen's result panel is updated by merging JSON. Static fields hold the
 * open screen, the current selection and a short history with the most recent entry first, all
 * shared by the handlers.
 */
package dev.lostandfound.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import dev.lostandfound.LostAndFound;
import dev.vellum.mod.client.VellumScreen;
import dev.vellum.mod.client.VellumScreens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class LostAndFoundClient implements ClientModInitializer {
    /**
     * Same cap of 32 as the server side; used by the client-only scan.
     */
    private static final int MAX_RESULTS = 32;
    private static final int MAX_SUGGESTIONS = 8;
    private static final int MAX_HISTORY = 4;

    /**
     * Positions to highlight; every writer clears it before refilling, and the render callback
     * iterates it each frame.
     */
    private static final List<BlockPos> MARKERS = new CopyOnWriteArrayList<>();
    private static final List<String> SEARCH_HISTORY = new CopyOnWriteArrayList<>();

    private static KeyMapping openKey;
    /**
     * The finder currently open, or null; the result and status updates only merge data while it
     * is set.
     */
    private static VellumScreen activeScreen;
    /**
     * Id and display name of the last selected or searched item; a server reply is labelled with
     * these values when it arrives, because SearchResults carries no item id.
     */
    private static String selectedItemId = "";
    private static String selectedItemName = "";

    private static final GizmoStyle MARKER_STYLE = GizmoStyle.strokeAndFill(0xFF72D6AA, 2.0F, 0x1E72D6AA);

    @Override
    public void onInitializeClient() {
        var category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(LostAndFound.MOD_ID, "controls"));
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.lostandfound.open", InputConstants.Type.KEYBOARD,
                259, category)); // GLFW_KEY_BACKSPACE

        // Each frame, outlines every marker whose chunk the client has loaded, drawn on top of
        // other geometry.
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return;
            for (BlockPos position : MARKERS) {
                if (!level.hasChunkAt(position)) continue;
                Gizmos.cuboid(position, MARKER_STYLE).setAlwaysOnTop();
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openKey.consumeClick()) if (client.player != null) openFinder();
            // On every sixth tick while any container screen is open, the highlights are dropped,
            // so opening a chest clears the markers within 6 ticks.
            if (client.level != null && client.player != null
                    && client.player.tickCount % 6 == 0
                    && client.gui.screen() instanceof AbstractContainerScreen) {
                MARKERS.clear();
            }
        });

        // Runs the reply on the client thread, replacing the markers and showing the reply under
        // the current selection. A throttled or unknown request comes back with zero positions and
        // count 0, which displays as no match.
        ClientPlayNetworking.registerGlobalReceiver(LostAndFound.SearchResults.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    MARKERS.clear();
                    MARKERS.addAll(payload.positions());
                    showResults(selectedItemId, selectedItemName,
                            payload.positions().size(), payload.itemCount());
                }));
    }

    /**
     * Opens a new finder screen and connects each message from the page to a handler; all handlers
     * share the static selection, history and markers.
     */
    private static void openFinder() {
        VellumScreen screen = VellumScreens.open(
                "lostandfound:vellum/finder.html", initialData());
        activeScreen = screen;

        screen.driver().onMessage("query", value ->
                updateSuggestions(value.getAsString()));

        screen.driver().onMessage("select", value -> {
            selectedItemId = value.getAsString();
            var stack = stackFor(selectedItemId);
            // Falls back to the raw id as the name when it does not resolve to an item.
            selectedItemName = stack.isEmpty()
                    ? selectedItemId : stack.getHoverName().getString();
            merge("status", "Ready to search for " + selectedItemName + ".");
        });

        // The search message carries its own id, which replaces the current selection in
        // startSearch.
        screen.driver().onMessage("search", value -> startSearch(value.getAsString()));

        // Clears the markers and the selection, and hides the result panel.
        screen.driver().onMessage("clear", value -> {
            MARKERS.clear();
            selectedItemId = "";
            selectedItemName = "";
            JsonObject data = new JsonObject();
            data.addProperty("status", "Highlights cleared.");
            data.add("result", emptyResult());
            screen.driver().merge(data);
        });

        screen.driver().onMessage("clear-history", value -> {
            SEARCH_HISTORY.clear();
            JsonObject data = new JsonObject();
            data.add("history", historyJson());
            screen.driver().merge(data);
        });

        screen.driver().onClose(() -> {
            // Unsets activeScreen only if it still points at this screen, so closing an older
            // screen after a newer one has opened leaves the newer one active.
            if (activeScreen == screen) activeScreen = null;
        });
        screen.driver().onKey(event -> {
            // Pressing the open key again closes the finder.
            if (openKey.matches(event)) {
                screen.onClose();
                return true;
            }
            return false;
        });
    }

    private static JsonObject initialData() {
        JsonObject data = new JsonObject();
        data.add("suggestions", new JsonArray());
        data.add("history", historyJson());
        data.addProperty("status", "Search nearby storage by item name.");
        data.add("result", emptyResult());
        return data;
    }

    /**
     * A hidden, not-found panel; its id is the same chest fallback that showResults uses for a
     * blank id.
     */
    private static JsonObject emptyResult() {
        JsonObject result = new JsonObject();
        result.addProperty("visible", false);
        result.addProperty("found", false);
        result.addProperty("id", "minecraft:chest");
        result.addProperty("name", "");
        result.addProperty("count", 0);
        result.addProperty("containers", 0);
        return result;
    }

    /**
     * Ids that no longer resolve to an item are left out of the array but stay in SEARCH_HISTORY.
     */
    private static JsonArray historyJson() {
        JsonArray array = new JsonArray();
        for (String id : SEARCH_HISTORY) {
            var stack = stackFor(id);
            if (stack.isEmpty()) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", stack.getHoverName().getString());
            array.add(item);
        }
        return array;
    }

    /**
     * Matches the trimmed, lowercased query as a substring of each registered item's path or
     * lowercased display name, then sends the best matches to the open finder.
     */
    private static void updateSuggestions(String query) {
        JsonArray matches = new JsonArray();
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            List<Item> candidates = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                String path = BuiltInRegistries.ITEM.getKey(item).getPath()
                        .toLowerCase(Locale.ROOT);
                String name = new ItemStack(item).getHoverName().getString()
                        .toLowerCase(Locale.ROOT);
                if (path.contains(q) || name.contains(q)) candidates.add(item);
            }
            // false sorts before true, so items whose path or name starts with the query come
            // first, and ties are ordered by full id; for the query stone, minecraft:stone comes
            // before minecraft:cobblestone.
            candidates.sort(Comparator
                    .comparing((Item item) -> {
                        String path = BuiltInRegistries.ITEM.getKey(item).getPath()
                                .toLowerCase(Locale.ROOT);
                        String name = new ItemStack(item).getHoverName().getString()
                                .toLowerCase(Locale.ROOT);
                        return !path.startsWith(q) && !name.startsWith(q);
                    })
                    .thenComparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()));
            // At most 8 suggestions are sent.
            for (Item item : candidates.subList(0,
                    Math.min(MAX_SUGGESTIONS, candidates.size()))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", itemId(item));
                entry.addProperty("path", BuiltInRegistries.ITEM.getKey(item).getPath());
                entry.addProperty("name", new ItemStack(item).getHoverName().getString());
                matches.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("suggestions", matches);
        // An empty query clears the suggestions but shows the neutral prompt instead of the
        // no-match message.
        data.addProperty("status", matches.isEmpty() && !q.isEmpty()
                ? "No matching item. Try another name." : "Choose an item from the list.");
        if (activeScreen != null) activeScreen.driver().merge(data);
    }

    /**
     * Validates the id, makes it the selection, moves it to the front of the history and clears
     * old markers. It then shows a pending panel before results are requested.
     */
    private static void startSearch(String id) {
        ItemStack stack = stackFor(id);
        if (stack.isEmpty()) {
            merge("status", "That item is no longer available.");
            return;
        }
        selectedItemId = id;
        selectedItemName = stack.getHoverName().getString();
        remember(id);
        MARKERS.clear();
        JsonObject pending = new JsonObject();
        pending.addProperty("status", "Searching nearby loaded storage…");
        pending.add("history", historyJson());
        pending.add("result", emptyResult());
        if (activeScreen != null) activeScreen.driver().merge(pending);

        // canSend reports whether the connected server accepts this payload type.
        if (ClientPlayNetworking.canSend(LostAndFound.SearchRequest.TYPE)) {
            ClientPlayNetworking.send(new LostAndFound.SearchRequest(id));
        } else {
            // The server can't answer search requests; scan the chunks loaded on the client instead.
            searchLoadedClientChunks(id);
        }
    }

    /**
     * Repeats the server scan on the client: the same 64-block sphere, the same 9 by 9 chunks and
     * the same 32-position cap, but only over chunks the client holds fully loaded.
     */
    private static void searchLoadedClientChunks(String id) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null || client.player == null) {
            merge("status", "Enter a world before searching.");
            return;
        }
        Identifier itemKey = Identifier.tryParse(id);
        // An id that does not resolve returns without any status update; startSearch has already
        // checked the id before this point.
        if (itemKey == null || !BuiltInRegistries.ITEM.containsKey(itemKey)) return;
        Item wanted = BuiltInRegistries.ITEM.getValue(itemKey);
        BlockPos origin = client.player.blockPosition();
        int centerX = origin.getX() >> 4;
        int centerZ = origin.getZ() >> 4;
        int chunkRadius = Math.floorDiv(LostAndFound.SEARCH_RADIUS + 15, 16);
        List<BlockPos> positions = new ArrayList<>();
        int total = 0;
        for (int x = centerX - chunkRadius; x <= centerX + chunkRadius; x++) {
            for (int z = centerZ - chunkRadius; z <= centerZ + chunkRadius; z++) {
                var loaded = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (!(loaded instanceof LevelChunk chunk)) continue;
                for (var entry : chunk.getBlockEntities().entrySet()) {
                    BlockPos pos = entry.getKey();
                    if (pos.distToCenterSqr(
                            origin.getX() + .5, origin.getY() + .5, origin.getZ() + .5)
                            > LostAndFound.SEARCH_RADIUS * LostAndFound.SEARCH_RADIUS) continue;
                    if (!(entry.getValue() instanceof Container container)) continue;
                    int count = 0;
                    for (int slot = 0; slot < container.getContainerSize(); slot++) {
                        var stored = container.getItem(slot);
                        if (stored.is(wanted)) count += stored.getCount();
                    }
                    if (count <= 0) continue;
                    if (positions.size() < MAX_RESULTS) positions.add(pos.immutable());
                    total += count;
                }
            }
        }
        MARKERS.clear();
        MARKERS.addAll(positions);
        // The name comes from selectedItemName, which startSearch set just before this scan.
        showResults(id, selectedItemName, positions.size(), total);
    }

    /**
     * containers is the capped number of positions, so it never exceeds 32 even when count
     * includes items from further containers; found is true when at least one position came back.
     */
    private static void showResults(String id, String name, int containers, int count) {
        if (activeScreen == null) return;
        JsonObject result = new JsonObject();
        result.addProperty("visible", true);
        result.addProperty("found", containers > 0);
        // A blank id falls back to the chest id.
        result.addProperty("id", id.isBlank() ? "minecraft:chest" : id);
        result.addProperty("name", name);
        result.addProperty("count", count);
        result.addProperty("containers", containers);
        JsonObject data = new JsonObject();
        data.add("result", result);
        // With 1 container the status reads "1 container found within 64 blocks."; with 3
        // containers it reads "3 containers …".
        data.addProperty("status", containers == 0
                ? "No matching storage found in the loaded area."
                : containers + (containers == 1 ? " container" : " containers")
                        + " found within " + LostAndFound.SEARCH_RADIUS + " blocks.");
        activeScreen.driver().merge(data);
    }

    /**
     * Sends a single-key update; does nothing while no finder is open.
     */
    private static void merge(String key, String value) {
        if (activeScreen == null) return;
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        activeScreen.driver().merge(data);
    }

    /**
     * Moves the id to the front without duplicates and trims the list to 4 entries: [a, b, c, d]
     * becomes [c, a, b, d] after remembering c, and then [e, c, a, b] after remembering e.
     */
    private static void remember(String id) {
        SEARCH_HISTORY.remove(id);
        SEARCH_HISTORY.add(0, id);
        while (SEARCH_HISTORY.size() > MAX_HISTORY) SEARCH_HISTORY.remove(SEARCH_HISTORY.size() - 1);
    }

    private static String itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /**
     * Returns ItemStack.EMPTY for a malformed or unregistered id; callers use isEmpty as the check
     * that the item exists.
     */
    private static ItemStack stackFor(String id) {
        Identifier key = Identifier.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }
}
