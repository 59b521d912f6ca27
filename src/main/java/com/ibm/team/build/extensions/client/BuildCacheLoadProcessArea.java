/*
 * Loads process areas from a repository into a shared build cache item, either the complete set or
 * a subset gathered from objects, handles and strings. call() builds the list, drops nulls, fills
 * name and UUID maps only when the cache item asks for them, then records the repository and
 * process area on the cache item and either replaces or merges its contents. setAppend and
 * setUsage only take effect if called before call() or execute(). execute() runs the same path
 * synchronously and also returns the gathered list.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Can be submitted to an executor as a Callable, or run in place through execute().
 */
public class BuildCacheLoadProcessArea implements IBuildCacheLoad, IBuildCacheLoadExecute<IProcessArea>, Callable<IBuildCacheLoad> {

   
    /**
     * Receives every result of call(); this loader writes its state and contents directly.
     */
    private final BuildCacheItemProcessArea buildCacheItem;
    private final ITeamRepository repository;
    /**
     * Null when built with the shorter constructor, which also leaves processAreaId null.
     */
    private final IProcessAreaHandle processArea;
    private final String processAreaId;
    private final IBuildCachePlatform.Platform platform;
    
    /**
     * These six selectors choose the branch in call(): when all are null the complete set is
     * loaded; otherwise every non-null one contributes to a combined partial list.
     */
    private final IProcessArea item;
    private final List<IProcessArea> items;
    private final IProcessAreaHandle itemHandle;
    private final List<IProcessAreaHandle> itemHandles;
    private final String itemString;
    private final List<String> itemStrings;
    
    /**
     * Only read in the complete-set branch; false replaces the cache contents and true merges into
     * them.
     */
    private boolean append;
    /**
     * The default -1 marks a complete load; any other value makes even a complete-set load mark
     * the cache item as partial.
     */
    private int usage = -1;
    /**
     * Set only by execute(), so itemList stays null when call() is invoked directly.
     */
    private boolean returnItemList;
    private List<IProcessArea> itemList;

    private final IDebugger dbg;
    private final String simpleName;
    /**
     * A NullProgressMonitor reports no progress and never signals cancellation to the lookups.
     */
    private final IProgressMonitor monitor; 
    
    public BuildCacheLoadProcessArea(
            final ITeamRepository repository,
            final BuildCacheItemProcessArea buildCacheItem,
            final IProcessArea item,
            final List<IProcessArea> items,
            final IProcessAreaHandle itemHandle,
            final List<IProcessAreaHandle> itemHandles,
            final String itemString,
            final List<String> itemStrings,
            final IDebugger dbg) {
        // Without a process area the platform defaults to Platform.none.
        this(repository, null, IBuildCachePlatform.Platform.none, buildCacheItem, item, items, itemHandle, itemHandles, itemString, itemStrings, dbg);
    }
    
