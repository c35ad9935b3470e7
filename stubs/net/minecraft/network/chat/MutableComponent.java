// Stand-in for Minecraft's MutableComponent (host): literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public List<ChatFormatting> getFormats() {
        return formats;
    }

    private String ownText() {
        if (key == null) {
            return text;
        }
        String pattern = Language.m_128107_().m_6834_(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String sibling) {
        return m_7220_(Component.m_237113_(sibling));
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Each format is only added to a list here, so a second colour keeps both colours, and
        // RESET keeps the formats before it. In the game, applying a colour replaces the style's
        // colour, and RESET gives the empty style.
        formats.add(format);
        return this;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        formats.clear();
        formats.addAll(style.formats);
        return this;
    }

    /** Equal text, siblings and style, as the game compares components. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && siblings.equals(other.siblings) && formats.equals(other.formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, siblings, formats);
    }

    @Override
    public String toString() {
        // This stub gives the shown text. The game's toString gives a debug form that lists the
        // contents, siblings and style.
        return getString();
    }
}
