/*
 * Fetches build engines from the repository and stores them in a BuildCacheItemBuildEngine, either
 * every engine (within one process area when one is given) or just those picked out by the six
 * selector arguments. The constructors fix where data comes from and goes to. setAppend and
 * setUsage tune only a full load, and since call reads them they have to be set beforehand. call
 * performs the load and returns this. execute runs call on the current thread and hands back the
 * engine list. A targeted load ignores append, usage and platform, adds to the cache item's
 * existing contents and marks it partial.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.client.util.BuildEngine;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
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
 * Loads build engines into a build cache item. A request can be submitted to the
 * BuildCacheLoad singleton to run in its task pool, or be run directly through execute.
 */
public class BuildCacheLoadBuildEngine implements IBuildCacheLoad, IBuildCacheLoadExecute<IBuildEngine>, Callable<IBuildCacheLoad> {

	// Cache item that receives the loaded build engines
	private final BuildCacheItemBuildEngine buildCacheItem;

    private final ITeamRepository repository;
    private final IProcessAreaHandle processArea;
    private final String processAreaId;
    /**
     * Platform slot that a full load fills in the cache item. It defaults to Platform.none through
     * the short constructor.
     */
    private final IBuildCachePlatform.Platform platform;

    /**
     * Optional selectors. If every one is null, call loads all engines; otherwise it loads the
     * combination of the non-null ones.
     */
    private final IBuildEngine item;
    private final List<IBuildEngine> items;
    private final IBuildEngineHandle itemHandle;
    private final List<IBuildEngineHandle> itemHandles;
    private final String itemString;
    private final List<String> itemStrings;

    private boolean append; // don't clear and reload the cache
    /**
     * The default -1 leads a full load to mark the cache item complete. Any value set through
     * setUsage leads it to mark the item partial.
     */
    private int usage = -1;
    /**
     * Turned on by execute so that call keeps its result for the caller.
     */
    private boolean returnItemList;
    /**
     * Remains null after a plain call, because call assigns it only when returnItemList is true.
     */
    private List<IBuildEngine> itemList;
    
    private final IDebugger dbg;
    private final String simpleName;
    private final IProgressMonitor monitor;
    
    /**
     * With no process area, a full load covers every engine in the repository and files them under
     * Platform.none.
     */
    public BuildCacheLoadBuildEngine(ITeamRepository repository,
		BuildCacheItemBuildEngine buildCacheItem,
		IBuildEngine item, List<IBuildEngine> items,
		IBuildEngineHandle itemHandle, List<IBuildEngineHandle> itemHandles,
		String itemString, List<String> itemStrings, IDebugger dbg)
    {
    	this(repository, null, IBuildCachePlatform.Platform.none, buildCacheItem,
    			item, items, itemHandle, itemHandles,
    			itemString, itemStrings, dbg);
    }

    public BuildCacheLoadBuildEngine(ITeamRepository repository,
		IProcessAreaHandle processArea,
		IBuildCachePlatform.Platform platform,
		BuildCacheItemBuildEngine buildCacheItem,
		IBuildEngine item, List<IBuildEngine> items,
		IBuildEngineHandle itemHandle, List<IBuildEngineHandle> itemHandles,
		String itemString, List<String> itemStrings, IDebugger dbg)
    {
		super();
		this.repository = repository;
		this.processArea = processArea;
		// Computed once from the handle and copied into the cache item by each call. It is null
		// without a process area.
		this.processAreaId = processArea==null?null:processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItem;
		this.item = item;
		this.items = items;
		this.itemHandle = itemHandle;
		this.itemHandles = itemHandles;
		this.itemString = itemString;
		this.itemStrings = itemStrings;
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		// NullProgressMonitor does nothing with progress reports, so the engine fetches run with
		// no visible progress.
		this.monitor = new NullProgressMonitor();
    }

    /**
     * Loads the build engines (based on the other members) into the cache item
     * and returns the loaded list.
     * @return List<IBuildEngine> value of the loaded cache
     * @throws TeamRepositoryException
     */
    public List<IBuildEngine> execute() throws TeamRepositoryException {
    	// Has to precede call, which otherwise would not store its list in itemList.
    	returnItemList = true;
    	try {
			call();
		} catch (Exception e) {
			// Every exception, including a TeamRepositoryException, comes out wrapped in a new
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
    	return itemList;
    }

    public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) { Debug.enter(dbg,simpleName); }
		
