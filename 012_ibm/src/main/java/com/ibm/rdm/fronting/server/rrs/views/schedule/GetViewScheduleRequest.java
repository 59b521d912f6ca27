/*
 * Serves a GET for a view schedule and then enriches the stored schedule with data about each view
 * before the response is returned. The static create method turns down requests that carry a valid
 * OSLC header. For the rest, execute runs the inherited GET, and on a 200 status elaborate reads
 * the RDF model that the inherited code left in the context under "STORED_MODEL" and wraps it as a
 * ViewSchedule. It then runs one SPARQL query, scoped to the project named in the response's
 * X-Jazz-Owning-Context header, for each view's title and module. The enriched model is written
 * back to the context and replaces the response body as RDF/XML.
 */
package com.ibm.rdm.fronting.server.rrs.views.schedule;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.views.ViewSchedule;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.rrs.views.OslcViewExecutionRequest;
import com.ibm.rdm.fronting.server.rrs.views.ViewExecutionRequest;
import com.ibm.rdm.fronting.server.rrs.views.ViewGetRequest;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.eclipse.osgi.util.NLS;

public class GetViewScheduleRequest extends ViewGetRequest{

	private static Log logger = LogFactory.getLog(ViewExecutionRequest.class);
	private static final Log perfLogger = PerfLog.getPerfLogger(ViewExecutionRequest.class);

	protected GetViewScheduleRequest(InternalHttpExecutionContext context) {
		super(context);
	}
	
	/**
	 * Returns null rather than a command when the request has a valid OSLC header, so this class
	 * only serves non-OSLC requests.
	 */
	public static IRRSServiceCommand create(InternalHttpExecutionContext context) {
		boolean oslcHeader = OslcViewExecutionRequest.hasValidOslcHeader(context);
		if (oslcHeader)
			return null;
		return new GetViewScheduleRequest(context);
	}

