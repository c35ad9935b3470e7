/*
 * Registers five pairs of FTB Quests task and reward types (tensurajs_skill, tensurajs_race,
 * tensurajs_ep_mp_ap, tensurajs_spirit, tensurajs_reset_counter) and keeps them in public static
 * fields that other code can reference. Registration first runs in the static initializer, but
 * only when the ftbquests mod is loaded, so it happens as soon as this class is loaded. register
 * and registerClient are called from the common and client setup events, and each runs
 * registration again only when the skill task or skill reward field is still null. Only register
 * also hooks up the incompatible-quest handler.
 */
package com.renravia.tensurajs.ftbquests;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.reward.EPMPAPReward;
import com.renravia.tensurajs.ftbquests.reward.RaceReward;
import com.renravia.tensurajs.ftbquests.reward.ResetCounterReward;
import com.renravia.tensurajs.ftbquests.reward.SkillReward;
import com.renravia.tensurajs.ftbquests.reward.SpiritReward;
import com.renravia.tensurajs.ftbquests.task.EPMPAPTask;
import com.renravia.tensurajs.ftbquests.task.RaceTask;
import com.renravia.tensurajs.ftbquests.task.ResetCounterTask;
import com.renravia.tensurajs.ftbquests.task.SkillTask;
import com.renravia.tensurajs.ftbquests.task.SpiritTask;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Integration with FTBQuests mod
 * Registers custom task and reward types
 */
public class FTBQuestsIntegration {
    
    /**
     * Each field holds the type returned by its register call and stays null until
     * registerTypesEarly runs, which only happens when ftbquests is loaded.
     */
    public static TaskType SKILL_TASK;
    public static RewardType SKILL_REWARD;
    
    public static TaskType RACE_TASK;
    public static RewardType RACE_REWARD;
    
    /**
     * Each task and reward pair shares one id path, registered separately with TaskTypes and
     * RewardTypes.
     */
    public static TaskType EP_MP_AP_TASK;
    public static RewardType EP_MP_AP_REWARD;
    
    public static TaskType SPIRIT_TASK;
    public static RewardType SPIRIT_REWARD;
    
    public static TaskType RESET_COUNTER_TASK;
    public static RewardType RESET_COUNTER_REWARD;
    
    private static final String MARKER = "xy";
    
    /**
     * Register types immediately when the class is loaded
     */
    static {
        // The ModList check keeps the ftbquests registries from being called when that mod is
        // absent.
        if (ModList.get().isLoaded("ftbquests")) {
            TensuraJS.LOGGER.info("FTBQuestsIntegration: Registering types in static initializer...");
            // Exceptions are logged and swallowed so class loading continues; the null checks in
            // register and registerClient then retry when the skill types are still missing.
            try {
                registerTypesEarly();
                TensuraJS.LOGGER.info("FTBQuestsIntegration: Types registered successfully. Task types: {}, Reward types: {}", 
                    TaskTypes.TYPES.size(), RewardTypes.TYPES.size());
            } catch (Exception e) {
                TensuraJS.LOGGER.error("FTBQuestsIntegration: Failed to register types in static initializer", e);
            }
        }
    }
    
