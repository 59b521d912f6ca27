/*
 * Carries HttpClient requests over a repository's raw REST connection and rebuilds each reply as
 * an HttpResponse. The first execute call creates one ITeamRepository from the request URI, the
 * stored credentials and the proxy settings, and logs it in unless automatic login was turned off.
 * Later calls reuse that repository until logout clears it. setUserCredentials must be called
 * before execute. Set-Cookie headers from every reply are parsed into a shared cookie store, which
 * getCookies returns. OAuth challenges go to a DMOAuthHandler, which calls back into
 * cloneTeamRepoForNewHost to get a separate repository for the authorize URL.
 */
package com.ibm.team.rmm.client.communicator;

import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepository.ILoginHandler;
import com.ibm.team.repository.client.ITeamRepository.ILoginHandler.ILoginInfo;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;
import com.ibm.team.rmm.client.oauth.ICommunicator;
import com.ibm.team.rmm.client.oauth.IUserCredentials;
import com.ibm.team.rmm.client.oauth.OAuthCommunicatorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Performs repeated HTTP requests against a Jazz repository.
 * The login procedure is done only once; the repository connection
 * is then reused for the following requests.
 * 
 */
public class DMCommunicator implements ICommunicator {
	/**
	 * Created lazily by createTeamRepo on the first execute and set back to null by logout. While
	 * it is non-null, every request reuses its connection and login.
	 */
	private ITeamRepository teamRepository;
	private IUserCredentials credentials;

	/**
	 * The proxy fields are read only when a repository is created. A null host or a port that is
	 * not positive means no proxy is set.
	 */
	private String proxyHost = null;
	private int proxyPort = -1;
	private String proxyUserName = null;
	private String proxyPassword = null;
	/**
	 * When false, the repository is created without a login call.
	 */
	private boolean shouldLogin = true;

	/**
	 * Cookies parsed from the replies of all execute calls collect here.
	 */
	private final BasicCookieStore cookieStore;
	final CookieSpec spec;

