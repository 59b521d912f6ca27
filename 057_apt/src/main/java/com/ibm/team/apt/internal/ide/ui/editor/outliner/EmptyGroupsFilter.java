/*
 * Outline filter that hides group entries that have no visible child and lets every other entry
 * through. It takes part in both the regular and the post filter passes.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class EmptyGroupsFilter extends OutlineFilterDescriptor {

	private static final String ID = "FILTER_EMPTY_GROUPS"; //$NON-NLS-1$

	public EmptyGroupsFilter() {
		super(ID, Messages.EmptyGroupsFilter_LABEL, Messages.EmptyGroupsFilter_DESCRIPTION);
	}

	@Override
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
		
		// Entries that are not groups are never hidden by this filter.
		if (!EntryUtils.isType(entry, GroupElement.class)) {
			return true;
		}
		
		// The group is kept as soon as one child is visible; a group with no children, or only
		// hidden ones, falls through to false.
		for (Object child : readAccessor.getEntryNavigator(false).childEntries(entry)) {
			if (((IViewEntry<?>) child).isVisible()) {
				return true;
			}
		}
	
		return false;
	}

	@Override
	public boolean isFilterType(FilterType filterType) {
		return filterType == FilterType.REGULAR || filterType == FilterType.POST;
	}

	
}
