/*
 * Shared string constants for content types, XML namespaces and their prefixes, HTTP header names,
 * query keys and service names used across the authoring code. Because this is an interface, its
 * fields are implicitly public static final, and implementing classes can use them without
 * qualification.
 */
package com.ibm.team.process.internal.authoring.common.utils;

public interface Constants {

	public final static String CONTENT_TYPE_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
	public final static String CONTENT_TYPE_HTML = "text/html"; //$NON-NLS-1$
	public final static String CONTENT_TYPE_XHTML = "application/xhtml+xml"; //$NON-NLS-1$
	public final static String CONTENT_TYPE_INDEX_SPEC = "application/net.galbenia.foundation.indexer+xml"; //$NON-NLS-1$

	/**
	 * Each prefix pairs with the NS_ namespace of the same suffix below, e.g. PREFIX_DC with
	 * NS_DC.
	 */
	public final static String PREFIX_RDF = "rdf"; //$NON-NLS-1$
	public final static String PREFIX_DC = "dc"; //$NON-NLS-1$
	public final static String PREFIX_JFS = "jazz"; //$NON-NLS-1$
	public final static String PREFIX_JFSCE = "jce"; //$NON-NLS-1$
	public final static String PREFIX_ACTIVITY = "activity"; //$NON-NLS-1$

	public final static String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	public final static String NS_DC = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	public final static String NS_JFS = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
	/**
	 * Built by appending a path segment to NS_JFS, so changing NS_JFS changes this namespace too.
	 */
	public final static String NS_JFSCE = NS_JFS + "change-event/"; //$NON-NLS-1$
	public final static String NS_ACTIVITY = "http://activitystrea.ms/spec/1.0/"; //$NON-NLS-1$

	public static final String QUERY_DEFAULT_PROP = "modified"; // dc:modified //$NON-NLS-1$
	public final static String NAME = "Name"; //$NON-NLS-1$

	public final static String SECURITY_CONTEXT_HEADER = "X-Jazz-Owning-Context"; //$NON-NLS-1$
	public final static String LAST_MODIFIED_USER = "Last-Modified-User"; //$NON-NLS-1$
	public final static String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url"; //$NON-NLS-1$

	/**
	 * Template with numbered placeholders: {0} is the label, {1} the index mode and {2} the
	 * frontside URL. The numbers do not follow their order in the text.
	 */
	public static final String SERVICE_SA_RESOURCE_CONTENT = "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" + //$NON-NLS-1$
			"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
			"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" + //$NON-NLS-1$
			"    rdf:about=\"\">\n" + //$NON-NLS-1$
			"  <rdfs:label>{0}</rdfs:label>\n" + //$NON-NLS-1$
			"  <frontsideURL>{2}</frontsideURL>\n" + //$NON-NLS-1$
			"  <indexMode>{1}</indexMode>\n" + //$NON-NLS-1$
			"</StorageArea>"; //$NON-NLS-1$

	/**
	 * Same document without the frontside URL element, so only {0} and {1} appear.
	 */
	public static final String SERVICE_SA_RESOURCE_CONTENT_NO_FRONT_SIDE_URL = "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" + //$NON-NLS-1$
			"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
			"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" + //$NON-NLS-1$
			"    rdf:about=\"\">\n" + //$NON-NLS-1$
			"  <rdfs:label>{0}</rdfs:label>\n" + //$NON-NLS-1$
			"  <indexMode>{1}</indexMode>\n" + //$NON-NLS-1$
			"</StorageArea>"; //$NON-NLS-1$

	public final static String QUERY_KEY_QUERY = "q"; //$NON-NLS-1$
	public final static String QUERY_KEY_NAMESPACE = "namespaces"; //$NON-NLS-1$
	public final static String QUERY_KEY_FTS = "search"; //$NON-NLS-1$
	public final static String QUERY_KEY_SPARQL = "sparql"; //$NON-NLS-1$

	public final static String TOKEN = "token"; //$NON-NLS-1$
	public final static String PAGE = "page"; //$NON-NLS-1$
	public final static String SIZE = "size"; //$NON-NLS-1$
	public final static String CONTEXT = "context"; //$NON-NLS-1$
	public final static String RESOURCE = "resource"; //$NON-NLS-1$

	/**
	 * Separators for assembling query strings: the question mark starts the query and the
	 * ampersand joins its parameters.
	 */
	public final static String AMPERSAND = "&"; //$NON-NLS-1$
	public final static String QM = "?"; //$NON-NLS-1$
	public final static String SEMI_COLON = ";"; //$NON-NLS-1$

	public final static String PATH_ROOT_SERVICES = "/rootservices"; //$NON-NLS-1$

	/**
	 * PRACTICES_URL through LICENSE_URL are the keys RestApis passes to getService. Their values
	 * equal the template parameter names RestApis writes as literals, and SERVICE_ALIAS_STRING
	 * equals its serviceAlias literal, so changing a value here does not rename those parameters.
	 */
	public final static String SERVICE_ALIAS_STRING = "serviceAlias";
	public final static String PRACTICES_URL = "practices"; //$NON-NLS-1$
	public final static String PROCESS_DESCRIPTION_URL = "processDescriptions"; //$NON-NLS-1$
	public final static String FILE_URL = "file";
	public final static String PRACTICE_LIBRARY_URL = "defaultPracticeLibraryUrl";
	public final static String ASSOCIATIONS_URL = "associations";
	public final static String LICENSE_URL = "license";
	/**
	 * Unlike the service keys above, this value starts with a slash, like PATH_ROOT_SERVICES.
	 */
	public static final String ATTACHMENTS_URL = "/attachments"; //$NON-NLS-1$
}
