/*
 * Collects the string names used for RDF vocabularies: namespace URIs, their short prefixes, bare
 * local names, and full type, property and event URIs built by appending a local name to a
 * namespace. Every field of an interface is implicitly public, static and final. Values made only
 * from literals and other such constants are compile-time constants, so the compiler copies them
 * into each class that uses them, and those classes must be recompiled when a value changes. Each
 * namespace ends in '#' or '/', so a local name is appended with no separator. The nested
 * Dimensions class gives short aliases for three dimension property URIs.
 */
package com.ibm.team.vvc.shared.common.util;

/**
 *
 * Annotation namespaces and their prefixes.
 *
 */
public interface NamespaceConstants {

	/**
	 * The two process namespaces differ only in their version path segment, so a string comparison
	 * against one never matches the other.
	 */
	static final String JAZZ_FOUNDATION_PROCESS_06 = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"; //$NON-NLS-1$

	static final String JAZZ_FOUNDATION_PROCESS_10 = "http://galbenia.net/xmlns/prod/jazz/process/1.0/"; //$NON-NLS-1$

	static final String JAZZ_FOUNDATION_NAMESPACE = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$

	/**
	 * Prefixes are bare short names with no trailing colon, and nothing here links a prefix to its
	 * namespace except the shared name stem, here JAZZ_FOUNDATION_NAMESPACE.
	 */
	static final String JAZZ_FOUNDATION_PREFIX = "jazz"; //$NON-NLS-1$

	static final String JAZZ_DISCOVERY_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$

	static final String JAZZ_DISCOVERY_PREFIX = "discovery"; //$NON-NLS-1$

	/**
	 * This is a bare local name with no namespace; it is not combined with
	 * JAZZ_DISCOVERY_NAMESPACE anywhere in this interface.
	 */
	static final String JAZZ_DISCOVERY_ROOTSERVICES = "rootservices"; //$NON-NLS-1$

	static final String JAZZ_PROD_JFS_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$

	/**
	 * Unlike the other prefixes this one is mixed case, and prefix matching in XML is
	 * case-sensitive.
	 */
	static final String JAZZ_PROD_JFS_PREFIX = "jfsProd"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String LDP_NAMESPACE = "http://www.w3.org/ns/ldp#"; //$NON-NLS-1$

	/**
	 * Pairs with LDP_NAMESPACE, which ends in '#', so a local name can be appended to it directly.
	 */
	static final String LDP_PREFIX = "ldp"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String XSD_XML_NAMESPACE = "http://www.w3.org/2001/XMLSchema#"; //$NON-NLS-1$

	/**
	 * Written out in full rather than built from XSD_XML_NAMESPACE, though it equals that
	 * namespace followed by integer; editing the namespace constant would not change this value.
	 */
	static final String XSD_PROPERTY_INTEGER = "http://www.w3.org/2001/XMLSchema#integer"; //$NON-NLS-1$

	/**
	 * Prefix for XSD_XML_NAMESPACE, following the same stem-naming pairing as the other prefixes.
	 */
	static final String XSD_PREFIX = "xsd"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String RDF_XML_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	static final String RDF_XML_PREFIX = "rdf"; //$NON-NLS-1$

	/**
	 * RDF_TYPE, RDF_DESCRIPTION, RDF_ABOUT and RDF_RESOURCE carry no namespace; they are the
	 * RDF/XML local names for the type property, the Description element and the about and
	 * resource attributes, and need RDF_XML_PREFIX or RDF_XML_NAMESPACE to form a qualified name.
	 */
	static final String RDF_TYPE = "type"; //$NON-NLS-1$

	static final String RDF_DESCRIPTION = "Description"; //$NON-NLS-1$

	static final String RDF_ABOUT = "about"; //$NON-NLS-1$

	static final String RDF_RESOURCE = "resource"; //$NON-NLS-1$

