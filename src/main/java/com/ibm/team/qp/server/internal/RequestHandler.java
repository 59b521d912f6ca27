/*
 * Base request handler whose every method sends 501 Not Implemented. Subclasses override only the
 * methods they support, as DataRequestHandler does for GET, and every other method keeps this
 * default. It registers nothing itself; a subclass instance has to be registered as an
 * IRequestHandler service to be reached.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.transport.IRequestHandler;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base request handler that answers every method with 501 Not Implemented.
 */
public class RequestHandler implements IRequestHandler {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet(String contextUri, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException {
        // The error is sent through ServerHttpUtil, so no body is written by this class.
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handlePost(String contextUri, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void handlePut(String contextUri, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleDelete(String contextUri, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public void handleTrace(String contextUri, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }
}
