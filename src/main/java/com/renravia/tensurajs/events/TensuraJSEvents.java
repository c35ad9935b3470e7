/*
 * Declares the "TensuraJSEvents" KubeJS event group with one server-side handler per event class,
 * each under the name scripts subscribe with, and register() hands the group to KubeJS. The three
 * fire methods each build a SkillActivationEventJS, post it through SKILL_ACTIVATION, and then
 * pass that same event object to ScriptHandlers, keyed by the skill id string and an action name.
 * Because both receivers get one object, anything the KubeJS listeners change on it is already
 * visible when the ScriptHandlers call runs. Any exception is caught and only its message is
 * printed to standard error.
 */
package com.renravia.tensurajs.events;

import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.renravia.tensurajs.events.ally.AllyAwakeningEventJS;
import com.renravia.tensurajs.events.ally.AllyDeathEventJS;
import com.renravia.tensurajs.events.ally.AllyKillEventJS;
import com.renravia.tensurajs.events.ally.AllyOwnerChangeEventJS;
import com.renravia.tensurajs.events.damage.DamageModificationEventJS;
import com.renravia.tensurajs.events.ep.EPGainEventJS;
import com.renravia.tensurajs.events.player.PlayerAuraChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerAwakeningChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerDemonLordSeedChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerHeroEggChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerMagiculeChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerNameChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerOwnerChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerPrestigeChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerSoulPointChangeEventJS;
import com.renravia.tensurajs.events.race.RaceAbilityEventJS;
import com.renravia.tensurajs.events.race.RaceCreationEventJS;
import com.renravia.tensurajs.events.race.RaceEvolutionEventJS;
import com.renravia.tensurajs.events.race.RaceStatOverrideEventJS;
import com.renravia.tensurajs.events.race.RaceTickEventJS;
import com.renravia.tensurajs.events.skill.SkillActivationEventJS;
import com.renravia.tensurajs.events.skill.SkillBlockEventJS;
import com.renravia.tensurajs.events.skill.SkillCooldownUpdateEventJS;
import com.renravia.tensurajs.events.skill.SkillDeleteEventJS;
import com.renravia.tensurajs.events.skill.SkillGrantEventJS;
import com.renravia.tensurajs.events.skill.SkillLearnEventJS;
import com.renravia.tensurajs.events.skill.SkillMasterEventJS;
import com.renravia.tensurajs.events.skill.SkillModeChangeEventJS;
import com.renravia.tensurajs.events.skill.SkillRevokeEventJS;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

import net.minecraft.world.entity.player.Player;

import obf.ScriptHandlers;

/**
 * Registry for custom TensuraJS events
 */
public class TensuraJSEvents {
    // Event group for TensuraJS events
    public static final EventGroup GROUP = EventGroup.of("TensuraJSEvents");

    // Skill Events - exposed as EventHandlers for KubeJS
    public static final EventHandler SKILL_ACTIVATION = GROUP.server("skillActivation",
            () -> SkillActivationEventJS.class);
    /**
     * The first argument is the name exposed to scripts inside the group, and the supplier only
     * names the event class; renaming the string breaks scripts that listen under the old name.
     */
    public static final EventHandler SKILL_LEARN = GROUP.server("skillLearn",
            () -> SkillLearnEventJS.class);
    public static final EventHandler SKILL_MASTER = GROUP.server("skillMaster",
            () -> SkillMasterEventJS.class);
    public static final EventHandler SKILL_REVOKE = GROUP.server("skillRevoke",
            () -> SkillRevokeEventJS.class);
    public static final EventHandler SKILL_GRANT = GROUP.server("skillGrant",
            () -> SkillGrantEventJS.class);
    public static final EventHandler SKILL_DELETE = GROUP.server("skillDelete",
            () -> SkillDeleteEventJS.class);
    public static final EventHandler SKILL_BLOCK = GROUP.server("skillBlock",
            () -> SkillBlockEventJS.class);
    public static final EventHandler SKILL_COOLDOWN_UPDATE = GROUP.server("skillCooldownUpdate",
            () -> SkillCooldownUpdateEventJS.class);
    /**
     * Mode changes get their own handler here; the fire methods below post only to
     * SKILL_ACTIVATION, so this and the other handlers are posted elsewhere.
     */
    public static final EventHandler SKILL_MODE_CHANGE = GROUP.server("skillModeChange",
            () -> SkillModeChangeEventJS.class);

    // Player Events
    public static final EventHandler PLAYER_AURA_CHANGE = GROUP.server("playerAuraChange",
            () -> PlayerAuraChangeEventJS.class);
    public static final EventHandler PLAYER_MAGICULE_CHANGE = GROUP.server("playerMagiculeChange",
            () -> PlayerMagiculeChangeEventJS.class);
    public static final EventHandler PLAYER_OWNER_CHANGE = GROUP.server("playerOwnerChange",
            () -> PlayerOwnerChangeEventJS.class);
    public static final EventHandler PLAYER_NAME_CHANGE = GROUP.server("playerNameChange",
            () -> PlayerNameChangeEventJS.class);
    public static final EventHandler PLAYER_AWAKENING_CHANGE = GROUP.server("playerAwakeningChange",
            () -> PlayerAwakeningChangeEventJS.class);
    public static final EventHandler PLAYER_SOUL_POINT_CHANGE = GROUP.server("playerSoulPointChange",
            () -> PlayerSoulPointChangeEventJS.class);
    public static final EventHandler PLAYER_PRESTIGE_CHANGE = GROUP.server("playerPrestigeChange",
            () -> PlayerPrestigeChangeEventJS.class);

