package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.internal.filesystem.ui.ItemContainerManager;
import com.ibm.team.internal.filesystem.ui.operations.AbstractFolderOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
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

/**
 * Base action for operations on folder items.
 * May open a dialog to pick the target folder as well as confirm
 * the operation.
 */
public abstract class AbstractFolderAction extends AbstractActionDelegate {

    /**
     * Set by pickTarget and read by getConfiguredOperation; it keeps its value from the previous
     * run.
     */
    protected FolderNode target;
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        SelectionValidator validator = new SelectionValidator(selection);
        // Both the subclass check and the validator must accept the selection.
        action.setEnabled(canEnable(selection) && validator.isValid(true));
    }
    
    protected boolean canEnable(ISelection selection) {
        // By default, selections under the all node or an expanded query node are refused.
        return !SelectionValidator.isSelectionInAllNode(selection)
            && !SelectionValidator.isSelectionInExpandedQueryNode(selection);
    }

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        final SelectionValidator validator = new SelectionValidator(selection);
        if (validator.isValid(true)) {
            // confirm is asked only after a target was picked, and target is set by then.
            boolean shouldContinue = pickTarget(shell, validator) && confirm(shell, selection);
            if (shouldContinue) {
                // Built here before queuing, so it captures the current target.
                final AbstractFolderOperation operation = getConfiguredOperation(validator);
                getOperationRunner().enqueue(getOperationName(), new RepositoryOperation() {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                        operation.run(monitor, problems);
                    }
                });
                
                // Runs as soon as the operation is queued.
                ItemContainerManager.getInstance().fireChangeEvents();
            }
        }
    }

    /**
     * No confirmation by default; subclasses override to ask.
     */
    protected boolean confirm(Shell shell, IStructuredSelection selection) {
		return true;
	}

	/**
	 * Must set target and return true, or return false to cancel.
	 */
	protected abstract boolean pickTarget(Shell shell, SelectionValidator validator);

    /**
     * Get the operation name to report in the background operation.
     * 
     * @return The name of the operation to run.
     */
    protected abstract String getOperationName();
    
    /**
     * Get the operation to run in the background task.
     * 
     * @param validator The selection validator which selected the items for the operation.
     * @return The operation to run.
     */
    protected abstract AbstractFolderOperation getConfiguredOperation(SelectionValidator validator);
}
