/*
 * Receives the outcome of the edit attributes dialog. Only when the dialog reports pending changes
 * does it start a view-model update on the row's model, which carries the dialog result.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

class EditActionDialogCallback implements EditAttributesDialog.IEditAttributesDialogCallback {
	final ImpliedAttributesTabGridViewer.ImpliedAttributesTabEditAction editAction;

	EditActionDialogCallback(ImpliedAttributesTabGridViewer.ImpliedAttributesTabEditAction editAction) {
		this.editAction = editAction;
	}

	public void invoke(final EditAttributesDialog.EditAttributesInfo result) {
		if (result.changesPending) {
			editAction._rowEntry.getModel().updateModel(
					new EditActionUpdateFunction(this, result));
		}
	}
}
