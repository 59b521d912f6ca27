/*
 * Runs on the UI thread to let the user pick one of the project area's defined attribute names
 * that is not yet set, then asks for its value and adds the result to the section. The collection
 * it receives is trimmed in place and shared with the picker dialog and its selection listener,
 * which read it to decide whether OK can be enabled.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyDialog;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ListDialog;

class PickCustomAttributeRunnable implements Runnable {
	final FetchCustomAttributesOperation operation;
	private final Collection availableCustomAttributes;

	PickCustomAttributeRunnable(FetchCustomAttributesOperation operation,
			Collection collection) {
		this.operation = operation;
		this.availableCustomAttributes = collection;
	}

	public void run() {
		// Remove those attributes that are already set
		if (! availableCustomAttributes.isEmpty()) {
			// For example, with names a, b and c available and the table already holding b, the
			// picker lists only a and c.
			for (Object o : operation.section.getElements(operation.section.viewer.getInput())) {
				if (o instanceof CustomAttributeEntry) {
					CustomAttributeEntry entry = (CustomAttributeEntry) o;
					availableCustomAttributes.remove(entry.getName());
				}
			}
		}

		String customAttribute = null;

		ListDialog pickerDialog = new PickCustomAttributeDialog(this,
				operation.section.control.getShell(), availableCustomAttributes);
		pickerDialog.setLabelProvider(new LabelProvider());
		pickerDialog.setContentProvider(ArrayContentProvider.getInstance());
		// An empty collection is shown as a single placeholder message rather than an empty list.
		// The collection itself stays empty, so the OK-button rule still holds.
		pickerDialog
				.setInput(availableCustomAttributes.isEmpty() ? Arrays
						.asList(Messages.AbstractCustomAttributeSection_NoCustomAttributesNode)
						: availableCustomAttributes);
		pickerDialog
				.setTitle(Messages.AbstractCustomAttributeSection_PickCustomAttributeDialogTitle);
		pickerDialog
				.setMessage(Messages.AbstractCustomAttributeSection_PickCustomAttributeDialogDescription);
		pickerDialog.setHelpAvailable(false);

		pickerDialog.open();
		Object[] selection = pickerDialog.getResult();
		// getResult is null when the dialog is cancelled, and only the first chosen element is
		// used.
		if (selection != null && selection.length != 0) {
			customAttribute = (String) selection[0];
		}

		// Checking the collection again keeps the placeholder message from being taken as an
		// attribute name.
		if (!availableCustomAttributes.isEmpty() && customAttribute != null) {
			// The value dialog is pre-filled with the picked name and an empty value.
			SCMPropertyDialog editDialog = new SCMPropertyDialog(
					operation.section.control.getShell(), customAttribute, "",  //$NON-NLS-1$
					Messages.CustomAttributeSection_7,
					Messages.AbstractCustomAttributeSection_AddCustomAttributeDialogDescription,
					false, operation.section.getHelpContextIdForAdd());


			int result = editDialog.open();
			// Uses the same acceptance rule as a free-form add: OK with a property entry that has
			// a non-null name.
			if (result == Window.OK
					&& editDialog.getPropertyEntry() != null
					&& editDialog.getPropertyEntry().getName() != null) {
				SCMPropertyEntry propertyEntry = editDialog.getPropertyEntry();
				CustomAttributeEntry entry = new CustomAttributeEntry(
						propertyEntry.getName(), propertyEntry.getValue());
				operation.section.addCustomAttribute(entry);
				operation.section.updateEnablement();
			}
		}
	}
}
