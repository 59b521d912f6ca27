/*
 * Routes HTTP requests on the report definition collection by method, URI depth and the "action"
 * and "copy" parameters. A URI that splits into exactly three segments is handled here: listing,
 * the add or copy page, metamodel refresh or retrieval, export, import, creating a definition from
 * form parameters, tagging and bulk deletion. Deeper URIs go either to abstract hooks that
 * subclasses implement (rows, tags, dashboard) or to the servlet registered as
 * "reportdefinitionindividual". Handlers share the resource store kept in the servlet context
 * attribute "model2". Most collection-level paths first check for a user account when
 * authentication is enabled, then choose a REST handler or the web UI flow via
 * RestActionHandler.isRestRequest.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionParseException;
import com.ibm.team.integration.reporting.model.exportimport.ExportActionHandler;
import com.ibm.team.integration.reporting.model.exportimport.ImportActionHandler;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Abstract servlet: concrete subclasses supply page rendering, listing, tagging, metamodel
 * handling and dashboard logic, while this class keeps the routing, authentication and error
 * reporting. Any change to the URI shapes below must be matched in the dispatch of doGet, doPost,
 * doPut and doDelete.
 */
public abstract class ReportDefinition extends HttpServlet {

	protected final static String PARTIAL_PATH = "partial";
	/**
	 * Compared against the last URI segment only, so any URI deeper than the collection that ends
	 * in "rows" reaches getTableRows.
	 */
	protected final static String ROWS_PATH = "rows";
	protected final static String TAGS_PATH = "tags";
	/**
	 * Public, and like ROWS_PATH it is matched against the last segment; the segment before it is
	 * read as the report index.
	 */
	public final static String ADD_DASHBOARD_PATH = "addToDashboard";

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every subclass instance logs through this single logger under this class's name.
	 */
	protected static Logger repDefLogger = Logger
			.getLogger(com.ibm.team.integration.reporting.model.services.ReportDefinition.class
					.getName());

