/*
 * Shared string constants for the bridge: login form field names, DWA URL paths, configuration
 * property keys, servlet context keys, header and MIME values, and OSLC/RDF vocabulary URIs.
 * Several values are built by joining other constants such as SLASH and HASH, so editing one of
 * those building blocks changes every value derived from it. In the shown client code, login posts
 * J_USERNAME and J_PASSWORD as a UTF8 form and checks the redirect for DWA_LOGIN_ERROR. The
 * protocol and cipher parsers split their input on COMMA_DELIMITED_TOKEN.
 */
package com.ibm.rational.doors.rrbridge;

public interface IConstants {
	
	public static final String DWA_REST_CLIENT = "dwa_rest_client";
	/**
	 * J_USERNAME and J_PASSWORD are the form field names that login sends as a URL-encoded POST
	 * body, so they must match what the DWA login handler expects.
	 */
	public static final String J_USERNAME = "j_username";
	public static final String J_SECURITY_CHECK = "j_security_check";
	public static final String J_PASSWORD = "j_password";

	public static final String XDC_AUTHENTICATION = "dwa.rrv1.xdc.authentication";
	public static final String MIME_TYPE_FORM_URLENC = "application/x-www-form-urlencoded";
	
	public static final String SLASH = "/";
	/**
	 * DWA_CONTEXT evaluates to "/dwa", and DUMMY_PROJECT builds on it; the reporting paths below
	 * are written out in full rather than built from SLASH.
	 */
	public static final String DWA_CONTEXT = SLASH + "dwa";
	
	public static final String DWA_ROOT_SERVICES 			= SLASH + "public/rootservices";
	public static final String DWA_REPORTING_QUERY_BASE 	= "/rm/reporting-rr11/queryBase";
	public static final String DWA_REPORTING_REQUIRMENT_SHAPE		= "/rm/oslc/shape/reporting-rr11/requirement";
	public static final String DWA_REPORTING_REQUIRMENT_COLLECTION_SHAPE = "/rm/oslc/shape/reporting-rr11/requirementCollection";
	public static final String DWA_REPORTING_CONFIGURATION = "/rm/reporting-rr11/getConfiguration";
	
    public static final String QUESTION = "?";
    public static final String EQUALS = "=";
    public static final String MINUS = "-";
    public static final String LESS_THAN = "<";
    public static final String AMP =  "&";
    public static final String COLON =  ":";
    public static final String HASH =  "#";
    public static final String TEXT =  "text";
    public static final String EMPTY_STRING =  "";
    public static final String NEXT_TOKEN =  "nextToken";
    public static final String SIZE =  "size";
    public static final String NOLINKS =  "nolinks";
    public static final String LINKSONLY =  "linksonly";
    public static final String PTEXT =  "ptext";

    /**
     * Passed as the charset name for the login form entity; Java's charset lookup accepts this
     * alias as well as "UTF-8".
     */
    public static final String UTF8 =  "UTF8";

    public static final String GMT =  "GMT";
    
    public static final String REQUEST_URL =  "requestUrl";

    public static final String HTTPS =  "https";
    
    /**
     * Login counts as successful only when a Location header is present and does not contain this
     * substring, so a response without any Location header is treated as a failed login.
     */
    public static final String DWA_LOGIN_ERROR =  "login_error=1";
    public static final String LOGIN_JSP =  "login.jsp";
    
    
    // properties
    public static final String DOORS_DWA_URL                  = "doors.dwa.url";
    /**
     * The values under these two keys are comma lists. The protocols are tried in order to obtain
     * an SSLContext, and a null value falls back to TLS, SSL, SSL_TLS. The cipher suites replace
     * the enabled set on sockets the SSL factory creates without wrapping an existing socket.
     */
    public static final String DWA_SSL_PROTOCOLS              = "https.protocols";
    public static final String DWA_SSL_CIPHER_SUITES          = "https.cipherSuites";
    
