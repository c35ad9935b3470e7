// Stand-in for Neruina's TickHandler (outside code): only what NeruinaTickHandlerOptimizationMixin names; it keeps the
// objects whose tick failed and skips their ticks. The stand-in levels tick their entities through it.
package com.bawnorton.neruina.handler;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class TickHandler {
    /** The one handler Neruina keeps. */
    public static final TickHandler INSTANCE = new TickHandler();

    private final Set<Object> errored = new HashSet<>();

    public void safelyTickEntities(Consumer<Entity> tick, Entity entity, Operation<Void> original) {
        if (!isErrored(entity)) {
            try {
                original.call(tick, entity);
            } catch (RuntimeException e) {
                errored.add(entity);
            }
        }
    }

    public boolean isErrored(Object object) {
        return errored.contains(object);
    }

    public void removeErrored(Object object) {
        errored.remove(object);
    }

    /** Once a server tick; Neruina's own per-tick work (telling players of errors) is left out. */
    public void tick() {
    }
}
