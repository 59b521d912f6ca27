/*
 * Creates, fetches, lists and archives baseline resources kept under the "baselines/" URI prefix,
 * and reports pending baseline activity from the indexing history. A baseline is built in one of
 * two ways: from a client's RDF creation document, which is parsed and possibly re-rendered
 * through BaselineDescriptionModel into cached content, or from a request query, which is decoded,
 * run against the repository and rendered as a list of resource revision references. Both paths
 * end in saveBaselineCreationDocument, which checks context membership, stores the content and
 * saves a new application storage area. The three write entry points share one guard: during a
 * migration the thread gets temporary write access, restored in finally, and in read-only mode the
 * call is rejected. The service fields are filled in activate, and the query cache and reader pool
 * persist across calls.
 */
package com.ibm.team.jfs.sdk.baseline.internal;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.IPollingService;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.ReindexRequest;
import com.ibm.team.jfs.indexing.service.internal.rdf.BaselineDescriptionModel;
import com.ibm.team.jfs.indexing.service.internal.task.LiveIndexAgent;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.ContextUtil;
import com.ibm.team.jfs.resource.service.internal.util.CopyInputStream;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.baseline.BaselineActivity;
import com.ibm.team.jfs.sdk.baseline.BaselineCreationDocument;
import com.ibm.team.jfs.sdk.baseline.BaselineFilter;
import com.ibm.team.jfs.sdk.baseline.BaselineRequest;
import com.ibm.team.jfs.sdk.baseline.IBaseline;
import com.ibm.team.jfs.sdk.baseline.IBaselineCollector;
import com.ibm.team.jfs.sdk.baseline.IBaselineService;
import com.ibm.team.jfs.sdk.baseline.internal.nls.Messages;
import com.ibm.team.jfs.sdk.common.ConcurrentCreationException;
import com.ibm.team.jfs.sdk.common.ConcurrentModificationException;
import com.ibm.team.jfs.sdk.common.ForbiddenException;
import com.ibm.team.jfs.sdk.common.IllegalOperationException;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.jfs.sdk.indexing.IndexerType;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * Extends AbstractService so getService and getLog reach the platform services; one instance holds
 * the query cache and XML reader pool that every call to it shares.
 */
public class BaselineService extends AbstractService implements IBaselineService {

    /**
     * Pairs a query with its parameters so findBaselines can run what getIteratorData built; being
     * a non-static inner class, each instance is tied to a service instance.
     */
    public class IteratorData {

        public IItemQuery itemQuery = null;
        /**
         * Stays null until getIteratorData sets it to IServerQueryService.EMPTY_PARAMETERS.
         */
        public Object[] queryParameters = null;

    }

    /**
     * Used by getIteratorData when findBaselines receives a null filter; its live and archived
     * flags then decide which baselines the query returns.
     */
    private static final BaselineFilter DEFAUT_FILTER = new BaselineFilter();
    private static final int PROGRESS_EXPIRATION = 20000;
    /**
     * Size of the handle array that computeIncludedResourceRevisions fills per batch, so each
     * fetchItems call loads at most this many items.
     */
    private static final int QUERY_MAX_AT_ONCE = 50;

    /**
     * Fields such as this are set once in activate; the write entry points dereference
     * migrationProgressService and readOnlyModeService, so they need an activated service.
     */
    private ILicenseService licenseService = null;
    private IMigrationProgressService migrationProgressService = null;

    /**
     * Consulted only when no migration is in progress, because migration mode takes the other
     * branch of the guard first.
     */
    private IReadOnlyModeService readOnlyModeService = null;

    /**
     * Also read by findResourceRevision to tell flattened from unflattened storage when looking
     * for a change id.
     */
    private IResourceServiceInternal resourceService;

    /**
     * Built on the first getReaderPool call, not in activate.
     */
    private PooledXmlReader xmlReaderPool;

    /**
     * Keyed by BaselineRequestDecoder.queryCacheKey, so requests that share a key reuse one built
     * IItemQuery and only their arguments differ; emptied in deactivate.
     */
    private Map<String, IItemQuery> queryCache = new HashMap<String, IItemQuery>(5); // review synchronization/clearing

    /**
     * Looks up the four services once after the superclass has activated, so later calls read the
     * fields instead of calling getService each time.
     */
    @Override
    protected void activate() {
        super.activate();
        licenseService = getService(ILicenseService.class);
        migrationProgressService = getService(IMigrationProgressService.class);
        readOnlyModeService = getService(IReadOnlyModeService.class);
        resourceService = getService(IResourceServiceInternal.class);
    }

    /**
     * Validates an optional caller-chosen name; null passes straight through so that
     * saveBaselineCreationDocument later builds the URI from the content id. A malformed name
     * raises IllegalArgumentException, and any resource already at "baselines/<name>", archived or
     * not, raises ConcurrentCreationException, so a deleted baseline's name still cannot be taken
     * again.
     */
    private String checkName(String baselineID) throws ForbiddenException, ConcurrentCreationException {
        if (baselineID != null) {
            if (!ResourceUtil.isValidName(baselineID)) {
                throw new IllegalArgumentException(Messages.getServerString("BaselineService.invalidSlug"));
            }
            IResource oldBaseline = getBaseline(baselineID);
            if (oldBaseline != null) {
                throw new ConcurrentCreationException();
            }
        }
        return baselineID;
    }

