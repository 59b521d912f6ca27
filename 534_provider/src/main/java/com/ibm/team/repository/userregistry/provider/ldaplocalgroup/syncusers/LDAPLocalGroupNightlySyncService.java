package com.ibm.team.repository.userregistry.provider.ldaplocalgroup.syncusers;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.userregistry.provider.AbstractNightlySyncService;
import com.ibm.team.repository.service.internal.userregistry.provider.UserRegistryProgressTracker;
import com.ibm.team.repository.service.userregistry.provider.DuplicateUserException;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.IUserRoleMappingService;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.LDAPLocalGroupRegistry;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.nls.Messages;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * Nightly sync for the LDAPLocalGroup registry. It walks every role in
 * IPermissionService.ALL_GROUPS and looks each member up in LDAP. Contributors that are missing
 * get created with the default licenses, and existing ones get their name and email updated. Every
 * outcome is recorded as a change event in the "LDAPNightlySync" category.
 */
public class LDAPLocalGroupNightlySyncService extends AbstractNightlySyncService implements ILDAPLocalGroupNightlySyncService {

	/**
	 * Results of isNameChanged and isEmailAddressChanged. AMBIGUOUS stops the contributor from
	 * being saved at all.
	 */
	private static final int EQUAL = 0;
	private static final int UPDATED = 1;
	private static final int AMBIGUOUS = 2;

	private static final String LDAP_LOCAL_GROUP_PROVIDER = "LDAPLocalGroup"; //$NON-NLS-1$
	private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$

	private IRepositoryItemService repositoryItemService;
	private IContributorService contributorService;
	private IExternalUserRegistryService userRegistryService;
	private IUserRegistryProviderService userRegistryProviderService;
	private IPermissionService permissionService;

	private ILicenseService licenseService;
	private IDefaultLicenseProviderService defaultLicenseProviderService;
	private ILicenseAdminService licenseAdminService;

	private static final Log LOGGER = LogFactory.getLog(LDAPLocalGroupNightlySyncService.class);
	private List<String> propertiesToTest = new ArrayList<String>(0);

	/**
	 * Shared between the thread running the sync and the thread calling abortUserSynchronization.
	 * The flag is checked before each group, before each member, and again in syncUser before the
	 * contributor is fetched.
	 */
	private AtomicBoolean isCancelled = new AtomicBoolean(false);

