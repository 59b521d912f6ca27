package com.ibm.team.enterprise.build.buildmap.compatability.maintenance;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.internal.IBuildMapMigrationInfoService;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseQueuedDeletionQueryModel;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.ResourceFilter;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maintains queued buildmap deletions. It records buildmaps to delete, walks buildmap chains
 * against a keep count and build result times, and deletes archived JFS buildmap history for
 * definitions whose results all postdate migration.
 */
public class BuildMapMaintenanceService extends AbstractService implements IBuildMapMaintenanceService {
    public static Log logger = LogFactory.getLog(BuildMapMaintenanceService.class);
	private static final String PROMOTION_ELEMENT = "com.ibm.team.enterprise.promotion.build";
	private static final String PROMOTION_ELEMENT_IBMI = "com.ibm.team.enterprise.ibmi.promotion.build";
	private static final String PROPERTY_SOURCE_DEFINITION = "team.enterprise.promotion.sourceDefinition";
	private static final String PROPERTY_TARGET_DEFINITION = "team.enterprise.promotion.targetDefinition";

	/**
	 * Enqueue a buildmap state handle for deletion processing. It is the callers responsibility to ensure that an "older"
	 * buildmap is not queued for deletion when a "newer" one has already been queued for deletion. This method is not
	 * a defense against such a mistake.
	 */
	public void queueBuildMapForDeletion(IBuildMapHandle stateHandle) throws TeamRepositoryException {
		IBuildMap buildmap;
		// A full IBuildMap is used directly. A handle is fetched complete first.
		if (stateHandle instanceof IBuildMap) buildmap = (IBuildMap)stateHandle;
		else buildmap = (IBuildMap) getService(IRepositoryItemService.class).fetchState(stateHandle, IRepositoryItemService.COMPLETE);

		QueuedDeletion deletion = null;

		// without a build result, record the state on the deletion entry for this buildmap
		if (buildmap.getBuildResult() == null) {
			// Entries are matched by buildmap item id, so every state of the same buildmap
			// collects on one entry.
			deletion = getQueuedDeletion(stateHandle);
			if (deletion == null) {
				deletion = (QueuedDeletion)IItemType.IRegistry.INSTANCE.
					getItemType(BuildmapPackage.eINSTANCE.getQueuedDeletion().getName(),
						"com.ibm.team.enterprise.build.buildmap").createItem();
				deletion.setBuildmap(stateHandle);
				deletion.setBuildDefinition(buildmap.getBuildDefinition());
			}

			// The state id is recorded on a working copy. isWorkingCopy below then selects it for
			// saving.
			deletion = (QueuedDeletion)deletion.getWorkingCopy();
			deletion.getStates().add(stateHandle.getStateId());
		} else {
			// see if there's an existing deletion for the definition
			// if not, create it
		    if (!existsQueuedDeletion(buildmap.getBuildDefinition())) {
		        if (logger.isTraceEnabled()) logger.trace("Creating QueuedDeletion because there currently isn't one for build definition "+buildmap.getBuildDefinition().getItemId().getUuidValue()+" and we should probably check JFS again");
		        deletion = (QueuedDeletion)IItemType.IRegistry.INSTANCE.
		            getItemType(BuildmapPackage.eINSTANCE.getQueuedDeletion().getName(),
		                    "com.ibm.team.enterprise.build.buildmap").createItem();
		        deletion.setBuildmap(stateHandle);
		        deletion.setBuildDefinition(buildmap.getBuildDefinition());
		    }
		    // otherwise there's a deletion already queued, don't modify the db again
		}

		// if we have a dirty deletion instance, commit it
		if (deletion != null && deletion.isWorkingCopy()) {
		    if (logger.isTraceEnabled()) logger.trace("Saving QueuedDeletion ["+deletion.getItemId().getUuidValue()+"] for buildmap "+buildmap.getItemId().getUuidValue()+" and build definition "+deletion.getBuildDefinition().getItemId().getUuidValue());
			saveQueuedDeletion(deletion);
		}
	}

