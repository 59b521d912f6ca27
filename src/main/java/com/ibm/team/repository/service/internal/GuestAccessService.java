/*
 * Supplies guest access by reading the enabled flag, guest user id and password from service
 * configuration. It turns an unauthenticated HTTP request into one that carries the guest
 * identity. The guest's contributor is looked up by user id, its groups are fetched from the
 * external user registry as admin, and both are wrapped into a DelegatedHttpRequest. Callers get
 * null back whenever no guest identity is applied.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class GuestAccessService extends AbstractService implements
        IGuestAccessService {
    private Log LOGGER = LogFactory.getLog(GuestAccessService.class);

    public boolean isGuestAccessEnabled() {
        return getBooleanConfigProperty("guest.access.enabled");
    }
    
    public String getGuestUserId() {
        return getStringConfigProperty("guest.access.userId");
    }

    public String getGuestPassword() {
        return getStringConfigProperty("guest.access.password");
    }

    private IInternalContributorService internalContributorService() {
        return (IInternalContributorService)getService(IInternalContributorService.class);
    }
    
    private IExternalUserRegistryService externalUserRegistryService() {
        return (IExternalUserRegistryService)getService(IExternalUserRegistryService.class);
    }

    /**
     * Returns null if the request already has a remote user, if no contributor matches the guest
     * user id, or if either lookup throws; failures are logged and not rethrown.
     */
    public HttpServletRequest handleGuestUserAuthentication(HttpServletRequest originalRequest) {
        HttpServletRequest newRequest = null;
        if (originalRequest.getRemoteUser() == null) {
            // User not yet identified.
            final String userId = getGuestUserId();
            final IInternalContributorService contribService = internalContributorService();
            final IExternalUserRegistryService extUserRegSvc = externalUserRegistryService();
            Set<String> inRoles = new HashSet<String>();
            
            UUID contrib = null;
            try {
                // A missing contributor and a fetch error both leave contrib null, which skips the
                // role lookup below.
                contrib = contribService.fetchContributorItemIdByUserId(userId);
            } catch (TeamRepositoryException ex) {
                LOGGER.error(NLS.bind("An error occured fetching the guest user \"{0}\" from the repository.  Guest access will be disabled", userId), ex);
            }
            
            if (contrib != null) {
                // There is a contributor matching the guest user id.
                try {
                    // The registry's group fetch runs as admin, since the request has no
                    // authenticated user yet.
                    String[] fetchedRoles = TeamServiceContext.runAsAdmin(new ITransactionRunnable<String[]>() {
                        public String[] run() throws TeamRepositoryException {
                            return extUserRegSvc.fetchGroupsForUser(userId);
                        }
                    });
                    
                    // Copying into a HashSet drops duplicate group names; for example, groups {A,
                    // B, A} yield identity roles {A, B}.
                    for (String role : fetchedRoles) {
                        inRoles.add(role);
                    }
                    UserIdentity identity = new UserIdentity(userId, inRoles);
                    // The new request pairs the original request with the guest identity built
                    // above.
                    newRequest = new DelegatedHttpRequest(originalRequest, identity);
                } catch (TeamRepositoryException ex) {
                    LOGGER.error(NLS.bind("An error occured fetching the roles for the guest user \"{0}\" from the external user registry.  Guest access will be disabled.", userId), ex);
                }
                
            }
        }
        return newRequest;
    }

}
