package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;

/**
 * A JLIP method specific exception that corresponds to a an HTTP 401
 * response code. This generic exception is used when we cannot determine
 * a more specific reason as to why the authentication request failed.
 *
 */
public class JlipAuthUnauthorizedException extends HttpUnauthorizedException {
    private static final long serialVersionUID = 1L;

    public JlipAuthUnauthorizedException(final String message) {
        super(message);
    }

}
