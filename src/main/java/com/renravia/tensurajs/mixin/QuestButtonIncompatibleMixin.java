/*
 * Adds "add incompatible" and "remove incompatible" entries to a quest button's right-click menu
 * while the quest file is editable. The hook runs inside onClicked and captures that method's
 * context menu list and the quest collection al. Each entry joins al with the clicked quest and
 * links or unlinks every pair in both directions through IQuestIncompatibleAccessor. It then sends
 * one EditObjectMessage per quest to the server, found by reflection.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.accessor.IQuestIncompatibleAccessor;

import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(QuestButton.class)
public class QuestButtonIncompatibleMixin {

    @Shadow(remap = false)
    @Final
    private Quest quest;

    @Shadow(remap = false)
    private QuestScreen questScreen;

    /**
     * The hook runs just after the fourth List.add call in onClicked, since ordinal counts from
     * zero. With CAPTURE_FAILSOFT, a local variable layout that doesn't match skips the injection
     * instead of failing the game.
     */
    @Inject(
            method = "onClicked",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/List;add(Ljava/lang/Object;)Z",
                    shift = At.Shift.AFTER,
                    ordinal = 3,
                    remap = false),
            remap = false,
            locals = LocalCapture.CAPTURE_FAILSOFT)
    private void addIncompatibleQuestOptions(
            MouseButton button,
            CallbackInfo ci,
            List<ContextMenuItem> contextMenu,
            Collection<Quest> al) {
        // Both entries are added only for editors on a right click. Both also need a non-empty al,
        // checked on the next line.
        if (questScreen.file.canEdit() && button.isRight()) {
            // Add "Add Incompatible Quest" option
            if (!al.isEmpty()) {
                contextMenu.add(
                        new ContextMenuItem(
                                Component.m_237115_("tensurajs.gui.add_incompatible"),
                                ThemeProperties.ADD_ICON.get(),
                                () -> {
                                    // The copy keeps al itself untouched, and the clicked quest is
                                    // appended once. For example, al = {A, B} and a click on C
                                    // give [A, B, C].
                                    List<Quest> selectedQuests = new ArrayList<>(al);
                                    if (!selectedQuests.contains(this.quest)) {
                                        selectedQuests.add(this.quest);
                                    }

                                    // Every ordered pair is linked, so [A, B, C] gives six
                                    // additions: A gets B and C, B gets A and C, and C gets A and
                                    // B.
                                    for (Quest quest : selectedQuests) {
                                        // instanceof also rejects null entries, which are skipped
                                        // entirely.
                                        if (quest instanceof Quest) {
                                            IQuestIncompatibleAccessor incompatibleAccessor = (IQuestIncompatibleAccessor) quest;
                                            for (Quest otherQuest : selectedQuests) {
                                                if (otherQuest instanceof Quest) {
                                                    // Identity comparison keeps a quest from being
                                                    // marked incompatible with itself.
                                                    if (quest != otherQuest) {
                                                        incompatibleAccessor.tensurajs$addIncompatibleQuest(otherQuest.id);
                                                    }
                                                }
                                            }
                                            // Send the updated quest data to server
                                            try {
                                                // The message constructor takes a QuestObjectBase
                                                // and the message sends itself through its
                                                // sendToServer method. Each quest is sent after its
                                                // own links have been updated.
                                                Class<?> messageClass = Class.forName("dev.ftb.mods.ftbquests.net.EditObjectMessage");
                                                Object message = messageClass.getConstructor(QuestObjectBase.class).newInstance(quest);
                                                messageClass.getMethod("sendToServer").invoke(message);
                                            } catch (Exception e) {
                                                // A failed send is only logged. The loop moves on to
                                                // the next quest, whose local change is kept.
                                                TensuraJS.LOGGER.error("Failed to send EditObjectMessage: " + e.getMessage());
                                            }
                                        }
                                    }
                                }));

                // Add "Remove Incompatible Quest" option
                contextMenu.add(
                        new ContextMenuItem(
                                Component.m_237115_("tensurajs.gui.remove_incompatible"),
                                ThemeProperties.DELETE_ICON.get(),
                                () -> {
                                    // The same list as in the add entry: al plus the clicked
                                    // quest, so removal undoes the links of every pair in both
                                    // directions.
                                    List<Quest> selectedQuests = new ArrayList<>(al);
                                    if (!selectedQuests.contains(this.quest)) {
                                        selectedQuests.add(this.quest);
                                    }

                                    for (Quest quest : selectedQuests) {
                                        if (quest instanceof Quest) {
                                            IQuestIncompatibleAccessor incompatibleAccessor = (IQuestIncompatibleAccessor) quest;
                                            for (Quest otherQuest : selectedQuests) {
                                                if (otherQuest instanceof Quest) {
                                                    if (quest != otherQuest) {
                                                        // Each quest drops the id of every other selected
                                                        // quest, leaving links to unselected quests in
                                                        // place.
                                                        incompatibleAccessor.tensurajs$removeIncompatibleQuest(otherQuest.id);
                                                    }
                                                }
                                            }
                                            // Send the updated quest data to server
                                            try {
                                                // Each quest is sent to the server on its own, as in
                                                // the add entry.
                                                Class<?> messageClass = Class.forName("dev.ftb.mods.ftbquests.net.EditObjectMessage");
                                                Object message = messageClass.getConstructor(QuestObjectBase.class).newInstance(quest);
                                                messageClass.getMethod("sendToServer").invoke(message);
                                            } catch (Exception e) {
                                                TensuraJS.LOGGER.error("Failed to send EditObjectMessage: " + e.getMessage());
                                            }
                                        }
                                    }
                                }));
            }
        }
    }
}
