package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.EditAction;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback;

/**
 * Callback for the attribute edit dialog in the type and state grid.
 */
class TypeAndStateEditResultCallback implements IEditAttributesDialogCallback {

	final EditAction editAction;
	
	TypeAndStateEditResultCallback(EditAction action) {
		editAction = action;
	}

	@Override
	public void invoke(EditAttributesInfo result) {
		// A result without pending changes is ignored; otherwise the row's view model runs a
		// TypeAndStateEditResultUpdate with it.
		if (result.changesPending) {
			editAction._rowEntry.getModel().updateModel(new TypeAndStateEditResultUpdate(this, result));
		}
	}

}
