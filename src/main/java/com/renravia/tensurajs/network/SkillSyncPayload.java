package com.renravia.tensurajs.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Wire payload: list of (skillId, iconCopyFrom) hint pairs. The server sends
 * this on player login and after flushing pending skill registrations.
 */
public record SkillSyncPayload(List<Entry> entries) implements CustomPacketPayload {
    /**
     * Both fields go through ResourceLocation.STREAM_CODEC, so neither may be null; syncView only
     * builds entries with a non-null icon.
     */
    public record Entry(ResourceLocation skillId, ResourceLocation iconCopyFrom) {}

    public static final Type<SkillSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurajs", "skill_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, Entry> ENTRY_STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, Entry::skillId,
                    ResourceLocation.STREAM_CODEC, Entry::iconCopyFrom,
                    Entry::new);

    /**
     * The list is length-prefixed and may be empty. Decoding always yields an ArrayList, whatever
     * list type was encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.collection(ArrayList::new, ENTRY_STREAM_CODEC), SkillSyncPayload::entries,
                    SkillSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
