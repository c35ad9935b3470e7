package com.renravia.tensurajs.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sync payload carrying KubeJS-registered skills and races to the client
 * as a single compound tag.
 */
public record RegistrySyncPayload(CompoundTag data) implements CustomPacketPayload {
    /**
     * This id must be the same on server and client; TensuraJSNetwork.registerPayloads registers
     * it for server-to-client play only.
     */
    public static final Type<RegistrySyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurajs", "registry_sync"));

    /**
     * The whole payload is one compound tag, and handleRegistrySync reads its "skills" and "races"
     * lists.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegistrySyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, RegistrySyncPayload::data,
                    RegistrySyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
