/*
 * Handles the result of the edit-attributes dialog for one row. Only when the dialog reports
 * pending changes does it run a RequiredEstimatesUpdateFunction, through the view model of that
 * row, to apply the new attribute selection.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesEditAction;

class RequiredEstimatesEditCallback implements
		IEditAttributesDialogCallback {
	final RequiredEstimatesEditAction action;

	RequiredEstimatesEditCallback(
			RequiredEstimatesEditAction action) {
		this.action = action;
	}

	public void invoke(EditAttributesInfo result) {
		// A result with changesPending false leaves both the model and the view untouched.
		if (result.changesPending) {
			action._rowEntry.getModel().updateModel(new RequiredEstimatesUpdateFunction(this, result));
		}
	}
}
