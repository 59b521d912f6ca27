package com.ibm.team.enterprise.build.client.buildmap;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build System Toolkit Build Map Client Interface
 */
public interface IBuildMapClient {

    /**
     * Delete a Build Map Item
     * 
     * @param buildMap The IBuildMap item to delete
     * @param monitor An Progress Monitor for indicating progress, or null
     */
    void delete(IBuildMapHandle buildMap, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Delete a Build Map Item and its states
     * 
     * @param buildMap The IBuildMap item to delete
     * @param monitor An Progress Monitor for indicating progress, or null
     */
    void deleteHistory(IBuildMapHandle buildMap, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Deletes the IBuildLog(s) referenced in the input Set<IBuildLogHandle>
     * 
     * @param buildLogHdls Set<IBuildLogHandle>
     * @param monitor An Progress Monitor for indicating progress, or null
     */
    void deleteBuildLogs(Set<IBuildLogHandle> buildLogHdls, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Delete a Build Map Item's latest state
     * 
     * @param buildMap The IBuildMap item to delete
     * @param monitor An Progress Monitor for indicating progress, or null
     */
    void deleteBuildMapState(IBuildMapHandle buildMap, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Get a build map item, excluding its sub-associations
     * 
     * @param buildMap The IBuildMap handle
     * @param monitor An IProgressMonitor, or null
     * @return The requested IBuildMap, or null
     * @throws TeamRepositoryException
     */
    IBuildMap getBuildMap(IBuildMapHandle buildMap, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Get a historical build map item state where the build map itemId and state Id are
     * known. This does not require the caller to provide any query select results
     * as would be required in calling the getBuildMap(URI)
     * 
     * @param itemId The build map item Id
     * @param stateId The build map state Id to look for
     * @param monitor A progress monitor
     * @return a historical Build map or null (if it cannot be found)
     * @throws TeamRepositoryException
     */
    IBuildMap getBuildMap(UUID itemId, UUID stateId, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Get the build map item at a specific branch URI in format <repository address>/build/buildmap/<uuid>
     * 
     * @param branchResourceURI The branch specific build map resource URI
     * @param monitor An IProgressMonitor, or null
     * @return The requested IBuildMap, or null
     * @throws TeamRepositoryException
     */
    IBuildMap getBuildMap(URI branchResourceURI, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Get the latest dirty state of the input IBuildMapHandle
     * 
     * @param buildMapHandle The IBuildMapHandle
     * @param monitor An IProgressMonitor, or null
     * @return The requested latest IBuildMap state, or null
     * @throws TeamRepositoryException
     *             Notes: Dirty state of a build map is defined as the most recent update of the build map, i.e.,
     *             a state has been updated to the build map.
     */
    IBuildMap getBuildMapState(IBuildMapHandle buildMapHandle, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Get object Id's of the build map states referenced by the input branch. Return in
     * descending order of date (newest first)
     * 
     * @param buildMapItemId
     * @param branchId
     * @param monitor An IProgressMonitor, or null
     * @return Map<String, IAuditableHandle> - newest at the top of the list
     * @throws TeamRepositoryException
     */
    Map<String, IAuditableHandle> getBuildMapStates(UUID buildMapItemId, UUID branchId, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Get historical limit of build map states
     * 
     * @return int
     */
    int getBuildMapStatesLimit();

    /**
     * Get the list of build map handles associated with the input Build Definition
     * 
     * @param buildDefId The build definition handle
     * @param monitor A IProgressMonitor, or null
     * @return The list of build map handles
     * @throws TeamRepositoryException
     */
    IBuildMapHandle[] getBuildMapHandles(IBuildDefinitionHandle buildDefId, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Get all historical states of this build map
     * 
     * @param buildMapHandle
     * @param monitor
     * @return IBuildMap[]
     * @throws TeamRepositoryException
     */
    IBuildMap[] getBuildMapStates(IBuildMapHandle buildMapHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns the number of stored states for the given build map. It pairs with
     * getBuildMapStates(IBuildMapHandle, IProgressMonitor), which returns every historical state,
     * and with getBuildMapStatesLimit, which gives the historical limit on states. The result is a
     * boxed Integer, so a caller that unboxes it into an int should check for null first to avoid
     * a NullPointerException.
     */
    Integer getBuildMapStateCount(IBuildMapHandle buildMapHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Save a build map
     * 
     * @param log
     * @param monitor A Progress Monitor for indicating progress, or null
     * @return The saved build map item handle
     * @throws TeamRepositoryException
     */
    IBuildMapHandle saveBuildMap(IBuildMap log, IProgressMonitor monitor) throws TeamRepositoryException;

}
