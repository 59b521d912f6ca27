/*
 * Holds the RDF vocabulary for service discovery as string constants. It defines eight namespace
 * URIs, then service type URIs and service property URIs, each formed by appending a local name to
 * one of those namespaces. Every field is a constant expression, so the compiler inlines its value
 * into any class that uses it, and changing a value means recompiling those classes as well.
 */
package com.ibm.team.jis.lqe.discovery.jts;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written below add nothing. Implementing the interface only brings these names into scope.
 */
public interface DiscoveryConstants {

	/*
	 * RDF namespace URIs
	 */
	
	static public final String NS_URI_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	/**
	 * Each namespace ends in a slash or a hash, so the constants below can join it to a local name
	 * with plain concatenation and no separator.
	 */
	static public final String NS_URI_JFS = "http://galbenia.net/xmlns/foundation/1.0/";
	static public final String NS_URI_CPA = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	/**
	 * The two process namespaces differ only in their version segment. Project area, template and
	 * security types use this one, while the event and configuration types further down use the
	 * next one, so moving a constant between groups changes its URI.
	 */
	static public final String NS_URI_JP06 = "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
	static public final String NS_URI_JP = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";
	static public final String NS_URI_JTP = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/";
	static public final String NS_URI_JDB = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";
	static public final String NS_URI_JUENTRY = "http://galbenia.net/ns/ui/entry#";
	
	/*
	 * Service types
	 */
	
	static public final String SERVICE_TYPE_APPLICATION = NS_URI_JD + "Application";
	
	/**
	 * Built like every type here: the discovery namespace followed directly by "Friends", with
	 * nothing inserted between them.
	 */
	static public final String SERVICE_TYPE_FRIENDS = NS_URI_JD + "Friends";
	
	static public final String SERVICE_TYPE_BASELINES = NS_URI_JFS + "Baselines";
	static public final String SERVICE_TYPE_BULK_OPERATIONS = NS_URI_JFS + "BulkOperations";
	static public final String SERVICE_TYPE_CHANGES = NS_URI_JFS + "Changes";
	static public final String SERVICE_TYPE_CURRENT_USER = NS_URI_JFS + "CurrentUser";
	static public final String SERVICE_TYPE_HISTORY = NS_URI_JFS + "History";
	static public final String SERVICE_TYPE_INDEXING = NS_URI_JFS + "Indexing";
	static public final String SERVICE_TYPE_MAILER = NS_URI_JFS + "Mailer";
	static public final String SERVICE_TYPE_OAUTH = NS_URI_JFS + "OAuth";
	static public final String SERVICE_TYPE_JAUTH = NS_URI_JFS + "JAuth";
	static public final String SERVICE_TYPE_QUERY = NS_URI_JFS + "Query";
	static public final String SERVICE_TYPE_SEARCH = NS_URI_JFS + "Search";
	static public final String SERVICE_TYPE_STORAGE = NS_URI_JFS + "Storage";
	static public final String SERVICE_TYPE_USERS = NS_URI_JFS + "Users";
	static public final String SERVICE_TYPE_MIGRATION_STATUS = NS_URI_JFS + "MigrationStatus";

	/**
	 * Uses a namespace of its own, separate from the foundation namespace shared by the types
	 * above.
	 */
	static public final String SERVICE_TYPE_CPA_REGISTRATION = NS_URI_CPA + "Registration";

	static public final String SERVICE_TYPE_PROJECT_AREAS = NS_URI_JP06 + "ProjectAreas";
	static public final String SERVICE_TYPE_PROCESS_TEMPLATES = NS_URI_JP06 + "ProcessTemplates";
	static public final String SERVICE_TYPE_PROCESS_SECURITY = NS_URI_JP06 + "ProcessSecurity";

	static public final String SERVICE_TYPE_EVENT_SOURCES = NS_URI_JP + "EventSources";
	static public final String SERVICE_TYPE_EVENT_LISTENER_REGISTRATIONS = NS_URI_JP + "EventListenerRegistrations";
	static public final String SERVICE_TYPE_EVENTS = NS_URI_JP + "Events";
	static public final String SERVICE_TYPE_EVENT_SELECTOR = NS_URI_JP + "EventSelector";
	static public final String SERVICE_TYPE_MANAGE_CROSS_APP_EVENTS = NS_URI_JP + "ManageCrossAppEvents";
	static public final String SERVICE_TYPE_PROCESS_CONFIGURATION_DATA = NS_URI_JP + "ProcessConfigurationData";
	static public final String SERVICE_TYPE_PROCESS_CONFIGURATION_DATA_CATEGORIES = NS_URI_JP + "ProcessConfigurationDataCategories";

	static public final String SERVICE_TYPE_PROCESS_AUTHORING_SHARED_PRACTICES = NS_URI_JTP + "ProcessAuthoringSharedPractices";
	static public final String SERVICE_TYPE_PROCESS_AUTHORING_SHARED_DESCRIPTIONS = NS_URI_JTP + "ProcessAuthoringSharedDescriptions";

