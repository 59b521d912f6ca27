/*
 * Fills a shared BuildCacheItemBuildFolderHandle with build folder handles, either from the
 * folders, handles or names given to the constructor or, when none is given, from every build
 * folder found in the process area. call() gathers the handles, drops nulls, builds name and UUID
 * maps only when the cache item has them enabled, then stamps repository and process-area details
 * on the cache item and stores the results. Handles are used as given, and only names are looked
 * up in the repository during collection. execute() runs call() and also returns the loaded list,
 * and setAppend and setUsage must be called before call().
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.extensions.client.util.BuildFolder;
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
 * This class is used to load IBuildFolderHandle cache items.
 * 
 */
public class BuildCacheLoadBuildFolderHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<IBuildFolderHandle>, Callable<IBuildCacheLoad> {

	// Parameters
	private final BuildCacheItemBuildFolderHandle buildCacheItem;
	/**
	 * Used for every repository lookup and stored on the cache item, whose repository id is read
	 * from it, so it must not be null.
	 */
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final IBuildCachePlatform.Platform platform;
	private final IBuildFolder item;
	private final List<IBuildFolder> items;
	private final IBuildFolderHandle itemHandle;
	private final List<IBuildFolderHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;
	private boolean append;
	/**
	 * The default of -1 makes a full process-area load mark the cache item complete; any other
	 * value marks it partial.
	 */
	private int usage = -1;
	/**
	 * Only execute() sets this, so running call() alone leaves itemList null.
	 */
	private boolean returnItemList;
	// Results
	private List<IBuildFolderHandle> itemList;
	// Utilities
	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	// Constructor

	public BuildCacheLoadBuildFolderHandle(final ITeamRepository repository, final IProcessAreaHandle processArea, final BuildCacheItemBuildFolderHandle buildCacheItem, final IBuildFolder item, final List<IBuildFolder> items, final IBuildFolderHandle itemHandle, final List<IBuildFolderHandle> itemHandles, final String itemString, final List<String> itemStrings, final IDebugger dbg) {
		// Delegates with Platform.none as the platform under which a full load records its entry.
		this(repository, processArea, IBuildCachePlatform.Platform.none, buildCacheItem, item, items, itemHandle, itemHandles, itemString, itemStrings, dbg);
	}

	public BuildCacheLoadBuildFolderHandle(final ITeamRepository repository, final IProcessAreaHandle processArea, final IBuildCachePlatform.Platform platform, final BuildCacheItemBuildFolderHandle buildCacheItem, final IBuildFolder item, final List<IBuildFolder> items, final IBuildFolderHandle itemHandle, final List<IBuildFolderHandle> itemHandles, final String itemString, final List<String> itemStrings, final IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		// A null process area gives a null id instead of an exception.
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
		this.simpleName = this.getClass().getSimpleName();
		// A NullProgressMonitor is passed to the folder lookups, so no progress is reported and
		// they cannot be cancelled through it.
		this.monitor = new NullProgressMonitor();
	}

	// Methods

	public List<IBuildFolderHandle> execute() throws TeamRepositoryException {
		// Set before call() so the handle list built there is kept in itemList and returned.
		this.returnItemList = true;
		try {
			call();
		}
		catch (final Exception e) {
			// Wraps any exception from call() so callers handle a single TeamRepositoryException
			// type.
			throw new TeamRepositoryException(e);
		}
		return this.itemList;
	}

