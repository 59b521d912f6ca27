package com.ibm.team.repository.transport.auth;

import java.text.MessageFormat;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

/**
 * Utility class to perform Form and Basic authentication.
 */
public class TransportAuthUtil
{
	/**
	 * Name of the header that tells the client not to retry a request.
	 */
	public static final String X_NO_RETRY_HEADER = "X-com-ibm-team-repository.common.remoteaccess.noRetry"; //$NON-NLS-1$

	/**
	 * Name of the form authentication failed message header. The header is set
	 * by the server when form authentication has failed.
	 */
	public static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg"; //$NON-NLS-1$

	/**
	 * A value of the form authentication failed message indicating that form
	 * auth has been requested (30x or 200) when it wasn't expected.
	 */
	public static final String FORM_AUTH_REQUIRED_MSG = "authrequired"; //$NON-NLS-1$

	/**
	 * A value of the form authentication failed message indicating that
	 * authentication has failed.
	 */
	public static final String FORM_AUTH_FAILED_MSG = "authfailed"; //$NON-NLS-1$

	/**
	 * URI for form auth.
	 */
	public static final String FORM_AUTH_URI = "j_security_check"; //$NON-NLS-1$

	/**
	 * User id field name for form auth.
	 */
	public static final String FORM_AUTH_USER_FIELD = "j_username"; //$NON-NLS-1$

	/**
	 * Password field name for form auth.
	 */
	public static final String FORM_AUTH_PASSWORD_FIELD = "j_password"; //$NON-NLS-1$

	/**
	 * URI to logout form auth users..
	 */
	public static final String FORM_LOGOUT_URI = "/auth/logout"; //$NON-NLS-1$

	/**
	 * Matched as a substring of a Location header value, inside a regex.
	 */
	public static final String FORM_AUTH_FAILED_URI = "/auth/authfailed"; //$NON-NLS-1$

	/**
	 * Matched as a substring of a Location header value, inside a regex.
	 */
	public static final String FORM_AUTH_REQUESTED_URI = "/auth/authrequired"; //$NON-NLS-1$

	public static final String FORM_AUTH = "FORM"; //$NON-NLS-1$

	public static final String BASIC_AUTH = "BASIC"; //$NON-NLS-1$

	public static final String LOCATION = "Location"; //$NON-NLS-1$

	public static final String CONTENT_TYPE_HEADER = "Content-Type"; //$NON-NLS-1$

	/**
	 * The charset matches the UTF-8 encoding of the form parameters.
	 */
	public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=utf-8"; //$NON-NLS-1$

	public static final String SLASH = "/"; //$NON-NLS-1$

	private static final String NLS_UNEXPECTED_LOGIN_ERROR = "TransportAuthUtil.UnexpectedLoginError"; //$NON-NLS-1$

	private static final String NLS_UNEXPECTED_STATUS = "TransportAuthUtil.UnexpectedStatus"; //$NON-NLS-1$

	private static final String NLS_INVALID_CREDENTIALS = "TransportAuthUtil.InvalidCredentials"; //$NON-NLS-1$

	private static final String NLS_SERVLET_ERROR = "TransportAuthUtil.ServletError"; //$NON-NLS-1$

	private static final String NLS_SERVER_CONFIG_ERROR = "TransportAuthUtil.ServerConfigError"; //$NON-NLS-1$

	private static final String NLS_LOGIN_ERROR = "TransportAuthUtil.LoginError"; //$NON-NLS-1$

	private static final String NLS_DETERMINE_AUTH_ERROR = "TransportAuthUtil.DetermineAuthError"; //$NON-NLS-1$

	private static final Tracer _tracer = new Tracer(TransportAuthUtil.class);

