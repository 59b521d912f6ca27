package com.ibm.team.linktypes.common.internal;

import com.ibm.team.repository.common.IItemType;

import java.util.Comparator;

/**
 * Orders item types by namespace URI, then name. A type with a null namespace or name throws
 * NullPointerException.
 */
public final class ItemTypeComparator implements Comparator<IItemType> {
    public static Comparator<IItemType> INSTANCE = new ItemTypeComparator();
    
    /**
     * @return true if itemType1 and itemType2 are equivalent; or false otherwise.
     */
    public static boolean equals(IItemType itemType1, IItemType itemType2) {
        // True only when namespace and name are both equal, or both arguments are null.
        if (INSTANCE.compare(itemType1, itemType2) == 0) {
            return true;
        }
        return false;
    }
    
    private ItemTypeComparator() {}

    /**
     * Compares two item types by namespace URI, then by name; null sorts last.
     * @return 0 if they are equivalent, a non-zero number otherwise.
     */
    public int compare(IItemType o1, IItemType o2) {
        // A null type always sorts after a non-null one: MAX_VALUE here, MIN_VALUE in the reverse
        // case.
        if (o1 == null) {
            return (o2 == null) ? 0: Integer.MAX_VALUE ;
        }
        if (o2 == null) {
            return Integer.MIN_VALUE;
        }
        int result = o1.getNamespaceURI().compareTo(o2.getNamespaceURI());
        if (result == 0) {
            result = o1.getName().compareTo(o2.getName());
        }
        return result;
    }
}
