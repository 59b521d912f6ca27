package com.ibm.team.integration.reporting.model.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Utility class for OSLC Configuration Management.
 */
public class ConfigurationUtil {

	/**
	 * The HTTP request header for the OSLC configuration.
	 */
	public static final String OSLC_CONFIGURATION_HEADER = "Configuration-Context";

	/**
	 * The URL query parameter for the OSLC configuration.
	 */
	public static final String OSLC_CONFIGURATION_PARAMETER = "oslc_config.context";

	private static Logger logger = Logger.getLogger(ConfigurationUtil.class.getName());

	// Constants for the data source query mapping

	private static final String MAP_ENTRY_DELIMITER = ",";

	private static final String MAP_ENTRY_START = "(";

	private static final String MAP_ENTRY_END = ")";

	private static final String MAP_ENTRY_INDEX_SEPERATOR = "/";

	/**
	 * Keys are endpoint indexes and values are query indexes. Null until getDataSourceQueryMap
	 * first loads it. All access goes through static synchronized methods, so it shares the class
	 * lock.
	 */
	private static Map<Integer,Integer> dataSourceQueryMap = null;

	// Special resources

	/**
	 * The report query variable resource for a configuration picker parameter on the query variable kind property.
	 */
	public static final Resource configurationPickerKind = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlreporting#", "ConfigurationPickerKind");
	/**
	 * The report parameter kind for a configuration picker parameter on the parameter kind property.
	 */
	public static final Resource queryKind = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlreporting#", "QueryKind");

	/**
	 * The SPARQL query to find all the configurations in a data source.
	 */
	private static final String findConfigQueryString = "" //$NON-NLS-1$
			+ "PREFIX dcterms:<http://purl.org/dc/terms/>\n" //$NON-NLS-1$
			+ "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"  //$NON-NLS-1$
			+ "PREFIX oslc_config: <http://open-services.net/ns/config#>\n"  //$NON-NLS-1$
			+ "PREFIX prov: <http://www.w3.org/ns/prov#>\n" //$NON-NLS-1$
			+ "SELECT DISTINCT ?config_type ?parent ?config_title ?config\n" //$NON-NLS-1$
			+ "WHERE {\n" //$NON-NLS-1$
			+ "  ?config rdf:type oslc_config:Configuration .\n" //$NON-NLS-1$
			+ "  {\n" //$NON-NLS-1$
			+ "    FILTER NOT EXISTS {\n" //$NON-NLS-1$
			+ "      ?contrib oslc_config:configuration ?config .\n" //$NON-NLS-1$
			+ "      ?parentConfig  oslc_config:contribution  ?contrib .\n" //$NON-NLS-1$
			+ "    }\n" //$NON-NLS-1$
			+ "  } UNION {\n" //$NON-NLS-1$
			+ "    ?config oslc_config:accepts oslc_config:Configuration .\n" //$NON-NLS-1$
			+ "    ?config oslc_config:acceptedBy oslc_config:Configuration .\n" //$NON-NLS-1$
			+ "  }\n" //$NON-NLS-1$
			+ "  ?config dcterms:title ?config_title .\n" //$NON-NLS-1$
			+ "  ?config oslc_config:mutable ?mutable .\n" //$NON-NLS-1$
			+ "  BIND( IF(?mutable, \"stream\", \"baseline\") as ?config_type)\n" //$NON-NLS-1$
			+ "  OPTIONAL {\n" //$NON-NLS-1$
			+ "    ?config oslc_config:baselineOfStream ?baselineParentUri.\n" //$NON-NLS-1$
			+ "    ?baselineParentUri dcterms:title ?parent.\n" //$NON-NLS-1$
			+ "  }\n" //$NON-NLS-1$
			+ "}\n" //$NON-NLS-1$
			+ "ORDER BY ?config_title"; //$NON-NLS-1$

	/**
	 * The name of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the type of each configuration.
	 */
	public static final String ConfigQueryTypeVariable = "config_type"; //$NON-NLS-1$
	/**
	 * The name of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the parent stream of a baseline.
	 */
	public static final String ConfigQueryParentVariable = "parent"; //$NON-NLS-1$
	/**
	 * The name of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the title of each configuration.
	 */
	public static final String ConfigQueryNameVariable = "config_title"; //$NON-NLS-1$
	/**
	 * The name of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the URI of each configuration.
	 */
	public static final String ConfigQueryUriVariable = "config"; //$NON-NLS-1$

