package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class RefreshAction extends Action {

    private final BuildableSubsetEditor fEditor;
    private final Shell fEditorShell;

    public RefreshAction(BuildableSubsetEditor editor, Shell editorShell) {
        fEditor = editor;
        fEditorShell = editorShell;
        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/refresh.gif"));//$NON-NLS-1$
        setToolTipText(Messages.BuildableSubsetEditor_ACTION_REFRESH_TOOLTIP);
    }

    @Override
    public void run() {
        // Confirmation is asked only when there are unsaved edits. Declining keeps the edits and
        // skips the refresh.
        if (fEditor.isDirty()) {
            if (!confirmRefresh()) {
                return;
            }
        }
        fEditor.refreshSubset(true);
    }

    /**
     * Checks whether or not the user wishes to refresh the subset. Warns the user that she will lose her
     * modifications and asks for confirmation, asking whether or not she really wants to drop her modifications.
     * @return true if she agreed, false otherwise
     */
    protected boolean confirmRefresh() {
        String message = Messages.BuildableSubsetEditor_ACTION_REFRESH_CONFIRM_DESCRIPTION;
        return MessageDialog.openConfirm(fEditorShell, Messages.BuildableSubsetEditor_ACTION_REFRESH_CONFIRM_TITLE, message);
    }

    /**
     * Computes the enablement state for this Action and sets the flag accordingly.
     * <p>
     * The refresh action is enabled if we're not busy and are not creating a new subset
     */
    public void updateEnabledState() {
        // A new subset has nothing stored to reload, so refresh stays disabled for it. It also
        // stays disabled while the editor is busy.
        boolean isEnabled = !fEditor.isNewSubset() && !fEditor.isBusy();
        setEnabled(isEnabled);
    }

}
