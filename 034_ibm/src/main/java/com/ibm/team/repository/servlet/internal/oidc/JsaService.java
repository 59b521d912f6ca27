/*
 * Serves GET and POST requests by passing them to a JSA helper, and releases the signed-in
 * contributor's license leases when that helper reports a sign-out. The helper is built once, on
 * the first request, from the current servlet context. This service is registered as its sign-out
 * action, and an optional session length is read from configuration. Later requests reuse the same
 * helper. Both request methods call init before touching the helper, so that order must be kept.
 */
package com.ibm.team.repository.servlet.internal.oidc;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.IJsaHelper;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.auth.sdk.ISignoutAction;
import com.ibm.team.integration.auth.sdk.JsaHelperBuilder;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsaService extends TeamRawService implements IJsaService, ISignoutAction {
	private static final String SSO_SESSION_TIMEOUT = "server.sso.sessiontimeout"; //$NON-NLS-1$
	/**
	 * Volatile so that the double-checked locking in init hands other threads a helper only once
	 * it is fully built. It is null until a build succeeds.
	 */
	private volatile IJsaHelper helper;
	/**
	 * Private monitor used only by init, so no outside code can hold it and stall helper creation.
	 */
	private final Object lock = new Object();

	private static final Log LOG = LogFactory.getLog(JsaService.class);

	@Override
	protected void activate() {
		super.activate();
	}

	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		init();
		helper.doPost(request, response);
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		init();
		helper.doGet(request, response);
	}

	private void init() {
		// Reads the volatile field once into a local, so the common path after creation costs a
		// single volatile read.
		IJsaHelper _helper = helper;
		if (_helper == null) {
			synchronized (lock) {
				// Read again under the lock because another thread may have built the helper while
				// this one was waiting.
				_helper = helper;
				if (_helper == null) {
					JsaHelperBuilder jsaBuilder = new JsaHelperBuilder(
							TeamServiceContext.getCurrent().getHttpServlet().getServletContext());
					jsaBuilder.setSignoutAction(this);
					// When the property is unset the value is null, and the builder's own session
					// length is kept.
					Long sessionTimeout = getLongConfigProperty(SSO_SESSION_TIMEOUT);
					if (sessionTimeout != null) {
						jsaBuilder.setSessionLength(sessionTimeout.longValue());
					}
					try {
						helper = _helper = jsaBuilder.build();
					} catch (AuthenticatorException e) {
						// The field stays null on failure, so the next request tries the build
						// again. The caller gets an unchecked exception that wraps the cause.
						helper = null;
						throw new RuntimeException("Failed to create JSA Helper", e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * The helper calls this back because init registered it. The principal and request arguments
	 * are not used; leases are released for whoever getAuthenticatedContributor returns in the
	 * current context.
	 */
	public void signoutAction(IJsaPrincipal jsaPrincipal, HttpServletRequest request) {
		LOG.debug("Terminating leases..."); //$NON-NLS-1$
		terminateLeases();
		LOG.debug("Lease terminated"); //$NON-NLS-1$
	}

	/**
	 * Releases the licenses of the authenticated contributor, if there is one;
	 * otherwise no licenses are released.
	 */
	private void terminateLeases() {
		ILicenseAdminService2 licenseAdminService =
				(ILicenseAdminService2) getService(ILicenseAdminService2.class.getName());
		// Without the license admin service nothing can be released, so sign-out goes on quietly.
		if (licenseAdminService == null) {
			return;
		}

		try {
			IContributorHandle contributorHandle = getAuthenticatedContributor();
			if (contributorHandle != null) {
				LOG.debug(NLS.bind(
						"perform_POST was called with an authenticated user, itemId={0}, so the licenses will be released.", //$NON-NLS-1$
						contributorHandle.getItemId()));
				licenseAdminService.terminateLeases(contributorHandle);
			} else {
				LOG.debug("perform_POST was not called with an authenticated user, so no licenses will be released."); //$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {

			// The failure is only logged at debug level, so an error here does not disturb
			// sign-out.
			LOG.debug("An error occurred while trying to release licenses.", e); //$NON-NLS-1$
		}
	}
}
