/*
 * Model update run when a row is deleted from the workflow action tab. It removes the row's entry
 * from the tab model, flags that model as having pending changes, and removes the row's element
 * from the grid's Content domain.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * 
 * This is the update executed to remove the entry from the delete action.
 */
class ESignatureWorkFlowTabDeleteUpdate implements
		IViewModelUpdateFunction<Void, RuntimeException> {
	/**
	 * The delete action supplies the tab model, the model entry and the grid row entry that run
	 * uses.
	 */
	final ESignatureTabGridViewer.ESignatureWorkFlowTabDeleteAction action;

	ESignatureWorkFlowTabDeleteUpdate(
			ESignatureTabGridViewer.ESignatureWorkFlowTabDeleteAction action) {
		this.action = action;
	}

	@Override
	public Void run(IViewModelUpdater updateAccessor)
			throws RuntimeException {
		// The model is changed before the view, so both hold the same rows.
		action._model.removeEntry(action._modelEntry);
		action._model._changesPending = true;
		// EMPTY_PATH is given as the parent path, so the removal targets a top-level row of the
		// Content domain.
		updateAccessor.removeElement(IViewModel.Domain.Content, ESignatureTabGridViewer.EMPTY_PATH,
				action._rowEntry.getElement());
		return null;
	}
}
