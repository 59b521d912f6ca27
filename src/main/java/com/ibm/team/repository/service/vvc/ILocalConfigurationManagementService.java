package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.vvc.model.IComponent;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Service for creating, versioning and querying local configurations: components, streams,
 * baselines and change sets. Most ids are passed as Strings, and several query methods document
 * that an ALT_ID may be given instead of a plain id. Every method declares
 * TeamRepositoryException, so callers must handle it even for simple lookups.
 */
public interface ILocalConfigurationManagementService
{
  // Types of configurations
    public final static String CONFIG_TYPE_STREAM = ConfigurationType.STREAM_LITERAL.getLiteral();
    /**
     * These type names, like CONFIG_TYPE_STREAM above, are read from the ConfigurationType
     * literals when the interface is initialized. Because each comes from a method call, none is a
     * compile-time constant. They cannot be used as switch case labels, and they are not inlined
     * into callers. IVVCConfigurationCacheService holds the same strings under workspace and
     * snapshot names.
     */
    public final static String CONFIG_TYPE_BASELINE = ConfigurationType.BASELINE_LITERAL.getLiteral();
    public final static String CONFIG_TYPE_CHANGE_SET = ConfigurationType.CHANGE_SET_LITERAL.getLiteral();
    public final static String CONFIG_TYPE_CHANGE_SET_IMMUTABLE = ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL.getLiteral();
    /**
     * A new UUID is generated once, when the interface is initialized. It stays fixed while one
     * JVM runs but differs after a restart or in another JVM. Comparisons against it only hold
     * inside that process, so it must not be stored or sent elsewhere in the expectation of
     * getting the same value back.
     */
    public final static UUID ANY= UUID.generate();
    
    
    /**
     * Creates a new component.
     * 
     * @param componentName
     *            identifier for the component.
     * @param name
     *            descriptive name for the component.
     * @return UUID of the component created.
     */
    public String createComponent(String componentName, String name, UUID processAreaId_or_null) throws TeamRepositoryException;
    
    /**
     * Registers a participant.
     * @see {@link LocalConfigurationManagementParticipant}
     * @param participant
     * @throws TeamRepositoryException
     */
    public void registerParticipant(LocalConfigurationManagementParticipant participant) throws TeamRepositoryException;

    /**
     * Creates a baseline from a stream.
     * 
     * @param baselineName
     *            name of the baseline.
     * @param baselineDescription
     *            descriptive text of the baseline.
     * @param streamName
     *            the stream to create the baseline from.
     * @return id of the new baseline.
     */
    public String createBaseline(String baselineName, String baselineDescription, String streamName) throws TeamRepositoryException;
    
    /**
     * Creates a root stream from a baseline.
     * 
     * @return id of the new stream.
     */
    
    public String createRootStream(String baselineId, String workspaceName, String workspaceDescription) throws TeamRepositoryException ;

    /**
     * Creates a new stream in workspaceName under the same given project area of its parent baseline, baselineId. 
     * @param baselineId identifier of the baseline under which the workspace being created.
     * @param streamName name of the new stream
     * @param streamDescription description for the stream
     * @return id for the new stream as a String.
     */
    public String createStreamFromBaseline(String baselineId, String streamName,String streamDescription) throws TeamRepositoryException;
  
    /**
     * Returns the new change set's id as a String. The historical variant below also takes a
     * creation time, a contributor and an updatable flag from the caller.
     */
    public String createChangeSet(String streamId, String changeSetName, String changeSetDescription) throws TeamRepositoryException;

    /**
     * Unlike createChangeSet, the caller supplies the creation date and the contributor.
     */
    public String createHistoricalChangeSet(String streamId, String changeSetName,
            String changeSetDescription, Timestamp creationDate, IContributorHandle contributor, boolean isUpdatable)
        throws TeamRepositoryException ;

    /**
     * completeChangeSet, discardChangeSet and commitChangeSet all take a sandboxId.
     * canCommitChangeSet and commitHistoricalChangeSet take a change set id instead.
     */
    public void completeChangeSet(String sandboxId) throws TeamRepositoryException;

    public void discardChangeSet(String sandboxId) throws TeamRepositoryException;

    /**
     * This method will move all the items in the sandbox to the stream 
     * 
     * @throws TeamRepositoryException 
     *            
     */
    public void commitChangeSet(String sandboxId) throws TeamRepositoryException;
  