    public BuildCacheLoadProcessArea(
            final ITeamRepository repository,
            final IProcessAreaHandle processArea,
            final IBuildCachePlatform.Platform platform,
            final BuildCacheItemProcessArea buildCacheItem,
            final IProcessArea item,
            final List<IProcessArea> items,
            final IProcessAreaHandle itemHandle,
            final List<IProcessAreaHandle> itemHandles,
            final String itemString,
            final List<String> itemStrings,
            final IDebugger dbg) {
        this.repository = repository;
        this.processArea = processArea;
        // The UUID string is taken once here so call() can store it without touching the handle
        // again.
        this.processAreaId = (processArea == null ? null : processArea.getItemId().getUuidValue());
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

    public List<IProcessArea> execute() throws TeamRepositoryException {
        // Must be set before call() so that call() keeps the gathered list for the return below.
        this.returnItemList = true;
        try {
            call();
        } catch (Exception e) {
            // Every exception, including a TeamRepositoryException, is wrapped in a new one.
            throw new TeamRepositoryException(e);
        }
        return this.itemList;
    }

    @Override
    public IBuildCacheLoad call() throws Exception{
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName);
        }
        // Complete-set branch: no selector was given, so all process areas in the repository are
        // fetched.
        if (this.item == null &&
                this.items == null &&
                this.itemHandle == null &&
                this.itemHandles == null &&
                this.itemString == null &&
                this.itemStrings == null) {
            // < complete set
            final List<IProcessArea> itemList = CCMProcessArea.getProcessAreas(this.repository, this.monitor, this.dbg);
            // Strips every null entry; this requires the returned list to be modifiable, or
            // removeAll throws UnsupportedOperationException.
            itemList.removeAll(Collections.singleton(null));
            // The maps are filled only when the cache item wants them; two areas with the same
            // name leave only the later one in the name map.
            final Map<String, IProcessArea> itemMapByName = new HashMap<String, IProcessArea>();
            final Map<String, IProcessArea> itemMapByUuid = new HashMap<String, IProcessArea>();
            String itemName;
            String itemUuid;
            for (final IProcessArea item : itemList) {
                if (this.buildCacheItem.hasItemMapByName()) {
                    itemName = item.getName();
                    itemMapByName.put(itemName, item);
                }
                if (this.buildCacheItem.hasItemMapByUuid()) {
                    itemUuid = item.getItemId().getUuidValue();
                    itemMapByUuid.put(itemUuid, item);
                }
            }
            this.buildCacheItem.setRepository(this.repository);
            this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
            this.buildCacheItem.setProcessArea(this.processArea);
            this.buildCacheItem.setProcessAreaId(this.processAreaId);
            // The cache describes a set of areas, so any single-item handle left from earlier use
            // is cleared.
            this.buildCacheItem.setItemHandle(null);
            this.buildCacheItem.setItemHandleId(null);
            // For example setUsage(3) followed by a complete load still marks the cache partial,
            // because only -1 means complete.
            if (this.usage == -1) {
                this.buildCacheItem.setComplete();
            } else {
                this.buildCacheItem.setPartial();
            }
            
            // Replace mode clears the items and the platform entries before storing the new usage,
            // list and maps; the append branch adds the usage and merges instead.
            if (!this.append) {
                this.buildCacheItem.clear();
                this.buildCacheItem.clearPlatformEntry();
                this.buildCacheItem.setUsage(this.usage);
                // The platform entry is written in both modes, keyed by platform and usage.
                this.buildCacheItem.setPlatformEntry(this.platform, this.usage, itemList);
                if (this.buildCacheItem.hasItemList()) {
                    this.buildCacheItem.setItemList(itemList);
                }
                if (this.buildCacheItem.hasItemMapByName()) {
                    this.buildCacheItem.setItemMapByName(itemMapByName);
                }
                if (this.buildCacheItem.hasItemMapByUuid()) {
                    this.buildCacheItem.setItemMapByUuid(itemMapByUuid);
                }
            } else {
                this.buildCacheItem.addUsage(usage);
                this.buildCacheItem.setPlatformEntry(this.platform, this.usage, itemList);
                if (this.buildCacheItem.hasItemList()) {
                    this.buildCacheItem.addAllItemList(itemList);
                }
                if (this.buildCacheItem.hasItemMapByName()) {
                    this.buildCacheItem.addAllItemMapByName(itemMapByName);
                }
                if (this.buildCacheItem.hasItemMapByUuid()) {
                    this.buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
                }
            }
            // The list passed to the cache item here is the same object that execute() returns.
            if (this.returnItemList) {
                this.itemList = itemList;
            }
        } else {
            // < partial set
            final List<IProcessArea> itemList = new ArrayList<IProcessArea>();
            if (this.item != null) {
                itemList.add(this.item);
            }
            if (this.items != null) {
                itemList.addAll(this.items);
            }
            if (this.itemHandle != null) {
                itemList.add(CCMProcessArea.getProcessArea(this.repository, this.itemHandle, this.monitor, this.dbg));
            }
            if (this.itemHandles != null) {
                itemList.addAll(CCMProcessArea.getProcessAreas(this.repository, this.itemHandles, this.monitor, this.dbg));
            }
            if (this.itemString != null) {
                itemList.add(CCMProcessArea.getProcessArea(this.repository, this.itemString, this.monitor, this.dbg));
            }
            if (this.itemStrings != null) {
                itemList.addAll(CCMProcessArea.getProcessAreas(this.repository, this.itemStrings, this.monitor, this.dbg));
            }
            // Drops nulls coming from the items list or from any lookup result before the maps are
            // built.
            itemList.removeAll(Collections.singleton(null));
            final Map<String, IProcessArea> itemMapByName = new HashMap<String, IProcessArea>();
            final Map<String, IProcessArea> itemMapByUuid = new HashMap<String, IProcessArea>();
            String itemName;
            String itemUuid;
            for (final IProcessArea item : itemList) {
                if (this.buildCacheItem.hasItemMapByName()) {
                    itemName = item.getName();
                    itemMapByName.put(itemName, item);
                }
                if (this.buildCacheItem.hasItemMapByUuid()) {
                    itemUuid = item.getItemId().getUuidValue();
                    itemMapByUuid.put(itemUuid, item);
                }
            }
            this.buildCacheItem.setRepository(this.repository);
            this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
            this.buildCacheItem.setProcessArea(this.processArea);
            this.buildCacheItem.setProcessAreaId(this.processAreaId);
            this.buildCacheItem.setItemHandle(null);
            this.buildCacheItem.setItemHandleId(null);
            // This branch always marks the cache partial and always merges, ignoring append and
            // usage, and leaves the platform entry untouched.
            this.buildCacheItem.setPartial();
            if (this.buildCacheItem.hasItemList()) {
                this.buildCacheItem.addAllItemList(itemList);
            }
            if (this.buildCacheItem.hasItemMapByName()) {
                this.buildCacheItem.addAllItemMapByName(itemMapByName);
            }
            if (this.buildCacheItem.hasItemMapByUuid()) {
                this.buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
            }
            if (this.returnItemList) {
                this.itemList = itemList;
            }
        }
        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName);
        }
        // Returning the loader itself lets a Future from an executor yield it.
        return this;
    }
    /**
     * Call before call() or execute(); it has no effect on a partial load.
     */
    public final void setAppend(final boolean append) {
        this.append = append;
    }

    /**
     * Call before call() or execute(); leaving -1 marks a complete load as complete, any other
     * value as partial.
     */
    public final void setUsage(int usage) {
        this.usage = usage;
    }

}
