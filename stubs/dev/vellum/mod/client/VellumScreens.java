// Stand-in for Vellum's screen opener: loads the page from the jar and makes its screen the current one.
package dev.vellum.mod.client;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class VellumScreens {
    public static VellumScreen open(String url, JsonObject data) {
        Identifier page = Identifier.tryParse(url);
        if (page == null || VellumScreens.class.getClassLoader()
                .getResource("assets/" + page.namespace() + "/" + page.getPath()) == null)
            throw new IllegalArgumentException("No Vellum page " + url);
        VellumScreen screen = new VellumScreen(data);
        Minecraft.getInstance().gui.setScreen(screen);
        return screen;
    }
}
