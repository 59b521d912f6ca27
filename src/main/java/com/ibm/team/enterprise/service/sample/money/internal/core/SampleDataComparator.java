/*
 * Sorts sample data by ascending ordering, returning -1 instead of 0 for ties.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import java.util.Comparator;

public class SampleDataComparator implements Comparator<SampleData> {

    @Override
    public int compare(SampleData o1, SampleData o2) {
        // A null ordering here throws NullPointerException.
        int res = o1.getOrdering().compareTo(o2.getOrdering());
        if (res == 0)
            return -1;
        return res;
    }

}
