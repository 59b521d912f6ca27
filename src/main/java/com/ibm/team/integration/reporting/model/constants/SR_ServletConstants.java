package com.ibm.team.integration.reporting.model.constants;

/**
 * Path segments, operation and action names, and request attribute names used by the report
 * definition servlets. Some values equal those in ServletConstants, for example "query" and
 * "endpoint".
 */
public class SR_ServletConstants {

	// Path URL for Report Definition
	public static final String REPORTDEFINITION_PATH = "reportdefinition"; //$NON-NLS-1$
	
	// Servlet name for individual Report Definition
	public static final String REPORTDEFINITION_INDIVIDUAL_SERVLET = "reportdefinitionindividual"; //$NON-NLS-1$

	/**
	 * Same value as ServletConstants.ENDPOINTS_PATH.
	 */
	public static final String ENDPOINT_PATH = "endpoint"; //$NON-NLS-1$
	
	/**
	 * Same value as ServletConstants.QUERIES_PATH and QUERY_ATTR.
	 */
	public static final String QUERY_PATH = "query"; //$NON-NLS-1$
	
	// Report Definition Copy operation
	public static final String REPORTDEFINITION_COPY_OPERATION = "copy"; //$NON-NLS-1$
	
	// Report Definition Export operation
	public static final String REPORTDEFINITION_EXPORT_OPERATION = "export"; //$NON-NLS-1$
		
	// Report Definition Import operation
	public static final String REPORTDEFINITION_IMPORT_OPERATION = "import"; //$NON-NLS-1$
	
	public static final String REPORTDEFINITION_DELETE_SELECTED_OPERATION = "deleteSelected"; //$NON-NLS-1$
	 
	// Add Report action
	public static final String REPORTDEFINITION_ACTION_ADD = "add"; //$NON-NLS-1$
	
	// Build Report action
	public static final String REPORTDEFINITION_ACTION_BUILD = "build"; //$NON-NLS-1$
	
	// Learn Report action
	public static final String REPORTDEFINITION_ACTION_LEARN = "learn"; //$NON-NLS-1$
	
	// View Report action
	public static final String REPORTDEFINITION_ACTION_VIEW = "view"; //$NON-NLS-1$
	
	// Query index action
	public static final String REPORTDEFINITION_ACTION_QUERY_INDEX = "queryIndex"; //$NON-NLS-1$
	
	// Query validate action
	public static final String REPORTDEFINITION_ACTION_QUERY_VALIDATE = "queryValidate"; //$NON-NLS-1$
	
	// Refresh metamodel action
	public static final String REPORTDEFINITION_ACTION_REFRESH_METAMODEL = "refreshMetamodel"; //$NON-NLS-1$
	
	// Validate action
	public static final String REPORTDEFINITION_ACTION_VALIDATE = "validate"; //$NON-NLS-1$
	
	// Preview report actions
    public static final String REPORTDEFINITION_ACTION_PREVIEW = "preview"; //$NON-NLS-1$
    public static final String REPORTDEFINITION_ACTION_PREVIEW_CHART = "previewChart"; //$NON-NLS-1$
    
	/**
	 * Request attribute names under which the report definition beans are stored. LIST_BEAN is the
	 * generic list name.
	 */
	public static final String REPORTDEFINITION_BEAN = "reportDefinitionBean"; //$NON-NLS-1$
	
	// Report Definition List bean
	public static final String REPORTDEFINITION_LIST_BEAN = "reportDefinitionListBean"; //$NON-NLS-1$
	
	// LIST bean
	public static final String LIST_BEAN = "listBean"; //$NON-NLS-1$
	
	public static final String TURTLE_ATTR = "turtle"; //$NON-NLS-1$
	
	// Index attribute
    public final static String INDEX_ATTR = "index"; //$NON-NLS-1$
	
	// Report Definition Gadget XML path
	public static final String GADGET_XML_PATH = "gadget"; //$NON-NLS-1$
	
	// Gadget HTML path to support board gadget.
	public static final String GADGET_HTML_PATH = "gadget.html"; //$NON-NLS-1$
	
	// Gadget json path to support board gadget.
	public static final String GADGET_JSON_PATH = "json"; //$NON-NLS-1$

	// Widget metadata path, followed by the report ID.
	public static final String NEW_GADGET_XML_PATH = "widget/metadata?reportID="; //$NON-NLS-1$
	
	// Report Definition List title
	public static final String REPORTDEFINITION_LIST_TITLE = "Report Definition List"; //$NON-NLS-1$
	
	// Report Definition List description
	public static final String REPORTDEFINITION_LIST_DESCRIPTION = "The list of all Report Definitions stored in a gateway instance."; //$NON-NLS-1$
	
	// Report Definition List start index 
	public static final int REPORTDEFINITION_LIST_START_INDEX = 1;
	
	// Report Definition Link URL for ownership element in RDF
	public static final String APPLICATION_OWNERSHIP = "http://galbenia.net/ns/reporting/sparqlreporting#" + ServletConstants.SHORT_APPLICATION_OWNERSHIP; //$NON-NLS-1$
	
	/**
	 * The IRI is kept inside angle brackets, the form written in SPARQL or Turtle text.
	 * APPLICATION_OWNERSHIP holds a bare IRI instead.
	 */
	public static final String FULL_REPORTDEFINITION_CLASS = "<http://galbenia.net/ns/reporting/sparqlreporting#ReportDefinitionList>"; //$NON-NLS-1$
	
	// Supported data formats for exporting report definition
	public static final String TURTLE_DATA_FORMAT = "TURTLE";
	/**
	 * These format names are plain labels, not media types. Only the image entries below are media
	 * types.
	 */
	public static final String RDFXML_DATA_FORMAT = "RDF/XML";
	public static final String RDFJSON_DATA_FORMAT = "RDF/JSON";
	public static final String RDFJSONLD_DATA_FORMAT = "RDF/JSON-LD";
	public static final String IMAGE_PNG_FORMAT = "image/png";
	public static final String IMAGE_SVG_FORMAT = "image/svg";

	// Supported extensions for download report definition
	public static final String TURTLE_EXTENSION = "ttl";
	/**
	 * Extensions carry no leading dot, unlike EI_Constants.xmlFileExt and turtleFileExt.
	 */
	public static final String RDF_EXTENSION = "rdf";
	public static final String JSON_EXTENSION = "json";
	public static final String IMAGE_PNG_EXTENSION = "png";
	public static final String IMAGE_SVG_EXTENSION = "svg";
	public static final String HTML_EXTENSION = "html";
	
	// Path URL for View operation
	public static final String VIEW_PATH = "view"; //$NON-NLS-1$
	
	/**
	 * Media type strings, in the same form as an HTTP Content-Type value.
	 */
	public final static String NTRIPLES_CONTENT_TYPE = "application/ntriples";
	public static final String JSONLD_CONTENT_TYPE = "application/ld+json";
	public static final String HTML_CONTENT_TYPE = "application/html";
}
