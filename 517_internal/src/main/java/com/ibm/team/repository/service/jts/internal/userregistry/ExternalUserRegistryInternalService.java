/*
 * Exposes the server's external user registry to callers. On activation it picks a registry
 * provider, either from the configured type or by probing each known provider, and on first use it
 * gets that provider's IUserRegistry and caches it under a lock. Read methods let callers query
 * themselves and require an admin audit for anyone else. Write methods first require a writable
 * registry, then an admin audit, then guard the ADMIN and GUEST ids before delegating to the
 * registry. Password reset gets a new password from the registry and mails it, and user
 * synchronization runs on a separate thread as ADMIN; activate must run before other calls, since
 * it alone sets the provider.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnmodifiableUserRegistryException;
import com.ibm.team.repository.common.model.ExternalGroup;
import com.ibm.team.repository.common.model.ExternalGroupToRoleMapping;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.util.ThreadHelper;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryInternalService extends AbstractService implements IExternalUserRegistryInternalService {

	/**
	 * Message keys passed to Messages.getServerString or getClientString; the shown text comes
	 * from the message catalog, not from these key strings.
	 */
	private static final String NLS_AUTO_DETECTING_REGISTRY_TYPE = "ExternalUserRegistryService.AutoDetectingRegistryType";

	private static final String NLS_CANNOT_MODIFY_OTHER_USERS_PASSWORD = "ExternalUserRegistryService.CannotModifyOtherUsersPassword";

	private static final String NLS_CANNOT_UPDATE_GLOBAL_USER = "ExternalUserRegistryService.CannotUpdateGlobalUser";
	
	private static final String NLS_FAILED_TO_GET_REGISTRY_PROVIDER = "ExternalUserRegistryService.FailedToGetRegistryProvider";
	
	private static final String NLS_GENERATED_PASSWORD = "ExternalUserRegistryService.GeneratedPassword";
	
	private static final String NLS_REGISTRY_ACCESS_DENIED = "ExternalUserRegistryService.RegistryAccessDenied2";
	
	private static final String NLS_REGISTRY_COULD_NOT_BE_DETECTED = "ExternalUserRegistryService.RegistryCouldNotBeDetected";

	private static final String NLS_REGISTRY_DOES_NOT_SUPPORT_WRITE_OPERATIONS = "ExternalUserRegistryService.RegistryDoesNotSupportWriteOperations";

	private static final String NLS_REGISTRY_PROVIDER_FAILED_DURING_DETECTION = "ExternalUserRegistryService.RegistryProviderFailedDuringDetection";

	private static final String NLS_ERROR_DURING_SYNC = "ExternalUserRegistryService.errorRunningSync";

	/**
	 * Values of the registry type property: DETECT, or an unset property, makes activate probe
	 * each provider, and UNSUPPORTED is the type used when no provider detects a registry.
	 */
	private static final String REGISTRY_TYPE_DETECT = "DETECT";
	private static final String REGISTRY_TYPE_UNSUPPORTED = "UNSUPPORTED";

	/**
	 * Read in activate to choose the provider and read again in checkWriteable for its error
	 * message; that second read is the raw property, so the message may show null or DETECT rather
	 * than the type actually in use.
	 */
	public static final String PROPERTY_REGISTRY_TYPE = "user.registry.type"; //$NON-NLS-1$
	/**
	 * Dedicated log category; resetPassword writes each generated password to it at debug level,
	 * so its output is controlled apart from LOGGER's category.
	 */
	private static final Log RESET_PW_LOG = LogFactory.getLog("com.ibm.team.repository.service.jts.internal.userregistry.ExternalUserRegistryInternalService.resetPasswords"); 
	/**
	 * Created in activate and stopped and cleared in deactivate; supplies the provider descriptors
	 * to probe and the provider for a given type.
	 */
	private UserRegistryProviderRegistry registry;

	/**
	 * Provider chosen in activate; registry calls reach it either through internalGetUserRegistry
	 * or directly, as in getUserRegistry and the synchronization methods.
	 */
	private IUserRegistryProvider provider;

	/**
	 * Cached result of provider.getRegistry(), filled lazily by internalGetUserRegistry under the
	 * instance lock and reset to null by deactivate.
	 */
	private IUserRegistry userRegistry;
	
	private IPermissionService permissionService;
	
	/**
	 * Type string actually used for the provider (configured, detected or UNSUPPORTED); returned
	 * by getExternalRegistryType and null after deactivate.
	 */
	private String userRegistryType;
	
	private static final JazzLog LOGGER = JazzLog.getLog(ExternalUserRegistryInternalService.class);
	
	
	/**
	 * Builds fresh model objects for the four fixed application groups on every call, each with a
	 * localized description; fetchExternalRegistryConfiguration and listApplicationGroups2 add
	 * these new objects to their results.
	 */
	private List<ExternalGroup> createExternalGroups() {
		List<ExternalGroup> groups = new ArrayList<ExternalGroup>(4);
		groups.add(createExternalGroup("JazzAdmins", //$NON-NLS-1$
				Messages.getClientString("_NoId.ExternalUserRegistryService.JazzAdmins")));  //$NON-NLS-1$
		groups.add(createExternalGroup("JazzGuests", //$NON-NLS-1$
				Messages.getClientString("_NoId.ExternalUserRegistryService.JazzGuests")));  //$NON-NLS-1$
		groups.add(createExternalGroup("JazzUsers", //$NON-NLS-1$
				Messages.getClientString("_NoId.ExternalUserRegistryService.JazzUsers")));  //$NON-NLS-1$
		groups.add(createExternalGroup("JazzProjectAdmins", //$NON-NLS-1$
				Messages.getClientString("_NoId.ExternalUserRegistryService.JazzProjectAdmins"))); //$NON-NLS-1$
		return groups;
	}

	/**
	 * Only the name and description are set on the new group; nothing else is filled in.
	 */
	private static ExternalGroup createExternalGroup(String groupName,
			String groupDescription) {
		ExternalGroup externalGroup = RepositoryFactory.eINSTANCE.createExternalGroup();
		externalGroup.setName(groupName);
		externalGroup.setDescription(groupDescription);
		return externalGroup;
	}
	/**
	 * Returned by findUsersByName and findUsersByAnyName when the registry returns null, so those
	 * two methods do not return null.
	 */
	private static final IExternalUser[] EMPTY_USERS = new IExternalUser[0];

	/**
	 * @see com.ibm.team.repository.service.AbstractService#activate()
	 */
	@Override
	protected void activate() {
		super.activate();
		// Looked up once per activation and used by every admin audit in assertJazzAdmins.
		permissionService = (IPermissionService) getService(IPermissionService.class);
		
		
        // A new provider registry is created on each activation; deactivate stops it.
        registry = new UserRegistryProviderRegistry();

        // A configured type other than DETECT skips probing and goes straight to getProvider
        // below.
        String registryType = getStringConfigProperty(PROPERTY_REGISTRY_TYPE); 

        // only need to detect the registry type automatically if it was not set or is set to DETECT
        if (registryType == null || registryType.equalsIgnoreCase(REGISTRY_TYPE_DETECT)) {

            Log log = getLog();

            log.debug(Messages.getServerString(NLS_AUTO_DETECTING_REGISTRY_TYPE));

            List<String> descriptors = registry.getDescriptors();

            // Descriptors are probed in the order getDescriptors returns them and the first whose
            // provider reports isRegistryDetected wins; for example, if the second of three
            // detects, the third is never probed.
            for (String descriptor : descriptors) {
                try {

                    IUserRegistryProvider locProvider = registry.getProvider(descriptor);
                    if (locProvider.isRegistryDetected()) {
                        registryType = descriptor;
                        break;
                    }

                } catch (Throwable e) {
                    // Any failure from a provider, Errors included, is only logged at debug and
                    // the loop moves on to the next descriptor, so one provider that throws does
                    // not end detection.
                    String pattern = Messages.getServerString(NLS_REGISTRY_PROVIDER_FAILED_DURING_DETECTION);
                    String error = NLS.bind(pattern, descriptor);
                    log.debug(error, e);
                }
            }

            // we still couldn't determine the registry type, so set it to unsupported
            if (registryType == null || registryType.equalsIgnoreCase(REGISTRY_TYPE_DETECT)) {
                // When no provider detected a registry, UNSUPPORTED becomes the type passed to
                // getProvider below and reported by getExternalRegistryType.
                registryType = REGISTRY_TYPE_UNSUPPORTED;
                String pattern = Messages.getServerString(NLS_REGISTRY_COULD_NOT_BE_DETECTED);
                String message = NLS.bind(pattern, registryType);
                log.debug(message);
            }
        }
        
        try {
        	// Assigned before the lookup, so the field holds the chosen type even if getProvider
        	// then fails.
        	userRegistryType = registryType;
 
            this.provider = registry.getProvider(registryType);

        } catch (Throwable e) {
            // Any failure getting the provider aborts activation with a RuntimeException whose
            // message names the property, not the type value that was tried.
            String pattern = Messages.getServerString(NLS_FAILED_TO_GET_REGISTRY_PROVIDER);
            String message = NLS.bind(pattern, PROPERTY_REGISTRY_TYPE);
            throw new RuntimeException(message, e);
        }
        
        LOGGER.debug("Using user registry of type \"{0}\"",  //$NON-NLS-1$
        		userRegistryType);
	}

	/**
	 * @see com.ibm.team.repository.service.AbstractService#deactivate()
	 */
	@Override
	protected void deactivate() {
        
        // Stops the provider registry and clears all per-activation state, so a later activate
        // starts with fresh detection and a newly fetched registry.
        if ( this.registry != null ) {
            this.registry.stop();
            this.registry = null;
        }
        
        this.provider = null;
        this.userRegistry = null;
        this.userRegistryType = null;
        super.deactivate();
	}
	
	/**
	 * Returns the cached registry, fetching it from the provider on the first call; the null check
	 * and assignment share the instance lock, so concurrent first callers make only one
	 * getRegistry call, while the final read happens after the lock is released.
	 */
	private IUserRegistry internalGetUserRegistry() throws TeamRepositoryException {

        synchronized (this) {
            if (userRegistry == null) {
                this.userRegistry = this.provider.getRegistry();
                LOGGER.debug("Using user registry implementation {0}",  //$NON-NLS-1$
                        this.userRegistry.getClass().getName());
            }
        }

	    return userRegistry;
	}
	
	/**
	 * @see com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService#fetchExternalRegistryConfiguration()
	 */
	@Override
	public ExternalRegistryConfigurationDTO fetchExternalRegistryConfiguration()
			throws TeamRepositoryException {
		// A registry that is not queryable yields a fixed DTO: not writable, search limit -1, only
		// the four application groups, and no read-only attributes or role mappings; the registry
		// is asked nothing further.
		boolean isQueryable = isExternalRegistryQueryable();
		if (!isQueryable) {
			ExternalRegistryConfigurationDTO externalRegistryConfigurationDTO = 
				RepositoryFactory.eINSTANCE.createExternalRegistryConfigurationDTO();
			externalRegistryConfigurationDTO.setQueryable(false);
			externalRegistryConfigurationDTO.setWritable(false);
			externalRegistryConfigurationDTO.setMaxLimitForUserSearchQuery(-1);
			externalRegistryConfigurationDTO.getGroups().addAll(createExternalGroups());
			return externalRegistryConfigurationDTO;
		}
		boolean isWritable = isExternalRegistryWriteable();
		
		// get the read-only properties
		String[] readOnlyAttributesArray = listAllReadOnlyAttributes();
		
		List<String> readOnlyAttributes = null;
		
		// A null attribute array from the registry becomes an empty list, so the addAll below
		// always receives a collection.
		if (readOnlyAttributesArray != null) {
			readOnlyAttributes = new ArrayList<String>(readOnlyAttributesArray.length);
			for (String value : readOnlyAttributesArray) {
				readOnlyAttributes.add(value);
			}
		} else {
			readOnlyAttributes = Collections.emptyList();
		}
					
		int maxLimitForUserSearchQuery = getMaxLimitForUserSearchQuery();
		
		List<ExternalGroup> externalGroups = createExternalGroups();
		ExternalRegistryConfigurationDTO externalRegistryConfigurationDTO = 
			RepositoryFactory.eINSTANCE.createExternalRegistryConfigurationDTO();
		externalRegistryConfigurationDTO.setQueryable(isQueryable);
		externalRegistryConfigurationDTO.setWritable(isWritable);
		externalRegistryConfigurationDTO.setMaxLimitForUserSearchQuery(maxLimitForUserSearchQuery);
		externalRegistryConfigurationDTO.getReadOnlyUserAttributes().addAll(readOnlyAttributes);
		externalRegistryConfigurationDTO.getGroups().addAll(externalGroups);
		// The registry maps each group name to a set of role names, and each entry becomes one
		// mapping; for example {grp=[r1, r2]} yields one mapping with group grp and roles r1 and
		// r2, while a null or empty map adds none.
		Map<String, Set<String>> registryRoleMapping = internalGetUserRegistry().getFullGroupNameToRoleMapping();
		//Transforming Map into a List of GroupToRoleMapping
		if (registryRoleMapping != null && registryRoleMapping.size() != 0) {
			for (Map.Entry<String, Set<String>>  entry: registryRoleMapping.entrySet()) {
				ExternalGroupToRoleMapping mapping = RepositoryFactory.eINSTANCE.createExternalGroupToRoleMapping();
				mapping.setGroupName(entry.getKey());
				mapping.getRoles().addAll(entry.getValue());
				externalRegistryConfigurationDTO.getGroupToRoleMapping().add(mapping);
			}   
		}
		return externalRegistryConfigurationDTO;
	}
	
	/**
	 * No permission check is made here; fetchExternalRegistryConfiguration and fetchUser2 also
	 * call it internally.
	 */
	@Override
	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
		return internalGetUserRegistry().listAllReadOnlyAttributes();
	}


	/**
	 * Runs the permission service's admin audit, tagged with this class's simple name and the
	 * audit text; a denial is replaced by a new PermissionDeniedException whose message binds the
	 * current user id, the group name and the original message.
	 */
	private void assertJazzAdmins(String auditMessage, Object... args) throws PermissionDeniedException {
		try {
			permissionService.auditJazzAdmins(getClass().getSimpleName(),
					auditMessage, args);
		} catch (PermissionDeniedException e) {
			String pattern = Messages.getClientString(NLS_REGISTRY_ACCESS_DENIED); 
			String userId = TeamServiceContext.getCurrent().getUserid();
			String message = NLS.bind(pattern, userId, 
					new Object[] { "JazzAdmins", e.getMessage() }); //$NON-NLS-1$
			throw new PermissionDeniedException(message); 
		}
	}

	/**
	 * Callers may always query their own id; any other id needs the admin audit. A null userId
	 * throws NullPointerException at the equals call.
	 */
	private void assertAuthorizedToQueryUser(String userId) throws PermissionDeniedException {
		String authenticatedContributorId = TeamServiceContext.getCurrent().getUserid();
		if (userId.equals(authenticatedContributorId)) {
			return;
		}
		assertJazzAdmins("Querying user {0}.", userId);  //$NON-NLS-1$
	}
	
	/**
	 * Same self-or-admin check as fetchUser, then the registry's own list of group names for the
	 * user.
	 */
	@Override
	public String [] fetchGroupsForUser(String userId) throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		return internalGetUserRegistry().fetchGroupsForUser(userId);
	}
	

	@Override
	public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		IExternalUser user = internalGetUserRegistry().fetchUser(userId);
		return user;
	}
	
	@Override
	public FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException {
		// Like fetchUser, but the user is wrapped together with the registry's read-only attribute
		// names; a null user from the registry goes into the DTO unchanged.
		assertAuthorizedToQueryUser(userId);
		IExternalUser user = internalGetUserRegistry().fetchUser(userId);
		String[] readOnlyAttributes = listAllReadOnlyAttributes();
		FetchUserDTO fetchUserDTO = constructFetchUserDTO(user, readOnlyAttributes);
		return fetchUserDTO;
	}
	
	/**
	 * Null or empty attribute arrays leave the DTO's read-only list empty; otherwise each name is
	 * added in array order.
	 */
	private FetchUserDTO constructFetchUserDTO(IExternalUser user, String[] readOnlyAttributes) {
		FetchUserDTO fetchUserDTO = RepositoryFactory.eINSTANCE.createFetchUserDTO();
		fetchUserDTO.setExternaluser(user);
		if (readOnlyAttributes == null || readOnlyAttributes.length == 0) {
			return fetchUserDTO;
		}
		for (String readOnlyAttribute : readOnlyAttributes) {
			fetchUserDTO.getReadOnlyProperties().add(readOnlyAttribute);
		}
		return fetchUserDTO;
	}

	@Override
	public boolean isExternalRegistryQueryable() throws TeamRepositoryException {
		// Triggers the lazy registry fetch; the null check reports a missing registry as not
		// queryable instead of failing.
		IUserRegistry locUserRegistry = internalGetUserRegistry();
		return locUserRegistry != null && locUserRegistry.isQueryable();
	}

	@Override
	public boolean isMember(String userId, String groupName) throws TeamRepositoryException {
		// The self-or-admin check is on userId alone, so a caller may test their own membership in
		// any group without admin rights.
		assertAuthorizedToQueryUser(userId);
		return internalGetUserRegistry().isMember(userId, groupName);
	}
	
	/**
	 * Returns the fixed set of application groups defined by the permission service.
	 */
	@Override
	public String[] listApplicationGroups() throws TeamRepositoryException {
		// Makes no registry call and no permission check, and returns the shared constant array
		// itself.
		return IPermissionService.ALL_GROUPS;
	}

	@Override
	public IExternalGroup[] listApplicationGroups2() throws TeamRepositoryException {
		// Unlike listApplicationGroups, this builds new group objects with localized descriptions
		// on every call.
		List<ExternalGroup> groups = createExternalGroups();
		return groups.toArray(new IExternalGroup[groups.size()]);
	}

	@Override
	public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
		// Name searches require the admin audit even when the caller searches for their own name;
		// a null registry result becomes EMPTY_USERS.
		assertJazzAdmins("Find users by name {0}.", name); //$NON-NLS-1$
		IExternalUser[] result = internalGetUserRegistry().findUsersByName(name);
		return result == null ? EMPTY_USERS : result;
	}

	@Override
	public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
		// Same admin audit and null handling as findUsersByName, but using the registry's any-name
		// search.
		assertJazzAdmins("Find users by any name {0}.", name); //$NON-NLS-1$
		IExternalUser[] result = internalGetUserRegistry().findUsersByAnyName(name);
		return result == null ? EMPTY_USERS : result;
		
	}

	@Override
	public ExternalUsersDTO findUsersByName2(String name) throws TeamRepositoryException {
		// The DTO variants also carry the registry's search limit alongside the users; a null
		// result gives a DTO with the limit and no users.
		assertJazzAdmins("Find users by name {0}.", name); 
		IExternalUser[] result = internalGetUserRegistry().findUsersByName(name);
		ExternalUsersDTO usersDTO = createExternalUsersDTO(result);
		return usersDTO;
	}
	
	@Override
	public ExternalUsersDTO findUsersByAnyName2(String name) throws TeamRepositoryException {
		assertJazzAdmins("Find users by any name {0}.", name); 
		IExternalUser[] result = internalGetUserRegistry().findUsersByAnyName(name);
		ExternalUsersDTO usersDTO = createExternalUsersDTO(result);
		return usersDTO;
	}
	
	private ExternalUsersDTO createExternalUsersDTO(IExternalUser[] externalUsers) throws TeamRepositoryException {
		// The limit is read from the registry on every call, before the empty check, so even an
		// empty result carries it.
		int maxLimitForUserSearchQuery = getMaxLimitForUserSearchQuery();
		ExternalUsersDTO externalUsersDTO = RepositoryFactory.eINSTANCE.createExternalUsersDTO();
		externalUsersDTO.setMaxLimitOfReturnedUsers(maxLimitForUserSearchQuery);
		if (externalUsers == null || externalUsers.length == 0) {
			return externalUsersDTO;
		}
			for (IExternalUser user : externalUsers) {
				externalUsersDTO.getExternalUsers().add(user);
			}
		return externalUsersDTO;
	}

	@Override
	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
		
		// Passes the registry's value through unchanged; fetchExternalRegistryConfiguration
		// reports -1 instead when the registry is not queryable.
		return internalGetUserRegistry().getMaxLimitForUserSearchQuery();
	}


	
	/**
	 * First gate of every write operation, run before any permission check, so a read-only
	 * registry rejects writes with UnmodifiableUserRegistryException whoever the caller is.
	 */
	private void checkWriteable() throws TeamRepositoryException {
		if (!isExternalRegistryWriteable()) {
			String pattern = Messages.getServerString(NLS_REGISTRY_DOES_NOT_SUPPORT_WRITE_OPERATIONS);
			String value = getStringConfigProperty(PROPERTY_REGISTRY_TYPE);
			String message = NLS.bind(pattern, value);
			throw new UnmodifiableUserRegistryException(message);
		}
	}

	@Override
	public void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups) throws TeamRepositoryException {
		// Plain-text password path; addExternalUserWithDigestedPassword is identical except that
		// it sets the digest flag.
		addExternalUser(userId, password, name, emailAddress, groups, false);
	}
	
	public void addExternalUserWithDigestedPassword(String userId, String password, String name, String emailAddress, String[] groups) throws TeamRepositoryException {
		addExternalUser(userId, password, name, emailAddress, groups, true);
	}

	private void addExternalUser(String userId, String password, String name,
			String emailAddress, String[] groups, boolean passwordIsDigested) throws TeamRepositoryException {
		// Order is writable check, then admin audit, then delegation; the groups array reaches the
		// audit as one argument of the varargs list.
		checkWriteable();
		assertJazzAdmins("Add external user.  userId={0}, name={1}, groups={2}.", userId, name, groups); //$NON-NLS-1$
		internalGetUserRegistry().addExternalUser(userId, password, name, emailAddress, groups, passwordIsDigested);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void addToGroup(String userId, String groupName) throws TeamRepositoryException {
		// Unlike removal, ADMIN or GUEST may be added to a group, provided the caller is not that
		// same user; checkRequestByNonGlobalUser enforces this.
		checkWriteable();
		assertJazzAdmins("Add user {0} to group {1}.", userId, groupName); //$NON-NLS-1$
		checkRequestByNonGlobalUser(userId);
		internalGetUserRegistry().addToGroup(userId, groupName);
	}

	@Override
	public boolean isExternalRegistryWriteable() throws TeamRepositoryException {
		// Also called by checkWriteable and fetchExternalRegistryConfiguration, so each write
		// first triggers the lazy registry fetch.
		return internalGetUserRegistry().isWriteable();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void removeExternalUser(String userId) throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins("Remove external user.  userId={0}.", userId)	; //$NON-NLS-1$
		// ADMIN and GUEST can never be removed, whoever the caller is.
		checkNotAdminOrGuestSentinel(userId);
		internalGetUserRegistry().removeExternalUser(userId);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void removeFromGroup(String userId, String groupName)
			throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins("Remove external user {0} from group {1}.", userId, groupName); //$NON-NLS-1$
		// Same rule as addToGroup: ADMIN or GUEST may be changed only by a caller who is not that
		// same user.
		checkRequestByNonGlobalUser(userId);
		internalGetUserRegistry().removeFromGroup(userId, groupName);
	}

	/**
	 * Rejects the two exact ids ADMIN and GUEST for any caller; equals makes the comparison
	 * case-sensitive.
	 */
	private void checkNotAdminOrGuestSentinel(String userId) throws TeamRepositoryException {
		if ("ADMIN".equals(userId) || "GUEST".equals(userId)) { //$NON-NLS-1$ //$NON-NLS-2$
			String message = NLS.bind(Messages.getServerString(NLS_CANNOT_UPDATE_GLOBAL_USER), userId);
			throw new TeamRepositoryException(message);
		}
	}

	/**
	 * Other ids return at once; for ADMIN or GUEST the request is refused only when the
	 * authenticated user is that same id, e.g. ADMIN changing ADMIN's groups fails while another
	 * admin changing ADMIN's groups goes ahead.
	 */
	private void checkRequestByNonGlobalUser(String userId) throws TeamRepositoryException {
		if (!("ADMIN".equals(userId) || "GUEST".equals(userId))) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		String authenticatedContributorId = TeamServiceContext.getCurrent().getUserid();
		if (userId.equals(authenticatedContributorId)) {
			String message = NLS.bind(Messages.getServerString(NLS_CANNOT_UPDATE_GLOBAL_USER), userId);
			throw new TeamRepositoryException(message);
		}
	}

	
	@Override
	public void updateExternalUser(String userId, String name, String emailAddress,
			String[] groups) throws TeamRepositoryException {
		checkWriteable();
		// Admin-only update that can also change group membership, unlike updateExternalUser2.
		assertJazzAdmins("Update external user {0}.  name={1}, emailAddress={2}, groups={3}", userId, name, emailAddress, groups);  //$NON-NLS-1$
		checkNotAdminOrGuestSentinel(userId);
		internalGetUserRegistry().updateExternalUser(userId, name, emailAddress, groups);
	}
	@Override
	public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException {
		checkWriteable();
		// Only name and email change in this variant, and the self-or-admin check lets users
		// update their own record without admin rights.
		assertAuthorizedToQueryUser(userId);
		checkNotAdminOrGuestSentinel(userId);
		internalGetUserRegistry().updateExternalUser2(userId, name, emailAddress);
	}

	@Override
	public void changePassword(String userId, String oldPassword, String newPassword)
		throws TeamRepositoryException
	{
	    // Public path: users may change only their own password, and both passwords are plain
	    // text.
	    changePassword(userId, oldPassword, newPassword, false, false);
	}

	/**
	 * Runs the null check, then the writable check, then the identity check. Changing one's own
	 * password needs no audit. For another user, canBeAdmin decides whether a passing admin audit
	 * permits it; if the flag is false or the audit is denied, the caller gets the generic
	 * cannot-modify-other-users exception instead.
	 */
	private void changePassword(String userId, String oldPassword, String newPassword, boolean canBeAdmin, boolean passwordsAreDigested) 
	   	throws TeamRepositoryException
	{
	    if ( userId == null ) {
	        throw new IllegalArgumentException(Messages.getClientString("ExternalUserRegistryService.UserIdMustNotBeNull")); //$NON-NLS-1$
	    }
        checkWriteable();
        String authenticatedContributorId = TeamServiceContext.getCurrent().getUserid();
        if (!userId.equals(authenticatedContributorId)) {
            boolean isAdmin = false;
            if (canBeAdmin) {
                try {
                    assertJazzAdmins("Change password on user {0}.", userId);   //$NON-NLS-1$
                    isAdmin = true;
                }
                catch (PermissionDeniedException e) {
                    // we'll throw it below 
                } 
            }
            
            if (!isAdmin) {
                String message = Messages.getClientString(NLS_CANNOT_MODIFY_OTHER_USERS_PASSWORD); 
                throw new PermissionDeniedException(message);
            }
            
        }
        // The old password is passed to the registry as given, even when an admin changes another
        // user's password.
        internalGetUserRegistry().changePassword(userId, oldPassword, newPassword, passwordsAreDigested);
    }
	
    
    public void changePasswordAsAdminOrUser(String userId, String oldPassword, String newPassword)
        throws TeamRepositoryException
    {
        // Unlike changePassword, an admin may change another user's password here, and both
        // passwords are treated as digested.
        changePassword(userId, oldPassword, newPassword, true, true);
    }

	@Override
	public void resetPassword(String userId, String[] emailAddresses) throws TeamRepositoryException {
		// Checks run in order: writable, admin audit, not ADMIN or GUEST, mail enabled; no
		// password is requested from the registry unless all of them pass.
		checkWriteable();
		assertJazzAdmins("Reset password on user {0}.", userId);   //$NON-NLS-1$
		checkNotAdminOrGuestSentinel(userId);
		checkIsMailEnabled();

		// fetchUser2 runs the self-or-admin check again, and a user whose validity status has
		// ERROR severity stops the reset before the registry is asked for a password.
		FetchUserDTO fetchUserDTO = fetchUser2(userId);
		IExternalUser user = fetchUserDTO.getExternaluser();
		IStatus status = user.isValidUser();
		if (status.getSeverity() == IStatus.ERROR) {
			throw new TeamRepositoryException(status.getMessage());
		}
		
		// The registry returns the new password, which is logged at debug to RESET_PW_LOG and then
		// mailed; any mail failure is raised after the registry call has returned.
		String password = internalGetUserRegistry().resetPassword(userId);
		String logMessage = NLS.bind(Messages.getServerString(NLS_GENERATED_PASSWORD), userId, new Object[] {password});
		RESET_PW_LOG.debug(logMessage);
		sendMail(userId, emailAddresses, password);
	}

	/**
	 * A missing mailer service and one with mail disabled are handled the same way, and both
	 * reject the reset.
	 */
	private void checkIsMailEnabled() throws TeamRepositoryException {
		IMailerService mailerService = getMailerService();
		if (mailerService != null && mailerService.isMailEnabled()) {
			return;
		}
		String message = Messages.getClientString("ExternalUserRegistryService.MailNotificationNotEnabled"); 
		throw new TeamRepositoryException(message);
	}

	/**
	 * Sends the same subject and body to each address in turn; the first MessagingException ends
	 * the loop and is rethrown naming the user and the failing address, so later addresses get
	 * nothing. With no mailer service nothing is sent and no error is raised.
	 */
	private void sendMail(String userId, String[] emailAddresses, String password) throws TeamRepositoryException {
		IMailerService mailerService = getMailerService();
		if (mailerService != null) {
			String subject = Messages.getServerString("_NoId.ExternalUserRegistryService.PasswordSuccessfullyReset"); 
			MailSender sender = mailerService.getDefaultSender();
			String message = getMessage(userId, password);
			String email = null;
			try{
			for (String emailAddress : emailAddresses) {
				email = emailAddress;			
					mailerService.sendMail(sender, emailAddress, subject, message,
							null);
			}
			} catch (MessagingException e) {
                String pattern = Messages.getClientString("ExternalUserRegistryService.UnableToSendMailToUser"); //$NON-NLS-1$
                String exceptionMessage = NLS.bind(pattern, userId, new Object[] {email});
                throw new TeamRepositoryException(exceptionMessage, e);
            }
		}
	}

	/**
	 * Builds the body as a line with the user id, a line with the password, a blank line, then a
	 * fixed closing line.
	 */
	private String getMessage(String userId, String password) {
		StringBuffer message = new StringBuffer(100);
		String pattern1 = Messages.getServerString("_NoId.ExternalUserRegistryService.ResetPasswordMessage1"); //$NON-NLS-1$
		String pattern2 = Messages.getServerString("_NoId.ExternalUserRegistryService.ResetPasswordMessage2"); //$NON-NLS-1$
		String message1 = NLS.bind(pattern1, userId);
		String message2 = NLS.bind(pattern2, password);
		String message3 = Messages.getServerString("_NoId.ExternalUserRegistryService.ResetPasswordMessage3"); //$NON-NLS-1$
		message.append(message1);
		message.append('\n');
		message.append(message2);
		message.append('\n');	
		message.append('\n');
		message.append(message3);
		return message.toString();
	}

	@SuppressWarnings("deprecation")
	private IMailerService getMailerService() {
		try {
			return (IMailerService)getService(IMailerService.class);
		} catch (IllegalArgumentException ex) {
			LOGGER.debug("The optional dependency IMailerService is missing.  It may not have started due to a dependency issue or it is misconfigured", ex);
		}
		return null;
	}

	@Override
	public String getExternalRegistryType() {
		return userRegistryType; 
	}
	
    @Override
    public IUserRegistry getUserRegistry() throws TeamRepositoryException {
        return this.provider.getRegistry();
    }

    @Override
    public boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException {
        // Both arguments must be non-null; no permission check is made before the registry
        // validates the credentials.
        if ( userId == null ) {
            throw new IllegalArgumentException("userId must not be null");
        }
        if ( password == null ) {
            throw new IllegalArgumentException("password must not be null");
        }
        return internalGetUserRegistry().validateUserCredentials(userId, password);
    }


    /**
     * Two gates: the admin audit, with any denial reworded to a not-an-admin message, and then the
     * server mode, which must be this team server or standalone; otherwise the message names the
     * server URL property.
     */
    private void assertJazzAdminsAndJTS(final String auditMessage, Object...args) throws TeamRepositoryException {
        try {
            
            assertJazzAdmins(auditMessage, args); 
            
        } catch (PermissionDeniedException e) {
            String pattern = Messages.getServerString("ExternalUserRegistryService.NotAnAdminUser");
            String message = NLS.bind(pattern, TeamServiceContext.getCurrent().getUserid());
            throw new PermissionDeniedException(message);
        }

        if ( !isThisJazzTeamServer() && !isStandalone()) {
            String serverJtsURLProperty = "com.ibm.team.repository.server.jts.url"; //$NON-NLS-1$
            String pattern = Messages.getClientString("ExternalUserRegistryService.CanRunRepotoolsCommandOnlyOnJTS");
            String message = NLS.bind(pattern, serverJtsURLProperty);
            throw new TeamRepositoryException(message);
        }

    }

    @Override
	public boolean canSynchronizeUsers() throws TeamRepositoryException {
    	// The provider null check runs after both gates, so a non-admin is refused before the
    	// provider is looked at.
    	assertJazzAdminsAndJTS("Synchronize users.");
    	
		if ( this.provider == null ) {
			throw new TeamRepositoryException("No user registry provider registered");
		}
		  
		return this.provider.canSynchronizeUsers();

	}

	private boolean canGetSynchronizationProgress() throws TeamRepositoryException {
	   	// Same gates as canSynchronizeUsers, with its own audit text.
	   	assertJazzAdminsAndJTS("Get synchronization progress.");

		if ( this.provider == null ) {
			throw new TeamRepositoryException("No user registry provider registered");
		}
		  
		return this.provider.canGetSynchronizationProgress();
	}

	@Override
	public void synchronizeUsers() throws TeamRepositoryException {

		// Synchronization runs on a new thread and this method returns once the thread is started,
		// so progress is read later through getSynchronizationProgress. A provider that cannot
		// synchronize gives an unchecked UnsupportedOperationException.
		boolean canSyncUsers = canSynchronizeUsers();
		
		if ( !canSyncUsers ) {
			throw new UnsupportedOperationException("Synchronize users is not supported by the registered user directory");
		}
		
		Thread syncUsers = ThreadHelper.createThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The worker thread acts as ADMIN in its service context; any exception from
					// the provider is logged with its message, with the stack trace only when
					// debug is enabled, and never reaches the caller.
					TeamServiceContext.getCurrent().setUserid("ADMIN"); //$NON-NLS-1$
					provider.synchronizeUsers();
				} catch (Exception e) {
					LOGGER.errorMsg(NLS_ERROR_DURING_SYNC, LOGGER.isDebugEnabled() ? e : null, e.getMessage());
				}
			}},
			"Synchronize users with the user registry", 
			(IBaseServerDescriptionService) getService(IServerDescriptionService.class));
		
		syncUsers.start();
	}


	@Override
	public int getSynchronizationProgress() throws TeamRepositoryException {

		// Same admin and server-mode gates as synchronizeUsers; the provider's value is returned
		// unchanged.
		boolean canGetProgress = canGetSynchronizationProgress();
		
		if ( !canGetProgress ) {
			throw new UnsupportedOperationException("Querying for synchronization progress is not supported by the registered user directory");
		}

		int progress = this.provider.getSynchronizationProgress();
		if ( progress == -1 ) {
			progress = -1;
		}
		return progress;

	}

	public String getUserPassword(String userId) throws TeamRepositoryException {
		// Makes no permission check; the registry is asked directly for the stored password.
		return internalGetUserRegistry().getPassword(userId);
	}
	
	private final boolean isThisJazzTeamServer() {
		// Each call looks up the server mode service again; isStandalone does the same.
		IServerModeService serverModeService = (IServerModeService) getService(IServerModeService.class);
		return serverModeService.isThisJazzTeamServer();
	}

	private final boolean isStandalone() {
		IServerModeService serverModeService = (IServerModeService)getService(IServerModeService.class);
		return serverModeService.isThisStandalone();
	}
	
	@Override
	public void disableAdminUser() throws TeamRepositoryException {
		// Goes straight to the provider, with no permission check and without the cached registry.
		provider.disableAdminUser();
	}

	public IExternalUser[] fetchUsersInRole(String roleName, int start, int pageSize) throws TeamRepositoryException {
	    // Admin audit, then paging is left to the registry; start and pageSize are passed through
	    // unchecked.
	    assertJazzAdmins("Fetch users in role {0}.", roleName);
	    return internalGetUserRegistry().fetchUsersInRole(roleName, start, pageSize);
    }
}
