/*
 * Checks whether the current request's user may act under a named role, and throws
 * `PermissionDeniedException` when not. `assertPermission` passes a null message to
 * `assertPermissionWithMessage`. That method lets JazzGuests through at once and otherwise checks
 * role membership in the current `TeamServiceContext`. `shouldEnablePermission` reads a boolean
 * configuration property and is separate from the checks.
 */
package com.ibm.team.repository.service.internal.permission;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PermissionService extends AbstractService implements IPermissionService {
    private static final String NLS_PERFORM_THE_OPERATION = "_NoId.PermissionService.PerformTheOperation"; //$NON-NLS-1$
    private static final String NLS_UNKNOWN_USER = "_NoId.PermissionService.UnknownUser"; //$NON-NLS-1$
    private static final String NLS_USER_IS_NOT_AUTHORIZED_TO_PERFORM_THE_OPERATION = "_NoId.PermissionService.UserIsNotAuthorizedToPerformTheOperation"; //$NON-NLS-1$
    
    private static final Logger LOGGER = Logger.getLogger(PermissionService.class);

    static {
        LOGGER.setLevel(Level.INFO);
    }

    public boolean shouldEnablePermission() {
    	boolean enablePermission = getBooleanConfigProperty("enable.permission"); //$NON-NLS-1$
    	return enablePermission;
    }
    
	public void assertPermission(String roleName) throws PermissionDeniedException {
		assertPermissionWithMessage(roleName, null);
	}
	
	/**
	 * `roleName` must not be null, because `equals` is called on it.
	 */
	public void assertPermissionWithMessage(String roleName, String message)	throws PermissionDeniedException {
		// a user always has the JazzGuests role
		if (roleName.equals("JazzGuests")) return; //$NON-NLS-1$
		 
		// check against the J2EE roles
		assertPermissionUsingJ2EERoles(roleName, message);
	}
    
    private boolean isImpersonatingUser() {
    	TeamServiceContext ctx = TeamServiceContext.getCurrent();
    	return ctx.isImpersonatingUser();
    }
    
    /**
     * The admin is the authenticated contributor whose item id equals `Contributor.ADMIN_UUID`.
     */
    private boolean isAdmin() {
    	IContributorHandle handle = getAuthenticatedContributor();
    	return handle.getItemId().equals(Contributor.ADMIN_UUID);
    }
    
    private boolean isAdminRole(String role) {
    	return role.equals("JazzAdmins"); //$NON-NLS-1$
    }
    
    /**
     * A missing user id and a null message both fall back to localized text. For example, with no
     * user id and no message, the text binds the unknown-user string, the perform-the-operation
     * string and the role.
     */
    private String constructPermissionDeniedExceptionMessage(String roleName, String message) {
    	String userId = getLoggedInContributorUserId();
    	if (userId == null) {
    		userId = Messages.getClientString(NLS_UNKNOWN_USER);
    	}
    	
		if (message == null) {
			message = Messages.getClientString(NLS_PERFORM_THE_OPERATION);
		}

    	String errorMessage = NLS.bind(Messages
				.getClientString(NLS_USER_IS_NOT_AUTHORIZED_TO_PERFORM_THE_OPERATION), 
				userId,
				new Object[] {
						message, roleName
				});
    	
		return errorMessage;
    }
    
    /**
     * Fallbacks run only when the user lacks the role, and each fallback returns early in this
     * order: impersonation, then the admin contributor, then JazzAdmins membership.
     */
    private void assertPermissionUsingJ2EERoles(String roleName, String message) throws PermissionDeniedException {
    	ITeamServiceContext teamContext = getContext();
		boolean isInRole = teamContext.isUserInRole(roleName);
		if (!isInRole) {
			if (isImpersonatingUser()) { // impersonation is allowed
				return;
			}
			
			if (isAdmin()) {
				return;
			}
			
			// A JazzAdmins member asking for "JazzUsers" passes here. A check for "JazzAdmins"
			// itself skips this fallback and throws unless an earlier check passed.
			if (!isAdminRole(roleName) && teamContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
				return; // admins pass any check that is not for the admin role
			}
			
			String errorMessage = constructPermissionDeniedExceptionMessage(roleName, message);
			throw new PermissionDeniedException(errorMessage);
		}
    }
    
    private ITeamServiceContext getContext() {
    	return TeamServiceContext.getCurrent();
    }
    
    private String getLoggedInContributorUserId() {
    	return getContext().getUserid();
    }
}
