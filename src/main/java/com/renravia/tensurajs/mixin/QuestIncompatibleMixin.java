/*
 * Keeps, per quest, a list of other quests marked incompatible with it, and carries that list
 * through the quest's save data, its network sync and its editor config. Save data stores each
 * quest by code string and resolves it back through the chapter's quest file. Network data sends
 * plain numeric ids, which are looked up in the same file. Both read paths clear the list first,
 * so a reread replaces the list rather than merging into it. The editor entry offers any other
 * quest of the file, and the accessor methods let other code query and edit the list by id.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.accessor.IQuestIncompatibleAccessor;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.util.ConfigQuestObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Quest.class)
public class QuestIncompatibleMixin implements IQuestIncompatibleAccessor {
    /**
     * Holds resolved quest objects, not ids; every path that fills it from data looks each id up
     * in the chapter's file and adds only Quest instances.
     */
    @Unique
    private final List<QuestObject> tensurajs$incompatibleQuests = new ArrayList<>();

    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void writeIncompatibleData(CompoundTag nbt, CallbackInfo ci) {
        ListTag incompatible = new ListTag();
        // Null and invalid entries are skipped, so the saved list can be shorter than the live
        // one: a list of one valid and one invalid quest saves a single code string.
        for (QuestObject quest : tensurajs$incompatibleQuests) {
            if (quest != null && !quest.invalid) {
                incompatible.add(StringTag.m_129297_(quest.getCodeString()));
            }
        }
        // The key is written even when the list is empty, so after this runs the saved quest
        // always carries the tag.
        nbt.m_128365_("tensurajs_incompatible", incompatible);
    }

    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void readIncompatibleData(CompoundTag nbt, CallbackInfo ci) {
        // Cleared before any early return, so a quest with no chapter, no tag or a malformed tag
        // ends up with an empty list instead of keeping entries from an earlier read.
        tensurajs$incompatibleQuests.clear();
        
        Quest quest = (Quest) (Object) this;
        TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Reading incompatible quests for quest {}", quest.id);
        
        // The chapter's file is needed to turn code strings into ids and objects; without it
        // nothing can be looked up.
        if (quest.chapter == null || quest.chapter.file == null) {
            TensuraJS.LOGGER.warn("QuestIncompatibleMixin.readData: Quest {} has null chapter or file during readData", quest.id);
            return;
        }
        
        if (!nbt.m_128441_("tensurajs_incompatible")) {
            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: No tensurajs_incompatible tag found for quest {}", quest.id);
            return;
        }
        
        TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Found tensurajs_incompatible tag for quest {}", quest.id);
        
        Tag incompatibleTag = nbt.m_128423_("tensurajs_incompatible");
        
        // A tag stored under the key with another type is logged and ignored rather than cast.
        if (!(incompatibleTag instanceof ListTag)) {
            TensuraJS.LOGGER.warn("QuestIncompatibleMixin.readData: tensurajs_incompatible tag is not a list (type {}), skipping", incompatibleTag.m_7060_());
            return;
        }
        
        ListTag incompatible = (ListTag) incompatibleTag;
        byte listTypeId = incompatible.m_7264_();
        TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: tensurajs_incompatible is a ListTag with {} elements, element type: {}", incompatible.size(), listTypeId);
        
        // 8 is the NBT string tag type
        if (listTypeId == 8) {
            for (int i = 0; i < incompatible.size(); i++) {
                // Each entry is wrapped on its own, so one bad entry is logged and skipped while
                // the rest of the list still loads.
                try {
                    String codeString = incompatible.m_128778_(i);
                    TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Processing incompatible quest at index {}: {}", i, codeString);
                    
                    if (codeString != null && !codeString.isEmpty()) {
                        long questId = quest.chapter.file.getID(codeString);
                        TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Resolved codeString {} to questId {}", codeString, questId);
                        
                        // An id of 0 is taken as a code string that names nothing in the file.
                        if (questId == 0L) {
                            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Invalid quest ID in incompatible list: {}", codeString);
                            continue;
                        }
                        
                        // An id with no object in the file is dropped for this read; it is not
                        // kept anywhere for a later retry.
                        QuestObject questObj = quest.chapter.file.get(questId);
                        if (questObj == null) {
                            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Quest {} not found in file (may not be loaded yet): {}", questId, codeString);
                            continue;
                        }
                        
                        if (questObj.invalid) {
                            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Quest {} is marked as invalid, skipping", questId);
                            continue;
                        }
                        
                        // Only quests are kept; an id naming any other kind of quest object is
                        // skipped.
                        if (questObj instanceof Quest) {
                            tensurajs$incompatibleQuests.add(questObj);
                            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Added incompatible quest {} to list", questId);
                        } else {
                            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Object {} is not a Quest, skipping", questId);
                        }
                    } else {
                        TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Skipping empty codeString at index {}", i);
                    }
                } catch (Exception e) {
                    TensuraJS.LOGGER.warn("QuestIncompatibleMixin.readData: Error reading incompatible quest at index {}: {}", i, e.getMessage());
                    TensuraJS.LOGGER.warn("QuestIncompatibleMixin.readData: Stack trace:", e);
                }
            }
            TensuraJS.LOGGER.debug("QuestIncompatibleMixin.readData: Finished reading incompatible quests for quest {}, found {} incompatible quests", quest.id, tensurajs$incompatibleQuests.size());
        } else {
            TensuraJS.LOGGER.warn("QuestIncompatibleMixin.readData: tensurajs_incompatible list has wrong element type (expected string list, got type {}), skipping", listTypeId);
        }
    }

    /**
     * The list goes to the client too, by id, so that the editor there shows it and sends it back whole. Appended after
     * the base net data; readIncompatibleNetData must read the same count and ids.
     */
    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void writeIncompatibleNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        List<Long> ids = tensurajs$getIncompatibleQuestIds();
        buffer.m_130130_(ids.size());
        ids.forEach(buffer::writeLong);
    }

    /**
     * Cleared first, as in readData; an id that names no quest of the client's file is dropped.
     */
    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void readIncompatibleNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        tensurajs$incompatibleQuests.clear();
        // The count comes first, then that many longs; for a count of 2 with ids x and x, two
        // reads happen, but the duplicate check in addIncompatibleQuest leaves one entry.
        for (int i = buffer.m_130242_(); i > 0; i--) {
            tensurajs$addIncompatibleQuest(buffer.readLong());
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Inject(method = "getConfig", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/quest/Quest;removeInvalidDependencies()V", shift = At.Shift.AFTER, remap = false), remap = false)
    private void addIncompatibleConfig(ConfigGroup config, CallbackInfo ci) {
        Quest quest = (Quest) (Object) this;
        // Rejects the file, the chapter, anything that is not a Quest and this quest itself, so
        // the editor cannot list a quest as incompatible with itself.
        Predicate<QuestObjectBase> predicate = (q) -> {
            return q != quest.chapter.file && q != quest.chapter && q instanceof Quest && q != quest;
        };
        config.addList("tensurajs_incompatible", this.tensurajs$incompatibleQuests, (ConfigValue) new ConfigQuestObject(predicate), null)
                .setNameKey("tensurajs.quest.incompatible_quests");
    }

    @Override
    @Unique
    public List<Long> tensurajs$getIncompatibleQuestIds() {
        // Null entries are skipped, but invalid quests are still returned here, unlike in
        // writeData.
        List<Long> ids = new ArrayList<>();
        for (QuestObject quest : this.tensurajs$incompatibleQuests) {
            if (quest != null) {
                ids.add(quest.id);
            }
        }
        return ids;
    }

    @Override
    @Unique
    public void tensurajs$addIncompatibleQuest(long questId) {
        // The id must name a Quest in this quest's chapter file; a missing id or any other object
        // is ignored, and a quest already in the list is not added twice.
        QuestObject quest = ((Quest) (Object) this).chapter.file.get(questId);
        if (quest instanceof Quest && !this.tensurajs$incompatibleQuests.contains(quest)) {
            this.tensurajs$incompatibleQuests.add(quest);
        }
    }

    @Override
    @Unique
    public void tensurajs$removeIncompatibleQuest(long questId) {
        // Removes every entry with that id; null entries are left alone.
        this.tensurajs$incompatibleQuests.removeIf(q -> q != null && q.id == questId);
    }

    @Override
    @Unique
    public void tensurajs$clearIncompatibleQuests() {
        this.tensurajs$incompatibleQuests.clear();
    }
}
