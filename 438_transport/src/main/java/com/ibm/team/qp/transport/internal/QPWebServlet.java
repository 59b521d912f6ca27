/*
 * Dispatches exactly like QPServlet, except the router sees paths under the web handler id.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IQPRouter;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QPWebServlet extends QPServlet implements IQPWebServlet {
    
    @Override
    protected void route(IQPRouter router, String methodName, String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Path "index.html" is routed as "web/index.html"; an empty path still becomes "web/".
        router.route(methodName, WEB_RESOURCES_HANDLER_ID+"/"+path, request, response, (IServiceProvider)getService(IServiceProvider.class)); //$NON-NLS-1$ 
    }

}
