/*
 * Saves the content of a selected ISimpleFile to a local file that the user picks in a save
 * dialog. init records the workbench window, and selectionChanged records the first selected
 * simple file and enables the action only when there is one. run passes both to saveSimpleFileAs,
 * which the history page's context menu also calls directly. The dialog and the overwrite prompt
 * run on the calling thread, and the download runs in a user job.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

public class SaveSimpleFileActionDelegate implements IViewActionDelegate {
	
	private IWorkbenchWindow fWindow;
	private ISimpleFile fFile;

	public void init(IViewPart view) {
		fWindow= view.getViewSite().getWorkbenchWindow();
	}

	public void run(IAction action) {
		saveSimpleFileAs(fWindow.getShell(), fFile);
	}
	
	public static void saveSimpleFileAs(Shell shell, final ISimpleFile file) {
		FileDialog dialog= new FileDialog(shell, SWT.SAVE);
		final String simpleFilePath= file.getPath();
		// Offers the last segment of the repository path as the local name, for example report.txt
		// for a path ending in /docs/report.txt.
		dialog.setFileName(new Path(simpleFilePath).lastSegment());
		// A null result means the dialog was cancelled, and nothing is saved.
		final String localFilePath= dialog.open();
		if (localFilePath != null) {
			final File existing= new File(localFilePath);
			if (existing.exists()) {
				boolean confirm= MessageDialog.openConfirm(shell, Messages.SaveSimpleFileActionDelegate_0, Messages.SaveSimpleFileActionDelegate_1);
				if (!confirm) return;
			}
			Job saveJob= new Job(NLS.bind(Messages.SaveSimpleFileActionDelegate_2, simpleFilePath)) {
				@Override
                protected IStatus run(IProgressMonitor monitor) {
					// The existing file is deleted first because createNewFile below returns false
					// for a path that exists. A failed delete ends the job with an ERROR status.
					if (existing.exists()) {
						boolean deleted= existing.delete();
						if (!deleted) {
							return new Status(IStatus.ERROR,
									"com.ibm.team.process.ide.ui", //$NON-NLS-1$
									NLS.bind(Messages.SaveSimpleFileActionDelegate_3, localFilePath));
						}
					}
					ITeamRepository repo= (ITeamRepository)file.getOrigin();
					File localFile = new File(localFilePath);
					try {
					    boolean created= localFile.createNewFile();
					    // This is also false if the file appeared after the deletion check, and
					    // that case is reported as an error rather than overwritten.
					    if (!created) {
					        return new Status(IStatus.ERROR,
					                "com.ibm.team.process.ide.ui", //$NON-NLS-1$
					                NLS.bind(Messages.SaveSimpleFileActionDelegate_4, localFilePath));					        
					    }
					    FileOutputStream stream = new FileOutputStream(localFile);
					    try {
    					    IContentManager contentManager= repo.contentManager();
    					    // Streams the file content from its origin repository straight into
    					    // the local file, and the finally block closes the stream even if
    					    // retrieval throws.
    					    contentManager.retrieveContent(file.getContent(), stream, monitor);
					    } finally {
					        stream.close();
					    }
                    } catch (FileNotFoundException e) {
                        return new Status(
                                IStatus.ERROR,
                                "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                NLS.bind(Messages.SaveSimpleFileActionDelegate_5, localFilePath),
                                e);                       
                    } catch (IOException e) {
                        return new Status(
                                IStatus.ERROR,
                                "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                NLS.bind(Messages.SaveSimpleFileActionDelegate_6, localFilePath),
                                e);                                               
                    } catch (TeamRepositoryException e) {
                        return new Status(
                                IStatus.ERROR,
                                "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                NLS.bind(Messages.SaveSimpleFileActionDelegate_7, localFilePath),
                                e);                                               
                    }
					return Status.OK_STATUS;
				}				
			};
			// Marking the job as user-initiated lets the platform show its progress to the user.
			saveJob.setUser(true);
			saveJob.schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that a selection with no simple file leaves no old target behind.
		fFile= null;
		if (selection instanceof IStructuredSelection) {
			Object element= ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof ISimpleFile) {
				fFile= (ISimpleFile)element;
			}
		}
		action.setEnabled(fFile != null);
	}
}
