package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.app.model.Binding;
import com.ibm.team.process.internal.authoring.app.model.IQueryResult;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.model.AbstractElement;
import com.ibm.team.process.internal.authoring.jfs.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.authoring.jfs.model.ModelGenerator;
import com.ibm.team.process.internal.authoring.jfs.model.ModelResourceModel;
import com.ibm.team.process.internal.authoring.jfs.model.PropertyElement;
import com.ibm.team.process.internal.authoring.jfs.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.jfs.model.TextContentResourceModel;
import com.ibm.team.process.internal.authoring.jfs.views.AttachmentView;
import com.ibm.team.process.internal.authoring.jfs.views.ElementView;
import com.ibm.team.process.internal.authoring.jfs.views.HierarchyView;
import com.ibm.team.process.internal.authoring.jfs.views.OwnedElementView;
import com.ibm.team.process.internal.authoring.jfs.views.PracticeView;
import com.ibm.team.process.internal.authoring.jfs.views.ProcessDescriptionView;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class QueryHelper {
	private static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(QueryHelper.class));

	/**
	 * Names accepted by getProperties. Each must have an entry in sysPropToIndexPropMap, or
	 * createSparql throws IllegalArgumentException.
	 */
	public static final String SYS_PROP_CREATOR = "creator"; //$NON-NLS-1$
	public static final String SYS_PROP_CREATION_TIME = "created"; //$NON-NLS-1$
	public static final String SYS_PROP_LAST_MODIFIED_BY = "contributor"; //$NON-NLS-1$
	public static final String SYS_PROP_LAST_MODIFICATION_TIME = "modified"; //$NON-NLS-1$
	public static final String SYS_PROP_CONTENT_TYPE = "format"; //$NON-NLS-1$
	public static final String SYS_PROP_STORAGE_AREA = "isPartOf"; //$NON-NLS-1$
	public static final String SYS_PROP_ETAG = "etag"; //$NON-NLS-1$
	public static final String SYS_PROP_OWNING_SECURITY_CONTEXT = "resourceContext"; //$NON-NLS-1$
	public static final String SYS_PROP_TYPE = "type"; //$NON-NLS-1$
	public static final String SYS_PROP_INDEX_SYNTAX_ERROR = "indexSyntaxError"; //$NON-NLS-1$
	public static final String SYS_PROP_INDEX_CONFIG_ERROR = "indexConfigError"; //$NON-NLS-1$

	/**
	 * System property name to prefixed index predicate. Written only in the static block below and
	 * read-only afterwards. Every key doubles as a SPARQL variable name in createSparql.
	 */
	private static final Map<String, String> sysPropToIndexPropMap = new HashMap<String, String>();
	
	static {
		sysPropToIndexPropMap.put(SYS_PROP_CREATOR, "dc:creator"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_CREATION_TIME, "dc:created"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_LAST_MODIFIED_BY, "dc:contributor"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_LAST_MODIFICATION_TIME, "dc:modified"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_CONTENT_TYPE, "dc:format"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_STORAGE_AREA, "dc:isPartOf"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_ETAG, "jazz:etag"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_OWNING_SECURITY_CONTEXT, "jazz:resourceContext"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_TYPE, "rdf:type"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_INDEX_SYNTAX_ERROR, "jazz:indexSyntaxError"); //$NON-NLS-1$
		sysPropToIndexPropMap.put(SYS_PROP_INDEX_CONFIG_ERROR, "jazz:indexConfigError"); //$NON-NLS-1$
	}

	
	/**
	 * Placeholders filled with String.replace, which replaces every occurrence. replace does no
	 * escaping, so callers escape first: LANGUAGE_VAR sits inside single quotes and takes
	 * escapeLiteral, and the URI placeholders sit inside angle brackets and take escapeIri.
	 * URI_FILTER_VAR takes a whole boolean expression built by the caller.
	 */
	public static final String LANGUAGE_VAR = "${language}"; //$NON-NLS-1$
	public static final String STORAGE_AREA_VAR = "${storage-area}"; //$NON-NLS-1$
	public static final String OWNER_STORAGE_AREA_VAR = "${owner-storage-area}"; //$NON-NLS-1$
	public static final String OWNER_URI = "${owner-uri}"; //$NON-NLS-1$
	public static final String SOURCE_URI = "${source-uri}"; //$NON-NLS-1$
	public static final String TARGET_URI = "${target-uri}"; //$NON-NLS-1$
	public static final String URI_FILTER_VAR = "${uri-filter}"; //$NON-NLS-1$
	public static final String KEYWORD_VAR = "${keyword}"; //$NON-NLS-1$

	/**
	 * Leaves the SELECT clause open. createSparql appends " ?name" for each property before adding
	 * WHERE, and the dc, rdf and jazz prefixes here must cover every value in
	 * sysPropToIndexPropMap.
	 */
	public static final String SPARQL_PREFIX_GET_SYS_PROP = "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
			"PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n" + //$NON-NLS-1$ 
			"SELECT ?resource"; //$NON-NLS-1$
	
	
	/**
	 * One row per matching content title in the given language, limited to one storage area.
	 */
	public static final String SPARQL_GET_TITLE =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?content dc:language '" + LANGUAGE_VAR + "'.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	/**
	 * The filter is applied to ?content, and the owner must lie in OWNER_STORAGE_AREA_VAR.
	 * getSearchResult fills that with the library storage URL, so only hits whose owner is in that
	 * area are returned. The description is optional, so content without one still matches.
	 */
	public static final String SPARQL_SEARCH_TITLE =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?language ?title ?description\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
		" ?owner dc:isPartOf <" + OWNER_STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?content dc:language ?language.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?content dc:description ?description }.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
	"}"; //$NON-NLS-1$
	
	/**
	 * Same as SPARQL_GET_TITLE without the storage-area restriction. queryTitles picks it when
	 * storageAreaUrl is null.
	 */
	public static final String SPARQL_GET_TITLE_ANY_STORAGE_AREA =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?content dc:language '" + LANGUAGE_VAR + "'.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	/**
	 * Default-content variant: matches text content flagged jtp:default 'true' instead of a named
	 * language.
	 */
	public static final String SPARQL_GET_DEFAULT_TITLE =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$
	
	public static final String SPARQL_GET_DEFAULT_TITLE_ANY_STORAGE_AREA =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	/**
	 * ?shared is optional, so a practice with no flag leaves the view's shared state unset.
	 */
	private static final String SPARQL_GET_PRACTICE_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?shared\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content dc:language '" + LANGUAGE_VAR + "'.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?resource jtp:shared ?shared }.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	private static final String SPARQL_GET_DEFAULT_PRACTICE_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?shared\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?resource jtp:shared ?shared }.\n" + //$NON-NLS-1$
		" FILTER ( " + URI_FILTER_VAR + " )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	/**
	 * Has no filter placeholder; only STORAGE_AREA_VAR is replaced. Only default-language content
	 * of practices shared 'true' is returned.
	 */
	private static final String SPARQL_GET_SHARED_PRACTICE_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?description ?language\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource jtp:shared 'true'.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:language ?language.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?content dc:description ?description }\n" + //$NON-NLS-1$
		"}"; //$NON-NLS-1$

	private static final String SPARQL_GET_PRACTICE_ELEMENT_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource jtp:owner <" + OWNER_URI + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?content dc:language '" + LANGUAGE_VAR + "'.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content dc:title ?title\n" + //$NON-NLS-1$
		"}"; //$NON-NLS-1$

	/**
	 * ?shared is bound and also required to be the literal 'true', so every row has shared =
	 * 'true'. Only default-language content is matched, and ?language reports which language that
	 * is.
	 */
	private static final String SPARQL_GET_SHARED_ELEMENT_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?description ?owner ?shared ?language\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?resource jtp:shared ?shared .\n" + //$NON-NLS-1$
		" ?resource jtp:shared 'true'.\n" + //$NON-NLS-1$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:language ?language.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?content dc:description ?description }\n" + //$NON-NLS-1$
			"}"; //$NON-NLS-1$

	/**
	 * Keeps only resources that have no jtp:shared value or one other than 'true'.
	 */
	private static final String SPARQL_GET_OWNED_ELEMENT_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?description ?owner ?shared\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content dc:language '" + LANGUAGE_VAR + "'.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?content dc:description ?description }.\n" + //$NON-NLS-1$
		" OPTIONAL { ?resource jtp:shared ?shared }.\n" + //$NON-NLS-1$
		" FILTER ( (!bound(?shared) || ?shared != 'true') )\n" + //$NON-NLS-1$
		"}"; //$NON-NLS-1$

	/**
	 * Keeps process descriptions that are not shared 'true' and whose owner is not in the library
	 * storage area. A missing jtp:shared, or an owner with no dc:isPartOf, passes the filter.
	 */
	private static final String SPARQL_GET_NON_LIBRARY_PRIVATE_PROCESS_DESCRIPTION_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?description ?owner ?shared ?language\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:language ?language.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?owner dc:isPartOf ?ownerStorageArea }.\n" + //$NON-NLS-1$
		" OPTIONAL { ?content dc:description ?description }.\n" + //$NON-NLS-1$
		" OPTIONAL { ?resource jtp:shared ?shared }.\n" + //$NON-NLS-1$
		" FILTER ( (!bound(?shared) || ?shared != 'true') && (!bound(?ownerStorageArea) || ?ownerStorageArea != <" + OWNER_STORAGE_AREA_VAR + ">) )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	/**
	 * Only process descriptions whose owner lies in OWNER_STORAGE_AREA_VAR, filled with the
	 * library storage URL. Shared and unshared are both returned.
	 */
	private static final String SPARQL_GET_LIBRARY_PROCESS_DESCRIPTION_VIEWS =
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?title ?description ?owner ?shared ?language\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$
		" ?resource jtp:text-content ?content.\n" + //$NON-NLS-1$
		" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$  //$NON-NLS-2$
		" ?owner dc:isPartOf <" + OWNER_STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?content jtp:default 'true'.\n" + //$NON-NLS-1$
		" ?content dc:language ?language.\n" + //$NON-NLS-1$
		" ?content dc:title ?title.\n" + //$NON-NLS-1$
		" OPTIONAL { ?content dc:description ?description }.\n" + //$NON-NLS-1$
		" OPTIONAL { ?resource jtp:shared ?shared }\n" + //$NON-NLS-1$
		"}"; //$NON-NLS-1$

	/**
	 * The caller's filter gets an extra pair of parentheses, so its OR chain stays grouped.
	 */
	private static final String SPARQL_GET_STRING_RESOURCES = 
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"SELECT ?resource ?nls\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$ 
		" ?resource jtp:nls ?nls.\n" + //$NON-NLS-1$
		" FILTER ( (" + URI_FILTER_VAR + ") )\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$

	/**
	 * Every resource in the association storage area, with no further condition.
	 */
	private static final String SPARQL_GET_ALL_ASSOCIATION_VIEWS = 
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +  //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"SELECT ?resource\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$ 
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"}"; //$NON-NLS-1$
	
	private static final String SPARQL_GET_ASSOCIATION_BY_SOURCE_VIEWS = 
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +  //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"SELECT ?resource\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$ 
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?resource jtp:source <" + SOURCE_URI + ">\n" + //$NON-NLS-1$ //$NON-NLS-2$
	"}"; //$NON-NLS-1$
	
	/**
	 * Targets are reached through an intermediate node: resource -> jtp:targets -> jtp:target.
	 */
	private static final String SPARQL_GET_ASSOCIATION_BY_TARGET_VIEWS = 
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +  //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"SELECT ?resource\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$ 
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?resource jtp:targets ?targets.\n" + //$NON-NLS-1$
		" ?targets jtp:target <" + TARGET_URI + ">\n" + //$NON-NLS-1$ //$NON-NLS-2$
	"}"; //$NON-NLS-1$
	
	private static final String SPARQL_GET_ASSOCIATION_BY_SOURCE_TARGET_VIEWS = 
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +  //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
		"SELECT ?resource\n" + //$NON-NLS-1$
		"WHERE {\n" + //$NON-NLS-1$ 
		" ?resource dc:isPartOf <" + STORAGE_AREA_VAR + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?resource jtp:source <" + SOURCE_URI + ">.\n" + //$NON-NLS-1$ //$NON-NLS-2$
		" ?resource jtp:targets ?targets.\n" + //$NON-NLS-1$
		" ?targets jtp:target <" + TARGET_URI + ">\n" + //$NON-NLS-1$ //$NON-NLS-2$
	"}"; //$NON-NLS-1$
	
	/**
	 * Leaves the WHERE block open; the getSharedInfoSparql* builders append their patterns and the
	 * closing brace. All three flag variables are selected even when a given query cannot bind
	 * them.
	 */
	private static final String SHARED_INFO_SPARQL_PREFIX = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +  //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?shared ?pShared ?pdShared\n" + //$NON-NLS-1$
		"WHERE {\n"; //$NON-NLS-1$
	
	/**
	 * Leaves the WHERE block open; the getLibraryOwnedSparql* builders close it.
	 */
	private static final String LIBRARY_OWNED_SPARQL_PREFIX = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +  //$NON-NLS-1$
		"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
		"SELECT ?pOwner ?pdOwner\n" + //$NON-NLS-1$
		"WHERE {\n"; //$NON-NLS-1$

	/**
	 * For a process description, its direct owner is the value compared with the library area.
	 */
	private static String getLibraryOwnedSparqlForProcessDescription(String resourceUri) {
			StringBuilder sparql = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
			sparql.append(" ?resource jtp:owner ?pdOwner"); //$NON-NLS-1$
			sparql.append(".\n FILTER ( ?resource = <").append(resourceUri).append("> )\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sparql.append('}');
			return sparql.toString();
		}

		/**
		 * For a practice, ?pOwner is its process description and ?pdOwner is that description's
		 * owner, if any. A practice with no jtp:owner gives no row and so is not library-owned.
		 */
		private static String getLibraryOwnedSparqlForPractice(String resourceUri) {
			StringBuilder sparql = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
			sparql.append(" ?resource jtp:owner ?pOwner"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?pOwner jtp:owner ?pdOwner }"); //$NON-NLS-1$
			sparql.append(".\n FILTER ( ?resource = <").append(resourceUri).append("> )\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sparql.append('}');
			return sparql.toString();
		}

		/**
		 * For a practice element, the query first climbs to the practice (?owner) and then
		 * continues as in the practice case.
		 */
		private static String getLibraryOwnedSparqlForPracticeElement(String resourceUri) {
			StringBuilder sparql = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
			sparql.append(" ?resource jtp:owner ?owner"); //$NON-NLS-1$
			sparql.append(".\n ?owner jtp:owner ?pOwner"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?pOwner jtp:owner ?pdOwner }"); //$NON-NLS-1$
			sparql.append(".\n FILTER ( ?resource = <").append(resourceUri).append("> )\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sparql.append('}');
			return sparql.toString();
		}

		/**
		 * Content is not the subject of the ownership chain. The query finds the attachment in
		 * attachment storage whose jtp:content is the given URI, then climbs attachment -> owner
		 * -> owner -> optional owner. resourceUri goes straight inside angle brackets here, so
		 * callers pass it IRI-escaped.
		 */
		private static String getLibraryOwnedSparqlForContent(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient) {
			StringBuilder sparql = new StringBuilder(LIBRARY_OWNED_SPARQL_PREFIX);
			sparql.append(" ?resource dc:isPartOf <").append(jfsClient.getAttachmentStorageURL()).append('>'); //$NON-NLS-1$
			sparql.append(".\n ?resource jtp:content <").append(resourceUri).append('>'); //$NON-NLS-1$
			sparql.append(".\n ?resource jtp:owner ?owner"); //$NON-NLS-1$
			sparql.append(".\n ?owner jtp:owner ?pOwner"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?pOwner jtp:owner ?pdOwner }"); //$NON-NLS-1$
			sparql.append('}');
			return sparql.toString();
		}

		/**
		 * Reads only the resource's own flag, so pShared and pdShared stay unbound.
		 */
		private static String getSharedInfoSparqlForProcessDescription(String resourceUri) {
			StringBuilder sparql = new StringBuilder(SHARED_INFO_SPARQL_PREFIX);
			sparql.append(" OPTIONAL { ?resource jtp:shared ?shared }"); //$NON-NLS-1$
			sparql.append(".\n FILTER ( ?resource = <").append(resourceUri).append("> )\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sparql.append('}');
			return sparql.toString();
		}

		/**
		 * The owner link is required. A practice without jtp:owner gives no row, which isShared
		 * reports as not shared.
		 */
		private static String getSharedInfoSparqlForPractice(String resourceUri) {
			StringBuilder sparql = new StringBuilder(SHARED_INFO_SPARQL_PREFIX);
			sparql.append(" ?resource jtp:owner ?pd"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?pd jtp:shared ?pdShared }"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?resource jtp:shared ?shared }"); //$NON-NLS-1$
			sparql.append(".\n FILTER ( ?resource = <").append(resourceUri).append("> )\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sparql.append('}');
			return sparql.toString();
		}

		/**
		 * The element must have an owning practice. The process description above that practice,
		 * and both parents' flags, are optional.
		 */
		private static String getSharedInfoSparqlForPracticeElement(String resourceUri) {
			StringBuilder sparql = new StringBuilder(SHARED_INFO_SPARQL_PREFIX);
			sparql.append(" OPTIONAL { ?resource jtp:shared ?shared }"); //$NON-NLS-1$
			sparql.append(".\n ?resource jtp:owner ?practice"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?practice jtp:shared ?pShared }"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?practice jtp:owner ?pd }"); //$NON-NLS-1$
			sparql.append(".\n OPTIONAL { ?pd jtp:shared ?pdShared }"); //$NON-NLS-1$
			sparql.append(".\n FILTER ( ?resource = <").append(resourceUri).append("> )\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sparql.append('}');
			return sparql.toString();
		}

	/**
	 * A resource counts as shared when it, or any ancestor that the chosen query reaches, carries
	 * jtp:shared 'true'. The type checks run in this order and the first match wins. A practice
	 * library uses the process-description query, which reads only its own flag. A resource of any
	 * other type returns false without a query.
	 */
	public static boolean isShared(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String sparql = null;
		if (jfsClient.isPractice(resourceUri)) {
			sparql = getSharedInfoSparqlForPractice(escapeIri(resourceUri));
		} else if (jfsClient.isPracticeElement(resourceUri)) {
			sparql = getSharedInfoSparqlForPracticeElement(escapeIri(resourceUri));
		} else if (jfsClient.isProcessDescription(resourceUri)) {
			sparql = getSharedInfoSparqlForProcessDescription(escapeIri(resourceUri));
		} else if (jfsClient.isPracticeLibrary(resourceUri)) {
			sparql = getSharedInfoSparqlForProcessDescription(escapeIri(resourceUri));
		} else {
			return false;
		}
		
		HttpResponse queryResponse = null;
		try {
			// The incoming request's If-Modified-Since value, possibly null, is passed on to the
			// index query unchanged.
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			boolean shared = false;
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					boolean pShared = false;
					boolean pdShared = false;
					// Only the first row is read. The shared-info queries filter on a single
					// resource, so there is normally one row.
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("pShared")) { //$NON-NLS-1$ 
								// parseBoolean accepts "true" in any case; null or any other text
								// gives false.
								pShared = Boolean.parseBoolean(binding.getLexicalValue());
							} else if (name.equals("shared")) { //$NON-NLS-1$ 
								shared = Boolean.parseBoolean(binding.getLexicalValue());
							} else if (name.equals("pdShared")) { //$NON-NLS-1$ 
								pdShared = Boolean.parseBoolean(binding.getLexicalValue());
							}
						}
					}
					// Any single flag being true makes the result true.
					shared = shared || pShared || pdShared;
				}
			}
			return shared;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	/**
	 * Tells whether a resource, or the process description above it, is owned from inside the
	 * practice library storage area. A practice library is library-owned by definition and needs
	 * no query. Attachments share the practice-element query, and content URIs are first mapped to
	 * the attachment that references them.
	 */
	public static boolean isLibraryOwned(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String sparql = null;
		if (jfsClient.isPractice(resourceUri)) {
			sparql = getLibraryOwnedSparqlForPractice(escapeIri(resourceUri));
		} else if (jfsClient.isPracticeElement(resourceUri) || jfsClient.isAttachment(resourceUri)) {
			sparql = getLibraryOwnedSparqlForPracticeElement(escapeIri(resourceUri));
		} else if (jfsClient.isProcessDescription(resourceUri)) {
			sparql = getLibraryOwnedSparqlForProcessDescription(escapeIri(resourceUri));
		} else if (jfsClient.isContent(resourceUri)) {
			sparql = getLibraryOwnedSparqlForContent(escapeIri(resourceUri), jfsClient);
		} else if (jfsClient.isPracticeLibrary(resourceUri)) {
			return true;
		} else {
			return false;
		}
		
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			boolean libraryOwned = false;
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					String practiceOwnerUrl = null;
					String processDescriptionOwnerUrl = null;
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("pOwner")) { //$NON-NLS-1$ 
								practiceOwnerUrl = binding.getUri();
							} else if (name.equals("pdOwner")) { //$NON-NLS-1$ 
								processDescriptionOwnerUrl = binding.getUri();
							}
						}
					}
					// The trailing slash makes this a test for lying inside the library storage
					// area, not a plain text-prefix test. With a library area ending in /lib, an
					// owner .../lib/p1 matches, while .../libx/p1 does not, even though both start
					// with .../lib.
					String libraryUrlPrefix = jfsClient.getPracticeLibraryStorageURL() + '/';
					// Either ancestor being inside the library area is enough. An ancestor that is
					// unbound (no jtp:owner) is null and counts as not library-owned.
					libraryOwned = (processDescriptionOwnerUrl != null && processDescriptionOwnerUrl.startsWith(libraryUrlPrefix))
						|| (practiceOwnerUrl != null && practiceOwnerUrl.startsWith(libraryUrlPrefix));
				}
			}
			return libraryOwned;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Returns null for a name with no mapping.
	 */
	public static String getIndexProperty(String prop) {
		return sysPropToIndexPropMap.get(prop);
	}

	/**
	 * Rewrites a string so it can sit between the angle brackets of a SPARQL IRI reference. Space,
	 * every control character (code 0x20 and below) and the characters < > " { } | ^ ` and
	 * backslash are percent-encoded as two upper-case hex digits; everything else is copied
	 * unchanged. For example, "a b>c" becomes "a%20b%3Ec", so a value can never close the IRI
	 * early or add query text after it. A '%' already in the input is left alone, so
	 * already-encoded input is not encoded twice. Null input returns null.
	 */
	private static String escapeIri(String uri) {
		if (uri == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(uri.length());
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) { //$NON-NLS-1$
				sb.append(String.format("%%%02X", Integer.valueOf(c))); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Rewrites a string for use inside a quoted SPARQL literal ('...' or "..."). Backslash, both
	 * quote characters, newline, carriage return and tab become backslash escapes; for example
	 * O'Brien becomes O\'Brien, and a\b becomes a\\b. Each character is handled once, left to
	 * right, so an inserted backslash is never escaped again. Other control characters pass
	 * through unchanged. Null input returns null.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
			case '\'': sb.append("\\'"); break; //$NON-NLS-1$
			case '"': sb.append("\\\""); break; //$NON-NLS-1$
			case '\n': sb.append("\\n"); break; //$NON-NLS-1$
			case '\r': sb.append("\\r"); break; //$NON-NLS-1$
			case '\t': sb.append("\\t"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static List<ElementView> searchPractices(String keyword, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		return doFullTextSearch(keyword, jfsClient.getPracticeStorageURL(), jfsClient);
	}

	public static List<ElementView> searchProcessDescriptions(String keyword, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return doFullTextSearch(keyword, jfsClient.getProcessDescriptionStorageURL(), jfsClient);
	}

	/**
	 * Two phases. First the full-text search service returns matching text-content URIs. Then
	 * those are resolved, in batches, to owning resources in storageArea through
	 * SPARQL_SEARCH_TITLE. An empty hit list returns an empty list without any SPARQL query.
	 */
	@SuppressWarnings("nls")
	private static List<ElementView> doFullTextSearch(String keyword, String storageArea, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		HttpResponse queryResponse = null;
		List<String> textContentResources = new ArrayList<String>();
		try {
			// The keyword is wrapped in double quotes and then URL-encoded as UTF-8. For example,
			// the keyword a b becomes %22a+b%22.
			String encodedQuery = URLEncoder.encode("\"" + keyword + "\"", "UTF-8");
			// The isPartOf parameter limits hits to the text-content storage area. The storage URL
			// is appended without URL encoding.
			String queryUrl = jfsClient.getRootServicesUtil().getSearchService() + "?q=" + encodedQuery + "&http://purl.org/dc/terms/isPartOf="
					+ jfsClient.getTextContentStorageURL();
			
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			// The header is forwarded only when the incoming request has one; otherwise a null
			// header list is passed.
			List<? extends Header> headers = (modifiedSince != null) ? Collections.singletonList(new BasicHeader(
					"If-Modified-Since", modifiedSince)) : null;
			
			queryResponse = jfsClient.getOrHeadResource(queryUrl, "*/*", headers, HttpConstants.HttpMethod.GET);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			} 
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				for (IQueryResult.IResultEntry entry : entries) {
					textContentResources.add(entry.getEntryUri());
				}
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {				
				if(queryResponse != null){
					jfsClient.finalizeResponse(queryResponse);
				}			
			} catch (Exception e) {
				//ignore
			}
		}
		if(textContentResources.isEmpty()){
			return Collections.emptyList();
		}

		try {			
			// Search hits are resolved to owning resources in batches of at most 10, so each
			// SPARQL filter has at most 10 OR terms. remainCount lets the last, shorter batch
			// flush. For example, 23 hits give batches of 10, 10 and 3: after two full batches
			// remainCount is 3, so the third flushes when count reaches 3.
			int max = 10;
			List<String> queryURIs =  new ArrayList<String>();
			StringBuffer filter = new StringBuffer();
			int count = 0;
			int remainCount = textContentResources.size();
			List<ElementView> results = new ArrayList<ElementView>();	
			for(String uri : textContentResources){
				if (count > 0) {
					filter.append(" || ");
				}
				// The filter compares ?content, not ?resource, because the full-text search
				// returns text-content resources. SPARQL_SEARCH_TITLE maps each one back to the
				// resource that owns it.
				filter.append("?content = <").append(escapeIri(uri)).append(">");
				queryURIs.add(uri);
				// Both tests are needed. Testing only count == max would leave a final partial
				// batch unqueried.
				if (++count == max || count == remainCount) {
					List<ElementView> views = getSearchResult(filter.toString(), storageArea, jfsClient);
					results.addAll(views);
					remainCount -= count;
					count = 0;
					filter = new StringBuffer();
				} 
			}	
			return results;
		}catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * One ElementView per result row, holding uri, language, title and description. Rows for the
	 * same resource are not merged. Rows with no resource binding are dropped, and no rows gives
	 * an immutable empty list.
	 */
	private static List<ElementView> getSearchResult(String filter, String storageArea,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		HttpResponse queryResponse = null;
		try {
			String sparql = SPARQL_SEARCH_TITLE.replace(STORAGE_AREA_VAR, storageArea).replace(URI_FILTER_VAR, filter)
					.replace(OWNER_STORAGE_AREA_VAR, jfsClient.getPracticeLibraryStorageURL());
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<ElementView> views = new ArrayList<ElementView>();
				for (IQueryResult.IResultEntry entry : entries) {
					ElementView view = new ElementView();
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$ 
								view.setUri(binding.getUri());
							} else if (name.equals("language")) { //$NON-NLS-1$ 
								view.setLanguage(binding.getLexicalValue());
							} else if (name.equals("title")) { //$NON-NLS-1$ 
								view.setTitle(binding.getLexicalValue());
							} else if (name.equals("description")) { //$NON-NLS-1$ 
								view.setDescription(binding.getLexicalValue());
							}
						}
					}
					if (view.getUri() != null) {
						views.add(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Builds the URI from the storage URL and the id before escaping. Returns null when there is
	 * no row; otherwise it returns the owner and shared flag from the first row.
	 */
	@SuppressWarnings("nls")
	public static HierarchyView getProcessDescriptionHierarchy(String resourceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String resourceUri = escapeIri(jfsClient.getProcessDescriptionStorageURL() + '/' + resourceId);
		final String SPARQL_GET_HIERARCHY = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?owner ?shared\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getProcessDescriptionStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n OPTIONAL { ?resource jtp:shared ?shared }" + //$NON-NLS-1$
			".\n FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			HierarchyView result = null;
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					result = new HierarchyView();
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("owner")) { //$NON-NLS-1$ 
								result.setDescriptionOwner(binding.getUri());
							} else if (name.equals("shared")) { //$NON-NLS-1$ 
								if (binding.getLexicalValue().equals("true")) { //$NON-NLS-1$
									result.setShared(true);
								}
							}
						}
					}
				}
			}
			return result;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	@SuppressWarnings("nls")
	public static HierarchyView getPracticeHierarchy(String resourceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String resourceUri = escapeIri(jfsClient.getPracticeStorageURL() + '/' + resourceId);
		// Two UNION branches. The first covers a practice owned by a process description: ?owner
		// is that description, ?owner2 is the description's owner, and ?shared is the
		// description's flag, if any. The second covers a practice that is itself shared 'true';
		// there only ?shared is bound. Only the first result row is read.
		final String SPARQL_GET_HIERARCHY = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?owner ?owner2 ?shared\n" + //$NON-NLS-1$
			// private, case 1
			"WHERE {{\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
			" OPTIONAL { ?owner jtp:shared ?shared }.\n" + //$NON-NLS-1$
			" ?owner jtp:owner ?owner2.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"} UNION {\n" + //$NON-NLS-1$
			// shared, case 2
			" ?resource jtp:shared ?shared" + //$NON-NLS-1$
			".\n ?resource jtp:shared 'true'" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			HierarchyView result = null;
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					result = new HierarchyView();
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("owner")) { //$NON-NLS-1$ 
								// At this depth ?owner is the process description and ?owner2 is
								// the description's owner. The same variable names map to
								// different setters in the other hierarchy methods.
								result.setProcessDescription(binding.getUri());
							} else if (name.equals("owner2")) { //$NON-NLS-1$ 
								result.setDescriptionOwner(binding.getUri());
							} else if (name.equals("shared")) { //$NON-NLS-1$ 
								// Exact, case-sensitive comparison with "true", unlike the
								// Boolean.parseBoolean used elsewhere in this class.
								if (binding.getLexicalValue().equals("true")) { //$NON-NLS-1$
									result.setShared(true);
								}
							}
						}
					}
				}
			}
			return result;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	/**
	 * @return a mapping of resource to its persisted security context
	 */
	public static Map<String, String> getSavedSecurityContexts(Collection<String> uriCollection, 
				AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		StringBuilder sparqlSb = new StringBuilder("PREFIX jtp: <").append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append('>').append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		sparqlSb.append("PREFIX dc: <").append("http://purl.org/dc/terms/").append('>').append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		sparqlSb.append("SELECT ?resource ?securityContext").append('\n'); //$NON-NLS-1$
		sparqlSb.append("WHERE {").append('\n'); //$NON-NLS-1$
		sparqlSb.append(" ?resource jtp:security-context ?securityContext"); //$NON-NLS-1$
		sparqlSb.append(".\n FILTER ( ").append(toUriFilter(uriCollection)).append(" )\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sparqlSb.append('}');
		
		HttpResponse queryResponse = null;
		try {
            String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
            queryResponse = jfsClient.runSparqlQuery(sparqlSb.toString(), modifiedSince, HttpConstants.HttpMethod.POST);

            int statusCode = queryResponse.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                    String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
                    throw new ProcessAuthoringException(msg);
            }

            HttpEntity entity = queryResponse.getEntity();
            QueryResultModel model = new QueryResultModel();
            String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = model.initialize(xml);
            if (ex != null) {
                    throw new ProcessAuthoringException(ex);
            }

            IQueryResult.IFeed feed = model.getFeed();
            if (feed != null) {
            	Map<String, String> resourceToContextMap = new HashMap<String, String>();
                List<IQueryResult.IResultEntry> entries = feed.getEntries();
                if (entries.size() > 0) {
                        for (IQueryResult.IResultEntry entry : entries) {
                                List<IQueryResult.IBinding> bindings = entry.getBindings();
                                String resource = null;
                                String context = null;
                                for (IQueryResult.IBinding binding : bindings) {
                                        String name = binding.getName();
                                        if (name != null) {
                                        	if (name.equals("securityContext")) { //$NON-NLS-1$ 
                                        		context = binding.getUri();
                                        	} else if (name.equals("resource")) { //$NON-NLS-1$ 
                                        		resource = binding.getUri();
                                        	}
                                        }
                                }
                                // Rows missing either the resource or the context are skipped, not
                                // stored with a null key or value.
                                if (resource != null && context != null) {
                                	resourceToContextMap.put(resource, context);
                                }
                        }
                }
                if (resourceToContextMap.isEmpty()) {
                        return Collections.emptyMap();
                }
                return resourceToContextMap;
            }
            return Collections.emptyMap();
		} catch (URISyntaxException x) {
            throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
            throw new ProcessAuthoringException(x);
		} catch (IOException x) {
            throw new ProcessAuthoringException(x);
		} finally {
            try {
                if (queryResponse != null) {
                        jfsClient.finalizeResponse(queryResponse);
                }
            } catch (Exception e) {
                    //ignore
            }
		}
	}
	
	/**
	 * @return the URI of persisted security context of the given resource 
	 */
	@SuppressWarnings("nls")
	public static String getSavedSecurityContext(String resourceUri, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		StringBuilder sparqlSb = new StringBuilder("PREFIX jtp: <").append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append('>').append('\n');
		sparqlSb.append("PREFIX dc: <").append("http://purl.org/dc/terms/").append('>').append('\n');
		sparqlSb.append("SELECT ?securityContext").append('\n');
		sparqlSb.append("WHERE {").append('\n');
		sparqlSb.append(" ?resource jtp:security-context ?securityContext");
		sparqlSb.append(".\n FILTER ( ?resource = <").append(escapeIri(resourceUri)).append("> )\n");
		sparqlSb.append('}');
		
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(sparqlSb.toString(), modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}

			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						// Returns the context from the first row only; null when there is none.
						if (name != null && name.equals("securityContext")) { 
							return binding.getUri();
						}
					}
				}
			}
			return null;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	@SuppressWarnings("nls")
	public static HierarchyView getPracticeElementHierarchy(String resourceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String resourceUri = escapeIri(jfsClient.getPracticeElementStorageURL() + '/' + resourceId);
		// The first branch walks three owner links (practice, process description, description
		// owner) and takes ?shared from the process description. The second branch matches when
		// the owning practice is shared 'true', and binds only ?owner and ?shared.
		final String SPARQL_GET_HIERARCHY = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?owner ?owner2 ?owner3 ?shared\n" + //$NON-NLS-1$
			// private, case 1
			"WHERE {{\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
			" ?owner jtp:owner ?owner2.\n" + //$NON-NLS-1$
			" ?owner2 jtp:owner ?owner3.\n" + //$NON-NLS-1$
			" OPTIONAL { ?owner2 jtp:shared ?shared }.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"} UNION {\n" + //$NON-NLS-1$
			// shared, case 2
			" ?resource jtp:owner ?owner" + //$NON-NLS-1$
			".\n ?owner jtp:shared ?shared" + //$NON-NLS-1$
			".\n ?owner jtp:shared 'true'" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			HierarchyView result = null;
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					result = new HierarchyView();
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							// For a practice element the first owner is the practice, the second
							// the process description, and the third the description's owner.
							if (name.equals("owner")) { //$NON-NLS-1$ 
								result.setPractice(binding.getUri());
							} else if (name.equals("owner2")) { //$NON-NLS-1$ 
								result.setProcessDescription(binding.getUri());
							} else if (name.equals("owner3")) { //$NON-NLS-1$ 
								result.setDescriptionOwner(binding.getUri());
							} else if (name.equals("shared")) { //$NON-NLS-1$ 
								if (binding.getLexicalValue().equals("true")) { //$NON-NLS-1$
									result.setShared(true);
								}
							}
						}
					}
				}
			}
			return result;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	@SuppressWarnings("nls")
	public static HierarchyView getAttachmentHierarchy(String attachmentId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String attachmentUri = escapeIri(jfsClient.getAttachmentStorageURL() + '/' + attachmentId);
		// Same shape as the practice-element hierarchy, but for a resource in the attachment
		// storage area. The attachment's first owner fills the practice slot.
		final String SPARQL_GET_HIERARCHY = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?owner ?owner2 ?owner3 ?shared\n" + //$NON-NLS-1$
			// private, case 1
			"WHERE {{\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
			" ?owner jtp:owner ?owner2.\n" + //$NON-NLS-1$
			" ?owner2 jtp:owner ?owner3.\n" + //$NON-NLS-1$
			" OPTIONAL { ?owner2 jtp:shared ?shared }.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + attachmentUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"} UNION {\n" + //$NON-NLS-1$
			// shared, case 2
			" ?resource jtp:owner ?owner" + //$NON-NLS-1$
			".\n ?owner jtp:shared ?shared" + //$NON-NLS-1$
			".\n ?owner jtp:shared 'true'" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + attachmentUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			HierarchyView result = null;
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					result = new HierarchyView();
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("owner")) { //$NON-NLS-1$ 
								result.setPractice(binding.getUri());
							} else if (name.equals("owner2")) { //$NON-NLS-1$ 
								result.setProcessDescription(binding.getUri());
							} else if (name.equals("owner3")) { //$NON-NLS-1$ 
								result.setDescriptionOwner(binding.getUri());
							} else if (name.equals("shared")) { //$NON-NLS-1$ 
								if (binding.getLexicalValue().equals("true")) { //$NON-NLS-1$
									result.setShared(true);
								}
							}
						}
					}
				}
			}
			return result;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	@SuppressWarnings("nls")
	public static boolean checkSharedForPracticeElement(String practiceElementId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String practiceElementUri = escapeIri(jfsClient.getPracticeElementStorageURL() + '/' + practiceElementId);
		// Matches when the element's practice is shared 'true', or when that practice's own owner
		// is. The element's own jtp:shared flag is not consulted.
		final String SPARQL_CHECK_SHARED_PRACTICE = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {{\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
			" ?owner jtp:shared 'true'.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + practiceElementUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"} UNION {\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner" + //$NON-NLS-1$
			".\n ?owner jtp:owner ?owner2" + //$NON-NLS-1$
			".\n ?owner2 jtp:shared 'true'" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + practiceElementUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_CHECK_SHARED_PRACTICE, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IQueryResult.IFeed feed = model.getFeed();
			// Any row at all means shared. The row's contents are not read.
			if (feed == null || feed.getEntries().size() <= 0) {
				return false;
			}
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
		// Reached only when the query produced at least one row; every other path returns false or
		// throws above.
		return true;
	}

	@SuppressWarnings("nls")
	public static boolean checkSharedForPractice(String practiceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String practiceUri = escapeIri(jfsClient.getPracticeStorageURL() + '/' + practiceId);
		// Matches when the practice itself is shared 'true', or when its owner is.
		final String SPARQL_CHECK_SHARED_PRACTICE = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {{\n" + //$NON-NLS-1$
			" ?resource jtp:shared 'true'.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + practiceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"} UNION {\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner" + //$NON-NLS-1$
			".\n ?owner jtp:shared 'true'" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + practiceUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_CHECK_SHARED_PRACTICE, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IQueryResult.IFeed feed = model.getFeed();
			if (feed == null || feed.getEntries().size() <= 0) {
				return false;
			}
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
		return true;
	}

	@SuppressWarnings("nls")
	public static boolean checkSharedForAttachment(String attachmentId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String attachmentUri = escapeIri(jfsClient.getAttachmentStorageURL() + '/' + attachmentId);
		// Matches when the attachment's owner, or that owner's owner, is shared 'true'.
		final String SPARQL_CHECK_SHARED_ATTACHMENT = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {{\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
			" ?owner jtp:shared 'true'.\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + attachmentUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"} UNION {\n" + //$NON-NLS-1$
			" ?resource jtp:owner ?owner1" + //$NON-NLS-1$
			".\n ?owner1 jtp:owner ?owner2" + //$NON-NLS-1$
			".\n ?owner2 jtp:shared 'true'" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n FILTER ( ?resource = <" + attachmentUri + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_CHECK_SHARED_ATTACHMENT, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IQueryResult.IFeed feed = model.getFeed();
			if (feed == null || feed.getEntries().size() <= 0) {
				return false;
			}
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				//ignore
			}
		}
		return true;
	}

	/**
	 * The source is converted to its storage URI before escaping. Only the first row is read, and
	 * within it the last resource binding wins.
	 */
	@SuppressWarnings("nls")
	public static String getAssociationURL(String source, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		final String SPARQL_GET_ASSOCIATION = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:source <" + escapeIri(jfsClient.getURIConverter().toStorageURI(source)) + ">" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getAssociationStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$
		
		String url = null;
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_ASSOCIATION, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}

			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					IQueryResult.IResultEntry entry = entries.get(0);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null && name.equals("resource")) { //$NON-NLS-1$ 
							String uri = binding.getUri();
							url = uri;
						} 
					}
				}
			}
			return url;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * The query is chosen by which of source and target are set, and both null returns an empty
	 * list without a query. Only the source goes through toStorageURI; the target is used as
	 * given. modifiedSince and maxWaitSeconds come from the caller, not from the current request.
	 */
	@SuppressWarnings("nls")
	public static List<ElementView> getAssociationBySourceTarget(String source, String target,
			AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds) throws ProcessAuthoringException {
		
		String sparql = null;
		if (source != null && target != null) {
			sparql = SPARQL_GET_ASSOCIATION_BY_SOURCE_TARGET_VIEWS.replace(STORAGE_AREA_VAR, 
					jfsClient.getAssociationStorageURL()).
					replace(SOURCE_URI, escapeIri(jfsClient.getURIConverter().toStorageURI(source))).
					replace(TARGET_URI, escapeIri(target));
		} else if (source != null) {
			sparql = SPARQL_GET_ASSOCIATION_BY_SOURCE_VIEWS.replace(STORAGE_AREA_VAR, 
					jfsClient.getAssociationStorageURL()).replace(SOURCE_URI, escapeIri(jfsClient.getURIConverter().toStorageURI(source)));
		} else if (target != null) {
			sparql = SPARQL_GET_ASSOCIATION_BY_TARGET_VIEWS.replace(STORAGE_AREA_VAR, 
					jfsClient.getAssociationStorageURL()).replace(TARGET_URI, escapeIri(target));
		} else {
			return Collections.emptyList();
		}
		
		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			} 
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<ElementView> views = new ArrayList<ElementView>();
				for (IQueryResult.IResultEntry entry : entries) {
					ElementView view = new ElementView();
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$ 
								view.setUri(binding.getUri());
							}
						}
					}
					if (view.getUri() != null) {
						views.add(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return Collections.emptyList();
	}

	public static List<ElementView> getAssociations(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds)
			throws ProcessAuthoringException {
		
		String sparql = SPARQL_GET_ALL_ASSOCIATION_VIEWS.replace(STORAGE_AREA_VAR, jfsClient.getAssociationStorageURL());
		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			} 
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<ElementView> views = new ArrayList<ElementView>();
				for (IQueryResult.IResultEntry entry : entries) {
					ElementView view = new ElementView();
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$ 
								view.setUri(binding.getUri());
							}
						}
					}
					if (view.getUri() != null) {
						views.add(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return Collections.emptyList();
	}

	@SuppressWarnings("nls")
	public static List<? extends PracticeView> getPrivatePractices(String processDescriptionURI, String language, 
			AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds) throws ProcessAuthoringException {
		
		// Practices owned directly by the given process description, whose content is in the
		// requested language or flagged default. A practice that has both yields two rows and so
		// two views.
		final String  SPARQL_GET_PRIVATE_PRACTICE_VIEWS = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource ?title ?language\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:text-content ?content .\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + escapeIri(processDescriptionURI) + "> " +  //$NON-NLS-1$ //$NON-NLS-2$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + "> " + //$NON-NLS-1$ //$NON-NLS-2$
			".\n ?content dc:language ?language " + //$NON-NLS-1$
			".\n ?content dc:title ?title " + //$NON-NLS-1$
			".\n OPTIONAL { ?content jtp:default ?default } " + //$NON-NLS-1$
			".\n FILTER ( ?language = '" + escapeLiteral(language) + "' || ?default = 'true' ) .\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_PRIVATE_PRACTICE_VIEWS, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			} 
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<PracticeView> views = new ArrayList<PracticeView>();
				for (IQueryResult.IResultEntry entry : entries) {
					PracticeView view = new PracticeView();
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$ 
								view.setUri(binding.getUri());
							} else if (name.equals("title")) { //$NON-NLS-1$ 
								view.setTitle(binding.getLexicalValue());
							}
						}
					}
					if (view.getUri() != null) {
						views.add(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Adds one PracticeView per row to uriToViewMap, keyed by URI, and returns the number of rows
	 * that had a resource. A later row for the same URI replaces the earlier view. A null language
	 * selects the default-content query. The filter is inserted as given, so the caller escapes
	 * its parts.
	 */
	public static int queryPractices(String filter, Map<String, PracticeView> uriToViewMap, String language, 
			AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {

		int resultCount = 0;
		String sparql = (language != null) ? SPARQL_GET_PRACTICE_VIEWS : SPARQL_GET_DEFAULT_PRACTICE_VIEWS;
		if (language != null) {
			sparql = sparql.replace(LANGUAGE_VAR, escapeLiteral(language));
		} 
		sparql = sparql.replace(STORAGE_AREA_VAR, jfsClient.getPracticeStorageURL()).replace(URI_FILTER_VAR, filter);
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparql, modifiedSince);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						PracticeView view = new PracticeView();
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$ 
									view.setUri(binding.getUri());
								} else if (name.equals("title")) { //$NON-NLS-1$ 
									view.setTitle(binding.getLexicalValue());
								} else if (name.equals("shared")) { //$NON-NLS-1$ 
									view.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								}
							}
						}
						if (view.getUri() != null) {
							uriToViewMap.put(view.getUri(), view);
							++resultCount;
						}
					}
					return resultCount;
				}
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}			
			} catch (Exception e) {
				//ignore
			}
		}
		return resultCount;
	}
	
	/**
	 * @return a map of practice URI to view
	 */
	public static Map<String, PracticeView> getPracticeViews(Collection<String> uriCollection, String language, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		
		// Works in batches of 10 URIs, the same as the full-text search. For each batch it first
		// asks for the requested language. Any URI still missing from the map is asked for again
		// with a null language, which selects the content flagged as default. For example, a batch
		// of 10 that returns 7 practices is followed by a second query for the 3 URIs that are
		// missing.
		final int max = 10;
		Map<String, PracticeView> map = new HashMap<String, PracticeView>();
		List<String> queryURIs =  new ArrayList<String>();
		StringBuffer filter = new StringBuffer();
		int count = 0;
		int remainCount = uriCollection.size();
		for (String uri : uriCollection) {
			if (count > 0) {
				filter.append(" || "); //$NON-NLS-1$
			}
			// Compares the string form of ?resource against a quoted literal, so the URI goes
			// through escapeLiteral rather than escapeIri.
			filter.append("STR(?resource) = '").append(escapeLiteral(uri)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
			queryURIs.add(uri);
			if (++count == max || count == remainCount) {
				int resultCount = queryPractices(filter.toString(), map, language, jfsClient, null);
				// resultCount counts result rows that have a resource, not distinct URIs.
				// queryURIs grows across batches and is never cleared, but URIs already in the map
				// are skipped when the fallback filter is built.
				if (resultCount < count) { //Not every URI found, perhaps default language not available for some:
					filter = new StringBuffer();
					for (String queryURI : queryURIs) {
						if (map.get(queryURI) == null) {
							if (filter.length() > 0) {
								filter.append(" || "); //$NON-NLS-1$
							}
							filter.append("STR(?resource) = '").append(escapeLiteral(queryURI)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// A null language switches queryPractices to the default-content query.
					// Results are merged into the same map, so a language-specific view found
					// earlier is not replaced unless the same URI comes back again.
					queryPractices(filter.toString(), map, null, jfsClient, null);
				}
				remainCount -= count;
				count = 0;
				filter = new StringBuffer();
			} 
		}
		return map;
	}
	
	/**
	 * Every view gets ownerUri exactly as passed in. An immutable empty list is returned when
	 * nothing matches.
	 */
	public static List<OwnedElementView> getPracticeElementViews(String language, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, String ownerUri)
			throws ProcessAuthoringException {

		String sparql = SPARQL_GET_PRACTICE_ELEMENT_VIEWS.replace(LANGUAGE_VAR, escapeLiteral(language)).
				replace(STORAGE_AREA_VAR, jfsClient.getPracticeElementStorageURL()).
				replace(OWNER_URI, escapeIri(ownerUri));
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparql, modifiedSince);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			List<OwnedElementView> list = new ArrayList<OwnedElementView>();
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						OwnedElementView view = new OwnedElementView();
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$
									view.setUri(binding.getUri());
									view.setOwnerURL(ownerUri);
								} else if (name.equals("title")) { //$NON-NLS-1$ 
									view.setTitle(binding.getLexicalValue());
								} else if (name.equals("description")) { //$NON-NLS-1$
									view.setDescription(binding.getLexicalValue());
								}
							}
						}
						if (view.getUri() != null) {
							list.add(view);
						}
					}
				}
			}
			if (list.isEmpty()) {
				return Collections.emptyList();
			}
			return list;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Views whose row had no description binding get it from the stored resources, which costs up
	 * to two extra GETs per such view.
	 */
	public static List<PracticeView> getSharedPracticeViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
			throws ProcessAuthoringException {

		String sparql = SPARQL_GET_SHARED_PRACTICE_VIEWS.replace(STORAGE_AREA_VAR, jfsClient.getPracticeStorageURL());
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparql, modifiedSince);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			List<PracticeView> list = new ArrayList<PracticeView>();
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						PracticeView view = new PracticeView();
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						boolean hasDescription = false;
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$
									view.setUri(binding.getUri());
								} else if (name.equals("title")) { //$NON-NLS-1$ 
									view.setTitle(binding.getLexicalValue());
								} else if (name.equals("shared")) { //$NON-NLS-1$ 
									view.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								} else if (name.equals("description")) { //$NON-NLS-1$
									view.setDescription(binding.getLexicalValue());
									hasDescription = true;
								} else if (name.equals("language")) { //$NON-NLS-1$
									view.setLanguage(binding.getLexicalValue());
								}
							}
						}
						if (view.getUri() != null) {
							// hasDescription tracks whether the optional binding was present at
							// all, not whether its text is empty.
							if (!hasDescription) {
								getLargeDescpriptionFromStorageServer(view.getLanguage(), jfsClient, view);
							}
							list.add(view);
						}
					}
				}
			}
			if (list.isEmpty()) {
				return Collections.emptyList();
			}
			return list;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Supports only PracticeView and ProcessDescriptionView and throws for any other view type. It
	 * reads the model resource, takes the first text-content child whose xml:lang equals language,
	 * reads that content resource, and copies its first description property into the view. A null
	 * or unmatched language leaves the description unchanged after the first GET.
	 */
	private static void getLargeDescpriptionFromStorageServer(String language, AbstractProcessAuthoringJfsClient jfsClient, OwnedElementView elementView) 
			throws ProcessAuthoringException, HttpResponseException {
		
		String rootTag = null;
		if (elementView instanceof PracticeView) {
			rootTag = "Practice"; //$NON-NLS-1$
		} else if (elementView instanceof ProcessDescriptionView) {
			rootTag = "ProcessDescription"; //$NON-NLS-1$
		}
		if (rootTag == null) {
			throw new ProcessAuthoringException("unsupported view type!"); //$NON-NLS-1$
		}
		
		ModelResourceModel resModel = new ModelResourceModel(rootTag);
		// The stored XML is parsed with the root tag chosen above. A parse failure is returned,
		// not thrown, and is wrapped here.
		Exception e = resModel.initialize(getResource(elementView.getUri(), jfsClient));
		if (e != null) {
			throw new ProcessAuthoringException(e);
		}
		
		AbstractElement textContentElement = null;
		for (Object o : resModel.getRoot().getChildElements()) {
			AbstractElement element = (AbstractElement)o;
			String tagName = element.getName(); 
			if (!tagName.equals("text-content")) { //$NON-NLS-1$
				continue;
			}
			String lang = element.getAttribute("xml:lang"); //$NON-NLS-1$
			if (textContentElement == null && lang.equals(language)) {
				textContentElement = element;
				break;
			}
		}
		
		if (textContentElement != null) {
			String contentUri = textContentElement.getAttribute("rdf:resource"); //$NON-NLS-1$
			TextContentResourceModel textContentResourceModel = new TextContentResourceModel();
			e = textContentResourceModel.initialize(getResource(contentUri, jfsClient));
			if (e != null) {
				throw new ProcessAuthoringException(e);
			}
			for (Object o : textContentResourceModel.getRoot().getChildElements()) {
				AbstractElement element = (AbstractElement)o;
				String tagName = element.getName(); 
				if (!tagName.equals("description")) { //$NON-NLS-1$
					continue;
				}
				// Only a PropertyElement named description is used. A description element of
				// another kind is skipped, and the search continues.
				if (element instanceof PropertyElement) {
					PropertyElement propElement = (PropertyElement)element;
					String desc = propElement.getTextContent();
					elementView.setDescription(desc);
					break;
				}
			}
		}
	}

	/**
	 * checkResponse runs before the body is read, so an unexpected status surfaces as its
	 * exception instead of being parsed as XML.
	 */
	private static String getResource(String resourceUrl, AbstractProcessAuthoringJfsClient jfsClient) 
			throws ProcessAuthoringException, HttpResponseException {
		
		HttpResponse response = jfsClient.getResponse(resourceUrl);
		jfsClient.checkResponse(response);
		String result = jfsClient.getResponseString(response);
		return result;
	}
	
	/**
	 * Shared by the library and shared listings. Any view with no description from the query gets
	 * it from storage before it is added.
	 */
	private static List<ProcessDescriptionView> getProcessDescriptionViews(String sparql, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
			throws ProcessAuthoringException {
		
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparql, modifiedSince);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			List<ProcessDescriptionView> list = new ArrayList<ProcessDescriptionView>();
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						ProcessDescriptionView view = new ProcessDescriptionView();
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$ 
									view.setUri(binding.getUri());
								} else if (name.equals("title")) { //$NON-NLS-1$ 
									view.setTitle(binding.getLexicalValue());
								} else if (name.equals("owner")) { //$NON-NLS-1$ 
									view.setOwnerURL(binding.getUri());
								} else if (name.equals("description")) { //$NON-NLS-1$ 
									view.setDescription(binding.getLexicalValue());
								} else if (name.equals("shared")) { //$NON-NLS-1$ 
									view.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								} else if (name.equals("language")) { //$NON-NLS-1$ 
									view.setLanguage(binding.getLexicalValue());
								}
							}
						}
						if (view.getUri() != null) {
							if (view.getDescription() == null) {
								getLargeDescpriptionFromStorageServer(view.getLanguage(), jfsClient, view);
							} 
							list.add(view);
						}
					}
				}
			}
			if (list.isEmpty()) {
				return Collections.emptyList();
			}
			return list;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	public static List<ProcessDescriptionView> getLibraryProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
			throws ProcessAuthoringException {

		String sparql = SPARQL_GET_LIBRARY_PROCESS_DESCRIPTION_VIEWS.replace(STORAGE_AREA_VAR, jfsClient.getProcessDescriptionStorageURL()).
				replace(OWNER_STORAGE_AREA_VAR, jfsClient.getPracticeLibraryStorageURL());
		return getProcessDescriptionViews(sparql, jfsClient, modifiedSince);
	}
	
	public static List<ProcessDescriptionView> getSharedProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
			throws ProcessAuthoringException {

		String sparql = SPARQL_GET_SHARED_ELEMENT_VIEWS.replace(STORAGE_AREA_VAR, jfsClient.getProcessDescriptionStorageURL());
		return getProcessDescriptionViews(sparql, jfsClient, modifiedSince);
	}
	
	/**
	 * isPrivate selects the non-library private listing; otherwise the shared listing is used.
	 */
	public static List<ProcessDescriptionView> getProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, boolean isPrivate)
			throws ProcessAuthoringException {
		
		if (isPrivate) {
			return getNonLibraryPrivateProcessDescriptionViews(jfsClient, modifiedSince);
		}
		return getSharedProcessDescriptionViews(jfsClient, modifiedSince);
	}

	public static List<ProcessDescriptionView> getNonLibraryPrivateProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
			throws ProcessAuthoringException {

		String sparql = SPARQL_GET_NON_LIBRARY_PRIVATE_PROCESS_DESCRIPTION_VIEWS.replace(STORAGE_AREA_VAR, jfsClient.getProcessDescriptionStorageURL()).
				replace(OWNER_STORAGE_AREA_VAR, jfsClient.getPracticeLibraryStorageURL());
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparql, modifiedSince);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			List<ProcessDescriptionView> list = new ArrayList<ProcessDescriptionView>();
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				// A HashSet, so a resource that appears in several rows is checked for access only
				// once. The list itself can still hold one view per row.
				Collection<String> uriColleciton = new HashSet<String>();
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						ProcessDescriptionView view = new ProcessDescriptionView();
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$ 
									view.setUri(binding.getUri());
								} else if (name.equals("title")) { //$NON-NLS-1$ 
									view.setTitle(binding.getLexicalValue());
								} else if (name.equals("owner")) { //$NON-NLS-1$ 
									view.setOwnerURL(binding.getUri());
								} else if (name.equals("description")) { //$NON-NLS-1$ 
									view.setDescription(binding.getLexicalValue());
								} else if (name.equals("shared")) { //$NON-NLS-1$ 
									view.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								} else if (name.equals("language")) { //$NON-NLS-1$ 
									view.setLanguage(binding.getLexicalValue());
								}
							}
						}
						if (view.getUri() != null) {
							uriColleciton.add(view.getUri());
							list.add(view);
						}
					}
				}
				
				// Results are cut down to the URIs the current user can read. If the access check
				// throws a ServiceException, the set becomes empty and every view is dropped
				// instead of being returned unchecked.
				try {
					uriColleciton = jfsClient.checkReadAccess(uriColleciton, true);
				} catch (ServiceException e) {
					uriColleciton = Collections.emptySet();
				}
				
				// The access filter runs before the large-description fetch, so no extra GET is
				// made for a resource that failed the check.
				for(Iterator<ProcessDescriptionView> iterator = list.iterator(); iterator.hasNext();) {
					ProcessDescriptionView view = iterator.next();
					
					if(uriColleciton.contains(view.getUri())==false) {
						iterator.remove();
					} else if (view.getDescription() == null) {
						getLargeDescpriptionFromStorageServer(view.getLanguage(), jfsClient, view);
					}
				}
			}
			
			if (list.isEmpty()) {
				return Collections.emptyList();
			}
			
			return list;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * SAX handler that collects every binding element in the SPARQL results namespace into one
	 * flat list, in document order. Bindings from different result rows are not grouped. The
	 * handler is also registered as entity resolver, error handler and DTD handler.
	 */
	private static class QueryResultHandler extends DefaultHandler {
		private static final int URI = 0;
		private static final int LITERAL = 1;
		
		private Stack<String> path = new Stack<String>();
		private List<IQueryResult.IBinding> bindings = new ArrayList<IQueryResult.IBinding>();
		private Binding currentBinding;
		private int property;
		
		public void dispose() {
			path.clear();
			currentBinding = null;
		}

		public List<IQueryResult.IBinding> getBindings() {
			return bindings;
		}
		
		/**
		 * The error callbacks are empty, so parse problems are not raised by this handler itself.
		 * Whether parsing stops after a fatal error is left to the parser.
		 */
		@Override
		public void error(SAXParseException exception) {}
		
		@Override
		public void fatalError(SAXParseException exception) {}

		@Override
		public void warning(SAXParseException exception) {}

		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// external entities are never loaded
			return new InputSource(new StringReader("")); //$NON-NLS-1$
		}
		
		private boolean isBinding(String uri, String localName) {
			if (localName.equals("binding") && //$NON-NLS-1$
					"http://www.w3.org/2005/sparql-results#".equals(uri)) { //$NON-NLS-1$
				return true;
			}
			return false;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			path.push(localName);
			if (isBinding(uri, localName)) {
				// A new Binding is added to the list as soon as its start tag is seen. Its uri or
				// literal text is filled in by later callbacks.
				currentBinding = new Binding();
				currentBinding.setName(attributes.getValue("name")); //$NON-NLS-1$
				bindings.add(currentBinding);
			} 
			// property is reset at the start of every element inside a binding. Only text directly
			// under a uri or literal child is captured; any other element sets it to -1.
			if (currentBinding != null) {
				if (localName.equals("literal")) { //$NON-NLS-1$
					property = LITERAL;
				} else if (localName.equals("uri")) { //$NON-NLS-1$
					property = URI;
				} else {
					property = -1;
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			path.pop();
			if (isBinding(uri, localName)) {
				currentBinding = null;
			} 
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentBinding != null && property != -1) {
				// Text is trimmed, so leading and trailing whitespace from formatted XML is not
				// kept in the value.
				String str = new String(ch, start, length).trim();
				switch (property) {
				case URI:
					currentBinding.setUri(str);
					break;
				case LITERAL:
					currentBinding.setLexicalValue(str);
					break;
				}
			}
		}
		
		@Override
		public void setDocumentLocator(Locator locator) {}
		
	}
	
	/**
	 * Parses raw SPARQL result XML into the flat binding list produced by QueryResultHandler. The
	 * directives map is always empty here, so the namespace-prefixes feature is switched off and
	 * validation is disabled with a null schema.
	 */
	public static List<IQueryResult.IBinding> getBindings(String queryResultXML) throws ProcessAuthoringException {
		Map<String, Object> directives = Collections.emptyMap();
		Reader stream = new StringReader(queryResultXML);
		InputSource inputSource = new InputSource(stream);
		QueryResultHandler handler = new QueryResultHandler();
		try {
			XMLReader reader = ModelGenerator.getXMLReader();
			reader.setContentHandler(handler);
			reader.setEntityResolver(handler);
			reader.setErrorHandler(handler);
			reader.setDTDHandler(handler);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes", directives.get(ElementBuilderDirectives.INCLUDE_XMLNS_ATTRIBUTE) != null); //$NON-NLS-1$
			String schema = (String) directives.get(ElementBuilderDirectives.USE_SCHEMA);
			ModelGenerator.enableValidation(directives.get(ElementBuilderDirectives.USE_SCHEMA) != null, reader, schema);
			reader.parse(inputSource);
			return handler.getBindings();
		} catch (SAXException x) {
			throw new ProcessAuthoringException(x);
		} catch (UnsupportedEncodingException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			// dispose clears the parse state but not the bindings list, so the list already
			// returned stays filled. It runs even when parsing fails.
			handler.dispose();
		}
	}
	
	/**
	 * @return a filter statement from a collection of URIs. E.g. 
	 * ?resource = <http://example.com/a/a1> || ?resource = <http://example.com/b/b1>  
	 */
	public static String toUriFilter(Collection<String> uriCollection) 
	{
		StringBuilder filter = new StringBuilder();
		int count = 0;
		for(String uri : uriCollection)
		{
			if (count > 0) {
				filter.append(" || "); //$NON-NLS-1$
			}
			filter.append("?resource = <").append(escapeIri(uri)).append('>'); //$NON-NLS-1$
			count++;
		}
		return filter.toString();
	}
	
	/**
	 * Puts the titles of the given resources into uriToTitleMap, keyed by resource URI.
	 */
	public static void fetchTitles(Collection<String> uriCollection, String storageAreaURL, String lang, 
			Map<String, String> uriToTitleMap, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException 
	{
		String filter = QueryHelper.toUriFilter(uriCollection);
		// Skips the query entirely when the collection is empty, since an empty filter would not
		// be valid SPARQL.
		if (filter.length() > 0) {
			queryTitles(filter, uriToTitleMap, storageAreaURL, lang, jfsClient);
		}
	}
	
	/**
	 * Puts the titles of the resources matching the filter into uriToTitleMap, keyed by resource URI.
	 */
	public static void queryTitles(String filter, Map<String, String> uriToTitleMap, String storageAreaUrl, String language, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String sparql;
		if (language != null) {
			sparql = storageAreaUrl != null ? SPARQL_GET_TITLE : SPARQL_GET_TITLE_ANY_STORAGE_AREA;
		} else {
			sparql = storageAreaUrl != null ? SPARQL_GET_DEFAULT_TITLE : SPARQL_GET_DEFAULT_TITLE_ANY_STORAGE_AREA;
		}
		if (language != null) {
			sparql = sparql.replace(LANGUAGE_VAR, escapeLiteral(language));
		} 
		if (storageAreaUrl != null) {
			// The storage area is IRI-escaped here, unlike the storage URLs inserted elsewhere in
			// this class.
			sparql = sparql.replace(STORAGE_AREA_VAR, escapeIri(storageAreaUrl));
		}
		sparql = sparql.replace(URI_FILTER_VAR, filter.toString()); 
		HttpResponse response = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
			response = jfsClient.runSparqlQuery(sparql, modifiedSince, HttpConstants.HttpMethod.POST);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = response.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						String uri = null;
						String title = null;
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$ 
									uri = binding.getUri();
								} else if (name.equals("title")) { //$NON-NLS-1$ 
									title = binding.getLexicalValue();
								}
							}
						}
						if (uri != null) {
							uriToTitleMap.put(uri, title);
						}
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}			
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	public static void waitForIndexUpdate(String resourceURL, AbstractProcessAuthoringJfsClient jfsClient, String lastModified) throws ProcessAuthoringException {
	}

	/**
	 * Polls the index with a HEAD-style check until it stops answering 412. It makes at most 1800
	 * attempts with a 100 ms sleep between them, which is about 180 seconds of sleeping plus the
	 * request time. A non-200 final status is logged, not thrown; only exceptions from the client
	 * are wrapped and rethrown.
	 */
	@SuppressWarnings("nls")
	public static void doWaitForIndexUpdate(String resourceURL, AbstractProcessAuthoringJfsClient jfsClient, String lastModified) throws ProcessAuthoringException {
		final String SPARQL_CHECK_RESOURCE_IN_INDEX = 
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource ?storageArea\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf ?storageArea.\n" + //$NON-NLS-1$
			" FILTER ( ?resource = <" + escapeIri(resourceURL) + "> ).\n" + //$NON-NLS-1$
			"}"; //$NON-NLS-1$

		try {
			HttpResponse response = null;
			int i;
			for (i = 0; i < 1800; i++) {
				// Each earlier response is released before the next request is sent, so at most
				// one response is held open at a time.
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}
				response = jfsClient.headCheckSparqlQuery(SPARQL_CHECK_RESOURCE_IN_INDEX, lastModified);
				int status = response.getStatusLine().getStatusCode();
				// 412: index not yet up to date
				if (status != 412) {
					break;
				}
				try {
					// An InterruptedException is swallowed. An interrupt therefore neither ends
					// the loop early nor stays set on the thread.
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					// ignore
				}
			}
			if (response != null) {
				if (response.getStatusLine().getStatusCode() != 200) {
					if (i == 1799) {
						logger.error(NLS.bind(Messages.getServerString("QueryHelper.0"), response.getStatusLine())); //$NON-NLS-1$
					} else {
						logger.error(NLS.bind(Messages.getServerString("QueryHelper.1"), response.getStatusLine())); //$NON-NLS-1$
					}
				}
				jfsClient.finalizeResponse(response);
			}
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Returns the first text-content URI owned by the model resource in the given language, or
	 * null. A non-200 status throws with the response body as the message.
	 */
	public static String getTextContentResourceURL(String modelResourceURL, String language, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince,
			int maxWaitSeconds) throws ProcessAuthoringException {
		final String SPARQL_GET_TEXT_CONTENT_RESOURCE_URL = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + escapeIri(modelResourceURL) + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n ?resource dc:language '" + escapeLiteral(language) + "'" + //$NON-NLS-1$ //$NON-NLS-2$ 
			".\n ?resource dc:isPartOf <" + jfsClient.getTextContentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_TEXT_CONTENT_RESOURCE_URL, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = queryResponse.getEntity();
				String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
				QueryResultModel model = new QueryResultModel();
				Exception ex = model.initialize(xml);
				if (ex != null) {
					throw new ProcessAuthoringException(ex);
				}
				IQueryResult.IFeed resultFeed = model.getFeed();
				List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("resource")) { //$NON-NLS-1$ 
								return binding.getUri();
							} 
						}
					}
				}
			} else {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return null;
	}

	public static String getTextContentResourceURL(String modelResourceURL, String language, AbstractProcessAuthoringJfsClient jfsClient) 
			throws ProcessAuthoringException {
		String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
		// -1 is passed through as maxWaitSeconds, and the modification time comes from the current
		// request.
		return getTextContentResourceURL(modelResourceURL, language, jfsClient, modifiedSince, -1);
	}

	
	/**
	 * Looks only at direct children of the document element. It needs a namespace-aware DOM, since
	 * it matches on local name and namespace. xml:lang is read by qualified name. A missing
	 * rdf:resource attribute gives an empty string rather than null; null is returned only when no
	 * language matches.
	 */
	public static String getTextContentResourceURL(Document model, String language) {
		NodeList nodes = model.getDocumentElement().getChildNodes();
		int len = nodes.getLength();
		for (int i = 0; i < len; ++i) {
			Node node = nodes.item(i);
			if (node instanceof Element && node.getLocalName().equals("text-content") //$NON-NLS-1$
					&& node.getNamespaceURI().equals("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")) { //$NON-NLS-1$
				Element element = (Element)node;
				String lang = element.getAttribute("xml:lang"); //$NON-NLS-1$
				if (lang.equals(language)) {
					return element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
        return null;
	}
	
	/**
	 * @return an AttachmentView with a given ownerURI and path, if getAll is false, one or zero object is returned in the list. 
	 */
	public static List<AttachmentView> getAttachmentViews(String ownerURI, String path, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince,
			int maxWaitSeconds, boolean getAll) throws ProcessAuthoringException {

		// The path must match exactly as a literal. Each view carries the path and owner passed
		// in, not values read back from the index.
		String SPARQL_GET_ATTACHMENT_CONTENT = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource ?content\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n ?resource jtp:owner <" + escapeIri(ownerURI) + ">" + //$NON-NLS-1$ //$NON-NLS-2$ 
			".\n ?resource jtp:content ?content" + //$NON-NLS-1$
			".\n ?resource jtp:path '" + escapeLiteral(path) + "'" + //$NON-NLS-1$ //$NON-NLS-2$ 
			"\n}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_ATTACHMENT_CONTENT, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<AttachmentView> views = new ArrayList<AttachmentView>();
				for (IQueryResult.IResultEntry entry : entries) {
					AttachmentView view = new AttachmentView();
					view.setPath(path);
					view.setOwnerURI(ownerURI);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("content")) { //$NON-NLS-1$ 
								view.setContentURI(binding.getUri());
							} else if (name.equals("resource")) { //$NON-NLS-1$ 
								view.setUri(binding.getUri());
							}
						}
					}
					// With getAll false, the first row is returned as an immutable single-element
					// list and the rest are ignored.
					if (getAll) {
						views.add(view);
					} else {
						return Collections.singletonList(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				jfsClient.finalizeResponse(queryResponse);
			}
		}
		return Collections.emptyList();
	}

	public static List<AttachmentView> getAttachmentViewsByOwner(String ownerURI, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds,
			boolean getAll) throws ProcessAuthoringException {

		// Every pattern is required, so an attachment missing any of path, content, size, created,
		// creator or service is not returned.
		String SPARQL_GET_ATTACHMENT_CONTENT = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource ?content ?path ?size ?date ?creator ?service\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			".\n ?resource jtp:path ?path" + //$NON-NLS-1$
			".\n ?resource jtp:content ?content" + //$NON-NLS-1$
			".\n ?resource jtp:owner <" + escapeIri(ownerURI) + ">" + //$NON-NLS-1$ //$NON-NLS-2$ 
			".\n ?resource jtp:size ?size" + //$NON-NLS-1$
			".\n ?resource dc:created ?date" + //$NON-NLS-1$
			".\n ?resource dc:creator ?creator" + //$NON-NLS-1$
			".\n ?resource jtp:service ?service" + //$NON-NLS-1$
			"\n}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_ATTACHMENT_CONTENT, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<AttachmentView> views = new ArrayList<AttachmentView>();
				for (IQueryResult.IResultEntry entry : entries) {
					AttachmentView view = new AttachmentView();
					view.setOwnerURI(ownerURI);
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("content")) { //$NON-NLS-1$ 
								view.setContentURI(binding.getUri());
							} else if (name.equals("resource")) { //$NON-NLS-1$ 
								view.setUri(binding.getUri());
							} else if (name.equals("path")) { //$NON-NLS-1$ 
								view.setPath(binding.getLexicalValue());
							} else if (name.equals("size")) { //$NON-NLS-1$ 
								view.setSize(binding.getLexicalValue());
							} else if (name.equals("date")) { //$NON-NLS-1$ 
								view.setDate(binding.getLexicalValue());
							} else if (name.equals("creator")) { //$NON-NLS-1$ 
								// The creator is taken as a URI; the other fields are literal
								// values.
								view.setCreator(binding.getUri());
							} else if (name.equals("service")) { //$NON-NLS-1$ 
								view.setService(binding.getLexicalValue());
							}
						}
					}
					if (getAll) {
						views.add(view);
					} else {
						return Collections.singletonList(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return Collections.emptyList();
	}
		
	/**
	 * @return the ProcessDescription URI that the given process area owns
	 */
	@SuppressWarnings("nls")
	public static String getProcessDescriptionURL(String processAreaURL, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
			throws ProcessAuthoringException {

		// The process-area URL is converted to its storage form before escaping, because the index
		// stores owners by storage URI.
		processAreaURL = escapeIri(jfsClient.getURIConverter().toStorageURI(processAreaURL));
		final String SPARQL_GET_DESCRIPTION = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + processAreaURL + ">" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getProcessDescriptionStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			// A caller's modifiedSince takes precedence; the request header is used only when it
			// is null.
			if (modifiedSince == null) {
				modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_DESCRIPTION, modifiedSince, -1);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = queryResponse.getEntity();
				String xml = EntityUtils.toString(entity, "UTF-8");
				QueryResultModel model = new QueryResultModel();
				Exception ex = model.initialize(xml);
				if (ex != null) {
					throw new ProcessAuthoringException(ex);
				}
				IQueryResult.IFeed resultFeed = model.getFeed();
				List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("resource")) { //$NON-NLS-1$ 
								return binding.getUri();
							} 
						}
					}
				}
			} else {
				throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				jfsClient.finalizeResponse(queryResponse);
			}
		}
		return null;
	}

	@SuppressWarnings("nls")
	public static Map<String, String> getLanguageToTextContentResourceUrlMap(String modelResourceURL,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		final String SPARQL_GET_TEXT_CONTENT_RESOURCE_URL = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource ?language\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + escapeIri(modelResourceURL) + ">" + //$NON-NLS-1$
			".\n ?resource dc:language ?language" + //$NON-NLS-1$ 
			".\n ?resource dc:isPartOf <" + jfsClient.getTextContentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			// No modification time is passed, unlike most queries here.
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_TEXT_CONTENT_RESOURCE_URL, null);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			Map<String, String> map = new HashMap<String, String>();
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				for (IQueryResult.IResultEntry entry : entries) {
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					String uri = null;
					String lang = null;
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$ 
								uri = binding.getUri();
							} else if (name.equals("language")) { //$NON-NLS-1$ 
								lang = binding.getLexicalValue();
							}
						}
					}
					if (uri != null && lang != null) {
						// Keyed by language. If one language has two content resources, the last
						// row wins.
						map.put(lang, uri);
					}
				}
			}
			return map;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				jfsClient.finalizeResponse(queryResponse);
			}
		}
	}

	@SuppressWarnings("nls")
	public static List<String> getAllTextContentResourceURLs(String modelResourceURL, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		
		final String SPARQL_GET_TEXT_CONTENT_RESOURCE_URL = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + escapeIri(modelResourceURL) + ">" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getTextContentStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$

		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_TEXT_CONTENT_RESOURCE_URL, modifiedSince);
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			List<String> urlList = new ArrayList<String>();
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				for (IQueryResult.IResultEntry entry : entries) {
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null && name.equals("resource")) { //$NON-NLS-1$ 
							urlList.add(binding.getUri());
						} 
					}
				}
			}
			return urlList;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				jfsClient.finalizeResponse(queryResponse);
			}
		}
	}
	
	@SuppressWarnings("nls")
	public static Map<String, Properties> getStringResources(Collection<String> textContentResourceURLs, 
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException	{
		StringBuilder filter = new StringBuilder();
		int count = 0;
		for(String uri : textContentResourceURLs) {
			if (count > 0) {
				filter.append(" || ");
			}
			filter.append("STR(?resource) = '").append(escapeLiteral(uri)).append("'");
			++count;
		}
		String sparql = SPARQL_GET_STRING_RESOURCES.replace(URI_FILTER_VAR, filter.toString()); 
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
				
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}
				
			Map<String, Properties> stringResources = new HashMap<String, Properties>();
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				for (IQueryResult.IResultEntry entry : entries) {
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					String uri = null;
					String nls = null;
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("nls")) {
								nls = binding.getLexicalValue();
							} else if (name.equals("resource")) {
									uri = binding.getUri();
							}
						}
					}
					if (uri != null && nls != null) {
						Properties props = new Properties();
						// The stored nls value is a fragment made of entry elements. It is wrapped
						// in a properties root in the same namespace so that it parses as one
						// document. For example, <entry key="k">v</entry> yields the property k=v.
						nls = "<properties xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\">\n" + nls + "\n</properties>";
						Document doc = XmlUtil.constructDocument(nls);
						NodeList children = doc.getDocumentElement().getChildNodes();
						int size = children.getLength();
						for (int i = 0; i < size; ++i) {
							Node node = children.item(i);
							// Matches on the node name as written, so only unprefixed entry
							// elements are read. Any other child node, including text and
							// whitespace, is skipped.
							if (node instanceof Element && "entry".equals(node.getNodeName())) {
								Element child = (Element)node;
								props.put(child.getAttribute("key"), child.getTextContent());
							}
						}
						// One Properties object per text-content URI. If the same URI comes back
						// twice, the later row replaces the earlier one.
						stringResources.put(uri, props);
					}
				}
			}
			return stringResources;
			} catch (Exception e) {
				if (e instanceof ProcessAuthoringException)
					throw (ProcessAuthoringException) e;
				throw new ProcessAuthoringException(e);
			} finally {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}
			}
		}

	/**
	 * Builds a query that selects ?resource plus one variable per requested property, each bound
	 * through an OPTIONAL pattern. For properties {creator, etag} and URIs u1, u2 the result is:
	 * SELECT ?resource ?creator ?etag, then WHERE { OPTIONAL { ?resource dc:creator ?creator }.
	 * OPTIONAL { ?resource jazz:etag ?etag }. FILTER ( ?resource = <u1> || ?resource = <u2> ). }.
	 */
	@SuppressWarnings("nls")
	private static String createSparql(String[] properties, Collection<String> uriCollection) {
		StringBuilder sb = new StringBuilder(SPARQL_PREFIX_GET_SYS_PROP);
		StringBuilder afterWhere = new StringBuilder();
		for (String prop : properties) {
			String indexProp = sysPropToIndexPropMap.get(prop);
			if (indexProp == null) {
				// An unknown property name fails here, before any request is sent. The name itself
				// becomes the SPARQL variable name, which is why the constants are plain words.
				throw new IllegalArgumentException("Invalid property: " + prop);
			}
			sb.append(" ?").append(prop);
			afterWhere.append("OPTIONAL { ?resource ").append(indexProp).append(" ?").append(prop).append(" }.\n");
		}
		sb.append("\nWHERE {\n").append(afterWhere).append("FILTER ( ");
		
		int max = uriCollection.size();
		int i = 0;
		for (String uri : uriCollection) {
			sb.append("?resource = <").append(escapeIri(uri)).append('>');
			// The separator goes between terms only, so n URIs give n-1 "||" operators.
			if (++i < max) {
				sb.append(" || ");
			}
		}
		sb.append(" ).\n").append('}');
		return sb.toString();
	}
	
	/**
	 * @return a map with resource URI as key, and its property value map as value
	 */
	@SuppressWarnings("nls")
	public static Map<String, Map<String, String>> getProperties(String[] properties, Collection<String> uriCollection, 
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		
		// Built before the try, so an invalid property name reaches the caller as
		// IllegalArgumentException, not wrapped.
		String sparql = createSparql(properties, uriCollection); 
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
				
			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}
				
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed resultFeed = model.getFeed();
			List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				Map<String, Map<String, String>> results = new HashMap<String, Map<String,String>>();
				for (IQueryResult.IResultEntry entry : entries) {
					List<IQueryResult.IBinding> bindings = entry.getBindings();
					String uri = null;
					Map<String, String> propMap = new HashMap<String, String>();
					for (IQueryResult.IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$ 
								uri = binding.getUri();
							} else {
								String value = binding.getLexicalValue();
								// A property bound to a URI has no lexical value, so the URI is
								// used instead.
								if (value == null) {
									value = binding.getUri();
								}
								propMap.put(name, value);
							}
						}
					}
					// Rows with no resource binding are stored under a null key. When a resource
					// appears in several rows, the last row's properties win.
					results.put(uri, propMap);
				}
				return results;
				
			}
			return Collections.emptyMap();
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				jfsClient.finalizeResponse(queryResponse);
			}
		}
	}

	/**
	 * Looked up by the exact URI string passed in. A context whose name ends with _PUBLIC_CONTEXT
	 * is reported as null, the same as having no context.
	 */
	public static String getSecurityContext(String resourceURI, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		Map<String, Map<String, String>> uriToPropertiesMap = getProperties(new String[]{SYS_PROP_OWNING_SECURITY_CONTEXT}, 
				Collections.singletonList(resourceURI), jfsClient);
		Map<String, String> props = uriToPropertiesMap.get(resourceURI);
		if (props != null) {
			String securityContext = props.get(SYS_PROP_OWNING_SECURITY_CONTEXT);
			if (securityContext != null && !securityContext.endsWith("_PUBLIC_CONTEXT")) { //$NON-NLS-1$
				return securityContext;
			}
		}
		return null;
	}
	
	/**
	 * Finds the attachment that references the content URL and returns that attachment's owner
	 * from the first row, or null.
	 */
	@SuppressWarnings("nls")
	public static String getContentOwningPratice(String contentUrl, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String sparql = 
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?owner\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">" + //$NON-NLS-1$
			".\n ?resource jtp:content <" + escapeIri(contentUrl) + ">" + //$NON-NLS-1$ //$NON-NLS-2$ 
			".\n ?resource jtp:owner ?owner" + //$NON-NLS-1$
			"}"; //$NON-NLS-1$
		
		HttpResponse queryResponse = null;
		try {
            String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
            queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);

            int statusCode = queryResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = queryResponse.getEntity();
                QueryResultModel model = new QueryResultModel();
                String xml = EntityUtils.toString(entity, "UTF-8");
                Exception ex = model.initialize(xml);
                if (ex != null) {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed feed = model.getFeed();
                if (feed != null) {
                	List<IQueryResult.IResultEntry> entries = feed.getEntries();
                	if (entries.size() > 0) {
                		for (IQueryResult.IResultEntry entry : entries) {
                            List<IQueryResult.IBinding> bindings = entry.getBindings();
                            for (IQueryResult.IBinding binding : bindings) {
                                    String name = binding.getName();
                                    if (name != null && name.equals("owner")) { //$NON-NLS-1$
                                            return binding.getUri();
                                    }
                            }
                		}
                	}
                }
                return null;
            }
            throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), "UTF-8"));
		} catch (URISyntaxException x) {
            throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
            throw new ProcessAuthoringException(x);
		} catch (IOException x) {
            throw new ProcessAuthoringException(x);
		} finally {
			if (queryResponse != null) {
                jfsClient.finalizeResponse(queryResponse);
			}
		}
	}
	
	/**
	 * Unlike the other lookups, this one converts the result back to the front-side URI. No
	 * modification time is passed.
	 */
	@SuppressWarnings("nls")
	public static String getPracticeElementPractice(String practiceElementId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String practiceElementURLToFind = escapeIri(jfsClient.getPracticeElementStorageURL() + '/' + practiceElementId);
		String SPARQL_GET_PRACTICE = 
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource ?element\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" + //$NON-NLS-1$
			".\n ?resource jtp:element ?element" + //$NON-NLS-1$
			".\n FILTER ( ?element = <" + practiceElementURLToFind + "> )\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"}"; //$NON-NLS-1$
		
		HttpResponse queryResponse = null;
		try {
            queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_PRACTICE, null);

            int statusCode = queryResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = queryResponse.getEntity();
                QueryResultModel model = new QueryResultModel();
                String xml = EntityUtils.toString(entity, "UTF-8");
                Exception ex = model.initialize(xml);
                if (ex != null) {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed feed = model.getFeed();
                if (feed != null) {
                	List<IQueryResult.IResultEntry> entries = feed.getEntries();
                	if (entries.size() > 0) {
                		for (IQueryResult.IResultEntry entry : entries) {
                            List<IQueryResult.IBinding> bindings = entry.getBindings();
                            for (IQueryResult.IBinding binding : bindings) {
                                    String name = binding.getName();
                                    if (name != null && name.equals("resource")) { //$NON-NLS-1$
                                            String practiceURI = binding.getUri();
                                            return jfsClient.getURIConverter().toFrontSideURI(practiceURI);
                                    }
                            }
                		}
                	}
                }
                return null;
            }
            throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), "UTF-8"));
		} catch (URISyntaxException x) {
            throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
            throw new ProcessAuthoringException(x);
		} catch (IOException x) {
            throw new ProcessAuthoringException(x);
		} finally {
            if (queryResponse != null) {
                jfsClient.finalizeResponse(queryResponse);
			}
		}
	}
	
	/**
	 * @return a list of back-side storage URLs of the practice elements owned by the given practice
	 */
	@SuppressWarnings("nls")
	public static List<String> getPracticeElementURLs(String practiceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException, HttpResponseException {

		String practiceUri = escapeIri(jfsClient.getPracticeStorageURL() + '/' + practiceId);
		final String SPARQL_GET_PRACTICE_ELEMENTS = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + practiceUri + ">" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$

		HttpResponse response = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			response = jfsClient.runSparqlQuery(SPARQL_GET_PRACTICE_ELEMENTS, modifiedSince);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}

			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			List<String> list = new ArrayList<String>();
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						String uri = null;
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("resource")) { //$NON-NLS-1$
								uri = binding.getUri();
								// Only the first resource binding in each row is used.
								break;
							}
						}
						if (uri != null) {
							list.add(uri);
						}
					}
				}
			}
			if (list.isEmpty()) {
				return Collections.emptyList();
			}
			return list;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			try {
				if (response != null) {
					jfsClient.finalizeResponse(response);
				}			
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * @return the back-side storage URLs of the given practice and of the text contents, practice elements and attachments it owns
	 */
	@SuppressWarnings("nls")
	public static List<String> getAllStorageResourceURLsOfPractice(String practiceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException, HttpResponseException {

		// Order of the result: the practice, its text contents, its practice elements, each
		// element's text contents, then each attachment followed by its content URI. Duplicates
		// are not removed.
		List<String> URLs = new ArrayList<String>();
		String url = jfsClient.getPracticeStorageURL() + '/' + practiceId;
		URLs.add(url);
		URLs.addAll(getAllTextContentResourceURLs(url, jfsClient));
		
		List<String> practiceElementURLs = null;
		try {
			practiceElementURLs = getPracticeElementURLs(practiceId, jfsClient);
		} catch (HttpResponseException e) {
			// A 404 from the element lookup is treated as having no elements; any other status is
			// rethrown.
			if (e.getStatusCode() != 404) {
				throw e;
			}
		}
		if (practiceElementURLs != null) {
			URLs.addAll(practiceElementURLs);
			for (String elementURL : practiceElementURLs) {
				URLs.addAll(getAllTextContentResourceURLs(elementURL, jfsClient));
			}
		}
		List<? extends AttachmentView> attachmentViews = getAttachmentViewsByOwner(url, jfsClient, null, -1, true);
		for (AttachmentView view : attachmentViews) {
			URLs.add(view.getUri());
			URLs.add(view.getContentURI());
		}
		return URLs;
	}
	
	/**
	 * @return a list of back-side storage URLs of the practices owned by the given process description
	 */
	@SuppressWarnings("nls")
	public static List<String> getPracticeURLs(String processDescriptionId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		String descriptionURL = escapeIri(jfsClient.getProcessDescriptionStorageURL() + '/' + processDescriptionId);
		final String SPARQL_GET_PRACTICES = 
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?resource\n" + //$NON-NLS-1$
			"WHERE {\n" + //$NON-NLS-1$
			" ?resource jtp:owner <" + descriptionURL + ">" + //$NON-NLS-1$
			".\n ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" + //$NON-NLS-1$ //$NON-NLS-2$
			"\n}"; //$NON-NLS-1$

		List<String> urlList = new ArrayList<String>();
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_PRACTICES, modifiedSince);

			int statusCode = queryResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), "UTF-8"));
			}

			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IQueryResult.IFeed feed = model.getFeed();
			if (feed != null) {
				List<IQueryResult.IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IQueryResult.IResultEntry entry : entries) {
						List<IQueryResult.IBinding> bindings = entry.getBindings();
						for (IQueryResult.IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("resource")) { //$NON-NLS-1$ 
								String uri = binding.getUri();
								urlList.add(uri);
							} 
						}
					}
				}
			}
			return urlList;
		} catch (URISyntaxException x) {
			throw new ProcessAuthoringException(x);
		} catch (HttpException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		} finally {
			try {
				if (queryResponse != null) {
					jfsClient.finalizeResponse(queryResponse);
				}			
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Find the JFS resource URL for a given element in the RMC database
	 * @param rmcGuid the GUID for the resource
	 * @param jfsClient the client instance
	 * @return the JFS resource url, or null if not found
	 */
    public static String getRmcResourceUrl(String rmcGuid, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // The GUID is matched as an exact literal value. The first matching resource is returned,
        // or null when there is none.
        String sparql =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
            "SELECT ?resource\n" + //$NON-NLS-1$
            "WHERE {\n" + //$NON-NLS-1$
            " ?resource jtp:rmc.guid '" + escapeLiteral(rmcGuid) + "'" + //$NON-NLS-1$ //$NON-NLS-2$
            "}"; //$NON-NLS-1$

        HttpResponse queryResponse = null;
        try {
            String modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
            queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
            int statusCode = queryResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = queryResponse.getEntity();
                QueryResultModel model = new QueryResultModel();
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                Exception ex = model.initialize(xml);
                if (ex != null) {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed feed = model.getFeed();
                if (feed != null) {
                    List<IQueryResult.IResultEntry> entries = feed.getEntries();
                    if (entries.size() > 0) {
                        for (IQueryResult.IResultEntry entry : entries) {
                            List<IQueryResult.IBinding> bindings = entry.getBindings();
                            for (IQueryResult.IBinding binding : bindings) {
                                String name = binding.getName();
                                if (name != null && name.equals("resource")) { //$NON-NLS-1$
                                    return binding.getUri();
                                }
                            }
                        }
                    }
                }
                return null;
            }
            throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), "UTF-8")); //$NON-NLS-1$
        } catch (URISyntaxException x) {
            throw new ProcessAuthoringException(x);
        } catch (HttpException x) {
            throw new ProcessAuthoringException(x);
        } catch (IOException x) {
            throw new ProcessAuthoringException(x);
        } finally {
            try {
                if (queryResponse != null) {
                    jfsClient.finalizeResponse(queryResponse);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
