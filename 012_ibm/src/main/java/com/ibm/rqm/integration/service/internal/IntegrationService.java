package com.ibm.rqm.integration.service.internal;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.http.util.HTTPUtil;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IProcessInfoProvider;
import com.ibm.rqm.integration.common.IRetryableURIHandler;
import com.ibm.rqm.integration.common.ISchemaEnhancer;
import com.ibm.rqm.integration.common.ISettingsHandler;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.IntegrationServiceURI;
import com.ibm.rqm.integration.service.Messages;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Info;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.history.IHistoryFeedService;
import com.ibm.rqm.integration.service.history.IHistoryService;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.process.deployment.rest.IServerInfoRestService;
import com.ibm.rqm.service.util.URLUtil;
import com.ibm.rqm.xml.service.IJAXBContextService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

public class IntegrationService extends TeamRawService implements IIntegrationService , IntegrationFrameworkConstants {

	/**
	 * Guest contributor handle, fetched lazily by getGuestHandle and then reused; if the lookup
	 * fails it stays null and the lookup is attempted again on the next call.
	 */
	private IContributorHandle guestHandle = null;

    /**
     * Configuration property keys read by updateConfiguration, except PROPERTY_FILE_VERSION_NAME,
     * which is the version entry handleSettingsRequest writes into and strips out of settings
     * properties files.
     */
    public static final String MAX_FEED_ENTRY_PROPERTY = "feed.maxentries"; //$NON-NLS-1$
    public static final String MAX_UPLOAD_FEED_ENTRIES_PROPERTY = "max.upload.feed.entries"; //$NON-NLS-1$
    public static final String MAX_UPLOAD_FILE_SIZE = "upload.maxfilesize"; // $NON-NLS-1$
    public static final String FEED_EXPIRY_PROPERTY = "feed.expiry"; //$NON-NLS-1$
    public static final String XSS_PROTECTION_PROPERTY = "xss.protection"; //$NON-NLS-1$
    public static final String FORMAT_XML_PROPERTY = "xml.format"; //$NON-NLS-1$
    public static final String TIDY_GET_PROPERTY = "tidy.get"; //$NON-NLS-1$
    public static final String MAX_READ_LIMIT = "max.request.body"; //$NON-NLS-1$
    public static final String PROPERTY_FILE_VERSION_NAME = "com.ibm.rqm.version"; //$NON-NLS-1$
    public static final String DATA_PREFETCH_PROPERTY = "service.data.prefetch"; //$NON-NLS-1$

    /**
     * Upper bounds: updateConfiguration clamps the configured feed entry count to MAX_ENTRIES and
     * the upload feed entry count to MAX_UPLOAD_FEED_ENTRIES.
     */
    public static final int OLD_MAX_ENTRIES = 1000;
    public static final int MAX_ENTRIES = 512;
    public static final int MAX_UPLOAD_FEED_ENTRIES = 10000;

    /**
     * These values are static, so every instance of this service shares one set; each run of
     * updateConfiguration overwrites all of them except richtextMaxLength, which keeps its
     * previous value when its property is absent. maxFileUploadSize starts at MAX_ENTRIES (512)
     * but is then read from its own property without a cap.
     */
    protected static int maxFeedEntries = MAX_ENTRIES; // default to 512
    protected static int maxUploadFeedEntries = MAX_UPLOAD_FEED_ENTRIES; // default to 10K
    protected static int maxFileUploadSize = MAX_ENTRIES;

    /**
     * Kilobytes, not bytes: handleRequest multiplies this by 1024, so the default 2048 becomes a
     * read limit of 2,097,152 for the buffered PUT body.
     */
    protected static int maxReadLimitKb = 2048; // default to 2MB (2*1024)
    protected static int feedExpiry = 30;
    protected static boolean xssProtection = false; // filter out malicious javascript
    protected static boolean formatXml = false; // format returned xml property
    protected static boolean tidyGet = false; // tidy up html on GET
    protected static long richtextMaxLength = Long.MAX_VALUE; // Maximum length of a Richtext string.
    protected static boolean dataPrefetch = false; // data prefetch is disabled by default

    /**
     * Created once in activate and used by handleHistoryRequest and handleSchemaRequest to parse
     * and serialize DOM documents.
     */
    protected DOMImplementationLS lsimpl;
    protected DocumentBuilder documentBuilder;

    /**
     * Path segment placed between the public repository URL and the interface name in every URL
     * this class builds.
     */
    private static final String PATH_SERVICE = "service"/* DO NOT NLS - This un-translatable token is used for a URI reference do not translate */;

    private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.integration.service"/* DO NOT NLS - Used for tracing do not translate */);
    private static final java.lang.Class<IntegrationService>CLAZZ=IntegrationService.class;

    /**
     * Extension point ids scanned by getSchemaEnhancers and getProcessInfoProvider respectively.
     */
    private static final String schemaEnhancerExtensionPointId = "com.ibm.rqm.integration.service.schemaEnhancer"; //$NON-NLS-1$

    private static final String processInfoProviderExtensionPointId = "com.ibm.rqm.integration.service.processInfoProvider"; //$NON-NLS-1$

    /**
     * Enhancers per schema target namespace; a list, possibly empty, is stored on the first
     * lookup, so the registry is scanned once per namespace.
     */
    private static ConcurrentHashMap<String, List<ISchemaEnhancer>> schemaEnhancers = new ConcurrentHashMap<String, List<ISchemaEnhancer>>();

    /**
     * Started provider descriptors per profile; only profiles that were found are stored, so a
     * profile with no provider rescans the registry on every request.
     */
    private static ConcurrentHashMap<String, IExtensionServiceElementDescriptor<IProcessInfoProvider>> processInfoProviders = new ConcurrentHashMap<String, IExtensionServiceElementDescriptor<IProcessInfoProvider>>();

    /**
     * Schema location per profile, filled as a side effect of getProcessInfoProvider; that is why
     * handleProcessInfoRequest resolves the provider before reading this map.
     */
    private static ConcurrentHashMap<String, String> processInfoProviderSchemas = new ConcurrentHashMap<String, String>();

    /**
     * Letters only, matched against the whole string by createFeedURI: "testcase" passes, while
     * "test_case" or "test1" are rejected.
     */
    private final Pattern resourceTypePattern = java.util.regex.Pattern.compile("[A-Za-z]+"); //$NON-NLS-1$

    /**
     * Slash, fully qualified interface name, slash; handleRequest searches the raw request URI for
     * it so the resource path can be found whatever context path precedes it.
     */
    private static final String SERVICE_NAME_SEGMENT = "/" /* DO NOT NLS */ + IIntegrationService.class.getName() + "/" /* DO NOT NLS */;

    /**
     * Starts the URI handler and settings handler registry readers, loads configuration, then
     * prepares the DOM tools. The builder must be namespace-aware because handleSchemaRequest
     * finds imports with getElementsByTagNameNS, which only matches elements parsed with
     * namespaces; the LS 3.0 feature supplies the serializers that write history feeds and
     * schemas.
     */
    @Override
    protected void activate()
    {
    	com.ibm.rqm.integration.service.internal.URIHandlerRegistryReader.getInstance().start();
    	com.ibm.rqm.integration.service.internal.SettingsHandlerRegistryReader.getInstance().start();
    	updateConfiguration();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try {
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.trace(CLAZZ, "activate"/*ENU: Error while creating DOM builder*/, "DOCUMENT_BUILDER_ERROR" /* DO NOT NLS */, e);
        }

        DOMImplementation domImpl = documentBuilder.getDOMImplementation();
        lsimpl = (DOMImplementationLS) domImpl.getFeature("LS" /* DO NOT NLS */, "3.0" /* DO NOT NLS */);
    }

