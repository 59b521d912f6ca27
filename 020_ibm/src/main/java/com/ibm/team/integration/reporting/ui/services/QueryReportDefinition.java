/*
 * Serves report definitions that are built on a stored query: POST creates, previews, validates or
 * batch-deletes them, PUT updates one, and GET renders its pages or returns parts of a report. On
 * create and update, the JSON request body is turned into a parameter map by getParameters, and
 * Utils.paramToQueryBean turns that map into a QueryBean. The query is written to the "model2"
 * store first, and only then does ReportDefintionRestHandler write the report linked to that
 * query's URL. JSON replies are assembled by combineJsonStrings and written by setJsonResponse.
 * The store and the metamodel are shared through servlet context attributes.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.juno.core.JsonMap;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.querybuilder.BackwardCompatibility_SQL;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.services.ReportDefintionRestHandler;
import com.ibm.team.integration.reporting.model.services.RestActionHandler;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.DbUtils;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.ui.utils.PageUtils;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Each HTTP method first checks authorization and then branches on the "action" parameter. Report
 * indexes come from the fourth "/"-separated part of the request URI.
 */
public class QueryReportDefinition extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Logs under the category of the model-layer ReportDefinition class, not under this servlet's
	 * own class name.
	 */
	protected static Logger repDefLogger = Logger
			.getLogger(com.ibm.team.integration.reporting.model.services.ReportDefinition.class.getName());

	private static final String JSP_ROOT = "/WEB-INF/jsp";

	/**
	 * Every page path lives under JSP_ROOT and is reached by a request-dispatcher forward, so the
	 * JSPs can read the request attributes set just before the forward.
	 */
	private static final String CREATE_REPORT_PAGE_JSP = JSP_ROOT + "/report-builder/create-report-page.jsp";
	private static final String LEARN_REPORT_PAGE_JSP = JSP_ROOT + "/report-builder/learn-report-page.jsp";
	private static final String SET_CONDITIONS_PAGE_JSP = JSP_ROOT + "/report-builder/set-conditions-page.jsp";
	private static final String VIEW_REPORT_PAGE_JSP = JSP_ROOT + "/report-builder/view-report-page.jsp";
	private static final String PREVIEW_CHART_JSP = JSP_ROOT + "/report-builder/preview-chart-container.jsp";
	private static final String CHART_PARTIAL_JSP = JSP_ROOT + "/query-chart-partial.jsp";

	/***************************************************
	 * POST Request Handling Begin doPost
	 ****************************************************/

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// When the account is null, this method writes no response of its own and ends the
		// request.
		UserAccountBean ownerAccount = JRSServletUtil.checkUserAuthorization(request, response, repDefLogger);
		if (ownerAccount == null) {
			return;
		}

		// Puts the request into the current thread's ServletThreadContext before any store or
		// handler call made while handling this POST.
		ServletThreadContext.getCurrent().setServletRequest(request);

		QueryBean queryBean = null;
		try {

			Map<String, String[]> parameters = request.getParameterMap();
			// The action is read from the query-string or form parameters, not from the JSON body
			// that the later steps parse.
			String action = FileUtils.getParaValue(parameters, "action");
			boolean isPreviewAction = "preview".equals(action);
			boolean isVolatileAction = "volatile".equals(action);

			// A batch delete is sent as a POST with action=deleteSelected and never reaches the
			// create path below.
			if (action != null && action.equals("deleteSelected")) {
				deleteSelected(request, response);
				return;
			}

			if (action != null && action.equals("queryValidate")) {
				// A queryString request parameter means the client sends a finished query to be
				// parsed for variables. Without it, the query is generated from the JSON body and
				// only checked for syntax.
				if (parameters != null && parameters.get("queryString") != null) {
					// a query string was passed as a request parameter
					validateQueryString(request, response);
					return;
				}
				// otherwise the query is generated from the request body
				validateGeneratedQuery(request, response, ownerAccount);
				return;
			}

			// Any other action, including none, creates a query and report. "preview" stores them
			// under the draft title, and "volatile" only builds the query without storing
			// anything.
			ReportAndQueryInfo info = createReportDefinitionBean(request, response, ownerAccount, isVolatileAction,
					isPreviewAction);
			queryBean = info.query;

			// The success message is URL-encoded because it travels in a header, not in the body.
			response.addHeader("succMsg",
					Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_SuccessfullyAddQuery", request)));

			// The body is the query-builder output plus the generated query string, so the client
			// can show the query that was built.
			String qbOutput = queryBean.getQueryBuilderOutput();
			String queryString = queryBean.getQueryBuilderQueryString();
			setJsonResponse(qbOutput, queryString, request, response, null);

		} catch (Exception e) {
			repDefLogger.error(e.getMessage(), e);
			// When the query bean was already built, the error reply still carries its query
			// string, but the query-builder output is passed as null. Any failure while sending
			// that reply is dropped in favour of the first error.
			if (queryBean != null) {
				try {
					String queryString = queryBean.getQueryBuilderQueryString();
					setJsonResponse(null, queryString, request, response, e);
				} catch (Exception ex) {
					// ignore this exception, just return the previous one.
				}
			} else {
				// No query bean exists yet, so the generic alert-section error is written instead
				// of a JSON body.
				HttpServletErrHandler.addErrorForAlertSection(request, response, e,
						"AddEditReportDefinition_catchAnException", repDefLogger);
			}
		}

		return;
	}

	/**
	 * Builds a temporary query from the request body and checks only its syntax. Nothing is
	 * stored, and a success reply is an empty 200.
	 */
	private void validateGeneratedQuery(final HttpServletRequest request, final HttpServletResponse response,
			final UserAccountBean ownerAccount) throws UnsupportedEncodingException {
		try {
			ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
			IMetaModelManager metamodel = (IMetaModelManager) getServletContext().getAttribute("metamodel");

			String userURL = HttpUtil.getUserURL(ownerAccount);
			Locale locale = request.getLocale();
			ReportDefintionRestHandler restHandler = new ReportDefintionRestHandler(getServletContext(), request,
					response);
			Map<String, String[]> parameters = new HashMap<String, String[]>();
			// The report title is not copied because the temporary query is only validated and
			// never saved.
			getParameters(parameters, restHandler, false);
			// Index -1 is passed because this query has no stored counterpart.
			QueryBean tempBean = Utils.paramToQueryBean(parameters, model2, -1, userURL, false, metamodel, locale,
					ownerAccount);

			// The endpoint URL comes from the JSON body through getParameters and is turned into
			// the endpoint's store index.
			String endpointURL = parameters.get("endpointURL")[0];
			EndpointBean endpoint = model2.getEndpoint(Utils.urlToIndex(endpointURL));
			// SPARQL endpoints are checked by parsing the query with Utils.createQuery. Every
			// other endpoint gets its SQL form checked by DbUtils.validateSQLQuery against that
			// endpoint.
			if (DataSourceTypeRegistry.isSparqlDataSource(endpoint)) {
				Utils.createQuery(tempBean.getQueryString(true), false);
			} else {
				DbUtils.validateSQLQuery(tempBean.getQueryString(false), endpoint, false);
			}
		} catch (SGGeneralException e) {
			// An SGGeneralException supplies a client message localized for this request. Any
			// other exception falls back to its own localized message. Either way the reply is 400
			// with the text URL-encoded in the errMsg header.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("text/plain");
			response.addHeader("errMsg", Utils.encodeURIComponent(e.getClientMessage(request)));
			return;
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("text/plain");
			response.addHeader("errMsg", Utils.encodeURIComponent(e.getLocalizedMessage()));
			return;
		}

		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Loads the query that a report points to, taking the query index from the last path part of
	 * the report's query URL.
	 */
	private QueryBean getQueryBean(ReportDefinitionBean repDefBean) throws SGGeneralException {
		String queryUri = repDefBean.getReportQueryURL();
		// A query URL ending in "/12" gives index 12. A part that is not numeric throws
		// NumberFormatException to the caller.
		int queryIndex = Integer.parseInt(queryUri.substring(queryUri.lastIndexOf("/") + 1));
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		QueryBean queryBean = model2.getQuery(queryIndex);

		return queryBean;
	}

	/**
	 * Pairs the stored report and its query so createReportDefinitionBean can return both. repDef
	 * stays null for volatile actions, where nothing is stored.
	 */
	private class ReportAndQueryInfo {
		private ReportDefinitionBean repDef;
		private QueryBean query;

		ReportAndQueryInfo(ReportDefinitionBean repDef, QueryBean query) {
			this.repDef = repDef;
			this.query = query;
		}
	}

	/**
	 * Builds the query from the JSON body and, unless the action is volatile, stores the query and
	 * then a report that references it. Returns null without building anything when the user may
	 * not create resources.
	 */
	private ReportAndQueryInfo createReportDefinitionBean(HttpServletRequest request, HttpServletResponse response,
			UserAccountBean ownerAccount, boolean isVolatileAction, boolean isPreviewAction) throws Exception {

		ReportDefinitionBean repDefBean = null;
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		ReportDefintionRestHandler restHandler = new ReportDefintionRestHandler(getServletContext(), request, response);
		// These request parameters are replaced below, so only the JSON body feeds the query.
		Map<String, String[]> parameters = request.getParameterMap();

		QueryBean queryBean = null;

		// volatile action means that the query string is only generated while building
		// the query; nothing is persisted
		if (isVolatileAction) {
			repDefLogger.trace(SGSMessages.getString("doPost, build a query"));
		} else {
			repDefLogger.trace(SGSMessages.getString("doPost, create draft = " + isPreviewAction));
		}

		// A fresh map is filled from the JSON body. On preview the report title is not copied,
		// because the query gets the draft title instead.
		parameters = new HashMap<String, String[]>();
		// copy the report title to the query unless this is a preview
		getParameters(parameters, restHandler, !isPreviewAction);

		IMetaModelManager metamodel = (IMetaModelManager) getServletContext().getAttribute("metamodel");
		String userURL = HttpUtil.getUserURL(ownerAccount);

		// Utils.checkCanCreateResource is given the response, and a false result ends the method
		// with null before any query is built.
		if (!Utils.checkCanCreateResource(request, response)) {
			return null;
		}

		Locale locale = request.getLocale();
		// The same ReportFilterItems instance goes to paramToQueryBean and later to the rest
		// handler, so both work with one filter set.
		ReportFilterItems filters = new ReportFilterItems();
		queryBean = Utils.paramToQueryBean(parameters, model2, -1, userURL, false, metamodel, locale, ownerAccount,
				filters);

		// keep the template of a manually edited query that contains template variables
		if (queryBean.isManual() && !queryBean.isTemplate()) {
			String queryString = queryBean.getQueryString();
			List<String> templateVars = StringtemplateUtil.getVariables(queryString);
			if (templateVars != null && templateVars.size() > 0) {
				queryBean.setQueryStringTemplate(queryString);
			}
		}

		String queryURL = null;

		// Volatile actions skip storage entirely: no query index or URL is assigned and repDefBean
		// stays null.
		if (!isVolatileAction) {
			/**
			 * On preview, set the query title to the draft title; otherwise use
			 * whatever title was used by the original request
			 */
			if (isPreviewAction) {
				// Previews are saved under the shared draft title, so the report-title-based name
				// is overridden here.
				queryBean.setTitle(ReportDefinitionBean.getDraftTitle());
			}

			// Attempt to create the query first...title must be unique
			boolean nameOk = false;
			// Each InfoInsufficientException from createQuery triggers another attempt with a
			// numeric suffix on the original title. "Sales" becomes "Sales2", then "Sales3", and
			// the loop ends once titleIndex reaches 100.
			String originalTitle = queryBean.getTitle();
			int titleIndex = 2;
			do {
				try {
					int index = model2.createQuery(queryBean, true);
					nameOk = true;

					// The new index is stored on the bean and turned into the URL that the report
					// will reference.
					queryBean.setIndex(index);
					queryURL = Utils.indexToQueryUrl(index);
				} catch (InfoInsufficientException e) {
					queryBean.setTitle(originalTitle + titleIndex++);
				}
			} while (!nameOk && titleIndex < 100);

			// The query is created first, then the report definition; the rest handler
			// associates both of them
			restHandler.setQueryURL(queryURL);

			// Remove URI variables from the data types
			repDefBean = restHandler.doPostServiceForQueryReport(queryBean,
									ResultServiceUtil.removeUriVariables(queryBean.getDataTypes()), filters);

			// The new report's tags are registered in the store. No tags are added when the
			// handler returns null.
			if (repDefBean != null) {
				model2.addTags(repDefBean.getTags());
			}
		}

		// Every create reply carries a newly generated CSRF nonce in the CSRF_KEY header.
		response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
		return new ReportAndQueryInfo(repDefBean, queryBean);
	}

	/*************************************************** POST END ***********************************/
	/************************************************** DELETE BEGIN *************************************/
	private void deleteSelected(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Deletes the reports whose indexes arrive comma-separated in the "selections" parameter,
		// along with any of their queries the store allows to be removed. The first pass only
		// loads and checks permissions, and the second pass deletes.
		repDefLogger.trace("deleteSelected");

		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
		// A missing account is rejected only when authentication is enabled. Otherwise the null
		// account's user URL is used for the permission checks.
		if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
			repDefLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(request, response,
					ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
					ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
			return;
		}

		String userURL = HttpUtil.getUserURL(ownerAccount);
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

		Map<String, String[]> parameters = request.getParameterMap();
		String[] selections = parameters.get("selections");
		String[] repdefIndices = {};

		if (selections != null && selections.length != 0) {
			// "3,7,9" gives three indexes. Only the first "selections" value is read, and no
			// selection means nothing is deleted and no response is written.
			repdefIndices = selections[0].split(","); // multiple repdefIndices are separate by comma
		}

		// the queries referenced by the deleted reports are removed too, where possible
		Map<Integer, ReportDefinitionBean> deleteReportBeans = new HashMap<Integer, ReportDefinitionBean>();
		Set<String> deleteReportBeanURLs = new HashSet<String>();
		// An index that is not numeric, or a report that fails to load, is logged and skipped
		// without stopping the other selections.
		for (String indexText : repdefIndices) {
			try {
				int repDefIndex = Integer.parseInt(indexText);
				ReportDefinitionBean repdefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2,
						repDefIndex, "TURTLE");
				// One report the user may not modify aborts the whole request before the second
				// pass, so nothing at all is deleted.
				if (!Utils.checkModifiableResource(userURL, repdefBean, request, response, true)) {
					String msg = SGSMessages.getString("NoPermissionsToDelete",
							new String[] { repdefBean.getTitle4UI() });
					HttpServletErrHandler.addErrorForAlertSection(request, response, msg, "NoPermissionsToDelete");
					return;
				}
				// Keyed by index, so a repeated index such as "3,3" is deleted only once. HashMap
				// order means reports are not deleted in the order given.
				deleteReportBeans.put(Integer.valueOf(indexText), repdefBean);
				// The URLs of every report in this batch are handed to the delete and
				// query-removal calls below.
				deleteReportBeanURLs.add(repdefBean.getReportDefinitionURL());
			} catch (Exception e) {
				repDefLogger.error(e.getMessage(), e);
			}
		}

		for (Integer reportIndex : deleteReportBeans.keySet()) {
			try {
				ReportDefinitionBean repdefBean = deleteReportBeans.get(reportIndex);
				if (repdefBean == null) {
					continue;
				}
				try {
					// The referenced queries are collected before the report is deleted.
					Collection<QueryBean> referencedQueryBeans = repdefBean.getAllReferencedQueries(model2);
					TDBReportDefinitionResourceOperations.deleteReportDefinition(model2, request, reportIndex,
							deleteReportBeanURLs);
					Iterator<QueryBean> iterator = referencedQueryBeans.iterator();
					while (iterator.hasNext()) {
						QueryBean queryBean = iterator.next();
						int queryIndex = queryBean.getIndex();
						try {
							// canRemoveQuery signals refusal by throwing SGGeneralException. That
							// query is then kept and the next one is tried.
							model2.canRemoveQuery(queryIndex, request, deleteReportBeanURLs);
						} catch (SGGeneralException e) {
							continue;
						}
						model2.removeQuery(queryIndex);
						// The removed query's index is also passed to the data-source query map
						// update, with -1 as the first argument.
						ConfigurationUtil.updateDataSourceQueryMap(-1, queryIndex);
					}

				} catch (SGGeneralException e) {
					// A failure of the delete itself ends the batch with a 400 and the HTML-safe
					// client message. Reports already deleted earlier in the loop stay deleted.
					response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
					response.setHeader("errMsg", Utils.encodeURIComponent(e.getHtmlSafeClientMessage(request)));
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					repDefLogger.error(e.getMessage(), e);
					return;
				}
			} catch (Exception e) {
				// Any other exception for one report is logged, and the loop moves on to the next
				// report.
				repDefLogger.error(e.getMessage(), e);
			}
		}
	}

	/*************************************************** DELETE END ******************************************/

	/************************************************** PUT BEGIN ************************************************/
	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Updates an existing report and its query in place. The URI must split into exactly four
		// parts, where "/x/y/7" gives ["", "x", "y", "7"] and report 7; more parts get a
		// method-not-allowed error, and fewer parts end without a response from this method.
		repDefLogger.trace("doPut");

		UserAccountBean ownerAccount = JRSServletUtil.checkUserAuthorization(request, response, repDefLogger);
		if (ownerAccount == null) {
			return;
		}

		ServletThreadContext.getCurrent().setServletRequest(request);

		String uri = request.getRequestURI();
		String[] path = uri.split("/");

		if (path.length == 4) {

			// A missing or unreadable report answers with ResourceNonFound.
			ReportDefinitionBean existingRepDefnBean = getReport(path, request, response);

			if (existingRepDefnBean == null) {
				repDefLogger.trace("Report defintion may not exist, return 404");
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), "ResourceNonFound");
				return;
			}

			String userURL = HttpUtil.getUserURL(ownerAccount);

			// The modifiability check runs unless RestActionHandler says it may be skipped for
			// this request.
			if (!RestActionHandler.isSafeToSkipCheckModifiable(request)
					&& !Utils.checkModifiableResource(userURL, existingRepDefnBean, request, response)) {
				return;
			}

			String queryURL = existingRepDefnBean.getReportQueryURL();
			// The existing report's query index is reused, so the query is replaced rather than
			// created again.
			int queryIndex = Integer.parseInt(queryURL.substring(queryURL.lastIndexOf("/") + 1));

			QueryBean queryBean = null;
			try {
				Map<String, String[]> parameters = request.getParameterMap();
				String action = FileUtils.getParaValue(parameters, "action");

				boolean isPreviewAction = "preview".equals(action);
				// Whether the stored report is a draft is decided from its current title, before
				// any update.
				boolean updatingDraft = ReportDefinitionBean.isDraftTitle(existingRepDefnBean.getTitle());

				repDefLogger.trace(SGSMessages
						.getString("doPut, update draft = " + updatingDraft + ", preview = " + isPreviewAction));

				// path[3] was already parsed successfully by getReport, so this parse matches the
				// report that was loaded.
				int reportDefinitionIndex = Integer.parseInt(path[3]);
				ReportDefintionRestHandler restHandler = new ReportDefintionRestHandler(getServletContext(), request,
						response, reportDefinitionIndex);
				parameters = new HashMap<String, String[]>();
				boolean setReportTitleToQuery = true;
				// Only a preview of an existing draft keeps the draft title on the query. Every
				// other update copies the report title from the body onto the query.
				if (isPreviewAction && updatingDraft) {
					setReportTitleToQuery = false;
				}

				// set reportTitle as queryTitle.
				getParameters(parameters, restHandler, setReportTitleToQuery);

				ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
				IMetaModelManager metamodel = (IMetaModelManager) getServletContext().getAttribute("metamodel");
				Locale locale = request.getLocale();
				ReportFilterItems filters = new ReportFilterItems();

				// The existing queryIndex makes the bean describe the stored query that
				// replaceQuery then overwrites.
				queryBean = Utils.paramToQueryBean(parameters, model2, queryIndex, userURL, false, metamodel, locale,
						ownerAccount, filters);

				if (!setReportTitleToQuery) {
					// When previewing a previously created draft, keep the draft title on the
					// query instead of copying the report title
					queryBean.setTitle(ReportDefinitionBean.getDraftTitle());
				}

				// keep the template of a manually edited query that contains template variables
				if (queryBean.isManual() && !queryBean.isTemplate()) {
					String queryString = queryBean.getQueryString();
					List<String> templateVars = StringtemplateUtil.getVariables(queryString);
					if (templateVars != null && templateVars.size() > 0) {
						queryBean.setQueryStringTemplate(queryString);
					}
				}

				// update the query definition in the TDB store
				model2.replaceQuery(queryBean, true);

				// For query-builder queries, the generated string is traced after the store
				// update.
				if (queryBean.usesQueryBuilder()) {
					repDefLogger.trace("Updated query, generated query string:\n" + queryBean.getQueryStringHTML());
				}

				// The query is updated first, then the report definition; the rest handler
				// associates both of them
				restHandler.setQueryURL(queryURL);

				// Remove URI variables from the data types
				ReportDefinitionBean repDefBean = restHandler.doPutServiceForQueryReport(queryBean,
						ResultServiceUtil.removeUriVariables(queryBean.getDataTypes()), updatingDraft, filters);

				// A null result from doPutServiceForQueryReport gets the
				// SaveQueryBuilder_ETagExpired alert instead of a JSON body.
				if (repDefBean != null) {
					model2.addTags(repDefBean.getTags());

					response.addHeader("succMsg", Utils.encodeURIComponent(
							SGSMessages.getClientString("WebUI_SuccessfullyAddQuery", request)));

					String qbOutput = queryBean.getQueryBuilderOutput();
					String queryString = queryBean.getQueryBuilderQueryString();
					setJsonResponse(qbOutput, queryString, request, response, null);
				} else {
					HttpServletErrHandler.addErrorForAlertSection(request, response,
							ErrorMsgWithCode.getClientExceptionMsg("SaveQueryBuilder_ETagExpired", request),
							"SaveQueryBuilder_ETagExpired");
				}
			} catch (Exception e) {
				repDefLogger.error(e.getMessage(), e);
				// Unlike the POST error path, this reply also includes the query-builder output
				// when the query bean was built.
				if (queryBean != null) {
					try {
						String qbOutput = queryBean.getQueryBuilderOutput();
						String queryString = queryBean.getQueryBuilderQueryString();
						setJsonResponse(qbOutput, queryString, request, response, e);
					} catch (Exception ex) {
						// ignore this exception, just return the previous one.
					}
				} else {
					HttpServletErrHandler.addErrorForAlertSection(request, response, e,
							"AddEditReportDefinition_catchAnException", repDefLogger);
				}
			}
		} else if (path.length > 4) {
			// Paths deeper than the report level are logged and reported as
			// BeyondQueryIndividual_Put_MedthodNotAllowed, carrying the URI in both the server and
			// client messages.
			String msg = ErrorMsgWithCode.getExceptionMsg(
					"BeyondQueryIndividual_Put_MedthodNotAllowed", new String[] { uri });
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
					"BeyondQueryIndividual_Put_MedthodNotAllowed", request,
					new Object[] { uri });
			repDefLogger.error(msg);
			HttpServletErrHandler.addErrorForAlertSection(request, response, clientMsg,
					"BeyondQueryIndividual_Put_MedthodNotAllowed");
		}
	}

	/*************************************************** PUT END ***********************************/

	/*************************************************** GET BEGIN *******************************/
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Routes by the first "action" value. Page actions and configureChart need no report in
		// the path, and every other request loads the report named by path[3] and then its query.
		UserAccountBean ownerAccount = JRSServletUtil.checkUserAuthorization(request, response, repDefLogger);
		if (ownerAccount == null) {
			return;
		}
		String uri = request.getRequestURI();
		// the "action" parameter is checked first, before the REST URI is processed
		String[] path = uri.split("/");

		try {
			Map<String, String[]> parameters = request.getParameterMap();
			String[] action = parameters.get("action");

			if (action != null && "build".equals(action[0])) {
				showBuildReportDefinitionPage(request, response, ownerAccount, null, null);
				return;
			} else if (action != null && "learn".equals(action[0])) {
				showLearnReportDefinitionPage(request, response, ownerAccount);
				return;
			} else if (action != null && "conditions".equals(action[0])) {
				showSetConditionsPage(request, response, ownerAccount);
				return;
			} else if (action != null && action[0].equals("configureChart")) {
				// configureChart takes the report from the reportId parameter instead of the URI,
				// and a missing parameter answers ResourceNonFound.
				ReportDefinitionBean repDefBean = null;
				String reportId = FileUtils.getParaValue(parameters, "reportId");
				if (reportId != null) {
					try {
						ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
						repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2,
								Integer.parseInt(reportId), "TURTLE");
						// A report that no longer exists is reported with the ETag-expired
						// message, not a 404.
						if (repDefBean == null) {
							HttpServletErrHandler.addErrorForAlertSection(request, response,
									ErrorMsgWithCode.getClientExceptionMsg("SaveQueryBuilder_ETagExpired", request),
									"SaveQueryBuilder_ETagExpired");
							return;
						}
						// The loaded report's tags are registered in the store before the request
						// is passed on.
						model2.addTags(repDefBean.getTags());
					} catch (ModelHandleException e) {
						HttpServletErrHandler.addErrorForAlertSection(request, response, e,
								"AddEditReportDefinition_catchAnException", repDefLogger);
						return;
					}
					QueryBean queryBean = getQueryBean(repDefBean);

					// The report, the query and the autoConfigure flag travel as request
					// attributes to the servlet registered under the name AppContainerServlet.
					String direction = "AppContainerServlet";
					request.setAttribute("report", repDefBean);
					request.setAttribute("query", queryBean);
					request.setAttribute("autoConfigure",
							FileUtils.getParaValue(parameters, "autoConfigure"));

					JRSServletUtil.deliverToDataService(request, response, queryBean,
							getServletContext().getNamedDispatcher(direction), direction, repDefLogger);
					return;
				} else {
					HttpServletErrHandler.addErrorForAlertSection(request, response,
							ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), "ResourceNonFound");
					return;
				}
			}

			// process REST URI as usual if ? parameter doesn't belong to any one we care
			ReportDefinitionBean repDefBean = getReport(path, request, response);

			// Covers both a missing or non-numeric index and a report that could not be loaded.
			if (repDefBean == null) {
				repDefLogger.trace("Report defintion may not exist, return 404");
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), "ResourceNonFound");
				return;
			}

			ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

			// An upgraded report is written back to the store before it is shown.
			if (repDefBean.isUpgraded()) {
				TDBReportDefinitionResourceOperations.replaceReportDefinition(model2, getServletContext(), repDefBean);
			}

			boolean isDraft = ReportDefinitionBean.isDraftTitle(repDefBean.getTitle());

			String userURL = HttpUtil.getUserURL(ownerAccount);
			// Drafts are never marked modifiable. A null response is passed so that a failed check
			// writes nothing and only yields false.
			boolean modifiable = !isDraft && Utils.checkModifiableResource(userURL, repDefBean, request, null);
			repDefBean.setModifiable(modifiable);

			// A report is visible when it is a draft, modifiable by this user, created by a
			// functional user, or not private. Any other report gets a 403 with the errMsg header
			// and a new CSRF nonce.
			if ((isDraft || modifiable || repDefBean.isCreatorAFunctionalUser() || !repDefBean.isVisibilityPrivate())) {
				// User can see this report
			} else {
				String clientMsg = SGSMessages.getClientString("WebUI_Gadget_Report_Not_Available", request);
				response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
				response.setHeader("errMsg", Utils.encodeURIComponent(clientMsg));
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// The report's locale is taken from the language in the Accept-Language header.
			String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));
			repDefBean.setLocale(language);
			repDefLogger.trace("Show report definition with index " + repDefBean.getIndex());

			int queryIndex = Utils.urlToIndex(repDefBean.getReportQueryURL());
			repDefLogger.debug("showReport: Displaying query, index = " + queryIndex);

			QueryBean queryBean = model2.getQuery(queryIndex);
			if (queryBean != null) {
				// qbOutput keeps the stored text before the compatibility fix and HTML escaping
				// below, so the queryBuilderOutput action returns the raw stored JSON.
				String qbOutput = queryBean.getQueryBuilderOutput();

				if (queryBean.getQueryBuilderOutput() != null) { // do the back compatibility fix
					String[] updatedQueryBuilderOutput = new String[1];
					// The report's version decides whether older query-builder output is
					// rewritten. The result comes back through the one-element array, and it is
					// applied only when an update is reported and the text is not null.
					boolean updated = BackwardCompatibility_SQL.checkQueryBuilderOutputForUpdates(
							queryBean.getQueryBuilderOutput(), updatedQueryBuilderOutput,
							repDefBean.getReportVersion());
					if (updated && updatedQueryBuilderOutput[0] != null) {
						queryBean.setQueryBuilderOutput(updatedQueryBuilderOutput[0]);
					}
					// The output is escaped for HTML once here, so every page rendered below
					// receives the escaped form.
					queryBean.setQueryBuilderOutput(Utils.getSafeHTMLStr(queryBean.getQueryBuilderOutput()));
				}

				if (action != null && "view".equals(action[0])) {
					showViewReportDefinitionPage(request, response, ownerAccount, queryBean, repDefBean);
					return;
				} else if (action != null && "queryIndex".equals(action[0])) {
					// Returns the bare query index, for example "12", as text/html.
					response.setContentType("text/html");
					response.getOutputStream().print(Integer.toString(queryIndex));
					return;
				} else if (action != null && "queryBuilderOutput".equals(action[0])) {
					// Empty or missing output gives an empty reply with no content type set.
					if (qbOutput != null && qbOutput.length() > 0) {
						response.setContentType("application/json");
						response.getOutputStream().print(qbOutput);
					}
					return;
				} else if (action != null && "preview".equals(action[0])) {
					// Only the report is added as an attribute here, because the query is passed
					// to deliverToDataService directly.
					String direction = "AppContainerServlet";
					request.setAttribute("report", repDefBean);

					JRSServletUtil.deliverToDataService(request, response, queryBean,
							getServletContext().getNamedDispatcher(direction), direction, repDefLogger);
					return;
				} else if (action != null && "previewChart".equals(action[0])) { // generate preview chart
					request.setAttribute("report", repDefBean);
					request.setAttribute("query", queryBean);
					request.setAttribute("partialChart", CHART_PARTIAL_JSP);
					// filterValues is parsed and serialized again, so the page gets normalized
					// JSON. Input that JSONUtils.load returns as null becomes an empty string.
					String filterValues = request.getParameter("filterValues");
					if(null != filterValues && !filterValues.isEmpty()) {
						JsonNode node = JSONUtils.load(filterValues);
						request.setAttribute("filterValues", (null !=  node) ? node.toString() : "");
					}else {
						request.setAttribute("filterValues", "");
					}
					// The chart page receives the map that removeUriVariables returns for this
					// query.
					Map<String, String> labelToUriNamesMap = ResultServiceUtil.removeUriVariables(queryBean);
					request.setAttribute("labelToUriNamesMap", labelToUriNamesMap);
					request.getRequestDispatcher(PREVIEW_CHART_JSP).forward(request, response);
					return;
				} else {
					// No recognised action, or none at all, opens the build page for editing this
					// report.
					showBuildReportDefinitionPage(request, response, ownerAccount, queryBean, repDefBean);
					return;
				}
			} else {
				// The report exists but its query does not, so the reply is ResourceNonFound,
				// logged with both indexes.
				repDefLogger.trace("Query defintion may not exist, return 404, query index " + queryIndex
						+ " report index " + repDefBean.getIndex());
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), "ResourceNonFound");
				return;
			}
		} catch (Exception e) {
			// Any exception from the routes above becomes the generic alert-section error and is
			// logged.
			HttpServletErrHandler.addErrorForAlertSection(request, response, e,
					"AddEditReportDefinition_catchAnException", repDefLogger);
			repDefLogger.error("Exception", e);
		}
	}

	/**
	 * Renders the report builder. With a null report it starts a new private report over a blank
	 * query; otherwise it edits the given pair. Stops with the QueryReport_NoDatasources alert
	 * when the store lists no endpoints.
	 */
	protected void showBuildReportDefinitionPage(HttpServletRequest request, HttpServletResponse response,
			UserAccountBean userAccount, QueryBean queryBean, ReportDefinitionBean repDefBean)
					throws ServletException, IOException, ModelHandleException {

		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		repDefLogger.trace("showBuildReportDefinitionPage: Displaying the build report page");

		ListBean endpointList = model2.getEndpointList(null);
		EndpointBean[] endpoints = (EndpointBean[]) endpointList.getMembers();

		ArrayList<ResourceBean> validEndpoints = new ArrayList<ResourceBean>(endpoints.length);
		ArrayList<String> validEndpointsURLs = new ArrayList<String>(endpoints.length);
		for (EndpointBean listentry : endpoints) {
			// Each listed endpoint is loaded again by its index, and the full bean replaces the
			// list entry in endpointList.
			EndpointBean epBean = model2.getEndpoint(listentry.getIndex());

			validEndpoints.add(epBean);
			validEndpointsURLs.add(Utils.indexToEndpointUrl(epBean.getIndex()));
		}
		// An empty list means there is nothing to build a report on, so no page is forwarded.
		if (validEndpointsURLs.isEmpty()) {
			HttpServletErrHandler.addErrorForAlertSection(request, response,
					SGSMessages.getClientString("QueryReport_NoDatasources", request), null);
			return;
		}
		endpointList.setMembers(validEndpoints.toArray(new ResourceBean[validEndpoints.size()]));

		request.setAttribute("endpoints", endpointList);
		request.setAttribute("endpointURLs", validEndpointsURLs.toArray());

		request.setAttribute("helpContext", AppUtils.getHelpContext(request.getServletContext()));

		// The query bean is replaced as well, so a non-null query passed without a report is
		// ignored.
		if (repDefBean == null) { // no existing report bean, init a new one
			repDefBean = new ReportDefinitionBean();
			repDefBean.setVisibility("private");
			queryBean = JRSServletUtil.createBlankQueryBean();
		}

		PageUtils.enableDatePickerI18N(request, response); // add datepicker historical calendar

		request.setAttribute("reportversion", AppUtils.getVersion(getServletContext()));

		request.setAttribute("reportBean", repDefBean);
		request.setAttribute("queryBean", queryBean);
		request.setAttribute("resourceBean", repDefBean);
		request.setAttribute("supportQueryEditing",
				AppConfiguration.getInstance().shouldAllowQueryEditing());
		request.setAttribute("serverPath", AppConfiguration.getInstance().getAppURL());
		request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());
		PageUtils.instrumentDebugMode(request);

		// The primary data source is chosen from the valid endpoint URLs and the query's own
		// endpoint.
		JRSServletUtil.setPrimaryDatasourceInRequest(request, model2,
				validEndpointsURLs.toArray(new String[validEndpointsURLs.size()]),
				queryBean.getEndpoint());
		// QueryIndividual.setDataTypes sets the query's data types into the request alongside the
		// custom XSD type names and label keys below.
		QueryIndividual.setDataTypes(request, queryBean);
		request.setAttribute("customDataTypes", XSDTypeMap.SUPPORTED_PREFIXED_DATA_TYPES);
		request.setAttribute("customDataTypesLabels", XSDTypeMap.CUSTOM_DATA_TYPES_LABEL_KEYS);
		request.getRequestDispatcher(CREATE_REPORT_PAGE_JSP).forward(request, response);
	}

	/**
	 * Forwards to the view page with the drill-down, visualization, fields and filter parameters
	 * copied into attributes, plus edit and duplicate links for query-builder reports.
	 */
	protected void showViewReportDefinitionPage(HttpServletRequest request, HttpServletResponse response,
			UserAccountBean userAccount, QueryBean queryBean, ReportDefinitionBean repDefBean)
					throws ServletException, IOException, ModelHandleException {

		request.setAttribute("reportBean", repDefBean);
		request.setAttribute("drilldown", request.getParameter("dd"));
		request.setAttribute("viz", request.getParameter("viz"));
		request.setAttribute("fields", request.getParameter("fields"));
		// Same normalisation as previewChart: valid JSON is serialized again, and anything else
		// yields an empty string.
		String filterValues = request.getParameter("filterValues");
		if(null != filterValues && !filterValues.isEmpty()) {
			JsonNode node = JSONUtils.load(filterValues);
			request.setAttribute("filterValues", (null !=  node) ? node.toString() : "");
		}else {
			request.setAttribute("filterValues", "");
		}
		
		// For report 5, the edit link is the app URL followed by
		// reports#build/5/createReport/name-description. It is offered only for query-builder
		// reports that this user can modify.
		if (queryBean.usesQueryBuilder() && repDefBean.isModifiable()) {
			request.setAttribute("reportEditUrl",
					new StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reports")
							.append("#build/").append(repDefBean.getIndex())
							.append("/createReport/name-description").toString());
		}

		// The duplicate link opens a new build with copy=<index>. Any query-builder report gets
		// it, whether or not the user can modify it.
		if (queryBean.usesQueryBuilder()) {
			request.setAttribute("reportDuplicateUrl",
					new StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reports")
							.append("#build/new/createReport/name-description?copy=").append(repDefBean.getIndex())
							.toString());
		}

		request.getRequestDispatcher(VIEW_REPORT_PAGE_JSP).forward(request, response);
	}

	/**
	 * Forwards straight to the learn page without setting any attributes.
	 */
	protected void showLearnReportDefinitionPage(HttpServletRequest request, HttpServletResponse response,
			UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException {

		request.getRequestDispatcher(LEARN_REPORT_PAGE_JSP).forward(request, response);
	}

	protected void showSetConditionsPage(HttpServletRequest request, HttpServletResponse response,
			UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException {

		// The date picker's localisation is set up before the conditions page is forwarded.
		PageUtils.enableDatePickerI18N(request, response); // add datepicker historical calendar and set icon path
		request.getRequestDispatcher(SET_CONDITIONS_PAGE_JSP).forward(request, response);
	}

	/**
	 * Copies the fields the query builder needs from the JSON request body into parameters. When
	 * the body yields no JSON object, the map is left untouched.
	 */
	private void getParameters(Map<String, String[]> parameters, ReportDefintionRestHandler restHandler,
			boolean copyTitle) throws Exception {
		JsonMap jsonObject = restHandler.getJsonObjectFromInputStream();
		if (jsonObject != null) {
			// The query text is copied only when manualEdit is the string "true", in any letter
			// case. Otherwise paramToQueryBean has no queryString to use.
			String manualEdit = (String) jsonObject.get(QueryBuilderConstants.manualEdit);
			if (manualEdit != null && Boolean.parseBoolean(manualEdit)) {
				String queryString = (String) jsonObject.get("queryString");
				parameters.put("queryString", new String[] { queryString });
			}
			// endpointURL and qbOutput are always put, even when the body has no such field, in
			// which case the array holds one null.
			parameters.put("endpointURL", new String[] { (String) jsonObject.get("endpointURL") });
			if (copyTitle) {
				// The body's reportTitle becomes the query's title parameter.
				parameters.put("title", new String[] { (String) jsonObject.get("reportTitle") });
			}
			parameters.put("qbOutput", new String[] { (String) jsonObject.get("qbOutput") });
		}
	}

	/**
	 * Loads the report named by path[3]. Returns null for a path that is too short, a non-numeric
	 * index, or a load failure; the load failure case also writes an alert-section error.
	 */
	private ReportDefinitionBean getReport(String[] path, HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		int reportDefinitionIndex = -1;

		try {
			// path[3] is "7" for "/x/y/7". Fewer parts, or text such as "new", leave the index at
			// -1.
			reportDefinitionIndex = Integer.parseInt(path[3]);
		} catch (NumberFormatException nfe) {
			// do nothing. reportDefinitionIndex is already -1.
		} catch (ArrayIndexOutOfBoundsException e) {
			// do nothing. reportDefinitionIndex is already -1.
		}

		repDefLogger.trace("loading report definition, exists: " + (reportDefinitionIndex != -1));

		// The value -1 also marks the not-found case, so a literal "-1" in the path is treated as
		// no report.
		if (reportDefinitionIndex == -1) {
			return null;
		}

		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

		try {
			ReportDefinitionBean reportDefinition = TDBReportDefinitionResourceOperations.getReportDefinition(model2,
					reportDefinitionIndex, "TURTLE");
			return reportDefinition;
		} catch (ModelHandleException e) {
			HttpServletErrHandler.addErrorForAlertSection(request, response, e,
					"AddEditReportDefinition_catchAnException", repDefLogger);
			return null;
		}
	}

	/**
	 * Finds the variables of a query string sent by the client and merges them into the client's
	 * query-builder JSON as result columns. Nothing is written when either the query string or
	 * qbOutput is missing or empty.
	 */
	private void validateQueryString(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String[]> parameters = request.getParameterMap();
		String queryString = "";
		String qbJsonString = "";
		if (parameters != null) {
			if (parameters.get("queryString") != null) {
				queryString = parameters.get("queryString")[0];
			}
			if (parameters.get("qbOutput") != null) {
				qbJsonString = parameters.get("qbOutput")[0];
			}
		}
		if (queryString != null && queryString.length() > 0 && qbJsonString != null && qbJsonString.length() > 0) {

			List<String> queryVariables = null;
			try {
				ITDBResourceStore resStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
				// Only a URI naming an existing report gives the existing variables. For other
				// URIs they are null and new columns get default labels and types.
				List<VariableBean> existingVariables = getExistingQueryVariables(request, response, resStore);
				EndpointBean endpoint = null;
				String endpointURL = parameters.get("endpointURL")[0];

				// An endpoint that fails to load is passed on as null to variable extraction.
				if (resStore != null && endpointURL != null) {
					try {
						endpoint = resStore.getEndpoint(Utils.urlToIndex(endpointURL));
					} catch (Exception e) {
						endpoint = null;
					}
				}

				// With isTemplated=true, the template is filled from the request's values before
				// the variables are read. The returned queryString stays the raw template.
				String[] isTemplated = parameters.get("isTemplated");
				if (isTemplated != null && isTemplated[0].equals("true")) {
					// resolve the template before reading the query variables
					Map<String, Object> templateVarMap = Utils.getTemplatevarMap(parameters);
					String updatedQuery = StringtemplateUtil.getTemplateString(queryString, templateVarMap);
					if (updatedQuery != null) {
						queryVariables = Utils.getVarsFromQueryString(updatedQuery, endpoint);
					}
				} else if (RelmQueryUtils.isImportFromRelm(qbJsonString)) {
					// import from Relm
					queryVariables = Utils.getVarsFromQueryString(queryString, endpoint, true);
				} else { // general
					// In the general branch, the query may be rewritten for validation by
					// DbUtils.updateQueryForValidation, and that rewritten text is what the reply
					// returns.
					String[] updatedQueryString = DbUtils.updateQueryForValidation(queryString);
					if (updatedQueryString != null) {
						queryString = updatedQueryString[0];
					}
					// replace template variables with a dummy value
					List<String> vars = StringtemplateUtil.getVariables(queryString);
					// Each template variable is replaced by an empty SQL literal, so "SELECT $col$
					// FROM t" becomes "SELECT '' FROM t" before parsing.
					if (vars != null && !vars.isEmpty()) {
						String dummyValue = "''";
						for (String name : vars) {
							name = "$" + name + "$";
							queryString = queryString.replace(name, dummyValue);
						}
					}

					queryVariables = Utils.getVarsFromQueryString(queryString, endpoint);
				}

				// process the JSON string returned from UI: add in all query variables
				String updatedQbJsonString = processQbJsonString(qbJsonString, queryVariables, existingVariables);
				// The merged JSON and the query string go back with a 200 status.
				setJsonResponse(updatedQbJsonString, queryString, request, response, null);
			} catch (SGGeneralException e) {
				// The translated code message is logged. The client gets the HTML-safe message
				// with CR and LF turned into spaces, since a header value cannot span lines, and a
				// 400 status. Other exceptions reach doPost's handler.
				String msg = e.getTranslatedExceptionCodeMsg();
				repDefLogger.error(msg, e);
				msg = e.getHtmlSafeClientMessage(request);
				msg = msg.replace('\n', ' ');
				msg = msg.replace('\r', ' ');
				response.setHeader("errMsg", Utils.encodeURIComponent(msg));
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		}
	}

	/**
	 * Returns the data types of the query behind the report in a four-part URI, or null when there
	 * is no such report or query.
	 */
	private List<VariableBean> getExistingQueryVariables(HttpServletRequest request, HttpServletResponse response,
			ITDBResourceStore resStore) throws IOException, SGGeneralException {

		List<VariableBean> existingVariables = null;
		String uri = request.getRequestURI();
		String[] path = uri.split("/");
		if (path.length == 4) {
			ReportDefinitionBean existingRepDefnBean = getReport(path, request, response);
			if (existingRepDefnBean != null) {
				QueryBean query = existingRepDefnBean.getReportQuery(resStore);
				if (query != null) {
					existingVariables = query.getDataTypes();
				}
			}
		}
		return existingVariables;
	}

	/**
	 * Rewrites the "QueryBuilder" resultColumns array so it matches queryVariables. Visible
	 * columns with an unknown variable are dropped, variables not yet shown are appended, and the
	 * columns are ordered by where their variables appear in the query. queryVariables is emptied
	 * of matched names as a side effect.
	 */
	private String processQbJsonString(String qbJsonString, List<String> queryVariables,
			List<VariableBean> existingVariables) throws SGGeneralException {

		String updatedQbJsonString = qbJsonString;

		// preserve the order of the query variables
		final List<String> orderQueryVariables = new ArrayList<>();
		// The original order is copied in upper case before queryVariables is shrunk below, so the
		// sort can still compare names case-insensitively.
		for (String s : queryVariables) {
			orderQueryVariables.add(s.toUpperCase(Locale.ENGLISH));
		}

		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;

		try {
			// Text that is not valid JSON becomes a ModelHandleException, which is an
			// SGGeneralException here, since this method declares only that type.
			parser = factory.createJsonParser(new StringReader(qbJsonString));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		// find selected query variables
		ObjectNode root = (ObjectNode) rootNode;
		// The root must be an object holding a QueryBuilder object with a resultColumns array. A
		// different shape fails with a cast or null error.
		ObjectNode qbNode = (ObjectNode) root.get("QueryBuilder");
		ArrayNode columns = (ArrayNode) qbNode.get(QueryBuilderConstants.resultColumns);
		List<Integer> columnsToRemove = new ArrayList<Integer>();

		for (int i = 0; i < columns.size(); i++) {
			JsonNode column = columns.get(i).get(QueryBuilderConstants.resultColumn);
			// Hidden columns and entries without a resultColumn are skipped, so they are kept and
			// never matched against variables.
			if (column != null && column.get(QueryBuilderConstants.hide) == null) {
				JsonNode variableNameObj = column.get(QueryBuilderConstants.variableName);
				String variableName = "";
				if (variableNameObj != null) {
					variableName = variableNameObj.getTextValue();
				}
				// remove variable from queryVariables if user selected the variable
				// search from the tail of list to remove elements
				int queryVariableIndex;
				// The search runs from the tail, so with duplicate names the last occurrence is
				// consumed first. The index ends at -1 when no name matches, ignoring case.
				for (queryVariableIndex = queryVariables.size() - 1; queryVariableIndex >= 0; queryVariableIndex--) {
					String queryVariableName = queryVariables.get(queryVariableIndex);
					if (queryVariableName.equalsIgnoreCase(variableName)) {
						break;
					}
				}
				// Query variables [A, B, C] and visible columns for b and d: b is matched and
				// leaves [A, C], and d's column is marked for removal.
				if (queryVariableIndex >= 0) {
					queryVariables.remove(queryVariableIndex);
				} else {
					// the selected variable is not in queryVariables => remove the variable
					columnsToRemove.add(new Integer(i));
				}
			}
		}
		// Removing from the highest index down keeps the earlier recorded indexes valid.
		for (int i = columnsToRemove.size() - 1; i >= 0; i--) {
			int columnIndex = columnsToRemove.get(i).intValue();
			columns.remove(columnIndex);
		}

		// insert remaining unselected query variables
		Map<String, VariableBean> existingVarMap = null;
		// Existing variables are keyed by lower-case name, so a variable keeps its stored name,
		// label and type whatever its letter case in the query.
		if (existingVariables != null && existingVariables.size() > 0) {
			existingVarMap = new HashMap<String, VariableBean>();
			for (VariableBean variable : existingVariables) {
				String key = variable.getName().toLowerCase(Locale.ENGLISH);
				existingVarMap.put(key, variable);
			}
		}

		// add in all query variables
		for (String variableName : queryVariables) {
			// Every variable still left gets a new custom column. Without a stored variable, the
			// name serves as filter label, custom label and variable name, and the type is the
			// default XSD type name.
			String key = variableName.toLowerCase(Locale.ENGLISH);
			VariableBean var = existingVarMap != null ? existingVarMap.get(key) : null;
			ObjectNode column = mapper.createObjectNode();
			column.put(QueryBuilderConstants.id, QueryBuilderConstants.CustomColumnId);
			column.put(QueryBuilderConstants.filterLabel, var != null ? var.getName() : variableName);
			column.put(QueryBuilderConstants.domain, QueryBuilderConstants.CustomDomain);
			column.put(QueryBuilderConstants.domainLabel, QueryBuilderConstants.CustomDomainLabel);
			column.put(QueryBuilderConstants.customLabel, var != null ? var.getLabel() : variableName);
			column.put(QueryBuilderConstants.variableName, var != null ? var.getName() : variableName);
			column.put(QueryBuilderConstants.variableType,
					var != null ? var.getType() : XSDTypeMap.getInstance().getDefaultTypeName());
			ObjectNode resultColumn = mapper.createObjectNode();
			resultColumn.put(QueryBuilderConstants.resultColumn, column);
			columns.add(resultColumn);
		}

		// sort result columns based on appearance order of query variables
		List<ObjectNode> nodes = new ArrayList<>();
		// The array is copied out and then rebuilt in sorted order, because it is sorted as a
		// separate list.
		for (int i = 0; i < columns.size(); i++) {
			nodes.add((ObjectNode) columns.get(i));
		}
		// Collections.sort is stable, so columns with equal keys keep their current order.
		// Continuing the earlier example, A, B, C sort to positions 0, 1, 2.
		Collections.sort(nodes, new Comparator<ObjectNode>() {
			@Override
			public int compare(ObjectNode o1, ObjectNode o2) {
				int index1 = 0;
				int index2 = 0;
				JsonNode column1 = o1.get(QueryBuilderConstants.resultColumn);
				JsonNode column2 = o2.get(QueryBuilderConstants.resultColumn);
				if (column1 != null && column2 != null) {
					JsonNode node1 = column1.get(QueryBuilderConstants.variableName);
					JsonNode node2 = column2.get(QueryBuilderConstants.variableName);
					if (node1 != null && node2 != null) {
						String s1 = node1.getTextValue();
						String s2 = node2.getTextValue();
						if (s1 != null && s2 != null) {
							index1 = orderQueryVariables.indexOf(s1.toUpperCase(Locale.ENGLISH));
							index2 = orderQueryVariables.indexOf(s2.toUpperCase(Locale.ENGLISH));
						}
					}
				}
				// A name missing from the order list gets -1 and sorts first. When either column
				// lacks a variable name, both indexes stay 0 and the columns compare equal.
				return index1 - index2;
			}
		});
		columns.removeAll();
		for (int i = 0; i < nodes.size(); i++) {
			columns.add(nodes.get(i));
		}

		try {
			StringWriter w = new StringWriter();
			// The whole root is serialized, so fields outside resultColumns pass through
			// unchanged.
			JsonGenerator generator = factory.createJsonGenerator(w);
			mapper.writeTree(generator, rootNode);
			updatedQbJsonString = w.toString();
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}
		return updatedQbJsonString;
	}

	// put query string and qbOutput into json structure and send back to client
	private void setJsonResponse(String qbOutput, String queryString, HttpServletRequest request,
			HttpServletResponse response, Exception e) {

		// Writes combineJsonStrings' output as UTF-8 JSON with status 200, or 400 when an
		// exception is given. Any failure, including a JSON error, is swallowed, and the writer is
		// closed in every case.
		Writer writer = null;
		try {
			String json = combineJsonStrings(qbOutput, queryString, request, e);
			// Status and headers are set only after the JSON is built, so a build failure leaves
			// them unset.
			response.setStatus(e == null ? HttpServletResponse.SC_OK : HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
			// The length counts UTF-8 bytes, not characters. "é" counts as 2.
			response.setHeader("Content-Length", String.valueOf(json.getBytes("UTF-8").length));
			// The writer uses the same UTF-8 encoding as the length calculation, so the declared
			// length matches the bytes sent.
			writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
			writer.write(json);
		} catch (Exception ex) {
			// ignore
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {
				// ignore
			}
		}
	}

	/**
	 * Builds a JSON object with optional qbOutput (parsed as JSON), queryString and error fields,
	 * and serializes it to a string. Invalid qbOutput text throws ModelHandleException.
	 */
	private String combineJsonStrings(String qbOutputJson, String queryString, HttpServletRequest request,
			Exception exception) throws ModelHandleException {

		String responseJson = null;
		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = new ObjectMapper(factory);
		JsonNode qbOutputObject = null;
		// A null qbOutputJson leaves the qbOutput field out entirely.
		if (qbOutputJson != null) {
			try {
				parser = factory.createJsonParser(new StringReader(qbOutputJson));
				qbOutputObject = mapper.readTree(parser);
			} catch (JsonParseException e) {
				throw new ModelHandleException(e.getMessage());
			} catch (IOException e) {
				throw new ModelHandleException(e.getMessage());
			}
		}

		ObjectNode rootNode = JsonNodeFactory.instance.objectNode();
		if (qbOutputObject != null) {
			// qbOutput is nested as a parsed JSON tree, not as an escaped string.
			rootNode.put("qbOutput", qbOutputObject);
		}
		if (queryString != null) {
			rootNode.put("queryString", queryString);
		}
		// errMsg, explanation and useraction are set only for errors. An SGGeneralException fills
		// all three from its HTML-safe messages.
		if (exception != null) {
			String errorMessageText = null;
			String errorExplanationText = null;
			String errorUserInteractionText = null;
			if (exception instanceof SGGeneralException) {
				errorMessageText = ((SGGeneralException) exception).getHtmlSafeClientMessage(request);
				errorUserInteractionText = ((SGGeneralException) exception).getHtmlSafeUserInteractionMessage(request);
				errorExplanationText = ((SGGeneralException) exception).getHtmlSafeExplanationMessage(request);
			} else {
				// Any other exception gets only the generic client message, and explanation and
				// useraction are left null.
				errorMessageText = ErrorMsgWithCode.getClientExceptionMsg(
						"AddEditReportDefinition_catchAnException", request);
			}
			rootNode.put("errMsg", errorMessageText);
			rootNode.put("explanation", errorExplanationText);
			rootNode.put("useraction", errorUserInteractionText);
		}
		try {
			// Writing to a StringWriter keeps the whole reply in memory, so setJsonResponse can
			// compute its byte length before sending.
			StringWriter w = new StringWriter();
			JsonGenerator generator = factory.createJsonGenerator(w);
			mapper.writeTree(generator, rootNode);
			responseJson = w.toString();
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}
		return responseJson;
	}

}
