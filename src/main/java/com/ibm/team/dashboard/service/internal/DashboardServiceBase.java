/*
 * Serves raw HTTP requests for dashboard services: each public perform_ method hands its verb to
 * one private dispatcher, which first runs the initialize hook once under a lock and then calls
 * the matching do handler. Every do handler answers 501 Not Implemented unless a subclass
 * overrides it. The dispatcher turns JfsHttpException into an HTTP response, sends
 * HttpForbiddenException that escapes it without logging, and logs any other exception and returns
 * it as a 500 plain-text stack trace. The helpers find the authenticated user and derive the
 * storage-area URLs from the root services document under the public repository URL. They also
 * build a JfsClient from the dashboard's OAuth consumer key, secret and access token.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.dashboard.service.internal.jfs.HttpUtil;
import com.ibm.team.dashboard.service.internal.jfs.JfsClient;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpNotImplementedException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public class DashboardServiceBase extends TeamRawService {

	/**
	 * Appended to the frontside URL to find the root services document, which supplies the storage
	 * service URL.
	 */
	private static final String PATH_ROOT_SERVICES = "/rootservices";

	private final Log LOG = LogFactory.getLog(getClass());
	/**
	 * Read and written only inside synchronized(this) in service. It is set only after initialize
	 * returns normally, so a failed initialize runs again on the next request.
	 */
	private boolean initialized = false;
	
	/**
	 * Default handlers: subclasses override the verbs they support, and any verb not overridden
	 * gets a bare 501 status with no body.
	 */
	protected void doDelete(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException, IOException, NoSuchAlgorithmException, OAuthException, OAuthRequiredException, ParserConfigurationException, SAXException, TeamRepositoryException, TransformerException, URISyntaxException, XMLStreamException {
		response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
	
	protected void doHead(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, ParserConfigurationException, SAXException, TeamRepositoryException, TransformerException, URISyntaxException, XMLStreamException {
		response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
	
	protected void doGet(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, ParserConfigurationException, SAXException, TeamRepositoryException, TransformerException, URISyntaxException, XMLStreamException {
		response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
	
	protected void doPost(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, ParserConfigurationException, SAXException, TeamRepositoryException, TransformerException, URISyntaxException, XMLStreamException {
		response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
	
	protected void doPut(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, ParserConfigurationException, SAXException, TeamRepositoryException, TransformerException, URISyntaxException, XMLStreamException {
		response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	/**
	 * The OAuth consumer key registered for the dashboard under the current user serves as the
	 * application id. It is looked up again on every call.
	 */
	protected String getDashboardApplicationId() throws HttpUnauthorizedException, OAuthException, TeamRepositoryException {
		return getJfsOAuthConsumerProperties(getAuthenticatedUserId()).consumerKey;
	}

	/**
	 * The handle only identifies the contributor, so the item is fetched before its user id can be
	 * read.
	 */
	protected String getAuthenticatedUserId() throws TeamRepositoryException {
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, null);
		return contributor.getUserId();
	}

	protected String getAuthenticatedUserUrl() throws TeamRepositoryException {
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		return contributorService.getURIForContributor(getAuthenticatedContributor());
	}
	
	protected IJPIMappingService getJPIMappingService() {
		return (IJPIMappingService) getService(IJPIMappingService.class);
	}

	protected RootServicesUtil getJtsRootServices() {
		String jfsRootServicesUrl = getJtsFrontsideUrl() + PATH_ROOT_SERVICES;
		return RootServicesUtil.instance(jfsRootServicesUrl);
	}

	/**
	 * Drops the last character of the public repository URL, so that URL must end in a slash. For
	 * example, one ending in "/jts/" becomes one ending in "/jts". An empty URL would make
	 * substring throw StringIndexOutOfBoundsException.
	 */
	protected String getJtsFrontsideUrl() {
		String publicRepositoryURL = getPublicRepositoryURL();
		return publicRepositoryURL.substring(0, publicRepositoryURL.length() - 1);
	}

	/**
	 * Order is fixed: index 0 is the main area and index 1 is the no-history area.
	 */
	protected String[] getStorageAreaUrls() {
		String[] storageAreaUrls = new String[] {
			getStorageAreaMainUrl(),
			getStorageAreaNoHistoryUrl(),
		};
		return storageAreaUrls;
	}

	/**
	 * Each call goes through getJtsRootServices for the storage service URL and then appends the
	 * area name after a slash.
	 */
	protected String getStorageAreaMainUrl() {
		return getJtsRootServices().getStorageService() + '/' + "com.ibm.team.dashboard";
	}

	protected String getStorageAreaNoHistoryUrl() {
		return getJtsRootServices().getStorageService() + '/' + "com.ibm.team.dashboard.nohistory";
	}

	/**
	 * Called once before the first request is handled.
	 */
	protected void initialize() throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, OAuthRequiredException, ParserConfigurationException, SAXException, TeamRepositoryException, URISyntaxException, TransformerException {
		// sub-classes may override to initialize
	}

	/**
	 * Order matters: the user id selects the consumer properties, and the consumer key together
	 * with the user id selects the access token. The client then pairs that token with the root
	 * services and frontside URL.
	 */
	protected JfsClient newJfsClient() throws OAuthException, IOException, TeamRepositoryException, URISyntaxException {
		// create new JFS client
		String userId = getAuthenticatedUserId();
		OAuthConsumerProperties consumerProps = getJfsOAuthConsumerProperties(userId);
		OAuthAccessToken accessToken = getJfsOAuthAccessToken(consumerProps, userId);
		return new JfsClient(accessToken, consumerProps, getJtsRootServices(), getJtsFrontsideUrl());
	}

	/**
	 * Public entry points: each one only tags the request with its verb and delegates to service,
	 * which never throws, so errors reach the client as responses.
	 */
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		service(uri, HttpConstants.HttpMethod.DELETE, request, response);
	}	

	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		service(uri, HttpConstants.HttpMethod.HEAD, request, response);
	}	

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		service(uri, HttpConstants.HttpMethod.GET, request, response);
	}

	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		service(uri, HttpConstants.HttpMethod.POST, request, response);
	}

	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		service(uri, HttpConstants.HttpMethod.PUT, request, response);
	}

	/**
	 * Logs the whole request at debug level, initializes lazily, dispatches by verb and maps every
	 * exception onto the response.
	 */
	private void service(String uri, HttpConstants.HttpMethod method, HttpServletRequest request, HttpServletResponse response) {
		if (LOG.isDebugEnabled()) {
			LOG.debug('\n' + HttpUtil.toString(request));
		}

		try {
			// Locking on the instance makes concurrent first requests wait, so initialize runs
			// only once after it succeeds. Handlers run outside the lock.
			synchronized (this) {
				if (initialized == false) {
					initialize();
					initialized = true;
				}
			}

			// The inner try covers only dispatch, so HTTP exceptions from handlers become their
			// own status codes through HttpUtil.
			try {
				switch (method) {
				case GET:
					doGet(uri, request, response);
					break;

				case HEAD:
					doHead(uri, request, response);
					break;

				case POST:
					doPost(uri, request, response);
					break;

				case PUT:
					doPut(uri, request, response);
					break;

				case DELETE:
					doDelete(uri, request, response);
					break;

				// Only reached for a verb outside the five handled above. The error names the
				// verb, for example "OPTIONS method not supported".
				default:
					String msg = method.toString() + " method not supported";
					throw new HttpNotImplementedException(msg);
				}

			} catch (JfsHttpException e) {
				HttpUtil.sendResponse(e, response);
			}

		} catch (HttpForbiddenException e) {
			// A forbidden error that escapes the inner block, such as one from initialize, is sent
			// as-is and not logged. A failure to write it is dropped because nothing further can
			// be reported.
			try {
				HttpUtil.sendResponse(e, response);
			} catch (IOException e1) {
				// intentionally ignored
			}

		} catch (Exception e) {
			// Every other failure, including any from initialize, which then leaves initialized
			// false, is logged with the verb and URI. It is then returned as a 500 whose body is
			// the stack trace.
			LOG.error("Error handling " + request.getMethod() + " on " + request.getRequestURI(), e);

			try {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.setContentType("text/plain");
				PrintWriter writer = response.getWriter();
				e.printStackTrace(writer);
				writer.flush();
				response.flushBuffer();
			} catch (IOException e1) {
				// intentionally ignored
			}
		}
	}

	/**
	 * Asks the implicit key service for the user's token under the given consumer key. The
	 * consumer secret is paired with it, since the token alone cannot sign requests.
	 */
	private OAuthAccessToken getJfsOAuthAccessToken(OAuthConsumerProperties consumerProps, String userId) throws OAuthException, IOException, URISyntaxException {
		IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
		String token = oauthImplicitKeyService.getAccessToken(consumerProps.consumerKey, userId);
		return new OAuthAccessToken(token, consumerProps.consumerSecret);
	}

	private OAuthConsumerProperties getJfsOAuthConsumerProperties(String userId) throws HttpUnauthorizedException, OAuthException {
		IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
		// Clears the suspected-CSRF flag for the key lookup and keeps the previous value. The
		// finally block restores it even when the lookup throws.
		Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(Boolean.FALSE);
		try {
			// Looks up the key and secret under the same name used for the main storage area.
			IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oauthImplicitKeyService.getKeyAndSecret("com.ibm.team.dashboard", userId);
			return new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);

		} finally {
			SecurityHelper.setCouldBeSCRFAttack(oldValue);
		}
	}

}
