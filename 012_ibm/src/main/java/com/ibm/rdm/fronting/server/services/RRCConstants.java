/*
 * Holds shared constants for the requirements server, plus the Service enum. Service is a fixed
 * table that maps each service's URL segment name, storage namespace and display name to its index
 * rule, history mode, storage content kind and per-request flags (license check, data redirect,
 * internal header, compact rendering, TRS, CSRF). Callers find a service with forName, forLiteral
 * or forNameSpace, then read its flags or call getStorageLocation and getServiceURI, which consult
 * the Config singleton and the service-info registry obtained through Activator. Two values, the
 * cookie path and the shared server context root, are derived once from Config URLs when the class
 * loads, with fixed fallbacks.
 */
package com.ibm.rdm.fronting.server.services;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.serviceInfo.ServiceInfo;
import com.ibm.rdm.fronting.server.core.serviceInfo.ServiceInfo.HISTORY_MODE;
import com.ibm.rdm.fronting.server.core.serviceInfo.ServiceInfo.INDEX_RULE;
import com.ibm.rdm.fronting.server.util.Config;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Basic place to keep all RRC constants
 */
public class RRCConstants {
	
	/** RRC process templates relevant version */
	public static final String RRC_PROCESS_TEMPLATES_VERSION = "4.03";
	
