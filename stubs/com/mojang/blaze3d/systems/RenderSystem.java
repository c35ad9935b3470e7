// Stand-in for Mojang's RenderSystem (host): the renderer's state; the stand-in draws no pixels.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private RenderSystem() {
    }

    /** setShaderTexture */
    public static void m_157456_(int unit, ResourceLocation texture) {
    }

    /** setShaderColor */
    public static void m_157429_(float red, float green, float blue, float alpha) {
    }

    /** enableBlend */
    public static void m_69478_() {
    }

    /** defaultBlendFunc */
    public static void m_69453_() {
    }

    /** enableScissor */
    public static void m_69488_(int x, int y, int width, int height) {
    }

    /** disableScissor */
    public static void m_69471_() {
    }
}
