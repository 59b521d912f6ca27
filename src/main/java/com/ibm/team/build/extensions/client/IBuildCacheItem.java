package com.ibm.team.build.extensions.client;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Map;

/**
 * A cache of items.
 * 
 * @param <Type> type of the cached object
 */
public interface IBuildCacheItem<Type> {

	// --- properties of the cache item ---

	/**
	 * getter
	 * 
	 * @return The team repository instance.
	 */
	public ITeamRepository getRepository();

	/**
	 * getter
	 * 
	 * @return The project area/team area/process area instance.
	 */
	public IProcessAreaHandle getProcessArea();

	/**
	 * getter
	 * 
	 * @return The item handle instance.
	 */
	public IItemHandle getItemHandle();

	/**
	 * getter
	 * 
	 * @return The repository Id.
	 */
	public String getRepositoryId();

	/**
	 * getter
	 * 
	 * @return The project area Id / team area Id / process area Id.
	 */
	public String getProcessAreaId();

	/**
	 * getter
	 * 
	 * @return The item handle Id.
	 */
	public String getItemHandleId();

	
	
	// --- items ---
	
	/**
	 * getter for the item list
	 * 
	 * @return item list.
	 */
	public List<Type> getItemList();

	/**
	 * getter for the items map keyed by name
	 * 
	 * @return items map keyed by name.
	 */
	public Map<String, Type> getItemMapByName();

	/**
	 * getter for the items map keyed by UUID
	 * 
	 * @return items map keyed by UUID.
	 */
	public Map<String, Type> getItemMapByUuid();
	
	/**
	 * get
	 * 
	 * @param Id The Id of an item. This is the Id with the repository, process area (project area / team area / process area) and item handle.
	 * @return The item. If nothing found, then null.
	 */
	public Type get(final Type Id);
	
	/**
	 * get
	 * 
	 * @param Id The Id of an item. This is the Id with the repository, process area (project area / team area / process area) and item handle.
	 * @return The item. If nothing found, then null.
	 */
	public Type get(final String Id);

	/**
	 * Get the items. The returned object can be one of the following:
	 * <li>itemList: list of items
	 * <li>itemMapByName: map of items with key of the name of the item
	 * <li>itemMapByUuid: map of items with key of the UUID of the item 
	 * 
	 * @return The items as a list.
	 */
	public List<?> getList();

	/**
	 * Get an item by its name.
	 * 
	 * @param name name of the item.
	 * @return The cached item.
	 */
	public Type getName(final String name);

	/**
	 * Get an item by its UUID.
	 * 
	 * @param uuid UUID of the item.
	 * @return The cached item.
	 */
	public Type getUuid(final String uuid);
	
	/**
	 * Get an item from List by its index.
	 * 
	 * @param index index of an item in the list.
	 * @return The cached item.
	 */
	public Type getItemList(final int index);

	/**
	 * Get an item from List by its Id.
	 * 
	 * @param Id Id of an item in cache. This is usually the combination of the repository Id, process area Id / project area Id / team area Id / Id.
	 * @return The cached item.
	 */
	public Type getItemList(final Type Id);

	/**
	 * Get an item from List by its name.
	 * 
	 * @param name name of the item.
	 * @return The cached item.
	 */
	public Type getItemListByName(final String name);

	/**
	 * Get an item from List by its UUID.
	 * 
	 * @param uuid UUID of the item.
	 * @return The cached item.
	 */
	public Type getItemListByUuid(final String uuid);
	
	/**
	 * Get an item from map by its name.
	 * 
	 * @param name name of the item.
	 * @return The cached item.
	 */
	public Type getItemMapByName(final String name);

	/**
	 * Get an item from map by its name.
	 * 
	 * @param name item whose name is looked up.
	 * @return The cached item.
	 */
	public Type getItemMapByName(final Type name);

	/**
	 * Get an item from map by its UUID.
	 * 
	 * @param uuid UUID of the item.
	 * @return The cached item.
	 */
	public Type getItemMapByUuid(final String uuid);

	/**
	 * Get an item from map by its UUID.
	 * 
	 * @param uuid item whose UUID is looked up.
	 * @return The cached item.
	 */
	public Type getItemMapByUuid(final Type uuid);
	
	
	// --- has ---
	
	/**
	 * has
	 * 
	 * @return true if repository is set, otherwise false.
	 */
	public boolean hasRepository();

