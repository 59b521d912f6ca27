package com.ibm.team.jis.lqe.auth.outbound;

import java.io.IOException;

/**
 * A preauth specific exception indicating that there was an error/failure during Preauth
 * that does not relate to authorization status. E.g., ECONNECTIONREFUSED.
 *
 */
public class PreauthFailureException extends IOException {
    private static final long serialVersionUID = 1L;

    public PreauthFailureException(final String message) {
        super(message);
    }

    public PreauthFailureException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
