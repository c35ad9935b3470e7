// Stand-in for FTB Quests' RewardTypes (outside code): the reward type registry, keyed by id; FTB Quests' own custom type.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class RewardTypes {
    public static final Map<ResourceLocation, RewardType> TYPES = new LinkedHashMap<>();

    public static final RewardType CUSTOM = register(new ResourceLocation("ftbquests", "custom"), CustomReward::new,
            () -> Icon.getIcon("minecraft:item/chest"));
    public static final RewardType ITEM = register(new ResourceLocation("ftbquests", "item"), ItemReward::new,
            () -> Icon.getIcon("minecraft:item/diamond"));

    private RewardTypes() {
    }

    /** Registers a type; an id registered before keeps its first type, which is returned. */
    public static synchronized RewardType register(ResourceLocation id, RewardType.Provider provider, Supplier<Icon> icon) {
        return TYPES.computeIfAbsent(id, key -> new RewardType(key, provider, icon));
    }
}
