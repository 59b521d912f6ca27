/*
 * Produces the bearer token string for outgoing SSO-protected calls. It checks that the servlet
 * context holds a client-parameters map, then obtains an access token from the principal, a named
 * user or the functional user. It rejects tokens that are missing or that lack the general scope.
 * Every failure becomes a BearerException with an HTTP status, an error code and a description,
 * which AuthorizingHttpClient turns into a response.
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory;
import com.ibm.team.integration.auth.sdk.BearerException;
import com.ibm.team.integration.auth.sdk.IBearerTokenProvider;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;

import java.util.Map;

import javax.servlet.ServletContext;

public class BearerTokenProvider implements IBearerTokenProvider {
	protected final String userId;
	protected  final JsaPrincipal jsaPrincipal;
	protected final ServletContext servletContext;
	/**
	 * @param servletContext the ServletContext of the enclosing webapplication; its 'client_parameters'
	 *            attribute is used to obtain the reference to an access token.
	 * @param userId the userId
	 * @param jsaPrincipal an authenticated user context
	 */
	public BearerTokenProvider(final ServletContext servletContext, final IJsaPrincipal jsaPrincipal, final String userId)
	{
		this.servletContext = servletContext;
		this.userId = userId;
		// The downcast means any IJsaPrincipal other than the internal JsaPrincipal fails here
		// with ClassCastException; null is allowed and selects the user-id or functional-user
		// path.
		this.jsaPrincipal = (JsaPrincipal)jsaPrincipal;
	}

	/**
	 * Provides a bearer token that can be used to invoke the SSO-protected target service.
	 * To use the bearer token, be sure to set it in the request header with the Authorization type set to "Bearer".
	 */
	@Override
	public String provideBearerToken(final boolean forceRefresh) throws BearerException {
		
		final Authenticator authenticator;
		try {
			// Resolved first, so a failure to obtain the authenticator is reported before any
			// configuration problem; its status and code carry over unchanged.
			authenticator = 
					(Authenticator) AuthenticatorFactory.getAuthenticator(servletContext);
		} catch (final com.ibm.team.integration.auth.sdk.AuthenticatorException e1) {
			throw
				new BearerException(
						e1.getStatus(),
						e1.getErrorCode(),
						e1.getIMessage().getEnglishString());
		}
		
		// Client parameters are validated on every call, even when the principal path below does
		// not use them; each configuration error maps to status 503.
		final Object clientParametersAsObject = servletContext.getAttribute("client_parameters");
		if (clientParametersAsObject == null)
		{
			final String devMessage = String.format("The servlet context is mising the required attribute \"%s\"", "client_parameters");
			throw new BearerException(503, "_missing_client_parameters", devMessage);
		}
		if (!(clientParametersAsObject instanceof Map))
		{
			final String devMessage = String.format("The servlet context has attribute \"%s\", but it does not have the type \"java.util.Map\"", "client_parameters");
			throw new BearerException(503, "client_parameters_not_map", devMessage);
		}
		
		@SuppressWarnings("unchecked")
		final Map<String, String> clientParameters = (Map<String, String>)clientParametersAsObject;
		final String clientId = clientParameters.get("client_id");
		final String clientSecret = clientParameters.get("client_secret");
		if (clientId == null)
		{
			final String devMessage = String.format("The provided client parameters are missing an entry for \"%s\"", "client_id");
			throw new BearerException(503, "_client_parameters_without_client_id", devMessage);
		}
		if (clientSecret == null)
		{
			final String devMessage = String.format("The provided client parameters are missing an entry for \"%s\"", "client_secret");
			throw new BearerException(503, "_client_parameters_without_client_secret", devMessage);
		}
		
		final AccessToken accessToken ;
		try
        {
            // Token sources are tried in this order: the principal, then the named user, then the
            // functional user; forceRefresh only affects the principal path.
            if (jsaPrincipal != null) {
                // The update must run before getAccessToken so that the read returns the refreshed
                // token.
                jsaPrincipal.updateAccessToken(forceRefresh);
                accessToken = jsaPrincipal.getAccessToken();
            } else {
                if (userId != null) {
                    accessToken = authenticator.accessTokenAsUser(clientId, clientSecret, userId);
                } else {
                    accessToken = authenticator.accessTokenAsFunctionalUser(clientId, clientSecret);
                }
            }
        }
        catch (final AuthenticatorException e)
        {
            throw
                new BearerException(
                        e.getStatus(),
                        e.getErrorCode(),
                        e.getIMessage().getEnglishString());
        }
		
		// A null token from any source becomes 401 invalid_token.
		if (accessToken == null)
		{
			throw new BearerException(401,
			 "invalid_token",
			 "The application's bearer token has expired, was not renewable, or the user may not exist");
		}

		// Index 1 of the scope flags is the 'general' scope
		if (!accessToken.getScope()[1])
		{
			throw
				new BearerException(403,
				 "insufficient_scope",
				 "The application's bearer token is missing 'general' scope");
		}
		return accessToken.getAccessTokenValue();
	}
}
