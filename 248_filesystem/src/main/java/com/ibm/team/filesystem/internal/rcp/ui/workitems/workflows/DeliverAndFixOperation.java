/*
 * Delivers selected change sets and updates their work items. After the base class resolves the
 * context and project area, execute() opens a wizard over the selected changes. On OK it queues a
 * background operation. That operation collects the change set handles and work items of every
 * activity, links each change set to an optionally chosen work item, and delivers from source to
 * target. It then passes everything to the work item manager, which resolves the work items and
 * can add a review.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class DeliverAndFixOperation extends CommonReviewOperation {
	/**
	 * Initial choice offered to the wizard; the user's final answer is read back through
	 * getShouldResolveWorkItems().
	 */
	private final boolean resolveOnDeliver;
	/**
	 * Set by execute() and read later by the queued operation, so execute() must run first.
	 */
	private ITeamRepository repo;

	public DeliverAndFixOperation(IShellProvider shellProvider,
			IOperationRunner runner, boolean resolveOnDeliver) {
		super(shellProvider, runner);
		this.resolveOnDeliver = resolveOnDeliver;
	}

	protected void execute() {
		repo = getContext().teamRepository();

		DeliverAndFixWizard wizard = new DeliverAndFixWizard(repo,
			getProjectArea(), getChanges(), resolveOnDeliver);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		// Cancel or any other non-OK close (Window.OK is 0) leaves nothing queued.
		if (dialog.open() != 0) {
			return;
		}
		deliverAndFix(wizard);
	}

	private void deliverAndFix(final DeliverAndFixWizard wizard) {
		final Collection<IRemoteActivity> activities = getActivities();
		// The wizard's values are copied into finals on the UI thread before queueing, so the
		// background job never reads the wizard.
		final String comment = wizard.getComment();
		final String subject = wizard.getSubject();
		final boolean addReview = wizard.getAddReview();
		final IContributorHandle[] reviewers = wizard.getPickedReviewers();
		final IWorkItemHandle workItemToAssign = wizard.getWorkItemToAssign();
		final boolean shouldResolve = wizard.getShouldResolveWorkItems();

		final Shell shell = getShell();

		final String name = Messages.DeliverAndFixOperation_0;
		// enqueue hands the work to the runner and returns at once; the body runs later as a
		// background operation.
		getOperationRunner().enqueue(name, new FileSystemUIOperation() {
			public void filesystemRun(IProgressMonitor monitor,
				IStatusCollector problems) throws TeamRepositoryException,
					FileSystemClientException, OperationFailedException {
				try {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					// A HashSet, so a work item linked to several change sets is collected once
					// and no order is kept.
					Set<IWorkItem> sortedWorkItems = new HashSet();
					List<IChangeSetHandle> changeSets = new ArrayList();
					// Each iteration overwrites these three values, so the source, target and sync
					// report of the last activity are the ones delivered; they stay null if there
					// are no activities.
					IWorkspaceConnection source = null;
					IWorkspaceConnection target = null;
					IChangeHistorySyncReport cachedSyncReport = null;
					// 30 units for the loop, one per activity.
					SubMonitor loopProgress = progress.newChild(30)
						.setWorkRemaining(activities.size());
					for (IRemoteActivity activity : activities) {
						IComponentSyncContext context = (IComponentSyncContext) activity
							.getActivitySource()
							.getModel();
						changeSets.add(activity
							.getChangeSetHandle());
						source = ((IComponentSyncContext) activity
							.getActivitySource()
							.getModel()).getOutgoingTeamPlace();
						target = ((IComponentSyncContext) activity
							.getActivitySource()
							.getModel()).getIncomingTeamPlace();
						cachedSyncReport = activity.getActivitySource().getModel()
							.getWorkspaceSyncContext()
							.getSyncReport(monitor);
						for (IFileSystemWorkItem wi : activity.getWorkItems()) {
							IWorkItem workItem = (IWorkItem) wi.getWorkItem();
							if (workItem != null) {
								sortedWorkItems.add(workItem);
							}
						}
						// When the wizard picked a work item, it is fetched for each activity,
						// each change set is linked to it, and it is added to the set to resolve.
						if (workItemToAssign != null) {
							IWorkItem fullWorkItem = (IWorkItem) context.teamRepository()
								.itemManager()
								.fetchCompleteItem(workItemToAssign,
									0, loopProgress.newChild(1));

							IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) activity.getActivitySource()
								.getModel().teamRepository().getClientLibrary(IFileSystemWorkItemManager.class);
							// The link is made against the incoming (target) workspace of the
							// activity's context.
							workItemManager.createLink(context
								.getIncomingTeamPlace().getResolvedWorkspace(), activity
								.getChangeSetHandle(),
								new IWorkItemHandle[] { workItemToAssign },
								loopProgress.newChild(1));

							sortedWorkItems.add(fullWorkItem);
						}
					}
					// WarnDeliverUser, built with the captured shell and operation name, handles
					// deliver dilemmas.
					IDeliverOperation deliverOp = (IDeliverOperation) IOperationFactory.instance
						.getDeliverOperation(new WarnDeliverUser(shell, name));
					IFileSystemWorkItemManager fileSystemWorkItems = (IFileSystemWorkItemManager) DeliverAndFixOperation.this.repo
						.getClientLibrary(IFileSystemWorkItemManager.class);

					// Delivers the collected change sets. deliverAndResolve then receives the same
					// report, change sets and deliver operation, together with the collected work
					// items, the resolve flag, the comment and the review details. Arrays.asList
					// requires reviewers to be non-null.
					deliverOp.deliver(source, target, cachedSyncReport,
						changeSets);
					fileSystemWorkItems.deliverAndResolve(cachedSyncReport, source,
						target, changeSets, new ArrayList(sortedWorkItems),
						shouldResolve, comment, addReview, subject,
						Arrays.asList(reviewers), deliverOp, monitor);
				} finally {
					// Calls done() in a finally block so the progress monitor completes even when
					// the deliver or the resolve throws.
					monitor.done();
				}
			}
		});
	}
}
