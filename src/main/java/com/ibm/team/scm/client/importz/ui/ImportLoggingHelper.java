/*
 * Logs import errors to the platform log and shows them in a JFace error dialog. A CoreException
 * keeps its own status as a child of a MultiStatus. Other throwables are logged as "title:
 * message". The dialog text is capped at 500 characters, so an 800-character message becomes 500
 * characters plus "...".
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class ImportLoggingHelper {

	public static final String PLUGIN_ID = "com.ibm.team.scm.client.importz"; //$NON-NLS-1$
	
	public static void logException(String title, Throwable t) {		
		if (t instanceof CoreException) {
			StatusUtil.log(new MultiStatus(PLUGIN_ID, IStatus.ERROR, new IStatus[] { ((CoreException) t).getStatus() }, title, t));
		} else {
			StatusUtil.log(new Status(IStatus.ERROR, PLUGIN_ID, 0, 
					title + ": " + (t.getLocalizedMessage() == null ? "" : t.getLocalizedMessage()), t)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
	}
	public static void displayError(String title, Throwable t) {
		logException(title, t);
		// Falls back to a generic message when the throwable has none. The log still receives the
		// full text, and only the dialog is truncated.
		String message = t.getLocalizedMessage() == null ? SCMImportMessages.ImportLoggingHelper_3 : t.getLocalizedMessage();
		if (message.length() > 500) {
			message = message.substring(0, 500) + "..."; //$NON-NLS-1$
		}
		doDisplayError(title, message);
	}

	
	public static void displayError(String title, String message) {
		// Nothing is thrown here, so the log entry has no exception attached.
		StatusUtil.log(new Status(IStatus.ERROR, PLUGIN_ID, 0, title + ": " + message, null)); //$NON-NLS-1$
		doDisplayError(title, message);
	}

	private static void doDisplayError(String title, String message) {
		JFaceUtils.showMessage(title, message, IStatus.ERROR);
	}

}