	/**
	 * Processes the queued deletions: deletes the JFS buildmap history of build definitions
	 * that only have post-migration build results (if enabled), and removes queued deletion
	 * entries whose buildmaps no longer exist.
	 */
	public void deleteBuildMaps() throws TeamRepositoryException {
	    if (logger.isTraceEnabled()) logger.trace("Beginning buildmap maintenance deletion processing");
		IItem[] items = getAllQueuedDeletions();

		if (logger.isDebugEnabled()) logger.debug("found " + items.length + " queued deletion entries");

		// Maps involved in lookup of promotion definitions for a given build definition
		Map<UUID, Set<UUID>> sourceMap = new HashMap<UUID,Set<UUID>>();
		Map<UUID, Set<UUID>> targetMap = new HashMap<UUID,Set<UUID>>();

		// Map to track which timestamps we've already queried
		Map<UUID, Timestamp> earliestCreationMap = new HashMap<UUID,Timestamp>();

		Set<UUID> buildDefinitions = new HashSet<UUID>();
		Collection<QueuedDeletionHandle> toDelete = new ArrayList<QueuedDeletionHandle>();

		// preliminary run through queued items constructing collections of pertinent data.
		for (IItem item : items) {
			if (item != null) {
				QueuedDeletion deletion = (QueuedDeletion)item;
				// Definitions of stale entries are included too, so their JFS history is still
				// considered.
				buildDefinitions.add(deletion.getBuildDefinition().getItemId());
				// check for stale deletion records. don't bother to attempt processing deletion records for buildmaps that are already deleted
				if (!getService(IRepositoryItemService.class).itemExists(deletion.getBuildmap())) {
					toDelete.add(deletion);
				}
			}
		}

		// JFS history deletion runs only when this config property is true. The stale-entry
		// cleanup below runs either way.
		if (getBooleanConfigProperty("BuildMapMaintenance.deleteJFS")) {
		    if (logger.isDebugEnabled()) logger.debug("searching through "+buildDefinitions.size()+" build definitions for only post-migration build results");

		    // find all buildDefinitions where the migration info has been completed and the
		    // oldest build result time is after the migration completion time
		    buildDefinitions = findBuildDefinitionsWithOnlyNewBuildResults(buildDefinitions, sourceMap, targetMap,earliestCreationMap);

		    if (logger.isDebugEnabled()) logger.debug("Found "+buildDefinitions.size()+" build definitions with no JFS buildmap references");

		    if (!buildDefinitions.isEmpty()) {
		        deleteJFSBuildMaps(buildDefinitions);
		    }
		}
		else {
            logger.debug("skipping JFS deletion processing because advanced property is set to False");
		}

		// perform backing DB deletion for entries we know are stale
		for (QueuedDeletionHandle h : toDelete) {
            if (logger.isDebugEnabled())
                logger.debug("deleting queued deletion entry " + h.getItemId().getUuidValue());
            deleteQueuedDeletion(h);
        }
	}

	/**
	 * The number of build maps (at a minimum) to keep, regardless of time or other factors.
	 */
	public int getKeepCount() {
	    // The newest two buildmaps of every chain are never deleted.
	    return 2;
	}

