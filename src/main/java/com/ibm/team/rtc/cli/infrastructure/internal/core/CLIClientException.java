package com.ibm.team.rtc.cli.infrastructure.internal.core;

import org.eclipse.core.runtime.IStatus;

/**
 * General exception
 */
public class CLIClientException extends Throwable {

    /**
     * Status stays null unless a status constructor or setStatus provides one. This class extends
     * Throwable directly, so catch (Exception) does not catch it.
     */
    IStatus status;
    private static final long serialVersionUID = -2944859849671801502L;

   
    /**
     * Creates an exception without a status
     */
    public CLIClientException() {
        super();
        status = null;
    }
    

    /**
     * @param message
     * @param cause
     */
    public CLIClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public CLIClientException(final String message) {
        super(message);

    }

    /**
     * Exception message will be the cause
     * 
     * @param cause
     */
    public CLIClientException(final Throwable cause) {
        // The message is taken from the cause; see getErrorMessage for the null cases.
        this(getErrorMessage(cause), cause);
    }

    /**
     * @param status
     */
    public CLIClientException(final IStatus status) {
        // With this constructor both message and cause stay null. Only the status carries
        // information.
        this.status = status;
    }

    /**
     * Uses the message of the cause and the provided status
     * 
     * @param status
     * @param cause
     */
    public CLIClientException(final IStatus status, final Throwable cause) {
        this(getErrorMessage(cause), cause);
        this.status = status;
    }

    /**
     * Gets the message that accompanies this Throwable.
     * 
     * @param cause
     *            The throwable for which we want the message.
     * @return a String containing a message to accompany this error.
     * 
     */
    private static String getErrorMessage(final Throwable cause) {
        // A null cause gives a null message. A cause without a message gives "Internal error".
        if (cause == null)
            return null;
        String message = cause.getMessage();
        if (message == null) {
            message = "Internal error";
        }
        return message;
    }

    /**
     * Get the status of this exceptions
     * 
     * @return status
     */
    public IStatus getStatus() {
        return status;
    }

    /**
     * setter for the status of this exception.
     * 
     * @param status
     */
    public void setStatus(final IStatus status) {
        this.status = status;
    }

    /**
     * Returns whether an error message should be displayed on the CLI.
     */
    public boolean showErrorMessage() {
        // True only when a status exists and its message is non-null and non-empty. The
        // exception's own message is not considered.
        if (this.getStatus() != null && this.getStatus().getMessage() != null && this.getStatus().getMessage().length() > 0) {
            return true;
        }
        return false;
    }
}