	/**
	 * Handles GET requests. <br>
	 * On /model/reportdef the "action" and "copy" parameters select listing,
	 * switching or retrieving the metamodel, adding, copying or exporting
	 * report definitions. <br>
	 * On longer paths: widget_catalog returns the RDF widget catalog, a path
	 * ending in rows returns table rows, one ending in tags returns tags, one
	 * ending in addToDashboard adds the report definition to the dashboard;
	 * anything else is forwarded to the individual report definition servlet.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		repDefLogger.trace("doGet");
		// Hands the servlet context to the FileUtils singleton before any later call in this
		// request can use it; doGet is the only method here that does so.
		FileUtils.getInstance().setContext(getServletContext());
		// Segments come from splitting on "/": "/model/reportdef" gives ["", "model",
		// "reportdef"], length 3, and "/model/reportdef/5/tags" gives length 5 with path[3] = "5".
		// String.split drops trailing empty strings, so a trailing slash does not change the
		// length.
		String uri = SR_Utils.urlWithoutExtension(req.getRequestURI());
		String language = StringUtils.getLanguage(req
				.getHeader("Accept-Language"));
		String[] path = uri.split("/");
		// Collection-level request. Lengths above 3 are handled further down.
		if (path.length == 3)// uri=/model/reportdef
		{
			UserAccountBean userBean = HttpUtil
					.getUserAccountFromRequest(req);
			// A missing account is refused only when authentication is enabled; with it disabled,
			// userBean may stay null and is passed on to the hooks as null.
			if (userBean == null
					&& AppConfiguration.getInstance()
							.isAuthenticationEnabled()) {
				repDefLogger.trace(ErrorMsgWithCode
						.getExceptionMsg("Authenication_Failed"));
				HttpServletErrHandler.unauthorizedUser(
						req,
						resp,
						ErrorMsgWithCode
								.getExceptionCode("Authenication_Failed"),
						ErrorMsgWithCode
								.getClientExceptionMsg(
										"Authenication_Failed",
										req), null);
				return;
			}

			// getParaValue reads a single value for a parameter name. "action" picks the
			// operation, and "copy" carries the index of the definition to duplicate.
			Map<String, String[]> paraMap = req.getParameterMap();
			String action = FileUtils.getParaValue(paraMap, "action");
			String copy = FileUtils.getParaValue(paraMap, "copy");
			// With neither parameter present the request is a plain listing. REST clients get the
			// list REST handler; browsers get the subclass listing, and any ModelHandleException
			// becomes an error response.
			if (action == null && copy == null) {
				if (RestActionHandler.isRestRequest(req)) {
					ReportDefinitonListRestHandler restHander = new ReportDefinitonListRestHandler(
							getServletContext(), req, resp);
					restHander.doGetService();
				} else {
					try {
						listReportDefinitions(req, resp);
					} catch (ModelHandleException e) {
						repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
						HttpServletErrHandler.handleKnownException(req, resp, e);
					}
				}
			} else {
				// Checked first among the action values, and the branch returns, so
				// "refreshMetamodel" wins even when "copy" is also given.
				boolean isSwitchMetaModel = action == null ? false : action
						.equals("refreshMetamodel");
				if (isSwitchMetaModel) {
					try {
						userBean = HttpUtil
								.getUserAccountFromRequest(req);
						switchMetamodel(req, resp, userBean);
					} catch (ModelHandleException e) {
						repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
						HttpServletErrHandler.handleKnownException(req, resp, e);
					}
					return;
				}
				// getMetamodelGroups may return null; in that case nothing is written here and the
				// response is left as the hook set it.
				boolean isRetrieveMetamodel = action == null ? false : action
						.equals("retrieveMetamodel");
				if (isRetrieveMetamodel) {
					try {
						userBean = HttpUtil
								.getUserAccountFromRequest(req);
						String groupJSON = getMetamodelGroups(req, resp,
								userBean);
						if (groupJSON != null) {
							resp.setContentType("application/json;charset=UTF-8");
							resp.getWriter().write(groupJSON);
						}
					} catch (ModelHandleException e) {
						repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
						HttpServletErrHandler.handleKnownException(req, resp, e);
					}
					return;
				}
				// Reaching this point means action or copy is non-null. If copy is null, action
				// must be non-null, so the equals call on the next branch has a value to work on.
				boolean isAdd = action == null ? false : action
						.equals("add");
				// Neither add nor copy: the only other action accepted on GET is "export"; every
				// other value gets a method-not-allowed response.
				if (!isAdd && copy == null) {
					if (!action.equals("export")) {
						HttpServletErrHandler.methodNotAllowed(req, resp,
								ErrorMsgWithCode
										.getExceptionCode("MedthodNotAllowed"),
								ErrorMsgWithCode
										.getClientExceptionMsg(
												"MedthodNotAllowed",
												req), null);
						return;
					}
					if (RestActionHandler.isRestRequest(req)) {
						ReportDefinitonListRestHandler restHander = new ReportDefinitonListRestHandler(
								getServletContext(), req, resp);
						restHander.doGetService();
					} else {
						ExportActionHandler exportActionHandler = new ExportActionHandler(
								getServletContext(), req, resp);
						exportActionHandler.execute();
					}
				} else {
					// A copy index is parsed before the REST check. REST requests get the
					// single-definition REST handler built with that index and return here;
					// browser requests fall through to the add page with a copied bean.
					if (copy != null) {
						int ix = Integer.parseInt(copy);
						if (RestActionHandler.isRestRequest(req)) {
							ReportDefintionRestHandler restHander = new ReportDefintionRestHandler(
									getServletContext(), req, resp, ix);
							restHander.doGetService();
							return;
						}
					}
					// "add" takes precedence over "copy": with action=add and copy=4, an empty
					// bean is shown, not a copy of definition 4.
					ReportDefinitionBean repDefBean = isAdd ? new ReportDefinitionBean()
							: getCopiedBean(copy);
					req.setAttribute("reportDefinitionBean", repDefBean);
					// The bean is placed in the request before its locale is set; the hook sees
					// the same object, so it sees the locale from the Accept-Language header.
					repDefBean.setLocale(language);
					try {
						showAddReportDefinitionPage(req, resp, userBean);
					} catch (ModelHandleException e) {
						repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
						HttpServletErrHandler.handleKnownException(req, resp, e);
					}
				}
			}
		} else if (path.length > 3) {
			// path[3] is the segment right after "reportdef", so only
			// /model/reportdef/widget_catalog, or a deeper URI with that segment, reaches the
			// catalog.
			if ("widget_catalog".equals(path[3])) {
				// url=* /model/reportdef/widget_catalog
				try {
					returnWidgetCatalog(req, resp);
				} catch (ModelHandleException e) {
					repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
					HttpServletErrHandler.handleKnownException(req, resp, e);
				}
			} else if (path[path.length - 1].equals(ROWS_PATH)) {
				// url=* /model/reportdef/.../rows
				try {
					// Unlike the other hooks, getTableRows may throw any SGGeneralException, and
					// the catch here is widened to match.
					getTableRows(req, resp);
				} catch (SGGeneralException e) {
					repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
					HttpServletErrHandler.handleKnownException(req, resp, e);
				}
			} else if (path[path.length - 1].equals(TAGS_PATH)) {
				// uri=/model/reportdef/report_index/tags
				try {
					// Reached for URIs such as /model/reportdef/12/tags; the hook itself reads
					// which definition is meant.
					getTags(req, resp);
				} catch (ModelHandleException e) {
					repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
					HttpServletErrHandler.handleKnownException(req, resp, e);
				}
			} else if (path[path.length - 1]
					.equals(ADD_DASHBOARD_PATH)) {
				// uri=/model/reportdef/report_index/addToDashboard
				try {
					// The index is the segment just before "addToDashboard":
					// /model/reportdef/12/addToDashboard yields 12.
					int report_index = Integer.valueOf(path[path.length - 2]);
					addToDashboard(req, resp, report_index);
				} catch (ModelHandleException e) {
					repDefLogger.error(e.getTranslatedExceptionCodeMsg(), e);
					HttpServletErrHandler.handleKnownException(req, resp, e);
				}
			} else {
				// Every other deeper URI is treated as a request for one report definition and
				// forwarded unchanged to the servlet registered under this name.
				RequestDispatcher rd = null;
				rd = getServletContext().getNamedDispatcher(
						"reportdefinitionindividual");
				// No servlet registered under that name means the resource is reported as not
				// found, not as a server error.
				if (rd == null) {
					HttpServletErrHandler
							.notFound(
									req,
									resp,
									ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
									ErrorMsgWithCode.getClientExceptionMsg(
											"ResourceNonFound", req), null);
					return;
				}
				repDefLogger.trace(SGSMessages.getString(
						"Redirect_message",
						new String[] { "reportdefinitionindividual" }));
				// A forward keeps the original request and response, so the target servlet sees
				// the same URI, parameters and headers.
				rd.forward(req, resp);
			}
		}
	}

	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		repDefLogger.trace("doDelete");
		String uri = SR_Utils.urlWithoutExtension(req.getRequestURI());
		// The same three-segment rule as doGet decides between the collection and one definition.
		String[] path = uri.split("/");
		if (path.length == 3)// uri=/model/reportdef
		{
			// At collection level only REST clients may delete, through the list REST handler.
			// Browser bulk deletion goes through POST with action=deleteSelected.
			if (RestActionHandler.isRestRequest(req)) {
				ReportDefinitonListRestHandler restHander = new ReportDefinitonListRestHandler(
						getServletContext(), req, resp);
				restHander.doDeleteService();
			} else {
				// The URI is put into the message, which is both logged and sent as the client
				// text.
				String msg = ErrorMsgWithCode
						.getExceptionMsg(
								"Delete_MedthodNotAllowed",
								new String[] { uri });
				repDefLogger.error(msg);
				HttpServletErrHandler.methodNotAllowed(req, resp,
						ErrorMsgWithCode
								.getExceptionCode("Delete_MedthodNotAllowed"),
						msg, null);
			}
		} else if (path.length > 3) {
			// Deeper URIs are forwarded to the single-definition servlet exactly as in doGet.
			RequestDispatcher rd = null;
			rd = getServletContext().getNamedDispatcher(
					"reportdefinitionindividual");
			if (rd == null) {
				HttpServletErrHandler
						.notFound(
								req,
								resp,
								ErrorMsgWithCode
										.getExceptionCode("ResourceNonFound"),
								ErrorMsgWithCode.getClientExceptionMsg(
										"ResourceNonFound",
										req), null);
				return;
			}
			repDefLogger.trace(SGSMessages
					.getString(
							"Redirect_message",
							new String[] { "reportdefinitionindividual" }));
			rd.forward(req, resp);
		}
	}

	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		repDefLogger.trace("doPut");
		String uri = SR_Utils.urlWithoutExtension(req.getRequestURI());
		String[] path = uri.split("/");
		if (path.length == 3)// uri=/model/reportdef
		{
			// Read before the authentication check and tested for the RDF/XML media type inside
			// the try below.
			String content_type = req.getContentType();
			UserAccountBean userBean = HttpUtil
					.getUserAccountFromRequest(req);
			// Same rule as in doGet: a null account is refused only when authentication is
			// enabled.
			if (userBean == null
					&& AppConfiguration.getInstance()
							.isAuthenticationEnabled()) {
				repDefLogger.trace(ErrorMsgWithCode
						.getExceptionMsg("Authenication_Failed"));
				HttpServletErrHandler.unauthorizedUser(
						req,
						resp,
						ErrorMsgWithCode
								.getExceptionCode("Authenication_Failed"),
						ErrorMsgWithCode
								.getClientExceptionMsg(
										"Authenication_Failed",
										req), null);
				return;
			}
			try {
				// Lower-casing with Locale.ENGLISH keeps the test independent of the server's
				// default locale. A value such as "Application/RDF+XML; charset=UTF-8" passes
				// because contains() ignores the parameters.
				if (!content_type
						.toLowerCase(Locale.ENGLISH)
						.contains(
								"application/rdf+xml")) {
					String msg = ErrorMsgWithCode
							.getExceptionMsg(
									"ContentType_NotAcceptable",
									new String[] { content_type });
					repDefLogger.error(msg);
					HttpServletErrHandler
							.methodNotAllowed(
									req,
									resp,
									ErrorMsgWithCode
											.getExceptionCode("ContentType_NotAcceptable"),
									msg, null);
					return;
				}
			} catch (Exception e) {
				String msg = "";
				String clientMsg = "";
				// Known application exceptions keep their own code and message; any other
				// exception is reported as an internal error, with the exception class name in the
				// message.
				if (e instanceof SGGeneralException) {
					msg = e.getMessage();
					repDefLogger.error(msg, e);
					HttpServletErrHandler.handleKnownException(req, resp, e);
				} else {
					msg = ErrorMsgWithCode
							.getExceptionMsg(
									"Query_UpdateQueryList_catchAnException",
									new String[] { e.getClass().getName() });
					clientMsg = ErrorMsgWithCode
							.getClientExceptionMsg(
									"Query_UpdateQueryList_catchAnException",
									req, new Object[] { e.getClass().getName() });
					repDefLogger.error(msg, e);
					HttpServletErrHandler
							.internalError(
									req,
									resp,
									ErrorMsgWithCode
											.getExceptionCode("Query_UpdateQueryList_catchAnException"),
									clientMsg, e);
				}
			}

		} else if (path.length > 3) {
			// Deeper URIs go to the single-definition servlet, like the other methods.
			RequestDispatcher rd = null;
			rd = getServletContext().getNamedDispatcher(
					"reportdefinitionindividual");
			if (rd == null) {
				HttpServletErrHandler
						.notFound(
								req,
								resp,
								ErrorMsgWithCode
										.getExceptionCode("ResourceNonFound"),
								ErrorMsgWithCode.getClientExceptionMsg(
										"ResourceNonFound",
										req), null);
				return;
			}
			repDefLogger.trace(SGSMessages
					.getString(
							"Redirect_message",
							new String[] { "reportdefinitionindividual" }));
			rd.forward(req, resp);
		}
	}

	/**
	 * Tags selected query definitions with the provided tag
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 * 
	 *             url=contextPath + /model/reportdef parameter <br>
	 *             action: tagSelected
	 */
	protected abstract void tagSelected(HttpServletRequest req,
			HttpServletResponse resp) throws IOException;