    /**
     * GET entry point: times the request for PerfLog and maps permission and license refusals to
     * 403 and other repository failures to 500 through http500return; only GET catches
     * LicenseNotGrantedException.
     */
    @Override
	public void perform_GET(final String uri, final HttpServletRequest request, final HttpServletResponse response)throws IOException {
        try {
        	long start = System.currentTimeMillis();
        	handleRequest("GET" /* DO NOT NLS */, uri, request, response);
        	// Duration is recorded only when handleRequest returns normally; a thrown exception
        	// skips the perf log.
        	if(PerfLog.isEnabled()) {
        		PerfLog.log("IntegrationService.perform_GET"/* DO NOT NLS */, System.currentTimeMillis() - start);
        	}
        }
        catch (IPermissionService.PermissonNotGrantedException e) {
    		logger.trace(CLAZZ, "perform_GET"/*ENU: No trace message */, "" /* DO NOT NLS */, e);
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        catch (LicenseNotGrantedException e) {
    		logger.trace(CLAZZ, "perform_GET"/*ENU: No trace message */, "" /* DO NOT NLS */, e);
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        catch (TeamRepositoryException e) {
        	http500return(request, response, e, "perform_GET");
        }
    }

    /**
     * Logs a warning carrying the verb, full request URL and 500, then serializes the error only
     * if the response is not yet committed, because once headers are sent no new status can be
     * written; a handler that fails mid-write leaves its partial output as it is.
     */
    protected void http500return(final HttpServletRequest request,
                                 final HttpServletResponse response,
                                 final Exception e,
                                 final String method)
                                 throws IOException
    {
        int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        logger.warning(CLAZZ, method, e,
                       com.ibm.rqm.integration.service.constants.Warning.HTTP_ERROR_RESPONSE_WARNING.id(),new Object[] { request.getMethod(),
                                                    HTTPUtil.getRequestUrl(request),
                                                    status });
        if(!response.isCommitted()) {
        	ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
        }
    }

    /**
     * PUT, DELETE and POST share this mapping: permission refusal becomes 403 and any other
     * repository failure becomes 500.
     */
    @Override
	public void perform_PUT(final String uri, final HttpServletRequest request, final HttpServletResponse response)throws IOException {
        try {
            handleRequest("PUT" /* DO NOT NLS */, uri, request, response);
        }
        catch (IPermissionService.PermissonNotGrantedException e) {
    		logger.trace(CLAZZ, "perform_PUT"/*ENU: No trace message */, "" /* DO NOT NLS */, e);
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        catch (TeamRepositoryException e) {
        	http500return(request, response, e, "perform_PUT");
        }
    }

    @Override
	public void perform_DELETE(final String uri, final HttpServletRequest request, final HttpServletResponse response)throws IOException {
        try {
            handleRequest("DELETE" /* DO NOT NLS */, uri, request, response);
        }
        catch (IPermissionService.PermissonNotGrantedException e) {
    		logger.trace(CLAZZ, "perform_DELETE"/*ENU: No trace message */, "" /* DO NOT NLS */, e);
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        catch (TeamRepositoryException e) {
        	http500return(request, response, e, "perform_DELETE");
        }
    }

    @Override
	public void perform_POST(final String uri, final HttpServletRequest request, final HttpServletResponse response)
                                              throws IOException
    {
        try {
            handleRequest("POST" /* DO NOT NLS */, uri, request, response);
        } catch (IPermissionService.PermissonNotGrantedException e) {
    		logger.trace(CLAZZ, "perform_POST"/*ENU: No trace message */, "" /* DO NOT NLS */, e);
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        } catch (TeamRepositoryException e) {
        	http500return(request, response, e, "perform_POST");
        }
    }

    /**
     * HEAD has no dedicated catch for permission refusal; only TeamRepositoryException is turned
     * into a 500 here.
     */
    @Override
	public void perform_HEAD(final String uri, final HttpServletRequest request, final HttpServletResponse response)throws IOException {
        try {
            handleRequest("HEAD" /* DO NOT NLS */, uri, request, response);
        }
        catch (TeamRepositoryException e) {
        	http500return(request, response, e, "perform_HEAD");
        }
    }

    /**
     * Routes the four extension verbs through handleRequest, each with its own label for the
     * warning log; any other verb goes to the superclass.
     */
    @Override
	public void perform_other(final String method, final String uri, final HttpServletRequest request, final HttpServletResponse response)throws IOException {
        if ("LOCK" /* DO NOT NLS */.equals(method) || "UNLOCK" /* DO NOT NLS */.equals(method)) {
            try {
                handleRequest(method, uri, request, response);
            } catch (TeamRepositoryException e) {
            	http500return(request, response, e, "perform_other LOCK/UNLOCK");
            }
        } else if ("SNAPSHOT" /* DO NOT NLS */.equals(method)) {
            try {
                handleRequest(method, uri, request, response);
            } catch (TeamRepositoryException e) {
            	http500return(request, response, e, "perform_other SNAPSHOT");
            }
        } else if ("PROPFIND" /* DO NOT NLS */.equals(method)) {
            try {
                handleRequest(method, uri, request, response);
            } catch (TeamRepositoryException e) {
            	http500return(request, response, e, "perform_other PROPFIND");
            }
        } else {
            super.perform_other(method, uri, request, response);
        }
    }

    /**
     * Returns the cached guest handle or fetches it by the GUEST user id; on failure the stack
     * trace is printed and null is returned.
     */
    private IContributorHandle getGuestHandle() {
        if (guestHandle != null) {
            return guestHandle;
        }
        IContributorService cService;
        try {
            cService = getService(IContributorService.class);
            guestHandle = (IContributorHandle) cService.fetchContributorByUserId("GUEST" /* DO NOT NLS */);
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
        return guestHandle;
    }

    /**
     * Looks up the handler registered for a resource type and verb; a null result is turned into a
     * 501 or an exception by the callers.
     */
    public IURIHandler<?> getHandler(final String uri, final String method)
    {
    	URIHandlerRegistryReader reader = com.ibm.rqm.integration.service.internal.URIHandlerRegistryReader.getInstance();
    	IURIHandler<?> uriHandler = reader.getURIHandler(uri, method);
		return uriHandler;
    }

    /**
     * Authenticates, validates and parses the request path, checks permissions, then dispatches by
     * request type; the uri parameter is replaced by the path taken from the raw request URI
     * whenever the service name segment is found there.
     */
    protected void handleRequest(String method,
                                 String uri,
                                 final HttpServletRequest request,
                                 final HttpServletResponse response)
                                 throws IOException,
                                        TeamRepositoryException
    {
    	if(logger.isTraceEnabled()) {
    		logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, new StringBuilder()
    					.append("request: " /* DO NOT NLS */)
    					.append(method)
    					.append(' ')
    					.append(HTTPUtil.getRequestUrl(request))
    					.toString());
    	}

    	long start = System.currentTimeMillis();

		// For a request URI ending in "/<interface name>/resources/alias/testcase?x=1",
		// getRequestURI gives the encoded path without "?x=1", and the substring below yields
		// "resources/alias/testcase".
		String requestUri = request.getRequestURI(); // this is URL Encoded, may contain context path, doesn't contain query
		int serviceNameSegmentIndex = requestUri.indexOf(SERVICE_NAME_SEGMENT);
		// If the service name segment is absent, the uri passed in by the caller is used as given
		// and is not decoded here.
		if (serviceNameSegmentIndex != -1) {
			uri = requestUri.substring(serviceNameSegmentIndex + SERVICE_NAME_SEGMENT.length());
			String[] uriSegments = uri.split( "/"/* DO NOT NLS */);
			// Checks segments in order: the first segment accepted by either Util check ends the
			// loop early, and the first segment failing both validity checks logs a warning and
			// ends it; the request carries on in every case.
			for (String uriSegment : uriSegments) {
				if (Util.isReqPro(uriSegment)
						|| Util.isDoors(uriSegment)) {
					// ReqPro and DOORS segments are not validated
					break;
				}
				// treat '+' as an encoded space
				uriSegment = uriSegment.replaceAll("\\+"/* DO NOT NLS */, "%20"/* DO NOT NLS */);
				// Empty branch: a valid segment simply lets the loop move on to the next one.
				if (Util.isValidUriSegment(uriSegment) || Util.isValidInternalId(uriSegment)) {
				} else {
					logger.warning(CLAZZ, "handleRequest"/* DO NOT NLS */, Warning.INVALID_URI_SEGMENT_WARNING.id() /*"invalid URI segment \"{0}\" (full URI {1})"*/, new Object[]{uriSegment, uri});
					break;
				}
			}
			// Decoding happens after validation, so the checks see the encoded form; URLDecoder
			// also turns any remaining '+' into a space.
			uri = URLDecoder.decode(uri, "UTF-8" /* DO NOT NLS */);
		}
        // Unauthenticated callers and the guest contributor both get 401, and this runs before the
        // verb check, so they never see a 501.
        IContributorHandle contributorHandle = getAuthenticatedContributor();
        if (contributorHandle == null
            || contributorHandle.getItemId().getUuidValue().equals(getGuestHandle().getItemId().getUuidValue())) {
        	response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        // Check for the valid request method
        if (!"HEAD" /* DO NOT NLS */.equals(method) && // Support HEAD for checking if content exists
            !"GET" /* DO NOT NLS */.equals(method) && // Support GET to fetch the individual resources
            !"PUT" /* DO NOT NLS */.equals(method) && // Support PUT to update individual resources and HTTP atomic update
            !"POST" /* DO NOT NLS */.equals(method) && // Support POST to create new resources and HTTP atomic create

            !"DELETE" /* DO NOT NLS */.equals(method) &&
            !"LOCK" /* DO NOT NLS */.equals(method) &&
            !"UNLOCK" /* DO NOT NLS */.equals(method) &&
            !"SNAPSHOT" /* DO NOT NLS */.equals(method) &&
            !"PROPFIND" /* DO NOT NLS */.equals(method)) {

        	// Any verb outside the list above is answered with 501 before the path is parsed.
        	response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            return;
        }

        IProjectAliasService aliasService = getService(IProjectAliasService.class);
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // A fresh parser is built for each request from the alias and item services; a parse
        // failure is traced and answered with 400.
        IntegrationServiceURI integrationServiceUri = new IntegrationServiceURI(aliasService, itemService);

        Map<String, String[]> parameterMap = request.getParameterMap();
        try {
            integrationServiceUri.parse(uri, parameterMap);
        } catch (IntegrationServiceURIException e) {
    		logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, Info.INVALID_REQUEST_INFO.id()/*Invalid request*/, e);//$NON-NLS-1$
        	response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // set request URL
        StringBuilder repositoryURL = new StringBuilder(getPublicRepositoryURL());
        // The absolute request URL is rebuilt from the public repository URL plus "service/", the
        // interface name and the decoded path, so it reflects the public address rather than the
        // address the request arrived on.
        repositoryURL.append("service/" /* DO NOT NLS */); //$NON-NLS-1$
        repositoryURL.append(IIntegrationService.class.getName());
        repositoryURL.append("/" /* DO NOT NLS */); //$NON-NLS-1$
        repositoryURL.append(uri); //$NON-NLS-1$
        integrationServiceUri.setRequestURL(repositoryURL.toString());

    	if(logger.isTraceEnabled()) {
    		logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, new StringBuilder()
					.append("request: " /* DO NOT NLS */)
	    			.append(method)
	    			.append(' ')
	    			.append(integrationServiceUri.getRequestType())
	    			.append(' ')
	    			.append(integrationServiceUri.toString(true))
					.toString());
    	}

        try {
            // Permission is checked for the transport verb before any dispatch; a refusal ends the
            // request here after the perf log.
            checkMethodPermissions(integrationServiceUri, method);
        } catch (IPermissionService.PermissonNotGrantedException e) {
        	logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, "" /* DO NOT NLS */, e);

            // Web uploads get the refusal as a small HTML page with status 413 so the upload page
            // can show it; other requests get a plain 403.
            if (integrationServiceUri.isWebUpload()) {
                // so user can see the response
                String content =
                                 NLS.bind("<html><body>File Upload Response:{0},{1}</body></html>" /*ENU: No trace message */,
                                          HttpServletResponse.SC_FORBIDDEN,
                                          Messages.getClientString("Integration_PostHandler_10"));

                response.setContentType("text/html"); //$NON-NLS-1$
                // Content length is the UTF-8 byte count, which can differ from the character
                // count for translated message text.
                response.setContentLength(content.getBytes("UTF-8").length); //$NON-NLS-1$
                response.setStatus(413);

                PrintWriter printWriter = response.getWriter();
                printWriter.write(content);
                printWriter.flush();
            } else {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
            }
            if(PerfLog.isEnabled()) {
            	PerfLog.log(integrationServiceUri.getResourceType(), IntegrationService.class.getSimpleName() + '.' + "handleRequest"/*ENU: Method name for log */, System.currentTimeMillis() - start);
            }
            return;

        }

        // The order of these branches matters: the settings case is a PROJECT request whose
        // resource type is "settings", and RESOURCES is only redirected when needsRedirection is
        // true, otherwise it falls through to the generic handler branch.
        IIntegrationServiceURI.RequestType requestType = integrationServiceUri.getRequestType();
        String resourceType = integrationServiceUri.getResourceType();
        if (requestType == IIntegrationServiceURI.RequestType.PROJECT && "settings".equals(resourceType)) /* DO NOT NLS */ {
            // Settings receives the verb so it can choose between read, write and 405.
            handleSettingsRequest(integrationServiceUri, request, response,method);
        } else if (requestType == IIntegrationServiceURI.RequestType.SCHEMA) {
            handleSchemaRequest(integrationServiceUri, request, response);
        } else if (requestType == IIntegrationServiceURI.RequestType.HISTORY) {
            handleHistoryRequest(integrationServiceUri, request, response);
        } else if (requestType == IIntegrationServiceURI.RequestType.UUID) {
            handleUUIDRequest(response);
        } else if (requestType == IIntegrationServiceURI.RequestType.ATTACHMENT) {
            // attachments can only be fetched
            if (!"GET" /* DO NOT NLS */.equals(method)) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // Attachments use the handler registered for GET; no handler gives 501 and a
            // PermissionDeniedException from it gives 403.
            IURIHandler<?> uriHandler = getHandler(resourceType, method);
            if (uriHandler != null) {
                try {
                    uriHandler.handle(integrationServiceUri, request, response);
                } catch (PermissionDeniedException e) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        } else if (requestType == IIntegrationServiceURI.RequestType.RESOURCES && integrationServiceUri.needsRedirection()) {
            // sendRedirect answers with a 302 to the location computed by the parsed URI.
            response.sendRedirect(integrationServiceUri.getRedirection());
        } else if (requestType == IIntegrationServiceURI.RequestType.PROCESS_INFO) {
            handleProcessInfoRequest(integrationServiceUri, request, response);
        } else {
        	// X-Method-Override replaces the verb for permission checks and handler lookup, and
        	// permissions are checked again because the earlier check used the transport verb; a
        	// POST carrying the header value DELETE is checked for the archive action and routed
        	// to the DELETE handler.
        	String httpMethodOverride = request.getHeader("X-Method-Override"/*ENU: HTTP Method override request header*/);
        	if(httpMethodOverride != null) {
        		method = httpMethodOverride;
        		try {
        			checkMethodPermissions(integrationServiceUri, method);
        		} catch (IPermissionService.PermissonNotGrantedException e) {
        			logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, "" /* DO NOT NLS */, e);
        			response.sendError(HttpServletResponse.SC_FORBIDDEN);
        			return;
        		}
        	}
            IURIHandler<?> uriHandler = getHandler(resourceType, method);
            if (uriHandler != null) {
                try {	
		            // A PUT with an id runs in a bucket-locked transaction with retries; PUT
		            // without an id falls to the plain handler call below.
		            if ("PUT" /* DO NOT NLS */.equals(method) && integrationServiceUri.getId() != null) {
		            	// Kilobytes to bytes, for example 2048 * 1024 = 2,097,152.
		            	int readLimit = getMaxReadLimit() * 1024;
		            	final IIntegrationServiceURI integrationServiceUriFinal = integrationServiceUri;
		            	// Wraps the request so its body is buffered up to readLimit and can be
		            	// rewound for each retry.
		            	final ResettableHttpServletRequest resettableRequest = new ResettableHttpServletRequest(request, readLimit);
                    try {
		            	// The project area, resource type and id are passed along with the
		            	// runnable on each attempt.
		            	IBucketLockService bucketLockService = getService(IBucketLockService.class);
		            		// retry retryable failures, at most 10 attempts
		            		for(int count=0; count < 10; count++ ) {
		            			// Traced once per attempt with the zero-based attempt count.
		            			logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, " !!!!! integration bucketlock CALL - " + uri + " - "/*ENU: No trace message */ + count);
		            			try {
							// The anonymous runnable calls the handler with the rewindable
							// request, not the original, so every attempt reads the body from the
							// start.
							bucketLockService.runInTransactionS(new ITransactionRunnable<Object>() {
					    	
		            				public Object run() throws TeamRepositoryException {
		            					uriHandler.handle(integrationServiceUriFinal, resettableRequest, response);
		            					return null;
		            				}
		            			},integrationServiceUri.getProjectAreaHandle(), resourceType, integrationServiceUri.getId());
                                    // The buffer is flushed only after the transaction has
                                    // returned, and the loop then stops.
                                    postTransactionHandle(request, response);
                                    break;
		            			} catch(TeamRepositoryException teamRepositoryException) {

                                    // A failure is retried if TransactionUtils treats it as
                                    // retryable or if a handler implementing IRetryableURIHandler
                                    // asks for a retry.
                                    boolean retryException = false;
                                    if(uriHandler instanceof IRetryableURIHandler) {
                                        retryException = ((IRetryableURIHandler)uriHandler).shouldRetryOnException(teamRepositoryException);
                                    }
		            				boolean retryableException = TransactionUtils.isRetryableException(teamRepositoryException) || retryException;
		            				if(retryableException) {	
		            					logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, "!!!!!caught " + teamRepositoryException.getClass().getName());
		            					// count 9 is the tenth attempt, so after ten retryable
		            					// failures the last one is wrapped in a new exception and
		            					// thrown, which perform_* turn into a 500.
		            					if(count == 9) {
		            						logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, " !!!!! Retryable Exception threshold - " + uri + " - "/*ENU: No trace message */ + count);
                                            throw new TeamRepositoryException("Exceeded Retryable Exception retry threshold"/*ENU: No trace message*/,teamRepositoryException);
		            					} else {
		 
		            						logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, " !!!!!RETRY Retryable Exception - " + uri + " - "/*ENU: No trace message */ + count);
		            						try {
		            							// Rewinds the buffered body before the next attempt;
		            							// if that fails the body cannot be replayed, so the
		            							// request is aborted with a TeamRepositoryException
		            							// carrying the read limit and URI.
		            							resettableRequest.reset();
		            						} catch (IOException e) {
		            							String msg = "IOException reseting the request after Retryable Exception - readlimit was "/*ENU: No trace message*/ + readLimit + " characters and URI = "/*ENU: No trace message*/ + uri;
		            							logger.trace(CLAZZ, "handleRequest"/*ENU: No trace message */, msg);
		            							throw new TeamRepositoryException(msg,e);
		            						}															
		            					} 
		            				} else {
		            					// Non-retryable failures are rethrown unchanged on the
		            					// first occurrence.
		            					throw teamRepositoryException;
		            				}
		            			}
                                catch (EndTransactionException endTransactionException) {
                                    // A handler can throw EndTransactionException to stop at once,
                                    // with no retry and no postTransactionHandle call.
                                    break;
                                }
		            		}
                    } finally {
                        // Runs whether the loop succeeded, ran out of attempts or threw, so the
                        // wrapped request is always given its deferred close.
                        resettableRequest.deferredClose();
                    }
		            }
		            else if ("schema" /* DO NOT NLS */.equals(integrationServiceUri.getMetadata())){
		            	// For schema metadata the handler's schema location is parsed as an
		            	// integration URI and served by handleSchemaRequest; a handler without one
		            	// gives 404.
		            	String schemaLocation = uriHandler.getSchemaLocation();
		            	if (schemaLocation == null) {
		            		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		            	}
		            	else {
		            		IIntegrationServiceURI schemyUri = new IntegrationServiceURI(getService(IProjectAliasService.class),
		            				getService(IRepositoryItemService.class));
		            		schemyUri.parse(schemaLocation);
		            		handleSchemaRequest(schemyUri, request, response);

		            	}
		            }
		            else {
                        try {
                            // EndTransactionException is swallowed here, so the POST flush below
                            // still runs when nothing has been committed yet.
                            uriHandler.handle(integrationServiceUri, request, response);
                        } catch (EndTransactionException endTransactionException) {
                            //no-op
                        }
                        if("POST".equals(method) && !response.isCommitted()) { /* DO NOT NLS */
                            // Flushing commits status and headers; it is skipped when the handler
                            // has already committed the response.
                            postTransactionHandle(request, response);
                        }
		            }
                } catch (PermissionDeniedException e) {
                    // Covers every branch inside the handler block, including the PUT transaction
                    // path.
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                }
            } else {
                // No handler registered for this resource type and verb.
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        }

        // Reached by every path that did not return early; the early returns before the permission
        // check are not timed.
        if(PerfLog.isEnabled()) {
        	PerfLog.log(resourceType, IntegrationService.class.getSimpleName() + '.' + "handleRequest"/*ENU: Method name for log */, System.currentTimeMillis() - start);
        }
    }

