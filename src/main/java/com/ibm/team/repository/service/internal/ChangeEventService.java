/*
 * Manages change events on the server: saving them with a computed expiration and time, deleting
 * them, querying them, and scrubbing expired or surplus ones. activate or setExpiration builds a
 * ScrubberUtils from three expiration settings, and getScrubTime, and so save, reads it through
 * the changeEventExpiration methods until deactivate clears it. Saving fills a missing expiration
 * and time before the item is stored and re-fetched. Scrubbing audits the caller as a Jazz admin,
 * then deletes expired events in rounds of at most 1000, or the oldest events of a category beyond
 * a given count.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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

/**
 * Exposes both the public and the internal change event service interfaces, so callers of either
 * reach the same scrubber state and queries.
 */
@ServiceName("Change Event Service")
@ServiceDescription("Service used for handling the change events in the repository. For example adding, "
		+ "updating, deleting and fetching of change events. This service is available remotely.")
@ArchitecturalComment("")
@ServiceMotivation("To capture the change event in the repository")
@Visibility("private")
@Comment("Handles the change event service")
public class ChangeEventService extends AbstractService implements
		IChangeEventService, IInternalChangeEventService
{
	private static Log _logger = LogFactory.getLog(ChangeEventService.class);

	/**
	 * Built by setExpiration and set to null by deactivate, so the expiration lookups and save
	 * work only between activation and deactivation.
	 */
	private ScrubberUtils _scrubber;

	// The max number of change events we will scrub at one time
	private static final int SCRUB_AT_ONCE = 1000;

	/**
	 * Audit messages such as this are passed to assertJazzAdmins before the matching delete or
	 * scrub does any work.
	 */
	private final static String AUDIT_DELETE_EVENT = Messages
			.getServerString("ChangeEventService.auditDeleteEvent"); //$NON-NLS-1$

	private final static String AUDIT_SCRUB_EVENT = Messages
			.getServerString("ChangeEventService.auditScrub"); //$NON-NLS-1$

	private final static String AUDIT_SCRUB_EXCESSIVE_EVENTS = Messages
	.getServerString( "ChangeEventService.auditScrubExcessiveEvents" ); //$NON-NLS-1$

	/**
	 * Reads the default, per-type and per-category expiration settings from the service
	 * configuration on each activation and hands them to setExpiration.
	 */
	protected void activate()
	{
		Integer expiration = getExpiration();
		String expirationByType = getExpirationByType();
		String expirationByCategory = getExpirationByCategory();
		setExpiration(expiration, expirationByType, expirationByCategory);
	}

	/**
	 * Replaces the whole scrubber, so later calls to getScrubTime and save use these values rather
	 * than the configured ones.
	 */
	public void setExpiration(Integer expiration, String expirationByType,
			String expirationByCategory)
	{
		_scrubber = new ScrubberUtils(expiration, expirationByType,
				expirationByCategory);
	}

	public String getExpirationByCategory()
	{
		return getStringConfigProperty("changeEvent.expirationByCategory"); //$NON-NLS-1$
	}

	public String getExpirationByType()
	{
		return getStringConfigProperty("changeEvent.expirationByType"); //$NON-NLS-1$
	}

	public Integer getExpiration()
	{
		return getIntegerConfigProperty("changeEvent.expirationDefault"); //$NON-NLS-1$
	}

	protected void deactivate()
	{
		_scrubber = null;
	}

	/**
	 * @see com.ibm.team.repository.common.service.IChangeEventService
	 */
	public void delete(IChangeEventHandle event)
			throws TeamRepositoryException
	{
		// The audit and the role check both run before the delete, so a denied caller never
		// reaches the item service.
		assertJazzAdmins(AUDIT_DELETE_EVENT, event);
		assertPermission("JazzAdmins"); //$NON-NLS-1$
		getService(IRepositoryItemService.class).deleteItem(event);
	}

	public IChangeEvent save(IChangeEvent workingCopy)
			throws TeamRepositoryException
	{
		// An expiration already set by the caller is kept; otherwise the scrub time's millisecond
		// value is added to now, so a scrub time worth 604800000 ms yields an expiration seven
		// days ahead.
		if (workingCopy.getExpiration() == null)
		{
			workingCopy.setExpiration(new Timestamp(System
					.currentTimeMillis()
					+ getScrubTime(workingCopy).getTime()));
		}

		// If there is no time set on the change event, we will base the time on
		// the time at which the item associated with the change event was
		// modified.
		Timestamp time = workingCopy.getTime();
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
		if (time == null)
		{
			IItemHandle handle = workingCopy.getItem();
			if (handle != null)
			{
				try
				{
					// Only the modified property is fetched, because the event time is the only
					// thing needed from the item.
					IItem item = repoItemService.fetchItem(handle,
							new String[]
							{ IItem.MODIFIED_PROPERTY });
					time = ((Item) item).getModified();
				}
				catch (Exception ex)
				{
					// A failed fetch is logged with the item id and not rethrown, so the save
					// still goes ahead with the current time.
					_logger.error(com.ibm.team.repository.common.util.NLS
							.bind(Messages
											.getServerString("ChangeEventService.SaveError"), handle.getItemId().getUuidValue(), ex.getMessage())); //$NON-NLS-1$
					// Use the current time if there is any error
					time = new Timestamp(System.currentTimeMillis());
				}
			}
			else
			{
				// Use the current time if there is no item set on the change
				// event
				time = new Timestamp(System.currentTimeMillis());
			}
		}
		workingCopy.setTime(time);

		// The saved handle is fetched again with the event's fetch properties, so the caller gets
		// the stored state rather than its own working copy.
		IItemHandle handle = repoItemService.saveItemInTxn(workingCopy);
		String[] propertiesToFetch = ItemFetchUtils
				.getFetchItemProperties(workingCopy);
		return (IChangeEvent) repoItemService.fetchItem(handle,
				propertiesToFetch);
	}

	/**
	 * @param authorOrContrib
	 *            true - indicates the query is author or contributor otherwise
	 *            query is author and contributor
	 * @see com.ibm.team.repository.common.service.IChangeEventService
	 */
	public List findByQuery(final List categories, final IItemType itemType,
			final IContributorHandle author,
			final IContributorHandle contrib,
			final boolean authorOrContrib, final UUID processAreaId,
			final Timestamp since, final int maxResults)
			throws TeamRepositoryException
	{
		// A negative limit is rejected before any transaction starts; zero is passed on unchanged
		// to the mediator query.
		if (maxResults < 0)
			throw new IllegalArgumentException(
					"maxResults must not be negative"); //$NON-NLS-1$

		// The query runs inside a transaction from the primitive transaction service, and the
		// runnable's return value is cast back to a List.
		Object finalResult = getService(IInternalPrimitiveTransactionService.class).runInTransaction(true,
				new IRepositoryRunnable() {

					public Object run(
							IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						List result = doFindByQuery(categories,
								itemType, author, contrib,
								authorOrContrib,
								processAreaId, since, maxResults,
								txMediator);
						return result;
					}
				});

		return (List) finalResult;

	}

	private List doFindByQuery(final List categories,
			final IItemType itemType, final IContributorHandle author,
			final IContributorHandle contrib,
			final boolean authorOrContrib, final UUID processAreaId,
			final Timestamp since, final int maxResults,
			IRepositoryDataMediator txMediator)
			throws TeamRepositoryException
	{
		// Both this cast and the one on the next call require the transaction's mediator to be the
		// relational change event mediator.
		ChangeEventMediatorService mediatorService = (ChangeEventMediatorService) txMediator.serviceFor(RepositoryPackage.eINSTANCE.getChangeEvent());
		IMappingService mappingService = (IMappingService) getService(IMappingService.class);
		List changeEvents = mediatorService.findByQuery((IRdbRepositoryDataMediator) txMediator, mappingService, categories, itemType,
				author, contrib, authorOrContrib, processAreaId, since,
				maxResults);

		return changeEvents;
	}

	/**
	 * Uses the current time as the cut-off, so every event whose expiration is at or before now is
	 * eligible.
	 */
	public int scrub() throws TeamRepositoryException {

		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		return scrubWithTime(currentTime);
	}

	public int scrubWithTime(Timestamp scrubTime)
			throws TeamRepositoryException {

		if (scrubTime == null) {
			throw new IllegalArgumentException("scrubTime must not be null");
		}

		// The audit records the cut-off time and runs before any query, so a denied caller deletes
		// nothing.
		assertJazzAdmins(AUDIT_SCRUB_EVENT, scrubTime);

		IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		// Query on expired change events
		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		// Selects events whose expiration is at or before the cut-off, at most SCRUB_AT_ONCE per
		// round.
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// .../:items[expiration <=
		// ?]
		query.filter(model.eventExpiration()._ltOrEq(
				query.newDateTimeArg())).setResultLimit(SCRUB_AT_ONCE);

		Object[] scrubTimeParam = new Object[] { scrubTime };

		int totalDeleted = 0;
		int notDeleted = 0;

		// Keep track of any change events that we've tried and not succeeded in
		// deleting
		Set<UUID> changeEventsNotDeleted = new HashSet<UUID>();

		// Each round reruns the query, and deleted events drop out of it, so the next round sees
		// the next batch. Failed events stay expired and come back each round while their ids
		// collect in the set. For example, if five events fail and only those five remain, the
		// query returns 5, which is not more than 5, and the loop ends.
		while (true) {
			// Loop until we've handled everything or loop through all items on
			// the notDeleted List
			IItemQueryResult aResult = queryService.queryItems(query,
					scrubTimeParam);

			IItemHandle[] results = aResult.toHandleArray();
			try {
				if (results.length == 0
						|| results.length <= changeEventsNotDeleted.size()) {
					// Returning here still runs the finally block, so the last result is closed
					// too.
					return totalDeleted;
				}

				for (IItemHandle handle : results) {
					// If something goes wrong in the delete process, it gets
					// added to the changeEventsNotDeleted
					boolean deleted = deleteScrubbedItem(itemService, handle,
							changeEventsNotDeleted);
					if (deleted) {
						totalDeleted++;
					} else {
						notDeleted++;
					}
				}
			} finally {
				aResult.close();
			}
		}
	}

	/**
	 * Returns true only when the delete succeeds. Either caught exception records the item id in
	 * the given set and returns false; exceptions of other types propagate to the caller.
	 */
	private boolean deleteScrubbedItem(IRepositoryItemService itemService,
			IItemHandle itemHandle, Set<UUID> changeEventsNotDeleted) {
		String eventMsg;
		try {
			itemService.deleteItem(itemHandle);
			return true;
		} catch (ItemNotFoundException e) {
			changeEventsNotDeleted.add(itemHandle.getItemId());
			// A missing item is logged at info level only, since there is nothing left to delete.
			_logger.info( NLS.bind("Item not found while scrubbing: {0}", itemHandle) );
		}catch (TeamRepositoryException e) {
			changeEventsNotDeleted.add(itemHandle.getItemId());
			eventMsg = com.ibm.team.repository.common.util.NLS.bind(
					Messages.getServerString("ChangeEventService.ExceptionWhileScrubbing"), itemHandle, e.getMessage()); //$NON-NLS-1$
			_logger.error(eventMsg, e);
		}
		return false;
	}

	/**
	 * These three lookups delegate to the scrubber and need activate or setExpiration to have run
	 * first.
	 */
	public Timestamp changeEventExpirationByCategory(String category) {
		return _scrubber.changeEventExpirationByCategory(category);
	}

	public Timestamp changeEventExpirationByType(IItemType itemType) {
		return _scrubber.changeEventExpirationByType(itemType);
	}

	public Timestamp changeEventExpirationDefault() {
		return _scrubber.changeEventExpirationDefault();
	}

	private void assertPermission(String roleName)
			throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}

	/**
	 * Given a change event return the scrub time.
	 */
	public Timestamp getScrubTime(IChangeEvent ce) {
		Timestamp maxTime = null;

		if (ce.getItem() != null) {
			Timestamp time = changeEventExpirationByType(ce.getItem()
					.getItemType());
			if (time != null) {
				maxTime = time;
			}
		}

		Timestamp time = changeEventExpirationByCategory(ce.getCategory());
		if (time != null) {
			if ((maxTime == null) || time.after(maxTime)) {
				maxTime = time;
			}
		}

		if (maxTime == null) {
			maxTime = changeEventExpirationDefault();
		}

		return maxTime;
	}

	public int scrubExcessiveEntries( String category, int maxEntries ) throws TeamRepositoryException {
		int totalDeleted = 0;

		// The audit records the category and the limit before anything is counted or deleted.
		assertJazzAdmins(AUDIT_SCRUB_EXCESSIVE_EVENTS, category, maxEntries);

		IServerQueryService queryService = getService(IServerQueryService.class);

		IRepositoryItemService itemService = getService(IRepositoryItemService.class);


		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

		// A count query over the category comes first, so no items are fetched when the category
		// is within its limit.
		query.select( query.count() );
		query.filter( model.eventCategory()._eq( query.newStringArg() ) );
		Object[] categoryParam = new Object[] { category };

		IDataQueryResult countResult = queryService.queryData( query, categoryParam );
		try{
			if( countResult.hasNext() ){
				IDataRow row = countResult.nextDataRow();

				int numRecords = row.getInt( 0 );
				if( numRecords > maxEntries ){
					// With 1500 events and a limit of 1000, diff is 500, and the 500 events with
					// the earliest event time are deleted.
					int diff = numRecords - maxEntries;

					IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
					// The result limit caps one call at SCRUB_AT_ONCE deletions even when diff is
					// larger; for example, diff 2500 still removes at most 1000.
					itemQuery.filter( model.eventCategory()._eq(itemQuery.newStringArg() ) ).setResultLimit(SCRUB_AT_ONCE);
					itemQuery.orderByAsc( model.eventTime() );
					Object[] param = new Object[] { category };
					IItemQueryResult itemQueryResult = queryService.queryItems( itemQuery, param );
					try{
						while( totalDeleted < diff  &&  itemQueryResult.hasNext() ){
							// The count below includes every handle passed here, and each call
							// gets a fresh set, so failures are not carried from one item to the
							// next.
							deleteScrubbedItem(itemService, itemQueryResult.nextHandle(), new HashSet<UUID>() );
							totalDeleted++;
						}
					}finally{
						itemQueryResult.close();
					}
				}
			}
		}finally{
			countResult.close();
		}
		return totalDeleted;
	}

	/**
	 * Records an audit entry under this class's simple name with the message and arguments. The
	 * call is declared to throw PermissionDeniedException, which stops the caller before it
	 * changes anything.
	 */
	private void assertJazzAdmins( String auditMessage, Object... args )
			throws PermissionDeniedException {
			getService(IPermissionService.class).auditJazzAdmins(getClass().getSimpleName(),
					auditMessage, args);
	}
}
