package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.metamodel.MetaModelManagerAccessor;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.restservices.WhoAmIService;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.cache.QueryResultsCache;
import com.ibm.team.integration.reporting.data.utils.Utils;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/**
 * QueryRunner defines an interface to run a Query against an EndpointBean and responsible for query result parsing 
 */
public final class QueryRunner
{
	
    public static final String LIMIT_PARAM = "limit=";
    
    public static final String TIMEOUT_PARAM = "timeout=";
    
    private static final String REGEX_NORMALIZE_CHARS = "[ \"'/\\@#$]";  // used to normalize filenames...
	
	public static enum CachingType  {
		NoCaching,
		DiskCaching,
		MemoryCaching			
	};		// end of enum QueryRunner.CachingType

	private static Logger logger = Logger.getLogger(QueryRunner.class.getName());	
	private BaseRestService service = null;
	private QueryBean query = null;
	private Map<String, String[]> runtimeParams = null;
	private boolean configPickerQuery = false;
	
	private String queryString = null;
	private EndpointBean endpoint = null;
	private int resultsLimit = -1;
	
	private CachingType cacheType = CachingType.NoCaching;
	private String cacheFileName = null;
	private int cacheTimeoutInSeconds = 0;
	private boolean bIsNotOpFilterSelected = false;   // Indicates that in the config picker, that isNot was selected
	
	private UserAccountBean userRunningQuery = null;
	
	private String configurationUri = null;
	
	/**
	 *  Constructs an instance of QueryRunner that can be used to run the QueryBean.
	 *  The endpoint information is obtained from the QueryBean; that must be non-null
	 *  and it must contain valid endpoint information.
	 *  The query results are cached per the specifications in the cacheType parameter.
	 *  
	 *  Template variable values and other query parameters are determined from
	 *  the current HTTP request.
	 *  
	 *  If additional parameters are on the current HTTP request that are not included
	 *  the QueryBean query, the query is updated dynamically to include those filter
	 *  conditions.
	 * 
	 * @param service
	 * 				The service must not be null, and must reference an HTTP request.
	 * @param query
	 * 				Identifies the query to be run
	 * @param cacheType
	 * 				Controls caching per the CacheType enum
	 * @param updateOption
	 *          	Specifies whether or not the query in the QueryBean should be
	 *          	updated to use just subset of columns of the query results.
	 *          	0 - unchanged
	 *          	1 - check for a 'fields' HTTP parameter to further subset the results
	 *          	2 - use all HTTP parameters in the current HTTP request to determine
	 *          		which columns to use.
	 * @throws STParseException 
	 * @throws SparqlParseException 
	 * @throws InvalidDataTypeException 
	 * @throws SPARQLRuntimeException 
	 * @throws ModelHandleException 
	 * @throws InfoInsufficientException 
	 * @throws OauthHandleException 
	 * @throws IncongruentVariableException 
	 */
	public QueryRunner(BaseRestService service, QueryBean query, CachingType cacheType, int updateOption) 
				throws STParseException, SparqlParseException, InvalidDataTypeException, SPARQLRuntimeException,
				ModelHandleException, InfoInsufficientException, OauthHandleException, IncongruentVariableException
	{
		this.service = service;
		this.query = query;
		
		this.cacheType = cacheType;
		
		endpoint = query.getEndpoint();
	
		String pickerQueryIndicator = query.getResultLabel();
		configPickerQuery = (pickerQueryIndicator != null && pickerQueryIndicator.startsWith("ConfigurationPickerKind="));
		
		cacheTimeoutInSeconds = computeCacheTimout();	
		if (cacheTimeoutInSeconds == 0)
		    this.cacheType = CachingType.NoCaching;
		
		if ((this.cacheType == CachingType.DiskCaching) && (AppConfiguration.getInstance().useOnlyMemoryCaching()))
		    this.cacheType = CachingType.MemoryCaching;
		
        HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
		runtimeParams = request.getParameterMap();
	
		Utils.updateQueryBeanForTemplateInRuntime(query, runtimeParams);
		
		// get the query string, which might be dynamically modified
		queryString = Utils.updateDynamicallyFilteredQueryString(query, getUserRunningQuery(), runtimeParams);

		if (endpoint == null)
		{
			OauthHandleException oe = new OauthHandleException("ResultBaseService_Query_MissingEndpoint");
			logger.error(oe.getMessage());
			throw oe;
		}
		
		getConfigurationUriFromRequest(endpoint);
		
		// get the limit results parameters
		String limit = null;
		if (runtimeParams.get("limit") != null)
		{
			limit = runtimeParams.get("limit")[0];
			resultsLimit = Integer.parseInt(limit);		
		}
		else
			resultsLimit = Utils.getQueryResultsLimit(endpoint);	
	
		boolean queryModifiedForLimit = false;  // indicates if the queryString might need further modification for limit
		
		// if there is caching, compute the cache file name
		if (this.cacheType != CachingType.NoCaching)
			cacheFileName = computeCacheFileName(runtimeParams, updateOption);	
		
		// special case for config picker queries; we use caching (in memory) to prevent
		// repetitive queries when a config is selected, since there is an HTTP request
		// per selected component.  
		if (configPickerQuery)  
		{
			this.cacheType = CachingType.MemoryCaching;
			resultsLimit = -1;  // get the full cone
		}
				
		// dynamically update the query, to further subset the columns
		if (updateOption==1)  // check for 'fields' HTTP parameter
		{
			String fields = "";
			if (runtimeParams.get("fields") != null)
				fields = runtimeParams.get("fields")[0];
			if (fields != null && !fields.equals(""))	{ 
				queryString = Utils.modifyQueryForFields(query, fields, resultsLimit);
				queryModifiedForLimit = true;  // since the modifyQueryForFields takes care of the resultsLimit
			}
		}	// end of updateOption == 1
		else if (updateOption==2) {  // use all HTTP parameters to subset the query columns
			if (runtimeParams != null && runtimeParams.size() > 0)	{
				queryString = Utils.modifyQueryForHttpParameters(query, runtimeParams, resultsLimit);
				queryModifiedForLimit = true;  // since the Utils method above takes care of the resultsLimit
			}
		}

		// dynamically update the query, with the specified limit on number of results
		if (!queryModifiedForLimit && resultsLimit > 0)
			queryString = Utils.modifyQueryForLimitParameter(query, resultsLimit);				

	}	// end of constructor above


