// Stand-in for Minecraft's EntityType (host): a kind of entity, registered under its id in ForgeRegistries.ENTITY_TYPES.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public class EntityType<T extends Entity> {
    private static final IForgeRegistry<EntityType<?>> REGISTRY = new ForgeRegistry<>(null);
    /** PLAYER: the one kind of entity in the stand-in world. */
    public static final EntityType<?> f_20532_ = register("player");

    private static EntityType<?> register(String id) {
        EntityType<?> type = new EntityType<>();
        REGISTRY.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** The registry of the game's entity kinds, which Forge hands out as ForgeRegistries.ENTITY_TYPES. */
    public static IForgeRegistry<EntityType<?>> registry() {
        return REGISTRY;
    }
}
