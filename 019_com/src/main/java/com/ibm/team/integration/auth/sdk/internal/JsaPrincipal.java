/*
 * Represents an authenticated user and answers role checks for it. It can be built from a bearer
 * access token, a verified ID token, a JSON form saved earlier, or a fixed setup-user identity.
 * Group IDs become roles through an optional group-to-role map. Once user info has been fetched
 * from the Authenticator, the group IDs returned there replace those roles. The held AccessToken
 * is renewed lazily by updateAccessToken, which getUserInfo calls first, so accessTokenLock is
 * taken inside userInfoLock. toJson and the JSON constructor form a round trip in which the client
 * secret is masked and the caller supplies it again.
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.DateFormatterUtil;
import com.ibm.team.integration.core.common.json.JSONArray;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.core.common.util.JWTTokenUtil;
import com.ibm.team.integration.core.common.util.JsaClaims;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.nimbusds.jose.JOSEException;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsaPrincipal implements IJsaPrincipal, Serializable {

	private static final long serialVersionUID = 7082653414419827720L;
	private static final MessageBundle _messages = Messages.bundle;

	private final String userId;
	private final String session_state;
	private final String id_token;
	private final boolean isSetupUser;
	private final AuthenticationType authenticationType;
	private final String nonce;	
	/**
	 * Lazily fetched profile. Null means it is not loaded yet, or getUserInfo or expireUserInfo
	 * discarded it. It is guarded by userInfoLock together with expiryTime.
	 */
	private IUserInfo userInfo = null;	
	/**
	 * Time after which getUserInfo fetches again. It comes from the user-info "exp" value or, when
	 * that is absent, from the access token's expiry.
	 */
	private Long expiryTime = null;
	private final Authenticator authenticator;
	/**
	 * Two separate monitors. getUserInfo holds userInfoLock and then takes accessTokenLock through
	 * updateAccessToken, so any new code taking both must keep that order to avoid deadlock.
	 */
	private final Object accessTokenLock = new Object();
	private final Object userInfoLock = new Object();
	/**
	 * Volatile because getUserInfo replaces these under userInfoLock while role checks read them
	 * without a lock. groupIds stays null for the token-based constructors until user info is
	 * fetched.
	 */
	private volatile List<String> groupIds;	
	private volatile Set<String> roles;
	private volatile AccessToken accessToken;
	/**
	 * Keys of the JSON form written by toJson and read by the JSON constructor. JSON_GROUPS holds
	 * the computed roles, not the original group IDs.
	 */
	private static final String JSON_USER_ID = "userId";
	private static final String JSON_GROUPS = "groups";
	private static final String JSON_ID_TOKEN = "idToken";
	private static final String JSON_ACCESS_TOKEN = "accessToken";
	private static final String JSON_SESSION_STATE = "sessionState";
	private static final String JSON_IS_SETUP_USER = "isSetupUser";
	private static final String JSON_AUTHENTICATION_TYPE = "authenticationType";
	private static final String JSON_ACCESS_TOKEN_VALUE = "accessTokenValue";
	private static final String JSON_EXPIRY_TIME = "expiryTime";
	private static final String JSON_CLIENT_ID = "clientId";
	private static final String JSON_CLIENT_SECRET = "clientSecret";
	private static final String JSON_IMPERSONATION_PERMITTED = "impersonationPermitted";
	private static final String JSON_SCOPE = "scope";
	private static final String JSON_REFRESH_TOKEN = "refreshToken";
	/**
	 * Placeholder printed by toString for absent values.
	 */
	private static final String NA = "N/A";
	
	/**
	 * Bearer-token principal with no ID token, nonce or session state. Because id_token is null,
	 * equals and hashCode rely on the access token alone. Roles come from the supplied group
	 * array.
	 */
	public JsaPrincipal(
			String access_token,
			long access_token_expiry_time,
			String subject,
			JSONArray _groupIds,
			Authenticator authenticator,
			String clientId,
			String clientSecret,
			boolean impersonationPermitted,
			boolean[] scope,
			Map<String,String[]> groupRolesMap
			) {
		id_token = null;
		nonce = null;
		this.authenticator = authenticator;
		session_state = null;
		accessToken = new AccessToken(access_token, access_token_expiry_time, clientId, clientSecret, impersonationPermitted, scope);
		isSetupUser = false;
		userId = subject;
		roles = obtainRolesFromGroups(_groupIds, groupRolesMap);
		authenticationType = AuthenticationType.BEARER;
	}
	
	/**
	 * Parses and verifies the ID token before any field is assigned, so a bad token aborts
	 * construction with AuthenticatorException. Subject, nonce and group IDs come from the token's
	 * claims. The basic flag picks BASIC over LTPA.
	 */
	public JsaPrincipal(
			String id_token,
			String access_token,
			long access_token_expiry_time,
			String session_state,
			Authenticator authenticator,
			String clientId,
			String clientSecret,
			boolean impersonationPermitted,
			boolean[] scope,
			boolean basic,
			Map<String,String[]> groupRolesMap
			) throws AuthenticatorException {
		if(id_token == null) {
			throw new IllegalArgumentException("id_token cannot be null");
		}
		JsaClaims id_token_claims = getClaims(id_token);
		this.id_token = id_token;
		nonce = id_token_claims.getNonce();
		this.authenticator = authenticator;
		accessToken = new AccessToken(access_token, access_token_expiry_time, clientId, clientSecret, impersonationPermitted, scope);
		String subject = id_token_claims.getSubject();	
		List<String> _groupIds = id_token_claims.getGroupIds();
		userId = subject;
		roles = obtainRolesFromGroups(_groupIds, groupRolesMap);
		this.session_state = session_state;
		isSetupUser = false;
		authenticationType = basic ? AuthenticationType.BASIC : AuthenticationType.LTPA;
	}
	
	/**
	 * Authorization-code principal, built like the ID-token constructor, except that the
	 * AccessToken carries a refresh token, which makes updateAccessToken renew it through the
	 * refresh path.
	 */
	public JsaPrincipal(
			String id_token,
			String refresh_token,
			String access_token,
			long access_token_expiry_time,
			String session_state,
			Authenticator authenticator,
			String clientId,
			String clientSecret,
			boolean[] scope,
			Map<String,String[]> groupRolesMap
			) throws AuthenticatorException {
		if(id_token == null) {
			throw new IllegalArgumentException("id_token cannot be null");
		}
		
		JsaClaims id_token_claims = getClaims(id_token);
		this.id_token = id_token;
		nonce = id_token_claims.getNonce();
		this.authenticator = authenticator;
		accessToken = new AccessToken(access_token, access_token_expiry_time, clientId, clientSecret, refresh_token, scope);
		String subject = id_token_claims.getSubject();	
		List<String> _groupIds = id_token_claims.getGroupIds();
		userId = subject;
		roles = obtainRolesFromGroups(_groupIds, groupRolesMap);
		this.session_state = session_state;
		isSetupUser = false;
		authenticationType = AuthenticationType.AUTH_CODE;
	}
	
	/**
	 * Restores a principal from toJson output. The stored client secret is only a mask, so the
	 * caller passes the real one. A missing ID token yields empty claims rather than an error.
	 * isSetupUser, the expiry and the impersonation flag are unboxed, so those keys must be
	 * present.
	 */
	@SuppressWarnings("boxing")
	public JsaPrincipal(JSONObject principal,
			final Authenticator authenticator,
			final String clientSecret,
			final Map<String, String[]> groupRolesMap) throws AuthenticatorException {
		id_token= (String)principal.get(JSON_ID_TOKEN);		
		JsaClaims id_token_claims = getClaims(id_token);
		this.authenticator = authenticator;
		userId = (String)principal.get(JSON_USER_ID);	
		nonce = id_token_claims.getNonce();		
		session_state = (String)principal.get(JSON_SESSION_STATE);
		isSetupUser = (Boolean)principal.get(JSON_IS_SETUP_USER);	
		String authenticationTypeAsString = (String)principal.get(JSON_AUTHENTICATION_TYPE);	
		// Expects the string written by toJson; valueOf rejects any other name with
		// IllegalArgumentException.
		authenticationType = AuthenticationType.valueOf(authenticationTypeAsString);
		JSONObject accessTokenObject = (JSONObject)principal.get(JSON_ACCESS_TOKEN);
		if(accessTokenObject != null) {
			String accessTokenValue= (String)accessTokenObject.get(JSON_ACCESS_TOKEN_VALUE);
			long expiryTimeToSet= (Long)accessTokenObject.get(JSON_EXPIRY_TIME);
			String clientId = (String)accessTokenObject.get(JSON_CLIENT_ID);
			final boolean impersonationPermitted = (Boolean)accessTokenObject.get(JSON_IMPERSONATION_PERMITTED);
			final String refreshToken = (String)accessTokenObject.get(JSON_REFRESH_TOKEN);
			JSONArray scope = (JSONArray)accessTokenObject.get(JSON_SCOPE);				
			// Rebuilds the scope flags in their stored order; each element must be a Boolean.
			Object[] scopeAsArray = scope.toArray();
			boolean[] scopeToSet = new boolean[scopeAsArray.length];
			for(int i = 0; i<scopeAsArray .length; i++){				
				scopeToSet[i] = (Boolean)scopeAsArray[i];				
			}
			// A stored refresh token selects the refresh-capable AccessToken constructor;
			// otherwise the impersonation flag is kept. This mirrors the two live constructors.
			if(refreshToken == null){
				accessToken = new AccessToken(accessTokenValue, expiryTimeToSet, clientId, clientSecret, impersonationPermitted, scopeToSet);
			}else{
				accessToken = new AccessToken(accessTokenValue, expiryTimeToSet, clientId, clientSecret, refreshToken, scopeToSet);			
			}
		} else {
			accessToken = null;
		}
		// The saved list holds roles as toJson wrote them. They pass through groupRolesMap again,
		// and a name without a mapping comes through unchanged.
		groupIds = (JSONArray)principal.get(JSON_GROUPS);							
		roles = obtainRolesFromGroups(groupIds, groupRolesMap);				
	}
		
	/**
	 * Setup-user principal with no tokens and no authenticator. Each role is trimmed and stored
	 * both as a group ID and as a role. For example, {" admin", "admin"} gives groupIds [admin,
	 * admin] but roles {admin}.
	 */
	public JsaPrincipal(String setupUserId, String[] setupUserRoles) {
		isSetupUser = true;
		nonce = null;
		id_token = null;
		authenticator = null;
		accessToken = null;		
		userId = setupUserId;
		session_state = null;
		authenticationType = null;
		
		groupIds = new JSONArray();
		
		roles = new HashSet<String>();
		
		for(String setupUserRole : setupUserRoles) {
			String role = setupUserRole.trim();
			groupIds.add(role);
			roles.add(role);
		}
		roles = Collections.unmodifiableSet(roles);			
	}

	/**
	 * Expands each group ID into its mapped roles, or keeps the group ID itself when the map is
	 * null or has no entry for it. For example, the map {g1 -> [r1, r2]} with groups [g1, g2]
	 * gives {r1, r2, g2}. A null group list yields an empty, unmodifiable set.
	 */
	private Set<String> obtainRolesFromGroups(List<String> _groupIds, Map<String,String[]> groupRolesMap) {
		Set<String> _roles = new HashSet<String>();
		if (_groupIds != null) {
			for (String groupId : _groupIds) {
				if (groupRolesMap != null) {
					String[] mappedRoles = groupRolesMap.get(groupId);
					if (mappedRoles != null) {
						for (int i=0;i<mappedRoles.length;i++) {
							_roles.add(mappedRoles[i]);
						}
					} else {
						_roles.add(groupId);
					}
				} else {
					_roles.add(groupId);
				}
			}
		}
		return Collections.unmodifiableSet(_roles);
	}

	/**
	 * Parses and verifies a JWT through JWTTokenUtil; a null token gives empty claims instead.
	 * Parse failures and JOSE failures both surface as AuthenticatorException with code
	 * unexpected_token_endpoint_response and status 502.
	 */
	private static JsaClaims getClaims(String id_token) throws AuthenticatorException {
		JsaClaims id_token_claims;
		try {
			if (id_token != null) {
				id_token_claims = JWTTokenUtil.parseAndVerifyJWTToken(id_token, null);		
			} else {
				id_token_claims = new JsaClaims();
			}
			return id_token_claims;
		} catch (ParseException e) {		
			IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
			throw new AuthenticatorException(msg,"unexpected_token_endpoint_response",502,e);
		} catch (JOSEException e) {
			IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
			throw new AuthenticatorException(msg,"unexpected_token_endpoint_response",502,e); 
		}
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public AuthenticationType getUserAuthenticationType() {
		return authenticationType;
	}
	
	@Override
	public String getName() {
		return getUserId();
	}

	/**
	 * Roles may be replaced by the user-info group IDs before this check; see updateGroups.
	 */
	@Override
	public boolean isUserInRole(String role) {
		updateGroups();
		return roles.contains(role);
	}
		
	@Override
	public Set<String> getRoles(){
		updateGroups();
		return roles;
	}
	
	/**
	 * Joins the roles with the delimiter and adds none after the last one. Order follows the set's
	 * iteration, so it can differ between instances. Empty roles give an empty string.
	 */
	@Override
	public String getRolesAsString(String delimiter){		
		updateGroups();
		if (roles.isEmpty()){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		Iterator<String> it = roles.iterator();
		while(it.hasNext()){
			sb.append(it.next());
			if (it.hasNext()){
				sb.append(delimiter);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean isSetupUser() {
		return isSetupUser;
	}

	/**
	 * Delegates to the authenticator, so it needs a principal built with one; the setup-user
	 * constructor sets none.
	 */
	public boolean confirmIdentity(String confirmationState)  throws AuthenticatorException{
		return authenticator.confirmIdentity(this, confirmationState);
	}

	/**
	 * Refreshes roles only after user info has been loaded at least once. Before that it returns
	 * at once and keeps the constructor roles. The null check and the later getUserInfo call take
	 * the lock separately, and getUserInfo checks expiry again itself.
	 */
	private void updateGroups() {
		try {
			synchronized(userInfoLock) {
				if(userInfo == null) {
					return;
				}
			}
			getUserInfo();
		} catch (AuthenticatorException e) {
			//ignore and fall back to group info from ID Token
		}
	}

	/**
	 * Returns the cached user info until expiryTime passes. It then renews the access token if due
	 * and asks the authenticator for fresh claims. If the token was dropped, or the authenticator
	 * returns null, userInfo stays null and null is returned. On success, roles become exactly the
	 * returned groupIds without groupRolesMap expansion, or an empty set when groupIds is absent.
	 */
	@Override
	public IUserInfo getUserInfo()  throws AuthenticatorException {

		synchronized(userInfoLock) {
			if(userInfo == null || System.currentTimeMillis() > expiryTime) {
				// Cleared first so that a failure below leaves no stale profile behind.
				userInfo = null;
				updateAccessToken(false);
				if(accessToken!= null) {
					final JSONObject jsonObject = authenticator.getUserInfo(accessToken.getAccessTokenValue());
					if(jsonObject != null){
						// A missing exp falls back to the access token's expiry. For example, with
						// no exp and token expiry T, the profile is fetched again once the clock
						// passes T.
						expiryTime = (Long)jsonObject.get("exp");
						if(expiryTime == null){
							expiryTime = accessToken.getExpiryTime();							
						}
						groupIds = (JSONArray)jsonObject.get("groupIds");
						if (groupIds != null) {
							Set<String> _roles = new HashSet<String>(groupIds.size());
							for(Object groupId : groupIds) {
								_roles.add((String)groupId);
							}
							this.roles = Collections.unmodifiableSet(_roles);
						} else {
							this.roles = Collections.EMPTY_SET;
						}
						// The anonymous profile reads each field from jsonObject on every call, so
						// it keeps that object reachable.
						userInfo = new IUserInfo()
						{
							private static final long serialVersionUID = -3425720312549209746L;

							@Override
							public String getPreferredUserName() {
								return (String)jsonObject.get("preferred_username");
							}

							@Override
							public String getPictureUrl() {
								return (String)jsonObject.get("picture");
							}

							@Override
							public String getLocale() {
								return (String)jsonObject.get("locale");
							}

							@Override
							public String getFullName() {
								return (String)jsonObject.get("name");
							}

							@Override
							public String getEmail() {
								return (String)jsonObject.get("email");
							}

						};
					}
				}
			}
			return userInfo;
		}
	}
	
	public String getIdToken() {
		return id_token;
	}
	
	
	/**
	 * Renews when forced or when the adjusted expiry is before now. A refresh token takes
	 * priority; otherwise impersonation fetches a new token for userId; otherwise an expired token
	 * is set to null. For example, with adjusted expiry 1000, now 1500, no refresh token and no
	 * impersonation, accessToken becomes null. If the authenticator throws, the assignment is
	 * skipped and the old token stays.
	 */
	public void updateAccessToken(boolean forceRenewal) throws AuthenticatorException {
		synchronized(accessTokenLock) {
			if(accessToken != null) {
				long now = System.currentTimeMillis();
				String refreshToken = accessToken.getRefreshToken();
				String clientId = accessToken.getClientId();
				String clientSecret = accessToken.getClientSecret();
				boolean[] scope = accessToken.getScope();
				boolean impersonationPermitted = accessToken.isImpersonationPermitted();
				boolean pastBufferTime = forceRenewal || accessToken.getAdjustedExpiryTime() < now;
				if(refreshToken != null && pastBufferTime) {
					accessToken = authenticator.refreshAccessToken(clientId, clientSecret, refreshToken, scope);
				} else {
					if(impersonationPermitted && pastBufferTime) {
						accessToken = authenticator.impersonate(clientId, clientSecret, userId, scope);
					} else if (pastBufferTime) {
						accessToken = null;
					}
				}
			}
		}
	}
	
	/**
	 * Writes roles rather than group IDs under groups, the client secret as "*", and a missing
	 * access token as an explicit null entry. authenticationType is stored in its string form,
	 * which the JSON constructor reads back with valueOf.
	 */
	@SuppressWarnings("boxing")
	public JSONObject toJson() {
		

		JSONObject principal = new JSONObject();			
		principal.put(JSON_USER_ID, userId);
		//Always store in json as Array
		JSONArray rolesArray = new JSONArray();
		if (roles != null){
			for( String role : roles){
				rolesArray.add(role);
			}
		}		
		principal.put(JSON_GROUPS, rolesArray);
		principal.put(JSON_ID_TOKEN, id_token);
		if(accessToken != null) {
			JSONObject accessTokenObject = new JSONObject();			
			accessTokenObject.put(JSON_ACCESS_TOKEN_VALUE, accessToken.getAccessTokenValue());
			accessTokenObject.put(JSON_EXPIRY_TIME, accessToken.getExpiryTime());
			accessTokenObject.put(JSON_CLIENT_ID, accessToken.getClientId());
			accessTokenObject.put(JSON_CLIENT_SECRET, "*");
			accessTokenObject.put(JSON_IMPERSONATION_PERMITTED, accessToken.isImpersonationPermitted());
			accessTokenObject.put(JSON_REFRESH_TOKEN, accessToken.getRefreshToken());
			JSONArray scopeArray = new JSONArray();
			for(boolean scope : accessToken.getScope()){
				scopeArray.add(scope);
			}
			accessTokenObject.put(JSON_SCOPE, scopeArray);
			principal.put(JSON_ACCESS_TOKEN, accessTokenObject);
		} else {
			principal.put(JSON_ACCESS_TOKEN, null);
		}
        principal.put(JSON_SESSION_STATE, session_state);
        principal.put(JSON_IS_SETUP_USER, isSetupUser);
        principal.put(JSON_AUTHENTICATION_TYPE, authenticationType.toString());
        return principal;	
	}

	/**
	 * Reads index 1 of the token's scope flags; without an access token it returns false.
	 */
	public boolean hasGeneralScope() {
		if (accessToken!= null){
			return accessToken.getScope()[1];
		} else {
			return false;
		}
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public String getNonce() {
		return nonce;
	}
	
	public String getSessionState(){
		return session_state;
	}
	
	/**
	 * Allowed only while Authenticator.testMode is set; otherwise it throws RuntimeException.
	 */
	public void setAccessToken(AccessToken accessToken){
		if(Authenticator.testMode){
			this.accessToken = accessToken;
		}else{
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");
		}
	}
	
	/**
	 * Test-only. Clearing both fields makes the next getUserInfo fetch again. Unlike getUserInfo,
	 * it does not take userInfoLock.
	 */
	public void expireUserInfo(){
		if(Authenticator.testMode){
			userInfo = null;
			expiryTime = null;
		}else{
			throw new RuntimeException("This method is only available for internal testing and requires the test flag to be set true");
		}
	}
	
	/**
	 * Hashes the access token, and adds the ID token only when there is no access token.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accessToken == null) ? 0 : accessToken.hashCode());
		if(accessToken == null)
			result = prime * result + ((id_token == null) ? 0 : id_token.hashCode());

		return result;
	}

	/**
	 * Principals with ID tokens are equal when those tokens match. Access tokens are compared only
	 * when both ID tokens are null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final JsaPrincipal other = (JsaPrincipal) obj;
		if (id_token == null) {
			if (other.id_token != null)
				return false;
		} else if (!id_token.equals(other.id_token))
			return false;
		{
			if(id_token == null){
				if (accessToken == null) {
					if (other.accessToken != null)
						return false;
				} else if (!accessToken.equals(other.accessToken))
					return false;
			}
		}
		return true;
	}

	/**
	 * Multi-line dump for diagnostics. It calls getUserInfo, so it may renew the access token and
	 * contact the authenticator. A failure there is printed as error code and message instead of
	 * being thrown. The client secret is masked, while the other token values are printed as
	 * stored.
	 */
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(userId ==null? NA:userId);
		sb.append(" {\n");
		
		sb.append("    groups: [");
		// groupIds is null for token principals until user info has been fetched, in which case
		// N/A is printed.
		if (groupIds != null){
			Iterator<String> roleIterator = groupIds.iterator();
			while(roleIterator.hasNext()){
				sb.append(roleIterator.next());
				if(roleIterator.hasNext()){
					sb.append(", ");
				}
			}
		}else{
			sb.append(NA);
		}
		sb.append("]\n");
		
		sb.append("    roles: [");
		if (roles != null){
			Iterator<String> roleIterator = roles.iterator();
			while(roleIterator.hasNext()){
				sb.append(roleIterator.next());
				if(roleIterator.hasNext()){
					sb.append(", ");
				}
			}
		}else{
			sb.append(NA);
		}
		sb.append("]\n");

		sb.append("    isSetupUser: ");
		sb.append(isSetupUser);
		sb.append("\n");
		
		sb.append("    authenticationType: ");
		sb.append(authenticationType == null? NA:authenticationType);
		sb.append("\n");
		
		sb.append("    userInfo {\n");
		try{
			IUserInfo _userInfo = getUserInfo();
			if (_userInfo == null){
				sb.append("       ");
				sb.append(NA);
				sb.append("\n");				
			}else{
				sb.append("       email: ");
				sb.append(_userInfo.getEmail()==null? NA:_userInfo.getEmail());
				sb.append("\n");
				
				sb.append("       fullName: ");
				sb.append(_userInfo.getFullName()==null? NA:_userInfo.getFullName());
				sb.append("\n");
				
				sb.append("       pictureUrl: ");
				sb.append(_userInfo.getPictureUrl() == null? NA:_userInfo.getPictureUrl());
				sb.append("\n");
				
				sb.append("       preferredUserName: ");
				sb.append(_userInfo.getPreferredUserName() == null? NA:_userInfo.getPreferredUserName());
				sb.append("\n");
				
				sb.append("       locale: ");
				sb.append(_userInfo.getLocale() == null? NA:_userInfo.getLocale());
				sb.append("\n");
			}
		} catch (AuthenticatorException e){
			sb.append("       errorCode:");
			sb.append(e.getErrorCode());
			sb.append("\n");
			sb.append("       errorMessage:");
			sb.append(e.getMessage());
			sb.append("\n");
		}
		sb.append("    }\n");
		
		sb.append("    internal {\n");
		sb.append("       id_token: ");
		sb.append(id_token == null? NA:id_token);
		sb.append("\n");
		sb.append("       session_state: ");
		sb.append(session_state== null? NA:session_state);
		sb.append("\n");
		sb.append("    }\n");
		
		sb.append("    access_token {\n ");
		if(accessToken != null) {			
			sb.append("       access_token_value: ");
			sb.append(accessToken.getAccessTokenValue()== null? NA:accessToken.getAccessTokenValue());
			sb.append("\n");

			sb.append("       access_token_expiry: ");
			// Expiry values are wrapped in Dates and printed in ISO 8601 form.
			sb.append(DateFormatterUtil.formatTimeISO8601(new Date(accessToken.getExpiryTime())));
			sb.append("\n");
			sb.append("       access_token_adjusted_expiry: ");
			sb.append(DateFormatterUtil.formatTimeISO8601(new Date(accessToken.getAdjustedExpiryTime())));
			sb.append("\n");

			sb.append("       client_id: ");
			sb.append(accessToken.getClientId()== null? NA:accessToken.getClientId());
			sb.append("\n");
			
			sb.append("       client_secret: ");
			sb.append(accessToken.getClientSecret()== null? NA:"*");
			sb.append("\n");
									
			sb.append("       refresh_token: ");
			sb.append(accessToken.getRefreshToken()== null? NA:accessToken.getRefreshToken());
			sb.append("\n");

			sb.append("       scope: ");
			if(accessToken.getScope() == null){
				sb.append(NA);
			}else{
				String scopes = AuthenticatorHelper.serializeScopes(accessToken.getScope());
				sb.append(scopes);
			}
			sb.append("\n");

			sb.append("       impersonation_permitted: ");
			sb.append(accessToken.isImpersonationPermitted());			
			sb.append("\n");
		} else {
			sb.append("       ");
			sb.append(NA);
			sb.append("\n");
		}
		sb.append("    }\n");
		sb.append(" }\n");
		return sb.toString();
	}
}
