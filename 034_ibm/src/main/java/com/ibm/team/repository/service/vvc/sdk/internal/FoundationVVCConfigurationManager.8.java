/*
 * Reverses a set of change sets in a stream and answers queries about change sets and the versions
 * of concepts they hold. reverseChangeSets checks the change set IDs and their dependers, reads
 * each concept's version from before the earliest of those changes, and writes a new change set
 * that restores those versions. The private helpers build repository queries: an in-clause comes
 * from LocalConfigMgmtCommonUtil, its values are passed to the query service, and each result is
 * closed in a finally block. Every public method records its elapsed time from startCounter in a
 * finally block.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.VersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo2;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Foundation implementation of local configuration management services
 *  
 * <p>
 * This service provides APIs to create and maintain configurations.
 * </p>
 */
@Service(requiredServices = {ICounterService.class,
		IInternalVVCConfigurationCacheService.class,
		IVVCConfigurationCacheService.class,
		IRepositoryItemService.class,
		IServerQueryService.class,
		ITransactionService.class,
		IInternalTransactionService.class,
		IContributorService.class,
		IServerDescriptionService.class,
		IItemCleanupService.class,
		IJPIMappingService.class})
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

    // Shared cache: validateChangeSetIds reads change sets from it, and reverseChangeSets reads
    // the stream's current versions of the affected concepts from it.
    private LocalConfigMgmtCacheManager cacheManager;
    
    /*
     * Configuration type enum
     */
    private enum Type { Stream, Baseline, ChangeSetMutable, ChangeSetImmutable, StreamOrBaseline, ChangeSet }

	/**
	 * @see ILocalConfigurationManagementService
	 */
	@Override
	public String reverseChangeSets(String streamId, Collection<String> changeSetIds, String title)
	throws TeamRepositoryException {
		// The counter is updated in the finally block, so failed calls are timed too.
		long start=startCounter();
		try { 
			// validateChangeSetIds asserts that this result is a stream configuration.
			Configuration stream=getConfigurationFromCache(streamId, "streamId", true, false, Type.Stream);
			
			// Validate IDs
			Set<String> validChangeSetIds=validateChangeSetIds(stream, changeSetIds);
			
			// Find all direct or indirect dependers
			Set<String> dependers=getDirectDependers(stream, validChangeSetIds);
			// getDirectDependers already drops IDs that are in the set it is given, so any change
			// set returned on the first pass is outside the list and throws on the first
			// iteration. The reversal therefore goes ahead only when nothing outside the list
			// depends on it.
			while (!dependers.isEmpty()) {
				// Check if all dependers are in the change set list (that is, the change set list is self contained in dependencies)
				for (String depender : dependers) {
					if (!validChangeSetIds.contains(depender))
						throw new TeamRepositoryException("Missing depender: "+depender);
				}
				
				// Find the next dependers (all direct of current dependers)
				dependers=getDirectDependers(stream, dependers);
			}
			
			// Get the previous versions of all the concepts
			Map<String, VersionInfoInternal> concept2PreviousVersionInfo=getPreviousVersions(validChangeSetIds);

			// A null title becomes the current date and time as text from Date.toString().
			if (title == null)
				// Default title
				title=new Date().toString();

			// Create a new change set in the stream
			ChangeSet reverseChangeSet=internalCreateChangeSet(streamId, title, null, null, null);
			
			// Get the current versions
			Map<String, VersionInfoInternal> concept2CurrentVersionInfo =
				cacheManager.getInternalCurrentVersionsForConcepts(streamId, concept2PreviousVersionInfo.keySet(), true, false, true);
			
			// Compute the new versions and removed concepts
			Map<String, IVersionInfo> concept2IVersionInfo=new HashMap<String, IVersionInfo>();
			Set<String> conceptsToRemove=new HashSet<String>();
			Set<String> conceptsToIgnore=new HashSet<String>();
			// Each concept touched by the reversed change sets falls into one case. Example:
			// previous v1 and current v3 restores v1. Previous null and current v2 removes the
			// concept. Previous v1 and current v1 needs no change. Previous null and current null
			// also needs no change.
			for (Map.Entry<String, VersionInfoInternal> entry : concept2PreviousVersionInfo.entrySet()) {
				String concept=entry.getKey();
				VersionInfoInternal previousVersionInfo=entry.getValue();
				VersionInfoInternal currentVersionInfo=concept2CurrentVersionInfo.get(concept);
				
				// A null previous version means the concept did not exist before the earliest
				// reversed change, which the else branch handles.
				if (previousVersionInfo != null && previousVersionInfo.version != null) {
					if (currentVersionInfo == null || currentVersionInfo.version == null || !currentVersionInfo.version.equals(previousVersionInfo.version)) {
						// Revert to a previous version.
						concept2IVersionInfo.put(concept, new VersionInfo(previousVersionInfo.version, previousVersionInfo.storage));
						
						// Must reapply the ignore flag if it was ignored in the previous version
						if (previousVersionInfo.ignored) {
							// A restored version keeps its earlier ignored state; without this the
							// reverted concept would lose that flag.
							conceptsToIgnore.add(concept);
						}
					}
				}
				else {
					// Previous version info does not exist or it is null.
					// If the current versions exist, remove them.
					if (currentVersionInfo != null && currentVersionInfo.version != null) {
						// The concept was introduced by the reversed change sets and still exists,
						// so reversing removes it.
						conceptsToRemove.add(concept);
					}
				}
			}

			// Only the ignore set is filled in; the second filter argument is left null.
			ConceptFilters conceptFilters = new ConceptFilters(conceptsToIgnore, null);
			// Writes the restored versions, removals and filters into the new change set. The
			// returned ID is expected to be that change set's own ID.
			String changeSetId=internalUpdateConfiguration(reverseChangeSet.getId(), concept2IVersionInfo, conceptsToRemove, conceptFilters, null);
			assert reverseChangeSet.getId().equals(changeSetId);
			
			return changeSetId;
		} finally {
			updateExternalCounter("reverseChangeSets", start);
		}
	}

	/**
	 * @see ILocalConfigurationManagementService
	 */
	@Override
	public Collection<String> getDependingChangeSets(String streamId,
			Collection<String> changeSetIds, boolean recursive)
	throws TeamRepositoryException {
		// Without recursion, returns only the direct dependers of the given change sets. The
		// result may be the immutable empty set from getDirectDependers.
		long start=startCounter();
		try { 
			Configuration stream=getConfigurationFromCache(streamId, "streamId", true, false, Type.Stream);
			
			// Validate IDs
			Set<String> validChangeSetIds=validateChangeSetIds(stream, changeSetIds);
			
			// Find all direct or indirect dependers
			Set<String> dependers=getDirectDependers(stream, validChangeSetIds);
			// Example: input {A}, B depends on A, C depends on B. The first pass gives {B}, the
			// next round adds C, and the result is {B, C}. Input IDs are never added.
			if (recursive) {
				// On the first round this variable points at the result set itself, so re-adding
				// its own members leaves it unchanged.
				Set<String> directDependers=dependers;
				while (!directDependers.isEmpty()) {
					for (String depender : directDependers) {
						if (!validChangeSetIds.contains(depender))
							dependers.add(depender);
					}
					
					// Find the next dependers (all direct of current dependers)
					directDependers=getDirectDependers(stream, directDependers);
				}
			}
			return dependers;
		} finally {
			updateExternalCounter("getDependingChangeSets", start);
		}
	}

	// The rules, checked in order for each ID: the collection is not null or empty, no entry is
	// null, the change set is in the cache, its parent stream is this stream, and no ID repeats.
	// The first violation throws. ItemNotFoundException is thrown for an unknown ID;
	// TeamRepositoryException covers the other rules.
	private Set<String> validateChangeSetIds(Configuration stream,  Collection<String> changeSetIds) throws TeamRepositoryException {
		assert(stream != null && stream.isStream());
		
        if ((changeSetIds == null) || changeSetIds.isEmpty())
            throw new TeamRepositoryException("changeSetIds is null or empty");
		Set<String> results=new HashSet<String>(changeSetIds.size());
		for (String changeSetId : changeSetIds) {
			if (changeSetId == null)
				throw new TeamRepositoryException("changeSetIds contains null");
			ChangeSet changeSet=cacheManager.getChangeSetFromCache(changeSetId);
			if (changeSet == null)
				throw new ItemNotFoundException("changeSetIds contains a non-existent change set ID: "+changeSetId);
			if (!changeSet.getParentStream().getItemId().equals(stream.getItemId()))
				throw new TeamRepositoryException("changeSetIds contains the ID of a change set that does not target the stream: "+changeSet);
			// Duplicates are detected by the cached change set's own ID, but the message shows the
			// ID as given.
			if (!results.add(changeSet.getId()))
				throw new TeamRepositoryException("changeSetIds contains a duplicate: "+changeSetId);
		}
		return results;
	}
	
	// Returns the distinct IDs of change sets in the stream whose dependents link has an ID in the
	// given set. IDs already in the given set are dropped. With no rows it returns the immutable
	// Collections.emptySet(); otherwise it returns a new mutable HashSet.
	private Set<String> getDirectDependers(Configuration stream, Set<String> changeSets) throws TeamRepositoryException {
        BaseChangeSetQueryModel.ChangeSetQueryModel ROOT = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
        IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(ROOT);
        // The helper returns both the predicate and the bound values; those values must be passed
        // to queryData below in the same order.
        LocalConfigMgmtCommonUtil.InClauseObject clauseResult = LocalConfigMgmtCommonUtil.inStringList(ROOT.dependents().id(), q, changeSets);
		IPredicate predicate=clauseResult.predicate._and(ROOT.parentStream()._eq(stream));
		q.filter(predicate);
		q.select(new ISelectionElement[] { ROOT.id() });
		q.distinct();
		// Filters on parentStream as well, so dependers in other streams are never returned.
		IDataQueryResult result =  getServerQueryService().queryData(q, clauseResult.values.toArray());
		try {
			if (result.hasNext()) {
				Set<String> allDependers=new HashSet<String>();
				while (result.hasNext()) {
					IDataRow row = result.nextDataRow();
					String identifier=row.getString(0);
					if (!changeSets.contains(identifier))
						allDependers.add(identifier);
				}
				return allDependers;
			}
			else {
				return Collections.emptySet();
			}
		} finally {
			// Closed on every path, including the early empty return.
			result.close();
		}
	}
	
	// Maps each concept to the version it had before the first of the given committed change sets
	// touched it. Returns an empty map if none of them is committed.
	private Map<String, VersionInfoInternal> getPreviousVersions(Collection<String> changeSetIds) throws TeamRepositoryException {
		// Get the change sets, ignoring any that have not been committed
		List<IChangeSetHandle> changeSets=getChangeSetHandles(changeSetIds, true, null);
		if (changeSets.isEmpty())
			return Collections.emptyMap();

		Map<String, VersionInfoInternal> concept2Version=new HashMap<String, VersionInfoInternal>();
		
        BaseVersionQueryModel.VersionQueryModel ROOT = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(ROOT);
        LocalConfigMgmtCommonUtil.InClauseObject clauseResult = LocalConfigMgmtCommonUtil.inHandleList(ROOT.changeSet().itemId(), q, changeSets);
		// Internal versions are excluded, so they never become revert targets.
		IPredicate predicate=clauseResult.predicate._and(ROOT.internal()._isFalse());
		q.filter(predicate);
		// All versions found in one query; only the first row per concept is kept.
		q.distinct();

		// With ascending creation time, the first row per concept is its earliest change. Example:
		// X goes v1 to v2 in cs1, then v2 to v3 in cs2. The v2 row comes first, so its previous
		// version v1 is kept.
		q.orderByAsc(ROOT.creationTime()); // Beginning of time first
		
		q.select(new ISelectionElement[] { 
				ROOT.concept(),
				ROOT.previousVersion().version(),
				ROOT.previousVersion().storage(),
				ROOT.previousVersion().creationTime(),
				ROOT.previousVersion().itemId(),
				ROOT.previousVersion().internal(),
				ROOT.previousVersion().ignored()
		});

		IDataQueryResult versionQueryResult =  getServerQueryService().queryData(q, clauseResult.values.toArray());
		try {
			while (versionQueryResult.hasNext()) {
				IDataRow row = versionQueryResult.nextDataRow();
				String concept=row.getString(0);
				// Later rows for a concept already seen are newer changes and are skipped.
				if (!concept2Version.containsKey(concept)) {
					String version=row.getString(1);
					String storage=row.getString(2);
					Timestamp creationTime=row.getTimestamp(3);
					UUID uuid=row.getUUID(4);
					boolean internal=row.getBoolean(5);
					boolean ignored=row.getBoolean(6);
					// The previous version is stored as the entry itself, with its own internal
					// and ignored flags and no further previous link.
					VersionInfoInternal vi=new VersionInfoInternal(version, storage, creationTime, uuid, null, internal, ignored);
					concept2Version.put(concept, vi);
				}
			}
		} finally {
			versionQueryResult.close();
		}
		
		return concept2Version;
	}
	
	@Override
	public Map<String, ChangeSet> getInternalChangeSets(Collection<String> changeSetIds) throws TeamRepositoryException {
		// Returns change sets keyed by ID. IDs that match nothing are simply absent from the map.
		long start=startCounter();
		try {
			if (changeSetIds == null) {
				throw new IllegalArgumentException("changeSetIds must not be null");
			}
			if (changeSetIds.isEmpty()) {
				throw new IllegalArgumentException("changeSetIds must not be empty");
			}
			
			Map<String, ChangeSet> results = new HashMap<String, ChangeSet>(1);
			
			// Get all change sets
	        BaseChangeSetQueryModel.ChangeSetQueryModel ROOT = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
	        IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(ROOT);
	        LocalConfigMgmtCommonUtil.InClauseObject clauseResult = LocalConfigMgmtCommonUtil.inStringList(ROOT.id(), q, changeSetIds);
			q.filter(clauseResult.predicate);
			IItemQueryResult queryResult =  getServerQueryService().queryItems(q, clauseResult.values.toArray());
			try {
				while (queryResult.hasNext()) {
					// Handles are fetched in groups of up to 2048, so each fetchItems call stays
					// bounded. Each group is loaded completely.
					IItemHandle[] batchChangeSetHandles = queryResult.nextHandles(2048);
					// Fetch all items of the batch at once
					IItem[] changeSets = 
						getRepositoryItemService().fetchItems(batchChangeSetHandles, IRepositoryItemService.COMPLETE);
					for (IItem changeSetItem : changeSets) {
						ChangeSet changeSet=(ChangeSet)changeSetItem;
						results.put(changeSet.getId(), changeSet);
					}
				}
			} finally {
				queryResult.close();
			}
			
			return results;

		} finally {
			updateInternalCounter("getInternalChangeSets", start);
		}
	}

	/**
	 * Return the change set item for the specified change set ID
	 * @param changeSetId the change set ID
	 * @return the change set, or null if none is found
	 * @throws TeamRepositoryException 
	 */
	@Override
	public ChangeSet getInternalChangeSet(String changeSetId) throws TeamRepositoryException {
		// Looks up the change set by ID with a single-argument query. It returns null when nothing
		// matches and throws if more than one item matches.
		long start=startCounter();
		try {
			if (changeSetId == null) {
				throw new IllegalArgumentException("changeSetId must not be null");
			}

			ChangeSetHandle result=null;
			BaseChangeSetQueryModel.ChangeSetQueryModel ROOT = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
			IItemQuery q=(IItemQuery) IItemQuery.FACTORY.newInstance(ROOT);
			IPredicate predicate = ROOT.id()._eq(q.newStringArg());
			q.filter(predicate);
			IItemQueryResult changeSetQueryResult=getServerQueryService().queryItems(q, new String[]{changeSetId});
			try {
				if (changeSetQueryResult.hasNext()) {
					result=(ChangeSetHandle)changeSetQueryResult.nextHandle();
				}
				// A second row means the ID is not unique, which is treated as an error.
				if (changeSetQueryResult.hasNext())
					throw new TeamRepositoryException("Too many changesets found for "+changeSetId);
			} finally {
				changeSetQueryResult.close();
			}
			
			return (result == null) ? null : (ChangeSet)getRepositoryItemService().fetchItem(result, IRepositoryItemService.COMPLETE);
		} finally {
			updateInternalCounter("getInternalChangeSet", start);
		}	
	}
		
	// Maps each concept to its newest non-internal version across the given change sets.
	// Optionally it attaches that version's previous version. An empty map is returned when no
	// change set qualifies, for example when only committed ones were requested and none is
	// committed.
	@Override
	public Map<String, VersionInfoInternal> getVersionsInChangeSet(
			Collection<String> changeSetIds,
			boolean includeInitialParentVersions,
			boolean includeCommittedChangeSetsOnly)
			throws TeamRepositoryException {
		long start=startCounter();
		try {
			if (changeSetIds == null || changeSetIds.isEmpty()) {
				throw new TeamRepositoryException("changeSetIds cannot be null or empty");
			}
			
			Map<String, VersionInfoInternal> mappings = new HashMap<String, VersionInfoInternal>(1);
			
			// Change sets
			List<IChangeSetHandle> changeSets=getChangeSetHandles(changeSetIds, includeCommittedChangeSetsOnly, null);
			if (changeSets.isEmpty()) {
				return mappings;
			}
			
			// All versions
			BaseVersionQueryModel.VersionQueryModel ROOT = BaseVersionQueryModel.VersionQueryModel.ROOT;
			IDataQuery q=(IDataQuery) IDataQuery.FACTORY.newInstance(ROOT);
	        LocalConfigMgmtCommonUtil.InClauseObject clauseResult = LocalConfigMgmtCommonUtil.inHandleList(ROOT.changeSet().itemId(), q, changeSets);
			IPredicate predicate=clauseResult.predicate._and(ROOT.internal()._isFalse());
			q.filter(predicate);
			// All versions found in one query; only the newest row per concept is kept.
			q.distinct();
			// Newest first, so the first row per concept wins and older rows are skipped by the
			// containsKey check.
			q.orderByDsc(ROOT.creationTime());
			// The extra columns at indexes 7 to 10 are only selected, and only read, when previous
			// versions are requested.
			if (!includeInitialParentVersions) {
				q.select(new ISelectionElement[] { 
					ROOT.concept(),
					ROOT.version(),
					ROOT.storage(),
					ROOT.creationTime(),
					ROOT.itemId(),
					ROOT.internal(),
					ROOT.ignored()
					});
			} else {
				q.select(new ISelectionElement[] { 
					ROOT.concept(),
					ROOT.version(),
					ROOT.storage(),
					ROOT.creationTime(),
					ROOT.itemId(),
					ROOT.internal(),
					ROOT.ignored(),
					ROOT.previousVersion().version(),
					ROOT.previousVersion().storage(),
					ROOT.previousVersion().creationTime(),
					ROOT.previousVersion().itemId()
					});
			}
			IDataQueryResult versionQueryResult =  getServerQueryService().queryData(q, clauseResult.values.toArray());
			try {
				while (versionQueryResult.hasNext()) {
					IDataRow row = versionQueryResult.nextDataRow();
					String concept=row.getString(0);
					if (mappings.containsKey(concept))
						continue;
		
					String version= row.getString(1);
					String storage= row.getString(2);
					Timestamp creationTime = row.getTimestamp(3);
					UUID uuid=row.getUUID(4);
					boolean internal=row.getBoolean(5);
					boolean ignored=row.getBoolean(6);
					VersionInfoInternal previousVersionInfo=null;
					if (includeInitialParentVersions) {
						String previousVersion = row.getString(7);
						String previousStorage = row.getString(8);
						Timestamp previousCreationTime = row.getTimestamp(9);
						UUID previousUuid = row.getUUID(10);
						
						// A null previous item ID means there is no earlier version, so the
						// previous info stays null.
						if (previousUuid != null) {
							// The internal and ignored flags given here come from the row's own
							// version, not from the previous version.
							previousVersionInfo = new VersionInfoInternal(previousVersion, previousStorage, previousCreationTime, previousUuid, internal, ignored);
						}
					}
					mappings.put(concept, new VersionInfoInternal(version, storage, creationTime, uuid, previousVersionInfo, internal, ignored));
				}
			} finally {
				versionQueryResult.close();
			}
			
			return mappings;
		} finally {
			updateInternalCounter("getVersionsInChangeSet", start);
		}	
	}

	// Upper bound on the concept IDs placed in one query's IN list by
	// addAllVersionsInChangeSetsBatch.
	private static final int MAX_CONCEPT_IDS_PER_QUERY = 1000;
	
	/**
	 * @see IInternalConfigurationManagementService#getAllVersionsInChangeSets(Collection, Collection)
	 */
	@Override
	public Map<String /*concept*/, List<IVersionInfo2>> getAllVersionsInChangeSets(Collection<String> concepts, Collection<String> changeSetIds)
	throws TeamRepositoryException {	
		// Returns every non-internal version, newest first, for each concept in the given change
		// sets. A null concepts argument means all concepts, while an empty collection throws.
		long start=startCounter();
		try {
			if (concepts != null && concepts.isEmpty()) {
				throw new TeamRepositoryException("concepts is empty");
			}
			if (changeSetIds == null || changeSetIds.isEmpty()) {
				throw new TeamRepositoryException("changeSetIds is null or empty");
			}
			Map<String, List<IVersionInfo2>> result = new HashMap<String, List<IVersionInfo2>>();
			// concepts == null means that all versions of all concepts in the change sets are needed.
			if (concepts != null && concepts.size() > MAX_CONCEPT_IDS_PER_QUERY) {
				Set<String> nextConcepts = new HashSet<String>(MAX_CONCEPT_IDS_PER_QUERY);
				int remaining = concepts.size();
				Iterator<String> iter = concepts.iterator();
				while (remaining > 0) {
					// The set is reused and cleared for each batch. The batch method copies it
					// into an array before the query runs.
					nextConcepts.clear();
					while (remaining > 0 && (nextConcepts.size() < MAX_CONCEPT_IDS_PER_QUERY)) {
						nextConcepts.add(iter.next());
						remaining--;
					}
					addAllVersionsInChangeSetsBatch(result, nextConcepts, changeSetIds);
				}
			}
			else {
				addAllVersionsInChangeSetsBatch(result, concepts, changeSetIds);
			}
			return result;
		} finally {
			updateExternalCounter("getAllVersionsInChangeSets", start);
		}	
	}

	/**
	 * Help performing the call to getAllVersionsInChangeSets(Collection, Collection) in a batch mode in order to avoid a too large query.
	 * 
	 * @param result Map of concepts to versions to be updated by this method.
	 * @param concepts Concept ids to search for.
	 * @param changeSetIds change set ids to search into.
	 * @throws TeamRepositoryException Unexpected exception.
	 */
	private Map<String, List<IVersionInfo2>> addAllVersionsInChangeSetsBatch(Map<String, List<IVersionInfo2>> result, 
				Collection<String /*concept Ids*/> concepts, Collection<String /*change set Ids*/> changeSetIds)
	throws TeamRepositoryException {
		// Filters versions by change set ID string and non-internal status, and by concept when
		// concepts is given. Each row is appended to its concept's list, so the lists keep every
		// version in descending creation order. It fills and returns the map that was passed in.
		assert(concepts == null || (concepts.size() > 0 && concepts.size() <= MAX_CONCEPT_IDS_PER_QUERY));
		assert(changeSetIds != null);
		assert(changeSetIds.size() > 0);
		
		BaseVersionQueryModel.VersionQueryModel versionRoot = BaseVersionQueryModel.VersionQueryModel.ROOT;
		IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(versionRoot);
		LocalConfigMgmtCommonUtil.InClauseObject clauseResult = LocalConfigMgmtCommonUtil.inStringList(versionRoot.changeSet().id(), q, changeSetIds);
		IPredicate predicate;
		if (concepts == null)
			predicate=clauseResult.predicate._and(versionRoot.internal()._isFalse());
		else {
			String[] conceptArray = new String[concepts.size()];
			// Concept IDs are placed in the predicate as an array rather than as bound arguments;
			// MAX_CONCEPT_IDS_PER_QUERY limits the size of that list.
			predicate = clauseResult.predicate._and(versionRoot.concept()._in(concepts.toArray(conceptArray))
					._and(versionRoot.internal()._isFalse()));
		}
		q.filter(predicate);
		q.distinct();
		q.orderByDsc(versionRoot.creationTime());
		q.select(new ISelectionElement[]{
				versionRoot.concept(),
				versionRoot.version(),
				versionRoot.storage(),
				versionRoot.changeSet().id()
			});
		IDataQueryResult queryResult = getServerQueryService().queryData(q, clauseResult.values.toArray());
		try {
			while (queryResult.hasNext()) {
				IDataRow currentRow = queryResult.nextDataRow();
				String concept = currentRow.getString(0);
				String version = currentRow.getString(1);
				String storage = currentRow.getString(2);
				String changeSetId = currentRow.getString(3);
				VersionInfo2 currentVersionInfo = new VersionInfo2(version, storage, changeSetId);
				List<IVersionInfo2> versionList = result.get(concept);
				// The first row seen for a concept creates its list; later batches and rows append
				// to the same list.
				if (versionList == null) {
					versionList = new ArrayList<IVersionInfo2>();
					result.put(concept, versionList);
				}
				versionList.add(currentVersionInfo);
			}
		}
		finally {
			queryResult.close();
		}
		return result;
	}
}
