/*
 * Replaces the content of the simple file selected in a view with the bytes of a local file.
 * selectionChanged records the first selected element if it is a simple file, together with its
 * origin repository, and enables the action only then. run asks for a path and a confirmation,
 * then uploads in a user job: it stores the stream as new repository content, sets it on a working
 * copy of the file and saves that through the repository's ISimpleFileManager. A missing file or a
 * repository error is logged and shown in an error dialog posted to the UI thread.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for uploading files lying in the local file system to simple files of the repository.
 */
public class UploadContentActionDelegate implements IViewActionDelegate {

    /**
     * Window captured in init; its shell parents the file, confirmation and error dialogs.
     */
    private IWorkbenchWindow fWindow;
    /**
     * Set by selectionChanged; run and the job read it together with fRepo.
     */
    private ISimpleFile fFile;
    private ITeamRepository fRepo;

    public UploadContentActionDelegate() {
        super();
    }

    public void init(IViewPart view) {
        fWindow= view.getViewSite().getWorkbenchWindow();
    }

    public void run(IAction action) {
        final FileDialog dialog= new FileDialog(fWindow.getShell());
        dialog.setText(Messages.UploadContentActionDelegate_0);
        // Null when the user cancels the dialog, in which case nothing happens.
        final String filePath= dialog.open();
        if (filePath != null) {
            // ask for confirmation before overwriting the content of the selected file
            if (MessageDialog.openConfirm(fWindow.getShell(), Messages.UploadContentActionDelegate_1, Messages.UploadContentActionDelegate_2)) {
                // The job title includes the chosen path.
                Job job= new Job(NLS.bind(Messages.UploadContentActionDelegate_3, filePath)) {
                    protected IStatus run(IProgressMonitor monitor) {
                        // 1000 ticks in all: 990 for storing the content and 10 for saving the
                        // file.
                        monitor.beginTask("", 1000); //$NON-NLS-1$
                        try {
                            IContent content= createContent(filePath, new SubProgressMonitor(monitor, 990));
                            ISimpleFileManager manager= (ISimpleFileManager)fRepo.getClientLibrary(ISimpleFileManager.class);
                            // The content is set on a working copy, and only the save sends the
                            // change to the repository.
                            ISimpleFile workingCopy= (ISimpleFile)fFile.getWorkingCopy();
                            workingCopy.setContent(content);
                            manager.save(workingCopy, new SubProgressMonitor(monitor, 10));
                        }
                        catch (FileNotFoundException e) {
                            ProcessIdeUIPlugin.getDefault().log(e);
                            reportError(e);
                        }
                        catch (TeamRepositoryException e) {
                            ProcessIdeUIPlugin.getDefault().log(e);
                            reportError(e);
                        }
                        finally {
                            monitor.done();
                        }
                        // Returns OK even after a failure, since errors are already logged and
                        // shown in a dialog by reportError.
                        return Status.OK_STATUS;
                    }
                };
                // Marks the job as user-initiated so its progress is shown to the user.
                job.setUser(true);
                job.schedule();
            }
        }
    }

    protected void reportError(final Throwable exception) {
        // The job runs off the UI thread, so the dialog is posted to the display thread.
        fWindow.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                ErrorDialog.openError(fWindow.getShell(), Messages.UploadContentActionDelegate_5, null, 
                        new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.UploadContentActionDelegate_6, exception)); //$NON-NLS-1$
            }
        });
    }

    /**
     * Stores the file as "application/unknown" with no line-delimiter conversion; a path that
     * cannot be opened throws FileNotFoundException before anything is stored.
     */
    public IContent createContent(String filePath, IProgressMonitor monitor) throws FileNotFoundException, TeamRepositoryException {
        File file= new File(filePath);
        InputStream stream= new FileInputStream(file);
        return fRepo.contentManager().storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, stream, null, monitor); //$NON-NLS-1$
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Reset first so a selection without a simple file leaves the action disabled.
        fFile= null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection= (IStructuredSelection)selection;
            Object element= structuredSelection.getFirstElement();
            if (element instanceof ISimpleFile) {
                fFile= (ISimpleFile)element;
                fRepo= (ITeamRepository) fFile.getOrigin();
            }
        }
        action.setEnabled(fFile != null);
    }
}
