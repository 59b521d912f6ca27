package com.ibm.team.integration.auth.sdk;

/**
 * Contains the error codes for an AuthenticatorException.
 * <p>
 * The first section errors start with an underscore and represent programming errors and first development tests.
 * These errors
 * should not occur in a production system. The second section errors do not start with an underscore and contain an
 * application error. These errors represent problems with out-dated runtimes, user errors, and authorization server
 * or network errors.
 */
public final class AuthenticatorErrorCodes {

  /********* Section LOG: This section errors due to programming and test errors that should not happen in production *****/
  public static final String _KEY_MANAGEMENT_EXCEPTION = "_key_management_exception";

  /**
   * These string values, not the constant names, are what AuthenticatorException stores as its
   * error code and what serializeResponse sends to the client. Changing a value changes what
   * clients receive and match on.
   */
  public static final String _UNRECOVERABLE_KEY_EXCEPTION = "_unrecoverable_key_exception";

  public static final String _NO_SUCH_ALGORITHM_EXCEPTION = "_no_such_algorithm_exception";

  public static final String _KEY_STORE_EXCEPTION = "_key_store_exception";

  /**
   * AuthenticatorUtil uses this for a ClientProtocolException from the HTTP client while checking
   * the authorization server.
   */
  public static final String _HTTP_CLIENT_PROTOCOL_EXCEPTION = "_http_client_protocol_exception";

  /**
   * AuthenticatorUtil uses this for any other IOException from the HTTP client, and when a JSON
   * response body cannot be read.
   */
  public static final String _HTTP_CLIENT_IO_EXCEPTION = "_http_client_io_exception";

  public static final String _CONTAINER_IO_EXCEPTION = "_container_io_exception";

  public static final String _MISSING_CLIENT_PARAMETERS = "_missing_client_parameters";

  public static final String _MISSING_CLIENT_ID = "_client_parameters_without_client_id";

  public static final String _MISSING_CLIENT_SECRET = "_client_parameters_without_client_secret";

  public static final String _BAD_SYNTAX_LOGOUT_LANDING_PAGE_URI = "_bad_syntax_logout_landing_page_uri";

  public static final String _UNKNOWN_USER_ID_FOR_IMPERSONATION = "_unknown_user_id_for_impersonation";

  /**
   * AuthenticatorUtil raises this when the discovery URL is null or malformed (status 500), or
   * when it answers with a status other than 200, an unreadable body or an empty JSON object
   * (status 502).
   */
  public static final String _INVALID_AUTH_SERVER_URI = "_invalid_auth_server_url";

  public static final String _INVALID_CLIENT_CREDENTIALS = "_invalid_client_credentials";

  public static final String _CSRF_ATTACK = "_csrf_attack";

  public static final String _REPLAY_ATTACK = "_replay_attack";

  /********* Section LOG: This section errors due to intended application use and should be handled/fixed by ADMIN *****/
  public static final String UNEXPECTED_AUTH_ENDPOINT_RESPONSE = "unexpected_auth_endpoint_response";

  public static final String UNEXPECTED_USER_INFO_ENDPOINT_RESPONSE = "unexpected_user_info_endpoint_response";

  public static final String UNEXCEPTED_REGISTRATION_ENDPOINT_RESPONSE = "unexpected_registration_endpoint_response";

  public static final String UNEXPECTED_TOKEN_ENDPOINT_RESPONSE = "unexpected_token_endpoint_response";

  public static final String UNEXPECTED_COVERAGE_MAP_ENDPOINT_RESPONSE = "unexpected_coverage_map_endpoint_response";

  public static final String UNEXPECTED_INTROSPECTION_ENDPOINT_RESPONSE = "unexpected_introspection_endpoint_response";

  public static final String UNEXPECTED_IMPLICIT_FLOW_CIRCULAR_RESPONSE = "unexpected_implicit_flow_circular_response";

  public static final String GROUP_ROLES_NOT_MAP = "group_roles_parameter_not_map";

  public static final String CLIENT_PARAMETERS_NOT_MAP = "client_parameters_not_map";

  public static final String MISSING_JSA_SERVICE_NAME = "missing_jsa_service_name";

  public static final String INVALID_SCRIPT_PATH = "invalid_script_path";

  /**
   * setScopes raises this for a scope that is not in AuthenticatorHelper.ACCEPTABLE_SCOPES after
   * lower-casing. The openid scope is never checked.
   */
  public static final String UNKNOWN_REQUESTED_SCOPE = "unknown_requested_scope";

  /**
   * setScopes raises this when a scope repeats after lower-casing, for example "email" and
   * "Email". A repeated openid scope is ignored instead.
   */
  public static final String DUPLICATE_REQUESTED_SCOPE = "duplicate_requested_scope";

  public static final String SETUP_USER_HTTP_CLIENT_CREATION = "setup_user_cannot_create_outbound_http_client";

  public static final String UNKNOWN_OR_MISSING_JSA_SERVICE_PARAMETER = "unknown_or_missing_jsa_service_parameter";

  public static final String MISSING_SESSION_COOKIE_ON_CLEARING_APPLICATION_STATE = "missing_session_cookie_on_application_state";

  public static final String UNAUTHORIZED_SCRIPT_PATH = "unauthorized_script_path";

  public static final String LOGOUT_FOR_NON_SESSION_BASED_AUTHENTICATION = "logout_for_non_session_based_authentication";

  public static final String MIXING_AUTH_CODE_AND_IMPLICIT_FLOW = "mixing_auth_code_and_implicit_flow";

  public static final String SSO_SDK_BUG = "sso_sdk_bug";

  public static final String _MULTIPLE_AUTHORIZATION_HEADERS = "_multiple_authorization_headers";

  public static final String _MISSING_BASIC_AUTHORIZATION_VALUE = "_missing_basic_authorization_value";

  public static final String _MISSING_BEARER_TOKEN = "_missing_bearer_token";

  public static final String _INVALID_ACCESS_TOKEN = "_invalid_access_token";

  public static final String _MISSING_GENERAL_SCOPE = "_missing_general_scope";

  public static final String _INVALID_BASIC_CREDENTIALS = "_invalid_basic_credentials";

  public static final String _INVALID_LTPA_TOKEN_CREDENTIALS = "_invalid_ltpa_token_credentials";

  /* Registration errors */
  public static final String _REGISTRATION_NOTFOUND = "_registration_notfound";

  public static final String _REGISTRATION_PRECONDITIONFAILED = "_registration_precoditionfailed";

  public static final String _REGISTRATION_UNAUTHORIZED = "_registration_unauthorized";

  public static final String _REGISTRATION_FORBIDDEN = "_registration_forbidden";

  public static final String _REGISTRATION_BADREQUEST = "_registration_badrequest";
}
