package com.ibm.team.repository.servlet.internal.oidc;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Chooses whether OIDC authentication takes a request.
 */
public class OidcAuthAdvisor extends AbstractService implements IAuthAdvisor {

	/**
	 * The request is handled when OIDC is enabled, unless identity assertion is
	 * configured, possible for this request and supplies a user id.
	 */
	@Override
	public boolean shouldHandleRequest(HttpServletRequest request) {
		if (!AppModeUtil.isOidcEnabled()) {
			return false;
		}
		if (TeamServletUtil.isIdentityAssertionConfigured()) {
			UserIdentityHelper.AuthType authMethod;
			try {
				authMethod = new UserIdentityHelper().getAuthMethod(request);
			} catch (ServletException e) {
				// If the auth method cannot be read, the request fails instead of falling back to
				// OIDC.
				throw new RuntimeException("Unable to determine authMethod");
			}
			if (TeamServletUtil.isIdentityAssertionPossible(request, authMethod)) {
				String userIdentityID = TeamServletUtil.getIdentityAssertionUserId(request);
				if (userIdentityID != null) {
					// request is left to identity assertion
					return false;
				}
			}
		}
		return true;
	}
}
