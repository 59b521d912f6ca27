package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.DeleteAction;

/**
 * An action that can be used to remove a single row within an element model [view model] of
 * a require work item approval editor.
 */
class DeleteActionRemoveRow implements IViewModelUpdateFunction<Void, RuntimeException> {

	final DeleteAction action;

	DeleteActionRemoveRow(DeleteAction action) {
		super();
		this.action = action;
	}

	/**
	 * Removes only the action's own row entry. Because it runs as an update function, the change
	 * happens inside the view model's update.
	 */
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		updateAccessor.removeEntry(this.action.fRowEntry);
		return null;
	}
	

}
