/*
 * An IOException subtype for authentication failures, so it passes through I/O error handling;
 * constructors taking a cause attach it with initCause.
 */
package com.ibm.team.lpa.common.auth;

import java.io.IOException;

public class AuthenticationException extends IOException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable cause) {
        initCause(cause);
    }
}
