/*
 * Collects the string constants used across the component: punctuation, application ids, namespace
 * URIs and prefixes, media types, HTTP header names, cache directives, and a regular expression
 * with its group indices. Apart from LF, which is read from a system property when the interface
 * is initialized, every value is a literal or is concatenated from other constants here.
 */
package com.ibm.team.lpa.common;

import java.util.regex.Pattern;

/**
 * Generic constants
 */
@SuppressWarnings("nls")
public interface Constants {

	/**
	 * Interface fields are implicitly public, static and final, so this and LF are as public as
	 * the members declared public.
	 */
	static final String COMPONENT_NAME = "com.ibm.team.lpa";

	/**
	 * Takes the platform line separator, falling back to "\n" only when the property is absent.
	 */
	static final String LF = System.getProperty("line.separator", "\n");

	public static final String AMPERSAND = "&";
	public static final String UNDERLINE = "_";
	public static final String COLON = ":";
	public static final String COMMA = ",";
	public static final String DOT = ".";
	public static final String EMPTY_STRING = "";
	public static final String EQUALS = "=";
	public static final String GREATER_THAN = ">";
	public static final String LESS_THAN = "<";
	public static final String QUESTION_MARK = "?";
	/**
	 * A fixed mask of eight asterisks, so the shown text never depends on the length of the real
	 * value.
	 */
	public static final String PASSWORD_HIDDEN = "********";
	public static final String SEMICOLON = ";";
	public static final String SLASH = "/";

	/**
	 * Application ids written as URIs; they only name applications and need not be fetchable.
	 */
	public static final String APPID_JTS = "http://galbenia.net/application/jts";
	public static final String APPID_LPA = "http://galbenia.net/application/lpa";
	public static final String APPID_JAZZ_CCM = "http://galbenia.net/application/ccm";
	public static final String APPID_JAZZ_QM = "http://galbenia.net/application/qm";
	public static final String APPID_JAZZ_RM = "http://galbenia.net/application/rm";
	public static final String APPID_JAZZ_DM = "http://galbenia.net/application/dm";

	/**
	 * Groups 3, 5 and 7 each hold a separator plus the following number, which is why the
	 * constants below skip those indices. For example, "6.0.1 abc" gives group 1 "6.0.1", group 2
	 * "6", group 4 "0", group 6 "1", group 8 null and group 9 "abc". Whitespace between the
	 * numbers and the trailing text is dropped by \s*.
	 */
	public static final Pattern VRMF_PATTERN = Pattern.compile("^((\\d+)(.(\\d+))?(.(\\d+))?(.(\\d+))?)\\s*(\\S.*)?$");
	/**
	 * Group 1 is the whole numeric prefix, without the trailing text.
	 */
	public static final int VRMF_PATTERN_GROUP_VRMF = 1;
	public static final int VRMF_PATTERN_GROUP_V = 2;
	public static final int VRMF_PATTERN_GROUP_R = 4;
	public static final int VRMF_PATTERN_GROUP_M = 6;
	public static final int VRMF_PATTERN_GROUP_F = 8;
	/**
	 * Group 9 is null when nothing but whitespace follows the numbers.
	 */
	public static final int VRMF_PATTERN_GROUP_Q = 9;

	/**
	 * Namespace URIs ending in '#', so a local name is appended straight after it.
	 */
	public static final String DOMAIN_CCM = "http://open-services.net/ns/cm#";
	public static final String DOMAIN_QM = "http://open-services.net/ns/qm#";
	public static final String DOMAIN_RM = "http://open-services.net/ns/rm#";
	public static final String DOMAIN_AM = "http://open-services.net/ns/am#";
	public static final String DOMAIN_PD = "http://galbenia.net/ns/pd#";
	public static final String DOMAIN_CONFIG = "http://open-services.net/ns/config#";

	public static final String COOKIE_JSESSIONID = "JSESSIONID";

	public static final String CT_APPLICATION_JAR = "application/java-archive";
	/**
	 * Values with a charset are full header values and will not compare equal to the bare media
	 * type.
	 */
	public static final String CT_APPLICATION_JSON_UTF8 = "application/json;charset=UTF-8";
	public static final String CT_APPLICATION_RDF = "application/rdf+xml";
	public static final String CT_APPLICATION_X_WWW_FORM_URLENCODED_UTF8 = "application/x-www-form-urlencoded;charset=UTF-8";
	public static final String CT_APPLICATION_XHTML = "application/xhtml+xml";
	public static final String CT_APPLICATION_XML = "application/xml";
	public static final String CT_APPLICATION_XML_UTF8 = "application/xml;charset=UTF-8";
	public static final String CT_APPLICATION_X_JAZZ_COMPACT_RENDERING = "application/x-jazz-compact-rendering";
	public static final String CT_TEXT_HTML = "text/html";
	public static final String CT_TEXT_JSON = "text/json";
	public static final String CT_TEXT_PLAIN = "text/plain";
	public static final String CT_TEXT_XML = "text/xml";
	public static final String CT_TEXT_PLAIN_UTF8 = "text/plain;charset=UTF-8";

