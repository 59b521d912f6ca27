package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.EditAction;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval;

/**
 * Callback for handling changes of a given approval in the context of a require 
 * work item approval editor.
 */
class EditActionApprovalCallback implements AddRequiredApprovalsDialog.IAddApprovalsDialogCallback {
	
	final EditAction action;

	EditActionApprovalCallback(EditAction action) {
		super();
		this.action = action;
	}

	/**
	 * Updates the approval model first, then refreshes the row, so the row is redrawn from the
	 * changed approval.
	 */
	public void updateApproval(Approval changedApproval) {
		this.action.fApprovalModel.updateEntry(this.action.fModelEntry, changedApproval);		
		this.action.fRowEntry.getModel().updateModel(new EditActionApprovalCallbackUpdate(this));
	}
	

}