	@SuppressWarnings("unchecked")
	@Override
	protected void activate() {
		super.activate();
		this.repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		this.contributorService = (IContributorService) getService(IContributorService.class);
		this.userRegistryService = (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
		this.userRegistryProviderService = (IUserRegistryProviderService) getService(IUserRegistryProviderService.class);
		this.permissionService = (IPermissionService) getService(IPermissionService.class);

		this.licenseService = (ILicenseService) getService(ILicenseService.class);
		this.licenseAdminService = (ILicenseAdminService) getService(ILicenseAdminService.class);
		this.defaultLicenseProviderService = (IDefaultLicenseProviderService) getService(IDefaultLicenseProviderService.class);
	}

	public void abortUserSynchronization() throws TeamRepositoryException
	{
		// compareAndSet makes repeated aborts harmless. A running sync stops at its next check, so
		// the user in progress may still be saved.
		isCancelled.compareAndSet(false, true);
	}

	public boolean isCancelled() {
		return isCancelled.get();
	}

	/**
	 * The checks for registry type, admin permission, license and cancellation all run before
	 * startSyncProgress. That way these early returns never have to release the progress slot.
	 * assertJazzAdmins throws rather than returning quietly.
	 */
	public void synchronizeUsers() throws TeamRepositoryException
	{

		if (!isUsingLDAPLocalGroupUserRegistry())
		{
			return;
		}

		assertJazzAdmins("Synchronize users."); //$NON-NLS-1$

		if (!hasLicenseToRunLDAPSyncTask()) {
			return;
		}

		if (isCancelled())
		{
			logSyncCancelledInfoMessage();
			return;
		}

		long start = now();

		LdapContext context = null;
		// A false result means another sync already holds the progress slot. This thread then
		// polls until progress reads -1 and returns without syncing, so callers block until the
		// running sync ends.
		boolean noOtherSyncInProgress = startSyncProgress();
		if (!noOtherSyncInProgress)
		{
			PROGRESS_LOGGER.trace("A thread requested a LDAP sync when one was already in progress.  This thread will wait for the sync to finish."); //$NON-NLS-1$
			do {
				waitUpToOneMinuteForConcurrentSyncToComplete();
			} while (getSynchronizationProgress() != -1);
			PROGRESS_LOGGER.trace("A thread that was waiting for the sync to finish was released"); //$NON-NLS-1$
			return;
		}

		// Everything after claiming the slot sits inside try/finally. The waiting loop above only
		// exits once progress reads -1, so stopSyncProgress and signalSyncComplete must run on
		// every path, including exceptions.
		try {
			IUserRegistry userRegistry = getUserRegistry();

			// Returning here still runs the finally block, so the duration is logged and the slot
			// is released.
			if (!(userRegistry instanceof LDAPLocalGroupRegistry)) {
				return;
			}
			LDAPLocalGroupRegistry ldapUserRegistry = (LDAPLocalGroupRegistry) userRegistry;

			// getDirContext hands back a new instance, so closing it in the finally block leaves
			// the registry's own context open.
			context = getDirContext(ldapUserRegistry);
			List<String> defaultLicenseIds = getDefaultLicenseIds();

			// Rebuilt on every run. If syncUser is called before any run, it validates against the
			// empty list from the field initializer.
			initializePropertiesToTest();
			processGroups(ldapUserRegistry, context, defaultLicenseIds);
		} finally {
			closeContext(context);

			long duration = now() - start;
			String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.Duration"); //$NON-NLS-1$
			String message = NLS.bind(pattern, duration);
			LOGGER.info(message);

			stopSyncProgress();

			signalSyncComplete();
		}
	}

	/**
	 * Throws PermissionDeniedException for non-admins. The denial message is fixed, while
	 * auditMessage and args go to the audit record.
	 */
	private void assertJazzAdmins(String auditMessage, Object... args) throws PermissionDeniedException
	{
		String message = Messages.getClientString("_NoId.LDAPNightlySyncService.AccessDenied"); //$NON-NLS-1$
		permissionService.auditJazzAdminsWithMessage(message, getClass().getSimpleName(), auditMessage, args);
	}

	private boolean isUsingLDAPLocalGroupUserRegistry() {
		// With no registry service the sync becomes a silent no-op, and no change event is
		// written.
		if (userRegistryService == null) {
			return false;
		}

		String userRegistryType = userRegistryService.getExternalRegistryType();
		// The provider name is compared case-insensitively.
		return userRegistryType.equalsIgnoreCase(LDAP_LOCAL_GROUP_PROVIDER);
	}

	/**
	 * A missing license ends the sync quietly, with no log entry or change event.
	 */
	private boolean hasLicenseToRunLDAPSyncTask() {
		try {
			licenseService.assertLicense(SUPPORTS_LDAP);
		} catch (LicenseNotGrantedException e) {
			return false;
		}
		return true;
	}

	private LdapContext getDirContext(LDAPLocalGroupRegistry userRegistry) throws TeamRepositoryException {
		LdapContext context = (LdapContext) userRegistry.getDirContext();
		// Falls back to a fresh connection when the registry has no cached context.
		if (context == null) {
			// try to create directContext
			context = (LdapContext) createDirContext(userRegistry);
		}
		try {
			// In JNDI, newInstance(null) gives a separate context with the same environment, so it
			// can be closed on its own.
			return (LdapContext) context.newInstance(null);
		} catch (NamingException e) {
			throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
		}
	}

	/*
	 * Creates an LdapContext.
	 */
	private DirContext createDirContext(LDAPLocalGroupRegistry ldapUserRegistry) throws TeamRepositoryException {
		try {
			// get properties and create context with properties
			String ldapRegistryLocation = ldapUserRegistry.getLDAPRegistryLocation();
			String userName = ldapUserRegistry.getLDAPRegistryUserName();
			String password = ldapUserRegistry.getLDAPRegistryPassword();

			DirContext dirContext = ldapUserRegistry.getLDAPDirContext(ldapRegistryLocation, userName, password);

			return dirContext;
		} catch (CommunicationException e) {
			LOGGER.error(e);
			throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
		} catch (ServiceUnavailableException e) {
			LOGGER.error(e);
			throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
		} catch (NamingException e) {
			LOGGER.error(e);
			throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Close failures are ignored so the rest of the finally block still logs the duration and
	 * releases progress.
	 */
	private void closeContext(LdapContext context) {
		try {
			if (context != null) {
				context.close();
			}
		} catch (NamingException e) {
			// do nothing
		}
	}

	private void logSyncCancelledInfoMessage()
	{
		String message = Messages.getServerString("LDAPLocalGroupNightlySyncTask.UserSyncTaskCancelled"); //$NON-NLS-1$
		LOGGER.info(message);
	}

	/**
	 * Returns null when there is no license service and an empty list when the lookup fails. After
	 * a failed lookup, new contributors are still created, just without licenses.
	 */
	private List<String> getDefaultLicenseIds() {
		if (licenseService == null) {
			return null;
		}

		try {
			return Arrays.asList(defaultLicenseProviderService.getDefaultLicenseIds());
		} catch (Exception e) {
			String message = Messages.getServerString("_NoId.LDAPNightlySyncService.ErrorFetchingDefaultLicenseId"); //$NON-NLS-1$
			LOGGER.error(message, e);
			return new ArrayList<String>();
		}
	}

	/**
	 * Only the user id and the name must be valid. Email is checked later and may be absent.
	 */
	private void initializePropertiesToTest() {
		// We are not testing for an empty email address, since that is allowed (and will be set to the value "unknown")
		propertiesToTest = new ArrayList<String>(2);
		propertiesToTest.add(IContributor.USERID_PROPERTY);
		propertiesToTest.add(IContributor.NAME_PROPERTY);
	}

	@SuppressWarnings("unchecked")
	private void processGroups(LDAPLocalGroupRegistry ldapUserRegistry, LdapContext context, List<String> defaultLicenseIds) throws TeamRepositoryException {
		int numUsersInDatabase = getNumUsersInDatabase();

		String[] allGroups = IPermissionService.ALL_GROUPS;
		int numGroups = allGroups.length;

		// Group progress is reported only after a group finishes without throwing.
		UserRegistryProgressTracker progressTracker = UserRegistryProgressTracker.getProgressTracker(numUsersInDatabase, numGroups, false);

		for (String groupName : allGroups) {
			try {
				processGroup(ldapUserRegistry, context, groupName, defaultLicenseIds, progressTracker);

				int currentProgress = progressTracker.finishedGroup();
				setSyncProgress(currentProgress);

			} catch (Exception e) {
				String title = "Error processing users present in role"; //$NON-NLS-1$
				String description = e.getMessage();
				createChangeEvent(title, description, null, "Error"); //$NON-NLS-1$
				LOGGER.error(title, e);
			}
		}
	}

	/**
	 * A null or empty membership returns before setNumUsersInGroup is called. Progress moves on
	 * for every member, even ones that were not found or were skipped.
	 */
	@SuppressWarnings("unchecked")
	private void processGroup(LDAPLocalGroupRegistry ldapUserRegistry, LdapContext context, String groupName, List<String> defaultLicenseIds, UserRegistryProgressTracker progressTracker) throws TeamRepositoryException {
		if (isCancelled()) {
			logSyncCancelledInfoMessage();
			return;
		}

		Set<String> members = getUserRoleMappingService().getUsersInRole(groupName);

		if (members == null || members.size() == 0) {
			return;
		}

		progressTracker.setNumUsersInGroup(members.size());

		IExternalUser externalUser = null;
		for (String memberId : members) {

			if (isCancelled())
			{
				logSyncCancelledInfoMessage();
				return;
			}

			externalUser = fetchUser(ldapUserRegistry, context, memberId);
			if (externalUser != null)
			{
				syncUser(externalUser, memberId, defaultLicenseIds);
			}

			Integer updatedProgress = progressTracker.finishedUser();
			if (updatedProgress != null)
			{
				setSyncProgress(updatedProgress);
			}
		}
	}

	/**
	 * Returns null when the user is missing from LDAP, which records a "Dangling" event, or when
	 * the id matches several entries, which records an "Error" event. Other failures propagate and
	 * end the current group in processGroups.
	 */
	private IExternalUser fetchUser(LDAPLocalGroupRegistry ldapUserRegistry, LdapContext context, String userInfo) throws TeamRepositoryException {
		try {
			IExternalUser user = doFetchUserUsingUserId(ldapUserRegistry, context, userInfo, 0);

			if (user == null)
			{
				// This contributor is no longer in the registry
				logDanglingExternalUser(userInfo);
			}
			return user;

		} catch (DuplicateUserException e) {
			String description = e.getMessage();
			String message = Messages.getServerString("_NoId.LDAPNightlySyncService.DuplicateUserRecordFound"); //$NON-NLS-1$
			createChangeEvent(message, description, null, "Error"); //$NON-NLS-1$
			return null;
		}
	}

	/*
	 * Note that this method "swallows" the original exception, and throws a new TeamRepositoryException
	 * after logging the original exception.
	 */
	private IExternalUser doFetchUserUsingUserId(LDAPLocalGroupRegistry ldapUserRegistry, LdapContext context, String userId, int retryCount) throws TeamRepositoryException {
		// Incremented on entry, so the first call (passed 0) sees 1 and may reconnect once. The
		// recursive call arrives with 2 and cannot reconnect again.
		retryCount++;

		String baseUserDN = ldapUserRegistry.getBaseUserDN();

		String userIdQueryFilter = ldapUserRegistry.constructUserIdFilter(userId);

		// No need for paged searching, since we should only be looking for a single user
		SearchControls searchControl = new SearchControls();
		searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);

		Collection<String> externalUserAttributes = ldapUserRegistry.getUserAttributes();
		String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
		searchControl.setReturningAttributes(returnAttributesValue);

		try {
			LDAPLocalGroupRegistry.logLDAPQuery(LDAPLocalGroupRegistry.FIND_USER_BY_USER_ID_QUERY_INFO, ldapUserRegistry.getLDAPRegistryLocation(), baseUserDN, userIdQueryFilter);
			NamingEnumeration<SearchResult> results = context.search(baseUserDN, userIdQueryFilter, searchControl);

			// No match under baseUserDN means the user no longer exists in the registry.
			if (!results.hasMoreElements()) {
				return null;
			}

			SearchResult result = results.next();

			// A second match is treated as ambiguity rather than a reason to pick one, and
			// fetchUser turns it into an "Error" event.
			if (results.hasMoreElements()) {
				String pattern = Messages.getServerString("LDAPUserRegistry.DuplicateUsersExist"); //$NON-NLS-1$
				String message = NLS.bind(pattern, userId);
				throw new DuplicateUserException(message);
			}

			return ldapUserRegistry.constructExternalUserFromSearchResult(result, externalUserAttributes);
		} catch (CommunicationException e) {
			String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userId);

			Exception exception = e;
			// Only a CommunicationException gets one retry, over a newly created context. That
			// context is local to this call, and the caller keeps the one it passed in.
			if (retryCount == 1) {
				try {
					context = (LdapContext) createDirContext(ldapUserRegistry);
					if (context != null) {
						return doFetchUserUsingUserId(ldapUserRegistry, context, userId, retryCount);
					}
				} catch (TeamRepositoryException e1) {
					// If reconnecting fails, the second message variant is used and the reconnect
					// failure becomes the cause. The log entry still carries the original
					// CommunicationException.
					serverErrorMessage = constructErrorFetchingUserInformationServerMessage2(userId);
					exception = e1;
				}
				// fall through to error
			}
			logErrorRetrievingUser(serverErrorMessage, e);
			throw new TeamRepositoryException(serverErrorMessage, exception);
		} catch (NamingException e) {
			String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userId);
			logErrorRetrievingUser(serverErrorMessage, e);
			throw new TeamRepositoryException(serverErrorMessage, e);

		}
	}

