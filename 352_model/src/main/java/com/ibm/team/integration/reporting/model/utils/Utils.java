/*
 * Static helpers that turn servlet request parameter maps into query, endpoint and service beans.
 * They also cover template variables, SPARQL parsing, resource URL indexes, auth link parsing and
 * permission checks. paramToQueryBean reads the form fields and resolves the endpoint from the
 * trailing number of its URL. It then either collects typed variables from indexed
 * "name-i"/"type-i" fields, or, when query-builder JSON is present, generates the query text
 * through a SPARQL or SQL parser. Variable names come from Jena's parser for SPARQL sources and
 * from DbUtils for the others. checkModifiableResource decides edit rights from admin and owner
 * status and, on refusal, writes a 403 status, an encoded message header and a fresh CSRF nonce
 * onto the response.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryException;
import com.hp.hpl.jena.query.QueryFactory;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.StringTemplateDataType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SPARQL;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SQL;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/*
 * Helper functions which are commonly used by various classes.
 */
public class Utils extends com.ibm.team.integration.reporting.common.utils.Utils {
	
	/**
	 * Class-wide logger: createQuery logs rejected input and parse failures here, and
	 * parseLQEAuthLink logs at debug level.
	 */
	private static Logger logger = Logger.getLogger(Utils.class.getName());
	
	/**
	 * Util function to retrieve templeate variable name to it's value from the request params.
	 * @param params The parameter map that contains the values to be transformed
	 */
	public static Map<String, Object> getTemplatevarMap(Map<String, String[]> params) throws SPARQLRuntimeException {
		// A name seen once maps to a String and a repeated name maps to a List<String>, so callers
		// must handle both value types.
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		if(params != null) {
			String[] paramKey = params.get("pName");
			if(paramKey != null) {
				String[] paramVal = params.get("pVal");
				// pName and pVal are parallel arrays in which the i-th name pairs with the i-th
				// value, so a length mismatch is rejected rather than guessed.
				if(paramKey.length == paramVal.length) {
					for (int i = 0; i < paramKey.length; i++) {
						String pKey = paramKey[i];
						String pVal = paramVal[i];
						// Example: pName=[a,a,b] and pVal=[1,2,3] give {a=[1,2], b=3}, with
						// repeated values kept in submission order.
						Object pValObj = attributesMap.get(pKey);
						if (pValObj == null) {
							attributesMap.put(pKey, pVal);
						} else if (pValObj instanceof String){
							// Second occurrence: the single String is promoted to a list holding
							// the earlier value followed by the new one; later occurrences append
							// in the branch below.
							List<String> pValList = new ArrayList<String>();
							pValList.add((String) pValObj);
							pValList.add(pVal);
							attributesMap.remove(pKey);
							attributesMap.put(pKey, pValList);
						} else if (pValObj instanceof List){
							((List) pValObj).add(pVal);
						}
					}
				} else {
					throw new SPARQLRuntimeException("DataService_invalid_template");
				}
			}
		}
		return attributesMap;
	}
	
	public static QueryBean paramToQueryBean(Map<String, String[]> params, ITDBResourceStore model, int index, String creatorURL, boolean isForRefreshVariable, IMetaModelManager metamodelManager) throws NumberFormatException, ModelHandleException, InfoInsufficientException, SparqlParseException {
		return paramToQueryBean(params, model, index, creatorURL, isForRefreshVariable, metamodelManager, null);
	}	
	
