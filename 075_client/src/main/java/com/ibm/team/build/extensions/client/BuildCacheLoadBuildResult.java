/*
 * Loads build results for one build definition into a shared BuildCacheItemBuildResult. If no
 * items, handles or strings were passed, it fetches every result of the definition; otherwise it
 * combines only the given ones. call() does the work and returns this, so the object can be
 * submitted as a Callable. execute() runs the same code but also keeps and returns the loaded
 * list. setAppend and setUsage only take effect if they are called before call(); they decide
 * whether the cache entry is replaced or extended, and whether it is marked complete or partial.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.client.util.BuildResult;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildCacheLoadBuildResult implements IBuildCacheLoad, IBuildCacheLoadExecute<IBuildResult>, Callable<IBuildCacheLoad> {

   
    /**
     * Cache entry that call() writes into. It is changed in place, so any other holder of the same
     * object sees the loaded results.
     */
    private final BuildCacheItemBuildResult buildCacheItem;
    private final ITeamRepository repository;
    private final IProcessAreaHandle processArea;
    private final String processAreaId;
    private final IBuildDefinition buildDefinition;
    private final String buildDefinitionId;
    private final IBuildCachePlatform.Platform platform;
    
    /**
     * The six selectors below work together. If all six are null, call() loads the complete set
     * for the build definition. Otherwise every non-null one contributes to the partial set.
     */
    private final IBuildResult item;
    private final List<IBuildResult> items;
    private final IBuildResultHandle itemHandle;
    private final List<IBuildResultHandle> itemHandles;
    private final String itemString;
    private final List<String> itemStrings;
    
    private boolean append;
    /**
     * -1 means no usage was given. In the complete-set path it marks the cache item complete, and
     * any other value marks it partial.
     */
    private int usage = -1;
    /**
     * Only execute() sets this. A plain call() therefore leaves itemList null.
     */
    private boolean returnItemList;
    private List<IBuildResult> itemList;

    private final IDebugger dbg;
    private final String simpleName;
    private final IProgressMonitor monitor; 
    
    /**
     * Convenience form with no process area and Platform.none.
     */
    public BuildCacheLoadBuildResult(
            final ITeamRepository repository,
            final IBuildDefinition buildDefinition,
            final BuildCacheItemBuildResult buildCacheItem,
            final IBuildResult item,
            final List<IBuildResult> items,
            final IBuildResultHandle itemHandle,
            final List<IBuildResultHandle> itemHandles,
            final String itemString,
            final List<String> itemStrings,
            final IDebugger dbg) {
        this(repository, null, IBuildCachePlatform.Platform.none, buildDefinition, buildCacheItem, item, items, itemHandle, itemHandles, itemString, itemStrings, dbg);
    }
    
    public BuildCacheLoadBuildResult(
            final ITeamRepository repository,
            final IProcessAreaHandle processArea,
            final IBuildCachePlatform.Platform platform,
            final IBuildDefinition buildDefinition,
            final BuildCacheItemBuildResult buildCacheItem,
            final IBuildResult item,
            final List<IBuildResult> items,
            final IBuildResultHandle itemHandle,
            final List<IBuildResultHandle> itemHandles,
            final String itemString,
            final List<String> itemStrings,
            final IDebugger dbg) {
        this.repository = repository;
        this.processArea = processArea;
        // The process area is optional, and its UUID stays null without it. The build definition
        // below is dereferenced at once, so a null one throws here.
        this.processAreaId = (processArea == null ? null : processArea.getItemId().getUuidValue());
        this.buildDefinition = buildDefinition;
        this.buildDefinitionId = buildDefinition.getItemId().getUuidValue();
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
        // Every repository lookup gets this monitor, so progress is discarded and no caller can
        // observe it.
        this.monitor = new NullProgressMonitor();
    }

    /**
     * Any exception from call(), even a TeamRepositoryException, is wrapped in a new
     * TeamRepositoryException. The returned list is the one stored in itemList, so it is null only
     * if call() never reached its end.
     */
    public List<IBuildResult> execute() throws TeamRepositoryException {
        this.returnItemList = true;
        try {
            call();
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        return this.itemList;
    }

    @Override
    public IBuildCacheLoad call() throws Exception{
        // Enter and leave are logged only on success. An exception skips the leave trace.
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName);
        }
        if (this.item == null &&
                this.items == null &&
                this.itemHandle == null &&
                this.itemHandles == null &&
                this.itemString == null &&
                this.itemStrings == null) {
            // < complete set
            final IFetchResult fetchResult = BuildResult.getBuildResults(this.repository, this.buildDefinition, this.monitor, this.dbg);
            final List<IBuildResult> itemList = fetchResult.getRetrievedItems();
            // Null entries are removed from the retrieved list in place, so neither the cache nor
            // the maps below receive null items.
            itemList.removeAll(Collections.singleton(null));
            final Map<String, IBuildResult> itemMapByName = new HashMap<String, IBuildResult>();
            final Map<String, IBuildResult> itemMapByUuid = new HashMap<String, IBuildResult>();
            String itemName;
            String itemUuid;
            // Keys that repeat overwrite earlier ones. If two results share the label "nightly",
            // the name map keeps only the later one in list order, while the list still holds
            // both.
            for (final IBuildResult item : itemList) {
                if (this.buildCacheItem.hasItemMapByName()) {
                    itemName = item.getLabel();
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
            // The build definition acts as the cache item's handle, which ties the cached results
            // to that definition.
            this.buildCacheItem.setItemHandle(this.buildDefinition);
            this.buildCacheItem.setItemHandleId(this.buildDefinition.getItemId().getUuidValue());
            // A full fetch can still be marked partial. With setUsage(3), every result is loaded,
            // but the entry is flagged partial because the usage is no longer -1.
            if (this.usage == -1) {
                this.buildCacheItem.setComplete();
            } else {
                this.buildCacheItem.setPartial();
            }
            
            // Without append, the entry and its platform entries are cleared before the new list
            // and maps are stored. The list is stored for the platform as well as in the general
            // list.
            if (!this.append) {
                this.buildCacheItem.clear();
                this.buildCacheItem.clearPlatformEntry();
                this.buildCacheItem.setUsage(this.usage);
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
                // With append, the usage is added instead of replacing the old one, and the
                // results are merged into what the cache already holds.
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
            if (this.returnItemList) {
                this.itemList = itemList;
            }
        } else {
            // < partial set
            final List<IBuildResult> itemList = new ArrayList<IBuildResult>();
            if (this.item != null) {
                itemList.add(this.item);
            }
            if (this.items != null) {
                itemList.addAll(this.items);
            }
            if (this.itemHandle != null) {
                // Lookups by handle or string add whatever the helper returns. Any null among them
                // is dropped below, before mapping.
                itemList.add(BuildResult.getBuildResult(this.repository, this.itemHandle, this.monitor, this.dbg));
            }
            if (this.itemHandles != null) {
                itemList.addAll(BuildResult.getBuildResults(this.repository, this.itemHandles, this.monitor, this.dbg));
            }
            if (this.itemString != null) {
                itemList.add(BuildResult.getBuildResult(this.repository, this.itemString, this.monitor, this.dbg));
            }
            if (this.itemStrings != null) {
                itemList.addAll(BuildResult.getBuildResults(this.repository, this.itemStrings, this.monitor, this.dbg));
            }
            itemList.removeAll(Collections.singleton(null));
            final Map<String, IBuildResult> itemMapByName = new HashMap<String, IBuildResult>();
            final Map<String, IBuildResult> itemMapByUuid = new HashMap<String, IBuildResult>();
            String itemName;
            String itemUuid;
            for (final IBuildResult item : itemList) {
                if (this.buildCacheItem.hasItemMapByName()) {
                    itemName = item.getLabel();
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
            this.buildCacheItem.setItemHandle(this.buildDefinition);
            // This is the same UUID the complete path reads directly from the definition.
            this.buildCacheItem.setItemHandleId(this.buildDefinitionId);
            // This path always marks the entry partial and always merges. The append and usage
            // settings are not read here.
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
            // Only the requested subset is handed back to execute(), not the full cache contents.
            if (this.returnItemList) {
                this.itemList = itemList;
            }
        }
        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName);
        }
        return this;
    }
    /**
     * Must be called before call(). A false value, the default, makes a complete-set load replace
     * the cache entry.
     */
    public final void setAppend(final boolean append) {
        this.append = append;
    }

    /**
     * Must be called before call(). It takes effect only in the complete-set path.
     */
    public final void setUsage(int usage) {
        this.usage = usage;
    }

}
