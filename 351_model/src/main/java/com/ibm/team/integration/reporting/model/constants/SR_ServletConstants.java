/*
 * Names shared by the report definition servlets and the code that calls them: URL path segments,
 * operation and action values, bean keys, list titles, data format names, file extensions and
 * content types. All values are static strings or ints, one of them built from a constant that
 * ServletConstants inherits.
 */
package com.ibm.team.integration.reporting.model.constants;

/**
 * Contains static fields which are related to servlets.
 */
public class SR_ServletConstants {
	public static final String REPORTDEFINITION_PATH = "reportdefinition";
	/**
	 * Separate from REPORTDEFINITION_PATH, so one report definition and the whole list can be
	 * served under different names.
	 */
	public static final String REPORTDEFINITION_INDIVIDUAL_SERVLET = "reportdefinitionindividual";
	/**
	 * copy of {@link ServletConstants#ENDPOINTS_PATH}
	 */
	public static final String ENDPOINT_PATH = "endpoint";
	/**
	 * copy of {@link ServletConstants#QUERIES_PATH}
	 */
	public static final String QUERY_PATH = "query";
	/**
	 * Operation values are case-sensitive strings, so "deleteSelected" matches only with that
	 * exact capitalisation.
	 */
	public static final String REPORTDEFINITION_COPY_OPERATION = "copy";
	public static final String REPORTDEFINITION_EXPORT_OPERATION = "export";
	public static final String REPORTDEFINITION_IMPORT_OPERATION = "import";
	public static final String REPORTDEFINITION_DELETE_SELECTED_OPERATION = "deleteSelected";
	/**
	 * Action values for report definitions; they are plain strings with no shared prefix, so two
	 * actions must never be given the same value.
	 */
	public static final String REPORTDEFINITION_ACTION_ADD = "add";
	public static final String REPORTDEFINITION_ACTION_BUILD = "build";	
	public static final String REPORTDEFINITION_ACTION_LEARN = "learn";
	public static final String REPORTDEFINITION_ACTION_VIEW = "view";
	public static final String REPORTDEFINITION_ACTION_QUERY_INDEX = "queryIndex";
	public static final String REPORTDEFINITION_ACTION_QUERY_VALIDATE = "queryValidate";
	public static final String REPORTDEFINITION_ACTION_REFRESH_METAMODEL = "refreshMetamodel";
	public static final String REPORTDEFINITION_ACTION_RETRIEVE_METAMODEL = "retrieveMetamodel";
	public static final String REPORTDEFINITION_ACTION_VALIDATE = "validate";
	public static final String REPORTDEFINITION_ACTION_PREVIEW = "preview";
	public static final String REPORTDEFINITION_ACTION_VOLATILE = "volatile";
	public static final String REPORTDEFINITION_ACTION_PREVIEW_CHART = "previewChart";
	/**
	 * These keys carry a report definition prefix, so they stay distinct from the query and
	 * endpoint bean keys in ServletConstants.
	 */
	public static final String REPORTDEFINITION_BEAN = "reportDefinitionBean";
	public static final String REPORTDEFINITION_LIST_BEAN = "reportDefinitionListBean";
	public static final String LIST_BEAN = "listBean";
	public static final String TURTLE_ATTR = "turtle";
	public static final String INDEX_ATTR = "index";
	
	public static final String GADGET_XML_PATH = "gadget";
	/**
	 * Joins two compile-time constants, giving "gadget.html", which is fixed when compiled.
	 */
	public static final String GADGET_HTML_PATH = GADGET_XML_PATH + ".html";
	public static final String GADGET_JSON_PATH = "json";
	/**
	 * Ends just after "reportID=", so the caller appends a report id directly; an id of 42 gives
	 * widget/metadata?reportID=42.
	 */
	public static final String NEW_GADGET_XML_PATH = "widget/metadata?reportID=";
	
	public static final String REPORTDEFINITION_LIST_TITLE = "Report Definition List";
	public static final String REPORTDEFINITION_LIST_DESCRIPTION = "The list of all Report Definitions stored in a gateway instance.";
	/**
	 * Lists are numbered from one, not zero.
	 */
	public static final int REPORTDEFINITION_LIST_START_INDEX = 1;

	/**
	 * SHORT_APPLICATION_OWNERSHIP is not declared in the shown ServletConstants, so it is
	 * inherited from that class's parent; changing it there changes this full URI.
	 */
	public static final String APPLICATION_OWNERSHIP = "http://galbenia.net/ns/reporting/sparqlreporting#" + ServletConstants.SHORT_APPLICATION_OWNERSHIP;
	/**
	 * Unlike APPLICATION_OWNERSHIP, this value already carries angle brackets, the IRI form used
	 * in SPARQL and Turtle text, so it can be inserted into such text as is.
	 */
	public static final String FULL_REPORTDEFINITION_CLASS = "<http://galbenia.net/ns/reporting/sparqlreporting#ReportDefinitionList>";
	/**
	 * Format names use an "RDF/" prefix, while the image entries below are MIME types.
	 */
	public static final String TURTLE_DATA_FORMAT = "TURTLE";
	public static final String RDFXML_DATA_FORMAT = "RDF/XML";
	public static final String RDFJSON_DATA_FORMAT = "RDF/JSON";
	public static final String RDFJSONLD_DATA_FORMAT = "RDF/JSON-LD";
	public static final String IMAGE_PNG_FORMAT = "image/png";
	public static final String IMAGE_SVG_FORMAT = "image/svg";
	/**
	 * These extensions have no leading dot, unlike those in EI_Constants; a dot must be added
	 * before appending one to a file name.
	 */
	public static final String TURTLE_EXTENSION = "ttl";
	public static final String RDF_EXTENSION = "rdf";
	public static final String JSON_EXTENSION = "json";
	public static final String IMAGE_PNG_EXTENSION = "png";
	public static final String IMAGE_SVG_EXTENSION = "svg";
	public static final String HTML_EXTENSION = "html";
	public static final String VIEW_PATH = "view";
	/**
	 * HTTP content types, paired with the formats and extensions above.
	 */
	public static final String NTRIPLES_CONTENT_TYPE = "application/ntriples";
	public static final String JSONLD_CONTENT_TYPE = "application/ld+json";
	public static final String HTML_CONTENT_TYPE = "application/html";
}