	/**
	 * The viewlet roots sit in the discovery namespace, not in the dashboard namespace used just
	 * after them.
	 */
	static public final String SERVICE_TYPE_VIEWLET_SERVICE_ROOT = NS_URI_JD + "ViewletServiceRoot";
	static public final String SERVICE_TYPE_VIEWLET_WEB_UI_ROOT = NS_URI_JD + "ViewletWebUIRoot";

	static public final String SERVICE_TYPE_DASHBOARDS = NS_URI_JDB + "Dashboards";
	static public final String SERVICE_TYPE_HOME_MENU = NS_URI_JDB + "HomeMenu";
	static public final String SERVICE_TYPE_HOME_MENU_ICON = NS_URI_JDB + "HomeMenuIcon";
	static public final String SERVICE_TYPE_WIDGET_CATALOG = NS_URI_JDB + "WidgetCatalog";

	/**
	 * The only URI built on the hash-terminated namespace, so its local name becomes a fragment
	 * rather than a path segment.
	 */
	static public final String SERVICE_TYPE_JTS_HOME = NS_URI_JUENTRY + "JazzTeamServerHome";

	/*
	 * properties of service resources
	 */

	@Deprecated
	static public final String SERVICE_PROPERTY_CAPABILITY = NS_URI_JD + "capability";
	/**
	 * Property URIs use lowercase local names, unlike the capitalised type names above.
	 */
	static public final String SERVICE_PROPERTY_CONTEXT_ROOT = NS_URI_JD + "contextRoot";
	static public final String SERVICE_PROPERTY_DOMAIN = NS_URI_JD + "domain";
	static public final String SERVICE_PROPERTY_ROOT_SERVICES = NS_URI_JD + "rootServices";
	static public final String SERVICE_PROPERTY_SERVICE = NS_URI_JD + "service";
	
	/**
	 * The scope property comes with two value constants in the same namespace, so a scope value
	 * held as a string can be matched against them with string equality.
	 */
	static public final String SERVICE_PROPERTY_SCOPE = NS_URI_JD + "scope";
	static public final String SERVICE_SCOPE_INTERNAL = NS_URI_JD + "internal";
	static public final String SERVICE_SCOPE_EXTERNAL = NS_URI_JD + "external";

	/**
	 * Visibility follows the same pattern as scope: one property URI and two possible value URIs.
	 */
	static public final String SERVICE_PROPERTY_VISIBILITY = NS_URI_JD + "visibility";
	static public final String SERVICE_VISIBILITY_PRIVATE = NS_URI_JD + "private";
	static public final String SERVICE_VISIBILITY_PUBLIC = NS_URI_JD + "public";

	/**
	 * The OAuth properties use the foundation namespace, while the property block above uses the
	 * discovery namespace.
	 */
	static public final String SERVICE_PROPERTY_OAUTH_REQUEST_TOKEN = NS_URI_JFS + "oauthRequestTokenUrl";
	static public final String SERVICE_PROPERTY_OAUTH_ACCESS_TOKEN = NS_URI_JFS + "oauthAccessTokenUrl";
	static public final String SERVICE_PROPERTY_OAUTH_USER_AUTHORIZATION = NS_URI_JFS + "oauthUserAuthorizationUrl";
	static public final String SERVICE_PROPERTY_OAUTH_REQUEST_CONSUMER_KEY = NS_URI_JFS + "oauthRequestConsumerKeyUrl";
	static public final String SERVICE_PROPERTY_OAUTH_APPROVAL_MODULE = NS_URI_JFS + "oauthApprovalModuleUrl";
	static public final String SERVICE_PROPERTY_OAUTH_REALM_NAME = NS_URI_JFS + "oauthRealmName";
	static public final String SERVICE_PROPERTY_OAUTH_DOMAIN = NS_URI_JFS + "oauthDomain";

	/**
	 * The JAuth group mirrors the OAuth group, with the same namespace and the same "Url" suffix
	 * on most local names.
	 */
	static public final String SERVICE_PROPERTY_JAUTH_ISSUE_TOKEN = NS_URI_JFS + "jauthIssueTokenUrl";
	static public final String SERVICE_PROPERTY_JAUTH_CHECK_TOKEN = NS_URI_JFS + "jauthCheckTokenUrl";
	static public final String SERVICE_PROPERTY_JAUTH_REVOKE_TOKEN = NS_URI_JFS + "jauthRevokeTokenUrl";
	static public final String SERVICE_PROPERTY_JAUTH_CHECK_AUTH = NS_URI_JFS + "jauthCheckAuthUrl";
	static public final String SERVICE_PROPERTY_JAUTH_PROXY = NS_URI_JFS + "jauthProxyUrl";
	/**
	 * Unlike its neighbours, this local name has no "Url" suffix.
	 */
	static public final String SERVICE_PROPERTY_JAUTH_SSO_REALM_MEMBERS = NS_URI_JFS + "jauthSSORealmMembers";
}
