/*
 * Gathers the shared constants and static settings for code that marshals XML with javax.xml.bind
 * and talks to a server over HTTP: header names, media types, namespace URIs with short prefixes,
 * relative resource URL suffixes, state identifiers and regular expressions for picking apart
 * resource IDs and HTML. Every field is static, so one marshaller, one unmarshaller, one HTTP
 * client and one set of base URLs and maps is shared by all subclasses loaded by the same class
 * loader. Server settings such as HOST, PORT and CONTEXTROOT are plain mutable statics. The
 * context-root URLs are built from them only once, during class initialization, so later
 * reassignment does not reach those URLs. FullTagName pairs a namespace with a local tag so the
 * pair can key hash maps and sorted collections.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.util.Map;
import java.util.regex.Pattern;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Has no instance state of its own. Because every field below is static, a value that one subclass
 * assigns is seen by every other subclass in the same run.
 */
public abstract class AbstractJaxbHelperTest<T> {
    /**
     * Hold the Full Namespace + Tag Name together
     */
    protected static class FullTagName implements Comparable<FullTagName> {
        /**
         * Both fields are set only in the constructor and have no setters, so the hash code stays
         * stable while an instance sits in a HashMap or TreeSet.
         */
        private String namespace;
        private String tag;

        public FullTagName(String ns, String tag) {
            this.namespace = ns;
            this.tag = tag;
        }

        public String getNamespace() {
            return this.namespace;
        }

        public String getTag() {
            return this.tag;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof FullTagName) {
                FullTagName compObj = (FullTagName) obj;
                // Two instances are equal only when both the namespace and the tag match as
                // strings. Any other type, including null, is unequal because instanceof is false
                // for null.
                if (compObj.namespace.equals(namespace)
                        && compObj.tag.equals(tag)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the joined "namespace:tag" text. Two instances that are equal have the same
            // two strings, so they also share a hash.
            return this.toString().hashCode();
        }

        @Override
        public String toString() {
            // String.valueOf turns a null namespace into the text "null" instead of throwing. For
            // example, namespace "ns" and tag "title" give "ns:title".
            return new StringBuilder(String.valueOf(namespace)).append(':').append(tag)
                    .toString();
        }

        /**
         * Orders instances by comparing their joined "namespace:tag" strings character by
         * character. For example, "a:z" sorts before "b:a" because the two differ at the first
         * character.
         */
        @Override
        public int compareTo(FullTagName fullTagName) {
            // Compare on toString()
            return this.toString().compareTo(fullTagName.toString());
        }

    }

    /**
     * Offers two RDF/XML output styles, plain and abbreviated. RDF_XML_ABBREVIATED further down
     * holds the Jena writer name for the abbreviated syntax.
     */
    public static enum RdfXmlSerializer {
        JENA_RDF_XML, JENA_ABBREVIATED_RDF_XML
    }

    protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

    /**
     * Header names are kept in their usual capitalised form. Header names are case-insensitive
     * under HTTP, but any code here that compares them as Java strings will be case-sensitive.
     */
    public static final String HTTP_HEADER_ACCEPT = "Accept";
    public static final String HTTP_HEADER_REFERER = "Referer";
    public static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_HEADER_LOCATION = "Location";
    public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
    public static final String APPLICATION_ATOM_XML = "application/atom+xml";
    public static final String APPLICATION_TEXT_HTML = "text/html";
    public static final String APPLICATION_TEXT_XML = "text/xml";
    public static final String APPLICATION_FORM_URL_ENCODED = "application/x-www-form-urlencoded";
    public static final String APPLICATION_XML = "application/xml";

    public static final String HTTP_METHOD_PUT = "PUT";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String UTF8 = "UTF-8";

    public static final String CONTENT_LOCATION = "Content-Location";

    /**
     * Evaluated once when the class is initialized, so every user in the run sees the same suffix
     * returned by getUniqueString(). The suffix is joined with no separator after "def". The field
     * is not final, so it can still be replaced later.
     */
    public static String ARTIFACT_ID = "myArtifact/abc/def"
            + getUniqueString();
    public static final String HTTP_HEADER_ETAG = "ETag";
    public static final String HTTP_HEADER_IF_MATCH = "If-Match";

