/*
 * Screens and rewrites items from a repository import before they are saved, then fixes license
 * counts once the import ends. preSave checks the item's type and hands it to a handler for that
 * type. Each handler returns the item, sometimes changed in place, to keep it, or null when it
 * matches data already in the database; matched contributor records and license types are folded
 * into the stored items instead. Two replacement maps link state between handlers. Contributor
 * records fill the details map that contributor details later read, and license types fill the map
 * that license assignments later read. So a record or type must be pre-saved before its details or
 * assignments for the redirect to happen. When the "createTables" parameter is set, most database
 * lookups are skipped. postImport recounts the used count of every license type.
 */
package com.ibm.team.repository.service.jts.migration.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicensePurchase;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.LicenseTypeHandle;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.query.BaseLicenseAssignmentQueryModel;
import com.ibm.team.repository.common.model.query.BaseLicenseTypeQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.service.IContributorIdentityMappingService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.license.ILicenseKeyService;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;
import com.ibm.team.repository.service.jts.migration.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Subclasses supply validatePreSave, preSaveChangeEvent and the two contributor-record mapping
 * hooks; all other steps are shared. Instance fields hold per-import state, so the replacement
 * maps build up across every preSave call made on the same instance.
 */
public abstract class AbstractJTSRepositoryMigrationHandler extends AbstractService {

    /*
     * maps from the item ids of imported items to the item ids of the matching items already in the database.
     * they are used to update the references of the imported items
     */
    private Map<UUID, UUID> licenseTypeReplacements = null;
    /**
     * Keys are item ids of imported contributor details and values are the details ids of the
     * stored record for the same user; addDetailsReplacement fills it and doSaveContributorDetails
     * reads it.
     */
    private Map<UUID, UUID> contributorDetailsReplacements = null;

    /**
     * Built on first use by getLicenseAssignmentQuery and reused for every assignment lookup; its
     * two UUID arguments are bound on each call.
     */
    private IItemQuery licenseAssignmentQuery = null;

    /**
     * Static, non-final logger shared by all instances; a few methods log through the inherited
     * getLog() instead.
     */
    protected static Log LOGGER = LogFactory.getLog(AbstractJTSRepositoryMigrationHandler.class);

    /**
     * Creates the map lazily, so callers get the same instance from the first put or lookup
     * onward; nothing here ever clears it.
     */
    protected Map<UUID, UUID> getAllContributorDetailsReplacements() {
        if (contributorDetailsReplacements == null) {
            contributorDetailsReplacements = new HashMap<UUID, UUID>(10);
        }
        return contributorDetailsReplacements;
    }

    /**
     * Same lazy pattern for license types: preSaveLicenseType fills it and
     * getLicenseTypeRelacement reads it while assignments are pre-saved.
     */
    protected Map<UUID, UUID> getAllLicenseTypeReplacements() {
        if (licenseTypeReplacements == null) {
            licenseTypeReplacements = new HashMap<UUID, UUID>(3);
        }
        return licenseTypeReplacements;
    }

    /**
     * Returns the item to store, possibly changed in place, or null. Null comes back for a null
     * item, a non-current state, a type not handled here, or an item merged into existing data.
     * Parameters are validated before the null check, so validation runs even for a null item.
     */
    public IItem preSave(IItem item, boolean asCurrent, IUnknownProperties unknownProperties,
            Map<String, String> migrationParameters) throws TeamRepositoryException {

        validatePreSave(migrationParameters);

        if (item == null) {
            return null;
        }
        // Only current states are handled; an earlier state of any item yields null.
        if (!asCurrent) {
            return null;
        }

        // Each check compares the item's ITEM_TYPE, so an item matches at most one branch, and the
        // handler's result is returned unchanged.
        if (isChangeEvent(item)) {
            return preSaveChangeEvent((ChangeEvent) item, migrationParameters);
        }

        if (isLicenseKey(item)) {
            return preSaveLicenseKey((LicenseKey) item, migrationParameters);
        }

        if (isLicenseType(item)) {
            return preSaveLicenseType((LicenseType) item, migrationParameters);
        }

        if (isContributorRecord(item)) {
            return preSaveContributorRecord((IContributorRecord) item, migrationParameters);
        }

        if (isContributorDetails(item)) {
            return preSaveContributorDetails((IContributorDetails) item, migrationParameters);
        }

        if (isLicenseAssignment(item)) {
            return preSaveLicenseAssignment((LicenseAssignment) item, migrationParameters);
        }
        
        if (isOAuthConsumerRegistration(item)) {
            OAuthConsumerRegistration registration = (OAuthConsumerRegistration) item;
            return preSaveOAuthConsumerRegistration(registration, migrationParameters);
        }

        // Any other item type falls through to null.
        return null;
    }

    /**
     * Called at the start of every preSave, before any other check, with the raw parameter map.
     */
    protected abstract void validatePreSave(Map<String, String> migrationParameters);

    protected boolean isChangeEvent(IItem item) {
        return item.getItemType().equals(ChangeEvent.ITEM_TYPE);
    }

    protected boolean isLicenseType(IItem item) {
        return item.getItemType().equals(LicenseType.ITEM_TYPE);
    }

    protected boolean isLicenseAssignment(IItem item) {
        return item.getItemType().equals(LicenseAssignment.ITEM_TYPE);
    }

