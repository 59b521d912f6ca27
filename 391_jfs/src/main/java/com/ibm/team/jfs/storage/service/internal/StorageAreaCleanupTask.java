package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.indexing.service.IPollingService;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel.ResourceQueryModel;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A task to delete resources from obsolete application storage areas.  After all these resources are deleted,
 * the storage area itself is archived and a change is recorded with the polling service so that it gets reindexed.
 *
 */
@AwareOfApplicationMigrationMode
public class StorageAreaCleanupTask extends AbstractAutoScheduledTask {

    private static final String STORAGE_AREA_NAMES_PROPERTY = "jfs.storageAreaCleanupNames";

    private static final String OLD_DISCOVERY_STORAGE_AREA_NAME = "com.ibm.team.repository.discovery.scr";

    private static final int SINGLE_PASS_LIMIT = 1000;

    @Override
    public String getTaskId() {
        return getClass().getSimpleName();
    }

    @Override
    public long getFixedDelay() {
        // Once a pass finds nothing left to do, -1 is returned instead of the inherited delay,
        // which runTask logs as disabling the task; cleanupFinished is never reset.
        return cleanupFinished ? -1 : super.getFixedDelay();
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        boolean anyCleanupDone = false;
        for (String storageAreaName : getStorageAreaNames()) {
            if (cleanupStorageArea(storageAreaName))
                anyCleanupDone = true;
        }
        // Set only when every listed area returned false in the same pass, so one area still busy
        // keeps the task scheduled for all of them.
        if (! anyCleanupDone) {
            cleanupFinished = true;
            LOGGER.debug("Storage area cleanup completed; task will be disabled"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the list of application storage area names that should be cleaned up
     * (according to jfs.storageAreaCleanupNames or the old discovery storage area by default).
     * 
     * @return the list of storage area names
     */
    private List<String> getStorageAreaNames() {
        // The property replaces the default entirely; entries are split on commas and trimmed, so
        // " a , b" yields "a" and "b".
        String csListValue = System.getProperty(STORAGE_AREA_NAMES_PROPERTY, OLD_DISCOVERY_STORAGE_AREA_NAME);
        String[] values = csListValue.split(","); //$NON-NLS-1$

        List<String> valueList = new ArrayList<String>(values.length);
        for (String value : values) {
            valueList.add(value.trim());
        }
        return valueList;
    }

    /**
     * Attempt to clean up the specified storage area.
     * 
     * @param storageAreaName name of the storage area
     * @return true if we should periodically revisit this storage area, or false if we're done
     */
    private boolean cleanupStorageArea(String storageAreaName) {
        IResourceServiceInternal resourceService = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
        IPollingService pollingService = (IPollingService) getService(IPollingService.class);
        try { 

            // If the named storage area isn't in use, we have nothing to do.
            IApplicationStorageArea storageArea = getStorageArea(storageAreaName);
            if (storageArea == null)
                return false;

            // Seeding 0 on first sight keeps the unboxing at the previousCount addition from
            // failing; an area that is already archived and empty also gets an entry here.
            if (! storageAreasProcessed.containsKey(storageAreaName)) {
                storageAreasProcessed.put(storageAreaName, 0);
                LOGGER.debug(NLS.bind("Starting cleanup of obsolete storage area \"{0}\"", storageAreaName)); //$NON-NLS-1$
            }

            // Get a list of some resources contained in the storage area
            // and attempt to forced delete those resources via the resource
            // service.
            int count = 0;
            IResource[] resources = getResourcesInStorageArea(storageAreaName, false);
            for (IResource resource : resources) {
                resourceService.forcedDelete(resource);
                count++;
            }
            if (count != 0) {
                Integer previousCount = storageAreasProcessed.get(storageAreaName);
                // Running total across passes, e.g. 1000 then 250 gives 1250.
                Integer total = count + previousCount;
                storageAreasProcessed.put(storageAreaName, total);
                LOGGER.debug(NLS.bind("Deleted {0} resources in obsolete storage area \"{1}\"", total, storageAreaName)); //$NON-NLS-1$
            }

            // If the limit for the single pass is reached, return now to try
            // again next pass.
            if (count >= SINGLE_PASS_LIMIT) {
                return true;
            }

            // If we reach here, there are no more resources to delete.  Archive
            // the storage area and tell the polling service about the change so
            // that it gets reindexed.
            if (! storageArea.isArchived()) {
                resourceService.archiveResourceNoAccessCheck(storageArea);
                pollingService.recordChange(storageArea, storageArea.getAuthKey());
                LOGGER.debug(NLS.bind("Triggered reindex of obsolete storage area \"{0}\"", storageAreaName)); //$NON-NLS-1$
                LOGGER.debug(NLS.bind("Finished cleanup of obsolete storage area \"{0}\" - deleted {1} resource(s)",  //$NON-NLS-1$ 
                        storageAreaName, storageAreasProcessed.get(storageAreaName)));
            }
            return false;

        } catch (Throwable e) {
            // Each failing name is logged once for the life of this task instance. Returning false
            // counts the failed area as done for this pass.
            if (! storageAreaErrorLogged.contains(storageAreaName)) {
                LOGGER.error(NLS.bind("Error while cleaning up obsolete storage area \"{0}\"", storageAreaName), e); //$NON-NLS-1$
                storageAreaErrorLogged.add(storageAreaName);
            }
            return false;
        }
    }

    /**
     * Find the named IApplicationStorageArea, or null if it doesn't exist.
     * Log warnings if the name resolves to anything other than a single IApplicationStorageArea.
     * 
     * @param storageAreaName the name to look for
     * @return the resource, or null if not found
     * @throws TeamRepositoryException if something goes wrong
     */
    private IApplicationStorageArea getStorageArea(String storageAreaName) throws TeamRepositoryException {
        // Search for the resource whose URI is storage/<name>
        String url = "storage/" + storageAreaName;//$NON-NLS-1$
        IItemQuery itemQuery = Queries.getURIQuery();
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        IItemQueryResult result = queryService.queryItems(itemQuery, new Object[]{url});
        List<IItemHandle> resultList = result.toList();

        // No match means the area is not in use. More than one match, or a match that is not a
        // storage area handle, is refused with a warning so that unrelated resources are not
        // cleaned up.
        if (resultList.size() == 0) {
            return null;
        } else if (resultList.size() > 1) {
            LOGGER.warn(NLS.bind("The name \"{0}\" resolves to more than one resource, so it must not be a storage area - not cleaning up", storageAreaName)); //$NON-NLS-1$
            return null;
        } else {
            IItemHandle handle = resultList.get(0);
            if (handle instanceof IApplicationStorageAreaHandle) {
                return (IApplicationStorageArea) repositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
            } else {
                LOGGER.warn(NLS.bind("The name \"{0}\" resolves to a resource that is not a storage area - not cleaning up", storageAreaName)); //$NON-NLS-1$
                return null;
            }
        }
    }

    /**
     * Returns up to SINGLE_PASS_LIMIT resources whose URI lies under the given storage area.
     * 
     * @param storageAreaName name of the storage area
     * @param archived passed on to the filter, which does not use it
     * @return the fetched resources
     * @throws TeamRepositoryException if the query or fetch fails
     */
    private IResource[] getResourcesInStorageArea(String storageAreaName, boolean archived) throws TeamRepositoryException {
        IRepositoryItemService itemService = repositoryItemService();
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);

        // Build and perform the query
        ResourceQueryModel queryModel = ResourceQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        itemQuery.filter(getFilterPredicate(storageAreaName, archived));
        // Bounds each pass to one batch, and this limit is what the count check in
        // cleanupStorageArea compares against.
        itemQuery.setResultLimit(SINGLE_PASS_LIMIT);
        IItemQueryResult result = queryService.queryItems(itemQuery, IServerQueryService.EMPTY_PARAMETERS);

        IItem[] items = itemService.fetchItems(result.toHandleArray(), IRepositoryItemService.COMPLETE);
        IResource[] resources = new IResource[items.length];
        // Any fetched item that is not an IResource throws ArrayStoreException here, which
        // cleanupStorageArea catches.
        System.arraycopy(items, 0, resources, 0, items.length);
        return resources;
    }

    private IPredicate getFilterPredicate(String storageAreaName, boolean archived) {
        ResourceQueryModel queryModel = ResourceQueryModel.ROOT;
        // The trailing "/%" matches only URIs below the area, e.g. "storage/x/doc" but not
        // "storage/x" itself, so the storage area resource is never deleted here and stays
        // available to archive.
        String urlPattern = "storage/" + storageAreaName + "/" + "%";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        IPredicate filterPredicate = queryModel.uri()._like(urlPattern);

        return filterPredicate;
    }

    private IRepositoryItemService repositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
    private static final Log LOGGER = LogFactory.getLog(StorageAreaCleanupTask.class);

    private boolean cleanupFinished;

    /**
     * Cumulative deletions per area name, kept in memory only for this task instance.
     */
    private Map<String, Integer> storageAreasProcessed = new HashMap<String, Integer>();

    private Set<String> storageAreaErrorLogged = new HashSet<String>();

}
