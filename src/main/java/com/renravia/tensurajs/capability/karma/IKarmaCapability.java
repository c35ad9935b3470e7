package com.renravia.tensurajs.capability.karma;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Interface for the Karma capability
 * Players start at 0 karma, can drop to -20 (maximum negative)
 * Maximum positive karma is 5
 */
public interface IKarmaCapability extends INBTSerializable<CompoundTag> {
    /**
     * Get the current karma value
     * @return Current karma value
     */
    int getKarma();
    
    /**
     * Set the karma value
     * @param karma New karma value
     */
    void setKarma(int karma);
    
    /**
     * Add karma to the current value
     * @param amount Amount to add (can be negative)
     */
    void addKarma(int amount);
    
    /**
     * Subtract karma from the current value
     * @param amount Amount to subtract
     */
    void subtractKarma(int amount);
    
    /**
     * Check if player is green (-4 karma or higher)
     * @return True if karma >= -4
     */
    boolean isGreen();
    
    /**
     * Check if player is yellow (between -5 and -9)
     * @return True if karma is between -9 and -5 (inclusive)
     */
    boolean isYellow();
    
    /**
     * Check if player is red (-10 or lower)
     * @return True if karma <= -10
     */
    boolean isRed();
}
