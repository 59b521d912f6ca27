/*
 * Serves GET requests for web resources. The URI is offered to three resource handlers in a fixed
 * order, templated, then cached, then static file. Handling stops at the first one that returns
 * true. Failures become HTTP error responses.
 */
package com.ibm.team.qp.internal;

import com.ibm.team.qp.internal.resources.CachedResourceHandler;
import com.ibm.team.qp.internal.resources.IResourceHandler;
import com.ibm.team.qp.internal.resources.StaticFileResourceHandler;
import com.ibm.team.qp.internal.resources.TemplatedResourceHandler;
import com.ibm.team.qp.server.internal.RequestHandler;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is the request handler for requests to getting to exposed web resources.
 * 
 *
 */
public class ResourcesHandler extends RequestHandler {
    private List<IResourceHandler> fHandlers= new LinkedList<IResourceHandler>();
    
    /**
     * Order matters: a handler earlier in the list that accepts a URI hides the later ones from
     * it.
     */
    public ResourcesHandler() {
        fHandlers.add(new TemplatedResourceHandler());
        fHandlers.add(new CachedResourceHandler());
        fHandlers.add(new StaticFileResourceHandler());
    }

    @Override
    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, IServiceProvider serviceProvider) throws IOException {
        
        try {
            // If no handler returns true, the method returns without writing anything to the
            // response.
            for (IResourceHandler h : fHandlers) {
                if (h.handle(uri, request, response, serviceProvider)) {
                    return;
                }
            }
        } catch (HttpException ex) {
            // HttpException carries its own status code, which is sent as the error; any other
            // exception becomes a 500.
            response.sendError(ex.getErrorCode());
        } catch (Exception ex) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

}
