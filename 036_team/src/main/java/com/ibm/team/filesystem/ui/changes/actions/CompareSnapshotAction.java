/*
 * Opens the changes comparison for two selected elements. selectionChanged enables the action only
 * for exactly two non-null elements whose workspace contexts, where they have one, resolve to
 * workspaces tracked by the active workspace manager. run then converts both elements to
 * SnapshotId values and hands them, in selection order, to ChangesViewConverter.compare.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action launches a comparison view for two baseline sets.
 *
 */
public class CompareSnapshotAction extends AbstractActionDelegate {
    
    /**
     * Public identifiers for the two contributions of this action, one on workspaces and one on
     * snapshots; neither is read inside this class.
     */
    public static final String ACTION_ID_ON_WORKSPACES = "com.ibm.team.filesystem.actions.compareWorkspaces2"; //$NON-NLS-1$
    public static final String ACTION_ID_ON_SNAPSHOTS= "com.ibm.team.filesystem.actions.CompareSnapshotAction"; //$NON-NLS-1$

    @Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // A selection of any size other than two does nothing here, independent of enablement.
        Object[] elements = selection.toArray();
        if (elements.length != 2)
            return;
        SnapshotId baselineSet1 = WrapperUtil.getSnapshotFromWrapper(elements[0]);
        SnapshotId baselineSet2 = WrapperUtil.getSnapshotFromWrapper(elements[1]);
        ChangesViewConverter.compare(getContext(), baselineSet1, baselineSet2);
    }
    
    /**
     * An element with no workspace context skips the tracking check, so only a context whose
     * resolved workspace is untracked makes this return false. Example: one element with no
     * context and one whose workspace is tracked gives true.
     */
    private boolean shouldEnable(IStructuredSelection selection) {
        if (selection.size() != 2)
            return false;
        Iterator it = selection.iterator();
        Object obj1 = it.next();
        Object obj2 = it.next();
        if (obj1 == null || obj2 == null)
            return false;
    	//We need to make sure that both workspaces are tracked in the active workspaces manager
        IWorkspaceSyncContext workspaceSyncContext1 = ComponentSyncUtil.getWorkspaceContext(obj1);
        IWorkspaceSyncContext workspaceSyncContext2 = ComponentSyncUtil.getWorkspaceContext(obj2);
		//Now just check that the workspaces are in the tracked list
		IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
		
		if (workspaceSyncContext1 != null) {
			IWorkspaceConnection workspaceConnection = workspaceSyncContext1.getLocal();
			if (!manager.isWorkspaceTracked(workspaceConnection.getResolvedWorkspace()))
				return false;
		}
		if (workspaceSyncContext2 != null) {
			IWorkspaceConnection workspaceConnection = workspaceSyncContext2.getLocal();
			if (!manager.isWorkspaceTracked(workspaceConnection.getResolvedWorkspace()))
				return false;
		}
        return true;
    }

    @Override
	public void selectionChanged(IAction action, ISelection selection) {
        // The superclass sees the new selection before enablement is computed from it.
        super.selectionChanged(action, selection);
        action.setEnabled(shouldEnable((IStructuredSelection)selection));
    }
}
