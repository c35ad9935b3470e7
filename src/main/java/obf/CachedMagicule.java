package obf;

/**
 * An entity's magicule as looked up at one tick of the cache clock, good for 20 ticks of it.
 */
public final class CachedMagicule {
    private static final long TTL_TICKS = 20;

    public final double value;
    private final long tick;

    public CachedMagicule(double value, long tick) {
        this.value = value;
        this.tick = tick;
    }

    public boolean isExpired(long now) {
        return now - tick > TTL_TICKS;
    }
}