	public QueryRunner(BaseRestService service, String queryString, EndpointBean endpoint, CachingType cacheType, String uniqueName) throws OauthHandleException
	{
		this.service = service;
		this.queryString = queryString;
		this.cacheType = cacheType;
		this.endpoint = endpoint;
	
		cacheTimeoutInSeconds = computeCacheTimout();
        if (cacheTimeoutInSeconds == 0)
            this.cacheType = CachingType.NoCaching;	
		
		if (endpoint == null)
		{
			OauthHandleException oe = new OauthHandleException("ResultBaseService_Query_MissingEndpoint");
			logger.error(oe.getMessage());
			throw oe;
		}
		
		getConfigurationUriFromRequest(endpoint);

	
		// if there is caching, compute the cache file name
		if (this.cacheType != CachingType.NoCaching)
		{
			if (uniqueName != null)
			{
				StringBuilder fileName = new StringBuilder( "QueryResults_endpoint_"); 
				fileName.append(endpoint.getIndex()).append('_');
				fileName.append(uniqueName.replaceAll(REGEX_NORMALIZE_CHARS, ""));	
				cacheFileName =  fileName.toString();				
			}
		}
	}
	
	
	/**
	 * Removes cached Query results.  
	 */
	public void removeCachedResults() 
	{
		if (cacheFileName != null)
			QueryResultsCache.INSTANCE.removeCachedResults(cacheFileName);

	}
	
	
	/**
	 * Runs the query
	 * @return the query results; errors are caught and reflected within the results object
	 */
	public IQueryResults runQuery()
	{						
		IQueryResults results = null;
		
		boolean cacheResults = false;
		
		if (cacheFileName != null)
		{
			// pass in query.getModified(), to ensure that there are cache results invalidated when the query changes.
			Date queryModTime = null;
			if (query != null ) {					
				queryModTime = ( DatatypeConverter.parseDateTime(query.getModified())).getTime();
			}
			results = QueryResultsCache.INSTANCE.getCachedResults(cacheFileName, queryModTime);
		}
		
		if (results == null)
		{			
			String endpointURL = endpoint.getEndpointURL();
			
			try 
			{
				if ( (service != null) && (queryString != null) && (endpoint != null))
				{
					if ( (endpoint.getIsDataSourceSPARQL()) && (endpointURL.indexOf(LIMIT_PARAM) < 0))
					{
						boolean firstParam = (endpointURL.indexOf('?') < 0);
					    endpoint.setEndpointURL(endpointURL + (firstParam ? '?' : '&') + LIMIT_PARAM + resultsLimit);
					}
					
					Object rawResults = runQueryRaw();

					results = new QueryResults(rawResults, query, getConfigurationUri());
						
					cacheResults = (rawResults != null) && (cacheFileName != null);  // we can cache the rawResults
					if (cacheResults)
						results.prepareForCaching((cacheType==CachingType.DiskCaching) ? cacheFileName : null, resultsLimit);										
				}
			}
			catch (Exception e) 
			{
				cacheResults = false;  // don't cache exception results !									
				logger.error(e.getMessage(), e);
				// if there are some available results, close them
				if (results!=null)
					results.close();	// release any resources
					
				// Return the error as the result, since we might need to reflect it somewhere
				results = new QueryResults(e, query);				
			}
			finally
			{ 
			    endpoint.setEndpointURL(endpointURL);				    
			    
			    if (cacheResults)
			        QueryResultsCache.INSTANCE.putCachedResults(cacheFileName, results, cacheTimeoutInSeconds);
			    else if (cacheFileName != null)
			        QueryResultsCache.INSTANCE.putCachedResults(cacheFileName, null, 0);  // remove it 			   
			}
		}	// end of IF no cached results 
		
		// see if special logic is needed to process configurarion picker query return values...
		if (configPickerQuery)
		{
			results = filterConfigPickerResults(results);
		}

		return results;
	}
	
	
	/**
	 * Runs the query and returns its raw results.
	 * 
	 * @return the 'raw' query results;  the raw results are also utilized for caching.
	 * @throws Exception
	 */
	public Object runQueryRaw() throws Exception
	{
		Object rawResults = null;

		BaseQueryRunner runner = null;

		if ( DataSourceTypeRegistry.isSparqlDataSource(this.endpoint) )
		{
			runner = new SparqlQueryRunner(this.service, this.queryString, this.endpoint, getUserRunningQuery(), isTimeSeries());
		}
		else
		{
			runner = new SqlQueryRunner(this.service, this.queryString, this.endpoint, getUserRunningQuery(), this.resultsLimit);
		}

		if (runner != null)
		{
			if (endpoint.isConfigurationAware() && getConfigurationUri() != null)
				runner.setConfigurationUri(getConfigurationUri());
			rawResults = runner.runQuery();
		}

		return rawResults;
	}


