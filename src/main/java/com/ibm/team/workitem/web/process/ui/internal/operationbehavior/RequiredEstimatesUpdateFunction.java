/*
 * Applies an edited attribute selection to one row inside a view-model update. It replaces the
 * selected attributes of the row's model entry through the backing model, then asks the view to
 * refresh that row entry. The edit callback supplies the action that identifies the model, the
 * model entry and the row.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;

class RequiredEstimatesUpdateFunction implements
		IViewModelUpdateFunction<Void, RuntimeException> {
	final RequiredEstimatesEditCallback callback;
	private final EditAttributesInfo result;

	RequiredEstimatesUpdateFunction(
			RequiredEstimatesEditCallback callback,
			EditAttributesInfo result) {
		this.callback = callback;
		this.result = result;
	}

	public Void run(IViewModelUpdater updateAccessor)
			throws RuntimeException {
		callback.action._model.updateEntry(callback.action._modelEntry, result.selectedAttributes);
		updateAccessor.update(callback.action._rowEntry, null);
		return null;
	}
}
