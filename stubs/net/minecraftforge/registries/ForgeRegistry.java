// Stand-in for Forge's ForgeRegistry (host): entries kept in order of registration, with an optional default entry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    private final V defaultValue;
    private final ResourceKey<?> registryKey;

    public ForgeRegistry(V defaultValue) {
        this(null, defaultValue);
    }

    /** A registry with a name, which its key carries. */
    public ForgeRegistry(ResourceLocation name, V defaultValue) {
        this.defaultValue = defaultValue;
        this.registryKey = name == null ? null : ResourceKey.m_135788_(name);
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        // Registration is allowed at any time here; Forge's registries refuse it once they are
        // frozen after loading.
        if (entries.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key);
        }
        entries.put(key, value);
        keys.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return entries.getOrDefault(key, defaultValue);
    }

    @Override
    public ResourceLocation getKey(V value) {
        // An unregistered value gives null here; Forge's registry gives its default key when it
        // has a default entry.
        return keys.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(entries.values());
    }

    @Override
    public ResourceKey<?> getRegistryKey() {
        return registryKey;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
