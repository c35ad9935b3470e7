package com.renravia.tensurajs.network;

import com.renravia.tensurajs.registry.TensuraRaceRegistration;
import com.renravia.tensurajs.registry.TensuraSkillRegistration;
import com.renravia.tensurajs.sync.SyncedSkillIconHints;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Two payloads:
 * <ul>
 *   <li>{@link SkillSyncPayload} — skill icon hint pairs.</li>
 *   <li>{@link RegistrySyncPayload} — full skill and race entries with
 *       metadata.</li>
 * </ul>
 */
public final class TensuraJSNetwork {

    private TensuraJSNetwork() {}

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Bump this version string whenever either payload's wire format changes, so mismatched
        // server and client are detected.
        var registrar = event.registrar("1");
        registrar.playToClient(
                SkillSyncPayload.TYPE,
                SkillSyncPayload.STREAM_CODEC,
                TensuraJSNetwork::handleSkillSync);
        registrar.playToClient(
                RegistrySyncPayload.TYPE,
                RegistrySyncPayload.STREAM_CODEC,
                TensuraJSNetwork::handleRegistrySync);
    }

    private static void handleSkillSync(SkillSyncPayload payload, IPayloadContext ctx) {
        // The handler runs off the main thread; enqueueWork moves the registry mutation onto the
        // client main thread.
        ctx.enqueueWork(() -> SyncedSkillIconHints.replaceAll(payload.entries()));
    }

    private static void handleRegistrySync(RegistrySyncPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            CompoundTag tag = payload.data();
            // A missing or wrongly typed list is skipped, so a tag without "races" leaves client
            // races unchanged.
            if (tag.contains("skills", Tag.TAG_LIST)) {
                TensuraSkillRegistration.applyClientSync(tag.getList("skills", Tag.TAG_COMPOUND));
            }
            if (tag.contains("races", Tag.TAG_LIST)) {
                TensuraRaceRegistration.applyClientSync(tag.getList("races", Tag.TAG_COMPOUND));
            }
        });
    }

    // ── Server-side send helpers ─────────────────────────────────────────

    public static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Each joining player gets both packets: icon hints, then the full skill and race entries.
        sendTo(sp, new SkillSyncPayload(TensuraSkillRegistration.syncView()));
        sendTo(sp, new RegistrySyncPayload(buildRegistrySyncTag()));
    }

    /**
     * Builds the tag once and sends the same payload to every player. Does nothing when no server
     * is running.
     */
    public static void broadcastRegistrySync() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        RegistrySyncPayload payload = new RegistrySyncPayload(buildRegistrySyncTag());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            sendTo(p, payload);
        }
    }

    /**
     * The keys "skills" and "races" must match those read in handleRegistrySync.
     */
    private static CompoundTag buildRegistrySyncTag() {
        CompoundTag out = new CompoundTag();
        out.put("skills", TensuraSkillRegistration.syncListTag());
        out.put("races", TensuraRaceRegistration.syncListTag());
        return out;
    }
}
