/*
 * Holds the string, pattern and enum constants of the integration REST layer: XML namespace URIs
 * and prefixes, query-parameter and request-type tokens, resource attribute and link names, media
 * types, HTTP method and header names, and model feature names. Every field is implicitly public,
 * static and final. Each string built only from literals or such constants is a compile-time
 * constant copied into every class that reads it, so a changed value reaches those classes only
 * when they are recompiled. NEW_LINE and the four Pattern fields are computed when the interface
 * is initialized. ResourceType alone has logic: it maps each lowercase wire token back to its
 * constant through a lazily built, once-published map.
 */
package com.ibm.rqm.integration.service;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * IntegrationFrameworkConstants contains application level constants for the Integration Framework
 * REST API.
 */
public interface IntegrationFrameworkConstants
{
   /**
    * A dotted key name rather than the setting's value, so whatever reads the setting gets the
    * value separately and this text only identifies it.
    */
   public static final String REQUIREMENT_API_ENABLED = "com.ibm.rqm.requirement.api.enabled";
   
   /**
    * Read once, when the interface is first initialized, from the JVM's line.separator system
    * property; the second argument is used only when that property is absent. Because it comes
    * from a method call it is not a compile-time constant, so readers see the run-time value
    * instead of a copy inlined when they were compiled.
    */
   public static final String NEW_LINE = System.getProperty("line.separator", "\\n");

   /**
    * Exactly two space characters, so text built by repeating it n times is 2n characters wide;
    * for example, three nesting levels give six spaces.
    */
   public static final String INDENT = "  ";

   /**
    * An output-property name in the {namespace}local-name expanded form used by
    * javax.xml.transform. Under the Transformer contract, IllegalArgumentException is reserved for
    * unsupported names without a namespace, so a processor that does not know this qualified name
    * does not reject it. The indent width is passed as a separate number string alongside it.
    */
   public static final String TRANSFORMER_OUTPUT_KEY_INDENT_AMOUNT = "{http://xml.apache.org/xslt}indent-amount";

   /**
    * XML namespace names are compared as exact character strings, so the trailing '#' here, and
    * the trailing '/' or its absence on the URIs below, are part of each namespace's identity; two
    * URIs differing only in that last character name different namespaces.
    */
   public static final String RQM_NAMESPACE = "http://schema.ibm.com/rqm/2007#";

   public static final String ALM_NAMESPACE = "http://galbenia.net/xmlns/alm/v0.1/";

   public static final String ALM_QM_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/v0.1/";   

   /**
    * Built by plain concatenation onto ALM_QM_NAMESPACE, whose value already ends in '/', so the
    * segment follows that slash directly and the result has no trailing slash. All operands are
    * literals, so the result is still a compile-time constant.
    */
   public static final String EWI_NAMESPACE = ALM_QM_NAMESPACE + "executionworkitem/v0.1";
   
   /**
    * Same construction as EWI_NAMESPACE with a different final segment, so the two values share
    * all of ALM_QM_NAMESPACE and differ only after it.
    */
   public static final String ER_NAMESPACE = ALM_QM_NAMESPACE + "executionresult/v0.1";
   
   /**
    * Does not begin with ALM_QM_NAMESPACE: the qmadapter segment takes the place of that base's
    * version segment, so it is written as a literal, and unlike that base it has no trailing
    * slash. The task namespace on the next line shares the text up to the qmadapter segment and
    * inserts a task segment before its own version.
    */
   public static final String ALM_QM_ADAPTER_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/qmadapter/v0.1";   
   
   public static final String ALM_QM_ADAPTERTASK_NAMESPACE= "http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1";
   
   /**
    * Appends '#extension' straight after the trailing slash of ALM_QM_NAMESPACE, so the fragment
    * follows '/' with no separator added between them.
    */
   public static final String ALM_QM_EXTENSION_NAMESPACE = ALM_QM_NAMESPACE + "#extension";

   public static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";

   public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

   public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

   public static final String VEGA_NAMESPACE = "http://schema.ibm.com/vega/2008/";

   public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

   /**
    * A literal that starts with the full text of ALM_QM_NAMESPACE but is not built from it, so a
    * change to that constant does not carry over here. TESTSUITELOG_NAMESPACE and
    * CATALOG_NAMESPACE below follow the same pattern; CATALOG_NAMESPACE alone ends without a
    * slash.
    */
   public static final String SCRIPT_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/v0.1/testscript/v0.1/";

   public static final String TESTSUITELOG_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/";
   
   /**
    * Unlike SCRIPT_NAMESPACE, this value and EXECUTIONSCRIPT_NAMESPACE put their resource segment
    * directly after the qm segment, with no version segment between them, so neither begins with
    * ALM_QM_NAMESPACE.
    */
   public static final String REMOTESCRIPT_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/remotescript/v0.1/";
   
   public static final String EXECUTIONSCRIPT_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/executionscript/v0.1/";
   
   public static final String PROCESS_QM_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/";

   public static final String JAZZ_PROCESS_NAMESPACE= "http://galbenia.net/xmlns/prod/jazz/process/0.6/";

   /**
    * A different namespace from DC_NAMESPACE because the URI text differs, so an element in one
    * and an element in the other are distinct qualified names even when their local parts match.
    */
   public static final String DCTERMS_NAMESPACE= "http://purl.org/dc/terms/";

   public static final String CATALOG_NAMESPACE = "http://galbenia.net/xmlns/alm/qm/v0.1/catalog/v0.1";

   public static final String STYLESHEET_NAMESPACE ="http://galbenia.net/xmlns/alm/qm/styleinfo/v0.1/";
   
   /**
    * The standard XSLT namespace; a stylesheet's instruction elements are recognized only when
    * they are in exactly this namespace, whatever prefix the document binds to it.
    */
   public static final String XSLT_NAMESPACE ="http://www.w3.org/1999/XSL/Transform";

   /**
    * Ends in '#', so term URIs in this vocabulary are formed by appending a local name directly.
    * For example, this value followed by about is the same text that HISTORY_QUERY_PARM_JRS holds
    * as its own literal, and about is also the value of RESOURCE_ATTRIBUTE_ABOUT.
    */
   public static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

   public static final String OSLC_QM_NAMESPACE = "http://open-services.net/ns/qm#";   

   /**
    * Namespace prefixes are only local labels. A parser resolves a prefixed name to the URI its
    * prefix is bound to, so a document that binds a different prefix to the same URI is
    * equivalent, and these values matter only when output is written or prefixed names are built.
    */
   public static final String QM_NAMESPACE_PREFIX = "qm";   

   public static final String PROCESS_QM_NAMESPACE_PREFIX = "qm_process";   

   public static final String DC_NAMESPACE_PREFIX = "dcterms";   

   public static final String RDF_NAMESPACE_PREFIX = "rdf";   

   public static final String OSLC_QM_NAMESPACE_PREFIX = "oslc_qm";
   
   public static final String METADATA_VALUE_SCHEMA= "schema";
   
   /**
    * Same text as REQUEST_TYPE_UUID but upper case, whereas RESOURCE_ATTRIBUTE_UUID is lower case;
    * String.equals treats UUID and uuid as different tokens. Likewise METADATA_VALUE_SCHEMA and
    * REQUEST_TYPE_SCHEMA share the text schema, so a plain string test cannot tell which role such
    * a value came from.
    */
   public static final String METADATA_VALUE_UUID= "UUID";

   /**
    * These are relation values from the Atom link rel vocabulary; like ATOM_NAMESPACE they follow
    * that public format, so their spelling is fixed by it.
    */
   public static final String ALTERNATE= "alternate";

   public static final String  ENCLOSURE= "enclosure";

   public static final String  PARAM_CALLBACK = "callback";

   public static final String  MODIFIED_SINCE = "modifiedSince";
  
   /**
    * Query-parameter names from here on mix all-lowercase spellings such as nosteps and richtext
    * with camel case such as stripRichtextTags and includeArchived. Each is a distinct token, and
    * a comparison with String.equals tells nosteps from noSteps.
    */
   public static final String REQUEST_PARAM_ABBREVIATE = "abbreviate";

   public static final String REQUEST_PARAM_NO_STEPS = "nosteps";

