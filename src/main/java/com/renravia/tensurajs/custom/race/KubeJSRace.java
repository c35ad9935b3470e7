/*
 * Builds a Tensura race whose stats, evolutions, skills, spirit odds and ability behaviour all
 * come from a KubeJSRaceConfig object paired with the race's id. The constructor passes the
 * config's difficulty to the parent, stores id and config, then registers the configured attribute
 * modifiers once. The overridden getters read the config on each call, and they turn configured
 * ids into registered skills or races, dropping ids that resolve to nothing. The ability hooks
 * either toggle flight for flying races or send the configured chat messages to server players.
 */
package com.renravia.tensurajs.custom.race;

import com.renravia.tensurajs.util.MinecraftAttributeHelper;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

public final class KubeJSRace extends TensuraRace {
    private final ResourceLocation raceId;
    private final KubeJSRaceConfig config;

    /**
     * The modifier setup runs last because it reads both raceId and config, so those fields must
     * be assigned before it is called.
     */
    public KubeJSRace(ResourceLocation raceId, KubeJSRaceConfig config) {
        super(config.difficulty());
        this.raceId = raceId;
        this.config = config;
        applyConfiguredAttributeModifiers();
    }

    @Override public Pair<Double, Double> getBaseAuraRange() { return config.auraRange(); }
    @Override public Pair<Double, Double> getBaseMagiculeRange() { return config.magiculeRange(); }

