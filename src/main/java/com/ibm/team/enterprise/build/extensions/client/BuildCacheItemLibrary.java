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
 * A specialized set of lists/maps for ISystemDefinition
 */
public class BuildCacheItemLibrary
  implements IBuildCacheItem<ISystemDefinition>, IBuildCachePlatform<ISystemDefinition>
{
  /**
   * Optional repository
   */
  private ITeamRepository repository;
  /**
   * Optional process area
   */
  private IProcessAreaHandle processArea;
  /**
   * Optional item handle
   */
  private IItemHandle itemHandle;
  /**
   * Optional repository UUID
   */
  private String repositoryId;
  /**
   * Optional process area UUID
   */
  private String processAreaId;
  /**
   * Optional item handle UUID
   */
  private String itemHandleId;
  /**
   * True, if any items are added. Reset to false by setStandard()
   * and false by setComplete()
   */
  private boolean partial;
  /**
   * True, if a standard set of items are added. Set to false by setPartial()
   * and set to false by setComplete(). It is false by default.
   */
  private boolean standard;
  /**
   * True, if the explicit entire set of items are added. Reset to false by
   * setPartial() and to false by setStandard().
   */
  private boolean complete;
  /**
   * True, to use a list to cache items
   */
  private final boolean hasItemList;
  /**
   * True, to use a map to cache items and the map is by system definition name
   */
  private final boolean hasItemMapByName;
  /**
   * True, to use a map to cache items and the map is by system definition UUID
   */
  private final boolean hasItemMapByUuid;
  /**
   * Items for the list.
   */
  private ItemArrayList<ISystemDefinition> itemList;
  /**
   * Items for the Name map. The Name map does not support multiple items with the
   * same name.
   */
  private Map<String, ISystemDefinition> itemMapByName;
  /**
   * Items for the UUID map. The UUID map does not support multiple items with the
   * same UUID.
   */
  private Map<String, ISystemDefinition> itemMapByUuid;
  /**
   * Custom caching - usages
   */
  private final Set<Integer> usages = new HashSet<Integer>();
  /**
   * Custom caching -List of cached items for a specific usage and platform
   * This avoids extraneous platform filtering.
   */
  private final Map<Platform, Map<Integer, List<ISystemDefinition>>> platformLists =
    new HashMap<Platform, Map<Integer, List<ISystemDefinition>>>();

  /**
   * Constructor
   *
   * @param has_itemlist True, if an item list is to be created
   * @param has_itemmapbyname True, if an item map, by name, is to be created
   * @param has_itemmapbyuuid True, if an item map, by uuid, is to be created
   * @throws TeamRepositoryException If only an item map, by uuid, is requested
   */
  public BuildCacheItemLibrary(boolean has_itemlist, boolean has_itemmapbyname, boolean has_itemmapbyuuid)
    throws TeamRepositoryException
  {
    //
    // Save the configuration
    //
    this.hasItemList = has_itemlist;
    this.hasItemMapByName = has_itemmapbyname;
    this.hasItemMapByUuid = has_itemmapbyuuid;
    // Only a UUID map on its own is rejected. Every other combination is accepted, including all
    // three false, in which case every lookup returns null or false and every add is ignored.
    if (!hasItemList && !hasItemMapByName && hasItemMapByUuid)
    {
      // false false true - unsupported
      throw new TeamRepositoryException(
        NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY,
          this.getClass().getSimpleName()));
    }
    //
    // Ensure that the item list is created as requested
    //
    if (this.hasItemList)
    {
      // The list is created once and never replaced, because setItemList copies into it. Every
      // method locks on this object, so the monitor stays the same for the life of the cache.
      this.itemList = new ItemArrayList<ISystemDefinition>();
    }
    //
    // Ensure that the item map is created as requested
    //
    if (this.hasItemMapByName)
    {
      // A synchronized map makes single calls such as get, put and containsKey atomic. Iterating
      // values() must still hold the map's own lock, which is why the scanning methods synchronize
      // on the map itself.
      this.itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
    }
    //
    // Ensure that the item map is created as requested
    //
    if (this.hasItemMapByUuid)
    {
      // Same rule as the name map: single calls need no extra lock, but iteration must synchronize
      // on this map.
      this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
    }
  }

  // ----- CACHING METHODS ----- //

  /**
   * Adds a usage
   *
   * @param usage A usage to add
   */
  public final void addUsage(int usage)
  {
    this.usages.add(Integer.valueOf(usage));
  }

  /**
   * Returns true, if this cache has the specified usage
   *
   * @param usage A usage
   * @return True, if the usage is in the cache
   */
  public final boolean hasUsage(int usage)
  {
    return this.usages.contains(Integer.valueOf(usage));
  }

  /**
   * Clears the usages and sets the usage to the specified usage
   *
   * @param usage One usage
   */
  public final void setUsage(int usage)
  {
    // Clearing first means the set ends with exactly this one usage.
    this.usages.clear();
    this.usages.add(Integer.valueOf(usage));
  }

  /**
   * Returns the cached item for the specified platform and usage or null if
   * it is not available in the cache.
   *
   * @param platform A platform
   * @param usage A usage
   * @return List of ISystemDefinition for the specified platform and usage
   */
  public final List<ISystemDefinition> getPlatformEntry(Platform platform, Integer usage)
  {
    // Null means there is no entry for the platform, no entry for the usage, or a null list stored
    // under that usage. hasPlatformEntry(platform, usage) tells these apart.
    if (this.platformLists.containsKey(platform))
    {
      return this.platformLists.get(platform).get(usage);
    }
    return null;
  }

  /**
   * Clears the platform based cache
   */
  public final void clearPlatformEntry()
  {
    this.platformLists.clear();
  }

  /**
   * Returns true, if the cache contains a entry for the specified platform type.
   *
   * @param platform A platform
   * @return True, if the cache contains a entry for the specified platform type.
   */
  public final boolean hasPlatformEntry(Platform platform)
  {
    return this.platformLists.containsKey(platform);
  }

  /**
   * Returns true, if the cache contains a entry for the specified platform type
   * and usage.
   *
   * @param platform A platform
   * @param usage A usage
   * @return True, if the cache contains a entry for the specified platform type and usage
   */
  public final boolean hasPlatformEntry(Platform platform, Integer usage)
  {
    if (this.platformLists.containsKey(platform))
    {
      return this.platformLists.get(platform).containsKey(usage);
    }
    return false;
  }

  /**
   * Sets the cache entry for the specified platform type and usage to the
   * list of items.
   *
   * @param platform A platform
   * @param usage A usage
   * @param items One or more system definitions items that are from the Server
   */
  public final void setPlatformEntry(Platform platform, Integer usage, List<ISystemDefinition> items)
  {
    // The inner map for a platform is created on first use, so a platform key exists once any
    // usage has been set for it.
    if (!this.platformLists.containsKey(platform))
    {
      this.platformLists.put(platform, new HashMap<Integer, List<ISystemDefinition>>());
    }
    // The given list is stored by reference, so later changes the caller makes through it show in
    // the cache.
    this.platformLists.get(platform).put(usage, items);
  }

  // ----- GET METHODS ----- //

  /**
   * Returns the repository
   */
  public final ITeamRepository getRepository()
  {
    return this.repository;
  }

  /**
   * Returns the process area
   */
  public final IProcessAreaHandle getProcessArea()
  {
    return this.processArea;
  }

  /**
   * Returns the item handle
   */
  public final IItemHandle getItemHandle()
  {
    return this.itemHandle;
  }

  /**
   * Returns the repository UUID
   */
  public final String getRepositoryId()
  {
    return this.repositoryId;
  }

  /**
   * Returns the process area UUID
   */
  public final String getProcessAreaId()
  {
    return this.processAreaId;
  }

  /**
   * Returns the item handle UUID
   */
  public final String getItemHandleId()
  {
    return this.itemHandleId;
  }

  /**
   * Returns the item list, or null if there is no item list
   */
  public final List<?> getList()
  {
    // Returns the live list, not a copy. To match the locking used here, callers should iterate it
    // while synchronized on it.
    return this.itemList;
  }

  /**
   * Returns the item list, or null if there is no item list
   */
  public final List<ISystemDefinition> getItemList()
  {
    return this.itemList;
  }

  /**
   * Returns the item map by name, or null if there is no item map by name
   */
  public final Map<String, ISystemDefinition> getItemMapByName()
  {
    return this.itemMapByName;
  }

  /**
   * Returns the item map by UUID, or null if there is no item map by UUID
   */
  public final Map<String, ISystemDefinition> getItemMapByUuid()
  {
    return this.itemMapByUuid;
  }

  /**
   * Returns the cached item with the same item id as the specified item
   *
   * @param item An item
   * @return The item in the cache
   */
  @Override
  public final ISystemDefinition get(ISystemDefinition item)
  {
    ISystemDefinition result = null;
    // Precedence is the list, then the name map, then the UUID map. With none configured, the UUID
    // branch returns null.
    if (this.hasItemList)
    {
      result = getItemList(item);
    }
    else if (this.hasItemMapByName)
    {
      result = getItemMapByName(item);
    }
    else
    {
      result = getItemMapByUuid(item);
    }
    return result;
  }

  /**
   * Returns the item associated with the specified name or UUID
   *
   * @param item A name or UUID
   * @return The item in the cache
   */
  @Override
  public final ISystemDefinition get(String item)
  {
    // A name that has the UUID form is looked up as a UUID, never as a name.
    if (Verification.isUUID(item))
    {
      return getUuid(item);
    }
    return getName(item);
  }

  /**
   * Returns the item associated with the specified name
   *
   * @param name An item name
   * @return The item in the cache
   */
  @Override
  public final ISystemDefinition getName(String name)
  {
    ISystemDefinition result = null;
    if (this.hasItemMapByName)
    {
      result = getItemMapByName(name);
    }
    else
    {
      // Without a name map this scans the list or, failing that, the UUID map, which is linear in
      // the cache size.
      result = getItemListByName(name);
    }
    return result;
  }

  /**
   * Returns the item associated with the specified UUID
   *
   * @param uuid An item UUID
   * @return The item in the cache
   */
  @Override
  public final ISystemDefinition getUuid(String uuid)
  {
    ISystemDefinition result = null;
    if (this.hasItemMapByUuid)
    {
      result = getItemMapByUuid(uuid);
    }
    else
    {
      // Without a UUID map this scans the list or, failing that, the name map, which is linear in
      // the cache size.
      result = getItemListByUuid(uuid);
    }
    return result;
  }

  /**
   * Returns the item at that location, if there is an item list available,
   * otherwise it returns null
   *
   * @param location Index of the item to return
   * @return The item at the specified index
   */
  @Override
  public final ISystemDefinition getItemList(int location)
  {
    ISystemDefinition result = null;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        // Only the upper bound is checked, so an index at or past the size gives null.
        if (location < this.itemList.size())
        {
          result = this.itemList.get(location);
        }
      }
    }
    return result;
  }

  /**
   * Returns the item that is in the item list, if there is an item list available,
   * otherwise it returns null
   *
   * @param item An item
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemList(ISystemDefinition item)
  {
    ISystemDefinition result = null;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        result = this.itemList.get(item);
      }
    }
    return result;
  }

  /**
   * Iteratively finds and returns the item that is in the item list, if there
   * is an item list available, otherwise it uses the cache map by UUID,
   * otherwise it returns null
   *
   * @param name An item name
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemListByName(String name)
  {
    ISystemDefinition result = null;
    if (name != null)
    {
      if (this.hasItemList)
      {
        synchronized (itemList)
        {
          // When several items share a name, the first one in list order wins.
          for (ISystemDefinition item : itemList)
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
        // Falls back to scanning the UUID map's values, holding the map lock as iteration
        // requires.
        synchronized (itemMapByUuid)
        {
          for (ISystemDefinition item : itemMapByUuid.values())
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
   * Iteratively finds and returns the item that is in the item list, if there
   * is an item list available, otherwise it uses the cache map by name,
   * otherwise it returns null
   *
   * @param uuid An item uuid
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemListByUuid(String uuid)
  {
    ISystemDefinition result = null;
    if (uuid != null)
    {
      if (this.hasItemList)
      {
        synchronized (itemList)
        {
          for (ISystemDefinition item : itemList)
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
        synchronized (itemMapByName)
        {
          for (ISystemDefinition item : itemMapByName.values())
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
   * Returns the item that is in the item map by name, if there is an item map
   * by name available, otherwise it returns null
   *
   * @param name An item name
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemMapByName(String name)
  {
    ISystemDefinition result = null;
    if (this.hasItemMapByName)
    {
      result = this.itemMapByName.get(name);
    }
    return result;
  }

  /**
   * Iteratively finds and returns the item that is in the item map by name,
   * if there is an item map by name available, otherwise it returns null
   *
   * @param itemArg An item
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemMapByName(ISystemDefinition itemArg)
  {
    ISystemDefinition result = null;
    if (this.hasItemMapByName)
    {
      synchronized (this.itemMapByName)
      {
        // The map is keyed by name, so finding an item by its id needs a full scan. itemArg must
        // not be null unless the map is empty.
        for (ISystemDefinition item : this.itemMapByName.values())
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
   * Returns the item that is in the item map by UUID, if there is an item map
   * by UUID available, otherwise it returns null
   *
   * @param uuid An item uuid
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemMapByUuid(String uuid)
  {
    ISystemDefinition result = null;
    if (this.hasItemMapByUuid)
    {
      result = this.itemMapByUuid.get(uuid);
    }
    return result;
  }

  /**
   * Iteratively finds and returns the item that is in the item map by UUID,
   * if there is an item map by UUID available, otherwise it returns null
   *
   * @param itemArg An item
   * @return The item that is in the cache
   */
  @Override
  public final ISystemDefinition getItemMapByUuid(ISystemDefinition itemArg)
  {
    ISystemDefinition result = null;
    if (this.hasItemMapByUuid)
    {
      synchronized (this.itemMapByUuid)
      {
        // The map is keyed by the UUID string, but this compares item ids with sameItemId over a
        // full scan. itemArg must not be null unless the map is empty.
        for (ISystemDefinition item : this.itemMapByUuid.values())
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
  // ----- HAS METHODS ----- //

  /**
   * Returns true, if a repository is set
   */
  public final boolean hasRepository()
  {
    if (this.repository != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true, if a process area is set
   */
  public final boolean hasProcessArea()
  {
    if (this.processArea != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true, if an item handle is set
   */
  public final boolean hasItemHandle()
  {
    if (this.itemHandle != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true, if a repository UUID is set
   */
  public final boolean hasRepositoryId()
  {
    if (this.repositoryId != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true, if a process area UUID is set
   */
  public final boolean hasProcessAreaId()
  {
    if (this.processAreaId != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true, if an item handle UUID is set
   */
  public final boolean hasItemHandleId()
  {
    if (this.itemHandleId != null)
    {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasItemList()
  {
    return this.hasItemList;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasItemMapByName()
  {
    return this.hasItemMapByName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasItemMapByUuid()
  {
    return this.hasItemMapByUuid;
  }
  // ----- IS METHODS ----- //

  /**
   * Returns true, if the cache is marked as partial
   */
  public final boolean isPartial()
  {
    return this.partial;
  }

  /**
   * Returns true, if the cache is marked as standard
   */
  public final boolean isStandard()
  {
    return this.standard;
  }

  /**
   * Returns true, if the cache is marked as complete
   */
  public final boolean isComplete()
  {
    return this.complete;
  }

  /**
   * Returns true, if the item list and both item maps are empty
   */
  public final boolean isEmpty()
  {
    // Also true when no collection is configured, since each missing collection counts as empty.
    if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty())
    {
      return true;
    }
    return false;
  }

  /**
   * Returns true, if there is no item list or it is empty
   */
  public final boolean isItemListEmpty()
  {
    boolean result = true;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        result = this.itemList.size() == 0;
      }
    }
    return result;
  }

  /**
   * Returns true, if there is no item map by name or it is empty
   */
  public final boolean isItemMapByNameEmpty()
  {
    // A single size() call on the synchronized map is atomic, so no explicit block is needed.
    return this.hasItemMapByName ? this.itemMapByName.size() == 0 : true;
  }

  /**
   * Returns true, if there is no item map by UUID or it is empty
   */
  public final boolean isItemMapByUuidEmpty()
  {
    return this.hasItemMapByUuid ? this.itemMapByUuid.size() == 0 : true;
  }

  // ----- SET METHODS ----- //

  /**
   * Sets the repository
   */
  public final void setRepository(ITeamRepository repository)
  {
    this.repository = repository;
  }

  /**
   * Sets the process area
   */
  public final void setProcessArea(IProcessAreaHandle processArea)
  {
    this.processArea = processArea;
  }

  /**
   * Sets the item handle
   */
  public final void setItemHandle(IItemHandle itemHandle)
  {
    this.itemHandle = itemHandle;
  }

  /**
   * Sets the repository UUID
   */
  public final void setRepositoryId(String repositoryId)
  {
    this.repositoryId = repositoryId;
  }

  /**
   * Sets the process area UUID
   */
  public final void setProcessAreaId(String processAreaId)
  {
    this.processAreaId = processAreaId;
  }

  /**
   * Sets the item handle UUID
   */
  public final void setItemHandleId(String itemHandleId)
  {
    this.itemHandleId = itemHandleId;
  }

  /**
   * Marks the cache as partial
   */
  public final void setPartial()
  {
    // After any of these three setters exactly one of partial, standard and complete is true. All
    // three start false.
    this.partial = true;
    this.standard = false;
    this.complete = false;
  }

  /**
   * Marks the cache as standard
   */
  public final void setStandard()
  {
    this.partial = false;
    this.standard = true;
    this.complete = false;
  }

  /**
   * Marks the cache as complete
   */
  public final void setComplete()
  {
    this.partial = false;
    this.standard = false;
    this.complete = true;
  }

  /**
   * Replaces the contents of the item list, if there is an item list available
   */
  public final void setItemList(List<ISystemDefinition> itemList)
  {
    if (this.hasItemList)
    {
      // The contents are replaced in place, so a list reference returned earlier by getItemList
      // sees the new items. Only the list changes; both maps are left as they are.
      synchronized (this.itemList)
      {
        this.itemList.clear();
        this.itemList.addAll(itemList);
      }
    }
  }

  /**
   * Replaces the contents of the item map by name, if there is one available
   */
  public final void setItemMapByName(Map<String, ISystemDefinition> itemMapByName)
  {
    if (this.hasItemMapByName)
    {
      // Replaces only this map; the list and the UUID map are not brought in line. A null argument
      // fails in putAll after the map has already been cleared.
      synchronized (this.itemMapByName)
      {
        this.itemMapByName.clear();
        this.itemMapByName.putAll(itemMapByName);
      }
    }
  }

  /**
   * Replaces the contents of the item map by UUID, if there is one available
   */
  public final void setItemMapByUuid(Map<String, ISystemDefinition> itemMapByUuid)
  {
    if (this.hasItemMapByUuid)
    {
      // Replaces only this map; the list and the name map are not brought in line. A null argument
      // fails in putAll after the map has already been cleared.
      synchronized (this.itemMapByUuid)
      {
        this.itemMapByUuid.clear();
        this.itemMapByUuid.putAll(itemMapByUuid);
      }
    }
  }

  /**
   * Returns the List as an ItemArrayList
   *
   * @return A copy of the cached item list
   */
  public final List<ISystemDefinition> toItemList()
  {
    List<ISystemDefinition> result = null;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        // The copy is made under the list lock, so the caller gets a snapshot that later cache
        // changes do not affect.
        result = new ItemArrayList<ISystemDefinition>(itemList);
      }
    }
    return result;
  }

  /**
   * Returns the map by name
   *
   * @return A copy of the cached item map by name
   */
  public final Map<String, ISystemDefinition> toItemMapByName()
  {
    Map<String, ISystemDefinition> result = null;
    if (this.hasItemMapByName)
    {
      // Returns a separate HashMap, so changes to it do not reach the cache.
      result = new HashMap<String, ISystemDefinition>(this.itemMapByName);
    }
    return result;
  }

  /**
   * Returns the map by UUID
   *
   * @return A copy of the item map by Uuid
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
  // ----- ADD METHODS ----- //

  /**
   * Adds the specified item to each available cache: the item list, the
   * cached map by name and the cached map by UUID (the maps do not allow
   * replicates).
   *
   * @param item An item
   */
  @Override
  public final void add(ISystemDefinition item)
  {
    // Only add keeps all configured collections in step. The separate add, set and remove methods
    // each touch one collection. An item whose name is already a key in the name map replaces the
    // earlier entry there, and likewise for its UUID.
    if (this.hasItemList)
    {
      addItemList(item);
    }
    if (this.hasItemMapByName)
    {
      addItemMapByName(item.getName(), item);
    }
    if (this.hasItemMapByUuid)
    {
      addItemMapByUuid(item.getItemId().getUuidValue(), item);
    }
  }

  /**
   * Adds the specified item to the item list, if there is an item list available,
   * otherwise it returns false. A matching item already in the list is removed
   * first.
   *
   * @param item An item
   * @return true, if the item was added
   */
  @Override
  public final boolean addItemList(ISystemDefinition item)
  {
    boolean result = false;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        // Removing any match before adding keeps a single entry per item and moves a re-added item
        // to the end of the list.
        this.itemList.removeAny(item);
        // The result is false only when no list is configured; otherwise it is whatever the list's
        // add returns.
        result = this.itemList.add(item);
      }
    }
    return result;
  }

  /**
   * Adds the specified item with the specified name to the item map by name,
   * if there is an item map by name available.
   *
   * A map does not support multiple items with the same key.
   *
   * @param name A name
   * @param item An item
   */
  @Override
  public final void addItemMapByName(String name, ISystemDefinition item)
  {
    if (this.hasItemMapByName)
    {
      this.itemMapByName.put(name, item);
    }
  }

  /**
   * Adds the specified item with the specified UUID to the item map by UUID,
   * if there is an item map by UUID available.
   *
   * A map does not support multiple items with the same key.
   *
   * @param uuid A uuid
   * @param item An item
   */
  @Override
  public final void addItemMapByUuid(String uuid, ISystemDefinition item)
  {
    if (this.hasItemMapByUuid)
    {
      this.itemMapByUuid.put(uuid, item);
    }
  }

  /**
   * Adds all the specified items to the item list, if there is an item list
   * available, otherwise it returns false. Matching items already in the list
   * are removed first.
   *
   * @param items A list of items
   * @return true, if the items were added
   */
  @Override
  public final boolean addAllItemList(List<ISystemDefinition> items)
  {
    boolean result = false;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        // Only matches already in the list are removed, so duplicates inside items itself are all
        // appended.
        for (ISystemDefinition item : items)
        {
          if (this.itemList.contains(item))
          {
            this.itemList.removeAny(item);
          }
        }
        result = this.itemList.addAll(items);
      }
    }
    return result;
  }

  /**
   * Adds all the specified items to the item map by name, if there is an item
   * map by name available.
   *
   * A map does not support multiple items with the same key.
   *
   * @param items The items in a map, by name
   */
  @Override
  public final void addAllItemMapByName(Map<String, ISystemDefinition> items)
  {
    if (this.hasItemMapByName)
    {
      this.itemMapByName.putAll(items);
    }
  }

  /**
   * Adds all the specified items to the item map by UUID, if there is an item
   * map by UUID available.
   *
   * A map does not support multiple items with the same key.
   *
   * @param items The items in a map, by uuid
   */
  @Override
  public final void addAllItemMapByUuid(Map<String, ISystemDefinition> items)
  {
    if (this.hasItemMapByUuid)
    {
      this.itemMapByUuid.putAll(items);
    }
  }
  // ----- CLEAR METHODS ----- //

  /**
   * Clears the items in the cached lists and maps
   */
  @Override
  public final void clear()
  {
    // Usages, the partial, standard and complete flags, and the repository, process area and item
    // handle settings are all kept.
    clearItemList();
    clearItemMapByName();
    clearItemMapByUuid();
    clearPlatformEntry();
  }

  /**
   * Clears the items in the cached list
   */
  public final void clearItemList()
  {
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        this.itemList.clear();
      }
    }
  }

  /**
   * Clears the items in the cached map by name
   */
  public final void clearItemMapByName()
  {
    if (this.hasItemMapByName)
    {
      this.itemMapByName.clear();
    }
  }

  /**
   * Clears the items in the cached map by UUID
   */
  public final void clearItemMapByUuid()
  {
    if (this.hasItemMapByUuid)
    {
      this.itemMapByUuid.clear();
    }
  }
  // ----- CONTAINS METHODS ----- //

  /**
   * The item list takes precedence over the item map by name and item map by
   * UUID in that order when they are available.
   */
  @Override
  public final boolean contains(ISystemDefinition item)
  {
    boolean result = false;
    // The UUID map is consulted only when there is neither a list nor a name map. With none
    // configured this gives false.
    if (this.hasItemList)
    {
      result = itemListContains(item);
    }
    else if (this.hasItemMapByName)
    {
      result = itemMapByNameContains(item);
    }
    else
    {
      result = itemMapByUuidContains(item);
    }
    return result;
  }

  /**
   * Returns true, if the cache contains an item with the specified UUID or,
   * when the value is not a UUID, with the specified name.
   */
  @Override
  public final boolean contains(String item)
  {
    // A value that has the UUID form is tested as a UUID, never as a name.
    if (Verification.isUUID(item))
    {
      return containsUuid(item);
    }
    return containsName(item);
  }

  /**
   * Returns true, if the cache contains an item with the specified UUID.
   */
  public final boolean contains(UUID item)
  {
    // item must not be null.
    return containsUuid(item.getUuidValue());
  }

  /**
   * Returns true, if the cache contains all the specified items and the
   * cache has cache(s) that can contain all the specified items.
   *
   * @param itemList A list of ISystemDefinition or UUID or name objects
   * @return True, if the cache contains all the specified items
   */
  public final boolean containsAll(List<?> itemList)
  {
    boolean result = false;
    // A null or empty list gives false.
    if (itemList != null && itemList.size() > 0)
    {
      boolean search = true;
      Iterator<?> iterator = itemList.iterator();
      // The type of the first element decides how every element is tested. Later elements are cast
      // to that type, so a mixed list fails with a ClassCastException. A null first element
      // matches no type and gives false.
      if (itemList.get(0) instanceof ISystemDefinition)
      {
        while (search && iterator.hasNext())
        {
          Object item = iterator.next();
          if (item == null)
          {
            // A null element ends the scan and keeps the result so far. For [a, null, b] with a
            // cached, the answer is true and b is never checked.
            break;
          }
          search = contains((ISystemDefinition) item);
        }
      }
      else if (itemList.get(0) instanceof UUID)
      {
        while (search && iterator.hasNext())
        {
          Object item = iterator.next();
          if (item == null)
          {
            break;
          }
          search = contains((UUID) item);
        }
      }
      else if (itemList.get(0) instanceof String)
      {
        // Only the first string decides between UUID and name lookup, so every string in the list
        // is tested the same way.
        if (Verification.isUUID((String) itemList.get(0)))
        {
          while (search && iterator.hasNext())
          {
            Object item = iterator.next();
            if (item == null)
            {
              break;
            }
            search = containsUuid((String) item);
          }
        }
        else
        {
          while (search && iterator.hasNext())
          {
            Object item = iterator.next();
            if (item == null)
            {
              break;
            }
            search = containsName((String) item);
          }
        }
      }
      else
      {
        // Any element type other than ISystemDefinition, UUID or String gives false.
        search = false; // Return false for all other item types
      }
      result = search;
    }
    return result;
  }

  /**
   * The item map by name takes precedence over the item list when they are
   * available.
   */
  @Override
  public final boolean containsName(String name)
  {
    // Without a name map, this falls back to scanning the list or, failing that, the UUID map.
    boolean result = false;
    if (this.hasItemMapByName)
    {
      result = itemMapByNameContains(name);
    }
    else
    {
      result = itemListContainsName(name);
    }
    return result;
  }

  /**
   * The item map by UUID takes precedence over the item list when they are
   * available.
   */
  @Override
  public final boolean containsUuid(String uuid)
  {
    boolean result = false;
    // Without a UUID map, this falls back to scanning the list or, failing that, the name map.
    if (this.hasItemMapByUuid)
    {
      result = itemMapByUuidContains(uuid);
    }
    else
    {
      result = itemListContainsUuid(uuid);
    }
    return result;
  }

  /**
   * Returns true, if the item is in the item list, if there
   * is an item list available, otherwise it returns false
   *
   * @param item An item
   * @return True, if the cache contains the item
   */
  @Override
  public final boolean itemListContains(ISystemDefinition item)
  {
    boolean result = false;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        result = this.itemList.contains(item);
      }
    }
    return result;
  }

  /**
   * Returns true, if the item is in the item list, if there
   * is an item list available, otherwise it uses the cache
   * map by UUID, otherwise it returns false
   *
   * @param name An item name
   * @return True, if the cache contains the name
   */
  public final boolean itemListContainsName(String name)
  {
    boolean result = false;
    // A null name gives false without scanning.
    if (name != null)
    {
      if (this.hasItemList)
      {
        synchronized (itemList)
        {
          for (ISystemDefinition item : itemList)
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
        synchronized (itemMapByUuid)
        {
          for (ISystemDefinition item : itemMapByUuid.values())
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
   * Returns true, if the item is in the item list, if there
   * is an item list available, otherwise it uses the cache
   * map by name, otherwise it returns false
   *
   * @param uuid An item uuid
   * @return True, if the cache contains the uuid
   */
  public final boolean itemListContainsUuid(String uuid)
  {
    boolean result = false;
    // A null uuid gives false without scanning.
    if (uuid != null)
    {
      if (this.hasItemList)
      {
        synchronized (itemList)
        {
          for (ISystemDefinition item : itemList)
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
        synchronized (itemMapByName)
        {
          for (ISystemDefinition item : itemMapByName.values())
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
   * Returns true, if the item is in the item map by name
   * if there is an item map by name available, otherwise
   * it returns false
   *
   * @param name An item name
   * @return True, if the cache contains the name
   */
  public final boolean itemMapByNameContains(String name)
  {
    boolean result = false;
    if (this.hasItemMapByName)
    {
      result = this.itemMapByName.containsKey(name);
    }
    return result;
  }

  /**
   * Returns true, if the item is in the item map by name
   * if there is an item map by name available, otherwise
   * it returns false
   *
   * @param itemArg An item
   * @return True, if the cache contains the item
   */
  @Override
  public final boolean itemMapByNameContains(ISystemDefinition itemArg)
  {
    boolean result = false;
    if (this.hasItemMapByName)
    {
      synchronized (this.itemMapByName)
      {
        for (ISystemDefinition item : this.itemMapByName.values())
        {
          // Null values in the map are skipped rather than compared.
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
   * Returns true, if the item is in the item map by UUID
   * if there is an item map by UUID available, otherwise
   * it returns false
   *
   * @param uuid An item UUID
   * @return True, if the cache contains the UUID
   */
  public final boolean itemMapByUuidContains(String uuid)
  {
    boolean result = false;
    if (this.hasItemMapByUuid)
    {
      result = this.itemMapByUuid.containsKey(uuid);
    }
    return result;
  }

  /**
   * Returns true, if the item is in the item map by UUID
   * if there is an item map by UUID available, otherwise
   * it returns false
   *
   * @param itemArg An item
   * @return True, if the cache contains the item
   */
  @Override
  public final boolean itemMapByUuidContains(ISystemDefinition itemArg)
  {
    boolean result = false;
    if (this.hasItemMapByUuid)
    {
      synchronized (this.itemMapByUuid)
      {
        for (ISystemDefinition item : this.itemMapByUuid.values())
        {
          // Null values in the map are skipped rather than compared.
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
  // ----- REMOVE METHODS ----- //

  /**
   * Removes the specified item from the item list, if there is an item list available,
   * otherwise it simply returns false. Clients can determine if an item was removed
   * by invoking this method and testing its return value.
   *
   * @param item An item
   * @return true, if the item was removed
   */
  @Override
  public final boolean removeItemList(ISystemDefinition item)
  {
    boolean result = false;
    if (this.hasItemList)
    {
      synchronized (itemList)
      {
        // Uses the list's remove rather than the removeAny used when adding, and leaves both maps
        // untouched.
        result = this.itemList.remove(item);
      }
    }
    return result;
  }

  /**
   * Removes the specified item from the item map by name
   *
   * @param name A name
   */
  public final void removeItemMapByName(String name)
  {
    if (this.hasItemMapByName)
    {
      // Only the name map changes; the list and the UUID map keep the item.
      this.itemMapByName.remove(name);
    }
  }

  /**
   * Removes the specified item from the item map by UUID
   *
   * @param uuid A UUID
   */
  public final void removeItemMapByUuid(String uuid)
  {
    if (this.hasItemMapByUuid)
    {
      // Only the UUID map changes; the list and the name map keep the item.
      this.itemMapByUuid.remove(uuid);
    }
  }
}
