// Stand-in for Forge's ClientPlayerNetworkEvent (host): posted on the Forge bus when the client leaves the world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
