package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;

/**
 * View model update that applies a type and state edit dialog result to the grid and to the data
 * behind it.
 */
class TypeAndStateEditResultUpdate implements IViewModelUpdateFunction<Void, RuntimeException> {

	final TypeAndStateEditResultCallback callback;
	private final EditAttributesInfo result;

	TypeAndStateEditResultUpdate(TypeAndStateEditResultCallback o, EditAttributesInfo info) {
		this.callback = o;
		this.result = info;
	}
	
	@SuppressWarnings("javadoc")
	@Override
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		// The edited row is refreshed through the edit action's _recursiveUpdate before the result
		// is stored, and the result is passed on without a cast.
		this.callback.editAction._recursiveUpdate(this.callback.editAction._rowEntry, updateAccessor);
		this.callback.editAction._model.updateEntry(this.callback.editAction._modelEntry, result);
		return null;
	}
	
}
