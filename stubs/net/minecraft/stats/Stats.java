// Stand-in for Minecraft's Stats (host): the stat types the project reads.
package net.minecraft.stats;

import net.minecraft.world.entity.EntityType;

public class Stats {
    /** ENTITY_KILLED */
    public static final StatType<EntityType<?>> f_12986_ = new StatType<>();
}
