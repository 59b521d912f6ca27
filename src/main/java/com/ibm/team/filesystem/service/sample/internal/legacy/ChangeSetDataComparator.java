/*
 * Sorts ChangeSetData by ascending fOrdering.
 */
package com.ibm.team.filesystem.service.sample.internal.legacy;

import java.util.Comparator;

class ChangeSetDataComparator implements Comparator<ChangeSetData> {
    
    /**
     * {@inheritDoc}
     */
    public int compare(ChangeSetData o1, ChangeSetData o2) {
        int res = o1.fOrdering.compareTo(o2.fOrdering);
        // Ties yield -1, not 0, so a sorted set keeps both entries with equal ordering.
        return res != 0 ? res : -1;
    }

}
