package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.api.skills.event.RemoveSkillEvent;
import com.github.manasmods.manascore.api.skills.event.UnlockSkillEvent;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.ally.AllyDeathEventJS;
import com.renravia.tensurajs.events.ally.AllyKillEventJS;
import com.renravia.tensurajs.events.race.RaceTickEventJS;
import com.renravia.tensurajs.events.skill.SkillDeleteEventJS;
import com.renravia.tensurajs.events.skill.SkillLearnEventJS;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import obf.AllyTree;
import obf.EntityWrapper;
import obf.ScriptHandlers;

/**
 * Posts the TensuraJS events that follow the host's own moments: a skill learned or forgotten, a
 * player's tick, a death. Each post carries what the host gives at that moment.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ScriptEventHandler {

    /**
     * After the blocking and quota checks and before the skill's cost is paid, so a script's
     * cancel keeps the skill unlearned and costs nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onSkillUnlock(UnlockSkillEvent event) {
        ManasSkillInstance instance = event.getSkillInstance();
        SkillLearnEventJS learn = new SkillLearnEventJS(instance.getSkill(), instance,
                new EntityWrapper(event.getEntity()), false, false, false);
        TensuraJSEvents.SKILL_LEARN.post(learn);
        if (learn.isCancelled()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSkillRemove(RemoveSkillEvent event) {
        TensuraJSEvents.SKILL_DELETE.post(new SkillDeleteEventJS(
                event.getSkillInstance().getSkill(), new EntityWrapper(event.getEntity()), false));
    }

    /** Each server tick of a player: its race's tick, then each learnt skill's tick handler. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;

        Race race = TensuraPlayerCapability.getRace(player);
        if (race != null && race.getRegistryName() != null) {
            String raceId = race.getRegistryName().toString();
            RaceTickEventJS tick = new RaceTickEventJS(new EntityWrapper(player), raceId);
            TensuraJSEvents.RACE_TICK.post(tick);
            ScriptHandlers.callRaceTickHandler(raceId, tick);
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return;
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            ScriptHandlers.callSkillTickHandler(instance.getSkill().getRegistryName().toString(), player, instance);
        }
    }

    /** The damage each living entity last took; the host's death event does not carry the fatal blow's. */
    private static final Map<LivingEntity, Float> LAST_DAMAGE = new WeakHashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LAST_DAMAGE.put(event.getEntity(), event.getAmount());
    }

    /**
     * Last, so only a death that happens is posted. The dead entity's allies in the ally tree make
     * it an ally's death; each online ally of the killer is told of the kill, with the damage the
     * dead entity last took.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Entity killer = event.getSource() == null ? null : event.getSource().m_7639_();
        String cause = event.getSource() == null ? "" : event.getSource().f_19326_;
        long now = System.currentTimeMillis();
        boolean pvp = victim instanceof Player && killer instanceof Player;
        // A player against anything else, or against nothing at all.
        boolean pve = victim instanceof Player != killer instanceof Player;
        String weapon = killer instanceof LivingEntity living && !living.m_21205_().m_41619_()
                ? ForgeRegistries.ITEMS.getKey(living.m_21205_().m_41720_()).toString() : "none";
        EntityWrapper killerWrapper = killer == null ? null : new EntityWrapper(killer);
        double damage = LAST_DAMAGE.getOrDefault(victim, 0f);

        if (AllyTree.getAllyCount(victim.m_20148_()) > 0) {
            TensuraJSEvents.ALLY_DEATH.post(new AllyDeathEventJS(new EntityWrapper(victim), killerWrapper, cause, damage,
                    now, pvp, pve, weapon, "none", false, victim instanceof Player, 0));
        }
        if (killer == null || victim.m_20194_() == null) return;
        for (UUID ally : AllyTree.getAllies(killer.m_20148_())) {
            ServerPlayer online = victim.m_20194_().m_6846_().m_11259_(ally);
            if (online != null) {
                TensuraJSEvents.ALLY_KILL.post(new AllyKillEventJS(killerWrapper, new EntityWrapper(victim),
                        new EntityWrapper(online), cause, damage, now, pvp, pve, weapon, "none", false));
            }
        }
    }
}
