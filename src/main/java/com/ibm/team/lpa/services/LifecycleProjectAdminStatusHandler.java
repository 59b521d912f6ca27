/*
 * Decides for each request whether to answer with a 307 redirect, using the shared
 * ConfigurationState singleton and the configured frontside URL. Until configuration is complete,
 * it sends every request to a setup or error page. Separately, it moves requests to the frontside
 * authority whenever that authority differs. It returns true only after setting the redirect
 * status and Location header.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.resource.IResourceLoaderStatusHandler;

/**
 * Implements a status handler which guides the initial configuration of the LPA
 */
public class LifecycleProjectAdminStatusHandler implements IResourceLoaderStatusHandler {

	public boolean checkStatus(HttpServletRequest request, HttpServletResponse response) {
		URI requestUri = URI.create(request.getRequestURI());
		String scheme = requestUri.getScheme();
		// send a redirect to equivalent frontside URL if 
		// 1. Frontside url is specified
		// 2. The frontside authority is different 
		String authority = requestUri.getAuthority();
		// A URI with no authority falls back to the Host header, so the frontside comparison still
		// has a value to test.
		if (authority == null) {
			authority = request.getHeader("Host");
		}
		String path = requestUri.getPath();
		String query = requestUri.getQuery();		
		String fragment = requestUri.getFragment();
		boolean redirect = false;
			
		if (ConfigurationState.INSTANCE.getCurrentState().equals(ConfigurationState.State.FINALIZATION_NEEDED)) {
			String setupPath = "/admin/setup";
			// This is a prefix match, so sub-paths of /admin/setup pass through unchanged, while
			// the error page below needs an exact match.
			if (!requestUri.getPath().startsWith(setupPath)) {
				path = setupPath;
				redirect = true;
			}
		} else if (ConfigurationState.INSTANCE.getCurrentState().equals(ConfigurationState.State.UNINITIALIZED)) {
			String errorPath = "/admin/web/error";
			if (!requestUri.getPath().equals(errorPath)) {
				path = errorPath;
				redirect = true;
			}
		} 
		
		String frontsideUrl = LpaPropertiesClient.getFrontsideUrl();
		// With no frontside URL configured, frontsideAuthority is null and the authority check is
		// skipped.
		String frontsideAuthority = frontsideUrl == null ? null : URI.create(frontsideUrl).getAuthority();
		// The comparison ignores case, so "Host:9443" against "host:9443" causes no redirect.
		if (authority != null && frontsideAuthority != null && !frontsideAuthority.toLowerCase().equals(authority.toLowerCase())) {
			authority = frontsideAuthority;
			redirect = true;
		}
		
		if (redirect) {
			try {
				// The scheme, query and fragment come from the original request; only the path or
				// authority can change.
				URI redirectUri = new URI(scheme, authority, path, query, fragment); 
				response.setStatus(307);
				response.setHeader("Location", redirectUri.toString());
				return true;
			} catch (URISyntaxException e) {
				// After logging, control falls through and the method returns false, so the
				// request is not redirected.
				LoggingConcerns.WEB.error(new Object[]{"Unexpected exception attempting to redirect a web request"});
			}
		} 
		return false;
	}

}
