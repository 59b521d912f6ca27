/*
 * Orders plan mode states by comparing their origins with a shared plan mode comparator in
 * descending sort mode.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.plantype.SharedPlanModeComparator;
import com.ibm.team.apt.internal.common.util.SortMode;

import java.util.Comparator;

class OutlinePage$PlanModeStructure$1 implements Comparator<PlanModeState> {
    private SharedPlanModeComparator fDelegate;
    final OutlinePage.PlanModeStructure structure;
    
    OutlinePage$PlanModeStructure$1(OutlinePage.PlanModeStructure _structure) {
        structure = _structure;
    }

    public int compare(PlanModeState o1, PlanModeState o2) {
        // The delegate is created on the first compare and reused for all later ones, so a
        // comparator that is never used allocates nothing.
        if (fDelegate == null) {
            fDelegate = new SharedPlanModeComparator(SortMode.DESC);
        }
        // Only the origins take part in the comparison.
        return fDelegate.compare(o1.getOrigin(), o2.getOrigin());
    }
}
