/*
 * Wraps a servlet request so that identity and role checks use the "userAccount" request attribute
 * instead of the container. getUserPrincipal returns that attribute when it is a Principal, and
 * getRemoteUser returns that principal's name. isUserInRole takes one of three paths:
 * ReportManager is checked against the configured admin users, a JlipPrincipal is checked against
 * its own group set, and any other case goes to a remote JTS check. The remote check reads the
 * OAuth access token from the request, attaches it to a per-call HTTP context and sends a GET to
 * the JTS role-asserting service through the shared client from HTTPClientManager.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;

import java.security.Principal;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class AuthenticatedHttpRequestWrapper extends HttpServletRequestWrapper {
	/**
	 * The JTS root URL goes directly before this path and the role name directly after it, so the
	 * root URL must end with its own slash.
	 */
	private static final String ROLE_ASSERTING_SERVICE_URL = "service/com.ibm.team.repository.service.internal.IRoleAssertingService/assertRole?roleName=";
	private static Logger logger = Logger.getLogger(AuthenticatedHttpRequestWrapper.class.getName());

	public AuthenticatedHttpRequestWrapper(HttpServletRequest req) {
		super(req);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean isUserInRole(String role) {
		Object userObj = getAttribute("userAccount");

		// For Jazz, to be designated the reports admin, user must belong to Jazz group JazzAdmins.
		// For self run, ReportManager role is found on the users list, meaning users can be admins and non-admins.
		if("ReportManager".equals(role)) {
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(this);
			String ownerURL = HttpUtil.getUserURL(ownerAccount);
			// ReportManager is granted only when admin users are configured and the requester's
			// user URL is one of them; every other case returns false.
			if(AppConfiguration.getInstance().hasAdminUsers() && AppConfiguration.getInstance().isAdminUser(ownerURL))
					return true;
			else
					return false;
		}
		else if(userObj instanceof JlipPrincipal) {
			final Set groups = ((JlipPrincipal)userObj).getGroups();
			// The lookup holds the set's own monitor, which only excludes writers that lock the
			// same object.
			synchronized (groups) {
				return groups.contains(role);
			}
		} else {
			// Any other role, or a userAccount that is not a JlipPrincipal, is decided by the
			// remote JTS check.
			return isUserInJTSRole(role);
		}
	}

	public String getRemoteUser() {
		Principal principal = getUserPrincipal();
		if ( principal != null ) {
			return principal.getName();
		}
		return null;
	}

	public Principal getUserPrincipal() {
		Object userObj = getAttribute("userAccount");
		if ( userObj instanceof Principal ) {
			return (Principal)userObj;
		} else {
			return null; 
		}
	}

	private boolean isUserInJTSRole(String role) {
		HttpServletRequest req = (HttpServletRequest)getRequest();
		// The remote check runs only when authentication is enabled and the auth type is exactly
		// "authtype.jts"; otherwise no role is granted.
		if(!AppConfiguration.getInstance().isAuthenticationEnabled() || !"authtype.jts".equals(AppConfiguration.getInstance().getAuthType()))
			return false;

		OAuthAccessToken token = null;
		try {
			token = AuthenticationUtil.getAccessTokenFromRequest(req,HttpUtil.getJTSAccessTokenHolderName(AppConfiguration.getInstance().getJTSRootURL()),HttpUtil.getJTSAccessTokenSecretHolderName(AppConfiguration.getInstance().getJTSRootURL()));
		} catch (OauthHandleException e) {
			// A failure to read the token is only logged; the token stays null and the method
			// returns false below.
			logger.error(e.getTranslatedExceptionCodeMsg());
		}

		if(token == null)
			return false;

		OAuthConsumerProperties oAuthConsumerProperties = AppConfiguration.getInstance().getOauthConsumerPoperties();
		if(oAuthConsumerProperties == null)
			return false;

		// A fresh context on each call carries this user's token and consumer properties, so the
		// shared client sends this user's credentials without holding them itself.
		final HttpContext context = new BasicHttpContext();
		OAuthContextUtil.setOAuthAccessToken(context, token);
		OAuthContextUtil.setOAuthConsumerProperties(context, oAuthConsumerProperties);
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));

		// The request always asks about JazzAdmins, whatever role was passed in.
		String serviceURL = AppConfiguration.getInstance().getJTSRootURL()+ROLE_ASSERTING_SERVICE_URL+"JazzAdmins";

		final HttpGet get = new HttpGet(serviceURL);
		get.addHeader("Accept", "text/json");
		
	    HttpClient httpClient = HTTPClientManager.getJazzHttpClient();

		HttpResponse jfsResponse = null;
		try {
			jfsResponse = httpClient.execute(get, context);
			// Only HTTP 200 counts as holding the role; for example, 403 or a redirect yields
			// false.
			return jfsResponse.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			// Any failure of the call, including a network error, is logged and treated as not in
			// the role.
			logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToGetRoleAssertingInfoFromJTS", AppConfiguration.getInstance().getJTSRootURL()));
			return false;
		} finally {
			// Closing the content stream releases the connection back to the shared client; an
			// error while closing is only traced.
			try {
				// close the response InputStream
				if(jfsResponse != null && jfsResponse.getEntity() != null && jfsResponse.getEntity().getContent() != null) {
					jfsResponse.getEntity().getContent().close();
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception e) {
				logger.trace("An error occurred when trying to close the http response input stream", e);
			}
		}
	}
}
