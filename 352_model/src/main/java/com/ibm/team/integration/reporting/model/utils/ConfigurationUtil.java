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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class contains operations to determine if a report is configuration aware or not, and to make
 * the report and its query work in either case.
 * <p>
 * An existing report is configuration aware if it contains a parameter with the
 * ConfigurationPickerKind kind.
 * For such reports, the data source must be configuration aware, while for all other reports, the
 * data source must not be configuration aware.
 */
public class ConfigurationUtil
{ 
    /** Standard OSLC configuration header */
    public  static final String OSLC_CONFIGURATION_HEADER = "Configuration-Context";
    /** Standard OSLC configuration name */
    public  static final String OSLC_CONFIGURATION_PARAMETER = "oslc_config.context";
    private static Logger logger = Logger.getLogger(ConfigurationUtil.class.getName());
    
    private static final String MAP_ENTRY_DELIMITER = ",";
    private static final String MAP_ENTRY_START = "(";
    private static final String MAP_ENTRY_END = ")";
    private static final String MAP_ENTRY_INDEX_SEPERATOR = "/";
    /**
     * Keys are data source indexes and values are query indexes. The map stays null until
     * getDataSourceQueryMap first loads it from the configuration, and all access from this class
     * goes through the static synchronized methods.
     */
    private static Map<Integer,Integer> dataSourceQueryMap = null; // Map is associating configuration aware data source IDs with corresponding IDs for queries to find configurations for those data sources
    
    /**
     * Parameter kind for configuration picker for configuration aware reports.
     */
    public final static Resource configurationPickerKind = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlreporting#", "ConfigurationPickerKind");
    public final static Resource queryKind = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlreporting#", "QueryKind");
    
    /**
     * Updates the data source to query mapping, to track the mapping of a data source (by index) to a corresponding
     * default query (by index) to be used to query for the list of configurations for that data source.<p>
     * If an actual value is not given for a data source or query index (i.e. if the value is set to -1 or 0),
     * the specified data entry is removed from the map.
     * @param dsIndex The ID of the new data source, or -1 or 0 for the data source to be deleted.
     * @param queryIndex The ID of the new query, or -1 or 0 for the query to be removed.
     */
    public static synchronized void updateDataSourceQueryMap(int dsIndex, int queryIndex)
    {
        boolean modified = false;
        final Map<Integer,Integer> map = getDataSourceQueryMap();
        // Both indexes must be positive to add an entry. An existing entry for the same data
        // source is replaced.
        if ((dsIndex > 0) && (queryIndex > 0))
        {
            // Data source and query are specified - add the mapping
            map.put(Integer.valueOf(dsIndex), Integer.valueOf(queryIndex));
            modified = true;
        }
        else if ((dsIndex > 0) && map.containsKey(Integer.valueOf(dsIndex)))
        {
            // A data source was deleted - remove entry from map
            map.remove(Integer.valueOf(dsIndex));
            modified = true;
        }
        else if (queryIndex > 0)
        {
            // A query was deleted - remove the entry that refers to it
            for (final Entry<Integer, Integer> entry : dataSourceQueryMap.entrySet())
            {
                if (entry.getValue().intValue() == queryIndex)
                {
                    // The parameter is reused to hold the match. It stays non-positive when no
                    // entry refers to the query, so nothing is removed.
                    dsIndex = entry.getKey().intValue();
                    // Only the first entry found is removed. If several data sources share the
                    // query, HashMap iteration order decides which one.
                    break;
                }
            }
            if (dsIndex > 0)
            {
                map.remove(Integer.valueOf(dsIndex));
                modified = true;
            }
        }
        if (modified)
        {
            // The properties are written back only when the map actually changed.
            saveDataSourceQueryMap();
        }
    }
    
