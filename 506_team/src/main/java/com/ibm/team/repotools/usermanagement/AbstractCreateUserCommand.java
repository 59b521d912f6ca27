/*
 * Creates or updates a repository contributor for one user, optionally mirrors it into the
 * external user directory, and optionally assigns a license, returning a numeric result code.
 * doAddContributor drives the flow. It first tries to save a new contributor, and on
 * StaleDataException it fetches and updates the existing one instead. Either path then creates or
 * updates the directory user, with the role as its only group, before the license step runs. The
 * protected counters are shared state that the private log helpers bump as each step succeeds or
 * fails, so a subclass can read totals after processing many users. Services come from
 * AbstractRemoteCommand, which logs in lazily on first use.
 */
package com.ibm.team.repotools.usermanagement;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.usermanagement.nls.Messages;

public abstract class AbstractCreateUserCommand extends AbstractRemoteCommand {

	/**
	 * Error codes returned by doAddContributor, kept distinct from the success codes 21 and 22 so
	 * a caller can tell every outcome apart.
	 */
	private static final int RC_ERROR_CREATING_CONTRIBUTOR = 11;
	private static final int RC_ERROR_UPDATING_CONTRIBUTOR = 12;
	private static final int RC_ERROR_ASSIGNING_LICENSE = 13;
	private static final int RC_INVALID_ROLE = 14;
	private static final int RC_ERROR_CREATING_USER_IN_USER_DIRECTORY = 15;
	private static final int RC_ERROR_UPDATING_USER_IN_USER_DIRECTORY = 16;

	protected static final String USERID_PARM = "userId"; //$NON-NLS-1$
	protected static final String EMAIL_ADDRESS_PARM = "emailaddress"; //$NON-NLS-1$
	protected static final String NAME_PARM = "name"; //$NON-NLS-1$
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * A name equal to this or empty makes a create use the user id as the name, and makes an
	 * update leave the stored name unchanged.
	 */
	protected static final String DEFAULT_NAME = "{UserId}"; //$NON-NLS-1$
	/**
	 * Stored on create when the email is empty; passing this value or an empty string on update
	 * leaves the stored address unchanged.
	 */
	protected static final String DEFAULT_EMAIL = "unknown"; //$NON-NLS-1$
	/**
	 * Treated like a null or blank license id: no license is assigned. It is compared after
	 * trimming.
	 */
	private static final String NULL_LICENSE_ID = "<none>"; //$NON-NLS-1$

	protected static final int RC_USER_CREATED = 21;
	protected static final int RC_USER_UPDATED = 22;

	/**
	 * Running totals that accumulate across calls; nothing in this class resets them.
	 */
	protected long numberOfUsersCreatedInJazzRepo = 0;
	protected long numberOfUsersUpdatedInJazzRepo = 0;
	protected long numberOfAssignedLicenses = 0;
	protected long numberOfUsersCreatedInUserDirectory = 0;
	protected long numberOfUsersUpdatedInUserDirectory = 0;
	protected long numberOfJazzAdminsRoleAssigned = 0;
	protected long numberOfJazzDWAdminsRoleAssigned = 0;
	protected long numberOfJazzUsersRoleAssigned = 0;
	protected long numberOfJazzGuestsRoleAssigned = 0;
	protected long numberOfErrorsCreatingUsersInJazzRepo = 0;
	protected long numberOfErrorsUpdatingUsersInJazzRepo = 0;
	protected long numberOfErrorsCreatingUsersInUserDirectory = 0;
	protected long numberOfErrorsUpdatingUsersInUserDirectory = 0;
	protected long numberOfErrorsAssigningLicense = 0;

