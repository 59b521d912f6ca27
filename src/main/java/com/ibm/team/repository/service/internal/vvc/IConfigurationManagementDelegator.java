package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Defines the functionality necessary to implement the local delegator that is used when the configuration expert is 
 * in local mode.
 */
public interface IConfigurationManagementDelegator {
    /**
     * Returns the user visible id of the specified component.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * The new component is expected to have the following defaults.
     *  * root stream
     *  * root change set
     *  * root baseline
     * {@see IConfigurationManagementService.createComponent(String, String)}
     * @param displayName the display name of the new component
     * @param ownerUserId the ID of the owner user for the new component
     * @return the user visible id of the newly created component
     * @throws TeamRepositoryException if errors occur
     * @see IConfigurationManagementService.createComponent(String, String)
     */
    public String createComponent(String displayName, String ownerUserId) throws TeamRepositoryException;
    
    /**
     * Returns the user visible id of the specified baseline.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * {@see IConfigurationManagementService.createBaseline(String, String, String)}
     * @param componentUserVisibleId The user visible ID of the component in which the baseline should be created
     * @param name The name of the new baseline
     * @param description the description for the new baseline
     * @return the user visible id of the newly created baseline
     * @throws TeamRepositoryException if errors occur
     * @see IConfigurationManagementService.createBaseline(String, String, String)
     */
    public String createBaseline(String componentUserVisibleId, String name, String description) throws TeamRepositoryException;

    /**
     * Returns the user visible id of the newly created stream.
     * This method ensures that an attempt to create the stream is done only once.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * {@see IConfigurationManagementService.createRootStream(String, String, String)}
     * @param componentUserVisibleId The user visible ID of the component in which the stream should be created
     * @param displayName the name of the stream
     * @param description the description of the stream
     * @return the user visible ID of the newly created root stream for the specified component (if it has not already been created), or null
     * @throws TeamRepositoryException if errors occur
     * @see IConfigurationManagementService.createRootStream(String, String, String)
     */
    public String createRootStream(String componentUserVisibleId, String displayName, String description) throws TeamRepositoryException;

    /**
     * Returns the user visible id of the new stream starting from the specified baseline.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * {@see IConfigurationManagementService.createStreamFromBaseline(String, String, String)}
     * @param baselineUserVisibleId The user visible id of the baseline
     * @param displayName The name of the new stream
     * @param description the description of the new stream
     * @return The user visible ID of the newly created stream
     * @throws TeamRepositoryException if errors occur
     * @see IConfigurationManagementService.createStreamFromBaseline(String, String, String)
     */
    public String createStreamFromBaseline(String baselineUserVisibleId, String displayName, String description) throws TeamRepositoryException;
    
    /**
     * Returns the user visible id of the newly created change set.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * {@see IConfigurationManagementService.createChangeSet(String, String, String)}
     * @param streamUserVisibleId The user visible id of the stream
     * @param displayName The name of the change set
     * @param description the description of the new change set
     * @return The user visible ID of the new change set
     * @throws TeamRepositoryException if errors occur
     * @see IConfigurationManagementService.createChangeSet(String, String, String)
     */
    public String createChangeSet(String streamUserVisibleId, String displayName, String description) throws TeamRepositoryException;
    
    /**
     * Returns the user visible id of the new configuration.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param componentUserVisibleId The user visible id of the component in which the configuration should be created
     * @param displayName The name of the configuration
     * @param description the description of the new configuration
     * @param parentConfigurationId The user visible ID of the parent configuration, can be null if no parent configuration exists 
     * @return The user visible ID of the new configuration
     * @throws TeamRepositoryException if errors occur
     */
    public String createConfiguration(String componentUserVisibleId, String displayName, String description, String parentConfigurationId) throws TeamRepositoryException;
    
