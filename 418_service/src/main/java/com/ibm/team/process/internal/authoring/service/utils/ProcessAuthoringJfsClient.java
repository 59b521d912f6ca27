/*
 * Process authoring service client built on AbstractProcessAuthoringJfsClient. It chooses which
 * rootservices document to use (local or the JTS) from the server's role. It rewrites logical
 * storage URLs before sending, and signs calls to local storage with OAuth implicit keys. It
 * checks read access either locally or by posting security contexts to the owning application. It
 * also discovers the versions of the practice library application and of friend applications.
 * Constructors call initialize, which runs one-time storage setup and fills the static version
 * caches; every instance shares those caches and the two static flags.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jfs.app.discovery.utils.AboutServicesUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import net.oauth.OAuthException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Most do* methods delegate to the parent and rethrow ProcessAuthoringException as
 * TeamRepositoryException, so callers in the repository layer can handle a single exception type.
 */
public class ProcessAuthoringJfsClient extends AbstractProcessAuthoringJfsClient {

	/**
	 * Storage area names that getStorageAreaName returns for resource type indexes 0 to 7.
	 */
	public static final String STORAGE_AREA_INTERNAL_PRACTICE_LIBRARIES = "com.ibm.team.process.practice.libraries";  //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_PRACTICE_ELEMENTS = "com.ibm.team.process.practice.elements"; //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_PRACTICES = "com.ibm.team.process.practices";  //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_TEXT_CONTENTS = "com.ibm.team.process.textcontents"; //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_ATTACHMENTS = "com.ibm.team.process.attachments"; //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_ASSOCIATIONS = "com.ibm.team.process.associations"; //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_CONTENTS = "com.ibm.team.process.contents"; //$NON-NLS-1$
	public static final String STORAGE_AREA_INTERNAL_PROCESS_DESCRIPTIONS = "com.ibm.team.process.descriptions"; //$NON-NLS-1$
	/**
	 * Query parameter name that prepareURI uses when it forwards a consumer's secret to the JTS
	 * resource endpoint.
	 */
	public static final String OAUTH_CONSUMER_SECRET = "oauth_consumer_secret";

	private static final String JUENTRY_XML_NAMESPACE = "http://galbenia.net/ns/ui/entry#";
	private static final String JTS_APP_ADMIN_SERVICE_NAME = "JTSApplicationAdminLinksService";
	private static final String JSON_CONTENT_TYPE = "application/json";
	private static final String JTS_APP_ADMIN_SERVICE_URI_NAME = "service";
	private static final String JTS_DISCOVERY_XML_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	private static final String HTTP = "http";

	/**
	 * Static, so it is shared by every instance in the JVM; it is set only after every step of
	 * initialize has succeeded.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * True while some thread runs initialize; other constructors that see it set answer 503 or
	 * throw rather than run setup a second time.
	 */
	private static AtomicBoolean initializing = new AtomicBoolean(false);

	/**
	 * Shared client used for the discovery query and the remote check-read POSTs; its connection
	 * manager is shut down when this anonymous client object is finalized.
	 */
	private static final HttpClient CLIENT = new JazzHttpClient() {
		@Override
		protected void finalize() throws Throwable {
			getConnectionManager().shutdown();
		}
	};

	/**
	 * Cache filled by getPracticeLibraryApplicationUriRoot only when discovery returns a service
	 * URL ending in /process-authoring; while it stays null, each call repeats the discovery
	 * query.
	 */
	private static String practiceLibraryApplicationUriRoot;

	/**
	 * Cached version of the practice library application; it stays null, and is looked up again on
	 * the next call, if the about service could not be read.
	 */
	private static String practiceLibraryApplicationVersion;

	/**
	 * Once non-null, this is reused by every instance for the life of the JVM and is never cleared
	 * here.
	 */
	private static String mappingsETag;

	/**
	 * Maps friend id to version string; it is null until loadFriendIdToVersionMap first runs, and
	 * getAppVersion treats null as "not initialized here".
	 */
	private static Map<String, String> friendIdToVersionMap;

	/**
	 * Only ever set to true, so once any friend reports a version that MigrationHelper counts as
	 * one version older, the flag stays set.
	 */
	private static boolean hasFriendAppOneVersionOlder;

	/**
	 * Version read from this server's own rootservices during initialize; null on servers that are
	 * applications, because initialize returns early there.
	 */
	private static String myVersion;

	/**
	 * Per-instance client used only by send for calls to local storage services, which it signs
	 * itself.
	 */
	private HttpClient fLocalStorageHttpClient = new JazzHttpClient();

	/**
	 * Built as "com.ibm.team.process.authoring=" followed by myVersion during initialize.
	 */
	private static String componentVersion;

	private IServiceContext serviceContext;

	/**
	 * Source of public roots, the storage base URL and the JPI mapping service used by prepareURI
	 * and the permission checks.
	 */
	private URIConverter uriConverter;

	/**
	 * Null when the instance was built from a service context alone; getUserId, isLocalTarget and
	 * the remote permission checks read it.
	 */
	private HttpServletRequest fIncomingRequest;

	private HttpServletResponse fIncomingResponse;

	/**
	 * Created on first use by getLicenseHelper.
	 */
	private ILicenseHelper licenseHelper;

	/**
	 * Server role flags read once from IServerDescriptionService at construction; they choose the
	 * rootservices source, URL rewriting and the permission check path.
	 */
	private boolean isApplication;
	private boolean isJTS;
	private boolean isStandalone;

	public static String getMyVersion() {
		return myVersion;
	}

	public static String getComponentVersion() {
		return componentVersion;
	}

	/**
	 * @return true if the authoring storage area has been initialized
	 */
	public static boolean isInitialized() {
		return initialized.get();
	}

	/**
	 * Request-bound constructor: servers that are applications read the JTS rootservices, all
	 * others read their local one, and initialize is always called.
	 */
	public ProcessAuthoringJfsClient(HttpServletRequest request, HttpServletResponse response,
			IServiceContext context, boolean isSendAsApplication)
			throws TeamRepositoryException {

		// Root services and the authenticating service come from static helpers, because the
		// superclass needs them before any field of this class is set.
		super(getRootServicesUtil(request, context), getAuthenticatingClientService(context), isSendAsApplication);
		this.fIncomingRequest = request;
		this.fIncomingResponse = response;
		this.serviceContext = context;
		this.uriConverter = URIConverter.getInstance(request, context);

		IServerDescriptionService descriptionService = (IServerDescriptionService)
				context.getPeerService(IServerDescriptionService.class);
		this.isApplication = descriptionService.isThisApplication();
		this.isJTS = descriptionService.isThisJazzTeamServer();
		this.isStandalone = descriptionService.isThisStandalone();

		// With a response present, a concurrent initialization makes this write a 503 to the
		// response rather than throw.
		this.initialize();
	}

	/**
	 * Same as the three-argument constructor with initialize set to true.
	 */
	public ProcessAuthoringJfsClient(IServiceContext context, boolean local) throws TeamRepositoryException {
		this(context, local, true);
	}

	/**
	 * With local true this uses the local rootservices and does not send as application; with
	 * local false it uses the JTS rootservices and sends as application.
	 */
	public ProcessAuthoringJfsClient(IServiceContext context, boolean local, boolean initialize) throws TeamRepositoryException {
		super(getRootServicesUtil(context, local), getAuthenticatingClientService(context),
				local ? false : true);

		this.serviceContext = context;
		this.uriConverter = URIConverter.getInstance(context, local);

		IServerDescriptionService descriptionService = (IServerDescriptionService)
				context.getPeerService(IServerDescriptionService.class);
		this.isApplication = descriptionService.isThisApplication();
		this.isJTS = descriptionService.isThisJazzTeamServer();
		this.isStandalone = descriptionService.isThisStandalone();

		// Passing false leaves the static caches and flags as they are, so versions may still be
		// null.
		if (initialize) {
			this.initialize();
		}
	}

	@Override
    public HttpServletRequest getRequest() {
		return fIncomingRequest;
	}

	public HttpServletResponse getResponse() {
		return fIncomingResponse;
	}

