package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * The request carries no parameters and returns nothing, so results are not sent back in the
 * reply.
 */
public interface IComputeLDAPQueriesRestService extends ITeamModelledRestService {

    /**
     * Compute the LDAP filters to be used for user searches
     * 
     * @throws TeamRepositoryException
     */
    public void postComputeLDAPQueries() throws TeamRepositoryException;

}
