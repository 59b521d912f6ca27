/*
 * Resolves repository item handles to full items for build engine resources, checking the
 * per-repository, per-process-area caches in BuildCacheFactory and BuildCacheFactoryEE before
 * going to the server. With fetch set to true, a cache miss fetches that one item at once and adds
 * it to the cache that matches its type. With fetch set to false, a miss returns null and the
 * handle is queued in itemsToFetch. The caller then checks hasItemsToFetch and calls fetchItems to
 * load the whole queue in one batch, which fills the same caches. The queue is filled only by
 * execute, so in deferred mode execute must run before fetchItems.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.client.BuildCacheFactory;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.IBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is a wrapper class that fetches and caches some of the additional types needed for build engine resources. 
 */
public class BuildItemFetch implements IFetchItem {

	/**
	 * Debugger used for trace setup; the four-argument constructor supplies one bound to this
	 * class.
	 */
	private final IDebugger dbg;
	private final String simpleName;
	private final ITeamRepository repository;
	private final IProgressMonitor monitor;
	private final IProcessAreaHandle processArea;
	/**
	 * Chooses the miss policy: true fetches immediately in execute, false defers the handle to
	 * fetchItems.
	 */
	private final boolean fetch;
	/**
	 * Handles that missed every cache while fetch was false; fetchItems sends them all in a single
	 * request.
	 */
	private final List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>();

	public BuildItemFetch(ITeamRepository repository, IProcessAreaHandle processArea, IProgressMonitor monitor,
			boolean fetch) {
		this(repository, processArea, monitor, fetch, new Debugger(BuildItemFetch.class));
	}

	public BuildItemFetch(ITeamRepository repository, IProcessAreaHandle processArea, IProgressMonitor monitor,
			boolean fetch, IDebugger dbg) {
		this.repository = repository;
		this.processArea = processArea;
		this.monitor = monitor;
		this.fetch = fetch;
		this.dbg = dbg;
		// The simple class name is the key handed to Debug.setup, and setup only happens when
		// debugging is enabled.
		this.simpleName = this.getClass().getSimpleName();
		if (this.dbg.isDebug()) {
			Debug.setup(this.dbg, new String[] { this.simpleName });
		}
	}

	/**
	 * See IFetchItem for execute description.
	 * 
	 * @see com.ibm.team.build.extensions.common.IFetchItem#execute(com.ibm.team.repository.common.IItemHandle)
	 * {@inheritDoc}
	 */
	@Override
	public final IItem execute(IItemHandle handle) {
		// A null handle returns null before any cache lookup or queuing, so it never reaches
		// itemsToFetch.
		if (handle == null) {
			return null;
		}

		IItem item = null;
		// The item's UUID string is the key that every cache lookup below uses.
		String uuid = handle.getItemId().getUuidValue();

		// The handle's type picks the cache to search; a handle of any other type skips the caches
		// and goes straight to the fetch or queue step.
		if (handle instanceof IBuildDefinitionHandle) {
			if (BuildCacheFactory.containsBuildDefinition(repository, processArea)
					&& BuildCacheFactory.getBuildDefinition(repository, processArea).containsUuid(uuid)) {
				item = (IItem) BuildCacheFactory.getBuildDefinition(repository, processArea).getUuid(uuid);
			}
		} else if (handle instanceof IBuildEngineHandle) {
			if (BuildCacheFactory.containsBuildEngine(repository, processArea)
					&& BuildCacheFactory.getBuildEngine(repository, processArea).containsUuid(uuid)) {
				item = (IItem) BuildCacheFactory.getBuildEngine(repository, processArea).getUuid(uuid);
			}
		} else if (handle instanceof IResourceDefinitionHandle) {
			// A resource definition handle is looked up in the dataset cache first and then in the
			// library cache, so a UUID present in both resolves to the dataset entry.
			if (BuildCacheFactoryEE.containsDataset(repository, processArea)
					&& BuildCacheFactoryEE.getDataset(repository, processArea).containsUuid(uuid)) {
				item = (IItem) BuildCacheFactoryEE.getDataset(repository, processArea).getUuid(uuid);
			} else if (BuildCacheFactoryEE.containsLibrary(repository, processArea)
					&& BuildCacheFactoryEE.getLibrary(repository, processArea).containsUuid(uuid)) {
				item = (IItem) BuildCacheFactoryEE.getLibrary(repository, processArea).getUuid(uuid);
			}
		}

		// Immediate mode: a miss costs one server round trip, and the result is cached so the next
		// execute with the same UUID is served from memory.
		if (item == null && fetch) {
			try {
				item = repository.itemManager().fetchCompleteItem(handle, 0, monitor);
				if (item != null) {
					if (item instanceof IBuildDefinition) {
						BuildCacheFactory.addBuildDefinition(repository, processArea, (IBuildDefinition) item);
					} else if (item instanceof IBuildEngine) {
						BuildCacheFactory.addBuildEngine(repository, processArea, (IBuildEngine) item);
					} else if (item instanceof IDataSetDefinition) {
						BuildCacheFactoryEE.addDataset(repository, processArea, (IDataSetDefinition) item);
					}
					// only IBM i resource definitions are cached as libraries here
					else if (item instanceof IBMiResourceDefinition) {
						BuildCacheFactoryEE.addLibrary(repository, processArea, (IResourceDefinition) item);
					}
				}
			} catch (TeamRepositoryException e) {
				throw new RuntimeException(NLS.bind(Common.COMMON_BUILDITEMFETCH_FAILED_ITEM,
						LogField.valueOf(handle)), e);
			}
		}

		// Deferred mode: the miss is queued and null is returned; the item is only loaded once the
		// caller runs fetchItems.
		if (item == null && fetch == false) {
			itemsToFetch.add(handle);
		}

		return item;
	}

	/**
	 * See IFetchItem for fetchItems description.
	 * 
	 * @see com.ibm.team.build.extensions.common.IFetchItem#fetchItems(org.eclipse.core.runtime.IProgressMonitor)
	 * {@inheritDoc}
	 */
	@Override
	public final void fetchItems(IProgressMonitor monitor) {
		try {
			// Uses the monitor passed in, not the one given to the constructor, and sends every
			// queued handle in one call.
			List<IItem> items = repository.itemManager().fetchCompleteItems(itemsToFetch, 0, monitor);

			for (IItem item : items) {
				// Null entries in the result are skipped rather than cached.
				if (item != null) {
					if (item instanceof IBuildDefinition) {
						BuildCacheFactory.addBuildDefinition(repository, processArea, (IBuildDefinition) item);
					} else if (item instanceof IBuildEngine) {
						BuildCacheFactory.addBuildEngine(repository, processArea, (IBuildEngine) item);
					} else if (item instanceof IDataSetDefinition) {
						BuildCacheFactoryEE.addDataset(repository, processArea, (IDataSetDefinition) item);
					} else if (item instanceof IResourceDefinition) {
						BuildCacheFactoryEE.addLibrary(repository, processArea, (IResourceDefinition) item);
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// The message lists the whole queue, because the failure cannot be tied to a single
			// handle.
			throw new RuntimeException(NLS.bind(Common.COMMON_BUILDITEMFETCH_FAILED_ITEMS,
					LogField.valueOf(itemsToFetch)), e);
		}
	}

	public final boolean hasItemsToFetch() {
		// True when execute has queued at least one miss, which tells the caller that fetchItems
		// has work to do.
		return Verification.isNonEmpty(itemsToFetch);
	}
}
