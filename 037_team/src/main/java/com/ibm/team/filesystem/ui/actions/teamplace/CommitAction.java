/*
 * Checks in local changes for the selected items one component at a time, through the
 * runOnSelection runner. The runnable first counts the selected shareables that should be ignored.
 * Depending on that count, it may stop with a message or ask the user whether to go on. It then
 * partitions the shareables by component. For each component that has a sync context, it walks
 * every selected shareable's subtree and collects local changes whose type is not 0, then passes
 * them to the context's auto-commit with a warning handler. A component with nothing to commit
 * shows a message and ends the whole run. Only when every component finishes does the pending
 * changes view get a request to show.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IShareableVisitor;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action that commit changes.
 */
public class CommitAction extends CommonAction {

    public void run(final Shell shell,
                    final IWorkbenchPage page,
                    final IStructuredSelection selection) {
        runOnSelection(selection, new ITeamPlaceRunnable() {

            public IStatus run(IWorkspaceConnection teamPlace,
                               Object[] selectedItems,
                               IProgressMonitor monitor) {
                IShareable[] shareables = extractShareables(selectedItems);

                // The 110 units cover 5 for partitioning, with the rest later spread across
                // components.
                SubMonitor progress = SubMonitor.convert(monitor, 110);

                // check for just resources being ignored
                SubMonitor ignoreLoopProgress = SubMonitor.convert(monitor, 10).setWorkRemaining(shareables.length);
                // Counts ignored shareables; each check gets one unit of the ignore-loop monitor.
                int numIgnored = 0;
                for (IShareable shareable : shareables) {
                    try {
                        if (shareable.shouldBeIgnored(ignoreLoopProgress.newChild(1))) {
                            numIgnored++;
                        }
                    } catch (FileSystemException e) {
                        // A shareable whose ignore check fails is logged, its unit is consumed by
                        // hand, and it is counted as not ignored.
                        ignoreLoopProgress.worked(1);
                        StatusUtil.log(this, e);
                    }

                    // The loop stops as soon as a second ignored shareable is found, so numIgnored
                    // never exceeds 2. With five shareables whose first two are ignored, the loop
                    // ends at 2 and the branch below that asks the user is taken.
                    if (numIgnored > 1) {
                        ignoreLoopProgress.setWorkRemaining(0);
                        break;
                    }
                }
                // A single selected shareable that is ignored gets a message and nothing is
                // committed.
                if (numIgnored == 1 && shareables.length == 1) {
                    JFaceUtils.showMessage(Messages.CommitAction_RESOURCE_IGNORED_DIALOG_TITLE,
                                           Messages.CommitAction_RESOURCE_IGNORED_DIALOG_MESSAGE,
                                           2);
                    return Status.OK_STATUS;
                } else if (numIgnored > 1 && shareables.length == numIgnored) {
                    JFaceUtils.showMessage(Messages.CommitAction_RESOURCES_IGNORED_DIALOG_TITLE,
                                           Messages.CommitAction_ALL_RESOURCE_IGNORED_DIALOG_MESSAGE,
                                           2);
                    return Status.OK_STATUS;
                } else if (numIgnored > 0 && shareables.length != numIgnored) {
                    int returnCode = JFaceUtils.showMessageButtonsBlocking(Messages.CommitAction_RESOURCES_IGNORED_DIALOG_TITLE,
                                                                           Messages.CommitAction_RESOURCES_IGNORED_DIALOG_MESSAGE,
                                                                           new String[] {
                                                                                   IDialogConstants.YES_LABEL,
                                                                                   IDialogConstants.NO_LABEL },
                                                                           4,
                                                                           0,
                                                                           null);

                    // Button 1 (No) and -1 end the run without committing. Button 0 (Yes) leaves
                    // the switch and continues with every shareable, including the ignored ones.
                    switch (returnCode) {
                        case 1:
                            // fall through
                        case -1:
                            return Status.OK_STATUS;
                    }

                }

                // Partition by component
                Map shareablesByComponent;
                try {
                    // A failure while partitioning becomes the returned error status, before any
                    // component is processed.
                    shareablesByComponent = partitionByComponent(shareables, progress.newChild(5));
                } catch (FileSystemException e1) {
                    return StatusUtil.newStatus(this, e1);
                }

                final WarnCommitUser problemHandler = new WarnCommitUser(shell, getOperationName());

                // The remaining progress is split as one unit per component, and each unit is
                // widened to 100 sub-units below.
                progress.setWorkRemaining(shareablesByComponent.size());
                for (Iterator componentIterator = shareablesByComponent.entrySet().iterator(); componentIterator
                        .hasNext();) {
                    SubMonitor iterProgress = progress.newChild(1).setWorkRemaining(100);
                    Map.Entry entry = (Map.Entry) componentIterator.next();
                    final IComponentHandle component = (IComponentHandle) entry.getKey();
                    IComponentSyncContext context = FileSystemResourcesPlugin.getComponentSyncModel()
                            .getComponentSyncContext(teamPlace, component);
                    // Components without a sync context for this team place are skipped and get no
                    // message.
                    if (context == null) {
                        continue;
                    }

                    try {
                        IShareable[] toCommit = (IShareable[]) entry.getValue();
                        final List collected = new ArrayList();
                        // A null value skips the visit, so collected stays empty.
                        if (toCommit != null) {
                            SubMonitor subProgress = iterProgress.newChild(5).setWorkRemaining(
                                    toCommit.length);
                            // Five sub-units are shared across the shareables of this component,
                            // one for each subtree visit.
                            for (int i = 0; i < toCommit.length; i++) {
                                ((Shareable) toCommit[i]).accept(new IShareableVisitor() {

                                    public boolean visit(IShareable shareable,
                                                         IProgressMonitor monitor) {
                                        try {
                                            ILocalChange shareableChange = shareable.getChange(monitor);
                                            // Null changes and changes of type 0 are left out of
                                            // the commit.
                                            if (shareableChange != null && shareableChange.getType() != 0) {
                                                collected.add(shareableChange);
                                            }
                                        } catch (FileSystemException e) {
                                            // try visiting the next sub-shareable
                                        }
                                        // Returning true keeps the walk going; a failure reading
                                        // one shareable's change skips only that shareable.
                                        return true;
                                    }

                                    public IComponentHandle getComponent() {
                                        return component;
                                    }

                                }, Integer.MAX_VALUE, true, false, subProgress.newChild(1));
                            }
                        }
                        // Resetting to 100 leaves 95 units for the commit, whatever the visits
                        // used.
                        iterProgress.setWorkRemaining(100);
                        if (collected.size() != 0) {
                            context.autoCommitLocalChanges(collected, false, problemHandler, iterProgress
                                    .newChild(95));
                        } else if (toCommit.length > 1) {
                            JFaceUtils.showMessage(Messages.CommitAction_RESOURCES_UNCHANGED_DIALOG_TITLE,
                                                   Messages.CommitAction_RESOURCES_UNCHANGED_DIALOG_MESSAGE,
                                                   1);
                            // Returning here also skips any components not yet processed and the
                            // pending view request.
                            return Status.OK_STATUS;
                        } else {
                            JFaceUtils.showMessage(Messages.CommitAction_RESOURCES_UNCHANGED_DIALOG_TITLE,
                                                   Messages.CommitAction_RESOURCE_UNCHANGED_DIALOG_MESSAGE,
                                                   1);
                            return Status.OK_STATUS;
                        }
                    } catch (TeamRepositoryException e) {
                        // A repository error stops the loop, so later components are not
                        // committed.
                        return StatusUtil.newStatus(this, e);
                    }
                }

                // Reached only when no component ended the run early.
                LocalWorkspaceChangesView.requestShowPendingView();
                return Status.OK_STATUS;
            }
        });
    }

    /**
     * The job name is also used as the name given to the commit warning handler.
     */
    protected String getOperationName() {
        return Messages.CommitAction_CheckinInJobName;
    }

    /**
     * Lets an editor's input serve as the selection by adapting it to an IResource.
     */
    protected Object adaptEditorInput(IEditorInput input) {
        return Adapters.getAdapter(input, IResource.class);
    }
}
