/*
 * Toolbar action that reloads the editor's build item. When there are unsaved changes, it asks the
 * user to confirm first. updateEnabledState keeps the action disabled while the editor is busy or
 * the item is new, and enables it otherwise. The constructor rejects a null editor or shell,
 * because run and confirmRefresh use both without checking.
 */
package com.ibm.team.build.internal.ui.editors;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class RefreshEditorAction extends Action {	
	
	private final BuildItemEditor fEditor;
	private final Shell fEditorShell;
	
	public RefreshEditorAction(BuildItemEditor editor, Shell editorShell) {
		super(Messages.RefreshEditorAction_RefreshButtonToolTip);
		ValidationHelper.validateNotNull("editor", editor); //$NON-NLS-1$
		ValidationHelper.validateNotNull("editorShell", editorShell); //$NON-NLS-1$
		fEditor = editor;
		fEditorShell = editorShell;
		setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Disables the action while the editor is busy or the item is new.
	 */
	protected void updateEnabledState() {
		
		if (fEditor.isBusy()) {
			setEnabled(false);
		}
		else if (fEditor.isNewItem()) {
			setEnabled(false);
		}
		else {
			setEnabled(true);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// A clean editor refreshes without a prompt; a dirty one refreshes only if the user
		// presses OK, since openConfirm returns false on Cancel or when the dialog is closed.
		if (fEditor.isDirty()) {
			if (!confirmRefresh()) {
				return;
			}
		}
		fEditor.refreshBuildItem();
	}
	
	protected boolean confirmRefresh() {
		return MessageDialog.openConfirm(fEditorShell, Messages.RefreshEditorAction_RefreshConfirmDialogTitle, Messages.RefreshEditorAction_EDITOR_MODIFIED);
	}
}
