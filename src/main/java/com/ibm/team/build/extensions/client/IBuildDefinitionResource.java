package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Build Definition resource.
 * 
 */
public interface IBuildDefinitionResource {

    /**
     * Initialise build definition resource.
     * 
     * @param repository the team repository instance.
     * @param processArea process area instance.
     * @param dbg debugger.
     * @throws TeamRepositoryException repository exception.
     */
    public void init(final ITeamRepository repository, final IProcessArea processArea, final IDebugger dbg)
        throws TeamRepositoryException;

    /**
     * @return the cache item for this resource.
     */
    public IBuildCacheItem<?> getCacheItem();

    /**
     * getter
     * 
     * @param key key.
     * @return the calculated property.
     */
    public String getDerivedPropertyValue(final String key);

    /**
     * getter
     * 
     * @param key key.
     * @return the original property.
     */
    public String getOriginalPropertyValue(final String key);


}
