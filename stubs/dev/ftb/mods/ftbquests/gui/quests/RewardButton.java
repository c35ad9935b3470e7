// Stand-in for FTB Quests' RewardButton (outside code, client): a reward of the viewed quest in the quest book. Once the
// team has completed the quest, a click asks the server to give it (ClaimRewardMessage), once per player; a right click
// in editing mode opens the reward's config.
package dev.ftb.mods.ftbquests.gui.quests;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.client.Minecraft;

public class RewardButton extends Button {
    public final QuestScreen questScreen;
    public final Reward reward;

    public RewardButton(QuestScreen questScreen, Reward reward) {
        super(questScreen, reward.getTitle(), QuestScreen.icon(reward));
        this.questScreen = questScreen;
        this.reward = reward;
    }

    private boolean isClaimed() {
        TeamData data = questScreen.file.self;
        return data != null && data.isRewardClaimed(Minecraft.m_91087_().f_91074_.m_20148_(), reward);
    }

    private boolean canClaim() {
        TeamData data = questScreen.file.self;
        return data != null && data.isCompleted(reward.quest) && !isClaimed();
    }

    /** Disabled until it can be claimed, except in editing mode. */
    @Override
    public WidgetType getWidgetType() {
        return canClaim() || questScreen.file.canEdit() ? WidgetType.NORMAL : WidgetType.DISABLED;
    }

    @Override
    public void onClicked(MouseButton button) {
        if (button.isRight() && questScreen.file.canEdit()) {
            questScreen.editObject(reward);
        } else if (canClaim()) {
            playClickSound();
            new ClaimRewardMessage(reward.id, true).sendToServer();
        }
    }

    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        drawBackground(pose, theme, x, y, w, h);
        icon.draw(pose, x, y, h, h);
        theme.drawString(pose, title.getString() + (isClaimed() ? " (claimed)" : ""), x + h + 4, y + (h - 8) / 2F, Color4I.WHITE, 0);
    }
}