   public static final String REQUEST_PARAM_RICH_TEXT = "richtext";
   
   /**
    * A separate parameter from richtext above; the two names share letters but neither equals the
    * other.
    */
   public static final String REQUEST_PARAM_STRIP_RICH_TEXT_TAGS = "stripRichtextTags"; 
   
   public static final String REQUEST_PARAM_METADATA = "metadata"; 
   
   public static final String REQUEST_PARAM_WILDCARD = "wildcard";

   public static final String REQUEST_PARAM_REVISION = "revision";

   public static final String REQUEST_PARAM_REDIRECT = "redirect";

   public static final String REQUEST_PARAM_ALIASES = "aliases";

   public static final String REQUEST_PARAM_CALM_LINKS = "calmlinks";

   public static final String REQUEST_PARAM_OSLC_LINKS = "oslclinks";
   
   public static final String REQUEST_PARAM_STRICT_FIELDS = "strictFields";
   
   public static final String REQUEST_PARAM_FIELDS = "fields";
   
   public static final String REQUEST_PARAM_WEB_UPLOAD = "webUpload";
   
   public static final String REQUEST_PARAM_ETL_MODE = "etlmode";
   
   public static final String  REQUEST_PARAM_SORT = "sort";
   
   public static final String  REQUEST_PARAM_INCLUDE_ARCHIVED = "includeArchived";
      
   public static final String REQUEST_PARAM_DWAURL = "dwaURL";
   
   public static final String REQUEST_PARAM_DRAFT = "draft";
   
   public static final String REQUEST_PARAM_STYLESHEET = "stylesheet";
   
   public static final String REQUEST_PARAM_TOKEN = "token";
   
   public static final String REQUEST_PARAM_PAGE = "page";
   
   public static final String REQUEST_PARAM_DEFECT_LINKED_STEPS = "defectlinkedsteps";
   
   public static final String REQUEST_PARAM_REQUIREMENT_LINKED_STEPS = "requirementlinkedsteps";
   
   public static final String REQUEST_PARAM_PDF_MODE = "pdfmode";
   
   /**
    * Unlike the names around it, this value is dotted and the constant has no REQUEST_PARAM_
    * prefix; nothing in this interface marks it as a query parameter.
    */
   public static final String RICHTEXT_MAX_LENGTH = "richtext.maxlength";
   
   public static final String REQUEST_PARAM_NAMESPACE_CLEAN_MODE = "nscleanmode";
   
   public static final String REQUEST_PARAM_INCLUDE_TESTPLAN_PHASES = "includeTestPlanPhases";

   /**
    * Request-type tokens. Several of them equal other constants here: attachment matches
    * RESOURCE_LINK_ATTACHMENT, schema matches METADATA_VALUE_SCHEMA and UUID matches
    * METADATA_VALUE_UUID, so these constants differ by role, not by text.
    */
   public static final String REQUEST_TYPE_HISTORY = "history";
   
   public static final String REQUEST_TYPE_SCHEMA = "schema";
   
   public static final String REQUEST_TYPE_ATTACHMENT = "attachment";

   public static final String REQUEST_TYPE_PROJECT = "project";
   
   public static final String REQUEST_TYPE_PROJECTS = "projects";
   
   public static final String REQUEST_TYPE_SETTINGS = "settings";
   
   public static final String REQUEST_TYPE_RESOURCES = "resources";
   
   public static final String REQUEST_TYPE_JSON = "json";
   
   public static final String REQUEST_TYPE_UUID = "UUID";
   
   public static final String REQUEST_TYPE_DESCENDING = "descending";
   
   public static final String HISTORY_QUERY_PARM_RESOURCE_ID ="resourceId";
   
   /**
    * The full text of RDF_NAMESPACE followed by about, written out as one literal rather than
    * concatenated from those constants, so it does not follow a change to either of them.
    */
   public static final String HISTORY_QUERY_PARM_JRS ="http://www.w3.org/1999/02/22-rdf-syntax-ns#about";
   
   /**
    * Differs from HISTORY_QUERY_PARM_JRS only in having a single slash after the http: scheme. It
    * is a separate key, so code that accepts either spelling has to test both.
    */
   public static final String HISTORY_QUERY_PARM_JRS_TOMCAT ="http:/www.w3.org/1999/02/22-rdf-syntax-ns#about";
   
   

   /**
    * Resource attribute names start here. RESOURCE_ATTRIBUTE_ID has the same text as
    * ATOM_ELEMENT_ID, so the two are interchangeable in string comparisons although they are
    * declared for different roles.
    */
   public static final String RESOURCE_ATTRIBUTE_ID = "id";
   
   public static final String RESOURCE_ATTRIBUTE_TITLE = "title";
   
   public static final String RESOURCE_ATTRIBUTE_SUMMARY = "summary";
   
   public static final String RESOURCE_ATTRIBUTE_DESCRIPTION = "description";
   
   public static final String RESOURCE_ATTRIBUTE_UPDATED = "updated";
   
   public static final String RESOURCE_ATTRIBUTE_EXTENSIONS = "extensions";
   
   public static final String RESOURCE_ATTRIBUTE_STATE = "state";

   public static final String RESOURCE_ATTRIBUTE_STATE_ID = "stateid";

   public static final String RESOURCE_ATTRIBUTE_AUTHOR_ID = "authorid";

   public static final String RESOURCE_ATTRIBUTE_CREATOR = "creator";

   public static final String RESOURCE_ATTRIBUTE_USER_ID = "userid";

   public static final String RESOURCE_ATTRIBUTE_OWNER_ID = "ownerid";

   public static final String RESOURCE_ATTRIBUTE_OWNER = "owner";  

   public static final String RESOURCE_ATTRIBUTE_ITERATION = "iteration";

   public static final String RESOURCE_ATTRIBUTE_PARENT_ITERATION = "parentIteration";
   
   public static final String RESOURCE_ATTRIBUTE_LOCKED = "locked";
   
   public static final String RESOURCE_ATTRIBUTE_SUSPECT_STATUS = "suspectStatus";
      
   public static final String RESOURCE_ATTRIBUTE_HREF = "href";
   
   public static final String RESOURCE_ATTRIBUTE_IDENTIFIER = "identifier";
   
   public static final String RESOURCE_ATTRIBUTE_ABOUT = "about";

   /**
    * This and the next three constants are four separate tokens, creationDate, creationtime,
    * createDate and created; none is an alias of another here, so each must be matched by its own
    * spelling.
    */
   public static final String RESOURCE_ATTRIBUTE_CREATION_DATE = "creationDate";

   public static final String RESOURCE_ATTRIBUTE_CREATIONTIME = "creationtime";

   public static final String RESOURCE_ATTRIBUTE_CREATE_DATE = "createDate";

   public static final String RESOURCE_ATTRIBUTE_CREATED= "created";

   public static final String RESOURCE_ATTRIBUTE_ALIAS = "alias";

   public static final String RESOURCE_ATTRIBUTE_TESTDATAROWS = "testdatarows";

   public static final String RESOURCE_ATTRIBUTE_WEB_ID = "webId";

   public static final String RESOURCE_ATTRIBUTE_APPROVAL_STATE = "approvalstate";

   public static final String RESOURCE_ATTRIBUTE_MACHINE = "machine";

   public static final String RESOURCE_ATTRIBUTE_BUILD_ID = "buildid";

   public static final String RESOURCE_ATTRIBUTE_ITERATIONS = "iterations";

   public static final String RESOURCE_ATTRIBUTE_LOG = "log";

   public static final String RESOURCE_ATTRIBUTE_START_TIME = "starttime";
   
   /**
    * Differs from RESOURCE_ATTRIBUTE_START_TIME only in letter case (starttime against startTime).
    * String.equals keeps them apart, while equalsIgnoreCase would merge them. The same holds for
    * the END_TIME and ENDTIME pair, DEFAULT_SCRIPT and DEFAULTSCRIPT, and IP_ADDRESS and
    * IPADDRESS.
    */
   public static final String RESOURCE_ATTRIBUTE_STARTTIME = "startTime";

   public static final String RESOURCE_ATTRIBUTE_END_TIME = "endtime";
   
   public static final String RESOURCE_ATTRIBUTE_ENDTIME = "endTime";

