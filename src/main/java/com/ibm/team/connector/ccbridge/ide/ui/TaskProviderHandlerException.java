/*
 * Checked exception carrying an optional message and cause; each of its four constructors passes
 * straight to the matching Exception constructor, and serialVersionUID fixes its serialized form.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

public class TaskProviderHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskProviderHandlerException() {
        super();
    }

    public TaskProviderHandlerException(String message) {
        super(message);
    }

    public TaskProviderHandlerException(Throwable cause) {
        super(cause);
    }

    public TaskProviderHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
