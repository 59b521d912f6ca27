/*
 * An HttpException subclass whose two constructors share one status code; the no-argument form
 * supplies a fixed message, the other uses the caller's.
 */
package com.ibm.team.jrs.commons.http;

public class HttpUnsupportedMediaTypeException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpUnsupportedMediaTypeException() {
        super(503, "The server is currently unable to handle the request due to a temporary overloading or maintenance of the server.");
    }

    public HttpUnsupportedMediaTypeException(String statusMessage) {
        super(503, statusMessage);
    }

}
