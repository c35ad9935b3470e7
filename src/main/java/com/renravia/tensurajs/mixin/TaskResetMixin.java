package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.ITaskResetAccessor;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.task.Task;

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
 * Mixin to add reset-on-demand flags to Task objects via ITaskResetAccessor.
 */
@Mixin(Task.class)
public class TaskResetMixin implements ITaskResetAccessor {
    
    /**
     * Three per-task flags, all false by default. Each is stored in NBT, synced over the network
     * and editable in the task config.
     */
    @Unique
    private boolean tensurajs$resetOnCharacterReset = false;
    
    @Unique
    private boolean tensurajs$resetOnRaceReset = false;
    
    @Unique
    private boolean tensurajs$resetOnSkillReset = false;
    
    /**
     * Write reset flags to NBT data for persistence after world reload.
     */
    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void writeResetData(CompoundTag nbt, CallbackInfo ci) {
        // Only true flags are written, so a task with no flags set adds no keys to its NBT.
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
     * Read reset flags from NBT data after world reload.
     */
    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void readResetData(CompoundTag nbt, CallbackInfo ci) {
        // These keys must match the ones written in writeResetData. Every flag is reassigned here,
        // replacing the current values.
        tensurajs$resetOnCharacterReset = nbt.m_128471_("tensurajs_reset_character");
        tensurajs$resetOnRaceReset = nbt.m_128471_("tensurajs_reset_race");
        tensurajs$resetOnSkillReset = nbt.m_128471_("tensurajs_reset_skill");
    }
    
    /**
     * Write reset flags to network packet.
     * Always writes the fields to ensure protocol consistency.
     */
    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void writeResetNetData(FriendlyByteBuf buf, CallbackInfo ci) {
        // Always write the fields to ensure protocol consistency
        buf.writeBoolean(tensurajs$resetOnCharacterReset);
        // Write order is character, race, skill. The buffer holds unnamed booleans, so
        // readResetNetData must use the same order.
        buf.writeBoolean(tensurajs$resetOnRaceReset);
        buf.writeBoolean(tensurajs$resetOnSkillReset);
    }
    
    /**
     * Read reset flags from network packet.
     * Always reads the fields to ensure protocol consistency.
     */
    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void readResetNetData(FriendlyByteBuf buf, CallbackInfo ci) {
        // Always read the fields to ensure protocol consistency
        tensurajs$resetOnCharacterReset = buf.readBoolean();
        // Must mirror writeResetNetData exactly: three booleans in the same order. Otherwise every
        // later field of the task is read out of step.
        tensurajs$resetOnRaceReset = buf.readBoolean();
        tensurajs$resetOnSkillReset = buf.readBoolean();
    }
    
    /**
     * Add config options to the task's config GUI.
     * This allows users to enable/disable reset-on-demand for each task in the editor.
     */
    @OnlyIn(Dist.CLIENT)
    @Inject(method = "getConfig", at = @At("TAIL"), remap = false)
    private void addResetConfig(ConfigGroup config, CallbackInfo ci) {
        // Config ids reuse the NBT key names. Each setter writes straight into its flag, and false
        // is the default.
        config.addBool("tensurajs_reset_character", tensurajs$resetOnCharacterReset, 
                v -> tensurajs$resetOnCharacterReset = v, false)
            .setNameKey("tensurajs.task.reset_character");
        config.addBool("tensurajs_reset_race", tensurajs$resetOnRaceReset, 
                v -> tensurajs$resetOnRaceReset = v, false)
            .setNameKey("tensurajs.task.reset_race");
        config.addBool("tensurajs_reset_skill", tensurajs$resetOnSkillReset, 
                v -> tensurajs$resetOnSkillReset = v, false)
            .setNameKey("tensurajs.task.reset_skill");
    }
    
    /**
     * Accessor methods let code that only holds a Task read and set these flags through
     * ITaskResetAccessor.
     */
    @Override
    public boolean tensurajs$getResetOnCharacterReset() {
        return tensurajs$resetOnCharacterReset;
    }
    
    @Override
    public boolean tensurajs$getResetOnRaceReset() {
        return tensurajs$resetOnRaceReset;
    }
    
    @Override
    public boolean tensurajs$getResetOnSkillReset() {
        return tensurajs$resetOnSkillReset;
    }
    
    @Override
    public void tensurajs$setResetOnCharacterReset(boolean value) {
        this.tensurajs$resetOnCharacterReset = value;
    }
    
    @Override
    public void tensurajs$setResetOnRaceReset(boolean value) {
        this.tensurajs$resetOnRaceReset = value;
    }
    
    @Override
    public void tensurajs$setResetOnSkillReset(boolean value) {
        this.tensurajs$resetOnSkillReset = value;
    }
}
