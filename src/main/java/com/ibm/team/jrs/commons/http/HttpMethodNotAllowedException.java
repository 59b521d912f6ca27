/*
 * An HTTP 405 error that can also carry the methods the resource does accept, which callers read
 * back through getAllowedMethods.
 */
package com.ibm.team.jrs.commons.http;

import com.ibm.team.jrs.service.internal.util.Http;

public class HttpMethodNotAllowedException extends HttpException {

    private static final long serialVersionUID = 1L;
	/**
	 * Stays null unless the two-argument constructor sets it.
	 */
	private Http.Method[] allowed;

    public HttpMethodNotAllowedException() {
        super(405, "The method specified in the Request-Line is not allowed for the resource identified by the Request-URI.");
    }

    public HttpMethodNotAllowedException(String statusMessage) {
        super(405, statusMessage);
    }

    public HttpMethodNotAllowedException(String statusMessage, Http.Method[] methods) {
    	this(statusMessage);
    	this.allowed = methods;
    }

	public Http.Method[] getAllowedMethods() {
		// Returns the stored array reference itself, or null.
		return this.allowed;
	}
    
}