	/**
	 * has
	 * 
	 * @return true if process area is set, otherwise false.
	 */
	public boolean hasProcessArea();

	/**
	 * has
	 * 
	 * @return true if item handle is set, otherwise false.
	 */
	public boolean hasItemHandle();

	/**
	 * has
	 * 
	 * @return true if repository Id is set, otherwise false.
	 */
	public boolean hasRepositoryId();

	/**
	 * has
	 * 
	 * @return true if process area Id is set, otherwise false.
	 */
	public boolean hasProcessAreaId();

	/**
	 * has
	 * 
	 * @return true if item handle Id is set, otherwise false.
	 */
	public boolean hasItemHandleId();
	
	/**
	 * has
	 * 
	 * @return true if list is set, otherwise false.
	 */
	public boolean hasItemList();

	/**
	 * has
	 * 
	 * @return true if map is set, otherwise false.
	 */
	public boolean hasItemMapByName();

	/**
	 * has
	 * 
	 * @return true if map is set, otherwise false.
	 */
	public boolean hasItemMapByUuid();

	/**
	 * Query if cache item is partial.
	 * 
	 * @return true is cache item is partial.
	 */
	public boolean isPartial();
	
	/**
	 * Query if cache item is standard.
	 * 
	 * @return true is cache item is standard.
	 */
	public boolean isStandard();
	
	/**
	 * Query if cache item is complete.
	 * 
	 * @return true is cache item is complete.
	 */
	public boolean isComplete();

	/**
	 * Query if cache item is empty.
	 * 
	 * @return true is cache item is empty.
	 */
	public boolean isEmpty();
	
	/**
	 * Query if list is empty.
	 * 
	 * @return true is list is empty.
	 */
	public boolean isItemListEmpty();

	/**
	 * Query if map is empty.
	 * 
	 * @return true is map is empty.
	 */
	public boolean isItemMapByNameEmpty();

	/**
	 * Query if map is empty.
	 * 
	 * @return true is map is empty.
	 */
	public boolean isItemMapByUuidEmpty();
	
	
	// --- setters ---
	
	/**
	 * setter
	 * 
	 * @param repo The team repository instance.
	 */
	public void setRepository(final ITeamRepository repo);

	/**
	 * setter
	 * 
	 * @param processAreaHandle The project area / team area / process area handle instance.
	 */
	public void setProcessArea(final IProcessAreaHandle processAreaHandle);

	/**
	 * setter
	 * 
	 * @param itemHandle The item handle instance.
	 */
	public void setItemHandle(final IItemHandle itemHandle);

	/**
	 * setter
	 * 
	 * @param repositoryId The repository Id.
	 */
	public void setRepositoryId(final String repositoryId);

	/**
	 * setter
	 * 
	 * @param processAreaId The project area / team area / process area Id.
	 */
	public void setProcessAreaId(final String processAreaId);

	/**
	 * setter
	 * 
	 * @param itemHandleId The item handle Id.
	 */
	public void setItemHandleId(final String itemHandleId);
	
	/**
	 * setter
	 */
	public void setPartial();
	
	/**
	 * setter
	 */
	public void setStandard();
	
	/**
	 * setter
	 */
	public void setComplete();

	/**
	 * setter
	 * 
	 * @param itemList The item list.
	 */
	public void setItemList(final List<Type> itemList);

	/**
	 * setter
	 * 
	 * @param itemMap The items map keyed by name.
	 */
	public void setItemMapByName(final Map<String, Type> itemMap);

	/**
	 * setter
	 * 
	 * @param itemMap The items map keyed by UUID.
	 */
	public void setItemMapByUuid(final Map<String, Type> itemMap);
	
	
	// --- to ---
	
	/**
	 * Convert to list.
	 * 
	 * @return list.
	 */
	public List<Type> toItemList();

	/**
	 * Convert to map.
	 * 
	 * @return map.
	 */
	public Map<String, Type> toItemMapByName();

	/**
	 * Convert to map.
	 * 
	 * @return map.
	 */
	public Map<String, Type> toItemMapByUuid();
	
	
	// --- add ---
	
	/**
	 * Adds the specified build cache item to the cache.
	 * 
	 * @param item The build cache item.
	 */
	public void add(final Type item);

	/**
	 * Adds the specified build cache item to the list
	 * 
	 * @param element Element whose presence in this collection is to be ensured.
	 * @return true if this collection changed as a result of the call.
	 */
	public boolean addItemList(final Type element);
	
