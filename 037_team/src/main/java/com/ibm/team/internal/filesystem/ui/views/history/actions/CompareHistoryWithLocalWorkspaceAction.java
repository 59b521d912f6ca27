/*
 * Compares a history entry's configuration with a local workspace that tracks its component. run
 * takes the first selected element as a history entry and passes it to compareHistory, which
 * queues a repository operation on the given runner. In the background, the operation fetches the
 * component id from the entry's static namespace. Control then returns to the UI thread. There the
 * user picks a tracked workspace for that component, and the change explorer opens a snapshot
 * comparison between the namespace and that workspace.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.SnapshotCompareInput;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * History Comparison
 *
 */
public class CompareHistoryWithLocalWorkspaceAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first selected element is used; any others are ignored, and a non-history
        // element throws ClassCastException.
        IHistoryEntry historyEntry = (IHistoryEntry)selection.getFirstElement();
        compareHistory(getOperationRunner(), shell, page, historyEntry);
    }

    public static void compareHistory(IOperationRunner runner, final Shell shell,
                                      final IWorkbenchPage page, final IHistoryEntry historyEntry) {
        // Captured on the calling thread, because Display.getCurrent returns null off the UI
        // thread. The operation later runs its UI work through this display.
        final Display display = Display.getCurrent();
        runner.enqueue(Messages.CompareHistoryWithLocalWorkspaceAction_compareConfigurationsJobName,
                new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, OperationFailedException {

                // All 100 progress units go to the single component-id fetch.
                SubMonitor progress = SubMonitor.convert(monitor, 100);

                final ItemNamespace staticNamespace = historyEntry.getStaticNamespace();
                // This remote fetch runs in the operation, before any UI is shown, so the picker
                // below receives a ready component id.
                final ItemId<IComponent> component = staticNamespace.fetchComponentId(progress.newChild(100));

                // Picking a workspace may open dialogs, so this part runs on the UI thread through
                // greedyExec rather than on the operation's thread.
                SWTUtil.greedyExec(display, new Runnable() {
                    public void run() {
                        String workspacePickerMessage = Messages.CompareHistoryWithLocalWorkspaceAction_pickWorkspaceDialogMessage;
                        WorkspaceNamespace whereToCollaborate = PendingChangesUtil.getTrackedWorkspaceForComponent(shell, component,
                                true, false, workspacePickerMessage);
                        // A null workspace ends the action without opening the change explorer.
                        if (whereToCollaborate == null) {
                            return;
                        }

                        ChangesViewConverter.openChangeExplorer(page, SnapshotCompareInput.create(staticNamespace, whereToCollaborate));
                    }
                });
            }
        });
    }
}
