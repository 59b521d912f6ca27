/*
 * Authenticates servlet requests through the JSA authenticator SDK and attaches a user account to
 * each authenticated request. authenticate first refreshes a shared group-to-role map and stores
 * it in the servlet context under "group_roles_mapping". That map is fetched from the JTS external
 * user registry service and kept for five minutes. If an account is already tied to the request
 * context, the request is returned at once. Otherwise the SDK authenticator runs with a fixed
 * configuration. On success the account is taken from the user cache by the principal's user URL,
 * or built from user properties fetched with the functional-user HTTP context and then cached. A
 * 401 status after authentication makes the method return null.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory;
import com.ibm.team.integration.auth.sdk.IAuthenticator;
import com.ibm.team.integration.auth.sdk.IAuthenticator.IAuthenticationConfiguration;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.reporting.common.beans.JSAUserAccountBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.cache.UserAccountCache;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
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
	 * Expiry time in epoch milliseconds. It is set before the fetch, so after a failed fetch,
	 * calls within the lifetime get the cleared map instead of fetching again.
	 */
	private static volatile long groupToRoleMappingExpirationTime;
	/**
	 * This one map instance is cleared and refilled in place rather than replaced, so any holder
	 * of an earlier reference sees the new contents.
	 */
	private static volatile Map<String, String[]> groupToRoleMapping;
	private static final long ROLE_MAPPING_LIFETIME_MS = 5 * 60 * 1000; // 5 minutes

	public JSAAuthenticator(IAuthInfoProvider authProvider) {
		super(authProvider);
	}
	
	@Override
	public HttpServletRequest authenticate(HttpServletRequest request,
			HttpServletResponse response) throws OauthHandleException {
		try {
			// The mapping is null when the service answer is unusable; the context attribute then
			// keeps whatever value it had before.
			Map<String, String[]> mapping = getGroupToRoleMapping(request);
			if (mapping != null) {
				request.getServletContext().setAttribute("group_roles_mapping", mapping);
			}
			// An account already tied to this request context skips the SDK call entirely.
			UserAccountBean jsaAccount = HttpUtil.popUserAccountByContext(request, response,
	                request.getServletContext());
			if (jsaAccount != null) {
				return request;
			}
	        // The configuration accepts web, Basic, Bearer and both LTPA cookie names. It lets the
	        // SDK write the challenge response itself, which is why a 401 status is checked after
	        // the call.
	        IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(request.getServletContext());
	        // setup/override configuration
	        IAuthenticationConfiguration authenticatorConfig = new AuthenticatorFactory.AuthenticatorConfigurationBuilder()
	        	.protectWeb(true)
	        	.protectBasic(true)
	        	.protectBearer(true)
	        	.protectLtpa(new String[] { "ltpatoken", "ltpatoken2" })
	        	.produceResponseOnAuthorizationChallenge(true)
	        	.setupUserId("ADMIN")
				.setScopes(new String[] { "general", "email", "profile" })
	        	.jsaServiceName("jsa")
	        	.permitImpersonation(true)
	        	.build();
	
	        // The SDK may return a different request object, so the result replaces the local
	        // reference.
	        request = authenticator.authenticate(request, response, authenticatorConfig);

	        // when authentication has failed the response already was completed, just return null
	        if(response.getStatus() != HttpServletResponse.SC_UNAUTHORIZED) {

	        	UserAccountBean userAccount = null;
		        //Build a user account with the JSA principal and get the user properties from JTS and add to the UserAccountBean
				if(request != null && request.getUserPrincipal() instanceof IJsaPrincipal) {
					// The user URL is the key for both the cache lookup and the later cache
					// insert.
					String userURL = JSAUserAccountBean.computeUserURL((IJsaPrincipal)request.getUserPrincipal());
					userAccount = UserAccountCache.INSTANCE.getCachedUserData(userURL);
					
			        //Cached composite bean: update its JSA principal
			        if(userAccount instanceof JSAUserAccountBean){
			        	//Add a fresh JSA principal to the JSAUserAccountBean
			        	((JSAUserAccountBean)userAccount).setJsaPrincipal((IJsaPrincipal)request.getUserPrincipal());
			        }else{
			        	// The user properties are read with the functional user's context, not the
			        	// caller's credentials. Only element 1 of the result is passed to the new
			        	// bean, and null is passed when fewer than two elements come back.
			        	HttpContext httpContext = HttpContextFactory.createFunctionalHttpContext(request.getServletContext(), AppConfiguration.getInstance());
		
	        			//Fetch the user properties using the functional user Httpclient context
	        			String [] userProperties = AuthenticationUtil.getUserProperties(httpContext, userURL);
	        			
						 //Create a new JSA user constructing a composite bean with user properties from JTS and the JSA principal
						 userAccount = new JSAUserAccountBean((IJsaPrincipal)request.getUserPrincipal(), 
							(userProperties != null && userProperties.length > 1) ? userProperties[1] : null);
						//Now put the composite JSAUserBean into cache	
				        UserAccountCache.INSTANCE.cacheUserData(userAccount);
			         }
					//Ensure that we always have the JSA user account set in the request for subsequent
					//reentrant requests
					HttpUtil.addUserAccountToRequest(request, userAccount);
				}
	        }else{ //return null
	        	// A null result tells the caller that authentication failed and the response is
	        	// already written.
	        	request = null;
	        }
		} catch (IOException e) {
			// Both exception types are wrapped using only their toString text, so the original
			// stack trace is not carried along.
			throw new OauthHandleException(e.toString());
		} catch (AuthenticatorException e) {
			throw new OauthHandleException(e.toString());
		}
		return request;
	}

	/**
	 *  Get the group to role mapping from JTS
	 *
	 * @param request
	 * @return map of group name to roles
	 */
	private static synchronized Map<String, String[]> getGroupToRoleMapping(HttpServletRequest request) {

		// The cache is valid - return it
		if (groupToRoleMapping != null && System.currentTimeMillis() < groupToRoleMappingExpirationTime) {
			// Within the five-minute window the same map is returned without any HTTP call.
			return groupToRoleMapping;
		}

		// Cache group to role mapping in memory. This saves us from having to
		// execute this on every request.

		if (groupToRoleMapping == null) {
			groupToRoleMapping = new HashMap<>();
		} else {
			groupToRoleMapping.clear();
		}

		// Example: a fetch at time 1,000,000 ms sets the expiry to 1,300,000 ms.
		groupToRoleMappingExpirationTime = System.currentTimeMillis() + ROLE_MAPPING_LIFETIME_MS;

		// No separator is inserted, so the JTS root URL must end with "/". A null root becomes the
		// text "null".
		String serviceURL = new StringBuilder(String.valueOf(AppConfiguration.getInstance().getJTSRootURL()))
				.append("service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService").append("/externalUserRegistryConfiguration")
				.toString();

		HttpGet get = new HttpGet(serviceURL);
		get.addHeader("Accept", "text/json");

		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();

		HttpResponse jfsResponse = null;
		
		try {
			// The request runs with a functional-user context built from the incoming request and
			// the application configuration.
			jfsResponse = httpClient
					.execute(get, HttpContextFactory.createFunctionalHttpContext(request, AppConfiguration.getInstance()));

			// A non-200 status, a missing entity or a null response is logged, and null is
			// returned with the map left cleared.
			if (jfsResponse == null || jfsResponse.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK || jfsResponse.getEntity() == null) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("ExternalUserRegistryService_Unexpected_response",
						AppConfiguration.getInstance().getJTSRootURL()));
				return null;
			}

			JSONObject response = JSONObject.parse(new InputStreamReader(jfsResponse.getEntity().getContent(), "UTF-8"));
			// The roles sit under this chain of nested keys inside a SOAP-style envelope.
			JSONArray groupToRoleMappings = (JSONArray) Utils.findNestedJSONObject(response, "soapenv:Body",
					"response", "returnValue", "value", "groupToRoleMapping");
			if (groupToRoleMappings != null) {
				// Entries without a groupName or with an empty roles array are skipped, and a
				// repeated groupName overwrites the earlier one. For example,
				// {"groupName":"g","roles":["a","b"]} becomes "g" mapped to ["a","b"].
				for (int i = 0; i < groupToRoleMappings.size(); i++) {
					JSONObject property = (JSONObject) groupToRoleMappings.get(i);
					String groupName = (String) property.get("groupName");
					if (groupName != null) {
						JSONArray rolesArray = (JSONArray) property.get("roles");
						if (rolesArray != null && rolesArray.size() > 0) {
							String[] roles = new String[rolesArray.size()];
							for (int j = 0; j < rolesArray.size(); j++) {
								roles[j] = (String) rolesArray.get(j);
							}
							groupToRoleMapping.put(groupName, roles);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, including a cast error from an unexpected JSON shape, and
			// whatever entries were added before it are still returned.
			logger.error(ErrorMsgWithCode.getExceptionMsg("ExternalUserRegistryService_Unexpected_response",
					AppConfiguration.getInstance().getJTSRootURL()));
		} finally {
			// release the content
			if (jfsResponse != null) {
				// Closing the response releases its connection back to the shared client.
				HttpClientUtils.closeQuietly(jfsResponse);
			}
		}
		return groupToRoleMapping;
	}
}
