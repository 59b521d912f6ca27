/*
 * Builds SPARQL query text for a process-authoring resource index and, through isShared, runs one
 * of those queries to decide whether a resource, or a resource above it in its owner chain, is
 * marked shared. Most queries are fixed templates carrying ${...} tokens for storage areas,
 * languages, owners, source and target URIs and a filter expression. Others are assembled per call
 * from a common prefix plus a body chosen by resource kind, with the URI escaped by encodeIri.
 * isShared relies on the client object to classify the URI, run the query and release the
 * response. The prefix strings and the property map are filled by static initializers, which the
 * JVM runs before any method here can be called from outside.
 */
package com.ibm.team.process.internal.authoring.service.utils;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class QueryHelper
{

	@SuppressWarnings("unused")
	private static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(QueryHelper.class));



	public static final String INVALID_ONWER_URI = "http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ";

	/**
	 * Short names for system properties; a static initializer pairs each one with a prefixed index
	 * property in sysPropToIndexPropMap.
	 */
	public static final String SYS_PROP_CREATOR = "creator";
	public static final String SYS_PROP_CREATION_TIME = "created";
	public static final String SYS_PROP_LAST_MODIFIED_BY = "contributor";
	public static final String SYS_PROP_LAST_MODIFICATION_TIME = "modified";
	public static final String SYS_PROP_CONTENT_TYPE = "format";
	public static final String SYS_PROP_STORAGE_AREA = "isPartOf";
	public static final String SYS_PROP_ETAG = "etag";
	public static final String SYS_PROP_OWNING_SECURITY_CONTEXT = "resourceContext";
	public static final String SYS_PROP_TYPE = "type";
	public static final String SYS_PROP_INDEX_SYNTAX_ERROR = "indexSyntaxError";
	public static final String SYS_PROP_INDEX_CONFIG_ERROR = "indexConfigError";
	/**
	 * Filled once in a static initializer with eleven entries, for example creator to dc:creator
	 * and etag to jazz:etag; the dc, rdf and jazz prefixes match those declared in
	 * SPARQL_PREFIX_GET_SYS_PROP.
	 */
	private static final Map<String, String> sysPropToIndexPropMap = new HashMap<String, String>();


	/**
	 * Tokens written literally into the templates below. The language token sits inside single
	 * quotes, so whatever replaces it becomes a string literal. Storage-area, owner, source and
	 * target tokens sit inside angle brackets, so they become IRIs. The uri-filter token sits
	 * inside FILTER ( ), so it must be a boolean expression.
	 */
	private static final String LANGUAGE_VAR = "${language}";
	private static final String STORAGE_AREA_VAR = "${storage-area}";
	private static final String OWNER_STORAGE_AREA_VAR = "${owner-storage-area}";
	public static final String OWNER_URI_VAR = "${owner-uri}";
	private static final String SOURCE_URI_VAR = "${source-uri}";
	private static final String TARGET_URI_VAR = "${target-uri}";
	private static final String URI_FILTER_VAR = "${uri-filter}";

	/**
	 * Declares the dc, rdf and jazz prefixes and stops after SELECT ?resource with no newline, so
	 * any text appended to it continues the select list.
	 */
	private static final String SPARQL_PREFIX_GET_SYS_PROP = "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
			+ "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"
			+ "SELECT ?resource";

	/**
	 * Title in one language for each resource in one storage area; a resource without content in
	 * exactly that language produces no row.
	 */
	private static final String SPARQL_GET_TITLE = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content dc:language \'" + LANGUAGE_VAR + "\'.\n"
			+ " ?content dc:title ?title.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * Unlike SPARQL_GET_TITLE, returns every language with its title and an optional description,
	 * and also requires the resource's owner to be part of the owner storage area.
	 */
	public static final String SPARQL_SEARCH_TITLE = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?language ?title ?description\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?resource jtp:owner ?owner.\n"
			+ " ?owner dc:isPartOf <" + OWNER_STORAGE_AREA_VAR + ">.\n"
			+ " ?content dc:language ?language.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?content dc:description ?description }.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * Same as the single-language title query but without the isPartOf pattern, so resources in
	 * any storage area match.
	 */
	public static final String SPARQL_GET_TITLE_ANY_STORAGE_AREA = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?content dc:language \'" + LANGUAGE_VAR + "\'.\n"
			+ " ?content dc:title ?title.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * Selects the content flagged jtp:default 'true' instead of content in a given language.
	 */
	public static final String SPARQL_GET_DEFAULT_TITLE = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:title ?title.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * Default-content title query without the storage-area pattern.
	 */
	public static final String SPARQL_GET_DEFAULT_TITLE_ANY_STORAGE_AREA = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:title ?title.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * The OPTIONAL blocks keep resources that lack archived or shared triples; such rows carry
	 * those variables unbound instead of being dropped.
	 */
	private static final String SPARQL_GET_PRACTICE_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title ?shared ?archived\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content dc:language \'" + LANGUAGE_VAR + "\'.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?resource jtp:archived ?archived }.\n"
			+ " OPTIONAL { ?resource jtp:shared ?shared }.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * Same as the practice-views query but titled from the default content rather than a language.
	 */
	private static final String SPARQL_GET_DEFAULT_PRACTICE_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title ?shared ?archived\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?resource jtp:archived ?archived }.\n"
			+ " OPTIONAL { ?resource jtp:shared ?shared }.\n"
			+ " FILTER ( " + URI_FILTER_VAR + " )\n"
			+ "}";

	/**
	 * Only resources whose shared literal is exactly 'true', with their default content; there is
	 * no uri-filter token, so every such resource in the storage area is returned.
	 */
	private static final String SPARQL_GET_SHARED_PRACTICE_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title ?description ?language\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource jtp:shared \'true\'.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:language ?language.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?content dc:description ?description }\n"
			+ "}";

	/**
	 * Views owned directly by one owner URI, titled in one language.
	 */
	private static final String SPARQL_GET_PRACTICE_ELEMENT_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource jtp:owner <" + OWNER_URI_VAR + ">.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content dc:language \'" + LANGUAGE_VAR + "\'.\n"
			+ " ?content dc:title ?title\n"
			+ "}";
	
	/**
	 * Returns only the URIs of resources under one owner in one storage area whose archived
	 * literal is 'true'.
	 */
	private static final String SPARQL_GET_ARCHIVED_RESOURCES_VIEWS= "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource \n"		    
			+ "WHERE {\n"
			+ "?resource jtp:owner <" +OWNER_URI_VAR + ">.\n"
			+" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
		    + " ?resource jtp:archived 'true'\n"
			+ "}";

	/**
	 * Both the ?shared pattern and the 'true' constant apply, so the ?shared column is 'true' in
	 * every row; each row also carries the owner.
	 */
	private static final String SPARQL_GET_SHARED_ELEMENT_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title ?description ?owner ?shared ?language\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource jtp:owner ?owner.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?resource jtp:shared ?shared .\n"
			+ " ?resource jtp:shared \'true\'.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:language ?language.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?content dc:description ?description }\n"
			+ "}";

	/**
	 * The FILTER keeps a row only if the resource is not shared and its owner is not part of the
	 * owner storage area; a missing shared flag or owner isPartOf counts as passing. Example:
	 * shared 'false' with the owner in another area passes, while shared 'true', or an owner
	 * inside the owner storage area, drops the row.
	 */
	private static final String SPARQL_GET_NON_LIBRARY_PRIVATE_PROCESS_DESCRIPTION_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title ?description ?owner ?shared ?language\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource jtp:owner ?owner.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:language ?language.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?owner dc:isPartOf ?ownerStorageArea }.\n"
			+ " OPTIONAL { ?content dc:description ?description }.\n"
			+ " OPTIONAL { ?resource jtp:shared ?shared }.\n"
			+ " FILTER ( (!bound(?shared) || ?shared != 'true') " +
			  "&& (!bound(?ownerStorageArea) || ?ownerStorageArea != <" + OWNER_STORAGE_AREA_VAR + ">) )\n"
			+ "}";

	/**
	 * Counterpart of the previous query: owners must be part of the owner storage area, and shared
	 * is returned when present instead of being filtered on.
	 */
	private static final String SPARQL_GET_LIBRARY_PROCESS_DESCRIPTION_VIEWS = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "SELECT ?resource ?title ?description ?owner ?shared ?language\n"
			+ "WHERE {\n"
			+ " ?resource jtp:text-content ?content.\n"
			+ " ?resource jtp:owner ?owner.\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?owner dc:isPartOf <" + OWNER_STORAGE_AREA_VAR + ">.\n"
			+ " ?content jtp:default 'true'.\n"
			+ " ?content dc:language ?language.\n"
			+ " ?content dc:title ?title.\n"
			+ " OPTIONAL { ?content dc:description ?description }.\n"
			+ " OPTIONAL { ?resource jtp:shared ?shared }\n"
			+ "}";

	/**
	 * Walks resource, nls, entry to list every identifier and description pair of each resource
	 * matching the uri filter; an entry missing either value is dropped.
	 */
	private static final String SPARQL_GET_STRING_RESOURCES = "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "SELECT ?resource ?identifier ?description\n"
			+ "WHERE {\n"
			+ " ?resource jtp:nls ?nls.\n"
			+ " ?nls jtp:entry ?entry.\n"
			+ " ?entry dc:identifier ?identifier.\n"
			+ " ?entry dc:description ?description.\n"
			+ " FILTER ( (" + URI_FILTER_VAR + ") )\n"
			+ "}";

	/**
	 * URIs of every resource in one storage area.
	 */
	private static final String SPARQL_GET_ALL_ASSOCIATION_VIEWS = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "SELECT ?resource\n"
			+ "WHERE {\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">\n"
			+ "}";

	/**
	 * Association resources in one storage area whose jtp:source is the given source URI.
	 */
	private static final String SPARQL_GET_ASSOCIATION_BY_SOURCE_VIEWS = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "SELECT ?resource\n"
			+ "WHERE {\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?resource jtp:source <" + SOURCE_URI_VAR + ">\n"
			+ "}";

	/**
	 * Targets hang off an intermediate ?targets node, so the target URI is matched one hop below
	 * the resource.
	 */
	private static final String SPARQL_GET_ASSOCIATION_BY_TARGET_VIEWS = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "SELECT ?resource\n"
			+ "WHERE {\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?resource jtp:targets ?targets.\n"
			+ " ?targets jtp:target <" + TARGET_URI_VAR + ">\n"
			+ "}";

	/**
	 * Requires both the source match and the target match.
	 */
	private static final String SPARQL_GET_ASSOCIATION_BY_SOURCE_TARGET_VIEWS = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
			+ "PREFIX dc: <http://purl.org/dc/terms/>\n"
			+ "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"
			+ "SELECT ?resource\n"
			+ "WHERE {\n"
			+ " ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n"
			+ " ?resource jtp:source <" + SOURCE_URI_VAR + ">.\n"
			+ " ?resource jtp:targets ?targets.\n"
			+ " ?targets jtp:target <" + TARGET_URI_VAR + ">\n"
			+ "}";

	/**
	 * Assigned in static initializers at the end of the class; each prefix ends with an open WHERE
	 * { that every builder below closes with '}'.
	 */
	private static final String SHARED_INFO_SPARQL_PREFIX;

	private static final String LIBRARY_OWNED_SPARQL_PREFIX;

	/**
	 * Percent-encodes characters SPARQL forbids inside <...>: every char up to 0x20 (controls and
	 * space) plus <>"{}|^`\, written as two uppercase hex digits. Example: a b>c becomes
	 * a%20b%3Ec. Other characters, including % and non-ASCII, pass through unchanged, so existing
	 * escapes survive. Null returns null, which StringBuilder.append then writes as the text null.
	 */
	private static String encodeIri(String uri)
	{
		if (uri == null) return null;
		StringBuilder sb = new StringBuilder(uri.length());
		for (int i = 0; i < uri.length(); i++)
		{
			char c = uri.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0)
			{
				sb.append('%').append(String.format("%02X", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Binds ?pdOwner to the process description's own owner and leaves ?pOwner unbound. Across the
	 * four library-owned builders, the same two variables are bound at different depths of the
	 * owner chain.
	 */
	private static String getLibraryOwnedSparqlForProcessDescription(String resourceUri)
	{
		StringBuilder sb = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
		sb.append(" ?resource jtp:owner ?pdOwner").append(".\n").append(" FILTER ( ?resource = <").append(encodeIri(resourceUri)).append("> )\n").append('}');
		return sb.toString();
	}

	/**
	 * For a practice, ?pOwner is its owner and ?pdOwner is that owner's owner when one exists.
	 */
	private static String getLibraryOwnedSparqlForPractice(String resourceUri)
	{
		StringBuilder sb = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
		sb.append(" ?resource jtp:owner ?pOwner").append(".\n")
			.append(" OPTIONAL { ?pOwner jtp:owner ?pdOwner }").append(".\n")
			.append(" FILTER ( ?resource = <").append(encodeIri(resourceUri)).append("> )\n").append('}');
		return sb.toString();
	}

	/**
	 * For a practice element the chain is one hop longer: element, then ?owner, then ?pOwner, then
	 * optionally ?pdOwner.
	 */
	private static String getLibraryOwnedSparqlForPracticeElement(String resourceUri)
	{
		StringBuilder sb = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
		sb.append(" ?resource jtp:owner ?owner").append(".\n")
			.append(" ?owner jtp:owner ?pOwner").append(".\n")
			.append(" OPTIONAL { ?pOwner jtp:owner ?pdOwner }").append(".\n")
			.append(" FILTER ( ?resource = <").append(encodeIri(resourceUri)).append("> )\n")
			.append('}');
		return sb.toString();
	}

	/**
	 * Matches the attachment record in the client's attachment storage area whose jtp:content
	 * points at the URI, instead of filtering on ?resource, then follows its owner chain as for a
	 * practice element.
	 */
	private static String getLibraryOwnedSparqlForContent(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient)
	{
		StringBuilder sb = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
		sb.append(" ?resource dc:isPartOf <").append(encodeIri(jfsClient.getAttachmentStorageURL())).append('>').append(".\n")
			.append(" ?resource jtp:content <").append(encodeIri(resourceUri)).append('>').append(".\n")
			.append(" ?resource jtp:owner ?owner").append(".\n")
			.append(" ?owner jtp:owner ?pOwner").append(".\n")
			.append(" OPTIONAL { ?pOwner jtp:owner ?pdOwner }")
			.append('}');
		return sb.toString();
	}

	/**
	 * Reports only the resource's own shared flag; because ?resource is bound only inside the
	 * OPTIONAL, a resource with no shared triple yields no row. isShared also uses this body for
	 * practice libraries.
	 */
	private static String getSharedInfoSparqlForProcessDescription(String resourceUri)
	{
		StringBuilder sb = new StringBuilder(SHARED_INFO_SPARQL_PREFIX);
		sb.append(" OPTIONAL { ?resource jtp:shared ?shared }").append(".\n")
			.append(" FILTER ( ?resource = <").append(encodeIri(resourceUri)).append("> )\n").append('}');
		return sb.toString();
	}

	/**
	 * The owner link ?pd is required, so a practice without an owner yields no row and isShared
	 * returns false; otherwise it reports the practice's flag and its owner's flag.
	 */
	private static String getSharedInfoSparqlForPractice(String resourceUri)
	{
		StringBuilder sb = new StringBuilder(SHARED_INFO_SPARQL_PREFIX);
		sb.append(" ?resource jtp:owner ?pd").append(".\n")
			.append(" OPTIONAL { ?pd jtp:shared ?pdShared }").append(".\n")
			.append(" OPTIONAL { ?resource jtp:shared ?shared }").append(".\n")
			.append(" FILTER ( ?resource = <").append(encodeIri(resourceUri)).append("> )\n")
			.append('}');
		return sb.toString();
	}

	/**
	 * The owner link ?practice is required and the rest is optional: the element's flag as shared,
	 * the owner's as pShared and the owner's owner's as pdShared.
	 */
	private static String getSharedInfoSparqlForPracticeElement(String resourceUri)
	{
		StringBuilder sb = new StringBuilder(SHARED_INFO_SPARQL_PREFIX);
		sb.append(" OPTIONAL { ?resource jtp:shared ?shared }").append(".\n")
			.append(" ?resource jtp:owner ?practice").append(".\n")
			.append(" OPTIONAL { ?practice jtp:shared ?pShared }").append(".\n")
			.append(" OPTIONAL { ?practice jtp:owner ?pd }").append(".\n")
			.append(" OPTIONAL { ?pd jtp:shared ?pdShared }").append(".\n")
			.append(" FILTER ( ?resource = <").append(encodeIri(resourceUri)).append("> )\n")
			.append('}');
		return sb.toString();
	}

	/**
	 * Returns true when any flag reported by the query for this resource kind is 'true', and false
	 * when there is no row or no flag is set. Query, transport and parse failures surface as
	 * ProcessAuthoringException.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isShared(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException
	{
		String sparql;
		// Kind checks run in this order and the first match wins; a URI of no known kind returns
		// false without running any query.
		if (jfsClient.isPractice(resourceUri))
		{
			sparql = getSharedInfoSparqlForPractice(resourceUri);
		}
		else if (jfsClient.isPracticeElement(resourceUri))
		{
			sparql = getSharedInfoSparqlForPracticeElement(resourceUri);
		}
		else if (jfsClient.isProcessDescription(resourceUri))
		{
			sparql = getSharedInfoSparqlForProcessDescription(resourceUri);
		}
		else if (jfsClient.isPracticeLibrary(resourceUri))
		{
			sparql = getSharedInfoSparqlForProcessDescription(resourceUri);
		}
		else
		{
			return false;
		}

		HttpResponse queryResponse = null;
		try
		{
			String requestDate = null;
			// Passes the incoming request's If-Modified-Since header to the query call, or null
			// when there is no request or no such header.
			if (jfsClient.getRequest() != null) requestDate = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(sparql, requestDate);
			// Any status other than 200 is treated as an error, and the response body becomes the
			// exception message.
			if (queryResponse.getStatusLine().getStatusCode() != 200)
			{
				String message = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(message);
			}
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel queryResult = new QueryResultModel();
			String content = EntityUtils.toString(entity, "UTF-8");
			// initialize reports a parse failure by returning the exception rather than throwing
			// it, so it is wrapped and thrown here.
			Exception e = queryResult.initialize(content);
			if (e != null)
			{
				throw new ProcessAuthoringException(e);
			}
			IQueryResult.IFeed results = queryResult.getFeed();
			boolean isShared = false;
			if (results != null)
			{
				List<IQueryResult.IResultEntry> entries = results.getEntries();
				if (entries.size() > 0)
				{
					boolean shared = false;
					boolean pShared = false;
					boolean pdShared = false;
					// Only the first row is read; any further rows are ignored.
					IQueryResult.IResultEntry result = entries.get(0);
					List<IQueryResult.IBinding> bindings = result.getBindings();
					// Flags absent from the row stay false, and Boolean.parseBoolean is true only
					// for 'true' in any letter case, so null or other text counts as not shared.
					// Example: shared 'false', pShared absent and pdShared 'true' give true.
					for (IQueryResult.IBinding binding : bindings)
					{
						String name = binding.getName();
						if (name != null)
						{
							if (name.equals("pShared"))
							{
								pShared = Boolean.parseBoolean(binding.getLexicalValue());
							}
							else if (name.equals("shared"))
							{
								shared = Boolean.parseBoolean(binding.getLexicalValue());
							}
							else if (name.equals("pdShared"))
							{
								pdShared = Boolean.parseBoolean(binding.getLexicalValue());
							}
						}
					}
					isShared = shared || pShared || pdShared;
				}
			}
			return isShared;
		}
		catch (URISyntaxException e)
		{
			throw new ProcessAuthoringException(e);
		}
		catch (IOException e)
		{
			throw new ProcessAuthoringException(e);
		}
		finally
		{
			// Releases the response whatever the outcome; a failure while releasing is swallowed
			// so it cannot replace the method's result or the exception already thrown.
			if (queryResponse != null)
			{
				try
				{
					jfsClient.finalizeResponse(queryResponse);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Fills sysPropToIndexPropMap once, when the class is initialized.
	 */
	static
	{
		sysPropToIndexPropMap.put(SYS_PROP_CREATOR, "dc:creator");
		sysPropToIndexPropMap.put(SYS_PROP_CREATION_TIME, "dc:created");
		sysPropToIndexPropMap.put(SYS_PROP_LAST_MODIFIED_BY, "dc:contributor");
		sysPropToIndexPropMap.put(SYS_PROP_LAST_MODIFICATION_TIME, "dc:modified");
		sysPropToIndexPropMap.put(SYS_PROP_CONTENT_TYPE, "dc:format");
		sysPropToIndexPropMap.put(SYS_PROP_STORAGE_AREA, "dc:isPartOf");
		sysPropToIndexPropMap.put(SYS_PROP_ETAG, "jazz:etag");
		sysPropToIndexPropMap.put(SYS_PROP_OWNING_SECURITY_CONTEXT, "jazz:resourceContext");
		sysPropToIndexPropMap.put(SYS_PROP_TYPE, "rdf:type");
		sysPropToIndexPropMap.put(SYS_PROP_INDEX_SYNTAX_ERROR, "jazz:indexSyntaxError");
		sysPropToIndexPropMap.put(SYS_PROP_INDEX_CONFIG_ERROR, "jazz:indexConfigError");
	}

	static
	{
		// The select list names all three flags for every shared-info query, even where the body
		// binds only ?shared; an unbound flag leaves isShared's default of false.
		StringBuilder sb = new StringBuilder()
			.append("PREFIX jtp: <").append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
			.append("PREFIX dc: <").append("http://purl.org/dc/terms/").append(">\n")
			.append("SELECT ?shared ?pShared ?pdShared\n")
			.append("WHERE {\n");
		SHARED_INFO_SPARQL_PREFIX = sb.toString();
	}

	static
	{
		// Common head of the library-owned queries: it selects ?pOwner and ?pdOwner and leaves
		// WHERE open for the builders to complete.
		StringBuilder sb = new StringBuilder()
			.append("PREFIX jtp: <").append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
			.append("PREFIX dc: <").append("http://purl.org/dc/terms/").append(">\n")
			.append("SELECT ?pOwner ?pdOwner\n")
			.append("WHERE {\n");
		LIBRARY_OWNED_SPARQL_PREFIX = sb.toString();
	}

}
