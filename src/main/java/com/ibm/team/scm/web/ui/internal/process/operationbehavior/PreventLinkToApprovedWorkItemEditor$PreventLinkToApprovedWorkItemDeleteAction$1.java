/*
 * Removes one row from the editor's table inside a view-model update. It first drops the action's
 * entry from the backing model, then removes the row's element from the content domain at the
 * editor's empty path, so the stored data and the visible table stay in step.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemDeleteAction$1 implements
		IViewModelUpdateFunction<Void, RuntimeException> {
	/**
	 * The delete action whose model, model entry and row entry are read when the update runs.
	 */
	final PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemDeleteAction action;

	PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemDeleteAction$1(
			PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemDeleteAction target) {
		super();
		action = target;
	}

	@Override
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

		action._model.removeEntry(action._modelEntry);
		updateAccessor.removeElement(IViewModel.Domain.Content, PreventLinkToApprovedWorkItemEditor.EMPTY_PATH,
			action._rowEntry.getElement());

		// The function's result type is Void, so null is the only value to return.
		return null;
	}
}