    /**
     * Returns one String id for the whole collection of change sets passed in.
     */
    public String reverseChangeSets(String targetConfiguration, Collection<String> changeSets, String name)
    		throws TeamRepositoryException ;
    
    
    /**
     *
     * Retrieve all change sets that depend on the collection of change sets passed in. 
     * @param configurationId the configuration to search within
     * @param changeSetIds the collection of change sets that other change sets must depend on
     * @param transitively if true return the closure of dependencies.  If false, just return the direct dependents.
     * @return the collection of change set ids.
     * @throws TeamRepositoryException
     */
    public Collection<String> getDependingChangeSets(String configurationId, Collection<String> changeSetIds,
            boolean transitively) throws TeamRepositoryException;
    
    /**
     * Only the archive side has an includeDependents flag; restoreComponent takes the component id
     * alone.
     */
    public void archiveComponent(String componentId, boolean includeDependents) throws TeamRepositoryException;
    
    public void restoreComponent(String componentId) throws TeamRepositoryException;

    /**
     * archiveConfiguration and restoreConfiguration are a pair; isConfigurationArchived reports
     * the current state.
     */
    public void archiveConfiguration(String id) throws TeamRepositoryException;
    
    public void restoreConfiguration(String id) throws TeamRepositoryException;
   
    /**
     * The project area is a String here but a UUID in isComponentNameUniqueInProjectArea, so
     * callers must convert between the two forms.
     */
    public boolean isStreamNameUnique(String streamName, String projectAreaId) throws TeamRepositoryException;
    
    /**
     * Takes no scope, unlike the project-area variant below. Baseline names are checked per
     * component instead.
     */
    public boolean isComponentNameUnique(String componentName) throws TeamRepositoryException;
    
    public boolean isComponentNameUniqueInProjectArea(String componentName, UUID projectAreaId) throws TeamRepositoryException ;
    
    public boolean isBaselineNameUnique(String baselineName, String componentId) throws TeamRepositoryException;

    public boolean canUpdateConfiguration(String configurationId) throws TeamRepositoryException;
    
    public String getConfigurationTitle(String configurationId) throws TeamRepositoryException;
    
    public String getChangeSetTitle(String changeSetId) throws TeamRepositoryException;

    public Map<String, ChangeSetInfo> getChangeSetInfos(Collection<String> changeSetIds) throws TeamRepositoryException;
    
    /**
     * Retrieve the uuid of the component that the argument item is associated with.
     * @param item id of the item for which we want the component, or an ALT_ID specified for a type, or
     * an ALT_ID specifying a particular stream.
     */
    public String getComponent(String item) throws TeamRepositoryException;

    /**
     * Retrieve the component identified by the given uri.
     * @param componentUri the uri of the component.
     */
    public IComponent getComponentByUri(String componentUri) throws TeamRepositoryException;

    
    /**
     * Component ids come back as Strings, although the project is given as a UUID.
     */
    public Collection<String> getAllComponents(UUID projectId) throws TeamRepositoryException;

    /**
     * Read counterpart of setAssociatedContext. The context is a UUID, while the item is a String
     * id.
     */
    public UUID getAssociatedContext(String itemId) throws TeamRepositoryException;
    
    public void setAssociatedContext(String itemId, UUID contextId) throws TeamRepositoryException;
    
    /**
     * @param itemId the resource to retrieve history for, or a configuration.  In the latter
     *        case, the history for that configuration is retrieved.
     * @param containingConfiguration the configuration to get the history of versions within.
     * @return ordered list of version history entries, from newest to oldest.
     * @throws TeamRepositoryException
     */

    public List<IVersionHistoryEntry> getVersionHistoryInConfiguration(String itemId, String containingConfiguration)
    	throws TeamRepositoryException;
    
    /**
     * 
     * Retrieve the details for the given configuration
     * @param ids the list of configuration ids to get the details for.
     * @return a map of details, indexed by the configuration id in the original request.
     * @throws TeamRepositoryException
     */
    public Map<String,IConfigurationDetails> getConfigurationDetails(Collection<String> ids) throws TeamRepositoryException;

