/*
 * Drives the finder page through Start.run commands and checks the page data JSON and the cuboids
 * drawn each frame. The mod is loaded once with the server side present. Before each test, a fresh
 * world is joined, key 259 opens the finder, and highlights and history are cleared. The helpers
 * parse run's output as JSON, so they only work for commands that leave the page open and draw no
 * frame; frame output is instead cut at the first brace.
 */
package dev.lostandfound;

import static dev.lostandfound.Start.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LostAndFoundTest {
    /**
     * Parsing fails if no page is open, because run then returns plain text instead of a JSON
     * object.
     */
    static JsonObject page(String command) {
        return JsonParser.parseString(run(command)).getAsJsonObject();
    }

    static String status(String command) {
        return page(command).get("status").getAsString();
    }

    /** The result block as "name: count in containers". */
    static String result(String command) {
        JsonObject result = page(command).getAsJsonObject("result");
        // Count and containers are appended as JSON text; for example, count 15 in 2 containers
        // gives "Diamond: 15 in 2".
        return result.get("name").getAsString() + ": " + result.get("count") + " in " + result.get("containers");
    }

    /** The ids of a list in the page data, without their namespace. */
    static String ids(String command, String list) {
        StringBuilder ids = new StringBuilder();
        page(command).getAsJsonArray(list).forEach(entry ->
                ids.append(' ').append(entry.getAsJsonObject().get("id").getAsString().substring(10)));
        return ids.toString().trim();
    }

    @BeforeAll
    static void load() throws Exception {
        Start.load(true);
    }

    @BeforeEach
    void joinWithFinderOpen() {
        Start.join();
        // Key 259 toggles the finder; the two sends then reset highlights and history, so each
        // test starts from an open page.
        run("key 259");
        run("send clear");
        run("send clear-history");
    }

    @Test
    void searchShowsResultStatusHistoryAndMarkers() {
        run("chest 5 64 5 minecraft:diamond 12");
        run("chest 20 60 -7 minecraft:diamond 3");
        // 12 + 3 diamonds across two chests gives 15 in 2.
        assertEquals("Diamond: 15 in 2", result("send search minecraft:diamond"));
        // "tick 0" advances nothing and only reads the current page data.
        assertEquals("2 containers found within 64 blocks.", status("tick 0"));
        assertEquals("diamond", ids("tick 0", "history"));
        // Cutting at the first brace keeps just the cuboid lines ahead of the page JSON.
        assertEquals("cuboid 5 64 5\ncuboid 20 60 -7\n", run("frame").split("\\{")[0]);
    }

    @Test
    void searchKeepsToRadiusAndContainersWithTheItemAndCapsMarkers() {
        // These 34 chests lie along x 0 to 33 and are in range; the chest at 60 64 30 is about 67
        // blocks away, its centre being 4590.5 squared blocks from the player at 0 64 0, beyond 64
        // squared (4096). The stick chest and the bare block entity at 2 64 2 hold no diamond.
        for (int x = 0; x < 34; x++) run("chest " + x + " 64 0 minecraft:diamond 1");
        run("chest 60 64 30 minecraft:diamond 5");
        run("chest 1 64 1 minecraft:stick 5");
        Minecraft.getInstance().connection.level().setBlockEntity(new BlockPos(2, 64, 2), new LevelChunk.BlockEntity());
        // The count sums all 34 diamonds in range, while containers stop at 32.
        assertEquals("Diamond: 34 in 32", result("send search minecraft:diamond"));
        // Splitting on "cuboid" yields one more piece than there are cuboids.
        assertEquals(32, run("frame").split("cuboid").length - 1);
    }

    @Test
    void searchesWithin40TicksAreAnsweredEmptyAndRestartTheWindow() {
        run("chest 5 64 5 minecraft:diamond 12");
        assertEquals("Diamond: 12 in 1", result("send search minecraft:diamond"));
        // 39 ticks is still inside the 40-tick window, so this second search is answered empty.
        run("tick 39");
        assertEquals("Diamond: 0 in 0", result("send search minecraft:diamond"));
        // The empty-answered search restarted the window, so 39 more ticks still fall inside it.
        run("tick 39");
        assertEquals("No matching storage found in the loaded area.", status("send search minecraft:diamond"));
        // Only a full 40 ticks after the last search does a search get a real answer again.
        run("tick 40");
        assertEquals("Diamond: 12 in 1", result("send search minecraft:diamond"));
    }

    @Test
    void malformedAndUnknownIdsAreAnsweredEmpty() {
        run("chest 5 64 5 minecraft:diamond 12");
        for (String id : new String[] {"Not An Id!", "minecraft:unknown"}) {
            // A real search plus 40 ticks first opens the window, so the raw request below is
            // judged only on its id.
            run("send search minecraft:diamond");
            run("tick 40");
            // Sent straight through the network, this skips the page's own id checks.
            ClientPlayNetworking.send(new LostAndFound.SearchRequest(id));
            assertEquals("Diamond: 0 in 0", result("tick 40"));
        }
    }

    @Test
    void resultsCodecClampsSizeAndCount() {
        // A size of -1 and a count of -5 decode to an empty list and a count of 0.
        RegistryFriendlyByteBuf wire = new RegistryFriendlyByteBuf().writeVarInt(-1).writeVarInt(-5);
        assertEquals(new LostAndFound.SearchResults(java.util.List.of(), 0), LostAndFound.SearchResults.CODEC.decode(wire));
        wire = new RegistryFriendlyByteBuf().writeVarInt(1000);
        // The buffer claims 1000 positions but holds 32, then the count 7; decoding the 7 as the
        // count shows the decoder stops after 32 positions, and y -64 survives the 12-bit packing.
        for (int i = 0; i < 32; i++) wire.writeBlockPos(new BlockPos(i, -64, -i));
        var results = LostAndFound.SearchResults.CODEC.decode(wire.writeVarInt(7));
        assertEquals(new BlockPos(31, -64, -31), results.positions().get(31));
        assertEquals(7, results.itemCount());
    }

    @Test
    void keyOpensFinderWithStartingDataAndClosesIt() {
        // The setup already opened the page, so the first press closes it, the second reopens it
        // with its starting status, and the third closes it again.
        assertEquals("No page is open.", run("key 259"));
        assertEquals("Search nearby storage by item name.", status("key 259"));
        assertEquals("No page is open.", run("key 259"));
    }

    @Test
    void suggestsItemsAsThePlayerTypes() {
        assertEquals("diamond diamond_block diamond_pickaxe diamond_sword", ids("send query dia", "suggestions"));
        assertEquals("Choose an item from the list.", status("tick 1"));
    }

    @Test
    void suggestionsRankPrefixesFirstMatchNamesAndCapAtEight() {
        // Case is ignored: oak_planks comes first because it starts with O, and the rest follow by
        // id; the cap of eight drops iron_ingot, iron_sword and torch.
        assertEquals("oak_planks coal cobblestone diamond diamond_block diamond_pickaxe diamond_sword gold_ingot",
                ids("send query O", "suggestions"));
        // This matches only on the display name Block of Diamond.
        assertEquals("diamond_block", ids("send query block of", "suggestions"));
        assertEquals("No matching item. Try another name.", status("send query zzz"));
        // The two trailing spaces send a value of one space, which is treated as an empty query.
        assertEquals("Choose an item from the list.", status("send query  "));
    }

    @Test
    void selectingAnItemMakesItReady() {
        assertEquals("Ready to search for Block of Diamond.", status("send select minecraft:diamond_block"));
    }

    @Test
    void historyIsNewestFirstWithoutDuplicatesAndAtMostFour() {
        // After stick, coal, torch and chest, the history reads chest torch coal stick; repeating
        // stick moves it to the front, and diamond then pushes coal out of the four.
        for (String item : "stick coal torch chest stick".split(" ")) run("send search minecraft:" + item);
        assertEquals("diamond stick chest torch", ids("send search minecraft:diamond", "history"));
    }

    @Test
    void searchingAnItemThatNoLongerResolvesSaysSo() {
        // minecraft:unknown is not in the item registry.
        assertEquals("That item is no longer available.", status("send search minecraft:unknown"));
    }

    @Test
    void clearingDropsHighlightsAndHistory() {
        run("chest 5 64 5 minecraft:diamond 12");
        run("send search minecraft:diamond");
        JsonObject data = page("send clear");
        assertEquals("Highlights cleared.", data.get("status").getAsString());
        assertEquals(false, data.getAsJsonObject("result").get("visible").getAsBoolean());
        // With highlights cleared, the frame draws no cuboid before the page text.
        assertEquals("", run("frame").split("\\{")[0]);
        assertEquals("", ids("send clear-history", "history"));
    }

    @Test
    void openingAContainerDropsMarkers() {
        run("chest 5 64 5 minecraft:diamond 12");
        run("send search minecraft:diamond");
        run("open-container");
        // The marker is still drawn in the first frame after the container opens.
        assertEquals("cuboid 5 64 5\nNo page is open.", run("frame"));
        run("tick 6");
        // After six client ticks the markers are gone.
        assertEquals("No page is open.", run("frame"));
    }

    @Test
    void markersSkipChunksTheClientHasNotLoaded() {
        run("chest 40 64 40 minecraft:diamond 2");
        // A new, empty client level replaces the one holding the chest, so the server still finds
        // the chest but the client has no chunk in which to mark it.
        Minecraft.getInstance().level = new ClientLevel();
        assertEquals("Diamond: 2 in 1", result("send search minecraft:diamond"));
        assertEquals("", run("frame").split("\\{")[0]);
    }
}
