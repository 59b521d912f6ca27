package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.views.ViewGetRequest;
import com.ibm.rdm.fronting.server.rrs.views.ViewPostRequest;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Resolves the View Ids to Resource Ids
 */
public class ViewExecutor {

	private final IInternalDomainService domainService;
	private InternalHttpExecutionContext context;

	public ViewExecutor(IInternalDomainService domainService, InternalHttpExecutionContext context)
	{
		this.domainService = domainService;
		this.context = context;
	}

	
	/**
	 * Resolves multiple view ids in the baseline. The List of resources ids obtained by executing each view, are
	 * then subjected to addition of Resource Ids from addResourceIds and removal of Resource Ids from removeResourceIds
	 * 
	 * @param viewIds - Array of View Ids which needs to be resolved
	 * @param baselineId - The baseline in which needs to be resolved
	 * @param addResourceIds - The Resource Ids which needs to be added along with the results of the view executions
	 * @param removeResourceIds - The Resource Ids which needs to be removed from the results of the view executions
	 * @return - Complete Comma separated list of the resolved Resource Ids 
	 * @throws Exception
	 */
	public String getResourceIds(String[] viewIds, String baselineId, String[] addResourceIds, String[] removeResourceIds) throws Exception
	{
		List<String> resourceIds = executeViews(viewIds, baselineId);
		resourceIds = addAndRemoveIds(resourceIds, addResourceIds, removeResourceIds);
		return toCSV(resourceIds);
	}
	
	
	/**
	 * Resolves a given view content in a baseline. The List of resources ids obtained by executing this view, is
	 * then subjected to addition of Resource Ids from addResourceIds and removal of Resource Ids from removeResourceIds
	 * 
	 * @param resourceContext - The project context in which the view is executed
	 * @param baselineId - The baseline in which needs to be resolved
	 * @param viewContent - The content of the view to be resolved
	 * @param addResourceIds - The Resource Ids which needs to be added along with the results of the view execution
	 * @param removeResourceIds - The Resource Ids which needs to be removed from the results of the view execution
	 * @return - Complete Comma separated list of the resolved Resource Ids
	 * @throws Exception
	 */
	public String getResourceIds(String resourceContext, String baselineId, String viewContent, String[] addResourceIds, String[] removeResourceIds) throws Exception
	{
		List<String> resourceIds = executeView(this.context.getOauthToken(), resourceContext, baselineId, viewContent);
		resourceIds = addAndRemoveIds(resourceIds, addResourceIds, removeResourceIds);
		return toCSV(resourceIds);
	}