    public static final String REQUEST_PARAM_INCLUDE_ARCHIVED = "includeArchived";
    public static final String REQUEST_PARAM_MODIFIED_SINCE = "modifiedSince";

    /**
     * RDF/XML content type
     */
    public static final String MEDIA_TYPE_RDF_XML = "application/rdf+xml";
    /**
     * OSLC_V2 is the value to send in the header named by HTTP_HEADER_OSLC_CORE_VERSION.
     */
    public static final String HTTP_HEADER_OSLC_CORE_VERSION = "OSLC-Core-Version";
    public static final String OSLC_V2 = "2.0";

    /**
     * These are short namespace prefixes. Most of them match a NAMESPACE_URI_ or NS_ constant by
     * name, for example PREFIX_RDF with NAMESPACE_URI_RDF.
     */
    public static final String PREFIX_DC = "dc";
    public static final String PREFIX_DCTERMS = "dcterms";
    public static final String PREFIX_FOAF = "foaf";
    public static final String PREFIX_RQM_QM = "rqm_qm";
    public static final String PREFIX_RQM_AUTO = "rqm_auto";
    public static final String PREFIX_OSLC = "oslc";
    public static final String PREFIX_OSLC_CM = "oslc_cm";
    public static final String PREFIX_OSLC_QM = "oslc_qm";
    public static final String PREFIX_OSLC_AUTO = "oslc_auto";
    public static final String PREFIX_OSLC_RM = "oslc_rm";
    public static final String PREFIX_OSLC_DISC = "oslc_disc";
    public static final String PREFIX_JAZZ_TRS = "trs";
    public static final String PREFIX_JAZZ_ACP = "acp";
    public static final String PREFIX_CALM = "calm";
    public static final String PREFIX_RDF = "rdf";
    public static final String PREFIX_RDFS = "rdfs";
    public static final String PREFIX_JFS = "jfs";
    public static final String PREFIX_JPRES = "jpres";
    public static final String PREFIX_JPROC = "jproc";
    public static final String PREFIX_XML = "xml";
    public static final String PREFIX_XMLNS = "xmlns";
    public static final String PREFIX_BP = "bp";
    public static final String PREFIX_XSI = "xsi";
    public static final String PREFIX_UNKNOWN = "unknown";
    public static final String PREFIX_ALM = "alm";
    public static final String PREFIX_EXECUTIONRESULT = "executionresult";
    public static final String PREFIX_TESTSUITELOG = "testsuitelog";
    public static final String PREFIX_TESTSCRIPT = "testscript";
    public static final String PREFIX_EXECUTIONWORKITEM = "executionworkitem";
    public static final String PREFIX_TASKS = "tasks";
    public static final String PREFIX_ADAPTER = "adapter";
    public static final String PREFIX_QM = "qm";
    public static final String PREFIX_XHTML = "xhtml";
    public static final String PREFIX_EXT = "ext";
    public static final String PREFIX_MY = "my";

