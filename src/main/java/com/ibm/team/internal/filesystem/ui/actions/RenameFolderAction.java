/*
 * Renames one selected folder node. The action asks for a new name in an input dialog and checks
 * it with its own isValid. On OK, it queues a repository operation that does the rename through
 * RenameFolderOperation. The anonymous operation captures both the dialog and the node, so the
 * entered name is read when the queued operation runs.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.RenameFolderOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameFolderAction extends AbstractActionDelegate implements IInputValidator {

    public RenameFolderAction() {
        super();
    }

    private String getOperationName() {
        return Messages.RenameFolderAction_OperationName;
    }

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Empty or multiple selections do nothing; only exactly one element goes on.
        if (selection.size() != 1)
            return;
        Object obj = selection.getFirstElement();
        if (!(obj instanceof FolderNode))
            return;
        final FolderNode node = (FolderNode)obj;

        // When the node's name is null or empty, the message default is used so the dialog never
        // opens blank.
        String defaultName = (node.getName() != null && !node.getName().isEmpty()) ? node.getName() : Messages.RenameFolderAction_DialogDefaultValue;
        final InputDialog dialog = new InputDialog(
                shell, 
                Messages.RenameFolderAction_DialogTitle,
                Messages.RenameFolderAction_DialogPrompt, 
                defaultName, this);
        // Cancelling or closing the dialog stops here, before anything is queued.
        if (dialog.open() != Window.OK)
            return;
        
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) 
                        throws TeamRepositoryException, OperationFailedException {
                
                RenameFolderOperation operation = new RenameFolderOperation();
                // InputDialog keeps the entered value after it closes, so reading it here still
                // works.
                String name = dialog.getValue(); 
                operation.rename(node.getItem(), name);
                
                // The operation, set up by rename above, runs here with the caller's monitor and
                // status collector.
                operation.run(monitor, statusCollector);
            }
        });
    }
    
    public String isValid(String newText) {
        // A non-null empty string marks the input invalid and disables OK without showing any
        // error text.
        if (newText.equals(""))
            return ""; //$NON-NLS-1$
        // Rejects leading or trailing whitespace, e.g. " docs" or "docs ".
        if (!newText.trim().equals(newText))
            return Messages.CreateFolderAction_DialogErrorBeginsWithSpace;
        return null; // ok
    }
}
