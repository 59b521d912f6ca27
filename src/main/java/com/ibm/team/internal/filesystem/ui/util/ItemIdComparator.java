/*
 * Orders item handles by item id, with null placed before any handle. For example, comparing null
 * with a handle returns -1, and comparing two nulls returns 0. Arguments that are not IItemHandle
 * fail the cast with ClassCastException.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.common.IItemHandle;

import java.util.Comparator;

public class ItemIdComparator implements Comparator {

    /**
     * Shared instance; the comparator holds no state.
     */
    public static final ItemIdComparator INSTANCE = new ItemIdComparator();

    public int compare(Object o1, Object o2) {
        IItemHandle h1= (IItemHandle)o1;
        IItemHandle h2= (IItemHandle)o2;
        if (h1 == null) {
            return h2 == null ? 0 : -1;
        }
        if (h2 == null) {
            return 1;
        }
        return h1.getItemId().compareTo(h2.getItemId());
    }
}