   public static final String RESOURCE_ATTRIBUTE_ISCURRENT = "isCurrent";

   /**
    * The points counters are the word points followed by an outcome word. Most of those words
    * reappear in the testcases counters below, but attempted has no testcases counterpart, and the
    * testcases list adds total, inprogress, notstarted, incomplete, partiallyblocked, error and
    * paused.
    */
   public static final String RESOURCE_ATTRIBUTE_POINTS_PASSED = "pointspassed";

   public static final String RESOURCE_ATTRIBUTE_POINTS_FAILED = "pointsfailed";

   public static final String RESOURCE_ATTRIBUTE_POINTS_ATTEMPTED = "pointsattempted";

   public static final String RESOURCE_ATTRIBUTE_POINTS_BLOCKED = "pointsblocked";
   
   public static final String RESOURCE_ATTRIBUTE_POINTS_INCONCLUSIIVE = "pointsinconclusive";

   public static final String RESOURCE_ATTRIBUTE_POINTS_PERM_FAILED = "pointspermfailed";

   public static final String RESOURCE_ATTRIBUTE_POINTS_DEFERRED ="pointsdeferred";

   public static final String RESOURCE_ATTRIBUTE_WEIGHT = "weight";

   public static final String RESOURCE_ATTRIBUTE_PROCESS_STATE = "processState";

   /**
    * Each testcases counter is the word testcases followed directly by its outcome with no
    * separator, for example testcases plus partiallyblocked; there are thirteen of them, from
    * total to paused.
    */
   public static final String RESOURCE_ATTRIBUTE_TESTCASES_TOTAL= "testcasestotal";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_PASSED= "testcasespassed";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_FAILED= "testcasesfailed";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_BLOCKED= "testcasesblocked";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_INCONCLUSIVE= "testcasesinconclusive";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_IN_PROGRESS= "testcasesinprogress";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_NOT_STARTED= "testcasesnotstarted";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_INCOMPLETE= "testcasesincomplete";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_PARTIALLY_BLOCKED= "testcasespartiallyblocked";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_ERROR= "testcaseserror";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_PERM_FAILED= "testcasespermfailed";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_DEFERRED= "testcasesdeferred";

   public static final String RESOURCE_ATTRIBUTE_TESTCASES_PAUSED= "testcasespaused";
   
   public static final String RESOURCE_ATTRIBUTE_FREQUENCY = "frequency";

   public static final String RESOURCE_ATTRIBUTE_LEGACY_DATA = "legacydata";

   public static final String RESOURCE_ATTRIBUTE_NOTES = "notes";

   public static final String RESOURCE_ATTRIBUTE_PRIORITY = "priority";

   public static final String RESOURCE_ATTRIBUTE_ESTIMATE = "estimate";
   
   public static final String RESOURCE_ATTRIBUTE_TIMESPENT = "timeSpent";

   public static final String RESOURCE_ATTRIBUTE_TAGS = "tags";

   public static final String RESOURCE_ATTRIBUTE_REGRESSION = "regression";
   
   public static final String RESOURCE_ATTRIBUTE_SEQUENTIAL_EXECUTION = "sequentialExecution";
   
   public static final String RESOURCE_ATTRIBUTE_PASS_VARIABLES = "passVariables";   

   public static final String RESOURCE_ATTRIBUTE_HALT_ON_FAILURE = "haltOnFailure"; 

   public static final String RESOURCE_ATTRIBUTE_ACTIVITY = "activity";

   public static final String RESOURCE_ATTRIBUTE_TRIGGER = "trigger";

   public static final String RESOURCE_ATTRIBUTE_SCRIPT_TYPE= "scripttype";

   public static final String RESOURCE_ATTRIBUTE_NAME = "name";

   public static final String RESOURCE_ATTRIBUTE_EXPECTED_START_DATE= "expectedStartDate";

   public static final String RESOURCE_ATTRIBUTE_EXPECTED_END_DATE= "expectedEndDate";

   public static final String RESOURCE_ATTRIBUTE_EXPECTED_DEFECTS= "expectedDefects";

   public static final String RESOURCE_ATTRIBUTE_EXPECTED_TOTAL_POINTS= "expectedTotalPoints";

   public static final String RESOURCE_ATTRIBUTE_EXPECTED_VALIDITY_RATE= "expectedValidityRate";

   /**
    * Exactly three numbered custom slots; a fourth would need a new constant, since nothing here
    * builds these names from a number.
    */
   public static final String RESOURCE_ATTRIBUTE_CUSTOM_1 = "custom1";

   public static final String RESOURCE_ATTRIBUTE_CUSTOM_2 = "custom2";

   public static final String RESOURCE_ATTRIBUTE_CUSTOM_3 = "custom3";
   
   /**
    * Same text as ATTRIBUTE_TYPE further down; the two compare equal.
    */
   public static final String RESOURCE_ATTRIBUTE_TYPE = "type";   

   public static final String RESOURCE_ATTRIBUTE_SHARE_PREFIX = "shareprefix";    
   
   public static final String RESOURCE_ATTRIBUTE_RELATIVE_PATH = "relativepath";

   public static final String RESOURCE_ATTRIBUTE_MANAGE_ADAPTER = "manageadapter";  
   
   public static final String RESOURCE_ATTRIBUTE_ADAPTER_ID = "adapterid";

   public static final String RESOURCE_ATTRIBUTE_FULL_PATH = "fullpath";
   
   public static final String RESOURCE_ATTRIBUTE_EXTERNAL_REQ_ID = "externalReqId";
   
   public static final String RESOURCE_ATTRIBUTE_ATTACHMENT_FILE_SIZE = "fileSize";
   
   public static final String RESOURCE_ATTRIBUTE_SUSPECT = "suspect";
  
   public static final String RESOURCE_ATTRIBUTE_CONTRIBUTOR = "contributor";
   
   public static final String RESOURCE_ATTRIBUTE_TERM = "term";
   
   public static final String RESOURCE_ATTRIBUTE_VALUE = "value";
   
   public static final String RESOURCE_ATTRIBUTE_INCLUDEBUILTINVARS = "includeBuiltInVars";
   
   public static final String RESOURCE_ATTRIBUTE_STYLESHEET = "stylesheet"; 
   
   public static final String RESOURCE_ATTRIBUTE_DEFAULT_SCRIPT = "defaultscript";

   public static final String RESOURCE_ATTRIBUTE_POSITION = "position";

   public static final String RESOURCE_ATTRIBUTE_LINK = "link";    

   public static final String RESOURCE_ATTRIBUTE_MODIFIED = "modified";

   public static final String RESOURCE_ATTRIBUTE_INTERNAL_ID = "internalId";

   public static final String RESOURCE_ATTRIBUTE_VISIBLE_ID = "visibleId";

   public static final String RESOURCE_LINK_COPIED_FROM = "copiedFrom";
   
   public static final String RESOURCE_LINK_COPIED_ROOT = "copiedRoot";

   /**
    * Same text as STRUCTURAL_FEATURE_NAME_ARCHIVED, and RESOURCE_ATTRIBUTE_PURGED on the next line
    * matches STRUCTURAL_FEATURE_NAME_PURGED; the attribute and feature names coincide for these
    * two flags.
    */
   public static final String RESOURCE_ATTRIBUTE_ARCHIVED = "archived";
   
   public static final String RESOURCE_ATTRIBUTE_PURGED = "purged";
   
   /**
    * Differs from RESOURCE_ATTRIBUTE_DEFAULT_SCRIPT only by the capital S, so the two are separate
    * tokens under case-sensitive comparison.
    */
   public static final String RESOURCE_ATTRIBUTE_DEFAULTSCRIPT = "defaultScript";
   
   /**
    * Value testScript, whereas RESOURCE_LINK_TEST_SCRIPT is testscript; the attribute and link
    * names differ in case and are not interchangeable.
    */
   public static final String RESOURCE_ATTRIBUTE_SCRIPT = "testScript";
  
   public static final String RESOURCE_ATTRIBUTE_CHANNEL_SCRIPT = "channelscript";
   
   public static final String RESOURCE_ATTRIBUTE_TESTCASE_STATE_AT_EXECUTION = "testcasestateatexecution";