    /**
     * Unchecked signal a handler can throw to end processing; handleRequest stops the PUT retry
     * loop on it and swallows it for other verbs, so it never reaches the caller as an error.
     */
    public static class EndTransactionException extends RuntimeException {

        private static final long serialVersionUID = 3878937473165586466L;
    }

	/**
	 * Writes a newly generated UUID as plain text with no-cache, so each request sees a fresh
	 * value rather than a cached one.
	 */
	protected void handleUUIDRequest(HttpServletResponse response) throws IOException {
		UUID uuid = UUID.generate();
		response.setContentType("text/plain" /* DO NOT NLS */);
		response.setHeader("Cache-Control" /* DO NOT NLS */, "no-cache" /* DO NOT NLS */);
		response.getOutputStream().print(uuid.getUuidValue());
		response.getOutputStream().flush();
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Serves an Atom history feed, either for every item of the resource type or for a single
	 * item; unsupported cases answer 501 and a missing item answers 404.
	 */
	protected void handleHistoryRequest(IntegrationServiceURI uri,
                                        HttpServletRequest request,
                                        HttpServletResponse response) throws IOException, TeamRepositoryException {
        // The handler is looked up for GET whatever the request verb, since it is only used to
        // resolve item types and items.
        IURIHandler<?> uriHandler = getHandler(uri.getResourceType(), "GET" /* DO NOT NLS */);
        if (uriHandler == null) {
        	logger.trace(CLAZZ, "handleHistoryRequest"/*ENU: No trace message */, Info.HISTORY_REQUEST_INFO.id()/*History request for unimplemented resource type*/);
            response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            return;
        }

        Document historyFeed = null;
        // A null or empty id selects the feed covering all items of the handler's item type in the
        // project area.
        if (uri.getId() == null || uri.getId().equals("" /* DO NOT NLS */)) {

            // get feed for all resources of a given type
            IHistoryService historyService = getService(IHistoryService.class);
            // With no history providers for the item type there is nothing to build a feed from,
            // hence 501.
            if ((historyService.getHistoryProviders(uriHandler.getItemType())).length == 0) {
            	logger.trace(CLAZZ, "handleHistoryRequest"/*ENU: No trace message */, Warning.HISTORY_REQUEST_WARNING.id() /*"Could not find history providers for this item type"*/);
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                return;
            }
            IHistoryFeedService historyFeedService = getService(IHistoryFeedService.class);
            historyFeed =
                          historyFeedService.createAtomFeedForItemType(uri.getProjectAreaHandle(),
                                                                       uriHandler.getItemType(),
                                                                       documentBuilder);
        } else {

            // get instance history
            IItemHandle itemHandle = uriHandler.getItem(uri);
            // The item resolved from the URI does not exist.
            if (itemHandle == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Only auditable items have history; the cast to IAuditableHandle below depends on
            // this check.
            if (!itemHandle.isAuditable()) {
            	logger.trace(CLAZZ, "handleHistoryRequest"/*ENU: No trace message */, Warning.HISTORY_REQUEST_WARNING.id());
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                return;
            }
            IHistoryService historyService = getService(IHistoryService.class);
            if (historyService.getHistoryProvider(itemHandle) == null) {
            	logger.trace(CLAZZ, "handleHistoryRequest"/*ENU: No trace message */, Warning.HISTORY_REQUEST_WARNING.id());
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                return;
            }

            IHistoryFeedService historyFeedService = getService(IHistoryFeedService.class);
            historyFeed =
                          historyFeedService.createAtomFeed((IAuditableHandle) itemHandle, documentBuilder);

        }

        // When the feed service returns null nothing is written and the response keeps its default
        // status.
        if (historyFeed != null) {

            // The encoding is set before getWriter is called, as the servlet API requires, so the
            // writer produces UTF-8.
            response.setCharacterEncoding("UTF-8" /* DO NOT NLS */);
            response.setContentType("application/atom+xml" /* DO NOT NLS */);

            LSSerializer writer = lsimpl.createLSSerializer();
            LSOutput output = lsimpl.createLSOutput();
            output.setEncoding("UTF-8" /* DO NOT NLS */);
            output.setCharacterStream(response.getWriter());
            writer.write(historyFeed, output);
        }

    }


    /**
     * Serves an XML schema named by the URI id, with relative imports turned into absolute service
     * URLs and enhancers applied for the schema's target namespace.
     */
    protected void handleSchemaRequest(IIntegrationServiceURI uri,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
                                       throws IOException
    {
    	// For schema requests the id holds the schema path, not a resource id.
    	String metadata = uri.getId();

    	if (metadata == null)
    	{
    		// No schema named: an empty 200 response.
    		response.setStatus(HttpServletResponse.SC_OK);
    		return;
    	}

    	// Accepts an optional version folder followed by a single .xsd name: "v2_1/common.xsd"
    	// gives group 2 "v2_1" and group 3 "common.xsd", while "common.xsd" alone leaves group 2
    	// null; nested folders or other extensions give 400.
    	Pattern p = Pattern.compile("^((v[\\d_]+)/)?(\\w+\\.xsd)$" /*ENU:No trace message*/);
    	Matcher matcher = p.matcher(metadata);
    	if (!matcher.find()) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    	}
    	else {
    		// Group 3 is the file name and group 2 the version folder or null; an unknown schema
    		// gives 404.
    		URL schemaURL = getService(IJAXBContextService.class).getSchema(matcher.group(3), matcher.group(2));
    		if (schemaURL == null) {
    			response.sendError(HttpServletResponse.SC_NOT_FOUND);
    		}
    		else {
            	Document schemaDoc = null;
                try {
                	// Reads and parses the schema from its URL; an IOException here is not caught
                	// and propagates to the caller.
                	schemaDoc = documentBuilder.parse(schemaURL.openConnection().getInputStream());

                	NodeList imports = schemaDoc.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema" /* DO NOT NLS */,"import" /* DO NOT NLS */);

                	// make relative import locations absolute service URIs
                	for (int i = 0; i < imports.getLength(); i++)
                	{
                		Element elem = (Element) imports.item(i);
                		String schemaLocation = elem.getAttribute("schemaLocation" /* DO NOT NLS */);

                		// Locations not starting with "/" are replaced by createSchemaURI's
                		// absolute URL, so "common.xsd" becomes the public repository URL plus
                		// "service/<interface name>/schema/common.xsd".
                		if( schemaLocation != null && !schemaLocation.startsWith("/" /* DO NOT NLS */) ) {
                			elem.setAttribute("schemaLocation" /* DO NOT NLS */, createSchemaURI(schemaLocation));
                		}
                	}

                    // Enhancer failures are traced only; the schema is still served, possibly
                    // partly enhanced.
                    String targetNamespace = schemaDoc.getDocumentElement().getAttribute("targetNamespace" /* DO NOT NLS */);
                    if (targetNamespace != null) {
                    	try {
                        List<ISchemaEnhancer> enhancers = getSchemaEnhancers(targetNamespace);
                        for (ISchemaEnhancer enhancer : enhancers) {
                        	enhancer.enhance(schemaDoc);
                        }
                    	} catch (Exception e) {
                    		logger.trace(CLAZZ, "handleSchemaRequest"/*ENU: No trace message */, "failed to enhance schema: "/*ENU:No trace message*/ + uri, e);
                    	}
                    }

                    //write to output stream
                    response.setContentType( "text/xml" ); //$NON-NLS-1$
                    // Serialized in UTF-8 straight to the response writer.
                    LSSerializer writer = lsimpl.createLSSerializer();
                    LSOutput output = lsimpl.createLSOutput();
                    output.setEncoding( "UTF-8" ); //$NON-NLS-1$
                    output.setCharacterStream( response.getWriter() );
                    writer.write( schemaDoc, output );
                    response.setStatus(HttpServletResponse.SC_OK);
                } catch( SAXException e ) {
            		// A schema that cannot be parsed is answered with 500.
            		logger.trace(CLAZZ, "handleSchemaRequest"/*ENU: No trace message */, "failed to parse schema: "/*ENU:No trace message*/ + uri, e);
                        response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                }
    		}
    	}
    }

    /**
     * Serves process information through the provider registered for the URI's resource type, or
     * that provider's schema when the metadata is "schema".
     */
    protected void handleProcessInfoRequest(IIntegrationServiceURI uri,
                                            HttpServletRequest request,
                                            HttpServletResponse response) throws TeamRepositoryException, IOException {
    	logger.trace(CLAZZ, "handleProcessInfoRequest"/*ENU: No trace message */, HTTPUtil.getRequestUrl(request));
        IProcessInfoProvider processInfoProvider;
        try {
            // The provider is resolved first even for schema requests, because that lookup also
            // fills processInfoProviderSchemas; registry failures, including a profile with no
            // provider, are wrapped and surface as a 500.
            processInfoProvider = getProcessInfoProvider(uri.getResourceType());
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }
        if ("schema" /* DO NOT NLS */.equals(uri.getMetadata())) {
        	// No schema location registered for the profile gives 404.
        	String schemaLocation = processInfoProviderSchemas.get(uri.getResourceType());

        	if (schemaLocation == null) {
        		response.sendError(HttpServletResponse.SC_NOT_FOUND);
        	}
        	else {
        		IIntegrationServiceURI schemyUri = new IntegrationServiceURI(getService(IProjectAliasService.class), getService(IRepositoryItemService.class));
        		schemyUri.parse(schemaLocation);
        		handleSchemaRequest(schemyUri, request, response);

        	}
        } else {
        	processInfoProvider.handle(uri, request, response);
        }
    	logger.trace(CLAZZ, "handleProcessInfoRequest"/*ENU: No trace message */, HTTPUtil.getRequestUrl(request));

    }

    /**
     * Reads or writes project settings held by the registered settings handlers as a properties
     * file; GET returns them, PUT saves them and any other verb gets 405.
     */
    protected void handleSettingsRequest(IIntegrationServiceURI uri,
                                          HttpServletRequest request,
                                          HttpServletResponse response,
                                          String method)
                                          throws TeamRepositoryException, IOException {

    	SettingsHandlerRegistryReader registryReader = SettingsHandlerRegistryReader.getInstance();
    	IServerInfoRestService serverInfoService = getService(IServerInfoRestService.class);

    	// Element 1 is used as the server version; the value "UNKNOWN" ends the request with 500
    	// before any settings are read or written.
    	String[] rqmVersions = serverInfoService.getRQMVersions();

    	// fail with HTTP 500 when the RQM Server version cannot be determined
    	if(rqmVersions[1].equals("UNKNOWN") /*DO NOT NLS*/) {
    		logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Failure in retrieving the RQM Server version.");
    		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return;
    	}
    	
    	String rqmVersion = rqmVersions[1];
    	
    	IProjectArea projectArea = uri.getProjectArea();

    	// The response always carries the version entry so a later PUT can be checked against the
    	// server.
    	if ("GET" /* DO NOT NLS */.equals(method)) {
    		Properties settingsProperties = new Properties();
    		
    		//Add the version of the settings file we are getting.
    		settingsProperties.put(PROPERTY_FILE_VERSION_NAME, rqmVersion);
    		
    		// Without an id every registered settings id is collected; missing handlers and null
    		// settings are skipped, and per-id failures are traced so one failing handler does not
    		// block the others.
    		if(!uri.hasId()) {
    			Set<String> ids = registryReader.getIds();
    			for (String id : ids) {
    				try {
    					ISettingsHandler handler = registryReader.getSettingsHandler(id);

    					if (handler == null)
    						continue;

    					String settings = handler.getSettings((IProjectAreaHandle) projectArea);
    					if (settings != null)
    						settingsProperties.put(id, settings);
    				} catch (TeamRepositoryException e) {
    					logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Unable to get settings for id "/*ENU:No trace message*/ + id, e);
    				}
    			}
    		}
    		else {
    			// A single unknown id is rejected with 400.
    			ISettingsHandler handler = registryReader.getSettingsHandler(uri.getId());
    			if (handler == null) {
    				logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Invalid settings id: "/*ENU:No trace message*/ + uri.getId());
    				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    				return;
    			}

    			String settings = handler.getSettings((IProjectAreaHandle) projectArea);
    			settingsProperties.put(uri.getId(), settings);
    		}
            // Properties.store escapes keys and values and writes a comment line naming the
            // project alias plus a timestamp line before the entries.
            response.setContentType("text/plain" /* DO NOT NLS */);
            response.setStatus(HttpServletResponse.SC_OK);
            settingsProperties.store(response.getOutputStream(), "Settings from project " /* DO NOT NLS */ + uri.getProjectAlias());
    	}
    	else
    	    if ("PUT" /* DO NOT NLS */.equals(method)) {
    			Properties settingsProperties = new Properties();
    			// Reads the uploaded properties; the version entry is taken out below so it is not
    			// treated as a settings id.
    			settingsProperties.load(request.getInputStream());

    			//Get the Settings file version - not part of the "real" settings
    			String fileVersion = settingsProperties.getProperty(PROPERTY_FILE_VERSION_NAME);
    			
    			// remove the property from the properties list so that  
    			// we only have the "real" settings left
    			settingsProperties.remove(PROPERTY_FILE_VERSION_NAME);
    			
    			// A missing or "UNKNOWN" file version skips the check; otherwise it must equal the
    			// server version, so a file stamped A sent to a server at B throws, and
    			// perform_PUT answers 500 without saving anything.
    			if(fileVersion != null && !"UNKNOWN".equals(fileVersion) && !rqmVersion.equals(fileVersion)) { /* DO NOT NLS */
    				String error = "Settings file version of " + fileVersion + " not compatable with server supported version of " + rqmVersion;
    				logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, error);
    				throw new TeamRepositoryException(error);
    			}

    			// Every remaining key is saved through its handler; unknown ids and save failures
    			// are only traced, so the reply is 200 even when some entries were not saved.
    			if(!uri.hasId()) {
    				for (Object key : settingsProperties.keySet()) {
    					String id = (String) key;
    					String setting = settingsProperties.getProperty(id);
    					ISettingsHandler handler = registryReader.getSettingsHandler(id);
    					if (handler == null) {
    						logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "No implementation found for settings id "/*ENU:No trace message*/ + id);
    						continue;
    					}
    					try {
    						handler.saveSettings((IProjectAreaHandle) projectArea, setting);
    					} catch (Exception e) {
    						logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Unable to save settings for id "/*ENU:No trace message*/ + id, e);
    					}
    				}
    			}
    			else {
    				// With an id only that entry is saved: an unknown handler or an entry absent
    				// from the file gives 400, while a save failure is traced and still answered
    				// with 200.
    				String id = uri.getId();
    				ISettingsHandler handler = registryReader.getSettingsHandler(id);
    				if (handler == null) {
    					logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Id for URL is invalid: "/*ENU:No trace message*/ + id);
    					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    					return;
    				}
    				String settings = settingsProperties.getProperty(id);
    				if (settings == null) {
    					logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Setting "/*ENU:No trace message*/ + id + " not contained in supplied properites file"/*ENU:No trace message*/);
    					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    					return;
    				}
    				try {
    					handler.saveSettings((IProjectAreaHandle) projectArea, settings);
    				} catch (TeamRepositoryException e) {
    					logger.trace(CLAZZ, "handleSettingsRequest"/*ENU: No trace message */, "Unable to save settings for id "/*ENU:No trace message*/ + id, e);
    				}
    			}
    			response.setStatus(HttpServletResponse.SC_OK);
    		}
    	else {
    		// Only GET and PUT are supported for settings.
    		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    	}
    }

