/*
 * Routes each REST request to a delegate service chosen from the segments of its URI path and from
 * request parameters, after authenticating the caller when authentication is enabled. service()
 * asks getDataService for a delegate, runs the authentication step, then calls the delegate's own
 * service method. When that call returns false, the delegate is stored in a static map keyed by
 * the request, so the later doGet, doPost and other do* calls on this class can forward to it;
 * each do* method removes the entry once it has forwarded. Failures while choosing a delegate, and
 * requests that match no route, are written to the response as error replies.
 */
package com.ibm.team.integration.reporting.gatewayservices;

import com.ibm.team.integration.reporting.common.auth.AuthenticatorFactory;
import com.ibm.team.integration.reporting.common.auth.IAuthenticator;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.restservices.WhoAmIService;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.restservices.CognosXmlDataService;
import com.ibm.team.integration.reporting.data.restservices.RawResultService;
import com.ibm.team.integration.reporting.data.restservices.ReportDefinitionService;
import com.ibm.team.integration.reporting.data.restservices.RestDataService;
import com.ibm.team.integration.reporting.data.restservices.ResultBaseService;
import com.ibm.team.integration.reporting.data.restservices.TestSparqlConnectService;
import com.ibm.team.integration.reporting.data.restservices.XSDService;
import com.ibm.team.integration.reporting.data.utils.Utils;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelService;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelServletResponse;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.ui.restservices.ExportService;
import com.ibm.team.integration.reporting.ui.restservices.UIResultService;
import com.ibm.team.integration.reporting.ui.restservices.WidgetResultService;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

/**
 * The entry point of the REST service accessing.
 */
public class FrontResultService extends BaseRestService {
	/**
	 * Shared by every instance and keyed by the request object. An entry is put here only when a
	 * delegate's service returns false, and it is removed in the finally block of whichever do*
	 * method forwards that request.
	 */
	private static Map<HttpRequest, BaseRestService> delegateServices = new HashMap<HttpRequest, BaseRestService>();
	private static Logger logger = Logger.getLogger(FrontResultService.class.getName());