	/**
	 * Spelled out in full but equal to RDF_XML_NAMESPACE followed by RDF_TYPE, so the two forms
	 * can be compared as strings.
	 */
	static final String RDF_PROPERTY_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String RDFS_XML_NAMESPACE = "http://www.w3.org/2000/01/rdf-schema#"; //$NON-NLS-1$

	static final String RDFS_XML_PREFIX = "rdfs"; //$NON-NLS-1$

	/**
	 * Holds the RDFS Class URI, spelled out, and equal to RDFS_XML_NAMESPACE followed by Class.
	 */
	static final String RDFS_PROPERTY_CLASS = "http://www.w3.org/2000/01/rdf-schema#Class"; //$NON-NLS-1$

	/**
	 * Built by concatenation, so unlike RDFS_PROPERTY_CLASS it follows any edit to
	 * RDFS_XML_NAMESPACE.
	 */
	static final String RDFS_PROPERTY_RANGE = RDFS_XML_NAMESPACE + "range"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String OSLC_COMMON_XML_NAMESPACE = "http://open-services.net/ns/core#"; //$NON-NLS-1$

	static final String OSLC_COMMON_PREFIX = "oslc"; //$NON-NLS-1$

	/**
	 * OSLC_COMMON_PROPERTY_ACTION and OSLC_COMMON_ACTION differ only in the case of the first
	 * letter of the local name; URI comparison is case-sensitive, so they are distinct strings.
	 */
	static final String OSLC_COMMON_PROPERTY_ACTION = OSLC_COMMON_XML_NAMESPACE + "action"; //$NON-NLS-1$

	static final String OSLC_COMMON_ACTION = OSLC_COMMON_XML_NAMESPACE + "Action"; //$NON-NLS-1$

	/**
	 * The three OSLC error constants are bare local names, not full URIs, unlike the two action
	 * constants above.
	 */
	static final String OSLC_ERROR_ERROR = "Error"; //$NON-NLS-1$

	static final String OSLC_ERROR_STATUS_CODE = "statusCode"; //$NON-NLS-1$

	static final String OSLC_ERROR_MESSAGE = "message"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String VVC_NAMESPACE = "http://galbenia.net/ns/vvc#"; //$NON-NLS-1$

	static final String VVC_PREFIX = "vvc"; //$NON-NLS-1$

	/**
	 * Bare local name; VVC_TYPE_COMPARE_PROVIDER_LIST holds the same name joined to VVC_NAMESPACE.
	 */
	static final String VVC_COMPARE_PROVIDER_LIST = "CompareProviderList"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	static final String VVC_TYPE_DIMENSION = NamespaceConstants.VVC_NAMESPACE + "Dimension"; //$NON-NLS-1$

	/**
	 * Shares the local name ChangeSet with OOTB_TYPE_NAME_DIMENSION_CHANGE_SET, but the two full
	 * URIs differ because this one uses VVC_NAMESPACE and that one OOTB_NAMESPACE.
	 */
	static final String VVC_TYPE_CHANGESET = NamespaceConstants.VVC_NAMESPACE + "ChangeSet"; //$NON-NLS-1$

	static final String VVC_TYPE_CONFIGURATION = NamespaceConstants.VVC_NAMESPACE + "Configuration"; //$NON-NLS-1$

	static final String VVC_TYPE_ARCHIVE = NamespaceConstants.VVC_NAMESPACE + "Archive"; //$NON-NLS-1$

	static final String VVC_TYPE_CONFIGURATION_SPACE = NamespaceConstants.VVC_NAMESPACE + "ConfigurationSpace"; //$NON-NLS-1$

	static final String VVC_TYPE_DEPENDENCY = NamespaceConstants.VVC_NAMESPACE + "Dependency"; //$NON-NLS-1$

	static final String VVC_TYPE_ENUMERATION_VALUE = NamespaceConstants.VVC_NAMESPACE + "EnumerationValue"; //$NON-NLS-1$

	static final String VVC_TYPE_MAPPING = NamespaceConstants.VVC_NAMESPACE + "Mapping"; //$NON-NLS-1$