    /**
     * Writes a resource representation by passing the URI to the GET handler of its resource type;
     * any request type other than RESOURCES, or a type with no handler, throws.
     */
    public void marshal(IIntegrationServiceURI uri, HttpServletRequest request, HttpServletResponse response)
                                                                                                             throws TeamRepositoryException,
                                                                                                                    IOException
    {
        if (uri.getRequestType() != IIntegrationServiceURI.RequestType.RESOURCES) {
            throw new TeamRepositoryException("no handler found for request type : " /* DO NOT NLS */ + uri.getRequestType());
        }

        String type = uri.getResourceType();
        IURIHandler<?> uriHandler = getHandler(type, "GET" /* DO NOT NLS */);
        if (uriHandler == null) {
            throw new TeamRepositoryException("no handler found for resource type : " /* DO NOT NLS */ + type);
        }
        uriHandler.handle(uri, request, response);
    }

    /**
     * Builds a parsed feed URI "resources/<alias>/<resourceType>" for a project area; null
     * arguments or a resource type containing anything but letters throw
     * IntegrationServiceURIException.
     */
    public IIntegrationServiceURI createFeedURI(IProjectAreaHandle projectAreaHandle, String resourceType, Map<String,String[]> parameterMap)
                                                                                          throws IntegrationServiceURIException
    {
        if (projectAreaHandle == null || resourceType == null) {
            throw new IntegrationServiceURIException("null parameter" /* DO NOT NLS */,
                                                     new NullPointerException());
        }
        Matcher matcher = resourceTypePattern.matcher(resourceType);
        if (!matcher.matches()) {
            throw new IntegrationServiceURIException("invalid resource type " /* DO NOT NLS */ + resourceType);
        }
        IProjectAliasService pSvc = getService(IProjectAliasService.class);
        IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
        IntegrationServiceURI uri = new IntegrationServiceURI(pSvc, rSvc);
        StringBuilder sb = new StringBuilder("resources/" /* DO NOT NLS */);
        String alias;
        try {
            // The alias comes from the alias service; failure is reported with the project area's
            // UUID.
            alias = pSvc.getProjectAreaAlias(projectAreaHandle);
        } catch (TeamRepositoryException e) {
            throw new IntegrationServiceURIException("cannot determine project area alias for handle " /* DO NOT NLS */
                                                     + projectAreaHandle.getItemId().getUuidValue(), e);
        }
        sb.append(alias);
        sb.append("/" /* DO NOT NLS */);
        sb.append(resourceType);
        try {
			// The built path is decoded before parsing, so a percent-encoded alias is parsed in
			// decoded form.
			uri.parse(URLDecoder.decode(sb.toString(), "UTF-8" /* DO NOT NLS */) /* DO NOT NLS */, parameterMap);
		} catch (UnsupportedEncodingException u) {
			throw new IntegrationServiceURIException(u);
		}

        // set request URL
        StringBuilder repositoryURL = new StringBuilder(getPublicRepositoryURL());
        // The request URL is rebuilt the same way handleRequest does it, but from the parsed URI's
        // string form.
        repositoryURL.append("service/" /* DO NOT NLS */);
        repositoryURL.append(IIntegrationService.class.getName());
        repositoryURL.append("/" /* DO NOT NLS */);
        repositoryURL.append(uri.toString());
        uri.setRequestURL(repositoryURL.toString());

        return uri;
    }

