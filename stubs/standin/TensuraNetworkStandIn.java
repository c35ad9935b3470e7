// Stand-in for the client keys and the network of ManasCore and Tensura (outside code). At client setup the keys are
// registered: key.manascore.skill_slot_1..3 press and release the skill in that slot (the player's skills in the order
// learnt; the key line presses and lets go at once, so it is held 0 ticks), key.manascore.skill_toggle_1..3 toggle it if
// it can be toggled, key.manascore.skill_scroll_1..3 scroll it to its next mode if it can be scrolled,
// key.tensura.race_ability uses the player's race's ability. Each press goes to the server as a message, where
// ManasCore's skill instance is pressed, released, toggled or scrolled. Learning a skill sends the player's client
// the skills (ManasCore's sync; in this process the client reads the host's state, so it only receives them). Tensura's
// race selection menu opens on the client with its offers, and the client's choice goes back to the menu.
package standin;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.client.screen.RaceSelectionScreen;
import com.github.manasmods.tensura.menu.RaceSelectionMenu;
import com.github.manasmods.tensura.race.Race;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.List;
import java.util.function.Supplier;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TensuraNetworkStandIn {
    public static final SimpleChannel CHANNEL = new SimpleChannel(new ResourceLocation("manascore", "main"));
    private static final int PRESS = 0;
    private static final int RELEASE = 1;
    private static final int TOGGLE = 2;
    private static final int SCROLL = 3;
    private static final KeyMapping[] SKILL_KEYS = new KeyMapping[3];
    private static final KeyMapping[] TOGGLE_KEYS = new KeyMapping[3];
    private static final KeyMapping[] SCROLL_KEYS = new KeyMapping[3];
    private static KeyMapping raceKey;

    private TensuraNetworkStandIn() {
    }

    /** A skill key's press, release (held for heldTicks), toggle or scroll, for the skill in the slot (from 1). */
    public record SkillKeyMessage(int slot, int action, int heldTicks) {
        private void encode(FriendlyByteBuf buf) {
            buf.writeInt(slot).writeInt(action).writeInt(heldTicks);
        }

        private static SkillKeyMessage decode(FriendlyByteBuf buf) {
            return new SkillKeyMessage(buf.readInt(), buf.readInt(), buf.readInt());
        }
    }

    public record RaceAbilityMessage() {
    }

    /** The race selection menu's starting races and skill offers (ids). */
    public record OpenRaceSelectionMessage(List<String> races, List<String> skills) {
        private void encode(FriendlyByteBuf buf) {
            writeIds(buf, races);
            writeIds(buf, skills);
        }

        private static OpenRaceSelectionMessage decode(FriendlyByteBuf buf) {
            return new OpenRaceSelectionMessage(readIds(buf), readIds(buf));
        }
    }

    /** The race chosen in the race selection menu, and the skill taken ("" for none). */
    public record ChooseRaceMessage(String race, String skill) {
        private void encode(FriendlyByteBuf buf) {
            buf.m_130070_(race);
            buf.m_130070_(skill);
        }

        private static ChooseRaceMessage decode(FriendlyByteBuf buf) {
            return new ChooseRaceMessage(buf.m_130277_(), buf.m_130277_());
        }
    }

    /** The ids of the player's skills. */
    public record SkillSyncMessage(List<String> skills) {
    }

    private static void writeIds(FriendlyByteBuf buf, List<String> ids) {
        buf.writeInt(ids.size());
        ids.forEach(buf::m_130070_);
    }

    private static List<String> readIds(FriendlyByteBuf buf) {
        String[] ids = new String[buf.readInt()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = buf.m_130277_();
        }
        return List.of(ids);
    }

    @SubscribeEvent
    public static void registerMessages(FMLCommonSetupEvent event) {
        CHANNEL.registerMessage(0, SkillKeyMessage.class, SkillKeyMessage::encode, SkillKeyMessage::decode,
                TensuraNetworkStandIn::onSkillKey);
        CHANNEL.registerMessage(1, RaceAbilityMessage.class, (msg, buf) -> { }, buf -> new RaceAbilityMessage(),
                (msg, context) -> {
                    Race race = TensuraPlayerCapability.getRace(context.get().getSender());
                    if (race != null) {
                        race.raceAbility(context.get().getSender());
                    }
                });
        CHANNEL.registerMessage(2, SkillSyncMessage.class, (msg, buf) -> writeIds(buf, msg.skills()),
                buf -> new SkillSyncMessage(readIds(buf)), (msg, context) -> { });
        CHANNEL.registerMessage(3, OpenRaceSelectionMessage.class, OpenRaceSelectionMessage::encode,
                OpenRaceSelectionMessage::decode,
                (msg, context) -> Minecraft.m_91087_().m_91152_(new RaceSelectionScreen(msg.races(), msg.skills())));
        CHANNEL.registerMessage(4, ChooseRaceMessage.class, ChooseRaceMessage::encode, ChooseRaceMessage::decode,
                (msg, context) -> RaceSelectionMenu.choose(context.get().getSender(), new ResourceLocation(msg.race()),
                        msg.skill().isEmpty() ? null : new ResourceLocation(msg.skill())));
    }

    public static void openRaceSelection(ServerPlayer player, List<String> races, List<String> skills) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenRaceSelectionMessage(races, skills));
    }

    /** ManasCore's sync of a player's skills to its client. */
    public static void sync(ServerPlayer player, SkillStorage storage) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SkillSyncMessage(
                storage.getLearnedSkills().stream().map(instance -> instance.getSkill().getRegistryName().toString()).toList()));
    }

    private static void onSkillKey(SkillKeyMessage msg, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        List<ManasSkillInstance> skills = List.copyOf(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        if (msg.slot() < 1 || msg.slot() > skills.size()) {
            return;
        }
        ManasSkillInstance instance = skills.get(msg.slot() - 1);
        if (msg.action() == PRESS) {
            instance.onPressed(player);
        } else if (msg.action() == RELEASE) {
            instance.onRelease(player, msg.heldTicks());
        } else if (msg.action() == TOGGLE && instance.getSkill().canBeToggled(instance, player)) {
            instance.setToggled(!instance.isToggled());
            if (instance.isToggled()) {
                instance.onToggleOn(player);
            } else {
                instance.onToggleOff(player);
            }
        } else if (msg.action() == SCROLL && instance.getSkill().canScroll(instance, player, instance.getMode())) {
            instance.setMode(instance.getSkill().nextMode(player, instance, instance.getMode(), false));
        }
    }

    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientKeys {
        private ClientKeys() {
        }

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            for (int slot = 1; slot <= 3; slot++) {
                SKILL_KEYS[slot - 1] = new KeyMapping("key.manascore.skill_slot_" + slot, -1, "key.categories.manascore");
                TOGGLE_KEYS[slot - 1] = new KeyMapping("key.manascore.skill_toggle_" + slot, -1, "key.categories.manascore");
                SCROLL_KEYS[slot - 1] = new KeyMapping("key.manascore.skill_scroll_" + slot, -1, "key.categories.manascore");
                event.register(SKILL_KEYS[slot - 1]);
                event.register(TOGGLE_KEYS[slot - 1]);
                event.register(SCROLL_KEYS[slot - 1]);
            }
            raceKey = new KeyMapping("key.tensura.race_ability", -1, "key.categories.tensura");
            event.register(raceKey);
        }
    }

    @Mod.EventBusSubscriber(value = Dist.CLIENT)
    public static final class ClientInput {
        private ClientInput() {
        }

        @SubscribeEvent
        public static void onKey(InputEvent.Key event) {
            for (int slot = 1; slot <= 3 && SKILL_KEYS[0] != null; slot++) {
                while (SKILL_KEYS[slot - 1].m_90857_()) {
                    CHANNEL.sendToServer(new SkillKeyMessage(slot, PRESS, 0));
                    CHANNEL.sendToServer(new SkillKeyMessage(slot, RELEASE, 0));
                }
                while (TOGGLE_KEYS[slot - 1].m_90857_()) {
                    CHANNEL.sendToServer(new SkillKeyMessage(slot, TOGGLE, 0));
                }
                while (SCROLL_KEYS[slot - 1].m_90857_()) {
                    CHANNEL.sendToServer(new SkillKeyMessage(slot, SCROLL, 0));
                }
            }
            while (raceKey != null && raceKey.m_90857_()) {
                CHANNEL.sendToServer(new RaceAbilityMessage());
            }
        }
    }
}
