// Stand-in for loading Tensura, ManasCore and TR Mysticism (outside code): registers their mod ids, capabilities,
// a few skills and races as data, Tensura's healing potion and reset scrolls as items, attaches their per-entity data
// the Forge way, ticks skills and copies the data to a respawned player. Tensura's own part: a player who joins
// without a race gets the race selection menu, a kill is a player's harvest (awakening), and a skill that lets a player
// fly lets it.
package standin;

import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.capability.GenericCapabilityProvider;
import com.github.manasmods.manascore.capability.skill.EntitySkillCapabilityStorage;
import com.github.manasmods.tensura.ability.SkillUtils;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import com.github.manasmods.tensura.ability.skill.common.CommonSkill;
import com.github.manasmods.tensura.ability.skill.ultimate.UltimateSkill;
import com.github.manasmods.tensura.ability.skill.unique.UniqueSkill;
import com.github.manasmods.tensura.capability.ep.ITensuraEPCapability;
import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.github.manasmods.tensura.capability.race.ITensuraPlayerCapability;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.capability.skill.ITensuraSkillCapability;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.github.manasmods.tensura.item.custom.ResetScrollItem;
import com.github.manasmods.tensura.menu.RaceSelectionMenu;
import com.github.manasmods.tensura.item.food.HealingPotionItem;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.race.RaceHelper;
import com.github.manasmods.tensura.registry.race.TensuraRaces;

import io.github.Memoires.trmysticism.capability.race.IMysticismPlayerCapability;
import io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
        // The mod ids are added to ModList by hand here. In Forge, ModList is filled from the mod
        // files the loader finds and offers no way to add to it.
        List.of("manascore", "tensura", "trmysticism").forEach(ModList.get()::add);
        event.register(SkillStorage.class);
        event.register(ITensuraEPCapability.class);
        event.register(ITensuraPlayerCapability.class);
        event.register(ITensuraSkillCapability.class);
        event.register(IMysticismPlayerCapability.class);

        skill("endure", new CommonSkill(0));
        skill("great_sage", new UniqueSkill(0));
        skill("sample_unique", new UniqueSkill(500));
        skill("sample_ultimate", new UltimateSkill(0));
        skill("sample_flight", new CommonSkill(0));
        resistance("sample_heat_resistance", ResistSkill.ResistType.RESISTANCE, 100);
        resistance("sample_cold_resistance", ResistSkill.ResistType.RESISTANCE, 50);
        resistance("sample_nullification", ResistSkill.ResistType.NULLIFICATION, -1);
        race("human", new Race(Race.Difficulty.EASY, 20, 0.1, false, false, false, List.of(tensura("high_human"))));
        race("high_human", new Race(Race.Difficulty.INTERMEDIATE, 30, 0.11, false, false, false, List.of()));
        race("spirit", new Race(Race.Difficulty.HARD, 10, 0.1, true, true, false, List.of()));
        item(new HealingPotionItem(1, 0F, 0F, 0F));
        for (ResetScrollItem.ResetType type : ResetScrollItem.ResetType.values()) {
            item(new ResetScrollItem(type));
        }
    }

    private static void item(Item item) {
        ForgeRegistries.ITEMS.register(item.getId(), item);
    }

    private static ResourceLocation tensura(String path) {
        return new ResourceLocation("tensura", path);
    }

    private static void skill(String path, Skill skill) {
        SkillAPI.getSkillRegistry().register(tensura(path), skill);
    }

    private static void resistance(String path, ResistSkill.ResistType type, int pointRequirement) {
        SkillAPI.getSkillRegistry().register(tensura(path), new ResistSkill(type, pointRequirement));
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
                event.addCapability(new ResourceLocation("manascore", "skills"),
                        new GenericCapabilityProvider<>(new EntitySkillCapabilityStorage(living)));
                event.addCapability(tensura("ep"), new TensuraEPCapability());
            }
            if (event.getObject() instanceof Player) {
                event.addCapability(tensura("player"), new TensuraPlayerCapability());
                event.addCapability(tensura("skill"), new TensuraSkillCapability());
                event.addCapability(new ResourceLocation("trmysticism", "player"), new MysticismPlayerCapability());
            }
        }

        /** A player who joins without a race reincarnates: the race selection menu opens, with unique skills offered. */
        @SubscribeEvent
        public static void login(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player && TensuraPlayerCapability.getRace(player) == null) {
                RaceSelectionMenu.open(player, true);
            }
        }

        /** The harvest: a player who kills may awaken (RaceHelper). */
        @SubscribeEvent
        public static void harvest(LivingDeathEvent event) {
            if (event.getSource() != null && event.getSource().m_7639_() instanceof Player player) {
                RaceHelper.awakening(player, false);
            }
        }

        /** Skills tick; a player whom a skill lets fly may fly. */
        @SubscribeEvent
        public static void tick(TickEvent.PlayerTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                SkillStorage storage = SkillAPI.getSkillsFrom(event.player);
                if (storage != null) {
                    storage.tick();
                }
                Abilities abilities = event.player.m_150110_();
                if (!abilities.f_35936_ && SkillUtils.canFlyWithSkills(event.player)) {
                    abilities.f_35936_ = true;
                    event.player.m_6885_();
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
