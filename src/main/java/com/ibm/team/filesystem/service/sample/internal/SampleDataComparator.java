package com.ibm.team.filesystem.service.sample.internal;

import java.util.Comparator;

/**
 * Sorts instances of SampleData into ascending order of their
 * ordering value. Entries with equal ordering are never reported
 * as equal.
 *
 */
class SampleDataComparator implements Comparator<SampleData> {
    
    /**
     * {@inheritDoc}
     */
    public int compare(SampleData o1, SampleData o2) {
        // Sorts ascending by ordering. A null fOrdering on either entry throws
        // NullPointerException.
        int res = o1.fOrdering.compareTo(o2.fOrdering);
        return res != 0 ? res : -1;
    }

}
