package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.auth.AuthenticatorFactory;
import com.ibm.team.integration.reporting.common.auth.IAuthenticator;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A utility class which contains methods being used by and shared between JRS servlets
 *
 */
public class JRSServletUtil {
	/**
	 * Check user's authorization information from the request.
	 * @param request
	 * @param response
	 * @param logger
	 * @return
	 * @throws IOException
	 */
	public static UserAccountBean checkUserAuthorization(HttpServletRequest request,
			HttpServletResponse response, Logger logger) throws IOException {
		// The account is checked only when authentication is enabled. With it disabled, a null
		// account is returned as is and no alert is added, so a null return does not always mean
		// an error was reported.
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
		// Only check user account against the one stored in request when sign in is enabled.
		if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
			logger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.addErrorForAlertSection(request, response,
					ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request),
					"Authenication_Failed");
			// This null return comes after the alert section has already been written to the
			// response.
			return null;
		}
		return ownerAccount;
	}

	/**
	 * Set the primary data source and its title as request attributes. The data source is taken
	 * from the given endpoint or the configured default, falling back to the first endpoint URL.
	 * @param request
	 * @param dataStore
	 * @param endpointURLs
	 * @param givenPrimaryDataSourceEp
	 * @throws ModelHandleException
	 */
	public static void setPrimaryDatasourceInRequest(HttpServletRequest request,
			ITDBResourceStore dataStore, String[] endpointURLs,
			EndpointBean givenPrimaryDataSourceEp) throws ModelHandleException {
		// An explicit endpoint takes precedence over the configured default. Its index is turned
		// into an endpoint URL so it can be compared with endpointURLs.
		String primaryDataSource = (givenPrimaryDataSourceEp == null) ? AppConfiguration.getInstance()
				.getPrimaryDataSource() : Utils.indexToEndpointUrl(givenPrimaryDataSourceEp.getIndex());
		String primaryDataSourceTitle = "";
		// endpointURLs must hold at least one entry, because both fallbacks read index 0.
		if (primaryDataSource == null || primaryDataSource.isEmpty()) {
			primaryDataSource = endpointURLs[0];
		} else {
			boolean validDataSource = false;
			// Stops at the first URL that equals the chosen data source. A value not in the list
			// falls back to the first URL.
			for (int i = 0; validDataSource == false && i < endpointURLs.length; i++) {
				validDataSource = primaryDataSource.equals(endpointURLs[i]);
			}
			if (!validDataSource) {
				primaryDataSource = endpointURLs[0];
			}
		}
		try {
			// The endpoint index is the text after the last slash; for example, a URL ending in
			// "/3" gives index 3. A non-numeric tail leaves the title empty but keeps the data
			// source.
			int endPointIndex = Integer.parseInt(primaryDataSource.substring(primaryDataSource
					.lastIndexOf("/") + 1));
			EndpointBean endpoint = dataStore.getEndpoint(endPointIndex);
			//endpoint could be null when there is no any endpoint in system.
			if (endpoint != null) {
				primaryDataSourceTitle = endpoint.getTitle4UI();
			}
		} catch (NumberFormatException e) {
			// do nothing
		}

		// An empty data source, possible when the first URL is empty, is stored as null.
		request.setAttribute("primarydatasource", (primaryDataSource != null && primaryDataSource
				.isEmpty()) ? null : primaryDataSource);
		request.setAttribute("primarydatasourceTitle", primaryDataSourceTitle);
	}

	/**
	 * Create a blank query bean to initialize request attribute.
	 * @return
	 */
	public static QueryBean createBlankQueryBean() {
		return new QueryBean("", null, -1, "", "", null);
	}
	
	
	/**
	 * To check if the CSRF information is in the request. If CSRF is missing or is included but incorrect, the
	 * request will be returned back with an alert section for the error.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public static boolean checkCSRF(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Requests that pass the REST CSRF check skip the nonce check entirely and return true.
		if (!HttpUtil.isRestRequestPassCSRF(request)) {
			Map<String, String[]> parameters = request.getParameterMap();
			if (parameters.get("csrf_key") == null) {
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request),
						"MedthodForbidden");
				return false;
			}
			
			// Only the first csrf_key value is checked when the parameter is repeated.
			String csrf_key = parameters.get("csrf_key")[0];
			// Only status 0 lets the request through: negative is reported as forbidden, positive
			// as an expired nonce.
			int nonceStatus = NonceList24.isNonceValid(csrf_key);
			//When the CSRF key is not valid
			if (nonceStatus < 0) {
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request),
						"MedthodForbidden");
				return false;
			}
			// When the nonce status shows this CSRF key is expired, an alert section for the expiry
			// is put in the request.
			if (nonceStatus > 0) {
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", request),
						"MedthodForbidden_CSRFNonceExpired");
				return false;
			}
		}
		return true;
	}

	/**
	 * Redirect request to another servlet for data service
	 * @param request
	 * @param response
	 * @param query The query bean
	 * @param rd The dispatcher to the data service servlet
	 * @param forwardDirection Path to the data service of the servlet engine
	 */
	public static void deliverToDataService(HttpServletRequest request,
			HttpServletResponse response, QueryBean query, RequestDispatcher rd,
			String forwardDirection, Logger logger) throws UnsupportedEncodingException,
			ModelHandleException, IOException, ServletException, OauthHandleException, URISyntaxException {
		/*
		 * If authentication is enabled then need to get auth info for all report requests. For
		 * excel report requests with JSA as auth type, an existing auth header is replaced by a
		 * Basic one if authentication did not succeed. Nothing is forwarded when the authenticator
		 * returns no request.
		 */
		boolean goahead = false;
		if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
			String isExcelRequest = request.getParameter("excel");
			IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(AppConfiguration.getInstance());
			// The request is replaced by the authenticator's result, so a successful
			// authentication forwards the returned request. A null result means nothing is
			// forwarded.
			request = authenticator.authenticate(request, response);
			if (request != null) {
				goahead = true;
			} else if ("authtype.jsa".equals(AppConfiguration.getInstance().getAuthType())
					&& Boolean.TRUE.toString().equalsIgnoreCase(isExcelRequest)) {
				
				// Replace an authentication challenge already set on the response with a Basic one.
				String headerValue = response.getHeader("WWW-Authenticate");
				// Only an existing challenge is replaced; no header is added when none was set.
				if (headerValue != null) {
					response.setHeader("WWW-Authenticate", "Basic");
				}
			}
		} else {
			goahead = true;
		}

		if (goahead) {
			logger.trace("doGet: servlet to send to = " + forwardDirection);
			// Without a dispatcher, a ResourceNonFound alert is added instead of forwarding.
			if (rd == null) {
				HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request),
						"ResourceNonFound");
			} else {
				logger.trace(SGSMessages.getString("Redirect_message", new String[] { forwardDirection }));
				rd.forward(request, response);
			}
		}

	}
}
