package com.ibm.team.server.monitoring.jmx.beans;

/**
 * Per-request instance. RequestMBean keeps only roll-up stats, but this one carries its own user,
 * session, size and method.
 */
public interface ActiveRequestMBean extends ResourceInstanceMBean
{
    /**
     *
     * @return the name of the user executing the request
     */
    String getUserName();
    
    /**
     *
     * @return the user session ID associated with the request
     */
    String getSessionId();

    /**
     *
     * @return the requested URI
     */
    String getRequestURI();
    
    /**
     *
     * @return the count associated with the request
     */
    long getCount();
    
    /**
     *
     * @return the size of the content associated with the request
     */
    long getSize();
    
    /**
     *
     * @return the HTTP method associated with the request
     */
    String getMethod();
}
