// Stand-in for FTB Library's Icon (outside code): an icon named by its texture or item id; the stand-in draws nothing.
package dev.ftb.mods.ftblibrary.icon;

import com.mojang.blaze3d.vertex.PoseStack;

public class Icon {
    public final String id;

    protected Icon(String id) {
        this.id = id;
    }

    public static Icon getIcon(String id) {
        return new Icon(id);
    }

    public void draw(PoseStack pose, int x, int y, int w, int h) {
    }

    @Override
    public String toString() {
        return id;
    }
}