	static final String VVC_TYPE_SCOPE_EVENT_LOG =  NamespaceConstants.VVC_NAMESPACE + "ScopeEventLog"; //$NON-NLS-1$

	static final String VVC_TYPE_POINT = NamespaceConstants.VVC_NAMESPACE + "Point"; //$NON-NLS-1$

	static final String VVC_TYPE_SETTING = NamespaceConstants.VVC_NAMESPACE + "Setting"; //$NON-NLS-1$

	static final String VVC_TYPE_COMPARE_PROVIDER_LIST = NamespaceConstants.VVC_NAMESPACE + "CompareProviderList"; //$NON-NLS-1$

	static final String VVC_TYPE_COMPARE_RESOURCE_LIST = NamespaceConstants.VVC_NAMESPACE + "CompareResourceList"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

    static final String VVC_PROPERTY_EVENT_RECEIVER = VVC_NAMESPACE + "eventReceiver";

    /**
     * The property local name is scopeEvent, while the related type at VVC_TYPE_SCOPE_EVENT_LOG
     * uses ScopeEventLog.
     */
    static final String VVC_PROPERTY_SCOPE_EVENT = VVC_NAMESPACE + "scopeEvent"; //$NON-NLS-1$

	/**
	 * VVC_PROPERTY_CONFIGURATION_SPACE, VVC_PROPERTY_SPACE and VVC_BULK_MAPPINGS all evaluate to
	 * VVC_NAMESPACE followed by space, so code matching on these strings cannot tell them apart.
	 */
	static final String VVC_PROPERTY_CONFIGURATION_SPACE = VVC_NAMESPACE + "space"; //$NON-NLS-1$

	static final String VVC_PROPERTY_CONFIGURATION = VVC_NAMESPACE + "configuration"; //$NON-NLS-1$

	/**
	 * The local name is changeset in lower case, which differs in case and namespace from
	 * OOTB_PROPERTY_DIMENSION_CHANGE_SET.
	 */
	static final String VVC_PROPERTY_CHANGESET = VVC_NAMESPACE + "changeset"; //$NON-NLS-1$

	static final String VVC_PROPERTY_ONE_GREATER_THAN = VVC_NAMESPACE + "oneGreaterThan"; //$NON-NLS-1$

	static final String VVC_PROPERTY_MAX_VALUE_OF_NEXT_LESSER_DIMENSION = VVC_NAMESPACE + "maxValueOfNextLesserDimension"; //$NON-NLS-1$

	static final String VVC_PROPERTY_DIMENSION_DEFINITION = VVC_NAMESPACE + "definition"; //$NON-NLS-1$

	static final String VVC_PROPERTY_DIMENSION = VVC_NAMESPACE + "dimension"; //$NON-NLS-1$

	static final String VVC_PROPERTY_CONTEXT = VVC_NAMESPACE + "context"; //$NON-NLS-1$

	static final String VVC_PROPERTY_ENUMERATION_VALUE = VVC_NAMESPACE + "enumerationValue"; //$NON-NLS-1$

	/**
	 * The _URI suffix is only in the constant names; the local names appended here and in
	 * VVC_PROPERTY_VERSION_URI are concept and version.
	 */
	static final String VVC_PROPERTY_CONCEPT_URI = VVC_NAMESPACE + "concept"; //$NON-NLS-1$

	static final String VVC_PROPERTY_VERSION_URI = VVC_NAMESPACE + "version"; //$NON-NLS-1$

	static final String VVC_PROPERTY_POINT = VVC_NAMESPACE + "point"; //$NON-NLS-1$

	static final String VVC_PROPERTY_DOMAIN = VVC_NAMESPACE + "domain"; //$NON-NLS-1$

	static final String VVC_PROPERTY_PATH = VVC_NAMESPACE + "path"; //$NON-NLS-1$

	/**
	 * Same string value as VVC_PROPERTY_CONFIGURATION_SPACE.
	 */
	static final String VVC_PROPERTY_SPACE = VVC_NAMESPACE + "space"; //$NON-NLS-1$