	private String constructErrorFetchingUserInformationServerMessage(String userId) {
		String serverPattern = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation"); //$NON-NLS-1$
		String serverMessage = NLS.bind(serverPattern, userId);
		return serverMessage;
	}

	private String constructErrorFetchingUserInformationServerMessage2(String userId) {
		String serverPattern = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation2"); //$NON-NLS-1$
		String serverMessage = NLS.bind(serverPattern, userId);
		return serverMessage;
	}

	/*
	 * Sync a contributor against an IExternalUser.  If the contributor does not
	 * exist in Jazz, then create a new contributor for them.
	 */
	public void syncUser(IExternalUser user, String userDN, List<String> defaultLicenseIds) {

		IStatus status = user.isValidUser(propertiesToTest);
		if (status.getSeverity() == IStatus.ERROR) {
			logInvalidExternalUser(userDN, user);
			return;
		}

		String userId = user.getUserId();

		// Exact, case-sensitive match on the user id.
		if (userId.equals("ADMIN")) {
			// ADMIN does not exist in the registry, but does exist in the repository and should not be deleted.
			return;
		}

		if (isCancelled())
		{
			logSyncCancelledInfoMessage();
			return;
		}

		IContributorHandle contributorHandle = null;
		try {
			contributorHandle = contributorService.fetchContributorByUserId(userId);
		} catch (Exception e) {
			logErrorRetrievingContributor(userId, e);
			return;
		}

		// An unknown user id leads to creation. An existing contributor is never recreated.
		if (contributorHandle == null) {
			createNewContributor(user, defaultLicenseIds);
			return;
		}

		IContributor contributor = null;
		try {
			contributor = (IContributor) repositoryItemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
		} catch (Exception e) {
			logErrorRetrievingContributor(userId, e);
			return;
		}

		// Changes go to the working copy, so the fetched contributor keeps the old values for
		// oldUserValues and the change log.
		IContributor workingCopy = (IContributor) contributor.getWorkingCopy();

		// Holds a previous value only for a property that actually changed. logContributorModified
		// decides what to report by checking which keys are present.
		Map<String, String> oldUserValues = new HashMap<String, String>(5);

		// Check to see if the name of this contributor has been changed.
		String name = contributor.getName();
		int nameChangeStatus = isNameChanged(workingCopy, user, name, oldUserValues);

		// An ambiguous name returns before the email check, so neither property is saved.
		if (nameChangeStatus == AMBIGUOUS) {
			logAmbiguousName(contributor);
			return;
		}

		// Check to see if the email address of this contributor has been changed.
		String emailAddress = contributor.getEmailAddress();
		int emailAddressStatus = isEmailAddressChanged(workingCopy, user, emailAddress, oldUserValues);

		if (emailAddressStatus == AMBIGUOUS) {
			logAmbiguousEmail(contributor);
			return;
		}

		// The save happens only when at least one property was updated.
		if (nameChangeStatus == EQUAL && emailAddressStatus == EQUAL) {
			return;
		}

		IContributor newContributor = null;
		try {
			newContributor = contributorService.saveContributor(workingCopy);
		} catch (TeamRepositoryException e) {
			logErrorSavingContributor(contributor, e);
			return;
		}

		logContributorModified(newContributor, oldUserValues);

	}

