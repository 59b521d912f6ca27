package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

/**
 * Dialog callback for one row. It routes the result through that row's model updateModel, so every
 * change is made inside an update function.
 */
class PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1 implements
		ApprovalStateSelectionDialog.ApprovalStateSelectionDialogCallback {
	final PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemEditAction action;

	PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1(
			PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemEditAction target) {
		super();
		action = target;
	}

	/**
	 * Callback executed when the approval state selection dialog completes
	 * @param result	CheckBoxSelectionInfo, it contains the array of the selected approvalStates 
	 */
	@Override
	public void invoke(ApprovalStateSelectionDialog.CheckBoxSelectionInfo result) {
		/*
		 * Launch the inner action performed when the approval state selection dialog must be mirrored in the view model
		 */
		action._rowEntry.getModel().updateModel(
				new PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1$1(this, result));
	}
}