	static final String VVC_PROPERTY_SUBSPACE = VVC_NAMESPACE + "subspace"; //$NON-NLS-1$

	static final String VVC_PROPERTY_DEPENDENCY_RESOURCE = VVC_NAMESPACE + "dependencyResource"; //$NON-NLS-1$

	static final String VVC_PROPERTY_DEPENDENCIES = VVC_NAMESPACE + "dependencies"; //$NON-NLS-1$

	static final String VVC_PROPERTY_SELECTS = VVC_NAMESPACE + "selects"; //$NON-NLS-1$

	static final String VVC_PROPERTY_BASE = VVC_NAMESPACE + "base"; //$NON-NLS-1$

	static final String VVC_PROPERTY_IS_DEFAULT_WORKSPACE = VVC_NAMESPACE + "isDefaultWorkspace"; //$NON-NLS-1$

	static final String VVC_PROPERTY_MUTABLE = VVC_NAMESPACE + "mutable"; //$NON-NLS-1$

	static final String VVC_PROPERTY_CONTROLLED_BY = VVC_NAMESPACE + "controlledBy"; //$NON-NLS-1$

	static final String VVC_PROPERTY_APPLICATION_URI = VVC_NAMESPACE + "applicationUri"; //$NON-NLS-1$

	/**
	 * The local name is configurationResourceCallback, without the application part that the
	 * constant name carries.
	 */
	static final String VVC_PROPERTY_APPLICATION_CONFIG_RESOURCE_CALLBACK = VVC_NAMESPACE + "configurationResourceCallback"; //$NON-NLS-1$

	/**
	 * Evaluates to the same string as VVC_PROPERTY_SPACE.
	 */
	static final String VVC_BULK_MAPPINGS = VVC_NAMESPACE + "space"; //$NON-NLS-1$

	static final String VVC_PROPERTY_MIN_TIMEORDER = VVC_NAMESPACE + "minTimeOrder"; //$NON-NLS-1$

	static final String VVC_PROPERTY_END_POINT = VVC_NAMESPACE + "endPoint"; //$NON-NLS-1$

	static final String VVC_PROPERTY_SETTING_ID = VVC_NAMESPACE + "settingId"; //$NON-NLS-1$

	static final String VVC_PROPERTY_VISIBLE_CHANGES = VVC_NAMESPACE + "visibleChanges"; //$NON-NLS-1$

	static final String VVC_PROPERTY_INCOMPLETE = VVC_NAMESPACE + "incomplete"; //$NON-NLS-1$

	static final String VVC_PROPERTY_COMMIT_CHANGE_SET = VVC_NAMESPACE + "commitChangeSet"; //$NON-NLS-1$

	static final String VVC_PROPERTY_ARCHIVED = VVC_NAMESPACE + "archived"; //$NON-NLS-1$

	static final String VVC_PROPERTY_NAMESPACE_PREFIX = VVC_NAMESPACE + "namespacePrefix"; //$NON-NLS-1$

	static final String VVC_PROPERTY_NAMESPACE_URI = VVC_NAMESPACE + "namespaceUri"; //$NON-NLS-1$

	/**
	 * Fields from here on spell out public static final, which interface fields already are, so
	 * their access is the same as the fields above.
	 */
	public static final String VVC_PROPERTY_CHANGE_SET_STATE = VVC_NAMESPACE + "state";

	/**
	 * The local name is completionTime, not completed.
	 */
	public static final String VVC_PROPERTY_CHANGE_SET_COMPLETED = VVC_NAMESPACE + "completionTime";

	public static final String VVC_PROPERTY_COMPARE_PROVIDER = VVC_NAMESPACE + "compareProvider";

	public static final String VVC_PROPERTY_COMPARE_RESOURCE = VVC_NAMESPACE + "compareResource";

	////////////////////////////////////////////////////////////////////////////

