// Stand-in for loading Tensura, ManasCore and TR Mysticism (outside code): registers their mod ids, capabilities,
// a few skills and races as data, the reset scrolls, attaches their per-entity data the Forge way, ticks skills and copies the data to a
// respawned player.
package standin;

import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.capability.skill.EntitySkillCapabilityStorage;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.github.manasmods.tensura.capability.ep.ITensuraEPCapability;
import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.github.manasmods.tensura.capability.race.ITensuraPlayerCapability;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.capability.skill.ITensuraSkillCapability;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.github.manasmods.tensura.item.custom.ResetScrollItem;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;

import io.github.Memoires.trmysticism.capability.race.IMysticismPlayerCapability;
import io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.List;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TensuraStandIn {
    private static final List<Capability<?>> PLAYER_DATA = List.of(SkillStorage.CAPABILITY, TensuraEPCapability.CAPABILITY,
            TensuraPlayerCapability.CAPABILITY, TensuraSkillCapability.CAPABILITY, MysticismPlayerCapability.CAPABILITY);

    private TensuraStandIn() {
    }

    @SubscribeEvent
    public static void load(RegisterCapabilitiesEvent event) {
        List.of("manascore", "tensura", "trmysticism").forEach(ModList.get()::add);
        event.register(SkillStorage.class);
        event.register(ITensuraEPCapability.class);
        event.register(ITensuraPlayerCapability.class);
        event.register(ITensuraSkillCapability.class);
        event.register(IMysticismPlayerCapability.class);

        skill("endure", Skill.SkillType.COMMON, 0);
        skill("great_sage", Skill.SkillType.UNIQUE, 0);
        skill("sample_unique", Skill.SkillType.UNIQUE, 500);
        skill("sample_ultimate", Skill.SkillType.ULTIMATE, 0);
        race("human", new Race(Race.Difficulty.EASY, 20, 0.1, false, false, false, List.of(tensura("high_human"))));
        race("high_human", new Race(Race.Difficulty.INTERMEDIATE, 30, 0.11, false, false, false, List.of()));
        race("spirit", new Race(Race.Difficulty.HARD, 10, 0.1, true, true, false, List.of()));
        for (ResetScrollItem.ResetType type : ResetScrollItem.ResetType.values()) {
            ResetScrollItem scroll = new ResetScrollItem(type);
            ForgeRegistries.ITEMS.register(scroll.getId(), scroll);
        }
    }

    private static ResourceLocation tensura(String path) {
        return new ResourceLocation("tensura", path);
    }

    private static void skill(String path, Skill.SkillType type, double obtainingEpCost) {
        SkillAPI.getSkillRegistry().register(tensura(path), new Skill(type, obtainingEpCost));
    }

    private static void race(String path, Race race) {
        TensuraRaces.RACE_REGISTRY.get().register(tensura(path), race);
    }

    @Mod.EventBusSubscriber
    public static final class GameEvents {
        private GameEvents() {
        }

        @SubscribeEvent
        public static void attach(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof LivingEntity living) {
                event.addCapability(new ResourceLocation("manascore", "skills"), new EntitySkillCapabilityStorage(living));
                event.addCapability(tensura("ep"), new TensuraEPCapability());
            }
            if (event.getObject() instanceof Player) {
                event.addCapability(tensura("player"), new TensuraPlayerCapability());
                event.addCapability(tensura("skill"), new TensuraSkillCapability());
                event.addCapability(new ResourceLocation("trmysticism", "player"), new MysticismPlayerCapability());
            }
        }

        @SubscribeEvent
        public static void tick(TickEvent.PlayerTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                SkillStorage storage = SkillAPI.getSkillsFrom(event.player);
                if (storage != null) {
                    storage.tick();
                }
            }
        }

        /** Skills, race, energies and the rest stay with a player through death and through leaving the End. */
        @SubscribeEvent
        public static void copyOnClone(PlayerEvent.Clone event) {
            Player original = event.getOriginal();
            original.reviveCaps();
            for (Capability<?> capability : PLAYER_DATA) {
                copy(capability, original, event.getEntity());
            }
            original.invalidateCaps();
        }

        private static <T> void copy(Capability<T> capability, Player from, Player to) {
            from.getCapability(capability).ifPresent(old -> to.getCapability(capability).ifPresent(now ->
                    ((AttachedData<?>) now).deserializeNBT(((AttachedData<?>) old).serializeNBT())));
        }
    }
}
