// Stand-in for Minecraft's EntityType (host): a kind of entity, registered under its id in ForgeRegistries.ENTITY_TYPES,
// and how one is made when summoned.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import java.util.function.BiFunction;

public class EntityType<T extends Entity> {
    private static final IForgeRegistry<EntityType<?>> REGISTRY = new ForgeRegistry<>(null);
    /** PLAYER: players join, they are not summoned. */
    public static final EntityType<?> f_20532_ = register("player", null);
    /** CHICKEN: the plainest mob to summon, with 4 health. */
    public static final EntityType<Mob> CHICKEN = register("chicken", (type, level) -> new Mob(type, level, 4));

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(factory);
        REGISTRY.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** create: a new entity of this kind in the level; null for a kind that is not summoned. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** The registry of the game's entity kinds, which Forge hands out as ForgeRegistries.ENTITY_TYPES. */
    public static IForgeRegistry<EntityType<?>> registry() {
        return REGISTRY;
    }
}
