/*
 * Resolves the selected conflicts as merged, keeping the local side, through two separate paths.
 * The selection is split into conflict items and local conflict items; the action is enabled only
 * when both kinds together come from exactly one workspace context. resolveWithMine picks a path,
 * prompting the user when both kinds are present. Each path enqueues a RepositoryOperation on the
 * given runner. Local conflicts go to a resolve-as-merged operation, and other conflicts go to a
 * mark-as-merged operation that can ask the user for confirmation through a dialog.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalConflict;
import com.ibm.team.filesystem.client.IMarkAsMergedOperation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IResolveLocalConflictsAsMergedOperation;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnResolveAsMergedUser;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ResolveWithMineAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage workbenchPage, IStructuredSelection selection) {
        resolveWithMine(shell, getOperationRunner(), selection);
    }

    /**
     * Casts the selection to IStructuredSelection, so it assumes a structured selection is always
     * passed.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        IStructuredSelection ss = (IStructuredSelection) selection;
        // filter returns two sets: index 0 holds the IConflictItem elements and index 1 the
        // ILocalConflictItem elements, the same layout resolveWithMine relies on.
        Set<?>[] filtered = ComponentSyncUtil.filter(ss.toList(), IConflictItem.class, ILocalConflictItem.class);
        Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(filtered[0]);
        // Merging into one Set means a conflict item and a local conflict item from the same
        // workspace count once, so a mixed selection still enables the action.
        wscs.addAll(ComponentSyncUtil.getWorkspaceContexts(filtered[1]));
        // For example, items drawn from two different workspaces give a set of size 2, which
        // disables the action.
        action.setEnabled(wscs.size() == 1);
    }

    public static void resolveWithMine(final Shell shell, IOperationRunner operationRunner, IStructuredSelection selection) {
        Set<?>[] filtered = ComponentSyncUtil.filter(selection.toList(), IConflictItem.class, ILocalConflictItem.class);
        Collection<IConflictItem> conflictItems = (Collection<IConflictItem>) filtered[0];
        Collection<ILocalConflictItem> localConflictItems = (Collection<ILocalConflictItem>) filtered[1];

        // The prompt appears only when both kinds are selected; the user then resolves one kind
        // per invocation, never both.
        if (!conflictItems.isEmpty() && !localConflictItems.isEmpty()) {
            // if there are both remote and local conflicts to resolve, then
            // give the user a choice
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            // The returned code is the index of the pressed button in this label array: 0 for
            // local conflicts, 1 for remote conflicts, 2 for the third label.
            int code = JFaceUtils.showMessageButtonsBlocking(
                    Messages.ResolveWithMineAction_2, Messages.ResolveAction_description,
                    new String[] {Messages.ResolveAction_LocalConflict, Messages.ResolveAction_RemoteConflict, Messages.PreferencesListener_14},
                     4, 2);

            // Code 2 and any other value fall through to default, so nothing is enqueued.
            switch (code) {
                case 0:
                    resolveWithMineLocalConflicts(shell, operationRunner, localConflictItems);
                    break;
                case 1:
                    resolveWithMineConflicts(shell, operationRunner, conflictItems);
                    break;
                case 2:
                default:
                    break;
            }
        } else {
            // if there are either just local or just remote --  don't prompt
            // but just do it
            if (!conflictItems.isEmpty()) {
                resolveWithMineConflicts(shell, operationRunner, conflictItems);
            }
            // Called even when the list is empty, because the method returns early on an empty
            // collection. With only remote items selected, this call does nothing.
            resolveWithMineLocalConflicts(shell, operationRunner, localConflictItems);
        }
    }

    /**
     * Package-visible so other code in this package can resolve local conflicts directly, without
     * the selection split or the prompt.
     */
    static void resolveWithMineLocalConflicts(Shell shell, IOperationRunner operationRunner, Collection<ILocalConflictItem> localConflictItems) {
        if (localConflictItems.isEmpty())
            return;

        // The descriptors are read from the items before enqueueing, so the queued operation holds
        // ILocalConflict objects rather than the view items.
        final Collection<ILocalConflict> conflictDescriptors = getLocalConflictDescriptors(localConflictItems);
        operationRunner.enqueue(Messages.ResolveWithMineAction_2, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
                removeOp.addConflictsToResolve(conflictDescriptors);

                // Invoke operation
                SubMonitor progress = SubMonitor.convert(monitor, Messages.ResolveWithMineAction_3, 100);
                // Only 90 of the 100 progress units go to the operation; the remaining 10 are
                // never consumed.
                removeOp.run(progress.newChild(90));

            }
        });
    }

    /**
     * Yields one entry per item, in iteration order, adding whatever getLocalConflict returns
     * without checking it.
     */
    private static Collection<ILocalConflict> getLocalConflictDescriptors(Collection<ILocalConflictItem> conflictItems) {
        Collection<ILocalConflict> result = new ArrayList<ILocalConflict>(conflictItems.size());
        for (ILocalConflictItem localConflictItem : conflictItems) {
            ILocalConflict descriptor = localConflictItem.getLocalConflict();
            result.add(descriptor);
        }
        return result;
    }

    private static void resolveWithMineConflicts(final Shell shell, IOperationRunner operationRunner, final Collection<IConflictItem> conflictItems) {
        if (conflictItems.isEmpty())
            return;

        operationRunner.enqueue(Messages.ResolveWithMineAction_2, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, Messages.ResolveWithMineAction_3, 100);
                // The first item's model supplies the workspace connection and conflict report for
                // every item. This relies on all items sharing one context, which the enablement
                // check in selectionChanged enforces for the action.
                IConflictItem conflictItem = conflictItems.iterator().next();
                final ComponentSyncContext context = (ComponentSyncContext) conflictItem.getOutgoingActivitySource().getModel();
                final IWorkspaceConnection wc = context.getOutgoingTeamPlace();
                ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
                // The handler is created before changes are collected, but it is used only if the
                // mark-as-merged operation asks for confirmation.
                WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(shell, Messages.ResolveWithMineAction_2) {
                    public int confirmMarkAsMerged(final Collection<ILogicalChange> changes) {
                        // A one-element array lets the Runnable write the answer. It starts at
                        // CANCEL_ID, so any outcome other than Yes means cancel.
                        final int[] result = {IDialogConstants.CANCEL_ID};
                        Display display = PlatformUI.getWorkbench().getDisplay();
                        // syncExec blocks until the dialog closes on the UI thread, so result[0]
                        // is set before it is returned.
                        display.syncExec(new Runnable() {
                            public void run() {
                                ListDetailsDialog dialog = new ListDetailsDialog(shell, Messages.ResolveWithMineAction_0,
                                        Messages.ResolveWithMineAction_1, 4, DetailsDialog.ButtonBar.YesNoDetails, changes);
                                // No is the default button, so pressing Enter declines marking the
                                // changes as merged.
                                dialog.setDefaultButtonId(IDialogConstants.NO_ID);
                                dialog.setLabelProvider(new DecoratingLabelProvider(new LocalWorkspaceChangesViewLabelProvider(false),
                                        new LocalSynchronizeDecorator(false)));
                                dialog.create();
                                // Yes maps to OK_ID. No, or closing the dialog, yields CANCEL_ID.
                                if (dialog.open() == IDialogConstants.YES_ID) {
                                    result[0] = IDialogConstants.OK_ID;
                                } else {
                                    result[0] = IDialogConstants.CANCEL_ID;
                                }
                            }
                        });
                        return result[0];
                    }
                };
                Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictItems);
                // When the items produce no logical changes, the job returns without creating or
                // running the merge operation.
                if (changes.isEmpty())
                    return;

                // Set up the operation that marks the changes as merged
                IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
                // The context is set before the changes are added and the operation run, pairing
                // them with the first item's workspace and conflict report.
                mergedOp.setContext(wc, conflictReport);
                mergedOp.addChangesToResolve(changes);

                // As in the local path, the operation gets 90 of the 100 progress units.
                mergedOp.run(progress.newChild(90));
            }
        });
    }

}