		// Retrieve list of specifics to load if null is provide for them (i.e all build engines)
	    if (item == null
	    && 	items == null
	    &&	itemHandle == null
	    &&	itemHandles == null
	    &&	itemString == null
	    &&	itemStrings == null)
	    {
	    	// Hides the itemHandles field, which is null on this branch anyway.
	    	List<IBuildEngineHandle> itemHandles =
    			(processArea==null)
    			?BuildEngine.getBuildEngineHandles(repository,monitor,dbg)
    			:BuildEngine.getBuildEngineHandles(repository,processArea,monitor,dbg);
	    		    	
	    	// Build the full set of build engines
	    	List<IBuildEngine> itemList = BuildEngine.getBuildEngines(repository, itemHandles, monitor, dbg);
	    	
	    	// Nulls are removed here so that getId and getItemId in the loop below are never
	    	// called on null.
	    	itemList.removeAll(Collections.singleton(null));
	    	
	    	// Build the constituent parts referred to by the buildcache
	    	Map<String,IBuildEngine> itemMapByName = new HashMap<String,IBuildEngine>();
	    	Map<String,IBuildEngine> itemMapByUuid = new HashMap<String,IBuildEngine>();
	    	
	    	// Each map is built only if the cache item uses it. Equal keys overwrite, so of two
	    	// engines with UUID value "x" only the later one remains in the by-UUID map.
	    	for (IBuildEngine item : itemList) {
		    	if (buildCacheItem.hasItemMapByName()) {
		    		String itemName = item.getId();
		    		itemMapByName.put(itemName, item);
		    	}
		    	if (buildCacheItem.hasItemMapByUuid()) {
		    		String itemUuid = item.getItemId().getUuidValue(); 
		    		itemMapByUuid.put(itemUuid, item);
		    	}
	    	}
	    	
	    	// Commit the changes to the original object
	    	buildCacheItem.setRepository(repository);
	    	// Set on both the append and the non-append paths.
	    	buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
	    	buildCacheItem.setProcessArea(processArea);
	    	buildCacheItem.setProcessAreaId(processAreaId);
	    	buildCacheItem.setItemHandle(null);
	    	buildCacheItem.setItemHandleId(null);
	    	// For example, with no setUsage call (usage -1) the item is marked complete; after
	    	// setUsage(0) it is marked partial.
	    	if (usage==-1) {
	    		buildCacheItem.setComplete(); // mark complete when no usage is given
	    	}
	    	else {
	    		buildCacheItem.setPartial();
	    	}
    		// Non-append clears the cache item and its platform entry before installing the new
    		// list, maps and usage. Append keeps the old contents, adds the usage and merges the
    		// new list and maps.
    		if (!append) {
	    		buildCacheItem.clear();
	    		buildCacheItem.clearPlatformEntry();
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
	    	}
	    	else {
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
		else {
	    	// Gathered in selector order: item, items, itemHandle, itemHandles, itemString,
	    	// itemStrings. Overlapping selectors produce duplicate list entries, which the maps
	    	// collapse by key.
	    	List<IBuildEngine> itemList = new ArrayList<IBuildEngine>();
	    	if (item != null) {
	    		itemList.add(item);
	    	}
	    	if (items != null) {
	    		itemList.addAll(items);
	    	}
	    	if (itemHandle != null) {
	    		itemList.add(BuildEngine.getBuildEngine(repository, itemHandle, monitor, dbg));
	    	}
	    	if (itemHandles != null) {
	    		itemList.addAll(BuildEngine.getBuildEngines(repository, itemHandles, monitor, dbg));
	    	}
	    	if (itemString != null) {
	    		itemList.add(BuildEngine.getBuildEngine(repository, itemString, monitor, dbg));
	    	}
	    	if (itemStrings != null) {
	    		itemList.addAll(BuildEngine.getBuildEngines(repository, itemStrings, monitor, dbg));
	    	}
	    	
	    	// Discards nulls left by any single or bulk fetch, so the key lookups below are safe
	    	// from null elements.
	    	itemList.removeAll(Collections.singleton(null));
	    	
	    	// Build the constituent parts referred to by the buildcache
	    	Map<String,IBuildEngine> itemMapByName = new HashMap<String,IBuildEngine>();
	    	Map<String,IBuildEngine> itemMapByUuid = new HashMap<String,IBuildEngine>();
	    	
	    	for (IBuildEngine item : itemList) {
		    	if (buildCacheItem.hasItemMapByName()) {
		    		String itemName = item.getId();
		    		itemMapByName.put(itemName, item);
		    	}
		    	if (buildCacheItem.hasItemMapByUuid()) {
		    		String itemUuid = item.getItemId().getUuidValue(); 
		    		itemMapByUuid.put(itemUuid, item);
		    	}
	    	}
	    	
	    	// Commit the changes to the original object
	    	buildCacheItem.setRepository(repository);
	    	buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
	    	buildCacheItem.setProcessArea(processArea);
	    	buildCacheItem.setProcessAreaId(processAreaId);
	    	buildCacheItem.setItemHandle(null);
	    	buildCacheItem.setItemHandleId(null);
	    	// Unconditionally partial and additive. append, usage and platform have no effect on
	    	// this path.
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
	    	if (returnItemList) {
	    		this.itemList = itemList;
	    	}
		}
		
		if (dbg.isDebug()) { Debug.leave(dbg,simpleName); }
		// The returned value is this same request, which is what a task pool receives as the
		// Callable's result.
		return this;
	}
    
	// Parameters
    public final void setAppend(boolean append) {
		// Only consulted by a full load.
		this.append = append;
	}
    
    public final void setUsage(int usage) {
		// Only consulted by a full load, to choose complete or partial and to record the usage.
		this.usage = usage;
	}

}
