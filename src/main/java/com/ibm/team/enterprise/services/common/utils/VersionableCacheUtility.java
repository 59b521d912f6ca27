package com.ibm.team.enterprise.services.common.utils;

import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Two-level cache of fetched versionables: the outer key is a component's UUID string and the
 * inner key is an item's UUID string, so one item is held at most once per component.
 */
public class VersionableCacheUtility {

	protected static final EnterpriseLog logger = new EnterpriseLog(VersionableCacheUtility.class);
	
	private Map<String, Map<String, IVersionable>> fCachedVersionablesPerComponent;
	
	/**
	 * A null map turns caching off for every fetch. A non-null map is kept as given and filled in
	 * place, so its owner sees every entry added later.
	 */
	public VersionableCacheUtility(Map<String, Map<String, IVersionable>>versionablesCache) {
		fCachedVersionablesPerComponent = versionablesCache;
	}
	
	public Map<String, Map<String, IVersionable>> getVersionableCache() {
		return fCachedVersionablesPerComponent;
	}
	
	/**
	 * Fetch the versionables for the list of versionable handles using the cache, if it exists.
	 * @param configurationUtility
	 * @param versionableHandles
	 * @return The list of versionables
	 * @throws TeamRepositoryException
	 */
	public List<IVersionable> fetchVersionables(IConfigurationUtility configurationUtility, List<IVersionableHandle> versionableHandles) throws TeamRepositoryException {
		
		// No cache -> return the complete items
		if(fCachedVersionablesPerComponent == null) {
			logger.debug("(fetchVersionables) Not using cache"); //$NON-NLS-1$
			return configurationUtility.fetchCompleteItems(versionableHandles);
		}
		// Cache exists
		else {
			// Versionables of that component already exist in the cache
			if(fCachedVersionablesPerComponent.containsKey(configurationUtility.getComponentHandle().getItemId().getUuidValue())) {
				// Get the cached versionables
				Map<String, IVersionable> versionables = fCachedVersionablesPerComponent.get(configurationUtility.getComponentHandle().getItemId().getUuidValue());
				List<IVersionable> vs = new ArrayList<IVersionable>();
				// TRUE collects handles to fetch and store, FALSE collects handles to fetch only.
				// Each list is created on first use, so this makes at most two fetch calls.
				Map<Boolean, List<IVersionableHandle>> vToFetchIfStore = new HashMap<Boolean, List<IVersionableHandle>>();
				for(IVersionableHandle versionableHandle : versionableHandles) {
					// Look if the same versionable is in the cache
					if(versionables.containsKey(versionableHandle.getItemId().getUuidValue())) {
						// A handle without a state id accepts whatever state is cached. A handle
						// with a different state id is fetched but never replaces the cached
						// entry, so the cache keeps the first state it stored.
						IVersionable storedV = versionables.get(versionableHandle.getItemId().getUuidValue());
						// Look if the cached versionable is with or without stateId
						// Need to fetch, without storing, since there is no state match
						if(versionableHandle.getStateId() != null && !(storedV.getStateId().equals(versionableHandle.getStateId()))) {
							// Collect the versionable to be fetched but not stored
							List<IVersionableHandle> vNotStore = vToFetchIfStore.get(Boolean.FALSE);
							if(vNotStore == null) {
								vNotStore = new ArrayList<IVersionableHandle>();
								vToFetchIfStore.put(Boolean.FALSE, vNotStore);
							}
							logger.debug(NLS.bind("(fetchVersionables) Cache miss. No state match for versionable - {0} ({1}) - with state - {2}", new Object[] { storedV.getName(), storedV.getItemId(), storedV.getStateId()})); //$NON-NLS-1$
							vNotStore.add(versionableHandle);
						}
						// State match with cache: use the cached versionable
						else {
							logger.debug(NLS.bind("(fetchVersionables) Cache hit with state for versionable - {0} ({1}) - with state - {2}", new Object[] { storedV.getName(), storedV.getItemId(), storedV.getStateId()})); //$NON-NLS-1$
							vs.add(versionables.get(versionableHandle.getItemId().getUuidValue()));
						}
					}
					// Versionable is not in the cache yet
					else {
						// Collect the versionable to be fetched and stored
						List<IVersionableHandle> vStore = vToFetchIfStore.get(Boolean.TRUE);
						if(vStore == null) {
							vStore = new ArrayList<IVersionableHandle>();
							vToFetchIfStore.put(Boolean.TRUE, vStore);
						}
						vStore.add(versionableHandle);
						logger.debug(NLS.bind("(fetchVersionables) Cache miss for versionable with UUID - {0}", versionableHandle.getItemId())); //$NON-NLS-1$
					}
				}
				// Fetch the complete items that are not in the cache
				for(Map.Entry<Boolean, List<IVersionableHandle>> entry : vToFetchIfStore.entrySet()) {
					// The result is not in input order. Cache hits come first, then each fetched
					// group in HashMap order. For example, handles A (miss), B (hit) return as B,
					// A.
					List<IVersionableHandle> handles = entry.getValue();
					if(handles != null) {
						List<IVersionable> fetchedVersionables = configurationUtility.fetchCompleteItems(handles);
						// Put in the map only if this versionable should be stored
						if(entry.getKey().equals(Boolean.TRUE)) {
							// Fetched items are keyed by their own item id, so later handles for
							// the same item hit the cache.
							for(IVersionable v : fetchedVersionables) {
								versionables.put(v.getItemId().getUuidValue(), v);
							}
						}
						vs.addAll(fetchedVersionables);
					}
				}
				// Return the new list with the cached versionables and the versionables that have just been fetched
				return vs;
			}
			// Versionables of that component do not exist in the cache yet
			else {
				logger.debug(NLS.bind("(fetchVersionables) Cache miss for versionables in component - {0}", configurationUtility.getComponentHandle().getItemId())); //$NON-NLS-1$
				// If this returns null, nothing is stored and the component stays uncached, so the
				// next call fetches again.
				List<IVersionable> vs = configurationUtility.fetchCompleteItems(versionableHandles);
				if(vs != null) {
					Map<String, IVersionable> versionables = new HashMap<String, IVersionable>();
					for(IVersionable v : vs) {
						versionables.put(v.getItemId().getUuidValue(), v);
					}
					fCachedVersionablesPerComponent.put(configurationUtility.getComponentHandle().getItemId().getUuidValue(), versionables);
					return vs;
				}
				return vs;
			}
		}
	}
	
