// Stand-in for Minecraft's server-side level.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public final class ServerLevel extends Level {}
