package com.ibm.team.jfs.baseline.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.baseline.service.IHttpBaselineService;
import com.ibm.team.jfs.baseline.service.internal.nls.Messages;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.indexing.service.ClusterEnabledService;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.IIndexingProgressService;
import com.ibm.team.jfs.indexing.service.IPollingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.BaselineDescriptionModel;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.iterator.service.IIteratorService;
import com.ibm.team.jfs.iterator.service.internal.IIteratorDataProvider;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.IHttpResourceService;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.CopyInputStream;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.StreamUtil;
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
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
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
 * Implements the RESTlike access methods for Baseline Descriptions
 * 
 */
@SuppressWarnings("restriction")
public class HttpBaselineService extends ClusterEnabledService implements IHttpBaselineService, IIteratorDataProvider {

	/** Used to verify licensing */
	private ILicenseService licenseService = null;
	
	private static final String ITERATOR_SERVICE_BASE_URL = "baselines";

    /** The size and cache describes the query caching strategy */
    private Map<String, IItemQuery> queryCache = new HashMap<String, IItemQuery>(5);
	
	/** How many states we pull at once when looking for resource revisions */
	private static final int QUERY_MAX_AT_ONCE = 50;
	
	/** The initial part of any status report */
	private static final String STATUS_PREAMBLE =
		"<BaselineServiceStatus\n" +
		"  xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
		"  xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
		"  rdf:about=\"\">\n";

	/** The final part of any status report */
	private static final String STATUS_FOOTER =
		"</BaselineServiceStatus>\n";

	/** The XML reader that we use */
	private PooledXmlReader xmlReaderPool;

	private IMigrationProgressService migrationProgressService = null;
	
	/**
	 * Upper bound in milliseconds on how long a status request waits for cluster nodes to report.
	 */
	private static final int PROGRESS_EXPIRATION = 20 * 1000; 	// 20 second expiration
	private IReadOnlyModeService readOnlyModeService = null;
	
    @Override
    protected void activate() {
        super.activate();
        // Services are looked up once at activation and used by the write paths for licensing,
        // migration and read-only checks.
        licenseService = (ILicenseService) getService(ILicenseService.class);
        migrationProgressService = (IMigrationProgressService) getService(IMigrationProgressService.class);
        readOnlyModeService = (IReadOnlyModeService) getService(IReadOnlyModeService.class);
    }

	/**
	 * Verifies that any baseline name (aka ID) given in the HTTP header is valid and available. If none is given then we return
	 * null. If it is invalid or already in use then we throw the appropriate exception.
	 * 
	 * @param request The object containing the HTTP header and request
	 * @return The validated baseline name or null
	 * @exception JfsHttpException Thrown if the baseline name is already in use (409) or invalid (400).
	 */
	private String checkHeaderName(HttpServletRequest request) throws JfsHttpException {
		
		// There may not be any Name for the baseline
		String baselineID = request.getHeader("Name");
		// A missing Name header is allowed. The baseline URI then falls back to the content UUID
		// when it is saved.
		if (baselineID != null) {
			
			// The name is given - consider only if valid
			if (! Http.isValidSlug(baselineID)) {
				throw new HttpBadRequestException(Messages.getServerString("BaselineService.invalidSlug"));
			}
			
            // Any existing resource with this URI blocks the name, archived ones included, because
            // getBaseline does not filter on the archived flag.
            IResource oldBaseline = getBaseline(baselineID);
            if(oldBaseline != null) {
                // Baseline name already exists - bad things will happen if we carry on from here
                throw new HttpConflictException();
            }
		}
		return baselineID;
	}
	