	/**
	 * Element names expected in response envelopes, written with their prefix where the document
	 * uses one.
	 */
	public static final String ENVELOPE_SOAPENV_BODY = "soapenv:Body";
	public static final String ENVELOPE_RESPONSE = "response";
	public static final String ENVELOPE_RETURN_VALUE = "returnValue";
	public static final String ENVELOPE_VALUE = "value";
	public static final String ENVELOPE_CONTRIBUTORID = "contributorId";
	public static final String ENVELOPE_VALUES = "values";

	public static final String HEADER_ACCEPT = "Accept";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_COOKIE = "Cookie";
	public static final String HEADER_HOST = "Host";
	public static final String HEADER_LOCATION = "Location";
	public static final String HEADER_SET_COOKIE = "Set-Cookie";
	/**
	 * Header names are matched without regard to case under HTTP, so mixed spellings here still
	 * match.
	 */
	public static final String HEADER_X_JAZZ_CSRF_PREVENT = "X-Jazz-CSRF-Prevent";
	public static final String HEADER_X_JAZZ_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
	public static final String HEADER_X_JAZZ_OWNING_APPLICATION = "X-Jazz-Owning-Application";
	public static final String HEADER_X_JAZZ_PROXY_TIMEOUT = "X-socket-timeout";
	public static final String HEADER_X_REQUESTED_WITH = "X-Requested-With";
	public static final String HEADER_OSLC_CORE_VERSION = "OSLC-Core-Version";

	public static final String XMLATTR_LPA_LABEL = "lpa:label";
	public static final String XMLATTR_RDF_RESOURCE = "rdf:resource";

	/**
	 * The first URI ends in '/' while the configuration, context and Project ones carry no
	 * trailing separator.
	 */
	public static final String XMLNS_LPA = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	public static final String XMLNS_LPA_CONFIGURATION = "http://galbenia.net/xmlns/foundation/lpa/1.0/configuration";
	public static final String XMLNS_LPA_CONTEXT = "http://galbenia.net/xmlns/foundation/lpa/1.0/context";
	public static final String XMLNS_LPA_PROJECT = "http://galbenia.net/xmlns/foundation/lpa/1.0/Project";
	public static final String XMLNS_DC = "http://purl.org/dc/terms/";
	public static final String XMLNS_DC_TERMS_DESCRIPTION = "http://purl.org/dc/terms/description";
	public static final String XMLNS_DC_TERMS_TITLE = "http://purl.org/dc/terms/title";
	public static final String XMLNS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	public static final String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
	public static final String XMLNS_JP06 = "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
	public static final String XMLNS_JP10 = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";
	public static final String XMLNS_JU = "http://galbenia.net/ns/ui#";
	public static final String XMLNS_OSLC = "http://open-services.net/xmlns/discovery/1.0/";
	public static final String XMLNS_OSLC_CM = "http://open-services.net/xmlns/cm/1.0/";
	public static final String XMLNS_OSLC_CORE = "http://open-services.net/ns/core#";
	public static final String XMLNS_OSLC_QM = "http://open-services.net/xmlns/qm/1.0/";
	public static final String XMLNS_OSLC_RM = "http://open-services.net/xmlns/rm/1.0/";
	public static final String XMLNS_OSLC_AM = "http://open-services.net/ns/am#";
	public static final String XMLNS_OSLC_CONFIG = "http://open-services.net/ns/config#";
	public static final String XMLNS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	/**
	 * The full rdf:type property URI, equal to XMLNS_RDF followed by "type".
	 */
	public static final String XMLNS_RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
	public static final String XMLNS_RM = "http://www.ibm.com/xmlns/rdm/rdf/";
	public static final String XMLNS_JDB = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";
	public static final String XMLNS_FP = "http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/";

	public static final String XMLELEM_PROCESS_PROXY = "processProxy";
	public static final String XMLELEM_PROJECT_AREAS = "projectAreas";
	public static final String XMLELEM_DASHBOARDS = "dashboards";
	public static final String XMLELEM_PROCESS_TEMPLATES = "processTemplates";

