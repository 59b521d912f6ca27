/*
 * Loads function definitions from the repository into a shared BuildCacheItemFunction and can hand
 * the loaded list back. When none of the six item selectors is given, call() loads every function
 * definition of the project area, marks the cache complete, and either replaces or appends to its
 * contents depending on append. When any selector is given, only the named items are gathered, the
 * cache is marked partial, and they are always added on top of existing content. Which views get
 * filled (list, by-name map, by-uuid map) is decided by the cache item's has* flags. setAppend and
 * setUsage must be called before call() or execute() to affect the load.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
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

/**
 * BuildCacheLoadFunction is a code element for a function job extension
 * that provides a Load functionality from project area to build load cache.
 */
public class BuildCacheLoadFunction implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>, Callable<IBuildCacheLoad> {

	/**
	 * Shared cache that receives the results; its hasItemList, hasItemMapByName and
	 * hasItemMapByUuid flags decide which views are written.
	 */
	private final BuildCacheItemFunction buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	/**
	 * In a full load, a null platform or zos queries the repository; any other platform yields an
	 * empty list.
	 */
	private final com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform;
	/**
	 * The six selectors below; if any one is non-null, call() takes the partial path and ignores
	 * the project-wide query.
	 */
	private final ISystemDefinition item;
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;
	/**
	 * Only read on the full-load path; the partial path always appends.
	 */
	private boolean append;
	/**
	 * Stays -1 unless setUsage is called; it is passed to the cache only on the full-load path.
	 */
	private int usage = -1;
	private boolean returnItemList;
	/**
	 * Filled only when returnItemList is set, which execute() does; a bare call() leaves it
	 * untouched.
	 */
	private List<ISystemDefinition> itemList;
	private final IDebugger dbg;
	private final String simpleName;
	/**
	 * A NullProgressMonitor, so repository calls report no progress and cannot be cancelled from
	 * here.
	 */
	private final IProgressMonitor monitor;

