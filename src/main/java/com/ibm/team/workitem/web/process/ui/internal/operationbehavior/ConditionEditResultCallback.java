package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.EditAction;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback;

/**
 * Callback for the attribute edit dialog in the condition grid.
 */
class ConditionEditResultCallback implements IEditAttributesDialogCallback {

	final EditAction editAction;
	
	ConditionEditResultCallback(EditAction action) {
		editAction = action;
	}

	@Override
	public void invoke(EditAttributesInfo result) {
		// A result without pending changes is ignored, so nothing is redrawn or marked modified;
		// otherwise the update runs through the row's own view model.
		if (result.changesPending) {
			editAction._rowEntry.getModel().updateModel(new ConditionEditResultUpdate(this, result));
		}
	}

}
