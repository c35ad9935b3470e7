// Stand-in for Minecraft's Style (host): the formatting a component is shown with.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(List.of());

    final List<ChatFormatting> formats;

    private Style(List<ChatFormatting> formats) {
        this.formats = formats;
    }

    /** applyFormat */
    public Style m_131140_(ChatFormatting format) {
        List<ChatFormatting> applied = new ArrayList<>(formats);
        applied.add(format);
        return new Style(applied);
    }
}
