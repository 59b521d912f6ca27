/*
 * Base for workflows that act on a selection of remote change set activities. run() records the
 * activities, the sync context of the first one, and its outgoing and incoming workspaces. It also
 * adapts each activity to a wrapper. It then looks up a project area under a progress dialog
 * before calling the subclass's execute(). Subclasses read all of this state through the protected
 * getters, so those getters only hold values once run() has reached execute().
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

public abstract class CommonReviewOperation {
	private Collection<IRemoteActivity> activities;
	private List<ChangeSetWithLinksWrapper> changes;
	private final IShellProvider shellProvider;
	private final IOperationRunner runner;
	private IComponentSyncContext context;
	private IWorkspace source;
	private IWorkspace target;
	/**
	 * Single-slot holder written by the progress dialog's runnable and read by getProjectArea();
	 * the slot stays null if the lookup fails or is cancelled.
	 */
	private IProjectAreaHandle[] projectAreaHandle;

	public CommonReviewOperation(IShellProvider shellProvider,
			IOperationRunner runner) {
		this.shellProvider = shellProvider;
		this.runner = runner;
	}

	/**
	 * A null collection returns without calling execute(). The collection must otherwise be
	 * non-empty, because the first context is taken with iterator().next().
	 */
	public final void run(Collection<IRemoteActivity> activities) {
		if (activities == null) {
			return;
		}
		Set<IComponentSyncContext> contexts = ComponentSyncUtil
			.getContexts(activities);
		this.activities = activities;
		// Only the first context is used, so source and target come from one component sync
		// context even when the activities span several.
		context = (IComponentSyncContext) contexts.iterator().next();
		source = context.getOutgoingTeamPlace().getResolvedWorkspace();
		target = context.getIncomingTeamPlace().getResolvedWorkspace();
		changes = new ArrayList(activities.size());
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			// changes keeps the same order and size as activities, with one adapted wrapper per
			// activity.
			changes.add((ChangeSetWithLinksWrapper) Adapters.getAdapter(
				iter.next(), ChangeSetWithLinksWrapper.class));
		}

		this.projectAreaHandle = new IProjectAreaHandle[1];
		ProgressMonitorDialog projectAreaLookup = new ProgressMonitorDialog(
			shellProvider.getShell());
		try {
			// fork=true runs the lookup off the UI thread, and cancelable=true lets the user stop
			// it. A TeamRepositoryException is wrapped in InvocationTargetException because
			// IRunnableWithProgress only allows that checked type.
			projectAreaLookup.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
					try {
						projectAreaHandle[0] = CommonReviewOperation.this.getProjectArea(
							context.teamRepository(), target, monitor);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
		}

		// execute() runs even when the lookup threw or was cancelled, and in that case
		// getProjectArea() returns null.
		execute();
	}

	protected abstract void execute();

	protected Shell getShell() {
		return shellProvider.getShell();
	}

	protected IWorkspace getSource() {
		return source;
	}

	protected IWorkspace getTarget() {
		return target;
	}

	protected IProjectAreaHandle getProjectArea() {
		return projectAreaHandle[0];
	}

	protected IComponentSyncContext getContext() {
		return context;
	}

	protected List<ChangeSetWithLinksWrapper> getChanges() {
		return changes;
	}

	protected Collection<IRemoteActivity> getActivities() {
		return activities;
	}

	protected IOperationRunner getOperationRunner() {
		return runner;
	}

	/**
	 * A workspace owned by a project area returns that area directly. One owned by a team area has
	 * the team area fetched and returns its project area. Any other owner prompts the user to pick
	 * a project area.
	 */
	private IProjectAreaHandle getProjectArea(ITeamRepository repo,
		IWorkspace targetWorkspace, IProgressMonitor monitor)
		throws TeamRepositoryException {
		IAuditableHandle ownerHandle = targetWorkspace.getOwner();
		if ((ownerHandle instanceof IProjectAreaHandle)) {
			return (IProjectAreaHandle) ownerHandle;
		}
		if ((ownerHandle instanceof ITeamAreaHandle)) {
			ITeamArea teamArea = (ITeamArea) repo.itemManager()
				.fetchCompleteItem(ownerHandle,
					0, monitor);

			return teamArea.getProjectArea();
		}
		return WorkItemUI.selectProjectArea(getShell());
	}
}
