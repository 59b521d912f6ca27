package com.ibm.team.process.web.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.resource.IResourceLoaderStatusHandler;

/**
 * Redirects to the web root when no project area name is given, and
 * permanently redirects paths containing plus signs to their %20 form.
 */
public class ProjectAreaStatusHandler implements IResourceLoaderStatusHandler {
    private static final char SLASH = '/';
    private static final char QUESTION_MARK = '?';        
    private static final String PLUS = "+"; //$NON-NLS-1$
    private static final String redirectPath = "/web"; //$NON-NLS-1$

    public boolean checkStatus(HttpServletRequest req, HttpServletResponse resp) {

        String path = req.getPathInfo();

        // no project area name given
        if(path==null || path.equals("") || path.equals("/")){
            try {
                redirect(req, resp);
                return true;
            } catch (Exception e) {
                // the redirect failed, so report the request as not handled
                return false;
            }
        }

        // strip the leading slash off the project name
        if (path.charAt(0) == SLASH) {
            // Indexing is safe because null and empty paths have already returned above.
            path = path.substring(1);
        }

        // replace plus signs with %20 and redirect permanently
        if (path.indexOf(PLUS) != -1) {
            // The status and Location header are set by hand because sendRedirect would send a
            // 302, not a 301.
            resp.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);

            // The unstripped path info is used, so the leading slash stays: "/Team+A" becomes
            // "/Team%20A". The query string is appended as is.
            String redirectedURL = req.getContextPath() + req.getServletPath() + req.getPathInfo().replace(PLUS, "%20"); //$NON-NLS-1$
            if (req.getQueryString() != null) {
                redirectedURL += QUESTION_MARK + req.getQueryString();
            }
            resp.setHeader("Location", redirectedURL); //$NON-NLS-1$
            return true;
        }

        return false;
    }
    
    private void redirect(HttpServletRequest req, HttpServletResponse resp) throws Exception{
        resp.sendRedirect(req.getContextPath() + redirectPath);
    }
}
