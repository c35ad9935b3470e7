// Stand-in for Minecraft's Font (host): measures text at six pixels a character and splits it into lines; drawing
// records the text, the one thing the stand-in renderer keeps of a frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public class Font {
    public static final int CHAR_WIDTH = 6;
    /** The texts drawn since the frame began. */
    public final List<String> drawn = new ArrayList<>();

    /** width */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }

    /** split: word-wrapped lines no wider than the width */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                    lines.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }

    /** draw(Component) */
    public int m_92889_(PoseStack pose, Component text, float x, float y, int color) {
        return record(text.getString(), x);
    }

    /** draw(FormattedCharSequence) */
    public int m_92877_(PoseStack pose, FormattedCharSequence text, float x, float y, int color) {
        return record(text.text, x);
    }

    private int record(String text, float x) {
        String plain = text.replaceAll("\u00a7.", "");
        if (!plain.isBlank()) {
            drawn.add(plain);
        }
        return (int) x + m_92895_(plain);
    }
}