    /**
     * RDF namespace from http://www.w3.org/1999/02/22-rdf-syntax-ns
     */
    public static final String NAMESPACE_URI_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    public static final String NAMESPACE_URI_RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    public static final String NAMESPACE_URI_DC_TERMS = "http://purl.org/dc/terms/";
    /**
     * Open Services Core namespace http://open-services.net/
     *
     */
    public static final String NAMESPACE_URI_OSLC = "http://open-services.net/ns/core#";
    public static final String NAMESPACE_URI_JAZZ_TRS = "http://galbenia.net/ns/trs#";
    public static final String NAMESPACE_URI_RQM_PROCESS = "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/";
    /** @deprecated. use {@link #NAMESPACE_URI_OSLC_CM}. */
    @Deprecated
    public static final String NAMESPACE_URI_OSLC_CM_V1 = "http://open-services.net/xmlns/cm/1.0/";
    public static final String NAMESPACE_URI_OSLC_CM = "http://open-services.net/ns/cm#";
    /**
     * This is a leading part of NAMESPACE_URI_OSLC_QM_V1, so a startsWith test against it also
     * accepts that versioned namespace. It does not match NAMESPACE_URI_OSLC_QM, whose path
     * differs.
     */
    public static final String NAMESPACE_URI_OSLC_QM_PREFIX = "http://open-services.net/xmlns/qm/";
    /** @deprecated. use {@link #NAMESPACE_URI_OSLC_QM}. */
    @Deprecated
    public static final String NAMESPACE_URI_OSLC_QM_V1 = "http://open-services.net/xmlns/qm/1.0/";
    public static final String NAMESPACE_URI_OSLC_QM = "http://open-services.net/ns/qm#";
    /** @deprecated. use {@link #NAMESPACE_URI_OSLC_RM}. */
    @Deprecated
    public static final String NAMESPACE_URI_OSLC_RM_V1 = "http://open-services.net/xmlns/rm/1.0/";
    public static final String NAMESPACE_URI_OSLC_RM = "http://open-services.net/ns/rm#";
    public static final String NAMESPACE_URI_OSLC_DISC = "http://open-services.net/xmlns/discovery/1.0/";
    public static final String NAMESPACE_URI_OSLC_DISC_JAZZ = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";

    public static final String NAMESPACE_URI_JAZZ_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
    public static final String NAMESPACE_URI_JAZZ_CALM = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/";
    public static final String NAMESPACE_URI_JAZZ_PRESENTATION = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/";
    public static final String NAMESPACE_URI_JAZZ_PROCESS = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";
    public static final String NAMESPACE_URI_JAZZ_QM = "http://galbenia.net/ns/qm/rqm#";

    public static final String NAMESPACE_URI_JAZZ_AUTO_RQM = "http://galbenia.net/ns/auto/rqm#";
    /**
     * XML namespace
     */

    public static final String NAMESPACE_URI_XML = "http://www.w3.org/XML/1998/namespace";
    /**
     * The Dublin Core elements namespace is distinct from NAMESPACE_URI_DC_TERMS. Namespace
     * matching is exact, so the two are not interchangeable.
     */
    public static final String NAMESPACE_URI_DC_ELEMENTS = "http://purl.org/dc/elements/1.1/";
    public static final String NAMESPACE_URI_FOAF = "http://xmlns.com/foaf/0.1/";

    /** XML Schema namespace */
    public static final String NAMESPACE_URI_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema#";

    /** http://galbenia.net/ns/acp# */
    public static final String NAMESPACE_URI_ACCESS_CONTROL = "http://galbenia.net/ns/acp#";

    /** Open Services Basic Profile */
    public static final String NAMESPACE_URI_BP = "http://open-services.net/ns/basicProfile#";

    public static final String NAMESPACE_URI_OSLC_AUTO = "http://open-services.net/ns/auto#";
    /**
     * This is not a namespace but a complete type URI, formed from NAMESPACE_URI_OSLC_AUTO
     * followed by the local name Test.
     */
    public static final String NAMESPACE_URI_OSLC_AUTO_TEST = "http://open-services.net/ns/auto#Test";

    /**
     * XML prefix namespace
     */
    public static final String NAMESPACE_URI_XMLNS = "http://www.w3.org/2000/xmlns/";

    /**
     * Used to test if a parser tolerates unknown namespaces
     */
    public static final String NAMESPACE_URI_SAMPLE_UNKNOWN = "http://http://galbenia.net/xmlns/alm/unknown/";

    public static final String NAMESPACE_URI_XHTML = "http://www.w3.org/1999/xhtml";

    /**
     * Holds only the local name. Joined with NAMESPACE_URI_RDF, it forms the full rdf:type
     * property URI.
     */
    public static final String RDF_TYPE = "type";