	/**
	 * The name is the first non-blank full name, trimmed. Without one, no contributor and no event
	 * are created. A missing email becomes "unknown".
	 */
	private void createNewContributor(IExternalUser user, List<String> defaultLicenseIds) {

		String userId = user.getUserId();

		List<String> fullNames = user.getFullNames();
		String fullName = getValue(fullNames);

		List<String> emailAddresses = user.getEmailAddresses();
		String emailAddress = getValue(emailAddresses);

		if (fullName == null) {
			return;
		}

		if (emailAddress == null) {
			emailAddress = "unknown"; //$NON-NLS-1$
		}

		IContributor contributor = null;
		try {
			contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
			contributor.setUserId(userId);
			contributor.setName(fullName);
			contributor.setEmailAddress(emailAddress);

			IContributor newContributor = contributorService.saveContributor(contributor);
			logNewContributorCreated(newContributor);

			// Licenses are assigned only after the save succeeds.
			assignDefaultLicense(newContributor, defaultLicenseIds);

		} catch (TeamRepositoryException e) {
			logErrorSavingContributor(contributor, e);
			return;
		}
	}

	private void assignDefaultLicense(IContributor contributor, List<String> licenseIds) {

		if (licenseIds.isEmpty()) {
			return;
		}

		// Each license is assigned on its own, so one failure is logged and the rest are still
		// tried.
		for (String licenseId : licenseIds) {
			try {
				licenseAdminService.assignLicense(contributor, licenseId);
			} catch (TeamRepositoryException e) {
				logErrorAssigningLicense(contributor, licenseId, e);
			}
		}
	}