    /**
     * Each configured id is looked up in the skill registry, and ids with no registered skill are
     * skipped without notice, so the returned list can be shorter than the config list.
     */
    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasSkill> list = new ArrayList<>();
        for (ResourceLocation id : config.intrinsicSkills()) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill != null) {
                list.add(skill);
            }
        }
        return list;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return resolveRaces(config.nextEvolutions());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return resolveRaces(config.previousEvolutions());
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return resolveRace(config.defaultEvolution());
    }

    @Nullable
    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return resolveRace(config.awakeningEvolution());
    }

    @Nullable
    @Override
    public ManasRace getHarvestFestivalEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return resolveRace(config.harvestFestivalEvolution());
    }

    @Override
    public Alignment getAlignment() {
        // A null or blank name gives DEFAULT. valueOf needs the exact constant name and throws on
        // anything else, and the catch maps that to DEFAULT as well.
        try {
            if (config.alignment() == null || config.alignment().isBlank()) {
                return Alignment.DEFAULT;
            }
            return Alignment.valueOf(config.alignment());
        } catch (Exception ignored) {
            return Alignment.DEFAULT;
        }
    }

    @Override
    public boolean hasGuaranteeElemental() {
        // Either the legacy flag or any single guaranteed spirit entry is enough to report a
        // guaranteed elemental.
        if (config.legacyGuaranteeElemental()) return true;
        for (KubeJSRaceConfig.ElementalSpiritDef d : config.elementalSpirits()) {
            if (d.guaranteed()) return true;
        }
        return false;
    }

    @Override
    public double getElementalSpiritsChance(Element element, SpiritualMagic.SpiritLevel level) {
        // Only the first entry matching the element is used; later matching entries are ignored.
        Optional<KubeJSRaceConfig.ElementalSpiritDef> def = config.elementalSpirits().stream()
                .filter(spiritDef -> spiritDef.matches(element))
                .findFirst();
        double base = TensuraRace.getDefaultElementalSpiritsChance(level);
        if (def.isEmpty()) {
            return base;
        }
        KubeJSRaceConfig.ElementalSpiritDef d = def.get();
        // A guaranteed entry forces a 100 chance only at the LESSER grade; the other grades still
        // go through the luck scaling below.
        if (d.guaranteed() && level == SpiritualMagic.SpiritLevel.LESSER) {
            return 100.0;
        }
        double luck = d.luckMultiplier();
        // Higher spirit grades feel the luck multiplier more strongly
        double scale;
        // With luck 2 the scale is 4 for LORD, 2 for GREATER, 1.35 for MEDIUM and 1.15 for LESSER.
        // A luck of 1 leaves every grade at 1, and any other grade falls to the default of 1.
        switch (level) {
            case LORD -> scale = luck * luck;
            case GREATER -> scale = luck;
            case MEDIUM -> scale = 1.0 + (luck - 1.0) * 0.35;
            case LESSER -> scale = 1.0 + (luck - 1.0) * 0.15;
            default -> scale = 1.0;
        }
        // The priority adds one percent per point, so with luck 2 and priority 10 a LORD chance
        // becomes base × 4 × 1.1 = base × 4.4.
        return base * scale * (1.0 + 0.01 * d.priority());
    }

    @Override
    public void onActivateAbility(ManasRaceInstance instance, LivingEntity entity) {
        // A flying race returns right after toggling flight, so its activate message is never
        // sent; non-player entities get nothing.
        if (config.flyingRace() && entity instanceof ServerPlayer player) {
            toggleCreativeFlight(player);
            return;
        }
        if (!config.onActivateMessage().isBlank() && entity instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal(config.onActivateMessage()));
        }
    }

    private static void toggleCreativeFlight(ServerPlayer player) {
        // The new state is the opposite of the current flying flag, and mayfly is set to match.
        // onUpdateAbilities sends the change to the client.
        boolean on = !player.getAbilities().flying;
        player.getAbilities().mayfly = on;
        player.getAbilities().flying = on;
        player.onUpdateAbilities();
    }

    @Override
    public boolean onHeldAbility(ManasRaceInstance instance, LivingEntity entity, int heldTicks) {
        if (config.flyingRace()) {
            return false;
        }
        // The message fires whenever heldTicks is a multiple of 20, including 0, so held for 40
        // ticks it reads "text (40t)". The method always returns false.
        if (!config.onHeldMessage().isBlank() && entity instanceof ServerPlayer sp && heldTicks % 20 == 0) {
            sp.sendSystemMessage(Component.literal(
                    config.onHeldMessage() + " (" + heldTicks + "t)"));
        }
        return false;
    }

    @Override
    public void onReleaseAbility(ManasRaceInstance instance, LivingEntity entity, int heldTicks) {
        if (config.flyingRace()) {
            return;
        }
        if (!config.onReleaseMessage().isBlank() && entity instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal(
                    config.onReleaseMessage() + " (" + heldTicks + "t)"));
        }
    }

    /**
     * Configured order is kept, and ids that resolve to null are dropped.
     */
    private List<ManasRace> resolveRaces(List<ResourceLocation> ids) {
        List<ManasRace> races = new ArrayList<>();
        for (ResourceLocation id : ids) {
            ManasRace race = this.resolveRace(id);
            if (race != null) {
                races.add(race);
            }
        }
        return races;
    }

    private ManasRace resolveRace(ResourceLocation id) {
        // A null id short-circuits to null without touching the registry.
        return id == null ? null : RaceAPI.getRaceRegistry().get(id);
    }

    private void applyConfiguredAttributeModifiers() {
        // index advances only after a modifier is added, so skipped or failing entries do not use
        // up a number.
        int index = 0;
        for (KubeJSRaceConfig.AttributeModifierDef def : config.attributeModifiers()) {
            try {
                ResourceLocation attrId = MinecraftAttributeHelper.resolveAttributeId(def.attributeId());
                // An attribute id that cannot be resolved or is not registered is skipped without
                // logging.
                if (attrId == null) continue;

                Optional<Holder.Reference<Attribute>> holderOpt = BuiltInRegistries.ATTRIBUTE.getHolder(attrId);
                if (holderOpt.isEmpty()) continue;

                // Operation names are matched after lowercasing, and any unrecognised name falls
                // back to ADD_VALUE.
                AttributeModifier.Operation op = switch (def.operation().toLowerCase()) {
                    case "multiply", "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
                    case "multiply_base", "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
                    default -> AttributeModifier.Operation.ADD_VALUE;
                };
                // Slashes in the attribute path become underscores, so race mymod:ogre with first
                // attribute example:foo/bar gets the id mymod:race_attr/ogre/0/example_foo_bar.
                ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                        raceId.getNamespace(),
                        "race_attr/" + raceId.getPath() + "/" + index + "/" + attrId.getNamespace() + "_" + attrId.getPath().replace('/', '_'));
                addAttributeModifier(holderOpt.get(), modifierId, def.amount(), op);
                index++;
            } catch (Exception e) {
                // A failure in one entry is logged with its attribute id and race id, and the loop
                // goes on with the next entry.
                LogUtils.getLogger().warn("Could not apply attribute modifier {} for race {}", def.attributeId(), raceId, e);
            }
        }
    }
}
