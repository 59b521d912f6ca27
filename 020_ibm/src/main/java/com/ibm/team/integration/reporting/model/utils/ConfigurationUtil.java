package com.ibm.team.integration.reporting.model.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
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

public class ConfigurationUtil
{

	/** Constant for HTTP header used for configuration awareness. */
	public final static String OSLC_CONFIGURATION_HEADER = "Configuration-Context";
	/** Constant for HTTP request query parameter used for configuration awareness. */
	public final static String OSLC_CONFIGURATION_PARAMETER = "oslc_config.context";
	
	/** Logger. */
    private static Logger logger = Logger.getLogger(ConfigurationUtil.class.getName());

	/** Constants for formatting the data source query map property. */
	private static final String MAP_ENTRY_DELIMITER = ",";
	private static final String MAP_ENTRY_START = "(";
	private static final String MAP_ENTRY_END = ")";
	private static final String MAP_ENTRY_INDEX_SEPERATOR = "/";
	/** Map between a configuration aware data source and its queries to determine the available configurations. */
	private static Map<Integer, Integer> dataSourceQueryMap = null;
	
	// Resource to represent configuration picker variable kind
	public static final Resource configurationPickerKind = new ResourceImpl(
			"http://galbenia.net/ns/reporting/sparqlreporting#",
			"ConfigurationPickerKind");
	public static final Resource queryKind = new ResourceImpl(
			"http://galbenia.net/ns/reporting/sparqlreporting#",
			"QueryKind");
	public static final Resource metamodelKind = new ResourceImpl(
			"http://galbenia.net/ns/reporting/sparqlreporting#",
			"MetamodelKind");
	public static final Resource stringTemplateKind = new ResourceImpl(
			"http://galbenia.net/ns/reporting/sparqlreporting#",
			"StringTemplateKind");

	/** The version of the configuration picker query.  NOTE:  When the query changes, we must add this version string to the query and save to the JRS so we know it has been updated.  Increment the suffix after the dash to indicate version. */
	public static final String ConfigPickerVersionPrefix = "ConfigurationPickerKind=";
	/**
	 * The version string is stored as the saved query's result label and written as the first
	 * comment line of the query text. Any edit to findConfigQueryString needs a new suffix here.
	 * Otherwise queries already saved in the JRS keep the old text, because
	 * updateQueryToFindConfigurations compares only this label.
	 */
	private static final String ConfigPickerVersion = ConfigPickerVersionPrefix + "6.0.6-1";
	/** Configuration picker query. */
	private static final String findConfigQueryString = 
			"# " + ConfigPickerVersion + "\n" +
			"PREFIX dcterms:\t<http://purl.org/dc/terms/>\n" +
			"PREFIX foaf:\t\t<http://xmlns.com/foaf/0.1/>\n" +
			"PREFIX oslc:\t\t<http://open-services.net/ns/core#>\n" +
			"PREFIX oslc_config: <http://open-services.net/ns/config#>\n" +
			"PREFIX process:\t<http://galbenia.net/ns/process#>\n" +
			"PREFIX prov:\t\t<http://www.w3.org/ns/prov#>\n" +
			"PREFIX rdf:\t\t<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
			"\n" +
			"SELECT DISTINCT ?config_type ?config_owner ?projectUri ?project ?component ?componentUri ?parent ?config_title ?config\n" +
			"WHERE {\n" +
			"  VALUES( ?configRdfType )\n" +
			"  {\n" +
			"   ( oslc_config:Configuration )\n" +
			"   ( oslc_config:Stream )\n" +
			"   ( oslc_config:Baseline )\n" +
			"  }\n" +
			"  ?config rdf:type ?configRdfType .\n" +
			"  {\n" +
			"    FILTER NOT EXISTS {\n" +
			"      ?contrib oslc_config:configuration ?config .\n" +
			"      ?parentConfig  oslc_config:contribution  ?contrib .\n" +
			"    }\n" +
			"  } UNION {\n" +
			"    ?config oslc_config:accepts oslc_config:Configuration .\n" +
			"    ?config oslc_config:acceptedBy oslc_config:Configuration .\n" +
			"  }\n" +
			"  ?config dcterms:title ?config_title .\n" +
			"  OPTIONAL { ?config oslc_config:mutable ?mutable . }\n" +
			"  OPTIONAL {\n" +
			"     ?config rdf:type oslc_config:Stream .\n" +
			"     BIND(true as ?isStream)\n" +
			"  }\n" +
			"  BIND( IF((bound(?isStream) || (bound(?mutable) && ?mutable)), \"stream\", \"baseline\") as ?config_type)\n" +
			"  OPTIONAL {\n" +
			"    ?config (oslc_config:contribution*/oslc_config:configuration)* ?assocConfig.\n" +
			"    ?assocConfig oslc_config:component ?componentUri.\n" +
			"    ?componentUri dcterms:title ?component.\n" +
			"    ?componentUri process:projectArea ?projectUri.\n" +
			"    ?projectUri dcterms:title ?project.\n" +
			"  }\n" +
			"  OPTIONAL {\n" +
			"    ?config oslc_config:baselineOfStream ?baselineParentUri.\n" +
			"    ?baselineParentUri dcterms:title ?parent.\n" +
			"  }\n" +
			"  FILTER( ?config_type != \"baseline\" || bound(?parent))\n" +
			"  OPTIONAL {\n" +
			"    ?config  rdf:type <http://galbenia.net/ns/config_ext#PersonalStream>.\n" +
			"    ?config  dcterms:creator ?userUri.\n" +
			"    ?userUri foaf:mbox ?config_owner.\n" +
			"  }\n" +
			"}\n" +
			"ORDER BY ?config_title";
	