    public static final String DOORS_XDC_FILENAME             = "doors.xdc.filename";
    public static final String DOORS_PKG_FILENAME             = "doors.pkg.filename";
    public static final String DOORS_DWA_JACEGI_SEC_CHECK     = "doors.dwa.j_acegi_security_check";
    public static final String DEFAULT_JACEGI_SEC_CHECK 		= "j_acegi_security_check";
    /**
     * This is the standard servlet context attribute name under which the container exposes its
     * temporary directory.
     */
    public static final String SERVLET_TMP_DIR 		= "javax.servlet.context.tempdir";
    public static final String TDB_NAME 		= "tdb_translator";
    
    
    public static final String NEXT =  "next";
    public static final String SCHEMA =  "schema";
    public static final String METADATA =  "metadata";
    
    // servlet context config keys
    public static final String SERVLET_CONTEXT_DATASET_MANAGER 		= "dwa.rrv1.dataset.manager";
    public static final String SERVLET_CONTEXT_DATASET_VIEWER 		= "dwa.rrv1.dataset.viewer";
     
    public final static String OBJECT_TEXT = "Object Text";
    public final static String YES_STRING = "yes";
    /**
     * Joined with "|," to form the regex ", |,", which at each comma prefers the comma-plus-space
     * match. For example, "A, B,C" splits to A, B, C, but "A,  B" with two spaces yields " B" with
     * a leading space.
     */
    public final static String COMMA_DELIMITED_TOKEN = ", ";

    // Request Headers
    public static final String OSLC_CORE_VERSION = "OSLC_CORE_VERSION";
    /**
     * VERSION_2 is the value paired with the OSLC_CORE_VERSION request header name.
     */
    public static final String VERSION_2 = "2.0";
    
    // Mime Types
    public static final String TEXT_PLAIN = "text/plain";
    public static final String APPLICATION_RDF_XML = "application/rdf+xml";
    public static final String APPLICATION_XML  = "application/xml";
    public static final String APPLICATION_JSON  = "application/json";
    
    // Header
    public static final String USER_AGENT = "User-Agent";
    
    // Reporting usage
    public static final String HEADER_REPORTING_RR11 = "reporting-rr11";
    /**
     * This value is built from HEADER_REPORTING_RR11, so renaming that header value also changes
     * this usage URI.
     */
    public static final String USAGEE_REPORTING_RR11 = "http://galbenia.net/ns/rm" + HASH + HEADER_REPORTING_RR11;
    
    // OSLC related resource types
    public static final String RESOURCE_TYPE_REQUIREMENT = "http://open-services.net/ns/rm" + HASH + "Requirement";
    public static final String RESOURCE_TYPE_REQUIREMENT_COLLECTION = "http://open-services.net/ns/rm" + HASH + "RequirementCollection";
    public static final String RESOURCE_OSLC_RESOURCE = "http://open-services.net/ns/core" + HASH + "Resource";
    public static final String RESOURCE_OSLC_REFERENCE = "http://open-services.net/ns/core" + HASH + "Reference";
    
    //Properties related to service provider catalog resource
    public static final String DCTERMS_TITLE = "http://purl.org/dc/terms/title";
    public static final String PROPERTY_TITLE = "title";
    public static final String PROPERTY_VALUE_TYPE = "valueType";
    public static final String PROPERTY_RM_SERVICE_PROVIDER = "rmServiceProviders";
    public static final String PROPERTY_TYPE  = "type";
    public static final String PROPERTY_SERVICE_PROVIDER  = "serviceProvider";
    public static final String PROPERTY_SERVICE_PROVIDER_CATALOG  = "serviceProviderCatalog";
    public static final String PROPERTY_QUERY_BASE = "queryBase";
    public static final String PROPERTY_QUERY_CAPABILITY = "queryCapability";
    public static final String PROPERTY_REQUIREMENT = "Requirement";
    public static final String PROPERTY_REQUIREMENT_COLLECTION = "RequirementCollection";
    public static final String PROPERTY_RESOURCE_TYPE = "resourceType";
    public static final String PROPERTY_USAGE = "usage";
    public static final String PROPERTY_RESOURCE_SHAPE = "resourceShape";
    public static final String PROPERTY_PROPERTY = "property";
    public static final String PROPERTY_REPRESENTATION = "representation";
    public static final String PROPERTY_PROPERTY_DEFINITION = "propertyDefinition";
    /**
     * This value is derived from PROPERTY_PROPERTY_DEFINITION plus the OSLC core namespace, so the
     * short name and the full URI must change together.
     */
    public static final String PROPERTY_PROPERTY_DEFINITION_URI = "http://open-services.net/ns/core" + HASH + PROPERTY_PROPERTY_DEFINITION;
    public static final String PROPERTY_OCCURS = "occurs";
    public static final String PROPERTY_LABEL = "label";
    public static final String PROPERTY_ALLOWED_VALUE = "allowedValue";
    public static final String PROPERTY_IDENTIFIER = "identifier";
    
