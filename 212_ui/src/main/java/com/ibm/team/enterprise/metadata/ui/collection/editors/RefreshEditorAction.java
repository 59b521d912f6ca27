/*
 * Reloads the metadata collection editor through the editor's refreshMetadataCollection. If the
 * editor has unsaved changes, it first asks the user to confirm; otherwise it reloads at once.
 * Like the new-namespace action, it is enabled only while the editor is not busy.
 */
package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to refresh the current metadata collection editor
 */
public class RefreshEditorAction extends Action {

	private final MetadataCollectionEditor fEditor;
	private final Shell fEditorShell;

	
	public RefreshEditorAction(MetadataCollectionEditor editor,
			Shell editorShell) {
		super(Messages.RefreshEditorAction_TITLE);
		this.fEditor = editor;
		this.fEditorShell = editorShell;
		setImageDescriptor(MetadataUIPlugin.getImageDescriptor("icons/gen/refresh.gif")); //$NON-NLS-1$
	}
	
	protected void updateEnabledState() {
		if (fEditor.isBusy()) {
			setEnabled(false);
			return;
		}
		setEnabled(true);
	}
	
	/**
	 * Refreshes the current {@link MetadataCollectionEditor}
	 */
	public void run() {
		// A dirty editor is refreshed only if the user confirms.
		if (fEditor.isDirty()) {
			if (!confirmRefresh()) {
				return;
			}
		}
		fEditor.refreshMetadataCollection();

	}
	
	protected boolean confirmRefresh() {
		String message = Messages.RefreshEditorAction_CONFIRM_DESCRIPTION;
		return MessageDialog.openConfirm(fEditorShell, Messages.RefreshEditorAction_CONFIRM_TITLE, message);
	}


}
