// Does the host's part, as Minecraft with Fabric Loader would: loads the mod, joins a world, plays commands.
package dev.lostandfound;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.vellum.mod.client.VellumScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;

public final class Start {
    /**
     * Pass --server-without-mod to skip the main entrypoints, so only the client side registers
     * and the client must scan its own chunks; each later stdin line is one command whose output
     * is printed.
     */
    public static void main(String[] args) throws Exception {
        load(!List.of(args).contains("--server-without-mod"));
        join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        // Lines are trimmed and blank ones skipped; reading ends at end of input, and an unknown
        // command's IllegalArgumentException is not caught, so it ends the program.
        for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) System.out.println(run(line.trim()));
    }

    /** Creates and calls each main entrypoint, unless the server lacks the mod, then each client one. */
    static void load(boolean serverHasMod) throws Exception {
        JsonObject entrypoints;
        // fabric.mod.json is read from the classpath root, and its entrypoints object must hold
        // both a main and a client array, since getAsJsonArray gives null for a missing member and
        // the loop would then fail.
        try (var json = new InputStreamReader(Start.class.getResourceAsStream("/fabric.mod.json"), UTF_8)) {
            entrypoints = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Main entrypoints run before client ones, so whatever the server side registers exists
        // before the client checks for it.
        if (serverHasMod) for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    /**
     * The class needs a no-argument constructor; if it does not implement the interface that load
     * casts to, load fails with ClassCastException.
     */
    private static Object create(JsonElement className) throws Exception {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    /** Joins the client to a new server player at 0 64 0, each side with its own copy of a new world. */
    static void join() {
        Minecraft client = Minecraft.getInstance();
        // Clearing the screen first ends any page left open, because setScreen calls removed() on
        // the screen it replaces, which runs the page's close handlers.
        client.gui.setScreen(null);
        // Each side gets its own fresh level, so a block entity set on one side is seen by the
        // other only if it is set there too, as the chest command does.
        client.level = new ClientLevel();
        client.player = new Minecraft.LocalPlayer(new BlockPos(0, 64, 0));
        client.connection = new ServerPlayer(new ServerLevel(), new BlockPos(0, 64, 0));
    }

    /** Plays one command; gives back the cuboids of a frame, then the open page's data. */
    static String run(String command) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer server = client.connection;
        // Splitting on single spaces means a doubled space yields an empty word.
        String[] words = command.split(" ");
        StringBuilder out = new StringBuilder();
        switch (words[0]) {
            case "chest" -> {
                // The form is "chest x y z id count"; the chest goes into both levels, each with
                // its own ItemStack, so both a server scan and a client scan can find it.
                BlockPos pos = pos(words);
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(words[4]));
                int count = Integer.parseInt(words[5]);
                server.level().setBlockEntity(pos, new LevelChunk.Chest(new ItemStack(item, count)));
                client.level.setBlockEntity(pos, new LevelChunk.Chest(new ItemStack(item, count)));
            }
            // "player x y z" moves the client and server players to the same block.
            case "player" -> client.player.position = server.position = pos(words);
            case "key" -> {
                client.keyPress(Integer.parseInt(words[1]));
                // One client tick follows the press, so end-of-tick handlers that consume key
                // clicks act within the same command.
                client.tick();
            }
            case "send" -> {
                // A limit of 3 keeps spaces inside the value, so "send query block of" sends
                // "block of" on channel query; with no value, JSON null is sent, and nothing is
                // sent when no page is open.
                String[] message = command.split(" ", 3);
                if (client.gui.screen() instanceof VellumScreen page) page.driver().send(message[1],
                        message.length > 2 ? new JsonPrimitive(message[2]) : JsonNull.INSTANCE);
            }
            case "tick" -> {
                // The server tick count goes up before each client tick; "tick 0" runs no tick and
                // only reports the page data.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    server.tickCount++;
                    client.tick();
                }
            }
            // Opening a container replaces and so ends any open page.
            case "open-container" -> client.gui.setScreen(new AbstractContainerScreen() {});
            // Writes one "cuboid x y z" line per cuboid drawn in this frame, in draw order.
            case "frame" -> client.renderFrame().forEach(cuboid -> out.append(String.format("cuboid %d %d %d\n",
                    cuboid.pos().getX(), cuboid.pos().getY(), cuboid.pos().getZ())));
            default -> throw new IllegalArgumentException("Unknown command " + words[0]);
        }
        // Frame lines, if any, come before the page data; for example, a frame with one marker and
        // the page open gives "cuboid 5 64 5\n" followed by the JSON.
        return out + (client.gui.screen() instanceof VellumScreen page
                ? page.driver().data().toString() : "No page is open.");
    }

    /**
     * Words 1 to 3 must be integers; fewer words throw ArrayIndexOutOfBoundsException, and
     * non-numbers throw NumberFormatException.
     */
    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
