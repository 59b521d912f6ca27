/*
 * Answers configuration-management questions about streams, baselines and their change sets for
 * the repository service layer. It collects change-set dependencies, computes the change sets in
 * one configuration but not another through query predicates, records deliveries of change sets to
 * a stream, lists child configurations and assembles configuration details. Configurations and
 * components are resolved through the shared cacheManager field, and item data is loaded through
 * the repository item service with complete properties. Most public methods bracket their work
 * with startCounter and an internal or external counter update inside a finally block, so timing
 * is recorded even when they throw.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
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
import com.ibm.team.repository.service.internal.RepositoryItemService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliveredChangeQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves both the internal and the local configuration-management interfaces; the annotation lists
 * the services this class declares it needs.
 */
@Service(requiredServices = {ICounterService.class, IInternalVVCConfigurationCacheService.class, IVVCConfigurationCacheService.class,
		IRepositoryItemService.class, IServerQueryService.class, ITransactionService.class, IInternalTransactionService.class,
		IContributorService.class, IServerDescriptionService.class, IItemCleanupService.class, IJPIMappingService.class})
public class FoundationVVCConfigurationManager
		extends AbstractService
		implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

	// Shared lookup for Configuration and Component objects by id or handle; every parent, stream
	// and component resolution in this class goes through it.
	private LocalConfigMgmtCacheManager cacheManager;

	/**
	 * Internal method to fetch all Change Sets that the specified change sets are dependent upon.
	 *
	 * @param streamId     optional stream id; change sets delivered to this stream are left out of the results
	 * @param changeSetIds change set ids to get the dependencies for
	 * @param recursive    whether to get the transitive dependencies recursively
	 * @return map of change set ids to their dependency change sets
	 * @throws TeamRepositoryException
	 */
	private Map<String, Collection<ChangeSet>> internalGetAllChangeSetDependencies(String streamId, Collection<String> changeSetIds, boolean recursive) throws TeamRepositoryException {
		// A null or empty id collection is rejected here rather than returning an empty map.
		if (changeSetIds == null || changeSetIds.isEmpty()) {
			throw new TeamRepositoryException("changeSetIds cannot be null or empty");
		}

		this.computeChangeSetDependencies(changeSetIds);

		Map<String, Collection<ChangeSet>> changeSetInfo = new HashMap<String, Collection<ChangeSet>>(1);

		List<IChangeSetHandle> changeSetHandles = this.getChangeSetHandles(changeSetIds, true, true);
		// If none of the ids resolves to a change-set handle, the result is an empty map, not an
		// exception.
		if (changeSetHandles.isEmpty()) {
			return changeSetInfo;
		}

		IItem[] allChangeSetsToConsider =
				this.fetchItems(changeSetHandles.toArray(new IItemHandle[changeSetHandles.size()]),
						IRepositoryItemService.COMPLETE);

		// determine the change sets delivered to the target stream, if specified by "streamId"
		// these will be suppressed from the results
		Set<UUID> streamChangeSetIds = new HashSet<UUID>(1);
		// When streamId is given, it must name a stream in the cache; the ids of change sets
		// delivered to it are gathered once and used to filter every root's dependencies below.
		if (streamId != null) {
			Configuration stream = this.cacheManager.getConfigurationFromCache(streamId);
			if (stream == null || !stream.isStream()) {
				throw new TeamRepositoryException("Specified configuration is not a valid stream: " + streamId);
			}
			List<UUID> deliveredChangeSetsToStream = this.getChangeSetsDeliveredToSpecifiedStream(stream);
			streamChangeSetIds.addAll(deliveredChangeSetsToStream);
		}

		// Each root change set is walked independently, so a dependency shared by two roots is
		// fetched and reported for both.
		for (IItem item : allChangeSetsToConsider) {
			// The visited list is fresh per root and seeded with the root itself, so the walk
			// never re-enters the root.
			List<UUID> listOfChangesetsWhoseDependenciesHaveBeenComputed = new ArrayList<UUID>(1);
			List<UUID> dependencyChangeSets = new ArrayList<UUID>(1);
			List<IChangeSetHandle> dependencyChangeSetHandles = new ArrayList<IChangeSetHandle>(1);
			ChangeSet changeSet = (ChangeSet) item;
			// A null entry from the fetch is skipped and gets no key in the map.
			if (changeSet != null) {

				listOfChangesetsWhoseDependenciesHaveBeenComputed.add(changeSet.getItemId());
				// Example: root A whose dependents are B, where B's are C and C's are A;
				// recursively this collects B, C and A, and stops at A because A is already
				// visited.
				getChangeSetDependencies(changeSet, dependencyChangeSets, dependencyChangeSetHandles, recursive, listOfChangesetsWhoseDependenciesHaveBeenComputed);

				if (!dependencyChangeSetHandles.isEmpty()) {
					IItem[] allDependencies =
							this.fetchItems(dependencyChangeSetHandles.toArray(new IItemHandle[dependencyChangeSetHandles.size()]),
									IRepositoryItemService.COMPLETE);
					ArrayList<ChangeSet> dependencies = new ArrayList<ChangeSet>(1);
					for (IItem dependency : allDependencies) {
						// if the change set has been delivered to the target stream, skip reporting it
						if (streamChangeSetIds.isEmpty() || !streamChangeSetIds.contains(dependency.getItemId())) {
							dependencies.add((ChangeSet) dependency);
						}
					}
					changeSetInfo.put(changeSet.getId(), dependencies);
				} else {
					// A root with no dependencies still gets an entry, mapped to an empty list.
					changeSetInfo.put(changeSet.getId(), new ArrayList<ChangeSet>());
				}
			}
		}

		return changeSetInfo;
	}

	// Accumulates into the two caller-owned lists: dependencyChangeSets holds ids for duplicate
	// checks and dependencyChangeSetHandles the matching handles in first-seen order, while the
	// visited list stops repeated walks and cycles.
	private void getChangeSetDependencies(ChangeSet changeSetHandle, List<UUID> dependencyChangeSets, List<IChangeSetHandle> dependencyChangeSetHandles,
	                                      boolean recursive, List<UUID> listOfChangesetsWhoseDependenciesHaveBeenComputed) throws TeamRepositoryException {
		final List<IChangeSetHandle> dependents = changeSetHandle.getDependents();
		if (dependents == null || dependents.isEmpty()) {
			return;
		}
		List<IChangeSetHandle> dependentsToWalk = new ArrayList<IChangeSetHandle>(1);
		for (IChangeSetHandle dependentHandle : dependents) {
			UUID itemId = dependentHandle.getItemId();
			// List containment keeps each dependency once per root even when several change sets
			// point to it.
			if (!dependencyChangeSets.contains(itemId)) {
				dependencyChangeSets.add(itemId);
				dependencyChangeSetHandles.add(dependentHandle);
			}
			// A change set can be recorded as a dependency yet not walked again if its own
			// dependents were already expanded.
			if (!listOfChangesetsWhoseDependenciesHaveBeenComputed.contains(itemId)) {
				// only if this is a new change set that hasn't been evaluated do we want to walk down its dependencies
				dependentsToWalk.add(dependentHandle);
			}
		}

		// Without recursion only the direct dependents of the first change set are collected; with
		// it, the unvisited dependents are fetched together and each is expanded depth-first.
		if (recursive && !dependentsToWalk.isEmpty()) {
			IItem[] allChangeSetsToConsider =
					this.fetchItems(dependentsToWalk.toArray(new IItemHandle[dependentsToWalk.size()]),
							IRepositoryItemService.COMPLETE);
			for (IItem item : allChangeSetsToConsider) {
				ChangeSet changeSet = (ChangeSet) item;
				if (changeSet != null) {
					listOfChangesetsWhoseDependenciesHaveBeenComputed.add(changeSet.getItemId());
					getChangeSetDependencies(changeSet, dependencyChangeSets, dependencyChangeSetHandles, recursive, listOfChangesetsWhoseDependenciesHaveBeenComputed);
				}
			}
		}
	}

	// Uses the source's own change sets but the target's effective ones, so a change set already
	// delivered into the target does not count as a difference.
	@Override
	public Collection<ChangeSet> calculateDeltaChangeSetsBetweenStreams(String sourceId, String targetId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			return calculateDeltaChangeSets(sourceId, false, targetId, true);
		} finally {
			updateInternalCounter("calculateDeltaChangeSetsBetweenStreams", start);
		}
	}

	// Both sides include delivered change sets, so changes delivered into the source are reported
	// too unless the target also has them.
	@Override
	public Collection<ChangeSet> calculateEffectiveDeltaChangeSetsBetweenStreams(String sourceId, String targetId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			return calculateDeltaChangeSets(sourceId, true, targetId, true);
		} finally {
			updateInternalCounter("calculateEffectiveDeltaChangeSetsBetweenStreams", start);
		}
	}

	// Both ids must resolve in the cache to a stream or a baseline; the result is every change set
	// matching the source predicate and not the target predicate, fetched complete.
	private Collection<ChangeSet> calculateDeltaChangeSets(String sourceId, boolean sourceIncludeEffective, String targetId, boolean targetIncludeEffective) throws TeamRepositoryException {
		if (sourceId == null) {
			throw new TeamRepositoryException("sourceId is null");
		}

		if (targetId == null) {
			throw new TeamRepositoryException("targetId is null");
		}

		Configuration source = this.cacheManager.getConfigurationFromCache(sourceId);
		if (source == null) {
			throw new TeamRepositoryException("source does not exist: " + sourceId);
		}
		if (!source.isStream() && !source.isBaseline()) {
			throw new TeamRepositoryException("source is not a stream or baseline: " + source);
		}

		Configuration target = this.cacheManager.getConfigurationFromCache(targetId);
		if (target == null) {
			throw new TeamRepositoryException("target does not exist: " + targetId);
		}
		if (!target.isStream() && !target.isBaseline()) {
			throw new TeamRepositoryException("target is not a stream or baseline: " + target);
		}

		ArrayList<ChangeSet> changeSets = new ArrayList<ChangeSet>();
		IPredicate sourcePredicate = getPredicateChangeSetsInConfiguration(source, sourceIncludeEffective);
		IPredicate targetPredicate = getPredicateChangeSetsInConfiguration(target, targetIncludeEffective);

		// change sets in the source but not in the target
		IPredicate deltaPredicate = sourcePredicate._and(targetPredicate._not());
		// The combined predicate is evaluated by a single change-set query on the server rather
		// than by comparing two lists in memory.
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT);
		query.filter(deltaPredicate);

		IItemQueryResult result = getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
		try {
			while (result.hasNext()) {
				// Handles are read in pages of at most 2048 and each page is fetched in one call,
				// bounding the size of each fetch.
				IItemHandle[] changeSetHandles = result.nextHandles(2048);
				IItem[] changeSetItems = this.fetchItems(changeSetHandles, IRepositoryItemService.COMPLETE);
				for (IItem changeSetItem : changeSetItems) {
					changeSets.add((ChangeSet) changeSetItem);
				}
			}
		} finally {
			// Closed in finally so the query result is released even when a fetch throws.
			result.close();
		}
		return changeSets;
	}

	/**
	 * Returns the predicate for getting the change sets in the given configuration.
	 */
	@Override
	public IPredicate getPredicateChangeSetsInConfiguration(Configuration configuration, boolean includeEffective) throws TeamRepositoryException {
		// Builds the predicate by walking up the alternating stream and baseline chain. Example:
		// stream S2 whose parent is baseline B1 of stream S1, and S1 has no parent, gives
		// parentStream = S2 or (parentStream = S1 and created at or before B1), combined with the
		// state check.
		long start = startCounter();
		try {
			// These asserts only run when assertions are enabled; otherwise a configuration that
			// is neither a stream nor a baseline is not rejected here.
			assert configuration != null;
			assert configuration.isStream() || configuration.isBaseline();

			IPredicate configPredicate = null;

			BaseChangeSetQueryModel.ChangeSetQueryModel csModel = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;

			// A stream owns every change set whose parent stream is itself, with no time limit.
			if (configuration.isStream()) {
				/* The CS whose parent stream is the configuration stream itself */
				configPredicate = csModel.parentStream()._eq(configuration);
			}

			// For a stream the walk starts at its parent baseline; for a baseline it starts at the
			// baseline itself.
			Configuration baseline = configuration.isBaseline() ? configuration :
					this.cacheManager.getConfigurationFromCache(configuration.getParent());

			// Each baseline adds the change sets of its parent stream created no later than the
			// baseline; the loop ends when the cache yields no configuration for a stream's
			// parent.
			while (baseline != null) {
				/* The CS from baselines in configuration stream and its ancestors */
				IPredicate baselinePredicate =
						csModel.parentStream()._eq(baseline.getParent())
								._and(csModel.creationTime()._ltOrEq(baseline.getCreationTime()));
				// The first clause becomes the predicate and later clauses are OR-ed onto it,
				// which covers a baseline input where no stream clause was set.
				configPredicate = (configPredicate == null) ? baselinePredicate : configPredicate._or(baselinePredicate);

				Configuration parent = this.cacheManager.getConfigurationFromCache(baseline.getParent());
				assert parent != null && parent.isStream();
				// Moves two levels up, from the baseline to its stream and then to that stream's
				// parent baseline.
				baseline = this.cacheManager.getConfigurationFromCache(parent.getParent());
			}

			// The state check applies to all owned change sets, but not to the delivered-change
			// branch added below.
			IPredicate csPredicate = csModel.state()._eq(2)._and(configPredicate);

			if (!includeEffective) {
				return csPredicate;
			}

			// Effective CS also include those delivered to the stream, or to the baseline's stream up to the baseline's creation
			BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel dcModel = BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel.ROOT;
			// Deliveries count only to the configuration itself: for a stream any delivery to it,
			// for a baseline deliveries to its stream created no later than the baseline;
			// ancestors' deliveries are not included.
			IPredicate dcPredicate = configuration.isStream() ? dcModel.targetStream()._eq(configuration) :
					dcModel.targetStream()._eq(configuration.getParent())
							._and(dcModel.creationTime()._ltOrEq(configuration.getCreationTime()));

			// Correlates each change set with DeliveredChange rows by matching the change set's
			// item id to the delivery's change-set item id, filtered by the delivery condition.
			IPredicate csDeliveredChangeExistsPredicate = csModel._exists(dcModel,
					csModel.itemId(),
					dcModel.changeSet().itemId(),
					dcPredicate);

			// A change set qualifies if it was delivered to the configuration or is owned through
			// the stream and baseline chain.
			return csDeliveredChangeExistsPredicate._or(csPredicate);
		} finally {
			updateInternalCounter("getPredicateChangeSetsInConfiguration", start);
		}
	}

	// Thin wrapper so every bulk fetch in this class goes through the same shared helper with the
	// repository item service.
	private IItem[] fetchItems(IItemHandle[] handles, String[] properties) throws TeamRepositoryException {
		return LocalConfigMgmtCommonUtil.fetchItems(getRepositoryItemService(), handles, properties);
	}

	// The unchecked cast trusts the caller's target type; a handle of another item type fails with
	// a ClassCastException where the result is assigned.
	private <I extends IItem, H extends IItemHandle> I fetchItem(H handle) throws TeamRepositoryException {
		@SuppressWarnings("unchecked")
		I item = (I) getRepositoryItemService().fetchItem(handle, RepositoryItemService.COMPLETE);
		return item;
	}

	// Records one DeliveredChange per source change set against the target stream; these are the
	// rows the effective-change-set predicate checks via target stream and creation time.
	@Override
	public void handleDeliverySessionUpdates(Collection<IChangeSetHandle> sourceChangeSetHandles, String targetStreamId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (sourceChangeSetHandles == null) {
				throw new TeamRepositoryException("Source changeset ids cannot be null");
			}

			if (targetStreamId == null) {
				throw new TeamRepositoryException("Target stream cannot be null");
			}

			// The target is resolved through getConfiguration, while the other lookups in this
			// class use the cache directly.
			final Configuration targetStream = this.getConfiguration(targetStreamId);
			if (targetStream == null || !targetStream.isStream()) {
				throw new TeamRepositoryException("Target configuration is not a valid stream: " + targetStreamId);
			}

			// One timestamp is taken before the transaction, so all deliveries in this call share
			// the same creation time and fall on the same side of any baseline's creation time.
			final Timestamp creationTime = this.getNextTimestamp();
			// All records are saved inside one transaction runnable; an empty handle collection
			// saves nothing.
			this.getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
				@Override
				public Void run() throws TeamRepositoryException {
					for (IChangeSetHandle sourceChangeSetHandle : sourceChangeSetHandles) {
						ChangeSet sourceChangeSet = fetchItem(sourceChangeSetHandle);
						// Each source change set must exist and be committed; the first one that
						// is not throws out of the runnable, and later handles are not processed.
						if (sourceChangeSet == null || !sourceChangeSet.getState().equals(ChangeSetState.COMMITTED_LITERAL)) {
							throw new TeamRepositoryException("Source changeset is not in a valid state: " + sourceChangeSetHandle);
						}

						IItemType deliverChangeItemType =
								IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliveredChange().getName(), "com.ibm.team.vvc");
						// The item type is looked up by the model's DeliveredChange name in the
						// com.ibm.team.vvc namespace and a new working copy is created for each
						// source change set.
						DeliveredChange deliverChangeWorkingCopy = (DeliveredChange) deliverChangeItemType.createItem();

						deliverChangeWorkingCopy.setChangeSet(sourceChangeSet);
						deliverChangeWorkingCopy.setTargetStream(targetStream);
						deliverChangeWorkingCopy.setContextId(IContext.PUBLIC);
						deliverChangeWorkingCopy.setCreationTime(creationTime);

						// Saved with the transaction-scoped save, so the record belongs to the
						// surrounding transaction.
						getRepositoryItemService().saveItemInTxn(deliverChangeWorkingCopy);
					}

					return null;
				}
			});
		} finally {
			updateInternalCounter("handleDeliverySessionUpdates", start);
		}
	}

	// Returns the string ids of configurations whose parent is the given stream or baseline,
	// optionally excluding archived ones.
	@Override
	public Collection<String> getChildren(String configurationId, boolean excludeArchived) throws TeamRepositoryException {
		long start = startCounter();
		try {
			ArrayList<String> children = new ArrayList<String>(1);
			if (configurationId == null) {
				// Thrown inside the try, so the external counter is still updated for this
				// failure.
				throw new IllegalArgumentException("configId must not be null");
			}

			Configuration configuration = this.cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new ItemNotFoundException("Configuration not found in repository: " + configurationId);
			}

			// the given config MUST be a stream or a baseline
			if (!configuration.isBaseline() && !configuration.isStream()) {
				throw new TeamRepositoryException("Input configuration should be a stream or a baseline only: " + configurationId);
			}

			BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
			// The parent is passed as a query argument, bound from the configuration's item handle
			// when the query runs.
			IPredicate predicate = model.parent()._eq(query.newItemHandleArg());
			if (excludeArchived) {
				predicate = predicate._and(model.archived()._isFalse());
			}
			query.filter(predicate);
			query.select(model.id());
			IDataQueryResult queryResult = this.getServerQueryService().queryData(query, new Object[]{configuration.getItemHandle()});
			try {
				while (queryResult.hasNext()) {
					IDataRow row = queryResult.nextDataRow();
					// Column 0 is the id, the only selected field.
					children.add(row.getString(0));
				}
			} finally {
				queryResult.close();
			}
			return children;
		} finally {
			// This method and getConfigurationDetails report to the external counter, while the
			// others above use the internal one.
			updateExternalCounter("getChildren", start);
		}
	}

	// Ids with no matching configuration are simply missing from the returned map; null or empty
	// input throws IllegalArgumentException.
	@Override
	public Map<String, IConfigurationDetails> getConfigurationDetails(Collection<String> configurationIds) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationIds == null) {
				throw new IllegalArgumentException("configurationIds must not be null");
			}

			if (configurationIds.isEmpty()) {
				throw new IllegalArgumentException("configurationIds must not be empty");
			}

			Map<String, IConfigurationDetails> result = new HashMap<String, IConfigurationDetails>(configurationIds.size());
			BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			Collection<Configuration> configs = new ArrayList<Configuration>(configurationIds.size());

			// The helper returns both the IN-clause predicate and the argument values it binds,
			// which must be passed together to the query.
			LocalConfigMgmtCommonUtil.InClauseObject inStringList = LocalConfigMgmtCommonUtil.inStringList(model.id(), query, configurationIds);
			query.filter(inStringList.predicate);
			// Distinct keeps a configuration from appearing more than once in the results.
			query.distinct();

			IItemQueryResult queryResult = getServerQueryService().queryItems(query, inStringList.values.toArray());
			try {
				while (queryResult.hasNext()) {
					// Same 2048-handle paging as the delta query; null fetch results are dropped.
					IItemHandle[] configurationHandles = queryResult.nextHandles(2048);

					IItem[] allConfigurations = getRepositoryItemService().fetchItems(configurationHandles, IRepositoryItemService.COMPLETE);
					for (IItem configurationItem : allConfigurations) {
						Configuration configuration = (Configuration) configurationItem;
						if (configuration != null) {
							configs.add(configuration);
						}
					}
				}
			} finally {
				queryResult.close();
			}

			// Details are built per configuration after the query is closed, using cache lookups
			// and contributor fetches.
			for (Configuration config : configs) {
				String parentId = null;
				String parentStreamId = null;
				String parentBaselineId = null;
				Collection<String> dependencies = null;
				String componentId = null;
				String projectAreaId = null;
				Contributor contributor = null;
				Contributor creatorContributor = null;
				try {
					IConfigurationHandle parentHandle = config.getParent();
					if (parentHandle != null) {
						Configuration parentConfig = this.cacheManager.getConfigurationFromCache(parentHandle);
						if (parentConfig != null) {
							parentId = parentConfig.getId();
							// A stream's parent is a baseline, so that baseline's parent gives the
							// parent stream; for S2 under baseline B1 of S1, parentId and
							// parentBaselineId are B1 and parentStreamId is S1.
							if (config.isStream()) {
								parentBaselineId = parentId;
								Configuration grandparent = this.cacheManager.getConfigurationFromCache(parentConfig.getParent());
								if (grandparent != null) {
									parentStreamId = grandparent.getId();
								}
							} else if (config.isBaseline()) {
								// A baseline's parent is its stream, so parentBaselineId stays
								// null.
								parentStreamId = parentId;
							}
						}
					}
					// An ItemNotFoundException from here through the contributor fetches drops
					// this configuration from the result instead of failing the whole call.
					dependencies = getDependencies(config.getId());
					Component component = this.cacheManager.getComponentFromCache(config.getComponent());
					if (component != null) {
						componentId = component.getId();
						if (component.getProjectAreaId() != null) {
							// The project area is reported as the string form of its UUID, and
							// stays null when the component has none.
							projectAreaId = component.getProjectAreaId().getUuidValue();
						}
					}

					IContributorHandle handle = config.getCreator();
					if (handle != null) {
						// Creator and last modifier are fetched separately; either stays null when
						// its handle is absent.
						creatorContributor = (Contributor) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
					}
					IContributorHandle modifiedByHandle = config.getModifiedBy();
					if (modifiedByHandle != null) {
						contributor = (Contributor) getRepositoryItemService().fetchItem(modifiedByHandle, IRepositoryItemService.COMPLETE);
					}

					// Keyed by the configuration's own id, so each requested id that resolved maps
					// to one details object.
					result.put(config.getId(), new ConfigurationDetails(config, creatorContributor, parentId,
							parentStreamId, parentBaselineId, componentId, projectAreaId, contributor, dependencies));
				} catch (ItemNotFoundException e) {
					// skip this configuration
				}
			}
			// Configurations skipped for missing items are absent, just like ids that matched
			// nothing.
			return result;
		} finally {
			updateExternalCounter("getConfigurationDetails", start);
		}
	}

}
