/*
 * View model update that deletes one grid row along with its backing data: it removes the row's
 * element from the content domain at the empty path, then removes the matching entry from the
 * delete action's model, keeping grid and data in step.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.DeleteAction;

class ConditionDeleteEntryUpdate implements IViewModelUpdateFunction<Void, RuntimeException> {

	final DeleteAction deleteAction;

	ConditionDeleteEntryUpdate(DeleteAction action) {
		deleteAction = action;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		// The element is taken from the row entry that the delete action holds.
		updateAccessor.removeElement(IViewModel.Domain.Content, AbstractAttributesByConditionGridViewer.EMPTY_PATH, deleteAction._rowEntry.getElement());
		deleteAction._model.removeEntry(deleteAction._modelEntry);
		return null;
	}

}
