/*
 * Keeps a tracked resource set in the repository, made of three kinds of item: a DBTrsBase item
 * holding a cutoff event URI and a member count, numbered base pages listing tracked resource ids,
 * and numbered change events. Callers append creation, modification, deletion and contribution
 * events. truncateChangeEvents later folds old normal events into the base pages, moves the cutoff
 * forward, and deletes old contribution events. Two IdentityHelper instances hand out event order
 * numbers and page ids and turn them into URIs and back. Unless a local repotools command is
 * running, startup creates the base, its first empty page and a service provider creation event on
 * a daemon thread, and getTrsBaseHandle repeats that lazily under the same lock.
 */
package com.ibm.team.gc.service.internal;

import com.ibm.team.gc.common.NamespaceConstants;
import com.ibm.team.gc.internal.model.DBConfigurationHandle;
import com.ibm.team.gc.internal.model.DBPartBinding;
import com.ibm.team.gc.internal.model.DBTrackedResourceId;
import com.ibm.team.gc.internal.model.DBTrackedResourceType;
import com.ibm.team.gc.internal.model.DBTrsBase;
import com.ibm.team.gc.internal.model.DBTrsBaseHandle;
import com.ibm.team.gc.internal.model.DBTrsBasePage;
import com.ibm.team.gc.internal.model.DBTrsChangeEvent;
import com.ibm.team.gc.internal.model.DBTrsChangeEventHandle;
import com.ibm.team.gc.internal.model.DBTrsChangeEventType;
import com.ibm.team.gc.internal.model.DBTrsPendingContribution;
import com.ibm.team.gc.internal.model.GcFactory;
import com.ibm.team.gc.internal.model.query.BaseDBTrackedResourceIdQueryModel;
import com.ibm.team.gc.internal.model.query.BaseDBTrsBasePageQueryModel;
import com.ibm.team.gc.internal.model.query.BaseDBTrsBaseQueryModel;
import com.ibm.team.gc.internal.model.query.BaseDBTrsChangeEventQueryModel;
import com.ibm.team.gc.internal.model.query.BaseDBTrsPendingContributionQueryModel;
import com.ibm.team.gc.service.ITrsService;
import com.ibm.team.gc.service.exception.GcLocalResourceDoesNotExistException;
import com.ibm.team.gc.service.exception.GcServiceException;
import com.ibm.team.gc.service.front.oslc.OslcConfigUtils;
import com.ibm.team.gc.service.internal.helper.RepositoryUtils;
import com.ibm.team.gc.service.nls.Messages;
import com.ibm.team.links.common.service.ILinkIndexService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * Repository-backed TRS service. Most public calls are wrapped in a ServiceCallMonitor that
 * records arguments and any GcServiceException. The lazily cached base handle, server root URI and
 * server mode are guarded by the service's own lock.
 */
@SuppressWarnings("restriction")
public class TrsService extends AbstractService implements ITrsService {
	
	/**
	 * Set of normal TRS event types (creation, modification and deletion).
	 */
	public static final Set<DBTrsChangeEventType> NORMAL_TRS_EVENT_TYPES =
			Collections.unmodifiableSet(new HashSet<DBTrsChangeEventType>(
					Arrays.asList(DBTrsChangeEventType.CREATION_LITERAL,
							DBTrsChangeEventType.MODIFICATION_LITERAL,
							DBTrsChangeEventType.DELETION_LITERAL)));
	
	/**
	 * Set of TRS contribution event types (creation, modification and deletion).
	 */
	public static final Set<DBTrsChangeEventType> CONTRIBUTION_TRS_EVENT_TYPES =
			Collections.unmodifiableSet(new HashSet<DBTrsChangeEventType>(
					Arrays.asList(
							DBTrsChangeEventType.CONTRIBUTION_CREATION_LITERAL,
							DBTrsChangeEventType.CONTRIBUTION_MODIFICATION_LITERAL,
							DBTrsChangeEventType.CONTRIBUTION_DELETION_LITERAL)));
	
	
	/** Logger for this class. */
	private static final Log LOG = LogFactory.getLog(TrsService.class);
	
	/** Name of the configuration property specifying the maximum number of
	 *  members which can be included in a TRS base page, which must be an
	 *  integer >= 10. */
	private static final String MAXIMUM_MEMBERS_IN_BASE_PROPERTY_NAME =
			"GcTrsService.maximumMembersInTrsBasePage";
	
	/** The default maximum number of members in a TRS base page. */
	private static final int DEFAULT_MAXIMUM_MEMBERS_IN_BASE = 1000; 
	
	/** Helper for TRS event identifiers. */
	private final IdentityHelper trsEventIdentityHelper;
	
	/** Helper for TRS base page identifiers. */
	private final IdentityHelper trsBasePageIdentityHelper;
	
	/** The TRS base handle, or null if the DBTrsBase item has not been created
	 *  or it has not been queried for. */
	private volatile DBTrsBaseHandle trsBaseHandle = null;
	
	/** Cached server root URI. */
	private String serverRootUri;
	
	/** Query to obtain the lowest TRS base page identifier, according to
	 *  the ID. */
	private final IDataQuery queryForFirstBasePage;
	
	/** Query to obtain the highest TRS base page identifier, according to
	 *  the identifier. */
	private final IItemQuery queryForLastBasePage;
	
	/** Query to obtain the next TRS base page identifier, according to
	 *  the ID. */
	private final IDataQuery queryForNextBasePage;

	/** Lazily cached server mode. */
	private String serverMode;

