/*
 * Records audit events for repository items and reads them back. Each create method logs
 * diagnostics through logItemInfo, then calls doCreateEvent. doCreateEvent settles which state id
 * the event points at, taken from the transaction cache, a working copy's requested state id or a
 * fetch, and saves a new event tagged with the current configuration.
 * createEventPostOutermostTransaction instead queues the item and description as a task to run
 * after the outermost write transaction. Queries load an item's events either all at once for
 * deletion, or for one item state across the chain of parent configurations, with every result
 * page fetched as complete items.
 */
package com.ibm.rqm.integration.service.history;

import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.history.common.IAuditEvent;
import com.ibm.rqm.history.common.model.ChangeEventType;
import com.ibm.rqm.history.common.model.query.BaseAuditEventQueryModel.AuditEventQueryModel;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.service.util.StringUtils;
import com.ibm.team.foundation.common.internal.model.AsyncParam;
import com.ibm.team.foundation.common.internal.model.InternalFactory;
import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

/**
 * An implementation of the IAuditEventService
 * 
 */
public class AuditEventService extends AbstractService implements IAuditEventService
{
	/**
	 * The property name for a configuration property that sets the maximum size of content fields.
	 * The value associated with the property is sent back as the value of {@link IAuditEventService#getMaxContentSize()} 

	 */
	public static final String MAX_CONTENT_SIZE_PROPERTY = "audit.contentMaxSize"; //$NON-NLS-1$
	
	/**
	 * Shared by every instance because it is static. It starts at 10 * 1000 = 10000 and is
	 * replaced by the configured value on activation and on each configuration change. This class
	 * only reports it through getMaxContentSize; descriptions are shortened separately by
	 * StringUtils.truncateMedium.
	 */
	private static long maxContentSize = 10 * 1000;
	
	
	@Override
	protected void activate()
	{
		// Reads the property on activation so that getMaxContentSize reflects configuration
		// instead of the built-in default.
		maxContentSize = getLongConfigProperty(MAX_CONTENT_SIZE_PROPERTY);		
	}
	
	/**
	 * Saves an event with no event type; any state id missing from the handle is worked out in
	 * doCreateEvent.
	 */
	public IAuditEvent createEvent(final IItemHandle itemHandle, final String description) throws TeamRepositoryException
    {
		logItemInfo("CreateEvent", itemHandle, description, null); //$NON-NLS-1$
        return doCreateEvent(itemHandle, description, null);        
    }
	
