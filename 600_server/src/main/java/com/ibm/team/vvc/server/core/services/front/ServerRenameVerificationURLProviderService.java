/*
 * Guards the base rename-verification service: until the front-side application URL is available
 * from the system request context's ConfigService, every request gets a 412 error, and after that
 * the base class handles it.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.jfs.app.util.renameurlprovider.BaseRenameVerificationURLProviderService;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public final class ServerRenameVerificationURLProviderService extends
		BaseRenameVerificationURLProviderService {

	/**
	 * Returns null when there is no system context or no ConfigService; service uses that null to
	 * refuse requests.
	 */
	public String getFrontingAppHomeUrl() {
		RequestContext context;
		ConfigService config;
		if ((context = RequestContextFactory.getSystemContext()) != null
				&& (config =context.getConfigService()) != null) {
			return config.getAppFrontSideUrl();
		}
		return null;
	}

	@Override
	public boolean service(String method, HttpRequest request, HttpResponse response) throws IOException {
		if (getFrontingAppHomeUrl() == null) {
			// Application URL is not yet set! We cannot verify a URL rename
			// without the application URL!
			setError(response,
					HttpServletResponse.SC_PRECONDITION_FAILED, "The server is not configured."); //$NON-NLS-1$
			return true;
		}
		return super.service(method, request, response);
	}

}
