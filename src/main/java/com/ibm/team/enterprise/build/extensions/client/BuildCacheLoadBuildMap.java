/*
 * Fills a build map cache entry for one build result, either from build maps the caller supplies
 * or by querying the repository for every build map linked to that result. Callers set append and
 * usage first; call() does the work and returns the loader, while execute() runs it inline and
 * returns the loaded list. Both paths collect complete IBuildMap items, drop nulls and build
 * lookup maps. They then write the repository, the build result and the items into the shared
 * BuildCacheItemBuildMap. Only the query path can replace the cache contents or mark the entry
 * complete; the supplied-item path always merges and marks it partial.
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
import com.ibm.team.repository.client.IItemManager;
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
 * As a Callable it returns itself once the cache entry is filled; execute() is the inline path
 * that also hands back the loaded items.
 */
public class BuildCacheLoadBuildMap implements IBuildCacheLoad, IBuildCacheLoadExecute<IBuildMap>, Callable<IBuildCacheLoad> {

    /**
     * Cache entry this loader writes into; its has... flags decide which of the list, the name map
     * and the uuid map are filled.
     */
    private final BuildCacheItemBuildMap buildCacheItem;
    private final ITeamRepository repository;
    private final IBuildResultHandle buildResult;
    private final String buildResultId;
    private final IBuildCachePlatform.Platform platform;

    /**
     * Explicit inputs: if any of these six is non-null, the repository query is skipped and only
     * these are loaded.
     */
    private final IBuildMap item;
    private final List<IBuildMap> items;
    private final IBuildMapHandle itemHandle;
    private final List<IBuildMapHandle> itemHandles;
    private final String itemString;
    private final List<String> itemStrings;

    /**
     * Set through setAppend before call and read only by the query path: false clears the cache
     * entry first, true merges into it.
     */
    private boolean append;
    /**
     * Stays -1 when setUsage is never called; on the query path -1 marks the cache complete and
     * any other value marks it partial.
     */
    private int usage = -1;

    /**
     * Set only by execute, so running call() directly leaves itemList null.
     */
    private boolean returnItemList;
    private List<IBuildMap> itemList;

    private final IDebugger dbg;
    private final String simpleName;
    /**
     * A NullProgressMonitor owned by this loader; nothing in this class cancels it, so the paging
     * loop stops only after the last page.
     */
    private final IProgressMonitor monitor;

    /**
     * Short form that passes Platform.none as the platform.
     */
    public BuildCacheLoadBuildMap(ITeamRepository repository, IBuildResultHandle buildResult, BuildCacheItemBuildMap buildCacheItem,
            IBuildMap item, List<IBuildMap> items, IBuildMapHandle itemHandle, List<IBuildMapHandle> itemHandles, String itemString,
            List<String> itemStrings, IDebugger dbg) {
        this(repository, buildResult, IBuildCachePlatform.Platform.none, buildCacheItem, item, items, itemHandle, itemHandles, itemString,
                itemStrings, dbg);
    }