	public static final String OOTB_NAMESPACE = "http://galbenia.net/ns/vvc/ootb#"; //$NON-NLS-1$

	/**
	 * Only this dimension name is joined to VVC_NAMESPACE, in VVC_TYPE_DIMENSION_TIME_ORDER; the
	 * Purpose and ChangeSet names are joined to OOTB_NAMESPACE, for example
	 * OOTB_TYPE_DIMENSION_PURPOSE is OOTB_NAMESPACE followed by Purpose.
	 */
	public static final String VVC_TYPE_NAME_DIMENSION_TIME_ORDER = "TimeOrder"; //$NON-NLS-1$

	public static final String OOTB_TYPE_NAME_DIMENSION_CHANGE_SET = "ChangeSet"; //$NON-NLS-1$

	public static final String OOTB_TYPE_NAME_DIMENSION_PURPOSE = "Purpose"; //$NON-NLS-1$

	public static final String VVC_TYPE_DIMENSION_TIME_ORDER = NamespaceConstants.VVC_NAMESPACE + VVC_TYPE_NAME_DIMENSION_TIME_ORDER; //$NON-NLS-1$

	public static final String OOTB_TYPE_DIMENSION_CHANGE_SET = OOTB_NAMESPACE + OOTB_TYPE_NAME_DIMENSION_CHANGE_SET; //$NON-NLS-1$

	public static final String OOTB_TYPE_DIMENSION_PURPOSE = OOTB_NAMESPACE + OOTB_TYPE_NAME_DIMENSION_PURPOSE; //$NON-NLS-1$

	/**
	 * Property names repeat the type names with a lower-case first letter, so the TimeOrder type
	 * URI and the timeOrder property URI differ in one character.
	 */
	public static final String VVC_PROPERTY_NAME_DIMENSION_TIME_ORDER = "timeOrder"; //$NON-NLS-1$

	public static final String OOTB_PROPERTY_NAME_DIMENSION_CHANGE_SET = "changeSet"; //$NON-NLS-1$

	public static final String OOTB_PROPERTY_NAME_DIMENSION_PURPOSE = "purpose"; //$NON-NLS-1$

	public static final String VVC_PROPERTY_DIMENSION_TIME_ORDER = NamespaceConstants.VVC_NAMESPACE + VVC_PROPERTY_NAME_DIMENSION_TIME_ORDER; //$NON-NLS-1$

	public static final String OOTB_PROPERTY_DIMENSION_CHANGE_SET = OOTB_NAMESPACE + OOTB_PROPERTY_NAME_DIMENSION_CHANGE_SET; //$NON-NLS-1$

	public static final String OOTB_PROPERTY_DIMENSION_PURPOSE = OOTB_NAMESPACE + OOTB_PROPERTY_NAME_DIMENSION_PURPOSE; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String SCOPE_EVENTS_TYPE = "http://galbenia.net/ns/vvc/scopeEvents/"; //$NON-NLS-1$

	/**
	 * Event properties are built on VVC_NAMESPACE, not on SCOPE_EVENTS_TYPE, which is only used
	 * for the event type URIs below.
	 */
	public static final String SCOPE_EVENTS_PROPERTY_EVENT_TYPE = NamespaceConstants.VVC_NAMESPACE + "eventType"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_PROPERTY_NUMBER_OF_FAILED_DELIVERIES = NamespaceConstants.VVC_NAMESPACE + "numberOfFailedDeliveries"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String SCOPE_EVENTS_CHANGESET_TYPE = SCOPE_EVENTS_TYPE + "ChangesetEvent"; //$NON-NLS-1$