	/**
	 * Answers whether form auth has been requested by requesting a URL.
	 * Typically, this means that either a 200 or 30x response has been returned
	 * when an HTTP verb is performed.
	 * 
	 * @param method HttpMethod performed
	 * @return <code>true</code> if form authentication has been requested and
	 * <code>false</code> otherwise.
	 */
	public static boolean formAuthRequested(HttpMethod method)
	{
		_tracer.enter("formAuthRequested"); //$NON-NLS-1$

		try
		{
			Header locationHeader = method.getResponseHeader(LOCATION);
			
			// The status code is not checked. Either the auth-required header or a Location that
			// contains the auth-required URI is enough.
			boolean retval = (hasAuthRequiredHeader(method) ||
							  (locationHeader != null && locationHeader.getValue().matches("^.*" + FORM_AUTH_REQUESTED_URI + ".*$"))); //$NON-NLS-1$ //$NON-NLS-2$

			_tracer.trace("formAuthRequested - %s", retval); //$NON-NLS-1$

			return retval;
		}
		finally
		{
			_tracer.leave("formAuthRequested"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns whether the authentication required form auth message header is
	 * set.
	 * 
	 * @param method HttpMethod.
	 * @return <code>true</code> if the auth required header message is set and
	 * <code>false</code> otherwise.
	 */
	public static boolean hasAuthRequiredHeader(HttpMethod method)
	{
		_tracer.enter("hasAuthRequiredHeader"); //$NON-NLS-1$

		try
		{
			Header formAuthMsg = method.getResponseHeader(FORM_AUTH_HEADER);

			// The comparison is exact and case-sensitive.
			boolean retval = (formAuthMsg != null && formAuthMsg.getValue().equals(FORM_AUTH_REQUIRED_MSG));

			_tracer.trace("hasAuthRequiredHeader - %s", retval); //$NON-NLS-1$

			return retval;
		}
		finally
		{
			_tracer.leave("hasAuthRequiredHeader"); //$NON-NLS-1$
		}
	}

	/**
	 * Will cause the client to use the users credentials to perform an POST to
	 * the TR web form authentication URL.
	 * 
	 * @param httpClient HttpClient to use for authentication.
	 * @param storedCredentials Stored authentication credentials
	 * @return HttpMethod the http method performed for the form authentication.
	 * @throws TransportAuthException Repository authentication error.
	 */
	public static HttpMethod formBasedAuthenticate(String repoPath,
												   HostConfiguration hostConfig,
												   HttpClient httpClient,
												   UsernamePasswordCredentials storedCredentials,
												   HttpState privateState) throws TransportAuthException
	{
		_tracer.enter("formBasedAuthenticate"); //$NON-NLS-1$

		try
		{
			// This adds a trailing slash so the relative form URI joins as a path segment, e.g.
			// "/ccm" becomes "/ccm/j_security_check".
			if (!repoPath.endsWith(SLASH))
			{
				repoPath = new StringBuilder(String.valueOf(repoPath)).append(SLASH).toString();
			}
			String formAuthURI = new StringBuilder(String.valueOf(repoPath)).append(FORM_AUTH_URI).toString();
			
			_tracer.debug("formAuthURI: %s", formAuthURI); //$NON-NLS-1$

			PostMethod postMethod = new PostMethod(formAuthURI);

			try
			{
				// Credentials go in the form body as the field names the server's form login
				// expects.
				postMethod.addParameter(FORM_AUTH_USER_FIELD, storedCredentials.getUserName());
				postMethod.addParameter(FORM_AUTH_PASSWORD_FIELD, storedCredentials.getPassword());
				postMethod.setRequestHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_FORM_URLENCODED);

				try
				{
					// hostConfig may be null, as the overload below passes; HttpClient then uses
					// its own default host configuration.
					int rc = httpClient.executeMethod(hostConfig, postMethod, privateState);

					_tracer.debug("statusCode: %d", rc); //$NON-NLS-1$

					// A 400 answer leads to a GET of the protected identity URL using the same
					// state, then a full repeat of this POST, then another GET. The method
					// returned is the one from the repeated attempt, and each repeat that also
					// gets 400 recurses the same way.
					if (rc == HttpStatus.SC_BAD_REQUEST) // (1) bad request
					{
						visitAuthenticatedURL(repoPath, httpClient, privateState);
						HttpMethod method = formBasedAuthenticate(repoPath, hostConfig, httpClient, storedCredentials, privateState);
						visitAuthenticatedURL(repoPath, httpClient, privateState);
						
						return method;
					}
					else
					{
						// A form authentication error message will be returned
						// as an HTTP header. The header name is
						// X-com-ibm-team-repository-web-auth-msg. Two possible
						// values will be set: authrequired or authfailed.
						Header authHeader = postMethod.getResponseHeader(FORM_AUTH_HEADER);

						// The auth message header is checked before the status code, so it decides
						// the outcome even on a 302 or 303.
						if (authHeader != null)
						{
							if (authHeader.getValue().equals(FORM_AUTH_REQUIRED_MSG))
							{
								// (2) this generally means that form auth is
								// unsupported or incorrectly
								// configured in the repository.
								_tracer.trace("formBasedAuthenticate - throwing TransportAuthException - authHeader: %s", authHeader.getValue()); //$NON-NLS-1$

								throw new TransportAuthException(MessageFormat.format(Messages.getString(NLS_SERVER_CONFIG_ERROR), FORM_AUTH_URI));
							}
							else if (authHeader.getValue().equals(FORM_AUTH_FAILED_MSG))
							{
								// (3) authentication failed, i.e., username or
								// password incorrect in the repository.
								_tracer.trace("formBasedAuthenticate - throwing TransportAuthException - authHeader: %s", authHeader.getValue()); //$NON-NLS-1$

								throw new TransportAuthException(Messages.getString(NLS_INVALID_CREDENTIALS));
							}
							else
							{
								// (4) an unrecognized message means that there
								// is a servlet error.
								_tracer.trace("formBasedAuthenticate - throwing TransportAuthException - authHeader: %s", authHeader.getValue()); //$NON-NLS-1$

								throw new TransportAuthException(MessageFormat.format(Messages.getString(NLS_SERVLET_ERROR),
																					  FORM_AUTH_REQUIRED_MSG,
																					  FORM_AUTH_FAILED_MSG,
																					  authHeader.getValue()));
							}
						}

						// TODO - what do we do for 200?
						// Don't think we need to check for what header is set - if applicable, the only logic that's needed is whether the status code is
						// 302 or 303 then authentication was successful, otherwise, throw a TransportAuthException if the status is anything else.
						if (rc == HttpStatus.SC_MOVED_TEMPORARILY || rc == HttpStatus.SC_SEE_OTHER) // (5) successful redirect
						{
							String redirectURI = postMethod.getResponseHeader(LOCATION).getValue();

							if (redirectURI.matches("^.*" + FORM_AUTH_FAILED_URI + ".*$")) //$NON-NLS-1$ //$NON-NLS-2$
							{
								// (6) authentication failed, i.e., username or
								// password incorrect in the repository.
								_tracer.trace("formBasedAuthenticate - throwing TransportAuthException - redirectUri: %s", redirectURI); //$NON-NLS-1$

								throw new TransportAuthException(Messages.getString(NLS_INVALID_CREDENTIALS));
							}
						}
						else if (rc != HttpStatus.SC_OK)
						{
							// Message arguments are the URI, 302 as the expected status, and the
							// status actually received.
							String msg = MessageFormat.format(Messages.getString(NLS_UNEXPECTED_STATUS), formAuthURI, HttpStatus.SC_MOVED_TEMPORARILY, rc);

							_tracer.trace("formBasedAuthenticate - throwing TransportAuthException - %s", msg); //$NON-NLS-1$

							throw new TransportAuthException(msg);
						}
					}
				}
				catch (Exception e)
				{
					// The class must match exactly. Only a TransportAuthException thrown above
					// passes through unchanged; any other exception, including a subclass, is
					// wrapped with the unexpected-login-error message.
					if (e.getClass().equals(TransportAuthException.class))
					{
						_tracer.trace("formBasedAuthenticate - re-throwing TransportAuthException"); //$NON-NLS-1$

						throw (TransportAuthException) e;
					}

					String msg = MessageFormat.format(Messages.getString(NLS_UNEXPECTED_LOGIN_ERROR), e.getMessage());

					_tracer.trace("formBasedAuthenticate - throwing TransportAuthException - %s", msg); //$NON-NLS-1$

					throw new TransportAuthException(msg, e);
				}
			}
			finally
			{
				// The connection is released before the method is returned, so callers should rely
				// only on its status line and headers.
				postMethod.releaseConnection();
			}

			// Reached only for 200, or for 302/303 whose Location does not contain the auth-failed
			// URI.
			return postMethod;
		}
		finally
		{
			_tracer.leave("formBasedAuthenticate"); //$NON-NLS-1$
		}
	}

	public static void formBasedAuthenticate(String repoPath,
											 HttpClient httpClient,
											 UsernamePasswordCredentials storedCredentials,
											 HttpState privateState) throws TransportAuthException
	{
		_tracer.enter("formBasedAuthenticate"); //$NON-NLS-1$

		try
		{
			// The null host configuration falls back to the client's defaults. The method the call
			// returns is discarded.
			formBasedAuthenticate(repoPath, null, httpClient, storedCredentials, privateState);
		}
		finally
		{
			_tracer.leave("formBasedAuthenticate"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Performs a simple HTTP GET on an authenticated URL. Simpler than
	 * {@link #visitAuthenticatedURLWithStatus}.
	 * 
	 * @param repoPath Repository URI.
	 * @param httpClient HTTP client.
	 * @param privateState Http state.
	 * @throws TransportAuthException If problem occurs attempting to visit URL.
	 */
	public static void visitAuthenticatedURL(String repoPath, HttpClient httpClient, HttpState privateState) throws TransportAuthException
	{
		// The status is discarded, so any response, including 401, returns normally; only
		// transport failures throw.
		visitAuthenticatedURLWithStatus(repoPath, httpClient, privateState);
	}

	/**
	 * Performs a simple HTTP GET on the authenticated identity URL of the
	 * server.
	 * 
	 * @param repoPath Repository URI.
	 * @param httpClient HTTP client.
	 * @param privateState HTTP state.
	 * @return HTTP status code after visiting the URL.
	 * @throws TransportAuthException If problem occurs attempting to visit URL.
	 */
	public static int visitAuthenticatedURLWithStatus(String repoPath, HttpClient httpClient, HttpState privateState) throws TransportAuthException
	{
		_tracer.enter("visitAuthenticatedURL"); //$NON-NLS-1$

		try
		{
			if (!repoPath.endsWith(SLASH))
			{
				repoPath = new StringBuilder(String.valueOf(repoPath)).append(SLASH).toString();
			}

			// For example "/ccm" becomes "/ccm/secure/authenticated/identity".
			GetMethod authenticatedURL = new GetMethod(new StringBuilder(String.valueOf(repoPath)).append("secure/authenticated/identity").toString()); //$NON-NLS-1$

			_tracer.debug("Path: %s", authenticatedURL.getPath()); //$NON-NLS-1$

			// With redirects followed, the returned status comes from the final response.
			authenticatedURL.setFollowRedirects(true);

			int statusCode;

			try
			{
				statusCode = httpClient.executeMethod(null, authenticatedURL, privateState);
			}
			catch (Exception e)
			{
				String msg = MessageFormat.format(Messages.getString(NLS_UNEXPECTED_LOGIN_ERROR), e.getMessage());

				_tracer.trace("visitAuthenticatedURL - throwning TransportAuthException: %s", msg); //$NON-NLS-1$

				throw new TransportAuthException(msg, e);
			}
			finally
			{
				// Released whether or not the request failed; the status was already captured.
				authenticatedURL.releaseConnection();
			}

			_tracer.debug("HTTP status code after touching \"%s\": %d", authenticatedURL.getPath(), statusCode); //$NON-NLS-1$

			return statusCode;
		}
		finally
		{
			_tracer.leave("visitAuthenticatedURL"); //$NON-NLS-1$
		}
	}

	/**
	 * Determines the authentication method used by the repository. This is done
	 * by attempting a GET on the form authentication URL of the repository.
	 * 
	 * @param httpClient HTTP client to perform GET with.
	 * @param repoPath Repository address.
	 * @return The repository authentication method.
	 * @throws TransportAuthException Thrown if the authentication method could
	 * not be determined.
	 */
	public static String determineAuthMethod(HttpClient httpClient, String repoPath)
			throws TransportAuthException
	{
		// Arguments are checked before tracing starts, so no leave trace is needed on these
		// throws.
		if (httpClient == null)
		{
			throw new IllegalArgumentException("httpClient must not be null"); //$NON-NLS-1$
		}
		if (repoPath == null)
		{
			throw new IllegalArgumentException("repoPath must not be null"); //$NON-NLS-1$
		}

		String authMethod;

		_tracer.enter("determineAuthMethod"); //$NON-NLS-1$

		try
		{
			if (!repoPath.endsWith(SLASH))
			{
				repoPath = new StringBuilder(String.valueOf(repoPath)).append(SLASH).toString();
			}
			
			// repoPath is reused here to build the probe URL; the repository path itself is no
			// longer kept.
			repoPath = new StringBuilder(String.valueOf(repoPath)).append(FORM_AUTH_URI).toString(); //$NON-NLS-1$
			
			// The probe sends a user name but no password. A form-auth server either answers 200
			// or redirects to the auth-failed URI. For example "/ccm" becomes
			// "/ccm/j_security_check?j_username=____nobody____".
			repoPath = new StringBuilder(String.valueOf(repoPath)).append("?").append(FORM_AUTH_USER_FIELD).append("=").append("____nobody____").toString();  //$NON-NLS-1$//$NON-NLS-2$

			_tracer.debug("path: %s", repoPath); //$NON-NLS-1$

			GetMethod formAuth = new GetMethod(repoPath);

			String serverAuthMethod = null;

			// Redirects stay off so that the 302/303 Location header can be inspected below.
			formAuth.setFollowRedirects(false);

			try
			{
				int rc;

				try
				{
					rc = httpClient.executeMethod(formAuth);
				}
				catch (Exception e)
				{
					String msg = MessageFormat.format(Messages.getString(NLS_LOGIN_ERROR), e.getMessage());

					_tracer.trace("determineAuthMethod - throwing TransportAuthException: %s", msg); //$NON-NLS-1$

					throw new TransportAuthException(msg, e);
				}

				_tracer.debug("status: %d", rc); //$NON-NLS-1$

				// Any status of 500 or above is treated as an error before the status is
				// classified.
				if (rc >= HttpStatus.SC_INTERNAL_SERVER_ERROR)
				{
					String msg = Messages.getString(NLS_DETERMINE_AUTH_ERROR);

					_tracer.trace("determineAuthMethod - throwing TransportAuthException: %s", msg); //$NON-NLS-1$

					throw new TransportAuthException(msg);
				}
				else if (rc == HttpStatus.SC_OK)
				{
					serverAuthMethod = FORM_AUTH;
				}
				else if ((rc == HttpStatus.SC_MOVED_TEMPORARILY || rc == HttpStatus.SC_SEE_OTHER) &&
						 formAuth.getResponseHeader("location").getValue().matches("^.*" + FORM_AUTH_FAILED_URI + ".*$")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					serverAuthMethod = FORM_AUTH;
				}
				else
				{
					// Every other status below 500 lands here, including 401, 404 and redirects
					// elsewhere.
					serverAuthMethod = BASIC_AUTH;
				}

				_tracer.trace("determineAuthMethod - authMethod: %s", serverAuthMethod); //$NON-NLS-1$

				authMethod = serverAuthMethod;
			}
			finally
			{
				formAuth.releaseConnection();
			}
		}
		finally
		{
			_tracer.leave("determineAuthMethod"); //$NON-NLS-1$
		}

		return authMethod;
	}

	public static void setCredentials(HttpClient httpClient, AuthScope authScope, String userid, String password)
	{
		_tracer.enter("setCredentials"); //$NON-NLS-1$

		try
		{
			// Credentials and cookies from any earlier user are dropped before new ones are set,
			// so no prior session carries over.
			httpClient.getState().clearCredentials();
			httpClient.getState().clearCookies();

			// Empty strings are accepted here, unlike credDefined. When credentials are set, the
			// preemptive flag is left as it was.
			if (userid != null && password != null)
			{
				Credentials defaultcreds = new UsernamePasswordCredentials(userid, password);
				httpClient.getState().setCredentials(authScope, defaultcreds);
			}
			else
			{
				HttpClientParams httpClientParams = httpClient.getParams();
				// prohibit the client from using preemptive authentication when
				// there is no userid or password
				httpClientParams.setAuthenticationPreemptive(false);
			}
		}
		finally
		{
			_tracer.leave("setCredentials"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns <code>true</code> if both the username and password are defined.
	 * 
	 * @param storedCredentials Credentials to check for definition
	 * @return <code>true</code> if the user credentials has both a user name
	 * and password, and <code>false</code> otherwise.
	 */
	public static boolean credDefined(UsernamePasswordCredentials storedCredentials)
	{
		_tracer.enter("credDefined"); //$NON-NLS-1$

		try
		{
			String storedUsername = null;
			String storedPassword = null;

			if (storedCredentials != null)
			{
				storedUsername = storedCredentials.getUserName();
				storedPassword = storedCredentials.getPassword();
			}
			
			// Null credentials, or an empty user name or password, count as undefined.
			boolean retval = (
						 storedUsername != null && storedUsername.length() != 0 && // username 
						 storedPassword != null && storedPassword.length() != 0); // password 

			_tracer.trace("credDefined: %s", retval); //$NON-NLS-1$

			return retval;
		}
		finally
		{
			_tracer.leave("credDefined"); //$NON-NLS-1$
		}
	}
}
