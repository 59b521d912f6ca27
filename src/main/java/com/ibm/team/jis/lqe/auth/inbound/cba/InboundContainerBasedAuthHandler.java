/*
 * Authenticates requests through the servlet container using HTTP Basic credentials. getPrincipal
 * decodes the Authorization header and logs the user in through the container if the request has
 * no principal yet. It then builds a CbaPrincipal holding those of the two fixed roles the
 * container confirms. A cookie named lqe.authIdentifier that carries the logout marker makes
 * getPrincipal refuse any credentials. The same cookie makes respondWithChallenge expire it while
 * it sends a 401 Basic challenge.
 */
package com.ibm.team.jis.lqe.auth.inbound.cba;

import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;

public class InboundContainerBasedAuthHandler implements IInboundAuthHandler {
	
	private static Log logger = LogFactory.getLog(InboundContainerBasedAuthHandler.class);
	
    /**
     * Roles are checked one at a time in getPrincipal, so a CbaPrincipal can only ever hold a
     * subset of these two.
     */
    private static final String[] allRoles = new String[]{"JazzUsers", "JazzAdmins"};
	/**
	 * Cookie value that marks a pending logout; while lqe.authIdentifier carries it, getPrincipal
	 * returns null and respondWithChallenge deletes the cookie.
	 */
	public static final String LOGOUT_REQUESTED = "lqe.auth.inbound.cba.logoutRequested";
	
	@Override
	public void handleCallback(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Not used
		return;
	}

	@Override
	public void respondWithChallenge(HttpServletRequest req, HttpServletResponse res) throws IOException {
        Cookie logMeOutCookie = null; 
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if ("lqe.authIdentifier".equals(c.getName())) {
                    logMeOutCookie = c;
                    break;
                }
            }
        }
		
        // The status and header are set whether or not the logout cookie is present, so the client
        // is always asked for Basic credentials again.
        res.setStatus(401);
        res.setHeader("WWW-Authenticate", "Basic");
        if (logMeOutCookie != null && LOGOUT_REQUESTED.equals(logMeOutCookie.getValue())) {
            // An empty value with max age 0 tells the browser to drop the cookie, so a later
            // request with credentials is no longer refused by getPrincipal.
            logMeOutCookie.setValue("");
            logMeOutCookie.setMaxAge(0);
        	res.addCookie(logMeOutCookie);
        }
	}

	@Override
	public IExtendedPrincipal getPrincipal(HttpServletRequest req) {
        //Invoke a login if the Authorization header is set
        String authzHeader = req.getHeader("Authorization");
        if (authzHeader != null) {
            //Check our cookie and logout if requested
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (Cookie c : cookies) {
                    // A logout is pending, so even valid credentials are ignored and the caller
                    // falls back to a challenge.
                    if ("lqe.authIdentifier".equals(c.getName()) && LOGOUT_REQUESTED.equals(c.getValue())) {
                        return null;
                    }
                }
            }

            String[] usernameAndPassword = getUserIdAndPasswordFromBasicAuthHeader(authzHeader);
            // A decoded value with no colon splits into a single element and is treated as if no
            // credentials were sent.
            if (usernameAndPassword != null && usernameAndPassword.length == 2) {
                try {
                    //Perform the login if necessary
                	if (req.getUserPrincipal() == null) {
                		req.login(usernameAndPassword[0], usernameAndPassword[1]);
                	}
                	
                	// Collect the Jazz roles of the authenticated user
                	List<String> rolesForUser = new ArrayList<String>();
                	// Boolean.parseBoolean is false for a missing property, so the container is
                	// asked unless the property is "true" in any case, which grants every role.
                	boolean disableRoleCheck = Boolean.parseBoolean(System.getProperty("lqe.cba.roleCheckDisabled"));
                	for (String role : allRoles) {
                		if (disableRoleCheck || req.isUserInRole(role)) {
                			rolesForUser.add(role);
                		}
                	}
                	
                	return new CbaPrincipal(usernameAndPassword[0], rolesForUser.toArray(new String[rolesForUser.size()]));
                } catch (ServletException e) {
                	// Invalid username password was used or some other exception
                	return null;
                }
            }
        }
        
        return null;
	}
	
    private static String[] getUserIdAndPasswordFromBasicAuthHeader(String auth) {
        StringTokenizer st = new StringTokenizer(auth);
        // The scheme match ignores case; any other scheme, or a missing credential token, ends in
        // null.
        if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("basic")) {
            if (st.hasMoreTokens()) {
            	try {
            		// The limit of 2 in the split keeps later colons in the password, so
            		// "alice:pa:ss" becomes ["alice", "pa:ss"].
            		String authz = new String(Base64.decodeBase64(st.nextToken()), Consts.UTF_8);
            		// Only the first colon separates the user id from the password
                	return authz.split(":", 2);
            	} catch (Exception ex) {
            		//Not a valid Basic auth header
            		logger.warn(Messages.getServerString("InboundContainerBasedAuthHandler.exceptionDecodingAuthHeader"));
            		// The stack trace is logged only at debug level, after which the method
            		// returns null.
            		logger.debug("", ex);
            	}
            }
        }
        return null;
    }

}
