/*
 * Static helpers that check contributor and contributor record working copies before they are
 * stored, and that trim their text fields. They also decide when a change must go through the Jazz
 * admin audit, and look up a contributor's email address. Each validating method runs in a fixed
 * order: permission audit first, then the redaction check, then name, user ID and email checks,
 * and trimming last, because trimming assumes the values were already checked as non-null. Most
 * failures are IllegalArgumentExceptions; a bad name raises InvalidContributorNameException and a
 * failed audit raises PermissionDeniedException.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.InvalidContributorNameException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContributorUtils {

    /**
     * Any name containing a '<' or '>' anywhere is rejected.
     */
    private static Pattern INVALID_USER_NAME_PATTERN = Pattern.compile("[<>]"); //$NON-NLS-1$
    /**
     * Created on first use by getLog; read it only through that method.
     */
    private static Log LOGGER = null;
    /**
     * Returned whenever no email address can be found for the contributor.
     */
    private static final String EMPTY_EMAIL_ADDRESS = ""; //$NON-NLS-1$

    private static Log getLog() {
        if (LOGGER == null)
            LOGGER = LogFactory.getLog(ContributorUtils.class);
        return LOGGER;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private ContributorUtils() {
        
    }
    
    /**
     * Checks run in order: null, working copy, complete, and finally that the Admin or Guest user
     * is not being archived. Each failure is an IllegalArgumentException with a fixed English
     * message.
     */
    public static void validateContributorInitialChecks(IContributor contributorWorkingCopy) {
        if(contributorWorkingCopy == null) {
            throw new IllegalArgumentException("Contributor must not be null"); //$NON-NLS-1$
        }
        if(!contributorWorkingCopy.isWorkingCopy()) {
            throw new IllegalArgumentException("Contributor must be a working copy"); //$NON-NLS-1$
        }
        if(!contributorWorkingCopy.isComplete()) {
            throw new IllegalArgumentException("Contributor must be complete"); //$NON-NLS-1$
        }
        if(isArchivingAdminOrGuest(contributorWorkingCopy)) {
            throw new IllegalArgumentException("Admin and Guest users cannot be archived."); //$NON-NLS-1$
        }
    }

    /**
     * @param contributorWorkingCopy
     *            The contributor working copy.
     * @param predecessor
     *            The original contributor, if contributorWorkingCopy is a
     *            working copy.
     * @param authenticatedContributorIds
     *            The authenticated contributor's identities, if known.
     * @param permissionService
     *            The permission service interested in auditing.
     * @throws InvalidContributorNameException
     *             If the user name is not acceptable.
     * @throws PermissionDeniedException
     *             If administrator permission is required but not held.
     */
    public static void validateAndNormalizeContributorFinalChecks(
            final IContributor contributorWorkingCopy,
            final IContributor predecessor,
            final List<IContributorIdentity> authenticatedContributorIds,
            final IPermissionService permissionService)
            throws InvalidContributorNameException, PermissionDeniedException {

        // Permissions are audited before anything else, so a caller without rights gets
        // PermissionDeniedException even if the contributor would also fail validation.
        validatePermissions(contributorWorkingCopy, predecessor, authenticatedContributorIds, permissionService);

        if(contributorWorkingCopy.isRedactedCopy()) {
            throw new IllegalArgumentException("Contributor must not have been redacted"); //$NON-NLS-1$
        }
        
        try {
            // The user ID is passed only so that an InvalidContributorNameException can say whose
            // name was rejected.
            validateContributorName(contributorWorkingCopy.getName(), contributorWorkingCopy.getUserId());
            // The trimmed value returned here is discarded; the real trimming happens in the
            // normalize call below.
            checkUserIdArg(contributorWorkingCopy.getUserId());
            validateContributorEmail(contributorWorkingCopy.getEmailAddress());
            // Safe to trim here because the three checks above have already thrown for a null
            // name, user ID or email.
            normalizeContributorNameUserIdAndEmail(contributorWorkingCopy);
        } catch(IllegalArgumentException e) {
            // Any IllegalArgumentException from the checks is rethrown with the user ID, name and
            // original message, keeping the original as its cause.
            String message = NLS.bind(Messages.getServerString("ContributorUtils.ValidationFailedForContributor"), contributorWorkingCopy.getUserId(), new Object[] { contributorWorkingCopy.getName(), e.getMessage() }); //$NON-NLS-1$
            throw new IllegalArgumentException(message, e);
        }
    }

    public static void validatePermissions(final IContributor contributorWorkingCopy,
            final IContributor predecessor, final List<IContributorIdentity> authenticatedContributorIds,
            final IPermissionService permissionService) throws PermissionDeniedException {
        // An admin audit is needed when the contributor's item ID is not among the caller's
        // identities, i.e. when someone edits another user.
        boolean needAdminPerm = !isOwner(contributorWorkingCopy.getItemId(), authenticatedContributorIds);
        // Even an owner needs the audit to change a user ID. The comparison is exact and runs
        // before trimming, so "Bob" or " bob" against a stored "bob" counts as a change.
        if (predecessor != null && !contributorWorkingCopy.getUserId().equals(predecessor.getUserId()))
            needAdminPerm = true;
        
        // Per the documented contract, the audit throws PermissionDeniedException when admin
        // rights are required but not held.
        if(needAdminPerm) {
            permissionService.auditJazzAdmins(ContributorUtils.class.getSimpleName(),
                    "Validate permissions on contributor {0}.", //$NON-NLS-1$
                    new Object[] { contributorWorkingCopy });
        }
    }

    /**
     * UUID form of the check: the audit runs only when the UUID is not among the caller's
     * identities, and it carries the operation description.
     */
    public static void validatePermissions(final UUID contributorUUID,
            final List<IContributorIdentity> authenticatedContributorIds, final String operationDescription,
            final IPermissionService permissionService) throws PermissionDeniedException {
        if (!isOwner(contributorUUID, authenticatedContributorIds))
            permissionService.auditJazzAdminsWithMessage(operationDescription,
                    ContributorUtils.class.getSimpleName(),
                    "Validate permissions on contributor {0}.", //$NON-NLS-1$
                    new Object[] { contributorUUID });
    }
    
    /**
     * @param contributorRecordWorkingCopy
     *            The contributor record working copy.
     * @param predecessor
     *            The original contributor record, if contributorRecordWorkingCopy is a
     *            working copy.
     * @param authenticatedContributorRecord
     *            The authenticated contributor's record handle, if known.
     * @param authenticatedContributorIds
     *            The authenticated contributor's identities, if known.
     * @param permissionService
     *            The permission service interested in auditing.
     * @throws InvalidContributorNameException
     *             If the user name is not acceptable.
     * @throws PermissionDeniedException
     *             If administrator permission is required but not held.
     */
    public static void validateAndNormalizeContributor(
            final IContributorRecord contributorRecordWorkingCopy,
            final IContributorRecord predecessor,
            final IContributorRecordHandle authenticatedContributorRecord,
            final List<IContributorIdentity> authenticatedContributorIds,
            final IPermissionService permissionService)
            throws PermissionDeniedException, InvalidContributorNameException {
        
        // Null, non-working-copy and incomplete records are rejected before any permission work.
        if(contributorRecordWorkingCopy == null) {
            throw new IllegalArgumentException("Contributor Record must not be null"); //$NON-NLS-1$
        }
        if(!contributorRecordWorkingCopy.isWorkingCopy()) {
            throw new IllegalArgumentException("Contributor Record must be a working copy"); //$NON-NLS-1$
        }
        if(!contributorRecordWorkingCopy.isComplete()) {
            throw new IllegalArgumentException("Contributor Record must be complete"); //$NON-NLS-1$
        }

        boolean foundGuest = false;
        boolean foundAdmin = false;

        // Identities the record may keep without an admin audit: those it already had plus those
        // of the authenticated caller.
        HashSet<UUID> allowedIdentities = new HashSet<UUID>();
        if (predecessor != null) {
            for (Object o : predecessor.getIdentities()) {
                IContributorIdentity id = (IContributorIdentity) o;
                allowedIdentities.add(id.getId());
            }
        }
        if (authenticatedContributorIds != null) {
            for (IContributorIdentity id : authenticatedContributorIds) {
                allowedIdentities.add(id.getId());
            }
        }
        // Editing any record other than the caller's own needs the audit from the start.
        boolean needAdminPerm = !contributorRecordWorkingCopy.sameItemId(authenticatedContributorRecord);

        // Flags whether the Guest and Admin identities appear. Any identity outside the allowed
        // set also needs the audit; for example, a user who attaches an identity that neither the
        // predecessor nor the caller holds.
        for (Object o: contributorRecordWorkingCopy.getIdentities()) {
            IContributorIdentity id = (IContributorIdentity) o;
            UUID ident = id.getId();
            if (ident.equals(Contributor.GUEST_UUID))
                foundGuest = true;
            else if (ident.equals(Contributor.ADMIN_UUID))
                foundAdmin = true;

            if (!allowedIdentities.contains(ident))
                needAdminPerm = true;
        }
        HashSet<String> contributorIds = new HashSet<String>();
        // User IDs are trimmed in place. A null or blank ID throws here, before the audit and
        // outside the later try block, so that message is not wrapped.
        for (Object o: contributorRecordWorkingCopy.getUserIds()) {
            ContributorUserId uid = (ContributorUserId) o;
            uid.setUserId(checkUserIdArg(uid.getUserId()));
            contributorIds.add(uid.getUserId());
        }

        // Changing the set of user IDs needs the audit. For example, predecessor {"bob"} against
        // {"bob","rob"} differs in size. Duplicates collapse: ["bob"," bob"] trims to {"bob"} and
        // matches a predecessor {"bob"} with no audit. Null predecessor IDs are ignored.
        if (predecessor != null) {
            HashSet<String> predecessorIds = new HashSet<String>();
            List<IContributorUserId> predecessorContributorUserIds = predecessor.getUserIds();
            for (IContributorUserId predecessorContributorUserId: predecessorContributorUserIds) {
                String id = predecessorContributorUserId.getUserId();
                if (id != null)
                    predecessorIds.add(id);
            }
            if (predecessorIds.size() != contributorIds.size()) {
                needAdminPerm = true;
            } else {
                for (String contributorId: contributorIds) {
                    if (!predecessorIds.contains(contributorId)) {
                        needAdminPerm = true;
                        break;
                    }
                }
            }
        }

        allowedIdentities = null;
        if(needAdminPerm) {
            permissionService.auditJazzAdmins( ContributorUtils.class.getSimpleName(),
                    "Validate and normalize contributor {0}.",  //$NON-NLS-1$
                    new Object[] { contributorRecordWorkingCopy });
        }
        
        // Redaction is checked only after the audit, so an unauthorized caller sees the permission
        // failure first.
        if (contributorRecordWorkingCopy.isRedactedCopy()) {
            throw new IllegalArgumentException("Contributor Record must not have been redacted"); //$NON-NLS-1$
        }
        
        // The Guest record must not be archived, must hold the Guest identity and must not hold
        // the Admin one. The Admin record follows the mirror rule, and every other record may hold
        // neither identity.
        if (contributorRecordWorkingCopy.getItemId().equals(ContributorRecord.GUEST_UUID)) {
            if(contributorRecordWorkingCopy.isArchived()) {
                throw new IllegalArgumentException("Guest user cannot be archived."); //$NON-NLS-1$
            }
            if (foundAdmin)
                throw new IllegalArgumentException("Only the Admin contributor record can " + "have the Admin identity"); //$NON-NLS-1$ //$NON-NLS-2$
            if (!foundGuest) {
                throw new IllegalArgumentException("Guest contributor record must have the Guest identity."); //$NON-NLS-1$
            }
        } else if (contributorRecordWorkingCopy.getItemId().equals(ContributorRecord.ADMIN_UUID)) {
            if(contributorRecordWorkingCopy.isArchived()) {
                throw new IllegalArgumentException("Admin user cannot be archived."); //$NON-NLS-1$
            }
            if (!foundAdmin)
                throw new IllegalArgumentException("Admin contributor record must have the Admin identity."); //$NON-NLS-1$
            if (foundGuest)
                throw new IllegalArgumentException("Only the Guest contributor record can " + "have the Guest identity"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            if (foundAdmin)
                throw new IllegalArgumentException("Only the Admin contributor record can " + "have the Admin identity"); //$NON-NLS-1$ //$NON-NLS-2$
            if (foundGuest)
            throw new IllegalArgumentException("Only the Guest contributor record can " + "have the Guest identity"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try {
            // The first user ID, or null when there is none, only labels a possible
            // InvalidContributorNameException.
            String userId = contributorRecordWorkingCopy.getUserIds().isEmpty() ? null
                    : ((IContributorUserId) contributorRecordWorkingCopy.getUserIds().get(0)).getUserId();
            validateContributorName(contributorRecordWorkingCopy.getName(), userId);
            validateContributorEmail(contributorRecordWorkingCopy.getEmailAddress());
            // Only the name and email are trimmed here, since the user IDs were already trimmed in
            // the loop above.
            normalizeContributorRecordNameAndEmail(contributorRecordWorkingCopy);
        } catch (IllegalArgumentException e) {
            // The wrapped message carries only the record name; the original message survives as
            // the cause.
            String message = NLS.bind(Messages.getServerString("ContributorUtils.ValidationFailedForContributorNamed"), contributorRecordWorkingCopy.getName(), new Object[] {}); //$NON-NLS-1$
            throw new IllegalArgumentException(message, e);
        }
    }

    /*
     * Return whether the given contributor is the Administrator or the Guest user
     * and is archived
     */
    private static boolean isArchivingAdminOrGuest(IContributor contributor) {
        // True only for the Admin or Guest contributor when it is archived; every other
        // contributor passes regardless of its archived state.
        if (!(contributor.getItemId().equals(Contributor.ADMIN_UUID) || contributor.getItemId().equals(Contributor.GUEST_UUID))) {
            return false;
        }
        
        return contributor.isArchived();
    }

    /*
     * Validate the given contributor name.
     * 
     * @throws IllegalArgumentException if name is null or blank
     * @throws InvalidContributorNameException if name has invalid characters
     */
    private static void validateContributorName(String name, String userId) throws InvalidContributorNameException {
        // Null and all-whitespace names throw IllegalArgumentException, while a forbidden
        // character throws the checked InvalidContributorNameException.
        if (name == null) {
            throw new IllegalArgumentException(Messages.getServerString("ContributorUtils.NameIsNull")); //$NON-NLS-1$
        }
        if(name.trim().length() == 0) {
            throw new IllegalArgumentException(Messages.getServerString("ContributorUtils.NameIsEmpty")); //$NON-NLS-1$;
        }
        if (INVALID_USER_NAME_PATTERN.matcher(name).find()) {
            String message = NLS.bind(Messages.getServerString("ContributorUtils.UserNameHasInvalidCharacters"), name); //$NON-NLS-1$
            throw new InvalidContributorNameException(message, userId);
        }
    }
    
    /**
     * Returns the trimmed ID, e.g. "  bob " becomes "bob"; a null ID or one made only of spaces
     * throws IllegalArgumentException.
     */
    private static String checkUserIdArg(String userId) {
        if (userId == null) {
            throw new IllegalArgumentException(Messages.getServerString("ContributorUtils.IdIsNull")); //$NON-NLS-1$
        }
        userId = userId.trim();
        if(userId.length() == 0) {
            throw new IllegalArgumentException(Messages.getServerString("ContributorUtils.IdIsEmpty")); //$NON-NLS-1$
        }
        return userId;
    }

    /*
     * Validate the contributor email address
     */
    private static void validateContributorEmail(String email) {
        // Only presence is checked; the address format is not examined.
        if (email == null) {
            throw new IllegalArgumentException(Messages.getServerString("ContributorUtils.EmailIsNull")); //$NON-NLS-1$
        }
        if(email.trim().length() == 0) {
            throw new IllegalArgumentException(Messages.getServerString("ContributorUtils.EmailIsEmpty")); //$NON-NLS-1$
        }
    }

    /**
     * A null or empty identity list means no ownership, so callers fall back to the admin audit.
     */
    private static boolean isOwner(UUID identity, List<IContributorIdentity> authenticatedContributorIds) {
        if (authenticatedContributorIds != null) {
            for (IContributorIdentity id : authenticatedContributorIds) {
                if (id.getId().equals(identity))
                    return true;
            }
        }
        return false;
    }

    /**
     * Assumes name, user ID and email are non-null; call only after the checks above.
     */
    private static void normalizeContributorNameUserIdAndEmail(IContributor contributor) {
        contributor.setName(contributor.getName().trim());
        contributor.setUserId(contributor.getUserId().trim());
        contributor.setEmailAddress(contributor.getEmailAddress().trim());
    }
    
    private static void normalizeContributorRecordNameAndEmail(IContributorRecord contributor) {
        contributor.setName(contributor.getName().trim());
        contributor.setEmailAddress(contributor.getEmailAddress().trim());
    }
    
    /**
     * Internal, API-less, interface to get the email address for a handle
     * within the server code.
     * 
     * @param toContributor a handle from which to extract the email address
     * @param requestingService service through which the repository item
     * service and the server query service are obtained.
     * @return the email address of the contributor, if a non-null
     * handle is provided, or an empty string when the targeted
     * contributor cannot be found.
     */
    public static String contributorToEmailAddress(IContributorHandle toContributor, AbstractService requestingService) {
        // A null handle gets the empty address without any lookup.
        String toAddress = EMPTY_EMAIL_ADDRESS;
        IContributor contrib = null;
        if (toContributor != null) {
            // A handle that already has full state is read directly. Otherwise the complete item
            // is fetched, and a fetch failure yields the empty address, is logged only at debug
            // level and leaves contrib null.
            if (toContributor.hasFullState()) {
                contrib = (IContributor)toContributor;
                toAddress = contrib.getEmailAddress();
            } else {
                IRepositoryItemService ris = requestingService.getService(IRepositoryItemService.class);
                try {
                    contrib = (IContributor)ris.fetchItem(toContributor, IRepositoryItemService.COMPLETE);
                    toAddress = contrib.getEmailAddress();
                } catch (TeamRepositoryException tre) {
                    toAddress = EMPTY_EMAIL_ADDRESS;
                    getLog().debug("ContributorUtils#contributorToEmailAddress(...): Unable to fetch contributor from repository item service.", tre);
                }
            }
            // The fallback query runs only when the address is null or empty and a user ID is
            // known. When no user ID is available, a null address from the item is returned as is.
            if( (toAddress == null || toAddress.isEmpty())
                    && contrib != null
                    && contrib.getUserId() != null
                    && !contrib.getUserId().isEmpty()   ) {
                // Look up the unredacted email address by user ID.
                BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;
                IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
                q.setRedactionRule(IDataQuery.RedactionRule.NO_REDACT);
                q.select(model.emailAddress());
                // The user ID filter uses a string parameter bound to the single argument passed
                // to queryData below.
                q.filter(model.userId()._eq(q.newStringArg()));
                IServerQueryService sqs = requestingService.getService(IServerQueryService.class);
                try {
                    IDataQueryResult dqr = sqs.queryData(q, new Object[] { contrib.getUserId() });
                    try {
                        // Only the first matching row is read; its column 0 is the email address
                        // selected above.
                        if (dqr.hasNext()) {
                            IDataRow dr = dqr.nextDataRow();
                            toAddress = dr.getString(0);
                        } else {
                            // Could not find the contributor by user id
                            toAddress = EMPTY_EMAIL_ADDRESS;
                        }
                    } finally {
                        // The query result is closed whether or not a row was found.
                        dqr.close();
                    }
                } catch (TeamRepositoryException tre) {
                    // A query failure also yields the empty address and is logged only at debug
                    // level.
                    toAddress = EMPTY_EMAIL_ADDRESS;
                    getLog().debug("ContributorUtils#contributorToEmailAddress(...): Unable to query contributor email address from server query service.", tre);    
                }
            }
        }

        return toAddress;
    }
}
