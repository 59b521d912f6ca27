/*
 * Declares a modelled REST service for registering an application: the caller passes
 * new-application parameters and gets back the new application's identifier, or a repository or
 * I/O exception.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService;

import java.io.IOException;

/**
 * The single operation reuses the parameter type nested in IFriendsAdminRestService instead of
 * defining its own.
 */
public interface IRegisterApplicationRestService extends ITeamModelledRestService {

    /**
     * Register application
     * 
     * @param parms
     * @return new application's identifier
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public String postRegisterApp( IFriendsAdminRestService.ParmsNewApp parms ) throws TeamRepositoryException, IOException;

}
