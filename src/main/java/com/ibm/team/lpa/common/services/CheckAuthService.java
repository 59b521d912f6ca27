/*
 * Checks, for each connected application other than the Jazz server itself, whether the current
 * user still has to authenticate with it, by sending a GET through the authenticating client
 * service. get runs the probe via doAuthChallenges and writes a "finished" JSON body and header
 * only when no application reported that auth is required. gatherAuthChallenges sends the same
 * requests but briefly replaces the current TeamServiceContext response with a wrapper that
 * records the status and OAuth URL header, collecting the URL of each 401 challenge. Both use
 * getAuthRequestUri to choose which endpoint of an application to request.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;

public class CheckAuthService extends AbstractLpaResource {
	/**
	 * Response header name that the wrapper in gatherAuthChallenges captures as the OAuth
	 * authorization URL.
	 */
	private static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url"; //$NON-NLS-1$
	/**
	 * Header that get adds once every probed application reported no auth requirement.
	 */
	private static final String CHECK_AUTH_RESULT = "x-jazz-lpa-check-auth-result"; //$NON-NLS-1$

	private static final ILog logger = LoggingConcerns.AUTH;	

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		// When any application still requires auth, this method sets no status, header or body
		// itself.
		if (doAuthChallenges()) {
			JSONObject result = new JSONObject();
			result.put("result", "finished");
			
			response.addHeader(CHECK_AUTH_RESULT, "finished");
			response.setStatus(HttpServletResponse.SC_OK);
			AbstractLpaResource.writeJsonResponse(response, result);
		}
	}
	
	public static boolean doAuthChallenges() {
		// Starts true, so an application list with nothing but the server itself yields true; a
		// failure before any probe is logged and also returns true, while a false set before the
		// failure is kept.
		boolean finished = true;
		try {
			// Check the connected apps for authentication requirements
			LPAServiceContext context = LPAServiceContext.getCurrent();
			IServerDescriptionService descriptionService = context.getService(IServerDescriptionService.class);
			IAuthenticatingClientService authenticatingClientService = context.getService(IAuthenticatingClientService.class);
	
			RootServicesUtil jazzRsu = RootServicesUtil.instance(descriptionService.getJazzTeamServerURI() + "rootservices");
			// Each application's root services URI is compared to this exact URI with URI.equals,
			// so only a matching form of the server's own URI is skipped.
			URI jfsRootServicesUri = URI.create(descriptionService.getJazzTeamServerURI() + "rootservices");

			AppHelper appHelper = AppHelper.instance(jazzRsu);
			for (Application app : appHelper.getSupportedApplications()) {
				// skip the server's own root services
				URI rootServicesUri = URI.create(app.getRootServicesUrl());
				if (!rootServicesUri.equals(jfsRootServicesUri)) {
					URI uri = getAuthRequestUri(app, rootServicesUri);
					HttpRequest authRequest = new HttpGet(uri.toString());
					HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
					// Any status other than PROVIDER_REQUIRES_AUTH leaves finished unchanged, and
					// the loop keeps going after a false so every application is still sent its
					// request.
					IAuthenticatingClientService.ProviderStatus result = authenticatingClientService.send(host, authRequest, true, null);
					if (result == IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH) {
						finished = false;
					}	
				}
			}
			return finished;
		} catch (IOException e) { logger.error(e);
		} catch (HttpException e) { logger.error(e);
		} catch (TeamRepositoryException e) { logger.error(e);	}
		return finished;
	}
	
	public static List<String> gatherAuthChallenges() throws TeamRepositoryException {
		List<String> authUrls = new ArrayList<String>();
		try {
			// Check the connected apps for authentication requirements
			LPAServiceContext context = LPAServiceContext.getCurrent();
			IServerDescriptionService descriptionService = context.getService(IServerDescriptionService.class);
			IAuthenticatingClientService authenticatingClientService = context.getService(IAuthenticatingClientService.class);
	
			RootServicesUtil jazzRsu = RootServicesUtil.instance(descriptionService.getJazzTeamServerURI() + "rootservices");
			URI jfsRootServicesUri = URI.create(descriptionService.getJazzTeamServerURI() + "rootservices");

			AppHelper appHelper = AppHelper.instance(jazzRsu);
			for (Application app : appHelper.getSupportedApplications()) {
				// skip the server's own root services
				URI rootServicesUri = URI.create(app.getRootServicesUrl());
				if (!rootServicesUri.equals(jfsRootServicesUri)) {
					URI uri = getAuthRequestUri(app, rootServicesUri);
					HttpRequest authRequest = new HttpGet(uri.toString());
					HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
				
					// This configures an httpServletResponeWrapper which captures the status and
					// the OAuth authorization header set downstream
					final int status[] = new int[1];
					final String jazzWebOauthUrlHeader[] = new String[1];
					
					HttpServletResponse original = TeamServiceContext.getCurrent().getHttpServletResponse();
						// The wrapper records the status without passing it on, keeps only the
						// OAuth URL header and drops every other header, and makes flushBuffer do
						// nothing, so nothing set during send reaches the original response.
						TeamServiceContext.getCurrent().setHttpServletResponse(new HttpServletResponseWrapper(original) {

							@Override
							public void setStatus(int sc) {
								 status[0] = sc;
					        }
								
							@Override
							public void setHeader(String name, String value) {
								if (X_OAUTH_AUTHORIZATION_URL.equals(name))
									jazzWebOauthUrlHeader[0] = value;
								
							}
							
					        @Override
					        public void flushBuffer() throws IOException {
						      ;
						  	} 

						});
					try {
						authenticatingClientService.send(host, authRequest, true, null);
					} finally {
						// Restoring in finally puts the original response back even when send
						// throws, so later writes go to the real response.
						TeamServiceContext.getCurrent().setHttpServletResponse(original);
					}
					
					// Both conditions are needed: a 401 without the header adds nothing, and if
					// setStatus was never called the status stays 0.
					if (status[0] == 401 && jazzWebOauthUrlHeader[0] != null)
						// We got the authentication challenge
						authUrls.add(jazzWebOauthUrlHeader[0]);
						
				}
			}
			return authUrls;
		} catch (IOException e) {
			// IOException and HttpException are wrapped, logged and rethrown, so any failure ends
			// the whole gather and no partial list is returned, unlike doAuthChallenges.
			TeamRepositoryException ex = new TeamRepositoryException(e);
			logger.error(ex); throw ex;
		} catch (HttpException e) { 
			TeamRepositoryException ex = new TeamRepositoryException(e);
			logger.error(ex); throw ex;
		} catch (TeamRepositoryException e) {
			logger.error(e);
			throw e; 
		}
	}
	
	private static URI getAuthRequestUri(Application app, URI rootServicesUri) {	
		final String rmProcessNamespace = "http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/";
		// Reads the application's own root services document to find its process proxy and user or
		// project area services.
		RootServicesUtil rsu  = RootServicesUtil.instance(rootServicesUri.toString());
		String rmProcessProxy = rsu.getService(rmProcessNamespace, "processProxy");
		URI uri;
		
		// A CCM or QM application without a process proxy is probed at its current user service;
		// otherwise a version below 4 goes through the proxy, and newer versions go straight to
		// the project areas service.
		if (rmProcessProxy == null && (app.isJazzCCM() || app.isJazzQM())) {
			uri = URI.create(rsu.getCurrentUserService());
		} else if (app.getVersion().getVersion() < 4) {
			// old way to get project areas for rest api
			Map<String, String> params = new HashMap<String, String>();
			params.put("uri", rsu.getProjectAreasService());
			
			// The map holds one pair, uri mapped to the project areas service, which RequestUtil
			// turns into the query string appended after "?" to the proxy URL.
			uri = URI.create(rmProcessProxy + "?" + RequestUtil.getSingleValueQueryString(params));
		} else {
			// new way
			uri = URI.create(rsu.getProjectAreasService());
		}
		
		return uri;
	}
}
