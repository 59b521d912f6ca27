/*
 * Follows the same cache-loading flow as the build map loader but holds build map handles instead
 * of complete items, so it never fetches item contents. Supplied IBuildMap items and handles go
 * into the list as handles, UUID strings become new handles, and with no inputs every handle found
 * by querying build maps for the build result is kept. The results, lookup maps keyed by item
 * UUID, the repository and the build result go into the shared BuildCacheItemBuildMapHandle. The
 * supplied-input path always merges and marks the entry partial; the query path replaces or merges
 * according to append and marks the entry complete only when usage is unset.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * call returns this loader once the entry is filled; execute runs it inline and returns the handle
 * list.
 */
public class BuildCacheLoadBuildMapHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<IBuildMapHandle>, Callable<IBuildCacheLoad> {

    /**
     * The has... flags of this entry decide which of the list, the name map and the uuid map are
     * built and stored.
     */
    private final BuildCacheItemBuildMapHandle buildCacheItem;
    private final ITeamRepository repository;
    private final IBuildResultHandle buildResult;
    private final String buildResultId;
    private final IBuildCachePlatform.Platform platform;

    /**
     * If any of these six is non-null, only they are loaded and no query runs.
     */
    private final IBuildMap item;
    private final List<IBuildMap> items;
    private final IBuildMapHandle itemHandle;
    private final List<IBuildMapHandle> itemHandles;
    private final String itemString;
    private final List<String> itemStrings;

    /**
     * Read only by the query path: false clears the entry before loading, true merges into it.
     */
    private boolean append;
    /**
     * Stays -1 unless setUsage is called, in which case the query path marks the entry complete.
     */
    private int usage = -1;

    private boolean returnItemList;
    /**
     * Filled only when execute has set returnItemList; otherwise it stays null.
     */
    private List<IBuildMapHandle> itemList;

    private final IDebugger dbg;
    private final String simpleName;
    /**
     * Used only to check for cancellation in the paging loop, and nothing in this class cancels
     * it.
     */
    private final IProgressMonitor monitor;

    /**
     * Passes Platform.none as the platform.
     */
    public BuildCacheLoadBuildMapHandle(ITeamRepository repository, IBuildResultHandle buildResult, BuildCacheItemBuildMapHandle buildCacheItem,
            IBuildMap item, List<IBuildMap> items, IBuildMapHandle itemHandle, List<IBuildMapHandle> itemHandles, String itemString,
            List<String> itemStrings, IDebugger dbg) {
        this(repository, buildResult, IBuildCachePlatform.Platform.none, buildCacheItem, item, items, itemHandle, itemHandles, itemString, itemStrings,
                dbg);
    }

    public BuildCacheLoadBuildMapHandle(ITeamRepository repository, IBuildResultHandle buildResult, IBuildCachePlatform.Platform platform,
            BuildCacheItemBuildMapHandle buildCacheItem, IBuildMap item, List<IBuildMap> items, IBuildMapHandle itemHandle,
            List<IBuildMapHandle> itemHandles, String itemString, List<String> itemStrings, IDebugger dbg) {
        this.repository = repository;
        this.buildResult = buildResult;
        // A null build result gives a null id, which is stored in the cache unchanged.
        this.buildResultId = buildResult == null ? null : buildResult.getItemId().getUuidValue();
        this.platform = platform;
        this.buildCacheItem = buildCacheItem;
        this.item = item;
        this.items = items;
        this.itemHandle = itemHandle;
        this.itemHandles = itemHandles;
        this.itemString = itemString;
        this.itemStrings = itemStrings;
        this.dbg = dbg;
        this.simpleName = getClass().getSimpleName();
        this.monitor = new NullProgressMonitor();
    }

