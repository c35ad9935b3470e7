// Stand-in for Forge's IForgeRegistry (host): the entries of one kind, each known by its id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Set;

public interface IForgeRegistry<V> extends Iterable<V> {
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The entry under the id; the registry's default entry (or null) when none is. */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    /** The key the registry's RegisterEvent carries. */
    ResourceKey<?> getRegistryKey();
}
