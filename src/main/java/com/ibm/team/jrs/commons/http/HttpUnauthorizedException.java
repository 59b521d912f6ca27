/*
 * Signals HTTP status 401 through HttpException, with either a caller's message or a fixed
 * authentication-required default.
 */
package com.ibm.team.jrs.commons.http;

public class HttpUnauthorizedException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpUnauthorizedException() {
        super(401, "The request requires user authentication");
    }

    public HttpUnauthorizedException(String statusMessage) {
        super(401, statusMessage);
    }

}
