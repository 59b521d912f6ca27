/*
 * Routes every external user registry operation to one of two backing services, chosen per call by
 * asking the server description service whether this server provides core integration services.
 * When it does, the call goes to the service registered under IJtsExternalUserRegistryService;
 * otherwise it goes to the compatibility service, with arguments, return values and exceptions
 * passed through unchanged. Three operations break this pattern: canSynchronizeUsers,
 * synchronizeUsers and getUserRegistry only reach the JTS-side service and throw
 * UnsupportedOperationException when the check fails, though synchronizeUsers and getUserRegistry
 * also let standalone servers through. No state is kept; services are looked up from the framework
 * on each call.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.user.registry.ICompatibilityExternalUserRegistryService;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;

/**
 * Implements both the client-facing registry interface and the provider interface, so
 * getUserRegistry sits beside the registry operations and is gated by the same server check.
 */
public class ExternalUserRegistryServiceDelegator extends AbstractService implements
        IExternalUserRegistryService, IUserRegistryProviderService
{

    /**
     * Each two-branch method below follows this shape: the server check and the service lookup run
     * on every call, so a change in what the server description service reports takes effect on
     * the next call. Neither branch adds checks of its own; null or invalid arguments reach the
     * chosen service as given.
     */
    public void addExternalUser(String userId, String password, String name, String emailAddress, String[] roles) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().addExternalUser(userId, password, name, emailAddress, roles);
        } else {
            getCompatibilityExternalUserRegistryService().addExternalUser(userId, password, name, emailAddress, roles);
        }
    }

    public void addToGroup(String userId, String groupName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().addToGroup(userId, groupName);
        } else {
            getCompatibilityExternalUserRegistryService().addToGroup(userId, groupName);
        }
    }

    public void changePassword(String userId, String oldPassword, String newPassword) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().changePassword(userId, oldPassword, newPassword);
        } else {
            getCompatibilityExternalUserRegistryService().changePassword(userId, oldPassword, newPassword);
        }
    }

    /**
     * Return values come straight back from the chosen service with no conversion or caching, so
     * two calls may be answered by different services if the server check changes between them.
     */
    public ExternalRegistryConfigurationDTO fetchExternalRegistryConfiguration() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().fetchExternalRegistryConfiguration();
        } else {
            return getCompatibilityExternalUserRegistryService().fetchExternalRegistryConfiguration();
        }
    }

    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().fetchGroupsForUser(userId);
        } else {
            return getCompatibilityExternalUserRegistryService().fetchGroupsForUser(userId);
        }
    }

    public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().fetchUser(userId);
        } else {
            return getCompatibilityExternalUserRegistryService().fetchUser(userId);
        }
    }

    public FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().fetchUser2(userId);
        } else {
            return getCompatibilityExternalUserRegistryService().fetchUser2(userId);
        }
    }

    public IExternalUser[] findUsersByAnyName(String userName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().findUsersByAnyName(userName);
        } else {
            return getCompatibilityExternalUserRegistryService().findUsersByAnyName(userName);
        }
    }

    public ExternalUsersDTO findUsersByAnyName2(String userName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().findUsersByAnyName2(userName);
        } else {
            return getCompatibilityExternalUserRegistryService().findUsersByAnyName2(userName);
        }
    }

    public IExternalUser[] findUsersByName(String userName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().findUsersByName(userName);
        } else {
            return getCompatibilityExternalUserRegistryService().findUsersByName(userName);
        }
    }

    public ExternalUsersDTO findUsersByName2(String userName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().findUsersByName2(userName);
        } else {
            return getCompatibilityExternalUserRegistryService().findUsersByName2(userName);
        }
    }

    /**
     * Unlike its neighbours this method declares no checked exception, so the compiler requires
     * that neither target method throws TeamRepositoryException either.
     */
    public String getExternalRegistryType() {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().getExternalRegistryType();
        } else {
            return getCompatibilityExternalUserRegistryService().getExternalRegistryType();
        }
    }

    public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().getMaxLimitForUserSearchQuery();
        } else {
            return getCompatibilityExternalUserRegistryService().getMaxLimitForUserSearchQuery();
        }
    }

    public boolean isExternalRegistryQueryable() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().isExternalRegistryQueryable();
        } else {
            return getCompatibilityExternalUserRegistryService().isExternalRegistryQueryable();
        }
    }

    public boolean isExternalRegistryWriteable() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().isExternalRegistryWriteable();
        } else {
            return getCompatibilityExternalUserRegistryService().isExternalRegistryWriteable();
        }
    }

    public boolean isMember(String userId, String groupName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().isMember(userId, groupName);
        } else {
            return getCompatibilityExternalUserRegistryService().isMember(userId, groupName);
        }
    }

    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().listAllReadOnlyAttributes();
        } else {
            return getCompatibilityExternalUserRegistryService().listAllReadOnlyAttributes();
        }
    }

    public String[] listApplicationGroups() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().listApplicationGroups();
        } else {
            return getCompatibilityExternalUserRegistryService().listApplicationGroups();
        }
    }

    public IExternalGroup[] listApplicationGroups2() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().listApplicationGroups2();
        } else {
            return getCompatibilityExternalUserRegistryService().listApplicationGroups2();
        }
    }

    public void removeExternalUser(String userId) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().removeExternalUser(userId);
        } else {
            getCompatibilityExternalUserRegistryService().removeExternalUser(userId);
        }
    }

    public void removeFromGroup(String userId, String groupName) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().removeFromGroup(userId, groupName);
        } else {
            getCompatibilityExternalUserRegistryService().removeFromGroup(userId, groupName);
        }
    }

    public void resetPassword(String userId, String[] emailAddresses) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().resetPassword(userId, emailAddresses);
        } else {
            getCompatibilityExternalUserRegistryService().resetPassword(userId, emailAddresses);
        }
    }

    /**
     * Has no compatibility branch: when this server does not provide core integration services the
     * call fails with UnsupportedOperationException instead of returning false, and a standalone
     * server is not exempted here as it is in synchronizeUsers.
     */
    public boolean canSynchronizeUsers() throws TeamRepositoryException {
        if (!isThisJazzTeamServer()) {
            String message = constructCanRunSyncUsersOnlyOnJazzTeamServer();
            throw new UnsupportedOperationException(message);
        }
        return getJtsExternalUserRegistryService().canSynchronizeUsers();
    }

    /**
     * Proceeds to the JTS-side service when either check passes. For example, a standalone server
     * that does not provide core integration services has isThisJazzTeamServer false and
     * isStandalone true, so the condition is false and synchronisation runs; a server where both
     * are false gets the exception instead.
     */
    public void synchronizeUsers() throws TeamRepositoryException {
        if (!isThisJazzTeamServer() && !isStandalone()) {
            String message = constructCanRunSyncUsersOnlyOnJazzTeamServer();
            throw new UnsupportedOperationException(message);
        }
        getJtsExternalUserRegistryService().synchronizeUsers();
    }

    public void updateExternalUser(String userId, String name, String emailAddress, String[] roles) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().updateExternalUser(userId, name, emailAddress, roles);
        } else {
            getCompatibilityExternalUserRegistryService().updateExternalUser(userId, name, emailAddress, roles);
        }
    }

    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().updateExternalUser2(userId, name, emailAddress);
        } else {
            getCompatibilityExternalUserRegistryService().updateExternalUser2(userId, name, emailAddress);
        }
    }

    public boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            return getJtsExternalUserRegistryService().validateUserCredentials(userId, password);
        } else {
            return getCompatibilityExternalUserRegistryService().validateUserCredentials(userId, password);
        }
    }

    public void disableAdminUser() throws TeamRepositoryException {
        if (isThisJazzTeamServer()) {
            getJtsExternalUserRegistryService().disableAdminUser();
        } else {
            getCompatibilityExternalUserRegistryService().disableAdminUser();
        }
    }

    /**
     * Hands out the provider registry only on a JTS or standalone server, the same gate as
     * synchronizeUsers, but with the generic CanRunActionOnlyOnJTS message rather than the
     * sync-specific one.
     */
    @Override
    public IUserRegistry getUserRegistry() throws TeamRepositoryException {
        if (!isThisJazzTeamServer() && !isStandalone()) {
            final String pattern = Messages.getClientString("ExternalUserRegistryService.CanRunActionOnlyOnJTS");
            String message = constructCanRunActionOnlyOnJazzTeamServer(pattern);
            throw new UnsupportedOperationException(message);
		}
		// Reached on a JTS or a standalone server; in both cases the registry comes from the
		// JTS-side service.
		return getJtsExternalUserRegistryService().getUserRegistry();
	}

    /**
     * Looked up on each call. Because && stops at the first false operand, the gated methods make
     * a second lookup through isStandalone only when isThisJazzTeamServer has returned false.
     */
    private IServerDescriptionService getServerDescriptionService() {
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }

    /**
     * Lookup of the JTS-side service; JtsExternalUserRegistryService in this package implements
     * this interface.
     */
    private IJtsExternalUserRegistryService getJtsExternalUserRegistryService() {
        return getService(IJtsExternalUserRegistryService.class);
    }

    /**
     * Lookup of the compatibility service used by every two-branch method when the server check
     * fails; the three JTS-only operations never call it.
     */
    private ICompatibilityExternalUserRegistryService getCompatibilityExternalUserRegistryService() {
        return getService(ICompatibilityExternalUserRegistryService.class);
    }

    /**
     * True when the server description service reports that this server provides core integration
     * services; this single answer picks the branch in every routing method.
     */
    private boolean isThisJazzTeamServer() {
        return getServerDescriptionService().providesCoreIntegrationServices();
    }
    
    /**
     * Consulted only by synchronizeUsers and getUserRegistry, and only after isThisJazzTeamServer
     * returned false.
     */
    private boolean isStandalone() {
        return getServerDescriptionService().isThisStandalone();
    }

    /**
     * Builds the sync-specific refusal message shared by canSynchronizeUsers and synchronizeUsers
     * by loading the CanRunSyncUsersOnlyOnJTS pattern and passing it to the common binder.
     */
    private String constructCanRunSyncUsersOnlyOnJazzTeamServer() {
        final String pattern = Messages.getClientString("ExternalUserRegistryService.CanRunSyncUsersOnlyOnJTS");
        String message = constructCanRunActionOnlyOnJazzTeamServer(pattern);
        return message;
    }

    /**
     * Binds the server property name com.ibm.team.repository.server.jts.url into the given
     * localized pattern, so the refusal names that property; the name itself is inserted, not any
     * value read from it.
     */
    private String constructCanRunActionOnlyOnJazzTeamServer(final String pattern) {
        String serverJtsURLProperty = "com.ibm.team.repository.server.jts.url";
        String message = NLS.bind(pattern, serverJtsURLProperty);
        return message;
    }

}
