/*
 * Checked exception carrying an HTTP status code with an optional message and cause;
 * RequestHandler.handle uses the code both as the response status and to decide whether to log.
 */
package com.ibm.team.qp.server;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;
    private int fHttpErrorCode;

    public HttpException(int httpErrorCode) {
        this(httpErrorCode, null);
    }

    public HttpException(int httpErrorCode, String message) {
        this(httpErrorCode, message, null);
    }

    public HttpException(int httpErrorCode, String message, Throwable e) {
        super(message, e);
        this.fHttpErrorCode = httpErrorCode;
    }

    public int getHttpErrorCode() {
        return fHttpErrorCode;
    }

}
