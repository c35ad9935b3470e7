// Stand-in for FTB Library's SelectItemStackScreen (outside code, client): the item picker for an item stack value. It
// shows a button for each search mode (the modes list; mods add theirs) and the items of the chosen one (the first at
// opening), as icon buttons named by the stack's name; a click picks the stack, and Accept sets the picked stack as the
// value and tells the callback.
package dev.ftb.mods.ftblibrary.config.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.config.ConfigCallback;
import dev.ftb.mods.ftblibrary.config.ItemStackConfig;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class SelectItemStackScreen extends BaseScreen {
    public static final List<ItemSearchMode> modes = new ArrayList<>();

    private final ItemStackConfig config;
    private final ConfigCallback callback;
    private ItemStack current;
    private ItemSearchMode mode;

    public SelectItemStackScreen(ItemStackConfig config, ConfigCallback callback) {
        this.config = config;
        this.callback = callback;
        this.current = config.value;
    }

    @Override
    public Component getTitle() {
        return Component.m_237113_("Select Item");
    }

    @Override
    public boolean onInit() {
        if (mode == null && !modes.isEmpty()) {
            mode = modes.get(0);
        }
        return setFullscreen();
    }

    @Override
    public void addWidgets() {
        for (ItemSearchMode searchMode : modes) {
            add(new SimpleTextButton(this, searchMode.getDisplayName(), searchMode.getIcon()) {
                @Override
                public void onClicked(MouseButton button) {
                    mode = searchMode;
                    refreshWidgets();
                }
            });
        }
        if (mode != null) {
            mode.getAllItems().forEach(stack -> add(new ItemButton(stack)));
        }
        add(new SimpleTextButton(this, Component.m_237113_("Accept"), Color4I.EMPTY) {
            @Override
            public void onClicked(MouseButton button) {
                doAccept();
                closeGui();
            }
        });
        add(new SimpleTextButton(this, Component.m_237113_("Cancel"), Color4I.EMPTY) {
            @Override
            public void onClicked(MouseButton button) {
                closeGui();
            }
        });
    }

    /** The modes and Accept and Cancel in a row at the top, the items in rows of 18-pixel cells below. */
    @Override
    public void alignWidgets() {
        int x = 8;
        int item = 0;
        for (Widget widget : widgets) {
            if (widget instanceof ItemButton) {
                widget.setPosAndSize(8 + item % 30 * 18, 44 + item / 30 * 18, 18, 18);
                item++;
            } else {
                widget.setPosAndSize(x, 4, 80, 16);
                x += 84;
            }
        }
    }

    @Override
    public void drawBackground(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        String picked = current.m_41619_() ? "none" : current.getHoverName().getString();
        theme.drawString(pose, "Picked: " + picked, x + 8, y + 26, Color4I.WHITE, 0);
    }

    public void doAccept() {
        config.value = current;
        callback.save(true);
    }

    private class ItemButton extends Button {
        private final ItemStack stack;

        ItemButton(ItemStack stack) {
            super(SelectItemStackScreen.this, Component.m_237119_(), ItemIcon.getItemIcon(stack.m_41720_()));
            this.stack = stack;
        }

        @Override
        public void onClicked(MouseButton button) {
            current = stack.m_41777_();
            refreshWidgets();
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            list.add(stack.getHoverName());
        }
    }
}
