package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Get information about the server.  This is a REST CCM-like
 * service on the purpose is to share informaiton about the JTS and RA 
 * servers.
 * <p>
 * This service uses the "standard" server description construction
 * mechanism in JTS to determine the server identity information.  
 * </p>
 */
public interface IServerDescriptionRestService extends ITeamModelledRestService {
    
    /** 
     * Return whether this is a Jazz team server
     * @return true if this is a JTS
     * @throws TeamRepositoryException
     */
    public boolean getIsJazzTeamServer() throws TeamRepositoryException;

    /** 
     * Return whether this is a standalone application (vs JTS-hosted)
     * @return true if this is an RTC tracking RA
     * @throws TeamRepositoryException
     */
    public boolean getIsStandalone() throws TeamRepositoryException;
    
    /** 
     * Return whether this is an application
     * @return true if this is an application
     * @throws TeamRepositoryException
     */
    public boolean getIsApplication() throws TeamRepositoryException;

    /**
     * Return the "configured" JTS server URI.  That
     * is, the URI as declared in server.startup and/or
     * as set by the administrator.
     * @return the configured URI of the JTS server
     * @throws TeamRepositoryException
     */
    public String getConfiguredJazzTeamServerURI() throws TeamRepositoryException;
    
    /**
     * Return the "publicly known" default JTS server URI, as visible by
     * all external agents using the service (will not contain localhost).
     * @return the URI of the JTS server
     * @throws TeamRepositoryException
     */
    public String getJazzTeamServerURI() throws TeamRepositoryException;

    /**
     * Gets the server mode string as used in
     * other administrative REST APIs under /ccm.
     * @return the server mode string.
     */
    public String getServerModeString();
    
}
