/*
 * Serves HTTP requests under the storage/ path. GET and HEAD go to a change feed, to paged
 * iteration over storage areas or their resources, or to the inherited resource fetch; POST
 * creates storage areas or resources, PUT updates a resource, and DELETE archives or deletes a
 * resource or a whole storage area. The write methods first assert a write license, refuse work
 * with 503 while another application's migration runs, and check that the public URL is set.
 * Deletes and updates then pick import mode, where this application's migration or a config
 * property is active. In import mode they write with thread-level write access and take metadata
 * from X-Jazz headers. Otherwise the write is bracketed by InternalChangeNotifier start/end calls,
 * whose publisher hands batches to the polling and indexing services.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.common.internal.concurrent.ChronologicalPublisher;
import com.ibm.team.jfs.common.internal.concurrent.ChronologicalPublisher.Collector;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.indexing.service.IIndexingService.ResourceChange;
import com.ibm.team.jfs.indexing.service.IIndexingService.ResourceChangeEvent;
import com.ibm.team.jfs.indexing.service.IPollingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.storage.service.IChangesService;
import com.ibm.team.jfs.storage.service.IStorageService;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StorageService extends AbstractStorageService implements IStorageService {
  
    /**
     * Acts as both the collector for its own ChronologicalPublisher and the notifier the
     * superclass gets from changeNotifier(). Write paths call start before a write and end after
     * it. The publisher later delivers the completed changes to accept in batches.
     */
    class InternalChangeNotifier implements Collector<ResourceChange>, ChangeNotifier {
        /**
         * Holds the timestamp of the last change in the latest batch and becomes the since-time of
         * the next batch; -1 means no batch has been seen yet.
         */
        long lastNotifiedChangeEventTimestamp = -1;
        /**
         * Filled lazily on the first accept rather than in the constructor.
         */
        IIndexingService indexingService;
        ChronologicalPublisher<ResourceChange> publisher;
    
        InternalChangeNotifier() {
            // Passing this as the collector is what routes published batches back into accept.
            publisher = new ChronologicalPublisher<ResourceChange>(this, getService(ITimeService.class));
        }
    
        /**
         * Assumes a non-empty batch, since it reads the first and last elements. Only the last
         * change is recorded with the polling service, and a failure there is logged and swallowed
         * so indexing is still notified with the whole batch.
         */
        public void accept(List<? extends ResourceChange> changes) {
            if (indexingService == null) {
                indexingService = getService(IIndexingService.class);
            }
    
            // Example: the first batch has timestamps 100 to 130, so the since-time is 100 and 130
            // is stored; the next batch then uses 130 as its since-time.
            long sinceTime = lastNotifiedChangeEventTimestamp;
            if (sinceTime == -1) {
                sinceTime = changes.get(0).getTimestamp();
            }
            ResourceChange lastChange = changes.get(changes.size()-1);
            // Stored before the polling call, so a polling failure does not stop the next batch
            // from starting at this timestamp.
            lastNotifiedChangeEventTimestamp = lastChange.getTimestamp();
            try {
                IPollingService pollingService = getService(IPollingService.class);
                pollingService.recordChange(lastChange.getResource(), lastChange.getConsumerKey());
            } catch (TeamRepositoryException e) {
                getLog().error("", e);
            }
            ResourceChangeEvent changeEvent = new ResourceChangeEvent(changes, sinceTime);
            indexingService.notify(changeEvent);
        }
    
        /**
         * The finally block makes sure every change handed to preparing in start is also reported
         * to the publisher through completed, even if copying the resource fields throws. Success
         * is reported as the inverse of failed.
         */
        public void end(ResourceChange change, IResource resource, boolean failed, String consumerKey) {
            try {
                Timestamp timestamp;
                // When the resource has no modified time, the change keeps the timestamp 0 it was
                // created with.
                if ((timestamp = resource.getModified()) != null) {
                    change.setTimestamp(timestamp.getTime());
                }
                // The consumer key travels with the change so accept can pass it to the polling
                // service.
                change.setResource(resource);
                change.setConsumerKey(consumerKey);
            } finally {
                publisher.completed(change, !failed);
            }
        }
    
        ResourceChange resourceChange(String resourceURI, int changeType) {
            return new ResourceChange(resourceURI, changeType, 0);
        }
    
        /**
         * Creates the change with timestamp 0 and registers it with the publisher before the write
         * runs. The caller must pass the returned change to end afterwards.
         */
        public ResourceChange start(String resourceURI, int changeType) {
            ResourceChange change = new ResourceChange(resourceURI, changeType, 0);
            publisher.preparing(change);
            return change;
        }
    
    }

    /**
     * Set in activate and used by the write methods for license checks.
     */
    private ILicenseService licenseService = null;
    /**
     * Set in activate. The write methods use it to reject writes while a migration not started by
     * this application is in progress.
     */
    private IMigrationProgressService migrationProgressService = null;
    /**
     * Used as the expiration date of cached iteration results. It is never changed in this class,
     * so cached results have no date-based limit here.
     */
    private long cacheExpirationMillis = Long.MAX_VALUE;
    public static final String CONTEXT_ARGUMENT = "contextURL";
    /**
     * Cache namespace for paged migration query results; the entries inside it are keyed by the
     * query token.
     */
    public static final String QUERY_CACHE_KEY = MigrationQueryResults.class.getSimpleName();
    public static final String FORCE_ARGUMENT = "force";
    /**
     * Created in activate, so it is null until the service is activated.
     */
    private InternalChangeNotifier changeNotifier;
    /**
     * Built on first use by getAllLiveResourcesForStorageAreaQuery and reused after that, with its
     * single LIKE argument supplied per call.
     */
    private IItemQuery allLiveResourcesForStorageAreaQuery = null;
    /**
     * Page number given to newly cached multi-page results, so the first response renders page 0.
     */
    private static final String ZERO = String.valueOf(0);

    @Override
    protected void activate() {
        // Calls the superclass first, then caches the two services and builds the notifier that
        // deleteResource and updateResource depend on.
        super.activate();
        this.licenseService = getService(ILicenseService.class);
        this.migrationProgressService = getService(IMigrationProgressService.class);
        changeNotifier = new InternalChangeNotifier();
    }

    @Override
    protected ChangeNotifier changeNotifier() {
        // Hands the internal notifier to the superclass so that its create path can report changes
        // too.
        return changeNotifier;
    }
    
    /**
     * @param request
     * @param response
     * @throws JfsHttpException
     * @throws IOException
     */
    private void createStorageArea(HttpServletRequest request, HttpServletResponse response) throws JfsHttpException, IOException {
        // Storage areas are created by the inherited creation path, using a context built for the
        // storage/ root.
        doCreateResource(createStorageAreaContext("storage/"), request, response);
    }

    /**
     * @param uri
     * @param request
     * @param response
     * @throws JfsHttpException
     */
    private void deleteResource(String uri, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
        // Normally archives the resource and reports change type 4. In import mode it deletes the
        // resource outright with thread write access granted, skips resource validation and sends
        // no change notification. Permission and license failures map to 403, repository errors
        // caused by an SQLException map to 409, and other repository errors map to 500.
        try {
            IResource resource = getResource(uri);
            String applicationId = ((IApplicationContextService) getService(IApplicationContextService.class)).getApplicationId();
            // Import mode is decided per application id, through this application's migration or
            // the importModeEnabled config property.
            boolean isImportModeEnabled = importModeEnabled(applicationId);
            if (!isImportModeEnabled) {
                validateResource(resource);
            }
            HttpResourceUtil.validateConditionalHeaders(request, resource, !isImportModeEnabled);

            ResourceChange change = null;
            // Stays true unless the write finishes, so end reports a failure whenever an exception
            // escapes the write.
            boolean failed = true;
            try {
                // No change is started in import mode, so the finally below skips notification.
                change = isImportModeEnabled ? null : changeNotifier.start(resource.getUri(), 4);

                if (isImportModeEnabled) {
                    // Keeps the previous access state so the finally restores it, even if the
                    // revision check or the delete throws.
                    Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
                    try {
                        // A revision header is rejected on delete. The check sits inside the
                        // access block so the finally still resets access.
                        String revisionId = request.getHeader("X-Jazz-Revision");
                        if (revisionId != null) {
                            throw new HttpBadRequestException(
                                    Messages.getClientString("StorageService.RevisionIdHeaderNotSupportedOnDelete")); //$NON-NLS-1$
                        }
                        getResourceService().deleteResource(resource);
                        failed = false;
                    } finally {
                        ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
                    }
                } else {
                    // The archived state returned here replaces the resource, so the notification
                    // and the response headers describe the archived state.
                    resource = getResourceService().archiveResource(resource);
                    failed = false;
                }
            } finally {
                if (change != null) {
                    // The current OAuth consumer is stored with the change and later recorded by
                    // the polling service.
                    String currentConsumer = getService(IOAuthProviderService.class).getCurrentConsumer();
                    changeNotifier.end(change, resource, failed, currentConsumer);
                }
            }
            
            // Location, Last-Modified and modifier headers are set only when history is enabled
            // and import mode is off; otherwise the response is a bare 200.
            boolean withHistory = historyEnabled(resource);
            if (withHistory) {
                if (!isImportModeEnabled) {
                    setLocationHeader(response, resource);
                    HttpResourceUtil.setLastModified(response, resource);
                    setLastModifiedUserHeader(response, resource);
                }
            }
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (PermissionDeniedException e) {
            throw new HttpForbiddenException(
                Messages.getClientString("StorageService.UserNotAuthorizedToGetResource5")); //$NON-NLS-1$
        } catch (LicenseNotGrantedException e) {
            throw new HttpForbiddenException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            // An SQLException cause is mapped to 409 Conflict instead of 500.
            if (e.getCause() instanceof SQLException) {
                throw new HttpConflictException();
            }
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("StorageService.InternalServerError"), e.getMessage()), e); //$NON-NLS-1$
        }
    }

    /**
     * @param uri
     * @param request
     * @param response
     * @throws IOException
     */
    private void deleteStorageArea(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Deletes the storage area's marker resource first; deleteResource already sets status
        // 200. Then it walks all non-archived resources whose URI lies under the area, fetching up
        // to 100 items per batch. Each item is archived or deleted depending on the area's history
        // mode. A failure on one item is logged and does not stop the others.
        try {
            // delete the storage area's marker first
            deleteResource(uri, request, response);

            // delete all resources under the storage area
            IIndexingService indexingService = getService(IIndexingService.class);
            StorageAreaDescription storageAreaDescription = indexingService.getIndexingContext().getStorageAreaDescription("storage/" + uri);
            // Example: a history mode of null or "single" archives each resource, and any other
            // mode deletes it.
            boolean withHistory = storageAreaDescription.getHistoryMode() == null || "single".equals(storageAreaDescription.getHistoryMode());
            IServerQueryService queryService = getService(IServerQueryService.class);
            // The LIKE pattern is the converted storage URI followed by "/%", which matches every
            // URI below that area.
            Object[] parameters = new Object[] { convertToStorageUri(uri) + "/%" };
            ItemResultWrapper aResult = new ItemResultWrapper(queryService.queryItems(getAllLiveResourcesForStorageAreaQuery(), parameters));
            IRepositoryItemService itemService = getService(IRepositoryItemService.class);
            try {
                // The 100-slot array is reused for every batch, and nextHandles returns the array
                // to fetch next.
                IItemHandle[] handles = new IItemHandle[100];
                while (aResult.hasNext()) {
                    handles = aResult.nextHandles(handles);
                    IItem[] items = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
                    for (IItem item : items) {
                        try {
                            // Null entries returned by fetchItems are skipped.
                            if (item != null) {
                                if (withHistory) {
                                    getResourceService().archiveResource((IResource) item);
                                } else {
                                    getResourceService().deleteResource((IResource) item);
                                }
                            }
                        } catch (TeamRepositoryException e) {
                            getLog().error(
                                    NLS.bind(Messages.getServerString("StorageService.ErrorDeletingResource"), ((IResource) item).getUri(),
                                            new Object[] { uri }), e);
                        }
                    }
                }
            } finally {
                // Closing in a finally releases the query result even when fetching a batch
                // throws.
                aResult.close();
            }
        } catch (LicenseNotGrantedException e) {
            throw new HttpForbiddenException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            if (e.getCause() instanceof SQLException) {
                throw new HttpConflictException();
            }
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * @param request
     * @param response
     * @param doGet
     * @throws IOException
     */
    private void doGetOrHead(HttpServletRequest request, HttpServletResponse response, boolean doGet)
            throws IOException {
        // Picks the route for GET and HEAD. A change parameter goes to the changes service. The
        // storage root supports only GET iteration and answers 405 otherwise. Any other path is
        // prefixed with storage/ and handled by the overridden doGetOrHead.
        String uri = Http.getRawURI(request, "storage/");
        // The change parameter takes precedence over every path-based route.
        if (request.getParameter("change") != null) {
            IChangesService changesService = getService(IChangesService.class);
            try {
                HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
                changesService.perform_storage_GET_or_HEAD(doGet, "storage/" + uri, request.getQueryString(), request, response);
            } catch (TeamRepositoryException e) {
                // Repository failures are sent directly as 500, while HTTP exceptions go through
                // handle so they keep their own status.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            } catch (JfsHttpException e) {
                handle(e, response);
            }
            return;
        }

        // case: /storage
        if ("".equals(uri) || "/".equals(uri)) {
            if (doGet && request.getQueryString() != null) {
                // Only the first query parameter is checked. For example, "iterate&page=1"
                // iterates, while "page=1&iterate" and any HEAD request on the root get 405.
                String[] params = request.getQueryString().split("&");
                if (params.length > 0 && params[0].equals("iterate")) {
                    iterateStorageAreas(request, response);
                    return;
                }
            }
            handle(new HttpMethodNotAllowedException(NOT_ALLOWED_MSG, ALLOWED_STORAGE_METHODS), response);
            return;
        }

        uri = "storage/" + uri;
        doGetOrHead(uri, request, response, doGet);
    }

    @Override
    protected void doGetOrHead(String uri, HttpServletRequest request, HttpServletResponse response, boolean doGet) throws IOException {
        // When the first query parameter is exactly "iterate", the resources of this storage area
        // are iterated for both GET and HEAD. Otherwise the inherited fetch runs.
        if (request.getQueryString() != null) {
            String[] params = request.getQueryString().split("&");
            if (params.length > 0 && params[0].equals("iterate")) {
                iterateStorageAreaResources(uri, request, response);
                return;
            }
        }
        super.doGetOrHead(uri, request, response, doGet);
    }
    
    
    private IItemQuery getAllLiveResourcesForStorageAreaQuery() {
        // Matches resources whose uri is LIKE the single string argument and whose archived flag
        // is false, so archived resources are never revisited when a storage area is deleted.
        if (allLiveResourcesForStorageAreaQuery == null) {
            BaseResourceQueryModel.ResourceQueryModel queryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
            allLiveResourcesForStorageAreaQuery = IItemQuery.FACTORY.newInstance(queryModel);
            IStringField field = queryModel.uri();
            allLiveResourcesForStorageAreaQuery.filter(field._like(allLiveResourcesForStorageAreaQuery.newStringArg())._and(queryModel.archived()._eq(Boolean.FALSE)));
        }
        return allLiveResourcesForStorageAreaQuery;
    }
    
    /**
     * @param handle
     * @return
     * @throws JfsHttpException
     */
    private IContributor getContributor(IContributorHandle handle) throws JfsHttpException {
        // Fetches the complete contributor; any repository failure becomes a 500 with a client
        // message.
        try {
            IRepositoryItemService itemService = getService(IRepositoryItemService.class);
            IContributor contributor = (IContributor) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            return contributor;
        } catch (TeamRepositoryException e) {
            throw new HttpInternalServerErrorException(
                Messages.getClientString("StorageService.CannotRetreiveUserInformation"), e); //$NON-NLS-1$
        }
    }

    @Override
    protected boolean importModeEnabled(String applicationId) throws TeamRepositoryException {
        IMigrationProgressService migrationProgressService = getService(IMigrationProgressService.class);
        // True when this application's migration is in progress or the importModeEnabled config
        // property is set. deleteResource and updateResource use this to choose import behaviour.
        return migrationProgressService.isApplicationMigrationInProgress(applicationId)
                || getBooleanConfigProperty("importModeEnabled");
    }

    /**
     * @param storageAreaUri
     * @param request
     * @param response
     * @throws IOException
     */
    private void iterateStorageAreaResources(String storageAreaUri, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // A non-null storage area URI makes iterateStorageAreas query the resources of that area
        // instead of all storage areas.
        iterateStorageAreas(storageAreaUri, request, response);
    }

    private void iterateStorageAreas(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A null URI selects the query over all storage areas.
        iterateStorageAreas(null, request, response);
    }
    
    private void iterateStorageAreas(String storageAreaUri, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Renders an Atom feed and works only while some migration is in progress. A first call
        // runs a count query and builds MigrationQueryResults. If there are more results than fit
        // in one page, they are cached under a new token and page 0 is rendered with paging links.
        // A follow-up call must pass both token and page, and must match the cached user, consumer
        // and page size.
        try {
            HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));

            // Checks for any migration in progress, not only this application's.
            if (!getService(IMigrationProgressService.class).isMigrationInProgress()) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("StorageService.NotInImportMode"));
                return;
            }
            String currentConsumer = getService(IOAuthProviderService.class).getCurrentConsumer();
            MigrationQueryResults migrationResults = null;
            String queryTokenStr = request.getParameter("token");
            String queryPageStr = request.getParameter("page");
            String contextURL = request.getParameter("context");
            UUID contextId = null;
            // An unresolvable context gives 400. A resolved context only narrows the query when
            // iterating the resources of a storage area.
            if (contextURL != null) {
                contextId = getContextId(contextURL);
                if (contextId == null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageService.InvalideContext")); 
                    return;
                }
            }
            // Any page size value that fails to parse as a number becomes 400. A page size of -1
            // is treated below as a request to render everything as one page.
            int pageSize = -1;
            try {
                pageSize = Http.getPageSize(request, 100, 512);
            } catch (NumberFormatException e) {
                throw new HttpBadRequestException(e.getMessage(), e);
            }

            IRepositoryItemService itemService = getService(IRepositoryItemService.class);

            // The token and page parameters must come together, and either one alone gives 400.
            if (queryTokenStr != null && queryPageStr == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageService.NoQueryPageSpecifiedWithToken")); 
                return;
            }

            if (queryPageStr != null && queryTokenStr == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageService.NoQueryTokenSpecifiedWithQueryPage")); 
                return;
            }

            if (queryTokenStr != null && queryPageStr != null) { // get cached query results
                ICacheService cache = getService(ICacheService.class);
                try {
                    // A missing entry means the token expired or never existed, and the caller
                    // gets 404.
                    migrationResults = (MigrationQueryResults) cache.getDeferExpiration(QUERY_CACHE_KEY, queryTokenStr, false);
                    if (migrationResults == null) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getClientString("StorageService.ExpiredQueryToken")); 
                        return;
                    }
     
                    // A token can only be reused by the principal whose request created the cached
                    // results.
                    if (!request.getUserPrincipal().getName().equals(migrationResults.getUser())) {
                        response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("StorageService.DifferentUser")); 
                        return;
                    }

                    // Null-safe comparison: the check passes when both consumers are null or both
                    // are equal, and fails when only one of them is null.
                    if (currentConsumer == null ? migrationResults.getConsumerKey() != null : !currentConsumer.equals(migrationResults.getConsumerKey())) {
                        response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("StorageService.DifferentConsumer")); 
                        return;
                    }

                    // Page boundaries depend on the page size stored with the results. For
                    // example, results cached with size 100 and then requested with 200 give 400.
                    if (pageSize != migrationResults.getPageSize()) {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageService.TamperedPageSize")); 
                        return;
                    }
                } catch (TimeoutException e) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getClientString("StorageService.ExpiredQueryToken")); 
                    return;
                } 
            } else { // get query results from repository
                // A fresh token is generated even for single-page results, because the feed header
                // renders it.
                queryTokenStr = UUID.generate().getUuidValue();
                int nbResources = 0;
                IItemQuery itemQuery;
                Object[] queryParameters;

                // Three query shapes: all storage areas with no parameters; all resources under an
                // area with a LIKE pattern; or the same pattern plus a context id.
                if (storageAreaUri == null) {
                    // make the query to iterate over all storage areas
                    nbResources = Queries.count(getService(IServerQueryService.class), Queries.getAllJFSStorageAreasCount(), IQueryService.EMPTY_PARAMETERS);
                    itemQuery = Queries.getAllJFSStorageAreasQuery();
                    queryParameters = null;
                } else if (contextId == null) {
                    // make the query to iterate over all resources in the storage area
                    itemQuery = Queries.getAllResourcesForStorageAreaQuery(false);
                    // Example: an area URI of "storage/docs" gives the pattern "storage/docs/%".
                    queryParameters = new Object[] { storageAreaUri + "/%" };
                    nbResources = Queries.count(getService(IServerQueryService.class), Queries.getAllResourcesForStorageAreaCount(false), queryParameters);
                } else {
                    // make the query to iterate over all resources in the storage area and in a context
                    itemQuery = Queries.getAllResourcesForStorageAreaQuery(true);
                    queryParameters = new Object[] { storageAreaUri + "/%" , contextId };
                    nbResources = Queries.count(getService(IServerQueryService.class), Queries.getAllResourcesForStorageAreaCount(true), queryParameters);
                }
                migrationResults = new MigrationQueryResults(itemQuery, nbResources, pageSize, getPublicRepositoryURL(), queryTokenStr,
                        queryParameters, getService(ICachedContentService.class), getService(IServerQueryService.class), itemService);

                // put query results in the cache if iterating through more than one page
                if (pageSize != -1 && migrationResults.length() > migrationResults.getPageSize()) {
                    // The consumer and user are stored so that the checks above can bind later
                    // page requests to this caller.
                    migrationResults.setConsumerKey(currentConsumer);
                    migrationResults.setUser(request.getUserPrincipal().getName());
                    ICacheService cacheService = getService(ICacheService.class);
                    try {
                        cacheService.setWithExpiration(QUERY_CACHE_KEY, queryTokenStr, migrationResults, new Date(cacheExpirationMillis));
                    } catch (TimeoutException e) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getClientString("StorageService.ExpiredQueryToken"));
                    }
                    // The new token's first response renders page 0.
                    queryPageStr = ZERO;
                }
            }

            if (migrationResults != null) {
                Http.setContentTypeAndCharset(response, ContentTypes.CT_APP_ATOM_FEED, "UTF-8");
                // render all the query results by pages.
                // the current page is provided or defaults to 0.
                if (pageSize == -1 || migrationResults.length() <= pageSize) {
                    // iterating through one page only.
                    // the current page is the default 0.
                    MigrationQueryPage queryPage = migrationResults.fetchPage(0);
                    FeedWriter writer = new FeedWriter(response.getOutputStream(), itemService, getPublicRepositoryURL(), getRepositoryContextRoot(), queryTokenStr);
                    int currentPage = 0;
                    writer.renderHeader(queryTokenStr, currentPage, pageSize);
                    writer.renderPageNumbers(migrationResults, currentPage, pageSize);
                    queryPage.render(currentPage, pageSize, writer);
                    writer.renderFooter();
                    migrationResults.expired();
                } else { // iterating through more than one page.
                    // Multi-page path: the requested page comes from the parameter, or is 0 for
                    // the first call. Paging links are rendered so clients can move on with the
                    // token.
                    int page = queryPageStr == null ? 0 : Integer.parseInt(queryPageStr);
                    MigrationQueryPage queryPage = migrationResults.fetchPage(page);
                    FeedWriter writer = new FeedWriter(response.getOutputStream(), itemService, getPublicRepositoryURL(), getRepositoryContextRoot(), queryTokenStr);
                    writer.renderHeader(queryTokenStr, page, pageSize);
                    writer.renderPageNumbers(migrationResults, page, pageSize);
                    writer.renderPagingLinks(migrationResults, queryTokenStr, page, pageSize);
                    queryPage.render(page, pageSize, writer);
                    writer.renderFooter();
                }
                // Flushes the feed after the footer so the whole response is written out.
                response.getOutputStream().flush();
            }
        } catch (TeamRepositoryException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (JfsHttpException e) {
            handle(e, response);
        }
    }

    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Checks run in order: license, migration guard, public URL, root rejection, query string
        // check, revision check, change routing. The number of path segments then decides between
        // deleting a storage area and deleting a resource.
        try {
            licenseService.assertLicense("com.ibm.team.jfs.write");
            String applicationId = ((IApplicationContextService) getService(IApplicationContextService.class)).getApplicationId();
            // Prevent DELETEs when a migration is in progress unless the
            // application has requested the sync.
            if (migrationProgressService.isMigrationInProgress() && !migrationProgressService.isApplicationMigrationInProgress(applicationId)) {
                throw new HttpServiceUnavailableException(
                        Messages.getServerString("StorageService.DELETECannotWriteMigrationInProgress")); //$NON-NLS-1$
            }
            HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            String rawURI = Http.getRawURI(request, "storage/");

            // cannot DELETE the storage root
            if ("".equals(rawURI) || "/".equals(rawURI)) {
                throw new HttpMethodNotAllowedException(NOT_ALLOWED_MSG, ALLOWED_STORAGE_METHODS);
            }

            validatePutOrDeleteRequest(request);
            // Any revision parameter is rejected. Since validatePutOrDeleteRequest lets only empty
            // queries or ones starting with "change=" through, this affects queries such as
            // "change=1&revision=2".
            String revision = request.getParameter("revision");
            if (revision != null) {
                throw new HttpBadRequestException(Messages.getClientString("StorageService.EmptyRevisionParameter")); //$NON-NLS-1$
            }

            if (request.getParameter("change") != null) {
                IChangesService changesService = getService(IChangesService.class);
                changesService.perform_storage_DELETE("storage/" + rawURI, request.getQueryString(), request, response);
                return;
            }

            // Java's split drops trailing empty strings. For example, "docs" and "docs/" both
            // yield one segment and delete the area, while "docs/a.txt" yields two and deletes a
            // single resource.
            String[] segments = rawURI.split("/");
            if (segments.length == 1) { // deleting a storage area
                deleteStorageArea(rawURI, request, response);
            } else if (segments.length >= 1) {
                deleteResource(rawURI, request, response);
            }
        } catch (JfsHttpException e) {
            handle(e, response);
        } catch (LicenseNotGrantedException e) {
            handle(new HttpForbiddenException(e.getMessage(), e), response);
        } catch (TeamRepositoryException e) {
            // Unexpected repository errors are logged before being returned as 500.
            getLog().error("", e);
            handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
        }
    }

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The uri argument is ignored, and the path is read again from the request.
        doGetOrHead(request, response, true);
    }

    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGetOrHead(request, response, false);
    }

    public void perform_POST(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        try {
            // Uses the same license, migration and public URL guards as PUT and DELETE, but does
            // not validate the query string.
            licenseService.assertLicense("com.ibm.team.jfs.write");
            
            String applicationId = getService(IApplicationContextService.class).getApplicationId();
            // Prevent POSTs when a migration is in progress unless the application has requested the sync.
            if (migrationProgressService.isMigrationInProgress() && !migrationProgressService.isApplicationMigrationInProgress(applicationId)) {
                throw new HttpServiceUnavailableException(
                        Messages.getServerString("StorageService.POSTCannotWriteMigrationInProgress")); //$NON-NLS-1$
            }

            HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            String rawURI = Http.getRawURI(request, "storage/");
            if (request.getParameter("change") != null) {
                IChangesService changesService = getService(IChangesService.class);
                changesService.perform_storage_POST("storage/" + rawURI, request.getQueryString(), request, response);
                return;
            }
            // An empty or "/" path creates a new storage area. Any other path creates a resource
            // inside that path.
            if ("".equals(rawURI) || "/".equals(rawURI)) {
                createStorageArea(request, response);
            } else {
                createResource(rawURI, request, response);
            }
        } catch (JfsHttpException e) {
            handle(e, response);
        } catch (LicenseNotGrantedException e) {
            handle(new HttpForbiddenException(e.getMessage(), e), response);
        } catch (TeamRepositoryException e) {
            getLog().error("", e);
            handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
        }
    }

    @Override
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The root path gives 405 with the resource methods listed. A change parameter is routed
        // to the changes service. Otherwise the resource is looked up and validated, and updated
        // only when the lookup returns a resource.
        try {
            licenseService.assertLicense("com.ibm.team.jfs.write");

            String applicationId = getService(IApplicationContextService.class).getApplicationId();
            // Prevent PUTs when a migration is in progress unless the application has requested the sync.
            if (migrationProgressService.isMigrationInProgress()  && !migrationProgressService.isApplicationMigrationInProgress(applicationId)) {
                throw new HttpServiceUnavailableException(
                        Messages.getServerString("StorageService.PUTCannotWriteMigrationInProgress")); //$NON-NLS-1$
            }

            HttpResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            String rawURI = Http.getRawURI(request, "storage/");
            // Query strings are checked before the root and change routing, so a PUT with other
            // parameters gets 400 first.
            validatePutOrDeleteRequest(request);

            // PUT on /storage
            if ("".equals(rawURI) || "/".equals(rawURI)) {
                throw new HttpMethodNotAllowedException(NOT_ALLOWED_MSG, ALLOWED_RESOURCE_METHODS);
            }
            if (request.getParameter("change") != null) {
                IChangesService changesService = getService(IChangesService.class);
                changesService.perform_storage_PUT("storage/" + rawURI, request.getQueryString(), request, response);
                return;
            }
            Resource resource = (Resource) findAndValidateStorageResource(rawURI);
            if (resource != null) {
                updateResource(resource, request, response);
            }
        } catch (JfsHttpException e) {
            handle(e, response);
        } catch (PermissionDeniedException e) {
            // Permission failures are logged only at debug level and returned as 403.
            getLog().debug("Returning FORBIDDEN on PUT", e);
            handle(new HttpForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedToGetResource4"), e), response); 
        } catch (LicenseNotGrantedException e) {
            handle(new HttpForbiddenException(e.getMessage(), e), response);
        } catch (TeamRepositoryException e) {
            getLog().error("", e);
            handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
        }
    }

    /** Sets the archived flag from the X-Jazz-Archived header.
     * @param request
     * @param resourceImpl
     */
    private void setArchivedPropertyUsingRequestHeader(HttpServletRequest request, Resource resourceImpl) {
        // When the header is absent, the flag is left unchanged. Example: "TRUE" sets true, while
        // "yes" or any other value sets false.
        String isArchived = request.getHeader("X-Jazz-Archived");
        if (isArchived != null) {
            boolean archived = Boolean.parseBoolean(isArchived);
            resourceImpl.setArchived(archived);
        }
    }

    @Override
    protected void setContentLocation(HttpServletResponse response, IResource resource) {
        // Content-Location is set only for resources with history enabled.
        if (historyEnabled(resource)) {
            super.setContentLocation(response, resource);
        }
    }
    
    /** Sets the modified time from the X-Jazz-Modified header.
     * @param request
     * @param resourceImpl
     * @throws JfsHttpException
     */
    private void setModifiedTimeUsingRequestHeader(HttpServletRequest request, Resource resourceImpl) throws JfsHttpException {
        try {
            // When the header is absent, the modified time is left unchanged. A value that is not
            // valid RFC 822 becomes 400 with the parser's message.
            String modifiedTime = request.getHeader("X-Jazz-Modified");
            if (modifiedTime != null) {
                java.util.Date date = DateFormatterUtil.parseTimeRFC822(modifiedTime);
                resourceImpl.setModified(new Timestamp(date.getTime()));
            }
        } catch (ParseException e) {
            throw new HttpBadRequestException(e.getMessage());
        }
    }

    /** Sets the resource properties of a PUT in sync mode.
     * @param resource
     * @param request
     * @throws JfsHttpException
     */
    private void setPutResourcePropertiesDuringSync(IResource resource, HttpServletRequest request) throws JfsHttpException {
        Resource resourceImpl = (Resource) resource;

        // The modifier comes from the request, but the modified time is always the server's
        // current time, since sync validation forbids an X-Jazz-Modified header.
        setModifiedByUsingRequestHeader(request, resourceImpl);
        // Set Modified time to the current time
        resourceImpl.setModified(new Timestamp(currentTimeMillis()));
        setRevisionIdUsingRequestHeader(request, resourceImpl);
        // Archived property should be set using X-Jazz-Archived header to determine if the resource
        // should be in the archive or not
        setArchivedPropertyUsingRequestHeader(request, resourceImpl);

        // Links the imported state to the state the working copy was made from.
        resourceImpl.setPredecessor(resourceImpl.getWorkingCopyPredecessor());
    }

    /** Sets the resource properties of a PUT in import mode.
     * @param resource
     * @param request
     * @param revisionId
     * @throws JfsHttpException
     */
    private void setPutResourcePropertiesInImportMode(IResource resource, HttpServletRequest request, String revisionId) throws JfsHttpException {
        Resource resourceImpl = (Resource) resource;

        // Unlike sync, the modified time comes from X-Jazz-Modified, which
        // validatePutPropertiesDuringImport has already required and checked to lie in the past.
        setModifiedByUsingRequestHeader(request, resourceImpl);
        // Set Modified time based on input rather than the current time
        setModifiedTimeUsingRequestHeader(request, resourceImpl);
        // A supplied revision id keeps the state id of the state being replaced, while a null one
        // gives the new state a fresh id.
        if (revisionId != null) {
            // Set StateId to the given revision
            resourceImpl.setStateId(UUID.valueOf(revisionId));
        } else {
            // Set StateId to newly generated id
            resourceImpl.setStateId(UUID.generate());
        }
        // Archived property should be set using X-Jazz-Archived header to determine if the resource
        // should be in the archive or not
        setArchivedPropertyUsingRequestHeader(request, resourceImpl);
    }
    
    private IResource getRevision(IResource resource, UUID revisionId) throws TeamRepositoryException {
        // Returns the resource itself when it already is the requested state. Otherwise it points
        // the state handle at that revision and fetches the complete historical state.
        if (resource.getStateId().equals(revisionId)) {
            return resource;
        }
        IAuditableHandle handle = (IAuditableHandle) resource.getStateHandle();
        ((AuditableHandle) handle).setStateId(revisionId);
        return (IResource) getService(IRepositoryItemService.class).fetchState(handle, IRepositoryItemService.COMPLETE);
    }
    
    private IContent updateContent(HttpServletRequest request, IResource resource) throws TeamRepositoryException, IOException {
        // Without existing content, the body is saved as new content. Otherwise the existing
        // content id is updated with the request body, content type, charset and length.
        IContent oldContent = resource.getContent();
        if (oldContent == null) {
            return saveContent(request);
        }
        return getResourceService().updateContent(oldContent.getContentId(), request.getContentType(), Http.getCharacterEncoding(request),
                request.getInputStream(), request.getContentLength(), null);
    }

    /**
     * @param originalResource
     * @param request
     * @param response
     * @throws JfsHttpException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void updateResource(IResource originalResource, HttpServletRequest request, HttpServletResponse response)
            throws JfsHttpException, IOException, TeamRepositoryException {
        // Handles three modes. Import mode writes with access granted and takes its metadata from
        // headers. Sync mode is for admins only and imports the new state as current. Normal mode
        // saves the new state, or replaces the old item when history is off. Change notification
        // (type 2) happens only outside import mode, and the response headers describe the
        // resulting state.
        IResource resource = originalResource;

        String applicationId = getService(IApplicationContextService.class).getApplicationId();
        boolean isImportModeEnabled = importModeEnabled(applicationId);
        HttpResourceUtil.validateConditionalHeaders(request, resource, !isImportModeEnabled);

        // Sync is only considered outside import mode, and it requires the admin role before its
        // headers are validated.
        boolean syncResourceWithExternalRepo = false;
        if (isImportModeEnabled) {
            validatePutPropertiesDuringImport(request, resource);
        } else {
            syncResourceWithExternalRepo = isSyncingResource(request);
            if (syncResourceWithExternalRepo) {
                assertJazzAdminsRole();
                validatePutPropertiesDuringSync(request, resource);
            }
        }

        boolean withHistory = historyEnabled(resource);
        IResource workingCopy = null;
        String revisionId = request.getHeader("X-Jazz-Revision");
        // With history, the working copy starts from the requested revision when one is given and
        // found; otherwise it starts from the current state.
        if (withHistory) {
            if (revisionId != null) {
                // start from the requested revision
                IResource revision = getRevision(resource, UUID.valueOf(revisionId));
                if (revision != null) {
                    resource = revision;
                }
                workingCopy = (IResource) resource.getWorkingCopy();
            } else {
                // create the working copy of the resource to be updated.
                workingCopy = (IResource) resource.getWorkingCopy();
            }
        } else if (isImportModeEnabled) {
            // Without history in import mode, the revision id is forced to the current state id,
            // so the import branch below updates that state instead of importing a new one.
            revisionId = ((Resource) resource).getStateId().getUuidValue();
            // create the working copy of the resource to be updated.
            workingCopy = (IResource) resource.getWorkingCopy();
        } else {
            // Without history in normal mode, a fresh resource with the same uri and storage area
            // replaces the old item inside the transaction below.
            workingCopy = getResourceService().createResource();
            workingCopy.setUri(resource.getUri());
            workingCopy.setArchived(false);
            ((Resource) workingCopy).setStorageArea(resource.getStorageArea());
        }

        workingCopy.setContentType(request.getContentType());
        String contextURI = getContextURI(request);
        if (contextURI != null) {
            UUID contextID = getContextId(contextURI);
            if (contextID == null) {
                throw new HttpForbiddenException(
                        Messages.getClientString("StorageService.UserNotAuthorizedInContext3")); //$NON-NLS-1$
            }
            workingCopy.setContextId(contextID);
            // User contexts are rewritten to "/users/" plus the resolved id, so the stored context
            // URI does not depend on how the request named the user.
            if (contextURI.startsWith("/users/")) {
                contextURI = "/users/" + contextID.getUuidValue();
            }
        } else {
            // A request without a context makes the resource public.
            workingCopy.setContextId(IContext.PUBLIC);
        }
        workingCopy.setContextUri(contextURI);

        boolean failed = true;
        ResourceChange change = isImportModeEnabled ? null : changeNotifier.start(workingCopy.getUri(), 2);
        try {
            if (isImportModeEnabled) {
                Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
                try {
                    setPutResourcePropertiesInImportMode(workingCopy, request, revisionId);

                    // The revision id is null only with history enabled and no X-Jazz-Revision
                    // header, so a new state is imported.
                    if (revisionId == null) {
                        // The working copy is the new resource.
                        // Set the working copy's new content.
                        Resource resourceImpl = (Resource) workingCopy;
                        resourceImpl.setPredecessor(resourceImpl.getWorkingCopyPredecessor());
                        resourceImpl.setWorkingCopy(false);
                        IContent content = saveContent(request);
                        updateBytesPUT(content.getRawLength());
                        workingCopy.setContent(content);
                        boolean isCurrent = isCurrentResource(request);
                        // X-Jazz-Current decides whether the imported state becomes the current
                        // one.
                        workingCopy = getResourceService().importResource(workingCopy, originalResource, false, isCurrent);
                    } else {
                        // Update the existing resource and set its new content.
                        Resource resourceImpl = (Resource) workingCopy;
                        // When updating an existing state, the predecessor is copied from the base
                        // state, so the history chain stays unchanged.
                        resourceImpl.setPredecessor(((Resource) resource).getPredecessor());
                        IContent content = updateContent(request, workingCopy);
                        updateBytesPUT(content.getRawLength());
                        workingCopy.setContent(content);
                        workingCopy = getResourceService().updateResource(originalResource, resource, workingCopy);
                    }
                } finally {
                    ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
                }
            } else {
                // Normal and sync writes always store the body as new content before the resource
                // is saved.
                IContent content = saveContent(request);
                updateBytesPUT(content.getRawLength());
                workingCopy.setContent(content);
                if (syncResourceWithExternalRepo) {
                    setPutResourcePropertiesDuringSync(workingCopy, request);
                    ((Resource) workingCopy).setWorkingCopy(false);
                    // Sync imports the state as current and as a non-working copy.
                    workingCopy = getResourceService().importResource(workingCopy, originalResource, false, true);
                    failed = false;
                } else {
                    if (withHistory) {
                        workingCopy = getResourceService().saveResource(workingCopy);
                        failed = false;
                    } else {
                        // Without history, the old item is saved as a working copy and deleted,
                        // and then the new resource is saved. All three steps run in one call to
                        // the transaction service.
                        final IResource toSave = workingCopy;
                        final IResource toDelete = resource;
                        ITransactionRunnable<IResource> runnable = new ITransactionRunnable<IResource>() {
    
                            public IResource run() throws TeamRepositoryException {
                                IResourceService resourceService = getResourceService();
                                try {
                                    IResource aResource = (IResource) toDelete.getWorkingCopy();
                                    resourceService.saveResource(aResource);
                                    resourceService.deleteItem(toDelete);
                                    return resourceService.saveResource(toSave);
                                } catch (JfsHttpException e) {
                                    // HTTP exceptions are wrapped so they can pass through run's
                                    // signature. The catch below unwraps them so the original
                                    // status is kept.
                                    throw new TeamRepositoryException(e);
                                }
                            }
    
                        };
                        try {
                            workingCopy = (IResource) ((ITransactionService) getService(ITransactionService.class)).runInTransaction(false, runnable);
                            failed = false;
                        } catch (LicenseNotGrantedException e) {
                            throw new HttpForbiddenException(e.getMessage(), e);
                        } catch (TeamRepositoryException e) {
                            if (e.getCause() != null && e.getCause() instanceof JfsHttpException) {
                                throw (JfsHttpException) e.getCause();
                            } else {
                                throw new HttpInternalServerErrorException(e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        } finally {
            // When a change was started, end is always called, even on failure, in which case
            // workingCopy may still be the unsaved copy.
            if (change != null) {
                String currentConsumer = getService(IOAuthProviderService.class).getCurrentConsumer();
                changeNotifier.end(change, workingCopy, failed, currentConsumer);
            }
        }

        setContentLocation(response, workingCopy);
        HttpResourceUtil.setETag(response, workingCopy);
        HttpResourceUtil.setLastModified(response, workingCopy);
        setLastModifiedUserHeader(response, workingCopy);
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**  Validate whether query parameters exist on a PUT or DELETE
     * @param request
     * @throws HttpBadRequestException 
     */
    private void validatePutOrDeleteRequest(HttpServletRequest request) throws HttpBadRequestException {
        // Allows no query, an empty query, or one starting with "change=". For example, "change=5"
        // passes, while "foo=1" and "foo=1&change=5" give 400.
        if (request.getQueryString() == null) 
            return;
        else if (request.getQueryString().equals("") || request.getQueryString().startsWith("change=")) 
            return;
        else {
            throw new HttpBadRequestException(
                Messages.getClientString("StorageService.QueryParametersNotAllowedOnPutOrDelete")); //$NON-NLS-1$
        }
    }

    /** Validates the headers of a PUT in import mode.
     * @param request
     * @param resource
     * @throws JfsHttpException
     */
    private void validatePutPropertiesDuringImport(HttpServletRequest request, IResource resource) throws JfsHttpException {
        // X-Jazz-Creator and X-Jazz-Created are optional but must match the resource.
        // X-Jazz-Contributor, X-Jazz-Modified and X-Jazz-Current are required. The modified time
        // must lie strictly before now.
        Resource resourceImpl = (Resource) resource;

        // Validate that the creator is the same as the resource
        // Use headers given by Jazz client.
        String rawCreator = request.getHeader("X-Jazz-Creator");
        if( rawCreator != null) { // something for the creator was specified -- it must match the resource
            // The creator header is URI-decoded and mapped to a user id before it is compared with
            // the resource's creator.
            String creator = Http.decodeURI(rawCreator, request);        
            String passedInUserId = getUserId(creator);
            verifyCreator(resourceImpl, passedInUserId);
        }

        // Validate that the created time is the same as the resource
        // Use headers given by Jazz client.
        try {
            String createdTime = request.getHeader("X-Jazz-Created");
            if (createdTime != null) { 
                // something for the created time was specified -- it must match the resource
                java.util.Date date = DateFormatterUtil.parseTimeRFC822(createdTime); 
                // Requires exact equality of Date values with the resource's created time.
                if (!date.equals(resourceImpl.getCreated())) {
                    throw new HttpBadRequestException(
                            Messages.getClientString("StorageService.CreationTimeDoesNotMatch")); //$NON-NLS-1$
                }
            }
        } catch (ParseException e) {
            throw new HttpBadRequestException(e.getMessage());
        }

        // Validate that a X-Jazz-Contributor is provided
        String modified = request.getHeader("X-Jazz-Contributor");
        if (modified == null) {
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.ModifiedByUserHeaderMustBeSet")); //$NON-NLS-1$
        } 
        // Validate that an X-Jazz-Modified time is provided
        String modifiedTime = request.getHeader("X-Jazz-Modified");
        if (modifiedTime == null) {
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.ModifiedTimeHeaderMustBeSet")); //$NON-NLS-1$
        }

        // Validate that an X-Jazz-Current is provided
        String isCurrent = request.getHeader("X-Jazz-Current");
        if (isCurrent == null) {
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.UnspecifiedIsResourceCurrentInformation")); //$NON-NLS-1$
        }
        
        // Parse modified time as RFC822 and ensure it is in the past
        try {
            java.util.Date date = DateFormatterUtil.parseTimeRFC822(modifiedTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // A modified time equal to or later than the current time gives 400.
            boolean timeInThePast = Calendar.getInstance().after(calendar);
            if (!timeInThePast) {
                throw new HttpBadRequestException(
                        Messages.getClientString("StorageService.CreatorTimeMustNotBeInTheFuture2")); //$NON-NLS-1$
            }
        } catch (ParseException e) {
            throw new HttpBadRequestException(e.getMessage());
        }
    }


    /** Validates the headers of a PUT in sync mode.
     * @param request
     * @param resource
     * @throws JfsHttpException
     */
    private void validatePutPropertiesDuringSync(HttpServletRequest request, IResource resource) throws JfsHttpException {
        // The creator stays optional but must match, and X-Jazz-Contributor is required.
        // X-Jazz-Created and X-Jazz-Modified must be absent, because sync sets the modified time
        // to the server clock.
        Resource resourceImpl = (Resource) resource;

        // Validate that the creator is the same as the resource
        // Use headers given by Jazz client.
        String rawCreator = request.getHeader("X-Jazz-Creator");
        if( rawCreator != null) { // something for the creator was specified -- it must match the resource
            String creator = Http.decodeURI(rawCreator, request);        
            String passedInUserId = getUserId(creator);
            verifyCreator(resourceImpl, passedInUserId);
        }

        // Validate that a X-Jazz-Contributor is provided
        String modified = request.getHeader("X-Jazz-Contributor");
        if (modified == null) {
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.ModifiedByUserHeaderMustBeSet")); //$NON-NLS-1$
        } 
        // Validate that no X-Jazz-Created time is provided
        String createdTime = request.getHeader("X-Jazz-Created");
        if (createdTime != null) {
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.CreatedTimeMustNotBeSpecified")); //$NON-NLS-1$
        } 
        // Validate that no X-Jazz-Modified time is provided
        String modifiedTime = request.getHeader("X-Jazz-Modified");
        if (modifiedTime != null) {
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.ModifiedTimeMustNotBeSpecified")); //$NON-NLS-1$
        }
    }

    /** Verify that the passed in userId matches the userId of the creator of the resource.
     * @param resourceImpl
     * @param passedInCreator
     * @throws JfsHttpException
     */
    private void verifyCreator(Resource resourceImpl, String passedInCreator) throws JfsHttpException {
        // Fetches the complete creator contributor, where a fetch failure is 500, and compares its
        // user id exactly with the one passed in; a mismatch is 400.
        IContributorHandle handle = resourceImpl.getCreator();
        IContributor contributor = getContributor(handle);
        String resourceCreator = contributor.getUserId();        
        if (!resourceCreator.equals(passedInCreator)) { 
            // the creator was wrong
            throw new HttpBadRequestException(
                    Messages.getClientString("StorageService.CreatorsMustBeTheSame")); //$NON-NLS-1$
        }
    }
}
