/*
 * Runs link grid view requests by turning the view's link RQL query into SPARQL twice. The first
 * pass carries the row query's select, and the second is a count pass with a fresh generation
 * context. Each result goes to the subclass hook createLinkViewQuerySparql, which applies the
 * selected objects, link type and direction, and the pair is run through the inherited
 * executeWithCountAndFormatResults. Before generation, request headers may be changed to choose
 * the configuration context. Subclasses set link-generation flags and reuse modes through abstract
 * hooks read in createGenContext.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.grid;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Var;
import com.ibm.rdm.fronting.server.services.derivedlinks.internal.DerivedLinksRestService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.rql.expr.RqlQuery;
import com.ibm.rdm.rql.expr.SelectExpr;
import com.ibm.rdm.rql.expr.WhereExpr;
import com.ibm.rdm.rql.expr.op.LinksOp;
import com.ibm.rdm.rql.expr.op.Op;
import com.ibm.rdm.rql.expr.op.RolesOp;
import com.ibm.rdm.rql.expr.value.ConstraintLinkOption;
import com.ibm.rdm.rql.expr.value.FieldValue;
import com.ibm.rdm.rql.expr.value.LinkOption;
import com.ibm.rdm.rql.expr.value.RoleValue;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class LinkGridViewExecutor extends GridViewExecutor {

	public LinkGridViewExecutor(InternalHttpExecutionContext context, GridView view) {
		super(context, view);
	}
	
	@Override
	public boolean supportsPaging(GenContext genContext) {
		return false;
	}
	
	// Returns link types restricted OSLC link type that requires discoveries from JFS and LQE
	private List<String> checkForLinkTypetoBeDiscovered(WhereExpr where) {

		// Only a WHERE with exactly one top-level LinksOp is examined; any other shape yields an
		// empty list.
		List<String> linkTypeToDiscover = new ArrayList<String>();

		List<Op> ops=where.getOps();
		if(ops.size()==1){
			Op op = ops.get(0);

			if(op instanceof LinksOp){
				LinksOp inOp = (LinksOp)op;
				// Both return paths give the same list; role types are collected only from RolesOp
				// constraints in ConstraintLinkOptions.
				if (inOp.getLinkOptions() != null) {
					for (LinkOption linkOption : inOp.getLinkOptions()) {
						if (linkOption instanceof ConstraintLinkOption) {
							ConstraintLinkOption constraintLinkOption = (ConstraintLinkOption) linkOption;
							Op cop = constraintLinkOption.getConstraint();
							if(cop instanceof RolesOp) {
								RolesOp rop = (RolesOp)cop;
								List<RoleValue> roles=rop.getRoles();
								if(roles!=null) {
									List<String> OslcLinkTpes = DerivedLinksRestService.restrictedOSLCLinkTypes;
									for(RoleValue roleValue:roles){
										String type = roleValue.getType();
										// A type is kept when it appears in
										// DerivedLinksRestService.restrictedOSLCLinkTypes;
										// repeated roles add repeated entries.
										if(type!=null && (OslcLinkTpes.contains(type))) {
											linkTypeToDiscover.add(type);
										}
									}
								}
							}
						}
					}
					return linkTypeToDiscover;
				}
			}
		}
		return linkTypeToDiscover;
	}

	
	@Override
	public ViewQueryResults executeGridViewRequest(GenContext parentGenContext, OutputStream out, View view) {
		GridView gridView = (GridView)view;
		GridViewState state = (GridViewState)view.getViewState();
		
		String[] selectedObjects = state.getSelectedObjects();
		String selectedLinkType = state.getSelectedLinkType();
		String selectedDirection = state.getSelectedDirection();

		// A null selection is rejected with a localized message, while an empty array passes
		// through and later leaves the WHERE body unfiltered.
		if (selectedObjects == null) {
			throw new RuntimeException(RRSNLS.getNLS(Messages.class).GridViewExecutor_6);
		}
		
		// If link query is not in the context of a Global Configuration then default to Design Context (no vvc.configuration header)
		if(context.getGlobalConfiguration() == null && context.getProjectContext() == null){
			// The current configuration is mapped to its project, and headers switch only for a
			// non-baseline request whose project is not CM-enabled.
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class);
			String project = configurationCacheService.findProjectForConfiguration(context.getConfiguration());
			if (!context.isBaseline() && !ProjectAreaService.isCMEnabled(project)) {
				// Adding Configuration-Context and removing vvc.configuration moves the request
				// into the default context.
				context.getRequest().addHeader("Configuration-Context","http://DEFAULT.GC");
				context.getRequest().removeHeaders("vvc.configuration");
			}
		}
		
		// With only a global configuration known, the local configuration is resolved from the
		// first selected object and sent as vvc.configuration when found.
		if(selectedObjects[0] != null && context.getConfiguration() == null && context.getGlobalConfiguration()!=null ){
			String configurationURI = context.getConfigurationBasedonGlobalConfiguration(selectedObjects[0], context.getGlobalConfiguration());
	        if(configurationURI!=null) {
	        	context.getRequest().addHeader("vvc.configuration", configurationURI);
	        }
		}
		RqlQuery rowQuery = gridView.getRowQuery();
		RqlQuery linkQuery = (gridView.getLinkQuery());
		// The view's link query object is changed in place to project the same columns as the row
		// query.
		linkQuery.setSelect(rowQuery.getSelect());
		GeneratedSparql sparql = generateSparql(isReuseMode(state),isReuseLinksMode(state),gridView,linkQuery);
		
		debug("\n" + RRSNLS.getNLS(Messages.class).GridViewExecutor_11 +
				QueryUtil.addLineNumbers(sparql.getSparql())+"\n" + RRSNLS.getNLS(Messages.class).GridViewExecutor_13);
	
		List<Var> selectVars = sparql.getSelectVars();

		// Two drill-down variants are built from the same selection: the full query for results,
		// and the count-pass query.
		String drillDownSparql = createLinkViewQuerySparql(
				sparql.getSparql(), selectedObjects, selectedLinkType, selectedDirection);
		
		String drillDownSparqlWithoutSelect = createLinkViewQuerySparql(
				sparql.getSparqlWithoutSelect(), selectedObjects, selectedLinkType, selectedDirection);

		debug("\n" + RRSNLS.getNLS(Messages.class).GridViewExecutor_15 +
				QueryUtil.addLineNumbers(drillDownSparql) + "\n"+ RRSNLS.getNLS(Messages.class).GridViewExecutor_17);
		GridViewState gridViewState = (GridViewState)gridView.getViewState();
		// Multi-value fetch settings are copied from the first generation context into the view
		// state for result formatting.
		gridViewState.setMultiValueToFetch(sparql.getGenContext().getMultiValueToFetch());
		gridViewState.setMultiValueFetchEnabled(sparql.getGenContext().isMultiValueFetchEnabled());
		return executeWithCountAndFormatResults(sparql.getGenContext(), selectVars, drillDownSparql, drillDownSparqlWithoutSelect, view, "R1", true, true, isSummary(), false, true);
	}

	/**
	 * The first pass records its select variables and link types to look up in LQE. The second
	 * pass uses a fresh context with reuse and minUseCount 0 but without the extrinsic reuse flag,
	 * LQE list or HTTP context.
	 */
	private GeneratedSparql generateSparql(boolean isReuseEnabled,boolean isReuseLinksEnabled, GridView gridView, RqlQuery linkQuery) {
		GeneratedSparql sparql = new GeneratedSparql();

		GenContext genContext = createGenContext();
		genContext.setLinkQuery(true);
		genContext.setDrillDown(true);
		genContext.setReuseEnabled(isReuseEnabled);
		genContext.setExtrinsicReuseEnabled(isReuseLinksEnabled);
		
		//Check for link type that requires discoveries from JFS and LQE
		if(linkQuery != null && linkQuery.getWhere()!=null)
			genContext.getLinksToSearchInLQE().addAll(checkForLinkTypetoBeDiscovered(linkQuery.getWhere()));

		sparql.setGenContext(genContext);
		genContext.setHttpContext(context);
		sparql.setSparql(queryToSparql(
				genContext, linkQuery, gridView.getParams(), null, true,
				isReuseEnabled,isReuseLinksEnabled));

		sparql.setSelectVars(genContext.getSelectVars());
		
		// Generate count sparql
		genContext = createGenContext();
		genContext.setLinkQuery(true);
		genContext.setDrillDown(true);
		genContext.setReuseEnabled(isReuseEnabled);
		sparql.setGenContextWithoutSelect(genContext);

		SelectExpr selectExpr = linkQuery.getSelect();
		SelectExpr selectR1Only = new SelectExpr(linkQuery.getModel());
		FieldValue r1Field = new FieldValue(linkQuery.getModel());
		r1Field.setObject("R1");
		selectR1Only.setFields(Arrays.asList(r1Field));
        
		genContext.setMinUseCount(0);
		sparql.setSparqlWithoutSelect(queryToSparql(
				genContext, linkQuery, gridView.getParams(), null, true, isReuseEnabled, isReuseLinksEnabled));
		linkQuery.setSelect(selectExpr);
		
		return sparql;
	}
	
	// overridable methods
	
	protected GenContext createGenContext() {
		GenContext genContext = new GenContext(null);
		genContext.setMultiValueFetchEnabled(true);
		genContext.setGenArtifact(false);
		genContext.setLinkSubjectFirst(isLinkSubjectFirst());
		genContext.setExplicitSubjectObjectFirst(isExplicitSubjectObjectFirst());
		genContext.setOptimiseLinkFromToEnabled(isOptimiseLinkFromToEnabled());
		genContext.setGenLinksFirst(true);
		genContext.setResourceContext(getResourceContext());
		return genContext;
	}
	
	/**
	 * Called twice per request, once on the full query and once on the count-pass query.
	 */
	protected abstract String createLinkViewQuerySparql(String linkSparql, String[] selectedObjects,
			String selectedLinkType, String selectedDirection);

	protected abstract boolean isLinkSubjectFirst();
	
	protected abstract boolean isExplicitSubjectObjectFirst();

	protected abstract boolean isOptimiseLinkFromToEnabled();
	
	protected abstract boolean isReuseMode(GridViewState state);
	
	protected abstract boolean isReuseLinksMode(GridViewState state);
	
	protected boolean genLinksFirst() {
		return true;
	}

}
