// Stand-in for KubeJS's EventJS (outside code): the object a post hands to each script handler.
package dev.latvian.mods.kubejs.event;

public class EventJS {
    /** Stops the post at this handler: the handlers after it don't run, and the post comes to CANCELLED. */
    public Object cancel() throws EventExit {
        throw new EventExit();
    }
}
