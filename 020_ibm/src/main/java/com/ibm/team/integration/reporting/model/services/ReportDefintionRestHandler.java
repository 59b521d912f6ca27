/*
 * Serves REST create, read, update and delete requests for report definitions, moving each body
 * between RDF formats and Turtle before it is parsed into a ReportDefinitionBean, checked and
 * written to the TDB store. The query-report variants first rewrite the request's JSON-LD @graph
 * with data items, grouping spans and parameters taken from a QueryBean, so that getTurtle later
 * serializes the edited graph. The parsed JSON body is cached in a field because the request
 * stream can be read only once, and updateReportJsonWithQueryInfo must run before getTurtle for
 * those edits to reach the stored model. The report index comes from the constructor, while
 * queryURL must be set through setQueryURL before a query-report write. Parse and
 * missing-information failures become 400 responses; any other exception becomes a 500.
 */
package com.ibm.team.integration.reporting.model.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.juno.core.JsonList;
import com.ibm.juno.core.JsonMap;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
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
import com.ibm.team.integration.reporting.model.utils.ModelETags;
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

public class ReportDefintionRestHandler extends RestActionHandler {

	/**
	 * Index of the addressed report definition; only the four-argument constructor sets it, so
	 * with the three-argument constructor it stays -1.
	 */
	private int reportDefinitionIndex = -1;
	/**
	 * Written into the report's "reportQuery" entry by updateReportJsonWithQueryInfo; it remains
	 * null unless setQueryURL was called first.
	 */
	private String queryURL = null;
	/**
	 * Lazily filled cache of the parsed request body, shared by updateReportJsonWithQueryInfo and
	 * getTurtle so that both see the same mutable map.
	 */
	private JsonMap jsonObjectFromInputStream = null;

	private static String[] chartVisualizationTypes = {
			"ReportPieChartVisualization",
			"ReportBarChartVisualization",
			"ReportLineChartVisualization",
			"ReportBubbleChartVisualization",
			"ReportScatterplotVisualization" };

	/**
	 * Linear scan over the five chart type names; vizType must not be null because equals is
	 * called on it.
	 */
	public static boolean isChartVisualization(String vizType) {
		for (String type : chartVisualizationTypes) {
			if (vizType.equals(type)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTableVisualization(String vizType) {
		return "ReportTableVisualization".equals(vizType);
	}

	public ReportDefintionRestHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response) {
		super(servletContext, request, response);
	}

	/**
	 * Delegates to the three-argument constructor and then records which stored report definition
	 * GET, PUT and DELETE act on.
	 */
	public ReportDefintionRestHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response,
			int reportDefinitionIndex) {
		this(servletContext, request, response);
		this.reportDefinitionIndex = reportDefinitionIndex;
	}

	/**
	 * Returns true after writing the serialized report; returns false either when no RDF format
	 * can be resolved or after writing an error response.
	 */
	@Override
	public boolean doGetService() throws ServletException, IOException {

		String rdfDataFormat = getReadFormat();

		// With no format from the request, the URL suffix chooses one: "json" maps to RDF/JSON,
		// "ttl" to TURTLE and "rdf" to RDF/XML; "na" or any other suffix ends the call without
		// writing a response.
		if (rdfDataFormat == null) {
			String fileSuffix = SR_Utils.getFileExtensionfromURL(getRequest()
					.getRequestURI());

			if (fileSuffix.equals("na")) {
				return false;
			} else if (fileSuffix.equals("json")) {
				rdfDataFormat = "RDF/JSON";
			} else if (fileSuffix.equals("ttl")) {
				rdfDataFormat = "TURTLE";
			} else if (fileSuffix.equals("rdf")) {
				rdfDataFormat = "RDF/XML";
			} else {
				return false;
			}
		}
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String copy = FileUtils.getParaValue(parameters, "copy");

		try {
			String rdf = null;
			HttpServletResponse response = getResponse();
			// Any value of "copy" selects the copied-RDF path for reportDefinitionIndex; the value
			// itself is not parsed here.
			if (copy != null) {
				rdf = ReportDefinitionBean.getCopiedRDF(reportDefinitionIndex,
						getServletContext(), getModel2(), rdfDataFormat);
			} else {
				// The stored definition is always loaded as Turtle first, and the requested format
				// applies only to the final serialization of the locale-specific model.
				ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations
						.getReportDefinition(getModel2(),
								reportDefinitionIndex, "TURTLE");
				// The Accept-Language header chooses the locale, so the returned model carries
				// labels for that language only.
				String language = StringUtils
						.getLanguage(getRequest().getHeader("Accept-Language"));
				repDefBean.setLocale(language);
				Model model = repDefBean.getReportDefinitionModelLang();
				rdf = ReportDefinitionBean.getRDF(model, rdfDataFormat);
			}
			// Headers and encoding are set before the writer is obtained, because the writer's
			// charset is fixed once getWriter is called.
			response.setContentType(HttpUtil.getResponseContentType(getRequest()));
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(rdf);
		} catch (Exception e) {
			// Every GET failure, including a missing stored definition, is reported as a 500 with
			// a generic client message; the exception is only logged.
			Object[] args = { "GET" };
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
					"RestOperationError", getRequest(), args);
			HttpServletErrHandler.internalError(getRequest(), getResponse(),
					ErrorMsgWithCode.getExceptionCode("RestOperationError"),
					clientMsg, e);
			getLogger().error(clientMsg, e);
			return false;
		}

		return true;
	}