	/**
	 * Each event family follows the same chain: SCOPE_EVENTS_TYPE, which ends in '/', plus a
	 * family name gives the type; the type plus '#' gives the property base; the base plus a verb
	 * gives each event type. For example, the ADDED event here ends in
	 * scopeEvents/ChangesetEvent#ADDED.
	 */
	public static final String SCOPE_EVENTS_CHANGESET_PROPERTY = SCOPE_EVENTS_CHANGESET_TYPE + "#"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CHANGESET_EVENT_TYPE_ADDED = SCOPE_EVENTS_CHANGESET_PROPERTY + "ADDED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CHANGESET_EVENT_TYPE_DELETED = SCOPE_EVENTS_CHANGESET_PROPERTY + "DELETED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CHANGESET_EVENT_TYPE_UPDATED = SCOPE_EVENTS_CHANGESET_PROPERTY + "UPDATED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CHANGESET_EVENT_TYPE_COMMITTED = SCOPE_EVENTS_CHANGESET_PROPERTY + "COMMITTED"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String SCOPE_EVENTS_CONFIGURATION_TYPE = SCOPE_EVENTS_TYPE + "ConfigurationEvent"; //$NON-NLS-1$

	/**
	 * Configuration events add COMPLETED, ARCHIVED and UNARCHIVED to the ADDED, DELETED and
	 * UPDATED verbs, and have no COMMITTED event, unlike change set events.
	 */
	public static final String SCOPE_EVENTS_CONFIGURATION_PROPERTY = SCOPE_EVENTS_CONFIGURATION_TYPE + "#"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONFIGURATION_EVENT_TYPE_ADDED = SCOPE_EVENTS_CONFIGURATION_PROPERTY + "ADDED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONFIGURATION_EVENT_TYPE_DELETED = SCOPE_EVENTS_CONFIGURATION_PROPERTY + "DELETED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONFIGURATION_EVENT_TYPE_UPDATED = SCOPE_EVENTS_CONFIGURATION_PROPERTY + "UPDATED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONFIGURATION_EVENT_TYPE_COMPLETED = SCOPE_EVENTS_CONFIGURATION_PROPERTY + "COMPLETED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONFIGURATION_EVENT_TYPE_ARCHIVED = SCOPE_EVENTS_CONFIGURATION_PROPERTY + "ARCHIVED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONFIGURATION_EVENT_TYPE_UNARCHIVED = SCOPE_EVENTS_CONFIGURATION_PROPERTY + "UNARCHIVED"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String SCOPE_EVENTS_VERSION_TYPE = SCOPE_EVENTS_TYPE + "VersionEvent"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_VERSION_PROPERTY = SCOPE_EVENTS_VERSION_TYPE + "#"; //$NON-NLS-1$

	/**
	 * Version events define only ADDED and DELETED.
	 */
	public static final String SCOPE_EVENTS_VERSION_EVENT_TYPE_ADDED = SCOPE_EVENTS_VERSION_PROPERTY + "ADDED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_VERSION_EVENT_TYPE_DELETED = SCOPE_EVENTS_VERSION_PROPERTY + "DELETED"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String SCOPE_EVENTS_DEPENDENCY_TYPE = SCOPE_EVENTS_TYPE + "DependencyEvent"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_DEPENDENCY_PROPERTY = SCOPE_EVENTS_DEPENDENCY_TYPE + "#"; //$NON-NLS-1$

	/**
	 * Dependency events use REMOVED rather than DELETED, so a check for a DELETED suffix does not
	 * match them.
	 */
	public static final String SCOPE_EVENTS_DEPENDENCY_EVENT_TYPE_ADDED = SCOPE_EVENTS_DEPENDENCY_PROPERTY + "ADDED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_DEPENDENCY_EVENT_TYPE_REMOVED = SCOPE_EVENTS_DEPENDENCY_PROPERTY + "REMOVED"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String FOAF_NAMESPACE = "http://xmlns.com/foaf/0.1/"; //$NON-NLS-1$

	/**
	 * Prefix for FOAF_NAMESPACE; no FOAF local names are defined in this interface.
	 */
	public static final String FOAF_PREFIX = "foaf"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	public static final String DC_TERMS_XML_NAMESPACE = "http://purl.org/dc/terms/"; //$NON-NLS-1$

