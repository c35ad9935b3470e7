/*
 * Adds three opt-in flags to every FTB Quests reward, one each for character, race and skill
 * resets, and carries them through the reward's save data, network sync and client config screen.
 * Each copy is appended after the base reward's own data by injecting at the tail of the matching
 * method. Accessor methods expose the flags to other code through IRewardResetAccessor.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.IRewardResetAccessor;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin pour ajouter les options reset_character, reset_race et reset_skill
 * aux r√©compenses FTB Quests
 */
@Mixin(Reward.class)
public class RewardResetMixin implements IRewardResetAccessor {
    
    /**
     * Defaults to false, so rewards saved before these flags existed behave as if the option is
     * off.
     */
    @Unique
    private boolean tensurajs$resetOnCharacterReset = false;
    
    @Unique
    private boolean tensurajs$resetOnRaceReset = false;
    
    @Unique
    private boolean tensurajs$resetOnSkillReset = false;
    
    /**
     * Sauvegarde les options reset_* dans le NBT
     */
    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void writeResetData(CompoundTag nbt, CallbackInfo ci) {
        // Keys are written only for flags that are true, so a false flag leaves no key in the tag.
        if (tensurajs$resetOnCharacterReset) {
            nbt.m_128379_("tensurajs_reset_character", true);
        }
        if (tensurajs$resetOnRaceReset) {
            nbt.m_128379_("tensurajs_reset_race", true);
        }
        if (tensurajs$resetOnSkillReset) {
            nbt.m_128379_("tensurajs_reset_skill", true);
        }
    }
    
    /**
     * Charge les options reset_* depuis le NBT
     */
    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void readResetData(CompoundTag nbt, CallbackInfo ci) {
        // All three keys are read unconditionally, so this relies on an absent key reading as
        // false, matching the omission in writeResetData.
        tensurajs$resetOnCharacterReset = nbt.m_128471_("tensurajs_reset_character");
        tensurajs$resetOnRaceReset = nbt.m_128471_("tensurajs_reset_race");
        tensurajs$resetOnSkillReset = nbt.m_128471_("tensurajs_reset_skill");
    }
    
    /**
     * Sends the reset flags to the client with the reward, in the order character, race, skill, so the book's
     * config shows them and an edit sends them back.
     */
    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void writeResetNetData(FriendlyByteBuf buf, CallbackInfo ci) {
        // The three booleans follow the base reward's network fields, and readResetNetData must
        // consume them in exactly this order; adding, removing or reordering one here without the
        // same change there would shift every later read from the buffer.
        buf.writeBoolean(tensurajs$resetOnCharacterReset);
        buf.writeBoolean(tensurajs$resetOnRaceReset);
        buf.writeBoolean(tensurajs$resetOnSkillReset);
    }

    /**
     * Runs after the base readNetData, so the buffer position sits right after the base fields,
     * where writeResetNetData put the flags.
     */
    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void readResetNetData(FriendlyByteBuf buf, CallbackInfo ci) {
        tensurajs$resetOnCharacterReset = buf.readBoolean();
        tensurajs$resetOnRaceReset = buf.readBoolean();
        tensurajs$resetOnSkillReset = buf.readBoolean();
    }
    
    /**
     * Ajoute les options reset_* au menu de configuration
     */
    @OnlyIn(Dist.CLIENT)
    @Inject(method = "getConfig", at = @At("TAIL"), remap = false)
    private void addResetConfig(ConfigGroup config, CallbackInfo ci) {
        // Each entry shows the current field value, defaults to false and writes edits straight
        // back into the field through its callback.
        config.addBool("tensurajs_reset_character", 
            tensurajs$resetOnCharacterReset, 
            v -> tensurajs$resetOnCharacterReset = v, 
            false)
            .setNameKey("tensurajs.reward.reset_character");
        
        config.addBool("tensurajs_reset_race", 
            tensurajs$resetOnRaceReset, 
            v -> tensurajs$resetOnRaceReset = v, 
            false)
            .setNameKey("tensurajs.reward.reset_race");
        
        config.addBool("tensurajs_reset_skill", 
            tensurajs$resetOnSkillReset, 
            v -> tensurajs$resetOnSkillReset = v, 
            false)
            .setNameKey("tensurajs.reward.reset_skill");
    }
    
    // Getters
    @Unique
    public boolean tensurajs$getResetOnCharacterReset() {
        // These getters and setters read and write the same fields that the save, sync and config
        // paths use.
        return tensurajs$resetOnCharacterReset;
    }
    
    @Unique
    public boolean tensurajs$getResetOnRaceReset() {
        return tensurajs$resetOnRaceReset;
    }
    
    @Unique
    public boolean tensurajs$getResetOnSkillReset() {
        return tensurajs$resetOnSkillReset;
    }
    
    // Setters
    @Unique
    public void tensurajs$setResetOnCharacterReset(boolean value) {
        this.tensurajs$resetOnCharacterReset = value;
    }
    
    @Unique
    public void tensurajs$setResetOnRaceReset(boolean value) {
        this.tensurajs$resetOnRaceReset = value;
    }
    
    @Unique
    public void tensurajs$setResetOnSkillReset(boolean value) {
        this.tensurajs$resetOnSkillReset = value;
    }
}
