/*
 * Fetches build definitions from the repository and writes them into a
 * BuildCacheItemBuildDefinition, either all of them (from one process area when one is given) or
 * only those named by the six selector arguments. The constructors fix the source and the target.
 * setAppend and setUsage adjust a full load and are read inside call, so they must be set before
 * call or execute runs. call does the work and returns this. Only the full load uses append, usage
 * and platform. A targeted load always merges into what the cache item already holds and marks it
 * partial. execute runs call on the current thread and also returns the loaded list.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.extensions.client.util.BuildDefinition;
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
 * Loads build definitions into a build cache item. A request can be submitted to the
 * BuildCacheLoad singleton to run in its task pool, or be run directly through execute.
 */
public class BuildCacheLoadBuildDefinition implements IBuildCacheLoad, IBuildCacheLoadExecute<IBuildDefinition>, Callable<IBuildCacheLoad> {

	// Cache item that receives the loaded build definitions
	private final BuildCacheItemBuildDefinition buildCacheItem;

    private final ITeamRepository repository;
    private final IProcessAreaHandle processArea;
    private final String processAreaId;
    /**
     * Key under which a full load files its list in the cache item. The short constructor passes
     * Platform.none.
     */
    private final IBuildCachePlatform.Platform platform;

    /**
     * The six optional selectors. When all are null, call loads every build definition; otherwise
     * it loads the union of whichever ones are non-null.
     */
    private final IBuildDefinition item;
    private final List<IBuildDefinition> items;
    private final IBuildDefinitionHandle itemHandle;
    private final List<IBuildDefinitionHandle> itemHandles;
    private final String itemString;
    private final List<String> itemStrings;

    private boolean append; // don't clear and reload the cache
    /**
     * -1 means no usage was set. A full load then marks the cache item complete; any other value
     * marks it partial.
     */
    private int usage = -1;
    /**
     * Set only by execute. It tells call to keep its local result in itemList.
     */
    private boolean returnItemList;
    /**
     * Stays null if only call has run, because call fills it only when returnItemList is true.
     */
    private List<IBuildDefinition> itemList;
    
    private final IDebugger dbg;
    private final String simpleName;
    private final IProgressMonitor monitor;
    
    /**
     * Without a process area, a full load reads definitions from the whole repository and files
     * them under Platform.none.
     */
    public BuildCacheLoadBuildDefinition(ITeamRepository repository,
		BuildCacheItemBuildDefinition buildCacheItem,
		IBuildDefinition item, List<IBuildDefinition> items,
		IBuildDefinitionHandle itemHandle, List<IBuildDefinitionHandle> itemHandles,
		String itemString, List<String> itemStrings, IDebugger dbg)
    {
    	this(repository, null, IBuildCachePlatform.Platform.none, buildCacheItem,
    			item, items, itemHandle, itemHandles,
    			itemString, itemStrings, dbg);
    }

    public BuildCacheLoadBuildDefinition(ITeamRepository repository,
		IProcessAreaHandle processArea,
		IBuildCachePlatform.Platform platform,
		BuildCacheItemBuildDefinition buildCacheItem,
		IBuildDefinition item, List<IBuildDefinition> items,
		IBuildDefinitionHandle itemHandle, List<IBuildDefinitionHandle> itemHandles,
		String itemString, List<String> itemStrings, IDebugger dbg)
    {
		super();
		this.repository = repository;
		this.processArea = processArea;
		// The UUID string is derived once here and stored in the cache item on every call. It is
		// null when no process area is given.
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
		// A no-op monitor, so the repository fetches made in call report progress to nothing.
		this.monitor = new NullProgressMonitor();
    }

    /**
     * Loads the build definitions (based on the other members) into the cache item
     * and returns the loaded list.
     * @return List<IBuildDefinition> value of the loaded cache
     * @throws TeamRepositoryException
     */
    public List<IBuildDefinition> execute() throws TeamRepositoryException {
    	// This must be set before call runs, since call copies its list into itemList only when
    	// the flag is true.
    	returnItemList = true;
    	try {
			call();
		} catch (Exception e) {
			// Any failure, a TeamRepositoryException included, is wrapped in a new
			// TeamRepositoryException, so callers handle one checked type.
			throw new TeamRepositoryException(e);
		}
    	return itemList;
    }
    
