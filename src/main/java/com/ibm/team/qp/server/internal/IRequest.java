package com.ibm.team.qp.server.internal;

import javax.servlet.http.HttpServletRequest;

/**
 * The view of an HTTP request that IRenderer.render receives. Request, wrapping
 * HttpServletRequest, implements it, and getServletRequest reaches anything not covered here.
 */
public interface IRequest {

    /** 
     * Gets the value of a request parameter as a String. 
     * @param name name of the request parameter
     * @return The string value of the request parameter, or null if the request parameter does not exist.
     */
    public abstract String getParameter(String name);

    /** 
     * Returns an array of String values of the parameter. 
     * @param name Name of the request parameter to get the value of.
     * @return Array of String values of the parameter, else null if the parameter does not exist.
     */
    public abstract String[] getParameterValues(String name);

    /**
     * Retrieve the servlet request.
     * @return
     */
    public abstract HttpServletRequest getServletRequest();

    /**
     * Whether or not a parameter is set. A parameter is set if a unique value exists
     * that has length > 0, or there is at least one value.
     * @return true if a getParameter returns a non-null value that has length > 0, or getParameterValues returns
     * an array with length > 0, false otherwise.
     */
    public abstract boolean isParameterSet(String name);

}
