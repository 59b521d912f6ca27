/*
 * Update step that refreshes the info widget's counts. It reads totals from the planned items
 * tab's view model through a count function, then passes the total and filtered counts to the
 * widget.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

class PlanCountUpdateFunction implements IViewModelUpdateFunction<Void, RuntimeException> {

	PlanCountUpdateFunction(PlanModesWidget.InfoWidget widget, ViewModel model) {
		this.owner = widget;
		this.viewModel = model;
	}
	final PlanModesWidget.InfoWidget owner;
	private final ViewModel viewModel;
	
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		// The read goes through the planned items tab's model, while the read function uses the
		// model given to this constructor for its visibility and filter checks.
		final int[] totalAndFiltered= (int[]) owner.fOuter.fPlannedItemsTab.getViewModel().readModel(
				new PlanCountReadFunction(this, viewModel));
		
		owner.update(totalAndFiltered[0], totalAndFiltered[1], null);
		return null;
	}
}
