/*
 * Extends the shared servlet constants with the SPARQL gateway's own names: service and list
 * titles, URL path segments, request parameter names, bean keys, positions within URLs, and URIs
 * used to find SPARQL and full-text endpoints. Code that refers to this class sees the inherited
 * constants too, and a field here with the same name as a parent field hides the parent's field.
 */
package com.ibm.team.integration.reporting.model.constants;

/**
 * Contains static fields which are related to servlets.
 */
public class ServletConstants extends com.ibm.team.integration.reporting.common.constants.ServletConstants {
	public static final String SERVICE_TITLE = "SPARQL Gateway Dataservice";
	public static final String SERVICE_DESCRIPTION = "SPARQL Gateway provides data services to access RDF data.";
	public static final String QUERY_LIST_TITLE = "Query List";
	public static final String QUERY_LIST_DESCRIPTION = "A list of all stored Queries.";
	public static final String ENDPOINT_LIST_TITLE = "Endpoint List";
	public static final String ENDPOINT_LIST_DESCRIPTION = "A list of all stored Endpoints.";
	/**
	 * Same value as REPORTDEFINITION_LIST_START_INDEX, so all lists count from one.
	 */
	public static final int LIST_START_INDEX = 1;

	/**
	 * SR_ServletConstants repeats QUERIES_PATH and ENDPOINTS_PATH as string literals rather than
	 * references, so a change here must be made there as well.
	 */
	public static final String QUERIES_PATH = "query";
	public static final String EXPLORE_PATH = "explore";
	public static final String REPORTS_PATH = "reports";
	public static final String ENDPOINTS_PATH = "endpoint";
	public static final String RESULTS_PATH = "sparqlresults";
	public static final String DATASERVICE_PATH = "dataservice";
	public static final String WIDGET_PATH = "widget";
	public static final String XSD_PATH = "xsd";
	/**
	 * Gives "dataservice/xsd".
	 */
	public static final String DATASERVICE_XSD_PATH = DATASERVICE_PATH + "/" + XSD_PATH; 
	public static final String COGNOS_XML_PATH = "cognosxml";
	/**
	 * The part after '#' is a URL fragment, which an HTTP client does not send to the server, so
	 * only the page in the browser reads it.
	 */
	public static final String QUERIES_UI_PATH = "explore#queries";
	
	public static final String QUERY_ATTR = "query";
	public static final String SQL_QUERY_ATTR = "sqlQuery";
	public static final String QUERY_STRING_ATTR = "queryString";
	public static final String ENDPOINT_ATTR = "endpointURL";
	public static final String FTS_ATTR = "fts";
	public static final String TITLE_ATTR = "title";
	public static final String REPORT_TITLE_ATTR = "reportTitle";
	public static final String DESC_ATTR = "description";
	/**
	 * The brackets are part of the parameter name, so a lookup must use "tags[]" exactly.
	 */
	public static final String TAGS_ATTR = "tags[]";
	public static final String VISIBILITY_ATTR = "visibility";
	public static final String QUERY_BUILDER_OUTPUT_ATTR = "qbOutput";
	public static final String ACTION_ATTR = "action";
	public static final String FIELDS_ATTR = "fields";
	public static final String LIMIT_ATTR = "limit";
	public static final String RESULTS_LABEL_ATTR = "resultsLabel";
	public static final String RESULT_LABEL_ATTR = "resultLabel";
	public static final String Append_Mail_Box = "appendMBox";
	public static final String Restrict_Query_Editing = "restrictQueryEditing";
	public static final String IS_TEMPLATE_ATTR = "isTemplated";
	public static final String SPARQL_TEMPLATE_ATTR = "sparqlTemplated";
	public static final String SQL_TEMPLATE_ATTR = "sqlTemplated";
	/**
	 * Each of these names ends in '-', so a key for one variable is formed by adding a suffix
	 * after the dash.
	 */
	public static final String VARIABLE_NAME_ATTR = "name-";
	public static final String VARIABLE_LABEL_ATTR = "label-";
	public static final String VARIABLE_TYPE_ATTR = "type-";
	public static final String TEMPLATE_VARIABLE_NAME_ATTR = "templateVarName-";
	public static final String TEMPLATE_VARIABLE_DESC_ATTR = "templateVarDesc-";
	public static final String TEMPLATE_VARIABLE_TYPE_ATTR = "templateVarType-";
	public static final String TEMPLATE_VARIABLE_DEFAULT_ATTR = "templateVarDefault-";
	public static final String METADATA_ATTR_SCHEMA_VAL = "schema";
	
	public static final String QUERY_BEAN = "queryBean";
	public static final String QUERY_LIST_BEAN = "queryListBean";
	public static final String ENDPOINT_BEAN = "endpointBean";
	public static final String ENDPOINT_LIST_BEAN = "endpointListBean";
	public static final String SERVICE_BEAN = "serviceBean";
	public static final int DIFF_BTW_FULL_RELATIVE_URL = 2; // number of sections URL by "/" not included in the Relative URL
	public static final int QUERY_ID_INDEX_IN_URL = 5;
	
	/**
	 * Both paths are relative and have no leading slash, so they are meant to be appended to a
	 * base URL that ends in '/'.
	 */
	public static final String LQE_DISCOVERY_URL = "lqe/scr";
	public static final String DEFAULT_LQE_SPARQL_ENDPOINT_URL = "lqe/sparql";
	/**
	 * Each namespace ends in '#', so the public URIs below are formed by adding a local name
	 * directly after it, such as "Service" for LQE_SPARQL_SERVICE.
	 */
	private static final String LQE_NS = "http://galbenia.net/ns/lqe#";
	private static final String LQE_SPARQL_NS = "http://www.w3.org/ns/sparql-service-description#";
	private static final String LQE_FULLTXT_NS = "http://galbenia.net/ns/fts#";
	public static final String LQE_SPARQL_SERVICE = LQE_SPARQL_NS + "Service";
	public static final String LQE_SPARQL_ALLDATA_ENDPOINT  = LQE_SPARQL_NS + "endpoint";
	/**
	 * The config endpoint predicates come from LQE_NS, while the all-data predicates come from the
	 * SPARQL and full-text namespaces.
	 */
	public static final String LQE_SPARQL_CONFIG_ENDPOINT  = LQE_NS + "variableConfigSparqlEndpoint";
	public static final String LQE_SPARQL_SHAPES_ENDPOINT  = LQE_NS + "shapeEndpoint";
	public static final String LQE_FULLTXT_ALLDATA_ENDPOINT  = LQE_FULLTXT_NS + "endpoint";
	public static final String LQE_FULLTXT_CONFIG_ENDPOINT  = LQE_NS + "variableConfigFtsEndpoint";
	
	/**
	 * A relative URL that already has a query string, so any extra parameter must be joined with
	 * '&', not '?'.
	 */
	public static final String REMOTE_DATABASE_SERVICE_URL = "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/serviceConfiguration?implementationClassName=com.ibm.team.datawarehouse.service.internal.RemoteDatabaseService";
	/**
	 * HTTP header names are case-insensitive, so "Link" also matches "link" in a response.
	 */
	public static final String LQE_AUTH_LINK_HEADER_NAME = "Link";
	public static final Object WHERE_ATTR = "where";
	public static final String DELETE_ATTR = "delete";
	public static final String UPDATE_ATTR = "update";
	public static final String ADD_ATTR = "add";
	/**
	 * A value for ACTION_ATTR, like the action values in SR_ServletConstants.
	 */
	public static final String SPARQL_TEST_CONNECTION = "sparqlTestConnection";
		
}
