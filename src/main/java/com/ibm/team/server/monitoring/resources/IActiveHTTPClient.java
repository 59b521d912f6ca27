/*
 * Makes an HTTP client a root resource tied to a scenario, with the ActiveHTTPClientMBean
 * attributes.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.ActiveHTTPClientMBean;

/**
 * The client to the HTTP server
 * 
 * 
 * 
 */
public interface IActiveHTTPClient extends ActiveHTTPClientMBean, IActiveScenarioResource, IRootResource
{
    /**
     * As an interface field this is implicitly public, static and final, so every implementer and
     * caller shares one value.
     */
    public static final String SS_IDENTIFIER_HEADER = "x-com-ibm-team-smarter-server-id";

}