    /**
     * includeChangeSets is a collection of ChangeSetState values, not a boolean as in getChildren.
     * The result is a List, not a Collection.
     */
    public List<String> getChangeSets(String configurationId, Collection<String> atIds, Collection<ChangeSetState> includeChangeSets)
    	throws TeamRepositoryException;
    
    /**
     * @param configurationId the item identifying the configuration.  Can be an ALT_ID.
     * @param version the item identifying the version.  Can be an ALT_ID.
     * @param type The item identifying the type of the item that this version is for.  Can be an ALT_ID.
     * @return true if the given version, of the given type, is in the version closure of the configuration.
     * @throws TeamRepositoryException
     */
    public boolean isVersionInConfiguration(String configurationId, String version, String type)
        throws TeamRepositoryException;
    
    /**
     * Determine whether the given version is explicitly specified in the given configuration, versus just
     * being inherited.
     * @param configurationId the item identifying the configuration.  Can be an ALT_ID.
     * @param version the item identifying the version.  Can be an ALT_ID.
     * @param type The item identifying the type of the item that this version is for.  Can be an ALT_ID.
     * @return true if the version is explicitly specified in the configuration.
     * @throws TeamRepositoryException
     */
    public boolean isVersionExplicitInConfiguration(String configurationId, String version, String type)
        throws TeamRepositoryException;

    /*
     * Returns whether or not a given concept is associated with a given configuration.
     */
    public boolean isConceptInConfiguration(String conceptId, String configurationId) throws TeamRepositoryException;
 
    /**
     * Is the given concept id in the configuration that has ever been associated with any
     * version in any configuration.
     * @param conceptId id to check for.
     * @return true if the concept exists, false otherwise.  If the concept exists, it does
     *          not necessarily mean that there is data for that concept in any configuration.
     * @throws TeamRepositoryException
     */
    public boolean doesMappingForConceptExist(String conceptId) throws TeamRepositoryException;

    /**
     * Get the mapping for some concept in a configuration, indicating whether the mapping for that concept
     * is explicit in that configuration, or inherited from an ancestor configuration.
     * @param concept the id of the concept
     * @param config the configuration within which to look for the mapping.  This may be an ALT_ID.
     * @return the mapping for the concept in that configuration, or null if there is no mapping specified
     *        or inherited for the given pair.
     * @throws TeamRepositoryException
     */
    public String getVersionInConfiguration(String concept, String config) throws TeamRepositoryException;
    
    /**
     * Get the mappings from concepts to versions in a configuration.
     * @param concepts the set of concepts to get the mappings for.
     * @param config the configuration to get them in.  This can be specified by ALT_ID
     */
    public Map<String,IVersionInfo> getVersionsInConfiguration(String config, Collection<String> concepts)
    	throws TeamRepositoryException;

    /**
     * Retrieve the dependencies of the argument configuration, without indicating
     * whether the dependency was inherited or specified in the given configuration.
     * @param configurationId the configuration to look for (explicitly specified) dependencies
     *          of.  In some cases this will be an ALT_ID specifying a baseline, for example.
     * @return the list of concept ids representing the explicitly specified dependencies
     *          of the given configuration
     * @throws TeamRepositoryException
     */
    public Collection<String> getDependencies(String configurationId) throws TeamRepositoryException;
    
    /**
     * Retrieve the dependencies of the given configuration, with the option to retrieve
     * recursive dependencies.
     * @param configurationId the configuration to look for the dependencies of.
     * @param transitive if true, then retrieve the transitive closure of dependencies,
     *          otherwise, just return the direct (explicitly specified) dependencies.
     * @return the list of concepts that are depended upon by this configuration.
     * @throws TeamRepositoryException
     */
    public Collection<String> getConfigurationDependencies(String configurationId, boolean transitive)
        throws TeamRepositoryException;
    
    /**
     * Check whether a given configuration has been marked as archived, or if it is changeable.
     * @param configurationId the id of the configuration to look.  This can be an ALT_id.
     * @return true if archived, false otherwise.
     * @throws TeamRepositoryException
     */
    public boolean isConfigurationArchived(String configurationId) throws TeamRepositoryException;
    
    /**
     * @param configurationId the configuration to determine the type of.
     * @return the type of the configuration, from the ConfigurationType literals.
     * @throws TeamRepositoryException
     */
    public String getConfigurationType(String configurationId) throws TeamRepositoryException;
   