	/*
	 * Determines if the name of an external user has changed in the external user registry
	 * when compared to a contributor. In ugly detail, this means that the contributor does
	 * not contain a name that exists within the set of the external users' names (i.e. one of
	 * the external user's names has changed). Because there is only one name for a contributor
	 * while the external user may have multiple names, we update the name of the contributor to
	 * be the only name found in the external user names or log this as an ambiguous state if we
	 * have multiple external user names and no corresponding contributor name.
	 *
	 * Worthy of note: If we ever decide to allow contributors to have more than one name, this
	 * strategy of assessing names needs to change.
	 */
	private int isNameChanged(IContributor workingCopy, IExternalUser user, String name, Map<String, String> oldUserValues) {
		// Exact, case-sensitive comparison. For example, names ["A", "B"] against contributor name
		// "B" give EQUAL. The same names against "C" give AMBIGUOUS, and ["A"] against "C" gives
		// UPDATED to "A". An empty list gives AMBIGUOUS.
		List<String> fullNames = user.getFullNames();
		if (isPresent(fullNames, name)) {
			return EQUAL;
		}
		if (fullNames.size() == 1) {
			workingCopy.setName(fullNames.get(0).trim());
			oldUserValues.put(IContributor.NAME_PROPERTY, name);
			return UPDATED;
		}

		return AMBIGUOUS;
	}

