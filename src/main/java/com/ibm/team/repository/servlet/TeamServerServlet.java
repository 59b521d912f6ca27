/*
 * Maps the user behind each servlet request to a contributor UUID and enforces the admin-access
 * and archived-user rules. getUserId takes the id from the superclass or, if identity assertion is
 * allowed, from a request header. getContributor turns that id into a UUID, or null to reject the
 * login. It falls back to the default admin UUID for JazzAdmins members when no contributor is
 * found or the contributor service is absent. A null or empty id maps to the guest UUID. init logs
 * warnings when admin access or identity assertion is enabled.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.servlet.internal.Messages;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamServerServlet extends AbstractTeamServerServlet {

    private final static String ALLOWING_ADMIN_ACCESS = "TeamServerServlet.AllowingAdminAccess"; //$NON-NLS-1$
	private final static String ALLOWING_IDENTITY_ASSERTION = "TeamServerServlet.AllowingIdentityAssertion"; //$NON-NLS-1$
	private final static String AUTHENTICATION_WITH_ARCHIVED_USER = "TeamServerServlet.AuthenticationWithArchivedUser"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;
	private static final Log LOGGER = LogFactory.getLog(TeamServerServlet.class);    

	@Override
    protected UUID getContributor(ITeamServiceContext teamServiceContext, String userId)
			throws TeamRepositoryException {
		if (teamServiceContext == null) {
			throw new IllegalArgumentException("teamServiceContext must not be null"); //$NON-NLS-1$
		}
        String message;
		IInternalContributorService contribService = getInternalContributorService();
		UUID uuid;
        // Set true only when a lookup found a contributor, so the archived check below calls the
        // service only in that case, which also guarantees contribService is non-null there.
        boolean userExists = false;
        if (userId != null && userId.length() != 0) {
			if (contribService != null) {
				uuid = contribService.fetchContributorItemIdByUserId(userId);
                userExists = uuid != null;
				// An unknown user outside the admin role falls through with a null uuid, which
				// leads to the warning below and a null result.
				if (uuid == null && teamServiceContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
					// User is unknown but in the admin role, fail over to the default admin uuid
					uuid = Contributor.ADMIN_UUID;
					message = NLS.bind(Messages.getServerString("TeamServerServlet.UserMissingFailoverToAdmin"), new Object[] { userId, //$NON-NLS-1$
							"ADMIN" }); //$NON-NLS-1$
	                LOGGER.trace(message);
					return uuid;
				}
			} else {
				// Database is down, allow user in the admin role to log in via the default admin uuid
				if (teamServiceContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
					uuid = Contributor.ADMIN_UUID;
					message = NLS.bind(Messages.getServerString("TeamServerServlet.DbDownFailoverToAdmin"), new Object[] { userId, //$NON-NLS-1$
							"ADMIN" }); //$NON-NLS-1$
					LOGGER.trace(message);
					return uuid;
				}
				// With no service and no admin role the result is null, and the warning below is
				// skipped because contribService is null.
				uuid = null;
            }
			if (uuid == null && contribService != null) {
				message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"), //$NON-NLS-1$
						new Object[] {userId});
				LOGGER.warn(message);
			}
		} else {
			uuid = Contributor.GUEST_UUID;
        }        
        // Reject Login if the user is archived
		boolean isArchived = userExists && contribService.fetchIsArchived(userId);
        if (isArchived) {
            message = NLS.bind(Messages.getServerString(AUTHENTICATION_WITH_ARCHIVED_USER), new Object[] {userId});
            LOGGER.warn(message);
        	return null;
        }
         
		// Only a UUID found by lookup reaches this with the admin value; the failover branches
		// above return before this check.
		if (Contributor.ADMIN_UUID.equals(uuid)) {
		    boolean adminAccessAllowed = isAdminAccessAllowed();
			if (!adminAccessAllowed) {
				return null;
			}
		}
		return uuid;
    }

    @Override
    protected String getUserId(HttpServletRequest request) {
        // A superclass-supplied id takes precedence; the header is read only when that returns
        // null.
        String userId = super.getUserId(request);
        if (userId != null) {
            return userId;
        }
        boolean identityAssertionAllowed = isIdentityAssertionAllowed();
        if (identityAssertionAllowed) {
            // Only null is treated as absent, so an empty header value is returned as an empty id,
            // which getContributor maps to the guest UUID.
            userId = request.getHeader("X-com-ibm-team-userid");        //$NON-NLS-1$
            if (userId != null) {
                return userId;
            }
        }
        return null;
    }
    
    @Override
    public void init() {
        super.init();
        // Runs once per servlet initialization, after the superclass setup.
        logSecuritySettings();
    }
    
    private void logSecuritySettings() {
    	// Log warning messages to explicitly indicate that requesting and container authenticated users may map to a predefined default administration user.
        String message;
        boolean adminAccessAllowed = isAdminAccessAllowed();
        if (adminAccessAllowed) {
            message = Messages.getServerString(ALLOWING_ADMIN_ACCESS);
            LOGGER.warn(message);
        }
        boolean idenityAssertionAllowed = isIdentityAssertionAllowed();
        if (idenityAssertionAllowed) {
            message = Messages.getServerString(ALLOWING_IDENTITY_ASSERTION);
            LOGGER.warn(message);
        }
    }
    
}
