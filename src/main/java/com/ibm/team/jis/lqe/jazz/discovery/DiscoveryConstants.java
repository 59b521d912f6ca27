package com.ibm.team.jis.lqe.jazz.discovery;

/**
 * Constant strings used by the Discovery API.
 */
public interface DiscoveryConstants {

	/**
	 * URI of the Discovery namespace (JD).
	 */
	public String NS_URI_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	
	/**
	 * URI of the Jazz Foundation namespace (JFS).
	 */
	public String NS_URI_JFS = "http://galbenia.net/xmlns/foundation/1.0/";
	
	/**
	 * URI of the Jazz Foundation namespace (CPA).
	 */
	public String NS_URI_CPA = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	
	/**
	 * URI of the Jazz Process namespace (JP06).
	 */
	public String NS_URI_JP06 = "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
	
	/**
	 * URI of the Jazz Process namespace (JP10).
	 */
	public String NS_URI_JP = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";	
	
	/**
	 * URI of the Jazz Process Authoring namespace (JTP).
	 */
	public String NS_URI_JTP = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/";
	
	/**
	 * URI of the Jazz Dashboard namespace (JDB).
	 */
	public String NS_URI_JDB = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";

    /**
     * URI of the Jazz Entry namespace used during container configuration.
     */
    public String NS_URI_JUENTRY = "http://galbenia.net/ns/ui/entry#";

	/**
	 * Service type for an Application.
	 */
	public String SERVICE_TYPE_APPLICATION = NS_URI_JD + "Application";
	
	/**
	 * Service type for a Friends.
	 */
	public String SERVICE_TYPE_FRIENDS = NS_URI_JD + "Friends";
	
	/**
	 * Service type for the base line resources.
	 */
	public String SERVICE_TYPE_BASELINES = NS_URI_JFS + "Baselines";
	
	/**
	 * Service type for the bulk operations.
	 */
	public String SERVICE_TYPE_BULK_OPERATIONS = NS_URI_JFS + "BulkOperations";

	/**
	 * Service type for the changes.
	 */
	public String SERVICE_TYPE_CHANGES = NS_URI_JFS + "Changes";

	/**
	 * Service type for the current user.
	 */
	public String SERVICE_TYPE_CURRENT_USER = NS_URI_JFS + "CurrentUser";

	/**
	 * Service type for the history.
	 */
	public String SERVICE_TYPE_HISTORY = NS_URI_JFS + "History";

	/**
	 * Service type for the indexing.
	 */
	public String SERVICE_TYPE_INDEXING = NS_URI_JFS + "Indexing";
	
	/**
	 * Service type for the mailer.
	 */
	public String SERVICE_TYPE_MAILER = NS_URI_JFS + "Mailer";
		
	/**
	 * Service type for the OAuth authentication.
	 */
	public String SERVICE_TYPE_OAUTH = NS_URI_JFS + "OAuth";
	
	/**
	 * Service type for the jazz authentication.
	 */
	public String SERVICE_TYPE_JAUTH = NS_URI_JFS + "JAuth";

	/**
	 * Service type for the query capability.
	 */
	public String SERVICE_TYPE_QUERY = NS_URI_JFS + "Query";

	/**
	 * Service type for the search capability.
	 */
	public String SERVICE_TYPE_SEARCH = NS_URI_JFS + "Search";
	
	/**
	 * Service type for the storage capability.
	 */
	public String SERVICE_TYPE_STORAGE = NS_URI_JFS + "Storage";

	/**
	 * Service type for the users.
	 */
	public String SERVICE_TYPE_USERS = NS_URI_JFS + "Users";
	
	/**
	 * Service type to query for Migration status.
	 */
	public String SERVICE_TYPE_MIGRATION_STATUS = NS_URI_JFS + "MigrationStatus";
	
	
	/**
	 * Service type for the Cross Project Access (CPA) based on LPA.
	 */
	public String SERVICE_TYPE_CPA_REGISTRATION = NS_URI_CPA + "Registration";

	
	/**
	 * Service type for the project areas.
	 */
	public String SERVICE_TYPE_PROJECT_AREAS = NS_URI_JP06 + "ProjectAreas";

	/**
	 * Service type for the process templates.
	 */
	public String SERVICE_TYPE_PROCESS_TEMPLATES = NS_URI_JP06 + "ProcessTemplates";

