/*
 * A list dialog of attribute names whose OK button is enabled only when there are real names to
 * choose from and one of them is selected. The initial state is set when the buttons are created,
 * and PickerSelectionListener applies the same rule again on each selection change.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import java.util.Collection;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

class PickCustomAttributeDialog extends ListDialog {
	final PickCustomAttributeRunnable runnable;
	private final Collection availableCustomAttributes;

	PickCustomAttributeDialog(PickCustomAttributeRunnable runnable,
			Shell shell, Collection availableCustomAttributes) {
		super(shell);
		this.runnable = runnable;
		this.availableCustomAttributes = availableCustomAttributes;
	}

	protected Control createDialogArea(Composite container) {
		Control dialogArea = super.createDialogArea(container);
		getTableViewer().addSelectionChangedListener(
				new PickerSelectionListener(this, availableCustomAttributes));
		return dialogArea;
	}

	// makes the OK button reachable from the selection listener in this package
	@Override
	protected Button getOkButton() {
		return super.getOkButton();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		Button OkButton = getOkButton();
		if (OkButton != null) {
			// With an empty collection the list shows only a placeholder message, so OK stays
			// disabled even if that row gets selected.
			OkButton.setEnabled(!availableCustomAttributes.isEmpty()
					&& !getTableViewer().getSelection().isEmpty());
		}
	}
}
