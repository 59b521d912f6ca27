package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

/**
 * This the callback triggered after editor opbehavior dialog is selected with
 * change in selection of approval attributes.
 * 
 * 
 */
class ESignatureApprovalTabEditCallback implements
		CheckBoxSelectionDialog.ICheckBoxSelectionDialogCallback {
	final ESignatureTabGridViewer.ESignatureApprovalTabEditAction action;

	ESignatureApprovalTabEditCallback(
			ESignatureTabGridViewer.ESignatureApprovalTabEditAction action) {
		this.action = action;
	}

	@Override
	public void invoke(CheckBoxSelectionDialog.CheckBoxSelectionInfo result) {
		// The update runs through updateModel on the row's own model, so both the entry change and
		// the row refresh happen inside one model update.
		action._rowEntry.getModel().updateModel(
				new ESignatureApprovalTabEditUpdate(this, result));
	}
}
