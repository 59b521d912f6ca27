/*
 * Opens the properties dialog for one selected build folder. selectionChanged records the folder
 * handle when exactly one folder is selected, and performAction posts the dialog to the display
 * thread using the site's shell given to the constructor. No confirmation message is supplied.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.ui.dialogs.BuildFolderPropertiesDialog;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;

public class EditBuildFolderActionDelegate extends AbstractRepositoryActionDelegate implements IObjectActionDelegate {

    private IBuildFolderHandle fBuildFolderHandle;
    private IWorkbenchSite fSite;

    public EditBuildFolderActionDelegate(IWorkbenchSite site) {
        super();
        fSite = site;
    }

    @Override
    protected String getConfirmationMessage() {
        return null;
    }

    @Override
    protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // asyncExec runs the runnable later on the UI thread, so the dialog opens there whatever
        // thread performAction runs on. The disposal check skips the dialog if the site's window
        // has closed in the meantime.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!fSite.getShell().isDisposed()) {
                    BuildFolderPropertiesDialog.openEditFolderDialog(fSite.getShell(), fBuildFolderHandle);
                }
            }
        });
    }

    @Override
    protected String getJobLabel() {
        return BuildUIActionMessages.EditBuildFolderActionDelegate_JOB_TITLE;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        // Any other selection, including several folders or an empty one, leaves the previously
        // stored handle unchanged.
        if (structuredSelection.size() == 1 && structuredSelection.getFirstElement() instanceof IBuildFolderHandle) {
            fBuildFolderHandle = (IBuildFolderHandle) structuredSelection.getFirstElement();
        }
    }
}