	/**
	 * Works in two modes. In plain mode it reads the query text, labels and template flag. When a
	 * qbOutput parameter is present it ignores those fields and generates the query from the
	 * builder JSON instead.
	 */
	public static QueryBean paramToQueryBean(Map<String, String[]> params, ITDBResourceStore model, int index, String creatorURL, boolean isForRefreshVariable, IMetaModelManager metamodelManager, Locale locale) throws NumberFormatException, ModelHandleException, InfoInsufficientException, SparqlParseException {
		String sparqlQuery = "";
		String sqlQuery = "";
		String endpointURL = "";
		String title = "";
		String description = "";
		String visibility = null;
		String resultsTitle = "";
		String resultTitle = "";
		boolean isTemplate = false;
		String sparqlTemplate = "";
		String sqlTemplate = "";
		List<VariableBean> dataTypes = null;
		List<TemplateVariableBean> templateVars = null;
		String[] tags = null;
		EndpointBean endpoint = null;
		String queryBuilderOutput = null;
		boolean isSparqlQuery = true;
		// With null params no field is read, so the bean gets empty strings, a null endpoint and
		// null variable lists.
		if(params != null) {
			if(params.get("endpointURL") != null) endpointURL = params.get("endpointURL")[0];
			if(params.get("title") != null) title = params.get("title")[0];
			if(params.get("description") != null) description = params.get("description")[0];
			if(params.get("tags[]") != null) tags = params.get("tags[]");
			if(params.get("visibility") != null) visibility = params.get("visibility")[0];
			if(params.get("qbOutput") == null) {
				if(params.get("query") != null) sparqlQuery = params.get("query")[0];
				if(params.get("sqlQuery") != null) sqlQuery = params.get("sqlQuery")[0];
				if(params.get("resultsLabel") != null) resultsTitle = params.get("resultsLabel")[0];
				if(params.get("resultLabel") != null) resultTitle = params.get("resultLabel")[0];
				// The mere presence of isTemplated marks the query as a template, whatever its
				// value.
				if(params.get("isTemplated") != null) isTemplate = true;
				// In template mode the submitted text moves to the template fields and both
				// executable query fields become null.
				if (isTemplate) {
					sparqlTemplate = sparqlQuery;
					sparqlQuery = null;
					sqlTemplate = sqlQuery;
					sqlQuery = null;
				}
			} else {
				queryBuilderOutput = params.get("qbOutput")[0];
			}
			
			// The endpoint is looked up by the numeric trailing segment of its URL. With no
			// endpoint URL, endpoint stays null and isSparqlQuery stays true.
			if(endpointURL != "") {
				endpoint = model.getEndpoint(urlToIndex(endpointURL));
				isSparqlQuery = DataSourceTypeRegistry.isSparqlDataSource(endpoint);
			}
			
			if (queryBuilderOutput == null) {
				// On refresh, the variable list is rebuilt from the query's own result variables,
				// reusing the type and label of any matching submitted entry. Otherwise the
				// submitted name-i fields are taken as they are. In template mode both query
				// strings are null here, so the refresh path yields an empty list.
				if (isForRefreshVariable) {
					String queryString = isSparqlQuery ? sparqlQuery : sqlQuery;
					dataTypes = getDatatypes(queryString, params, endpoint);
				} else { 
					dataTypes = getDatatypes(params);
				}
				// Template variables come from the templateVarName-i fields in both the refresh
				// and the normal path.
				templateVars = getTemplateVariables(params);
			}
		}
		
		QueryBean bean = null; 
		if (queryBuilderOutput == null) {
			bean = new QueryBean(sparqlQuery, sqlQuery, endpoint, index, title, description, creatorURL, dataTypes, resultsTitle, resultTitle, isTemplate, sparqlTemplate, sqlTemplate, templateVars);
		} else {
			// The query-builder bean starts without query text; the generated string and variable
			// list are set on it below.
			bean = new QueryBean(null, endpoint, index, title, description, creatorURL, queryBuilderOutput);
			
			String generatedQuery = null;
			// dataTypes is filled by the parser as an output argument. The one-element array is a
			// holder through which the parser can hand back revised builder JSON.
			dataTypes = new ArrayList<VariableBean>();
			String[] updatedQueryBuilderOutput = new String[1];
			// SPARQL is generated only for LQE SPARQL sources and SQL only for DW sources. Any
			// other source leaves generatedQuery null and dataTypes empty unless a queryString
			// parameter is supplied.
			if (isSparqlQuery && DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint)) {
				QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(endpoint, locale);
				generatedQuery = parser.fromJsonToSparql(queryBuilderOutput, metamodelManager, creatorURL, dataTypes, updatedQueryBuilderOutput);
			} else if (DataSourceTypeRegistry.isSqlDwDataSource(endpoint)) {
				QueryBuilderParser_SQL parser = new QueryBuilderParser_SQL(endpoint, locale);
				generatedQuery = parser.fromJsonToSql(queryBuilderOutput, metamodelManager, dataTypes, updatedQueryBuilderOutput);
				// If the SQL parser reported no variables, they are derived from the generated SQL
				// text, matched against any submitted name-i fields.
				if (dataTypes.isEmpty()) {
					dataTypes = getDatatypes(generatedQuery, params, endpoint);
				}
			}
			
			
			// An explicit queryString parameter overrides the generated text, while the generated
			// variable list is kept. params is non-null here because qbOutput was read from it.
			if(params.get("queryString") != null) generatedQuery = params.get("queryString")[0];
			// The stored builder JSON is replaced only when the parser supplied a revised version.
			if (updatedQueryBuilderOutput[0] != null) {
				bean.setQueryBuilderOutput(updatedQueryBuilderOutput[0]);
			}
			bean.setQueryString(generatedQuery);
			bean.setDataTypes(dataTypes);
		}
			
