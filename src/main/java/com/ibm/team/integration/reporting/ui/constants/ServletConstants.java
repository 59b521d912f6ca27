/*
 * Holds string constants for the reporting UI servlets and extends the data-layer
 * ServletConstants, so callers reach both sets through one class: URL path segments, request
 * parameter and attribute names, JSPX page paths and HTTP header and content-type values.
 */
package com.ibm.team.integration.reporting.ui.constants;

/**
 * Constants used in the gateway <br>
 */
@SuppressWarnings("restriction")
public class ServletConstants extends com.ibm.team.integration.reporting.data.constants.ServletConstants {

	/**
	 * Path segments and map keys are compared as exact strings, so changing a value changes every
	 * URL or lookup built from it.
	 */
	public static final String VIEW_PATH = "view";
    public static final String CONTENT_WIDGET_PATH = "widget/content";
	
	public static final String WEBUI_ENDPOINT_LIST_TITLE = "webUI_EndpointListTitle";
	public static final String XSD_TYPE_MAP = "xsdTypeMap";
	public static final String TEMP_DATA_TYPE_MAP = "tempTypeMap";
	
    /*
     * JSPX pages
     */
    public final static String LIST_QUERIES_JSPX = "/WEB-INF/pages/list_queries.jspx";
    /**
     * Pages under /WEB-INF cannot be requested directly by clients under the servlet
     * specification; they are reached only through server-side forward or include.
     */
    public final static String LIST_ENDPOINTS_JSPX = "/WEB-INF/pages/list_endpoints.jspx";
    public final static String SHOW_SERVICE_JSPX = "/WEB-INF/pages/show_service.jspx";
    public final static String EDIT_SERVICE_JSPX = "/WEB-INF/pages/edit_service.jspx";
    public final static String SHOW_QUERY_JSPX = "/WEB-INF/pages/show_query.jspx";
    public final static String SHOW_ENDPOINT_JSPX = "/WEB-INF/pages/show_endpoint.jspx";
    public final static String ADD_EDIT_QUERY_JSPX ="/WEB-INF/pages/add_edit_query.jspx";
    public final static String ADD_EDIT_ENDPOINT_JSPX ="/WEB-INF/pages/add_edit_endpoint.jspx";
    public static final String XSD_GEN_JSPX = "/WEB-INF/pages/gen/XSDGen.jspx";
    public static final String DATASERVICES_XSD_GEN_JSPX = "/WEB-INF/pages/gen/data_service_list_xsd.jspx";
    public static final String DATASERVICES_GEN_JSPX = "/WEB-INF/pages/gen/data_service_list.jspx";
    
    /*
     * JSPX page attributes
     */
    public static final String BANNER_RIGHT_NAME = "sparqlgateway_BannerRight";
    /**
     * The banner class is named by a string, not a class literal, so this class has no
     * compile-time dependency on it.
     */
    public static final String BANNER_RIGHT_CLASS = "com.ibm.rational.reporting.sparqlgateway.BannerRight";
    
    public static final String IS_ADD_PAGE = "isAddPage";
    
	/*
	 * This operation indicates a ReportDefintion should be selected for edit
	 */
	public static final String REPORTDEFINITION_WYSIWYG_EDIT_OPERATION = "wysiwyg";
	/**
	 * Operation values distinguish editing an existing report definition ("wysiwyg") from copying
	 * one ("copy").
	 */
	public static final String REPORTDEFINITION_COPY_OPERATION = "copy";
	
	/*
	 *  The URL parameter for the reportID
	 */
	public static final String PARAMETER_REPORT_ATTR = "reportID";
    
    /**
     * Separate from reportID so a copy request can carry both the new and the copied report IDs.
     */
    public static final String PARAMETER_COPIED_REPORT_ATTR = "copyReportID";
    
	/*
	 * Special components of the UI URL
	 */
	public static final String UI_RESULTS_PATH = "results";
	public static final String EXPORT_PATH = "export";
	public static final String PARTIAL_PATH = "partial";
	public static final String REPORT_PATH = "report";
	public static final String VISUALIZATION_PATH = "viz";
	public static final String MAX_ROWS = "maxRows";
    
    // http header constants
    public static final String CONTENT_TYPE = "Content-Type";
    
    public static final String HTML = "text/html";
    
    /**
     * These match the content types ChartRenderProvider returns for its default PNG output and for
     * any SVG request.
     */
    public static final String IMAGE_PNG = "image/png";
    public static final String IMAGE_SVG = "image/svg+xml";
    
    public static final String DEBUG_MODE = "debug";
    
}
