/*
 * Model update applied after the checkbox dialog returns for an approval row. It writes the chosen
 * attributes into that row's model entry, then refreshes the row. The callback leads to the edit
 * action, which holds the model, the entry and the row.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * This is the update executed after edit action perform to refresh the UI with
 * change in selection attributes.
 * 
 * 
 */
class ESignatureApprovalTabEditUpdate implements
		IViewModelUpdateFunction<Void, RuntimeException> {
	final ESignatureApprovalTabEditCallback callback;
	/**
	 * Dialog result; run reads only its selectedAttributes.
	 */
	private final CheckBoxSelectionDialog.CheckBoxSelectionInfo result;

	ESignatureApprovalTabEditUpdate(
			ESignatureApprovalTabEditCallback callback,
			CheckBoxSelectionDialog.CheckBoxSelectionInfo result) {

		this.callback = callback;
		this.result = result;
	}

	@Override
	public Void run(IViewModelUpdater updateAccessor)
			throws RuntimeException {
		// The model entry is replaced first, so the refresh that follows redraws the row from the
		// new selection.
		callback.action._model.updateEntry(callback.action._modelEntry,
				result.selectedAttributes);
		// The row entry is refreshed with null as the second argument.
		updateAccessor.update(callback.action._rowEntry, null);
		return null;
	}
}
