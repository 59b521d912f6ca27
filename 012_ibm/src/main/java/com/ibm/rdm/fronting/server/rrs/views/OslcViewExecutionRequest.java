/*
 * Turns an OSLC query request into a grid view, runs it and writes the rows with an OSLC results
 * writer. The create factory gives back an instance only when the request has an OSLC header of at
 * least version 2.0; ViewQueryRequest.create makes the opposite choice on the same check. execute
 * builds the view from the REST parameters through createViewFromOslcQuery, which stores the
 * OslcQueryToRql converter in a field. getViewQueryResultsWriter later reads select parameters
 * from that converter, so it relies on execute having built the view first.
 */
package com.ibm.rdm.fronting.server.rrs.views;

import com.google.common.collect.ListMultimap;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.ViewQueryResultsWriterExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.oslc.OslcViewQueryResultsWriter;
import com.ibm.rdm.fronting.server.util.OSLCRequestUtil;
import com.ibm.rdm.oslc.query.rql.OslcQueryToRql;
import com.ibm.rdm.rql.expr.RqlQuery;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * Supports creating the RRS view 
 * that will be used to execute an OSLC Query.
 * 
 *
 */
public class OslcViewExecutionRequest extends ViewExecutionRequest{
	

	/**
	 * Version floor passed to the header check; a request below it makes create return null.
	 */
	private static final double MINIMUM_SUPPORTED_OSLC_VERSION = 2.0;
	
	/**
	 * Row count per page when paging is switched on without an explicit oslc.pageSize.
	 */
	private static final int DEFAULT_PAGE_SIZE = 25;			
	private static final String OSLC_PAGING = "oslc.paging";
	private static final String OSLC_PAGE_SIZE = "oslc.pageSize";
	private static final String PAGE = "page";
	private static final String PAGENO = "pageno";
	private static final String BASE_URI = "baseUri";

	private static Log logger = LogFactory.getLog(OslcViewExecutionRequest.class);
	
	/**
	 * Null until createViewFromOslcQuery(RestParams) runs during execute.
	 */
	private OslcQueryToRql oslcQueryToRql;
	
	protected OslcViewExecutionRequest(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		super(context);
	}

	/**
	 * Returning null leaves the request to another command, such as ViewQueryRequest, whose
	 * factory accepts exactly the requests rejected here.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		boolean oslcHeader = hasValidOslcHeader(context);		
		if(oslcHeader){
			return new OslcViewExecutionRequest(context, domainService);
		}
		
		return null;
	}	
	
	public static boolean isOslcExecutionRequest(InternalHttpExecutionContext context){
		return OSLCRequestUtil.isOslcExecutionRequest(context);
	}
	
	
	public static boolean hasValidOslcHeader(InternalHttpExecutionContext context){
		return OSLCRequestUtil.hasValidOslcHeader(context, MINIMUM_SUPPORTED_OSLC_VERSION);
	}

	
	@Override
	protected void validate() throws Exception {
	}

	/**
	 * The OSLC query is processed as the context is built up from the parameters
	 */
	@Override
	protected void execute() throws Exception {
		long startTime = System.currentTimeMillis();
		View view = createViewFromOslcQuery(getContext().getRestParams());
		executeView(getContext(), view);
		
		
		if (logger.isDebugEnabled()) {
			long latency = System.currentTimeMillis() - startTime;
			// The elapsed time is only worked out and logged when debug logging is on.
			logger.debug(NLS.bind("CRRRS4100I  View execution took: {0}ms", latency));
		}		
	}
	
	@Override
	protected ViewQueryResultsWriterExecutor.ViewQueryResultsWriter getViewQueryResultsWriter(View view) {
		
		// Without a context the writer gets a null request URI instead of failing here.
		String requestUri = getContext() == null ? null : RequestUtils.getRequestLineURI(getContext().getRequest());
		
		GridView gridView = (GridView)view;
		RqlQuery oslcQuery = gridView.getRowQuery();
		oslcQuery.getSelect();
		
		// These are the select parameters of the query that execute parsed, mapped onto internal
		// property names.
		List<String> selectParams = oslcQueryToRql.getSelectParamsMappedToInternalProperties();
		ViewQueryResultsWriterExecutor.ViewQueryResultsWriter viewQueryResultsFeedWriter = new OslcViewQueryResultsWriter(selectParams, requestUri);

		return viewQueryResultsFeedWriter;		
	}


    
    /**
     * Create the context (ie, GridView) from the OSLC query
     */
    private View createViewFromOslcQuery(RestParams context) {        
    	
    	// defer parsing of query to OslcQueryToRql
    	boolean isQueryBaseUrl = true;
    	// The base URL defaults to the request's own base URI. The first value of a baseUri
    	// parameter replaces it, and isQueryBaseUrl then records that it did not come from the
    	// request.
    	String baseUrl = RequestUtils.getBaseUri(context.getURI(), false);
    	ListMultimap<String, String> params = context.getURI().getAllParams();
    	if(params.containsKey(BASE_URI)){
    		List<String> baseUriParamValues = params.get(BASE_URI);
    		if(baseUriParamValues.size() > 0){
    			baseUrl = baseUriParamValues.get(0);
    			isQueryBaseUrl = false;
    		}
    	}
    
    	oslcQueryToRql = new OslcQueryToRql(params, baseUrl, isQueryBaseUrl);
    	
    	View view = createViewFromOslcQuery(oslcQueryToRql);
    	
    	return view;
    }