	/**
	 * The role is checked before any repository call, so an invalid role returns 14 with nothing
	 * changed. After the create or update step, the license is still assigned even when the
	 * directory step failed. A license failure then replaces that earlier code with 13.
	 */
	protected final int doAddContributor(String userId, String name,
			String emailAddress, String licenseId, String role) {
		if (!isValidRole(role)) {
			logInvalidRole(role);
			return RC_INVALID_ROLE;
		}

		int rc = 0;
		IContributor contributor = null;
		try {
			IContributorService contribService = getContributorService();

			logCreatingContributor(userId);
			// A new contributor item is built with defaults applied. Saving it with a user id that
			// is already stored raises StaleDataException, which routes to the update path below.
			contributor = createContributor(userId, name, emailAddress);
			contribService.saveContributor(contributor);
			logContibutorCreated(userId);

			boolean userCreatedInUserDir = createUserInUserDirectory(
					contributor, role);
			if (userCreatedInUserDir)
				rc = RC_USER_CREATED;
			else
				rc = RC_ERROR_CREATING_USER_IN_USER_DIRECTORY;
		}

		catch (StaleDataException e) {
			// StaleDataException is handled as "user already exists". The stored contributor is
			// fetched, its supplied fields are overwritten, and it is saved again.
			logContributorAlreadyExists(userId);
			// A null here means updateContributor has already logged and counted the failure.
			contributor = updateContributor(userId, name, emailAddress);
			if (contributor == null)
				return RC_ERROR_UPDATING_CONTRIBUTOR;

			boolean userUpdatedInUserDir = updateUserInUserDirectory(
					contributor, role);
			if (userUpdatedInUserDir)
				rc = RC_USER_UPDATED;
			else
				rc = RC_ERROR_UPDATING_USER_IN_USER_DIRECTORY;
		}

		catch (Exception e) {
			// Directory errors never reach here, since both directory helpers catch their own
			// exceptions. This catches service lookup and save failures, and also a null name or
			// email, which throws inside createContributor.
			logErrorCreatingContributor(userId, e);
			return RC_ERROR_CREATING_CONTRIBUTOR;
		}

		if (licenseId == null || licenseId.trim().length() == 0
				|| licenseId.trim().equals(NULL_LICENSE_ID)) {
			String message = NLS
					.bind(Messages
							.getString("_NoId.AbstractCreateUserCommand.ContributorWillNotBeAssignedALicense"), //$NON-NLS-1$
							userId);
			logInfo(message);
			return rc;
		}

		// The contributor used here is the one from the create or update branch, so the license
		// goes to whichever record was saved.
		boolean assignLicense = assignLicense(contributor, licenseId);
		if (!assignLicense)
			return RC_ERROR_ASSIGNING_LICENSE;

		return rc;
	}

	/**
	 * Null and exactly empty are accepted, and getRoles later maps them to JazzUsers. A
	 * whitespace-only role trims to "" and matches none of the names, so "  " is rejected.
	 * Matching is case-sensitive.
	 */
	private boolean isValidRole(String role) {
		if (role == null || role.equals(EMPTY_STRING))
			return true;
		role = role.trim();
		if (role.equals("JazzAdmins") //$NON-NLS-1$
				|| role.equals("JazzUsers") //$NON-NLS-1$
				|| role.equals("JazzDWAdmins") //$NON-NLS-1$
				|| role.equals("JazzGuests")) //$NON-NLS-1$
			return true;
		return false;
	}

	private void logInvalidRole(String role) {
		String pattern = Messages
				.getString("AbstractCreateUserCommand.InvalidRole"); //$NON-NLS-1$
		String message = NLS.bind(pattern, role);
		logError(message);
	}

	/**
	 * When the directory is not writable, or its writability cannot be queried, this returns true
	 * without doing anything, so a read-only directory never yields code 15.
	 */
	private boolean createUserInUserDirectory(IContributor contributor,
			String role) {
		if (!isUserDirectoryWritable()) {
			return true;
		}

		String userId = contributor.getUserId();
		try {
			// The array always holds exactly one entry, so groups[0] is the role used in the log
			// message and the role counters.
			String[] groups = getRoles(role);

			IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
			String userRegistryType = externalUserRegistryService
					.getExternalRegistryType();

			logCreatingContributorInUserDirectory(userId, groups[0],
					userRegistryType);

			// Name and email come from the contributor as saved, so defaults applied by
			// createContributor are what the directory receives.
			externalUserRegistryService.addExternalUser(userId,
					contributor.getUserId(), contributor.getName(),
					contributor.getEmailAddress(), groups);

			logContibutorCreatedInUserDirectory(userId, groups[0],
					userRegistryType);
			return true;

		} catch (Exception e) {
			logErrorCreatingContributorInUserDirectory(userId, e);
			return false;
		}
	}

