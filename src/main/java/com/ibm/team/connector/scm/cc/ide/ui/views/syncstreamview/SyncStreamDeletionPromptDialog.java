package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a simple popup confirmation dialog for deleting a ClearCase SCM Synchronized Stream. The deletion will not be processed if the "OK" button
 * is not clicked.
 *
 */
public class SyncStreamDeletionPromptDialog extends MessageDialog {

	private Button m_forceDeletionButton;
	/**
	 * Stays false unless the user toggles the check box.
	 */
	private boolean m_bForceDeletion = false;

	/**
	 * Constructor that constructs a very simple prompt dialog to ensure the user intended to delete a synchronized stream.
	 * Contents of the dialog are fed from external parameters like the title and the prompt.
	 * @param parentShell - Parent shell this dialog is derived upon
	 * @param dialogTitle - Title of the simple prompt dialog
	 * @param dialogMessage - Confirmation message of the action being taken.
	 */
	public SyncStreamDeletionPromptDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
		// Index 0 makes OK the default button, and a return code of 0 from open() means OK was
		// pressed.
		super(parentShell, dialogTitle, null, dialogMessage, MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
	}
	
	/**
	 * Override to allow custom contents the dialog. Allow a button to be added to the details portion of the dialog.
	 * @param parent the parent composite to contain the custom area
	 * @return the custom area control
	 */
	@Override
	protected Control createCustomArea(Composite parent) {
		
		m_forceDeletionButton = new Button(parent, SWT.CHECK);
		m_forceDeletionButton.setText(Messages.SyncStreamDeletionPromptDialog_DELETE_ACTIVE_SYNCSTREAMS_BUTTON);
		
		SelectionAdapter adapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The choice is copied into a field as it changes, so forceDeletion() can still
				// report it after the dialog and its check box have been disposed.
				m_bForceDeletion = m_forceDeletionButton.getSelection();
			}			
		};
		m_forceDeletionButton.addSelectionListener(adapter);

		// Returns the parent composite, not the check box itself.
		return parent;
	}
	
	/**
	 * Override to explicitly indicate whether or not focus should be given to the custom area.
	 * @return focus - true is assigned focus. If false the default button will be given focus.
	 */
	@Override
	protected boolean customShouldTakeFocus() {
		// Initial focus goes to the custom area rather than to the default OK button.
		return true;
	}
	
	/**
	 * This utility method will indicate if the user selected the force deletion check box.
	 * @return true if the force deletion check box was selected
	 */
	public boolean forceDeletion() {
		return m_bForceDeletion;
	}
}
