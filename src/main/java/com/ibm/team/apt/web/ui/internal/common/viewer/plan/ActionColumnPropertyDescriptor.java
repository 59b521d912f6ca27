/*
 * Describes the plan viewer's action column, taking its id and display label from the shared
 * PlanColumns.ACTION definition and supplying no comparator for sorting.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;

public class ActionColumnPropertyDescriptor extends DojoObject implements IColumnPropertyDescriptor {

    public String getId() {
        // The id and the label in getName both come from the same ACTION constant, so they stay
        // matched to the shared column definition.
        return PlanColumns.ACTION.getIdentifier();
    }

    public String getName() {
        return PlanColumns.ACTION.getLabel();
    }

    public IColumnViewEntryComparator getSorter() {
        return null;
    }

}
