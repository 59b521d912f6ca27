package com.ibm.team.jfs.baseline.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.baseline.service.IBaselineService;
import com.ibm.team.jfs.baseline.service.internal.nls.Messages;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.indexing.service.IPollingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.BaselineDescriptionModel;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.CopyInputStream;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * Serves the "baselines/" URI space. GET and HEAD read a stored baseline description, or at the
 * root the service status or a description computed from the "request" parameter. POST at the root
 * stores a posted or computed description, DELETE archives one, and PUT always answers 405.
 */
public class BaselineService extends TeamRawService implements IBaselineService {

    /**
     * The license service.
     */
    private ILicenseService licenseService = null;

    /**
     * A cache of Server Query objects, keyed by the baseline request's query cache key.
     */
    private Map<String, IItemQuery> queryCache = new HashMap<String, IItemQuery>(5);

    /**
     * The maximum number of items to get at once.
     */
    private final static int QUERY_MAX_AT_ONCE = 50;

    /**
     * The static preamble for the status resource.
     */
    private static final String STATUS_PREAMBLE = "<BaselineServiceStatus\n" + 
        "  xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" + 
        "  xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + 
        "  rdf:about=\"\">\n"; 
    
    /**
     * The static footer for the status resource.
     */
    private static final String STATUS_FOOTER = "</BaselineServiceStatus>\n"; 
    
    /**
     * A pool of XmlReaders.
     */
    private PooledXmlReader xmlReaderPool;
    
    /**
     * Activate the baseline service. Initialize the fields.
     */
    @Override
    protected void activate() {
        super.activate();
        // perform_DELETE and perform_POST rely on licenseService being set here.
        licenseService = (ILicenseService) getService(ILicenseService.class);
    }

    /**
     * Check the request for a Name header. If no such header exists, return null. If it exists, verify that it is not
     * already used as the name of an existing Baseline.
     * 
     * @param request
     * @return null or the value of the Name header.
     * @throws JfsHttpException
     */
    private String checkHeaderName(HttpServletRequest request) throws JfsHttpException {
        String baselineID = request.getHeader("Name"); //$NON-NLS-1$

        if (baselineID != null) {
            // The slug is validated before the lookup, so an invalid name answers 400 without a
            // repository call.
            if (!Http.isValidSlug(baselineID)) {
                throw new HttpBadRequestException(Messages.getServerString("BaselineService.invalidSlug")); //$NON-NLS-1$
            }
            // getBaseline also returns archived baselines, so a name stays taken after its
            // baseline is deleted.
            IResource oldBaseline = getBaseline(baselineID);
            if (oldBaseline != null) {
                throw new HttpConflictException();
            }
        }

        return baselineID;
    }
    
