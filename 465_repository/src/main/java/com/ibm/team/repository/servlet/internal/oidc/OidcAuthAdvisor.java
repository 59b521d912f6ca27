/*
 * Chooses the authentication handler for an incoming request when OIDC mode is enabled. It returns
 * null when OIDC is off. It also returns null when identity assertion is configured, is possible
 * for the request's auth method, and yields a user id. Otherwise it hands back the registered
 * IOidcAuthHandler service.
 */
package com.ibm.team.repository.servlet.internal.oidc;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class OidcAuthAdvisor extends AbstractService implements IAuthAdvisor {

	@Override
	public IAuthHandler getAuthHandler(HttpServletRequest request) throws TeamServiceRegistryException {
		if (!AppModeUtil.isOidcEnabled()) {
			return null;
		}

		// Check if request should use identity assertion for authentication
		if (TeamServletUtil.isIdentityAssertionConfigured()) {
			UserIdentityHelper.AuthType authMethod;

			try {
				authMethod = new UserIdentityHelper().getAuthMethod(request);
			} catch (ServletException e) {
				throw new RuntimeException("Unable to determine authMethod");
			}
			// Both checks must pass. A request where assertion is possible but no user id is found
			// still falls through to the OIDC handler.
			if (TeamServletUtil.isIdentityAssertionPossible(request, authMethod) && TeamServletUtil.getIdentityAssertionUserId(request) != null) {
				// The request should use identity assertion, so do not return a handler
				return null;
			}
		}
		
		// The cast relies on the registered IOidcAuthHandler service also implementing
		// IAuthHandler.
		return (IAuthHandler)getService(IOidcAuthHandler.class);
	}

}
