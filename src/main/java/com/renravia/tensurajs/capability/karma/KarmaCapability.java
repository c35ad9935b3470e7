/*
 * Stores one player's karma as an int clamped to -20..5 and sorts it into three bands: green from
 * -4 up, yellow from -9 to -5, and red at -10 and below. Together the bands cover every value
 * without overlap. Every write, including add, subtract and loading from NBT, goes through
 * setKarma, so the bounds always hold.
 */
package com.renravia.tensurajs.capability.karma;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Implementation of the Karma capability
 */
public class KarmaCapability implements IKarmaCapability {
    private int karma = 0;
    private static final int MAX_KARMA = 5;
    private static final int MIN_KARMA = -20;
    
    public KarmaCapability() {
    }
    
    @Override
    public int getKarma() {
        return karma;
    }
    
    /**
     * Clamps rather than rejects: setKarma(-25) stores -20 and setKarma(8) stores 5.
     */
    @Override
    public void setKarma(int karma) {
        // Ensure karma stays within bounds
        this.karma = Math.max(MIN_KARMA, Math.min(MAX_KARMA, karma));
    }
    
    @Override
    public void addKarma(int amount) {
        // At 4, addKarma(3) computes 7 and setKarma cuts it to 5.
        setKarma(karma + amount);
    }
    
    @Override
    public void subtractKarma(int amount) {
        // A negative amount raises karma: at 0, subtractKarma(-2) gives 2.
        setKarma(karma - amount);
    }
    
    @Override
    public boolean isGreen() {
        return karma >= -4;
    }
    
    @Override
    public boolean isYellow() {
        return karma >= -9 && karma <= -5;
    }
    
    @Override
    public boolean isRed() {
        return karma <= -10;
    }
    
    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // Karma is saved under the key karma, the same key deserializeNBT reads.
        tag.m_128405_("karma", karma);
        return tag;
    }
    
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        karma = nbt.m_128451_("karma");
        setKarma(karma); // Ensure the karma is within bounds
    }
    
    /**
     * Returns null for any player that is not a ServerPlayer and when no karma is attached, so
     * callers must check for null.
     */
    public static IKarmaCapability getCapability(Player player) {
        if (player instanceof ServerPlayer) {
            return player.getCapability(KarmaCapabilities.KARMA_CAPABILITY).orElse(null);
        }
        return null;
    }
}