	/**
	 * Conditionally performs the deletion operation for a buildmap chain.
	 * If changes are made to the deletion, they will be committed in this method.
	 * @throws TeamRepositoryException
	 */
	protected void doDeleteBuildMap(QueuedDeletion deletion, Map<UUID, Set<UUID>> sourceMap, Map<UUID, Set<UUID>> targetMap, Map<UUID, Timestamp> earliestCreationMap) throws TeamRepositoryException {
		// walk through them, one by one, for each build definition and check against the keep count
		IBuildMapHandle nextHandle = deletion.getBuildmap();
		boolean performedDeletion = false;
		// Starts at -1 because the increment comes first in the loop. The newest buildmap gets
		// index 0, so with a keep count of 2, indices 0 and 1 are always kept.
		int i = -1;
		while (nextHandle != null) {
			i++;
			IBuildMap buildMap = null;
			if (nextHandle.hasStateId()) {
				buildMap = (IBuildMap) getService(IRepositoryItemService.class).
					fetchState(nextHandle, IRepositoryItemService.COMPLETE);
			}
			else {
				buildMap = (IBuildMap) getService(IRepositoryItemService.class).
					fetchItem(nextHandle, IRepositoryItemService.COMPLETE);
			}
			// The predecessor is read before any continue below. Every branch ends in continue, so
			// this line alone advances the walk to older states.
			nextHandle = (IBuildMapHandle)buildMap.getPredecessorState();
			// always keep at least keep-count number of revisions
			if (i < getKeepCount()) {
	            if (logger.isTraceEnabled()) logger.trace("Keeping buildmap " + slug(buildMap)+  " because there are only " + i + " newer revisions");
				continue; // get next element
			}

			// quick check to see if we've already queued it.
			if (deletion.getStates().contains(buildMap.getStateId())) {
				// record that the state will have been deleted
				deletion = (QueuedDeletion)deletion.getWorkingCopy();
				deletion.getStates().remove(buildMap.getStateId());
				performedDeletion = true;
				continue;
			}

			if (buildMap.getBuildResult() == null) {
			    IBuildDefinitionHandle source = null;

                // firstly check if promoted buildmap slugs is set
                if (buildMap.getPromotedSourceBuildMapSlug() != null && !buildMap.getPromotedSourceBuildMapSlug().isEmpty()) {
                    try {
                        IBuildMapHandle srcHandle =  (IBuildMapHandle) Location.location(
                                new URI(buildMap.getPromotedSourceBuildMapSlug())).getItemHandle();
                        IBuildMap srcBuildMap = (IBuildMap) getService(
                                IRepositoryItemService.class).fetchState(
                                srcHandle, IRepositoryItemService.COMPLETE);

                        source = srcBuildMap.getBuildDefinition();
                    } catch (final Exception e) {
                        if (logger.isDebugEnabled())
                            logger.debug(
                                            "Unrecognized format of promoted buildmap slug ("
                                                    + buildMap
                                                    .getPromotedSourceBuildMapSlug()
                                                    + "), examining all possible promotion definitions",
                                    e);
                        // if slug is jacked, use the promotion elements.
                    }
                }

                // find out what's the oldest time stamp for this buildmap
                Timestamp time = getEarliestCreationTimestamp(buildMap.getBuildDefinition(),source, sourceMap, targetMap, earliestCreationMap);

                // then check freshness, only delete if the oldest build result rev is newer than the buildmap revision
                if (time.after((Date) buildMap.modified())) {
                    // The oldest build result of this definition and its possible promotion
                    // definitions is newer than the buildmap, so the buildmap counts as deletable.
                    // With no build results at all, time is Long.MAX_VALUE, so this is always
                    // true.
                    performedDeletion = true;
                    continue;
                }

                if (logger.isTraceEnabled()) logger.trace("Keeping buildmap " + slug(buildMap) + " because we there was a build result with time " + time + " that was before buildmap's time of " + buildMap.modified());

				// we know it's "new", keep it.
				continue;
			}

			// if it's connected to a build result that still exists, keep it.
			if (getService(IRepositoryItemService.class).itemExists(buildMap.getBuildResult())) {
                if (logger.isTraceEnabled()) logger.trace("Keeping buildmap " + slug(buildMap) + " because build result still exists");
				continue;
			}

			// the build result is gone, so the buildmap can be deleted.
			performedDeletion = true;
			continue;
		}

		// An entry with no states left is removed. Otherwise it is saved only when a working copy
		// was made here.
		if (performedDeletion) {
			// if no queued states remain, delete the entry too.
			if (deletion.getStates().isEmpty()) {
				deleteQueuedDeletion(deletion);
			}
			else if (deletion.isWorkingCopy()){ // we don't always generate the working copies
				// if we changed the deletion, commit it. Otherwise assume someone else committed their copy.
				saveQueuedDeletion(deletion);
			}
		}
	}

    private Set<UUID> findBuildDefinitionsWithOnlyNewBuildResults(
            Set<UUID> buildDefinitions,
            Map<UUID, Set<UUID>> sourceMap, Map<UUID, Set<UUID>> targetMap,
            Map<UUID, Timestamp> earliestCreationMap) {
        Set<UUID> results = new HashSet<UUID>();

        for (UUID uuid : buildDefinitions) {
            try {
                MigrationInfo info = getService(IBuildMapMigrationInfoService.class).queryMigrationInfo(uuid);
                if (info == null) {
                    if (logger.isTraceEnabled()) logger.trace("For Build Definition " + uuid.getUuidValue() + " Migration info is null, so no need to check build result timestamps");
                    continue;
                }
                Timestamp time = getEarliestCreationTimestamp(bldDefHandle(uuid),null, sourceMap, targetMap, earliestCreationMap);

                if (logger.isTraceEnabled()) logger.trace("For Build Definition " + uuid.getUuidValue() + " oldest earliest timestamp is " + time + " Migration was done at "+info.getModified());

                // A definition is selected only when its migration state value is at least 3 and
                // the migration info was modified before the earliest build result. A definition
                // with no build results (Long.MAX_VALUE) passes the time test.
                if (info.getState().getValue() >= 3 &&
                        info.modified().before(time)) {
                    results.add(uuid);
                }
            } catch (TeamRepositoryException e) {
                logger.warn("Failed to successfully discover migration time information for buildDefinition " + uuid.getUuidValue());
                // ignore, if we don't know then we don't delete
            }
        }

        return results;
    }

