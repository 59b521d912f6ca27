/*
 * Signals HTTP status 412 through HttpException when a request-header precondition fails, taking a
 * caller's message or a fixed default.
 */
package com.ibm.team.jrs.commons.http;

public class HttpPreconditionFailedException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpPreconditionFailedException() {
        super(412, "The precondition given in one or more of the request-header fields evaluated to false when it was tested on the server.");
    }

    public HttpPreconditionFailedException(String statusMessage) {
        super(412, statusMessage);
    }

}
