/*
 * Extends the workbench list-selection dialog with a wrapping message, an optional extra button
 * and an optional help context. When the constructor flag is set, createDialogArea adds a button
 * beside select-all that re-checks every initially selected element, and disables it when there
 * are none. The dialog is resizable, and its size and position are kept in the plug-in's dialog
 * settings between openings.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class CollisionListSelectionDialog extends ListSelectionDialog {

	private static final int SELECT_OUT_OF_SYNC_ID = 1025;

	private static final String DIALOG_SETTINGS_SECTION = "CollisionListSelectionDialogSettings"; //$NON-NLS-1$

	private final boolean createOutOfSyncButton;

	private final String helpContextId;

	public CollisionListSelectionDialog(Shell parentShell, Object input,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, String message,
			boolean createOutOfSyncButton, String helpContextId) {
		super(parentShell, input, contentProvider, labelProvider, message);
		this.helpContextId = helpContextId;
		// RESIZE lets the user change the dialog's size, and getDialogBoundsSettings keeps the
		// bounds that result.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.createOutOfSyncButton  = createOutOfSyncButton;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		if(createOutOfSyncButton){
			Button selectAllButton = getButton(IDialogConstants.SELECT_ALL_ID);
			// The new button goes into the select-all button's composite, and moveBelow places it
			// right after select-all in that row.
			Composite buttonComposite = selectAllButton.getParent();
			Button selectOutOfSyncButton = createButton(buttonComposite, SELECT_OUT_OF_SYNC_ID, Messages.CollisionListSelectionDialog_0, false);
			selectOutOfSyncButton.moveBelow(selectAllButton);
			// With no initial selections the button would do nothing, so it starts disabled.
			if(this.getInitialElementSelections().isEmpty()){
				selectOutOfSyncButton.setEnabled(false);
			}
			SelectionListener listener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Re-checks each initially selected element and unchecks nothing the user has
					// checked since.
					if(!getInitialElementSelections().isEmpty()){
						CheckboxTableViewer viewer = getViewer();
						for (Object itemToSelect : getInitialElementSelections()) {
							viewer.setChecked(itemToSelect, true);
						}
					}
				}
			};
			selectOutOfSyncButton.addSelectionListener(listener);
		}
		
		if(helpContextId != null) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();
			// The help is set on the shell, which exists once super.createDialogArea has run, so
			// the whole dialog uses this context.
			helpSystem.setHelp(getShell(), helpContextId);
		}
		
		return composite;
	}
	
	@Override
	protected Label createMessageArea(Composite composite) {
		Label superLabel = super.createMessageArea(composite);
		String message = superLabel.getText();
		
		// The superclass label is read, disposed and replaced by a wrapping label whose 300-pixel
		// width hint makes long messages wrap instead of widening the dialog.
		superLabel.dispose();
		
		Label realLabel = new Label(composite, SWT.WRAP);
		realLabel.setText(message);
		GridDataFactory.fillDefaults().grab(true, false).hint(300,SWT.DEFAULT).applyTo(realLabel);
		
		return realLabel;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = RcpUiPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
		// The section is created the first time, so later openings find the stored bounds.
		if (section == null) {
			section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
		}
		return section;
	}

}
