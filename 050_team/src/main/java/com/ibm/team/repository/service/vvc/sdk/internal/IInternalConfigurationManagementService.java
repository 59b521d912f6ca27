/*
 * Declares the internal contract for configuration management: reading and updating
 * configurations, change sets, versions and components, delivering between streams, querying
 * referenced and unreferenced storage URLs, and maintaining caches. Several reads take
 * readFromPersistence, isExplicitRead or readUpdateFromDB flags, so one method covers both cached
 * and persisted lookups. Several update, deliver and commit operations come in variants that
 * return UnReferencedVersionsToConsider for later background work. The nested types support these
 * methods: ComponentOrderBy and OrderByDirection set the sort for queryComponents, and
 * ComponentConfigurationPair, VersionInfoPair and ConceptsAndConfigurations are simple holders
 * passed in or returned.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.Delta;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.LocalConfigurationManagementParticipant;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IInternalConfigurationManagementService {
    /**
     * Sort keys accepted by queryComponents.
     */
    public enum ComponentOrderBy {
        NAME,
        MODIFIED;

        /**
         * Matching is exact and case sensitive: "name" gives NAME and "lastModified" gives
         * MODIFIED, while "Name" or "modified" throws IllegalArgumentException with the input as
         * its message. A null argument throws NullPointerException, because a switch on a null
         * String does.
         */
        public static ComponentOrderBy fromString(String prop)
            {
                switch (prop) {
                case "name":
                    return NAME;
                case "lastModified":
                    return MODIFIED;
                default:
                    throw new IllegalArgumentException(prop);
                }
            }
    }

    /**
     * Each constant overrides both abstract methods and calls the matching ascending or descending
     * method on the query, so callers apply a direction without branching on it.
     */
    public enum OrderByDirection {
        ASCENDING {
            @Override
            public void orderBy(final IItemQuery q, final IField field) { q.orderByAsc(field); }

            @Override
            public void orderByUsingLocale(final IItemQuery q, final IStringField field) { q.orderByAscUsingLocale(field); }
        },
        DESCENDING {
            @Override
            public void orderBy(final IItemQuery q, final IField field) { q.orderByDsc(field); }

            @Override
            public void orderByUsingLocale(final IItemQuery q, final IStringField field) { q.orderByDscUsingLocale(field); }
        };

        /**
         * These abstract methods have no access modifier, so they are package-private: code
         * outside this package can pick a constant but cannot call orderBy or orderByUsingLocale
         * on it.
         */
        abstract void orderBy(final IItemQuery q, final IField field);
        abstract void orderByUsingLocale(final IItemQuery q, final IStringField field);

        /**
         * true maps to ASCENDING and false to DESCENDING; there is no third outcome.
         */
        public static OrderByDirection forAscending(final boolean ascending)
            {
                return ascending ? ASCENDING : DESCENDING;
            }
    }


    void updateConfigurationNameAndDescription(String configID, String name,
                                               String description) throws TeamRepositoryException;

    String getChangeSetTitle(String itemId) throws TeamRepositoryException;

    Map<String, ChangeSetInfo> getChangeSetInfosFromChangeSets(Collection<ChangeSet> changesets) throws TeamRepositoryException;

    ChangeSet getChangeSetByHandle(IChangeSetHandle changeSetHandle) throws TeamRepositoryException;

    ChangeSet getChangeSetById(String changeSetId) throws TeamRepositoryException;

    void handleDeliverySessionUpdates(Collection<IChangeSetHandle> parentHandles, String streamId) throws TeamRepositoryException;

    /**
     * Unlike internalUpdateConfiguration, this takes a map of ignored concepts and a security
     * context instead of a user id and returns nothing.
     */
    void updateConfigurationDuringDelivery(String streamId, Map<String, IVersionInfo> contextVersions,
                                           Collection<String> changeSets, ConceptFilters conceptFilters, Map<String, String> ignoredConcepts, String securityContext)
        throws TeamRepositoryException;

    Collection<ChangeSet> calculateDeltaChangeSetsBetweenStreams(String source, String target) throws TeamRepositoryException;

    Collection<ChangeSet> calculateEffectiveDeltaChangeSetsBetweenStreams(String sourceStream, String targetStream) throws TeamRepositoryException;

    void computeChangeSetDependencies(Collection<String> changeSetIds) throws TeamRepositoryException;

    /**
     * Returns a single VersionInfoInternal per key, whereas
     * getAllVersionsForAllConceptsInChangeSets below takes the same arguments and returns a list
     * per key.
     */
    Map<String, VersionInfoInternal> getVersionsInChangeSet(Collection<String> changeSetIDs, boolean readFromPersistence, boolean isExplicitRead) throws TeamRepositoryException;

    Map<String, List<VersionInfoInternal>> getAllVersionsForAllConceptsInChangeSets(Collection<String> changeSetIDs, boolean readFromPersistence, boolean isExplicitRead)
        throws TeamRepositoryException;

    /**
     * Same shape as getAllChangeSetDependencies, with an added stream id that limits the result to
     * dependencies not in that stream.
     */
    Map<String, Collection<ChangeSet>> getAllChangeSetDependenciesNotInStream(String streamId, Collection<String> conceptIdList, boolean readFromPersistence) throws TeamRepositoryException;

    Map<String, Collection<ChangeSet>> getAllChangeSetDependencies(Collection<String> conceptIdList, boolean readFromPersistence) throws TeamRepositoryException;

    Map<String, VersionInfoInternal> getVersions(String config, Collection<String> conceptIds) throws TeamRepositoryException;

    LocalConfigurationManagementParticipant getParticipant() throws TeamRepositoryException;

    IQueryFilterExecutor getQueryFilterExecutor(Collection<String> configsToFilterOn) throws TeamRepositoryException;

    /**
     * Its first argument is a time in milliseconds since the epoch; excludeOlderThanTime is a
     * second time bound on the same query.
     */
    IDataQueryResult getUnreferencedStorageURLsSince(long timeSinceInMillisecondsFromEpoch, long excludeOlderThanTime) throws TeamRepositoryException;

    /**
     * This method and the one after it take the same lastRun and modifiedAfter pair; one returns
     * unreferenced storage URLs and the other referenced ones.
     */
    public IDataQueryResult getUnreferencedStorageURLsByModifiedTimeSince(long lastRun, long modifiedAfter) throws TeamRepositoryException;

    public IDataQueryResult getReferencedStorageURLsByModifiedTimeSince(long lastRun, long modifiedAfter) throws TeamRepositoryException;

    void deleteConfiguration(String configToDelete) throws TeamRepositoryException;

    ChangeSet getInternalChangeSet(String changeSet) throws TeamRepositoryException;

    Map<String, ChangeSet> getInternalChangeSets(Collection<String> changeSets) throws TeamRepositoryException;

    Configuration getConfiguration(String id) throws TeamRepositoryException;

    Configuration getConfigurationByHandle(IConfigurationHandle configHandle) throws TeamRepositoryException;

    Component getInternalComponent(String componentId) throws TeamRepositoryException;

    List<IComponentHandle> queryComponents(List<UUID> projectAreaIds, String name, boolean archived, ComponentOrderBy orderBy, OrderByDirection direction) throws TeamRepositoryException;

    List<IComponent> fetchComponents(Collection<? extends IComponentHandle> componentHandles) throws TeamRepositoryException;

    /**
     * Returns a String, while the BackgroundJobData variant below returns
     * UnReferencedVersionsToConsider. That variant also takes an existing version cache keyed by
     * string and a flag to suppress change set events.
     */
    String internalUpdateConfiguration(String configurationId, Map<String, IVersionInfo> contextVersions,
                                       Collection<String> changeSetIds, ConceptFilters conceptFilters, String userId) throws TeamRepositoryException;

    UnReferencedVersionsToConsider internalUpdateThatReturnsBackgroundJobData(String configurationId,
                                                                              Map<String, IVersionInfo> contextVersions, Collection<String> changeSetIds, ConceptFilters conceptFilters,
                                                                              Map<String, Version> existingVersionCache, String userId, boolean suppressChangesetEvents)
        throws TeamRepositoryException;

    Version fetchVersion(UUID id) throws TeamRepositoryException;

    Map<String, IVersionInfo> getVersionsWhichAreNotMarkedInternal(String config, Collection<String> conceptIds) throws TeamRepositoryException;

    ChangeSet[] getChangeSetforVersionMapping(String queryConfiguration, String conceptId) throws TeamRepositoryException;

    public IPredicate getPredicateChangeSetsInConfiguration(Configuration configuration, boolean isJPAConfiguration) throws TeamRepositoryException;

    public Set<IItemHandle> getMappingsForConfiguration(UUID configuration) throws TeamRepositoryException;

    public java.sql.Timestamp getNextTimestamp();

    public void deleteOrphanedMappingsForConfiguration(UUID configurationId) throws TeamRepositoryException;

    public void commitChangeSetDuringDelivery(String configurationId, Set<String> changeSets, DeliverSession deliverySession, Collection<Delta> versionDeltaCollection) throws TeamRepositoryException;

    /**
     * Delivers into the given stream. Change sets in changesToIgnore are skipped, and the outcome
     * is returned as data for background work instead of being finished inline.
     */
    public UnReferencedVersionsToConsider internalDeliverThatReturnsBackgroundJobData(String stream, boolean readFromPersistence, Set<String> changesToIgnore,
                                                                                      DeliverSession ds, Collection<Delta> versionDeltaCollection) throws TeamRepositoryException;

    public UnReferencedVersionsToConsider internalCommitThatReturnsBackgroundJobData(String configurationId, boolean isLargeConfiguration, Set<String> conceptIds) throws TeamRepositoryException;

    /**
     * Takes a source and a target version pair per key and returns at most one ancestor version
     * per key.
     */
    public Map<String, IVersionInfo> getCommonAncestors(Map<String, VersionInfoPair> contentsFromSource) throws TeamRepositoryException;

    public ChangeSet internalCreateChangeSet(String uniqueChangeSetName, String description, String description2, Timestamp timestamp, IContributorHandle ch)
        throws TeamRepositoryException;

    UUID getExplicitSecurityContext(String configuration) throws TeamRepositoryException;

	String getUniqueTitle(String title, ConfigurationType type, IComponentHandle component) throws TeamRepositoryException;

    Map<String, List<Version>> internalGetAllVersionsInConfiguration(String config, Collection<String> read) throws TeamRepositoryException;

    Set<String> getChangeSetsDeliveredToStream(String stream) throws TeamRepositoryException;

	boolean removeConceptsFromCache(final String contextId, final List<String> conceptIds) throws TeamRepositoryException;

    /**
     * The options map is untyped, with Object values, so each option's expected type is fixed only
     * by the implementation.
     */
    ComponentConfigurationPair createComponentAndRootStream(String componentName, String componentDescription, UUID projectAreaUuid, Map<String, Object>options) throws TeamRepositoryException;

    /**
     * readUpdateFromDB is a boxed Boolean while isExplicit is a primitive, so a caller can pass
     * null for the first but not the second. fetchBy names which
     * FoundationVVCConfigurationManager.Type the id is to be matched as.
     */
    public Configuration getConfigurationFromCache(final String id, final String context, final boolean isExplicit, final Boolean readUpdateFromDB, final FoundationVVCConfigurationManager.Type fetchBy) throws TeamRepositoryException;
    public Component getComponentFromCache(IComponentHandle comp, final String context, final boolean isExplicit, final Boolean readUpdateFromDB) throws TeamRepositoryException ;
    public Component getComponentFromCacheByUri(final String uri, final String context, final boolean isExplicit, final Boolean readUpdateFromDB) throws TeamRepositoryException ;

    Integer repairMultipleVersionsMarkedAsCurrent() throws TeamRepositoryException;

    /**
     * Return type of createComponentAndRootStream. Both fields are public and final, so the pair
     * cannot change after it is built.
     */
    class ComponentConfigurationPair {
        public final IComponent component;
        public final IConfiguration configuration;

        /**
         * Only the component is checked: a null component throws NullPointerException, while a
         * null configuration is accepted and stored.
         */
        public ComponentConfigurationPair(final IComponent component, final IConfiguration configuration) {
            if (component == null) {
                throw new NullPointerException();
            }
            this.component = component;
            this.configuration = configuration;
        }
    }

    /**
     * Input value type for getCommonAncestors. Both fields are public and mutable, and neither is
     * checked for null.
     */
    public class VersionInfoPair {
        public VersionInfoPair(VersionInfoInternal info1, VersionInfoInternal info2) {
            this.info1 = info1;
            this.info2 = info2;
        }

        public VersionInfoInternal info1;
        public VersionInfoInternal info2;
    }

    void updateVersionAsCurrent(String id, boolean isCurrent) throws TeamRepositoryException;

    /**
     * Collects version infos per concept together with a set of configuration ids, and is returned
     * by getConceptsAndConfigurations.
     */
    public class ConceptsAndConfigurations {
        private Map<String, IVersionInfo> versionInfo = new HashMap<String, IVersionInfo>();
        /**
         * LinkedHashSet keeps the order in which configurations are added and drops duplicates. An
         * initial capacity of 1 suits the common case of a single configuration.
         */
        private Set<String> configurations = new LinkedHashSet<String>(1);

        public void addVersionInfo(String concept, IVersionInfo info) {
            // The first info added for a concept wins: adding A with v1 and then A with v2 leaves
            // v1. This also holds when the first value was null, because containsKey is still true
            // for that key.
            if (!versionInfo.containsKey(concept)) versionInfo.put(concept, info);
        }

        public void addConfiguration(String configuration) {
            // Null configuration ids are ignored instead of being stored.
            if (configuration != null) configurations.add(configuration);
        }

        public Map<String, IVersionInfo> getVersionInfo() {
            // Returns the live map, so changes made by a caller also change this object.
            return versionInfo;
        }

        public Set<String> getConfigurations() {
            // Returns the live set, which is also not copied.
            return configurations;
        }

    }

    ConceptsAndConfigurations getConceptsAndConfigurations() throws TeamRepositoryException;


    void updateCacheHitRatioForAllCaches();

    /**
     * Change sets are filtered by concept ids and states, starting from startLocation, and
     * narrowed by a before string. Ids are returned as strings, not ChangeSet objects.
     */
    List<String> getChangeSetsWithFilters(String startLocation, Collection<String> conceptIds, Collection<ChangeSetState> states, String before) throws TeamRepositoryException;

    List<UUID> getConfigsWithMultipleVersionsAsCurrent() throws TeamRepositoryException;

    /**
     * Declares no TeamRepositoryException, unlike removeConceptsFromCache, so an implementation
     * cannot throw that checked exception here.
     */
    void invalidateCacheForConcepts(final Collection<String> conceptsToEvict);

    Map<String, IVersionInfo> getVersionsInConfigurationExplicitly(String config, Collection<String> conceptIds)
        throws TeamRepositoryException;

}