	/**
	 * Mirrors createUserInUserDirectory for an existing user. It uses the contributor returned by
	 * the save, so any fields the update left alone still carry their stored values.
	 */
	private boolean updateUserInUserDirectory(IContributor contributor,
			String role) {
		if (!isUserDirectoryWritable()) {
			return true;
		}

		String userId = contributor.getUserId();
		try {
			String[] groups = getRoles(role);

			IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
			String userRegistryType = externalUserRegistryService
					.getExternalRegistryType();

			logUpdatingContributorInUserDirectory(userId, groups[0],
					userRegistryType);

			externalUserRegistryService.updateExternalUser(userId,
					contributor.getName(), contributor.getEmailAddress(),
					groups);

			logContibutorUpdatedInUserDirectory(userId, groups[0],
					userRegistryType);
			return true;

		} catch (Exception e) {
			logErrorUpdatingContributorInUserDirectory(userId, e);
			return false;
		}
	}

	/**
	 * A failed query is logged and treated as "not writable". The service is looked up again on
	 * every call, because getExternalUserRegistryService does not cache it.
	 */
	private boolean isUserDirectoryWritable() {
		try {
			IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
			boolean isUserRegistryWritable = externalUserRegistryService
					.isExternalRegistryWriteable();
			if (!isUserRegistryWritable) {
				return false;
			}

		} catch (Exception e) {
			logErrorQueryingExternalUserDirectory(e);
			return false;
		}
		return true;
	}

	/**
	 * A null or blank role maps to JazzUsers; any other role is passed on exactly as given,
	 * without trimming.
	 */
	private String[] getRoles(String role) {

		if (role == null || role.trim().length() == 0)
			role = "JazzUsers"; //$NON-NLS-1$

		String[] groups = { role };
		return groups;
	}

	/**
	 * Builds an unsaved item; nothing reaches the repository until saveContributor is called on
	 * it.
	 */
	private IContributor createContributor(String userId, String name,
			String emailAddress) {
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE
				.createItem();
		contributor.setUserId(userId);

		String nameToUse = getNameToUseForCreate(userId, name);
		contributor.setName(nameToUse);

		String emailToUse = getEmailAddressToUseForCreate(emailAddress);
		contributor.setEmailAddress(emailToUse);
		return contributor;
	}

	/**
	 * nameValue must be non-null because equals is called on it. For example, a name of "{UserId}"
	 * with user id "u1" yields "u1".
	 */
	private String getNameToUseForCreate(String userId, String nameValue) {
		if (nameValue.equals(DEFAULT_NAME) || nameValue.equals(EMPTY_STRING))
			return userId;

		return nameValue;
	}

	/**
	 * emailAddress must be non-null; an empty string becomes DEFAULT_EMAIL.
	 */
	private String getEmailAddressToUseForCreate(String emailAddress) {
		if (emailAddress.equals(EMPTY_STRING))
			return DEFAULT_EMAIL;

		return emailAddress;
	}

	/**
	 * Starts from a freshly fetched working copy and overwrites only the fields actually supplied.
	 * It returns the saved copy for the directory and license steps, or null after logging any
	 * failure.
	 */
	private IContributor updateContributor(String userId, String name,
			String emailAddress) {
		try {
			IContributorService contribService = getContributorService();

			IContributor contributorToSave = getContributorWorkingCopyToUpdate(
					contribService, userId);
			setContributorProperties(contributorToSave, name, emailAddress);
			IContributor contributorSaved = contribService
					.saveContributor(contributorToSave);
			logContibutorUpdated(userId);
			return contributorSaved;

		} catch (Exception e) {
			logErrorUpdatingContributor(userId, e);
			return null;
		}
	}

	/**
	 * The service resolves the user id to a handle, fetchItem loads the full item, and only its
	 * working copy may be modified and saved.
	 */
	private IContributor getContributorWorkingCopyToUpdate(
			IContributorService contribService, String userId)
					throws TeamRepositoryException {
		IContributorHandle fetchedContributorHandle = contribService
				.fetchContributorByUserId(userId);
		IContributor fetchedContributor = (IContributor) fetchItem(fetchedContributorHandle);
		IContributor contributorToSave = (IContributor) fetchedContributor
				.getWorkingCopy();

		return contributorToSave;
	}