		// Visibility and tags apply in both modes; tags are copied into a new list in submitted
		// order.
		if(visibility != null) bean.setVisibility(visibility);
		if(tags != null) {
			List<String> tagList = new ArrayList<String>();
			for(int i = 0; i < tags.length; i++)
				tagList.add(tags[i]);
			bean.setTags(tagList);
		}
		return bean;
	}
	
	/**
	 * Absent fields default to empty strings and most text fields are trimmed. Boolean flags such
	 * as oauthEnabled and configurationAware become true when their key is present, whatever its
	 * value.
	 */
	public static EndpointBean paramToEndpointBean(Map<String, String[]> params, int index, String ownerURL) {
		String endpointURL = "";
		String title = "";
		String description = "";
		boolean oauthEnabled = false;
		String oAuth_consumer_key = "";
		String oAuth_consumer_secret = "";
		String authTypeOption = "";
		String serviceDiscoveryURL = "";
		String registryURL = "";
		String oauthClientID = "";
		String oauthClientSecret = "";
		
		String oAuth_provider_request_token_URL = "";
		String oAuth_provider_user_authorization_URL = "";
		String oAuth_provider_access_token_URL = "";
		String jauthCheckAuthUrl = "";
		String dataSourceType = "";
		String dataSourcePassword = ""; // Data Source password
		String databaseVendorName = ""; // Database Vendor Name
		String databaseSchemaPrefix = ""; // Database Schema Prefix
		boolean configurationAware = false;
		boolean appendMBox = false;
		if (params != null && params.get("appendMBox") != null) {
			appendMBox = true;
		}
		if(params != null) {
			if(params.get("endpointURL") != null) endpointURL = params.get("endpointURL")[0].trim();
			if(params.get("title") != null) title = params.get("title")[0];
			if(params.get("description") != null) description = params.get("description")[0];
			if(params.get("oauthEnabled") != null) oauthEnabled = true;
			if(params.get("oauth.consumer.key") != null) oAuth_consumer_key = params.get("oauth.consumer.key")[0].trim();
			if(params.get("oauth.consumer.secret") != null) oAuth_consumer_secret = params.get("oauth.consumer.secret")[0].trim();
			// Only the first authenticationType value is used.
			if(params.get("authenticationType") != null) {
				String[] options = params.get("authenticationType");
				authTypeOption = options[0];
			}
			if(params.get("oauth.discovery.url") != null) serviceDiscoveryURL = params.get("oauth.discovery.url")[0].trim();
			if(params.get("jlip.registryUrl") != null) registryURL = params.get("jlip.registryUrl")[0].trim();
			if(params.get("jlip.authserver.key") != null) oauthClientID = params.get("jlip.authserver.key")[0].trim();
			if(params.get("jlip.authserver.secret") != null) oauthClientSecret = params.get("jlip.authserver.secret")[0].trim();
			
			if(params.get("dataSourceType") != null) dataSourceType = params.get("dataSourceType")[0].trim();
			if(params.get("dataSourcePassword") != null) dataSourcePassword = params.get("dataSourcePassword")[0].trim();
			
			if(params.get("databaseVendorName") != null) databaseVendorName = params.get("databaseVendorName")[0].trim();
			if(params.get("databaseSchemaPrefix") != null) databaseSchemaPrefix = params.get("databaseSchemaPrefix")[0].trim();
			
			if(params.get("configurationAware") != null) configurationAware = true;
			if(params.get("oauth.provider.request.token.url") != null) oAuth_provider_request_token_URL = params.get("oauth.provider.request.token.url")[0].trim();
			if(params.get("oauth.provider.user.authorization.url") != null) oAuth_provider_user_authorization_URL = params.get("oauth.provider.user.authorization.url")[0].trim();
			if(params.get("oauth.provider.access.token.url") != null) oAuth_provider_access_token_URL = params.get("oauth.provider.access.token.url")[0].trim();
			if(params.get("oauth.provider.jauth.check.url") != null) jauthCheckAuthUrl = params.get("oauth.provider.jauth.check.url")[0].trim();
			
		}

		EndpointBean bean = null;
		bean = new EndpointBean(endpointURL, index, title, description, ownerURL, dataSourceType, oauthEnabled, appendMBox);
		// The optional database fields are set only when non-empty, so blank form fields leave the
		// bean's own values untouched.
		if (dataSourcePassword != null && dataSourcePassword.length() > 0) {
			bean.setDataSourcePassword(dataSourcePassword);
		}
		if (databaseVendorName != null && databaseVendorName.length() > 0) {
			bean.setDatabaseVendorName(databaseVendorName);
		}
		if (databaseSchemaPrefix != null && databaseSchemaPrefix.length() > 0) {
			bean.setDatabaseSchemaPrefix(databaseSchemaPrefix);
		}
		bean.setConfigurationAware(configurationAware);
		// Auth settings are stored only when oauthEnabled is present, and the auth type chooses
		// which credentials are kept. jts stores the consumer key/secret and discovery URL. jlip
		// stores one discovery or registry URL plus the client ID and secret. oauth stores the
		// consumer pair, the three provider URLs and the jauth check URL. Any other type stores
		// just the type.
		if (oauthEnabled) {
			bean.setAuthType(authTypeOption);
			if ("authtype.jts".equals(authTypeOption)) {
				bean.setOauthConsumerProperties(oAuth_consumer_key, oAuth_consumer_secret);
				bean.setServiceDiscoveryURL(serviceDiscoveryURL);
			} else if ("authtype.jlip".equals(authTypeOption)) {
				// The discovery URL takes precedence. Example: when both a discovery URL and a
				// registry URL are submitted, only the discovery URL is stored.
				if (serviceDiscoveryURL != null && serviceDiscoveryURL.length() > 0) {
					bean.setServiceDiscoveryURL(serviceDiscoveryURL);
				} else if (registryURL != null && registryURL.length() > 0) {
					bean.setRegistryURL(registryURL);
				}
				bean.setOauthClientID(oauthClientID);
				bean.setOauthClientSecret(oauthClientSecret);
			} else if ("authtype.oauth".equals(authTypeOption)) {
				bean.setOauthConsumerProperties(oAuth_consumer_key, oAuth_consumer_secret);
				bean.setOauthProviderProperties(oAuth_provider_request_token_URL, oAuth_provider_user_authorization_URL, oAuth_provider_access_token_URL);
				bean.setJauthCheckAuthUrl(jauthCheckAuthUrl);
			}
		}
		
		return bean;
	}
	
	/**
	 * Only title and description are read; each is an empty string when missing.
	 */
	public static ServiceBean paramToServiceBean(Map<String, String[]> params, String ownerURL) {
		String title = "";
		String description = "";

		if(params != null) {
			if(params.get("title") != null) title = params.get("title")[0];
			if(params.get("description") != null) description = params.get("description")[0];
		}
		
		return new ServiceBean(title, description, ownerURL);
	}
	
	/**
	 * Get the default template variables values and stored in a map.
	 * @param tempBean The sparql template store in a beenQuery object
	 * @return The map
	 */
	public static Map<String, Object> getDefaultTemplatevarMap(QueryBean tempBean) throws InvalidDataTypeException {
		// A bean that is not a template yields an empty map, and variables with a null or empty
		// default are left out of the map.
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		if(tempBean.isTemplate()){
			List<TemplateVariableBean> templateVars = tempBean.getTemplateVariables();
			if (templateVars != null) {
				for (TemplateVariableBean tempVarBean : templateVars) {
					String defaultVal = tempVarBean.getDefaultValue();
					String varDataType = tempVarBean.getDataType();
					// Each default is validated against its declared type before it is added, so a
					// single invalid default throws InvalidDataTypeException and no map is
					// returned.
					if (defaultVal != null && defaultVal.length() > 0) {
						StringTemplateDataType.validateDataTypeWithVal(tempVarBean.getName(), defaultVal, varDataType);
						attributesMap.put(tempVarBean.getName(), tempVarBean.getDefaultValue());
					}
				}
			}
		}
		return attributesMap;
	}
	
	//////////////////////////////////////////////////////////////////////////
	//                  Utility functions private                           //
	//////////////////////////////////////////////////////////////////////////
	
	private static List<VariableBean> getDatatypes(String queryString, Map<String, String[]> parameters, EndpointBean endpoint) throws SparqlParseException, InfoInsufficientException{
		// The query's own variables define the list and its order. Positions are renumbered from 0
		// by their place in the query, whatever index was submitted.
		List<String> varsFromQueryString = getVarsFromQueryString(queryString, endpoint);
		
		List<VariableBean> newVarList = new ArrayList<VariableBean>();
		int i = 0;	// position
		// A null variable list, as produced for a null query string, gives an empty result.
		if(varsFromQueryString != null) {
			List<VariableBean> currentVariables = getDatatypes(parameters);
			for(String varName : varsFromQueryString) {
				VariableBean foundVar = null;
				for (VariableBean curVar : currentVariables) {
					// Names match case-insensitively, the first match wins, and the new bean keeps
					// the query's spelling of the name.
					if (varName.equalsIgnoreCase(curVar.getName())) {
						foundVar = curVar;
						break;
					}
				}
				
				if (foundVar != null) {
					newVarList.add(new VariableBean(varName, foundVar.getType(), foundVar.getLabel(), i));
				} else {
					// A variable with no submitted entry gets the default type from XSDTypeMap and
					// an empty label.
					newVarList.add(new VariableBean(varName, XSDTypeMap.getInstance().getDefaultTypeName(), "", i));
				}
				i++;
			}

		}
		return newVarList;
	}
	
	/**
	 * The scan runs over name-0, name-1 and so on and stops at the first missing index, so a gap
	 * ends it. Entries without type-i are skipped but still advance i, so each bean keeps its
	 * submitted index. Example: name-0/type-0, name-1 alone and name-2/type-2 give beans at
	 * positions 0 and 2.
	 */
	private static List<VariableBean> getDatatypes(Map<String, String[]> parameters) {
		List<VariableBean> typeList = new LinkedList<VariableBean>();
		int i = 0;
		
		while(parameters.containsKey("name-"+i)) {
			if(parameters.containsKey("type-"+i)) {
				String name = parameters.get("name-"+i)[0];
				String type = parameters.get("type-"+i)[0];
				String label = parameters.get("label-"+i)[0];
				
		        VariableBean dt = new VariableBean(name, type, label, i);
		        typeList.add(dt);
			}
			i++;
		}
		return typeList;
	}

	/**
	 * Uses the same scan as the name-i variant. Indices run until the first missing
	 * templateVarName-i, and entries without templateVarDefault-i are skipped.
	 */
	private static List<TemplateVariableBean> getTemplateVariables(Map<String, String[]> parameters) {
		List<TemplateVariableBean> templateVarList = new LinkedList<TemplateVariableBean>();
		int i = 0;
		
		while(parameters.containsKey("templateVarName-"+i)) {
			if(parameters.containsKey("templateVarDefault-"+i)) {
				String name = parameters.get("templateVarName-"+i)[0];
				String defaultVal = parameters.get("templateVarDefault-"+i)[0];
				String typeVal = parameters.get("templateVarType-"+i)[0];
				String description = parameters.get("templateVarDesc-"+i)[0];
				TemplateVariableBean tv = new TemplateVariableBean(name, description, typeVal, defaultVal);
		        templateVarList.add(tv);
			}
			i++;
		}
		
		return templateVarList;
	}
	
	/**
	 * Null or empty text is rejected before parsing. A QueryException from Jena's parser is
	 * wrapped in a SparqlParseException that carries the original exception, its class name and
	 * its message, and is logged at error level first.
	 */
	public static Query createQuery(String queryString) throws SparqlParseException, InfoInsufficientException {
		if(queryString == null || queryString.length() == 0) {
			InfoInsufficientException ie = new InfoInsufficientException("Query_AddQuery_EndpointMissingOrQuery");
			logger.info(ie.getMessage());
			throw ie;
		} else {
			//get and parse query
			try {
				Query result = QueryFactory.create(queryString);
				return result;
			} catch(QueryException e) {
				SparqlParseException spe = new SparqlParseException("AddQuery_CatchExceptionWhenValidateSparql", e, e.getClass().getName(), e.getMessage());
				logger.error(spe.getMessage(), spe.getCause());
				throw spe;
			}
		}
	}
	
	/**
	 * The last "/"-separated segment is parsed as an int, and a non-numeric segment gives -1
	 * instead of throwing. Example: ".../endpoint/7" gives 7, and so does ".../endpoint/7/",
	 * because split drops trailing empty strings. ".../endpoint/abc" gives -1.
	 */
	public static int urlToIndex(String url) throws NumberFormatException {
		String[] parts = url.split("/");
		try {
			int result =  Integer.parseInt(parts[parts.length - 1]);
			return result;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * No separator is added between the configured app URL and "query/", so the result is exactly
	 * the app URL followed by "query/" and the index.
	 */
	public static String indexToQueryUrl(int index) {
		return AppConfiguration.getInstance().getAppURL() + "query" + "/" + index;
	}
	
	public static String indexToEndpointUrl(int index) {
		return AppConfiguration.getInstance().getAppURL() + "endpoint" + "/" + index;
	}
	
	/**
	 * OSLC-Core-Version: 2.0
	 * rel="oslc_auth:authorization"; title="OAuth Authorization URI for oslc query capabilities"; label="LQE Query Capability Resource OAuth"; authserver="https://.../auth/authrequest"; realm="https://.../realm"; jtiUri="https://oauth.example/jtis/{jti}"
	 * @param originalLink to be parsed
	 * @return the resource URI or the original link
	 */
	public static String parseLQEAuthLink(String originalLink) {
		logger.debug(SGSMessages.getString(SGSMessages.ResultBaseService_parse_lqe_authLink, new String [] { originalLink }));
		int i = originalLink.indexOf(';');
		// A link whose first ';' is at position 0, or that has no ';' at all, is returned as
		// given.
		if(i > 0) {
			String link = originalLink.substring(0, i);
			i = link.indexOf('<');
			if(i >= 0) {
				link = link.substring(i + 1);
			}
			i = link.indexOf('>');
			// At least one character must precede '>', so "<>" falls through to the original link.
			if(i > 0) {
				link = link.substring(0, i);
				if(HttpUtil.validateAbsoluteURL(link)) {
					logger.debug(SGSMessages.getString(SGSMessages.ResultBaseService_obtain_lqe_authLink, new String [] { link }));
					return link;
				}
			}
		}
		return originalLink;
	}
	
	/**
	 * A null query string gives null rather than an empty list. SPARQL sources are parsed with
	 * Jena and all others go to DbUtils.
	 */
	public static List<String> getVarsFromQueryString(String queryString, EndpointBean endpoint) throws SparqlParseException, InfoInsufficientException {
		List<String> varsFromQueryString = null;
		if (queryString != null) {
			if (DataSourceTypeRegistry.isSparqlDataSource(endpoint)) {
				varsFromQueryString = getVariablesFromSPARQLQuery(queryString);
			} else {
				varsFromQueryString = DbUtils.getVariablesFromSQLQuery(queryString, endpoint);
			}
		}
		return varsFromQueryString;

	}

	private static List<String> getVariablesFromSPARQLQuery(String queryString) throws SparqlParseException, InfoInsufficientException {
		Query query = createQuery(queryString);
		// Jena's result variables are the names projected by the query, in projection order.
		List<String> result = query.getResultVars();
		
		return result;
	}

	public static boolean checkModifiableResource(String userURL, ResourceBean resource, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Delegates with isDelete false, so resources owned by the functional user are never
		// modifiable through this overload.
		return checkModifiableResource(userURL, resource, request, response, false);
	}
	
	/**
	 * A null resource means creation, which only admins may do. Resources owned by the functional
	 * user can only be deleted. Endpoints are modifiable by admins, or by their owner when no
	 * admins are configured; other resources by an admin or their owner. Example: with admins
	 * configured, a non-admin owner may edit their query but not their endpoint.
	 */
	public static boolean checkModifiableResource(String userURL, ResourceBean resource, HttpServletRequest request, HttpServletResponse response, boolean isDelete) throws IOException {
		boolean modifiable = false;
		
		if (resource == null) {
			// only admin can add new endpoint or service
			modifiable = AppConfiguration.getInstance().isAdminUser(userURL);
		} else {
			String resourceOwner = resource.getCreator();
			if (UserAccountBean.FUNCTIONAL_USER_URL.equals(resourceOwner) && !isDelete) {
				// This early return skips the denial headers and status set below.
				return false;
			}
			boolean hasAdmins = AppConfiguration.getInstance().hasAdminUsers();
			boolean isAdmin = (hasAdmins && AppConfiguration.getInstance().isAdminUser(userURL));
			boolean isOwner = (userURL != null) && userURL.equals(resourceOwner);
			//when no admin is set, the owner of the endpoint needs to have the endpoint modifiable
			modifiable = (resource instanceof EndpointBean) ? (isAdmin || (!hasAdmins && isOwner)) : (isAdmin || isOwner);
		}
		
		// The denial is written to the response only when both request and response are given. The
		// method sets headers and the 403 status but writes no body.
		if(!modifiable && request != null && response != null) {
			String title = resource != null ? resource.getTitle4UI() : "";
			String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Permission", request, new Object[] {title});
			// A fresh CSRF nonce goes out with the denial, and the localized message is
			// URI-encoded because it is sent in a header.
			response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
			response.setHeader("errMsg", encodeURIComponent(clientMsg));
			// send http error code 403
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
			
		return modifiable;
	}
	
	/**
	 * Each key is looked up in the object reached by the previous key, so every intermediate value
	 * must be a JSONObject. With no keys the input object itself is returned.
	 */
	public static Object findNestedJSONObject(JSONObject obj, String... paths) {
		Object temp = obj;
		for (String path: paths) {
			temp = ((JSONObject)temp).get(path);
		}
		
		return temp;
	}
	
}
