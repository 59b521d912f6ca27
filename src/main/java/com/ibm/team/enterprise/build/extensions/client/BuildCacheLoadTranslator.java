package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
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
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The implementation of the interfaces, {@link IBuildCacheLoad} and
 * {@link IBuildCacheLoadExecute}.
 */
public class BuildCacheLoadTranslator
		implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinition>, Callable<IBuildCacheLoad> {

	// Initialized by constructor.
	private final BuildCacheItemTranslator buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform;
	private final ISystemDefinition item;
	private final List<ISystemDefinition> items;
	private final ISystemDefinitionHandle itemHandle;
	private final List<ISystemDefinitionHandle> itemHandles;
	private final String itemString;
	private final List<String> itemStrings;

	/**
	 * An indication of whether or not to append new data (such as usage or
	 * platform entry) to existing data.
	 */
	private boolean append;

	/**
	 * The usage, to be set via the {@code setUsage} method.
	 */
	private int usage = -1;

	/**
	 * An indication of whether or not the item list should be filled in. If
	 * set, {@code itemList} will hold the loaded system definitions.
	 */
	private boolean itemList_elemTypeIsGeneric;

	/**
	 * The item list, to be filled in as a result of executing the build cache
	 * load. This list holds the loaded system definitions.
	 */
	private List<ISystemDefinition> itemList;

	/**
	 * The debugger object.
	 */
	private final IDebugger dbg;

	/**
	 * The simple class name, for debugging purposes.
	 */
	private final String cN;

	/**
	 * The progress monitor.
	 */
	private final IProgressMonitor monitor;

	/**
	 * The constructor for {@code BuildCacheLoadTranslator} class.
	 * 
	 * @param repositoryA
	 *            The team repository object.
	 * @param processAreaA
	 *            The process area being used.
	 * @param platform
	 *            The platform of the translators to search, or null for all.
	 * @param buildCacheItemA
	 *            The build cache item to be loaded.
	 * @param itemA
	 *            A specific system definition to load.
	 * @param items
	 *            A list of specific system definitions to load.
	 * @param itemHandleA
	 *            A specific system definition handle to load.
	 * @param itemHandles
	 *            A list of specific system definition handles to load.
	 * @param recordidA
	 *            A UUID or name of a system definition to load.
	 * @param itemStrings
	 *            A list of UUIDs or names of system definitions to load.
	 * @param dbgA
	 *            The debugger object.
	 */
	public BuildCacheLoadTranslator(final ITeamRepository repositoryA, final IProcessAreaHandle processAreaA,
			final com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform,
			final BuildCacheItemTranslator buildCacheItemA, final ISystemDefinition itemA,
			final List<ISystemDefinition> items, final ISystemDefinitionHandle itemHandleA,
			final List<ISystemDefinitionHandle> itemHandles, final String recordidA, final List<String> itemStrings,
			final IDebugger dbgA) {
		super();

		this.repository = repositoryA;
		this.processArea = processAreaA;
		// The process area must be non-null, because its UUID is read here at construction time.
		this.processAreaId = this.processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItemA;
		this.item = itemA;
		this.items = items;
		this.itemHandle = itemHandleA;
		this.itemHandles = itemHandles;
		this.itemString = recordidA;
		this.itemStrings = itemStrings;
		this.dbg = dbgA;
		this.cN = getClass().getSimpleName();
		this.monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinition> execute() throws TeamRepositoryException {

		// The loaded list is kept only when the load runs through execute(). A bare call() through
		// Callable leaves itemList unchanged, which is null unless an earlier execute() filled it.
		itemList_elemTypeIsGeneric = true;

		try {
			call();
		} catch (Exception e) {
			// Any failure from call(), checked or unchecked, reaches execute() callers as a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		return itemList;
	}

	@Override
	public IBuildCacheLoad call() throws Exception {

		if (this.dbg.isDebug())
			Debug.enter(this.dbg, this.cN);

		ISystemDefinitionModelClient client;
		// A full search happens only when every selector is null. An empty but non-null list still
		// takes the specific branch, which then loads nothing.
		if (item == null && items == null && itemHandle == null && itemHandles == null && itemString == null
				&& itemStrings == null) {

			// Do a search of all translators for the current process area.

			client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

			@SuppressWarnings("rawtypes")
			List itemList = null;
			// A null platform searches all translators and zos searches z/OS translators. Every
			// other non-null platform value falls through to the IBM i translator type.
			if (this.platform == null) {
				// The process area handle must actually be a project area handle, or this cast
				// throws ClassCastException.
				itemList = client.findSystemDefinitionsComplete(ITranslator.ITEM_TYPE,
						(IProjectAreaHandle) this.processArea, -1, false, this.monitor);
			} else if (this.platform
					.equals(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform.zos)) {
				itemList = client.findSystemDefinitionsComplete(IZosTranslator.ITEM_TYPE,
						(IProjectAreaHandle) this.processArea, -1, false, this.monitor);
			} else {
				itemList = client.findSystemDefinitionsComplete(IIBMiTranslator.ITEM_TYPE,
						(IProjectAreaHandle) this.processArea, -1, false, this.monitor);
			}
			
			// Make sure there are no null items in the list.
			@SuppressWarnings("unchecked")
			final Set<ISystemDefinition> itemSet_null = Collections.singleton(null);
			// Collections.singleton(null) makes removeAll drop every null entry, not just the
			// first. Without it, getName() in the loop below would throw NullPointerException.
			itemList.removeAll(itemSet_null);
					
			// Create the item maps, to be added to the build cache item.
			final Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			final Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();

			for (ISystemDefinition item : (List<ISystemDefinition>) itemList) {

				if (this.buildCacheItem.hasItemMapByName()) {
					final String itemName = item.getName();
					// Names are not unique keys here. With duplicate names, the later item in the
					// list replaces the earlier one in the map.
					itemMapByName.put(itemName, item);
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					final String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}

			// Set up the item attributes that are common to both loading
			// methods.
			this.buildCacheItem.setRepository(this.repository);
			this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
			this.buildCacheItem.setProcessArea(this.processArea);
			this.buildCacheItem.setProcessAreaId(this.processAreaId);
			this.buildCacheItem.setItemHandle(null);
			this.buildCacheItem.setItemHandleId(null);
			// The full search marks the cache item complete. The specific-fetch branch marks it
			// partial instead.
			this.buildCacheItem.setComplete();

			// Data must be fully replaced.
			if (!this.append) {

				// In replace mode the old data and platform entry are cleared before anything is
				// set, so nothing from a previous load survives.
				this.buildCacheItem.clear();
				this.buildCacheItem.clearPlatformEntry();

				// Set up the usage.
				this.buildCacheItem.setUsage(this.usage);

				// Set up the platform stuff.
				buildCacheItem.setPlatformEntry(platform, usage, itemList);

				if (this.buildCacheItem.hasItemList()) {
					this.buildCacheItem.setItemList(itemList);
				}
				if (this.buildCacheItem.hasItemMapByName()) {
					this.buildCacheItem.setItemMapByName(itemMapByName);
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					this.buildCacheItem.setItemMapByUuid(itemMapByUuid);
				}

			} else { // Data must be added to existing data.

				// Append mode adds to the usage instead of setting it. The usage is -1 if setUsage
				// was never called. The platform entry is set the same way in both modes.
				this.buildCacheItem.addUsage(this.usage);
				buildCacheItem.setPlatformEntry(platform, usage, itemList);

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

			// The list stored here is the same list handed to the build cache item, not a copy.
			if (this.itemList_elemTypeIsGeneric) {
				@SuppressWarnings("unchecked")
				final List<ISystemDefinition> _itemList = (List<ISystemDefinition>) itemList;
				this.itemList = _itemList;
			}

		} else {

			// Fetch only specific translator objects.

			client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

			@SuppressWarnings("rawtypes")
			final List itemList = new ArrayList<ISystemDefinition>();

			if (this.item != null) {
				// Items passed in directly are used as given and not fetched again from the
				// repository.
				itemList.add(this.item);
			}

			if (this.items != null) {
				itemList.addAll(this.items);
			}

			// Get the user-specified system definition from its handle.
			if (this.itemHandle != null) {
				// The handle is fetched with its full content, so the list holds system
				// definitions rather than handles.
				itemList.add(client.fetchSystemDefinitionComplete(this.itemHandle, false, this.monitor));
			}

			// Get the user-specified system definitions from their handles.
			if (this.itemHandles != null) {
				final List<ISystemDefinition> systemDefinitions;
				systemDefinitions = client.fetchSystemDefinitionsComplete(this.itemHandles, false, this.monitor);
				itemList.addAll(systemDefinitions);
			}

			// Fetch via id or name, as needed.
			if (this.itemString != null) {
				// A string that passes the UUID check is looked up by item ID. Any other string is
				// looked up by name among all translators.
				if (Verification.isUUID(itemString)) {
					itemList.add(client.fetchSystemDefinitionComplete(
							(ISystemDefinitionHandle) ITranslator.ITEM_TYPE
									.createItemHandle(UUID.valueOf(itemString), null),
							false, this.monitor));
				} else {
					itemList.add((ISystemDefinition) client.findSystemDefinitionByName(itemString, ITranslator.ITEM_TYPE,
							this.monitor));
				}
			}

			// Only the first entry decides whether the whole list is read as UUIDs or as names. If
			// the first entry is a UUID, every entry goes through UUID.valueOf. An empty list, or
			// one whose first entry is null, loads nothing.
			if (this.itemStrings != null && !this.itemStrings.isEmpty() && this.itemStrings.get(0) != null) {
				if (Verification.isUUID(this.itemStrings.get(0))) {
					// Fetch by UUID.
					final List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
					for (String uuid : itemStrings) {
						systemDefinitionHandles.add((ISystemDefinitionHandle) ITranslator.ITEM_TYPE
								.createItemHandle(UUID.valueOf(uuid), null));
					}
					itemList.addAll(
							client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, this.monitor));
				} else {
					// Fetch by name.
					for (String name : itemStrings) {
						// Each name is looked up separately, giving one repository request per
						// name.
						itemList.add((ISystemDefinition) client.findSystemDefinitionByName(name, ITranslator.ITEM_TYPE, this.monitor));
					}
				}
			}

			// Make sure there are no null items in the list.
			@SuppressWarnings("unchecked")
			final Set<ISystemDefinition> itemSet_null = Collections.singleton(null);
			// Nulls are removed after all sources are merged, whichever lookup they came from, so
			// the map loop below can dereference every entry.
			itemList.removeAll(itemSet_null);
					
			// Create the item maps, to be added to the build cache item.
			final Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
			final Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();

			// The list is raw, so each element is cast here. Every source above adds only
			// ISystemDefinition objects.
			for (Object object : itemList) {
				ISystemDefinition item = (ISystemDefinition) object;

				if (this.buildCacheItem.hasItemMapByName()) {
					final String itemName = item.getName();
					itemMapByName.put(itemName, item);
				}
				if (this.buildCacheItem.hasItemMapByUuid()) {
					final String itemUuid = item.getItemId().getUuidValue();
					itemMapByUuid.put(itemUuid, item);
				}
			}

			// Set up the item attributes that are common to both loading
			// methods.
			this.buildCacheItem.setRepository(this.repository);
			this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
			this.buildCacheItem.setProcessArea(this.processArea);
			this.buildCacheItem.setProcessAreaId(this.processAreaId);
			this.buildCacheItem.setItemHandle(null);
			this.buildCacheItem.setItemHandleId(null);
			// A specific fetch always adds to the existing data and ignores the append flag. It
			// also leaves usage and the platform entry untouched.
			this.buildCacheItem.setPartial();

			// Data must be added to existing data.
			if (this.buildCacheItem.hasItemList()) {
				this.buildCacheItem.addAllItemList(itemList);
			}
			if (this.buildCacheItem.hasItemMapByName()) {
				this.buildCacheItem.addAllItemMapByName(itemMapByName);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				this.buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
			}

			// The entity list should have elements of type
			// ISystemDefinition.ITEM_TYPE, not ..Handle.
			if (this.itemList_elemTypeIsGeneric) {
				// Because the list was built from fully fetched items, the cast to
				// List<ISystemDefinition> holds.
				@SuppressWarnings("unchecked")
				final List<ISystemDefinition> _list = (List<ISystemDefinition>) itemList;
				this.itemList = _list;
			}
		}

		if (this.dbg.isDebug())
			Debug.leave(this.dbg, this.cN);

		return this;
	}

	@Override
	final public void setAppend(final boolean appendA) {

		this.append = appendA;
	}

	@Override
	final public void setUsage(final int usageA) {

		this.usage = usageA;
	}
}
