package com.ibm.team.repository.servlet.internal;

import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.util.LoggedStackTraceTracker;

import javax.servlet.http.HttpServletRequest;

/**
 * Util methods class for logging
 *
 */
public class TeamServletLoggingHelper {

    private static final String LINE_ENDING_PUNCTUATION = "."; //$NON-NLS-1$

    private static final String NLS_REQUESTER_DETAILS = "AbstractTeamServerServlet.RequesterDetails"; //$NON-NLS-1$

    private static final String NLS_UNKNOWN_USER_ID = "_NoId.AbstractTeamServerServlet.UnknownUserId"; //$NON-NLS-1$

    // Used to track the stack traces that have been logged, so that they can be re-used without having to do a full trace
    private LoggedStackTraceTracker loggedStackTraceTracker = new LoggedStackTraceTracker();

    private LogUtil logger;

    public TeamServletLoggingHelper(LogUtil logUtil) {
        this.logger = logUtil;
    }
    
    /**
     * Log a warning message including the remote user
     */
    public void logWarningWithClientDetails(String message, HttpServletRequest request) {
        logWarningWithClientDetails(message, request, null);
    }

    /**
     * Log a warning message with a throwable including the remote user
     */
    public void logWarningWithClientDetails(String message, HttpServletRequest request, Throwable exp) {
        String user = request.getRemoteUser();
        // There is no remote user for unauthenticated requests, so a localized placeholder is
        // shown instead.
        if (user == null) {
            user = Messages.getServerString(NLS_UNKNOWN_USER_ID);
        }
        String remoteHost = request.getRemoteHost();

        String remoteCallerDetails;
        remoteCallerDetails = NLS.bind(Messages.getServerString(NLS_REQUESTER_DETAILS), user, new Object[] {remoteHost});

        // Build up the message
        // Be careful about punctuation.
        message = message.trim();
        // Attempt to minimise String buffer allocation/copying.
        StringBuilder fullMessage = new StringBuilder(message.length() + remoteCallerDetails.length() + 1);
        fullMessage.append(message);
        if (!message.endsWith(LINE_ENDING_PUNCTUATION)) {
            fullMessage.append(LINE_ENDING_PUNCTUATION);
        }
        fullMessage.append(' ');
        fullMessage.append(remoteCallerDetails);

        // Log with exception if given
        if (exp != null) {
            // If the stack trace is a new one, log the whole exception (including stack trace) and remember it.
            // Otherwise don't log the whole stack trace again; instead append the locator of the earlier log entry.
            boolean shouldLogException = true;
            // A stack trace seen before is logged without the throwable, with the locator of the
            // earlier entry appended instead. If the tracker returns no entry, the full exception
            // is logged.
            LoggedStackTraceTracker.StackTraceLogInfo entry = loggedStackTraceTracker.markStackAsLogged(exp);
            if (entry != null) {
                fullMessage.append(entry.previousLogLocaterMessage);
                shouldLogException = entry.isNew;
            }
            if (shouldLogException) {
                logger.getLog().warn(fullMessage.toString(), exp);
            } else {
                logger.warn(fullMessage.toString(), new Object[0]);
            }
        } else {
            logger.warn(fullMessage.toString(), new Object[0]);
        }

    }
}
