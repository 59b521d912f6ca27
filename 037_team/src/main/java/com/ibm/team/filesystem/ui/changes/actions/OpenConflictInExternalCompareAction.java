/*
 * Adds a workbench action that opens one selected merge conflict in an external three-way compare
 * tool. The action is enabled only when exactly one conflict item is selected and its item is a
 * file or symbolic link handle. When it runs, it reads the three-way command line preference. If
 * no command line is set, it opens the preference dialog and stops. Otherwise it queues a
 * repository operation on the operation runner. That operation builds an
 * OpenConflictInExternalCompareOperation from the command line, the conflict and a warning helper
 * tied to this action's context, then runs it with the job's progress monitor.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenConflictInExternalCompareOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenConflictInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenConflictInExternalCompareAction extends AbstractActionDelegate {
    
    /**
     * Enablement is recomputed on every selection change from the structured selection the
     * superclass has just stored, so the action is greyed out for anything isValidSelection
     * rejects.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        IStructuredSelection ss = getStructuredSelection();
        action.setEnabled(isValidSelection(ss));
    }

    /**
     * The selection is checked again because run receives its own selection argument, and the cast
     * below depends on that check; an invalid selection makes run do nothing.
     */
    public void run(Shell shell, IWorkbenchPage workbenchPage, IStructuredSelection ss) {
        if (isValidSelection(ss)) {
            Object element = ss.getFirstElement();
            openInExternalTool((IAbstractConflictItem)element);
            return;
        }
    }

    /**
     * Requires exactly one selected element that is an IAbstractConflictItem whose item is a file
     * or symbolic link handle. For example, two selected conflicts give false, and one conflict on
     * a folder handle also gives false.
     */
    public boolean isValidSelection(IStructuredSelection ss) {
        boolean isValidSelection = false;

        IAbstractConflictItem conflict = null;
        if (ss.size() == 1) {
            Object element = ss.getFirstElement();
            if (element instanceof IAbstractConflictItem) {
                conflict = (IAbstractConflictItem)element;
                IVersionableHandle target = conflict.getItem();
                if (target instanceof IFileItemHandle || target instanceof ISymbolicLinkHandle) {
                    isValidSelection = true;
                }
            }
        }
        
        return isValidSelection;
    }

    
    public void openInExternalTool(final IAbstractConflictItem conflict) {
        final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference =
            OpenInExternalCompareAction.get3WayCommandLine();
        final String commandLine =
            externalCommandLinePreference.getCommandLine();
        // A null command line means no three-way tool is configured, so the user is sent to the
        // preference dialog and no compare starts; the action has to be run again after the
        // preference is set.
        if (commandLine == null) {
            Shell shell = getContext().getShell();
            externalCommandLinePreference.openPreferenceDialog(shell, null);
            return;
        }
        // The external compare is launched inside the queued operation so it runs under the
        // operation runner, which supplies the progress monitor and collects failures thrown by
        // repositoryRun.
        getOperationRunner().enqueue(Messages.OpenConflictInExternalCompareAction_0, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                throws TeamRepositoryException, FileSystemException, OperationFailedException {
                OpenConflictInExternalCompareOperation externalCompareOperation =
                    new OpenConflictInExternalCompareOperation(commandLine, conflict, 
                        new WarnOpenConflictInExternalCompare(OpenConflictInExternalCompareAction.this.getContext(), conflict));
                externalCompareOperation.run(monitor);
            }                
        });
    }

}
