/*
 * Adds three per-quest reset options, one each for character, race and skill resets, stored as
 * ResetOption values that start at CHAPTER_DEFAULT. They are saved to quest data by enum name,
 * with defaults left out, and sent to clients as three strings in a fixed order. The editor shows
 * them as enum choices, and other code reads and sets them through the accessor getters and
 * setters.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.IQuestResetAccessor;
import com.renravia.tensurajs.ftbquests.ResetOption;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Quest.class)
public class QuestResetMixin implements IQuestResetAccessor {
    /**
     * CHAPTER_DEFAULT is the neutral value: it is what a new quest starts with, what a missing key
     * reads as and what any bad stored name falls back to.
     */
    @Unique
    private ResetOption resetOnCharacterReset = ResetOption.CHAPTER_DEFAULT;
    
    @Unique
    private ResetOption resetOnRaceReset = ResetOption.CHAPTER_DEFAULT;
    
    @Unique
    private ResetOption resetOnSkillReset = ResetOption.CHAPTER_DEFAULT;

    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void writeResetData(CompoundTag nbt, CallbackInfo ci) {
        // Keys are written only for non-default values, so a quest with only its race option
        // changed saves just tensurajs_reset_race.
        if (this.resetOnCharacterReset != ResetOption.CHAPTER_DEFAULT) {
            nbt.m_128359_("tensurajs_reset_character", this.resetOnCharacterReset.name());
        }
        if (this.resetOnRaceReset != ResetOption.CHAPTER_DEFAULT) {
            nbt.m_128359_("tensurajs_reset_race", this.resetOnRaceReset.name());
        }
        if (this.resetOnSkillReset != ResetOption.CHAPTER_DEFAULT) {
            nbt.m_128359_("tensurajs_reset_skill", this.resetOnSkillReset.name());
        }
    }

    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void readResetData(CompoundTag nbt, CallbackInfo ci) {
        // A missing key means CHAPTER_DEFAULT. A stored name that valueOf rejects
        // falls back to CHAPTER_DEFAULT.
        this.resetOnCharacterReset = ResetOption.CHAPTER_DEFAULT;
        this.resetOnRaceReset = ResetOption.CHAPTER_DEFAULT;
        this.resetOnSkillReset = ResetOption.CHAPTER_DEFAULT;
        if (nbt.m_128441_("tensurajs_reset_character")) {
            try {
                this.resetOnCharacterReset = ResetOption.valueOf(nbt.m_128461_("tensurajs_reset_character"));
            } catch (Exception e) {
                this.resetOnCharacterReset = ResetOption.CHAPTER_DEFAULT;
            }
        }
        if (nbt.m_128441_("tensurajs_reset_race")) {
            try {
                this.resetOnRaceReset = ResetOption.valueOf(nbt.m_128461_("tensurajs_reset_race"));
            } catch (Exception e) {
                this.resetOnRaceReset = ResetOption.CHAPTER_DEFAULT;
            }
        }
        if (nbt.m_128441_("tensurajs_reset_skill")) {
            try {
                this.resetOnSkillReset = ResetOption.valueOf(nbt.m_128461_("tensurajs_reset_skill"));
            } catch (Exception e) {
                this.resetOnSkillReset = ResetOption.CHAPTER_DEFAULT;
            }
        }
    }

    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void writeResetNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        // All three names are always written, defaults included, in character, race, skill order;
        // readResetNetData reads them back in that same order, so the two must change together.
        buffer.m_130072_(this.resetOnCharacterReset.name(), 32767);
        buffer.m_130072_(this.resetOnRaceReset.name(), 32767);
        buffer.m_130072_(this.resetOnSkillReset.name(), 32767);
    }

    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void readResetNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        try {
            // Each read has its own try, so a failure on one field sets it to CHAPTER_DEFAULT and
            // moves on to the next read. No reset is needed beforehand, since each field is
            // assigned on both the success and the failure path.
            this.resetOnCharacterReset = ResetOption.valueOf(buffer.m_130136_(32767));
        } catch (Exception e) {
            this.resetOnCharacterReset = ResetOption.CHAPTER_DEFAULT;
        }
        try {
            this.resetOnRaceReset = ResetOption.valueOf(buffer.m_130136_(32767));
        } catch (Exception e) {
            this.resetOnRaceReset = ResetOption.CHAPTER_DEFAULT;
        }
        try {
            this.resetOnSkillReset = ResetOption.valueOf(buffer.m_130136_(32767));
        } catch (Exception e) {
            this.resetOnSkillReset = ResetOption.CHAPTER_DEFAULT;
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Inject(method = "getConfig", at = @At("TAIL"), remap = false)
    private void addResetConfig(ConfigGroup config, CallbackInfo ci) {
        Quest quest = (Quest) (Object) this;
        // Each entry is given the current value and a setter lambda that writes straight back into
        // the field, and ResetOption.NAME_MAP supplies the choices.
        config.addEnum("tensurajs_reset_character", this.resetOnCharacterReset, v -> this.resetOnCharacterReset = v, ResetOption.NAME_MAP)
                .setNameKey("tensurajs.quest.reset_character");
        config.addEnum("tensurajs_reset_race", this.resetOnRaceReset, v -> this.resetOnRaceReset = v, ResetOption.NAME_MAP)
                .setNameKey("tensurajs.quest.reset_race");
        config.addEnum("tensurajs_reset_skill", this.resetOnSkillReset, v -> this.resetOnSkillReset = v, ResetOption.NAME_MAP)
                .setNameKey("tensurajs.quest.reset_skill");
    }

    @Override
    @Unique
    public ResetOption tensurajs$getResetOnCharacterReset() {
        // Getters return the stored value as is; after any read it is never null, since every read
        // path assigns a constant or CHAPTER_DEFAULT.
        return this.resetOnCharacterReset;
    }

    @Override
    @Unique
    public ResetOption tensurajs$getResetOnRaceReset() {
        return this.resetOnRaceReset;
    }

    @Override
    @Unique
    public ResetOption tensurajs$getResetOnSkillReset() {
        return this.resetOnSkillReset;
    }

    @Override
    @Unique
    public void tensurajs$setResetOnCharacterReset(ResetOption option) {
        // Setters store the option without checks; writeResetData and writeResetNetData call
        // name() on it, so the option must not be null.
        this.resetOnCharacterReset = option;
    }

    @Override
    @Unique
    public void tensurajs$setResetOnRaceReset(ResetOption option) {
        this.resetOnRaceReset = option;
    }

    @Override
    @Unique
    public void tensurajs$setResetOnSkillReset(ResetOption option) {
        this.resetOnSkillReset = option;
    }
}
