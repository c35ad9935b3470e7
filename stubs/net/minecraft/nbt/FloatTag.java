// Stand-in for Minecraft's FloatTag (host).
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(TAG_FLOAT, value);
    }

    /** valueOf */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }
}