	public static final String DC_TERMS_PREFIX = "dcterms"; //$NON-NLS-1$

	/**
	 * The DC_TERMS_ names after the prefix are bare local names; only title, description, creator,
	 * created, modified and identifier get a full DC_PROPERTY_ URI below, while type and requires
	 * do not.
	 */
	public static final String DC_TERMS_TITLE = "title"; //$NON-NLS-1$

	public static final String DC_TERMS_TYPE = "type"; //$NON-NLS-1$

	public static final String DC_TERMS_DESCRIPTION = "description"; //$NON-NLS-1$

	public static final String DC_TERMS_REQUIRES = "requires"; //$NON-NLS-1$

	public static final String DC_TERMS_MODIFIED = "modified"; //$NON-NLS-1$

	public static final String DC_TERMS_CREATOR = "creator"; //$NON-NLS-1$

	public static final String DC_TERMS_CREATED = "created"; //$NON-NLS-1$

	public static final String DC_TERMS_IDENTIFIER = "identifier"; //$NON-NLS-1$

	/**
	 * Dublin Core terms namespace ends in '/', so plain concatenation gives the full property URI,
	 * for example DC_TERMS_XML_NAMESPACE followed by title.
	 */
	public static final String DC_PROPERTY_TITLE = DC_TERMS_XML_NAMESPACE + DC_TERMS_TITLE;

	public static final String DC_PROPERTY_DESCRIPTION = DC_TERMS_XML_NAMESPACE + DC_TERMS_DESCRIPTION;

	public static final String DC_PROPERTY_CREATOR = DC_TERMS_XML_NAMESPACE + DC_TERMS_CREATOR;

	public static final String DC_PROPERTY_CREATED = DC_TERMS_XML_NAMESPACE + DC_TERMS_CREATED;

	public static final String DC_PROPERTY_MODIFIED = DC_TERMS_XML_NAMESPACE + DC_TERMS_MODIFIED;

	public static final String DC_PROPERTY_IDENTIFIER = DC_TERMS_XML_NAMESPACE + DC_TERMS_IDENTIFIER;

	//////////////////////////////////////////////////////////////////////

	public static final String VVC_CONFIGURATION_QUERY_PARAM = "vvc.configuration"; //$NON-NLS-1$

	//////////////////////////////////////////////////////////////////////

	public static final String VVC_COMPARE_PROVIDER_ID = VVC_NAMESPACE + "CompareProvider";
	
	//////////////////////////////////////////////////////////////////////
	
	public static final String VVC_CUSTOM_ERROR_CODE = VVC_NAMESPACE + "customErrorCode";

	//////////////////////////////////////////////////////////////////////

	public static final String VVC_DELIVER_NAMESPACE = "http://galbenia.net/ns/vvc/deliver#";

	/**
	 * Deliver constants use their own namespace, ending in '#', separate from VVC_NAMESPACE.
	 */
	public static final String VVC_DELIVER_SESSION = VVC_DELIVER_NAMESPACE + "Session";

	/**
	 * Shares the local name state with VVC_PROPERTY_CHANGE_SET_STATE, but the namespaces differ,
	 * so the full URIs are distinct.
	 */
	public static final String VVC_DELIVER_STATE = VVC_DELIVER_NAMESPACE + "state";

	public static final String VVC_DELIVER_APPLY_COMPLETED_CHANGESETS_ONLY = VVC_DELIVER_NAMESPACE + "applyCompletedChangesetsOnly";

	public static final String VVC_DELIVER_EXPIRATION_DATE = VVC_DELIVER_NAMESPACE + "expirationDate";

	/**
	 * The local name is createdAt, not createdDate as the constant name reads.
	 */
	public static final String VVC_DELIVER_CREATED_DATE = VVC_DELIVER_NAMESPACE + "createdAt";

	public static final String VVC_DELIVER_REFERER = VVC_DELIVER_NAMESPACE + "referer";

	public static final String VVC_DELIVER_SOURCE = VVC_DELIVER_NAMESPACE + "source";