	/**
	 * Each error path writes its reply and returns true. Otherwise the result is the delegate's
	 * own service result, and false also registers the delegate for the do* call that follows.
	 */
	@Override
	public boolean service(String method, HttpRequest request, HttpResponse response) throws IOException {

		// Stays null when no route matched, or when getDataService already let the base class
		// handle the request.
		BaseRestService delegateService = null;
		try {
			delegateService = getDataService(method, request, response);
		} catch (NumberFormatException ne) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService", //$NON-NLS-1$
					new String[] { ne.getClass().getName() }), ne);
			HttpErrHandler.internalError(request, response,
					ErrorMsgWithCode.getExceptionCode("FrontResultService_Catch_Exception_WhenFindDelegateService"), //$NON-NLS-1$
					ErrorMsgWithCode.getClientExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService", //$NON-NLS-1$
							ServletThreadContext.getCurrent().getServletRequest(),
							new Object[] { ne.getClass().getName() }),
					ne);
			return true;
		} catch (SGGeneralException e) {
			logger.error(e.getTranslatedExceptionCodeMsg());
			HttpErrHandler.handleKnownException(request, response, e);
			return true;
		} catch (Exception e) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService", //$NON-NLS-1$
					new String[] { e.getClass().getName() }), e);
			HttpErrHandler.internalError(request, response,
					ErrorMsgWithCode.getExceptionCode("FrontResultService_Catch_Exception_WhenFindDelegateService"), //$NON-NLS-1$
					ErrorMsgWithCode.getClientExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService", //$NON-NLS-1$
							ServletThreadContext.getCurrent().getServletRequest(),
							new Object[] { e.getClass().getName() }),
					e);
			return true;
		}
		// The block runs only when authentication is enabled and no user account is yet attached
		// to the servlet request.
		if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
			HttpServletRequest servlerRequest = ServletThreadContext.getCurrent().getServletRequest();
			UserAccountBean user = HttpUtil.getUserAccountFromRequest(servlerRequest);
			if (user == null) {
				// The JSA authenticator may return a different request object. Its
				// OauthHandleException is written as a known error and stops the request.
				if (AppConfiguration.getInstance().getAuthType().equals("authtype.jsa")) { //$NON-NLS-1$
					// If the authentication is over JSA, just use JSA API to authenticate.
					IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(AppConfiguration.getInstance());
					try {
						servlerRequest = authenticator.authenticate(servlerRequest, ServletThreadContext.getCurrent().getServletResponse());
					} catch (OauthHandleException e) {
						logger.error(e.getMessage());
						HttpErrHandler.handleKnownException(request, response, e);
						return true;
					}
				} else { // If the authentication is over Oauth, use WhoAmIService to
							// authenticate.
					WhoAmIService whoAmIService = new WhoAmIService();
					// With no delegate found, WhoAmIService itself becomes the delegate and is run
					// by the generic branch further down. Otherwise it runs first to identify the
					// caller.
					if (delegateService == null) {
						delegateService = whoAmIService;
					} else {
						boolean rtn = whoAmIService.service(method, request, response);
						int status = response.getStatusLine().getStatusCode();
						// If WhoAmIService handled the request with a status other than 200, for
						// example 401, its reply stands and the chosen delegate is never run.
						if (rtn && status != 200) {
							return true;
						}
						try {
							// The Authorization header is built from the OAuth consumer properties
							// and access token in the thread context, and only when the request
							// has none, so existing credentials are kept.
							if (!BaseRestService.hasAuthorizationHeader(request)) {
								OAuthConsumerProperties prop = OAuthContextUtil
										.getOAuthConsumerProperties(ThreadContext.get());
								OAuthAccessToken token = OAuthContextUtil.getOAuthAccessToken(ThreadContext.get());
								OAuthHelper.setAuthorizationHeader(request, null, prop, token, false);
							}
						} catch (Exception e) {
							logger.error(e.getMessage());
							HttpErrHandler.handleKnownException(request, response, e);
							return true;
						}
						// The account is stored on the servlet request, so the check of
						// getUserAccountFromRequest above finds it on a later pass for the same
						// request.
						user = whoAmIService.getUserAccount(request, response);
						if (user != null) {
							HttpUtil.addUserAccountToRequest(servlerRequest, user);
						}
					}
				}
			}
		}
		// Each of the four branches traces the delegate class, runs its service, and registers it
		// in the map when the result is false, so the matching do* method can forward to it.
		if (delegateService instanceof ReportDefinitionService) {
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService, //$NON-NLS-1$
					new String[] { delegateService.getClass().getName() }));
			boolean rc = ((ReportDefinitionService) delegateService).service(method, request, response);
			if (!rc) {
				delegateServices.put(request, delegateService);
			}
			return rc;
		} else if (delegateService instanceof ResultBaseService) {
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService, //$NON-NLS-1$
					new String[] { delegateService.getClass().getName() }));
			boolean rc = ((ResultBaseService) delegateService).service(method, request, response);
			if (!rc) {
				delegateServices.put(request, delegateService);
			}
			return rc;
		} else if (delegateService instanceof MetamodelService) {
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService, //$NON-NLS-1$
					new String[] { delegateService.getClass().getName() }));
			boolean rc = ((MetamodelService) delegateService).service(method, request, response);
			if (!rc) {
				delegateServices.put(request, delegateService);
			}
			return rc;
		} else if (delegateService != null) {
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService, //$NON-NLS-1$
					new String[] { delegateService.getClass().getName() }));
			boolean rc = delegateService.service(method, request, response);
			if (!rc) {
				delegateServices.put(request, delegateService);
			}
			return rc;
		}

		// Reached when every route failed, for example an unknown segment after /repository. The
		// URI is logged, and a not-found reply is sent with a localized client message.
		String errorMsg = ErrorMsgWithCode.getExceptionMsg("FrontResultService_NoDelegateServiceFound", //$NON-NLS-1$
				new String[] { request.getRequestLine().getUri() });
		String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("FrontResultService_NoDelegateServiceFound", //$NON-NLS-1$
				ServletThreadContext.getCurrent().getServletRequest(),
				new Object[] { request.getRequestLine().getUri() });

		logger.error(errorMsg);
		HttpErrHandler.notFound(request, response,
				ErrorMsgWithCode.getExceptionCode("FrontResultService_NoDelegateServiceFound"), clientMsg, null); //$NON-NLS-1$
		return true;
	}

	/**
	 * Picks a delegate from the path segments and parameters. Returns null when nothing matches,
	 * when parameters are missing, or when super.service already handled the request. parseInt
	 * failures on ID segments are thrown as NumberFormatException.
	 */
	private BaseRestService getDataService(String method, HttpRequest request, HttpResponse response)
			throws NumberFormatException, SGGeneralException, IOException {
		// -1 means no stored query. In that case a blank query is built from the endpoint and
		// SPARQL parameters instead.
		int queryID = -1;
		String fullServiceURI = request.getRequestLine().getUri();
		logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_requestURL, //$NON-NLS-1$
				new String[] { fullServiceURI }));

		// Remove parameters in fullServiceURI, example,
		// http://localhost:9080/jts/webclient/repository/data/query/2/report?includeqbe=true
		String fullServiceURIWithoutParameter = Utils.removeParameters(fullServiceURI);
		// For a path such as /jts/webclient/repository/query/2/results, the split gives a first
		// empty element and then seven in all: index 4 is the kind (query), index 5 the ID (2) and
		// index 6 the command (results).
		String[] fullServicePath = fullServiceURIWithoutParameter.split("/"); //$NON-NLS-1$

		// Index of the query or report definition ID in the split path.
		int startIndex = 5;

		logger.trace(new StringBuilder("Transform path:").append(fullServiceURIWithoutParameter) //$NON-NLS-1$
				.append(" to an array which length is ").append(fullServicePath.length).toString()); //$NON-NLS-1$

		// Dispatch the MetaModelSerice
		if (ServletThreadContext.getCurrent()
				.getServletResponse() instanceof MetamodelServletResponse
				|| fullServiceURIWithoutParameter.endsWith("metamodelInfoFetch")) //$NON-NLS-1$
		{
			// Chosen when the servlet response is a MetamodelServletResponse or the path ends with
			// metamodelInfoFetch. If super.service returns true, the base class has already
			// handled the request, and null is returned.
			logger.trace("Obtained a MetaModelService"); //$NON-NLS-1$
			if (super.service(method, request, response)) {
				return null;
			}
			return new MetamodelService();
		} else if ((fullServicePath.length == 5) && (fullServicePath[4].equals("endpoint"))) { //$NON-NLS-1$
			HttpServletRequest httprequest = ServletThreadContext.getCurrent().getServletRequest();
			Object endpointBeanObj = httprequest.getAttribute("endpointBean"); //$NON-NLS-1$
			if (endpointBeanObj instanceof EndpointBean) {
				return new TestSparqlConnectService((EndpointBean) endpointBeanObj);
			} else {
				return null;
			}
		} else {
			// Store read from the servlet context attribute model2. It supplies the report
			// definitions and stored queries used below.
			ITDBResourceStore model = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet()
					.getServletContext().getAttribute("model2"); //$NON-NLS-1$

			// More than five elements means an ID segment is present at index 5. Shorter paths go
			// to the queryIndex lookup at the end.
			if (fullServicePath.length > startIndex) { // Check if which kind of
				// service need to
				// be handled.

				if ("reportdefinition".equals(fullServicePath[startIndex - 1])) { //$NON-NLS-1$
					// Exactly seven elements ending in json, for example
					// /reportdefinition/12/json, gives a ReportDefinitionService for ID 12.
					if (fullServicePath.length == 7) {
						if ("json".equals(fullServicePath[startIndex + 1])) { //$NON-NLS-1$
							// URL ends with /reportdefinition/<repDefID>/json
							int repDefID = Integer.parseInt(fullServicePath[startIndex]);
							return new ReportDefinitionService(repDefID);
						}
					}
					// view and export also accept longer paths. Only view lets super.service
					// handle the request first.
					if (fullServicePath.length >= 7) {
						if (("view").equals((fullServicePath[startIndex + 1]))) { //$NON-NLS-1$
							logger.trace("Obtained a WidgetResultService"); //$NON-NLS-1$
							int repDefID = Integer.parseInt(fullServicePath[startIndex]);
							ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations
									.getReportDefinition(model, repDefID, "TURTLE"); //$NON-NLS-1$
							// A true result means the base class answered, so no delegate is
							// returned.
							if (super.service(method, request, response)) {
								return null;
							}
							return new WidgetResultService(repDefBean);
						} else if (("export").equals((fullServicePath[startIndex + 1]))) { //$NON-NLS-1$
							// The report definition is loaded in TURTLE form from the store, just
							// as for view.
							int reportDefInstID = Integer.parseInt(fullServicePath[startIndex]);
							ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations
									.getReportDefinition(model, reportDefInstID, "TURTLE"); //$NON-NLS-1$
							return new ExportService(repDefBean);
						}
					}
				}

				else if ("report".equals(fullServicePath[startIndex - 1])) { //$NON-NLS-1$
					// URL is:
					// http://localhost:9080/jts/webclient/repository/report/412581?action=preview

					// Get the repDefInstID
					int repDefInstID = Integer.parseInt(fullServicePath[startIndex]);
					// Only the first value of the action parameter is checked. Without
					// action=preview, queryID stays -1, and the request falls through to the
					// blank-query handling below.
					String[] actionarray = (String[]) ServletThreadContext.getCurrent().getServletRequest().getParameterMap().get("action"); //$NON-NLS-1$
					if (actionarray != null && actionarray[0].equals("preview")) { //$NON-NLS-1$

						// To preview
						ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations
								.getReportDefinition(model, repDefInstID, "TURTLE"); //$NON-NLS-1$
						// Get the queryID
						String queryBeanString = repDefBean.getReportQueryURL();
						// The query ID is the text after the last slash of the report query URL.
						// For example, a URL ending in /query/37 gives 37. A non-numeric tail
						// throws NumberFormatException.
						queryID = Integer
								.parseInt(queryBeanString.substring(queryBeanString.lastIndexOf("/") + 1)); //$NON-NLS-1$

						// Get queryBean
						QueryBean queryBean = model.getQuery(queryID);
						return new UIResultService(queryBean);
					}
				}

				// Check if a query is operated.
				if ("query".equals(fullServicePath[startIndex - 1])) { //$NON-NLS-1$
					try {
						// A non-numeric segment after /query/ is not an error here. queryID drops
						// back to -1, and the query must come from the request parameters.
						queryID = Integer.parseInt(fullServicePath[startIndex]); // QUERY
																					// ID
						logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getQueryID, //$NON-NLS-1$
								new String[] { queryID + "" })); //$NON-NLS-1$
					} catch (NumberFormatException e) {
						queryID = -1;
						logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getQueryID, // Get
																											// the
																											// query
																											// passed
																											// directly.
								new String[] { "Execute passed query." })); //$NON-NLS-1$
					}
				}

				// Any path that reaches this point without a numeric /query/ ID, including
				// reportdefinition or report paths that did not return above, gets a blank query
				// built from parameters.
				QueryBean queryBean = null; // QUERY Bean
				// If queryID has a non-negative value as URL is /query/<queryID>/<command>
				if (queryID >= 0) {
					// The stored query is looked up by ID in the model2 store.
					queryBean = model.getQuery(queryID);
				}
				// Otherwise the endpoint and the query are passed in the request parameters.
				else {
					// Create a blank query bean for data service.
					queryBean = JRSServletUtil.createBlankQueryBean();
					// check if endpointURL and query are valid
					HttpServletRequest httprequest = ServletThreadContext.getCurrent().getServletRequest();
					// Get the endpoint from the request parameters.
					EndpointBean epBean = EndpointUtil.getEndpointInParameter(model, httprequest);
					// Without an endpoint parameter, null is returned. service then answers not
					// found, unless WhoAmIService is substituted.
					if (epBean == null) {
						// TODO return error information like 'no endpoint provided'.
						logger.trace("No sparql endpoint"); //$NON-NLS-1$
						return null;
					}

					queryBean.setEndpoint(epBean);

					// Get the sparql query from get parameters.
					String sparqlQuery = Utils.getSparqlInParameter(httprequest);
					// A missing or empty SPARQL string likewise gives no delegate.
					if ((sparqlQuery == null) || (sparqlQuery.length() <= 0)) {
						// TODO return error information like 'no query provided'.
						logger.trace("No sparql query"); //$NON-NLS-1$
						return null;
					}

					// Set the query string.
					queryBean.setQueryString(sparqlQuery);
				}

				// URL is
				// http://<JTS>/jts/webclient/repository/data/query/{queryid}/results
				if (5 + 2 == fullServicePath.length) {
					// Seven elements: index 6 holds the command, which is compared to results,
					// export, view, sparqlresults, cognosxml and dataservice. Any other command
					// falls through to null.
					String commandString = Utils.removeParameters(fullServicePath[startIndex + 1]);
					if ("results".equals(commandString)) { //$NON-NLS-1$
						logger.trace("Obtained a UIResultService"); //$NON-NLS-1$
						return new UIResultService(queryBean);
					} else if ("export".equals(commandString)) //$NON-NLS-1$
						{
						logger.trace("Obtained a ExportService"); //$NON-NLS-1$
						return new ExportService(queryBean);
					} else if ("view".equals(commandString)) // The url is
																// /query/{queryid}/view
					{
						logger.trace("Obtained a WidgetService"); //$NON-NLS-1$
						return new WidgetResultService(queryBean);
					} else if ("sparqlresults".equals(commandString)) // the
																		// url is
																		// /query/{queryid}/sparqlresults
					{
						logger.trace("Obtained a rawresultService"); //$NON-NLS-1$
						return new RawResultService(queryBean);
					} else if ("cognosxml".equals(commandString)) // the url is
																	// /query/{queryid}/cognosxml
					{
						logger.trace("Obtained a CognosXmlDataService"); //$NON-NLS-1$
						return new CognosXmlDataService(queryBean);
					} else if ("dataservice".equals(commandString)) // the url is
																	// /query/{queryid}/dataservice
					{
						// If metadata=schema appear, then return a xsd; otherwise return data.
						String schemaString = ServletThreadContext.getCurrent().getServletRequest()
								.getParameter("metadata"); //$NON-NLS-1$
						// metadata=schema gives an XSDService, any other non-empty metadata value
						// gives null, and an absent or empty value gives a RestDataService.
						if (schemaString != null) {
							if ("schema".equals(schemaString)) { //$NON-NLS-1$
								logger.trace("Obtained a XSDService as there is a schema parameter. "); //$NON-NLS-1$
								return new XSDService(queryBean);
							} else if (schemaString != null & schemaString.length() > 0) {
								return null;
							}
						}
						logger.trace("Obtained a RestDataService. "); //$NON-NLS-1$
						return new RestDataService(queryBean);
					}
				}
				// the URL is http://<JTS>/jts/webclient/repository/data/query/{queryid}/a/b
				// Remove parameters in fullServicePath[startIndex + 1]
				else if (5 + 3 == fullServicePath.length) {
					// Eight elements: /query/{id}/dataservice/xsd gives an XSDService. results and
					// view accept one extra segment, and any command starting with export gives an
					// ExportService.
					if ("dataservice".equals(Utils.removeParameters(fullServicePath[startIndex + 1]))) { //$NON-NLS-1$
						if ("xsd".equals(Utils.removeParameters(fullServicePath[startIndex + 2]))) { //$NON-NLS-1$
							logger.trace("Obtained a XSDService. "); //$NON-NLS-1$
							return new XSDService(queryBean);
						}
					}
					// the URL is
					// http://<JTS_URI>/jts/webclient/repository/query/{qid}/results/extra//
					else if ("results".equals(Utils.removeParameters(fullServicePath[startIndex + 1]))) //$NON-NLS-1$
					{
						logger.trace("Obtained a UIResultService"); //$NON-NLS-1$
						return new UIResultService(queryBean);
					} else if ("view".equals(Utils.removeParameters(fullServicePath[startIndex + 1]))) { //$NON-NLS-1$
						logger.trace("Obtained a WidgetService"); //$NON-NLS-1$
						return new WidgetResultService(queryBean);
					} else if (Utils.removeParameters(fullServicePath[startIndex + 1]).startsWith("export")) //$NON-NLS-1$
					{
						logger.trace("Obtained a ExportService"); //$NON-NLS-1$
						return new ExportService(queryBean);
					}
				}
				// Otherwise the URL is
				// http://host:port/jts/webclient/repository/query/{queryid}/export/...
				else if (5 + 4 == fullServicePath.length) {
					// Nine elements are accepted only when the command starts with export.
					if (Utils.removeParameters(fullServicePath[startIndex + 1]).startsWith("export")) //$NON-NLS-1$
					{
						logger.trace("Obtained a ExportService"); //$NON-NLS-1$
						return new ExportService(queryBean);
					}
				}
				// Otherwise the URL is
				// http://<JTS_URI>/jts/webclient/repository/sparqlresults, but we should
				// add a parameter here.
				else if (5 + 1 == fullServicePath.length) {
					// Six elements put the command at index 5. For example,
					// /jts/webclient/repository/query/sparqlresults with a SPARQL parameter gives
					// a RawResultService over the blank query built from parameters.
					String commandString = Utils.removeParameters(fullServicePath[startIndex]);
					if ("sparqlresults".equals(commandString) //$NON-NLS-1$
							&& Utils.getSparqlInParameter(
									ServletThreadContext.getCurrent().getServletRequest()) != null) {
						logger.trace("Obtained a rawresultService"); //$NON-NLS-1$
						return new RawResultService(queryBean);
					}
				}
			} else { // If the request URI is /repository

				// Get passed queryIndex.
				String[] queryIndexArray = (String[]) ServletThreadContext.getCurrent().getServletRequest().getParameterMap()
						.get("queryIndex"); //$NON-NLS-1$
				// A path of five or fewer elements is served only through the queryIndex
				// parameter. Only its first value is used, and a non-numeric value throws
				// NumberFormatException.
				if (queryIndexArray != null) {
					queryID = Integer.parseInt(queryIndexArray[0]);
					// Get queryBean
					QueryBean queryBean = model.getQuery(queryID);
					return new UIResultService(queryBean);
				}
			}
		}
		// Any path shape or command not matched above ends here with no delegate.
		return null;

	}

	/**
	 * Forwards to the delegate that service registered for this same request object. The finally
	 * block removes the entry even if the delegate throws. Without an entry, nothing is written.
	 */
	@Override
	public void doDelete(HttpRequest request, HttpResponse response) throws IOException {
		// The lookup finds an entry only when service returned false for this request.
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doDelete(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Same forward-then-remove pattern as doDelete, for GET.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doGet(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Same forward-then-remove pattern, for HEAD.
	 */
	@Override
	public void doHead(HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doHead(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Same forward-then-remove pattern, for OPTIONS.
	 */
	@Override
	public void doOptions(HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doOptions(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Same forward-then-remove pattern, for POST.
	 */
	@Override
	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doPost(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Same forward-then-remove pattern, for PUT.
	 */
	@Override
	public void doPut(HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doPut(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Same forward-then-remove pattern, for TRACE.
	 */
	@Override
	public void doTrace(HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doTrace(request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}

	/**
	 * Covers methods not handled by the named do* calls. The method name is passed on to the
	 * delegate, and the map entry is removed afterwards.
	 */
	@Override
	public void doOther(String method, HttpRequest request, HttpResponse response) throws IOException {
		BaseRestService delegateService = delegateServices.get(request);
		if (delegateService != null) {
			try {
				delegateService.doOther(method, request, response);
			} finally {
				delegateServices.remove(request);
			}
		}
	}
}