    // JENA, RDF/XML serializer abbreviated RDF/XML syntax setting
    public static final String RDF_XML_ABBREVIATED = "RDF/XML-ABBREV";

    // All RQM Internal URIs have the following prefix on creation
    public final static String INTERNAL_ID_PREFIX = "urn:com.ibm.rqm:";
    /**
     * Pattern.quote makes the dots and colons of INTERNAL_ID_PREFIX literal. After the prefix, the
     * pattern expects letters, a colon, and then either digits (group 2) or an underscore followed
     * by exactly 22 word characters or hyphens (group 3). Group 1 holds whichever form matched.
     * For example, INTERNAL_ID_PREFIX + "testcase:42" fits the digit form. Matching ignores case,
     * so "TESTCASE" is accepted too.
     */
    public static final Pattern INTERNAL_ID_PATTERN = Pattern
            .compile(Pattern.quote(INTERNAL_ID_PREFIX)
                    + "[a-zA-Z]+\\:((\\d+)|(_[\\w\\-]{22}))", Pattern.CASE_INSENSITIVE);

    /**
     * DOTALL lets .* run across line breaks. Because .* is greedy, group 1 spans from the end of
     * the first opening div tag to the last closing div tag. For example, "<div
     * a><div>x</div></div>" yields "<div>x</div>", with the nested tags kept.
     */
    protected static final Pattern DIV_TAGS_PATTERN = Pattern.compile(
            "<div[^>]*>(.*)</div[^>]*>", Pattern.DOTALL);

    /** historyUrl?revision=0 */
    protected static final Pattern REVISION_URL_PATTERN = Pattern
            .compile("^.*\\?revision\\=(\\d+)$");

    /**
     * One marshaller and one unmarshaller are shared by all subclasses, and both are null until
     * something assigns them. JAXB Marshaller and Unmarshaller objects are not thread-safe, so
     * tests that run in parallel cannot use these shared instances at the same time.
     */
    protected static Marshaller marshaller;
    protected static Unmarshaller unmarshaller;

    /**
     * The client, base URLs and process-info URLs start as null. Nothing in this class assigns
     * them, so any code that joins suffixes onto them must run after they are set.
     */
    protected static ConfigAwareJRSHttpsClient httpclient;
    protected static String baseHistoryUrlProj1;
    protected static String baseHistoryUrlProj2;
    protected static String baseUrlProj1;
    protected static String baseUrlProj2;
    protected static String baseUrlProjPLE;
    protected static String baseUrlCrossProj;
    protected static String baseProcessInfoUrl;
    protected static String baseProcessInfoUrlProj1;
    protected static String baseProcessInfoUrlProj2;
    protected static String reqproUrlSuffix = null;
    /**
     * These three flags default to false, and, being static, keep whatever value they were last
     * given for every subclass.
     */
    protected static boolean confirmTestServerRename = false;
    protected static boolean isServerRenamed = false;
    protected static boolean hasMappings = false;

    // The following are possible values for the
    // categoryScope field in the XML or CategoryType URLs
    protected final static String CATEGORY_TYPE_SCOPE_TEST_PLAN = "TestPlan";
    /**
     * These scope names are matched character for character, including the lowercase c in
     * "TestcaseExecutionRecord". CATEGORY_TYPE_SCOPE may join several of them, for example
     * "TestPlan,TestCase".
     */
    protected static final String CATEGORY_TYPE_SCOPE_TEST_CASE = "TestCase";
    protected final static String CATEGORY_TYPE_SCOPE_MANUAL_EXECUTION_SCRIPT = "ManualExecutionScript";
    protected final static String CATEGORY_TYPE_SCOPE_TEST_SUITE = "TestSuite";

    protected final static String CATEGORY_TYPE_SCOPE_DATAPOOL = "Datapool";
    protected final static String CATEGORY_TYPE_SCOPE_KEYWORD = "Keyword";

    protected final static String CATEGORY_TYPE_SCOPE_TEST_CASE_EXECUTION_RECORD = "TestcaseExecutionRecord";

