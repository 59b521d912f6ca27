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
 * BuildCacheItemSearchPath is the Build cache item for search path
 */
public class BuildCacheItemSearchPath implements IBuildCacheItem<ISystemDefinition>, IBuildCachePlatform<ISystemDefinition>
{

	/**
	 * Holds system definitions in up to three stores: an ordered list, a map keyed by name and a
	 * map keyed by UUID string. Each enabled store is written on add, and lookups use the first
	 * enabled store in a fixed order. The list is a plain collection, so every access here locks
	 * on it.
	 */
	private ITeamRepository repository;
	private IProcessAreaHandle processArea;
	private IItemHandle itemHandle;
	private String repositoryId;
	private String processAreaId;
	private String itemHandleId;
	private boolean partial;
	private boolean standard;
	private boolean complete;

	private final boolean hasItemList;
	private final boolean hasItemMapByName;
	private final boolean hasItemMapByUuid;
	private ItemArrayList<ISystemDefinition> itemList;
	private Map<String, ISystemDefinition> itemMapByName;
	private Map<String, ISystemDefinition> itemMapByUuid;

	private final Set<Integer> usages = new HashSet<Integer>();
	private final Map<Platform, Map<Integer, List<ISystemDefinition>>> platformLists = 
			new HashMap<Platform, Map<Integer, List<ISystemDefinition>>>();

    
    /**
     * Constructor.
     * 
     * @param hasItemList
     *            Has item list.
     * @param hasItemMapByName
     *            Has item map by name.
     * @param hasItemMapByUuid
     *            Has item map by UUID.
     * @throws TeamRepositoryException
     *            If only the item map by UUID is requested.
     */
    public BuildCacheItemSearchPath(final boolean hasItemList, final boolean hasItemMapByName, final boolean hasItemMapByUuid) throws TeamRepositoryException
    {
    	super();
    	this.hasItemList = hasItemList;
    	this.hasItemMapByName = hasItemMapByName;
    	this.hasItemMapByUuid = hasItemMapByUuid;
    	// Check for invalid parameter combinations of item caches to use
    	if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) 
    	{
    		throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass().getSimpleName()));
    	}
    	// Item cache instances
    	if (this.hasItemList) this.itemList = new ItemArrayList<ISystemDefinition>();
    	// Collections.synchronizedMap makes single calls such as get, put and size atomic, but
    	// iterating values() must hold the map's own monitor, which is why every scan below locks
    	// on the map itself.
    	if (this.hasItemMapByName) this.itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
    	if (this.hasItemMapByUuid) this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
    }
    
    /**
     * Add usage.
     * 
     * @param usage
     *            Usage.
     */
	public final void addUsage(final int usage)
	{
    	this.usages.add(usage);
    } 
    
    /**
     * Has usage.
     * 
     * @param usage
     *            Usage.
     * @return True if has usage.
     */
	public final boolean hasUsage(final int usage)
	{
    	return this.usages.contains(usage);
    }
    
    /**
     * Set usage.
     * 
     * @param usage
     *            Usage.
     */
	public final void setUsage(final int usage)
	{
    	// Replaces all previous usages, whereas addUsage accumulates them. The set ignores
    	// duplicate values.
    	this.usages.clear();
    	this.usages.add(usage);
    } 
    
    /**
     * Get platform list.
     * 
     * @param platform
     *            Platform.
     * @param usage
     *            Usage.
     * @return List of items, null otherwise.
     */
    public final List<ISystemDefinition> getPlatformEntry(final Platform platform, final Integer usage)
    {
    	// Null comes back both for an unknown platform and for a usage not stored under a known
    	// platform. Use hasPlatformEntry with a usage to tell these apart from a stored null list.
    	if (this.platformLists.containsKey(platform))
    	{
    		return this.platformLists.get(platform).get(usage);
    	}
    	else
    	{
    		return null;
    	}
    }

    /**
     * Clear platforms.
     */
	public final void clearPlatformEntry()
	{
    	this.platformLists.clear();
    }

    /**
     * Has platform.
     * 
     * @param platform
     *            Platform.
     * @return True if has platform.
     */
    public final boolean hasPlatformEntry(final Platform platform)
	{
    	return this.platformLists.containsKey(platform);
    }

    /**
     * Has platform.
     * 
     * @param platform
     *            Platform.
     * @param usage
     *            Usage.
     * @return True if has platform.
     */
    public final boolean hasPlatformEntry(final Platform platform, final Integer usage)
	{
    	// False when the platform is unknown, so the inner map is never read as null.
    	return this.platformLists.containsKey(platform) ? this.platformLists.get(platform).containsKey(usage) : false;
    }

    /**
     * Set platform entry.
     * 
     * @param platform
     *            Platform.
     * @param usage
     *            Usage.
     * @param items
     *            List of items.
     */
    public final void setPlatformEntry(final Platform platform, final Integer usage, final List<ISystemDefinition> items)
	{
    	// The per-usage map is created on first use for a platform. A later call with the same
    	// platform and usage replaces the stored list.
    	if (!this.platformLists.containsKey(platform)) this.platformLists.put(platform, new HashMap<Integer, List<ISystemDefinition>>());
    	// The list reference is stored as given.
    	this.platformLists.get(platform).put(usage, items);
    }

    /**
     * Get repository.
     * 
     * @return Repository, null otherwise.
     */
    public final ITeamRepository getRepository()
    {
        return this.repository;
    }
    
    /**
     * Get process area.
     * 
     * @return Process area, null otherwise.
     */
    public final IProcessAreaHandle getProcessArea()
    {
        return this.processArea;
    }

    /**
     * Get item handle.
     * 
     * @return Item handle, null otherwise.
     */
    public final IItemHandle getItemHandle()
    {
        return this.itemHandle;
    }

    /**
     * Get repository identifier.
     * 
     * @return Repository identifier, null otherwise.
     */
    public final String getRepositoryId()
    {
        return this.repositoryId;
    }

    /**
     * Get process area identifier.
     * 
     * @return Process area identifier, null otherwise.
     */
    public final String getProcessAreaId()
    {
        return this.processAreaId;
    }

    /**
     * Get item handle identifier.
     * 
     * @return Item handle identifier, null otherwise.
     */
    public final String getItemHandleId()
    {
        return this.itemHandleId;
    }

    /**
     * Get list.
     * 
     * @return List of items.
     */
	public final List<?> getList()
	{
    	// Returns the live internal list and not a copy. Callers iterating it should lock on it as
    	// this class does. Returns null when the list is not enabled.
    	return this.itemList;
	}

    /**
     * Get item list.
     * 
     * @return Item list.
     */
	public final List<ISystemDefinition> getItemList()
	{
    	// Same live list as getList, typed for system definitions.
    	return this.itemList;
	}

    /**
     * Get item map by name.
     * 
     * @return Item map by name.
     */
	public final Map<String, ISystemDefinition> getItemMapByName()
	{
    	// Live map, or null when the name map is not enabled.
    	return this.itemMapByName;
	}

    /**
     * Get item map by UUID.
     * 
     * @return Item map by UUID.
     */
	public final Map<String, ISystemDefinition> getItemMapByUuid()
	{
    	// Live map, or null when the UUID map is not enabled.
    	return this.itemMapByUuid;
	}

	/**
	 * Get item.
     * 
	 * @param item 
	 *            Item to be looked up.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition get(final ISystemDefinition item) 
	{
		ISystemDefinition result = null;
		// Precedence is list, then name map, then UUID map. With no store enabled, this ends in
		// the UUID branch, which then returns null.
		if (this.hasItemList)
		{
			result = this.getItemList(item);
		}
		else if (this.hasItemMapByName)
		{
			result =  this.getItemMapByName(item);
		}
		else
		{
			result =  this.getItemMapByUuid(item);
		}
		return result;
	}

	/**
	 * Get item by name or UUID.
     * 
	 * @param item 
	 *            Item name or UUID for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition get(final String item) 
	{
		// Routing is by the string's form. A name that is shaped like a UUID is looked up as a
		// UUID and never as a name.
		if (Verification.isUUID(item))
		{
			return this.getUuid(item);
		}
		else
		{
			return this.getName(item);
		}
	}

	/**
	 * Get item by name.
     * 
	 * @param name 
	 *            Item name for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getName(final String name) 
	{
		ISystemDefinition result = null;
		// The name map gives a direct key lookup. Without it, this falls back to a linear scan of
		// the list or the UUID map.
		if (this.hasItemMapByName)
		{
			result = this.getItemMapByName(name);
		}
		else
		{
			result = this.getItemListByName(name);
		}
		return result;
	}

	/**
	 * Get item by UUID.
     * 
	 * @param uuid 
	 *            Item UUID for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getUuid(final String uuid)
	{
		ISystemDefinition result = null;
		if (this.hasItemMapByUuid)
		{
			result = this.getItemMapByUuid(uuid);
		}
		else
		{
			result = this.getItemListByUuid(uuid);
		}
		return result;
	}

	/**
	 * Get item from item list at location.
     * 
	 * @param location 
	 *            Location.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemList(final int location) 
	{
		ISystemDefinition result = null;
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
				// An index at or past the end yields null instead of throwing.
				if (location < this.itemList.size())
				{
					result = this.itemList.get(location);
				}
			}
		}
		return result;
	}

	/**
	 * Get item from item list.
     * 
	 * @param item 
	 *            Item to be looked up.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemList(final ISystemDefinition item) 
	{
		ISystemDefinition result = null;
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
				result = this.itemList.get(item);
			}
		}
		return result;
	}

	/**
	 * Get item list item by name.
     * 
	 * @param name 
	 *            Item name for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemListByName(final String name) 
	{
		// Returns the first item whose name matches. In the list that is the earliest entry. In
		// the UUID map it depends on HashMap iteration order.
		ISystemDefinition result = null;
		if (name != null)
		{
			if (this.hasItemList)
			{
				synchronized (this.itemList)
				{
					for (final ISystemDefinition item : this.itemList)
					{
						if (name.equals(item.getName()))
						{
							result = item;
							break;
						}
					}
				}
			}
			else if (this.hasItemMapByUuid)
			{
				synchronized (this.itemMapByUuid)
				{
					for (final ISystemDefinition item : this.itemMapByUuid.values())
					{
						if (name.equals(item.getName()))
						{
							result = item;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get item list item by UUID.
     * 
	 * @param uuid 
	 *            Item UUID for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemListByUuid(final String uuid)
	{
		ISystemDefinition result = null;
		if (uuid != null)
		{
			if (this.hasItemList)
			{
				synchronized (this.itemList)
				{
					for (final ISystemDefinition item : this.itemList)
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = item;
							break;
						}
					}
				}
			}
			else if (this.hasItemMapByName)
			{
				synchronized (this.itemMapByName)
				{
					for (final ISystemDefinition item : this.itemMapByName.values())
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = item;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get item map by name.
     * 
	 * @param name 
	 *            Item name for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemMapByName(final String name) 
	{
		ISystemDefinition result = null;
		if (this.hasItemMapByName)
		{
			result =  this.itemMapByName.get(name);
		}
		return result;
	}

	/**
	 * Get item map by item.
     * 
	 * @param itemArg 
	 *            Item with the same item identifier as the item to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemMapByName(final ISystemDefinition itemArg)
	{
		ISystemDefinition result = null;
		if (this.hasItemMapByName)
		{
			synchronized (this.itemMapByName)
			{
				for (final ISystemDefinition item : this.itemMapByName.values())
				{
					// itemArg is the receiver, so a null argument throws NullPointerException even
					// on an empty match scan once a value exists.
					if (itemArg.sameItemId(item))
					{
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get item map by UUID.
     * 
	 * @param uuid 
	 *            Item UUID for which item is to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemMapByUuid(final String uuid) 
	{
		ISystemDefinition result = null;
		if (this.hasItemMapByUuid)
		{
			result =  this.itemMapByUuid.get(uuid);
		}
		return result;
	}

	/**
	 * Get item map by item.
     * 
	 * @param itemArg 
	 *            Item with the same item identifier as the item to be returned.
     * @return Item.
	 */
	@Override
	public final ISystemDefinition getItemMapByUuid(final ISystemDefinition itemArg)
	{
		ISystemDefinition result = null;
		if (this.hasItemMapByUuid)
		{
			synchronized (this.itemMapByUuid)
			{
				for (final ISystemDefinition item : this.itemMapByUuid.values())
				{
					if (itemArg.sameItemId(item))
					{
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Item has repository?
     * 
	 * @return True if repository. False otherwise.
	 */
	public final boolean hasRepository()
	{
		if (this.repository != null) return true;
		return false;
	}

	/**
	 * Item has process area?
     * 
	 * @return True if process area. False otherwise.
	 */
	public final boolean hasProcessArea()
	{
		if (this.processArea != null) return true;
		return false;
	}

	/**
	 * Item has item handle?
     * 
	 * @return True if item handle. False otherwise.
	 */
	public final boolean hasItemHandle()
	{
		if (this.itemHandle != null) return true;
		return false;
	}

	/**
	 * Item has repository identifier?
     * 
	 * @return True if repository identifier. False otherwise.
	 */
	public final boolean hasRepositoryId()
	{
		if (this.repositoryId != null) return true;
		return false;
	}

	/**
	 * Item has process area identifier?
     * 
	 * @return True if process area identifier. False otherwise.
	 */
	public final boolean hasProcessAreaId()
	{
		if (this.processAreaId != null) return true;
		return false;
	}

	/**
	 * Item has item handle identifier?
     * 
	 * @return True if item handle identifier. False otherwise.
	 */
	public final boolean hasItemHandleId()
	{
		if (this.itemHandleId != null) return true;
		return false;
	}

	@Override
	public final boolean hasItemList()
	{
		return this.hasItemList;
	}

	@Override
	public final boolean hasItemMapByName()
	{
		return this.hasItemMapByName;
	}

	@Override
	public final boolean hasItemMapByUuid()
	{
		return this.hasItemMapByUuid;
	}

    /**
     * Is partial?
     * 
     * @return True if partial.
     */
    public final boolean isPartial()
    {
    	return this.partial;
    }

    /**
     * Is standard?
     * 
     * @return True if standard.
     */
    public final boolean isStandard()
    {
    	return this.standard;
    }

    /**
     * Is complete?
     * 
     * @return True if complete.
     */
    public final boolean isComplete()
    {
    	return this.complete;
    }
    
	/**
	 * Item cache is empty?
     * 
	 * @return True if empty. False otherwise.
	 */
	public final boolean isEmpty()
	{
		// Disabled stores count as empty, so a cache with no store enabled is always empty.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) return true;
		return false;
	}

	/**
	 * Item list is empty?
     * 
	 * @return True if empty. False otherwise.
	 */
	public final boolean isItemListEmpty()
	{
		boolean result = true;
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
				result = this.itemList.size() == 0;
			}
		}
		return result;
	}

	/**
	 * Item map by name is empty?
     * 
	 * @return True if empty. False otherwise.
	 */
	public final boolean isItemMapByNameEmpty()
	{
		// A disabled map counts as empty. size is synchronized by the wrapper, so no explicit lock
		// is needed.
		return this.hasItemMapByName ? this.itemMapByName.size() == 0 : true;
	}

	/**
	 * Item map by UUID is empty?
     * 
	 * @return True if empty. False otherwise.
	 */
	public final boolean isItemMapByUuidEmpty()
	{
		return this.hasItemMapByUuid ? this.itemMapByUuid.size() == 0 : true;
	}

    /**
     * Set repository.
     * 
     * @param repository
     *            Repository.
     */
	public final void setRepository(final ITeamRepository repository)
    {
        this.repository = repository;
    }

    /**
     * Set process area.
     * 
     * @param processArea
     *            Process area.
     */
	public final void setProcessArea(final IProcessAreaHandle processArea)
    {
        this.processArea = processArea;
    }

    /**
     * Set item handle.
     * 
     * @param itemHandle
     *            Item handle.
     */
	public final void setItemHandle(final IItemHandle itemHandle)
    {
        this.itemHandle = itemHandle;
    }

    /**
     * Set repository identifier.
     * 
     * @param repositoryId
     *            Repository identifier.
     */
	public final void setRepositoryId(final String repositoryId)
    {
        this.repositoryId = repositoryId;
    }

    /**
     * Set process area identifier.
     * 
     * @param processAreaId
     *            Process area identifier.
     */
	public final void setProcessAreaId(final String processAreaId)
    {
        this.processAreaId = processAreaId;
    }

    /**
     * Set item handle identifier.
     * 
     * @param itemHandleId
     *            Item handle identifier.
     */
	public final void setItemHandleId(final String itemHandleId)
    {
        this.itemHandleId = itemHandleId;
    }

    /**
     * Set partial.
     */
	public final void setPartial()
	{
		// The three states are exclusive: each setter leaves exactly one flag true. All three are
		// false until one is called.
		this.partial = true;
		this.standard = false;
		this.complete = false;
	}

    /**
     * Set standard.
     */
	public final void setStandard()
	{
		this.partial = false;
		this.standard = true;
		this.complete = false;
	}

    /**
     * Set complete.
     */
	public final void setComplete()
	{
		this.partial = false;
		this.standard = false;
		this.complete = true;
	}

    /**
     * Set item list.
     * 
     * @param itemList
     *            Item list.
     */
	public final void setItemList(final List<ISystemDefinition> itemList)
    {
		if (this.hasItemList)
		{
			// The contents are replaced in place, so a reference returned earlier by getItemList
			// sees the new items.
			synchronized (this.itemList)
			{
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
    }

    /**
     * Set item map by name.
     * 
     * @param itemMapByName
     *            Item map by name.
     */
	public final void setItemMapByName(final Map<String, ISystemDefinition> itemMapByName)
    {
		if (this.hasItemMapByName)
		{
			// The contents are replaced in place, so the map returned earlier by getItemMapByName
			// stays the live map.
			synchronized (this.itemMapByName)
			{
	        	this.itemMapByName.clear();
	        	this.itemMapByName.putAll(itemMapByName);
			}
		}
    }

    /**
     * Set item map by UUID.
     * 
     * @param itemMapByUuid
     *            Item map by UUID.
     */
	public final void setItemMapByUuid(final Map<String, ISystemDefinition> itemMapByUuid)
    {
		if (this.hasItemMapByUuid)
		{
			// The contents are replaced in place, so the map returned earlier by getItemMapByUuid
			// stays the live map.
			synchronized (this.itemMapByUuid)
			{
	        	this.itemMapByUuid.clear();
	        	this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
    }

	/**
	 * Get a copy of the item list from item cache.
     * 
     * @return Item list. Null otherwise.
	 */
	public final List<ISystemDefinition> toItemList()
	{
		List<ISystemDefinition> result = null;
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
				// Copied under the list lock, so the copy is a consistent snapshot that later adds
				// do not affect.
				result = new ItemArrayList<ISystemDefinition>(this.itemList);
			}
		}
		return result;
	}

	/**
	 * Get a copy of the item map by name from item cache.
     * 
     * @return Item map by name. Null otherwise.
	 */
	public final Map<String, ISystemDefinition> toItemMapByName()
	{
		Map<String, ISystemDefinition> result = null;
		if (this.hasItemMapByName)
		{
			result = new HashMap<String, ISystemDefinition>(this.itemMapByName);
		}
		return result;
	}

	/**
	 * Get a copy of the item map by UUID from item cache.
     * 
     * @return Item map by UUID. Null otherwise.
	 */
	public final Map<String, ISystemDefinition> toItemMapByUuid()
	{
		Map<String, ISystemDefinition> result = null;
		if (this.hasItemMapByUuid)
		{
			result = new HashMap<String, ISystemDefinition>(this.itemMapByUuid);
		}
		return result;
	}

	@Override
	public final void add(final ISystemDefinition item)
	{
	   	// Every enabled store receives the item. An item with the same name or UUID as an existing
	   	// one replaces that map entry, while the list keeps one entry per item.
	   	if (this.hasItemList) this.addItemList(item);
	    if (this.hasItemMapByName) this.addItemMapByName(item.getName(), item);
	    if (this.hasItemMapByUuid) this.addItemMapByUuid(item.getItemId().getUuidValue(), item);
	}

	@Override
	public final boolean addItemList(final ISystemDefinition item)
	{
		boolean result = false;
	   	if (this.hasItemList)
	   	{
    		synchronized (this.itemList)
    		{
    			// Do not add duplicates into item list
    	    	this.itemList.removeAny(item);
    	    	// Removing first means a repeated add puts the item at the position add gives it,
    	    	// not where it was before.
    	    	result = this.itemList.add(item);
			}
	   	}
	   	return result;
	}

	@Override
	public final void addItemMapByName(final String name, final ISystemDefinition item)
	{
	    if (this.hasItemMapByName) this.itemMapByName.put(name, item);
	}

	@Override
	public final void addItemMapByUuid(final String uuid, final ISystemDefinition item)
	{
	    if (this.hasItemMapByUuid) this.itemMapByUuid.put(uuid, item);
	}

	@Override
	public final boolean addAllItemList(final List<ISystemDefinition> items)
	{
		boolean result = false;
	   	if (this.hasItemList)
	   	{
    		synchronized (this.itemList)
    		{
    	    	// Only items already in the list are removed first. Repeats inside items itself
    	    	// are all added.
    	    	for (final ISystemDefinition item : items)
    	    	{
    	    		// Do not add duplicates into item list
    	    		if (this.itemList.contains(item)) this.itemList.removeAny(item);
    	    	}
    			result =  this.itemList.addAll(items);
			}
	   	}
    	return result;
    }

	/**
	 * Add all items into item map by name.
     * 
	 * @param items
     *            Items.
    */
    @Override
    public final void addAllItemMapByName(final Map<String, ISystemDefinition> items)
    {
		if (this.hasItemMapByName) this.itemMapByName.putAll(items);
    }

    /**
	 * Add all items into item map by UUID.
     * 
	 * @param items
     *            Items.
     */
    @Override
    public final void addAllItemMapByUuid(final Map<String, ISystemDefinition> items)
    {
		if (this.hasItemMapByUuid) this.itemMapByUuid.putAll(items);
    }

    /**
	 * Clear item cache.
     */
    @Override
	public final void clear()
    {
    	// Platform entries are cleared too. Usages, the cache state flags and the repository,
    	// process area and handle fields are kept.
    	this.clearItemList();
    	this.clearItemMapByName();
    	this.clearItemMapByUuid();
    	this.clearPlatformEntry();
    }

    /**
	 * Clear item list.
     */
	public final void clearItemList()
    {
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
		        this.itemList.clear();
			}
		}
    }

	/**
	 * Clear item map by name.
     */
	public final void clearItemMapByName()
    {
		if (this.hasItemMapByName) this.itemMapByName.clear();
    }

	/**
	 * Clear item map by UUID.
     */
	public final void clearItemMapByUuid()
    {
		if (this.hasItemMapByUuid) this.itemMapByUuid.clear();
    }

	@Override
	public final boolean contains(final ISystemDefinition item) 
	{
		boolean result = false;
		if (this.hasItemList)
		{
			// Same store precedence as get: list, then name map, then UUID map.
			result = this.itemListContains(item);
		}
		else if (this.hasItemMapByName)
		{
			result = this.itemMapByNameContains(item);
		}
		else
		{
			result = this.itemMapByUuidContains(item);
		}
		return result;
	}

	@Override
	public final boolean contains(final String item) 
	{
		if (Verification.isUUID(item))
		{
			return this.containsUuid(item);
		}
		else
		{
			return this.containsName(item);
		}
	}

	public final boolean contains(final UUID item)
	{
		// A UUID object is always checked by its string value, through the UUID map or a scan.
		return this.containsUuid(item.getUuidValue());
	}

	public final boolean containsAll(final List<?> itemList) 
	{
		boolean result = false;
		// A null or empty list returns false, not true.
		if (itemList != null && itemList.size() > 0)
		{
			boolean search = true;
			Iterator<?> iterator = itemList.iterator();
			// A null entry ends the search
			if (itemList.get(0) instanceof ISystemDefinition)
			{
				while (search && iterator.hasNext())
				{
					final Object next = iterator.next();
					// A null entry stops the loop with the result reached so far, so a list whose
					// matches all come before a null returns true.
					if (next == null) break;
					search = this.contains((ISystemDefinition)next);
				}
			}
			else if (itemList.get(0) instanceof UUID)
			{
				while (search && iterator.hasNext())
				{
					final Object next = iterator.next();
					if (next == null) break;
					search = this.contains((UUID)next);
				}
			}
			else if (itemList.get(0) instanceof String)
			{
				// Only the first string is tested. Its form decides whether all strings are looked
				// up as UUIDs or as names.
				if (Verification.isUUID((String)itemList.get(0)))
				{
					while (search && iterator.hasNext())
					{
						final Object next = iterator.next();
						if (next == null) break;
						search = this.containsUuid((String)next);
					}
				}
				else
				{
					while (search && iterator.hasNext())
					{
						final Object next = iterator.next();
						if (next == null) break;
						search = this.containsName((String)next);
					}
				}
			}
			else
			{
				search = false;
			}
			result = search;
		}
		return result;
	}

	/**
	 * Contains item by name.
     * 
	 * @param name 
	 *            Name.
     * @return True if contains.
	 */
	@Override
	public final boolean containsName(final String name) 
	{
		boolean result = false;
		// The name map is checked by key. Without it, the list or the UUID map is scanned.
		if (this.hasItemMapByName)
		{
			result = this.itemMapByNameContains(name);
		}
		else
		{
			result = this.itemListContainsName(name);
		}
		return result;
	}

	/**
	 * Contains item by UUID.
     * 
	 * @param uuid 
	 *            UUID.
     * @return True if contains.
	 */
	@Override
	public final boolean containsUuid(final String uuid)
	{
		boolean result = false;
		// The UUID map is checked by key. Without it, the list or the name map is scanned.
		if (this.hasItemMapByUuid)
		{
			result = this.itemMapByUuidContains(uuid);
		}
		else
		{
			result = this.itemListContainsUuid(uuid);
		}
		return result;
	}

	/**
	 * Contains item in item list.
     * 
	 * @param item 
	 *            Item.
     * @return True if contains.
	 */
	@Override
	public final boolean itemListContains(final ISystemDefinition item) 
	{
		boolean result = false;
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
				result = this.itemList.contains(item);
			}
		}
		return result;
	}

	/**
	 * Contains item in item list by name.
     * 
	 * @param name 
	 *            Name.
     * @return True if contains.
	 */
	public final boolean itemListContainsName(final String name) 
	{
		boolean result = false;
		// A null name returns false without scanning.
		if (name != null)
		{
			if (this.hasItemList)
			{
				synchronized (this.itemList)
				{
					for (final ISystemDefinition item : this.itemList)
					{
						if (name.equals(item.getName()))
						{
							result = true;
							break;
						}
					}
				}
			}
			else if (this.hasItemMapByUuid)
			{
				synchronized (this.itemMapByUuid)
				{
					for (final ISystemDefinition item : this.itemMapByUuid.values())
					{
						if (name.equals(item.getName()))
						{
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Contains item in item list by UUID.
     * 
	 * @param uuid 
	 *            UUID.
     * @return True if contains.
	 */
	public final boolean itemListContainsUuid(final String uuid)
	{
		boolean result = false;
		if (uuid != null)
		{
			// Compares against the UUID string of each item's item id. A null uuid returns false
			// without scanning.
			if (this.hasItemList)
			{
				synchronized (this.itemList)
				{
					for (final ISystemDefinition item : this.itemList)
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = true;
							break;
						}
					}
				}
			}
			else if (this.hasItemMapByName)
			{
				synchronized (this.itemMapByName)
				{
					for (final ISystemDefinition item : this.itemMapByName.values())
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Contains item in item map by name.
     * 
	 * @param name 
	 *            Name.
     * @return True if contains.
	 */
	public final boolean itemMapByNameContains(final String name) 
	{
		boolean result = false;
		if (this.hasItemMapByName)
		{
			result = this.itemMapByName.containsKey(name);
		}
		return result;
	}

	/**
	 * Contains item in item map by name.
     * 
	 * @param itemArg 
	 *            Item.
     * @return True if contains.
	 */
	@Override
	public final boolean itemMapByNameContains(final ISystemDefinition itemArg)
	{
		boolean result = false;
		if (this.hasItemMapByName)
		{
			synchronized (this.itemMapByName)
			{
				for (final ISystemDefinition item : this.itemMapByName.values())
				{
					// Null values in the map are skipped, so item cannot be used as a receiver
					// here.
					if (item != null && item.sameItemId(itemArg))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Contains item in item map by UUID.
     * 
	 * @param uuid 
	 *            UUID.
     * @return True if contains.
	 */
	public final boolean itemMapByUuidContains(final String uuid) 
	{
		boolean result = false;
		if (this.hasItemMapByUuid)
		{
			result = this.itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	/**
	 * Contains item in item map by UUID.
     * 
	 * @param itemArg 
	 *            Item.
     * @return True if contains.
	 */
	@Override
	public final boolean itemMapByUuidContains(final ISystemDefinition itemArg)
	{
		boolean result = false;
		if (this.hasItemMapByUuid)
		{
			synchronized (this.itemMapByUuid)
			{
				for (final ISystemDefinition item : this.itemMapByUuid.values())
				{
					if (item != null && item.sameItemId(itemArg))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Remove item list item.
     * 
	 * @param item 
	 *            Item.
     * @return True if present.
	 */
	@Override
	public final boolean removeItemList(final ISystemDefinition item) 
	{
		boolean result = false;
		if (this.hasItemList)
		{
			synchronized (this.itemList)
			{
				// Only the list is changed. The maps keep the item, so the stores can disagree
				// until the matching map removal is made.
				result = this.itemList.remove(item);
			}
		}
		return result;
	}

	/**
	 * Remove item from item map by name.
     * 
	 * @param name 
	 *            Name.
	 */
	public final void removeItemMapByName(final String name) 
	{
		// Only the name map is changed; the list and the UUID map keep the item.
		if (this.hasItemMapByName) this.itemMapByName.remove(name);
	}

	/**
	 * Remove item from item map by UUID.
     * 
	 * @param uuid 
	 *            UUID.
	 */
	public final void removeItemMapByUuid(final String uuid)
	{
		// Only the UUID map is changed; the list and the name map keep the item.
		if (this.hasItemMapByUuid) this.itemMapByUuid.remove(uuid);
	}

}