    /**
     * Feed URI plus an external id; null or empty ids throw, both with a NullPointerException as
     * cause.
     */
    public IIntegrationServiceURI createExternalIdURI(IProjectAreaHandle projectAreaHandle,
                                                      String resourceType,
                                                      String externalId,
                                                      Map<String, String[]> parameterMap) throws IntegrationServiceURIException
    {
        if (externalId == null) {
            throw new IntegrationServiceURIException("null externalId" /* DO NOT NLS */,
                                                     new NullPointerException());
        }
        if (externalId.length() == 0) {
            throw new IntegrationServiceURIException("empty externalId" /* DO NOT NLS */,
                                                     new NullPointerException());
        }
        IIntegrationServiceURI uri = createFeedURI(projectAreaHandle, resourceType, parameterMap);
        uri.setId(externalId);
        return uri;
    }

    /**
     * Feed URI whose id is the fixed urn prefix followed by the resource type, a colon and the
     * number, so testcase and 42 give an id ending in "testcase:42".
     */
    public IIntegrationServiceURI createInternalIdURI(IProjectAreaHandle projectAreaHandle,
                                                      String resourceType,
                                                      int internalId,
                                                      Map<String, String[]> parameterMap) throws IntegrationServiceURIException
    {
        IIntegrationServiceURI uri = createFeedURI(projectAreaHandle, resourceType, parameterMap);
        StringBuilder sb = new StringBuilder("urn:com.ibm.rqm:" /* DO NOT NLS */);
        sb.append(resourceType);
        sb.append(":" /* DO NOT NLS */);
        sb.append(internalId);
        uri.setId(sb.toString());
        return uri;
    }

