/*
 * Asks the user to confirm and then deletes every selected folder descriptor on its own repository
 * in a background job. The selection is fixed when the action is built, and each element is cast
 * to FolderNode, so it must hold only folder nodes. The confirmation text names the folder when
 * exactly one is selected and gives the count otherwise.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteFolderAction extends Action {

    private final IWorkbenchSite site;
    /**
     * Captured at construction; later selection changes do not affect this action.
     */
    private final IStructuredSelection selection;

    public DeleteFolderAction(IWorkbenchSite site, IStructuredSelection selection) {
        this.site = site;
        this.selection = selection;
    }

    public void run() {
        String message = null;
        final Object[] folders = selection.toArray();
        // One folder gets a message with its name; two or more get a message with the count, for
        // example 3.
        if (folders.length == 1)
            message = MessageFormat.format(Messages.getString("DeleteFolderAction.0"), ((FolderNode) folders[0]).getDescriptor().getName()); //$NON-NLS-1$
        else
            message = MessageFormat.format(Messages.getString("DeleteFolderAction.1"), folders.length); //$NON-NLS-1$

        MessageDialog dialog = new MessageDialog(site.getShell(), Messages.getString("DeleteFolderAction.2"), //$NON-NLS-1$
                                                 null, message, MessageDialog.QUESTION, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        // Button index 0 is OK. Cancel and any other way of closing the dialog return a different
        // value and delete nothing.
        boolean delete = dialog.open() == 0;

        if (delete) {
            // The job reuses the dialog title as its name.
            Job job = new Job(Messages.getString("DeleteFolderAction.2")) { //$NON-NLS-1$
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        for (int i = 0; i < folders.length; i++) {

                            final IFolderDescriptor folderDescriptor = ((FolderNode) folders[i]).getDescriptor();
                            // Each folder's own repository is looked up, so one selection may span
                            // several repositories.
                            final ITeamRepository repository = (ITeamRepository) folderDescriptor.getOrigin();
                            final IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);

                            // The first failure stops the loop: folders already deleted stay
                            // deleted, and the rest are left in place.
                            reportManager.deleteFolderDescriptor((IFolderDescriptorHandle) folderDescriptor.getItemHandle(), monitor);
                        }
                        return Status.OK_STATUS;
                    } catch (TeamRepositoryException e) {
                        return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", //$NON-NLS-1$
                                          Messages.getString("DeleteFolderAction.4"), e); //$NON-NLS-1$
                    } finally {
                        // Runs on success and on failure alike, so the shared monitor is always
                        // closed.
                        monitor.done();
                    }
                }
            };
            job.setUser(true);
            job.schedule();
        }
    }

}
