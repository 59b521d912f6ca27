/*
 * Handles the browser redirect that completes an OAuth 1.0a authorization against a TRS. doGet
 * requires a "trs" parameter and loads that TRS description from the "lqe.config" database
 * configuration and the shared hash and blob caches. Only when the TRS's auth-type is
 * "jts-preconfigured" or "oauth10a" does it pass the request to the inner helper. The helper finds
 * the secret stored under the returned oauth_token in "lqe.oauth.requestTokens", exchanges the
 * request token and verifier for an access token, and saves it for the caller's principal name in
 * the user preferences configuration. It then deletes the stored request token and returns a page
 * that closes its own window.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.oauth10a.AbstractOAuthConsumer;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthAccessToken;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthRequestToken;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.entities.AccessTokenEntity;
import com.ibm.team.jis.lqe.config.impl.AccessToken;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;

public class PreauthCallbackServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(PreauthCallbackServlet.class);
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		
		String trsUrl = request.getParameter("trs");
		if (trsUrl != null) {
			ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");

			@SuppressWarnings("unchecked")
			ICache<String,String> hashCache = (ICache<String,String>)sc.getAttribute("lqe.hashCache");
			@SuppressWarnings("unchecked")
			ICache<String,byte[]> blobCache = (ICache<String,byte[]>)sc.getAttribute("lqe.blobCache");

			// A null result means the TRS URL is not in the database; the else branch only logs it
			// and writes nothing to the response.
			ITRSDescription trs = TRSDescription.instance(trsUrl, dbconfig, hashCache, blobCache);
			if (trs != null) {
				String authType = (String)trs.getAuthProperties().get("auth-type");
				// For any other auth type, nothing is written to the response.
				if ("jts-preconfigured".equals(authType) || "oauth10a".equals(authType))
					new OAuthHelperForPreauthCallback().handleCallback(request, response);
			} else
				logger.warn(MessageFormat.format("Received an authorization callback for a TRS that does not exist in the LQE database ({0})",
										trsUrl));
		} else {
			logger.debug(MessageFormat.format("Received an invalid authorization callback.  No 'trs' parameter was specified.  Request URL: {0}",
					 						  request.getRequestURL()));
			// A missing "trs" parameter yields a bare 400 with no body.
			response.setStatus(400);
		}
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET" };
	}
	
	
	@SuppressWarnings("unchecked")
	private class OAuthHelperForPreauthCallback extends AbstractOAuthConsumer {
		
		public OAuthHelperForPreauthCallback() {
	
		}

		public void handleCallback(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String token = request.getParameter("oauth_token");
			String verifier = request.getParameter("oauth_verifier");
			
			ServletContext sc = request.getServletContext();
			ILQEDatabaseConfiguration requestTokenStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.requestTokens");
			// The secret is looked up with the returned token as the key; it is null when nothing
			// is stored for that token.
			String secret = requestTokenStorage.getString(token);
			ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
			ILQEDatabaseConfiguration userprefsconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
			ICache<String,String> hashCache = (ICache<String,String>)sc.getAttribute("lqe.hashCache");
			ICache<String,byte[]> blobCache = (ICache<String,byte[]>)sc.getAttribute("lqe.blobCache");
			
			String trs = request.getParameter("trs");
			if (trs != null) {
				// Without a token or a stored secret, the exchange is skipped, but the code still
				// falls through to the 200 page, so the popup closes either way.
				if (token != null && secret != null) {
					logger.debug(MessageFormat.format("Received an authorization callback request for {0} to {1} with token {2} and secret {3}. Verifying direct authorization...",
											 		  request.getUserPrincipal().getName(), trs, token, "****"));
					verifyCallback(request.getUserPrincipal(), trs, new OAuthRequestToken(token, secret, verifier), dbconfig, userprefsconfig, hashCache, blobCache);
					// The request token is removed only after verifyCallback returns normally. If
					// the exchange throws, the token stays stored, and the IOException propagates
					// before any page is written.
					requestTokenStorage.clearProperty(token);
				}
			
				response.setStatus(200);
				response.setContentType("text/html");
				// The returned page only runs self.close(), so the authorization window closes
				// itself once the callback is handled.
				response.getWriter().write("<html><script type=\"text/javascript\">self.close()</script></html>");
			} else {
				logger.debug(MessageFormat.format("Received an invalid authorization callback.  No 'trs' parameter was specified.  Request URL: {0}",
												  request.getRequestURL()));
				// The helper checks "trs" again because it can be called with any request, and it
				// answers a missing value with a bare 400.
				response.setStatus(400);
			}
		}
		
		/**
		 * Builds the provider and consumer settings from the TRS auth properties, trades the
		 * request token for an access token, and stores the result for the principal and TRS URL.
		 */
		private void verifyCallback(Principal principal, String trs, OAuthRequestToken requestToken, ILQEDatabaseConfiguration dbconfig, ILQEDatabaseConfiguration userprefsconfig, ICache<String,String> hashCache, ICache<String,byte[]> blobCache) throws IOException {
			ITRSDescription trsDescription = TRSDescription.instance(trs, dbconfig, hashCache, blobCache);
			Map<String,String> props = trsDescription.getAuthProperties();
			OAuthAccessToken accessToken = null;
			logger.debug(MessageFormat.format("Verifying callback for {0} to {1}", principal.getName(), trs));
			try {
				// The consumer secret and access token are logged as "****"; only the key, the
				// three endpoint URLs and the request token appear in clear.
				logger.debug(MessageFormat.format("Exchanging request token for access token using the following oauth properties:\n" +
								  				  "\tKey: {0}\n" +
								  				  "\tSecret: {1}\n" +
								  				  "\tRequest Token URL: {2}\n" +
								  				  "\tUser Authorization URL: {3}\n" +
								  				  "\tAccess Token URL: {4}\n" +
								  				  "\tRequest token: {5}\n" +
								  				  "\tAccess token: {6}",
								  				  props.get("oauth-consumer-key"), "****",
								  				  props.get("oauth-request-token-url"), props.get("oauth-user-authorization-url"), props.get("oauth-access-token-url"),
								  				  requestToken.token, "****"));
				// The provider endpoints come from the "oauth-request-token-url",
				// "oauth-user-authorization-url" and "oauth-access-token-url" properties. The
				// consumer credentials come from "oauth-consumer-key" and "oauth-consumer-secret".
				accessToken = exchangeRequestTokenForAccessToken(new OAuthProviderProperties(props.get("oauth-request-token-url"),
								  													   		 props.get("oauth-user-authorization-url"),
								  													   		 props.get("oauth-access-token-url")),
								  								 new OAuthConsumerProperties(props.get("oauth-consumer-key"),
								  													  		 props.get("oauth-consumer-secret")),
								     								 requestToken);
				logger.debug(MessageFormat.format("Received access token {0} and secret {1}", accessToken.token, "****"));
			} catch (URISyntaxException e) {
				logger.debug("URISyntaxException while attempting to exchange request token for access token", e);
				// Both the URI syntax and the HTTP response failures are wrapped in a plain
				// IOException with the original as its cause, so the method needs to declare only
				// IOException.
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			} catch (HttpResponseException e) {
				logger.debug("HttpResponseException while attempting to exchange request token for access token", e);
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
			
			AccessTokenEntity ate = new AccessTokenEntity();
			ate.setToken(accessToken.token);
			ate.setSecret(accessToken.secret);
			logger.debug(MessageFormat.format("Saving new access token for {0} to {1}", principal.getName(), trs));
			// The new token and secret are stored under the principal's name together with the TRS
			// URL, in the user preferences configuration.
			AccessToken.create(principal.getName(), trs, ate, userprefsconfig, hashCache, blobCache);
		}
	}
}
