package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

/**
 * This the callback triggered after editor opbehavior dialog is selected with
 * change in selection of workflow action attributes.
 * 
 * 
 */
class ESignatureWorkFlowTabEditCallback implements CheckBoxSelectionDialog.ICheckBoxSelectionDialogCallback {
	final ESignatureTabGridViewer.ESignatureWorkFlowTabEditAction action;

	ESignatureWorkFlowTabEditCallback(
			ESignatureTabGridViewer.ESignatureWorkFlowTabEditAction action) {
		this.action = action;
	}

	@Override
	public void invoke(CheckBoxSelectionDialog.CheckBoxSelectionInfo result) {
		// The update runs through updateModel on the row's own model, so both the entry change and
		// the row refresh happen inside one model update.
		action._rowEntry.getModel().updateModel(
				new ESignatureWorkFlowTabEditUpdate(this, result));
	}
}