    // Ally Events
    public static final EventHandler ALLY_KILL = GROUP.server("allyKill", () -> AllyKillEventJS.class);
    /**
     * Every handler in the group is created with server(), so none of them is exposed on the
     * client side.
     */
    public static final EventHandler ALLY_DEATH = GROUP.server("allyDeath", () -> AllyDeathEventJS.class);
    public static final EventHandler ALLY_AWAKENING = GROUP.server("allyAwakening", () -> AllyAwakeningEventJS.class);
    public static final EventHandler ALLY_OWNER_CHANGE = GROUP.server("allyOwnerChange",
            () -> AllyOwnerChangeEventJS.class);

    // Other Player Events
    public static final EventHandler PLAYER_HERO_EGG_CHANGE = GROUP.server("playerHeroEggChange",
            () -> PlayerHeroEggChangeEventJS.class);
    /**
     * Both the hero-egg and the demon-lord-seed handlers follow the same pattern: a script name
     * plus a supplier of the event class.
     */
    public static final EventHandler PLAYER_DEMON_LORD_SEED_CHANGE = GROUP.server("playerDemonLordSeedChange",
            () -> PlayerDemonLordSeedChangeEventJS.class);

    // Race Events
    public static final EventHandler RACE_EVOLUTION = GROUP.server("raceEvolution",
            () -> RaceEvolutionEventJS.class);
    public static final EventHandler RACE_CREATION = GROUP.server("raceCreation",
            () -> RaceCreationEventJS.class);
    public static final EventHandler RACE_STAT_OVERRIDE = GROUP.server("raceStatOverride",
            () -> RaceStatOverrideEventJS.class);
    public static final EventHandler RACE_ABILITY = GROUP.server("raceAbility",
            () -> RaceAbilityEventJS.class);
    /**
     * Race events are grouped like the others; RACE_TICK uses the one-line form, which registers
     * the same way as the two-line fields.
     */
    public static final EventHandler RACE_TICK = GROUP.server("raceTick", () -> RaceTickEventJS.class);

    // EP System Events
    public static final EventHandler EP_GAIN = GROUP.server("epGain", () -> EPGainEventJS.class);

    // Damage Events
    public static final EventHandler DAMAGE_MODIFICATION = GROUP.server("damageModification",
            () -> DamageModificationEventJS.class);

    /**
     * Initialize the event system
     */
    public static void init() {
    }

    /**
     * Register events with KubeJS
     */
    public static void register() {
        // The handlers declared above are known to KubeJS only after this call; init() does
        // nothing, so calling it alone is not enough.
        GROUP.register();
    }

    /**
     * Fire the skill activation event
     */
    public static void fireSkillActivationEvent(
            Player player,
            TensuraSkillInstance skill,
            String method,
            int mode) {
        // The try covers the constructor, the post and the script call, so a failing listener or
        // script does not reach the caller, and handlers after the failure point are skipped for
        // this firing.
        try {
            SkillActivationEventJS event = new SkillActivationEventJS(player, skill, method, mode);
            // Posting comes before the ScriptHandlers call so that script-side handlers see
            // whatever the KubeJS listeners changed on the event.
            SKILL_ACTIVATION.post(event);
            // The handler lookup uses the skill id string from the event together with the
            // caller's method string, for example "press" would look up the "press" handler of
            // that skill.
            ScriptHandlers.callSkillActivationHandler(event.getSkillId().toString(), method, event);
        } catch (Exception e) {
            // Only the message is printed, without the stack trace, so the source of a failure
            // must be found from this text.
            System.err.println("[TensuraJS] Error firing skill activation event: " + e.getMessage());
        }
    }

    /**
     * Fire the skill release event (called when releasing a held skill)
     */
    public static void fireSkillReleaseEvent(
            Player player,
            TensuraSkillInstance skill,
            int heldTicks,
            int mode) {
        try {
            // Release reuses the activation event with the fixed action "release", so listeners
            // tell it apart by that action rather than by a separate handler.
            SkillActivationEventJS event = new SkillActivationEventJS(player, skill, "release", mode);
            // The held tick count is set before posting, so both the KubeJS listeners and the
            // script handler can read it.
            event.setHeldTicks(heldTicks);
            SKILL_ACTIVATION.post(event);
            ScriptHandlers.callSkillActivationHandler(event.getSkillId().toString(), "release", event);
        } catch (Exception e) {
            // Release failures are logged under their own message, separating them from activation
            // failures.
            System.err.println("[TensuraJS] Error firing skill release event: " + e.getMessage());
        }
    }

    /**
     * Fire the skill toggle event (called when toggling a skill on/off)
     */
    public static void fireSkillToggleEvent(
            Player player,
            TensuraSkillInstance skill,
            boolean toggled) {
        try {
            SkillActivationEventJS event = new SkillActivationEventJS(
                    player, skill, toggled ? "toggle_on" : "toggle_off", skill.getMode());
            // The toggled flag is stored as well as the action string, so listeners can read the
            // state either way.
            event.setToggled(toggled);
            SKILL_ACTIVATION.post(event);
            // The action name is read back from the event rather than recomputed, so the script
            // lookup uses the same string the event was built with.
            ScriptHandlers.callSkillActivationHandler(event.getSkillId().toString(), event.getAction(), event);
        } catch (Exception e) {
            // Toggle failures, like the others, are reported only through standard error and do
            // not reach the caller.
            System.err.println("[TensuraJS] Error firing skill toggle event: " + e.getMessage());
        }
    }
}
