/*
 * Outline filter that keeps only plan items whose duration has no estimate and passes every other
 * kind of entry. It runs only in the regular pass and is re-evaluated when a duration or a
 * children count changes.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Filter that selects plan items without an estimate.
 */
public class EstimatedFilterDescriptor extends OutlineFilterDescriptor {

	private static final String ID = "FILTER_NO_ESTIMATE"; //$NON-NLS-1$

	public EstimatedFilterDescriptor() {
		super(ID, Messages.EstimatedFilterDescriptor_LABEL, Messages.EstimatedFilterDescriptor_DESCRIPTION);
	}

	@Override
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
		// Groups and other non-plan-item entries stay visible, so the structure that contains
		// matching items is kept.
		if (!EntryUtils.isType(entry, PlanItem.class)) {
			return true;
		}
		
		PlanItem planItem= (PlanItem)entry.getElement();
		return !planItem.getDuration().hasEstimate();
	}

	@Override
	public boolean isFilterType(FilterType filterType) {
		return filterType == FilterType.REGULAR;
	}

	@Override
	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		if (PlanItem.DURATION.getId().equals(property)) {
			return true;
		}
		if (PlanItem.CHILDREN_COUNT.getId().equals(property)) {
			return true;
		}
		return false;
	}
}