    /**
     * Archives the configuration.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to archive 
     * @see IConfigurationManagementService#archiveConfiguration(String)
     * @throws TeamRepositoryException if the configuration cannot be archived
     */
    public void archiveConfiguration(String configurationUserVisibleId) throws TeamRepositoryException;
    
    /**
     * Un-archives the configuration.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to un-archive 
     * @see IConfigurationManagementService#archiveConfiguration(String)
     * @throws TeamRepositoryException if the configuration cannot be un-archived
     */
    public void unArchiveConfiguration(String configurationUserVisibleId) throws TeamRepositoryException;
    
    /**
     * Returns the set of predecessor states of the specified state for the supplied configuration. The predecessors will be returned
     * IVersionInfo objects representing their current mapping in the configuration (these may be different to the explicit predecessor states).
     * If the specified version is implicitly selected in the supplied configuration, null is returned.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to query
     * @param versionedComponentUuidString the uuid of the versioned component for the state.
     * @return the predecessors of the specified state related to the configuration, or null if the version is not explicitly selected in configuration
     * @throws TeamRepositoryException if errors occur querying the data.
     * @see IConfigurationManagementService#getVersionHistoryInConfiguration(IVersionableHandle, String)
     */
    public Set<IVersionInfo> getVersionHistoryInConfiguration(String configurationUserVisibleId, String versionedComponentUuidString) throws TeamRepositoryException;     

    /**
     * Returns whether the specified versioned component and version is selected by the supplied configuration, either 
     * explicitly or implicitly.
     * If the versionedComponent is explicitly mapped in the configuration, this call returns whether the supplied state
     * is mapped directly.
     * If not, it checks to see whether the specified version is relative to (preceded or followed) the version mapped by the supplied configuration.
     * <p>
     * Note that capabilities are not necessarily versioned components (source code files, tasks). 
     * </p><p>
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * </p>
     * @param configurationUserVisibleId the user visible id of the configuration to check
     * @param versionedComponentUuidString the uuid of the versioned component for the state to check.
     * @param stateUuidString the uuid of the state to check.
     * @return whether the specified state is selected by the configuration
     * @throws TeamRepositoryException if errors occur querying the data.
     */
    public boolean isVersionInConfiguration(String configurationUserVisibleId, String versionedComponentUuidString, String stateUuidString) throws TeamRepositoryException;
    
    /**
     * Returns whether the explicitly specified versioned component and version is explicitly selected by the supplied configuration.
     * If the versionedComponent is explicitly mapped in the configuration, this call returns whether the supplied state
     * is mapped directly.
     * If not, it checks to see whether the specified version is relative to (preceded or followed) the version mapped by the supplied configuration.
     * <p>
     * If the version and the versioned component is implicitly selected, this call returns false.
     * </p><p>
     * Note that capabilities are not necessarily versioned components (source code files, tasks). 
     * </p><p>
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * </p>
     * @param configurationUserVisibleId the user visible id of the configuration to check
     * @param versionedComponentUuidString the uuid of the versioned component/capability for the state to check.
     * @param stateUuidString the uuid of the state to check.
     * @return whether the specified state is explicitly selected by the configuration
     * @throws TeamRepositoryException if errors occur querying the data.
     */
    public boolean isVersionExplicitInConfiguration(String configurationUserVisibleId, String versionedComponentUuidString, String stateUuidString) throws TeamRepositoryException;
    
    /**
     * Returns whether the supplied versioned component is either explicitly or implicitly selected by the supplied configuration.
     * <p>
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * </p>
     * @param configurationId the user visible id of the configuration to check
     * @param versionedComponentId the uuid of the versioned component to check.
     * @return whether the specified versioned component is explicitly or implicitly selected by the configuration
     * @throws TeamRepositoryException if errors occur querying the data.
     */
    public boolean isConceptInConfiguration(String configurationId, String versionedComponentId) throws TeamRepositoryException;
    
