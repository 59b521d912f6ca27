/*
 * Runs a review-submission workflow. A wizard first collects a comment, subject, reviewers, an
 * optional work item and a suspend choice. If the user confirms, a queued background operation may
 * verify the components are in sync and suspend each outgoing change set. It can also link every
 * change set to the chosen work item, and it finally creates a review task on each distinct work
 * item it gathered. The wizard values are read into final locals before enqueueing, so the queued
 * job works only from those captured values.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.SuspendOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.client.workitems.internal.WorkItemUtils;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.internal.filesystem.ui.util.WarnSuspendUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Takes its context, project area, source, target, changes and activities from
 * CommonReviewOperation.
 */
public class SubmitForReviewOperation extends CommonReviewOperation {

    public SubmitForReviewOperation(IShellProvider shellProvider, IOperationRunner runner) {
        super(shellProvider, runner);
    }

    @Override
    protected void execute() {
        // The wizard is built from the context's repository plus the source, target and changes,
        // so those must be set before execute runs.
        IComponentSyncContext context = getContext();
        final SubmitForReviewWizard wizard = new SubmitForReviewWizard(context.teamRepository(), getProjectArea(), getSource(), getTarget(), getChanges());
        WizardDialog dialog = new WizardDialog(getShell(), wizard);
        // Any result other than OK, such as cancelling, returns here and nothing is queued.
        if (dialog.open() != Window.OK) {
            return;
        }
        submitForReview(wizard);
    }

