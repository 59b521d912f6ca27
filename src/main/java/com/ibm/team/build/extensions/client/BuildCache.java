package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * A cache for ITeamRepository build items separated by repository.
 * 
 */
public class BuildCache {
	/**
	 * Must stay volatile: getInstance reads it outside the lock, and without volatile another
	 * thread could see a reference to a cache that is not fully constructed.
	 */
	private static volatile BuildCache instance;

	/**
	 * Holds arbitrary objects under temporary identifiers, apart from the item cache. The wrapper
	 * locks on the map itself, so the synchronized blocks below make each containsKey and get or
	 * remove pair one atomic step.
	 */
	private final Map<String, Object> buildCacheMap = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Repository URI to repository UUID, written only by the setItem overloads that take an
	 * ITeamRepository. They write it while already holding the buildCacheItemMap lock, so keep
	 * that order (item map, then repo map) in any code that takes both.
	 */
	private final Map<String, UUID> buildCacheRepoMap = Collections.synchronizedMap(new HashMap<String, UUID>());
	/**
	 * Each value is either an IBuildCacheItem stored by setItem(String, ...) or a HashMap keyed by
	 * repository UUID string. A repository entry is in turn either an IBuildCacheItem or a HashMap
	 * keyed by process area or item handle UUID string. The nested maps are plain HashMaps, so
	 * every read or write of them must hold the lock on this map.
	 */
	private final Map<String, Object> buildCacheItemMap = Collections.synchronizedMap(new HashMap<String, Object>());

	private final AtomicInteger cacheCounter = new AtomicInteger(0);
	private final AtomicInteger macroCounter = new AtomicInteger(0);

	/**
	 * Only getInstance creates the single shared cache.
	 */
	private BuildCache() { }

