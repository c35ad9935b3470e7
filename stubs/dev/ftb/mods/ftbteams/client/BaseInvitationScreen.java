// Stand-in for FTB Teams' BaseInvitationScreen (outside code, client): a list of known players to tick, and a button
// that acts on the ticked ones.
package dev.ftb.mods.ftbteams.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.data.ClientTeamManager;
import dev.ftb.mods.ftbteams.data.KnownClientPlayer;

import net.minecraft.network.chat.Component;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds, at construction, the list of known client players that the subclass accepts, and shows
 * each as a toggle button with [x] or [ ] drawn beside it, keeping ticked profiles in invites. The
 * subclass's execute button is added last, so alignWidgets can place the player buttons by index
 * and put it at the bottom.
 */
public abstract class BaseInvitationScreen extends BaseScreen {
    private final Component title;
    protected final List<KnownClientPlayer> available;
    protected final Set<GameProfile> invites = new HashSet<>();
    private ExecuteButton executeButton;

    public BaseInvitationScreen(Component title) {
        this.title = title;
        available = ClientTeamManager.INSTANCE.knownPlayers.values().stream().filter(this::shouldIncludePlayer).toList();
    }

    @Override
    public Component getTitle() {
        return title;
    }

    protected abstract boolean shouldIncludePlayer(KnownClientPlayer player);

    protected abstract ExecuteButton makeExecuteButton();

    public void setInvited(GameProfile player, boolean invited) {
        if (invited) {
            invites.add(player);
        } else {
            invites.remove(player);
        }
    }

    @Override
    public void addWidgets() {
        for (KnownClientPlayer player : available) {
            GameProfile profile = player.getProfile();
            add(new SimpleTextButton(this, Component.m_237113_(player.name), Color4I.EMPTY) {
                @Override
                public void onClicked(MouseButton button) {
                    setInvited(profile, !invites.contains(profile));
                }

                @Override
                public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
                    super.draw(pose, theme, x, y, w, h);
                    theme.drawString(pose, invites.contains(profile) ? "[x]" : "[ ]", x + w + 4, y + 6, Color4I.WHITE, 0);
                }
            });
        }
        add(executeButton = makeExecuteButton());
    }

    @Override
    public void alignWidgets() {
        for (int i = 0; i < available.size(); i++) {
            widgets.get(i).setPosAndSize(8, 8 + i * 22, width - 40, 20);
        }
        executeButton.setPosAndSize(8, height - 28, width - 16, 20);
    }

    public static class ExecuteButton extends SimpleTextButton {
        private final Runnable callback;

        public ExecuteButton(Panel panel, Component title, Icon icon, Runnable callback) {
            super(panel, title, icon);
            this.callback = callback;
        }

        @Override
        public void onClicked(MouseButton button) {
            callback.run();
        }
    }
}
