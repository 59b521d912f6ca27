package com.ibm.team.server.monitoring.jmx.beans;

/**
 * A single HTTP client instance that adds the request URI to the lifecycle attributes.
 */
public interface ActiveHTTPClientMBean extends ResourceInstanceMBean
{
    /**
     *
     * @return the URI of the request
     */
    String getRequestURI();
}