	@Override
	public IURIConverter getURIConverter() {
		return uriConverter;
	}

	public URIConverter getURIConverterImpl() {
		return uriConverter;
	}

	/**
	 * Runs storage setup once per JVM and fills myVersion, componentVersion and the friend version
	 * map; servers that are applications skip all of it.
	 */
	private void initialize() throws TeamRepositoryException {
		if (isApplication) {
			return;
		}
		// Another thread is in the middle of setup, so this caller is told the service is
		// unavailable instead of waiting.
		if (initializing.get()) {
			final String msg = Messages.getClientString("ProcessAuthoringJfsClient.6"); //$NON-NLS-1$
			// In this branch the constructor returns normally after flushing the 503, but the
			// client is still uninitialized; without a response a ResourceException carrying 503
			// is thrown instead.
			if (fIncomingResponse != null) {
				fIncomingResponse.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				try {
					fIncomingResponse.flushBuffer();
				} catch (IOException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				}
				return;
			} else {
				throw new ResourceException(msg, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			}
		}
		// The finally block clears initializing even when a step throws, and initialized is then
		// still false, so a later construction retries the whole sequence.
		if (!initialized.get()) {
			initializing.set(true);
			try {
				StorageInitializer storageInitializer = new StorageInitializer(this.getServiceContext());
				storageInitializer.initialize();
				// This server's own version comes from the about service listed in its
				// rootservices document; it is null if that lookup fails.
				myVersion = getVersion(getServiceContext().getTeamRepositoryURL() + "/rootservices"); //$NON-NLS-1$
				componentVersion = "com.ibm.team.process.authoring=" + myVersion; //$NON-NLS-1$
				// Friend versions are loaded last, after storage setup and myVersion, and before
				// initialized is set.
				loadFriendIdToVersionMap();
				initialized.set(true);
			} finally {
				initializing.set(false);
			}
		}
	}

    /**
     * Static variant built from the request's repository URL; for a request URL ending in /ccm the
     * result ends in /ccm/process-authoring/ with a trailing slash.
     */
    public static String getFrontSideBaseURL(IRestServiceContext context) {
        return new StringBuilder()
        .append(context.getRequestTeamRepositoryURL())
        .append('/').append("process-authoring").append('/')
        .toString();
    }

    /**
     * Finds the practice library application root through the JTS discovery service and caches it
     * statically; returns null when discovery yields no usable service.
     */
    public static String getPracticeLibraryApplicationUriRoot(HttpServletRequest request,
    		IServiceContext serviceContext) throws TeamRepositoryException {
    	if (practiceLibraryApplicationUriRoot != null) {
    		return practiceLibraryApplicationUriRoot;
    	}
    	URIConverter uriConverter = URIConverter.getInstance(request, serviceContext);
    	// Asks the JTS discovery service for services of the ProcessAuthoring type.
    	String discoveryQuery = uriConverter.getJtsPublicUriRoot() + "/discovery?type=http://galbenia.net/xmlns/prod/jazz/jtp/0.6/ProcessAuthoring";
    	URI discoveryQueryUri;
    	Document doc;
    	HttpClient httpClient;
    	HttpResponse response = null;
    	try {
    		discoveryQueryUri = new URI(discoveryQuery);
    		doc = null;
    		httpClient = null;
			
			// The target host is taken from the query URI; getPort gives -1 when the URI has no
			// explicit port.
			HttpHost physicalHost = new HttpHost(discoveryQueryUri.getHost(),
					discoveryQueryUri.getPort(), discoveryQueryUri.getScheme());
	    	httpClient = CLIENT;
			final HttpRequest rootServicesRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), discoveryQueryUri.toString());
			// The Host header is set from the same host object, and the request line carries the
			// full absolute URI.
			rootServicesRequest.setHeader("Host", physicalHost.toHostString());
			rootServicesRequest.addHeader("Accept", "application/rdf+xml");
			response = httpClient.execute(physicalHost, rootServicesRequest);
			// Any status other than 200 leaves doc null, so the method returns the cache
			// unchanged, which is still null here.
			if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
				doc = XmlUtil.getXmlDocument(response.getEntity().getContent());
			}
		} catch (ClientProtocolException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalStateException e) {
			throw new TeamRepositoryException(e);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		} finally {
			// The response is passed to HttpResponseUtil.finalize on both success and failure.
			if (response != null) {
				HttpResponseUtil.finalize(response);
			}
		}
		if (doc != null) {
			IterableNodeList nodeList = null;
			try {
				// The prefixes in this XPath are resolved through PracticeElement's namespace
				// context.
				nodeList = XmlUtil.query(doc, "/rdf:RDF/jtp:ProcessAuthoring/jd:service",
						PracticeElement.namespaceContext);
			} catch (XPathExpressionException e) {
				throw new TeamRepositoryException(e);
			}
			// Only the first matching service element is used; any others are ignored.
			if (nodeList != null && nodeList.getLength() > 0) {
				Element element = (Element)nodeList.item(0);
				Attr attr = element.getAttributeNodeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
				if (attr != null) {
					String url = attr.getValue();
					// A resource ending in /jts/process-authoring is cached as the part before
					// that suffix, ending in /jts; a URL with any other ending leaves the cache
					// null.
					if (url.endsWith("/process-authoring")) {
						practiceLibraryApplicationUriRoot = url.substring(0,
								url.length() - "/process-authoring".length());
					}
				}
			}
		}
		return practiceLibraryApplicationUriRoot;
    }

	/**
	 * Resolves the practice library root first, then reads that application's about service and
	 * caches the version it reports.
	 */
	public String getPracticeLibraryApplicationVersion() throws ProcessAuthoringException {
		if (practiceLibraryApplicationVersion != null) {
			return practiceLibraryApplicationVersion;
		}

		String plaUriRoot;
		try {
			plaUriRoot = getPracticeLibraryApplicationUriRoot(getRequest(), getServiceContext());
		}
		catch (TeamRepositoryException ex) {
			// getRequest may be null here, which is passed on as is to the static lookup.
			throw new ProcessAuthoringException(ex);
		}
		// No practice library application was discovered, so there is no version to look up.
		if (plaUriRoot == null) {
			return null;
		}

		AboutServicesUtil aboutServicesUtil = null;
		try {
			// Errors are only logged; the version stays null and is looked up again on the next
			// call.
			aboutServicesUtil = AboutServicesUtil.instance(plaUriRoot + "/application-about"); //$NON-NLS-1$
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
		if (aboutServicesUtil != null) {
			practiceLibraryApplicationVersion = aboutServicesUtil.getVersion();
		}
		return practiceLibraryApplicationVersion;
	}

	/**
	 * These three query wrappers pass this client to QueryHelper and turn its
	 * ProcessAuthoringException into TeamRepositoryException.
	 */
	public List<String> getPracticeURLs(String processDescriptionId) throws TeamRepositoryException {
		try {
			return QueryHelper.getPracticeURLs(processDescriptionId, this, true);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public String getPracticeElementPractice(String practiceElementId) throws TeamRepositoryException {
		try {
			return QueryHelper.getPracticeElementPractice(practiceElementId, this);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public List<String> getAllStorageResourceURLsOfPractice(String practiceId) throws TeamRepositoryException {
		try {
			return QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, this, true);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public IServiceContext getServiceContext() {
		return serviceContext;
	}

	@Override
	protected String getFrontSideBaseURL() {
		// Unlike the static variant, this builds on the JTS public root from the URI converter,
		// not on the request's repository URL.
		return new StringBuilder()
		.append(uriConverter.getJtsPublicUriRoot())
		.append('/').append("process-authoring").append('/')
		.toString();
	}

    @Override
    public String getPracticeLibraryApplicationURL() {
    	// Failures are logged to the service context and reported as null, so callers must handle
    	// a missing application URL.
    	try {
			return getPracticeLibraryApplicationUriRoot(getRequest(), getServiceContext());
		} catch (TeamRepositoryException e) {
			getServiceContext().getLog().error(e);
			return null;
		}
    }

	/**
	 * Thin wrappers over the parent's HTTP helpers whose only job is the exception conversion.
	 */
	public HttpResponse doGetResponse(final String requestUrl) throws TeamRepositoryException  {
		try {
			return super.getResponse(requestUrl);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public String doGetResponseString(HttpResponse response) throws TeamRepositoryException {
		try {
			return super.getResponseString(response);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

    public HttpResponse doGetResponse(final String requestUrl, final String accept) throws TeamRepositoryException {
		try {
			return super.getResponse(requestUrl, accept);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
    }

	public HttpResponse doHeadResponse(String requestUrl) throws TeamRepositoryException {
		try {
			return super.headResponse(requestUrl);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public HttpResponse doUpdateResource(String resourceUrl, String securityContext, String content,
			List<Header> headers, String eTag) throws TeamRepositoryException {
		try {
			return super.updateResource(resourceUrl, securityContext, content, headers, eTag);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public HttpResponse doCreateResource(String location, String name, String securityContext,
			String content) throws TeamRepositoryException {
		try {
			return super.createResource(location, name, securityContext, content);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * POSTs the entity to requestUrl through send, so local storage targets get OAuth signing and
	 * other targets use the parent's sending logic.
	 */
	public HttpResponse post(String requestUrl, HttpEntity requestEntity, Map<String, String> headers)
    	throws TeamRepositoryException, ProcessAuthoringException {
    	// prepareURI runs first, so logical storage URLs are mapped to physical ones and JTS URLs
    	// may be rewritten to the proxy endpoint.
    	final HttpPost post = new HttpPost(prepareURI(requestUrl));
    	if (headers != null && !headers.isEmpty()) {
    		for (Map.Entry<String, String> entry : headers.entrySet()) {
    			// setHeader replaces any header of the same name already on the request, so the
    			// last value given for a name wins.
    			post.setHeader(entry.getKey(), entry.getValue());
    		}
    	}
    	post.setEntity(requestEntity);
        try {
        	return send(post);
    	}
		catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		}
    }

	/**
	 * Turns the parent's ServiceException into ResourceException and keeps its message, cause and
	 * HTTP status code.
	 */
	public void doCheckResponse(HttpResponse response) throws ResourceException {
		try {
			super.checkHttpResponse(response);
		} catch (ServiceException e) {
			throw new ResourceException(e.getMessage(), e, e.getStatusCode());
		}
	}

	public AttachmentView doCreateAttachment(String path, String serviceUrl,
			String ownerURI, InputStream contentStream,
			String contentType, long length,
			String securityContext, Map<String, String> responseHeaders) throws TeamRepositoryException {
		try {
			return super.createAttachment(path, serviceUrl,
					ownerURI, contentStream,
					contentType, length,
					securityContext, responseHeaders);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public String doGetResource(String requestUrl) throws TeamRepositoryException {
		try {
			return super.getResource(requestUrl);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public String getStorageAreaName(int resourceTypes) {
		// Indexes 0 to 7 select the internal storage areas; any other value returns null.
		switch (resourceTypes) {
		case 0:
			return STORAGE_AREA_INTERNAL_PRACTICE_LIBRARIES;
		case 1:
			return STORAGE_AREA_INTERNAL_PRACTICES;
		case 2:
			return STORAGE_AREA_INTERNAL_PRACTICE_ELEMENTS;
		case 3:
			return STORAGE_AREA_INTERNAL_PROCESS_DESCRIPTIONS;
		case 4:
			return STORAGE_AREA_INTERNAL_TEXT_CONTENTS;
		case 5:
			return STORAGE_AREA_INTERNAL_ATTACHMENTS;
		case 6:
			return STORAGE_AREA_INTERNAL_CONTENTS;
		case 7:
			return STORAGE_AREA_INTERNAL_ASSOCIATIONS;
		default:
			return null;
		}
	}

	/**
	 * Returns a test helper when the system property names a class that loads from the tests
	 * bundle, otherwise a LicenseHelper over the peer ILicenseService.
	 */
	public static ILicenseHelper createLicenseHelper(IServiceContext serviceContext) {
		ILicenseHelper licenseHelper = null;
		String mockLicenseHelperClassName = System.getProperty("com.ibm.team.process.authoring.mockLicenseHelper"); //$NON-NLS-1$
		// Any failure to load or instantiate the named class is only logged, and the code falls
		// through to the real helper.
		if (mockLicenseHelperClassName != null) {
			try {
				Bundle bundle = Platform.getBundle("com.ibm.team.process.authoring.service.tests"); //$NON-NLS-1$
				licenseHelper = (ILicenseHelper)bundle.loadClass(mockLicenseHelperClassName).newInstance();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		if (licenseHelper == null) {
			licenseHelper = new LicenseHelper((ILicenseService)serviceContext.getPeerService(ILicenseService.class));
		}
		return licenseHelper;
	}

	@Override
	public ILicenseHelper getLicenseHelper() {
		// The helper is created once per client instance and then reused.
		if (licenseHelper == null) {
			licenseHelper = createLicenseHelper(serviceContext);
		}
		return licenseHelper;
	}

	/**
	 * Appends one name=value pair with the value URL-encoded as UTF-8; a null builder is returned
	 * untouched.
	 */
	private static StringBuilder addRequestParameter(StringBuilder uriSb, String paramName, String paramValue)
			throws UnsupportedEncodingException {
		if (uriSb == null) {
			return uriSb;
		}
		// No '&' is added when the builder is empty or ends in '?': after "x/resource?" the first
		// call appends "uri=…", and each later call appends "&name=…".
		if (uriSb.length() > 0 && (uriSb.charAt(uriSb.length() - 1) != '?')) {
			uriSb.append('&');
		}
		return uriSb.
				append(paramName).
				append('=').
				append(URLEncoder.encode(paramValue, "UTF-8")); //$NON-NLS-1$
	}

	@Override
	protected String prepareURI(String uriToPrepare) {
		// Step one: a logical storage URL is mapped to its physical URL through the JPI mapping
		// service.
		if (uriToPrepare.startsWith(getURIConverter().getStorageBaseURL())) {
			// Convert a logical storage URL to a physical URL.
			try {
				uriToPrepare = getURIConverter().getMappingService().jpiToUrl(uriToPrepare);
			} catch (TeamRepositoryException e) {
				// prepareURI cannot declare TeamRepositoryException, so a mapping failure is
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
		// Step two, only on servers that are applications: a URL under the JTS public root is
		// routed through the JTS process-authoring resource endpoint instead of being called
		// directly.
		if (isApplication) {
			final String jtsUriBase = this.getURIConverterImpl().getJtsPublicUriRoot() + '/';
			if (uriToPrepare.startsWith(jtsUriBase)) {
				final ICrossServerHttpClientService crossServerHttpClientService = (ICrossServerHttpClientService)
						this.serviceContext.getPeerService(ICrossServerHttpClientService.class);
				OAuthConsumerProperties consumerProperties = null;
				try {
					// If the consumer properties cannot be read, this is logged and the proxy URL
					// is built without the consumer key and secret parameters.
					consumerProperties = crossServerHttpClientService.getOauthConsumerProperties(uriToPrepare);
				} catch (TeamRepositoryException e) {
					logger.error(NLS.bind("Cannot retrieve OAuthConsumerProperties for {0}", uriToPrepare), e); //$NON-NLS-1$
				}
				try {
					// The result looks like the JTS root followed by
					// /process-authoring/resource?uri=… and, when known, &oauth_consumer_key=… and
					// &oauth_consumer_secret=…, each value URL-encoded.
					StringBuilder sb = new StringBuilder(jtsUriBase)
						.append("process-authoring").append("/resource?") //$NON-NLS-1$ //$NON-NLS-2$
						;
					addRequestParameter(sb, "uri", uriToPrepare);
					if (consumerProperties != null) {
						addRequestParameter(sb, "oauth_consumer_key", consumerProperties.consumerKey);
						addRequestParameter(sb, OAUTH_CONSUMER_SECRET, consumerProperties.consumerSecret);
					}
					return sb.toString();
				} catch (UnsupportedEncodingException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		// URLs not rewritten above get the parent's preparation.
		return super.prepareURI(uriToPrepare);
	}

	/**
	 * @return true if this is an application
	 */
    public boolean isApplication() {
		return isApplication;
	}

    public boolean isJTS() {
		return isJTS;
	}

	private static IAuthenticatingClientService getAuthenticatingClientService(IServiceContext context) {
		IAuthenticatingClientService authenticatingClientService = (IAuthenticatingClientService)
				context.getPeerService(IAuthenticatingClientService.class);
		return authenticatingClientService;
	}

	/**
	 * Builds the local rootservices client from the request's scheme, local address and port, and
	 * replaces all three with values from the public URI root whenever that root parses as a URL.
	 */
	public static RootServicesUtil getLocalRootServicesUtil(HttpServletRequest request, IServiceContext context)
			throws TeamRepositoryException {
		IServerDescriptionService descriptionService = (IServerDescriptionService)
				context.getPeerService(IServerDescriptionService.class);
		String scheme = request.getScheme();
		String localServer = request.getLocalAddr();
		int localPort = request.getLocalPort();
		HttpHost logicalHost = null;
		String contextPath = null;
		String publicUriRoot = descriptionService.getPublicUriRoot();
		// Without a configured public root, the repository URL from the service context is used.
		if (publicUriRoot == null) {
			publicUriRoot = context.getTeamRepositoryURL();
		}
		if (publicUriRoot != null) {
			URL url;
			try {
				url = new URL(publicUriRoot);
				scheme = url.getProtocol();
				int logicalPort = url.getPort();
				// A URL with no explicit port gets 80 for http and 443 for any other scheme: a
				// root given as https on the default port ends up with port 443.
				if (logicalPort == -1) {
					// scheme will still be "http" or "https"
					logicalPort = scheme.equalsIgnoreCase(HTTP) ? 80 : 443;
				}
				localPort = logicalPort;
				localServer = url.getHost();
				logicalHost = new HttpHost(url.getHost(), logicalPort, url.getProtocol());
				contextPath = url.getPath();
			} catch (MalformedURLException e) {
				context.getLog().error(NLS.bind(Messages.getServerString("LocalOAuthEnabledHttpClient.2"), publicUriRoot), e); //$NON-NLS-1$
			}
		}
		// The context path falls back to the servlet request's context path only when no root URL
		// was parsed.
		if (contextPath == null) {
			contextPath = request.getContextPath();
		}
		return getLocalRootServicesUtil(scheme, localServer, localPort, logicalHost, contextPath);
	}

	/**
	 * Variant without a request: here a missing or malformed public root throws instead of falling
	 * back, because there are no request values to use.
	 */
	static RootServicesUtil getLocalRootServicesUtil(IServiceContext context) throws TeamRepositoryException {

		IServerDescriptionService descriptionService = (IServerDescriptionService)
				context.getPeerService(IServerDescriptionService.class);
		String publicUriRoot = descriptionService.getPublicUriRoot();
		if (publicUriRoot == null) {
			publicUriRoot = context.getTeamRepositoryURL();
		}
		if (publicUriRoot == null) {
			throw new TeamRepositoryException(Messages.getClientString("ProcessAuthoringJfsClient.5"));
		}
		String scheme;
		int localPort;
		String localServer;
		HttpHost logicalHost;
		String contextPath;
		try {
			URL url = new URL(publicUriRoot);
			scheme = url.getProtocol();
			int logicalPort = url.getPort();
			if (logicalPort == -1) {
				// scheme will still be "http" or "https"
				logicalPort = url.getProtocol().equalsIgnoreCase(HTTP) ? 80 : 443;
			}
			localPort = logicalPort;
			localServer = url.getHost();
			logicalHost = new HttpHost(url.getHost(), logicalPort, url.getProtocol());
			contextPath = url.getPath();
		} catch (MalformedURLException e) {
			String msg = NLS.bind(Messages.getServerString("LocalOAuthEnabledHttpClient.2"), //$NON-NLS-1$
					publicUriRoot);
			throw new TeamRepositoryException(msg, e);
		}

		return getLocalRootServicesUtil(scheme, localServer, localPort, logicalHost, contextPath);
	}

	/**
	 * Shared final step of both local variants: it builds the rootservices URL and requires that
	 * it lists a storage service.
	 */
	private static RootServicesUtil getLocalRootServicesUtil(String scheme, String localServer, int localPort, HttpHost logicalHost,
			String contextPath) throws TeamRepositoryException {
		String localRootServices = LocalOAuthEnabledHttpClient.getUrlRoot(scheme, localServer, localPort);
		// For a context path of /ccm this appends /ccm/rootservices to the root built from scheme,
		// server and port.
		localRootServices = localRootServices + contextPath + "/rootservices";
		final RootServicesUtil rsu = RootServicesUtil.instance(localRootServices, logicalHost);
		// A rootservices document with no storage service is treated as unusable, and this throws.
		if (rsu.getStorageService() == null) {
			String rootServicesUrl; 
			// The error message names the logical scheme, host, port and path when those are
			// known, otherwise the URL that was actually queried.
			if (logicalHost != null) { 
				rootServicesUrl = logicalHost.getSchemeName() + "://" + //$NON-NLS-1$
						logicalHost.getHostName() + ':' + logicalHost.getPort() + contextPath + "/rootservices"; //$NON-NLS-1$
			} else {
				rootServicesUrl = localRootServices;
			}
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LocalOAuthEnabledHttpClient.3"), //$NON-NLS-1$
					rootServicesUrl));
		}
		return rsu;
	}

	/**
	 * Reads the JTS rootservices named by the server description and requires that it lists a
	 * storage service.
	 */
	private static RootServicesUtil getJtsRootServicesUtil(IServiceContext context) throws TeamRepositoryException {

		IServerDescriptionService descriptionService = (IServerDescriptionService)
				context.getPeerService(IServerDescriptionService.class);
    	String jazzTeamServerURI = descriptionService.getJazzTeamServerURI();
    	if (jazzTeamServerURI == null) {
    		throw new TeamRepositoryException("JTS URI not configured");
    	}
		// One trailing slash is removed so that the /rootservices suffix is not added after a
		// doubled slash.
		if (jazzTeamServerURI.endsWith("/")) {
			jazzTeamServerURI = jazzTeamServerURI.substring(0, jazzTeamServerURI.length() - 1);
		}
		String rootServicesUrl = jazzTeamServerURI + "/rootservices";
		RootServicesUtil rsu = RootServicesUtil.instance(rootServicesUrl);
		if (rsu.getStorageService() == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LocalOAuthEnabledHttpClient.3"), //$NON-NLS-1$
					rootServicesUrl));
		}
		return rsu;
	}

	public static RootServicesUtil getRootServicesUtil(HttpServletRequest request, IServiceContext context)
			throws TeamRepositoryException {
		// Servers that are applications use the JTS rootservices; all others use their local one,
		// built from the request.
		IServerDescriptionService descriptionService = (IServerDescriptionService)
				context.getPeerService(IServerDescriptionService.class);
		if (descriptionService.isThisApplication()) {
			return getJtsRootServicesUtil(context);
		}
		return getLocalRootServicesUtil(request, context);
	}

	public static RootServicesUtil getRootServicesUtil(IServiceContext context, boolean local)
			throws TeamRepositoryException {
		// The local flag alone chooses the source here; the server's role is not consulted.
		return local ? getLocalRootServicesUtil(context) : getJtsRootServicesUtil(context);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient#checkReadAccess(java.lang.String)
	 */
	@Override
	public void checkReadAccess(String storageResourceUrl) throws ProcessAuthoringException {
		// Standalone servers and servers of any other unlisted role use the parent's local check;
		// applications check against their own permission service; the JTS decides per resource.
		if (isStandalone) {
			super.checkReadAccess(storageResourceUrl);
		}
		else if (isApplication()) {
			// Applications resolve the resource's security context and check read access for it
			// through PermissionHelper.
			String securityContextUrl = PermissionHelper.getSecurityContext(storageResourceUrl, this);
			PermissionHelper.checkReadAccess(securityContextUrl, getServiceContext());
		}
		else if (isJTS()) {
			// On the JTS the check below runs only when a security context URL is found for the
			// resource.
			String securityContextUrl = PermissionHelper.getSecurityContext(storageResourceUrl, this);
			if (securityContextUrl != null) {
				String appUriRoot;
				String appJpiRoot;
				try {
					appUriRoot = getAppUriRoot(securityContextUrl);
					// The application root is converted to its JPI form so that it can be compared
					// with the logical storage URL as a prefix.
					appJpiRoot = appUriRoot != null ? uriConverter.getMappingService().urlToJpi(appUriRoot) : null;
				}
				catch (TeamRepositoryException ex) {
					throw new ProcessAuthoringException(ex);
				}
				// A security context whose owning application cannot be resolved is reported as an
				// error instead of being allowed.
				if (appJpiRoot == null) {
					throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("ProcessAuthoringJfsClient.4"), securityContextUrl));
				}
				// A resource under the owning application's JPI root plus '/' gets the local
				// check; any other resource is sent as a single-entry map to
				// checkReadAccessRemotely, which throws for 403 or 404 because exactly one URL is
				// checked.
				if (storageResourceUrl.startsWith(appJpiRoot + '/')) {
					super.checkReadAccess(storageResourceUrl);
				}
				else {
					// do a remote permission check
					checkReadAccessRemotely(Collections.singletonList(storageResourceUrl), false, Collections.singletonMap(storageResourceUrl, securityContextUrl));
				}
			}
		}
		else {
			super.checkReadAccess(storageResourceUrl);
		}
	}

	/**
	 * Ask the Process Authoring application to check read access.
	 * @param storageResourceURLs
	 * @param skipResourcesWithLocalSecurityContext true if we should only check with the Process Authoring application
	 *                                              about storage resources with security contexts in that application
	 * @return a collection of the resource URLs that are readable
	 * @throws ProcessAuthoringException
	 * @throws ServiceException
	 */
	private Collection<String> checkReadAccessRemotely(Collection<String> storageResourceURLs,
			boolean skipResourcesWithLocalSecurityContext)
			throws ServiceException, ProcessAuthoringException {
		// Looks up every resource's security context in one call, then defers to the map-based
		// overload.
		Map<String, String> resourceToContextMap = PermissionHelper.getSecurityContexts(storageResourceURLs, this);
		return checkReadAccessRemotely(storageResourceURLs, skipResourcesWithLocalSecurityContext, resourceToContextMap);
	}

	/**
	 * Ask the Process Authoring application to check read access.
	 * @param storageResourceURLs
	 * @param skipResourcesWithLocalSecurityContext true if we should only check with the Process Authoring application
	 *                                              about storage resources with security contexts in that application
	 * @param resourceToContextMap a map of storage resource URLs to security context URLs
	 * @return a collection of the resource URLs that are readable
	 * @throws ProcessAuthoringException
	 * @throws ServiceException
	 */
	private Collection<String> checkReadAccessRemotely(Collection<String> storageResourceURLs,
			boolean skipResourcesWithLocalSecurityContext,
			Map<String, String> resourceToContextMap) throws ServiceException, ProcessAuthoringException {
		// Groups resources by the application that owns their security context, sends one
		// check-read POST per application, and grants each resource whose context comes back in
		// that application's granted list.
		final Set<String> grantedSet = new HashSet<String>();
		Map<String, Collection<String>> appUriRootToSecurityContextsMap = new HashMap<String, Collection<String>>();
		Set<String> resourcesToCheck = new HashSet<String>();
		// Storage base of this server plus '/', used to recognise resources that are stored
		// locally.
		final String localBaseUrl =  this.getURIConverterImpl().getTeamRepositoryURLForStorage() + '/';
		for (String url : storageResourceURLs) {
			final String contextUrl = resourceToContextMap.get(url);
			// Resources that have no security context are granted at once, without any remote
			// call.
			if (contextUrl != null) {
				final String appUriRoot;
				try {
					appUriRoot = getAppUriRoot(contextUrl);
				}
				catch (TeamRepositoryException ex) {
					throw new ProcessAuthoringException(ex);
				}
				if (appUriRoot != null) {
					// When skipping is on, locally stored resources are granted here rather than
					// sent to their application.
					if (skipResourcesWithLocalSecurityContext && url.startsWith(localBaseUrl)) {
						grantedSet.add(url);
					}
					else {
						Collection<String> securityContexts = appUriRootToSecurityContextsMap.get(appUriRoot);
						if (securityContexts == null) {
							securityContexts = new HashSet<String>();
							appUriRootToSecurityContextsMap.put(appUriRoot, securityContexts);
						}
						securityContexts.add(contextUrl);
						resourcesToCheck.add(url);
					}
				}
				else {
					// A context whose application cannot be resolved is logged; its resource is
					// neither granted nor checked.
					logger.error(NLS.bind(Messages.getServerString("ProcessAuthoringJfsClient.4"), contextUrl));
				}
			}
			else {
				grantedSet.add(url);
			}
		}

		// Each application gets a single request listing all of its distinct security contexts.
		for (Map.Entry<String, Collection<String>> entry : appUriRootToSecurityContextsMap.entrySet()) {
			Document doc;
			try {
				doc = XmlUtil.newDocument();
			} catch (ParserConfigurationException e) {
				throw new ProcessAuthoringException(e);
			}
			// The body is a SecurityContexts element holding one security-context element per
			// context URL, each with rdf:resource.
			final Element root = doc.createElement("SecurityContexts");
			root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
			doc.appendChild(root);
			for (String url : entry.getValue()) {
				Element element = doc.createElement("security-context");
				element.setAttribute("rdf:resource", url);
				root.appendChild(element);
			}
			Element element = doc.createElement("roles");
			// Only the groups from IPermissionService.ALL_GROUPS that the current servlet
			// request's user holds are listed under roles, which needs a non-null request.
			for (final String role : IPermissionService.ALL_GROUPS) {
				if (getRequest().isUserInRole(role)) {
					Element roleElement = doc.createElement("role");
					roleElement.setTextContent(role);
					element.appendChild(roleElement);
				}
			}
			root.appendChild(element);
			// The user id is URL-encoded into the query string of the application's check-read
			// endpoint.
			final String checkReadUrl = new StringBuilder().
					append(entry.getKey()).
					append("/process-authoring-permission/").
					append("check-read").
					append("?uid=").
					append(UriUtil.encode(HttpHelper.getUserId(getRequest())))
					.toString();
			final HttpPost post = new HttpPost(checkReadUrl);
			post.setHeader("Content-Type", "application/xml");
			post.addHeader("Accept", "application/rdf+xml");
			try {
				post.setEntity(new StringEntity(XmlUtil.toXML(doc), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new ProcessAuthoringException(e);
			} catch (IOException e) {
				throw new ProcessAuthoringException(e);
			}

			HttpResponse httpResponse = null;
			try {
				try {
					// Any failure while executing the POST is wrapped as
					// ProcessAuthoringException.
					httpResponse = CLIENT.execute(post);
				}
				catch (Exception ex) {
					throw new ProcessAuthoringException(ex);
				}
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// 403 or 404 throws ServiceException only when exactly one resource was passed in;
				// with more, the body is still parsed. Any other status that is not 200 throws
				// ProcessAuthoringException.
				if (statusCode != HttpServletResponse.SC_OK) {
					if (statusCode == HttpServletResponse.SC_FORBIDDEN || statusCode == HttpServletResponse.SC_NOT_FOUND) {
						if (storageResourceURLs.size() == 1) {
							throw new ServiceException(httpResponse.getStatusLine().getReasonPhrase(), statusCode);
						}
					}
					else {
						throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("ProcessAuthoringJfsClient.2"),
								checkReadUrl, httpResponse.getStatusLine()));
					}
				}
				try {
					doc = XmlUtil.getXmlDocument(httpResponse.getEntity().getContent());
				} catch (IllegalStateException e) {
					throw new ProcessAuthoringException(e);
				} catch (IOException e) {
					throw new ProcessAuthoringException(e);
				}
			}
			finally {
				if (httpResponse != null) {
					HttpResponseUtil.finalize(httpResponse);
				}
			}

			// Reads the rdf:resource of each security-context child of the reply's root element
			// into the set of granted contexts.
			List<? extends Node> nodes = XmlUtil.getNodes(doc.getDocumentElement().getChildNodes(),
					"security-context", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
			Set<String> grantedContexts = new HashSet<String>();
			for (Node node : nodes) {
				if (node instanceof Element) {
					String grantedContext = ((Element)node).getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
					grantedContexts.add(grantedContext);
				}
			}

			// Only resources queued for this loop are compared, and a resource is granted when its
			// own context appears in the reply.
			for (String url : resourcesToCheck) {
				String context = resourceToContextMap.get(url);
				if (grantedContexts.contains(context)) {
					grantedSet.add(url);
				}
			}
		}
		// When nothing is granted, the shared empty set is returned, which cannot be modified.
		return grantedSet.isEmpty() ? Collections.<String>emptySet() : grantedSet;
	}

	/**
	 * @return a collection of readable resource URLs
	 * @see com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient#checkReadAccess(java.util.Collection, boolean)
	 */
	@Override
	public Collection<String> checkReadAccess(Collection<String> storageResourceURLs, boolean skipResourceWithLocalSecurityContext)
			throws ProcessAuthoringException {
		// Servers that are neither applications nor the JTS use the parent's check; applications
		// and the JTS always go through the remote path.
		if (!isApplication() && !isJTS()) {
			return super.checkReadAccess(storageResourceURLs, skipResourceWithLocalSecurityContext);
		}
		return checkReadAccessRemotely(storageResourceURLs, skipResourceWithLocalSecurityContext);
	}

	/**
	 * A local process area is fetched directly and must answer with a 307 redirect, whose Location
	 * header is returned; otherwise this returns null. A remote one is looked up through its
	 * application's process-authoring-info viewer.
	 */
	public String getProcessAreaPresentationUrl(String processAreaUrl) throws ProcessAuthoringException {
		try {
			if (isLocal(processAreaUrl)) {
				HttpGet get = new HttpGet(processAreaUrl);
				get.setHeader("Accept", "*/*");
				final HttpResponse getResponse = send(get);
				// Any status other than 307 yields null once the response has been finalized.
				if (getResponse.getStatusLine().getStatusCode() != HttpServletResponse.SC_TEMPORARY_REDIRECT) {
					HttpResponseUtil.finalize(getResponse);
					return null;
				}
	            final Header header = getResponse.getFirstHeader("Location");
	            HttpResponseUtil.finalize(getResponse);
	            return header.getValue();
			}
			// The owning application root comes from getAppUriRoot, so the URL must be local or
			// belong to a configured friend.
			String uriRoot = getAppUriRoot(processAreaUrl);
			String url = new StringBuilder()
			.append(uriRoot)
			.append('/').append("process-authoring-info")
			.append('/').append("viewer")
			.append('?').append("uri")
			.append('=').append(processAreaUrl)
			.append('&').append("uid")
			.append('=').append(UriUtil.encode(HttpHelper.getUserId(getRequest())))
			.toString();
			HttpGet get = new HttpGet(url);
			final HttpResponse httpResponse = send(get);
			try {
				if (httpResponse.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
					// For the remote viewer, only 200 is accepted, and the URL is read from its
					// Location header.
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ProcessAuthoringJfsClient.3"), url,
							httpResponse.getStatusLine().toString()));
				}
	            final Header header = httpResponse.getFirstHeader("Location");
	            return header.getValue();
			}
			finally {
				// The remote response is released in finally whether or not the status check
				// threw.
				finalizeResponse(httpResponse);
			}
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Returns this repository's URL for local URLs, otherwise the friend's rootservices location
	 * with its last path segment removed.
	 */
	public String getAppUriRoot(String url) throws TeamRepositoryException {
		final String localUriRoot = getServiceContext().getTeamRepositoryURL();
		// Only URLs under the repository URL followed by '/' count as local; the bare repository
		// URL goes on to the friend lookup.
		if (url.startsWith(localUriRoot + '/')) {
			return localUriRoot;
		}
		IFriend friend = getFriend(url);
		// URLs that match no friend's OAuth domain have no known application root, so null is
		// returned.
		if (friend == null) {
			return null;
		}
		URI rootServicesUri = friend.getRootServicesLocation();
		String rootServicesLocation = rootServicesUri.toString();
		// A single trailing slash is skipped first, so locations ending in …/app/rootservices and
		// …/app/rootservices/ both yield …/app.
		int start = rootServicesLocation.length() - 1;
		if (rootServicesLocation.charAt(start) == '/') {
			--start;
		}
		int index = rootServicesLocation.lastIndexOf('/', start);
		// A location with no '/' before that position gives null.
		return index != -1 ? rootServicesLocation.substring(0, index) : null;
	}

	private IFriend getFriend(String url) {
		// The friend is chosen by matching the URL against each friend's OAuth domain.
		final IFriend friend = FriendsConfig.getFriendsConfig().getFriendMatchForOauthDomain(url);
		return friend;
	}

	public boolean isLocal(String url) {
		// A plain string prefix test against the converter's public base URL; null is never local.
		if (url != null && url.startsWith(this.getURIConverterImpl().getPublicBaseURL())) {
			return true;
		}
		return false;
	}

    /**
     * @param appUriRoot the URI root for the application in which we may want to run an admin service query
     */
    private String getAdminLinksService(String appUriRoot) throws ProcessAuthoringException {
		// Queries the JTS discovery service for admin links services and returns the first service
		// URI that starts with appUriRoot, or null.
		IServerDescriptionService serverDescriptionService =
				(IServerDescriptionService) getServiceContext().getPeerService(IServerDescriptionService.class);

		String discoveryService = serverDescriptionService.getJazzTeamServerDiscoveryService();

		// The discovery type is the UI-entry namespace followed by the service name, URL-encoded
		// as one query value.
		String url = discoveryService + "?type=" + UriUtil.encode(JUENTRY_XML_NAMESPACE + JTS_APP_ADMIN_SERVICE_NAME);
		HttpGet get = new HttpGet(url);
		get.addHeader("Accept", "application/rdf+xml");
		HttpResponse httpResponse = null;
		try {
			// URLs that are not local are sent as application.
			httpResponse = send(get, !isLocal(url));
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
        // checkHttpResponse runs before the body is read, so a failing status never reaches the
        // RDF parser.
        checkHttpResponse(httpResponse);

        final HttpEntity entity = httpResponse.getEntity();
		try {
	            if (entity != null) {
	                // The charset may be null when the response does not declare one; it is passed
	                // to the RDF reader as given.
	                String encoding = EntityUtils.getContentCharSet(entity);
	                Model rdfModel;
					try {
						rdfModel = ResourceUtil.readRDF(entity.getContent(), encoding);
			            final Property service = rdfModel.createProperty(JTS_DISCOVERY_XML_NAMESPACE + JTS_APP_ADMIN_SERVICE_URI_NAME);
	
			            // look for a service link in the RDF model that lies under the application URI root
			            StmtIterator stmtIter = rdfModel.listStatements(null, service, (RDFNode)null);
			            String myAdminLinksService = null;
			            // The first service object whose URI starts with appUriRoot wins; later
			            // matches are ignored.
			            while (stmtIter.hasNext()) {
			                final Statement stmt = (Statement) stmtIter.next();
			                RDFNode object = stmt.getObject();
			                String adminLinksService = object.asResource().getURI();
			                if (adminLinksService != null && adminLinksService.startsWith(appUriRoot)) {
			                    myAdminLinksService = adminLinksService;
			                    break;
			                }
			            }
			            return myAdminLinksService;
					} catch (UnsupportedEncodingException e) {
						throw new ProcessAuthoringException(e);
					} catch (IllegalStateException e) {
						throw new ProcessAuthoringException(e);
					} catch (IOException e) {
						throw new ProcessAuthoringException(e);
					}
	            }
	            return null;
		}
    	finally {
    		finalizeResponse(httpResponse);
    	}
    }

    /**
     * Builds a template-management link: it fetches the admin links service JSON, drops any
     * fragment from its processTemplateManagement URL, and appends an action fragment that names
     * frontSideResourceUrl.
     */
    public String getPresentationUrl(String owningProcessTemplateUrl, String frontSideResourceUrl)
    	throws ProcessAuthoringException {
        String appId = null;
        // Determine the owning application key if we are a JTS with a local process definition.
        if (isJTS() && isLocal(owningProcessTemplateUrl)){
            // Only on the JTS with a local template is the owning application key read from the
            // stored process definition.
            IRepositoryItemService itemService =
                    (IRepositoryItemService)getServiceContext().getPeerService(IRepositoryItemService.class);
            UUID itemId = UUID.valueOf(HttpHelper.getResourceId(owningProcessTemplateUrl));
            IProcessDefinitionHandle handle = (IProcessDefinitionHandle) IProcessDefinition.ITEM_TYPE.createItemHandle(itemId, null);
            IProcessDefinition processDefinition;
			try {
				// Only the owning application key property is fetched, not the whole item.
				processDefinition = (IProcessDefinition) itemService.fetchItem(handle, 
				                new String[]{ProcessPackage.eINSTANCE.getProcessDefinition_OwningApplicationKey().getName()});
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
		    appId = processDefinition.getOwningApplicationKey();
		}

		// The template URL must contain /process/templates/: the application root is everything
		// before it, and without it indexOf gives -1 and substring throws.
		String appUriRoot = owningProcessTemplateUrl.substring(0, owningProcessTemplateUrl.indexOf("/process/templates/"));
		String adminLinksServiceUrl = getAdminLinksService(appUriRoot);
		// When an owning key is known it is added as the owningApplicationKey query parameter,
		// URL-encoded.
		adminLinksServiceUrl = appId != null ? adminLinksServiceUrl + "?owningApplicationKey=" + UriUtil.encode(appId) : adminLinksServiceUrl;
        HttpGet get = new HttpGet(adminLinksServiceUrl);
        get.addHeader("Accept", JSON_CONTENT_TYPE);
		HttpResponse httpResponse = null;
		try {
			// Sent as application unless the admin links URL is local.
			httpResponse = send(get, !isLocal(adminLinksServiceUrl));
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
        checkHttpResponse(httpResponse);

        final HttpEntity entity = httpResponse.getEntity();
		try {
			if (entity != null) {
			    String charsetName = EntityUtils.getContentCharSet(entity);
			    // A response without a declared charset is read as UTF-8.
			    if (charsetName == null) {
			        charsetName = "UTF-8";
			    }
			    String presentationUrl = null;
				try {
					Reader reader = new InputStreamReader(entity.getContent(), charsetName);
			        JSONObject json = (JSONObject) JSONObject.parse(reader);
			        // The JSON must hold a processTemplateManagement object with a string url.
			        JSONObject templateMgmtPage = (JSONObject) json.get("processTemplateManagement");
			        String url = (String) templateMgmtPage.get("url");
			        // A url ending in …/admin#tab=x becomes …/admin, and the template action
			        // fragment carrying the resource parameter is then appended.
			        int index = url.indexOf('#');
			        presentationUrl = index != -1 ? url.substring(0, index) : url;
			        presentationUrl = new StringBuilder(presentationUrl)
			        .append("#action=com.ibm.team.process.templateAction&actionId=com.ibm.team.process.authoring.manageTemplateDescription&resource=")
			        .append(frontSideResourceUrl)
			        .toString();
			        return presentationUrl;
				} catch (UnsupportedEncodingException e) {
					throw new ProcessAuthoringException(e);
				} catch (IllegalStateException e) {
					throw new ProcessAuthoringException(e);
				} catch (IOException e) {
					throw new ProcessAuthoringException(e);
				}
			}
			return null;
		}
		finally {
			finalizeResponse(httpResponse);
		}
    }

    public String getChangesService() {
    	// Looks up the JFS changes service in the root services this client was built with.
    	return rootServicesUtil.getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "changes");
    }

    public String getBulkService() {
    	// Looks up the JFS bulk operations service in the same root services.
    	return rootServicesUtil.getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "bulkOperations");
    }

    /**
     * Fetches the authenticated contributor with only the user id property and returns that id.
     */
    public static String getAuthenticatedUserId(AbstractService abstractService) throws TeamRepositoryException {
    	IContributorHandle contributorHandle = abstractService.getAuthenticatedContributor();
		IRepositoryItemService itemService =
            (IRepositoryItemService) abstractService.getService(IRepositoryItemService.class);
        IContributor contributor = (IContributor)
        	itemService.fetchItem(contributorHandle, new String[]{IContributor.USERID_PROPERTY});
        return contributor.getUserId();
    }

    @Override
    protected String getMappingsETag() throws ProcessAuthoringException {
        // A cached value short-circuits both branches, so the HEAD request runs at most until a
        // non-null ETag has been stored.
        if (mappingsETag != null) {
			return mappingsETag;
		}
        // Applications read the ETag of the JTS process-authoring mappings resource with a HEAD
        // request.
        if (isApplication()) {
            String url = new StringBuilder(getURIConverterImpl().getJtsPublicUriRoot())
                .append('/').append("process-authoring").append('/')
                .append("mappings")
                .toString();
            HttpResponse httpResponse = headResponse(url, "text/plain", null);
            checkHttpResponse(httpResponse);
            final Header etagHeader = httpResponse.getFirstHeader("ETag");
	        // A missing ETag header stores null, so the next call repeats the HEAD request.
	        mappingsETag = etagHeader != null ? etagHeader.getValue() : null;
	        finalizeResponse(httpResponse);
	        return mappingsETag;
        }
        else {
        	// The JTS and standalone servers use the parent's own mapping ETag.
        	return super.getMappingsETag();
        }
    }

    /**
     * Rebuilds the static friend version map from the current friends configuration; the existing
     * map object is cleared and reused once it has been created.
     */
    private static void loadFriendIdToVersionMap() {
    	if (friendIdToVersionMap == null) {
    		friendIdToVersionMap = new HashMap<String, String>();
    	}
    	else {
    		friendIdToVersionMap.clear();
    	}
    	final List<IFriend> friends = FriendsConfig.getFriendsConfig().getFriends();
    	for (final IFriend friend : friends) {
    		// getFriendVersion fills the map itself, so its return value is not needed here.
    		getFriendVersion(friend);
    	}
    }

	/**
	 * Reads a friend's version from its rootservices and records it under the friend id; friends
	 * with no rootservices location or no readable version are not recorded.
	 */
	private static String getFriendVersion(IFriend friend) {
		URI rootSvcUri = friend.getRootServicesLocation();
		if (rootSvcUri != null) {
			String rootSvcUrl = rootSvcUri.toString();
			String version = getVersion(rootSvcUrl);
			if (version != null) {
				friendIdToVersionMap.put(friend.getId(), version);
				// Any friend judged one version older by MigrationHelper sets the static flag for
				// the rest of the JVM's life.
				if (MigrationHelper.isOneVersionOlder(version)) {
					hasFriendAppOneVersionOlder = true;
				}
			}
			return version;
		}
		return null;
	}

	/**
	 * Follows rootservices to its about service and returns the version that service reports, or
	 * null when either lookup yields nothing; about service errors are logged.
	 */
	public static String getVersion(String rootSvcUrl) {
		RootServicesUtil rootServicesUtil = RootServicesUtil.instance(rootSvcUrl);
		final String aboutServiceUrl = rootServicesUtil.getAboutServicesUrl();
		if (aboutServiceUrl != null) {
		    AboutServicesUtil aboutServicesUtil = null;
		    try {
		        aboutServicesUtil = AboutServicesUtil.instance(aboutServiceUrl);
		    } catch (Exception e) {
		        logger.error(e.toString(), e);
		    }
		    if (aboutServicesUtil != null) {
		    	return aboutServicesUtil.getVersion();
		    }
		}
		return null;
	}

    /**
     * @param url the URL being accessed. This may be one in a different application
     */
    public String getAppVersion(String url) throws ProcessAuthoringException {
        // The practice library application is matched first, by equality or by a path under its
        // URL plus '/'.
        String plaUrl = getPracticeLibraryApplicationURL();
        if (url != null && plaUrl != null &&
            (url.equals(plaUrl) || url.startsWith(plaUrl + '/'))) {
            return getPracticeLibraryApplicationVersion();
        }
        // Application admin pages under this server's public base URL report this server's own
        // version.
        if (url != null && url.startsWith(this.getURIConverterImpl().getPublicBaseURL() + "applicationAdmin")) { //$NON-NLS-1$
        	return myVersion;
        }

        // Other URLs use the cached version of the matching friend, and the friend is queried
        // directly on a cache miss.
        IFriend friend = FriendsConfig.getFriendsConfig().getFriendMatchForOauthDomain(url);
        if (friend != null) {
        	if (friendIdToVersionMap != null) {
	        	String version = friendIdToVersionMap.get(friend.getId());
	        	// A friend added after initialize is looked up here and added to the map.
	        	if (version == null) {
	        		version = getFriendVersion(friend);
	        	}
	        	return version;
        	}
        	else {
        		// A null map means initialize did not run on this server, so friend versions
        		// cannot be resolved and null is returned.
        		logger.error("Request must be sent to the same service in JTS.");
        	}
        }
        return null;
    }

	/**
	 * Reports the static flag set while friend versions were loaded.
	 */
	public static boolean hasFriendApplicationOneVersionOlder() {
		return hasFriendAppOneVersionOlder;
	}

    public String getAppVersion(HttpServletRequest req) throws ProcessAuthoringException {
    	// The version is judged from the Referer header; requests without one give null.
    	String referrer = req.getHeader("Referer");
    	if (referrer == null) {
    		return null;
    	}

    	try {
    		URI referrerUri = new URI(referrer);
    		// A relative referrer such as ../page is resolved against the request URI before the
    		// lookup.
    		if (!referrerUri.isAbsolute()) {
    			referrer = new URI(req.getRequestURI()).resolve(referrerUri).toString();
    		}
    	} catch(URISyntaxException e) {
    		// A referrer that cannot be parsed as a URI gives null rather than an error.
    		return null;
    	}

    	return getAppVersion(referrer);
    }

	public String getUserId() {
		// The user of the current team service context comes first; the request's user id is the
		// fallback, and null when neither exists.
		if (TeamServiceContext.getCurrent().getUserid() != null) {
			return TeamServiceContext.getCurrent().getUserid();
		} else if (fIncomingRequest != null) {
			return HttpHelper.getUserId(fIncomingRequest);
		} else {
			return null;
		}
	}

	@Override
	protected HttpResponse send(HttpUriRequest httpUriRequest, boolean sendAsApplication)
			throws IOException, ProcessAuthoringException {
		// Calls to local storage services are signed here with an OAuth implicit key and sent
		// through fLocalStorageHttpClient; every other call goes to the parent's send.
		URI uri = httpUriRequest.getURI();
		HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
		String targetUri = null;
		try {
			// The full target URI is rebuilt from the host and the request line, so relative
			// request lines are judged by their absolute form.
			targetUri = HostUtil.hostToUri(host, httpUriRequest.getRequestLine().getUri()).toString();
			if (isLocalStorageCall(targetUri)) {
				String outboundImplicitUser;
				// Application sends act as the ADMIN implicit user; all others act as the user
				// from getUserId.
				if (sendAsApplication) {
					outboundImplicitUser = "ADMIN"; //$NON-NLS-1$
				} else {
					outboundImplicitUser = getUserId();
				}
				// The implicit key and secret are issued for the process authoring consumer and
				// the chosen user, and the access token is then issued for that key and user.
				IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = ((IOAuthImplicitKeyService)serviceContext.getPeerService(IOAuthImplicitKeyService.class)).getKeyAndSecret("com.ibm.team.process.authoring", outboundImplicitUser); //$NON-NLS-1$
				logger.debug(String.format("The implicit key is %s", keyAndSecret.key)); //$NON-NLS-1$
				OAuthConsumerProperties oauthConsumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
				String token = ((IOAuthImplicitKeyService)serviceContext.getPeerService(IOAuthImplicitKeyService.class)).getAccessToken(oauthConsumerProperties.consumerKey, outboundImplicitUser);
				logger.debug("The implicit request token was obtained"); //$NON-NLS-1$
				OAuthAccessToken accessToken = new OAuthAccessToken(token, oauthConsumerProperties.consumerSecret);
				logger.debug("The implicit access token was created"); //$NON-NLS-1$
				// The authorization header is added to the request itself before it is executed.
				OAuthHelper.setAuthorizationHeader(httpUriRequest, host, oauthConsumerProperties, accessToken, false);
				
				HttpContext context = new BasicHttpContext();
				// A fresh HttpContext is used for each local call.
				HttpResponse httpResponse = fLocalStorageHttpClient.execute(host, httpUriRequest, context);
				// OAuth error responses are turned into OAuthException here, which the catch below
				// wraps as ProcessAuthoringException.
				OAuthHelper.checkResponseForOAuthErrors(httpResponse);
				return httpResponse;
			} else {
				return super.send(httpUriRequest, sendAsApplication);
			}
		} catch (OAuthException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * A target counts as local storage only when it is local and starts with the storage, query,
	 * search, indexing, history, changes or bulk operations service from the local rootservices.
	 */
	private boolean isLocalStorageCall(String targetUri) throws TeamRepositoryException {
		if (isLocalTarget(targetUri)) {
			// The local rootservices client is built again from the service context on each call.
			final RootServicesUtil localRootServiceUtil = getLocalRootServicesUtil(serviceContext);
			if (
					startsWithforUris(targetUri, localRootServiceUtil.getStorageService())
					|| startsWithforUris(targetUri, localRootServiceUtil.getQueryService())
					|| startsWithforUris(targetUri, localRootServiceUtil.getSearchService())
					|| startsWithforUris(targetUri, localRootServiceUtil.getIndexingService())
					|| startsWithforUris(targetUri, localRootServiceUtil.getHistoryService())
					|| startsWithforUris(targetUri, localRootServiceUtil.getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "changes"))
					|| startsWithforUris(targetUri, localRootServiceUtil.getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "bulkOperations"))
				) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A target is local when it starts with the configured public URI root or with the source URI
	 * context of the incoming request.
	 */
	private boolean isLocalTarget(String targetUri) {
		IServerDescriptionService serverDescriptionService =
				(IServerDescriptionService) serviceContext.getPeerService(IServerDescriptionService.class);
		String incomingPublicUriRoot =  serverDescriptionService.getPublicUriRoot();
		if (startsWithforUris(targetUri, incomingPublicUriRoot)) {
			return true;
		}

		// Without a matching public root and without a source context from the request, the target
		// is not local.
		String sourceUriContext = TeamServiceContext.sourceUriContext(fIncomingRequest);
		if (sourceUriContext == null) {
			return false;
		}
		return startsWithforUris(targetUri, sourceUriContext);
	}

	/**
	 * Prefix test on parsed URIs: the authorities must be equivalent under HostUtil, and only then
	 * is the path prefix compared.
	 */
	private boolean startsWithforUris(String uriString1, String uriString2) {
		if (uriString1 != null && uriString2 != null) {
			URI uri1 = URI.create(uriString1);
			URI uri2 = URI.create(uriString2);
			// Non-equivalent authorities give false without any path comparison.
			boolean equivalentAuthorities = HostUtil.authorityEquivalent(uri1, uri2);
			boolean startsWith = false;
			if (equivalentAuthorities) {
				startsWith = com.ibm.team.repository.common.transport.UriUtil.startsWithPath(uri1, uri2);
			}
			logger.debug("Checking if uri " + uriString1 + " starts with uri " + uriString2 + " using URI logic yields " + startsWith); //$NON-NLS-1$ //$NON-NLS-2$
			return startsWith;
		}
		// A null on either side gives false.
		logger.debug("Comparing two uris where one of them is null. Always yields false"); //$NON-NLS-1$
		return false;
	}
}