	/**
	 * The model id of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the type of each configuration.
	 */
	public static final String ConfigQueryTypeModelId = "config:type"; //$NON-NLS-1$
	/**
	 * The model id of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the parent stream of a baseline.
	 */
	public static final String ConfigQueryParentModelId = "config:parent"; //$NON-NLS-1$
	/**
	 * The model id of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the title of each configuration.
	 */
	public static final String ConfigQueryNameModelId = "config:title"; //$NON-NLS-1$
	/**
	 * The model id of the VARIABLE in the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}
	 * that selects the URI of each configuration.
	 */
	public static final String ConfigQueryUriModelId = "config:uri"; //$NON-NLS-1$

	/**
	 * Updates the {@link ConfigurationUtil#dataSourceQueryMap data source query map} by adding, replacing or removing an endpoint to query
	 * mapping.  The map is persisted in the JRS properties file.
	 *
	 * @param dsIndex The endpoint id, use a negative or zero value to remove the mapping of the specified query.
	 * @param queryIndex  The query id, use a negative or zero value to remove the mapping of the specified endpoint.
	 */
	public static synchronized void updateDataSourceQueryMap(final int dsIndex, final int queryIndex) {
		boolean modified = false;
		Map<Integer,Integer> map = getDataSourceQueryMap();
		int ds = dsIndex;
		int q = queryIndex;
		// Both ids positive: adds the mapping or replaces the query of an existing endpoint. The
		// map is not checked for other endpoints already mapped to this query.
		if ( ds > 0 && q > 0 ) {
			map.put(ds, q);
			modified = true;
		}
		else if ( ds > 0 && map.containsKey(ds) ) {
			map.remove(ds);
			modified = true;
		}
		else if ( q > 0 ) {
			// Only reached when dsIndex is zero or negative and queryIndex is positive. It removes
			// the first endpoint mapped to this query in hash order; other endpoints mapped to the
			// same query keep their entries. If none matches, ds stays non-positive and nothing is
			// removed.
			for (Map.Entry<Integer, Integer> entry : dataSourceQueryMap.entrySet()) {
				if ( entry.getValue().intValue() == q ) {
					ds = entry.getKey().intValue();
					break;
				}
			}
			if ( ds > 0 ) {
				map.remove(ds);
				modified = true;
			}
		}
		// The properties file is rewritten only when the map actually changed.
		if ( modified ) {
			saveDataSourceQueryMap();
		}
	}

	/**
	 * Adds or removes the configuration picker parameter on a report, depending on whether the data source endpoint
	 * of the report query is configuration aware.
	 *
	 * @param report The report to add the drop-down parameter to.
	 * @param servletRequest The HTTP servlet request to provide additional model and request information needed if a query needs to be created.
	 */
	public static void updateReportForConfigurationPicker(final ReportDefinitionBean report, final HttpServletRequest servletRequest) {
		Model reportModel = report.getReportDefinitionModel();
		if ( reportModel == null ) {
			return;
		}
		ServletContext servletContext = servletRequest.getServletContext();
		ITDBResourceStore jrsModel = (ITDBResourceStore) servletContext.getAttribute("model2"); //$NON-NLS-1$

		// first try to find an existing configuration picker parameter on the report
		Resource configPicker = null;
		// Only the first resource with the configuration picker kind is considered.
		ResIterator iter = reportModel.listResourcesWithProperty(SparqlReporting.reportQueryVariableKind, configurationPickerKind);
		if ( iter.hasNext() ) {
			configPicker = iter.next();
		}
		EndpointBean dataSource = null;
		try {
			QueryBean query = report.getReportQuery(jrsModel);
			if ( query != null ) {
				dataSource = query.getEndpoint();
			}
		}
		catch (Exception e) {
			logger.error("Could not get data source for report.", e); //$NON-NLS-1$
			dataSource = null;
		}

		// When no data source can be determined (no query, or an error), the report is left
		// unchanged; a picker is neither added nor removed.
		if ( dataSource != null && dataSource.isConfigurationAware() && configPicker == null ) {
			// create a new configuration picker on the report
			addConfigurationPickerParameter(report, reportModel, dataSource, servletRequest);
		}
		else if ( dataSource != null && !dataSource.isConfigurationAware() && configPicker != null ) {
			deleteConfigurationPickerParameter(report, reportModel, configPicker);
		}
	}

