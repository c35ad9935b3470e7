/*
 * Turns a script argument into a LivingEntity or throws IllegalArgumentException.
 */
package com.renravia.tensurajs.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** KubeJS giriş nesnelerinden canlı varlık çözümlemesi. */
public final class KubeJSEntityHelper {

    private KubeJSEntityHelper() {}

    public static LivingEntity asLiving(Object target) {
        if (target instanceof LivingEntity living) {
            return living;
        }
        // Entities that are not living get a separate message. Null and non-entity objects fall
        // through to the generic one.
        if (target instanceof Entity) {
            throw new IllegalArgumentException("Entity must be a LivingEntity");
        }
        throw new IllegalArgumentException("Expected LivingEntity-compatible object");
    }
}
