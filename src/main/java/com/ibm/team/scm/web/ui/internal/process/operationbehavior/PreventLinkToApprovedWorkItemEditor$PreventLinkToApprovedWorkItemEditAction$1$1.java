package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * Inner class invoked when the approval state selection dialog is completed and its values must be mirrored in this view model content
 *
 */
class PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1$1
		implements IViewModelUpdateFunction<Void, RuntimeException> {
	final PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1 owner;
	/**
	 * The dialog's outcome. Its selectedApprovalStates must be non-null because run reads its
	 * length.
	 */
	private final ApprovalStateSelectionDialog.CheckBoxSelectionInfo result;

	PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1$1(
			PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemEditAction$1 target,
			ApprovalStateSelectionDialog.CheckBoxSelectionInfo result) {
		super();
		this.owner = target;
		this.result = result;
	}

	@Override
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		/*
		 * Update the row with the selected states, or remove it from the model
		 * cache and from the view model when no state is selected
		 */

		if (result.selectedApprovalStates.length > 0) {
			// At least one state was chosen, so the cached entry takes the new states.
			owner.action._model.UpdateEntry(owner.action._modelEntry, result.selectedApprovalStates);
			// Refreshes the existing row so its display follows the updated entry.
			updateAccessor.update(owner.action._rowEntry, null);
		} else {
			// No state left selected means the row is removed exactly as the delete action does.
			owner.action._model.removeEntry(owner.action._modelEntry);
			updateAccessor.removeElement(IViewModel.Domain.Content, PreventLinkToApprovedWorkItemEditor.EMPTY_PATH,
			owner.action._rowEntry.getElement());
		}

		return null;
	}
}
