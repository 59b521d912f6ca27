package com.ibm.team.enterprise.build.buildmap.client;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client-side access to build maps, their audit history and their build logs.
 */
public interface IBuildMapClient { 

	  /**
	  * Fetches the fully populated IBuildMap model for the given IBuildMapHandle.
	  * @see com.ibm.team.enterprise.build.buildmap.common.IBuildMapService#fetchComplete(IBuildMapHandle)
	  * 
	  * @param buildMapHandle unique handle identifying the build map resource being sought
	  * @param monitor a progress monitor on the operation; can be null
	  * @return the fully populated build map model or null if none is found
	  * @throws TeamRepositoryException on any unexpected repository error from the server
	  */   
	  IBuildMap getBuildMap(IBuildMapHandle buildMapHandle, IProgressMonitor monitor)
	                                                      throws TeamRepositoryException;
	  
	  /**
	   * Fetches the fully populated IBuildMap model for the given {@link com.ibm.team.enterprise.build.common.model.IBuildableFile} and {@link com.ibm.team.build.internal.common.model.IBuildDefinition} IDs.
	   * @see com.ibm.team.enterprise.build.buildmap.common.IBuildMapService#fetchComplete(IBuildMapHandle)
	   * 
	   * @param buildableFileId is the unique ID of the {@link com.ibm.team.enterprise.build.common.model.IBuildableFile}
	   * @param buildDefinitionId is the unique ID of the {@link com.ibm.team.build.internal.common.model.IBuildDefinition}
	   * @param monitor a progress monitor on the operation; can be null
	   * @return the fully populated build map model or null if none is found
	   * @throws TeamRepositoryException on any unexpected repository error from the server
	   */
	  IBuildMap getBuildMap(UUID buildableFileId, UUID buildDefinitionId, IProgressMonitor monitor)
		                                                throws TeamRepositoryException;
	  
	  /**
	  * Saves the given IBuildMap state to the server.
	  * @see com.ibm.team.enterprise.build.buildmap.common.IBuildMapService#save(IBuildMap)
	  * 
	  * @param buildMap The build map model object to save
	  * @param monitor a progress monitor on the operation; can be null
	  * @return an IBuildMapHandle representing the saved build map resource.
	  * @throws TeamRepositoryException on any unexpected repository error from the server
	  */   
	  IBuildMapHandle saveBuildMap(IBuildMap buildMap, IProgressMonitor monitor)
	                                                    throws TeamRepositoryException;
	  
	  
	  /**
	  * Returns a build map state from the resource audit history.
	  * 
	  * @param buildMapStateHandle the state for which the build map is to be retrieved
	  * @param monitor a progress monitor on the operation; can be null
	  * @return the build map that represents that given state
	  * @throws TeamRepositoryException on any unexpected repository error from the server
	  *  @see com.ibm.team.enterprise.build.buildmap.common.IBuildMapService#fetchStateComplete(IBuildMapHandle)
	  */ 
	  IBuildMap getBuildMapState(IBuildMapHandle buildMapStateHandle, IProgressMonitor monitor)
	                                                       throws TeamRepositoryException;
	  
	  
	  /**
	   * Deletes build logs from the repository
	   * @param buildLogsToDelete the collection of build log handles to delete
	   * @param monitor a progress monitor on the operation; can be null
	   */
	  void deleteBuildLogs(Set<IBuildLogHandle> buildLogsToDelete, IProgressMonitor monitor)
                         throws TeamRepositoryException;
	  
	  /**
      * Method get build map states by uuids
      * @param buildableFileId uuid of the buildable file
      * @param buildDefinitionId uuid of the build definition
      * @param monitor progress monitor
      * @return map of build names to build map state handles
      */
     Map<String, IAuditableHandle> getBuildMapStates(UUID buildableFileId,UUID buildDefinitionId, IProgressMonitor monitor)
	                                                throws TeamRepositoryException; 
	  
	  
	  /**
	   * get the best guess at the number of states to return
	   */
	  int getBuildMapStatesLimit();
	  
	  
}
