package com.renravia.tensurajs.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Wire payload: list of (skillId, iconCopyFrom) hint pairs. The server sends
 * this on player login and after flushing pending skill registrations.
 */
public record SkillSyncPayload(List<Entry> entries) {
    /**
     * Both fields are written as resource locations, so neither may be null; syncView only
     * builds entries with a non-null icon.
     */
    public record Entry(ResourceLocation skillId, ResourceLocation iconCopyFrom) {}

    /**
     * The list is length-prefixed and may be empty. Decoding always yields an ArrayList, whatever
     * list type was encoded.
     */
    public static void encode(SkillSyncPayload payload, FriendlyByteBuf buf) {
        buf.m_130130_(payload.entries().size());
        for (Entry entry : payload.entries()) {
            buf.m_130085_(entry.skillId());
            buf.m_130085_(entry.iconCopyFrom());
        }
    }

    public static SkillSyncPayload decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(buf.m_130281_(), buf.m_130281_()));
        }
        return new SkillSyncPayload(entries);
    }
}