    public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) { Debug.enter(dbg,simpleName); }
		
		// Retrieve list of specifics to load if null is provide for them (i.e all build definitions)
	    if (item == null
	    && 	items == null
	    &&	itemHandle == null
	    &&	itemHandles == null
	    &&	itemString == null
	    &&	itemStrings == null)
	    {
	    	// This local shadows the itemHandles field, which is null on this branch.
	    	List<IBuildDefinitionHandle> itemHandles =
    			(processArea==null)
    			?BuildDefinition.getBuildDefinitionHandles(repository,monitor,dbg)
    			:BuildDefinition.getBuildDefinitionHandles(repository,processArea,monitor,dbg);
	    		    	
	    	// Build the full set of build definitions
	    	List<IBuildDefinition> itemList = BuildDefinition.getBuildDefinitions(repository, itemHandles, monitor, dbg);

	    	// Drops every null entry before the map loop below calls getId and getItemId on each
	    	// element.
	    	itemList.removeAll(Collections.singleton(null));
	    	
	    	// Build the constituent parts referred to by the buildcache
	    	Map<String,IBuildDefinition> itemMapByName = new HashMap<String,IBuildDefinition>();
	    	Map<String,IBuildDefinition> itemMapByUuid = new HashMap<String,IBuildDefinition>();

	    	// Maps are filled only when the cache item keeps them. A later entry with the same id
	    	// or UUID replaces an earlier one, so two definitions with id "nightly" leave only the
	    	// second in the by-name map.
	    	for (IBuildDefinition item : itemList) {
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
	    	// Repository, process area and a null item handle are written whether or not append is
	    	// set.
	    	buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
	    	buildCacheItem.setProcessArea(processArea);
	    	buildCacheItem.setProcessAreaId(processAreaId);
	    	buildCacheItem.setItemHandle(null);
	    	buildCacheItem.setItemHandleId(null);
	    	// For example, usage left at -1 marks the item complete, while setUsage(2) before the
	    	// call marks it partial.
	    	if (usage==-1) {
	    		buildCacheItem.setComplete(); // mark complete when no usage is given
	    	}
	    	else {
	    		buildCacheItem.setPartial();
	    	}
    		// Without append, the cache item is emptied first and then given a fresh list, maps,
    		// usage and platform entry, so items from an earlier load disappear. With append, the
    		// same data is merged in and the usage is added rather than replaced.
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
	    	// Entries are gathered in the order item, items, itemHandle, itemHandles, itemString,
	    	// itemStrings. A definition named by two selectors appears twice in this list, though
	    	// only once per key in the maps.
	    	List<IBuildDefinition> itemList = new ArrayList<IBuildDefinition>();
	    	if (item != null) {
	    		itemList.add(item);
	    	}
	    	if (items != null) {
	    		itemList.addAll(items);
	    	}
	    	if (itemHandle != null) {
	    		itemList.add(BuildDefinition.getBuildDefinition(repository, itemHandle, monitor, dbg));
	    	}
	    	if (itemHandles != null) {
	    		itemList.addAll(BuildDefinition.getBuildDefinitions(repository, itemHandles, monitor, dbg));
	    	}
	    	if (itemString != null) {
	    		itemList.add(BuildDefinition.getBuildDefinition(repository, itemString, monitor, dbg));
	    	}
	    	if (itemStrings != null) {
	    		itemList.addAll(BuildDefinition.getBuildDefinitions(repository, itemStrings, monitor, dbg));
	    	}

	    	// Removes nulls, such as a fetch by handle or string that yields null, so the map loop
	    	// does not fail on them.
	    	itemList.removeAll(Collections.singleton(null));
	    	
	    	// Build the constituent parts referred to by the buildcache
	    	Map<String,IBuildDefinition> itemMapByName = new HashMap<String,IBuildDefinition>();
	    	Map<String,IBuildDefinition> itemMapByUuid = new HashMap<String,IBuildDefinition>();
	    	
	    	for (IBuildDefinition item : itemList) {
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
	    	// This branch never reads append, usage or platform. It always merges into the
	    	// existing cache contents and always marks the item partial.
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
		// Returning the request itself lets a pool caller get back, through the future, the
		// finished load that ran.
		return this;
	}

	// Parameters
    public final void setAppend(boolean append) {
		// Read only by the full-load branch of call.
		this.append = append;
	}
    
    public final void setUsage(int usage) {
		// Read only by the full-load branch of call, where it decides between complete and
		// partial.
		this.usage = usage;
	}

}
