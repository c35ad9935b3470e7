// Stand-in for Architectury's EventActor (outside code): a listener that acts on an event and says how it went.
package dev.architectury.event;

@FunctionalInterface
public interface EventActor<T> {
    EventResult act(T event);
}
