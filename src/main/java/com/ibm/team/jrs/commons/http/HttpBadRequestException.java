/*
 * Signals HTTP status 400 through HttpException, with either a fixed default message or one the
 * caller supplies.
 */
package com.ibm.team.jrs.commons.http;

public class HttpBadRequestException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpBadRequestException() {
        super(400, "The request could not be understood by the server due to malformed syntax");
    }

    public HttpBadRequestException(String statusMessage) {
        super(400, statusMessage);
    }

}
