package com.ibm.team.enterprise.build.buildmap.compatability.maintenance;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/** Removes deleted build maps.  While the abi allows for a build map handle
 *  to be passed to queueBuildMapForDeletion, only the owning build definition is required. 
 */
public interface IBuildMapMaintenanceService {

	/** Queue a buildmap that is no longer in use by a build definition.
	 *  @param buildMap that is no longer in  use by a build definition.
	 *  @throws TeamRepositoryException
	 */
	public void queueBuildMapForDeletion(IBuildMapHandle buildMap) throws TeamRepositoryException;
	
    /** Delete all the buildmaps that are registered using queueBuildMapForDeletion.
     * @throws TeamRepositoryException 
     */
    public abstract void deleteBuildMaps() throws TeamRepositoryException;
}