   public static final String RESOURCE_ATTRIBUTE_TESTPLAN_STATE_AT_EXECUTION = "testplanstateatexecution";
   
   public static final String RESOURCE_ATTRIBUTE_TESTSCRIPT_STATE_AT_EXECUTION = "testscriptstateatexecution";
   
   public static final String RESOURCE_ATTRIBUTE_TESTSUITE_STATE_AT_EXECUTION = "testsuitestateatexecution";
   
   public static final String RESOURCE_ATTRIBUTE_ESIGNATURE = "esignatures";
   
   public static final String RESOURCE_ATTRIBUTE_PROVIDER = "provider";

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
   
   public static final String RESOURCE_ATTRIBUTE_NEXT_TRIGGER_DATE="nextTriggerDate";
   
   public static final String RESOURCE_ATTRIBUTE_SETTINGS_IDS = "settingsids";
   
   public static final String RESOURCE_ATTRIBUTE_CAPABILITY = "capability";
   
   public static final String RESOURCE_ATTRIBUTE_HOSTNAME = "hostname";
   
   public static final String RESOURCE_ATTRIBUTE_POLLING_INTERVAL = "pollinginterval";
   
   public static final String RESOURCE_ATTRIBUTE_LAST_HEARTBEAT = "lastheartbeat";
   
   /**
    * Lowercase ipaddress; RESOURCE_ATTRIBUTE_IPADDRESS further down holds ipAddress. In the same
    * way fqdn here and fullyQualifiedDomainName below are two separate names for host data.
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
   
   public static final String RESOURCE_ATTRIBUTE_RUN_ON_FAILED_BUILD = "runOnFailedBuild";
   
   public static final String RESOURCE_ATTRIBUTE_SCHEDULE_START = "scheduleStart";
   
   public static final String RESOURCE_ATTRIBUTE_CHANNEL_ATTRIBUTES = "channelAttributes";
   
   public static final String RESOURCE_ATTRIBUTE_SEQUENCE_STEPS = "sequencestep";
   
   public static final String RESOURCE_ATTRIBUTE_OVERALL_RESULT = "overallResult";
   
   /**
    * Same text as STRUCTURAL_FEATURE_NAME_EXECUTION_SEQUENCE_RESULT_EXECUTION_SEQUENCE, so one
    * value serves as both an attribute name and a model feature name.
    */
   public static final String RESOURCE_ATTRIBUTE_EXECUTION_SEQUENCE = "executionSequence";
   
   public static final String RESOURCE_ATTRIBUTE_STEP_RESULT = "stepResult";
   
   public static final String RESOURCE_ATTRIBUTE_IS_RUNNING = "isRunning";
   
   public static final String RESOURCE_ATTRIBUTE_DEFAULT_VALUE = "defaultValue";
   
   public static final String RESOURCE_ATTRIBUTE_EVALUATOR_ID = "evaluatorId";
   
   public static final String RESOURCE_ATTRIBUTE_OPERATOR = "operator";
   
   public static final String RESOURCE_ATTRIBUTE_TARGET_VALUE = "targetValue";
   
   /**
    * Same text as CGI_PARAM_VAL_PROPERTIES, and RESOURCE_ATTRIBUTE_TDM below matches
    * CGI_PARAM_VAL_TDM, so these attribute names coincide with values of the format parameter.
    */
   public static final String RESOURCE_ATTRIBUTE_PROPERTIES = "properties";
   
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
   
   public static final String RESOURCE_ATTRIBUTE_PROGRESS = "progress";
   
   public static final String RESOURCE_ATTRIBUTE_TAKEN = "taken";
   
   public static final String RESOURCE_ATTRIBUTE_MANAGED_BY_ADAPTER = "managedbyadapter";
   
   public static final String RESOURCE_ATTRIBUTE_UUID_IDENTIFIER = "uuidIdentifier";
   
   public static final String RESOURCE_ATTRIBUTE_EXTERNAL_IDENTIFIER = "externalIdentifier";
   
   public static final String RESOURCE_ATTRIBUTE_PROPERTY = "property";
   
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
   
   /**
    * Same text as RESOURCE_LINK_CUSTOM_ATTRIBUTES; PROPERTY_CUSTOM_ATTRIBUTES is CustomAttributes
    * with a capital C and so differs from both under case-sensitive comparison.
    */
   public static final String RESOURCE_ATTRIBUTE_CUSTOM_ATTRIBUTES = "customAttributes";
   
   public static final String RESOURCE_ATTRIBUTE_UUID = "uuid";
   
   public static final String RESOURCE_ATTRIBUTE_RESULT = "result";
   
   public static final String RESOURCE_ATTRIBUTE_STEP_RESULT_INDEX = "stepIndex";
   
   public static final String RESOURCE_ATTRIBUTE_EXPECTED_RESULT = "expectedResult";
   
   public static final String RESOURCE_ATTRIBUTE_ACTUAL_RESULT = "actualResult";
   
   public static final String RESOURCE_ATTRIBUTE_EXECUTION_STEP_TYPE = "stepType";
   
   public static final String RESOURCE_ATTRIBUTE_COMMENT = "comment";
   
   public static final String RESOURCE_ATTRIBUTE_COMPARE = "compare";
   
   public static final String RESOURCE_ATTRIBUTE_EXECUTIN_STEP_ATTACHMENT = "stepAttachment";
   
   public static final String RESOURCE_ATTRIBUTE_EXECUTION_RESULT = "executionResult";
   
   public static final String RESOURCE_ATTRIBUTE_SNAPSHOT = "snapshot";
   
   public static final String RTC_DEFECT_VIEW_TYPE = "rtcdefectView";
   
   public static final String DEFECT_VIEW_TYPE = "defectView";
   
   public static final String EXECUTION_RESULT_DEFECT_REL = "affectedBy";
   
   /**
    * Link names from here on. Each of the 24 wire tokens in ResourceType below also appears as a
    * RESOURCE_LINK_ value, but the enum repeats them as its own literals, so renaming one side
    * does not update the other.
    */
   public static final String RESOURCE_LINK_APPROVALS = "approvals";

   public static final String RESOURCE_LINK_ATTACHMENT = "attachment";
   
   public static final String RESOURCE_LINK_BLOCKING_DEFECT = "blockingdefect";
   
   /**
    * The plural form of the previous value; blockingdefect is a prefix of blockingdefects, so a
    * startsWith test for the singular also accepts the plural.
    */
   public static final String RESOURCE_LINK_BLOCKING_DEFECTS = "blockingdefects";
   
   public static final String RESOURCE_LINK_CONFIGURATION = "configuration";
   
   public static final String RESOURCE_LINK_DATAPOOL = "datapool";

   public static final String RESOURCE_LINK_DEFECT = "defect";

   public static final String RESOURCE_LINK_EXECUTION_RESULT = "executionresult";

   public static final String RESOURCE_LINK_EXECUTION_SCRIPT = "executionscript";

   public static final String RESOURCE_LINK_EXECUTION_SEQUENCE = "executionsequence";

   public static final String RESOURCE_LINK_EXECUTION_SEQUENCE_RESULT = "executionsequenceresult";
   
   public static final String RESOURCE_LINK_KEYWORD = "keyword";

   public static final String RESOURCE_LINK_LABRESOURCE = "labresource";

   public static final String RESOURCE_LINK_JOB = "job";   

   public static final String RESOURCE_LINK_REMOTESCRIPT = "remotescript";

   public static final String RESOURCE_LINK_REQUEST = "request";
   
   public static final String RESOURCE_LINK_REQUIREMENT = "requirement";
   
   public static final String RESOURCE_LINK_SUITE_EXECUTION_RECORD = "suiteexecutionrecord";

   /**
    * Three distinct team-area spellings exist: team-area here, legacyTeamArea next, and teamarea
    * near the end of the link list, plus teamArea among the model feature names.
    */
   public static final String RESOURCE_LINK_TEAM_AREA = "team-area";   

   public static final String RESOURCE_LINK_LEGACY_TEAMAREA = "legacyTeamArea";   
      
   public static final String RESOURCE_LINK_TESTCASE = "testcase";

   public static final String RESOURCE_LINK_TESTPHASE = "testphase";

