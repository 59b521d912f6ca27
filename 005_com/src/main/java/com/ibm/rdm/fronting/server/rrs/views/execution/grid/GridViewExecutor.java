/*
 * Runs grid views and writes their results, with a concrete subclass chosen by create from flags
 * on the view state. execute runs the inherited setup, then the subclass's executeGridViewRequest,
 * then streams the results through a ViewQueryResultsWriterExecutor. Subclasses build their SPARQL
 * and call executeWithCountAndFormatResults. That method checks paging is allowed, runs the row
 * query through a filtered executor loaded by class name, and renames the bindings. It may run a
 * count query whose result is cached in the countResults field, adds derived links and passes
 * everything to the aggregator.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.grid;

import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.IGridViewExecutor;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.views.execution.ISparqlExecution;
import com.ibm.rdm.fronting.server.rrs.views.execution.ViewExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.derived.IDerivedLinkRetrieval;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.filter.FilteredSparqlExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.ViewQueryResultsWriterExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Var;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.rql.expr.value.FieldValue;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.http.Header;

public abstract class GridViewExecutor extends ViewExecutor implements IGridViewExecutor {

	private static Log perfLogger = PerfLog.getPerfLogger(GridViewExecutor.class);

	/**
	 * Builds the project-scoped row query and the count query from the SPARQL supplied by
	 * subclasses.
	 */
	protected GridViewSparqlFactory sparqlFactory = new GridViewSparqlFactory();
	/**
	 * Cache for the count query; once executeCount fills it, later calls on the same executor
	 * reuse it instead of querying again.
	 */
	protected QueryResults countResults = null;

	public GridViewExecutor(GridView view) {
		this(null,view);
	}

	public GridViewExecutor(InternalHttpExecutionContext context, GridView view) {
		super(context,view);
	}

	public static GridViewExecutor create(GridView view) {
		return create(null,view);
	}

	protected boolean isSummary() { return false; }
	
	/**
	 * The checks run in a fixed order: a summary link request wins over the other flags. When no
	 * flag is set, the full artifact executor is used.
	 */
	public static GridViewExecutor create(InternalHttpExecutionContext context, GridView view) {
		GridViewState state = (GridViewState) view.getViewState();
		if (state.isSummaryLinkRequest()) {
			return new SummaryLinkGridViewExecutor(context, view);
		} else if (state.isFullLinkRequest()) {
			return new FullLinkGridViewExecutor(context, view);
		} else if (state.isSummaryArtifactRequest()) {
			return new SummaryArtifactGridViewExecutor(context, view);
		} else {
			return new FullArtifactGridViewExecutor(context, view);
		}
	}

	public void execute(OutputStream out, ViewQueryResultsWriterExecutor.ViewQueryResultsWriter viewQueryResultsWriter) {
		execute(null,out,viewQueryResultsWriter);
	}

	@Override
	public void execute(GenContext parentContext, OutputStream out, ViewQueryResultsWriterExecutor.ViewQueryResultsWriter viewQueryResultsWriter) {
		// The inherited setup must run before the grid request, which relies on what it prepares,
		// such as the view's state.
		super.execute(parentContext, out, viewQueryResultsWriter);
		GridViewState state = (GridViewState) view.getViewState();

		ViewQueryResults results = executeGridViewRequest(parentContext, out, view);
		
		// Output the results
		ViewQueryResultsWriterExecutor viewQueryResultsWriterExecutor = 
			new ViewQueryResultsWriterExecutor(results, state, out, viewQueryResultsWriter);
		
		try {
			viewQueryResultsWriterExecutor.execute();
		} catch (IOException e) {
			// IOException is checked, so it is wrapped in a RuntimeException carrying a localized
			// message and the original cause.
			throw new RuntimeException(((Messages) RRSNLS.getNLS(Messages.class)).GridViewExecutor_0 + e, e);
		}
	}

	public ViewQueryResults executeGridViewRequest(View view) {
		return executeGridViewRequest(null, null, view);
	}
	
	protected abstract boolean supportsPaging(GenContext context);
	
	protected abstract ViewQueryResults executeGridViewRequest(GenContext context, OutputStream out, View view);
	
	protected ViewQueryResults executeWithCountAndFormatResults(
			GenContext context, 
			List<Var> selectVars,
			String viewQuerySparql, 
			String viewQuerySparqlWithoutSelect, 
			View view, 
			String joinName, 
			boolean optional, 
			boolean drillDown, 
			boolean summary,
			boolean setContext,
			boolean setConfiguration) {

		GridViewState state = (GridViewState) view.getViewState();

		QueryResults countResults = null;

		String sparqlWithProject = addProjectToViewQuery(optional, viewQuerySparql);
		
		// The caller header and the resource context only add detail to the debug output; a
		// missing header yields an empty string.
		Header callerHeader = context.getHttpContext().getRequest().getFirstHeader("X-com-ibm-rdm-caller");  //$NON-NLS-1$
		String callerStr = callerHeader == null ? "" : "caller=" + callerHeader.getValue() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String projectContextStr = (setContext && context.getResourceContext() != null) ? "resourceContext=" + context.getResourceContext() + "\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		 
		debug("\n" + ((Messages) RRSNLS.getNLS(Messages.class)).GridViewExecutor_2 //$NON-NLS-1$
				+ callerStr + projectContextStr
				+ QueryUtil.addLineNumbers(sparqlWithProject) + "\n" //$NON-NLS-1$
				+ ((Messages) RRSNLS.getNLS(Messages.class)).GridViewExecutor_4);

		debug("Project context parameter set: " + setContext); //$NON-NLS-1$
		
		// Enforce the paging restrictions
		boolean paging = state.getSize() != null || state.getPage() != null || state.getMinCount() != null;
		if ( paging && !supportsPaging(context) ) {			
	    	throw RRSException.newMethodForbiddenException( "Paging is not supported for this kind of view"); //$NON-NLS-1$
		}
		
		QueryResults results = executeSparqlWithSupportForAutopagedFilter(sparqlWithProject,setContext,setConfiguration, context);
		mapBindingNames(selectVars, results);

		// The count query runs only for paged requests that did not time out and are either full
		// or past page 1. Example: with size 25 on page 1, 10 rows skip the count, while 25 rows
		// trigger it; any row count on page 2 triggers it. A null size or null result list counts
		// as full.
		boolean isFirstPage = state.getPage() == null || state.getPage().longValue() == 1;
		boolean isFullPage = state.getSize() == null || results.getResults() == null || 
			state.getSize().longValue() == results.getResults().size();			
		if ( paging 
				&& !results.getTimeoutReached() // If the query timed out, don't do the bonus query for count 
				&& (isFullPage|| !isFirstPage)) { 
			countResults = executeCount(context, state, viewQuerySparqlWithoutSelect, drillDown, summary,setContext,setConfiguration);
		}
		
		// Look for derived links
		IDerivedLinkRetrieval derivedLinkRetrieval = createDerivedLinkRetrieval(context);
		// Derived links are added when the retrieval asks for them, or when there are links to
		// search in LQE and a global configuration is present. A null retrieval skips this step.
		if(derivedLinkRetrieval!=null && 
		   (derivedLinkRetrieval.shouldAddDerivedLinks(view) ||
			(context.getLinksToSearchInLQE().size()>0 && this.context.getGlobalConfiguration()!=null)))
		{
			derivedLinkRetrieval.addDerivedLinks(view, results, derivedLinkRetrieval.retrieveDerivedLinks(view));
		}
		
		ViewQueryResults viewResults = transformAndAggregate(context, view, joinName, countResults, results);
		return viewResults;
	}
	
	/**
	 * The executor class is named by configuration and must be a FilteredSparqlExecutor with a
	 * public constructor taking (ISparqlExecution, View, GenContext). This executor is passed as
	 * the ISparqlExecution.
	 */
	protected QueryResults executeSparqlWithSupportForAutopagedFilter(
			String sparql,
			boolean setContext, boolean setConfiguration,
			GenContext context) {
		String filteredSparqlExecutor = Config.getInstance().getRDMViewFilteredSparqlExecutor();
		try {
			Class<?> filteredSparqlExecutorClass = Class.forName(filteredSparqlExecutor);
			Constructor<?> con = filteredSparqlExecutorClass.getConstructor(ISparqlExecution.class, View.class, GenContext.class);
			FilteredSparqlExecutor executor = (FilteredSparqlExecutor) con.newInstance(this, view, context);
			QueryResults results = executor.execute(sparql, setContext, setConfiguration);
			return results;
		}
		catch ( ClassNotFoundException cnfe ) {
			throw new RuntimeException(cnfe);
		}
		catch ( NoSuchMethodException nsme) {
			throw new RuntimeException(nsme);
		}
		catch ( IllegalAccessException iae ) {
			throw new RuntimeException(iae);
		}
		catch ( InstantiationException ie) {
			throw new RuntimeException(ie);
		}
		catch ( InvocationTargetException ite) {
			// A RuntimeException thrown inside the constructor is rethrown unchanged; any other
			// cause is wrapped in a RuntimeException.
			Throwable th = ite.getTargetException();
			if ( th instanceof RuntimeException) {
				throw (RuntimeException)th;
			}
			throw new RuntimeException(th);
		}
	}
	
	protected abstract IDerivedLinkRetrieval createDerivedLinkRetrieval( GenContext context);
	
	/**
	 * Gives subclasses a ready result with an empty row list and a count of 0.
	 */
	protected ViewQueryResults emptyResults() {
		QueryResults emptyResults = new QueryResults();
		emptyResults.setResults(new ArrayList<Result>());
		ViewQueryResults results = new ViewQueryResults(emptyResults);
		results.setCount(0L);
		return results;
	}
	
	/**
	 * The aggregator combines the row and count results into ViewQueryResults using the model,
	 * context, type model and view state, and the perf log times the step.
	 */
	protected ViewQueryResults transformAndAggregate(GenContext context, View view, String joinName, QueryResults countResults, QueryResults results) {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "transformAndAggregate"); //$NON-NLS-1$
		perfLog.startTiming();
		GridViewResultAggregator aggregator = 
			new GridViewResultAggregator(model, this.context, getTypeModel(), view.getViewState());
		ViewQueryResults vqr = aggregator.aggregate(context, view, joinName, countResults, results);
		perfLog.endTiming();
		return vqr;
	}
	
	private QueryResults executeCount(GenContext context, GridViewState state, String viewQuerySparqlWithoutSelect, 
			boolean drillDown, boolean summary,boolean setContext, boolean setConfiguration) {
		// Runs only when the view state enables counting and nothing is cached yet. The result is
		// stored in the field, so a second call returns the first count even if its arguments
		// differ.
		if (state.isCountEnabled() && countResults == null) {
			String countSparql = sparqlFactory.createCountViewQuerySparql(context, getResourceContext(), viewQuerySparqlWithoutSelect, drillDown, summary);
			
			String projectContextStr = (setContext && context.getResourceContext() != null) ? "resourceContext=" + context.getResourceContext() + "\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$			
			debug("\n" + projectContextStr //$NON-NLS-1$
					+ QueryUtil.addLineNumbers(countSparql) + "\n" //$NON-NLS-1$
					+ ((Messages) RRSNLS.getNLS(Messages.class)).GridViewExecutor_5);

			debug("Project context parameter set: " + setContext); //$NON-NLS-1$
			
			countResults = executeSparql(countSparql,setContext,setConfiguration);
		}
		return countResults;
	}
	
	private String addProjectToViewQuery(boolean optional, String viewQuerySparql) {
		String viewQuerySparqlWithProject = sparqlFactory.createArtifactViewQuerySparqlWithProject(optional, viewQuerySparql);
		return viewQuerySparqlWithProject;
	}
	
	
	private void mapBindingNames(List<Var> selectVars, QueryResults rowResults) {
		List<Result> results = rowResults.getResults();
		if (results != null) {
			for (Result result : results) {
				for (Var var : selectVars) {
					// The generated variable name, minus its first character, locates the binding;
					// a match is renamed to the select variable's name, and a result without it is
					// left unchanged.
					Binding binding = result.getBindingByName(((FieldValue) var.getValue()).getGenVar().substring(1));
					if (binding != null) {
						binding.setName(var.getName());
					}
				}			
			}
		}
	}
}
