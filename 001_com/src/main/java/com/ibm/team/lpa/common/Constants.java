/*
 * Collects the string constants shared by this package: punctuation, three open-services domain
 * URIs, MIME types, SOAP envelope element names, HTTP header names, XML namespace URIs, namespace
 * prefixes, and the full xmlns attribute names built from those prefixes. All values are
 * compile-time constants, so code that reads them holds copied values. Changing one means
 * recompiling every class that uses it.
 */
package com.ibm.team.lpa.common;

/**
 * Fields of an interface are implicitly public, static and final, so implementing classes can use
 * them without qualification.
 */
public interface Constants {
	public final String AMPERSAND = "&";

	/**
	 * Each domain URI ends with '#', so appending a term name gives a full resource URI directly.
	 */
	public final String DOMAIN_CCM = "http://open-services.net/ns/cm#";
	public final String DOMAIN_QM = "http://open-services.net/ns/qm#";
	public final String DOMAIN_RM = "http://open-services.net/ns/rm#";

	public final String UNDERLINE = "_";
	public final String COLON = ":";

	public final String COMMA = ",";

	public final String COOKIE_JSESSIONID = "JSESSIONID";

	/**
	 * application mime-types
	 */
	public final String CT_APPLICATION_JAR = "application/java-archive";
	/**
	 * The _UTF8 values include the charset parameter. An exact string comparison with a received
	 * Content-Type header only matches if the sender wrote that parameter the same way.
	 */
	public final String CT_APPLICATION_JSON_UTF8 = "application/json;charset=UTF-8";
	public final String CT_APPLICATION_RDF = "application/rdf+xml";
	public final String CT_APPLICATION_X_WWW_FORM_URLENCODED_UTF8 = "application/x-www-form-urlencoded;charset=UTF-8";
	public final String CT_APPLICATION_XHTML = "application/xhtml+xml";
	public final String CT_APPLICATION_XML = "application/xml";
	public final String CT_APPLICATION_XML_UTF8 = "application/xml;charset=UTF-8";
	public final String CT_APPLICATION_X_JAZZ_COMPACT_RENDERING = "application/x-jazz-compact-rendering";
	/**
	 * common mime-type
	 */
	public final String CT_TEXT_HTML = "text/html";
	public final String CT_TEXT_JSON = "text/json";
	public final String CT_TEXT_PLAIN = "text/plain";
	public final String CT_TEXT_XML = "text/xml";

	public final String DOT = ".";

	public final String EMPTY_STRING = "";

	/**
	 * SOAP envelope
	 */
	public final String ENVELOPE_SOAPENV_BODY = "soapenv:Body";
	/**
	 * These are bare element names, unlike ENVELOPE_SOAPENV_BODY, which carries its soapenv
	 * prefix.
	 */
	public final String ENVELOPE_RESPONSE = "response";
	public final String ENVELOPE_RETURN_VALUE = "returnValue";
	public final String ENVELOPE_VALUE = "value";
	public final String ENVELOPE_VALUES = "values";

	public final String EQUALS = "=";
	public final String GREATER_THAN = ">";

	/**
	 * request/response header
	 */
	public final String HEADER_ACCEPT = "Accept";
	public final String HEADER_CONTENT_LENGTH = "Content-Length";
	public final String HEADER_CONTENT_TYPE = "Content-Type";
	public final String HEADER_COOKIE = "Cookie";
	public final String HEADER_HOST = "Host";
	public final String HEADER_LOCATION = "Location";
	public final String HEADER_SET_COOKIE = "Set-Cookie";
	public final String HEADER_X_JAZZ_CSRF_PREVENT = "X-Jazz-CSRF-Prevent";
	/**
	 * HTTP header names are case-insensitive on the wire, so the lower-case value still matches.
	 * Lookups in Java maps keyed by the exact string do not ignore case.
	 */
	public final String HEADER_X_JAZZ_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
	public final String HEADER_X_JAZZ_OWNING_APPLICATION = "X-Jazz-Owning-Application";
	/**
	 * The header sent is the value, X-socket-timeout, not the wording of the constant's name.
	 */
	public final String HEADER_X_JAZZ_PROXY_TIMEOUT = "X-socket-timeout";

	public final String LESS_THAN = "<";

	public final String QUESTION_MARK = "?";

	/**
	 * Always eight asterisks, whatever the length of the hidden value.
	 */
	public final String PASSWORD_HIDDEN = "********";

	public final String SEMICOLON = ";";
	public final String SLASH = "/";

