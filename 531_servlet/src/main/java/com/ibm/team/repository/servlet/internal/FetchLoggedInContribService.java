/*
 * Resolves the contributor record behind a request's authenticated user id, and creates one when
 * self-registration allows it. fetchLoggedInContributor maps an empty id to the GUEST record and
 * otherwise looks the id up. If the lookup fails, it tries attemptUserSelfRegistration, then the
 * ADMIN record for the JazzAdmins role, and otherwise returns null. getContributorRecordFor loads
 * the full item or builds an unsaved ADMIN or GUEST placeholder.
 * fetchLoggedInContributorCheckingValidity rejects missing, disabled-ADMIN and archived results,
 * retrying as guest when the request needs no authentication. Self-registration saves the record
 * as admin, assigns default licenses and emails the configured admins, and loggedUserIds is shared
 * across threads to limit a warning to one per user id.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.jfs.app.AppModeUtil;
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
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class that has the method for fetching the logged in contributor.
 */
@SuppressWarnings("nls")
public class FetchLoggedInContribService extends AbstractService implements IFetchLoggedInContribService {
  /**
   * Keys passed to Messages.getServerString to build log lines and exception text.
   */
  private final static String CREATING_NEW_USER_RECORD="TeamServerServlet.CreatingNewUserRecord";
  private final static String EMAIL_UNSPECIFIED="TeamServerServlet.EmailUnspecified";
  private final static String NEW_LINE="\n";

  private final static String UNABLE_TO_CONTACT_DIRECTORY = "TeamServerServlet.UnableToContactDirectory";
  private final static String OIDC_USER_LOOKUP_ERROR = "FetchLoggedInContribService.errorFetchingUserInformation";
  /**
   * Compared case-insensitively with the external registry type, so "LDAP" and "ldap" both count
   * as LDAP.
   */
  private final static String LDAP_REGISTRY = "ldap";
  /**
   * Stored as the email of a self-registered record when OIDC supplies none; the registry path
   * uses the localized EMAIL_UNSPECIFIED text instead.
   */
  private final static String UNKNOWN_EMAIL_ADDRESS = "unknown";
  
    /**
     * Thrown when the logged in contributor is missing, disabled or archived.
     */
    public static class InvalidContributorException extends InternalRepositoryException {
      public InvalidContributorException(String msg) {
        super(msg);
      }
    }
  
  private final static Logger LOGGER = Logger.getLogger(FetchLoggedInContribService.class);
  static {
    // Fixed at INFO in the static initializer, so the LOGGER.debug calls in this class print
    // nothing while this level stands.
    LOGGER.setLevel(Level.INFO);
  }
  /**
   * User ids already warned about in the ADMIN failover; read and written only while synchronized
   * on the list itself.
   */
  private final List loggedUserIds = new ArrayList();
  
  /**
   * Wraps fetchLoggedInContributor and turns each invalid result into an
   * InvalidContributorException, unless a guest fallback is allowed. For example, an archived
   * "bob" on a request that needs authentication throws the ArchivedUser message, while on an open
   * request the GUEST record is fetched and checked instead.
   */
  public ContributorRecord fetchLoggedInContributorCheckingValidity(String userId, HttpServletRequest request)
          throws TeamRepositoryException, IOException {
      ContributorRecord contributor = fetchLoggedInContributor(userId, request);
      // A record whose context id equals the ADMIN record id counts as ADMIN, and it is rejected
      // only when admin access is turned off.
      boolean isDisabledADMIN = contributor != null
              && ContributorRecord.ADMIN_UUID.equals(contributor.getContextId())
              && !isAdminAccessAllowed();
      boolean isInvalidContributor = contributor == null || contributor.getIdentities().isEmpty() || isDisabledADMIN ||
          contributor.isArchived();
              
      if (isInvalidContributor) {
          // With no authentication required, a null user id makes fetchLoggedInContributor return
          // the GUEST record. The ADMIN check below still uses the flag computed from the first
          // lookup.
          if (!TeamServletUtil.requiresAuthentication(request)) {
              LOGGER.debug("Request does not require authentication - retrieving anonymous contributor");
              contributor = fetchLoggedInContributor(null, request);
          }
          
          if (contributor == null || contributor.getIdentities().isEmpty()) {
              // The message may name stored user ids that differ from userId only in case.
              String message = ContributorNotFoundUtil.getContributorNotFoundMessage(userId, getAdminRestService());
              throw new InvalidContributorException(message);
          }
          
          if (isDisabledADMIN) {
              String message = NLS.bind(Messages.getServerString("AbstractTeamServerServlet.ADMINDisabled"), userId);
              throw new InvalidContributorException(message);
          }
          
          if (contributor.isArchived()) {
            String message = NLS.bind(Messages.getServerString("AbstractTeamServerServlet.ArchivedUser"), userId);
            throw new InvalidContributorException(message);
          }
      }
      
      return contributor;
  }
  