	/**
	 * Fetch the versionable for the versionable handle using the cache, if it exists.
	 * @param configurationUtility
	 * @param versionableHandle
	 * @return The versionable
	 * @throws TeamRepositoryException
	 */
	public IVersionable fetchVersionable(IConfigurationUtility configurationUtility, IVersionableHandle versionableHandle) throws TeamRepositoryException {
		
		// No cache -> return the complete item
		if(fCachedVersionablesPerComponent == null) {
			logger.debug("(fetchVersionable) Not using cache"); //$NON-NLS-1$
			return configurationUtility.fetchCompleteItem(versionableHandle);
		}
		// Cache exists
		else {
			// Versionables of that component already exist in the cache
			if(fCachedVersionablesPerComponent.containsKey(configurationUtility.getComponentHandle().getItemId().getUuidValue())) {
				// Get the cached versionables
				Map<String, IVersionable> versionables = fCachedVersionablesPerComponent.get(configurationUtility.getComponentHandle().getItemId().getUuidValue());
				// Look if the same versionable is in the cache
				if(versionables.containsKey(versionableHandle.getItemId().getUuidValue())) {
					IVersionable storedV = versionables.get(versionableHandle.getItemId().getUuidValue());
					// Look if the cached versionable is with or without stateId
					// Need to fetch, without storing, since there is no match
					if(versionableHandle.getStateId() != null && !(storedV.getStateId().equals(versionableHandle.getStateId()))) {
						logger.debug(NLS.bind("(fetchVersionable) Cache miss. No state match for versionable - {0} ({1}) - with state - {2}", new Object[] { storedV.getName(), storedV.getItemId(), storedV.getStateId()})); //$NON-NLS-1$
						// This item is not stored, so every request for a state other than the
						// cached one goes back to the repository.
						IVersionable v = configurationUtility.fetchCompleteItem(versionableHandle);
						return v;
					}
					// State matched with the cache: use the cached versionable
					else {
						logger.debug(NLS.bind("(fetchVersionable) Cache hit with state for versionable - {0} ({1}) - with state - {2}", new Object[] { storedV.getName(), storedV.getItemId(), storedV.getStateId()})); //$NON-NLS-1$
						return versionables.get(versionableHandle.getItemId().getUuidValue());
					}
				}
				// Versionable is not in the cache yet -> fetch and store
				else {
					logger.debug(NLS.bind("(fetchVersionable) Cache miss for versionable with UUID - {0}", versionableHandle.getItemId())); //$NON-NLS-1$
					IVersionable v = configurationUtility.fetchCompleteItem(versionableHandle);
					if(v != null) {
						versionables.put(versionableHandle.getItemId().getUuidValue(), v);
					}
					return v;
				}
			}
			// Versionables of that component do not exist in the cache yet -> fetch and store
			else {
				logger.debug(NLS.bind("(fetchVersionable) Cache miss for versionable in component - {0}", configurationUtility.getComponentHandle().getItemId())); //$NON-NLS-1$
				IVersionable v = configurationUtility.fetchCompleteItem(versionableHandle);
				// A null result leaves the component without an inner map, so a later call retries
				// the fetch.
				if(v != null) {
					Map<String, IVersionable> versionables = new HashMap<String, IVersionable>();
					versionables.put(versionableHandle.getItemId().getUuidValue(), v);
					fCachedVersionablesPerComponent.put(configurationUtility.getComponentHandle().getItemId().getUuidValue(), versionables);
				}
				return v;
			}
		}
	}
	
