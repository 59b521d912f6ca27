/*
 * Loads full work items into a BuildCacheItemWorkItem, either run as a Callable or through
 * execute, which also returns the loaded list. call takes one of two paths. When every item input
 * is null, it fetches all work item handles, limited to the process area if one was given, and
 * resolves them to items. Otherwise it gathers the given items, handles and strings into one list.
 * Both paths drop nulls, build the name and uuid maps only when the cache keeps them, and write
 * the repository and process area into the cache. setAppend and setUsage must be called before
 * call to have any effect.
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

public class BuildCacheLoadWorkItem implements IBuildCacheLoad, IBuildCacheLoadExecute<IWorkItem>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemWorkItem buildCacheItem;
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
	private List<IWorkItem> itemList;

	private final IDebugger dbg;
	private final String simpleName;

	private final IProgressMonitor monitor;

	public BuildCacheLoadWorkItem(final ITeamRepository repository,
			final BuildCacheItemWorkItem buildCacheItem,
			final IWorkItem item,
			final List<IWorkItem> items,
			final IWorkItemHandle itemHandle,
			final List<IWorkItemHandle> itemHandles,
			final String itemString,
			final List<String> itemStrings,
			final IDebugger dbg) {

		// Uses no process area and Platform.none, so the fetch-all path queries the whole
		// repository instead of one process area.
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

	public BuildCacheLoadWorkItem(final ITeamRepository repository,
			final IProcessAreaHandle processArea,
			final IBuildCachePlatform.Platform platform,
			final BuildCacheItemWorkItem buildCacheItem,
			final IWorkItem item,
			final List<IWorkItem> items,
			final IWorkItemHandle itemHandle,
			final List<IWorkItemHandle> itemHandles,
			final String itemString,
			final List<String> itemStrings,
			final IDebugger dbg) {

		this.repository = repository;
		this.processArea = processArea;
		// The process area id is worked out once here. A null process area gives a null id, which
		// is then written to the cache as is.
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
	 * Sets returnItemList before call so that call keeps the list it built. Any exception from
	 * call is wrapped in a TeamRepositoryException, and the returned list is the one left after
	 * nulls were removed.
	 */
	public List<IWorkItem> execute() throws TeamRepositoryException {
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
		// The fetch-all path runs only when all six item inputs are null. Any single non-null
		// input switches to the explicit path, and no repository-wide query is made.
		if (item == null && items == null && itemHandle == null && itemHandles == null && itemString == null && itemStrings == null) {
			// This local list shadows the itemHandles field, which is known to be null here.
			final List<IWorkItemHandle> itemHandles = processArea == null ?
					CCMWorkItem.getWorkItemHandles(repository, monitor, dbg) :
						CCMWorkItem.getWorkItemHandles(repository, processArea, monitor, dbg);
					final List<IWorkItem> itemList = CCMWorkItem.getWorkItems(repository, itemHandles, monitor, dbg);
					// Every null entry is removed, so the loop below can call getId and getItemId
					// without a null check.
					itemList.removeAll(Collections.singleton(null));

					final Map<String, IWorkItem> itemMapByName = new HashMap<>();
					final Map<String, IWorkItem> itemMapByUuid = new HashMap<>();
					for (final IWorkItem item : itemList) {
						if (buildCacheItem.hasItemMapByName()) {
							// The name key is the numeric work item id as a decimal string, so id
							// 42 gives "42". On a duplicate key, the later item replaces the
							// earlier one in both maps.
							final String itemName = Integer.toString(item.getId());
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
					// The handle and its id are set to null on both paths, so no single handle
					// from an earlier load stays in the cache.
					buildCacheItem.setItemHandle(null);
					buildCacheItem.setItemHandleId(null);
					if (usage == -1) {
						buildCacheItem.setComplete();
					} else {
						buildCacheItem.setPartial();
					}
					// Without append, the cache and its platform entries are cleared before the
					// new list and maps are stored, so nothing from an earlier load survives. With
					// append, the usage is added and the list and maps are merged into what is
					// already there.
					if (!append) {
						buildCacheItem.clear();
						buildCacheItem.clearPlatformEntry();
						buildCacheItem.setUsage(usage);
						// The platform entry is recorded in both the replace and the append
						// branch. The explicit path never records one.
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
					// The list is kept only for execute. A plain call leaves the field untouched.
					if (returnItemList) {
						this.itemList = itemList;
					}

		} else {

			// Inputs are added in a fixed order: item, items, the resolved handle, the resolved
			// handles, the resolved string, then the resolved strings. Duplicates are not removed.
			final List<IWorkItem> itemList = new ArrayList<>();
			if (item != null) {
				itemList.add(item);
			}
			if (items != null) {
				itemList.addAll(items);
			}
			if (itemHandle != null) {
				itemList.add(CCMWorkItem.getWorkItem(repository, itemHandle, monitor, dbg));
			}
			if (itemHandles != null) {
				itemList.addAll(CCMWorkItem.getWorkItems(repository, itemHandles, monitor, dbg));
			}
			if (itemString != null) {
				itemList.add(CCMWorkItem.getWorkItem(repository, itemString, monitor, dbg));
			}
			if (itemStrings != null) {
				itemList.addAll(CCMWorkItem.getWorkItems(repository, itemStrings, monitor, dbg));
			}
			// Removes all nulls, including any null entries returned by the lookups above, before
			// the maps are built.
			itemList.removeAll(Collections.singleton(null));

			final Map<String, IWorkItem> itemMapByName = new HashMap<>();
			final Map<String, IWorkItem> itemMapByUuid = new HashMap<>();
			for (final IWorkItem item : itemList) {
				if (buildCacheItem.hasItemMapByName()) {
					final String itemName = Integer.toString(item.getId());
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
			// This path always marks the cache partial and always merges into it, whatever append
			// and usage hold. It records no usage and no platform entry.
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
		// Returns the loader itself as the Callable result. Callers needing the list use execute
		// instead.
		return this;
	}

	/**
	 * Only the fetch-all path reads append. On the explicit path the data is always merged.
	 */
	public final void setAppend(final boolean append) {
		this.append = append;
	}

	/**
	 * Only the fetch-all path reads usage, so it must be set before call runs.
	 */
	public final void setUsage(final int usage) {
		this.usage = usage;
	}

}
