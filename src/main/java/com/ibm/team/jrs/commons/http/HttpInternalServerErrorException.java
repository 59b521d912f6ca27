/*
 * Signals HTTP status 500 through HttpException, with either a caller-supplied message or a fixed
 * one describing an unexpected server condition.
 */
package com.ibm.team.jrs.commons.http;

public class HttpInternalServerErrorException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpInternalServerErrorException() {
        super(500, "The server encountered an unexpected condition which prevented it from fulfilling the request.");
    }

    public HttpInternalServerErrorException(String statusMessage) {
        super(500, statusMessage);
    }

}
