/*
 * Holds debug switches read from this plug-in's platform debug options and creates scratch files
 * whose lifetime depends on them. With file logging off, files go to the default temp directory
 * and are deleted on exit or by deleteTempFile. With it on, they stay in a per-day folder under
 * the user's home.
 */
package com.ibm.team.scm.client.importz.utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.Platform;

public class DebugUtils {

    private static final String PLUGIN_ID = "com.ibm.team.scm.client.importz";
	public static boolean DEBUG_IMPORT = false;
	public static boolean DEBUG_TIMINGS = false;
    public static String DEBUG_TIMINGS_LOG_FILE = null;
	public static boolean DEBUG_LOG_FILES = false;
	
	public static File createTempFile(String base) throws IOException {
        File debugDir = null;

        if (DEBUG_LOG_FILES) {
            Date d = new Date();
            // The folder name joins the year, the one-based month and the day, with no zero
            // padding.
            debugDir = new File(System.getProperty("user.home"), "importDebugData" + (d.getYear() + 1900) + (d.getMonth()+ 1) + (d.getDate()));
            if (!debugDir.exists()) {
                debugDir.mkdir();
            }
        }

        File tmpFile = File.createTempFile(base, null, debugDir);

        if (!DEBUG_LOG_FILES) {
            tmpFile.deleteOnExit();
        }

        return tmpFile;
    }

    public static void deleteTempFile(File tmpFile) {
        if (!DEBUG_LOG_FILES && tmpFile != null) {
            tmpFile.delete();
        }
    }

	static {
		// The individual switches are read only when the master debug option is true; otherwise
		// they keep their defaults.
		if ("true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug"))) {
			DEBUG_IMPORT = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/import"));
			DEBUG_TIMINGS = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/timings"));
            DEBUG_TIMINGS_LOG_FILE = Platform.getDebugOption(PLUGIN_ID + "/timingsLogFile");
			DEBUG_LOG_FILES = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/logFiles"));
		}
	}
}