	/**
	 * Zero leaves the repository's default in place. A non-zero socketTimeout is applied only when
	 * a repository is created.
	 */
	private int socketTimeout = 0;
	private int connectionTimeout = 0;
	
	
	public DMCommunicator() {
		cookieStore = new BasicCookieStore();
		spec = new BrowserCompatSpec();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#setUserCredentials(com.ibm.team.rmm.client.oauth.IUserCredentials)
	 */
	@Override
	public void setUserCredentials(IUserCredentials credentials) {
		this.credentials = credentials;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#logout()
	 */
	@Override
	public boolean logout(){
		// Returns true only when a logged-in repository was logged out. Clearing the field makes
		// the next execute build a new repository and log in again.
		if (teamRepository != null && teamRepository.loggedIn()) {			
			teamRepository.logout();
			teamRepository = null;
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#setProxy(java.lang.String, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void setProxy(String host, int port, String userName, String password) {
		this.proxyHost = host;
		this.proxyPort = port;
		this.proxyUserName = userName;
		this.proxyPassword = password;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#execute(org.apache.http.client.methods.HttpUriRequest)
	 */
	@Override
	public HttpResponse execute(final HttpUriRequest request) throws OAuthCommunicatorException{
		
		// Required because createTeamRepo reads the user id and password from the credentials.
		if (credentials == null) {
			throw new OAuthCommunicatorException("Incorrect use of DMCommunicator class");
		}

		final URI uri = request.getURI();
		ITeamRawRestServiceClient client = createTeamRepo(uri);
		IRawRestClientConnection connection;
		try {
			connection = client.getConnection(uri);
		} catch (URISyntaxException e) {
			throw new OAuthCommunicatorException(e);
		}

		boolean addAccept = true;
		for (Header header : request.getAllHeaders()) {
			String name = header.getName();
			connection.addRequestHeader(name, header.getValue());
			if (addAccept && name.equals("Accept"))
				addAccept = false;
		}
		if (addAccept) {
			connection.addRequestHeader("Accept", "*/*");
		}

		final String method = request.getMethod();
		final Response response;
		try {
			response = getResponse(connection, method, request);
		} catch (TeamServiceException e1) {
			// If the connection holds an error response, it is wrapped in DMCommunicatorException
			// so that callers can read its status, headers and body. Otherwise the service
			// exception itself is wrapped.
			final Response responseError = connection.getResponse();
			if(responseError != null)
				throw new DMCommunicatorException(responseError);
			else
				throw new OAuthCommunicatorException(e1);
		} catch (TeamRepositoryException e) {
			throw new OAuthCommunicatorException(e);
		} catch (IllegalStateException e) {
			throw new OAuthCommunicatorException(e);
		} catch (IOException e) {
			throw new OAuthCommunicatorException(e);
		}
		
		// getPort turns a missing port (-1) into a resolved one. The cookie origin is secure only
		// for the exact scheme "https".
		final CookieOrigin cookieOrigin = new CookieOrigin(uri.getHost(), getPort(uri), uri.getPath(), uri.getScheme().equals("https"));
		// The raw response carries only a status code and text, so the rebuilt status line always
		// reports HTTP/1.1.
		final HttpVersion version = new HttpVersion(1, 1);
		final StatusLine statusLine = new BasicStatusLine(version, response.getStatusCode(), response.getStatusText());
		final BasicHttpResponse resultResponse = new BasicHttpResponse(statusLine);
		final Map<String, String> headers =  response.getAllResponseHeaders();
		
		// Every header is copied, one value per name as the map returns them. A malformed
		// Set-Cookie value is printed and its cookies are skipped, but the header itself is still
		// copied.
		for (Entry<String, String> header : headers.entrySet()) {
			String name = header.getKey();
			String value = header.getValue();
			resultResponse.addHeader(name, value);
			if (name.equalsIgnoreCase("Set-Cookie")) {
				try {
					final List<Cookie> cookies = spec.parse(new BasicHeader(name, value), cookieOrigin);
					for (Cookie cookie : cookies) {
						cookieStore.addCookie(cookie);
					}
				} catch (MalformedCookieException e) {
					e.printStackTrace();
				}
			}
		}
		
		//If the request method is HEAD, then the body doesn't matter
		if(!method.equals("HEAD")){
			// The body stream is wrapped without being read. The caller must consume it, for
			// example through cleanupConnections.
			final BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(response.getResponseStream());
			final String contentType = response.getResponseHeader("Content-Type");
			if (contentType != null) {
				entity.setContentType(contentType);
			}
			resultResponse.setEntity(entity);
		}

		return resultResponse;
	}

	/**
	 * Method names are matched case-sensitively. POST and PUT cast the request to
	 * HttpEntityEnclosingRequest. With no entity they send an empty stream of length 0 and no
	 * content type. Any other method throws.
	 */
	private Response getResponse(IRawRestClientConnection connection,
			final String method, final HttpUriRequest request)
			throws TeamServiceException, TeamRepositoryException,
			IllegalStateException, IOException, OAuthCommunicatorException {
		Response response = null;
		if (method.equals("GET")) {
			response = connection.doGet();
		} else if (method.equals("HEAD")) {
			response = connection.doHead();
		} else if (method.equals("POST")) {
			final HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
			if (entity != null) {
				String contentType = entity.getContentType() != null ? entity.getContentType().getValue() : null;
				response = connection.doPost(entity.getContent(), entity.getContentLength(), contentType);
			} else {
				response = connection.doPost(new ByteArrayInputStream(new byte[0]), 0L, null);
			}
		} else if (method.equals("PUT")) {
			HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
			if (entity != null) {
				String contentType = entity.getContentType() != null ? entity.getContentType().getValue() : null;
				response = connection.doPut(entity.getContent(), entity.getContentLength(), contentType);
			} else {
				response = connection.doPut(new ByteArrayInputStream(new byte[0]), 0L, null);
			}
		} else if (method.equals("DELETE")) {
			response = connection.doDelete();
		} else {
			throw new OAuthCommunicatorException("Unexpected method: " + method);
		}
		return response;
	}

	/**
	 * An explicit URI port is returned unchanged. When the URI has none (-1), the resolver
	 * supplies the default port for the HttpHost's scheme.
	 */
	private int getPort(URI uri) throws OAuthCommunicatorException {
		try {
			return DefaultSchemePortResolver.INSTANCE.resolve(new HttpHost(uri.getHost(), uri.getPort()));
		} catch (UnsupportedSchemeException e) {
			throw new OAuthCommunicatorException(e);
		}
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#getCookies()
	 */
	@Override
	public List<Cookie> getCookies(){
		return cookieStore.getCookies();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#setShouldLoginAutomatically(boolean)
	 */
	@Override
	public void setShouldLoginAutomatically(boolean login) {
		shouldLogin = login;
	}

	/**
	 * The first call builds the repository and registers the OAuth handler with this communicator.
	 * Later calls ignore the uri and return the existing repository's client, so every request
	 * goes through the first repository's host and login.
	 */
	private ITeamRawRestServiceClient createTeamRepo(final URI uri) throws OAuthCommunicatorException {

		if (teamRepository == null) {
			final ILoginHandler loginHandler = new LoginHandler(credentials.getUserId(), credentials.getPassword());
			teamRepository = createTeamRepository(uri, proxyHost, proxyPort, proxyUserName, proxyPassword, loginHandler, shouldLogin);
			ITeamRawRestServiceClient rawRestClient = teamRepository.getRawRestServiceClient();
			// This is registered after createTeamRepository has already attempted the login.
			teamRepository.registerOAuthHandler(new DMOAuthHandler(this));
			if(socketTimeout != 0) teamRepository.setConnectionTimeout(socketTimeout);
			return rawRestClient;
		} else {
			return teamRepository.getRawRestServiceClient();
		}
	}
	

	/**
	 * Builds the repository address from the scheme, host, port and the path that
	 * UriUtil.getAppContext returns. It drops user info, query and fragment, so URIs under the
	 * same context share one address.
	 */
	private static ITeamRepository createTeamRepository(final URI uri,
			final String proxyHost, final int proxyPort,
			final String proxyUserName, final String proxyPassword,
			final ILoginHandler loginHandler, boolean shouldLogin)
			throws OAuthCommunicatorException {

		URI repoUri = null;
		try {
			repoUri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), UriUtil.getAppContext(uri), null, null);
		} catch (URISyntaxException e) {
			throw new OAuthCommunicatorException(e);
		}

		ITeamRepository teamRepository = null;
		try {
			teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri.toString());
			teamRepository.registerLoginHandler(loginHandler);
		} catch (Exception e2) {
			teamRepository = null;
			throw new OAuthCommunicatorException(e2);
		}

		if(proxyHost != null && proxyPort > 0){
			teamRepository.setProxy(proxyHost, null, proxyPort, proxyUserName, proxyPassword);
		}

		try {
			if (shouldLogin) {
				teamRepository.login(null, true);
			}

		}catch (TeamRepositoryException te) {
			throw new OAuthCommunicatorException(te);
		} catch (OperationCanceledException oe) {
			// On cancellation, the repository's recorded last error is wrapped if there is one.
			// Otherwise the cancellation is rethrown unchanged.
			if(teamRepository.getLastError() != null) {
				throw new OAuthCommunicatorException(teamRepository.getLastError());
			} else {
				throw oe;
			}
		}

		return teamRepository;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#cleanupConnections(org.apache.http.HttpResponse)
	 */
	@Override
	public void cleanupConnections(HttpResponse someResponse) {
		// A null response is ignored. An IOException while draining the entity is rethrown
		// unchecked.
		if(someResponse != null) {
			try {
				EntityUtils.consume(someResponse.getEntity());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}	
	
	/**
	 * Returns null until execute has created the primary repository. After that, it builds a fresh
	 * repository for the given URI with the same credentials, proxy and login flag. The result is
	 * not stored, and it gets no OAuth handler or timeout.
	 */
	public ITeamRepository cloneTeamRepoForNewHost(final URI uri) throws OAuthCommunicatorException {
		if( teamRepository != null){
			final ILoginHandler loginHandler = new LoginHandler(credentials.getUserId(), credentials.getPassword());
			return createTeamRepository(uri, proxyHost, proxyPort, proxyUserName, proxyPassword, loginHandler, shouldLogin);
		} 		
		return null;
	}

	
	
	
	/**
	 * Holds the login info that subclasses read through getLoginInfo.
	 */
	private static abstract class AbstractLoginHandler {
		private ILoginInfo2 loginInfo;

		protected AbstractLoginHandler(ILoginInfo2 loginInfo) {
			setLoginInfo(loginInfo);
		}

		protected final ILoginInfo2 getLoginInfo() {
			return loginInfo;
		}

		private void setLoginInfo(ILoginInfo2 loginInfo) {
			this.loginInfo = loginInfo;
		}
	}

	/**
	 * Acts as both the login handler and the login info. challenge hands itself back, so the
	 * repository reads the user id and password from this object.
	 */
	private static class LoginHandler extends AbstractLoginHandler
	implements ILoginHandler, ILoginInfo {

		private LoginHandler(String username, String password) {
			super(new UsernameAndPasswordLoginInfo(username, password));
		}

		/**
		 * Returning null ends the challenge; returning this supplies the stored username and
		 * password.
		 */
		public ILoginInfo challenge(ITeamRepository repository) {
			// error state 2: the previous login attempt failed, so stop retrying
			if (repository.getErrorState() == 2)
				return null;
			return this;
		}

		/**
		 * If the saved password cannot be obtained, null is returned instead of throwing.
		 */
		public String getPassword() {
			try {
				return getUsernameAndPasswordLoginInfo().getPassword();
			} catch (SavedPasswordNotObtainedException e) {
				return null;
			}
		}

		public String getUserId() {
			return getUsernameAndPasswordLoginInfo().getUsername();
		}

		private UsernameAndPasswordLoginInfo getUsernameAndPasswordLoginInfo() {
			return (UsernameAndPasswordLoginInfo)getLoginInfo();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#setSocketTimeOut(int)
	 */
	@Override
	public void setSocketTimeOut(int socketTimeout){
		// Read only when a repository is created, so changing it after the first execute takes
		// effect only after logout.
		this.socketTimeout = socketTimeout;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rmm.client.oauth.ICommunicator#setConnectionTimeOut(int)
	 */
	@Override
	public void setConnectionTimeOut(int connectionTimeout){
		this.connectionTimeout = connectionTimeout;
	}	
}