    /**
     * Same id layout as createInternalIdURI, but ending in the UUID string instead of a number.
     */
    public IIntegrationServiceURI createUuidURI(IProjectAreaHandle projectAreaHandle, String resourceType, UUID uuid, Map<String, String[]> parameterMap)
                                                                                  throws IntegrationServiceURIException
    {
        IIntegrationServiceURI uri = createFeedURI(projectAreaHandle, resourceType, parameterMap);
        StringBuilder sb = new StringBuilder("urn:com.ibm.rqm:" /* DO NOT NLS */);
        sb.append(resourceType);
        sb.append(":" /* DO NOT NLS */);
        sb.append(uuid.getUuidValue());
        uri.setId(sb.toString());
        return uri;
    }

    /**
     * Builds an absolute process-info URL from the project area's UUID (not its alias), the
     * resource type and the keys, each key preceded by a slash: keys "a" and "b" add "/a/b", and
     * no keys add nothing.
     */
    public String createProcessResourceURI(IProjectAreaHandle projectAreaHandle, ProcessResourceType resourceType,String... processItemKeys)
    {
    	StringBuffer keys = new StringBuffer();
    	for(String key : processItemKeys) {
    		keys.append('/');
    		keys.append(key);
    	}

        // set request URL
        StringBuilder sb = new StringBuilder();
        sb.append(getPublicRepositoryURL());
        sb.append(PATH_SERVICE);
        sb.append('/');
        sb.append(IIntegrationService.class.getCanonicalName());
        sb.append("/process-info/"/* DO NOT NLS */);
        sb.append(projectAreaHandle.getItemId().getUuidValue());
        sb.append('/');
        sb.append(resourceType);
        sb.append(keys);
        return sb.toString();

    }

