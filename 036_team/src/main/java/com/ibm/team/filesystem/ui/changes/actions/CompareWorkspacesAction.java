/*
 * Compares one selected workspace or snapshot element with a second one that the user picks from a
 * selection dialog. selectionChanged enables the action for one non-null element whose workspace,
 * when it has a workspace context, is tracked. run turns the element into a SnapshotId and asks
 * the user for the other side. It then opens the comparison in the changes view.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action launches a comparison view for two workspaces
 *
 */
public class CompareWorkspacesAction extends AbstractActionDelegate {
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
   	if (sel.size() != 1)
   		return;
   	
		Object first = sel.getFirstElement();
		// An element that does not convert to a SnapshotId ends run before any dialog is shown.
		SnapshotId firstWorkspace = WrapperUtil.getSnapshotFromWrapper(first);
		if (firstWorkspace == null)
			return;
		// The selected workspace is not offered as the other side of the compare
		List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
		// Only a WorkspaceId yields an item handle to exclude; for other snapshot kinds the ignore
		// list stays empty.
		if (firstWorkspace instanceof WorkspaceId) {
			WorkspaceId wid = (WorkspaceId)firstWorkspace;
			IWorkspaceHandle handle = (IWorkspaceHandle)wid.getId().toHandle();
			toIgnore.add(handle);
		}

		ITeamRepository repo = null;
		// The first selection's repository is passed to the picker, and the picker's result is
		// converted back to a SnapshotId through WrapperUtil.
		repo = firstWorkspace.getRepository(); 
		final SnapshotId second = WrapperUtil.getSnapshotFromWrapper(WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, repo, null,
				 null, WORKSPACES_OR_STREAMS.STREAMS, true, null, toIgnore, false));
		// A null second side ends the action without opening a comparison.
		if (second != null) {
			ChangesViewConverter.compare(getContext(), firstWorkspace, second);
		}
		
	}
	
    /**
     * Single-element enablement: an element without a workspace context is enabled outright;
     * otherwise its resolved workspace must be tracked.
     */
    private boolean shouldEnable(IStructuredSelection selection) {
        if (selection.size() != 1)
            return false;
        final Object obj = selection.getFirstElement();
        if (obj == null)
            return false;
        IWorkspaceSyncContext workspaceSyncContext = ComponentSyncUtil.getWorkspaceContext(obj);
        if (workspaceSyncContext == null) 
        	return true;
        //We need to make sure that the workspace is tracked in the active workspaces manager
        IWorkspaceConnection workspaceConnection = workspaceSyncContext.getLocal();
		//Now just check that the workspace is in the tracked list
		IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        return manager.isWorkspaceTracked(workspaceConnection.getResolvedWorkspace());
    }

	@Override    
    public void selectionChanged(IAction action, ISelection selection) {
       // Enablement is computed only after the superclass has recorded the new selection.
       super.selectionChanged(action, selection);
       action.setEnabled(shouldEnable((IStructuredSelection)selection));
   }

}
