package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds {@link ISystemDefinition} items that have been retrieved previously, together with lists of items stashed per
 * platform and usage.
 * <p>
 * The Item cache may contain a list, map keyed by name, a map by Uuid value or any combination.
 */
public class BuildCacheItemLanguage implements IBuildCacheItem<ISystemDefinition>, IBuildCachePlatform<ISystemDefinition> {

    /**
     * Repository this Item was found in (can be present without value)
     */
    private ITeamRepository repository;
    /**
     * ProcessArea this item was found in (can be present without value)
     */
    private IProcessAreaHandle processArea;
    /**
     * Item Handle for the item found (can be present without value)
     */
    private IItemHandle itemHandle;

    /**
     * Repository UUID value
     */
    private String repositoryId;
    /**
     * ProcessArea UUID value
     */
    private String processAreaId;
    /**
     * Item handle UUID value
     */
    private String itemHandleId;

    /**
     * Whether this is a partial entry.
     */
    private boolean partial;
    /**
     * Whether this is a standard entry.
     */
    private boolean standard;
    /**
     * Whether this is a complete entry.
     */
    private boolean complete;
    /**
     * Does this object keep an item list.
     */
    private final boolean hasItemList;
    /**
     * Does this object keep an item <code>HashMap</code> keyed by name.
     */
    private final boolean hasItemMapByName;
    /**
     * Does this object keep an item <code>HashMap</code> keyed by UUID value.
     */
    private final boolean hasItemMapByUuid;

    /**
     * The list of cached items.
     */
    private ItemArrayList<ISystemDefinition> itemList;
    /**
     * The map by name of cached items.
     */
    private Map<String, ISystemDefinition> itemMapByName;
    /**
     * The map by UUID value string of cached items.
     */
    private Map<String, ISystemDefinition> itemMapByUuid;

    /**
     * The different uses for this platform object
     */
    private final Set<Integer> usages = new HashSet<Integer>();

    /**
     * Cache of Platform items with the usage as a key.
     */
    private final Map<Platform, Map<Integer, List<ISystemDefinition>>> platformLists = new HashMap<Platform, Map<Integer, List<ISystemDefinition>>>();

