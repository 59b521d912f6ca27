/*
 * Exposes report definitions as a REST resource: GET returns a stored or copied definition as RDF,
 * POST and PUT create or replace one from an RDF body, and DELETE removes one by index. The
 * query-report POST and PUT variants first rewrite the request's JSON-LD graph with data items,
 * grouping links, template parameters and draft markers taken from a QueryBean. They then convert
 * it to Turtle. Every write path follows the same order: build Turtle, parse it into a
 * ReportDefinitionBean, apply the configuration picker, validate with assertRepDefBean, then
 * store. The parsed request JSON is cached on the instance, so the graph edited by
 * updateReportJsonWithQueryInfo is the same object that getTurtle later converts.
 */
package com.ibm.team.integration.reporting.model.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.juno.core.JsonList;
import com.ibm.juno.core.JsonMap;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionParseException;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import de.dfki.km.json.JSONUtils;
import de.dfki.km.json.jsonld.JSONLD;
import de.dfki.km.json.jsonld.impl.JenaTripleCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds per-request state: the target definition index, the query URL to embed, and the cached
 * request JSON, so each instance serves one request.
 */
public class ReportDefintionRestHandler extends RestActionHandler {
	/**
	 * Index of the definition addressed by GET, PUT, DELETE and the query-report PUT; it stays -1
	 * when the three-argument constructor is used.
	 */
	private int reportDefinitionIndex = -1;
	/**
	 * Written verbatim as the definition's reportQuery value by updateReportJsonWithQueryInfo; it
	 * is only set through setQueryURL, so the query-report methods need that call first.
	 */
	private String queryURL = null;
	/**
	 * Lazily filled by getJsonObjectFromInputStream so the request body is parsed once and shared
	 * between the graph edit and the Turtle conversion.
	 */
	private JsonMap jsonObjectFromInputStream = null;

	private static String[] chartVisualizationTypes = {
			"ReportPieChartVisualization",
			"ReportBarChartVisualization",
			"ReportLineChartVisualization",
			"ReportBubbleChartVisualization",
			"ReportScatterplotVisualization" };

