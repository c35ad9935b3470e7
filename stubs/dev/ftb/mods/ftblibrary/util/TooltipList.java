// Stand-in for FTB Library's TooltipList (outside code, client): the lines shown when pointing at a widget.
package dev.ftb.mods.ftblibrary.util;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class TooltipList {
    public final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    public void translate(String key) {
        add(Component.m_237115_(key));
    }
}
