/*
 * Decides whether the current caller may act in a given role, using the role check of the current
 * team service context. The guests role always passes. A caller outside the role still passes when
 * impersonating, when authenticated as the built-in admin contributor, or when in the admin role
 * and the requested role is not the admin role itself. Anything else throws
 * PermissionDeniedException with a message naming the user, the operation and the role.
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
	private static final String NLS_PERFORM_THE_OPERATION = "_NoId.PermissionService.PerformTheOperation";			 //$NON-NLS-1$
	private static final String NLS_UNKNOWN_USER = "_NoId.PermissionService.UnknownUser"; //$NON-NLS-1$
	private static final String NLS_USER_IS_NOT_AUTHORIZED_TO_PERFORM_THE_OPERATION = "_NoId.PermissionService.UserIsNotAuthorizedToPerformTheOperation"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(PermissionService.class);

	static {
		// Sets this class's logger to INFO when the class loads.
		LOGGER.setLevel(Level.INFO);
	}

	public PermissionService() {
		super();
	}

	@Override
    public boolean shouldEnablePermission() {
        boolean enablePermission = getBooleanConfigProperty("enable.permission"); //$NON-NLS-1$
        return enablePermission;
    }

	public void assertPermission(String roleName) throws PermissionDeniedException {
		// With no description, the denial message uses the default operation text.
		assertPermissionWithMessage(roleName, null);
	}

	public void assertPermissionWithMessage(String roleName, String operationDescription) throws PermissionDeniedException {
		// roleName must not be null, since equals is called on it. The guests role returns before
		// any context lookup, so it passes even without a user.
		if (roleName.equals("JazzGuests")) { //$NON-NLS-1$
			return;
		}
		assertPermissionUsingJ2EERoles(roleName, operationDescription);
	}

	private boolean isImpersonatingUser(){
		TeamServiceContext context = TeamServiceContext.getCurrent();
		return context.isImpersonatingUser();
	}

	private boolean isAdmin(){
		IContributorHandle handle = getAuthenticatedContributor();
		// The built-in admin contributor, matched by its fixed item id, passes every role.
		return handle.getItemId().equals(Contributor.ADMIN_UUID);
	}


	private boolean isAdminRole(String roleName){
		return roleName.equals("JazzAdmins"); //$NON-NLS-1$
	}

	/*
	 * Constructs the message for PermissionDeniedException. If no user id
	 * is available for the current context, an NLS 'Unknown' user is used.
	 */
	private String constructPermissionDeniedExceptionMessage(final String roleName, final String operationDescription) {
        String contributorUserId = getLoggedInContributorUserId();
        if (contributorUserId == null) {
            // Without a user id on the context, the localized unknown-user text stands in for the
            // name.
            contributorUserId = Messages.getClientString(NLS_UNKNOWN_USER);
        }

        String newOperationDescription = operationDescription == null ? Messages.getClientString(NLS_PERFORM_THE_OPERATION)
                : operationDescription;

        String pattern = Messages.getClientString(NLS_USER_IS_NOT_AUTHORIZED_TO_PERFORM_THE_OPERATION);
        String message = NLS.bind(pattern, new Object[] { contributorUserId, newOperationDescription, roleName });

        return message;
    }

	/**
	 * The exceptions are tried in order: impersonation, then the built-in admin, then admin-role
	 * members for non-admin roles. For example, an admin-role member asking for the guests-free
	 * role "X" fails isUserInRole("X") but passes at the third check. Asking for the admin role
	 * itself, the same member would already pass the first check.
	 */
	private void assertPermissionUsingJ2EERoles(String roleName, String operationDescription) throws PermissionDeniedException {
        ITeamServiceContext context = getContext();
        boolean userInRole = context.isUserInRole(roleName);
        if (!userInRole) {
        	//allow impersonating as exception
        	if(isImpersonatingUser()){
        		return;
        	}
        	//admin is exception
        	if(isAdmin()){
        		return;
        	}
        	if(!isAdminRole(roleName) && context.isUserInRole("JazzAdmins")){ //$NON-NLS-1$
        		return;
        	}

			String message = constructPermissionDeniedExceptionMessage(roleName, operationDescription);
            throw new PermissionDeniedException(message);
        }
    }

    private ITeamServiceContext getContext()  {
        return TeamServiceContext.getCurrent();
    }

    /**
     * May return null; constructPermissionDeniedExceptionMessage handles that case.
     */
    private String getLoggedInContributorUserId() {
        return getContext().getUserid();
    }
}
