/*
 * Resolves the user id on a servlet request into a ContributorRecord, falling back to an admin or
 * guest record when the user is missing or repository services cannot be reached.
 * getContributorRecord looks up the record id through the internal contributor service. It may
 * self-register the user from the external user registry, then fetches the full record through
 * getContributorRecordFor. That method builds a minimal in-memory admin or guest record with
 * spoofContributorRecordForUUID when the fetch fails. Self-registration saves a new record as
 * admin and tries to give it a default license, while getUserId adds an identity-assertion header
 * as a fallback source of the user id. A synchronized list shared by all request threads limits
 * the failover warnings to one per user id.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TeamServerServlet extends AbstractTeamServerServlet {

    /**
     * Keys into the server message bundle, resolved with Messages.getServerString and, where the
     * text has placeholders, filled in with NLS.bind.
     */
    private static final String ALLOWING_ADMIN_ACCESS =
            "TeamServerServlet.AllowingAdminAccess"; //$NON-NLS-1$

    private static final String ALLOWING_IDENTITY_ASSERTION =
            "TeamServerServlet.AllowingIdentityAssertion"; //$NON-NLS-1$

    private static final String AUTHENTICATION_WITH_ARCHIVED_USER =
            "TeamServerServlet.AuthenticationWithArchivedUser"; //$NON-NLS-1$

    private static final String CREATING_NEW_USER_RECORD =
            "TeamServerServlet.CreatingNewUserRecord";  //$NON-NLS-1$

    private static final String EMAIL_UNSPECIFIED =
            "TeamServerServlet.EmailUnspecified"; //$NON-NLS-1$

    private static final String PRODUCT_DETAILS =
            "TeamServerServlet.ProductDetails"; //$NON-NLS-1$

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER =
            Logger.getLogger(TeamServerServlet.class);

    static {
        // Set when the class loads, so the info messages from this class (product details, new
        // user records) pass this logger's own level check even if an inherited level is higher.
        LOGGER.setLevel(Level.INFO);
    }

    /**
     * User ids that already had an admin-failover warning logged. Nothing removes entries, so a
     * user id is warned about at most once while the servlet instance lives.
     */
    private final List<String> loggedUserIds= new ArrayList<String>();

    /**
     * The check and the add happen under one lock, so two concurrent requests for the same id
     * cannot both see it as unseen. Example: the first call with "bob" returns true and adds him,
     * and every later call with "bob" returns false.
     */
    private boolean shouldLogAuthWarningForUserId(String userId) {
        synchronized (loggedUserIds) {
            boolean unseen= !loggedUserIds.contains(userId);
            if (unseen)
                loggedUserIds.add(userId);
            return unseen;
        }
    }
    
    /**
     * Returns the stored record when the item service can fetch it. On any failure the result
     * depends on the caller's role. Non-admins get null with a warning, except when the guest
     * record was asked for and the item service was null or unregistered, which falls through to a
     * built guest record. JazzAdmins fall through in every failure case.
     */
    protected ContributorRecord getContributorRecordFor(ITeamServiceContext context, String userId, UUID recordId) throws TeamRepositoryException {
        IContributorRecordHandle rh= (IContributorRecordHandle)IContributorRecord.ITEM_TYPE.createItemHandle(recordId, null);
        try {
            IRepositoryItemService itemService= getItemService();
            if (itemService != null) 
                return (ContributorRecord) itemService.fetchItem(rh, IRepositoryItemService.COMPLETE);
            else if (!context.isUserInRole("JazzAdmins") && recordId!=ContributorRecord.GUEST_UUID) { //$NON-NLS-1$
                String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"),userId);
                LOGGER.warn(message);
                return null;
            }
        }
        catch (TeamServiceRegistryException e) {
            if (!context.isUserInRole("JazzAdmins") && recordId!=ContributorRecord.GUEST_UUID) { //$NON-NLS-1$
                String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"),userId);
                LOGGER.warn(message,e);
                return null;
            }
        }
        catch (ItemNotFoundException e) {
            if (!context.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
                String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"),userId);
                LOGGER.warn(message,e);
                return null;
            }
        }
        
        // If we reach this point then it means that the username was null, was not found in the contributor 
        // service contribution or that the contributor service API is unavailable due to an unavailable DB.
        if (context.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
            return spoofContributorRecordForUUID(Contributor.ADMIN_UUID);
        }
        else {
            return spoofContributorRecordForUUID(Contributor.GUEST_UUID);
        }
    }

    /**
     * Builds an unsaved record with recordId as its item id. Its identity ids are copied from the
     * stored record when that can be fetched; otherwise recordId itself is the single identity id.
     * Example: with the service unavailable and the guest UUID passed in, the result has item id
     * guest UUID and one identity whose id is also the guest UUID.
     */
    private ContributorRecord spoofContributorRecordForUUID(UUID recordId) throws TeamRepositoryException {
        IContributorRecordHandle crh= (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(recordId, null);
        UUID[] identities;
        try {
            IRepositoryItemService itemService= getItemService();
            if (itemService != null) {
                IContributorRecord cr= (IContributorRecord) itemService.fetchItem(crh, IRepositoryItemService.COMPLETE);
                // The array is sized from the identity list and filled in list order. A stored
                // record with no identities yields a built record with none.
                identities= new UUID[cr.getIdentities().size()];
                int i= 0;
                for (Object o: cr.getIdentities()) {
                    identities[i++]= ((IContributorIdentity)o).getId();
                }
            } else 
                identities= new UUID[] {recordId};
        } catch (TeamServiceRegistryException e) {
            identities= new UUID[] {recordId};
        } catch (ItemNotFoundException e) {
            identities= new UUID[] {recordId};
        }
        // Only the item id and identity ids are set; every other field is left as the factory
        // creates it.
        ContributorRecord cr= RepositoryFactory.eINSTANCE.createContributorRecord();
        cr.setItemId(recordId);
        for (UUID id: identities) {
            ContributorIdentity cid= RepositoryFactory.eINSTANCE.createContributorIdentity();
            cid.setId(id);
            cr.getIdentities().add(cid);
        }
        return cr;
    }

    /**
     * Order of resolution: an empty or null id means guest; otherwise the record id is looked up
     * by user id, and self-registration is tried if none is found. If there is still no id,
     * JazzAdmins fail over to the admin record and others get null. The admin record needs
     * isAdminAccessAllowed, and archived records are refused. A null result means no usable record
     * was found.
     */
    @Override
    protected ContributorRecord getContributorRecord(ITeamServiceContext teamServiceContext,
            String userId) throws TeamRepositoryException {
        if (teamServiceContext == null) {
            throw new IllegalArgumentException("teamServiceContext must not be null"); //$NON-NLS-1$
        }

        // An anonymous request is resolved against the guest record id, with "GUEST" as the user
        // id shown in any warning.
        if (userId == null || userId.length() == 0) {
            UUID uuid = ContributorRecord.GUEST_UUID;
            return getContributorRecordFor(teamServiceContext, "GUEST", uuid);  //$NON-NLS-1$
        }

        try {
            // ContributorService is usable, so go for the found or not found, or admin?
            IInternalContributorService contribService = getInternalContributorService();
            UUID uuid = contribService.fetchContributorRecordItemIdByUserId(userId);
            
            // Returns null when self-registration is disabled, leaving the role checks below to
            // decide.
            if (uuid == null) {
                uuid = attemptUserSelfRegistration(userId);
            }
            
            // A user who is in the JazzAdmins role but has no repository record is mapped to the
            // admin record. The warning is logged only the first time for each user id.
            if (uuid == null && teamServiceContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
                uuid = ContributorRecord.ADMIN_UUID;
                
                if (shouldLogAuthWarningForUserId(userId)) {
                    String message = NLS.bind(Messages.getServerString("TeamServerServlet.UserMissingFailoverToAdmin"),  //$NON-NLS-1$
                            userId, "ADMIN"); //$NON-NLS-1$
                    LOGGER.warn(message);
                }
                
                return getContributorRecordFor(teamServiceContext, userId, uuid);
            }
            else if (uuid == null) {
                return null;
            }
            else if (ContributorRecord.ADMIN_UUID.equals(uuid)) {
                boolean adminAccessAllowed = isAdminAccessAllowed();
                
                if (!adminAccessAllowed) {
                    return null;
                }
            }

            ContributorRecord cr = getContributorRecordFor(teamServiceContext, userId, uuid);

            if (cr == null) {
                return null;
            }
            
            // Archived contributors are found but refused here. Unlike the failover warnings, this
            // warning is logged on every attempt.
            if (!cr.isArchived()) {
                return cr;
            }
            
            String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticationWithArchivedUser"), userId); //$NON-NLS-1$
            LOGGER.warn(message);
            return null;
        } catch (TeamServiceRegistryException exp) {
            if (teamServiceContext.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
                UUID uuid = ContributorRecord.ADMIN_UUID;
                String message = NLS.bind(Messages.getServerString("TeamServerServlet.DbDownFailoverToAdmin"),  //$NON-NLS-1$
                        userId, "ADMIN"); //$NON-NLS-1$
                if (shouldLogAuthWarningForUserId(userId))
                    LOGGER.warn(message);
                
                return getContributorRecordFor(teamServiceContext, userId, uuid);
            } 
            else {
                String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"), userId); //$NON-NLS-1$
                LOGGER.warn(message, exp);
                return null;
            }
        }
    }
    
    /**
     * Returns a record item id when self-registration is enabled, else null. Name and email come
     * from the external registry. The new record gets one user id, the public context and one
     * identity whose id and state id are freshly generated.
     */
    private UUID attemptUserSelfRegistration(final String userIdString)
            throws TeamRepositoryException, TeamServiceRegistryException {
        boolean selfRegistrationEnabled = TeamServletUtil.isSelfRegistrationEnabled();
        
        if (selfRegistrationEnabled) {
            FetchUserDTO dto = fetchUserAsAdmin(userIdString);
            // The first full name and first email address win. When the registry lists none, the
            // user id serves as the name and a localized message text as the email.
            String name = getFullNameFromUserDTO(dto, userIdString);
            String emailAddress = getEmailAddressFromUserDTO(dto);
            
            // create the contributor
            IContributorRecord newContrib = (IContributorRecord)IContributorRecord.ITEM_TYPE.createItem();
            ContributorUserId userId = RepositoryFactory.eINSTANCE.createContributorUserId();
            userId.setUserId(userIdString);
            newContrib.getUserIds().add(userId);
            newContrib.setName(name);
            newContrib.setEmailAddress(emailAddress);
            newContrib.setContextId(IContext.PUBLIC);
            ContributorIdentity newIdentity = RepositoryFactory.eINSTANCE.createContributorIdentity();
            // This identity id later becomes the contributor handle used to assign the default
            // license in saveNewContributorRecordAsAdmin.
            newIdentity.setId(UUID.generate());
            newIdentity.setStateId(UUID.generate());
            newContrib.getIdentities().add(newIdentity);
            
            // Save it
            try {
                // On success the new item id is returned and the creation is logged at info level.
                final UUID newUserId = saveNewContributorRecordAsAdmin(newContrib);
                String pattern = Messages.getServerString(CREATING_NEW_USER_RECORD);
                String message = NLS.bind(pattern, userIdString);
                LOGGER.info(message);
                return newUserId;
            }
            catch (InternalRepositoryException ire) {
                // this could indicate that the user was registered in parallel (NB the internal repository exception)
                UUID existingUUID = getInternalContributorService().fetchContributorRecordItemIdByUserId(userIdString);
                if (existingUUID == null) {
                    // there was a problem saving in addition to that there was no existing contributor, abandon
                    throw ire;
                }
                return existingUUID;
            }
        }
        return null;
    }

    /**
     * Runs the registry lookup through TeamServiceContext.runAsAdmin with the setCouldBeSCRFAttack
     * flag set to false. The finally block restores the previous value even when fetchUser2
     * throws.
     */
    private FetchUserDTO fetchUserAsAdmin(final String userId) throws TeamRepositoryException {
        return TeamServiceContext.runAsAdmin(new ITransactionRunnable<FetchUserDTO>() {
            public FetchUserDTO run() throws TeamRepositoryException {
                Boolean oldValue= SecurityHelper.setCouldBeSCRFAttack(false);
                try
                {
                    IExternalUserRegistryService service = getExternalUserRegistryService();
                    return service.fetchUser2(userId);
                }
                finally {
                    SecurityHelper.setCouldBeSCRFAttack(oldValue);
                }
            }
            
        });
    }

    /**
     * Example: full names ["Ann Lee", "A. Lee"] give "Ann Lee", and an empty list gives userId.
     */
    private String getFullNameFromUserDTO(FetchUserDTO dto, String userId) {
        List<String> names = dto.getExternaluser().getFullNames();
        if (names.size() >= 1) {
            return names.get(0);
        }
        else {
            return userId;
        }
    }

    /**
     * The placeholder text comes from the message bundle key held in EMAIL_UNSPECIFIED.
     */
    private String getEmailAddressFromUserDTO(FetchUserDTO dto) {
        List<String> emailAddresses = dto.getExternaluser().getEmailAddresses();
        if (emailAddresses.size() >= 1) {
            return emailAddresses.get(0);
        }
        else {
            String unspecifiedEmail = Messages.getServerString(EMAIL_UNSPECIFIED);
            return unspecifiedEmail;
        }
    }
    
    
    /**
     * Precondition: the record has no predecessor state, i.e. it has never been saved. The save
     * runs as admin and returns the saved item id. License assignment is best effort: failures are
     * logged and do not undo the save.
     */
    private UUID saveNewContributorRecordAsAdmin(final IContributorRecord contrib) throws TeamRepositoryException {
        if (contrib.getPredecessorState() != null) {
            throw new IllegalArgumentException("Only new contributors should be saved with this method."); //$NON-NLS-1$
        }
        
        return  TeamServiceContext.runAsAdmin(new ITransactionRunnable<UUID>() {
            public UUID run() throws TeamRepositoryException {
                IContributorRecord[] recordsToSave = new IContributorRecord[] {contrib};
                IContributorRecord[] saveResults;
                // The flag is cleared only around the update call and restored in finally, so the
                // license calls below run with the previous value.
                Boolean oldValue= SecurityHelper.setCouldBeSCRFAttack(false);
                try {
                    saveResults = getContributorService().updateContributorRecords(recordsToSave, null);
                }
                finally {
                    SecurityHelper.setCouldBeSCRFAttack(oldValue);
                }
                
                // One record was sent, so exactly one result is expected. Anything else throws
                // from inside the admin runnable.
                if (saveResults.length != 1) {
                    throw new TeamRepositoryException("Should have resulted in only one save"); //$NON-NLS-1$
                }
                
                IContributorRecord savedRecord = saveResults[0];
                // The user id is read back only so the warnings below can name the user.
                String userId = ((IContributorUserId) savedRecord.getUserIds().get(0)).getUserId();
                String defaultLicenseId = null;
                try {
                    // Catching Throwable means any failure, including runtime errors, leaves
                    // defaultLicenseId null, so assignment is skipped.
                    defaultLicenseId = getDefaultLicenseProviderService().getDefaultLicenseId();
                } catch (Throwable t) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("TeamServerServlet.ErrorGettingDefaultLicenseId"),userId),t); //$NON-NLS-1$
                }
                try {
                    // A null or blank license id assigns nothing. The contributor handle is built
                    // from the first identity's id, which for a self-registered record is the one
                    // identity created in attemptUserSelfRegistration.
                    if (defaultLicenseId != null && defaultLicenseId.trim().length()!=0) {
                        @SuppressWarnings({ "cast", "unchecked" }) IContributorHandle contribHandle = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(((IContributorIdentity) savedRecord.getIdentities().get(0)).getId(), null);
                        getLicenseAdminService().assignLicense(contribHandle, defaultLicenseId);
                    }
                }
                catch (Throwable t)
                {
                    LOGGER.warn(NLS.bind(Messages.getServerString("TeamServerServlet.ErrorAssigningLicenseToUser"),userId, defaultLicenseId),t); //$NON-NLS-1$
                }
                
                
                // Returns the record's item id, not the identity id used for the license.
                return savedRecord.getItemId();
            }
        });
    }
    
    /**
     * Fetches the service from the OSGi registry and wraps a registry failure in
     * TeamRepositoryException. The service getters below follow the same pattern.
     */
    private IContributorService getContributorService() throws TeamRepositoryException {
        IContributorService contributorService;
  
        try {
            contributorService = (IContributorService)OsgiServicesManager.INSTANCE.getService(IContributorService.class, null);
        }
        catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }

        return contributorService;
    }

    protected final IExternalUserRegistryService getExternalUserRegistryService() throws TeamRepositoryException {
        try
        {
            return (IExternalUserRegistryService) OsgiServicesManager.INSTANCE.getService(IExternalUserRegistryService.class, null);
        }
        catch (TeamServiceRegistryException e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    protected final ITransactionService getTransactionService() throws TeamRepositoryException {
        try
        {
            return (ITransactionService) OsgiServicesManager.INSTANCE.getService(
                    ITransactionService.class, null);
        }
        catch (TeamServiceRegistryException e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    private final ILicenseAdminService getLicenseAdminService() throws TeamRepositoryException{
        try
        {
            return (ILicenseAdminService) OsgiServicesManager.INSTANCE.getService(ILicenseAdminService.class, null);
        }
        catch (TeamServiceRegistryException e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    private final IDefaultLicenseProviderService getDefaultLicenseProviderService() throws TeamRepositoryException{
        try
        {
            return (IDefaultLicenseProviderService) OsgiServicesManager.INSTANCE.getService(IDefaultLicenseProviderService.class, null);
        }
        catch (TeamServiceRegistryException e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.servlet.AbstractTeamServerServlet#getUserId(javax.servlet.http.HttpServletRequest)
     */
    @Override
    protected String getUserId(HttpServletRequest request) {
        // An id from the superclass always takes precedence, and the header is consulted only when
        // it returns null.
        String userId = super.getUserId(request);

        if (userId != null) {
            return userId;
        }

        boolean identityAssertionAllowed = TeamServletUtil.isIdentityAssertionConfigured();

        if (identityAssertionAllowed) {

            // The header is read only when identity assertion is configured. Its value is
            // URL-decoded as UTF-8, so "j%20doe" or "j+doe" becomes "j doe".
            userId = request.getHeader("X-com-ibm-team-userid"); //$NON-NLS-1$

            if (userId != null) {
                try {
                    return URLDecoder.decode(userId, "UTF-8");  //$NON-NLS-1$
                }
                catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.servlet.AbstractTeamServerServlet#init()
     */
    @Override
    public void init() {
        // The superclass setup runs first. Then warnings are logged for the enabled security
        // settings, and finally the product details.
        super.init();
        logSecuritySettings();
        logProductDetails();
    }

    private void logProductDetails() {
        String pattern = Messages.getServerString(PRODUCT_DETAILS);
        String details = ProductRegistry.toDetailsString();
        String message = NLS.bind(pattern, details);
        LOGGER.info(message);
    }

    /**
     * Each enabled setting, admin access or identity assertion, logs its own warning. Nothing is
     * logged when both are off.
     */
    private void logSecuritySettings() {
        boolean adminAccessAllowed = isAdminAccessAllowed();

        if (adminAccessAllowed) {
            LOGGER.warn(Messages.getServerString(ALLOWING_ADMIN_ACCESS));
        }

        boolean idenityAssertionAllowed = TeamServletUtil.isIdentityAssertionConfigured();

        if (idenityAssertionAllowed) {
            LOGGER.warn(Messages.getServerString(ALLOWING_IDENTITY_ASSERTION));
        }
    }
}
