// Stand-in for Minecraft's SavedData (host): world data that is written to data/<name>.dat when dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import java.io.File;
import java.io.IOException;

public abstract class SavedData {
    private boolean dirty;

    /** save */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        dirty = true;
    }

    /** isDirty */
    public boolean m_77764_() {
        return dirty;
    }

    /** save(File) */
    public void m_77757_(File file) {
        if (!dirty) {
            return;
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        try {
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save data " + file, e);
        }
        dirty = false;
    }
}