    /**
     * Finds earliest creation time for the build definition and possible promotions of the build definition.
     * If no build result is found for the buildDefinition, a timestamp of Long.MAX_VALUE is used instead.
     */
    protected Timestamp getEarliestCreationTimestamp(IBuildDefinitionHandle target, IBuildDefinitionHandle source, Map<UUID, Set<UUID>> sourceMap, Map<UUID, Set<UUID>> targetMap, Map<UUID, Timestamp> earliestCreationMap) throws TeamRepositoryException {
        // Starts at Long.MAX_VALUE so any real timestamp is smaller. If no handle has a build
        // result, Long.MAX_VALUE is returned.
        Timestamp result = new Timestamp(Long.MAX_VALUE);

        // The promotion definitions come first and the target is appended last, so the target's
        // own results always take part in the minimum.
        List<IBuildDefinitionHandle> temp = Arrays.asList(getPossiblePromotionDefinitions(target, source, sourceMap, targetMap));
        List<IBuildDefinitionHandle> allHandles = new ArrayList<IBuildDefinitionHandle>(temp.size()+1);
        allHandles.addAll(temp);
        allHandles.add(target); // add the original, too.
        for (IBuildDefinitionHandle handle : allHandles) {
            // Each definition is queried at most once per map. The map lives for one
            // deleteBuildMaps run, so later buildmaps of the same definition reuse the stored
            // value.
            if (!earliestCreationMap.containsKey(handle.getItemId())) {
                earliestCreationMap.put(handle.getItemId(), queryEarliestBuildResultTimestamp(handle));
            }
            Timestamp time = earliestCreationMap.get(handle.getItemId());

            // smaller of the time and the return value
            result = (result.before(time) ? result : time);
        }
        return result;
    }

    /**
     * Queries the Timestamp value of the oldest build result for the build definition else returns a Timestamp with value of Long.MAX_VALUE
     */
    protected Timestamp queryEarliestBuildResultTimestamp(IBuildDefinitionHandle bldDef) throws TeamRepositoryException {
        BaseBuildResultQueryModel.BuildResultQueryModel model = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        query.filter(model.buildDefinition()._eq(query.newItemHandleArg()));

        // selects the earliest modified and build start times; only the modified time is used
        query.select(query.min(model.modified()),query.min(model.buildStartTime()));
        IDataQueryResult result = getService(IServerQueryService.class).queryData(query, new Object[] { bldDef.getItemId() });
        try {
            // The result is closed in finally whether or not a row was read.
            if (result.hasNext()) {
                IDataRow r = result.nextDataRow();
                // min over no matching rows gives null, which falls through to Long.MAX_VALUE.
                Timestamp time = r.getTimestamp(0);
                if (time != null) return time;
            }
        } finally { result.close(); }

        // if build definition has no valid build results, no buildmap is considered older than its results
        return new Timestamp(Long.MAX_VALUE);
    }

    /**
     * Returns a possibly empty array of promotion definitions for the given build definitions
     * @throws TeamRepositoryException
     */
    protected IBuildDefinitionHandle[] getPossiblePromotionDefinitions(IBuildDefinitionHandle target, IBuildDefinitionHandle source, Map<UUID,Set<UUID>> sourceMap, Map<UUID,Set<UUID>> targetMap) throws TeamRepositoryException {
        // populate the promotion element maps
        populatePromotionMaps(sourceMap, targetMap);

        Set<UUID> promoDefs = targetMap.get(target.getItemId());
        // With no promotions into the target, the result is empty. If the source has no
        // promotions, or there is no source, the target's full set is used unchanged. An empty
        // intersection yields an empty array.
        if (promoDefs != null && ! promoDefs.isEmpty()) {
            // if we have a source, compute the intersection of the targets and that source
            if (source != null) {
                Set<UUID> srcPromoDefs = sourceMap.get(source.getItemId());
                if (srcPromoDefs != null && !srcPromoDefs.isEmpty()) {
                    // find the intersection, only calling retainAll one time
                    promoDefs = new HashSet<UUID>(promoDefs);
                    promoDefs.retainAll(srcPromoDefs);
                }
            }

            // generate a handle for every item id
            IBuildDefinitionHandle[] result = new IBuildDefinitionHandle[promoDefs.size()];
            int i = 0;
            for (UUID uuid : promoDefs) {
                result[i++] =  bldDefHandle(uuid);
            }
            return result;
        }
        return new IBuildDefinitionHandle[0]; // empty array for no matches
    }

