/*
 * Lets the user edit a build property by choosing a repository workspace in a dialog and storing
 * the chosen workspace's UUID string as the value. When the value is shown, the UUID is turned
 * back into the workspace's name by fetching the item from the repository. Validation only checks
 * that the text parses as a UUID. Fetching and the dialog sit in protected methods, so subclasses
 * can replace them.
 */
package com.ibm.team.build.internal.ui.properties;

import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class WorkspacePropertyEditor extends AbstractBuildPropertyEditor {

    @Override
    public boolean editProperty(IBuildPropertyEditorContext context) {
        IWorkspace selectedWorkspace = openWorkspaceChooserDialog(context.getShell(), context.getTeamRepository());
        if (selectedWorkspace != null) {
            // The UUID string, not the name, is stored, so a renamed workspace still resolves.
            context.getProperty().setValue(selectedWorkspace.getItemId().getUuidValue());
            return true;
        }

        return false;
    }

    @Override
    public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        String workspaceUuid = context.getProperty().getValue();
        String label = workspaceUuid;
        // An empty value is shown as the empty string, with no repository call.
        if (workspaceUuid.length() > 0) {
            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUuid), null);
            IWorkspace workspace = fetchWorkspace(workspaceHandle, context.getTeamRepository(), monitor);
            label = workspace.getName();
        }
        return label;
    }

    protected IWorkspace fetchWorkspace(IWorkspaceHandle workspaceHandle, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        // Passing 0 as the flags argument fetches the complete item with no extra options.
        return (IWorkspace) teamRepository.itemManager().fetchCompleteItem(workspaceHandle, 0, monitor);
    }

    protected IWorkspace openWorkspaceChooserDialog(Shell shell, ITeamRepository teamRepository) {
        // The dialog is limited to workspaces, so streams cannot be chosen; a null wrapper means
        // nothing was selected, and editProperty then leaves the value unchanged.
        AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, teamRepository, null, WORKSPACES_OR_STREAMS.WORKSPACES, null);
        if (wrapper != null) {
            return wrapper.getWorkspace();
        }
        return null;
    }

    @Override
    public boolean isValueSane(String value) {
        return isUUIDSane(value);
    }

    /**
     * Only IllegalArgumentException from UUID.valueOf counts as malformed; any other exception
     * propagates to the caller.
     */
    private boolean isUUIDSane(String uuid) {
        try {
            @SuppressWarnings("unused")
            UUID myUUID = UUID.valueOf(uuid);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
