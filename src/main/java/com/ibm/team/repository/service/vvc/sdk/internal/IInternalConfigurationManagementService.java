/*
 * Internal service contract over the versioned configuration model. Its inputs mix public handles
 * and string ids, and its results are internal model classes such as ChangeSet, Configuration,
 * Component and Version. Operations cover lookups, delivery and commit updates, change set
 * dependency and delta calculations between streams, version lookups and paged scans of storage
 * URLs. No state or call order is declared, and every method except getNextTimestamp declares
 * TeamRepositoryException.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.LocalConfigurationManagementParticipant;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IInternalConfigurationManagementService {

	/**
	 * Mutable holder with two public VersionInfoInternal fields and no null checks; it is the
	 * value type of the map given to getCommonAncestors.
	 */
	public static class VersionInfoPair {
		public VersionInfoInternal info1;
		public VersionInfoInternal info2;
		public VersionInfoPair(VersionInfoInternal info1, VersionInfoInternal info2) {
			super();
			this.info1 = info1;
			this.info2 = info2;
		}
	}

	public void updateConfigurationNameAndDescription(String baselineId, String name, String description) throws TeamRepositoryException;

	public String getChangeSetTitle(String changeSetId) throws TeamRepositoryException;

	public Map<String, ChangeSetInfo> getChangeSetInfosFromChangeSets(Collection<ChangeSet> changeSets)throws TeamRepositoryException;

	/**
	 * Change sets can be looked up by handle or by String id; getChangeSetById and
	 * getInternalChangeSet have the same signature shape.
	 */
	public ChangeSet getChangeSetByHandle(IChangeSetHandle changeSet) throws TeamRepositoryException;

	public ChangeSet getChangeSetById(String changeSetId) throws TeamRepositoryException;

	public void handleDeliverySessionUpdates(Collection<IChangeSetHandle> changeSets, String title) throws TeamRepositoryException;

	/**
	 * Takes the same target, versions, previous ids and filters as internalUpdateConfiguration,
	 * but has no description and returns nothing.
	 */
	public void updateConfigurationDuringDelivery(String targetStream, Map<String, IVersionInfo> versionsToAdd, Collection<String> previousIds, ConceptFilters filters) throws TeamRepositoryException;

	/**
	 * The target stream id comes first and the source second; both are Strings, so swapping them
	 * compiles.
	 */
	public Collection<ChangeSet> calculateDeltaChangeSetsBetweenStreams(String targetStreamId, String sourceStreamId)throws TeamRepositoryException;

	public Collection<ChangeSet> calculateEffectiveDeltaChangeSetsBetweenStreams(String targetStreamId, String sourceStreamId)throws TeamRepositoryException;

	public void computeChangeSetDependencies(Collection<String> changesetIds) throws TeamRepositoryException;

	public Map<String, VersionInfoInternal> getVersionsInChangeSet(Collection<String> changeSetIds, boolean foundationOnly, boolean userChangeSetsOnly) throws TeamRepositoryException;

	/**
	 * Results map keys to collections of internal change sets; this variant also takes a stream id
	 * and a foundationOnly flag, while getAllChangeSetDependencies takes userChangeSetsOnly
	 * instead.
	 */
	public Map<String, Collection<ChangeSet>> getAllChangeSetDependenciesNotInStream(String streamId, Collection<String> changeSetIds, boolean foundationOnly) throws TeamRepositoryException;

	public Map<String, Collection<ChangeSet>> getAllChangeSetDependencies(Collection<String> changeSetIds, boolean userChangeSetsOnly) throws TeamRepositoryException;

	public Map<String, VersionInfoInternal> getVersions(String mapKey, Collection<String> versionIds) throws TeamRepositoryException;

	public LocalConfigurationManagementParticipant getParticipant() throws TeamRepositoryException;

	public IQueryFilterExecutor getQueryFilterExecutor(Collection<String> configurationIds) throws TeamRepositoryException;

	/**
	 * All three storage URL scans take a long starting id and a long limit and return an
	 * IDataQueryResult; both arguments are plain longs, so the compiler does not check their
	 * order.
	 */
	public IDataQueryResult getUnreferencedStorageURLsSince(long id,	long limit) throws TeamRepositoryException;

	public IDataQueryResult getUnreferencedStorageURLsByModifiedTimeSince(long id, long limit) throws TeamRepositoryException;

	public IDataQueryResult getReferencedStorageURLsByModifiedTimeSince(long id, long limit) throws TeamRepositoryException;

	public void deleteConfiguration(String configurationId) throws TeamRepositoryException;

	public ChangeSet getInternalChangeSet(String changeSetId) throws TeamRepositoryException;

	public Map<String, ChangeSet> getInternalChangeSets(Collection<String> changeSetIds) throws TeamRepositoryException;

	public Configuration getConfiguration(String configurationId) throws TeamRepositoryException;

	public Configuration getConfigurationByHandle(IConfigurationHandle configuration) throws TeamRepositoryException;

	public Component getInternalComponent(String componentId) throws TeamRepositoryException;

	/**
	 * Returns a String. internalUpdateThatReturnsBackgroundJobData takes the same inputs plus an
	 * internalStream flag and returns UnReferencedVersionsToConsider instead.
	 */
	public String internalUpdateConfiguration(String targetConfiguration, Map<String, IVersionInfo> versionsToAdd, Collection<String> previousIds, ConceptFilters filters, String description) throws TeamRepositoryException;

	public UnReferencedVersionsToConsider internalUpdateThatReturnsBackgroundJobData(String targetConfiguration, Map<String, IVersionInfo> versionsToAdd, Collection<String> previousIds, ConceptFilters filters, String description, boolean internalStream) throws TeamRepositoryException;

	/**
	 * Unlike most lookups here, fetchVersion, getMappingsForConfiguration and
	 * deleteOrphanedMappingsForConfiguration take a UUID rather than a String id.
	 */
	public Version fetchVersion(UUID versionId) throws TeamRepositoryException;

	public Map<String, IVersionInfo> getVersionsWhichAreNotMarkedInternal(String targetConfiguration, Collection<String> versionIds) throws TeamRepositoryException;

	/**
	 * Returns an array of ChangeSet rather than the collections and maps used elsewhere.
	 */
	public ChangeSet[] getChangeSetforVersionMapping(String configurationId, String versionId) throws TeamRepositoryException;

	/**
	 * Returns an IPredicate to use inside a query rather than running the query.
	 */
	public IPredicate getPredicateChangeSetsInConfiguration(Configuration configuration, boolean internal) throws TeamRepositoryException;

	public Set<IItemHandle> getMappingsForConfiguration(UUID configurationId) throws TeamRepositoryException;

	public Timestamp getNextTimestamp();

	public void deleteOrphanedMappingsForConfiguration(UUID configurationId) throws TeamRepositoryException;

	/**
	 * internalCommitThatReturnsBackgroundJobData takes the same change set id and baseline ids
	 * plus an internalStream flag, and returns UnReferencedVersionsToConsider.
	 */
	public void commitChangeSetDuringDelivery(String changeSetId, Set<String> baseLineIds) throws TeamRepositoryException;

	public UnReferencedVersionsToConsider internalCommitThatReturnsBackgroundJobData(String changeSetId, boolean internalStream, Set<String> baseLineIds ) throws TeamRepositoryException;

	public Map<String, IVersionInfo> getCommonAncestors(Map<String, VersionInfoPair> versionPairs) throws TeamRepositoryException;

	/**
	 * Creation returns the internal ChangeSet, not a handle, and takes an explicit Timestamp,
	 * debugClock, next to the creator handle.
	 */
	public ChangeSet internalCreateChangeSet(String componentId, String streamId, String changeSetName, Timestamp debugClock, IContributorHandle creator) throws TeamRepositoryException;

	public UUID getExplicitSecurityContext(String streamId)	throws TeamRepositoryException;

	public String getUniqueTitle(String streamId,ConfigurationType type, IComponentHandle component) throws TeamRepositoryException;

	public Map<String,List<Version>> internalGetAllVersionsInConfiguration(String configurationId, Collection<String> typeNames)throws TeamRepositoryException;

	public Set<String> getChangeSetsDeliveredToStream(String streamId)throws TeamRepositoryException;


	
	
}