    /**
     * Populate the source and target maps if they are empty
     * @throws TeamRepositoryException
     */
    protected void populatePromotionMaps(Map<UUID,Set<UUID>> sourceMap, Map<UUID,Set<UUID>> targetMap) throws TeamRepositoryException {
        // The maps are filled only when both are empty. If no definition carries a promotion
        // element, both stay empty and the query runs again on every call.
        if (sourceMap.isEmpty() && targetMap.isEmpty()) {
            // find all build definitions with either promotion element
            BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel model = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            IPredicate pred = model.configurationElements().elementId()._in(new String[] {PROMOTION_ELEMENT, PROMOTION_ELEMENT_IBMI});
            query.filter(pred);
            IItemQueryResult result = getService(IServerQueryService.class).queryItems(query, new Object[0]);
            try {
                IItem[] items = Utils.getItemsFromRepository(getService(IRepositoryItemService.class), result.toHandleArray(),
                        new String[] {IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS});
                for (IItem item : items) {
                    if (item != null && item instanceof IBuildDefinition) {
                        IBuildDefinition bd = (IBuildDefinition)item;
                        // When a definition has both elements, the non-IBMi one is used.
                        IBuildConfigurationElement elem = bd.getConfigurationElement(PROMOTION_ELEMENT);
                        if (elem == null)
                        	elem = bd.getConfigurationElement(PROMOTION_ELEMENT_IBMI);
                        if (elem != null) {
                            UUID src = UUID.valueOf(elem.getConfigurationProperty(PROPERTY_SOURCE_DEFINITION).getValue());
                            UUID tgt = UUID.valueOf(elem.getConfigurationProperty(PROPERTY_TARGET_DEFINITION).getValue());

                            // sourceMap is keyed by a promotion's source definition, and targetMap
                            // by its target definition. Each maps to the item ids of the promotion
                            // definitions naming it.
                            if (!sourceMap.containsKey(src)) sourceMap.put(src, new HashSet<UUID>());
                            sourceMap.get(src).add(bd.getItemId());

                            if (!targetMap.containsKey(tgt)) targetMap.put(tgt, new HashSet<UUID>());
                            targetMap.get(tgt).add(bd.getItemId());
                        }
                    }
                }
            } finally { result.close(); }
        }
    }

	private void deleteJFSBuildMaps(Set<UUID> buildDefinitions) {
	    // iterate through both possible storage areas to delete the history of archived resources for the provided build definitions
	    ResourceFilter archivedResourceFilter = new ResourceFilter();
	    archivedResourceFilter.setLiveResourceIncluded(false);
	    archivedResourceFilter.setArchivedResourceIncluded(true);

	    BuildmapResourceCollector buildmapCollector = new BuildmapResourceCollector(buildDefinitions,null);
	    try {
	        // Only archived revisions are collected, so the names gathered are buildmaps in the
	        // given definitions that have history in this storage area.
	        getService(IStorageService.class).collectResources("enterprise_buildmap", archivedResourceFilter, buildmapCollector, null);
            doDeleteJFSBuildMaps("enterprise_buildmap",buildmapCollector.getToDelete());
            // The same collector is reused for the second storage area. Clearing it stops names
            // found under enterprise_buildmap from being deleted again under teamz_buildmap.
            buildmapCollector.getToDelete().clear();

            getService(IStorageService.class).collectResources("teamz_buildmap", archivedResourceFilter, buildmapCollector, null);
            doDeleteJFSBuildMaps("teamz_buildmap",buildmapCollector.getToDelete());
        } catch (JfsException e) {
            logger.warn("An exception occured attempting to gather historical buildmap information",e);
        }
    }

