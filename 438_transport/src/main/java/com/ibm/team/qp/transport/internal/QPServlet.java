/*
 * Serves REST calls by fetching the router from Activator.INSTANCE and handing it the method,
 * path, request, response and an IServiceProvider. Subclasses change what the router receives by
 * overriding route.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IQPRouter;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QPServlet extends AbstractService implements IQPServlet {

    public void service(String methodName, String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
        IQPRouter router = Activator.INSTANCE.getQPRouter();
        // Without a router the call ends here with a 404 carrying the path, and route is never
        // reached.
        if (router==null) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, path);
            return;
        }
        route(router, methodName, path, request, response);
    }

    protected void route(IQPRouter router, String methodName, String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The provider is looked up on each call via the inherited getService.
        router.route(methodName, path, request, response, (IServiceProvider)getService(IServiceProvider.class)); 
    }

}
