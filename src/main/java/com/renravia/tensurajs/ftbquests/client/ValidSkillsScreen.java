/*
 * A dialog listing the skills that satisfy a SkillTask, drawn as a centred grid of enlarged icons
 * under a title, with back and submit buttons. The skill panel's alignWidgets does all the layout.
 * It sizes the panel, resizes the parent screen to fit, centres the icons and places both buttons
 * underneath. Submit sends a SubmitTaskMessage for the task through reflection and then calls
 * onBack. The submit button is enabled only when canClick is set, the task consumes skills and the
 * task is not screen-only. Esc, and closing by key, also go through onBack.
 */
package com.renravia.tensurajs.ftbquests.client;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.task.SkillTask;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.CompactGridLayout;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.gui.FTBQuestsTheme;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public class ValidSkillsScreen extends BaseScreen
{
	public static class ValidSkillButton extends Button
	{
		public final ManasSkill skill;

		public ValidSkillButton(Panel p, ManasSkill s)
		{
			// The label is empty because the draw override paints only the icon.
			super(p, Component.m_237119_(), getSkillIcon(s));
			skill = s;
		}

		private static Icon getSkillIcon(ManasSkill skill)
		{
			ResourceLocation iconLocation = skill.getSkillIcon();
			if (iconLocation != null)
			{
				return Icon.getIcon(iconLocation.toString());
			}
			return ItemIcon.getItemIcon(Items.f_42517_);  // Book as fallback
		}

		/**
		 * Clicking does nothing; these buttons only show an icon and a tooltip.
		 */
		@Override
		public void onClicked(MouseButton button)
		{
		}

		@Override
		public void addMouseOverText(TooltipList list)
		{
			list.add(skill.getName());
		}

		@Override
		public void draw(PoseStack matrixStack, Theme theme, int x, int y, int w, int h)
		{
			if (isMouseOver())
			{
				// Hovering adds a faint white overlay at alpha 33 instead of a themed background.
				Color4I.WHITE.withAlpha(33).draw(matrixStack, x, y, w, h);
			}

			matrixStack.m_85836_();
			matrixStack.m_85837_(x + w / 2D, y + h / 2D, 10D);
			matrixStack.m_85841_(2F, 2F, 2F);
			// The icon box spans -8 to 8 on both axes, so it is centred on the button-centre point
			// (x + w/2, y + h/2) given above. The icon is resolved again on every frame.
			getSkillIcon(skill).draw(matrixStack, -8, -8, 16, 16);
			matrixStack.m_85849_();
		}
	}

	public final SkillTask task;
	public final List<ManasSkill> validSkills;
	/**
	 * Set in addWidgets and drawn centred by drawBackground.
	 */
	public String title = "";
	public final boolean canClick;
	public final Panel skillPanel;
	public final Button backButton;
	public final Button submitButton;

	public ValidSkillsScreen(SkillTask t, List<ManasSkill> s, boolean cc)
	{
		task = t;
		validSkills = s;
		canClick = cc;

		skillPanel = new Panel(this)
		{
			@Override
			public void addWidgets()
			{
				for (ManasSkill skill : validSkills)
				{
					add(new ValidSkillButton(this, skill));
				}
			}

			@Override
			public void alignWidgets()
			{
				align(new CompactGridLayout(36));

				// The panel is capped at 160 pixels tall. The screen is then sized to panel + 53,
				// which covers the 22-pixel title strip above and the buttons below. Example:
				// content 108 tall gives a screen 161 tall and buttons at y=136, 6 pixels below
				// the panel's bottom edge at 130.
				setHeight(Math.min(160, getContentHeight()));
				parent.setHeight(height + 53);
				// This offset centres the grid inside the panel. Example: a panel 144 wide holding
				// 108 of content shifts every widget right by 18.
				int ox = (width - getContentWidth()) / 2;

				for (Widget widget : widgets)
				{
					widget.setX(widget.posX + ox);
				}

				// The panel is centred in the screen. Example: a screen at the minimum width of
				// 156 puts it at x=6.
				skillPanel.setX((parent.width - width) / 2);
				// The two 70-pixel buttons sit side by side, from one pixel left of the panel to
				// 145 pixels past its left edge.
				backButton.setPosAndSize(skillPanel.posX - 1, height + 28, 70, 20);
				submitButton.setPosAndSize(skillPanel.posX + 75, height + 28, 70, 20);
			}

			@Override
			public void drawBackground(PoseStack graphics, Theme theme, int x, int y, int w, int h)
			{
				// The frame is drawn one pixel outside the panel on every side.
				theme.drawButton(graphics, x - 1, y - 1, w + 2, h + 2, WidgetType.NORMAL);
			}
		};

		// The height starts at 0; alignWidgets sets the real height from the grid content.
		skillPanel.setPosAndSize(0, 22, 144, 0);

		backButton = new SimpleTextButton(this, Component.m_237115_("gui.back"), Color4I.EMPTY)
		{
			@Override
			public void onClicked(MouseButton button)
			{
				playClickSound();
				ValidSkillsScreen.this.onBack();
			}

			@Override
			public boolean renderTitleInCenter()
			{
				return true;
			}
		};

		submitButton = new SimpleTextButton(this, Component.m_237113_("Submit"), Color4I.EMPTY)
		{
			@Override
			public void onClicked(MouseButton button)
			{
				playClickSound();
				try
				{
					// If the reflective send fails, the error is logged and the screen still goes
					// back.
					SubmitTaskMessage.class.getMethod("sendToServer").invoke(new SubmitTaskMessage(task.id));
				}
				catch (Exception e)
				{
					TensuraJS.LOGGER.error("Failed to send SubmitTaskMessage", e);
				}
				ValidSkillsScreen.this.onBack();
			}

			@Override
			public void addMouseOverText(TooltipList list)
			{
				// The auto-detected hint shows exactly when the button is greyed out because the
				// task does not consume skills.
				if (canClick && !task.consumesSkill() && !task.isTaskScreenOnly())
				{
					list.translate("ftbquests.task.auto_detected");
				}
			}

			@Override
			public WidgetType getWidgetType()
			{
				// The button is enabled only when clicking is allowed, the task consumes skills
				// and it is not screen-only. In every other case it is DISABLED.
				return canClick && task.consumesSkill() && !task.isTaskScreenOnly() ? super.getWidgetType() : WidgetType.DISABLED;
			}

			@Override
			public boolean renderTitleInCenter()
			{
				return true;
			}
		};
	}

	@Override
	public void addWidgets()
	{
		// The title is rebuilt on every widget refresh. The width is at least 156, or the title
		// width plus 12 if that is larger.
		title = Component.m_237110_("tensurajs.task.skill.valid_for", task.getTitle()).getString();
		setWidth(Math.max(156, getTheme().getStringWidth(title) + 12));
		add(skillPanel);
		add(backButton);
		add(submitButton);
	}

	@Override
	public Theme getTheme()
	{
		return FTBQuestsTheme.INSTANCE;
	}

	@Override
	public void drawBackground(PoseStack matrixStack, Theme theme, int x, int y, int w, int h)
	{
		super.drawBackground(matrixStack, theme, x, y, w, h);
		// The title is drawn centred 6 pixels below the top of the screen, above the panel at
		// y=22.
		theme.drawString(matrixStack, title, x + w / 2F, y + 6, Color4I.WHITE, Theme.CENTERED);
	}

	@Override
	public boolean keyPressed(Key key)
	{
		// Keys the base screen already handles come first. An unhandled Esc goes back instead of
		// closing.
		if (super.keyPressed(key)) return true;

		if (key.esc())
		{
			onBack();
			return true;
		}

		return false;
	}

	@Override
	public boolean onClosedByKey(Key key)
	{
		// A close the base screen accepts is turned into onBack. This override always returns
		// false.
		if (super.onClosedByKey(key))
		{
			onBack();
		}

		return false;
	}
}
