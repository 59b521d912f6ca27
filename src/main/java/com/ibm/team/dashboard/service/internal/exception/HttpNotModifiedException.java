/*
 * Signals an HTTP 304 Not Modified result by passing the servlet status code, and an optional
 * message, to the base HTTP exception.
 */
package com.ibm.team.dashboard.service.internal.exception;

import javax.servlet.http.HttpServletResponse;

import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * Exception class for HTTP 304
 */
public class HttpNotModifiedException extends JfsHttpException {
    
    private static final long serialVersionUID = 1L;

    public HttpNotModifiedException(){
        // The cast makes the null message bind to the superclass constructor that takes a String.
        super(HttpServletResponse.SC_NOT_MODIFIED, (String) null);
    }

    public HttpNotModifiedException(String message){
        super(HttpServletResponse.SC_NOT_MODIFIED, message);
    }
    
}
