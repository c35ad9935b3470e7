package com.renravia.tensurajs.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Sync payload carrying KubeJS-registered skills and races to the client
 * as a single compound tag.
 */
public record RegistrySyncPayload(CompoundTag data) {
    /**
     * The whole payload is one compound tag, and handleRegistrySync reads its "skills" and "races"
     * lists.
     */
    public static void encode(RegistrySyncPayload payload, FriendlyByteBuf buf) {
        buf.m_130079_(payload.data());
    }

    public static RegistrySyncPayload decode(FriendlyByteBuf buf) {
        return new RegistrySyncPayload(buf.m_130260_());
    }
}
