// Stand-in for FTB Quests' TaskType (outside code): a registered kind of task and how to make one.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class TaskType {
    public final ResourceLocation id;
    public final Provider provider;
    public final Supplier<Icon> iconSupplier;

    TaskType(ResourceLocation id, Provider provider, Supplier<Icon> iconSupplier) {
        this.id = id;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    /** A new task of the type with the given id for the quest; null when no such type is registered. */
    public static Task createTask(Quest quest, String id) {
        TaskType type = TaskTypes.TYPES.get(new ResourceLocation(id));
        return type == null ? null : type.provider.create(quest);
    }

    @FunctionalInterface
    public interface Provider {
        Task create(Quest quest);
    }
}