	/** Constants for setting the cookie security */
	public static final String COOKIE_SECURITY_ARGUMENTS_ALL = "; secure; HttpOnly";
	/**
	 * Both suffixes begin with "; " so they can be appended directly to a cookie header value; ALL
	 * adds the Secure and HttpOnly attributes, SECURE adds only Secure.
	 */
	public static final String COOKIE_SECURITY_ARGUMENTS_SECURE = "; secure";
	
	
	/**
	 * Each constant uses one of six constructors, and any field a constructor does not take keeps
	 * a default from the constructor body or the field initializers, so the argument count of an
	 * entry tells which defaults apply.
	 */
	public enum Service {
		/**
		 * Four-argument form: index rule ALL, history mode SINGLE, not internal, license check,
		 * data redirect and internal header on, and compact rendering, TRS and CSRF off.
		 */
		AccessControl("accessControl", null, "OSLC Access Control", StorageAreaContent.NOT_APPLICABLE),
		/**
		 * In the ten-argument form the flags are, in order: license check, data redirect, internal
		 * header, compact rendering, TRS, CSRF. Here only the internal header is on, so there is
		 * no license check and no data redirect.
		 */
		AdminHome("admin-home", null, "Admin Home", StorageAreaContent.NOT_APPLICABLE, false, false, true, false, false, false),
		Baselines("rmBaselines", null, "Project Snapshots", StorageAreaContent.NOT_APPLICABLE, true, true, true, true, false, false),
		BinaryResources("binary", "com.ibm.rdm.binary.resources", "Binary Resources", StorageAreaContent.BINARY),
		/**
		 * Six-argument form replaces only the index rule and history mode; every flag keeps its
		 * default.
		 */
		Bookmarks("bookmarks", "com.ibm.rdm.bookmarks", "Bookmarks", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.SINGLE),
		BulkUrlAllocation("uris", null, "Bulk Url Allocation", StorageAreaContent.NOT_APPLICABLE),
		CalmFilter("calmFilter", null, "Calm Filter", StorageAreaContent.NOT_APPLICABLE, true, true, false, false, false, false),
        CalmQuery("calmquery", null, "Calm Query", StorageAreaContent.NOT_APPLICABLE),
		Datagen("datagen", null, "Datagen", StorageAreaContent.NOT_APPLICABLE),
		DerivedLinks("derivedlinks", null, "Derived Links", StorageAreaContent.NOT_APPLICABLE),
		ClientInit("clientinit", null, "Client Initialization", StorageAreaContent.NOT_APPLICABLE, true, false, true, false, false, false),
		Comments("comments", "com.ibm.rdm.comments", "Comments", StorageAreaContent.XML, true, true, true, true, false, false),
		ConverterProxy("converterproxy", null, "Converter proxy", StorageAreaContent.NOT_APPLICABLE, true, true, true, false, false, false),
		CommentsFeed("commentsFeed", "com.ibm.rdm.resource.commentsfeed", "Comments Feed", StorageAreaContent.XML),
		Configure("configure", null, "Configuration", StorageAreaContent.NOT_APPLICABLE, false, false, false, false, false, false),
		ContentTypeHandlers("contenttypehandlers", "com.ibm.rdm.contenttypehandlers", "Content-Type Handlers", StorageAreaContent.UNDETERMINED),
		/**
		 * A null name means forName can never return this constant, and its namespace is null too,
		 * so only forLiteral reaches it; the five-argument constructor marks it internal.
		 */
		Debug(null, null, "Debug", StorageAreaContent.NOT_APPLICABLE, true),
		DocumentConverter("documentConverter", "com.ibm.rdm.documentConverter", "Document Converter", StorageAreaContent.UNDETERMINED),
		/**
		 * Its name is "/" itself, so forName("/") returns this constant.
		 */
		ContextRoot("/", null, "Context Root Service", StorageAreaContent.NOT_APPLICABLE),
		Counters("counters", null, "Counters", StorageAreaContent.NOT_APPLICABLE, true, false, false, false, false, false),
		Discovery("oslc_rm", null, "Discovery", StorageAreaContent.NOT_APPLICABLE),
		ETLLicenseKey("etllicensekey", null, "Data Collector License Key", StorageAreaContent.NOT_APPLICABLE),
		Export("export", null, "Export", StorageAreaContent.NOT_APPLICABLE),
		Folders("folders", "com.ibm.rdm.folders", "Folders", StorageAreaContent.RDF_XML),
		Friends("friends", null, "Friends", StorageAreaContent.NOT_APPLICABLE, false, false, false, false, false, false),
		Glossary("glossary", "com.ibm.rdm.glossary", "Glossary", StorageAreaContent.UNDETERMINED),
		History("rmHistory", "com.ibm.rdm.history", "History", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.SINGLE),
		/**
		 * Seven-argument form sets the internal flag along with an explicit index rule and history
		 * mode, leaving the flags at their defaults.
		 */
		ChangeLogs("changelogs", "com.ibm.rdm.changelogs", "ChangeLogs", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE, true),
		HomeMenu("home-menu", null, "Home Menu", StorageAreaContent.NOT_APPLICABLE),
		Images("images", "com.ibm.rdm.images", "Images", StorageAreaContent.BINARY, true, false, false, false, false, false),
		Indexing("rmIndexing", null, "Indexing", StorageAreaContent.NOT_APPLICABLE, true, true, true, false, false, false),
		Import("import", null, "Import", StorageAreaContent.NOT_APPLICABLE),
		Internal(null, "com.ibm.rdm.internal", "Internal", StorageAreaContent.UNDETERMINED, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true),		
		InternalState("internalState", "com.ibm.rdm.internal.state", "Internal State", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE),
		Indexes(null, "com.ibm.rdm.indexes", "Indexes", StorageAreaContent.UNDETERMINED, true),
		LicenseKey("licensekey", null, "License Key", StorageAreaContent.NOT_APPLICABLE),
		Links("links", "com.ibm.rdm.links", "Links", StorageAreaContent.RDF_XML),
		LinkConstraints("schema", "com.ibm.rdm.schema", "Link Constraints", StorageAreaContent.UNDETERMINED),
		LinkPreferences("linkPreferences", "com.ibm.rdm.preferences", "Link Preferences", StorageAreaContent.RDF_XML),
		LinkTypes("linkTypes", "com.ibm.rdm.linkTypes", "Link Types", StorageAreaContent.RDF_XML),
		/**
		 * Twelve-argument form: after the index rule and history mode, the flags follow the
		 * ten-argument order. Locks therefore requires a license check and a CSRF check, allows no
		 * data redirect and needs no internal header.
		 */
		Locks("locks", "com.ibm.rdm.locks", "Locks", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, false, true),
		Logging("logs", "com.ibm.rdm.logging", "Logs", StorageAreaContent.UNDETERMINED),
		Mail("mail", null, "Mail", StorageAreaContent.NOT_APPLICABLE, true, true, true, false, false, false),
		Migration("migration", null, "Migration", StorageAreaContent.NOT_APPLICABLE),
		ModuleBaselines("modulebaselines", "com.ibm.rdm.modulebaselines", "Module Snapshots", StorageAreaContent.RDF_XML, true, true, true, true, false, false),		
        ModuleTextSearch("moduleTextSearch", null, "Module Text Search", StorageAreaContent.NOT_APPLICABLE),	
		MultiFetch("multi-fetch", null, "MultiFetch", StorageAreaContent.NOT_APPLICABLE),
		MultiRequest("multi-request", null, "Multi Request", StorageAreaContent.NOT_APPLICABLE, true, false, true, false, false, false),
		Operations("operations", null, "Operations", StorageAreaContent.NOT_APPLICABLE),
		OSLC("requirementFactory", null, "Requirement Factory", StorageAreaContent.NOT_APPLICABLE, true, false, false, true, false, false),
		Ping("ping", null, "Ping", StorageAreaContent.NOT_APPLICABLE, false, false, false, false, false, false),
		ProcessSecurity("rm-process-security", null, "Process Security", StorageAreaContent.NOT_APPLICABLE),
		processTemplatesVersion("processTemplatesVersion",null,"Process Templates Version", StorageAreaContent.NOT_APPLICABLE),
		ProjectResources("project-resources", "com.ibm.rdm.project-resources", "Project Resources", StorageAreaContent.XML),
		ProjectTemplates("projectTemplates", "com.ibm.rdm.projectTemplates", "Project Templates", StorageAreaContent.BINARY_AND_RDF_XML),
		Properties("properties", null, "Properties", StorageAreaContent.NOT_APPLICABLE, false, false, false, false, false, false),
		CLMSampleProject("clmSampleProject", "com.ibm.rdm.clmSampleProject", "CLM Sample Projects", StorageAreaContent.UNDETERMINED),
		Projects("projects", null, "Projects", StorageAreaContent.NOT_APPLICABLE),
		Query("rmQuery", null, "Query", StorageAreaContent.NOT_APPLICABLE),
		StoredQuery("storedquery",null,"Stored Query",StorageAreaContent.NOT_APPLICABLE),
		RRMMigration("rrm-migration", null, "RRM Migration", StorageAreaContent.NOT_APPLICABLE),
		Configurations("configurations", "com.ibm.rdm.configurations", "Configurations", StorageAreaContent.RDF_XML, false, false, false, false, false, false),
		Resources("resources", "com.ibm.rdm.resources", "Resources", StorageAreaContent.RDF_XML, true, true, true, true, false, false),
		ReqProInt("reqproInt", null, "ReqPro Int", StorageAreaContent.NOT_APPLICABLE), // for ReqPro only
		ReqPro("reqpro", null, "ReqPro", StorageAreaContent.NOT_APPLICABLE), // for ReqPro only
		ReqIf("reqif", "com.ibm.rdm.reqif", "ReqIF", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.SINGLE, true, true, true, false, false, false),
		ReqIfPackages("reqif-packages", "com.ibm.rdm.reqif-packages", "ReqIF Packages", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE),
		RequirementsParser("requirementsParser", "com.ibm.rdm.requirementsParser", "Requirements Parser", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true, true, false, false, false, false),
		RequirementsParsingOperation("requirementsParsingOperation", "com.ibm.rdm.requirementsParsingOperation", "Requirements Parsing Operation", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE, true, true, false, false, false, false),
		