   public static final String RESOURCE_LINK_TESTPLAN ="testplan";  

   public static final String RESOURCE_LINK_TEST_SCRIPT = "testscript";

   public static final String RESOURCE_LINK_TESTSUITE = "testsuite";
   
   public static final String RESOURCE_LINK_WORK_ITEM = "workitem";

   public static final String RESOURCE_LINK_DEVELOPMENT_PLAN = "developmentplan";

   public static final String RESOURCE_LINK_REQUIREMENT_SET = "requirementset";
   
   public static final String RESOURCE_LINK_SUITE_ELEMENTS = "suiteelements";
   
   public static final String RESOURCE_LINK_SUITE_ELEMENT = "suiteelement";
   
   public static final String RESOURCE_LINK_EXECUTION_WORK_ITEM = "executionworkitem";
   
   public static final String RESOURCE_LINK_TEMPLATE = "template";
   
   public static final String RESOURCE_LINK_CATEGORY = "category";
   
   public static final String RESOURCE_LINK_OBJECTIVES = "objectives";
   
   public static final String RESOURCE_LINK_PLATFORM_COVERAGE = "platformcoverage";
   
   public static final String RESOURCE_LINK_RISK = "risk";
   
   public static final String RESOURCE_LINK_CUSTOM_ATTRIBUTES = "customAttributes";
   
   public static final String RESOURCE_LINK_CUSTOM_ATTRIBUTE = "customAttribute";

   public static final String RESOURCE_LINK_PROJECT_AREA = "projectArea";
   
   public static final String RESOURCE_LINK_CHILD_PLAN = "childplan";
   
   public static final String RESOURCE_LINK_VARIABLES = "variables";
   
   public static final String RESOURCE_LINK_EXECUTIONVARIABLES = "executionvariables";
   
   public static final String RESOURCE_LINK_INPUTPARAMS = "inputParameter";
   
   public static final String RESOURCE_LINK_RECORD_SELECTION_CRITERIA = "recordselectioncriteria";
   
   public static final String RESOURCE_LINK_TESTCASE_RECORD_SELECTION_CRITERIA = "testcaserecordselection";
   
   public static final String RESOURCE_LINK_TESTSUITELOG = "testsuitelog";
   
   public static final String RESOURCE_LINK_STEP_RESULTS = "stepResults";
   
   public static final String RESOURCE_LINK_PHASE = "phase";
   
   public static final String RESOURCE_LINK_CURRENT_EXECUTION_RESULT = "currentexecutionresult";
   
   public static final String RESOURCE_LINK_CURRENT_TEST_SUITE_LOG = "currenttestsuitelog";
  
   public static final String RESOURCE_LINK_STEPS = "steps";
   
   public static final String RESOURCE_LINK_TASKS = "tasks";  	  
   
   public static final String RESOURCE_LINK_CONFIGURATION_PARTS = "configurationParts";
   
   /**
    * A dotted key, not a plain element name like the links around it; it is matched only as this
    * whole text.
    */
   public static final String RESOURCE_LINK_COM_IBM_RATIONAL_TEST_LM_CONFIG_LRDID = "com.ibm.rational.test.lm.config.lrdid";
  
   public static final String RESOURCE_LINK_DETAIL = "detail";

   public static final String RESOURCE_LINK_KEY_DATES = "keydates";   
   
   public static final String RESOURCE_LINK_ESTIMATION = "estimation";
   
   public static final String RESOURCE_LINK_TESTCELL = "testcell";
   
   public static final String RESOURCE_LINK_CONTRIBUTIONS = "contributions";
   
   public static final String RESOURCE_LINK_RELATED_CHANGE_REQUEST = "relatedChangeRequest";
   
   public static final String RESOURCE_LINK_CHANNEL = "channel";
   
   public static final String RESOURCE_LINK_RUNSONDEPLOYMENT = "runsOnDeployment";
   
   public static final String RESOURCE_LINK_EXECUTEDONDEPLOYMENT = "executedOnDeployment";     
   
   public static final String RESOURCE_LINK_TESTEDBY = "testedby"; 
     
   public static final String RESOURCE_LINK_TEST_CASE_NAME = "testCaseName";
   
   public static final String RESOURCE_LINK_LAST_PASSED_EXECUTION_RESULT = "lastpassedexecutionresult";

   public static final String RESOURCE_LINK_LAST_FAILED_EXECUTION_RESULT = "lastfailedexecutionresult";
   
   public static final String RESOURCE_LINK_LAST_PASSED_TEST_SUITE_LOG = "lastpassedtestsuitelog";

   public static final String RESOURCE_LINK_LAST_FAILED_TEST_SUITE_LOG = "lastfailedtestsuitelog";
   
   /**
    * The scheduled-job link and the four schedule kinds after it (build, one-time, daily, weekly)
    * are separate names with no shared prefix, so each kind needs its own comparison.
    */
   public static final String RESOURCE_LINK_SCHEDULED_JOB= "scheduledjob";

   public static final String RESOURCE_LINK_BUILD_SCHEDULE= "buildschedule";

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
   
   public static final String RESOURCE_LINK_EXECUTION_VARIABLE ="executionvariable";   

   public static final String RESOURCE_LINK_RESOURCE = "resource";
   
   public static final String RESOURCE_LINK_RESULT_URL = "resultURL";
   
   public static final String RESOURCE_LINK_SUITE_LOG_URL = "suiteLogURL";
   
   public static final String RESOURCE_LINK_TASK = "task";

   public static final String RESOURCE_LINK_UPDATE_URL = "updateURL";
   
   public static final String RESOURCE_LINK_RECORDING_URL = "recordingURL";
   
   public static final String RESOURCE_LINK_PARENT = "parent";
   
   public static final String RESOURCE_LAB_RESOURCE_GROUP ="resourcegroup";

   public static final String RESOURCE_LINK_TEAMAREA = "teamarea";
   
   /** Extension attributes */
   public static final String ATTRIBUTE_EXTENSION_DISPLAY_NAME = "extensionDisplayName";
   
   /**
    * Pairs with the display-name attribute above; EXTENSION_ELEMENT_PATTERN below embeds the
    * display-name text as its own literal, so renaming that attribute requires changing the
    * pattern too.
    */
   public static final String ATTRIBUTE_EXTENSION_DESCRIPTION = "extensionDescription";
   
   /** Generic attributes */
   public static final String ATTRIBUTE_TYPE = "type";
   
   /** Section attributes */
   public static final String ATTRIBUTE_SECTION_XMLNS = "xmlns";
   
   /** Section types */
   public static final String SECTION_GRID = "GRID";
   
   /**
    * The regex is anchored at the start: optional whitespace, '<', at least one character other
    * than '>', the display-name attribute and then '=' after optional whitespace. For example,
    * find() on leading spaces followed by <section extensionDisplayName="x"> succeeds, while
    * <extensionDisplayName=... does not, because at least one character must sit between '<' and
    * the name. The pattern stops at '=', so Matcher.matches() fails unless the input ends there;
    * find() or lookingAt() tests the prefix.
    */
   public static final Pattern EXTENSION_ELEMENT_PATTERN = Pattern.compile("^\\s*<[^>]+extensionDisplayName\\s*=");
   
   /**
    * Group 1 is an opening quote of either kind, group 2 one or more characters that are neither
    * quote, and group 3 a closing quote. For title='Login test', find() yields group 2 Login test;
    * an empty pair such as '' does not match because group 2 needs at least one character.
    */
   public static final Pattern FILTER_VALUE_PATTERN = Pattern.compile("(\\\"|\\')([^\\\"\\']+)(\\\"|\\')");

   /**
    * In regex terms: a literal '/' followed by a parenthesized run that group 1 captures with its
    * parentheses. For testcase/(title|state), group 1 is (title|state). The .* is greedy, so it
    * reaches the last ')' in the input, and '.' does not cross line terminators by default.
    */
   public static final Pattern MULTIPLE_SELECTS_PATTERN = Pattern.compile("\\/(\\(.*\\))"); //used to determine whether query statement contains multiple selects

