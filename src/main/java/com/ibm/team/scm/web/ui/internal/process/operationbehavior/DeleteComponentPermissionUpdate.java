/*
 * Removes one permission entry from the Content domain of the editor's view model store. The entry
 * to remove is the _modelEntry field of the delete action passed to the constructor.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * Action to remove a component, the model is the store used in the custom editor.
 */
class DeleteComponentPermissionUpdate implements IViewModelUpdateFunction<Void, RuntimeException> {

	private final StreamComponentsPermissionEditor.DeleteComponentPermissionAction action;
	
	DeleteComponentPermissionUpdate(StreamComponentsPermissionEditor.DeleteComponentPermissionAction action) {
		super();
		this.action = action;
	}

	
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		
		// An empty object array is passed as the path argument, the same way the copy update adds
		// entries.
		updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], action._modelEntry);
		
		return null;
	}
}