	// Get the query result names for the configuration picker query.
	public static final String ConfigQueryTypeVariable = "config_type";
	public static final String ConfigQueryOwnerVariable = "config_owner";
	public static final String ConfigQueryProjectUriVariable = "projectUri";
	public static final String ConfigQueryProjectVariable = "project";
	public static final String ConfigQueryComponentVariable = "component";
	public static final String ConfigQueryComponentUriVariable = "componentUri";
	public static final String ConfigQueryParentVariable = "parent";
	public static final String ConfigQueryNameVariable = "config_title";
	public static final String ConfigQueryUriVariable = "config";
	public static final String ConfigQueryTypeModelId = "config:type";
	public static final String ConfigQueryOwnerModelId = "config:owner";
	public static final String ConfigQueryProjectUriModelId = "config:projectUri";
	public static final String ConfigQueryProjectModelId = "config:project";
	public static final String ConfigQueryComponentModelId = "config:component";
	public static final String ConfigQueryComponentUriModelId = "config:component";
	public static final String ConfigQueryParentModelId = "config:parent";
	public static final String ConfigQueryNameModelId = "config:title";
	public static final String ConfigQueryUriModelId = "config:uri";
	
	
	/**
	 * Update the data source config query map given a data source or config query index. 
	 * 
	 * @param dataSourceIndex The config data source index.
	 * @param configQueryIndex The config query index.
	 */
	public synchronized static void updateDataSourceQueryMap(int dataSourceIndex, int configQueryIndex)
	{
		boolean modified = false;
		Map<Integer, Integer> map = getDataSourceQueryMap();
		// Update or remove the data source query map entry.
		if (dataSourceIndex > 0 && configQueryIndex > 0)
		{
			map.put(dataSourceIndex, configQueryIndex);
			modified = true;
		} 
		else if (dataSourceIndex > 0 && map.containsKey(dataSourceIndex))
		{
			map.remove(dataSourceIndex);
			modified = true;
		}
		else if (configQueryIndex > 0)
		{
			// Try to find the data source index for the query index.
			for (Map.Entry<Integer, Integer> entry : dataSourceQueryMap.entrySet())
			{
				if (entry.getValue() == configQueryIndex)
				{
					dataSourceIndex = entry.getKey();
					break;
				}
			}
			// dataSourceIndex is still the caller's non-positive value unless the loop found an
			// entry, so this removes only a found mapping.
			if (dataSourceIndex > 0)
			{
				map.remove(dataSourceIndex);
				modified = true;
			}
		}
		// The map is written back only when it changed, because each save also writes the JRS
		// properties.
		if (modified)
		{
			saveDataSourceQueryMap();
		}
	}
	
	
	/**
	 * Updates the configuration picker in the report to the given data source.
	 * 
	 * @param report The report.
	 * @param servletRequest The servlet request for message lookup and report parameter service URL
	 */
	public static void updateReportForConfigurationPicker(ReportDefinitionBean report,
			HttpServletRequest servletRequest)
	{
		Model reportModel = report.getReportDefinitionModel();
		if (reportModel == null)
		{
			return;
		}
		// The JRS resource store is read from the servlet context attribute "model2".
		// getConfigQueryForDataSource and getPairedDataSource read the same attribute.
		ITDBResourceStore jrsModel = (ITDBResourceStore)
				servletRequest.getServletContext().getAttribute("model2");
		// See if there is a configuration picker parameter.
		Resource configPickerParam = null;
		// Only the first resource marked with the configuration picker kind is treated as the
		// report's picker.
		ResIterator iter = reportModel.listResourcesWithProperty(
				SparqlReporting.reportQueryVariableKind, configurationPickerKind);
		if (iter.hasNext())
		{
			configPickerParam = iter.next();
		}

		EndpointBean dataSource = null;
		try
		{
			// Get the report's data source if any.
			QueryBean query = report.getReportQuery(jrsModel);
			if (query != null)
			{
				dataSource = query.getEndpoint();
			}
		} 
		catch (Exception e)
		{
			logger.error("Could not get data source for report.", e);
			dataSource = null;
		}
		// If data source is found and is config aware, check if the picker parameter exists.
		if (dataSource != null && dataSource.isConfigurationAware())
		{
			if (configPickerParam == null)
			{
				// No parameter; add a new one
				addConfigurationPickerParameter(report, reportModel, dataSource, servletRequest);
			}
			else
			{
				// Update the dependencies in case they changed.
				QueryBean configPickerQuery = getConfigQueryForDataSource(dataSource, servletRequest);
				// Dependencies are rebuilt on every update, which may also create a component
				// parameter in the report.
				addConfigPickerDependencies(configPickerParam, report, servletRequest);
				// Have config picker. Update query resource if the query changed.
				Resource queryResource = configPickerParam.
						getPropertyResourceValue(SparqlReporting.parameterQuery);
				// The query link is replaced only when the picker already has one and the current
				// configuration query has a different URL.
				if (queryResource != null 
						&& configPickerQuery != null
						&& !configPickerQuery.getUrl().equals(queryResource.getURI()))
				{
					queryResource = reportModel.createResource(configPickerQuery.getUrl());
					configPickerParam.removeAll(SparqlReporting.parameterQuery);
					configPickerParam.addProperty(SparqlReporting.parameterQuery,
							queryResource);
				}
			}
		}
		// A picker is removed only when the data source is known and is not configuration aware.
		if (dataSource != null && 
				!dataSource.isConfigurationAware() &&
				configPickerParam != null)
		{
			deleteConfigurationPickerParameter(report, reportModel, configPickerParam);
		}
	}
	

