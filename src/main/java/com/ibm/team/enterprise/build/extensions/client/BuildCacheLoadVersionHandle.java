/*
 * Loads every version definition handle of a process area into a shared
 * BuildCacheItemVersionHandle and, through execute, also returns that list. If the cache item
 * wants a name map, the definitions are queried with the small profile so that their names can be
 * read; otherwise only handles are queried. The cache item's own checks choose which of the list,
 * name map and UUID map are filled, and setAppend chooses between replacing and adding to what the
 * cache already holds. The platform does not filter the query here; it only labels the platform
 * entry stored on the cache item.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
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

public class BuildCacheLoadVersionHandle
	implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemVersionHandle buildCacheItem;
	
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final Platform platform;

	/**
	 * When true, call adds to the cache item instead of clearing it first.
	 */
	private boolean append;
	/**
	 * Usage value given to the cache item; it stays -1 unless setUsage is called before call.
	 */
	private int usage;
	
	/**
	 * Set only by execute, so a plain call leaves itemList null.
	 */
	private boolean returnItemList;
	private List<ISystemDefinitionHandle> itemList;

	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	public BuildCacheLoadVersionHandle(
		ITeamRepository repository, IProcessAreaHandle processArea, Platform platform,
		BuildCacheItemVersionHandle buildCacheItem,
		IDebugger dbg
		) {

		this.usage = -1;

		this.repository = repository;
		this.processArea = processArea;
		// The process area's UUID string is read once here, so processArea must be non-null at
		// construction.
		this.processAreaId= processArea.getItemId().getUuidValue();
		this.platform = platform;

		this.buildCacheItem = buildCacheItem;

		this.dbg = dbg;

		simpleName = this.getClass().getSimpleName();
		monitor = new NullProgressMonitor();
	}

	/**
	 * BuildCacheLoadExecute interface
	 */
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {
		// The flag must be set before call so that call stores its list in itemList; any exception
		// from call is rethrown wrapped in TeamRepositoryException.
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

		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

		List<ISystemDefinitionHandle> itemList;
		// Both this branch and the name loop below test the same hasItemMapByName check, so the
		// cast to ISystemDefinition in that loop is only reached when this small-profile query
		// supplied the items.
		if (buildCacheItem.hasItemMapByName()) {
			// The cast assumes processArea is a project area handle; the query result is copied
			// into a new ArrayList.
			itemList = new ArrayList<ISystemDefinitionHandle>(client.findSystemDefinitions(IVersionDefinition.ITEM_TYPE, (IProjectAreaHandle)processArea, -1, false, (List)Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor));
		} else {
			itemList = client.findSystemDefinitionHandles(IVersionDefinition.ITEM_TYPE, (IProjectAreaHandle)processArea, -1, false, monitor);
		}

		Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap<String, ISystemDefinitionHandle>();
		Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap<String, ISystemDefinitionHandle>();
		// When two definitions share a name, the later one in the list keeps the name key.
		for (ISystemDefinitionHandle item : itemList) {
			if (buildCacheItem.hasItemMapByName()) {
				final String itemName = ((ISystemDefinition)item).getName();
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

		// The cache is always marked complete, because every handle in the process area was
		// queried.
		buildCacheItem.setComplete();

		// Without append, the cache is cleared and its platform entry and usage reset before the
		// new list and maps are set; with append, usage is added and the list and maps are merged
		// into the existing contents.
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

		if (returnItemList) {
			this.itemList = itemList;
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