    /**
     * Construct a new Cached item with the chosen storage. The list keeps the order, the map by name allows lookups by
     * name, and the map by UUID value allows lookups by UUID value.
     * 
     * @param hasItemList
     *            Should this cache support a list
     * @param hasItemMapByName
     *            Should this cache support a map keyed by name
     * @param hasItemMapByUuid
     *            Should this cache support a map keyed by Uuid value
     * @throws TeamRepositoryException
     *             if only the map keyed by Uuid value is chosen
     */
    public BuildCacheItemLanguage(final boolean hasItemList, final boolean hasItemMapByName,
            final boolean hasItemMapByUuid) throws TeamRepositoryException {
        // The three flags are final, so the choice of stores is fixed for the life of the object.
        // A store that was not chosen stays null, which is why every method below tests its flag
        // before touching the matching field.
        this.hasItemList = hasItemList;
        this.hasItemMapByName = hasItemMapByName;
        this.hasItemMapByUuid = hasItemMapByUuid;

        // Only the combination of no list, no map by name and a map by UUID value is refused. All
        // three false is accepted: nothing is then stored, every add is ignored, every lookup
        // returns null and isEmpty is always true.
        if ((!this.hasItemList) && (!this.hasItemMapByName) && (this.hasItemMapByUuid)) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY,
                    getClass().getSimpleName()));
        }

        if (this.hasItemList) {
            // The list is not wrapped. Every access in this class locks on the list object itself,
            // including compound steps such as remove followed by add.
            itemList = new ItemArrayList<ISystemDefinition>();
        }

        if (this.hasItemMapByName) {
            // The synchronized wrapper makes single calls such as get, put, containsKey and size
            // atomic, but iterating over values() is not. Every loop over a map below therefore
            // holds the map's own monitor, and any new iteration must do the same.
            itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
        }

        if (this.hasItemMapByUuid) {
            itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
        }
    }

    /**
     * Add a new usage to the set checked. Many usages indicated the built cache is used in more than one way.
     * 
     * @param usage
     *            usage value
     */
    public final void addUsage(final int usage) {
        usages.add(usage);
    }

    /**
     * Return whether this usage is supported.
     * 
     * @param usage
     *            usage value
     * @return <code>true</code> if the usage is supported, otherwise <code>false</code>
     */
    public final boolean hasUsage(final int usage) {
        return usages.contains(usage);
    }

    /**
     * Set one and only one (1) usage for this Object.
     * 
     * @param usage
     *            usage value
     */
    public final void setUsage(final int usage) {
        // Clearing first leaves exactly one usage. For example, usages {1, 2} followed by
        // setUsage(3) gives {3}. addUsage, by contrast, only grows the set, and adding an existing
        // value changes nothing.
        usages.clear();
        usages.add(usage);
    }

    /**
     * Get cached entry for a platform and a specific usage. Will return <code>null</code> if no items for this platform
     * were placed into this cache entry.
     * 
     * @param platform
     *            A <code>com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform</code>platform value
     * @param usage
     *            usage value
     * @return list of items corresponding to these parameters, otherwise <code>null</code> if no entries for this
     *         platform exist
     */
    public final List<ISystemDefinition> getPlatformEntry(final Platform platform, final Integer usage) {
        if (platformLists.containsKey(platform)) {
            // Null is returned when the platform has no entry, when it has entries but none for
            // this usage, and when a null list was stored. hasPlatformEntry(platform, usage) tells
            // these cases apart. The stored list itself is returned, not a copy.
            return platformLists.get(platform).get(usage);
        }
        return null;
    }

    /**
     * Remove all cached items from every platform in this cache. This will clear all platform specific items.
     */
    public final void clearPlatformEntry() {
        platformLists.clear();
    }

    /**
     * Does this item cache of the correct platform exist previously.
     * 
     * @param platform
     *            A <code>com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform</code>platform value
     * @return <code>true</code> if the cache contains entries for this platform, otherwise <code>false</code>.
     */
    public final boolean hasPlatformEntry(final Platform platform) {
        return platformLists.containsKey(platform);
    }

    /**
     * Does this item cache of the correct platform exist with the indicated usage previously.
     * 
     * @param platform
     *            A <code>com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform</code>platform value
     * @param usage
     *            usage value
     * @return <code>true</code> if the cache contains entries for this platform, otherwise <code>false</code>
     */
    public final boolean hasPlatformEntry(final Platform platform, final Integer usage) {
        if (platformLists.containsKey(platform)) {
            // This is true whenever the usage key exists, even if the stored list is null or
            // empty.
            return platformLists.get(platform).containsKey(usage);
        }
        return false;
    }

    /**
     * Place an item cache array list for a platform and a usage. It is used as a stash for the caller. It can be used
     * later or discarded. It is not managed by the Cache entry, nor is there any pruning or clearing that will take
     * place other than by calling {@link #clearPlatformEntry}.
     * 
     * @param platform
     *            A <code>com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform</code>platform value
     * @param usage
     *            usage value
     * @param items
     *            List of items previously loaded
     */
    public final void setPlatformEntry(final Platform platform, final Integer usage, final List<ISystemDefinition> items) {
        // The inner map for a platform is created on first use. The caller's list reference is
        // stored as given, so later changes the caller makes to it show through getPlatformEntry.
        // Usages registered with addUsage are not consulted here.
        if (!platformLists.containsKey(platform)) {
            platformLists.put(platform, new HashMap<Integer, List<ISystemDefinition>>());
        }
        platformLists.get(platform).put(usage, items);
    }

    /**
     * @return the repository
     */
    public final ITeamRepository getRepository() {
        return repository;
    }

    /**
     * @return the processArea
     */
    public final IProcessAreaHandle getProcessArea() {
        return processArea;
    }

    /**
     * @return the itemHandle
     */
    public final IItemHandle getItemHandle() {
        return itemHandle;
    }

    /**
     * @return the String	UUID value of the repository
     */
    public final String getRepositoryId() {
        return repositoryId;
    }

    /**
     * @return the String	UUID value of the ProcessArea
     */
    public final String getProcessAreaId() {
        return processAreaId;
    }

    /**
     * @return the String	UUID value of the item handle
     */
    public final String getItemHandleId() {
        return itemHandleId;
    }

    /**
     * Return the list of items if the cache supports them.
     * <p>
     * Important Note * For information only. Do <b>NOT</b> use for getting items. Use the typesafe
     * {@link #getItemList()} or {@link #get(ISystemDefinition)} methods instead.
     * 
     * @return the internal item list, otherwise <code>null</code> if no list is kept
     */
    public final List<?> getList() {
        return itemList;
    }

    /**
     * Return the list of items if the cache supports them. This is the internal list, so changes to it affect the
     * cache.
     * 
     * @return the itemList
     */
    public final List<ISystemDefinition> getItemList() {
        // The live internal list is returned. Changes made through it are made without the lock
        // this class takes, and they do not reach either map.
        return itemList;
    }

    /**
     * Return the items if the cache supports them as a map by name.
     * <p>
     * Important Note * For information only. Do <b>NOT</b> use for caching items. Use the typesafe
     * {@link #getItemMapByName(ISystemDefinition)} or {@link #get(ISystemDefinition)} methods instead.
     * 
     * @return the internal map by name, otherwise <code>null</code> if no such map is kept
     */
    public final Map<String, ISystemDefinition> getItemMapByName() {
        return itemMapByName;
    }

    /**
     * Return the items if the cache supports them as a map by Uuid value.
     * <p>
     * Important Note * For information only. Do <b>NOT</b> use for caching items. Use the typesafe
     * {@link #getItemMapByUuid(ISystemDefinition)} or {@link #get(ISystemDefinition)} methods instead.
     * 
     * @return the internal map by Uuid value, otherwise <code>null</code> if no such map is kept
     */
    public final Map<String, ISystemDefinition> getItemMapByUuid() {
        return itemMapByUuid;
    }

    /**
     * Get an item from the cache matching the desired parameter. If the item is not found, then
     * <code>null</code> is returned. If the cache is not supported, then <code>null</code> is returned.
     * <p>
     * Note * The item list is searched if it is kept, otherwise the map by name if it is kept, otherwise the map by
     * UUID value.
     * 
     * @param item
     *            the object to be retrieved
     * @return the corresponding item from the Cache, otherwise <code>null</code> will be returned.
     */
	@Override
	final public ISystemDefinition get(final ISystemDefinition item) {
		ISystemDefinition result = null;
		// The list takes precedence, then the map by name, then the map by UUID value. Only one
		// store is consulted, so an item added to a map alone is not found while a list is kept.
		// The list lookup uses ItemArrayList's own get(item); the maps are scanned for an entry
		// with the same item id.
		if (hasItemList) {
			result = getItemList(item);
		} else if (hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}
		return result;
	}

	@Override
    final public ISystemDefinition get(String item) {
        // Any string that passes Verification.isUUID is looked up only as a UUID value. An item
        // whose name has UUID form therefore cannot be found through this method; getName must be
        // used instead.
        if(Verification.isUUID(item)) {
            return getUuid(item);
        } else {
            return getName(item);
        }
    }

    /**
     * Get an item from the cache with the given name. If the item is not found, then <code>null</code> is returned.
     * If the cache is not supported, then <code>null</code> is returned.
     * 
     * @param name
     *            the name of the item to be retrieved
     * @return the corresponding item from the Cache, otherwise <code>null</code> will be returned.
     */
	@Override
	final public ISystemDefinition getName(final String name) {
		ISystemDefinition result = null;
		// Without a map by name, the name is searched linearly: in the list if it is kept,
		// otherwise among the values of the map by UUID value. The first match wins. In the list
		// this is the earliest in list order; in the map it is whichever entry the hash order
		// yields.
		if (hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			result = getItemListByName(name);
		}
		return result;
	}

	@Override
	final public ISystemDefinition getUuid(final String uuid) {
		ISystemDefinition result = null;
		// This mirrors getName: a direct key lookup when the map by UUID value is kept, otherwise
		// a linear scan of the list, or, without a list, of the map by name.
		if (hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			result = getItemListByUuid(uuid);
		}
		return result;
	}

    /**
     * Return the Object in the list found at the indicated location. If the location is invalid or no list was supplied,
     * then <code>null</code> is returned.
     * 
     * @param location
     *            in the internal collection of items to return
     * @return the corresponding item from the cache list, otherwise <code>null</code> will be returned.
     */
	@Override
	final public ISystemDefinition getItemList(final int location) {
		ISystemDefinition result = null;
		if (hasItemList) {
			synchronized (itemList) {
				// An index outside 0..size-1, including a negative one, gives null instead of an
				// exception. The bounds check and the get share one lock, so the size cannot
				// change between them.
				if (location >= 0 && location < itemList.size()) {
					result = itemList.get(location);
				}
			}
		}
		return result;
	}

    /**
     * Return the Object in the item list matching the given item, otherwise return <code>null</code> if that item is
     * not found.
     * 
     * @param item
     *            the item to look up
     * @return the corresponding item from the cache, otherwise <code>null</code> will be returned.
     */
	@Override
	final public ISystemDefinition getItemList(final ISystemDefinition item) {
		ISystemDefinition result = null;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.get(item);
			}
		}
		return result;
	}

	/**
	 * Return the Object in the item list with the associated name, otherwise
	 * return <code>null</code> if that item is not found. Without a list, the
	 * map by UUID value is searched instead.
	 * 
	 * @param name
	 *            the Item name
	 * @return the first item found with the corresponding name from the
	 *         cache, otherwise <code>null</code> will be returned.
	 */
	@Override
	final public ISystemDefinition getItemListByName(final String name) {
		ISystemDefinition result = null;
		// A null name returns null before any scan, so name.equals below never runs on null. An
		// item with a null name simply never matches.
		if (name == null) {
			return result;
		}

		if (hasItemList) {
			synchronized (itemList) {
				for (ISystemDefinition item : itemList) {
					if (name.equals(item.getName())) {
						result = item;
						break;
					}
				}
			}
		} else if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (ISystemDefinition item : itemMapByUuid.values()) {
					if (name.equals(item.getName())) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Return the first Object in the item list with the associated UUID value
	 * otherwise return <code>null</code> if that item is not found. Without a
	 * list, the map by name is searched instead.
	 * 
	 * @param uuid
	 *            the UUID value
	 * @return the corresponding Item with the matching Uuid from the cache,
	 *         otherwise <code>null</code> will be returned.
	 */
	@Override
	final public ISystemDefinition getItemListByUuid(final String uuid) {
		ISystemDefinition result = null;
		if (uuid == null) {
			return result;
		}

		if (hasItemList) {
			synchronized (itemList) {
				for (ISystemDefinition item : itemList) {
					if (uuid.equals(item.getItemId().getUuidValue())) {
						result = item;
						break;
					}
				}
			}
		} else if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (ISystemDefinition item : itemMapByName.values()) {
					if (uuid.equals(item.getItemId().getUuidValue())) {
					  result = item;
					  break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Return the Item in the map by name with the indicated name, otherwise
	 * return <code>null</code> if that item is not found or the map is not kept.
	 * 
	 * @param name
	 *            the name of the Item to be located
	 * @return the corresponding Item if present, otherwise <code>null</code> will
	 *         be returned.
	 */
	@Override
	final public ISystemDefinition getItemMapByName(final String name) {
		ISystemDefinition result = null;
		if (hasItemMapByName) {
			result = itemMapByName.get(name);
		}
		return result;
	}

	/**
	 * Return the first Item in the map by name with the same item id, otherwise
	 * return <code>null</code> if that Item is not found.
	 * 
	 * @param itemArg
	 *            the Item to be located
	 * @return the corresponding Item if present in the item map by Name, otherwise
	 *         <code>null</code> will be returned.
	 */
	@Override
	final public ISystemDefinition getItemMapByName(final ISystemDefinition itemArg) {
		ISystemDefinition result = null;
		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (ISystemDefinition item : itemMapByName.values()) {
					// itemArg is dereferenced, so a null argument throws NullPointerException as
					// soon as the map holds an entry. With an empty map the loop body never runs
					// and null is returned.
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @param uuid
	 *            the UUID value
	 * @return the corresponding Item with the matching Uuid from the cache,
	 *         otherwise <code>null</code> will be returned.
	 */
	@Override
	final public ISystemDefinition getItemMapByUuid(final String uuid) {
		ISystemDefinition result = null;
		if (hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}

	/**
	 * Return the first Item in the map by UUID value with the same item id,
	 * otherwise return <code>null</code> if that Item is not found.
	 * 
	 * @param itemArg
	 *            the Item to be located
	 * @return the corresponding Item if present in the item map by UUID, otherwise
	 *         <code>null</code> will be returned.
	 */
	@Override
	final public ISystemDefinition getItemMapByUuid(final ISystemDefinition itemArg) {
		ISystemDefinition result = null;
		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (ISystemDefinition item : itemMapByUuid.values()) {
					// itemArg is dereferenced, so a null argument throws NullPointerException as
					// soon as the map holds an entry. With an empty map, null is returned.
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

    /**
     * @return <code>true</code> if repository found, otherwise <code>false</code>
     */
    public final boolean hasRepository() {
        if (repository != null) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>true</code> if a processArea is set, otherwise <code>false</code>
     */
    public final boolean hasProcessArea() {
        if (processArea != null) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>true</code> if an item Handle is set, otherwise <code>false</code>
     */
    public final boolean hasItemHandle() {
        if (itemHandle != null) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>true</code> if the UUID value of the repository is set, otherwise <code>false</code>
     */
    public final boolean hasRepositoryId() {
        if (repositoryId != null) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>true</code> if the UUID value of the ProcessArea is set, otherwise <code>false</code>
     */
    public final boolean hasProcessAreaId() {
        if (processAreaId != null) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>true</code> if the UUID value of the item handle is set, otherwise <code>false</code>
     */
    public final boolean hasItemHandleId() {
        if (itemHandleId != null) {
            return true;
        }
        return false;
    }

    /**
     * @return the whether a list of items is supported
     * @see #hasItemMapByUuid
     */
	@Override
	final public boolean hasItemList() {
		return hasItemList;
	}

    /**
     * @return the whether a HashMap of items is supported
     * @see #hasItemList
     */
	@Override
    final public boolean hasItemMapByName() {
        return hasItemMapByName;
    }

    /**
     * @return the whether a HashMap of items is supported by UUID
     * @see #hasItemList
     */
	@Override
    final public boolean hasItemMapByUuid() {
        return hasItemMapByUuid;
    }

    /**
     * Return whether this is a partial entry.
     * 
     * @return True if the entry is partial, otherwise false
     */
    public final boolean isPartial() {
        return partial;
    }

    /**
     * Return whether this is a standard entry.
     * 
     * @return True if the entry is standard, otherwise false
     */
    public final boolean isStandard() {
        return standard;
    }

    /**
     * Return whether this is a complete entry.
     * 
     * @return True if the entry is complete, otherwise false
     */
    public final boolean isComplete() {
        return complete;
    }

    /**
     * Whether the list and HashMaps contain no items.
     * 
     * @return <code>true</code> if there are <b>no</b> items.
     */
	final public boolean isEmpty() {
		// A store that is not kept counts as empty, so with no stores at all this is always true.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		}
		return false;
	}

    /**
     * Whether the list of items is empty.
     * 
     * @return <code>true</code> if the list has no items or no list is kept.
     */
	final public boolean isItemListEmpty() {
		boolean result = true;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.size() == 0;
			}
		}
		return result;
	}

    /**
     * Whether the map of items by name is empty.
     * 
     * @return <code>true</code> if the map has no items or is not kept.
     */
	final public boolean isItemMapByNameEmpty() {
		// size() on the synchronized wrapper is atomic, so no extra lock is needed here, unlike
		// the unwrapped list in isItemListEmpty.
		return hasItemMapByName ? itemMapByName.size() == 0 : true;
	}

    /**
     * Whether the map of items by UUID value is empty.
     * 
     * @return <code>true</code> if the map has no items or is not kept.
     */
	final public boolean isItemMapByUuidEmpty() {
		return hasItemMapByUuid ? itemMapByUuid.size() == 0 : true;
	}

    /**
     * Set Team repository identified.
     * 
     * @param repository
     *            identified
     */
    public final void setRepository(final ITeamRepository repository) {
        this.repository = repository;
    }

    /**
     * Set the processArea identified.
     * 
     * @param processArea
     *            the processArea to set
     */
    public final void setProcessArea(final IProcessAreaHandle processArea) {
        this.processArea = processArea;
    }

    /**
     * Set complete item Handle identified
     * 
     * @param itemHandle
     *            to set
     */
    public final void setItemHandle(final IItemHandle itemHandle) {
        this.itemHandle = itemHandle;
    }

    /**
     * Set the String	UUID value of the repository
     * 
     * @param repositoryId
     *            identified
     */
    public final void setRepositoryId(final String repositoryId) {
        this.repositoryId = repositoryId;
    }

    /**
     * Set the String	UUID value of the ProcessArea
     * 
     * @param processAreaId
     *            identified
     */
    public final void setProcessAreaId(final String processAreaId) {
        this.processAreaId = processAreaId;
    }

    /**
     * Set the String	UUID value of the item handle
     * 
     * @param itemHandleId
     *            identified
     */
    public final void setItemHandleId(final String itemHandleId) {
        this.itemHandleId = itemHandleId;
    }

    /**
     * Mark the cached entry as Partial.
     */
    public final void setPartial() {
        // These three setters keep at most one of partial, standard and complete true. A new
        // object has all three false, so none of isPartial, isStandard or isComplete holds until
        // one setter is called.
        this.partial = true;
        this.standard = false;
        this.complete = false;
    }

    /**
     * Mark the cached entry as Standard.
     */
    public final void setStandard() {
        this.partial = false;
        this.standard = true;
        this.complete = false;
    }

    /**
     * Mark the cached entry as Complete.
     */
    public final void setComplete() {
        this.partial = false;
        this.standard = false;
        this.complete = true;
    }

    /**
     * @param itemList
     *            the itemList to set
     */
    public final void setItemList(final List<ISystemDefinition> itemList) {
        if (hasItemList) {
            // When no list is kept, the argument is ignored. Clear and addAll run under the list's
            // lock, so readers in this class that take the lock see either the old or the new
            // contents, never a mix.
            synchronized (this.itemList) {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    }

    /**
     * @param itemMapByName
     *            the itemMapByName to set
     */
    public final void setItemMapByName(final Map<String, ISystemDefinition> itemMapByName) {
        if (hasItemMapByName) {
            // When no map by name is kept, the argument is ignored. The wrapper uses its own
            // monitor for single calls, so those calls from other threads wait for the whole clear
            // and putAll.
            synchronized (this.itemMapByName) {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }

    /**
     * @param itemMapByUuid
     *            the itemMapByUuid to set
     */
    public final void setItemMapByUuid(final Map<String, ISystemDefinition> itemMapByUuid) {
        if (hasItemMapByUuid) {
            // When no map by UUID value is kept, the argument is ignored. Holding the wrapper's
            // monitor makes the clear and putAll one step for other callers of the map.
            synchronized (this.itemMapByUuid) {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }

    /**
     * Convenience method to return all items in the cache as a List. This always returns a new List so that it can
     * be manipulated without affecting the cache.
     * 
     * @return List of items in this cache, otherwise <code>null</code> if no list is kept.
     */
	final public List<ISystemDefinition> toItemList() {
		List<ISystemDefinition> result = null;
		if (hasItemList) {
			synchronized (itemList) {
				// The copy is taken under the list's lock, so it reflects one state of the list.
				// Null, not an empty list, is returned when no list is kept.
				result = new ItemArrayList<ISystemDefinition>(itemList);
			}
		}
		return result;
	}

	/**
	 * Convenience method to return all items in the cache as a Map keyed by name.
	 * This always returns a new Map so that it can be manipulated without
	 * affecting the cache.
	 * 
	 * @return Map of items in this cache, otherwise <code>null</code> if no such
	 *         map is kept.
	 */
	final public Map<String, ISystemDefinition> toItemMapByName() {
		Map<String, ISystemDefinition> result = null;
		if (hasItemMapByName) {
			// The new HashMap holds the same item objects; only the map itself is new. Null, not
			// an empty map, is returned when the store is not kept.
			result = new HashMap<String, ISystemDefinition>(itemMapByName);
		}
		return result;
	}

	/**
	 * Convenience method to return all items in the cache as a Map keyed by UUID
	 * value. This always returns a new Map so that it can be manipulated
	 * without affecting the cache.
	 * 
	 * @return Map of items in this cache, otherwise <code>null</code> if no such
	 *         map is kept.
	 */
	final public Map<String, ISystemDefinition> toItemMapByUuid() {
		Map<String, ISystemDefinition> result = null;
		if (hasItemMapByUuid) {
			result = new HashMap<String, ISystemDefinition>(itemMapByUuid);
		}
		return result;
	}

    /**
     * Add an item into every supported store of the cache. If the item already exists then it is replaced.
     * 
     * @param item
     *            Item to add to the supported cache
     * @see #addItemList
     * @see #addItemMapByName
     * @see #addItemMapByUuid
     */
	@Override
	final public void add(final ISystemDefinition item) {
		if (hasItemList) {
			addItemList(item);
		}
		if (hasItemMapByName) {
			// Each store takes its own key: the map by name uses item.getName() and the map by
			// UUID value uses the UUID value of the item id. Two different items with the same
			// name both stay in the list and in the map by UUID value, while the map by name keeps
			// only the later one. The stores can therefore hold different counts.
			addItemMapByName(item.getName(), item);
		}
		if (hasItemMapByUuid) {
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	/**
	 * Add an object to the item cache array list. If the item exists in the list,
	 * then it is removed and the new one added at the end.
	 * 
	 * @param item
	 *            the item to add
	 * @return <code>true</code> if the method completed successfully, otherwise <code>false</code>
	 */
	@Override
	final public boolean addItemList(ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				// Remove and add run under one lock, so no other locked caller sees the item
				// missing or present twice. Re-adding an item that is already present moves it to
				// the end. The result reports only the add.
				itemList.removeAny(item);
				result = itemList.add(item);
			}
		}
		return result;
	}

	/**
	 * Add an object to the item map by name, replacing any item with the same name.
	 * 
	 * @param key   the Name of the item
	 * @param value the item
	 */
	@Override
	final public void addItemMapByName(String key, ISystemDefinition value) {
		if (hasItemMapByName) {
			itemMapByName.put(key, value);
		}
	}

	/**
	 * Add an object to the item map by UUID value, replacing any item with the
	 * same UUID value.
	 * 
	 * @param key   the Uuid value of the item
	 * @param value the item
	 */
	@Override
	final public void addItemMapByUuid(String key, ISystemDefinition value) {
		if (hasItemMapByUuid) {
			itemMapByUuid.put(key, value);
		}
	}

    /**
     * Convenience method to add all items in the List to the item list. Items already in the list are removed first,
     * so the new ones are appended at the end.
     * 
     * @param items
     *            Items to be added to the cache.
     * @return <code>true</code> if the method completed successfully, otherwise <code>false</code>
     */
    @Override
    public final boolean addAllItemList(final List<ISystemDefinition> items) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                for (ISystemDefinition item : items) {
                    // Only entries already in the list are removed before the append. Duplicates
                    // inside items itself are all appended, in the argument's order. A null items
                    // argument throws NullPointerException in the loop before anything changes.
                    if (itemList.contains(item)) {
                        itemList.removeAny(item);
                    }
                }
                result = itemList.addAll(items);
            }
        }
        return result;
    }

	/**
	 * Convenience method to add all items in the Map to the Itemmap by name.
	 * 
	 * @param items the items to be added.
	 */
	@Override
	final public void addAllItemMapByName(Map<String, ISystemDefinition> items) {
		if (hasItemMapByName) {
			// Keys are taken from the caller's map as they are, not from item.getName(). Direct
			// lookups by name therefore find entries by those keys, even where a key differs from
			// the item's name.
			itemMapByName.putAll(items);
		}
	}

	/**
	 * Convenience method to add all items in the Map to the Itemmap by UUID value
	 * value.
	 * 
	 * @param items the items to be added.
	 */
	@Override
	final public void addAllItemMapByUuid(Map<String, ISystemDefinition> items) {
		if (hasItemMapByUuid) {
			// Keys are taken from the caller's map as they are, not from the item id. Direct
			// lookups by UUID value find entries only by those keys.
			itemMapByUuid.putAll(items);
		}
	}

	/**
	 * Clear the item list, both item maps and all platform entries.
	 */
	@Override
	final public void clear() {
		// Platform entries are cleared too. The usages, the partial, standard and complete flags,
		// and the repository, process area and item handle fields are left as they are.
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	/**
	 * Clear the item cache array list.
	 */
	final public void clearItemList() {
		if (hasItemList) {
			synchronized (itemList) {
				itemList.clear();
			}
		}
	}

	/**
	 * Clear the item map by name.
	 */
	final public void clearItemMapByName() {
		if (hasItemMapByName) {
			itemMapByName.clear();
		}
	}

	/**
	 * Clear the item map by UUID value.
	 */
	final public void clearItemMapByUuid() {
		if (hasItemMapByUuid) {
			itemMapByUuid.clear();
		}
	}

    /**
     * Does the item exist in the cache. The item list is searched if it is kept, otherwise the map by name if it is
     * kept, otherwise the map by UUID value.
     * 
     * @param item
     *            item to be searched for in the cache
     * @return <code>true</code> if the item is in the cache else <code>false</code>
     * @see #itemListContains
     * @see #itemMapByNameContains
     * @see #itemMapByUuidContains
     */
	@Override
	final public boolean contains(final ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			// This uses the same precedence as get(ISystemDefinition), so only one store is
			// consulted.
			result = itemListContains(item);
		} else {
			if (hasItemMapByName) {
				result = itemMapByNameContains(item);
			} else {
				result = itemMapByUuidContains(item);
			}
		}
		return result;
	}

	@Override
	final public boolean contains(String item) {
		if(Verification.isUUID(item)) {
			// The same split as get(String): a string of UUID form is only ever tested as a UUID
			// value, never as a name.
			return containsUuid(item);
		} else {
			return containsName(item);
		}
	}

	final public boolean contains(UUID item) {
		// item is dereferenced, so a null UUID throws NullPointerException. The lookup goes by its
		// UUID value string through containsUuid.
		return containsUuid(item.getUuidValue());
	}

    /**
     * Checks whether each of the objects in the list is contained in this cache. The type of the first element decides
     * how every element is looked up: as an item, as a UUID, or as a String holding either a UUID value or a name.
     * Any other type gives <code>false</code>. The check stops at the first <code>null</code> element.
     * 
     * @param itemList
     *            the Objects to be contained in the cache.
     * @return true if all Object are in the cache else false.
     */
	final public boolean containsAll(final List<?> itemList) {
		boolean result = false;
		// A null or empty list gives false, not true. The type of element 0 picks one branch, and
		// every later element is cast to that same type, so a list mixing items, UUIDs and strings
		// can end in a ClassCastException. For strings, only element 0 is tested with isUUID: when
		// it is a UUID value, every later string is checked as a UUID value too, names included. A
		// null element ends the loop with search still holding the previous result. For example,
		// [present, null, absent] gives true, because the element after the null is never checked.
		// A null at element 0 matches no instanceof test and gives false.
		if ((itemList != null) && (itemList.size() > 0)) {
			boolean search = true;

			Iterator<?> iterator = itemList.iterator();
			Object next;

			// First, assume it is the only type possible. Do it fast
			if (itemList.get(0) instanceof ISystemDefinition) {
				while (search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains((ISystemDefinition) next);
				}
			} else if (itemList.get(0) instanceof UUID) {
				while (search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains((UUID) next);
				}
			} else if (itemList.get(0) instanceof String) {
				if(Verification.isUUID((String) itemList.get(0))) {
					while (search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsUuid((String) next);
					}
				} else {
					while (search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsName((String) next);
					}
				}
			} else {
				search = false;
			}
			result = search;
		}
		return result;
	}

	/**
	 * Checks whether an object with this name is contained in the cache. The map keyed by name is used if it is
	 * kept, otherwise the item list, or without a list the map by UUID value, is searched for the same name.
	 * 
	 * @param name
	 *            the Item Name to be contained in the cache.
	 * @return <code>true</code> if the item is in the cache else false.
	 */
	@Override
	final public boolean containsName(final String name) {
		boolean result = false;
		// This makes the same choice as getName: a key test on the map by name, or otherwise a
		// linear scan of the list, or, without a list, of the map by UUID value. It returns false
		// when none of those stores is kept.
		if (hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			result = itemListContainsName(name);
		}
		return result;
	}

	/**
	 * Checks whether an object with this UUID value is contained in the cache.
	 * The map keyed by UUID value is used if it is kept, otherwise the item
	 * list, or without a list the map by name, is searched for the same UUID
	 * value.
	 * 
	 * @param uuid
	 *            the Item UUID value to be contained in the cache.
	 * @return <code>true</code> if the item is in the cache else false.
	 */
	@Override
	final public boolean containsUuid(final String uuid) {
		boolean result = false;
		if (hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			result = itemListContainsUuid(uuid);
		}
		return result;
	}

    /**
     * Does the item exist in the internal item list.
     * <p>
     * Caution: the list must first be supported to make this check
     * 
     * @param item
     *            item to be searched for in the cache list
     * @return <code>true</code> if the item has been found in the list else <code>false</code>
     */
	@Override
	final public boolean itemListContains(final ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.contains(item);
			}
		}
		return result;
	}

    /**
     * Does an item with this name exist in the internal item list, or without a list in the map by UUID value.
     * 
     * @param name
     *            name to be searched for in the cache
     * @return <code>true</code> if the item has been found else <code>false</code>
     */
    public final boolean itemListContainsName(String name) {
		boolean result = false;
		// A null name returns false before any scan, so name.equals below never runs on null.
		if(name == null) return result;

        if (hasItemList) {
			synchronized (itemList) {
				for (ISystemDefinition item : itemList) {
					if (name.equals(item.getName())) {
						result = true;
						break;
					}
				}
			}
		} else if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (ISystemDefinition item : itemMapByUuid.values()) {
					if (name.equals(item.getName())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

    /**
     * Does an item with this UUID value exist in the internal item list, or without a list in the map by name.
     * 
     * @param uuid
     *            item to be searched for in the cache using its UUID value.
     * @return <code>true</code> if the item has been found else <code>false</code>
     */
	final public boolean itemListContainsUuid(final String uuid) {
		boolean result = false;
		if(uuid == null) return result;

		if (hasItemList) {
			synchronized (itemList) {
				for (ISystemDefinition item : itemList) {
					if (uuid.equals(item.getItemId().getUuidValue())) {
						result = true;
						break;
					}
				}
			}
		} else if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (ISystemDefinition item : itemMapByName.values()) {
					if (uuid.equals(item.getItemId().getUuidValue())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

    /**
     * Does an item with this name exist in the internal itemMapByName.
     * <p>
     * Caution: the map must first be supported to make this check
     * 
     * @param name
     *            name to be searched for in the cache itemMapByName
     * @return <code>true</code> if the item has been found in the cache else <code>false</code>
     */
	final public boolean itemMapByNameContains(final String name) {
		boolean result = false;
		if (hasItemMapByName) {
			// This tests the key only, so a name mapped to a null value still counts as present.
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

    /**
     * Does an item with the same item id exist in the internal itemMapByName.
     * <p>
     * Caution: the map must first be supported to make this check
     * 
     * @param itemArg
     *            to be searched for in the cache
     * @return <code>true</code> if the item has been found in the cache else <code>false</code>
     * @see #contains(ISystemDefinition)
     * @see #itemListContains
     */
	@Override
	final public boolean itemMapByNameContains(final ISystemDefinition itemArg) {
		boolean result = false;
		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (ISystemDefinition item : itemMapByName.values()) {
					// Unlike getItemMapByName(ISystemDefinition), null values in the map are
					// skipped here. The stored item's sameItemId is called with the argument.
					if ((item != null) && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

    /**
     * Does an item with this UUID value exist in the internal itemMapByUuid.
     * <p>
     * Caution: the cache must first be supported to make this check
     * 
     * @param uuid
     *            UUID value to be searched for in the cache
     * @return <code>true</code> if the UUID value has been found in the cache else <code>false</code>
     */
	final public boolean itemMapByUuidContains(final String uuid) {
		boolean result = false;
		if (hasItemMapByUuid) {
			// This tests the key only, so a UUID value mapped to a null value still counts as
			// present.
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

    /**
     * Does an item with the same item id exist in the internal itemMapByUuid.
     * <p>
     * Caution: the map must first be supported to make this check
     * 
     * @param itemArg
     *            to be searched for in the cache
     * @return <code>true</code> if the item has been found in the cache else <code>false</code>
     * @see #contains(ISystemDefinition)
     * @see #itemListContains
     */
	@Override
	final public boolean itemMapByUuidContains(final ISystemDefinition itemArg) {
		boolean result = false;
		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (ISystemDefinition item : itemMapByUuid.values()) {
					if ((item != null) && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

    /**
     * Remove an item from the item list.
     * 
     * @param item
     *            Item to remove from the cache list.
     * @return <code>true</code> if the item was removed, otherwise <code>false</code>
     * @see #removeItemMapByName
     * @see #removeItemMapByUuid
     */
	@Override
	final public boolean removeItemList(ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				// Only the list is changed; both maps keep the item, so containsName,
				// containsUuid, getName and getUuid can still find it through a kept map. No
				// method here removes an item from all stores at once.
				result = itemList.remove(item);
			}
		}
		return result;
	}

	/**
	 * Remove the item with this name from the map by name.
	 * 
	 * @param key
	 *            the name of the item to remove from the cache.
	 */
	final public void removeItemMapByName(String key) {
		if (hasItemMapByName) {
			itemMapByName.remove(key);
		}
	}

    /**
     * Remove the item with this UUID value from the map by UUID value.
     * 
     * @param key
     *            the UUID value of the item to remove from the cache.
     */
	final public void removeItemMapByUuid(String key) {
		if (hasItemMapByUuid) {
			itemMapByUuid.remove(key);
		}
	}
}