	/**
	 * Tries to find a data source endpoint that is NOT configuration-aware based on the specified data source endpoint
	 * that is configuration-aware.
	 *
	 * @param configDataSource An endpoint that is configuration-aware.
	 *
	 * @return The endpoint that is NOT configuration-aware for the same data source server as the specified <code>configDataSource</code> OR null.
	 */
	public static EndpointBean getDataSourceForNoConfiguration(final EndpointBean configDataSource) {
		AppConfiguration appConfig = AppConfiguration.getInstance();
		ServletContext servletContext = appConfig.getServletContext();
		// There is no request here, so the servlet context comes from the application
		// configuration.
		ITDBResourceStore jrsModel = (ITDBResourceStore) servletContext.getAttribute("model2"); //$NON-NLS-1$

		EndpointBean nonConfigDataSource = getDataSourceForConfigurationQuery(configDataSource, jrsModel);
		return nonConfigDataSource;
	}

	/**
	 * Gets the data source query map, reading from the JRS properties file if necessary.
	 *
	 * @return The current data source query map.
	 */
	private static synchronized Map<Integer,Integer> getDataSourceQueryMap() {
		// Loaded from the properties only once. Later calls return the cached map, so the property
		// is not re-read after startup.
		if ( dataSourceQueryMap == null ) {
			dataSourceQueryMap = new HashMap<Integer,Integer>();
			String configDsQueryMap = AppConfiguration.getInstance().getConfigDataSourceQueryMap();

			if ( configDsQueryMap != null && configDsQueryMap.length() > 0 ) {
				StringTokenizer entryList = new StringTokenizer(configDsQueryMap, MAP_ENTRY_DELIMITER);
				while ( entryList.hasMoreTokens() ) {
					String mapEntry = entryList.nextToken().trim();
					int dataSep = mapEntry.indexOf(MAP_ENTRY_INDEX_SEPERATOR);
					// parse the map entry: "(99/99)"
					if ( mapEntry.startsWith(MAP_ENTRY_START) && mapEntry.endsWith(MAP_ENTRY_END) && dataSep > 0 ) {
						String dsIndexString = mapEntry.substring(1, dataSep).trim();
						// Tokens are trimmed, so "(3/7), (5/9)" yields "(3/7)" and "(5/9)". For
						// "(3/7)", dataSep is 2, giving "3" and "7".
						String qIndexString = mapEntry.substring(dataSep + 1, mapEntry.length() - 1).trim();
						// Both indexes must be integers. Integer.parseInt throws
						// NumberFormatException otherwise, and it is not caught here.
						int dsIndex = Integer.parseInt(dsIndexString);
						int qIndex = Integer.parseInt(qIndexString);
						dataSourceQueryMap.put(dsIndex, qIndex);
					}
					else {
						logger.warn("Invalid JRS property for the data source query map: " + mapEntry); //$NON-NLS-1$
					}
				}
			}
		}
		return dataSourceQueryMap;
	}

