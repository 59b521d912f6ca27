package com.ibm.team.qp.server.internal;

import javax.servlet.http.HttpServletRequest;

/**
 * Wrapper for HttpServletRequest. Decorates HttpServletRequest with convenience methods,
 * and removes generic dependencies of the request.
 *
 */
public class Request implements IRequest {

    private final HttpServletRequest fRequest;
    
    public Request(HttpServletRequest request) {
        this.fRequest = request;
    }
    
    /**
     * @see IRequest#getParameter(String)
     */
    @Override
    public String getParameter(String name) {
        return fRequest.getParameter(name);
    }
    
    /**
     * @see IRequest#getParameterValues(String)
     */
    @Override
    public String[] getParameterValues(String name) {
        return fRequest.getParameterValues(name);
    }
        
    /**
     * Returns the value of the Accept header from the request.
     * @return Accept header type from request, null if none exists.
     */
    public String getAcceptType() {
        // Not part of IRequest, so a renderer needs the concrete Request to call it.
        return fRequest.getHeader("Accept"); //$NON-NLS-1$
    }
    
    /**
     * @see IRequest#getServletRequest()
     */
    @Override
    public HttpServletRequest getServletRequest() {
        return fRequest;
    }

    /**
     * @see IRequest#isParameterSet(String)
     */
    @Override
    public boolean isParameterSet(String name) {
        String p = getParameter(name);
        if(p != null && !p.isEmpty()) {
            return true;
        }
        else {
            // "?name=" gives an empty string above but a one-element array here, so a parameter
            // present with an empty value counts as set. Only an absent parameter gives false.
            String[] pv = getParameterValues(name);
            if(pv != null && pv.length > 0) {
                return true;
            }
        }
        return false;
    }
}
