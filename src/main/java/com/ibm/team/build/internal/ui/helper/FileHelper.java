package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileHelper {

	/**
	 * Single-character pattern; sanitizeURLStringToFileName keeps a character only if it matches
	 * this class.
	 */
	private static String URL_FILE_WHITE_LIST = "[\\w-~#\\[\\]@!()+,;=.]";
	private static FileHelper SINGLETON_FILE_HELPER = new FileHelper();
    public final static String PREFERENCE_SAVE_AS_PATH = FileHelper.class.getName() + "SaveAsFilePath"; //$NON-NLS-1$
    public final static String DEFAULT_FILE_EXTENSION = ".tmp"; //$NON-NLS-1$

    /**
     * Creates a <b>System-scoped</b> temporary file name from the given file name
     * 
     * @param fileName The file name for which to create a temporary file name. Cannot be empty. 
     * @return A temporary file name.
     */
    public static String createTemporaryFileName(String fileName) {
        ValidationHelper.validateNotEmpty("fileName", fileName);
        return SINGLETON_FILE_HELPER.doCreateTemporaryFileName(fileName);
    }
    
    /**
     * Truncates <code>urlPath</code> to remove the query params
     * @param urlPath the url field for which to remove query params
     * @return the url without query parameters
     */
    public static String truncateQueryParameter (String urlPath) {
    	// Cuts at the first '?': "a/b?x=1?y" becomes "a/b". A null urlPath throws
    	// NullPointerException.
    	if (urlPath.contains("?")) {
    		urlPath = urlPath.substring(0, urlPath.indexOf("?"));
    	}
    	return urlPath;
    }

    /**
     * Sanitizes the given URL string to be used instead
     * of the file name when saving it to disk.
     * 
     * @param url
     *            The URL to sanitize. See {@link URI#URI(String)}
     * @return The given <code>url</code> suitable to be used as a file name.
     */
    public static String sanitizeURLStringToFileName(String url) {
		// Only the path part of the URI is kept, so the scheme, host, query and fragment never
		// reach the file name. Input that cannot be parsed returns an empty string.
		try {
			URI uri = new URI(url);
			url = uri.getPath();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return "";
		}
    	// Each character is kept or dropped on its own; none is replaced, so the result can be
    	// shorter than the path.
    	StringBuilder sb = new StringBuilder();
    	for (int i=0; i<url.length(); i++) {
    		String charAtI = String.valueOf(url.charAt(i));
    		if (charAtI.matches(URL_FILE_WHITE_LIST)) {
    			sb.append(charAtI);
    		}
    	}
        return sb.toString();
    }

    /**
     * Creates a <b>System-scoped</b> temporary file name from the given file name
     * 
     * @param fileName The file name for which to create a temporary file name. Cannot be empty. 
     * @return A temporary file name.
     */
    protected String doCreateTemporaryFileName(String fileName) {
        // A separator is appended only when missing, so the name never gets a doubled separator.
        String tmpDir = System.getProperty("java.io.tmpdir");
        if (!tmpDir.endsWith(File.separator)) {
            tmpDir += File.separator;
        }

        String[] fileNameParts = doGetFileContributionFileNameParts(fileName);
        // The current time in milliseconds goes between name and extension. For example, "app.zip"
        // with tmpdir "/tmp" and millis 12345 gives "/tmp/app12345.zip".
        return tmpDir + fileNameParts[0] + System.currentTimeMillis() + fileNameParts[1];
    }
    
    /**
     * Splits the give file name into a name and an extension.
     * 
     * @param fileName The file name to split into its name and extension. See
     *          {@link File}.
     * @return A <code>String</code> array with two elements: The name and the
     *         extension of the given <code>fileName</code>, in that order.
     */
    protected String[] doGetFileContributionFileNameParts(String fileName) {
        // Both elements are always set. Examples: "" gives a generated UUID and ".tmp"; "build"
        // gives "build" and ".tmp"; "build." gives "build" and ".tmp"; "app.tar.gz" gives "app"
        // and ".tar.gz".
        String[] parts = new String[2];
        if(fileName.equals("")) { //$NON-NLS-1$
            parts[0] = UUID.generate().getUuidValue();
            parts[1] = DEFAULT_FILE_EXTENSION;
        } else {
            int separatorIndex = fileName.indexOf('.');
            if (separatorIndex == -1) {
                parts[0] = fileName;
                parts[1] = DEFAULT_FILE_EXTENSION;
            } else {
                parts[0] = fileName.substring(0, separatorIndex);
                if (separatorIndex + 1 < fileName.length()) {
                    // extension is everything from the first '.' on: ".ear", ".zip", etc.
                    parts[1] = fileName.substring(separatorIndex);
                } else {
                    parts[1] = DEFAULT_FILE_EXTENSION;
                }
            }
        }
        return parts;
    }
    
    public static String promptToSaveFile(String defaultFilename, Shell shell) {
        return SINGLETON_FILE_HELPER.doPromptToSaveFile(defaultFilename, shell);
    }

    /**
     * Prompts the user to provide a file name to save content to.
     * 
     * @param defaultFilename The file name initially shown in the dialog.
     * @param shell The shell to use when displaying dialogs. Cannot be <code>null</code>.
     * 
     * @return The name of the file to which the user wishes to save the content,
     * or <code>null</code> if the user cancelled this operation (dialog).
     */
    protected String doPromptToSaveFile(String defaultFilename, Shell shell) {
        String filePath = null;

        // Loops until the user picks a location and accepts any overwrite, or cancels, which
        // returns null. Declining an overwrite reopens the dialog rather than ending the prompt.
        while (filePath == null) {
            final FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
            fileDialog.setFileName(defaultFilename);

            // The folder remembered from the last save, if any, becomes the dialog's starting
            // folder.
            String saveAsPath = BuildUIPlugin.getDefault().getPreferenceStore().getString(PREFERENCE_SAVE_AS_PATH);
            if (saveAsPath.length() > 0) {
                fileDialog.setFilterPath(saveAsPath);
            }

            fileDialog.setText(BuildUIHelperMessages.FileHelper_FILE_SAVE_AS_DIALOG_TITLE);
            String saveFileLocation = getFileLocation(fileDialog);
            if (saveFileLocation == null) {
                break;
            }
            File outputFile = new File(saveFileLocation);
            if (outputFile.exists()) {
                if (!queryOverwriteFile(outputFile.getName(), shell)) {
                    continue;
                }
            }
            filePath = saveFileLocation;

            // The folder is stored only after a path has been accepted, so a cancelled or declined
            // choice leaves the preference unchanged.
            BuildUIPlugin.getDefault().getPreferenceStore().setValue(PREFERENCE_SAVE_AS_PATH, outputFile.getParent());
        }
        
        return filePath;
    }
    
    /**
     * Queries the user to overwrite the given file
     * 
     * @param filename The name of the file to overwrite
     * @return <code>true</code> to overwrite the file <code>filename</code>
     */
    protected boolean queryOverwriteFile(String filename, Shell shell) {
        String message = NLS.bind(BuildUIHelperMessages.FileHelper_REPLACE_FILE_QUESTION, filename);
        return MessageDialog.openQuestion(shell,
                BuildUIHelperMessages.FileHelper_SAVING_FILE_DIALOG_TITLE, message);
    }
    
    /**
     * Determines the file location the user wants select
     * 
     * @param fileDialog The file dialog from which to obtain the file location to save.
     * @return The absolute path to save the file, or <code>null</code> if file selection was cancelled
     */
    protected String getFileLocation(FileDialog fileDialog) {
        return fileDialog.open();
    }
}
