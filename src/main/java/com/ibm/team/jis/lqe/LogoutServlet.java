/*
 * Handles logout for whichever inbound authentication type the servlet context's configuration
 * names. In jlip-delegated mode it first revokes the signed-in principal's token at the
 * authorization server, using a form POST with Basic client credentials. It then expires the auth
 * cookie and redirects to a checked return location or to the app's /web page. Jts-delegated mode
 * expires the cookie and includes a logout JSP. Container-based mode sets the cookie to a marker
 * value and redirects.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.JlipDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class LogoutServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = request.getServletContext();
		Configuration config = (Configuration) sc.getAttribute("lqe.configuration");

		// Any value other than the three matched types leaves the response without a cookie, body
		// or redirect.
		String authType = config.getString("lqe.authType");
		if ("lqe.auth.type.jlipdelegated".equals(authType)) {
			try {
				JlipAuthServerDiscoveryHelper dh = (JlipAuthServerDiscoveryHelper) sc
						.getAttribute("lqe.jlip.asDiscoveryHelper");
				// The principal is null when nobody is signed in, in which case no revocation call
				// is made.
				JlipDelegatedAuthPrincipal p = (JlipDelegatedAuthPrincipal) request.getUserPrincipal();
				if (p != null) {
					// revoke the token at the authorization server
					String tokenRevokationEndpoint = dh.getTokenRevokationEndpoint();

					HttpPost post = new HttpPost(tokenRevokationEndpoint);
					post.setHeader("Content-Type", "application/x-www-form-urlencoded");
					// The client id and secret are joined with a colon and Base64-encoded, so id
					// "a" and secret "b" give "Basic YTpi".
					post.setHeader("Authorization", MessageFormat.format("Basic {0}",
							Base64.encodeBase64String(MessageFormat.format("{0}:{1}",
									config.getString("jlip.authServerClientId"),
									config.getString("jlip.authServerSecret")).getBytes("UTF-8"))));

					Map<String, String> params = Collections.singletonMap("token", p.getToken());
					// The body is a single form field carrying the principal's token under the
					// name "token".
					post.setEntity(new StringEntity(HttpRequestUtil.toQueryString(params), "UTF-8"));

					HttpClient httpClient = HttpClientManager.getAdminHttpClient();

					HttpResponse resp = null;
					try {
						resp = httpClient.execute(post);
					} finally {
						try {
							// Consuming the entity releases the connection, and any exception here
							// is ignored so the revocation result never blocks logout.
							EntityUtils.consume(resp.getEntity());
						} catch (Exception e) {
							// ignore
						}
					}
				}
			} finally {
				// Because this runs in finally, the cookie is cleared and the redirect issued even
				// when revocation throws.
				String contextPath = request.getContextPath();
				Cookie authCookie = new Cookie("lqe.authIdentifier", "");
				// A max age of zero tells the browser to delete the cookie, and scoping it to the
				// context path targets this application's cookie.
				authCookie.setMaxAge(0);
				authCookie.setHttpOnly(true);
				authCookie.setPath(contextPath);
				if (request.isSecure())
					authCookie.setSecure(true);
				response.addCookie(authCookie);
			String returnLoc = request.getParameter("return"); //$NON-NLS-1$
			if (returnLoc != null && isWithinApp(request, returnLoc)) {
				response.sendRedirect(returnLoc);
			} else {
				response.sendRedirect(HttpRequestUtil.getAppRootUrl(request) + "/web");
			}
			}
		} else if ("lqe.auth.type.jtsdelegated".equals(authType)) {
			Cookie authCookie = new Cookie("lqe.authIdentifier", "");
			authCookie.setMaxAge(0);
			authCookie.setHttpOnly(true);
			authCookie.setPath(request.getContextPath());
			if (request.isSecure())
				authCookie.setSecure(request.isSecure());
			response.addCookie(authCookie);

			RequestDispatcher rd = getServletContext().getRequestDispatcher("/WEB-INF/web/logout.jsp");
			rd.include(request, response);
		} else if ("lqe.auth.type.containerbased".equals(authType)) {
    			// mark it to be checked by the cba authenticator
    			Cookie authCookie = new Cookie("lqe.authIdentifier", "lqe.auth.inbound.cba.logoutRequested");
    			// With no max age set this stays a session cookie, and its value tells the
    			// container-based authenticator that logout was requested.
    			authCookie.setHttpOnly(true);
    			authCookie.setPath(request.getContextPath());
    			response.addCookie(authCookie);
    			response.sendRedirect(HttpRequestUtil.getAppRootUrl(request) + "/web");
		}
	}

	private static boolean isWithinApp(HttpServletRequest request, String location) {
		try {
			URI uri = new URI(location);
			// A location with no scheme and no authority, such as "/web/x", is relative and
			// accepted, while "//host/x" has an authority and falls through to the root check.
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				return true;
			}
		} catch (URISyntaxException e) {
			return false;
		}
		String appRoot = HttpRequestUtil.getAppRootUrl(request);
		return location.equals(appRoot) || location.startsWith(appRoot + "/");
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] {
			"GET"
		};
	}
}
