/*
 * Base entry filter that answers false from isFilterProperty for every parent and property.
 * Subclasses supply only select, which decides from a model reader whether an entry is kept.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Default implementation of an <code>IViewEntryFilter</code>
 */
public abstract class EntryFilter implements IViewEntryFilter
{
    public boolean isFilterProperty(IViewEntry<?> parentEntry, String propertyId)
    {
        return false;
    }

    public abstract boolean select(IViewEntry<?> entry, IViewModelReader viewModelReader);
}
