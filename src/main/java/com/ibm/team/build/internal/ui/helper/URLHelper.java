package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildJob;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the target of a URL (in the external web browser, or fetched to a local file and opened in
 * an editor) and saves it to a file the user picks.
 */
public class URLHelper {

    private static URLHelper SINGLETON_URL_HELPER = new URLHelper();

    /**
     * Opens the given URL.
     * 
     * @param url The URL to open. Cannot be empty.
     * @param openInBrowser <code>true</code> to show it in the web browser; <code>false</code> to
     *            fetch its content to a temporary file and open that in an editor of the part's page.
     * @param partSite The {@link IWorkbenchPartSite} whose page gets the editor.
     */
    public static void openURL(String url, boolean openInBrowser, IWorkbenchPartSite partSite) {
        ValidationHelper.validateNotEmpty("url", url); //$NON-NLS-1$
        SINGLETON_URL_HELPER.doOpenURL(url, openInBrowser, partSite);
    }

    /**
     * Prompts the user for a file and saves the content of the given URL to it.
     * 
     * @param url The URL whose content to save. Cannot be empty.
     * @param shell The shell on which to show dialogs.
     */
    public static void saveURLToFile(String url, Shell shell) {
        ValidationHelper.validateNotEmpty("url", url); //$NON-NLS-1$
        SINGLETON_URL_HELPER.doSaveURLToFile(url, shell);
    }

    /** See {@link #openURL(String, boolean, IWorkbenchPartSite)}. */
    protected void doOpenURL(String url, boolean openInBrowser, final IWorkbenchPartSite partSite) {
        if (openInBrowser) {
            try {
                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
            } catch (PartInitException e) {
                BuildUIHelper.showErrorDialog(NLS.bind(BuildUIHelperMessages.URLHelper_ERROR_OPENING_URL, url), null, e);
            } catch (MalformedURLException e) {
                BuildUIHelper.showErrorDialog(NLS.bind(BuildUIHelperMessages.URLHelper_ERROR_OPENING_URL, url), null, e);
            }
            return;
        }
        // The temporary file takes the name of the URL's last path segment, so that an editor can
        // be chosen by its extension.
        String fileName = getFileName(url);
        if (fileName.length() == 0) {
            fileName = FileHelper.DEFAULT_FILE_EXTENSION;
        }
        final File file = new File(FileHelper.createTemporaryFileName(fileName));
        file.deleteOnExit();
        scheduleRetrieval(url, file, new Runnable() {
            public void run() {
                try {
                    BuildUIHelper.openFileInEditor(file, partSite.getPage());
                } catch (CoreException e) {
                    BuildUIPlugin.log(e);
                }
            }
        });
    }

    /** See {@link #saveURLToFile(String, Shell)}. */
    protected void doSaveURLToFile(String url, Shell shell) {
        // A cancelled prompt ends the save with nothing fetched.
        String filePath = FileHelper.promptToSaveFile(getFileName(url), shell);
        if (filePath == null) {
            return;
        }
        scheduleRetrieval(url, new File(filePath), null);
    }

    /**
     * The name of the URL's last path segment, without its query, kept to the characters that
     * {@link FileHelper#sanitizeURLStringToFileName(String)} allows; empty when there is none.
     */
    protected String getFileName(String url) {
        String path = FileHelper.truncateQueryParameter(url);
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') {
            end--;
        }
        String lastSegment = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
        return FileHelper.sanitizeURLStringToFileName(lastSegment);
    }

    /**
     * Fetches the content of the URL into the file on a job, then runs <code>afterwards</code>
     * (if any) on the UI thread.
     */
    protected void scheduleRetrieval(final String url, final File file, final Runnable afterwards) {
        String jobName = NLS.bind(BuildUIHelperMessages.URLHelper_RETRIEVING_URL_JOB_NAME, url);
        BuildJob job = new BuildJob(jobName) {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    retrieveURLContent(url, file);
                } catch (IOException e) {
                    return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(),
                            NLS.bind(BuildUIHelperMessages.URLHelper_ERROR_RETRIEVING_URL, url), e);
                }
                if (afterwards != null) {
                    Display.getDefault().asyncExec(afterwards);
                }
                return Status.OK_STATUS;
            }

            public boolean belongsTo(Object family) {
                return family == BuildUIPlugin.getDefault();
            }
        };
        job.setUser(true);
        job.scheduleJob();
    }

    /** Copies the content of the URL into the file, replacing what the file held. */
    protected void retrieveURLContent(String url, File file) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
