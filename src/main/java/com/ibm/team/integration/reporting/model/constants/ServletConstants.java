package com.ibm.team.integration.reporting.model.constants;

/**
 * This class extends the common class of the same simple name. Code in this package that names
 * ServletConstants therefore sees both sets of constants, and a constant redeclared here would
 * hide the inherited one. SR_ServletConstants reads SHORT_APPLICATION_OWNERSHIP through this
 * class.
 */
public class ServletConstants extends com.ibm.team.integration.reporting.common.constants.ServletConstants {

	// Service name and description.
	public static final String SERVICE_TITLE = "SPARQL Gateway Dataservice"; //$NON-NLS-1$
	public static final String SERVICE_DESCRIPTION = "SPARQL Gateway provides data services to access RDF data."; //$NON-NLS-1$
	
	// Query List title.
	public static final String QUERY_LIST_TITLE = "Query List"; //$NON-NLS-1$
	
	// Query List description.
	public static final String QUERY_LIST_DESCRIPTION = "A list of all stored Queries."; //$NON-NLS-1$
	
	public static final String ENDPOINT_LIST_TITLE = "Endpoint List"; //$NON-NLS-1$
	
	// Endpoint List description.
	public static final String ENDPOINT_LIST_DESCRIPTION = "A list of all stored Endpoints."; //$NON-NLS-1$

	// List start index.
	public static final int LIST_START_INDEX = 1;
	
	// Servlet paths.
	public static final String QUERIES_PATH = "query"; //$NON-NLS-1$
	public static final String EXPLORE_PATH = "explore"; //$NON-NLS-1$
	public static final String REPORTS_PATH = "reports"; //$NON-NLS-1$
	public static final String ENDPOINTS_PATH = "endpoint"; //$NON-NLS-1$
	public static final String RESULTS_PATH = "sparqlresults"; //$NON-NLS-1$
	public static final String DATASERVICE_PATH = "dataservice"; //$NON-NLS-1$
	public static final String WIDGET_PATH = "widget"; //$NON-NLS-1$
	public static final String XSD_PATH = "xsd"; //$NON-NLS-1$
	/**
	 * Evaluates to "dataservice/xsd".
	 */
	public static final String DATASERVICE_XSD_PATH = DATASERVICE_PATH + "/" + XSD_PATH; //$NON-NLS-1$
	public static final String COGNOS_XML_PATH = "cognosxml"; //$NON-NLS-1$
	
	/**
	 * Evaluates to "explore#queries". The text after '#' is a URL fragment, and browsers do not
	 * send it to the server.
	 */
	public static final String QUERIES_UI_PATH = EXPLORE_PATH + "#queries"; //$NON-NLS-1$
	
	// Query attribute.
	public static final String QUERY_ATTR = "query"; //$NON-NLS-1$
	/**
	 * This is a separate attribute from QUERY_ATTR, so an SQL query and a SPARQL query can be
	 * carried side by side.
	 */
	public static final String SQL_QUERY_ATTR = "sqlQuery"; //$NON-NLS-1$
	public static final String QUERY_STRING_ATTR = "queryString";
	
	/**
	 * The attribute name "endpointURL" differs from the path segment ENDPOINTS_PATH.
	 */
	public static final String ENDPOINT_ATTR = "endpointURL";

	// Full text search attribute.
	public static final String FTS_ATTR = "fts"; //$NON-NLS-1$
	
	// Title attribute.
	public static final String TITLE_ATTR = "title"; //$NON-NLS-1$
	
	// Report Title attribute.
	public static final String REPORT_TITLE_ATTR = "reportTitle"; //$NON-NLS-1$
	
	// Description attribute.
	public static final String DESC_ATTR = "description"; //$NON-NLS-1$
	
	// Tags attribute.
	public static final String TAGS_ATTR = "tags[]"; //$NON-NLS-1$
	
	// Visibility attribute.
	public static final String VISIBILITY_ATTR = "visibility"; //$NON-NLS-1$
	
	// Query builder output attribute.
	public static final String QUERY_BUILDER_OUTPUT_ATTR = "qbOutput"; //$NON-NLS-1$
	
	// ACTION attribute.
	public static final String ACTION_ATTR = "action"; //$NON-NLS-1$
	
	// FIELDS attribute.
	public static final String FIELDS_ATTR = "fields"; //$NON-NLS-1$
	
	// Limit attribute
	public static final String LIMIT_ATTR = "limit"; //$NON-NLS-1$
	
	// RESULTS_LABEL attribute.
	public static final String RESULTS_LABEL_ATTR = "resultsLabel"; //$NON-NLS-1$
	
	// RESULT_LABEL attribute.
	public static final String RESULT_LABEL_ATTR = "resultLabel"; //$NON-NLS-1$
	
	// Property for appending mail box
	public static final String Append_Mail_Box = "appendMBox"; //$NON-NLS-1$
	
