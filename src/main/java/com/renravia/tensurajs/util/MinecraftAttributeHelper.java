/*
 * Turns a loosely written vanilla attribute name into a registry id and looks up its Attribute.
 * Names given without the "generic." prefix fall back to the prefixed form when only that form is
 * registered.
 */
package com.renravia.tensurajs.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import org.jetbrains.annotations.Nullable;

/** Vanilla niteliklerinde yanlış anahtar ve {@code generic.} ön eki tutarsızlıklarını toleranslı çözümler. */
public final class MinecraftAttributeHelper {

    private MinecraftAttributeHelper() {}

    @Nullable
    public static ResourceLocation resolveAttributeId(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            // A string that does not parse as a resource location throws here, and the catch below
            // turns that into null. A name with no namespace, such as "max_health", parses into
            // the "minecraft" namespace.
            ResourceLocation id = ResourceLocation.parse(raw.trim());
            if (BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
                return id;
            }
            // Ids in other namespaces, and paths that already carry the prefix, are returned
            // unchanged even when they are not registered.
            if (!"minecraft".equals(id.getNamespace()) || id.getPath().startsWith("generic.")) {
                return id;
            }
            // For example, an unregistered "minecraft:max_health" is retried as
            // "minecraft:generic.max_health".
            ResourceLocation generic =
                ResourceLocation.fromNamespaceAndPath("minecraft", "generic." + id.getPath());
            if (BuiltInRegistries.ATTRIBUTE.containsKey(generic)) {
                return generic;
            }
            // If neither form is registered, the parsed id is still returned rather than null.
            return id;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static Attribute resolveAttribute(@Nullable String raw) {
        ResourceLocation id = resolveAttributeId(raw);
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.ATTRIBUTE.get(id);
    }
}