	public static final String VVC_DELIVER_TARGET = VVC_DELIVER_NAMESPACE + "target";

	public static final String VVC_DELIVER_SELECTED_CHANGESETS = VVC_DELIVER_NAMESPACE + "selectedChangesets";

	public static final String VVC_DELIVER_ACCEPTED_OUTGOING = VVC_DELIVER_NAMESPACE + "acceptedOutgoing";

	public static final String VVC_DELIVER_RESOLVED_CONFLICTS = VVC_DELIVER_NAMESPACE + "resolvedConflicts";

	public static final String VVC_DELIVER_GAP_DEPENDENT_CHANGESETS = VVC_DELIVER_NAMESPACE + "gapDependentChangesets";

	public static final String VVC_DELIVER_DELIVERABLE_CHANGESETS = VVC_DELIVER_NAMESPACE + "deliverableChangesets";

	public static final String VVC_DELIVER_ORDER = VVC_DELIVER_NAMESPACE + "order";

	/**
	 * These three local names begin with a capital letter, unlike the other deliver names, and
	 * LockableResourcesList and LockableResources differ only by the List suffix.
	 */
	public static final String VVC_DELIVER_MERGED_RESOURCES = VVC_DELIVER_NAMESPACE + "MergedResources";

	public static final String VVC_DELIVER_LOCKABLE_RESOURCES_LIST = VVC_DELIVER_NAMESPACE + "LockableResourcesList";

	public static final String VVC_DELIVER_LOCKABLE_RESOURCES = VVC_DELIVER_NAMESPACE + "LockableResources";

	public static final String VVC_DELIVER_IS_LOCKED = VVC_DELIVER_NAMESPACE + "isLocked";

	public static final String VVC_DELIVER_OPERATION = VVC_DELIVER_NAMESPACE + "operation";

	////////////////////////////////////////////////////////////////////////////

	public static final String SCOPE_EVENTS_CONTRIBUTION_TYPE = SCOPE_EVENTS_TYPE + "ContributionEvent"; //$NON-NLS-1$

	/**
	 * Contribution events follow the same chain as the other event families and define only ADDED
	 * and REMOVED.
	 */
	public static final String SCOPE_EVENTS_CONTRIBUTION_PROPERTY = SCOPE_EVENTS_CONTRIBUTION_TYPE + "#"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONTRIBUTION_EVENT_TYPE_ADDED = SCOPE_EVENTS_CONTRIBUTION_PROPERTY + "ADDED"; //$NON-NLS-1$

	public static final String SCOPE_EVENTS_CONTRIBUTION_EVENT_TYPE_REMOVED = SCOPE_EVENTS_CONTRIBUTION_PROPERTY + "REMOVED"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String VVC_PROPERTY_CONTRIBUTION_RESOURCE = VVC_NAMESPACE + "contribution"; //$NON-NLS-1$

	public static final String VVC_PROPERTY_GLOBAL_CONFIGURATION_LISTENER = VVC_NAMESPACE + "globalConfigurationListener"; //$NON-NLS-1$

	/**
	 * The local names contribution and contributions differ only by the final s.
	 */
	public static final String VVC_PROPERTY_CONTRIBUTIONS = VVC_NAMESPACE + "contributions"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	public static final String VVC_TYPE_CONTRIBUTION = VVC_NAMESPACE + "Contribution"; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////

	static public class Dimensions {
		/**
		 * The aliases point to dimension property URIs, not type URIs; TimeOrder resolves to a
		 * VVC_NAMESPACE URI, while Purpose and ChangeSet resolve to OOTB_NAMESPACE URIs.
		 */
		public static final String TimeOrder = VVC_PROPERTY_DIMENSION_TIME_ORDER;
		public static final String Purpose = OOTB_PROPERTY_DIMENSION_PURPOSE;
		public static final String ChangeSet = OOTB_PROPERTY_DIMENSION_CHANGE_SET;
	}

}
