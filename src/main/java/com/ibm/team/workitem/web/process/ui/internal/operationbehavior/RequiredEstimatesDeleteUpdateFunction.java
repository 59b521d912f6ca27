/*
 * Deletes one row inside a view-model update. It removes the entry from the backing model, marks
 * that model as having pending changes, and then removes the row's element from the Content domain
 * at the root path.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesDeleteAction;

class RequiredEstimatesDeleteUpdateFunction implements
		IViewModelUpdateFunction<Void, RuntimeException> {
	final RequiredEstimatesDeleteAction action;

	RequiredEstimatesDeleteUpdateFunction(
			RequiredEstimatesDeleteAction action) {
		this.action = action;
	}

	public Void run(IViewModelUpdater updateAccessor)
			throws RuntimeException {
		action._model.removeEntry(action._modelEntry);
		action._model._changesPending = true;
		// The element comes from the action's row entry, so the view removes the same row whose
		// model entry was removed above.
		updateAccessor.removeElement(IViewModel.Domain.Content, RequiredEstimatesGridViewer.EMPTY_PATH, action._rowEntry.getElement());
		return null;
	}
}
