/*
 * Resolves message keys to text from one resource bundle and returns it plain, formatted with
 * arguments, or localized for a client. Each key field holds its own name, and callers pass that
 * name to the lookup methods. The one-argument and vararg getString overloads read a single bundle
 * loaded once at class initialization and return a "!key!" marker when the key is missing. The
 * getClientString overloads hand the same bundle name, plus locales from a request or one explicit
 * locale, to ClientMessages. getOpenSocialInlineMessageBundles loads the bundle once per fixed
 * locale code and emits XML Locale elements holding msg nodes for the requested keys. All members
 * are static, and the cached bundle is the only shared state.
 */
package com.ibm.team.integration.reporting.common.messages;

import com.ibm.icu.text.MessageFormat;

import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class SGSMessages {
	/**
	 * Base name of the bundle used by every lookup in this class: the cached bundle, each
	 * ClientMessages call and each per-locale load in getOpenSocialInlineMessageBundles.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.integration.reporting.common.messages.messages";//$NON-NLS-1$

	/**
	 * Loaded once when the class initializes, for the JVM default locale at that moment, so a
	 * later change of default locale does not affect getString. If no bundle by this name can be
	 * found, getBundle throws MissingResourceException during static initialization and the class
	 * cannot be used at all.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
//	Each key field holds its own name, which is the lookup key in the bundle

	public static String BaseContextBuilder_logConfigFileNotFound="BaseContextBuilder_logConfigFileNotFound";
	public static String BaseContextBuilder_createDefaultConfigFile="BaseContextBuilder_createDefaultConfigFile";

	public static String JtsRegistration_setOauthKey="JtsRegistration_setOauthKey";
	public static String JtsRegistration_missingOauthKey="JtsRegistration_missingOauthKey";
	public static String JtsRegistration_setDiscoveryURL="JtsRegistration_setDiscoveryURL";
	public static String JtsRegistration_missingDiscoveryURL="JtsRegistration_missingDiscoveryURL";
	public static String JtsRegistration_setJTSRootURL="JtsRegistration_setJTSRootURL";
	public static String JtsRegistration_missinJTSRootURL="JtsRegistration_missinJTSRootURL";
	public static String JtsRegistration_setAppRootURL="JtsRegistration_setAppRootURL";
	public static String JtsRegistration_missinAppRootURL="JtsRegistration_missinAppRootURL";
	public static String JtsRegistration_saveConfigProp="JtsRegistration_saveConfigProp";
	public static String JtsRegistration_ResponseFromLQESCRNotRDF="JtsRegistration_ResponseFromLQESCRNotRDF";
	public static String JtsRegistration_GETLQEEndpointURL="JtsRegistration_GETLQEEndpointURL";
	public static String JtsRegistration_USE_DEFAULT_LQEEndpointURL="JtsRegistration_USE_DEFAULT_LQEEndpointURL";
	public static String JtsRegistration_FailToGETLQEEndpointURLByJTS="JtsRegistration_FailToGETLQEEndpointURLByJTS";
	public static String JtsRegistration_FailToGETLQEEndpointURLByLQE="JtsRegistration_FailToGETLQEEndpointURLByLQE";
	
	public static String JtsVersionCheck_IncompatibleJtsVersion="JtsVersionCheck_IncompatibleJtsVersion";
	public static String ServletContextListener_clearProperties="ServletContextListener_clearProperties";
	public static String ServletContextListener_setAppName="ServletContextListener_setAppName";
	public static String BaseService_no_oauth_needed="BaseService_no_oauth_needed";
	public static String BaseService_oauth_needed="BaseService_oauth_needed";
	
	public static String BaseService_obtain_oauth_consumer_properties="BaseService_obtain_oauth_consumer_properties";
	public static String BaseService_obtain_oauth_provider_properties="BaseService_obtain_oauth_provider_properties";
	public static String BaseService_obtain_oauth_accessToken_cookie_name="BaseService_obtain_oauth_accessToken_cookie_name";
	public static String BaseService_obtain_oauth_accessTokenSecret_cookie_name="BaseService_obtain_oauth_accessTokenSecret_cookie_name";
	public static String BaseService_obtain_accessToken="BaseService_obtain_accessToken";
	public static String BaseService_exchange_accessToken="BaseService_exchange_accessToken";
	public static String BaseService_set_accessToken="BaseService_set_accessToken";
	public static String BaseService_redirectToAuthorization="BaseService_redirectToAuthorization";
	public static String BaseService_set_accessToken_to_context="BaseService_set_accessToken_to_context";
	public static String BaseService_oauthProviderProperties_try_discovery="BaseService_oauthProviderProperties_try_discovery";
	public static String BaseService_oauthProviderProperties_obtained_from_discovery="BaseService_oauthProviderProperties_obtained_from_discovery";
	public static String BaseService_oauthProviderProperties_not_obtained_from_discovery="BaseService_oauthProviderProperties_not_obtained_from_discovery";
	public static String BaseService_obtain_requestToken="BaseService_obtain_requestToken";
	public static String BaseService_obtain_authorizationURL="BaseService_obtain_authorizationURL";
	public static String BaseService_redirect_to_authorizationURL="BaseService_redirect_to_authorizationURL";
	public static String BaseService_redirect_to_AppRootEquivalent="BaseService_redirect_to_AppRootEquivalent";
	public static String BaseService_oauthCheckAuthUri_obtained_from_discovery="BaseService_oauthCheckAuthUri_obtained_from_discovery";
	public static String DataService_reservice_needed="DataService_reservice_needed";
	public static String DataService_JFSresponse_status_notOK="DataService_JFSresponse_status_notOK";
	public static String DataService_JFSresponse_status_notOK_handledBy_JFS="DataService_JFSresponse_status_notOK_handledBy_JFS";
	
	public static String WhoAmIServiceService_obtainCurrentUserServiceURL="WhoAmIServiceService_obtainCurrentUserServiceURL";
	public static String WhoAmIServiceService_obtainLoggedInUserAndRedirect="WhoAmIServiceService_obtainLoggedInUserAndRedirect";
	
	/**
	 * From here most keys are final String constants, so javac inlines their values into calling
	 * classes; changing one of these values needs those callers recompiled, while the non-final
	 * fields above are read at run time.
	 */
	public static final  String  Redirect_message = "Redirect_message";
	public static final  String  Method_message = "Method_message";
	public static final  String  ResponseContentType = "ResponseContentType";
	public static final  String  RequestContentType = "RequestContentType";
	public static final  String  Front_newRequest = "Front_newRequest";
	public static final  String  Front_newRequestURL = "Front_newRequestURL";
	public static final  String  Front_newRequestURLContainsSlash = "Front_newRequestURLContainsSlash";
	public static final  String  Front_authenticationNeeded = "Front_authenticationNeeded";
	public static final  String  Front_userLoggedin = "Front_userLoggedin";
	public static final  String  Front_authenicationIsDone = "Front_authenicationIsDone";
	public static final  String  BaseContextBuilder_SetCustomizedConfigLoc = "BaseContextBuilder_SetCustomizedConfigLoc";
	public static final  String  BaseContextBuilder_SetJazzConfigLoc = "BaseContextBuilder_SetJazzConfigLoc";
	public static final  String  BaseContextBuilder_shuttingModel = "BaseContextBuilder_shuttingModel";
	public static final  String  BaseContextBuilder_configureAppFile = "BaseContextBuilder_configureAppFile";
	public static final  String  BaseContextBuilder_setPropertyToServletContext = "BaseContextBuilder_setPropertyToServletContext";
	public static final  String  BaseContextBuilder_setupDBAt = "BaseContextBuilder_setupDBAt";
	public static final  String  BaseContextBuilder_createDBDir = "BaseContextBuilder_createDBDir";
	public static final  String  BaseContextBuilder_obtainQueryStoreDir = "BaseContextBuilder_obtainQueryStoreDir";
	public static final  String  BaseContextBuilder_setStores = "BaseContextBuilder_setStores";
	public static final  String  HTTPCLient_CloseIS = "HTTPCLient_CloseIS";
	public static final  String  GetContextClassLoader = "GetContextClassLoader";
	public static final  String  SetSystemClassLoader = "SetSystemClassLoader";
	public static final  String  PutContextClassLoader = "PutContextClassLoader";
	public static final  String  BaseContextBuilder_SetlogConfigFileLastModified = "BaseContextBuilder_SetlogConfigFileLastModified";
	public static final  String  BaseContextBuilder_ResetlogConfigFileLastModified = "BaseContextBuilder_ResetlogConfigFileLastModified";
	public static final  String  BaseContextBuilder_ResetRuntimeConfigFileLastModified = "BaseContextBuilder_ResetRuntimeConfigFileLastModified";
	public static final  String  BaseContextBuilder_SetRuntimeConfigFileLastModified = "BaseContextBuilder_SetRuntimeConfigFileLastModified";
	
	
	public static final  String  Connection_Reset_ConnectionTimeout = "Connection_Reset_ConnectionTimeout";
	public static final  String  Connection_Reset_SocketTimeout = "Connection_Reset_SocketTimeout";
	public static final  String  ServerRenameStatus_init = "ServerRenameStatus_init";
	public static final  String  ServerRenameStatus_setStateSetStatus = "ServerRenameStatus_setStateSetStatus";
	public static final  String  ServerRenameStatus_readMappingEvent = "ServerRenameStatus_readMappingEvent";
	public static final  String  ServerRenameStatus_obtainMappingEventFeed = "ServerRenameStatus_obtainMappingEventFeed";
	public static final  String  ServerRenameStatus_obtainServerRenameStatusURL = "ServerRenameStatus_obtainServerRenameStatusURL";
	public static final  String  ServerRename_startProcess = "ServerRename_startProcess";
	public static final  String  ServerRename_obtainMappingFeed = "ServerRename_obtainMappingFeed";
	public static final  String  ServerRename_processEvent = "ServerRename_processEvent";
	public static final  String  ServerRename_updateConfigForPair = "ServerRename_updateConfigForPair";
	public static final  String  ServerRename_updateThisConfigForPair = "ServerRename_updateThisConfigForPair";
	public static final  String  ServerRename_updateTDB = "ServerRename_updateTDB";
	public static final  String  ServerRename_setupWorkSpace = "ServerRename_setupWorkSpace";
	public static final  String  ServerRename_renameTDB = "ServerRename_renameTDB";
	public static final  String  ServerRename_dumpTDB = "ServerRename_dumpTDB";
	public static final  String  ServerRename_readTDB = "ServerRename_readTDB";
	public static final  String  ServerRename_loadTDB = "ServerRename_loadTDB";
	public static final  String  ServerRenameStatus_MappingEventNotExist = "ServerRenameStatus_MappingEventNotExist";
	
	public static final  String  JlipAuthenticator_startAuthentication = "JlipAuthenticator_startAuthentication";
	public static final  String  JlipAuthenticator_requestHasBasicAuthEnabled = "JlipAuthenticator_requestHasBasicAuthEnabled";
	public static final  String  JlipAuthenticator_findUserID = "JlipAuthenticator_findUserID";
	public static final  String  JlipAuthenticator_responseChallenge = "JlipAuthenticator_responseChallenge";
	public static final  String  JlipAuthenticator_runBasicAuth = "JlipAuthenticator_runBasicAuth";
	public static final  String  JlipAuthenticator_responseBasicChallenge = "JlipAuthenticator_responseBasicChallenge";
	public static final  String  JlipAuthenticator_TokenExpiredResponseBasicChallenge = "JlipAuthenticator_TokenExpiredResponseBasicChallenge";
		
	public static final  String  JlipAuthenticator_loginResponse = "JlipAuthenticator_loginResponse";
	public static final  String  JlipAuthenticator_basicAuthObtainUserAcc = "JlipAuthenticator_basicAuthObtainUserAcc";
	public static final  String  JlipAuthenticator_basicAuthObtainUserAccButExpired = "JlipAuthenticator_basicAuthObtainUserAccButExpired";
	public static final  String  JlipAuthUtil_tryToGetUserAccount= "JlipAuthUtil_tryToGetUserAccount";	
	public static final  String  JlipAuthUtil_obtainAccessTokenFrAuthHeader= "JlipAuthUtil_obtainAccessTokenFrAuthHeader";		
	public static final  String  JlipAuthUtil_obtainAccessTokenFrCookie= "JlipAuthUtil_obtainAccessTokenFrCookie";		
	public static final  String  JlipAuthUtil_tryToGetUserAccountByToken= "JlipAuthUtil_tryToGetUserAccountByToken";		
	public static final  String  JlipAuthUtil_obtainUserAccByAcceesToken= "JlipAuthUtil_obtainUserAccByAcceesToken";		
	public static final  String  JlipAuthUtil_obtainUserAccByAcceesTokenButExpired= "JlipAuthUtil_obtainUserAccByAcceesTokenButExpired";		
	public static final  String  JlipAuthUtil_failToObtainUserAccByAcceesTokenRemoveIt= "JlipAuthUtil_failToObtainUserAccByAcceesTokenRemoveIt";		
	public static final  String  JlipAuthCallbackServlet_obtainAccessToeknResponse="JlipAuthCallbackServlet_obtainAccessToeknResponse";
	public static final  String  JlipAuthCallbackServlet_obtainAccessToekn="JlipAuthCallbackServlet_obtainAccessToekn";
	public static final  String  Request_switchPostToGet="Request_switchPostToGet";
	public static final  String  Request_switchPutToGet="Request_switchPutToGet";
	
	public static String Setup_AddDataSources_Desc = "Setup_AddDataSources_Desc";
	public static String Setup_ImportReports_Desc = "Setup_ImportReports_Desc";
	public static String Setup_ImportUpdatedReports_Desc = "Setup_ImportUpdatedReports_Desc";
	public static String Setup_ChooseReportManagers_Desc = "Setup_ChooseReportManagers_Desc";
	public static String Setup_NoReportManagersDefined = "Setup_NoReportManagersDefined";
	public static String Setup_AddDataSources_Link = "Setup_AddDataSources_Link";
	public static String Setup_ImportReports_Link = "Setup_ImportReports_Link";
	public static String Setup_ImportReports_CLMDashboardBlurb = "Setup_ImportReports_CLMDashboardBlurb";
	public static String Setup_AddDataSources_Connected1 = "Setup_AddDataSources_Connected1";
	public static String Setup_AddDataSources_Connected2 = "Setup_AddDataSources_Connected2";
	public static String Ellipsis = "Ellipsis";
	public static String Setup_AddDataSources_NoDataSourcesCreated = "Setup_AddDataSources_NoDataSourcesCreated";
	public static String Setup_AddDataSources_DataSourcesCreated = "Setup_AddDataSources_DataSourcesCreated";
	public static String WebUI_Setup_AddDataSources_Prompt_Skip = "WebUI_Setup_AddDataSources_Prompt_Skip";
	public static String Setup_AddDataSources_Prompt_Desc1 = "Setup_AddDataSources_Prompt_Desc1";
	public static String Setup_AddDataSources_Prompt_Desc2 = "Setup_AddDataSources_Prompt_Desc2";
	public static String Setup_AddDataSources_Prompt_Desc3 = "Setup_AddDataSources_Prompt_Desc3";
	public static String Setup_AddDataSources_Password_Label = "Setup_AddDataSources_Password_Label";
	public static String Setup_AddDataSources_Results = "Setup_AddDataSources_Results";
	public static String Setup_ImportReports_Results_Ok_Singular = "Setup_ImportReports_Results_Ok_Singular";
	public static String Setup_ImportReports_Results_Ok_Plural = "Setup_ImportReports_Results_Ok_Plural";
	public static String Setup_ImportReports_Results_Errors_Singular = "Setup_ImportReports_Results_Errors_Singular";
	public static String Setup_ImportReports_Results_Errors_Plural = "Setup_ImportReports_Results_Errors_Plural";
	public static String Setup_ImportReports_Results_SeeLog = "Setup_ImportReports_Results_SeeLog";
	public static String Setup_Endpoint_Exists = "Setup_Endpoint_Exists";
	public static String Setup_Info_ImportInProgress = "Setup_Info_ImportInProgress";
	public static String Setup_Info_ImportOOTBStarted = "Setup_Info_ImportOOTBStarted";
	public static String Setup_Info_ImportOOTBCompleted = "Setup_Info_ImportOOTBCompleted";
	public static String Setup_Info_ImportOOTBCompletedNoReports = "Setup_Info_ImportOOTBCompletedNoReports";
	public static String Setup_Error_ImportOOTBCompletedWithErrors = "Setup_Error_ImportOOTBCompletedWithErrors";
	public static String System_LQE_SPARQL_Endpoint_Name = "System_LQE_SPARQL_Endpoint_Name";
	public static String System_LQE_SPARQL_Endpoint_Description = "System_LQE_SPARQL_Endpoint_Description";
	public static String System_LQE_SPARQL_ConfigEndpoint_Name = "System_LQE_SPARQL_ConfigEndpoint_Name";
	public static String System_LQE_SPARQL_ConfigEndpoint_Description = "System_LQE_SPARQL_ConfigEndpoint_Description";
	public static String System_DW_SQL_Endpoint_Name = "System_DW_SQL_Endpoint_Name";
	public static String System_DW_SQL_Endpoint_Description = "System_DW_SQL_Endpoint_Description";
	public static String WebUI_Endpoint_NoPrimaryDataSource = "WebUI_Endpoint_NoPrimaryDataSource";
	public static String WebUI_Query_CopyName = "WebUI_Query_CopyName";
	public static String WebUI_MyQueriesAndReports = "WebUI_MyQueriesAndReports";
	public static String WebUI_ReportDefinitions = "WebUI_ReportDefinitions";
	public static String WebUI_Queries = "WebUI_Queries";
	public static String WebUI_None = "WebUI_None";
	public static String WebUI_ImportReports_Results_Ok = "WebUI_ImportReports_Results_Ok";
	
	public static final  String  QueryReport_DraftTitle = "QueryReport_DraftTitle";
	public static final  String  QueryReport_DraftTag = "QueryReport_DraftTag";
	public static final  String  WebUI_URLLinked = "WebUI_URLLinked";
	public static final  String  About_Version = "About_Version";
	public static final  String  About_BuildID = "About_BuildID";
	public static final  String  FunctionalUser = "FunctionalUser";

	/**
	 * Lets callers test for a key before lookup and so avoid getting the "!key!" marker.
	 * ResourceBundle.containsKey also searches the bundle's parent chain, and a null key throws
	 * NullPointerException.
	 */
	static public boolean containsKey(String key){
		return RESOURCE_BUNDLE.containsKey(key);
	}
	
	/**
	 * Returns the stored text untouched, so placeholders such as {0} and MessageFormat quoting
	 * stay as written. For example, a missing key "Foo" gives "!Foo!". A null key makes
	 * ResourceBundle.getString throw NullPointerException, which is not caught here.
	 */
	static public String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// The char '!' plus a String concatenates as a String, so the marker reads "!key!"
			// rather than a numeric sum.
			return '!' + key + '!';
		}
	}
	
	/**
	 * A call that passes only a key resolves to the one-argument overload under Java's overload
	 * rules, so MessageFormat runs only when at least one insert or an explicit array is given.
	 */
	static public String getString(String key, String... inserts) {
		try {
			String toformat = RESOURCE_BUNDLE.getString(key);
			// The cast hands the inserts over as the argument array itself rather than as one
			// array element. For example, a stored pattern "Set {0} to {1}" with inserts "a" and
			// "b" yields "Set a to b".
			return MessageFormat.format(toformat, (Object[])inserts);
			
		} catch (MissingResourceException e) {
			// A missing key drops the inserts and returns the bare marker. An exception thrown by
			// MessageFormat for a malformed pattern is not caught here and reaches the caller.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Skips the cached default-locale bundle: the key, this class, the bundle name and the locales
	 * ClientMessages.getLocales reads from the request are handed to ClientMessages.getString, and
	 * its result is returned as is.
	 */
	static public String getClientString(final String key, final HttpServletRequest request)
	{
		return ClientMessages.getString(SGSMessages.class, BUNDLE_NAME, key, ClientMessages.getLocales(request));
	}
	
	/**
	 * Same delegation as the request overload above, with the arguments passed on to
	 * ClientMessages.getString as its trailing varargs.
	 */
	static public String getClientString(final String key, final HttpServletRequest request,
			final Object... arguments)
	{
		return ClientMessages.getString(SGSMessages.class, BUNDLE_NAME, key, ClientMessages.getLocales(request),
				arguments);
	}

	/**
	 * Looks the key up for the given locale alone, as the request overloads do for the request's
	 * locales.
	 */
	static public String getClientString(final String key, final Locale locale)
	{
		return ClientMessages.getString(SGSMessages.class, BUNDLE_NAME, key, Collections.enumeration(Collections.singletonList(locale)));
	}

	/**
	 * Single-locale counterpart of the argument-taking request overload, with the locale wrapped
	 * in a one-element enumeration.
	 */
	static public String getClientString(final String key, final Locale locale, final Object... arguments)
	{
		return ClientMessages.getString(SGSMessages.class, BUNDLE_NAME, key, Collections.enumeration(Collections.singletonList(locale)),
				arguments);
	}
	
	/**
	 * Sixteen codes, one Locale element each in this order in the output. Codes with an underscore
	 * are split into language and country before building the Locale.
	 */
	private static final String[] LOCALE_CODES = {"en", "cs", "de", "es", "fr", "hu", "it", "ja", "ko", "pl", "pt_BR", "ru", "tr", "zh_HK", "zh_TW", "zh" };
	/**
	 * First %s is the key, second the bundle text inserted as stored; each msg node ends with a
	 * newline.
	 */
	private static final String OS_MSGBUNDLE_MSG_NODE_FORMAT = "<msg name=\"%s\">%s</msg>\n";
	/**
	 * The second %s is either empty or a country attribute that begins with a space. So "en" gives
	 * <Locale lang="en" > and "pt_BR" gives <Locale lang="pt" country="BR" >.
	 */
	private static final String OS_MSGBUNDLE_LOCALE_NODE_FORMAT = "<Locale lang=\"%s\"%s >%s</Locale>";
	
	/**
	 * Each locale loads its own bundle through ResourceBundle.getBundle rather than using
	 * RESOURCE_BUNDLE. Its msg nodes follow the order of ids, and the Locale elements are joined
	 * with no separator. With no ids the result is sixteen empty Locale elements.
	 */
	public static String getOpenSocialInlineMessageBundles(String... ids){
		StringBuilder sb = new StringBuilder();

		for (String loc : LOCALE_CODES) {
			ResourceBundle bundle;
			Locale locale = null;
			String lang = loc;
			String country = "";
			// For example, "zh_TW" splits into lang "zh" and country "TW", which build the Locale
			// before country is reused below.
			if (loc.indexOf("_") > -1)
			{
				String[] parts = loc.split("_");
				lang = parts[0];
				country = parts[1];
				 locale = new Locale(lang,country);
				 // country now holds attribute text instead of the country code, so the Locale
				 // must already have been built from the code on the line above.
				 country = " country=\"" +country +"\"";
			}
			else{
				// Plain codes leave country as the empty string, so their Locale element gets no
				// country attribute.
				locale = new Locale(lang);
			}
			// getBundle falls back through less specific candidates, such as zh_HK to zh, then to
			// the default locale and the base bundle. A locale with no translation therefore still
			// gets an element, with fallback text under the requested lang. If no bundle exists at
			// all, MissingResourceException propagates.
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			if(bundle != null) {
				// Rebuilt for every locale. A duplicate id in ids produces a duplicate msg node.
				String msgNodes = "";
				for(String id : ids){
					// Unlike getString, a missing id is not turned into the "!id!" marker:
					// ResourceBundle.getString throws MissingResourceException, and the whole call
					// fails with no partial output.
					msgNodes += String.format(OS_MSGBUNDLE_MSG_NODE_FORMAT, id, bundle.getString(id));					
				}
				// For "pt_BR" with one id this appends <Locale lang="pt" country="BR" ><msg
				// name="id">text</msg> followed by a newline and </Locale>.
				sb.append(String.format(OS_MSGBUNDLE_LOCALE_NODE_FORMAT, lang, country , msgNodes));				
			}
		}

		// Concatenation of all sixteen Locale elements in LOCALE_CODES order.
		return sb.toString();
	}
}
