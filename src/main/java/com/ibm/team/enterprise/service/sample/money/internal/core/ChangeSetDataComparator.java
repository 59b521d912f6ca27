/*
 * Sorts change sets by ascending ordering and never reports two as equal.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import java.util.Comparator;

class ChangeSetDataComparator implements Comparator<ChangeSetData> {

    @Override
    public int compare(ChangeSetData o1, ChangeSetData o2) {
        int res = o1.fOrdering.compareTo(o2.fOrdering);
        // Equal orderings, such as 0 and 0, yield -1.
        if (res == 0)
            return -1;
        return res;
    }

}
