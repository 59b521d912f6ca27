/*
 * Sends dashboard and query requests from the server to the dashboard services, using one of two
 * OAuth-signed transports picked at construction. On a Jazz Team Server or a standalone server,
 * init builds an OAuth provider HTTP client and a context that carries the consumer key, secret
 * and the user's access token. Otherwise requests go through the server's authenticating client
 * service, which may report that authorization is needed or refused. The query methods build GET
 * or SPARQL requests, add any caller headers and parse the response as INDEX query results.
 * createDashboard posts a resource and records the URL the server returns.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.client.methods.JfsSparqlQuery;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResultsFactory;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;

/**
 * A client for making calls to the dashboard services.
 */
public class DashboardClient extends HttpResourceClient {

	/**
	 * HTTP context holding the OAuth token and consumer properties; set only by init, together
	 * with httpClient.
	 */
	private HttpContext context;
	/**
	 * When non-null, execute sends requests directly through this client; it is set only by init.
	 */
	private JazzHttpClient httpClient;
	/**
	 * Used by execute only when httpClient is null; set only by the first constructor on servers
	 * that are neither a Jazz Team Server nor standalone.
	 */
	private IAuthenticatingClientService oauthConsumerService;
	private String dashboardServiceUrl = null;
	private String dashboardQueryServiceUrl = null;

