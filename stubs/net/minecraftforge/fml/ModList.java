// Stand-in for Forge's ModList (host): the ids of the loaded mods, this one and the stand-in mods beside it.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> mods = new LinkedHashSet<>(Set.of("minecraft", "forge", "ftbteams", "ftbchunks", "ftblibrary", "ftbquests"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    public void add(String modId) {
        mods.add(modId);
    }
}
