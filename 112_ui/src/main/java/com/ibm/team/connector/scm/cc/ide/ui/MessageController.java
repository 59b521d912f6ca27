package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Static helpers that turn messages and exceptions into Eclipse Status objects and pass them to
 * StatusManager.
 */
public class MessageController 
{
    /**
     * BLOCK makes the calling thread wait until the shown status has been handled.
     */
    public static final int PRINT_TO_DIALOG = StatusManager.SHOW | StatusManager.BLOCK;
    public static final int PRINT_TO_ERRORLOG = StatusManager.LOG;
    public static final int PRINT_TO_ALL = PRINT_TO_DIALOG | PRINT_TO_ERRORLOG;
    public static final int PRINT_TO_DIALOG_NO_BLOCKING = StatusManager.SHOW;
    /**
     * This has the same value as PRINT_TO_ALL.
     */
    public static final int PRINT_TO_DEFAULT = PRINT_TO_DIALOG |  PRINT_TO_ERRORLOG;
    public static final int MESSAGE_SEVERITY_OK = IStatus.OK;
    public static final int MESSAGE_SEVERITY_INFO = IStatus.INFO;
    public static final int MESSAGE_SEVERITY_WARNING = IStatus.WARNING;
    public static final int MESSAGE_SEVERITY_ERROR = IStatus.ERROR;
    public static final int MESSAGE_SEVERITY_DEFAULT = MESSAGE_SEVERITY_ERROR;

    private MessageController()
    {
        
    }

    /**
     * Logs the exception to .log file in <workspace>/.metadata folder
     * @param exception
     */
    public static void logError(Throwable exception)
    {
        MessageController.handleException(exception, PRINT_TO_ERRORLOG);
    }
    
    /**
     * shows the exception to the user in a dialog AND logs the exception
     * to the log file in <workspace>/.metadata folder
     * 
     * @param exception
     */
    public static void showError(Throwable exception)
    {
        MessageController.handleException(exception, PRINT_TO_ALL);
    }

    private static void handleException(Throwable exception, int nLocation)
    {
        String details = InteropConstants.EMPTY_STRING;
        Throwable except = exception;
        // For a wrapped exception, its localized message becomes the status text and its cause
        // becomes the attached exception, so the wrapper itself is not shown. Any other throwable
        // is attached as it is, with empty details.
        if (exception instanceof InteropWrappedException)
        {
            InteropWrappedException iwExcept = (InteropWrappedException) exception;
            details = iwExcept.getLocalizedMessage();
            except = iwExcept.getCause();
        }
        showMessages(details, nLocation, MESSAGE_SEVERITY_DEFAULT, except);
    }

    /**
     * Show exception dialog with details message, log exception, block caller
     */
    public static void showError(String details, Throwable exception)
    {
        showMessages(details, PRINT_TO_ALL, MESSAGE_SEVERITY_ERROR, exception);
    }

    /**
     * show info message
     * @param details for display
     */
    public static void showInfo(String details, Throwable exception)
    {
        showMessages(details, PRINT_TO_ALL, MESSAGE_SEVERITY_INFO, exception);
    }

    /**
     * expected flow
     * @param details
     */
    public static void showOK(String details, Throwable exception)
    {
        showMessages(details, PRINT_TO_ALL, MESSAGE_SEVERITY_OK, exception);
    }

    public static void showWarning(String details, Throwable exception)
    {
        showMessages(details, PRINT_TO_ALL, MESSAGE_SEVERITY_WARNING, exception);
    }

    /**
     * A common utility method to display any exception in IDE using IDE API
     * The following parameter controls how messages will be displayed: style - flag which specifies if a UI
     * should be displayed(SHOW), if the calling thread is blocked(BLOCK), and if the message
     * is to be logged (LOG)
     * 
     * The severity controls the messages severity and info string.
     * @param details the string to emit if there's no exception to show, or if output location includes LOG
     * @param style a valid combination of StatusManager.SHOW, StatusManager.BLOCK, StatusManager.LOG
     * @param severity the valid severities are IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR
     * @param exception the associated exception to display according to style
     */
    public static void showMessages(String details, int style, int severity, Throwable exception)
    {
        // The plug-in id names the status source in the error log. Style decides between dialog,
        // blocking and log, and severity sets the icon and level.
        StatusManager.getManager().handle(new Status(severity, InteropPlugin.getID(), details, exception), style);

    }
}
