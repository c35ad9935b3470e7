// Stand-in for FTB Quests' QuestScreen (outside code, client): the quest book of the client quest file. It lists the
// chapters' quests as buttons (a click views a quest: its tasks and rewards as buttons beside the list); a player who may
// edit turns editing mode on, in which a right click on a quest opens its context menu, and on a task or reward its
// config. The renderer keeps no pixels, so each line from a quest to a quest it depends on is drawn as a text naming
// both.
package dev.ftb.mods.ftbquests.gui.quests;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.item.CustomIconItem;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QuestScreen extends BaseScreen {
    private static final int ROW = 18;

    public final ClientQuestFile file;
    /** The quests selected in editing mode. */
    public final Set<Quest> selectedQuests = new LinkedHashSet<>();
    /** The viewed quest, by id: the file is read anew whenever the server sends it. */
    private long viewedQuest;
    private List<ContextMenuItem> contextMenu = List.of();

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
    }

    /** The open quest book, if any, is built anew on the file and team data as they now are. */
    public static void refreshOpen() {
        if (Minecraft.m_91087_().f_91080_ instanceof ScreenWrapper wrapper && wrapper.gui instanceof QuestScreen screen) {
            screen.refreshWidgets();
        }
    }

    @Override
    public Component getTitle() {
        return Component.m_237113_("Quests");
    }

    @Override
    public boolean onInit() {
        return setFullscreen();
    }

    @Override
    public void addWidgets() {
        if (file.mayEdit) {
            add(new SimpleTextButton(this, Component.m_237113_("Editing mode"), Color4I.EMPTY) {
                @Override
                public void onClicked(MouseButton button) {
                    file.editingMode = !file.editingMode;
                    contextMenu = List.of();
                    refreshWidgets();
                }
            });
        }
        // The selection stays on the quests the file holds now, as it is read anew whenever the server sends it.
        List<Quest> selected = selectedQuests.stream().map(quest -> file.get(quest.id))
                .filter(Quest.class::isInstance).map(Quest.class::cast).toList();
        selectedQuests.clear();
        selectedQuests.addAll(selected);
        for (Chapter chapter : file.getAllChapters()) {
            chapter.getQuests().forEach(quest -> add(new QuestButton(this, quest)));
        }
        if (file.get(viewedQuest) instanceof Quest quest && quest.isVisible(file.self)) {
            quest.tasks.forEach(task -> add(new TaskButton(this, task)));
            quest.rewards.forEach(reward -> add(new RewardButton(this, reward)));
        }
        for (ContextMenuItem item : contextMenu) {
            add(new SimpleTextButton(this, item.title, item.icon) {
                @Override
                public void onClicked(MouseButton button) {
                    contextMenu = List.of();
                    item.callback.run();
                    refreshWidgets();
                }
            });
        }
    }

    /** The editing-mode switch at the top, the quests in the first column, the viewed quest's tasks and rewards in the second, a context menu in the third. */
    @Override
    public void alignWidgets() {
        int[] rows = new int[3];
        for (Widget widget : widgets) {
            int column = widget instanceof QuestButton ? 0 : widget instanceof TaskButton || widget instanceof RewardButton ? 1 : 2;
            if (column == 2 && contextMenu.isEmpty()) {
                widget.setPosAndSize(width - 108, 4, 100, 16);
            } else {
                widget.setPosAndSize(8 + column * 210, 24 + rows[column]++ * ROW, 200, 16);
            }
        }
    }

    @Override
    public void drawBackground(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        if (file.canEdit()) {
            theme.drawString(pose, "Editing mode is on", x + 8, y + 8, Color4I.WHITE, 0);
        }
        if (file.get(viewedQuest) instanceof Quest quest && quest.isVisible(file.self)) {
            theme.drawString(pose, quest.getTitle().getString() + ":", x + 218, y + 8, Color4I.WHITE, 0);
        }
        for (Widget widget : widgets) {
            if (widget instanceof QuestButton button && button.shouldDraw() && !button.quest.getHideDependencyLines()) {
                for (QuestButton dependency : button.getDependencies()) {
                    String line = button.quest.getTitle().getString() + " -> " + dependency.quest.getTitle().getString();
                    theme.drawString(pose, "Line: " + line, dependency.getX(), dependency.getY(), Color4I.WHITE, 0);
                }
            }
        }
    }

    public void viewQuest(Quest quest) {
        viewedQuest = quest.id;
        contextMenu = List.of();
        refreshWidgets();
    }

    public void openContextMenu(List<ContextMenuItem> menu) {
        contextMenu = List.copyOf(menu);
        refreshWidgets();
    }

    /** Opens the object's config (its getConfig values); once accepted, the edited object goes to the server. */
    public void editObject(QuestObjectBase object) {
        ConfigGroup config = new ConfigGroup(object.getTitle().getString());
        object.getConfig(config);
        new EditConfigScreen(config, accepted -> {
            if (accepted) {
                new EditObjectMessage(object).sendToServer();
            }
        }).openGui();
    }

    /** An object's own icon, as FTB Quests' icon item shows it. */
    static Icon icon(QuestObjectBase object) {
        return CustomIconItem.getIcon(object.icon);
    }
}