    /**
     * Determines whether a report (or its data source) indicates whether the report is configuration aware
     * and updates the report data model for consistency (by adding/deleting the report parameter that 
     * designates a report as configuration aware). If necessary, a query to find the configurations for
     * the data source is also created.
     * @param report The report in question.
     * @param servletRequest The servlet request with which updating the report was initiated.
     */
    public static void updateReportForConfigurationPicker(ReportDefinitionBean report, HttpServletRequest servletRequest)
    {
        final Model reportModel = report.getReportDefinitionModel();
        if(reportModel == null) {
            return;
        }
        
        final ITDBResourceStore jrsModel = (ITDBResourceStore) servletRequest.getServletContext().getAttribute("model2");

        
        // Only the first resource with the picker kind is considered. The picker parameter added
        // by this class always has this kind.
        ResIterator iter = reportModel.listResourcesWithProperty(SparqlReporting.reportQueryVariableKind, configurationPickerKind);
        Resource configPicker = null;
        if (iter.hasNext())
        {
        	configPicker = (Resource)iter.next();
        }

        EndpointBean dataSource = null;
        try
        {
        	// Any failure here leaves dataSource null. Neither branch below then runs, and the
        	// report model is left unchanged.
        	QueryBean query = report.getReportQuery(jrsModel);
        	if (query != null)
        		dataSource = query.getEndpoint();
           
        }
        catch(Exception e)
        {
           logger.error("Could not get data source for report.",e);
           dataSource = null;
        }
        
        // A picker is added only for a configuration aware source with no picker, and removed only
        // for a source that is not aware but has one. Every other combination leaves the report as
        // it is.
        if ((dataSource != null) && dataSource.isConfigurationAware() && (configPicker == null))
        {
        	// Data source is configuration aware, but report has no configuration
           addConfigurationPickerParameter(report, reportModel, dataSource, servletRequest);
        } 
        else
        if ((dataSource != null) && !dataSource.isConfigurationAware() && (configPicker != null))
        {
        	// Data source is not configuration aware, but report has a configuration parameter
            deleteConfigurationPickerParameter(report, reportModel, configPicker);
        }

    }
    
    /**
     * Gets the data source descriptor for configuration independent queries.
     * @return The data source descriptor for configuration-less data access (or null, if there is no servlet
     * request or no matching data source)
     */
    public static EndpointBean getDataSourceForNoConfiguration(EndpointBean configDataSource, HttpServletRequest servletRequest)
    {
    	EndpointBean nonConfigDataSource = null;
    	if (servletRequest != null) {
			final ITDBResourceStore jrsModel = (ITDBResourceStore) servletRequest.getServletContext().getAttribute("model2");
			nonConfigDataSource = getDataSourceForConfigurationQuery(configDataSource, jrsModel);
    	}
		return nonConfigDataSource;
    }
    
    /**
     * Together with the <code>saveDataSourceQueryMap</code>, this defers the loading of the config data source Map
     * until it is actually needed.
     * @return The dataSourceQueryMap(Map of index for configuration aware data sources to index of associated query
     *  used to find data source configurations).
     */
    private static synchronized Map<Integer,Integer> getDataSourceQueryMap()
    {
        // Lazy load. The stored value is a list of "(dsIndex/queryIndex)" entries separated by
        // commas. Entries that don't match this shape are logged and skipped.
        if (dataSourceQueryMap == null)
        {
            dataSourceQueryMap = new HashMap<Integer,Integer>();
            final String configDsQueryMap = AppConfiguration.getInstance().getConfigDataSourceQueryMap();
            if ((configDsQueryMap != null) && (configDsQueryMap.length() > 0))
            {
                final StringTokenizer entryList = new StringTokenizer(configDsQueryMap, MAP_ENTRY_DELIMITER);
                while (entryList.hasMoreTokens())
                {
                    final String mapEntry = entryList.nextToken().trim();
                    // dataSep > 0 rejects a separator at the very start. Together with the "("
                    // check, this requires at least one character before "/".
                    final int dataSep = mapEntry.indexOf(MAP_ENTRY_INDEX_SEPERATOR);
                    if (mapEntry.startsWith(MAP_ENTRY_START) && mapEntry.endsWith(MAP_ENTRY_END) && (dataSep > 0))
                    {
                        // For "(3/12)", dataSep is 2, which gives "3" from substring(1, 2) and
                        // "12" from substring(3, 5).
                        final String dsIndexString = (mapEntry.substring(1, dataSep)).trim();
                        final String qIndexString = (mapEntry.substring(dataSep + 1, mapEntry.length() - 1)).trim();
                        int dsIndex = Integer.parseInt(dsIndexString);
                        int qIndex = Integer.parseInt(qIndexString);
                        dataSourceQueryMap.put(Integer.valueOf(dsIndex), Integer.valueOf(qIndex));
                    }
                    else
                    {
                        logger.warn("Invalid JRS property for the data source query map: " + mapEntry);
                    }
                }
            }
        }
        return dataSourceQueryMap;
    }

