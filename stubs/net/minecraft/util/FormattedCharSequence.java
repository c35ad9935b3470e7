// Stand-in for Minecraft's FormattedCharSequence (host): one line of text as the font split it.
package net.minecraft.util;

public final class FormattedCharSequence {
    public final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }
}
