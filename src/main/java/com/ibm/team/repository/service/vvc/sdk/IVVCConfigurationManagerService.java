package com.ibm.team.repository.service.vvc.sdk;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.vvc.sdk.model.IChangeSet;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.IConfigurationSpace;
import com.ibm.team.vvc.sdk.model.ISnapshot;
import com.ibm.team.vvc.sdk.model.IWorkspace;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This Service is a wrapper for the SDK.  It is to be used by applications for the Operations that they need on 
 * Workspaces when they are handling proxy workspaces.  Using this service, the caching of the state of the Configurations
 * will be handled correctly. 
 */
public interface IVVCConfigurationManagerService {
	
	/**
	 * Creates a workspace in the given configuration space. Going through this service rather than
	 * the SDK directly keeps the cached configuration state consistent.
	 */
	public IWorkspace createWorkspace(IConfigurationSpace configurationSpace, String label, String description ) throws TeamRepositoryException;
	/**
	 * Creates a workspace from the given snapshot, using the given name and description.
	 */
	public IWorkspace createWorkspaceFromSnapshot(ISnapshot snapshot, String name, String description) throws TeamRepositoryException;
	/**
	 * Looks up a workspace by its URI.
	 */
	public IWorkspace getWorkspace(String workspaceUri) throws TeamRepositoryException;
	/**
	 * Looks up a change set by its URI.
	 */
	public IChangeSet getChangeSet(String changeSetUri) throws TeamRepositoryException;
	/**
	 * Looks up a snapshot by its URI.
	 */
	public ISnapshot getSnapshot(String snapshotUri) throws TeamRepositoryException;
    /**
     * Lists every configuration space.
     */
    public List<IConfigurationSpace> getAllConfigurationSpaces() throws TeamRepositoryException;
	
	
	
	/**
	 * Captures the workspace as a snapshot. Snapshots are the only configurations that
	 * dependencies are recorded on.
	 */
	public ISnapshot createSnapshot(IWorkspace workspace, String label, String description) throws TeamRepositoryException;
	
	/**
	 * Creates a configuration space for the given item id.
	 */
	public IConfigurationSpace createConfigurationSpace(String itemId, String description) throws TeamRepositoryException;

	
	
	/** 
	 * Update the local configuration cache's knowledge of the versions found in this configuration.
	 * 
	 * This is a safe method to perform against any Inutan Configuration.
	 * 
	 * @param workspace - The IWorkspace that you want the new resource to be added to.
	 * @param comment - The comment for this update.
	 * @param addedVersions - The Version and Storage URLs for the resource.  The RepositoryVersionURI will be set to null since 
	 *  these versions will not yet be in the firehose until the folder artifact is saved.
	 * @param cachedResourcesToDelete - Any reousrces the work region has deleted versions from
	 * @return true if successful.
	 * @throws TeamRepositoryException
	 */
	public boolean updateWorkspace(IWorkspace workspace, String comment,  Map<String,IVVCConfigurationCacheService.VersionAndStorage> addedVersions, Collection<String> cachedResourcesToDelete) throws TeamRepositoryException;

	/** 
	 * Update the local configuration cache's knowledge of the dependencies found between snapshots.
	 * 
	 * This is a safe method to perform against any Inutan Configuration.  But since dependencies are only found
	 * on Snapshots, use of this method will not affect the correctness of the dependencies.
	 *
	 * 
	 * @param workspace - The IWorkspace that you want the new resource to be added to.
	 * @param addedDependencies - The IConfigurations that will be added to the workspace as dependencies
	 * @param removedDependencies - The IConfigurations that will be removed from workspace as dependencies

	 * @return true if successful.
	 * @throws TeamRepositoryException
	 */
	public boolean updateDependencies(IWorkspace workspace, Collection<ISnapshot> addedDependencies, Collection<ISnapshot> removedDependencies) throws TeamRepositoryException;

	
	
	
	
	
	
	
	
	/**
	 * Get the snapshots that are dependencies of this Configuration.
	 * @param workspace The Configuration (must be a Workspace)
	 * @return the dependency snapshots
	 */
	public List<ISnapshot> getDependencies(IWorkspace workspace) throws TeamRepositoryException;
	
	
	/**
	 * GET the versions in this configuration.
	 * @param config - The configuration to obtain the concepts from
	 * @param conceptUris - If not null, only list the uris for these conceptUris
	 * @return A map from conceptURI to versionURI
	 */
	public Map<String,String> getVersionsInConfiguration(IConfiguration config, Collection<String> conceptUris) throws TeamRepositoryException;
	

	
	

}
