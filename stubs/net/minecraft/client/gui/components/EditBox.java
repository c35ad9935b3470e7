// Stand-in for Minecraft's EditBox (host): a text field; it shows its value, and a new value is told to its responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(value);
    }

    /** setValue */
    public void m_94144_(String text) {
        String newValue = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // The responder hears only of a changed value; Minecraft's EditBox calls it on each
        // setValue that passes its filter.
        if (!newValue.equals(value)) {
            value = newValue;
            if (responder != null) {
                responder.accept(newValue);
            }
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        font.m_92889_(pose, Component.m_237113_(value), x, y, 0xE0E0E0);
    }
}
