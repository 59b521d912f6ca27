package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Walks the items of a query over a TimeRange in one of two modes. In change-log mode, rows come
 * newest first in pages of QUERY_RESULT_LIMIT, and each in-range state is emitted along with its
 * in-range predecessors. Otherwise, rows come by ascending item id with no limit. The constructor
 * already loads the first item.
 */
public class TRSItemQueryResult {
	
	/**
	 * A page that returns this many rows is taken to have more behind it, and hasMoreItems then
	 * re-queries.
	 */
	private static final int QUERY_RESULT_LIMIT = 500;
	
	/**
	 * Both ends are inclusive, because modifiedBefore and modifiedAfter use strict comparisons, so
	 * an item stamped exactly at start or end is in range.
	 */
	public static class TimeRange {
		private Date startTime;
		private Date endTime;
		public TimeRange(long startTimeInMillis,long endTimeInMillis) {
			// Equal start and end is allowed and gives a single-millisecond range.
			if(startTimeInMillis>endTimeInMillis) throw new IllegalArgumentException();
			this.startTime = new Date(startTimeInMillis);
			this.endTime = new Date(endTimeInMillis);
		}
		/**
		 * A negative duration puts the range before the given time; for example, Calendar.HOUR
		 * with -2 gives start = time minus 2h and end = time.
		 */
		public TimeRange(long timeInMillis, int calendarUnit, int duration){
			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.setTimeInMillis(timeInMillis);
			Date fixedTime = cal.getTime();
			cal.add(calendarUnit,duration);
			Date floatingTime = cal.getTime();

			//negative duration turns this into a time before
			//fixed time
			if(duration<0){
				this.startTime = floatingTime;
				this.endTime = fixedTime;
			} else {
				this.startTime = fixedTime;
				this.endTime = floatingTime;
			}
		}
		public Date getEnd() {
			return endTime;
		}
		public Date getStart() {
			return startTime;
		}
		public boolean modifiedBefore(IItem item){
			if (item.modified().compareTo(getStart()) < 0){
				return true;
			} 
			return false;
		}
		public boolean modifiedAfter(IItem item){
			if (item.modified().compareTo(getEnd())>0){
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Orders items first by item id, and then by state id
	 */
	public static final Comparator<IItem> CompareItemId =
		new Comparator<IItem>() {
			public int compare(IItem item1, IItem item2) {
				int result = item1.getItemId().compareTo(item2.getItemId());
				if (result == 0) {
					result = item1.getStateId().compareTo(item2.getStateId());
				}
				return result;
		}};
		
	/**
	 * Orders items first by ascending item modification time stamp, then ascending item UUID,
	 * and then ascending state UUID
	 */
	public static final Comparator<IItem> CompareItemModified =
		new Comparator<IItem>() {
			public int compare(IItem item1, IItem item2) {
				int result = item1.modified().compareTo(item2.modified());
				if (result == 0) {
					result = item1.getItemId().compareTo(item2.getItemId());
					if (result == 0) {
						result = item1.getStateId().compareTo(item2.getStateId());
					}
				}
				return result;
		}};
		
	/**
	 * Kept in descending CompareItemModified order, so index 0 is always the newest cached state.
	 * An item that compares equal to one already present is dropped, which absorbs rows read again
	 * at page boundaries.
	 */
	private static class ReverseModTimeList extends ArrayList<IItem> {
        
        public void insert(IItem item) {
			// Binary search 
			if (size()  != 0) {
				int start  = 0, end = size() - 1, insertion;
				while (start < end) {
					insertion = start + (end - start) / 2;
					IItem existingItem = get(insertion);
					int comp = CompareItemModified.compare(existingItem, item);
					if (comp == 0) {
						return; // item already in cache
					} else if (comp < 0) {
						// comp < 0 means the existing entry is older than the new item, so the new
						// item belongs to the left of it.
						end = insertion - 1;
					} else {
						start = insertion + 1;
					}
				}
				// The search narrows to a single index; the item goes before that entry if the
				// entry is older, after it if newer.
				IItem existingItem = get(start);
				int comp = CompareItemModified.compare(existingItem, item);
				if (comp < 0) {
					add(start, item);
				} else if (comp > 0) {
					add(start + 1, item);
				} // else item already in cache
			}
			else {
				add(item);
			}
		}
	}
		
	private IServerQueryService queryService = null;
	private IRepositoryItemService itemService = null;
	private TimeRange timeRange = null;
	private final BaseItemQueryModel queryModel;
	private final IItemQuery itemQuery;
	private IItemQueryResult queryResult = null;
	private boolean changeEvents = false;
	private IItem currentItem = null;
	private ReverseModTimeList cachedItems = new ReverseModTimeList();
	private Date lastConsumedItemTime;
	private Date lastQueriedItemTime;
	private int numItemsFromResults;
	
	public TRSItemQueryResult(BaseItemQueryModel itemQueryModel, TimeRange modTimeRange, boolean forChangeLog, ValidityTRSService service) throws TeamRepositoryException { 
		this.queryModel = itemQueryModel;
		this.timeRange = modTimeRange;
		this.changeEvents = forChangeLog;
		this.queryService = (IServerQueryService) service.getService(IServerQueryService.class);
		this.itemService = (IRepositoryItemService) service.getService(IRepositoryItemService.class);
		// createModelQuery reads timeRange and changeEvents, so both must be assigned before this
		// call.
		this.itemQuery = createModelQuery();
		Object[] parameters = IServerQueryService.EMPTY_PARAMETERS;
		// With both parameters at the range end, the filter's OR covers every time, so the first
		// page is just modified >= start.
		if (changeEvents) {
			lastConsumedItemTime = timeRange.getEnd();
			lastQueriedItemTime = timeRange.getEnd();
			Timestamp pageEnd = new Timestamp(lastConsumedItemTime.getTime());
			Timestamp currentStart = new Timestamp(lastQueriedItemTime.getTime());
			parameters = new Object[] { pageEnd, currentStart };
		}
		this.queryResult = queryService.queryItems(itemQuery, parameters);
		numItemsFromResults = 0;
		consumeCurrentItem();
	}
	
	public void close() throws TeamRepositoryException {
		currentItem = null;
		cachedItems.clear();
		if (queryResult != null) {
			queryResult.close();
			queryResult = null;
		}
	}
	
	/**
	 * Parameter order (pageEnd, then currentStart) must match the Object[] passed to queryItems.
	 * The filter is modified >= start AND (modified <= pageEnd OR modified >= currentStart).
	 */
	private IItemQuery createModelQuery() {	
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance((IItemQueryModel) queryModel);
		IPredicate modificationTimeFilter = null;
		Date start = timeRange.getStart();
		if (changeEvents) {
			IDateTimeInputArg pageEnd = query.newDateTimeArg();
			IDateTimeInputArg currentStart = query.newDateTimeArg();
			modificationTimeFilter = queryModel.modified()._gtOrEq(start)._and(queryModel.modified()._ltOrEq(pageEnd)._or(
					queryModel.modified()._gtOrEq(currentStart)));
		}
		if (modificationTimeFilter != null) {
			query.filter(modificationTimeFilter);
		}		
		if (changeEvents) {
			query.orderByDsc(queryModel.modified());
			query.setResultLimit(QUERY_RESULT_LIMIT);
		} else {
			query.orderByAsc(queryModel.itemId());
		}
		return query;
	}
	
	public IItem getCurrentItem() {
		return currentItem;
	}
	
	private boolean hasMoreItems() throws TeamRepositoryException {
		boolean hasNext = queryResult.hasNext();
		// Re-query only when a full page has been read to the end. The next page takes rows at or
		// below the last consumed time plus rows at or above the newest time seen.
		if (changeEvents && !hasNext && (numItemsFromResults >= QUERY_RESULT_LIMIT)) {
			queryResult.close();
			Timestamp pageEnd = new Timestamp(lastConsumedItemTime.getTime());
			Timestamp currentStart = new Timestamp(lastQueriedItemTime.getTime());
			queryResult = queryService.queryItems(itemQuery, new Object[] {pageEnd, currentStart});
			numItemsFromResults = 0;
			Date start = timeRange.getStart();
			// Narrowing the end to the last consumed time makes anything newer count as
			// modifiedAfter on later pages.
			timeRange = new TimeRange(start.getTime(), lastConsumedItemTime.getTime());
			hasNext = queryResult.hasNext();
		}
		return hasNext;
	}
	
	public void consumeCurrentItem() throws TeamRepositoryException {
		
		// We need to return ValidityInfo objects that describe changes to Artifacts between two
		// TrackedResourceSets (TRSs).  And we have to do this by only querying for the information
		// in the given time range (new trss are occuring in time already printed, and we have other
		// work to do than to query only to find what we have already seen).
	
		// So we have to know about the state of all changes prior to the desired time range, in order to
		// diff the states in the desired time range with that info prior.  
	
		// For each change event, there could be multipl ValidityInfo events that had that change 
		// event in their changeSetHistory.  We collect those in the cachedItems, and delete them once
		// we process them.  Since when a delete event occurs, we have nothing to update in cachedItems.
		// If there is no delete event, once we have an oldStatus we can update cachedItems with the new currentStatus.
		lastConsumedItemTime = currentItem == null ? null : currentItem.modified();
		// Records the outgoing item's time before clearing it; hasMoreItems uses it as the next
		// page boundary.
		currentItem = null;
		if (queryResult != null && (hasMoreItems() || cachedItems.size() > 0)) {
			while (currentItem == null && hasMoreItems()) {
				IItemHandle itemHandle = queryResult.nextHandle();
				IItem resultItem = null;
				if (itemHandle instanceof IAuditableHandle) // pulls ValidityInfo out of results, resultItem = currentState
					resultItem = itemService.fetchState((IAuditableHandle) itemHandle, IRepositoryItemService.COMPLETE);
				else
					resultItem = itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
				// Counts rows of the current page only; it is reset whenever a page is issued.
				numItemsFromResults ++;
				// Results are newest first, so this normally keeps the first row's time.
				if (lastQueriedItemTime == null || resultItem.modified().compareTo(lastQueriedItemTime) > 0) {
					lastQueriedItemTime = resultItem.modified();
				}
				// A state newer than the range is not emitted itself; only its newest predecessor
				// within the range is.
				if (timeRange.modifiedAfter(resultItem)) {
					// Not the item to be returned as the first item, but perhaps an earlier version of the current item
					// (e.g. for an oslc_trs:Modification)
					IItem itemPrevState = findPreviousState(resultItem); 
					if (itemPrevState != null) {
						if (changeEvents) {//oldState needed so we know what changed
							cachedItems.insert(itemPrevState);					
						}
						else {
							// Returning full items 
							currentItem = itemPrevState;
						}
					}
				} else {
					if (!changeEvents) {
						currentItem = resultItem;
					}
					else {
						if (cachedItems.size() == 0) {
							cachedItems.insert(resultItem);
						}
						else {
							IItem cachedItem = cachedItems.get(0);
							// Merges the query stream with the cache to keep a newest-first
							// output. If the cache head is newer, it goes out first and its
							// in-range predecessor is cached, so the older state is emitted later.
							int comp = resultItem.modified().compareTo(cachedItem.modified());
							if (comp == 0) {
								cachedItems.insert(resultItem);
							}
							else if (comp < 0) {
								currentItem = cachedItems.remove(0);
								cachedItems.insert(resultItem);
								///Get Previous State for currentItem and stick it in cache
								IItem itemPrevState = findPreviousState(currentItem);
								if (itemPrevState != null) {
									cachedItems.insert(itemPrevState);
								}
							}
							else {
								currentItem = resultItem;
								IItem itemPrevState = findPreviousState(currentItem);
								if (itemPrevState != null) {
									cachedItems.insert(itemPrevState);
								}
							}
						}
					}
				}
			}
			// The query is exhausted, so the cache is drained one entry per call.
			if (currentItem == null && cachedItems.size() > 0) {
				currentItem = cachedItems.remove(0);
				if (changeEvents) {
					///Get Previous State for currentItem and stick it in cache
					IItem itemPrevState = findPreviousState(currentItem);
					if (itemPrevState != null) {
						cachedItems.insert(itemPrevState);
					}
				}
			}
			// A state older than the range start is not returned, and currentItem stays null for
			// this call.
			if (currentItem != null && timeRange.modifiedBefore(currentItem)) {
				currentItem = null;
			}
		}
	}
	
	/**
	 * Follows the predecessor chain past states newer than the range end. Returns null for a
	 * non-auditable item, for a chain that runs out, or when the first state not newer than the
	 * end is older than the start.
	 */
	private IItem findPreviousState(IItem item) throws TeamRepositoryException{
		IItem prevState = null;
		if(!(item instanceof IAuditable)){
			return null;
		}
		IAuditableHandle prevStateHandle = ((IAuditable)item).getPredecessorState();
		if (prevStateHandle != null){
			{
				prevState = itemService.fetchState(prevStateHandle, IRepositoryItemService.COMPLETE);
				// Keep looking back until we find a state within the given time block
				while (prevState != null && timeRange.modifiedAfter(prevState)) {
					prevStateHandle = ((IAuditable)prevState).getPredecessorState();
					if (prevStateHandle != null) {
						prevState = itemService.fetchState(prevStateHandle, IRepositoryItemService.COMPLETE);
					}
					else {
						prevState = null;
					}
				}
				if (prevState != null && timeRange.modifiedBefore(prevState)) {
					prevState = null;
				}
			}
		}
		return prevState;
	}
}
