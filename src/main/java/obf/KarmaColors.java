package obf;

import com.renravia.tensurajs.capability.karma.IKarmaCapability;
import com.renravia.tensurajs.capability.karma.KarmaCapability;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's name in the karma colour: green, yellow or red by the karma band. Only players whose
 * karma system is initialised (the "tensurajs_karma_initialized" entry) are coloured.
 */
public final class KarmaColors {
    private KarmaColors() {
    }

    /** Shows the player's coloured name in the tab list again. */
    public static void updatePlayerColor(ServerPlayer player) {
        player.refreshTabListName();
    }

    /** Null for a player who is not initialised or has no karma. */
    public static Component getFormattedName(ServerPlayer player) {
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        if (!player.getPersistentData().m_128441_("tensurajs_karma_initialized") || karma == null) {
            return null;
        }
        ChatFormatting color = karma.isGreen() ? ChatFormatting.GREEN : karma.isYellow() ? ChatFormatting.YELLOW : ChatFormatting.RED;
        return player.m_7755_().m_6881_().m_130940_(color);
    }
}
