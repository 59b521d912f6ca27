package com.ibm.team.enterprise.build.buildmap.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.common.common.IEnterpriseService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The three fetch variants differ in whether states are included. fetch leaves states out.
 * fetchComplete and fetchStateComplete fill them in, and a build map can have many states, so use
 * plain fetch when states are not needed. All three return null when nothing is found. delete
 * removes every build map that shares the slug, not only the given one. deleteHistory keeps only
 * the most recent states. isMigrated takes a build definition UUID, the same as the method of that
 * name in IBuildMapMigrationInfoService.
 */
public interface IBuildMapService extends IEnterpriseService
{
	/**
	 * Persist the specified entity.
	 *
	 * @param buildMap
	 * @return handle
	 * @throws TeamRepositoryException
	 */
	public IBuildMapHandle save(IBuildMap buildMap)
			throws TeamRepositoryException;

	/**
	 * Fetch a BuildMap object.
	 *
	 * This does not fetch BuildMap states, which must be fetched separately.
	 *
	 * @param handle
	 * @return {@link IBuildMap} or null if not found
	 * @throws TeamRepositoryException
	 */
	public IBuildMap fetch(IBuildMapHandle handle)
			throws TeamRepositoryException;
	/**
	 * This fetches a BuildMap object COMPLETE.
	 *
	 * This means that the fetch will include the states array.
	 *
	 * Since there can be a large number of states, you must be careful when calling this method.
	 *
	 *
	 * @param handle
	 *            {@link IBuildMapHandle} we wish to fetch COMPLETE
	 * @return {@link IBuildMap} that includes states or null if not found
	 * @throws TeamRepositoryException
	 */
	public IBuildMap fetchComplete(IBuildMapHandle handle)
		throws TeamRepositoryException;
	/**
	 * This fetches a Build Map which has the states filled in.
	 *
	 * @param handle
	 * @return {@link IBuildMap} or null if not found
	 * @throws TeamRepositoryException
	 */
	public IBuildMap fetchStateComplete(IBuildMapHandle handle)
    throws TeamRepositoryException;
	/**
	 * Fetch names of builds that have build maps related to a specified snapshot
	 *
	 * @param snapshotLink
	 * @return String[] with build definition ids
	 * @throws TeamRepositoryException
	 */
	public String[] fetchBuildNamesArray( IAuditableHandle[] snapshotLink )
			throws TeamRepositoryException;

	/**
	 * Fetch BuildMap states array referencing specified BuildMap.
	 *
	 * @param buildMapHandle
	 * @return IAuditableHandle[]
	 * @throws TeamRepositoryException
	 */
	public IAuditableHandle[] fetchStatesArray (IBuildMapHandle buildMapHandle)
            throws TeamRepositoryException;

	/**
	 * Delete all build maps with the same slug.
	 *
	 * @param buildMapHandle
	 * @throws TeamRepositoryException
	 */
	public void delete(IBuildMapHandle buildMapHandle)
			throws TeamRepositoryException;

    /**
     * Identify build maps for the specific build identifier and delete all but the most recent states.
     *
     * @param buildMapHandle
     * @throws TeamRepositoryException
     */
    public void deleteHistory (IBuildMapHandle buildMapHandle)
            throws TeamRepositoryException;

    /**
     * Delete the applicable log
     *
     * @param logHandle
     * @throws TeamRepositoryException
     */
    public void deleteBuildLog (IBuildLogHandle logHandle)
            throws TeamRepositoryException;

    /**
     * Delete the specific state from the build map.
     */
    public void deleteState (IBuildMapHandle buildMapHandle)
        throws TeamRepositoryException;

	/**
	 * Get buildmap handles by build definition
	 *
	 * @param buildDefinitionHandle
	 * @return buildMap handles
	 * @throws TeamRepositoryException
	 */
	public IBuildMapHandle[] getBuildMapHandles(IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException;

	/**
	 * Gets a build map by using build definition and the dbid
	 * @param definitionId
	 * @param dbid
	 * @return buildMap handle
	 */
	public IBuildMapHandle getBuildMapHandle(UUID definitionId, UUID dbid) throws TeamRepositoryException;

    /**
     * Get the collection of states for a BuildMap.
     *
     * @param buildMapHandle
     * @return IBuildMap[] collection
     * @throws TeamRepositoryException
     */
    public IBuildMap[] getBuildMapStates (IBuildMapHandle buildMapHandle)
            throws TeamRepositoryException;

    /**
     * Get number of states for a BuildMap.
     *
     * @param buildMapHandle
     * @return number of states
     * @throws TeamRepositoryException
     */
    public Integer getBuildMapStateCount (IBuildMapHandle buildMapHandle)
            throws TeamRepositoryException;

    /**
     * This returns a primitive int, but getBuildMapStateCount returns a boxed Integer. Comparing
     * the two unboxes the count and throws NullPointerException if it is null.
     */
    public int getBuildMapStatesLimit();

    /**
     * Determine if a build definition is migrated.
     *
     * @param definitionUUID
     * @return true if the build definition is migrated
     * @throws TeamRepositoryException
     */
    public boolean isMigrated (UUID definitionUUID)
            throws TeamRepositoryException;
}