	/**
	 * Service type for the process security.
	 */
	public String SERVICE_TYPE_PROCESS_SECURITY = NS_URI_JP06 + "ProcessSecurity";
	
	
/*	Jazz Process 1.0 service capabilities */
	
	/**
	 * Service type for the event sources.
	 */
	public String SERVICE_TYPE_EVENT_SOURCES = NS_URI_JP + "EventSources";

	/**
	 * Service type for the event listener registrations.
	 */
	public String SERVICE_TYPE_EVENT_LISTENER_REGISTRATIONS = NS_URI_JP + "EventListenerRegistrations";

	/**
	 * Service type for the events.
	 */
	public String SERVICE_TYPE_EVENTS = NS_URI_JP + "Events";

	/**
	 * Service type for the event selector.
	 */
	public String SERVICE_TYPE_EVENT_SELECTOR = NS_URI_JP + "EventSelector";	

	/**
	 * Service type for the cross process application event.
	 */
	public String SERVICE_TYPE_MANAGE_CROSS_APP_EVENTS = NS_URI_JP + "ManageCrossAppEvents";	

	/**
	 * Service type for the process configuration data.
	 */
	public String SERVICE_TYPE_PROCESS_CONFIGURATION_DATA = NS_URI_JP + "ProcessConfigurationData";	
	
	/**
	 * Service type for the process configuration data categories.
	 */
	public String SERVICE_TYPE_PROCESS_CONFIGURATION_DATA_CATEGORIES = NS_URI_JP + "ProcessConfigurationDataCategories";	

	
/* Jazz Process Authoring 0.6 service capabilities */
	
	/**
	 * Service type for the shared practices in process authoring.
	 */
	public String SERVICE_TYPE_PROCESS_AUTHORING_SHARED_PRACTICES = NS_URI_JTP + "ProcessAuthoringSharedPractices";

	/**
	 * Service type for the shared descriptions in process authoring.
	 */
	public String SERVICE_TYPE_PROCESS_AUTHORING_SHARED_DESCRIPTIONS = NS_URI_JTP + "ProcessAuthoringSharedDescriptions";


/* Jazz Dashboard services */	
	
	/**
	 * Service type for the viewlet service root. 
	 */
	public String SERVICE_TYPE_VIEWLET_SERVICE_ROOT = NS_URI_JD + "ViewletServiceRoot";
	
	/**
	 * Service type for the viewlet web UI root. 
	 */
	public String SERVICE_TYPE_VIEWLET_WEB_UI_ROOT = NS_URI_JD + "ViewletWebUIRoot";	
		
	/**
	 * Service type for the dashboards resource. 
	 */
	public String SERVICE_TYPE_DASHBOARDS = NS_URI_JDB + "Dashboards";
	
	/**
	 * Service type for the home menu resource. 
	 */
	public String SERVICE_TYPE_HOME_MENU = NS_URI_JDB + "HomeMenu";
	
	/**
	 * Service type for the home menu icon resource. 
	 */
	public String SERVICE_TYPE_HOME_MENU_ICON = NS_URI_JDB + "HomeMenuIcon";
	
	
	/**
	 * Service type for the widget catalog resource. 
	 */
	public String SERVICE_TYPE_WIDGET_CATALOG = NS_URI_JDB + "WidgetCatalog";
	
	
	/* Jazz container services */
	
	/**
	 * Service type used to retrieve the Jazz Team Server home URI
	 */
	public String SERVICE_TYPE_JTS_HOME = NS_URI_JUENTRY + "JazzTeamServerHome";
	

	/**
	 * Property name used to identify the service capabilities.
	 *
	 * <p>
	 * The value of the property is the URI of a Jazz Discovery
	 * service capability.
	 * </p>
	 */
	@Deprecated
	public String SERVICE_PROPERTY_CAPABILITY = NS_URI_JD + "capability";

	/**
	 * Property name for the context root of the application providing the service. 
	 */
	public String SERVICE_PROPERTY_CONTEXT_ROOT = NS_URI_JD + "contextRoot";

	/**
	 * Property name for the domain if the application providing the service is participating
	 * in a SSO domain.
	 */
	public String SERVICE_PROPERTY_DOMAIN = NS_URI_JD + "domain";

