/*
 * Loads language definitions from the repository into a shared BuildCacheItemLanguage cache,
 * either as a task run by an executor through call or synchronously through execute. When none of
 * the six item inputs is given, it queries every language definition of the project area for the
 * chosen platform and marks the cache complete. In that case it either replaces the cache contents
 * or merges into them, depending on setAppend. Otherwise it gathers only the requested definitions
 * from objects, handles, UUID strings or names, merges them in and marks the cache partial.
 * setAppend and setUsage must be called before call or execute, since both read the fields when
 * they run.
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

public class BuildCacheLoadLanguage implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemLanguage buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final Platform platform;
	/**
	 * The six optional inputs below are checked together in call: any non-null one switches from
	 * the whole-area load to the selective load, and several may be combined.
	 */
	private final ISystemDefinition item;
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;
	private boolean append;
	/**
	 * -1 is the usage passed to the cache when setUsage was never called.
	 */
	private int usage = -1;
	/**
	 * Only execute sets this flag, so a plain call through an executor keeps no result list.
	 */
	private boolean returnItemList;
	private List<ISystemDefinition> itemList;
	private final IDebugger dbg;
	private final String simpleName;
    /**
     * A NullProgressMonitor means repository queries report no progress and cannot be cancelled
     * from here.
     */
    private final IProgressMonitor monitor;
	
	public BuildCacheLoadLanguage(ITeamRepository repository, IProcessAreaHandle processArea, Platform platform,
			BuildCacheItemLanguage buildCacheItem, ISystemDefinition item, List<ISystemDefinition> items, ISystemDefinitionHandle itemHandle, List<ISystemDefinitionHandle> itemHandles, String itemString, List<String> itemStrings, IDebugger dbg)
	{
		this.repository = repository;
		this.processArea = processArea;
		// processArea must be non-null because its item id is read here, and it is read once
		// rather than on each load.
		this.processAreaId = processArea.getItemId().getUuidValue();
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

	@SuppressWarnings("unchecked")
	@Override
	public List<ISystemDefinition> execute() throws TeamRepositoryException {
		returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			// Any failure, including runtime exceptions, reaches the caller as a
			// TeamRepositoryException with the original as cause.
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) {
			Debug.enter(dbg, simpleName);
		}
		// Whole-area load, taken only when every item input is null.
		if (item == null && items == null && itemHandle == null && itemHandles == null && itemString == null && itemStrings == null) {
			// The cast of processArea to IProjectAreaHandle in the queries below fails with
			// ClassCastException if a team area handle was passed.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
			List<?> itemList = null;
			// A null platform queries the generic language definition type, zos queries the z/OS
			// type, and any other platform value falls to the IBM i type.
			if (platform == null) {
				itemList = client.findSystemDefinitionsComplete(com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, -1, false, monitor);
			} else if (platform.equals(Platform.zos)) {
				itemList = client.findSystemDefinitionsComplete(com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, -1, false, monitor);
			} else {
				itemList = client.findSystemDefinitionsComplete(com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, -1, false, monitor);
			}
			// Nulls are dropped before the loop so getName and getItemId are never called on null.
			itemList.removeAll(Collections.singleton(null));
			// With HashMap, definitions sharing a name keep only the last one seen. For example,
			// two entries named COBOL leave the second in the name map.
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : (List<ISystemDefinition>) itemList) {
				if (buildCacheItem.hasItemMapByName()) {
					String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				if (buildCacheItem.hasItemMapByUuid()) {
					String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}
			// The cache is stamped with repository and process area, and its single-item handle is
			// cleared, because this load covers the whole area rather than one item.
			buildCacheItem.setRepository(repository);
			buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(processArea);
			buildCacheItem.setProcessAreaId(processAreaId);
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);
			buildCacheItem.setComplete();
			// Replace mode clears the cache and its platform entries before setting usage, list
			// and maps. Append mode adds the usage and merges into what is already cached.
			if (!append) {
				buildCacheItem.clear();
				buildCacheItem.clearPlatformEntry();			buildCacheItem.setUsage(usage);
				// The platform entry is written in both modes, keyed by platform and usage, with
				// the full query result.
				buildCacheItem.setPlatformEntry(platform, usage, (List) itemList);
				if (buildCacheItem.hasItemList()) {
					buildCacheItem.setItemList((List) itemList);
				}
				if (buildCacheItem.hasItemMapByName()) {
					buildCacheItem.setItemMapByName(itemMapByName);
				}
				if (buildCacheItem.hasItemMapByUuid()) {
					buildCacheItem.setItemMapByUuid(itemMapByUuid);
				}
			} else {
				buildCacheItem.addUsage(usage);
				buildCacheItem.setPlatformEntry(platform, usage, (List) itemList);
				if (buildCacheItem.hasItemList()) {
					buildCacheItem.addAllItemList((List) itemList);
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
			// Selective load: the results are gathered in the fixed order items, items list,
			// handle, handles, string, then strings.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
			List<ISystemDefinition> itemList = new ArrayList<ISystemDefinition>();
			if (item != null) {
				itemList.add(item);
			}
			if (items != null) {
				itemList.addAll(items);
			}
			if (itemHandle != null) {
				itemList.add(client.fetchSystemDefinitionComplete(itemHandle, false, monitor));
			}
			if (itemHandles != null) {
				itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
			}
			if (itemString != null) {
				// A UUID string becomes a language definition handle with no state id and is
				// fetched. Any other string is looked up as a definition name.
				if (Verification.isUUID(itemString)) {
					itemList.add(client.fetchSystemDefinitionComplete((ISystemDefinitionHandle) com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor));
				} else {
					itemList.add(client.findSystemDefinitionByName(itemString, com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE, monitor));
				}
			}
			// The first entry alone decides whether the whole list is treated as UUIDs or as
			// names, so every entry must be of the same kind. A null first entry skips the list
			// entirely.
			if (itemStrings != null && itemStrings.get(0) != null) {
				if (Verification.isUUID(itemStrings.get(0))) {
					List<ISystemDefinitionHandle> itemHandles = new ArrayList<ISystemDefinitionHandle>();
					for (String uuid : itemStrings) {
						itemHandles.add((ISystemDefinitionHandle) com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
					}
					itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
				} else {
					for (String name : itemStrings) {
						itemList.add(client.findSystemDefinitionByName(name, com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE, monitor));
					}
				}
			}
			// Null entries, whether passed in or returned by the fetches and name lookups, are
			// removed before the maps are built.
			itemList.removeAll(Collections.singleton(null));
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : itemList) {
				if (buildCacheItem.hasItemMapByName()) {
					String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				if (buildCacheItem.hasItemMapByUuid()) {
					String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}
			buildCacheItem.setRepository(repository);
			buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(processArea);
			buildCacheItem.setProcessAreaId(processAreaId);
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);
			// Partial loads always merge, whatever append is set to, and leave usage and platform
			// entries untouched.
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
		if (dbg.isDebug()) {
			Debug.leave(dbg, simpleName);
		}
		// Returning this lets a Future from an executor hand back the loader itself.
		return this;
	}

	@Override
	public final void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public final void setUsage(int usage) {
		this.usage = usage;
	}

}
