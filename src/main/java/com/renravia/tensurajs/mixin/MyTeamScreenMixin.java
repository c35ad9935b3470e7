/*
 * Adds two buttons to the team screen for party teams: one opens the enemy management screen, the
 * other donates a share of the player's magicules to the team through a message sent to the
 * server. The addWidgets hook builds both buttons and keeps them in instance fields. The
 * alignWidgets hook later reads those fields to place whichever buttons currently pass their draw
 * check.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;
import com.renravia.tensurajs.ftbteams.client.EnemyScreen;
import com.renravia.tensurajs.ftbteams.net.TeamMagiculeDonationMessage;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbteams.client.MyTeamScreen;
import dev.ftb.mods.ftbteams.data.ClientTeamManager;
import dev.ftb.mods.ftbteams.data.KnownClientPlayer;
import dev.ftb.mods.ftbteams.data.TeamType;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FTB Teams의 MyTeamScreen에 적대 팀 관리 버튼과 매지큘 기부 버튼을 추가하는 Mixin
 */
@Mixin(MyTeamScreen.class)
public class MyTeamScreenMixin {
    
    /**
     * Set by addCustomButtons and read by alignCustomButtons; they stay null until addWidgets has
     * run once, which is why alignment checks for null.
     */
    private Button enemiesButton;
    private Button magiculeButton;
    
    @Inject(method = "addWidgets", at = @At("TAIL"), remap = false)
    private void addCustomButtons(CallbackInfo ci) {
        // The mixin class is merged into MyTeamScreen at runtime, so this is the screen; the cast
        // through Object is needed because the compiler sees the two classes as unrelated.
        MyTeamScreen screen = (MyTeamScreen)(Object)this;
        
        // Enemies 관리 버튼
        enemiesButton = new SimpleButton(screen, Component.m_237115_("tensurajs.ftbteams.gui.manage_enemies"),
                Icons.CLOSE, (button, mouseButton) -> {
                    new EnemyScreen().openGui();
                }) {
            public boolean isEnabled() {
                // 파티 팀만 표시
                if (ClientTeamManager.INSTANCE.selfTeam.getType() != TeamType.PARTY) return false;
                
                // 현재 플레이어가 오피서나 오너일 때만 표시
                KnownClientPlayer self = ClientTeamManager.INSTANCE.selfKnownPlayer;
                // Officer status is checked by the player's UUID against the client's copy of
                // their own team; a missing known-player record hides the button.
                return self != null && ClientTeamManager.INSTANCE.selfTeam.isOfficer(self.uuid);
            }
            
            // Drawing follows isEnabled, so when the team or rank check fails the button is
            // neither drawn nor positioned in alignCustomButtons.
            @Override
            public boolean shouldDraw() {
                return isEnabled();
            }
        };
        
        screen.add(enemiesButton);
        
        // Magicule 기부 버튼
        Icon greatSageIcon = getGreatSageIcon();
        // The icon is looked up once, when the widgets are built, not on each draw.
        magiculeButton = new SimpleButton(screen, Component.m_237115_("tensurajs.ftbteams.gui.donate_magicules"),
                greatSageIcon, (button, mouseButton) -> {
                    // 플레이어의 최대 매지큘의 1% 기부
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft mc = Minecraft.m_91087_();
                        double maxMagicule = TensuraPlayerBinding.getMaxMagicule(mc.f_91074_);
                        double currentMagicule = TensuraPlayerBinding.getCurrentMagicule(mc.f_91074_);
                        double donationAmount = maxMagicule * 0.01; // 1% 기부
                        
                        // Example: with a max of 500 and a current of 3, the amount is 5, and
                        // since 3 is below 5 nothing is sent; a max of 0 gives 0 and also sends
                        // nothing. Both checks use client-side values, and only the amount goes
                        // into the message.
                        if (donationAmount > 0 && currentMagicule >= donationAmount) {
                            new TeamMagiculeDonationMessage(donationAmount).sendToServer();
                        }
                    }
                }) {
            public void addMouseOverText(TooltipList list) {
                list.add(Component.m_237115_("tensurajs.ftbteams.gui.donate_magicules.tooltip"));
                
                // 현재 팀의 저장된 매지큘 양 표시
                if (ClientTeamManager.INSTANCE.selfTeam != null) {
                    double teamMagicules = TeamMagiculeStorage.getMagicules(ClientTeamManager.INSTANCE.selfTeam.getId());
                    // Shows the client's stored figure for the team id with two decimals, so 7.5
                    // is shown as 7.50.
                    list.add(Component.m_237110_("tensurajs.ftbteams.gui.team_magicules", String.format("%.2f", teamMagicules)));
                }
            }
            
            // Unlike the enemies button, any known member of a party team sees this one; rank is
            // not checked.
            public boolean isEnabled() {
                // 파티 팀만 표시
                if (ClientTeamManager.INSTANCE.selfTeam.getType() != TeamType.PARTY) return false;
                
                // 현재 플레이어가 팀 멤버일 때만 표시
                return ClientTeamManager.INSTANCE.selfKnownPlayer != null;
            }
            
            @Override
            public boolean shouldDraw() {
                return isEnabled();
            }
        };
        
        screen.add(magiculeButton);
    }
    
    @Inject(method = "alignWidgets", at = @At("TAIL"), remap = false)
    private void alignCustomButtons(CallbackInfo ci) {
        MyTeamScreen screen = (MyTeamScreen)(Object)this;
        
        // The enemies button sits 73 pixels left of the screen's right edge on the top row, as a
        // 16 by 16 square.
        if (enemiesButton != null && enemiesButton.shouldDraw()) {
            enemiesButton.setPosAndSize(screen.width - 73, 3, 16, 16);
        }
        
        if (magiculeButton != null && magiculeButton.shouldDraw()) {
            // 다른 버튼들을 피해서 배치
            int xPos = 40; // 기본 위치
            
            // missingDataButton이 있으면 더 오른쪽으로 이동
            try {
                // The field is read by reflection under its declared name; if it is absent,
                // inaccessible or not a Button, the exception is swallowed and x stays at 40.
                Field missingDataButtonField = MyTeamScreen.class.getDeclaredField("missingDataButton");
                missingDataButtonField.setAccessible(true);
                Button missingDataButton = (Button) missingDataButtonField.get(screen);
                if (missingDataButton != null) {
                    xPos = 60; // missingDataButton이 있으면 더 오른쪽에 배치
                }
            } catch (Exception e) {
                // 리플렉션 실패시 기본 위치 사용
            }
            
            // Only x depends on the other button; y and size match the enemies button.
            magiculeButton.setPosAndSize(xPos, 3, 16, 16);
        }
    }
    
    /**
     * Great Sage 스킬 아이콘을 가져오는 메서드
     * @return Great Sage 아이콘 또는 마법이 부여된 책 아이템 아이콘 (fallback)
     */
    private Icon getGreatSageIcon() {
        // The skill is fetched from the skill registry under the tensura namespace; when the
        // lookup gives null or the skill has no icon, a fixed item icon is used instead.
        ResourceLocation greatSageId = new ResourceLocation("tensura", "great_sage");
        ManasSkill greatSageSkill = SkillAPI.getSkillRegistry().getValue(greatSageId);
        
        if (greatSageSkill != null && greatSageSkill.getSkillIcon() != null) {
            // ManasSkill의 아이콘 사용
            return Icon.getIcon(greatSageSkill.getSkillIcon().toString());
        } else {
            // Fallback: 마법이 부여된 책 아이템 아이콘 사용
            return ItemIcon.getItemIcon(Items.f_42517_);
        }
    }
}