	/**
	 * Returns the paired data source of the current config aware QE data source 
	 * 
	 * @param givenDataSource The current data source
	 * @return The paired data source, or null if a paired data source cannot be found.
	 */
	public static EndpointBean getPairedDataSource(EndpointBean givenDataSource)
	{
		// This overload takes the JRS store from the application's servlet context, so it can be
		// called without a request.
		ServletContext servletContext =
				AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore jrsModel = (ITDBResourceStore)
			servletContext.getAttribute("model2");
		EndpointBean pairedDataSource = getPairedDataSource(givenDataSource, jrsModel);
		return pairedDataSource;
	}
	

	private static synchronized Map<Integer, Integer> getDataSourceQueryMap()
	{
		// The map is built once from the JRS configuration and then kept in memory. Later changes
		// go through updateDataSourceQueryMap, which persists them.
		if (dataSourceQueryMap == null)
		{
			dataSourceQueryMap = new HashMap<Integer, Integer>();
			// Create the data source query map from the JRS configuration
			String configDsQueryMap = AppConfiguration.getInstance().getConfigDataSourceQueryMap();
			if (configDsQueryMap != null && configDsQueryMap.length() > 0)
			{
				// Parse the map and add the entries to the dataSourceQueryMap
				StringTokenizer entryList = new StringTokenizer(configDsQueryMap, MAP_ENTRY_DELIMITER);
				while (entryList.hasMoreTokens())
				{
					// Add a map entry
					String mapEntry = entryList.nextToken().trim();
					// Entries have the form "(ds/query)". For "(3/7)", dataSep is 2, so the data
					// source index comes from substring(1, 2) = "3" and the query index from
					// substring(3, 4) = "7".
					int dataSep = mapEntry.indexOf(MAP_ENTRY_INDEX_SEPERATOR);
					// Just log a bad map entry
					if (!mapEntry.startsWith(MAP_ENTRY_START) ||
							!mapEntry.endsWith(MAP_ENTRY_END) ||
							dataSep <= 0)
					{
						logger.warn("Invalid JRS property for the data source query map: " + mapEntry);
						continue;
					}
					String dsIndexString = mapEntry.substring(MAP_ENTRY_START.length(), dataSep).trim();
					String qIndexString = mapEntry.substring(dataSep + MAP_ENTRY_INDEX_SEPERATOR.length(), 
							mapEntry.length() - MAP_ENTRY_END.length()).trim();
					int dsIndex = Integer.parseInt(dsIndexString);
					int qIndex = Integer.parseInt(qIndexString);
					dataSourceQueryMap.put(dsIndex, qIndex);
				}
			}
		}
		return dataSourceQueryMap;
	}
	
