/*
 * Signals an HTTP 412 precondition failure as an OslcException; four constructors pass the 412
 * status with an optional message and cause, while the two ErrorResource forms pass no status
 * code.
 */
package com.ibm.team.rtc.service.oslc;

import javax.servlet.http.HttpServletResponse;

import com.ibm.team.rtc.service.oslc.resources.ErrorResource;

public final class OslcPreconditionFailedException extends OslcException {

    private static final long serialVersionUID = 1L;

    public OslcPreconditionFailedException() {
        super(HttpServletResponse.SC_PRECONDITION_FAILED);
    }
    public OslcPreconditionFailedException(String message) {
        super(message, HttpServletResponse.SC_PRECONDITION_FAILED);
    }
    public OslcPreconditionFailedException(Throwable cause) {
        super(cause, HttpServletResponse.SC_PRECONDITION_FAILED);
    }
    public OslcPreconditionFailedException(String message, Throwable cause) {
        super(message, cause, HttpServletResponse.SC_PRECONDITION_FAILED);
    }
    /**
     * Unlike the other constructors, no status code is passed here, so the resulting status is
     * decided by OslcException from the ErrorResource, not by this class.
     */
    public OslcPreconditionFailedException(ErrorResource error) {
        super(error);
    }
    public OslcPreconditionFailedException(ErrorResource error, Throwable cause) {
        super(error, cause);
    }

}
