package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BuildMap Cache item
 * 
 */
public class BuildCacheItemBuildMap implements IBuildCacheItem<IBuildMap>, IBuildCachePlatform<IBuildMap>
{
    private ITeamRepository                                               repository;
    private IProcessAreaHandle                                            processArea;
    private IItemHandle                                                   itemHandle;
    private String                                                        repositoryId;
    private String                                                        processAreaId;
    private String                                                        itemHandleId;
    private boolean                                                       partial;
    private boolean                                                       standard;
    private boolean                                                       complete;
    /**
     * These flags are fixed at construction. A store is created only when its flag is true and
     * stays null otherwise, so every method checks the flag before touching the store.
     */
    private final boolean																									hasItemList;
    private final boolean                                                 hasItemMapByName;
    private final boolean                                                 hasItemMapByUuid;
    private ItemArrayList<IBuildMap>                                      itemList;
    private Map<String, IBuildMap>                                        itemMapByName;
    private Map<String, IBuildMap>                                        itemMapByUuid;
    private final Set<Integer>																						usages 									= new HashSet<Integer>();
    private final Map<Platform, Map<Integer, List<IBuildMap>>>            platformLists 					= new HashMap<Platform, Map<Integer, List<IBuildMap>>>();
    
    /**
     * {@link BuildCacheItemBuildMap} contructor
     *
     * @param hasItemList
     * @param hasItemMapByName
     * @param hasItemMapByUuid
     * @throws TeamRepositoryException
     */
    public BuildCacheItemBuildMap(boolean hasItemList, boolean hasItemMapByName, boolean hasItemMapByUuid)
				throws TeamRepositoryException
		{
	    super();
	    this.hasItemList = hasItemList;
	    this.hasItemMapByName = hasItemMapByName;
	    this.hasItemMapByUuid = hasItemMapByUuid;
	    if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid)
	    {
	    	throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass().getSimpleName()));
	    }
	    if (this.hasItemList) this.itemList = new ItemArrayList<IBuildMap>();
	    // The synchronized wrapper covers single get, put, remove and containsKey calls. Iterating
	    // over the values still needs an explicit lock on the map, which the scanning methods
	    // take.
	    if (this.hasItemMapByName) this.itemMapByName = Collections.synchronizedMap(new HashMap<String, IBuildMap>());
	    if (this.hasItemMapByUuid) this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, IBuildMap>());
    } // BuildCacheItemBuildMap
    
    /**
     * @param usage
     */
    public final void addUsage(final int usage)
    {
        this.usages.add(usage);
    } // addUsage
    
    /**
     * @param usage
     * @return boolean
     */
    public final boolean hasUsage(final int usage)
    {
        return this.usages.contains(usage);
    }
    
    /**
     * @param usage
     */
    public final void setUsage(final int usage)
    {
        // Replaces all earlier usages with this one. addUsage instead accumulates them.
        this.usages.clear();
        this.usages.add(usage);
    }
        
    /**
     * @param platform
     * @param usage
     * @return the platform list of buildMaps
     */
    public final List<IBuildMap> getPlatformEntry(final Platform platform, final Integer usage)
    {
        // Returns null both when nothing is stored and when null was stored. Use
        // hasPlatformEntry(platform, usage) to tell them apart.
        if (this.platformLists.containsKey(platform)) return this.platformLists.get(platform).get(usage);
        else return null;
    } // getPlatformEntry
    
    /**
     * Clear platformEntry values
     */
    public final void clearPlatformEntry()
    {
        this.platformLists.clear();
    }
    
    /**
     * @param platform
     */
    public final boolean hasPlatformEntry(final Platform platform)
    {
        return this.platformLists.containsKey(platform);
    }
    
    /**
     * @param platform
     * @param usage
     * @return boolean
     */
    public final boolean hasPlatformEntry(final Platform platform, final Integer usage)
    {
        if (this.platformLists.containsKey(platform))
        {
            return this.platformLists.get(platform).containsKey(usage);
        }
        else return false;
    }
    
    /**
     * @param platform
     * @param usage
     * @param items
     */
    public final void setPlatformEntry(final Platform platform, final Integer usage, final List<IBuildMap> items)
    {
        // The inner map for a platform is created on first use. The caller's list object is stored
        // as is, so later changes to it show through.
        if (!this.platformLists.containsKey(platform)) this.platformLists.put(platform, new HashMap<Integer, List<IBuildMap>>());
        // An existing entry for the same platform and usage is replaced.
        this.platformLists.get(platform).put(usage, items);
    } // setPlatformEntry
    
    /**
     * BuildCacheItem get Repository
     *
     * @return ITeamRepository
     */
    public final ITeamRepository getRepository()
    {
        return this.repository;
    } // getRepository

    /**
     * BuildCacheItem get Process Area
     *
     * @return IProcessAreaHandle
     */
    public final IProcessAreaHandle getProcessArea()
    {
        return this.processArea;
    } // getProcessArea

    /**
     * BuildCacheItem get Item Handle
     *
     * @return IItemHandle
     */
    public final IItemHandle getItemHandle()
    {
        return this.itemHandle;
    } // getItemHandle
    
    /**
     * BuildCacheItem get Repository ID
     *
     * @return String
     */
    public final String getRepositoryId()
    {
        return this.repositoryId;
    } // getRepositoryId

    /**
     * BuildCacheItem get Process Area ID
     *
     * @return String
     */
    public final String getProcessAreaId()
    {
        return this.processAreaId;
    } // getProcessAreaId

    /**
     * BuildCacheItem get Item Handle ID
     *
     * @return String
     */
    public final String getItemHandleId()
    {
        return this.itemHandleId;
    } // getItemHandleId

    /**
     * BuildCacheItem get Object List
     *
     * @return List<?>
     */
    public final List<?> getList()
    {
        return this.itemList;
    }

    /**
     * @return List<IBuildMap>
     */
    public final List<IBuildMap> getItemList()
    {
        return this.itemList;
    }

    /**
     * @return Map<String, IBuildMap>
     */
    public final Map<String, IBuildMap> getItemMapByName()
    {
        return this.itemMapByName;
    }

    /**
     * @return Map<String, IBuildMap>
     */
    public final Map<String, IBuildMap> getItemMapByUuid()
    {
        return this.itemMapByUuid;
    }

    /**
     * BuildCacheItem get of the BuildMap
     *
     * @param item
     * @return IBuildMap
     */
    public final IBuildMap get(final IBuildMap item)
    {
        IBuildMap result = null;
        // Only the first enabled store is searched, in the order list, name map, UUID map. The
        // stores must be kept in step, which add does.
        if (this.hasItemList) result = this.getItemList(item);
        else if (this.hasItemMapByName) result = this.getItemMapByName(item);
        else result = this.getItemMapByUuid(item);
        return result;
    } // get

    /**
     * BuildCacheItem get of the Item via the ID
     *
     * @param item
     * @return IBuildMap
     */
    public final IBuildMap get(final String item)
    {
        // A string that Verification.isUUID accepts is looked up by UUID, and any other string by
        // name. There is no fallback between the two.
        if (Verification.isUUID(item)) return this.getUuid(item);
        else return this.getName(item);
    }

    /**
     * BuildCacheItem get by name of the Item via the ID
     *
     * @param name
     * @return IBuildMap
     */
    public final IBuildMap getName(final String name)
    {
        IBuildMap result = null;
        // Without a name map, the lookup scans the list, or the UUID map's values if there is no
        // list. The result is null when neither exists.
        if (this.hasItemMapByName) result = this.getItemMapByName(name);
        else result = this.getItemListByName(name);
        return result;
    }

    /**
     * BuildCacheItem get by UUID of the Item via the ID
     *
     * @param uuid
     * @return IBuildMap
     */
    public final IBuildMap getUuid(String uuid)
    {
        IBuildMap result = null;
        // Without a UUID map, the lookup scans the list, or the name map's values if there is no
        // list.
        if (this.hasItemMapByUuid) result = this.getItemMapByUuid(uuid);
        else result = this.getItemListByUuid(uuid);
        return result;
    }
    
    /**
     * BuildCacheItem get by location of the Object in the List
     *
     * @param location
     * @return IBuildMap
     */
    public final IBuildMap getItemList(final int location)
    {
        IBuildMap result = null;
        if (this.hasItemList)
        {
            // All access in this class locks on the list object itself. Callers that take the live
            // list from getList or getItemList should hold the same lock while iterating it.
            synchronized (this.itemList)
            {
                // A location at or past the end gives null instead of throwing.
                if (location < this.itemList.size()) result = this.itemList.get(location);
            }
        }
        return result;
    } // getItemList

    /**
     * BuildCacheItem get of the BuildMap in the List
     *
     * @param item
     * @return IBuildMap
     */
    public final IBuildMap getItemList(final IBuildMap item)
    {
        IBuildMap result = null;
        if (this.hasItemList)
        {
            synchronized (this.itemList)
            {
                result = this.itemList.get(item);
            }
        }
        return result;
    } // getItemList

    /**
     * BuildCacheItem get of the BuildMap in the List by name
     *
     * @param name
     * @return IBuildMap
     */
    public final IBuildMap getItemListByName(final String name)
    {
    		IBuildMap result = null;
        if (name != null)
        {
            if (this.hasItemList)
            {
            		synchronized (this.itemList)
            		{
	            		for (IBuildMap item : this.itemList)
	            		{
	            			// Names are compared with getFileId, the same key add uses, so a file
	            			// without full state matches only by its UUID string.
	            			if (name.equals(this.getFileId(item.getBuildableFile())))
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
	                for (IBuildMap item : this.itemMapByUuid.values())
	                {
	                		if (name.equals(this.getFileId(item.getBuildableFile())))
	                		{
	                				result = item;
	                				break;
	                		}
	                }
            		}
            }
        }
        return result;
    } // getItemListByName

    /**
     * BuildCacheItem get of the BuildMap in the List by UUID
     *
     * @param uuid
     * @return IBuildMap
     */
    public final IBuildMap getItemListByUuid(final String uuid)
    {
    		IBuildMap result = null;
				if (uuid != null)
        {
            if (this.hasItemList)
            {
            		synchronized (this.itemList)
            		{
	            		for (IBuildMap item : this.itemList)
	            		{
	            			if (uuid.equals(item.getItemId().getUuidValue()))
	            			{
	            				result = item;
	            				break;
	            			}
	            		}
            		}
            }
            else if (hasItemMapByName)
            {
            		synchronized (this.itemMapByName)
            		{
	                for (IBuildMap item : this.itemMapByName.values())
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
    } // getItemListByUuid

    /**
     * BuildCacheItem get of the BuildMap in the Map by Name
     *
     * @param name
     * @return IBuildMap
     */
    public final IBuildMap getItemMapByName(final String name)
    {
        IBuildMap result = null;
        if (this.hasItemMapByName) result = this.itemMapByName.get(name);
        return result;
    } // getItemMapByName

    /**
     * BuildCacheItem get of the BuildMap in the Map by Name
     *
     * @param itemArg
     * @return IBuildMap
     */
    public final IBuildMap getItemMapByName(final IBuildMap itemArg)
    {
        IBuildMap result = null;
        if (this.hasItemMapByName)
        {
            synchronized (this.itemMapByName)
            {
                for (IBuildMap item : this.itemMapByName.values())
                {
                    // This is matched by item id, not by the map key, so the scan finds the item
                    // under whatever name it was stored.
                    if (itemArg.sameItemId(item))
                    {
                        result = item;
                        break;
                    }
                }
            }
        }
        return result;
    } // getItemMapByName

    /**
     * BuildCacheItem get of the BuildMap in the Map by UUID
     *
     * @param uuid
     * @return IBuildMap
     */
    public final IBuildMap getItemMapByUuid(final String uuid)
    {
        IBuildMap result = null;
        if (this.hasItemMapByUuid) result = this.itemMapByUuid.get(uuid);
        return result;
    } // getItemMapByUuid

    /**
     * BuildCacheItem get of the BuildMap in the Map by UUID
     *
     * @param itemArg
     * @return IBuildMap
     */
    public final IBuildMap getItemMapByUuid(final IBuildMap itemArg)
    {
        IBuildMap result = null;
        if (this.hasItemMapByUuid)
        {
            synchronized (this.itemMapByUuid)
            {
                for (IBuildMap item : this.itemMapByUuid.values())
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
    } // getItemMapByUuid

    /**
     * @param handle
     * @return String
     */
    private final String getFileId(IVersionableHandle handle)
    {
    		// The name key falls back to the UUID string when the handle has no full state or its
    		// name is null. A file loaded only as a handle is therefore stored under its UUID in
    		// the name map, and a lookup by file name will not find it.
    		String result = handle.getItemId().getUuidValue();
    		if (handle.hasFullState())
    		{
    			// The cast is made only after hasFullState() is true, when the handle holds the
    			// full versionable.
    			IVersionable item = (IVersionable) handle;
    			if (item.getName() != null) result = item.getName();
    		}
    		return result;
    }

    /**
     * BuildCacheItem has Repository
     *
     * @return boolean
     */
    public final boolean hasRepository()
    {
        if (this.repository != null) return true;
        return false;
    } // hasRepository

    /**
     * BuildCacheItem has Process Area
     *
     * @return boolean
     */
    public final boolean hasProcessArea()
    {
        if (this.processArea != null) return true;
        return false;
    } // hasProcessArea

    /**
     * BuildCacheItem has Item Handle
     *
     * @return boolean
     */
    public final boolean hasItemHandle()
    {
        if (this.itemHandle != null) return true;
        return false;
    } // hasItemHandle
    
    /**
     * BuildCacheItem has Repository ID
     *
     * @return boolean
     */
    public final boolean hasRepositoryId()
    {
        if (this.repositoryId != null) return true;
        return false;
    } // hasRepositoryId

    /**
     * BuildCacheItem has Process Area ID
     *
     * @return boolean
     */
    public final boolean hasProcessAreaId()
    {
        if (this.processAreaId != null) return true;
        return false;
    } // hasProcessAreaId

    /**
     * BuildCacheItem has Item Handle ID
     *
     * @return boolean
     */
    public final boolean hasItemHandleId()
    {
        if (this.itemHandleId != null) return true;
        return false;
    } // hasItemHandleId

    /**
     * BuildCacheItem has a List of BuildMaps
     *
     * @return boolean
     */
    public final boolean hasItemList()
    {
        return this.hasItemList;
    } // hasItemList

    /**
     * BuildCacheItem has a Map of BuildMaps by their Name
     *
     * @return boolean
     */
    public final boolean hasItemMapByName()
    {
        return this.hasItemMapByName;
    } // hasItemMapByName

    /**
     * BuildCacheItem has a Map of BuildMaps by their UUID
     *
     * @return boolean
     */
    public final boolean hasItemMapByUuid()
    {
        return this.hasItemMapByUuid;
    } // hasItemMapByUuid
    
    /**
     * BuildCacheItem is a partial set
     * 
     * @return boolean
     */
    public final boolean isPartial()
    {
		  return this.partial;
	  } // isPartial

    /**
     * BuildCacheItem is a standard set
     * 
     * @return boolean
     */
    public final boolean isStandard()
    {
	    return this.standard;
	  } // isStandard

    /**
     * BuildCacheItem is a complete cached set
     * 
     * @return boolean
     */
    public final boolean isComplete()
    {
        return this.complete;
    } // isComplete

    /**
     * @return boolean
     */
    public final boolean isEmpty()
    {
        // A store that was not enabled counts as empty.
        if (this.isItemListEmpty() && this.isItemMapByNameEmpty() && this.isItemMapByUuidEmpty()) return true;
        return false;
    } // isEmpty

    /**
     * @return boolean
     */
    public final boolean isItemListEmpty()
    {
        boolean result = true;
        if (this.hasItemList)
        {
            synchronized (this.itemList)
            {
                // The size is read under the list lock, like every other list access.
                result = this.itemList.size() == 0;
            }
        }
        return result;
    } // isItemListEmpty

    /**
     * @return boolean
     */
    public final boolean isItemMapByNameEmpty()
    {
        // A single size call goes through the synchronized wrapper, so no explicit lock is taken.
        return (this.hasItemMapByName) ? this.itemMapByName.size() == 0 : true;
    } // isItemMapByNameEmpty

    /**
     * @return boolean
     */
    public final boolean isItemMapByUuidEmpty()
    {
        return (this.hasItemMapByUuid) ? this.itemMapByUuid.size() == 0 : true;
    } // isItemMapByUuidEmpty

    /**
     * BuildCacheItem set Repository Object
     *
     * @param repository
     */
    public final void setRepository(final ITeamRepository repository)
    {
        this.repository = repository;
    } // setRepository

    /**
     * BuildCacheItem set Process Area Object
     *
     * @param processArea
     */
    public final void setProcessArea(final IProcessAreaHandle processArea)
    {
        this.processArea = processArea;
    } // setProcessArea

    /**
     * BuildCacheItem set Item Handle Object
     *
     * @param itemHandle
     */
    public final void setItemHandle(final IItemHandle itemHandle)
    {
        this.itemHandle = itemHandle;
    } // setItemHandle

    /**
     * BuildCacheItem set Repository ID
     *
     * @param id
     */
    public final void setRepositoryId(final String id)
    {
        this.repositoryId = id;
    } // setRepositoryId

    /**
     * BuildCacheItem set Process Area ID
     *
     * @param id
     */
    public final void setProcessAreaId(final String id)
    {
        this.processAreaId = id;
    } // setProcessAreaId

    /**
     * BuildCacheItem set Item Handle ID
     *
     * @param id
     */
    public final void setItemHandleId(final String id)
    {
        this.itemHandleId = id;
    } // setItemHandleId
    
	  /**
	   * BuildCacheItem set Partial flag
	   * 
	   */
	  public final void setPartial()
		{
  		// The three state flags are kept mutually exclusive by these setters. All start false, so
  		// none of isPartial, isStandard or isComplete is true until one setter has run.
  		this.partial = true;
  		this.standard = false;
  		this.complete = false;
	  } // setPartial

	  /**
	   * BuildCacheItem set Standard flag
	   * 
	   */
	  public final void setStandard()
		{
	  	this.partial = false;
	  	this.standard = true;
	  	this.complete = false;
	  } // setStandard

	  /**
	   * BuildCacheItem set Complete flag
	   * 
	   */
	  public final void setComplete()
		{
	  	this.partial = false;
	  	this.standard = false;
	  	this.complete = true;
	  } // setComplete

    /**
     * BuildCacheItem set Item List
     *
     * @param itemList
     */
    public final void setItemList(final List<IBuildMap> itemList)
    {
        if (this.hasItemList)
        {
            // The clear and refill happen under one lock, so other locked readers never see a
            // half-filled list.
            synchronized (this.itemList)
            {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    } // setItemList

    /**
     * BuildCacheItem set Item Map By Name
     *
     * @param itemMapByName
     */
    public final void setItemMapByName(final Map<String, IBuildMap> itemMapByName)
    {
        if (this.hasItemMapByName)
        {
            // The lock makes the clear and putAll one step for other users that lock on the map.
            synchronized (this.itemMapByName)
            {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }

    /**
     * BuildCacheItem set Item Map By UUID
     *
     * @param itemMapByUuid
     */
    public final void setItemMapByUuid(final Map<String, IBuildMap> itemMapByUuid)
    {
        if (this.hasItemMapByUuid)
        {
            synchronized (this.itemMapByUuid)
            {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }

    /**
     * @return List<IBuildMap>
     */
    public final List<IBuildMap> toItemList()
    {
    		List<IBuildMap> result = null;
        if (this.hasItemList)
        {
            synchronized (this.itemList)
            {
                // The copy is taken under the lock. The result is null, not empty, when there is
                // no list store.
                result = new ItemArrayList<IBuildMap>(this.itemList);
            }
        }
        return result;
    } // toItemList

    /**
     * @return Map<String, IBuildMap>
     */
    public final Map<String, IBuildMap> toItemMapByName()
    {
    		Map<String, IBuildMap> result = null;
        if (this.hasItemMapByName)
        {
            // The result is null, not empty, when there is no name map.
            result = new HashMap<String, IBuildMap>(this.itemMapByName);
        }
        return result;
    } // toItemMapByName

    /**
     * @return Map<String, IBuildMap>
     */
    public final Map<String, IBuildMap> toItemMapByUuid()
    {
    		Map<String, IBuildMap> result = null;
        if (this.hasItemMapByUuid)
        {
            // The result is null, not empty, when there is no UUID map.
            result = new HashMap<String, IBuildMap>(this.itemMapByUuid);
        }
        return result;
    } // toItemMapByUuid

	  /**
	   * BuildCacheItem add BuildMap
	   * 
	   */
	  public final void add(final IBuildMap item)
		{
	  	if (this.hasItemList) this.addItemList(item);
	  	// Each enabled store gets the item under its own key: the name map uses getFileId of the
	  	// buildable file, and the UUID map uses the item's own id. A second build map for the same
	  	// file name replaces the first in the name map but keeps its own entry in the UUID map.
	  	if (this.hasItemMapByName) this.addItemMapByName(this.getFileId(item.getBuildableFile()), item);
	  	if (this.hasItemMapByUuid) this.addItemMapByUuid(item.getItemId().getUuidValue(), item);
	  } // add

	  /**
	   * BuildCacheItem add BuildMap to the List
	   * 
	   */
	  public final boolean addItemList(final IBuildMap item)
	  {
	  	boolean result = false;
	  	if (this.hasItemList)
	  	{
	  		synchronized (this.itemList)
	  		{
	  			// Whatever removeAny matches for this item is dropped first, so adding again
	  			// replaces the entry and moves it to the end.
	  			this.itemList.removeAny(item);
	  			result = this.itemList.add(item);
	  		}
	  	}
	  	return result;
	  }

	  /**
	   * BuildCacheItem add BuildMap to the Map by Name
	   * 
	   */
	  public final void addItemMapByName(final String name, final IBuildMap item)
    {
	  	// A null name or item is stored as given. The by-object contains methods skip null values.
	  	if (this.hasItemMapByName) this.itemMapByName.put(name, item);
	  }

	  /**
	   * BuildCacheItem add BuildMap to the Map by UUID
	   * 
	   */
	  public final void addItemMapByUuid(final String uuid, final IBuildMap item)
	  {
  		if (this.hasItemMapByUuid) this.itemMapByUuid.put(uuid, item);
	  }
    
    /**
     * BuildCacheItem add All BuildMap to the List
     *
     * @param items
     * @return boolean
     */
    public final boolean addAllItemList(final List<IBuildMap> items)
    {
        boolean result = false;
        if (this.hasItemList)
        {
            synchronized (this.itemList)
            {
                // Matches for every incoming item are dropped before the append. Duplicates inside
                // items itself are still all appended.
                for (IBuildMap item : items)
                {
                    if (this.itemList.contains(item))
                    {
                        this.itemList.removeAny(item);
                    }
                }
                // Returns false when items is empty, because nothing was added.
                result = this.itemList.addAll(items);
            }
        }
        return result;
    } // addAllItemList

	  /**
	   * BuildCacheItem add All BuildMap to the Map by name
	   *
	   * @param items
	   */
	  public final void addAllItemMapByName(final Map<String, IBuildMap> items)
	  {
	  	// Keys are taken as given and are not recomputed with getFileId.
	  	if (this.hasItemMapByName) this.itemMapByName.putAll(items);
	  }

	  /**
	   * BuildCacheItem add All BuildMap to the Map by UUID
	   *
	   * @param items
	   */
	  public final void addAllItemMapByUuid(final Map<String, IBuildMap> items)
		{
	  	if (this.hasItemMapByUuid) this.itemMapByUuid.putAll(items);
		}

	  /**
	   * BuildCacheItem clear data
	   * 
	   */
	  public final void clear()
		{
	  	this.clearItemList();
	  	this.clearItemMapByName();
	  	this.clearItemMapByUuid();
	  	// Also drops the platform entries, which the single-store clear methods leave in place.
	  	this.clearPlatformEntry();
	  } // clear

	  /**
	   * BuildCacheItem clear List
	   * 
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
	  } // clearItemList

	  /**
	   * BuildCacheItem clear Map by Name
	   * 
	   */
	  public final void clearItemMapByName()
		{
	  	if (this.hasItemMapByName) this.itemMapByName.clear();
	  } // clearItemMapByName

	  /**
	   * BuildCacheItem clear Map by UUID
	   * 
	   */
	  public final void clearItemMapByUuid()
		{
	  	if (this.hasItemMapByUuid) this.itemMapByUuid.clear();
	  } // clearItemMapByUuid

	  /**
	   * BuildCacheItem exists - containsKey by BuildMap Object
	   * 
	   */
	  public final boolean contains(final IBuildMap item)
		{
	  	boolean result = false;
	  	// Uses the same store order as get(IBuildMap), so the answer reflects only the first
	  	// enabled store.
	  	if (this.hasItemList) result = this.itemListContains(item);
	  	else if (this.hasItemMapByName) result = this.itemMapByNameContains(item);
	  	else result = this.itemMapByUuidContains(item);
	  	return result;
	  } // contains

	  /**
	   * BuildCacheItem exists - containsKey by String
	   * 
	   */
	  public final boolean contains(final String item)
		{
	  	// Routed the same way as get(String).
	  	if (Verification.isUUID(item)) return containsUuid(item);
	  	else return containsName(item);
	  }

	  /**
	   * BuildCacheItem exists - containsKey by UUID
	   * 
	   */
	  public final boolean contains(final UUID item)
		{
    	return containsUuid(item.getUuidValue());
	  } // contains
	  
    /**
     * Verifies each item in the list exists in the BuildCache
     *
     * @param itemList
     * @return boolean
     */
    public final boolean containsAll(List<?> itemList)
    {
        boolean result = false;
        // A null or empty list gives false, not true.
        if (itemList != null && itemList.size() > 0)
        {
            boolean search = true;
            Iterator<?> iterator = itemList.iterator();
            // the search stops at the first null entry
            Object next;
            
            // The type of the first entry decides how every entry is checked, and each later entry
            // is cast to that type without a check. The loop ends at the first entry that is
            // absent or null. With ["a", "b", null, "zzz"], where "a" and "b" are present, the
            // result is true and "zzz" is never looked at. A null first entry matches no type, so
            // the result is false.
            if (itemList.get(0) instanceof IBuildMap) while (search && iterator.hasNext() && (next = iterator.next()) != null) search = this.contains((IBuildMap)next);
            else if (itemList.get(0) instanceof UUID) while (search && iterator.hasNext() && (next = iterator.next()) != null) search = this.contains((UUID)next);
            else if (itemList.get(0) instanceof String)
            {
                // Only the first String is tested with Verification.isUUID. A list that starts
                // with a UUID string is looked up by UUID throughout, even if later entries are
                // names.
                if (Verification.isUUID((String)itemList.get(0))) while (search && iterator.hasNext() && (next = iterator.next()) != null) search = this.containsUuid((String)next);
                else while (search && iterator.hasNext() && (next = iterator.next()) != null) search = this.containsName((String)next);
            }
            else search = false;
            
            result = search;
        }
        return result;
    } // containsAll
    
	  /**
	   * BuildCacheItem exists - containsKey by Name
	   * 
	   */
	  public final boolean containsName(final String name)
		{
    	boolean result = false;
    	// Same fallback order as getName.
    	if (this.hasItemMapByName) result = this.itemMapByNameContains(name);
    	else result = this.itemListContainsName(name);
    	return result;
	  } // containsName

	  /**
	   * BuildCacheItem exists - containsKey by UUID
	   * 
	   */
	  public final boolean containsUuid(final String uuid)
		{
    	boolean result = false;
    	// Same fallback order as getUuid.
    	if (this.hasItemMapByUuid) result = this.itemMapByUuidContains(uuid);
    	else result = this.itemListContainsUuid(uuid);
    	return result;
	  } // containsUuid

	  /**
	   * BuildCacheItem exists - List contains by BuildMap Object
	   */
	  public final boolean itemListContains(final IBuildMap item)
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
	  } // itemListContains

	  /**
	   * BuildCacheItem exists - List contains by Name
	   * 
	   */
	  public final boolean itemListContainsName(final String name)
		{
    	boolean result = false;
    	if (name != null)
      {
        // Without a list, the UUID map's values are scanned. With neither, the result is false.
        if (this.hasItemList)
        {
        		synchronized (this.itemList)
        		{
            		for (IBuildMap item : this.itemList)
            		{
            			if (name.equals(this.getFileId(item.getBuildableFile())))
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
                for (IBuildMap item : this.itemMapByUuid.values())
                {
            			if (name.equals(this.getFileId(item.getBuildableFile())))
            			{
            				result = true;
            				break;
            			}
                }
        		}
        }
      }
      return result;
	  } // itemListContainsName

	  /**
	   * BuildCacheItem exists - List contains by UUID
	   * 
	   */
	  public final boolean itemListContainsUuid(final String uuid)
		{
	  	boolean result = false;
	  	if (uuid != null)
    	{
    		// Without a list, the name map's values are scanned. With neither, the result is
    		// false.
    		if (this.hasItemList)
        {
        		synchronized (this.itemList)
        		{
            		for (IBuildMap item : this.itemList)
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
                for (IBuildMap item : this.itemMapByName.values())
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
	  } // itemListContainsUuid

	  /**
	   * BuildCacheItem exists - Map contains by Name
	   * 
	   */
	  public final boolean itemMapByNameContains(final String name)
		{
	    boolean result = false;
	    if (this.hasItemMapByName) result = this.itemMapByName.containsKey(name);
	    return result;
	  } // itemMapByNameContains

	  /**
	   * BuildCacheItem exists - Map contains by BuildMap Object
	   * 
	   */
	  public final boolean itemMapByNameContains(final IBuildMap itemArg)
		{
	    boolean result = false;
	    if (this.hasItemMapByName)
	    {
	    		synchronized (this.itemMapByName)
	    		{
	        		for (IBuildMap item : this.itemMapByName.values())
	        		{
	        			// Null values are skipped because putAll and addItemMapByName accept them.
	        			if (item == null) continue;
	        			if (item.sameItemId(itemArg))
	        			{
	        				result = true;
	        				break;
	        			}
	        		}
	    		}
	    }
	    return result;
	  } // itemMapByNameContains

	  /**
	   * BuildCacheItem exists - Map contains by UUID
	   * 
	   */
	  public final boolean itemMapByUuidContains(final String uuid)
		{
    	boolean result = false;
    	if (this.hasItemMapByUuid)	result = this.itemMapByUuid.containsKey(uuid);
    	return result;
	  } // itemMapByUuidContains

	  /**
	   * BuildCacheItem exists - Map contains by BuildMap Object
	   * 
	   */
	  public final boolean itemMapByUuidContains(final IBuildMap itemArg)
		{
    	boolean result = false;
    	if (this.hasItemMapByUuid)
    	{
    		synchronized (this.itemMapByUuid)
    		{
        		for (IBuildMap item : this.itemMapByUuid.values())
        		{
        			if (item == null) continue;
        			if (item.sameItemId(itemArg))
        			{
        				result = true;
        				break;
        			}
        		}
    		}
    	}
    	return result;
	  } // itemMapByUuidContains

	  /**
	   * BuildCacheItem remove - object from List
	   * 
	   */
	  public final boolean removeItemList(final IBuildMap item)
		{
	  	boolean result = false;
	  	if (this.hasItemList)
	  	{
	  		synchronized (this.itemList)
	  		{
	  			// Only the list is changed. Map entries for the same build map stay until they are
	  			// removed by key.
	  			result = this.itemList.remove(item);
	  		}
	  	}
	  	return result;
    }
    
    
	  /**
	   * BuildCacheItem remove - object from Map
	   * 
	   */
	  public final void removeItemMapByName(final String name)
		{
	  	// Removes by key only, so for a file without full state the key is its UUID string.
	  	if (this.hasItemMapByName) this.itemMapByName.remove(name);
		}

	  /**
	   * BuildCacheItem remove - object from Map
	   * 
	   */
	  public final void removeItemMapByUuid(final String uuid)
		{
	  	if (this.hasItemMapByUuid) this.itemMapByUuid.remove(uuid);
  	} // removeItemMapByUuid
} // BuildCacheItemBuildMap
