/*
 * Routes every GET, POST, PUT and DELETE request through one gate and then hands it to a servlet
 * chosen by the first path segment after the context root. Requests are refused while the
 * application is unconfigured or a server rename is in progress. Before routing, logging and
 * runtime settings are refreshed, and URIs ending in a slash are redirected. Authentication runs
 * only when authenticationRequired says so. The AppConfiguration singleton is shared state: it
 * supplies the flags and URLs, and the servlet registers itself there on each request.
 */
package com.ibm.team.integration.reporting.gatewayservices;

import com.ibm.team.integration.reporting.common.auth.AuthenticatedHttpRequestWrapper;
import com.ibm.team.integration.reporting.common.auth.AuthenticatorFactory;
import com.ibm.team.integration.reporting.common.auth.IAuthenticator;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class Front
 * 
 */
public class Front extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger frontLogger = Logger.getLogger(Front.class.getName());

	/**
	 * The four HTTP verbs all delegate to handleRequest, so they differ only through the GET and
	 * POST rules in authenticationRequired.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	/**
	 * The checks run in a fixed order: configuration, config refresh, rename status, trailing
	 * slash, authentication, forward. Any failed check writes or redirects the response and
	 * returns early.
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		frontLogger.trace("Front: handleRequest");
		if(!AppConfiguration.getInstance().isAppConfigured()){
			String errmsg = ErrorMsgWithCode.getExceptionMsg("Front_AppNotConfigured");
			frontLogger.error(errmsg);
			// The error goes through HttpServletErrHandler, and the request stops here before the
			// servlet registers itself or any config is refreshed.
			HttpServletErrHandler.serviceUnavailable(request, response, ErrorMsgWithCode.getExceptionCode("Front_AppNotConfigured"), ErrorMsgWithCode.getExceptionMsg("Front_AppNotConfigured"), null);
			return;
		}
	
		// This runs on every accepted request, so the singleton always holds this servlet once any
		// request has passed the configuration check.
		AppConfiguration.getInstance().setServlet(this);
		
		// dynamic update build log and or runtime config.
		try {
			// A ConfigurationException is only logged and the request carries on. If
			// updateLogConfig throws, updateRuntimeConfig is skipped for this request.
			BaseContextBuilder.updateLogConfig();
			BaseContextBuilder.updateRuntimeConfig();
		}catch(ConfigurationException e1){
			frontLogger.error(e1.getTranslatedExceptionCodeMsg());
		}

		// if jts server rename is in progress, we should not proceed.
		if(ServerRenameStatus.getInstance().isInProgress()){
			
			// When a status URL is known the client is redirected there; otherwise an error is
			// sent. Either way the request ends.
			String jtsServerRenameStatusURL =  ServerRenameStatus.getInstance().getJts_serverRebaneStstusURL(); 
			
			frontLogger.error(ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_RenameInProgress"));
			
			if(jtsServerRenameStatusURL != null) {
				response.sendRedirect(jtsServerRenameStatusURL);
				frontLogger.trace(SGSMessages.getString("Redirect_message",new String[]{jtsServerRenameStatusURL}));
			}
			else{
				HttpServletErrHandler.serviceUnavailable(request, response, ErrorMsgWithCode.getExceptionCode("ServerRenameStatus_RenameInProgress"), ErrorMsgWithCode.getExceptionMsg("ServerRenameStatus_RenameInProgress"), null);
			}
			return;
		}

		String uri = request.getRequestURI();
		frontLogger.trace(SGSMessages.getString("Front_newRequestURL",new String[] {uri }));

		// For example, a request URL ending in "/ctx/widget/" is redirected to ".../ctx/widget".
		// getRequestURL excludes the query string, so parameters are not carried over. If the
		// redirect throws IOException, it is logged and processing continues with the original
		// URI.
		if (uri.endsWith("/")) {
			String redirectURL = "";
			try {
				frontLogger.trace(SGSMessages.getString("Front_newRequestURLContainsSlash"));
				String url = request.getRequestURL().toString();
				redirectURL = url.substring(0, url.length() - 1);
				response.sendRedirect(redirectURL);
				frontLogger.trace(SGSMessages.getString("Redirect_message",new String[]{redirectURL}));
				return;
			} catch (IOException e) {
				frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error",new String[]{redirectURL}), e);
			}
		}
        
        // The verb and any "method" parameter, for example "POST / update", are used only in the
        // trace log.
        String method = request.getMethod();
        if (request.getParameter("method") != null) { 
            method += " / " + request.getParameter("method"); //$NON-NLS-1$ //$NON-NLS-2$
        }			
		frontLogger.trace(SGSMessages.getString("Method_message",new String[] {method }));
		
		// A root of ".../jts/" yields ".../jts/dashboards". The attribute is set before
		// forwarding, so the target servlet can read it. A null or empty root sets nothing.
		String dashboardUrl = AppConfiguration.getInstance().getJTSRootURL();
		if (dashboardUrl != null && !dashboardUrl.isEmpty()) {
			dashboardUrl += "dashboards";  //$NON-NLS-1$
			request.setAttribute("dashboardUrl", dashboardUrl);  //$NON-NLS-1$
		}

		// This starts true so that requests needing no authentication fall straight through to
		// forwarding.
		boolean authenticated = true;
		try {
			if (authenticationRequired(request)) {
				// Authentication and get ID of the user
				frontLogger.trace(SGSMessages.getString("Front_authenticationNeeded"));
				
				IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(AppConfiguration.getInstance()); 
                // The authenticator may return a replacement request, which is used from here on.
                // A null result, or a request carrying no user account, marks the request
                // unauthenticated and nothing is forwarded or written by this method.
                request = authenticator.authenticate(request, response);
                if (request == null){
                    frontLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
                    authenticated = false;
                }
                else{
                	UserAccountBean userAccount = HttpUtil.getUserAccountFromRequest(request);
                    if (userAccount != null){
        				frontLogger.trace(SGSMessages.getString("Front_userLoggedin",new String[]{userAccount.getUserName()}));
                    }
                    else{
        				frontLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
						authenticated = false;
                    }
                }
			}
		} catch (Exception e) {
			// SGGeneralException is passed to handleKnownException. Any other exception becomes an
			// internal error whose client message names the exception class.
			if (e instanceof SGGeneralException) {
				frontLogger.error(e.getMessage(), e);
				HttpServletErrHandler.handleKnownException(request, response, e);
			} else {
				String msg = ErrorMsgWithCode.getExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth",new String[]{e.getClass().getName()});
				frontLogger.error(msg, e);
				String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("BaseService_catch_exception_whenDanceWithOAuth", request, new Object[]{e.getClass().getName()});
				HttpServletErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("BaseService_catch_exception_whenDanceWithOAuth"), clientMsg, e);
			}
			return;
		}

		if (authenticated) {
			frontLogger.trace(SGSMessages.getString("Front_authenicationIsDone"));
			// "/ctx/widget/x" splits into "", "ctx", "widget" and "x", so path[2] is the segment
			// after the context root. That segment is used as the servlet name.
			String[] path = uri.split("/");
			String direction = "";
			direction = path[2];
			frontLogger.trace(SGSMessages.getString("Redirect_message",new String[]{direction}));
			forwardRequest(request, response, direction);
		}
	}

	/**
	 * delegate request to appropriate servlet.
	 * if there is no servlet mapping found, return error page.
	 * 
	 * @param request - HttpServletRequest
	 * @param response - HttpServletResponse
	 * @param direction - the servlet name or servlet mapping which Front should delegate request to.
	 */
	private void forwardRequest(HttpServletRequest request,
			HttpServletResponse response, String direction) {
		
		RequestDispatcher rd = null;
		// getNamedDispatcher looks up a servlet by its name, not by URL pattern. A null result
		// means no servlet has that name.
		rd = getServletContext().getNamedDispatcher(direction);
		try {
			if (rd == null) {
				// return error page.
				HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request), null);
			} else {
				// The forwarded request is wrapped in AuthenticatedHttpRequestWrapper whether or
				// not authentication actually ran.
				rd.forward(new AuthenticatedHttpRequestWrapper(request), response);
			}
		} catch (ServletException e) {
			// ServletException and IOException from the forward are only logged, and no error
			// response is written.
			frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error", new String[]{direction}), e);
		} catch (IOException e) {
			frontLogger.error(ErrorMsgWithCode.getExceptionMsg("Redirect_error", new String[]{direction}), e);
		} catch(Exception e){
			String logMsg = ErrorMsgWithCode.getExceptionMsg("JRS_catch_exception",new String[]{e.getClass().getName()});
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("JRS_catch_exception", request, new Object[]{e.getClass().getName()});
			frontLogger.error(logMsg, e);
			try{
				// An IOException while writing the internal-error response is also only logged,
				// since no further reporting path is left.
				HttpServletErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("JRS_catch_exception"), clientMsg, e);
			}catch(IOException e1){
				logMsg = ErrorMsgWithCode.getExceptionMsg("JRS_catch_exception",new String[]{e1.getClass().getName()});
				frontLogger.error(logMsg, e1);
			}
		}
	}

	/**
	 * determine the request needs to authenticate itself.
	 * @param request
	 * @return true if the request has to be authenticated
	 */
	private static boolean authenticationRequired(HttpServletRequest request) {
		// When the global flag is off, no branch below runs and false is returned.
		boolean authenticationRequired = AppConfiguration.getInstance().isAuthenticationEnabled(); 
		
		if (authenticationRequired) {
			// Indexes follow the split shown in handleRequest: 0 is empty, 1 the context root, 2
			// the first routing segment. A length of 3 therefore means "/ctx/logout".
			String[] path = request.getRequestURI().split("/");
			if ("GET".equals(request.getMethod()) && path != null) {
				if (path.length == 3) {
					String direction = "";
					direction = path[2];
					if ("logout".equals(direction)) {
						return false;
					}
				}
			}
			if ("GET".equals(request.getMethod()) && path != null) {

				// Length 4 means "/ctx/A/B". Checks that name path[3] directly, such as
				// "widget_catalog", match whatever A is.
				if (path.length == 4) {
					String firstSegment = "";
					firstSegment = path[2];
					String secondSegment = path[3];
					if ("dataservice".equals(firstSegment) && "xsd".equals(secondSegment)) {
						return false;
					}
					if ("widget_catalog".equals(path[3])) {
						return false;
					}
					if ("reportdefinition".equals(firstSegment) &&
							secondSegment != null && secondSegment.endsWith("png")) {
						return false;
					}
					if ("widget".equals(firstSegment))
					{
						// Boolean.valueOf returns false for a missing or non-"true" parameter. A
						// widget GET therefore skips authentication unless "embedded=true" is
						// sent.
						boolean embedded = Boolean.valueOf(request.getParameter(
								"embedded"));
						if (!embedded)
						{
							return false;
						}
					}
				}

				// Length 5 means "/ctx/A/B/C", matched mostly on C alone. For example,
				// "/ctx/x/widget/content" skips authentication.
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
					if ("widget/content".equals(path[3] + '/' + path[4])) {
						return false;
					}
					if ("results".equals(dataService)) {
						// An explicit true returns before the gadget and json checks, although the
						// same value would come from the final fallback.
						return true;
					}
					if ("gadget".equals(dataService) ||
							"gadget.html".equals(dataService) ||
							"json".equals(dataService)) {
						return false;
					}
				}
				
				// Length 6 means "/ctx/A/B/C/D", where C and D are checked as a pair.
				if (path.length == 6) {
					String firstSegment = "";
					firstSegment = path[4];
					String secondSegment = path[5];
					if ("dataservice".equals(firstSegment) && "xsd".equals(secondSegment)) {
						return false;
					}
					if ("results".equals(firstSegment)) {
						if ("partial".equals(secondSegment)) {
							return true;
						}
					}

				}
			} 
			// POST has fewer exemptions than GET: only the three data-service endpoints and the
			// dataservice/xsd pair skip authentication.
			if ("POST".equals(request.getMethod())) {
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
					String firstSegment = "";
					firstSegment = path[4];
					String secondSegment = path[5];
					if ("dataservice".equals(firstSegment) && "xsd".equals(secondSegment)) {
						return false;
					}
				}

			}
		}
		// Any request not matched above, including every PUT and DELETE, requires authentication
		// exactly when the global flag is on.
		return authenticationRequired;
	}
}
