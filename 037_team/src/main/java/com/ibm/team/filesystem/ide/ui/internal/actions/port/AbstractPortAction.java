/*
 * Static helpers shared by the port actions. One closes an open port editor once its component has
 * no current patch and nothing left in the accept queue, asking the user first if a preference
 * allows it. Another shows a blocking notice when a merge is requested on a component that is not
 * loaded. The last counts the change nodes held in a repository, workspace and component keyed
 * map.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditor;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditorInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractPortAction extends AbstractActionDelegate {

    public static void closePortEditorIfNoPortsExist(IWorkbenchPart workbenchPart, IWorkspaceConnection workspace, IComponent component) {
        try {
            // The editor is only considered for closing when both conditions hold; while a patch
            // is current or the queue still has entries, nothing happens.
            if (workspace.getCurrentPatch(component) == null && workspace.getAcceptQueueSize(component) <= 0) {
                // The part may not adapt to a port editor, so the editor and its input are both
                // null-checked before use.
                PortEditor portEditor = (PortEditor)workbenchPart.getAdapter(PortEditor.class);
                PortEditorInput portEditorInput = portEditor != null ? portEditor.getPortEditorInput() : null;
                if (portEditor != null && portEditorInput != null) {
                    // Only the editor showing this same workspace and a component with the same
                    // item id is closed, so port editors for other components stay open.
                    if (portEditorInput.getWorkspace().equals(workspace) && portEditorInput.getComponent().sameItemId(component)) {
                        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
                        boolean showDialog = store.getBoolean("com.ibm.team.filesystem.ide.ui.show_close_port_editor_dialog"); //$NON-NLS-1$
                        if (showDialog) {
                            MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(
                                    workbenchPart.getSite().getShell(), 
                                    Messages.AbstractPortAction_CLOSE_PORT_EDITOR_DIALOG_TITLE, 
                                    NLS.bind(Messages.AbstractPortAction_CLOSE_PORT_EDITOR_DIALOG_MESSAGE, workspace.getName(),component.getName()),
                                    Messages.AbstractPortAction_CLOSE_PORT_EDITOR_DIALOG_DO_NOT_SHOW,
                                    false, // Set toggle state to false 
                                    null, null);
                            // The preference changes only when OK is pressed; a checked toggle
                            // stores false, which suppresses the dialog next time.
                            if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
                                store.setValue("com.ibm.team.filesystem.ide.ui.show_close_port_editor_dialog", !dialog.getToggleState()); //$NON-NLS-1$
                            }
                        }
                        // Runs whether or not the dialog was shown or confirmed.
                        portEditor.close(false);
                    }
                }
            }
        } catch (ComponentNotInWorkspaceException e) {
            // The exception is logged rather than rethrown, so the caller carries on and the
            // editor stays open.
            StatusUtil.log(UiPlugin.getDefault(), e);
        }
    }
    
	public static void showRequestMergeOnUnloadedComponentDialog(VersionableChangeNode versionableChangeNode) {
		String title = Messages.AbstractPortAction_COMPONENT_NOT_LOADED_DIALOG_TITLE;
	    // The message is filled with the versionable's type and its name.
	    String message = NLS.bind(Messages.AbstractPortAction_COMPONENT_NOT_LOADED_DIALOG_MESSAGE, versionableChangeNode.getVersionableType(false), versionableChangeNode.getName());
		// Waits if needed before opening the blocking dialog.
		DialogUtil.pauseIfNeededBeforeShowingDialog();	
		JFaceUtils.showMessageBlocking(title, message, MessageDialog.INFORMATION);
	}
	
    /**
     * Adds up the list sizes at the innermost level of the map. For example, one repository with
     * two workspaces, each holding one component with 3 and 2 nodes, gives 5; an empty map gives
     * 0.
     */
    public static int getNumVersionables(Map<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> versionableChangeNodeMap) {
        int num = 0;
        for (Entry<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> repoToWorkspaceMapEntry : versionableChangeNodeMap.entrySet()) {
            for (Entry<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
                for (Entry<UUID, List<VersionableChangeNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {
                    num += componentToVersionableChangesMap.getValue().size();
                }
            }
        }
        return num;
    }
}
