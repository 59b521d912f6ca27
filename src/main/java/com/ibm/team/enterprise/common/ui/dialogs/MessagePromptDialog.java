package com.ibm.team.enterprise.common.ui.dialogs;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.nls.Messages;

import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Message prompt dialog
 * 
 */
public class MessagePromptDialog extends MessageDialog {

	protected boolean doNotDisplayDialog;
	protected IPreferenceStore preferenceStore;
	protected String displayDialogPreferenceId;
	protected Button doNotDisplayDialogCheckbox;

	/**
	 * Instances come from open(). When the store or the preference id is null, the dialog shows no
	 * checkbox.
	 */
	protected MessagePromptDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, IPreferenceStore preferenceStore,
			String displayDialogPreferenceId) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		this.preferenceStore = preferenceStore;
		this.displayDialogPreferenceId = displayDialogPreferenceId;
	}

	/**
	 * Create the "do not display this dialog again" checkbox
	 * 
	 * @param parent
	 *            the dialog
	 * @return the created button or null if none
	 */
	@Override
	protected Control createCustomArea(Composite parent) {
		// The checkbox needs both a store and an id. Without either, no custom area is added and
		// null is returned.
		if (preferenceStore != null && displayDialogPreferenceId != null) {
			Label label = new Label(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
			doNotDisplayDialogCheckbox = new Button(parent, SWT.CHECK);
			doNotDisplayDialogCheckbox.setText(Messages.MessagePromptDialog_DO_NOT_DISPLAY_DIALOG_LABEL);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(doNotDisplayDialogCheckbox);

			doNotDisplayDialogCheckbox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The preference means "display the dialog", so it holds the inverse of the
					// checkbox. Each toggle writes it at once, before the dialog closes, so Cancel
					// does not undo the choice.
					preferenceStore.setValue(displayDialogPreferenceId, !doNotDisplayDialogCheckbox.getSelection());
					// Only a persistent store is written out here; any other store keeps the value
					// in memory only. A failed save is logged, and the value stays set in memory.
					if (preferenceStore instanceof IPersistentPreferenceStore) {
						try {
							((IPersistentPreferenceStore) preferenceStore).save();
						} catch (IOException ex) {
							Activator.log(ex);
						}
					}
				}
			});
			return doNotDisplayDialogCheckbox;
		}
		return null;
	}

	/**
	 * Convenience method to open a simple message prompt dialog with dialog button
	 * based on the dialog style.
	 * 
	 * @param kind
	 *            the kind of dialog to open, one of the: {@link MessageDialog#ERROR}, {@link MessageDialog#INFORMATION},
	 *            {@link MessageDialog#QUESTION}, {@link MessageDialog#WARNING}, {@link MessageDialog#CONFIRM}, or
	 *            {@link MessageDialog#QUESTION_WITH_CANCEL} constants.
	 * @param parent
	 *            the parent shell of the dialog, or null if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param preferenceStore
	 *            the preference store or null for default preference store
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog or null not to offer the user the ability to hide the
	 *            dialog
	 * @return true if the user presses the OK button. false if the operation is cancelled
	 */
	public static boolean open(int kind, Shell parent, String title, String message, IPreferenceStore preferenceStore,
			String displayDialogPreferenceId) {
		IPreferenceStore targetPreferenceStore;
		// A null store falls back to this plug-in's default preference store.
		if (preferenceStore == null) {
			targetPreferenceStore = Activator.getDefault().getPreferenceStore();
		} else {
			targetPreferenceStore = preferenceStore;
		}
		// A boolean preference with no value and no default reads as false. The id therefore needs
		// a default of true, or the dialog is never shown. A suppressed dialog counts as OK, so
		// openQuestion returns true without asking.
		if (targetPreferenceStore != null && displayDialogPreferenceId != null
				&& !targetPreferenceStore.getBoolean(displayDialogPreferenceId)) {
			return true;
		}

		String[] dialogButtons;
		// Only QUESTION gets a Cancel button. Every other kind has OK alone, so its result is
		// false only when the dialog is closed without pressing OK.
		if (kind == MessageDialog.QUESTION) {
			dialogButtons = new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
		} else {
			dialogButtons = new String[] { IDialogConstants.OK_LABEL };
		}
		// Default button index 0 is OK.
		MessagePromptDialog dlg = new MessagePromptDialog(parent, title, null, message, kind, dialogButtons, 0,
				targetPreferenceStore, displayDialogPreferenceId);
		// SWT.SHEET asks for a sheet attached to the parent where the platform supports one.
		dlg.setShellStyle(dlg.getShellStyle() | SWT.SHEET);
		// open() returns the index of the pressed button. MessageDialog.OK is 0, so this test
		// holds only while OK stays first in dialogButtons.
		if (dlg.open() == MessageDialog.OK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * See {@link MessageDialog#openInformation(Shell, String, String)}
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog or null not to offer the user the ability to hide the
	 *            dialog
	 */
	public static void openInformation(Shell parent, String title, String message, String displayDialogPreferenceId) {
		// The result of open is dropped because an information dialog has no choice to report.
		open(MessageDialog.INFORMATION, parent, title, message, null, displayDialogPreferenceId);
	}

	/**
	 * See {@link MessageDialog#openInformation(Shell, String, String)}
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param preferenceStore
	 *            the preference store or null for default preference store
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog or null not to offer the user the ability to hide the
	 *            dialog
	 */
	public static void openInformation(Shell parent, String title, String message, IPreferenceStore preferenceStore,
			String displayDialogPreferenceId) {
		open(MessageDialog.INFORMATION, parent, title, message, preferenceStore, displayDialogPreferenceId);
	}

	/**
	 * See {@link MessageDialog#openWarning(Shell, String, String)}
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog or null not to offer the user the ability to hide the
	 *            dialog
	 */
	public static void openWarning(Shell parent, String title, String message, String displayDialogPreferenceId) {
		// The result of open is dropped because a warning dialog has no choice to report.
		open(MessageDialog.WARNING, parent, title, message, null, displayDialogPreferenceId);
	}

	/**
	 * See {@link MessageDialog#openWarning(Shell, String, String)}
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param preferenceStore
	 *            the preference store or null for default preference store
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog
	 */
	public static void openWarning(Shell parent, String title, String message, IPreferenceStore preferenceStore,
			String displayDialogPreferenceId) {
		open(MessageDialog.WARNING, parent, title, message, preferenceStore, displayDialogPreferenceId);
	}

	/**
	 * See {@link MessageDialog#openQuestion(Shell, String, String)}
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog or null not to offer the user the ability to hide the
	 *            dialog
	 * @return <code>true</code> if the user presses the OK button, <code>false</code> otherwise
	 */
	public static boolean openQuestion(Shell parent, String title, String message, String displayDialogPreferenceId) {
		return open(MessageDialog.QUESTION, parent, title, message, null, displayDialogPreferenceId);
	}

	/**
	 * See {@link MessageDialog#openQuestion(Shell, String, String)}
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param preferenceStore
	 *            the preference store or null for default preference store
	 * @param displayDialogPreferenceId
	 *            the preference identifier for hiding the dialog or null not to offer the user the ability to hide the
	 *            dialog
	 * @return <code>true</code> if the user presses the OK button, <code>false</code> otherwise
	 */
	public static boolean openQuestion(Shell parent, String title, String message, IPreferenceStore preferenceStore,
			String displayDialogPreferenceId) {
		return open(MessageDialog.QUESTION, parent, title, message, preferenceStore, displayDialogPreferenceId);
	}

}