	/**
	 * Adds the specified build cache item to the map keyed by name.
	 * 
	 * @param name name of the element.
	 * @param element Element whose presence in this collection is to be ensured.
	 */
	public void addItemMapByName(final String name, final Type element);

	/**
	 * Adds the specified build cache item to the map keyed by UUID.
	 * 
	 * @param uuid UUID of the element.
	 * @param element Element whose presence in this collection is to be ensured.
	 */
	public void addItemMapByUuid(final String uuid, final Type element);
	
	/**
	 * Adds the specified build cache items to the list.
	 * 
	 * @param elements The build cache items.
	 * @return true if this collection changed as a result of the call.
	 */
	public boolean addAllItemList(final List<Type> elements);

	/**
	 * Adds the specified build cache items to the map.
	 * 
	 * @param elements The build cache items.
	 */
	public void addAllItemMapByName(final Map<String, Type> elements);

	/**
	 * Adds the specified build cache items to the map.
	 * 
	 * @param elements The build cache items.
	 */
	public void addAllItemMapByUuid(final Map<String, Type> elements);

	
	// --- clears ---
	
	/**
	 * Clear the complete cache.
	 */
	public void clear();
	
	/**
	 * Removes all of the elements from this list. The list will be empty after this call returns.
	 */
	public void clearItemList();

	/**
	 * Removes all of the elements from this map. The map will be empty after this call returns.
	 */
	public void clearItemMapByName();

	/**
	 * Removes all of the elements from this map. The map will be empty after this call returns.
	 */
	public void clearItemMapByUuid();

	
	// --- contains ---

	/**
	 * Test if item exist in any of the lists, items, map.
	 * 
	 * @param item item to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean contains(final Type item);

	/**
	 * Test if item Id exist in any of the lists, items, map.
	 * 
	 * @param itemId item Id to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean contains(final String itemId);

	/**
	 * Test if list of items exist in any of the lists, items, map.
	 * 
	 * @param items list of items to test.
	 * @return true indicates that everything in the list exist in the lists.
	 */
	public boolean containsAll(final List<?> items);

	/**
	 * Test if uuid exist in any of the lists, items, map.
	 * 
	 * @param uuid uuid to test.
	 * @return true = item exist, false = do not exist.
	 */
	public boolean contains(final UUID uuid);
	
	/**
	 * Test if name exist in any of the lists, items, map.
	 * 
	 * @param name name to test.
	 * @return true = item exist, false = do not exist.
	 */
	public boolean containsName(final String name);
	
	/**
	 * Test if uuid exist in any of the lists, items, map.
	 * 
	 * @param uuid to test.
	 * @return true = item exist, false = do not exist.
	 */
	public boolean containsUuid(final String uuid);

	/**
	 * Test if item exist in lists, items.
	 * 
	 * @param item item to test.
	 * @return true = item exist, false = do not exist.
	 */
	public boolean itemListContains(final Type item);
	
	/**
	 * Test if name exist in items.
	 * 
	 * @param name name to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean itemListContainsName(final String name);
	
	/**
	 * Test if uuid exist in items.
	 * 
	 * @param uuid uuid to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean itemListContainsUuid(final String uuid);
	
	/**
	 * Test if item exist in map, items.
	 * 
	 * @param item item to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean itemMapByNameContains(final Type item);
	
	/**
	 * Test if name exist in items.
	 * 
	 * @param name name to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean itemMapByNameContains(final String name);
	
	/**
	 * Test if uuid exist in items.
	 * 
	 * @param uuid uuid to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean itemMapByUuidContains(final String uuid);
	
	/**
	 * Test if item exist in map, items.
	 * 
	 * @param item item to test.
	 * @return true = item exist, false = item do not exist.
	 */
	public boolean itemMapByUuidContains(final Type item);

	
	// --- remove ---

	/**
	 * Removes a single instance of the specified element from this collection.
	 * 
	 * @param element Element to be removed from this collection.
	 * @return true if this collection changed as a result of the call.
	 */
	public boolean removeItemList(final Type element);

	/**
	 * Removes the element with the specified name from the map.
	 * 
	 * @param name name of the element to be removed.
	 */
	public void removeItemMapByName(final String name);

	/**
	 * Removes the element with the specified UUID from the map.
	 * 
	 * @param uuid UUID of the element to be removed.
	 */
	public void removeItemMapByUuid(final String uuid);

}
