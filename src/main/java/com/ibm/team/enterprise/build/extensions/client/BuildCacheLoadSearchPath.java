/*
 * Loads search-path system definitions for one process area into a shared
 * BuildCacheItemSearchPath, either as a complete set or as an additive partial set. When all six
 * explicit selectors are null, call() queries every search-path definition of the area. That query
 * is skipped for z/OS, which gets an empty list. The result either replaces the cache contents or
 * is appended to them, depending on setAppend. When any selector is given, only those definitions
 * are resolved, by object, handle, UUID string or name, and they are always added to the cache.
 * The object can run as a Callable, or through execute(), which also returns the list it loaded.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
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

public class BuildCacheLoadSearchPath implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>,
		Callable<IBuildCacheLoad> {

	private final BuildCacheItemSearchPath buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final Platform platform;
	/**
	 * Explicit selectors: if every one of these is null, call() takes the complete-load path,
	 * otherwise only the definitions they name are loaded.
	 */
	private final ISystemDefinition item;
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;

	private boolean append;
	/**
	 * Passed to the cache as-is on the complete-load path, so -1 is what the cache records when
	 * setUsage is never called.
	 */
	private int usage = -1;
	/**
	 * Set only by execute(), so a plain call() run from an executor keeps no reference to the
	 * loaded list.
	 */
	private boolean returnItemList;
	private List<ISystemDefinition> itemList;

	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	/**
	 * processArea must be non-null, because its UUID is read here; the NullProgressMonitor means
	 * every repository call below reports no progress.
	 */
	public BuildCacheLoadSearchPath(final ITeamRepository repository, final IProcessAreaHandle processArea,
			final Platform platform, final BuildCacheItemSearchPath buildCacheItem, final ISystemDefinition item,
			final List<ISystemDefinition> items, final ISystemDefinitionHandle itemHandle,
			final List<ISystemDefinitionHandle> itemHandles, final String itemString,
			final List<String> itemStrings, final IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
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
		this.simpleName = this.getClass().getSimpleName();
		this.monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinition> execute() throws TeamRepositoryException {
		this.returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return this.itemList;
	}

	@Override
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug())
			Debug.enter(dbg, simpleName);

		if ((item == null) && (items == null) && (itemHandle == null) && (itemHandles == null)
				&& (itemString == null) && (itemStrings == null)) {
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
					.getClientLibrary(ISystemDefinitionModelClient.class);

			List<ISystemDefinition> itemList = null;
			// Any platform other than z/OS, including null, loads every search-path definition of
			// the area; the cast needs processArea to be a project area handle, or a
			// ClassCastException is thrown.
			if (platform == null) {
				itemList = client.findSystemDefinitionsComplete(ISearchPath.ITEM_TYPE,
						(IProjectAreaHandle) processArea, -1, false,
						monitor);
			} else if (platform.equals(Platform.zos)) {
				itemList = new ArrayList<ISystemDefinition>();
			} else {
				itemList = client.findSystemDefinitionsComplete(ISearchPath.ITEM_TYPE,
						(IProjectAreaHandle) processArea, -1, false,
						monitor);
			}
			// Drops null entries so the map loop can call getName and getItemId without null
			// checks.
			itemList.removeAll(Collections.singleton(null));

			// Maps are filled only for the lookups the cache item asks for; on a duplicate name or
			// UUID the later definition overwrites the earlier one.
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
			// Marks the cache as holding the full set for the area, unlike setPartial on the
			// selector path.
			buildCacheItem.setComplete();
			// Without append, the cache is emptied and refilled. With append, the usage is added
			// and the new definitions are merged into what is already cached. Both cases overwrite
			// the platform entry for this platform and usage.
			if (!append) {
				buildCacheItem.clear();
				buildCacheItem.clearPlatformEntry();
				buildCacheItem.setUsage(usage);
				buildCacheItem.setPlatformEntry(platform, usage, itemList);
				if (buildCacheItem.hasItemList())
					buildCacheItem.setItemList(itemList);
				if (buildCacheItem.hasItemMapByName())
					buildCacheItem.setItemMapByName(itemMapByName);
				if (buildCacheItem.hasItemMapByUuid())
					buildCacheItem.setItemMapByUuid(itemMapByUuid);
			} else {
				buildCacheItem.addUsage(usage);
				buildCacheItem.setPlatformEntry(platform, usage, itemList);
				if (buildCacheItem.hasItemList())
					buildCacheItem.addAllItemList(itemList);
				if (buildCacheItem.hasItemMapByName())
					buildCacheItem.addAllItemMapByName(itemMapByName);
				if (buildCacheItem.hasItemMapByUuid())
					buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
			}

			if (returnItemList) {
				this.itemList = itemList; // for execute method
			}
		} else {
			// Selector path: each non-null selector adds to one list, in field order, so
			// definitions from several selectors can appear more than once in it.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
					.getClientLibrary(ISystemDefinitionModelClient.class);

			List<ISystemDefinition> itemList = new ArrayList<ISystemDefinition>();
			if (item != null)
				itemList.add(item);
			if (items != null)
				itemList.addAll(items);
			if (itemHandle != null)
				itemList.add(client.fetchSystemDefinitionComplete(itemHandle, false, monitor));
			if (itemHandles != null)
				itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
			// A UUID-shaped string is fetched through a handle built from it; any other string is
			// looked up as a definition name.
			if (itemString != null) {
				if (Verification.isUUID(itemString))
					itemList.add(client.fetchSystemDefinitionComplete(
							(ISystemDefinitionHandle) ISearchPath.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null),
							false, monitor));
				else
					itemList.add(client.findSystemDefinitionByName(itemString, ISearchPath.ITEM_TYPE, monitor));
			}
			// Only the first element decides how the whole list is read. For example, with two
			// UUID strings, both become handles and are fetched in one batch call; if the first
			// element is a name, every element gets its own name lookup.
			if ((itemStrings != null) && !itemStrings.isEmpty() && (itemStrings.get(0) != null)) {
				if (Verification.isUUID(itemStrings.get(0))) {
					List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
					for (String uuid : itemStrings) {
						systemDefinitionHandles.add((ISystemDefinitionHandle) ISearchPath.ITEM_TYPE.createItemHandle(
								UUID.valueOf(uuid), null));
					}
					itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles,
							false, monitor));
				} else {
					for (String name : itemStrings) {
						itemList.add(client.findSystemDefinitionByName(name, ISearchPath.ITEM_TYPE, monitor));
					}
				}
			}
			// Name lookups or fetches that found nothing may have added nulls; they are removed
			// here before getName and getItemId are called on each entry.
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
			// The partial path ignores append and usage and never clears the cache, so repeated
			// selector loads only accumulate entries.
			buildCacheItem.setPartial();
			if (buildCacheItem.hasItemList())
				buildCacheItem.addAllItemList(itemList);
			if (buildCacheItem.hasItemMapByName())
				buildCacheItem.addAllItemMapByName(itemMapByName);
			if (buildCacheItem.hasItemMapByUuid())
				buildCacheItem.addAllItemMapByUuid(itemMapByUuid);

			if (returnItemList) {
				this.itemList = itemList; // for execute method
			}
		}

		if (dbg.isDebug())
			Debug.leave(dbg, simpleName);
		return this;
	}

	/**
	 * setAppend and setUsage only take effect if called before call() or execute().
	 */
	@Override
	public final void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public final void setUsage(int usage) {
		this.usage = usage;
	}
}
