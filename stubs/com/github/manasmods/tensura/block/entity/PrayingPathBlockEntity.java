// Stand-in for Tensura's PrayingPathBlockEntity (outside code): grants the skills a spirit gives, as
// "tensura:<level>_<element>_spirit" and "tensura:<element>_manipulation"; an id that is not registered grants nothing.
package com.github.manasmods.tensura.block.entity;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.SkillUtils;
import com.github.manasmods.tensura.ability.magic.MagicElemental;
import com.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import java.util.Locale;

public class PrayingPathBlockEntity {
    public static void grantSpiritMagic(Player player, MagicElemental elemental, SpiritualMagic.SpiritLevel level) {
        grant(player, level.name() + "_" + elemental.name() + "_spirit");
    }

    public static void grantManipulation(Player player, MagicElemental elemental) {
        grant(player, elemental.name() + "_manipulation");
    }

    private static void grant(Player player, String path) {
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensura", path.toLowerCase(Locale.ROOT)));
        if (skill != null) {
            SkillUtils.learnSkill(player, skill);
        }
    }
}