    /**
     * Together with the <code>getDataSourceQueryMap</code>, this ensures that the config data source Map
     * is persisted back into the JRS properties file.
     */
    private static synchronized void saveDataSourceQueryMap()
    {
        final Map<Integer,Integer> map = getDataSourceQueryMap();
        final StringBuilder configDsQueryMap = new StringBuilder();
        for (final Entry<Integer, Integer> entry : map.entrySet())
        {
            final Integer dsIndex = entry.getKey();
            final Integer qIndex = entry.getValue();
            // Entries with non-positive indexes are dropped on save, so they never reach the
            // stored value.
            if ((dsIndex.intValue() > 0) && (qIndex.intValue() > 0))
            {
                if (configDsQueryMap.length() > 0)
                {
                    // This produces for example "(3/12), (5/14)". The load side trims the space
                    // after the comma, and entry order follows the HashMap.
                    configDsQueryMap.append(MAP_ENTRY_DELIMITER).append(" ");
                }
                configDsQueryMap.append(MAP_ENTRY_START).append(dsIndex).append(MAP_ENTRY_INDEX_SEPERATOR)
                                .append(qIndex).append(MAP_ENTRY_END);
            }
        }
        final AppConfiguration config = AppConfiguration.getInstance();
        config.setConfigDataSourceQueryMap(configDsQueryMap.toString());
        try
        {
            // A failed write is only logged. The in-memory map then keeps the change even though
            // the stored properties do not.
            config.unloadProperties();
        }
        catch (IOException e)
        {
            logger.error("Could not save the JRS properties file.",e);
        }
    }

    /**
     * Gets the data source descriptor for the specified configuration aware data source. This is the
     * data source configured in JRS whose endpoint URL is the SPARQL base URL of the specified LQE data source.
     * @param configDataSource The data source for which the configuration query is needed
     * @return The resulting data source for configuration queries (or null, if there is no such data source
     *  configured or it could not be retrieved)
     */
    private static EndpointBean getDataSourceForConfigurationQuery(EndpointBean configDataSource, ITDBResourceStore jrsModel)
    {
        EndpointBean queryDataSource = null;
        try
        {
            // Only LQE data sources get a configuration query source. Every other type yields
            // null.
            if ("ds.sparql.lqe".equals(configDataSource.getDataSourceType()))
            {
               // Cut the endpoint URL back to its SPARQL base and look for a data source with that URL
               String endpointUrl = configDataSource.getEndpointURL();
               final int index = endpointUrl.indexOf("sparql/");
               if (index > 0)
               {
                  // "sparql/" has 7 characters, so index + 6 keeps "sparql" but drops the trailing
                  // slash. "<base>sparql/x" becomes "<base>sparql". index > 0 requires some text
                  // before it.
                  endpointUrl = endpointUrl.substring(0, index + 6);
                  for (final ResourceBean dsFromList : jrsModel.getEndpointList(null).getMembers())
                  {
                     if (dsFromList instanceof EndpointBean)
                     {
                        EndpointBean dataSource = (EndpointBean)dsFromList;
                        // Reload the full data source descriptor
                        dataSource = jrsModel.getEndpoint(dataSource.getIndex());
                        // The match is an exact string comparison. The first matching data source
                        // in list order wins.
                        if (endpointUrl.equals(dataSource.getEndpointURL()))
                        {
                           queryDataSource = dataSource;
                           break;
                        }
                     }
                  }
               }
            }
        }
        catch (Exception e)
        {
            logger.error("Could not find data source for configuration query.",e);
        }
        return queryDataSource;
    }
    
