// Stand-in for Tensura's TensuraPlayerCapability (outside code): the per-player data, attached to every player
// and saved with it; the static accessors read and write the same instance.
package com.github.manasmods.tensura.capability.race;

import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.LazyOptional;

import standin.AttachedData;

public class TensuraPlayerCapability extends AttachedData<ITensuraPlayerCapability> implements ITensuraPlayerCapability {
    public static final Capability<ITensuraPlayerCapability> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private double aura;
    private double magicule;
    private double baseAura;
    private double baseMagicule;
    private ResourceLocation race;
    private int soulPoints;
    private int resetCounter;
    private boolean heroEgg;
    private boolean demonLordSeed;
    private boolean blessed;
    private boolean trueHero;
    private boolean trueDemonLord;
    private boolean spiritualForm;

    public TensuraPlayerCapability() {
        super(CAPABILITY);
    }

    public static LazyOptional<ITensuraPlayerCapability> getFrom(Player player) {
        return player.getCapability(CAPABILITY);
    }

    /** Sends the player's data to its client; the stand-in has no client, so nothing is sent. */
    public static void sync(Player player) {
    }

    public static double getAura(Player player) {
        return getFrom(player).map(ITensuraPlayerCapability::getAura).orElse(0.0);
    }

    public static void setAura(Player player, double aura) {
        getFrom(player).ifPresent(cap -> cap.setAura(aura));
    }

    public static double getMagicule(Player player) {
        return getFrom(player).map(ITensuraPlayerCapability::getMagicule).orElse(0.0);
    }

    public static void setMagicule(Player player, double magicule) {
        getFrom(player).ifPresent(cap -> cap.setMagicule(magicule));
    }

    /** The player's EP at its maxima: base magicule plus base aura. */
    public static double getBaseEP(Player player) {
        return getFrom(player).map(cap -> cap.getBaseMagicule() + cap.getBaseAura()).orElse(0.0);
    }

    public static Race getRace(Player player) {
        return getFrom(player).map(ITensuraPlayerCapability::getRace).orElse(null);
    }

    public static int getResetCounter(Player player) {
        return getFrom(player).map(cap -> ((TensuraPlayerCapability) cap).resetCounter).orElse(0);
    }

    public static boolean isTrueDemonLord(Player player) {
        return getFrom(player).map(ITensuraPlayerCapability::isTrueDemonLord).orElse(false);
    }

    public static boolean isTrueHero(Player player) {
        return getFrom(player).map(ITensuraPlayerCapability::isTrueHero).orElse(false);
    }

    public static boolean isSpiritualForm(Player player) {
        return getFrom(player).map(cap -> ((TensuraPlayerCapability) cap).spiritualForm).orElse(false);
    }

    @Override
    public double getAura() {
        return aura;
    }

    @Override
    public void setAura(double aura) {
        this.aura = aura;
    }

    @Override
    public double getMagicule() {
        return magicule;
    }

    @Override
    public void setMagicule(double magicule) {
        this.magicule = magicule;
    }

    @Override
    public double getBaseAura() {
        return baseAura;
    }

    @Override
    public void setBaseAura(double baseAura, Player player) {
        this.baseAura = baseAura;
    }

    @Override
    public double getBaseMagicule() {
        return baseMagicule;
    }

    @Override
    public void setBaseMagicule(double baseMagicule, Player player) {
        this.baseMagicule = baseMagicule;
    }

    /** Null when the player has no race, or its race is no longer registered. */
    @Override
    public Race getRace() {
        return race == null ? null : TensuraRaces.RACE_REGISTRY.get().getValue(race);
    }

    /** The stand-in world has no spawn point to move the player to, so teleportToSpawn changes nothing. */
    @Override
    public void setRace(Player player, Race race, boolean teleportToSpawn) {
        this.race = race == null ? null : race.getRegistryName();
    }

    @Override
    public int getSoulPoints() {
        return soulPoints;
    }

    @Override
    public void setSoulPoints(int soulPoints) {
        this.soulPoints = soulPoints;
    }

    @Override
    public void setResetCounter(int resetCounter) {
        this.resetCounter = resetCounter;
    }

    @Override
    public boolean isHeroEgg() {
        return heroEgg;
    }

    @Override
    public void setHeroEgg(boolean heroEgg) {
        this.heroEgg = heroEgg;
    }

    @Override
    public boolean isDemonLordSeed() {
        return demonLordSeed;
    }

    @Override
    public void setDemonLordSeed(boolean demonLordSeed) {
        this.demonLordSeed = demonLordSeed;
    }

    @Override
    public boolean isBlessed() {
        return blessed;
    }

    @Override
    public boolean isTrueHero() {
        return trueHero;
    }

    @Override
    public boolean isTrueDemonLord() {
        return trueDemonLord;
    }

    /** An awakening (RaceHelper): a demon lord seed's holder becomes a true demon lord, a hero egg's a true hero. */
    public void awaken() {
        trueDemonLord |= demonLordSeed;
        trueHero |= heroEgg;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("aura", aura);
        tag.m_128347_("magicule", magicule);
        tag.m_128347_("baseAura", baseAura);
        tag.m_128347_("baseMagicule", baseMagicule);
        if (race != null) {
            tag.m_128359_("race", race.toString());
        }
        tag.m_128405_("soulPoints", soulPoints);
        tag.m_128405_("resetCounter", resetCounter);
        tag.m_128379_("heroEgg", heroEgg);
        tag.m_128379_("demonLordSeed", demonLordSeed);
        tag.m_128379_("blessed", blessed);
        tag.m_128379_("trueHero", trueHero);
        tag.m_128379_("trueDemonLord", trueDemonLord);
        tag.m_128379_("spiritualForm", spiritualForm);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        aura = tag.m_128459_("aura");
        magicule = tag.m_128459_("magicule");
        baseAura = tag.m_128459_("baseAura");
        baseMagicule = tag.m_128459_("baseMagicule");
        race = tag.m_128441_("race") ? new ResourceLocation(tag.m_128461_("race")) : null;
        soulPoints = tag.m_128451_("soulPoints");
        resetCounter = tag.m_128451_("resetCounter");
        heroEgg = tag.m_128471_("heroEgg");
        demonLordSeed = tag.m_128471_("demonLordSeed");
        blessed = tag.m_128471_("blessed");
        trueHero = tag.m_128471_("trueHero");
        trueDemonLord = tag.m_128471_("trueDemonLord");
        spiritualForm = tag.m_128471_("spiritualForm");
    }
}