    /**
     * Get the child configurations of a given configuration. In the event null is
     * passed in as the config, indicating the top-level, then all top-level
     * configurations will be returned.
     * @param config the configuration to be the parent from which to determine child
     *          configurations. This is null if retrieving all top-level configurations.
     * @param includeChangeSets if true, then any change sets that are children of the
     *          given configuration will be returned as well.
     * @return the ids of the immediate children of the argument.
     * @throws TeamRepositoryException
     */
    public Collection<String> getChildren(String config, boolean includeChangeSets) throws TeamRepositoryException;
    
    /**
     * getChildren retrieve parameterized by the types of children to retrieve.
     * Passing null is the same as for getChildren with includeChangeSets false.
     * @param config the parent configuration to get the children of
     * @param traversal if true, then when a change set is in the list of match
     *        types, then it's immediate children is returned.
     * @param matchTypes the types of configurations that should be returned.
     * @return the list of children that match the requested types, for the given
     *         configuration, and optionally traversing deeper when change sets
     *         are specified.
     * @throws TeamRepositoryException
     */
    public List<String> getChildren2(String config, boolean traversal, ConfigurationType ... matchTypes)
            throws TeamRepositoryException;

    /**
     * Explicit only, in the same sense as isVersionExplicitInConfiguration: concepts specified in
     * the configuration itself.
     */
    public Collection<String> getExplicitConceptsInConfiguration(String configItemId) throws TeamRepositoryException;

    /**
     * Retrieves the parent of the given configuration.  The parent can be a baseline, a stream or a component.
     * @param configurationId the item to be retrieving parent for
     * @return id of the parent item
     * @throws TeamRepositoryException
     */
    public String getParent (String configurationId) throws TeamRepositoryException;

    /**
     * Retrieve the ids of all configurations in the repository.  Include change sets.
     * @return the ids of all configurations in the repository.
     * @throws TeamRepositoryException
     */
    public Collection<String> getAllConfigurations() throws TeamRepositoryException;
    /**
     * Get all of the top level configurations of the given component.
     * The determination of whether a configuration is top-level in the component is
     * based on whether it implicitly maps the component version to [], versus inheriting it in the
     * case that is not top level.
     * @param componentId the id of the component to retrieve the top-level configurations of.
     * @return the ids of the top level configurations
     * @throws TeamRepositoryException
     */
    public Collection<String> getTopLevelConfigurations(String componentId) throws TeamRepositoryException;
    /**
     * Retrieve the top-level configurations, as well as the component itself if not specified in the input
     * @param configurationOrComponentId the component or top-level configuration to retrieve top level configurations.  in
     *        the former case, the top level configurations of the component are scanned.  In the latter case,
     *        the top level configurations of the component that the given configuration refers to, or if the
     *        configuration specified already is top-level, then it is returned.
     * @return the top-level configurations.
     * @throws TeamRepositoryException
     */
    public TopLevelConfigurations getTopLevelConfigurationsWithComponent(String configurationOrComponentId)
        throws TeamRepositoryException;
    /**
     * Retrieves all mappings that are new in the configuration as of some timestamp,
     * together with the time they became new (i.e., the timestamp at which the
     * mapping was added directly or indirectly to the configuration), and a flag indicating
     * whether the new mapping is directly in the configuration or inherited.
     * @param configurationId the configuration that we're getting the new mappings for as of timestamp
     * @param timestamp the timestamp to get the mappings from.
     * @return the set of new mappings that are added since timestamp.
     * @throws TeamRepositoryException
     */
    public Map<String,IVersionInfo2> getNewMappingsSince(String configurationId, long timestamp)
        throws TeamRepositoryException;

    /**
     * Check if the given stream exists (but doesn't check if it is readable).
     * @param streamId the stream to check for existence.
     * @return true if the stream exists, false otherwise.
     * @throws TeamRepositoryException
     */
    public boolean doesConfigurationExist(String streamId) throws TeamRepositoryException;

    /**
     * Returns a String, whereas the historical update methods below return nothing. versionRefs is
     * keyed by String, and ConceptFilters are passed with each update.
     */
    public String updateConfiguration(String configurationId, String name, Map<String,IVersionInfo> versionRefs, Collection<String> dependencies, ConceptFilters filters)
        throws TeamRepositoryException;
    
    
    /**
     * Historical creation methods take the contributor and the creation timestamp from the caller.
     * This one takes the contributor before the date, while createHistoricalBaseline and
     * createHistoricalChangeSet take the date first.
     */
    public String createHistoricalRootStream(String baselineId, String name, String description,
            IContributorHandle contributor, Timestamp creationDate) throws TeamRepositoryException;

