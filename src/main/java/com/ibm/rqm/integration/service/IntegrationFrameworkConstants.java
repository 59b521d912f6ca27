/*
 * Collects the names that this integration code shares in one interface. These are XML and RDF
 * namespace URIs and prefixes, request parameter and request type names, resource attribute and
 * link names, HTTP header, method and media type strings, regular expressions, and three nested
 * enums. Most fields are compile-time constants, which the compiler copies into each class that
 * reads them, so a changed value needs those classes recompiled. A few values are derived when the
 * interface initializes: NEW_LINE comes from a system property, and four Pattern fields are
 * compiled once. ResourceType maps each resource type code to a constant, and maps back through a
 * lookup map built on first use.
 */
package com.ibm.rqm.integration.service;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * An interface field is implicitly public, static and final, so fields declared with fewer
 * modifiers, such as NEW_LINE or those marked only final static, have the same access as the rest.
 * The nested enums are likewise implicitly public and static.
 */
public interface IntegrationFrameworkConstants {
	
	/**
	 * Lower-case literals. String.equals is case-sensitive, so a caller that compares input with
	 * equals rather than equalsIgnoreCase will not accept "YES" or "Xml".
	 */
	public static final String YES = "yes" ; //$NON-NLS-1$
	public static final String XML = "xml" ; //$NON-NLS-1$
	/**
	 * Unlike most fields here, the text is a dotted key name rather than a value written into XML
	 * or onto a URL.
	 */
	public static final String REQUIREMENT_API_ENABLED = "com.ibm.rqm.requirement.api.enabled"; //$NON-NLS-1$
	/**
	 * Read once, when the interface is first initialized, from the running JVM's line.separator
	 * property, for example "\r\n" on Windows and "\n" on Linux. Because the value comes from a
	 * method call, it is not a compile-time constant, so classes that use it read the field at run
	 * time instead of embedding its text.
	 */
	String NEW_LINE = System.getProperty("line.separator", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$
	String INDENT = "  "; //$NON-NLS-1$
	/**
	 * A key in the {namespace-uri}local-name form that JAXP Transformer.setOutputProperty accepts
	 * for non-standard properties. Because the key is namespaced, a transformer that does not know
	 * it ignores it instead of throwing IllegalArgumentException. Transformers that do know it
	 * read the value as a count of spaces per nesting level, given as a string such as "2", and it
	 * only has an effect when the standard indent output property is "yes".
	 */
	String TRANSFORMER_OUTPUT_KEY_INDENT_AMOUNT = "{http://xml.apache.org/xslt}indent-amount"; //$NON-NLS-1$
	
	final static String RQM_NAMESPACE = "http://schema.ibm.com/rqm/2007#"; //$NON-NLS-1$
	final static String ALM_NAMESPACE = "http://galbenia.net/xmlns/alm/v0.1/"; //$NON-NLS-1$
	public final static String ALM_QM_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/v0.1/"; //$NON-NLS-1$
	/**
	 * Built by appending to ALM_QM_NAMESPACE, which ends in a slash, so the result is that base
	 * plus the segment "executionworkitem/v0.1" with no trailing slash. SCRIPT_NAMESPACE and the
	 * other suffixes below do end in a slash. XML compares namespace names as exact strings, so
	 * the trailing slash is part of the name.
	 */
	public final static String EWI_NAMESPACE = ALM_QM_NAMESPACE + "executionworkitem/v0.1"; //$NON-NLS-1$
	/**
	 * Same construction as EWI_NAMESPACE: base plus "executionresult/v0.1", with no trailing
	 * slash. Both operands are constants, so the joined text is fixed at compile time and copied
	 * into callers; changing ALM_QM_NAMESPACE alone does not reach classes compiled earlier.
	 */
	public final static String ER_NAMESPACE = ALM_QM_NAMESPACE + "executionresult/v0.1"; //$NON-NLS-1$
	public final static String ALM_QM_ADAPTER_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/qmadapter/v0.1"; //$NON-NLS-1$
	public final static String ALM_QM_ADAPTERTASK_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1"; //$NON-NLS-1$
	/**
	 * Appends "#extension" straight after the slash that ends ALM_QM_NAMESPACE, so the result is
	 * the base followed by a fragment. Since namespaces compare as exact strings, it is a
	 * namespace distinct from the base itself.
	 */
	public final static String ALM_QM_EXTENSION_NAMESPACE = ALM_QM_NAMESPACE + "#extension"; //$NON-NLS-1$
	/**
	 * DC_NAMESPACE is the Dublin Core elements set and DCTERMS_NAMESPACE further down is the terms
	 * set. These are two different namespace strings, so an element named title in one is a
	 * different XML name from title in the other, and the choice has to match the documents being
	 * read or written.
	 */
	public final static String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/"; //$NON-NLS-1$
	public final static String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml"; //$NON-NLS-1$
	public final static String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
	public final static String VEGA_NAMESPACE = "http://schema.ibm.com/vega/2008/"; //$NON-NLS-1$
	public final static String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom"; //$NON-NLS-1$
	/**
	 * In this suffix and the next three, the suffix ends in a slash, so each result also ends in
	 * one and a local name can be appended directly, as in SCRIPT_NAMESPACE + "step".
	 */
	public final static String SCRIPT_NAMESPACE = ALM_QM_NAMESPACE + "testscript/v0.1/"; //$NON-NLS-1$
	public final static String TESTSUITELOG_NAMESPACE = ALM_QM_NAMESPACE + "tsl/v0.1/"; //$NON-NLS-1$
	public final static String REMOTESCRIPT_NAMESPACE = ALM_QM_NAMESPACE + "remotescript/v0.1/"; //$NON-NLS-1$
	public final static String EXECUTIONSCRIPT_NAMESPACE = ALM_QM_NAMESPACE + "executionscript/v0.1/"; //$NON-NLS-1$
	public final static String PROCESS_QM_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/"; //$NON-NLS-1$
	public final static String JAZZ_PROCESS_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"; //$NON-NLS-1$
	public final static String DCTERMS_NAMESPACE = "http://purl.org/dc/terms/"; //$NON-NLS-1$ 
	/**
	 * Like EWI_NAMESPACE, the appended segment here has no trailing slash, unlike
	 * STYLESHEET_NAMESPACE on the next line.
	 */
	public final static String CATALOG_NAMESPACE = ALM_QM_NAMESPACE + "catalog/v0.1"; //$NON-NLS-1$ 
	public final static String STYLESHEET_NAMESPACE = ALM_QM_NAMESPACE + "styleinfo/v0.1/"; //$NON-NLS-1$
	public final static String XSLT_NAMESPACE = "http://www.w3.org/1999/XSL/Transform"; //$NON-NLS-1$
	public final static String OWL_NAMESPACE = "http://www.w3.org/2002/07/owl#"; //$NON-NLS-1$
	/**
	 * Ends in '#', as RDFS_NAMESPACE below also does, so a local name appended directly forms the
	 * full property name: RDF_NAMESPACE + "about" is the full name of rdf:about.
	 */
	public final static String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	
	public final static String RDFS_NAMESPACE = "http://www.w3.org/2000/01/rdf-schema#"; //$NON-NLS-1$
	public final static String OSLC_QM_NAMESPACE = "http://open-services.net/ns/qm#"; //$NON-NLS-1$
	// prefix
	public final static String QM_NAMESPACE_PREFIX = "qm";
	/**
	 * Prefixes are only labels chosen when writing a document. XML and RDF readers match on the
	 * namespace URI, so a document that binds another prefix to the same URI means the same thing,
	 * and code reading input should not rely on these prefix strings.
	 */
	public final static String PROCESS_QM_NAMESPACE_PREFIX = "qm_process";
	public final static String DC_NAMESPACE_PREFIX = "dcterms";
	public final static String RDF_NAMESPACE_PREFIX = "rdf";
	public final static String RDFS_NAMESPACE_PREFIX = "rdfs";
	public final static String OSLC_QM_NAMESPACE_PREFIX = "oslc_qm";
	public final static String OSLC_CONFIG_NAMESPACE_PREFIX = "oslc_config";
	public final static String OWL_NAMESPACE_PREFIX = "owl";
	public final static String PROCESS_PREFIX = "process"; //$NON-NLS-1$
	
	/**
	 * Holds the same text as REQUEST_TYPE_SCHEMA, just as METADATA_VALUE_UUID holds the same text
	 * as REQUEST_TYPE_UUID. Equal strings cannot be told apart by equals, and two such constants
	 * cannot both be case labels in one switch on a string, because the compiler rejects duplicate
	 * labels.
	 */
	public final static String METADATA_VALUE_SCHEMA = "schema"; //$NON-NLS-1$
	public final static String METADATA_VALUE_UUID = "UUID"; //$NON-NLS-1$
	/**
	 * Same text as the link relation values alternate and enclosure that the Atom format defines
	 * for its link elements.
	 */
	public final static String ALTERNATE = "alternate"; //$NON-NLS-1$
	public final static String ENCLOSURE = "enclosure"; //$NON-NLS-1$
	final static String PARAM_CALLBACK = "callback"; //$NON-NLS-1$
	final static String MODIFIED_SINCE = "modifiedSince"; //$NON-NLS-1$
	/**
	 * Parameter names are exact text. Several here are camel case, such as stripRichtextTags,
	 * strictFields, includeArchived and resolveLinkLabels, while nosteps, richtext and calmlinks
	 * are all lower case. A case-sensitive lookup of "strictfields" therefore misses
	 * REQUEST_PARAM_STRICT_FIELDS.
	 */
	final static String REQUEST_PARAM_ABBREVIATE = "abbreviate"; //$NON-NLS-1$
	final static String REQUEST_PARAM_NO_STEPS = "nosteps"; //$NON-NLS-1$
	final static String REQUEST_PARAM_RICH_TEXT = "richtext"; //$NON-NLS-1$
	final static String REQUEST_PARAM_STRIP_RICH_TEXT_TAGS = "stripRichtextTags"; //$NON-NLS-1$
	final static String REQUEST_PARAM_METADATA = "metadata"; //$NON-NLS-1$
	final static String REQUEST_PARAM_WILDCARD = "wildcard"; //$NON-NLS-1$
	final static String REQUEST_PARAM_REVISION = "revision"; //$NON-NLS-1$
	final static String REQUEST_PARAM_REDIRECT = "redirect"; //$NON-NLS-1$
	final static String REQUEST_PARAM_ALIASES = "aliases"; //$NON-NLS-1$
	final static String REQUEST_PARAM_CALM_LINKS = "calmlinks" ; //$NON-NLS-1$
	final static String REQUEST_PARAM_OSLC_LINKS = "oslclinks" ; //$NON-NLS-1$
	final static String REQUEST_PARAM_STRICT_FIELDS = "strictFields" ; //$NON-NLS-1$
	final static String REQUEST_PARAM_FIELDS = "fields" ; //$NON-NLS-1$
	final static String REQUEST_PARAM_WEB_UPLOAD = "webUpload"; //$NON-NLS-1$
	final static String REQUEST_PARAM_ETL_MODE = "etlmode"; //$NON-NLS-1$
	final static String REQUEST_PARAM_SORT = "sort"; //$NON-NLS-1$
	final static String REQUEST_PARAM_INCLUDE_ARCHIVED = "includeArchived"; //$NON-NLS-1$
	final static String REQUEST_PARAM_DWAURL = "dwaURL"; //$NON-NLS-1$
	final static String REQUEST_PARAM_DRAFT = "draft"; //$NON-NLS-1$
	final static String REQUEST_PARAM_STYLESHEET = "stylesheet"; //$NON-NLS-1$
	final static String REQUEST_PARAM_TOKEN = "token"; //$NON-NLS-1$
	final static String REQUEST_PARAM_PAGE = "page"; //$NON-NLS-1$
	final static String REQUEST_PARAM_DEFECT_LINKED_STEPS = "defectlinkedsteps"; //$NON-NLS-1$
	final static String REQUEST_PARAM_REQUIREMENT_LINKED_STEPS = "requirementlinkedsteps"; //$NON-NLS-1$
	final static String REQUEST_PARAM_PDF_MODE = "pdfmode"; //$NON-NLS-1$
	final static String REQUEST_PARAM_RESOLVE_LINK_LABEL = "resolveLinkLabels"; //$NON-NLS-1$
	final static String RICHTEXT_MAX_LENGTH = "richtext.maxlength"; //$NON-NLS-1$
	public final static String REQUEST_PARAM_NAMESPACE_CLEAN_MODE = "nscleanmode"; //$NON-NLS-1$
	/**
	 * Query-parameter name for a configuration context. HTTP_HEADER_OSLC_CONFIGURATION_CONTEXT
	 * below names the header, and the two strings differ, so a lookup under one name does not find
	 * a value sent under the other.
	 */
	public final static String REQUEST_PARAM_OSLC_CONFIG_CONTEXT = "oslc_config.context"; //$NON-NLS-1$
	public final static String REQUEST_PARAM_INCLUDE_TESTPLAN_PHASES = "includeTestPlanPhases";
	
	/**
	 * REQUEST_TYPE_PROJECT and REQUEST_TYPE_PROJECTS differ only by a trailing s. A
	 * startsWith("project") test accepts both, so telling them apart needs an exact comparison.
	 */
	public final static String REQUEST_TYPE_HISTORY = "history"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_SCHEMA = "schema"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_ATTACHMENT = "attachment"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_PROJECT = "project"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_PROJECTS = "projects"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_SETTINGS = "settings"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_RESOURCES = "resources"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_JSON = "json"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_UUID = "UUID"; //$NON-NLS-1$
	public final static String REQUEST_TYPE_DESCENDING = "descending"; //$NON-NLS-1$
	
	final static String HISTORY_QUERY_PARM_RESOURCE_ID = "resourceId"; //$NON-NLS-1$
	/**
	 * The text equals RDF_NAMESPACE followed by RESOURCE_ATTRIBUTE_ABOUT, which is the full name
	 * of rdf:about. It is written as a separate literal, so changing either of those constants
	 * leaves this one as it is.
	 */
	final static String HISTORY_QUERY_PARM_JRS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#about"; //$NON-NLS-1$ 
	final static String HISTORY_QUERY_PARM_JRS_TOMCAT = "http:/www.w3.org/1999/02/22-rdf-syntax-ns#about"; //$NON-NLS-1$ 
	
	
	//resource attribute strings
	public final static String RESOURCE_ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	/**
	 * Same text as ATOM_ELEMENT_ID, so a lookup keyed by either finds the same entry.
	 */
	public final static String RESOURCE_ATTRIBUTE_TITLE = "title"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_SUMMARY = "summary"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_UPDATED = "updated"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXTENSIONS = "extensions"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_STATE = "state"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_STATE_ID = "stateid"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_AUTHOR_ID = "authorid"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CREATOR = "creator" ; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_USER_ID = "userid"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_OWNER_ID = "ownerid"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_OWNER = "owner"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ITERATION = "iteration"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_PARENT_ITERATION = "parentIteration"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_LOCKED = "locked"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_SUSPECT_STATUS = "suspectStatus"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_HREF = "href"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_IDENTIFIER = "identifier"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ABOUT = "about"; //$NON-NLS-1$
	/**
	 * Four separate creation names start here: creationDate, creationtime, createDate and created.
	 * They differ in wording and case, so under equals each matches only itself.
	 */
	public final static String RESOURCE_ATTRIBUTE_CREATION_DATE = "creationDate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CREATIONTIME = "creationtime"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CREATE_DATE = "createDate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CREATED = "created"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ALIAS = "alias"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTDATAROWS = "testdatarows"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_WEB_ID = "webId"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_APPROVAL_STATE = "approvalstate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_MACHINE = "machine"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_BUILD_ID = "buildid"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ITERATIONS = "iterations"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_LOG = "log"; //$NON-NLS-1$
	/**
	 * RESOURCE_ATTRIBUTE_START_TIME is "starttime" and RESOURCE_ATTRIBUTE_STARTTIME is
	 * "startTime", and the two end-time names pair up the same way.
	 * "starttime".equals("startTime") is false while equalsIgnoreCase is true, so the comparison
	 * used decides whether the two are treated as one name.
	 */
	public final static String RESOURCE_ATTRIBUTE_START_TIME = "starttime"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_STARTTIME = "startTime"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_END_TIME = "endtime"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ENDTIME = "endTime"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ISCURRENT = "isCurrent"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_PASSED = "pointspassed"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_FAILED = "pointsfailed"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_ATTEMPTED = "pointsattempted"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_BLOCKED = "pointsblocked"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_INCONCLUSIIVE = "pointsinconclusive"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_PERM_FAILED = "pointspermfailed"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_POINTS_DEFERRED = "pointsdeferred"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_WEIGHT = "weight"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_PROCESS_STATE = "processState"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_TOTAL = "testcasestotal"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_PASSED = "testcasespassed"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_FAILED = "testcasesfailed"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_BLOCKED = "testcasesblocked"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_INCONCLUSIVE = "testcasesinconclusive"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_IN_PROGRESS = "testcasesinprogress"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_NOT_STARTED = "testcasesnotstarted"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_INCOMPLETE = "testcasesincomplete"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_PARTIALLY_BLOCKED = "testcasespartiallyblocked"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_ERROR = "testcaseserror"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_PERM_FAILED = "testcasespermfailed"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_DEFERRED = "testcasesdeferred"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTCASES_PAUSED = "testcasespaused"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_FREQUENCY = "frequency"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_LEGACY_DATA = "legacydata"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_NOTES = "notes"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_PRIORITY = "priority"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ESTIMATE = "estimate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TIMESPENT = "timeSpent"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TAGS = "tags"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_REGRESSION = "regression"; //$NON-NLS-1$
    public final static String RESOURCE_ATTRIBUTE_SEQUENTIAL_EXECUTION = "sequentialExecution"; //$NON-NLS-1$
    public final static String RESOURCE_ATTRIBUTE_PASS_VARIABLES = "passVariables"; //$NON-NLS-1$
    public final static String RESOURCE_ATTRIBUTE_HALT_ON_FAILURE = "haltOnFailure"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ACTIVITY = "activity"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TRIGGER = "trigger"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_SCRIPT_TYPE = "scripttype"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXPECTED_START_DATE = "expectedStartDate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXPECTED_END_DATE = "expectedEndDate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXPECTED_DEFECTS = "expectedDefects"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXPECTED_TOTAL_POINTS = "expectedTotalPoints"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXPECTED_VALIDITY_RATE = "expectedValidityRate"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CUSTOM_1 = "custom1"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CUSTOM_2 = "custom2"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_CUSTOM_3 = "custom3"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_SHARE_PREFIX = "shareprefix"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_RELATIVE_PATH = "relativepath"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_MANAGE_ADAPTER = "manageadapter"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ADAPTER_ID = "adapterid"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_FULL_PATH = "fullpath"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_EXTERNAL_REQ_ID = "externalReqId"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_ATTACHMENT_FILE_SIZE = "fileSize"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_SUSPECT = "suspect"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_VALIDITY = "validity"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_CONTRIBUTOR= "contributor"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_TERM = "term"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_INCLUDEBUILTINVARS = "includeBuiltInVars"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_STYLESHEET = "stylesheet"; //$NON-NLS-1$
	/**
	 * Differs from RESOURCE_ATTRIBUTE_DEFAULTSCRIPT only by the capital S, so equals tells them
	 * apart but equalsIgnoreCase does not.
	 */
	public static final String RESOURCE_ATTRIBUTE_DEFAULT_SCRIPT = "defaultscript"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_POSITION = "position"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_LINK = "link"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_MODIFIED = "modified"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_INTERNAL_ID = "internalId"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_VISIBLE_ID = "visibleId"; //$NON-NLS-1$
	public static final String RESOURCE_LINK_COPIED_FROM = "copiedFrom"; //$NON-NLS-1$
	public static final String RESOURCE_LINK_COPIED_ROOT = "copiedRoot"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_PURGED = "purged"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_DEFAULTSCRIPT = "defaultScript";
	public static final String RESOURCE_ATTRIBUTE_SCRIPT= "testScript" ;
	public static final String RESOURCE_ATTRIBUTE_CHANNEL_SCRIPT= "channelscript" ;
	public static final String RESOURCE_ATTRIBUTE_USED_KEYWORDS = "usedKeywords";
	
	public final static String RESOURCE_ATTRIBUTE_TESTCASE_STATE_AT_EXECUTION = "testcasestateatexecution"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTPLAN_STATE_AT_EXECUTION = "testplanstateatexecution"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTSCRIPT_STATE_AT_EXECUTION = "testscriptstateatexecution"; //$NON-NLS-1$
	public final static String RESOURCE_ATTRIBUTE_TESTSUITE_STATE_AT_EXECUTION = "testsuitestateatexecution"; //$NON-NLS-1$
	public static final String RESOURCE_ATTRIBUTE_ESIGNATURE = "esignatures"; 
	public final static String RESOURCE_ATTRIBUTE_PROVIDER = "provider"; 

	// technical debt attributes
	public static final String RESOURCE_ATTRIBUTE_RESOLUTION = "resolution";
	public static final String RESOURCE_ATTRIBUTE_RESOLVED_TIME = "resolvedtime";
	public static final String RESOURCE_ATTRIBUTE_RESOLVER_ID = "resolverid";
	public static final String RESOURCE_ATTRIBUTE_SEVERITY = "severity";
	public static final String RESOURCE_ATTRIBUTE_FILED_AGAINST = "filedagainst";
	public static final String RESOURCE_ATTRIBUTE_PLANNED_FOR = "plannedfor";
	public static final String RESOURCE_ATTRIBUTE_DUE_DATE = "duedate";
	public static final String RESOURCE_ATTRIBUTE_CHANGE_STATES = "changestates";	
	public static final String RESOURCE_ATTRIBUTE_EMAIL_ADDRESS = "emailaddress"; 
	public static final String RESOURCE_ATTRIBUTE_INSTRUCTION = "instruction"; 
	public static final String RESOURCE_ATTRIBUTE_WORK_AVAILABLE = "workavailable"; 
	public static final String RESOURCE_ATTRIBUTE_EXTERNAL_ID = "externalId"; 
	public static final String RESOURCE_ATTRIBUTE_DURATION = "duration";
	public static final String RESOURCE_ATTRIBUTE_NEXT_TRIGGER_DATE = "nextTriggerDate";
	public static final String RESOURCE_ATTRIBUTE_SETTINGS_IDS = "settingsids"; 
	public static final String RESOURCE_ATTRIBUTE_OSLCCONFIGURATION = "oslcconfiguration";
	public static final String RESOURCE_ATTRIBUTE_CAPABILITY = "capability"; 
	public static final String RESOURCE_ATTRIBUTE_HOSTNAME = "hostname";
	public static final String RESOURCE_ATTRIBUTE_POLLING_INTERVAL = "pollinginterval";
	public static final String RESOURCE_ATTRIBUTE_LAST_HEARTBEAT = "lastheartbeat";
	/**
	 * The lower-case ipaddress, macaddress and fqdn here are separate strings from ipAddress,
	 * primaryMacAddress and fullyQualifiedDomainName further down. A value stored under one name
	 * is not found under the other.
	 */
	public static final String RESOURCE_ATTRIBUTE_IP_ADDRESS = "ipaddress";
	public static final String RESOURCE_ATTRIBUTE_MAC_ADDRESS = "macaddress";
	public static final String RESOURCE_ATTRIBUTE_FQDN = "fqdn";
	public static final String RESOURCE_ATTRIBUTE_INSTRUCTIONS = "instructions";
	public static final String RESOURCE_ATTRIBUTE_PROVIDER_TYPE_ID = "providerTypeId";
	public static final String RESOURCE_ATTRIBUTE_STATUS = "status";
	public static final String RESOURCE_ATTRIBUTE_MULTI_SELECTABLE = "multiSelectable";
	public static final String RESOURCE_ATTRIBUTE_REQUIRED = "required";
	public static final String RESOURCE_ATTRIBUTE_SCOPE = "scope";
	public static final String RESOURCE_ATTRIBUTE_VALUE_SET = "valueset";
	public static final String RESOURCE_ATTRIBUTE_IS_BVT = "isBvt";
	public static final String RESOURCE_ATTRIBUTE_RUN_ON_FAILED_BUILD= "runOnFailedBuild";
	public static final String RESOURCE_ATTRIBUTE_SCHEDULE_START= "scheduleStart";
	public static final String RESOURCE_ATTRIBUTE_CHANNEL_ATTRIBUTES = "channelAttributes"; 
	public static final String RESOURCE_ATTRIBUTE_SEQUENCE_STEPS = "sequencestep";
	public static final String RESOURCE_ATTRIBUTE_OVERALL_RESULT = "overallResult";
	public static final String RESOURCE_ATTRIBUTE_EXECUTION_SEQUENCE = "executionSequence";
	public static final String RESOURCE_ATTRIBUTE_STEP_RESULT = "stepResult";
	public static final String RESOURCE_ATTRIBUTE_IS_RUNNING = "isRunning";
	public static final String RESOURCE_ATTRIBUTE_DEFAULT_VALUE = "defaultValue";
	public static final String RESOURCE_ATTRIBUTE_EVALUATOR_ID = "evaluatorId";
	public static final String RESOURCE_ATTRIBUTE_OPERATOR = "operator";
	public static final String RESOURCE_ATTRIBUTE_TARGET_VALUE = "targetValue";
	/**
	 * Same text as CGI_PARAM_VAL_PROPERTIES.
	 */
	public static final String RESOURCE_ATTRIBUTE_PROPERTIES= "properties";
	public static final String RESOURCE_ATTRIBUTE_REQUESTER = "requester";
	public static final String RESOURCE_ATTRIBUTE_CONFIRMATION_DATE = "confirmationDate";
	public static final String RESOURCE_ATTRIBUTE_COMMENTS = "comments"; 
	public static final String RESOURCE_ATTRIBUTE_FULFILLER = "fulfiller";
	public static final String RESOURCE_ATTRIBUTE_RESERVED_BY = "reservedBy";
	public static final String RESOURCE_ATTRIBUTE_RESERVED_FOR = "reservedFor";
	public static final String RESOURCE_ATTRIBUTE_RESERVE_FROM = "reserveFrom";
	public static final String RESOURCE_ATTRIBUTE_RESERVE_TO = "reserveTo";
	public static final String RESOURCE_ATTRIBUTE_REQUEST_TYPE = "requestType";
	public static final String RESOURCE_ATTRIBUTE_SECTIONS = "sections";
	public static final String RESOURCE_ATTRIBUTE_SELECTED_ADAPTER_ID = "selectedAdapterId";
	public static final String RESOURCE_ATTRIBUTE_PROGRESS= "progress";
	public static final String RESOURCE_ATTRIBUTE_TAKEN= "taken";
	
	public static final String RESOURCE_ATTRIBUTE_MANAGED_BY_ADAPTER="managedbyadapter";
	public static final String RESOURCE_ATTRIBUTE_UUID_IDENTIFIER = "uuidIdentifier";
	public static final String RESOURCE_ATTRIBUTE_EXTERNAL_IDENTIFIER = "externalIdentifier";
	public static final String RESOURCE_ATTRIBUTE_PROPERTY = "property";
	/**
	 * Same text as CGI_PARAM_VAL_TDM and RESOURCE_ATTRIBUTE_TDM's CGI counterpart value, so an
	 * equals test cannot tell which of them produced a given "tdm".
	 */
	public static final String RESOURCE_ATTRIBUTE_TDM = "tdm";
	public static final String RESOURCE_ATTRIBUTE_MEMORY = "memory";
	public static final String RESOURCE_ATTRIBUTE_IPADDRESS = "ipAddress";
	public static final String RESOURCE_ATTRIBUTE_SYSTEM_ID = "systemId";
	public static final String RESOURCE_ATTRIBUTE_PRIMARY_MAC_ADDRESS = "primaryMacAddress";
	public static final String RESOURCE_ATTRIBUTE_ADMINISTRATIVE_STATUS = "administrativeStatus";
	public static final String RESOURCE_ATTRIBUTE_OPERATIONAL_STATUS = "operationalStatus";
	public static final String RESOURCE_ATTRIBUTE_FULLY_QUALIFIED_DOMAIN_NAME = "fullyQualifiedDomainName";
	public static final String RESOURCE_ATTRIBUTE_OS_TYPE = "osType";
	public static final String RESOURCE_ATTRIBUTE_OS_LOCALE = "osLocale";
	public static final String RESOURCE_ATTRIBUTE_OS_KERNEL_WIDTH = "osKernelWidth";
	public static final String RESOURCE_ATTRIBUTE_CPU_SPEED = "cpuSpeed";
	public static final String RESOURCE_ATTRIBUTE_CPU_ARCHITECTURE = "cpuArchitecture";
	public static final String RESOURCE_ATTRIBUTE_CPU_ARCHITECTURE_WIDTH = "cpuArchitectureWidth";
	public static final String RESOURCE_ATTRIBUTE_CPU_MANUFACTURER = "cpuManufacturer";
	public static final String RESOURCE_ATTRIBUTE_CPU_TYPE = "cpuType";
	public static final String RESOURCE_ATTRIBUTE_DISK_SPACE = "diskspace";
	public static final String RESOURCE_ATTRIBUTE_IMAGE_TYPE = "imageType";
	public static final String RESOURCE_ATTRIBUTE_VM_FILE = "vmFile";
	public static final String RESOURCE_ATTRIBUTE_VM_TOOL_USED = "vmToolUsed";
	public static final String RESOURCE_ATTRIBUTE_SOFTWARE = "software";
	public static final String RESOURCE_ATTRIBUTE_IS_EXPIREABLE = "isExpireable";
	public static final String RESOURCE_ATTRIBUTE_EXPIRATION_DATE = "expirationdate";
	public static final String RESOURCE_ATTRIBUTE_LONG_DESCRIPTION = "longdescription";
	public static final String RESOURCE_ATTRIBUTE_TOPOLOGY = "topology";
	public static final String RESOURCE_ATTRIBUTE_REVIEW_STATUS = "reviewStatus";
	public static final String RESOURCE_ATTRIBUTE_EXTERNAL_TAG = "externalTag";
	public static final String RESOURCE_ATTRIBUTE_CUSTOM_ATTRIBUTES = "customAttributes";
	public static final String RESOURCE_ATTRIBUTE_CONFIGURATION_TYPE = "congifurationType";
	public static final String RESOURCE_ATTRIBUTE_UUID = "uuid";
	/**
	 * Same text as STRUCTURAL_FEATURE_NAME_EXECUTION_ELEMENT_RESULT_RESULT.
	 */
	public static final String RESOURCE_ATTRIBUTE_RESULT= "result";
	public static final String RESOURCE_ATTRIBUTE_STEP_RESULT_INDEX= "stepIndex";
	public static final String RESOURCE_ATTRIBUTE_EXPECTED_RESULT = "expectedResult";
	public static final String RESOURCE_ATTRIBUTE_ACTUAL_RESULT = "actualResult";
	public static final String RESOURCE_ATTRIBUTE_EXECUTION_STEP_TYPE = "stepType";
	public static final String RESOURCE_ATTRIBUTE_COMMENT= "comment";
	public static final String RESOURCE_ATTRIBUTE_COMPARE = "compare";
	public static final String RESOURCE_ATTRIBUTE_EXECUTIN_STEP_ATTACHMENT = "stepAttachment";
	public static final String RESOURCE_ATTRIBUTE_EXECUTION_RESULT = "executionResult"; 
	
	public static final String RESOURCE_ATTRIBUTE_SNAPSHOT = "snapshot";
	public static final String RESOURCE_ATTRIBUTE_ISVERSIONOF = "isVersionOf";
	public static final String RESOURCE_ATTRIBUTE_SAME_AS = "sameAs";
	public static final String RESOURCE_ATTRIBUTE_EXTERNAL_URI = "externalURI";
	/**
	 * These three values begin with a capital letter, unlike almost every other attribute value
	 * here, so "stream" or "baseline" in lower case do not equal them.
	 */
	public static final String RESOURCE_ATTRIBUTE_STREAM = "Stream";
	public static final String RESOURCE_ATTRIBUTE_BASELINE = "Baseline";
	public static final String RESOURCE_ATTRIBUTE_UNKOWN = "Unknown";
	
	
	public static final String RTC_DEFECT_VIEW_TYPE = "rtcdefectView"; 
	public static final String DEFECT_VIEW_TYPE = "defectView"; 
	public static final String EXECUTION_RESULT_DEFECT_REL = "affectedBy"; 
	
	// resource link strings
	public final static String RESOURCE_LINK_APPROVALS = "approvals"; //$NON-NLS-1$
	/**
	 * "attachment" is also the text of REQUEST_TYPE_ATTACHMENT and the code of
	 * ResourceType.ATTACHMENT. Each is written as its own literal, so renaming one leaves the
	 * others as they are.
	 */
	public final static String RESOURCE_LINK_ATTACHMENT = "attachment"; //$NON-NLS-1$
	/**
	 * Singular and plural differ by one trailing letter; only the singular matches the code of
	 * ResourceType.BLOCKING_DEFECT.
	 */
	public final static String RESOURCE_LINK_BLOCKING_DEFECT = "blockingdefect";
	public final static String RESOURCE_LINK_BLOCKING_DEFECTS = "blockingdefects";
	public final static String RESOURCE_LINK_CONFIGURATION = "configuration"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_DATAPOOL = "datapool"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_DEFECT = "defect"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_EXECUTION_RESULT = "executionresult"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_EXECUTION_SCRIPT = "executionscript"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_EXECUTION_SEQUENCE = "executionsequence"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_EXECUTION_SEQUENCE_RESULT = "executionsequenceresult"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_KEYWORD = "keyword"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_LABRESOURCE = "labresource"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_JOB = "job"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_REMOTESCRIPT = "remotescript"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_REQUEST = "request"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_REQUIREMENT = "requirement"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_SUITE_EXECUTION_RECORD = "suiteexecutionrecord"; //$NON-NLS-1$
	/**
	 * "team-area" with a hyphen, RESOURCE_LINK_TEAMAREA's "teamarea" and "legacyTeamArea" are
	 * three distinct strings, so each needs its own comparison.
	 */
	public final static String RESOURCE_LINK_TEAM_AREA = "team-area"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_LEGACY_TEAMAREA = "legacyTeamArea"; 
	/**
	 * Each ResourceType code below has the same text as one RESOURCE_LINK_ constant, for example
	 * "testcase" here and ResourceType.TEST_CASE. The enum repeats the literals instead of
	 * referring to these fields, so a change made in one place does not carry over to the other.
	 */
	public final static String RESOURCE_LINK_TESTCASE = "testcase"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_TESTPHASE = "testphase"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_TESTPLAN = "testplan"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_TEST_SCRIPT = "testscript"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_TESTSUITE = "testsuite"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_WORK_ITEM = "workitem"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_DEVELOPMENT_PLAN = "developmentplan"; //$NON-NLS-1$
	public static final String RESOURCE_LINK_REQUIREMENT_SET = "requirementset"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_SUITE_ELEMENTS = "suiteelements";
	public final static String RESOURCE_LINK_SUITE_ELEMENT = "suiteelement";
	public final static String RESOURCE_LINK_EXECUTION_WORK_ITEM= "executionworkitem"; 

	public final static String RESOURCE_LINK_TEMPLATE = "template"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_CATEGORY = "category"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_OBJECTIVES = "objectives"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_PLATFORM_COVERAGE = "platformcoverage"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_RISK = "risk"; //$NON-NLS-1$
	/**
	 * Same text as RESOURCE_ATTRIBUTE_CUSTOM_ATTRIBUTES. The singular customAttribute on the next
	 * line is a different string.
	 */
	public final static String RESOURCE_LINK_CUSTOM_ATTRIBUTES = "customAttributes";
	public final static String RESOURCE_LINK_CUSTOM_ATTRIBUTE = "customAttribute";
	
	
	public final static String RESOURCE_LINK_PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	public static final String RESOURCE_LINK_OSLC_CONFIGURATION = "OSLCConfiguration"; //$NON-NLS-1$
	public final static String RESOURCE_LINK_CHILD_PLAN= "childplan"; 
	
	public final static String RESOURCE_LINK_VARIABLES= "variables"; 
	public final static String RESOURCE_LINK_EXECUTIONVARIABLES = "executionvariables"; 
	public final static String RESOURCE_LINK_INPUTPARAMS= "inputParameter"; 
	 
	public final static String RESOURCE_LINK_RECORD_SELECTION_CRITERIA= "recordselectioncriteria"; 
 
	public final static String RESOURCE_LINK_TESTCASE_RECORD_SELECTION_CRITERIA= "testcaserecordselection";
	public final static String RESOURCE_LINK_TESTSUITELOG= "testsuitelog";
	/**
	 * Same text as STRUCTURAL_FEATURE_NAME_EXECUTION_RESULT_STEP_RESULTS.
	 */
	public final static String RESOURCE_LINK_STEP_RESULTS = "stepResults";
	
	
	public final static String RESOURCE_LINK_PHASE= "phase"; 
	public static final String RESOURCE_LINK_CURRENT_EXECUTION_RESULT = "currentexecutionresult"; 
	public static final String RESOURCE_LINK_CURRENT_TEST_SUITE_LOG = "currenttestsuitelog"; 

	public final static String RESOURCE_LINK_STEPS = "steps";
	public final static String RESOURCE_LINK_TASKS = "tasks";
	
	public final static String RESOURCE_LINK_CONFIGURATION_PARTS = "configurationParts";
	public final static String RESOURCE_LINK_COM_IBM_RATIONAL_TEST_LM_CONFIG_LRDID = "com.ibm.rational.test.lm.config.lrdid";
	public final static String RESOURCE_LINK_DETAIL = "detail";
	public final static String RESOURCE_LINK_KEY_DATES = "keydates";
	public final static String RESOURCE_LINK_ESTIMATION = "estimation";
	public final static String RESOURCE_LINK_TESTCELL= "testcell";
	public final static String RESOURCE_LINK_CONTRIBUTIONS= "contributions";
	public final static String RESOURCE_LINK_RELATED_CHANGE_REQUEST= "relatedChangeRequest";
	public static final String RESOURCE_LINK_CHANNEL = "channel";
	public static final String RESOURCE_LINK_RUNSONDEPLOYMENT = "runsOnDeployment";
	public static final String RESOURCE_LINK_EXECUTEDONDEPLOYMENT = "executedOnDeployment";
	public static final String RESOURCE_LINK_TESTEDBY = "testedby";
	public static final String RESOURCE_LINK_TEST_CASE_NAME = "testCaseName";
	
	
	public static final String RESOURCE_LINK_LAST_PASSED_EXECUTION_RESULT = "lastpassedexecutionresult";
	public static final String RESOURCE_LINK_LAST_FAILED_EXECUTION_RESULT = "lastfailedexecutionresult";
	public static final String RESOURCE_LINK_LAST_PASSED_TEST_SUITE_LOG = "lastpassedtestsuitelog";
	public static final String RESOURCE_LINK_LAST_FAILED_TEST_SUITE_LOG = "lastfailedtestsuitelog";
	public static final String RESOURCE_LINK_SCHEDULED_JOB = "scheduledjob";
	public static final String RESOURCE_LINK_BUILD_SCHEDULE = "buildschedule";
	public static final String RESOURCE_LINK_ONE_TIME_SCHEDULE = "onetimeschedule";
	public static final String RESOURCE_LINK_DAILY_SCHEDULE = "dailyschedule";
	public static final String RESOURCE_LINK_WEEKLY_SCHEDULE = "weeklyschedule";
	public static final String RESOURCE_LINK_BUILD_RECORD = "buildrecord";
	public static final String RESOURCE_LINK_CATEGORY_TYPE = "categoryType";
	public static final String RESOURCE_LINK_DEPENDS_ON = "dependsOn";
	public static final String RESOURCE_LINK_DEFAULT_CATEGORY = "defaultCategory";
	public static final String RESOURCE_LINK_ASSOCIATED_BUILD_DEFINITION = "associatedBuildDefinition";
	public static final String RESOURCE_LINK_JOB_SCHEDULER = "jobscheduler";
	public static final String RESOURCE_LINK_ASSOCIATED_BUILD_RECORD = "associatedBuildRecord";
	public static final String RESOURCE_LINK_EXECUTION_VARIABLE = "executionvariable";
	public static final String RESOURCE_LINK_RESOURCE = "resource";
	public static final String RESOURCE_LINK_RESULT_URL = "resultURL" ;
	public static final String RESOURCE_LINK_SUITE_LOG_URL = "suiteLogURL" ;
	public static final String RESOURCE_LINK_TASK = "task";
	public static final String RESOURCE_LINK_UPDATE_URL = "updateURL" ;
	public static final String RESOURCE_LINK_RECORDING_URL = "recordingURL" ;
	/**
	 * RESOURCE_LINK_PARENT and RESOURCE_LINK_PARENT_CONFIGURATION both hold "parent", so code that
	 * receives the string cannot tell which constant it came from.
	 */
	public static final String RESOURCE_LINK_PARENT = "parent"; 
	public static final String RESOURCE_LAB_RESOURCE_GROUP = "resourcegroup";
	public final static String RESOURCE_LINK_TEAMAREA = "teamarea";
	public static final String RESOURCE_LINK_PARENT_CONFIGURATION = "parent"; //$NON-NLS-1$
	
	// extension element attributes
	public final static String ATTRIBUTE_EXTENSION_DISPLAY_NAME = "extensionDisplayName"; //$NON-NLS-1$
	public final static String ATTRIBUTE_EXTENSION_DESCRIPTION = "extensionDescription"; //$NON-NLS-1$
	/**
	 * Same text as RESOURCE_ATTRIBUTE_TYPE.
	 */
	public final static String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	/**
	 * In XML, an attribute named exactly xmlns declares the default namespace of its element and
	 * its children, so it is a namespace declaration rather than an ordinary attribute, and many
	 * parsers report it apart from other attributes.
	 */
	public final static String ATTRIBUTE_SECTION_XMLNS = "xmlns";  //$NON-NLS-1$
	public static final String SECTION_GRID = "GRID"; //$NON-NLS-1$
	/**
	 * The assembled regex is ^\s*<[^>]+extensionDisplayName\s*=, matching text that begins, after
	 * optional whitespace, with a tag whose content before the first '>' contains
	 * extensionDisplayName followed by optional spaces and '='. Without the MULTILINE flag, ^ only
	 * matches at the start of the input. The pattern has no trailing .*, so matches() fails on a
	 * whole tag, while find() or lookingAt() succeed. Example: "  <section
	 * extensionDisplayName=\"x\">" is found. "<a>extensionDisplayName=" is not, because '>' ends
	 * the run, and neither is "<extensionDisplayName=", because [^>]+ needs one character first.
	 */
	public static final Pattern EXTENSION_ELEMENT_PATTERN = 
		Pattern.compile("^\\s*<[^>]+" +ATTRIBUTE_EXTENSION_DISPLAY_NAME+"\\s*="); //$NON-NLS-1$
	/**
	 * Finds a slash followed by a parenthesized group and captures the group, brackets included,
	 * as group 1. The .* is greedy and stops only at the last ')' on the line, so
	 * "testcase/(title|state)" gives group 1 "(title|state)", but "a/(x)/(y)" gives "(x)/(y)" as
	 * one group. Because '.' does not match line terminators, a group spread over two lines is not
	 * found.
	 */
	public static final Pattern MULTIPLE_SELECTS_PATTERN = Pattern.compile("\\/(\\(.*\\))"); //$NON-NLS-1$
	/**
	 * Matches any single '|', '(' or ')', the same characters as OR_OPERATOR, LEFT_PARENTHESIS and
	 * RIGHT_PARENTHESIS. Splitting "(title|state)" with it gives "", "title", "state": the opening
	 * bracket leaves a leading empty string, while the trailing empty string after ')' is dropped
	 * by split. Adjacent delimiters produce empty tokens, so "(a||b)" gives "", "a", "", "b".
	 */
	public static final Pattern MULTIPLE_SELECTS_DELIMITER_PATTERN = Pattern.compile("\\||\\(|\\)"); //$NON-NLS-1$
	/**
	 * Matches a date-time of the shape YYYY-MM-DDThh:mm:ss, with an optional leading minus and
	 * optional fraction. It is followed by one space and a four-digit offset written with or
	 * without a colon, such as "hh:mm" or "hhmm". The XML Schema dateTime type does not accept
	 * this text, because an offset must be Z or start with + or -. Group 1 holds the date-time,
	 * group 2 its fraction, group 3 the space and group 4 the offset digits, so a caller can
	 * rebuild the text from the groups. The regex is unanchored, so find() locates it inside
	 * longer text.
	 */
	public static final Pattern INVALID_XML_DATE_TIME_PATTERN = Pattern.compile("(\\-?\\d{4}\\-\\d{2}\\-\\d{2}T\\d{2}\\:\\d{2}\\:\\d{2}(\\.\\d+)?)( )(\\d{2}\\:?\\d{2})"); //$NON-NLS-1$
	
	// relationship Types
	public static final String RELATIONSHIP_TRACKED_BY = "trackedBy"; //$NON-NLS-1$
	public static final String RELATIONSHIP_VALIDATES = "validates"; //$NON-NLS-1$
	public static final String RELATIONSHIP_TESTS = "tests"; //$NON-NLS-1$
	
	// rdf readers/writers
	public final static String RDF_WRITER_XML = "RDF/XML"; //$NON-NLS-1$
	/**
	 * "RDF/XML-ABBREV" begins with "RDF/XML", so a startsWith test on RDF_WRITER_XML also accepts
	 * the abbreviated form, while equals keeps them apart.
	 */
	public final static String RDF_WRITER_ABBREV = "RDF/XML-ABBREV"; //$NON-NLS-1$
	public final static String RDF_WRITER_TURTLE = "TURTLE"; //$NON-NLS-1$
	public final static String RDF_PROPERTY_SHOW_XML_DECLARATION = "showXmlDeclaration"; //$NON-NLS-1$
	
	// atom elements
	public static final String ATOM_ELEMENT_ENTRY = "entry"; //$NON-NLS-1$
	/**
	 * Local names of elements in ATOM_NAMESPACE. Matching a parsed element needs both namespace
	 * and local name, since plain id or content elements can occur in other namespaces.
	 */
	public static final String ATOM_ELEMENT_CONTENT = "content"; //$NON-NLS-1$
	public static final String ATOM_ELEMENT_ID = "id"; //$NON-NLS-1$

	
	/**
	 * The text is the package of this interface followed by IIntegrationService, written as a
	 * literal rather than derived from a class object. Renaming or moving that type therefore does
	 * not update this string.
	 */
	public final static String INTEGRATION_SERVICE_NAME = "com.ibm.rqm.integration.service.IIntegrationService"; //$NON-NLS-1$

	/**
	 * Ends with a colon and no space. TEMPLATE_TEXT_ERROR_MESSAGE and TEMPLATE_HTML_ERROR_MESSAGE
	 * repeat this text as their own literals rather than referring to this field, so editing it
	 * leaves them unchanged.
	 */
	public static final String FILE_UPLOAD_RESPONSE_PREFIX = "File Upload Response:"; //$NON-NLS-1$
	
	// URI scheme prefixes
	public final static String REQPRO_PREFIX = "reqpro"; //$NON-NLS-1$
	/**
	 * REQPRO_SECURED_PREFIX begins with REQPRO_PREFIX, so a startsWith(REQPRO_PREFIX) test is also
	 * true for secured values. Checking the longer prefix first is the only way startsWith can
	 * separate them.
	 */
	public final static String REQPRO_SECURED_PREFIX = "reqprohttps"; //$NON-NLS-1$
	public final static String SRC_ID_PREFIX_DOORS = "doors"; //$NON-NLS-1$

	// Encodings and URI prefixes
	public final static String UTF8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * UTF8, UTF16BE and UTF16LE are charsets every Java platform must support, as listed in
	 * java.nio.charset.StandardCharsets. The two UTF-32 names are not in that guaranteed set, so
	 * Charset.forName on them can throw UnsupportedCharsetException on a runtime without them.
	 */
	public static final String UTF16BE = "UTF-16BE"; //$NON-NLS-1$
	public static final String UTF16LE = "UTF-16LE"; //$NON-NLS-1$
	public static final String UTF32BE = "UTF-32BE"; //$NON-NLS-1$
	public static final String UTF32LE = "UTF-32LE"; //$NON-NLS-1$
	/**
	 * "https" begins with "http", so startsWith(HTTP) is true for both schemes; only an exact
	 * comparison or a check for "http:" tells them apart.
	 */
	public static final String HTTP = "http"; //$NON-NLS-1$
	/**
	 * Ends in a colon, so an id is appended directly: prefix + "123" puts the id right after the
	 * colon. Removing the prefix needs its full length rather than the position of the first
	 * colon, because the prefix text contains two colons.
	 */
	public static final String INTERNAL_ID_PREFIX = "urn:com.ibm.rqm:"; //$NON-NLS-1$
	public static final String GENERATED_ID_PREFIX = "slug_"; //$NON-NLS-1$
	
	// Characters and Strings
	public static final String WILDCARD = "*"; //$NON-NLS-1$
	public static final String SPACE = " "; //$NON-NLS-1$
	/**
	 * Percent-encoded form of SPACE: 20 is the hexadecimal code of the space character, as URI
	 * syntax requires.
	 */
	public static final String URI_ENCODED_SPACE = "%20"; //$NON-NLS-1$
	/**
	 * Lower case only. Boolean.parseBoolean ignores case and returns false for null or any other
	 * text, so "TRUE" parses as true even though "TRUE".equals(LOWER_CASE_TRUE) is false.
	 */
	public static final String LOWER_CASE_TRUE = "true"; //$NON-NLS-1$
	public static final String LOWER_CASE_FALSE = "false";  //$NON-NLS-1$
	public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
	/**
	 * The same three characters MULTIPLE_SELECTS_DELIMITER_PATTERN splits on. Joining
	 * LEFT_PARENTHESIS + "a" + OR_OPERATOR + "b" + RIGHT_PARENTHESIS gives "(a|b)", which that
	 * pattern splits back into "", "a", "b". Used as regex text rather than through the compiled
	 * patterns, each of the three needs escaping, since all three are regex metacharacters.
	 */
	public static final String OR_OPERATOR = "|"; //$NON-NLS-1$
	public static final String LEFT_PARENTHESIS = "("; //$NON-NLS-1$
	public static final String RIGHT_PARENTHESIS = ")"; //$NON-NLS-1$
	
	// Section prefix
	public static final String OOTB_SECTION_PREFIX = "com.ibm.rqm"; //$NON-NLS-1$
	/**
	 * The two keyword prefixes join a fixed editor-section prefix with DYNAMIC_SECTION_PREFIX or
	 * DYNAMIC_GRID_PREFIX. "dynamicSection_" and "dynamicGridSection_" already differ at their
	 * eighth character, so neither prefix is a prefix of the other. Both joined values also begin
	 * with OOTB_SECTION_PREFIX, so a startsWith test on that alone accepts dynamic sections too.
	 */
	public static final String DYNAMIC_SECTION_PREFIX = "dynamicSection_"; //$NON-NLS-1$
	public static final String DYNAMIC_KEYWORD_SECTION_PREFIX = "com.ibm.rqm.planning.editor.section."+DYNAMIC_SECTION_PREFIX; //$NON-NLS-1$
	public static final String DYNAMIC_GRID_PREFIX = "dynamicGridSection_"; //$NON-NLS-1$
	public static final String DYNAMIC_KEYWORD_GRID_PREFIX = "com.ibm.rqm.planning.editor.section."+DYNAMIC_GRID_PREFIX; //$NON-NLS-1$

	
	// HTTP header strings
	public static final String CONTENT_LOCATION = "Content-Location"; //$NON-NLS-1$
	/**
	 * HTTP header field names are case-insensitive, so a header received as "content-length" fails
	 * an equals test against CONTENT_LENGTH, and equalsIgnoreCase is needed for a reliable match.
	 */
	public static final String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$
	public static final String HTTP_HEADER_LOCATION = "Location"; //$NON-NLS-1$
	public static final String HTTP_HEADER_ACCEPT = "Accept"; //$NON-NLS-1$
	
	// XPath Strings
	public static final String XPATH_ATTRIBUTE_PREFIX = "@"; //$NON-NLS-1$
	
	// Shared document (attachment) related string
	public static final String PATH_RESOURCES = "resources"; //$NON-NLS-1$
	/**
	 * Used as a regular expression, as in String.split(PATH_DOT), a bare "." matches every
	 * character and yields no tokens. Pattern.quote(PATH_DOT) or a literal character search treats
	 * it as a dot.
	 */
	public static final String PATH_DOT = "."; //$NON-NLS-1$
	
	// Planning editor section ids
	public static final String SECTION_ID_NORMATIVE_INFORMATIVE = "com.ibm.rqm.planning.editor.section.planNormativeInformative"; //$NON-NLS-1$
	public static final String SECTION_ID_RESOURCES = "com.ibm.rqm.planning.editor.section.planResources"; //$NON-NLS-1$
	
	//Section Ids for Case requirement links and plan requirement links
	public static final String SECTION_ID_PLAN_REQUIREMENT_COLLECTION = "com.ibm.rqm.defects.web.RmColLinks"; //$NON-NLS-1$
	public static final String SECTION_ID_CASE_REQUIREMENT_LINK = "com.ibm.rqm.defects.web.RmLinks"; //$NON-NLS-1$
	
	public static final String UNASSIGNED_CONTRIBUTOR_ITEM_ID = "_YNh4MOlsEdq4xpiOKg5hvA"; //$NON-NLS-1$
	
	// misc
	public static final String SCHEMA_LOCATION = "schemaLocation"; //$NON-NLS-1$
	/**
	 * Both defaults are 0 and both are long, so they compare equal, and a span built from the two
	 * defaults has zero length.
	 */
	public static final long DEFAULT_START_TIME = 0;
	public static final long DEFAULT_END_TIME = 0;
	
	//! Cgi settings
	public final static String CGI_PARAM_NAME_FORMAT = "format"; //$NON-NLS-1$
	/**
	 * The value strings are lower case while the matching CgiStyle constants are upper case.
	 * CGI_PARAM_VAL_TDM and CGI_PARAM_VAL_PROPERTIES hold the same text as RESOURCE_ATTRIBUTE_TDM
	 * and RESOURCE_ATTRIBUTE_PROPERTIES.
	 */
	public final static String CGI_PARAM_VAL_TDM = "tdm"; //$NON-NLS-1$
	public final static String CGI_PARAM_VAL_SIMPLE = "simple"; //$NON-NLS-1$
	public final static String CGI_PARAM_VAL_PROPERTIES= "properties";
	
	/**
	 * CgiStyle.valueOf matches constant names exactly, so valueOf("tdm") throws
	 * IllegalArgumentException. Turning a format value such as CGI_PARAM_VAL_SIMPLE into a
	 * constant needs upper-casing first, or a comparison against name() with equalsIgnoreCase.
	 */
	public enum CgiStyle {TDM, SIMPLE,PROPERTIES}; 

	
	//provider name
	public static final String PROVIDER_NAME = "RQM"; //$NON-NLS-1$
	//provider instance
	public static final String PROVIDER_INSTANCE = "REST"; //$NON-NLS-1$

	// Mime types  
	public static final String WILDCARD_WILDCARD = "*/*"; //$NON-NLS-1$
	/**
	 * Media type and subtype names are case-insensitive in HTTP, and a Content-Type value can
	 * carry parameters. "application/xml; charset=UTF-8" therefore fails a plain equals against
	 * APPLICATION_XML; comparing only the part before ';', ignoring case, matches it.
	 */
	public static final String APPLICATION_ATOM_XML = "application/atom+xml"; //$NON-NLS-1$
	public static final String APPLICATION_JSON = "application/json"; //$NON-NLS-1$
	public static final String APPLICATION_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
	public static final String APPLICATION_XHTML_XML = "application/xhtml+xml"; //$NON-NLS-1$
	public static final String APPLICATION_XSLT_XML = "application/xslt+xml"; //$NON-NLS-1$
	public static final String APPLICATION_XML = "application/xml"; //$NON-NLS-1$
	public static final String APPLICATION_ZIP = "application/zip"; //$NON-NLS-1$
	/**
	 * Media ranges as used in Accept headers: APPLICATION_WILDCARD stands for any application
	 * subtype, TEXT_WILDCARD for any text subtype, and WILDCARD_WILDCARD for any type at all.
	 */
	public static final String APPLICATION_WILDCARD = "application/*"; //$NON-NLS-1$
	public static final String TEXT_HTML = "text/html"; //$NON-NLS-1$
	/**
	 * TEXT_JSON and APPLICATION_JSON are distinct strings, so a check for one does not accept a
	 * request or response labelled with the other.
	 */
	public static final String TEXT_JSON = "text/json"; //$NON-NLS-1$
	public static final String TEXT_XML = "text/xml"; //$NON-NLS-1$
	public static final String TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
	public static final String TEXT_WILDCARD = "text/*"; //$NON-NLS-1$
	public static final String TEXT_TURTLE = "text/turtle"; //$NON-NLS-1$
	
	// HTTP Methods
	public static final String HTTP_METHOD_GET = "GET"; //$NON-NLS-1$
	/**
	 * Unlike header names, HTTP method names are case-sensitive, so "get" does not equal
	 * HTTP_METHOD_GET. LOCK, UNLOCK and the PROPFIND method below belong to WebDAV rather than to
	 * core HTTP.
	 */
	public static final String HTTP_METHOD_PUT = "PUT"; //$NON-NLS-1$
	public static final String HTTP_METHOD_POST = "POST"; //$NON-NLS-1$
	public static final String HTTP_METHOD_DELETE = "DELETE"; //$NON-NLS-1$
	public static final String HTTP_METHOD_HEAD = "HEAD"; //$NON-NLS-1$
	public static final String HTTP_METHOD_LOCK = "LOCK"; //$NON-NLS-1$
	public static final String HTTP_METHOD_UNLOCK = "UNLOCK"; //$NON-NLS-1$
	public static final String HTTP_METHOD_SNAPSHOT = "SNAPSHOT"; //$NON-NLS-1$
	
	// Extended Methods
	public static final String HTTP_METHOD_PROPFIND = "PROPFIND"; //$NON-NLS-1$
	
	// When a client cannot send certain HTTP methods, such as UPDATE
	public static final String HTTP_METHOD_OVERRIDE = "X-Method-Override"; //$NON-NLS-1$
	
	// HTTP-Header
	public static final String HTTP_HEADER_OSLC_CORE_VERSION = "OSLC-Core-Version"; //$NON-NLS-1$
	/**
	 * Header counterpart of REQUEST_PARAM_OSLC_CONFIG_CONTEXT. Being a header name, it matches any
	 * letter case.
	 */
	public static final String HTTP_HEADER_OSLC_CONFIGURATION_CONTEXT = "Configuration-Context"; //$NON-NLS-1$
	/**
	 * In HTTP, a server returns an ETag for a representation, and a client sends that value back
	 * in If-Match so the request applies only if the resource still carries that tag. When none of
	 * the listed tags match, the server answers 412 Precondition Failed.
	 */
	public static final String HTTP_HEADER_ETAG = "ETag"; //$NON-NLS-1$
	public static final String HTTP_HEADER_IF_MATCH = "If-Match"; //$NON-NLS-1$
	/**
	 * The request header that the Atom Publishing Protocol defines for a client to suggest text
	 * for the URI of a resource it is creating.
	 */
	public static final String HTTP_HEADER_SLUG = "Slug"; //$NON-NLS-1$
	
	/**
	 * Header value sent with HTTP_HEADER_OSLC_CORE_VERSION; it is compared as the text "2.0", not
	 * as a number, so "2" does not match.
	 */
	public static final String OSLC_CORE_VERSION_2_0 = "2.0"; //$NON-NLS-1$
	
	public static final String WORK_ITEM_ID_KEY = "workItemId" ; //$NON-NLS-1$
	public static final String WORK_ITEM_STATE_GROUP_KEY = "workItemStateGroup" ; //$NON-NLS-1$
	
	// Query constants
	public final static String WORKITEM_NAME_COLUMN = "WORKITEM_NAME" ; //$NON-NLS-1$
	/**
	 * Names and values do not follow one rule: WORKITEM_NAME_COLUMN and WORKITEM_ID_COLUMN drop
	 * the _COLUMN suffix from their text, while WORKITEM_URI_COLUMN and WORKITEM_STATEGROUP_COLUMN
	 * keep it.
	 */
	public final static String WORKITEM_URI_COLUMN = "WORKITEM_URI_COLUMN" ; //$NON-NLS-1$
	public final static String WORKITEM_ID_COLUMN = "WORKITEM_ID"; //$NON-NLS-1$
	public final static String WORKITEM_STATEGROUP_COLUMN = "WORKITEM_STATEGROUP_COLUMN" ; //$NON-NLS-1$
	
	// Query constants - Resource properties
	public final static String PROPERTY_CREATOR = "Creator"; //$NON-NLS-1$
	/**
	 * These property names start with a capital letter, unlike the lower-case PROPERTY_LABEL and
	 * PROPERTY_COMMENT further down, so mixing the two groups needs care with case.
	 */
	public final static String PROPERTY_OWNER = "Owner"; //$NON-NLS-1$
	public final static String PROPERTY_APPROVAL = "Approval"; //$NON-NLS-1$
	public final static String PROPERTY_WORKITEM = "Workitem"; //$NON-NLS-1$
	public final static String PROPERTY_CALMREQUIREMENT = "CalmRequirement"; //$NON-NLS-1$
	public final static String PROPERTY_EXTREQUIREMENT = "ExternalRequirement"; //$NON-NLS-1$
	public final static String PROPERTY_RPREQUIREMENT = "ReqProRequirement"; //$NON-NLS-1$
	public final static String PROPERTY_KEYWORD = "Keyword"; //$NON-NLS-1$
	public final static String PROPERTY_ATTACHMENT = "Attachment"; //$NON-NLS-1$
	public final static String PROPERTY_CUSTOM_ATTRIBUTES = "CustomAttributes"; //$NON-NLS-1$
	public final static String PROPERTY_CUSTOM_ATTRIBUTE_VALUE = "CustomAttributeValue"; //$NON-NLS-1$
	public final static String PROPERTY_CATEGORY = "Category"; //$NON-NLS-1$
	public final static String PROPERTY_CATEGORYTYPE = "CategoryType"; //$NON-NLS-1$
	public final static String PROPERTY_TEMPLATE = "Template"; //$NON-NLS-1$
	public final static String PROPERTY_SCRIPT = "Script"; //$NON-NLS-1$
	public final static String PROPERTY_CASE = "Case"; //$NON-NLS-1$
	public final static String PROPERTY_PLAN = "Plan"; //$NON-NLS-1$
	public final static String PROPERTY_CELL= "Cell"; //$NON-NLS-1$ 

	public final static String PROPERTY_SUITE = "Suite"; //$NON-NLS-1$
	public final static String PROPERTY_LABRESOURCE = "LabResource"; //$NON-NLS-1$
	public final static String PROPERTY_EXECUTIONVARIABLEVALUE = "ExecutionVariableValue";  //$NON-NLS-1$
	public final static String PROPERTY_EXECUTIONVARIABLE = "ExecutionVariable";  //$NON-NLS-1$

	
	public static final String PLANNING_eNS_URI = "com.ibm.rqm.planning"; //$NON-NLS-1$
	
	//Script type
	public static final String MANUAL_SCRIPT_ID ="com.ibm.rqm.planning.common.scripttype.manual";//$NON-NLS-1$
	
	// OSLC Constants - Query properties
	public final static String PROPERTY_LABEL = "label"; //$NON-NLS-1$

	/**
	 * Lower case like the RDFS local names label and comment, so RDFS_NAMESPACE + PROPERTY_LABEL
	 * forms the full name of rdfs:label. PROPERTY_COMMENT has the same text as
	 * RESOURCE_ATTRIBUTE_COMMENT.
	 */
	public final static String PROPERTY_COMMENT = "comment"; //$NON-NLS-1$
	
	/**
	 * Constant names are lower case, so name() returns "workflowstate", "workflowstategroup" or
	 * "priority" exactly as written, and valueOf accepts only those lower-case forms. The constant
	 * priority shares its text with RESOURCE_ATTRIBUTE_PRIORITY.
	 */
	enum ProcessResourceType {
		workflowstate, 
		workflowstategroup,
		priority
	}; 
	
	public static final String RESOURCE_WORKFLOW_STATE = "WorkflowState"; //$NON-NLS-1$
	public static final String RESOURCE_PRIORITY = "Priority"; //$NON-NLS-1$
	
	/**
	 * Joins PROCESS_QM_NAMESPACE, which ends in a slash, with RESOURCE_WORKFLOW_STATE or
	 * RESOURCE_PRIORITY, so each result is that namespace followed directly by "WorkflowState" or
	 * "Priority". Note the capital first letters, unlike the lower-case ProcessResourceType names.
	 */
	public static final String RANGE_URI_RQM_PROCESS_WORKFLOW_STATE = PROCESS_QM_NAMESPACE + RESOURCE_WORKFLOW_STATE;
	public static final String RANGE_URI_RQM_PROCESS_PRIORITY = PROCESS_QM_NAMESPACE + RESOURCE_PRIORITY;
	
	/**
	 * Indexed placeholders {0} and {1} in the style java.text.MessageFormat fills, separated by a
	 * comma with no space. Formatting the text template with "400" and "Bad request" gives "File
	 * Upload Response:400,Bad request". The HTML template wraps the same text in html and body
	 * tags.
	 */
	public static final String TEMPLATE_TEXT_ERROR_MESSAGE = "File Upload Response:{0},{1}"; //$NON-NLS-1$ 
	public static final String TEMPLATE_HTML_ERROR_MESSAGE = "<html><body>File Upload Response:{0},{1}</body></html>"; //$NON-NLS-1$
	/**
	 * Formatting with UTF8 as argument {0} gives <?xml version="1.0" encoding="UTF-8"?>; the
	 * escaped quotes in the source are plain double quotes in the value.
	 */
	public static final String XML_DECLARATION_ENCODING = "<?xml version=\"1.0\" encoding=\"{0}\"?>"; //$NON-NLS-1$

	/**
	 * Feature names are case-sensitive and some repeat: "testCases" serves both the test plan and
	 * the requirement features. "archived", "purged", "provider", "job" and "resource" equal
	 * constants defined above, so one string can stand for several of them.
	 */
	public static final String STRUCTURAL_FEATURE_NAME_ARCHIVED = "archived";
	public static final String STRUCTURAL_FEATURE_NAME_PURGED =	"purged";
	public static final String STRUCTURAL_FEATURE_NAME_PROCESS_AREA = "processArea";
	public static final String STRUCTURAL_FEATURE_NAME_PROJECT_AREA = "projectArea";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_PLAN_TEST_CASES = "testCases";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_PLAN_TEST_SUITES = "testSuites";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_CASE_SCRIPTS = "vScripts";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEPS = "steps";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEP_TEST_CASE = "vTestCase";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEP_TEST_SCRIPT = "vScript";
	public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_RESULT_TEST_CASE = "testCase";
	public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_ELEMENT_RESULT_RESULT = "result";
	public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_EXECUTION_RECORD_RESULTS = "results";
	public static final String STRUCTURAL_FEATURE_NAME_REMOTE_SCRIPT_EXECUTION_SCRIPT = "executionScript";
	public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_RESULT_STEP_RESULTS = "stepResults";
	public static final String STRUCTURAL_FEATURE_NAME_RESOURCE_GROUP_TEAM_AREA = "teamArea";
	public static final String STRUCTURAL_FEATURE_NAME_LAB_RESOURCE_FAMILY = "family";
	public static final String STRUCTURAL_FEATURE_NAME_JOB_PROVIDER = "provider";
	public static final String STRUCTURAL_FEATURE_NAME_JOB_RESULT_JOB = "job";
	public static final String STRUCTURAL_FEATURE_NAME_RESERVATION_RESOURCE = "resource";
	public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_SEQUENCE_RESULT_EXECUTION_SEQUENCE = "executionSequence";
	public static final String STRUCTURAL_FEATURE_NAME_REQUIREMENT_TEST_CASES = "testCases";

	public static final String CONFIG_INCLUDE_REMOVED_TESTPLANS = "TestPhaseGetHandler.includeRemovedTestPlans";
	
	
	/**
	 * Ties each resource type code to a constant plus a message key for a display name. toString
	 * returns the code, and resolve maps a code back to its constant. Each of the 24 codes has the
	 * same text as one RESOURCE_LINK_ constant above, but the enum repeats the literals instead of
	 * referring to those fields.
	 */
	public enum ResourceType  {
		ATTACHMENT("attachment", "ResourceType_ATTACHMENT"), //$NON-NLS-1$ //$NON-NLS-2$
		BLOCKING_DEFECT("blockingdefect", "ResourceType_BLOCKING_DEFECT"), //$NON-NLS-1$ //$NON-NLS-2$
		BUILD_RECORD("buildrecord", "ResourceType_BUILD_RECORD"), //$NON-NLS-1$ //$NON-NLS-2$
		CONFIGURATION("configuration", "ResourceType_CONFIGURATION"), //$NON-NLS-1$ //$NON-NLS-2$
		DATAPOOL("datapool", "ResourceType_DATAPOOL"), //$NON-NLS-1$ //$NON-NLS-2$
		DEFECT("defect", "ResourceType_DEFECT"), //$NON-NLS-1$ //$NON-NLS-2$
		EXECUTION_RESULT("executionresult", "ResourceType_EXECUTION_RESULT"), //$NON-NLS-1$ //$NON-NLS-2$
		EXECUTION_SCRIPT("executionscript", "ResourceType_EXECUTION_SCRIPT"), //$NON-NLS-1$ //$NON-NLS-2$
		EXECUTION_SEQUENCE("executionsequence", "ResourceType_EXECUTION_SEQUENCE"), //$NON-NLS-1$ //$NON-NLS-2$
		EXECUTION_SEQUENCE_RESULT("executionsequenceresult", "ResourceType_EXECUTION_SEQUENCE_RESULT"), //$NON-NLS-1$ //$NON-NLS-2$
		EXECUTION_WORK_ITEM("executionworkitem", "ResourceType_EXECUTION_WORK_ITEM"), //$NON-NLS-1$ //$NON-NLS-2$
		KEYWORD("keyword", "ResourceType_KEYWORD"), //$NON-NLS-1$ //$NON-NLS-2$
		LAB_RESOURCE("labresource", "ResourceType_LAB_RESOURCE"), //$NON-NLS-1$ //$NON-NLS-2$
		REMOTE_SCRIPT("remotescript", "ResourceType_REMOTE_SCRIPT"), //$NON-NLS-1$ //$NON-NLS-2$
		REQUEST("request", "ResourceType_REQUEST"), //$NON-NLS-1$ //$NON-NLS-2$
		REQUIREMENT("requirement", "ResourceType_REQUIREMENT"), //$NON-NLS-1$ //$NON-NLS-2$
		SUITE_EXECUTION_RECORD("suiteexecutionrecord", "ResourceType_SUITE_EXECUTION_RECORD"), //$NON-NLS-1$ //$NON-NLS-2$
		TEST_CASE("testcase", "ResourceType_TEST_CASE"), //$NON-NLS-1$ //$NON-NLS-2$
		TEST_PHASE("testphase", "ResourceType_TEST_PHASE"), //$NON-NLS-1$ //$NON-NLS-2$
		TEST_PLAN("testplan", "ResourceType_TEST_PLAN"), //$NON-NLS-1$ //$NON-NLS-2$
		TEST_SCRIPT("testscript", "ResourceType_TEST_SCRIPT"), //$NON-NLS-1$ //$NON-NLS-2$
		TEST_SUITE("testsuite", "ResourceType_TEST_SUITE"), //$NON-NLS-1$ //$NON-NLS-2$
		TEST_SUITE_LOG("testsuitelog", "ResourceType_TEST_SUITE_LOG"), //$NON-NLS-1$ //$NON-NLS-2$
		WORK_ITEM("workitem", "ResourceType_WORK_ITEM"); //$NON-NLS-1$ //$NON-NLS-2$
		
		/**
		 * Lower-case code such as "testcase". It is what toString returns and the key under which
		 * initTypeMap files the constant.
		 */
		private final String type;
		/**
		 * Message key passed to Messages.getClientString. Each key is "ResourceType_" followed by
		 * the constant's name, as in "ResourceType_TEST_CASE".
		 */
		private final String humanReadType;
		
		/**
		 * An enum constructor is implicitly private, so only the constant list above creates
		 * instances.
		 */
		ResourceType( String type, String humanReadType) {
			this.type = type;
			this.humanReadType= humanReadType;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Looks the display text up through Messages.getClientString on each call, passing the
		 * stored key, and returns whatever that call returns.
		 */
		public String getHumanReadable() {
			return Messages.getClientString(this.humanReadType);
		}
		
		/**
		 * Builds the lookup map on the first call, then returns the constant for an exact,
		 * case-sensitive code. resolve("testcase") gives TEST_CASE, while "TestCase" or
		 * "TEST_CASE" give null. HashMap.get accepts null and returns null for it or for any
		 * unknown code, so callers get null rather than an exception. valueOf, by contrast, takes
		 * constant names.
		 */
		public static ResourceType resolve( String type) {
			if (typeMap == null) {
				initTypeMap();
			}
			return typeMap.get( type);
		}
		
		/**
		 * Starts as null and is filled by initTypeMap on the first resolve call. After that, every
		 * call reads the same map, and nothing in this enum changes it again.
		 */
		private static Map<String,ResourceType> typeMap = null;
		/**
		 * Synchronized on the enum class, so two threads that both see null in resolve build the
		 * map one after the other. The second one returns at the null check here, without building
		 * a new map.
		 */
		private final static synchronized void initTypeMap() {
			if (typeMap != null ) {
				return;
			}
			
			// The map is assigned to typeMap first and then filled, holding one entry per constant
			// when the loop ends.
			typeMap = new HashMap<String,ResourceType>();
			for (ResourceType t : values()) {
				// Keys come from toString, which returns the code, so the 24 distinct codes give
				// 24 entries. A new constant reusing an existing code would replace the earlier
				// entry, since put overwrites a key already present.
				typeMap.put( t.toString(), t);
			}
		}

	}
	
}
