/*
 * Loads work item handles, not full items, into a BuildCacheItemWorkItemHandle, either run as a
 * Callable or through execute, which also returns the handle list. When every item input is null,
 * call fetches all handles of the repository, or of the process area if one was given, and uses
 * them as they are. Otherwise it gathers the given items, handles and resolved strings into one
 * handle list. Both paths drop nulls, build the name and uuid maps only when the cache keeps them,
 * and set the repository and process area in the cache. setAppend and setUsage must be called
 * before call.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.CCMWorkItem;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildCacheLoadWorkItemHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<IWorkItemHandle>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemWorkItemHandle buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final IBuildCachePlatform.Platform platform;
	private final IWorkItem item;
	private final List<IWorkItem> items;
	private final IWorkItemHandle itemHandle;
	private final List<IWorkItemHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;
	private boolean append;
	/**
	 * The value -1 means no usage was set. On the fetch-all path it marks the cache complete, and
	 * any other value marks it partial.
	 */
	private int usage = -1;
	/**
	 * Only execute sets this, so a plain call leaves itemList null.
	 */
	private boolean returnItemList;
	private List<IWorkItemHandle> itemList;

	private final IDebugger dbg;
	private final String simpleName;

	private final IProgressMonitor monitor;

	public BuildCacheLoadWorkItemHandle(final ITeamRepository repository,
			final BuildCacheItemWorkItemHandle buildCacheItem,
			final IWorkItem item,
			final List<IWorkItem> items,
			final IWorkItemHandle itemHandle,
			final List<IWorkItemHandle> itemHandles,
			final String itemString,
			final List<String> itemStrings,
			final IDebugger dbg) {

		// Uses no process area and Platform.none, so the fetch-all path spans the whole
		// repository.
		this(repository,
				null, // processArea
				IBuildCachePlatform.Platform.none, // platform
				buildCacheItem,
				item,
				items,
				itemHandle,
				itemHandles,
				itemString,
				itemStrings,
				dbg);
	}

	public BuildCacheLoadWorkItemHandle(final ITeamRepository repository,
			final IProcessAreaHandle processArea,
			final IBuildCachePlatform.Platform platform,
			final BuildCacheItemWorkItemHandle buildCacheItem,
			final IWorkItem item,
			final List<IWorkItem> items,
			final IWorkItemHandle itemHandle,
			final List<IWorkItemHandle> itemHandles,
			final String itemString,
			final List<String> itemStrings,
			final IDebugger dbg) {

		this.repository = repository;
		this.processArea = processArea;
		// A null process area gives a null id, and that null is written to the cache.
		this.processAreaId = processArea == null ? null : processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItem;
		this.item = item;
		this.items = items;
		this.itemHandle = itemHandle;
		this.itemHandles = itemHandles;
		this.itemString = itemString;
		this.itemStrings = itemStrings;

		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
		monitor = new NullProgressMonitor();
	}

	/**
	 * Makes call keep its handle list and wraps any exception from call in a
	 * TeamRepositoryException.
	 */
	public List<IWorkItemHandle> execute() throws TeamRepositoryException {
		returnItemList = true;
		try {
			call();
		} catch (final Exception e) {
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	@Override
	public IBuildCacheLoad call() throws Exception {

		if (dbg.isDebug()) {
			Debug.enter(dbg, simpleName);
		}
		// The fetch-all path runs only when all six inputs are null. Unlike the full-item loader,
		// the handles are stored without being resolved to items.
		if (item == null && items == null && itemHandle == null && itemHandles == null && itemString == null && itemStrings == null) {
			final List<IWorkItemHandle> itemList = processArea == null ?
					CCMWorkItem.getWorkItemHandles(repository, monitor, dbg) :
						CCMWorkItem.getWorkItemHandles(repository, processArea, monitor, dbg);
					// Removes every null handle so the map loop can call getItemId safely.
					itemList.removeAll(Collections.singleton(null));

					final Map<String, IWorkItemHandle> itemMapByName = new HashMap<>();
					final Map<String, IWorkItemHandle> itemMapByUuid = new HashMap<>();
					for (final IWorkItemHandle item : itemList) {
						if (buildCacheItem.hasItemMapByName()) {
							// Each name key costs one CCMWorkItem lookup per handle, done only
							// when the cache keeps a name map. On a duplicate key, the later
							// handle replaces the earlier one.
							final String itemName = CCMWorkItem.getWorkItemId(repository, item, monitor, dbg);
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
					// The value -1 marks the cache complete. Any set usage marks it partial.
					if (usage == -1) {
						buildCacheItem.setComplete();
					} else {
						buildCacheItem.setPartial();
					}
					// Without append, the cache and platform entries are cleared and then
					// replaced. With append, the usage, list and maps are merged into the existing
					// contents.
					if (!append) {
						buildCacheItem.clear();
						buildCacheItem.clearPlatformEntry();
						buildCacheItem.setUsage(usage);
						// The platform entry is recorded only on this path, in both the replace
						// and the append branch.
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
					} else {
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
					// The list is kept only when execute asked for it.
					if (returnItemList) {
						this.itemList = itemList;
					}

		} else {

			// Inputs are added in a fixed order. item and items go in directly, which compiles
			// only because IWorkItem is a subtype of IWorkItemHandle. Only the string inputs are
			// looked up.
			final List<IWorkItemHandle> itemList = new ArrayList<>();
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
			if (itemString != null) {
				itemList.add(CCMWorkItem.getWorkItemHandle(repository, itemString, monitor, dbg));
			}
			if (itemStrings != null) {
				itemList.addAll(CCMWorkItem.getWorkItemHandles(repository, itemStrings, monitor, dbg));
			}
			// Removes all nulls, including any null entries returned by the string lookups.
			itemList.removeAll(Collections.singleton(null));

			final Map<String, IWorkItemHandle> itemMapByName = new HashMap<>();
			final Map<String, IWorkItemHandle> itemMapByUuid = new HashMap<>();
			for (final IWorkItemHandle item : itemList) {
				if (buildCacheItem.hasItemMapByName()) {
					// The id is looked up once per handle, and only when a name map is kept.
					final String itemName = CCMWorkItem.getWorkItemId(repository, item, monitor, dbg);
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
			// This path always marks the cache partial and always merges, whatever append and
			// usage hold. It records no usage and no platform entry.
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
		// Returns the loader itself. Callers needing the handles use execute.
		return this;
	}

	/**
	 * Only the fetch-all path reads append.
	 */
	public final void setAppend(final boolean append) {
		this.append = append;
	}

	/**
	 * Only the fetch-all path reads usage, where it decides complete versus partial and is
	 * recorded with the platform entry.
	 */
	public final void setUsage(final int usage) {
		this.usage = usage;
	}

}
