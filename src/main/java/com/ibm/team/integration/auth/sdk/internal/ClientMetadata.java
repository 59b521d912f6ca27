/*
 * Wraps a JSON object holding OAuth 2.0 / OpenID Connect client-registration metadata, plus extra
 * JSA fields, and offers typed reads over it; the nested Builder assembles such an object. The
 * constants are the JSON key names shared by both. Getters read the wrapped object live and cast
 * the value, so a value stored with the wrong JSON type throws ClassCastException. Array getters
 * fall back to an empty array and boolean getters fall back to false. The Builder ignores null or
 * empty strings, collects list values in separate arrays and copies only the non-empty arrays into
 * the object in build().
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.core.common.json.JSONArray;
import com.ibm.team.integration.core.common.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public final class ClientMetadata
{
	public static final String OAUTH2_CLIENTREG_ID = "client_id";

	public static final String OAUTH2_CLIENTREG_SECRET = "client_secret";

	public static final String OAUTH2_CLIENTREG_SECRET_EXPIRES = "client_secret_expires_at";

	public static final String OAUTH2_CLIENTREG_ISSUED_AT = "client_id_issued_at";

	public static final String OAUTH2_CLIENTREG_REDIRECT_URIS = "redirect_uris";

	public static final String OAUTH2_CLIENTREG_NAME = "client_name";

	public static final String OAUTH2_CLIENTREG_SCOPE = "scope";

	public static final String OAUTH2_CLIENTREG_GRANT_TYPES = "grant_types";

	public static final String OAUTH2_CLIENTREG_RESP_TYPES = "response_types";

	public static final String OAUTH2_CLIENTREG_AUTH_METHOD = "token_endpoint_auth_method";

	public static final String OAUTH2_CLIENTREG_REG_URI = "registration_client_uri";

	public static final String OAUTH2_CLIENTREG_PARM_NONE = "none";

	public static final String OAUTH2_CLIENTREG_PARM_BASIC = "client_secret_basic";

	public static final String OIDC_CLIENTREG_POST_LOGOUT_URIS = "post_logout_redirect_uris";

	public static final String OIDC_CLIENTREG_APP_TYPE = "application_type";

	public static final String OIDC_CLIENTREG_SUB_TYPE = "subject_type";

	public static final String OIDC_CLIENTREG_PARM_NATIVE = "native";

	public static final String OIDC_CLIENTREG_PARM_WEB = "web";

	public static final String OIDC_CLIENTREG_PARM_PUBLIC = "public";

	/**
	 * Several scopes share one space-separated string, matching how getScope reads the scope key
	 * as a single String.
	 */
	public static final String OIDC_COMPLETE_SCOPE = "openid profile email general";

	public static final String OIDC_CLIENTREG_PARM_CODE = "code";

	public static final String OIDC_CLIENTREG_PARM_ID_TOKEN_TOKEN = "id_token token";

	public static final String OIDC_CLIENTREG_PARM_TOKEN = "token";

	public static final String OAUTH2_GRANT_AUTH_CODE = "authorization_code";

	public static final String OAUTH2_GRANT_CLIENT_CREDS = "client_credentials";

	public static final String OAUTH2_GRANT_PASSWORD = "password";

	public static final String OAUTH2_GRANT_REFRESH = "refresh_token";

	public static final String OAUTH2_GRANT_IMPLICIT = "implicit";
	
	public static final String OAUTH2_GRANT_JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";

	// additional properties for use with JSA Validation Service
	public static final String JSA_CLIENTREG_PREAUTH_SCOPE = "preauthorized_scope";

	/**
	 * This key has the same value as JSA_CLIENTREG_PREAUTHORIZED_END_SESSION, so both Builder
	 * methods that use these two constants write one field, and the last call wins.
	 */
	public static final String JSA_CLIENTREG_PREAUTH_END_SESSION = "preauthorized_end_session";

	public static final String JSA_CLIENTREG_INTROSPECT = "introspect_tokens";
	
	public static final String JSA_CLIENTREG_TRUSTED_URIS = "trusted_uri_prefixes";
	
	public static final String JSA_CLIENTREG_USERID = "functional_user_id";
	
	public static final String JSA_CLIENTREG_GROUPIDS = "functional_user_groupIds";

	// additional properties for OIDC session managed registration
	public static final String JSA_CLIENTREG_SESSION_MANAGED = "session_managed";

	public static final String JSA_CLIENTREG_PREAUTHORIZED_END_SESSION = "preauthorized_end_session";

	/**
	 * Held by reference: getMetadata hands out this same object, and removeResponseParms edits it
	 * in place.
	 */
	private final JSONObject _metadata;

	public ClientMetadata(final JSONObject metadata)
	{
		// Rejecting null up front lets every getter dereference the object without checks.
		if (metadata == null)
		{
			throw new IllegalArgumentException("metadata must not be null");
		}
		_metadata = metadata;
	}

	/**
	 * Removes the three keys in place, so anyone already holding getMetadata's result sees the
	 * change; client_id and client_secret are kept.
	 */
	public void removeResponseParms()
	{
		_metadata.remove(OAUTH2_CLIENTREG_REG_URI);
		_metadata.remove(OAUTH2_CLIENTREG_ISSUED_AT);
		_metadata.remove(OAUTH2_CLIENTREG_SECRET_EXPIRES);
	}

	public JSONObject getMetadata()
	{
		return _metadata;
	}

	public String getId()
	{
		// Returns null when the key is missing.
		final String id = (String) _metadata.get(OAUTH2_CLIENTREG_ID);
		return id;
	}

	public String getSecret()
	{
		final String secret = (String) _metadata.get(OAUTH2_CLIENTREG_SECRET);
		return secret;
	}

	public JSONArray getRedirectUris()
	{
		// A missing array yields a fresh empty array that is not stored, so adding to it leaves
		// the metadata unchanged. A present array is the stored instance, so changes to it do
		// show.
		JSONArray redirectUris = (JSONArray) _metadata.get(OAUTH2_CLIENTREG_REDIRECT_URIS);
		if (redirectUris == null)
		{
			redirectUris = new JSONArray();
		}
		return redirectUris;
	}

	public String getRedirectUri()
	{
		String redirectUri = null;
		final JSONArray redirectUris = getRedirectUris();
		if (redirectUris.size() > 0)
		{
			redirectUri = (String) redirectUris.get(0);
		}
		return redirectUri;
	}

	public String getRegistrationUri()
	{
		final String uri = (String) _metadata.get(OAUTH2_CLIENTREG_REG_URI);
		return uri;
	}

	public String getName()
	{
		final String name = (String) _metadata.get(OAUTH2_CLIENTREG_NAME);
		return name;
	}

	public String getAuthMethod()
	{
		final String authMethod = (String) _metadata.get(OAUTH2_CLIENTREG_AUTH_METHOD);
		return authMethod;
	}

	/**
	 * Only the exact value "client_secret_basic" counts; a missing method, "none" or any other
	 * value gives false.
	 */
	public boolean isConfidential()
	{
		final String authMethod = (String) _metadata.get(OAUTH2_CLIENTREG_AUTH_METHOD);
		return OAUTH2_CLIENTREG_PARM_BASIC.equals(authMethod);
	}

	public String getScope()
	{
		final String scopes = (String) _metadata.get(OAUTH2_CLIENTREG_SCOPE);
		return scopes;
	}

	public JSONArray getGrantTypes()
	{
		JSONArray grantTypes = (JSONArray) _metadata.get(OAUTH2_CLIENTREG_GRANT_TYPES);
		if (grantTypes == null)
		{
			grantTypes = new JSONArray();
		}
		return grantTypes;
	}

	public JSONArray getResponseTypes()
	{
		JSONArray responseTypes = (JSONArray) _metadata.get(OAUTH2_CLIENTREG_RESP_TYPES);
		if (responseTypes == null)
		{
			responseTypes = new JSONArray();
		}
		return responseTypes;
	}

	public String getApplicationType()
	{
		final String appType = (String) _metadata.get(OIDC_CLIENTREG_APP_TYPE);
		return appType;
	}

	public String getSubjectType()
	{
		final String subType = (String) _metadata.get(OIDC_CLIENTREG_SUB_TYPE);
		return subType;
	}

	public JSONArray getPostLogoutUris()
	{
		JSONArray trustedUris = (JSONArray) _metadata.get(OIDC_CLIENTREG_POST_LOGOUT_URIS);
		if (trustedUris == null)
		{
			trustedUris = new JSONArray();
		}
		return trustedUris;
	}

	public String getPreauthorizedScope()
	{
		final String preauthedScopes = (String) _metadata.get(JSA_CLIENTREG_PREAUTH_SCOPE);
		return preauthedScopes;
	}

	public boolean isPreauthorizedEndSession()
	{
		final Boolean preAuthorizeEndSession = (Boolean) _metadata.get(JSA_CLIENTREG_PREAUTH_END_SESSION);
		// A missing key gives false; the Boolean result is unboxed to the primitive return type.
		return (preAuthorizeEndSession == null) ? Boolean.FALSE : preAuthorizeEndSession;
	}

	public boolean canIntrospectTokens()
	{
		final Boolean canIntrospect = (Boolean) _metadata.get(JSA_CLIENTREG_INTROSPECT);
		return (canIntrospect == null) ? Boolean.FALSE : canIntrospect;
	}

	public JSONArray getTrustedUriPrefixes()
	{
		JSONArray trustedUris = (JSONArray) _metadata.get(JSA_CLIENTREG_TRUSTED_URIS);
		if (trustedUris == null)
		{
			trustedUris = new JSONArray();
		}
		return trustedUris;
	}

	public String getFunctionalUserId()
	{
		final String userId = (String) _metadata.get(JSA_CLIENTREG_USERID);
		return userId;
	}

	public JSONArray getFunctionalGroupIds()
	{
		JSONArray groupIds = (JSONArray) _metadata.get(JSA_CLIENTREG_GROUPIDS);
		if (groupIds == null)
		{
			groupIds = new JSONArray();
		}
		return groupIds;
	}

	/**
	 * List values are kept in their own arrays until build, so lists that stay empty never appear
	 * as keys.
	 */
	public static class Builder
	{
		private final JSONObject _clientData;

		private final JSONArray _redirectUris;

		private final JSONArray _grantTypes;

		private final JSONArray _responseTypes;

		private final JSONArray _logoutUris;

		private final JSONArray _trustedUris;

		private final JSONArray _groupIds;

		/**
		 * One JSONObject per Builder, which build returns itself. Calling build twice gives the
		 * same instance, and setters called after build change the already-built object.
		 */
		public Builder()
		{
			_clientData = new JSONObject();
			_redirectUris = new JSONArray();
			_grantTypes = new JSONArray();
			_responseTypes = new JSONArray();
			_logoutUris = new JSONArray();
			_trustedUris = new JSONArray();
			_groupIds = new JSONArray();
		}

		public Builder setClientId(final String clientId)
		{
			// StringUtils.isEmpty is true for both null and "", so either leaves any earlier value
			// in place rather than clearing it. A blank string such as " " is still stored.
			if (!StringUtils.isEmpty(clientId))
			{
				_clientData.put(OAUTH2_CLIENTREG_ID, clientId);
			}
			return this;
		}

		public Builder setClientSecret(final String clientSecret)
		{
			if (!StringUtils.isEmpty(clientSecret))
			{
				_clientData.put(OAUTH2_CLIENTREG_SECRET, clientSecret);
			}
			return this;
		}

		public Builder addRedirectUri(final String redirectUri)
		{
			if (!StringUtils.isEmpty(redirectUri))
			{
				_redirectUris.add(redirectUri);
			}
			return this;
		}

		public Builder addRedirectUris(final JSONArray redirectUris)
		{
			if (redirectUris != null)
			{
				// Appends without removing duplicates, and the incoming elements are not checked
				// for empty values.
				_redirectUris.addAll(redirectUris);
			}
			return this;
		}

		public Builder setName(final String name)
		{
			if (!StringUtils.isEmpty(name))
			{
				_clientData.put(OAUTH2_CLIENTREG_NAME, name);
			}
			return this;
		}

		public Builder setAuthMethod(final String authMethod)
		{
			if (!StringUtils.isEmpty(authMethod))
			{
				_clientData.put(OAUTH2_CLIENTREG_AUTH_METHOD, authMethod);
			}
			return this;
		}

		public Builder setScope(final String scope)
		{
			if (!StringUtils.isEmpty(scope))
			{
				_clientData.put(OAUTH2_CLIENTREG_SCOPE, scope);
			}
			return this;
		}

		public Builder setPreauthorizedScope(final String scope)
		{
			if (!StringUtils.isEmpty(scope))
			{
				_clientData.put(JSA_CLIENTREG_PREAUTH_SCOPE, scope);
			}
			return this;
		}

		public Builder addGrantType(final String grantType)
		{
			if (!StringUtils.isEmpty(grantType))
			{
				_grantTypes.add(grantType);
			}
			return this;
		}

		public Builder addResponseType(final String responseType)
		{
			if (!StringUtils.isEmpty(responseType))
			{
				_responseTypes.add(responseType);
			}
			return this;
		}

		public Builder setAppType(final String appType)
		{
			if (!StringUtils.isEmpty(appType))
			{
				_clientData.put(OIDC_CLIENTREG_APP_TYPE, appType);
			}
			return this;
		}

		public Builder addLogoutUri(final String logoutUri)
		{
			if (!StringUtils.isEmpty(logoutUri))
			{
				_logoutUris.add(logoutUri);
			}
			return this;
		}

		public Builder addLogoutUris(final JSONArray logoutUris)
		{
			if (logoutUris != null)
			{
				_logoutUris.addAll((logoutUris));
			}
			return this;
		}

		public Builder isPreauthorizedEndSession(final boolean preauthEndSession)
		{
			// Boolean setters always write, even false, so the key exists after the call, unlike
			// the string setters.
			_clientData.put(JSA_CLIENTREG_PREAUTH_END_SESSION, preauthEndSession);
			return this;
		}

		public Builder setSessionManaged(final boolean sessionManaged)
		{
			_clientData.put(JSA_CLIENTREG_SESSION_MANAGED, sessionManaged);
			return this;
		}

		public Builder setPreauthorizedEndSession(final boolean preauthorizedEndSession)
		{
			// Writes the same key as isPreauthorizedEndSession above.
			_clientData.put(JSA_CLIENTREG_PREAUTHORIZED_END_SESSION, preauthorizedEndSession);
			return this;
		}

		public Builder canIntrospect(final boolean introspect)
		{
			_clientData.put(JSA_CLIENTREG_INTROSPECT, introspect);
			return this;
		}

		public Builder addTrustedUri(final String trustedUri)
		{
			if (!StringUtils.isEmpty(trustedUri))
			{
				_trustedUris.add(trustedUri);
			}
			return this;
		}

		public Builder addTrustedUris(final JSONArray trustedUris)
		{
			if (trustedUris != null)
			{
				_trustedUris.addAll(trustedUris);
			}
			return this;
		}

		public Builder setUserId(final String userId)
		{
			if (!StringUtils.isEmpty(userId))
			{
				_clientData.put(JSA_CLIENTREG_USERID, userId);
			}
			return this;
		}

		public Builder addGroupId(final String groupId)
		{
			if (!StringUtils.isEmpty(groupId))
			{
				_groupIds.add(groupId);
			}
			return this;
		}
		
		public Builder addGroupIds(final JSONArray groupIds)
		{
			if (groupIds != null)
			{
				_groupIds.addAll(groupIds);
			}
			return this;
		}

		public Builder setSubjectType(final String subType)
		{
			if (!StringUtils.isEmpty(subType))
			{
				_clientData.put(OIDC_CLIENTREG_SUB_TYPE, subType);
			}
			return this;
		}
		
		public JSONObject build()
		{
			// Empty arrays are left out. For example, addGrantType("authorization_code") then
			// build gives {"grant_types":["authorization_code"]}; with no grant types the key is
			// absent and ClientMetadata.getGrantTypes returns an empty array. The Builder's own
			// arrays are inserted by reference, so later add calls change the built object.
			if (!_grantTypes.isEmpty())
			{
				_clientData.put(OAUTH2_CLIENTREG_GRANT_TYPES, _grantTypes);
			}
			if (!_logoutUris.isEmpty())
			{
				_clientData.put(OIDC_CLIENTREG_POST_LOGOUT_URIS, _logoutUris);
			}
			if (!_redirectUris.isEmpty())
			{
				_clientData.put(OAUTH2_CLIENTREG_REDIRECT_URIS, _redirectUris);
			}
			if (!_responseTypes.isEmpty())
			{
				_clientData.put(OAUTH2_CLIENTREG_RESP_TYPES, _responseTypes);
			}
			if (!_trustedUris.isEmpty())
			{
				_clientData.put(JSA_CLIENTREG_TRUSTED_URIS, _trustedUris);
			}
			if (!_groupIds.isEmpty())
			{
				_clientData.put(JSA_CLIENTREG_GROUPIDS, _groupIds);
			}
			// Returns the raw JSONObject, not a ClientMetadata; pass it to the ClientMetadata
			// constructor to use the typed getters.
			return _clientData;
		}
	}
}
