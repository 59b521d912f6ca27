package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;

import java.util.List;

/**
 * Base for plan view transformers. Subclasses supply the initially expanded entries and the
 * location markers.
 */
public abstract class PlanModelTransformer implements IViewModelTransformer {

    public PlanModelTransformer() {
    }

    /**
     * @return a list of elements that should be expanded initially.
     */
    public abstract List<IViewEntry<?>> getElementsToExpandInitially();

    /**
     * Calculates the location marker for the given entry.
     *
     * @param entry
     * @return the location marker, or null if no location marker could be created
     */
    public abstract LocationMarker calculateLocationMarker(IViewEntry<?> entry);

    /**
     * By default, no entry gets column information.
     */
    public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader dataAccessor) {
        return null;
    }

}