	public static final String XMLNS_PREFIX = "xmlns";
	public static final String XMLNS_PREFIX_LPA = "lpa";
	public static final String XMLNS_PREFIX_DC = "dc";
	public static final String XMLNS_PREFIX_JD = "jd";
	public static final String XMLNS_PREFIX_JFS = "jfs";
	public static final String XMLNS_PREFIX_JP06 = "jp06";
	/**
	 * The prefix for XMLNS_JP10 is "jp", not "jp10", unlike the "jp06" prefix above.
	 */
	public static final String XMLNS_PREFIX_JP10 = "jp";
	public static final String XMLNS_PREFIX_JU = "ju";
	public static final String XMLNS_PREFIX_OSLC_CORE = "oslc";
	public static final String XMLNS_PREFIX_RDF = "rdf";

	/**
	 * Each full prefix yields the attribute name that declares a namespace; for example this one
	 * is "xmlns:lpa".
	 */
	public static final String XMLNS_FULLPREFIX_LPA = XMLNS_PREFIX + ":" + XMLNS_PREFIX_LPA;
	public static final String XMLNS_FULLPREFIX_DC = XMLNS_PREFIX + ":" + XMLNS_PREFIX_DC;
	public static final String XMLNS_FULLPREFIX_JD = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JD;
	public static final String XMLNS_FULLPREFIX_JFS = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JFS;
	public static final String XMLNS_FULLPREFIX_JP06 = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JP06;
	public static final String XMLNS_FULLPREFIX_JP10 = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JP10;
	public static final String XMLNS_FULLPREFIX_JU = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JU;
	public static final String XMLNS_FULLPREFIX_OSLC_CORE = XMLNS_PREFIX + ":" + XMLNS_PREFIX_OSLC_CORE;
	public static final String XMLNS_FULLPREFIX_RDF = XMLNS_PREFIX + ":" + XMLNS_PREFIX_RDF;

	public static final String CACHE_CONTROL = "Cache-Control";
	public static final String CACHE_DIRECTIVE_LPA_MAX_STALE = "x-lpa-max-stale";
	public static final String CACHE_DIRECTIVE_LPA_LOCAL = "x-lpa-local";
	public static final String CACHE_DIRECTIVE_LPA_SHARED = "x-lpa-shared";
	public static final String CACHE_DIRECTIVE_NO_CACHE_NO_STORE = "no-cache, no-store";
	/**
	 * Evaluates to "x-lpa-max-stale, x-lpa-local", a comma-and-space list as used in a
	 * Cache-Control value.
	 */
	public static final String CACHE_DIRECTIVE_LPA_MAX_STALE_LOCAL = CACHE_DIRECTIVE_LPA_MAX_STALE + COMMA + " "
			+ CACHE_DIRECTIVE_LPA_LOCAL;
	/**
	 * Evaluates to "x-lpa-max-stale, x-lpa-local, x-lpa-shared".
	 */
	public static final String CACHE_DIRECTIVE_LPA_MAX_STALE_LOCAL_SHARED = CACHE_DIRECTIVE_LPA_MAX_STALE + COMMA
			+ " " + CACHE_DIRECTIVE_LPA_LOCAL + COMMA + " " + CACHE_DIRECTIVE_LPA_SHARED;

	/**
	 * Anchored with $, so it matches "host/app/rootservices" but not "host/app/rootservices/x".
	 */
	public static final Pattern SERVICE_MATCH_PATTERN = Pattern.compile("/rootservices$");
	public static final String SERVICE_REPLACE_PATH = "/service/";

	public static final String ROOTSERVICES = "rootservices";
	/**
	 * Identifier for the LPA properties.
	 */
	public static final String LPA_CONFIGURATION_COMPONENT_ID = "com.ibm.team.lpa";

	public static final String SERVER_PROPERTY_STORAGE_AREA_LABEL = "storage.area.label";
	public static final String SERVER_PROPERTY_STORAGE_AREA_NAME = "storage.area.name";
	public static final String STORAGE_AREA_DEFAULT_LABEL = "Jazz Lifecycle Project Administration";

	public static final String LPA_WEB_ENTRY = "lpa";
	public static final String LPA_SERVICE_ENTRY = "lifecycle-project";

	/**
	 * The key of a property, not the setting itself.
	 */
	public static final String DEBUG_ENABLED_PROPERTY = "com.ibm.team.lpa.debug.enabled";

	/**
	 * Template service offerings to use in LPA.
	 */
	public static final float LPA_TEMPLATE_SAMPLE_SERVICE = 6.01f;
}
