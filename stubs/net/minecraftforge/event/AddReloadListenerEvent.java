// Stand-in for Forge's AddReloadListenerEvent (host): posted when the server loads its data packs, at start.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
}
