package com.ibm.team.enterprise.buildmap.service;

import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Build map rest service API.
 *
 */
public interface IBuildMapRestService extends ITeamRestService {
    
    /**
     * Gets the build map
     * 
     * @param buildableFileUUID the buildable file UUID
     * @param buildDefinitionUUID the build definition UUID
     * @return the build map
     */
    public IBuildMap getBuildMap(String buildableFileUUID, String buildDefinitionUUID);
    
    /**
     * Get the build map
     * 
     * @param slug the slug used to identify the build map
     * @return the build map
     */
    public IBuildMap getBuildMapForSlug(String slug);
}