    protected final static String CATEGORY_TYPE_SCOPE_TEST_SUITE_EXECUTION_RECORD = "TestSuiteExecutionRecord";

    protected final static String CATEGORY_TYPE_SCOPE_EXECUTION_RESULT = "ExecutionResult";

    protected final static String CATEGORY_TYPE_SCOPE_EXECUTION_RESULT_GROUP = "ExecutionResultGroup";

    /**
     * These process-info profile keys are all lowercase, unlike the category scope names above.
     */
    protected final static String PROCESS_INFO_PROVIDER_PROFILE_PRIORITY = "priority";
    protected final static String PROCESS_INFO_PROVIDER_PROFILE_WORK_FLOW_STATE = "workflowstate";

    // Values that can be assigned to categoryScope
    // can be comma separated list
    protected static String CATEGORY_TYPE_SCOPE = null;

    /**
     * Starts false and is shared across every subclass, so once it is set to true it stays true
     * for later classes in the same class loader.
     */
    protected static boolean isInitialized = false;

    protected static String JUNIT_LABRESOURCE_URL = null;

    protected static String CONTRIBUTOR_BASE_URL = null;

    /**
     * None of the JUNIT_ suffixes starts with a slash. A base URL they are appended to must
     * therefore end with one, as CONTEXTROOT_URL does.
     */
    protected static final String JUNIT_TESTSCRIPT_URL_SFX = "testscript/junit_1";

    protected static final String JUNIT_TESTPLAN_URL_SFX = "testplan/junit";

    protected static final String JUNIT_TESTCASE_URL_SFX = "testcase/junit";

    protected static final String JUNIT_TESTPHASE_URL_SFX = "testphase/junit";

    /**
     * Both category-type suffixes hold the same text and end in a slash, so a type name or id is
     * appended directly after them.
     */
    protected static final String JUNIT_CATEGORY_TYPE_URL = "categoryType/";

    protected static final String JUNIT_SUBCATEGORY_TYPE_URL = "categoryType/";

    protected static final String JUNIT_CATEGORY_URL = "category/junit";

    // Common State Values
    // planning States
    protected static final String STATE_PLANNING_OBJECTIVES_NOT_STARTED = "com.ibm.rqm.planning.objectives.not_started";
    /**
     * The planning states are dotted identifiers compared as whole strings, not plain words like
     * the request states.
     */
    protected static final String STATE_PLANNING_NEW = "com.ibm.rqm.planning.common.new";

    // Execution States
    protected static final String STATE_EXECUTION_PERM_FAILED = "com.ibm.rqm.execution.common.state.perm_failed";
    /**
     * The first five execution states share the "execution.common.state" family. NOT_TAKEN and
     * COMPLETE instead belong to the "executionframework...requeststate" family, so they cannot be
     * used interchangeably with the others.
     */
    protected static final String STATE_EXECUTION_PASSED = "com.ibm.rqm.execution.common.state.passed";
    protected static final String STATE_EXECUTION_NOTRUN = "com.ibm.rqm.execution.common.state.notrun";
    protected static final String STATE_EXECUTION_FAILED = "com.ibm.rqm.execution.common.state.failed";
    protected static final String STATE_EXECUTION_IN_PROGRESS = "com.ibm.rqm.execution.common.state.inprogress";
    protected static final String STATE_EXECUTION_NOT_TAKEN = "com.ibm.rqm.executionframework.common.requeststate.nottaken";
    protected static final String STATE_EXECUTION_COMPLETE = "com.ibm.rqm.executionframework.common.requeststate.complete";

    // Build states
    protected static final String STATE_BUILD_OK = "com.ibm.rqm.buildintegration.buildstatus.ok";
    /**
     * OK lives under "buildstatus" and RUNNING under "buildstate". Each has to be matched
     * verbatim.
     */
    protected static final String STATE_BUILD_RUNNING = "com.ibm.rqm.buildintegration.buildstate.running";

    // Element Types
    protected static final String STATE_KEYWORD_STEP = "com.ibm.rqm.execution.common.elementtype.keyword";

