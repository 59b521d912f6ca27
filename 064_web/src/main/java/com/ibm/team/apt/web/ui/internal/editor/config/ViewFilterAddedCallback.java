/*
 * Once the text filter is ready, adds it as a view filter on the planned items tab's view model
 * and enables the quick filter box again.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.apt.api.client.internal.IFuture;

class ViewFilterAddedCallback implements  IFuture.IResultCallback<Void> {

	final PlanModesWidget.QuickQueryTextField owner;

	ViewFilterAddedCallback(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	public void call(Void ret) {
		owner.fOuter.fPlannedItemsTab.getViewModel().addViewFilter(owner.fTextFilter);
		owner.fTextField.disabled = false;
	}

}