		RecentFeeds("recentfeeds", null, "RecentFeeds", StorageAreaContent.NOT_APPLICABLE),
		Reviews("reviews", "com.ibm.rdm.reviews", "Review and Approval", StorageAreaContent.RDF_XML),
		Revisions("revisions", null, "Revisions", StorageAreaContent.NOT_APPLICABLE, true, true, true, false, false, false),
		Status("status", null, "Status", StorageAreaContent.NOT_APPLICABLE),
		ServerRenameStatus("appServerRenameStatus", null, "Server Rename Status Service", StorageAreaContent.NOT_APPLICABLE),
		SuspectProfiles("suspectProfiles", "com.ibm.rdm.suspect.profiles", "Suspect Profiles", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, false, false),
		SuspectEntries("suspectEntries", "com.ibm.rdm.suspect.entries", "Suspect Entries", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, false, false),
		SuspectDiscovery("suspectDiscovery", "com.ibm.rdm.suspect.discovery", "Suspect Discovery", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, false, false),
		SuspectIndex("suspectIndex", "com.ibm.rdm.suspect.index", "Suspect Index", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, false, false),
		Tags("tags", "com.ibm.rdm.tags", "Tags", StorageAreaContent.XML, true, true, true, false, false, false),
		TaskTracker("taskTracker", "com.ibm.rdm.taskTracker", "Task Tracker", StorageAreaContent.RDF_XML),
		/**
		 * TRS, TRSBase and TRSChangeLogs are the only entries whose fifth flag,
		 * requiresTRSOperation, is true.
		 */
		TRS("trs", "com.ibm.rdm.trs", "Tracked Resource Set", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, true, false),
		TRSBase("trsBase", "com.ibm.rdm.trs.base", "TRS Base", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, true, false),
		TRSRebase("trsRebase",null,"TRS Rebase", StorageAreaContent.NOT_APPLICABLE, true, false, false, false, false, false),
		TRSChangeLogs("trsChangeLogs","com.ibm.rdm.trs.changeLogs", "TRS Change Logs", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE, true, false, false, false, true, false),
		TRSLicenseKey("trslicensekey", null, "TRS License Key", StorageAreaContent.NOT_APPLICABLE),
		Types("types", "com.ibm.rdm.types", "Types", StorageAreaContent.RDF_XML),
		TypeSystemCopy("typeCopy", null, "TypeSystemCopy", StorageAreaContent.NOT_APPLICABLE),
		Templates("templates", "com.ibm.rdm.templates", "Templates", StorageAreaContent.RDF_XML),
		UserPreferences("preferences", "com.ibm.rdm.userPreferences", "User Preferences", StorageAreaContent.RDF_XML, ServiceInfo.INDEX_RULE.RDF, ServiceInfo.HISTORY_MODE.NONE),
		UID("UID", "com.ibm.rdm.uid", "UID", StorageAreaContent.UNDETERMINED, ServiceInfo.INDEX_RULE.NONE, ServiceInfo.HISTORY_MODE.NONE, true),
		Warmup("warmup", null, "Warmup", StorageAreaContent.NOT_APPLICABLE),
		
		
		ReqProMigration("reqproMigration", "com.ibm.rdm.reqpromigration", "RequisitePro migration", StorageAreaContent.UNDETERMINED, false, false, false, true, false, false),
		WrappedResources("wrappedResources", "com.ibm.rdm.wrapped-resources", "Wrapped Resources", StorageAreaContent.BINARY, false, false, false, true, false, false),
		EmbeddedDocuments("embeddeddocuments", "com.ibm.rdm.embedded-documents", "Embedded Documents", StorageAreaContent.BINARY, false, false, false, false, false, false),
		Validation("validation", null, "Validation", StorageAreaContent.NOT_APPLICABLE),
		Views("views", "com.ibm.rdm.views", "Views", StorageAreaContent.RDF_XML),
		ViewSchedule("viewschedule", "com.ibm.rdm.viewschedule", "View Schedule", StorageAreaContent.RDF_XML),
		ViewResults("viewResults","com.ibm.rdm.views.results","View Results",StorageAreaContent.RDF_XML),
		WS("ws", null, "WS", StorageAreaContent.NOT_APPLICABLE),
		SetupWizardDescriptor("setupWizardDescriptor", null, "Setup Wizard Stepdescriptor", StorageAreaContent.NOT_APPLICABLE, false, false, false, false, false, false),
		ConfigureCpaRegistration("configureCpaRegistration", null, "CPA Application Registration", StorageAreaContent.NOT_APPLICABLE),
		/**
		 * Its namespace is the same string as its name.
		 */
		Publish("publish", "publish", "Publishing Service", StorageAreaContent.UNDETERMINED),
		