	/**
	 * An empty list yields an empty string.
	 */
	private String toCSV(List<String> resourceIds) {
		StringBuilder strBuilder = new StringBuilder();
		
		for (String resourceId : resourceIds) {
			strBuilder.append(resourceId);
			strBuilder.append(",");
		}
		
		if (strBuilder.toString().endsWith(",")){
			strBuilder.deleteCharAt(strBuilder.length()-1);
		}
		
		return strBuilder.toString();
	}
	
	 
	/**
	 * Each view is fetched by GET and its content is then executed by POST. A view answering 404
	 * or 410 is skipped, and any other RRSException is rethrown, which aborts the remaining views.
	 */
	private List<String> executeViews(String[] viewURIs, String baselineId) throws Exception
	{
		
		List<String> resourceIds = new ArrayList<String>();
		for (String uri : viewURIs) {
			String url = Config.getInstance().getRDMFrontSideURL() + "/" + "views" + "/" +uri;
			String resourceContext = this.context.getProjectContext();
			// Without a project context on the caller, the project is looked up separately for
			// each view URL.
			if (resourceContext == null) {
				resourceContext = ((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class)).getProjectForResource(url, this.context);
			}
			InternalHttpExecutionContext getContext = FakeContext.fakeContext(new CoreParams().setProjectContext(resourceContext).setOauthToken(this.context.getOauthToken())
			      , HttpConstants.HttpMethod.GET.toString(), url);
			
			try {
				IRRSServiceCommand viewGetCommand = ViewGetRequest.create(getContext, this.domainService);
				ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance().getService(ICommandRunnerService.class);
				commandRunner.runCommand(viewGetCommand);
				HttpEntity httpEntity = getContext.getResponse().getEntity();
				
				List<String> results = executeView(getContext.getOauthToken() , resourceContext, baselineId, StreamUtil.readStream(httpEntity.getContent()));
				resourceIds.addAll(results);
			} catch (RRSException e) {
				// if view is not found it should be ignored
				if (404 == e.getResponse().getStatusLine().getStatusCode() ||
						410 == e.getResponse().getStatusLine().getStatusCode())
				{
					//Ignore the view as it does not exist anymore
				}else
				{
					throw e;
				}
			} 
		
		}
		return resourceIds;
	}
	
	
	private List<String> executeView(OAuthAccessToken oAuthAccessToken, String resourceContext, String baselineId, String viewContent) throws Exception
	{
		
		// The first request asks for page 1 with up to 15000 results; later pages use the server's
		// next-page URL instead.
		String url = Config.getInstance().getRDMFrontSideURL() + "/" + "views" + "?execute=true&fullObject=false&size=15000&count=true&page=1";
		
		if(baselineId != null)
		{
			String baselineURI = Config.getInstance().getJFSBaselinesUrl() + "/" + baselineId;
			// This is stored on the shared context so getViewResults copies it to every page
			// request. Nothing removes it, so later calls on this executor still carry it even
			// with a null baselineId.
			this.context.putObject("BASELINE_CONTEXT", baselineURI);
			url = url + "&baseline=" + URLEncoder.encode(baselineURI, "UTF-8");
		}
		
		QueryResults queryResults = getViewResults(oAuthAccessToken , resourceContext, url, viewContent);
		URLDisector urlDisector = null;
		List<String> resourceIds = new ArrayList<String>();
		// Follows next-page links until the server reports none. Each page's ids are appended in
		// order, and duplicates are kept.
		while(queryResults != null)
		{
			for (Result result : queryResults.getResults()) {
				Binding r1Binding = result.getBindingByName("R1");
				// Only the last path segment of the R1 binding is kept as the id, e.g.
				// ".../resources/_abc" becomes "_abc".
				String href = r1Binding.getUri();
				href = href.substring(href.lastIndexOf('/') +1);
				resourceIds.add(href);
			}
			
			if (queryResults.getNextPageUrl() != null)
			{
				urlDisector = new URLDisector(queryResults.getNextPageUrl());
				// rebuild the query, dropping null-valued params
				queryResults = getViewResults(oAuthAccessToken, resourceContext, urlDisector.toString(true, true), viewContent);
				
			}else
			{
				queryResults = null;
			}
		}
		
		return resourceIds;
	}


	@SuppressWarnings("deprecation")
	protected QueryResults getViewResults(OAuthAccessToken accessToken, String resourceContext, String url,
			String viewContent) throws Exception {
		RestParams restParams = new RestParams();
		restParams.setProjectContext(resourceContext);
		restParams.setOauthToken(accessToken);
		restParams.setMethod("POST");
		restParams.setURI(url);
		restParams.setStream(StreamUtil.stringToUTFByteStream(viewContent));
		// Each POST runs in its own fake context, so its response does not overwrite the caller's.
		InternalHttpExecutionContext newContext = FakeContext.fakeContext(restParams);
		//Carrying of the baseline context
		if (this.context.getObject("BASELINE_CONTEXT") != null) {
			newContext.putObject("BASELINE_CONTEXT", this.context.getObject("BASELINE_CONTEXT"));
		}
		
		IRRSServiceCommand viewPostCommand = ViewPostRequest.create(newContext, this.domainService);
		ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance().getService(ICommandRunnerService.class);
		commandRunner.runCommand(viewPostCommand);
		QueryResultsParser qrp = new QueryResultsParser(newContext.getResponse().getEntity().getContent());
		QueryResults queryResults = qrp.getQueryResults();
		return queryResults;
	}


	/**
	 * Mutates and returns the given list. Additions happen before removals, so an id present in
	 * both arrays is removed. List.remove drops only the first occurrence, so an id present twice
	 * keeps one copy.
	 */
	private List<String> addAndRemoveIds(List<String> resourceIds,
			String[] addResourceIds, String[] removeResourceIds) {
			if(addResourceIds != null) {
			for (String resourceId : addResourceIds) {
				resourceIds.add(resourceId);
			}
		}
		if(removeResourceIds !=null) {
			for (String resourceId : removeResourceIds) {
				resourceIds.remove(resourceId);
				}
		
		} 
		
		return resourceIds;
	}
}
