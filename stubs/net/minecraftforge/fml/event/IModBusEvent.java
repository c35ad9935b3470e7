// Stand-in for Forge's IModBusEvent (host): marks events posted on a mod's own bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
