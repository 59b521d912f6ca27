package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionParseException;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.GadgetTemplateStore;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This is the parent class for individual report defintion servlets
 */
public abstract class ReportDefinitionIndividual extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Logger
	 */
	protected static Logger reportIndividualLogger = Logger
			.getLogger(ReportDefinitionIndividual.class.getName());

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// extract the resource part of the query and split the URL
		String uri = SR_Utils.urlWithoutExtension(request.getRequestURI());
		String[] path = uri.split("/");

		int reportDefinitionIndex = -1;
		UserAccountBean ownerAccount = null;

		// get user info
		ownerAccount = HttpUtil.getUserAccountFromRequest(request);

		// if the report defintion does not exist, return 404
		try {
			reportDefinitionIndex = Integer.parseInt(path[3]);

			if (intParsableAndExists(path) == null) {
				reportIndividualLogger.debug("Report Defintion "
						+ reportDefinitionIndex + " may not exist, returning 404");
				HttpServletErrHandler.notFound(request, response,
						ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",
								request), null);
				return;
			}
		} catch (ModelHandleException mhe) {
			HttpServletErrHandler.handleKnownException(request, response, mhe);
			return;
		} catch (NumberFormatException nfe) {
			// the index segment is not a number
			reportIndividualLogger.debug("Report Defintion request " + uri
					+ " dos not seem valid, returning 404");
			HttpServletErrHandler.notFound(request, response,
					ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
					ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",
							request), null);
			return;
		}

		reportIndividualLogger.debug("doGet, requested report definition with index "
				+ reportDefinitionIndex
				+ " for user "
				+ ((ownerAccount != null) ? ownerAccount.getName() : "<anonymous>"));

		// get the request format
		String fileExt = SR_Utils.getFileExtensionfromURL(request.getRequestURI());

		// if path length is 4, no more information on the request is added, it
		// might be displayable or may be an editable query
		if (path.length == 4) {

			try {
				// display the report definition -- determine the requested format
				if ("html".equals(fileExt)) {
					displayReportDefinition(request, response,
							reportDefinitionIndex, "application/html");
					return;
				} else if ("png".equals(fileExt)) {
					displayReportDefinition(request, response,
							reportDefinitionIndex, "image/png");
					return;
				} else if ("svg".equals(fileExt)) {
					displayReportDefinition(request, response,
							reportDefinitionIndex, "image/svg");
					return;
				}
			} catch (ModelHandleException mhe) {
				HttpServletErrHandler.handleKnownException(request, response, mhe);
			}

			// this request might be meant to be a storage request
			if (RestActionHandler.isRestRequest(request)
					|| !SR_Utils.getFileExtensionfromURL(request.getRequestURI()).equals(
							"na")) {
				ReportDefintionRestHandler restHander = new ReportDefintionRestHandler(
						getServletContext(), request, response, reportDefinitionIndex);
				if (!restHander.doGetService()) {
					reportIndividualLogger.debug("Report Defintion request " + uri
							+ " did not yield to resource, return 404");
					HttpServletErrHandler.notFound(request, response,
							ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
							ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",
									request), null);
				}
				return;
			} else {
				// this request was meant to allow an editing of the instance
				try {
					editReportDefinition(request, response, reportDefinitionIndex);
				} catch (ModelHandleException mhe) {
					HttpServletErrHandler.handleKnownException(request, response, mhe);
				}
			}
		}

		// process requests to this path
		if (path.length == 5) {
			// at path location '5', the request names the format of the
			// resource, such as gadget or json; anonymous access is only
			// allowed for those formats
			if (ownerAccount == null) {
				String requestedResourceFormat = path[4];
				if (!"gadget".equals(requestedResourceFormat)
						&& !"gadget.html".equals(requestedResourceFormat)
						&& !"json".equals(requestedResourceFormat)
						&& AppConfiguration.getInstance().isAuthenticationEnabled()) {
					// user is not logged in valid account
					reportIndividualLogger.trace(ErrorMsgWithCode
							.getExceptionMsg("Authenication_Failed"));
					HttpServletErrHandler.unauthorizedUser(
							request,
							response,
							ErrorMsgWithCode
									.getExceptionCode("Authenication_Failed"),
							ErrorMsgWithCode.getClientExceptionMsg(
									"Authenication_Failed", request), null);
					return;
				}
			}

			if ("json".equals(path[4])) {
				String direction = "AppContainerServlet";
				// get the servlet and send the contents to be parsed according
				// to the direction taken
				reportIndividualLogger.trace("doGet: servlet to send to = "
						+ direction);
				RequestDispatcher rd = getServletContext().getNamedDispatcher(
						direction);
				if (rd == null) {
					HttpServletErrHandler.notFound(request, response,
							ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
							ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",
									request), null);
				} else {
					reportIndividualLogger.trace(SGSMessages.getString(
							"Redirect_message", new String[] { direction }));
					rd.forward(request, response);
				}
				return;
			} else {
				ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
						.getAttribute("model2");

				ReportDefinitionBean repDefBean = null;
				try {
					repDefBean = TDBReportDefinitionResourceOperations
							.getReportDefinition(resourceStore, reportDefinitionIndex,
									"TURTLE");
				} catch (ModelHandleException mhe) {
					HttpServletErrHandler.handleKnownException(request, response, mhe);
				}

				if (repDefBean != null) {
					// Save the full locale to the bean so we can render that
					// properly
					// in the case of html
					String language = StringUtils.getLanguage(request
							.getHeader("Accept-Language"));
					repDefBean.setLocale(language);

					// set the return value
					request.setAttribute("reportDefinitionBean", repDefBean);

					String layer5Action = path[4];

					GadgetTemplateStore store = new GadgetTemplateStore(request);

					// TODO: Test this fileExt usage
					if (!"html".equals(fileExt)) {
						response.setContentType("text/xml;charset=UTF-8");
						try {
							// get the XML version of the gadget
							getGadgetXml(request, response, repDefBean);
						} catch (ModelHandleException mhe) {
							HttpServletErrHandler.handleKnownException(request,
									response, mhe);
						}
					} else {
						if (layer5Action.equals("gadget")) {
							response.setContentType("text/html;charset=UTF-8");
							try {
								String responseContents = store.getGadgetPage();
								response.getWriter().write(responseContents);
							} catch (ModelHandleException mhe) {
								HttpServletErrHandler.handleKnownException(request,
										response, mhe);
							}
							return;
						}
					}
				}
			}
		} else if (path.length == 6 || path.length == 7) {
			// deliver the requests to the TDB
			deliverToDataService(request, response, path);
		}
	}

	/**
	 * Forwards a request to the TDB and returns the JSON data for the query
	 * 
	 * @param request
	 * @param response
	 * @param path
	 * @throws IOException
	 */
	protected void deliverToDataService(HttpServletRequest request,
			HttpServletResponse response, String[] path) throws IOException {
		int reportDefinitionIndex = Integer.parseInt(path[3]);
		ITDBResourceStore model = getModel();
		try {
			ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations
					.getReportDefinition(model, reportDefinitionIndex, "TURTLE");

			// get the servlet and send the contents to be parsed according to the
			// direction taken
			String direction = "AppContainerServlet";
			JRSServletUtil
					.deliverToDataService(request, response,
							repDefBean.getReportQuery(model),
							getServletContext().getNamedDispatcher(direction),
							direction, reportIndividualLogger);
		} catch (Exception e) {
			String msg = "";
			String clientMsg = "";
			if (e instanceof SGGeneralException) {
				msg = e.getMessage();
				reportIndividualLogger.error(msg, e);
				HttpServletErrHandler.handleKnownException(request, response, e);
			} else {
				msg = ErrorMsgWithCode.getExceptionMsg(
						"Query_UpdateQueryList_catchAnException",
						new String[] { e.getClass().getName() });
				clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
						"Query_UpdateQueryList_catchAnException", request, new Object[]{
								e.getClass().getName()
				});
				reportIndividualLogger.error(msg, e);
				HttpServletErrHandler.internalError(
						request,
						response,
						ErrorMsgWithCode
								.getExceptionCode("Query_UpdateQueryList_catchAnException"),
						clientMsg, e);
			}
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String uri = SR_Utils.urlWithoutExtension(request.getRequestURI());
		String[] path = uri.split("/");
		// this should be a data queue to the DB
		if (path.length == 6 || path.length == 7) {
			// try to deliver to the TDB server
			deliverToDataService(request, response, path);
		} else {
			reportIndividualLogger.trace("doPost");
			// get the paramters from the update
			Map<String, String[]> parameters = request.getParameterMap();

			// method PUT should be included in the elements of post
			if (parameters.get("method") != null) {
				// The browser doesn't support directly using PUT method
				String method = parameters.get("method")[0];
				if (method.toLowerCase(Locale.ENGLISH).equals("put")) {
					reportIndividualLogger
							.trace("This should be a PUT request, call doPut");
					doPut(request, response);
				} else if (method.toLowerCase(Locale.ENGLISH).equals("delete")) {
					reportIndividualLogger
							.trace("This should be a DELETE request, call doDelete");
					doDelete(request, response);
				} else {
					// TODO: need to review the correct response code here
					HttpServletErrHandler.methodNotAllowed(request, response,
							ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
							ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed",
									request), null);
				}
			} else {
				String msg = ErrorMsgWithCode.getExceptionMsg(
						"Individual_CannotPost", new String[]{request.getRequestURI()});
				reportIndividualLogger.error(msg);
				HttpServletErrHandler.methodNotAllowed(request, response,
						ErrorMsgWithCode.getExceptionCode("Individual_CannotPost"), msg,
						null);
			}
		}
	}

	protected abstract void getGadgetXml(HttpServletRequest request,
			HttpServletResponse response, ReportDefinitionBean definition)
			throws ServletException, IOException, ModelHandleException;

	/**
	 * Implements the report definition display
	 * 
	 * @param request
	 * @param response
	 * @param reportIndex
	 *            The index of the report definition being displayed
	 * @param format
	 *            The MIME format of the returned report
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 */
	protected abstract void displayReportDefinition(HttpServletRequest request,
			HttpServletResponse response, int reportIndex, String format)
			throws ServletException, IOException, ModelHandleException;

	/**
	 * Implements the editing path for a report definition
	 * 
	 * @param request
	 * @param response
	 * @param reportIndex
	 *            The index of the report definition being edited
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 */
	protected abstract void editReportDefinition(HttpServletRequest request,
			HttpServletResponse response, int reportIndex) throws ServletException,
			IOException, ModelHandleException;

	/**
	 * Process the DELETE request, get the index of the report, check if the
	 * report exists and is valid, and then call the appropriate method in Model
	 * to operate on it
	 */
	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		reportIndividualLogger.trace("doDelete");
		String uri = SR_Utils.urlWithoutExtension(request.getRequestURI());
		String[] path = uri.split("/");
		int reportDefinitionIndex = -1;

		// verify login
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
		if (ownerAccount == null
				&& AppConfiguration.getInstance().isAuthenticationEnabled()) {
			// user is not logged in valid account
			reportIndividualLogger.trace(ErrorMsgWithCode
					.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(request, response,
					ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
					ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",
							request), null);
			return;
		}

		ReportDefinitionBean repDefnBean = null;

		try {
			repDefnBean = intParsableAndExists(path);
			if (repDefnBean == null) {
				reportIndividualLogger
						.trace("Report definition may not exist, return 404");
				HttpServletErrHandler.notFound(request, response,
						ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",
								request), null);
				return;
			}
		} catch (ModelHandleException mhe) {
			HttpServletErrHandler.handleKnownException(request, response, mhe);
			return;
		}

		if (path.length != 4) {
			// return a SC_METHOD_NOT_ALLOWED error for deletes at inappropriate
			// levels -- beyond the collection
			String msg = ErrorMsgWithCode.getExceptionMsg(
					"Individual_CannotDelete", new String[]{uri});
			reportIndividualLogger.info(msg);
			HttpServletErrHandler.methodNotAllowed(request, response,
					ErrorMsgWithCode.getExceptionCode("Individual_CannotDelete"), msg,
					null);
		} else if (path.length == 4) {
			reportDefinitionIndex = Integer.parseInt(path[3]);
			reportIndividualLogger
					.debug("doDelete, get report definition index "
							+ reportDefinitionIndex);

			String userURL = HttpUtil.getUserURL(ownerAccount);

			// check if User has the permission to modify the resource
			if (!Utils.checkModifiableResource(userURL, repDefnBean, request, response,
					true)) {
				return;
			}

			String responseContent = HttpUtil.getResponseContentType(request);
			boolean isWebUIRequest = false;
			if (HttpUtil.isHTMLRequest(responseContent)) {
				reportIndividualLogger.trace("doDelete, isWebUIRequest is true");
				isWebUIRequest = true;
			}
			try {
				// is this a rest call? use the rest handler in that case
				if (RestActionHandler.isRestRequest(request)) {
					ReportDefintionRestHandler restHander = new ReportDefintionRestHandler(
							getServletContext(), request, response, reportDefinitionIndex);
					restHander.doDeleteService();
					return;
				}

				deleteReportDefinition(request, response, reportDefinitionIndex);
			} catch (Exception e) {
				String msg = "";
				String clientMsg = "";

				if (e instanceof SGGeneralException) {
					msg = e.getMessage();
					clientMsg = ((SGGeneralException) e).getClientMessage(request);
				} else {
					msg = ErrorMsgWithCode.getExceptionMsg(
							"Query_DeleteQuery_catchAnException",
							new String[]{e.getClass().getName()});
					clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
							"Query_DeleteQuery_catchAnException", request, new Object[]{
									e.getClass().getName()
					});
				}

				reportIndividualLogger.error(msg, e);

				// If failed to delete the Report Definition, report error
				// message
				if (isWebUIRequest) {
					reportIndividualLogger
							.trace("Web UI request, print the error message in the JSP page");
					request.setAttribute(
							"errMsg",
							SGSMessages
									.getClientString(
											"WebUI_FailedToDeletReportDefinition", request)
									+ clientMsg.toString());
					try {
						editReportDefinition(request, response, reportDefinitionIndex);
					} catch (ModelHandleException mhe) {
						HttpServletErrHandler.handleKnownException(request, response,
								mhe);
						return;
					}
				} else {
					reportIndividualLogger
							.trace("not web UI request, returns error messages");
					if (e instanceof SGGeneralException) {
						HttpServletErrHandler.handleKnownException(request, response, e);
					} else {
						HttpServletErrHandler
								.internalError(
										request,
										response,
										ErrorMsgWithCode
												.getExceptionCode("Query_DeleteQuery_catchAnException"),
										clientMsg, e);
					}
				}
				return;
			}

			request.setAttribute("succMsg", SGSMessages.getClientString(
					"WebUI_SuccessFullyDeletedReportDefinition", request));
			if (request.getMethod().equals("POST")) {
				reportIndividualLogger
						.trace("Post request, redirect to report definition list");
				response.sendRedirect(HttpUtil.getAppUrl(request) + "reportdefinition");
			}
			return;
		}
	}

	/**
	 * Process the PUT request, which would be update, get the index of the report,
	 * check if the report exists and is valid, and then call the appropriate
	 * method in Model to operate on it
	 */
	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		reportIndividualLogger.trace("doPut");
		String uri = SR_Utils.urlWithoutExtension(request.getRequestURI());
		String[] path = uri.split("/");
		int reportDefinitionIndex = -1;
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");
		ReportDefinitionBean repDefnBean = null;
		// TODO: need to check if report exists and is accessible to the
		// requesting party

		// return 404 if the report does not exist
		try {
			repDefnBean = intParsableAndExists(path);
			if (repDefnBean == null) {
				reportIndividualLogger
						.trace("Report defintion may not exist, return 404");
				HttpServletErrHandler.notFound(request, response,
						ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",
								request), null);
				return;
			}
		} catch (ModelHandleException mhe) {
			HttpServletErrHandler.handleKnownException(request, response, mhe);
			return;
		}

		// The PUT desired in this case would be with the full path for the queue
		// update i.e., a PUT to /query/0
		if (path.length == 4) {
			// get the paramters from the update
			Map<String, String[]> parameters = request.getParameterMap();

			// get the index of the report definition
			reportDefinitionIndex = Integer.parseInt(path[3]);
			reportIndividualLogger.debug("doPut, get report defintion index "
					+ reportDefinitionIndex);

			// verify login and that user has permissions to modify the item
			// referenced by this page
			UserAccountBean ownerAccount = HttpUtil
					.getUserAccountFromRequest(request);
			if (ownerAccount == null
					&& AppConfiguration.getInstance().isAuthenticationEnabled()) {
				// user is not logged in valid account
				reportIndividualLogger.trace(ErrorMsgWithCode
						.getExceptionMsg("Authenication_Failed"));
				HttpServletErrHandler.unauthorizedUser(request, response,
						ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
						ErrorMsgWithCode.getClientExceptionMsg(
								"Authenication_Failed", request), null);
				return;
			}

			String userURL = HttpUtil.getUserURL(ownerAccount);
			// check if User has the permission to modify the resource
			if (!RestActionHandler.isSafeToSkipCheckModifiable(request)
					&& !Utils.checkModifiableResource(userURL, repDefnBean, request,
							response)) {
				return;
			}

			// is this a rest call? use the rest handler in that case
			// TODO: need to check >, allow for paged queries?
			if (path.length == 4 && RestActionHandler.isRestRequest(request)) {
				ReportDefintionRestHandler restHander = new ReportDefintionRestHandler(
						getServletContext(), request, response, reportDefinitionIndex);
				restHander.doPutService();
				return;
			}

			// get the data for the update -- at this point, the default is to do
			// a "put back" or replace and not use parameters to modify a given
			// item such as the status, etc.

			ReportDefinitionBean requestBean = null;

			boolean isWebUIRequest = false;
			try {
				requestBean = SR_Utils.paramToReportDefinitionBean(parameters,
						reportDefinitionIndex, userURL, resourceStore, null, request);

				String responseContent = HttpUtil.getResponseContentType(request);
				if (HttpUtil.isHTMLRequest(responseContent)) {
					reportIndividualLogger.trace("doPut, isWebUIRequest is true");
					isWebUIRequest = true;
					replaceReportDefinition(requestBean);
				}

			} catch (Exception e) {
				String msg = "";
				String clientMsg = "";

				if (e instanceof SGGeneralException) {
					msg = e.getMessage();
					clientMsg = ((SGGeneralException) e).getClientMessage(request);
				} else {
					msg = ErrorMsgWithCode.getExceptionMsg(
							"Query_UpdateQuery_catchAnException",
							new String[]{e.getClass().getName()});
					clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
							"Query_UpdateQuery_catchAnException", request, new Object[]{
									e.getClass().getName()
					});
				}

				reportIndividualLogger.trace(msg, e);

				if (isWebUIRequest) {
					if (requestBean != null) {
						request.setAttribute("reportDefinitionBean", requestBean);
					}

					// Some exception message may contain line feed characters.
					// That will cause problem in setHeader. So we need to
					// replace
					// them
					String text = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");
					response.setHeader("errMsg", Utils.encodeURIComponent(text));
					response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
					response.setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
					return;
				} else {
					reportIndividualLogger
							.trace("not web UI request, returns error messages");
					if (e instanceof SGGeneralException) {
						HttpServletErrHandler.handleKnownException(request, response, e);
					} else {
						HttpServletErrHandler
								.internalError(
										request,
										response,
										ErrorMsgWithCode
												.getExceptionCode("Query_UpdateQuery_catchAnException"),
										clientMsg, e);
					}
					return;
				}
			}

			response.setHeader("succMsg", Utils.encodeURIComponent(SGSMessages
					.getClientString("WebUI_SuccessfullyUpdatedReportDefinition",
							request)));
			response.addHeader("Location", uri);
			response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
			response.setStatus(HttpURLConnection.HTTP_OK);
			return;
		} else if (path.length > 4) {
			String msg = ErrorMsgWithCode.getExceptionMsg(
					"BeyondQueryIndividual_Put_MedthodNotAllowed", new String[]{uri});
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
					"BeyondQueryIndividual_Put_MedthodNotAllowed", request,
					new Object[]{uri});

			reportIndividualLogger.error(msg);
			HttpServletErrHandler.methodNotAllowed(request, response,
					ErrorMsgWithCode
							.getExceptionCode("BeyondQueryIndividual_Put_MedthodNotAllowed"),
					clientMsg, null);
		}
	}

	/**
	 * replaceReportDefinitions
	 * 
	 * @param repDefBean
	 * @throws ReportDefinitionIOException
	 * @throws ReportDefinitionParseException
	 * @throws InfoInsufficientException
	 */
	private void replaceReportDefinition(ReportDefinitionBean repDefBean)
			throws ReportDefinitionIOException, ReportDefinitionParseException,
			InfoInsufficientException, ModelHandleException {
		// TODO: need to check that the modelStore object does not get stale --
		// end of life etc.
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");

		if (repDefBean.getLastParseErrorException() != null) {

			reportIndividualLogger.debug(repDefBean.getLastParseErrorMsg());
			ReportDefinitionParseException e = new ReportDefinitionParseException(
					"AddEditReportDefinition_CatchExceptionWhenReportDefinitionParseException",
					repDefBean.getLastParseErrorException(), repDefBean
							.getLastParseErrorException().getClass().getName(),
					repDefBean.getLastParseErrorMsg());
			throw e;
		}

		if (!repDefBean.hasValidModel(true, resourceStore)) {
			InfoInsufficientException e = null;
			if (repDefBean.getMissingInformation() != null
					&& repDefBean.getMissingInformation().trim().length() > 0) {
				e = new InfoInsufficientException(
						"AddEditReportDefinition_RequiredInformationMissing",
						repDefBean.getMissingInformation());
			} else if (repDefBean.getQueryNameError() != null
					&& repDefBean.getQueryNameError().trim().length() > 0) {
				// TODO: need to check if this has been deleted in all similar places
				e = new InfoInsufficientException("QueryNameError",
						repDefBean.getQueryNameError());
			} else {
				e = new InfoInsufficientException(
						"AddEditReportDefinition_ValidationErrorInfo",
						repDefBean.getValidationErrorInfo());
			}

			reportIndividualLogger.debug(e.getMessage());
			throw e;
		}

		TDBReportDefinitionResourceOperations.replaceReportDefinition(resourceStore,
				getServletContext(), repDefBean);
		reportIndividualLogger.trace("addReportDefinition: Attempted to add a Report Definition.");
	}

	protected ITDBResourceStore getModel() {
		return (ITDBResourceStore) getServletContext().getAttribute(
				"model2");
	}

	private void deleteReportDefinition(HttpServletRequest request,
			HttpServletResponse response, int reportDefinitionIndex)
			throws ServletException, IOException, SGGeneralException {

		reportIndividualLogger.trace("deleteReport");
		// TODO: need to add synchronization around this object

		// TODO: need to check that the modelStore object does not get stale --
		// end of life etc.
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");
		TDBReportDefinitionResourceOperations.deleteReportDefinition(resourceStore,
				request, reportDefinitionIndex, null);

	}

	/**
	 * Helper method for testing the parsability of the query index
	 * 
	 * @param path
	 *            Incoming path for the query query like /sge/query/1
	 * @return True if the third component of the path is an integer string
	 */
	private boolean intParsable(String[] path) {
		boolean response;
		try {
			Integer.parseInt(path[3]);
			response = true;
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			response = false;
		}
		reportIndividualLogger.trace("intParsable: Checking parsability of index, returning: "
				+ response);
		return response;
	}

	/**
	 * Helper method for verifying the validity of the query index
	 * 
	 * @param path
	 *            Incoming path for the query query like /sge/query/1
	 * @return The report definition bean, if the reference is valid and null if it
	 *         is not
	 * @throws ModelHandleException
	 */
	private ReportDefinitionBean intExists(String[] path)
			throws ModelHandleException {
		int reportDefinitionIndex = Integer.parseInt(path[3]);
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
				.getAttribute("model2");

		// check that the report definition exists
		ReportDefinitionBean reportDefinition = TDBReportDefinitionResourceOperations
				.getReportDefinition(resourceStore, reportDefinitionIndex, "TURTLE");

		reportIndividualLogger
				.trace("intExists: Checking for existance of report definition index, returning: "
						+ (reportDefinition != null));
		return reportDefinition;
	}

	/**
	 * Helper function for handling report definition index checking for validity in
	 * append. Many servlets append items to a collection and those requests may
	 * specifically append them to a given index position. This function bundles
	 * parsability testing with index validity checking in a way that context can be
	 * used to test both multiple types of requests and common return of "not found"
	 * items
	 * 
	 * @param path
	 *            Incoming path for the query query like /sge/query/1
	 * @return The report definition bean, if the reference is valid and null if it
	 *         is not
	 * @throws ModelHandleException
	 */
	private ReportDefinitionBean intParsableAndExists(String[] path)
			throws ModelHandleException {
		ReportDefinitionBean response = null;

		if (intParsable(path)) {
			response = intExists(path);
		}

		return response;
	}

}
