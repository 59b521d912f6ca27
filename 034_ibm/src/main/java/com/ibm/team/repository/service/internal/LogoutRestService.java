package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.AuthHelper;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogoutRestService extends TeamRawService implements
		ILogoutRestService {

	private static final String OIDC_LOGOUT_URL = "/jsa?logout=true"; //$NON-NLS-1$
	private static final String OIDC_LOGOUT_URL_AND_LANDING_PAGE = "/jsa?logout=true&landingPage="; //$NON-NLS-1$
	private static final String OIDC_MODE_REDIRECTION_URL_ATTRIBUTE = "oidc_mode_final_redirection_url"; //$NON-NLS-1$
	private static final String OIDC_MODE_NOREDIRECTION_URL_ATTRIBUTE = "no_redirection_url"; //$NON-NLS-1$
	private static final String LOGOUT_REST_SERVICE = "/service/com.ibm.team.repository.service.internal.ILogoutRestService"; //$NON-NLS-1$
	
	private static final Log LOG = LogFactory.getLog(LogoutRestService.class);
	
	public void perform_POST(String uri, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws IOException {
		logout(httpServletRequest, httpServletResponse);		
	}

	public void perform_GET(String uri, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws IOException {
		logout(httpServletRequest, httpServletResponse);		
	}
	
	private void logout(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws IOException {
		
		if (AppModeUtil.isOidcEnabled()) { 

			/* 
			 * logout flow in OIDC mode:
			 * 1. receives the request with redirection url on the first pass. Store it and send the log out
			 * request to the authentication flow on server path. The authentication flow will identify 
			 * that we are in a logout request situation with the parameters that this servlet sends on the
			 * request attributes. After authentication flow finish execution in logout mode, it will come back in this class' method
			 * with the second logic flux.
			 * 2. receives the request and it's now performing the final redirection. 
			 */
			HttpSession session = httpServletRequest.getSession(); 
			Object secondRedirectUrl = session.getAttribute(OIDC_MODE_REDIRECTION_URL_ATTRIBUTE);
			if (secondRedirectUrl == null) {
				secondRedirectUrl = httpServletRequest.getParameter("redirectURL"); //$NON-NLS-1$
				/*
				 * Null values are not stored in the session, hence
				 * use the no redirection url marker.
				 */
				if (secondRedirectUrl == null) {
					secondRedirectUrl = OIDC_MODE_NOREDIRECTION_URL_ATTRIBUTE;
				}
				session.setAttribute(OIDC_MODE_REDIRECTION_URL_ATTRIBUTE, secondRedirectUrl);
				try {
					IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
					String firstRedirectionUrl = descriptionService.getPublicUriRoot() + LOGOUT_REST_SERVICE;

					RequestDispatcher rd = httpServletRequest.getRequestDispatcher(OIDC_LOGOUT_URL_AND_LANDING_PAGE + UriUtil.encode(firstRedirectionUrl));

					/*
					 * The request is forwarded and never returned to this servlet in this iteration.
					 * Our endpoint will be invoked again with the second and final flux.
					 */
					rd.forward(httpServletRequest, httpServletResponse);
				} catch (ServletException e) {
					IOException ioe = new IOException();
					ioe.initCause(e);
					throw ioe;
				}
			} else {
				/* If here, we are in the second logout flow. 
				 * Just forward the request to the place that we were asked to redirect to in the first logout pass.
				 */
				session.removeAttribute(OIDC_MODE_REDIRECTION_URL_ATTRIBUTE);
				if (OIDC_MODE_NOREDIRECTION_URL_ATTRIBUTE.equals(secondRedirectUrl)) {
					secondRedirectUrl = null;
				}			
				logoutFromLegacy(httpServletRequest, httpServletResponse, (String) secondRedirectUrl);
			}
		} else {
			terminateLeases();
			
			/*
			 * Redirect url that was passed in the request, so we can forward
			 * it to the original place.
			 */
			String redirectUrl = httpServletRequest.getParameter("redirectURL"); //$NON-NLS-1$
	   
			logoutFromLegacy(httpServletRequest, httpServletResponse, redirectUrl);
		}
		
	}

	private void logoutFromLegacy(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse, String redirectUrl)
			throws IOException {
		try {
		   						
			String serverInfo = ""; //$NON-NLS-1$
			HttpSession session = httpServletRequest.getSession();
			if (session != null) {
				ServletContext servletContext = session.getServletContext();
				if (servletContext != null) {
					serverInfo = servletContext.getServerInfo();
				}
			}
			
			if (AppModeUtil.useDelegatedAuthentication()) {
				IServerDescriptionService descriptionService = getService(
						IServerDescriptionService.class);
				if (redirectUrl == null) {
					redirectUrl = descriptionService.getConfiguredJazzTeamServerURI() + LOGOUT_REST_SERVICE;
				} else {
					redirectUrl = String.format("%s?%s=%s",
						descriptionService.getConfiguredJazzTeamServerURI() + LOGOUT_REST_SERVICE,
						"redirectURL", UriUtil.encode(redirectUrl)); //$NON-NLS-1$
				}
			}
			AuthHelper.handleLogoutResponse(httpServletRequest, httpServletResponse, serverInfo, redirectUrl,
					AppModeUtil.useDelegatedAuthentication(),
					AppModeUtil.isOidcEnabled());
 
		} catch (ServletException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}			
	}
	
	private void terminateLeases() {
		ILicenseAdminService2 licenseAdminService = getService(ILicenseAdminService2.class);
   		try {
			IContributorHandle contributorHandle = getAuthenticatedContributor();
			if (contributorHandle != null) {
				LOG.debug(NLS.bind("perform_POST was called with an authenticated user, itemId={0}, so the licenses will be released.", contributorHandle.getItemId()));
   			   licenseAdminService.terminateLeases(contributorHandle);
		   	} else {
		  		LOG.debug("perform_POST was not called with an authenticated user, so no licenses will be released.");
		   	}	
	    } catch (TeamRepositoryException e) {
   	    	LOG.debug("An error occurred while trying to release licenses.", e);
	    }
	}	
}
