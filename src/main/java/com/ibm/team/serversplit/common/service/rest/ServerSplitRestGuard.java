/*
 * Guards server split REST requests, letting through only those that the inherited
 * isRequestAllowed accepts. An allowed request is audited as a success and goes on. A refused
 * request with no remote user is redirected to the identity page to log in. A refused request from
 * a logged-in user is audited as a failure and rejected with 403. The audit service is looked up
 * in the OSGi registry on every use, and a failed lookup or an IOException becomes a 500
 * RestException.
 */
package com.ibm.team.serversplit.common.service.rest;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.audit.IAuditService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.rest.JazzAdminsGuard;
import com.ibm.team.repository.service.rest.JazzAdminsOrDebugGuard;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ServerSplitRestGuard extends JazzAdminsOrDebugGuard
{
    private static final String NLS_accessDenied = "JazzAdminsGuard.accessDenied";

    private static final String NLS_auditRestMessage = "JazzAdminsGuard.auditRestMessage";

    /**
     * Loads the messages for JazzAdminsGuard, so the two keys above resolve against that class's
     * strings.
     */
    private static Messages messages = Messages.getMessages(JazzAdminsGuard.class);

    @Override
    public boolean guard(RestRequest req, RestResponse res) throws RestException {
        String auditId;

        try {
            // The audit id is the simple class name of the servlet serving the request, for
            // example "FooServlet" for a servlet class com.x.FooServlet.
            auditId = req.getServlet().getClass().getSimpleName();
            // allowed for jazz admins or in debug mode
            if (!isRequestAllowed(req)) {
                // With no remote user the caller is not logged in, so it is sent to authenticate
                // instead of being refused, and no audit entry is written.
                if (req.getRemoteUser() == null) {
                    redirectToAuthenticate(req,res);
                    return false;
                }
                else {
                    // The denial is logged before the exception is thrown, because throwing would
                    // skip any logging placed after it.
                    getAuditService().log(auditId, false, messages.getClientString(NLS_auditRestMessage),
                            req.getMethod(), req.getRequestURI());
                    throw new RestException(HttpServletResponse.SC_FORBIDDEN, messages.getClientString(NLS_accessDenied));
                }
            }
            else {
                getAuditService().log(auditId, true, messages.getClientString(NLS_auditRestMessage), req.getMethod(),
                        req.getRequestURI());
                return true;
            }
        }
        catch (IOException e) {
            // Only the redirect throws IOException here, so a failed redirect is reported as 500.
            throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
        }
        
    }

    public void redirectToAuthenticate(RestRequest req, RestResponse res) throws RestException, IOException {
        String redirectTo  = req.getRequestURI().toString();
        String baseUrl = TeamServiceContext.getCurrent().getRequestRepositoryURL();
        // Appends the request URI unchanged as redirectPath, so a base "B" and a URI "/x" give
        // "B/authenticated/identity?redirectPath=/x".
        res.sendRedirect(baseUrl + "/authenticated/identity?redirectPath=" + redirectTo);
    }

    
    /**
     * Looks the service up on every call instead of caching it; a registry failure becomes a 500
     * RestException.
     */
    private IAuditService getAuditService() throws RestException {
        try {
            return OsgiServicesManager.INSTANCE.getServiceByClass(IAuditService.class);
        }
        catch (TeamServiceRegistryException e) {
            throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
        }
    }
}