		/**
		 * Unlike the default, no license check is required, while data redirect and the internal
		 * header stay on and the other three flags are off.
		 */
		SparqlQuery("sparqlquery", null, "Sparql Query Service", StorageAreaContent.NOT_APPLICABLE, false, true, true, false, false, false);
		

		/**
		 * URL segment name matched by forName. This is distinct from name(), the constant
		 * identifier that forLiteral and getServiceURI use, and it is null for Debug, Internal and
		 * Indexes.
		 */
		private final String name;
		/**
		 * Storage namespace matched by forNameSpace and joined into the result of
		 * getStorageLocation; null for services whose storage content is NOT_APPLICABLE.
		 */
		private final String namespace;
		private final String displayName;
		private final INDEX_RULE indexRule;
		private final HISTORY_MODE historyMode;
		private final StorageAreaContent storageAreaContent;
		private final boolean internal;
		/**
		 * These flag fields are not final because their initializers give defaults that only the
		 * flag-taking constructors overwrite; a final field could not be both initialized here and
		 * assigned again in a constructor.
		 */
		private boolean allowsDataRedirect = true; // default to allow data redirection
		private boolean supportsCompactRendering = false; // default to disable compact
															// rendering
		private boolean requiresLicenseCheck = true; // default to have services require license key
														// check
		private boolean requiresTRSOperation = false; // default to have services not checking for
														// TRS license support
		private boolean requiresCSRFCheck = false; // default to have services not checking for CSRF
		/**
		 * Defaults to true, as data redirect and license check do, so the four-, five-, six- and
		 * seven-argument constructors all leave it on.
		 */
		private boolean requiresInternalHeader = true;
		
		


