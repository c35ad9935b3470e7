// Stand-in for FTB Quests' RewardType (outside code): a registered kind of reward and how to make one.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RewardType {
    public final ResourceLocation id;
    public final Provider provider;
    public final Supplier<Icon> iconSupplier;

    RewardType(ResourceLocation id, Provider provider, Supplier<Icon> iconSupplier) {
        this.id = id;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    /** A new reward of the type with the given id for the quest; null when no such type is registered. */
    public static Reward createReward(Quest quest, String id) {
        RewardType type = RewardTypes.TYPES.get(new ResourceLocation(id));
        return type == null ? null : type.provider.create(quest);
    }

    @FunctionalInterface
    public interface Provider {
        Reward create(Quest quest);
    }
}
