package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;

import java.util.Map;

/**
 * A service that provides database statistics for all item types
 * 
 */
public interface IDBTableSizeService {
    
	/**
	 * The number of unique item IDs. 
	 * 
	 * @param itemType the item type
	 * @return the number of unique item IDs for the given listing of item types
	 * @throws TeamRepositoryException
	 */	
	public long getNumberOfUniqueItemsForType(IItemType itemType) throws TeamRepositoryException;
	
	/**
	 * The number of item States 
	 * 
	 * @param itemType the item type
	 * @return the number of item states for the given listing of item types
	 * @throws TeamRepositoryException
	 */	
	public long getNumberOfItemStatesForType(IItemType itemType) throws TeamRepositoryException;	

	/**
	 * The total size (in bytes) of the content Service references for the given item types.  
	 * 
	 * @param itemType the item type
	 * @return the total size of content Service references for the given item types
	 * @throws TeamRepositoryException
	 */
	public long getTotalSizeOfContentReferencesForType(IItemType itemType) throws TeamRepositoryException;
	
	
	/**
	 * Gives the item count, state count and content size for every item type at once, as one
	 * QueryStatsResult per ItemType.
	 */
	public Map<ItemType, QueryStatsResult> getItemTypeSizeMap() throws TeamRepositoryException;

	
}
