/*
 * Reads the plug-in's Eclipse debug options once, at class load, into static switches, and creates
 * and deletes the temp files used during import. The other switches are read only when the master
 * "/debug" option is "true"; otherwise the flags stay false and the log file name stays null.
 * createTempFile uses the default temp directory, or a dated folder in the user's home when file
 * logging is on, and files there are kept rather than deleted.
 */
package com.ibm.team.scm.client.importz.internal.utils;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class DebugUtils {
    private static final String PLUGIN_ID = "com.ibm.team.scm.client.importz"; //$NON-NLS-1$
    public static boolean DEBUG_IMPORT = false;
    public static boolean DEBUG_TIMINGS = false;
    public static String DEBUG_TIMINGS_LOG_FILE = null;
    public static boolean DEBUG_LOG_FILES = false;
    /**
     * Read by FileTree as the default for alwaysInitialize, and set from the "/clearImportTree"
     * option.
     */
    public static boolean ALWAYS_INITIALIZE_IMPORT_TREE = false;
    static {
        if ("true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug"))) { //$NON-NLS-1$ //$NON-NLS-2$
            DEBUG_IMPORT = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/import")); //$NON-NLS-1$ //$NON-NLS-2$
            DEBUG_TIMINGS = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/timings")); //$NON-NLS-1$ //$NON-NLS-2$
            DEBUG_TIMINGS_LOG_FILE = Platform.getDebugOption(PLUGIN_ID + "/timingsLogFile"); //$NON-NLS-1$
            DEBUG_LOG_FILES = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/logFiles")); //$NON-NLS-1$ //$NON-NLS-2$
            ALWAYS_INITIALIZE_IMPORT_TREE = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/clearImportTree")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * On IOException it retries once, with ':', '\\' and '*' replaced by '_', but only if the name
     * contains ':' or '\\'. If that also fails, it throws a new IOException whose cause is the
     * first failure. Unless log files are kept, the file is also marked for deletion when the JVM
     * exits.
     */
    public static File createTempFile(String name) throws IOException {
        File directory = null;
        if (DEBUG_LOG_FILES) {
            Date d = new Date();
            // The folder name joins year, month and day with no separators or zero padding; mkdir
            // creates only this last level, and its result is not checked.
            directory = new File(System.getProperty("user.home"), "importDebugData" + (d.getYear() + 1900) + (d.getMonth() + 1) + d.getDate()); //$NON-NLS-1$ //$NON-NLS-2$
            if (!directory.exists()) {
                directory.mkdir();
            }
        }
        // File.createTempFile rejects prefixes shorter than three characters, so short names are
        // padded.
        if (name.length() < 3) {
            name = name + "XXX"; //$NON-NLS-1$
        }
        File file = null;
        try {
            file = File.createTempFile(name, null, directory);
        } catch (IOException e) {
            if (name.indexOf(':') != -1 || name.indexOf('\\') != -1) {
                String newName = name.replaceAll(":", "_"); //$NON-NLS-1$ //$NON-NLS-2$
                newName = newName.replaceAll("\\\\", "_"); //$NON-NLS-1$ //$NON-NLS-2$
                newName = newName.replaceAll("\\*", "_"); //$NON-NLS-1$ //$NON-NLS-2$
                try {
                    file = File.createTempFile(newName, null, directory);
                } catch (IOException e1) {
                    // ignore
                }
            }
            if (file == null) {
                String message;
                if (directory == null) {
                    message = NLS.bind(SCMImportMessages.DebugUtils_0, name);
                } else {
                    message = NLS.bind(SCMImportMessages.DebugUtils_1, name, directory.getAbsolutePath());
                }
                IOException ex = new IOException(message);
                ex.initCause(e);
                throw ex;
            }
        }
        if (!DebugUtils.DEBUG_LOG_FILES) {
            file.deleteOnExit();
        }
        return file;
    }

    /**
     * Does nothing when log files are kept or the file is null; a failed delete is logged, not
     * thrown.
     */
    public static void deleteTempFile(File file) {
        if (!DebugUtils.DEBUG_LOG_FILES && file != null && !file.delete()) {
            StatusUtil.log(PLUGIN_ID, NLS.bind("Could not delete temp file ''{0}''", file.getAbsolutePath())); //$NON-NLS-1$
        }
    }
}
