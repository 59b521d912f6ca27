/*
 * Sends HTTP requests from this server to friend servers and turns their answers into results or
 * repository exceptions. In the two-legged path, send calls prepareRequest to add the locale,
 * Accept and configuration-version headers. doCommunicate then signs the request with the OAuth
 * consumer key and secret of the friend matching the URL, applies any URL alias and socket
 * timeout, and executes it on the instance's pooled client. The three-legged path adds the same
 * headers plus the caller's authorized token query, and hands the request to a consumer service
 * along with a processor that copies the provider's response. Both paths end in checkResponse,
 * which lets only 200, 201 and 304 through and maps other statuses to exceptions. masterServerUrl
 * is set only by the four-argument constructor, and getMasterServerUrl needs it.
 */
package com.ibm.team.repository.service.compatibility.util.http;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnsynchronizedDataException;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.ComponentConfiguration;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.nls.Messages;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CrossServerHttpClient {

	@SuppressWarnings("serial")
	public static  final class RestCommunicationException extends TeamRepositoryException {

		private HttpResponse response;

		public RestCommunicationException(HttpResponse response, String exceptionMsg) {
			super(exceptionMsg);
			this.response = response;
		}

		public int getErrorCode() {
			return response.getStatusLine().getStatusCode();
		}

	}

	/* Intermediate class to save duplicating deep copy code for the response from the providers */
	class BaseResponseProcessor {
		
		/**
		 * Holds the copy built by processResponse; it stays null if the consumer service never
		 * calls processResponse or passes it null.
		 */
		private HttpResponse response = null;
		
		@SuppressWarnings("deprecation")
		public void processResponse(HttpResponse resp) throws IOException {
			
			if (resp == null) 
				return;

			response = new BasicHttpResponse(resp.getStatusLine());

			HeaderIterator iter = resp.headerIterator();
			while(iter.hasNext()) 
				response.addHeader(iter.nextHeader());

			HttpParams params = resp.getParams();
			if (params != null) 
				response.setParams(params);
			
			Locale locale = resp.getLocale();
			if(locale != null) 
				response.setLocale(locale);

			HttpEntity entity = resp.getEntity();
			if(entity != null) 
				response.setEntity(new StringEntity(EntityUtils.toString(entity), EntityUtils.getContentMimeType(entity), EntityUtils.getContentCharSet(entity)));
		}

		public HttpResponse getResponse() {
			return response;
		}		
	}
	
	/**
	 * Adapter handed to IAuthenticatingClientService.send in the three-legged path.
	 */
	class ResponseProcessor extends BaseResponseProcessor implements IResponseProcessor {}


	/**
	 * Same copying processor for the deprecated IOAuthConsumerService path.
	 */
	@Deprecated
	class ResponseProcessorOld extends BaseResponseProcessor implements IOAuthConsumerService.IResponseProcessor {}

	/**
	 * Message key used by createExceptionFromResponse to build the 409 error.
	 */
	private static final String MSGID_STALE_DATA = "CrossServerHttpClient.StaleData"; //$NON-NLS-1$
	
	/**
	 * Shared access token passed to OAuthHelper when doCommunicate signs requests with the
	 * friend's consumer properties.
	 */
	private static final OAuthAccessToken TWO_LEGGED_OAUTH_ACCESS_TOKEN = new OAuthAccessToken("", "");

	protected IInternalFriendsService friendsService;

	/**
	 * Null when the three-argument constructor is used; getMasterServerUrl and makeAbsoluteUrl
	 * then throw IllegalStateException.
	 */
	private String masterServerUrl;

	private IUrlAliasMappingService hostnameMappingService;
	private IServerDescriptionService serverDescSvc;
	/**
	 * One client per instance; shutdown releases its connection manager.
	 */
	private JazzHttpClient httpClient = HttpClientBuilder.buildDefaultHttpClient();
	
	/**
	 * Only friendsService is checked here, but checkForUrlAlias dereferences
	 * hostnameMappingService and getSocketTimeout dereferences serverDescSvc on every two-legged
	 * send.
	 */
	public CrossServerHttpClient(IInternalFriendsService friendsService, IUrlAliasMappingService hostnameMappingService, IServerDescriptionService descriptionService) {
		if (friendsService == null)
			throw new IllegalArgumentException("friendsService must not be null"); //$NON-NLS-1$

		this.friendsService = friendsService;
		this.hostnameMappingService = hostnameMappingService;
		this.serverDescSvc = descriptionService;
	}

	public CrossServerHttpClient(IInternalFriendsService friendsService, IUrlAliasMappingService hostnameMappingService, IServerDescriptionService descriptionService, String masterServerUrl)
	{
		if (friendsService == null)
			throw new IllegalArgumentException("friendsService must not be null"); //$NON-NLS-1$

		if (masterServerUrl == null)
			throw new IllegalArgumentException("masterServerUrl must not be null"); //$NON-NLS-1$

		this.friendsService = friendsService;
		this.masterServerUrl = masterServerUrl;
		this.hostnameMappingService = hostnameMappingService;
		this.serverDescSvc = descriptionService;
	}

	public void shutdown() {
		httpClient.getConnectionManager().shutdown();
	}
	
	/**
	 * Caller-supplied OAuth properties take precedence; with null, the consumer key and secret
	 * come from the friend matching the URL. The Authorization header is computed for the original
	 * host before the alias rewrite, and clone carries it over, so the aliased host receives the
	 * original signature and Host header. A refused connection is reported with a localized
	 * message naming the host; other I/O and URI errors are wrapped as they are.
	 */
	private HttpResponse doCommunicate(HttpRequest request, String url, OAuthConsumerProperties requestedOauthProperties) throws TeamRepositoryException {
		HttpHost providerHost = getHost(url);
		try {
			OAuthConsumerProperties oauthProperties;
			if (requestedOauthProperties == null) {
				oauthProperties = getOauthConsumerProperties(url);
			} else {
				oauthProperties = requestedOauthProperties;
			}
			
			OAuthHelper.addAuthorizationHeader(
					request, providerHost, oauthProperties,
					TWO_LEGGED_OAUTH_ACCESS_TOKEN, false); // must occur AFTER headers are added!
			
			// if the request URL has an alias, send the request to the aliased host
			HttpRequest aliasedRequest = checkForUrlAlias(providerHost, request);
			if (aliasedRequest != null) {
				request = aliasedRequest;
				// The connection target is recomputed from the alias URI, so the socket opens to
				// the aliased host while the Host header still names the original one.
				providerHost = getHost(request.getRequestLine().getUri());
			}
			setConnectionTimeout(request.getParams());
			HttpResponse response = httpClient.execute(providerHost, request); 
			
			return response;

		} catch (HttpHostConnectException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ConnectException) {
				throw new TeamRepositoryException(NLS.bind(Messages
						.getClientString("CrossServerHttpClient.ConnectionError"),
						providerHost.toHostString()));
			}
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/*
	 * Sets the HttpParams object on the request to have a soTimeout, if it
	 * doesn't already have one set
	 */
	private void setConnectionTimeout(HttpParams params) {
		// A socket timeout of 0 counts as unset; the configured value is in seconds, so a
		// cross-server timeout of 60 becomes 60000 ms. A timeout the caller already set is left
		// alone.
		boolean hasNoTimeout = HttpConnectionParams.getSoTimeout(params) == 0;

		if (hasNoTimeout) {
			int timeout = getSocketTimeout();
			HttpConnectionParams.setSoTimeout(params, timeout * 1000);
		}

	}

	protected int getSocketTimeout() {
		return serverDescSvc.getCrossServerTimeout();
	}

	/**
	 * check if the given target url has an alias URI, if found, create a new
	 * request object with the new host and return it
	 * 
	 * @param providerHost
	 * @param request
	 * @return new HttpRequest object with alias url, if found, otherwise null
	 * @throws URISyntaxException
	 */
	protected HttpRequest checkForUrlAlias(HttpHost providerHost,
			HttpRequest request) throws URISyntaxException {

		String requestUri = request.getRequestLine().getUri();

		String alias = hostnameMappingService.getMappedUrlAlias(requestUri);

		HttpRequest newRequest = null;

		// The mapping service returns the URI unchanged when no alias exists, and that case yields
		// null. Otherwise the Host header keeps the original host, plus its port only when the URI
		// names one: URI.getPort gives -1 when no port is present, so an explicit 9443 produces
		// "host:9443" and no port produces just "host".
		if (!alias.equals(requestUri)) {
			URI originalTargetURI = new URI(requestUri);
			String originalHost = originalTargetURI.getHost();
			int originalPort = originalTargetURI.getPort();

			URI aliasUri = new URI(alias);
			/*
			 * make an 'deep' clone of the original request
			 */
			newRequest = clone(request, aliasUri.toString());
			/*
			 * set the new host header
			 */
			newRequest.setHeader("Host",
					originalHost
							+ (originalPort > -1 ? (":" + originalPort) : ""));

		}
		return newRequest;
	}

	/**
	 * Rebuilds the request at a new URL with the same method. The entity and params objects are
	 * attached as they are, and the header array, including any Authorization header already
	 * added, is set on the new request; entity-enclosing requests stay entity-enclosing.
	 */
	private HttpRequest clone(HttpRequest request, String newUrl) {
		HttpRequest newRequest = null;
		RequestLine requestLine = request.getRequestLine();

		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest entityRequest = new BasicHttpEntityEnclosingRequest(
					requestLine.getMethod(), newUrl);
			entityRequest
					.setEntity(((HttpEntityEnclosingRequest) request).getEntity());
			newRequest = entityRequest;
		} else {
			newRequest = new BasicHttpRequest(requestLine.getMethod(), newUrl);
		}
		/*
		 * copy all the headers from the original http request into the new
		 * request
		 */
		newRequest.setHeaders(request.getAllHeaders());
		/*
		 * copy all HttpParams from the original request into the new request
		 */
		newRequest.setParams(request.getParams());
		return newRequest;
	}

	/**
	 * The friend is matched by its OAuth domain for the URL; if no friend matches, the result is a
	 * localized TeamRepositoryException naming the URL rather than an unsigned request.
	 */
	public OAuthConsumerProperties getOauthConsumerProperties(String url) throws TeamRepositoryException {
		String oauthConsumerKey = null;
		String oauthConumserSecret = null;
		if (friendsService != null) {
			IFriend friend = friendsService.getFriendMatchForOauthDomain(url);
			if (friend == null)
				/*
				 * Most likely the friendship has not yet been configured to
				 * allow this server to act as a consumer.
				 */
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("CrossServerHttpClient.NoFriendConfigured"),url)); //$NON-NLS-1$
			oauthConsumerKey = friend.getOauthConsumerKey();
			oauthConumserSecret = friend.getOauthConsumerSecret();
			return new OAuthConsumerProperties(oauthConsumerKey, oauthConumserSecret);
		} else {
			throw new IllegalArgumentException("There is no valid friends service configured"); //$NON-NLS-1$
		}
	}

	private HttpHost getHost(String url) throws TeamRepositoryException {
		try {
			return HostUtil.uriToHost(url);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}

	protected String makeAbsoluteUrl(String urlSegment) {
		// Joins with a single slash and no trimming: base "X" and segment "a/b" give "X/a/b",
		// while a base ending in "/" gives a double slash.
		return (String.format("%s/%s", getMasterServerUrl(), urlSegment)); //$NON-NLS-1$
	}
	
	protected String getMasterServerUrl() {
		
		if (masterServerUrl == null) {
			throw new IllegalStateException(
					"The makeAbsoluteUrl method cannot be used because the masterServerUrl was not set in the constructor of this class."); //$NON-NLS-1$
		} else {
			return masterServerUrl;
		}
		
	}

	public <T> T send(HttpRequest request, Class<T> expectedReturnType) throws TeamRepositoryException {
		// Any status other than 200, 201 or 304 has already been thrown by checkResponse; the
		// finally block releases the response even when deserialization fails.
		HttpResponse response = send(request);
		try {
			return deserialize(response, expectedReturnType);
		}
		finally {
			HttpResponseUtil.finalize(response);
		}
	}

	public <T> T send(HttpRequest request, Class<T> expectedReturnType, IAuthenticatingClientService consumerService) throws TeamRepositoryException {
		HttpResponse response = send(request, consumerService);
		try {
			return deserialize(response, expectedReturnType);
		}
		finally {
			HttpResponseUtil.finalize(response);
		}
	}


	/**
	 * Two-legged send, with consumer properties looked up from the friend matching url.
	 */
	public HttpResponse send(HttpRequest request, String url) throws TeamRepositoryException {
		return send(request, url, null);
	}

	/**
	 * PROVIDER_REQUIRES_AUTH becomes NotLoggedInException, and any other status besides
	 * PROVIDER_RESPONDED becomes PermissionDeniedException. The target host is read from the
	 * possibly rewritten URI that carries the OAuth query.
	 */
	public HttpResponse send(HttpRequest request, IOAuthConsumerService consumerSvc) throws TeamRepositoryException {
		ResponseProcessorOld processor = new ResponseProcessorOld();

		try {
			request = prepare3LeggedRequest(request);
			IOAuthConsumerService.ProviderStatus status = consumerSvc.send(getHost(request.getRequestLine().getUri()), request, true, processor);
			if (status != IOAuthConsumerService.ProviderStatus.PROVIDER_RESPONDED) {
				if (status == IOAuthConsumerService.ProviderStatus.PROVIDER_REQUIRES_AUTH)
					throw new NotLoggedInException();
				throw new PermissionDeniedException("Permission Denied");
			}
			HttpResponse response = processor.getResponse();
			checkResponse(response, request);
			return response;


		}
		catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		} catch (URISyntaxException ex) {
			throw new TeamRepositoryException(ex);
		}

	}
	
	/**
	 * Same flow as the deprecated overload, using the newer consumer service interface and its
	 * status enum.
	 */
	public HttpResponse send(HttpRequest request, IAuthenticatingClientService consumerSvc) throws TeamRepositoryException {
		ResponseProcessor processor = new ResponseProcessor();
		try {
			request = prepare3LeggedRequest(request);
			IAuthenticatingClientService.ProviderStatus status = consumerSvc.send(getHost(request.getRequestLine().getUri()), request, true, processor);
			if (status != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
				if (status == IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH)
					throw new NotLoggedInException();
				throw new PermissionDeniedException("Permission Denied");
			}
			HttpResponse response = processor.getResponse();
			checkResponse(response, request);
			return response;
		}
		catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		} catch (URISyntaxException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	private HttpRequest prepare3LeggedRequest(HttpRequest request) throws URISyntaxException 
	{
		// Headers must be added first, because addOauthTokenInfoToRequest may replace the request
		// with a clone that copies only the headers present at that moment.
		prepareRequest(request);
		return addOauthTokenInfoToRequest(request);
	}

	private HttpRequest addOauthTokenInfoToRequest(HttpRequest request) throws URISyntaxException {
		
		// Reads the current servlet request's query and keeps only its authorized request-token
		// part. That part is appended with "&" if the target URI already has a query, as in
		// "x?a=1&token", and with "?" otherwise, as in "x?token". It needs a current
		// TeamServiceContext, and with no token query the request is returned unchanged.
		String queryString = TeamServiceContext.getCurrent().getServletUriQueryString();
		String oauthQuery = OAuthHelper.getAuthorizedRequestTokenQueryString(queryString);
		if (oauthQuery != null) 
		{
			URI requestUri = new URI(request.getRequestLine().getUri());
			String newUri = request.getRequestLine().getUri();
			
			String pattern = "%s&%s";
			if (requestUri.getQuery() == null) 
				pattern = "%s?%s";
			newUri = String.format(pattern, newUri, oauthQuery);
			request = clone(request, newUri);			
		}
		return request;
	}

	private void prepareRequest(HttpRequest request) {
		HttpServletRequest originalRequest = TeamServiceContext.getCurrent().getHttpServletRequest();
		
		//Pass the original Accept-Language request header onwards if there is an original request
		if (originalRequest != null)
		{
			// CR and LF are stripped so that the forwarded value stays a single header line.
			String value = originalRequest.getHeader("Accept-Language");
			if(value != null)
				request.setHeader("Accept-Language", value.replaceAll("[\\n\\r]","")); //$NON-NLS-1$
		}
		else
		{
			//No original request, so add the header to indicate this is not a browser request.
			request.addHeader("X-com-ibm-team-proxied", "true");
		}
		
		// A caller's Accept header is kept; the default is applied only when none is present, and
		// a null default leaves the header unset.
		if (request.getFirstHeader("Accept") == null) {
			HttpUtil.MediaType acceptedType = getDefaultAcceptContentType();
			if (acceptedType != null) 
				request.setHeader("Accept", acceptedType.toString());
		}
		List<ComponentConfiguration> configs =
				ComponentConfigurationRegistry.INSTANCE.getComponentConfigurations();
		String configVersionHeader = null;
		if (configs.size() > 0) {
			configVersionHeader = ComponentConfigurationRegistry.formatConfigurationsForHttpHeader(configs);
		}
		// "LATEST" is sent when no component configurations are registered or their formatted form
		// is empty. addHeader appends, so each send path calls prepareRequest once per request.
		if (configVersionHeader == null || configVersionHeader.length() == 0)
		{ 
			configVersionHeader = "LATEST";			 
		}
		 
		request.addHeader("X-com-ibm-team-configuration-versions", 
				configVersionHeader); 
   	}

	protected HttpUtil.MediaType getDefaultAcceptContentType() {
		// Subclasses may override this to change the default Accept type, or return null to send
		// no Accept header.
		return HttpUtil.MediaType.JSON;
	}

	/**
	 * Core two-legged path: add headers, sign and execute, then reject error statuses before
	 * returning the response to the caller, who must release it.
	 */
	protected HttpResponse send(HttpRequest request, String url, OAuthConsumerProperties oauthProperties) throws TeamRepositoryException {
		prepareRequest(request);
		HttpResponse response = doCommunicate(request, url, oauthProperties);
		checkResponse(response,request);
		return response;
	}

	public HttpResponse send(HttpRequest request) throws TeamRepositoryException {
		// The request line must hold an absolute URI, because it is used both to find the host and
		// to match the friend.
		return send(request, request.getRequestLine().getUri());
	}

	public HttpResponse send(HttpRequest request, OAuthConsumerProperties props) throws TeamRepositoryException {
		return send(request, request.getRequestLine().getUri(), props);
	}

	/**
	 * For error statuses, the exception is built while the body is still readable and thrown; the
	 * finally block then releases the response, even if building the exception itself throws, as
	 * it does for 401. Callers therefore never receive an error response.
	 */
	protected void checkResponse(HttpResponse response, HttpRequest request) throws TeamRepositoryException {
		int rc = response.getStatusLine().getStatusCode();
		if (rc == 200) {  /* HttpStatus.SC_OK */
			return;
		}
		if (rc == 201) {  /* HttpStatus.SC_CREATED */
			return;
		}
		if (rc == 304) {  /* HttpStatus.SC_NOT_MODIFIED */
			return; // Not an error
		} 
		try
		{
			throw createExceptionFromResponse(response, request);
		}
		finally
		{

			HttpResponseUtil.finalize(response);
		}

	}

	private HttpUtil.MediaType negotiateContentType(HttpResponse response) {
		// Content-Type is split on commas, and each part has its parameters after ";" removed
		// before lookup, so "application/json; charset=UTF-8" is looked up as "application/json".
		// The first recognized type wins; with no header, or no recognized type, the result is
		// null. Parts are not trimmed.
		Header contentTypeHeader = response.getFirstHeader("Content-Type");
		HttpUtil.MediaType mediaType = null;
		if (contentTypeHeader != null) {
		String[] types = contentTypeHeader.getValue().split(",");
		for(String type : types)
		{
		HttpUtil.MediaType mt = HttpUtil.MediaType.fromString(type.split(";")[0]);
		
			if (mt != null)
			{
				mediaType = mt;
				break;
			}
		}
		}
		return mediaType;
	}

	private TeamRepositoryException createExceptionFromResponse( HttpResponse response, HttpRequest request) throws TeamRepositoryException {
		String message = null;

		// Try & get a proper exception from the peer repository
		try {
			HttpEntity responseEntity = response.getEntity();
			if( responseEntity != null )
			{
				HttpUtil.MediaType mt = negotiateContentType(response);
				if( IDeserializer2.FACTORY.isSupportedMediaType(mt) )
				{
					IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mt, null);
					Throwable throwable = deserializer.deserializeException(
							new InputStreamReader( responseEntity.getContent() ),
							CrossServerHttpClient.class.getClassLoader(), null);

					throwable=createThrowableWithMessage(NLS.bind(Messages.getClientString("CrossServerHttpClient.JtsCommunicationError"),response.getStatusLine().getStatusCode(), throwable.getMessage()),throwable); 
					if (throwable instanceof TeamRepositoryException)
						return (TeamRepositoryException)throwable;
					else if(throwable instanceof TeamServiceRegistryException)
						return new TeamRepositoryException(throwable);
					else if (throwable instanceof RuntimeException)
						throw (RuntimeException)throwable;
				}
			}
		} catch (IOException e) {
		} catch (SerializeException e) {
		}

		int rc = response.getStatusLine().getStatusCode();
		// 409 becomes UnsynchronizedDataException, with a null reason phrase replaced by "". 401
		// is thrown directly with the URI, reason phrase and body, and every other status falls
		// back to RestCommunicationException carrying the reason phrase.
		if (rc == 409)  /* HttpStatus.SC_CONFLICT */
		{
			String reasonPhrase = response.getStatusLine().getReasonPhrase();
			if (reasonPhrase == null)
				reasonPhrase = ""; //$NON-NLS-1$
			String errorMessage = NLS.bind(Messages.getServerString(MSGID_STALE_DATA),	reasonPhrase);
			return new UnsynchronizedDataException(errorMessage);
		} else if (rc == 401) {  /* HttpStatus.SC_UNAUTHORIZED */
			throw new TeamRepositoryException(NLS.bind(
				Messages.getClientString("CrossServerHttpClient.UnAuthorizedError"),
				request.getRequestLine().getUri().toString(), response.getStatusLine().getReasonPhrase(), getResponseBody(response)));
		}
		return new RestCommunicationException(response, message != null ? message : response.getStatusLine()
				.getReasonPhrase());
	}

	/**
	 * Uses the throwable class's public String constructor to rebuild it with the new message and
	 * the old stack trace. If that constructor is missing or fails, the original throwable comes
	 * back unchanged, and the original cause is not carried over.
	 */
	private Throwable createThrowableWithMessage(String message, Throwable throwable) {
		Throwable newThrowable = throwable;
		Constructor constructor = null;
		try{
			constructor = throwable.getClass().getConstructor(String.class);
			newThrowable = (Throwable) constructor.newInstance(message);
			newThrowable.setStackTrace(throwable.getStackTrace());
		}catch(Exception e){}
		return newThrowable;
	}

	/**
	 * An XML content type selects marshall type 0; every other result, including null, selects
	 * JSON. The body is decoded as UTF-8 whatever charset the response declares.
	 */
	private <T> T deserialize(HttpResponse response, Class<T> expectedType) throws TeamRepositoryException{
		try{
			HttpUtil.MediaType type = negotiateContentType(response);
			// marshall type: 1 for JSON, 0 for XML
			int marshallType=1;
			if (type==HttpUtil.MediaType.XML)
				marshallType=0;
			Object obj = WebServicesMarshaller.INSTANCE.demarshalInputStreamToReturnValue(response.getEntity().getContent(), Charset.forName("UTF-8"), expectedType, marshallType);
			return expectedType.cast(obj);
		}catch(MarshallingException e){
			throw new TeamRepositoryException(e);
		}catch(java.io.IOException ex){
			throw new TeamRepositoryException(ex);
		}
	}
	
	/**
	 * Returns null when there is no entity. A read failure yields a description of the failure in
	 * place of the body, so the 401 message can still be built.
	 */
	private String getResponseBody(HttpResponse res) {
		String body = null;
		if (res.getEntity() != null) {
			try {
				body = EntityUtils.toString(res.getEntity(), "UTF-8").trim();
			} catch (Exception e) { 
				body = "Client-side exception: "+e.getLocalizedMessage();
			} 
		}
		return body;
	}
	
}
