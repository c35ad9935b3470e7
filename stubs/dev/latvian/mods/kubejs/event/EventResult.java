// Stand-in for KubeJS's EventResult (outside code): what a post came to.
package dev.latvian.mods.kubejs.event;

public enum EventResult {
    PASS,
    CANCELLED
}
