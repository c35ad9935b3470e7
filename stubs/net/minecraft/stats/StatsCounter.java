// Stand-in for Minecraft's StatsCounter (host): a player's statistics, each a count that starts at 0.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    protected final Map<Stat<?>, Integer> stats = new HashMap<>();

    /** getValue */
    public int m_13015_(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    /** Counts one more. */
    public void increment(Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }
}