    protected boolean isLicenseKey(IItem item) {
        return item.getItemType().equals(LicenseKey.ITEM_TYPE);
    }

    protected boolean isContributor(IItem item) {
        return item.getItemType().equals(IContributor.ITEM_TYPE);
    }

    protected boolean isContributorDetails(IItem item) {
        return item.getItemType().equals(IContributorDetails.ITEM_TYPE);
    }

    protected boolean isContributorRecord(IItem item) {
        return item.getItemType().equals(IContributorRecord.ITEM_TYPE);
    }

    protected boolean isOAuthConsumerRegistration(IItem item) {
        return OAuthConsumerRegistration.ITEM_TYPE.equals(item.getItemType());
    }
    
    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a missing "createTables"
     * key or a value such as "yes" reads as false. When true, the handlers treat the target tables
     * as new and skip looking for existing matches.
     */
    protected final boolean isTablesCreated(Map<String, String> migrationParameters) {
        String isTabledCreated = migrationParameters.get("createTables"); //$NON-NLS-1$
        boolean isCompatibleImport = Boolean.parseBoolean(isTabledCreated);
        return isCompatibleImport;
    }
    
    /**
     * Same parsing rule for the "applicationDataImport" parameter: only "true", ignoring case,
     * gives true.
     */
    protected final boolean isApplicationDataImport(Map<String, String> migrationParameters) {
        String isApplicationDataImportString = migrationParameters.get("applicationDataImport"); //$NON-NLS-1$
        boolean isApplicationDataImport = Boolean.parseBoolean(isApplicationDataImportString);
        return isApplicationDataImport;
    }

    /**
     * Called when an imported record is kept as it is, either because it has no user id or because
     * no stored record has its user id.
     */
    protected abstract void addMappingForContributorRecord(IContributorRecord contributorRecord, Map<String, String> migrationParameters)
            throws TeamRepositoryException;

    /**
     * Called when the imported record is folded into an existing record; it receives the stored
     * handle along with the imported record.
     */
    protected abstract void addMappingForExistingContributorRecord(IContributorRecordHandle existingContributorRecordInDB,
            IContributorRecord contributorRecord, Map<String, String> migrationParameters) throws TeamRepositoryException;

    protected abstract IChangeEvent preSaveChangeEvent(ChangeEvent changeEvent, Map<String, String> migrationParameters)
        throws TeamRepositoryException;

    /**
     * Three outcomes. A record with no user id is kept. One with several user ids is logged and
     * dropped. One with a single id first takes over the identities of archived records that share
     * them. It is then kept when no stored record has that user id; otherwise it is merged into
     * the stored record, null is returned and the details mapping is registered for later.
     */
    protected IContributorRecord preSaveContributorRecord(IContributorRecord contributorRecordToSave, Map<String, String> migrationParameters)
            throws TeamRepositoryException {
        // Clears the predecessor links so the imported state is saved without them; this also
        // makes the record mutable.
        removeAuditablePredecessor((ContributorRecord) contributorRecordToSave);
        List<IContributorUserId> userIds = contributorRecordToSave.getUserIds();

        if (userIds.size() == 0) {
            // contributor record without user ID is an archived contributor
            addMappingForContributorRecord(contributorRecordToSave, migrationParameters);
            return contributorRecordToSave;
        }

        if (userIds.size() > 1) {
            // multiple user ids are not supported; the record is skipped
            String pattern = Messages.getServerString("AbstractJTSRepositoryMigrationHandler.MultipleUserIds"); //$NON-NLS-1$
            String message = NLS.bind(pattern, contributorRecordToSave.getItemId().getUuidValue());
            getLog().error(message);
            return null;
        }

        // Reached only with exactly one user id, so index 0 is the only one.
        IContributorUserId contributorUserId = userIds.get(0);

        // Runs before the lookup, so identities taken from archived records are already on the
        // incoming record when it is compared with a stored record below.
        mergeWithExistingArchivedContributorRecordByIds(contributorRecordToSave, contributorUserId);

        // Returns null without a query when the tables were just created.
        IContributorRecordHandle recordHandleInDB = getContributorRecord(contributorUserId, migrationParameters);
        if (recordHandleInDB == null) {
            addMappingForContributorRecord(contributorRecordToSave, migrationParameters);
            return contributorRecordToSave;
        }

        // The stored record is fetched completely and edited through a working copy; the fetched
        // original is kept for addDetailsReplacement, which only reads its details handle.
        ContributorRecord contributorRecordInDB = (ContributorRecord) getItemService().fetchItem(recordHandleInDB, IRepositoryItemService.COMPLETE);
        ContributorRecord contributorRecordInDBWorkingCopy = (ContributorRecord) contributorRecordInDB.getWorkingCopy();

        // True when at least one imported identity id was missing from the stored record and has
        // now been added.
        boolean updateContributorRecord = addIdentitiesToExistingContributorRecord(contributorRecordInDBWorkingCopy, contributorRecordToSave);

        // An active incoming record reactivates an archived stored one; an archived incoming
        // record never archives an active stored one.
        if (!contributorRecordToSave.isArchived() && contributorRecordInDBWorkingCopy.isArchived()) {
            contributorRecordInDBWorkingCopy.setArchived(false);
            updateContributorRecord = true;
        }

        // The stored record is saved only when its identities or archived flag changed.
        if (updateContributorRecord) {
            updateContributorRecord(contributorRecordInDBWorkingCopy);
        }

        // The hook gets the stored handle so the subclass can map the imported record onto it.
        addMappingForExistingContributorRecord(recordHandleInDB, contributorRecordToSave, migrationParameters);
        // Maps the imported details id to the stored details id, so that when the imported details
        // arrive they are merged into the stored ones and not saved.
        addDetailsReplacement(contributorRecordToSave, contributorRecordInDB);

        // Null: the imported record is not stored itself, because its data now lives in the
        // existing record.
        return null;
    }
    