	/**
	 * Constructor called by the container.
	 */
	public TrsService() {
		// Query for the max TRS order value.
		IDataQuery queryForMaxId = (IDataQuery) IDataQuery.FACTORY.newInstance(
				BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel.ROOT);
		// One-column data query returning the largest trsOrder of all change events; it is only
		// handed to the helper here, not run.
		queryForMaxId.select(queryForMaxId.max(
				BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel.ROOT
						.trsOrder()));
		
		// Query for an event by its TRS order value.
		IItemQuery queryForId = (IItemQuery) IItemQuery.FACTORY.newInstance(
				BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel.ROOT);
		// The long argument is a placeholder bound at run time to the trsOrder being looked up, so
		// one prepared query serves every lookup.
		queryForId.filter(BaseDBTrsChangeEventQueryModel
				.DBTrsChangeEventQueryModel.ROOT.trsOrder()
						._eq(queryForId.newLongArg()));
		
		// Event identity helper with the "trs/event" prefix, the max-order query and the
		// lookup-by-order query. createTrsChangeEvent takes its next id as the event's trsOrder,
		// and event URIs in this class are built and resolved through it.
		trsEventIdentityHelper = new IdentityHelper(
				"trs/event",
				this,
				queryForMaxId,
				queryForId);
		
		// Query for the max TRS base page identifier.
		queryForMaxId = (IDataQuery) IDataQuery.FACTORY.newInstance(
				BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.ROOT);
		// Same pattern for base pages, keyed on the page id column instead of trsOrder.
		queryForMaxId.select(queryForMaxId.max(
				BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.ROOT.id()));
		
		// Query for the ID value.
		queryForId = (IItemQuery) IItemQuery.FACTORY.newInstance(
				BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.ROOT);
		queryForId.filter(BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel
				.ROOT.id()._eq(queryForId.newLongArg()));
		
		// Page identity helper with the "trs/base" prefix; createTrsBasePage draws page ids from
		// it, and page URIs are built and resolved through it.
		trsBasePageIdentityHelper = new IdentityHelper(
				"trs/base",
				this,
				queryForMaxId,
				queryForId);
		
		// Initialize the other queries.
		BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel queryModel =
				BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.ROOT;
		
		// The query for the first TRS base page obtains the minimum ID value.
		queryForFirstBasePage =
				(IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		// Selects MIN(id) over all base pages; queryForId turns an empty result into -1, which
		// getFirstTrsBasePageUri reports as a missing first page.
		queryForFirstBasePage.select(
				queryForFirstBasePage.min(queryModel.id()));
		
		// The query for the next ID value after a given base page.
		queryForNextBasePage =
				(IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		queryForNextBasePage.select(queryModel.id());
		// Keeps ids strictly greater than the bound argument, smallest first, one row. With pages
		// 3, 4 and 7, an argument of 4 yields 7, and 7 yields no row.
		queryForNextBasePage.filter(
				queryModel.id()._gt(queryForNextBasePage.newLongArg()));
		queryForNextBasePage.orderByAsc(queryModel.id());
		queryForNextBasePage.setResultLimit(1);
		
		// Item query to obtain the highest TRS base page identifier.
		queryForLastBasePage =
				(IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Descending by id with a limit of one, so the result is the page with the highest id, the
		// one getLatestTrsBasePage appends new members to.
		queryForLastBasePage.orderByDsc(queryModel.id());
		queryForLastBasePage.setResultLimit(1);
	}
	
	/**
	 * Activates the service and starts the asynchronous TRS initialization.
	 */
	@Override
	public void activate() {
		// The initialization thread is skipped while the repotools property is set;
		// getTrsBaseHandle applies the same check, so in that mode neither path creates the TRS
		// base.
		if (!isRunningLocalRepotoolsCommand()) {
			Thread initializeTrsThread =
					new Thread(new InitializeTrsWorker(), "Initialize GCM TRS");
			// A daemon thread does not keep the JVM alive, and activate returns at once without
			// waiting for initialization to finish.
			initializeTrsThread.setDaemon(true);
			initializeTrsThread.start();
		}
	}
	
	/**
	 * Determines whether the server is currently running a local repotools
	 * command.
	 */
	private boolean isRunningLocalRepotoolsCommand() {
		// Reads a boolean repository property, defaulting to false when it is absent.
		return RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal"
						+ ".executingLocalRepotoolsCommand", Boolean.FALSE);
	}
	
	/**
	 * Worker runnable to initialize TRS data.
	 */
	private class InitializeTrsWorker implements Runnable {
		
		/**
		 * {@inheritDoc}
		 * 
		 * <p>Executed asynchronously in a separate thread.</p>
		 */
		@Override
		public void run() {
			// Every Throwable is caught and logged, so a failed initialization only ends this
			// thread. If the base was not created, trsBaseHandle stays null and getTrsBaseHandle
			// retries later.
			try {
				initializeTrsDataAsAdmin();
			} catch (Throwable t) {
				LOG.error(Messages.getServerFormatString(
						"TrsService.ErrorInitializingTrsData"), t);
			}
		}
	}
	
	/**
	 * Initializes TRS data as the administrator. If the required TRS data
	 * does not yet exist, this method blocks other synchronized operations
	 * from proceeding until it is created.
	 */
	private synchronized void initializeTrsDataAsAdmin()
			throws GcServiceException
	{
		try {
			ITransactionRunnable<Object> transactionRunnable =
					new ITransactionRunnable<Object>() {
						@Override
						public Object run() throws TeamRepositoryException {
							initializeTrsData();
							return null;
						}
					};
			// Runs initializeTrsData with administrator rights whatever the calling context; a
			// TeamRepositoryException is rewrapped as GcServiceException.
			TeamServiceContext.runAsAdmin(transactionRunnable);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Initializes the TRS data as needed.
	 */
	private synchronized void initializeTrsData() throws GcServiceException {
		// The field is overwritten with the query result first, so a base already in the
		// repository is picked up without creating another; a new one is built only when none
		// exists.
		trsBaseHandle = queryHandleForTrsBase();
		if (trsBaseHandle == null) {
			try {
				// Create the DBTrsBase item and set all properties.
				ITransactionRunnable<DBTrsBaseHandle> transactionRunnable =
						new ITransactionRunnable<DBTrsBaseHandle>() {
					@Override
					public DBTrsBaseHandle run() throws TeamRepositoryException {
						// Create, set properties and save the DBTrsBase item.
						DBTrsBase trsBase = (DBTrsBase)
								GcFactory.eINSTANCE.createDBTrsBase()
										.getWorkingCopy();
						// A fresh base starts with the RDF nil URI as its cutoff and zero members.
						// This is the same state clearBaseInternal restores, and
						// truncateChangeEvent writes nil when no later event exists.
						trsBase.setCutoffEventUri(
								NamespaceConstants.RDF_NIL.getURI());
						trsBase.setTotalNumberOfBaseTrackedResources(0L);
						IRepositoryItemService repoItemService = getService(
								IRepositoryItemService.class);
						trsBase = (DBTrsBase) repoItemService.saveItem(trsBase);
						
						// Create the first empty TRS base page.
						TrsBasePage trsBasePage = getNewTrsBasePage();
						createTrsBasePage(trsBasePage);

						// Create the creation event for the GCM root.
						createTrsCreationEvent(OslcConfigUtils
								.getTrackedResourceForOslcServiceProvider(
										null));
						return (DBTrsBaseHandle) trsBase.getItemHandle();
					}
				};
				// The handle is stored only after the transaction returns normally; if it fails,
				// the field keeps the null from the query and the exception is rewrapped.
				trsBaseHandle = getService(ITransactionService.class)
						.runInTransaction(false, transactionRunnable);
				LOG.debug("GCM TRS initialization was successful.");
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			}
		} else {
			try {
				// Ensure a creation event exists for the GCM OSLC service
				// provider resource.
				ITrackedResource resource = OslcConfigUtils
						.getTrackedResourceForOslcServiceProvider(null);
				// trsIncludesTrackedResource looks at both change events and base pages, so a
				// provider creation event that truncation has already folded into the base is not
				// written again.
				if (!trsIncludesTrackedResource(
						resource.getDBTrackedResourceId()))
				{
					createTrsCreationEvent(resource);
				}
				LOG.debug("GCM TRS initialization was successful.");
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			}
		}
	}
	
	/**
	 * Obtains the handle for the TRS base. It will lazily attempt to
	 * obtain the handle if it has not yet been obtained.
	 */
	synchronized DBTrsBaseHandle getTrsBaseHandle()
			throws GcServiceException
	{
		// First check it has been initialized.
		if (trsBaseHandle == null && !isRunningLocalRepotoolsCommand()) {
			// Not yet initialized, so initialize the DBTrsBase item now.
			initializeTrsDataAsAdmin();
		}
		// Holding the service lock, a caller arriving while the startup thread initializes waits
		// for it to finish. The result can still be null when the repotools property is set and no
		// base was ever loaded.
		return trsBaseHandle;
	}
	
	/**
	 * Returns true if and only if this TRS includes a reference to a tracked
	 * resource with the given DBTrackedResourceId.
	 */
	private boolean trsIncludesTrackedResource(
			DBTrackedResourceId dbTrackedResourceId)
			throws TeamRepositoryException
	{
		// Two lookups, each limited to one row: change events first, then base pages. The resource
		// counts as included if either finds a match.
		BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel queryModel =
				BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel
						.ROOT;
		
		// Query for a creation TRS change event for the same resource.
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(
				queryModel);
		
		// Change events are matched on an eventType value of 0, together with the tracked
		// resource's numeric id and type value.
		IPredicate predicate1 = queryModel.eventType()._eq(0);
		IPredicate predicate2 = queryModel.trackedResourceId().id()._eq(
				Long.valueOf(dbTrackedResourceId.getId()));
		IPredicate predicate3 = queryModel.trackedResourceId().type()._eq(
				dbTrackedResourceId.getType().getValue());
		
		// The item id is matched only when the given id carries one; with a null item id, any
		// stored item id matches.
		if (dbTrackedResourceId.getItemId() == null)
		{
			query.filter(predicate1._and(predicate2)._and(predicate3));
		}
		else
		{
			IPredicate predicate4 = queryModel.trackedResourceId().itemId()._eq(
					dbTrackedResourceId.getItemId());
			
			query.filter(predicate1._and(predicate2)._and(predicate3).
							_and(predicate4));
		}
		query.setResultLimit(1);
		
		IServerQueryService queryService = getService(
				IServerQueryService.class);
		IItemQueryResult queryResult = null;
		try {
			// If one or more items are reported, then true.
			queryResult = queryService.queryItems(query,
					IServerQueryService.EMPTY_PARAMETERS);
			// hasNext alone decides the answer; the matching item is never fetched.
			if (queryResult.hasNext()) {
				return true;
			}
		} finally {
			// Closed in finally because the early return would otherwise skip the close.
			if (queryResult != null) {
				queryResult.close();
			}
		}
		
		// Query TRS base pages.
		BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel queryModel2 =
				BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.ROOT;
		query = (IItemQuery)
				IItemQuery.FACTORY.newInstance(queryModel2);
		
		// Predicates on the page's tracked resource id members, built the same way as the event
		// predicates above, with the item id again added only when present.
		BaseDBTrackedResourceIdQueryModel.ManyDBTrackedResourceIdQueryModel
				trackedResourcesQueryModel =
				queryModel2.trackedResourceIds();
		
		predicate1 = trackedResourcesQueryModel.id()._eq(
				Long.valueOf(dbTrackedResourceId.getId()));
		predicate2 = trackedResourcesQueryModel.type()._eq(
				dbTrackedResourceId.getType().getValue());
		
		if (dbTrackedResourceId.getItemId() == null) {
			query.filter(predicate1._and(predicate2));
		} else {
			predicate3 = trackedResourcesQueryModel.itemId()._eq(
					dbTrackedResourceId.getItemId());
			query.filter(predicate1._and(predicate2)._and(predicate3));
		}
		query.setResultLimit(1);
		
		queryResult = null;
		try {
			// If one or more items are reported, then true.
			queryResult = queryService.queryItems(query,
							IServerQueryService.EMPTY_PARAMETERS);
			if (queryResult.hasNext()) {
				return true;
			}
		} finally {
			if (queryResult != null) {
				queryResult.close();
			}
		}
		
		// Reached only when neither query reported a row.
		return false;
	}

	/**
	 * Queries the TRS base handle.
	 * 
	 * <p>Returns null if no DBTrsBase item is found.</p>
	 */
	private DBTrsBaseHandle queryHandleForTrsBase() {
		// Unfiltered query over all DBTrsBase items; the whole result is turned into a handle
		// array.
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(
				BaseDBTrsBaseQueryModel.DBTrsBaseQueryModel.ROOT);
		
		IServerQueryService queryService = getService(
				IServerQueryService.class);
		IItemQueryResult queryResult = null;
		try {
			queryResult = queryService.queryItems(query,
					IServerQueryService.EMPTY_PARAMETERS);
			
			IItemHandle[] handles = queryResult.toHandleArray();
			if (handles.length == 0) {
				return null;
			} else {
				// Extra bases are only logged at debug level; the first handle in the result is
				// used and the others are left untouched.
				if (handles.length > 1) {
					LOG.debug("More than one DBTrsBase item was found");
				}
				return (DBTrsBaseHandle) handles[0];
			}
		} catch (TeamRepositoryException e) {
			// GcServiceException is thrown here although the method declares nothing, so it must
			// be an unchecked exception.
			throw new GcServiceException(e);
		} finally {
			if (queryResult != null) {
				try {
					// A failure to close is printed to standard error and not rethrown, so it
					// never replaces the method's result or its exception; the other finally
					// blocks below follow the same rule.
					queryResult.close();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent createTrsCreationEvent(
			ITrackedResource trackedResource) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			// Each public call gets a new monitor. start records the method name and arguments,
			// setException marks failures before rethrowing, and finalizeServiceCall runs on every
			// exit path. The public methods below repeat this shape.
			serviceCallMonitor.start(this, "createTrsCreationEvent",
					new ServiceCallArguments(
							"resource", trackedResource));
			
			// The order number and URI of the new event come from the event identity helper inside
			// createTrsChangeEvent.
			return createTrsChangeEvent(
					DBTrsChangeEventType.CREATION_LITERAL, trackedResource);
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent createTrsModificationEvent(
			ITrackedResource trackedResource) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createTrsModificationEvent",
					new ServiceCallArguments(
							"resource", trackedResource));
			
			// Same flow as the creation event; only the stored event type differs.
			return createTrsChangeEvent(
					DBTrsChangeEventType.MODIFICATION_LITERAL, trackedResource);
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent createTrsDeletionEvent(
			ITrackedResource trackedResource) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createTrsDeletionEvent",
					new ServiceCallArguments(
							"resource", trackedResource));
			
			// Same flow again with the deletion type; the tracked resource only supplies its
			// DBTrackedResourceId.
			return createTrsChangeEvent(
					DBTrsChangeEventType.DELETION_LITERAL, trackedResource);
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent createTrsContributionCreationEvent(
			LocalConfiguration configuration) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createTrsContributionCreationEvent",
					new ServiceCallArguments(
							"configuration", configuration));
			
			// Contribution events use a LocalConfiguration as the tracked resource. The link index
			// provider is signalled only after the event is saved, and the signal cannot fail this
			// call because signalIndexLinkService catches every Throwable.
			TrsChangeEvent trsChangeEvent = createTrsChangeEvent(
					DBTrsChangeEventType.CONTRIBUTION_CREATION_LITERAL,
					configuration);
			
			// Signal the link index service.
			signalIndexLinkService();
			
			return trsChangeEvent;
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent createTrsContributionModificationEvent(
			LocalConfiguration configuration) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createTrsContributionModificationEvent",
					new ServiceCallArguments(
							"configuration", configuration));
			
			// Also reached from processDBTrsPendingContributionsInternal, once per collected
			// parent configuration.
			TrsChangeEvent trsChangeEvent = createTrsChangeEvent(
					DBTrsChangeEventType.CONTRIBUTION_MODIFICATION_LITERAL,
					configuration);
			
			// Signal the link index service.
			signalIndexLinkService();
			
			return trsChangeEvent;
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent createTrsContributionDeletionEvent(
			LocalConfiguration configuration) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createTrsContributionDeletionEvent",
					new ServiceCallArguments(
							"configuration", configuration));
			
			// Same shape as the other contribution events, with the deletion contribution type.
			TrsChangeEvent trsChangeEvent = createTrsChangeEvent(
					DBTrsChangeEventType.CONTRIBUTION_DELETION_LITERAL,
					configuration);
			
			// Signal the link index service.
			signalIndexLinkService();
			
			return trsChangeEvent;
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/**
	 * Creates and saves a TRS change event of the given type for the given
	 * tracked resource.
	 */
	private TrsChangeEvent createTrsChangeEvent(
			DBTrsChangeEventType type,
			ITrackedResource trackedResource) throws GcServiceException {
		try {
			// Create the trs change event item.
			DBTrsChangeEvent dbTrsChangeEvent =
					(DBTrsChangeEvent) GcFactory.eINSTANCE
							.createDBTrsChangeEvent()
							.getWorkingCopy();
			
			// getNextId supplies the trsOrder. Paging, next-event lookup and truncation all order
			// on this value.
			long trsOrder = trsEventIdentityHelper.getNextId();
			dbTrsChangeEvent.setTrsOrder(trsOrder);
			dbTrsChangeEvent.setEventType(type);
			// Only the resource's DBTrackedResourceId is stored on the event, not the resource
			// object.
			dbTrsChangeEvent.setTrackedResourceId(
					trackedResource.getDBTrackedResourceId());
			
			// Save the trs change event item.
			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			// saveItem returns the stored copy, which replaces the working copy so the wrapper
			// holds the saved state.
			dbTrsChangeEvent = (DBTrsChangeEvent) repoItemService.saveItem(
					dbTrsChangeEvent);
			
			// The URI is derived from the same trsOrder, so getTrsChangeEvent can map it back to
			// this item through the helper.
			return new TrsChangeEvent(this,
					trsEventIdentityHelper.getUriForIdentifier(trsOrder),
					dbTrsChangeEvent);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DBTrsPendingContribution createPendingContribution(
			LocalConfiguration configuration) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createPendingContribution",
					new ServiceCallArguments(
							"configuration", configuration));
			
			try {
				DBTrsPendingContribution dbTrsPendingContribution =
						(DBTrsPendingContribution)
								GcFactory.eINSTANCE
										.createDBTrsPendingContribution()
										.getWorkingCopy();

				// Only the configuration handle is stored.
				// processDBTrsPendingContributionsInternal later resolves it, and skips it if the
				// configuration no longer exists.
				dbTrsPendingContribution.setConfiguration(
						configuration.getDBConfigurationHandle());
				
				IRepositoryItemService repoItemService =
						getService(IRepositoryItemService.class);
				dbTrsPendingContribution = (DBTrsPendingContribution)
						repoItemService.saveItem(dbTrsPendingContribution);

				ITransactionService transactionService =
						getService(ITransactionService.class);
				// Queues the named task, with no EObject arguments, to run after the current
				// outermost transaction instead of inside it.
				transactionService.executeTaskAfterCurrentOutermostTransaction(
						"com.ibm.team.gc",
						"GcTrsCreateRecursiveParentEvents",
						new EObject[0]
				);
				return dbTrsPendingContribution;
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TrsChangeEvent> getTrsChangeEvents(long highestTrsOrder,
			int maximumNumberOfEvents, Set<DBTrsChangeEventType> types)
			throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getTrsChangeEvents",
					new ServiceCallArguments(
							"highestTrsOrder", highestTrsOrder,
							"maximumNumberOfEvents", maximumNumberOfEvents));
			
			BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel
					queryModel =
							BaseDBTrsChangeEventQueryModel.
									DBTrsChangeEventQueryModel.ROOT;
			
			IItemQuery query =
					(IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			
			// If the highest trs order is significant, create the predicate.
			IPredicate highestTrsOrderPredicate = null;
			// Long.MAX_VALUE means no upper bound, so no trsOrder predicate is built. Any smaller
			// value keeps events up to and including it; for example, 50 keeps trsOrder 50 but not
			// 51.
			if (highestTrsOrder < Long.MAX_VALUE) {
				highestTrsOrderPredicate = queryModel.trsOrder()._ltOrEq(
						highestTrsOrder);
			}
			// Newest first, with the limit applied after ordering. With events 1 to 60,
			// highestTrsOrder 50 and a maximum of 10, the result is trsOrder 50 down to 41.
			query.orderByDsc(queryModel.trsOrder());
			query.setResultLimit(maximumNumberOfEvents);
			
			// If there are any specific types of events, include a filter.
			IPredicate typesPredicate = null;
			int numberOfAllTypes = DBTrsChangeEventType.VALUES.size();
			// A null set, or one with as many entries as there are types, adds no type filter. An
			// empty set gets a null predicate back from getPredicateForTypes, so it also adds no
			// filter.
			if (types != null && types.size() < numberOfAllTypes) {
				typesPredicate = getPredicateForTypes(queryModel, types);
			}
			
			// Combine the predicates if necessary.
			if (highestTrsOrderPredicate != null &&
					typesPredicate == null)
			{
				// Four cases: either predicate alone, both joined with AND, or neither, in which
				// case only the ordering and limit apply.
				query.filter(highestTrsOrderPredicate);
			} 
			else if (highestTrsOrderPredicate == null && typesPredicate != null)
			{
				query.filter(typesPredicate);
			}
			else if (highestTrsOrderPredicate != null &&
					typesPredicate != null)
			{
				query.filter(highestTrsOrderPredicate._and(typesPredicate));
			}
			
			IServerQueryService queryService = getService(
					IServerQueryService.class);
			IItemQueryResult queryResult = null;
			
			try {
				queryResult = queryService.queryItems(query,
						IServerQueryService.EMPTY_PARAMETERS);
				
				// The handles are fetched and wrapped by the private overload, which gives each
				// event its URI.
				return getTrsChangeEvents(queryResult.toHandleArray());
				
				
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			} finally {
				if (queryResult != null) {
					try {
						queryResult.close();
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * Returns an IPredicate for one or more DBTrsChangeEventTypes, or null
	 * if the set is empty.
	 * @param queryModel The DBTrsChangeEventQueryModel.
	 * @param types  Set of one or more DBTrsChangeEventTypes.
	 * @return The IPredicate for one or more DBTrsChangeEventTypes.
	 */
	private IPredicate getPredicateForTypes(
			BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel queryModel,
			Set<DBTrsChangeEventType> types)
	{
		IPredicate typesPredicate = null;
		// Builds an OR chain of eventType equalities; {CREATION, DELETION} gives type = creation
		// OR type = deletion. HashSet iteration only changes the order of the terms, and an empty
		// set returns null.
		for (DBTrsChangeEventType type : types) {
			if (typesPredicate == null) {
				typesPredicate = queryModel.eventType()._eq(type.getValue());
			} else {
				typesPredicate = typesPredicate._or(
						queryModel.eventType()._eq(type.getValue()));
			}
		}
		return typesPredicate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent getTrsChangeEvent(String uri)
			throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getTrsChangeEvent",
					new ServiceCallArguments(
							"uri", uri));
			
			// The event helper resolves the URI to a change event handle, which the private
			// overload fetches in full.
			return getTrsChangeEvent((DBTrsChangeEventHandle)
					trsEventIdentityHelper.getHandleForUri(uri));
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsChangeEvent getTrsChangeEventForTrsOrder(long trsOrder)
			throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getTrsChangeEventForTrsOrder",
					new ServiceCallArguments(
							"trsOrder", trsOrder));
			
			// Same lookup by trsOrder, through the helper's query bound to the order value.
			return getTrsChangeEvent((DBTrsChangeEventHandle)
					trsEventIdentityHelper.getHandleForId(trsOrder));
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	private TrsChangeEvent getTrsChangeEvent(DBTrsChangeEventHandle handle) {
		try {
			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			// Fetched COMPLETE, so the wrapper has every property; the URI is rebuilt from the
			// stored trsOrder rather than taken from the caller.
			DBTrsChangeEvent dbTrsChangeEvent = (DBTrsChangeEvent)
					repoItemService.fetchItem(
							handle, IRepositoryItemService.COMPLETE);
			
			String uri = trsEventIdentityHelper.getUriForIdentifier(
					dbTrsChangeEvent.getTrsOrder());
			
			return new TrsChangeEvent(
					this, uri, dbTrsChangeEvent);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Returns a list of TRS change events which correspond to
	 * the given item handles.
	 * @param itemHandles Handles of DBTrsChangeEvent items.
	 * @return The wrapping TRS change events.
	 */
	private List<TrsChangeEvent> getTrsChangeEvents(IItemHandle[] itemHandles) {
		try {
			// Use generic methods in RepositoryUtils to fetch the items.
			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			// RepositoryUtils.fetchItems fetches the handles' items as DBTrsChangeEvent; the
			// result list is presized to the handle count.
			List<DBTrsChangeEvent> dbTrsChangeEvents =
					RepositoryUtils.fetchItems(
							repoItemService, itemHandles,
							DBTrsChangeEvent.class);
			
			// Convert the DBTrsChangeEvents to TrsChangeEvents.
			List<TrsChangeEvent> trsChangeEvents =
					new ArrayList<TrsChangeEvent>(itemHandles.length);
			
			// For each of the DBTrsChangeEvents, create a
			// TrsChangeEvent wrapper with its URI.
			for (DBTrsChangeEvent dbTrsChangeEvent :
				dbTrsChangeEvents)
			{
				// Each URI is rebuilt from the event's trsOrder through the event helper, matching
				// the URI createTrsChangeEvent handed out.
				String uri =
						trsEventIdentityHelper.getUriForIdentifier(
								dbTrsChangeEvent.getTrsOrder());
				
				TrsChangeEvent trsChangeEvent = new TrsChangeEvent(
						this, uri, dbTrsChangeEvent);
				
				trsChangeEvents.add(trsChangeEvent);
			}
			return trsChangeEvents;
			
			
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TrsChangeEvent> getTrsChangeEventsBeforeTime(
			Timestamp beforeTime,
			int maximumNumberOfEvents,
			Set<DBTrsChangeEventType> types) throws GcServiceException
	{
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getTrsChangeEventsBeforeTime",
					new ServiceCallArguments(
							"beforeTime", beforeTime,
							"maximumNumberOfEvents", maximumNumberOfEvents));
			
			// Check for invalid input.
			if (beforeTime == null) {
				// These checks throw unchecked exceptions that are not GcServiceException, so they
				// skip setException, but the finally block still finalizes the monitor.
				throw new NullPointerException("null beforeTime");
			} else if (maximumNumberOfEvents <= 0) {
				throw new IllegalArgumentException("invalid maximumNumberOfEvents");
			} else if (types != null && types.isEmpty()) {
				throw new IllegalArgumentException("empty types");
			}
			
			BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel
					queryModel =
							BaseDBTrsChangeEventQueryModel.
									DBTrsChangeEventQueryModel.ROOT;
			
			IItemQuery query =
					(IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			
			// Create the query including only the events with a modified
			// date before the given time.
			IPredicate beforeTimePredicate =
					queryModel.modified()._lt(beforeTime);
			
			// The type filter follows the same rule as getTrsChangeEvents: a null or full set
			// means no filter, although an empty set was already rejected above.
			int numberOfAllTypes = DBTrsChangeEventType.VALUES.size();
			IPredicate typesPredicate = null;
			if (types != null && types.size() < numberOfAllTypes) {
				typesPredicate = getPredicateForTypes(queryModel, types);
			}
			
			// Combine the event time and events types predicates.
			if (typesPredicate == null) {
				query.filter(beforeTimePredicate);
			} else {
				query.filter(beforeTimePredicate._and(typesPredicate));
			}
			
			// Oldest first by trsOrder, unlike the newest-first paging query. The time test uses
			// the modified timestamp, while the ordering uses trsOrder.
			query.orderByAsc(queryModel.trsOrder());
			query.setResultLimit(maximumNumberOfEvents);
			
			IItemQueryResult queryResult = null;
			
			try {
				IServerQueryService queryService = getService(
						IServerQueryService.class);
	
				queryResult = queryService.queryItems(query,
						IServerQueryService.EMPTY_PARAMETERS);
				
				return getTrsChangeEvents(queryResult.toHandleArray());
				
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			} finally {
				if (queryResult != null) {
					try {
						queryResult.close();
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearBase() throws GcServiceException {
		// Create a transaction runnable to clear the base.
		ITransactionRunnable<Object> transactionRunnable =
				new ITransactionRunnable<Object>() {
			@Override
			public Object run() throws TeamRepositoryException {
				clearBaseInternal();
				return null;
			}
		};

		try {
			ITransactionService transactionService =
					getService(ITransactionService.class);
			// The whole reset runs in one transaction, so the page deletions, the base reset and
			// the new empty page are saved together.
			transactionService.runInTransaction(false, transactionRunnable);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}

	}

	/**
	 * Executed within the clear base transaction.
	 */
	void clearBaseInternal() {
		IItemQueryResult queryResult = null;
		try {
			BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel queryModel =
					BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(
					queryModel);

			IServerQueryService queryService = getService(
					IServerQueryService.class);
			queryResult = queryService.queryItems(query,
					IServerQueryService.EMPTY_PARAMETERS);
			// Every base page is deleted; change events are not touched by the reset.
			IItemHandle[] handles = queryResult.toHandleArray();

			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			for (IItemHandle handle : handles) {
				repoItemService.deleteItem(handle);
			}

			// Reset the DBTrsBase item.
			DBTrsBaseHandle trsBaseHandle = getTrsBaseHandle();
			// getTrsBaseHandle may first initialize the base if it has not been created; this
			// local variable shadows the field of the same name.
			DBTrsBase dbTrsBase = (DBTrsBase) repoItemService.fetchItem(
					trsBaseHandle, IRepositoryItemService.COMPLETE)
					.getWorkingCopy();

			// Restores the cutoff and zero count that a newly created base starts with.
			dbTrsBase.setCutoffEventUri(NamespaceConstants.RDF_NIL.getURI());
			dbTrsBase.setTotalNumberOfBaseTrackedResources(0L);
			repoItemService.saveItem(dbTrsBase);

			// A new empty page is created so later creation truncations have a latest page to
			// append to.
			createTrsBasePage(getNewTrsBasePage());
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		} finally {
			if (queryResult != null) {
				try {
					queryResult.close();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private synchronized String getServerRootUri() {
		// Looked up once and cached; the method is synchronized so the lazy assignment is visible
		// to other threads.
		if (serverRootUri == null) {
			IServerDescriptionService serverDescriptionService =
					getService(IServerDescriptionService.class);
			serverRootUri = serverDescriptionService.getPublicUriRoot();
		}
		return serverRootUri;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TrsBase getTrsBase() throws GcServiceException {
		// Retrieve the DBTrsBase item.
		try {
			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			
			DBTrsBaseHandle trsBaseHandle = getTrsBaseHandle();
			// The fetched item is made into a working copy so the TrsBase wrapper can change and
			// save it, as truncateChangeEvent does.
			DBTrsBase dbTrsBase = (DBTrsBase)
					repoItemService.fetchItem(trsBaseHandle,
							IRepositoryItemService.COMPLETE)
							.getWorkingCopy();
			
			// Fixed URI: with public root R, the base is R/trs/base/base, while
			// getTrsBaseConceptUri gives R/trs/base.
			String uri = getServerRootUri() + "/" + "trs/base/base";
			
			return new TrsBase(this, uri, dbTrsBase);
			
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Returns the TRS base concept resource URI.
	 */
	private String getTrsBaseConceptUri() {
		return getServerRootUri() + "/" + "trs/base";
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.team.gc.service.ITrsService#getTrsBasePage(java.lang.String)
	 */
	@Override
	public TrsBasePage getTrsBasePage(String uri) throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getTrsBasePage",
					new ServiceCallArguments(
							"uri", uri));
			
			// Get a handle for the base page.
			try {
				// The page helper resolves the URI to a page handle; the caller's URI is kept on
				// the wrapper as given.
				IItemHandle handle = trsBasePageIdentityHelper.
						getHandleForUri(uri);
				
				IRepositoryItemService repoItemService =
						getService(IRepositoryItemService.class);
				
				DBTrsBasePage dbTrsBasePage = (DBTrsBasePage)
						repoItemService.fetchItem(handle,
								IRepositoryItemService.COMPLETE);
				
				return new TrsBasePage(this, uri, getTrsBaseConceptUri(),
						dbTrsBasePage);
				
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFirstTrsBasePageUri() throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getFirstTrsBasePageUri", null);
			
			// A -1 from queryForId means the min query returned no row, which is reported as a
			// wrapped IllegalStateException.
			long id = queryForId(queryForFirstBasePage);
			
			if (id < 0L) {
				throw new GcServiceException(new IllegalStateException(
						"No first TRS base page was found"));
			}
			
			return trsBasePageIdentityHelper.getUriForIdentifier(id);
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * Returns a long ID result from the given data query, or -1 if the
	 * query returns no rows.
	 * The data query should return a single column and row.
	 */
	private long queryForId(IDataQuery query) throws GcServiceException {
		IServerQueryService queryService = getService(
				IServerQueryService.class);
		IDataQueryResult queryResult = null;
		try {
			// Run the data query.
			queryResult = queryService.queryData(query,
					IServerQueryService.EMPTY_PARAMETERS);
			// An empty result maps to -1, and callers treat any negative value as absent.
			if (!queryResult.hasNext()) {
				// Can occur when no data exists.
				return -1L;
			}
			IDataRow onlyRow = queryResult.nextDataRow();
			// Only the first column of the first row is read; any further rows are ignored.
			return onlyRow.getLong(0);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		} finally {
			if (queryResult != null) {
				try {
					queryResult.close();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the URI of the DBTrsChangeEvent which occurs immediately after
	 * the given change event, or null if there is none.
	 */
	private String queryForUriOfNextTrsChangeEvent(
			TrsChangeEvent trsChangeEvent)
					throws GcServiceException
	{
		BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel queryModel =
				BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(
				queryModel);
		query.select(queryModel.trsOrder());
		// Finds the smallest trsOrder strictly above the given event's. With events 5, 7 and 12,
		// event 7 gives 12, and event 12 gives no row, returned as null.
		query.filter(queryModel.trsOrder()
				._gt(Long.valueOf(trsChangeEvent.getTrsOrder())));
		query.orderByAsc(queryModel.trsOrder());
		query.setResultLimit(1);
		long id = queryForId(query);
		if (id < 0L) {
			return null;
		}
		return trsEventIdentityHelper.getUriForIdentifier(id);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getNextTrsBasePageUri(TrsBasePage trsBasePage)
			throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "getNextTrsBasePageUri",
					new ServiceCallArguments(
							"trsBasePage", trsBasePage));
			
			// Query for the next base page.
			
			if (trsBasePage == null) {
				throw new NullPointerException("null trsBasePage");
			}
			
			IServerQueryService queryService = getService(
					IServerQueryService.class);
			IDataQueryResult queryResult = null;
			try {
				Long idOfCurrentPage = trsBasePage.getId();
				// The prepared queryForNextBasePage gets the current page id as its only argument;
				// at the highest page no row comes back and null is returned.
				queryResult = queryService.queryData(
						queryForNextBasePage,
						new Object[] { idOfCurrentPage });
				if (queryResult.hasNext()) {
					IDataRow onlyRow = queryResult.nextDataRow();
					long id = onlyRow.getLong(0);
					return trsBasePageIdentityHelper.getUriForIdentifier(id);
				} else {
					return null;
				}
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			} finally {
				if (queryResult != null) {
					try {
						queryResult.close();
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.gc.service.ITrsService#getNewTrsBasePage()
	 */
	@Override
	public TrsBasePage getNewTrsBasePage() {
		// The new page has a null URI and an unsaved working copy; it gets an id and URI only when
		// passed to createTrsBasePage.
		return new TrsBasePage(this, null, getTrsBaseConceptUri(), (DBTrsBasePage)
				GcFactory.eINSTANCE.createDBTrsBasePage().getWorkingCopy());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createTrsBasePage(TrsBasePage trsBasePage)
			throws GcServiceException {
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "createTrsBasePage",
					new ServiceCallArguments(
							"trsBasePage", trsBasePage));
			
			if (trsBasePage == null) {
				throw new NullPointerException("null trsBasePage");
			}
			
			// Create a new TRS base page URI.
			try {
				// Takes the next page id from the helper, then sets the id, the exists flag and
				// the derived URI on the wrapper before saving.
				long id = trsBasePageIdentityHelper.getNextId();
				
				trsBasePage.setId(id);
				trsBasePage.setExists(true);
				trsBasePage.setUri(
						trsBasePageIdentityHelper.getUriForIdentifier(id));
				
				IRepositoryItemService repoItemService = getService(
						IRepositoryItemService.class);
				DBTrsBasePage dbTrsBasePage = (DBTrsBasePage)
						repoItemService.saveItem(trsBasePage.getDBTrsBasePage());
				
				// The saved copy replaces the wrapper's item, so later updateTrsBasePage calls
				// build on the stored state.
				trsBasePage.setDBTrsBasePage(dbTrsBasePage);
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.gc.service.ITrsService#queryTrsBasePagesForTrackedResourceId(
	 * 	com.ibm.team.gc.internal.model.DBTrackedResourceId)
	 */
	@Override
	public Set<String> queryTrsBasePagesForTrackedResourceId(
			DBTrackedResourceId dbTrackedResourceId)
					throws GcServiceException
	{
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			// getString runs before the null check below and handles null itself, so the monitor
			// records the call even for a null id.
			serviceCallMonitor.start(this,
					"queryTrsBasePagesForTrackedResourceId",
					new ServiceCallArguments(
							"dbTrackedResourceId",
							getString(dbTrackedResourceId)));
			
			if (dbTrackedResourceId == null) {
				throw new NullPointerException("null dbTrackedResourceId");
			}
			
			IDataQueryResult queryResult = null;
			try {
				BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel queryModel =
						BaseDBTrsBasePageQueryModel.DBTrsBasePageQueryModel.
						ROOT;
				
				IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(
						queryModel);
				
				// Selects only page ids. Each row becomes a page URI through the helper, and the
				// HashSet keeps each URI once even if a page appears in more than one row.
				query.select(queryModel.id());
				
				IPredicate predicate1 = queryModel.trackedResourceIds().id()._eq(
						Long.valueOf(dbTrackedResourceId.getId()));
				IPredicate predicate2 = queryModel.trackedResourceIds().type()._eq(
						dbTrackedResourceId.getType().getValue());
				
				// The item id is part of the match only when present, as in
				// trsIncludesTrackedResource.
				if (dbTrackedResourceId.getItemId() != null) {
					IPredicate predicate3 = queryModel.trackedResourceIds()
							.itemId()._eq(dbTrackedResourceId.getItemId());
					query.filter(predicate1._and(predicate2)._and(predicate3));
				} else {
					query.filter(predicate1._and(predicate2));
				}
				
				IServerQueryService queryService = getService(
						IServerQueryService.class);
				
				queryResult = queryService.queryData(query,
						IServerQueryService.EMPTY_PARAMETERS);
				
				Set<String> uris = new HashSet<String>();
				
				// An empty set means no page lists the resource; truncateChangeEvent uses this to
				// decide whether to add it.
				while (queryResult.hasNext()) {
					IDataRow dataRow = queryResult.nextDataRow();
					long id = dataRow.getLong(0);
					uris.add(trsBasePageIdentityHelper.getUriForIdentifier(id));
				}
				
				return uris;
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			} finally {
				if (queryResult != null) {
					try {
						queryResult.close();
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}
	
	/**
	 * Deletes all DBTrsChangeEvent items from the repository.
	 */
	public void deleteAllTrsChangeEvents() throws GcServiceException {
		IItemQueryResult queryResult = null;
		try {
			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(
					BaseDBTrsChangeEventQueryModel.DBTrsChangeEventQueryModel.
					ROOT);
	
			IServerQueryService queryService = getService(
					IServerQueryService.class);
	
			queryResult = queryService.queryItems(query,
					IServerQueryService.EMPTY_PARAMETERS);
			// Handles are read from the open result one at a time and each item is deleted in
			// turn. No transaction is opened here, so the work runs in whatever context the caller
			// provides.
			while (queryResult.hasNext()) {
				repoItemService.deleteItem(queryResult.nextHandle());
			}
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		} finally {
			if (queryResult != null) {
				try {
					queryResult.close();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int truncateChangeEvents(Timestamp beforeTime,
			int maximumNumberOfEvents, boolean allowCompleteTruncation)
					throws GcServiceException
	{
		ServiceCallMonitor serviceCallMonitor = new ServiceCallMonitor(LOG);
		try {
			serviceCallMonitor.start(this, "truncateChangeEvents",
					new ServiceCallArguments(
							"beforeTime", beforeTime,
							"maximumNumberOfEvents", maximumNumberOfEvents,
							"allowCompleteTruncation", allowCompleteTruncation));
			
			// Only normal creation, modification and deletion events older than the time are
			// loaded, oldest first, at most maximumNumberOfEvents of them.
			List<TrsChangeEvent> trsChangeEvents =
					getTrsChangeEventsBeforeTime(beforeTime,
							maximumNumberOfEvents,
							NORMAL_TRS_EVENT_TYPES);
			
			int numberOfChangeEvents = 0;
			
			if (!trsChangeEvents.isEmpty()) {
				if (LOG.isTraceEnabled()) {
					LOG.trace(MessageFormat.format(
							"Processing {0,choice,1#one TRS change event|1<{0} TRS change events}"
										+ " for truncation...",
									Integer.valueOf(trsChangeEvents.size())));
				}
				
				ITransactionService transactionService =
						getService(ITransactionService.class);
				
				// Truncate the change events individually.
				for (int i = 0; i < trsChangeEvents.size() - 1; i++) {
					TrsChangeEvent trsChangeEvent = trsChangeEvents.get(i);
					String nextChangeEventUri =
							trsChangeEvents.get(i + 1).getUri();
					
					truncateChangeEventInTransaction(transactionService,
							trsChangeEvent, nextChangeEventUri);
					numberOfChangeEvents++;
				}
				
				// Truncate the last change event if permitted.
				if (allowCompleteTruncation) {
					TrsChangeEvent trsChangeEvent = trsChangeEvents.get(
							trsChangeEvents.size() - 1);
					String nextChangeEventUri =
							queryForUriOfNextTrsChangeEvent(trsChangeEvent);
					truncateChangeEventInTransaction(transactionService,
							trsChangeEvent, nextChangeEventUri);
					numberOfChangeEvents++;
				}
			}
			
			// Also truncate contribution events.
			trsChangeEvents = getTrsChangeEventsBeforeTime(
					beforeTime,
					maximumNumberOfEvents,
					CONTRIBUTION_TRS_EVENT_TYPES);
			
			// Contribution events are loaded with the same time and limit but are only deleted: no
			// base page or cutoff changes, and no per-event transaction is opened.
			if (!trsChangeEvents.isEmpty()) {
				
				if (LOG.isTraceEnabled()) {
					LOG.trace(MessageFormat.format(
							"Processing {0,choice,1#one TRS contribution event|1<{0} TRS contribution events}"
											+ " for truncation...",
										Integer.valueOf(trsChangeEvents.size())));
				}
				
				IRepositoryItemService repoItemService =
						getService(IRepositoryItemService.class);
				
				// Truncate the change events individually.
				for (int i = 0; i < trsChangeEvents.size() - 1; i++) {
					TrsChangeEvent trsChangeEvent = trsChangeEvents.get(i);
					truncateContributionEvent(repoItemService,
							trsChangeEvent);
					numberOfChangeEvents++;
				}
				
				// Truncate the last change event if permitted.
				if (allowCompleteTruncation) {
					TrsChangeEvent trsChangeEvent = trsChangeEvents.get(
							trsChangeEvents.size() - 1);
					truncateContributionEvent(repoItemService,
							trsChangeEvent);
					numberOfChangeEvents++;
				}
			}
			
			// The count adds both kinds; for example, 2 normal and 3 contribution events truncated
			// give 5.
			return numberOfChangeEvents;
		} catch (GcServiceException e) {
			serviceCallMonitor.setException(e);
			throw e;
		} finally {
			serviceCallMonitor.finalizeServiceCall();
		}
	}

	/**
	 * Truncates a contribution event.
	 */
	private void truncateContributionEvent(
			IRepositoryItemService repoItemService,
			TrsChangeEvent trsChangeEvent) throws GcServiceException {
		try {
			repoItemService.deleteItem(
					trsChangeEvent.getDBTrsChangeEventHandle());
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Truncates a normal change event individually.
	 */
	private void truncateChangeEventInTransaction(
			ITransactionService transactionService,
			final TrsChangeEvent trsChangeEvent,
			final String nextChangeEventUri) throws GcServiceException {
		ITransactionRunnable<Object> transactionRunnable =
				new ITransactionRunnable<Object>() {
					@Override
					public Object run() throws TeamRepositoryException {
						truncateChangeEvent(trsChangeEvent, nextChangeEventUri);
						return null;
					}
				};
		try {
			// Each event gets its own transaction, so an exception here stops the loop in
			// truncateChangeEvents while earlier truncations stay committed.
			transactionService.runInTransaction(false, transactionRunnable);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Truncates an individual change event. This method is executed within
	 * a transaction.
	 */
	void truncateChangeEvent(TrsChangeEvent trsChangeEvent,
			String nextChangeEventUri) throws GcServiceException {
		try {
			IRepositoryItemService repoItemService =
					getService(IRepositoryItemService.class);
			
			// getTrsBase supplies a working copy of the base; count changes and the new cutoff are
			// applied to it and saved once at the end.
			TrsBase trsBase = getTrsBase();
			
			// For a creation event, check whether there is already a
			// TrackedResourceId member in the TRS base, and if not,
			// either add one or create a new page if necessary.
			// For a deletion event, remove the TrackedResourceId
			// member from any TRS base pages that include it.
			DBTrsChangeEventType eventType =
					trsChangeEvent.getDBTrsChangeEventType();
			
			DBTrackedResourceId trackedResourceId =
					trsChangeEvent.getTrackedResourceId();
			
			// Modification events match neither branch, so for them only the event deletion and
			// the cutoff update below apply.
			if (eventType.equals(DBTrsChangeEventType.CREATION_LITERAL)) {
				
				// Make sure the tracked resource is not already present in the
				// TRS base.
				Set<String> trsBasePageUris =
						queryTrsBasePagesForTrackedResourceId(
								trackedResourceId);
					
				// A resource already on any page is not added again, so repeated creation events
				// for one resource keep a single base entry.
				if (trsBasePageUris.isEmpty()) {
					// There are currently no members of the TRS base
					// having the identifier matching the tracked resource.
					
					// Create a blank resource member for this event,
					// either in the latest base page or a new base page.
					TrsBasePage latestTrsBasePage = getLatestTrsBasePage();
					int maximumMembersInTrsBase =
							getMaximumMembersOfTrsBasePage();
					// With the default maximum of 1000, a latest page holding 999 members takes
					// this one, while a page holding 1000 causes a new page to be created.
					if (latestTrsBasePage.getNumberOfTrackedResourceIds() <
							maximumMembersInTrsBase)
					{
						int numberAdded = latestTrsBasePage.addTrackedResourceId(
								trackedResourceId);
						// addTrackedResourceId reports how many entries it added; only a positive
						// count changes the total and saves the page.
						if (numberAdded > 0) {
							trsBase.addTotalNumberOfBaseTrackedResources(
									numberAdded);
							updateTrsBasePage(latestTrsBasePage);
						}
					} else {
						// The new page receives the resource and the total rises by one before
						// createTrsBasePage assigns the page id and saves it.
						TrsBasePage newTrsBasePage = getNewTrsBasePage();
						newTrsBasePage.addTrackedResourceId(trackedResourceId);
						trsBase.addTotalNumberOfBaseTrackedResources(1);
						createTrsBasePage(newTrsBasePage);
					}
				}
	
			} else if (eventType.equals(DBTrsChangeEventType.DELETION_LITERAL))
			{
				// Obtain the URIs of all base pages which include the
				// tracked resource.
				Set<String> trsBasePageUris =
						queryTrsBasePagesForTrackedResourceId(
								trackedResourceId);
				
				// Every page listing the resource is loaded and stripped, and the total falls by
				// the number removed; two entries removed lower it by 2.
				for (String trsBasePageUri : trsBasePageUris)
				{
					TrsBasePage trsBasePage = getTrsBasePage(trsBasePageUri);
					int numberRemoved =
							trsBasePage.removeTrackedResourceId(
									trackedResourceId);
					if (numberRemoved > 0) {
						trsBase.addTotalNumberOfBaseTrackedResources(
								-numberRemoved);
					}
				
					// Each page is saved even when nothing was removed from it.
					updateTrsBasePage(trsBasePage);
				}
			}
			
			// Delete the DBTrsChangeEvent item.
			repoItemService.deleteItem(
					trsChangeEvent.getDBTrsChangeEventHandle());
			
			// Update the DBTrsBase item to store the reference to the
			// cutoff truncation event.
			trsBase.setCutoffEventUri(nextChangeEventUri == null ? 
					NamespaceConstants.RDF_NIL.getURI() :
					nextChangeEventUri);
			
			// Set flag to convey to the working copy that the item no
			// longer exists in the repository.
			trsChangeEvent.setExists(false);
			
			// The cutoff and member count reach the repository only with this save, which shares
			// the caller's transaction with the event deletion above.
			repoItemService.saveItem(trsBase.getDBTrsBase());
			
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.team.gc.service.ITrsService#getMaximumMembersOfTrsBasePage()
	 */
	@Override
	public int getMaximumMembersOfTrsBasePage() {
		Object value = getConfigurationProperty(
				MAXIMUM_MEMBERS_IN_BASE_PROPERTY_NAME);
		// Without a configured value, the default of 1000 is used.
		if (value == null) {
			return DEFAULT_MAXIMUM_MEMBERS_IN_BASE;
		} else {
			// The value is cast to Integer. Anything under 10 is logged and replaced by the
			// default, so 5 gives 1000 while 10 stays 10.
			int maximumMembersInTrsBase = ((Integer) value).intValue();
			if (maximumMembersInTrsBase < 10) {
				LOG.warn("Invalid value for "
						+ MAXIMUM_MEMBERS_IN_BASE_PROPERTY_NAME);
				maximumMembersInTrsBase = DEFAULT_MAXIMUM_MEMBERS_IN_BASE;
			}
			return maximumMembersInTrsBase;
		}
	}
	
	/**
	 * Updates an existing TRS base page.
	 */
	private void updateTrsBasePage(TrsBasePage trsBasePage)
			throws GcServiceException
	{
		try {
			IRepositoryItemService repoItemService = getService(
					IRepositoryItemService.class);
			// Saves the wrapper's item and puts the returned copy back, so a page saved again in
			// the same truncation builds on its latest state.
			trsBasePage.setDBTrsBasePage(
					(DBTrsBasePage) repoItemService.saveItem(
							trsBasePage.getDBTrsBasePage()));
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Returns the latest base page by using the query for the last base page.
	 * The query should return only one item; if it returns multiple items,
	 * the first one will be returned. If it returns no results, an exception
	 * will be thrown.
	 */
	private TrsBasePage getLatestTrsBasePage() throws GcServiceException {
		IServerQueryService queryService =
				getService(IServerQueryService.class);
		IRepositoryItemService repoItemService =
				getService(IRepositoryItemService.class);
		IItemQueryResult queryResult = null;
		try {
			queryResult = queryService.queryItems(
					queryForLastBasePage,
					IServerQueryService.EMPTY_PARAMETERS);
			// An empty result happens only when no base page exists; it is reported as an
			// IllegalStateException wrapped in GcServiceException.
			if (queryResult.hasNext()) {
				IItemHandle handle = queryResult.nextHandle();
				DBTrsBasePage dbTrsBasePage = (DBTrsBasePage) repoItemService.
						fetchItem(
								handle,
								IRepositoryItemService.COMPLETE);
				// The URI is rebuilt from the fetched page's id through the page helper.
				String uri = trsBasePageIdentityHelper.getUriForIdentifier(
						dbTrsBasePage.getId());
				return new TrsBasePage(this, uri, getTrsBaseConceptUri(),
						dbTrsBasePage);
			} else {
				throw new GcServiceException(
						new IllegalStateException(
								"There are no TRS base pages"));
			}
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		} finally {
			if (queryResult != null) {
				try {
					queryResult.close();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getUriForTrackedResourceId(
			DBTrackedResourceId dbTrackedResourceId)
					throws GcServiceException
	{
		// Component and configuration ids are numeric and are resolved by their own services. The
		// type resources use the item UUID under a fixed path, so a link type becomes R/type/link/
		// followed by the UUID value. Any other type is rejected.
		DBTrackedResourceType type = dbTrackedResourceId.getType();
		long id = dbTrackedResourceId.getId();
		if (type.equals(DBTrackedResourceType.COMPONENT_LITERAL)) {
			return getService(IComponentService.class).getUriForId(id);
		} else if (type.equals(DBTrackedResourceType.CONFIGURATION_LITERAL)) {
			return getService(IConfigurationService.class).getUriForId(id);
		} else if (type.equals(
				DBTrackedResourceType.ATTRIBUTE_DATA_TYPE_LITERAL))
		{
			return getUriForUUID("/type/datatype",
					dbTrackedResourceId.getItemId());
		} else if (type.equals(
				DBTrackedResourceType.ARTIFACT_ATTRIBUTE_LITERAL))
		{
			return getUriForUUID("/type/attribute",
					dbTrackedResourceId.getItemId());
		} else if (type.equals(DBTrackedResourceType.LINK_TYPE_LITERAL)) {
			return getUriForUUID("/type/link",
					dbTrackedResourceId.getItemId());
		} else if (type.equals(DBTrackedResourceType.ARTIFACT_TYPE_LITERAL)) {
			return getUriForUUID("/type/artifact",
					dbTrackedResourceId.getItemId());
		} else if (type.equals(
				DBTrackedResourceType.OSLC_SERVICE_PROVIDER_LITERAL))
		{
			// For a service provider, the item id is passed as the project area UUID, and
			// OslcConfigUtils builds the URI from the public root.
			UUID projectAreaUUID = dbTrackedResourceId.getItemId();
			String gcContextRootUri =
					getService(IServerDescriptionService.class)
							.getPublicUriRoot();
			return OslcConfigUtils.getServiceProviderUri(
					gcContextRootUri,
					projectAreaUUID);
		} else {
			throw new GcServiceException(new IllegalStateException(
					"invalid tracked resource type"));
		}
	}

	/**
	 * Returns a URI having the given name, i.e., /type/datatype,
	 * and the given UUID value.
	 */
	private String getUriForUUID(String name, UUID uuid) {
		String jazzContext = getService(
				IServerDescriptionService.class).getPublicUriRoot();
		// Joins the root, the name, a slash and the UUID value. No slash is added between root and
		// name, so every caller passes a name starting with one.
		StringBuilder builder = new StringBuilder();
		builder.append(jazzContext);
		builder.append(name);
		builder.append('/');
		builder.append(uuid.getUuidValue());
		return builder.toString();
	}
	
	/**
	 * Returns a string for DBTrackedResourceId, for service call monitor.
	 */
	private String getString(DBTrackedResourceId dbTrackedResourceId) {
		if (dbTrackedResourceId == null) {
			return "null";
		} else {
			// Gives the simple class name followed by the type literal and numeric id in
			// parentheses; the item id is not included.
			StringBuilder sb = new StringBuilder();
			sb.append(dbTrackedResourceId.getClass().getSimpleName());
			sb.append('(');
			sb.append(dbTrackedResourceId.getType().getLiteral());
			sb.append(", ");
			sb.append(Long.toString(dbTrackedResourceId.getId()));
			sb.append(')');
			return sb.toString();
		}
	}
	
	/**
	 * Processes all DBTrsPendingContribution items in the repository by
	 * creating a modification event for their parent configurations.
	 * This method is synchronized, since it involves a read-modify-write
	 * of DBTrsPendingContribution items.
	 */
	public synchronized void processDBTrsPendingContributions()
			throws GcServiceException
	{
		// Create a transaction runnable to process the pending contributions.
		ITransactionRunnable<Object> transactionRunnable =
				new ITransactionRunnable<Object>() {
			@Override
			public Object run() throws TeamRepositoryException {
				processDBTrsPendingContributionsInternal();
				return null;
			}
		};

		try {
			ITransactionService transactionService =
					getService(ITransactionService.class);
			// All pending items are handled in one transaction under the service lock, so two
			// calls on this service run one after the other.
			transactionService.runInTransaction(false, transactionRunnable);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		}
	}
	
	/**
	 * Executed within transaction by processDBTrsPendingContributions.
	 * Does the actual work.
	 */
	void processDBTrsPendingContributionsInternal() throws GcServiceException {
		IRepositoryItemService repoItemService =
				getService(IRepositoryItemService.class);
		IConfigurationService configurationService =
				getService(IConfigurationService.class);
		IPartBindingService partBindingService =
				getService(IPartBindingService.class);
		List<DBTrsPendingContribution> dbTrsPendingContributions =
				getDBTrsPendingContributions();
		
		// Parents of all pending items are collected in a HashSet, so parents that compare equal
		// get a single modification event.
		Set<LocalConfiguration> localConfigurations =
				new HashSet<LocalConfiguration>();
		
		// Get all parents and store them.
		for (DBTrsPendingContribution dbTrsPendingContribution :
			dbTrsPendingContributions)
		{
			try {
				// A pending item whose configuration no longer exists raises
				// GcLocalResourceDoesNotExistException and is skipped, but it is still deleted
				// below.
				LocalConfiguration localConfiguration =
						(LocalConfiguration) configurationService
								.getConfigurationForHandle(this,
										dbTrsPendingContribution
												.getConfiguration());
				// Only ancestors are collected; the pending configuration itself enters the set
				// only if it is reached as another configuration's parent.
				getParents(configurationService, partBindingService,
						localConfiguration, localConfigurations);
			} catch (GcLocalResourceDoesNotExistException e) {
				// Orphans can exist, so just skip.
			}
		}
		
		// Apply modification events to parents.
		for (LocalConfiguration localConfiguration : localConfigurations) {
			// Each event also signals the link index provider through
			// createTrsContributionModificationEvent.
			createTrsContributionModificationEvent(localConfiguration);
		}
		
		// Delete all DBTrsPendingContribution items.
		for (DBTrsPendingContribution dbTrsPendingContribution :
			dbTrsPendingContributions)
		{
			try {
				// Every pending item read at the start is deleted, skipped orphans included, so a
				// later call does not see them again.
				repoItemService.deleteItem(dbTrsPendingContribution.getItemHandle());
			} catch (TeamRepositoryException e) {
				throw new GcServiceException(e);
			}
		}
		
		if (LOG.isDebugEnabled()) {
			// The choice format prints 0 as "no", 1 as "one", and 2 or more as the number itself.
			LOG.debug(MessageFormat.format("Processed {0,choice,0#no pending contributions|1#one pending contribution|2#{0} pending contributions}.\n" +
					"Created {1,choice,0#no contribution modification events|1#one contribution modification event|2#{1} contribution modification events}.",
					Integer.valueOf(dbTrsPendingContributions.size()),
					Integer.valueOf(localConfigurations.size())));
		}
	}

	/**
	 * Returns the list of all DBTrsPendingContributions.
	 */
	private List<DBTrsPendingContribution> getDBTrsPendingContributions()
			throws GcServiceException
	{
		BaseDBTrsPendingContributionQueryModel.DBTrsPendingContributionQueryModel queryModel =
				BaseDBTrsPendingContributionQueryModel.
					DBTrsPendingContributionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(
				queryModel);
		IServerQueryService queryService = getService(
				IServerQueryService.class);
		IRepositoryItemService repoItemService =
				getService(IRepositoryItemService.class);
		IItemQueryResult queryResult = null;
		try {
			queryResult = queryService.queryItems(query,
					IServerQueryService.EMPTY_PARAMETERS);
			// Every pending item in the result is fetched in full as DBTrsPendingContribution.
			return RepositoryUtils.fetchItems(
					repoItemService,
					queryResult.toHandleArray(),
					DBTrsPendingContribution.class);
		} catch (TeamRepositoryException e) {
			throw new GcServiceException(e);
		} finally {
			if (queryResult != null) {
				try {
					queryResult.close();
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores the parents of the given configuration.
	 * Calls itself recursively as necessary.
	 */
	private void getParents(IConfigurationService configurationService,
			IPartBindingService partBindingService,
			LocalConfiguration localConfiguration,
			Set<LocalConfiguration> parents) throws GcServiceException {
		// Finds the part bindings whose bound member is this configuration's URI; the owning
		// configuration of each binding is treated as a parent.
		List<DBPartBinding> partBindings =
				partBindingService.getPartBindingsForBoundMember(
						null, localConfiguration.getUri(), false);
		DBConfigurationHandle parentConfigurationHandle;
		for (DBPartBinding partBinding : partBindings) {
			parentConfigurationHandle = partBinding.getConfigurationOwner();
			// Bindings without an owning configuration are skipped.
			if (parentConfigurationHandle != null) {
				try {
					LocalConfiguration parent =
							(LocalConfiguration) configurationService
									.getConfigurationForHandle(this,
											parentConfigurationHandle);
					// A parent already in the set is not visited again, which ends recursion on
					// shared ancestors and binding cycles. If A is bound in B and B in C, starting
					// from A adds B, then C.
					if (!parents.contains(parent)) {
						parents.add(parent);
						getParents(configurationService, partBindingService,
								parent, parents);
					}
				} catch (GcLocalResourceDoesNotExistException e) {
					// This can occur when an orphaned part binding exists.
				}
			}
		}
	}
	
	/**
	 * Signals the link index provider.
	 */
	private void signalIndexLinkService() {
		try {
			// Don't signal the link index service on a standalone server.
			if (getServerMode().equals("STANDALONE")) {
				return;
			}

			ILinkIndexService service = getService(ILinkIndexService.class);
			service.signalLinkIndexProvider();
		} catch (Throwable t) {
			// Signaling of the link index provider should never prevent
			// the contribution from completing.
			LOG.warn(ILinkIndexService.class.getSimpleName(), t);
		}
	}

	/**
	 * Returns the server mode.
	 */
	private synchronized String getServerMode() {
		// Looked up once and cached under the service lock; later calls return the same string.
		if (serverMode == null) {
			IServerModeService serverModeService = getService(
					IServerModeService.class);
			serverMode = serverModeService.getServerModeString();
		}
		return serverMode;
	}
}
