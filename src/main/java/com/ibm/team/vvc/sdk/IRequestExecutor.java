package com.ibm.team.vvc.sdk;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Represents a request executor.
 */
public interface IRequestExecutor
{
    /**
     * Executes a HttpRequest and returns the HttpResponse.
     * <p>
     * This should be the only place that responses are returned from, so all responses should be returned to this method.
     * Any transformations on the Response, request and associated metrics, logging and activity or failure callbacks to be executed should be handled.
     * 
     * @param request The HttpRequest to execute.
     * @return Returns the HttpResponse.
     */
    public HttpResponse executeRequest(HttpRequest request);
    
    /**
     * Returns the URL of the application server. For example 'http://myserver.example:9080'
     * 
     * @return The URL of the application server.
     */
    public String getAppUrl();
    
    /**
     * Returns the URL of the VVC service. For example 'http://myserver.example:9080/jazz/service/com.ibm.team.vvc.shared.service.IVvcService'
     * 
     * @return The URL of the VVC service.
     */
    public String getVvcUrl();
}
