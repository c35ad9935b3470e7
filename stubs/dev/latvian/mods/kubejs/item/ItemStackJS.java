// Stand-in for KubeJS's ItemStackJS (outside code): the type of the item arguments recipe bindings take.
package dev.latvian.mods.kubejs.item;

public class ItemStackJS {
}
