// Stand-in for Minecraft's IntTag (host).
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) {
        super(TAG_INT, value);
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }
}
