/*
 * Answers a GET with the calling user's id and roles. It first checks that the request accepts
 * application/x-www-form-urlencoded in UTF-8, then reads the user identity from the request. The
 * roles are joined with commas, and the id and role string are passed to writeAuthResponse.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.internal.service.auth.IUserRoles;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;

import java.io.IOException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Returns the calling user's id and roles.
 */
public class UserRoles extends AuthBase implements IUserRoles {

    /**
     * @see com.ibm.team.repository.service.AbstractService#perform_GET(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The media type and charset are checked before the identity lookup, so an unacceptable
        // request gets an error response and nothing else.
        if (!ServletRequestUtil.isMimeTypeAcceptable(request, "application/x-www-form-urlencoded", null)) { //$NON-NLS-1$
            unacceptableMedia(request, response, "application/x-www-form-urlencoded"); //$NON-NLS-1$
            return;
        }
        if (!ServletRequestUtil.isCharsetAcceptable(request, "UTF-8")) { //$NON-NLS-1$
         unacceptableCharset(request, response, "UTF-8"); //$NON-NLS-1$
         return;
        }
        UserIdentity userIdentity = null;
        try {
            // A failed identity lookup becomes a server error response.
            userIdentity = UserIdentityHelper.getUserIdentity(request);
        } catch (ServletException e) {
            serverError(request, response, e);
            return;
        }
        Set<String> roles = userIdentity.getRoles();
        String roleStr = null;
        // Null or empty roles leave the string null. A set {"a","b"} gives "a,b" in the set's
        // iteration order.
        if (roles != null && roles.size() > 0) {
            StringBuffer buf = new StringBuffer(129);
            for (String role : roles) {
               if (buf.length() > 0) {
                  buf.append(',');
               }
               buf.append(role);
            }
            roleStr = buf.toString();
        }
        writeAuthResponse(response, null, userIdentity.getUserId(), null, null, roleStr, true);
    }

    @Override
    protected Log getLogger() {
        return _logger;
    }

    private static final Log _logger = LogFactory.getLog(UserRoles.class);
}
