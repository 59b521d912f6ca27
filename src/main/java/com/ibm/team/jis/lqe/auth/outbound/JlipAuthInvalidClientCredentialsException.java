package com.ibm.team.jis.lqe.auth.outbound;

/**
 * A JLIP method specific exception that indicates that the client's
 * credentials are invalid.
 *
 */
public class JlipAuthInvalidClientCredentialsException extends JlipAuthUnauthorizedException {
    private static final long serialVersionUID = 1L;

    public JlipAuthInvalidClientCredentialsException(final String message) {
        super(message);
    }

}