		Service(String name, String namespace, String displayName, StorageAreaContent storageAreaContent) {
			this.name = name;
			this.namespace = namespace;
			this.displayName = displayName;
			// ALL and SINGLE are the values for every constructor that does not take an index rule
			// and history mode.
			this.indexRule = INDEX_RULE.ALL;
			this.historyMode = HISTORY_MODE.SINGLE;
			this.storageAreaContent = storageAreaContent;
			this.internal = false;
		}

		/**
		 * The parameter order differs from the field declarations: license check comes first, then
		 * data redirect, then internal header. A new entry must follow this signature, not the
		 * field list.
		 */
		Service(String name, String namespace, String displayName, StorageAreaContent storageAreaContent,
			boolean requiresLicenseCheck, boolean allowsDataRedirect, boolean requiresInternalHeader, boolean supportsCompactRendering, boolean requiresTRSOperation, boolean requiresCSRFCheck) {
			this.name = name;
			this.namespace = namespace;
			this.displayName = displayName;
			this.indexRule = INDEX_RULE.ALL;
			this.historyMode = HISTORY_MODE.SINGLE;
			this.storageAreaContent = storageAreaContent;
			this.internal = false;
			this.allowsDataRedirect = allowsDataRedirect;
			this.supportsCompactRendering = supportsCompactRendering;
			this.requiresLicenseCheck = requiresLicenseCheck;
			this.requiresTRSOperation = requiresTRSOperation;
			this.requiresCSRFCheck = requiresCSRFCheck;
			this.requiresInternalHeader = requiresInternalHeader;
		}
		
		/**
		 * Sets only the internal flag; Debug and Indexes use it, and all their flags keep their
		 * defaults.
		 */
		Service(String name, String namespace, String displayName, StorageAreaContent storageAreaContent, boolean internal) {
			this.name = name;
			this.namespace = namespace;
			this.displayName = displayName;
			this.indexRule = INDEX_RULE.ALL;
			this.historyMode = HISTORY_MODE.SINGLE;
			this.storageAreaContent = storageAreaContent;
			this.internal = internal;
		}

		Service(String name, String namespace, String displayName, StorageAreaContent storageAreaContent,
				INDEX_RULE indexRule, HISTORY_MODE historyMode) {
			this.name = name;
			this.namespace = namespace;
			this.displayName = displayName;
			this.indexRule = indexRule;
			this.historyMode = historyMode;
			this.storageAreaContent = storageAreaContent;
			this.internal = false;
		}

		Service(String name, String namespace, String displayName, StorageAreaContent storageAreaContent,
				INDEX_RULE indexRule, HISTORY_MODE historyMode, boolean requiresLicenseCheck,
				boolean allowsDataRedirect, boolean requiresInternalHeader, 
				boolean supportsCompactRendering, boolean requiresTRSOperation, boolean requiresCSRFCheck) {
			// Chains to the six-argument constructor for the shared fields and internal=false,
			// then overwrites the six flag defaults.
			this(name, namespace, displayName, storageAreaContent,
					indexRule, historyMode);
			
			this.allowsDataRedirect = allowsDataRedirect;
			this.supportsCompactRendering = supportsCompactRendering;
			this.requiresLicenseCheck = requiresLicenseCheck;
			this.requiresTRSOperation = requiresTRSOperation;
			this.requiresCSRFCheck = requiresCSRFCheck;
			this.requiresInternalHeader = requiresInternalHeader;
		}
		
