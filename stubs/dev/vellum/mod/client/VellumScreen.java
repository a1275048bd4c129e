// Stand-in for Vellum's screen: holds the page data and hands page messages, keys and closing to the driver.
package dev.vellum.mod.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;

public final class VellumScreen extends Screen {
    private final Driver driver;

    VellumScreen(JsonObject data) {
        driver = new Driver(data);
    }

    public Driver driver() { return driver; }

    @Override
    public boolean keyPressed(KeyMapping.KeyEvent event) {
        return driver.keyHandlers.stream().anyMatch(handler -> handler.test(event));
    }

    @Override
    public void removed() {
        driver.closeHandlers.forEach(Runnable::run);
        driver.closeHandlers.clear();
    }

    public static final class Driver {
        private final JsonObject data;
        private final Map<String, List<Consumer<JsonElement>>> messageHandlers = new HashMap<>();
        private final List<Runnable> closeHandlers = new ArrayList<>();
        private final List<Predicate<KeyMapping.KeyEvent>> keyHandlers = new ArrayList<>();

        Driver(JsonObject data) {
            this.data = data;
        }

        public void onMessage(String channel, Consumer<JsonElement> handler) {
            messageHandlers.computeIfAbsent(channel, c -> new ArrayList<>()).add(handler);
        }

        /** Sets the top-level fields given and keeps the rest. */
        public void merge(JsonObject json) {
            json.entrySet().forEach(field -> data.add(field.getKey(), field.getValue()));
        }

        public void onClose(Runnable handler) { closeHandlers.add(handler); }
        public void onKey(Predicate<KeyMapping.KeyEvent> handler) { keyHandlers.add(handler); }

        /** What the page's vellum.send(channel, value) does. */
        public void send(String channel, JsonElement value) {
            messageHandlers.getOrDefault(channel, List.of()).forEach(handler -> handler.accept(value));
        }

        public JsonObject data() { return data; }
    }
}