    /**
     * Same as updateConfigurationHistorical but also takes a creation date and a contributor. Both
     * take MigrationVersionInfo values, not IVersionInfo.
     */
    public void updateConfigurationHistorical2(String configurationId, String name,
            Map<String,MigrationVersionInfo> versionRefs, ConceptFilters filters, Timestamp creationDate,IContributorHandle contributor)
        throws TeamRepositoryException;
    
    public void updateConfigurationHistorical(String configurationId, String name,
            Map<String,MigrationVersionInfo> versionRefs, ConceptFilters filters)
        throws TeamRepositoryException;

    /**
     * Performs a storage history reconstruction on the input stream and version data such that the migration executing code does not need to.
     * 
     * @param workspaceId the workspace id
     * @param conceptUUID the concept ID
     * @param retrievalTimestamp Optional timestamp for identification of which historical content was retrieved
     * @param state the URL storage
     * @param name Optional name storage
     * 
     * @throws TeamRepositoryException
     */
    public void updateHistoricalVersion(String workspaceId, String conceptUUID, Timestamp retrievalTimestamp, String state, String name) throws TeamRepositoryException;
    
    
    public String createHistoricalBaseline(String streamId, String name, String description,
            Timestamp creationDate, IContributorHandle contributor, boolean readOnly)
        throws TeamRepositoryException;

    /**
     * Argument order differs from createStreamFromBaseline: componentId comes first and baselineId
     * third. All three leading arguments are Strings, so a swap still compiles.
     */
    public String createHistoricalStreamFromBaseline(String componentId, String streamName,
        String baselineId, Timestamp streamCreationDate, IContributorHandle owner, boolean isHidden) throws TeamRepositoryException;

    /**
     * Takes one dependency at a time, whereas the cache service's addDependencies and
     * removeDependencies take collections.
     */
    public void addDependency(String id, String dependency) throws TeamRepositoryException;

    public void removeDependency(String id, String dependency) throws TeamRepositoryException;

    public void commitHistoricalChangeSet(String id) throws TeamRepositoryException;

    /**
     * Three positional booleans, in the order baselines, workspaces, change sets; transposing them
     * compiles silently.
     */
    public Collection<String> getAllConfigurationsForComponent(String componentUUID, boolean includeBaselines,
            boolean includeWSs, boolean includeChangeSets) throws TeamRepositoryException;

    public boolean canCommitChangeSet(String changeSetId) throws TeamRepositoryException;

	/**
	 * Interface members are implicitly public, so these declarations without the modifier are as
	 * public as the rest.
	 */
	void prepareStorageForHistoricalMigration() throws TeamRepositoryException;

	/**
	 * The context is a UUID. getActiveSecurityContext takes the same targetConfiguration and
	 * returns a UUID.
	 */
	void setSecurityContext(String targetConfiguration, UUID parse) throws TeamRepositoryException;

	UUID getActiveSecurityContext(String targetConfiguration)	throws TeamRepositoryException;

	/**
	 * Both the project area and the process area are passed as UUIDs, unlike the String project
	 * area of isStreamNameUnique.
	 */
	public Collection<String> findStreamsForProcessArea(UUID projectAreaId, UUID processAreaId) 
			throws TeamRepositoryException;

	/**
	 * mergedFrom is a boxed Long, and the map values are Long too, so null can be passed, unlike
	 * with a primitive long.
	 */
	void updateChangeSetMergedFromHistorical(String changeSetId, Long mergedFrom,
			Map<String, Long> localMergedTo, boolean deleted) throws TeamRepositoryException;

	void updateChangeSetName(String changeSetId,
			String changeSetName) throws TeamRepositoryException;

    public Map<String, List<IVersionInfo2>> getAllVersionsInChangeSets(Collection<String> changeSetIds, Collection<String> types)
    	    throws TeamRepositoryException;

    public Collection<String> getAllStreamsChangeSetWasDeliveredTo(String changeSetId)
            throws TeamRepositoryException;
}
