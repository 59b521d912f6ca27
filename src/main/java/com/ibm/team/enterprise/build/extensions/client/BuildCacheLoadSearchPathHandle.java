/*
 * Loads the handles of every search-path system definition in one process area into a shared
 * BuildCacheItemSearchPathHandle and marks that cache entry complete. When the cache keeps a name
 * map, full definitions with a small profile are fetched so their names can be read; otherwise
 * only handles are fetched. setAppend chooses whether the result replaces the cached data or is
 * merged into it. setUsage supplies the usage value recorded with the data. execute() runs the
 * same load and also returns the list.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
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

public class BuildCacheLoadSearchPathHandle implements IBuildCacheLoad,
		IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemSearchPathHandle buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	/**
	 * Only recorded in the cache's platform entry; the query itself is not filtered by platform.
	 */
	private final ISystemDefinition.Platform platform;

	private boolean append;
	private int usage = -1;
	private boolean returnItemList;
	private List<ISystemDefinitionHandle> itemList;

	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	/**
	 * processArea must be non-null, since its UUID is read here, and it must be a project area
	 * handle for the casts in call().
	 */
	public BuildCacheLoadSearchPathHandle(final ITeamRepository repository, final IProcessAreaHandle processArea,
			final ISystemDefinition.Platform platform, final BuildCacheItemSearchPathHandle buildCacheItem,
			final IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		this.processAreaId = processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItem;
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		this.monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {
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

		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
				.getClientLibrary(ISystemDefinitionModelClient.class);

		List<ISystemDefinitionHandle> itemList;
		// The same hasItemMapByName test guards the cast in the loop below, so the cast only meets
		// objects from this query, which are full definitions.
		if (buildCacheItem.hasItemMapByName()) {
			// Names are needed, so fetch the definitions with a small profile
			itemList = new ArrayList<ISystemDefinitionHandle>(client.findSystemDefinitions(ISearchPath.ITEM_TYPE,
					(IProjectAreaHandle) processArea, -1, false,
					Arrays.asList(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition.SMALL_PROFILE),
					monitor));
		} else {
			// Handle-only query, cheaper than fetching definitions, used when no names are needed.
			itemList = client.findSystemDefinitionHandles(ISearchPath.ITEM_TYPE, (IProjectAreaHandle) processArea, -1,
					false, monitor);
		}

		Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap<String, ISystemDefinitionHandle>();
		Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap<String, ISystemDefinitionHandle>();
		for (ISystemDefinitionHandle item : itemList) {
			if (buildCacheItem.hasItemMapByName()) {
				// Needs the small-profile query above; a bare handle from
				// findSystemDefinitionHandles would fail this cast.
				String itemName = ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition) item)
						.getName();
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
		buildCacheItem.setComplete();
		// Replace mode clears the cache and its platform entries before storing; append mode adds
		// the usage and merges the lists and maps. Both modes overwrite the platform entry for
		// this platform and usage.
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

		// Only execute() sets the flag, so a call() run as a Callable keeps no reference to the
		// list.
		if (returnItemList) {
			this.itemList = itemList; // for execute method
		}

		if (dbg.isDebug())
			Debug.leave(dbg, simpleName);
		return this;
	}

	@Override
	public final void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * Default is -1; it must be set before call() for the cache to record another usage.
	 */
	@Override
	public final void setUsage(int usage) {
		this.usage = usage;
	}
}
