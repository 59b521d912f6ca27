/*
 * Signals HTTP status 409 through HttpException; the no-argument constructor supplies a standard
 * conflict message, the other takes the caller's.
 */
package com.ibm.team.jrs.commons.http;

public class HttpConflictException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpConflictException() {
        super(409, "The request could not be completed due to a conflict with the current state of the resource.");
    }

    public HttpConflictException(String statusMessage) {
        super(409, statusMessage);
    }

}
