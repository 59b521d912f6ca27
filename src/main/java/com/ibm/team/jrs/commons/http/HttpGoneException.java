/*
 * Signals HTTP status 410 through HttpException, using either the caller's message or a fixed one
 * about the resource being removed.
 */
package com.ibm.team.jrs.commons.http;

public class HttpGoneException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpGoneException() {
        super(410, "The requested resource is no longer available at the server and no forwarding address is known.");
    }

    public HttpGoneException(String statusMessage) {
        super(410, statusMessage);
    }

}