   /**
    * Matches any single '|', '(' or ')'. Splitting (title|state) with it yields an empty first
    * element, then title and state: the '(' at index 0 has width one, so the leading empty string
    * is kept, while trailing empty strings are dropped by split.
    */
   public static final Pattern MULTIPLE_SELECTS_DELIMITER_PATTERN =  Pattern.compile("\\||\\(|\\)"); //used to differentiate the delimiters for multiple selects

   /**
    * Relationship names used as plain tokens; each differs from the others, and none coincides
    * with a link or attribute name in this interface.
    */
   public static final String RELATIONSHIP_TRACKED_BY = "trackedBy";
   
   public static final String RELATIONSHIP_VALIDATES = "validates";
   
   public static final String RELATIONSHIP_TESTS = "tests";
   
   /**
    * A serialization-format name passed as text to an RDF writer; it must be spelled exactly as
    * the writer expects, including the slash and hyphen.
    */
   public static final String RDF_WRITER_ABBREV = "RDF/XML-ABBREV";
   
   /**
    * Local names of Atom feed elements; they match only when the element is in ATOM_NAMESPACE, and
    * ATOM_ELEMENT_ID shares its text with RESOURCE_ATTRIBUTE_ID.
    */
   public static final String ATOM_ELEMENT_ENTRY = "entry";

   public static final String ATOM_ELEMENT_CONTENT = "content";
   
   public static final String ATOM_ELEMENT_ID = "id";
   
   /**
    * A fully qualified type name held as a string. Being a compile-time constant, it lets callers
    * refer to the service by name without loading the named type.
    */
   public static final String INTEGRATION_SERVICE_NAME = "com.ibm.rqm.integration.service.IIntegrationService";

   public static final String FILE_UPLOAD_RESPONSE_PREFIX = "File Upload Response:";

   /**
    * reqpro is a prefix of reqprohttps on the next line, so a startsWith test for the shorter
    * value also succeeds on the longer one; code that tells them apart has to test the longer
    * value first.
    */
   public static final String REQPRO_PREFIX = "reqpro";

   public static final String REQPRO_SECURED_PREFIX = "reqprohttps";

   public static final String SRC_ID_PREFIX_DOORS = "doors";

   /**
    * Charset names accepted by java.nio.charset.Charset.forName. UTF-8, UTF-16BE and UTF-16LE are
    * charsets every Java platform must support; the two UTF-32 names are not in that required set,
    * so looking them up can throw UnsupportedCharsetException on a runtime that lacks them.
    */
   public static final String UTF8 = "UTF-8";

   public static final String UTF16BE = "UTF-16BE";

   public static final String UTF16LE = "UTF-16LE";

   public static final String UTF32BE = "UTF-32BE";

   public static final String UTF32LE = "UTF-32LE";

   /**
    * Lowercase scheme text without a colon; a startsWith test with it also accepts https, since
    * http is a prefix of that scheme.
    */
   public static final String HTTP = "http";

   /**
    * Ends in ':', so an internal identifier is this prefix with its local part appended directly.
    */
   public static final String INTERNAL_ID_PREFIX = "urn:com.ibm.rqm:";

   public static final String GENERATED_ID_PREFIX = "slug_";

   public static final String WILDCARD = "*";

   public static final String SPACE = " ";

   /**
    * The percent-encoding of the space character, so replacing SPACE with it turns my plan into
    * my%20plan. java.net.URLEncoder produces '+' for a space instead, which is correct only in
    * form-encoded query strings.
    */
   public static final String URI_ENCODED_SPACE = "%20";

   /**
    * Lowercase, the same text Boolean.toString produces; Boolean.parseBoolean accepts any letter
    * case, so parsing does not depend on these exact spellings.
    */
   public static final String LOWER_CASE_TRUE = "true";

   public static final String LOWER_CASE_FALSE = "false";

   public static final String PATH_SEPARATOR = "/";

   /**
    * This operator and the two parentheses below are exactly the characters
    * MULTIPLE_SELECTS_DELIMITER_PATTERN matches, and PATH_SEPARATOR is the slash
    * MULTIPLE_SELECTS_PATTERN requires before '('. The patterns hold these characters as regex
    * literals, so the two sets are not linked.
    */
   public static final String OR_OPERATOR = "|";

   public static final String LEFT_PARENTHESIS = "(";

   public static final String RIGHT_PARENTHESIS = ")";
   
   /**
    * Three styles whose names are the upper-case forms of the CGI_PARAM_VAL_ values further down;
    * nothing in the code links the enum to those strings.
    */
   public static enum CgiStyle 
   {
	   TDM,
	   SIMPLE,
	   PROPERTIES
   }
   
   /**
    * PLANNING_eNS_URI and the SECTION_ID_ literals below also begin with this text but are written
    * out in full, so a change here does not reach them; only the two dynamic keyword prefixes are
    * built from it.
    */
   public static final String OOTB_SECTION_PREFIX = "com.ibm.rqm";

   public static final String DYNAMIC_SECTION_PREFIX = "dynamicSection_";
   
   /**
    * Concatenates OOTB_SECTION_PREFIX, a fixed planning-editor section segment and
    * DYNAMIC_SECTION_PREFIX. Because it ends in '_', a dynamic section id is this text with a
    * suffix appended directly, and startsWith against it recognizes such ids.
    */
   public static final String DYNAMIC_KEYWORD_SECTION_PREFIX = OOTB_SECTION_PREFIX + ".planning.editor.section." + DYNAMIC_SECTION_PREFIX;

   public static final String DYNAMIC_GRID_PREFIX = "dynamicGridSection_";
   
   /**
    * Built the same way with DYNAMIC_GRID_PREFIX. The two dynamic prefixes diverge right after
    * dynamic (S against G), so startsWith against both keyword prefixes can never succeed for the
    * same id.
    */
   public static final String DYNAMIC_KEYWORD_GRID_PREFIX = OOTB_SECTION_PREFIX + ".planning.editor.section." + DYNAMIC_GRID_PREFIX;

   /**
    * Standard HTTP header names. Header names are case-insensitive in HTTP, so incoming headers
    * are matched against them with equalsIgnoreCase rather than equals.
    */
   public static final String CONTENT_LOCATION = "Content-Location";

   public static final String CONTENT_LENGTH = "Content-Length";

   public static final String HTTP_HEADER_LOCATION = "Location";

   public static final String XPATH_ATTRIBUTE_PREFIX = "@";

   public static final String SECTION_ID_NORMATIVE_INFORMATIVE = "com.ibm.rqm.planning.editor.section.planNormativeInformative";

   public static final String SECTION_ID_RESOURCES = "com.ibm.rqm.planning.editor.section.planResources";

   /**
    * These two section ids have a different middle segment from the planning-editor ids above, so
    * a prefix test for the planning-editor segment does not match them.
    */
   public static final String SECTION_ID_PLAN_REQUIREMENT_COLLECTION = "com.ibm.rqm.defects.web.RmColLinks";
   

   public static final String SECTION_ID_CASE_REQUIREMENT_LINK = "com.ibm.rqm.defects.web.RmLinks";

   /**
    * A fixed item identifier compared as-is, so any match against it is exact and case-sensitive.
    */
   public static final String UNASSIGNED_CONTRIBUTOR_ITEM_ID = "_YNh4MOlsEdq4xpiOKg5hvA";   

   /**
    * A local name only, with no prefix; this constant does not fix the namespace the attribute
    * belongs to.
    */
   public static final String SCHEMA_LOCATION = "schemaLocation";

   /**
    * Both defaults are zero, so a start and an end left at their defaults compare equal.
    */
   public static final long DEFAULT_START_TIME = 0L;
   
   public static final long DEFAULT_END_TIME = 0L;

   ////////////////////////
   // mime types

   public static final String WILDCARD_WILDCARD = "*/*";

   /**
    * Media type names. Type and subtype compare case-insensitively under MIME rules, while
    * String.equals is case-sensitive. APPLICATION_WILDCARD and TEXT_WILDCARD are ranges that cover
    * every subtype of their type.
    */
   public static final String APPLICATION_ATOM_XML = "application/atom+xml";
   
   public static final String APPLICATION_JSON = "application/json";

   public static final String APPLICATION_RDF_XML = "application/rdf+xml";

   public static final String APPLICATION_XHTML_XML = "application/xhtml+xml";

