// Stand-in for FTB Library's Color4I (outside code, client): a colour, usable as an icon; the stand-in draws no pixels.
package dev.ftb.mods.ftblibrary.icon;

public class Color4I extends Icon {
    public static final Color4I EMPTY = new Color4I(0);
    public static final Color4I WHITE = new Color4I(0xFFFFFFFF);

    /** Alpha, red, green and blue. */
    public final int rgb;

    private Color4I(int rgb) {
        super(String.format("#%08X", rgb));
        this.rgb = rgb;
    }

    public Color4I withAlpha(int alpha) {
        return new Color4I(alpha << 24 | rgb & 0xFFFFFF);
    }
}
