/*
 * Contract for request handlers: handle returns true once it has answered the request, false to
 * let other handlers try, and throws HttpException to send an error status.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IResourceHandler {

    /**
     * Joins a context folder and a path.
     */
    public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

    boolean handle(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException;

}
