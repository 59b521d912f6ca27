/*
 * Stores, queries and expires change events. activate reads three configuration properties and
 * builds the ScrubberUtils held in _scrubber. getScrubTime consults _scrubber so that save can
 * stamp a missing expiration before the event is written. findByQuery hands the lookup to the
 * change event mediator inside a transaction. scrubWithTime deletes expired events in capped
 * batches, and scrubExcessiveEntries trims one category down to a maximum count, oldest first;
 * both delete through deleteScrubbedItem and first pass the audited JazzAdmins check.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.db.metadata.ChangeEventMediatorService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.ScrubberUtils;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChangeEventService extends AbstractService
    implements IChangeEventService, IInternalChangeEventService
{

    private static Log _logger = LogFactory.getLog(ChangeEventService.class);

    /**
     * Expiration rules built from configuration. It is null before activate or setExpiration and
     * after deactivate, and in that state the three changeEventExpiration methods below throw
     * NullPointerException.
     */
    private ScrubberUtils _scrubber;

    /**
     * Result limit for each scrub query, so one pass loads at most 1000 handles.
     * scrubExcessiveEntries uses the same limit, which caps a single call there at 1000 deletions.
     */
    private static final int SCRUB_AT_ONCE = 1000;

    protected void activate() {
        Integer expiration = getExpiration();
        String expirationByType = getExpirationByType();
        String expirationByCategory = getExpirationByCategory();
        setExpiration(expiration, expirationByType, expirationByCategory);
    }

    /**
     * Replaces the whole scrubber, so calling it after activation swaps in new default, per-type
     * and per-category rules at once.
     */
    public void setExpiration(Integer expiration, String expirationByType, String expirationByCategory) {
        _scrubber = new ScrubberUtils(expiration, expirationByType, expirationByCategory);
    }

    public String getExpirationByCategory() {
        return getStringConfigProperty("changeEvent.expirationByCategory");
    }

    public String getExpirationByType() {
        return getStringConfigProperty("changeEvent.expirationByType");
    }

    public Integer getExpiration() {
        return getIntegerConfigProperty("changeEvent.expirationDefault");
    }

    protected void deactivate() {
        _scrubber = null;
    }

    /**
     * Runs two checks before deleting: the audited JazzAdmins check and a direct permission
     * assertion for the same role. Either one can throw PermissionDeniedException and stop the
     * delete.
     */
    public void delete(IChangeEventHandle event) throws TeamRepositoryException {
        assertJazzAdmins("Delete change event {0}.", event);
        assertPermission("JazzAdmins"); //$NON-NLS-1$
        getService(IRepositoryItemService.class)
            .deleteItem(event);
    }

    /**
     * Fills in expiration and time only when they are null, so values the caller already set are
     * kept.
     */
    public IChangeEvent save(IChangeEvent workingCopy) throws TeamRepositoryException {
        if (workingCopy.getExpiration() == null) {
            // getScrubTime's millisecond value is used as an offset from now. For example, a scrub
            // time of 86,400,000 ms gives an expiration one day ahead.
            workingCopy.setExpiration(new Timestamp(System.currentTimeMillis()+getScrubTime(workingCopy).getTime()));
        }
        Timestamp time = workingCopy.getTime();
        IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
        // Without an explicit time, the event takes the modified time of the item it points to, or
        // the current time when it points to no item.
        if (time == null) {
            IItemHandle handle = workingCopy.getItem();
            if (handle != null) {
                try {
                    IItem item = repoItemService
                         .fetchItem(handle, new String[]{IItem.MODIFIED_PROPERTY});
                    time = ((Item) item).getModified();
                } catch (Exception ex) {
                    _logger.error(NLS.bind(Messages.getServerString("ChangeEventService.SaveError"), //$NON-NLS-1$
                        handle.getItemId().getUuidValue(), new Object[] {ex.getMessage()}));
                    time = new Timestamp(System.currentTimeMillis());
                }
            } else {
                time = new Timestamp(System.currentTimeMillis());
            }
        }
        workingCopy.setTime(time);
        // Saved inside the caller's transaction, then fetched again with the properties
        // ItemFetchUtils derives from the working copy, so the returned event reflects what was
        // stored.
        IItemHandle handle = 
            	repoItemService.saveItemInTxn(workingCopy);
        String[] propertiesToFetch = ItemFetchUtils.getFetchItemProperties(workingCopy);
        return (IChangeEvent) repoItemService.fetchItem(handle, propertiesToFetch);
    }

    public List /* IChangeEvent */ findByQuery(final List categories, final IItemType itemType,
            final IContributorHandle author, final IContributorHandle contrib, final boolean authorOrContrib,
            final UUID processAreaId, final Timestamp since, final int maxResults)
            throws TeamRepositoryException {
        // Negative values are rejected here, but zero is passed on to the mediator unchanged.
        if (maxResults < 0) { throw new IllegalArgumentException("maxResults must not be negative"); } //$NON-NLS-1$
        Object finalResult = getService(IInternalPrimitiveTransactionService.class).runInTransaction(
                true, new IRepositoryRunnable() {
                    public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        List result = doFindByQuery(categories, itemType, author, contrib,
                                authorOrContrib, processAreaId, since, maxResults, txMediator);
                        return result;
                    }
                });
        return (List) finalResult;
    }

    private List doFindByQuery(List categories, IItemType itemType, IContributorHandle author,
            IContributorHandle contrib, boolean authorOrContrib, UUID processAreaId, Timestamp since,
            int maxResults, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        // Gets the change event mediator bound to this transaction. The cast below assumes the
        // transaction mediator is the relational one.
        ChangeEventMediatorService mediatorService = (ChangeEventMediatorService) txMediator
                .serviceFor(RepositoryPackage.eINSTANCE.getChangeEvent());

        IMappingService mappingService = getService(IMappingService.class);
        List changeEvents = mediatorService
                .findByQuery((IRdbRepositoryDataMediator) txMediator,
                 mappingService,
                        categories, itemType, author, contrib, authorOrContrib, processAreaId, since, maxResults);
        return changeEvents;
    }

    public int scrub() throws TeamRepositoryException {
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        return scrubWithTime(currentTime);
    }

    /**
     * Deletes every event whose expiration is at or before scrubTime and returns how many were
     * actually deleted.
     */
    public int scrubWithTime(Timestamp scrubTime) throws TeamRepositoryException {
        if (scrubTime == null) { throw new IllegalArgumentException("scrubTime must not be null"); } //$NON-NLS-1$

        assertJazzAdmins("Scrub with time {0}.", scrubTime); //$NON-NLS-1$

        IServerQueryService queryService = getService(IServerQueryService.class);
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);

        BaseChangeEventQueryModel.ChangeEventQueryModel c = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(c);
        // Selects events whose expiration is at or before the bound date argument, 1000 at a time.
        // The argument is filled from scrubTimeParam on each query.
        query.filter(c.eventExpiration()._ltOrEq(query.newDateTimeArg())).setResultLimit(SCRUB_AT_ONCE);

        Object[] scrubTimeParam = new Object[] {scrubTime};

        int totalDeleted = 0;
        int notDeleted = 0;

        // IDs that failed to delete. They stay expired, so the next query returns them again.
        Set<UUID> changeEventsNotDeleted = new HashSet<UUID>();

        for (;;) {
            IItemQueryResult aResult = queryService.queryItems(query, scrubTimeParam);
            IItemHandle[] results = aResult.toHandleArray();
            try {
                // The loop ends when a pass returns nothing, or no more rows than there are
                // recorded failures. Example: if 3 items failed and the next pass returns 3 rows,
                // 3 > 3 is false and the loop stops rather than retrying them endlessly.
                if (results.length != 0 && results.length > changeEventsNotDeleted.size()) {
                    for (IItemHandle handle : results) {
                        boolean deleted = deleteScrubbedItem(itemService, handle, changeEventsNotDeleted);
                        if (deleted) {
                        	totalDeleted++;
                        }
                        else {
                        	notDeleted++;
                        }
                    }
                }
                else {
                    break;
                }
            } finally {
                // Each pass's result is closed, including the final one that ends the loop.
                aResult.close();
            }
        }
        // Only successful deletions are counted; failures are logged and tracked but not reported.
        return totalDeleted;
    }

    /**
     * Returns false instead of throwing and records the item ID in the given set, so one bad item
     * does not abort the batch.
     */
    private boolean deleteScrubbedItem(IRepositoryItemService itemService, IItemHandle itemHandle, Set<UUID> changeEventsNotDeleted) {
        try {
            itemService.deleteItem(itemHandle);
            return true;
        } catch (ItemNotFoundException e) {
        	changeEventsNotDeleted.add(itemHandle.getItemId());
            _logger.info(NLS.bind("Item not found while scrubbing: {0}", itemHandle)); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
        	changeEventsNotDeleted.add(itemHandle.getItemId());
            String eventMsg = NLS.bind(Messages.getServerString("ChangeEventService.ExceptionWhileScrubbing"), itemHandle, new Object[]{e.getMessage()}); //$NON-NLS-1$
            _logger.error(eventMsg, e);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.IInternalChangeEventService#changeEventExpirationByCategory(java.lang.String)
     */
    public Timestamp changeEventExpirationByCategory(String category) {
        return _scrubber.changeEventExpirationByCategory(category);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.IInternalChangeEventService#changeEventExpirationByType(com.ibm.team.repository.common.IItemType)
     */
    public Timestamp changeEventExpirationByType(IItemType itemType) {
        return _scrubber.changeEventExpirationByType(itemType);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.IInternalChangeEventService#changeEventExpirationDefault()
     */
    public Timestamp changeEventExpirationDefault() {
        return _scrubber.changeEventExpirationDefault();
    }

    private void assertPermission(String roleName) throws PermissionDeniedException {
        IPermissionService permissionService = getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }

    /**
     * Picks the later of the per-type and per-category expirations, and falls back to the default
     * only when both are null. Example: type gives 10 days and category 30 days, so 30 days wins;
     * with neither set, changeEventExpirationDefault decides.
     */
    public Timestamp getScrubTime(IChangeEvent ce) {
        Timestamp maxTime = null;
        if (ce.getItem() != null) {
            Timestamp time = changeEventExpirationByType(ce.getItem().getItemType());
            if (time != null)
                maxTime = time;
        }

        Timestamp time = changeEventExpirationByCategory(ce.getCategory());
        if (time != null && (maxTime == null || time.after(maxTime)))
            maxTime = time;

        if (maxTime == null)
            maxTime = changeEventExpirationDefault();
        return maxTime;
    }

	@Override
	public int scrubExcessiveEntries(String category, int maxEntries) throws TeamRepositoryException {
		int totalDeleted = 0;
		
		assertJazzAdmins("Scrub excessive entries.  category={0}, maxEntries={1}.", category, maxEntries); //$NON-NLS-1$
		
		IServerQueryService queryService = getService(IServerQueryService.class);
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		
		BaseChangeEventQueryModel.ChangeEventQueryModel c = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(c);
		// The first query only counts matching events, so no items are loaded when the category is
		// already within the limit.
		query.select(query.count());
		query.filter(c.eventCategory()._eq(query.newStringArg()));

		Object[] categoryParam = new Object[] {category};
		
		IDataQueryResult countResult = queryService.queryData(query, categoryParam);
		try {
			if (countResult.hasNext()) {
				IDataRow row = (IDataRow) countResult.nextDataRow();
				int numRecords = row.getInt(0);
				if (numRecords > maxEntries) {
					IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(c);
					itemQuery.filter(c.eventCategory()._eq(itemQuery.newStringArg())).setResultLimit(SCRUB_AT_ONCE);
					// Ascending event time puts the oldest events first, so they are the ones
					// removed.
					itemQuery.orderByAsc(c.eventTime());
					IItemQueryResult itemQueryResult = queryService.queryItems(itemQuery, new Object[] { category });
					
					try {
						// totalDeleted counts every handle passed to deleteScrubbedItem, and each
						// call gets a fresh set. The loop also stops once the capped result runs
						// out.
						while (totalDeleted < (numRecords - maxEntries)) {
							if (itemQueryResult.hasNext()) {
								deleteScrubbedItem(itemService, itemQueryResult.nextHandle(), new HashSet<UUID>());
								totalDeleted++;
							}
							else {
								break;
							}
						} 
					} finally {
						itemQueryResult.close();
					}
				}
			} 
		} finally {
			countResult.close();
		}
		return totalDeleted;
	}

	/**
	 * Records the audit message with the class's simple name and the arguments through the
	 * permission service, which can throw PermissionDeniedException.
	 */
	private void assertJazzAdmins(String auditMessage, Object... args) throws PermissionDeniedException
	{		
		getService(IPermissionService.class).auditJazzAdmins(this.getClass().getSimpleName(), auditMessage, args);
	}
}