	protected void validate() throws Exception {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "GET.validate"); //$NON-NLS-1$
		super.validate();
		perfLog.endTiming();
	}
	
	protected void execute() throws Exception {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "GET.execute"); //$NON-NLS-1$
		long t1 = System.currentTimeMillis();
		super.execute();
		if (logger.isDebugEnabled()) {
			long latency = System.currentTimeMillis() - t1;
			logger.debug(NLS.bind("CRRRS4100I  ViewGetScheduleRequest took: {0}ms", latency)); //$NON-NLS-1$
		}
		// Elaboration runs only on a 200 status; for any other status the inherited response is
		// left exactly as super.execute produced it.
		if (context.getResponse().getStatusLine().getStatusCode() == 200)
			elaborate();
		perfLog.endTiming();
	}
	
	/**
	 * Must run after super.execute, because it reads the model that call stored under
	 * "STORED_MODEL" and the owning-context header it put on the response.
	 */
	private void elaborate() {
		Model model = (Model) context.getObject("STORED_MODEL"); //$NON-NLS-1$
		String requestURI = RequestUtils.getBaseUri(RequestUtils.getRequestURI(getRequest()), false);
		ViewSchedule schedule = ViewSchedule.fromModel(model, requestURI);
		Header projectHeader = context.getResponse().getFirstHeader("X-Jazz-Owning-Context");
		// A missing header gives a null project, which is passed unchanged as the query's project
		// context.
		String project = projectHeader == null ? null : projectHeader.getValue();
		elaborate(schedule, project);
		// The model is taken again from the schedule because elaborate(schedule, project) replaced
		// its resource list; storing it back keeps the context in step with the body sent.
		model = schedule.getModel();
		context.putObject("STORED_MODEL", model); //$NON-NLS-1$
		// The earlier body described the unelaborated schedule, so the entity is rebuilt from the
		// updated model and overwrites it.
		ByteArrayEntity e = new ByteArrayEntity(RDFWriterUtil.serializeModelToUTF8(model, "")); //$NON-NLS-1$
		e.setContentType(HttpContentTypes.RdfXml.getMimeType());
		context.getResponse().setEntity(e);
	}
	
	/**
	 * Returns early on a null schedule or an empty resource list, so no query is run and the empty
	 * FILTER "()" that the loop below would otherwise build never occurs.
	 */
	private static void elaborate(ViewSchedule viewSchedule, String project) {
		if (viewSchedule == null || viewSchedule.getResources() == null || viewSchedule.getResources().size() == 0)
			return;
		StringBuilder sb = new StringBuilder();
		sb.append("PREFIX dcterms: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		sb.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		sb.append("SELECT ?url ?title ?module ?moduleTitle ?moduleId"); //$NON-NLS-1$
		sb.append("\nWHERE {\n"); //$NON-NLS-1$
		sb.append("  ?url rdf:type rm:View .\n"); //$NON-NLS-1$
		// Selects the views in one of two ways: a FILTER chain or a VALUES block. With two
		// resources whose view URIs are v1 and v2, the chain is "FILTER (?url = <v1> || ?url =
		// <v2>)" and the block is "VALUES ?url { <v1> <v2> }". Materialized-view URIs are turned
		// into view URIs first and turned back at the result loop.
		if (!QueryUtil.isViewSparqlValuesEnabled()) {
			sb.append("  FILTER ("); //$NON-NLS-1$
			int i = 0;
			for (ViewSchedule.ViewScheduleResource resource : viewSchedule.getResources()) {
				if (i > 0)
					sb.append(" || "); //$NON-NLS-1$
				String url = OSLC20ContentHandler.convertMaterializedViewURIToViewURI(resource.getUrl()).toString();
				sb.append("?url = <"); //$NON-NLS-1$
				sb.append(url);
				sb.append(">"); //$NON-NLS-1$
				i++;
			}
			sb.append(")\n"); //$NON-NLS-1$
		} else {
			if (viewSchedule.getResources().size() > 0) {
				sb.append("  VALUES ?url {"); //$NON-NLS-1$
				for (ViewSchedule.ViewScheduleResource resource : viewSchedule.getResources()) {
					String url = OSLC20ContentHandler.convertMaterializedViewURIToViewURI(resource.getUrl()).toString();
					sb.append(" <"); //$NON-NLS-1$
					sb.append(url);
					sb.append(">"); //$NON-NLS-1$
				}
				sb.append(" }\n"); //$NON-NLS-1$
			}
		}
		sb.append("  OPTIONAL {\n"); //$NON-NLS-1$
		sb.append("    ?url dcterms:title ?title .\n"); //$NON-NLS-1$
		sb.append("  }\n"); //$NON-NLS-1$
		// The module, its title and its identifier sit in one OPTIONAL group, so a view's module
		// fields are bound only when all three patterns match.
		sb.append("  OPTIONAL {\n"); //$NON-NLS-1$
		sb.append("    ?url rm:module ?module .\n"); //$NON-NLS-1$
		sb.append("    ?module dcterms:title ?moduleTitle .\n"); //$NON-NLS-1$
		sb.append("    ?module dcterms:identifier ?moduleId .\n"); //$NON-NLS-1$
		sb.append("  }\n"); //$NON-NLS-1$
		sb.append("}\n"); //$NON-NLS-1$
		String sparql = sb.toString();
		IQueryService queryService = (IQueryService)Activator.getInstance().getService(IQueryService.class);
		QueryParams params = new QueryParams();	
		// The query runs as a preauthorized user, with size -1, ARQ syntax and the project taken
		// from the response header.
		params.setPreauthorizedUser();
		params.setSize(-1).setSyntax("ARQ"); //$NON-NLS-1$
		params.setProjectContext(project);
		IServiceResponse response = queryService.query(params.setQuery(sparql)); 
		QueryResults results = (QueryResults) response.getAdapter(QueryResults.class);
		List<ViewSchedule.ViewScheduleResource> elaborated = new ArrayList<ViewSchedule.ViewScheduleResource>();
		// Each result row becomes a new resource. A view linked to two modules gives two rows and
		// so two entries, and a scheduled view the query does not return is left out of the new
		// list.
		for (Result result : results.getResults()) {
			Binding url = result.getBindingByName("url"); //$NON-NLS-1$
			ViewSchedule.ViewScheduleResource vsr = new ViewSchedule.ViewScheduleResource(OSLC20ContentHandler.convertViewURIToMaterializedViewURI(url.getUri()).toString());
			Binding title = result.getBindingByName("title"); //$NON-NLS-1$
			if (title != null)
				vsr.setTitle(title.getLiteral().getContent());
			Binding module = result.getBindingByName("module"); //$NON-NLS-1$
			if (module != null)
				vsr.setModule(module.getUri());
			Binding moduleTitle = result.getBindingByName("moduleTitle"); //$NON-NLS-1$
			if (moduleTitle != null)
				vsr.setModuleTitle(moduleTitle.getLiteral().getContent());
			Binding moduleId = result.getBindingByName("moduleId"); //$NON-NLS-1$
			if (moduleId != null)
				vsr.setModuleId(moduleId.getLiteral().getContent());
			elaborated.add(vsr);
		}
		// Replaces the schedule's resource list outright with the query results rather than
		// merging them into the existing entries.
		viewSchedule.setResources(elaborated);
	}
	
}
