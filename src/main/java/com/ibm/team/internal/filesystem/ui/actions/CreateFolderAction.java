/*
 * Turns the first selected navigator element into a repository, an owning item and an optional
 * parent container, then asks for a folder name and queues a background operation that creates the
 * folder. The nested selection class is built on every selection change to enable or disable the
 * action, and built again in run to supply the values. The action itself is the input dialog's
 * validator, and the entered name is read only when the queued operation runs.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.CreateFolderOperation;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * An action to create a folder in a snapshot.
 */
public class CreateFolderAction extends AbstractActionDelegate implements IInputValidator {
    
    /**
     * A class to encapsulate fields required to run the action.
     * 
     * Used both to determine whether the action should be enabled
     * and to supply the information needed to run it.
     */
    private class ProcessedSelection {
        /**
         * These stay null unless a recognised element sets them; parent is set only for a
         * FolderNode, so folders created from a repository or project area node get a null parent.
         */
        private ITeamRepository repo;
        private IItemHandle owner;
        private IItemContainerHandle parent;
        /**
         * Each process method sets this last, so an early return on NotLoggedInException leaves it
         * false even though repo was already assigned.
         */
        private boolean valid;
        
        private ProcessedSelection(IStructuredSelection selection) {
            super();
            this.repo = null;
            this.owner = null;
            this.parent = null;
            this.valid = false;
            
            // The fields are reset first so that an unrecognised element, or one that fails
            // partway, leaves an invalid result.
            init(selection);
        }
        
        private void init(IStructuredSelection selection) {
            // Only the first element counts; with several selected, the rest are ignored.
            Object element = selection.getFirstElement();
            // Check for a null selection.
            if (element == null) {
                return;
            }
            // Any other element type matches no branch, leaves valid false and so disables the
            // action.
            if (element instanceof DomainSubtreeRoot) {
                DomainSubtreeRoot node = (DomainSubtreeRoot) element;
                processDomainSubtreeRoot(node);
            }
            else if (element instanceof RepositoryNode) {
                RepositoryNode node = (RepositoryNode) element;
                processRepositoryNode(node);
            }
            else if (element instanceof FolderNode) {
                FolderNode node = (FolderNode) element;
                processFolderNode(node);
            }
        }

        private void processFolderNode(FolderNode node) {
            this.repo = node.getRepo();
            this.owner = node.getOwner();
            this.parent = node.getItem();
            
            this.valid = true;
        }

        private void processRepositoryNode(RepositoryNode node) {
            this.repo = node.getRepository();
            try {
                // The logged-in contributor becomes the owner; if nobody is logged in, the
                // selection stays invalid.
                this.owner = RepositoryUtils.getLoggedInContributor(repo);
            }
            catch (NotLoggedInException e) {
                return;
            }
            
            this.valid = true;
        }

        private void processDomainSubtreeRoot(DomainSubtreeRoot node) {
            // A project area category makes the project area itself the owner, with its repository
            // looked up from the handle.
            if (node.getCategoryElement() instanceof IProjectAreaHandle) {
                IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) node.getCategoryElement();
                this.repo = ClientRepositoryUtil.getRepository(projectAreaHandle);
                this.owner = projectAreaHandle;
                
                this.valid = true;
            }
            else {
                // Without a project area the target is ambiguous unless exactly one repository is
                // connected; zero or two or more repositories leave the selection invalid.
                ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
                if (repos.length == 1) {
                    this.repo = repos[0];
                    try {
                        this.owner = RepositoryUtils.getLoggedInContributor(repo);
                    }
                    catch (NotLoggedInException e) {
                        return;
                    }
                    
                    this.valid = true;
                }
            }
        }

        private boolean isValid() {
            return valid;
        }

        private ITeamRepository getRepo() {
            return repo;
        }

        private IItemHandle getOwner() {
            return owner;
        }

        private IItemContainerHandle getParent() {
            return parent;
        }
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // A selection that is not structured leaves the enabled state as it was.
        super.selectionChanged(action, selection);
        if (selection instanceof IStructuredSelection) {
            ProcessedSelection processedSelection = new ProcessedSelection((IStructuredSelection) selection);
            action.setEnabled(processedSelection.isValid());
        }
    } 
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The selection is processed again rather than reused from selectionChanged, so the values
        // come from the state at run time; if it no longer resolves, an error dialog is shown
        // instead of the prompt.
        final ProcessedSelection processedSelection = new ProcessedSelection(selection);
        if (!processedSelection.isValid()) {
            MessageDialog.openError(shell, Messages.CreateFolderAction_ErrorTitle, Messages.CreateFolderAction_ErrorMessage);
            return;
        }
        // Passing this as the validator means OK is disabled whenever isValid returns anything
        // other than null.
        final InputDialog dialog = new InputDialog(shell, Messages.CreateFolderAction_DialogTitle, Messages.CreateFolderAction_DialogPrompt, Messages.CreateFolderAction_DialogDefaultValue, this);
        if (dialog.open() != Window.OK) return;    
        
        // The operation runs after the dialog has closed, so it reads the name from
        // dialog.getValue(), which keeps the entered text.
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                CreateFolderOperation operation = new CreateFolderOperation();
                String name = dialog.getValue();
                operation.add(processedSelection.getRepo(), processedSelection.getParent(), processedSelection.getOwner(), name);
                operation.run(monitor, problems);
            }
        });
    }

    /**
     * Get the operation name to report in the background operation.
     * 
     * @return The name of the operation to run.
     */
    private String getOperationName() {
        return Messages.CreateFolderAction_OperationName;
    }

    public String isValid(String newText) {
        // Empty input returns an empty string rather than null, so OK is disabled but no message
        // text is shown.
        if (newText.equals("")) //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        // Trimming catches whitespace at either end: " docs" and "docs " both trim to "docs",
        // differ from the input and are rejected with the same message.
        if (!newText.trim().equals(newText)) {
            return Messages.CreateFolderAction_DialogErrorBeginsWithSpace;
        }
        // Null signals valid input, which enables OK.
        return null;
    }
}
