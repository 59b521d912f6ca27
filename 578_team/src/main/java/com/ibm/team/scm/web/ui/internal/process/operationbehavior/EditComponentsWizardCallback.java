/*
 * Receives the result of the edit-permissions wizard and merges the chosen source workspaces into
 * the permission. It stores the permission in the editor model for the action's entry, then has
 * the row's view model update that row.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class EditComponentsWizardCallback implements EditComponentsPermissionWizard.IEditComponentsWizardCallback {

	final StreamComponentsPermissionEditor.EditComponentPermissionAction action;
	
	EditComponentsWizardCallback(StreamComponentsPermissionEditor.EditComponentPermissionAction action) {
		super();
		this.action = action;
	}

	public void invoke(StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper permission, JSMap<String> sourceWorkspaces) {
		// With no workspaces, the permission is passed on as given, possibly null. With workspaces
		// and a null permission, a new wrapper is built with false and null for its other
		// arguments.
		if (sourceWorkspaces != null) {
			if (permission == null) {
				permission = new StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper(false, null, sourceWorkspaces);
			}else{
				permission.setSourceWorkspaces(sourceWorkspaces);
			}

		}

		action._model.editComponentPermissions(action._modelEntry, permission);
		// The editor model is changed first, so that updating the row inside updateModel shows the
		// permission that was just stored.
		action._rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				updateAccessor.update(action._rowEntry, null);
				return null;
			}
		});
	}
}
