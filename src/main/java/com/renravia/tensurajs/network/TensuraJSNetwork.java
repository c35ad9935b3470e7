/*
 * Sets up one Forge network channel for the mod, gives each message a numeric id, and sends or
 * receives the skill and registry sync payloads. registerPayloads hands out ids in call order, so
 * client and server must register the same messages in the same order. On the client, both sync
 * handlers queue their updates onto the game thread. On the server, a player who logs in gets the
 * skill icon hints and then the registry tag. broadcastRegistrySync sends the registry tag again
 * to every player who is online.
 */
package com.renravia.tensurajs.network;

// Race registration is left out with registry/TensuraRaceRegistration (see README).
// import com.renravia.tensurajs.registry.TensuraRaceRegistration;
import com.renravia.tensurajs.ftbteams.net.EnemyOperationMessage;
import com.renravia.tensurajs.ftbteams.net.TeamMagiculeDonationMessage;
import com.renravia.tensurajs.network.client2server.QuestActionPacket;
import com.renravia.tensurajs.network.server2client.QuestDefinitionSyncPacket;
import com.renravia.tensurajs.network.server2client.QuestSyncPacket;
import com.renravia.tensurajs.registry.TensuraSkillRegistration;
import com.renravia.tensurajs.sync.SyncedSkillIconHints;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Two payloads:
 * <ul>
 *   <li>{@link SkillSyncPayload} — skill icon hint pairs.</li>
 *   <li>{@link RegistrySyncPayload} — full skill and race entries with
 *       metadata.</li>
 * </ul>
 * They and the mod's other messages go over the one channel {@link #CHANNEL}.
 */
@Mod.EventBusSubscriber(modid = "tensurajs")
public final class TensuraJSNetwork {
    // Bump this version string whenever a message's wire format changes, so mismatched server and
    // client are detected.
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The version supplier and both acceptance checks compare against the same string, so a peer
     * that reports any other version is refused in either direction.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("tensurajs", "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    private TensuraJSNetwork() {}

    /** Registers every message of the channel; the mod calls it at common setup. */
    public static void registerPayloads() {
        // Each message takes the next id, so EnemyOperationMessage gets 0 and RegistrySyncPayload
        // gets 6. Inserting or reordering a message shifts every later id, which changes the wire
        // format.
        int index = 0;
        // The quest and team messages go here: QuestActionPacket, EnemyOperationMessage and
        // TeamMagiculeDonationMessage to the server, QuestSyncPacket and QuestDefinitionSyncPacket
        // to the client.
        CHANNEL.registerMessage(index++, EnemyOperationMessage.class, EnemyOperationMessage::encode, EnemyOperationMessage::decode,
                EnemyOperationMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(index++, TeamMagiculeDonationMessage.class, TeamMagiculeDonationMessage::encode,
                TeamMagiculeDonationMessage::decode, TeamMagiculeDonationMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(index++, QuestActionPacket.class, QuestActionPacket::encode, QuestActionPacket::decode,
                QuestActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(index++, QuestSyncPacket.class, QuestSyncPacket::encode, QuestSyncPacket::decode,
                QuestSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(index++, QuestDefinitionSyncPacket.class, QuestDefinitionSyncPacket::encode,
                QuestDefinitionSyncPacket::decode, QuestDefinitionSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // This direction limits SkillSyncPayload to server-to-client traffic only, and the next
        // registration does the same for RegistrySyncPayload.
        CHANNEL.registerMessage(index++, SkillSyncPayload.class, SkillSyncPayload::encode, SkillSyncPayload::decode,
                TensuraJSNetwork::handleSkillSync, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(index++, RegistrySyncPayload.class, RegistrySyncPayload::encode, RegistrySyncPayload::decode,
                TensuraJSNetwork::handleRegistrySync, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private static void handleSkillSync(SkillSyncPayload payload, Supplier<NetworkEvent.Context> ctx) {
        // The handler runs on the network thread, so the hint update is queued to run on the game
        // thread.
        ctx.get().enqueueWork(() -> SyncedSkillIconHints.replaceAll(payload.entries()));
        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }

    private static void handleRegistrySync(RegistrySyncPayload payload, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            CompoundTag tag = payload.data();
            // A tag without a list under "skills" changes nothing. An empty list passes the check,
            // but applyClientSync then has no entries to apply.
            if (tag.m_128425_("skills", Tag.TAG_LIST)) {
                TensuraSkillRegistration.applyClientSync(tag.m_128437_("skills", Tag.TAG_COMPOUND));
            }
            // if (tag.contains("races", Tag.TAG_LIST)) {
            //     TensuraRaceRegistration.applyClientSync(tag.getList("races", Tag.TAG_COMPOUND));
            // }
        });
        ctx.get().setPacketHandled(true);
    }

    // ── Server-side send helpers ─────────────────────────────────────────

    public static void sendTo(ServerPlayer player, Object payload) {
        // The payload must be an instance of a class registered in registerPayloads, or the
        // channel cannot encode it.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof guard skips any player entity that is not a ServerPlayer, so nothing is
        // sent for it.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only registered skills that have an icon hint are sent here. The full entries go in the
        // next payload.
        sendTo(sp, new SkillSyncPayload(TensuraSkillRegistration.syncView()));
        sendTo(sp, new RegistrySyncPayload(buildRegistrySyncTag()));
    }

    public static void broadcastRegistrySync() {
        // The current server is null when no server is running, and then nothing is sent.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The tag is built once, and the same payload object goes to each player the server lists.
        RegistrySyncPayload payload = new RegistrySyncPayload(buildRegistrySyncTag());
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            sendTo(p, payload);
        }
    }

    private static CompoundTag buildRegistrySyncTag() {
        CompoundTag out = new CompoundTag();
        // Uses the same "skills" key that handleRegistrySync reads on the client.
        out.m_128365_("skills", TensuraSkillRegistration.syncListTag());
        // out.put("races", TensuraRaceRegistration.syncListTag());
        return out;
    }
}
