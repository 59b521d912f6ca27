/*
 * Turns the user id of an HTTP request into a ContributorRecord and rejects records that cannot be
 * used. fetchLoggedInContributorCheckingValidity calls fetchLoggedInContributor, which tries
 * several sources in turn: an empty id maps to GUEST, a known id maps to its stored record, and an
 * unknown id may be self-registered from the external user registry. If all of that fails and the
 * caller is in the JazzAdmins role, the request fails over to ADMIN. getContributorRecordFor loads
 * the complete record or builds an unsaved placeholder. Self-registration saves the new record as
 * admin, assigns default licenses and emails the configured admins. The only mutable state is
 * loggedUserIds, which is shared across requests.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.repository.service.internal.IAdminRestService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.identity.AdminAccessOverride;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FetchLoggedInContribService extends AbstractService implements IFetchLoggedInContribService {

	/**
	 * Thrown when the resolved record is missing, has no identities, is archived, or is the ADMIN
	 * record while admin access is disallowed.
	 */
	public static class InvalidContributorException extends InternalRepositoryException {
		public InvalidContributorException(String msg) {
			super(msg);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(FetchLoggedInContribService.class);

	static {
		// Fixes this logger at INFO, whatever level it would inherit, so info messages such as
		// new-record creation are written and debug messages are dropped.
		LOGGER.setLevel(Level.INFO);
	}

	/**
	 * These are keys looked up through Messages, not the message text itself.
	 */
	private static final String CREATING_NEW_USER_RECORD = "TeamServerServlet.CreatingNewUserRecord"; //$NON-NLS-1$
	private static final String EMAIL_UNSPECIFIED = "TeamServerServlet.EmailUnspecified"; //$NON-NLS-1$
	private static final String NEW_LINE = "\n"; //$NON-NLS-1$
	private static final String UNABLE_TO_CONTACT_DIRECTORY = "TeamServerServlet.UnableToContactDirectory"; //$NON-NLS-1$

	/**
	 * User ids for which the failover-to-ADMIN warning has already been logged. It is shared by
	 * all requests this instance serves and is only touched while synchronized on the list itself.
	 * Nothing here removes entries.
	 */
	private final List<String> loggedUserIds = new ArrayList<String>();

	/**
	 * A record is invalid if it is null, has no identities, is archived, or is the ADMIN record
	 * while admin access is off. In that case the anonymous record is tried only when the request
	 * needs no authentication, and the checks are then run again. isDisabledADMIN is computed
	 * before that fallback, so a disabled ADMIN still throws even if GUEST is found. Example: an
	 * archived user on an open request gets GUEST back, while the same user on a request that
	 * requires authentication gets InvalidContributorException.
	 */
	public ContributorRecord fetchLoggedInContributorCheckingValidity(String userId, HttpServletRequest request) throws TeamRepositoryException, IOException {
		ContributorRecord contributorRecord = fetchLoggedInContributor(userId, request);

		// The ADMIN record is recognised by its context id, not by its item id.
		boolean isDisabledADMIN = 
		contributorRecord != null
			&&
		ContributorRecord.ADMIN_UUID.equals(contributorRecord.getContextId())
			&&
		!isAdminAccessAllowed();
		
		boolean isInvalidContributor =
		contributorRecord == null
			||
		contributorRecord.getIdentities().isEmpty()
			||
		isDisabledADMIN
			||
		contributorRecord.isArchived();
	
		if (isInvalidContributor) {
			// Requests that don't require authentication fall back on the anonymous contributor
			if (!TeamServletUtil.requiresAuthentication(request)) {
				LOGGER.debug("Request does not require authentication - retrieving anonymous contributor");
				contributorRecord = fetchLoggedInContributor(null,
						request);
			}
			// The checks run in a fixed order: missing record or no identities first, then
			// disabled ADMIN, then archived. Only the first failing check chooses the message.
			if (contributorRecord == null
				|| contributorRecord.getIdentities().isEmpty()) 
			{
				// The lookup for this message may query the admin REST service, so the message can
				// name stored ids that differ from userId only in letter case.
				String message = ContributorNotFoundUtil
						.getContributorNotFoundMessage(userId, getAdminRestService());
				throw new InvalidContributorException(message);
			}
			if (isDisabledADMIN) {
				String message = NLS.bind(Messages
						.getServerString("AbstractTeamServerServlet.ADMINDisabled"), //$NON-NLS-1$
						userId);
				throw new InvalidContributorException(message);
			}
			if (contributorRecord.isArchived()) {
				String message = NLS.bind(Messages
						.getServerString("AbstractTeamServerServlet.ArchivedUser"), //$NON-NLS-1$
						userId);
				throw new InvalidContributorException(message);
			}
		}

		return contributorRecord;
	}

	/**
	 * The request must be non-null. Lookup order is: empty id gives GUEST, then the stored record
	 * id, then self-registration, then ADMIN for JazzAdmins members. Otherwise the method returns
	 * null.
	 */
	public ContributorRecord fetchLoggedInContributor(String userId, HttpServletRequest request) throws TeamRepositoryException {
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}

		// The "GUEST" label is only used as the user id in warnings logged by
		// getContributorRecordFor.
		if ((userId == null) || (userId.length() == 0)) {
			UUID uuid = ContributorRecord.GUEST_UUID;
			return getContributorRecordFor("GUEST", uuid, request);
		}

		IInternalContributorService contribService = getInternalContributorService();

		UUID uuid = contribService.fetchContributorRecordItemIdByUserId(userId);

		// attemptUserSelfRegistration returns null when self-registration is disabled, so lookup
		// continues below.
		if (uuid == null) {
			// Look for the user in the external user registry.
			// If it is found there then add an entry for it in our own contrib registry
			uuid = attemptUserSelfRegistration(userId);
		}
		// The ADMIN failover happens only when both the lookup and self-registration found
		// nothing. Its warning is logged once per distinct user id.
		if ((uuid == null) && request.isUserInRole("JazzAdmins")) {
			uuid = ContributorRecord.ADMIN_UUID;
			if (shouldLogAuthWarningForUserId(userId)) {
				String message = NLS.bind(
						Messages.getServerString("TeamServerServlet.UserMissingFailoverToAdmin"), userId, //$NON-NLS-1$
						new Object[] { "ADMIN" }); //$NON-NLS-1$
				LOGGER.warn(message);
			}
			return getContributorRecordFor(userId, uuid, request);
		}
		// An unknown user who is not an admin yields null, which
		// fetchLoggedInContributorCheckingValidity turns into InvalidContributorException.
		if (uuid == null) {
			return null;
		}
		ContributorRecord cr = getContributorRecordFor(userId, uuid, request);
		
		return cr;
	}

	/**
	 * Get a detailed contributor record when possible
	 */
	private ContributorRecord getContributorRecordFor(String userId, UUID recordId, HttpServletRequest request) throws TeamRepositoryException {

		// The handle carries only the record id; no state id is given.
		IContributorRecordHandle rh = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(
				recordId, null);
		
		// A placeholder is returned in two cases. The first is when no item service is available
		// and the caller is an admin or GUEST. The second is when the fetch raises
		// ItemNotFoundException for an admin. The placeholder is ADMIN for JazzAdmins members and
		// GUEST otherwise.
		try {
			// Get full contributor record
			IRepositoryItemService itemService = getRepositoryItemService();
			// With an item service present the complete record is fetched. A missing item raises
			// ItemNotFoundException, which the catch below handles.
			if (itemService != null) {
				return (ContributorRecord) itemService.fetchItem(rh, IRepositoryItemService.COMPLETE);
			} 
			
			// Not too worried for ADMIN or GUEST if we can't find their record
			if (!request.isUserInRole("JazzAdmins") && recordId != ContributorRecord.GUEST_UUID) {
				// Should be able to find the full contributor record for an authenticated user
				String message = NLS
						.bind(Messages
								.getServerString("TeamServerServlet.AuthenticatedButNotFound"), //$NON-NLS-1$
								userId);
				// The GUEST test above compares references. It matches because
				// fetchLoggedInContributor passes the ContributorRecord.GUEST_UUID constant
				// itself.
				LOGGER.warn(message);
				return null;
			}
			
		} catch (ItemNotFoundException e) {
			
			// Still not too worried for ADMIN if we can't find their record
			
			if (!request.isUserInRole("JazzAdmins")) {
				// Should be able to find the full contributor record for an authenticated user
				String message = NLS
						.bind(Messages
								.getServerString("TeamServerServlet.AuthenticatedButNotFound"), //$NON-NLS-1$
								userId);
				// Here GUEST is not exempt, so a missing GUEST record for a non-admin caller gives
				// null rather than a placeholder.
				LOGGER.warn(message, e);
				return null;
			}
		}
		
		// Just spoof a read-only contributor
		if (request.isUserInRole("JazzAdmins"))
			return spoofContributorRecordForUUID(Contributor.ADMIN_UUID);
		else
			return spoofContributorRecordForUUID(Contributor.GUEST_UUID);

	}

	/**
	 * Returns null when self-registration is disabled. Otherwise it builds a PUBLIC-context record
	 * with the user id, directory name and email, and one identity whose id and state id are
	 * freshly generated. It saves that record and returns the new record id. If the save throws
	 * InternalRepositoryException and a record for the id now exists, that record's id is
	 * returned; if not, the exception is rethrown.
	 */
	private UUID attemptUserSelfRegistration(String userIdString) throws TeamRepositoryException {
		boolean selfRegistrationEnabled = getServletConfigurationService().isSelfRegistrationEnabled();
		if (selfRegistrationEnabled) {
			// Without an external registry service the default DTO holds only the user id. For
			// "jdoe", the name then falls back to "jdoe" and the email to the localized
			// unspecified text.
			FetchUserDTO dto = fetchUserAsAdmin(userIdString);
			// If the registry gives no external user, this throws before the try block, so no
			// notification email is sent.
			String name = getFullNameFromUserDTO(dto, userIdString);
			String emailAddress = getEmailAddressFromUserDTO(dto, userIdString);
			IContributorRecord newContrib = (IContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
			ContributorUserId userId = RepositoryFactory.eINSTANCE.createContributorUserId();
			userId.setUserId(userIdString);
			newContrib.getUserIds().add(userId);
			newContrib.setName(name);
			newContrib.setEmailAddress(emailAddress);
			newContrib.setContextId(IContext.PUBLIC);
			ContributorIdentity newIdentity = RepositoryFactory.eINSTANCE.createContributorIdentity();
			newIdentity.setId(UUID.generate());
			newIdentity.setStateId(UUID.generate());
			newContrib.getIdentities().add(newIdentity);
			boolean success = false;
			try {
				UUID newUserId = saveNewContributorRecordAsAdmin(newContrib);
				String pattern = Messages.getServerString(CREATING_NEW_USER_RECORD);
				String message = NLS.bind(pattern, userIdString);
				LOGGER.info(message);
				success = true;
				return newUserId;
			} catch (InternalRepositoryException e) {
				// See if there's now a contributor record
				UUID existingUUID = getInternalContributorService().fetchContributorRecordItemIdByUserId(userIdString);
				if (existingUUID == null) {
					throw e;
				}
				success = true;
				return existingUUID;
			} finally {
				// The email is sent after a successful save, after recovery from an existing
				// record, and also when the exception is rethrown. In that last case success stays
				// false.
				sendEmailNotificationOfSelfRegistration(userIdString, emailAddress, success);
			}
		}
		return null;
	}

	private FetchUserDTO fetchUserAsAdmin(final String userId) throws TeamRepositoryException {
		// The SCRF flag is turned off only for the registry call. Its previous value is restored
		// in finally, even when the call throws.
		return TeamServiceContext.runAsAdmin(new ITransactionRunnable<FetchUserDTO>() {
			public FetchUserDTO run() throws TeamRepositoryException {
				Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
				try {
					IExternalUserRegistryService externalUserRegistryService 
						= getExternalUserRegistryService();
					if (externalUserRegistryService == null) {
						return buildDefaultUserDTO(userId);
					}
					return externalUserRegistryService.fetchUser2(userId);
				} finally {
					SecurityHelper.setCouldBeSCRFAttack(oldValue);	
				}
			}
		});
	}

	/**
	 * Returns true only the first time an id is seen. The check and the add sit in one
	 * synchronized block, so two concurrent requests cannot both log the warning for the same id.
	 */
	private boolean shouldLogAuthWarningForUserId(String userId) {
		boolean unseen;
		synchronized (loggedUserIds) {
			unseen = !loggedUserIds.contains(userId);
			if (unseen) loggedUserIds.add(userId);
		}
		return unseen;
	}

	/**
	 * Builds an unsaved record whose item id and single identity id both equal recordId, with no
	 * user ids or name. The one identity is enough to pass the identity check in
	 * fetchLoggedInContributorCheckingValidity.
	 */
	private ContributorRecord spoofContributorRecordForUUID(UUID recordId) {
		ContributorRecord cr = RepositoryFactory.eINSTANCE.createContributorRecord();
		cr.setItemId(recordId);
		
		ContributorIdentity cid = RepositoryFactory.eINSTANCE.createContributorIdentity();
		cid.setId(recordId);
		cr.getIdentities().add(cid);
		
		return cr;
	}

	/**
	 * A null external user means the directory gave no answer and is treated as an error. An empty
	 * list of full names falls back to the user id itself.
	 */
	private String getFullNameFromUserDTO(FetchUserDTO dto, String userId) throws TeamRepositoryException {
		IExternalUser externalUser = dto.getExternaluser();
		if (externalUser == null) {
			String pattern = Messages.getServerString(UNABLE_TO_CONTACT_DIRECTORY);
			String message = NLS.bind(pattern,
					userId);
			throw new TeamRepositoryException(message);
		}
		List<String> names = externalUser.getFullNames();
		if (names.size() >= 1) {
			return names.get(0);
		}
		return userId;
	}

	/**
	 * Only the first email address is used. With none, the localized unspecified text is stored as
	 * the address.
	 */
	private String getEmailAddressFromUserDTO(FetchUserDTO dto, String userId) throws TeamRepositoryException {
		IExternalUser externalUser = dto.getExternaluser();
		if (externalUser == null) {
			String pattern = Messages.getServerString(UNABLE_TO_CONTACT_DIRECTORY);
			String message = NLS.bind(pattern,
					userId);
			throw new TeamRepositoryException(message);
		}
		List<String> emailAddresses = externalUser.getEmailAddresses();
		if (emailAddresses.size() >= 1) {
			return emailAddresses.get(0);
		}
		String unspecifiedEmail = Messages.getServerString(EMAIL_UNSPECIFIED);
		return unspecifiedEmail;
	}
	
	/**
	 * Accepts only records that have never been saved (no predecessor state). Inside the admin
	 * transaction a StaleDataException is resolved by returning the id of the record already
	 * stored for the first user id. That early return skips license assignment.
	 */
	private UUID saveNewContributorRecordAsAdmin(final IContributorRecord contrib) throws TeamRepositoryException {
		if (contrib.getPredecessorState() != null) {
			throw new IllegalArgumentException("Only new contributors should be saved with this method.");
		}

		return TeamServiceContext.runAsAdmin(new ITransactionRunnable<UUID>() {
			public UUID run() throws TeamRepositoryException {
				IContributorRecord[] recordsToSave = { contrib };
				
				// When running as admin, turn off SCRF actions
				Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
				
				IContributorRecord[] saveResults;
				try {
					// The SCRF flag is cleared only around this save and restored in finally,
					// including on the StaleDataException path.
					saveResults = getContributorService().updateContributorRecords(recordsToSave, null);
				} catch (StaleDataException e) {
					IContributorRecordHandle existingRecord = getContributorService().fetchContributorRecordByUserId((IContributorUserId) contrib.getUserIds().get(0));
					return existingRecord.getItemId();
				}
				finally {
					SecurityHelper.setCouldBeSCRFAttack(oldValue);
				}

				// updateContributorRecords was handed one record, so any other result count is
				// treated as a failure.
				if (saveResults.length != 1) {
					throw new TeamRepositoryException("Should have resulted in only one save");
				}

				IContributorRecord savedRecord = saveResults[0];
				String userId = ((IContributorUserId) savedRecord.getUserIds().get(0)).getUserId();
				String[] defaultLicenseIds = null;
				// Any failure to read the default license ids is logged and ignored, which leaves
				// the user registered with no licenses.
				try {
					IDefaultLicenseProviderService defaultLicenseProviderService = getDefaultLicenseProviderService();	
					defaultLicenseIds = defaultLicenseProviderService.getDefaultLicenseIds();
				} catch (Throwable t) {
					LOGGER.warn(NLS.bind(
							Messages.getServerString("TeamServerServlet.ErrorGettingDefaultLicenseId"),
							userId), t); //$NON-NLS-1$
				}
				
				if (defaultLicenseIds != null
						&& defaultLicenseIds.length != 0) {
					// Licenses go to the contributor item whose id is the first identity's id, not
					// the record's item id.
					IContributorHandle contribHandle = (IContributorHandle) 
							IContributor.ITEM_TYPE.createItemHandle(
									((IContributorIdentity) savedRecord.getIdentities().get(0)).getId(), null);
					// Null or blank license ids are skipped. Each assignment has its own catch, so
					// one failure does not stop the remaining licenses.
					for (String defaultLicenseId : defaultLicenseIds) {
						if (defaultLicenseId == null
								|| defaultLicenseId.trim().length() == 0) {
							continue;
						}
						try {
							ILicenseAdminService list = getLicenseAdminService();
							list.assignLicense(contribHandle, defaultLicenseId);
						} catch (Throwable t) {
							// Don't let license issues interfere with self registration
							LOGGER.warn(NLS.bind(
									Messages.getServerString("TeamServerServlet.ErrorAssigningLicenseToUser"),
									userId, 
									defaultLicenseId), t); //$NON-NLS-1$
						}
					}
				}
				
				return savedRecord.getItemId();
			}
		});
	}

	/**
	 * Does nothing but log a warning when the admin email list is null or empty. The body is an
	 * info line with the user id and email, a newline, then a success or error status line. The
	 * subject carries the server's public URI root. A MessagingException is logged and not
	 * rethrown, so mail problems never fail the login.
	 */
	private void sendEmailNotificationOfSelfRegistration(String userId, String emailAddress, boolean success) {
		// Send email
		String adminEmailList = getServletConfigurationService().getSelfRegistrationAdminEmailList();
		if (adminEmailList == null || adminEmailList.equals("")) { //$NON-NLS-1$
			LOGGER.warn(Messages.getServerString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.adminEmailsNotSpecified")); //$NON-NLS-1$
			return;
		}
		StringBuffer message = new StringBuffer(NLS.bind(
				Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.info"), //$NON-NLS-1$
				userId,
				emailAddress));
		message.append(NEW_LINE);
		String status = success ? Messages
				.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.status.success") //$NON-NLS-1$
				: Messages
						.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.status.error");//$NON-NLS-1$
		message.append(NLS.bind(Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.status"), //$NON-NLS-1$
				status));
		String subject = NLS.bind(
				Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.subject"), //$NON-NLS-1$
				getServerDescriptionService().getPublicUriRoot());

		MailSender defaultSender = getMailerService().getDefaultSender();

		try {
			getMailerService().sendMail(defaultSender, adminEmailList, subject, message.toString(), null);
		} catch (MessagingException e) {
			LOGGER.error(Messages.getServerString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.sendError"), e); //$NON-NLS-1$
		}
	}

	/**
	 * The DTO holds an external user with only the given user id, so the name and email helpers
	 * fall back to their defaults.
	 */
	private FetchUserDTO buildDefaultUserDTO(String userId) {
		ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
		user.getUserIds().add(userId);
		FetchUserDTO fetchUserDTO = RepositoryFactory.eINSTANCE.createFetchUserDTO();
		fetchUserDTO.setExternaluser(user);
		return fetchUserDTO;
	}

	/**
	 * A non-null AdminAccessOverride value takes precedence. Only when it is null is the servlet
	 * configuration consulted.
	 */
	protected final boolean isAdminAccessAllowed() {
		Boolean overrideValue = AdminAccessOverride.getAdminAccessAllowed();
		if (overrideValue != null) {
			return overrideValue.booleanValue();
		}
		IServletConfigurationService service = getServletConfigurationService();
		boolean allowed = service.isAdminAccessAllowed();
		return allowed;
	}

	protected static class ContributorNotFoundUtil {
	
		/**
		 * With no matches the message says the user is not in the repository. Otherwise it names
		 * the matches. Example: "JDoe" with stored "jdoe" binds ("JDoe", "jdoe"). Two matches give
		 * a bracketed list in HashSet iteration order, which is unspecified.
		 */
		protected static String getContributorNotFoundMessage(
				String userId,
				IAdminRestService adminRestService) throws TeamRepositoryException, IOException {
	
			final String resourceString;	
			final Set<String> caseInsensitiveMatches = getCaseInsensitiveMatches(userId, adminRestService);
			
			if (caseInsensitiveMatches.isEmpty()) {
				LOGGER.debug("Contributor record is null or has empty identities");
				resourceString = Messages.getServerString("AbstractTeamServerServlet.UserNotInRepository");//$NON-NLS-1$
				return NLS.bind(resourceString, userId);
			}
			
			LOGGER.debug(String.format("Found case insensitive matches for user ID '%s': %s",userId, caseInsensitiveMatches));

			String matchesString = createMatchesString(caseInsensitiveMatches);
			resourceString = Messages.getServerString("AbstractTeamServerServlet.FoundUserIdWithDifferentCase");//$NON-NLS-1$
			return NLS.bind(resourceString, userId, matchesString);
		}
	
		/**
		 * <ul>
		 * <li>If there is one match return the single user name
		 * <li>If there are 2 or more then format a list of the names surrounded by square brackets
		 * <ul>
		 * <li>Uses the implementation set's toString() implementation
		 * 
		 * @param caseInsensitiveMatches a set of user names that case insensitively match the user ID you're looking for
		 * 
		 * @return if less than 1 match throw {@link IllegalArgumentException} otherwise return either a String naming that user or a list of strings surrounded by square brackets
		 */
		private static String createMatchesString(final Set<String> caseInsensitiveMatches) {
			// getContributorNotFoundMessage returns before calling this when the set is empty, so
			// this branch is not reached from there.
			if (caseInsensitiveMatches.isEmpty()) {
				throw new IllegalArgumentException("Internal Error: There must be at least one match");
			}
			else if (caseInsensitiveMatches.size()==1) {
				return new ArrayList<String>(caseInsensitiveMatches).get(0);
			}
			else {
				return caseInsensitiveMatches.toString();
			}
		}
		
		/**
		 * @return {@link Set} of user name values that case insensitively match the given user ID
		 */
		private static Set<String> getCaseInsensitiveMatches(final String userId,
				final IAdminRestService adminRestService) throws TeamRepositoryException {
			
			// Returns an empty set for a null or empty id, or when no admin REST service is
			// available. The search runs on the userId field, and the results are then filtered
			// with equalsIgnoreCase, so an exactly equal id would also be kept.
			final Set<String> caseInsensitiveMatches = new HashSet<String>();
			
			if (userId == null || userId.isEmpty() || adminRestService == null) {
				return caseInsensitiveMatches;
			}
			
			final IAdminRestService.ParmsGetContributors parms = new IAdminRestService.ParmsGetContributors();
			parms.searchTerm = userId;
			parms.searchField = "userId";
			
			final ResultSetDTO result = adminRestService.getContributors(parms);
			
			List<ContributorDTO> contributors = result.getElements();
			
			for (ContributorDTO item : contributors) {
				if (item.getUserId().equalsIgnoreCase(userId)) {
					caseInsensitiveMatches.add(item.getUserId());
				}
			}
			
			return caseInsensitiveMatches;
		}
	}
	
	/**
	 * Each getter below looks up the service by its interface through AbstractService.getService
	 * and casts the result.
	 */
	private IAdminRestService getAdminRestService() {		
		return (IAdminRestService) getService(IAdminRestService.class);
	}
	
	private IContributorService getContributorService() {
		return (IContributorService) getService(IContributorService.class);
	}
	
	private IDefaultLicenseProviderService getDefaultLicenseProviderService() {
		return (IDefaultLicenseProviderService) getService(IDefaultLicenseProviderService.class);
	}

	private IExternalUserRegistryService getExternalUserRegistryService() {
		return (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
	}
	
	private IInternalContributorService getInternalContributorService() {
		return (IInternalContributorService) getService(IInternalContributorService.class);
	}
	
	private ILicenseAdminService getLicenseAdminService() {
		return (ILicenseAdminService) getService(ILicenseAdminService.class);
	}
	
	private IMailerService getMailerService() {
		return (IMailerService) getService(IMailerService.class);
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	private IServerDescriptionService getServerDescriptionService() {		
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
	
	private IServletConfigurationService getServletConfigurationService() {
		return (IServletConfigurationService) getService(IServletConfigurationService.class);
	}
}