		/**
		 * Used by Internal, ChangeLogs and UID, each passing internal=true; the flags keep their
		 * defaults.
		 */
		Service(String name, String namespace, String displayName, StorageAreaContent storageAreaContent,
				INDEX_RULE indexRule, HISTORY_MODE historyMode, boolean internal) {
			this.name = name;
			this.namespace = namespace;
			this.displayName = displayName;
			this.indexRule = indexRule;
			this.historyMode = historyMode;
			this.storageAreaContent = storageAreaContent;
			this.internal = internal;
		}

		public String getName() {
			return name;
		}

		public String getNamespace() {
			return namespace;
		}
		
		public boolean isInternal() {
			return internal;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		/**
		 * Returns an IRRSResourceMapping object, which knows how to resolve URIs for us.
		 * 
		 * @return IRRSResourceMapping
		 */
		public IRRSResourceMapping getServiceURI() {
			// The registry is fetched from Activator on every call. The mapping is keyed by
			// name(), the Java constant identifier such as "Resources", not by the lowercase
			// segment held in the name field.
			IServiceInfoRegistry regCache = (IServiceInfoRegistry) Activator.getInstance().getService(
					IServiceInfoRegistry.class);
			return regCache.getServiceMapping(name());
		}

		public INDEX_RULE getIndexRule() {
			return indexRule;
		}

		/**
		 * Indicates the desired versioning scheme.
		 */
		public HISTORY_MODE getHistoryMode() {
			return historyMode;
		}

		/**
		 * Returns the service associated with the service name
		 * 
		 * @param name
		 * @return
		 */
		public static Service forName(String name) {
			// Linear scan over values(); the first match in declaration order wins. The argument
			// must be non-null because equals is called on it, and entries with a null name never
			// match. Example: "rmQuery" returns Query, while "Query" returns null.
			for (Service s : Service.values()) {
				if (name.equals(s.name))
					return s;
			}
			// No match gives null, so callers must check before using the result.
			return null;
		}
		
		public static Service forLiteral(String name) {
			// Matches the constant identifier instead, so forLiteral("Query") returns Query. This
			// is the only lookup that can find Debug.
			for (Service s : Service.values()) {
				if (name.equals(s.name()))
					return s;
			}
			return null;
		}

		/**
		 * Returns the service associated with the services namespace
		 * 
		 * @param namespace
		 * @return
		 */
		public static Service forNameSpace(String namespace) {
			// The argument must be non-null, and entries with a null namespace never match.
			// Example: "com.ibm.rdm.preferences" returns LinkPreferences, not UserPreferences.
			for (Service s : Service.values()) {
				if (namespace.equals(s.namespace))
					return s;
			}
			return null;
		}

		/**
		 * Returns the full path to RDF file location
		 */
		public String getStorageLocation(String requestURI) {
			// Worked example: "/rm/resources/abc#frag?x=1" becomes "/rm/resources/abc#frag" here,
			// "abc#frag" on the next line, then "abc". The result is the storage URL followed by
			// the namespace, "/" and "abc".
			String path = (requestURI.split("\\?"))[0];
			// lastIndexOf gives -1 when the path has no slash, so adding 1 makes the whole path
			// the name.
			String name = path.substring(path.lastIndexOf("/") + 1);
			// The fragment is cut after the query string has been removed, so a "#" that appears
			// only inside the query is already gone.
			String[] nameFragmentSplit = name.split("#");
			name = nameFragmentSplit[0];
			// No separator is inserted between the storage URL and the namespace; only the one
			// before the name is added here.
			return Config.getInstance().getJFSStorageUrl() + getNamespace() + "/" + name;
		}

		public StorageAreaContent getStorageAreaContent() {
			return storageAreaContent;
		}
		
		public boolean allowsDataRedirect(){
			return allowsDataRedirect;
		}
		
		public boolean supportsCompactRendering(){
			return supportsCompactRendering;
		}
		
		public boolean requiresLicenseCheck(){
			return requiresLicenseCheck;
		}
		
		public boolean requiresTRSOperation(){
			return requiresTRSOperation;
		}

		public boolean requiresCSRFCheck() {
			return requiresCSRFCheck;
		}
		
		public boolean requiresInternalHeader() {
			return requiresInternalHeader;
		}

	}

