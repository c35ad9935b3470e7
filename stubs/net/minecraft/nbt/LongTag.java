// Stand-in for Minecraft's LongTag (host).
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super(TAG_LONG, value);
    }

    /** valueOf */
    public static LongTag m_128882_(long value) {
        return new LongTag(value);
    }
}