    // Request States
    protected static final String REQUEST_STATE_DRAFT = "Draft";
    /**
     * Request states are plain capitalised words, unlike the dotted execution and planning states.
     */
    protected static final String REQUEST_STATE_SUBMITTED = "Submitted";
    protected static final String REQUEST_STATE_ASSIGNED = "Assigned";
    protected static final String REQUEST_STATE_FULFILLED = "Fulfilled";
    protected static final String REQUEST_STATE_RETURNED = "Returned";
    protected static final String REQUEST_STATE_CLOSED = "Closed";

    protected static final String REQUEST_STATE_CANCELED = "Canceled";

    /**
     * Lists all seven request states in declaration order, from Draft through Canceled. Any loop
     * over this array visits them in that order.
     */
    protected static final String[] REQUEST_STATES = { REQUEST_STATE_DRAFT,
            REQUEST_STATE_SUBMITTED, REQUEST_STATE_ASSIGNED,
            REQUEST_STATE_FULFILLED, REQUEST_STATE_RETURNED,
            REQUEST_STATE_CLOSED, REQUEST_STATE_CANCELED };

    /**
     * These objective-group and evaluator ids are dotted identifiers from the same process and
     * execution families as the state constants.
     */
    protected static final String OBJECTIVE_STATUS_GROUP_ENTRY_CRITERIA = "com.ibm.rqm.process.web.entryCriteria";

    protected static final String OBJECTIVE_STATUS_GROUP_EXIT_CRITERIA = "com.ibm.rqm.process.web.exitCriteria";

    protected static final String OBJECTIVE_STATUS_GROUP_QUALITY_OBJECTIVE = "com.ibm.rqm.process.web.qualityGoalSection";

    protected static final String EVALUATOR_ID_EXECUTION_COUNT = "com.ibm.rqm.execution.objectives.execution.count";

    protected static final String EVALUATOR_ID_WORK_ITEM_COUNT = "com.ibm.rqm.execution.objectives.workitem.count";

    /**
     * STEP_RESULT_TYPE_KEYWORD holds the same text as STATE_KEYWORD_STEP. Because both are
     * compile-time constants, either one can be used in a comparison.
     */
    protected static final String STEP_RESULT_TYPE_KEYWORD = "com.ibm.rqm.execution.common.elementtype.keyword";
    protected static final String STEP_RESULT_TYPE_EXECUTION = "com.ibm.rqm.execution.common.elementtype.execution";
    protected static final String STEP_RESULT_TYPE_INFORMATION = "com.ibm.rqm.execution.common.elementtype.information";

    /**
     * Short step type names. Of these, only keyword, execution and information have dotted
     * STEP_RESULT_TYPE_ counterparts above; verification and group have none here.
     */
    protected static final String STEP_TYPE_KEYWORD = "keyword";
    protected static final String STEP_TYPE_EXECUTION = "execution";
    protected static final String STEP_TYPE_INFORMATION = "information";
    protected static final String STEP_TYPE_VERIFICATION = "verification";
    protected static final String STEP_TYPE_GROUP = "group";

    protected static final String JUNIT_EWI_URL_SFX = "executionworkitem/junit";

    protected static final String EXECUTIONRESULT_URL_SFX = "executionresult/";

    /**
     * This folds at compile time to "executionresult/junit". Changing EXECUTIONRESULT_URL_SFX
     * changes both constants together.
     */
    protected static final String JUNIT_EXECUTIONRESULT_URL_SFX = EXECUTIONRESULT_URL_SFX
            + "junit";

    protected static final String JUNIT_TESTSUITE_URL_SFX = "testsuite/junit";

    protected static final String JUNIT_SUITEEXECUTIONRECORD_URL_SFX = "suiteexecutionrecord/junit";

    protected static final String JUNIT_TESTSUITELOG_URL_SFX = "testsuitelog/junit";

    /**
     * Unlike the other suffixes, this one spans four path segments, and it is appended whole.
     */
    protected static final String JUNIT_CONFIGURATION_URL_SFX = "configuration/providername/providerinstance/junit";