    /**
     * Captures the wizard's answers and the activity collection, then hands all the repository
     * work to the operation runner.
     */
    private void submitForReview(SubmitForReviewWizard wizard) {
        final String comment = wizard.getComment();
        final IContributorHandle[] reviewers = wizard.getPickedReviewers();
        final boolean suspend = wizard.isSuspendChanges();
        final String subject = wizard.getSubject();
        final Collection<IRemoteActivity> activities = getActivities();
        final IWorkItemHandle workItemToAssign = wizard.getWorkItemToAssign();
        final Shell shell = this.getShell();
        final String name = Messages.SubmitForReviewOperation_0;
                
        getOperationRunner().enqueue(name, new FileSystemUIOperation() {

            public void filesystemRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemClientException,
                    OperationFailedException {
                try {
                    // The monitor has 100 units, and only 70 of them are passed to a child.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    
                    // The base handler warns the user through the captured shell, using the
                    // operation name as its title.
                    final SuspendDilemmaHandler baseProblemHandler = new WarnSuspendUser(shell, name);
                    SuspendDilemmaHandler problemHandler = baseProblemHandler;
                    
                    if (suspend) {
                        // The verify step uses the base handler's out-of-sync handler, so any
                        // out-of-sync share is reported to the user once, before anything is
                        // suspended.
                        IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(problemHandler.getOutOfSyncDilemmaHandler());
                        //verify components in sync...
                        for(IRemoteActivity activity : activities) {
                            IComponentSyncContext context = activity.getActivitySource().getModel();
                            // Each activity adds its own outgoing connection and component, so
                            // components spread across several workspaces are all checked in one
                            // run.
                            verifyOp.addToVerify(context.getOutgoingConnection(), context.getComponent());
                        }
                        verifyOp.run(null);
                        
                        //Lets not warn again since we just verified it is safe to suspend
                        problemHandler = new SuspendDilemmaHandler() {
                            public BackupDilemmaHandler getBackupDilemmaHandler() {
                                return baseProblemHandler.getBackupDilemmaHandler();
                            }
                            public CommitDilemmaHandler getCommitDilemmaHandler() {
                                return baseProblemHandler.getCommitDilemmaHandler();
                            }
                            public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
                                return baseProblemHandler.uncheckedInChanges(changes);
                            }
                            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
                                return new OutOfSyncDilemmaHandler() {
                                    
                                    public boolean willIgnoreAllSharesOutOfSync() {
                                        return true;
                                    }
                                    
                                    public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                                        return 0;
                                    }
                                };
                            }
                        
                        };
                    }

                    // Work is sized as one unit per activity. Each activity may still request up
                    // to four children here: fetch, link, suspend and close.
                    SubMonitor loopProgress = progress.newChild(70).setWorkRemaining(activities.size());
                    // The set removes duplicates when several change sets share a work item. A
                    // HashSet keeps no order, so reviews are not created in activity order.
                    Set<IWorkItem> sortedWorkItems = new HashSet<IWorkItem>();
                    for (IRemoteActivity activity : activities) {
                        IComponentSyncContext context = activity.getActivitySource().getModel();
                        IWorkspaceConnection wc = context.getOutgoingTeamPlace();
                        IChangeSetHandle changeSet = activity.getChangeSetHandle();
                        // An activity with no change set is skipped entirely. Its work items are
                        // not collected, and nothing is linked or suspended for it.
                        if (changeSet == null) {
                            continue;
                        }
                        List<IWorkItem> activityWorkItems = new ArrayList<IWorkItem>();
                        for (IFileSystemWorkItem wi : activity.getWorkItems()) {
                            IWorkItem workItem = (IWorkItem) wi.getWorkItem();
                            // Entries whose underlying work item is null are dropped rather than
                            // passed on to review creation.
                            if (workItem != null) {
                                sortedWorkItems.add(workItem);
                            }
                        }
                        if (workItemToAssign != null) {
                            // The chosen work item is fully fetched once for every activity that
                            // reaches this point, and that full copy is what gets reviewed.
                            IWorkItem fullWorkItem = (IWorkItem) context.teamRepository().itemManager().fetchCompleteItem(workItemToAssign, 0,
                                    loopProgress.newChild(1));
                            IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) context.teamRepository().getClientLibrary(
                                    IFileSystemWorkItemManager.class);
                            // The link is created against the incoming side's resolved workspace,
                            // while suspension below acts on the outgoing workspace connection.
                            workItemManager.createLink(context.getIncomingTeamPlace().getResolvedWorkspace(), activity.getChangeSetHandle(), new IWorkItemHandle[] { workItemToAssign },
                                    loopProgress.newChild(1));
                            sortedWorkItems.add(fullWorkItem);
                        }
                        if (suspend) {
                            // The suspend operation receives the handler chosen above, which is
                            // the silent one whenever suspend is true.
                            SuspendOperation op = new SuspendOperation(wc, Collections.singletonList(activity.getChangeSetHandle()), problemHandler);
                            op.run(loopProgress.newChild(1));
                            // The change set is closed after it is suspended, for that single
                            // change set only.
                            wc.ensureClosed(Collections.singletonList(changeSet), loopProgress.newChild(1));
                        }
                    }

                    // Review creation runs once, after the loop, over a list copy of the collected
                    // set, and it receives a single unit of the loop's monitor.
                    submitChangesForReview(new ArrayList<IWorkItem>(sortedWorkItems), reviewers, comment, subject, loopProgress.newChild(1));
                } finally {
                    // The finally block marks the monitor done even if verifying, linking or
                    // suspending throws.
                    monitor.done();
                }

            }
        });
    }
    
    /**
     * Creates one review task per work item, using the repository the work item came from and the
     * review approval type. Every call receives the same subject, comment and reviewer list. An
     * empty list begins and ends the task without creating anything.
     */
    private void submitChangesForReview(List<IWorkItem> workItems, IContributorHandle[] reviewers, String comment, String subject, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            // The task is sized at 3 units whatever the number of work items, and each
            // createReviewTask call is given this same monitor.
            monitor.beginTask(Messages.SubmitForReviewOperation_1, 3);
            for (IWorkItem workItem : workItems) {
                WorkItemUtils.createReviewTask((ITeamRepository)workItem.getOrigin(), workItem, WorkItemApprovals.REVIEW_TYPE.getIdentifier(), subject, Arrays
                    .asList(reviewers), true, comment, true, monitor);
            }
        } finally {
            // Done in finally, so the monitor is closed even when a review task fails partway
            // through the list.
            monitor.done();
        }
    }

   
}