  /**
   * Null or empty ids become GUEST. Other ids go to the stored record, then a self-registered one,
   * then ADMIN for JazzAdmins members. A null result means the user is authenticated but has no
   * record.
   */
  public ContributorRecord fetchLoggedInContributor(String userId, HttpServletRequest request) throws TeamRepositoryException{
    if (request == null) {
      throw new IllegalArgumentException("request must not be null");
    }
    if (userId==null || userId.length()==0 ) {
      UUID uuid=ContributorRecord.GUEST_UUID;
      return getContributorRecordFor("GUEST", uuid, request);
    } else {
      UUID uuid;
      IInternalContributorService contribService=getInternalContributorService();
      uuid=contribService.fetchContributorRecordItemIdByUserId(userId);
      if(uuid==null){ 
        uuid=attemptUserSelfRegistration(userId);
      }
      // For example, "alice" with no record, self-registration off and the JazzAdmins role
      // resolves to ADMIN_UUID, and the warning is logged only on her first request.
      if(uuid==null && request.isUserInRole("JazzAdmins"))
      {
          uuid = ContributorRecord.ADMIN_UUID;
          if (shouldLogAuthWarningForUserId(userId))
          {
              // the authenticated user doesn't have an entry in the repository
              String message = NLS.bind(Messages.getServerString("TeamServerServlet.UserMissingFailoverToAdmin"), userId, "ADMIN");
              LOGGER.warn(message);
          }
          
          return getContributorRecordFor(userId, uuid, request);
      }
      
      // The caller decides what null means; fetchLoggedInContributorCheckingValidity turns it into
      // an exception or a guest retry.
      if (uuid == null)
      {
        // user has been authenticated but is not in the repository
        return null;
      }
      
      ContributorRecord cr = getContributorRecordFor(userId, uuid, request);
      return cr;
    }
  }

  /**
   * if the ContributorRecord is already in the database, return it
   * if the user is an admin, return fake ContributorRecord which will result in the ADMIN user being used
   * otherwise, return the fake GUEST ContributorRecord
   */
  private ContributorRecord getContributorRecordFor(String userId, UUID recordId, HttpServletRequest request) throws TeamRepositoryException {
	  // The handle carries only the record id; its state id is null.
	  IContributorRecordHandle rh=(IContributorRecordHandle)IContributorRecord.ITEM_TYPE.createItemHandle(recordId, null);
      try {
		  IRepositoryItemService itemService = getRepositoryItemService();
		  // With an item service, the complete item is returned, or ItemNotFoundException is
		  // handled below. Without one, a non-admin asking for a non-guest id gets null, and every
		  // other case falls through to a placeholder.
		  if (itemService != null)
		  {
		      return (ContributorRecord)itemService.fetchItem(rh, IRepositoryItemService.COMPLETE);
		  }
		  
		  // user has been authenticated but is not in the repository
		  if (!request.isUserInRole("JazzAdmins")
				  && recordId != ContributorRecord.GUEST_UUID)
		  {
			  String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"), userId);
			  LOGGER.warn(message);
			  return null;
		  }
	  } catch (ItemNotFoundException e) {
		  // A missing record gives non-admins null after a warning, while admins fall through to
		  // the ADMIN placeholder.
		  if (!request.isUserInRole("JazzAdmins"))
		  {
              String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"), userId);
              LOGGER.warn(message, e);
			  return null;
		  }
      }
      
      // Reached when the item service is absent or an admin's record is missing. JazzAdmins
      // members get the ADMIN placeholder even when the GUEST id was asked for.
      if (request.isUserInRole("JazzAdmins"))
      {
    	  return spoofContributorRecordForUUID(Contributor.ADMIN_UUID);
      }
      
      return spoofContributorRecordForUUID(Contributor.GUEST_UUID);
  }
  
