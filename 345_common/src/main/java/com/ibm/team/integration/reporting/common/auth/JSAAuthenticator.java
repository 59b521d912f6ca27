/*
 * Authenticates incoming servlet requests after first refreshing a shared group-to-role table.
 * authenticate gets the table from getGroupToRoleMapping, which fetches it over HTTP from the JTS
 * external user registry service and caches it in static fields for five minutes. It then
 * publishes the table as the servlet-context attribute "group_roles_mapping". The SDK
 * authenticator runs only when no user account is already bound to the request context, and a
 * JsaPrincipal it yields is attached to the request as a JSAUserAccountBean.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory.AuthenticatorConfigurationBuilder;
import com.ibm.team.integration.auth.sdk.IAuthenticator;
import com.ibm.team.integration.auth.sdk.IAuthenticator.IAuthenticationConfiguration;
import com.ibm.team.integration.auth.sdk.internal.JsaPrincipal;
import com.ibm.team.integration.reporting.common.beans.JSAUserAccountBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class JSAAuthenticator extends BaseAuthenticator {
	private static Logger logger = Logger.getLogger(JSAAuthenticator.class.getName());
	/**
	 * Time in ms after which the cached mapping is fetched again; it is set before each fetch, so
	 * a failed fetch also holds off retries until it passes.
	 */
	private static volatile long groupToRoleMappingExpirationTime;
	/**
	 * This one instance is reused across refreshes and is the same object stored in the servlet
	 * context, so each refresh clears and refills it in place.
	 */
	private static volatile Map<String, String[]> groupToRoleMapping;
	private static final long ROLE_MAPPING_LIFETIME_MS = 1000 * 60 * 5;
	
	public JSAAuthenticator(IAuthInfoProvider authProvider){
		super(authProvider);
	}
	
	@Override
	public HttpServletRequest authenticate(HttpServletRequest req, HttpServletResponse res)
			throws OauthHandleException {
		try {
			// A null result means the registry gave a non-OK or entity-less response, and the
			// context attribute then keeps its previous value.
			Map<String, String[]> mapping = getGroupToRoleMapping(req);
			if ( mapping != null) {
				req.getServletContext().setAttribute("group_roles_mapping", mapping);
			}

			UserAccountBean jsaAccount = HttpUtil.popUserAccountByContext(req, res, req.getServletContext());

			//We don't have JSA context. Need to authenticate.
			if(jsaAccount == null){
				IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(req.getServletContext());
				IAuthenticationConfiguration authenticatorConfig = new AuthenticatorConfigurationBuilder()
				.protectWeb(true).protectBasic(true).protectBearer(true)
				.protectLtpa(new String[] {"ltpatoken", "ltpatoken2"})
				.produceResponseOnAuthorizationChallenge(true).setupUserId("ADMIN")
				.setScopes(new String[] { "general", "email", "profile"})
				.jsaServiceName("jsa").permitImpersonation(true).build();		  
				// The authenticator may hand back a different request object or null, and
				// whichever it is replaces req and is returned to the caller.
				req = authenticator.authenticate(req, res, authenticatorConfig);

				// Only a JsaPrincipal can back a JSAUserAccountBean, so any other principal leaves
				// the request with no attached account.
				if(req != null && req.getUserPrincipal() instanceof JsaPrincipal) {
					HttpUtil.addUserAccountToRequest(req, new JSAUserAccountBean((JsaPrincipal)req.getUserPrincipal()));
				}
			}

		} catch (IOException e) {
			throw new OauthHandleException(e.toString());  
		} catch (AuthenticatorException e) {
			throw new OauthHandleException(e.toString());  
		}

		return req;
	}	
	
	/**
	 * Synchronized on the class so concurrent requests never refill the shared map at the same
	 * time; until the expiry passes, callers get the cached map without a fetch.
	 */
	private static synchronized Map<String, String[]> getGroupToRoleMapping(HttpServletRequest req)
	{
		if (groupToRoleMapping != null && System.currentTimeMillis() < groupToRoleMappingExpirationTime) {
			return groupToRoleMapping;
		}

		if (groupToRoleMapping == null) {
			groupToRoleMapping = new HashMap<String, String[]>();
		} else {
			groupToRoleMapping.clear();
		}
		// The expiry moves forward before the request is sent, so a fetch starting at t ms is next
		// repeated only after t + 300000, whatever its outcome.
		groupToRoleMappingExpirationTime = System.currentTimeMillis() + ROLE_MAPPING_LIFETIME_MS;

		String serviceURL = AppConfiguration.getInstance().getJTSRootURL()+"service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/externalUserRegistryConfiguration";

		HttpGet get = new HttpGet(serviceURL);
		get.addHeader("Accept", "text/json");

		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();

		HttpResponse jfsResponse = null;

		try {
			HttpContext functionalHttpContext = HttpContextFactory.createFunctionalHttpContext(req, AppConfiguration.getInstance());
			jfsResponse = httpClient.execute(get, functionalHttpContext);

			if ((jfsResponse != null)
					&& (jfsResponse.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK)
					&& (jfsResponse.getEntity() != null)) {
				InputStream is = jfsResponse.getEntity().getContent();
				JSONObject response = JSONObject.parse(new InputStreamReader(is, "UTF-8"));
				JSONArray groupToRoleMappings = (JSONArray)Utils.findNestedJSONObject(response, "soapenv:Body", "response", "returnValue", "value", "groupToRoleMapping");
				if (groupToRoleMappings != null) {
					for (int i = 0; i < groupToRoleMappings.size(); i++) {
						JSONObject property = (JSONObject)groupToRoleMappings.get(i);
						String groupName = (String)property.get("groupName");
						if (groupName != null) {
							JSONArray rolesArray = (JSONArray)property.get("roles");
							// Entries with no group name or with a missing or empty roles array
							// are skipped, so each stored group has at least one role; a repeated
							// group name overwrites the earlier entry.
							if (rolesArray != null && rolesArray.size() > 0) {
								String[] roles = new String[rolesArray.size()];
								for (int j = 0; j < rolesArray.size(); j++) {
									roles[j] = (String)rolesArray.get(j);
								}
								groupToRoleMapping.put(groupName, roles);
							}
						}
					}
				}
			} else {
				logger.error(ErrorMsgWithCode.getExceptionMsg("ExternalUserRegistryService_Unexpected_response", AppConfiguration.getInstance().getJTSRootURL()));
				// The map was already cleared and the expiry already set, so until the expiry
				// lapses, later calls get the empty map instead of null.
				return null;
			}
		} catch (Exception e) {
			// Any exception, such as a failed cast on an entry, is only logged, and the groups
			// added before it are returned.
			logger.error(ErrorMsgWithCode.getExceptionMsg("ExternalUserRegistryService_Unexpected_response", AppConfiguration.getInstance().getJTSRootURL()));

		} finally {
			if (jfsResponse != null)
				HttpClientUtils.closeQuietly(jfsResponse);
		}
		return groupToRoleMapping;
	}
}
