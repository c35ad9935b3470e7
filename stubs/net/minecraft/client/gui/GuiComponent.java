// Stand-in for Minecraft's GuiComponent (host): textured and filled rectangles, which the stand-in renderer does not keep.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public abstract class GuiComponent {
    /** blit */
    public static void m_93133_(PoseStack pose, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** fill */
    public static void m_93172_(PoseStack pose, int minX, int minY, int maxX, int maxY, int color) {
    }
}
