/*
 * Client dialog for donating magicules to the team store. The player types an amount and presses
 * accept or Enter. A positive number is sent to the server in a TeamMagiculeDonationMessage and
 * the dialog closes; any other input leaves it open. The background also shows the player's
 * current and maximum magicules and the team's stored total, read again each time the background
 * is drawn.
 */
package com.renravia.tensurajs.ftbteams.client;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;
import com.renravia.tensurajs.ftbteams.net.TeamMagiculeDonationMessage;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.data.ClientTeam;
import dev.ftb.mods.ftbteams.data.ClientTeamManager;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class TeamMagiculeDonationScreen extends BaseScreen {
    TextBox amountBox;
    Button donateButton;
    Button cancelButton;

    public TeamMagiculeDonationScreen() {
        setSize(200, 100);
    }

    @Override
    public void addWidgets() {
        add(new Panel(this) {
            @Override
            public void addWidgets() {
                // Enter runs the donate button's click code, so both paths check the amount the
                // same way. donateButton is assigned just below, before any key can be pressed.
                add(amountBox = new TextBox(this) {
                    @Override
                    public void onEnterPressed() {
                        donateButton.onClicked(MouseButton.LEFT);
                    }
                });
                amountBox.setText("0");
                add(donateButton = new SimpleTextButton(this, Component.m_237115_("gui.accept"), Color4I.EMPTY) {
                    @Override
                    public void onClicked(MouseButton button) {
                        try {
                            // Text that is not a number throws, and the exception is ignored.
                            // Zero, negative numbers and NaN fail the check. In each of these
                            // cases nothing is sent and the dialog stays open.
                            double amount = Double.parseDouble(amountBox.getText());
                            if (amount > 0) {
                                new TeamMagiculeDonationMessage(amount).sendToServer();
                                closeGui();
                            }
                        } catch (NumberFormatException ignored) {}
                    }
                });
                add(cancelButton = new SimpleTextButton(this, Component.m_237115_("gui.cancel"), Color4I.EMPTY) {
                    @Override
                    public void onClicked(MouseButton button) {
                        closeGui();
                    }
                });
            }

            @Override
            public void alignWidgets() {
                // The layout fills the 200-wide screen: a 10 margin, 85 for each button and a 10
                // gap between them, so 10+85+10+85+10 makes 200. The rows at y 10 and 40 leave y
                // 70 and 85 free for the text drawn in drawBackground.
                amountBox.setPosAndSize(10, 10, 180, 20);
                donateButton.setPosAndSize(10, 40, 85, 20);
                cancelButton.setPosAndSize(105, 40, 85, 20);
            }
        });
    }
    
    @Override
    public void drawBackground(PoseStack matrixStack, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(matrixStack, theme, x, y, w, h);
        
        // The text is drawn only when f_91074_ is non-null. Without a team, the store line shows
        // 0.
        if (Minecraft.m_91087_().f_91074_ != null) {
            double playerMagicules = TensuraPlayerBinding.getCurrentMagicule(Minecraft.m_91087_().f_91074_);
            double maxMagicules = TensuraPlayerBinding.getMaxMagicule(Minecraft.m_91087_().f_91074_);
            
            ClientTeam team = ClientTeamManager.INSTANCE.selfTeam;
            double teamMagicules = 0;
            if (team != null) {
                teamMagicules = TeamMagiculeStorage.getMagicules(team.getId());
            }
            
            // Values are shown with two decimals, so 3.5 appears as 3.50.
            theme.drawString(matrixStack, Component.m_237113_("Your Magicules: " + String.format("%.2f", playerMagicules) + " / " + String.format("%.2f", maxMagicules)), x + 10, y + 70, Color4I.WHITE, 0);
            theme.drawString(matrixStack, Component.m_237113_("Team Storage: " + String.format("%.2f", teamMagicules)), x + 10, y + 85, Color4I.WHITE, 0);
        }
    }

    @Override
    public Theme getTheme() {
        return Theme.DEFAULT;
    }
}