    /**
     * Runs the decoded request's query, fetches the matches in batches and writes one reference
     * per qualifying resource revision to printStream. Every exception is logged and swallowed, so
     * the caller still renders the document bottom after whatever references were written before
     * the failure.
     */
    private void computeIncludedResourceRevisions(BaselineRequestDecoder baselineRequest, BaselineDescriptionModel model, PrintStream printStream, String publicRepositoryJpiOrURL) {
        try {
            // Get model version
            IResourceServiceInternal resourceService = getService(IResourceServiceInternal.class);
            // The stored model version is used only in the unflattened branch, to ignore states
            // whose URI carries a newer version.
            int modelVersion = resourceService.getStoredModelVersion();

            long localStart = System.currentTimeMillis();

            IServerQueryService queryService = getService(IServerQueryService.class);
            IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);

            // Query repository
            String cacheKey = baselineRequest.queryCacheKey();
            // A cache miss builds the query once from the request and stores it under the same key
            // for later requests.
            IItemQuery itemQuery = queryCache.get(cacheKey);
            if (itemQuery == null) {
                itemQuery = baselineRequest.query();
                queryCache.put(cacheKey, itemQuery);
            }
            Object[] queryArguments = baselineRequest.queryArguments();
            // The wrapper is closed in the finally below, so the query result is released even if
            // a fetch or render fails.
            ItemResultWrapper aResult = new ItemResultWrapper(queryService.queryItems(itemQuery, queryArguments));
            IItemHandle[] handles = new IItemHandle[QUERY_MAX_AT_ONCE];

            // Every included resource is resolved to its latest revision modified no later than
            // this issued time; see findResourceRevision.
            long dcModified = baselineRequest.getDcIssued().getTime();

            // Compute resource references to be included in the baseline.
            int count = 0;
            try {
                IResource resource = null;
                String uri = null;
                while (aResult.hasNext()) {
                    // nextHandles receives the previous array and its result becomes the batch
                    // passed to fetchItems.
                    handles = aResult.nextHandles(handles);
                    IItem[] resources = repositoryItemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
                    for (int i = 0; i < resources.length; i++) {
                        // Null entries returned by fetchItems are skipped and produce no
                        // reference.
                        if (resources[i] != null) {
                            // In the flattened model each fetched item is rendered at once;
                            // resource and uri stay null, so the render after the loop does
                            // nothing.
                            if (resourceService.isFlattenedModel()) {
                                if (renderReference((IResource) resources[i], model, dcModified, printStream, publicRepositoryJpiOrURL)) {
                                    ++count;
                                }
                            } else {
                                // for unflattened model, only 1 state of each resource should be included, keep the latest state that
                                // passes the model version test
                                IResource nextResource = (IResource) resources[i];
                                String nextUri = ResourceUtil.computeOriginalUri(nextResource.getUri());
                                // Unflattened results are grouped by original URI, and a group is
                                // rendered only when the next state has a different URI; the last
                                // group is rendered after the loop. Example with model version 1
                                // and states A v1, A v2, B v1: A v1 is kept, A v2 fails the
                                // version test so A v1 stays, B v1 changes the URI so A v1 is
                                // rendered and B v1 kept, and the post-loop render emits B v1.
                                if (uri != null && !uri.equals(nextUri)) {
                                    if (renderReference(resource, model, dcModified, printStream, publicRepositoryJpiOrURL)) {
                                        ++count;
                                    }
                                    // When the new group's first state is too new, resource and
                                    // uri are cleared, so a later state of the same URI can still
                                    // be picked up through the else branch.
                                    if (ResourceUtil.extractVersion(nextResource.getUri()) <= modelVersion) {
                                        resource = nextResource;
                                        uri = nextUri;
                                    } else {
                                        resource = null;
                                        uri = null;
                                    }
                                } else {
                                    // Within a group a state that passes the version test replaces
                                    // the kept one; one that fails leaves the earlier kept state
                                    // in place.
                                    if (ResourceUtil.extractVersion(nextResource.getUri()) <= modelVersion) {
                                        resource = nextResource;
                                        uri = nextUri;
                                    }
                                }
                            }
                        }
                    }
                }
                // render last reference
                if (resource != null && renderReference(resource, model, dcModified, printStream, publicRepositoryJpiOrURL)) {
                    ++count;
                }
            } finally {
                aResult.close();
            }
            // Logs only the elapsed time; the reference count is not reported.
            getLog().debug(new StringBuilder("Computed baseline creation document in ").append(Long.valueOf(System.currentTimeMillis() - localStart)).append(" ms").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
            // The request parameter is included so the failing query can be identified in the log.
            getLog().error(NLS.bind(Messages.getServerString("BaselineService.ErrorComputingBaselineCreationDocument2"), baselineRequest.requestParameter(), new Object[0]), e); //$NON-NLS-1$
        }
    }

    /**
     * Resolves the item to its revision at the issued time and writes one reference made of the
     * prefix plus that revision's URI, XML-escaped for the document. It returns false, so nothing
     * is counted, when no revision is old enough or that revision is archived.
     */
    private boolean renderReference(IResource item, BaselineDescriptionModel model, long dcModified, PrintStream printStream, String publicRepositoryJpiOrURL) throws JfsHttpException {
        IResource resource = findResourceRevision(item, dcModified);
        if (resource == null) {
            return false;
        }
        if (resource.isArchived()) {
            return false;
        }
        model.renderReference(printStream, XmlUtil.xmlSafe(new StringBuilder(String.valueOf(publicRepositoryJpiOrURL)).append(HttpResourceUtil.getRevisionURI(resource)).toString()));
        return true;
    }

    /**
     * Stores a client-supplied creation document. When the stated length is zero or negative, the
     * stream is first buffered once to learn its real size; the name is then checked, the document
     * is copied and parsed into a sized cache, and the result is saved as the baseline resource.
     */
    private IResource createBaselineCreationDocument(String name, InputStream inputStream, long contentLength, String characterEncoding, String contentType, String contextURL) throws ForbiddenException,
            ConcurrentModificationException, IOException, ConcurrentCreationException, IllegalResourceException {
        if (contentLength <= 0) {
            CachedContent cachedContent = null;
            try {
                ICachedContentService cachedContentService = getService(ICachedContentService.class);
                // A length of -1 asks for an unsized cache, used here because the real length is
                // not yet known.
                cachedContent = cachedContentService.createCachedContent(-1);
                OutputStream cachedContentOutputStream = cachedContent.getOutputStream();
                try {
                    // Copies one byte at a time until read returns -1; both streams are closed in
                    // the finally even if a read or write fails.
                    for (int b = inputStream.read(); b != -1; b = inputStream.read()) {
                        cachedContentOutputStream.write(b);
                    }
                } finally {
                    inputStream.close();
                    cachedContentOutputStream.close();
                }
                // Replaces the unknown length and the consumed stream with those of the buffered
                // copy, so the sized cache below can be created.
                contentLength = cachedContent.getLength();
                inputStream = cachedContent.getInputStream();
            } finally {
                if (cachedContent != null) {
                    cachedContent.expired();
                }
            }
        }
        // The name is checked only after buffering, so a rejected name still costs one full read
        // of the body.
        String baselineID = checkName(name);
        ICachedContentService cachedContentService = getService(ICachedContentService.class);
        CachedContent cachedContent = cachedContentService.createCachedContent(contentLength);
        try {
            // Direction 0 is passed to the parser. The variable is reassigned because, when the
            // model needs a rewrite, the helper expires the first cache and returns a new one,
            // which is the one the finally must expire.
            cachedContent = createBaselineCreationDocument(baselineID, inputStream, characterEncoding, null, cachedContent, cachedContentService, 0);
            return saveBaselineCreationDocument(baselineID, contentType, characterEncoding, cachedContent, contextURL);
        } finally {
            cachedContent.expired();
        }
    }