    /**
     * Every call registers all ten types again and overwrites the fields, so each caller gates it
     * on ModList and on the skill fields being null.
     */
    public static void registerTypesEarly() {
        // Ids come out as ftbquests:tensurajs_skill, ftbquests:tensurajs_race and so on.
        String namespace = "ftbquests";
        
        // Each call takes the id, a constructor reference used to build new instances of the type,
        // and an icon supplier whose lookup runs only when the icon is asked for.
        SKILL_TASK = TaskTypes.register(
            new ResourceLocation(namespace, "tensurajs_skill"), 
            SkillTask::new, 
            () -> Icon.getIcon("minecraft:item/enchanted_book")
        );
        Class<SkillReward> rewardClass = SkillReward.class;
        SKILL_REWARD = RewardTypes.register(
            new ResourceLocation(namespace, "tensurajs_skill"), 
            SkillReward::new, 
            () -> Icon.getIcon("minecraft:item/enchanted_book")
        );
        
        // Test if provider works after registration
        try {
            // Calls the skill reward provider once on a throwaway quest built with a null
            // argument; any exception from the constructor or the provider becomes a warning, and
            // the created reward is discarded.
            Quest dummyQuest = new Quest(null); // Create a dummy quest for testing
            if (SKILL_REWARD != null) {
                SKILL_REWARD.provider.create(dummyQuest);
            }
        } catch (Exception e) {
            TensuraJS.LOGGER.warn("FTBQuestsIntegration: Failed to invoke SKILL_REWARD provider during registration: {}", e.getMessage());
        }
        
        RACE_TASK = TaskTypes.register(
            new ResourceLocation(namespace, "tensurajs_race"), 
            RaceTask::new, 
            () -> Icon.getIcon("minecraft:item/player_head")
        );
        RACE_REWARD = RewardTypes.register(
            new ResourceLocation(namespace, "tensurajs_race"), 
            RaceReward::new, 
            () -> Icon.getIcon("minecraft:item/player_head")
        );
        
        EP_MP_AP_TASK = TaskTypes.register(
            new ResourceLocation(namespace, "tensurajs_ep_mp_ap"), 
            EPMPAPTask::new, 
            () -> Icon.getIcon("minecraft:item/experience_bottle")
        );
        EP_MP_AP_REWARD = RewardTypes.register(
            new ResourceLocation(namespace, "tensurajs_ep_mp_ap"), 
            EPMPAPReward::new, 
            () -> Icon.getIcon("minecraft:item/experience_bottle")
        );
        
        SPIRIT_TASK = TaskTypes.register(
            new ResourceLocation(namespace, "tensurajs_spirit"), 
            SpiritTask::new, 
            () -> Icon.getIcon("minecraft:item/ghast_tear")
        );
        SPIRIT_REWARD = RewardTypes.register(
            new ResourceLocation(namespace, "tensurajs_spirit"), 
            SpiritReward::new, 
            () -> Icon.getIcon("minecraft:item/ghast_tear")
        );
        
        // The reset-counter pair shows the same experience bottle icon as the ep_mp_ap pair.
        RESET_COUNTER_TASK = TaskTypes.register(
            new ResourceLocation(namespace, "tensurajs_reset_counter"), 
            ResetCounterTask::new, 
            () -> Icon.getIcon("minecraft:item/experience_bottle")
        );
        RESET_COUNTER_REWARD = RewardTypes.register(
            new ResourceLocation(namespace, "tensurajs_reset_counter"), 
            ResetCounterReward::new, 
            () -> Icon.getIcon("minecraft:item/experience_bottle")
        );
    }
    
    /**
     * Register FTBQuests integration
     */
    public static void register(FMLCommonSetupEvent event) {
        // Returning here also skips hooking the incompatible-quest handler, whose event classes
        // come from ftbquests.
        if (!ModList.get().isLoaded("ftbquests")) {
            return;
        }
        
        // Verify types are registered
        if (SKILL_TASK == null || SKILL_REWARD == null) {
            // Only the skill pair is checked; if either field is null, all ten types are
            // registered again.
            TensuraJS.LOGGER.warn("FTBQuestsIntegration: Types not registered in static initializer! Task: {}, Reward: {}. Registering now...", 
                SKILL_TASK != null, SKILL_REWARD != null);
            registerTypesEarly();
        }
        
        // Register quest incompatibility handlers
        IncompatibleQuestHandler.register();
        
        TensuraJS.LOGGER.info("FTBQuestsIntegration: Integration registered successfully");
    }
    
    /**
     * Register client-side integration
     */
    public static void registerClient(FMLClientSetupEvent event) {
        // Unlike register, this client path only re-registers types and never hooks the
        // incompatible-quest handler.
        if (!ModList.get().isLoaded("ftbquests")) {
            return;
        }
        
        // Verify types are registered on client side too
        if (SKILL_TASK == null || SKILL_REWARD == null) {
            TensuraJS.LOGGER.warn("FTBQuestsIntegration: Types not registered on client! Task: {}, Reward: {}. Registering now...", 
                SKILL_TASK != null, SKILL_REWARD != null);
            registerTypesEarly();
        }
    }
}
