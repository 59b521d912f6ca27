package com.ibm.team.qp.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract support for handling specifying the entry point for a request.
 */
public interface IRequestHandler {

    /**
     * Interface field, so it is implicitly public static final and visible on every implementing
     * handler.
     */
    String CONTEXT = "context";

    /**
     * Primary entry point for the (extended) URI
     * 
     * @param method
     * @param extendedUri
     * @param request
     * @param response
     * @param sessionContext
     * @throws IOException
     */
    void handle(String method, String extendedUri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext)
        throws IOException;    

}