    /**
     * Creates a query on the specified query data source to find the configurations for the specified
     * configuration aware data source.
     * @param configDataSource The data source for which the configuration query is needed
     * @return The newly created query
     */
    private static QueryBean createQueryToFindConfigurations(EndpointBean configDataSource, EndpointBean queryDataSource, ITDBResourceStore jrsModel, HttpServletRequest servletRequest)
    {
       QueryBean configQuery = null;
       // Only a registered SPARQL type can run the SPARQL configuration query. Otherwise null is
       // returned and nothing is created.
       final DataSourceTypeRegistry.DataSourceType dsType = DataSourceTypeRegistry.getInstance().getDataSourceType(queryDataSource.getDataSourceType());
       if ((dsType != null) && dsType.isSPARQL())
       {
          final String dsTitle = configDataSource.getTitle();
          final String title = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Title", servletRequest, new Object[]{dsTitle});
          final String description = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Description", servletRequest, new Object[]{dsTitle});
          String creatorURL = null;
          try
          {
             // The creator stays null when there is no functional user account or reading it
             // fails.
             UserAccountBean functionalUser = AuthenticationUtil.getFunctionalUserAccount(servletRequest);
             if (functionalUser != null)
             {
                creatorURL = functionalUser.getUserURL();
             }
          }
          catch (IOException e1)
          {
             creatorURL = null;
          }

          try
          {
             // -1 is passed as the index before the query is stored. createQuery below returns the
             // real index.
             configQuery = new QueryBean(findConfigQueryString, queryDataSource, -1, title, description, creatorURL);
             configQuery.setVisibility("private");
             final List<VariableBean> variables = new LinkedList<VariableBean>();
             // These names and positions must match the SELECT variables ?config and
             // ?config_title. The picker parameter refers to the same constants as its subject and
             // display name variables.
             variables.add(new VariableBean(ConfigQuerySubjectVariable, "anyURI", ConfigQuerySubjectVariable, 0));
             variables.add(new VariableBean(ConfigQueryNameVariable, "string", ConfigQueryNameVariable, 1));
             configQuery.setDataTypes(variables);
             String tag = SGSMessages.getClientString("ReportParam_ConfigurationPickerQuery_Tag", servletRequest);
             configQuery.addTag(tag);

             final int queryIndex = jrsModel.createQuery(configQuery);
             // The query is re-read from the store. Callers record its index in the data source
             // map and use its URL in the report.
             configQuery = jrsModel.getQuery(queryIndex);
          }
          catch(Exception e)
          {
             logger.error("Could not create configuration picker query.", e);
             configQuery = null;
          }
       }
       return configQuery;
    }
    
    /**
     * This lists configurations with their titles, sorted by title. The OPTIONAL and FILTER !bound
     * pair drops every configuration that some Contribution points to, so only configurations not
     * contributed to another remain.
     */
    private final static String findConfigQueryString =
          "PREFIX dcterms:<http://purl.org/dc/terms/>\n" +
          "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
          "PREFIX oslc_config: <http://open-services.net/ns/config#>\n" +
          "SELECT DISTINCT ?config ?config_title\n" +
          "WHERE\n"+
          "{ ?config rdf:type oslc_config:Configuration; dcterms:title ?config_title.\n" +
          "  OPTIONAL {?parent rdf:type oslc_config:Contribution; oslc_config:configuration ?config. }\n" +
          "  FILTER (!bound(?parent))\n"+
          "}\n" +
          "ORDER BY ASC(?config_title)";
    /*
     * Get or create query to find the configurations for the specified configuration aware data source
     * @param configDataSource
     * @return The query object that can be used for retrieving the available list of configurations
     * (or null, if there isn't a data source that can be used to query for configurations or the
     * query could not be retrieved or created)
     */
    private static QueryBean getConfigQueryForDataSource(EndpointBean configDataSource, HttpServletRequest servletRequest)
    {
    	final Map<Integer, Integer> map = getDataSourceQueryMap();
        final ITDBResourceStore jrsModel = (ITDBResourceStore) servletRequest.getServletContext().getAttribute("model2");
        
    	QueryBean query = null;
    	
    	// A null data source or one that is not configuration aware always yields null.
    	if ((configDataSource != null) && configDataSource.isConfigurationAware())
    	{
    		// Get the IDs for the data source and the corresponding query
			try {
				final int dsIndex = configDataSource.getIndex();
				Integer queryIndex = map.get(Integer.valueOf(dsIndex));
				// A stored query index of 0 or below is treated as no entry.
				if ((queryIndex != null) && (queryIndex.intValue() > 0))
				{
		    		query = jrsModel.getQuery(queryIndex);
				}
				// Also reached when the mapped index yields no query. In that case a new query is
				// created, and the entry below overwrites the old one.
				if (query == null)
				{
					// Not in map - look for the data source to run the configuration query on
					final EndpointBean queryDataSource = getDataSourceForConfigurationQuery(configDataSource, jrsModel);
					if (queryDataSource != null)
					{
						// Query not yet created - try to create it now
						query = createQueryToFindConfigurations(configDataSource, queryDataSource, jrsModel, servletRequest);
					}
					if (query != null)
					{	
						// Record the query for this data source in the map
						updateDataSourceQueryMap(configDataSource.getIndex(), query.getIndex());
					}
				}
			} catch (Exception e) {
				logger.error("Could not get or create configuration query for data source " + configDataSource.getTitle(), e);
			}
    	}
    	return query;
    }

