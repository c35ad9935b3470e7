/*
 * Guards reward type lookups while a full quest file is read from the network: Map.get calls
 * inside a slice of readNetDataFull are routed through ensureRewardTypeRegistered. For lookups in
 * RewardTypes.TYPES whose key is a ResourceLocation in the ftbquests namespace with a path
 * starting with tensurajs_, a missing entry triggers an early registration attempt and one retry.
 * Every other lookup is passed through unchanged to the same map.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;
import com.renravia.tensurajs.ftbquests.reward.EPMPAPReward;
import com.renravia.tensurajs.ftbquests.reward.RaceReward;
import com.renravia.tensurajs.ftbquests.reward.ResetCounterReward;
import com.renravia.tensurajs.ftbquests.reward.SkillReward;
import com.renravia.tensurajs.ftbquests.reward.SpiritReward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(QuestFile.class)
public class RewardTypeLookupMixin {
    /**
     * The slice starts at the second m_130242_ call and ends at the second
     * Int2ObjectOpenHashMap.put, so only Map.get calls between them are redirected; moving or
     * adding such calls in the target method changes which lookups land here.
     */
    @Redirect(
        method = {"readNetDataFull(Lnet/minecraft/network/FriendlyByteBuf;)V"},
        at = @At(
            value = "INVOKE",
            target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;",
            remap = false
        ),
        slice = @Slice(
            from = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/network/FriendlyByteBuf;m_130242_()I",
                remap = false,
                ordinal = 1
            ),
            to = @At(
                value = "INVOKE",
                target = "Lit/unimi/dsi/fastutil/ints/Int2ObjectOpenHashMap;put(ILjava/lang/Object;)Ljava/lang/Object;",
                remap = false,
                ordinal = 1
            )
        ),
        remap = false
    )
    private Object ensureRewardTypeRegistered(Map<?, ?> instance, Object key) {
        // Only intervene if the target map is RewardTypes.TYPES
        // This ensures we don't break normal behavior for other maps
        if (instance == RewardTypes.TYPES && key instanceof ResourceLocation location) {
            // Only this mod's own reward types are repaired; keys from other namespaces or paths
            // reach the plain get at the end.
            if (location.m_135827_().equals("ftbquests") && 
                location.m_135815_().startsWith("tensurajs_")) {
                Object result = instance.get(key);
                // Emergency registration: if the reward type is not found, register all types early
                if (result == null) {
                    // Registration is attempted only when the first lookup returns null, so a type
                    // that is present costs a single get.
                    TensuraJS.LOGGER.warn("RewardTypeLookupMixin: Reward type {} not found in map! Attempting emergency registration...", location);
                    // Failures from registerTypesEarly land in the outer catch, are logged, and
                    // leave result null.
                    try {
                        // Force early registration of all types
                        FTBQuestsIntegration.registerTypesEarly();
                        
                        java.lang.Class<?> skillRewardClass = SkillReward.class;
                        java.lang.Class<?> raceRewardClass = RaceReward.class;
                        java.lang.Class<?> epmpapRewardClass = EPMPAPReward.class;
                        java.lang.Class<?> spiritRewardClass = SpiritReward.class;
                        java.lang.Class<?> resetCounterRewardClass = ResetCounterReward.class;
                        
                        // Force provider creation
                        try {
                            // Builds providers for the skill and race types with a quest
                            // constructed from null; any exception here is swallowed so the retry
                            // below still runs.
                            Quest quest = new Quest(null);
                            if (FTBQuestsIntegration.SKILL_REWARD != null) {
                                FTBQuestsIntegration.SKILL_REWARD.provider.create(quest);
                            }
                            if (FTBQuestsIntegration.RACE_REWARD != null) {
                                FTBQuestsIntegration.RACE_REWARD.provider.create(quest);
                            }
                        } catch (Exception e) {
                            // Ignore if it fails - this is just a workaround
                        }
                        
                        // Try to get the value again after registration
                        result = instance.get(key);
                        if (result != null) {
                            TensuraJS.LOGGER.info("RewardTypeLookupMixin: Successfully registered reward type {} after emergency registration", location);
                        } else {
                            // Logging the map size and key set shows which types did register, for
                            // comparison against the missing key.
                            TensuraJS.LOGGER.error("RewardTypeLookupMixin: Failed to register reward type {} even after emergency registration. Map size: {}, Available types: {}", 
                                location, instance.size(), RewardTypes.TYPES.keySet());
                        }
                    } catch (Exception e) {
                        TensuraJS.LOGGER.error("RewardTypeLookupMixin: Error during emergency registration of reward type {}: {}", location, e.getMessage(), e);
                    }
                }
                // The result may still be null after a failed attempt; no exception is thrown, so
                // the caller receives the same null a plain lookup would give.
                return result;
            }
        }
        // Normal behavior for all other maps or cases
        return instance.get(key);
    }
}
