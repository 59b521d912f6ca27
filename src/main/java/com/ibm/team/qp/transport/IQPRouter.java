package com.ibm.team.qp.transport;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Routes a request to the right handler based on the path value
 */
public interface IQPRouter {
    
    /**
     * Called once per request by QPServlet; paths from QPWebServlet arrive prefixed with "web/".
     */
    void route(String method, String path, HttpServletRequest request, HttpServletResponse response, IServiceProvider provider) throws IOException;

}
