/*
 * Servlet helpers for requests that need authentication and CSRF checks. One method returns the
 * request's account, or writes an alert and returns null. Another authenticates against the
 * endpoint of a query and then forwards the request to a dispatcher. A third stores the primary
 * data source URL and its title as request attributes. The CSRF check accepts a request that
 * passes the REST check, and otherwise requires a "csrf_key" nonce that is neither invalid nor
 * expired.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.auth.AuthStateInfo;
import com.ibm.team.integration.reporting.common.auth.IDelegatedAuthPrincipal;
import com.ibm.team.integration.reporting.common.auth.JlipAuthenticatorBySDK;
import com.ibm.team.integration.reporting.common.auth.JlipPrincipal;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class JRSServletUtil {

	/**
	 * check User's authorization
	 */
	public static UserAccountBean checkUserAuthorization(HttpServletRequest req, HttpServletResponse res, Logger logger) throws IOException{
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
		// A missing account is an error only when authentication is enabled; with it disabled, a
		// null account is returned without an alert, so callers must handle null in both cases.
		if(ownerAccount==null && AppConfiguration.getInstance().isAuthenticationEnabled()){
			logger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			// The alert is written to the response, and the null return tells the caller to stop
			// handling the request.
			HttpServletErrHandler.addErrorForAlertSection(req, res, ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req), "Authenication_Failed");
			return null;
		}
		return ownerAccount;
	}
	
	/**
	 * Forwards only when goahead ends true. An endpoint without OAuth always proceeds. The JLip
	 * auth type proceeds only when a JlipPrincipal is resolved. Every other auth type proceeds
	 * even when no account is found.
	 */
	public static void deliverToDataService(HttpServletRequest req,	HttpServletResponse res, com.ibm.team.integration.reporting.model.beans.QueryBean query, 
			RequestDispatcher rd,String forwardDirection, Logger logger) 
					throws UnsupportedEncodingException, ModelHandleException, IOException, ServletException,
                    OauthHandleException,
					JLipReistryException, URISyntaxException {
		boolean goahead = false;
		UserAccountBean userAccount = null;
		EndpointBean endpointBean = query.getEndpoint();
		// A query without an endpoint is rejected by throwing, before any authentication or
		// forwarding.
		if(null == endpointBean){
			OauthHandleException oe = new OauthHandleException("ResultBaseService_Query_MissingEndpoint");
			logger.error(oe.getMessage());
			throw oe;
		}
		if(endpointBean.isOauth_enabled()){
			if("authtype.jlip".equals(endpointBean.getAuthType())){
				AuthStateInfo stateInfo = endpointBean.getJLipAuthStateInfo();
				// With no auth state, or with no JlipPrincipal returned, goahead stays false and
				// the method returns without forwarding or writing an alert.
				if(null != stateInfo){
					IDelegatedAuthPrincipal delegatedUserAccount =  JlipAuthenticatorBySDK.authenticate(req, res, stateInfo);
					// Only a JlipPrincipal is accepted, and it is stored on the request. A null
					// result or any other principal type leaves userAccount null.
					if(delegatedUserAccount instanceof JlipPrincipal){
						userAccount = (JlipPrincipal)delegatedUserAccount;
						HttpUtil.addUserAccountToRequest(req, userAccount);
					}
					if(null != userAccount){
						goahead = true;
					}
				}
			}else{
				/*
				 * JTS authentication
				 */
				goahead = true;

				UserAccountBean jtsAccount = HttpUtil.popUserAccountByContext(req, res, req.getServletContext());
				
				// The OAuth lookup, using the endpoint's consumer key and secret against its
				// discovery URL, runs only when the context yields no account.
				if(null == jtsAccount ){
					String jtsDiscoveryURL = endpointBean.getServiceDiscoveryURL();
					OAuthConsumerProperties consumer = new OAuthConsumerProperties(
							endpointBean.getConsumerKey(), endpointBean
									.getConsumerSecret());
					jtsAccount = AuthenticationUtil.getUserAccount(req, jtsDiscoveryURL, consumer);
				}
				// A found account is stored on the request. When none is found, the request is
				// still forwarded.
				if(null != jtsAccount){
					HttpUtil.addUserAccountToRequest(req, jtsAccount);
					String userURL = HttpUtil.getUserURL(jtsAccount);
					logger.debug("Find account id, " + userURL);
				}
			}
		}else{
			goahead = true;
		}
		if(goahead){
		logger.trace("doGet: servlet to send to = " + forwardDirection);
		// A null dispatcher produces a "ResourceNonFound" alert instead of a forward.
		if (rd == null){
			HttpServletErrHandler.addErrorForAlertSection(req, res, ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", req), "ResourceNonFound");
			return;
		}
		logger.trace(SGSMessages.getString("Redirect_message", new String[]{forwardDirection}));
			rd.forward(req, res);
		}
	}
	
	/**
	 * Chooses the primary source in order: the given endpoint's URL, then the configured value,
	 * then endpointURLs[0]. The array must therefore be non-empty when the first two are missing
	 * or empty.
	 */
	public static void setPrimaryDatasourceInRequest(HttpServletRequest req, ITDBResourceStore model, String[] endpointURLs, EndpointBean givenPrimaryDataSourceEp) throws ModelHandleException{
		String primaryDataSource = givenPrimaryDataSourceEp == null ? AppConfiguration.getInstance().getPrimaryDataSource() : Utils.indexToEndpointUrl(givenPrimaryDataSourceEp.getIndex());
		String primaryDataSourceTitle = "";
		if(primaryDataSource==null || primaryDataSource.isEmpty()){
			primaryDataSource = endpointURLs[0];
		}
		try {
			// The index is the last path segment, so ".../endpoint/3" gives substring "3" and
			// index 3. A non-numeric segment throws NumberFormatException, which is caught, and
			// the title stays "".
			int endPointIndex = Integer.parseInt(primaryDataSource.substring(primaryDataSource.lastIndexOf("/")+1));
			EndpointBean endpoint = model.getEndpoint(endPointIndex);
			if(endpoint != null)
				primaryDataSourceTitle = endpoint.getTitle4UI();
		} catch (NumberFormatException e){
			// do nothing
		}
		// An empty URL is stored as null rather than "", while the title attribute is always set.
		req.setAttribute("primarydatasource", (primaryDataSource == null || primaryDataSource.isEmpty()) ? null : primaryDataSource);
		
		req.setAttribute("primarydatasourceTitle", primaryDataSourceTitle);
	}

	public static QueryBean createBlankQueryBean() {
		return new QueryBean("", null, -1, "", "", null);
	}

	/**
	 * Returns false after adding an alert, and returns true when the request may continue.
	 */
	public static boolean checkCSRF(HttpServletRequest req, HttpServletResponse res) throws IOException {
		boolean isRestRequestPassCSRF = HttpUtil.isRestRequestPassCSRF(req);
		if (!isRestRequestPassCSRF) {
			Map<String, String[]> parameters = req.getParameterMap();
			if (parameters.get("csrf_key") == null) {
					HttpServletErrHandler.addErrorForAlertSection(req, res, ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), "MedthodForbidden");
					return false;
			}
			// Only the first "csrf_key" value is checked.
			String csrf_key = parameters.get("csrf_key")[0];
			// A negative status means invalid, a positive one means expired, and zero means valid
			// and falls through to true.
			int nonceStatus = NonceList24.isNonceValid(csrf_key);
			if (nonceStatus < 0) {
				// invalid
				HttpServletErrHandler.addErrorForAlertSection(req, res, ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), "MedthodForbidden");
				return false;
			}
			else if (nonceStatus > 0){
				// expired
					HttpServletErrHandler.addErrorForAlertSection(req, res, ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", req), "MedthodForbidden_CSRFNonceExpired");
					return false;
				}
		}
		return true;
	}
}
