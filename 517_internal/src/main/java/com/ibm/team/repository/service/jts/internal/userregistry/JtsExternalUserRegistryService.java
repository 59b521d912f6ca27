/*
 * Implements the JTS-side registry service by forwarding every call to the service registered
 * under IExternalUserRegistryInternalService, which is looked up again on each call. Write
 * operations that change a user (add, group membership changes, password change and reset, removal
 * and updates) then notify an optional contributor callback with the user id through
 * touchContributor. Reads, synchronisation, disableAdminUser and getUserRegistry notify nobody.
 * The only state is that one callback field, set and cleared through registerContributorCallback
 * and unregisterContributorCallback; when no callback is held, writes skip the notification.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IContributorServiceCallback;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

public class JtsExternalUserRegistryService extends AbstractService implements IJtsExternalUserRegistryService
{

    /**
     * Holds at most one callback; null means notifications are skipped.
     */
    private IContributorServiceCallback contributorSvcCallback = null;

    /**
     * Replaces any callback registered before, so only the most recent registration is notified.
     */
    public void registerContributorCallback(IContributorServiceCallback callback)
    {
        this.contributorSvcCallback = callback;
    }

    /**
     * Clears the held callback, so later writes send no notification until another callback
     * registers.
     */
    public void unregisterContributorCallback(IContributorServiceCallback callback)
    {
        this.contributorSvcCallback = null;
    }

    /**
     * The callback is notified only after the internal service returns normally; if it throws, the
     * exception propagates and touchContributor is never reached, so a failed write triggers no
     * notification. The same order holds for every write below.
     */
    public void addExternalUser(String userId, String password, String name, String emailAddress, String[] roles) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().addExternalUser(userId, password, name, emailAddress, roles);
        touchContributor(userId);
    }

    /**
     * Group membership changes notify with the user id only; the group name is not passed to the
     * callback.
     */
    public void addToGroup(String userId, String groupName) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().addToGroup(userId, groupName);
        touchContributor(userId);
    }

    /**
     * userId is final because the anonymous runnable below captures it.
     */
    public void changePassword(final String userId, String oldPassword, String newPassword) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().changePassword(userId, oldPassword, newPassword);
        // Unlike the other writes, the notification after a password change runs through
        // TeamServiceContext.runAsAdmin rather than directly in the caller's context; the runnable
        // returns null because its type parameter is Void.
        TeamServiceContext.runAsAdmin(new ITransactionRunnable<Void>() {
            public Void run() throws TeamRepositoryException {
                touchContributor(userId);
                return null;
            }
        });
    }

    public void removeExternalUser(String userId) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().removeExternalUser(userId);
        touchContributor(userId);
    }

    public void removeFromGroup(String userId, String groupName) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().removeFromGroup(userId, groupName);
        touchContributor(userId);
    }

    public void resetPassword(String userId, String[] emailAddresses) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().resetPassword(userId, emailAddresses);
        touchContributor(userId);
    }

    public void updateExternalUser(String userId, String name, String emailAddress, String[] roles) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().updateExternalUser(userId, name, emailAddress, roles);
        touchContributor(userId);
    }

    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException {
        getExternalUserRegistryInternalService().updateExternalUser2(userId, name, emailAddress);
        touchContributor(userId);
    }

    /**
     * Returns whatever registry the internal service supplies; no notification and no server check
     * happen on this side.
     */
    public IUserRegistry getUserRegistry() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().getUserRegistry();
    }
    
    public boolean canSynchronizeUsers() throws TeamRepositoryException {
		return getExternalUserRegistryInternalService().canSynchronizeUsers();
	}

    /**
     * All read operations from here on return the internal service's answer as is, with no
     * notification, caching or translation.
     */
    public ExternalRegistryConfigurationDTO fetchExternalRegistryConfiguration() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().fetchExternalRegistryConfiguration();
    }

    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().fetchGroupsForUser(userId);
    }

    public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().fetchUser(userId);
    }

    public FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().fetchUser2(userId);
    }

    public IExternalUser[] findUsersByAnyName(String userName) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().findUsersByAnyName(userName);
    }

    public ExternalUsersDTO findUsersByAnyName2(String userName) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().findUsersByAnyName2(userName);
    }

    public IExternalUser[] findUsersByName(String userName) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().findUsersByName(userName);
    }

    public ExternalUsersDTO findUsersByName2(String userName) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().findUsersByName2(userName);
    }

    public String getExternalRegistryType() {
        return getExternalUserRegistryInternalService().getExternalRegistryType();
    }

    public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().getMaxLimitForUserSearchQuery();
    }

    public boolean isExternalRegistryQueryable() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().isExternalRegistryQueryable();
    }

    public boolean isExternalRegistryWriteable() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().isExternalRegistryWriteable();
    }

    public boolean isMember(String userId, String groupName) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().isMember(userId, groupName);
    }

    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().listAllReadOnlyAttributes();
    }

    public String[] listApplicationGroups() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().listApplicationGroups();
    }

    public IExternalGroup[] listApplicationGroups2() throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().listApplicationGroups2();
    }

    /**
     * Forwarded without any contributor notification, like the reads and disableAdminUser.
     */
    public void synchronizeUsers() throws TeamRepositoryException {
        getExternalUserRegistryInternalService().synchronizeUsers();
    }

    public boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException {
        return getExternalUserRegistryInternalService().validateUserCredentials(userId, password);
    }

    public void disableAdminUser() throws TeamRepositoryException {
        getExternalUserRegistryInternalService().disableAdminUser();
    }

    /**
     * Does nothing when no callback is registered; otherwise passes the user id on unchanged,
     * including after removeExternalUser, when the user has just been removed.
     */
    private void touchContributor(final String userId)
    {
        if (this.contributorSvcCallback != null) {
            this.contributorSvcCallback.touchContributor(userId);
        }
    }

    /**
     * Looked up on every use, so no reference to the internal service is kept between calls.
     */
    private IExternalUserRegistryInternalService getExternalUserRegistryInternalService() {
        return getService(IExternalUserRegistryInternalService.class);
    }


}
