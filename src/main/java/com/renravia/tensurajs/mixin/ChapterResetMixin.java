/*
 * Attaches three flags to each FTB Quests chapter: reset on character reset, on race reset and on
 * skill reset. The flags follow every path the chapter data takes: NBT save and load, network
 * sync, and the client edit screen. Each injection runs at the tail of the chapter's own method,
 * so the flags come after the stock data. Other code reads and writes them by casting a Chapter to
 * IChapterResetAccessor.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.IChapterResetAccessor;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Chapter;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Chapter.class)
public class ChapterResetMixin implements IChapterResetAccessor {
	/**
	 * All three flags start false, so a new chapter resets on nothing until one is enabled.
	 */
	@Unique
	private boolean tensurajs$resetOnCharacterReset = false;
	@Unique
	private boolean tensurajs$resetOnRaceReset = false;
	@Unique
	private boolean tensurajs$resetOnSkillReset = false;

	@Inject(method = "writeData", at = @At("TAIL"), remap = false)
	private void writeResetData(CompoundTag nbt, CallbackInfo ci) {
		// A key is written only when its flag is true, so a chapter with all three flags off saves
		// no extra tags.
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

	@Inject(method = "readData", at = @At("TAIL"), remap = false)
	private void readResetData(CompoundTag nbt, CallbackInfo ci) {
		// Each field is reassigned from the tag on every load, not only when its key is present.
		this.tensurajs$resetOnCharacterReset = nbt.m_128471_("tensurajs_reset_character");
		this.tensurajs$resetOnRaceReset = nbt.m_128471_("tensurajs_reset_race");
		this.tensurajs$resetOnSkillReset = nbt.m_128471_("tensurajs_reset_skill");
	}

	@Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
	private void writeResetNetData(FriendlyByteBuf buf, CallbackInfo ci) {
		// Unlike the NBT path, all three booleans are written every time. readResetNetData must
		// read them in this same order (character, race, skill), or the values land in the wrong
		// fields.
		buf.writeBoolean(tensurajs$resetOnCharacterReset);
		buf.writeBoolean(tensurajs$resetOnRaceReset);
		buf.writeBoolean(tensurajs$resetOnSkillReset);
	}

	@Inject(method = "readNetData", at = @At("TAIL"), remap = false)
	private void readResetNetData(FriendlyByteBuf buf, CallbackInfo ci) {
		this.tensurajs$resetOnCharacterReset = buf.readBoolean();
		this.tensurajs$resetOnRaceReset = buf.readBoolean();
		this.tensurajs$resetOnSkillReset = buf.readBoolean();
	}

	/**
	 * Client-only. Adds three toggles to the chapter's config group. Each defaults to false and
	 * writes straight back into its field when edited, and the name keys select the translated
	 * labels.
	 */
	@OnlyIn(Dist.CLIENT)
	@Inject(method = "getConfig", at = @At("TAIL"), remap = false)
	private void addResetConfig(ConfigGroup config, CallbackInfo ci) {
		config.addBool("tensurajs_reset_character", tensurajs$resetOnCharacterReset,
				v -> tensurajs$resetOnCharacterReset = v, false).setNameKey("tensurajs.chapter.reset_character");
		config.addBool("tensurajs_reset_race", tensurajs$resetOnRaceReset,
				v -> tensurajs$resetOnRaceReset = v, false).setNameKey("tensurajs.chapter.reset_race");
		config.addBool("tensurajs_reset_skill", tensurajs$resetOnSkillReset,
				v -> tensurajs$resetOnSkillReset = v, false).setNameKey("tensurajs.chapter.reset_skill");
	}

	@Override
	@Unique
	public boolean tensurajs$getResetOnCharacterReset() {
		return tensurajs$resetOnCharacterReset;
	}

	@Override
	@Unique
	public boolean tensurajs$getResetOnRaceReset() {
		return tensurajs$resetOnRaceReset;
	}

	@Override
	@Unique
	public boolean tensurajs$getResetOnSkillReset() {
		return tensurajs$resetOnSkillReset;
	}

	@Override
	@Unique
	public void tensurajs$setResetOnCharacterReset(boolean value) {
		this.tensurajs$resetOnCharacterReset = value;
	}

	@Override
	@Unique
	public void tensurajs$setResetOnRaceReset(boolean value) {
		this.tensurajs$resetOnRaceReset = value;
	}

	@Override
	@Unique
	public void tensurajs$setResetOnSkillReset(boolean value) {
		this.tensurajs$resetOnSkillReset = value;
	}
}
