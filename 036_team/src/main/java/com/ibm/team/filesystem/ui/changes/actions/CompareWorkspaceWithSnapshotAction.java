/*
 * Compares one selected workspace with a snapshot that the user picks in a wizard.
 * selectionChanged enables the action for a single non-null element whose workspace, if it has a
 * workspace context, is tracked by the active workspace manager. run reads the repository and
 * workspace from the element and opens CompareWithSnapshotWizard. The wizard's callback then opens
 * the comparison in the current workbench page.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareWorkspaceWithSnapshotAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {
    	if (sel.size() != 1)
    		return;
    	
		// Element, repository and workspace are final because the callback below reads them when
		// the wizard invokes it.
		final Object element = sel.getFirstElement();
		final ITeamRepository repo = WorkspaceUtil.getRepository(element);
		final IWorkspace workspace = WorkspaceUtil.getWorkspace(element);

		CompareWithSnapshotWizard.ICallback callback = new CompareWithSnapshotWizard.ICallback() {
			@Override
			public void compareWithSnapshot(SnapshotWrapper snapshot) {
				// The workspace side uses the selected element's repository, while the snapshot
				// side uses the repository stored in the chosen snapshot wrapper.
				ChangesViewConverter.compare(page, 
						WorkspaceId.create(repo, workspace), 
						BaselineSetId.create(snapshot.getRepository(), snapshot.getSnapshot()));
			}
		};
		CompareWithSnapshotWizard wizard = new CompareWithSnapshotWizard(repo, callback);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}
	
    /**
     * Returns true for a single non-null element that has no workspace context; only elements with
     * a context are checked against the tracked workspaces.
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
        // Enablement is recomputed after the superclass records the selection.
        super.selectionChanged(action, selection);
        action.setEnabled(shouldEnable((IStructuredSelection)selection));
    }

}