    /**
     * Compute the set of IResources included in the Baseline.  The Baseline is those resource revisions that would be returned by the Request.
     * 
     * @param baselineRequest The BaselineRequest object (must not be null)
     * @param model The Model to which resources will be rendered.
     * @param printStream The OutputStream on which to render the Baseline Description.
     */
    private void computeIncludedResourceRevisions(BaselineRequest baselineRequest, BaselineDescriptionModel model, PrintStream printStream) {
        try {
            long localStart = System.currentTimeMillis();
            IServerQueryService queryService = (IServerQueryService)getService(IServerQueryService.class);
            IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);

            // The built query is reused for every later request with the same cache key, and only
            // queryArguments differ per request. Entries are removed only by deactivate.
            String cacheKey = baselineRequest.queryCacheKey();
            IItemQuery itemQuery = queryCache.get(cacheKey);
            if (itemQuery == null) {
                itemQuery = baselineRequest.query();
                queryCache.put(cacheKey, itemQuery);
            }
            
            Object[] queryArguments = baselineRequest.queryArguments();
            
            // ItemResultWrapper hands out the query results in batches of
            // handles, each of which is then fetched in a single call.
            ItemResultWrapper aResult = new ItemResultWrapper(queryService.queryItems(itemQuery, queryArguments));
            // handles is reassigned from nextHandles each round, so the returned array, not this
            // initial size, decides what each fetchItems call receives.
            IItemHandle[] handles = new IItemHandle[QUERY_MAX_AT_ONCE];
            long dcModified = baselineRequest.getDcIssued().getTime();
            int count = 0;
            try {
                 while (aResult.hasNext()) {
                     handles = aResult.nextHandles(handles);
                     IItem[] resources = repositoryItemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
                     for (int i = 0; i < resources.length; i++) {
                         // Null entries in the fetched array are skipped.
                         if (resources[i] != null) {
                             // dcModified is the baseline's issue time. Each matched item is
                             // replaced by the revision that was current at that instant, not by
                             // its latest one.
                             IResource resource = findResourceRevision((IResource)resources[i], dcModified);
                             // A null revision means the item did not exist yet at the issue time.
                             // Both that case and archived revisions are left out of the
                             // description.
                             if (resource != null && !resource.isArchived()) {
                                 model.renderReference(
                                         printStream, 
                                         XmlUtil.xmlSafe(getPublicRepositoryURL()
                                                 + HttpResourceUtil.getRevisionURI(resource)));
                                 ++count;
                             }
                         }
                     }
                 }
                 
             } finally {
                 // The query result is closed even when fetching or rendering throws.
                 aResult.close();
             }
            getLog().debug("Computed baseline description in " + (System.currentTimeMillis() - localStart) + " ms");

        } catch (Exception e) {
            // Any failure is logged here and not rethrown. Both callers still render the closing
            // part of the description afterwards, and the POST path still saves it.
            getLog().error(NLS.bind(Messages.getServerString("BaselineService.ErrorComputingBaselineDescription2"), baselineRequest.requestParameter()), e);  //$NON-NLS-1$
        }
    }

    /**
     * This method is called to create a Baseline Description from an HTTP POST request body that contains an RDF/XML representation of a Baseline Description.
     * 
     * @param request
     * @param response
     * @return
     * @throws JfsHttpException
     * @throws IOException
     */
    private IResource createBaselineDescription(HttpServletRequest request, HttpServletResponse response) throws JfsHttpException, IOException {
        
        // Won't accept POST without content.
        if (request.getContentLength() <= 0) {
            throw new HttpBadRequestException(Messages.getServerString("BaselineService.zeroOrLessContentLength")); //$NON-NLS-1$
        }
        
        String contentType = request.getContentType();
        // Appending "" turns a missing Content-Type (null) into the string "null", so
        // validateContentType always receives a non-null value.
        if (!ContentTypes.validateContentType(contentType + "")) { //$NON-NLS-1$
            throw new HttpBadRequestException(NLS.bind(Messages.getClientString("BaselineService.InvalidContentTypeForBaselineDescription"), contentType)); //$NON-NLS-1$
        }

        if (!ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_RDF_XML)) {
            throw new HttpUnsupportedMediaTypeException(NLS.bind(Messages.getClientString("BaselineService.UnsupportedContentTypeForBaselineDescription"), contentType)); //$NON-NLS-1$
        }
        
        // The Name header is checked after the content-type checks but before the body is read. An
        // invalid name (400) or a taken one (409) fails without consuming the body.
        String baselineID = checkHeaderName(request);
        
        // Expects XML in the form of a BaselineDescription.  The request body is read into a CachedContent object and stored as the content associated with an IResource.
        int contentLength = request.getContentLength();
        ICachedContentService cachedContentService = (ICachedContentService)getService(ICachedContentService.class);
        CachedContent cachedContent = cachedContentService.createCachedContent(contentLength);
        try {
            // Attempt to parse the POST body as XML in order to validate it.
            OutputStream outputStream = null;
            try {
                outputStream = cachedContent.getOutputStream();
                // cachedContent is written only through outputStream, which is handed to this
                // stream together with the request body. Validation and capture therefore share a
                // single read of the body.
                CopyInputStream inputStream = new CopyInputStream(request.getInputStream(), outputStream);
                XMLReader reader = getReaderPool().getReader();
                // The parsed model is discarded, and only whether parsing throws matters. Without
                // a Name header the base URI ends in "dummy". The stored URI then uses the content
                // UUID, which exists only after saveContent.
                BaselineDescriptionModel.parse(inputStream, Http.getCharacterEncoding(request), getPublicRepositoryURL() + "baselines/" + (baselineID == null ? "dummy" : baselineID), reader); //$NON-NLS-1$ //$NON-NLS-2$
                getReaderPool().returnReader(reader);
            } catch ( IllegalArgumentException e ) {
                throw new HttpBadRequestException(e.getMessage());
            } catch (SAXException e) {
                throw new HttpBadRequestException(e.getMessage());
            } catch (ParserConfigurationException e) {
                throw new HttpBadRequestException(e.getMessage());
            } finally {
                // The cache stream is closed on success or failure, and before
                // saveBaselineDescription reads the content. A failing close is ignored.
                if (outputStream != null) {
                    try { outputStream.close(); } catch (IOException e) {}
                }
            }

            return saveBaselineDescription(baselineID, contentType, Http.getCharacterEncoding(request), cachedContent, request, response);
        } finally {
            // expired() is called for the cache entry on every path out of this method, after the
            // save attempt whether it succeeded or threw.
            cachedContent.expired();
        }
    }

    /**
     * Deactivate the service and clear the query cache.
     */
    @Override
    protected void deactivate() {
        super.deactivate();
        // Cached queries do not outlive an activation, and the next activation rebuilds them as
        // requests arrive.
        queryCache.clear();
    }

    /**
     * Perform a DELETE
     * 
     * @param uri
     * @param request
     * @param response
     * @throws JfsHttpException
     */
    private void deleteBaselineDescription(String uri, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
        // Can't have nested segments in a Baseline ID
        String[] segments = uri.split("/"); //$NON-NLS-1$
        // String.split drops trailing empty strings, so "abc/" counts as one segment and passes,
        // while "abc/def" gives two and is rejected.
        if (segments.length > 1) {
            throw new HttpBadRequestException(Messages.getClientString("BaselineService.InvalidRequestBaselineIdIsSegmented1")); //$NON-NLS-1$
        }

        // DELETE accepts no URI arguments.
        if (request.getParameterMap().size() != 0) {
            throw new HttpBadRequestException(Messages.getClientString("BaselineService.UnexpectedURIArguments")); //$NON-NLS-1$
        }
        IResource baselineResource = getBaseline(uri);
        if (baselineResource == null) {
            throw new HttpNotFoundException();
        }

        if (baselineResource.isArchived()) {
            throw new HttpGoneException();
        }

        // The conditional headers are checked only after existence and archive state. An absent or
        // archived baseline answers 404 or 410 regardless of them.
        HttpResourceUtil.validateConditionalHeaders(request, baselineResource, true);

        try {
            // Deletion archives the resource rather than removing it. Later GET and DELETE on the
            // same name answer 410, and checkHeaderName still reports the name as taken.
            baselineResource = ((IResourceService) getService(IResourceService.class)).archiveResource(baselineResource);
            if (baselineResource != null) {
                ((IIndexingService)getService(IIndexingService.class)).notifyBaseline(4, baselineResource.getUri(), baselineResource.modified().getTime());
                String consumerKey = ((IOAuthProviderService)getService(IOAuthProviderService.class)).getCurrentConsumer();
                ((IPollingService)getService(IPollingService.class)).recordChange(baselineResource, consumerKey);
            }

            String location = getPublicRepositoryURL() + baselineResource.getUri();
            response.setHeader("Content-Location", location); //$NON-NLS-1$
            HttpResourceUtil.setLastModified(response, baselineResource);
            
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (LicenseNotGrantedException e) {
            throw new HttpForbiddenException(e.getMessage());
        } catch (TeamRepositoryException e) {
            // A repository failure caused by an SQLException answers 409. Any other repository
            // failure answers 500.
            if (e.getCause() instanceof SQLException) {
                throw new HttpConflictException();
            }
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError1"), e.getMessage()), e); //$NON-NLS-1$
        }
    }

    /**
     * @param request
     * @param response
     * @throws IOException
     */
    private void doGetOrHead(Http.Method httpMethod, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            String uri = Http.getRawURI(request, "baselines/"); //$NON-NLS-1$
            // Both "" and "/" address the service root, and any other path names a single
            // baseline.
            if ("".equals(uri) || "/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
                // GET without a resource ...
                String reqParam = request.getParameter("request"); //$NON-NLS-1$
                // A "request" parameter that is present, even with an empty value, selects a
                // computed description. Without it the status resource is returned.
                if (reqParam != null) {
                    // ... with request parameter of GET request
                    requestBaselineDescription(httpMethod, request, response);
                    return;
                } else {
                    // ... without request parameter of GET request
                    getStatusResource(response);
                    return;
                }
            }
            
            getBaselineDescription(httpMethod, uri, request, response);
            
        } catch (JfsHttpException e) {
            handle(e, response);
        } 
    }

    /**
     * Return the Revision of the specified IResource whose modification time is less or equal to the time of timestamp, or null
     * if no such revision exists.
     * 
     * @param resource
     * @param timestamp
     * @return
     */
    private IResource findResourceRevision(IResource resource, long timestamp) throws JfsHttpException {
        try {
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            IResource current = resource;
            // Walks back through predecessor states until one was modified at or before the
            // timestamp, and each step costs one fetchState call. With revisions modified at 100,
            // 200 and 300 (current) and a timestamp of 250, the 300 revision is passed over and
            // 200 is returned. With a timestamp of 50 the chain runs out of predecessors and null
            // is returned.
            while (current.modified().getTime() > timestamp) {
                IAuditableHandle predecessor = current.getPredecessorState();
                if (predecessor == null) {
                    return null;
                } else {
                    current = (IResource)itemService.fetchState(predecessor, IRepositoryItemService.COMPLETE);
                }
            }
            return current;
        } catch (TeamRepositoryException e) {
            getLog().error(
                    NLS.bind(Messages.getServerString("BaselineService.UnableToFindResourceRevision"), resource.getUri(),
                       new Object[] { DateFormatterUtil.formatTimeXSD(new Timestamp(timestamp)) }), e);  //$NON-NLS-1$
            // The failure is logged with the resource URI and the timestamp in XSD form, then
            // raised as a 500. computeIncludedResourceRevisions catches it and logs it again.
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError2"), e.getMessage()), e);  //$NON-NLS-1$
        }
    }

    /**
     * Get the IResource for the indicated baseline.
     * 
     * @param baselineID The name of the Baseline
     * @return The IResource or null if there's no such baseline.
     * @throws JfsHttpException
     */
    private IResource getBaseline(String baselineID) throws JfsHttpException {
        try {
            IResourceService resourceService = (IResourceService)getService(IResourceService.class);
            return resourceService.getResourceByUri("baselines/" + baselineID); //$NON-NLS-1$
        } catch (PermissionDeniedException e) {
            // Permission denial answers 403. Any other repository failure is logged and answers
            // 500.
            throw new HttpForbiddenException(Messages.getClientString("BaselineService.UserNotAuthorizedToGetResource")); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET1"), e); //$NON-NLS-1$
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }   
    }
    
    /**
     * Handle GET/HEAD for a path with at least one segment.
     * @param httpMethod 
     * 
     * @param uri
     * @param request
     * @param response
     * @throws JfsHttpException
     */
    private void getBaselineDescription(Http.Method httpMethod, String uri, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
        // Can't have nested segments in a Baseline
        String[] segments = uri.split("/"); //$NON-NLS-1$
        // Same one-segment rule as for DELETE.
        if (segments.length > 1) {
            throw new HttpBadRequestException(Messages.getClientString("BaselineService.InvalidRequestBaselineIdIsSegmented2")); //$NON-NLS-1$
        }

        IResource resource = getBaseline(uri);
        if (resource == null) {
            throw new HttpNotFoundException();
        } else if (resource.isArchived()) {
            throw new HttpGoneException();
        } else {
            validateAcceptsHeader(request, resource);
            // Accept is checked before the conditional headers, so a mismatching Accept answers
            // 415 even when the request would otherwise get a 304.
            Http.ValidationResponse validation = HttpResourceUtil.validateConditionalHeaders(request, resource, false);
            // A 304 returns with only Cache-Control set, before content type, length, ETag or
            // body.
            if (validation.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
                response.setHeader("Cache-Control", "s-maxage=0"); //$NON-NLS-1$ //$NON-NLS-2$
                response.setStatus(validation.statusCode);
                return;
            }

            IContent content = resource.getContent();
            // The stored raw length is declared for HEAD as well as GET.
            response.setContentLength((int) content.getRawLength());
            Http.setContentTypeAndCharset(response, resource, content);
            String location = getPublicRepositoryURL() + resource.getUri();
            response.setHeader("Content-Location", location); //$NON-NLS-1$
            HttpResourceUtil.setETag(response, resource);
            HttpResourceUtil.setLastModified(response, resource);
            response.setHeader("Cache-Control", "s-maxage=0"); //$NON-NLS-1$ //$NON-NLS-2$
            // HEAD sends the same headers with no body and sets 200 explicitly, while GET streams
            // the stored content.
            if (httpMethod == Http.Method.GET ) {
                try {
                    ((IResourceService) getService(IResourceService.class)).retrieveContent(content, response.getOutputStream());
                } catch (TeamRepositoryException e) {
                    getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET2"), e); //$NON-NLS-1$
                    throw new HttpInternalServerErrorException(e.getMessage(), e);
                } catch (IOException e) {
                    getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET3"), e); //$NON-NLS-1$
                    throw new HttpInternalServerErrorException(e.getMessage(), e);
                }
            } else {
                response.setStatus(HttpServletResponse.SC_OK);
            }
        }
    }

    /**
     * Get the UUID of the context with the specified URI
     * @param contextURI
     * @return
     * @throws TeamRepositoryException
     */
    private UUID getContextId(String contextURI) throws TeamRepositoryException {
        IInternalContextManagerService contextManger = (IInternalContextManagerService)getService(IInternalContextManagerService.class);
        UUID contextID = contextManger.getContextIDFor(contextURI);
        return contextID;
    }

    /**
     * Get the Context URI for the specified request.
     * @param request
     * @return
     */
    
    protected String getContextURI(HttpServletRequest request) {
        String contextURI = Http.getContextHeader(request);
        
        String repoURL = getPublicRepositoryURL();
        // A context URI under this server's public URL, or failing that under the team server URI,
        // is reduced to a local URI. Any other value is returned unchanged.
        if (Http.isCompleteRepoURL(repoURL, contextURI)) {
            contextURI = Http.getLocalURI(repoURL, contextURI);
        } else {
            String jtsURI = ((IServerDescriptionService)getService(IServerDescriptionService.class)).getJazzTeamServerURI() ;
            if (Http.isCompleteRepoURL(jtsURI, contextURI)) {
                contextURI = Http.getLocalURI(jtsURI, contextURI);
            }
        }
        return contextURI;
    }

    /**
     * Get the reader pool.
     * 
     * @return
     */
    private PooledXmlReader getReaderPool() {
        // The pool is created on first use and reused after that. Each reader it creates starts
        // from these factory settings and then gets the features set in createNewReader.
        if (xmlReaderPool == null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            xmlReaderPool = new PooledXmlReader(factory) {
                
                /**
                 * 
                 * @throws SAXException
                 * @throws ParserConfigurationException
                 * @see com.ibm.team.jfs.app.xml.PooledXmlReader#createNewReader()
                 */
                @Override
                protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
                    XMLReader reader = super.createNewReader();
                    
                    // Resolve no external entities or DTDs and skip validation.
                    reader.setEntityResolver(new EmptyEntityResolver());
                    // If the parser rejects any of these features, setFeature throws and
                    // createNewReader fails. Only xmlns-uris is allowed to be unrecognised.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/namespaces", true); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false); //$NON-NLS-1$
                    reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false); //$NON-NLS-1$
                    // This turns validation off for each pooled reader despite setValidating(true)
                    // on the factory.
                    reader.setFeature("http://xml.org/sax/features/validation", false); //$NON-NLS-1$
                    try {
                        reader.setFeature("http://xml.org/sax/features/xmlns-uris", true); //$NON-NLS-1$
                    } catch (SAXNotRecognizedException e) {
                        // Ignore - not every parser supports this feature.
                    }
                    return reader;
                }
            };
        }
        return xmlReaderPool;
    }

    /**
     * Render the status resource for this Baseline Service as RDF/XML.
     * 
     * @param response
     * @throws JfsHttpException 
     */
    private void getStatusResource(HttpServletResponse response) throws JfsHttpException {
        try {
            PrintStream printStream = new PrintStream(response.getOutputStream());
            response.setContentType(ContentTypes.CT_APP_RDF_XML);

            // Last-Modified is the current server time, so the status always reads as just
            // modified.
            Http.setLastModified(
                    response, 
                    new Date(((ITimeService)getService(ITimeService.class)).getCurrentTimeMillis()));

            // The preamble, the progress rendered by the indexing service and the footer are
            // written in that order. The footer closes the element the preamble opens.
            printStream.append(STATUS_PREAMBLE);
            IIndexingService indexingService = (IIndexingService)getService(IIndexingService.class);

            indexingService.renderBaselineProgress(printStream);
            printStream.append(STATUS_FOOTER);
            printStream.flush();
            printStream.close();

            response.getOutputStream().flush();
        } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Handle the indicated exception and set the response code and message.
     * 
     * @param e
     * @param response
     * @throws IOException
     */
    private void handle(JfsHttpException e, HttpServletResponse response) throws IOException {
        if (e instanceof HttpForbiddenException) {  
            // Only forbidden errors carry this extra header. Every error is sent with the
            // exception's own status and message.
            response.setHeader("X-Extended-Error-Code", "10004"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        response.sendError(e.getStatusCode(), e.getMessage());
    }

    /**
     * @param uri
     * @param request
     * @param response
     * @throws IOException
     */
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // The write license is checked first and the public URL second, so a missing license
            // answers 403 before the path is examined.
            licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
            HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
            String rawURI = Http.getRawURI(request, "baselines/"); //$NON-NLS-1$
            if ("".equals(rawURI) || "/".equals(rawURI)) { //$NON-NLS-1$//$NON-NLS-2$
                // DELETE w/o a specified baseline is not allowed
                throw new HttpMethodNotAllowedException();
            } else {
                deleteBaselineDescription(rawURI, request, response);
            }
       } catch (JfsHttpException e) {
            handle(e, response);
        } catch (LicenseNotGrantedException e) {
            // A missing license goes through handle like any other forbidden error, so it also
            // carries the extra error-code header.
            handle(new HttpForbiddenException(e.getMessage(), e), response);
        }
    }

    /**
     * @param uri
     * @param request
     * @param response
     * @throws IOException
     */
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGetOrHead(Http.Method.GET, request, response);
    }

    /**
     * @param uri
     * @param request
     * @param response
     * @throws IOException
     */
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGetOrHead(Http.Method.HEAD, request, response);
    }

    /**
     * @param uri
     * @param request
     * @param response
     * @throws IOException
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Same order as in perform_DELETE: license, public URL, then path.
            licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
            HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
            String rawURI = Http.getRawURI(request, "baselines/"); //$NON-NLS-1$
            // Only the root accepts POST, and any named path answers 405.
            if ("".equals(rawURI) || "/".equals(rawURI)) { //$NON-NLS-1$//$NON-NLS-2$
                // POST to the root resource either computes a Baseline Description from the request parameter or stores the posted one
                IResource baselineResource;
                String reqParam = request.getParameter("request"); //$NON-NLS-1$
                // With a "request" parameter the description is computed, otherwise the request
                // body is stored as posted.
                if (reqParam != null) {
                    baselineResource = requestBaselineDescription(Http.Method.POST, request, response);
                } else{
                    baselineResource = createBaselineDescription(request, response);
                }
                
                // Notification runs only after the save. A 500 from recordChange is therefore sent
                // for a baseline that is already stored.
                if (baselineResource != null) {
                    ((IIndexingService)getService(IIndexingService.class)).notifyBaseline(1, baselineResource.getUri(), baselineResource.modified().getTime());
                    try {
                        String consumerKey = ((IOAuthProviderService)getService(IOAuthProviderService.class)).getCurrentConsumer();
                        ((IPollingService)getService(IPollingService.class)).recordChange(baselineResource, consumerKey);
                    } catch (TeamRepositoryException e) {
                        throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError4"), e.getMessage()), e); //$NON-NLS-1$
                    }
                }
            } else { 
                throw new HttpMethodNotAllowedException();
            }
        } catch (JfsHttpException e) {
            handle(e, response);
        } catch (LicenseNotGrantedException e) {
            handle(new HttpForbiddenException(e.getMessage(), e), response);
        }
    }

    /**
     * PUT requests to Baselines are not allowed.
     */
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Every PUT answers 405, without a license check.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    
    /**
     * Render or store a Baseline Description computed from the request parameter.
     * @param httpMethod
     *            The HTTP method that originated the request.
     * @param request
     *            Servlet Request object.
     * @param response
     *            Servlet Response object.
     * @return the saved IResource for POST, otherwise null
     * @throws JfsHttpException
     */
    private IResource requestBaselineDescription(Http.Method httpMethod, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
        String reqParam = request.getParameter("request"); //$NON-NLS-1$
        String titleParam = request.getParameter("title"); //$NON-NLS-1$
        String descrParam = request.getParameter("description"); //$NON-NLS-1$
        String requiredParam = request.getParameter("required"); //$NON-NLS-1$
        URI requiredBaseline = null;
        // An absent "required" parameter leaves requiredBaseline null, and a malformed one answers
        // 400.
        if (requiredParam != null) { 
            try {
                requiredBaseline = new URI(requiredParam);
            } catch (URISyntaxException e) {
                throw new HttpBadRequestException(e.getMessage());
            }
        }

        BaselineRequest baselineRequest;
        try {
            // The current server time from ITimeService is passed in. An ill-formed "request"
            // value surfaces as a JfsHttpException, which is logged at debug level only and
            // rethrown unchanged.
            baselineRequest = new BaselineRequest(reqParam, getPublicRepositoryURL(), ((ITimeService)getService(ITimeService.class)).getCurrentTimeMillis());
        } catch (JfsHttpException e) {
            getLog().debug(NLS.bind("Ill-formed baseline request: {0}", reqParam), e); 
            throw e;
        } catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError5"), e); 
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        try {
            switch (httpMethod) {
                // GET streams the description straight into the response and stores nothing, so it
                // returns null.
                case GET: {
                    // Create the response.  Do not cache the response
                    PrintStream printStream = null;
                    try {
                        BaselineDescriptionModel model = new BaselineDescriptionModel();
                        model.setTitle(titleParam);
                        model.setDescription(descrParam);
                        model.setIssued(baselineRequest.getDcIssued());
                        model.setPreviousBaseline(requiredBaseline);
                        model.setRequest(request.getQueryString());

                        // The declared charset and the PrintStream both use UTF-8, so the header
                        // matches the bytes written.
                        Http.setContentTypeAndCharset(response, ContentTypes.CT_APP_RDF_XML, "UTF-8");
                        printStream = new PrintStream(response.getOutputStream(), false, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                        model.renderTop(printStream);
                        computeIncludedResourceRevisions(baselineRequest, model, printStream);
                        model.renderBottom(printStream);
                    } finally {
                        if (printStream != null) {
                            printStream.close();
                        }
                    }
                    response.getOutputStream().flush();
                    return null;
                }
                // HEAD computes nothing and sets no content type.
                case HEAD: {
                    response.getOutputStream().flush();
                    return null;
                }
                case POST: {
                    // Create a BaselineDescription RDF/XML
                    ICachedContentService cachedContentService = (ICachedContentService)getService(ICachedContentService.class);
                    BaselineDescriptionModel model = new BaselineDescriptionModel();
                    model.setTitle(titleParam);
                    model.setDescription(descrParam);
                    model.setIssued(baselineRequest.getDcIssued());
                    model.setPreviousBaseline(requiredBaseline);
                    model.setRequest(request.getQueryString());

                    PrintStream printStream = null;
                    // This path passes -1, whereas createBaselineDescription passes the declared
                    // Content-Length.
                    CachedContent cachedContent = cachedContentService.createCachedContent(-1);
                    try {
                        OutputStream output;
                        try {
                            output = cachedContent.getOutputStream();
                            printStream = new PrintStream(output, false, "UTF-8"); //$NON-NLS-1$
                            model.renderTop(printStream);
                            computeIncludedResourceRevisions(baselineRequest, model, printStream);
                            model.renderBottom(printStream);
                        } finally {
                            if (printStream != null) {
                                printStream.close();
                            }
                        }
                        
                        // The Name header is checked only here, after the whole description has
                        // been rendered, so a 400 or 409 for the name comes after the computation.
                        // Content type and encoding match how the content was written.
                        return saveBaselineDescription(checkHeaderName(request), ContentTypes.CT_APP_RDF_XML, "UTF-8", cachedContent, request, response); //$NON-NLS-1$
                    } finally {
                        // expired() is called for the cache entry after the save, whether it
                        // succeeded or threw.
                        cachedContent.expired();
                    }
                }
                default: {
                    throw new HttpMethodNotAllowedException();
                }
            }
        } catch (JfsHttpException e) {
            // Rethrown as is ahead of the IOException handler, so HTTP errors keep their own
            // status instead of becoming 500.
            throw e;
        } catch (IOException e) {
            getLog().error(Messages.getServerString("BaselineService.ErrorComputingBaselineDescription1"), e); //$NON-NLS-1$
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Save an IResource for the given baselineID.
     * 
     * @param baselineID
     *            The ID or null if one must be created.
     * @param contentType
     *            The content-type of the cached content.
     * @param contentEncoding
     *            The content encoding or null.
     * @param cachedContent
     *            The content to store.
     * @param request
     *            The Request.
     * @param response
     *            The response object.
     * @throws JfsHttpException
     *             Whenever something goes wrong.
     */
    private IResource saveBaselineDescription(String baselineID, String contentType, String contentEncoding, CachedContent cachedContent, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {
        try {
            // First check security policy.
            String contextURI = getContextURI(request);
            IContextManagerService contextManagerService = (IContextManagerService)getService(IContextManagerService.class);
            // Membership in the request's context is checked before any content is stored.
            boolean isAuthorized = contextManagerService.isUserInContextURL(contextURI);
            if (!isAuthorized) {
                throw new HttpForbiddenException(Messages.getServerString("BaselineService.UserNotAuthorizedInContext")); //$NON-NLS-1$
            }

            IContent content = saveContent(contentType, contentEncoding, cachedContent);
            IResource resource = ((IResourceService) getService(IResourceService.class)).createApplicationStorageArea(true);
            resource.setContextUri(contextURI);
            // Without a context URI the baseline is public. A context URI that resolves to no
            // context ID answers 403.
            if (contextURI != null) {
                UUID contextID = getContextId(contextURI);
                if (contextID == null) {
                    throw new HttpForbiddenException(Messages.getClientString("BaselineService.UserNotAuthorizedInContext")); //$NON-NLS-1$
                }
                resource.setContextId(contextID);
            } else {
                resource.setContextId(IContext.PUBLIC);
            }
            // Without a Name the URI ends in the stored content's UUID value.
            resource.setUri("baselines/" + (baselineID == null ? content.getContentId().getUuidValue() : baselineID)); //$NON-NLS-1$
            resource.setContent(content);
            resource.setContentType(contentType);
            resource.setArchived(false);

            resource = ((IResourceService) getService(IResourceService.class)).saveResource(resource);

            String location = getPublicRepositoryURL() + resource.getUri();
            response.setHeader("Location", location); //$NON-NLS-1$
            HttpResourceUtil.setETag(response, resource);
            HttpResourceUtil.setLastModified(response, resource);

            // A successful save answers 202 with the Location, ETag and Last-Modified of the new
            // resource.
            response.setStatus(HttpServletResponse.SC_ACCEPTED);

            return resource;
        } catch( JfsHttpException e ) {
            // HTTP errors raised above pass through with their own status.
            throw e;
        } catch (IOException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e); //$NON-NLS-1$
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage()), e); //$NON-NLS-1$
        } catch (LicenseNotGrantedException e) {
            throw new HttpForbiddenException(e.getMessage());
        } catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e); //$NON-NLS-1$
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage()), e); //$NON-NLS-1$
        }
    }
    

    /**
     * Save the content specified by the CachedContent object using the IResourceService.
     * 
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private IContent saveContent(String contentType, String contentEncoding, CachedContent cachedContent) throws TeamRepositoryException, IOException {
        // The length comes from what was written into the cache, not from any request header.
        return ((IResourceService)getService(IResourceService.class)).saveContent(contentType, contentEncoding, null, cachedContent.getLength(), cachedContent);
    }

    /**
     * Validate that the Resource has a content type that matches the content type in the ACCEPT header if it exists and throw an exception if there is a mismatch.
     * @param request The request object.
     * @param resource The IResource.  Must not be null.
     * @throws HttpUnsupportedMediaTypeException
     */
    private void validateAcceptsHeader(HttpServletRequest request, IResource resource) throws HttpUnsupportedMediaTypeException {
        String requestContentTypes = request.getHeader("Accept"); //$NON-NLS-1$
        // Without an Accept header any stored content type is served. A mismatch answers 415.
        if (requestContentTypes != null) {
            boolean foundContentType = ContentTypes.isContentTypeMatch(resource.getContentType(), requestContentTypes);
            if (!foundContentType) {
                throw new HttpUnsupportedMediaTypeException();
            }
        }
    }
}
