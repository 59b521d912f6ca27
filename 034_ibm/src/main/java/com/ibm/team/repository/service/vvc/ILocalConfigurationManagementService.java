/*
 * Defines configuration management based on URIs: components, streams, baselines and change sets
 * are named by String URIs, and the create methods return a String. It covers creating and moving
 * change sets through complete, commit and discard, looking up concept versions within a
 * configuration, navigating dependencies, parents and children, archiving and restoring, and name
 * uniqueness checks. A parallel group of historical methods takes an explicit creation time and
 * creator, and for migration uses MigrationVersionInfo maps.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ILocalConfigurationManagementService {

    /**
     * The type names come from the model's ConfigurationType literal values instead of being
     * written out here.
     */
    public static final String CONFIG_TYPE_STREAM = ConfigurationType.STREAM_LITERAL.getLiteral();
    public static final String CONFIG_TYPE_BASELINE = ConfigurationType.BASELINE_LITERAL.getLiteral();
    public static final String CONFIG_TYPE_CHANGE_SET = ConfigurationType.CHANGE_SET_LITERAL.getLiteral();
    public static final String CONFIG_TYPE_CHANGE_SET_IMMUTABLE = ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL.getLiteral();

    /**
     * Unlike the other create methods, this takes a name and a UUID context instead of a parent
     * configuration URI.
     */
    public String createComponent(String name, String description, UUID context) throws TeamRepositoryException;

    public void registerParticipant(LocalConfigurationManagementParticipant participant)
        throws TeamRepositoryException;

    public String createBaseline(String configurationUri, String title, String description)
                throws TeamRepositoryException;

    public String createRootStream(String componentUri, String title, String description)
            throws TeamRepositoryException;

    public String createStreamFromBaseline(String baselineUri, String title, String description)
            throws TeamRepositoryException;

    /**
     * Returns a String; completeChangeSet, discardChangeSet and commitChangeSet each take a
     * change-set URI.
     */
    public String createChangeSet(String configurationUri, String title, String description)
                throws TeamRepositoryException;

    /**
     * Historical form of createChangeSet, with the same first three inputs plus a creation time
     * and a creator handle.
     */
    public String createHistoricalChangeSet(String configurationUri, String title, String description,
            Timestamp creationTime, IContributorHandle creator)
            throws TeamRepositoryException;


    public void completeChangeSet(String changeSetUri) throws TeamRepositoryException;

    public void discardChangeSet(String changeSetUri) throws TeamRepositoryException;

    public void commitChangeSet(String changeSetUri) throws TeamRepositoryException;

    /**
     * Takes several change-set URIs at once together with a title, and returns a single String.
     */
    public String reverseChangeSets(String configurationUri, Collection<String> changeSetsUris, String title)
            throws TeamRepositoryException;

    public Collection<String> getDependingChangeSets(String changeSetUri, Collection<String> maxChangeSetsUris,
            boolean includeUnresolvable) throws TeamRepositoryException;

    public void archiveConfiguration(String configurationUri) throws TeamRepositoryException;

    public void restoreConfiguration(String configurationUri) throws TeamRepositoryException;

    /**
     * The uniqueness checks scope stream and baseline names to a component URI, while component
     * names are checked without any scope.
     */
    public boolean isStreamNameUnique(String componentUri, String streamName) throws TeamRepositoryException;

    public boolean isComponentNameUnique(String componentName) throws TeamRepositoryException;

    public boolean isBaselineNameUnique(String componentUri, String baselineName)
            throws TeamRepositoryException;

    public boolean canUpdateConfiguration(String configurationUri) throws TeamRepositoryException;

    public String getConfigurationTitle(String baselineUri) throws TeamRepositoryException;

    public String getChangeSetTitle(String changeSetUri) throws TeamRepositoryException;

    /**
     * Batch lookup that returns ChangeSetInfo values in a map keyed by String.
     */
    public Map<String, ChangeSetInfo> getChangeSetInfos(Collection<String> changeSetUris) throws TeamRepositoryException;

    public String getComponent(String configurationUri) throws TeamRepositoryException;

    public UUID getAssociatedContext(String componentUri) throws TeamRepositoryException;

    public void setAssociatedContext(String componentUri, UUID context) throws TeamRepositoryException;

    public Collection<String> getAllComponents(UUID context) throws TeamRepositoryException;

    public List<IVersionHistoryEntry> getVersionHistoryInConfiguration(String configurationUri, String conceptUri)
            throws TeamRepositoryException;

    /**
     * Batch counterpart for configuration details, also keyed by String.
     */
    public Map<String, IConfigurationDetails> getConfigurationDetails(Collection<String> configurationUris)
            throws TeamRepositoryException;

    /**
     * Both exclusion collections come from the caller, and the excluded states use the model's
     * ChangeSetState type.
     */
    public List<String> getChangeSets(String configurationUri,
            Collection<String> excludeConcepts, Collection<ChangeSetState> excludeChangeSetStates)
                throws TeamRepositoryException;

    public boolean isVersionInConfiguration(String uri, String concept, String exptectedVersionUri)
            throws TeamRepositoryException;

    /**
     * Takes the same three arguments as isVersionInConfiguration but is a separate query.
     */
    public boolean isVersionExplicitInConfiguration(String uri, String concept, String exptectedVersionUri)
            throws TeamRepositoryException;

    public boolean isConceptInConfiguration(String uri, String concept)
            throws TeamRepositoryException;

    boolean doesMappingForConceptExist(String concept)
            throws TeamRepositoryException;

    public String getVersionInConfiguration(String uri, String concept)
            throws TeamRepositoryException;

    /**
     * Batch form of getVersionInConfiguration that returns an IVersionInfo for each entry instead
     * of a single String.
     */
    public Map<String, IVersionInfo> getVersionsInConfiguration(String uri, Collection<String> concepts)
            throws TeamRepositoryException;

    public Collection<String> getDependencies(String configurationUri)
            throws TeamRepositoryException;

    public Collection<String> getConfigurationDependencies(String uri, boolean includeArchived)
                throws TeamRepositoryException;

    public boolean isConfigurationArchived(String configurationUri) throws TeamRepositoryException;

    public String getConfigurationType(String configurationUri) throws TeamRepositoryException;

    public Collection<String> getChildren(String configurationUri, boolean includeArchived)
            throws TeamRepositoryException;

    public Collection<String> getExplicitConceptsInConfiguration(String configurationUri)
            throws TeamRepositoryException;

    public String getParent(String configurationUri) throws TeamRepositoryException;

    public Collection<String> getAllConfigurations() throws TeamRepositoryException;

    Collection<String> getTopLevelConfigurations(String componentUri) throws TeamRepositoryException;

    /**
     * Takes a primitive long timestamp rather than a Timestamp object, and returns IVersionInfo2
     * values.
     */
    Map<String, IVersionInfo2> getNewMappingsSince(String configurationUri, long timestamp)
            throws TeamRepositoryException;

    public boolean doesConfigurationExist(String configurationUri) throws TeamRepositoryException;

    /**
     * The non-historical update takes a version map, a dependency collection and ConceptFilters
     * together, and returns a String.
     */
    public String updateConfiguration(String configurationUri, String title, Map<String, IVersionInfo> versionMap,
            Collection<String> dependencies, ConceptFilters filters)
            throws TeamRepositoryException;

    public String createHistoricalRootStream(String componentUri, String title, String description, IContributorHandle creator, Timestamp creationTime)
            throws TeamRepositoryException;

    /**
     * Both historical updates take MigrationVersionInfo maps and return nothing; this form also
     * takes a creation date and a creator.
     */
    void updateConfigurationHistorical2(String configurationUri, String title,
            Map<String, MigrationVersionInfo> versionMap, ConceptFilters filters, Timestamp creationDate, IContributorHandle creator)
                    throws TeamRepositoryException;

    void updateConfigurationHistorical(String configurationUri, String title,
            Map<String, MigrationVersionInfo> versionMap, ConceptFilters filters)
            throws TeamRepositoryException;

    /**
     * The historical create methods here also take an archived flag alongside the creation time
     * and creator.
     */
    public String createHistoricalBaseline(String configurationUri, String title, String description,
            Timestamp creationTime, IContributorHandle creator, boolean archived)
            throws TeamRepositoryException;

    public String createHistoricalStreamFromBaseline(String baselineUri, String title, String description,
            Timestamp creationTime, IContributorHandle creator, boolean archived)
            throws TeamRepositoryException;

    public void addDependency(String configurationUri, String dependencyConfigurationUri)
            throws TeamRepositoryException;

    public void removeDependency(String configurationUri, String dependencyConfigurationUri)
            throws TeamRepositoryException;

    void commitHistoricalChangeSet(String changeSetUri) throws TeamRepositoryException;

    /**
     * Three flags choose whether baselines, streams and archived configurations are included.
     */
    Collection<String> getAllConfigurationsForComponent(String componentUri, boolean includeBaselines,
        boolean includeStreams, boolean includeArchived) throws TeamRepositoryException;

    boolean canCommitChangeSet(String changeUri) throws TeamRepositoryException;

    void prepareStorageForHistoricalMigration() throws TeamRepositoryException;

    /**
     * Map values are lists, so one key can carry several IVersionInfo2 entries.
     */
    public Map<String, List<IVersionInfo2>> getAllVersionsInChangeSets(Collection<String> changeSetUris,
            Collection<String> excludeConcepts) throws TeamRepositoryException;

    void setSecurityContext(String componentUri, UUID securityContext) throws TeamRepositoryException;

    UUID getActiveSecurityContext(String componentUri) throws TeamRepositoryException;

    Collection<String> findStreamsForProcessArea(UUID itemId, UUID context) throws TeamRepositoryException;

    /**
     * Takes a merged change-set count, a map of per-key counts and a flag for removing merged
     * entries.
     */
    public void updateChangeSetMergedFromHistorical(String versionableUri, Long changeSetsMerged,
            Map<String, Long> versionsMerged, boolean removeMergedEntries) throws TeamRepositoryException;

    public void updateChangeSetName(String changeSetUri, String name) throws TeamRepositoryException;
}
