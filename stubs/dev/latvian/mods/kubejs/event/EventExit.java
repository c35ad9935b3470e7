// Stand-in for KubeJS's EventExit (outside code): thrown by EventJS.cancel() to end a post.
package dev.latvian.mods.kubejs.event;

public class EventExit extends Exception {
    public EventExit() {
        super("Event cancelled", null, false, false);
    }
}
