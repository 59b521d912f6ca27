/*
 * Signals HTTP status 403 through HttpException; callers pass their own message or fall back to
 * the fixed refusal text.
 */
package com.ibm.team.jrs.commons.http;

public class HttpForbiddenException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpForbiddenException() {
        super(403, "The server understood the request, but is refusing to fulfill it. Authorization will not help and the request SHOULD NOT be repeated.");
    }

    public HttpForbiddenException(String statusMessage) {
        super(403, statusMessage);
    }

}
