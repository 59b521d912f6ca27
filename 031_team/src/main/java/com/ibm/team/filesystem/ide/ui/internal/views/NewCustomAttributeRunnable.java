/*
 * Prompts on the UI thread for a new attribute, starting with empty name and value fields, when no
 * project area is available to offer defined names.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyDialog;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.window.Window;

class NewCustomAttributeRunnable implements Runnable {
	final FetchCustomAttributesOperation operation;

	NewCustomAttributeRunnable(FetchCustomAttributesOperation operation) {
		this.operation = operation;
	}

	public void run() {
		SCMPropertyDialog editDialog = new SCMPropertyDialog(operation.section.control.getShell(), "", "", //$NON-NLS-1$ //$NON-NLS-2$
				Messages.CustomAttributeSection_8,
				Messages.AbstractCustomAttributeSection_EditCustomAttributeDialogDescription,
				true, operation.section.getHelpContextIdForAdd());


		int result = editDialog.open();
		// Adds only on OK with a property entry whose name is non-null. The value may be null,
		// which CustomAttributeEntry stores as empty. Enablement is recomputed afterwards.
		if (result == Window.OK
				&& editDialog.getPropertyEntry() != null
				&& editDialog.getPropertyEntry().getName() != null) {
			SCMPropertyEntry propertyEntry = editDialog.getPropertyEntry();
			CustomAttributeEntry entry = new CustomAttributeEntry(propertyEntry.getName(), propertyEntry.getValue());
			operation.section.addCustomAttribute(entry);
			operation.section.updateEnablement();
		}
	}
}
