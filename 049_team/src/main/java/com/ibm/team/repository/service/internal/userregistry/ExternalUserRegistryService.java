/*
 * Fronts a pluggable external user registry. On activation it picks a registry provider, either
 * from the configured type or by asking each known provider whether it detects its registry. It
 * keeps that provider, its registry and the chosen type in fields that later calls read, and
 * deactivate clears them. Lookups of a single user need the caller to be that user or to hold
 * JazzAdmins, and name searches always need JazzAdmins. Write methods first require a writable
 * registry; all of them except changePassword also require JazzAdmins. Password reset mails the
 * password that the registry generates to each given address.
 */
package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnmodifiableUserRegistryException;
import com.ibm.team.repository.common.model.ExternalGroup;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryService extends AbstractService implements
		IExternalUserRegistryService, IInternalUserRegistryService {

	/**
	 * A configured value equal to this, in any letter case, triggers auto-detection, the same as
	 * when the property is absent.
	 */
	private static final String REGISTRY_TYPE_DETECT = "DETECT"; //$NON-NLS-1$

	/**
	 * Descriptor that activate falls back to when no provider detects its registry. It is looked
	 * up like any other descriptor, so if that lookup throws, activate fails.
	 */
	private static final String REGISTRY_TYPE_UNSUPPORTED = "UNSUPPORTED"; //$NON-NLS-1$

	private static final String NLS_AUTO_DETECTING_REGISTRY_TYPE = "ExternalUserRegistryService.AutoDetectingRegistryType"; //$NON-NLS-1$

	private static final String NLS_CANNOT_MODIFY_OTHER_USERS_PASSWORD = "ExternalUserRegistryService.CannotModifyOtherUsersPassword"; //$NON-NLS-1$

	private static final String NLS_FAILED_TO_GET_REGISTRY_PROVIDER = "ExternalUserRegistryService.FailedToGetRegistryProvider"; //$NON-NLS-1$

	private static final String NLS_REGISTRY_ACCESS_DENIED = "_NoId.ExternalUserRegistryService.RegistryAccessDenied"; //$NON-NLS-1$

	private static final String NLS_REGISTRY_COULD_NOT_BE_DETECTED = "ExternalUserRegistryService.RegistryCouldNotBeDetected"; //$NON-NLS-1$

	private static final String NLS_REGISTRY_DOES_NOT_SUPPORT_WRITE_OPERATIONS = "ExternalUserRegistryService.RegistryDoesNotSupportWriteOperations"; //$NON-NLS-1$

	private static final String NLS_REGISTRY_PROVIDER_FAILED_DURING_DETECTION = "ExternalUserRegistryService.RegistryProviderFailedDuringDetection"; //$NON-NLS-1$

	private static final String NLS_CANNOT_UPDATE_GLOBAL_USER = "ExternalUserRegistryService.CannotUpdateGlobalUser"; //$NON-NLS-1$

	/**
	 * Catalogue of providers keyed by descriptor; activate creates it and deactivate stops it.
	 */
	private UserRegistryProviderRegistry registry;

	/**
	 * Chosen provider and the registry it returned. Most public methods dereference userRegistry
	 * without a null check, so they rely on activate having completed.
	 */
	private IUserRegistryProvider provider;

	private IUserRegistry userRegistry;

	private IPermissionService permissionService;

	/**
	 * The resolved type, which is the detected descriptor when detection ran and so can differ
	 * from the configured property.
	 */
	private String userRegistryType;

	/**
	 * Configuration key read in activate. checkWriteable also reads it for its error message, so
	 * that message shows the raw configured value, not userRegistryType.
	 */
	public final static String PROPERTY_REGISTRY_TYPE = "user.registry.type"; //$NON-NLS-1$

	/**
	 * The same four names, in the same order, that createExternalGroups builds into group objects.
	 */
	public static final String[] APP_GROUPS = new String[] {
			"JazzAdmins", "JazzDWAdmins", //$NON-NLS-1$ //$NON-NLS-2$
			"JazzGuests", "JazzUsers" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Builds a new list of new group objects on every call, pairing each application group name
	 * with a localized client-side description.
	 */
	private List<ExternalGroup> createExternalGroups() {
		List<ExternalGroup> groups = new ArrayList<ExternalGroup>(4);
		groups.add(createExternalGroup("JazzAdmins", //$NON-NLS-1$
				Messages
				.getClientString("_NoId.ExternalUserRegistryService.JazzAdmins"))); //$NON-NLS-1$
		groups
				.add(createExternalGroup(
						"JazzDWAdmins", //$NON-NLS-1$
						Messages
						.getClientString("_NoId.ExternalUserRegistryService.JazzDatawarehouseAdmins"))); //$NON-NLS-1$
		groups.add(createExternalGroup("JazzGuests", //$NON-NLS-1$
				Messages
				.getClientString("_NoId.ExternalUserRegistryService.JazzGuests"))); //$NON-NLS-1$
		groups.add(createExternalGroup("JazzUsers", //$NON-NLS-1$
				Messages
				.getClientString("_NoId.ExternalUserRegistryService.JazzUsers"))); //$NON-NLS-1$
		return groups;
	}

	private static ExternalGroup createExternalGroup(String groupName,
			String groupDescription) {
		ExternalGroup externalGroup = RepositoryFactory.eINSTANCE
				.createExternalGroup();
		externalGroup.setName(groupName);
		externalGroup.setDescription(groupDescription);
		return externalGroup;
	}

	@Override
	protected void activate() {
		super.activate();
		permissionService = getService(IPermissionService.class);
		registry = new UserRegistryProviderRegistry();
		// Null or DETECT starts detection. Any other value is used directly as the provider
		// descriptor, without checking it against the known descriptors.
		String registryType = getStringConfigProperty(PROPERTY_REGISTRY_TYPE);
		if (registryType == null
				|| registryType
						.equalsIgnoreCase(ExternalUserRegistryService.REGISTRY_TYPE_DETECT)) {
			final Log log = getLog();
			final String msg = Messages
					.getServerString(NLS_AUTO_DETECTING_REGISTRY_TYPE);
			log.info(msg);
			List<String> descriptors = registry.getDescriptors();
			// Providers are tried in the order getDescriptors returns them, and the first one that
			// reports its registry as detected wins. With two detectable registries, the earlier
			// descriptor is chosen.
			for (String descriptor : descriptors) {
				try {
					final IUserRegistryProvider provider = registry
							.getProvider(descriptor);
					if (provider.isRegistryDetected()) {
						registryType = descriptor;
						break;
					}
				} catch (Throwable e) {
					String pattern = Messages
							.getServerString(NLS_REGISTRY_PROVIDER_FAILED_DURING_DETECTION);
					String message = NLS.bind(pattern,
							new Object[] { descriptor });
					log.info(message, e);
				}
			}

			// Still null or DETECT here means no provider claimed the environment. For example,
			// with the property absent and descriptors A and B both reporting false, registryType
			// stays null and becomes UNSUPPORTED.
			if (registryType == null
					|| registryType
							.equalsIgnoreCase(ExternalUserRegistryService.REGISTRY_TYPE_DETECT)) {

				registryType = ExternalUserRegistryService.REGISTRY_TYPE_UNSUPPORTED;

				String pattern = Messages
						.getServerString(NLS_REGISTRY_COULD_NOT_BE_DETECTED);
				String message = NLS.bind(pattern,
						new Object[] { registryType });

				log.info(message);
			}
		}
		// Any failure here, including a null provider whose getRegistry call throws, is rethrown
		// as a RuntimeException naming the property key, and activation fails.
		try {
			userRegistryType = registryType;
			provider = registry.getProvider(registryType);
			userRegistry = provider.getRegistry();
		} catch (Throwable e) {
			String pattern = Messages
					.getServerString(NLS_FAILED_TO_GET_REGISTRY_PROVIDER);
			String message = NLS.bind(pattern,
					new Object[] { PROPERTY_REGISTRY_TYPE });
			throw new RuntimeException(message, e);
		}
	}

	@Override
	protected void deactivate() {
		// After this, isExternalRegistryQueryable returns false, while the methods that
		// dereference userRegistry or provider no longer have one to use.
		if (registry != null) {
			registry.stop();
			registry = null;
		}

		provider = null;
		userRegistry = null;
		userRegistryType = null;
		super.deactivate();
	}

	/**
	 * Needs no permission. When the registry is not queryable it returns a minimal DTO with
	 * writable false, limit -1, the four application groups and no read-only attributes, and it
	 * asks the registry nothing more. Otherwise it queries the registry for writability, read-only
	 * attributes and the search limit.
	 */
	public ExternalRegistryConfigurationDTO fetchExternalRegistryConfiguration()
			throws TeamRepositoryException {
		boolean isQueryable = isExternalRegistryQueryable();
		if (!isQueryable) {
			ExternalRegistryConfigurationDTO externalRegistryConfigurationDTO = RepositoryFactory.eINSTANCE
					.createExternalRegistryConfigurationDTO();
			externalRegistryConfigurationDTO.setQueryable(isQueryable);
			externalRegistryConfigurationDTO.setWritable(false);
			externalRegistryConfigurationDTO
					.setMaxLimitForUserSearchQuery(-1);
			externalRegistryConfigurationDTO.getGroups().addAll(
					createExternalGroups());
			return externalRegistryConfigurationDTO;
		}
		boolean isWritable = isExternalRegistryWriteable();
		String[] readOnlyAttributesArray = listAllReadOnlyAttributes();
		List<String> readOnlyAttributes = null;
		// A null attribute array leaves the DTO's read-only list empty.
		if (readOnlyAttributesArray != null) {
			readOnlyAttributes = new ArrayList<String>(
					readOnlyAttributesArray.length);
			for (String attribute : readOnlyAttributesArray) {
				readOnlyAttributes.add(attribute);
			}
		}
		int maxLimitForUserSearchQuery = getMaxLimitForUserSearchQuery();
		List<ExternalGroup> externalGroups = createExternalGroups();
		ExternalRegistryConfigurationDTO externalRegistryConfigurationDTO = RepositoryFactory.eINSTANCE
				.createExternalRegistryConfigurationDTO();
		externalRegistryConfigurationDTO.setQueryable(isQueryable);
		externalRegistryConfigurationDTO.setWritable(isWritable);
		externalRegistryConfigurationDTO
				.setMaxLimitForUserSearchQuery(maxLimitForUserSearchQuery);
		if (readOnlyAttributes != null) {
			externalRegistryConfigurationDTO.getReadOnlyUserAttributes().addAll(
					readOnlyAttributes);
		}
		externalRegistryConfigurationDTO.getGroups()
				.addAll(externalGroups);
		return externalRegistryConfigurationDTO;
	}


	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
		return userRegistry.listAllReadOnlyAttributes();
	}

	/**
	 * Hands the JazzAdmins permission check to the permission service, together with a localized
	 * denial message naming that group.
	 */
	private void assertJazzAdmins() throws PermissionDeniedException {
		String pattern = Messages
				.getClientString(NLS_REGISTRY_ACCESS_DENIED);
		String message = NLS.bind(pattern,
				new Object[] { "JazzAdmins" }); //$NON-NLS-1$
		permissionService.assertPermissionWithMessage(
				"JazzAdmins", message); //$NON-NLS-1$
	}

	/**
	 * Callers may always query their own id; for any other id they need JazzAdmins. The comparison
	 * is exact and case-sensitive, so caller "bob" asking about "Bob" needs JazzAdmins. userId
	 * must be non-null, because equals is called on it.
	 */
	private void assertAuthorizedToQueryUser(final String userId)
			throws PermissionDeniedException {
		final String authenticatedContributorId = TeamServiceContext
				.getCurrent().getUserid();

		if (!userId.equals(authenticatedContributorId)) {
			assertJazzAdmins();
		}
	}

	public String[] fetchGroupsForUser(final String userId) throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		return userRegistry.fetchGroupsForUser(userId);
	}

	public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		IExternalUser user = userRegistry.fetchUser(userId);
		return user;
	}

	/**
	 * Applies the same authorization as fetchUser, then bundles the user with the registry's
	 * read-only attribute names.
	 */
	public FetchUserDTO fetchUser2(String userId)
			throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		IExternalUser user = userRegistry.fetchUser(userId);
		String[] readOnlyAttributes = listAllReadOnlyAttributes();
		FetchUserDTO fetchUserDTO = constructFetchUserDTO(user,
				readOnlyAttributes);
		return fetchUserDTO;
	}

	private FetchUserDTO constructFetchUserDTO(IExternalUser user,
			String[] readOnlyAttributes) {
		FetchUserDTO fetchUserDTO = RepositoryFactory.eINSTANCE
				.createFetchUserDTO();
		fetchUserDTO.setExternaluser(user);
		// A null or empty attribute array yields a DTO that carries only the user.
		if (readOnlyAttributes == null || readOnlyAttributes.length == 0) {
			return fetchUserDTO;
		} else {
			for (String readOnlyAttribute : readOnlyAttributes) {
				fetchUserDTO.getReadOnlyProperties().add(readOnlyAttribute);
			}
		}
		return fetchUserDTO;
	}

	/**
	 * The only registry query here that tolerates a null userRegistry: it returns false before
	 * activate and after deactivate.
	 */
	public boolean isExternalRegistryQueryable() throws TeamRepositoryException {
		if (userRegistry != null && userRegistry.isQueryable()) {
			return true;
		}
		return false;
	}

	public boolean isMember(final String userId, final String groupName) throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		return userRegistry.isMember(userId, groupName);
	}

	/**
	 * Touches neither the registry nor the permission service, and returns the static array
	 * itself.
	 */
	public String[] listApplicationGroups() throws TeamRepositoryException {
		return APP_GROUPS;
	}

	public IExternalGroup[] listApplicationGroups2()
			throws TeamRepositoryException {
		List<ExternalGroup> groups = createExternalGroups();
		return groups.toArray(new IExternalGroup[groups.size()]);
	}

	/**
	 * Shared zero-length result, so that findUsersByName and findUsersByAnyName never return null.
	 */
	private static final IExternalUser[] EMPTY_USERS = new IExternalUser[0];

	/**
	 * Name searches always require JazzAdmins, even when the caller searches for their own name.
	 */
	public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
		assertJazzAdmins();
		IExternalUser[] result = userRegistry.findUsersByName(name);
		return (result == null) ? EMPTY_USERS : result;
	}

	public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
		assertJazzAdmins();
		IExternalUser[] result = userRegistry.findUsersByAnyName(name);
		return (result == null) ? EMPTY_USERS : result;
	}

	/**
	 * The DTO variants pass a possible null result straight on, and createExternalUsersDTO handles
	 * it.
	 */
	public ExternalUsersDTO findUsersByName2(String name)
			throws TeamRepositoryException {
		assertJazzAdmins();
		IExternalUser[] result = userRegistry.findUsersByName(name);
		ExternalUsersDTO usersDTO = createExternalUsersDTO(result);
		return usersDTO;
	}

	public ExternalUsersDTO findUsersByAnyName2(String name)
			throws TeamRepositoryException {
		assertJazzAdmins();
		IExternalUser[] result = userRegistry.findUsersByAnyName(name);
		ExternalUsersDTO usersDTO = createExternalUsersDTO(result);
		return usersDTO;
	}

	/**
	 * Records the registry's maximum result count next to the users. A null or empty user array
	 * gives a DTO that carries only that limit.
	 */
	private ExternalUsersDTO createExternalUsersDTO(IExternalUser[] externalUsers) throws TeamRepositoryException {
		int maxLimitForUserSearchQuery = getMaxLimitForUserSearchQuery();
		ExternalUsersDTO externalUsersDTO = RepositoryFactory.eINSTANCE
				.createExternalUsersDTO();
		externalUsersDTO
				.setMaxLimitOfReturnedUsers(maxLimitForUserSearchQuery);
		if (externalUsers == null || externalUsers.length == 0) {
			return externalUsersDTO;
		} else {
			for (IExternalUser user : externalUsers) {
				externalUsersDTO.getExternalUsers().add(user);
			}
		}
		return externalUsersDTO;
	}

	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
		return userRegistry.getMaxLimitForUserSearchQuery();
	}

	/**
	 * Each write method calls this before assertJazzAdmins. On a read-only registry, even callers
	 * without JazzAdmins get UnmodifiableUserRegistryException rather than a permission error.
	 */
	private void checkWriteable() throws TeamRepositoryException {
		if (!isExternalRegistryWriteable()) {
			String pattern = Messages
					.getServerString(NLS_REGISTRY_DOES_NOT_SUPPORT_WRITE_OPERATIONS);
			String value = getStringConfigProperty(PROPERTY_REGISTRY_TYPE);
			String message = NLS.bind(pattern, new Object[] { value });
			throw new UnmodifiableUserRegistryException(message);
		}
	}

	public void addExternalUser(String userId, String password, String name,
			String emailAddress, String[] groups)
			throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins();
		userRegistry.addExternalUser(userId, password, name, emailAddress,
				groups);
	}

	public void addToGroup(final String userId, final String groupName) throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins();
		// ADMIN or GUEST can be put into a group unless the caller is that same user; see
		// checkRequestByNonGlobalUser.
		checkRequestByNonGlobalUser(userId);
		userRegistry.addToGroup(userId, groupName);
	}

	public boolean isExternalRegistryWriteable() throws TeamRepositoryException {
		return userRegistry.isWriteable();
	}

	public void removeExternalUser(String userId) throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins();
		// Removing ADMIN or GUEST is rejected whoever the caller is.
		checkNotAdminOrGuestSentinel(userId);
		userRegistry.removeExternalUser(userId);
	}

	public void removeFromGroup(final String userId, final String groupName) throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins();
		checkRequestByNonGlobalUser(userId);
		userRegistry.removeFromGroup(userId, groupName);
	}

	/**
	 * Rejects changes to the built-in ADMIN and GUEST users.
	 */
	private void checkNotAdminOrGuestSentinel(String userId) throws TeamRepositoryException {
		// The match is exact and case-sensitive, so "admin" passes this check.
		if (!"ADMIN".equals(userId) && !"GUEST".equals(userId)) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		String msg = NLS.bind(Messages.getServerString(NLS_CANNOT_UPDATE_GLOBAL_USER), new Object[] { userId });
		throw new TeamRepositoryException(msg);
	}

	/**
	 * Rejects only when the target is ADMIN or GUEST and the caller is that same user. Caller
	 * ADMIN changing ADMIN's groups is rejected, caller alice changing ADMIN's groups passes, and
	 * any other userId returns at once.
	 */
	private void checkRequestByNonGlobalUser(String userId) throws TeamRepositoryException {
		if (!"ADMIN".equals(userId) && !"GUEST".equals(userId)) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		final String authenticatedContributorId = TeamServiceContext.getCurrent().getUserid();
		if (userId.equals(authenticatedContributorId)) {
			String msg = NLS.bind(Messages.getServerString(NLS_CANNOT_UPDATE_GLOBAL_USER), new Object[] { userId });
			throw new TeamRepositoryException(msg);
		}
	}

	public void updateExternalUser(String userId, String name,
			String emailAddress, String[] groups)
			throws TeamRepositoryException {
		checkWriteable();
		assertJazzAdmins();
		checkNotAdminOrGuestSentinel(userId);
		userRegistry.updateExternalUser(userId, name, emailAddress, groups);
	}

	/**
	 * Works only on the caller's own id and needs no JazzAdmins. The null check comes first, so a
	 * null id gives a clear message rather than failing inside equals.
	 */
	public void changePassword(String userId, String oldPassword,
			String newPassword) throws TeamRepositoryException {
		if (userId == null) {
			throw new IllegalArgumentException(Messages.getClientString("ExternalUserRegistryService.UserIdMustNotBeNull")); //$NON-NLS-1$
		}
		checkWriteable();
		final String authenticatedContributorId = TeamServiceContext
				.getCurrent().getUserid();
		// An admin changing someone else's password is also refused here; resetPassword is the
		// route for that.
		if (!userId.equals(authenticatedContributorId)) {
			String message = Messages
					.getClientString(NLS_CANNOT_MODIFY_OTHER_USERS_PASSWORD);
			throw new PermissionDeniedException(message);
		}
		userRegistry.changePassword(userId, oldPassword, newPassword);
	}

	public void resetPassword(String userId, String[] emailAddresses)
			throws TeamRepositoryException {
		// All checks, including whether mail is enabled, run before the registry changes anything,
		// so a failed check leaves the password untouched.
		checkWriteable();
		assertJazzAdmins();
		checkNotAdminOrGuestSentinel(userId);
		checkIsMailEnabled();
		// fetchUser2 repeats the authorization check, which passes because JazzAdmins was already
		// asserted.
		FetchUserDTO fetchUserDTO = fetchUser2(userId);
		IExternalUser user = fetchUserDTO.getExternaluser();
		IStatus status = user.isValidUser();
		// Only ERROR severity aborts, with the status message; warnings and other severities
		// continue to the reset.
		if ((status.getSeverity() == IStatus.ERROR)) {
			throw new TeamRepositoryException(status.getMessage());
		}
		// The registry generates the new password, and the code here passes it on only in the mail
		// body. If sending then fails, the password has already been changed.
		String password = userRegistry.resetPassword(userId);
		sendMail(userId, emailAddresses, password);
	}

	private void checkIsMailEnabled() throws TeamRepositoryException {
		IMailerService mailerService = getMailerService();
		if (!mailerService.isMailEnabled()) {
			String message = Messages
					.getClientString("ExternalUserRegistryService.MailNotificationNotEnabled"); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		}
	}

	/**
	 * Sends the same subject and body to each address in array order. The first MessagingException
	 * ends the loop, and the exception names the address being sent at that moment, tracked in
	 * email. Addresses earlier in the array have already been sent.
	 */
	private void sendMail(String userId, String[] emailAddresses,
			String password) throws TeamRepositoryException {
		IMailerService mailerService = getMailerService();

		String subject = Messages
				.getServerString("_NoId.ExternalUserRegistryService.PasswordSuccessfullyReset"); //$NON-NLS-1$

		MailSender sender = mailerService.getDefaultSender();
		String message = getMessage(userId, password);
		String email = null;
		try {
			for (String emailAddress : emailAddresses) {
				email = emailAddress;
				mailerService.sendMail(sender, emailAddress, subject, message,
						null);
			}
		} catch (MessagingException e) {
			String pattern = Messages
					.getClientString("ExternalUserRegistryService.UnableToSendMailToUser"); //$NON-NLS-1$
			String exceptionMessage = NLS.bind(pattern, new Object[] { userId,
					email });
			throw new TeamRepositoryException(exceptionMessage, e);
		}

	}

	/**
	 * The body is the userId line, the password line, a blank line, then the closing text. For
	 * user alice with password p1, it is message1 containing alice, a newline, message2 containing
	 * p1, two newlines, then message3.
	 */
	private String getMessage(String userId, String password) {
		StringBuffer message = new StringBuffer(100);
		String pattern1 = Messages
				.getServerString("_NoId.ExternalUserRegistryService.ResetPasswordMessage1"); //$NON-NLS-1$
		String pattern2 = Messages
				.getServerString("_NoId.ExternalUserRegistryService.ResetPasswordMessage2"); //$NON-NLS-1$
		String message1 = NLS.bind(pattern1, new Object[] { userId });
		String message2 = NLS.bind(pattern2, new Object[] { password });
		String message3 = Messages
				.getServerString("_NoId.ExternalUserRegistryService.ResetPasswordMessage3"); //$NON-NLS-1$
		message.append(message1);
		message.append('\n');
		message.append(message2);
		message.append('\n');
		message.append('\n');
		message.append(message3);
		return message.toString();
	}

	/**
	 * Looked up on each call rather than cached during activate.
	 */
	private IMailerService getMailerService() {
		return getService(IMailerService.class);
	}

	/**
	 * Returns the resolved type, either the configured or detected descriptor or UNSUPPORTED; it
	 * is null before activate and after deactivate.
	 */
	public String getExternalRegistryType() {
		return userRegistryType;
	}

	/**
	 * Asks the provider for its registry again rather than returning the cached userRegistry
	 * field.
	 */
	public IUserRegistry getUserRegistry() throws TeamRepositoryException {
		return provider.getRegistry();
	}
}
