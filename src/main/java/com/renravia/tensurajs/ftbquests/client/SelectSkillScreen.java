/*
 * A full-screen picker for choosing a skill as the value of a SkillConfig. On each refresh,
 * SkillPanel rebuilds a grid of 18-pixel SkillButtons from the skill registry, keeping only skills
 * that match searchText. The search box rewrites searchText and then refreshes the panel. Clicking
 * a skill stores its registry name in config.value, calls callback.save(true) and closes the
 * screen. The back button and the Esc or inventory key close the screen without calling the
 * callback.
 */
package com.renravia.tensurajs.ftbquests.client;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.config.ConfigCallback;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.CompactGridLayout;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public class SelectSkillScreen extends BaseScreen
{
	class SkillPanel extends Panel
	{
		public SkillPanel(Panel p) { super(p); }

		@Override
		public void addWidgets()
		{
			// The registry values are copied into a new list. If that step throws, the warning is
			// logged and the grid is left empty instead of failing the screen.
			Collection<ManasSkill> allSkills;
			try
			{
				allSkills = new ArrayList<>(SkillAPI.getSkillRegistry().getValues());
			}
			catch (Exception e)
			{
				TensuraJS.LOGGER.warn("SelectSkillScreen: Failed to get skills: " + e.getMessage());
				allSkills = new ArrayList<>();
			}
			
			for (ManasSkill skill : allSkills)
			{
				// Null skills, and skills without a registry name, are skipped. This matters
				// because the tooltip later calls getRegistryName().toString() without a check.
				if (skill == null)
					continue;
				
				ResourceLocation skillId = skill.getRegistryName();
				if (skillId == null)
					continue;
				
				// With an empty search every skill is listed. Otherwise both sides are lowercase,
				// so matching ignores case. For example, "fire" keeps a skill whose id contains
				// "fire" even if its display name does not.
				if (!searchText.isEmpty())
				{
					// Check skill name
					String name = skill.getName().getString().toLowerCase();
					// Check skill ID
					String id = skillId.toString().toLowerCase();
					
					if (!name.contains(searchText) && !id.contains(searchText))
					{
						continue;
					}
				}
				
				add(new SkillButton(this, skill));
			}
		}

		@Override
		public void alignWidgets()
		{
			// The cell size of 18 matches the 18x18 size each SkillButton sets for itself.
			CompactGridLayout grid = new CompactGridLayout(18);
			grid.align(this);
		}
	}

	class SkillButton extends Button
	{
		private final ManasSkill skill;
		private final Icon skillIcon;

		public SkillButton(Panel p, ManasSkill s)
		{
			// The icon is resolved once for the Button's own icon and again for the field that
			// draw() uses.
			super(p, Component.m_237113_(""), getSkillIconStatic(s));
			skill = s;
			skillIcon = getSkillIconStatic(s);
			setSize(18, 18);
		}

		/**
		 * Uses the skill's own icon path when one is set, and the item icon otherwise.
		 */
		private static Icon getSkillIconStatic(ManasSkill skill)
		{
			ResourceLocation iconLocation = skill.getSkillIcon();
			if (iconLocation != null)
			{
				return Icon.getIcon(iconLocation.toString());
			}
			return ItemIcon.getItemIcon(Items.f_42517_);  // Book as fallback
		}

		@Override
		public void onClicked(MouseButton button)
		{
			playClickSound();
			// The value is set before save(true) so the callback sees the chosen skill. The screen
			// closes only after saving.
			config.value = skill.getRegistryName();
			callback.save(true);
			getGui().closeGui();
		}

		@Override
		public void addMouseOverText(TooltipList list)
		{
			list.add(skill.getName());
			list.add(Component.m_237113_(skill.getRegistryName().toString()).m_130940_(ChatFormatting.GRAY));
		}

		@Override
		public void draw(PoseStack matrixStack, Theme theme, int x, int y, int w, int h)
		{
			if (isMouseOver())
			{
				drawBackground(matrixStack, theme, x, y, w, h);
			}

			// The one-pixel inset draws the icon at 16x16 inside the 18x18 button.
			skillIcon.draw(matrixStack, x + 1, y + 1, w - 2, h - 2);
		}
	}

	final SkillConfig config;
	final ConfigCallback callback;
	final Panel skillPanel;
	private final TextBox searchBox;
	private final Button backButton;
	/**
	 * The search box writes this already lowercased, and SkillPanel reads it while rebuilding.
	 */
	String searchText = "";

	public SelectSkillScreen(SkillConfig c, ConfigCallback cb)
	{
		config = c;
		callback = cb;
		skillPanel = new SkillPanel(this);
		
		searchBox = new TextBox(this) {
			@Override
			public void onTextChanged() {
				// Lowercasing here means the panel filter can compare directly against lowercased
				// names and ids.
				searchText = getText().toLowerCase();
				skillPanel.refreshWidgets();
			}
		};
		
		backButton = new SimpleTextButton(this, Component.m_237115_("gui.back"), Color4I.EMPTY) {
			@Override
			public void onClicked(MouseButton button) {
				playClickSound();
				getGui().closeGui();
			}
		};
	}

	@Override
	public void addWidgets()
	{
		add(skillPanel);
		add(searchBox);
		add(backButton);
	}

	@Override
	public void alignWidgets()
	{
		// The search box runs along the top. The panel fills the area from y=32 down to 8 pixels
		// above the bottom, and the 72x20 back button sits in the bottom-right corner.
		searchBox.setPosAndSize(8, 8, width - 16, 20);
		skillPanel.setPosAndSize(8, 32, width - 16, height - 40);
		backButton.setPosAndSize(width - 80, height - 24, 72, 20);
	}

	@Override
	public boolean onInit()
	{
		return setFullscreen();
	}
	
	@Override
	public boolean onClosedByKey(Key key)
	{
		// Keys the base screen already handles take priority. Only unhandled Esc or inventory keys
		// close the screen here.
		if (super.onClosedByKey(key)) { return true; }
		if (key.escOrInventory())
		{
			getGui().closeGui();
			return true;
		}
		return false;
	}
}
