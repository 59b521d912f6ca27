package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * A REST service with a servlet-style lifecycle. init receives the ServletConfig when the service
 * is first instantiated. getResourceURI must return an absolute, non-relative URI, which replaces
 * the one declared in the service factory.
 */
public interface IJazzRestResource extends ITeamRestService {

    
    /**
     * Lifecycle method that is called when service first instantiated.
     * 
     * @throws ServletException if there is an issue during initialization
     */
    public void init(ServletConfig config) throws ServletException;
    
    /**
     * Method that provides the service resourceURI.  This is assumed to
     * be an absolute, well-formed URI i.e. it is not relative or an OSLC
     * factory specifier. Clients of the service should replace the URI declared in the
     * service factory with this one (if the values don't match).
     *
     * @return The string that is the serviceProperty URIs to be used by the
     * clients of the ClientService service
     */
    public String getResourceURI();
}
