package com.ibm.team.jis.lqe.auth.outbound;

import java.io.IOException;

/**
 * An exception that indicates that the response from the
 * JLIP service provider endpoint is not valid.
 *
 */
public class JlipAuthInvalidResponseException extends IOException {
    private static final long serialVersionUID = 1L;

    public JlipAuthInvalidResponseException(final String message) {
        super(message);
    }

}
