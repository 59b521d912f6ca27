/*
 * Outline filter that keeps every entry that is not a plan item, and keeps a plan item only while
 * isDirty returns true. It applies both as a regular and a transient filter, and any property id
 * is treated as relevant to its result.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class NotChangedFilter extends OutlineFilterDescriptor
{
    private static final String ID = "FILTER_NOT_CHANGED"; //$NON-NLS-1$
    
    public NotChangedFilter() {
        super(ID, Messages.NotChangedFilter_LABEL, Messages.NotChangedFilter_DESCRIPTION);
    }

    public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
        if (!EntryUtils.isType(entry, PlanItem.class)) {
            return true;
        }
        return ((PlanItem) entry.getElement()).isDirty();
    }

    public boolean isFilterType(FilterType filterType) {
        if (filterType == FilterType.REGULAR || filterType == FilterType.TRANSIENT) {
            return true;
        }
        return false;
    }

    public boolean isFilterProperty(IViewEntry<?> entry, String propertyId) {
        // Returning true for every property means that any property change counts as possibly
        // affecting this filter.
        return true;
    }
}
