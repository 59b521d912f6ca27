/*
 * Checked exception carrying a message and, optionally, the underlying cause, so callers must
 * catch or declare it.
 */
package com.ibm.team.repository.transport.auth;

public class TransportAuthException extends Exception {

    /**
     * Fixed serialization id keeps serialized instances readable as long as it is unchanged.
     */
    private static final long serialVersionUID = 5228299590293391290L;

    public TransportAuthException(String message) {
        super(message);
    }

    public TransportAuthException(String message, Throwable cause) {
        super(message, cause);
    }

}