	/**
	 * Creates a report definition for a query-based report and returns the stored bean, or null
	 * after an error response has been written. A "preview" or "configureChart" action makes the
	 * report a private draft and sends no Location header.
	 */
	public ReportDefinitionBean doPostServiceForQueryReport(
			QueryBean queryBean, Map<String, String> labelToUriNamesMap,
			ReportFilterItems filters) throws ServletException, IOException {

		// Needs a parsable request body; when no write format is resolved, it responds with 400
		// and returns null.
		String inputRDFFormat = getWriteFormat();
		if (inputRDFFormat == null) {
			Object[] restArgs = { "doPostService" };
			Object[] cntArgs = { "<empty>" };
			HttpServletErrHandler.badRequest(
					getRequest(),
					getResponse(),
					ErrorMsgWithCode.getClientExceptionMsg("RestOperationError",
							getRequest(), restArgs),
					ErrorMsgWithCode.getClientExceptionMsg(
							"ContentType_NotAcceptable", getRequest(), cntArgs),
					null);
			return null;
		}

		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		String rdf = null;
		try {
			boolean isPreviewAction = "preview".equals(action)
					|| "configureChart".equals(action);

			// The same flag is passed as both preview and draft, so every preview POST produces a
			// draft title, the draft tag and private visibility.
			updateReportJsonWithQueryInfo(queryBean, labelToUriNamesMap,
					isPreviewAction, isPreviewAction);
			// Must come after the JSON rewrite: for JSON formats getTurtle converts the cached,
			// now edited map instead of re-reading the stream.
			rdf = getTurtle(inputRDFFormat);

			// The Turtle is passed to the bean parser as a request parameter, and index -1 asks
			// for a new definition instead of an existing one.
			FileUtils.addPara(parameters, "turtle", rdf);
			ReportDefinitionBean repDefBean = SR_Utils.paramToReportDefinitionBean(
					parameters, -1, getOwnerURL(), getModel2(), null,
					getRequest());
			// Throws before anything is stored, so a definition that is invalid or fails to parse
			// never reaches createReportDefinition.
			assertRepDefBean(repDefBean);
			repDefBean.setReportVersion(AppUtils.getVersion(getServletContext()));
			// Report parameters from the filters are written onto the bean after validation and
			// before storage, so they are saved together with it.
			filters.writeReportParameters(repDefBean, queryBean);

			// set the reference data set for the configuration picker
			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean,
					getRequest());

			// Manual template queries go through doSetCreatorProperties; all other queries use
			// setCreatorProperties.
			if (queryBean.isTemplate() && queryBean.isManual()) {
				repDefBean.doSetCreatorProperties(getOwnerURL());
			} else {
				repDefBean.setCreatorProperties(getOwnerURL());
			}

			int newRepDefIndex = TDBReportDefinitionResourceOperations
					.createReportDefinition(getModel2(), getServletContext(),
							repDefBean);

			// create location header
			String url = SR_Utils.indexToReportDefinitionUrl(newRepDefIndex);
			getLogger().debug(
					"Created new report definition with this URI: " + url);
			// Preview creations still get a stored index, but they keep the default status and
			// send no Location header.
			if(!isPreviewAction){
				getResponse().addHeader("Location", url);
				getResponse().setStatus(HttpServletResponse.SC_CREATED);
			}
			
			// The reportId, queryId, ETag and creator headers are sent for previews and real saves
			// alike, so the client can address the new report either way.
			getResponse().addHeader("reportId", String.valueOf(newRepDefIndex));
			getResponse().addHeader("queryId", String.valueOf(queryBean.getIndex()));
			ModelETags.updateResponse(getResponse(), repDefBean.getETag());
			getResponse().addHeader("creator",	repDefBean.getCreator().toString());
			
			// refresh the cached tags
			getModel2().invalidateTags();
			getModel2().getAllTags();

			return repDefBean;

		} catch (Exception e) {
			Object[] args = { "POST" };
			String clientMsg;
			// These two exception types come from assertRepDefBean and describe bad client input;
			// they are answered with 400 and a message built from the cause, or from the exception
			// when it has no cause.
			if (e instanceof ReportDefinitionParseException
					|| e instanceof InfoInsufficientException) {
				if (e.getCause() != null)
					clientMsg = e.getCause().toString();
				else
					clientMsg = e.getMessage();
				// The character class matches tab, vertical bar, newline and carriage return, and
				// each match becomes a space, so the message stays on one line.
				clientMsg = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");
				HttpServletErrHandler.badRequest(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			} else {
				clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
						"RestOperationError", getRequest(), args);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
		}
		return null;
	}

