// Stand-in for KubeJS's extension of the server (KubeJS mixes it into MinecraftServer). TensuraJSMixinPlugin looks
// for this class to tell that KubeJS is loaded.
package dev.latvian.mods.kubejs.core;

public interface MinecraftServerKJS {
}