	/**
	 * Saves the data source query map to the JRS properties file, after formatting the map as a string.
	 * The map is formatted as "(dsIndex_n/qIndex_n), (dsIndex_n+1/qIndex_n+1), ..., (dsIndex_m/qIndex_m)".
	 */
	private static synchronized void saveDataSourceQueryMap() {
		Map<Integer,Integer> map = getDataSourceQueryMap();
		StringBuilder configDsQueryMap = new StringBuilder();

		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			Integer dsIndex = entry.getKey();
			Integer qIndex = entry.getValue();
			// create the map entry: "(99/99)"
			if ( dsIndex.intValue() > 0 && qIndex.intValue() > 0 ) {
				if ( configDsQueryMap.length()>0) {
					// Writes the ", " separator used in the format "(3/7), (5/9)", which the
					// loader splits on commas and trims.
					configDsQueryMap.append(MAP_ENTRY_DELIMITER).append(" "); //$NON-NLS-1$
				}
				configDsQueryMap.append(MAP_ENTRY_START).append(dsIndex).append(MAP_ENTRY_INDEX_SEPERATOR).append(qIndex).append(MAP_ENTRY_END);
			}
		}
		// save the whole list as a report property
		AppConfiguration config = AppConfiguration.getInstance();
		config.setConfigDataSourceQueryMap(configDsQueryMap.toString());
		try {
			config.unloadProperties();
		}
		catch (IOException e) {
			// The in-memory map keeps the change even if the file could not be written.
			logger.error("Could not save the JRS properties file.", e); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a data source endpoint on the same server as the specified configuration-aware data source endpoint.
	 *
	 * @param configDataSource A configuration-aware data source endpoint.
	 * @param jrsModel The JRS model.
	 * @return The first data source endpoint found for configuration queries, or null.
	 */
	private static EndpointBean getDataSourceForConfigurationQuery(final EndpointBean configDataSource, final ITDBResourceStore jrsModel) {
		EndpointBean queryDataSource = null;

		// try to find the data source endpoint that is not a configuration-endpoint on the same repository
		try {
			// Only endpoints of type "ds.sparql.lqe" are matched; any other type returns null.
			if ( "ds.sparql.lqe".equals(configDataSource.getDataSourceType()) ) {
				String endpointUrl = configDataSource.getEndpointURL();
				// keep the URL up to and including the "lqe/" portion
				int index = endpointUrl.indexOf("lqe/"); //$NON-NLS-1$
				if ( index > 0 ) {
					endpointUrl = endpointUrl.substring(0, index + 4);
					for (ResourceBean dsFromList : jrsModel.getEndpointList(null).getMembers()) {
						if (dsFromList instanceof EndpointBean) {
							EndpointBean dataSource = (EndpointBean) dsFromList;
							// get the first data source for the same endpoint root
							dataSource = jrsModel.getEndpoint(dataSource.getIndex());
							// The first non-configuration-aware endpoint in list order under the
							// same root wins.
							if ( !dataSource.isConfigurationAware() ) {
								if ( dataSource.getEndpointURL().startsWith(endpointUrl) ) {
									queryDataSource = dataSource;
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure is logged and yields null instead of being thrown.
			logger.error("Could not find data source for configuration query.", e); //$NON-NLS-1$
		}
		return queryDataSource;
	}

	/**
	 * Creates a SPARQL query (using the {@link ConfigurationUtil#findConfigQueryString SPARQL query to find all configurations}) on the specified data source endpoint
	 * to find all the available configurations of the specified configuration-aware data source endpoint.
	 *
	 * @param configDataSource The configuration-aware data source endpoint.
	 * @param queryDataSource The data source endpoint to use for the query.
	 * @param jrsModel The JRS model.
	 * @param servletRequest The HTTP servlet request to provide additional request information from the user.
	 * @return The new query bean for the system, or null.
	 */
	private static QueryBean createQueryToFindConfigurations(final EndpointBean configDataSource, final EndpointBean queryDataSource, final ITDBResourceStore jrsModel, final HttpServletRequest servletRequest) {
		QueryBean configQuery = null;
		DataSourceTypeRegistry.DataSourceType dsType = DataSourceTypeRegistry.getInstance().getDataSourceType(queryDataSource.getDataSourceType());
		// Only SPARQL data source types get a query. Otherwise, or when the type is unknown, null
		// is returned.
		if ( dsType != null && dsType.isSPARQL() ) {
			String dsTitle = configDataSource.getTitle();
			String title = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Title", servletRequest, new Object[] {dsTitle}); //$NON-NLS-1$
			String description = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Description", servletRequest, new Object[] {dsTitle}); //$NON-NLS-1$

			// get the functional user URL
			String creatorURL = null;
			UserAccountBean functionalUser = AuthenticationUtil.getFunctionalUserAccount(servletRequest);
			if (functionalUser != null) {
				creatorURL = functionalUser.getUserURL();
			}

			try {
				// make sure the query title is unique
				String queryTitle = title;
				// Uniqueness is checked only against queries listed for this creator. creatorURL
				// may be null when there is no functional user.
				ListBean queryList = jrsModel.getQueryList(creatorURL);
				Set<String> queryTitles = new HashSet<String>();
				for (ResourceBean query : queryList.getMembers()) {
					queryTitles.add(query.getTitle());
				}
				int count = 1;
				// Appends an increasing suffix: if "T" and "T-1" exist, the title becomes "T-2".
				while ( queryTitles.contains(queryTitle) ) {
					queryTitle = new StringBuilder(String.valueOf(title)).append('-').append(count++).toString();
				}

				// finally create the query
				configQuery = new QueryBean(findConfigQueryString, queryDataSource, -1, queryTitle, description, creatorURL);
				configQuery.setVisibility("private"); //$NON-NLS-1$
				// variables
				List<VariableBean> variables = new LinkedList<VariableBean>();
				// Ordinals 0 to 3 follow the column order of the SELECT clause: ?config_type
				// ?parent ?config_title ?config.
				variables.add(new VariableBean(ConfigQueryTypeVariable, "string", ConfigQueryTypeVariable, 0, ConfigQueryTypeModelId)); //$NON-NLS-1$
				variables.add(new VariableBean(ConfigQueryParentVariable, "anyURI", ConfigQueryParentVariable, 1, ConfigQueryParentModelId)); //$NON-NLS-1$
				variables.add(new VariableBean(ConfigQueryNameVariable, "string", ConfigQueryNameVariable, 2, ConfigQueryNameModelId)); //$NON-NLS-1$
				variables.add(new VariableBean(ConfigQueryUriVariable, "anyURI", ConfigQueryUriVariable, 3, ConfigQueryUriModelId)); //$NON-NLS-1$
				configQuery.setDataTypes(variables);

				// tag
				String tag = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Tag", servletRequest); //$NON-NLS-1$
				configQuery.addTag(tag);

				int queryIndex = jrsModel.createQuery(configQuery, true);
				// Re-read from the store so the returned bean carries the index assigned on
				// creation. updateDataSourceQueryMap relies on that index.
				configQuery = jrsModel.getQuery(queryIndex);
			}
			catch (Exception e) {
				logger.error("Could not create configuration picker query.", e); //$NON-NLS-1$
				configQuery = null;
			}
		}
		return configQuery;
	}

	/**
	 * Gets the query to find all the configurations for the specified endpoint, creating the query if necessary.
	 *
	 * @param configDataSource A data source endpoint that is configuration aware.
	 * @param servletRequest The servlet request to provide additional request information from the user.
	 * @return The query that can find all configurations for the selected endpoint, or null if the query could not be found or created.
	 */
	public static QueryBean getConfigQueryForDataSource(final EndpointBean configDataSource, final HttpServletRequest servletRequest) {
		Map<Integer,Integer> map = getDataSourceQueryMap();
		ServletContext servletContext = servletRequest.getServletContext();
		ITDBResourceStore jrsModel = (ITDBResourceStore) servletContext.getAttribute("model2"); //$NON-NLS-1$
		QueryBean query = null;
		if ( configDataSource != null && configDataSource.isConfigurationAware() ) {
			try {
				int dsIndex = configDataSource.getIndex();
				Integer queryIndex = map.get(dsIndex);
				// A missing or non-positive mapping means no cached query.
				if ( queryIndex != null && queryIndex.intValue() > 0 ) {
					query = jrsModel.getQuery(queryIndex);
				}

				// try to find the data source endpoint that is not a configuration-endpoint on the same repository
				EndpointBean queryDataSource = getDataSourceForConfigurationQuery(configDataSource, jrsModel);

				// With no matching non-configuration endpoint, a cached query is returned as is,
				// without the endpoint and creator checks below.
				if ( queryDataSource != null ) {
					if ( query != null ) {
						// verify the query was created on the same endpoint and by the same functional user
						UserAccountBean functionalUser = AuthenticationUtil.getFunctionalUserAccount(servletRequest);
						// A cached query is reused only if it runs on the same endpoint and was
						// created by the current functional user. Otherwise a new one is created
						// and replaces the mapping.
						if ( !queryDataSource.equals(query.getEndpoint()) || functionalUser == null ||
								 !functionalUser.getUserURL().equals(query.getCreator()) ) {
							query = null;
						}
					}
					if ( query == null ) {
						query = createQueryToFindConfigurations(configDataSource, queryDataSource, jrsModel, servletRequest);
						if ( query != null ) {
							updateDataSourceQueryMap(configDataSource.getIndex(), query.getIndex());
						}
					}
				}
			}
			catch (Exception e) {
				// Errors are logged and the query found so far, possibly null, is returned.
				logger.error("Could not get or create configuration query for data source " + configDataSource.getTitle(), e); //$NON-NLS-1$
			}
		}
		return query;
	}

	/**
	 * Adds a configuration picker parameter that can find all available configurations for the specified endpoint.
	 *
	 * @param report The report to add the drop-down parameter to.
	 * @param reportModel The model of the report.
	 * @param configDataSource A data source endpoint that is configuration aware.
	 * @param servletRequest The servlet request to provide additional request information from the user.
	 */
	private static void addConfigurationPickerParameter(final ReportDefinitionBean report, final Model reportModel, final EndpointBean configDataSource, final HttpServletRequest servletRequest) {

		// try to find a query for the specified configurations
		QueryBean configPickerQuery = getConfigQueryForDataSource(configDataSource, servletRequest);
		// Without a query, no parameter is added and the report stays unchanged.
		if ( configPickerQuery != null ) {
			// create a new configuration picker parameter on the report
			Resource pickerParam = reportModel.createResource(report.getReportDefinitionURL() + "#reportParameter-configPicker"); //$NON-NLS-1$
			pickerParam.addProperty(RDF.type, SparqlReporting.ReportParameter);
			String title = SGSMessages.getClientString("ReportParam_ConfigurationPicker_Title", servletRequest); //$NON-NLS-1$
			pickerParam.addLiteral(DCTerms.title, title);
			pickerParam.addLiteral(SparqlReporting.multiSelect, false);
			pickerParam.addLiteral(SparqlReporting.required, true);
			pickerParam.addProperty(SparqlReporting.parameterKind, queryKind);
			pickerParam.addProperty(SparqlReporting.reportQueryVariableKind, configurationPickerKind);
			// The selected configuration is passed under the "oslc_config.context" query variable.
			pickerParam.addLiteral(SparqlReporting.reportQueryVariable, OSLC_CONFIGURATION_PARAMETER);

			Resource queryResource = reportModel.createResource(configPickerQuery.getUrl());
			pickerParam.addProperty(SparqlReporting.parameterQuery, queryResource);
			// These names must match the SELECT variables of the configuration query: the title is
			// displayed and the configuration URI is the value.
			pickerParam.addLiteral(SparqlReporting.parameterQueryDisplayNameVariable, ConfigQueryNameVariable);
			pickerParam.addLiteral(SparqlReporting.parameterQuerySubjectVariable, ConfigQueryUriVariable);

			// now add reference to the report
			Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
			reportResource.addProperty(SparqlReporting.reportParameter, pickerParam);
		}
	}

	/**
	 * Removes the specified configuration picker parameter from the specified report.
	 *
	 * @param report The report to remove the drop-down parameter from.
	 * @param reportModel The model of the report.
	 * @param pickerParam The configuration picker parameter to remove.
	 */
	private static void deleteConfigurationPickerParameter(final ReportDefinitionBean report, final Model reportModel, final Resource pickerParam) {
		// remove reference from the report
		Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
		// The report's link to the parameter is removed first. The parameter's own statements are
		// then removed, but statements elsewhere that use it as an object remain.
		reportModel.remove(reportResource, SparqlReporting.reportParameter, pickerParam);
		// now remove the picker parameter
		StmtIterator pickerStatements = reportModel.listStatements(pickerParam, null, (RDFNode) null);
		// Removes every statement whose subject is the picker parameter.
		reportModel.remove(pickerStatements);
	}

	/**
	 * Private constructor since this class should not be instantiated directly.
	 */
	private ConfigurationUtil() {
	}
}
