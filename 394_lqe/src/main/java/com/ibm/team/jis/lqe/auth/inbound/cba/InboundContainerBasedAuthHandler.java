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

public class InboundContainerBasedAuthHandler implements IInboundAuthHandler {

	private static Log logger = LogFactory.getLog(InboundContainerBasedAuthHandler.class);
	/**
	 * Only these two roles are probed with isUserInRole. Any other container role never reaches
	 * the principal.
	 */
	private static final String[] allRoles = new String[] { "JazzUsers", "JazzAdmins" }; //$NON-NLS-1$ //$NON-NLS-2$

	public static final String LOGOUT_REQUESTED = "lqe.auth.inbound.cba.logoutRequested"; //$NON-NLS-1$

	@Override
	public void respondWithChallenge(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Check cookie for lqe.authIdentifier and value
        Cookie lqeAuthIdentifierCookie = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if ("lqe.authIdentifier".equals(cookie.getName())) { //$NON-NLS-1$
                    lqeAuthIdentifierCookie = cookie;
                    break;
                }
            }
        }

		// A 401 with a Basic challenge asks the client to send credentials again.
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setHeader("WWW-Authenticate", "Basic"); //$NON-NLS-1$  //$NON-NLS-2$

        // Purge cookie when logout is requested
        if (lqeAuthIdentifierCookie != null && LOGOUT_REQUESTED.equals(lqeAuthIdentifierCookie.getValue())) {
            lqeAuthIdentifierCookie.setValue(""); //$NON-NLS-1$
            // Expire cookie
            lqeAuthIdentifierCookie.setMaxAge(0);
            response.addCookie(lqeAuthIdentifierCookie);
        }
    }

	@Override
	public IExtendedPrincipal getPrincipal(HttpServletRequest request) {
		// check for basic auth signature
		String basicAuthSignature = request.getHeader("Authorization"); //$NON-NLS-1$
		if (basicAuthSignature != null) {

            // Check cookie for lqe.authIdentifier and logout value
            // If logout has been requested, ignore basic auth header
            Cookie[] cookies = request.getCookies();
            // While the logout marker is set, the request stays unauthenticated even with a
            // well-formed header, so resent Basic credentials are ignored.
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if ("lqe.authIdentifier".equals(cookie.getName()) && LOGOUT_REQUESTED.equals(cookie.getValue())) { //$NON-NLS-1$
                        return null;
                    }
                }
            }

			String[] userIdAndPassword = getUserIdAndPasswordFromBasicAuthHeader(basicAuthSignature);
			// A decoded value without ':' splits into a single element and is treated as having no
			// credentials.
			if (userIdAndPassword != null && userIdAndPassword.length == 2) {
				try {
					// only log in if the container has no authenticated user yet
					if (request.getUserPrincipal() == null) {
						// now login the user
						request.login(userIdAndPassword[0], userIdAndPassword[1]);
					}
					// Roles are read from the container after login and limited to allRoles.
					List<String> roleList = new ArrayList<String>();
					for (String role : allRoles) {
						if (request.isUserInRole(role)) {
							roleList.add(role);
						}
					}
					CbaPrincipal cbaPrincipal = new CbaPrincipal(userIdAndPassword[0], roleList.toArray(new String[roleList.size()]));
					return cbaPrincipal;
				} catch (ServletException e) {
					//unable to log the user in. Return null to indicate we cannot get a principal
				}
			}
		}
		return null;
	}

	@Override
	public void handleCallback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// nothing to do on callback
	}

	private static String[] getUserIdAndPasswordFromBasicAuthHeader(String authHeader) {
		// Expects "Basic <base64>" split on whitespace. Any other scheme, or a missing second
		// token, returns null.
		StringTokenizer st = new StringTokenizer(authHeader);
		if (st.hasMoreTokens()) {
			String basic = st.nextToken();
			// We only handle Basic authentication
			if (basic.equalsIgnoreCase("basic")) { //$NON-NLS-1$
				if (st.hasMoreTokens()) {
					String credentials = st.nextToken();
					try {
						// For example, "user:pa:ss" decodes and splits into "user" and "pa:ss".
						String userPass = new String(Base64.decodeBase64(credentials), "UTF-8"); //$NON-NLS-1$
						// the password itself may contain ':'
						return userPass.split(":", 2); //$NON-NLS-1$
					} catch (Exception e) {
						// a malformed header is logged and treated as having no credentials
						logger.warn(Messages.getServerString("InboundContainerBasedAuthHandler.exceptionDecodingAuthHeader"), //$NON-NLS-1$
								e);
					}
				}
			}
		}
		return null;
	}

}
