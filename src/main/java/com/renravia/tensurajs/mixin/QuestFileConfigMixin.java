/*
 * Adds a boolean field to QuestFile that shows up as an editable option in the quest file config
 * screen. The value is saved to NBT only when true and read back as false when the key is absent.
 * It is always written to and read from the network stream. Both network hooks append at TAIL, so
 * the boolean is the last value after QuestFile's own data. Both ends must run this mixin, or the
 * reader consumes a byte the writer never wrote.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.IQuestFileConfigAccessor;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.QuestFile;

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
 * Mixin to add Quest Data Splitting config option to the quest file config.
 * This mixin appends a new config option to the existing QuestFile config.
 */
@Mixin(QuestFile.class)
public class QuestFileConfigMixin implements IQuestFileConfigAccessor {

    /**
     * Starts false, so a file that never had the key behaves as disabled.
     */
    @Unique
    private boolean tensurajs$splitDataBetweenTeams = false;

    /**
     * The option is registered only on the client. Its setter lambda writes straight into the
     * field, and its default is false.
     */
    @OnlyIn(Dist.CLIENT)
    @Inject(method = "getConfig", at = @At(value = "TAIL"), remap = false)
    private void addQuestDataSplittingConfig(ConfigGroup config, CallbackInfo ci) {
        config.addBool("split_data_between_teams", 
                tensurajs$splitDataBetweenTeams, 
                value -> tensurajs$splitDataBetweenTeams = value, 
                false)
                .setNameKey("tensurajs.config.split_data_between_teams");
    }

    // Save data.
    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void writeSplitDataBetweenTeams(CompoundTag nbt, CallbackInfo ci) {
        // When disabled, do not persist anything in NBT.
        if (!tensurajs$splitDataBetweenTeams) {
            // Skipping the write means a false value leaves no key, which readData maps back to
            // false.
            return;
        }

        nbt.m_128379_("split_data_between_teams", tensurajs$splitDataBetweenTeams);
    }

    // Load data.
    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void readSplitDataBetweenTeams(CompoundTag nbt, CallbackInfo ci) {
        // Default-disabled unless explicitly present and true.
        if (nbt.m_128441_("split_data_between_teams")) {
            // The stored value is read only when the key exists.
            tensurajs$splitDataBetweenTeams = nbt.m_128471_("split_data_between_teams");
        } else {
            // The explicit reset clears a true value left from an earlier load when the reloaded
            // data lacks the key.
            tensurajs$splitDataBetweenTeams = false;
        }
    }

    // Sync.
    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void writeSplitDataBetweenTeamsNet(FriendlyByteBuf buffer, CallbackInfo ci) {
        // Written even when false, unlike NBT, so readNetData can always read exactly one boolean.
        buffer.writeBoolean(tensurajs$splitDataBetweenTeams);
    }

    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void readSplitDataBetweenTeamsNet(FriendlyByteBuf buffer, CallbackInfo ci) {
        tensurajs$splitDataBetweenTeams = buffer.readBoolean();
    }

    // Accessor
    @Override
    public boolean tensurajs$getSplitDataBetweenTeams() {
        return tensurajs$splitDataBetweenTeams;
    }

    /**
     * Changes only the in-memory field. It is persisted the next time writeData runs.
     */
    @Override
    public void tensurajs$setSplitDataBetweenTeams(boolean value) {
        tensurajs$splitDataBetweenTeams = value;
    }
}
