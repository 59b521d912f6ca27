/*
 * Answers GET requests by forwarding them to the same path info under /WEB-INF. For example,
 * /page.html is dispatched to /WEB-INF/page.html.
 */
package com.ibm.team.repository.web.jts;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomSetupService extends TeamRawService implements ICustomSetupService {
    /**
     * Under servlet rules, content below /WEB-INF cannot be requested directly and is reached only
     * through a server-side forward.
     */
    private static final String PREFIX = "/WEB-INF";

    @Override
    public void perform_GET(String theURI, HttpServletRequest theRequest, HttpServletResponse theResponse) throws IOException{
        try{
            RequestDispatcher dispatcher = theRequest.getRequestDispatcher(PREFIX + theRequest.getPathInfo());
            dispatcher.forward(theRequest, theResponse);
        }catch (ServletException e){
            // The ServletException is wrapped because perform_GET declares only IOException.
            throw new IOException(e);
        }
    }
}