	private static synchronized void saveDataSourceQueryMap()
	{
		// Form the configuration data source map string from the map.
		Map<Integer, Integer> map = getDataSourceQueryMap();
		StringBuilder configDsQueryMap = new StringBuilder();
		for (Map.Entry<Integer, Integer> entry : map.entrySet())
		{
			Integer dsIndex = entry.getKey();
			Integer qIndex = entry.getValue();
			// Entries with a non-positive index are not written. The map {3=7, 5=9} is saved as
			// "(3/7), (5/9)", in HashMap iteration order.
			if (dsIndex > 0 && qIndex > 0)
			{
				if (configDsQueryMap.length() > 0)
				{
					configDsQueryMap.append(MAP_ENTRY_DELIMITER).append(" ");
				}
				configDsQueryMap.append(MAP_ENTRY_START).
					append(dsIndex).
					append(MAP_ENTRY_INDEX_SEPERATOR).append(qIndex).
					append(MAP_ENTRY_END);
			}
		}
		// Save the map string to the JRS configuration.
		AppConfiguration config = AppConfiguration.getInstance();
		config.setConfigDataSourceQueryMap(configDsQueryMap.toString());
		try
		{
			// A failed write is only logged. The in-memory map keeps the change even though the
			// properties file does not.
			config.unloadProperties();
		} 
		catch (IOException e)
		{
			logger.error("Could not save the JRS properties file.", e);
		}
	}

