/*
 * Handles GET requests by forwarding: URIs starting with cmd/ go to the matching _cmd/ path, and
 * all other URIs go to the same path under /WEB-INF. A ServletException raised while forwarding is
 * rethrown as an IOException.
 */
package com.ibm.team.repository.web.jts;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminService extends TeamRawService implements IAdminService {
    private static final String PREFIX = "/WEB-INF";

    private static final String ADMIN_CMD_PREFIX = "cmd/";

    private static final String ADMIN_CMD_ALIAS = "_cmd/";

    @Override
    public void perform_GET(String theURI, HttpServletRequest theRequest, HttpServletResponse theResponse) throws IOException{

        try{
            // A null URI skips this check and is served from /WEB-INF.
            if (theURI != null && theURI.startsWith(ADMIN_CMD_PREFIX)) {
                // Command requests are forwarded to their alias path
                String cmdAliasPath = theRequest.getPathInfo().replace(ADMIN_CMD_PREFIX, ADMIN_CMD_ALIAS);
                // The rewrite works on the path info rather than theURI and replaces every cmd/ in
                // it, so /cmd/status becomes /_cmd/status.
                RequestDispatcher dispatcher = theRequest.getRequestDispatcher(cmdAliasPath);
                dispatcher.forward(theRequest, theResponse);
            } else {
                // Only this branch stores PREFIX as a request attribute, where the forwarded
                // target can read it.
                theRequest.setAttribute("PREFIX", PREFIX);
                RequestDispatcher dispatcher = theRequest.getRequestDispatcher(PREFIX + theRequest.getPathInfo());
                dispatcher.forward(theRequest, theResponse);
            }
        }catch (ServletException e){
            throw new IOException(e);
        }
    }
}
