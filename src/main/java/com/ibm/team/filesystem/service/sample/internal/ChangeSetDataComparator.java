package com.ibm.team.filesystem.service.sample.internal;

import java.util.Comparator;

/**
 * Sorts instances of ChangeSetData into ascending order of their
 * ordering value. Entries with equal ordering are never reported
 * as equal.
 *
 */
class ChangeSetDataComparator implements Comparator<ChangeSetData> {
    
    /**
     * {@inheritDoc}
     */
    public int compare(ChangeSetData o1, ChangeSetData o2) {
        // Both orderings must be non-null, because compareTo on a null fOrdering throws
        // NullPointerException.
        int res = o1.fOrdering.compareTo(o2.fOrdering);
        return res != 0 ? res : -1;
    }

}