    /**
     * Absolute item location under the public repository URL, built by the repository's Location
     * helper.
     */
    @Override
    public String createItemHandleUri(IItemHandle itemHandle) throws TeamRepositoryException{
    	return Location.itemLocation(itemHandle, getPublicRepositoryURL()).toAbsoluteUri().toString();
    }

    /**
     * Absolute URL of a schema served by handleSchemaRequest: public repository URL, "service/",
     * the interface name, "schema/" and the file name.
     */
    private String createSchemaURI(String schemaNameXsd){
        StringBuilder sb = new StringBuilder();
        sb.append(getPublicRepositoryURL());
        sb.append(PATH_SERVICE);
        sb.append('/');
        sb.append(IIntegrationService.class.getCanonicalName());
        sb.append('/');
        sb.append("schema"/*ENU:No trace message*/);
        sb.append('/');
        sb.append(schemaNameXsd);
        return sb.toString();
    }


    /**
     * The superclass runs first so that the property getters read the new configuration in
     * updateConfiguration.
     */
    @Override
    protected void configurationChanged() {
    	super.configurationChanged();
    	updateConfiguration();
    }

    /**
     * Copies configuration into the static fields, clamping only the two entry counts: a
     * configured feed.maxentries of 1000 is stored as 512 and an upload count of 20000 as 10000,
     * while the other values are taken as configured.
     */
    private void updateConfiguration() {
        // retrieve configuration for MAX_UPLOAD_FEED_ENTRIES
        maxUploadFeedEntries = this.getIntegerConfigProperty(MAX_UPLOAD_FEED_ENTRIES_PROPERTY);
        if (maxUploadFeedEntries > MAX_UPLOAD_FEED_ENTRIES) {
            maxUploadFeedEntries = MAX_UPLOAD_FEED_ENTRIES;
        }

        // retrieve configuration for MAX_ENTRIES
        maxFeedEntries = this.getIntegerConfigProperty( MAX_FEED_ENTRY_PROPERTY );
        if( maxFeedEntries > MAX_ENTRIES ) {
            maxFeedEntries = MAX_ENTRIES;
        }

        // retrieve configuration for feed expiry
        feedExpiry = this.getIntegerConfigProperty( FEED_EXPIRY_PROPERTY );

        // retrieve malicious javascript filter
        xssProtection = this.getBooleanConfigProperty( XSS_PROTECTION_PROPERTY );

        // retrieve configuration for the maximum upload file size
        maxFileUploadSize = this.getIntegerConfigProperty( MAX_UPLOAD_FILE_SIZE );

        // retrieve xml format configuration
        formatXml = this.getBooleanConfigProperty( FORMAT_XML_PROPERTY );

        //retrieve max length of richtext value
        Long richtextMaxLengthProperty = this.getLongConfigProperty( "richtext.maxlength" /* DO NOT NLS */ );
        // Only a present value replaces the current maximum, so an absent property keeps
        // Long.MAX_VALUE or the last configured length.
        if (richtextMaxLengthProperty != null) {
        	richtextMaxLength = richtextMaxLengthProperty.longValue();
        }

        // make GET more tolerant
        tidyGet = this.getBooleanConfigProperty( TIDY_GET_PROPERTY );

        // max request body size in KB
        maxReadLimitKb = this.getIntegerConfigProperty( MAX_READ_LIMIT );

        // data prefetch flag
        dataPrefetch = this.getBooleanConfigProperty( DATA_PREFETCH_PROPERTY );
    }

    /**
     * Static getters for the values set by updateConfiguration.
     */
    public static int getMaxFeedEntries() {
        return maxFeedEntries;
    }

    public static int getMaxUploadFeedEntries() {
        return maxUploadFeedEntries;
    }

    public static int getMaxFileUploadSize() {
        return maxFileUploadSize;
    }

    /**
     * Value in kilobytes, not bytes.
     */
    public static int getMaxReadLimit() {
        return maxReadLimitKb;
    }

    public static int getFeedExpiry() {
        return feedExpiry;
    }

    public static boolean isXssProtection() {
        return xssProtection;
    }

    public static boolean isFormatXml() {
        return formatXml;
    }

    public static boolean isTidyGet(){
        return tidyGet;
    }

    public static long getRichtextMaxLength(){
    	return richtextMaxLength;
    }

    public static boolean isDataPrefetch() {
        return dataPrefetch;
    }

    /**
     * Maps the verb to an operation and action: GET and HEAD use the export operation with action
     * "any"; every other verb uses import, with "archive" for DELETE and "post" for PUT, POST,
     * LOCK, UNLOCK, SNAPSHOT and PROPFIND. Verbs outside these lists keep a null action.
     */
    private void checkMethodPermissions(IntegrationServiceURI parser, String method) throws TeamRepositoryException
    {
        String operation = "com.ibm.rqm.api.xml.import" /* DO NOT NLS */;
        String action = null;
        if ("GET" /* DO NOT NLS */.equals(method) || "HEAD" /* DO NOT NLS */.equals(method)) {
            operation = "com.ibm.rqm.api.xml.export" /* DO NOT NLS */;
            action = "any" /* DO NOT NLS */;
        } else if ("DELETE" /* DO NOT NLS */.equals(method)) {
            action = "archive" /* DO NOT NLS */;
        } else if ("PUT" /* DO NOT NLS */.equals(method) || "POST" /* DO NOT NLS */.equals(method)
                   || "LOCK" /* DO NOT NLS */.equals(method) || "UNLOCK" /* DO NOT NLS */.equals(method)
                   || "SNAPSHOT" /* DO NOT NLS */.equals(method) || "PROPFIND" /* DO NOT NLS */.equals(method)) {
            // Lower-casing yields the action "post".
            action = "POST" /* DO NOT NLS */.toLowerCase();
        }
        checkPermissions(parser, operation, action);
    }

    /**
     * Schema, UUID, attachment and project-list requests, and any URI without a project area, skip
     * the check; all others must be granted the operation and action in their project area.
     */
    private final void checkPermissions(IntegrationServiceURI parser, String operation, String action)
                                                                                                     throws TeamRepositoryException
    {
        if (IIntegrationServiceURI.RequestType.SCHEMA.equals(parser.getRequestType())
            || IIntegrationServiceURI.RequestType.UUID.equals(parser.getRequestType())
            || IIntegrationServiceURI.RequestType.ATTACHMENT.equals(parser.getRequestType())
            || IIntegrationServiceURI.RequestType.PROJECTS.equals(parser.getRequestType())
            || parser.getProjectAreaHandle() == null) {
            return;
        }
        IPermissionService permissionService = getService(IPermissionService.class);
        // Refusal is thrown rather than returned, and handleRequest catches it.
        permissionService.assertPermissionProcessAreaHandle(parser.getProjectArea(), operation, action);

    }

