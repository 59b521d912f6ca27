/*
 * Keeps objects in an array-backed min-heap ordered by the comparator, so peek and removeFirst
 * return the smallest element, or null when empty. The array starts at four slots, doubles when
 * full and halves when fewer than a quarter of its slots are used. add sifts a new element up from
 * the end; removal fills the emptied slot with the last element and trickle moves it up or down as
 * needed.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import java.util.Comparator;

/**
 * An implementation of a simple binary heap.
 * 
 */
public class BinaryHeap {

    private Object[] elements = new Object[4];

    private Comparator comparator;

    private int size = 0;

    /**
     * Create a new BinaryHeap with the given Comparator
     * 
     * @param comparator
     */
    public BinaryHeap(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Return the first element is this heap.
     * 
     * @return
     */
    public Object peek() {
        if (size == 0)
            return null;
        return elements[0];
    }

    /**
     * Add an object to the heap.
     * 
     * @param toAdd
     */
    public void add(Object toAdd) {
        // Null is refused, so null from peek or removeFirst always means empty and remove can call
        // equals on every entry.
        if (toAdd == null) {
            throw new NullPointerException();
        }
        if (size == elements.length) {
            Object[] newElements = new Object[elements.length * 2];
            System.arraycopy(elements, 0, newElements, 0, size);
            elements = newElements;
        }
        elements[size] = toAdd;
        int idx = size;

        idx = trickleUp(idx);
        size++;
    }

    private int trickleUp(int idx) {
        while (idx > 0) {
            // For example idx 5 has parent 2; equal elements stop the climb, so ties are never
            // swapped.
            int parent = (idx - 1) / 2;
            int compare = comparator.compare(elements[parent], elements[idx]);
            if (compare <= 0)
                break;
            swap(idx, parent);
            idx = parent;
        }
        return idx;
    }

    private void swap(int idx, int parent) {
        Object tmp = elements[parent];
        elements[parent] = elements[idx];
        elements[idx] = tmp;
    }

    /**
     * Remove the object from the heap if it exists (if there are multiple
     * matches then they are all removed
     * 
     * @param toRemove
     */
    public void remove(Object toRemove) {
        for (int i = 0; i < size; i++) {
            Object next = elements[i];
            if (next.equals(toRemove)) {
                elements[i] = elements[(size - 1)];
                elements[(size - 1)] = null;
                size--;
                trickle(i);
                // Re-examine the element that now occupies this slot
                i--;
            }
        }
        readjustSize();
    }

    private void readjustSize() {
        // For example 16 slots with 3 elements shrink to 8; at most one halving happens per call.
        if (size < (elements.length / 4)) {
            Object[] newElements = new Object[elements.length / 2];
            System.arraycopy(elements, 0, newElements, 0, size);
            elements = newElements;
        }
    }

    public Object removeFirst() {
        if (size == 0)
            return null;
        Object result = elements[0];
        elements[0] = elements[(size - 1)];
        elements[(size - 1)] = null;
        size--;
        trickle(0);
        readjustSize();
        return result;
    }

    private void trickle(int idx) {
        // Reached when the removed slot was the last one, which is now past the end.
        if (idx >= size)
            return;

        // The moved-in last element may come from another subtree and be smaller than this slot's
        // parent, so it must climb instead of sink.
        if (idx > 0) {
            int parent = (idx - 1) / 2;
            int compare = comparator.compare(elements[parent], elements[idx]);
            if (compare > 0) {
                swap(parent, idx);
                trickleUp(parent);
                return;
            }
        }

        int cursor = idx;
        while (true) {
            int child1 = cursor * 2 + 1;
            if (child1 >= size) {
                return;
            }

            int child2 = child1 + 1;
            int smallChild = child1;
            if (child2 < size) {
                int compare = comparator.compare(elements[child1], elements[child2]);
                // On a tie between children the second one is chosen.
                smallChild = compare < 0 ? child1 : child2;
            }

            int compare = comparator.compare(elements[smallChild], elements[cursor]);
            // Stops once the smaller child is not less than the element, which keeps equal
            // elements in place.
            if (compare >= 0) {
                break;
            }
            swap(smallChild, cursor);
            cursor = smallChild;
        }
    }
}