	private static EndpointBean getPairedDataSource(EndpointBean givenDataSource, 
			ITDBResourceStore jrsModel)
	{
		EndpointBean pairedDataSource = null;	
		try
		{
			if ("ds.sparql.lqe".equals(
					givenDataSource.getDataSourceType()))
			{
				boolean lookForConfigDataSource = !givenDataSource.isConfigurationAware();
				// Compare up to the LQE path segment, to cover both plain and configuration-aware data sources
				String endpointUrl = givenDataSource.getEndpointURL();
				// The plain and configuration-aware sources are matched on the URL prefix up to
				// and including "lqe/". For example, if "lqe/" starts at index 20, the prefix is
				// the first 24 characters. A URL without "lqe/", or with it at position 0, yields
				// no pair.
				int index = endpointUrl.indexOf("lqe/");
				if (index > 0)
				{
					endpointUrl = endpointUrl.substring(0, 
							index + 4);
					// Loop through the JRS data sources to find the corresponding plain or config-aware one.
					for (ResourceBean dsFromList : 
						jrsModel.getEndpointList(null).getMembers())
					{
						// Get the actual data source if it is one.
						if (dsFromList instanceof EndpointBean)
						{
							EndpointBean dataSource = ((EndpointBean)dsFromList);
							// The list members are re-read by index so that the endpoint URL and
							// the awareness flag come from the full endpoint.
							dataSource = jrsModel.getEndpoint(dataSource.getIndex());
							// A match must share the prefix and have the opposite configuration
							// awareness. A plain source pairs with a config-aware one, and a
							// config-aware source pairs with a plain one.
							if (dataSource.getEndpointURL().startsWith(endpointUrl) &&
									lookForConfigDataSource == dataSource.isConfigurationAware())
							{
								pairedDataSource = dataSource;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Could not find data source for configuration query.", e);
		}
		return pairedDataSource;
	}
	
	
	/**
	 * Create the query to find configurations and add it to the JRS.
	 * 
	 * @param configDataSource The config-aware data source.
	 * @param queryDataSource The associated query data source.
	 * @param jrsModel The JRS model.
	 * @param servletRequest The servlet request.
	 * @return The config query.
	 */
	private static QueryBean createQueryToFindConfigurations(
			EndpointBean configDataSource,
			EndpointBean queryDataSource,
			ITDBResourceStore jrsModel,
			HttpServletRequest servletRequest)		
	{
		QueryBean configQuery = null;
		DataSourceTypeRegistry.DataSourceType dsType = 
				DataSourceTypeRegistry.getInstance().getDataSourceType(
				queryDataSource.getDataSourceType());
		// A configuration query is created only when the paired data source is of a SPARQL type.
		// Otherwise null is returned.
		if (dsType != null && dsType.isSPARQL() )
		{
			String dsTitle = configDataSource.getTitle();
			// Make a title and description based on the data source title.
			String title = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Title", 
					servletRequest, new Object[]{dsTitle});
			String description = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Description", 
					servletRequest, new Object[]{dsTitle});
			// Try to make the query title unique.
			String creatorURL = null;
			// The functional user's URL becomes the creator, and the title check looks only at
			// that creator's queries. Without a functional user, the creator is null.
			UserAccountBean functionalUser = AuthenticationUtil.getFunctionalUserAccount(servletRequest);
			if (functionalUser != null)
			{
				creatorURL = functionalUser.getUserURL();
			}
			try
			{
				String queryTitle = title;
				ListBean queryList = jrsModel.getQueryList(creatorURL);
				Set<String> queryTitles = new HashSet<String>();
				for (ResourceBean query : queryList.getMembers())
				{
					queryTitles.add(query.getTitle());
				}
				// This picks the first free title. If "T" and "T-1" already exist among the
				// creator's queries, the new query is titled "T-2".
				int count = 1;
				while (queryTitles.contains(queryTitle))
				{
					queryTitle = title + '-' + count++; 
				}
				// The index -1 is used because the query does not exist in the JRS yet.
				// createQuery assigns the real index.
				configQuery = new QueryBean(findConfigQueryString, queryDataSource, -1,
						queryTitle, description, creatorURL);
				// Update before saving to the JRS
				configQuery.setVisibility("private");
				updateConfigQueryVariables(configQuery);
				// Tag the query so we know it was automatically generated for the current endpoint.
				String tag = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Tag", 
						servletRequest);
				configQuery.addTag(tag);

				// Save the new configuration query to JRS
				int queryIndex = jrsModel.createQuery(configQuery, true);
				// Refresh the query from JRS
				configQuery = jrsModel.getQuery(queryIndex);
			} 
			catch (Exception e)
			{
				logger.error("Could not create configuration picker query.", e);
				configQuery = null;
			}
		}
		return configQuery;
	}

	/**
	 * Updates the configuration picker query.
	 * 
	 * NOTE: When the configuration picker query changes, we need to make sure that existing users have their
	 * query updated.  The query string and variables are replaced when the stored version differs, so we
	 * must be sure to specify the version of the configuration query string so that we can compare versions
	 * for updates.
	 * 
	 * @param configQuery The query.
	 * @param jrsModel The JRS model.
	 */
	private static void updateQueryToFindConfigurations(QueryBean configQuery, ITDBResourceStore jrsModel)
	{
		// A version mismatch rewrites the query string and the column variables, then replaces the
		// stored query. A matching label means the stored text is left unchanged, even if it was
		// edited elsewhere.
		if (configQuery != null && !ConfigPickerVersion.equals(configQuery.getResultLabel()))
		{
			try
			{
				// Fix the string, and let the variables point the new string.
				configQuery.setQueryString(findConfigQueryString);
				updateConfigQueryVariables(configQuery);
				jrsModel.replaceQuery(configQuery, true);
			}
			catch (Exception e)
			{
				logger.error("Could not update configuration picker query.", e);
			}
		}
	}
	
	/**
	 * Updates the configuration query variables.
	 * 
	 * @param configQuery The query to update.
	 */
	private static void updateConfigQueryVariables(QueryBean configQuery)
	{
		// Set column variables.
		List<VariableBean> variables = new LinkedList<VariableBean>();
		// Add variable beans to the list.
		variables.add(new VariableBean(ConfigQueryTypeVariable, "string", ConfigQueryTypeVariable, 0, ConfigQueryTypeModelId));
		variables.add(new VariableBean(ConfigQueryOwnerVariable, "string", ConfigQueryOwnerVariable, 1, ConfigQueryOwnerModelId));
		variables.add(new VariableBean(ConfigQueryProjectUriVariable, "anyURI", ConfigQueryProjectUriVariable, 2, ConfigQueryProjectUriModelId));
		variables.add(new VariableBean(ConfigQueryProjectVariable, "string", ConfigQueryProjectVariable, 3, ConfigQueryProjectModelId));
		variables.add(new VariableBean(ConfigQueryComponentVariable, "string", ConfigQueryComponentVariable, 4, ConfigQueryComponentModelId));
		variables.add(new VariableBean(ConfigQueryComponentUriVariable, "anyURI", ConfigQueryComponentUriVariable, 5, ConfigQueryComponentUriModelId));
		variables.add(new VariableBean(ConfigQueryParentVariable, "anyURI", ConfigQueryParentVariable, 6, ConfigQueryParentModelId));
		variables.add(new VariableBean(ConfigQueryNameVariable, "string", ConfigQueryNameVariable, 7, ConfigQueryNameModelId));
		variables.add(new VariableBean(ConfigQueryUriVariable, "anyURI", ConfigQueryUriVariable, 8, ConfigQueryUriModelId));
		// Column positions 0 to 8 and the variable names must follow the SELECT clause of
		// findConfigQueryString. The picker parameter also reads config_title and config by name,
		// as its display and subject variables.
		configQuery.setDataTypes(variables);
		// Also set the result label used to check the query string version.
		configQuery.setResultLabel(ConfigPickerVersion);
		
	}
	
	/**
	 * Get the config query for the current data source.
	 * 
	 * @param configDataSource The config-aware data source.
	 * @param servletRequest The servlet request.
	 * @return The data source query, or null if one could not be found or created.
	 */
	public static QueryBean getConfigQueryForDataSource(
			EndpointBean configDataSource, 
			HttpServletRequest servletRequest)
	{
		Map<Integer, Integer> map = getDataSourceQueryMap();
		ITDBResourceStore jrsModel = (ITDBResourceStore)
				servletRequest.getServletContext().getAttribute("model2");
		QueryBean query = null;
		if (configDataSource != null && configDataSource.isConfigurationAware())
		{
			try
			{
				// First look for a saved query.
				int dsIndex = configDataSource.getIndex();
				Integer queryIndex = map.get(dsIndex);
				if (queryIndex != null && queryIndex > 0)
				{
					query = jrsModel.getQuery(queryIndex);
				}
				/*
				 *  If the config query data source is different from the config data source, 
				 *  then we should try to create a new config query.
				 */
				EndpointBean queryDataSource = getPairedDataSource(configDataSource, jrsModel);
				// When no paired data source is found, a query from the map is returned as it is,
				// without the endpoint, creator or version checks.
				if (queryDataSource != null)
				{
					// If query exists but does not match the query data source, something is wrong so just null out the query.
					if (query != null)
					{
						UserAccountBean functionalUser = AuthenticationUtil.getFunctionalUserAccount(servletRequest);
						// A saved query is discarded and recreated in two cases: its endpoint is
						// not the paired data source, or it was not created by the current
						// functional user. A missing functional user always forces a new query.
						if (!queryDataSource.equals(query.getEndpoint()) ||
								(functionalUser == null || !functionalUser.getUserURL().equals(query.getCreator())))
						{
							query = null;
						}
					}
					if (query == null)
					{
						query = createQueryToFindConfigurations(configDataSource, queryDataSource, jrsModel, servletRequest);
						if (query != null)
						{
							// This records the new query's index against the data source and
							// persists the map, so later calls find the saved query instead of
							// creating another.
							updateDataSourceQueryMap(configDataSource.getIndex(), query.getIndex());
						}
					}
					else
					{
						updateQueryToFindConfigurations(query, jrsModel);
					}
				}
			}
			catch (Exception e)
			{
				logger.error("Could not get or create configuration query for data source " + 
					configDataSource.getTitle(), e);
			}
		}
		return query;
	}
	
	/**
	 * Add a configuration picker parameter to the report for the given data source.
	 * @param report The report definition.
	 * @param reportModel The report definition model.
	 * @param configDataSource The configuration-aware data source.
	 * @param servletRequest The servlet request.
	 */
	private static void addConfigurationPickerParameter(ReportDefinitionBean report, 
			Model reportModel, EndpointBean configDataSource, HttpServletRequest servletRequest)
	{
		QueryBean configPickerQuery = getConfigQueryForDataSource(configDataSource, servletRequest);
		// When no configuration query can be found or created, no picker is added.
		if (configPickerQuery != null)
		{
			// The picker resource URI is fixed per report. updateReportForConfigurationPicker
			// finds it by its variable kind, not by this URI.
			Resource pickerParam = reportModel.createResource(report.getReportDefinitionURL() + "#reportParameter-configPicker");
			pickerParam.addProperty(RDF.type,
					SparqlReporting.ReportParameter);
			String title = SGSMessages.getClientString("ReportParam_ConfigurationPicker_Title", servletRequest);
			pickerParam.addLiteral(DCTerms.title, title);
			pickerParam.addLiteral(SparqlReporting.multiSelect, false);
			pickerParam.addLiteral(SparqlReporting.required, true);
			pickerParam.addProperty(SparqlReporting.parameterKind, queryKind);
			pickerParam.addProperty(SparqlReporting.reportQueryVariableKind, 
					configurationPickerKind);
			// The selected configuration is passed to the report under the same name as the
			// configuration request parameter.
			pickerParam.addLiteral(SparqlReporting.reportQueryVariable, OSLC_CONFIGURATION_PARAMETER);
			// Configuration query
			Resource queryResource = reportModel.createResource(configPickerQuery.getUrl());
			pickerParam.addProperty(SparqlReporting.parameterQuery, queryResource);
			pickerParam.addLiteral(SparqlReporting.parameterQueryDisplayNameVariable, ConfigQueryNameVariable);
			pickerParam.addLiteral(SparqlReporting.parameterQuerySubjectVariable, ConfigQueryUriVariable);
			
			// Assume dependencies on other parameters
			addConfigPickerDependencies(pickerParam, report, servletRequest);

			// Add the parameter to the report.
			Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
			reportResource.addProperty(SparqlReporting.reportParameter, pickerParam);
		}
	}
	
	/**
	 * Removes the configuration picker parameter from the report.
	 * 
	 * @param report The report definition.
	 * @param reportModel The report definition model.
	 * @param pickerParam The picker parameter.
	 */
	private static void deleteConfigurationPickerParameter(ReportDefinitionBean report, 
			Model reportModel, Resource pickerParam)
	{
		// Remove references from report resource.
		Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
		// Only the report's link to the picker and the statements that have the picker as their
		// subject are removed.
		reportModel.remove(reportResource, SparqlReporting.reportParameter, pickerParam);
		// Remove the parameter references.
		StmtIterator pickerStatements = reportModel.listStatements(pickerParam, null, (RDFNode)null);
		reportModel.remove(pickerStatements);
	}
	
	/**
	 * Find a scope limiting parameter that should be added as a dependency of the configuration picker parameter.
	 * 
	 * @param reportModel The report definition model
	 * @return The project limiting parameter, or null if one could not be found.
	 */
	private static Resource findLimitScopeParam(Model reportModel)
	{
		Resource projectPickerParam = null;
		ResIterator paramIter = reportModel.listResourcesWithProperty(RDF.type,
				SparqlReporting.ReportParameter);
		while (paramIter.hasNext())
		{
			Resource param = paramIter.next();
			// Look for metamodel parameter
			if (!param.hasProperty(SparqlReporting.parameterKind, metamodelKind))
			{
				continue;
			}
			// Check the query to see if it is the project picker parameter.
			Statement queryStmt = param.getProperty(
					SparqlReporting.parameterQuery);
			// If not, just ignore as we only care about the project pickers
			if (queryStmt != null &&
					queryStmt.getObject().toString().indexOf(
							"opType=userProjects") > 0)
			{
				// We found the project picker parameter.  No need to keep looking.
				projectPickerParam = param;
				break;
			}
		}
		return projectPickerParam;
	}
	
	/**
	 * Add dependencies to the report parameter, making sure limiting scope parameter and the component parameter
	 * are added.
	 * 
	 * @param configPickerParam The configuration picker parameter.
	 * @param report The report definition bean.
	 * @param servletRequest The servlet request.
	 */
	private static void addConfigPickerDependencies(Resource configPickerParam, 
			ReportDefinitionBean report, HttpServletRequest servletRequest)
	{
		// Get dependencies on the project picker parameter if there is one.
		Model reportModel = report.getReportDefinitionModel();
		// Make sure existing dependencies are removed.
		configPickerParam.removeAll(SparqlReporting.dependsOnParameter);
		configPickerParam.removeAll(SparqlReporting.dependsOnParameterQueryVariable);
		// Find the project picker query.
		Resource limitScopeParam = findLimitScopeParam(reportModel);
		// See if we have a component picker dependency
		Resource componentParam = getComponentParam(report, reportModel, servletRequest);
		// Add dependencies.
		if (limitScopeParam != null && componentParam != null)
		{
			// There is a project scoping parameter and a component parameter.
			// Make the component query depend on the project query.
			componentParam.removeAll(SparqlReporting.dependsOnParameter);
			componentParam.removeAll(SparqlReporting.dependsOnParameterQueryVariable);
			componentParam.addProperty(SparqlReporting.dependsOnParameter, 
					limitScopeParam);
			componentParam.addProperty(SparqlReporting.dependsOnParameterQueryVariable,
					"@projects");
			// Make the configuration picker parameter depend on the component parameter.
			configPickerParam.addProperty(SparqlReporting.dependsOnParameter,
					componentParam);
			configPickerParam.addProperty(SparqlReporting.dependsOnParameterQueryVariable,
					"@components");
		}
		else if (componentParam != null)
		{
			// Just component dependency
			configPickerParam.addProperty(SparqlReporting.dependsOnParameter,
					componentParam);
			configPickerParam.addProperty(SparqlReporting.dependsOnParameterQueryVariable,
					"@components");
		}
		else if (limitScopeParam != null)
		{
			// Just project dependency
			configPickerParam.addProperty(SparqlReporting.dependsOnParameter,
					limitScopeParam);
			configPickerParam.addProperty(SparqlReporting.dependsOnParameterQueryVariable,
					"@projects");
		}
	}
	
	/**
	 * Get the component parameter.
	 * 
	 * @param report The report
	 * @param reportModel The model of the report.
	 * @param servletRequest The servlet request.
	 * @return The component parameter, or null if one was not found and should not be created.
	 */
	private static Resource getComponentParam(ReportDefinitionBean report, 
			Model reportModel, HttpServletRequest servletRequest)
	{
		Resource componentParam = null;
		ResIterator paramIter = reportModel.listResourcesWithProperty(RDF.type,
				SparqlReporting.ReportParameter);
		while (paramIter.hasNext())
		{
			Resource param = paramIter.next();
			// Look for a metamodel picker parameter
			if (!param.hasProperty(SparqlReporting.parameterKind, metamodelKind))
			{
				continue;
			}
			// Check the picker query to see if it is the component picker
			Statement queryStmt = param.getProperty(
					SparqlReporting.parameterQuery);
			// If not, just ignore as we only care about the component pickers
			if (queryStmt != null &&
					queryStmt.getObject().toString().indexOf(
							"property=oslc_config%3Acomponent") > 0 &&
					queryStmt.getObject().toString().indexOf(
							"opType=possibleValues") > 0)
			{
				// We found a component picker parameter
				componentParam = param;
				break;
			}
		}
		// Create the component parameter if necessary.
		boolean ensureComponentParamExists = true;
		if (componentParam == null && ensureComponentParamExists)
		{
			// The created parameter is multi-select and optional, so the configuration picker can
			// be used without choosing a component.
			componentParam = reportModel.createResource(report.getReportDefinitionURL() + "#reportParameter-componentPicker");
			componentParam.addProperty(RDF.type,
					SparqlReporting.ReportParameter);
			String title = SGSMessages.getClientString("ReportParam_ComponentPicker_Title", servletRequest);
			componentParam.addLiteral(DCTerms.title, title);
			componentParam.addLiteral(SparqlReporting.multiSelect, true);
			componentParam.addLiteral(SparqlReporting.required, false);
			componentParam.addProperty(SparqlReporting.parameterKind, metamodelKind);
			componentParam.addProperty(SparqlReporting.reportQueryVariableKind, 
					stringTemplateKind);
			componentParam.addLiteral(SparqlReporting.reportQueryVariable, "ignore");
			// The query URL is built from the application URL and keeps the literal
			// "((endpointUrl))" text as written. Its property value matches the test above, so the
			// next lookup finds this parameter again.
			String componentQueryUrl = AppConfiguration.getInstance().getAppURL() +
					"metamodelInfoFetch?opType=possibleValues&endpoint=((endpointUrl))&type=oslc_config:Configuration&property=oslc_config%3Acomponent";
			Resource queryResource = reportModel.createResource(componentQueryUrl);
			componentParam.addProperty(SparqlReporting.parameterQuery, queryResource);
			componentParam.addLiteral(SparqlReporting.parameterQueryDisplayNameVariable, "@");
			componentParam.addLiteral(SparqlReporting.parameterQuerySubjectVariable, "@id");
			
			// Add the parameter to the report.
			Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
			reportResource.addProperty(SparqlReporting.reportParameter, componentParam);
		}
		
		return componentParam;
	}

	/**
	 * Utility class; not instantiable.
	 */
	private ConfigurationUtil() {
	}
}