    public BuildCacheLoadBuildMap(ITeamRepository repository, IBuildResultHandle buildResult, IBuildCachePlatform.Platform platform,
            BuildCacheItemBuildMap buildCacheItem, IBuildMap item, List<IBuildMap> items, IBuildMapHandle itemHandle,
            List<IBuildMapHandle> itemHandles, String itemString, List<String> itemStrings, IDebugger dbg) {
        this.repository = repository;
        this.buildResult = buildResult;
        // The build result UUID string is computed once here; a null build result gives a null id.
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
    public List<IBuildMap> execute() throws TeamRepositoryException {
        // Must be set before call so that call keeps the loaded list for the return value.
        returnItemList = true;
        try {
            call();
        } catch (Exception e) {
            // Any failure from call, checked or not, is rethrown wrapped, so callers handle a
            // single exception type.
            throw new TeamRepositoryException(e);
        }
        return itemList;
    }

    @Override
    public IBuildCacheLoad call() throws Exception {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName);
        }
        // Example: with only itemStrings given, the cache is loaded from those UUIDs alone, even
        // if other build maps exist for the build result.
        if (item != null || items != null || itemHandle != null || itemHandles != null || itemString != null || itemStrings != null) {
            // load items
            IItemManager client = repository.itemManager();
            List<IBuildMap> itemList = new ArrayList<IBuildMap>();
            // Supplied items are added as they are, while handles and UUID strings are fetched as
            // complete items. They are added in the order item, items, itemHandle, itemHandles,
            // itemString, itemStrings, and duplicates stay in the list.
            if (item != null) {
                itemList.add(item);
            }
            if (items != null) {
                itemList.addAll(items);
            }
            if (itemHandle != null) {
                itemList.add((IBuildMap) client.fetchCompleteItem(itemHandle, IItemManager.DEFAULT, monitor));
            }
            if (itemHandles != null) {
                itemList.addAll(client.fetchCompleteItems(itemHandles, IItemManager.DEFAULT, monitor));
            }
            // A string that fails the UUID check is skipped without error; the same holds for each
            // entry of itemStrings.
            if (itemString != null && Verification.isUUID(itemString)) {
                itemList.add((IBuildMap) client.fetchCompleteItem(IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null),
                        IItemManager.DEFAULT, monitor));
            }
            if (itemStrings != null) {
                List<IBuildMapHandle> handles = new ArrayList<IBuildMapHandle>();
                // Each valid id is fetched singly into handles, and that list is then fetched
                // again in one batch before it is added.
                for (String itemId : itemStrings) {
                    if (Verification.isUUID(itemId)) {
                        handles.add((IBuildMap) client.fetchCompleteItem(IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null),
                                IItemManager.DEFAULT, monitor));
                    }
                }
                itemList.addAll(client.fetchCompleteItems(handles, IItemManager.DEFAULT, monitor));
            }

            // remove nulls
            itemList.removeAll(Collections.singleton(null));

            // create map by name
            Map<String, IBuildMap> itemMapByName = new HashMap<String, IBuildMap>();
            // create map by uuid
            Map<String, IBuildMap> itemMapByUuid = new HashMap<String, IBuildMap>();
            // update map by name and uuid
            for (IBuildMap item : itemList) {

                // Nulls were removed above, so getItemId is never called on a null entry. Both
                // maps are keyed by the item UUID string, so a build map listed twice ends up once
                // in each map, with the later entry winning.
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
            // The entry is tied to a build result, not a process area, so both process area fields
            // are set to null.
            buildCacheItem.setProcessArea(null);
            buildCacheItem.setProcessAreaId(null);
            buildCacheItem.setItemHandle(buildResult);
            buildCacheItem.setItemHandleId(buildResultId);
            // This path never sets usage or a platform entry and never clears the entry; it always
            // merges and marks it partial, whatever append and usage hold.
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
            // When run through execute, this list, duplicates included, becomes the return value.
            if (returnItemList) {
                this.itemList = itemList;
            }
        } else {
            // query items
            IItemManager itemClient = repository.itemManager();
            // The query service is reached through the TeamRepository class, so the repository
            // must be of that type or the cast fails.
            IQueryService queryClient = ((TeamRepository) repository).getQueryService();
            List<IBuildMapHandle> itemHandles = new ArrayList<IBuildMapHandle>();
            BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            // The filter selects build map items whose buildResult equals the given handle.
            IPredicate filter = model._isTypeOf(IBuildMap.ITEM_TYPE);
            filter._and(model.buildResult()._eq(buildResult));
            query.filter(filter);
            List<Object> parms = new ArrayList<Object>();
            int options = 512;
            IItemQueryPage resultPage = (IItemQueryPage) queryClient.queryItems(query, parms.toArray(), options);
            // The first page is read only if it is non-empty; later pages are fetched with its
            // token, the next start position and the current page size until hasNext is false.
            if (resultPage.getSize() > 0) {
                itemHandles.addAll(resultPage.getItemHandles());
                while (resultPage.hasNext() && !monitor.isCanceled()) {
                    resultPage = (IItemQueryPage) queryClient.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(),
                            resultPage.getSize());
                    itemHandles.addAll(resultPage.getItemHandles());
                }
            }
            // fetch the complete items
            List<IBuildMap> itemList = itemClient.fetchCompleteItems(itemHandles, IItemManager.DEFAULT, monitor);

            // remove nulls
            itemList.removeAll(Collections.singleton(null));

            // create map by name
            Map<String, IBuildMap> itemMapByName = new HashMap<String, IBuildMap>();
            // create map by uuid
            Map<String, IBuildMap> itemMapByUuid = new HashMap<String, IBuildMap>();
            // update map by name and uuid
            for (IBuildMap item : itemList) {

                // Handles from all pages were fetched as complete items in one batch and nulls
                // removed before this mapping, which works as in the load path.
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
            // Example: a loader never given a usage keeps -1 and marks the cache complete; after
            // setUsage(2) it marks the cache partial.
            if (usage == -1) {
                buildCacheItem.setComplete();
            } else {
                buildCacheItem.setPartial();
            }
            // set non append values
            if (!append) {
                // clear data
                buildCacheItem.clear();
                // Replace mode clears the entry and its platform entries before setting the new
                // usage, platform entry, list and maps, so the results of earlier loads are lost.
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
                // Append mode adds the usage and merges the list and maps into what the entry
                // already holds; the platform entry is set the same way as in replace mode.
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
            if (returnItemList) {
                this.itemList = itemList;
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName);
        }
        // Returns this loader, as Callable<IBuildCacheLoad> requires.
        return this;
    }

    @Override
    public final void setAppend(boolean append) {
        // Takes effect on the next call; only the query path reads it.
        this.append = append;
    }

    @Override
    public final void setUsage(int usage) {
        // Any value other than -1 makes the query path mark the entry partial.
        this.usage = usage;
    }

}
