/*
 * Finds out who the caller is and records it before sending the browser back to the same address.
 * getCurrentUserURL looks up the current-user service through the discovery URI in
 * AppConfiguration, calls it with the HttpClient stored under the "httpClient" request parameter,
 * and reads the response body as the user URI. getUserAccount turns that URI into a
 * UserAccountBean, and doGet stores the user in the servlet context and answers with a 307
 * redirect to the request URI. Every HTTP verb handler delegates to doGet. Each failure writes its
 * own error or reauthorization response and yields null, so no redirect follows.
 */
package com.ibm.team.integration.reporting.common.restservices;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.util.ErrorUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class WhoAmIService extends BaseRestService {
	/**
	 * Shared by all instances for error, warning and trace output of the lookup.
	 */
	private static Logger whoAmIServiceLogger = Logger.getLogger(WhoAmIService.class.getName());
	
	
	// The request to this application looks up the current user through the current user service found via the discovery information.
	// Once the user is known, the user is redirected to the original requested page (after setting 
	// the user information), so that the subsequent request will include the user information.
	public void doGet(HttpRequest req, HttpResponse res) throws IOException {
		
		// Stays null when the lookup fails or throws; null means no redirect is sent.
		UserAccountBean currentUserBean = null;
		try {
			currentUserBean = getUserAccount(req, res);
		} catch (Exception e) {
			// Any exception, including runtime ones, is logged with its class name and turned into
			// an internal-error response, leaving currentUserBean null.
			whoAmIServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_catch_exception", e.getClass().getName()), e);
			HttpErrHandler.internalError(req, res, ErrorMsgWithCode.getExceptionCode("WhoAmIService_catch_exception"),
					ErrorMsgWithCode.getClientExceptionMsg("WhoAmIService_catch_exception", ServletThreadContext.getCurrent().getServletRequest(), e.getClass().getName()), e);
		}	

		// On the null paths inside getCurrentUserURL the response has already been given an error
		// or reauthorization, so only a found user gets the redirect.
		if (currentUserBean !=null)
		{
		    // The user is recorded in the servlet context under a freshly generated auth key, so
		    // the redirected request can see the user information.
		    HttpUtil.addUserIDByContext(res, currentUserBean, ServletThreadContext.getCurrent().getServlet().getServletContext(), HttpUtil.generateAuthKey());

			// still need to redirect so that the user information can be seen in this page(in the header of the 'subsequent' request)
			String redirectURL = req.getRequestLine().getUri();
			whoAmIServiceLogger.debug(SGSMessages.getString(SGSMessages.WhoAmIServiceService_obtainLoggedInUserAndRedirect, 
					currentUserBean.getUserName() + ":" +currentUserBean.getUserURL(), redirectURL));
	       
			// A 307 tells the client to repeat the same method and body at the Location, here the
			// request's own URI.
			res.setHeader("Location", redirectURL);  
			res.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
		}
	}
	
	/**
	 * Every other verb runs the same lookup-and-redirect as GET.
	 */
	public void doOptions(HttpRequest req, HttpResponse res) throws IOException {
		doGet(req, res);
	}
	
	public void doHead(HttpRequest req, HttpResponse res) throws IOException {
		doGet(req, res);
	}
	
	public void doPost(HttpRequest req, HttpResponse res) throws IOException {
		doGet(req, res);
	}
	
	public void doPut(HttpRequest req, HttpResponse res) throws IOException {
		doGet(req, res);
	}
	
	public void doDelete(HttpRequest req, HttpResponse res) throws IOException {
		doGet(req, res);
	}
	
	public void doTrace(HttpRequest req, HttpResponse res) throws IOException {
		doGet(req, res);
	}

	
	/**
	 * Returns null when no user URL could be obtained. Otherwise the account is fetched with the
	 * current thread's HttpContext.
	 */
	public UserAccountBean getUserAccount(HttpRequest req, HttpResponse res) throws IOException {
	    whoAmIServiceLogger.trace("enter getUserAccount");

		String userURL = getCurrentUserURL(req, res);
		if (userURL != null) {
			HttpContext context = ThreadContext.get();
			return AuthenticationUtil.getUserAccount(context, userURL);
		} else {
			return null;
		}	  
	}	

	// this calls the current user service to get the user URL 
	private String getCurrentUserURL(HttpRequest req, HttpResponse res) throws IOException {

		whoAmIServiceLogger.trace("enter getCurrentUserURL");

		// The discovery URI from the application configuration is resolved to the current-user
		// service; null means it could not be found, which is reported as an internal error.
		String currentUserServiceURL = AuthenticationUtil.getCurrentUserServiceUri(AppConfiguration.getInstance().getJts_discovery());
		if (currentUserServiceURL == null) {
			whoAmIServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Cannot_find_currentUserServiceURL"));
			HttpErrHandler.internalError(req, res, ErrorMsgWithCode.getExceptionCode("WhoAmIService_Cannot_find_currentUserServiceURL"),
					ErrorMsgWithCode.getClientExceptionMsg("WhoAmIService_Cannot_find_currentUserServiceURL", ServletThreadContext.getCurrent().getServletRequest()), null);
			return null;
		}else  {
		    whoAmIServiceLogger.trace(SGSMessages.getString(SGSMessages.WhoAmIServiceService_obtainCurrentUserServiceURL, currentUserServiceURL));			
		}

		HttpGet hget = new HttpGet(currentUserServiceURL);
		// The service is asked for RDF/XML.
		hget.addHeader("Accept", "application/rdf+xml");	 
		// The client must have been placed in the request parameters beforehand under
		// "httpClient".
		HttpClient httpClient = (HttpClient)req.getParams().getParameter("httpClient");
		HttpResponse jfsRes = null;
		try {
			//the following call may throw OAuthInvalidOrExpiredTokenException, a RuntimeException, to get reauthorization
			jfsRes = httpClient.execute(hget, ThreadContext.get());
		} catch (OAuthInvalidOrExpiredTokenException e) {
			// An expired or invalid OAuth token surfaces as a runtime exception from execute; the
			// client is sent to reauthorize instead of receiving an error.
			whoAmIServiceLogger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), e);
			reauthorize(req, res);
			return null;
		}

		try {
			// A missing response is reported as an internal error.
			if (jfsRes == null) {
				whoAmIServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response1"));
				HttpErrHandler.internalError(req, res, ErrorMsgWithCode.getExceptionCode("WhoAmIService_Unexpected_response1"),
						ErrorMsgWithCode.getClientExceptionMsg("WhoAmIService_Unexpected_response1", ServletThreadContext.getCurrent().getServletRequest()), null);
				return null; // no response
			} else {
				int status = jfsRes.getStatusLine().getStatusCode();

				String userUri = null;
				if (status == HttpStatus.SC_OK) {
					if (jfsRes.getEntity() == null) {
						whoAmIServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response2"));
						HttpErrHandler.internalError(req, res, ErrorMsgWithCode.getExceptionCode("WhoAmIService_Unexpected_response2"),
								ErrorMsgWithCode.getClientExceptionMsg("WhoAmIService_Unexpected_response2", ServletThreadContext.getCurrent().getServletRequest()), null);
						return null;
					} else {
						// The whole body is read as a string and taken as the user URI; an empty
						// body, e.g. length 0, is rejected below.
						userUri = EntityUtils.toString(jfsRes.getEntity());
						if (userUri == null || userUri.length() < 1) {
							whoAmIServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response3"));
							HttpErrHandler.internalError(req, res, ErrorMsgWithCode.getExceptionCode("WhoAmIService_Unexpected_response3"),
									ErrorMsgWithCode.getClientExceptionMsg("WhoAmIService_Unexpected_response3", ServletThreadContext.getCurrent().getServletRequest()), null);
							return null;
						}  else {
							return userUri; 
						}
					}
				} else { 
					whoAmIServiceLogger.warn(SGSMessages.getString(SGSMessages.DataService_JFSresponse_status_notOK, status+""));
					Header[] h = jfsRes.getAllHeaders();
					// A 401 carrying the X-jazz-web-oauth-url header means the token needs
					// refreshing, so reauthorization is started; a 401 without it is reported as
					// an unauthorized user.
					if (status == HttpStatus.SC_UNAUTHORIZED) { // check if it is for Jazz token expired
						for (Header header : h) {
							if ("X-jazz-web-oauth-url".equals(header.getName()) ) { //need token refresh
								whoAmIServiceLogger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed));  
								reauthorize(req, res);
								return null;
							}
						}
					
						
						String msg = ErrorMsgWithCode.getExceptionMsg("Service_Unauthorize", currentUserServiceURL);
						String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Service_Unauthorize", ServletThreadContext.getCurrent().getServletRequest(), currentUserServiceURL);
						whoAmIServiceLogger.error(msg);		
						HttpErrHandler.unauthorizedUser(req, res, ErrorMsgWithCode.getExceptionCode("Service_Unauthorize"), clientMsg, null); 
						return null;
					}  					
					// Other non-200 statuses are passed to ErrorUtils; if it throws
					// JfsHttpException, that known error is written to the response.
					try {
						ErrorUtils.handleErrorResponse(jfsRes, null);
					} catch (JfsHttpException e) {//JFS handled exception
						whoAmIServiceLogger.info(SGSMessages.getString(SGSMessages.DataService_JFSresponse_status_notOK_handledBy_JFS), e);
						HttpErrHandler.handleKnownException(req, res, e);
						return null;
					} 
					// When ErrorUtils throws nothing, null is returned without writing an error
					// here.
					return null;
				}  
			}
		} finally { // free up resource  
			// Runs on every return path, including the early returns, so the response content
			// stream is closed whenever an entity exists.
			try{ 
				if (jfsRes != null && jfsRes.getEntity() != null && jfsRes.getEntity().getContent() != null) {
					jfsRes.getEntity().getContent().close();
					whoAmIServiceLogger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			}catch (Exception e){
				// A failure while closing is only traced, so it cannot replace the result or an
				// exception already in flight.
				whoAmIServiceLogger.trace("An error occurred when trying to close the http repsonse input stream", e);
			}
		}
	}  
}
