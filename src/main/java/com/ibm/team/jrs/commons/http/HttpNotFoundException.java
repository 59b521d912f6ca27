/*
 * Signals HTTP status 404 through HttpException, with either a caller-supplied message or a fixed
 * default.
 */
package com.ibm.team.jrs.commons.http;

public class HttpNotFoundException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpNotFoundException() {
        super(404, "The server has not found anything matching the Request-URI.");
    }

    public HttpNotFoundException(String statusMessage) {
        super(404, statusMessage);
    }

}
