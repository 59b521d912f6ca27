/*
 * Sends a permanent redirect for any request that carries extra path info, pointing it back to the
 * bare servlet path with the query string kept; returns true once the redirect is set.
 */
package com.ibm.team.process.web.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.resource.IResourceLoaderStatusHandler;

public class ProjectAreasStatusHandler implements IResourceLoaderStatusHandler {
    private static final char QUESTION_MARK = '?';    

    public boolean checkStatus(HttpServletRequest req, HttpServletResponse resp) {
        String path = req.getPathInfo();

        // any path after the servlet path is redirected back to the servlet path
        if (path != null) {
            // Setting status and header by hand gives a 301, since sendRedirect would send a
            // temporary 302.
            resp.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
            String redirectedURL = req.getContextPath()+req.getServletPath();
            
            if (req.getQueryString() != null){
                redirectedURL += QUESTION_MARK + req.getQueryString();
            }
                
            resp.setHeader("Location", redirectedURL); //$NON-NLS-1$            
            return true;
        }
        
        // Null path info means the request already targets the servlet path, so nothing is done.
        return false;
    }
}
