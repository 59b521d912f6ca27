package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildCacheItemId;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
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

public class BuildCacheItemVersion implements 
					IBuildCacheItem<ISystemDefinition>,
					IBuildCacheItemId<ISystemDefinition>, 
					IBuildCachePlatform<ISystemDefinition> {

	/**
	 * 
	 * Strategy Design Pattern
	 * 
	 * Conditional Methods
	 * 
	 * The Strategy Design Pattern is used to decide which collections to
	 * use depending on the requirements given by the class that creates the
	 * instance of this one. The conditions of which Strategy to use are coded
	 * in each method. The following are the Strategies:
	 * 
	 * 1. - ItemArrayList - HashMap by Name - HashMap by UUID
	 * 
	 * Constructor
	 * 
	 * For this constructor, the Strategies are set by reading the arguments.
	 * It's up to the implementer of this class to be careful when sending the
	 * values. This constructor can be risky to use as referencing the
	 * Strategies can be done incorrectly with the wrong arguments.
	 */
	public BuildCacheItemVersion(final boolean hasItemList,
						   final boolean hasItemMapByName,
						   final boolean hasItemMapByUuid)
		throws TeamRepositoryException {
		/* Track which collections will be used. */
		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;
		if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
			throw new TeamRepositoryException (NLS.bind (Common.COMMON_BUILDCACHE_ITEM_EMPTY,
					this.getClass ().getSimpleName (), new Object [0]));
		}else {
			/* Create the data collections now that the requirements are known, which data
			 * structure is needed to be built. */
			if (this.hasItemList) {
				// Collections whose flag is off stay null. Every accessor below tests the matching
				// flag before touching a collection.
				this.itemList = (ItemArrayList<ISystemDefinition>) new ItemArrayList<ISystemDefinition>();
			}
			if (this.hasItemMapByName) {
				this.itemMapByName = Collections.synchronizedMap (new HashMap<String, ISystemDefinition>());
			}
			if (this.hasItemMapByUuid) {
				this.itemMapByUuid = Collections.synchronizedMap (new HashMap<String, ISystemDefinition>());
			}
		}
		return;
	}

	private final Set<Integer> usages = new HashSet<Integer>();

	/**
	 * Adding a usage twice has no effect, since the usages are a set.
	 */
	public final void addUsage (int usage) {
		this.usages.add (Integer.valueOf (usage));
		return;
	}
	public final boolean hasUsage (int usage) {
		return this.usages.contains (Integer.valueOf (usage));
	}
	/**
	 * This replaces every earlier usage with the single one given, unlike addUsage.
	 */
	public final void setUsage (int usage) {
		this.usages.clear ();
		this.usages.add (Integer.valueOf (usage));
		return;
	}

	/**
	 * This map has no lock and is separate from the item collections. Only clear and
	 * clearPlatformEntry empty it.
	 */
	private final Map<Platform, Map<Integer, List<ISystemDefinition>>> platformLists =
			new HashMap<Platform, Map<Integer, List<ISystemDefinition>>>();

	/**
	 * Null comes back when the platform is unknown, when the usage is unknown, or when a null list
	 * was stored. Use hasPlatformEntry to tell these apart.
	 */
	public final List<ISystemDefinition> getPlatformEntry (Platform platform, Integer usage) {
		if (this.platformLists.containsKey (platform)) {
			return this.platformLists.get (platform).get (usage);
		}else {
			return  null;
		}
	}
	public final void clearPlatformEntry () {
		this.platformLists.clear ();
		return;
	}
	public final boolean hasPlatformEntry (Platform platform) {
		// This is true once any usage was set for the platform, even if the stored list is null.
		return this.platformLists.containsKey (platform);
	}
	public final boolean hasPlatformEntry (Platform platform, Integer usage) {
		if (this.platformLists.containsKey (platform)) {
			return this.platformLists.get (platform).containsKey (usage);
		}else {
			return  false;
		}
	}
	/**
	 * The caller's list is stored as given, so later changes to it show through getPlatformEntry.
	 * A second call with the same platform and usage replaces the earlier list.
	 */
	public final void setPlatformEntry (Platform platform, Integer usage, List<ISystemDefinition> items) {
		if (!this.platformLists.containsKey (platform)) {
			this.platformLists.put (platform, new HashMap<Integer, List<ISystemDefinition>>());
		}
		this.platformLists.get (platform).put (usage, items);
		return;
	}

	/**
	 * Repository Getter
	 */
	public final ITeamRepository getRepository() {
		return this.repository;
	}

	/**
	 * Process Area Getter
	 */
	public final IProcessAreaHandle getProcessArea() {
		return this.processArea;
	}

	/**
	 * Item Handle Getter
	 */
	public final IItemHandle getItemHandle() {
		return this.itemHandle;
	}

	/**
	 * Repository ID Getter
	 */
	public final String getRepositoryId() {
		return this.repositoryId;
	}

	/**
	 * Process Area ID Getter
	 */
	public final String getProcessAreaId() {
		return this.processAreaId;
	}

	/**
	 * Item Handle ID Getter
	 */
	public final String getItemHandleId() {
		return this.itemHandleId;
	}

	/**
	 * List Getter
	 */
	public final List<?> getList() {
		return this.itemList;
	}

	/**
	 * List-Specific Getter
	 * Entire List
	 */
	public final List<ISystemDefinition> getItemList() {
		// This is the live internal list, or null when the list is not in use. Changes made
		// through it do not reach the maps.
		return this.itemList;
	}

	/**
	 * Map-Specific Getter
	 * Entire Map
	 * String (Name)
	 */
	public final Map<String, ISystemDefinition> getItemMapByName() {
		// This is the live internal map, or null when it is not in use. Changes made through it do
		// not reach the list or the other map.
		return this.itemMapByName;
	}

	/**
	 * Map-Specific Getter
	 * Entire Map
	 * String (UUID)
	 */
	public final Map<String, ISystemDefinition> getItemMapByUuid() {
		// This is the live internal map, or null when it is not in use.
		return this.itemMapByUuid;
	}

	/**
	 * Get using an Item 
	 */ 
	@Override
	public final ISystemDefinition get (ISystemDefinition item) {
		// The list is tried first, then the name map, then the UUID map. Only the first enabled
		// collection is asked, and a miss there is not retried elsewhere.
		ISystemDefinition result = null;
		if (this.hasItemList) {
			result = this.getItemList (item);
		}else if (this.hasItemMapByName) {
			result = this.getItemMapByName (item);
		}else {
			result = this.getItemMapByUuid (item);
		}
		/* strategy */
		/* if (List == true) use list */
		/* else use map-by-name */
		/* else use map-by-uuid */

		return result;
	}

	/**
	 * Get using any String 
	 */ 
	@Override
	public final ISystemDefinition get (String item) {
		// The string's shape picks the lookup, so a name that looks like a UUID is searched as a
		// UUID.
		if (Verification.isUUID (item)) {
			return this.getUuid (item);
		}else {
			return this.getName (item);
		}
	}

	/**
	 * Get using an Item ID as a String
	 * 
	 * @param id  Item ID as a String
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getId (String id) {
		return this.getItemListById (id);
	}

	/**
	 * Get using an Item Name as a String
	 * 
	 * @param name  Item Name as a String
	 */
	@Override
	public final ISystemDefinition getName (String name) {
		ISystemDefinition result = null;
		if (this.hasItemMapByName) {
			result = this.getItemMapByName (name);
		}else {
			// Without the name map, names are found by scanning the list, or the UUID map's values
			// if there is no list.
			result = this.getItemListByName (name);
		}

		/* strategy */
		/* if (Map-by-name == true) use map-by-name */
		/* else use list */

		return result;
	}

	/**
	 * Get using an Item UUID as a String
	 * 
	 * @param uuid  Item UUID as a String
	 */
	@Override
	public final ISystemDefinition getUuid (String uuid) {
		ISystemDefinition result = null;
		if (this.hasItemMapByUuid) {
			result = this.getItemMapByUuid (uuid);
		}else {
			// Without the UUID map, the list is scanned, or the name map's values if there is no
			// list.
			result = this.getItemListByUuid (uuid);
		}

		/* strategy */
		/* if (Map-by-uuid == true) use map-by-uuid */
		/* else use list */

		return result;
	}

	/*
	 * Internal Specific Getter
	 * Internal Specific Getter 
	 */
	
	/**
	 * Internal List-Specific Getter
	 * Internal List-Specific Getter 
	 * 
	 * @param location
	 * @return  The Item at the location
	 */
	@Override
	public final ISystemDefinition getItemList (int location) {
		ISystemDefinition result = null;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				// Only the upper bound is checked. A location at or past the end gives null.
				if (location < this.itemList.size ()) {
					result =  this.itemList.get (location);
				}
			}
		}
		return result;
	}

	/**
	 * Internal List-Specific Getter 
	 * Internal List-Specific Getter 
	 * 
	 * @param item
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemList (ISystemDefinition item) {
		ISystemDefinition result = null;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = this.itemList.get (item);
			}
		}
		return result;
	}

	/**
	 * Internal List-Specific Getter 
	 * Internal List-Specific Getter 
	 * 
	 * @param id  Item ID as a String
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemListById (String id) {
		ISystemDefinition result = null;

		// A null id matches nothing. Only the list, or else the UUID map, is scanned. With only
		// the name map in use the result is always null.
		if (id != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (ISystemDefinition item : this.itemList) {
						// Every cached item must be an IVersionDefinition, or this cast throws
						// ClassCastException.
						if (id.equals (((IVersionDefinition)item).getId ())) {
							result = item;
							break;
						}
					}
				}
			}else if (this.hasItemMapByUuid) {
				// A synchronizedMap locks single calls by itself, but walking its values needs the
				// map's own lock held for the whole loop. Without it, a concurrent put from
				// another thread can break the iteration.
				synchronized (this.itemMapByUuid) {
					for (ISystemDefinition item : this.itemMapByUuid.values ()) {
						if (id.equals (((IVersionDefinition)item).getId ())) {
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
	 * List-Specific Getter 
	 * String (Name)
	 * 
	 * @param name  Item Name as a String
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemListByName (String name) {
		ISystemDefinition result = null;

		if (name != null) {
			if (this.hasItemList) {
				synchronized (this.itemList)  {
					for (ISystemDefinition item : this.itemList) {
						if (name.equals (item.getName ())) {
							result = item;
							break;
						}
					}
				}
			}else if (this.hasItemMapByUuid) {
				synchronized (this.itemMapByUuid) {
					for (ISystemDefinition item : this.itemMapByUuid.values ()) {
						if (name.equals (item.getName ())) {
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
	 * List-Specific Getter 
	 * String (UUID)
	 * 
	 * @param uuid  Item UUID as a String
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemListByUuid (String uuid) {
		ISystemDefinition result = null;

		if (uuid != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (ISystemDefinition item : this.itemList) {
						if (uuid.equals (item.getItemId ().getUuidValue ())) {
							result = item;
							break;
						}
					}
				}
			}else if (this.hasItemMapByName) {
				synchronized (this.itemMapByName) {
					for (ISystemDefinition item : this.itemMapByName.values ()) {
						if (uuid.equals (item.getItemId ().getUuidValue ())) {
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
	 * Map-Specific Getter 
	 * String (Name)
	 * 
	 * @param name  Item Name as a String
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemMapByName (String name) {
		ISystemDefinition result = null;

		if (this.hasItemMapByName) {
			result = this.itemMapByName.get (name);
		}

		return result;
	}

	/**
	 * Map-Specific Getter 
	 * Item (Name Map)
	 * 
	 * @param itemArg
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemMapByName (ISystemDefinition itemArg) {
		ISystemDefinition result = null;

		if (this.hasItemMapByName) {
			synchronized (this.itemMapByName) {
				for (ISystemDefinition item : this.itemMapByName.values ()) {
					// itemArg is the receiver of sameItemId, so it must not be null.
					if (itemArg.sameItemId (item)) {
						result = item;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Map-Specific Getter 
	 * String (UUID)
	 * 
	 * @param uuid
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemMapByUuid (String uuid)
	{
		ISystemDefinition result = null;

		if (this.hasItemMapByUuid) {
			result = this.itemMapByUuid.get (uuid);
		}

		return result;
	}

	/**
	 * Map-Specific Getter 
	 * Item (UUID Map)
	 * 
	 * @param itemArg
	 * @return  The Item
	 */
	@Override
	public final ISystemDefinition getItemMapByUuid (ISystemDefinition itemArg) {
		ISystemDefinition result = null;

		if (this.hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				for (ISystemDefinition item : this.itemMapByUuid.values ()) {
					// itemArg is the receiver of sameItemId, so it must not be null.
					if (itemArg.sameItemId (item)) {
						result = item;
						break;
					}
				}
			}
		}

		return result;
	}

	/*
	 * Data Tag Methods
	 * Data Tag Methods 
	 */

	/**
	 * Checks to see if a Repository was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	public final boolean hasRepository() {
		// This only tests for non-null. Passing null to the setter makes it false again.
		if (this.repository != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a Process Area was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	public final boolean hasProcessArea() {
		if (this.processArea != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a Item Handle was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	public final boolean hasItemHandle() {
		if (this.itemHandle != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a Repository ID was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	public final boolean hasRepositoryId() {
		if (this.repositoryId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a Process Area ID was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	public final boolean hasProcessAreaId() {
		if (this.processAreaId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a Item Handle ID was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	public final boolean hasItemHandleId() {
		if (this.itemHandleId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a List was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	@Override
	public final boolean hasItemList() {
		return this.hasItemList;
	}

	/**
	 * Checks to see if a Map@String was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	@Override
	public final boolean hasItemMapByName() {
		return this.hasItemMapByName;
	}

	/**
	 * Checks to see if a Map@UUID was used for this
	 * 
	 * @return true If this data had one
	 * @return false If this data didn't had one
	 */
	@Override
	public final boolean hasItemMapByUuid() {
		return this.hasItemMapByUuid;
	}

	/*
	 * Data Status Methods
	 * Data Status Methods 
	 */
	/** Partial Data */
	private boolean partial;

	/** Partial Data Flag
	 * @return <b>true</b> - if this is partial data.
	 * @return <b>false</b> - if this is not partial data.
	 */
	public final boolean isPartial()
	{
		return this.partial;
	}

	/** Standard Data */
	private boolean standard;

	/** Standard Data Flag
	 * @return <b>true</b> - if this is standard data.
	 * @return <b>false</b> - if this is not standard data.
	 */
	public final boolean isStandard()
	{
		return this.standard;
	}

	/** Complete Data */
	private boolean complete;

	/** Complete Data Flag
	 * @return <b>true</b> - if this is complete data.
	 * @return <b>false</b> - if this is not complete data.
	 */
	public final boolean isComplete()
	{
		return this.complete;
	}

	/**
	 * Empty Methods
	 * Empty Methods 
	 */

	/**
	 * Checks to see if all collections are empty
	 * 
	 * @return  true  if all the collections haven't any data
	 * @return  false  if any collections have data
	 */
	public final boolean isEmpty() {
		// Collections not in use count as empty. The platform entries are not looked at.
		if (this.isItemListEmpty () && this.isItemMapByNameEmpty () && this.isItemMapByUuidEmpty ()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if the List collection is empty.
	 * 
	 * @return  true  if the collection is empty or not used
	 * @return false  if the collection is not empty
	 */
	public final boolean isItemListEmpty() {
		boolean result = true;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = (this.itemList.size () == 0)? true : false;
			}
		}
		return result;
	}
	
	/**
	 * Checks to see if the Map@String collection is empty.
	 * 
	 * @return  true  if the collection is empty or not used
	 * @return false  if the collection is not empty
	 */
	public final boolean isItemMapByNameEmpty() {
		// The size call takes the wrapper's lock by itself, so no extra synchronized block is
		// needed.
		return (this.hasItemMapByName)? this.itemMapByName.size () == 0 : true;
	}
	
	/**
	 * Checks to see if the Map@UUID collection is empty.
	 * 
	 * @return  true  if the collection is empty or not used
	 * @return false  if the collection is not empty
	 */
	public final boolean isItemMapByUuidEmpty() {
		return (this.hasItemMapByUuid)? this.itemMapByUuid.size () == 0 : true;
	}

	/** Data used in Repository */
	private ITeamRepository repository;
	/** Data used in Process Area */
	private IProcessAreaHandle processArea;
	/** Data used in Item Handle */
	private IItemHandle itemHandle;
	/** Data's Repository ID */
	private String repositoryId;
	/** Data's Process Area ID */
	private String processAreaId;
	/** Data's Item Handle ID */
	private String itemHandleId;

	/** Uses the data collection List */
	private final boolean hasItemList;
	/** Uses the data collection HashMap by Name */
	private final boolean hasItemMapByName;
	/** Uses the data collection HashMap by UUID */
	private final boolean hasItemMapByUuid;

	/** Data collection List */
	private ItemArrayList<ISystemDefinition> itemList;
	/** Data collection HashMap by Name */
	private Map<String, ISystemDefinition> itemMapByName;
	/** Data collection HashMap by UUID */
	private Map<String, ISystemDefinition> itemMapByUuid;

	/**
	 * Setter 
	 */
	/** Repository is now in use */
	public final void setRepository(ITeamRepository repository) {
		this.repository = repository;
		return;
	}

	/** Process Area is now in use */
	public final void setProcessArea(IProcessAreaHandle processArea) {
		this.processArea = processArea;
		return;
	}

	/** Item Handle is now in use */
	public final void setItemHandle(IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
		return;
	}

	/** Repository ID is now in use */
	public final void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
		return;
	}

	/** Process Area ID is in use */
	public final void setProcessAreaId(String processAreaId) {
		this.processAreaId = processAreaId;
		return;
	}

	/** Item Handle ID is in use */
	public final void setItemHandleId(String itemHandleId) {
		this.itemHandleId = itemHandleId;
		return;
	}


	/** Partial Data Setter */
	public final void setPartial() {
		// After any of the three setters exactly one status flag is true. Until one is called all
		// three are false.
		this.partial = true;
		this.standard = false;
		this.complete = false;
		return;
	}

	/** Standard Data Setter */
	public final void setStandard() {
		this.partial = false;
		this.standard = true;
		this.complete = false;
		return;
	}

	/** Complete Data Setter */
	public final void setComplete() {
		this.partial = false;
		this.standard = false;
		this.complete = true;
		return;
	}

	/*
	 * Collection-Specific Setter
	 * Collection-Specific Setter 
	 */
	/**
	 * List (Override)
	 * (Assign/Replace) the entire List
	 * 
	 * @param itemList
	 */
	public final void setItemList(List<ISystemDefinition> itemList) {
		// The list is cleared before the copy. Passing the list returned by getItemList, which is
		// this same object, would leave it empty. When the list is not in use the argument is
		// ignored.
		if (this.hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear ();
				this.itemList.addAll (itemList);
			}
		}
		return;
	}

	/**
	 * Map by Name (Override)
	 * Map (Assign/Replace) the entire Map
	 * 
	 * @param itemMapByName
	 */
	public final void setItemMapByName(Map<String, ISystemDefinition> itemMapByName) {
		// The map is cleared before putAll. Passing the map returned by getItemMapByName, which is
		// this same object, would leave it empty. The argument is ignored when this map is not in
		// use.
		if (this.hasItemMapByName) {
			synchronized (this.itemMapByName) {
				this.itemMapByName.clear ();
				this.itemMapByName.putAll (itemMapByName);
			}
		}
		return;
	}

	/**
	 * Map by UUID (Override)
	 * Map (Assign/Replace) the entire Map
	 * 
	 * @param itemMapByUuid
	 */
	public final void setItemMapByUuid(Map<String, ISystemDefinition> itemMapByUuid) {
		// The map is cleared before putAll. Passing the map returned by getItemMapByUuid, which is
		// this same object, would leave it empty.
		if (this.hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear ();
				this.itemMapByUuid.putAll (itemMapByUuid);
			}
		}
		return;
	}

	/*
	 * Strategy Copies
	 * Strategy Copies 
	 */
	
	/**
	 * Copy of the List, if the List is used
	 * 
	 * @return  List, or null if the List is not used
	 */
	public final List<ISystemDefinition> toItemList() {
		List<ISystemDefinition> result = null;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result =  new ItemArrayList<ISystemDefinition>(this.itemList);
			}
		}
		return result;
	}
	
	/**
	 * Copy of the HashMap by Name, if it is used
	 * 
	 * @return   HashMap by Name, or null if it is not used
	 */
	public final Map<String, ISystemDefinition> toItemMapByName() {
		Map<String, ISystemDefinition> result = null;
		if (this.hasItemMapByName) {
			result = new HashMap<String, ISystemDefinition>(this.itemMapByName);
		}
		return result;
	}
	
	/**
	 * Copy of the HashMap by UUID, if it is used
	 * 
	 * @return  HashMap by UUID, or null if it is not used
	 */
	public final Map<String, ISystemDefinition> toItemMapByUuid() {
		Map<String, ISystemDefinition> result = null;
		if (this.hasItemMapByUuid) {
			result = new HashMap<String, ISystemDefinition>(this.itemMapByUuid);
		}
		return result;
	}

	/*
	 * Add Single Operation (All)
	 * Add Single Operation (All) 
	 */
	/**
	 * Add Single (Append), the Item to the Cache as applicable
	 * 
	 * @param item
	 */
	@Override
	public final void add (ISystemDefinition item) {

		// Each enabled collection gets the item, and they are not kept in step. Two items with the
		// same name replace each other in the name map, while the UUID map keeps both under their
		// different UUIDs. The item must be non-null whenever a map is in use.
		if (this.hasItemList) {
			this.addItemList (item);
		}
		if (this.hasItemMapByName) {
			this.addItemMapByName (item.getName (), item);
		}
		if (this.hasItemMapByUuid) {
			this.addItemMapByUuid (item.getItemId ().getUuidValue (), item);
		}
		
		/* strategy */
		/* if (List == enable)                add item to the List */
		/* if (Map by -Name == enable)        add name and item to Map by Name */
		/* if (Map by -UUID == enable)        add UUID and item to Map by UUID */

		return;
	}

	/*
	 * Add Single (Internal)
	 * Add Single (Internal) 
	 */
	/**
	 * Internal List
	 * Add Single Operation
	 * 
	 * @param item
	 * @return  <b>true</b> if it was added successfully, otherwise <b>false</b>.
	 */
	@Override
	public final boolean addItemList (ISystemDefinition item) {
		boolean result = false;

		if (this.hasItemList) {
			synchronized (this.itemList) {
				// The removeAny call runs first, so a re-added item replaces its earlier entry
				// instead of sitting beside it.
				this.itemList.removeAny (item);
				result = this.itemList.add (item);
			}
		}
		
		return result;
	}
	
	/**
	 * Internal Map (By Name)
	 * Add Single Operation
	 * 
	 * @param name
	 * @param item
	 */
	@Override
	public final void addItemMapByName (String name, ISystemDefinition item) {
		if (this.hasItemMapByName) {
			this.itemMapByName.put (name, item);
		}
		return;
	}
	
	/**
	 * Internal Map (By UUID)
	 * Add Single Operation
	 * 
	 * @param uuid
	 * @param item
	 */
	@Override
	public final void addItemMapByUuid (String uuid, ISystemDefinition item) {
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.put (uuid, item);
		}
		return;
	}

	/*
	 * Add All (Internal)
	 * Add All (Internal) 
	 */
	/**
	 * Internal List
	 * Add Every Operation
	 * 
	 * @param items
	 * @return  <b>true</b> if it was added successfully, otherwise <b>false</b>.
	 */
	@Override
	public final boolean addAllItemList (List<ISystemDefinition> items) {
		boolean result = false;

		if (this.hasItemList) {
			synchronized (this.itemList) {
				/* Delete the duplicate items before adding the new collection. */
				for (Object item : items) {
					// Only entries already in the list are dropped. Duplicates within the argument
					// itself are all added.
					if (this.itemList.contains (item)) {
						this.itemList.removeAny (item);
					}
				}
				/* Add the items to the List. */
				result = this.itemList.addAll (items);
			}
		}
		
		return result;
	}
	
	/**
	 * Internal Map (By Name)
	 * Add Every Operation
	 * 
	 * @param items
	 */
	@Override
	public final void addAllItemMapByName (Map<String, ISystemDefinition> items) {
		if (this.hasItemMapByName) {
			this.itemMapByName.putAll (items);
		}
		return;
	}
	
	/**
	 * Internal Map (By UUID)
	 * Add Every Operation
	 * 
	 * @param items
	 */
	@Override
	public final void addAllItemMapByUuid (Map<String, ISystemDefinition> items) {
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.putAll (items);
		}
		return;
	}


	/*
	 * Clear Operation (All)
	 * Clear Operation (All)
	 */
	/**
	 * Clears the entire Cache
	 */
	@Override
	public final void clear () {

		this.clearItemList ();
		this.clearItemMapByName ();
		this.clearItemMapByUuid ();
		// Platform entries are dropped too. The usages and the partial, standard and complete
		// flags are kept.
		this.clearPlatformEntry ();
		
		/* strategy */
		/* if (List == enable) delete all the items from the List */
		/* if (Map by -Name == enable) delete all the items from the Map by Name */
		/* if (Map by -UUID == enable) delete all the items from the Map by UUID */

		return;
	}

	/*
	 * Clear Operation (Internal)
	 * Clear Operation (Internal) 
	 */
	/**
	 * Internal List
	 * Clear Operation
	 */
	public final void clearItemList () {

		if (this.hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear ();
			}
		}

		return;
	}

	/**
	 * Internal Map (By Name)
	 * Clear Operation
	 */
	public final void clearItemMapByName () {

		if (this.hasItemMapByName) {
			this.itemMapByName.clear ();
		}

		return;
	}

	/**
	 * Internal Map (By UUID)
	 * Clear Operation
	 */
	public final void clearItemMapByUuid () {

		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.clear ();
		}

		return;
	}

	/*
	 * Contains - General Method (All)
	 * Contains - General Method (All)
	 */
	/**
	 * Does the Cache contains this item, directly or from it's Item ID
	 * 
	 * @param item
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean contains (ISystemDefinition item) {
		// The collection is picked in the same order as get. Only the first enabled one is asked.
		boolean result = false;

		if (this.hasItemList) {
			result = this.itemListContains (item);
		}else if (this.hasItemMapByName) {
			result = this.itemMapByNameContains (item);
		}else {
			result = this.itemMapByUuidContains (item);
		}

		/* strategy */
		/* if (List == enable) use list */
		/* else use map-by-name */
		/* else use map-by-uuid */

		return result;
	}

	/**
	 * Does the Cache contains this item, from it's UUID or name
	 * 
	 * @param item
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean contains (String item) {
		// The string's shape picks the lookup, so a name shaped like a UUID is checked as a UUID.
		if (Verification.isUUID (item)) {
			return this.containsUuid (item);
		}else {
			return this.containsName (item);
		}		
	}

	/**
	 * Does the Cache contains this item, from it's UUID
	 * 
	 * @param item
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean contains (UUID item) {
		// The UUID must not be null.
		return this.containsUuid (item.getUuidValue ());
	}

	/**
	 * Does the Cache contains all these items, given as Items, UUIDs, or UUID or name Strings. One or More
	 * 
	 * @param itemList
	 * @return  <b>true</b> if they are all in the Cache, otherwise <b>false</b>.
	 */
	public final boolean containsAll (List<?> itemList) {
		boolean result = false;

		// A null or empty list gives false, not true.
		if (itemList != null && itemList.size () > 0) {
			
			boolean search = true;
			
			Iterator<?> iterator = itemList.iterator ();
			Object next;
			// The class of the first element picks one branch for the whole list, so every element
			// must share that type. A list mixing, say, an ISystemDefinition with a String fails
			// with ClassCastException on the cast.
			if (itemList.get (0) instanceof ISystemDefinition) {
				// A null element ends the loop without changing search, so the answer then covers
				// only the elements before it.
				while (search && iterator.hasNext() && (next = iterator.next ()) != null) {
					search = this.contains ((ISystemDefinition)next);
				}
			}else if (itemList.get (0) instanceof UUID) {
				while (search && iterator.hasNext() && (next = iterator.next ()) != null) {
					search = this.contains ((UUID)next);
				}
			}else if (itemList.get (0) instanceof String) {
				// Whether the first string looks like a UUID decides the lookup for every string.
				// For example, a UUID followed by a name checks both as UUIDs.
				if (Verification.isUUID ((String)itemList.get (0))) {
					while (search && iterator.hasNext() && (next = iterator.next ()) != null) {
						search = this.containsUuid ((String)next);
					}
				}else {
					while (search && iterator.hasNext() && (next = iterator.next ()) != null) {
						search = this.containsName ((String)next);
					}
				}
			}else {
				// Elements of any other type never match, so the whole answer is false.
				search = false;
			}

			result = search;
		}

		return result;
	}

	/**
	 * Does the Cache contains this item, directly or from it's Item ID
	 * 
	 * @param id
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean containsId (String id) {
		// Ids are found only in the list or the UUID map. With only the name map in use this is
		// always false.
		return this.itemListContainsId (id);
	}

	/**
	 * Does the Cache contains this item, directly or from it's name
	 * 
	 * @param name
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean containsName (String name) {
		boolean result = false;
		// Without the name map, the list is scanned, or the UUID map's values if there is no list.
		if (this.hasItemMapByName) {
			result = this.itemMapByNameContains (name);
		}else {
			result = this.itemListContainsName (name);
		}

		/* strategy */
		/* if (Map-by-name == true) use map-by-name */
		/* else use list */

		return result;
	}

	/**
	 * Does the Cache contains this item, directly or from it's UUID
	 * 
	 * @param uuid
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean containsUuid (String uuid) {
		boolean result = false;
		// Without the UUID map, the list is scanned, or the name map's values if there is no list.
		if (this.hasItemMapByUuid) {
			result = this.itemMapByUuidContains (uuid);
		}else {
			result = this.itemListContainsUuid (uuid);
		}

		/* strategy */
		/* if (Map-by-uuid == true) use map-by-uuid */
		/* else use list */

		return result;
	}

	/*
	 * Contains - Specific Methods (Internal)
	 * Contains - Specific Methods (Internal) 
	 */
	/**
	 * Does the Cache-embedded List contains this item
	 * 
	 * @param item
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean itemListContains (ISystemDefinition item)
	{
		boolean result = false;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = this.itemList.contains (item);
			}
		}
		return result;
	}

	/**
	 * Does the Cache-embedded List contains this item, directly or from it's Item ID
	 * 
	 * @param id  Item ID as a String
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean itemListContainsId (String id) {
		boolean result = false;

		if (id != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (ISystemDefinition item : this.itemList) {
						if (id.equals (((IVersionDefinition)item).getId ())) {
							result = true;
							break;
						}
					}
				}
			}else if (this.hasItemMapByUuid) {
				synchronized (this.itemMapByUuid) {
					for (ISystemDefinition item : this.itemMapByUuid.values ()) {
						if (id.equals (((IVersionDefinition)item).getId ())) {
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
	 * Does the Cache-embedded List contains this item, directly or from it's name
	 * 
	 * @param name  Item Name as a String
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean itemListContainsName (String name) {
		boolean result = false;

		if (name != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (ISystemDefinition item : this.itemList) {
						if (name.equals (item.getName ())) {
							result = true;
							break;
						}
					}
				}
			}else if (this.hasItemMapByUuid) {
				synchronized (this.itemMapByUuid) {
					for (ISystemDefinition item : this.itemMapByUuid.values ()) {
						if (name.equals (item.getName ())) {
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
	 * Does the Cache-embedded List contains this item, directly or from it's UUID
	 * 
	 * @param uuid  Item UUID as a String
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean itemListContainsUuid (String uuid) {
		boolean result = false;

		if (uuid != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (ISystemDefinition item : this.itemList) {
						if (uuid.equals (item.getItemId ().getUuidValue ())) {
							result = true;
							break;
						}
					}
				}
			}else if (this.hasItemMapByName) {
				synchronized (this.itemMapByName) {
					for (ISystemDefinition item : this.itemMapByName.values ()) {
						if (uuid.equals (item.getItemId ().getUuidValue ())) {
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
	 * Does the Cache-embedded HashMap (by Name) contains this item by it's Name
	 * 
	 * @param name
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean itemMapByNameContains (String name) {
		boolean result = false;

		if (this.hasItemMapByName) {
			result = this.itemMapByName.containsKey (name);
		}

		return result;
	}

	/**
	 * Does the Cache-embedded HashMap (by Name) contains this item, directly or from it's Item ID
	 * 
	 * @param itemArg
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean itemMapByNameContains (ISystemDefinition itemArg) {
		boolean result = false;

		if (this.hasItemMapByName) {
			synchronized (this.itemMapByName) {
				for (ISystemDefinition item : this.itemMapByName.values ()) {
					// Null values in the map are skipped here, so sameItemId is never called on
					// null.
					if (item != null && item.sameItemId (itemArg)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Does the Cache-embedded HashMap (by UUID) contains this item by it's UUID
	 * 
	 * @param uuid
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	public final boolean itemMapByUuidContains (String uuid)
	{
		boolean result = false;

		if (this.hasItemMapByUuid) {
			result = this.itemMapByUuid.containsKey (uuid);
		}

		return result;
	}

	/**
	 * Does the Cache-embedded HashMap (by UUID) contains this item, directly or from it's Item ID
	 * 
	 * @param itemArg
	 * @return  <b>true</b> if it is in the Cache, otherwise <b>false</b>.
	 */
	@Override
	public final boolean itemMapByUuidContains (ISystemDefinition itemArg)
	{
		boolean result = false;

		if (this.hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				for (ISystemDefinition item : this.itemMapByUuid.values ()) {
					if (item != null && item.sameItemId (itemArg)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
	
	/*
	 * Remove Methods
	 * Remove Methods 
	 */

	/*
	 * Remove Single Operation (Internal)
	 * Remove Single Operation (Internal) 
	 */
	/**
	 * Internal List
	 * Remove Single Operation
	 * 
	 * @param item
	 * @return  <b>true</b> if it was removed successfully, otherwise <b>false</b>.
	 */
	@Override
	public final boolean removeItemList (ISystemDefinition item) {
		boolean result = false;

		if (this.hasItemList) {
			synchronized (this.itemList) {
				// Only the list is changed. The name and UUID maps keep their entries until
				// removed by their own methods.
				result = this.itemList.remove (item);
			}
		}

		return result;
	}
	
	/**
	 * Internal Map (By -Name)
	 * Remove Single Operation
	 * 
	 * @param name
	 */
	public final void removeItemMapByName (String name) {
		// Only the name map is changed. The list and UUID map still hold the item.
		if (this.hasItemMapByName) {
			this.itemMapByName.remove (name);
		}
		return;
	}
	
	/**
	 * Internal Map (By -UUID)
	 * Remove Single Operation
	 * 
	 * @param uuid
	 */
	public final void removeItemMapByUuid (String uuid) {
		if (this.hasItemMapByUuid) {
			// Only the UUID map is changed. The list and name map still hold the item.
			this.itemMapByUuid.remove (uuid);
		}
		return;
	}
}