	/**
	 * Copies all triples associated with the Watson Analytics data set into the
	 * new model. The Watson Analytics data set is associated by a statement
	 * with subject of the report definition URI and predicate
	 * "watsonAnalyticsAssetId" and object being the resource that is the root
	 * of the Watson Analytics data set
	 */
	private static void copyAssociatedWADataSet(
			ReportDefinitionBean oldReportDefinition,
			ReportDefinitionBean newReportDefinition) {
		// A null old definition means there is nothing to carry over; the new model is left as it
		// is.
		if (oldReportDefinition == null)
			return;
		Model reportDefinitionModel = oldReportDefinition.getReportDefinitionModel();
		Resource subject = reportDefinitionModel.getResource(oldReportDefinition.getReportDefinitionURL());
		// Only the first watsonAnalyticsAssetId object is copied; any further values of that
		// property are ignored.
		NodeIterator iterator = reportDefinitionModel.listObjectsOfProperty(subject, SparqlReporting.watsonAnalyticsAssetId);
		// asResource throws if the object is a literal, so the null check below does not cover
		// that case.
		if (iterator.hasNext()) {
			Resource watsonItem = iterator.next().asResource();
			if (watsonItem == null) {
				return;
			}
			Model newModel = newReportDefinition.getReportDefinitionModel();
			// The link triple is added under the old definition's subject URL, so the carried-over
			// data set stays attached to the same report URI.
			newModel.add(subject, SparqlReporting.watsonAnalyticsAssetId,
					watsonItem);
			// Only the asset resource's direct properties are copied, one level deep; resources
			// reached through them are not followed.
			StmtIterator statements = watsonItem.listProperties();
			while (statements.hasNext()) {
				newModel.add((Statement) statements.next());
			}
		}
	}

	/**
	 * @return the new updated ETag if the ETag matches, null otherwise
	 *
	 */
	private String validateETag(ReportDefinitionBean newReport, ReportDefinitionBean storedReport) throws ModelHandleException {

		// No ETag in the request and a mismatched ETag both give null, so callers cannot tell
		// these two cases apart.
		String requestETag = ModelETags.extractETag(getRequest());
		if (requestETag == null) {
			return null;
		}

		// When the caller has no stored copy, it is loaded by the new bean's index to compare
		// against.
		if (storedReport == null) {
			storedReport = TDBReportDefinitionResourceOperations
					.getReportDefinition(getModel2(), newReport.getIndex(), "TURTLE");
		}
		String updatedETag = null;
		// On a match a fresh ETag is generated and written onto the incoming bean, so the replaced
		// definition gets a new version tag.
		if (requestETag.equals(storedReport.getETag())) {
			// update ETag on newReport bean
			updatedETag = ModelETags.newETag();
			newReport.updateETag(updatedETag);
		} else {
			return null;
		}
		return updatedETag;
	}