	/**
	 * Computes the resource revisions included in the baseline and renders them into the model
	 * 
	 * @param baselineRequest
	 *            The request as previously configured
	 * @param model
	 * 			The model being built - by the RDF techniques
	 * @param printStream
     *            The sink for RDF Model
	 * @param publicRepositoryJpiOrURL
	 *            The public repository URL
	 */
	private void computeIncludedResourceRevisions(HttpBaselineRequest baselineRequest, BaselineDescriptionModel model,
			PrintStream printStream, String publicRepositoryJpiOrURL)
	{
		try {
			long localStart = System.currentTimeMillis();
			
            // Queryservice used to find items the match the query
            IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);

            // Find queryItem service used for finding resources with matching attributes
            IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

			// Pull out a non-updating query specification
            String cacheKey = baselineRequest.queryCacheKey();
            // Item queries are reused across requests with the same cache key. Only the arguments
            // are taken fresh from each request. The cache is cleared on deactivate.
            IItemQuery itemQuery = queryCache.get(cacheKey);
            if (itemQuery == null) {
                itemQuery = baselineRequest.query();
                queryCache.put(cacheKey, itemQuery);
            }
			Object[] queryArguments = baselineRequest.queryArguments();

			// The batch we using for requesting
			IItemHandle[] handles = new IItemHandle[QUERY_MAX_AT_ONCE];

			// Pull resources in small amounts until we process everything
            ItemResultWrapper itemResults = new ItemResultWrapper(queryService.queryItems(itemQuery, queryArguments));
			int count = 0;
			// The issued time of the request is the cutoff. Each matching resource is replaced by
			// its revision as of that instant.
			long dcModified = baselineRequest.getDcIssued().getTime();
			
			try {
			while (itemResults.hasNext()) {
				// Fills the reusable handle array with the next batch of at most QUERY_MAX_AT_ONCE
				// handles.
				handles = itemResults.nextHandles(handles);

				IItem[] resources = repositoryItemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
				for (int i = 0; i < resources.length; i++) {
					// Entries the item service could not return come back as null and are skipped.
					if (resources[i] != null) {
						IResource resource = findResourceRevision((IResource) resources[i], dcModified);
						// Revisions that are archived, or that had no state at the cutoff, are not
						// listed in the baseline.
						if (resource != null && !resource.isArchived()) {
							// Clients of this URL expect URL of an XML representation of the
							// desired resource, this has to be
							// consistent.
							model.renderReference(printStream, XmlUtil.xmlSafe(new StringBuilder(String.valueOf(publicRepositoryJpiOrURL))
									.append(HttpResourceUtil.getRevisionURI(resource)).toString()));
							count++;
						}
					}
				}
			}
			} finally {
			    // Closes the query results even when fetching or rendering fails part way through.
			    itemResults.close();
			}

			getLog().debug(
					new StringBuilder("Computed baseline description in ").append(System.currentTimeMillis() - localStart).append(
							" ms").toString());
		} catch (Exception e) {
			getLog()
					.error(
							NLS
									.bind(Messages.getServerString("BaselineService.ErrorComputingBaselineDescription2"),
											baselineRequest.requestParameter()),
							e);
		}
	}

	/**
	 * Creates an Baseline Description
	 * 
	 * @param request
	 *            The servlet request containing the baseline description
	 * @param response
	 *            The servlet response (to provide status about results)
	 * @return The created resource
	 * @exception JfsHttpException
	 *                All HTTP status exceptions are handled this way
	 * @throws IOException
	 *             All IO errors are handled this way
	 */
	@SuppressWarnings("null")
    private IResource createBaselineDescription(HttpServletRequest request, HttpServletResponse response) throws JfsHttpException,
			IOException {
		

		// The posted baseline description must be non-zero length
		if (request.getContentLength() <= 0) {
			throw new HttpBadRequestException(Messages.getServerString("BaselineService.zeroOrLessContentLength"));
		}

		String contentType = request.getContentType();
		// String.valueOf turns a missing Content-Type into the text "null". Validation then
		// rejects it instead of failing on a null value.
		if (!ContentTypes.validateContentType(new StringBuilder(String.valueOf(contentType)).toString())) {
			throw new HttpBadRequestException(NLS.bind(Messages.getClientString("BaselineService.InvalidContentTypeForBaselineDescription"), contentType));
		}

		// Content-Type must be a RDF type
		if (!ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_RDF_XML)) {
			throw new HttpUnsupportedMediaTypeException(NLS.bind(Messages.getClientString("BaselineService.UnsupportedContentTypeForBaselineDescription"), contentType));
		}

		// There may not be any Name for the baseline
		String baselineID = checkHeaderName(request);

		// Pick up the character encoding of the request
		String characterEncoding = Http.getCharacterEncoding(request);

		// Pick up the input stream
		InputStream inputStream = request.getInputStream();

		// Get the cached content service to persist as much as possible in
		// memory
		ICachedContentService cachedContentService = (ICachedContentService) getService(ICachedContentService.class);

		// Create a cached content for registering the baseline description
		CachedContent cachedContent = cachedContentService.createCachedContent(request.getContentLength());

		try {
			// Parse the description, rewriting it into new content if needed
			cachedContent = createBaselineDescription(inputStream, characterEncoding, baselineID, cachedContent,
					cachedContentService, 0);

			// Now persist the resulting content
			return saveBaselineDescription(baselineID, contentType, characterEncoding, cachedContent, request, response);
		} finally {
			// Finally get rid of the CachedContent mappings
			cachedContent.expired();
		}
	}

	/**
	 * Parses a baseline description from the stream and returns the content to store or serve.
	 * This is either the given cached content holding a verbatim copy, or a new one holding a
	 * re-rendered model. When a new one is returned, the given one has already been expired. The
	 * mapping direction is passed through to the model; POST uses 0 and GET uses 1.
	 */
	private CachedContent createBaselineDescription(InputStream inputStream, String characterEncoding, String baselineID, CachedContent cachedContent,
			ICachedContentService cachedContentService, int mappingDirection)
			throws IOException, HttpBadRequestException, UnsupportedEncodingException 
	{
		CachedContent resultingCacheContent = cachedContent;
		OutputStream outputStream = null;
		BaselineDescriptionModel model = null;
		try {
			outputStream = resultingCacheContent.getOutputStream();
			CopyInputStream copyInputStream = new CopyInputStream(inputStream, outputStream);

			XMLReader reader = getReaderPool().getReader();
			// The model is parsed against the URI the baseline will get. When no Name header was
			// sent, "dummy" stands in for the ID, because the real URI is derived from the content
			// UUID only at save time. The bytes read by the parser are copied into the cached
			// content as they pass through.
			model = BaselineDescriptionModel.parse(copyInputStream, characterEncoding, new StringBuilder(String.valueOf(getPublicRepositoryURL())).append("baselines/").append(baselineID == null ? "dummy" : baselineID).toString(), reader, (IJPIMappingService) getService(IJPIMappingService.class), mappingDirection);
			getReaderPool().returnReader(reader);
		} catch (IllegalArgumentException e) {
			// The model signals parse failures as IllegalArgumentException. A wrapped SAXException
			// is unwrapped so the client sees the parser's own message in the 400 response.
			if (e.getCause() instanceof SAXException) {
				throw new HttpBadRequestException(((SAXException)e.getCause()).getMessage());
			} else {
				throw new HttpBadRequestException(e.getMessage());
			}
		} catch (SAXException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new HttpBadRequestException(e.getMessage());
		} finally {
			// The copy stream must be closed before the content is read back or replaced,
			// otherwise the stored bytes may be incomplete.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// shouldn't happen.. if it does we already consumed all the data anyway 
				}
			}
		}

		// Render the description afresh if the model requires a rewrite
		if (model != null && model.needsRewrite()) {

			// Create a new content object
			resultingCacheContent.expired();
			resultingCacheContent = cachedContentService.createCachedContent(-1);

			// Finally create a PrintStream around it
			PrintStream printStream = new PrintStream(resultingCacheContent.getOutputStream(), false, "UTF-8");
			try {
				model.renderTop(printStream);
				for (URI resource : model.getIncludedResources()) {
					model.renderReference(printStream, resource.toString());
				}
			} finally {
				// The bottom is rendered even if rendering a reference fails, so the output always
				// gets its closing part.
				model.renderBottom(printStream);
			}
		}
		return resultingCacheContent;
	}

	@Override
	protected void deactivate () {
		super.deactivate ();
		this.queryCache.clear();
	}
	
	/**
	 * Deletes an baseline description (aka a baseline)
	 * 
	 * @param uri
	 *            The path in the application servlet after prefix
	 * @param request
	 *            The servlet request containing the baseline description
	 * @param response
	 *            The servlet response (to provide status about results)
	 * @exception JfsHttpException
	 *                All HTTP status exceptions are handled this way
	 */
	private void deleteBaselineDescription(String uri, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {

        // A baseline ID must be a single path segment. For example, "b1/x" splits into two parts
        // and is rejected, while "b1/" splits into one part, because String.split drops trailing
        // empty strings.
        String[] segments = uri.split("/");
        if(segments.length > 1) {
            throw new HttpBadRequestException(Messages.getClientString("BaselineService.InvalidRequestBaselineIdIsSegmented1"));
        } else if (request.getParameterMap().size() != 0) {
            throw new HttpBadRequestException(Messages.getClientString("BaselineService.UnexpectedURIArguments"));
        }
		
        IResource baselineResource = getBaseline(uri);
		// A missing baseline gives 404 and an archived one gives 410. An archived baseline
		// therefore cannot be deleted a second time.
		if (baselineResource == null) 
        {
			throw new HttpNotFoundException();
		} 
        else if (baselineResource.isArchived()) 
        {
			throw new HttpGoneException();
		}

		try {
			// If the caller so desires, we won't bother going any further
			HttpResourceUtil.validateConditionalHeaders(request, baselineResource, true, getMappingsEtag());

			// Actually delete the baseline
			baselineResource = ((IHttpResourceService) getService(IHttpResourceService.class)).archiveResource(baselineResource);

			if (baselineResource != null) {
			    String consumerKey = ((IOAuthProviderService) getService(IOAuthProviderService.class)).getCurrentConsumer();
			    ((IPollingService) getService(IPollingService.class)).recordChange(baselineResource, consumerKey);
			}
			String location = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append(baselineResource.getUri()).toString();
			response.setHeader("Content-Location", location);

			// Add the Last-Modified header
			HttpResourceUtil.setLastModified(response, baselineResource);

			// Just return a 200 returning headers
			response.setStatus(HttpServletResponse.SC_OK);

		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage());
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError1"), e.getMessage()), e);
		}
	}

	/**
	 * Performs a GET or HEAD request
	 * @param httpMethod The HTTP method to perform
	 * @param request The HTTP request
	 * @param response The HTTP response
	 * @param doGet
	 * @throws IOException
	 */
	private void doGetOrHead(Http.Method httpMethod, HttpServletRequest request, HttpServletResponse response, boolean doGet)
			throws IOException
	{
		try {
			String uri = Http.getRawURI(request, "baselines/");
			// An empty path or a bare slash addresses the baselines root. A request parameter
			// computes a baseline, an iterate query returns the iterator feed, and anything else
			// returns the status report.
			if ("".equals(uri) || "/".equals(uri)) {
				String reqParam = request.getParameter("request"); 
				if (reqParam != null) {
					requestBaselineDescription(httpMethod, request, response);
				} else {
					// Check whether client is requesting iterator
					if( doGet && 
						request.getQueryString() != null )
					{		
						String[] params = request.getQueryString().split("&");
						// The iterator is chosen only when the first query parameter is exactly
						// "iterate". "iterate&x=1" matches, but "x=1&iterate" and "iterate=true"
						// do not.
						if( params.length > 0 && params[0].equals( "iterate" ) ) 
						{
							// Request is an iterator GET
		                    buildIteratorFeed(null, request, response);
							return;
						} 
					}
					getStatusResource(request, response);
				}
			} 
			else {
				getBaselineDescription(httpMethod, uri, request, response);
			}
		} 
        catch (JfsHttpException e) {
			// All HTTP status exceptions end up as sendError with the exception's status code and
			// message.
			handle(e, response);
		}
	}

	/**
	 * Walks down the history to return the resource-revision state that was effective at or before the timestamp.
	 * 
	 * @param resource
	 *            The resource to be walked
	 * @param timestamp
	 *            The timestamp that identifies the revision
	 * @return The revision or null if none could be found
	 */
	private IResource findResourceRevision(IResource resource, long timestamp) throws JfsHttpException {
		
		try {
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IResource current = resource;
			// Walks back through predecessor states until it reaches a state with no change ID
			// whose modification time is at or before the cutoff. A state modified exactly at the
			// cutoff counts as included. If the chain runs out first, the resource did not exist
			// in a usable form then, so null is returned and the caller leaves it out.
			while (ResourceUtil.getChangeId(current) != null || current.modified().getTime() > timestamp ) {
				IAuditableHandle predecessor = current.getPredecessorState();
				if (predecessor == null) {
					return null;
				}
				current = (IResource) itemService.fetchState(predecessor, IRepositoryItemService.COMPLETE);
			}
			return current;
		} catch (TeamRepositoryException e) {
			getLog().error(
					NLS.bind(Messages.getServerString("BaselineService.UnableToFindResourceRevision"), resource.getUri(),
							DateFormatterUtil.formatTimeXSD(new java.sql.Timestamp(timestamp))), e);
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError2"), e.getMessage()), e);
		}
	}

	private IResource getBaseline (String baselineID) throws JfsHttpException {
		try {
			IResourceService resourceService = (IResourceService) getService(IResourceService.class);
			return resourceService.getResourceByUri("baselines/" + baselineID, null);
		} catch (PermissionDeniedException e) {
			throw new HttpForbiddenException(Messages.getClientString("BaselineService.UserNotAuthorizedToGetResource"));
		} catch (TeamRepositoryException e) {
			getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET1"), e);
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	/**
	 * GETs an baseline description (aka a baseline)
	 * 
	 * @param baselineID
	 *            The baseline description name (aka URI or URL)
	 * @param request
	 *            The servlet request containing the baseline description
	 * @param response
	 *            The servlet response (to provide status about results)
	 * @exception JfsHttpException
	 *                All HTTP status exceptions are handled this way
	 */
	private void getBaselineDescription(Http.Method httpMethod, String baselineID, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {

        String[] segments = baselineID.split("/");
        if(segments.length > 1) {
            throw new HttpBadRequestException(Messages.getClientString("BaselineService.InvalidRequestBaselineIdIsSegmented2"));
        } 
        else {

            IResource baselineResource = getBaseline(baselineID);
            if (baselineResource == null) {
                throw new HttpNotFoundException();
            } 
            else if (baselineResource.isArchived()) {
                throw new HttpGoneException();
            }

            try {
                validateAcceptsHeader(request, baselineResource);

                // If the caller so desires, we won't bother going any further
                Http.ValidationResponse conditional = HttpResourceUtil.validateConditionalHeaders(request, baselineResource, false, getMappingsEtag());
                // On a 304 the body and the other headers are skipped. Only the cache header and
                // the status are sent.
                if (conditional.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
                    // s-maxage=0 keeps shared caches from serving the description without checking
                    // back here.
                    response.setHeader("Cache-Control", "s-maxage=0"); // Ensure JFS is always queried for a resource
                    response.setStatus(conditional.statusCode);
                    return;
                }
                IContent content = baselineResource.getContent();
                Http.setContentTypeAndCharset(response, baselineResource, content);

                // Add the content location header
                String location = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append(baselineResource.getUri())
                        .toString();
                response.setHeader("Content-Location", location);

                // Add the ETag and Last-Modified headers
                HttpResourceUtil.setETag(response, baselineResource, getMappingsEtag());
                HttpResourceUtil.setLastModified(response, baselineResource);

                // Validate against http caching
                response.setHeader("Cache-Control", "s-maxage=0"); // Ensure JFS is always queried for a resource

                // Now just copy from the cached content to the writer
                if( httpMethod == Http.Method.GET ) 
                {
                    try {
                        // Get the cached content service to persist as much as possible
                        // in memory
                        ICachedContentService cachedContentService = (ICachedContentService) getService(ICachedContentService.class);
                        // The raw length is only used to size the cached content. The cast assumes
                        // the stored description fits in an int.
                        int contentLength = (int) content.getRawLength();

                        CachedContent inputCachedContent = cachedContentService.createCachedContent(contentLength);
                        try {
                            OutputStream outputStream = inputCachedContent.getOutputStream();
                            try {
                                ((IResourceService) getService(IResourceService.class)).retrieveContent(content, outputStream);
                            } finally {
                                outputStream.close();
                            }

                            // Use the cached content to persist the description
                            CachedContent outputCachedContent = cachedContentService.createCachedContent(-1);
                            try {
                                InputStream inputStream = inputCachedContent.getInputStream();
                                try {
                                    // The stored description is parsed again with direction 1
                                    // before it is sent. The bytes served can therefore differ
                                    // from the bytes stored.
                                    outputCachedContent = createBaselineDescription(inputStream, content
                                            .getCharacterEncoding(), baselineID, outputCachedContent,
                                            cachedContentService, 1);
                                } finally {
                                    inputStream.close();
                                }

                                // The length comes from the output content and not from the stored
                                // content, because the two can differ after a rewrite.
                                response.setContentLength((int) outputCachedContent.getLength());
                                inputStream = outputCachedContent.getInputStream();
                                try {
                                    StreamUtil.copyAllBytes(inputStream, response.getOutputStream());
                                } finally {
                                    inputStream.close();
                                }
                            } finally {
                                // Finally get rid of the CachedContent mappings
                                outputCachedContent.expired();
                            }
                        } finally {
                            inputCachedContent.expired();
                        }
                    } catch (TeamRepositoryException e) {
                        getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET2"), e);
                        throw new HttpInternalServerErrorException(e.getMessage(), e);
                    } catch (IOException e) {
                        getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET3"), e);
                        throw new HttpInternalServerErrorException(e.getMessage(), e);
                    }
                }
                else {
                    // HEAD gets the same headers as GET but no body.
                    response.setStatus(HttpServletResponse.SC_OK);
                }
            } catch (TeamRepositoryException e) {
                getLog().warn(Messages.getServerString("BaselineService.ErrorDuringGET4"), e);
                throw new HttpInternalServerErrorException(e.getMessage(), e);
            }
        }
	}
	
	private UUID getContextId (String contextURI) throws TeamRepositoryException {
		IInternalContextManagerService contextManger = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
		UUID contextID = contextManger.getContextIDFor(contextURI);
		return contextID;
	}
	
    /**
     * Returns the context URI for this request. If the context header is a complete
     * repository URI or a complete JTS URI, the path relative to that base URI is
     * returned; otherwise the header value is returned unchanged.
     * 
     * @param request The HTTP request
     * @return The local context URI or null
     */
    protected String getContextURI(HttpServletRequest request) {
    	// Start by pulling the header
    	String contextURI = Http.getContextHeader(request);

    	// If the context is a complete path to our repository...
    	String repoURL = getPublicRepositoryURL();
    	// A context header that is a full URL under this repository, or else under the JTS, is
    	// reduced to its path relative to that base. Any other value is passed through unchanged,
    	// including null.
    	if (Http.isCompleteRepoURL(repoURL, contextURI)) {
    		contextURI = Http.getLocalURI(repoURL, contextURI);
    	} else {
    		// It may a JTS URI
    		String jtsURI = ((IServerDescriptionService) getService(IServerDescriptionService.class)).getJazzTeamServerURI();
    		if (Http.isCompleteRepoURL(jtsURI, contextURI)) {
    			contextURI = Http.getLocalURI(jtsURI, contextURI);
    		}
    	}
    	return contextURI;
    }

	private String getMappingsEtag() throws TeamRepositoryException {
		return ((IJPIMappingService) getService(IJPIMappingService.class)).getMappingsEtag();
	}

	/**
	 * Returns the pool of SAX readers used for parsing baseline descriptions, creating it on first use.
	 * 
	 * @return The currently configured XML reader pool
	 */
	private PooledXmlReader getReaderPool() {
		if (xmlReaderPool == null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			// The pool is created on first use and shared by later parses.
			xmlReaderPool = new PooledXmlReader(factory) {

				@Override
                protected XMLReader createNewReader() throws SAXException, ParserConfigurationException
                {
					XMLReader reader = super.createNewReader();
					// External entities and DTD references are not fetched. The empty resolver
					// answers any entity lookup that still gets through.
					reader.setEntityResolver(new EmptyEntityResolver());
					reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
					reader.setFeature("http://xml.org/sax/features/namespaces",true);
					reader.setFeature("http://xml.org/sax/features/namespace-prefixes",false);
					reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris",false);
					reader.setFeature("http://xml.org/sax/features/validation",false);
					// Not every SAX parser supports xmlns-uris, so an unrecognized feature is
					// ignored while other failures still propagate.
					try {
						reader.setFeature("http://xml.org/sax/features/xmlns-uris", true);
					} catch (SAXNotRecognizedException e) {
					    // If the feature is not recognized - continue on
					}
					return reader;
				}
			};
		}
		return xmlReaderPool;
	}
	
	/**
	 * Returns the status report for the baseline service indicating the progress indexing new baselines and any other status
	 * messages that the service has to report.
	 * 
	 * @param request
	 *            The servlet request
	 * @param response
	 *            The servlet response (to provide status about results)
	 * @exception JfsHttpException
	 *                All HTTP status exceptions are handled this way
	 */
	private void getStatusResource (HttpServletRequest request, HttpServletResponse response) throws JfsHttpException {

		try {
			// Closing this stream at the end also closes the response stream.
			PrintStream printStream = new PrintStream(response.getOutputStream());

			response.setContentType(ContentTypes.CT_APP_RDF_XML);

			// Add the Last-Modified header
			Http.setLastModified(response, new Date(((ITimeService) getService(ITimeService.class)).getCurrentTimeMillis()));

			// Begin the general status report
			printStream.append(STATUS_PREAMBLE);

			boolean emptyStatus = true;
			if (isClusterRequest(request)) {

				IIndexingProgressService progressService = (IIndexingProgressService) getService(IIndexingProgressService.class);
				long requestTimeStamp = progressService.getLastProgressRequestTimeStamp(IIndexingProgressService.TYPE.BASELINE);
				// A timestamp of -1 means no baseline progress request is outstanding, so one is
				// broadcast before waiting.
				if (requestTimeStamp == -1) {
					progressService.sendProgressRequest(IIndexingProgressService.TYPE.BASELINE,
							((IOAuthProviderService) getService(IOAuthProviderService.class)).getCurrentConsumer());
				}

				// wait for results to come in
				String[] id = (String[]) progressService.getNodeIdSet().keySet().toArray(new String[] {});
				// Read again because the call above may just have set it. Nodes are compared
				// against this value.
				requestTimeStamp = progressService.getLastProgressRequestTimeStamp(IIndexingProgressService.TYPE.BASELINE);
				long start = System.currentTimeMillis();
				boolean check = true;
				// Waits until every known cluster node has reported progress no older than the
				// current request. Each pass sleeps 250 ms once for every node that is still
				// behind, so with three lagging nodes one pass takes about 750 ms. The 20 second
				// limit is checked only between passes, so the total wait can overrun it by up to
				// one pass.
				while (check) {
					check = false;
					for (int i = 0; i < id.length; i++) {
						if (progressService.getProgressInfoTimestamp(id[i], IIndexingProgressService.TYPE.BASELINE) < requestTimeStamp) {
							check = true;
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								// ignore
							}
						}
					}
					if (System.currentTimeMillis() - start > PROGRESS_EXPIRATION) {
						check = false;
					}
				}

				// Nodes that still have not answered after the wait have their stale progress
				// removed rather than reported. Only nodes that answered are written out as
				// clusterNode elements.
				for (int i = 0; i < id.length; i++) {
					if (progressService.getProgressInfoTimestamp(id[i], IIndexingProgressService.TYPE.BASELINE) < requestTimeStamp) {
						progressService.removeProgressInfo(id[i], IIndexingProgressService.TYPE.BASELINE);
					} else {
						long timestamp = progressService.getProgressInfoTimestamp(id[i], IIndexingProgressService.TYPE.BASELINE);
						printStream.append(" <clusterNode id=\"");
						printStream.append(id[i]);
						printStream.append("\" lastRequestTimestamp=\"");
						printStream.append(DateFormatterUtil.formatTimeXSD(new java.sql.Timestamp(timestamp)));
						printStream.append("\">\n");
						printStream.append(progressService.getProgressInfo(id[i], IIndexingProgressService.TYPE.BASELINE));
						printStream.append(" </clusterNode>\n");
						emptyStatus = false;
					}
				}

				// Clears the outstanding request so the next status call sends a fresh progress
				// request instead of reusing this timestamp.
				progressService.resetProgressRequest(IIndexingProgressService.TYPE.BASELINE);
			}

			// If no cluster node contributed anything, or this is not a cluster request, the local
			// indexing progress is rendered instead. This keeps the status body from being empty.
			if (emptyStatus) {
				IHttpIndexingService indexingService = (IHttpIndexingService) getService(IHttpIndexingService.class);
				indexingService.renderBaselineProgress(printStream, ((IOAuthProviderService) getService(IOAuthProviderService.class)).getCurrentConsumer());
			}
			printStream.append(STATUS_FOOTER);
			printStream.flush();
			printStream.close();

			// Flush the response
			response.getOutputStream().flush();

		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	private void handle(JfsHttpException e, HttpServletResponse response) throws IOException {

		if (e instanceof HttpForbiddenException) {
			// Forbidden responses carry an extra error code header in addition to the 403 status.
			response.setHeader("X-Extended-Error-Code", "10004");
		}
		response.sendError(e.getStatusCode(), e.getMessage());
	}

	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
        
        boolean importMode = false;
        Boolean oldState = null;
        
		IResourceService resourceService = (IResourceService) getService(IResourceService.class);
		// Paired with forgetCurrentConsumer in the finally block, so the consumer is cleared on
		// every exit path.
		resourceService.rememberCurrentConsumer();
		try {
			licenseService.assertLicense("com.ibm.team.jfs.write");
			
	        // Special logic in case the migration of the JPI-URL mappings is in progress.
            // We may only allow write operations if the JFS app is in the middle of the import process.
            HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService) getService(IServerDescriptionService.class));
            String applicationId = ((IApplicationContextService) getService(IApplicationContextService.class)).getApplicationId();
            // While a migration is in progress, writes are refused unless this application is the
            // one being migrated. In that case the thread is granted write access, and the
            // previous state is restored in the finally block. Read-only mode is only checked when
            // no migration is running.
            if (migrationProgressService.isMigrationInProgress()) {
                if (!migrationProgressService.isApplicationMigrationInProgress(applicationId)) {
                    throw new HttpServiceUnavailableException(Messages.getServerString("BaselineService.DELETECannotWriteMigrationInProgress"));
                } else {
                    // Allow write operations to baseline table during import
                    importMode = true;
                    oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
                }
            } else if (readOnlyModeService.isReadOnlyMode()) {
                throw new HttpServiceUnavailableException(Messages.getServerString("BaselineService.DELETECannotWriteReadOnlyMode"));
            }
            
			
            /*
             * The only valid DELETE operation is to delete a baseline resource
             * (stored in the baselines table) - DELETE for the revisions resource
             * and the base service does not make sense so return an error.
             */
			String rawURI = Http.getRawURI(request, "baselines/");
			// DELETE is only valid on a single baseline, never on the collection root.
			if ("".equals(rawURI) || "/".equals(rawURI)) {
				throw new HttpMethodNotAllowedException();
			} else {
				deleteBaselineDescription(rawURI, request, response);
			} 
			
		} catch (JfsHttpException e) {
			handle(e, response);
		} catch (LicenseNotGrantedException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
		} finally {
			resourceService.forgetCurrentConsumer();
 	        // oldState is restored only if access was actually changed above.
 	        if( importMode ) {
	            ItemWriteAccessController.resetCurrentThreadAllowedAccess( oldState );
	        }
		}
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		IResourceService resourceService = (IResourceService) getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			doGetOrHead(Http.Method.GET, request, response, true);
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		IResourceService resourceService = (IResourceService) getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			doGetOrHead(Http.Method.HEAD, request, response, false);
		} finally {
			resourceService.forgetCurrentConsumer();
		}
	}

	@SuppressWarnings("resource")
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		boolean importMode = false;
        Boolean oldState = null;

        IResourceService resourceService = (IResourceService) getService(IResourceService.class);
		resourceService.rememberCurrentConsumer();
		try {
			// Now we must be licensed for write
			licenseService.assertLicense("com.ibm.team.jfs.write");

			// Special logic in case the migration of the JPI-URL mappings is in progress.
	        // We may only allow POST if the JFS app is in the middle of the import process.
            String applicationId = ((IApplicationContextService) getService(IApplicationContextService.class)).getApplicationId();
            if (migrationProgressService.isMigrationInProgress()) {
                if (!migrationProgressService.isApplicationMigrationInProgress(applicationId)) {
                    throw new HttpServiceUnavailableException(Messages.getServerString("BaselineService.POSTCannotWriteMigrationInProgress"));
                } else {
                    // Allow write operations to baselines table during import
                    importMode = true;
                    oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
                }
            } else if (readOnlyModeService.isReadOnlyMode()) {
                throw new HttpServiceUnavailableException(Messages.getServerString("BaselineService.POSTCannotWriteReadOnlyMode"));
            }
    		
            // Make sure the JTS public URL is set
			HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService) getService(IServerDescriptionService.class));
			
			/*
			 * The URI as normalized has to be empty or just a slash. Any
			 * revision or resource ID should be covered off by the fact that it
			 * is going to POST
			 */
			String rawURI = Http.getRawURI(request, "baselines/");
			// POST is only valid on the collection root. A request parameter computes a baseline
			// from a query, and otherwise the body is taken as the description.
			if (! ("".equals(rawURI) || "/".equals(rawURI))) {
				throw new HttpMethodNotAllowedException();
			}
			
			IResource baselineResource;
			String reqParam = request.getParameter("request"); 
			if (reqParam != null) {
				baselineResource = requestBaselineDescription(Http.Method.POST, request, response);
			} else {
				baselineResource = createBaselineDescription(request, response);
			}

			// GET and HEAD paths return null, so only a created baseline is recorded as a change
			// for polling clients.
			if (baselineResource != null) {
				try {
	                String consumerKey = ((IOAuthProviderService) getService(IOAuthProviderService.class)).getCurrentConsumer();
					((IPollingService) getService(IPollingService.class)).recordChange(baselineResource, consumerKey);
				} catch (TeamRepositoryException e) {
					throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError4"), e.getMessage()), e);
				}
			}
		} catch (JfsHttpException e) {
			handle(e, response);
		} catch (LicenseNotGrantedException e) {
			handle(new HttpForbiddenException(e.getMessage(), e), response);
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), response);
		} finally {
			resourceService.forgetCurrentConsumer();
            if( importMode ) {
                ItemWriteAccessController.resetCurrentThreadAllowedAccess( oldState );
            }
		}
	}

	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {		
        // PUT is never supported. Baselines are created by POST and cannot be replaced.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * POST or GET a new baseline request, save it if it is a POST
	 * 
	 * @param httpMethod The HTTP method to perform
	 * @param request
	 *            The servlet request containing the baseline description
	 * @param response
	 *            The servlet response (to provide status about results)
	 * @exception JfsHttpException
	 *                All HTTP status exceptions are handled this way
	 */
	private IResource requestBaselineDescription(Http.Method httpMethod, HttpServletRequest request, HttpServletResponse response)
			throws JfsHttpException
	{
		String reqParam = request.getParameter("request"); 
		String titleParam = request.getParameter("title");
		String descrParam = request.getParameter("description");
		
		URI requiredBaseline = null;
		String requiredParam = request.getParameter("required");
		if (requiredParam != null) {
			try {
				requiredBaseline = new URI(requiredParam);
			} catch (URISyntaxException e) {
				throw new HttpBadRequestException(e.getMessage());
			}
		}
		HttpBaselineRequest baselineRequest;
		try {
			baselineRequest = new HttpBaselineRequest(reqParam, getPublicRepositoryURL(), ((ITimeService)getService(ITimeService.class)).getCurrentTimeMillis());
		}
		catch (JfsHttpException e) {
			getLog().debug(NLS.bind("Ill-formed baseline request: {0}", reqParam), e);
			throw e;
		} catch (TeamRepositoryException e) {
			getLog().error(Messages.getServerString("BaselineService.InternalServerError5"), e);
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}

		try {
			switch (httpMethod) {
			case GET:
				PrintStream printStream = null;
				
				try {
					BaselineDescriptionModel model = new BaselineDescriptionModel((IJPIMappingService)getService(IJPIMappingService.class), 1);
					model.setTitle(titleParam);
					model.setDescription(descrParam);
					model.setIssued(baselineRequest.getDcIssued());
					model.setPreviousBaseline(requiredBaseline);
					model.setRequest(request.getQueryString());
					Http.setContentTypeAndCharset(response, ContentTypes.CT_APP_RDF_XML, "UTF-8");
					printStream = new PrintStream(response.getOutputStream(), false, "UTF-8");
					
					model.renderTop(printStream, false);
					/*
					 * There is no baseline for this as yet as it has not been saved. We just don't send "previous"
					 */
					computeIncludedResourceRevisions(baselineRequest, model, printStream, urlToJpi(getPublicRepositoryURL()));
					model.renderBottom(printStream);
					
				} 
				finally {
					if( printStream != null ) {
						printStream.close();
					}
				}
				response.getOutputStream().flush();
				// GET and HEAD of a computed baseline save nothing and return no resource.
				return null;
			case HEAD:
				response.getOutputStream().flush();
				return null;
			case POST:
				// Get the cached content service to persist as much as possible in memory
				ICachedContentService cachedContentService = (ICachedContentService) getService(ICachedContentService.class);
				
				// Build the model describing the new baseline
				BaselineDescriptionModel model = new BaselineDescriptionModel((IJPIMappingService)getService(IJPIMappingService.class), 0);
				model.setTitle(titleParam);
				model.setDescription(descrParam);
				model.setIssued(baselineRequest.getDcIssued());
				model.setPreviousBaseline(requiredBaseline);
				model.setRequest(request.getQueryString());
				
				// Reuses the variable declared in the GET case, since both cases share the scope
				// of the switch.
				printStream = null;
				CachedContent cachedContent = cachedContentService.createCachedContent(-1);
				try {
					try {
						
						OutputStream outputStream = cachedContent.getOutputStream();
						printStream = new PrintStream(outputStream, false, "UTF-8");
						model.renderTop(printStream);
						/*
						 * There is no baseline for this as yet as it has not been saved. We just don't send "previous"
						 */
						computeIncludedResourceRevisions(baselineRequest, model, printStream, getPublicRepositoryURL());
						model.renderBottom(printStream);
						
					} 
					finally {
						if( printStream != null ) {
							printStream.close();
						}
					}
	
					// Check there is a Name header and validate it
					String baselineID = checkHeaderName(request);
	
					// Now persist the resulting content
					return saveBaselineDescription(baselineID, ContentTypes.CT_APP_RDF_XML, "UTF-8", cachedContent, request, response);
				} 
				finally {
					// Finally get rid of the CachedContent mappings
					cachedContent.expired();
				}
			default:
				// Just to prevent future development from making mistakes we bomb here
				throw new HttpMethodNotAllowedException();
			}
		} catch (JfsHttpException e) {
			// Rethrown as is so that the IOException handler below does not wrap HTTP status
			// exceptions.
			throw e;
		} catch (IOException e) {
			getLog().error(Messages.getServerString("BaselineService.ErrorComputingBaselineDescription1"), e);
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	private IResource saveBaselineDescription(String baselineID, String contentType, String contentEncoding, CachedContent cachedContent, HttpServletRequest request,
			HttpServletResponse response) throws JfsHttpException
	{
		try {
			
			String contextURI = getContextURI(request);
            IContextManagerService contextManagerService = (IContextManagerService) getService(IContextManagerService.class);
            // The caller must belong to the context before anything is stored. Otherwise no
            // content or resource is created.
            boolean isAuthorized = contextManagerService.isUserInContextURL(contextURI);
            if(!isAuthorized) {
                throw new HttpForbiddenException(Messages.getServerString("BaselineService.UserNotAuthorizedInContext"));
            }

			// Pick up the content handle from JFS
			IContent content = saveContent(contentType, contentEncoding, cachedContent);
	
			// Now create an internal storage record for the JFS Baseline
			IResource resource = ((IHttpResourceService) getService(IHttpResourceService.class)).createApplicationStorageArea(true);
			
			// Now set the context of the resource
			resource.setContextUri(contextURI);
			// A context URI that the context manager does not know gives 403. With no context
			// header, the baseline is placed in the public context.
			if (contextURI != null) {
				UUID contextID = getContextId(contextURI);
				
				// An unknown context URI is refused here even though the membership check above
				// passed.
				if (contextID == null) {
					throw new HttpForbiddenException(Messages.getClientString("BaselineService.UserNotAuthorizedInContext"));
				}
				resource.setContextId(contextID);
			}
			else {
				// Baselines posted without a context header are readable in the public context.
				resource.setContextId(IContext.PUBLIC);
			}
			
			// Assign the URI - the name or the content UUID
			resource.setUri("baselines/" + (baselineID == null ? content.getContentId().getUuidValue() : baselineID));
			
			// Link the stored content into this resource
			resource.setContent(content);
	
			// Set the content type to be whatever was posted
			resource.setContentType(contentType);
	
			// Mark the resource as not archived
			resource.setArchived(false);
	
			// Now store this.. anything wrong will be thrown as an appropriate
			// exception
			resource = ((IHttpResourceService) getService(IHttpResourceService.class)).saveResource(resource);
	
			// Our job in the end is to record what URL and the Etag we are
			// returning as well as the status code
			String location = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append(resource.getUri()).toString();
			response.setHeader("Location", location);
	
			// Add the ETag and Last-Modified headers
			HttpResourceUtil.setETag(response, resource, getMappingsEtag());
			HttpResourceUtil.setLastModified(response, resource);
	
			// Respond with 202 (Accepted)
			response.setStatus(HttpServletResponse.SC_ACCEPTED);
			return resource;
		}
		catch (JfsHttpException e) {
			throw e;
		}
		catch (IOException e) {
			getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e);
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage()), e);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage());
		} catch (TeamRepositoryException e) {
			getLog().error(Messages.getServerString("BaselineService.InternalServerError3"), e);
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("BaselineService.InternalServerError3"), e.getMessage()), e);
		}
	}
	
	/**
	 * Creates the content object inside the Team Server
	 * 
	 * @param contentType
	 *            The content type
	 * @param contentEncoding
	 *            The encoding of the content
	 * @param cachedContent
	 *            The actual content of the translated description
	 * @return Then handle to the saved IContent object in the JFS
	 * @throws TeamRepositoryException
	 *             Thrown by Team Repository
	 * @throws IOException
	 *             Thrown by input/output
	 */
	private IContent saveContent(String contentType, String contentEncoding, CachedContent cachedContent) throws TeamRepositoryException, IOException {

		// Call the service that interfaces to JFS
		return ((IHttpResourceService) getService(IHttpResourceService.class)).saveContent(contentType, contentEncoding, null,
				cachedContent.getLength(), cachedContent);
	}

	/**
	 * If the mapping service fails, the URL is returned unchanged.
	 */
	protected String urlToJpi(String url) {
		try {
			return ((IJPIMappingService) getService(IJPIMappingService.class)).urlToJpi(url);
		} catch (TeamRepositoryException e) {
		}
		return url;
	}

	/**
	 * Checks the Accept header against the content-type
	 * 
	 * @param request The servlet request for generating HTTP query strings
	 * @param resource
	 * @throws HttpUnsupportedMediaTypeException
	 */
	private void validateAcceptsHeader(HttpServletRequest request, IResource resource) throws HttpUnsupportedMediaTypeException {

		String requestContentTypes = request.getHeader("Accept");
		if (requestContentTypes != null) {

			// A missing Accept header accepts anything. Otherwise the stored content type must
			// match one of the accepted types, or the request gets 415.
			boolean foundContentType = ContentTypes.isContentTypeMatch(resource.getContentType(), requestContentTypes);
			if (!foundContentType) {
				throw new HttpUnsupportedMediaTypeException();
			}
		}
	}

    ///////////////////////////////////////////////////////////////////////////
    //
    // ClusterEnabledService
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Sends status information about the number of baseline resources for which the 
     * actual progress information in the grid has not yet been updated.
     * 
     * @param consumerKey The consumerKey that has been used to do a progress request.
     * @return True if the progess info has been successfully send into the grid, false if not.
     */
    @Override
    public boolean sendProgressIntoTheGrid(String consumerKey) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(output);
        String progressInfo = null;
        try {
            ((IHttpIndexingService)getService(IHttpIndexingService.class)).renderBaselineProgress(printStream, consumerKey);
            // The progress text is decoded with the platform default charset, the same one the
            // PrintStream used to encode it.
            progressInfo = new String(output.toByteArray());
        } 
        catch (HttpBadRequestException e) {
            getLog().error(Messages.getServerString("BaselineService.ErrorReportingStatus"), e);
            return false;
        }
        finally {
            if (printStream != null) {
                printStream.flush();
                printStream.close();
            }
        }

        IIndexingProgressService indexingProgressService = (IIndexingProgressService) getService(IIndexingProgressService.class);
        try {
             // Progress is published under this node's ID. False from the service is reported to
             // the caller as a failed send.
             if (indexingProgressService.sendProgressInfo(getLocalNodeId(), IIndexingProgressService.TYPE.BASELINE, progressInfo)) {
                 return true;
            }
        } 
        catch (TeamRepositoryException e) {
            getLog().error(Messages.getServerString("BaselineService.ErrorReportingStatus"), e);
            return false;
        }

        return false;
        
    }
    
	///////////////////////////////////////////////////////////////
	//
	// IIteratorDataProvider
	//
	///////////////////////////////////////////////////////////////
	public IIteratorDataProvider.IteratorData getIteratorData (
			String uri,
            String currentConsumer,
			UUID contextId,
            boolean excludeArchived) throws TeamRepositoryException {
		
		Object[] queryParameters = (Object[])null;
        int count = 0;
        IItemQuery query = null;
        
        // Only a null URI yields a count and a query. Any other URI gives zero items and no query.
        if (uri == null) {
            // Request is for all baselines items
            count = Queries.count(
	            (IServerQueryService)getService(IServerQueryService.class),
	            Queries.getAllJFSBaselinesCount( currentConsumer, excludeArchived ),
	            IQueryService.EMPTY_PARAMETERS);
            // The count query and this query take the same consumer and archive filter, so the
            // count matches what is iterated.
            query = Queries.getAllJFSBaselinesQuery(currentConsumer, false, excludeArchived);
        }
        
        IteratorData data = new IteratorData();
        data.nbItems = count;
        data.itemQuery = query;
        data.queryParameters = queryParameters;
        
        return data;
	}
	
	public void handleMigrationException(JfsHttpException e,
			HttpServletResponse response) throws IOException {

		handle (e, response);		
	}
	
	public UUID getContextIdForMigrationIterator (
			String contextURI )
			throws TeamRepositoryException {
		// Always null here. Migration iteration is not scoped to a context.
		return null;
	}
	
	public String getIteratorServiceBaseUrl() {
		 
		return ITERATOR_SERVICE_BASE_URL;
	}

	public void buildIteratorFeed (
			String storageAreaUri,
			HttpServletRequest request, 
			HttpServletResponse response) 
	throws IOException {

        IIteratorService iteratorService = (IIteratorService) getService(IIteratorService.class);
		iteratorService.buildIteratorFeed(storageAreaUri, request, response, this);
	}
	
	/**
	 * Always false. Iteration over baselines is never scoped to a context.
	 */
	public boolean isContextSupported() throws TeamRepositoryException {
	    return false;
	}
}
