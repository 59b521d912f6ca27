/*
 * Signals a missing resource as an OslcException fixed to HTTP 404, optionally carrying the URI
 * that could not be found.
 */
package com.ibm.team.rtc.service.oslc;

import java.net.URI;

import javax.servlet.http.HttpServletResponse;

/**
 * Represents the known circumstance of a resource not being present.
 */
public final class OslcNotFoundException extends OslcException {

    private static final long serialVersionUID = 1L;

    private final URI uriNotFound;

    public OslcNotFoundException() {
        super(HttpServletResponse.SC_NOT_FOUND);
        this.uriNotFound = null;
    }

    public OslcNotFoundException(URI uriNotFound) {
        super(HttpServletResponse.SC_NOT_FOUND);
        this.uriNotFound = uriNotFound;
    }

    public OslcNotFoundException(Throwable cause) {
        super(cause, HttpServletResponse.SC_NOT_FOUND);
        this.uriNotFound = null;
    }

    /**
     * Returns null when built by the no-argument or cause-only constructor; only the URI
     * constructor sets it, and the URI passed there may itself be null.
     */
    public URI getUriNotFound() {
        return uriNotFound;
    }

}
