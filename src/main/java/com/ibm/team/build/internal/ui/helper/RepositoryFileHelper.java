package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class RepositoryFileHelper {

    private static RepositoryFileHelper SINGLETON_REPOSITORY_HELPER = new RepositoryFileHelper();
    
    /**
     * Prompts the user to provide location to save the given
     * {@link IContent}.
     * 
     * @param defaultFileName The file name, which may already be used for the
     *            file. Cannot be empty.
     * @param content The file content to save to a local file. Cannot be
     *            <code>null</code>.
     * @param teamRepository The {@link ITeamRepository}. Cannot be
     *            <code>null</code>.
     * @param shell The {@link Shell} on which to display dialogs, if any.
     */
    public static void saveRepositoryFile(String defaultFileName, IContent content, ITeamRepository teamRepository, Shell shell) {
        ValidationHelper.validateNotEmpty("defaultFileName", defaultFileName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("content", content); //$NON-NLS-1$
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        SINGLETON_REPOSITORY_HELPER.doSaveRepositoryFile(defaultFileName, content, teamRepository, shell);
    }

    /** See {@link #saveRepositoryFile(String, IContent, ITeamRepository, Shell)}. */
    protected void doSaveRepositoryFile(String defaultFileName, IContent content, ITeamRepository teamRepository, Shell shell) {
        // A cancelled prompt ends the save with nothing downloaded.
        String fileName = promptToSaveFile(defaultFileName, shell);
        if (fileName == null) {
            return;
        }
        // A save passes no part site and openFile false, so the job stops after writing the file.
        doOpenSaveRepositoryFile(defaultFileName, fileName, content, teamRepository, null, shell, false);
    }
    
    /**
     * Prompts the user to provide a file name to save content to.
     * 
     * @param defaultFileName The file name initially shown in the dialog.
     * @param shell The shell to use when displaying dialogs. Cannot be
     *            <code>null</code>.
     * 
     * @return The name of the file to which the user wishes to save the
     *         content, or <code>null</code> if the user cancelled this
     *         operation (dialog).
     */    
    protected String promptToSaveFile(String defaultFileName, Shell shell) {
        return FileHelper.promptToSaveFile(defaultFileName, shell);
    }

    /**
     * Opens the file defined by <code>fileName</code> in an appropriate
     * editor.
     * 
     * @param fileName The name to use for the local temporary file. Cannot be
     *            empty.
     * @param content The {@link IContent} to open in an
     *            editor. Cannot be <code>null</code>.
     * @param teamRepository The {@link ITeamRepository}. Cannot be
     *            <code>null</code>.
     * @param partSite The {@link IWorkbenchPartSite}. Cannot be <code>null</code>.
     */
    public static void openRepositoryFile(String fileName, IContent content, ITeamRepository teamRepository, IWorkbenchPartSite partSite) {
        ValidationHelper.validateNotEmpty("fileName", fileName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("content", content); //$NON-NLS-1$
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        SINGLETON_REPOSITORY_HELPER.doOpenRepositoryFile(fileName, content, teamRepository, partSite);
    }
    
    /**
     * Obtains the User preferred encoding from the General Content Types
     * specification
     * 
     * @return The character set as a String
     */
    protected String getUserPreferredCharacterEncoding() {
        IContentType textContentType = Platform.getContentTypeManager().getContentType(
                "org.eclipse.core.runtime.text"); //$NON-NLS-1$
        // May be null, in which case no encoding suffix is added to the file name.
        return textContentType.getDefaultCharset();
    }

    /** See {@link #openRepositoryFile(String, IContent, ITeamRepository, IWorkbenchPartSite)}. */
    protected void doOpenRepositoryFile(String fileName, IContent content, ITeamRepository teamRepository, IWorkbenchPartSite partSite) { 
        final String originalFileName = fileName;
        /**
         * The local file keeps its own name inside a fresh temporary directory,
         * so that an associated editor can be chosen by its extension.
         */

        if (ContentUtil.isTextContentType(content.getContentType())) {
        	String preferredEncoding= getUserPreferredCharacterEncoding();
        	String fileEncoding= content.getCharacterEncoding();
            /**
             * If the preferred character encoding differs from the file's
             * supported encoding, append the file's encoding to the file name.
             */
            if (preferredEncoding != null && !preferredEncoding.equals(fileEncoding) && Charset.isSupported(fileEncoding)) {
                fileName += "." + fileEncoding;
            }
        }
        
        try {
        	// Each open gets a fresh directory, so the file can keep its own name without clashing
        	// with earlier opens.
        	File tmpDir= createTempDir();
        	File tmpFile= new File(tmpDir, fileName);
        	// A name such as "../x" resolves outside the fresh directory. It is rejected here and
        	// reported through the error dialog below.
        	if (!isInsideDirectory(tmpFile, tmpDir)) {
        		throw new IOException(tmpFile.getPath());
        	}
			// Java deletes registered files in reverse order of registration. The file, registered
			// after its directory, is therefore removed first, leaving the directory empty when
			// its own deletion runs.
			tmpFile.deleteOnExit();
        	fileName= tmpFile.getAbsolutePath();
        } catch (IOException ioException) {
            BuildUIHelper.showErrorDialog(NLS.bind(BuildUIHelperMessages.RepositoryFileHelper_ERROR_CREATING_FILE, fileName), null, ioException);
            return;
        }
        
        // The original name, without the directory or encoding suffix, is passed so that the job
        // title shows it.
        doOpenSaveRepositoryFile(originalFileName, fileName, content, teamRepository, partSite, partSite.getShell(), true);
    }
    
    private static boolean isInsideDirectory(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp/build10" from passing as inside
        // "/tmp/build1".
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Creates a new temporary directory so that file names of local files
     * are not extended with random numbers.
     * 
     * @throws IOException If there is some problem creating the directory
     */
    protected File createTempDir() throws IOException {
    	// createTempFile reserves a unique name; the file is deleted so that the same name can be
    	// created as a directory.
    	File tmpDir= File.createTempFile("build", null);//$NON-NLS-1$
    	tmpDir.delete();
		if (!tmpDir.mkdir()) {
			throw new IOException(NLS.bind(BuildUIHelperMessages.RepositoryFileHelper_COULD_NOT_CREATE_TEMPDIR, tmpDir.getAbsolutePath()));
		}
		tmpDir.deleteOnExit();
		return tmpDir;
    }

    /**
     * Helper method to handle the request to save or open the specified
     * file name.
     * 
     * @param originalFileName The file name used in the job name
     * @param filePath The file path to use locally
     * @param content The {@link IContent} on the server
     * @param teamRepository The {@link ITeamRepository}
     * @param partSite The <code>IWorkbenchPartSite</code> that controls this, to open in an editor
     * @param shell The shell, which may be the shell of the part site, or null
     * @param openFile <code>true</code> if this is an "open file" request
     */
    protected void doOpenSaveRepositoryFile(final String originalFileName, final String filePath, final IContent content, 
            final ITeamRepository teamRepository, final IWorkbenchPartSite partSite, Shell shell, final boolean openFile) {
        
        // Only the last path segment of the original name appears in the job title.
        String jobName = NLS.bind(BuildUIHelperMessages.RepositoryFileHelper_RETRIEVING_CONTENT_STATUS_MESSAGE, new File(originalFileName).getName());
        
        TeamBuildJob job = new TeamBuildJob(jobName, true, teamRepository) {
            public IStatus runProtected(IProgressMonitor monitor) throws Exception {
            	// Runs in the job, off the UI thread; the content is fully written to filePath
            	// before any editor is opened.
            	File downloadedFile = doRetrieveFileContent(content, teamRepository, filePath, monitor);
                if (!openFile) {
                    return Status.OK_STATUS;
                }
            	final File finalFile = downloadedFile;
                // Editors must be opened on the UI thread, so opening is posted there after the
                // download finishes.
                asyncExec(new Runnable() {
                    public void run() {
                        try {
                            if (ContentUtil.isTextContentType(content.getContentType())) {
                                openTextFileInEditor(finalFile, content.getCharacterEncoding(), partSite);
                            } else {
                                openFileInEditor(finalFile, partSite);
                            }
                        } catch (CoreException ce) {
                            // Failures to open an editor are only logged; the job has already
                            // reported success.
                            BuildUIPlugin.log(ce);
                        }
                    }
                });
                return Status.OK_STATUS;
            }
            
            // Jobs report the plugin instance as their family, so they can be found or cancelled
            // as one group through the job manager.
            public boolean belongsTo(Object family) {
                if (family == BuildUIPlugin.getDefault())
                    return true;
                return false;
            }

        };
        
        scheduleJob(job, shell);
    }

    /**
     * Schedules the given job, showing its progress in a dialog
     * 
     * @param job The job to schedule
     */
    protected void scheduleJob(TeamBuildJob job, Shell shell) {
        // The shell may be null here, as the save path may pass one. The dialog is requested
        // before scheduling so that it covers the job from its start.
        IProgressService service = PlatformUI.getWorkbench().getProgressService();
        service.showInDialog(shell, job);
        
        job.schedule();
    }

    protected void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);   
    }
    protected void openTextFileInEditor(File file, String characterEncoding, IWorkbenchPartSite partSite) throws CoreException {
        BuildUIHelper.openTextFileInEditor(file, characterEncoding, partSite.getPage());
    }
    protected void openFileInEditor(File file, IWorkbenchPartSite partSite) throws CoreException {
        BuildUIHelper.openFileInEditor(file, partSite.getPage());
    }
    protected File doRetrieveFileContent(IContent content, ITeamRepository teamRepository, String filePath, IProgressMonitor monitor) throws TeamRepositoryException {
        return ContentUtil.contentToFile(teamRepository, content, monitor, filePath);
    }
}
