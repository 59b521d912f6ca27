/*
 * Lets the user save a runtime report of a selected project area as a zip archive.
 * selectionChanged stores the area, or clears it and disables the action. setActivePart stores the
 * window whose shell hosts the dialogs. run asks for a target path and then schedules a background
 * job. The job builds the archive with ProjectAreaRuntimeReportExporter inside a temporary folder
 * under the plug-in state location, deletes that folder afterwards, and routes failures to an
 * error dialog and the plug-in log.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.util.ProjectAreaRuntimeReportExporter;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionDelegate;

public class GenerateProjectAreaRuntimeReportActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IWorkbenchWindow fWindow;
	private IProjectArea fProjectArea;

	public void run(IAction action) {
        // The project area comes from selectionChanged and the window from setActivePart, so run
        // does nothing until a project area has been selected.
        if (fProjectArea != null) {
        	final Shell shell = fWindow.getShell();
        	if (shell != null && !shell.isDisposed()) {
        		FileDialog saveDialog= new FileDialog(shell, SWT.SAVE);
        		// The suggested file name is the project area name plus .zip, and setOverwrite
        		// makes the dialog ask before replacing an existing file.
        		saveDialog.setFileName(fProjectArea.getName() + ".zip"); //$NON-NLS-1$
        		saveDialog.setOverwrite(true);
        		final String archivePath= saveDialog.open();
        		// FileDialog.open returns null when the user cancels, so no job is scheduled in
        		// that case.
        		if (archivePath != null) {
        			Job createReportJob = new Job(Messages.GenerateProjectAreaRuntimeReportActionDelegate_0) {
       					protected IStatus run(IProgressMonitor monitor) {
        					// The repository is the project area's origin, cast to
        					// ITeamRepository, and the shell captured before scheduling is passed
        					// into the context.
        					final ClientProjectAreaSetupContext context= new ClientProjectAreaSetupContext((ITeamRepository) fProjectArea.getOrigin(), shell, true);
        					try {
								exportToArchive(archivePath, fProjectArea, context, monitor);
							} catch (TeamRepositoryException e) {
								reportError(e);
							} catch (IOException e) {
								reportError(e);
							}
        					// Failures have already been passed to reportError, so the job
        					// finishes with an OK status in every case.
        					return Status.OK_STATUS;
        				} 
        			};
        			createReportJob.schedule();		
        		}
        	} 
        }
    }
	
	private void reportError(final Exception e) {
		final Shell shell= fWindow.getShell();
		// reportError is called from the job rather than the UI thread, and SWT dialogs need the
		// UI thread, so the dialog and the logging are posted through DisplayHelper.asyncExec.
		DisplayHelper.asyncExec(shell, new Runnable() {
			public void run() {
				String message = Messages.GenerateProjectAreaRuntimeReportActionDelegate_1;
				ErrorDialog.openError(shell, Messages.GenerateProjectAreaRuntimeReportActionDelegate_2, message, 
						new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", message, e)); //$NON-NLS-1$
				ProcessIdeUIPlugin.getDefault().log(e);
			}	
		});
	}
	
	private void exportToArchive(String archivePath, IProjectArea processProject,
			ProjectAreaRuntimeReportExporter.IProjectAreaSetupExportContext context, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		File tempExportDir= null;
		try {
			File processContentLocation= new File(ProcessIdeUIPlugin.getDefault().getStateLocation().toFile(), "projectRuntimeReports");  //$NON-NLS-1$
			// The millisecond timestamp gives each export its own folder, so reports run one after
			// another do not write into the same directory.
			tempExportDir= new File(processContentLocation, "runtimereport-" + System.currentTimeMillis());  //$NON-NLS-1$
			tempExportDir.mkdirs();
			File archive= context.createFile(null, archivePath, false);
			ProjectAreaRuntimeReportExporter exporter= new ProjectAreaRuntimeReportExporter(processProject, context);
			exporter.exportProjectAreaToArchive(tempExportDir, archive, monitor); 
		} 
		finally {
			// This runs whether the export succeeded or threw; tempExportDir is null only if
			// building the folder path failed before assignment.
			if (tempExportDir != null) {
				delete(tempExportDir);
			}
		}
	}
	
    private void delete(File file) {
    	// Deletes depth first, children before their directory, because File.delete does not
    	// remove a directory that still has entries.
    	if (file.isDirectory()) {
    		File[] files= file.listFiles();
    		for (int i= 0; i < files.length; i++) {
				delete(files[i]);
			}
    	}
    	file.delete();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWindow= targetPart.getSite().getWorkbenchWindow();
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        IProjectArea projectArea= null;
        // Accepts either a bare project area or the first element of a structured selection. When
        // several elements are selected only the first counts, and anything else leaves the field
        // null, which disables the action.
        if (selection instanceof IProjectArea) {
            projectArea= (IProjectArea) selection;
        } else if (selection instanceof IStructuredSelection) {
            Object element= ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IProjectArea) {
                projectArea= (IProjectArea) element;
            }
        }
        fProjectArea= projectArea;
        action.setEnabled(fProjectArea != null);
    }

}