    /**
     * True if any user id on the record matches under doHasSameUserId; a record with no user ids
     * never matches.
     */
    private boolean hasSameUserId(IContributorRecord record, IContributorUserId userId) {
        IContributorUserId existingUserId;
        for (Iterator iterator = record.getUserIds().iterator(); iterator.hasNext();) {
            existingUserId = (IContributorUserId) iterator.next();
            if (doHasSameUserId(existingUserId, userId)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean doHasSameUserId(IContributorUserId existingUser, IContributorUserId userIdToMerge) {
        // Follows the server setting: with case-sensitive login "Alice" and "alice" differ,
        // otherwise they match through equalsIgnoreCase.
        boolean isCaseSensitiveLogin = getContributorService().isCaseSensitiveLoginSupported();
        if (isCaseSensitiveLogin) {
            return existingUser.getUserId().equals(userIdToMerge.getUserId());
        }
        return existingUser.getUserId().equalsIgnoreCase(userIdToMerge.getUserId());
    }


	/**
	 * Finds stored records that own any of the incoming record's identities. A hit with the same
	 * user id is ignored. A hit for another user must be archived, or the import fails with
	 * IllegalStateException. Archived hits are logged and passed to the contributor service, and
	 * their identities are copied onto the incoming record.
	 */
	private void mergeWithExistingArchivedContributorRecordByIds(IContributorRecord contributorRecordToSave, IContributorUserId userId) throws TeamRepositoryException {
		List<IContributorIdentity> identities= contributorRecordToSave.getIdentities();
		IContributorIdentity[] identitiesArray= identities.toArray(new IContributorIdentity[identities.size()]);
		
		IContributorRecordHandle[] handles= getContributorService().fetchContributorRecordsByIdentities(identitiesArray);
		Set<IContributorIdentity> identitiesToAdd= new HashSet<IContributorIdentity>();

		// A null entry in the returned array is treated as no record for that position and
		// skipped.
		for (int i = 0; i < handles.length; ++i) {
			if (handles[i] != null) {
				IContributorRecord record = (IContributorRecord) getItemService().fetchItem(handles[i], IRepositoryItemService.COMPLETE);
				if (!hasSameUserId(record, userId)) {
					if (!record.isArchived()) {
						throw new IllegalStateException("The incoming contributor handle has identities that map to a non-archived user "); //$NON-NLS-1$
					}

					// Only the archived record's first user id is named in the log message.
					String archivedUserId = ((IContributorUserId) record.getUserIds().get(0)).getUserId();
					String pattern = Messages.getServerString("AbstractJTSRepositoryMigrationHandler.MergingArchivedIdentitesIntoActiveRecord"); //$NON-NLS-1$
					String message = NLS.bind(pattern, archivedUserId, new Object[] { userId.getUserId() });
					getLog().info(message);

					identitiesToAdd.addAll(record.getIdentities());
					// Passes the archived record to the contributor service with a null first
					// argument; the incoming record itself is changed only in memory here.
					getContributorService().updateContributorRecords(null, new IContributorRecordHandle[] { record });
				}
			}
		}

		// Each identity is checked by id against the incoming record's list, which grows as this
		// loop adds to it, so an id reached twice is added once.
		for (IContributorIdentity identity : identitiesToAdd) {
			boolean identityAdded = shouldAddIdentityToContributorRecord(contributorRecordToSave, identity);
			if (identityAdded) {
				contributorRecordToSave.getIdentities().add(identity);
			}
		}
	}

    /**
     * Null means no stored record for this user id, either because the tables are new or because
     * the contributor service finds none.
     */
    private IContributorRecordHandle getContributorRecord(IContributorUserId contributorUserId, Map<String, String> migrationParameters)
        throws TeamRepositoryException {

        if (isTablesCreated(migrationParameters)) {
            // contributor tables are created in this server. so there is no contributor record already existing.
            return null;
        }

        IContributorService contributorService = getContributorService();
        IContributorRecordHandle contribRecord = contributorService.fetchContributorRecordByUserId(contributorUserId);
        return contribRecord;
    }

    /**
     * Collects the imported identities whose id the stored record lacks, appends them to the
     * working copy and registers each against the stored primary identity; returns whether any
     * were added.
     */
    private boolean addIdentitiesToExistingContributorRecord(ContributorRecord contributorRecordInDBWorkingCopy, IContributorRecord contributorRecordToSave) {
        // The first identity of the stored record is taken as its primary; it is read before new
        // identities are appended, so it stays a stored one.
        IContributorIdentity primaryIdentityInDB = (IContributorIdentity) contributorRecordInDBWorkingCopy.getIdentities().get(0); // get the primary identity.

        List<IContributorIdentity> identitiesToAdd = new ArrayList<IContributorIdentity>(1);

        List<IContributorIdentity> identitiesToSave = contributorRecordToSave.getIdentities();
        for (IContributorIdentity identity : identitiesToSave) {
            boolean identityAdded = shouldAddIdentityToContributorRecord(contributorRecordInDBWorkingCopy, identity);
            if (identityAdded) {
                identitiesToAdd.add(identity);
            }
        }

        // With nothing to add, no replacement is registered and false keeps the caller from saving
        // for identity reasons.
        if (identitiesToAdd.size() != 0) {
            doAddIdentitiesToExistingContributorRecord(contributorRecordInDBWorkingCopy, primaryIdentityInDB, identitiesToAdd);
            return true;
        }

        return false;
    }

    /**
     * Linear scan comparing identity ids with UUID equals; true only when none matches. Example:
     * stored ids {A, B}, incoming A gives false, incoming C gives true.
     */
    private boolean shouldAddIdentityToContributorRecord(IContributorRecord contributorRecordInDBWorkingCopy, IContributorIdentity identityToSave) {
        UUID identityValue = identityToSave.getId();
        List<IContributorIdentity> identities = contributorRecordInDBWorkingCopy.getIdentities();

        boolean identityPresent = false;
        for (IContributorIdentity identity2 : identities) {
            if (identityValue.equals(identity2.getId())) { // same identity is present in DB
                identityPresent = true;
                break;
            }
        }
        if (!identityPresent) {
            return true;
        }
        return false;
    }

    /**
     * Each appended identity is also registered with the identity mapping service, which
     * doSaveLicenseAssignment later consults through getPrimaryIdentity.
     */
    private void doAddIdentitiesToExistingContributorRecord(ContributorRecord contributorRecordInDBWorkingCopy, IContributorIdentity primaryIdentityInDB,
        List<IContributorIdentity> identitiesToAdd) {
        for (IContributorIdentity identityToSave : identitiesToAdd) {
            contributorRecordInDBWorkingCopy.getIdentities().add(identityToSave);
            addPrimaryIdentityReplacement(primaryIdentityInDB, identityToSave);
        }
    }

    private void addPrimaryIdentityReplacement(IContributorIdentity primaryIdentityInDB, IContributorIdentity identityToSave) {
        // TODO: this method can be improved. Instead of adding the replacements as identites are processed, we can build the map
        // the same way as user ids are merged.
        getContributorIdentityMappingService().addIdentityReplacement(primaryIdentityInDB, identityToSave);
    }

    /**
     * A record without details first gets an empty public details item, which is saved and linked
     * before the record itself is saved.
     */
    protected void updateContributorRecord(ContributorRecord contributorRecordToSave) throws TeamRepositoryException {
        if (contributorRecordToSave.getDetails() == null) {
            IContributorDetails details = createEmptyContributorDetail();
            getItemService().saveItem(details);
            contributorRecordToSave.setDetails((IContributorDetailsHandle) details.getItemHandle());
        }
        getItemService().saveItem(contributorRecordToSave);
    }

    /**
     * The new details get only the public context id here; no other values are set.
     */
    private IContributorDetails createEmptyContributorDetail() {
        IContributorDetails details = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
        details.setContextId(IContext.PUBLIC);
        return details;
    }

    /**
     * Records imported details id to stored details id. Nothing is recorded when the imported
     * record has no details, or when the stored one has none, which is logged as a warning.
     */
    private void addDetailsReplacement(IContributorRecord contributorRecordToSave, IContributorRecord recordInDB) {
        IContributorDetailsHandle detailsToSave = contributorRecordToSave.getDetails();
        if (detailsToSave == null) {
            return;
        }

        IContributorDetailsHandle detailsInDB = recordInDB.getDetails();
        if (detailsInDB == null) {
            LOGGER.warn("This should never happen. Contributor records in db without details are handled separately"); //$NON-NLS-1$
            return;
        }

        UUID detailsInDBItemId = detailsInDB.getItemId();
        UUID detailsToSaveItemId = detailsToSave.getItemId();
        getAllContributorDetailsReplacements().put(detailsToSaveItemId, detailsInDBItemId);
    }

    /**
     * Clears the version links on the details and on their photo content. With new tables the
     * details are kept as they are; otherwise they may be merged into the stored details of the
     * same user.
     */
    protected IContributorDetails preSaveContributorDetails(IContributorDetails detailsToSave, Map<String, String> migrationParameters)
            throws TeamRepositoryException {

        if (detailsToSave == null) {
            return null;
        }
        removeAuditablePredecessor((Auditable) detailsToSave);
        removePhotoContentDeltaPredecessor(detailsToSave);

        if (isTablesCreated(migrationParameters)) {
            // contributor tables are created in this server. so there are no existing contributor details
            return detailsToSave;
        }

        // Finds a mapping only if addDetailsReplacement already ran for the owning record; without
        // one the imported details are kept.
        return doSaveContributorDetails(detailsToSave);
    }

    /**
     * Clears the predecessor and merge predecessor so the imported state has no links to earlier
     * states. The item is made mutable before the setters run, and items with neither link are
     * left untouched.
     */
    protected void removeAuditablePredecessor(Auditable auditable) {
        boolean needsFixing = (auditable.getPredecessor() != null) || (auditable.getMergePredecessor() != null);
        if (!needsFixing) {
            return;
        }

        auditable.setImmutable(false);
        if (auditable.getPredecessor() != null) {
            auditable.setPredecessor(null);
        }
        if (auditable.getMergePredecessor() != null) {
            auditable.setMergePredecessor(null);
        }
    }

    /**
     * Only the photo's delta predecessor is cleared; details without a photo need nothing.
     */
    private void removePhotoContentDeltaPredecessor(IContributorDetails detailsToSave) {
        Content photoContent = (Content) detailsToSave.getPhoto();
        if (photoContent == null) {
            return;
        }

        if (photoContent.getDeltaPredecessor() != null) {
            photoContent.setDeltaPredecessor(null);
        }
    }

    /**
     * Without a mapping the imported details are returned to be saved. With one they are never
     * saved and null comes back. Only extension properties whose keys the stored details lack are
     * copied across, and the stored details are fetched only when the imported ones have
     * extensions.
     */
    protected IContributorDetails doSaveContributorDetails(IContributorDetails detailsToSave) throws TeamRepositoryException {
        UUID replacementDetailsId = getContributorDetailsReplacement(detailsToSave);
        if (replacementDetailsId == null) {
            return detailsToSave;
        }

        Set<String> extensionKeys = getExtensionKeys(detailsToSave);

        if (extensionKeys.size() != 0) {
            ContributorDetails detailsInDB = fetchDetails(replacementDetailsId);
            updateContributorDetailsStateExtensions(detailsInDB, (ContributorDetails) detailsToSave);
        }

        return null;
    }

    /**
     * Looks up the mapping by the imported details' item id; null when the owning record was not
     * merged.
     */
    private UUID getContributorDetailsReplacement(IContributorDetails detailsToSave) {
        UUID detailsToSaveItemId = detailsToSave.getItemId();
        boolean detailsReplacementFound = getAllContributorDetailsReplacements().containsKey(detailsToSaveItemId);
        if (detailsReplacementFound) {
            return getAllContributorDetailsReplacements().get(detailsToSaveItemId);
        }
        return null;
    }

    private Set<String> getExtensionKeys(IContributorDetails detailsToSave) {
        Set<String> extensionKeys = detailsToSave.getExtensionKeys();
        return extensionKeys;
    }

    /**
     * Builds a handle for the stored details id and fetches only the property that covers all
     * state extensions, which is all the merge below reads.
     */
    @SuppressWarnings("deprecation")
    private ContributorDetails fetchDetails(UUID detailsUUID) throws TeamRepositoryException {
        IContributorDetailsHandle detailsHandle = (IContributorDetailsHandle) IContributorDetails.ITEM_TYPE.createItemHandle(detailsUUID, null);
        String[] allExtensionsProperty = new String[] { "com.ibm.team.repository.item.allStateExtensions" }; //$NON-NLS-1$
        return (ContributorDetails) getItemService().fetchItem(detailsHandle, allExtensionsProperty);
    }

    /**
     * The stored key set is read before the working copy is made. Each typed extension map then
     * gets only keys missing from that set, and the details are saved once if any map changed.
     */
    private void updateContributorDetailsStateExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave) throws TeamRepositoryException {
        Set<String> allExtensionKeysInDB = detailsInDB.getExtensionKeys();
        ContributorDetails workingCopy = (ContributorDetails) detailsInDB.getWorkingCopy();

        // All seven updates run before their results are combined, so none is skipped by
        // short-circuit evaluation.
        boolean updatedStringExtensions = updateStringExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);
        boolean updatedMediumStringExtensions = updateMediumStringExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);
        boolean updatedLargeStringExtensions = updateLargeStringExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);
        boolean updatedIntegerExtensions = updateIntegerExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);
        boolean updatedLongExtensions = updateLongExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);
        boolean updatedBooleanExtensions = updateBooleanExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);
        boolean updatedTimestampExtensions = updateTimestampExtensions(workingCopy, detailsToSave, allExtensionKeysInDB);

        boolean updatedDetails = updatedStringExtensions || updatedMediumStringExtensions || updatedLargeStringExtensions || updatedIntegerExtensions
                || updatedLongExtensions || updatedBooleanExtensions || updatedTimestampExtensions;

        if (updatedDetails) {
            LOGGER.debug(new StringBuilder("Updated details ").append(workingCopy.getItemId()).toString()); //$NON-NLS-1$
            getItemService().saveItem(workingCopy);
        }
    }

    /**
     * The typed update methods differ only in which extension map they pass; the working copy's
     * map is the target of doUpdateExtensionProperties.
     */
    private boolean updateStringExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getStringExtensions();
        Map extensionsToSave = detailsToSave.getStringExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }

    private boolean updateMediumStringExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getMediumStringExtensions();
        Map extensionsToSave = detailsToSave.getMediumStringExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }

    private boolean updateLargeStringExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getLargeStringExtensions();
        Map extensionsToSave = detailsToSave.getLargeStringExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }


    private boolean updateIntegerExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getIntExtensions();
        Map extensionsToSave = detailsToSave.getIntExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }
    
    private boolean updateLongExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getLongExtensions();
        Map extensionsToSave = detailsToSave.getLongExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }

    private boolean updateBooleanExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getBooleanExtensions();
        Map extensionsToSave = detailsToSave.getBooleanExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }

    private boolean updateTimestampExtensions(ContributorDetails detailsInDB, ContributorDetails detailsToSave, Set<String> allExtensionKeysInDB) {
        Map extensionsInDB = detailsInDB.getTimestampExtensions();
        Map extensionsToSave = detailsToSave.getTimestampExtensions();
        return doUpdateExtensionProperties(extensionsInDB, extensionsToSave, allExtensionKeysInDB);
    }

    /**
     * Copies entries from the imported map whose key is absent from the stored key set, so stored
     * values are never overwritten. Example: stored keys {a, b}, imported {b=1, c=2}: only c is
     * added and true is returned. A null or empty imported map returns false.
     */
    private boolean doUpdateExtensionProperties(Map extensionsInDB, Map extensionsToSave, Set<String> allExtensionKeysInDB) {
        if (extensionsToSave == null || extensionsToSave.size() == 0) {
            return false;
        }
        boolean addedKeys = false;
        Set<Map.Entry<String, Object>> entries = extensionsToSave.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            // Checked against the keys of every extension type, so a key stored under one type
            // also blocks the same key arriving under another type.
            if (!isKeyPresentInDB(allExtensionKeysInDB, key)) {
                Object value = entry.getValue();
                extensionsInDB.put(key, value);
                addedKeys = true;
            }
        }
        return addedKeys;
    }

    private boolean isKeyPresentInDB(Set<String> extensionKeysInDB, String key) {
        return extensionKeysInDB.contains(key);
    }

    /**
     * Null when a license key with the same id already exists, so only unknown keys are imported;
     * key contents are never merged.
     */
    protected LicenseKey preSaveLicenseKey(LicenseKey licenseKey, Map<String, String> migrationParameters) throws TeamRepositoryException {

        if (isTablesCreated(migrationParameters)) {
            // license key tables are newly created. So there is no way, license key already exists
            return licenseKey;
        }

        String licenseKeyId = licenseKey.getId();
        ILicenseKeyService licenseKeyService = getLicenseKeyService();
        boolean licenseKeyExists = licenseKeyService.licenseExists(licenseKeyId);
        if (licenseKeyExists) {
            return null;
        }

        return licenseKey;
    }

    /**
     * When a type with the same id exists, the imported one is folded in: used counts add,
     * purchases with matching ids add, new purchases are appended, the stored type is saved and
     * the imported id is mapped to the stored id, then null is returned. Example: stored used 5
     * plus imported used 3 saves 8.
     */
    protected LicenseType preSaveLicenseType(LicenseType licenseTypeToSave, Map<String, String> migrationParameters) throws TeamRepositoryException {

        if (isTablesCreated(migrationParameters)) {
            // license type tables are newly created. So there is no way, license type already exists
            return licenseTypeToSave;
        }

        String id = licenseTypeToSave.getId();
        LicenseTypeHandle licenseTypeHandle = getLicenseTypeHandle(id);
        if (licenseTypeHandle == null) {
            // no license type with this id in the database, so it is saved as is
            return licenseTypeToSave;
        }

        LicenseType licenseTypeInDB = fetchLicenseType(licenseTypeHandle);
        int usedInDB = licenseTypeInDB.getUsed();
        int used = licenseTypeToSave.getUsed();

        LicenseType workingCopy = (LicenseType) licenseTypeInDB.getWorkingCopy();
        workingCopy.setUsed(usedInDB + used);
        updatePurchaseCounts(workingCopy, licenseTypeToSave);
        saveLicenseType(workingCopy);

        addLicenseTypeReplacements(licenseTypeToSave, licenseTypeInDB);

        return null;
    }

    /**
     * Returns the handle of a license type whose id equals the given string, or null; the limit of
     * 1 means at most one handle is read.
     */
    private LicenseTypeHandle getLicenseTypeHandle(String id) throws TeamRepositoryException {
        IServerQueryService queryService = getServerQueryService();
        BaseLicenseTypeQueryModel.LicenseTypeQueryModel root = BaseLicenseTypeQueryModel.LicenseTypeQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(root);
        IStringInputArg arg = query.newStringArg();
        query.filter(root.id()._eq(arg));
        query.setResultLimit(1);

        IItemQueryResult results = queryService.queryItems(query, new Object[] { id });
        // The result is closed in finally on both return paths.
        try {
            if (!results.hasNext()) {
                return null;
            }
            return (LicenseTypeHandle) results.nextHandle();
        }
        finally {
            results.close();
        }
    }

    private LicenseType fetchLicenseType(LicenseTypeHandle licenseTypeHandle) throws TeamRepositoryException {
        IRepositoryItemService repoItemService = getItemService();
        LicenseType item = (LicenseType) repoItemService.fetchItem(licenseTypeHandle, IRepositoryItemService.COMPLETE);
        return item;
    }

    /**
     * Imported purchases whose id matches a stored one raise its count; the rest are appended
     * after the loop, so each imported purchase is matched only against those already stored.
     */
    private void updatePurchaseCounts(LicenseType workingCopy, LicenseType licenseTypeToSave) {
        List<LicensePurchase> purchasesToSave = licenseTypeToSave.getPurchases();
        Set<LicensePurchase> purchasesToAdd = new HashSet<LicensePurchase>(1);

        for (LicensePurchase licensePurchaseToSave : purchasesToSave) {
            boolean updated = doUpdatePurchaseCounts(workingCopy, licensePurchaseToSave);
            if (updated == false) {
                purchasesToAdd.add(licensePurchaseToSave);
            }
        }

        if (purchasesToAdd.size() != 0) {
            workingCopy.getPurchases().addAll(purchasesToAdd);
        }
    }

    /**
     * The first purchase with an equal id wins. Example: stored "P1" with 10 and imported "P1"
     * with 4 gives 14 and returns true.
     */
    private boolean doUpdatePurchaseCounts(LicenseType workingCopy, LicensePurchase licensePurchaseToSave) {
        List<LicensePurchase> purchases = workingCopy.getPurchases();
        String purchaseIdToSave = licensePurchaseToSave.getId();
        for (Iterator<LicensePurchase> iterator = purchases.iterator(); iterator.hasNext();) {
            LicensePurchase licensePurchase = iterator.next();
            String purchaseIdInDB = licensePurchase.getId();
            if (purchaseIdInDB.equals(purchaseIdToSave)) {
                int currentPurchases = licensePurchase.getPurchased();
                int newPurchases = licensePurchaseToSave.getPurchased();
                licensePurchase.setPurchased(currentPurchases + newPurchases);
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the failure with the license type id and rethrows, so a failed save still aborts the
     * current preSave.
     */
    private void saveLicenseType(LicenseType licenseType) throws TeamRepositoryException {
        try {
            IRepositoryItemService repoItemService = getItemService();
            repoItemService.saveItem(licenseType);
        }
        catch (TeamRepositoryException e) {
            String pattern = Messages.getServerString("AbstractJTSRepositoryMigrationHandler.ErrorUpdatingLicenseType"); //$NON-NLS-1$
            String message = NLS.bind(pattern, licenseType.getId());
            LOGGER.error(message, e);
            throw e;
        }
    }

    /**
     * Maps the imported type's item id to the stored type's item id for doSaveLicenseAssignment.
     */
    private void addLicenseTypeReplacements(LicenseTypeHandle licenseTypeToSave, LicenseTypeHandle existingLicenseTypeInDB) {
        UUID licenseTypeId = licenseTypeToSave.getItemId();
        UUID existingLicenseTypeId = existingLicenseTypeInDB.getItemId();
        getAllLicenseTypeReplacements().put(licenseTypeId, existingLicenseTypeId);
    }
    
    /**
     * Recomputes the used count of every stored license type from its actual assignments;
     * postImport calls it, so the counts summed in preSaveLicenseType are replaced by counted
     * values.
     */
    protected void updateLicenseTypeUsedCounts() throws TeamRepositoryException {
        IServerQueryService queryService = getServerQueryService();
        BaseLicenseTypeQueryModel.LicenseTypeQueryModel root = BaseLicenseTypeQueryModel.LicenseTypeQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(root);
        IItemQueryResult results = queryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
        try {
            while (results.hasNext()) {
                LicenseTypeHandle typeHandle = (LicenseTypeHandle) results.nextHandle();
                updateLicenseTypeUsedCounts(typeHandle);
            }
        }
        finally {
            results.close();
        }
    }

    /**
     * Counts the assignments that reference the type with a count query; no row counts as 0.
     * Example: used 8 with 6 assignments is saved as 6, while a matching count is left alone.
     */
    private void updateLicenseTypeUsedCounts(LicenseTypeHandle typeHandle) throws TeamRepositoryException {
        IRepositoryItemService itemService = getItemService();
        LicenseType licenseType = (LicenseType) itemService.fetchItem(typeHandle, IRepositoryItemService.COMPLETE);

        BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel root = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(root);
        IItemHandleInputArg inputArg = query.newItemHandleArg();
        query.filter(root.license()._eq(inputArg));
        query.select(query.count());
        IServerQueryService queryService = getServerQueryService();
        IDataQueryResult results = queryService.queryData(query, new Object[] { typeHandle });
        try {
            int numberOfAssignments = 0;
            if (results.hasNext()) {
                IDataRow dataRow = results.nextDataRow();
                numberOfAssignments = dataRow.getInt(0);
            }
            if (licenseType.getUsed() != numberOfAssignments) {
                // the used count is set to the actual number of license assignments
                licenseType = (LicenseType) licenseType.getWorkingCopy();
                licenseType.setUsed(numberOfAssignments);
            }
        }
        finally {
            results.close();
        }
        // A working copy exists only when the branch above ran, so unchanged types are not saved.
        if (licenseType.isWorkingCopy()) {
            itemService.saveItem(licenseType);
        }
    }

    /**
     * A null assignment gives null; with new tables the assignment is kept as it is; otherwise it
     * is remapped and checked for duplicates.
     */
    protected LicenseAssignment preSaveLicenseAssignment(LicenseAssignment licenseAssignmentToSave, Map<String, String> migrationParameters)
            throws TeamRepositoryException {
        if (licenseAssignmentToSave == null) {
            return null;
        }

        boolean newTablesCreated = isTablesCreated(migrationParameters);
        if (newTablesCreated) {
            // License assignment tables are newly created. So there is no way, license assignment already exists. 
            return licenseAssignmentToSave;
        }

        return doSaveLicenseAssignment(licenseAssignmentToSave);
    }

    /**
     * Points the assignment at the stored license type and at the mapped contributor where
     * mappings exist, then drops it if an assignment with that contributor and license already
     * exists. The rewrite comes first because the duplicate check queries the rewritten ids.
     */
    protected LicenseAssignment doSaveLicenseAssignment(LicenseAssignment licenseAssignmentToSave) throws TeamRepositoryException {

        LicenseTypeHandle licenseTypeHandle = licenseAssignmentToSave.getLicense();
        LicenseTypeHandle replacementLicenseTypeHandle = getLicenseTypeRelacement(licenseTypeHandle);
        if (replacementLicenseTypeHandle != null) {
            licenseAssignmentToSave.setLicense(replacementLicenseTypeHandle);
        }

        // A null from the mapping service leaves the contributor as imported.
        IContributorHandle primaryContributorIdentityHandle = getPrimaryIdentity(licenseAssignmentToSave.getContributor());

        if (primaryContributorIdentityHandle != null) {
            licenseAssignmentToSave.setContributor(primaryContributorIdentityHandle);
        }

        boolean licenseAssignmentPresentInDB = isLicenseAssignmentPresentInDB(licenseAssignmentToSave);
        if (licenseAssignmentPresentInDB) {
            return null;
        }

        return licenseAssignmentToSave;
    }

    /**
     * Builds a new handle for the mapped stored type id; null when this license type was not
     * merged.
     */
    private LicenseTypeHandle getLicenseTypeRelacement(LicenseTypeHandle licenseTypeHandle) {
        UUID licenseTypeId = licenseTypeHandle.getItemId();
        boolean licenseTypeReplacementFound = getAllLicenseTypeReplacements().containsKey(licenseTypeId);
        if (!licenseTypeReplacementFound) {
            return null;
        }
        UUID replacementLicenseKeyItemId = getAllLicenseTypeReplacements().get(licenseTypeId);
        LicenseTypeHandle replacementLicenseTypeHandle = (LicenseTypeHandle) LicenseType.ITEM_TYPE.createItemHandle(replacementLicenseKeyItemId, null);
        return replacementLicenseTypeHandle;
    }

    /**
     * Asks the identity mapping service for the contributor handle registered as a replacement, if
     * any.
     */
    private IContributorHandle getPrimaryIdentity(IContributorHandle contributorHandle) {
        return getContributorIdentityMappingService().getReplacementContributorHandle(contributorHandle);
    }

    private boolean isLicenseAssignmentPresentInDB(LicenseAssignment licenseAssignmentToSave) throws TeamRepositoryException {
        // Order must match the arguments created in createLicenseAssignmentQuery: contributor id
        // first, then license id.
        Object[] parameters = new UUID[] { licenseAssignmentToSave.getContributor().getItemId(), licenseAssignmentToSave.getLicense().getItemId() };
        IItemQueryResult queryResult = getServerQueryService().queryItems(getLicenseAssignmentQuery(), parameters);

        try {
            boolean licenseAssignmentExistsInDB = queryResult.hasNext();
            return licenseAssignmentExistsInDB;
        }
        finally {
            queryResult.close();
        }
    }

    /**
     * Created once and cached in licenseAssignmentQuery for reuse.
     */
    private IItemQuery getLicenseAssignmentQuery() {
        if (licenseAssignmentQuery == null) {
            licenseAssignmentQuery = createLicenseAssignmentQuery();
        }
        return licenseAssignmentQuery;
    }

    /**
     * Matches assignments by both contributor item id and license item id; creating the
     * contributor argument first fixes the parameter order.
     */
    private IItemQuery createLicenseAssignmentQuery() {
        BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel root = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(root);

        IPredicate contributorPredicate = root.contributor().itemId()._eq(query.newUUIDArg());
        IPredicate licenseTypePredicate = root.license().itemId()._eq(query.newUUIDArg());
        IPredicate filter = contributorPredicate._and(licenseTypePredicate);

        query.filter(filter);

        return query;
    }
    
    /**
     * Registrations without a component id are always kept. With one, the registration is dropped
     * (null) and logged at debug level when the OAuth service already has an implicit key for that
     * component.
     */
    protected OAuthConsumerRegistration preSaveOAuthConsumerRegistration(OAuthConsumerRegistration registration, Map<String, String> migrationParameters) throws TeamRepositoryException {
        String componentId = registration.getComponentId();
        if (componentId != null) {
            IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);
            if (oauthService.doesImplicitComponentKeyExists(componentId)) {
                String consumerKey = registration.getKey();
                LOGGER.debug(NLS.bind("Skipping the import of consumer key \"{0}\" because it is an implicit key for the \"{1}\" component, and an implicit key for that component already exists in this database", consumerKey, componentId));
                return null;
            }
        }
        return registration;
    }
    
    /**
     * Runs after all items are imported: recounts license usage, then reports success. The
     * parameter map is not read here.
     */
    public IStatus postImport(Map<String, String> migrationParameters) throws TeamRepositoryException {
        updateLicenseTypeUsedCounts();
        return createOKStatus();
    }

    /**
     * OK status with an empty message under the repository plugin id.
     */
    protected IStatus createOKStatus() {
        String componentId = "com.ibm.team.repository"; //$NON-NLS-1$
        return new Status(IStatus.OK, componentId, ""); //$NON-NLS-1$
    }

    /**
     * Protected, unlike the other service getters, so subclasses can call it; each getter resolves
     * its service through getService on every call.
     */
    protected ILicenseKeyService getLicenseKeyService() {
        return getService(ILicenseKeyService.class);
    }

    private IServerQueryService getServerQueryService() {
        return getService(IServerQueryService.class);
    }

    private IRepositoryItemService getItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }
    
    private IContributorIdentityMappingService getContributorIdentityMappingService() {
        return getService(IContributorIdentityMappingService.class);
    }
}
