/*
 * Service that creates, looks up and updates VVC configuration spaces, workspaces, snapshots and
 * change sets through the VVC SDK model. Every remote call passes a request executor fetched from
 * the SDK helper service. Creations and mapping or dependency changes are then mirrored into the
 * configuration cache service. The SDK call always runs first, so the cache is only touched after
 * the server call has returned without throwing. Lookups by URI fetch a generic configuration from
 * the SDK root and check its runtime type. A mismatch ends in a TeamRepositoryException rather
 * than a null result.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.sdk.IVVCConfigurationManagerService;
import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.model.IBulkMapping;
import com.ibm.team.vvc.sdk.model.IChangeSet;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.IConfigurationSpace;
import com.ibm.team.vvc.sdk.model.IRoot;
import com.ibm.team.vvc.sdk.model.ISnapshot;
import com.ibm.team.vvc.sdk.model.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FoundationVVCConfigurationManager extends AbstractService implements IVVCConfigurationManagerService {
	
	/**
	 * Each debug message is built inside an isDebugEnabled check, so the string concatenation is
	 * skipped when debug logging is off.
	 */
	Logger LOGGER = Logger.getLogger(FoundationVVCConfigurationManager.class);

	@Override
	public IConfigurationSpace createConfigurationSpace(String title,
			String description) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Creating configuration with title: " + title + " and description: " + description);
		}
		IRoot root = getVVCSDKHelper().getRoot();
		return root.createConfigurationSpace(getRequestExecutor(), title, description);
	}

	@Override
	public List<IConfigurationSpace> getAllConfigurationSpaces()
			throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getAllConfigurationSpaces");
		}
		IRoot root = getVVCSDKHelper().getRoot();
		List<IConfigurationSpace> allSpaces = root.getConfigurationSpaces(getRequestExecutor());
		// A null list from the SDK is normalized to an empty list, so callers can iterate the
		// result without a null check.
		if (allSpaces == null) {
			LOGGER.debug("ConfigurationSpaces is null");
			return new LinkedList<IConfigurationSpace>();
		}
		return allSpaces;
	}

	@Override
	public IChangeSet getChangeSet(String URI) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getChangeSet: " + URI);
		}
		IRoot root = getVVCSDKHelper().getRoot();
		IConfiguration configuration = root.getConfiguration(getRequestExecutor(), URI);
		// instanceof is also false for null, so a URI that resolves to nothing, or to a snapshot
		// or workspace, ends in the exception rather than returning null.
		if (configuration instanceof IChangeSet) {
			return (IChangeSet) configuration;
		} else {
			String message = "Resource not of type IChangeSet: " + URI;
			LOGGER.error(message);
			throw new TeamRepositoryException(message);
		}
	}
	
	
	@Override
	public ISnapshot createSnapshot(IWorkspace parentWorkspace, String title,
			String description) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("createSnapshot - parentWorkspace: " + parentWorkspace.getURI() 
					+ " title: " + title + " description: " + description);
		}
		ISnapshot newSnapshot = parentWorkspace.createSnapshot(getRequestExecutor(), title, description);
		// The cache is only updated for a non-null result; a null snapshot is returned as is and
		// the cache is left alone.
		if (newSnapshot != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Snapshot created; updating cache");
			}
			try {
				getFoundationConfigurationCache().add(newSnapshot);
				return newSnapshot;
			} catch (Exception e) {
				// Any failure while adding to the cache is wrapped, so callers see only
				// TeamRepositoryException even though the snapshot already exists on the server.
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	@Override
	public ISnapshot getSnapshot(String URI) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getSnapshot: " + URI);
		}
		IRoot root = getVVCSDKHelper().getRoot();
		IConfiguration configuration = root.getConfiguration(getRequestExecutor(), URI);
		if (configuration instanceof ISnapshot) {
			return (ISnapshot) configuration;
		} else {
			String message = "Resource not of type ISnapshot: " + URI;
			LOGGER.error(message);
			throw new TeamRepositoryException(message);
		}
	}

	@Override
	public IWorkspace createWorkspace(IConfigurationSpace parentConfigurationSpace,
			String title, String description) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("createWorkspace - parentConfigurationSpace: " + parentConfigurationSpace.getURI()
					+ " title: " + title + " description: " + description);
		}
		IWorkspace newWorkspace =  parentConfigurationSpace.createWorkspace(getRequestExecutor(), 
				title, description);
		if (newWorkspace != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Workspace created; updating cache");
			}
			try {
				getFoundationConfigurationCache().add(newWorkspace);
				return newWorkspace;
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	@Override
	public IWorkspace createWorkspaceFromSnapshot(ISnapshot parentSnapshot,
			String title, String description) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("createWorkspaceFromSnapshot - parentConfigurationSpace: " + parentSnapshot.getURI()
					+ " title: " + title + " description: " + description);
		}
		// The new workspace is based on the given snapshot rather than on a configuration space;
		// the caching steps match createWorkspace.
		IWorkspace newWorkspace = parentSnapshot.createWorkspace(getRequestExecutor(), title, description);
		if (newWorkspace != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Workspace created; updating cache");
			}
			try {
				getFoundationConfigurationCache().add(newWorkspace);
				return newWorkspace;
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	@Override
	public IWorkspace getWorkspace(String URI) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getWorkspace: " + URI);
		}
		IRoot root = getVVCSDKHelper().getRoot();
		IConfiguration configuration = root.getConfiguration(getRequestExecutor(), URI);
		if (configuration instanceof IWorkspace) {
			return (IWorkspace) configuration;
		} else {
			String message = "Resource not of type IWorkspace: " + URI;
			LOGGER.error(message);
			throw new TeamRepositoryException(message);
		}
	}

	@Override
	/**
	 * Note that this also updates the workspace's VVC configuration.
	 */
	public boolean updateWorkspace(IWorkspace workspace, String updateTitle,
			Map<String, IVVCConfigurationCacheService.VersionAndStorage> addedMappings,
			Collection<String> removedConcepts) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateWorkspace - workspace: " + workspace.getURI() 
					+ " updateTitle: " + updateTitle);
		}
		// A workspace that refuses updates gives false instead of an exception; nothing is sent
		// and the cache is left unchanged.
		if (!workspace.canUpdate(getRequestExecutor())) {
			LOGGER.debug("Cannot update workspace " + workspace.getURI());
			return false;
		}
		// These start as the caller's collections and are replaced by empty ones when the input is
		// null or empty. The cache therefore always receives non-null collections.
		Map<String, IVVCConfigurationCacheService.VersionAndStorage> newMappings = addedMappings;
		Collection<String> removedMappings = removedConcepts;
		IBulkMapping mappings = workspace.createBulkMapping(updateTitle);
		if(addedMappings != null && addedMappings.size() > 0) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Creating " + addedMappings.size() +  " mappings for : " + workspace.getURI());
			}
			// Only the version string of each VersionAndStorage goes to the server. For example,
			// "c1" mapped to version "v2" becomes "c1" -> "v2"; the full value reaches only the
			// cache.
			Map<String, String> vvcMappings = new HashMap<String,String>(addedMappings.size());
			for (Map.Entry<String, IVVCConfigurationCacheService.VersionAndStorage> entry : addedMappings.entrySet()){
				vvcMappings.put(entry.getKey(), entry.getValue().version);
			}
			mappings.addMappings(vvcMappings);
		} else {
			newMappings = new HashMap<String, IVVCConfigurationCacheService.VersionAndStorage>(0);
		}
		if(removedConcepts != null && removedConcepts.size() > 0) {
			mappings.removeVersionsFor(removedConcepts);
		} else {
			removedMappings = new ArrayList<String>(0);
		}
		// A single updateMappings call sends both additions and removals. The cache is updated
		// only after it returns.
		workspace.updateMappings(getRequestExecutor(), mappings);
		getFoundationConfigurationCache().updateConfiguration(workspace.getURI(), newMappings, removedMappings);
		return true;
	}

	@Override
	public boolean updateDependencies(IWorkspace workspace,
			Collection<ISnapshot> addedDependencies, Collection<ISnapshot> removedDependencies)
			throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateDependencies - workspace: " + workspace.getURI());
		}
		if (workspace == null) {
			LOGGER.debug("workspace is null");
			throw new TeamRepositoryException("Workspace must not be null");
		}
		if (!workspace.canUpdateDependencies(getRequestExecutor())) {
			LOGGER.debug("Workspace dependencies cannot be updated");
			return false;
		}
		String workspaceURI = workspace.getURI();
		// Removals run before additions, and each dependency is changed on the server and then in
		// the cache, one at a time. If one fails midway, the earlier changes stay applied in both
		// places.
		if (removedDependencies != null && removedDependencies.size() > 0) {
			for (ISnapshot dependency : removedDependencies) {
				workspace.removeDependency(getRequestExecutor(), dependency);
				try {
					getFoundationConfigurationCache().removeDependency(workspaceURI, dependency.getURI());
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}				
			}
		}
		if (addedDependencies != null && addedDependencies.size() > 0) {
			for (ISnapshot dependency : addedDependencies) {
				workspace.addDependency(getRequestExecutor(), dependency);
				try {
					getFoundationConfigurationCache().addDependency(workspaceURI, dependency.getURI());
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}				
			}
		} else {
			// Having no added dependencies is not an error; the method still reports success.
			return true;
		}
		return true;
	}

	@Override
	public List<ISnapshot> getDependencies(IWorkspace workspace)
			throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getDependencies - workspace: " + workspace.getURI());
		}
		if (workspace == null) {
			throw new TeamRepositoryException("Workspace must not be null");
		}
		return workspace.getDependencies(getRequestExecutor());
	}

	@Override
	public Map<String,String> getVersionsInConfiguration(IConfiguration configuration,
			Collection<String> conceptList)
			throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			 LOGGER.debug("getVersionsInConfiguration - configuration: " + configuration.getURI());
		}
		if(configuration == null){
			throw new TeamRepositoryException("Configuration must not be null");
		}
		// An empty or null concept list is rejected with an exception rather than answered with an
		// empty map.
		if (conceptList != null && conceptList.size() > 0 ){
			return configuration.getVersionsFor(getRequestExecutor(), conceptList);
		}else{
			throw new TeamRepositoryException("Concept list must not be null or empty");
		}
	}

	/**
	 * The executor is looked up from the helper on each call rather than kept in a field.
	 */
	private IRequestExecutor getRequestExecutor() throws TeamRepositoryException{
		return getVVCSDKHelper().getRequestExecutor();
	}

	/**
	 * Services are resolved through getService on every use.
	 */
	private IInternalVVCSDKHelper getVVCSDKHelper() {
		return (IInternalVVCSDKHelper) getService(IInternalVVCSDKHelper.class);
	}

	private IFoundationConfigurationCache getFoundationConfigurationCache() {
		return (IFoundationConfigurationCache) getService(IFoundationConfigurationCache.class);
	}

}
