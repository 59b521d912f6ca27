/*
 * Keeps the picker dialog's OK button in step with its list selection, enabling it only when real
 * attribute names exist and at least one row is selected. The button may not exist yet, so null is
 * checked first.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Button;

class PickerSelectionListener implements ISelectionChangedListener {
	final PickCustomAttributeDialog dialog;
	private final Collection availableCustomAttributes;

	PickerSelectionListener(
			PickCustomAttributeDialog dialog, Collection availableCustomAttributes) {
		this.dialog = dialog;
		this.availableCustomAttributes = availableCustomAttributes;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		Button OkButton = dialog.getOkButton();
		if (OkButton != null) {
			OkButton.setEnabled(!availableCustomAttributes.isEmpty()
					&& !dialog.getTableViewer().getSelection().isEmpty());
		}
	}
}