	/**
	 * Updates an existing query-based report and returns the stored bean, or null on a missing
	 * format, a rejected ETag or an error. When updatingDraft is true, the ETag check is skipped
	 * and the stored ETag is kept.
	 */
	public ReportDefinitionBean doPutServiceForQueryReport(QueryBean queryBean,
			Map<String, String> labelToUriNamesMap, boolean updatingDraft, ReportFilterItems filters)
			throws ServletException, IOException {

		String inputRDFFormat = getWriteFormat();
		if (inputRDFFormat == null) {
			return null;
		}

		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");

		try {

			// Here the draft flag comes from the caller, so a real save of a draft (no preview
			// action, updatingDraft true) removes the draft tag and draft title.
			updateReportJsonWithQueryInfo(queryBean, labelToUriNamesMap, "preview".equals(action), updatingDraft);

			String turtle = getTurtle(inputRDFFormat);
			FileUtils.addPara(parameters, "turtle", turtle);
			ReportDefinitionBean repDefBean = SR_Utils
					.paramToReportDefinitionBean(parameters, reportDefinitionIndex,
							getOwnerURL(), getModel2(), null, getRequest());
			// The stored copy is read before the replace both to carry the linked analytics data
			// set over and to check the ETag against.
			ReportDefinitionBean storedRepDef = TDBReportDefinitionResourceOperations
					.getReportDefinition(getModel2(), repDefBean.getIndex(), "TURTLE");
			// The rebuilt bean comes only from the request body, so the stored asset link and its
			// triples are copied in to survive the replace.
			copyAssociatedWADataSet(storedRepDef, repDefBean);

			assertRepDefBean(repDefBean);
			repDefBean.setReportVersion(AppUtils.getVersion(getServletContext()));
			filters.writeReportParameters(repDefBean, queryBean);

			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean, getRequest());

			//ETag handling
			String updatedETag = null;
			// Outside draft updates the request must carry the current ETag; a missing or stale
			// one returns null here before anything is replaced.
			if (!updatingDraft) {
				updatedETag = validateETag(repDefBean, storedRepDef);
				if (updatedETag == null) { return null;	} // etag does not match
			}
			else updatedETag = storedRepDef.getETag();

			TDBReportDefinitionResourceOperations.replaceReportDefinition(
					getModel2(), getServletContext(), repDefBean);

			String uri = SR_Utils.urlWithoutExtension(getRequest()
					.getRequestURI());
			getLogger().debug(
					"Updated report definition with this URI: " + uri);
			ModelETags.updateResponse(getResponse(), updatedETag);

			// A preview keeps the default status and sends no Location header; the ETag header is
			// still set above.
			if (!"preview".equals(action)) {
				getResponse().addHeader("Location", uri);
				getResponse().setStatus(HttpServletResponse.SC_OK);
			}

			// refresh the cached tags
			getModel2().invalidateTags();
			getModel2().getAllTags();

			return repDefBean;

		} catch (Exception e) {
			Object[] args = { "PUT" };
			String clientMsg;
			if (e instanceof ReportDefinitionParseException
					|| e instanceof InfoInsufficientException) {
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
						"RestOperationError", getRequest(), args);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
		}
		return null;
	}

	/**
	 * Rewrites the cached JSON-LD body in place. It tags existing data items with types, appends
	 * one data item per query variable, links the sorted columns through groupSpanBy, rebuilds
	 * RELM parameters, points the report at queryURL and applies or removes the draft markers.
	 */
	private void updateReportJsonWithQueryInfo(QueryBean queryBean,
			Map<String, String> labelToUriNamesMap, boolean isPreviewAction, boolean isDraft)
			throws Exception {
		// Every @graph entry must have an @type, since each entry's type is compared with equals.
		JsonMap jsonObject = getJsonObjectFromInputStream();
		JsonList graph = jsonObject.getJsonList("@graph");
		JsonMap reportVisualization = null;
		JsonList reportDataItemIds = new JsonList();
		JsonList reportParameterIds = new JsonList();
		JsonList allDataItemIds = new JsonList();

		// i counts the ReportQueryDataItem entries already in the graph, so new ids continue after
		// them; with two existing items the next ids are #reportdataitem-3 and #reportdataitem-4.
		int i = 0;
		for (int d = 0; d < graph.size(); d++) {
			JsonMap item = graph.getJsonMap(d);
			String itemType = item.getString("@type");
			if (isTableVisualization(itemType)) {
				reportVisualization = item;
			} else if (itemType.equals("ReportQueryDataItem")) {
				i++;
				String type = item.getString("dataItemType");
				// An existing data item whose type is missing or is not an XML Schema URI is reset
				// to xsd:string.
				if (type == null || !type.startsWith("http://www.w3.org/2001/XMLSchema#")) {
					type = "http://www.w3.org/2001/XMLSchema#string";
					item.put("dataItemType", type);
				}
				String id = item.getString("@id");
				allDataItemIds.add(id);
			}
		}
		// Maps each new item's display variable to its JSON node, so the column sort pass below
		// can find the data item for a result column by its variableName.
		Map<String, JsonMap> reportDataItemsByDisplayVars = new Hashtable<String, JsonMap>();

		for (VariableBean variable : queryBean.getDataTypes()) {
			String id = "#reportdataitem-" + (i + 1);
			reportDataItemIds.add(id);
			allDataItemIds.add(id);
			JsonMap reportQueryDataItem = new JsonMap();
			reportQueryDataItem.append("@id", id);
			reportQueryDataItem.append("@type", "ReportQueryDataItem");
			String displayVar = variable.getName4UI();
			reportQueryDataItem.append("reportQueryDisplayValueVariable", displayVar);
			// A prefixed XSD type that cannot be mapped to a full URI falls back to xsd:string, so
			// every new data item has a type.
			String type = XSDTypeMap.xsdPrefixedToUri(variable.getType());
			if (type == null) {
				type = "http://www.w3.org/2001/XMLSchema#string";
			}
			reportQueryDataItem.append("dataItemType", type);

			reportQueryDataItem.append(DCTerms.title.getLocalName(),
					variable.getLabel());

			// The variable position is shifted by one; position 0 becomes dataItemPosition 1.
			reportQueryDataItem.append("dataItemPosition",
					(variable.getPosition() + 1));

			// The subject variable is added only when the label map has an entry for the
			// variable's name.
			if (labelToUriNamesMap.get(variable.getName()) != null) {
				reportQueryDataItem.append("reportQuerySubjectVariable",
						(labelToUriNamesMap.get(variable.getName())));
			}
			i++;
			graph.add(reportQueryDataItem);
			reportDataItemsByDisplayVars.put(displayVar, reportQueryDataItem);
		}

		String qbOutputSrc = queryBean.getQueryBuilderOutput();
		// The query builder output must be a JSON object with a "QueryBuilder" member; the result
		// columns may be absent.
		JsonMap queryBuilder = (JsonMap)JSONUtils.fromString(qbOutputSrc);
		queryBuilder = queryBuilder.getJsonMap("QueryBuilder");
		JsonList resultColumns = queryBuilder.getJsonList("resultColumns");

		ArrayList<JsonMap> sortableColumns = new ArrayList<JsonMap>();
		// Only columns that already have a non-empty sortOrder are collected here.
		if(resultColumns!=null) {
			for(JsonMap column : resultColumns.elements(JsonMap.class)){
				column = column.getJsonMap("resultColumn");
				String _sortOrder = column.getString("sortOrder");

				if(_sortOrder!=null && ! _sortOrder.isEmpty()){

					sortableColumns.add(column);
				}
			}
		}

		// Keeps the number of columns the user sorted explicitly, because derived sort orders
		// below also fill sortableColumns.
		int actualSortableColumnCount =sortableColumns.size();

		// no explicit sort order: derive one from the distinct domains of the columns
		if(sortableColumns.size()==0 && resultColumns!=null){

			// The first column of each distinct domain and domain label pair receives the next
			// sortOrder, starting at 1; later columns of the same pair are left unsorted.
			HashSet<String> prev_domains = new HashSet<String>();
			int sortOrder = 1;
			for(JsonMap column : resultColumns.elements(JsonMap.class)){
				column = column.getJsonMap(QueryBuilderConstants.resultColumn);

				String domainPlusLabel = column.getString(QueryBuilderConstants.domain) + ":" + column.getString(QueryBuilderConstants.domainLabel);
				String propertyId = column.getString(QueryBuilderConstants.id);
				// Link columns (ids ending in "__link") add their id to the key, so each link
				// column gets its own sort order even when it shares a domain.
				if(propertyId.endsWith("__link")){
					domainPlusLabel = domainPlusLabel + ":" + propertyId;
				}

				if(domainPlusLabel!=null && !prev_domains.contains(domainPlusLabel) ){
					column.put("sortOrder", sortOrder);
					sortableColumns.add(column);
					sortOrder ++;
					prev_domains.add(domainPlusLabel);
				}
			}
		}

		// The comparator parses sortOrder as an integer, so each collected column needs a numeric
		// sortOrder.
		Collections.sort(sortableColumns, new Comparator<JsonMap>() {

			private int getSortOrder(JsonMap column)
			{
				String _sortOrder = column.getString("sortOrder");
				return Integer.parseInt(_sortOrder);
			}

			@Override
			public int compare(JsonMap col1, JsonMap col2) {
				// Reversed subtraction gives descending order: sort orders 1, 2, 3 end up as [3,
				// 2, 1].
				return getSortOrder(col2) - getSortOrder(col1);
			}
		});

		// each sorted column's data item spans by the data item of the next column
		for(int c = 0; c < sortableColumns.size() -1; c++) {
			// In that example, column 3's data item gets groupSpanBy pointing to column 2's item
			// and column 2's to column 1's; the last column gets none.
			JsonMap column = sortableColumns.get(c);

			String varName = column.getString("variableName");
			if(varName!=null){

				JsonMap dataItem = reportDataItemsByDisplayVars.get(varName);
				if(dataItem != null){

					// The link is added only when both columns have data items created in this
					// call; data items that were already in the body are not in the lookup map.
					JsonMap spanByColumn = sortableColumns.get(c+1);
					if(spanByColumn != null){
						String spanByVarName = spanByColumn.getString("variableName");
						JsonMap spanByDataItem = reportDataItemsByDisplayVars.get(spanByVarName);
						if(spanByDataItem != null){
							dataItem.append("groupSpanBy", spanByDataItem.getString("@id"));
						}
					}
				}
			}
		}

		// A single column the user sorted explicitly spans by its own data item; a single derived
		// sort column gets no span.
		if(sortableColumns.size() ==1 && actualSortableColumnCount == 1){
			JsonMap column = sortableColumns.get(0);
			String varName = column.getString("variableName");
			if(varName!=null){
				JsonMap dataItem = reportDataItemsByDisplayVars.get(varName);
				if(dataItem != null){
					dataItem.append("groupSpanBy", dataItem.getString("@id"));
				}
			}
		}

		if (queryBean.isRelmQuery()) {
			updateRelmParameters(queryBean, jsonObject, graph, reportParameterIds);
		}
		// The first @graph node is treated as the report definition node, and it receives the full
		// list of data item ids, both old and new.
		JsonMap map = graph.getJsonMap(0);
		map.append("reportQueryDataItem", allDataItemIds);
		if (reportVisualization != null) {
			reportVisualization.append("reportQueryDataItem", reportDataItemIds);
		}
		// Removing before appending makes reportQuery hold exactly queryURL instead of adding a
		// second value.
		map.remove("reportQuery");
		map.append("reportQuery", queryURL);
		if (queryBean.isRelmQuery()) {
			map.append("reportParameter", reportParameterIds);
		}
		// For a preview draft, the title is replaced with the draft title, the draft tag is added
		// once and visibility is forced to private.
		if (isPreviewAction) {
			//set draft title & tag and make report private, if report saved as draft
			if (isDraft) {
				map.remove(DCTerms.title.getLocalName());
				map.append(DCTerms.title.getLocalName(), ReportDefinitionBean.getDraftTitle());
				JsonList tagList = map.getJsonList(DCTerms.subject.getLocalName());
				// Scanning first keeps the localized draft tag from being added twice when the
				// body already carries it.
				boolean addDraftTag = true;
				if (tagList != null)
					for (int j = 0; j < tagList.size(); j++) {
						if (SGSMessages.getString("QueryReport_DraftTag")
								.equals(tagList.getString(j))) {
							addDraftTag = false;
							break;
						}
					}
				else {
					tagList = new JsonList();
					map.append(DCTerms.subject.getLocalName(), tagList);
				}
				if (addDraftTag) tagList.add(SGSMessages.getString("QueryReport_DraftTag"));
				map.remove("visibility");
				map.append("visibility", "private");
			}
		}
		else //saving report for real
			// remove draft tag and draft title
			if (isDraft) {
				// remove draft tag
				JsonList tagList = map.getJsonList(DCTerms.subject.getLocalName());
				if (tagList != null) {
					int removeIndex = -1;
					for (int j = 0; j < tagList.size(); j++) {
						if (SGSMessages.getString("QueryReport_DraftTag").equals(tagList.getString(j))) {
							removeIndex = j;
							break;
						}
					}

					// Only the first matching draft tag is removed; the list is left as it is when
					// no tag matches.
					if (removeIndex > -1)
						tagList.remove(removeIndex);
				}

				// remove draft title
				String userTitle = map.getString(DCTerms.title.getLocalName());

				// The title is removed only when it is the generated draft title; a title the user
				// typed is kept.
				if (ReportDefinitionBean.isDraftTitle(userTitle)) {
					map.remove(DCTerms.title.getLocalName());
				}
			}
	}

	private static void updateRelmParameters(QueryBean queryBean,
			JsonMap jsonObject, JsonList graph, JsonList reportParameterIds) {
		/**
		 * Create a list of JSON elements that are report parameters. These will
		 * match up to the parameters in the RELM query. When updating a report
		 * the template may have changed, therefore all the reportParameters are
		 * deleted and re-created
		 */

		for (int d = 0; d < graph.size(); d++) {
			// Every ReportParameter node is removed; d is decremented so the entry shifted into
			// index d is not skipped.
			JsonMap item = graph.getJsonMap(d);
			String itemType = item.getString("@type");
			if (itemType.equals("ReportParameter")) {
				graph.remove(d);
				d--;
			}
		}

		int paramId = 0;

		// Lets save old report parameter for replacement
		Map<String, JsonMap> prevReportParameterMap = new HashMap<String, JsonMap>();
		// Previous parameters are looked up by reportQueryVariable in the body's top-level
		// "reportParameters" list, so user settings survive when the variable name is unchanged.
		JsonList reportParameters = jsonObject.getJsonList("reportParameters");
		if (reportParameters != null) {
			for (JsonMap reportParameter : reportParameters.elements(JsonMap.class)) {
				String reportQueryVariable = (String)reportParameter.get("reportQueryVariable");
				prevReportParameterMap.put(reportQueryVariable, reportParameter);
			}
		}

		List<TemplateVariableBean> tempVarBeanList = queryBean.getTemplateVariables();
		if(tempVarBeanList != null)
		{
			for ( TemplateVariableBean varBean : tempVarBeanList) {
				// Ids are numbered from zero in template order: the first variable gets
				// #reportparameter-0 and the second #reportparameter-1.
				String id = "#reportparameter-" + paramId++;
				reportParameterIds.add(id);

				// A new parameter defaults to a required, single-select text parameter titled with
				// the variable name.
				JsonMap reportParameter = prevReportParameterMap.get(varBean.getName());
				if (reportParameter == null) {

					reportParameter = new JsonMap();
					reportParameter.append("@type", "ReportParameter");
					reportParameter.append(DCTerms.title.getLocalName(),
							varBean.getName());
					reportParameter.append("multiSelect", false);
					reportParameter.append("reportQueryVariable",
							varBean.getName());
					reportParameter.append("required", true);

					/**
					 * 'reportQueryVariableKind' we currently only allow string
					 * templates
					 */
					reportParameter.append("reportQueryVariableKind",
							SparqlReporting.stringTemplateKind.getURI());

					reportParameter.append("parameterKind",
							SparqlReporting.TextKind.getURI());

				}
				// put overwrites any @id a reused parameter carried, so ids always follow the
				// current template order.
				reportParameter.put("@id", id);
				graph.add(reportParameter);
			}
		}
	}

	/**
	 * Creates a report definition from a request body, from a stored definition named by "copy",
	 * or from both. An action of "validate" only checks the result and stores nothing.
	 */
	@Override
	public boolean doPostService() throws ServletException, IOException {

		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		String copyValue = FileUtils.getParaValue(parameters, "copy");
		String outputRDFFormat = getReadFormat();
		String inputRDFFormat = getWriteFormat();

		String rdf = null;
		int newRepDefIndex = -1;
		int copyIndex = -1;


		try{
			// A "copy" value that is not a number is treated as -1, as if no copy was requested.
			if (copyValue != null) {
				try {
					copyIndex = Integer.parseInt(copyValue);
				} catch (NumberFormatException e) {
					copyIndex = -1;
				}
			}

			// A body takes precedence; without one, only a valid copy index avoids a 400 response.
			if (inputRDFFormat != null) {
				rdf = getTurtle(inputRDFFormat);
			} else {
				if (copyIndex > -1) {
					rdf = ReportDefinitionBean.getCopiedRDF(copyIndex,
							getServletContext(), getModel2(), "TURTLE");
				} else {
					Object[] restArgs = { "doPostService" };
					Object[] cntArgs = { "<empty>" };
					HttpServletErrHandler.badRequest(
							getRequest(),
							getResponse(),
							ErrorMsgWithCode.getClientExceptionMsg(
									"RestOperationError", getRequest(),
									restArgs),
							ErrorMsgWithCode.getClientExceptionMsg(
									"ContentType_NotAcceptable", getRequest(),
									cntArgs), null);
					return false;
				}
			}
			FileUtils.addPara(parameters, "turtle", rdf);
			// When a body and a copy index are both present, the body is first parsed against the
			// copied definition's index.
			ReportDefinitionBean repDefBean = SR_Utils.paramToReportDefinitionBean(
					parameters,
					inputRDFFormat != null && copyIndex > -1 ? copyIndex : -1,
					getOwnerURL(), getModel2(), null, getRequest());

			// That bean is then copied and reparsed with index -1, so the stored result is a new
			// definition rather than an overwrite of the source.
			if (inputRDFFormat != null && copyIndex > -1) {
				rdf = repDefBean.getCopiedRDF("TURTLE", getServletContext(),
						getModel2());
				FileUtils.addPara(parameters, "turtle", rdf);
				repDefBean = SR_Utils.paramToReportDefinitionBean(parameters, -1,
						getOwnerURL(), getModel2(), null, getRequest());
			}
			// set the reference data set for the configuration picker
			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean,
					getRequest());
			assertRepDefBean(repDefBean);
			// The action check is case-insensitive; any other value, or none, creates the
			// definition.
			if (action == null || !action.equalsIgnoreCase("validate")) {
				repDefBean.setCreatorProperties(getOwnerURL());

				newRepDefIndex = TDBReportDefinitionResourceOperations
						.createReportDefinition(getModel2(), getServletContext(),
								repDefBean);

				// create location header
				String url = SR_Utils.indexToReportDefinitionUrl(newRepDefIndex);
				getLogger().debug(
						"Created new report definition with this URI: " + url);
				getResponse().addHeader("Location", url);
				getResponse().setStatus(HttpServletResponse.SC_CREATED);
				// After a create, the Turtle is reloaded from the store, so the response reflects
				// what was actually saved.
				if (outputRDFFormat != null) {
					repDefBean = TDBReportDefinitionResourceOperations
							.getReportDefinition(getModel2(), newRepDefIndex,
									"TURTLE");
					rdf = ReportDefinitionBean.getRDF(
							repDefBean.getReportDefinitionModel(), "TURTLE");
				}
			}
			// Only TURTLE and RDF/JSON-LD get a body; any other output format leaves the response
			// without one.
			if (outputRDFFormat != null) {
				getResponse().setContentType(HttpUtil.getResponseContentType(getRequest()));
				getResponse().setCharacterEncoding("UTF-8");
				if (outputRDFFormat.equals("TURTLE")) {
					getResponse().getWriter().write(rdf);
				} else if (outputRDFFormat.equals("RDF/JSON-LD")) {
					String repDefJsonld = repDefBean.getJSON4AllLocales();
					// The fixed base URI is stripped so that report URIs in the JSON-LD come back
					// relative, as in the stored Turtle.
					repDefJsonld = repDefJsonld	.replace("http://sample.com/SPARQL_Gateway/reportdefinition/1","");
					getResponse().getWriter().write(repDefJsonld);
				}
			}
			// The ETag header is set on success even for validate-only requests, using whatever
			// tag the bean holds.
			ModelETags.updateResponse(getResponse(), repDefBean.getETag());
		} catch (Exception e) {
			Object[] args = { "POST" };
			String clientMsg;
			if (e instanceof ReportDefinitionParseException
					|| e instanceof InfoInsufficientException) {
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
						"RestOperationError", getRequest(), args);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
			return false;
		}
		return true;
	}

	/**
	 * Replaces the definition at reportDefinitionIndex with the request body, unless action is
	 * "validate", which only checks it. It can echo the input Turtle or the definition as JSON-LD.
	 */
	@Override
	public boolean doPutService() throws ServletException, IOException {
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");

		String inputRDFFormat = getWriteFormat();
		// Without a resolvable body format it returns false and writes no response.
		if (inputRDFFormat == null) {
			return false;
		}

		String outputRDFFormat = getReadFormat();

		try {
			String turtle = getTurtle(inputRDFFormat);

			FileUtils.addPara(parameters, "turtle", turtle);
			ReportDefinitionBean repDefBean = SR_Utils.paramToReportDefinitionBean(
					parameters, reportDefinitionIndex, getOwnerURL(),
					getModel2(), null, getRequest());

			//Update the reference data set for the configuration picker
			ConfigurationUtil.updateReportForConfigurationPicker(repDefBean, getRequest());

			assertRepDefBean(repDefBean);
			// Validation runs first in both paths, so a definition that fails to parse or is
			// incomplete is answered with 400 before any ETag check.
			if (action == null || !action.equalsIgnoreCase("validate")) {
				String updatedETag = null;

				//ETag handling
				String etag = ModelETags.extractETag(getRequest());
				// A real update without an ETag in the request returns false before anything is
				// stored or written.
				if (etag == null) return false;
				// The result of validateETag is used only as the response ETag; the replace below
				// runs whether or not it is null.
				updatedETag = validateETag(repDefBean, null);

				TDBReportDefinitionResourceOperations.replaceReportDefinition(
						getModel2(), getServletContext(), repDefBean);

				String uri = SR_Utils.urlWithoutExtension(getRequest()
						.getRequestURI());
				getLogger().debug(
						"Updated report definition with this URI: " + uri);
				getResponse().addHeader("Location", uri);
				getResponse().setStatus(HttpServletResponse.SC_OK);
				ModelETags.updateResponse(getResponse(), updatedETag);
			}
			if (outputRDFFormat != null) {
				getResponse().setContentType(HttpUtil.getResponseContentType(getRequest()));
				getResponse().setCharacterEncoding("UTF-8");
				if (outputRDFFormat.equals("TURTLE")) {
					// The echoed Turtle is the converted request body, not a fresh read from the
					// store.
					getResponse().getWriter().write(turtle);
				} else if (outputRDFFormat.equals("RDF/JSON-LD")) {
					String repDefJsonld = repDefBean.getJSON4AllLocales();
					getResponse().getWriter().write(repDefJsonld);
				}
			}

		} catch (Exception e) {
			Object[] args = { "PUT" };
			String clientMsg;
			if (e instanceof ReportDefinitionParseException
					|| e instanceof InfoInsufficientException) {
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
						"RestOperationError", getRequest(), args);
				HttpServletErrHandler.internalError(getRequest(), getResponse(),
						ErrorMsgWithCode.getExceptionCode("RestOperationError"),
						clientMsg, e);
			}
			getLogger().error(clientMsg, e);
			return false;
		}

		return true;
	}

	/**
	 * Removes the definition at reportDefinitionIndex; no body is read, but a write format must
	 * still resolve.
	 */
	@Override
	public boolean doDeleteService() throws ServletException, IOException {
		String rdfDataFormat = getWriteFormat();
		// With no resolvable format it returns false without deleting or writing anything.
		if (rdfDataFormat == null) {
			return false;
		}
		try {
			// Every delete failure is reported as a 500 with a generic client message.
			TDBReportDefinitionResourceOperations.deleteReportDefinition(
					getModel2(), getRequest(), reportDefinitionIndex, null);
		} catch (Exception e) {
			Object[] args = { "DELETE" };
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
					"RestOperationError", getRequest(), args);
			HttpServletErrHandler.internalError(getRequest(), getResponse(),
					ErrorMsgWithCode.getExceptionCode("RestOperationError"),
					clientMsg, e);
			getLogger().error(clientMsg, e);
			return false;
		}
		return true;
	}

	/**
	 * Converts the request body to Turtle text. Turtle input is read through unchanged; other
	 * formats are parsed into a temporary Jena model and serialized again.
	 */
	private String getTurtle(String rdfDataFormat) throws Exception {
		InputStream in = getRequest().getInputStream();
		String turtle = null;
		// The format name is compared case-insensitively, and Turtle input bypasses the model, so
		// the base URI is not stripped in that case.
		if (rdfDataFormat.equalsIgnoreCase("turtle")) {
			turtle = FileUtils.readInputStream(in);
		} else {

			Model model = FileUtils.createDefaultModel();

			if (rdfDataFormat.equalsIgnoreCase("RDF/JSON")
					|| rdfDataFormat.equalsIgnoreCase("RDF/JSON-LD")) {
				// JSON formats use the cached map instead of the stream, which is how query-report
				// edits reach the Turtle and why the stream may already be consumed at this point.
				Object jsonObject = getJsonObjectFromInputStream();
				JenaTripleCallback callback = new JenaTripleCallback();
				callback.setJenaModel(model);
				JSONLD.toRDF(jsonObject, callback);
				FileUtils.debug();
			} else {

				// Other formats are parsed against a fixed base URI, so relative references
				// resolve to absolute URIs under it.
				model.read(in,
						"http://sample.com/SPARQL_Gateway/reportdefinition/1",
						rdfDataFormat);

			}

			String modelTurtle = ReportDefinitionBean.getTurtle(model);

			// Stripping that base URI again turns those resolved subjects back into relative
			// references in the Turtle text.
			turtle = modelTurtle.replace(
					"http://sample.com/SPARQL_Gateway/reportdefinition/1", "");
			if (null != model)
				model.close();
		}

		return turtle;
	}

	/**
	 * Parses the request stream as JSON only on the first call and returns the same mutable map
	 * afterwards; the body must be a JSON object for the cast to succeed.
	 */
	public JsonMap getJsonObjectFromInputStream() throws Exception {
		if (this.jsonObjectFromInputStream == null) {
			jsonObjectFromInputStream = (JsonMap)JSONUtils.fromInputStream(getRequest().getInputStream());
		}
		return jsonObjectFromInputStream;
	}

	/**
	 * Must be called before doPostServiceForQueryReport or doPutServiceForQueryReport, or the
	 * report's reportQuery entry is set to null.
	 */
	public void setQueryURL(String queryURL) {
		this.queryURL = queryURL;
	}

	/**
	 * Parse errors are checked before model validity, so a definition that fails both is reported
	 * as a parse error.
	 */
	private void assertRepDefBean(ReportDefinitionBean repDefBean)
			throws ReportDefinitionParseException, InfoInsufficientException {

		// The parse exception wraps the original cause and includes its class name and message;
		// callers turn it into a 400 response.
		if (repDefBean.getLastParseErrorException() != null) {
			getLogger().debug(repDefBean.getLastParseErrorMsg());
			ReportDefinitionParseException e = new ReportDefinitionParseException(
					"AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException",
					repDefBean.getLastParseErrorException(), repDefBean
							.getLastParseErrorException().getClass().getName(),
					repDefBean.getLastParseErrorMsg());
			throw e;
		} else if (!repDefBean.hasValidModel(true, getModel2())) {
			InfoInsufficientException e = null;
			// The first non-blank detail wins: missing information first, then a query name error,
			// and validation info otherwise.
			if (repDefBean.getMissingInformation() != null
					&& repDefBean.getMissingInformation().trim().length() > 0) {
				e = new InfoInsufficientException(
						"AddEditReportDefinition_RequiredInformationMissing",
						repDefBean.getMissingInformation());

			} else if (repDefBean.getQueryNameError() != null
					&& repDefBean.getQueryNameError().trim().length() > 0) {
				e = new InfoInsufficientException("QueryNameError", repDefBean.getQueryNameError());
			} else {
				// This last message key is used even when the validation info is null or empty.
				e = new InfoInsufficientException(
						"AddEditReportDefinition_ValidationErrorInfo",
						repDefBean.getValidationErrorInfo());

			}
			getLogger().debug(e.getMessage());
			throw e;
		}
	}

}