	/*
	 * Determines if the email address of an external user has changed in the external user registry
	 * when compared to a contributor. In ugly detail, this means that the contributor does
	 * not contain an email address that exists within the set of the external users' email addresses
	 * (i.e. one of the external user's email addresses has changed).
	 * Because there is only one email address for a contributor while the external user may have
	 * multiple email addresses, we update the email address of the contributor to be the only
	 * address found in the external user email addresses or log this as an ambiguous state if
	 * we have multiple external user email addresses and no corresponding contributor email address.
	 *
	 * Worthy of note: If we ever decide to allow contributors to have more than one email address,
	 * this strategy of assessing email addresses needs to change.
	 */
	private int isEmailAddressChanged(IContributor workingCopy, IExternalUser user, String emailAddress, Map<String, String> oldUserValues) {
		List<String> emailAddresses = user.getEmailAddresses();

		// Unlike names, an empty email list counts as EQUAL and never blocks the update.
		if (emailAddresses == null || emailAddresses.size() == 0) {
			// No email address to test, we do not validate a missing email addresses,
			// so for this property, we return equal
			return EQUAL;
		}

		if (isPresent(emailAddresses, emailAddress)) {
			// The contributor's email address is still among the external user's addresses
			return EQUAL;
		}
		if (emailAddresses.size() == 1) {
			workingCopy.setEmailAddress(emailAddresses.get(0).trim());
			oldUserValues.put(IContributor.EMAIL_ADDRESS_PROPERTY, emailAddress);
			return UPDATED;
		}

		return AMBIGUOUS;
	}

