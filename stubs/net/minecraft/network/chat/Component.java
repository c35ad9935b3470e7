// Stand-in for Minecraft's Component (host): chat text that holds its string; translatable text reads the en_us language files.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    @Override
    String getString();

    /** copy */
    MutableComponent m_6881_();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Mojang name of m_237113_, for the version-B files. */
    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}
