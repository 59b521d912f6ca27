/*
 * Decides whether a request is routed to delegated authentication. It returns false when the
 * server-mode service reports isThisJazzTeamServer, and otherwise requires delegated
 * authentication to be switched on. With OIDC disabled, every request then qualifies. With OIDC
 * enabled, only OAuth 1 signed requests qualify, plus JAuth-authorized requests that are not REST
 * client connections.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;

import javax.servlet.http.HttpServletRequest;

public class DelegatedAuthAdvisor extends AbstractService implements IAuthAdvisor {

    public boolean shouldHandleRequest(HttpServletRequest request) {
        if (isJazzTeamServer()) {
            return false;
        }
        if (TeamServletUtil.useDelegatedAuthentication()) {
            if (!AppModeUtil.isOidcEnabled()) {
                return true;
            }
            // With OIDC enabled, a request that matches neither test falls through to the final
            // false.
            if (OAuthUtil.checkOAuth1Match(request) || (JAuthUtil.isJAuthAuthorization(JAuthUtil.getAuthHeaders(request)) && !JAuthUtil.isRestClientConnectionRequest(request))) {                return true;
            }
        }
        return false;
    }

    private boolean isJazzTeamServer() {
        IServerModeService serverModeService = getServiceModeService();
        return serverModeService.isThisJazzTeamServer();
    }

    private IServerModeService getServiceModeService() {
        return getService(IServerModeService.class);
    }
}
