package obf;

import com.github.manasmods.tensura.race.Race;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A race this mod defines at run time rather than the game's own; the registries keep these
 * under their script ids.
 */
public abstract class CustomRace extends Race {
    protected CustomRace(Difficulty difficulty, double baseHealth, double movementSpeed, boolean canFly,
                         boolean spiritual, boolean divine, List<ResourceLocation> nextEvolutions) {
        super(difficulty, baseHealth, movementSpeed, canFly, spiritual, divine, nextEvolutions);
    }
}
