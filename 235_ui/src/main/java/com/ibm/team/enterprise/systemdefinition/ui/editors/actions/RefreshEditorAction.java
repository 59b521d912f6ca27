package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractActionFormEditor;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Editor refresh toolbar action.
 * 
 */
public class RefreshEditorAction extends Action {

	private final AbstractActionFormEditor fEditor;
	private final Shell fEditorShell;

	/**
	 * Constructor.
	 * 
	 * @param editor
	 *            SCLM editor
	 * @param editorShell
	 *            Shell reference. Needed to prevent data loss when dirty editor
	 *            is refreshed.
	 * 
	 */
	public RefreshEditorAction(AbstractActionFormEditor editor, Shell editorShell) {
		super(Messages.RefreshEditorAction_RefreshButtonToolTip);

		ValidationHelper.validateNotNull("editor", editor); //$NON-NLS-1$
		ValidationHelper.validateNotNull("editorShell", editorShell); //$NON-NLS-1$

		fEditor = editor;
		fEditorShell = editorShell;
		setImageDescriptor(Activator.getImageDescriptor("icons/gen/refresh.gif")); //$NON-NLS-1$
	}

	/**
	 * Updats the enabled state of the action.
	 */
	public void updateEnabledState() {
		// Disable refresh action if editor is busy or is dealing with a new
		// uncommitted item.
		if (fEditor.isBusy()) {
			// Refresh stays disabled while the editor is busy and for an item that has never been
			// saved. Otherwise it is enabled.
			setEnabled(false);
			return;
		}

		// We do not want to support refresh of a new item.
		if (fEditor.isNewItem()) {
			setEnabled(false);
			return;
		}

		setEnabled(true);
	}

	/***
	 * Run the action.
	 */
	@Override
	public void run() {
		// Unsaved edits are discarded by the refresh, so a dirty editor asks first. A clean editor
		// refreshes without a prompt.
		if (fEditor.isDirty()) {
			if (!confirmRefresh()) {
				return; // cancelled
			}
		}

		fEditor.refreshSystemDefinition();
	}

	/**
	 * Prompts the user for confirmation before discarding data.
	 * 
	 * @return Returns true if the user says OK. Returns false if the user
	 *         answers Cancel
	 */
	protected boolean confirmRefresh() {
		// The message names the system definition type shown in the editor. The editor's shell
		// parents the modal dialog.
		String message = NLS.bind(Messages.RefreshEditorAction_RefreshConfirmDialogMessage, fEditor.getSystemDefinitionTypeName());
		return MessageDialog.openConfirm(fEditorShell, Messages.RefreshEditorAction_RefreshConfirmDialogTitle, message);
	}

}
