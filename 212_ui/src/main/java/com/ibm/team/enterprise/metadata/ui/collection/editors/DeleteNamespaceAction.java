/*
 * Toolbar action that asks the user to confirm, then has the metadata collection editor delete its
 * current namespace. The constructor sets the label, icon and tooltip, and run only calls the
 * editor once confirmDelete returns true.
 */
package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Deletes the currently viewed namespace
 * 
 */
public class DeleteNamespaceAction extends Action {

	private final Shell fEditorShell;
	private final MetadataCollectionEditor fEditor;
	
	/**
	 * 
	 * @param editor The current editor
	 * @param editorShell The current shell
	 */
	public DeleteNamespaceAction(MetadataCollectionEditor editor, Shell editorShell) {
		super(Messages.DeleteNamespaceAction_TITLE);
		this.fEditor = editor;
		this.fEditorShell = editorShell;
		
		setImageDescriptor(MetadataUIPlugin.getImageDescriptor("icons/elcl16/removenamespace.gif")); //$NON-NLS-1$
		setToolTipText(Messages.DeleteNamespaceAction_TOOLTIP);
	}
	
	@Override
	public void run() {
		// openConfirm returns false when the user cancels or closes the dialog, so the namespace
		// is left untouched.
		if (!confirmDelete()) {
			return;
		}
		
		this.fEditor.deleteCurrentNamespace();		
	}
	
	private boolean confirmDelete() {
		// Confirm the delete with the user
		String message = Messages.DeleteNamespaceAction_DIALOG_MESSAGE;
		// The editor's shell is the dialog's parent.
		return MessageDialog.openConfirm(fEditorShell, Messages.DeleteNamespaceAction_DIALOG_TITLE, message);
	}
}