	/**
	 * Constructor for BuildCacheLoadFunction
	 *
	 * @param repository ITeamRepository
	 * @param processArea IProcessAreaHandle
	 * @param platform ISystemDefinition.Platform
	 * @param buildCacheItem BuildCacheItemFunction
	 * @param item ISystemDefinition
	 * @param items List<ISystemDefinition>
	 * @param itemHandle ISystemDefinitionHandle
	 * @param itemHandles List<ISystemDefinitionHandle>
	 * @param itemString String
	 * @param itemStrings List<String>
	 * @param dbg IDebugger
	 */
	@SuppressWarnings({ "nls" })
	public BuildCacheLoadFunction (
			ITeamRepository repository,
			IProcessAreaHandle processArea, 
			com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform,
			BuildCacheItemFunction buildCacheItem,
			ISystemDefinition item,
			List<ISystemDefinition> items,
			ISystemDefinitionHandle itemHandle,
			List<ISystemDefinitionHandle> itemHandles,
			String itemString,
			List<String> itemStrings,
			IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		// processArea must be non-null, since its id is read here.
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
		this.simpleName = getClass().getSimpleName();
		
		this.monitor = new NullProgressMonitor();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.build.extensions.common.IBuildCacheLoadExecute#execute()
	 */
	@Override
	public List<ISystemDefinition> execute() throws TeamRepositoryException {
		// Set before call() so the loaded list is kept in itemList and can be returned.
		this.returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			// Any failure from call(), checked or not, reaches the caller as a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		return this.itemList;
	}
	
	/* (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@SuppressWarnings({ "nls", "unchecked" })
	@Override
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) Debug.enter(dbg, simpleName);
		// Full load only when every selector is null.
		if ((this.item == null) && (this.items == null) &&
				(this.itemHandle == null) && (this.itemHandles == null) &&
				(this.itemString == null) && (this.itemStrings == null)) {
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) this.repository.getClientLibrary(ISystemDefinitionModelClient.class);
			List<ISystemDefinition> itemList = null;
			if (this.platform == null) {
				// processArea must be a project area handle here, or the cast throws
				// ClassCastException.
				itemList = (List<ISystemDefinition>) client.findSystemDefinitionsComplete(IFunctionDefinition.ITEM_TYPE, (IProjectAreaHandle)this.processArea, -1, false, monitor);
			} else if (this.platform.equals(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform.zos)) {
				itemList = (List<ISystemDefinition>) client.findSystemDefinitionsComplete(IFunctionDefinition.ITEM_TYPE, (IProjectAreaHandle)this.processArea, -1, false, monitor);
			} else {
				// Other platforms get no function definitions, but the cache is still cleared or
				// appended to below with this empty list.
				itemList = new ArrayList<ISystemDefinition>();
			}
			// zap any nulls that snuck in
			itemList.removeAll(Collections.singleton(null));
			
			// Nulls were removed just above, so getName and getItemId are safe here. Two
			// definitions with the same name leave only the later one in the by-name map.
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : itemList) {
				if (this.buildCacheItem.hasItemMapByName()) {
					String itemName = item.getName();
					itemMapByName.put(itemName, (ISystemDefinition) item);
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, (ISystemDefinition) item);
				}
			}
			// Records where the data came from; the item handle is nulled because this load is for
			// a whole area, not one item.
			this.buildCacheItem.setRepository(this.repository);
			this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
			this.buildCacheItem.setProcessArea(this.processArea);
			this.buildCacheItem.setProcessAreaId(this.processAreaId);
			this.buildCacheItem.setItemHandle(null);		
			this.buildCacheItem.setItemHandleId(null);		
			this.buildCacheItem.setComplete();

			// Replace mode: clear first so stale entries from an earlier load do not survive, then
			// store usage and the new list and maps.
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
				// Append mode: merges into what is already cached, with the usage added rather
				// than set.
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
			if (this.returnItemList) {
				this.itemList = (List<ISystemDefinition>) itemList;
			}
		} else {
			// Partial load. Items are gathered in this order: item, items, itemHandle,
			// itemHandles, itemString, itemStrings.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) this.repository.getClientLibrary(ISystemDefinitionModelClient.class);
			List<ISystemDefinition> itemList = new ArrayList<ISystemDefinition>();
			if (this.item != null) {
				itemList.add(this.item);
			}
			if (this.items != null) {
				itemList.addAll(this.items);
			}
			if (this.itemHandle != null) {
				itemList.add(client.fetchSystemDefinitionComplete(this.itemHandle, false, monitor));
			}
			if (this.itemHandles != null) {
				itemList.addAll(client.fetchSystemDefinitionsComplete(this.itemHandles, false, monitor));
			}
			if (this.itemString != null) {
				// A single string is fetched by id if it parses as a UUID, otherwise looked up by
				// name.
				if (Verification.isUUID(this.itemString)) {
					itemList.add(client.fetchSystemDefinitionComplete((ISystemDefinitionHandle)IFunctionDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(this.itemString), null), false, monitor));
				} else {
					itemList.add(client.findSystemDefinitionByName(itemString, IFunctionDefinition.ITEM_TYPE, monitor));
				}
			}
			// A non-null itemStrings must hold at least one element, since get(0) is read. A null
			// first element skips the whole list.
			if ((this.itemStrings == null) || (itemStrings.get(0) == null)) {
				// do nothing
			} else {
				// Only the first element decides the mode. With ["PAYROLL", "BILLING"], the first
				// is not a UUID, so each entry is looked up by name. If the first is a UUID, every
				// entry goes through UUID.valueOf.
				if (Verification.isUUID(this.itemStrings.get(0))) {
					List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
					for (String uuid : this.itemStrings) {
						systemDefinitionHandles.add((ISystemDefinitionHandle)IFunctionDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
					}
					itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
				} else {
					for (String name : this.itemStrings) {
						itemList.add(client.findSystemDefinitionByName(name, IFunctionDefinition.ITEM_TYPE, monitor));
					}
				}
			}
			
			// zap any nulls that snuck in
			itemList.removeAll(Collections.singleton(null));
			
			// Same map building as the full load, run over the collected items after nulls are
			// removed.
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : itemList) {
				if (this.buildCacheItem.hasItemMapByName()) {
					String itemName = ((ISystemDefinition)item).getName();
					itemMapByName.put(itemName, (ISystemDefinition) item);
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					String itemUuid = ((ISystemDefinition)item).getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, (ISystemDefinition) item);
				}
			}
			this.buildCacheItem.setRepository(this.repository);
			this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
			this.buildCacheItem.setProcessArea(this.processArea);
			this.buildCacheItem.setProcessAreaId(this.processAreaId);
			this.buildCacheItem.setItemHandle(null);		
			this.buildCacheItem.setItemHandleId(null);		
			// Marks the cache partial, then always appends. append, usage and the platform entry
			// play no part on this path.
			this.buildCacheItem.setPartial();

			if (this.buildCacheItem.hasItemList()) {
				this.buildCacheItem.addAllItemList(itemList);
			}
			if (this.buildCacheItem.hasItemMapByName()) {
				this.buildCacheItem.addAllItemMapByName(itemMapByName);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				this.buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
			}
			if (this.returnItemList) {
				this.itemList = (List<ISystemDefinition>) itemList;
			}
		}
		// Returns itself so an executor's Future yields this loader.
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
		// Takes effect on the next call(), and only on the full-load path.
		this.append = append;
	}

	/**
	 * Supply the usage value to be associated with the loaded items.
	 *
	 * @param usage - int the usage value to be associated with the loaded items.
	 */
	@Override
	public final void setUsage(int usage) {
		// Only the full-load path passes usage to the cache.
		this.usage = usage;
	}

}
