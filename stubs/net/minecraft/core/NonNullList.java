// Stand-in for Minecraft's NonNullList (host): a fixed-size list whose empty slots hold a default value.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /** withSize */
    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E value) {
        return list.set(index, value);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Every slot goes back to the default value. */
    @Override
    public void clear() {
        Collections.fill(list, defaultValue);
    }
}