    /**
	 * See IConfigurationManagementService#getVersionInConfiguration.
	 * @param userVisibleId The user visible id of the configuration to check.
	 * @param objectId The item id of the object to check.
	 * @return the UUID string of the version mapped for the object if it is either implicitly or explicitly selected; null if it is neither.
	 * @throws TeamRepositoryException on error.
	 */
    public String getVersionInConfiguration(String userVisibleId, String objectId) throws TeamRepositoryException;
    
    
    /**
	 * See IConfigurationManagementService#getVersionsInConfiguration.
	 * @param userVisibleId The user visible id of the configuration to check.
	 * @param objectIds collection of item id of the object to check.
	 * @return Map<String, IVersionInfo> a map of id of the object and the versionInfo.
	 * @throws TeamRepositoryException on error.
	 */
    public Map<String, IVersionInfo> getVersionsInConfiguration(String userVisibleId, Collection<String> objectIds) throws TeamRepositoryException;
        
    /**
     * Returns a collection of string ids representing of the dependencies of the configuration with the specified configurationUserVisibleId.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to query 
     * @return a collection of id strings representing the dependencies of the configuration
     * @throws TeamRepositoryException errors occur querying the data
     * @see IConfigurationManagementService.getDependencies(String)
     */
    public Collection<String> getDependencies(String configurationUserVisibleId) throws TeamRepositoryException;
    
    /**
     * Returns a collection of string representations of the ids of objects that have explicit mappings in the configuration with the specified configurationUserVisibleId.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to query 
     * @return a collection of string representations of the ids of objects that have explicit mappings in the configuration
     * @throws TeamRepositoryException errors occur querying the data
     * @see IConfigurationManagementService.getExplicitConceptsInConfiguration(String)
     */
    public Collection<String> getExplicitConceptsInConfiguration(String configurationUserVisibleId) throws TeamRepositoryException;
    
    /**
     * Returns the string representation of the user visible id of the parent of the configuration with the specified configurationUserVisibleId.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to query 
     * @return the string representation of the user visible id of the parent of the supplied configuration, or null if no parent exists
     * @throws TeamRepositoryException errors occur querying the data
     * @see IConfigurationManagementService.getParent(String)
     */
    public String getParent(String configurationUserVisibleId) throws TeamRepositoryException;
    
    /**
     * Returns a collection of string representations of the ids of all configurations that exist in the repository.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @return a collection of string representations of the ids of all configurations that exist in the repository
     * @throws TeamRepositoryException errors occur querying the data
     * @see IConfigurationManagementService.getAllConfigurations()
     */
    public Collection<String> getAllConfigurations() throws TeamRepositoryException;
    
    /**
     * Returns the new mappings map of the specified configuration since a specified time stamp. 
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUUID the id of the configuration to query
     * @param since the timestamp
     * @return the states and ids of objects mapped in the configuration that have changed since the time stamp
     * @throws TeamRepositoryException errors occur querying the data
     * @see IConfigurationManagementService#getNewMappingsSince(String, long)
     */
    public Map<String, IVersionInfo> getNewMappingsSince(String configurationUUID, long since) throws TeamRepositoryException;
    
    /**
     * Updates the specified configuration to map the supplied state mappings, and include the dependent configurations specified.
     * The supplied mappings replace the existing mapped states.
     * The method is assumed to perform the permission checks that would otherwise be performed by the services.
     * @param configurationUserVisibleId the user visible id of the configuration to update
     * @param description the description of the configuration
     * @param newStateMappings a Map of String representations of the uuids of versioned components (keys) to state uuid strings (values) 
     *                         to map in the configuration
     * @param newDependencies the string representations of the user visible ids of the configurations and streams to include as 
     *                        dependencies of the supplied configuration, replacing existing dependencies 
     */
    public void updateConfiguration(String configurationUserVisibleId, 
			String description,
    		Map<String, IVersionInfo> newStateMappings, 
    		Collection<String> newDependencies) throws TeamRepositoryException;
}
