/*
 * Supplies the repository and file-system callbacks that the process exporter uses: it reads
 * content blobs into memory, fetches complete items, and creates the target files and directories.
 * Before an existing path is reused, it asks the user on the UI thread whether to overwrite. A
 * "yes to all" answer is remembered in the instance and suppresses every later prompt.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.internal.common.util.ProcessExporter;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class ClientProcessExportContext implements ProcessExporter.IProcessExportContext {

	/**
	 * Once true, existing files and directories are overwritten without asking; it is set by the
	 * constructor or by the second dialog button.
	 */
	private boolean fYesToAllOverwrite = false;
	protected final ITeamRepository fTeamRepository;	
	private final Shell fShell;
	
	public ClientProcessExportContext(
			ITeamRepository teamRepository, Shell shell) {
		fTeamRepository = teamRepository;
		fShell = shell;
	}	

	public ClientProcessExportContext(
			ITeamRepository teamRepository, Shell shell, boolean yesToAll) {
		fTeamRepository = teamRepository;
		fShell = shell;
		fYesToAllOverwrite = yesToAll;
	}
	
	/**
	 * The whole content is buffered in memory and returned as a single byte array.
	 */
	public byte[] readContent(IContent content, IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		IContentManager contentManager = fTeamRepository.contentManager();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		contentManager.retrieveContent(content, outputStream, monitor);
		return outputStream.toByteArray();
	}

	/**
	 * An existing directory is emptied, an existing file is returned as is, and a missing path is
	 * created along with its parents. The user may cancel by throwing OperationCanceledException.
	 */
	public File createFile(final File directory, String relativePath,
		final boolean isDirectory) throws IOException {
		
		final File file = new File(directory, relativePath);
		if (file.exists()) {
		    if( !fYesToAllOverwrite ) {
    	        // With no shell, or a disposed one, nobody is asked and the existing path is
    	        // reused.
    	        if (fShell != null && !fShell.isDisposed()) {
    	            // A one-element array lets the UI runnable hand the chosen button index back
    	            // to this thread.
    	            final int[] buttonIndex = new int[1];
    	            // syncExec blocks until the dialog on the display thread has closed, so
    	            // buttonIndex is set before it is read below.
    	            fShell.getDisplay().syncExec(new Runnable() {
    	                 
                        public void run() {
                            String message = isDirectory
                                    ? com.ibm.team.process.internal.ide.ui.wizards.Messages.ExportProcessContainerWizard_13
                                    : com.ibm.team.process.internal.ide.ui.wizards.Messages.ExportProcessContainerWizard_14;
                            MessageDialog md = new MessageDialog(fShell,
                                    com.ibm.team.process.internal.ide.ui.wizards.Messages.ExportProcessContainerWizard_15,
                                    null, NLS.bind(message, file.getAbsolutePath()), MessageDialog.QUESTION, new String[] {
                                            IDialogConstants.YES_LABEL,
                                            com.ibm.team.process.internal.ide.ui.wizards.Messages.ExportProcessContainerWizard_17,
                                            IDialogConstants.NO_LABEL },
                                            0);

                            buttonIndex[0] = md.open();
    	                }
    	            });
    	            // Index 2 is the third button, labelled No, and it aborts the whole export.
    	            if (buttonIndex[0] == 2) {
    	                throw new OperationCanceledException();
    	            }
    	            
    	            // Index 1 is the second button, which switches to overwriting all later paths
    	            // without asking; index 0 overwrites just this one.
    	            if (buttonIndex[0] == 1) {
    	                fYesToAllOverwrite = true;
    	            }					
    	        }
		    }

			if (isDirectory) {
				deleteDirectoryContents(file);
			}
		} else {
			if (isDirectory) {
				file.mkdirs(); // if not exist create new
			} else {
				file.getParentFile().mkdirs(); // if not exists create dirs
				file.createNewFile(); // create file
			}
		}
		return file;
	}

	public List fetchCompleteItems(List itemHandles, IProgressMonitor monitor)
			throws TeamRepositoryException {

		// The item manager is called with flags 0 and a 100-tick sub-monitor of the caller's
		// monitor.
		return fTeamRepository.itemManager().fetchCompleteItems(itemHandles,
				0, new SubProgressMonitor(monitor, 100));
	
	}
	
	/**
	 * Removes everything under the folder, depth first, so each subdirectory is emptied before it
	 * is deleted. The folder itself is kept.
	 */
	private void deleteDirectoryContents(File folder) {
	    File[] files = folder.listFiles();
	    for (int i=0; i<files.length; i++) {
	        File file = files[i];
	        if (file.isDirectory()) {
	            deleteDirectoryContents(file);
	        }
	        file.delete();
	    }
	}

}
