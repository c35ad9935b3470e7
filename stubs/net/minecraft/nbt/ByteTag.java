// Stand-in for Minecraft's ByteTag (host).
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(TAG_BYTE, value);
    }

    /** valueOf */
    public static ByteTag m_128266_(byte value) {
        return new ByteTag(value);
    }
}
