/*
 * Adds every child component in the hierarchy of the selected components to the accept selection
 * before the inherited accept runs. addSubcomponentsToSelection asks WorkspaceUpdateUtil for the
 * children and fills two lists: conflicting components and components with multiple participants.
 * Conflicts stop the action with an error. Multiple participants make
 * promptForMultipleParticipants ask the user, on the UI thread, whether to include them, skip them
 * or cancel. The enabled state is delegated to ComponentSyncUtil.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class AcceptWithHierarchyAction extends AcceptAction {
    
    public static final String ID = "com.ibm.team.filesystem.ui.changes.actions.AcceptWithHierarchyAction"; //$NON-NLS-1$
    
    /**
     * Return codes of promptForMultipleParticipants; 2, for cancel, has no constant and is
     * compared as a literal.
     */
    private static final int ALL = 0;
    private static final int SKIP = 1;

    @Override
    protected boolean addSubcomponentsToSelection(Collection selection, Shell shell) {
        // Both lists start empty and are filled by getComponentHierarchyChildren, so their
        // contents are only meaningful after that call.
        List<IComponentSyncContext> conflictingComponents = new ArrayList<IComponentSyncContext> ();
        List<IComponentSyncContext> multipleParticipants = new ArrayList<IComponentSyncContext> ();
        Collection<IComponentSyncContext> allChildren = WorkspaceUpdateUtil.getComponentHierarchyChildren(selection, false, conflictingComponents, multipleParticipants);
        if (!conflictingComponents.isEmpty()) {
            DialogUtil.openError(
                shell,
                Messages.AcceptWithHierarchyAction_MismatchedFlowTargetsDialogTitle,
                Messages.AcceptWithHierarchyAction_MismatchedFlowTargetsDialogMessage);
            // Returning false leaves the selection untouched and tells the caller not to go on
            // with the accept.
            return false;
        }
        if (!multipleParticipants.isEmpty()) {
            int result = promptForMultipleParticipants(shell, multipleParticipants);
            // 2 means the user cancelled the dialog
            if (result == 2) {
                return false;
            } else if (result == SKIP) {
                // Skipping drops these components from the user's own selection as well as from
                // the found children, so none of them is accepted. Removing them only from
                // allChildren would let selected ones through.
                selection.removeAll(multipleParticipants);
                allChildren.removeAll(multipleParticipants);
            }
        }
        selection.addAll(allChildren);
        return true;
    }
    
    /**
     * Returns ALL (0), SKIP (1) or 2 for cancel.
     */
    private int promptForMultipleParticipants(Shell shell, List<IComponentSyncContext> multipleParticipants) {
        // A one-element array because the anonymous Runnable can only capture final locals but
        // must hand back the dialog's answer.
        final int[] result = new int[1];

        final Collection<IComponentSyncContext> streamElements = new ArrayList<IComponentSyncContext>();
        final Collection<IComponentSyncContext> workspaceElements = new ArrayList<IComponentSyncContext>();
        for (IComponentSyncContext component : multipleParticipants) {
            IWorkspaceSyncContext wsContext = ComponentSyncUtil.getWorkspaceContext(component);
            // A component with no workspace context counts as a workspace participant, not a
            // stream one.
            if (null != wsContext && wsContext.getLocal().isStream()) {
                streamElements.add(component);
            } else {
                workspaceElements.add(component);
            }
        }
        // syncExec blocks until the dialog closes on the display thread, so result[0] is set by
        // the time it is returned.
        shell.getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                String dialogtitle = Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_Title;
                String dialogMessage;
                // Only when every participant is in a stream, and none in a workspace, does the
                // stream wording show; every other case uses the general message.
                if (streamElements.isEmpty() && workspaceElements.isEmpty()) {
                    dialogMessage = Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_Message;
                }
                else if (!streamElements.isEmpty() && workspaceElements.isEmpty()) {
                    dialogMessage = Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_MessageStream;
                }
                else if (streamElements.isEmpty() && !workspaceElements.isEmpty()) {
                    dialogMessage = Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_Message;
                }
                else {
                    dialogMessage = Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_Message;
                }
                String[] buttons = new String[] {
                    Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_ALLButtonText,
                    Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_SkipButtonText,
                    Messages.AcceptWithHierarchyAction_MultipleParticipantsDialog_CancelButtonText
                };
                // The last argument, 0, makes the ALL button the default.
                MessageDialog messageDialog = new MessageDialog(shell, dialogtitle, null, dialogMessage, MessageDialog.QUESTION, buttons, 0);
                int dialogResult = messageDialog.open();
                switch (dialogResult) {
                case 0:
                    result[0] = ALL;
                    break;
                case 1:
                    result[0] = SKIP;
                    break;
                // Any value other than the first two buttons, including the Cancel button at index
                // 2 or a dialog closed without a button, counts as cancel.
                default:
                    result[0] = 2;
                    break;
                }
            }
        });
        return result[0];
    }
    
    @Override
    protected boolean calculateEnabledState(Collection selection) {
        return ComponentSyncUtil.enableAcceptHierarchy(selection);
    }
}