    /**
     * With debug logging off, the handle goes straight to doCreateEvent unchanged. With it on, the
     * item is fetched first so its state ids can be compared for the log, and the method returns
     * null without creating an event when the fetch yields no item.
     */
    public IAuditEvent internalCreateEventAsync(IItemHandle itemHandle, final String description) throws TeamRepositoryException
    {
    	logItemInfo("internalCreateEventAsync", itemHandle, description, null); //$NON-NLS-1$
        if (getLog().isDebugEnabled()) {
        	// Only the stateId property is requested, since the comparison below needs nothing
        	// else.
        	IItem foundItem = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(itemHandle, 
        			new String[] { "stateId" }); //$NON-NLS-1$
        	if (foundItem == null) {
        		getLog().debug("    internalCreateEventAsync !!!!BUG!!! Item still not created\n"); //$NON-NLS-1$
        		return null;
        	}
        	
        	UUID currentStateId = ((IItemHandle) foundItem).getStateId();
        	final UUID originalStateId = itemHandle.getStateId();
        	// Check the stateId 
        	if (currentStateId.equals(originalStateId)) {
        		getLog().debug("    internalCreateEventAsync !!!!Investigate!!! stateId did not change!\n"); //$NON-NLS-1$
        	}
        	else {
        		// Build a new handle with the updated state id
        		itemHandle = (IItemHandle) itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), currentStateId);
        		// A null original state id never equals the fetched one, so this branch also
        		// covers handles that were built without a state id.
        		String stateChange = (originalStateId == null) ? "was NULL" : "CHANGED"; //$NON-NLS-1$ //$NON-NLS-2$
        		getLog().debug("    !!!!GOOD: stateId " + stateChange + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        	// Whichever branch ran, the handle is rebuilt with a null state id, so in debug mode
        	// doCreateEvent falls back to its own lookup of the state id.
        	itemHandle = (IItemHandle) itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), null);
        }
        return doCreateEvent(itemHandle, description, null);        
    }
    
    /**
     * Builds a newline-separated dump of the calling frames, which doCreateEvent logs to show
     * where an event without a state id came from. Creating the Exception only captures the trace;
     * nothing is thrown.
     */
    private String getStackTraceString() {
    	StackTraceElement[] trace = new Exception().getStackTrace();
    	StringBuilder sb = new StringBuilder(); 
    	// Skip the first element as it is this method
    	for (int i = 1; i < trace.length; i++) {
    		sb.append(trace[i]);
    		sb.append('\n');
    	}
    	return sb.toString();
    }
    
    // Checks if the passed itemId is in the transaction cache or not
    private IItemHandle findItemInTransactionCache(UUID itemId) throws TeamRepositoryException {
    	// Makes a linear pass over the handles whose states were saved in the current transaction
    	// and returns the first one with a matching item id, or null if none match. The match
    	// ignores state ids, so callers compare those separately where it matters.
    	IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
    	List<IItemHandle> handles = itemService.statesSavedInTxn();
    	Iterator i = handles.iterator();
        while (i.hasNext()) {
        	IItemHandle nextHandle = (IItemHandle) i.next();
        	if (nextHandle.getItemId().equals(itemId)) {
            	return nextHandle;
            }
    	}
    	return null;
    }
    
    // Output for debug logging
    private void logItemInfo(final String msg, final IItemHandle itemHandle, final String desc, final ChangeEventType eventType) throws TeamRepositoryException {
    	Log log = getLog();
    	// Returns at once unless debug logging is on, so none of the fetches and cache lookups
    	// below run in normal operation.
    	if (!log.isDebugEnabled()) return;
    	IItem full = itemHandle.getFullState();
    	boolean fullIsWorkingCopy = false;
    	// Whether the full state is a working copy decides which set of checks runs further down.
    	if ((full != null) && full.isWorkingCopy()) fullIsWorkingCopy = true;
    	
    	final UUID stateId = itemHandle.getStateId();
    	final ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
    	// transaction type bit 4 marks a write transaction
        final boolean inWriteTransaction = ((transactionService.currentTransactionType() & 4) != 0);
        
    	final String itemType = itemHandle.getItemType().getName();
        StringBuilder sb = new StringBuilder("\n>>AuditEvent "); //$NON-NLS-1$
        sb.append(msg).append(" - ").append(itemType).append("  itemId:").append(itemHandle.getItemId().getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$
        
        String sStateId = "null"; //$NON-NLS-1$
		if (stateId != null) {
			sStateId = stateId.getUuidValue();
		} 
		sb.append("  stateId:").append(sStateId); //$NON-NLS-1$
        
		String etString = (eventType == null) ? "NullEventType" : eventType.getName(); //$NON-NLS-1$
		sb.append("\n    ").append(etString).append("     Description:").append(desc).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (!inWriteTransaction) {
			sb.append("    WARN - not in write transaction!!!\n");
		} else {
			sb.append("    GOOD - in write transaction!!!\n");
		}
        
		// Can we fetch the Item?
		IItem fetched = null;
		try {
			// Only ItemNotFoundException is swallowed here. Other repository exceptions propagate
			// out of logItemInfo and so out of whichever create method called it.
			fetched = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(itemHandle, null);
		}
		catch (ItemNotFoundException ex) { }
		if (fetched == null) {
			
			// createEventPostOutermostTransaction may be called for an item that does not exist yet
			if (msg.equals("createEventPostOutermostTransaction")) {
        		// The message is compared literally with the name passed by
        		// createEventPostOutermostTransaction, so renaming either side changes which line
        		// gets logged.
        		sb.append("    cannot fetch item - OK, if it is being created (we are in createEventPostOutermostTransaction)\n"); //$NON-NLS-1$
        	}
			else {
        		sb.append("    BAD ERROR cannot fetch item\n"); //$NON-NLS-1$
        	}
			
		}
		else {
			sb.append("    fetched item stateId:").append(fetched.getStateId().getUuidValue()).append('\n'); //$NON-NLS-1$
			if (fetched.modified() != null) {
				// Milliseconds since the item was last modified, logged in whole seconds: 4500 ms
				// is logged as 4.
				long timeSinceChange = System.currentTimeMillis() - fetched.modified().getTime();
				sb.append("    fetched item modified ").append(timeSinceChange/1000).append("(seconds) ago\n"); //$NON-NLS-1$	
			}
		}
		
		IItemHandle itemInCache = null;
		if (inWriteTransaction) {
			// The cache is consulted only inside a write transaction; otherwise itemInCache stays
			// null and the checks below treat the item as absent from the cache.
			itemInCache = findItemInTransactionCache(itemHandle.getItemId());
		}
		
		// A saved state is expected to carry a state id that, inside a write transaction, matches
		// the cached handle for the same item. A working copy is expected not to be in the cache
		// at all.
		if (!fullIsWorkingCopy) { // not a working copy
		
			if (stateId == null) {
				sb.append("    WARN not working copy and has no stateId provided!!!\n");
			}
			else {
			
		        if (inWriteTransaction) {
		        	// check if the stateId is in the cache
		        	if (itemInCache == null) {
		        		sb.append("    in transaction but state is not in transaction cache!!!\n");
		        	}
		        	else {
		        		if (stateId.equals(itemInCache.getStateId())) {
		        			sb.append("    GOOD - in transaction item stateId is in transaction cache!!!\n");
		        		}
		        		else {
		        			 sb.append("    !!!BUG!!!CreateEvent in transaction, item in cache but does not match stateId!!!\n");
		        		}
		        		
		        	}
		        }
		        else {
		        	if (!itemHandle.hasStateId()) {
		        		sb.append("    WARN not in write transaction no stateid provided!!!\n");
		        	}
		        }
			}
		}
		else {
			if (itemInCache == null) {
				sb.append("   GOOD - Is Working Copy !!!\n");
			}
			else {
				sb.append("   !!!WARN!!! - We were given a working copy but the item is in the cache !!!\n");
			}
		}
		

		
		
		log.debug(sb.toString());
		
    }
    

    
    /**
     * Create an audit event for the given item and description
     * 
     * WARNING - if the item does not yet exist then the actual stateId may not be known and the stateId will be null, 
     * in which case clients must explicitly or implicitly supply the stateId handle for the item being audited 
     * 
     * Intended to be created during the commit transaction
     * 
     * @param itemHandle    The item that the Audit Event is for.
     * @param description    A description for the Audit Event
     * @param eventType an optional event type
     * @return IAuditEvent    The saved audit event
     * @throws TeamRepositoryException
     */    
     private IAuditEvent doCreateEvent(IItemHandle itemHandle, final String description, final ChangeEventType eventType) throws TeamRepositoryException
     {
    	final IItem item = itemHandle.getFullState();
    	// A working copy has no committed state id yet. The event is therefore pointed either at
    	// the handle this transaction already saved for the item or at the working copy's
    	// requested state id.
    	if (item != null && item.isWorkingCopy()) {
    		final ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
    		final boolean inWriteTransaction = ((transactionService.currentTransactionType() & 4) != 0);
    		IItemHandle itemInCache = null;
    		if (inWriteTransaction) {
    			itemInCache = findItemInTransactionCache(item.getItemId());
    		}
    		
    		if (itemInCache != null) {
    			// Use the cached item
    			itemHandle = itemInCache;
    		}
    		else {
    			// use the requestedStateId and update the handle
	    		UUID stateId = item.getRequestedStateId();
	    		if (stateId == null) {
	    			// Storing the generated id on the item means later calls for the same working
	    			// copy read the same id back instead of generating a new one.
	    			stateId = UUID.generate();
	    			item.setRequestedStateId(stateId);
	    		}
	    		itemHandle = (IItemHandle) item.getItemType().createItemHandle(itemHandle.getItemId(), stateId);
    		}
    	}
    	
    	// look for the stateId in the handle
    	UUID stateId = itemHandle.getStateId();
    	// If there is still no state id, the complete item is fetched. A failed fetch is only
    	// logged and leaves stateId null.
    	if (stateId == null) {
    		// try fetching the item
    		IItem foundItem = null;
    		try {
    			foundItem = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(itemHandle, IRepositoryItemService.COMPLETE); 
    			// there is really a bug here if foundItem is null
    		}
    		catch (TeamRepositoryException ex) {
    			getLog().warn(" !!! BUG !!! createEvent tried to fetchItem but failed!!!!!!!!!!");
    		}
    		if (foundItem != null) {
    			stateId = ((IItemHandle) foundItem).getStateId();
    			// The fetched item replaces the handle, so the event references exactly that
    			// state.
    			itemHandle = (IItemHandle) foundItem;
    			getLog().debug("createEvent Using stateId from fetchItem");
    		}
    	}
 
    	 
    	
        IAuditEvent event = (IAuditEvent) IAuditEvent.ITEM_TYPE.createItem();
        // The event records the configuration of the current service context, which
        // getAuditEventsByStateIdAndConfig later matches against.
        event.setEventConfiguration(getTeamServiceContext().getConfiguration()); 
        event.setEventItem(itemHandle);
        // An event without a state id is still saved. getAllEventsForItemState then finds it only
        // through its item and modified date, via the legacy query. The warning includes the
        // caller stack.
        if (stateId != null) {
        	event.setEventStateId(stateId);
        }
        else {
        	getLog().warn(new StringBuilder(" ###################### createEvent without a stateId\n").append(getStackTraceString()).toString());
        }
        
        String smallDesc = StringUtils.truncateMedium(description);
        event.setDescription(smallDesc);
        // The event type may be null, as it is when called from createEvent and
        // internalCreateEventAsync.
        event.setEventType(eventType);
        
        event.setContextId(IContext.PUBLIC);
        
        // The caller receives the copy returned by saveItem, not the item built above.
        event = (IAuditEvent)TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), event);
        return event;
     }
     
     
     /**
      * Built once when the class loads and reused by every call. Its single item-handle argument
      * is bound per call in getAllEventsForItem.
      */
     private static final IItemQuery ALL_EVENTS_FOR_ITEM_QUERY = createAllEventsForItemQuery();
     
     private static IItemQuery createAllEventsForItemQuery() {
         AuditEventQueryModel m = AuditEventQueryModel.ROOT;        
         IItemQuery query = IItemQuery.FACTORY.newInstance(m); 
         query.filter(m.eventItem()._eq(query.newItemHandleArg()));
          
          // order the events by type
         query.orderByAsc(m.eventType());
         return query;
     }
     
     /**
      * Selects an item's events that have no state id and a modified date at or after the first
      * date argument. When lastState is false, a second date argument also bounds them from above,
      * exclusively. Arguments must be supplied in the order item, start, end, which is how
      * getAllEventsForItemState builds them.
      */
     private static IItemQuery createLegacyAllEventsWithNoItemStateQuery(boolean lastState) {
         AuditEventQueryModel m = AuditEventQueryModel.ROOT;        
         IItemQuery query = IItemQuery.FACTORY.newInstance(m); 
         IPredicate pred = m.eventItem()._eq(query.newItemHandleArg());
         pred = pred._and(m.eventStateId()._isNull()._and(m.modified()._gtOrEq(query.newDateTimeArg())));
         if (!lastState) {
        	 pred = pred._and(m.modified()._lt(query.newDateTimeArg()));
         }
         query.filter(pred);
          
          // order the events by type
         query.orderByAsc(m.eventType());
         return query;
     }
     
    /**
     * Return all of the events for a given item
     * @param itemHandle
     * @return the events for the item
     */
    private IAuditEvent[] getAllEventsForItem(IItemHandle itemHandle) throws TeamRepositoryException
    {
            // setup the paraemters
        Object[] parmValues = { itemHandle };        
        IQueryService queryService = getQueryService();
        // This is the size of the first page only; getAllItemsForPages fetches the pages after it.
        int pageSize = 512;
        IItemQueryPage page = queryService
                .queryItems(ALL_EVENTS_FOR_ITEM_QUERY, parmValues, pageSize);        
        List items = getAllItemsForPages(page);
        return (IAuditEvent[]) items.toArray(new IAuditEvent[items.size()]);
    }
    
    /**
     * Delete all the audit events for the given item
     * 
     * Intended to be called inside a transation
     * 
     * @param itemHandle
     * @throws TeamRepositoryException
     */
    public void deleteAllEvents(IItemHandle itemHandle) throws TeamRepositoryException
    {
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Every event for the item is loaded in full before deleting; finding none makes the
        // method a no-op. deleteItemInTxn ties each deletion to the caller's transaction.
        IAuditEvent[] events = getAllEventsForItem(itemHandle);
        for (IAuditEvent event: events)
        {
            repoService.deleteItemInTxn(event);    
        }    
    }

    /**
     * Query all Audit Events for the state of the given item
     * 
     * Certain events we will only look at for the modified date 
     * @param predecessor 
     * @param item 
     * @param startDate 
     * @param endDate 
     * @return
     */
    public IAuditEvent[] getAllEventsForItemState(IItem predecessor, IItem item, Date startDate, Date endDate) throws TeamRepositoryException{
        
        UUID stateId = item.getStateId();
        // The assert runs only when JVM assertions are enabled; otherwise a null state id reaches
        // the per-configuration query unchecked.
        assert(stateId!=null);

        Object[] parmValues;
        // A null endDate means this is the item's last state, so the legacy query has no upper
        // bound and takes two arguments. The boolean passed to
        // createLegacyAllEventsWithNoItemStateQuery must agree with the length of this array.
        if (endDate==null)
            parmValues = new Object[]{item, startDate};
        else
            parmValues = new Object[]{item, startDate, endDate};

        IItemQuery query = createLegacyAllEventsWithNoItemStateQuery(endDate==null);
        IItemQueryPage page = getQueryService().queryItems(query, parmValues, 512);        

        // Events are keyed by their own item id, so one returned by both the legacy query and a
        // configuration query appears once. The HashMap drops the order by type that the queries
        // applied.
        Map<UUID,IItem> map = new HashMap<UUID, IItem>();
        List<IItem> list = getAllItemsForPages(page);
        updateMap(map, list);
        
        // Only configuration-aware items go through the configuration walk; other items return
        // just the legacy events without a state id.
        if (item instanceof IConfigurationAwareItem) {
        	
        	IConfiguration config = getTeamServiceContext().getConfiguration();
        	
            IConfigurationHandle originatingStreamForState = null;
            try {
                // The stream where this state originated bounds the walk. If it is not found, the
                // walk continues up to a configuration with no parent.
                originatingStreamForState = ((IConfigurationAwareRepositoryItemService) getService(IConfigurationAwareRepositoryItemService.class)).getOriginalStreamForState((IConfigurationAwareItem)item);
            } catch (ItemNotFoundException e) {
            }
        	
        	IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        	Timestamp Tbaseline = null;
        	
            // Walks from the current configuration up through its parents, passing baselines
            // without a query and querying each stream for events with the item's state id.
            // Example: current baseline B, whose parent is stream S1, whose parent S0 has none,
            // with S1 as the originating stream. B is skipped, S1 is queried and matches, and the
            // loop stops before S0.
            for (;;) {

	           	Tbaseline = (config.isBaseline())? config.getCreationTime() : null;
	        		
	           	if (!config.isBaseline()) {
	           			List<IItem> linearHistoryList = getAuditEventsByStateIdAndConfig(item, Tbaseline, config);
	           			updateMap(map, linearHistoryList);
        				if (originatingStreamForState != null && originatingStreamForState.getItemId().equals(config.getItemId())) break;
        				Tbaseline = null;
	           	} 
	           	
	           	IConfigurationHandle parentStream = config.getParent();
	           	
	           	if (parentStream == null) {
	              break;
	           	}
	           	
	           	// The parent is fetched complete so that isBaseline, getCreationTime and getParent
	           	// can be read on the next pass.
	           	config = (IConfiguration) rSvc.fetchItem(parentStream, IRepositoryItemService.COMPLETE);
           		
           	}
        }

        return (IAuditEvent[]) map.values().toArray(new IAuditEvent[map.size()]);
    }
    	
    /**
     * Later entries overwrite earlier ones with the same item id.
     */
    private void updateMap(Map<UUID, IItem> map, List<IItem> list) {
        for (IItem i : list) {
        	map.put(i.getItemId(),i);
        }
    }
    
    
    /**
     * A fresh query is built per call because the optional time bound changes its shape. Each
     * value is appended right after its placeholder is created, which keeps parmValuesList in the
     * order the query expects: item, state id, configuration, then the time if one is given.
     */
    private List<IItem> getAuditEventsByStateIdAndConfig(IItem item, Timestamp time, IConfiguration config) throws TeamRepositoryException {

        List<Object> parmValuesList = new ArrayList<Object>();
    	
       	AuditEventQueryModel m = AuditEventQueryModel.ROOT;        
    	IItemQuery q = IItemQuery.FACTORY.newInstance(m);
    	
    	IPredicate predicate = m.eventItem()._eq(q.newItemHandleArg());
    	parmValuesList.add(item);
    	
    	predicate = predicate._and(m.eventStateId()._eq(q.newUUIDArg()));
    	parmValuesList.add(item.getStateId());

    	// Events saved without any configuration match in every configuration, alongside those
    	// recorded for this one.
    	predicate = predicate._and(m.eventConfiguration()._isNull()._or(m.eventConfiguration()._eq(q.newItemHandleArg())));
    	parmValuesList.add(config); 

    	if (time!=null) {
			predicate = predicate._and(m.modified()._lt(q.newDateTimeArg()));
			parmValuesList.add(time);
    	}
    	
    	q.filter(predicate);
    	
    	q.orderByAsc(m.eventType());

    	IQueryService queryService = getQueryService();
    	IItemQueryPage page = queryService.queryItems(q, parmValuesList.toArray(), 512);
        return getAllItemsForPages(page);        
    }
    
    private IQueryService getQueryService()
    {
        return (IQueryService) getService(IQueryService.class);
    }
    
    protected List<IItem> getAllItemsForPages(IItemQueryPage page) throws TeamRepositoryException
    {
        // The list is sized from the reported result size, and each page's handles are fetched as
        // complete items in a single call.
        List<IItem> items = new ArrayList<IItem>(page.getResultSize());
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        
        while (true) {
            IItem[] resultSet = rSvc.fetchItems(page.handlesAsArray(), IRepositoryItemService.COMPLETE);
            for (IItem item : resultSet)
            {
                items.add(item);
            }
            if (!page.hasNext())
            {
                break;    
            }
            // Each following page is requested from the position after the current one, with
            // Integer.MAX_VALUE as the size; the loop ends on the first page that reports no next
            // page.
            page = (IItemQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
        }
        return items;
    }    
    
	@Override
	public void createEventPostOutermostTransaction(IItemHandle itemHandle, String description) throws TeamRepositoryException {
		
		logItemInfo("createEventPostOutermostTransaction", itemHandle, description, null); //$NON-NLS-1$
		final ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
		
		// When debugging, use the stateId of the item if it has one
		if (getLog().isDebugEnabled()) {
			boolean isWorkingCopy = false;
			final IItem full = itemHandle.getFullState();
			if (full != null && full.isWorkingCopy()) {
				isWorkingCopy = true;
				getLog().debug("\n    !!!! Why use postOutermost?  It was called with a working copy\n");
			}
			
			if (!isWorkingCopy) {
				if (!itemHandle.hasStateId()) {
					IItem item = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(itemHandle, 
							new String[] { "stateId" }); //$NON-NLS-1$
					
		        	if (item == null) {
		        		getLog().debug("\n    !!!! OK -  Item is not created yet\n");
		        	}
		        	else {
		        		final UUID stateId = ((IItemHandle) item).getStateId();
		        		itemHandle = (IItemHandle) itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), stateId);
		        		getLog().debug("\n    !!!! stateId was not provided but is hacked in now\n");
		        	}
				}
				else {
					getLog().debug("\n    !!!! stateId was provided\n");
				}
				
			}
    		
    	}
		else {
			itemHandle = (IItemHandle) itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), null);
		}
		
        final boolean inWriteTransaction = ((transactionService.currentTransactionType() & 4) != 0);
        // Outside a write transaction nothing is queued, and the description survives only in the
        // warning.
        if (!inWriteTransaction) {
            getLog().warn("createEventPostOutermostTransaction called when not in a transaction"); //$NON-NLS-1$
            return;
        }
        // The handle, description and current configuration travel as the parameter of a task that
        // runs after the outermost transaction ends. This method therefore saves nothing and
        // returns no event.
        AsyncParam ap = InternalFactory.eINSTANCE.createAsyncParam();
        EventData data = new EventData(itemHandle, description, getTeamServiceContext().getConfiguration());
        ap.setParameter(data);

        // The transaction is checked against the same mask 4 immediately before the task is
        // registered.
        transactionService.checkValidTransaction(4);
        transactionService.executeTaskAfterCurrentOutermostTransaction("com.ibm.rqm.history", "AuditEventTask", new EObject[] { (EObject) ap }); //$NON-NLS-1$ //$NON-NLS-2$
       
	}

	@Override
	protected void configurationChanged() {
	    // The superclass runs first, then the size is re-read so that getMaxContentSize returns
	    // the new value.
	    super.configurationChanged();
	    maxContentSize = getLongConfigProperty(MAX_CONTENT_SIZE_PROPERTY);
	}

	public long getMaxContentSize() 
    {
        return maxContentSize;
    }
	
	/**
	 * The archived, restored, deleted and signature creators differ only in the event type they
	 * pass. The display name or comment becomes the event description.
	 */
	public IAuditEvent createItemArchivedEvent(IItemHandle itemHandle, String displayName) throws TeamRepositoryException
    {
		logItemInfo("createItemArchivedEvent", itemHandle, displayName, ChangeEventType.ITEM_ARCHIVED_LITERAL); //$NON-NLS-1$
        return doCreateEvent(itemHandle, displayName,ChangeEventType.ITEM_ARCHIVED_LITERAL);        
    }
	
	public IAuditEvent createItemRestoredEvent(IItemHandle itemHandle, String displayName) throws TeamRepositoryException
    {
		logItemInfo("createItemRestoredEvent", itemHandle, displayName, ChangeEventType.ITEM_RESTORED_LITERAL); //$NON-NLS-1$
        return doCreateEvent(itemHandle, displayName,ChangeEventType.ITEM_RESTORED_LITERAL);        
    }
	
	public IAuditEvent createItemDeletedEvent(IItemHandle itemHandle, String displayName) throws TeamRepositoryException
    {
		logItemInfo("createItemDeletedEvent", itemHandle, displayName, ChangeEventType.ITEM_DELETED_LITERAL); //$NON-NLS-1$
        return doCreateEvent(itemHandle, displayName,ChangeEventType.ITEM_DELETED_LITERAL);        
    }

    /**
     * Create a Signature event.  This should be called once a new
     * Signature has been created and we want a signature event to
     * occur.
     *
     * @param itemHandle The item that the Audit Event is for.
     * @param comment A comment for the Audit Event
     * @return IAuditEvent  The saved audit event
     */
	public IAuditEvent createSignatureEvent(IItemHandle itemHandle, String comment) throws TeamRepositoryException
    {
		logItemInfo("createSignatureEvent", itemHandle, comment, ChangeEventType.SIGNATURE_LITERAL); //$NON-NLS-1$
        return doCreateEvent(itemHandle, comment,ChangeEventType.SIGNATURE_LITERAL);
    }
    

}
