/*
 * Sends every GET to the handler registered under the webResources context. The uri is passed
 * unchanged, with no handler id stripped, along with the service provider.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IQPWebServlet;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QPWebServlet extends TeamRawService implements IQPWebServlet {
	
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Activator.INSTANCE.getRequestHandlerTracker().get(IQPWebServlet.WEB_RESOURCES_HANDLER_ID).handleGet(uri, req, resp, (IServiceProvider) getService(IServiceProvider.class));
    }
    
}
