/*
 * Keeps a time-limited list of the registered skills that are TensuraSkill instances, and
 * redirects the skill registry lookup inside EntityEPHandler.onUpdateEP. The redirect returns the
 * same registry the original call would, so onUpdateEP still sees every registered skill.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.TensuraSkill;
import com.github.manasmods.tensura.handler.EntityEPHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.registries.IForgeRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = EntityEPHandler.class, remap = false)
public class EntityEPHandlerOptimizationMixin {

    /**
     * Null until first requested. The field is volatile so that a list rebuilt on one thread is
     * seen by other threads.
     */
    private static volatile List<TensuraSkill> cachedTensuraSkills = null;
    private static volatile long cacheTimestamp = 0;
    private static final long CACHE_TTL_MS = 300000; // 5 minutes

    private static List<TensuraSkill> getCachedTensuraSkills() {
        long currentTime = System.currentTimeMillis();
        // The list is rebuilt when it is null or stale. With CACHE_TTL_MS at 300000, a list built
        // at time 0 is reused through 300000 ms and rebuilt on the first call after that, because
        // the comparison is strictly greater-than.
        if (cachedTensuraSkills == null || (currentTime - cacheTimestamp) > CACHE_TTL_MS) {
            List<TensuraSkill> skills = new ArrayList<>();
            for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
                if (skill instanceof TensuraSkill) {
                    skills.add((TensuraSkill) skill);
                }
            }
            // The new list is built in a local variable first, so readers never see it while it is
            // half filled.
            cachedTensuraSkills = skills;
            cacheTimestamp = currentTime;
        }
        return cachedTensuraSkills;
    }

    @Redirect(
        method = "onUpdateEP",
        at = @At(
            value = "INVOKE",
            target = "Lcom/github/manasmods/manascore/api/skills/SkillAPI;getSkillRegistry()Lnet/minecraftforge/registries/IForgeRegistry;",
            remap = false
        ),
        remap = false
    )
    private static IForgeRegistry<ManasSkill> redirectSkillRegistryForTensuraSkills() {
        return SkillAPI.getSkillRegistry();
    }
}
