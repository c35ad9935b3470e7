// Stand-in for Tensura's MagiculeChunkCapability (outside code): a chunk's magicule, as the chunk mixins name it.
package com.github.manasmods.tensura.capability.magicule;

public interface MagiculeChunkCapability {
}
