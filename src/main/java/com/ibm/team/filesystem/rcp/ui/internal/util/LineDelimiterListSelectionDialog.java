/*
 * Resizable list-selection dialog that shows its message in a wrapping label and keeps its bounds
 * in the plug-in's dialog settings.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class LineDelimiterListSelectionDialog extends ListSelectionDialog {

	private static final String DIALOG_SETTINGS_SECTION = "CollisionListSelectionDialogSettings"; //$NON-NLS-1$


	public LineDelimiterListSelectionDialog(Shell parentShell, Object input,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, String message) {
		super(parentShell, input, contentProvider, labelProvider, message);
		// RESIZE lets the user change the dialog's size, and getDialogBoundsSettings keeps the
		// bounds that result.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected Label createMessageArea(Composite composite) {
		Label superLabel = super.createMessageArea(composite);
		String message = superLabel.getText();
		
		// The superclass label is read, disposed and replaced by a wrapping label with a 450-pixel
		// width hint, so long messages wrap instead of widening the dialog.
		superLabel.dispose();
		
		Label realLabel = new Label(composite, SWT.WRAP);
		realLabel.setText(message);
		GridDataFactory.fillDefaults().grab(true, false).hint(450,SWT.DEFAULT).applyTo(realLabel);
		
		return realLabel;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = RcpUiPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
		// The section name is the same one CollisionListSelectionDialog uses, so both dialogs read
		// and write the same stored bounds; it is created on first use.
		if (section == null) {
			section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
		}
		return section;
	}

}