	/**
	 * The kind of content a service keeps in its storage area. Every Service entry declared
	 * NOT_APPLICABLE also has a null namespace.
	 */
	public enum StorageAreaContent {
		RDF_XML,
		BINARY,
		BINARY_AND_RDF_XML,
		NOT_APPLICABLE,
		XML,
		UNDETERMINED
	}

	/**
	 * The default location where rdm related cookies should live in the context of the jazz war.
	 */
	public static final String RDM_PATH_FOR_COOKIES = initializeRDM_PATH_FOR_COOKIES();

	/**
	 * Runs once during class initialization, so Config must already be usable when RRCConstants is
	 * first touched, and later Config changes are not seen. Example: a front-side URL whose path
	 * is "/rm/" yields "/rm".
	 */
	private static String initializeRDM_PATH_FOR_COOKIES() {
		String cookiePath = null; 
		
		String frontSideURL = Config.getInstance().getRDMFrontSideURL();
		if (frontSideURL != null) {
		    try {
				URI rdmPathUri = new URI(frontSideURL);
			    cookiePath = rdmPathUri.getPath();
			    // The length check leaves a bare "/" intact, so the root path is never trimmed to
			    // an empty string.
			    if (cookiePath.length() > 1 && cookiePath.endsWith("/")) {
			    	// chop off ending "/" for the cookie as cookie should not have ending "/"
			    	// but we do need the "/" on the leading.
			    	cookiePath = cookiePath.substring(0, cookiePath.length() - 1);
			    }
			} catch (URISyntaxException e) {
				// A malformed URL is only printed; cookiePath stays null and the default below
				// applies.
				e.printStackTrace();
			}
		}
		
		// Also covers a URL with no path, for which getPath returns an empty string.
		if (cookiePath == null || cookiePath.length() == 0) {
			// The default keeps the leading slash, like the trimmed form above.
			cookiePath = "/rdm"; // use default rdm cookie path if not set otherwise;
		}
		
		return cookiePath;
	}
	
	/**
	 * The default location where jazz cookies should live in the context of the jazz war.
	 */
	public static final String JAZZ_CONTEXT_ROOT = initializeJAZZ_CONTEXT_ROOT();
	
	/**
	 * Follows the cookie-path pattern, but the result loses its leading slash: a path "/jts/"
	 * becomes "/jts", then "jts". A path of just "/" fails both length checks and stays "/".
	 */
	private static String initializeJAZZ_CONTEXT_ROOT() {
		String contextRootPath = null; 
		
		String jfsURL = Config.getInstance().getSharedJFSServerURL();
		if (jfsURL != null) {
		    try {
				URI jfsPathURI = new URI(jfsURL);
				contextRootPath = jfsPathURI.getPath();
			    if (contextRootPath.length() > 1 && contextRootPath.endsWith("/")) {
			    	// chop off the ending "/"
			    	contextRootPath = contextRootPath.substring(0, contextRootPath.length() - 1);
			    }
			    // we need to remove the "/" from the leading so that we can reuse this object 
			    // to construct links from this context root.
			    if (contextRootPath.length() > 1 && contextRootPath.startsWith("/")) {
			    	// The trailing slash was removed first, so "/x/" ends as "x", not "x/".
			    	contextRootPath = contextRootPath.substring(1, contextRootPath.length());
			    }
			} catch (URISyntaxException e) {
				// A malformed URL is only printed, and the default below is used.
				e.printStackTrace();
			}
		}
		
		if (contextRootPath == null || contextRootPath.length() == 0) {
			// The default has no leading slash, matching the stripped form.
			contextRootPath = "jts"; // use default context root path if not set otherwise;
		}
		
		return contextRootPath;
	}
	

