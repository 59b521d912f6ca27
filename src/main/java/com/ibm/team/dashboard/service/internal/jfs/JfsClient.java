/*
 * Provides an OAuth-authenticated client for a storage and query service located through a
 * RootServicesUtil. Both constructors end in setup, which validates the credentials and builds a
 * single HTTP client and context; every request then carries the same access token and consumer
 * properties through execute. The server-side constructor first resolves the authenticated user's
 * id, then that user's consumer key and secret, then an access token bound to both. On top of the
 * inherited resource helpers the class adds a counter that is read, incremented and written back
 * with retry, one-time creation of a storage area, and SPARQL and paged queries.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.methods.JfsPageQuery;
import com.ibm.team.jfs.app.http.client.methods.JfsSparqlQuery;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResultsFactory;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;

public class JfsClient extends HttpResourceClient {
	/**
	 * Set once in setup; initializeStorageArea takes its own frontsideUrl argument and does not
	 * read this field.
	 */
	protected String frontsideUrl;
	/**
	 * Shared by every request this instance sends, because setup stores the OAuth token and
	 * consumer properties in it.
	 */
	private HttpContext context;
	private JazzHttpClient httpClient;
	private RootServicesUtil rootServicesUtil;

	/**
	 * Constructor. Obtains the OAuth consumer key, secret and access token of the
	 * authenticated user from the implicit key service.
	 * 
	 * @param service
	 * @param rootServicesUtil
	 * @param frontsideUrl
	 * @throws OAuthException
	 * @throws IOException
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 */
	public JfsClient(AbstractService service, RootServicesUtil rootServicesUtil, String frontsideUrl)
			throws OAuthException, IOException, TeamRepositoryException, URISyntaxException {
		super(LogFactory.getLog(JfsClient.class));
		// The order matters: the user id is needed to look up the consumer key, and both are
		// needed to get the access token.
		String userId = getAuthenticatedUserId(service);
		OAuthConsumerProperties consumerProps = getOAuthConsumerProperties(service, userId);
		OAuthAccessToken accessToken = getOAuthAccessToken(service, consumerProps, rootServicesUtil, userId);
		setup(accessToken, consumerProps, rootServicesUtil, frontsideUrl);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param accessToken
	 * @param consumerProps
	 * @param rootServicesUtil
	 * @param frontsideUrl
	 */
	public JfsClient(OAuthAccessToken accessToken, OAuthConsumerProperties consumerProps,
			RootServicesUtil rootServicesUtil, String frontsideUrl) {
		super(LogFactory.getLog(JfsClient.class));
		setup(accessToken, consumerProps, rootServicesUtil, frontsideUrl);
	}

	/*
	 * CounterResource idiom
	 */
	public long incrementCounterResource(String name, String storageAreaUrl,
			List<Header> postHeaders, List<Header> putHeaders)
			throws HttpException, IOException, OAuthException,
			OAuthRequiredException, URISyntaxException, TeamRepositoryException, TransformerException {
		String url = new StringBuilder(String.valueOf(storageAreaUrl)).append('/').append(name).toString();
		// Loops until a read-increment-write or a first-time create succeeds. Only conflict and
		// precondition failures restart the loop; any other exception leaves the method.
		while (true) {
			try {
				try {
					// attempt to read the counter
					CounterResource counter = getResource(url,
							"text/plain", null, CounterResource.class);

					// increment and write it back
					long value = counter.increment();
					// If another writer changed the counter after it was read, the PUT fails with
					// a conflict or precondition error and the loop reads the new value again.
					putResource(url, counter, null, putHeaders);
					return value;
				} catch (HttpNotFoundException happensOnFirstRun) {
					
					// create the inital counter resource
					CounterResource counter = new CounterResource();
					// Runs when the counter does not exist yet. If a concurrent caller creates it
					// first, the POST conflicts and the next pass reads and increments that
					// caller's resource.
					postResource(storageAreaUrl, name, counter, null,
							postHeaders);
					// The new counter is returned without an increment, so the first caller gets
					// the counter's initial value.
					return counter.getValue();
				}
			} catch (HttpConflictException e) {
				// simplistic retry approach: when either POST or PUT failed
				// because of a concurrent change, just try again
			} catch (HttpPreconditionFailedException e) {
			}
		}
	}
	
	/**
	 * Creates the named storage area under the storage service root unless it already exists,
	 * after checking all arguments.
	 */
	public void initializeStorageArea(String name, String label,
			String frontsideUrl, String historyMode,
			List<Header> headers) throws JfsHttpException,
			HttpException, IOException, URISyntaxException,
			OAuthException, OAuthRequiredException,
			IllegalStateException, ParserConfigurationException,
			SAXException, TeamRepositoryException, TransformerException {

		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("The name argument must not be empty");
		}
		if (label == null || label.length() == 0) {
			throw new IllegalArgumentException("The label argument must not be empty");
		}
		if (frontsideUrl == null || frontsideUrl.length() == 0) {
			throw new IllegalArgumentException("The frontsideUrl argument must not be empty");
		}
		// The comparison is exact and case-sensitive, so only "single" or "none" pass; "Single" is
		// rejected.
		if (historyMode == null || !(historyMode.equals("single") || historyMode.equals("none"))) {
			throw new IllegalArgumentException(
				"The historyMode argument must be either \"single\" or \"none\"");
		}
		// The parent URL comes from root services discovery, not from the frontsideUrl argument,
		// which is stored inside the resource instead.
		String parentUrl = rootServicesUtil.getStorageService();
		Resource resource = new StorageAreaResource(label, frontsideUrl, historyMode);
		conditionallyCreateResource(parentUrl, name, null, resource, headers);
	}
	
	/**
	 * Same request as runSparqlQueryRaw, but the response body is read as INDEX-type query
	 * results, so it suits only responses whose entity holds such results.
	 */
	public IQueryResults runSparqlQuery(String sparql, int pageSize, String qContext, List<Header> headers) throws URISyntaxException, HttpException, IOException, JfsHttpException, OAuthRequiredException, TeamRepositoryException {
		HttpResponse response = runSparqlQueryRaw(sparql, pageSize, qContext, headers);
		return QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity().getContent());
	}
	
	/**
	 * Returns the raw response so callers can read the status and headers or page through results
	 * themselves.
	 */
	public HttpResponse runSparqlQueryRaw(String sparql, int pageSize, String qContext, List<Header> headers)
			throws URISyntaxException, HttpException, IOException, JfsHttpException, OAuthRequiredException, TeamRepositoryException {
		if (sparql == null || sparql.length() < 1) {
			throw new IllegalArgumentException("argument sparql must not be empty");
		}
		// The query is sent to the discovered query service, with the context and page size passed
		// along unchanged.
		JfsSparqlQuery get = new JfsSparqlQuery (rootServicesUtil.getQueryService(), sparql, qContext, pageSize);
		// Caller headers are optional; null means none are added.
		if (headers != null) {
			for (Header header : headers) {
				get.addHeader(header);
			}
		}
		return executeRequest(get);
	}
	
	/**
	 * Fetches a further page of a query result by its page URL; unlike the SPARQL methods it does
	 * not check its URL argument.
	 */
	public HttpResponse runPageQuery(String pageUrl, List<Header> headers) throws ClientProtocolException, OAuthRequiredException, IOException, TeamRepositoryException, URISyntaxException {
		JfsPageQuery get = new JfsPageQuery(rootServicesUtil.getQueryService(), pageUrl);
		if (headers != null) {
			for (Header header : headers) {
				get.addHeader(header);
			}
		}
		return executeRequest(get);
	}

	/**
	 * Overrides the inherited hook so that requests go through the OAuth client with this
	 * instance's shared context.
	 */
	@Override
	protected HttpResponse execute(HttpUriRequest request)
			throws ClientProtocolException, OAuthRequiredException, IOException, TeamRepositoryException {
		return httpClient.execute(request, context);
	}

	/**
	 * Validates before assigning anything, so an invalid argument leaves no half-built client.
	 * consumerProps itself must not be null, because its fields are read directly.
	 */
	private void setup(OAuthAccessToken accessToken, OAuthConsumerProperties consumerProps, RootServicesUtil rootServicesUtil, String frontsideUrl) {
		if (accessToken == null) {
			throw new IllegalArgumentException("The OAuth access token must not be null");
		}
		if (consumerProps.consumerKey == null || consumerProps.consumerSecret == null) {
			throw new IllegalArgumentException("The OAuth consumer key and secret must not be null");
		}
		if (rootServicesUtil == null) {
			throw new IllegalArgumentException("The RootServicesUtil must not be null");
		}
		if (frontsideUrl == null) {
			throw new IllegalArgumentException("The frontsideUrl must not be null");
		}

		this.rootServicesUtil = rootServicesUtil;
		this.frontsideUrl = frontsideUrl;
		// A new OAuth provider client and context are built for each instance, and the token and
		// consumer properties are stored in that context for every later request.
		httpClient = HttpClientBuilder.buildOAuthProviderClient();
		context = httpClient.createDefaultHttpContext();
		OAuthContextUtil.setOAuthAccessToken(context, accessToken);
		OAuthContextUtil.setOAuthConsumerProperties(context, consumerProps);
	}

	private String getAuthenticatedUserId(AbstractService service) throws TeamRepositoryException {
		IContributorHandle userHandle = service.getAuthenticatedContributor();
		IRepositoryItemService itemService = (IRepositoryItemService) service.getService(IRepositoryItemService.class);
		// Fetches the full contributor item from its handle, because the handle alone does not
		// expose the user id.
		IContributor user = (IContributor) itemService.fetchItem(userHandle, null);
    	return user.getUserId();
	}

	private OAuthAccessToken getOAuthAccessToken(AbstractService service, 	OAuthConsumerProperties consumerProps,
			RootServicesUtil rsu, String userId) throws OAuthException, JfsHttpException, IOException, URISyntaxException {
		IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService) service.getService(IOAuthImplicitKeyService.class);
		// The access token is looked up for this consumer key and user, and is paired with the
		// consumer secret to form the token object.
		String token = oauthImplicitKeyService.getAccessToken(consumerProps.consumerKey, userId);
		return new OAuthAccessToken(token, consumerProps.consumerSecret);
	}

	private OAuthConsumerProperties getOAuthConsumerProperties(AbstractService service, String userId) throws HttpUnauthorizedException, OAuthException {
		IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService) service.getService(IOAuthImplicitKeyService.class);
		// The flag is switched off only for the key lookup, and the value it held before is
		// restored in the finally block, even when the lookup throws.
		Boolean scrfFlag = SecurityHelper.setCouldBeSCRFAttack(false);
		try {
			// The key and secret are requested under the fixed consumer name
			// "com.ibm.team.dashboard" for the given user.
			IOAuthImplicitKeyService.KeyAndSecret ks = oauthImplicitKeyService.getKeyAndSecret("com.ibm.team.dashboard", userId);
			OAuthConsumerProperties consumerProps = new OAuthConsumerProperties(ks.key, ks.secret);
			return consumerProps;
		} finally {
			SecurityHelper.setCouldBeSCRFAttack(scrfFlag);
		}
	}
}