	/**
	 * Linear scan over chartVisualizationTypes; vizType must be non-null because equals is called
	 * on it.
	 */
	public static boolean isChartVisualization(String vizType) {
		for (final String type : chartVisualizationTypes) {
			if (vizType.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constant-first comparison, so a null vizType simply yields false.
	 */
	public static boolean isTableVisualization(String vizType) {
		return "ReportTableVisualization".equals(vizType);
	}

	public ReportDefintionRestHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response) {
		super(servletContext, request, response);
	}

	/**
	 * Delegates to the base constructor, then records which stored definition later service calls
	 * operate on.
	 */
	public ReportDefintionRestHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response,
			int reportDefinitionIndex) {
		this(servletContext, request, response);
		this.reportDefinitionIndex = reportDefinitionIndex;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.integration.reporting.model.services.RestActionHandler#doGetService
	 * ()
	 */
	@Override
	public boolean doGetService() throws ServletException, IOException {
		// A read format already taken from the request wins; the URL suffix is only a fallback.
		String rdfDataFormat = getReadFormat();
		// if RDF content format header is not set, try to detect based on the
		// requested url
		if (rdfDataFormat == null) {
			// Suffix mapping: json to RDF/JSON, ttl to TURTLE, rdf to RDF/XML; "na" or any other
			// suffix makes the handler decline with false and write nothing.
			String fileSuffix = SR_Utils.getFileExtensionfromURL(getRequest()
					.getRequestURI());
			if (fileSuffix.equals("na"))
				return false;
			else if (fileSuffix.equals("json"))
				rdfDataFormat = "RDF/JSON";
			else if (fileSuffix.equals("ttl"))
				rdfDataFormat = "TURTLE";
			else if (fileSuffix.equals("rdf"))
				rdfDataFormat = "RDF/XML";
			else {
				return false;
			}
		}
		String rdfData;

		Map<String, String[]> parameters = getRequest().getParameterMap();
		// Only the presence of a "copy" parameter matters here; its value is ignored and the copy
		// is made from reportDefinitionIndex.
		String copy = FileUtils.getParaValue(parameters, "copy");
		try {
			rdfData = null;
			if (copy != null) { // Copy report definition
				rdfData = ReportDefinitionBean.getCopiedRDF(
						reportDefinitionIndex, getServletContext(), getModel2(), rdfDataFormat);
			} else {
				// The stored definition is always loaded as Turtle; the conversion to the
				// requested format happens afterwards in getRDF.
				ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(
						getModel2(), reportDefinitionIndex, "TURTLE");
				// The Accept-Language header selects the locale, so the model returned by
				// getReportDefinitionModelLang carries language-specific literals.
				String language = StringUtils.getLanguage((getRequest()
							.getHeader("Accept-Language")));
				repDefBean.setLocale(language);
				Model model = repDefBean.getReportDefinitionModelLang();
				rdfData = ReportDefinitionBean.getRDF(model, rdfDataFormat);
			}
			// Content type comes from the request's negotiation helper, not from rdfDataFormat;
			// the body is always written as UTF-8.
			getResponse().setContentType(
					HttpUtil.getResponseContentType(getRequest()));
			getResponse().setCharacterEncoding("UTF-8");
			getResponse().getWriter().write(rdfData);
			return true;
		} catch (Exception e) {
			// Any failure becomes a 500 whose localized message names the exception class and the
			// "GET" operation.
			Object stringReplace[] = { e.getClass().getName(), "GET" };
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
					"RestOperationError", getRequest(), stringReplace);
			HttpServletErrHandler.internalError(getRequest(), getResponse(),
					ErrorMsgWithCode.getExceptionCode("RestOperationError"),
					clientMsg, e);

			getLogger().error(clientMsg, e);
			return false;
		}
	}

	/*
	 * POST service handler for Query report derived from QueryBuilder or
	 * Relmworker. updateReportJsonWithQueryInfo method does all the work to
	 * write a complete and valid report JSON object to RDF/JSON. The preview vs
	 * not preview case will not write back to HttpRepsonse.
	 */
	public ReportDefinitionBean doPostServiceForQueryReport(QueryBean queryBean,
			Map<String, String> labelToUriNamesMap, ReportFilterItems filters)
			throws ServletException, IOException {
		// A missing write format is a 400 with a "<empty>" content-type detail; null is returned
		// so the caller stops.
		String inputRDFFormat = getWriteFormat();
		if (inputRDFFormat == null) {
			Object stringReplace[] = { getClass().getName(), "doPostService" };
			Object cntStringReplace[] = { "<empty>" };
			HttpServletErrHandler.badRequest(getRequest(), getResponse(),
					ErrorMsgWithCode.getClientExceptionMsg("RestOperationError",
							getRequest(), stringReplace),
					ErrorMsgWithCode.getClientExceptionMsg(
							"ContentType_NotAcceptable", getRequest(),
							cntStringReplace), null);
			return null;
		}
		String rdf = null;
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		try {
			// The preview flag is passed for both preview and draft, so a previewed new report is
			// always saved as a private draft.
			boolean isPreviewAction = "preview".equals(action);
			updateReportJsonWithQueryInfo(queryBean, labelToUriNamesMap,
					isPreviewAction,
					isPreviewAction);
			// Runs after the graph edit, so for JSON input the converted Turtle includes the added
			// data items and parameters.
			rdf = getTurtle(inputRDFFormat);
			FileUtils.addPara(parameters, "turtle", rdf);
			// Index -1 tells the parser this is a new definition rather than an existing one.
			ReportDefinitionBean repDefBean = SR_Utils
					.paramToReportDefinitionBean(parameters, -1,
							getOwnerURL(), getModel2(), null, getRequest());
			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean,
					getRequest());
			// Throws on a parse error or missing information; the catch below turns these into a
			// 400.
			assertRepDefBean(repDefBean);
			// Set the report Version
			repDefBean.setReportVersion(AppUtils.getVersion(getServletContext()));
			// Report parameters from the filters are written after validation, onto the already
			// validated bean.
			filters.writeReportParameters(repDefBean, queryBean);
			// Manual templates take the doSetCreatorProperties path; every other query report uses
			// setCreatorProperties.
			if (queryBean.isTemplate() && queryBean.isManual())
				repDefBean.doSetCreatorProperties(getOwnerURL());
			else
				repDefBean.setCreatorProperties(getOwnerURL());
			// Persists the definition and returns its new index, which is then used to build the
			// definition's URL.
			int newRepDefIndex = TDBReportDefinitionResourceOperations
					.createReportDefinition(getModel2(), getServletContext(),
							repDefBean);
			String url = SR_Utils
					.indexToReportDefinitionUrl(newRepDefIndex);
			getLogger()
					.debug("Created new report definition with this URI: "
							+ url);
			// A preview still creates a stored definition, but gets no Location header and no 201
			// status.
			if (!isPreviewAction) {
				getResponse().addHeader("Location", url);
				getResponse().setStatus(HttpServletResponse.SC_CREATED);
			}
			// reportId and queryId headers are set in both cases so the client can reach the
			// stored report and its query.
			getResponse().addHeader("reportId", String.valueOf(newRepDefIndex));
			getResponse().addHeader("queryId",
					String.valueOf(queryBean.getIndex()));
			// Drops and then reloads the tag cache so tags on the new definition become visible.
			getModel2().invalidateTags();
			getModel2().getAllTags();
			return repDefBean;
		} catch (Exception e) {
			Object stringReplace[] = { e.getClass().getName(), "POST" };
			String clientMsg = null;

			// Parse and insufficient-information errors are the client's fault (400, with the raw
			// cause text); anything else is a 500 with a generic localized message.
			if ((e instanceof ReportDefinitionParseException)
					|| (e instanceof InfoInsufficientException)) {
				if (e.getCause() != null)
					clientMsg = e.getCause().toString();
				else
					clientMsg = e.getMessage();
				// The regex character class matches tab, newline, carriage return and '|', each
				// replaced by a space so the message fits on one line.
				clientMsg = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");

				HttpServletErrHandler.badRequest(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			} else {
				clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
						"RestOperationError", getRequest(), stringReplace);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
			return null;
		}
	}

	/*
	 * PUT service handler for Query report derived from QueryBuilder or
	 * Relmworker. updateReportJsonWithQueryInfo method does all the work to
	 * write a complete and valid report JSON object to RDF/JSON. The preview vs
	 * not preview case will not write back to HttpRepsonse.
	 */
	public ReportDefinitionBean doPutServiceForQueryReport(QueryBean queryBean,
			Map<String, String> labelToUriNamesMap, boolean updatingDraft, ReportFilterItems filters)
			throws ServletException, IOException {
		// Unlike the POST variant, a missing write format returns null without writing any error
		// response.
		String inputRDFFormat = getWriteFormat();
		if (inputRDFFormat == null)
			return null;
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		try {
			boolean isPreviewAction = "preview".equals(action);
			// Preview and draft are separate here: a preview edit of a non-draft report leaves the
			// title, tags and visibility untouched.
			updateReportJsonWithQueryInfo(queryBean, labelToUriNamesMap,
					isPreviewAction, updatingDraft);
			String turtle = getTurtle(inputRDFFormat);
			FileUtils.addPara(parameters, "turtle", turtle);
			// Parsing against reportDefinitionIndex makes the bean target the existing definition
			// being replaced.
			ReportDefinitionBean repDefBean = SR_Utils
					.paramToReportDefinitionBean(parameters, reportDefinitionIndex,
							getOwnerURL(), getModel2(), null, getRequest());
			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean,
					getRequest());
			assertRepDefBean(repDefBean);
			// Set the report Version
			repDefBean.setReportVersion(AppUtils.getVersion(getServletContext()));
			filters.writeReportParameters(repDefBean, queryBean);
			// Overwrites the stored definition at the bean's index in place.
			TDBReportDefinitionResourceOperations.replaceReportDefinition(
					getModel2(), getServletContext(), repDefBean);

			String uri = SR_Utils.urlWithoutExtension(
					getRequest().getRequestURI());
			getLogger()
					.debug("Updated report definition with this URI: " + uri);
			// Same preview test as isPreviewAction: previews get no Location header and no
			// explicit 200.
			if (!"preview".equals(action)) {
				getResponse().addHeader("Location", uri);
				getResponse().setStatus(HttpServletResponse.SC_OK);
			}
			getModel2().invalidateTags();
			getModel2().getAllTags();
			return repDefBean;
		} catch (Exception e) {
			Object stringReplace[] = { e.getClass().getName(), "PUT" };
			String clientMsg = null;
			if (e instanceof ReportDefinitionParseException
					|| (e instanceof InfoInsufficientException)) {
				if (e.getCause() != null)
					clientMsg = e.getCause().toString();
				else
					clientMsg = e.getMessage();
				clientMsg = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");
				HttpServletErrHandler.badRequest(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			} else {
				clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
						"RestOperationError", getRequest(), stringReplace);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);

			return null;
		}
	}

