/*
 * Serves the repository's version and configuration records: it finds storage locations of
 * versions by whether they are referenced and by time window, groups a configuration's versions by
 * concept, and lists top-level configurations. It also renames configurations and change sets, and
 * records historical merge links between change sets. Reads go through server data and item
 * queries or the shared cacheManager. Every write runs inside a transaction and hands each saved
 * item to cacheManager, so later cached lookups see the new state. Each public method is timed by
 * pairing startCounter with an update*Counter call in a finally block, so the timing is recorded
 * even when the call throws.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

@Service(requiredServices={ICounterService.class, IInternalVVCConfigurationCacheService.class, IVVCConfigurationCacheService.class, IRepositoryItemService.class, IServerQueryService.class, ITransactionService.class, IInternalTransactionService.class, IContributorService.class, IServerDescriptionService.class, IItemCleanupService.class, IJPIMappingService.class})
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

    // EClass of the Version type in the "com.ibm.team.vvc" namespace; fetchVersion uses it to
    // build a typed handle from a bare UUID.
    private static final EClass VERSION_ECLASS = ItemUtil.getEClass("Version", "com.ibm.team.vvc");
	// A fresh Object whose identity belongs only to this class, so no other caller can pass the
	// same key to UniqueTimestampProvider.
	private static final Object TIMESTAMP_PROVIDER_KEY = new Object();

    private final JazzLog LOGGER = JazzLog
        .getLog(FoundationVVCConfigurationManager.class);
	
    // Cache of configurations, change sets and current versions; every save below reports its
    // saved item here.
    private LocalConfigMgmtCacheManager cacheManager;

	// Kinds of configuration lookup; updateChangeSetName passes ChangeSet to
	// getConfigurationFromCache when it looks for a change set's own configuration.
	private static enum Type {
		Stream,
		Baseline,
		ChangeSetMutable,
		ChangeSetImmutable,
		StreamOrBaseline,
		ChangeSet
	}

	@Override
    public IDataQueryResult getUnreferencedStorageURLsSince(long sinceTimestamp,
																  long untilTimestamp)
        throws TeamRepositoryException
    {
        // The counter starts before any work so the finally block measures the whole query,
        // failures included.
        final long start = startCounter();
        try {
            final Timestamp since = new Timestamp(sinceTimestamp);
            final Timestamp until = new Timestamp(untilTimestamp);
            // The two timestamps fill the query's two date arguments in creation order, since
            // first and then until, so swapping them would yield an empty window.
            return getServerQueryService().queryData(
                getDataQueryVersionStorageByUnreferencedStartEndTime(), 
                new Timestamp[] {since, until});
        } finally {
            updateInternalCounter("getUnreferencedStorageURLsSince", start); //$NON-NLS-1$
        }
    }

	@Override
	public IDataQueryResult getUnreferencedStorageURLsByModifiedTimeSince(
			long sinceTimestamp, long untilTimestamp)
			throws TeamRepositoryException {

		final long start = startCounter();
		try {
			final Timestamp since = new Timestamp(sinceTimestamp);
			final Timestamp until = new Timestamp(untilTimestamp);
			// Same window semantics as the creation-time variant, but bounded on the version's
			// modified time instead.
			return getServerQueryService()
					.queryData(
							getDataQueryVersionStorageByUnreferencedByModifiedStartEndTime(),
							new Timestamp[] { since, until });
		} finally {
            updateInternalCounter("getUnreferencedStorageURLsByModifiedTimeSince", start); //$NON-NLS-1$
		}
	}
	
	@Override
    public IDataQueryResult getReferencedStorageURLsByModifiedTimeSince(
														long sinceTimestamp, long untilTimestamp)
        throws TeamRepositoryException
    {
		final long start = startCounter();
		try {
			final Timestamp since = new Timestamp(sinceTimestamp);
			final Timestamp until = new Timestamp(untilTimestamp);
			// Selects storage of versions still referenced (unreferenced is FALSE) whose modified
			// time falls inside the inclusive window.
			return getServerQueryService()
                .queryData(
                    getDataQueryVersionStorageByReferencedByModifiedStartEndTime(),
                    new Timestamp[] { since, until });
        } finally {
            updateInternalCounter("getReferencedStorageURLsByModificationTimeSince", start); //$NON-NLS-1$
        }
    }


	@Override
	public Map<String,List<Version>> /*by concept uri*/ internalGetAllVersionsInConfiguration(String configurationId, Collection<String> concepts) throws TeamRepositoryException {
		// Resolves the configuration first, so an unknown id fails before any query is built.
		final Configuration configuration = getConfigurationFromCache(configurationId, "configurationId", true, null, null);
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// The configuration handle argument is created before the in-clause arguments, which is
		// why params adds the configuration first and the in-clause values after it.
		IPredicate predicate = model.configuration()._eq(query.newItemHandleArg());
		// Capacity is one slot for the configuration plus one per concept.
		List<Object> params = new ArrayList<Object>(1+concepts.size());
		params.add(configuration);
        // Builds an IN predicate on the concept column, returning both the predicate and the
        // values it expects to be bound.
        LocalConfigMgmtCommonUtil.InClauseObject inStringList = LocalConfigMgmtCommonUtil.inStringList(model.concept(), query, concepts);
        predicate = predicate._and(inStringList.predicate);
		params.addAll(inStringList.values);

		query.filter(predicate);
		// Newest first, so each per-concept list below ends up ordered from newest to oldest
		// creation time.
		query.orderByDsc(model.creationTime());
		// Concepts that match no version never get a key, so callers must handle a missing entry
		// rather than an empty list.
		Map<String,List<Version>> versions = new HashMap<String,List<Version>>(concepts.size());
		final IItemQueryResult result = getServerQueryService().queryItems(query, params.toArray());
		try {
		    while (result.hasNext()) {
		        // Handles are pulled in batches of up to 2048 and then fetched fully, which bounds
		        // how many items are loaded at a time.
		        final IItemHandle[] handles = result.nextHandles(2048);

		        final IItem[] items = LocalConfigMgmtCommonUtil.fetchItems(getRepositoryItemService(), handles, IRepositoryItemService.COMPLETE);
		        for (IItem item : items) {
		        	Version version = (Version) item;
		            final String concept = version.getConcept();
		            // Groups by concept; e.g. versions A1, B1, A2 in query order give {A=[A1, A2],
		            // B=[B1]}.
		            List<Version> list = versions.get(concept);
		            if (list == null) {
		                list = new ArrayList<Version>(1);
		                versions.put(concept, list);
		            }
		            list.add(version);		        	
		        }
		    }
			return versions;
		} finally {
		    // Closing in finally releases the query result even if fetching an item throws.
		    result.close();
		}
	}

    private IDataQuery getDataQueryVersionStorageByUnreferencedStartEndTime() {
    	final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        final IDataQuery query = IDataQuery.FACTORY.newInstance(model);

        
	    // Both bounds are inclusive: a version created exactly at since or exactly at until is
	    // selected.
	    final IPredicate predicate = model.unreferenced()._eq(Boolean.TRUE)
                ._and(model.creationTime()._gtOrEq(query.newDateTimeArg()))
                ._and(model.creationTime()._ltOrEq(query.newDateTimeArg()));
        
        query.filter(predicate);
        // Only the storage column is selected, so each result row holds a single value.
        query.select(model.storage());
        
        return query;
    }

	private IDataQuery getDataQueryVersionStorageByUnreferencedByModifiedStartEndTime() {
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);

		// Matches unreferenced versions, with the modified time standing in for the creation time
		// as the window column.
		final IPredicate predicate = model.unreferenced()
				._eq(Boolean.TRUE)
				._and(model.modified()._gtOrEq(
							query.newDateTimeArg()))
				._and(model.modified()._ltOrEq(
							query.newDateTimeArg()));
		 
		 query.filter(predicate);
		 query.select(model.storage());
		 
		 return query;
	}

	private IDataQuery getDataQueryVersionStorageByReferencedByModifiedStartEndTime() {
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);

		 // Same shape as the previous query except it keeps referenced versions (unreferenced is
		 // FALSE).
		 final IPredicate predicate = model.unreferenced()
				._eq(Boolean.FALSE)
				._and(model.modified()._gtOrEq(
							query.newDateTimeArg()))
				._and(model.modified()._ltOrEq(
							query.newDateTimeArg()));

		 query.filter(predicate);
		 query.select(model.storage());
		 
		 return query;
	}

	@Override
	public Version fetchVersion(UUID versionItemId) throws TeamRepositoryException {
        final long start = startCounter();
        try {
        	// A null id is rejected before any handle is built.
        	if (versionItemId == null) {
        		throw new TeamRepositoryException("versionItemId is null"); //$NON-NLS-1$
        	}
        	// The handle is made from the id alone, then fetchItem loads the item it points to.
        	VersionHandle versionHandle = (VersionHandle) ItemUtil.createItemHandle(VERSION_ECLASS, versionItemId, null);
        	return fetchItem(versionHandle);
        } finally {
            updateInternalCounter("fetchVersion", start); //$NON-NLS-1$
        }
	
	}
	
	@Override
	public Map<String, IVersionInfo> getVersionsWhichAreNotMarkedInternal(String configurationId, Collection<String> conceptUris) throws TeamRepositoryException
	{
        long start = startCounter();
        try {
        	// Each key of the cache result gets an entry here, either its version info or null.
        	Map<String, IVersionInfo> result = new HashMap<String, IVersionInfo>(1);
			// Asks the cache for the current version of each concept in the configuration; a
			// concept can map to null when it has no version.
			Map<String, VersionInfoInternal> targetVersions = cacheManager.getInternalCurrentVersionsForConcepts(configurationId, conceptUris, true, false, false);
			for(Map.Entry<String, VersionInfoInternal> entry:targetVersions.entrySet()) {
				VersionInfoInternal version = entry.getValue();
				if(version != null) {		
					// Loads the full Version item because the internal flag lives on the item, not
					// on the cached version info.
					Version internalVersion = fetchVersion(version.itemId);
					// A concept whose version is marked internal is reported as null, the same as
					// a concept with no version.
					if(internalVersion != null && !internalVersion.isInternal()){
						result.put(entry.getKey(),version);
					} else {
						result.put(entry.getKey(),null);
					}
				} else {
					result.put(entry.getKey(), null);
				}
			}
			return result;
        } finally {
            updateInternalCounter("getVersionsWhichAreNotMarkedInternal", start); //$NON-NLS-1$
        }
		
	}
	
    private IDataQuery getDataQueryTopLevelConfigurationsInSpace() {
    	final BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        final IDataQuery query = IDataQuery.FACTORY.newInstance(model);
	                
        // Top-level means no parent configuration; this variant also restricts to one component,
        // bound as the single item handle argument.
        final IPredicate predicate = model.component()
        	._eq(query.newItemHandleArg())
            ._and(model.parent()._isNull());
        
        query.filter(predicate);
        query.select(model.id());
        
        return query;
    }

    private IDataQuery getDataQueryTopLevelConfigurations() {
    	final BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        final IDataQuery query = IDataQuery.FACTORY.newInstance(model);
                
        // No component restriction, so this returns every configuration without a parent.
        final IPredicate predicate = model.parent()._isNull();
        query.filter(predicate);
        query.select(model.id());
        
        return query;
    }

	@Override
	public Collection<String> getTopLevelConfigurations(String componentUri)
			throws TeamRepositoryException {
		final long start = startCounter();
		try {
			// LinkedHashSet keeps the row order of the query and drops any id returned twice.
			Collection<String> configIds = new LinkedHashSet<String>(1);
			IDataQuery query = null;
			IDataQueryResult queryResult = null;
			// A null componentUri widens the search to all components; otherwise the component is
			// resolved to its item first so its handle can be bound.
			if (componentUri != null) {
				query = getDataQueryTopLevelConfigurationsInSpace();
				Component configurationSpace = getInternalComponent(componentUri);
				queryResult = getServerQueryService().queryData(query,new Object[] {
						configurationSpace.getItemHandle() });
			} else {
				query = getDataQueryTopLevelConfigurations();
				queryResult = getServerQueryService().queryData(query,new Object[] { });
			}
			try {
				while (queryResult.hasNext()) {
					// Column 0 is the id selected by either query.
					String id = queryResult.nextDataRow().getString(0);
					configIds.add(id);
				}
				return configIds;
			} finally {
				queryResult.close();
			}
		} finally {
			updateExternalCounter("getTopLevelConfigurations", start); //$NON-NLS-1$
		}
	}

	@Override
	public void updateConfigurationDuringDelivery(final String configurationId, Map<String, IVersionInfo> addedVersions,
			Collection<String> removedConcepts, ConceptFilters filter)
			throws TeamRepositoryException {
		final long start = startCounter();
		try {
			// Delegates the delivery update, timed under its own internal counter.
			internalUpdateThatReturnsBackgroundJobData(configurationId, addedVersions, removedConcepts, filter, null, true);
		} finally {
			updateInternalCounter("updateConfigurationDuringDelivery", start); //$NON-NLS-1$
		}
	}
	
	
	private static boolean isMigrationInProgress() {
		// The property defaults to false when unset, so historical merge updates are refused
		// unless migration mode is switched on explicitly.
		boolean result = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.migratingRepository", false); //$NON-NLS-1$
		return result;
	}

	@Override
	public Timestamp getNextTimestamp() {
		final long start = startCounter();
		try {
			// Timestamps come from the provider under this class's private key.
			return UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(TIMESTAMP_PROVIDER_KEY);
		} finally {
			updateInternalCounter("getNextTimestamp", start); //$NON-NLS-1$
		}
	}

	@Override
	public void updateConfigurationNameAndDescription(final String configurationId, final String newName, final String newDescription) throws TeamRepositoryException {
		final long start = startCounter();
		try {
			// Runs the check-then-save as one transaction, so the uniqueness checks and the save
			// see the same repository state.
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
				@Override
				public Void run() throws TeamRepositoryException {
					Configuration configuration = getConfiguration(configurationId);
					if (configuration == null) {
						throw new ItemNotFoundException("Configuration not found: " + configurationId); //$NON-NLS-1$
					}
					// At least one of the two values must be supplied.
					if ((newName == null) && (newDescription == null)) {
						throw new TeamRepositoryException("Either new name or new description must not be null"); //$NON-NLS-1$
					}
					// Each flag is true only when a new value was supplied and equals the current
					// one; e.g. supplying both name and description unchanged throws below, while
					// supplying only an unchanged name does not.
					boolean sameName = ((newName != null) && (configuration.getName().equals(newName)));
					boolean sameDescription = ((newDescription != null) && (configuration.getDescription().equals(newDescription)));
					if (sameName && sameDescription) {
						throw new TeamRepositoryException("New name and description are the same as old name and description"); //$NON-NLS-1$
					}
					// Only a changed name needs a uniqueness check, scoped to the configuration's
					// component and done separately for streams and baselines.
					if (!sameName) {
						if (configuration.isStream()) {
							String component = getComponent(configurationId);
							if (!isStreamNameUnique(newName, component)) {
								throw new TeamRepositoryException("Stream with name already exists: " + newName);
							}
						} else if (configuration.isBaseline()) {
							String component = getComponent(configurationId);
							if (!isBaselineNameUnique(newName, component)) {
								throw new TeamRepositoryException("Baseline with name already exists: " + newName);
							}
						}
					}
					// Edits go through a working copy; the saved result, not the copy, is what
					// replaces the cache entry.
					Configuration configWorkingCopy = (Configuration) configuration.getWorkingCopy();
					configWorkingCopy.setName(newName);
					configWorkingCopy.setDescription(newDescription);
					configuration = (Configuration) getRepositoryItemService().saveItem(configWorkingCopy);				
					cacheManager.handleReplaceConfiguration(configuration);
					return null;
				}
			});			
		} finally {
			updateInternalCounter("updateConfigurationNameAndDescription", start);
		}
	}

	@Override
	public void updateChangeSetName(final String changeSetId, final String newName)
			throws TeamRepositoryException {

        long start = startCounter();
        try {
			// Both arguments are checked before a transaction is opened.
			if (changeSetId == null) {
				throw new TeamRepositoryException("changeSetId is null"); //$NON-NLS-1$
			}
			if (newName == null) {
				throw new TeamRepositoryException("newName is null"); //$NON-NLS-1$
			}
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
	
				public Void run() throws TeamRepositoryException {
					ChangeSet changeSet = getInternalChangeSet(changeSetId);					
					if (changeSet == null) {
						throw new ItemNotFoundException(changeSetId);
					}
					// Renaming to the current name is an error, not a no-op.
					if (newName.equals(changeSet.getName())) {
						throw new TeamRepositoryException("newName equals current name"); //$NON-NLS-1$
					}
					
					changeSet = (ChangeSet) changeSet.getWorkingCopy();
					changeSet.setName(newName);
					changeSet = (ChangeSet) getRepositoryItemService().saveItem(changeSet);
					// The cache is updated right after the save so the configuration lookup below
					// sees the renamed change set.
					cacheManager.handleReplaceChangeSet(changeSet);

					// A change set may have its own configuration; when one exists it is renamed
					// too, keeping both names the same.
					Configuration configuration = getConfigurationFromCache(changeSet.getId(), "change set configuration", false, false, Type.ChangeSet);
					if (configuration != null) {
						// The cached configuration is fetched again so the working copy is made
						// from the full item.
						configuration = fetchItem(configuration);
						configuration = ((Configuration)configuration.getWorkingCopy());
						configuration.setName(newName);
						configuration = (Configuration)getRepositoryItemService().saveItem(configuration);
						cacheManager.handleReplaceConfiguration(configuration);
					}
					
					return null;
				}
			});
        } finally {
            updateInternalCounter("updateChangeSetName", start);
		}
	}

	@Override
	public void updateChangeSetMergedFromHistorical(final String sChangeSetId, final Long sChangeSetTimeOrder, final Map<String, Long> mergedFromChangeSetIds,
			final boolean isBackPointerUpdateRequired) throws TeamRepositoryException {
		
		long start = startCounter();
		try {
			// Refused outside migration mode, before any transaction starts.
			if (!isMigrationInProgress()) {
				throw new TeamRepositoryException("This API should be invoked during migration only. Server is not in migration mode");
			}
			getTransactionService().runInTransaction(false,
					new ITransactionRunnable<Void>() {
						public Void run() throws TeamRepositoryException {

							// The map keys are the merged-from change set ids and its values are
							// their time order, used later as creation times.
							Map<String, ChangeSet> mergedFromChangeSets = getInternalChangeSets(mergedFromChangeSetIds.keySet());
							List<ChangeSet> changeSets = new ArrayList<ChangeSet>();
							changeSets.addAll(mergedFromChangeSets.values());
							// This is the caller's map itself, so the source entry put below is
							// also visible to the caller.
							Map<String, Long> changeSetTimeOrderMapping = mergedFromChangeSetIds;

							// When requested, the source change set gains the merged-from change
							// sets as back pointers and joins the set that gets delivery records.
							if(isBackPointerUpdateRequired) {
								// Source changeset being backpointer updated
								ChangeSet changeSet = getInternalChangeSet(sChangeSetId);
								if (changeSet == null) {
									// A missing source change set is only logged; the transaction
									// goes on with the merged-from change sets alone.
									LOGGER.error("changeSetId not found: " + sChangeSetId);
								} else {
									ChangeSet workingCopy = (ChangeSet) changeSet.getWorkingCopy();
									workingCopy.getMergedFrom().addAll(changeSets);
									ChangeSet savedChangeSet = (ChangeSet) getRepositoryItemService().saveItem(workingCopy);
									cacheManager.handleReplaceChangeSet(savedChangeSet);
									changeSets.add(changeSet);
									changeSetTimeOrderMapping.put(sChangeSetId, sChangeSetTimeOrder);
								}
							}
							
							// Delivery records need at least two change sets, since each record
							// links one change set to a different one.
							if (changeSets.size() >= 2) {
								IItemType deliverChangeItemType = IItemType.IRegistry.INSTANCE
										.getItemType(VvcmodelPackage.eINSTANCE.getDeliveredChange().getName(),
												"com.ibm.team.vvc");

								// Creates one record for each ordered pair of distinct change
								// sets; e.g. 3 change sets give 3 x 2 = 6 records.
								for (ChangeSet sChangeSet : changeSets) {

									for (ChangeSet tChangeSet : changeSets) {
										if (tChangeSet.getId().equals(sChangeSet.getId())) {
											continue;
										}
										DeliveredChange deliverChangeWorkingCopy = (DeliveredChange) deliverChangeItemType.createItem();
										// The record takes the target change set's time order as
										// its creation time and the target's parent stream as its
										// target stream.
										deliverChangeWorkingCopy.setCreationTime(new Timestamp(changeSetTimeOrderMapping.get(tChangeSet.getId())));
										deliverChangeWorkingCopy.setChangeSet(sChangeSet);
										deliverChangeWorkingCopy.setTargetStream(tChangeSet.getParentStream());
										deliverChangeWorkingCopy.setContextId(IContext.PUBLIC);
										// Saved inside the surrounding transaction, so all records
										// commit or fail together with the back pointer update.
										getRepositoryItemService().saveItemInTxn(deliverChangeWorkingCopy);
									}
								}
							}
							return null;
						}					
			});
		} finally {
			updateExternalCounter("updateChangeSetMergedFromHistorical", start);
		}
	}

	@Override
	public String getChangeSetTitle(String changeSetId) throws TeamRepositoryException {
		final long start = startCounter();
		try {
			// The title is the change set's name, read from the item returned by getChangeSetById.
			return getChangeSetById(changeSetId).getName();
		} finally {
			updateInternalCounter("getChangeSetTitle", start);
		}
	}
	
	@Override
	public Map<String, ChangeSetInfo> getChangeSetInfos(Collection<String> changeSetIds) throws TeamRepositoryException {
		final long start = startCounter();
		try {
			// Null or empty input raises an unchecked IllegalArgumentException, not a
			// TeamRepositoryException.
			if (changeSetIds == null) {
				throw new IllegalArgumentException("changeSetIds is null"); //$NON-NLS-1$
			}
			if (changeSetIds.isEmpty()) {
				throw new IllegalArgumentException("changeSetIds is empty"); //$NON-NLS-1$
			}
			List<ChangeSet> changeSets = new ArrayList<ChangeSet>(changeSetIds.size());
			// Change sets are read from the cache one by one and kept in input order before being
			// converted to infos.
			for (String changeSetId : changeSetIds) {
				ChangeSet changeSet = getChangeSetFromCache(changeSetId);
				changeSets.add(changeSet);
			}
			return getChangeSetInfosFromChangeSets(changeSets);
		} finally {
			updateExternalCounter("getChangeSetInfos", start);
		}
	}
}
