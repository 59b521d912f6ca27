/*
 * Builds the "jazzhub" initialization entry. For the jazzhub.html page it fills the entry from a
 * JazzHubSupport built on the session's servlet context: navbar script and stylesheet locations,
 * the home location and a manage-app flag. Any other page gets an empty object under the same
 * name.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.server.internal.jazzhub.JazzHubSupport;

import javax.servlet.http.HttpServletRequest;

public class JazzHubInitializationService implements IInitializationService {

    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        // The tag is the same empty string for every page and user, so it never varies with the
        // request.
        return ""; //$NON-NLS-1$
    }

    @Override
    public Data getInitializationData(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        JSONObject result = new JSONObject();
        if (uri.equals("jazzhub.html")) { //$NON-NLS-1$
            JazzHubSupport jazzhub = new JazzHubSupport(request.getSession().getServletContext());
            result.put("js", jazzhub.getNavbarJsLocation()); //$NON-NLS-1$
            result.put("css", jazzhub.getNavbarCssLocation()); //$NON-NLS-1$
            result.put("jazzhub", jazzhub.getHomeLocation()); //$NON-NLS-1$
            // The flag is stored negated, so manageAppNotFound is true only when hasManageApp
            // reports false.
            result.put("manageAppNotFound", !jazzhub.hasManageApp()); //$NON-NLS-1$
        }
        return new Data("jazzhub", result); //$NON-NLS-1$
    }
}