   public static final String APPLICATION_XSLT_XML = "application/xslt+xml";
   
   public static final String APPLICATION_XML = "application/xml";

   public static final String APPLICATION_ZIP = "application/zip";

   public static final String APPLICATION_WILDCARD = "application/*";

   public static final String TEXT_HTML = "text/html";
   
   /**
    * A different media type from APPLICATION_JSON; a check for one does not accept the other.
    */
   public static final String TEXT_JSON = "text/json";

   public static final String TEXT_XML = "text/xml";
   
   public static final String TEXT_PLAIN = "text/plain";   
   
   public static final String TEXT_WILDCARD = "text/*";

   ////////////////////////
   // http method stings

   public static final String HTTP_METHOD_GET = "GET";

   /**
    * HTTP method names are case-sensitive, so these upper-case tokens match a request method only
    * as written. LOCK, UNLOCK and PROPFIND are WebDAV methods rather than core HTTP ones.
    */
   public static final String HTTP_METHOD_PUT = "PUT";

   public static final String HTTP_METHOD_POST = "POST";

   public static final String HTTP_METHOD_DELETE = "DELETE";

   public static final String HTTP_METHOD_HEAD = "HEAD";

   public static final String HTTP_METHOD_LOCK = "LOCK";

   public static final String HTTP_METHOD_UNLOCK = "UNLOCK";

   public static final String HTTP_METHOD_SNAPSHOT = "SNAPSHOT";

   public static final String HTTP_METHOD_PROPFIND = "PROPFIND";

   ////////////////////////
   // OSLC stuff

   public static final String HTTP_METHOD_OVERRIDE = "X-Method-Override";

   /**
    * Holds a header name; HTTP_METHOD_OVERRIDE just above likewise holds a header name rather than
    * a method token, despite its prefix. This header is sent with OSLC_CORE_VERSION_2_0 as its
    * value.
    */
   public static final String HTTP_HEADER_OSLC_CORE_VERSION = "OSLC-Core-Version";

   /**
    * Under standard HTTP conditional requests, If-Match carries a value previously received in
    * ETag, and the server refuses the request when the resource's current tag differs.
    */
   public static final String HTTP_HEADER_ETAG = "ETag";

   public static final String HTTP_HEADER_IF_MATCH = "If-Match";

   /**
    * A request header through which a client suggests a name for a resource it creates;
    * GENERATED_ID_PREFIX is a separate slug_ text.
    */
   public static final String HTTP_HEADER_SLUG = "Slug";

   public static final String OSLC_CORE_VERSION_2_0 = "2.0";   

   ////////////////////////
   // Process constants

   public static final String WORK_ITEM_ID_KEY="workItemId";

   /**
    * Keys and column names are separate sets. Two column values keep the _COLUMN suffix of their
    * constant names (URI and STATEGROUP) and two drop it (NAME and ID), so a value cannot be
    * derived from its constant's name.
    */
   public static final String WORK_ITEM_STATE_GROUP_KEY="workItemStateGroup";

   public static final String WORKITEM_NAME_COLUMN = "WORKITEM_NAME";

   public static final String WORKITEM_URI_COLUMN = "WORKITEM_URI_COLUMN";

   public static final String WORKITEM_ID_COLUMN = "WORKITEM_ID";

   public static final String WORKITEM_STATEGROUP_COLUMN = "WORKITEM_STATEGROUP_COLUMN";

   ///////////////////////
   // Property name for entity references

   public static final String PROPERTY_CREATOR = "Creator";

   /**
    * Property names are capitalized words, unlike the lowercase resource attribute tokens, so
    * Owner here and owner among the attributes are different strings under case-sensitive
    * comparison.
    */
   public static final String PROPERTY_OWNER  = "Owner";

   public static final String PROPERTY_APPROVAL = "Approval";
   
   public static final String PROPERTY_WORKITEM = "Workitem";

   public static final String PROPERTY_CALMREQUIREMENT = "CalmRequirement";

   public static final String PROPERTY_EXTREQUIREMENT = "ExternalRequirement";
   
   public static final String PROPERTY_RPREQUIREMENT = "ReqProRequirement";
   
   public static final String PROPERTY_KEYWORD  = "Keyword";

   public static final String PROPERTY_ATTACHMENT = "Attachment";

   public static final String PROPERTY_CUSTOM_ATTRIBUTES="CustomAttributes";   

   public static final String PROPERTY_CUSTOM_ATTRIBUTE_VALUE="CustomAttributeValue";

   public static final String PROPERTY_CATEGORY = "Category";
   
   public static final String PROPERTY_CATEGORYTYPE = "CategoryType";
   
   public static final String PROPERTY_TEMPLATE = "Template";

   public static final String PROPERTY_SCRIPT = "Script";

   public static final String PROPERTY_CASE = "Case";

   public static final String PROPERTY_PLAN = "Plan";
   
   public static final String PROPERTY_CELL = "Cell";

   public static final String PROPERTY_SUITE = "Suite";      

   public static final String PROPERTY_LABRESOURCE = "LabResource";

   public static final String PROPERTY_EXECUTIONVARIABLEVALUE = "ExecutionVariableValue";

   public static final String PROPERTY_EXECUTIONVARIABLE = "ExecutionVariable";   

   
   /**
    * Root identifier of the planning common module.
    */
   public static final String PLANNING_eNS_URI = "com.ibm.rqm.planning";
   
   
   /**
    * The unique identifier for the "Manual" script type.
    */
   public static final String MANUAL_SCRIPT_ID = PLANNING_eNS_URI + ".common.scripttype.manual";

   /**
    * The format parameter's values are the CgiStyle names in lower case. Enum.valueOf is
    * case-sensitive, so mapping simple to SIMPLE needs upper-casing first, and an unknown value
    * makes valueOf throw IllegalArgumentException. Upper-casing with Locale.ROOT avoids a
    * locale-dependent result such as a dotted capital I.
    */
   public static final String CGI_PARAM_NAME_FORMAT = "format";
   
   public static final String CGI_PARAM_VAL_TDM = "tdm";

   public static final String CGI_PARAM_VAL_SIMPLE= "simple";

   public static final String CGI_PARAM_VAL_PROPERTIES = "properties";   

   /**
    * Fixed provider name and instance texts; they are compile-time constants, so readers receive
    * copies of them.
    */
   public static final String PROVIDER_NAME = "RQM";

   public static final String PROVIDER_INSTANCE = "REST";

   /**
    * Pairs each constant with a lowercase wire token and a message key. Its 24 tokens are all
    * distinct, so the lookup map built from them holds one entry per constant. Nested in an
    * interface, the enum is implicitly public and static.
    */
   enum ResourceType { ATTACHMENT ("attachment", "ResourceType_ATTACHMENT"), 
                       BLOCKING_DEFECT ("blockingdefect", "ResourceType_BLOCKING_DEFECT"), 
                       BUILD_RECORD ("buildrecord", "ResourceType_BUILD_RECORD"), 
                       CONFIGURATION ("configuration", "ResourceType_CONFIGURATION"), 
                       DATAPOOL ("datapool", "ResourceType_DATAPOOL"),
                       DEFECT ("defect", "ResourceType_DEFECT"), 
                       EXECUTION_RESULT ("executionresult", "ResourceType_EXECUTION_RESULT"), 
                       EXECUTION_SCRIPT ("executionscript", "ResourceType_EXECUTION_SCRIPT"), 
                       EXECUTION_SEQUENCE("executionsequence", "ResourceType_EXECUTION_SEQUENCE"),
                       EXECUTION_SEQUENCE_RESULT("executionsequenceresult", "ResourceType_EXECUTION_SEQUENCE_RESULT"),
                       EXECUTION_WORK_ITEM ("executionworkitem", "ResourceType_EXECUTION_WORK_ITEM"),                     
                       KEYWORD ("keyword", "ResourceType_KEYWORD"),
                       LAB_RESOURCE ("labresource", "ResourceType_LAB_RESOURCE"), 
                       REMOTE_SCRIPT ("remotescript", "ResourceType_REMOTE_SCRIPT"),
                       REQUEST ("request", "ResourceType_REQUEST"),
                       REQUIREMENT ("requirement", "ResourceType_REQUIREMENT"), 
                       SUITE_EXECUTION_RECORD("suiteexecutionrecord", "ResourceType_SUITE_EXECUTION_RECORD"),
                       TEST_CASE ("testcase", "ResourceType_TEST_CASE"), 
                       TEST_PHASE("testphase", "ResourceType_TEST_PHASE"), 
                       TEST_PLAN ("testplan", "ResourceType_TEST_PLAN"), 
                       TEST_SCRIPT ("testscript", "ResourceType_TEST_SCRIPT"), 
                       TEST_SUITE ("testsuite", "ResourceType_TEST_SUITE"), 
                       TEST_SUITE_LOG ("testsuitelog", "ResourceType_TEST_SUITE_LOG"), 
                       WORK_ITEM ("workitem", "ResourceType_WORK_ITEM");
                        