	private boolean isTimeSeries()
	{
		if (this.query != null && this.query.getDataTypes() != null)
		{
			for (VariableBean var : this.query.getDataTypes())
			{
				if (var.getName().startsWith("METRICSVAR"))
					return true;
			}
		}	// end of IF query not null

		return false;
	}		// end of isTimeSeries


	private String computeCacheFileName(Map<String, String[]> runtimeParams, int updateOption) throws InvalidDataTypeException, SPARQLRuntimeException, ModelHandleException
	{
		String fileName = new String("QueryResults_query_");
		fileName = fileName + query.getIndex() + "_" + updateOption;
		
		StringBuilder paramBuilder = new StringBuilder();
		
		// check for runtime variables...  Template variables are handled specially, since we need the 'param' 
		List<TemplateVariableBean> templateParameters = query.getTemplateVariables();
		if (query.isTemplate() && (templateParameters != null))
		{
			Map<String, Object> parameterValues = Utils.getQueryParameterValues(query, runtimeParams);
			
			// Loop through the collected template variable values
			for (TemplateVariableBean tempParam : templateParameters)
			{
				Object o = (parameterValues.get(tempParam.getName()));
				String paramValue ;
				if (o != null)
					paramValue = o.toString().replaceAll(REGEX_NORMALIZE_CHARS, "");
				else
					paramValue = "x";
				
				paramBuilder.append('_').append(paramValue);
			}
		}
		
		
		Map<String, ArrayList<String>> varsFromParameterMap = Utils.getRuntimeVarsFromParameterMap(runtimeParams,true);
		
		// loop through the collected runtime variables and their values (parameteras)
		for (String var :  varsFromParameterMap.keySet())
		{
			paramBuilder.append(var);
			ArrayList <String> values = varsFromParameterMap.get(var);
			if (values != null)
			{
				paramBuilder.append("_");
				paramBuilder.append(StringUtils.join(values, "_"));				
			}
		}
		
		String[] runtimeParamsFields = runtimeParams.get("fields"); 
		if(runtimeParamsFields != null)
		{
			paramBuilder.append('_').append(runtimeParamsFields[0]);
		}	
		
		if (getConfigurationUri() != null)
		{
			paramBuilder.append('_').append(getConfigurationUri());			
		}
		
		UserAccountBean user = getUserRunningQuery();
		if(user != null)	
		{
			// account for the user's entitlement...   
			String userAccessContextDigest = user.getUserAccessContextDigest(endpoint.getIndex());
			if (userAccessContextDigest == null || userAccessContextDigest.length() == 0) {	// Try generating the access context digest
				IMetaModelManager manager = MetaModelManagerAccessor.getMetaModelManager();
				if (manager != null) {
					manager.cacheEndpointUserAccessContextDigest(com.ibm.team.integration.reporting.model.utils.Utils.indexToEndpointUrl(endpoint.getIndex()), user, service);
					userAccessContextDigest = user.getUserAccessContextDigest(endpoint.getIndex());
				}
			}
		    if (userAccessContextDigest == null || userAccessContextDigest.length() == 0)
				paramBuilder.append('_').append(user.getUserURL());
		    else 
				paramBuilder.append('_').append(userAccessContextDigest);
		}
			
		if (null!=query.getQueryString()) {
			  paramBuilder.append("_").append(query.getQueryString());
		}
		
		// include the limit, so we don't use a cached one if a different limit is there...
		paramBuilder.append("_").append(resultsLimit);
		
		if(paramBuilder.length() > 0)
		{
			fileName += "_" + DigestUtils.md5Hex(paramBuilder.toString());			
		}		

		return fileName.toString();
	}


