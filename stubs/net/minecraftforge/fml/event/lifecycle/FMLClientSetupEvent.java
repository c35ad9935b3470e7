// Stand-in for Forge's FMLClientSetupEvent (host), posted on the client only.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