    // NameSpaces
    public static final String NAMESPACE_URI_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns" + HASH;
    public static final String NAMESPACE_URI_OSLC = "http://open-services.net/ns/core" + HASH;
    public static final String NAMESPACE_URI_DC_TERMS = "http://purl.org/dc/terms/";
    public static final String NAMESPACE_URI_OSLC_RM_V1 = "http://open-services.net/xmlns/rm/1.0/";
    public static final String NAMESPACE_URI_OSLC_RM = "http://open-services.net/ns/rm" + HASH;
    // Data types
    public static final String URI_XML_LITERAL = "http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral";
    public static final String URI_XML_STRING = "http://www.w3.org/2001/XMLSchema#string";
    public static final String URI_XML_INTEGER = "http://www.w3.org/2001/XMLSchema#integer";
    public static final String URI_XML_INT = "http://www.w3.org/2001/XMLSchema#int";
    public static final String URI_XML_FLOAT = "http://www.w3.org/2001/XMLSchema#float";
    public static final String URI_XML_DOUBLE = "http://www.w3.org/2001/XMLSchema#double";
    public static final String URI_XML_DATE = "http://www.w3.org/2001/XMLSchema#date";
    public static final String URI_XML_DATE_TIME = "http://www.w3.org/2001/XMLSchema#dateTime";
    
    public static final String URI_ZERO_OR_MANY = "http://open-services.net/ns/core" + HASH + "Zero-or-many";
    public static final String URI_ONE_OR_MANY = "http://open-services.net/ns/core" + HASH + "One-or-many";
    public static final String URI_PRIMARY_TEXT = "http://galbenia.net/ns/rm" + HASH + "primaryText";

	/**
	 * In SimpleDateFormat pattern syntax the quoted Z is a literal character, not a zone field.
	 * Output is therefore UTC only if the formatter's time zone is set explicitly, for example to
	 * GMT.
	 */
	public static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** Path to the message bundle containing log messages */
    public static final String DEFAULT_MESSAGE_BUNDLE_PATH = "com.ibm.rational.doors.rrbridge.logging.logMessages";

    /**
     * The app ID value used to help distinguish different vendors'
     * app implementations.
     */
    public static final String DOORS_APP_ID = "DOORS";

    public static final String DOORS_MAJOR_VERSION = "9";

    public static final String DOORS_MINOR_VERSION = "729";
    
    public static final String DIV_START = "<div>";
    
    public static final String DIV_END = "</div>";
    
    /**
     * Both deleted-resource paths share the "/rm/reporting-rr11" prefix with
     * DWA_REPORTING_QUERY_BASE and DWA_REPORTING_CONFIGURATION.
     */
    public static final String DELETED_REQUIREMENT_COLLECTION = "/rm/reporting-rr11/deleted/requirementCollection";
    
    public static final String DELETED_REQUIREMENT = "/rm/reporting-rr11/deleted/requirement";

    /**
     * This evaluates to "/dwa/rm/" with a trailing slash, so appended names need no leading
     * separator.
     */
    public static final String DUMMY_PROJECT = DWA_CONTEXT + SLASH + "rm" + SLASH;
}