	/**
	 * Edits the cached request JSON in place. Existing data items get an XSD type, and one new
	 * data item is appended per query variable. Variables are chained with groupSpanBy following
	 * their sort order, and Relm template parameters are replaced. The root node then gets the
	 * data item ids, the query URL and draft title, tag and visibility changes according to the
	 * two flags.
	 */
	private void updateReportJsonWithQueryInfo(QueryBean queryBean,
			Map<String, String> labelToUriNamesMap, boolean isPreviewAction,
			boolean updatingDraft) throws Exception {
		JsonMap jsonObject = getJsonObjectFromInputStream();
		// The @graph list is assumed to be present; its first entry is treated as the report
		// definition node further down.
		JsonList graph = jsonObject.getJsonList("@graph");
		JsonMap reportVisualization = null;
		JsonList reportDataItemIds = new JsonList();
		JsonList reportParameterIds = new JsonList();
		JsonList allDataItemIds = new JsonList();
		// First Pass: Find existing data types, visualization
		int i = 0;
		// Counts existing ReportQueryDataItem nodes into i so new ids continue after them, and
		// remembers the last table visualization node.
		for (int d = 0; d < graph.size(); d++) {
			JsonMap item = graph.getJsonMap(d);
			String itemType = item.getString("@type");
			if (isTableVisualization(itemType)) {
				reportVisualization = item;
			} else if (itemType.equals("ReportQueryDataItem")) {
				i++;
				String type = item.getString("dataItemType");
				// Any missing or non-XSD dataItemType is coerced to xsd:string in the request JSON
				// itself.
				if (type == null || !type.startsWith("http://www.w3.org/2001/XMLSchema#")) {
					type = "http://www.w3.org/2001/XMLSchema#string";
					item.put("dataItemType", type);
				}
				String id = item.getString("@id");
				allDataItemIds.add(id);
			}
		}
		// Second Pass: Add report data items
		Map<String, JsonMap> reportDataItemsByDisplayVars = new Hashtable<String, JsonMap>();
		// Ids continue from the count of existing items: with 2 existing items, the first new
		// variable gets "#reportdataitem-3", the next "#reportdataitem-4".
		for (VariableBean variable : queryBean.getDataTypes()) {
			// #reportdataitem-n is a local id convention.
			// This is so that when repeated JsonMap is appended to graph, the
			// data item is new, not replace the existing one.
			String id = "#reportdataitem-" + (i + 1);
			reportDataItemIds.add(id);
			allDataItemIds.add(id);
			JsonMap reportQueryDataItem = new JsonMap();
			reportQueryDataItem.append("@id", id);
			reportQueryDataItem.append("@type", "ReportQueryDataItem");
			String displayVar = variable.getName4UI(); // name
			reportQueryDataItem.append("reportQueryDisplayValueVariable",
					displayVar);
			String type = XSDTypeMap.xsdPrefixedToUri(variable.getType());
			// If there is no type, or its not a standard XSDType, then assume
			// string
			if (type == null)
				type = "http://www.w3.org/2001/XMLSchema#string";
			reportQueryDataItem.append("dataItemType", type);
			reportQueryDataItem.append(DCTerms.title.getLocalName(),
					variable.getLabel4UI()); // Display label
			// Positions are stored one-based, so a variable at position 0 gets dataItemPosition 1.
			reportQueryDataItem.append("dataItemPosition",
					variable.getPosition() + 1);
			// The subject variable is added only when the label map has an entry for the
			// variable's internal name.
			if (labelToUriNamesMap.get(variable.getName()) != null) // subject
																	// variable
																	// name
				reportQueryDataItem.append("reportQuerySubjectVariable",
						labelToUriNamesMap.get(variable.getName()));
			i++;
			graph.add(reportQueryDataItem);
			reportDataItemsByDisplayVars.put(displayVar, reportQueryDataItem);
		}
		// Now add groupSpanBy relationships, if available.
		String qbOutputSrc = queryBean.getQueryBuilderOutput();
		// The QueryBuilder output is parsed again here to read each result column's sortOrder and
		// variableName.
		JsonMap queryBuilder = (JsonMap) JSONUtils.fromString(qbOutputSrc);
		queryBuilder = queryBuilder.getJsonMap("QueryBuilder");
		JsonList resultColumns = queryBuilder.getJsonList("resultColumns");
		ArrayList<JsonMap> sortableColumns = new ArrayList<JsonMap>();
		if (resultColumns != null) {
			for (JsonMap column : resultColumns.elements(JsonMap.class)) {
				column = column.getJsonMap("resultColumn");
				String _sortOrder = column.getString("sortOrder");
				if ((_sortOrder != null) && (!_sortOrder.isEmpty()))
					sortableColumns.add(column);
			}
		}
		// Captured before defaults are added, so the single-column self-grouping below only
		// applies to a user-defined sort.
		final int actualSortableColumnCount = sortableColumns.size();
		// if not sortable columns defined, create default sort
		if (sortableColumns.size() == 0 && resultColumns != null) {
			HashSet<String> prev_domains = new HashSet<String>();
			int sortOrder = 1;
			for (JsonMap column : resultColumns.elements(JsonMap.class)) {
				column = column.getJsonMap(QueryBuilderConstants.resultColumn);
				String domainPlusLabel = column.getString(
						QueryBuilderConstants.domain) + ":" + column.getString(
						QueryBuilderConstants.domainLabel);
				String propertyId = column.getString(QueryBuilderConstants.id);
				// Link columns add their property id to the key, so each link column gets its own
				// sort order even within one domain.
				if (propertyId.endsWith("__link")) {
					domainPlusLabel = domainPlusLabel + ":" + propertyId;
				}
				if (domainPlusLabel != null && !prev_domains.contains(domainPlusLabel)) {
					column.put("sortOrder", new Integer(sortOrder)); 
					sortableColumns.add(column);
					++sortOrder;
					prev_domains.add(domainPlusLabel);
				}
			}
		}

		// provided plus created sort order is sorted descending to have the highest
		// sort order at position 0
		Collections.sort(sortableColumns, new Comparator<JsonMap>() {
			private int getSortOrder(JsonMap column) {
				String _sortOrder = column.getString("sortOrder");
				return Integer.parseInt(_sortOrder);
			}
			@Override
			public int compare(JsonMap col1, JsonMap col2) {
				return getSortOrder(col2) - getSortOrder(col1);
			}
		});
		// Each column spans by the next one in descending order: with orders 3, 2, 1, item 3 gets
		// groupSpanBy item 2, item 2 gets item 1, and item 1 gets none. Columns are matched to the
		// new data items by display variable name.
		for (int c = 0; c < sortableColumns.size() - 1; c++) {
			JsonMap column = sortableColumns.get(c);
			String varName = column.getString("variableName");
			if (varName != null) {
				JsonMap dataItem = reportDataItemsByDisplayVars.get(varName);
				if (dataItem != null) {
					JsonMap spanByColumn = sortableColumns.get(c + 1);
					if (spanByColumn != null) {
						String spanByVarName = spanByColumn.getString("variableName");
						JsonMap spanByDataItem = reportDataItemsByDisplayVars.get(spanByVarName);
						if (spanByDataItem != null)
							dataItem.append("groupSpanBy",
								spanByDataItem.getString("@id"));
					}
				}
			}
		}
		// A single user-sorted column has no neighbour, so its data item groups by its own id.
		if (sortableColumns.size() == 1 && actualSortableColumnCount == 1) {
			JsonMap column = sortableColumns.get(0);
			String varName = column.getString("variableName");
			if (varName != null) {
				JsonMap dataItem = reportDataItemsByDisplayVars.get(varName);
				if (dataItem != null) {
					dataItem.append("groupSpanBy",
							dataItem.getString("@id"));
				}
			}
		}

		// Only Relm queries replace template parameters; other queries leave the graph's
		// ReportParameter nodes as they are.
		if (queryBean.isRelmQuery()) {
			updateRelmParameters(queryBean, jsonObject, graph,
					reportParameterIds);
		}
		// Populate the attribs for the report on a best effort basis
		JsonMap map = graph.getJsonMap(0); // Report definition
		map.append("reportQueryDataItem", allDataItemIds);
		if (reportVisualization != null)
			reportVisualization.append("reportQueryDataItem", reportDataItemIds);
		// Removing before appending makes reportQuery a single value instead of an added second
		// one.
		map.remove("reportQuery");
		map.append("reportQuery", queryURL);
		if (queryBean.isRelmQuery())
			map.append("reportParameter", reportParameterIds);
		// Preview of a draft: the title becomes the draft title, the draft tag is added once (the
		// subject list is created if missing), and visibility is forced to private.
		if (isPreviewAction) {
			if (updatingDraft) {
				map.remove(DCTerms.title.getLocalName());
				map.append(DCTerms.title.getLocalName(), ReportDefinitionBean.getDraftTitle());
				JsonList tagList = map
						.getJsonList(DCTerms.subject.getLocalName());
				boolean addDraftTag = true;
				if (tagList != null) {
					for (int j = 0; j < tagList.size(); j++)
						if (SGSMessages.getString("QueryReport_DraftTag")
								.equals(tagList.getString(j))) {
							addDraftTag = false;
							break;
						}
				} else {
					tagList = new JsonList();
					map.append(DCTerms.subject.getLocalName(), tagList);
				}
				if (addDraftTag)
					tagList.add(SGSMessages
							.getString("QueryReport_DraftTag"));
				map.remove("visibility");
				map.append("visibility", "private");	
			}
		} else {
			// Saving a draft for real: the first draft tag is removed, and the title is dropped
			// only if it is still the generated draft title, so a title the user typed survives.
			if (updatingDraft) {
				JsonList tagList = map
						.getJsonList(DCTerms.subject.getLocalName());
				if (tagList != null) {
					int removeIndex = -1;
					for (int j = 0; j < tagList.size(); j++)
						if (SGSMessages.getString("QueryReport_DraftTag")
								.equals(tagList.getString(j))) {
							removeIndex = j;
							break;
						}
					if (removeIndex > -1)
						tagList.remove(removeIndex);
				}
				String userTitle = map.getString(DCTerms.title.getLocalName());
				if (ReportDefinitionBean.isDraftTitle(userTitle)) {
					map.remove(DCTerms.title.getLocalName());
				}
			}
		}

	}

