/*
 * Applies a copy action's results to the editor's view model store. It takes arrays of permission
 * entries from a map under the keys "add" and "edit". Each added entry is inserted into the
 * Content domain. Each edited entry is removed and then inserted again, so it replaces the element
 * already in the store.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * Action to copy a component, the model is the store used in the custom editor.
 */
class CopyComponentPermissionUpdate implements IViewModelUpdateFunction<Void, RuntimeException> {

	private final StreamComponentsPermissionEditor.CopyComponentPermissionAction action;
	/**
	 * Both keys must map to arrays of permission model entries, because run casts each value and
	 * loops over it directly.
	 */
	private final JSMap updatedAddedEntries; 
	
	CopyComponentPermissionUpdate(StreamComponentsPermissionEditor.CopyComponentPermissionAction action, JSMap updatedAddedEntries) {
		super();
		this.action = action;
		this.updatedAddedEntries = updatedAddedEntries;
	}

	
	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		
		// New entries are added in array order, each with an empty object array as the path
		// argument.
		StreamComponentsPermissionEditor.ComponentsPermissionModelEntry[] entries = (StreamComponentsPermissionEditor.ComponentsPermissionModelEntry[]) updatedAddedEntries.get("add");
		for (StreamComponentsPermissionEditor.ComponentsPermissionModelEntry entry: entries) {
			updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
		}
		
		// The same variable is reused for the edited entries once the added ones are in the store.
		entries = (StreamComponentsPermissionEditor.ComponentsPermissionModelEntry[]) updatedAddedEntries.get("edit");
		for (StreamComponentsPermissionEditor.ComponentsPermissionModelEntry entry: entries) {
			// Removing first keeps one element per edited entry in the store, rather than a second
			// copy next to the old one.
			updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], entry);
			updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
		}

		// A Void result can only be null.
		return null;
	}
}
