package com.ibm.rdm.fronting.server.rrs.views;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMViews;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.internal.request.JFSServices;
import com.ibm.rdm.fronting.server.core.internal.request.RRSHttpCommandBase;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.ViewQueryResultsWriterExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.atom.AtomViewQueryResultsFeedWriter;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.transformer.dynamic.LogicalETagTransformer;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.BasicHttpEntity;

public class ViewQueryRequest extends RRSHttpCommandBase {

	public static final String QUERY_PARAM = "query";
	private static final String CREATOR_PARAM = "creator";
	private static final String SCOPE_PARAM = "scope";
	private static final String MODULE_PARAM = "module";
	private static final String CURRENT_USER = "USER";
	
	private static final String DC = XmlNamespaces.DcTerms.getPrefix();
	private static final String NAV = XmlNamespaces.RRMNavigation.getPrefix();
	private static final String RDF = XmlNamespaces.Rdf.getPrefix();
	private static final String RM = XmlNamespaces.RRS30.getPrefix();
	
	private String creator;
	private String scope;
	private String module;
	private String resourceContext;
	
	protected ViewQueryRequest(InternalHttpExecutionContext context) {
		super(context);
	}

	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.Views;
	}
	
	/**
	 * Defers to OslcViewExecutionRequest for requests with a valid OSLC header, so both commands
	 * never claim the same request.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context, IInternalDomainService domainService) {
		boolean oslcHeader = OslcViewExecutionRequest.hasValidOslcHeader(context);
		if(oslcHeader){
			return null;
		}

		return new ViewQueryRequest(context);
	}

	
	protected void validate() throws Exception {
		// verify params
		Map<String, String> params = RequestUtils.buildQueryParamsMap(RequestUtils.getRequestURI(getContext().getRequest()));
		
		// The creator, module, scope and resource context values are pasted directly into the
		// SPARQL text, so the checks in this method are what keep that text parseable.
		creator = params.get(CREATOR_PARAM);
		if (creator != null) {
			// check if the client wants the view of the current user
			if (CURRENT_USER.equals(creator)) {
				IProjectAreaService projectAreaService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
				creator = projectAreaService.getCurrentUser(getContext());
			}
			else {
				// otherwise, the creator has to be in the form of uri.
				try {
					new URL(creator);
				} catch (Exception e) {
					throw RRSException.newBadRequestException(RRSNLS.getNLS(Messages.class).ViewQueryRequest_4 + creator);
				}
				
				/*
				 * IMPORTANT :
				 * The creator uri might contain invalid characters for sparql.
				 * Currently, the only invalid character that we do up-stream handling is '@'
				 * So let the creator uri be escaped by replacing '@' with '%40'
				 */
				if (creator.contains("@")) {
					// "@" is not special in a regex, so this is a literal replacement. For
					// example, .../users/a@b becomes .../users/a%40b.
					creator = creator.replaceAll("@", "%40");
				}
				
				// so far we can only restrict creator to current authenticated user
				IProjectAreaService projectAreaService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
				String currentUser = projectAreaService.getCurrentUser(getContext());
				// Only the caller's own views can be requested. The comparison uses the escaped
				// form, so the current-user URI must match after the '@' replacement.
				if (!creator.equals(currentUser)) {
					throw RRSException.newBadRequestException(RRSNLS.getNLS(Messages.class).ViewQueryRequest_7 + creator);
				}
			}
		}
		
		scope = params.get(SCOPE_PARAM);
		if (scope != null) {
			// Only values known to Scope pass; anything else gets a 400.
			if (Scope.fromValue(scope) == null) {
				throw RRSException.newBadRequestException(RRSNLS.getNLS(Messages.class).ViewQueryRequest_5 + scope);
			}
		}
		
		module = params.get(MODULE_PARAM);
		if (module != null) {
			try {
				// The module must parse both as a URL and as a URI.
				new URL(module);
				// the module uri is embedded in the sparql query, so it must not contain characters illegal in an IRI
				new URI(module);
			} catch (Exception e) {
				throw RRSException.newBadRequestException(RRSNLS.getNLS(Messages.class).ViewQueryRequest_6 + module);
			}
		}
		
		this.resourceContext = RequestUtils.getResourceContext(getContext().getRequest());
		// An empty resource context is treated the same as an absent one.
		if (this.resourceContext != null && this.resourceContext.length() > 0) {
			try {
				// the resource context uri is embedded in the sparql query, so it must not contain characters illegal in an IRI
				new URI(this.resourceContext);
			} catch (Exception e) {
				throw RRSException.newBadRequestException("Invalid resource context: " + this.resourceContext);
			}
		}
	}

	protected void execute() throws Exception {
		StringBuilder sparql = new StringBuilder();
		
		sparql.append(ViewNs.getPrefixBlock());
				
		sparql.append("SELECT ?url ?created ?creator ?modified ?modifier ?title ?description ?scope ?etag\n");
		sparql.append("WHERE {\n");
		sparql.append("GRAPH ?g {\n");
		sparql.append("  ?url "+RDF+":type <"+View.VIEW_TYPE+"> .\n");
		
		if (module != null) {
			sparql.append("  ?url "+RM+":"+RRMModules.module.getLocalName()+" <"+module+"> .\n");
		} else if (scope != null && (scope.equals("modulePublic") || scope.equals("modulePrivate") || scope.equals("module"))) {
			// in case we do not have a module URL, but scope is specified with something starts with 'module', we shall check module is null
			sparql.append("  OPTIONAL { ?url "+RM+":"+RRMModules.module.getLocalName()+" ?module } FILTER (!BOUND(?module))\n");
		}
		
		// artifact, collection and module each stand for two stored scope values, matched with a
		// UNION below instead of a single triple.
		boolean anyScope = scope != null && (scope.equals("artifact") || scope.equals("collection") || scope.equals("module"));
		
		if (creator != null && !anyScope) {// if any scope specified we need to use or instead of and which we do in the scope part
			sparql.append("  ?url "+DC+":creator <"+creator+"> .\n");
		}
		if (this.resourceContext != null && this.resourceContext.length() > 0) {
			sparql.append("  ?url jfs:resourceContext <"+this.resourceContext+"> .\n");
		}
		
		if (scope != null) {
			// The "{" opened here has no closing brace of its own: each of the three UNION strings
			// below starts inside it and closes it. Other scopes open no group.
			if (anyScope) { // if any scope specified we need to use or instead of and which is why we group everything in.
				sparql.append(" { \n");
				if (creator != null) { // creator needs to be done again as optional
					sparql.append("  ?url "+DC+":creator <"+creator+"> .\n");
				}
			}
			
			if (scope.equals("artifact")) { // do not match module which is why we don't use regex here
				sparql.append("  ?url "+NAV+":scope \"private\" } UNION { ?url "+NAV+":scope \"public\" } .\n");
			}
			else if (scope.equals("collection")) {
				sparql.append("  ?url "+NAV+":scope \"collectionPrivate\" } UNION { ?url "+NAV+":scope \"collectionPublic\" } .\n");
			}
			else if (scope.equals("module")) {
				sparql.append("  ?url "+NAV+":scope \"modulePrivate\" } UNION { ?url "+NAV+":scope \"modulePublic\" } .\n");
			}			
			else {
				// in all other cases we do a regular filter
				sparql.append("  ?url "+NAV+":scope \""+scope+"\" .\n");
			}
		}

		sparql.append("  ?url "+DC+":created ?created .\n");			
		sparql.append("  ?url "+DC+":creator ?creator .\n");
		sparql.append("  ?url "+DC+":modified ?modified .\n");
		sparql.append("  ?url "+DC+":title ?title .\n");
		sparql.append("  ?url "+DC+":description ?description .\n");
		sparql.append("  ?url "+NAV+":scope ?scope . \n");
		sparql.append("  ?url "+XmlNamespaces.Jfs.getPrefix()+":etag ?etag . \n");
		sparql.append("OPTIONAL {\n");
		sparql.append("  ?url "+DC+":modifier ?modifier .\n");
		sparql.append("}\n");
		sparql.append("}\n");
		
		sparql.append("}\n");
		
		// ADD an ORDER BY clause which provides deterministic pagination
		// first priority is paginating by date modified
		// then by ?url in case they have the same modification timestamps
		
		sparql.append("ORDER BY DESC(?modified) DESC(?url)\n"); // WHEN ADJUSTING THIS CLAUSE ENSURE QUERY UTIL'S ENSURE PAGING IS CORRECT
		
		String query = sparql.toString();
		JFSServices jfsServices = new JFSServices(getContext());
		IServiceResponse queryResponse = jfsServices.runQuery(query, true);
				
		// real-time logical etag:
		// hook into the query results and update the bindings for etag
        LogicalETagTransformer etagTransformer = new LogicalETagTransformer();
		QueryResults queryResults = (QueryResults) queryResponse.getAdapter(QueryResults.class);
		// Etag bindings are rewritten in place before the results are wrapped, so the writer only
		// sees transformed etags. Results without an etag binding are left unchanged.
		for (Result result : queryResults.getResults()) {
			Binding etag = result.getBindingByName("etag");
			if (etag != null) {
				String etagValue = etag.getLiteral().getContent();
				String transformedEtag = etagTransformer.transform(etagValue);
				
				etag.getLiteral().setContent(transformedEtag);
			}
		}
		
		// we build the return of the ViewQueryResults
		ViewQueryResults results = new ViewQueryResults(queryResults);
		   
        // Now write the results out
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ViewQueryResultsWriterExecutor.ViewQueryResultsWriter viewQueryResultsWriter = new AtomViewQueryResultsFeedWriter(queryResults.getQueryUrl());
        ViewQueryResultsWriterExecutor viewQueryResultsWriterExecutor = new ViewQueryResultsWriterExecutor(results, new GridViewState(), bos, viewQueryResultsWriter);
        try {
            viewQueryResultsWriterExecutor.execute();
        }
        catch(IOException ioe) {
            // IOException is wrapped because execute's callers see it as an unchecked failure.
            throw new RuntimeException(ioe);
        }
		
		BasicHttpEntity e = new BasicHttpEntity();
		e.setContent(new ByteArrayInputStream(bos.toByteArray()));
		if (queryResponse.getContentType() != null)
			e.setContentType(queryResponse.getContentType());
		
		// copy some headers before we replace the entity
		if (queryResponse.getLastModifiedTime() != null)
			getContext().getResponse().addHeader("X-If-Modified-Since-XSD", queryResponse.getLastModifiedTime());
	
		getContext().getResponse().setEntity(e);
		
		if(module != null)
		{
    		// This must follow setEntity: it reads back the entity just written and replaces it.
    		parametrizeViewResultsWithModuleUrl();
		}	
	}
	
	/**
	 * Builds filter fragments that drop views whose client-data grid columns refer to lockedOn or
	 * lockedBy, and rows where ?s has Lock.LOCK as a predicate or as an object. Each check is an
	 * OPTIONAL followed by FILTER(!BOUND).
	 */
	private String buildViewContainingLockInformationQueryFilter() {
		StringBuilder sparql = new StringBuilder();
		
		// BEGIN CHECKING DYNAMIC ISSUE WITH VIEW CONTAINING LOCK CLIENT DATA
		// the following optional call is doing the following:
		// 1) rule out any views with related clientData column nodes that specified lockedBy or lockedOn
        // 2) check for lock on the view
        // 3) check if any other resources have lock on the view
        sparql.append("  OPTIONAL {\n");
        sparql.append("    ?url <").append(RRMViews.clientData).append("> ?clientData .\n");
        sparql.append("    ?clientData ?_ ?li .\n");
        sparql.append("    ?li  <").append(RRMViews.gridColumn).append("> ?gridColumn .\n");
        sparql.append("    ?gridColumn <").append(RRMViews.colURI).append("> ?colURI .\n");
        
        // Uses the VALUES form only when QueryUtil enables it.
        if (QueryUtil.isViewSparqlValuesEnabled()) {
            sparql.append("    VALUES ?colURI { <").append(RRMViews.lockedOn).append("> <").append(RRMViews.lockedBy).append("> }\n");
        } else {
            sparql.append("    FILTER (?colURI = <").append(RRMViews.lockedOn).append("> || ?colUri = <").append(RRMViews.lockedBy).append(">)\n");
        }

        sparql.append("  }\n");
        sparql.append("  FILTER (!BOUND(?colURI))\n");

        sparql.append("  OPTIONAL {\n");
        sparql.append("      ?s <").append(Lock.LOCK).append("> ?lockFilter1 .\n");
        sparql.append("  }\n");
        sparql.append("  FILTER (!BOUND(?lockFilter1)) .\n");

        sparql.append("  OPTIONAL {\n");
        sparql.append("      ?s ?lockFilter2 <").append(Lock.LOCK).append("> .\n");
        sparql.append("  }\n");
        sparql.append("  FILTER (!BOUND(?lockFilter2)) .\n");
        
        // END CHECKING DYNAMIC ISSUE
		
		return sparql.toString();
	}

	/**
	 * Any "query" parameter counts, including one with an empty value.
	 */
	public static boolean isQueryRequest(InternalHttpExecutionContext context) {
		Map<String, String[]> params = RequestUtils.getParameterMap(context.getRequest());
		if (params.get(QUERY_PARAM) != null)
			return true;
			
		return false;
	}
	
	/**
	 * jfs will return view uri within devlevel, which we need to parametrize it with module uri.
	 * @throws Exception 
	 */
	private void parametrizeViewResultsWithModuleUrl() throws Exception {
		ModuleViewQueryResultsProcessor viewUriProcessor = new ModuleViewQueryResultsProcessor(this.module, this.scope);
		ModuleViewQueryResultsProcessor.ProcessedQueryResult processedQueryResult = viewUriProcessor.processQueryResults(getContext().getResponse().getEntity().getContent());
		BasicHttpEntity outEntity = new BasicHttpEntity();
		// The content type is captured before setEntity, because the old entity and its header are
		// no longer reachable afterwards.
		Header contentTypeHeader = getContext().getResponse().getEntity().getContentType();
		getContext().getResponse().setEntity(outEntity);
		outEntity.setContent(processedQueryResult.getResultStream());
		outEntity.setContentType(contentTypeHeader);
		// Content-Length is recomputed because processing changes the body size.
		getContext().getResponse().setHeader("Content-Length", String.valueOf(processedQueryResult.getResultLength()));
		getContext().getResponse().setHeader(contentTypeHeader);
	}
	
	
}
