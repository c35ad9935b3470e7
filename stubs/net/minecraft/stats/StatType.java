// Stand-in for Minecraft's StatType (host): a kind of statistic, counted per value.
package net.minecraft.stats;

public class StatType<T> {
    /** get: the statistic of this kind for the value; equal for equal values. */
    public Stat<T> m_12902_(T value) {
        return new Stat<>(this, value);
    }
}
