// Stand-in for Minecraft's client-side copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {}
