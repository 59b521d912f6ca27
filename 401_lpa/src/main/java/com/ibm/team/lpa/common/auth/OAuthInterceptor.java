package com.ibm.team.lpa.common.auth;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.ServiceParams;
import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * This interceptor handles OAuth for the LPA. Requests carrying a JTS access token
 * or made with anonymous access enabled pass through. Without an authorization header,
 * an authorized request token is exchanged for an access token; otherwise the request
 * is rejected. If the authorization header is invalid, the request is rejected as well
 * and the user will need to log in again.
 */
public class OAuthInterceptor implements HttpRequestInterceptor {

	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		try {
			// Checked first, so a request with a JTS token has its context initialized even when
			// anonymous access is on.
			if (OAuthUtils.hasJtsAccessToken(request, context)) {
				OAuthUtils.initJtsRequestContext(request, context);
				return;
			}
			
			// Anonymous access skips all remaining checks and stores no access token.
			if (ServiceParams.isAnonymousAccessEnabled(request.getParams())) {
				return;
			}
			
			
			// With no authorization header, only an authorized request token lets the request
			// through; otherwise an authorization exception is thrown.
			if (!OAuthHelper.hasAuthorizationHeader(request)) {
				if (OAuthHelper.hasAuthorizedRequestToken(request)) {
					OAuthConsumerProperties consumer = OAuthContextUtil.getOAuthConsumerProperties(context);
					// Missing consumer or provider properties are server configuration errors,
					// reported as 500, not as an authorization challenge.
					if (consumer == null) {
						throw new HttpInternalServerErrorException(Messages.getServerString("OAuthInterceptor.ConsumerError")); //$NON-NLS-1$
					}

					OAuthProviderProperties provider = OAuthContextUtil.getOAuthProviderProperties(context);
					if (provider == null) {
						throw new HttpInternalServerErrorException(Messages.getServerString("OAuthInterceptor.ProviderError")); //$NON-NLS-1$
					}
					
					// For GET requests, strip the oauth parms and redirect
					OAuthRequestToken requestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(request);
					OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(provider, consumer, requestToken);
					// Stored before the GET check so both the redirect and non-GET requests carry
					// the new token; non-GET requests continue.
					OAuthContextUtil.setOAuthAccessToken(context, accessToken);
					if ("GET".equals(request.getRequestLine().getMethod())) {
						URI requestUri = new URI(request.getRequestLine().getUri());
						throw new OAuthUriException(OAuthHelper.stripOAuthParms(requestUri).toString(),
								RequestParams.getContextPath(request.getParams()), 
								accessToken, request, context);
					}
					return;
				}
				else
					throw OAuthUtils.createOAuthAuthorizationException(request, context, this);
			}

	
			// Any failure validating the header through the JFS auth check URL becomes the same
			// authorization exception, so the user has to log in again.
			try {
				
				
				String jfsAuthCheckAuthUrl = CommonContextUtil.getJfsRootServicesUtil(context).getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "jauthCheckAuthUrl");
				
				OAuthHelper.OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(request, null, jfsAuthCheckAuthUrl);
				OAuthContextUtil.setOAuthAccessToken(context, new OAuthAccessToken(principal.getAccessToken(), principal.getTokenSecret()));
			} catch (Exception e) {
				throw OAuthUtils.createOAuthAuthorizationException(request, context, this);
			}
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(
					Messages.getServerString("OAuthInterceptor.InvalidUri"), e); //$NON-NLS-1$
		}
	}

}
