/*
 * Loads every function definition of a project area into a BuildCacheItemFunctionHandle and can
 * return the loaded handles. call() first picks a query. If the cache wants a by-name map, it
 * fetches small-profile items so names are readable. Otherwise it fetches bare handles. The cache
 * is always marked complete and is either replaced or appended to according to append, with usage
 * and platform recorded in the platform entry. execute() wraps call() so the loaded list comes
 * back to the caller.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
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

public class BuildCacheLoadFunctionHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {

	/**
	 * Shared cache to fill; its has* flags pick the query and which views get written.
	 */
	private final BuildCacheItemFunctionHandle buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	/**
	 * Only passed to setPlatformEntry; the query below is the same for every platform.
	 */
	private final ISystemDefinition.Platform platform;
	/**
	 * false means the cache is cleared and replaced on each call; true merges.
	 */
	private boolean append;
	/**
	 * -1 unless setUsage is called first.
	 */
	private int usage = -1;
	private boolean returnItemList;
	/**
	 * Set only when execute() requests it.
	 */
	private List<ISystemDefinitionHandle> itemList;
	private final IDebugger dbg;
	private final String simpleName;
	/**
	 * No progress reporting or cancellation for the repository queries.
	 */
	private final IProgressMonitor monitor;

	/**
	 * Constructor for BuildCacheLoadFunctionHandle
	 *
	 * @param repository ITeamRepository
	 * @param processArea IProcessAreaHandle
	 * @param platform ISystemDefinition.Platform
	 * @param buildCacheItem BuildCacheItemFunctionHandle
	 * @param dbg IDebugger
	 */
	@SuppressWarnings({ "nls" })
	public BuildCacheLoadFunctionHandle (
			ITeamRepository repository,
			IProcessAreaHandle processArea, 
			ISystemDefinition.Platform platform,
			BuildCacheItemFunctionHandle buildCacheItem,
			IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		// processArea must be non-null and, for call(), a project area handle.
		this.processAreaId = processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItem;
		this.dbg = dbg;
		this.simpleName = getClass().getSimpleName();
		this.monitor = new NullProgressMonitor();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.extensions.common.IBuildCacheLoadExecute#execute()
	 */
	@Override
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {
		// Makes call() keep the list so it can be returned here; all failures become
		// TeamRepositoryException.
		this.returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return this.itemList;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@SuppressWarnings("nls")
	@Override
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) Debug.enter(dbg, simpleName);
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) this.repository.getClientLibrary(ISystemDefinitionModelClient.class);
		// Names need full items, so when a by-name map is wanted the small profile is fetched and
		// copied into an ArrayList. Otherwise only handles are fetched, which is lighter.
		List<ISystemDefinitionHandle> itemList = 
				(this.buildCacheItem.hasItemMapByName())
			?	new ArrayList<>(
					client.findSystemDefinitions(IFunctionDefinition.ITEM_TYPE, (IProjectAreaHandle)this.processArea, -1, false,
						Arrays.asList(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition.SMALL_PROFILE), monitor))
			:	client.findSystemDefinitionHandles(IFunctionDefinition.ITEM_TYPE, (IProjectAreaHandle)this.processArea, -1, false, monitor);
		Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap<String, ISystemDefinitionHandle>();
		Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap<String, ISystemDefinitionHandle>();
		// The cast to the model ISystemDefinition relies on the query above having returned items
		// whenever hasItemMapByName is true. A duplicate name keeps the last item seen.
		for (ISystemDefinitionHandle item : itemList) {
			if (this.buildCacheItem.hasItemMapByName()) {
				String itemName = ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition)item).getName();
				itemMapByName.put(itemName, (ISystemDefinitionHandle) item);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				String itemUuid = item.getItemId().getUuidValue();
				itemMapByUuid.put(itemUuid, (ISystemDefinitionHandle) item);
			}
		}
		// The item handle is nulled because this cache entry covers the whole area.
		this.buildCacheItem.setRepository(this.repository);
		this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
		this.buildCacheItem.setProcessArea(this.processArea);
		this.buildCacheItem.setProcessAreaId(this.processAreaId);
		this.buildCacheItem.setItemHandle(null);		
		this.buildCacheItem.setItemHandleId(null);		
		// Always complete, since every function definition of the area was queried.
		this.buildCacheItem.setComplete();
		// Replace mode clears existing content before storing usage, the platform entry and the
		// new list and maps.
		if (!this.append) {
			this.buildCacheItem.clear();
			this.buildCacheItem.clearPlatformEntry();
			this.buildCacheItem.setUsage(this.usage);
			this.buildCacheItem.setPlatformEntry(this.platform, this.usage, itemList);
			if (this.buildCacheItem.hasItemList()) {
				this.buildCacheItem.setItemList(itemList);
			}
			if (this.buildCacheItem.hasItemMapByName()) {
				this.buildCacheItem.setItemMapByName(itemMapByName);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				this.buildCacheItem.setItemMapByUuid(itemMapByUuid);
			}
		} else {
			// Append mode adds usage and merges the list and maps into existing content.
			this.buildCacheItem.addUsage(this.usage);
			this.buildCacheItem.setPlatformEntry(this.platform, this.usage, itemList);
			if (this.buildCacheItem.hasItemList()) {
				this.buildCacheItem.addAllItemList(itemList);
			}
			if (this.buildCacheItem.hasItemMapByName()) {
				this.buildCacheItem.addAllItemMapByName(itemMapByName);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				this.buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
			}
		}
		// A bare call() leaves itemList null unless execute() set the flag.
		if (this.returnItemList) {
			this.itemList = (List<ISystemDefinitionHandle>) itemList;
		}
		if (dbg.isDebug()) Debug.leave(dbg, simpleName);
		return this;
	}

	/**
	 * Supply whether to append the load of items, rather than replacing current content.
	 *
	 * @param append - boolean whether to append the load of items, rather than replacing current content.
	 */
	@Override
	public final void setAppend(boolean append) {
		// Must be set before call() to choose between replacing and merging.
		this.append = append;
		
	}

	/**
	 * Supply the usage value to be associated with the loaded items.
	 *
	 * @param usage - int the usage value to be associated with the loaded items.
	 */
	@Override
	public final void setUsage(int usage) {
		// Stored with the platform entry and either set or added on the cache, depending on
		// append.
		this.usage = usage;
	}
}
