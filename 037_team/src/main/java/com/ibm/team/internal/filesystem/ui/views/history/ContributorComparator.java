/*
 * Orders contributor wrappers by contributor name using the ICU Collator for the default locale,
 * so names sort by locale rules rather than raw character codes.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;

import java.util.Comparator;

public final class ContributorComparator implements Comparator<ContributorWrapper> {

    private Collator fCollator;

    public ContributorComparator() {
        fCollator = Collator.getInstance();
    }

    public int compare(ContributorWrapper cw1, ContributorWrapper cw2) {
        return fCollator.compare(cw1.getContributor().getName(), cw2.getContributor().getName());
    }
}
