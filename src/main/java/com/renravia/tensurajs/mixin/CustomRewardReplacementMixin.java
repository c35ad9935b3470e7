package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.reward.TensuraCustomReward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin to replace "custom" reward provider with our TensuraCustomReward implementation
 */
@Mixin(RewardType.class)
public class CustomRewardReplacementMixin {
    
    /**
     * Redirects the provider creation in createReward so CUSTOM reward types use our TensuraCustomReward.
     */
    @Redirect(
        method = "createReward(Ldev/ftb/mods/ftbquests/quest/Quest;Ljava/lang/String;)Ldev/ftb/mods/ftbquests/quest/reward/Reward;",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ftb/mods/ftbquests/quest/reward/RewardType$Provider;create(Ldev/ftb/mods/ftbquests/quest/Quest;)Ldev/ftb/mods/ftbquests/quest/reward/Reward;",
            remap = false
        ),
        remap = false
    )
    private static Reward replaceCustomRewardProvider(RewardType.Provider provider, Quest quest) {
        // Check if it's the CUSTOM provider by identity
        if (provider == RewardTypes.CUSTOM.provider) {
            // Matched by identity against the CUSTOM provider, so only rewards created through
            // that exact provider become TensuraCustomReward. Every other reward type still goes
            // through its own provider. If RewardTypes.CUSTOM's provider object is replaced, this
            // check no longer matches.
            return new TensuraCustomReward(quest);
        }
        
        // For all other types, use the original provider
        return provider.create(quest);
    }
}
