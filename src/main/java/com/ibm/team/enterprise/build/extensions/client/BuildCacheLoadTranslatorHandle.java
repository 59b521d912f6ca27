package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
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
 * The implementation of the interfaces, {@link IBuildCacheLoad} and
 * {@link IBuildCacheLoadExecute}.
 */
public class BuildCacheLoadTranslatorHandle
		implements IBuildCacheLoad, IBuildCacheLoadExecute<ISystemDefinitionHandle>, Callable<IBuildCacheLoad> {

	// Initialized by constructor.
	private final BuildCacheItemTranslatorHandle buildCacheItem;
	private final ITeamRepository repository;
	private final IProcessAreaHandle processArea;
	private final String processAreaId;
	private final ISystemDefinition.Platform platform;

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
	 * The indication of whether or not the list should be filled in.
	 */
	private boolean returnResults;

	/**
	 * The result list, to be filled in.
	 */
	private List<ISystemDefinitionHandle> itemList;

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
	 * The constructor for {@code BuildCacheLoadTranslatorHandle} class.
	 * 
	 * @param repositoryA
	 *            The team repository object.
	 * @param processAreaA
	 *            The process area being used.
	 * @param platform
	 *            The platform entry to set up.
	 * @param buildCacheItemA
	 *            The build cache item list, to be loaded.
	 * @param dbgA
	 *            The debugger object.
	 */
	public BuildCacheLoadTranslatorHandle(final ITeamRepository repositoryA, final IProcessAreaHandle processAreaA, final ISystemDefinition.Platform platform,
			final BuildCacheItemTranslatorHandle buildCacheItemA, final IDebugger dbgA) {
		super();

		this.repository = repositoryA;
		this.processArea = processAreaA;
		// The process area must be non-null, because its UUID is read here at construction time.
		this.processAreaId = this.processArea.getItemId().getUuidValue();
		this.platform = platform;
		this.buildCacheItem = buildCacheItemA;
		this.dbg = dbgA;
		this.cN = getClass().getSimpleName();
		this.monitor = new NullProgressMonitor();
	}

	@Override
	public List<ISystemDefinitionHandle> execute() throws TeamRepositoryException {

		// The result list is returned only when the load runs through execute(). A bare call()
		// leaves itemList unchanged.
		this.returnResults = true;

		try {
			call();
		} catch (Exception e) {
			// Any failure from call(), checked or unchecked, reaches execute() callers as a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		return this.itemList;
	}

	@Override
	public IBuildCacheLoad call() throws Exception {

		if (this.dbg.isDebug())
			Debug.enter(this.dbg, this.cN);

		final ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) this.repository
				.getClientLibrary(ISystemDefinitionModelClient.class);

		final List<ISystemDefinitionHandle> itemList;
		// Handles do not carry names, so a name map needs items fetched with a profile. The cast
		// to ISystemDefinition in the loop below depends on this branch using the same condition.
		if (buildCacheItem.hasItemMapByName()) {
			// Get a list of translators, with their names, for the current process area.
			final List<?> result = client.findSystemDefinitions(ITranslator.ITEM_TYPE,
					(IProjectAreaHandle) this.processArea, -1, false,
					Arrays.asList(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition.SMALL_PROFILE),
					this.monitor);
			// Copying into a new ArrayList gives a typed list whose elements are the profiled
			// items.
			itemList = new ArrayList<ISystemDefinitionHandle>((List) result);
		} else {
			// Get a list of translator handles for the current process area.
			@SuppressWarnings("unchecked")
			final List<ISystemDefinitionHandle> result = client.findSystemDefinitionHandles(ITranslator.ITEM_TYPE,
					(IProjectAreaHandle) this.processArea, -1, false, this.monitor);
			// The search result is used as returned. Unlike the full-item loader, no null entries
			// are removed first.
			itemList = result;
		}
		
		// Create the item maps, to be added to the build cache item.
		final Map<String, ISystemDefinitionHandle> itemMapByName = new HashMap<String, ISystemDefinitionHandle>();
		final Map<String, ISystemDefinitionHandle> itemMapByUuid = new HashMap<String, ISystemDefinitionHandle>();

		for (ISystemDefinitionHandle item : itemList) {

			if (this.buildCacheItem.hasItemMapByName()) {
				final String itemName = ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition) item)
						.getName();
				// With duplicate names, the later item in the list replaces the earlier one in the
				// map.
				itemMapByName.put(itemName, item);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				final String itemUuid = item.getItemId().getUuidValue();
				itemMapByUuid.put(itemUuid, item);
			}
		}

		// Set up the attributes.
		this.buildCacheItem.setRepository(this.repository);
		this.buildCacheItem.setRepositoryId(this.repository.getId().getUuidValue());
		this.buildCacheItem.setProcessArea(this.processArea);
		this.buildCacheItem.setProcessAreaId(this.processAreaId);
		this.buildCacheItem.setItemHandle(null);
		this.buildCacheItem.setItemHandleId(null);
		// This loader always fetches every translator, so the cache item is always marked
		// complete.
		this.buildCacheItem.setComplete();

		// Data must be replaced.
		if (!this.append) {

			// In replace mode the old data and platform entry are cleared first, so nothing from a
			// previous load survives.
			this.buildCacheItem.clear();
			this.buildCacheItem.clearPlatformEntry();

			// Set up the usage.
			this.buildCacheItem.setUsage(this.usage);

			// Set up the platform stuff.
			buildCacheItem.setPlatformEntry(platform, usage, (List<ISystemDefinitionHandle>) itemList);
			
			// Set the attributes.
			if (this.buildCacheItem.hasItemList()) {
				this.buildCacheItem.setItemList(itemList);
			}
			if (this.buildCacheItem.hasItemMapByName()) {
				this.buildCacheItem.setItemMapByName(itemMapByName);
			}
			if (this.buildCacheItem.hasItemMapByUuid()) {
				this.buildCacheItem.setItemMapByUuid(itemMapByUuid);
			}

		} else { // Data must be added.

			// Append mode adds to the usage instead of setting it. The usage is -1 if setUsage was
			// never called.
			this.buildCacheItem.addUsage(this.usage);
			buildCacheItem.setPlatformEntry(platform, usage, (List<ISystemDefinitionHandle>) itemList);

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

		if (this.returnResults) {
			// The returned list is the same list given to the build cache item, not a copy.
			this.itemList = itemList;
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