	/**
	 * Property name for the root services linked by the service resource.
	 */
	public String SERVICE_PROPERTY_ROOT_SERVICES = NS_URI_JD + "rootServices";

	/**
	 * Property name to locate the registered service resource of the service.
	 */
	public String SERVICE_PROPERTY_SERVICE = NS_URI_JD + "service";

	/**
	 * Property name defining the scope of the service resource.
	 */
	public String SERVICE_PROPERTY_SCOPE = NS_URI_JD + "scope";

	/**
	 * Scope value defining the internal scope of the service resource.
	 */
	public String SERVICE_SCOPE_INTERNAL = NS_URI_JD + "internal";

	/**
	 * Scope value defining the external scope of the service resource.
	 */
	public String SERVICE_SCOPE_EXTERNAL = NS_URI_JD + "external";
	
	/**
	 * Property name defining the visibility of the service resource.
	 */
	public String SERVICE_PROPERTY_VISIBILITY = NS_URI_JD + "visibility";
	
	/**
	 * Visibility value defining the private visibility of the service resource.
	 */
	public String SERVICE_VISIBILITY_PRIVATE = NS_URI_JD + "private";
	
	/**
	 * Visibility value defining the public visibility of the service resource.
	 */
	public String SERVICE_VISIBILITY_PUBLIC = NS_URI_JD + "public";
	

	/**
	 * Property name for the URI to request an OAuth request token.
	 */
	public String SERVICE_PROPERTY_OAUTH_REQUEST_TOKEN = NS_URI_JFS + "oauthRequestTokenUrl";

	/**
	 * Property name for the URI to request an OAuth access token.
	 */
	public String SERVICE_PROPERTY_OAUTH_ACCESS_TOKEN = NS_URI_JFS + "oauthAccessTokenUrl";

	/**
	 * Property name for the URI to authorize the OAuth user.
	 */
	public String SERVICE_PROPERTY_OAUTH_USER_AUTHORIZATION = NS_URI_JFS + "oauthUserAuthorizationUrl";
	
	
	/**
	 * Property name for the URI to request an OAuth consumer's key.
	 */
	public String SERVICE_PROPERTY_OAUTH_REQUEST_CONSUMER_KEY = NS_URI_JFS + "oauthRequestConsumerKeyUrl";

	/**
	 * Property name for the URI of the {@link #SERVICE_PROPERTY_OAUTH_REQUEST_TOKEN} approval module.
	 */
	public String SERVICE_PROPERTY_OAUTH_APPROVAL_MODULE = NS_URI_JFS + "oauthApprovalModuleUrl";
	
	/**
	 * Property name for the OAuth realm name.
	 */
	public String SERVICE_PROPERTY_OAUTH_REALM_NAME = NS_URI_JFS + "oauthRealmName";
	
	/**
	 * Property name for the OAUth domain for SSO scenarios.
	 */
	public String SERVICE_PROPERTY_OAUTH_DOMAIN = NS_URI_JFS + "oauthDomain";
	
	/**
	 * Property name for the URI to issue a custom JFS_JAuth token.
	 */
	public String SERVICE_PROPERTY_JAUTH_ISSUE_TOKEN = NS_URI_JFS + "jauthIssueTokenUrl";
	
	/**
	 * Property name for the URI to check a JFS_JAuth token.
	 */
	public String SERVICE_PROPERTY_JAUTH_CHECK_TOKEN = NS_URI_JFS + "jauthCheckTokenUrl";
	
	/**
	 * Property name for the URI to revoke a JFS_JAuth token.
	 */
	public String SERVICE_PROPERTY_JAUTH_REVOKE_TOKEN = NS_URI_JFS + "jauthRevokeTokenUrl";
	
	/**
	 * Property name for the URI to check if the current request is JFS authenticated.
	 */
	public String SERVICE_PROPERTY_JAUTH_CHECK_AUTH = NS_URI_JFS + "jauthCheckAuthUrl";
	
	/**
	 * Property name for the URI to proxy another URI using JAuth Proxy capabilities
	 */
	public String SERVICE_PROPERTY_JAUTH_PROXY = NS_URI_JFS + "jauthProxyUrl";
	
	/**
	 * Property name for a multi-valued property listing the SSO realm members.
	 */
	public String SERVICE_PROPERTY_JAUTH_SSO_REALM_MEMBERS = NS_URI_JFS + "jauthSSORealmMembers";
	
}
