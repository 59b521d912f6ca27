/*
 * Turns an OSLC query request into a grid view and runs it through the inherited view execution.
 * create hands back a command only when the request's OSLC header meets the minimum version.
 * execute then builds the view in two steps. The instance createViewFromOslcQuery picks the base
 * URL and stores the query converter in a field. The static overload converts the query to RQL and
 * maps the paging parameters onto the view state. getViewQueryResultsWriter later reads the stored
 * converter, so it depends on execute having run first.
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

public class OslcViewExecutionRequest extends ViewExecutionRequest {

	/**
	 * create uses this as the lowest OSLC header version it accepts; below it, create returns
	 * null.
	 */
	private static final double MINIMUM_SUPPORTED_OSLC_VERSION = 2.0;
	private static final int DEFAULT_PAGE_SIZE = 25;
	private static final String OSLC_PAGING = "oslc.paging";
	private static final String OSLC_PAGE_SIZE = "oslc.pageSize";
	private static final String PAGE = "page";
	private static final String PAGENO = "pageno";	
	private static final String BASE_URI = "baseUri";
	
	private static Log logger = LogFactory.getLog(OslcViewExecutionRequest.class);
	
	/**
	 * Assigned only in the instance createViewFromOslcQuery and read by getViewQueryResultsWriter
	 * to build the select list, so it is null until execute has built the view.
	 */
	private OslcQueryToRql oslcQueryToRql;
	
	protected OslcViewExecutionRequest(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		super(context);
	}
	
	/**
	 * A failed header check gives null rather than an exception, so the caller must treat null as
	 * a request this class does not handle.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		boolean oslcHeader = hasValidOslcHeader(context);
		if (oslcHeader) {
			return new OslcViewExecutionRequest(context, domainService);
		}
		return null;
	}
	
	/**
	 * Check if this is a valid OSLC execution request.
	 */
	public static boolean isOslcExecutionRequest(RestParams context) {
		return OSLCRequestUtil.isOslcExecutionRequest(context);
	}
	
	/**
	 * Check if the request carries a valid OSLC header of at least the minimum supported OSLC version.
	 */
	public static boolean hasValidOslcHeader(InternalHttpExecutionContext context) {
		return OSLCRequestUtil.hasValidOslcHeader( context, MINIMUM_SUPPORTED_OSLC_VERSION);
	}

	@Override
	protected void validate() throws Exception {
	}

	@Override
	protected void execute() throws Exception {
        long t1 = System.currentTimeMillis();
        
		View view = createViewFromOslcQuery(getContext().getRestParams());
		executeView(getContext(), view);
        if (logger.isDebugEnabled()) {
            long latency = System.currentTimeMillis() - t1;
            logger.debug(NLS.bind("CRRRS4100I  View execution took: {0}ms", latency));	
        }
	}

	@Override
	protected ViewQueryResultsWriterExecutor.ViewQueryResultsWriter getViewQueryResultsWriter(View view) {
		// A null context passes a null request URI through to the results writer.
		String requestUri = this.getContext() == null ? null : RequestUtils.getRequestLineURI(this.getContext().getRequest());
		// The cast holds for views built here, because buildGridView always returns a GridView.
		GridView gridView = (GridView)view;
		RqlQuery oslcQuery = gridView.getRowQuery();
		oslcQuery.getSelect();
	
		List<String> selectParams = oslcQueryToRql.getSelectParamsMappedToInternalProperties();
		
		ViewQueryResultsWriterExecutor.ViewQueryResultsWriter viewQueryResultsFeedWriter = new OslcViewQueryResultsWriter( selectParams, requestUri);
		return viewQueryResultsFeedWriter;
	}
	


	/**
	 * The first value of the baseUri parameter replaces the URL derived from the request, and
	 * isQueryBaseUrl is cleared. If the parameter has no values, the derived URL and the true flag
	 * stay in place.
	 */
	private View createViewFromOslcQuery(RestParams context) {
		boolean isQueryBaseUrl = true;
		String baseUrl = RequestUtils.getBaseUri(context.getURI(), false);
		ListMultimap<String,String> params = context.getURI().getAllParams();
		
		// If the user spec'd their own baseUri, we should instead use it as our baseUrl
		if ( params.containsKey(BASE_URI)) {
			List<String> baseUriParamValues = params.get(BASE_URI);
			if ( baseUriParamValues.size() > 0) {
				baseUrl = baseUriParamValues.get(0);
				isQueryBaseUrl = false; 
			}
		}
		
		oslcQueryToRql = new OslcQueryToRql(params, baseUrl, isQueryBaseUrl);
		return createViewFromOslcQuery(oslcQueryToRql);
	}
	
	/**
	 * Builds a grid view from the given OSLC query, applying its paging parameters.
	 * 
	 * @param oslcQuery the OSLC query to convert
	 * @return the resulting grid view
	 */
	public static View createViewFromOslcQuery(OslcQueryToRql oslcQuery) {
		RqlQuery rowQuery = oslcQuery.toRql();
	
		// attach view state to query
		GridViewState state = new GridViewState(rowQuery.getModel());
		ListMultimap<String,String> params = oslcQuery.getParams();
		
		// Handle simple paging
		Long page = getLongParam(params, PAGENO);
		if (page == null) {
			page = getLongParam(params, PAGE);
		}
		if (page == null) {
			page = 1l;
		}
		
		// OSLC paging
		if ( isPagingEnabled(params)) {
			state.setSize( DEFAULT_PAGE_SIZE);
			state.setPage(page);
		}
		Long pageSize = getLongParam(params, OSLC_PAGE_SIZE);
		if ( pageSize != null){
			state.setSize(pageSize);
			state.setPage(page);
		}

		// Links default to the outgoing direction
		state.setDefaultLinkDir("out"); //$NON-NLS-1$
		state.setExtrinsicReuseEnabled(false);
		state.setFullObjectEnabled(false);
		
		View view = buildGridView(state, rowQuery, null);
		return view;
	}

	/**
	 * Only the first value of a repeated parameter is used; an absent or empty parameter returns
	 * null.
	 */
	private static Long getLongParam(ListMultimap<String,String> params, String name) {
		List<String> pageParam = params.get(name);
		if (pageParam != null && pageParam.size() > 0) {
			return new Long( Long.parseLong(pageParam.get(0)));
		}
		return null;
	}
	
	/**
	 * When the state is null, the view keeps its default model and setViewState receives null;
	 * otherwise the view shares the state's model, so the prefixes set below land in that same
	 * model.
	 */
	private static GridView buildGridView(GridViewState state, RqlQuery rowQuery, RqlQuery linkQuery) {
		GridView gridView;
		if (state == null) {
			gridView = new GridView();
		} else {
			gridView = new GridView(state.getModel());
		}
		gridView.setViewState(state);
		
		Model viewModel = gridView.getModel();
		ViewNs.setPrefixes(viewModel);
		
		gridView.setTitle("OSLC View"); //$NON-NLS-1$
		gridView.setDescription("OSLC View"); //$NON-NLS-1$
		gridView.setOfType("GridView"); //$NON-NLS-1$
		gridView.setScope("public"); //$NON-NLS-1$
		
		// add rql queries
		gridView.setRowQuery(rowQuery);
		gridView.setLinkQuery(linkQuery);
		
		return gridView;
	}

	/**
	 * An explicit oslc.paging value decides on its own, compared to "true" without regard to case.
	 * Only when it is absent does any of oslc.pageSize, page or pageno turn paging on.
	 */
	private static boolean isPagingEnabled(ListMultimap<String,String> params) {
		List<String> paging = params.get(OSLC_PAGING);
		if (paging != null && paging.size() > 0) {
			return "true".equalsIgnoreCase(paging.get(0)); //$NON-NLS-1$
		}
		
		// No oslc.paging, so check for other page params
		return anyParamSet(params, OSLC_PAGE_SIZE, PAGE, PAGENO);
	}
	
	/**
	 * Returns true at the first name that has at least one value; given no names it returns false.
	 */
	private static boolean anyParamSet(ListMultimap<String,String> params, String...names) {
		for (String name : names) {
			List<String> values = params.get(name);
			if (values != null && values.size() > 0) {
				return true;
			}
		}
		return false;
	}
}
