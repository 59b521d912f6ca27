/*
 * Loads IBM i resource definition handles for a project area into a BuildCacheItemLibraryHandle.
 * call() picks its query by whether the cache keeps a name map: if it does, it fetches items with
 * the small profile so names can be read, and otherwise it fetches plain handles. The results are
 * indexed by name and UUID as the cache requests. The cache's contents are then replaced or
 * appended according to setAppend. execute() runs call() and returns the loaded list.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildCacheLoadLibraryHandle implements
		IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemLibraryHandle buildCacheItem;

	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	/**
	 * Used only as the key for setPlatformEntry; it does not filter the query.
	 */
	private final ISystemDefinition.Platform platform;

	private boolean append;
	/**
	 * -1 loads all items and marks the cache complete; other values mark it partial.
	 */
	private int usage = -1;

	/**
	 * Set only by execute(), so call() alone keeps no reference to the list.
	 */
	private boolean returnItemList;
	private List<ISystemDefinitionHandle> itemList;

	private final IDebugger dbg;
	private final String simpleName;

	private final IProgressMonitor monitor;

	public BuildCacheLoadLibraryHandle(final ITeamRepository repository,
			final IProcessAreaHandle processArea,
			final ISystemDefinition.Platform platform,
			final BuildCacheItemLibraryHandle buildCacheItem,
			final IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		this.processAreaId = processArea.getItemId().getUuidValue();
		this.platform = platform;

		this.buildCacheItem = buildCacheItem;

		this.dbg = dbg;
		simpleName = getClass().getSimpleName();

		monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {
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

		final ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
				.getClientLibrary(ISystemDefinitionModelClient.class);

		// The map by name needs the item names, so fetch items instead of plain handles
		final List<ISystemDefinitionHandle> itemList;

		// Items are fetched with SMALL_PROFILE so getName is available, and they are copied into
		// an ArrayList typed as handles.
		if (buildCacheItem.hasItemMapByName()) {
			itemList = new ArrayList(client.findSystemDefinitions(
					IIBMiResourceDefinition.ITEM_TYPE,
					(IProjectAreaHandle) processArea,
					usage,
					false,
					Arrays.asList(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition.SMALL_PROFILE),
					monitor));
		} else {
			// Without a name map, plain handles are enough, because the UUID comes from getItemId.
			itemList = client.findSystemDefinitionHandles(
					IIBMiResourceDefinition.ITEM_TYPE,
					(IProjectAreaHandle) processArea,
					usage,
					false,
					monitor);
		}

		final Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap();
		final Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap();

		for (final ISystemDefinitionHandle item : itemList) {

			if (buildCacheItem.hasItemMapByName()) {
				// This cast works only because the branch above fetched full items whenever the
				// name map is enabled.
				final String itemName = ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition) item).getName();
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

		// For example, the default usage of -1 marks the load complete, while
		// setLibraryUsageExisting() sets 1 and marks it partial.
		if (usage == -1) { // All Items
			buildCacheItem.setComplete(); // full load
		} else {
			buildCacheItem.setPartial(); // partial load
		}

		// Clearing first makes the setters below replace earlier contents.
		if (!append) {

			// Clear/Replace build cache item lists and maps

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

		} else { // append to existing list (do not clear or replace)

			// Append mode adds this usage to those already recorded and merges the new lists and
			// maps into the existing ones.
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

		// Keeps the list for execute(); it is the same list object that was given to the cache.
		if (returnItemList) {
			this.itemList = itemList;
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] { simpleName });
		}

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