	/**
	 * Returns the first non-empty string found in the given list, or null.
	 */
	private String getValue(List<String> values) {

		for (String value : values) {
			if (value != null && value.trim().length() > 0) {
				return value.trim();
			}
		}

		return null;
	}

	/*
	 * Log the creation of a new contributor.
	 */
	private void logNewContributorCreated(IContributor contributor) {
		String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NewUserCreatedDescription"); //$NON-NLS-1$
		String description = NLS.bind(pattern, contributor.getUserId(), contributor.getName());

		String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NewUserCreatedTitle"); //$NON-NLS-1$
		String title = NLS.bind(titlePattern, contributor.getUserId());

		createChangeEvent(title, description, contributor, "Imported"); //$NON-NLS-1$
	}

	/*
	 * This logs when a contributor has a changed, if the email or name changed.
	 */
	private void logContributorModified(IContributor contributor, Map<String, String> oldValues) {
		String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ContributorUpdatedDesc"); //$NON-NLS-1$
		StringBuffer description = new StringBuffer(100);
		description.append(NLS.bind(pattern, contributor.getUserId()));

		String nameChanges = null;
		if (oldValues.containsKey(IContributor.NAME_PROPERTY)) {
			String nameChangePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NameChangeDescription"); //$NON-NLS-1$
			String oldName = oldValues.get(IContributor.NAME_PROPERTY);
			String newName = contributor.getName();
			nameChanges = NLS.bind(nameChangePattern, oldName, newName);
		}

		String emailAddressChanges = null;
		if (oldValues.containsKey(IContributor.EMAIL_ADDRESS_PROPERTY)) {
			String emailAddressChangePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.EmailChangeDescription"); //$NON-NLS-1$
			String oldEmail = oldValues.get(IContributor.EMAIL_ADDRESS_PROPERTY);
			String newEmail = contributor.getEmailAddress();
			emailAddressChanges = NLS.bind(emailAddressChangePattern, oldEmail, newEmail);
		}

		if (nameChanges != null && emailAddressChanges != null) {
			pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NameAndEmailChangeDescription"); //$NON-NLS-1$
			String message = NLS.bind(pattern, nameChanges, emailAddressChanges);
			description.append(message);
		} else if (nameChanges != null) {
			description.append(nameChanges);
		} else if (emailAddressChanges != null) {
			description.append(emailAddressChanges);
		}

		String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ContributorUpdatedTitle"); //$NON-NLS-1$
		String title = NLS.bind(titlePattern, contributor.getUserId());

		createChangeEvent(title, description.toString(), contributor, "Updated"); //$NON-NLS-1$
	}

	private void logAmbiguousName(IContributor contributor) {
		String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousNameDesc"); //$NON-NLS-1$

		String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousNameTitle"); //$NON-NLS-1$
		createChangeEvent(title, pattern, contributor, "Ambiguous"); //$NON-NLS-1$
	}

	private void logAmbiguousEmail(IContributor contributor) {
		String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousEmailDesc"); //$NON-NLS-1$

		String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousEmailAddressTitle"); //$NON-NLS-1$
		createChangeEvent(title, pattern, contributor, "Ambiguous"); //$NON-NLS-1$
	}

	private void logErrorRetrievingUser(String message, Exception e) {
		String description = e.getMessage();
		createChangeEvent(message, description, null, "Error"); //$NON-NLS-1$
		LOGGER.error(e);
	}

	private void logInvalidExternalUser(String userDN, IExternalUser user) {
		String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.InvalidUser"); //$NON-NLS-1$
		String title = NLS.bind(titlePattern, userDN);

		IStatus status = user.isValidUser();

		String descriptionPattern = Messages.getServerString("LDAPNightlySyncTask.InvalidUserDescription"); //$NON-NLS-1$
		String description = NLS.bind(descriptionPattern, user.getUserId(),
				getFullName(user), getEmailAddress(user), status.getMessage());
		createChangeEvent(title, description, null, "Invalid"); //$NON-NLS-1$
	}

