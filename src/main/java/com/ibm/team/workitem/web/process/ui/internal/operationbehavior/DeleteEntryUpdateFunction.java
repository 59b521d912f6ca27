/*
 * Removes one row from the implied attributes grid as a view-model update. It drops the delete
 * action's entry from the backing model, marks the model as having pending changes, and then
 * removes the row's element from the content domain at the empty path.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class DeleteEntryUpdateFunction implements IViewModelUpdateFunction<Void, RuntimeException> {
	final ImpliedAttributesTabGridViewer.ImpliedAttributesTabDeleteAction deleteAction;

	DeleteEntryUpdateFunction(
			ImpliedAttributesTabGridViewer.ImpliedAttributesTabDeleteAction deleteAction) {
		this.deleteAction = deleteAction;
	}

	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		deleteAction._model.removeEntry(deleteAction._modelEntry);
		// The flag is raised together with the model edit, so a row deleted here counts as an
		// unsaved change.
		deleteAction._model._changesPending = true;
		updateAccessor.removeElement(IViewModel.Domain.Content, ImpliedAttributesTabGridViewer.EMPTY_PATH,
				deleteAction._rowEntry.getElement());
		return null;
	}
}
