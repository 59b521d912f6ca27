/*
 * Carries several throwables in one SystemDefinitionException. The array is stored as given and
 * getErrors returns that same array; the one-argument constructor uses an empty message.
 */
package com.ibm.team.enterprise.systemdefinition.ui.jobs;

/**
 * A wrapper for multiple exceptions
 *
 */
public class MultipleErrorSystemDefinitionException extends
        SystemDefinitionException {
    private static final long serialVersionUID = -123130064950928703L;
    private Throwable[] fErrors;

    public MultipleErrorSystemDefinitionException(Throwable[] exceptions) {
        super(""); //$NON-NLS-1$
        this.fErrors = exceptions;
    }

    public MultipleErrorSystemDefinitionException(String message,
            Throwable[] exceptions) {
        super(message);
        this.fErrors = exceptions;
    }

    public Throwable[] getErrors() {
        return fErrors;
    }

}
