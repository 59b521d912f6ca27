/*
 * Publishes the authenticated user's name under the "user" entry and uses that same name as the
 * tag, so the tag changes whenever a different user makes the request.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;

import javax.servlet.http.HttpServletRequest;

public class UserInitializationService implements IInitializationService {

    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        return request.getRemoteUser();
    }

    @Override
    public Data getInitializationData(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        JSONObject value = new JSONObject();
        // In the servlet API, getRemoteUser returns null when the request is not authenticated.
        value.put("username", request.getRemoteUser()); //$NON-NLS-1$
        return new Data("user", value); //$NON-NLS-1$
    }
    
}
