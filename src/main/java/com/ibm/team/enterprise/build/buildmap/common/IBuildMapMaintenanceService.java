package com.ibm.team.enterprise.build.buildmap.common;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.common.common.IEnterpriseService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Deletion happens in two steps. queueBuildMapForDeletion only adds a build map to the queue, and
 * deleteBuildMaps then acts on every queued entry at once.
 */
public interface IBuildMapMaintenanceService extends IEnterpriseService {

    /**
     * Add the specified BuildMap to a queue of build maps to be deleted.
     * 
     * @param buildMapHandle
     * @throws TeamRepositoryException
     */
    void queueBuildMapForDeletion (IBuildMapHandle buildMapHandle)
        throws TeamRepositoryException;

    /**
     * Delete all queued BuildMaps
     */
    void deleteBuildMaps () throws TeamRepositoryException;

}
