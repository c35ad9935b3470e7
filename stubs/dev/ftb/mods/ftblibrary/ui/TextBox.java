// Stand-in for FTB Library's TextBox (outside code, client): a text field that shows its text and tells of each change.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;

public class TextBox extends Widget {
    private String text = "";

    public TextBox(Panel panel) {
        super(panel);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        if (!text.equals(this.text)) {
            this.text = text;
            onTextChanged();
        }
    }

    public void onTextChanged() {
    }

    public void onEnterPressed() {
    }

    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        theme.drawString(pose, text, x + 4, y + (h - 8) / 2F, Color4I.WHITE, 0);
    }
}