  /**
   * This implements the user self registration.
   */
  private UUID attemptUserSelfRegistration(final String userIdString) throws TeamRepositoryException  {
    // Returns null when registration does not apply. Otherwise it returns the id of the new
    // record, or of a record that already holds userIdString after a failed save.
    boolean selfRegistrationEnabled = getServletConfigurationService().isSelfRegistrationEnabled();
    boolean ldapEnabled = getExternalUserRegistryService().getExternalRegistryType().equalsIgnoreCase(LDAP_REGISTRY);
    boolean openIdSingleSignOnEnabled = AppModeUtil.isOidcEnabled();

    // without self registration, only OIDC without LDAP still registers the user
    if (!selfRegistrationEnabled && (ldapEnabled || !openIdSingleSignOnEnabled)) {
      return null;
    }
    
    // Attempt to get the name and email for the contributor
    String name = userIdString;
    String emailAddress = UNKNOWN_EMAIL_ADDRESS;
    
    // If OIDC is not enabled, then read the name and email address from the external user registry
    if (!openIdSingleSignOnEnabled) {
    	FetchUserDTO dto = fetchUserAsAdmin(userIdString);
	    name = getFullNameFromUserDTO(dto, userIdString);
	    emailAddress = getEmailAddressFromUserDTO(dto, userIdString);
    }
    else {
    	// Otherwise, extract the name and email address from the principal
    	try {
    		// The principal comes from the current TeamServiceContext request, not the request
    		// passed to fetchLoggedInContributor. Only an IJsaPrincipal with user info can replace
    		// the defaults, and only with non-empty values.
    		Principal principal = TeamServiceContext.getCurrent().getHttpServletRequest().getUserPrincipal();			
			if (principal instanceof IJsaPrincipal) {
				IJsaPrincipal jsaPrincipal = (IJsaPrincipal)principal;
				IJsaPrincipal.IUserInfo userInfo = jsaPrincipal.getUserInfo();
				
				if (userInfo != null) {
					String tempFullName = userInfo.getFullName();
					if (tempFullName != null && !tempFullName.isEmpty())
						name = tempFullName;

					String tempEmailAddress = userInfo.getEmail();
					if (tempEmailAddress != null && !tempEmailAddress.isEmpty())
						emailAddress = tempEmailAddress;
				}
			}
		} catch (AuthenticatorException e) {
			// log and continue with the default name and email address
			String message = NLS.bind(Messages.getServerString(OIDC_USER_LOOKUP_ERROR), userIdString);
			LOGGER.warn(message);
		}
    }

    // Build a new contributor record
    IContributorRecord newContrib = (IContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
    ContributorUserId userId= RepositoryFactory.eINSTANCE.createContributorUserId();
    userId.setUserId(userIdString);
    newContrib.getUserIds().add(userId);
    newContrib.setName(name);
    newContrib.setEmailAddress(emailAddress);
    newContrib.setContextId(IContext.PUBLIC);
    ContributorIdentity newIdentity = RepositoryFactory.eINSTANCE.createContributorIdentity();
    newIdentity.setId(UUID.generate());
    newIdentity.setStateId(UUID.generate());
    newContrib.getIdentities().add(newIdentity);

    // save the new contributor record as admin
    // if saving the contributor record fails, try again to get the UUID of an existing record
    boolean success = false;
    try {
      UUID newUserId = saveNewContributorRecordAsAdmin(newContrib);
      String pattern = Messages.getServerString(CREATING_NEW_USER_RECORD);
      String message = NLS.bind(pattern, userIdString);
      LOGGER.info(message);
      success = true;
      return newUserId;
    } catch (InternalRepositoryException e) {
      // If the save failed but a record for this user id now exists, its id is returned instead of
      // the error.
      UUID existingUUID = getInternalContributorService().fetchContributorRecordItemIdByUserId(userIdString);
      if (existingUUID != null) {
      	success = true;
      	return existingUUID;
      }
      throw e;
    } finally {
      sendEmailNotificationOfSelfRegistration(userIdString, emailAddress, success);
    }
  }
 
  private FetchUserDTO fetchUserAsAdmin(final String userId) throws TeamRepositoryException {
    // Runs the registry lookup as admin with the CSRF flag cleared, and restores the earlier flag
    // in finally so an exception cannot leave it changed. Without a registry service, a DTO
    // holding only the user id stands in, and it sets no names or addresses.
    return TeamServiceContext.runAsAdmin(new ITransactionRunnable<FetchUserDTO>() {
      @Override
	public FetchUserDTO run() throws TeamRepositoryException {
        Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
          IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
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
     * Returns true only the first time a user id is seen by this instance. The check and the add
     * share one lock, so two concurrent requests for "alice" yield exactly one true.
     */
    private boolean shouldLogAuthWarningForUserId(String userId)
    {
        boolean unseen;
        synchronized (loggedUserIds)
        {
            unseen = !loggedUserIds.contains(userId);
            if (unseen)
            {
                loggedUserIds.add(userId);
            }
        }
        return unseen;
    }
    
    /**
     * Builds an unsaved contributor record with a single identity, both using the given id.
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
   * Takes the first full name the registry lists, falling back to the user id. For example,
   * ["Alice Smith", "A. Smith"] gives "Alice Smith", and an empty list gives userId.
   */
  private String getFullNameFromUserDTO(FetchUserDTO dto, String userId) throws TeamRepositoryException {
    IExternalUser externalUser=dto.getExternaluser();
    if(externalUser==null){
      String pattern = Messages.getServerString(UNABLE_TO_CONTACT_DIRECTORY);
      String message = NLS.bind(pattern, userId);
      throw new TeamRepositoryException(message);
    }
    List<String> names = externalUser.getFullNames();
      if (names.size() >= 1) {
        return names.get(0);
      }
    return userId;
  }

  /**
   * Takes the first listed address. With none, it returns the localized unspecified-email text
   * rather than the "unknown" used on the OIDC path.
   */
  private String getEmailAddressFromUserDTO(FetchUserDTO dto, String userId) throws TeamRepositoryException {
    IExternalUser externalUser=dto.getExternaluser();
    if(externalUser==null){
      String pattern = Messages.getServerString(UNABLE_TO_CONTACT_DIRECTORY);
      String message = NLS.bind(pattern, userId);
      throw new TeamRepositoryException(message);
    }
    List<String> emailAddresses= externalUser.getEmailAddresses();
      if(emailAddresses.size()>=1){
        return emailAddresses.get(0);
      }
    String unspecifiedEmail=Messages.getServerString(EMAIL_UNSPECIFIED);
    return unspecifiedEmail;
  }

  /**
   * Precondition: the record has never been saved. The save runs as admin with the CSRF flag
   * cleared only around the update call, and a StaleDataException returns the id of the record
   * stored for the first user id without assigning licenses.
   */
  private UUID saveNewContributorRecordAsAdmin(final IContributorRecord contrib) throws TeamRepositoryException {
    if (contrib.getPredecessorState() != null) {
      throw new IllegalArgumentException("Only new contributors should be saved with this method.");
    }
    return TeamServiceContext.runAsAdmin(new ITransactionRunnable<UUID>() {
      @Override
	public UUID run() throws TeamRepositoryException
      {
        IContributorRecord[] recordsToSave = new IContributorRecord[] {contrib};
        IContributorRecord[] saveResults;
        Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
          saveResults = getContributorService().updateContributorRecords(recordsToSave, null);
        } catch (StaleDataException e) {
          IContributorRecordHandle existingRecord = getContributorService().fetchContributorRecordByUserId((IContributorUserId) contrib.getUserIds().get(0));
          return existingRecord.getItemId();
        } finally {
          SecurityHelper.setCouldBeSCRFAttack(oldValue);
        }

        // The update must return exactly one record, because its first user id and first identity
        // are read next.
        if (saveResults.length != 1) {
          throw new TeamRepositoryException("Should have resulted in only one save");
        }
        IContributorRecord savedRecord = saveResults[0];
        
        final String userId = ((IContributorUserId)savedRecord.getUserIds().get(0)).getUserId();
        
        // License lookup failures are logged and treated like an empty list, so registration still
        // succeeds without licenses.
        String[] defaultLicenseIds = null;
        try {
          defaultLicenseIds = getDefaultLicenseProviderService().getDefaultLicenseIds();
        } catch (Throwable e) {
          // Log and move on
          LOGGER.warn(NLS.bind(Messages.getServerString("TeamServerServlet.ErrorGettingDefaultLicenseId"), userId), e);
        }
        // With no default licenses, the saved id is returned and no license service is called.
        if (defaultLicenseIds == null || defaultLicenseIds.length == 0) {
          // If no license configured, return
          return savedRecord.getItemId();
        }
        
        IContributorHandle contribHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
            ((IContributorIdentity)savedRecord.getIdentities().get(0)).getId(), null);
        
        // Blank ids are skipped and each assignment failure is logged on its own. For example,
        // {"L1", " ", "L2"} assigns L1 and L2 even if L1 fails.
        for (String defaultLicenseId : defaultLicenseIds) {
          if (defaultLicenseId == null || defaultLicenseId.trim().length() == 0) {
            continue;
          }
          try {
            getLicenseAdminService().assignLicense(contribHandle, defaultLicenseId);
          } catch (Throwable e) {
            // Log and move on
            LOGGER.warn(NLS.bind(Messages.getServerString("TeamServerServlet.ErrorAssigningLicenseToUser"), userId, defaultLicenseId), e);
          }
        }

        return savedRecord.getItemId();
      }
    });
  }
  
  /**
   * Does nothing but warn when no admin list is configured. The body is an info line, a newline
   * and a success or error status line, and the subject carries the public URI root. A
   * MessagingException is logged, so a mail failure does not change the registration result.
   */
  private void sendEmailNotificationOfSelfRegistration(String userId, String emailAddress, boolean success) {
    String adminEmailList = getServletConfigurationService().getSelfRegistrationAdminEmailList();
    if (adminEmailList == null || adminEmailList.equals("")) {
        LOGGER.warn(Messages.getServerString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.adminEmailsNotSpecified"));
        return;
    }
    
    StringBuffer message = new StringBuffer(NLS.bind(Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.info"), userId, emailAddress));
    message.append(NEW_LINE);
    String status =  success ?  (Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.status.success")) : (Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.status.error"));
    message.append(NLS.bind(Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.status"), status));

    String subject = NLS.bind(Messages.getClientString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.subject"), getServerDescriptionService().getPublicUriRoot());
    MailSender defaultSender = getMailerService().getDefaultSender();
    try {
      getMailerService().sendMail(defaultSender, adminEmailList, subject, message.toString(), null);
    } catch (MessagingException e) {
      LOGGER.error(Messages.getServerString("TeamServerServlet.SelfRegistrationNotificationEmailMessage.sendError"), e);
    }
  }

  /**
   * Supplies only the user id, so the name falls back to the id and the email to the unspecified
   * text.
   */
  private FetchUserDTO buildDefaultUserDTO(String userId) {
    ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
    user.getUserIds().add(userId);
    FetchUserDTO fetchUserDTO = RepositoryFactory.eINSTANCE.createFetchUserDTO();
    fetchUserDTO.setExternaluser(user);
    return fetchUserDTO;
  }
  
  /**
   * A non-null AdminAccessOverride value wins, and null means no override, so the servlet
   * configuration decides.
   */
  protected final boolean isAdminAccessAllowed()
  {
      // use the override value if one is set, otherwise get it from the servlet configuration service
      Boolean overrideValue = AdminAccessOverride.getAdminAccessAllowed();
      if (overrideValue != null)
      {
          return overrideValue.booleanValue();
      }
      
      IServletConfigurationService service = getServletConfigurationService();
      boolean allowed = service.isAdminAccessAllowed();
      return allowed;
  }
  
    /**
     * Create the most detailed error message for why a contributor record might not be found
     */
    protected static class ContributorNotFoundUtil {

        /**
         * Get the contributor not found message using the Admin Rest Service
         * 
         * @param userId the user ID in question
         * @return the appropriate error message
         */
        protected static String getContributorNotFoundMessage(String userId, IAdminRestService adminRestService)
                throws TeamRepositoryException, IOException {
            // An empty match set gives the plain not-in-repository message, and otherwise the
            // different-case message. For example, "Bob" when only "bob" is stored names "bob".
            Set<String> caseInsensitiveMatches = getCaseInsensitiveMatches(userId, adminRestService);
            if (caseInsensitiveMatches.isEmpty()) {
                LOGGER.debug("Contributor record is null or has empty identities");
                return NLS.bind(Messages.getServerString("AbstractTeamServerServlet.UserNotInRepository"), userId);
            } else {
                LOGGER.debug(String.format("Found case insensitive matches for user ID '%s': %s", userId, caseInsensitiveMatches));
                String matchesString = createMatchesString(caseInsensitiveMatches);
                return NLS.bind(Messages.getServerString("AbstractTeamServerServlet.FoundUserIdWithDifferentCase"), userId, matchesString);
            }
        }

        /**
         * Create the string representation of the set matches
         * 
         * @param caseInsensitiveMatches the set of matching user IDs - must not be empty
         * @throws IllegalArgumentException if the set is empty
         * @return the string representation
         */
        private static String createMatchesString(Set<String> caseInsensitiveMatches) {
            // Caller precondition: only called with a non-empty set.
            if (caseInsensitiveMatches.isEmpty()) {
                throw new IllegalArgumentException("Internal Error: There must be at least one match");
            }
            
            // One match is printed bare, and several use the set's toString form, such as "[BOB,
            // bob]", in HashSet order.
            if (caseInsensitiveMatches.size() == 1) {
                return new ArrayList<String>(caseInsensitiveMatches).get(0);
            }
            
            return caseInsensitiveMatches.toString();
        }

        /**
         * Query the REST API to find all case insensitive matches and return
         * 
         * @param userId the user ID in question
         * @return a set of all case insensitive matches (including differences to user ID)
         * @throws TeamRepositoryException thrown if something goes horribly wrong
         */
        private static Set<String> getCaseInsensitiveMatches(String userId, IAdminRestService adminRestService)
                throws TeamRepositoryException {
            // A null or empty userId, or no admin service, yields an empty set and so the plain
            // not-found message. An id whose case matches exactly is kept too if the search
            // returns it.
            Set<String> caseInsensitiveMatches = new HashSet<String>();

            if (null == userId || userId.isEmpty()) {
                return caseInsensitiveMatches;
            }
            
            if (null != adminRestService) {
                IAdminRestService.ParmsGetContributors parms = new IAdminRestService.ParmsGetContributors();
                parms.searchTerm = userId;
                parms.searchField = "userId";
                ResultSetDTO result = adminRestService.getContributors(parms);

                @SuppressWarnings("unchecked")
                List<ContributorDTO> contributors = result.getElements();
                for (ContributorDTO item : contributors) {
                    // The search by the "userId" field may return broader hits, so only ids equal
                    // to userId apart from case are kept.
                    if (item.getUserId().equalsIgnoreCase(userId)) {
                        caseInsensitiveMatches.add(item.getUserId());
                    }
                }
            }

            return caseInsensitiveMatches;
        }
    }
    
    /**
     * Each getter looks the service up through AbstractService.getService on every call; nothing
     * is cached in this class.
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
