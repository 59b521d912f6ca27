/*
 * Logs import failures to the platform log under this plug-in's id and shows them to the user in a
 * message dialog. CoreExceptions keep their own status as a child of a MultiStatus, while other
 * throwables become a single error status whose text is the title joined to the message. Messages
 * shown in the dialog are cut to 500 characters.
 */
package com.ibm.team.scm.client.importz.internal.ui;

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
            StatusUtil.log(new MultiStatus(PLUGIN_ID, IStatus.ERROR, new IStatus[]{((CoreException)t).getStatus()}, 
                    title, t));
        } else {
            // A throwable without a localized message is logged as "title: " with an empty tail
            // instead of the text "null".
            StatusUtil.log(new Status(IStatus.ERROR, PLUGIN_ID, 0, title + ": " + (t.getLocalizedMessage() == null ? "" : t.getLocalizedMessage()), t)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
   
    public static void displayError(String title, Throwable t) {
    	logException(title, t);
    	// Falls back to a generic message when the throwable has none, then caps length: a
    	// 620-character message is shown as its first 500 characters followed by "...".
    	String message = t.getLocalizedMessage() == null ? SCMImportMessages.ImportLoggingHelper_3 : t.getLocalizedMessage();
    	final int MAX_LENGTH = 500;
    	if (message.length() > MAX_LENGTH) 
    		message = message.substring(0, MAX_LENGTH) + "..."; //$NON-NLS-1$
        doDisplayError(title, message);
    }
    
    /**
     * Unlike the throwable variant, the message is neither truncated nor does the log entry carry
     * an exception.
     */
    public static void displayError(String title, String message){
        StatusUtil.log(new Status(IStatus.ERROR, PLUGIN_ID, 0, title + ": " + message, null)); //$NON-NLS-1$
        doDisplayError(title, message);
    }
    
    private static void doDisplayError(String title, String message){
        JFaceUtils.showMessage(title, message, 4);
    }
}
