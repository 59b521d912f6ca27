package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseContentHashToVersionMappingQueryModel;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityContextQueryModel;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityInfoQueryModel;

/**
 * Merges one query result per item query model into a single stream. The base is ordered by
 * ascending item id; the change log by descending modification.
 */
public class TRSItemQuery {

	// ItemQueryModels corresponding to the interfaces that TRSService monitors
	private static final BaseItemQueryModel[] itemQueryModels = 
		new BaseItemQueryModel[]{
			BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT,
			BaseValidityContextQueryModel.ValidityContextQueryModel.ROOT, 
			BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel.ROOT
	};
	
	public static final int PAGE_SIZE = 50;
	
	private TRSItemQueryResult[] queryModelResult = null;
	private boolean changeEvents = false;	
	
	/**
	 * Query over the TRS base: time range, 1-indexed page, and possibly the last item id of the previous page in order to continue paging
	 */			
	public TRSItemQuery(TRSItemQueryResult.TimeRange timeRange, int pageNum, String prevItemUUID, ValidityTRSService teamService)
	throws TeamRepositoryException 
	{
		this(timeRange, false, teamService);
		
		// On page 1, or without prevItemUUID, iteration starts at the first item.
		if (pageNum > 1 && prevItemUUID != null) {
			// skip ahead pageSize*(pageNum-1)-1 items, then up to and including the previous page's last item
			int numItemsToRemove = PAGE_SIZE * (pageNum-1) - 1;			
			while (hasNext() && numItemsToRemove-- > 0) {
				next();
			}
			
			while (hasNext()) {
				if (next().getItemId().getUuidValue().equals(prevItemUUID)) {
					break;
				}
			} 
		}
		
	}

	/**
	 * Query over the TRS change log: time range and 1-indexed page
	 */	
	public TRSItemQuery(TRSItemQueryResult.TimeRange timeRange, int pageNum, ValidityTRSService teamService) 
	throws TeamRepositoryException 
	{
		this(timeRange, true, teamService);

		if (pageNum > 1) {
			// skip ahead pageSize*(pageNum-1) items
			int numItemsToRemove = PAGE_SIZE * (pageNum-1);			
			while (hasNext() && numItemsToRemove-- > 0) {
				next();
			}
		}
	}
	
	private TRSItemQuery(TRSItemQueryResult.TimeRange timeRange, boolean forChangeLog, ValidityTRSService teamService) 
	throws TeamRepositoryException 
	{
	    changeEvents = forChangeLog;
	    
		// Create one query for each of the different interface types 
		queryModelResult = new TRSItemQueryResult[itemQueryModels.length];

		for (int i=0; i<itemQueryModels.length; i++) {

			// Every model gets the same time range and mode.
			queryModelResult[i] = new TRSItemQueryResult(itemQueryModels[i], timeRange, forChangeLog, teamService);
		}		
	}

	public boolean hasNext() {
		
		boolean moreItems = false;
		
		// More items remain while any per-model result still has a current item.
		for (int i = 0 ; !moreItems && i < queryModelResult.length ; ++i) {
			IItem item = queryModelResult[i].getCurrentItem();
			moreItems = item != null;
		}
		
		return moreItems;
	}	
	
	
	/**
	 * Returns the winning current item across all results and advances only that result. Returns
	 * null when all are exhausted. Only a strictly better item replaces the leader, so ties go to
	 * the earlier model.
	 */
	@SuppressWarnings("rawtypes")
	public IItem next() throws TeamRepositoryException {

		IItem nextItem = null;
		int queryIndexToConsume = -1;
		int compare;
		
		for (int i=0; i<queryModelResult.length; i++) {
			
			IItem item = queryModelResult[i].getCurrentItem();						
			if (item != null) {
			
				if (nextItem == null) {
					// This is the first item found to consider
					// It wins initially by default
					nextItem = item;
					queryIndexToConsume = i;
				} else {
					
					if (changeEvents) {
						// Going through the TRS change log, the greater item by modification wins
						compare =  TRSItemQueryResult.CompareItemModified.compare(nextItem, item);										
						if (compare < 0) {
							// new item is greater, so it wins
							nextItem = item;
							queryIndexToConsume = i;
						}
					} else {					
						// Going through the base of the TRS, the lower item by item id wins
						compare =  TRSItemQueryResult.CompareItemId.compare(nextItem, item);				
						if (compare > 0) {
							// new item is lower, so it wins
							nextItem = item;
							queryIndexToConsume = i;
						}
					}
				}
			} 
		}
		
		/* It is possible that no valid item is found, in which case
		 * nothing is consumed below
		 */
		if (queryIndexToConsume >= 0) {
			// Make sure the winning queryResult advances to the
			// next item it will return.		
			queryModelResult[queryIndexToConsume].consumeCurrentItem();
		}

		return nextItem;
	}


	/**
	 * Closes every per-model result. Call once iteration is finished.
	 */
	public void close() throws TeamRepositoryException {
		
		for (int i=0; i<queryModelResult.length; i++) {
			queryModelResult[i].close();
		}		
	}



}