    private int computeCacheTimout()
    {
        boolean isLqe = "ds.sparql.lqe".equals(endpoint.getDataSourceType()); 

        int timeout = 0;
        if (isLqe)
        {
            timeout = (configPickerQuery) ? AppConfiguration.getInstance().getQueryResultsTimeoutConfig() :
                                            AppConfiguration.getInstance().getQueryResultsTimeoutLQE();
        }
        else    // DW data source
        {
            timeout =  AppConfiguration.getInstance().getQueryResultsTimeoutDW();
        }
        
        return timeout;
    }
	
	
    @Override
	public String toString()
	{
	    StringBuilder theString = new StringBuilder("QueryRunner: query # ");
	    String queryIndex = (query != null) ? Integer.toString(query.getIndex()) : "<internal>";
	    theString.append(queryIndex);
	    theString.append("  cacheType=").append(cacheType.name());
	    if (cacheFileName != null)
	        theString.append("  cache file=").append(cacheFileName);
	    
	    return theString.toString();
	}
	
	
	
	private UserAccountBean getUserRunningQuery() 
	{
		if(userRunningQuery == null)
		{
			HttpRequest request = service.getHttpRequest();
			if (request != null)
			{
				try
				{
					userRunningQuery = HttpUtil.getUserAccountFromRequest(request);
				}
				catch (Exception e)
				{
					logger.error(e);
				}
			}
			
			if(userRunningQuery == null)
			{
				HttpContext preContext = ThreadContext.get();
				try
				{
					HttpContext context = new BasicHttpContext();
					ThreadContext.set(context);
					
					if(endpoint != null && endpoint.isOauth_enabled())
					{
						// Use the oauth API to obtain the user 
				    	HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
				    	
			    		String jtsDiscoveryURL = endpoint.getServiceDiscoveryURL();
			    		OAuthConsumerProperties endpointConsumer = new OAuthConsumerProperties (
			    				endpoint.getConsumerKey(), endpoint.getConsumerSecret());
		    			userRunningQuery = AuthenticationUtil.getUserAccount(servletRequest, jtsDiscoveryURL, endpointConsumer);					
					}

					if(userRunningQuery == null)
					{			
						// try to use the WhoAmIService to find out the user from the current user request...
						HttpResponse response = service.getHttpResponse();
						WhoAmIService whoAmIService = new WhoAmIService();
						if(request != null && response != null)
						{
							whoAmIService.service(null, request, response);
							userRunningQuery = whoAmIService.getUserAccount(request, response);
						}
					}
				}
				catch(Exception e)
				{
					logger.error(e);
				}
				finally
				{
					ThreadContext.set(preContext);
				}
			}
		}
		
		return userRunningQuery;
	}

	
	private void setConfigurationUri(String configurationUri)
	{
		this.configurationUri = configurationUri;
	}
	
	
	private String getConfigurationUri()
	{
		return this.configurationUri;
	}
	
	
	/**
	 * Check if there is a Configuration-Context header on the current request, or an oslc_config.context parameter,
	 * indicating that there is an underlying configuration specified for this dashboard request.
	 * If there is one such header, the value of the header is stashed away within this runner in the 
	 * Configuration-Context header format (which also matches the oslc_config.context URL parameter value).
	 * 
	 * If the dataSource is configuration aware but no Configuration URI is specified, try to see if there is
	 * a paired data source for this endpoint, and, if there is, use that paired endpoint instead.
	 * 
	 * @param dataSource
	 *            the dataSource to verify whether or not it should have an assoicated Configuration-Context header
	 */
	private void getConfigurationUriFromRequest(EndpointBean dataSource)
	{
		if (dataSource.isConfigurationAware())  
		{
			HttpRequest request = this.service.getHttpRequest();  // service BaseRestService should have set this already
			Header header = request.getFirstHeader("Configuration-Context");
			if (header != null)
				setConfigurationUri(header.getValue());

			ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
			HttpServletRequest servletRequest = (servletThreadContext != null) ? servletThreadContext.getServletRequest() : null;
			if (servletRequest != null)
			{
				@SuppressWarnings("unchecked")
				Map<String, String[]> params = servletRequest.getParameterMap();
				String[] configParam = params.get("oslc_config.context");
				if (configParam != null && configParam.length > 0)
				{
					setConfigurationUri(configParam[0]);
				}
			}

			boolean lqeRequiresConfiguration = true;  // we should check if all LQE's for now or just a few...!			
			if (lqeRequiresConfiguration)
			{
				if (getConfigurationUri() == null)
				{
					// Check if the is a paired QE endpoint
					EndpointBean nonConfigDataSource = ConfigurationUtil.getPairedDataSource(this.endpoint);
					if (nonConfigDataSource != null)
					{
						this.endpoint = nonConfigDataSource;  // re-map to the other peer dataSource
					}
				}
			}
		}	// end of IF dataSource configuration aware
	}
	
	
	/**
	 * For config picker queries, the results are filtered by the selected projects and components,
	 * and user-created config contexts (those having a config owner) are removed from the results.
	 * 
	 * @param initialResults
	 *            the initial query results
	 * @return the config picker results that are applicable to the users
	 */
	private IQueryResults filterConfigPickerResults(IQueryResults initialResults)
	{
		IQueryResults filteredResults = initialResults;

        HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        Locale locale = servletRequest.getLocale();
		
		Set<String> selectedProjects = new HashSet<String>();
		Set<String> selectedComponents = new HashSet<String>();

		
		getSelectedProjectsAndComponents(selectedProjects, selectedComponents);
		
		boolean addGCProjects = true;
		Map<String, IProject> userProjects = null;
		
		UserAccountBean user = getUserRunningQuery();
		EndpointBean configDataSource = ConfigurationUtil.getPairedDataSource(this.endpoint);
		if (user != null && user.getUserProjects(configDataSource.getIndex()) != null)
		{
			userProjects = new HashMap<String, IProject>();
			for (IProject project : user.getUserProjects(configDataSource.getIndex()))
			{
				userProjects.put(project.getId(), project);
			}
		}
		
		if (selectedProjects.size() == 0 && userProjects != null)  // no filtered projects selected
		{
			for (IProject project : userProjects.values())
			{
				if (project.getConfigSupport() == IProject.ConfigSupport.Config || project.getConfigSupport() == IProject.ConfigSupport.Compatible)
				{
					selectedProjects.add(project.getId());
				}
			}
			addGCProjects = false;
		}

		if (selectedProjects.size() > 0)
		{
			// only the projects known for this user are applicable
			if (userProjects != null)
			{
				selectedProjects.retainAll(userProjects.keySet());
			}

			// General Config projects that span across multiple projects should never be filtered
			// but we don't want to open them up for all users if they aren't already there, so
			// let's make sure they are part of the applicable project list first
			if (userProjects != null && addGCProjects)
			{
				for (IProject project : userProjects.values())
				{
					if (project.getProjectTypes().contains(QueryBuilderConstants.PROJECT_TYPE_GC))
					{
						selectedProjects.add(project.getId());
					}
				}
			}
			
			// need to account for cases whether projectUri is not there...
			selectedProjects.add("IS_NULL");
			String[] selectedProjectArgs = new String[selectedProjects.size()];
			selectedProjects.toArray(selectedProjectArgs);
			filteredResults = filteredResults.filter("projectUri", selectedProjectArgs);
		}

		if (selectedComponents.size() > 0)
		{
			// need to account for cases whether componentUri is not there...
			selectedComponents.add("IS_NULL");
			String[] selectedComponentsArgs = new String[selectedComponents.size()];
			selectedComponents.toArray(selectedComponentsArgs);

			

			filteredResults = filteredResults.filter("componentUri", bIsNotOpFilterSelected, selectedComponentsArgs);
		}
		
		if (userProjects != null)
		{
			String userId = null;
			if (user != null && user.getUserMbox() != null)
				userId = "mailto:" + user.getUserMbox();
			try {
				QueryResults newFilteredResults = new QueryResults(null, query, getConfigurationUri());
				newFilteredResults.prepareForCaching(null, resultsLimit);
				Iterator<IQueryResults.QueryResultsEntry> resultsIter = filteredResults.iterator();
				while(resultsIter.hasNext())
				{
					IQueryResults.QueryResultsEntry oneResult = resultsIter.next();
					String projectName = oneResult.get("project");
					String projectUri = oneResult.get("projectUri");
					String configOwner = oneResult.get("config_owner");
					String configName = oneResult.get("config_title");
					String configUri = oneResult.get("config");
					if (projectName != null &&  projectUri != null && configName != null)
					{
						// replace the project name suffix of the config title with the localized project name
						
				        IProject project = userProjects.get(projectUri);
				        if (project != null && project.getName().equals(projectName))
				        {
				        	if (configName.endsWith(projectName))
				        	{
				        		int index = configName.lastIndexOf(projectName);
				        		projectName = project.getDisplayName(locale);
				        		configName = configName.substring(0, index) + projectName;
				        	}
				        }
					}
					
					// Non-user created configs should not have "config_owner" (User) URL
					// so those probably are ok to include otherwise
					if (configOwner == null || configOwner.isEmpty())
					{
						IQueryResults.QueryResultsEntry newResult = new IQueryResults.QueryResultsEntry();
						newResult.put("config", configUri);
						newResult.put("config_title", configName);
						newFilteredResults.memoryCache.add(newResult);
					}
				}
				
				filteredResults = newFilteredResults;
			}
			catch (Exception e)
			{
			}
		}
		
		return filteredResults;
	}



