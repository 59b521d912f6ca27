package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * An action that is part of the modification of an approval, called 
 * within the elements model (view model) update of the require work
 * item approvals editor.
 */
class EditActionApprovalCallbackUpdate implements
IViewModelUpdateFunction<Void, RuntimeException> {

	final EditActionApprovalCallback callback;

	EditActionApprovalCallbackUpdate(EditActionApprovalCallback callback) {
		super();
		this.callback = callback;
	}

	/**
	 * Refreshes the edited row in place rather than removing and re-adding it. The empty array
	 * passes no property names.
	 */
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		updateAccessor.update(this.callback.action.fRowEntry, new String[0]);
		return null;
	}
	

}