    // TODO optim by always converting up
    private CachedContent createBaselineCreationDocument(String name, InputStream inputStream, String characterEncoding, Baseline baseline, CachedContent cachedContent, ICachedContentService cachedContentService,
            int mappingDirection) throws IOException {
        // Parses the RDF while CopyInputStream tees the raw bytes into cachedContent, so the
        // document is kept exactly as received unless the model asks for a rewrite. When a
        // Baseline is given, its title, description, issued date, required baseline and query are
        // filled from the parsed model. The returned cache is either the one passed in or a
        // freshly rendered replacement.
        CachedContent resultingCacheContent = cachedContent;
        OutputStream outputStream = null;
        BaselineDescriptionModel model = null;
        try {
            outputStream = resultingCacheContent.getOutputStream();
            CopyInputStream copyInputStream = new CopyInputStream(inputStream, outputStream);
            // The reader is borrowed from the shared pool and handed back after a successful
            // parse.
            @SuppressWarnings( { "unused", "resource" })
            XMLReader reader = getReaderPool().getReader();
            // The parse is always given a baseline URI under the public repository URL, with
            // "dummy" as the last segment when no name was chosen.
            model = BaselineDescriptionModel.parse(copyInputStream, characterEncoding, new StringBuilder(String.valueOf(getPublicRepositoryURL())).append("baselines/").append(name == null ? "dummy" : name) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                    .toString(), reader, getService(IJPIMappingService.class), mappingDirection);
            getReaderPool().returnReader(reader);
        } catch (org.xml.sax.SAXException e) {
            // XML and parser setup failures surface as IllegalArgumentException, marking the input
            // as bad rather than as an I/O error.
            throw new IllegalArgumentException(e.getMessage());
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            // Closing the output completes the copied content before it is read or replaced; a
            // failure to close is ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    /** Ignore */
                }
            }
        }
        if (model != null) {
            // Only retrieveContent passes a Baseline, so this metadata copy happens when stored
            // content is read back, not when a baseline is created.
            if (baseline != null) {
                baseline.setIssued(model.getIssued());
                baseline.setDescription(model.getDescription());
                baseline.setTitle(model.getTitle());
                URI previousBaseline = model.getPreviousBaseline();
                if (previousBaseline != null) {
                    String path = model.getPreviousBaseline().getPath();
                    // The required baseline is the last path segment of the previous baseline URI;
                    // for example a path ending in "/baselines/b1" yields "b1".
                    baseline.setRequired(path.substring(path.lastIndexOf("/") + 1)); //$NON-NLS-1$
                }
                String storedRequest = model.getRequest();
                if (storedRequest != null) {
                    // Recovers just the query from the stored request string written by
                    // generateStoredRequest.
                    baseline.setQuery(extractQuery(storedRequest));
                }
            }
            // When a rewrite is needed, the copied bytes are discarded and the document is
            // rendered again into an unsized cache as top, one reference per included resource,
            // then bottom; the bottom is rendered in a finally so the document is closed off even
            // if a reference fails.
            if (model.needsRewrite()) {
                // TODO for implementing partial : filter references: same mapping?
                resultingCacheContent.expired();
                resultingCacheContent = cachedContentService.createCachedContent(-1);
                // The rewritten document is always UTF-8, whatever encoding the input used.
                PrintStream printStream = new PrintStream(resultingCacheContent.getOutputStream(), false, "UTF-8"); //$NON-NLS-1$
                try {
                    model.renderTop(printStream);
                    for (URI resource : model.getIncludedResources()) {
                        model.renderReference(printStream, resource.toString()); // TODO compute incrementally
                    }
                } finally {
                    model.renderBottom(printStream);
                }
            }
        }
        return resultingCacheContent;
    }

    /**
     * Creates a baseline from a client document and returns the saved resource's modified date. A
     * null document raises IllegalArgumentException; a refused license becomes ForbiddenException,
     * while other repository and I/O failures become InternalServerErrorException.
     */
    @Override
    public Date createBaselineFromDocument(BaselineCreationDocument creationDocument) throws JfsException {
        if (creationDocument == null) {
            throw new IllegalArgumentException("Baseline creation document must not be null");
        }
        String name = creationDocument.getName();
        InputStream rdfContent = creationDocument.getContent();
        long contentLength = creationDocument.getContentLength();
        String encoding = creationDocument.getCharacterEncoding();
        String contentType = creationDocument.getContentType();
        String contextURL = creationDocument.getContextUri();
        boolean importMode = false;
        Boolean oldState = null;
        try {
            // Check for import in-progress
            if (migrationProgressService.isMigrationInProgress()) {
                // We are in move mode or we are in import after the copy of
                // repositories
                // Avoid to compute the allow write access each time
                importMode = true;
                // The previous per-thread access state is kept in oldState and restored in
                // finally; because the reset happens only when importMode is true, a read-only
                // rejection leaves the thread state untouched.
                oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
            } else if (readOnlyModeService.isReadOnlyMode()) {
                // We are in read-only mode, deny all write access
                throw new ServiceUnavailableException(Messages.getServerString("BaselineService.POSTCannotWriteReadOnlyMode"));
            }
            // Fails early unless the server's public URL is configured, since the stored
            // references and parse URIs are built from it.
            ResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            IResource baselineResource = createBaselineCreationDocument(name, rdfContent, contentLength, encoding, contentType, contextURL);
            try {
                // Recording the change lets polling consumers see the new baseline; if this fails
                // the caller gets an error even though the resource has already been saved.
                getService(IPollingService.class).recordChange(baselineResource, "internal_consumer");
            } catch (TeamRepositoryException e) {
                throw new InternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError4"), e.getMessage(), new Object[0]), e);
            }
            return baselineResource.getModified();
        } catch (LicenseNotGrantedException e) {
            throw new ForbiddenException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            throw new InternalServerErrorException(e.getMessage(), e);
        } catch (IOException e) {
            throw new InternalServerErrorException(e.getMessage(), e);
        } finally {
            if (importMode) {
                // Reset the allow write context
                ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
            }
        }
    }

    /**
     * Builds the creation document from the request query itself and saves it as a new baseline,
     * returning its modified date. It is refused while the resource service reports an online
     * migration, a separate check from the migration-progress guard below, which only widens write
     * access.
     */
    @Override
    public Date createBaselineFromRequest(BaselineRequest baselineRequest) throws JfsException {
        if (baselineRequest == null) {
            throw new IllegalArgumentException("Baseline request must not be null");
        }
        if (getService(IResourceServiceInternal.class).isMigrating()) {
            throw new IllegalOperationException("Applications cannot create baseline using baseline request during online migration");
        }
        String name = baselineRequest.getName();
        String title = baselineRequest.getTitle();
        String description = baselineRequest.getDescription();
        String required = baselineRequest.getRequired();
        // All fields are read before the guard, so an invalid request still reaches the mode
        // checks first.
        String quey = baselineRequest.getQuery();
        String contextURI = baselineRequest.getContextUri();
        boolean importMode = false;
        Boolean oldState = null;
        try {
            // Check for import in-progress
            if (migrationProgressService.isMigrationInProgress()) {
                // We are in move mode or we are in import after the copy of
                // repositories
                // Avoid to compute the allow write access each time
                importMode = true;
                oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
            } else if (readOnlyModeService.isReadOnlyMode()) {
                // We are in read-only mode, deny all write access
                throw new ServiceUnavailableException(Messages.getServerString("BaselineService.POSTCannotWriteReadOnlyMode"));
            }
            ResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            // The document is rendered with conversion on and direction 0, so references use the
            // public repository URL; the query runs before the name is checked.
            CachedContent cachedContent = requestBaselineCreationDocument(true, title, description, required, quey, 0);
            try {
                // checkName runs here, after the query work is done, so a taken or malformed name
                // is detected only once the document exists; the content type and encoding match
                // what requestBaselineCreationDocument wrote.
                IResource baselineResource = saveBaselineCreationDocument(checkName(name), ContentTypes.CT_APP_RDF_XML, "UTF-8", cachedContent, contextURI); //$NON-NLS-1$
                try {
                    getService(IPollingService.class).recordChange(baselineResource, "internal_consumer"); //$NON-NLS-1$
                } catch (TeamRepositoryException e) {
                    throw new InternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError4"), e.getMessage(), new Object[0]), e);
                }
                return baselineResource.getModified();
            } finally {
                // The cached document is expired whether saving succeeds or fails.
                cachedContent.expired();
            }
        } catch (LicenseNotGrantedException e) {
            throw new ForbiddenException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            throw new InternalServerErrorException(e.getMessage(), e);
        } finally {
            if (importMode) {
                // Reset the allow write context
                ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
            }
        }
    }

    /**
     * Clears the query cache so that a reactivated instance rebuilds its queries rather than
     * reusing ones from the earlier activation.
     */
    @Override
    protected void deactivate() {
        super.deactivate();
        {
            queryCache.clear();
        }
    }

    /**
     * Archives a baseline and returns its new modified date. Unlike the create methods, the public
     * URL is asserted before the migration and read-only checks.
     */
    @Override
    public Date deleteBaseline(String name) throws JfsException {
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        boolean importMode = false;
        Boolean oldState = null;
        try {
            ResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            // Check for import in-progress
            if (migrationProgressService.isMigrationInProgress()) {
                // We are in move mode or we are in import after the copy of
                // repositories
                // Avoid to compute the allow write access each time
                importMode = true;
                oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
            } else if (readOnlyModeService.isReadOnlyMode()) {
                // We are in read-only mode, deny all write access
                throw new ServiceUnavailableException(Messages.getServerString("BaselineService.DELETECannotWriteReadOnlyMode"));
            }
            // Archiving rather than removal is why fetchBaseline later answers
            // ResourceGoneException and checkName still rejects the name.
            return deleteBaselineCreationDocument(name);
        } catch (LicenseNotGrantedException e) {
            throw new ForbiddenException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            throw new InternalServerErrorException(e.getMessage(), e);
        } finally {
            if (importMode) {
                // Reset the allow write context
                ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
            }
        }
    }

    /**
     * Looks up the baseline including archived ones: absent gives ResourceNotFoundException,
     * already archived gives ResourceGoneException, otherwise it is archived and the change
     * recorded for pollers.
     */
    private Date deleteBaselineCreationDocument(String name) throws ForbiddenException, ResourceGoneException, ResourceNotFoundException, ConcurrentModificationException {
        IResource baselineResource = getBaseline(name);
        if (baselineResource == null) {
            throw new ResourceNotFoundException();
        } else if (baselineResource.isArchived()) {
            throw new ResourceGoneException();
        } else {
            try {
                // The archived state returned by the service replaces the local reference, so the
                // recorded change and the returned date come from the new state.
                baselineResource = (IResource) getService(IResourceService.class).archiveResource(baselineResource, null, false);
                getService(IPollingService.class).recordChange(baselineResource, "internal_consumer");
                return baselineResource.getModified();
            } catch (LicenseNotGrantedException e) {
                throw new ForbiddenException(e.getMessage(), e);
            } catch (TeamRepositoryException e) {
                throw new InternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError1"), e.getMessage(), new Object[0]), e);
            }
        }
    }

    /**
     * Returns the text after the last "request=" up to the next "&", or to the end. For example
     * "request=q1&title=T" gives "q1"; without the token the scan starts at 0, so "abc&x" gives
     * "abc".
     */
    private String extractQuery(String storedRequest) {
        String token = "request="; //$NON-NLS-1$
        int start = storedRequest.lastIndexOf(token);
        if (start == -1) {
            start = 0;
        } else {
            start += token.length();
        }
        int end = storedRequest.indexOf("&", start); //$NON-NLS-1$
        return storedRequest.substring(start, end == -1 ? storedRequest.length() : end);
    }

    /**
     * Returns a Baseline backed by this service for a live baseline; a missing one gives
     * ResourceNotFoundException and an archived one ResourceGoneException.
     */
    @Override
    public IBaseline fetchBaseline(String name) throws JfsException {
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        IResource resource = getBaseline(name);
        if (resource == null) {
            throw new ResourceNotFoundException();
        } else if (resource.isArchived()) {
            throw new ResourceGoneException();
        } else {
            return new Baseline(resource, this, true);
        }
    }

    /**
     * Streams baseline names to the collector in query order and stops at the first one it
     * rejects.
     */
    @Override
    public void findBaselines(BaselineFilter filter, IBaselineCollector collector) throws JfsException {
        try {
            if (collector == null) {
                throw new IllegalArgumentException("Collector must not be null");
            }
            // Fails before querying if the public URL is not configured.
            ResourceUtil.assertPublicUrlIsSet(getService(IServerDescriptionService.class));
            IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
            // A null filter falls back to the default filter inside getIteratorData.
            IteratorData data = getIteratorData(filter);
            ItemResultWrapper results = null;
            try {
                results = new ItemResultWrapper(getService(IServerQueryService.class).queryItems(data.itemQuery, data.queryParameters));
                // Each handle is fetched one at a time; results that are not application storage
                // areas are skipped without asking the collector, and the loop breaks only when
                // the collector returns false for a name. The name passed is the last segment of
                // the original URI, for example "b1" for "baselines/b1".
                while (results.hasNext()) {
                    IItemHandle handle = results.nextHandle();
                    IResource resource = (IResource) repoItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
                    String uri = ResourceUtil.computeOriginalUri(resource);
                    getBaselineName(uri);
                    // stop as soon as the collector rejects a baseline
                    if (!resource.isApplicationStorageArea() || collector.acceptBaseline(uri.substring(uri.lastIndexOf("/") + 1))) {
                        continue;
                    }
                    break;
                }
            } finally {
                if (results != null) {
                    results.close();
                }
            }
        } catch (TeamRepositoryException e) {
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Walks back along the predecessor chain from the given state until it reaches one with no
     * change id and a modified time at or before the timestamp. Example: states modified at 10, 20
     * and 30 with timestamp 25 return the 20 state; with timestamp 5 the walk passes 10, finds no
     * predecessor and returns null.
     */
    private IResource findResourceRevision(IResource resource, long timestamp) throws JfsHttpException {
        try {
            IRepositoryItemService itemService = getService(IRepositoryItemService.class);
            IResource current = resource;
            // The change-id test follows the flattened or unflattened storage model, so a state
            // carrying a change id is never chosen even if it is old enough.
            while (ResourceUtil.getChangeId(current, resourceService.isFlattenedModel()) != null || current.modified().getTime() > timestamp) {
                IAuditableHandle predecessor = current.getPredecessorState();
                if (predecessor == null) {
                    return null;
                }
                current = (IResource) itemService.fetchState(predecessor, IRepositoryItemService.COMPLETE);
            }
            return current;
        } catch (TeamRepositoryException e) {
            // The log names the resource and the XSD-formatted timestamp before the failure is
            // rethrown as an HTTP 500 exception.
            getLog().error(NLS.bind(Messages.getServerString("BaselineService.UnableToFindResourceRevision"), resource.getUri(), new Object[] { DateFormatterUtil.formatTimeXSD(new Timestamp(timestamp)) }), e); //$NON-NLS-1$
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError2"), e.getMessage(), new Object[0]), e);
        }
    }

    /**
     * Computes a creation document from a request without saving anything, for the caller to store
     * later. It uses conversion off and direction 1, so references use the JPI form of the public
     * URL; the name is copied into the document but not checked here.
     */
    @Override
    public BaselineCreationDocument getBaselineCreationDocument(BaselineRequest baselineRequest) throws JfsException {
        if (baselineRequest == null) {
            throw new IllegalArgumentException("Baseline request must not be null");
        }
        if (getService(IResourceServiceInternal.class).isMigrating()) {
            throw new IllegalOperationException("Applications cannot create baseline using baseline request during online migration");
        }
        String name = baselineRequest.getName();
        String title = baselineRequest.getTitle();
        String description = baselineRequest.getDescription();
        String required = baselineRequest.getRequired();
        String quey = baselineRequest.getQuery();
        String contextURI = baselineRequest.getContextUri();
        // The same online-migration refusal as createBaselineFromRequest applies before any query
        // runs.
        CachedContent cachedContent = requestBaselineCreationDocument(false, title, description, required, quey, 1);
        try {
            InputStream inputStream = cachedContent.getInputStream();
            long contentLength = cachedContent.getLength();
            // The document always carries UTF-8 and the RDF/XML content type, matching how the
            // content was rendered.
            BaselineCreationDocument creationDocument = new BaselineCreationDocument(name);
            creationDocument.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
            creationDocument.setContent(inputStream);
            creationDocument.setContentLength(contentLength);
            creationDocument.setContentType(ContentTypes.CT_APP_RDF_XML);
            creationDocument.setContextUri(contextURI);
            return creationDocument;
        } finally {
            cachedContent.expired();
        }
    }

    /**
     * Builds the request string stored in the baseline so that extractQuery can recover the query
     * later. Values are appended as given; for example query "q", title "T" and no description or
     * required gives "request=q&title=T".
     */
    private String generateStoredRequest(String quey, String title, String description, String required) {
        StringBuilder builder = new StringBuilder();
        builder.append("request").append("=").append(quey); //$NON-NLS-1$ //$NON-NLS-2$
        if (title != null) {
            builder.append("&").append("title").append("=").append(title); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (description != null) {
            builder.append("&").append("description").append("=").append(description); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (required != null) {
            builder.append("&").append("required").append("=").append(required); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return builder.toString();
    }

    /**
     * Turns the stored internal context URI into an absolute one, resolving it with the resource's
     * last modifier.
     */
    protected String getAbsoluteContextUri(Baseline baseline) {
        IResource resource = baseline.getResource();
        String internalContextUri = resource.getContextUri();
        return ContextUtil.getAbsoluteContextUri(internalContextUri, resource.getModifiedBy(), this);
    }

    /**
     * Looks up the resource at "baselines/<id>"; callers treat null as not found and check
     * isArchived themselves. Denied permission becomes ForbiddenException, and any other
     * repository failure is logged and becomes InternalServerErrorException.
     */
    private IResource getBaseline(String baselineID) throws ForbiddenException {
        try {
            IResourceService resourceService = getService(IResourceService.class);
            return resourceService.getResourceByUri(new StringBuilder("baselines/").append(baselineID).toString(), null);
        } catch (PermissionDeniedException e) {
            throw new ForbiddenException(Messages.getServerString("BaselineService.UserNotAuthorizedToGetResource"), e);
        } catch (TeamRepositoryException e) {
            getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET1"), e);
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Returns the text after the last "/": "baselines/b1" gives "b1", and a string with no slash
     * comes back whole because lastIndexOf returns -1.
     */
    private String getBaselineName(String uri) {
        int lastSlashIndex = uri.lastIndexOf("/"); //$NON-NLS-1$
        String baselineName = uri.substring(lastSlashIndex + 1);
        return baselineName;
    }

    /**
     * Strips the public repository URL, or failing that the Jazz Team Server URI, when the context
     * URI is a complete URL under one of them; otherwise the URI is returned unchanged.
     */
    protected String getInternalContextURI(String contextURI) {
        String repoURL = getPublicRepositoryURL();
        if (Http.isCompleteRepoURL(repoURL, contextURI)) {
            contextURI = Http.getLocalURI(repoURL, contextURI);
        } else {
            String jtsURI = getService(IServerDescriptionService.class).getJazzTeamServerURI();
            if (Http.isCompleteRepoURL(jtsURI, contextURI)) {
                contextURI = Http.getLocalURI(jtsURI, contextURI);
            }
        }
        return contextURI;
    }

    /**
     * Asks the context manager first; only when that fails for a "/users/" path is the user id
     * decoded and looked up as a contributor. Returns null if neither resolves.
     */
    private UUID getContextId(String contextURI) throws TeamRepositoryException {
        IInternalContextManagerService contextManager = getService(IInternalContextManagerService.class);
        UUID contextID = contextManager.getContextIDFor(contextURI);
        if (contextID == null && contextURI.startsWith("/users/")) {
            // The offset is 7, the length of "/users/", so "/users/u1" yields the decoded id "u1".
            String userID = UriUtil.decode(contextURI.substring("users/".length() + 1));
            IContributorHandle contributorHandle = getContributor(userID);
            if (contributorHandle != null) {
                contextID = contributorHandle.getItemId();
            }
        }
        return contextID;
    }

    private IContributorHandle getContributor(String userId) throws TeamRepositoryException {
        IContributorService contributorService = getService(IContributorService.class);
        return contributorService.fetchContributorByUserId(userId);
    }

    /**
     * Builds the query for all baselines; the filter flags are negated because the query takes
     * exclusion flags, so a filter that includes live baselines passes false for excluding them.
     * No query parameters are needed.
     */
    public IteratorData getIteratorData(BaselineFilter filter) throws TeamRepositoryException {
        if (filter == null) {
            filter = DEFAUT_FILTER;
        }
        Object[] queryParameters = IServerQueryService.EMPTY_PARAMETERS;
        IItemQuery query = null;
        boolean includeLive = filter.isLiveBaselineIncluded();
        boolean includeArchived = filter.isArchivedBaselineIncluded();
        query = Queries.getAllJFSBaselinesQuery(null, !includeLive, !includeArchived);
        IteratorData data = new IteratorData();
        data.itemQuery = query;
        data.queryParameters = queryParameters;
        return data;
    }

    /**
     * Maps the indexer type to the scope the indexing service expects: RDF uses 2 and TEXT uses 1,
     * and any other type returns null without asking the service.
     */
    private LiveIndexAgent getLiveIndexAgent(IndexerType type, String consumer) {
        int indexScope;
        switch (type) {
        case RDF:
            indexScope = 2;
            break;
        case TEXT:
            indexScope = 1;
            break;
        default:
            // internal error
            return null;
        }
        return getService(IHttpIndexingService.class).getLiveIndexAgent(indexScope, consumer);
    }

    /**
     * Builds the pool on first use with a namespace-aware, validating factory; the readers it
     * creates then override validation and turn off external entity handling.
     */
    private PooledXmlReader getReaderPool() {
        if (xmlReaderPool == null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            xmlReaderPool = new PooledXmlReader(factory) {

                @Override
                protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
                    // Every reader the pool creates gets this configuration before it is first
                    // used.
                    XMLReader reader = super.createNewReader();
                    // Avoid resolving external entities.
                    reader.setEntityResolver(new EmptyEntityResolver());
                    // External general and parameter entities are not loaded, and together with
                    // the empty resolver the parse stays within the document's own bytes.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/namespaces", true); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false); //$NON-NLS-1$
                    // Turning validation off on the reader overrides the factory's
                    // setValidating(true).
                    reader.setFeature("http://xml.org/sax/features/validation", false); //$NON-NLS-1$
                    // Parsers that do not recognize the xmlns-uris feature throw
                    // SAXNotRecognizedException, which is ignored so reader creation still
                    // succeeds.
                    try {
                        reader.setFeature("http://xml.org/sax/features/xmlns-uris", true); //$NON-NLS-1$
                    } catch (SAXNotRecognizedException e) {
                        /* Ignore */
                    }
                    return reader;
                }
            };
        }
        return xmlReaderPool;
    }

    /**
     * Lists baseline creations, deletions and reindex requests that at least one of the two live
     * index agents may not have processed yet. Any failure is logged and the list gathered so far
     * is returned, so callers never receive an exception from this method.
     */
    @Override
    public List<BaselineActivity> getBaselineActivities() {
        IHttpIndexingService indexingService = getService(IHttpIndexingService.class);
        // The indexing service is initialized before its context and agents are used.
        indexingService.initialize();
        List<BaselineActivity> activities = new ArrayList<BaselineActivity>();
        try {
            IndexingContext indexingContext = indexingService.getIndexingContext();
            IServerQueryService queryService = getService(IServerQueryService.class);
            IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
            LiveIndexAgent tripleAgent = getLiveIndexAgent(IndexerType.RDF, "internal_consumer"); //$NON-NLS-1$
            // Both agents are started if needed before their last processed timestamps are read.
            tripleAgent.startIndexingIfNeeded();
            LiveIndexAgent searchAgent = getLiveIndexAgent(IndexerType.TEXT, "internal_consumer"); //$NON-NLS-1$
            searchAgent.startIndexingIfNeeded();

            // The older of the two timestamps bounds the query. For example, with the triple agent
            // at 1000 and the search agent at 900, everything modified since 900 is examined.
            long minProcessed = Math.min(tripleAgent.getHistoryAgent().lastProcessedTimestamp(), searchAgent.getHistoryAgent().lastProcessedTimestamp());

            IItemQuery pendingBaselinesQuery = Queries.getAllJFSBaselinesOrReindexRequestsModifiedSince();
            // The query covers both baseline resources and reindex requests modified since the
            // bound.
            IItemQueryResult result = queryService.queryItems(pendingBaselinesQuery, new Object[] { new Timestamp(minProcessed) });

            try {
                while (result.hasNext()) {
                    IItemHandle handle = result.nextHandle();
                    IResource resource = (IResource) repositoryItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
                    if (resource != null) {
                        String uri = ResourceUtil.computeOriginalUri(resource);
                        long modified = resource.modified().getTime();
                        // A resource modified exactly at the bound may already be indexed; it is
                        // skipped only if every non-null agent reports it as already processed for
                        // that time and revision URI.
                        if (modified == minProcessed) {
                            // we might have a false positive here
                            String revisionURI = HttpResourceUtil.getRevisionURI(resource);
                            LiveIndexAgent tripleIndexAgent = getLiveIndexAgent(IndexerType.RDF, "internal_consumer"); //$NON-NLS-1$
                            if (tripleIndexAgent != null)
                                tripleIndexAgent.startIndexingIfNeeded();
                            LiveIndexAgent searchindexAgent = getLiveIndexAgent(IndexerType.TEXT, "internal_consumer"); //$NON-NLS-1$
                            if (searchindexAgent != null)
                                searchindexAgent.startIndexingIfNeeded();
                            if ((tripleIndexAgent == null || tripleIndexAgent.getHistoryAgent().alreadyProcessed(modified, revisionURI))
                                    && (searchindexAgent == null || searchindexAgent.getHistoryAgent().alreadyProcessed(modified, revisionURI)))
                                continue;

                        }
                        // URIs under "baselines/" yield a deletion when archived and a creation
                        // otherwise; every other result is read as a reindex request.
                        if (uri.startsWith("baselines/")) {
                            if (resource.isArchived()) {
                                activities.add(new BaselineActivity(BaselineActivity.ActivityType.DELETION, getBaselineName(uri)));
                            } else {
                                activities.add(new BaselineActivity(BaselineActivity.ActivityType.CREATION, getBaselineName(uri)));
                            }
                        } else {
                            InputStream inputStream = indexingContext.contentAsInputStream(resource);
                            try {
                                ReindexRequest reindexRequest = new ReindexRequest(inputStream, "UTF-8", indexingService.getIndexingContext(), indexingService.getIndexingContext().getRepositoryJPI()); //$NON-NLS-1$
                                // Each entry in the request's baseline scope adds one REINDEX
                                // activity, named from the reindex request resource's own URI; a
                                // null scope adds none.
                                String[] reindexedBaselines = reindexRequest.getBaselineScope();
                                if (reindexedBaselines != null) {
                                    for (String scope : reindexedBaselines) {
                                        // TODO should be aggregated by baseline
                                        activities.add(new BaselineActivity(BaselineActivity.ActivityType.REINDEX, getBaselineName(uri)));
                                    }
                                }
                            } finally {
                                // The content stream is closed even if parsing the reindex request
                                // fails, and close errors are ignored.
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    /** Ignore */
                                }
                            }
                        }
                    }
                }
            } finally {
                result.close();
            }
        } catch (Exception e) {
            // Logged rather than thrown, so a partial or empty list is returned.
            getLog().error(Messages.getServerString("BaselineService.ErrorFetchingPendingBaselines"), e); //$NON-NLS-1$
        }
        return activities;
    }

    /**
     * Renders a creation document from a request query into an unsized cache and returns it; both
     * callers expire it. The issued time is the server's current time, the required baseline must
     * parse as a URI, and the stored request string records the query and metadata.
     */
    private CachedContent requestBaselineCreationDocument(boolean needConversion, String title, String description, String required, String quey, int mappingDirection) {
        URI requiredBaseline = null;
        if (required != null) {
            try {
                requiredBaseline = new URI(required);
            } catch (URISyntaxException e) {
                throw new InternalServerErrorException(e.getMessage());
            }
        }
        BaselineRequestDecoder baselineRequest;
        try {
            // The decoder receives the query, the public URL and the current time; an ill-formed
            // query is logged at debug level and its IllegalArgumentException is rethrown
            // unchanged.
            baselineRequest = new BaselineRequestDecoder(quey, getPublicRepositoryURL(), getService(ITimeService.class).getCurrentTimeMillis());
        } catch (IllegalArgumentException e) {
            getLog().debug(NLS.bind("Ill-formed baseline quey: {0}", quey, new Object[0]), e); //$NON-NLS-1$
            throw e;
        } catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError5"), e); //$NON-NLS-1$
            throw new InternalServerErrorException(e.getMessage(), e);
        }
        try {
            ICachedContentService cachedContentService = getService(ICachedContentService.class);
            BaselineDescriptionModel model = new BaselineDescriptionModel(getService(IJPIMappingService.class), mappingDirection);
            model.setTitle(title);
            model.setDescription(description);
            // The model's issued date is the decoder's issued time, the same instant
            // computeIncludedResourceRevisions uses to pick revisions.
            model.setIssued(new Timestamp(baselineRequest.getDcIssued().getTime()));
            model.setPreviousBaseline(requiredBaseline);
            model.setRequest(generateStoredRequest(quey, title, description, required));
            PrintStream printStream = null;
            CachedContent cachedContent = cachedContentService.createCachedContent(-1);
            try {
                OutputStream output = cachedContent.getOutputStream();
                printStream = new PrintStream(output, false, "UTF-8"); //$NON-NLS-1$
                // Direction 0 prefixes references with the public repository URL; any other
                // direction converts that URL through urlToJpi first.
                model.renderTop(printStream, needConversion);
                // TODO lock must be get on each resource ?
                computeIncludedResourceRevisions(baselineRequest, model, printStream, mappingDirection == 0 ? getPublicRepositoryURL() : urlToJpi(getPublicRepositoryURL()));
                // The bottom is rendered even if computing references failed, since that method
                // logs and swallows its errors.
                model.renderBottom(printStream);
                return cachedContent;
            } finally {
                if (printStream != null) {
                    printStream.close();
                }
            }
        } catch (IOException e) {
            // TODO handle exceptions correctly
            getLog().error(Messages.getServerString("BaselineService.ErrorComputingBaselineCreationDocument1"), e); //$NON-NLS-1$
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Reads a stored baseline back: the raw content is cached in full, re-parsed with direction 1
     * so that the Baseline's metadata is filled from it and the document rewritten if the model
     * requires, and a stream over the result is returned after setting the Baseline's content
     * length.
     */
    public InputStream retrieveContent(Baseline baseline) {
        IResource resource = baseline.getResource();
        IContent content = resource.getContent();
        try {
            ICachedContentService cachedContentService = getService(ICachedContentService.class);

            // Cache at once unmigrated content
            int contentLength = (int) content.getRawLength();
            CachedContent inputCachedContent = cachedContentService.createCachedContent(contentLength);
            try {
                OutputStream outputStream = inputCachedContent.getOutputStream();
                try {
                    getService(IResourceService.class).retrieveContent(content, outputStream);
                } finally {
                    outputStream.close();
                }
                // Create migrated content cache
                CachedContent outputCachedContent = cachedContentService.createCachedContent(-1);
                try {
                    InputStream inputStream = inputCachedContent.getInputStream();
                    try {
                        // Reassigned because a rewrite returns a new cache after expiring the one
                        // passed in; the finally then expires whichever cache is current.
                        outputCachedContent = createBaselineCreationDocument(baseline.getName(), inputStream, content.getCharacterEncoding(), baseline, outputCachedContent, cachedContentService,
                                1);
                    } finally {
                        inputStream.close();
                    }
                    // The length comes from the final cache, so it matches the possibly rewritten
                    // document rather than the stored raw content.
                    baseline.setContentLength((int) outputCachedContent.getLength());
                    inputStream = outputCachedContent.getInputStream();
                    return inputStream;
                } finally {
                    outputCachedContent.expired();
                }
            } finally {
                inputCachedContent.expired();
            }
        } catch (TeamRepositoryException e) {
            getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET2"), e); //$NON-NLS-1$
            throw new InternalServerErrorException(e.getMessage(), e);
        } catch (IOException e) {
            getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET3"), e); //$NON-NLS-1$
            throw new InternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Stores the content and saves a new baseline resource in the resolved context. A null context
     * means the public context; otherwise the URI is made local and the user must belong to it,
     * else ForbiddenException. Concurrent modification, I/O and other repository failures are
     * logged and become InternalServerErrorException, and a refused license becomes
     * ForbiddenException.
     */
    private IResource saveBaselineCreationDocument(String baselineID, String contentType, String contentEncoding, CachedContent cachedContent, String contextURI) throws ForbiddenException,
            ConcurrentModificationException, IllegalResourceException {
        try {
            if (contextURI == null) {
                contextURI = "_PUBLIC_CONTEXT";
            } else {
                contextURI = getInternalContextURI(contextURI);
            }
            IContextManagerService contextManagerService = getService(IContextManagerService.class);
            boolean isAuthorized = contextManagerService.isUserInContextURL(contextURI);
            if (!isAuthorized) {
                throw new ForbiddenException(Messages.getServerString("BaselineService.UserNotAuthorizedInContext"));
            }
            // The content is saved before the storage area is created and before the context id is
            // resolved.
            IContent content = saveContent(contentType, contentEncoding, cachedContent);
            IApplicationStorageArea area = getService(IResourceService.class).createApplicationStorageArea(true);
            UUID contextID;
            // A non-public context must resolve to an id, else ForbiddenException.
            if (!"_PUBLIC_CONTEXT".equals(contextURI)) {
                contextID = getContextId(contextURI);
                if (contextID == null) {
                    throw new ForbiddenException(Messages.getClientString("BaselineService.UserNotAuthorizedInContext"));
                }
                if (contextURI.startsWith("/users/")) {
                    // User contexts are stored by contributor id, so "/users/u1" is rewritten to
                    // "/users/" followed by that contributor's UUID.
                    contextURI = new StringBuilder("/users/").append(contextID.getUuidValue()).toString();
                }
            } else {
                // The public context uses IContext.PUBLIC as its id.
                contextID = IContext.PUBLIC;
            }
            ((IResource) area).setContextUri(contextURI);
            ((IResource) area).setContextId(contextID);
            ((IResource) area).setUri(new StringBuilder("baselines/").append(baselineID == null ? content.getContentId().getUuidValue() : baselineID).toString());
            ((IResource) area).setContent(content);
            ((IResource) area).setContentType(contentType);
            ((IResource) area).setArchived(false);
            // The area is saved with URI "baselines/<name>", or the content id's UUID when no name
            // was given, and it is marked not archived.
            IResource resource = (IResource) getService(IResourceService.class).saveResource((IResource) area, null, false);
            return resource;
        } catch (ConcurrentModificationException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e);
            throw new InternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage(), new Object[0]), e);
        } catch (IOException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e);
            throw new InternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage(), new Object[0]), e);
        } catch (LicenseNotGrantedException e) {
            throw new ForbiddenException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e);
            throw new InternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage(), new Object[0]), e);
        }
    }

    /**
     * Saves the cached bytes with their exact length; an IllegalResourceException from the
     * resource service becomes IllegalArgumentException.
     */
    private IContent saveContent(String contentType, String contentEncoding, CachedContent cachedContent) throws TeamRepositoryException, IOException {
        try {
            return getService(IResourceService.class).saveContent(contentType, contentEncoding, null, cachedContent.getLength(), cachedContent);
        } catch (IllegalResourceException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Returns the input URL unchanged when the mapping service throws, so callers always receive a
     * usable prefix.
     */
    protected String urlToJpi(String url) {
        try {
            return getService(IJPIMappingService.class).urlToJpi(url);
        } catch (TeamRepositoryException e) {
            // ignore
        }
        return url;
    }

}
