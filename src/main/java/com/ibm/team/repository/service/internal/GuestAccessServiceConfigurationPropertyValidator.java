/*
 * Validates guest access configuration when guest access is enabled and the external user registry
 * service is supplied. The configured guest user must exist in that registry and must not hold the
 * JazzAdmins role. Errors are returned keyed by property name, so an empty map means the
 * properties passed. Both registry calls run as admin inside TeamServiceContext.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class GuestAccessServiceConfigurationPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
    /**
     * Message keys resolved through Messages.getClientString when building the error statuses.
     */
    private static final String GUEST_USER_HAS_ADMIN_ROLE_MSG = "GuestAccessService.GuestUserHasAdminRole";
    private static final String GUEST_USER_DOES_NOT_EXIST_MSG = "GuestAccessService.GuestUserDoesNotExist";

    private static final Log LOGGER = LogFactory.getLog(GuestAccessServiceConfigurationPropertyValidator.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.
     * service.internal.AbstractRepositoryConfigurationPropertyValidator
     * #validateProperties(java.util.Map, boolean)
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository
     * .service.internal.AbstractRepositoryConfigurationPropertyValidator
     * #validateProperties(java.util.Map, boolean, Map<String, Object>)
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast,
            Map<String, Object> services) {
        // Final so the anonymous runnable below can add the admin-role error to it.
        final Map<String, IStatus> results = new HashMap<String, IStatus>();

        Boolean enabled = (Boolean)properties.get("guest.access.enabled");
        
        if (enabled) {
            final IExternalUserRegistryService extUserRegService = (IExternalUserRegistryService)services.get(IExternalUserRegistryService.class.getName());
            // Without a registry service in the services map, no check runs and the result stays
            // empty.
            if (extUserRegService != null) {
                final String userId = (String)properties.get("guest.access.userId");
                FetchUserDTO userDTO = null;
                // A null user id skips the fetch, so userDTO stays null and the does-not-exist
                // error is reported below.
                if (userId != null) {
                    // If there is a guest user identified, make sure there is a user by that name
                    // in external user registry service.
                    try {
                        userDTO = TeamServiceContext.runAsAdmin(new ITransactionRunnable<FetchUserDTO>() {
                            public FetchUserDTO run() throws TeamRepositoryException {
                                return extUserRegService.fetchUser2(userId);
                            }
                        });
                    } catch (TeamRepositoryException ex) {
                        // Swallowing the exception leaves userDTO null, so a lookup failure is
                        // reported to the caller as a missing guest user.
                        LOGGER.error("Error fetching the external user from external user registry service.  Since the user cannot be validated, guest access will be disabled", ex);
                    }
                }

                // Only a user found in the registry reaches the admin-role check, so each call
                // yields at most one error, and both kinds are stored under guest.access.userId.
                if (userDTO == null) {
                    results.put("guest.access.userId", createError(Messages.getClientString(GUEST_USER_DOES_NOT_EXIST_MSG)));
                } else {
                    try {
                        // The runnable's return value is ignored; the membership check reports
                        // through the results map instead.
                        TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
                            public TeamRepositoryException run() throws TeamRepositoryException {
                                if (extUserRegService.isMember(userId, "JazzAdmins")) {
                                    // If the guest user has a jazz admins role, we can't allow it!
                                    results.put("guest.access.userId", createError(Messages.getClientString(GUEST_USER_HAS_ADMIN_ROLE_MSG)));
                                }
                                return null;
                            }
                        });
                    } catch (TeamRepositoryException ex) {
                        // A failed membership check is only logged, so the guest user passes
                        // validation with no error.
                        LOGGER.error("Error checking to see if the designated guest access user has JazzAdmins role.", ex);
                    }
                }
            }
        }
        return results;
    }
}