	// Property for restricting query editing.
	public static final String Restrict_Query_Editing = "restrictQueryEditing"; //$NON-NLS-1$
	
	/*
	 * Dynamic report definition parameters start here
	 */
	
	// Is Templated attribute
	public static final String IS_TEMPLATE_ATTR = "isTemplated"; //$NON-NLS-1$
	
	// SPARQL TEMPLATE attribute
	public static final String SPARQL_TEMPLATE_ATTR = "sparqlTemplated"; //$NON-NLS-1$
	
	// SQL TEMPLATE attribute
	public static final String SQL_TEMPLATE_ATTR = "sqlTemplated"; //$NON-NLS-1$
	
	// Variable name attribute prefix
	public static final String VARIABLE_NAME_ATTR = "name-"; //$NON-NLS-1$

	// Variable label attribute prefix
	public static final String VARIABLE_LABEL_ATTR = "label-"; //$NON-NLS-1$
	
	// Variable type attribute prefix
	public static final String VARIABLE_TYPE_ATTR = "type-"; //$NON-NLS-1$
	
	// Template variable name attribute
	public static final String TEMPLATE_VARIABLE_NAME_ATTR = "templateVarName-";

	// Template variable description attribute
	public static final String TEMPLATE_VARIABLE_DESC_ATTR = "templateVarDesc-";

	// Template variable type attribute
	public static final String TEMPLATE_VARIABLE_TYPE_ATTR = "templateVarType-";

	// Template variable default attribute
	public static final String TEMPLATE_VARIABLE_DEFAULT_ATTR = "templateVarDefault-";
	
	//metadata resources attributes
	public final static String METADATA_ATTR_SCHEMA_VAL = "schema";

	/*
	 * Dynamic report definition parameters end here
	 */
	
	
	// Query bean.
	public static final String QUERY_BEAN = "queryBean"; //$NON-NLS-1$
	
	// Query List bean.
	public static final String QUERY_LIST_BEAN = "queryListBean"; //$NON-NLS-1$
	
	// Endpoint bean.
	public static final String ENDPOINT_BEAN = "endpointBean"; //$NON-NLS-1$

	// Endpoint List bean.
	public static final String ENDPOINT_LIST_BEAN = "endpointListBean"; //$NON-NLS-1$

	// Service bean.
	public static final String SERVICE_BEAN = "serviceBean"; //$NON-NLS-1$
	
	// The difference between full and relative report definition Link URL.
	public static final int DIFF_BTW_FULL_RELATIVE_URL = 2;
	
	// The query id index in the URL
	public static final int QUERY_ID_INDEX_IN_URL = 5;
	
	/**
	 * Both are relative paths with no leading slash.
	 */
	public final static String LQE_DISCOVERY_URL = "lqe/scr"; //$NON-NLS-1$
	public final static String DEFAULT_LQE_SPARQL_ENDPOINT_URL = "lqe/sparql"; //$NON-NLS-1$
	
	private static final String LQE_NS = "http://galbenia.net/ns/lqe#"; //$NON-NLS-1$
	private static final String LQE_SPARQL_NS = "http://www.w3.org/ns/sparql-service-description#";

    public final static String LQE_SPARQL_SERVICE=LQE_SPARQL_NS+"Service";
    public final static String LQE_SPARQL_ALLDATA_ENDPOINT=LQE_SPARQL_NS+"endpoint";
    /**
     * The config endpoint IRIs use the LQE namespace. The all-data endpoint IRIs use the SPARQL
     * service description and fts namespaces.
     */
    public final static String LQE_SPARQL_CONFIG_ENDPOINT=LQE_NS+"variableConfigSparqlEndpoint";
	private static final String LQE_FULLTXT_NS = "http://galbenia.net/ns/fts#"; //$NON-NLS-1$
	public final static String LQE_FULLTXT_ALLDATA_ENDPOINT=LQE_FULLTXT_NS+"endpoint";
    public final static String LQE_FULLTXT_CONFIG_ENDPOINT=LQE_NS+"variableConfigFtsEndpoint";
    
    /**
     * This relative path already carries a query string. Any further parameters must be joined
     * with '&', not '?'.
     */
    public final static String REMOTE_DATABASE_SERVICE_URL = "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/serviceConfiguration?implementationClassName=com.ibm.team.datawarehouse.service.internal.RemoteDatabaseService";
    /**
     * This is an HTTP header name, and HTTP header names are matched without regard to case.
     */
    public final static String LQE_AUTH_LINK_HEADER_NAME = "Link";

    // WHERE attribute.
	public static final Object WHERE_ATTR = "where"; //$NON-NLS-1$
	/**
	 * "add" has the same value as SR_ServletConstants.REPORTDEFINITION_ACTION_ADD.
	 */
	public static final String DELETE_ATTR = "delete"; //$NON-NLS-1$
	public static final String UPDATE_ATTR = "update"; //$NON-NLS-1$
	public static final String ADD_ATTR = "add"; //$NON-NLS-1$
}
