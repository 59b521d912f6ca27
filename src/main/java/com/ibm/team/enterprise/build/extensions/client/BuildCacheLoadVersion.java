/*
 * Loads version definitions from the repository into a shared BuildCacheItemVersion, either every
 * one in the process area or only those picked by the item, handle or string arguments. A caller
 * builds the loader, may call setAppend and setUsage, and then runs call directly or through
 * execute, which also returns the loaded list. The full load either replaces or adds to the cache
 * item's contents depending on append, while the selective load always adds. Which of the list,
 * name map and UUID map get filled is decided by the cache item's own hasItemList,
 * hasItemMapByName and hasItemMapByUuid checks.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildCacheLoadVersion
	implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>, Callable<IBuildCacheLoad> {

	/**
	 * Cache item that receives the loaded definitions; it is passed in by the caller and changed
	 * in place by call.
	 */
	private final BuildCacheItemVersion buildCacheItem;
	
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	/**
	 * Platform used only by the full load: null or zos queries the repository, and any other value
	 * yields an empty list.
	 */
	private final Platform platform;
	
	// If creating new Build Cache Load, set the item used to load the cache
	private final ISystemDefinition item;
	/**
	 * Selectors for a partial load; only when all six are null does call load every version
	 * definition instead.
	 */
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;

	/**
	 * When true, a full load adds to the cache item instead of clearing it first; the partial load
	 * ignores this flag.
	 */
	private boolean append;
	/**
	 * Usage value handed to the cache item on a full load; it stays -1 unless setUsage is called
	 * before call.
	 */
	private int usage;
	
	/**
	 * Set only by execute, so a plain call leaves itemList null.
	 */
	private boolean returnItemList;
	private List<ISystemDefinition> itemList;

	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	public BuildCacheLoadVersion(
		ITeamRepository repository, IProcessAreaHandle processArea, Platform platform,
		BuildCacheItemVersion buildCacheItem,
		ISystemDefinition item, List<ISystemDefinition> items,
		ISystemDefinitionHandle itemHandle, List<ISystemDefinitionHandle> itemHandles,
		String itemString, List<String> itemStrings,
		IDebugger dbg
		) {

		this.usage = -1;

		this.repository = repository;
		this.processArea = processArea;
		// The process area's UUID string is read here once, so processArea must be non-null at
		// construction.
		this.processAreaId= processArea.getItemId().getUuidValue();
		this.platform = platform;

		this.buildCacheItem = buildCacheItem;

		this.item = item;
		this.items = items;
		this.itemHandle = itemHandle;
		this.itemHandles = itemHandles;
		this.itemString = itemString;
		this.itemStrings = itemStrings;
		this.dbg = dbg;

		simpleName = this.getClass().getSimpleName();
		// Every repository call below is given this no-op monitor.
		monitor = new NullProgressMonitor();
	}

	/**
	 * BuildCacheLoadExecute interface
	 */
	public List<ISystemDefinition> execute() throws TeamRepositoryException {
		// The flag must be set before call so that call stores its list in itemList, which is
		// returned; any exception from call, checked or not, comes out wrapped in
		// TeamRepositoryException.
		returnItemList = true;
		try {
			call();
		} catch (final Exception e) {
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) Debug.enter(dbg, simpleName);

		// The full load runs only when every selector is null; any single non-null selector
		// switches to the partial load below.
		if ( item==null && items==null &&
			 itemHandle==null && itemHandles==null &&
			 itemString==null && itemStrings==null ) {

			// load full cache
			
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

			// find all Version Definitions
			List<?> itemList = null;
			// Null and zos run the same query for all version definitions; the cast assumes
			// processArea is a project area handle, and -1 and false are passed as they stand.
			if (platform==null) {
				itemList = client.findSystemDefinitionsComplete(IVersionDefinition.ITEM_TYPE, (IProjectAreaHandle)processArea, -1, false, monitor);
			} else if (platform.equals(Platform.zos)) {
				itemList = client.findSystemDefinitionsComplete(IVersionDefinition.ITEM_TYPE, (IProjectAreaHandle)processArea, -1, false, monitor);
			} else {
				itemList = new ArrayList<ISystemDefinition>();
			}
			// Drops any null entries so that the name and UUID loops below never dereference null.
			itemList.removeAll(Collections.singleton(null));

			// Maps are filled only if the cache item asks for them; when two definitions share a
			// name, the one later in the list keeps the name key.
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : (List<ISystemDefinition>)itemList) {
				if (buildCacheItem.hasItemMapByName()) {
					final String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				if (buildCacheItem.hasItemMapByUuid()) {
					final String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}
	
			// Records the repository and process area identity on the cache item and clears its
			// single-item handle fields, in both load paths.
			buildCacheItem.setRepository(repository);
			buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(processArea);
			buildCacheItem.setProcessAreaId(processAreaId);
	
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);

			// Marks the cache complete, where the partial path below calls setPartial instead.
			buildCacheItem.setComplete();

			// Without append, the cache is cleared and its platform entry and usage reset before
			// the new list and maps are set; with append, usage is added and the list and maps are
			// merged into what the cache already holds.
			if (!append) {
				buildCacheItem.clear();
	
				buildCacheItem.clearPlatformEntry();
				buildCacheItem.setUsage(usage);
				buildCacheItem.setPlatformEntry(platform, usage, (List)itemList);
	
				if (buildCacheItem.hasItemList()) {
					buildCacheItem.setItemList((List)itemList);
				}
	
				if (buildCacheItem.hasItemMapByName()) {
					buildCacheItem.setItemMapByName(itemMapByName);
				}
	
				if (buildCacheItem.hasItemMapByUuid()) {
					buildCacheItem.setItemMapByUuid(itemMapByUuid);
				}
			
			} else {
	
				buildCacheItem.addUsage(usage);
				buildCacheItem.setPlatformEntry(platform, usage, (List)itemList);
	
				if (buildCacheItem.hasItemList()) {
					buildCacheItem.addAllItemList((List)itemList);
				}
	
				if (buildCacheItem.hasItemMapByName()) {
					buildCacheItem.addAllItemMapByName(itemMapByName);
				}
	
				if (buildCacheItem.hasItemMapByUuid()) {
					buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
				}
			}

			if (returnItemList) {
				this.itemList = (List<ISystemDefinition>) itemList;
			}
			
		} else {
			// Partial load: results from each non-null selector are combined in the order item,
			// items, itemHandle, itemHandles, itemString, itemStrings, and a definition named by
			// two selectors appears twice in the list.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
	
			List<ISystemDefinition> itemList = new ArrayList<ISystemDefinition>();
			if (item!=null) {
				itemList.add(item);
			}

			if (items!=null) {
				itemList.addAll(items);
			}
			
			if (itemHandle!=null) {
				itemList.add((ISystemDefinition)client.fetchSystemDefinitionComplete(itemHandle, false, monitor));
			}

			if (itemHandles!=null) {
				itemList.addAll((List)client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
			}

			// A string that passes Verification.isUUID becomes a version definition handle and is
			// fetched; any other string is looked up by name.
			if (itemString!=null) {
				if ( Verification.isUUID(itemString) ) {
					itemList.add((ISystemDefinition)client.fetchSystemDefinitionComplete(
						(ISystemDefinitionHandle)IVersionDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor));
				} else {
					itemList.add((ISystemDefinition)client.findSystemDefinitionByName(itemString, IVersionDefinition.ITEM_TYPE, monitor));
				}
			}

			// The first element decides the whole list: if it is a UUID every entry is turned into
			// a handle, otherwise every entry is looked up by name. The list must be non-empty,
			// since get(0) is read first.
			if ( itemStrings!=null && itemStrings.get(0)!=null ) {
				if ( Verification.isUUID(itemStrings.get(0)) ) {
					List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
					for (String uuid : itemStrings) {
						systemDefinitionHandles.add(
								(ISystemDefinitionHandle)IVersionDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null) );
					}
					// All the UUIDs are fetched in one request rather than one request per entry.
					itemList.addAll((List)client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
					
				} else {
					// Each name is a separate lookup; any null results are removed after the loop.
					for (String name : itemStrings) {
						itemList.add((ISystemDefinition)client.findSystemDefinitionByName(name, IVersionDefinition.ITEM_TYPE, monitor));
					}	
				}
			}
			// Removes nulls gathered from any selector before the maps are built from the list.
			itemList.removeAll(Collections.singleton(null));


			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : itemList) {
				if (buildCacheItem.hasItemMapByName()) {
					final String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				if (buildCacheItem.hasItemMapByUuid()) {
					final String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}
	
			buildCacheItem.setRepository(repository);
			buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(processArea);
			buildCacheItem.setProcessAreaId(processAreaId);
	
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);

			// The partial path never clears the cache and does not touch usage or the platform
			// entry; it always adds, whatever append says.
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

		if (dbg.isDebug()) Debug.leave(dbg, simpleName);
		return this;
	}

	public final void setAppend(boolean append) {
		this.append = append;
	}

	public final void setUsage(int usage) {
		this.usage = usage;
	}

}
