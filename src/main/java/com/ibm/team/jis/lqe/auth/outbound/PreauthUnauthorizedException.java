package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;

import java.net.URI;

/**
 * A preauth specific exception that corresponds to a an HTTP 401 response code.
 *
 */
public class PreauthUnauthorizedException extends HttpUnauthorizedException {
    private static final long serialVersionUID = 1L;

    private final URI challenge;

    public PreauthUnauthorizedException(final URI challenge) {
        this.challenge = challenge;
    }

    public URI getChallenge() {
        return challenge;
    }

}