    private void doDeleteJFSBuildMaps(String storage_area, Collection<String> resourceNames) {
        if (logger.isTraceEnabled()) logger.trace("Found "+resourceNames.size()+" buildmaps with possible historical entries to delete in storage area "+storage_area);
        for (String name : resourceNames) {
            // fetch the latest revision and walk back to the newest one that isn't deleted
            IResource resource = null;
            try {
                resource = getService(IStorageService.class).fetchResource(storage_area, name, StorageOptions.fetchLastRevision());
                // Deletion of history is issued against the newest revision that isn't deleted. If
                // every revision is deleted, the walk ends at null and the name is skipped.
                while (resource != null && resource.isDeleted()) {
                    resource = resource.getPredecessor();
                }
            } catch (JfsException e) {
                logger.warn("Exception attempting to fetch "+name,e);
            }
            if (resource == null) continue;
            try {
                getService(IStorageService.class).deleteResource(resource, StorageOptions.deleteHistory());
            } catch (JfsException e) {
                logger.warn("Exception attempting to delete history for "+name,e);
            }
        }
    }

    public void saveQueuedDeletion(QueuedDeletion deletion) throws TeamRepositoryException {
		getService(IRepositoryItemService.class).saveItem(deletion);
	}

	public void deleteQueuedDeletion(QueuedDeletionHandle deletion) throws TeamRepositoryException {
		getService(IRepositoryItemService.class).deleteItem(deletion);
	}

	/**
	 * Returns array of all the queued deletions in the system.
	 * @throws TeamRepositoryException
	 */
	public IItem[] getAllQueuedDeletions() throws TeamRepositoryException {
	    BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel model = BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel.ROOT;
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

		// query for handles, then use the item service to fetch states for each handle
		IItemQueryResult result = getService(IServerQueryService.class).queryItems(query, new Object[0]);
		try {
			return Utils.getItemsFromRepository(getService(IRepositoryItemService.class), result.toHandleArray(),
					IRepositoryItemService.COMPLETE);
		}
		finally {
			result.close();
		}
	}

	/**
	 * Return the QueuedDeletion with the matching buildmap.
	 * @param handle
	 * @return Matching QueuedDeletion or null
	 * @throws TeamRepositoryException
	 */
	private static IItemQuery QUERY;
	/**
	 * The query is built once, lazily, and shared by all instances through the static field. It
	 * takes the buildmap item id as its only argument.
	 */
	public QueuedDeletion getQueuedDeletion(IBuildMapHandle handle)
	throws TeamRepositoryException {
		if (QUERY == null) {
			BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel model = BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			query.filter(model.buildmap().itemId()._eq(query.newUUIDArg()));
			QUERY = query;
		}

		IItemQueryPage page = getService(IQueryService.class).queryItems(QUERY,
				new Object[] { handle.getItemId() }, 512);
		List l = page.getItemHandles();
		// If more than one entry matches, a warning is logged and the first one returned is used.
		if (l.size() > 0 && l.get(0) instanceof QueuedDeletionHandle) {
			if (l.size() > 1) BuildMapMaintenanceService.logger.warn("Unexpected number of QueuedDeletions found for buildmap: "+slug(handle));
			return (QueuedDeletion) getService(IRepositoryItemService.class).
				fetchItem((QueuedDeletionHandle)l.get(0), IRepositoryItemService.COMPLETE);
		}
		return null;
	}

	static private IDataQuery QUERY2;
    private boolean existsQueuedDeletion(IBuildDefinitionHandle handle) throws TeamRepositoryException {
        // Built once, lazily, and shared statically. It counts entries whose buildmap belongs to
        // the given definition.
        if (QUERY2 == null) {
            BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel model = BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel.ROOT;
            IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
            query.filter(model.buildmap().buildDefinition().itemId()._eq(query.newUUIDArg()));
            query.select(query.count(model.buildmap().itemId()));
            QUERY2 = query;
        }
        IDataQueryPage page = getService(IQueryService.class).queryData(QUERY2,
                new Object[] { handle.getItemId() }, 512);
        // A count query yields a single row, so row 0 holds the count even when nothing matches.
        IDataRow r = page.getRow(0);
        if (r.getInt(0) > 0) return true;
        return false;
    }

    protected String slug(IAuditableHandle handle) {
        // Relative URI of the state location, used in log messages.
        return Location.stateLocation(handle, null).toRelativeUri().toString();
    }

    protected IBuildDefinitionHandle bldDefHandle(UUID uuid) {
        // The handle carries only the item id and no state id.
        return (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
    }
}