	public static final String RRC_PREFIX = "rrc";
	public static final String URL_PATH_SEPARATOR = "/";
	public static final String EQUALS_CHARACTER = "=";
	public static final String QUERYSTRING_CHARACTER = "?";
	public static final String QUERYSTRING_AMPERSAND_CHARACTER = "&";
	public static final String REFERENCE_CHARACTER = "#";
	public static final String BASELINE_PARAM = "baseline";
	public static final String JFS_QUERY_CONTEXT_PARAM = "context";
	/**
	 * Built from the character constants, giving "?url="; a concatenation of constants like this
	 * is itself a compile-time constant.
	 */
	public static final String JFS_REVISIONS_HISTORY_PARAM = RRCConstants.QUERYSTRING_CHARACTER
			+ "url" + RRCConstants.EQUALS_CHARACTER;
	public static final String JFS_QUERY_PARAM = RRCConstants.QUERYSTRING_CHARACTER + "query"
			+ RRCConstants.EQUALS_CHARACTER;
	/**
	 * Equals JFS_QUERY_PARAM without its final "=".
	 */
	public static final String JFS_QUERY_PARAM_NO_EQUALS = RRCConstants.QUERYSTRING_CHARACTER + "query";
	public static final String JFS_SEARCH_PARAM = RRCConstants.QUERYSTRING_CHARACTER + "q" + RRCConstants.EQUALS_CHARACTER;
	/**
	 * Expands to "?q=" and "?history.q=" for the plain and history searches.
	 */
	public static final String JFS_SEARCH_HISTORY_PARAM = RRCConstants.QUERYSTRING_CHARACTER + "history.q" + RRCConstants.EQUALS_CHARACTER;
	public static final String JFS_HISTORY_PARAM = RRCConstants.QUERYSTRING_CHARACTER + "history.query"
			+ RRCConstants.EQUALS_CHARACTER;
	/**
	 * Equals JFS_HISTORY_PARAM without its final "=".
	 */
	public static final String JFS_HISTORY_PARAM_NO_EQUALS = RRCConstants.QUERYSTRING_CHARACTER + "history.query";
	public static final String JFS_REINDEX_URL = "/indexing";
	public static final String JFS_SECURITY_OPERATIONS_URL = "/process-security/operations/";
	public static final String JFS_SECURITY_OPERATION_REPORT = "/report";
	/**
	 * Held as a String, so callers that need a number must parse it.
	 */
	public static final String QUERY_PAGE_SIZE_DEFAULT = "512";
	public static final String EMPTY_STRING = "";
	public static final String OSLC_PROPERTIES = "oslc.properties";
	public static final String CONTAINED_RESOURCES_SEGMENT = "/containedResources";
	public static final String PROJECT_TEMPLATE_STATUS = "status";
	private static final String FORM_IDENTITY_URI = "/authenticated/identity";
	/**
	 * Expands to "?request=".
	 */
	public static final String JFS_BASELINES_REQUEST_PARAM = RRCConstants.QUERYSTRING_CHARACTER
			+ "request" + RRCConstants.EQUALS_CHARACTER;
	public static final String NAMESPACE_RM="http://www.ibm.com/xmlns/rrm/1.0/";
	
	/** Name HTTP header */
	public static final String NAME_HEADER = "Name";
	
	/** Owning context header */
	public static final String CONTEXT_HEADER = "net.galbenia.jfs.owning-context";
	
	
	/** Common types of content type for a server  */
	public static final String CONTENT_TYPE_RDF = "application/rdf+xml";
	public static final String CONTENT_TYPE_JSON = "application/json";
	
	
	/** The XML Schema Defintion (XSD) datetime format template */
	public static final String XSD_DATETIME_FORMAT_TEMPLATE = "yyyy-MM-dd'T'hh:mm:ssZ"; 
	/** The XML Schema Defintion (XSD) date format template */
	public static final String XSD_DATE_FORMAT_TEMPLATE = "yyyy-MM-dd";
	/** The XML Schema Defintion (XSD) time format template */
	public static final String XSD_TIME_FORMAT_TEMPLATE = "hh:mm:ssZ"; 
	
	/** Used to lookup the access token stored in the session */
	public static final String ACCESS_TOKEN = "accessToken";
	/**
	 * Logger category name given as a plain string, so it does not follow any class name.
	 */
	public static final String RRS_INTERACTIONS_LOG4J_CATEGORY = "com.ibm.rdm.fronting.server.rrs.interactions";
	
	public static final String PUBLIC_CONTEXT = "_PUBLIC_CONTEXT";
	
	/**
	 * Declares UTF-8, so any text written after this header must be encoded in UTF-8.
	 */
	public static final String XML10_VERSION_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/** The header used by ETL to start the publishing process */
	public static final String ETL_HEADER_NAME = "publish_etl";
	
	/** OAuth Consumer Key */
	public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	
	/** The ID of the empty requirement which has no content used to distribute to ETL */
	public static final String EMPTY_REQUIREMENT_PLACEHOLDER = "placeholder";
}
