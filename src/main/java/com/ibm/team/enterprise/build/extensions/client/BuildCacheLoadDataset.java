package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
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
 * <p>The Build Cache Load Dataset object loads a Build Cache Item Dataset with Systems Definition items.</p>
 * <p>This object implements the Build Cache Load interface. Without any of the item, handle or string filters, all dataset
 * definitions of the process area matching the usage filter are loaded; otherwise only the given items are loaded and added
 * to the Build Cache item.</p>
 * 
 * @see BuildCacheLoadDatasetHandle
 */
@SuppressWarnings("all")
public class BuildCacheLoadDataset implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>, Callable<IBuildCacheLoad> {
	private final BuildCacheItemDataset buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform;
	private final ISystemDefinition item;
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString; // either the item UUID or the item name
	private final List<String> itemStrings; // items either UUIDs or names
	private boolean append; // load the build cache and append the loaded data
	private int usage = -1; // -1 all, filtering by usage, 0 = zFS ...
	private boolean returnItemList;
	private List<ISystemDefinition> itemList;
	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	/**
	 * <p>Constructs a Build Cache Load Dataset object.</p>
	 * @param repository (ITeamRepository) - The IBM Rational Team Concert repository server reference.
	 * @param processArea (IProcessAreaHandle) - Handle to the IBM Rational Team Concert project area associated with this request.
	 * @param buildCacheItem (BuildCacheItemDataset) - This buildCacheItem parameter represents an existing Build Cache Item Dataset object in which the {@code call()} method will add the loaded system
	 * definition items.
	 */
	public BuildCacheLoadDataset(ITeamRepository repository, IProcessAreaHandle processArea, com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform,
			BuildCacheItemDataset buildCacheItem, ISystemDefinition item, List<ISystemDefinition> items, ISystemDefinitionHandle itemHandle, List<ISystemDefinitionHandle> itemHandles,
			String itemString, List<String> itemStrings, IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		// The constructor dereferences processArea, so it must not be null even when item filters
		// are given.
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
		monitor = new NullProgressMonitor();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.extensions.common.IBuildCacheLoadExecute#execute()
	 */
	public List<ISystemDefinition> execute() throws TeamRepositoryException {
		// The flag is never reset, so later direct call() invocations also keep the loaded list in
		// itemList.
		returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			// Every failure from call() is wrapped, including a TeamRepositoryException, so
			// callers see one exception type.
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	/**
	 * <p>Loads Dataset items to the Dataset Build Cache Item object using the System Definition client API.</p>
	 * <p>When no item, handle or string filter is given, all dataset definitions of the process area matching the usage filter
	 * are loaded (none for a platform other than z/OS). Otherwise only the given items are loaded and added to the Build Cache item.</p>
	 * 
	 * @return (IBuildCacheLoad) This object, after the {@code buildCacheItem} has been loaded.
	 * @throws Exception If the server was not able to return data to this object.
	 */
	@SuppressWarnings("unchecked")
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) {
			Debug.enter(dbg, simpleName);
		}

		// Only when all six filters are null is the whole process area queried. If any one filter
		// is set, the filtered branch runs, where usage and append have no effect.
		if ((item == null) && (items == null) && (itemHandle == null) && (itemHandles == null) && (itemString == null) && (itemStrings == null)) {
			// no hyper filters - find definition items based on entire repository
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
			List<ISystemDefinition> itemList = null;
			if (platform == null) {
				// This branch casts processArea to IProjectAreaHandle, so the handle must be a
				// project area handle here.
				itemList = (List<ISystemDefinition>) client.findSystemDefinitionsComplete(IDataSetDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, usage, false, monitor);
			} else if (platform.equals(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform.zos)) {
				itemList = (List<ISystemDefinition>) client.findSystemDefinitionsComplete(IDataSetDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, usage, false, monitor);
			} else {
				// For a platform other than z/OS the list is empty. Without append, this still
				// clears the cache and publishes an empty entry.
				itemList = new ArrayList<ISystemDefinition>();
			}
			// drop entries that could not be resolved
			itemList.removeAll(Collections.singleton(null));
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			// Null entries were removed above, so getName() and getItemId() cannot hit a null
			// item. With duplicate names, the later item replaces the earlier one in the name map,
			// while the list keeps both.
			for (ISystemDefinition item : itemList) {
				// turn the complete list of dataset items into a String-keyed map
				if (buildCacheItem.hasItemMapByName()) {
					String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				// turn the complete list of dataset items into a UUID-keyed map
				if (buildCacheItem.hasItemMapByUuid()) {
					String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}
			// record the source of the loaded data in the build cache item
			buildCacheItem.setRepository(repository);
			buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(processArea);
			buildCacheItem.setProcessAreaId(processAreaId);
			// The cache holds a set of definitions rather than a single item, so any single-item
			// handle is cleared.
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);
			// Only the unfiltered usage -1 marks the cache complete; any other value marks it
			// partial.
			if (usage == -1) {
				// complete finder
				buildCacheItem.setComplete();
			} else {
				// partial finder filtered by dataset usage
				buildCacheItem.setPartial();
			}
			// clear() must run before the new data is set, or the fresh list and maps would be
			// wiped as well. The platform entry is written in both branches; only the list, the
			// maps and the usage switch between set and add.
			if (append == false) {
				// continue with refresh of build cache
				buildCacheItem.clear(); // wipeout old data
				buildCacheItem.clearPlatformEntry();
				buildCacheItem.setUsage(usage); // mark this data set usage
				buildCacheItem.setPlatformEntry(platform, usage, itemList); // publish fully loaded platform map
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
				// add to and not refresh the cache store
				buildCacheItem.addUsage(usage); // append dataset usage to store
				buildCacheItem.setPlatformEntry(platform, usage, itemList); // publish fully loaded platform map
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
				// The local itemList shadows the field, so "this." is required to publish the
				// result to execute().
				this.itemList = itemList;
			}
		} else {
			// hyper filters not null - find definition items based on hyper filters
			// sideload the hyperfiltered element back to the build cache
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
			// Results from every non-null filter are combined into one list, so the same
			// definition given twice appears twice in the list. The maps keep only one entry per
			// key.
			List<ISystemDefinition> itemList = new ArrayList<ISystemDefinition>();
			if (item != null) {
				// add a single definition ISystemDefinition type to the itemList
				itemList.add(item);
			}
			if (items != null) {
				// add a collection of definition ISystemDefinition types to the itemList
				itemList.addAll(items);
			}
			if (itemHandle != null) {
				// add a single definition ISystemDefinitionHandle type to the itemList
				ISystemDefinition item = client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
				itemList.add(item);
			}
			if (itemHandles != null) {
				// add a collection of definition ISystemDefinitionHandle types to the itemList
				List<ISystemDefinition> items = client.fetchSystemDefinitionsComplete(itemHandles, false, monitor);
				itemList.addAll(items);
			}
			if (itemString != null) {
				// The string is fetched by UUID if Verification.isUUID accepts it; otherwise it is
				// looked up by name.
				if (Verification.isUUID(itemString)) {
					// add a String definition type identified by UUID to the itemList
					ISystemDefinitionHandle itemHandle = (ISystemDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null);
					ISystemDefinition item = client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
					itemList.add(item);
				} else {
					// add a String definition type identified by name to the itemList
					ISystemDefinition item = client.findSystemDefinitionByName(itemString, IDataSetDefinition.ITEM_TYPE, monitor);
					itemList.add(item);
				}
			}
			if (itemStrings != null) {
				// not NULL assertion of List<String>, test first String for UUID or name
				if (itemStrings.get(0) != null) {
					if (Verification.isUUID(itemStrings.get(0))) {
						List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
						for (String uuid : itemStrings) {
							ISystemDefinitionHandle itemHandle = (ISystemDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
							systemDefinitionHandles.add(itemHandle);
						}
						// UUIDs are fetched in a single batch call, while names below take one
						// server call each.
						List<ISystemDefinition> items = client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor);
						itemList.addAll(items);
					} else {
						for (String name : itemStrings) {
							ISystemDefinition item = client.findSystemDefinitionByName(name, IDataSetDefinition.ITEM_TYPE, monitor);
							itemList.add(item);
						}
					}
				}
			}
			// drop entries that could not be resolved
			itemList.removeAll(Collections.singleton(null));
			Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
			for (ISystemDefinition item : itemList) {
				// turn the complete list of dataset items into a String-keyed map
				if (buildCacheItem.hasItemMapByName()) {
					String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				// turn the complete list of dataset items into a UUID-keyed map
				if (buildCacheItem.hasItemMapByUuid()) {
					String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}
			// record the source of the loaded data in the build cache item
			buildCacheItem.setRepository(repository);
			buildCacheItem.setRepositoryId(repository.getId().getUuidValue());
			buildCacheItem.setProcessArea(processArea);
			buildCacheItem.setProcessAreaId(processAreaId);
			buildCacheItem.setItemHandle(null);
			buildCacheItem.setItemHandleId(null);
			// Filtered loads are always partial and never clear the cache. They always add,
			// whatever append and usage are set to.
			buildCacheItem.setPartial();
			// hyper filtered items are always added to the cache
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
		return this;
	}

	/**
	 * <p>Sets whether data buffered by the call to {@code call()} should append to (true) or overwrite (false)the Build Cache item object. Set to false by default.</p>
	 * @param append (boolean) - <b>true</b> to append data to the Build Cache item object or <b>false</b> otherwise.
	 */
	final public void setAppend(boolean append) {
		// Append only affects the unfiltered load; filtered loads always add.
		this.append = append;
	}

	/**
	 * <p>Sets the dataset usage filter option. This filter is active in call.</p>
	 * @param usage (int) - Dataset usage filter value. Valid values are:
	 * <ul>
	 * <li><i>usage</i> = {@code -1}; load all dataset entries. Accepts all dataset usage.</li>
	 * <li><i>usage</i> = {@code 0}; load all Zenterprise file system (zFS) dataset entries. Accepts 0 (zero) integer dataset usage.</li>
	 * <li><i>usage</i> = {@code 1}; load all new dataset entries. Accepts 1 (one) integer dataset usage.</li>
	 * <li><i>usage</i> = {@code 2}; load all temporary dataset entries. Accepts 2 (two) integer dataset usage.</li>
	 * <li><i>usage</i> = {@code 3}; load all existing dataset entries. Accepts 3 (three) integer dataset usage.</li>
	 * </ul>
	 */
	@Override
	final public void setUsage(int usage) {
		// The value is not validated and is passed to the finder unchanged. Only -1 marks the
		// cache complete. Filtered loads ignore it.
		this.usage = usage;
	}

	/**
	 * Sets the dataset usage filter option to <b>all</b> dataset usages. This filter is active in {@code call()}.
	 */
	final public void setDatasetUsageAll() {
		usage = -1;
	}

	/**
	 * Sets the dataset usage filter option to <b>zFolder</b> dataset usage. This filter is active in {@code call()}.
	 */
	final public void setDatasetUsageZfolder() {
		usage = 0;
	}

	/**
	 * Sets the dataset usage filter option to <b>new</b> dataset usage. This filter is active in {@code call()}.
	 */
	final public void setDatasetUsageNew() {
		usage = 1;
	}

	/**
	 * Sets the dataset usage filter option to <b>temporary</b> dataset usage. This filter is active in {@code call()}.
	 */
	final public void setDatasetUsageTemporary() {
		usage = 2;
	}

	/**
	 * Sets the dataset usage filter option to <b>existing</b> dataset usage. This filter is active in {@code call()}.
	 */
	final public void setDatasetUsageExisting() {
		usage = 3;
	}
}