	/**
	 * Putting the constant first keeps these checks from throwing on null. Default or empty values
	 * leave the stored field untouched.
	 */
	private void setContributorProperties(IContributor contributor,
			String name, String emailAddress) {
		if (!DEFAULT_NAME.equals(name) && !EMPTY_STRING.equals(name))
			contributor.setName(name);

		if (!EMPTY_STRING.equals(emailAddress)
				&& !DEFAULT_EMAIL.equals(emailAddress))
			contributor.setEmailAddress(emailAddress);
	}

	/**
	 * An IllegalArgumentException is reported as an unknown license type and is not added to
	 * numberOfErrorsAssigningLicense. Any other exception is counted there.
	 */
	private boolean assignLicense(IContributor contributor, String licenseId) {
		logAssigningLicense(licenseId, contributor);

		try {
			ILicenseAdminService adminService = getLicenseAdminService();
			adminService.assignLicense(contributor, licenseId);
			logLicenseAssigned(licenseId, contributor);

		} catch (IllegalArgumentException e) {
			String message = NLS.bind(
					Messages.getString("AbstractCreateUserCommand.UnknownLicenseType"), licenseId); //$NON-NLS-1$
			logError(message);
			return false;
		}

		catch (Exception e) {
			logErrorAssigningLicense(licenseId, contributor, e);
			return false;
		}

		return true;
	}

	/**
	 * Only the user id is checked; name and email are accepted whatever their value.
	 */
	protected final boolean validateContributorInfo(String userId, String name,
			String email) {
		if (userId == null || userId.trim().length() == 0) {
			String message = Messages
					.getString("AbstractCreateUserCommand.UserIdIsNull"); //$NON-NLS-1$
			logError(message);
			return false;
		}
		return true;
	}

	/**
	 * Supplies the message that assertJazzAdminsPermission in the base class logs when the admin
	 * lacks the JazzAdmins permission.
	 */
	@Override
	protected String getJazzPermissionsRequiredErrorMessage(
			String adminUserId, String repositoryURL) {
		String message = NLS
				.bind(Messages
						.getString("AbstractCreateUserCommand.NotAnAdminUser"), adminUserId, repositoryURL); //$NON-NLS-1$
		return message;
	}

	private void logCreatingContributor(String userId) {
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.CreatingContributor"), userId); //$NON-NLS-1$
		logInfo(message);
	}

