package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Delivers the outgoing items in the current selection, and enables itself through
 * calculateEnabledState, which subclasses may override.
 */
public class DeliverAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {
        // The selection goes through the same replaceRootsWithChildren conversion as
        // selectionChanged, so enablement and delivery see the same kind of collection.
        deliver(getContext().getShell(), ZoomRootUtil.replaceRootsWithChildren(selection.toList(), IOutgoingRemoteActivity.class));
    }
    
    public void deliver(final Shell shell, final Collection selection) {
        // An empty selection returns before any operation is queued.
        if (selection.size() == 0) {
            return;
        }

        // need to calculate repository for the selection
        Set<ITeamRepository> repos = new HashSet<ITeamRepository>(1);
        // The RepositoryOperation is given every repository the selected workspaces belong to; the
        // set collapses workspaces that share a repository.
        Set<IWorkspaceSyncContext> workspaces = ComponentSyncUtil.getWorkspaceContexts(selection);
        for(IWorkspaceSyncContext workspace : workspaces) {
            repos.add(workspace.teamRepository());
        }

        getOperationRunner().enqueue(getName(), new RepositoryOperation(repos) {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
              
                SubMonitor progress = SubMonitor.convert(monitor, Messages.DeliverAction_0, 100);

                try {
                   
                    // The hook runs inside the queued operation, not on the UI thread, and may
                    // change the selection in place, so it must run before model.deliver. When it
                    // returns false nothing is delivered, and the finally block still closes the
                    // monitor.
                    if(!addSubcomponentsToSelection(selection, shell))
                        return;
                    
                    IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
                    model.deliver(selection, new WarnDeliverUser(shell, Messages.DeliverAction_2), progress.newChild(100));
					
                } catch (TeamRepositoryException e) {
                    // Only TeamRepositoryException is turned into a reported problem.
                    // FileSystemException and OperationFailedException propagate to the operation
                    // runner.
                    problems.setProblemSummary(Messages.DeliverAction_2a, e.getMessage());
                    problems.reportException(e);
                } finally {
                    progress.done();
                }
            }
        });
    }

  /**
   * Subclass override point that gets called to modify the selected set of contexts prior to the Deliver process.
   * The subclass may need to consult the user before modifying this set.  By default no modification is made.
   * 
   * @param selection The current selection.
   * @param shell The shell to use for any prompts.
   * @return true if the selection should be delivered, false if not.
   */
	protected boolean addSubcomponentsToSelection(Collection selection, Shell shell) {
		return true;
	}
    
    protected String getName() {
        return Messages.DeliverAction_1;
    }
    
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Assumes the workbench always passes an IStructuredSelection.
		Collection list = ZoomRootUtil.replaceRootsWithChildren(((IStructuredSelection) selection).toList(), IOutgoingRemoteActivity.class);
		action.setEnabled(calculateEnabledState(list));
	}
	
	/**
	 * Subclasses may replace this method to set a different enabled state.
	 * @param selection The current selection.
	 * @return true if this action should be enabled, false if not.
	 */
	protected boolean calculateEnabledState(Collection selection) {
		return ComponentSyncUtil.enableDeliver(selection);
	}
}
