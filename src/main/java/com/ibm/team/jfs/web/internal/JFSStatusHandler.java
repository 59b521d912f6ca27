/*
 * Checks a request's path info and, if it contains '+', sends a 301 redirect to the same path with
 * every '+' turned into %20, keeping any query string. It returns true only when it has set the
 * redirect; otherwise it returns false and leaves the response untouched.
 */
package com.ibm.team.jfs.web.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.resource.IResourceLoaderStatusHandler;

/**
 * Status handler for JFS that permanently redirects requests whose path info
 * contains '+' to the same path with '+' replaced by %20.
 */
@SuppressWarnings("deprecation")
public class JFSStatusHandler implements IResourceLoaderStatusHandler {

    private static final char SLASH = '/';
    private static final char QUESTION_MARK = '?';
    private static final String PLUS = "+";

    @Override
    public boolean checkStatus(HttpServletRequest request, HttpServletResponse response) {
        String projectAreaName = request.getPathInfo();
        // Null, empty or bare "/" paths have nothing to rewrite.
        if (projectAreaName == null || projectAreaName.equals("") || projectAreaName.equals("/")) {
            return false;
        }
        // The leading slash is stripped only for the test; the redirect is built from the
        // unmodified path info.
        if (projectAreaName.charAt(0) == SLASH) {
            projectAreaName = projectAreaName.substring(1);
        }
        if (projectAreaName.indexOf(PLUS) != -1) {
            response.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
            // Example: context "/jazz", servlet "/web", path "/My+Area" gives
            // "/jazz/web/My%20Area".
            String redirectedURL = request.getContextPath() + request.getServletPath() + request.getPathInfo().replace(PLUS, "%20");
            if (request.getQueryString() != null) {
                redirectedURL += QUESTION_MARK + request.getQueryString();
            }
            response.setHeader("Location", redirectedURL);
            return true;
        }
        return false;
    }
}
