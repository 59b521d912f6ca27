/*
 * Acts as one servlet entry point that checks, authenticates and routes GET, POST, PUT and DELETE
 * requests to a named servlet. handleRequest runs fixed checks in order. The application must be
 * configured, and log and runtime settings are refreshed. A server rename in progress stops the
 * request with a redirect or an error, and a trailing slash is redirected away. authenticate then
 * asks authenticationRequired whether the path needs a user, and finds one through the JLIP
 * authenticator or through getUserID. Once authenticated, the metamodel is initialised if needed,
 * and the third URI segment names the servlet that forwardRequest dispatches to.
 */
package com.ibm.team.integration.reporting.gatewayservices;

import com.ibm.team.integration.reporting.common.auth.AuthenticatedHttpRequestWrapper;
import com.ibm.team.integration.reporting.common.auth.IDelegatedAuthPrincipal;
import com.ibm.team.integration.reporting.common.auth.JlipAuthenticatorBySDK;
import com.ibm.team.integration.reporting.common.auth.JlipPrincipal;
import com.ibm.team.integration.reporting.common.auth.RemoveOAuthTokenRequestWrapper;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelServletResponse;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Front extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger frontLogger = Logger.getLogger(Front.class.getName());

	/**
	 * All four HTTP verbs share handleRequest, so any difference by method is decided in
	 * authenticationRequired.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	/**
	 * Each early return leaves a response already written (an error or a redirect), so later steps
	 * must not run. The order matters: during a server rename a request never reaches
	 * authentication or routing.
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {

		frontLogger.trace("Front: handleRequest");

		// Checked before anything else, so an unconfigured application answers every request with
		// a service-unavailable error and never authenticates or forwards.
		if (!AppConfiguration.getInstance().isAppConfigured()) {
			String errmsg = ErrorMsgWithCode.getExceptionMsg("Front_AppNotConfigured");
			frontLogger.error(errmsg);
			HttpServletErrHandler.serviceUnavailable(request, response, ErrorMsgWithCode.getExceptionCode("Front_AppNotConfigured"),
					ErrorMsgWithCode.getExceptionMsg("Front_AppNotConfigured"), null);

			return;
		}

		// Refreshed on every request so changed log or runtime settings are picked up. A
		// ConfigurationException is only logged, and the request continues with the settings
		// already loaded.
		try {
			//update config if configuration or runtime settings changed 
			BaseContextBuilder.updateLogConfig();
			BaseContextBuilder.updateRuntimeConfig();
		} catch (ConfigurationException e1) {
			frontLogger.error(e1.getTranslatedExceptionCodeMsg());
		} 
		
		if (ServerRenameStatus.getInstance().isInProgress()) {
			String jtsServerRenameStatusURL = ServerRenameStatus.getInstance().getJts_serverRebaneStstusURL();
			frontLogger.error(ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_RenameInProgress"));
			// With a status URL the client is redirected there; without one it gets a
			// service-unavailable error. Either way the request stops here.
			if(jtsServerRenameStatusURL != null) 
			{
				//redirect to status page
				response.sendRedirect(jtsServerRenameStatusURL);
				frontLogger.trace(SGSMessages.getString("Redirect_message", new String[] {jtsServerRenameStatusURL}) );
			} else {
				HttpServletErrHandler.serviceUnavailable(request, response, ErrorMsgWithCode.getExceptionCode("ServerRenameStatus_RenameInProgress"),
					ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_RenameInProgress"), null);
			}
			return;
		}
		
		String uri = request.getRequestURI();
		frontLogger.trace(SGSMessages.getString("Front_newRequestURL", new String[] { uri }));

		if (uri.endsWith("/")) {

			String redirectURL = "";
			try {
				frontLogger.trace(SGSMessages.getString("Front_newRequestURLContainsSlash"));
				String url = request.getRequestURL().toString();
				redirectURL = url.substring(0, url.length() - 1);

				response.sendRedirect(redirectURL);
				frontLogger.trace(SGSMessages.getString("Redirect_message", new String[] { redirectURL }));
				return;
			} catch (IOException e2) {

				frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error", new String[] { redirectURL }), e2);
			}
		}

		// Used only for the trace log; a 'method' query parameter is appended, giving e.g. 'POST /
		// delete'.
		String method = request.getMethod();
		if (request.getParameter("method") != null) {
			method += " / " + request.getParameter("method");
		}
		frontLogger.trace(SGSMessages.getString("Method_message", new String[] { method }));

		String dashboardUrl = AppConfiguration.getInstance().getJTSRootURL();
		if (dashboardUrl != null && !dashboardUrl.isEmpty()) {
			dashboardUrl = dashboardUrl + "dashboards";
			request.setAttribute("dashboardUrl", dashboardUrl);
			
		}

		boolean authenticated = false;
		try {
			authenticated = authenticate(request, response);
		} catch (Exception e) {
			// A SGGeneralException goes to the known-exception handler. Any other exception
			// becomes an internal error whose client message carries only the exception class
			// name. In both cases routing is skipped.
			if ( e instanceof SGGeneralException)
			{
				frontLogger.error(e.getMessage(),e);
				HttpServletErrHandler.handleKnownException( request, response, e);
			}
			else {

				String msg=ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth", new String[] { e.getClass().getName() });
				
				frontLogger.error(msg,e);
				
				String clientMsg= ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth", request, new Object[] { e.getClass().getName() });		
				HttpServletErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenDanceWithOAuth"), clientMsg, e);	
			}
			return;
		}

		// When not authenticated, Front adds nothing further to the response; whatever the client
		// sees comes from the authentication step.
		if (authenticated) {

			// initialize metamodel/context if it was not initialized
			if (MetaModelManager.getInstance().shouldInitialize()) {
				// Initialisation runs only when authentication is off or the request already
				// carries a user account. The forward gets a MetamodelServletResponse instead of
				// the client's response, so its output does not reach the client, and any failure
				// there does not stop routing.
				if (!AppConfiguration.getInstance().isAuthenticationEnabled()
						|| HttpUtil.getUserAccountFromRequest(request) != null) {
					try {
						HttpServletResponse myResponse = new MetamodelServletResponse();
						forwardRequest(request, myResponse, "AppContainerServlet");
					}
					catch (Exception ex) {
						

					}
				}
			}
			
			frontLogger.trace(SGSMessages.getString("Front_authenicationIsDone"));

			// we need the first part of the path to determine our destination.
			String[] path = uri.split("/");

			// split keeps the leading empty segment, so /rs/reports/42 gives ["", "rs", "reports",
			// "42"], and path[2] is "reports", the segment after the first.
			String direction = "";
			direction = path[2];
			frontLogger.trace(SGSMessages.getString("Redirect_message", new String[] { direction }));

			forwardRequest(request, response, direction);

		}
	}

	/**
	 * Looks the target up by servlet name, not by URL path, and forwards with the request wrapped
	 * in AuthenticatedHttpRequestWrapper. An unknown name yields a not-found error and forward
	 * failures are logged. Any other exception is reported as an internal error, and a failure
	 * while writing that error is logged in turn.
	 */
	private void forwardRequest(HttpServletRequest request, HttpServletResponse response, String receiverServletContextName) 
	{
		RequestDispatcher rd=null;
		rd = getServletContext().getNamedDispatcher(receiverServletContextName);
	
		try {
			if (rd == null) {

				HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
				return;
			} else {
				rd.forward(new AuthenticatedHttpRequestWrapper(request), response);
			}
		} catch (ServletException e3) {
			frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error", new String[] { receiverServletContextName }), e3);
		} catch (IOException e) {
			frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error", new String[] { receiverServletContextName }), e);
		} catch (Exception e) {
			String logMsg = ErrorMsgWithCode.getExceptionMsg("JRS_catch_exception", new String[] { e.getClass().getName() });
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("JRS_catch_exception", request, new Object[] { e.getClass().getName() });
      		frontLogger.error(logMsg,e);
	         try {
	         	HttpServletErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("JRS_catch_exception"),
							clientMsg, e);
			} catch (IOException e1) {
				logMsg = ErrorMsgWithCode.getExceptionMsg("JRS_catch_exception", new String[] { e1.getClass().getName() });
		      frontLogger.error(logMsg,e1);
			} 		
		}		
	}

	/**
	 * Returns true when the path needs no user or a user account was found. For JLIP, only a
	 * JlipPrincipal result counts and is stored on the request; any other result leaves the
	 * account null. Every other auth type goes through getUserID. Exceptions from the
	 * authenticators propagate to handleRequest.
	 */
	private boolean authenticate(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ModelHandleException, JLipReistryException, URISyntaxException {

		boolean authenticated;

		String uri = request.getRequestURI();

		@SuppressWarnings("unchecked")
		Map<String, String[]> parameters = request.getParameterMap();

		// Only the first value of a repeated 'metadata' parameter is kept.
		String xsdParameterVal = null;
		if (parameters.get("metadata") != null) {
			xsdParameterVal = ((String[]) parameters.get("metadata"))[0];
		}

		if (authenticationRequired(uri, request.getMethod(), xsdParameterVal)) {
			frontLogger.trace(SGSMessages.getString("Front_authenticationNeeded"));

			UserAccountBean userAccount = null;

			if ("authtype.jlip".equals(AppConfiguration.getInstance().getAuthType())) {
				IDelegatedAuthPrincipal delegatedUserAccount = JlipAuthenticatorBySDK.authenticate(request, response,
						AppConfiguration.getInstance().getConfigedJLipAuthStateInfo());
				if (delegatedUserAccount instanceof JlipPrincipal) {
					userAccount = (JlipPrincipal) delegatedUserAccount;
					HttpUtil.addUserAccountToRequest(request, userAccount);
				}
			} else {// jts
				userAccount = getUserID(request, response, getServletContext());
			}

			if (userAccount != null) {
				authenticated = true;
				frontLogger.trace(SGSMessages.getString("Front_userLoggedin", new String[] { userAccount.getUserName() }));
			} else {
				frontLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
				authenticated = false;
			}
		} else {
			authenticated = true;
		}
		return authenticated;
	}

	/**
	 * Takes the account from the request context first, then from OAuth using the configured
	 * consumer properties and the JTS discovery URL. With no account, the request is forwarded to
	 * AppContainerServlet wrapped in RemoveOAuthTokenRequestWrapper and null is returned, so the
	 * caller treats it as unauthenticated. If AppContainerServlet is missing, a not-found error is
	 * written instead.
	 */
	private UserAccountBean getUserID(HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws IOException {
		
		frontLogger.trace("Front: getUserID");
	
		//try to get jts account from token, used for OIDC handling
		UserAccountBean jtsAccount = HttpUtil.popUserAccountByContext(request, response, servletContext);
		
		AppConfiguration appConfig = AppConfiguration.getInstance();
		String jtsDiscoveryURL = appConfig.getJts_discovery();

		if (jtsAccount == null) {
      //get jts account from OAuth
			OAuthConsumerProperties consumer = appConfig.getOauthConsumerPoperties();
			jtsAccount = AuthenticationUtil.getUserAccount(request, jtsDiscoveryURL, consumer);
		}

		 
		if (jtsAccount == null) {
			frontLogger.trace("Did not find a JTS account, call whoami servce");

			// remove wrong OAuth token
			String direction = "AppContainerServlet";
			frontLogger.trace(SGSMessages.getString("Redirect_message", new String[] { direction }));
			RequestDispatcher rd;
			rd = getServletContext().getNamedDispatcher(direction);
			try {
				if (rd == null) {
					HttpServletErrHandler.notFound(request, response,
							ErrorMsgWithCode.getExceptionCode("Front_AuthenticationServiceMissing"),
							ErrorMsgWithCode.getClientExceptionMsg("Front_AuthenticationServiceMissing", request), null);
					return null;
				}
				rd.forward(new RemoveOAuthTokenRequestWrapper(request, jtsDiscoveryURL), response); 
			}  catch (ServletException e3) {
				frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error", new String[] { direction }), e3);
			}

			return null;
		}

		// Attached to the request before returning, as the JLIP branch in authenticate also does.
		HttpUtil.addUserAccountToRequest(request, jtsAccount);

		// The user URL is computed only for the trace message.
		String userURL = HttpUtil.getUserURL(jtsAccount);
		
		frontLogger.trace("Find account id, " + userURL);

		return jtsAccount;
	}

	// decides from method and path whether the request needs an authenticated user
	private static boolean authenticationRequired(String url, String requestMethod, String xsdParameterVal) {
		// With authentication disabled nothing is required. Otherwise only the listed GET and POST
		// paths are exempt, and PUT, DELETE and every unlisted path fall through to true. Segments
		// count from a leading empty string: /rs/logout splits to ["", "rs", "logout"], length 3.
		boolean authenticationRequired = AppConfiguration.getInstance().isAuthenticationEnabled();
		if (authenticationRequired) {
			String[] path = url.split("/");

			if ("GET".equals(requestMethod) && path != null) {
				if (path.length == 3) {
					String direction = "";
					direction = path[2];

					if ("logout".equals(direction)) {
						return false;
					}
					if ("dataservice".equals(direction)) {
						return false;
					}
				}

				// Four segments: /rs/dataservice/xsd is open, as is any /rs/X/widget_catalog, and
				// /rs/reportdefinition/Y when Y ends with png, e.g. chart.png.
				if (path.length == 4) {
					String direction1 = "";
					direction1 = path[2];
					String direction2 = path[3];

					if ("dataservice".equals(direction1) && "xsd".equals(direction2)) {
						return false;
					}
					if ("widget_catalog".equals(path[3])) {
						return false;
					}
					if ("reportdefinition".equals(direction1)
							&& (direction2 != null && direction2.endsWith("png"))) {
						return false;
					}

				}

				// Five segments mostly test the last one, path[4]. For example /rs/reports/7/json
				// is open while /rs/reports/7/results needs a user; /rs/X/widget/content is also
				// open.
				if (path.length == 5) {
					String dataService = path[4];

					if ("sparqlresults".equals(dataService)) {
						return false;
					}
					if ("dataservice".equals(dataService)) {
						return false;
					}
					if ("cognosxml".equals(dataService)) {
						return false;
					}
					if ("widget/content".equals(path[3] + "/" + path[4])) {
						return false;
					}
					if ("results".equals(dataService)) {
						return true;
					}	
					if ("gadget".equals(dataService) || "gadget.html".equals(dataService) || "json".equals(dataService)) {
						return false;
					}
				}

				// Example: /rs/reports/7/results/partial returns true, while
				// /rs/reports/7/dataservice/xsd is open.
				if (path.length == 6) {
					String direction1 = "";
					direction1 = path[4];
					String direction2 = path[5];

					if ("dataservice".equals(direction1) && "xsd".equals(direction2)) {
						return false;
					}
					if ("results".equals(direction1) && "partial".equals(direction2)) {
						return true;
					}
				}

			}
			// check POST
			if ("POST".equals(requestMethod)) {
				// POST exempts a smaller set: only the sparqlresults, dataservice and cognosxml
				// endings and the dataservice/xsd pair. json, gadget and widget/content still need
				// a user on POST.
				if (path.length == 5) {
					String dataService = path[4];
					if ("sparqlresults".equals(dataService)) {
						return false;
					}
					if ("dataservice".equals(dataService)) {
						return false;
					}
					if ("cognosxml".equals(dataService)) {
						return false;
					}
				}
				if (path.length == 6) {
					String direction1 = "";
					direction1 = path[4];
					String direction2 = path[5];

					if ("dataservice".equals(direction1) && "xsd".equals(direction2)) {
						return false;
					}
				}

			}
		}
		return authenticationRequired;
	}

}
