/*
 * An HttpException subclass; without arguments it passes just a status code to HttpException,
 * while the other constructor adds the caller's message.
 */
package com.ibm.team.jrs.commons.http;

public class HttpServiceUnavailableException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpServiceUnavailableException() {
        super(400);
    }

    public HttpServiceUnavailableException(String statusMessage) {
        super(400, statusMessage);
    }

}
