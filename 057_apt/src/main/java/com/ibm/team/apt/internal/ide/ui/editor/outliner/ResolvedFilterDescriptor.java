/*
 * Hides resolved plan items from the outline and keeps every other kind of entry, acting as a
 * regular-type filter that is re-checked whenever the plan item state attribute changes.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Filters resolved plan item elements.
 */
public class ResolvedFilterDescriptor extends OutlineFilterDescriptor {

	/**
	 * The ID of this descriptor.
	 */
	private static final String ID = "FILTER_RESOLVED"; //$NON-NLS-1$

	/**
	 * Creates a new filter instance.
	 */
	public ResolvedFilterDescriptor() {
		super(ID,
				Messages.ResolvedFilterDescriptor_LABEL,
				Messages.ResolvedFilterDescriptor_DESCRIPTION);
	}

	@Override
	public boolean select(IViewEntry<?> el, IViewModelReader readAccessor) {
		// Entries whose element is not a plan item are always kept.
		if (!EntryUtils.isType(el, PlanItem.class)) {
			return true;
		}

		PlanItem item = (PlanItem) el.getElement();
		return !item.isResolved();
	}

	@Override
	public boolean isFilterType(FilterType filterType) {
		if (filterType == FilterType.REGULAR) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isFilterProperty(IViewEntry<?> el, String property) {
		// Only the state attribute counts as a filter property, whatever the entry passed in.
		return PlanItem.STATE.getId().equals(property);
	}

}