	/**
	 * Chooses the transport from the server type, so exactly one of httpClient or
	 * oauthConsumerService is set when this constructor returns.
	 */
	public DashboardClient(AbstractService service, String dashboardServiceUrl, String dashboardQueryServiceUrl,
			RootServicesUtil jtsRootServices) throws OAuthException, IOException, TeamRepositoryException,
			URISyntaxException {
		super(LogFactory.getLog(DashboardClient.class));
		this.dashboardServiceUrl = dashboardServiceUrl;
		this.dashboardQueryServiceUrl = dashboardQueryServiceUrl;

		IServerDescriptionService descriptionService = (IServerDescriptionService) service
				.getService(IServerDescriptionService.class);
		// Here the OAuth keys for the signed-in user can be obtained locally through the implicit
		// key service, so a direct client is built for that user.
		if (descriptionService.isThisJazzTeamServer() || descriptionService.isThisStandalone()) {
			String userId = this.getAuthenticatedUserId(service);
			IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService) service
					.getService(IOAuthImplicitKeyService.class);
			init(userId, oauthImplicitKeyService, jtsRootServices);
		} else {
			// No direct client is built in this branch, so httpClient stays null and every request
			// goes through this service.
			oauthConsumerService = (IAuthenticatingClientService) service
					.getService(IAuthenticatingClientService.class);
		}
	}

	/**
	 * Builds the direct OAuth client for an explicit user id, with no server-type check and no
	 * need for a service.
	 */
	public DashboardClient(String userId, IOAuthImplicitKeyService oauthImplicitKeyService,
			String dashboardServiceUrl, String dashboardQueryServiceUrl, RootServicesUtil jtsRootServices)
			throws OAuthException, IOException, TeamRepositoryException, URISyntaxException {
		super(LogFactory.getLog(DashboardClient.class));
		this.dashboardServiceUrl = dashboardServiceUrl;
		this.dashboardQueryServiceUrl = dashboardQueryServiceUrl;

		init(userId, oauthImplicitKeyService, jtsRootServices);
	}

	/**
	 * Get a page of query results from the given url.
	 * 
	 * @param url
	 * @return results
	 * @throws URISyntaxException
	 * @throws JfsHttpException
	 * @throws IOException
	 * @throws HttpException
	 * @throws TeamRepositoryException
	 */
	public IQueryResults getQueryPage(String url, List<Header> headers) throws URISyntaxException, HttpException,
			IOException, JfsHttpException, TeamRepositoryException {
		// The url is used exactly as given, with no query string added, so callers pass a complete
		// page link.
		JfsGet get = new JfsGet(url, "application/atom+xml");
		if (headers != null)
			for (Header header : headers) {
				get.addHeader(header);
			}
		HttpResponse response = executeRequest(get);
		// The body is parsed as INDEX query results straight from the response stream, which is
		// not finalized here.
		IQueryResults results = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity()
				.getContent());
		return results;
	}

	public String getQueryServiceUrl() {
		return this.dashboardQueryServiceUrl;
	}

	public String getServiceUrl() {
		return this.dashboardServiceUrl;
	}

	/**
	 * Run a simple query.
	 * 
	 * @param query
	 * @return
	 * @throws URISyntaxException
	 * @throws JfsHttpException
	 * @throws IOException
	 * @throws HttpException
	 * @throws TeamRepositoryException
	 */
	public IQueryResults runSimpleQuery(String query, List<Header> headers) throws URISyntaxException, HttpException,
			IOException, JfsHttpException, TeamRepositoryException {
		HttpResponse response = runSimpleQueryRaw(query, headers);
		IQueryResults results = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity()
				.getContent());
		return results;
	}

	/**
	 * Return the raw HTTP response for a Simple Query
	 * 
	 * @param query
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException
	 * @throws TeamRepositoryException
	 */
	public HttpResponse runSimpleQueryRaw(String query, List<Header> headers) throws URISyntaxException, HttpException,
			IOException, JfsHttpException, TeamRepositoryException {
		// A null query is rejected, but an empty string is allowed and is sent as an empty q
		// parameter.
		if (query == null)
			throw new IllegalArgumentException("Argument query must not be null");
		// Build the url
		String url = this.dashboardQueryServiceUrl + "?q=" + URLEncoder.encode(query, "UTF-8");
		JfsGet get = new JfsGet(url, "application/atom+xml");
		if (headers != null)
			for (Header header : headers) {
				get.addHeader(header);
			}
		HttpResponse response = executeRequest(get);
		return response;
	}

	/**
	 * Run a SPARQL query.
	 * 
	 * @param sparql
	 * @param size
	 * @param qContext
	 * @param headers
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException
	 * @throws TeamRepositoryException
	 */
	public IQueryResults runSparqlQuery(String sparql, int size, String qContext, List<Header> headers)
			throws URISyntaxException, HttpException, IOException, JfsHttpException, TeamRepositoryException {
		// Delegates to runSparqlQueryRaw, so the same empty-query check and headers apply, and the
		// result is parsed as INDEX results.
		HttpResponse response = runSparqlQueryRaw(sparql, size, qContext, headers);
		IQueryResults results = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity()
				.getContent());
		return results;
	}

	/**
	 * Return the raw HTTP response for a SPARQL Query
	 * 
	 * @param sparql
	 * @param size
	 * @param qContext
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException
	 * @throws TeamRepositoryException
	 */
	public HttpResponse runSparqlQueryRaw(String sparql, int size, String qContext, List<Header> headers)
			throws URISyntaxException, HttpException, IOException, JfsHttpException, TeamRepositoryException {
		// Unlike the simple query, an empty SPARQL string is rejected as well as null.
		if ((sparql == null) || (sparql.length() < 1))
			throw new IllegalArgumentException("argument sparql must not be empty");
		// The request goes to the query service URL, with qContext and size passed on to
		// JfsSparqlQuery unchanged.
		JfsSparqlQuery request = new JfsSparqlQuery(this.dashboardQueryServiceUrl, sparql, qContext, size);
		if (headers != null)
			for (Header header : headers) {
				request.addHeader(header);
			}
		HttpResponse response = this.executeRequest(request);
		return response;
	}


	/**
	 * Posts the resource to the dashboard service URL with no name argument and returns the same
	 * resource object, now carrying the server-assigned URL.
	 */
	public DashboardResource createDashboard(DashboardResource resource, String securityContext, List<Header> headers)
			throws URISyntaxException, HttpException, IOException, OAuthException, OAuthRequiredException,
			TeamRepositoryException, TransformerException {
		if (resource == null)
			throw new IllegalArgumentException("The resource argument must not be null");
		HttpResponse response = postResource(this.dashboardServiceUrl, null, resource, securityContext, headers);
		// The new dashboard's URL is read from the Location header before the response is
		// finalized, because the response must not be used after that.
		String location = response.getFirstHeader("Location").getValue();
		HttpResponseUtil.finalize(response);
		resource.setUrl(location);
		return resource;
	}

	// Execute the provided Http Request
	protected HttpResponse execute(HttpUriRequest request) throws ClientProtocolException, OAuthRequiredException,
			IOException, TeamRepositoryException {
		// A direct client exists only when init ran, and it signs requests with the OAuth data
		// stored in context.
		if (this.httpClient != null) {
			return this.httpClient.execute(request, this.context);
		} else {
			HttpHost host = HostUtil.uriToHost(request.getURI());
			// A one-element array lets the anonymous processor hand the response back, since a
			// local variable captured by an inner class cannot be reassigned.
			final HttpResponse[] responseArray = new HttpResponse[1];
			IAuthenticatingClientService.ProviderStatus result = this.oauthConsumerService.send(host, request, true,
					new IResponseProcessor() {
						public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
							responseArray[0] = response;
							// The entity is buffered into memory so its content can still be read
							// after send returns, when the original stream may no longer be open.
							if (response != null && !response.getEntity().isRepeatable()) {
								// must have a repeatable entity to use
								// responseArray[0]
								response.setEntity(new BufferedHttpEntity(response.getEntity()));
							}
						}
					});
			// Check the result
			if (result == IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH)
				throw new OAuthRequiredException();
			// A provider that refuses authorization is reported as a PermissionDeniedException
			// with an empty message, while one that still needs authorization throws
			// OAuthRequiredException just above.
			if (result == IAuthenticatingClientService.ProviderStatus.PROVIDER_DENIED_AUTH) {
				PermissionDeniedException exc = new PermissionDeniedException("");
				throw exc;
			}
			// Returns whatever response the processor stored during send.
			return responseArray[0];
		}

	}

	// Get the current authenticated user id
	private String getAuthenticatedUserId(AbstractService service) throws TeamRepositoryException {
		// Resolves the signed-in contributor's handle to the full item to read its user id, which
		// keys the OAuth secret and token lookups.
		IContributorHandle contributorHandle = service.getAuthenticatedContributor();
		IRepositoryItemService itemService = (IRepositoryItemService) service
				.getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, null);
		return contributor.getUserId();
	}

	// Get an OAuth accessToken for the specified user
	private OAuthAccessToken getOAuthAccessToken(IOAuthImplicitKeyService oauthImplicitKeyService,
			OAuthConsumerProperties consumerProps, RootServicesUtil rsu, String userId) throws OAuthException,
			JfsHttpException, IOException, URISyntaxException {
		// The token is looked up by the consumer key together with the user id, and is paired with
		// the consumer secret to form the access token.
		String token = oauthImplicitKeyService.getAccessToken(consumerProps.consumerKey, userId);
		OAuthAccessToken prop = new OAuthAccessToken(token, consumerProps.consumerSecret);
		return prop;
	}

	// Get the OAuth consumer properties
	private OAuthConsumerProperties getOAuthConsumerProperties(IOAuthImplicitKeyService oauthImplicitKeyService,
			String userId) throws HttpUnauthorizedException, OAuthException {
		// The flag is switched off only for the key-and-secret lookup, and the finally block puts
		// back the previous value even if the lookup throws.
		Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
		try {
			// Keys are fetched under the fixed consumer name "com.ibm.team.dashboard" for the
			// given user.
			IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oauthImplicitKeyService.getKeyAndSecret("com.ibm.team.dashboard", userId);
			return new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
		} finally {
			SecurityHelper.setCouldBeSCRFAttack(oldValue);
		}
	}

	// Initialize the http client and context.
	private void init(String userId, IOAuthImplicitKeyService oauthImplicitKeyService, RootServicesUtil jtsRootServices)
			throws IOException, OAuthException, URISyntaxException {
		// The context must exist before the OAuth data is stored in it, and the consumer
		// properties must come first because the token lookup needs their key.
		this.httpClient = HttpClientBuilder.buildOAuthProviderClient();
		this.context = httpClient.createDefaultHttpContext();
		OAuthConsumerProperties consumerProps = this.getOAuthConsumerProperties(oauthImplicitKeyService, userId);
		OAuthAccessToken accessToken = this.getOAuthAccessToken(oauthImplicitKeyService, consumerProps,
				jtsRootServices, userId);
		// Both values are placed in the context, and execute passes that context with each direct
		// request so requests are signed for this user.
		OAuthContextUtil.setOAuthAccessToken(context, accessToken);
		OAuthContextUtil.setOAuthConsumerProperties(context, consumerProps);
	}
}
