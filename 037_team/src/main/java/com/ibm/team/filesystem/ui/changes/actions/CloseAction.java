/*
 * Closes the change sets behind the selected remote activities as one queued repository operation.
 * getActivities accepts a selection only if it holds nothing but remote activities and none of
 * them is active in its model. selectionChanged enables the action on that test, and run repeats
 * it before calling close. close groups the activities by workspace context and runs one
 * close-change-sets operation per workspace, with warnings shown through the given shell.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.ICloseChangeSetsOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCloseChangeSets;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CloseAction extends AbstractActionDelegate {
	
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		Set<IRemoteActivity> activities = getActivities(selection);
		// The selection is checked again here, and run returns silently when it no longer
		// qualifies.
		if (activities == null)
			return;
		close(shell, getOperationRunner(), activities);
	}

	private Set<IRemoteActivity> getActivities(IStructuredSelection selection) {
		List list = selection.toList();
		Set[] result = ComponentSyncUtil.filter(list, new Class[] { IRemoteActivity.class, Object.class });
		// Rejects an empty selection, and any selection that has even one element that is not a
		// remote activity.
		if (result[0].isEmpty() || !result[1].isEmpty()) {
			return null;
		}
		for (Iterator iterator = result[0].iterator(); iterator.hasNext();) {
			IRemoteActivity activity = (IRemoteActivity) iterator.next();
			// A single active activity makes the whole selection ineligible.
			if (activity.getActivitySource().getModel().isActive(activity)) {
				return null;
			}
		}
		return result[0];
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		Set<IRemoteActivity> activities = getActivities((IStructuredSelection) selection);
		action.setEnabled(activities != null);
	}

	/**
	 * The queued operation is built for the team repositories of all the given activities.
	 */
	public static void close(final Shell shell, IOperationRunner runner, final Collection<IRemoteActivity> activities) {
		runner.enqueue(Messages.CloseAction_JOB_NAME, new RepositoryOperation(ComponentSyncUtil
				.getTeamRepositories(activities)) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					FileSystemException, OperationFailedException {
				try {
					// Each workspace context gets its own operation, which receives only the
					// change sets of the activities that belong to that workspace.
					Set<IWorkspaceSyncContext> contexts = ComponentSyncUtil.getWorkspaceContexts(activities);
					for (IWorkspaceSyncContext workspaceContext : contexts) {
						IWorkspaceConnection wc = workspaceContext.getLocal();
						
						ICloseChangeSetsOperation op = OperationFactory.getInstance().getCloseChangeSetsOperation(
								new WarnCloseChangeSets(shell, wc));
						// The operation is bound to the local workspace connection before the
						// change sets are handed over and it is run.
						op.setContext(wc);
						List<IChangeSetHandle> changeSets = ComponentSyncUtil.getChangeSetHandles(ComponentSyncUtil.filter(
								activities, workspaceContext));
						op.ensureClosed(changeSets);
						// Runs synchronously with the shared monitor; an exception for one
						// workspace leaves the loop, and later workspaces are not closed.
						op.run(monitor);
					}
				} finally {
					// Done in finally so the monitor is finished whether or not a close fails.
					monitor.done();
				}
			}
		});
	}
}
