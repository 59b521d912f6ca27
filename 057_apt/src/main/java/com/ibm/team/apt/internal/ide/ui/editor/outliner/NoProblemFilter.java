/*
 * Outline filter that keeps every entry that is not a plan item, and keeps a plan item only if it
 * has a plan-check report and that report has problems, so items with no report are hidden. It
 * applies only as a regular filter, and only the plan-check report property is treated as
 * affecting its result.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.planchecker.PlanItemPlanCheckReport;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class NoProblemFilter extends OutlineFilterDescriptor 
{
    private static final String ID = "FILTER_NO_PROBLEM"; //$NON-NLS-1$

    public NoProblemFilter() {
        super(ID, Messages.NoProblemFilter_LABEL, Messages.NoProblemFilter_DESCRIPTION);
    }

    public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
        if (!EntryUtils.isType(entry, PlanItem.class)) {
            return true;
        }
        PlanItem planItem = (PlanItem) entry.getElement();
        PlanItemPlanCheckReport problemReport = (PlanItemPlanCheckReport) planItem.getPlanCheckReport();
        // A missing report counts as no problems, so the item is filtered out.
        return problemReport != null && problemReport.hasProblems();
    }

    public boolean isFilterType(FilterType filterType) {
        if (filterType == FilterType.REGULAR) {
            return true;
        }
        return false;
    }

    public boolean isFilterProperty(IViewEntry<?> entry, String propertyId) {
        return PlanItem.PLANCHECK_REPORT.getId().equals(propertyId);
    }
}