	@Override
	public IBuildCacheLoad call() throws Exception {

		if (this.dbg.isDebug()) {
			Debug.enter(this.dbg, this.simpleName);
		}

		// Explicit mode runs when any of the six inputs is non-null; all given inputs are added
		// together in this order.
		if (this.item != null || this.items != null || this.itemHandle != null || this.itemHandles != null || this.itemString != null || this.itemStrings != null) {

			final List<IBuildFolderHandle> itemList = new ArrayList<IBuildFolderHandle>();
			if (this.item != null) {
				// Folders and handles are added directly without a repository fetch, so the list
				// may mix full folders and plain handles.
				itemList.add(this.item);
			}
			if (this.items != null) {
				itemList.addAll(this.items);
			}
			if (this.itemHandle != null) {
				itemList.add(this.itemHandle);
			}
			if (this.itemHandles != null) {
				itemList.addAll(this.itemHandles);
			}
			if (this.itemString != null) {
				// Names are resolved in the process area already on the cache item, which is
				// replaced with this loader's process area only afterwards.
				itemList.add(BuildFolder.getBuildFolder(this.repository, this.buildCacheItem.getProcessArea(), this.itemString, this.monitor, this.dbg));
			}
			if (this.itemStrings != null) {
				itemList.addAll(BuildFolder.getBuildFolders(this.repository, this.buildCacheItem.getProcessArea(), this.itemStrings, this.monitor, this.dbg));
			}
			// Drops every null, including names that resolved to nothing, before the UUID map
			// calls getItemId().
			itemList.removeAll(Collections.singleton(null));

			final Map<String, IBuildFolderHandle> itemMapByName = new HashMap<String, IBuildFolderHandle>();
			final Map<String, IBuildFolderHandle> itemMapByUuid = new HashMap<String, IBuildFolderHandle>();
			for (final IBuildFolderHandle item : itemList) {
				if (this.buildCacheItem.hasItemMapByName()) {
					// A folder's path is fetched from the repository only when the by-name map is
					// enabled; the last handle with a given path wins.
					final String itemName = BuildFolder.getFolderPath(this.repository, item, this.monitor, this.dbg);
					itemMapByName.put(itemName, item);
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					final String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}

			final BuildCacheItemBuildFolderHandle buildCacheItem = this.buildCacheItem;
			buildCacheItem.setRepository(this.repository);
			buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(this.processArea);
			buildCacheItem.setProcessAreaId(this.processAreaId);
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);
			// Explicit loads always mark the cache item partial and add to it without clearing.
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
			if (this.returnItemList) {
				this.itemList = itemList;
			}

		}
		else {

			// Finds every build folder in the process area as a map whose keys are used unchanged
			// as the by-name keys.
			final Map<String, IBuildFolderHandle> folderHandleMap = BuildFolder.findBuildFolders(this.repository, this.processArea, null, "", this.monitor, this.dbg); //$NON-NLS-1$
			// Unlike the folder loader, the found handles are stored as they are, with no batch
			// fetch of full folders.
			final List<IBuildFolderHandle> itemList = new ArrayList<IBuildFolderHandle>(folderHandleMap.values());

			itemList.removeAll(Collections.singleton(null));

			final Map<String, IBuildFolderHandle> itemMapByName = new HashMap<String, IBuildFolderHandle>();
			final Map<String, IBuildFolderHandle> itemMapByUuid = new HashMap<String, IBuildFolderHandle>();
			for (final Map.Entry<String, IBuildFolderHandle> entry : folderHandleMap.entrySet()) {
				if (this.buildCacheItem.hasItemMapByName()) {
					final String itemName = entry.getKey();
					itemMapByName.put(itemName, entry.getValue());
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					final String itemUuid = entry.getValue().getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, entry.getValue());
				}
			}

			final BuildCacheItemBuildFolderHandle buildCacheItem = this.buildCacheItem;
			buildCacheItem.setRepository(this.repository);
			buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(this.processArea);
			buildCacheItem.setProcessAreaId(this.processAreaId);
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);
			// Usage -1 marks the full load complete; a set usage marks it partial.
			if (this.usage == -1) {
				buildCacheItem.setComplete();
			}
			else {
				buildCacheItem.setPartial();
			}
			// With append the usage and platform entry are added and list and maps merged; without
			// it everything is cleared and replaced, with the same steps as the folder loader in
			// the opposite branch order.
			if (this.append) {
				buildCacheItem.addUsage(this.usage);
				buildCacheItem.setPlatformEntry(this.platform, this.usage, itemList);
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
			else {
				buildCacheItem.clear();
				buildCacheItem.clearPlatformEntry();
				buildCacheItem.setUsage(this.usage);
				buildCacheItem.setPlatformEntry(this.platform, this.usage, itemList);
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
			if (this.returnItemList) {
				this.itemList = itemList;
			}

		}

		// Reached only when call() finishes normally, so an exception leaves no leave trace.
		if (this.dbg.isDebug()) {
			Debug.leave(this.dbg, this.simpleName);
		}

		// Returning the loader gives executor-based callers access to it once the task is done.
		return this;

	}

	/**
	 * Read only by the full process-area load, not by explicit loads.
	 */
	public final void setAppend(final boolean append) {
		this.append = append;
	}

	public final void setUsage(final int usage) {
		this.usage = usage;
	}

}
