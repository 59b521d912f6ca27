/*
 * Static helpers for JSP pages that check whether the current user holds an admin role, URL-encode
 * text, and produce localized version and build-ID strings. The version and build-ID methods read
 * a value from the servlet context and pass it as the only substitution to getString, which
 * resolves the message key for the requesting client.
 */
package com.ibm.team.integration.reporting.ui.tags;

import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class Functions {
    
    /**
     * True when the request's user is in either the JazzAdmins or the ReportManager role,
     * otherwise false.
     */
    public static boolean isAdminUser(PageContext pageContext) {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        if (request.isUserInRole("JazzAdmins") || request.isUserInRole("ReportManager")) {
            return true;
        }
        return false;
    }
    
    public static String getVersion(PageContext pageContext) {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String version = com.ibm.team.integration.reporting.common.utils.AppUtils.getVersion(request.getServletContext());
        String[] substitutions = { version };
        return getString(pageContext, "About_Version", substitutions);
    }
    
    /**
     * Uses form-style UTF-8 encoding, so spaces become "+", for example "a b" gives "a+b".
     */
    public static String encodeUriComponent(String userName) {
        String encodedUserName;
        try {
            encodedUserName = URLEncoder.encode(userName, "UTF-8");
            return encodedUserName;
        } catch (Exception e) {
        }

        // Reached when encoding throws, including on null input, so callers get an empty string
        // instead of an exception.
        return "";
    }

    public static String getBuildID(PageContext pageContext) {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String buildId = AppUtils.getBuildId(request.getServletContext());
        String[] substitutions = {buildId};
        return getString(pageContext, "About_BuildID", substitutions);
    }
    
    /**
     * Resolves the key with its substitutions through SGSMessages.getClientString, which is given
     * the current request.
     */
    private static String getString(PageContext pageContext, String key, String[] substitutions) {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        if (request == null) {
            SGSMessages.getString(key, substitutions);
        }
        return SGSMessages.getClientString(key, request, substitutions);
    }

}
