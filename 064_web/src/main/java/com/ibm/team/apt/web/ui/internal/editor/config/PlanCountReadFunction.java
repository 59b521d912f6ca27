/*
 * Read-only pass over a view model that counts plan elements. It creates a two-slot array and
 * gives it, along with the model's visibility adjuster, to a visitor that walks the model's
 * entries. It then returns the filled array.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.IVisibilityAdjuster;

class PlanCountReadFunction implements IViewModelReadFunction<int[], RuntimeException> {

	PlanCountReadFunction(PlanCountUpdateFunction o, ViewModel model) {
		this.owner = o;
		this.viewModel = model;
	}
	final PlanCountUpdateFunction owner;
	private final ViewModel viewModel;
	
	public int[] run(IViewModelReader readAccessor) throws RuntimeException {
		// Slot 0 receives the total number of plan elements and slot 1 the number hidden by
		// filtering; both start at zero.
		final int[] totalAndFiltered= new int[2];
		final IVisibilityAdjuster visibilityAdjuster= viewModel.getVisibilityAdjuster();
		readAccessor.accept(
				new PlanEntryVisitor(this, totalAndFiltered, visibilityAdjuster, viewModel), null);
		return totalAndFiltered;
	}
}
