/*
 * Adds a workbench action that opens one selected non-folder FileChange in an external two-way
 * compare tool. The tool compares the change's final state against its initial state. The action
 * reads the two-way remote compare command line preference. When it is unset, the action schedules
 * the preference dialog on the shell's display and returns. Otherwise it queues a repository
 * operation that builds an OpenFileItemInExternalCompareOperation with both file states, their
 * labels and a warning helper, and runs it with the job's progress monitor.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenFileChangeInExternalCompareAction extends AbstractActionDelegate {
    
    /**
     * Enablement follows every selection change, using the structured selection that the
     * superclass has just recorded.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        IStructuredSelection ss = getStructuredSelection();
        action.setEnabled(isValidSelection(ss));
    }

    /**
     * The selection is validated again so that the cast to FileChange is only reached for an
     * accepted element; an invalid selection does nothing.
     */
    public void run(Shell shell, IWorkbenchPage workbenchPage, IStructuredSelection ss) {
        if (isValidSelection(ss)) {
            Object element = ss.getFirstElement();
            openInExternalTool((FileChange)element);
        }
    }
    
    /**
     * Accepts exactly one element, and only if it is a FileChange that is not a folder. Empty or
     * multi-element selections, other element types and folder changes all give false.
     */
    public boolean isValidSelection(IStructuredSelection ss) {
        boolean isValidSelection = false;
        
        if (ss.size() == 1) {
            Object element = ss.getFirstElement();
            if (element instanceof FileChange) {
                FileChange fileChange = (FileChange)element;
                if (!fileChange.isFolder()) {
                    isValidSelection = true;
                }
            }
        }
        
        return isValidSelection;
    }

    private void openInExternalTool(final FileChange fileChange) {
        final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference =
            OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();

        final String commandLine =
            externalCommandLinePreference.getCommandLine();
        // Without a configured command line nothing is compared; the preference dialog is shown
        // instead, and the user has to run the action again afterwards.
        if (commandLine == null) {
            final Shell shell = getContext().getShell();
            // The dialog is opened through SWTUtil.greedyExec on the shell's display rather than
            // directly. The disposed check stops the dialog from opening on a shell that has
            // closed by the time the runnable executes.
            SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                public void run() {
                    if (!shell.isDisposed()) {
                        externalCommandLinePreference.openPreferenceDialog(shell, null);
                    }
                }
            });
            return;
        }
        getOperationRunner().enqueue(Messages.OpenInExternalCompareAction_2, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // The final state becomes the left side and the initial state the right side, so
                // the newer content appears first in the external tool.
                FileState leftFileState = fileChange.getFinal();
                FileState rightFileState = fileChange.getInitial();
                // Each label is the localized message with a single leading space in front of it.
                String leftLabel = " "+Messages.OpenAction_0;//$NON-NLS-1$
                String rightLabel = " "+Messages.OpenAction_1;//$NON-NLS-1$

                // The command line is the effectively final value read before queuing, so a
                // preference change made after queuing does not affect this compare.
                IFileSystemOperation externalCompareOperation =
                    new OpenFileItemInExternalCompareOperation(commandLine,
                        leftFileState, leftLabel,
                        rightFileState, rightLabel,
                        new WarnOpenInExternalCompare(OpenFileChangeInExternalCompareAction.this.getContext()));
                externalCompareOperation.run(monitor);
            }            
        });
    }

}