    @Override
    public List<IBuildMapHandle> execute() throws TeamRepositoryException {
        // Must come before call so that the list is kept for the return value.
        returnItemList = true;
        try {
            call();
        } catch (Exception e) {
            // Wraps every failure of call, so callers see only TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
        return itemList;
    }

    @Override
    public IBuildCacheLoad call() throws Exception {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName);
        }
        // Example: with item set and all other inputs null, the entry gets just that item,
        // whatever the repository holds for the build result.
        if (item != null || items != null || itemHandle != null || itemHandles != null || itemString != null || itemStrings != null) {
            // load items
            List<IBuildMapHandle> itemList = new ArrayList<IBuildMapHandle>();
            // IBuildMap items are stored here as handles without any repository fetch, so the list
            // can mix full items and bare handles.
            if (item != null) {
                itemList.add(item);
            }
            if (items != null) {
                itemList.addAll(items);
            }
            if (itemHandle != null) {
                itemList.add(itemHandle);
            }
            if (itemHandles != null) {
                itemList.addAll(itemHandles);
            }

            // Handles built from UUID strings carry a null state id; strings that fail the UUID
            // check are dropped without error.
            if (itemString != null && Verification.isUUID(itemString)) {
                itemList.add((IBuildMapHandle) IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null));
            }
            if (itemStrings != null) {
                List<IBuildMapHandle> handles = new ArrayList<IBuildMapHandle>();
                for (String itemId : itemStrings) {
                    if (Verification.isUUID(itemId)) {
                        handles.add((IBuildMapHandle) IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null));
                    }
                }
                itemList.addAll(handles);
            }

            // remove nulls
            itemList.removeAll(Collections.singleton(null));
            // create map by name
            Map<String, IBuildMapHandle> itemMapByName = new HashMap<String, IBuildMapHandle>();
            // create map by uuid
            Map<String, IBuildMapHandle> itemMapByUuid = new HashMap<String, IBuildMapHandle>();
            // update map by name and uuid
            for (IBuildMapHandle item : itemList) {

                // Both maps use the item UUID string as the key, so duplicate handles in the list
                // collapse to one map entry, the last one added.
                if (buildCacheItem.hasItemMapByName()) {
                    String itemName = item.getItemId().getUuidValue();
                    itemMapByName.put(itemName, item);
                }

                if (buildCacheItem.hasItemMapByUuid()) {
                    String itemUuid = item.getItemId().getUuidValue();
                    itemMapByUuid.put(itemUuid, item);
                }

            }

            // load cache
            buildCacheItem.setRepository(repository);
            buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
            buildCacheItem.setProcessArea(null);
            buildCacheItem.setProcessAreaId(null);
            buildCacheItem.setItemHandle(buildResult);
            buildCacheItem.setItemHandleId(buildResultId);
            // This path always marks the entry partial and merges into it; append and usage are
            // not read and the entry is never cleared.
            buildCacheItem.setPartial();
            if (buildCacheItem.hasItemList()) {
                buildCacheItem.addAllItemList(itemList);
            }
            if (buildCacheItem.hasItemMapByName()) {
                buildCacheItem.addAllItemMapByName(itemMapByName);
            }
            if (buildCacheItem.hasItemMapByUuid()) {
                buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
            }
            // Duplicates are included, since only nulls were removed.
            if (returnItemList) {
                this.itemList = itemList;
            }
        } else {
            // query items
            IQueryService queryClient = ((TeamRepository) repository).getQueryService();
            List<IBuildMapHandle> itemHandles = new ArrayList<IBuildMapHandle>();
            BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            IPredicate filter = model._isTypeOf(IBuildMap.ITEM_TYPE);
            // Selects build maps whose buildResult matches the given handle.
            filter._and(model.buildResult()._eq(buildResult));
            query.filter(filter);
            List<Object> parms = new ArrayList<Object>();
            int options = 512;
            IItemQueryPage resultPage = (IItemQueryPage) queryClient.queryItems(query, parms.toArray(), options);
            // Each later page is fetched by token from the next start position with the current
            // page size until hasNext is false.
            if (resultPage.getSize() > 0) {
                itemHandles.addAll(resultPage.getItemHandles());
                while (resultPage.hasNext() && !monitor.isCanceled()) {
                    resultPage = (IItemQueryPage) queryClient.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(),
                            resultPage.getSize());
                    itemHandles.addAll(resultPage.getItemHandles());
                }
            }
            // Nothing is fetched: the queried handles are used directly, and itemList is the same
            // list object as itemHandles.
            List<IBuildMapHandle> itemList = itemHandles;

            // remove nulls
            itemList.removeAll(Collections.singleton(null));
            // create map by name
            Map<String, IBuildMapHandle> itemMapByName = new HashMap<String, IBuildMapHandle>();
            // create map by uuid
            Map<String, IBuildMapHandle> itemMapByUuid = new HashMap<String, IBuildMapHandle>();
            // update map by name and uuid
            for (IBuildMapHandle item : itemList) {

                if (buildCacheItem.hasItemMapByName()) {
                    String itemName = item.getItemId().getUuidValue();
                    itemMapByName.put(itemName, item);
                }

                if (buildCacheItem.hasItemMapByUuid()) {
                    String itemUuid = item.getItemId().getUuidValue();
                    itemMapByUuid.put(itemUuid, item);
                }

            }

            // load cache
            buildCacheItem.setRepository(repository);
            buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
            buildCacheItem.setProcessArea(null);
            buildCacheItem.setProcessAreaId(null);
            buildCacheItem.setItemHandle(buildResult);
            buildCacheItem.setItemHandleId(buildResultId);
            // An unset usage of -1 marks the entry complete and any set usage marks it partial;
            // for example, setUsage(0) gives partial.
            if (usage == -1) {
                buildCacheItem.setComplete();
            } else {
                buildCacheItem.setPartial();
            }
            // set non append values
            if (!append) {
                // clear data
                buildCacheItem.clear();
                // Replace mode clears the data and platform entries, then sets the usage, platform
                // entry, list and maps from this query alone.
                buildCacheItem.clearPlatformEntry();
                // load data
                buildCacheItem.setUsage(usage);
                buildCacheItem.setPlatformEntry(platform, usage, itemList);
                if (buildCacheItem.hasItemList()) {
                    buildCacheItem.setItemList(itemList);
                }
                if (buildCacheItem.hasItemMapByName()) {
                    buildCacheItem.setItemMapByName(itemMapByName);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    buildCacheItem.setItemMapByUuid(itemMapByUuid);
                }
                // set append values
            } else {
                // Append mode adds this usage and merges the list and maps into the existing
                // contents; the platform entry is set as in replace mode.
                buildCacheItem.addUsage(usage);
                buildCacheItem.setPlatformEntry(platform, usage, itemList);
                if (buildCacheItem.hasItemList()) {
                    buildCacheItem.addAllItemList(itemList);
                }
                if (buildCacheItem.hasItemMapByName()) {
                    buildCacheItem.addAllItemMapByName(itemMapByName);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
                }
            }
            // Hands out the queried list only when execute asked for it.
            if (returnItemList) {
                this.itemList = itemList;
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName);
        }
        // Returns the loader itself, as the Callable type requires.
        return this;
    }

    @Override
    public final void setAppend(boolean append) {
        // Read only by the query path on the next call.
        this.append = append;
    }

    @Override
    public final void setUsage(int usage) {
        // Any value other than -1 makes the query path mark the entry partial.
        this.usage = usage;
    }

}
