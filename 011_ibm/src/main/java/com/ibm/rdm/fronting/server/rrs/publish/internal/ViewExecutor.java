/*
 * Turns one or more saved views into a list of resource ids (slugs) for publishing. For each view
 * URI, a GET command fetches the view definition. The definition is then POSTed back to the views
 * endpoint with execute=true, and every page of results is collected. Shared state ties the steps
 * together: executeViews records the current view URL in viewUri for the configuration lookup in
 * getViewResults, and setDontVersion must be called before execution to take effect.
 * returnedPartialResults becomes true when any page comes back as 206 Partial Content and stays
 * true for the life of the instance.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.utils.ReportingConfiguration;
import com.ibm.rdm.fronting.server.rrs.views.ViewGetRequest;
import com.ibm.rdm.fronting.server.rrs.views.ViewPostRequest;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class ViewExecutor
{
	private final IInternalDomainService domainService;
	private final PubResourceContext context;
	/**
	 * Fronting URL of the view executeViews is handling, read by getViewResults when resolving a
	 * working configuration; stays null if only the content-based getResourceIds is ever called.
	 */
	private String viewUri = null;
	private boolean isDontVersion = false;
	/**
	 * Never reset, so it reports partial content from any earlier call on this instance.
	 */
	private boolean returnedPartialResults = false;
	
	public ViewExecutor(IInternalDomainService domainService, PubResourceContext context)
	{
		this.domainService = domainService;
		this.context = context;
	}
	
	/**
	 * Return a list of resource ids that match the views.
	 * 
	 * @param viewIds the view URLs
	 * @param addResourceIds resource ids to include in the list
	 * @param removeResourceIds resource ids to exclude from the list
	 * @return a list of resource ids that match the views.
	 * @throws Exception
	 */
	public List<String> getResourceIds(String[] viewIds, String[] addResourceIds, String[] removeResourceIds) throws Exception
	{
		// Results from all views are concatenated in input order; duplicates across views are
		// kept.
		List<String> resourceIds = executeViews(viewIds, context);		
		resourceIds = addAndRemoveIds(resourceIds, addResourceIds, removeResourceIds);
		return resourceIds;
	}
	
	/**
	 * Return a comma separated list of resource ids that match the views.
	 * 
	 * @param viewIds the view URLs
	 * @param addResourceIds resource ids to include in the list
	 * @param removeResourceIds resource ids to exclude from the list
	 * @return a comma separated list of resource ids 
	 * @throws Exception
	 */
	public String getCSVResourceIds(String[] viewIds, String[] addResourceIds, String[] removeResourceIds) throws Exception
	{
		List<String> resourceIds = getResourceIds(viewIds, addResourceIds, removeResourceIds);
		return toCSV(resourceIds);
	}
	
	/**
	 * Runs caller-supplied view content directly without fetching a view definition, so viewUri
	 * keeps whatever an earlier executeViews call left, or null.
	 */
	public String getResourceIds(String resourceContext, String viewContent, String[] addResourceIds, String[] removeResourceIds) throws Exception
	{
		List<String> resourceIds = executeView(resourceContext, viewContent);
		resourceIds = addAndRemoveIds(resourceIds, addResourceIds, removeResourceIds);
		return toCSV(resourceIds);
	}
	
	public void setDontVersion(boolean isDontVersion){
		this.isDontVersion = isDontVersion;
	}
	
	/**
	 * Blank or null ids are skipped, e.g. ["a", "", "b"] gives "a,b"; an empty or all-blank list
	 * gives "".
	 */
	private static String toCSV(List<String> resourceIds)
	{
		StringBuilder stringBuilder = new StringBuilder();
		
        for (String resourceId : resourceIds) 
        {
           if(CharUtil.isNullOrBlank(resourceId)) {
        	   continue;
           }
        	
           stringBuilder.append(resourceId);
           stringBuilder.append(",");
        }
       
        // Removing the last comma character
        if ((stringBuilder.toString()).endsWith(","))
        {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
	}
	
    /**
     * Ids from each view are appended in turn; a view that is gone or not found is skipped, while
     * any other RRSException is logged and rethrown, losing the ids gathered so far.
     */
    private List<String> executeViews(String[] viewURIs, PubResourceContext pubResourceContext) throws Exception 
    {
        List<String> resourceIds = new ArrayList<String>();
        for (String uri : viewURIs) 
        {
            String url = RRCConstants.Service.Views.getFrontingUrl(uri);
            viewUri = url;
            // A project URL on the request scope takes priority; the lookup from the resource
            // below runs only when it is absent.
            String resourceContext = context.getRequestScope().getProjectURL();
            if(resourceContext == null)
            {
            	String resourceUrl = url;
            	// For a "module_" view id, the remainder is treated as a resource URI, and the
            	// project is found from that resource instead of from the view URL.
            	if(uri.startsWith("module_"))
            	{
            		String resourceUri = 
	            		uri.substring("module_".length());
            		resourceUrl = RRCConstants.Service.Resources.getFrontingUrl(resourceUri);
            	}
            	resourceContext = pubResourceContext.getResourceProject(resourceUrl);
            }           
            
            ReportingConfiguration config = pubResourceContext.getConfiguration();            
            
            // Without a project, the view is skipped only under the default global configuration;
            // otherwise it still runs with a null project context.
            if (resourceContext == null) {
				PublishService.logger.warn("Could not find the project area for "+url);
                if (config.isGlobalDefault()) {
                    continue;
                }
            }
           
            CoreParams coreParams = new CoreParams().setProjectContext(resourceContext).setPreauthorizedUser();
            String componentURL = pubResourceContext.getRequestScope().getComponentURI();
            coreParams.setComponent(componentURL);            
            // The conversion comes after coreParams is built, so the GET uses the original project
            // context while the view execution below uses the converted one.
            resourceContext = PublishServiceUtil.convertToComponentProjectURLFromJTSProjectArea(resourceContext, componentURL);
            // A GET on the view URL whose response body is the view definition passed to
            // executeView.
            InternalHttpExecutionContext getContext = FakeContext.fakeContext(coreParams, HttpConstants.HttpMethod.GET.toString(), url);
            try 
            {
            	IRRSServiceCommand command = ViewGetRequest.create(getContext, domainService);   
        		ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance().getService(ICommandRunnerService.class);
        		commandRunner.runCommand(command);
                          
                HttpEntity httpEntity = getContext.getResponse().getEntity();
                List<String> results = executeView(resourceContext, StreamUtil.readStream(httpEntity.getContent()));
                resourceIds.addAll(results);
            }
            catch (GoneException ge)
            {
            	continue;
            }
            catch (NotFoundException e)
            {
            	continue;
            }
            catch (RRSException e) {
                PublishService.logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
        }
        return resourceIds;
    }

    /**
     * Builds the execution URL with page size 15000, page 1 and count=true, then appends the
     * incoming request's query string if it has one, e.g. query "x=1" yields "...&page=1&x=1".
     */
    private List<String> executeView(String resourceContext, String viewContent) throws Exception 
    {
        URLDisector requestUrl = new URLDisector(context.getExecutionContext().getRequest());
        String query = requestUrl.getQuery();
        String url = Config.getInstance().getRDMFrontSideURL()+"/" 
    	             + "views"
    	             + "?execute=true&fullObject=false&size=15000&count=true&page=1"
    	             +(query != null && !query.isEmpty()?"&"+query:"");
        
        QueryResults queryResults = getViewResults(resourceContext, url, viewContent);
        URLDisector nextPageUrl = null;
        List<String> resourceIds = new ArrayList<String>();
        // Follows next-page URLs until a page has none; each result's R1 binding URI is reduced to
        // its slug before being added.
        while (queryResults != null) {
            for (Result result : queryResults.getResults()) {
                Binding binding = 
                    result.getBindingByName("R1");
                String resourceUri = binding.getUri();
                resourceUri = PublishServiceUtil.getSlug(resourceUri);
                resourceIds.add(resourceUri);
            }        
            if (queryResults.getNextPageUrl() != null) {
                nextPageUrl = new URLDisector(queryResults.getNextPageUrl());
                queryResults = getViewResults(resourceContext, nextPageUrl.toString(true, true), viewContent);
            }
            else {
                queryResults = null;
            }
        }
        return resourceIds;
    }

    /**
     * Sets up the request scope's RestParams as a POST of the view content to the given URL, adds
     * configuration, project and component for an explicit global configuration, then runs the
     * command and parses the response as query results.
     */
    protected QueryResults getViewResults(String resourceContext, String url, String viewContent) 
        throws Exception 
    {    		    		
    	RestParams params = context.getRequestScope().getRestParams();
    	params.setMethod("POST");
    	params.setURI(url);
    	params.setDontVersion(isDontVersion);;
    	params.setStream(StreamUtil.stringToUTFByteStream(viewContent));
    	
        if (context.getRequestScope().getConfiguration().isGlobal() && !context.getRequestScope().getConfiguration().isGlobalDefault()) {
            
            /*
             * Only attempt to apply a configuration to the view 
             * if the configuration is explicitly set and NOT the default
             * gc.
             */
            String uri = context.getExecutionContext().getRequest().getRequestLine().getUri();
            // The working configuration comes from the incoming request URI together with viewUri;
            // if none is found, the existing configuration URI is left as is.
            String configUri = PublishServiceUtil.getWorkingConfigurationForViewRequest(context.getRequestScope(), uri, viewUri);
            if (configUri != null){
                params.setConfigurationUri(configUri);
            }
            
            // An existing project context is kept; resourceContext is only a fallback.
            if(CharUtil.isNullOrBlank(params.getProjectContext())){
                params.setProjectContext(resourceContext);
            }
                        
            /*
             * Take the component from the component project URI, or else
             * look it up from the configuration.
             */
            if(CharUtil.isNullOrBlank(params.getComponent())) {
            	// A component project URI carries its component directly; otherwise the component
            	// is looked up from the configuration URI, and a NotFoundException is only logged,
            	// so execution goes on without a component.
            	if(ComponentProjectUris.isComponentProjectUri(resourceContext)){
            		params.setComponent(ComponentProjectUris.componentResourceUriFromComponentProjectUri(resourceContext));
            	}else{
            		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
            		try{
	            		String component = configurationCacheService.getComponent(params.getConfigurationUri());
	            		params.setComponent(component);
            		}catch(NotFoundException nfe){
            			PublishService.logger.warn("Unable to set component on configuration "+params.getGlobalConfigurationUri());
            			PublishService.logger.warn(nfe.getMessage());
            		}
            	}
            }
            
        }
    	
    	FakeContext newContext = FakeContext.fakeContext(params);
        IRRSServiceCommand command = ViewPostRequest.create(newContext, domainService);
        ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance().getService(ICommandRunnerService.class);
		commandRunner.runCommand(command);
        // Only 206 sets the flag; other statuses leave it as it was.
        if(newContext.getResponse().getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT)
        {
        	returnedPartialResults = true;
        }
        QueryResultsParser qrp = new QueryResultsParser(newContext.getResponse().getEntity().getContent());
        return qrp.getQueryResults();
    }
      
    /**
     * Mutates and returns the same list; null arrays are skipped. Additions go to the end, and
     * List.remove(Object) drops only the first match, e.g. [a, b, a] with remove {a} becomes [b,
     * a].
     */
    private static List<String> addAndRemoveIds(List<String> resourceIds, String[]addResourceIds, String[] removeResourceIds) {   	
    	if(addResourceIds != null){
        	for(String resourceId: addResourceIds) {
        		resourceIds.add(resourceId);
        	}
       }
    	
    	if(removeResourceIds != null){
           	for(String resourceId: removeResourceIds) {
           		resourceIds.remove(resourceId);
           	}
           	return resourceIds;
        }
    	
    	return resourceIds;
    }
   
	/**
	 * True if any page of any execution on this instance so far returned 206.
	 */
	public boolean getReturnedPartialResults()
	{
		return returnedPartialResults;
	}        
	
}
