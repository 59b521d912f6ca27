/*
 * Visitor that fills a shared two-slot array while a view model is walked. Slot 0 counts each
 * entry whose element is a plan element. Slot 1 counts those entries that are at their primary
 * location, hidden by the visibility adjuster and reported as filtered by the view model.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.IVisibilityAdjuster;

class PlanEntryVisitor implements IViewEntryVisitor {
	private final int[] totalAndFiltered; 
	private final IVisibilityAdjuster visibilityAdjuster;
	private final ViewModel viewModel;

	PlanEntryVisitor(PlanCountReadFunction o, int[] totalAndFiltered, IVisibilityAdjuster visibilityAdjuster, ViewModel viewModel) {
		this.owner = o;
		this.totalAndFiltered = totalAndFiltered;
		this.visibilityAdjuster = visibilityAdjuster;
		this.viewModel = viewModel;
	}
	final PlanCountReadFunction owner;
	
	
	/**
	 * Counts all plan elements, and separately the primary ones that are hidden by a filter.
	 */
	public boolean visit(IViewEntry<?> entry) {
		final Object content= entry.getElement();
		
		if (content instanceof IPlanElement) {
			totalAndFiltered[0]++;
			final boolean isPrimary= entry.hasTag(PrimaryLocationTag.INSTANCE);
			// Slot 1 needs all three conditions to hold. For example, five plan entries of which
			// one primary entry is both hidden and filtered give [5, 1], while a hidden but
			// unfiltered entry adds nothing.
			if (isPrimary && !this.visibilityAdjuster.isViewEntryVisible(entry)) {
				boolean filtered = viewModel.isFiltered(entry);
				if (filtered) {
					totalAndFiltered[1]++;
				}
			}
		}
		
		return true;
	}
}
