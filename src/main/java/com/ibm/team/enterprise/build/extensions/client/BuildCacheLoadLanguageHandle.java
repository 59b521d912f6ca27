/*
 * Loads handles of all language definitions in a project area into a shared
 * BuildCacheItemLanguageHandle cache, and marks the cache complete. It runs either as a task
 * through call or synchronously through execute, which also returns the loaded handles. The query
 * is never filtered by platform: the platform only keys the cache's platform entry. setAppend
 * chooses between replacing and merging the cache contents, and it and setUsage must be called
 * before loading.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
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

public class BuildCacheLoadLanguageHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {

	private final BuildCacheItemLanguageHandle buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	/**
	 * Used only as the key of the platform entry, not to filter the query.
	 */
	private final ISystemDefinition.Platform platform;
	private boolean append;
	/**
	 * -1 is the usage recorded when setUsage was never called.
	 */
	private int usage = -1;
	private boolean returnItemList;
	private List<ISystemDefinitionHandle> itemList;
	private final IDebugger dbg;
	private final String simpleName;
    private final IProgressMonitor monitor;
    
	public BuildCacheLoadLanguageHandle(ITeamRepository repository, IProcessAreaHandle processArea, ISystemDefinition.Platform platform,
			BuildCacheItemLanguageHandle buildCacheItem, IDebugger dbg)
	{
		this.repository = repository;
		this.processArea = processArea;
		this.processAreaId = processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItem;
		this.dbg = dbg;
		this.simpleName = getClass().getSimpleName();
		this.monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {
		// Makes call keep its list for return. A plain call never sets this flag.
		returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) {
			Debug.enter(dbg, simpleName);
		}
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
		List<ISystemDefinitionHandle> itemList;
		// Get the small profile only if the map by name is needed
		if (buildCacheItem.hasItemMapByName()) {
			// Small-profile objects are full ISystemDefinition instances, which the name loop
			// needs to cast. Wrapping the result in a new ArrayList types it as a list of handles.
			itemList = new ArrayList<ISystemDefinitionHandle>(client.findSystemDefinitions(
					com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, -1,
					false, Arrays.asList(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition.SMALL_PROFILE), monitor));
		} else {
			// Bare handles carry no name, so this branch is taken only when no name map is wanted.
			itemList = client.findSystemDefinitionHandles(com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, -1, false, monitor);
		}
		Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap<String, ISystemDefinitionHandle>();
		Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap<String, ISystemDefinitionHandle>();
		for (ISystemDefinitionHandle item : itemList) {
			if (buildCacheItem.hasItemMapByName()) {
				// This cast is safe only because the small-profile branch above is taken whenever
				// the name map is on. Duplicate names keep the last definition seen.
				String itemName = ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition)item).getName();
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
		// Every load here covers the whole area, so the cache is always marked complete.
		buildCacheItem.setComplete();
		// Replace mode clears contents and platform entries before setting usage, list and maps.
		// Append mode adds the usage and merges.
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
			this.itemList = (List<ISystemDefinitionHandle>) itemList;
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, simpleName);
		}
		// Returned so a Future from an executor hands back the loader.
		return this;
	}

	@Override
	public final void setAppend(boolean append) {
		// Read only when call runs, so set this first.
		this.append = append;
	}

	@Override
	public final void setUsage(int usage) {
		this.usage = usage;
	}

}
