// Stand-in for Minecraft's ShortTag (host).
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(TAG_SHORT, value);
    }

    /** valueOf */
    public static ShortTag m_129258_(short value) {
        return new ShortTag(value);
    }
}