	/**
	 * 
	 * Does this build cache map contain the given temporary identifier?
	 * 
	 * @param id
	 * @return
	 */
	public final boolean contains(String id) {
		synchronized(buildCacheMap) {
			// A key stored with a null value counts as present here even though get returns null
			// for it.
			if (buildCacheMap.containsKey(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 
	 * Retrieve an object from cache.
	 * 
	 * @param id
	 * @return
	 */
	public final Object get(String id) {
		Object result = null;

		synchronized(buildCacheMap) {
			if (buildCacheMap.containsKey(id)) {
				result = buildCacheMap.get(id);
			}
		}

		return result;
	}

	/**
	 * 
	 * Remove a given identifier from cache.
	 * 
	 * @param id
	 * @return
	 */
	public final Object remove(String id) {
		Object result = null;

		synchronized(buildCacheMap) {
			if (buildCacheMap.containsKey(id)) {
				result = buildCacheMap.remove(id);
			}
		}

		return result;
	}

	/**
	 * 
	 * Set a given temporary identifier with the object provided.
	 * 
	 * @param id
	 * @param object
	 * @return
	 */
	public final Object set(String id, Object object) {
		Object result = null;

		synchronized(buildCacheMap) {
			result = buildCacheMap.put(id, object);
		}

		return result;
	}

	/**
	 * 
	 * Get the repository identifier for the provided repository URL.
	 * 
	 * @param url
	 * @return
	 */
	public final UUID getRepo(String url) {
		// Null when no repository with this URI has been recorded by setItem.
		return buildCacheRepoMap.get(url);
	}

	/**
	 * 
	 * Does this build cache map contain an item with the id provided?
	 * 
	 * @param itemId
	 * @return
	 */
	public final boolean containsItem(String itemId) {
		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 
	 * Does this build cache map contain an item associated with the repository provided?
	 * 
	 * @param repository
	 * @param itemId
	 * @return
	 */
	public final boolean containsItem(Object repository, String itemId) {
		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				// A top-level IBuildCacheItem stored without a repository makes every
				// repository-scoped query for this itemId return false.
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					// A repository that is neither an ITeamRepository nor a UUID gives a null key.
					String repositoryId = getRepositoryId(repository);
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof IBuildCacheItem) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * Does this build cache map contain an item associated with the repository and process area provided?
	 * 
	 * @param repository
	 * @param processArea
	 * @param itemId
	 * @return
	 */
	public final boolean containsItem(Object repository, IProcessAreaHandle processArea, String itemId) {
		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = getRepositoryId(repository);
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						// Process-area and item-handle entries live in this same nested map, told
						// apart only by their UUIDs.
						if (repositoryObject instanceof HashMap<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> processAreaMap = (HashMap<String, Object>) repositoryObject;

							// processArea must not be null, since its UUID is read here.
							String processAreaId = processArea.getItemId().getUuidValue();
							if (processAreaMap.containsKey(processAreaId)) {
								Object processAreaObject = processAreaMap.get(processAreaId);
								if (processAreaObject instanceof IBuildCacheItem) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * Does this build cache map contain an item associated with the repository and item handle provided?
	 * 
	 * @param repository
	 * @param itemHandle
	 * @param itemId
	 * @return
	 */
	public final boolean containsItem(Object repository, IItemHandle itemHandle, String itemId) {
		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = getRepositoryId(repository);
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof HashMap<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> itemHandleMap = (HashMap<String, Object>) repositoryObject;

							// itemHandle must not be null, since its UUID is read here.
							String itemHandleId = itemHandle.getItemId().getUuidValue();
							if (itemHandleMap.containsKey(itemHandleId)) {
								Object itemHandleObject = itemHandleMap.get(itemHandleId);
								if (itemHandleObject instanceof IBuildCacheItem) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * Retrieve the build cache item associated with the identifier provided.
	 * 
	 * @param itemId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> getItem(String itemId) {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				// Only matches items stored by setItem(String, ...); repository-scoped entries
				// under the same itemId are a HashMap and give null.
				if (itemObject instanceof IBuildCacheItem<?>) {
					result = (IBuildCacheItem<?>) itemObject;
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Retrieve the build cache item associated with the repository and identifier provided.
	 * 
	 * @param repository
	 * @param itemId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> getItem(Object repository, String itemId) {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = getRepositoryId(repository);
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof IBuildCacheItem<?>) {
							result = (IBuildCacheItem<?>) repositoryObject;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Retrieve the build cache item associated with the repository, process area, and identifier provided.
	 * 
	 * @param repository
	 * @param processArea
	 * @param itemId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> getItem(Object repository, IProcessAreaHandle processArea, String itemId) {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = getRepositoryId(repository);
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof HashMap<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> processAreaMap = (HashMap<String, Object>) repositoryObject;

							String processAreaId = processArea.getItemId().getUuidValue();
							if (processAreaMap.containsKey(processAreaId)) {
								Object processAreaObject = processAreaMap.get(processAreaId);
								if (processAreaObject instanceof IBuildCacheItem<?>) {
									result = (IBuildCacheItem<?>) processAreaObject;
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Retrieve the build cache item associated with the repository, item handle, and identifier provided.
	 * 
	 * @param repository
	 * @param itemHandle
	 * @param itemId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> getItem(Object repository, IItemHandle itemHandle, String itemId) {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = getRepositoryId(repository);
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof HashMap<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> itemHandleMap = (HashMap<String, Object>) repositoryObject;

							String itemHandleId = itemHandle.getItemId().getUuidValue();
							if (itemHandleMap.containsKey(itemHandleId)) {
								Object itemHandleObject = itemHandleMap.get(itemHandleId);
								if (itemHandleObject instanceof IBuildCacheItem<?>) {
									result = (IBuildCacheItem<?>) itemHandleObject;
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Remove a given identifier from cache.
	 * 
	 * @param itemId
	 * @return
	 */
	public final Object removeItem(String itemId) {
		Object result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				// Repository-scoped entries are left in place; only a top-level IBuildCacheItem is
				// dropped.
				if (itemObject instanceof IBuildCacheItem<?>) {
					result = buildCacheItemMap.remove(itemId);
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Remove a given identifier from cache associated with the specified repository.
	 * 
	 * @param repository
	 * @param itemId
	 * @return
	 */
	public final Object removeItem(Object repository, String itemId) {
		Object result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject != null) {
					if (itemObject instanceof HashMap<?, ?>) {
						@SuppressWarnings("unchecked")
						Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

						String repositoryId = getRepositoryId(repository);
						if (repositoryMap.containsKey(repositoryId)) {
							Object repositoryObject = repositoryMap.get(repositoryId);
							if (repositoryObject instanceof IBuildCacheItem<?>) {
								// Only the leaf is removed; the itemId entry stays, possibly as an
								// empty map, and later setItem calls reuse it.
								result = repositoryMap.remove(repositoryId);
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Remove a given identifier from cache associated with the specified repository and process area.
	 * 
	 * @param repository
	 * @param processArea
	 * @param itemId
	 * @return
	 */
	public final Object removeItem(Object repository, IProcessAreaHandle processArea, String itemId) {
		Object result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject != null) {
					if (itemObject instanceof HashMap<?, ?>) {
						@SuppressWarnings("unchecked")
						Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

						String repositoryId = getRepositoryId(repository);
						if (repositoryMap.containsKey(repositoryId)) {
							Object repositoryObject = repositoryMap.get(repositoryId);
							if (repositoryObject != null) {
								if (repositoryObject instanceof HashMap<?, ?>) {
									@SuppressWarnings("unchecked")
									Map<String, Object> processAreaMap = (HashMap<String, Object>) repositoryObject;

									String processAreaId = processArea.getItemId().getUuidValue();
									if (processAreaMap.containsKey(processAreaId)) {
										Object processAreaObject = processAreaMap.get(processAreaId);
										if (processAreaObject instanceof IBuildCacheItem<?>) {
											// Empty process-area and repository maps stay behind
											// and are reused by later setItem calls.
											result = processAreaMap.remove(processAreaId);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Remove a given identifier from cache associated with the specified repository and item handle.
	 * 
	 * @param repository
	 * @param itemHandle
	 * @param itemId
	 * @return
	 */
	public final Object removeItem(Object repository, IItemHandle itemHandle, String itemId) {
		Object result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject != null) {
					if (itemObject instanceof HashMap<?, ?>) {
						@SuppressWarnings("unchecked")
						Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

						String repositoryId = getRepositoryId(repository);
						if (repositoryMap.containsKey(repositoryId)) {
							Object repositoryObject = repositoryMap.get(repositoryId);
							if (repositoryObject != null) {
								if (repositoryObject instanceof HashMap<?, ?>) {
									@SuppressWarnings("unchecked")
									Map<String, Object> itemHandleMap = (HashMap<String, Object>) repositoryObject;

									String itemHandleId = itemHandle.getItemId().getUuidValue();
									if (itemHandleMap.containsKey(itemHandleId)) {
										Object itemHandleObject = itemHandleMap.get(itemHandleId);
										if (itemHandleObject instanceof IBuildCacheItem<?>) {
											result = itemHandleMap.remove(itemHandleId);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Set a given temporary identifier with the build cache object provided.
	 * 
	 * @param itemId
	 * @param buildCacheItem
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final Object setItem(String itemId, IBuildCacheItem buildCacheItem) {
		Object result = null;

		synchronized(buildCacheItemMap) {
			// Overwrites whatever was stored, including a repository map, so later
			// repository-scoped setItem calls for this itemId throw and repository-scoped lookups
			// find nothing.
			result = buildCacheItemMap.put(itemId, buildCacheItem);
		}

		return result;
	}

	/**
	 * 
	 * Set a given temporary identifier with the build cache object provided for the specified repository.
	 * 
	 * @param repository
	 * @param itemId
	 * @param buildCacheItem
	 * @return
	 * @throws TeamRepositoryException 
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> setItem(ITeamRepository repository, String itemId, IBuildCacheItem<?> buildCacheItem) throws TeamRepositoryException {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = repository.getId().getUuidValue();
					result = (IBuildCacheItem<?>) repositoryMap.put(repositoryId, buildCacheItem);
				} else {
					// An itemId that already holds a top-level IBuildCacheItem cannot also be used
					// per repository.
					throw new TeamRepositoryException(Common.COMMON_BUILDCACHE_ITEM_INVALID);
				}
			} else {
				Map<String, Object> repositoryMap = new HashMap<String, Object>();
				String repositoryId = repository.getId().getUuidValue();
				// Always null here, because the map was just created empty.
				result = (IBuildCacheItem<?>) repositoryMap.put(repositoryId, buildCacheItem);
				buildCacheItemMap.put(itemId, repositoryMap);
				// The URI is recorded only when this itemId is first created; adding a second
				// repository to an existing itemId does not record its URI.
				synchronized(buildCacheRepoMap) {
					buildCacheRepoMap.put(repository.getRepositoryURI(), repository.getId());
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Set a given temporary identifier with the build cache object provided for the specified repository and process area.
	 * 
	 * @param repository
	 * @param processArea
	 * @param itemId
	 * @param buildCacheItem
	 * @return
	 * @throws TeamRepositoryException 
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> setItem(ITeamRepository repository, IProcessAreaHandle processArea, String itemId, IBuildCacheItem<?> buildCacheItem) throws TeamRepositoryException {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = repository.getId().getUuidValue();
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof HashMap<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> processAreaMap = (HashMap<String, Object>) repositoryObject;

							String processAreaId = processArea.getItemId().getUuidValue();
							result = (IBuildCacheItem<?>) processAreaMap.put(processAreaId, buildCacheItem);
						} else {
							// This repository entry already holds a repository-level item, so no
							// per-process-area entries can be added beneath it.
							throw new TeamRepositoryException(Common.COMMON_BUILDCACHE_ITEM_INVALID);
						}
					} else {
						Map<String, Object> processAreaMap = new HashMap<String, Object>();
						String processAreaId = processArea.getItemId().getUuidValue();
						result = (IBuildCacheItem<?>) processAreaMap.put(processAreaId, buildCacheItem);
						repositoryMap.put(repositoryId, processAreaMap);
						synchronized(buildCacheRepoMap) {
							buildCacheRepoMap.put(repository.getRepositoryURI(), repository.getId());
						}
					}
				} else {
					throw new TeamRepositoryException(Common.COMMON_BUILDCACHE_ITEM_INVALID);
				}
			} else {
				Map<String, Object> processAreaMap = new HashMap<String, Object>();
				String processAreaId = processArea.getItemId().getUuidValue();
				result = (IBuildCacheItem<?>) processAreaMap.put(processAreaId, buildCacheItem);
				Map<String, Object> repositoryMap = new HashMap<String, Object>();
				String repositoryId = repository.getId().getUuidValue();
				repositoryMap.put(repositoryId, processAreaMap);
				// Unlike the branch above, this path does not record the repository URI in
				// buildCacheRepoMap.
				buildCacheItemMap.put(itemId, repositoryMap);
			}
		}

		return result;
	}

	/**
	 * 
	 * Set a given temporary identifier with the build cache object provided for the specified repository and item handle.
	 * 
	 * @param repository
	 * @param itemHandle
	 * @param itemId
	 * @param buildCacheItem
	 * @return
	 * @throws TeamRepositoryException 
	 */
	@SuppressWarnings("unchecked")
	public final IBuildCacheItem<?> setItem(ITeamRepository repository, IItemHandle itemHandle, String itemId, IBuildCacheItem<?> buildCacheItem) throws TeamRepositoryException {
		IBuildCacheItem<?> result = null;

		synchronized(buildCacheItemMap) {
			if (buildCacheItemMap.containsKey(itemId)) {
				Object itemObject = buildCacheItemMap.get(itemId);
				if (itemObject instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> repositoryMap = (HashMap<String, Object>) itemObject;

					String repositoryId = repository.getId().getUuidValue();
					if (repositoryMap.containsKey(repositoryId)) {
						Object repositoryObject = repositoryMap.get(repositoryId);
						if (repositoryObject instanceof HashMap<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> itemHandleMap = (HashMap<String, Object>) repositoryObject;

							String itemHandleId = itemHandle.getItemId().getUuidValue();
							result = (IBuildCacheItem<?>) itemHandleMap.put(itemHandleId, buildCacheItem);
						} else {
							throw new TeamRepositoryException(Common.COMMON_BUILDCACHE_ITEM_INVALID);
						}
					} else {
						Map<String, Object> itemHandleMap = new HashMap<String, Object>();
						String itemHandleId = itemHandle.getItemId().getUuidValue();
						result = (IBuildCacheItem<?>) itemHandleMap.put(itemHandleId, buildCacheItem);
						repositoryMap.put(repositoryId, itemHandleMap);
						synchronized(buildCacheRepoMap) {
							buildCacheRepoMap.put(repository.getRepositoryURI(), repository.getId());
						}
					}
				} else {
					throw new TeamRepositoryException(Common.COMMON_BUILDCACHE_ITEM_INVALID);
				}
			}
			else {
				Map<String, Object> itemHandleMap = new HashMap<String, Object>();
				String itemHandleId = itemHandle.getItemId().getUuidValue();
				result = (IBuildCacheItem<?>) itemHandleMap.put(itemHandleId, buildCacheItem);
				Map<String, Object> repositoryMap = new HashMap<String, Object>();
				String repositoryId = repository.getId().getUuidValue();
				repositoryMap.put(repositoryId, itemHandleMap);
				buildCacheItemMap.put(itemId, repositoryMap);
			}
		}

		return result;
	}

	/**
	 * Gives null for any other type, including null.
	 */
	private static final String getRepositoryId(Object repository) {
		if (repository instanceof ITeamRepository) {
			return ((ITeamRepository)repository).getId().getUuidValue();
		} else if (repository instanceof UUID) {
			return ((UUID)repository).getUuidValue();
		}
		return null;
	}

	/**
	 * 
	 * Retrieve an instance of a BuildCache object.
	 * 
	 * @return
	 */
	public static BuildCache getInstance() {
		// Double-checked locking: the unlocked check skips the lock once the cache exists, and the
		// second check stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (BuildCache.class) {
				if (instance == null) {
					instance = new BuildCache();
				}
			}
		}

		return instance;
	}

	/**
	 * 
	 * Increment and retrieve the cache counter.
	 * 
	 * @return
	 */
	public int getCount() {
		// Increments before returning, so the first call gives 1, and after setCount(5) the next
		// call gives 6.
		return cacheCounter.incrementAndGet();
	}

	/**
	 * 
	 * Increment and retrieve the macro counter.
	 * 
	 * @return
	 */
	public int getNextMacroCounter() {
		// Kept apart from the cache counter and not reset by setCount; the first call returns 1.
		return macroCounter.incrementAndGet();
	}

	/**
	 * 
	 * Set the current cache counter.
	 * 
	 * @param value
	 */
	public void setCount(int value) {
		cacheCounter.set(value);
	}
}