    protected static final String JUNIT_DATAPOOL_URL_SFX = "datapool/junit";

    /**
     * Ends in a slash so that a contributor item name can be appended directly.
     * CONTRIBUTOR_BASE_URL starts as null and is a separate field.
     */
    protected static final String CONTRIBUTOR_BASE_URL_SFX = "resource/itemName/com.ibm.team.repository.Contributor/";

    protected static final String JUNIT_CHANNEL_URL_SFX = "channel/junit";

    protected static final String JUNIT_KEYWORD_URL_SFX = "keyword/junit";

    protected static final String COMMAND_SCRIPT_TYPE = "com.ibm.rqm.adapter.commandline";

    /**
     * These flags are held as the strings "true" or "false", not booleans. Code has to parse them,
     * for example with Boolean.parseBoolean, which treats anything other than a case-insensitive
     * "true" as false.
     */
    protected static String ISPRODUCTION = "false";
    /**
     * Default account names and the server host are mutable. A reassignment affects later readers,
     * but not the URLs already built from HOST.
     */
    protected static String ADMINUSER = "TestJazzAdmin1";
    protected static String ADMINPASS = "password";
    protected static String APPROVALUSER1 = "qmuser";
    protected static String APPROVALUSER2 = "TestJazzAdmin2";
    protected static String HOST = "localhost";

    /** Host value after a server rename */
    protected static String RENAMED_HOST = "rqm";
    /**
     * CONTEXTROOT_URL and RENAMED_CONTEXTROOT_URL include ":" + PORT only when PORT > -1. A PORT
     * of -1 drops the port part, and the default 9443 adds ":9443".
     */
    protected static int PORT = 9443;
    protected static String CONTEXTROOT = "jazz";
    protected static String DELETE_CREATED_RESOURCES = "false";
    /**
     * The project names are already form-encoded: "+" stands for a space and %28/%29 for the
     * parentheses. Encoding them again would turn each "%" into "%25".
     */
    protected static String PROJECT1 = "pa1+%28Quality+Management%29";
    protected static String PROJECT2 = "pa2+%28Quality+Management%29";
    protected static String PROJECT_PLE = "PLE";

    /**
     * These project names carry no encoded characters, so they can be joined into URLs as they
     * are.
     */
    protected static String LPAPROJ1 = "lpa1";
    protected static String LPAPROJ2 = "lpa2";
    protected static String CONTEXTROOT_URL = "https://"
            + HOST
            + ((PORT > -1) ? ":" + PORT : "")
            + "/"
            + CONTEXTROOT
            + "/";

    /** Context root URL after a server rename */
    protected static String RENAMED_CONTEXTROOT_URL = "https://"
            + RENAMED_HOST
            + ((PORT > -1) ? ":" + PORT : "")
            + "/"
            + CONTEXTROOT
            + "/";

    /**
     * Another string-valued flag, read as text like ISPRODUCTION.
     */
    protected static String TEST_PERFORMANCE = "true";

    /**
     * Ends in "=", so the configuration value is concatenated directly after it.
     */
    protected static final String APPEND_CONFIGURATION = "oslc_config.context=";
    /**
     * PLE support is off unless something sets this flag to true.
     */
    protected static boolean PLEIsEnabled = false;
    protected static String STREAM1_ID = "";
    protected static String STREAM2_ID = "";

    /**
     * The three maps are null until assigned, so a lookup before setup throws
     * NullPointerException. Being static, they are shared by all subclasses.
     */
    protected static Map<String, String> projectAreasTeamAreasMap;
    protected static Map<String, String> projectAreasProjectDevelopmentTimelineParentIterationsMap;
    protected static Map<String, String> projectAreasProjectMaintenenceTimelineParentIterationsMap;

