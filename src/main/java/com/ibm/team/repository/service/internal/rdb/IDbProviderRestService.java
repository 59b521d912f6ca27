package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.DbProviderInfoDTO;

/**
 * Jazz API for accessing the registered database providers.
 */
public interface IDbProviderRestService extends ITeamModelledRestService {
    /**
     * Gets the ids of all database providers registered.
     *
     * @return the ids of all database providers registered.
     */
    public String[] getIds() throws TeamRepositoryException;

    /**
     * Gets the info a database provider could provide.
     *
     * @param input
     *            the id of a database provider
     * @return information about the database provider
     */
    public DbProviderInfoDTO getInfo(IdParam input) throws TeamRepositoryException;

    /**
     * Parameter for requests which require only an id.
     */
    public final static class IdParam implements IParameterWrapper {
        /** the id */
        public String id;
    }
}