	/**
	 * Removes tag from selected query definitions
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 * 
	 *             url=contextPath + /model/reportdef parameter <br>
	 *             action: untagSelected
	 */
	protected abstract void untagSelected(HttpServletRequest req,
			HttpServletResponse resp) throws IOException;

	/**
	 * Deletes selected report definitions
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	private void deleteSelected(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		// Works in two passes over the comma-separated indices: first every definition is looked
		// up and checked for modifiability, then each is deleted. A single refusal in the first
		// pass returns before anything is deleted.
		repDefLogger.trace("deleteSelected");
		UserAccountBean userBean = HttpUtil
				.getUserAccountFromRequest(req);
		if (userBean == null
				&& AppConfiguration.getInstance().isAuthenticationEnabled()) {
			repDefLogger.trace(ErrorMsgWithCode
					.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(
					req,
					resp,
					ErrorMsgWithCode
							.getExceptionCode("Authenication_Failed"),
					ErrorMsgWithCode
							.getClientExceptionMsg(
									"Authenication_Failed",
									req), null);
			return;
		}

		String userURL = HttpUtil.getUserURL(userBean);
		// The shared resource store that the other handlers also read from the servlet context
		// under "model2".
		ITDBResourceStore model = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");
		Map<String, String[]> paras = req.getParameterMap();
		// Only the first "selections" value is used, and it is split on commas: "3,7,12" becomes
		// ["3", "7", "12"]. A missing or empty parameter leaves an empty array, so neither loop
		// runs.
		String[] selections = paras.get("selections");
		String[] repdefIndices = new String[0];
		if (selections != null && selections.length != 0) {
			repdefIndices = selections[0].split(",");
		}
		// check repDef if it can be deleted first
		Set<String> repDefUrls = new HashSet<String>();
		// Each index is parsed and its definition read in Turtle form. Exceptions here, for
		// example a non-numeric index, are logged and the loop goes on.
		for (String ix : repdefIndices) {
			try {
				int repDefIndex = Integer.parseInt(ix);
				ReportDefinitionBean repdefBean = TDBReportDefinitionResourceOperations
						.getReportDefinition(model, repDefIndex,
								"TURTLE");
				// checkModifiableResource gets the response and the flag true, and a false result
				// ends the whole operation at once. Definitions that pass add their URL to a set,
				// so duplicate indices collapse to one URL.
				if (Utils.checkModifiableResource(userURL, repdefBean, req,
						resp, true) == false) {
					return;
				} else {
					repDefUrls.add(repdefBean.getReportDefinitionURL());
				}
			} catch (Exception e) {
				repDefLogger.error(e);
			}
		}

		// delete report definitions
		for (String ix : repdefIndices) {
			try {
				int reportDefinitionIndex = Integer.parseInt(ix);
				// Every delete call receives the full set of URLs collected in the first pass, not
				// only its own.
				TDBReportDefinitionResourceOperations.deleteReportDefinition(
						model, req, reportDefinitionIndex, repDefUrls);
			} catch (Exception e) {
				repDefLogger.error(e);
			}
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Fetched up front because the form-based creation further down needs the store to turn
		// parameters into a bean.
		ITDBResourceStore model = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");
		repDefLogger.trace("doPost");
		String uri = SR_Utils.urlWithoutExtension(req.getRequestURI());
		String[] path = uri.split("/");
		Map<String, String[]> paras = req.getParameterMap();

		// Tested before the path length, so any URI ending in "import" is an import, whatever its
		// depth.
		if (uri.endsWith("import")) {
			/*
			 * import request
			 */
			ImportActionHandler importActionHandler = new ImportActionHandler(
					getServletContext(), req, resp);