	private void getSelectedProjectsAndComponents(Set<String> selectedProjects, Set<String> selectedComponents) 
	{
		String numProjectsString = HttpUtil.getParameter(runtimeParams, "numProjects");
		String numComponentsString = HttpUtil.getParameter(runtimeParams, "numComponents");
		String isNotFilterOpString = HttpUtil.getParameter(runtimeParams, "isNotOperator");
		if (isNotFilterOpString != null)
			bIsNotOpFilterSelected =  (isNotFilterOpString.equals("true"));
		
		int numProjects = 0;
		int numComponents = 0;
		
		if (numProjectsString != null)
			numProjects = Integer.valueOf(numProjectsString);
		if (numComponentsString != null)
			numComponents = Integer.valueOf(numComponentsString);
		
		if (numProjects > 0)
		{
			for (int i = 0; i < numProjects; i++)
			{
				String project = HttpUtil.getParameter(runtimeParams, "p"+ i);
				selectedProjects.add(project);
			}
		}
		
		if (numComponents > 0)
		{
			for (int i=0; i< numComponents; i++)
			{
				String component = HttpUtil.getParameter(runtimeParams, "comp"+ i);
				if (component != null && component.length() > 0)
					selectedComponents.add(component);
			}
		}	
	}
	
}	// end of class QueryRunner
