package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesByConditionDialog.EditAttributesByConditionInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;

/**
 * View model update that applies a condition edit dialog result: it refreshes the edited row, then
 * writes the result into the model entry, reaching both through the callback's edit action.
 */
class ConditionEditResultUpdate implements IViewModelUpdateFunction<Void, RuntimeException>{

	final ConditionEditResultCallback callback;
	private final EditAttributesInfo result;

	ConditionEditResultUpdate(ConditionEditResultCallback o, EditAttributesInfo info) {
		this.callback = o;
		this.result = info;
	}
	
	@Override
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		updateAccessor.update(this.callback.editAction._rowEntry,  null);
		// The result must be an EditAttributesByConditionInfo, as the condition dialog produces;
		// the model entry receives it in that form.
		this.callback.editAction._model.updateEntry(this.callback.editAction._modelEntry, (EditAttributesByConditionInfo) result);
		return null;
	}
	
}