	public static View createViewFromOslcQuery(OslcQueryToRql oslcQuery) {
    	RqlQuery rowQuery = oslcQuery.toRql();
    	    	
    	GridViewState state = new GridViewState(rowQuery.getModel());

        ListMultimap<String, String> params = oslcQuery.getParams();
        
    	// handle OSLC paging parameters on the GridViewState
        // page 1 is the first page
    	Long page = getLongParam(params, PAGENO); 
    	// pageno wins over page, and page 1 is the default; for ?page=3&pageno=2 the page is 2.
    	if(page == null){
    		page = getLongParam(params, PAGE);
    	}
    	if(page == null){
    		page = 1L;
    	}
    	
    	// if oslc paging parameter set, true then enable paging, and 
    	// set the page size to DEFAULT_PAGE_SIZE unless a pageSize param
    	// is provided explicitly
    	if(isPagingEnabled(params)){
    		// The size may be overwritten just below when oslc.pageSize is given.
    		state.setSize(DEFAULT_PAGE_SIZE);
           	state.setPage(page);
    	}

    	// if oslc.pageSize parameter is explicitly set then enable paging.
    	Long pageSize = getLongParam(params, OSLC_PAGE_SIZE);
    	// This block runs even when oslc.paging=false. With ?oslc.paging=false&oslc.pageSize=10,
    	// the paging check fails, but the size is still set to 10 and the page to 1.
    	if(pageSize != null){
        	state.setSize(pageSize);
        	state.setPage(page);
    	}
    	
    	
        state.setDefaultLinkDir("out");

        state.setExtrinsicReuseEnabled(false);

        state.setFullObjectEnabled(false);
        
        View view = buildGridView(state, rowQuery, null);
    	return view;
    }

    private static Long getLongParam(ListMultimap<String, String> params, String name) {
		List<String> pageParam = params.get(name);
		if (pageParam != null && pageParam.size() > 0) {
			// Only the first value is read. A non-numeric value such as page=abc throws
			// NumberFormatException, and that exception leaves execute.
			return new Long(Long.parseLong(pageParam.get(0)));
		}
		return null;
	}

    /**
     * When state is null, the grid view is built without a model and its view state is set to
     * null.
     */
    private static GridView buildGridView(GridViewState state, RqlQuery rowQuery, RqlQuery linkQuery)
    {
        GridView gridView;
        if(state == null)
            gridView = new GridView();
        else
            gridView = new GridView(state.getModel());
        
        gridView.setViewState(state);
    
        Model viewModel = gridView.getModel();
        
        // Set the prefixes on the model for easier (read: more succinct) querying/debugging
        ViewNs.setPrefixes(viewModel);

        // Now assign basic properties for the view
        gridView.setTitle("OSLC View");
        gridView.setDescription("OSLC View");
        gridView.setOfType("GridView");
        
        gridView.setScope("public");
        
        // The caller passes null for linkQuery, so an OSLC view has only a row query.
        gridView.setRowQuery(rowQuery);
        gridView.setLinkQuery(linkQuery);
        
        return gridView;
    }	
    
    
    /**
     * Indicates if OSLC paging is enabled
     */
    private static boolean isPagingEnabled(ListMultimap<String, String> params){
    	List<String> paging = params.get(OSLC_PAGING);
		if (paging != null && paging.size() > 0) {
			// An explicit oslc.paging decides the result: only "true", in any letter case, turns
			// paging on.
			return "true".equalsIgnoreCase(paging.get(0));
		}
		 
		// With no oslc.paging parameter, any of oslc.pageSize, page or pageno turns paging on. For
		// example, ?page=2 alone gives a size of 25 and page 2.
		return anyParamSet(params, OSLC_PAGE_SIZE, PAGE, PAGENO);
    }    
    
    private static boolean anyParamSet(ListMultimap<String, String> params, String ...names){
    	for(String name : names){
    		List<String> values = params.get(name);
    		if(values != null && values.size() > 0){
    			// The search stops at the first name that has a value, and it returns false when
    			// no names are given.
    			return true;
    		}
    	}
    	
    	return false;
    }
}