      /**
       * The wire token: it is returned by toString and used as the key in typeMap.
       */
      private final String type;
      
      /**
       * A message key; each one is ResourceType_ followed by the constant's own name, for example
       * ResourceType_TEST_CASE.
       */
      private final String humanReadType;
      
      private ResourceType(String type, String humanReadType)
      {
         this.type = type;
         this.humanReadType = humanReadType;
      }
      
      /**
       * Returns the wire token, not the enum name, so toString and valueOf are not inverses.
       * TEST_CASE.toString() gives testcase, name() still gives TEST_CASE, and valueOf("testcase")
       * throws IllegalArgumentException; resolve is the inverse of this method.
       */
      @Override
      public String toString()
      {
         return type;
      }
      
      /**
       * Looks up humanReadType through Messages on every call; nothing is cached in the enum.
       */
      public String getHumanReadable()
      {
         return Messages.getClientString(humanReadType);
      }
      
      /**
       * Null until the first resolve call and then set once to a fully built map that is never
       * modified or reset. Declaring it volatile makes that write visible to other threads
       * together with the map's contents.
       */
      private static volatile Map<String, ResourceType> typeMap = null;
      
      /**
       * Returns the constant whose token equals the argument exactly, or null for anything else.
       * resolve("testcase") gives TEST_CASE, resolve("TEST_CASE") gives null, and resolve(null)
       * gives null because HashMap.get accepts a null key.
       */
      public static ResourceType resolve(String type)
      {
         // Unsynchronized fast path: once the map is published, callers skip the lock entirely.
         if (typeMap == null)
         {
            initTypeMap();
         }
         
         // Reads the field a second time. This is safe only because typeMap goes from null to
         // non-null once and is never set back to null; resetting it would let this read fail
         // after the check above passed.
         return typeMap.get(type);
      }

      /**
       * Static and synchronized, so it locks on the ResourceType class object; concurrent first
       * callers run it one at a time.
       */
      private synchronized static final void initTypeMap()
      {
         // The second check inside the lock: a thread that waited while another built the map
         // returns here instead of building it again.
         if (typeMap != null)
         {
            return;
         }
         else
         {
            // publish the map only once it is completely filled
            Map<String, ResourceType> map = new HashMap<String, ResourceType>();
            
            // Iterates in declaration order; if two constants ever shared a token, the later
            // constant would silently replace the earlier one in the map.
            for (ResourceType type : ResourceType.values())
            {
               map.put(type.toString(), type); 
            }
            
            // The single write to the volatile field, made after every put, so no reader can see a
            // partly filled map.
            typeMap = map;
         }
         
      }
      
   }
   
   /**
    * Its constants are lower case, so name() and valueOf use the same text: valueOf("priority")
    * works, while valueOf("Priority") throws IllegalArgumentException.
    */
   enum ProcessResourceType { workflowstate, 
                              workflowstategroup,
                              priority };
   
   /**
    * The prefix is followed directly by placeholders {0} and {1} separated by a comma. Filled
    * through java.text.MessageFormat with 400 and Bad, it gives the prefix then 400,Bad with no
    * space.
    */
   public static final String TEMPLATE_TEXT_ERROR_MESSAGE = FILE_UPLOAD_RESPONSE_PREFIX +"{0},{1}";

   /**
    * The same text wrapped in html and body tags, so a client that searches a response for
    * FILE_UPLOAD_RESPONSE_PREFIX finds it in either template.
    */
   public static final String TEMPLATE_HTML_ERROR_MESSAGE = "<html><body>" + FILE_UPLOAD_RESPONSE_PREFIX +"{0},{1}</body></html>";

   public static final String STRUCTURAL_FEATURE_NAME_ARCHIVED = "archived";

   public static final String STRUCTURAL_FEATURE_NAME_PURGED = "purged";

   /**
    * Model feature names are camel case and matched as exact text. Several coincide with other
    * constants, such as processArea here and projectArea, which is also
    * RESOURCE_LINK_PROJECT_AREA.
    */
   public static final String STRUCTURAL_FEATURE_NAME_PROCESS_AREA = "processArea"; //$NON-NLS-1$
   
   public static final String STRUCTURAL_FEATURE_NAME_PROJECT_AREA = "projectArea"; 
   
   /**
    * Same text as STRUCTURAL_FEATURE_NAME_REQUIREMENT_TEST_CASES at the end of the list; the two
    * constants compare equal although they name features of different types.
    */
   public static final String STRUCTURAL_FEATURE_NAME_TEST_PLAN_TEST_CASES = "testCases";
   
   public static final String STRUCTURAL_FEATURE_NAME_TEST_PLAN_TEST_SUITES = "testSuites";
   
   /**
    * Plural vScripts, whereas STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEP_TEST_SCRIPT below is the
    * singular vScript; the two are distinct names.
    */
   public static final String STRUCTURAL_FEATURE_NAME_TEST_CASE_SCRIPTS = "vScripts";

   public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEPS = "steps";

   /**
    * vTestCase differs from STRUCTURAL_FEATURE_NAME_EXECUTION_RESULT_TEST_CASE, which is testCase,
    * so the two features are looked up by different names.
    */
   public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEP_TEST_CASE = "vTestCase";

   public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEP_TEST_SCRIPT = "vScript";

   public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_RESULT_TEST_CASE = "testCase";      

   public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_ELEMENT_RESULT_RESULT = "result";

   public static final String STRUCTURAL_FEATURE_NAME_TEST_SUITE_EXECUTION_RECORD_RESULTS = "results";

   public static final String STRUCTURAL_FEATURE_NAME_REMOTE_SCRIPT_EXECUTION_SCRIPT = "executionScript";
   
   /**
    * Same text as RESOURCE_LINK_STEP_RESULTS, just as STRUCTURAL_FEATURE_NAME_TEST_SUITE_STEPS
    * shares steps with RESOURCE_LINK_STEPS.
    */
   public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_RESULT_STEP_RESULTS = "stepResults";   
   
   public static final String STRUCTURAL_FEATURE_NAME_RESOURCE_GROUP_TEAM_AREA = "teamArea";

   public static final String STRUCTURAL_FEATURE_NAME_LAB_RESOURCE_FAMILY = "family";

   /**
    * The value provider equals RESOURCE_ATTRIBUTE_PROVIDER, and the job and resource feature names
    * below equal RESOURCE_LINK_JOB and RESOURCE_LINK_RESOURCE.
    */
   public static final String STRUCTURAL_FEATURE_NAME_JOB_PROVIDER = "provider";
   
   public static final String STRUCTURAL_FEATURE_NAME_JOB_RESULT_JOB = "job";
   
   public static final String STRUCTURAL_FEATURE_NAME_RESERVATION_RESOURCE = "resource";
   
   public static final String STRUCTURAL_FEATURE_NAME_EXECUTION_SEQUENCE_RESULT_EXECUTION_SEQUENCE = "executionSequence";
   
   /**
    * Duplicates the text of STRUCTURAL_FEATURE_NAME_TEST_PLAN_TEST_CASES; changing one leaves the
    * other as it was.
    */
   public static final String STRUCTURAL_FEATURE_NAME_REQUIREMENT_TEST_CASES = "testCases";

   /**
    * Configuration property for including removed test plans.
    */
   public static final String CONFIG_INCLUDE_REMOVED_TESTPLANS = "TestPhaseGetHandler.includeRemovedTestPlans";

}