	/**
	 * When the thread subcache is enabled, one instance per thread is reused and shares its map
	 * across calls. Otherwise each call returns a new instance that does not cache.
	 */
	public static final VersionableCacheUtility getVersionableCacheUtility() {
		if(EnterpriseThreadCache.isSubcacheEnabled("com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility")) { //$NON-NLS-1$
			VersionableCacheUtility util = (VersionableCacheUtility)EnterpriseThreadCache.get("com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility", "VersionableCacheUtility"); //$NON-NLS-1$ //$NON-NLS-2$
			if(util == null) {
				util = new VersionableCacheUtility(new HashMap<String, Map<String, IVersionable>>());
				EnterpriseThreadCache.put("com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility", "VersionableCacheUtility", util); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return util;
		}
		else {
			return new VersionableCacheUtility(null);
		}
	}
	
	/**
	 * If no thread instance exists, initialCache itself becomes the backing map. When the subcache
	 * is disabled, initialCache is also used directly, so fetches add entries to it.
	 */
	public static final VersionableCacheUtility getVersionableCacheUtility(Map<String, Map<String, IVersionable>> initialCache) {
		if(EnterpriseThreadCache.isSubcacheEnabled("com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility")) { //$NON-NLS-1$
			VersionableCacheUtility util = (VersionableCacheUtility)EnterpriseThreadCache.get("com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility", "VersionableCacheUtility"); //$NON-NLS-1$ //$NON-NLS-2$
			if(util == null) {
				util = new VersionableCacheUtility(initialCache);
				EnterpriseThreadCache.put("com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility", "VersionableCacheUtility", util); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// Merging replaces the whole inner map of any component that appears in
				// initialCache, dropping entries already cached for it on this thread.
				util.getVersionableCache().putAll(initialCache);
			}
			return util;
		}
		else {
			return new VersionableCacheUtility(initialCache);
		}
	}
}