    /**
     * Adds a configuration picker parameter to make a new report configuration aware and performs
     * the necessary cross-linking between the report and the newly created parameter.
     * @param report The report model to be updated.
     * @param reportModel The sub-model of the report that's being modified.
     */
    private static void addConfigurationPickerParameter(ReportDefinitionBean report, Model reportModel, EndpointBean configDataSource, HttpServletRequest servletRequest)
    {
    	QueryBean configPickerQuery = getConfigQueryForDataSource(configDataSource, servletRequest);
    	// Without a query, no picker is added and the report stays not configuration aware. The
    	// next update tries again.
    	if (configPickerQuery != null) 
    	{
    		// The fragment is fixed, so each report has a single resource URI for its picker
    		// parameter.
    		Resource pickerParam = reportModel.createResource(report.getReportDefinitionURL() + "#reportParameter-configPicker");       
    		pickerParam.addProperty(RDF.type, SparqlReporting.ReportParameter);
    		final String title = SGSMessages.getClientString("ReportParam_ConfigurationPicker_Title", servletRequest);
    		pickerParam.addLiteral(DCTerms.title, title);
    		pickerParam.addLiteral(SparqlReporting.multiSelect, false);
    		pickerParam.addLiteral(SparqlReporting.required, true);
    		pickerParam.addProperty(SparqlReporting.parameterKind, queryKind);
    		// This statement is what updateReportForConfigurationPicker searches for to decide
    		// whether a report is configuration aware.
    		pickerParam.addProperty(SparqlReporting.reportQueryVariableKind, configurationPickerKind);
    		// The picker value is bound to the OSLC configuration parameter name.
    		pickerParam.addLiteral(SparqlReporting.reportQueryVariable, OSLC_CONFIGURATION_PARAMETER);
    		final Resource queryResource = reportModel.createResource(configPickerQuery.getUrl());
    		pickerParam.addProperty(SparqlReporting.parameterQuery, queryResource);
    		pickerParam.addLiteral(SparqlReporting.parameterQueryDisplayNameVariable, ConfigQueryNameVariable);
    		pickerParam.addLiteral(SparqlReporting.parameterQuerySubjectVariable, ConfigQuerySubjectVariable);

    		final Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
    		reportResource.addProperty(SparqlReporting.reportParameter, pickerParam);
    	}
    }

    /*
     * Deletes the specified configuration picker parameter from the specified report model.
     * @param report
     * @param reportModel
     * @param pickerParam
     */
	private static void deleteConfigurationPickerParameter(ReportDefinitionBean report, Model reportModel, Resource pickerParam)
	{
    	final Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
    	// The link from the report is removed first. The loop below then removes every statement
    	// with the picker as subject. The query itself stays in the store and in the data source
    	// map.
    	reportModel.remove(reportResource, SparqlReporting.reportParameter, pickerParam);
		StmtIterator pickerStatements = reportModel.listStatements(pickerParam, null, (RDFNode)null);
		reportModel.remove(pickerStatements);
		
	}

	private static final String ConfigQueryNameVariable = "config_title";
	private static final String ConfigQuerySubjectVariable = "config";

    private ConfigurationUtil()
    {
        // Not instantiated
    }

}
