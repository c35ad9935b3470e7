// Stand-in for Minecraft's ServerStatsCounter (host): the statistics the server keeps for a player.
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
