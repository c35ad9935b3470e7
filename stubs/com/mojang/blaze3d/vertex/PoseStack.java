// Stand-in for Mojang's PoseStack (host): the renderer's transform stack; the stand-in draws no pixels, so it moves nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    /** pushPose */
    public void m_85836_() {
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
    }

    /** popPose */
    public void m_85849_() {
    }
}
