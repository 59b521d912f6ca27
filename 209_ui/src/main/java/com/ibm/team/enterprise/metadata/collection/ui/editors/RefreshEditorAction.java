package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.metadata.collection.ui.MetadataCollectionUIPlugin;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * An action that refreshes the metadata collection shown in the editor.
 */
public class RefreshEditorAction extends Action {

	private final MetadataCollectionEditor fEditor;
	private final Shell fEditorShell;

	/**
	 * Constructs a new instance and initializes it with default values.
	 *
	 * @param editor The editor this action works on.
	 * @param editorShell Used as parent for the confirmation dialog.
	 */
	public RefreshEditorAction(MetadataCollectionEditor editor, Shell editorShell) {
		super(Messages.RefreshEditorAction_TITLE);
		fEditor = editor;
		fEditorShell = editorShell;

		setImageDescriptor(MetadataCollectionUIPlugin.getImageDescriptor("icons/gen/refresh.gif")); //$NON-NLS-1$
	}

	/**
	 * Disabled while the editor is busy so a refresh cannot start during a running operation.
	 */
	protected void updateEnabledState() {
		if (fEditor.isBusy()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}

	public void run() {
		// Confirmation is asked only when the editor has unsaved changes. Declining leaves the
		// editor untouched.
		if (fEditor.isDirty() && !confirmRefresh()) {
			return;
		}
		fEditor.refreshMetadataCollection();
	}

	/**
	 * True only when the user confirms the dialog.
	 */
	protected boolean confirmRefresh() {
		String message = Messages.RefreshEditorAction_CONFIRM_DESCRIPTION;
		return MessageDialog.openConfirm(fEditorShell, Messages.RefreshEditorAction_CONFIRM_TITLE, message);
	}

}
