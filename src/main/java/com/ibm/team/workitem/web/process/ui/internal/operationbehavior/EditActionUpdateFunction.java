/*
 * Runs inside the update started by the dialog callback. It writes the attributes chosen in the
 * dialog into the backing model entry and then refreshes that entry's grid row.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class EditActionUpdateFunction implements IViewModelUpdateFunction<Void, RuntimeException> {
	final EditActionDialogCallback callback;
	private final EditAttributesDialog.EditAttributesInfo result;

	EditActionUpdateFunction(EditActionDialogCallback o, EditAttributesDialog.EditAttributesInfo info) {
		callback = o;
		this.result = info;
	}

	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		callback.editAction._model.updateEntry(
				callback.editAction._modelEntry, result.selectedAttributes);
		// The row is refreshed after the model has changed, so the grid redraws from the updated
		// entry.
		updateAccessor.update(callback.editAction._rowEntry, null);
		return null;
	}
}
