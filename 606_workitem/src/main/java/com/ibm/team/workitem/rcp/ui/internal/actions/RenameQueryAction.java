/*
 * Lets the user rename a repository query through a one-page wizard. The action takes the first
 * selected query descriptor handle and opens a wizard dialog. When the page first becomes visible,
 * it asynchronously connects to the query's working copy and fills the name field with the current
 * name. Each edit writes the trimmed text into the working copy and refreshes the wizard buttons,
 * Finish saves the working copy, and disposing the page disconnects it again.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.util.RepositoryOperationRunnable;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that renames a query.
 */
public class RenameQueryAction extends Action implements IObjectActionDelegate {

    /**
     * A wizard page to enter the new query name.
     */
    static class RenameQueryWizardPage extends WizardPage
    {
        /**
         * Shared listener that forwards every edit of the name field to handleModification; it is
         * created in the constructor so it exists before createControl attaches it.
         */
        private ModifyListener fModifyListener;
        final IQueryDescriptorHandle fHandle;
        private IQueryDescriptorWorkingCopy fWorkingCopy;
        /**
         * Guards resolveInput so it is scheduled only on the first call of setVisible, whether
         * that call shows or hides the page.
         */
        private boolean fResolvingStarted;
        private Text fNameText;

        public RenameQueryWizardPage(String title, IQueryDescriptorHandle handle) {
            super("com.ibm.team.workitem.rcp.ui.RenameQueryWizard", title, null);
            setDescription(Messages.RenameQueryAction_PROVIDE_NEW_QUERY_NAME);
            Assert.isNotNull(handle);
            fHandle= handle;
            fResolvingStarted= false;
            fModifyListener= new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    handleModification(e);
                }
            };
        }
        
        @Override
        public void setVisible(boolean visible) {
        	// Resolution is posted with asyncExec rather than run inline, so it starts after the
        	// page is shown; the flag is set right after posting, so later visibility changes post
        	// nothing.
        	if (!fResolvingStarted) {
	        	getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						resolveInput();
					}
	        	});
	        	fResolvingStarted= true;
        	}
        	super.setVisible(visible);
        }

        public void createControl(Composite parent) {
            initializeDialogUnits(parent);
            Composite container= new Composite(parent, SWT.NONE);
            GridLayoutFactory.swtDefaults().numColumns(2).applyTo(container);
            Label label= new Label(container, SWT.NONE);
            label.setText(Messages.RenameQueryAction_NEW_NAME_LABEL);
            GridDataFactory.swtDefaults().applyTo(label);
            fNameText= new Text(container, SWT.BORDER);
            fNameText.addModifyListener(fModifyListener);
            // Asks for a width of 40 average characters in dialog units, leaves the height at its
            // default (-1), and lets the field grab extra horizontal space.
            GridDataFactory.fillDefaults().grab(true, false).hint(convertWidthInCharsToPixels(40), -1).applyTo(fNameText);
            setControl(container);
            Dialog.applyDialogFont(container);
            HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.rename_query_wizard_main_page");
        }
        
        @Override
        public boolean isPageComplete() {
            // The page is incomplete until resolveInput has produced a working copy, and also
            // while the name is blank; for example, a field holding only spaces trims to length 0,
            // so Finish stays disabled.
            if (fWorkingCopy == null || fWorkingCopy.getQueryDescriptor().getName().trim().length() <= 0)
                return false;

            return true;
        }
        
        public String getNewName() {
            return fNameText.getText().trim();
        }

        final void handleModification(ModifyEvent e) {
            // Before the working copy is resolved, edits are not stored and no error is shown;
            // only the buttons are refreshed. Once it is resolved, the trimmed text becomes the
            // descriptor's name, so its length is 0 exactly when the field is empty or blank.
            if (fWorkingCopy != null) {
                fWorkingCopy.getQueryDescriptor().setName(getNewName());
                if (fWorkingCopy.getQueryDescriptor().getName().length() == 0) {
                    setErrorMessage(Messages.RenameQueryAction_NAME_MUST_NOT_BE_EMPTY);
                } else {
                    setErrorMessage(null);
                }
            }
            // Makes the container query isPageComplete again, enabling or disabling Finish to
            // match the new name.
            getContainer().updateButtons();
        }

        final void resolveInput() {
            RepositoryOperationRunnable<IQueryDescriptorWorkingCopy> runnable = new RepositoryOperationRunnable<IQueryDescriptorWorkingCopy>() {
                protected IQueryDescriptorWorkingCopy performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
                    IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(fHandle, IQueryClient.class);
                    // Connecting registers with the working copy manager before the copy is
                    // fetched; dispose makes the matching disconnect call.
                    queryClient.getWorkingCopyManager().connect(fHandle, monitor);
                    return queryClient.getWorkingCopyManager().getWorkingCopy(fHandle);
                }
                protected String getErrorMessage(Throwable e) {
                    // A query removed from the repository yields a specific deleted-query message
                    // instead of the generic one.
                    if (e instanceof ItemNotFoundException)
                        return Messages.RenameQueryAction_QUERY_WAS_DELETED;
                    return super.getErrorMessage(e);
                }
            };
            // fWorkingCopy is assigned before setText below, because setText fires the modify
            // listener and handleModification only stores the name when a working copy is present.
            fWorkingCopy= runnable.run(getContainer());
            if (runnable.getStatus().isOK()) {
                fNameText.setText(fWorkingCopy.getQueryDescriptor().getName());
                // Selecting the whole name lets the user type over it at once.
                fNameText.setSelection(0, fNameText.getCharCount());
            }
            else {
                setErrorMessage(runnable.getStatus().getMessage());
            }
        }

        public IQueryDescriptorWorkingCopy getWorkingCopy() {
            return fWorkingCopy;
        }
        
        public void dispose() {
            // Disconnects only when a working copy was obtained, pairing the connect made in
            // resolveInput.
            if (fWorkingCopy != null) {
                IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(fHandle, IQueryClient.class);
                queryClient.getWorkingCopyManager().disconnect(fHandle);
            }
            super.dispose();
        }
    }
    
    /**
     * Wizard used to rename a query.
     */
    static class RenameQueryWizard extends Wizard
    {
        RenameQueryWizardPage fRenamePage;
        
        public RenameQueryWizard(IQueryDescriptorHandle handle) {
            fRenamePage= new RenameQueryWizardPage(Messages.RenameQueryAction_RENAME_QUERY_PAGE_NAME, handle);
            addPage(fRenamePage);
            setWindowTitle(Messages.RenameQueryAction_TITLE);
            // Gives the dialog a progress monitor area for the repository operations run through
            // getContainer() in resolveInput and performFinish.
            setNeedsProgressMonitor(true);
        }
        
        @Override
        public boolean performFinish() {
            RepositoryOperationRunnable<Object> runnable= new RepositoryOperationRunnable<Object>() {
                protected IQueryDescriptorWorkingCopy performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
                    // Finish is enabled only when the page reports complete, which requires a
                    // resolved working copy, so getWorkingCopy is non-null here.
                    fRenamePage.getWorkingCopy().save(monitor);
                    return fRenamePage.getWorkingCopy();
                }
            };
            runnable.run(getContainer());
            if (runnable.getStatus().isOK()) {
	        	return true;
            }
            else {
                // A failed save puts the status message on the page and returns false, so the
                // dialog stays open and the user can retry or cancel.
                fRenamePage.setErrorMessage(runnable.getStatus().getMessage());
            	return false;
            }
        }
    }
    
	/**
	 * Selection and part come either from the two-argument constructor or, when this is used as an
	 * object contribution delegate, from selectionChanged and setActivePart.
	 */
	private IStructuredSelection fSelection;
    private IWorkbenchPart fWorkbenchPart;

    /**
     * Create a new instance of RenameQueryAction.
     */
    public RenameQueryAction() {
    }
    
    /**
     * Create a new instance of RenameQueryAction.
     */
    public RenameQueryAction(IWorkbenchPart part, IStructuredSelection selection) {
        fWorkbenchPart= part;
        fSelection= selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart= targetPart;
    }

    public void run(IAction action) {
        run();
    }

    @Override
    public void run() {
        IQueryDescriptorHandle handle= getQueryDescriptorHandle();
        // Nothing opens when the selection is empty or its first element is not a query descriptor
        // handle.
        if (handle != null) {
            WizardDialog dialog= new WizardDialog(getShell(), new RenameQueryWizard(handle));
            dialog.setHelpAvailable(false);
            dialog.setMinimumPageSize(0, 0);
            dialog.open();
        }
    }

    /**
     * Identify the selected query to be renamed.
     * 
     * @return the query descriptor
     */
	private IQueryDescriptorHandle getQueryDescriptorHandle() {
        // Only the first element is considered; further selected items are ignored.
        if (fSelection != null && !fSelection.isEmpty() && fSelection.getFirstElement() instanceof IQueryDescriptorHandle)
            return (IQueryDescriptorHandle) fSelection.getFirstElement();
        return null;
	}

	/* 
     * @see  IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Non-structured selections are ignored, so the previous structured selection stays in
        // effect.
        if (selection instanceof IStructuredSelection) {
            fSelection= (IStructuredSelection) selection;
        }
    }

    /**
     * Return the Shell to use for dialog parents.
     * 
     * @return the Shell for this action.
     */
    private Shell getShell() {
        // Requires a workbench part to have been supplied; the dialog is parented to that part's
        // site shell.
        return fWorkbenchPart.getSite().getShell();
    }

}
