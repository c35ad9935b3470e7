// Stand-in for FTB Quests' TaskTypes (outside code): the task type registry, keyed by id; FTB Quests' own custom type.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class TaskTypes {
    public static final Map<ResourceLocation, TaskType> TYPES = new LinkedHashMap<>();

    public static final TaskType CUSTOM = register(new ResourceLocation("ftbquests", "custom"), CustomTask::new,
            () -> Icon.getIcon("minecraft:item/command_block"));

    private TaskTypes() {
    }

    /** Registers a type; an id registered before keeps its first type, which is returned. */
    public static synchronized TaskType register(ResourceLocation id, TaskType.Provider provider, Supplier<Icon> icon) {
        return TYPES.computeIfAbsent(id, key -> new TaskType(key, provider, icon));
    }
}