	/**
	 * Removes every ReportParameter node from the graph, then adds one per template variable. A
	 * saved parameter is reused when its reportQueryVariable matches the variable name; otherwise
	 * a new required, single-select text parameter is built. Each parameter's id is appended to
	 * reportParameterIds.
	 */
	private static void updateRelmParameters(QueryBean queryBean,
			JsonMap jsonObject, JsonList graph, JsonList reportParameterIds) {
		// First Pass: Remove all entries of type ReportParameter
		for (int d = 0; d < graph.size(); d++) {
			JsonMap item = graph.getJsonMap(d);
			String itemType = item.getString("@type");
			// Decrementing d after a removal re-checks the entry that shifted into slot d, so
			// adjacent parameters are all removed.
			if (itemType.equals("ReportParameter")) {
				graph.remove(d);
				d--;
			}
		}
		int paramId = 0;
		// Read up existing reportParameters of the saved report
		Map<String, JsonMap> prevReportParameterMap = new HashMap<String, JsonMap>();

		// Previous parameters come from a top-level "reportParameters" list in the request JSON,
		// keyed by variable name; a later duplicate name replaces an earlier one.
		JsonList reportParameters = jsonObject.getJsonList("reportParameters");

		if (reportParameters != null) {
			for (JsonMap reportParameter : reportParameters
					.elements(JsonMap.class)) {
				String reportQueryVariable = (String) reportParameter
						.get("reportQueryVariable");
				prevReportParameterMap.put(reportQueryVariable, reportParameter);
			}
		}

		List<TemplateVariableBean> tempVarBeanList = queryBean
				.getTemplateVariables();
		// Returns after the old parameter nodes are already removed, so the graph is left with no
		// parameters.
		if (tempVarBeanList == null) // None available
			return;
		for (TemplateVariableBean varBean : tempVarBeanList) {
			// Parameter ids are zero-based: the first template variable gets "#reportparameter-0".
			String id = "#reportparameter-" + (paramId++);
			reportParameterIds.add(id);

			JsonMap reportParameter = prevReportParameterMap.get(varBean
					.getName());
			// Defaults for a variable not seen before: title and query variable are both the
			// variable's name, and kinds are string template and text.
			if (reportParameter == null) {
				reportParameter = new JsonMap();
				reportParameter.append("@type", "ReportParameter");
				reportParameter.append(DCTerms.title.getLocalName(),
						varBean.getName());
				reportParameter.append("multiSelect", false);
				reportParameter.append("reportQueryVariable", varBean.getName());
				reportParameter.append("required", true);
				reportParameter.append("reportQueryVariableKind",
								SparqlReporting.stringTemplateKind.getURI());
				reportParameter.append("parameterKind", SparqlReporting.TextKind.getURI());
			}
			// put (not append) overwrites any stored @id, so reused parameters take the new
			// sequential id.
			reportParameter.put("@id", id);
			graph.add(reportParameter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.integration.reporting.model.services.RestActionHandler#doPostService
	 * ()
	 */
	@Override
	public boolean doPostService() throws ServletException, IOException {
		// Creates a definition from an RDF body, from a copy of an existing index, or from both.
		// With action=validate it only checks the definition. It echoes the result when a read
		// format is set.
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		String copyValue = FileUtils.getParaValue(parameters, "copy");
		String outputRDFFormat = getReadFormat();
		String inputRDFFormat = getWriteFormat();
		String rdf = null;
		int newRepDefIndex = -1;
		int copyIndex = -1;

		try {
			// A non-numeric copy value is treated like no copy, with copyIndex -1.
			if (copyValue != null)
				try {
					copyIndex = Integer.parseInt(copyValue);
				} catch (NumberFormatException e) {
					copyIndex = -1;
				}
			// The body takes priority; the copy source is used only without a write format; with
			// neither, the request is rejected as 400.
			if (inputRDFFormat != null) {// RDF data supplied in the request body
				rdf = getTurtle(inputRDFFormat);
			} else if (copyIndex > -1)
				rdf = ReportDefinitionBean.getCopiedRDF(copyIndex,
						getServletContext(), getModel2(), "TURTLE");
			else {
				// Neither a copy request nor has any RDF data - bad request;
				Object stringReplace[] = { getClass().getName(), "doPostService" };
				Object cntStringReplace[] = { "<empty>" };
				HttpServletErrHandler.badRequest(getRequest(), getResponse(),
						ErrorMsgWithCode.getClientExceptionMsg("RestOperationError", getRequest(), stringReplace),
						ErrorMsgWithCode.getClientExceptionMsg("ContentType_NotAcceptable", getRequest(), cntStringReplace), null);
				return false;
			}

			FileUtils.addPara(parameters, "turtle", rdf);
			// When both a body and a copy index are given, the bean is first parsed against the
			// copy index.
			ReportDefinitionBean repDefBean = SR_Utils
					.paramToReportDefinitionBean(parameters,
							inputRDFFormat != null && copyIndex > -1 ? copyIndex
									: -1, getOwnerURL(), getModel2(), null, getRequest());

			// Need to overwrite turtle based on copy...
			if (inputRDFFormat != null && copyIndex > -1) {
				rdf = repDefBean.getCopiedRDF("TURTLE", getServletContext(), getModel2());
				FileUtils.addPara(parameters, "turtle", rdf);
				repDefBean = SR_Utils.paramToReportDefinitionBean(parameters,
						-1, getOwnerURL(), getModel2(), null, getRequest());
			}

			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean,
					getRequest());

			assertRepDefBean(repDefBean);

			// Validation only: nothing is stored, no Location is set, and rdf still holds the
			// input Turtle for any echo.
			if (action != null && action.equalsIgnoreCase("validate"))
				;// Report was valid
			else {
				repDefBean.setCreatorProperties(getOwnerURL());
				newRepDefIndex = TDBReportDefinitionResourceOperations.createReportDefinition(getModel2(),
								getServletContext(), repDefBean);
				String url = SR_Utils.indexToReportDefinitionUrl(newRepDefIndex);
				getLogger().debug("Created new report definition with this URI: " + url);
				getResponse().addHeader("Location", url);
				getResponse().setStatus(HttpServletResponse.SC_CREATED);

				// If user requested output RDF, then get TURTLE, so we can
				// present output as copy of the new report def irrespective if
				// query remains embedded or not
				if (outputRDFFormat != null) {
					repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(getModel2(),
							newRepDefIndex, "TURTLE");
					rdf = ReportDefinitionBean.getRDF(repDefBean.getReportDefinitionModel(), "TURTLE");
				}
			}
			if (outputRDFFormat != null) {
				getResponse().setContentType(HttpUtil.getResponseContentType(getRequest()));
				getResponse().setCharacterEncoding("UTF-8");
				// Only TURTLE and RDF/JSON-LD produce a body; other read formats get the content
				// type but an empty body.
				if (outputRDFFormat.equals("TURTLE"))
					getResponse().getWriter().write(rdf);
				else if (outputRDFFormat.equals("RDF/JSON-LD")) { // all locales,
																	// base URI
																	// stripped
					String repDefJsonld = repDefBean.getJSON4AllLocales();
					// The base URI used while parsing is stripped so identifiers in the JSON-LD
					// come out relative.
					repDefJsonld = repDefJsonld.replace("http://sample.com/SPARQL_Gateway/reportdefinition/1", "");
					getResponse().getWriter().write(repDefJsonld);
				}
			}
			return true;

		} catch (Exception e) {
			Object stringReplace[] = { e.getClass().getName(), "POST" };
			String clientMsg = null;

			if ((e instanceof ReportDefinitionParseException)
					|| (e instanceof InfoInsufficientException)) {
				if (e.getCause() != null)
					clientMsg = e.getCause().toString();
				else
					clientMsg = e.getMessage();
				clientMsg = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");

				HttpServletErrHandler.badRequest(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			} else {
				clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
						"RestOperationError", getRequest(), stringReplace);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
			return false;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.integration.reporting.model.services.RestActionHandler#doPutService
	 * ()
	 */
	@Override
	public boolean doPutService() throws ServletException, IOException {
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		String inputRDFFormat = getWriteFormat();
		// PUT requires a write format; without one it declines and writes nothing.
		if (inputRDFFormat == null)
			return false;
		String outputRDFFormat = getReadFormat();
		try {
			// The bean is parsed against reportDefinitionIndex, so the existing definition at that
			// index is the one replaced.
			String turtle = getTurtle(inputRDFFormat);
			FileUtils.addPara(parameters, "turtle", turtle);
			ReportDefinitionBean repDefBean = SR_Utils
					.paramToReportDefinitionBean(parameters, reportDefinitionIndex,
							getOwnerURL(), getModel2(), null, getRequest());
			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean,
					getRequest());

			assertRepDefBean(repDefBean);

			// With action=validate, nothing is stored and no Location header is added.
			if (action != null && action.equalsIgnoreCase("validate"))
				;
			else {
				TDBReportDefinitionResourceOperations.replaceReportDefinition(getModel2(),
								getServletContext(), repDefBean);
				String uri = SR_Utils.urlWithoutExtension(getRequest().getRequestURI());
				getLogger().debug("Updated report definition with this URI: " + uri);
				getResponse().addHeader("Location", uri);
				getResponse().setStatus(HttpServletResponse.SC_OK);
			}
			if (outputRDFFormat != null) {
				getResponse().setContentType(HttpUtil.getResponseContentType(getRequest()));
				getResponse().setCharacterEncoding("UTF-8");
				// Turtle output echoes the converted request body rather than re-reading the
				// stored definition.
				if (outputRDFFormat.equals("TURTLE"))
					getResponse().getWriter().write(turtle);
				else if (outputRDFFormat.equals("RDF/JSON-LD")) {
					String repDefJsonld = repDefBean.getJSON4AllLocales();
					getResponse().getWriter().write(repDefJsonld);
				}
			}
			return true;
		} catch (Exception e) {
			Object stringReplace[] = { e.getClass().getName(), "PUT" };
			String clientMsg = null;

			if ((e instanceof ReportDefinitionParseException)
					|| (e instanceof InfoInsufficientException)) {
				if (e.getCause() != null)
					clientMsg = e.getCause().toString();
				else
					clientMsg = e.getMessage();
				clientMsg = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");

				HttpServletErrHandler.badRequest(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			} else {
				clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
						"RestOperationError", getRequest(), stringReplace);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.integration.reporting.model.services.RestActionHandler#doDeleteService
	 * ()
	 */
	@Override
	public boolean doDeleteService() throws ServletException, IOException {
		// Even DELETE requires a write-format header; without one the handler declines before
		// touching the store.
		String rdfDataFormat = getWriteFormat();
		if (rdfDataFormat == null)
			return false;
		try {
			TDBReportDefinitionResourceOperations.deleteReportDefinition(getModel2(),
					getRequest(), reportDefinitionIndex, null);
			return true;
		} catch (Exception e) {
			Object stringReplace[] = { e.getClass().getName(), "DELETE" };
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
					"RestOperationError", getRequest(), stringReplace);
			HttpServletErrHandler.internalError(getRequest(), getResponse(),
					ErrorMsgWithCode.getExceptionCode("RestOperationError"),
					clientMsg, e);
			getLogger().error(clientMsg, e);
			return false;
		}
	}

	/**
	 * Reads the RDF from the Request's inputstream and returns it as Turtle.
	 * Turtle input is returned as is; RDF/JSON, RDF/JSON-LD and other formats
	 * are parsed into a model and serialized to Turtle with the default base
	 * URI removed.
	 * 
	 * @param rdfDataFormat
	 *            format of the RDF in the request body
	 * @return the RDF as Turtle
	 * @throws Exception
	 */
	private String getTurtle(String rdfDataFormat) throws Exception {
		// The stream is read directly only for Turtle; the JSON formats go through the cached
		// parse, so the edited graph is what gets converted.
		InputStream in = getRequest().getInputStream();
		String turtle = null;
		if (rdfDataFormat.equalsIgnoreCase("turtle")) {
			turtle = FileUtils.readInputStream(in);

		} else {
			Model model = FileUtils.createDefaultModel();
			if (rdfDataFormat.equalsIgnoreCase("RDF/JSON")
					|| rdfDataFormat.equalsIgnoreCase("RDF/JSON-LD")) {
				// Uses the cached JsonMap, which updateReportJsonWithQueryInfo may already have
				// changed, and converts it triple by triple into the Jena model.
				Object jsonObject = getJsonObjectFromInputStream();
				JenaTripleCallback callback = new JenaTripleCallback();
				callback.setJenaModel(model);
				JSONLD.toRDF(jsonObject, callback);
				FileUtils.debug();
			} else
				model.read(in, "http://sample.com/SPARQL_Gateway/reportdefinition/1", rdfDataFormat);
			String modelTurtle = ReportDefinitionBean.getTurtle(model);
			turtle = modelTurtle
					.replace("http://sample.com/SPARQL_Gateway/reportdefinition/1", "");
			if (model != null)
				model.close();
		}
		return turtle;
	}

	/**
	 * Parses the body on first call and keeps it; later calls return the same mutable map without
	 * reading the stream again.
	 */
	public JsonMap getJsonObjectFromInputStream() throws Exception {
		if (jsonObjectFromInputStream == null) {
			jsonObjectFromInputStream = (JsonMap) JSONUtils
					.fromInputStream(getRequest().getInputStream());
		}
		return jsonObjectFromInputStream;
	}

	/**
	 * Must be called before the query-report POST or PUT, whose graph edit writes this value as
	 * reportQuery.
	 */
	public void setQueryURL(String queryURL) {
		this.queryURL = queryURL;
	}

	/**
	 * Checks in a fixed order: a recorded parse error first, then model validity. The message is
	 * the first non-blank of missing information or query-name error, falling back to general
	 * validation info.
	 */
	private void assertRepDefBean(ReportDefinitionBean repDefBean)
			throws ReportDefinitionParseException, InfoInsufficientException {
		if (repDefBean.getLastParseErrorException() != null) {
			getLogger().debug(repDefBean.getLastParseErrorMsg());

			ReportDefinitionParseException e = new ReportDefinitionParseException(
					"AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException",
					repDefBean.getLastParseErrorException(), repDefBean
							.getLastParseErrorException().getClass().getName(),
					repDefBean.getLastParseErrorMsg());
			throw e;
		}
		// The true argument and the model are passed through to hasValidModel; when it fails, the
		// bean's missing-information, query-name and validation fields supply the message.
		if (!repDefBean.hasValidModel(true, getModel2())) {

			InfoInsufficientException e = null;
			// Whitespace-only detail strings count as absent and fall through to the next message
			// source.
			if (repDefBean.getMissingInformation() != null
					&& repDefBean.getMissingInformation().trim().length() > 0)
				e = new InfoInsufficientException(
						"AddEditReportDefinition_RequiredInformationMissing",
						repDefBean.getMissingInformation());
			else if (repDefBean.getQueryNameError() != null
					&& repDefBean.getQueryNameError().trim().length() > 0)
				e = new InfoInsufficientException("QueryNameError",
						repDefBean.getQueryNameError());
			else
				e = new InfoInsufficientException(
						"AddEditReportDefinition_ValidationErrorInfo",
						repDefBean.getValidationErrorInfo());
			getLogger().debug(e.getMessage());
			throw e;
		}
	}
}
