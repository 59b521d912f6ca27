/*
 * Collects the string constants shared by the authentication code: request and response parameter
 * names, grant types, error codes, token claim names, scope values, resource paths and header
 * values. Several constants hold the same string, so a comparison against one of them also matches
 * the others.
 */
package com.ibm.team.integration.auth.sdk.internal;

public final class AuthenticatorConstants {
    
    // Operations
    public static final String JSA_SDK_AUTHORIZATION_REDIRECT = "X-JSA-SDK-TEST-AUTHORIZATION_REDIRECT";
    
    // Util
    public static final String RESOURCES_PATH                       = "/resources";
    /**
     * These two paths begin with a slash and are not prefixed with RESOURCES_PATH here, unlike
     * CRYPTO_JS_BASE_PATH.
     */
    public static final String HTML_PATH                            = "/session-monitor.html";
    public static final String SCRIPT_PATH                          = "/session-monitor.js";

    public static final String SESSION_CHANGED_PARAM                = "sessionChanged";
    public static final String SESSION_MONITOR_PARAM                = "sessionMonitor";
    public static final String SESSION_ROOT_CONTENT_PARAM           = "sessionRootContent";

    public static final String CRYPTO_JS_PARAM_NAME                 = "crypto_js";
    /**
     * Resolves to "/resources/cryptojs/"; the trailing slash lets a file name be appended
     * directly.
     */
    public static final String CRYPTO_JS_BASE_PATH                  = RESOURCES_PATH + "/cryptojs/";
    
    /**
     * A standard algorithm name that java.security.MessageDigest.getInstance accepts.
     */
    public static final String DIGEST_ALG                           = "SHA-256";
    
    /**
     * A full Content-Type value with a charset, whereas the form type below carries no charset
     * parameter.
     */
    public static final String CT_TEXT_PLAIN                        = "text/plain; charset=UTF-8";
    public static final String CT_WWW_FORM_URLENCODED               = "application/x-www-form-urlencoded";

    // Common
    public static final String ERROR_CODE_PARM                      = "error_code";
    public static final String ERROR_MESSAGE_PARM                   = "error_message";
    public static final String ERROR_EXPLANATION_PARM               = "error_message_explanation";
    public static final String ERROR_USERACTION_PARM                = "error_message_useraction";
        
    // OAUTH parameters / values
    public static final String OAUTH2_PARM_GRANT_TYPE               = "grant_type";
    /**
     * Values for the grant_type parameter; the refresh grant value is the same string as
     * OAUTH2_PARM_REFRESH_TOKEN, the parameter that then carries the token itself.
     */
    public static final String OAUTH2_GRANT_AUTH_CODE               = "authorization_code";
    public static final String OAUTH2_GRANT_REFRESH                 = "refresh_token";
    /**
     * The standard URN for the JWT bearer assertion grant; the assertion goes in the parameter
     * named by OAUTH2_PARM_ASSERTION.
     */
    public static final String OAUTH2_GRANT_JWT_BEARER              = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    public static final String OAUTH2_GRANT_IMPLICIT                = "implicit";
    public static final String OAUTH2_GRANT_CLIENT_CREDS            = "client_credentials";
    public static final String OAUTH2_BEARER                        = "bearer";
    public static final String OAUTH2_BASIC                         = "basic";
    public static final String OAUTH2_PARM_CODE                     = "code";
    public static final String OAUTH2_PARM_REDIRECT_URI             = "redirect_uri";
    public static final String OAUTH2_PARM_CLIENT_ID                = "client_id";
    public static final String OAUTH2_PARM_REFRESH_TOKEN            = "refresh_token";
    public static final String OAUTH2_PARM_TOKEN                    = "token";
    public static final String OAUTH2_PARM_ASSERTION                = "assertion";
    public static final String OAUTH2_PARM_SCOPE                    = "scope";
    public static final String OAUTH2_PARM_ACCESS_TOKEN             = "access_token";
    /**
     * In OAuth 2.0 expires_in is a lifetime in seconds, while AccessToken compares its expiry with
     * milliseconds from System.currentTimeMillis, so the two units differ.
     */
    public static final String OAUTH2_PARM_EXPIRES_IN               = "expires_in";
    public static final String OAUTH2_PARM_STATE                    = "state";
    public static final String OIDC_PARM_SESSION_STATE              = "session_state";
    public static final String OAUTH2_PARM_ERROR                    = "error";
    public static final String OAUTH2_PARM_ERROR_DESC               = "error_description";
    public static final String OAUTH2_PARM_TOKEN_TYPE               = "token_type";
    public static final String OIDC_PARM_ID_TOKEN                   = "id_token";
    public static final String OAUTH2_PARM_RESPONSE_TYPE 		    = "response_type"; 
    public static final String OIDC_PARM_NONCE                      = "nonce";
    /**
     * With prompt set to none the provider shows no login or consent page and answers with an
     * error such as login_required instead.
     */
    public static final String OIDC_PARM_PROMPT 			        = "prompt";
    public static final String OIDC_PARM_NONE 				        = "none";
    public static final String OIDC_PARM_ID_TOKEN_HINT              = "id_token_hint";
    public static final String OIDC_PARM_POST_LOGOUT_REDIRECT_URI   = "post_logout_redirect_uri";

