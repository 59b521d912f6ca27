/*
 * Loads IBM i resource definitions from the repository into a BuildCacheItemLibrary and can also
 * hand the loaded list back to the caller. call() takes one of two paths. If no item, handle or
 * string selector was given, it queries every definition of the project area for the set usage.
 * Otherwise it gathers exactly the selected definitions. Both paths drop nulls, index the results
 * by name and UUID when the cache asks for those maps, and record repository and process-area
 * details on the cache. setAppend and setUsage must be called before call() or execute() to have
 * any effect.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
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

public class BuildCacheLoadLibrary implements
		IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>, Callable<IBuildCacheLoad> {

	/**
	 * Receives the results; its hasItemList/hasItemMapByName/hasItemMapByUuid flags decide which
	 * lists and maps are built and stored.
	 */
	private final BuildCacheItemLibrary buildCacheItem;

	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final Platform platform;
	/**
	 * The six selectors below are optional; when all are null call() runs the project-wide query,
	 * and when any is non-null every non-null one is combined into one list.
	 */
	private final ISystemDefinition item;
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;

	/**
	 * False makes call() clear the cache and replace its contents; true merges the new results
	 * into what is already there.
	 */
	private boolean append;
	/**
	 * -1 means all items and marks the load complete; any other value (0 or 1 from the setters
	 * below) is passed to the query and marks it partial.
	 */
	private int usage = -1;

	/**
	 * Set only by execute(), so a plain call() through an executor does not keep a reference to
	 * the loaded list.
	 */
	private boolean returnItemList;
	private List<ISystemDefinition> itemList;

	private final IDebugger dbg;
	private final String simpleName;

	private final IProgressMonitor monitor;

	public BuildCacheLoadLibrary(final ITeamRepository repository,
			final IProcessAreaHandle processArea,
			final Platform platform,
			final BuildCacheItemLibrary buildCacheItem,
			final ISystemDefinition item,
			final List<ISystemDefinition> items,
			final ISystemDefinitionHandle itemHandle,
			final List<ISystemDefinitionHandle> itemHandles,
			final String itemString,
			final List<String> itemStrings,
			final IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		// processArea must be non-null, since its UUID is read here once and reused for every
		// load.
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
		simpleName = getClass().getSimpleName();

		// Remote fetches get a no-op monitor, so they report no progress and cannot be cancelled
		// from here.
		monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinition> execute() throws TeamRepositoryException {
		returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	@Override
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName });
		}

		// Project-wide path: taken only when no selector was supplied.
		if (item == null && items == null && itemHandle == null && itemHandles == null
				&& itemString == null && itemStrings == null) {

			// Get build cache item using all applicable library load methods...

			// DB query to get item list by platform and usage

			final ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
					.getClientLibrary(ISystemDefinitionModelClient.class);

			List<?> itemList = null;

			// A null platform and any platform other than z/OS run the same query; z/OS gets an
			// empty list, so the cache ends up with empty entries for it.
			if (platform == null) { // iSeries only

				itemList = client.findSystemDefinitionsComplete(
						IIBMiResourceDefinition.ITEM_TYPE,
						(IProjectAreaHandle) processArea, usage, false, monitor);

			} else if (platform.equals(Platform.zos)) { // z/OS only...

				itemList = new ArrayList();

			} else { // iSeries only

				itemList = client.findSystemDefinitionsComplete(
						IIBMiResourceDefinition.ITEM_TYPE,
						(IProjectAreaHandle) processArea, usage, false, monitor);

			}

			// Removes every null element, not just the first, so getName and getItemId in the loop
			// below are never called on null.
			itemList.removeAll(Collections.singleton(null)); // some items can be null!!!


			// Both maps use HashMap.put, so when two definitions share a name the later one in the
			// list wins.
			final Map<String, ISystemDefinition> itemMapByName = new HashMap();
			final Map<String, ISystemDefinition> itemMapByUuid = new HashMap();

			for (final ISystemDefinition item : (List<ISystemDefinition>) itemList) {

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

			// For example, setLibraryUsageAll() leaves usage at -1 and the load is complete;
			// setLibraryUsageObject() sets 0 and the load is partial.
			if (usage == -1) { // All Items
				buildCacheItem.setComplete(); // full load
			} else {
				buildCacheItem.setPartial(); // partial load
			}

			// Clearing first ensures that the setters below replace earlier contents instead of
			// adding to them.
			if (!append) {

				// Clear/Replace build cache item maps

				buildCacheItem.clear();
				buildCacheItem.clearPlatformEntry();

				buildCacheItem.setUsage(usage);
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

			} else { // append to existing lists (do not clear or replace)

				// In append mode the usage is added to those already recorded, and the platform
				// entry for this platform and usage is still set.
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

			// Keeps the raw list for execute() to return; it is the same list object that was
			// given to the cache.
			if (returnItemList) {
				this.itemList = (List<ISystemDefinition>) itemList;
			}

		} else {

			// Get build cache item using specific library load methods...

			// DB query to get item list by:
			// - ISystemDefinitionItem
			// - ISystemDefinitionItem List
			// - ISystemDefinitionHandle
			// - ISystemDefinitionHandle List
			// - ISystemDefinition UUID String
			// - ISystemDefinition UUID String List
			// - ISystemDefinition NAME String
			// - ISystemDefinition NAME String List
			// ... and by user provided UUID or NAME lists ...

			final ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
					.getClientLibrary(ISystemDefinitionModelClient.class);

			// Selectors are added in a fixed order: item, items, itemHandle, itemHandles,
			// itemString, then itemStrings.
			final List<ISystemDefinition> itemList = new ArrayList();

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
				// A string that passes the UUID check is fetched through a handle built from it;
				// anything else is looked up by name.
				if (Verification.isUUID(itemString)) {
					itemList.add(client.fetchSystemDefinitionComplete((ISystemDefinitionHandle)
						IIBMiResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor));
				} else {
					itemList.add(client.findSystemDefinitionByName(itemString, IIBMiResourceDefinition.ITEM_TYPE, monitor));
				}
			}
			// The list must be non-empty because get(0) is read; a null first element skips the
			// whole list, and the first element alone decides whether every entry is treated as a
			// UUID or as a name.
			if (itemStrings != null && itemStrings.get(0) != null) {
				if (Verification.isUUID(itemStrings.get(0))) {
					final List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList();
					for (final String uuid : itemStrings) {
						systemDefinitionHandles.add((ISystemDefinitionHandle)
								IIBMiResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
					}
					// All UUIDs are fetched in one batched call rather than one call each.
					itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
				} else {
					for (final String name : itemStrings) {
						itemList.add(client.findSystemDefinitionByName(name, IIBMiResourceDefinition.ITEM_TYPE, monitor));
					}
				}
			}

			// Name lookups and fetches may add nulls, and these must be gone before the maps are
			// built.
			itemList.removeAll(Collections.singleton(null)); // some items can be null!!!

			final Map<String, ISystemDefinition> itemMapByName = new HashMap();
			final Map<String, ISystemDefinition> itemMapByUuid = new HashMap();

			for (final ISystemDefinition item : itemList) {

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

			// This path always marks a partial load and always appends, whatever append and usage
			// hold; the usage and platform entry are left untouched.
			buildCacheItem.setPartial(); // partial load

			if (buildCacheItem.hasItemList()) { // append to existing list
				buildCacheItem.addAllItemList(itemList);
			}

			if (buildCacheItem.hasItemMapByName()) { // append to existing map
				buildCacheItem.addAllItemMapByName(itemMapByName);
			}

			if (buildCacheItem.hasItemMapByUuid()) { // append to existing map
				buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
			}

			if (returnItemList) {
				this.itemList = itemList;
			}

		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] { simpleName });
		}

		// Returns itself so the instance can serve as the Callable's result.
		return this;
	}

	@Override
	public final void setAppend(final boolean append) {
		this.append = append;
	}

	@Override
	public final void setUsage(final int usage) {
		this.usage = usage;
	}

	/**
	 * Named shortcuts for the usage values: -1 all, 0 object, 1 existing.
	 */
	public final void setLibraryUsageAll() {
		usage = -1;
	}

	public final void setLibraryUsageObject() {
		usage = 0;
	}

	public final void setLibraryUsageExisting() {
		usage = 1;
	}

}
