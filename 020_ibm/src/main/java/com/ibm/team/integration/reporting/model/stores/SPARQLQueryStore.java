package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.stores.StringRender;
import com.ibm.team.integration.reporting.common.stores.TemplateStore;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.log4j.Logger;

/**
 * A repository of the SPARQL queries/updates for the Reporting backend
 */
public class SPARQLQueryStore extends TemplateStore {

	/**
	 * Each builder renders one named template from the store and hands the text to Jena: "_rq"
	 * templates are parsed as queries by QueryFactory, "_ru" templates as updates by
	 * UpdateFactory. Template names and attribute keys are plain strings that must match the
	 * template files exactly, including spellings such as PRODICATE_VAR.
	 */
	private static Logger myLogger = Logger.getLogger(SPARQLQueryStore.class
			.getName());
	/**
	 * This is a path relative to the web application root, whereas the constructor expects a full
	 * path.
	 */
	public static final String storeDirectory = "WEB-INF/queryStore";

	/* (non-Javadoc)
	 * @see com.ibm.team.integration.reporting.common.stores.TemplateStore#getTemplateString(java.lang.String, java.util.Map)
	 */
	@Override
	public String getTemplateString(String templateName,
			Map<String, Object> attributesMap) throws ModelHandleException {
		StringTemplate template = null;
		// The result is null when no template of this name is in the store. That case becomes a
		// ModelHandleException with the template name as its message argument, never a null
		// return.
		template = templateStore.getInstanceOf(templateName, attributesMap);
		if (template != null) {
			// String attributes are rendered through StringRender
			template.registerRenderer(String.class, new StringRender());
			// Rendering happens here, so the renderer registered just above must be in place
			// before this call. Attributes that are not Strings are rendered without StringRender.
			String r = template.toString();
			myLogger.trace(new StringBuilder("return template ").append(templateName).append(" string, \n").append(r).toString());
			return r;
		} else {
			ModelHandleException e = new ModelHandleException(
					"SPARQLQueryStore_TemplateNotFound",
					new String[] { templateName });
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param storeDir
	 *            the full path of the query template store directory
	 */
	public SPARQLQueryStore(String storeDir) {
		// Loads the templates under the group name "queryStore" from storeDir. Every template name
		// used in this class, such as getResource_rq or addQuery_ru, has to be present there.
		loadTemplateStore("queryStore", storeDir);
	}

	/**
	 * Build the query to get the RDF tuples that has the specified URI as
	 * subject (associated resources)
	 * 
	 * @param resourceIdentifier
	 *            the URI of the resource
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getResource(String resourceIdentifier)
			throws ModelHandleException {

		// The application URL is read on every call rather than cached, so each query uses the
		// current configuration. A null URL is logged and thrown as ModelHandleException; only the
		// two report-name lookups return null instead.
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// Here RESOURCE_VAR carries the caller's resource URI, not a variable name. In
			// getResourceByCreated and getResourceByTitle the same key is the result variable name
			// "resource", so the templates use it differently.
			attributesMap.put("RESOURCE_VAR", resourceIdentifier);
			// "predicate" and "object" become the result variable names. Code reading the result
			// set has to use the same names.
			attributesMap.put("PRODICATE_VAR", "predicate");
			attributesMap.put("OBJECT_VAR", "object");
			// The rendered text is parsed immediately. A template that renders invalid SPARQL
			// fails here with Jena's unchecked parse exception, not a ModelHandleException. The
			// same holds for every QueryFactory and UpdateFactory call below.
			return QueryFactory.create(getTemplateString("getResource_rq",
					attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Create the SPARQL query to return the tuples of resources that has the
	 * same creator
	 * 
	 * @param resourceIdentifier
	 *            -- the resource URI
	 * @param ownerURL
	 *            -- the user URI
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getResourceByCreator(String resourceIdentifier, String ownerURL)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("RESOURCE_VAR", resourceIdentifier);
			attributesMap.put("CREATOR", ownerURL);
			attributesMap.put("EVERYONE_OWNERSHIP",
					ServletConstants.EVERYONE_OWNERSHIP);
			attributesMap.put("APPLICATION_OWNERSHIP",
					ServletConstants.APPLICATION_OWNERSHIP);
			attributesMap.put("PRODICATE_VAR", "predicate");
			attributesMap.put("OBJECT_VAR", "object");
			return QueryFactory.create(getTemplateString(
					"getResourceByCreator_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}
	
	/**
	 * Create the SPARQL query to return the tuples of resources that is created on the same time
	 * 
	 * @param created
	 * 			  -- the date and time when the resource is created
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getResourceByCreated(String created) throws ModelHandleException{
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("CREATED", created);
			attributesMap.put("RESOURCE_VAR", "resource");
			return QueryFactory.create(getTemplateString(
					"getResourceByCreated_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Create the SPARQL query to return resource that has the same title
	 * 
	 * @param title
	 *            -- the title
	 * @param resourceType
	 * 			  -- the resource type 
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getResourceByTitle(String title, String resourceType) throws ModelHandleException{
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TITLE", title);
			attributesMap.put("RESOURCE_TYPE", resourceType);
			attributesMap.put("RESOURCE_VAR", "resource");
			return QueryFactory.create(getTemplateString(
					"getResourceByTitle_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns a query to the tuples of all the tags of the system
	 * 
	 * @param tagsVar
	 *            the name of the tag variable
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getAllTags(String tagsVar) throws ModelHandleException {

		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TAG_VAR", tagsVar);
			return QueryFactory.create(getTemplateString("getAllTags_rq",
					attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Build the query to return all endpoints belong to the owner and the ones
	 * belong to everyone
	 * 
	 * @param ownerURL
	 *            -- the user URI
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getEndpointList(String ownerURL) throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("DESCRIPTION_VAR", "description");
			attributesMap.put("CREATOR_VAR", "creator");
			attributesMap.put("ENDPOINT_URL_VAR", "endpointUrl");
			attributesMap.put("CREATOR", ownerURL);
			// Both shared ownership markers are passed next to CREATOR. The template can then
			// match the caller's own resources as well as those owned by everyone or by the
			// application.
			attributesMap.put("EVERYONE_OWNERSHIP",
					ServletConstants.EVERYONE_OWNERSHIP);
			attributesMap.put("APPLICATION_OWNERSHIP",
					ServletConstants.APPLICATION_OWNERSHIP);
			return QueryFactory.create(getTemplateString("getEndpointList_rq",
					attributesMap));

		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Build the query to return all queries belong to the owner and query
	 * whether they has been used in any dataservice
	 * 
	 * @param ownerURL
	 *            -- the user URI
	 * @param tagFilter
	 *            -- the tag to filter by
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getQueryList(String ownerURL, String tagFilter)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("DESCRIPTION_VAR", "description");
			attributesMap.put("VISIBILITY_VAR", "visibility");
			attributesMap.put("CREATOR_VAR", "creator");
			attributesMap.put("QUERY_URL_VAR", "queryUrl");
			attributesMap.put("HAS_DATASERVICE_VAR", "hasDataService");
			// Null owner and tag are replaced by the fixed markers "__NOCREATOR__" and "__NOTAG__"
			// so that both attributes always carry a value. A null here would render as if the
			// attribute were absent.
			attributesMap.put("CREATOR",
					ownerURL == null ? "__NOCREATOR__" : ownerURL);
			attributesMap.put("TAG_VAR", "tag");
			attributesMap.put("TAG", tagFilter == null ? "__NOTAG__"
					: tagFilter);
			attributesMap.put("EVERYONE_OWNERSHIP",
					ServletConstants.EVERYONE_OWNERSHIP);
			attributesMap.put("APPLICATION_OWNERSHIP",
					ServletConstants.APPLICATION_OWNERSHIP);
			String templateString = getTemplateString("getQueryList_rq",
					attributesMap);
			return QueryFactory.create(templateString);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Build the query to return the SPARQL endpoints that can be referred in a
	 * dataservice
	 * 
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getAllEndpointList() throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("DESCRIPTION_VAR", "description");
			attributesMap.put("CREATOR_VAR", "creator");
			attributesMap.put("ENDPOINT_URL_VAR", "endpointUrl");
			return QueryFactory.create(getTemplateString(
					"getAllEndpointList_rq", attributesMap));

		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Build the query to return the queries that can be referred in a
	 * dataservice
	 * 
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query getAllQueryList() throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("DESCRIPTION_VAR", "description");
			attributesMap.put("CREATOR_VAR", "creator");
			attributesMap.put("HAS_DATASERVICE_VAR", "hasDataService");
			attributesMap.put("QUERY_URL_VAR", "queryUrl");
			return QueryFactory.create(getTemplateString("getAllQueryList_rq",
					attributesMap));

		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Create the query to get the size of the specific resource type
	 * 
	 * @param resourceType
	 * @return
	 * @throws ModelHandleException
	 */
	public Query getSize(String resourceType) throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("RESOURCE_TYPE", resourceType);
			attributesMap.put("COUNT_VAR", "count");
			return QueryFactory.create(getTemplateString("getSize_rq",
					attributesMap));

		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Create the query to check whether a endpoint is referenced by other
	 * resources
	 * 
	 * @param endpointURL
	 *            -- the endpoint URL
	 * @param lang
	 *            -- the language
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query endpointIsReferredTo(String endpointURL, String lang)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// ENDPOINT_URL_VAR holds the endpoint URL being checked, while in the list queries it
			// is the variable name "endpointUrl". "resource" and "title" are the result variable
			// names.
			attributesMap.put("ENDPOINT_URL_VAR", endpointURL);
			attributesMap.put("RESOURCE_URL_VAR", "resource");
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("LANG", lang);
			return QueryFactory.create(getTemplateString(
					"endpointIsReferredTo_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Create the query to check whether a query is used by other data services
	 * 
	 * @param queryURL
	 *            -- the query URI
	 * @param lang
	 *            -- the language
	 * @return SPARQL query
	 * @throws ModelHandleException
	 */
	public Query queryIsReferredTo(String queryURL, String lang)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// QUERY_URL_VAR holds the URL of the query being checked, not a variable name.
			attributesMap.put("QUERY_URL_VAR", queryURL);
			attributesMap.put("RESOURCE_URL_VAR", "resource");
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("LANG", lang);
			return QueryFactory.create(getTemplateString("queryIsReferredTo_rq",
					attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds the query for reports that refer to the given report. The report URL is passed under
	 * QUERY_URL_VAR, the same key queryIsReferredTo uses, so reportIsSubreportOf_rq must read that
	 * key. "resource" and "title" are the result variable names, and a null application URL
	 * throws.
	 */
	public Query reportIsSubreportOf(String reportURL, String lang)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("QUERY_URL_VAR", reportURL);
			attributesMap.put("RESOURCE_URL_VAR", "resource");
			attributesMap.put("TITLE_VAR", "title");
			attributesMap.put("LANG", lang);
			return QueryFactory.create(getTemplateString(
					"reportIsSubreportOf_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds the query that reads "identifier" values for the given resource URL, which is passed
	 * under RESOURCE_VAR. A null application URL throws ModelHandleException.
	 */
	public Query getNextIdentifier(String resourceURL)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("RESOURCE_VAR", resourceURL);
			attributesMap.put("IDENTIFIER_VAR", "identifier");
			return QueryFactory.create(getTemplateString(
					"getNextIdentifier_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds the query for the endpoint whose location equals dsLocationURL. Matches come back in
	 * the "endpointUrl" variable.
	 */
	public Query getEndpointByLocationURL(String dsLocationURL)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("ENDPOINT_URL_VAR", "endpointUrl");
			attributesMap.put("DS_LOCATION_URL", dsLocationURL);
			return QueryFactory.create(getTemplateString(
					"getEndpointByLocationURL_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds the query for endpoints of one data source type, identified by its type id. type must
	 * not be null because getTypeId is called on it. Matches come back in "endpointUrl".
	 */
	public Query getEndpointByType(DataSourceTypeRegistry.DataSourceType type)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("TYPE", type.getTypeId());
			attributesMap.put("ENDPOINT_URL_VAR", "endpointUrl");
			return QueryFactory.create(getTemplateString(
					"getEndpointByType_rq", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Unlike the other builders, this returns the rendered text unparsed and does not need the
	 * application URL, so SPARQL_GATEWAY_URL is never set. All three arguments are variable names
	 * chosen by the caller.
	 */
	public String findEndpointFromRegistry(String sparqlEndpoint_var,
			String title_var, String des_var) throws ModelHandleException {

		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("ENDPOINT_URL_VAR", sparqlEndpoint_var);
		attributesMap.put("TITLE_VAR", title_var);
		attributesMap.put("DESCRIPTION_VAR", des_var);
		return getTemplateString("findEndpointFromRegistry_rq", attributesMap);
	}

	// =====================================================================
	// ========================= ADD DATA
	// ======================================================
	// =====================================================================

	/**
	 * Create the SPARQL update for storing service bean
	 * 
	 * @param serviceBean
	 *            -- the bean to be stored
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest addService(ServiceBean serviceBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// Path segments passed alongside SPARQL_GATEWAY_URL. addQuery, addEndpoint and
			// deleteQuery pass the same segments under the same keys, so a change here has to be
			// made in all of them.
			attributesMap.put("SERVICE_PATH", "service");
			attributesMap.put("serviceBean", serviceBean);
			attributesMap.put("ENDPOINTS_PATH", "endpoint");
			attributesMap.put("QUERIES_PATH", "query");
			attributesMap.put("DATASERVICE_PATH", "dataservice");

			attributesMap.put("DATASERVICE_XSD_PATH", "dataservice/xsd");

			String sparqlUpdate = getTemplateString("addService_ru",
					attributesMap);
			return UpdateFactory.create(sparqlUpdate);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Create the SPARQL update for storing an endpoint list
	 * 
	 * @param listBean
	 * @return
	 * @throws ModelHandleException
	 */
	public UpdateRequest addEndpointList(ListBean listBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("RESOURCE_VAR", "endpoint");
			// addEndpointList and addQuerytList share the addList_ru template and differ only in
			// RESOURCE_VAR and RESOURCE_TYPE. The "gw:" prefix must be declared by the template.
			attributesMap.put("RESOURCE_TYPE", "gw:EndpointList");
			attributesMap.put("listBean", listBean);
			attributesMap.put("SERVICE_PATH", "service");

			return UpdateFactory.create(getTemplateString("addList_ru",
					attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Add the query list
	 * 
	 * @param listBean
	 *            -- the query list
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest addQuerytList(ListBean listBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {

			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("RESOURCE_VAR", "query");
			attributesMap.put("RESOURCE_TYPE", "gw:QueryList");
			attributesMap.put("listBean", listBean);
			attributesMap.put("SERVICE_PATH", "service");

			return UpdateFactory.create(getTemplateString("addList_ru",
					attributesMap));

		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the SPARQL update for storing endpoint bean
	 * 
	 * @param endpointBean
	 *            -- the bean to be stored
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest addEndpoint(EndpointBean endpointBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("ENDPOINTS_PATH", "endpoint");
			attributesMap.put("endpointBean", endpointBean);
			List<String> tags = endpointBean.getTags();
			// tags is set only when the list is non-empty, so an empty list and a null list both
			// leave the attribute absent. The template can therefore test for "tags" alone.
			// endpointBean must not be null.
			if (tags != null && tags.size() > 0) {
				attributesMap.put("tags", tags);
			}
			return UpdateFactory.create(getTemplateString("addEndpoint_ru",
					attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the SPARQL update for updating endpoint bean
	 * 
	 * @param endpointBean
	 *            -- the bean to be updated
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest updateEndpoint(EndpointBean endpointBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("endpointBean", endpointBean);

			// The endpoint's URL is derived from its index. deleteEndpoint, by contrast, receives
			// the URL directly from its caller.
			attributesMap.put("INDIVIDUAL_ENDPOINT_URL",
					Utils.indexToEndpointUrl(endpointBean.getIndex()));

			List<String> tags = endpointBean.getTags();
			if (tags != null && tags.size() > 0) {
				attributesMap.put("tags", tags);
			}

			String queryString = getTemplateString("updateEndpoint_ru",
					attributesMap);
			return UpdateFactory.create(queryString);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the SPARQL update for adding a query bean
	 * 
	 * @param queryBean
	 * @return
	 */
	public UpdateRequest addQuery(QueryBean queryBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("QUERIES_PATH", "query");
			attributesMap.put("queryBean", queryBean);
			// ENDPOINT_URL is always set, to the URL derived from the endpoint's index or to ""
			// when the query has no endpoint. The template therefore never sees it unset.
			// queryBean must not be null.
			if (queryBean.getEndpoint() != null)
				attributesMap.put("ENDPOINT_URL", Utils.indexToEndpointUrl(queryBean.getEndpoint()
						.getIndex()));
			else
				attributesMap.put("ENDPOINT_URL", "");

			// Only addQuery passes these result and output paths; updateQuery omits them.
			attributesMap.put("RESULTS_PATH", "sparqlresults");
			attributesMap.put("DATASERVICE_PATH", "dataservice");
			attributesMap.put("DATASERVICE_XSD_PATH", "dataservice/xsd");
			attributesMap.put("COGNOS_XML_PATH", "cognosxml");

			// "variables" is always put, even when getDataTypes returns null.
			attributesMap.put("variables", queryBean.getDataTypes());

			// Template variables are passed only for template queries, so the template sees the
			// attribute only in that case.
			if (queryBean.isTemplate()) {
				attributesMap.put("templateVariables",
						queryBean.getTemplateVariables());
			}
			List<String> tags = queryBean.getTags();
			if (tags != null && tags.size() > 0) {
				attributesMap.put("tags", tags);
			}
			String queryStr = getTemplateString("addQuery_ru", attributesMap);
			return UpdateFactory.create(queryStr);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the SPARQL update for updating a query bean
	 * 
	 * @param queryBean
	 * @return
	 */
	public UpdateRequest updateQuery(QueryBean queryBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("queryBean", queryBean);
			attributesMap.put("QUERIES_PATH", "query");
			// This follows the same ENDPOINT_URL rule as addQuery: the derived URL, or "" when
			// there is no endpoint.
			if (queryBean.getEndpoint() != null)
				attributesMap.put("ENDPOINT_URL", Utils.indexToEndpointUrl(queryBean.getEndpoint()
						.getIndex()));
			else
				attributesMap.put("ENDPOINT_URL", "");

			attributesMap.put("variables", queryBean.getDataTypes());

			if (queryBean.isTemplate()) {
				attributesMap.put("templateVariables",
						 queryBean.getTemplateVariables());
			}
			// As in addQuery, tags is passed only when the list is non-empty.
			List<String> tags = queryBean.getTags();
			if (tags != null && tags.size() > 0) {
				attributesMap.put("tags", tags);
			}
			String queryStr = getTemplateString("updateQuery_ru", attributesMap);
			return UpdateFactory.create(queryStr);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the query to update a service
	 * 
	 * @param serviceBean
	 * @return
	 * @throws ModelHandleException
	 */
	public UpdateRequest updateService(ServiceBean serviceBean)
			throws ModelHandleException {

		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("serviceBean", serviceBean);
			attributesMap.put("SERVICE_PATH", "service");
			String serviceStr = getTemplateString("updateService_ru",
					attributesMap);
			return UpdateFactory.create(serviceStr);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Generate the update string to update a QueryList
	 * 
	 * @param listBean
	 * @return
	 * @throws ModelHandleException
	 */
	public UpdateRequest updateQueryList(ListBean listBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("listBean", listBean);
			// updateQueryList and updateEndpointList share the updateList_ru template and differ
			// only in RESOURCE_VAR.
			attributesMap.put("RESOURCE_VAR", "query");
			String listStr = getTemplateString("updateList_ru", attributesMap);
			return UpdateFactory.create(listStr);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Generate the update string to update an EndpointList
	 * 
	 * @param listBean
	 * @return
	 * @throws ModelHandleException
	 */
	public UpdateRequest updateEndpointList(ListBean listBean)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("listBean", listBean);
			attributesMap.put("RESOURCE_VAR", "endpoint");
			String listStr = getTemplateString("updateList_ru", attributesMap);
			return UpdateFactory.create(listStr);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Generate the SPARQL update for deleting a query
	 * 
	 * @param queryURL
	 *            -- the URI of the query to be deleted
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest deleteQuery(String queryURL)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("QUERIES_PATH", "query");
			attributesMap.put("INDIVIDUAL_QUERY_URL", queryURL);
			String sparql_update = getTemplateString("deleteQuery_ru",
					attributesMap);
			return UpdateFactory.create(sparql_update);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the SPARQL update for deleting an endpoint
	 * 
	 * @param endpointURL
	 *            -- the endpoint URI to be deleted
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest deleteEndpoint(String endpointURL)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("ENDPOINTS_PATH", "endpoint");
			attributesMap.put("INDIVIDUAL_ENDPOINT_URL", endpointURL);
			return UpdateFactory.create(getTemplateString("deleteEndpoint_ru",
					attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Create the SPARQL update for removing all the tuples that have one of
	 * the given properties
	 * 
	 * @param properties
	 *            -- the property URIs
	 * @return SPARQL update
	 * @throws ModelHandleException
	 */
	public UpdateRequest deleteProperties(List<String> properties)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// The whole list is passed as one attribute, and the template iterates over it.
			attributesMap.put("PROPERTIES", properties);
			return UpdateFactory.create(getTemplateString(
					"deleteProperties_ru", attributesMap));
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Generate the SPARQL query to retrieve the report that has the given name ID
	 * 
	 * @param reportNameID
	 * @return the query, or null if the application URL is not configured
	 * @throws ModelHandleException
	 */
	public Query getReportByNameID(String reportNameID)
			throws ModelHandleException {

		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// A null application URL yields a null return here, without logging or an exception,
			// so callers have to check the result.
			attributesMap.put("NAME_ID", reportNameID);
			return QueryFactory.create(getTemplateString(
					"getReportByNameID_rq", attributesMap));
		} else
			return null;
	}

	/**
	 * Generate the SPARQL query to retrieve a list of names of all reports
	 * 
	 * @return the query, or null if the application URL is not configured
	 * @throws ModelHandleException
	 */
	public Query getAllReportNameIDs() throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// "object" is the result variable holding each report name ID.
			attributesMap.put("OBJECT_VAR", "object");
			return QueryFactory.create(getTemplateString(
					"getAllReportNameIDs_rq", attributesMap));
		} else {
			return null;
		}
	}

	/**
	 * 
	 * Generate the query the update the creator
	 * @param resourceURL  --  the URI of the resource
	 * @param creatorURL   --  the user URI
	 * @return
	 * @throws ModelHandleException
	 */
	public UpdateRequest updateCreator(String resourceURL, String creatorURL)
			throws ModelHandleException {
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null) {
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// RESOURCE_URL and CREATOR are both URIs supplied by the caller and are inserted into
			// the rendered update as given.
			attributesMap.put("RESOURCE_URL", resourceURL);
			attributesMap.put("CREATOR", creatorURL);
			String queryStr = getTemplateString("updateCreator_ru",
					attributesMap);
			return UpdateFactory.create(queryStr);
		} else {
			ModelHandleException e = new ModelHandleException(
					"AppConfiguration_AppURLNotFound");
			myLogger.error(e.getMessage());
			throw e;
		}
	}

}
