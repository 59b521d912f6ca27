/*
 * Collects the string keys, file names, paths, header names, media types and numeric levels shared
 * across the servlet layer, plus one lookup map from media type to RDF serialization name. Most
 * fields are final compile-time constants, but many are plain public static Strings that any code
 * may reassign. Values built from other fields are computed once during class initialization, in
 * textual order. These are the build config path, the two ownership IRIs and the map entry for
 * RDF/XML, and later reassignment of a source field does not flow into them.
 */
package com.ibm.team.integration.reporting.common.constants;

import com.ibm.team.integration.reporting.common.vocabulary.GW;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServletConstants {

	/**
	 * Interval notation with an empty lower bound, meaning no minimum, and a closing parenthesis,
	 * meaning the upper bound itself is excluded.
	 */
	public static final String VALID_JTS_VERSION_RANGE = "[,6.1)";
	
	public static final String VERSION = "5.0.2";
	public static final String ORIGINAL_APP_NAME = "SPARQL_Gateway";
	
	public static final String JAZZ_HOME = "JAZZ_HOME";
	/**
	 * WEBINF_CONFIG_DIR_NAME, CONFIG_FILE_NAME and the other non-final file names can be
	 * reassigned at run time; only BUILD_CONFIG_FILE_NAME is derived from one of them, and only
	 * once.
	 */
	public static String WEBINF_CONFIG_DIR_NAME = "WEB-INF/conf/rs";
	public static String CONFIG_FILE_NAME = "app.properties";
	public static String OLD_CONFIG_FILE_NAME = "SPARQL_Gateway.properties";
	/**
	 * MODEL and MODEL2 hold the same text, so either one names the same key.
	 */
	public static final String MODEL = "model2";
	public static final String MODEL2 = "model2";
	public static final String SERVICE_STORE_KEY = "service_store";
	public static final String APPLETNAME_KEY = "appletName";
	public static final String SERVERNAME_KEY = "serverName";
	public static final String FULL_BUILD_VERSION_KEY = "fullBuildVersion";
	public static final String DEFAULT_TDB_DIR_NAME = "db";	
	public static final String METAMODEL = "metamodel";	
	public static final String METAMODEL_INFO_FETCH = "metamodelInfoFetch";
	public static final String MESSAGEBUNDLEUTIL_KEY = "messageBundleUtil";

	public static String SERVER_RENAME_MAPPING_EVENT_FILE = ".mappingEvent";
	public static final String LOG_CONFIGURATION_FILE_NAME = "log4j.properties";
	
	public static String RUNTIME_CONFIG_FILE_NAME = "app_runtime.properties";
	public static String OLD_RUNTIME_CONFIG_FILE_NAME = "SPARQL_Gateway_runtime.properties";
	/**
	 * Built from WEBINF_CONFIG_DIR_NAME at class initialization, giving
	 * WEB-INF/conf/rs/build_id.properties; changing the directory field afterwards does not change
	 * this path.
	 */
	public static String BUILD_CONFIG_FILE_NAME = WEBINF_CONFIG_DIR_NAME + "/build_id.properties";
	public static String BUILD_CONFIG_BUILD_ID_KEY = "buildLabel";
	public static final String CONFIG_LOC_KEY = "configurationLocation";
	public static String USER_ENCODE_KEY = "";
	
	public static final String USER_ACCOUNT = "userAccount";
	public static final String ERROR_REPORT = "errorReport";
	public static final String DASHBOARD_URL = "dashboardUrl";
	public static String SHORT_EVERYONE_OWNERSHIP = "PublicUser";
	public static final String SERVICE_PATH = "service";
	
	public static String DISPLAY_EVERYONE_OWNERSHIP = "";
	public static String SHORT_APPLICATION_OWNERSHIP = "ApplicationAgent";
	/**
	 * Both ownership IRIs append a short name to whatever GW.getURI() returns when this class
	 * initializes, so reading them forces GW to initialize first. Reassigning the SHORT_ fields
	 * later leaves these unchanged.
	 */
	public static String EVERYONE_OWNERSHIP = GW.getURI() + SHORT_EVERYONE_OWNERSHIP;
	public static String APPLICATION_OWNERSHIP = GW.getURI() + SHORT_APPLICATION_OWNERSHIP;
	
	public static final String JTS_ACCOUNT_ID_ATTR = "JTS_ACCOUNT_ID";
	public static final String BASIC_AUTHENTICATION_ATTR = "basicAuthenticationEnabled";
	public static final String csrf_ATTR = "csrf_key";
	public static final String CSRF_KEY = "CSRF_KEY";
	
	/**
	 * Arrays.asList gives a fixed-size list of three names: set works, but add or remove throws
	 * UnsupportedOperationException. The field itself is not final, so it can be swapped for
	 * another list.
	 */
	public static List<String> RESERVED_PARANETERS = Arrays.asList (new String[] {"oauth_token", "request_token_secret", BASIC_AUTHENTICATION_ATTR });
	
	public static final String HTTP_CLIENT_PARAM_NAME = "httpClient";
	
	public static final String X_COM_IBM_TEAM_REPOSITORY_WEB_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";
	public static final String X_COM_IBM_TEAM_REPOSITORY_WEB_AUTH_MSG_AUTHREQUIRED = "authrequired";

	public static final String OAUTH_ENABLED_ATTR = "oauthEnabled";
	public static final String OAUTH_CONSUMER_KEY_ATTR = "oauth.consumer.key";
	public static final String OAUTH_CONSUMER_SECRET_ATTR = "oauth.consumer.secret";
	public static final String OAUTH_DISCOVERY_URL_ATTR = "oauth.discovery.url";
	public static final String JLIP_REGISTRY_URL_ATTR = "jlip.registryUrl";

	public static final String OAUTH_PROVIDER_REQUEST_TOKEN_URL_ATTR = "oauth.provider.request.token.url";	
	public static final String OAUTH_PROVIDER_USER_AUTHORIZATION_URL_ATTR = "oauth.provider.user.authorization.url";	
	public static final String OAUTH_PROVIDER_ACCESS_TOKEN_URL_ATTR = "oauth.provider.access.token.url";
	public static final String OAUTH_PROVIDER_JAUTH_CHECK_AUTH_URI_ATTR = "oauth.provider.jauth.check.url";

	public static final String JTS_DISCOVEY_URL_ATTR = "jts.discovery.url";
	public static final String AUTHENTICATION_ENABLED = "authenticationEnabled";
	public static final String AUTHENTICATION_TYPE = "authenticationType";
	
	public static final String OAUTH_PROVIDER_OPTION_VAL_BY_DISCOVERY = "ByScr";
	public static final String OAUTH_PROVIDER_OPTION_VAL_BY_ENTER = "ByEnter";
	
	
	/**
	 * The three authentication type values share the authtype. prefix. Likewise ds.sparql is a
	 * prefix of ds.sparql.lqe and ds.sparql.dw, so a startsWith check on ds.sparql matches all
	 * three data source types.
	 */
	public static final String AUTHENTICATION_TYPE_JTS = "authtype.jts";
	public static final String AUTHENTICATION_TYPE_JLIP = "authtype.jlip";
	public static final String AUTHENTICATION_TYPE_OAUTH = "authtype.oauth";

	
	
	public static final String JLIP_AUTHSERVER_KEY = "jlip.authserver.key";
	public static final String JLIP_AUTHSERVER_SECRET = "jlip.authserver.secret";
	public static final String JLIP_DISCOVEY_URL_ATTR = "jlip.discovery.url";

	
	public static final String DATA_SOURCE_TYPE = "dataSourceType";
	public static final String DATA_SOURCE_PASSWORD = "dataSourcePassword";
	
	public static final String DB_VENDOR_NAME = "databaseVendorName";
	public static final String DB_SCHEMA_PREFIX = "databaseSchemaPrefix";
	
	public static final String CONFIGURATION_AWARE = "configurationAware";

	
	public static final String SUPPORT_DWSE = "support.dwse";
	public static final String SUPPORT_DB_Derby = "support.db.derby";
	public static final String SUPPORT_JLIP_CATALOG = "support.jlip.catalog";

	/**
	 * A pattern in java.text.MessageFormat placeholder syntax: {0} takes the scheme and {1} the
	 * realm, so formatting with Bearer and gateway yields Bearer realm="gateway".
	 */
	public static final String AUTH_HEADER_FORMAT = "{0} realm=\"{1}\"";
	public static final String AUTH_BEARER_HEADER_NAME = "Bearer";
	public static final String AUTH_X_JAZZ_SESSION_HEADER_NAME = "X-Jazz-Session";
	public static final String AUTH_BEARER_TOKEN_TYPE = "bearer";
	/**
	 * Same text as AUTH_JAZZ_TOKENTYPE below. Likewise AUTH_JAZZ_CODE and
	 * AUTH_LOGINPAGE_PARAM_CODE share one value, so either name in each pair matches the same
	 * token type or parameter.
	 */
	public static final String AUTH_SESSION_TOKEN_TYPE = "urn:jazz:params:oauth:token-type:session";	
	public static final String AUTH_GRANT_TYPE_KEY = "grant_type";
	public static final String AUTH_USERNAME_KEY = "username";
	public static final String AUTH_PASSWORD_KEY = "password";
	
	public static final String AUTH_JAZZ_CODE = "jazz_session_code";
	public static final String AUTH_JAZZ_PASSWORD = "urn:jazz:params:oauth:grant-type:session_password";
	public static final String AUTH_JAZZ_AUTH_CODE = "urn:jazz:params:oauth:grant-type:session_code";
	public static final String AUTH_LOGINPAGE_TOKEN_REQUEST_CODE_NAME = "code";
	public static final String AUTH_JAZZ_TOKENTYPE = "urn:jazz:params:oauth:token-type:session";
	
	
	public static final String COOKIE_SG_JLIP_IDENTITY = "sparqlgateway-jlip-identity";
	public static final String SCATTR_JLIP_IDENTITY_MANAGER = "lqe.jlip.identityManager";
	
	public static final String CONTEXT_PROXY_REWRITE = "lqe.request.rewritePattern";
	public static final String CONTEXT_PROXY_OAUTH_CALLBACK = "lqe.request.proxyOAuthCallback";
	public static final String CONTEXT_JLIP_AUTH_ENABLED = "lqe.request.jlipAuth.enabled";
	public static final String CONTEXT_JLIP_AUTH_PRINCIPAL = "lqe.request.jlipAuth.principal";
	
	public static final String AUTH_USER_COOKIE_KEY = "as_id_cookie";
	
	public static final String AUTH_CALLBACK_PATH = "/jlip-auth-callback";
	public static final String DEAUTH_CALLBACK_PATH = "/deauth_redirect";
	
	public static final String AUTH_USER_JSON_ACCESS_TOKEN = "access_token";
	public static final String AUTH_USER_JSON_ACCESS_TOKEN_TYPE = "token_type";
	public static final String AUTH_USER_JSON_USER_ID = "jazz_subject";
	public static final String AUTH_USER_GROUPS = "jazz_groups";
	public static final String AUTH_USER_JSON_USER_ID_FR_INTRO_ENDPOINT = "sub";
	public static final String AUTH_USER_JSON_EXPIRATION_DATE = "expiration_date";
	
	public static final String HTTP_CLIENT_REDIRECT_PARAM_VAL = "http.protocol.handle-redirects";

	public static final String AUTH_LOGINPAGE_PARAM_RESPONSE_TYPE = "response_type";
	public static final String AUTH_LOGINPAGE_PARAM_CLINET_ID = "client_id";
	public static final String AUTH_LOGINPAGE_PARAM_RETURN = "return";
	public static final String AUTH_LOGINPAGE_PARAM_STATE = "state";
	public static final String AUTH_LOGINPAGE_PARAM_CODE = "jazz_session_code";
	public static final String AUTH_LOGINPAGE_PARAM_REDIRECT_URL = "redirect_uri";
	
	public static final String AUTH_BASIC_HEADER_NAME = "Basic";
	
	public static final String DS_TYPE_SPARQL = "ds.sparql";
	public static final String DS_TYPE_SPARQL_LQE = "ds.sparql.lqe";
	public static final String DS_TYPE_SPARQL_DW = "ds.sparql.dw";
	
	public static final String DS_TYPE_SQL = "ds.sql";
	public static final String DS_TYPE_SQL_DW = "ds.sql.dw";

	public static final String DB_VENDOR_DB2 = "db2";
	public static final String DB_VENDOR_DB2i = "db2i";
	public static final String DB_VENDOR_DB2z = "db2z";
	public static final String DB_VENDOR_Derby = "derby";
	public static final String DB_VENDOR_Oracle = "oracle";
	public static final String DB_VENDOR_SqlServer = "sqlserver";


    
   	public static final String VISIBILITY_PUBLIC = "public";
    public static final String VISIBILITY_PRIVATE = "private";
    
    
	public static final String X_JAZZ_CSRF_PREVENT = "X-Jazz-CSRF-Prevent";
	public static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
	
	/**
	 * ACCESS_TOKEN_HOLDER_NAME_PREFIX is itself a prefix of
	 * ACCESS_TOKEN_SECRET_HOLDER_NAME_PREFIX, so a name such as access_token_secret_x also passes
	 * a startsWith check on access_token_. Code that tells the two apart must test the longer
	 * prefix first.
	 */
	public static String ACCESS_TOKEN_HOLDER_NAME_PREFIX = "access_token_";
	public static String JLIP_ACCESS_TOKEN_HOLDER_NAME_PREFIX = "jlip_access_token_";
	public static String ACCESS_TOKEN_SECRET_HOLDER_NAME_PREFIX = "access_token_secret_";
	
	public static final String COOKIE_HEADER_NAME = "Cookie";
	
	
	public static String NON_ACCOUNT_EXIST = "non_account_exist";	
	public static final String LOGOUT_URL = "logoutUrl";
	public static final String UTF8_CHARSET = "UTF-8";
	public static final String CT_APPLICATION_SPARQL_RESULTS_XML = "application/sparql-results+xml";
	public static final String RDF_CONTENT_TYPE = "application/rdf+xml";	//default
	/**
	 * Both operands are final constants, so this folds at compile time to
	 * application/rdf+xml;charset=UTF-8.
	 */
	public static final String RDF_CONTENT_TYPE_WITH_UTF8_CHAR = RDF_CONTENT_TYPE + ";charset="+UTF8_CHARSET;
	public static final String DEFAULT_RESPONSE_CONTENTTYPE = RDF_CONTENT_TYPE;	//default
	/**
	 * Not final; the map below stores its value as of class initialization for RDF/XML content,
	 * and later changes do not reach the map.
	 */
	public static String RDF_DATA_FORMAT = "RDF/XML";
	
	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String XML_CONTENT_TYPE = "application/xml";
	public static final String XML_XHTML_CONTENT_TYPE = "application/xhtml+xml";
	public static final String TEXT_HTML_CONTENT_TYPE = "text/html";
	public static final String TURTLE_CONTENT_TYPE = "text/turtle";
	/**
	 * Same text as CT_APPLICATION_SPARQL_RESULTS_XML above.
	 */
	public static final String SPARQL_RESULT_CONTENT_TYPE = "application/sparql-results+xml";
	public static final String SPARQL_RESULT_JSON_CONTENT_TYPE = "application/sparql-results+json";
	/**
	 * The reference is final, but the HashMap is mutable and is filled by the static block below.
	 * Keys are compared exactly, so a media type carrying parameters, such as
	 * application/rdf+xml;charset=UTF-8, finds no entry and get returns null.
	 */
	public static final Map<String, String> ContentType_TO_RDFDataFormat_Map = new HashMap<String, String>();
	
	static {

		// Runs after every field declared above, so RDF_CONTENT_TYPE and RDF_DATA_FORMAT are
		// already set. Two Turtle media types share one format name, while the JSON media type
		// maps to an RDF serialization rather than to SPARQL JSON results.
		ContentType_TO_RDFDataFormat_Map.put("application/ntriples", "N-TRIPLE");
		ContentType_TO_RDFDataFormat_Map.put(ServletConstants.RDF_CONTENT_TYPE, ServletConstants.RDF_DATA_FORMAT);
		ContentType_TO_RDFDataFormat_Map.put("text/turtle", "TURTLE");
		ContentType_TO_RDFDataFormat_Map.put("application/x-turtle", "TURTLE");
		ContentType_TO_RDFDataFormat_Map.put("application/json", "RDF/JSON");		
	}
	public static final String METHOD_ATTR = "method";
	public static final String METADATA_ATTR = "metadata";
	public static final String PARAMETER_KEY_ATTR = "pName";
	public static final String PARAMETER_VAL_ATTR = "pVal";
	
	public static final String SERVLET_METHOD_GET = "GET";
	public static final String SERVLET_METHOD_POST = "POST";

	public static final String JFS_CONTAINER_SERVLET = "AppContainerServlet";
	
	/**
	 * Seven consecutive int levels, one through seven, each one greater than the last.
	 */
	public static final int LAYER_ONE = 1;
	public static final int LAYER_TWO = 2;
	public static final int LAYER_THREE = 3;
	public static final int LAYER_FOUR = 4;
	public static final int LAYER_FIVE = 5;
	public static final int LAYER_SIX = 6;
	public static final int LAYER_SEVEN = 7;

	public static final String ROOT_SERVICES_PATH = "rootservices";	
	public static final String APPLICATION_ABOUT_PATH = "application-about";
	public static final String JTS_REGISTRATION_PATH = "jts-registration";
	public static final String APP_SERVER_RENAME_STATUS_PATH = "appServerRenameStatus";
	public static final String RENAME_URL_PROVIDER_PATH = "renameURLProvider";
	public static final String RENAME_VERIFICATION_PATH = "renameVerification";
	public static final String HOME_MENU_PATH = "home-menu";
	public static final String JTS_LOGOUT_PATH = "auth/logout";
	public static final String LOGOUT_PATH = "logout";
	
	// Paths for jsps
	public static final String JSP_PAGES = "/WEB-INF/pages/";
	/**
	 * JSP_ROOT is private, so other classes reach that directory only through the three file paths
	 * built from it; ERROR_JSPX, for example, becomes /WEB-INF/jsp/error.jspx.
	 */
	private static final String JSP_ROOT = "/WEB-INF/jsp/";
	public static final String ERROR_JSPX = JSP_ROOT + "error.jspx";
	public static final String JTS_LOGOUT_JSP = JSP_ROOT + "jts_logout.jsp";
	public static final String NEW_LOGOUT_JSP = JSP_ROOT + "logout.jsp";
	/**
	 * SUCCESS_JSP and FAILURE_JSP are bare names and are joined to neither JSP_PAGES nor JSP_ROOT
	 * here.
	 */
	public static final String SUCCESS_JSP = "succMsg";
	public static final String FAILURE_JSP = "errMsg";
	
	public static final String ADMIN_ROLE = "JazzAdmins";
	public static final String REPORT_MANAGER_ROLE = "ReportManager";
}
