package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.capability.skill.EntitySkillCapabilityStorage;
import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import com.github.manasmods.tensura.menu.RaceSelectionMenu;
import com.renravia.tensurajs.util.BatchLearning;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Syst√®me d'apprentissage par lot optimis√© - AUCUN log
 */
@Mixin(value = RaceSelectionMenu.class, remap = false)
public abstract class RaceSelectionMenuOptimizationMixin {
    
    /**
     * Replaces the whole body of grantLearningResistance: every qualifying resistance the entity
     * lacks is added with negative mastery equal to its point requirement.
     */
    @Overwrite(remap = false)
    public static void grantLearningResistance(LivingEntity livingEntity) {
        // Nothing is granted when m_9236_() is null or m_5776_() is true.
        if (livingEntity.m_9236_() == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(livingEntity);
        
        // Si ce n'est pas un EntitySkillCapabilityStorage, utiliser l'ancienne m√©thode
        if (!(storage instanceof EntitySkillCapabilityStorage batchStorage)) {
            // Fallback vers l'ancienne m√©thode non-optimis√©e
            SkillAPI.getSkillRegistry().getValues().forEach(skill -> {
                // Skills already held are skipped, so repeated calls add only resistances that are
                // still missing.
                if (storage.getSkill(skill).isEmpty() && skill instanceof ResistSkill resistSkill) {
                    // NULLIFICATION resistances and those whose pointRequirement() is -1 are never
                    // granted here.
                    if (!resistSkill.getResistType().equals(ResistSkill.ResistType.NULLIFICATION) && 
                        resistSkill.pointRequirement() != -1) {
                        TensuraSkillInstance instance = new TensuraSkillInstance(skill);
                        // Mastery starts below zero by the requirement; a requirement of 50 gives
                        // mastery -50.
                        instance.setMastery(resistSkill.pointRequirement() * -1);
                        storage.learnSkill(instance);
                    }
                }
            });
            return;
        }

        // Collecter tous les skills √† apprendre en batch pour un seul syncChanges()
        List<ManasSkillInstance> batchSkills = new ArrayList<>();
        
        // This uses the same filter as the fallback path, but the instances are collected so that
        // learning them ends in one sync.
        SkillAPI.getSkillRegistry().getValues().forEach(skill -> {
            if (storage.getSkill(skill).isEmpty() && skill instanceof ResistSkill resistSkill) {
                if (!resistSkill.getResistType().equals(ResistSkill.ResistType.NULLIFICATION) && 
                    resistSkill.pointRequirement() != -1) {
                    TensuraSkillInstance instance = new TensuraSkillInstance(skill);
                    instance.setMastery(resistSkill.pointRequirement() * -1);
                    batchSkills.add(instance);
                }
            }
        });
        
        // Apprendre tous les skills en batch pour un seul syncChanges() au lieu d'un par skill
        if (!batchSkills.isEmpty()) {
            batchLearnSkills(batchStorage, batchSkills);
        }
    }
    
    /**
     * Apprend plusieurs skills en batch en activant le batch learning mode
     * R√©duit les synchronisations r√©seau de N √† 1
     */
    private static void batchLearnSkills(EntitySkillCapabilityStorage storage, List<ManasSkillInstance> skills) {
        // With no owner nothing is learned, even for a non-empty list.
        if (storage.getOwner() == null) {
            return;
        }
        
        // Activer le batch learning mode via le helper externe
        boolean wasInBatchMode = false;
        try {
            BatchLearning.setBatchLearningMode(true);
            // This is set only after the mode call returns, so the finally block never clears a
            // mode that was not switched on.
            wasInBatchMode = true;
            
            boolean learned = false;
            for (ManasSkillInstance skill : skills) {
                // Checked again at learning time, so a skill learned after the list was built is
                // skipped.
                if (storage.getSkill(skill.getSkill()).isEmpty()) {
                    if (storage.learnSkill(skill)) {
                        learned = true;
                    }
                }
            }
            
            // Si des skills ont √©t√© appris, faire un seul syncChanges() √† la fin
            if (learned) {
                // One sync after the loop, skipped when learnSkill returned false for every
                // instance.
                storage.syncChanges();
            }
        } finally {
            // S'assurer que le batch mode est toujours d√©sactiv√©
            if (wasInBatchMode) {
                // Runs even if learnSkill or syncChanges throws, so batch mode is not left on.
                BatchLearning.setBatchLearningMode(false);
            }
        }
    }
}
