/*
 * Maps an authenticated request to a contributor id for the team server. getUserId takes the user
 * id from the base servlet or, when identity assertion is enabled, from a request header.
 * getContributor turns that id into a contributor UUID: guests get the guest id, and users in the
 * JazzAdmins role get the admin id when the contributor service is missing or does not know them.
 * It also refuses archived users and clears the admin id when admin access is off. Failover
 * warnings are logged at most once per user id, using a list shared by all requests, and init
 * warns at startup about each relaxed security setting.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.servlet.internal.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamServerServlet extends AbstractTeamServerServlet {

    private static final String ALLOWING_ADMIN_ACCESS = "TeamServerServlet.AllowingAdminAccess"; //$NON-NLS-1$

    private static final String ALLOWING_IDENTITY_ASSERTION = "TeamServerServlet.AllowingIdentityAssertion"; //$NON-NLS-1$

    private static final String AUTHENTICATION_WITH_ARCHIVED_USER = "TeamServerServlet.AuthenticationWithArchivedUser"; //$NON-NLS-1$

    private static final long serialVersionUID = 1L;

    private static final Log LOGGER = LogFactory.getLog(TeamServerServlet.class);

    /**
     * Holds the user ids whose failover warning has already been logged. It is shared across
     * requests and guarded by synchronizing on the list itself.
     */
    private final List<String> loggedUserIds = new ArrayList<String>();

    /**
     * Returns true exactly once per distinct user id, because the first call records the id and
     * later calls for it return false. The check and the add happen under one lock, so two
     * concurrent requests for the same id cannot both get true.
     */
    private boolean shouldLogAuthWarningForUserId(final String userId) {
        synchronized (loggedUserIds) {
            final boolean unseen = !loggedUserIds.contains(userId);
            if (unseen) {
                loggedUserIds.add(userId);
            }
            return unseen;
        }
    }

    protected UUID getContributor(ITeamServiceContext teamServiceContext, String userId)
            throws TeamRepositoryException {
        UUID uuid;

        if (teamServiceContext == null) {
            throw new IllegalArgumentException("teamServiceContext must not be null"); //$NON-NLS-1$
        }

        // May be null, and the code then treats the database as unavailable.
        final IInternalContributorService contribService = getInternalContributorService();
        // Set only when the contributor service found the user. It gates the archived check below,
        // so guests, failover admins and unknown users never reach fetchIsArchived.
        boolean userExists = false; // true if user is in our database.

        if (userId == null || userId.length() == 0) { // no userId means we are
                                                      // guest
            uuid = Contributor.GUEST_UUID;
        } else {
            // We have a user now. Is the contributor service available?
            if (contribService == null) {
                // If not, we may have a DB issue
                // If we know that userId is a Jazz admin, let it through.
                if (teamServiceContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
                    uuid = Contributor.ADMIN_UUID;
                    final String message = NLS.bind(Messages
                            .getServerString("TeamServerServlet.DbDownFailoverToAdmin"), //$NON-NLS-1$
                            new Object[] { userId, "ADMIN" }); //$NON-NLS-1$
                    // Only the first failover for this user id is logged, so the message does not
                    // repeat on every request.
                    if (shouldLogAuthWarningForUserId(userId)) {
                        LOGGER.warn(message);
                    }
                    return uuid;
                }
                // Not an admin
                uuid = null;
            } else {
                // Yes, contributor service is ready
                uuid = contribService.fetchContributorItemIdByUserId(userId);
                userExists = (uuid != null);
                // If the user isn't in the DB, let it through only if known to
                // be admin
                if (uuid == null) {
                    if (teamServiceContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
                        uuid = Contributor.ADMIN_UUID;
                        final String message = NLS
                                .bind(
                                        Messages
                                                .getServerString("TeamServerServlet.UserMissingFailoverToAdmin"), //$NON-NLS-1$
                                        new Object[] { userId, "ADMIN" }); //$NON-NLS-1$
                        if (shouldLogAuthWarningForUserId(userId)) {
                            LOGGER.warn(message);
                        }
                        return uuid;
                    }
                }
            }
            // Couldn't make the case for admin
            if (uuid == null && contribService != null) {
                // Reached only when the service was present but returned no id. With the service
                // missing, a non-admin gets null and no warning is logged.
                final String message = NLS.bind(Messages
                        .getServerString("TeamServerServlet.AuthenticatedButNotFound"), //$NON-NLS-1$
                        new Object[] { userId });
                LOGGER.warn(message);
            }
        }

        // See if the user is archived. If so, do not allow login
        final boolean isArchived = (userExists && contribService.fetchIsArchived(userId));
        // A found user who is archived gets null. When userExists is false the lookup is skipped,
        // so contribService is never dereferenced here while it is null.
        if (isArchived) { // abort login
            final String message = NLS.bind(Messages
                    .getServerString(AUTHENTICATION_WITH_ARCHIVED_USER), new Object[] { userId });
            LOGGER.warn(message);
            return null;
        }
        // A UUID equal to the admin id that reaches this point becomes null when admin access is
        // disabled. The two failover paths above return before this check.
        if (Contributor.ADMIN_UUID.equals(uuid)) {
            boolean adminAccessAllowed = isAdminAccessAllowed();
            if (!adminAccessAllowed)
                uuid = null;
        }
        return uuid;
    }

    /**
     * Prefers the id from the base servlet. The header is read only when that id is null and
     * identity assertion is enabled; otherwise the method returns null, which getContributor
     * treats as a guest.
     */
    protected String getUserId(HttpServletRequest request) {
        String userId = super.getUserId(request);
        if (userId != null)
            return userId;
        boolean identityAssertionAllowed = isIdentityAssertionAllowed();
        if (identityAssertionAllowed) {
            userId = request.getHeader("X-com-ibm-team-userid"); //$NON-NLS-1$
            if (userId != null)
                return userId;
        }
        return null;
    }

    public void init() {
        super.init();
        logSecuritySettings();
    }

    /**
     * Each relaxed setting that is on produces one warning at startup; nothing is logged when both
     * are off.
     */
    private void logSecuritySettings() {
        boolean adminAccessAllowed = isAdminAccessAllowed();
        if (adminAccessAllowed)
            LOGGER.warn(Messages.getServerString(ALLOWING_ADMIN_ACCESS));
        boolean idenityAssertionAllowed = isIdentityAssertionAllowed();
        if (idenityAssertionAllowed)
            LOGGER.warn(Messages.getServerString(ALLOWING_IDENTITY_ASSERTION));
    }
}
