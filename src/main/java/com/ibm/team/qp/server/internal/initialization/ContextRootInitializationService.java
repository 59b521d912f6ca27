/*
 * Publishes the server's public URI and relative root under the "context" entry, both read from a
 * ContextRoot wrapping the session's IAuditableServer service. The tag is a constant empty string.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.workitem.service.IAuditableServer;

import javax.servlet.http.HttpServletRequest;

public class ContextRootInitializationService implements IInitializationService {

    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        return ""; //$NON-NLS-1$
    }

    @Override
    public Data getInitializationData(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        JSONObject context = new JSONObject();
        // A new ContextRoot is built for each call from the session's service provider; nothing is
        // kept between requests.
        ContextRoot root = new ContextRoot(
                (IAuditableServer) sessionContext.getServiceProvider()
                .getService(IAuditableServer.class));
        
        context.put("publicUri",  root.getPublicUri());      
        context.put("root", root.getRelativeRoot());       
        return new Data("context", context); //$NON-NLS-1$
    }
}
