// Stand-in for Minecraft's screen: made current by the host, ended when closed or replaced, given key presses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public abstract class Screen {
    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }

    public void removed() {}

    public boolean keyPressed(KeyMapping.KeyEvent event) { return false; }
}
