/*
 * Provides the shared workflow for admin-only debug explorer pages, which run SPARQL or RQL
 * queries and show the results as rendered HTML. buildCommonQueryViewInfo reads the request
 * parameters and the project and configuration lists into a DebugExplorerQueryViewInfo.
 * runQueryAndBuildQueryViewResponse fills that info with counts, timings, results or an error,
 * then always hands it to buildResponseFromViewInfo. That method stores the info in the attributes
 * map, and getJspResponse copies every attribute into a JspRenderer for the page that the subclass
 * names through getJspName.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.compact.internal.jsp.JspRenderer;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.rdm.rql.expr.RqlQuery;
import com.ibm.rdm.rql.parser.RqlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class DebugExplorerServiceInternalBase extends InternalDomainServiceBase {

	protected static final String PARAM_PROJECT_AREA_URL = "project-area-url";
	protected static final String PARAM_SPARQL = "sparql";
	protected static final String PARAM_PRE_COUNT = "isPreCount";
	protected static final String PARAM_CONFIGURATION = "configuration";
	protected static final String PARAM_JTS_DIRECT = "isJtsDirectRequest";

	/**
	 * Instance-level, so attributes added by earlier calls on the same object are still passed to
	 * later renders; a Hashtable rejects null values, so addJspAttribute must never be given null.
	 */
	protected Map<String, Object> attributes = new Hashtable<String, Object>();

	@Override
	public boolean allowsDataRedirect() {
		return false;
	}

	@Override
	protected RRCConstants.Service getServiceInfo(String requestURI) {
		return RRCConstants.Service.Debug;
	}

	@Override
	public boolean requiresLicenseCheck() {
		return true;
	}

	@Override
	protected void verifyAuthorized(InternalHttpExecutionContext context) throws RRSException {
		// Any caller the role check does not report as a Jazz admin gets a method-forbidden
		// exception before the request is handled.
		if (!RepositoryRoleCheck.INSTANCE.isJazzAdmin()) {
			throw RRSException.newMethodForbiddenException(RRSNLS.getNLS(ServerMessages.class).RRSException_0);
		}
	}

	protected InputStream getJspResponse(IDoNothingInterface context) throws Exception {
		String jsp = getJspName(context);
		return getJspResponse(context, jsp);
	}

	/**
	 * Every current attribute is copied onto a fresh renderer, and the page is rendered with this
	 * class's loader; a render failure is rethrown with the JSP name, and the output is encoded as
	 * UTF-8 into an in-memory stream.
	 */
	protected InputStream getJspResponse(IDoNothingInterface context, String jsp) throws Exception {
		JspRenderer renderer = new JspRenderer();
		String renderedJsp = "";
		for (String key : attributes.keySet()) {
			renderer.setAttribute(key, attributes.get(key));
		}
		try {
			renderedJsp = renderer.render(jsp, getClass().getClassLoader());
		} catch (Exception e) {
			throw new Exception("Error rendering java server page: " + jsp + ": " + e, e);
		}
		return new ByteArrayInputStream(renderedJsp.getBytes(CharSet.Utf8.getJavaNioCanonicalForm()));
	}

	protected void runQueryAndBuildQueryViewResponse(InternalHttpExecutionContext context, DebugExplorerQueryViewInfo info, 
			Map<String, String[]> params) throws IOException, Exception {
		try {
			// The count query runs once, separately from the main iterations, and gets its own
			// timing; for example, 1500 ms is shown as "1.500000 s".
			if (info.isPreCount()) {
				long preCountStart = System.currentTimeMillis();
				QueryResults results = QueryServiceUtil.debugJtsSparqlResponse(info.getCountQuery(), context, params, false, true,
						info.isJtsDirectRequest());
				long preCountEnd = System.currentTimeMillis();
				long preCountTiming = (preCountEnd - preCountStart);
				info.setPreCountExecutionTime(String.format("%f s", preCountTiming / 1000f));

				List<Result> resultsList = results.getResults();
				// A null result list means the query failed and its reason becomes the error; an
				// empty list leaves the pre-count unset, and otherwise the first row's "count"
				// literal is stored as text.
				if (resultsList == null) {
					info.setError(results.getReason());
				} else if (resultsList.size() > 0) {
					Result r = resultsList.get(0);
					Binding b = r.getBindingByName("count");
					String countString = b.getLiteral().getContent();
					info.setPreCount(countString);
				}
			}

			long queryStart = System.currentTimeMillis();
			QueryResults results = null;
			// With RQL on, the first pass only converts RQL to SPARQL, replaces the query and
			// clears the flag, so later passes run that SPARQL; with 3 iterations that gives one
			// conversion and two executions, and with 1 iteration no results, only the converted
			// query.
			for (Integer iters = 0; iters < info.getQueryIterations(); iters++) {
				if (info.isRQL()) {
					RqlParser parser = new RqlParser(StreamUtil.stringToUTFByteStream(info.getQuery().trim()));
					Model model = RRMModel.initialiseRRMModel();
					ViewNs.setPrefixes(model);
					RqlQuery query = parser.parse(model);
					RQLtoSPARQL rqlToSparql = (RQLtoSPARQL) Activator.getInstance().getService(RQLtoSPARQL.class);
					if (info.getProjectAreaUrl() != null) {
						// When a project area was chosen, its URL is set as the owning-context
						// header before conversion.
						context.getRequest().setHeader("net.galbenia.jfs.owning-context", info.getProjectAreaUrl());
					}
					String sparql = rqlToSparql.convert(query, info.getProjectAreaUrl(), context);
					info.setQuery(sparql);
					info.setRQL(false);
					results = null;
				} else {
					results = QueryServiceUtil.debugJtsSparqlResponse(info.getQuery(), context, params, false, true,
							info.isJtsDirectRequest());
				}
			}
			long queryEnd = System.currentTimeMillis();
			long queryTiming = (queryEnd - queryStart);
			// The average uses integer division before dividing by 1000, so 1000 ms over 3
			// iterations gives 333 ms, shown as "0.333000 s"; zero iterations throws here, and the
			// catch below turns that into an error.
			info.setQueryExecutionTime(info.getQueryIterations() + " iterations, "
					+ String.format("%f s", queryTiming / 1000f)
					+ " total, "
					+ String.format("%f s", (queryTiming / info.getQueryIterations()) / 1000f)
					+ " avg");
			// Results stay null after an RQL-only pass, and in that case neither results nor an
			// error is set.
			if (results != null) {
				if (results.getResults() == null) {
					info.setError(results.getReason());
				} else {
					info.setQueryResults(results.getResults());
					info.setTotalResults(results.getTotalResults());
				}
			}
		} catch (Exception e) {
			// Walks to the innermost cause so that the page shows the root failure rather than its
			// wrappers; the response is still built afterwards.
			Throwable cause = e;
			for (; cause.getCause() != null; cause = cause.getCause()) {
			}
			info.setError(cause.toString());
		}
		buildResponseFromViewInfo(context, info);
	}

	protected void addJspAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	protected abstract String getJspName(IDoNothingInterface context);

	/**
	 * The status is always 200 with an HTML content type, even when the info carries an error,
	 * because errors are shown inside the page.
	 */
	protected void buildResponseFromViewInfo(InternalHttpExecutionContext context, DebugExplorerQueryViewInfo info)
			throws Exception {
		// Pass the view info to the JSP
		if (info != null) {
			addJspAttribute("info", info);
		}

		InputStream responseStream = getJspResponse(context);
		setResponseEntity(context.getResponse(), responseStream);
		context.getResponse().setHeader("Content-Type", HttpContentTypes.HTML.getMimeType());
		context.getResponse().setStatusCode(200);
	}

	protected DebugExplorerQueryViewInfo buildCommonQueryViewInfo(InternalHttpExecutionContext context) {
		// Get the list of project areas
		List<IJAFProjectArea> projects = Lists.newArrayList();
		// If the project areas cannot be fetched, the empty list stays in place, so the page still
		// renders.
		try {
			projects = ((IProjectAreaService) Activator
					.getInstance().getService(IProjectAreaService.class)).getProjectAreas();
		} catch (Exception e) {
			// Failures are ignored; the list stays empty
		}

		// Get list of configurations
		Map<String, String> configurations = DebugUtil.getConfigurations();
		// Sorts configuration keys by their display value and breaks ties by key; for example,
		// {b="Alpha", a="Zeta"} puts b first. Without the tie-break, two keys with equal values
		// would compare as duplicates, and ImmutableSortedMap.copyOf would reject them.
		Comparator<String> valueComparator =
				Ordering.natural().onResultOf(Functions.forMap(configurations)).compound(Ordering.natural());
		Map<String, String> sortedConfigurations = ImmutableSortedMap.copyOf(configurations, valueComparator);

		// Input parameters
		DebugExplorerQueryViewInfo info = new DebugExplorerQueryViewInfo(context, projects, sortedConfigurations);

		String projectAreaUrl = RequestUtils.getFirstParameterValue(context.getRequest(), PARAM_PROJECT_AREA_URL);

		// Set the project area name using the url
		if (projects != null) {
			// A missing URL, a failed lookup or an unknown project leaves the project area name
			// unset.
			try {
				IJAFProjectArea project = ((IProjectAreaService) Activator
						.getInstance().getService(IProjectAreaService.class)).getProjectArea(projectAreaUrl);
				info.setProjectAreaName(project.getName());
			} catch (Exception e) {
			}
		}

		// Keeps only the part before the first '?', so the page posts back to the bare service
		// URL.
		String url = RequestUtils.getRequestURI(context.getRequest()).split("\\?")[0];
		String sparql = RequestUtils.getFirstParameterValue(context.getRequest(), PARAM_SPARQL);
		String iterString = RequestUtils.getFirstParameterValue(context.getRequest(), "iterations");
		// A missing or empty value defaults to 1; non-numeric text throws NumberFormatException,
		// which this method does not catch.
		Integer iterations = ((iterString != null && iterString.length() > 0) ? Integer.parseInt(iterString) : 1);
		String preCountParam = RequestUtils.getFirstParameterValue(context.getRequest(), PARAM_PRE_COUNT,
				Boolean.toString(false));
		String jtsDirectRequest = RequestUtils.getFirstParameterValue(context.getRequest(), PARAM_JTS_DIRECT,
				Boolean.toString(false));
		// Only the exact string "on" enables these flags, case-sensitively, and both default to
		// "false", which means off; the RQL flag below, in contrast, ignores case.
		boolean isJtsDirectRequest = jtsDirectRequest.equals("on");

		boolean isPreCount = preCountParam.equals("on");
		info.setQueryUrl(url);
		info.setQueryIterations(iterations);
		info.setProjectAreaUrl(projectAreaUrl);
		info.setQuery(sparql);
		info.setPreCount(isPreCount);
		info.setIsJtsDirectRequest(isJtsDirectRequest);
		// Optional input, defaults to off; "on" in any case enables RQL
		info.setRQL("on".equalsIgnoreCase(RequestUtils.getFirstParameterValue(context.getRequest(), "RQL", "off")));
		String configuration = RequestUtils.getFirstParameterValue(context.getRequest(), PARAM_CONFIGURATION);
		info.setConfiguration(configuration);
		return info;
	}
}