    /**
     * NS_XMLNS, NS_DC, NS_RDF, NS_OSLC and NS_DCTERMS hold the same text as NAMESPACE_URI_XMLNS,
     * NAMESPACE_URI_DC_ELEMENTS, NAMESPACE_URI_RDF, NAMESPACE_URI_OSLC and NAMESPACE_URI_DC_TERMS.
     * Since they are interned constants, the two names in each pair are interchangeable.
     */
    protected static final String NS_XMLNS = "http://www.w3.org/2000/xmlns/";
    protected static final String NS_DC = "http://purl.org/dc/elements/1.1/";
    protected static final String NS_ALM = "http://galbenia.net/xmlns/alm/v0.1/";
    /**
     * Some of these namespaces end in a slash and some do not; for example, NS_EXECUTIONRESULT has
     * none while NS_TESTSUITELOG has one. Namespace matching is exact, so trailing characters have
     * to be kept as given.
     */
    protected static final String NS_EXECUTIONRESULT = "http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1";
    protected static final String NS_TESTSUITELOG = "http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/";
    protected static final String NS_TESTSCRIPT = "http://galbenia.net/xmlns/alm/qm/v0.1/testscript/v0.1/";
    protected static final String NS_EXECUTIONWORKITEM = "http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1";
    protected static final String NS_TASK = "http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1";
    protected static final String NS_ADAPTER = "http://galbenia.net/xmlns/alm/qm/qmadapter/v0.1";
    protected static final String NS_QM = "http://galbenia.net/xmlns/alm/qm/v0.1/";
    protected static final String NS_DCTERMS = "http://purl.org/dc/terms/";
    /**
     * This namespace ends in "#", so a local name is appended directly after it.
     */
    protected static final String NS_RQM = "http://schema.ibm.com/rqm/2007#";
    protected static final String NS_ATOM = "http://www.w3.org/2005/Atom";
    protected static final String NS_JPROC = "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
    protected static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    protected static final String NS_EXT = "http://galbenia.net/xmlns/alm/qm/v0.1/#extension";
    /**
     * NS_MY matches PREFIX_MY by name and holds a sample namespace.
     */
    protected static final String NS_MY = "http://my.name.space";
    protected static final String NS_OSLC= "http://open-services.net/ns/core#";
    protected static final String NS_OSLC_QM = "http://open-services.net/ns/qm#";

    /**
     * The "rqm" prefix has no namespace constant of the same name in this class. The rqm-named
     * namespace here is NS_RQM.
     */
    protected static final String NS_PREFIX_RQM = "rqm";

    /** The URL segments required to get the URL for the integration service's history. */
    protected static final String INTEGRATION_SERVICE_HISTORY_URL_SEGMENTS = "service/com.ibm.rqm.integration.service.IIntegrationService/history?resourceId=resources/";

    /** The URL segments required to get the URL for the integration service's Process Info web service. */
    protected static final String INTEGRATION_SERVICE_PROCESS_INFO_URL_SEGMENTS = "service/com.ibm.rqm.integration.service.IIntegrationService/process-info/";

    /** The URL segments required to get the URL for the integration service. */
    protected static final String INTEGRATION_SERVICE_URL_SEGMENTS = "service/com.ibm.rqm.integration.service.IIntegrationService/resources/";

    /**
     * <p>
     * A pattern that matches an integration service resource URL. The pattern defines the following capturing groups:
     * <ol>
     * <li>the URL up to and including the resource type</li>
     * <li>project name segment (optional)</li>
     * <li>resource-id</li>
     * <li>query (optional)</li>
     * </ol>
     */
    protected static final Pattern INTEGRATION_SERVICE_URL_PATTERN =
        Pattern.compile("(.*" + Pattern.quote(INTEGRATION_SERVICE_URL_SEGMENTS)
                        + "([^/]*/)?[^/]*)/([^\\?\\#]*)(.*)");

    /**
     * A message format template that can be used to construct an integration url from the context root, project name,
     * qualified type, and resource id.
     */
    protected static final String INTEGRATION_SERVICE_URL_MESSAGE_PATTERN = "{0}"
        + INTEGRATION_SERVICE_URL_SEGMENTS + "{1}/{2}/{3}";
}
