package com.ibm.team.jis.lqe.auth.outbound;

/**
 * A JLIP method specific exception that indicates that the supplied token
 * is no longer valid.
 *
 */
public class JlipAuthInvalidOrExpiredTokenException extends JlipAuthUnauthorizedException {
    private static final long serialVersionUID = 1L;

    public JlipAuthInvalidOrExpiredTokenException(final String message) {
        super(message);
    }
}