	private void logCreatingContributorInUserDirectory(String userId,
			String role, String userRegistryType) {
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.CreatingContributorInUserDirectory"), //$NON-NLS-1$
						userId, role, userRegistryType);
		logInfo(message);
	}

	/**
	 * The log helpers double as counters, so each one is called only on the success or failure it
	 * records, keeping totals exact.
	 */
	private void logContibutorCreated(String userId) {
		numberOfUsersCreatedInJazzRepo++;
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.ContributorSuccessfullyCreated"), userId); //$NON-NLS-1$
		logExtraInfo(message);
	}

	private void logContibutorCreatedInUserDirectory(String userId,
			String role, String userRegistryType) {
		numberOfUsersCreatedInUserDirectory++;
		updateRoleAssignmentCount(role);
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.ContributorSuccessfullyCreatedInUserDirectory"), //$NON-NLS-1$
						userId, userRegistryType);
		logExtraInfo(message);
	}

	/**
	 * Matching is exact, so a role string that equals none of these names, such as one with
	 * surrounding spaces, counts toward no total.
	 */
	private void updateRoleAssignmentCount(String roleName) {
		if (roleName.equals("JazzAdmins")) //$NON-NLS-1$
			numberOfJazzAdminsRoleAssigned++;
		else if (roleName.equals("JazzDWAdmins")) //$NON-NLS-1$
			numberOfJazzDWAdminsRoleAssigned++;
		else if (roleName.equals("JazzUsers")) //$NON-NLS-1$
			numberOfJazzUsersRoleAssigned++;
		else if (roleName.equals("JazzGuests")) //$NON-NLS-1$
			numberOfJazzGuestsRoleAssigned++;
	}

	private void logContributorAlreadyExists(String userId) {
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.ContributorExistsUpdatingContributor"), userId); //$NON-NLS-1$
		logInfo(message);
	}

	private void logUpdatingContributorInUserDirectory(String userId,
			String role, String userRegistryType) {
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.UpdatingContributorInUserDirectory"), //$NON-NLS-1$
						userId, role, userRegistryType);
		logInfo(message);
	}

	private void logContibutorUpdated(String userId) {
		numberOfUsersUpdatedInJazzRepo++;
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.ContributorSuccessfullyUpdated"), userId); //$NON-NLS-1$
		logExtraInfo(message);
	}

	private void logContibutorUpdatedInUserDirectory(String userId,
			String role, String userRegistryType) {
		numberOfUsersUpdatedInUserDirectory++;
		updateRoleAssignmentCount(role);
		String message = NLS
				.bind(Messages
						.getString("_NoId.AbstractCreateUserCommand.ContributorSuccessfullyUpdatedInUserDirectory"), //$NON-NLS-1$
						userId, userRegistryType);
		logExtraInfo(message);
	}

	private void logErrorCreatingContributor(String userId, Throwable throwable) {
		numberOfErrorsCreatingUsersInJazzRepo++;
		String pattern = Messages
				.getString("AbstractCreateUserCommand.ErrorCreatingContributor"); //$NON-NLS-1$
		String message = NLS.bind(pattern, userId);
		logError(message, throwable);
	}

	private void logErrorCreatingContributorInUserDirectory(String userId,
			Throwable throwable) {
		numberOfErrorsCreatingUsersInUserDirectory++;
		String pattern = Messages
				.getString("AbstractCreateUserCommand.ErrorCreatingContributorInUserDirectory"); //$NON-NLS-1$
		String message = NLS.bind(pattern, userId);
		logError(message, throwable);
	}

	private void logErrorUpdatingContributor(String userId, Throwable throwable) {
		numberOfErrorsUpdatingUsersInJazzRepo++;
		String pattern = Messages
				.getString("AbstractCreateUserCommand.ErrorUpdatingContributor"); //$NON-NLS-1$
		String message = NLS.bind(pattern, userId);
		logError(message, throwable);
	}

	private void logErrorUpdatingContributorInUserDirectory(String userId,
			Throwable throwable) {
		numberOfErrorsUpdatingUsersInUserDirectory++;
		String pattern = Messages
				.getString("AbstractCreateUserCommand.ErrorUpdatingContributorInUserDirectory"); //$NON-NLS-1$
		String message = NLS.bind(pattern, userId);
		logError(message, throwable);
	}

	private void logAssigningLicense(String licenseId, IContributor contributor) {
		String pattern = Messages
				.getString("_NoId.AbstractCreateUserCommand.AssigningLicenseToContributor"); //$NON-NLS-1$
		String message = NLS.bind(pattern, licenseId, contributor.getUserId());
		logInfo(message);
	}

	private void logLicenseAssigned(String licenseId, IContributor contributor) {
		numberOfAssignedLicenses++;
		String pattern = Messages
				.getString("_NoId.AbstractCreateUserCommand.AssignedLicenseToContributor"); //$NON-NLS-1$
		String message = NLS.bind(pattern, licenseId, contributor.getUserId());
		logExtraInfo(message);
	}

	private void logErrorAssigningLicense(String licenseId,
			IContributor contributor, Throwable throwable) {
		numberOfErrorsAssigningLicense++;
		String pattern = Messages
				.getString("AbstractCreateUserCommand.ErrorAssigningLicenseToContributor"); //$NON-NLS-1$
		String message = NLS.bind(pattern, licenseId, contributor.getUserId());
		logError(message, throwable);
	}

	private void logErrorQueryingExternalUserDirectory(Throwable throwable) {
		String message = Messages
				.getString("AbstractCreateUserCommand.ErrorQueryingExternalUserDirectory"); //$NON-NLS-1$
		logError(message, throwable);
	}

	/**
	 * Unlike the services in the base class, this one is not cached, so each call asks the client
	 * library again.
	 */
	private IExternalUserRegistryService getExternalUserRegistryService()
			throws TeamRepositoryException {
		return getServiceFromClientLibrary(IExternalUserRegistryService.class);
	}

	/**
	 * Any failure is swallowed, including a null service when login failed, and the fixed
	 * placeholder string is returned instead.
	 */
	protected final String getExternalUserRegistryType() {
		try {
			IExternalUserRegistryService service = getExternalUserRegistryService();
			return service.getExternalRegistryType();
		} catch (Exception e) {
		}
		return "UNKNOWN_USER_REGISTRY"; //$NON-NLS-1$
	}
}
