// Stand-in for Minecraft's TagKey (host): a tag's name.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** f_203868_: location */
public record TagKey<T>(ResourceLocation f_203868_) {
}
