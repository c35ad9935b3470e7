// Stand-in for Minecraft's Stat (host): one statistic, a stat type applied to a value (e.g. entities killed of a kind).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
