// Stand-in for Minecraft's DimensionDataStorage (host): loads saved data from the world's data folder and saves what changed.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File getDataFile(String name) {
        return new File(dataFolder, name + ".dat");
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T existing = (T) cache.get(name);
        if (existing != null) {
            return existing;
        }
        T data;
        File file = getDataFile(name);
        if (file.exists()) {
            try {
                data = loader.apply(NbtIo.m_128937_(file).m_128469_("data"));
            } catch (IOException e) {
                // A file that fails to load throws in this stub, while Minecraft logs the error
                // and falls back to a new object from the factory.
                throw new IllegalStateException("Could not load data " + file, e);
            }
        } else {
            data = factory.get();
        }
        cache.put(name, data);
        return data;
    }

    /** save */
    public void m_78151_() {
        cache.forEach((name, data) -> data.m_77757_(getDataFile(name)));
    }
}