	/** Common attributes */
	public final String XMLATTR_LPA_LABEL = "lpa:label";
	/**
	 * Both attribute names carry a prefix, so the document must bind lpa and rdf to the namespaces
	 * declared below.
	 */
	public final String XMLATTR_RDF_RESOURCE = "rdf:resource";

	/** Common namespace URI */
	public final String XMLNS_LPA = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	/**
	 * The base namespace ends with '/', so plain concatenation gives XMLNS_LPA + "configuration"
	 * as one path under it.
	 */
	public final String XMLNS_LPA_CONFIGURATION = XMLNS_LPA + "configuration";
	public final String XMLNS_LPA_CONTEXT = XMLNS_LPA + "context";
	public final String XMLNS_LPA_PROJECT = XMLNS_LPA + "Project";

	public final String XMLNS_DC = "http://purl.org/dc/terms/";
	public final String XMLNS_DC_TERMS_DESCRIPTION = XMLNS_DC + "description";
	public final String XMLNS_DC_TERMS_TITLE = XMLNS_DC + "title";

	public final String XMLNS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	public final String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
	public final String XMLNS_JP06 = "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
	public final String XMLNS_JP10 = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";
	public final String XMLNS_JU = "http://galbenia.net/ns/ui#";

	public final String XMLNS_OSLC = "http://open-services.net/xmlns/discovery/1.0/";
	public final String XMLNS_OSLC_CM = "http://open-services.net/xmlns/cm/1.0/";
	public final String XMLNS_OSLC_CORE = "http://open-services.net/ns/core#";
	public final String XMLNS_OSLC_QM = "http://open-services.net/xmlns/qm/1.0/";
	public final String XMLNS_OSLC_RM = "http://open-services.net/xmlns/rm/1.0/";

	public final String XMLNS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	/**
	 * Full URI of rdf:type, built from the RDF namespace that ends with '#'.
	 */
	public final String XMLNS_RDF_TYPE = XMLNS_RDF + "type";

	public final String XMLNS_RM = "http://www.ibm.com/xmlns/rdm/rdf/";
	
	public final String XMLNS_JDB = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";

	public final String XMLNS_FP = "http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/";

	/** Common element names */
	public final String XMLELEM_PROCESS_PROXY = "processProxy";
	public final String XMLELEM_PROJECT_AREAS = "projectAreas";
	public final String XMLELEM_DASHBOARDS = "dashboards";
	public final String XMLELEM_PROCESS_TEMPLATES = "processTemplates";

	/** XMLns prefix */
	public final String XMLNS_PREFIX = "xmlns";
	public final String XMLNS_PREFIX_LPA = "lpa";
	public final String XMLNS_PREFIX_DC = "dc";
	public final String XMLNS_PREFIX_JD = "jd";
	public final String XMLNS_PREFIX_JFS = "jfs";
	public final String XMLNS_PREFIX_JP06 = "jp06";
	/**
	 * The 1.0 process namespace uses the bare prefix "jp", while the 0.6 one uses "jp06".
	 */
	public final String XMLNS_PREFIX_JP10 = "jp";
	public final String XMLNS_PREFIX_JU = "ju";
	public final String XMLNS_PREFIX_OSLC_CORE = "oslc";
	public final String XMLNS_PREFIX_RDF = "rdf";

	/** Full namespace prefix */
	public final String XMLNS_FULLPREFIX_LPA = XMLNS_PREFIX + ":" + XMLNS_PREFIX_LPA;
	/**
	 * Each full prefix is "xmlns:" plus the short prefix. For example, XMLNS_FULLPREFIX_DC is
	 * "xmlns:dc", the attribute name that binds dc to XMLNS_DC when set on an element.
	 */
	public final String XMLNS_FULLPREFIX_DC = XMLNS_PREFIX + ":" + XMLNS_PREFIX_DC;
	public final String XMLNS_FULLPREFIX_JD = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JD;
	public final String XMLNS_FULLPREFIX_JFS = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JFS;
	public final String XMLNS_FULLPREFIX_JP06 = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JP06;
	public final String XMLNS_FULLPREFIX_JP10 = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JP10;
	public final String XMLNS_FULLPREFIX_JU = XMLNS_PREFIX + ":" + XMLNS_PREFIX_JU;
	public final String XMLNS_FULLPREFIX_OSLC_CORE = XMLNS_PREFIX + ":" + XMLNS_PREFIX_OSLC_CORE;
	public final String XMLNS_FULLPREFIX_RDF = XMLNS_PREFIX + ":" + XMLNS_PREFIX_RDF;
}