			// Import needs the JazzAdmins or ReportManager role. The empty if-branch means
			// "allowed", and every other caller gets an unauthorized response.
			boolean isJtsAdmin = req.isUserInRole("JazzAdmins");
			if (isJtsAdmin || req.isUserInRole("ReportManager")) {
			} else {
				HttpServletErrHandler
						.unauthorizedUser(
								req,
								resp,
								ErrorMsgWithCode
										.getExceptionCode("MedthodForbidden"),
								ErrorMsgWithCode.getClientExceptionMsg(
										"MedthodForbidden", req),
								null);
				return;
			}

			// When the REST CSRF check does not pass, the request must carry a nonce, which
			// processRequest extracts. A null key is refused.
			if (!HttpUtil.isRestRequestPassCSRF(req)) {
				try {
					String csrf_key = importActionHandler.processRequest();
					if (csrf_key == null) {
						HttpServletErrHandler
								.forbidden(
										req,
										resp,
										ErrorMsgWithCode
												.getExceptionCode("MedthodForbidden"),
										ErrorMsgWithCode
												.getClientExceptionMsg(
														"MedthodForbidden",
														req), null);
						return;
					}
					// A negative status means an unknown nonce and a positive one an expired
					// nonce, each with its own error code; only zero lets the import go on.
					int nonceStatus = NonceList24.isNonceValid(csrf_key);
					if (nonceStatus < 0) {
						HttpServletErrHandler
								.forbidden(
										req,
										resp,
										ErrorMsgWithCode
												.getExceptionCode("MedthodForbidden"),
										ErrorMsgWithCode
												.getClientExceptionMsg(
														"MedthodForbidden",
														req), null);
						return;
					} else if (nonceStatus > 0) {
						// An expired nonce gets a separate code so the client can tell it apart
						// from a missing or invalid one.
						HttpServletErrHandler
								.forbidden(
										req,
										resp,
										ErrorMsgWithCode
												.getExceptionCode("MedthodForbidden_CSRFNonceExpired"),
										ErrorMsgWithCode
												.getClientExceptionMsg(
														"MedthodForbidden_CSRFNonceExpired",
														req), null);
						return;
					}
				} catch (Exception e) {
					repDefLogger.error(e);
					HttpServletErrHandler
							.forbidden(
									req,
									resp,
									ErrorMsgWithCode
											.getExceptionCode("MedthodForbidden"),
									ErrorMsgWithCode
											.getClientExceptionMsg(
													"MedthodForbidden",
													req), null);
					return;
				}
			}
			// Runs after the role and nonce checks, whether the nonce came from processRequest or
			// the REST CSRF check passed.
			importActionHandler.execute();
			return;
		} else if (path.length == 3)// uri=/model/reportdef
		{
			// May be null; the multipart test guards against that before lower-casing.
			String contentType = req.getContentType();

			String action = FileUtils.getParaValue(paras, "action");
			// Multipart uploads at collection level are imports through the REST import handler.
			// They need the same roles as the "import" URI but skip the nonce check made there.
			if (contentType != null
					&& contentType.toLowerCase(Locale.ENGLISH).startsWith(
							"multipart/form-data")) {
				/*
				 * multipart upload
				 */

				boolean isJtsAdmin = req.isUserInRole("JazzAdmins");
				if (isJtsAdmin
						|| req.isUserInRole("ReportManager")) {
				} else {
					HttpServletErrHandler
							.unauthorizedUser(
									req,
									resp,
									ErrorMsgWithCode
											.getExceptionCode("MedthodForbidden"),
									ErrorMsgWithCode
											.getClientExceptionMsg(
													"MedthodForbidden",
													req), null);
					return;
				}

				ReportDefintionImportRestHandler restHander = new ReportDefintionImportRestHandler(
						getServletContext(), req, resp);
				restHander.doPostService();
				return;
			}

			// The owner URL is derived before the authentication check and later becomes the
			// creator of a new definition.
			UserAccountBean userBean = HttpUtil
					.getUserAccountFromRequest(req);
			String ownerURL = HttpUtil.getUserURL(userBean);
			if (userBean == null
					&& AppConfiguration.getInstance()
							.isAuthenticationEnabled()) {
				repDefLogger.trace(ErrorMsgWithCode
						.getExceptionMsg("Authenication_Failed"));
				HttpServletErrHandler.unauthorizedUser(
						req,
						resp,
						ErrorMsgWithCode
								.getExceptionCode("Authenication_Failed"),
						ErrorMsgWithCode
								.getClientExceptionMsg(
										"Authenication_Failed",
										req), null);
				return;
			}

			// Tagging actions are dispatched before the REST check, so REST and browser requests
			// both reach the subclass hooks.
			if (action != null) {
				if ("tagSelected".equals(action)) {
					tagSelected(req, resp);
					return;
				} else if ("untagSelected".equals(action)) {
					untagSelected(req, resp);
					return;
				}
			}
			// All other REST posts, including any with action=deleteSelected, go to the
			// single-definition REST handler, so only browser requests reach deleteSelected.
			if (RestActionHandler.isRestRequest(req)) {
				ReportDefintionRestHandler restHander = new ReportDefintionRestHandler(
						getServletContext(), req, resp);
				restHander.doPostService();
				return;
			}

			// Bulk delete skips the create-permission check below; deleteSelected does its own
			// per-definition checks.
			if (action != null && action.equals("deleteSelected")) {
				deleteSelected(req, resp);
				return;
			}
			// Creating requires permission; when it is refused, checkCanCreateResource is given
			// the response and this method just returns.
			if (!Utils.checkCanCreateResource(req, resp)) {
				return;
			}

			String language = StringUtils.getLanguage(req
					.getHeader("Accept-Language"));

			ReportDefinitionBean repDefBean = null;
			// Stays -1 unless addReportDefinition succeeds; the success path below is reached only
			// then.
			int index = -1;
			try {
				// addReportDefinition
				repDefBean = SR_Utils.paramToReportDefinitionBean(paras, -1,
						ownerURL, model, null, req);
				// paramToReportDefinitionBean builds a bean from the form with index -1, meaning
				// not yet stored. The creator and locale are set before validation and storage.
				repDefBean.setCreatorProperties(ownerURL);
				repDefBean.setLocale(language);
				index = addReportDefinition(repDefBean);
			} catch (Exception e) {
				String msg = "";
				String clientMsg = "";

				// Parse and missing-information failures carry a client message of their own.
				// Every other exception gets a generic message naming only its class.
				if (e instanceof ReportDefinitionParseException
						|| e instanceof InfoInsufficientException) {
					msg = e.getMessage();
					clientMsg = ((SGGeneralException) e).getClientMessage(req);
				} else {
					msg = ErrorMsgWithCode
							.getExceptionMsg(
									"AddEditReportDefinition_catchAnException",
									new String[] { e.getClass().getName() });
					clientMsg = ErrorMsgWithCode
							.getClientExceptionMsg(
									"AddEditReportDefinition_catchAnException",
									req, new Object[] { e.getClass().getName() });
				}
				repDefLogger.error(msg, e);

				repDefLogger
						.debug("Web UI request, print the error message in the JSP page");
				// The partly built bean, if one exists, is put back in the request so the form can
				// be shown again with the user's input.
				if (repDefBean != null) {
					req.setAttribute("reportDefinitionBean", repDefBean);
				}

				// The character class holds tab, newline, carriage return and "|", so each becomes
				// a space ("a|b\nc" becomes "a b c") before URL-encoding, keeping the header value
				// on one line.
				String text = clientMsg
						.replaceAll("[\\\t|\\\n|\\\r]", " ");
				resp.setHeader(
						"errMsg",
						Utils.encodeURIComponent(text));
				// Update a new nonce for CSRF protection
				resp.addHeader("CSRF_KEY",
						NonceList24.generateCSRFNonce());
				// Each failure also hands back a fresh CSRF nonce in CSRF_KEY, so the client can
				// retry with a valid key.
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// The success message goes into the request, but this method writes no body; the
			// client reads Location and the status.
			req.setAttribute("succMsg", SGSMessages
					.getClientString("WebUI_SuccessfullyAddQuery",
							req));
			// The new definition's URL is built from the index that createReportDefinition
			// returned.
			String url = SR_Utils.indexToReportDefinitionUrl(index);
			resp.addHeader("Location", url);
			// Update a new nonce for CSRF protection
			resp.addHeader("CSRF_KEY",
					NonceList24.generateCSRFNonce());
			// 201 Created together with the Location header and a new CSRF nonce, the same pattern
			// as the failure path but with a different status.
			resp.setStatus(HttpServletResponse.SC_CREATED);
		} else if (path.length > 3) {
			// Deeper URIs are forwarded to the single-definition servlet, as in the other methods.
			RequestDispatcher rd = null;
			rd = getServletContext().getNamedDispatcher(
					"reportdefinitionindividual");
			if (rd == null) {
				HttpServletErrHandler
						.notFound(
								req,
								resp,
								ErrorMsgWithCode
										.getExceptionCode("ResourceNonFound"),
								ErrorMsgWithCode.getClientExceptionMsg(
										"ResourceNonFound",
										req), null);
				return;
			}
			repDefLogger.trace(SGSMessages
					.getString(
							"Redirect_message",
							new String[] { "reportdefinitionindividual" }));
			rd.forward(req, resp);
		}
	}

	/**
	 * Builds the bean for the "copy" page from the Turtle form of definition "copy" in the shared
	 * store. Any failure, including a non-numeric index, is logged and yields an empty bean, so
	 * the page still opens as a plain add.
	 */
	private ReportDefinitionBean getCopiedBean(String copy) {
		try {
			int ix = Integer.parseInt(copy);
			ITDBResourceStore model = (ITDBResourceStore) getServletContext()
					.getAttribute("model2");
			String copiedTurtle = ReportDefinitionBean.getCopiedRDF(ix,
					getServletContext(), model, "TURTLE");
			return new ReportDefinitionBean(copiedTurtle, true);
		} catch (Exception e) {
			repDefLogger.error(e);
			return new ReportDefinitionBean();
		}
	}

	/**
	 * Validates a bean built from form parameters and stores it, returning the new index. The
	 * order matters: a parse error is reported before validation, because the bean may be
	 * incomplete after a failed parse.
	 */
	private int addReportDefinition(ReportDefinitionBean repDefBean)
			throws ReportDefinitionIOException, ReportDefinitionParseException,
			InfoInsufficientException, ModelHandleException {
		ITDBResourceStore model = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");
		// 1. check for a parse error
		if (repDefBean.getLastParseErrorException() != null) {
			// The recorded parse exception becomes the cause, and its class name and message are
			// passed on for the client text.
			repDefLogger.debug(repDefBean.getLastParseErrorMsg());
			ReportDefinitionParseException e = new ReportDefinitionParseException(
					"AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException",
					repDefBean.getLastParseErrorException(), repDefBean
							.getLastParseErrorException().getClass().getName(),
					repDefBean.getLastParseErrorMsg());
			throw e;
		}

		// 2. check if the report definition is valid or not
		if (!repDefBean.hasValidModel(true, model)) {
			// hasValidModel(true, model) fills in the diagnostics read below. The first one that
			// is non-blank after trimming picks the message: missing information, then query name
			// error, then the general validation info.
			InfoInsufficientException e = null;
			if (repDefBean.getMissingInformation() != null
					&& repDefBean.getMissingInformation().trim().length() > 0) {
				e = new InfoInsufficientException(
						"AddEditReportDefinition_RequiredInformationMissing",
						repDefBean.getMissingInformation());
			} else if (repDefBean.getQueryNameError() != null
					&& repDefBean.getQueryNameError().trim().length() > 0) {
				e = new InfoInsufficientException(
						"QueryNameError",
						repDefBean.getQueryNameError());
			} else {
				e = new InfoInsufficientException(
						"AddEditReportDefinition_ValidationErrorInfo",
						repDefBean.getValidationErrorInfo());
			}
			repDefLogger.debug(e.getMessage());
			throw e;
		}

		// return the index of the newly added report definition
		int index = TDBReportDefinitionResourceOperations
				.createReportDefinition(model, getServletContext(), repDefBean);
		repDefLogger.trace("addReportDefinition: Added a Report Definition with index "
				+ index);

		// The index comes from createReportDefinition and is the only value the caller needs to
		// build the Location URL.
		return index;
	}

	/**
	 * Return a web page for adding a new query definition
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 * 
	 *             url=* /model/reportdef <br>
	 *             parameter: <br>
	 *             1. action=add <br>
	 *             2. copy= report_index <br>
	 */
	protected abstract void showAddReportDefinitionPage(
			HttpServletRequest req, HttpServletResponse resp,
			UserAccountBean userBean) throws ServletException, IOException,
			ModelHandleException;

	/**
	 * Switch model to be used
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 * 
	 *             url=* /model/reportdef <br>
	 *             parameter: action=refreshMetamodel
	 */
	protected abstract void switchMetamodel(HttpServletRequest req,
			HttpServletResponse resp, UserAccountBean userBean)
			throws ServletException, IOException, ModelHandleException;

	/**
	 * Get the meta model groups as a json string, or null if nothing should
	 * be written.
	 * 
	 * @param req
	 * @param resp
	 * @return a json string containing meta models
	 * @throws IOException
	 * @throws ModelHandleException
	 * 
	 *             url=* /model/reportdef<br>
	 *             parameter: action=retrieveMetamodel
	 */
	protected abstract String getMetamodelGroups(HttpServletRequest req,
			HttpServletResponse resp, UserAccountBean userBean)
			throws ServletException, IOException, ModelHandleException;

	/**
	 * Lists query definitions.
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 * 
	 *             url=* /model/reportdef
	 */
	protected abstract void listReportDefinitions(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException,
			ModelHandleException;

	/**
	 * getTableRows. URI format: /model/reportdef/.../rows
	 * 
	 * @param req
	 * @param resp
	 * @throws SGGeneralException
	 */
	protected abstract void getTableRows(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException,
			SGGeneralException;

	/**
	 * Get the tags of specified report definition
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 * 
	 *             url=* /model/reportdef/{report_index}/tags
	 */
	protected abstract void getTags(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException,
			ModelHandleException;

	/**
	 * Adds the specified report definition to the dashboard.
	 * 
	 * url=* /model/reportdef/{report_index}/addToDashboard
	 */
	protected abstract void addToDashboard(HttpServletRequest req,
			HttpServletResponse resp, int reportDefinitionIndex)
			throws ServletException, IOException, ModelHandleException;

	/**
	 * Writes the widget catalog of all report definitions as RDF.
	 */
	private void returnWidgetCatalog(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException,
			ModelHandleException {
		// The same shared store as the other handlers; the catalog covers every definition that
		// getReportDefinitionList returns for the request language.
		ITDBResourceStore model = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");
		repDefLogger
				.trace("listReportDefinition: listing report definitions for RDF widget catalog");

		// determine the request language
		String language = StringUtils.getLanguage(req
				.getHeader("Accept-Language"));
		// getReportDefinitionList takes the language from Accept-Language, so the catalog text
		// follows the caller's language.
		ServletContext sc = getServletContext();
		ReportDefinitionListBean repDefList = TDBReportDefinitionResourceOperations
				.getReportDefinitionList(model, sc, language);

		// The RDF is serialized to a string in full first, so the model behind it can be released
		// before anything is written.
		String responseContent = repDefList.getCLMWidgetCatalog(req);

		// Closed before the write, so an error while writing does not leave the catalog model
		// open.
		repDefList.closeWidgetCatalogModel();
		// Served as RDF/XML in UTF-8, matching the media type that doPut accepts.
		resp.setContentType("application/rdf+xml;charset=UTF-8");
		resp.getWriter().write(responseContent);
	}
}