	/**
	 * Returns the first entry untrimmed, which may be blank. It is used only in the invalid-user
	 * description.
	 */
	public String getFullName(IExternalUser user) {
		List<String> fullNames = user.getFullNames();

		if (fullNames == null || fullNames.size() == 0) {
			return null;
		}

		return fullNames.get(0);
	}

	public String getEmailAddress(IExternalUser user) {
		List<String> emailAddresses = user.getEmailAddresses();

		if (emailAddresses == null || emailAddresses.size() == 0) {
			return null;
		}

		return emailAddresses.get(0);
	}

	private void logDanglingExternalUser(String userDN) {
		String titlePattern = Messages.getServerString("LDAPNightlySyncTask.UserDoesNotExist"); //$NON-NLS-1$

		String title = NLS.bind(titlePattern, userDN);

		String descriptionPattern = Messages.getServerString("LDAPNightlySyncTask.UserRecordDoesNotExist"); //$NON-NLS-1$
		String description = NLS.bind(descriptionPattern, userDN);

		createChangeEvent(title, description, null, "Dangling"); //$NON-NLS-1$
	}

	private void logErrorRetrievingContributor(String userId, Exception e) {
		String titlePattern = Messages.getServerString("LDAPNightlySyncTask.ErrorFetchingContributor"); //$NON-NLS-1$

		String title = NLS.bind(titlePattern, userId);
		String description = e.getMessage();

		createChangeEvent(title, description, null, "Error"); //$NON-NLS-1$
	}

	private void logErrorSavingContributor(IContributor contributor, Exception e) {
		String titlePattern = Messages.getServerString("LDAPNightlySyncTask.ErrorSavingContributor"); //$NON-NLS-1$

		String title = NLS.bind(titlePattern, contributor.getUserId());
		String description = e.getMessage();

		createChangeEvent(title, description, contributor, "Error"); //$NON-NLS-1$
	}

	private void logErrorAssigningLicense(IContributor contributor, String licenseId, Exception e) {
		String titlePattern = Messages.getServerString("LDAPNightlySyncTask.ErrorAssigningLicense"); //$NON-NLS-1$

		String title = NLS.bind(titlePattern, licenseId, contributor.getUserId());
		String description = e.getMessage();

		createChangeEvent(title, description, contributor, "Error"); //$NON-NLS-1$
	}

	/*
	 * Saves an IChangeEvent to indicate the user disposition.
	 *
	 * @param contributor If not null, this is saved as changed item in the IChangeEvent.
	 */
	private void createChangeEvent(String title, String description, IContributor contributor, String userChanges) {
		// contributor may be null for events that are not about one contributor. A failed save is
		// only logged, so reporting never interrupts the sync.
		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		changeEvent.setCategory("LDAPNightlySync"); //$NON-NLS-1$
		changeEvent.setDescription(description);
		changeEvent.setTitle(title);
		changeEvent.setItem(contributor);
		changeEvent.setTime(new Timestamp(now()));
		changeEvent.setStringExtension("Action", userChanges); //$NON-NLS-1$
		changeEvent.setContextId(IContext.PUBLIC);

		try {
			getChangeEventService().save(changeEvent);
		} catch (TeamRepositoryException e) {
			String message = Messages.getServerString("LDAPNightlySyncTask.ErrorCreatingChangeEvents"); //$NON-NLS-1$
			LOGGER.error(message, e);
		}
	}

	/**
	 * Uses equals, so the comparison is exact and case-sensitive, and no trimming is applied.
	 */
	private boolean isPresent(List<String> fullNames, String name) {
		return fullNames.contains(name);
	}

	private IUserRegistry getUserRegistry() throws TeamRepositoryException {
		return this.userRegistryProviderService.getUserRegistry();
	}

	private IChangeEventService getChangeEventService() {
		// Looked up on every call instead of being cached in activate.
		return (IChangeEventService) getService(IChangeEventService.class);
	}

	private IUserRoleMappingService getUserRoleMappingService() {
		return (IUserRoleMappingService) getService(IUserRoleMappingService.class);
	}

	private long now() {
		return System.currentTimeMillis();
	}
}
