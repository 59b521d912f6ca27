package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

/**
 * Rest service that provides the status of the database schema creation process.
 * This service is unusual in that it can be accessed without authentication.
 */
@AllowAnonymousAccess(fetchContributor=false)
public interface IDatabaseCreationProgressRestService extends ITeamModelledRestService {
    /**
     * No contributor is fetched for the caller, so this status can be read without an
     * authenticated user.
     */
    StatusDTO getCreationStatus() throws TeamRepositoryException;
}