    // OIDC Errors
    public static final String OIDC_ERROR_LOGIN_REQ
                                                                    = "login_required";

    // OAuth2 Errors      
    public static final String OAUTH2_ERROR_INVALID_SCOPE           = "invalid_scope";
    /**
     * Standard OAuth 2.0 error code values, as carried in the parameter named by
     * OAUTH2_PARM_ERROR.
     */
    public static final String OAUTH2_ERROR_INVALID_CLIENT          = "invalid_client";
    public static final String OAUTH2_ERROR_INVALID_GRANT           = "invalid_grant";
    public static final String OAUTH2_ERROR_UNAUTHORIZED_CLIENT     = "unauthorized_client";
    public static final String OIDC_ERROR_INVALID_TOKEN             = "invalid_token";
    public static final String OAUTH2_ERROR_INVALID_REQUEST         = "invalid_request";
    public static final String OAUTH2_ERROR_INSUFFICIENT_SCOPE      = "insufficient_scope";
    /**
     * Same string as OAUTH2_ERROR_INSUFFICIENT_SCOPE, so the two cannot be told apart by value.
     */
    public static final String JSA_ERROR_INSUFFICIENT_SCOPE         = "insufficient_scope";
 
    public static final String IDENTITY_SESSION_TRACKING_COOKIE     = "Jsa_Session_Identity";

    // OIDC parameters and scopes not part of oauth
    public static final String OIDC_SECURITY_TOKEN_PARM             = "security_token";
    public static final String OIDC_RETURN_PARM 				    = "return"; 
    /**
     * Scope values for the scope parameter; openid is the one that makes a request an OpenID
     * Connect request.
     */
    public static final String OIDC_SCOPE_OPENID                    = "openid";
    public static final String OIDC_SCOPE_GENERAL                   = "general";
    public static final String OIDC_SCOPE_PROFILE                   = "profile";
    public static final String OIDC_SCOPE_EMAIL                     = "email";

    // idToken claims     
    public static final String OIDC_CLAIM_GROUPS                    = "groupIds";
    /**
     * Claim names as they appear in a decoded ID token; groupIds is not one of the standard
     * claims.
     */
    public static final String OIDC_CLAIM_ID_TOKEN                  = "id_token";
    public static final String OIDC_CLAIM_NAME                      = "name"; 
    public static final String OIDC_CLAIM_PREFERRED_USER_NAME       = "preferred_username"; 
    public static final String OIDC_CLAIM_PICTURE                   = "picture"; 
    public static final String OIDC_CLAIM_EMAIL                     = "email"; 
    public static final String OIDC_CLAIM_USER_LOCALE               = "locale";
    public static final String OIDC_CLAIM_ISSUER                    = "iss";
    public static final String OIDC_CLAIM_AUDIENCE                  = "aud";
    /**
     * exp, iat and auth_time are NumericDate values in seconds since the epoch, unlike the
     * millisecond times in AccessToken.
     */
    public static final String OIDC_CLAIM_EXPIRES                   = "exp";
    public static final String OIDC_CLAIM_ISSUED_AT                 = "iat";
    public static final String OIDC_CLAIM_AUTH_TIME                 = "auth_time"; 
    public static final String OIDC_CLAIM_SUBJECT                   = "sub";
    /**
     * Same string as OIDC_PARM_NONCE; the claim echoes the nonce sent in the authentication
     * request.
     */
    public static final String OIDC_CLAIM_NONCE                     = "nonce";
    /**
     * Holds the base64url-encoded left half of a hash of the access token issued alongside the ID
     * token.
     */
    public static final String OIDC_CLAIM_AT_HASH                   = "at_hash";
    /**
     * The field of a token introspection response that tells whether the token is currently valid.
     */
    public static final String ACTIVE                               = "active";
 
    // JSA implementation specific oauth parameters and settings
    public static final String JSA_GRANT_TYPE                       = "grant_type";
    /**
     * Client registration fields for a user id and group ids; JSA_GRANT_TYPE above holds the same
     * string as OAUTH2_PARM_GRANT_TYPE.
     */
    public static final String JSA_CLIENTREG_USERID                 = "functional_user_id";
    public static final String JSA_CLIENTREG_GROUPIDS               = "functional_user_groupIds";
    
    
    // JSA implementation specific oauth values
    public static final String JSA_BEARER_AUTH_REALM                = "JSA Bearer Credentials";
    public static final String BEARER_WWW_AUTHENTICATE_KEY          = "bearer realm";
    /**
     * Resolves to bearer realm="JSA Bearer Credentials", with the realm in quotes, as a
     * WWW-Authenticate challenge value.
     */
    public static final String BEARER_WWW_AUTHENTICATE              = BEARER_WWW_AUTHENTICATE_KEY + "=\"" + JSA_BEARER_AUTH_REALM + "\"";

    /**
     * Held in lower case, so a match against other text needs that text lowercased or a
     * case-insensitive comparison.
     */
    public static final String MOZILLA                              = "mozilla";
}
