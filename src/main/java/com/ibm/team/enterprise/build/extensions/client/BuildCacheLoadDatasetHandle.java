package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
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

/**
 * <p>The Build Cache Load Dataset Handle object loads a Build Cache Item Dataset Handle with Systems Definition item handles.</p>
 * <p>This object implements the Build Cache Load interface. All dataset definitions of the process area matching the usage filter
 * are loaded; when the Build Cache item keeps a map by name, the definitions are fetched with the small profile so their names are available.</p>
 * 
 * @see BuildCacheLoadDataset
 */
@SuppressWarnings("all")
public class BuildCacheLoadDatasetHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {
	private final BuildCacheItemDatasetHandle buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final ISystemDefinition.Platform platform;
	private boolean append; // load the build cache and append the loaded data
	private int usage = -1; // -1 all, filtering by usage, 0 = zFS ...
	private boolean returnItemList;
	private List<ISystemDefinitionHandle> itemList;
	private final IDebugger dbg;
	private final String simpleName;
	private final IProgressMonitor monitor;

	/**
	 * <p>Constructs a Build Cache Load Dataset Handle object.</p>
	 * @param repository (ITeamRepository) - The IBM Rational Team Concert repository server reference.
	 * @param processArea (IProcessAreaHandle) - Handle to the IBM Rational Team Concert project area associated with this request.
	 * @param buildCacheItem (BuildCacheItemDatasetHandle) - This buildCacheItem parameter represents an existing Build Cache Item Dataset Handle object in which the {@code call()} method will add the loaded system
	 * definition item handles.
	 */
	public BuildCacheLoadDatasetHandle(ITeamRepository repository, IProcessAreaHandle processArea, ISystemDefinition.Platform platform, 
			BuildCacheItemDatasetHandle buildCacheItem, IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		// The constructor dereferences processArea, so it must not be null.
		this.processAreaId = processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItem;
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
		monitor = new NullProgressMonitor();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.extensions.common.IBuildCacheLoadExecute#execute()
	 */
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {
		// The flag is never reset, so later direct call() invocations also keep the loaded list in
		// itemList.
		returnItemList = true;
		try {
			call();
		} catch (Exception e) {
			// Every failure from call() is wrapped, including a TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	/**
	 * <p>Loads dataset item handles to the Dataset Handle Build Cache Item using the System Definition client API.</p>
	 * 
	 * @return (IBuildCacheLoad) This object, after the {@code buildCacheItem} has been loaded.
	 * @throws Exception - If the server was not able to return data to this object.
	 */
	@SuppressWarnings("unchecked")
	public IBuildCacheLoad call() throws Exception {
		if (dbg.isDebug()) {
			Debug.enter(dbg, simpleName);
		}

		// Unlike the definition loader, the query runs for every platform; the platform is used
		// only as the key of the platform entry.
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
		
		List<ISystemDefinitionHandle> itemList;
		// The same hasItemMapByName() test guards the cast to ISystemDefinition below. A plain
		// handle from findSystemDefinitionHandles would fail that cast, so both checks must stay
		// in step. The copy into a new ArrayList gives the definitions the handle list type.
		if (buildCacheItem.hasItemMapByName()) {
			// names are needed, so fetch the definitions with the small profile
			itemList = new ArrayList<ISystemDefinitionHandle>(client.findSystemDefinitions(IDataSetDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, usage, false,
					Arrays.asList(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition.SMALL_PROFILE), monitor));
		} else {
			itemList = client.findSystemDefinitionHandles(IDataSetDefinition.ITEM_TYPE, (IProjectAreaHandle) processArea, usage, false, monitor);
		}

		Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap<String, ISystemDefinitionHandle>();
		Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap<String, ISystemDefinitionHandle>();
		for (ISystemDefinitionHandle item : itemList) {
			// turn the complete list of dataset items into a String-keyed map
			if (buildCacheItem.hasItemMapByName()) {
				// With duplicate names, the later definition replaces the earlier one in the name
				// map, while the list keeps both.
				String itemName = ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition) item).getName();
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
		// Only usage -1 marks the cache complete; any filtered usage marks it partial.
		if (usage == -1) { // complete finder
			buildCacheItem.setComplete();
		} else { // partial finder filtered by dataset usage
			buildCacheItem.setPartial();
		}
		// clear() must run before the new data is set, or the fresh list and maps would be wiped
		// as well. The platform entry is written in both branches.
		if (append == false) { // continue with refresh of build cache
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
		} else { // add to and not refresh the cache store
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
			// The local itemList shadows the field, so "this." is required to publish the result
			// to execute().
			this.itemList = itemList;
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
		this.append = append;
	}

	/**
	 * <p>Sets the dataset usage filter option. This filter is active in {@code call()}.</p>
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