    /**
     * Returns the enhancers registered for a target namespace, building and caching the list on
     * first request; a null namespace matches no element and yields an empty list.
     */
    public List<ISchemaEnhancer> getSchemaEnhancers(String namespace) throws TeamServiceRegistryException {
        List<ISchemaEnhancer> enhancers = schemaEnhancers.get(namespace);
        if (enhancers == null) {
            List<ISchemaEnhancer> newEnhancers = new ArrayList<ISchemaEnhancer>();
            IExtensionRegistry extensionRegistry = RegistryFactory.getRegistry();
            IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor(
                                                                                                         schemaEnhancerExtensionPointId);

              // Only elements whose namespace attribute equals the requested namespace are used,
              // and each of their extensionService children is started and its implementation
              // added.
              for (IConfigurationElement configurationElement : configurationElements) {
            	  String namespaceAttr = configurationElement.getAttribute("namespace" /* DO NOT NLS */);
            	  if (namespace != null && namespace.equals(namespaceAttr)) {
                for (IConfigurationElement child : configurationElement.getChildren()) {

                    String name = child.getName();
                    if (name.equalsIgnoreCase("extensionService" /* DO NOT NLS */)) {
                        IExtensionServiceElementDescriptor<ISchemaEnhancer> descendant = new ExtensionServiceElementDescriptor<ISchemaEnhancer>(child, ISchemaEnhancer.class);
                        descendant.start();
                        ISchemaEnhancer enhancer = descendant.getImplementation();
                        newEnhancers.add(enhancer);
                    }

                }
            }
              }
            // If two threads build the list at once, putIfAbsent keeps the first stored list and
            // both callers return it; the other list, whose descriptors were already started, is
            // discarded.
            enhancers = schemaEnhancers.putIfAbsent(namespace, newEnhancers);
            if (enhancers == null) {
                enhancers = newEnhancers;
            }
            return enhancers;
        }
        return enhancers;
    }

    /**
     * Returns the process info provider registered for the given profile, loading and caching it on first use.
     */
    private IProcessInfoProvider getProcessInfoProvider(String profile) throws TeamServiceRegistryException {
        // Cached descriptors are returned at once; otherwise the registry is scanned for the first
        // element whose profile attribute matches.
        IExtensionServiceElementDescriptor<IProcessInfoProvider> descriptor = processInfoProviders.get(profile);
        if (descriptor == null) {
            IExtensionRegistry extensionRegistry = RegistryFactory.getRegistry();
            IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor(
                                                                                                         processInfoProviderExtensionPointId);
            IExtensionServiceElementDescriptor<IProcessInfoProvider> newDescriptor = null;
            for (IConfigurationElement configurationElement : configurationElements) {
                String tmp = configurationElement.getAttribute("profile"); //$NON-NLS-1$
                if (profile.equals(tmp)) {
                    for (IConfigurationElement child : configurationElement.getChildren()) {
                        String name = child.getName();
                        if (name.equalsIgnoreCase("extensionService" /* DO NOT NLS */)) { //$NON-NLS-1$
                        	newDescriptor = new ExtensionServiceElementDescriptor<IProcessInfoProvider>(child, IProcessInfoProvider.class);
                            // putIfAbsent returns any descriptor another thread stored first; only
                            // when this thread's descriptor was stored is it started and used.
                            descriptor = processInfoProviders.putIfAbsent(profile, newDescriptor);
                            // The schema location is cached per profile here and read later by
                            // handleProcessInfoRequest.
                            String schemaLocation = configurationElement.getAttribute("schemaLocation" /* DO NOT NLS */);
                            if (schemaLocation != null) {
                            	processInfoProviderSchemas.putIfAbsent(profile, schemaLocation);
                            }
                            if (descriptor == null) {
                                descriptor = newDescriptor;
                                descriptor.start();
                            }
                            // Stops after the first extensionService child, but the outer loop
                            // still visits the remaining elements.
                            break;
                        }
                    }
                }
            }
            if (descriptor == null)
            {
            	// No matching element with an extensionService child: nothing is cached and the
            	// caller gets this exception.
            	throw new TeamServiceRegistryException("No Process Info Provider registered for the profile : "+ profile);
            }
        }
        IProcessInfoProvider res = (IProcessInfoProvider) descriptor.getImplementation();
        return res;
    }

     /**
      * Resolves the item behind a URI through the GET handler of its resource type; no handler
      * throws, while a handler finding no item may return null.
      */
     public IItemHandle resolve(IIntegrationServiceURI uri)
                    throws TeamRepositoryException
    {
            IURIHandler<?> uriHandler = getHandler(uri.getResourceType(), "GET" /* DO NOT NLS */);
            if(uriHandler == null)
            {
                throw new TeamRepositoryException("cannot get a URI handler for " /* DO NOT NLS */
                        + uri.getResourceType(), new NullPointerException());
            }
            return uriHandler.getItem(uri);
    }

    /**
     * Turns an absolute service URL back into a parsed URI: the raw path is decoded, everything up
     * to and including the interface name is cut off, and the rest is parsed with the URL's query
     * parameters.
     */
    @Override
    public IIntegrationServiceURI resolveHref(URI uri) throws IntegrationServiceURIException
    {
    	if(uri == null || uri.getRawPath() ==null) {
			throw new IntegrationServiceURIException("invalid Integration Service URI "+uri /* DO NOT NLS */);

		}
    	String  path = null;
		try {
			path = URLDecoder.decode(uri.getRawPath(), "UTF-8" /* DO NOT NLS */);
		} catch (UnsupportedEncodingException u) {
			throw new IntegrationServiceURIException(u);
		}

		if(path == null || path.trim().length() == 0) {
			throw new IntegrationServiceURIException("invalid Integration Service URI "+uri /* DO NOT NLS */);
		}

		// remove the context path from the URI
		int index = path.indexOf(IIntegrationService.class.getName());
		// The interface name must be present and must not start the path; an index of 0 or -1 both
		// mean no context path before it.
		if(index < 1) {
			throw new IntegrationServiceURIException("invalid Integration Service URI "+uri /* DO NOT NLS */);
		}

		// The remainder keeps its leading slash, so ".../<interface
		// name>/resources/alias/testcase" gives "/resources/alias/testcase".
		String resourcePath = path.substring(index +IIntegrationService.class.getName().length());

		IProjectAliasService aliasService = getService(IProjectAliasService.class);
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);

		IntegrationServiceURI integrationUri = new IntegrationServiceURI(aliasService, itemService);
		integrationUri.parse(resourcePath, URLUtil.resolveParameterMap(uri));
		// The request URL is the URI exactly as passed in, not a rebuilt public URL.
		integrationUri.setRequestURL(uri.toString());
		return integrationUri;

    }

	/**
	 * Gets the external id of the handle from the resource type's GET handler and wraps it in an
	 * external-id URI for the project area.
	 */
	public IIntegrationServiceURI resolveHandle(IItemHandle handle,
			IProjectAreaHandle projectArea, ResourceType resourceType,
			Map<String,String[]> parameterMap) throws TeamRepositoryException {

        String externalId = getHandler(resourceType.toString(),"GET").getExternalId(handle,true);//$NON-NLS-1$
		return createExternalIdURI(projectArea, resourceType.toString(), externalId, parameterMap);
	}

	/**
	 * Builds the stylesheet form of a resource URI: the same project area, resource type and id,
	 * with the parameter "stylesheet" set to "true"; non-resource URIs throw.
	 */
	public IIntegrationServiceURI createStylesheetURI(IIntegrationServiceURI resourceUri, Map<String, String[]> parameterMap)	throws IntegrationServiceURIException {

		if(resourceUri.getRequestType() != IIntegrationServiceURI.RequestType.RESOURCES )
		{
			throw new IntegrationServiceURIException("Provided URI must be of type Resources");
		}

		// Entries are copied into a new map so the caller's parameter map is not modified when
		// "stylesheet" is added or replaced.
		Map<String,String[]> newParameterMap = new HashMap<String, String[]>();
		if(parameterMap != null) {
			newParameterMap.putAll(parameterMap);
		}

		newParameterMap.put("stylesheet" /* DO NOT NLS */,new String[]{String.valueOf(true)});

		IIntegrationServiceURI stylesheetUri = createExternalIdURI(resourceUri.getProjectAreaHandle(), resourceUri.getResourceType(), resourceUri.getId(),newParameterMap);

		return stylesheetUri;
	}

    /**
     * Called after a successful transactional PUT and after an uncommitted POST; flushing commits
     * the buffered response, and subclasses can override this step.
     */
    protected void postTransactionHandle(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        //Flush the buffer to send back response data.
        response.flushBuffer();
    }
}
