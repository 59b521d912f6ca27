/*
 * Keeps contributors and contributor records in step between a remote server reached over HTTP and
 * the local contributor database, and answers lookups from the local side. A save serializes the
 * item to XML bytes with ContributorRecordWriter and sends them to the remote server, using POST
 * for new items and PUT with the stored ETag for existing ones. It then parses the XML reply into
 * a SaveResult, writes the item to the local database service, and records the returned URI and
 * eTag in the URI mapping service so later updates can address and version the remote resource. A
 * ContributorSynchronizer created on activation and cleared on deactivation is the shared state,
 * and checkServiceState rejects calls whenever it is null. Lookups that miss locally run a
 * synchronization as admin inside a transaction, each time with a fresh helper that is shut down
 * afterwards.
 */
package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ComponentConfiguration;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.compatibility.AbstractCompatibilityService;
import com.ibm.team.repository.service.compatibility.contributor.IContributorSynchronizationService;
import com.ibm.team.repository.service.compatibility.contributor.internal.nls.Messages;
import com.ibm.team.repository.service.compatibility.resolution.IURIMappingService;
import com.ibm.team.repository.service.compatibility.util.http.CrossServerHttpClient;
import com.ibm.team.repository.service.internal.ContributorRecordWriter;
import com.ibm.team.repository.service.internal.ContributorUtils;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IInternalDbContributorService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.SAXException;

/**
 * Serves as the public contributor service, the internal contributor service, the synchronization
 * entry point and the HTTP client for synchronization, so one object both drives the synchronizer
 * and answers its remote queries.
 */
@SuppressWarnings("deprecation")
public class CompatContributorService extends AbstractCompatibilityService implements IContributorService,
	IInternalContributorService, IContributorSynchronizationService, IContributorSyncHttpClientService {

    /**
     * Creates the synchronizer only after base activation, because its helper is built from
     * services obtained through getService; until this runs, every method that calls
     * checkServiceState throws IllegalStateException.
     */
    @Override
    protected void activate() {
        super.activate();
        synchronizer = new ContributorSynchronizer(createServicesBasedContributorSynchronizerHelper());
    }

    @Override
    protected void deactivate() {
        // The null check lets deactivate run more than once without failing; clearing the field is
        // what makes later calls fail fast in checkServiceState.
        if (synchronizer != null) {
            synchronizer.shutdown();
            synchronizer = null;
        }
        super.deactivate();
    }

    private static final String MSG_ATTEMPT_TO_USE_SERVICE_AFTER_DEACTIVATION = "Attempt to use service after deactivation"; //$NON-NLS-1$
    private static final String MSG_CONTRIBUTOR_HANDLE_MUST_NOT_BE_NULL = "contributorHandle must not be null"; //$NON-NLS-1$
    private static final String MSG_CONTRIBUTOR_RECORD_WORKING_COPY_MUST_NOT_BE_NULL = "contributorRecordWorkingCopy must not be null"; //$NON-NLS-1$
    private static final String MSG_DETAILS_WORKING_COPY_MUST_NOT_BE_NULL = "detailsWorkingCopy must not be null"; //$NON-NLS-1$
    private static final String MSG_USERID_MUST_NOT_BE_NULL_OR_EMPTY = "userId must not be null and must not be empty"; //$NON-NLS-1$
    /**
     * {0} is filled with the first user id of the record and {1} with the number of records the
     * local service actually returned, through NLS.bind in saveContributorRecordAndDetails.
     */
    private static final String MSG_UNEXPECTED_NUMBER_RECORDS_SAVED = "When saving user {0}, expected 1 contributor to be saved, instead there were {1}"; //$NON-NLS-1$
    private static final String MSG_UNASSOCIATED_SAVE_RESULT = "save result did not correspond to any saved contributor"; //$NON-NLS-1$

    /**
     * These are message keys, not text: Messages.getClientString resolves them into the operation
     * description shown when a permission check fails.
     */
    private static final String NLS_OPERATION_DESCRIPTION_SAVE_NEW_CONTRIB = "CompatContributorService.OperationDescriptionSaveNewContrib"; //$NON-NLS-1$
    private static final String NLS_OPERATION_DESCRIPTION_UPDATE_OTHER_CONTRIB = "CompatContributorService.OperationDescriptionUpdateOtherContrib"; //$NON-NLS-1$
    private static final String NLS_OPERATION_DESCRIPTION_SET_OTHER_CONTRIB_DETAILS = "CompatContributorService.OperationDescriptionSetOtherContribDetails"; //$NON-NLS-1$

    /**
     * These sections are appended directly after the configured server URI with no separator
     * added, so a base of B gives B followed by contributorRecords, and the photo variants add
     * "/photo" after that.
     */
    private static final String CONTRIBUTOR_RECORDS_URI_SECTION = "contributorRecords"; //$NON-NLS-1$

    private static final String PUBLIC_USER_URI_SECTION = "users"; //$NON-NLS-1$

    private static final String PUBLIC_USER_PHOTO_URI_SECTION = PUBLIC_USER_URI_SECTION + "/photo"; //$NON-NLS-1$

    private static final String CONTRIBUTOR_RECORDS_PHOTO_URI_SECTION = CONTRIBUTOR_RECORDS_URI_SECTION + "/photo"; //$NON-NLS-1$

    private static Log _logger = LogFactory.getLog(CompatContributorService.class);

    /**
     * In milliseconds (30 seconds); query applies it to both the socket and connect timeouts for
     * every non-initial query.
     */
    private static final int HTTP_QUERY_CONNECTION_TIMEOUT = 30000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms; it is used only when query is called with initialSync true
     * and the override property is absent or unparsable.
     */
    private static final int HTTP_INITIAL_QUERY_CONNECTION_TIMEOUT = 30 * 60 * 1000; //30 minutes

    /**
     * This property is only used during initial synchronization of contributors, while initialQuery has been set to <code>true</code>
     * <br>The property com.ibm.team.repository.service.compatibility.contributor.internal.CompatContributorService.initialSyncTimeout can be set 
     * to override the server defined http connection response timeout used during initial synchronization
     * @see IContributorSyncHttpClientService#query(String,boolean)
     */
    private static final String HTTP_INITAL_QUERY_OVERRIDE_PROPERTY = "com.ibm.team.repository.service.compatibility.contributor.internal.CompatContributorService.initialSyncTimeout"; //$NON-NLS-1$

    /**
     * Validates the working copy, pushes it to the remote server, and only after that succeeds
     * saves it locally and updates the mapping table. If the remote call throws, nothing is
     * written locally.
     */
    public IContributor saveContributor(final IContributor contrib) throws TeamRepositoryException {

        checkServiceState();

        // ----- do some basic validation to determine the type of save (create new or update existing)
        ContributorUtils.validateContributorInitialChecks(contrib);

        final Contributor contrib2 = (Contributor) contrib;
        // A null predecessor state marks a brand-new contributor. Otherwise the exact state the
        // working copy was derived from is fetched, so the final validation can compare the
        // changes against it rather than against the latest state.
        final UUID predecessorStateId = contrib2.getWorkingCopyPredecessor();
        IContributor predecessor;
        if (predecessorStateId == null) {
            predecessor = null;
        }
        else {
            final IContributorHandle ch = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contrib.getItemId(), predecessorStateId);
            predecessor = (IContributor) getRepoItemService().fetchState(ch, IRepositoryItemService.COMPLETE);
        }

        // Runs after the predecessor is known because it needs the old state and the caller's
        // authenticated identities to decide what the caller may change.
        ContributorUtils.validateAndNormalizeContributorFinalChecks(contrib, predecessor, getAuthenticatedContributorIdentities(), getPermissionService());

        // ----- !stale
        validateNotStale(contrib);

        // ----- fetch the details
        IContributorDetailsHandle detailsHandle = contrib.getDetails();
        IContributorDetails details = null;

        // Details are optional; with no details handle, null details are passed on to the writer.
        if (detailsHandle != null) {
            details = (IContributorDetails) getRepoItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
        }

        // ----- save on JazzTeamServer
        final ContributorSaveResultParser.SaveResult result;
        // New contributors are POSTed with no resource URI. Existing ones are PUT to the URI
        // mapped for their contributor record, with that record's stored eTag.
        if (contrib.isNewItem()) {
            result = saveNewContribOnJTS(contrib, details);
        }
        else {
            result = saveExistingContribOnJTS(contrib, details);
        }

        // The local save follows the remote one, and the mapping update comes last because it
        // looks up the contributor record by the saved user id.
        final IContributor savedContrib = getInternalDbContributorService().saveContributor(contrib);
        updateMappingTable(savedContrib, result);
        return savedContrib;
    }

    /**
     * Re-sends a record and its current details to the remote server with a PUT and then stores
     * the new URI and eTag; it writes nothing to the local database. The record must already be in
     * the mapping table, otherwise getMostRecentStateId throws.
     */
    public void refreshContribRecordToJts(final IContributorRecord contrib) throws TeamRepositoryException {
        final IContributorDetailsHandle detailsHandle = contrib.getDetails();
        final IContributorDetails details = (IContributorDetails) getRepoItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);

        final String contribResourceUri = getURIMappingService().getURIForItemHandle(contrib);
        final String contribStateId = getMostRecentStateId(contrib);

        final ContributorSaveResultParser.SaveResult result = saveExistingContribRecordOnJTS(contrib, details, contribResourceUri, contribStateId);
        updateMappingTable(contrib, result);
    }

    /**
     * Finds the contributor's record through its user id, since mappings are kept per contributor
     * record and not per contributor.
     */
    private void updateMappingTable(final IContributor contrib, final ContributorSaveResultParser.SaveResult result) throws TeamRepositoryException {
        final ContributorUserId userId = RepositoryFactory.eINSTANCE.createContributorUserId();
        userId.setUserId(contrib.getUserId());
        final IContributorRecordHandle contribRecordHandle = getInternalDbContributorService().fetchContributorRecordByUserId(userId);
        final IContributorRecord contribRecord = (IContributorRecord) getRepoItemService().fetchItem(contribRecordHandle, IRepositoryItemService.COMPLETE);

        updateMappingTable(contribRecord, result);
    }

    private void updateMappingTable(final IContributorRecord contrib, final ContributorSaveResultParser.SaveResult result) throws TeamRepositoryException {
        // Replaces any existing mapping for the record with the URI and eTag from the record part
        // of the server's reply, so the next PUT sends the eTag the server just issued.
        getURIMappingService().registerOrUpdateMapping(result.record.uri, contrib, result.record.eTag);
    }

    /**
     * Compares the state the working copy was derived from with the state currently in the
     * repository. For example, a copy taken from state A while the repository holds state B throws
     * StaleDataException. New items have no predecessor and are skipped.
     */
    private void validateNotStale(final IAuditable item) throws TeamRepositoryException {
        if (item.isNewItem()) {
            return;
        }

        // The cast to Auditable is needed to read the working-copy predecessor, which the
        // interface does not expose.
        if (!(item instanceof Auditable)) {
            throw new IllegalStateException("Should never happen"); //$NON-NLS-1$
        }
        final Auditable auditable = (Auditable) item;
        final UUID predecessorState = auditable.getWorkingCopyPredecessor();
        // Only the state id property is fetched, since that is all the comparison needs.
        final IItem repoItem = getRepoItemService().fetchItem(item, new String[] { IItem.STATE_ID_PROPERTY });
        final UUID repoState = repoItem.getStateId();
        if (!repoState.equals(predecessorState)) {
            throw new StaleDataException();
        }
    }

    /**
     * Batch save: every working copy is validated and written into one XML payload, sent in a
     * single POST to the multi endpoint, and then saved and deleted locally. Handles in
     * contributorRecordsToDelete are passed only to the local service; nothing about them goes
     * into the HTTP request.
     */
    public IContributorRecord[] updateContributorRecords(final IContributorRecord[] contributorRecordWorkingCopiesToSave,
	    final IContributorRecordHandle[] contributorRecordsToDelete) throws TeamRepositoryException {
        checkServiceState();

        final byte[] contributorsBytes = getMultipleContributorBytes(contributorRecordWorkingCopiesToSave);
        final List<ContributorSaveResultParser.SaveResult> results = saveMultiple(contributorsBytes);

        // Runs only after the remote batch returns, so a failed HTTP call leaves the local
        // database untouched.
        final IContributorRecord[] savedContribs = getInternalDbContributorService().updateContributorRecords(contributorRecordWorkingCopiesToSave,
            contributorRecordsToDelete);

        for (final ContributorSaveResultParser.SaveResult result : results) {
            // Each result carries back the identifierTag written by getMultipleContributorBytes,
            // which is the item UUID string, so results are matched to saved records by id rather
            // than by position.
            final IContributorRecord savedContrib = findContribWithItemId(savedContribs, UUID.valueOf(result.identifierTag));
            if (savedContrib == null) {
                // By this point the local save has already happened, so this exception is raised
                // after the local update and before the remaining mappings are written.
                throw new InternalRepositoryException(MSG_UNASSOCIATED_SAVE_RESULT);
            }
            updateMappingTable(savedContrib, result);
        }

        return savedContribs;
    }

    /**
     * For each working copy, fetches its predecessor state, validates and normalizes it, checks
     * staleness, and packs it with attributes for the writer. An empty input array yields an empty
     * list for the writer.
     */
    private byte[] getMultipleContributorBytes(final IContributorRecord[] contributorRecordWorkingCopiesToSave) throws TeamRepositoryException {
        final List<ContributorRecordWriter.ContributorDataStruct> contribs = new ArrayList<ContributorRecordWriter.ContributorDataStruct>(contributorRecordWorkingCopiesToSave.length);
	for (final IContributorRecord contrib : contributorRecordWorkingCopiesToSave) {
	    final ContributorRecord contrib2 = (ContributorRecord) contrib;
	    final UUID predecessorStateId = contrib2.getWorkingCopyPredecessor();
	    IContributorRecord predecessor;
	    if (predecessorStateId == null) {
		predecessor = null;
	    } else {
		final IContributorRecordHandle crh = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(contrib.getItemId(),
			predecessorStateId);
		predecessor = (IContributorRecord) getRepoItemService().fetchState(crh, IRepositoryItemService.COMPLETE);
	    }

	    // This overload also takes the caller's own authenticated record, unlike the final checks
	    // used for a single contributor.
	    ContributorUtils.validateAndNormalizeContributor(contrib, predecessor, getAuthenticatedContributorRecord(),
		    getAuthenticatedContributorIdentities(), getPermissionService());
	    validateNotStale(contrib);
	    final ContributorRecordWriter.ContributorDataStruct contribStruct = new ContributorRecordWriter.ContributorDataStruct();
	    contribStruct.contrib = (ContributorRecord) contrib;
	    // new contrib records have no resource uri to start out with
	    final String identifierTag = contrib.getItemId().getUuidValue();
	    contribStruct.optionalAttributes = new HashMap<String, String>(1);
	    contribStruct.optionalAttributes.put("identifierTag", identifierTag); //$NON-NLS-1$
	    // Existing records also carry their mapped resource URI and current eTag so the server can
	    // tell which remote record to update and against which version.
	    if (!contrib.isNewItem()) {
		final String resourceUri = getURIMappingService().getURIForItemHandle(contrib);
		contribStruct.optionalAttributes.put("recordUri", resourceUri); //$NON-NLS-1$
		final String uri = getURIMappingService().getURIForItemHandle(contrib);
		final String eTag = getURIMappingService().getETagForURI(uri);
		contribStruct.optionalAttributes.put("eTag", eTag); //$NON-NLS-1$
	    }
	    contribs.add(contribStruct);
	}
	return new ContributorRecordWriter().createBytesFromContributorRecords(contribs);
    }

    /**
     * Linear scan that returns the first record whose item id equals id, or null when none matches
     * or the array is empty.
     */
    private IContributorRecord findContribWithItemId(final IContributorRecord[] contribs, final UUID id) {
        for (final IContributorRecord contrib : contribs) {
            if (contrib.getItemId().equals(id)) {
                return contrib;
            }
        }
        return null;
    }

    /**
     * 
     * This deletes the contributor locally. It will not actually delete anything from a
     * JazzTeamServer.
     * 
     * @see IContributorService#deleteContributor(IContributorHandle)
     */
    public void deleteContributor(final IContributorHandle contributorHandle) throws TeamRepositoryException {
        // The state check comes before the argument check, so a deactivated service throws
        // IllegalStateException even when given a null handle.
        checkServiceState();

        if (contributorHandle == null) {
	    throw new IllegalArgumentException(MSG_CONTRIBUTOR_HANDLE_MUST_NOT_BE_NULL);
        }

        getInternalDbContributorService().deleteContributor(contributorHandle);

    }

    /**
     * Looks the user up locally first. On a miss it synchronizes that single user from the remote
     * server and looks again, so the result is still null when the remote server does not know the
     * user either. A null or empty user id is rejected before any lookup.
     */
    public IContributorHandle fetchContributorByUserId(final String userId) throws TeamRepositoryException {
        checkServiceState();

        if (userId == null || "".equals(userId)) { //$NON-NLS-1$
	    throw new IllegalArgumentException(MSG_USERID_MUST_NOT_BE_NULL_OR_EMPTY);
        }
        IContributorHandle result = getInternalDbContributorService().fetchContributorByUserId(userId);
        if (result == null) {
	    synchronizeContributor(userId, true);
            result = getInternalDbContributorService().fetchContributorByUserId(userId);
        }
        return result;
    }

    /**
     * Checks that the caller may change the target contributor, then PUTs the contributor with the
     * new details, uploads the photo if one is set, saves the details locally, and finally updates
     * the mappings.
     */
    public IContributorDetails setContributorDetails(final IContributorHandle contributorHandle, final IContributorDetails detailsWorkingCopy)
            throws TeamRepositoryException {
        checkServiceState();

        if (contributorHandle == null) {
	    throw new IllegalArgumentException(MSG_CONTRIBUTOR_HANDLE_MUST_NOT_BE_NULL);
        }

        if (detailsWorkingCopy == null) {
            throw new IllegalArgumentException(MSG_DETAILS_WORKING_COPY_MUST_NOT_BE_NULL);
        }

        final String operationDescription = Messages.getClientString(NLS_OPERATION_DESCRIPTION_SET_OTHER_CONTRIB_DETAILS);
        final List<IContributorIdentity> authenticatedContributorIds = getAuthenticatedContributorIdentities();
	ContributorUtils.validatePermissions(contributorHandle.getItemId(), authenticatedContributorIds, operationDescription, getPermissionService());

        final IContributor contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        // Fetches the complete stored contributor, so everything except the details comes from the
        // repository and not from the caller.
        final ContributorSaveResultParser.SaveResult result = saveExistingContribOnJTS(contrib, detailsWorkingCopy);

        final String userId = contrib.getUserId();
        // The photo PUT carries the eTag that the server returned for the details part of the save
        // just made.
        final ContributorSaveResultParser.SaveResult photoSaveResult = savePhotoOnJazzTeamServer(detailsWorkingCopy, userId, result.details.eTag);

        final IContributorDetails savedDetails = getInternalDbContributorService().setContributorDetails(contributorHandle, detailsWorkingCopy);
        // The record mapping is written first and the photo result second, so when a photo was
        // uploaded the mapping ends up holding the photo reply's URI and eTag.
        updateMappingTable(contrib, result);
        if (photoSaveResult != null) {
            updateMappingTable(contrib, photoSaveResult);
        }

        return savedDetails;
    }

    /**
     * Same checks as setContributorDetails, but addressed by record handle. It reads the record's
     * URI and eTag from the mapping table, which throws if the record is unmapped, and then
     * delegates.
     */
    public IContributorDetails setContributorRecordDetails(final IContributorRecordHandle contributorRecordHandle,
            final IContributorDetails detailsWorkingCopy) throws TeamRepositoryException {
        checkServiceState();

        if (contributorRecordHandle == null) {
	    throw new IllegalArgumentException(MSG_CONTRIBUTOR_HANDLE_MUST_NOT_BE_NULL);
        }

        if (detailsWorkingCopy == null) {
            throw new IllegalArgumentException(MSG_DETAILS_WORKING_COPY_MUST_NOT_BE_NULL);
        }

        final String operationDescription = Messages.getClientString(NLS_OPERATION_DESCRIPTION_SET_OTHER_CONTRIB_DETAILS);
        final List<IContributorIdentity> authenticatedContributorIds = getAuthenticatedContributorIdentities();
	ContributorUtils.validatePermissions(contributorRecordHandle.getItemId(), authenticatedContributorIds, operationDescription,
		getPermissionService());

        final String contribResourceUri = getURIMappingService().getURIForItemHandle(contributorRecordHandle);
        final String contribStateId = getMostRecentStateId(contributorRecordHandle);
        return doSetContributorRecordDetails(contributorRecordHandle, detailsWorkingCopy, contribResourceUri, contribStateId);
    }

    /**
     * Takes the URI and eTag as arguments instead of reading the mapping table, so
     * saveContributorRecordAndDetails can pass the values its own save just returned before any
     * mapping has been written for them.
     */
    private IContributorDetails doSetContributorRecordDetails(final IContributorRecordHandle contributorRecordHandle,
            final IContributorDetails detailsWorkingCopy, final String contribResourceUri, final String contribStateId) throws TeamRepositoryException {
        final IContributorRecord contrib = (IContributorRecord) getRepoItemService().fetchItem(contributorRecordHandle, IRepositoryItemService.COMPLETE);

        final ContributorSaveResultParser.SaveResult result = saveExistingContribRecordOnJTS(contrib, detailsWorkingCopy, contribResourceUri, contribStateId);

        ContributorSaveResultParser.SaveResult photoSaveResult = null;
        // The photo is stored under the record's first user id, so a record with no user ids gets
        // no photo upload.
        if (!contrib.getUserIds().isEmpty()) {
            final String userId = ((IContributorUserId) contrib.getUserIds().get(0)).getUserId();
            photoSaveResult = savePhotoOnJazzTeamServer(detailsWorkingCopy, userId, result.details.eTag);
        }

        final IContributorDetails savedDetails = getInternalDbContributorService().setContributorRecordDetails(contributorRecordHandle, detailsWorkingCopy);
        updateMappingTable(contrib, result);
        if (photoSaveResult != null) {
            updateMappingTable(contrib, photoSaveResult);
        }

        return savedDetails;
    }

    /**
     * New records require the admin permission. Existing ones require it only when the record
     * holds an identity the caller is not authenticated as. For example, a caller authenticated as
     * X editing a record with identities [X] skips the check, while [X, Y] triggers it.
     */
    @SuppressWarnings("unchecked")
    public IContributorRecord saveContributorRecordAndDetails(final IContributorRecord contributorRecordWorkingCopy,
            final IContributorDetails detailsWorkingCopy) throws TeamRepositoryException {
        checkServiceState();

        if (contributorRecordWorkingCopy == null) {
	    throw new IllegalArgumentException(MSG_CONTRIBUTOR_RECORD_WORKING_COPY_MUST_NOT_BE_NULL);
        }

        if (detailsWorkingCopy == null) {
	    throw new IllegalArgumentException(MSG_DETAILS_WORKING_COPY_MUST_NOT_BE_NULL);
        }

        ContributorSaveResultParser.SaveResult result;
        if (contributorRecordWorkingCopy.isNewItem()) {
            final String operationDescription = Messages.getClientString(NLS_OPERATION_DESCRIPTION_SAVE_NEW_CONTRIB);

            // The permission is asserted before the payload is built, so an unauthorized caller
            // sends nothing to the remote server.
            getPermissionService().assertPermissionWithMessage("JazzAdmins", operationDescription); //$NON-NLS-1$
            // A null resource URI makes the record overload omit the recordUri attribute, which
            // marks the payload as a new record.
            final byte[] contribBytes = buildNewContributorBytes(contributorRecordWorkingCopy, detailsWorkingCopy, null);
            result = saveNew(contribBytes);
        }
        else {
            boolean needsAdminPermission = false;
            for (final IContributorIdentity identity : (List<IContributorIdentity>) contributorRecordWorkingCopy.getIdentities()) {
                if (!identityMatchesAnyAuthenticatedIdentities(identity)) {
		    needsAdminPermission = true;
		    break;
                }
            }

            if (needsAdminPermission) {
                final String operationDescription = Messages.getClientString(NLS_OPERATION_DESCRIPTION_UPDATE_OTHER_CONTRIB);
                getPermissionService().assertPermissionWithMessage("JazzAdmins", operationDescription); //$NON-NLS-1$
            }

            final String resourceUri = getURIMappingService().getURIForItemHandle(contributorRecordWorkingCopy);
            final byte[] contribBytes = buildNewContributorBytes(contributorRecordWorkingCopy, detailsWorkingCopy, resourceUri);
            // The eTag stored for the mapped URI goes into the PUT's ETag header.
            final String eTag = getURIMappingService().getETagForURI(resourceUri);
            result = update(contribBytes, resourceUri, eTag);
        }

        final IContributorRecord[] savedContribs = getInternalDbContributorService().updateContributorRecords(
                new IContributorRecord[] { contributorRecordWorkingCopy }, new IContributorRecordHandle[0]);

        // Exactly one saved record is expected for the single working copy. Any other count throws
        // after the local update, and the message names the working copy's first user id.
        if (savedContribs.length != 1) {
            final String userId = ((IContributorUserId) contributorRecordWorkingCopy.getUserIds().get(0)).getUserId();
            final String msg = NLS.bind(MSG_UNEXPECTED_NUMBER_RECORDS_SAVED, userId, savedContribs.length);
            throw new TeamRepositoryException(msg);
        }
        final IContributorRecord savedContrib = savedContribs[0];

        // Runs a second PUT that includes the details and photo, using the URI and eTag from the
        // first save, and writes the details and mappings locally.
        doSetContributorRecordDetails(savedContrib, detailsWorkingCopy, result.record.uri, result.record.eTag);
        return savedContrib;
    }

    /**
     * Matches by identity id only; an empty list of authenticated identities returns false, which
     * makes the caller require the admin permission.
     */
    private boolean identityMatchesAnyAuthenticatedIdentities(final IContributorIdentity identity) {
	for (final IContributorIdentity authenticatedIdentity : getAuthenticatedContributorIdentities()) {
	    if (authenticatedIdentity.getId().equals(identity.getId())) {
		return true;
	    }
	}
	return false;
    }

    /**
     * These lookups go straight to the local database service without checkServiceState and
     * without synchronizing on a miss.
     */
    public String getURIForContributor(final IContributorHandle contributorHandle) throws TeamRepositoryException {
        return getInternalDbContributorService().getURIForContributor(contributorHandle);
    }

    public String getURIForUserId(final String userId) throws TeamRepositoryException {
        return getInternalDbContributorService().getURIForUserId(userId);
    }

    public IContributorHandle getContributorForURI(final String uri) throws TeamRepositoryException {
        return getInternalDbContributorService().getContributorForURI(uri);
    }

    /**
     * Same miss-then-synchronize-then-retry pattern as fetchContributorByUserId, but it returns
     * the item id instead of a handle.
     */
    public UUID fetchContributorItemIdByUserId(final String userId) throws TeamRepositoryException {
        checkServiceState();
        if (userId == null || "".equals(userId)) { //$NON-NLS-1$
	    throw new IllegalArgumentException(MSG_USERID_MUST_NOT_BE_NULL_OR_EMPTY);
        }
        UUID result = getInternalDbContributorService().fetchContributorItemIdByUserId(userId);
        if (result == null) {
	    synchronizeContributor(userId, true);
            result = getInternalDbContributorService().fetchContributorItemIdByUserId(userId);
        }
        return result;
    }

    /**
     * Any TeamRepositoryException from the local lookup triggers a full synchronization and one
     * retry; if the retry also fails, its exception propagates to the caller.
     */
    public boolean fetchIsArchived(final String id) throws TeamRepositoryException {
        checkServiceState();
        if (id == null || "".equals(id)) { //$NON-NLS-1$
	    throw new IllegalArgumentException(MSG_USERID_MUST_NOT_BE_NULL_OR_EMPTY);
        }
        try {
            return getInternalDbContributorService().fetchIsArchived(id);
        } catch (TeamRepositoryException e) {
            performSynchronization(true); // not initial sync, just sync stale cache.
            return getInternalDbContributorService().fetchIsArchived(id);
        }
    }

    /**
     * Entry point to kick off initial sync
     */
    @Override
    public void performSynchronization() throws TeamRepositoryException {
	// Passing false runs the synchronization as the initial sync.
	performSynchronization(false);
    }

    /**
     * synchronize a particular user. This will fetch and if not present or new information is available store it locally
     */
    @Override
    public void synchronizeContributor(final String userId) throws TeamRepositoryException {
        synchronizeContributor(userId, false);
    }

    /**
     * Synchronizes one user as admin inside a transaction. The null and empty checks run before
     * the transaction starts, so bad input never opens one.
     */
    public void synchronizeContributor(final String userId, final boolean skipDuringInitialSync) throws TeamRepositoryException {
        checkServiceState();
        if (userId == null || "".equals(userId)) { //$NON-NLS-1$
	    throw new IllegalArgumentException(MSG_USERID_MUST_NOT_BE_NULL_OR_EMPTY);
	}

        ITransactionRunnable<Object> transaction = new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                // A fresh helper is built for each run and shut down in finally, so its resources
                // are released even when synchronization throws.
                ContributorSynchronizer.IContributorSynchronizerHelper helper = createServicesBasedContributorSynchronizerHelper();
                try {
		    synchronizer.performSynchronization(userId, false, helper);
                }
                finally {
                    helper.shutdown();
                }
                return null;
            }
        };
        
        // Like the full synchronization below, this runs with admin rights whatever the caller's
        // own authorization.
        TeamServiceContext.runAsAdmin(transaction);
    }

    /**
     * Abort contributor synchronization
     */
    @Override
    public void abortSynchronization() throws TeamRepositoryException {
	// Checking state first turns an abort after deactivation into IllegalStateException rather
	// than a null dereference on the cleared synchronizer.
	checkServiceState();
	synchronizer.abort();
    }

    /**
     * Perform a synchronization with all Contributors
     * 
     * @param skipDuringInitialSync - set true if just reinitializing the cache, or just syncing on demand
     * @throws TeamRepositoryException
     */
    private void performSynchronization(final boolean skipDuringInitialSync) throws TeamRepositoryException {
        // Rejects use after deactivation before any transaction is opened.
        checkServiceState();

        final ITransactionRunnable<Object> transaction = new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                // A new helper per transaction, shut down in finally, as in
                // synchronizeContributor.
                ContributorSynchronizer.IContributorSynchronizerHelper helper = createServicesBasedContributorSynchronizerHelper();
                try {
		    synchronizer.performSynchronization(skipDuringInitialSync, helper);
                }
                finally {
                    helper.shutdown();
                }
                return null;
            }
        };
        
        // Run the Contributor sync as process admin, regardless of user auth context
        TeamServiceContext.runAsAdmin(transaction);
    }

    /**
     * @throws IllegalStateException
     *             if this service is inactive
     */
    private void checkServiceState() {
        // The synchronizer is null before activate and after deactivate, and that is the only
        // thing this check tests.
        if (synchronizer == null) {
            throw new IllegalStateException(MSG_ATTEMPT_TO_USE_SERVICE_AFTER_DEACTIVATION);
        }
    }

    /**
     * Save a new contributor to JazzTeamServer
     */
    private ContributorSaveResultParser.SaveResult saveNewContribOnJTS(final IContributor contrib, final IContributorDetails details) throws TeamRepositoryException {

        // Passing a null resource URI still stores a recordUri key, with a null value, because the
        // contributor overload always puts that attribute.
        final byte[] contribBytes = buildNewContributorBytes(contrib, details, null);
        return saveNewStreamOnJTS(contribBytes);
    }

    /**
     * Save a new contributor to JazzTeamServer
     */
    private ContributorSaveResultParser.SaveResult saveNewStreamOnJTS(final byte[] bytes) throws TeamRepositoryException {
        // A POST to the contributor records endpoint with no ETag header.
        return saveNew(bytes);
    }

    /**
     * Update an existing contributor on JazzTeamServer
     */
    private ContributorSaveResultParser.SaveResult saveExistingContribOnJTS(final IContributor contrib, final IContributorDetails details) throws TeamRepositoryException {
        // Uses the contributor's item id as an identity to find its record, then takes that
        // record's URI and latest eTag from the mapping table; an unmapped record makes
        // getMostRecentStateId throw.
        final IContributorIdentity identity = IContributorIdentity.FACTORY.create(contrib.getItemId());
        final IContributorRecordHandle crHandle = getInternalDbContributorService().fetchContributorRecordByIdentity(identity);
        final String resourceUri = getURIMappingService().getURIForItemHandle(crHandle);
        // The value called stateId here is the eTag stored for the record's URI, not a repository
        // state UUID.
        final String stateId = getMostRecentStateId(crHandle);

        final byte[] contribBytes = buildNewContributorBytes(contrib, details, resourceUri);
        return saveExistingStreamOnJTS(contribBytes, resourceUri, stateId);
    }

    /**
     * Update an existing contributor record on JazzTeamServer
     */
    private ContributorSaveResultParser.SaveResult saveExistingContribRecordOnJTS(final IContributorRecord contrib, final IContributorDetails details, final String contribResourceUri,
            final String contribStateId) throws TeamRepositoryException {

        // The URI and eTag are supplied by the caller instead of being read from the mapping
        // table.
        final byte[] contribBytes = buildNewContributorBytes(contrib, details, contribResourceUri);
        return saveExistingStreamOnJTS(contribBytes, contribResourceUri, contribStateId);
    }

    /**
     * Save an existing Contributor contained in the supplied bytes on JazzTeamServer
     */
    private ContributorSaveResultParser.SaveResult saveExistingStreamOnJTS(final byte[] contents, final String resourceUri, final String stateId) throws TeamRepositoryException {
        // A PUT to resourceUri, with stateId sent as the ETag header when it is not null.
        return update(contents, resourceUri, stateId);
    }

    /**
     * Returns the eTag mapped to the URI of the given contributor record
     */
    private String getMostRecentStateId(final IContributorRecordHandle contributorRecord) throws TeamRepositoryException {
        // The URI is resolved first because eTags are stored per URI; with no mapped URI the
        // exception message includes the handle's text.
        final String uri = getURIMappingService().getURIForItemHandle(contributorRecord);

        if (uri == null) {
            throw new TeamRepositoryException(new StringBuilder("Could not find item in mapping table:\n").append(contributorRecord).toString());
        }

        return getURIMappingService().getETagForURI(uri);
    }

    /**
     * Picks the identities and user ids to send. With no local record for this contributor's id,
     * it builds one identity from the item id and one user id from the contributor. Otherwise it
     * reuses the record's lists and, if the first user id differs from the contributor's, replaces
     * only that first entry.
     */
    private byte[] buildNewContributorBytes(final IContributor contrib, final IContributorDetails details, final String resourceUri)
            throws TeamRepositoryException {
        final Map<String, String> optionallAttributes = new HashMap<String, String>(1);
	optionallAttributes.put("recordUri", resourceUri); //$NON-NLS-1$

	final ContributorIdentity currentIdentity = RepositoryFactory.eINSTANCE.createContributorIdentity();
	currentIdentity.setId(contrib.getItemId());
	final IContributorRecordHandle currentRecordHandle = getInternalDbContributorService().fetchContributorRecordByIdentity(currentIdentity);
	final List<IContributorIdentity> currentIdentities;
        List<IContributorUserId> userIds;
	if (currentRecordHandle == null) {
	    currentIdentities = new ArrayList<IContributorIdentity>(1);
	    final IContributorIdentity newContributedIdentity = IContributorIdentity.FACTORY.create(contrib.getItemId());
	    currentIdentities.add(newContributedIdentity);

	    userIds = new ArrayList<IContributorUserId>(1);
	    final IContributorUserId newUserId = IContributorUserId.FACTORY.create(contrib.getUserId());
	    userIds.add(newUserId);
	} else {
	    final IContributorRecord currentRecord = (IContributorRecord) getRepoItemService().fetchItem(currentRecordHandle, IRepositoryItemService.COMPLETE);
	    currentIdentities = currentRecord.getIdentities();
            userIds = currentRecord.getUserIds();
	    // Expects an existing record to hold at least one user id. For example, record ids [old,
	    // alias] with contributor id new give [new, alias].
	    if (!userIds.get(0).getUserId().equals(contrib.getUserId())) {
                final IContributorUserId newUserId = IContributorUserId.FACTORY.create(contrib.getUserId());
                final List<IContributorUserId> oldUserIds = userIds;
                // A new list is built rather than editing the fetched record's list, so the record
                // object itself keeps its original user ids.
                userIds = new ArrayList<IContributorUserId>(oldUserIds.size());
                userIds.add(newUserId);
                for (int i=1; i< oldUserIds.size(); i++) {
                    final IContributorUserId xferUserId = oldUserIds.get(i);
                    userIds.add(xferUserId);
                }
            }
        }
        return new ContributorRecordWriter().createBytesFromContributor((Contributor)contrib, details, userIds, currentIdentities, optionallAttributes);
    }

    private byte[] buildNewContributorBytes(final IContributorRecord contrib, final IContributorDetails details, final String resourceUri)
            throws TeamRepositoryException {

	final Map<String, String> optionallAttributes = new HashMap<String, String>(1);
	// Unlike the contributor overload, recordUri is omitted when the URI is null, which is how a
	// new record is sent.
	if (resourceUri != null) {
	    optionallAttributes.put("recordUri", resourceUri); //$NON-NLS-1$
	}
	return new ContributorRecordWriter().createBytesFromContributorRecord(((ContributorRecord) contrib), details, null, optionallAttributes);
    }

    /**
     * If details has been set on a new or existing contributor or contributor record then we may need to update the photo on JazzTeamServer
     */
    private ContributorSaveResultParser.SaveResult savePhotoOnJazzTeamServer(final IContributorDetails detailsWorkingCopy, final String userId, final String eTag)
            throws TeamRepositoryException {
        // With no photo it returns null, and callers then skip the photo mapping update.
        final IContent content = detailsWorkingCopy.getPhoto();

        if (content == null) {
            return null;
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // OAuth consumer properties are looked up for the photo service base URI and later passed
        // to the authenticated send in putPhoto.
        final OAuthConsumerProperties oauthProperties = getXServerHttpClientService().getOauthConsumerProperties(getContributorPhotoServiceURI());
        final IDirectWritingContentService.ITeamContentReceiver contentRetriever = new IDirectWritingContentService.ITeamContentReceiver() {
            public void receiveContent(final TeamContent tc) throws IOException, InternalRepositoryException {
                // Copies the stored content into memory in 2048-byte chunks; the input stream is
                // closed in finally even when a read fails.
                final byte[] buffer = new byte[2048];
                int count = 0;
                final InputStream inputStream = tc.getInputStream();
                try {
                    while ((count = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                }
                finally {
                    inputStream.close();
                }
            }
        };

        try {
            // The content id's UUID string selects the stored photo bytes. An IOException from
            // retrieval is wrapped, so callers only see TeamRepositoryException.
            getContentService().getWithReceiver(content.getContentId().getUuidValue(), contentRetriever);
        }
        catch (final IOException e) {

            throw new TeamRepositoryException(e);
        }
        // The whole photo is held in memory and sent as one byte array, with the content's own
        // content type.
        final ContributorSaveResultParser.SaveResult result = putPhoto(baos.toByteArray(), content.getContentType(), userId, eTag, oauthProperties);
        return result;
    }

    private String getConfiguredJazzTeamServerURI() {
        return getServerDescriptionService().getJazzTeamServerURI();
    }

    /**
     * This service is passed in two argument positions, so the helper both calls back into it and
     * uses the database, mapping, content and transaction services listed alongside.
     */
    private ContributorSynchronizer.IContributorSynchronizerHelper createServicesBasedContributorSynchronizerHelper() {
        return new ServicesBasedContributorSynchronizerHelper(getDistributedOperationService(), getChangeEventService(), this, getInternalDbContributorService(), this,
                getRepoItemService(), getContentService(), getURIMappingService(), getExternalUserRegistryService(), 
                getTransactionService(), getInternalTransactionService());
    }
    
    /**
     * Record saves go to this URI, with "/multi" appended for batches; per-record updates use the
     * mapped URI instead.
     */
    private String getContributorRecordUpdateServiceURI() {
        return new StringBuilder().append(getConfiguredJazzTeamServerURI()).append(CONTRIBUTOR_RECORDS_URI_SECTION).toString();
    }

    private String getContributorPhotoServiceURI() {
        return new StringBuilder().append(getConfiguredJazzTeamServerURI()).append(CONTRIBUTOR_RECORDS_PHOTO_URI_SECTION).toString();
    }

    private String getPublicUsersPhotoServiceURI() {
        return new StringBuilder().append(getConfiguredJazzTeamServerURI()).append(PUBLIC_USER_PHOTO_URI_SECTION).toString();
    }

    /**
     * Each accessor looks the service up again through getService on every call; nothing is cached
     * in fields.
     */
    private IChangeEventService getChangeEventService() {
        return (IChangeEventService) getService(IChangeEventService.class);
    }

    private IContentService getContentService() {
        return (IContentService) getService(IContentService.class);
    }

    private IDistributedOperationService getDistributedOperationService() {
        return (IDistributedOperationService) getService(IDistributedOperationService.class);
    }

    private IInternalDbContributorService getInternalDbContributorService() {
        return (IInternalDbContributorService) getService(IInternalDbContributorService.class);
    }

    private IInternalPrimitiveTransactionService getInternalTransactionService() {
        return (IInternalPrimitiveTransactionService) getService(IInternalPrimitiveTransactionService.class);
    }

    private IPermissionService getPermissionService() {
        return (IPermissionService) getService(IPermissionService.class);
    }

    private IRepositoryItemService getRepoItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    private IServerDescriptionService getServerDescriptionService() {
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }

    private IPrimitiveTransactionService getTransactionService() {
        return (IPrimitiveTransactionService) getService(IPrimitiveTransactionService.class);
    }

    private IURIMappingService getURIMappingService() {
        return (IURIMappingService) getService(IURIMappingService.class);
    }

    private IExternalUserRegistryInternalService getExternalUserRegistryService() {
        return (IExternalUserRegistryInternalService) getService(IExternalUserRegistryInternalService.class);
    }

    /**
     * Plain delegations to the local database service, with no state check and no synchronization
     * on a miss.
     */
    public IContributorRecordHandle fetchContributorRecordByIdentity(final IContributorIdentity identity) throws TeamRepositoryException {
        return getInternalDbContributorService().fetchContributorRecordByIdentity(identity);
    }

    public IContributorRecordHandle[] fetchContributorRecordsByIdentities(final IContributorIdentity[] identities) throws TeamRepositoryException {
        return getInternalDbContributorService().fetchContributorRecordsByIdentities(identities);
    }

    public IContributorRecordHandle fetchContributorRecordByUserId(final IContributorUserId userId) throws TeamRepositoryException {
        return getInternalDbContributorService().fetchContributorRecordByUserId(userId);
    }

    public UUID fetchContributorRecordItemIdByUserId(final String id) throws TeamRepositoryException {
        return getInternalDbContributorService().fetchContributorRecordItemIdByUserId(id);
    }

    /**
     * Send a new contributor record to JazzTeamServer and parse the XML result
     */
    public ContributorSaveResultParser.SaveResult saveNew(final byte[] contents) throws TeamRepositoryException {

        // Null contents are rejected before any URL is built or any request is sent.
        if (contents == null) {
            throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
        }
        final String completeUrl = getContributorRecordUpdateServiceURI();
        return doSave(contents, completeUrl, "POST", null); //$NON-NLS-1$
    }

    /**
     * Sends the request and parses the response body as a single save result.
     */
    private ContributorSaveResultParser.SaveResult doSave(final byte[] contents, final String completeUrl, final String method, final String eTag) throws TeamRepositoryException {
        final InputStream responseStream = basicDoSave(contents, completeUrl, method, eTag);
        return getSaveResultFromStream(responseStream);
    }

    /**
     * Requests contributor info by query string
     */
    public InputStream query(final String queryUrl, final boolean initialSync) throws TeamRepositoryException {
	// Joins the records endpoint and the query segment with a slash, for example root R and
	// segment S become R/S.
	final String absoluteUrl = makeAbsoluteUrl(getContributorRecordUpdateServiceURI(), queryUrl);
	HttpRequest request = new BasicHttpRequest("GET", absoluteUrl); //$NON-NLS-1$
	final int timeout = getHttpConnectionQueryTimeout(initialSync);
	// The same value is used for both the socket read timeout and the connect timeout.
	HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
	HttpConnectionParams.setConnectionTimeout(request.getParams(), timeout);
	return get(absoluteUrl, request);
    }

    /**
     * For the initial sync the default is 30 minutes unless the system property holds a whole
     * number of milliseconds. For example, "600000" gives 10 minutes, while "10m" logs a warning
     * and keeps the default. Non-initial queries always use 30000 ms and ignore the property.
     */
    private int getHttpConnectionQueryTimeout(final boolean initialSync) {
	if (initialSync) {
	    int timeout = HTTP_INITIAL_QUERY_CONNECTION_TIMEOUT;
	    final String overriddenProperty = System.getProperty(HTTP_INITAL_QUERY_OVERRIDE_PROPERTY);
	    if (overriddenProperty != null) {
		try {
		    timeout = Integer.parseInt(overriddenProperty);
		    _logger.info("Using timeout of "+timeout+" for inital contributor sync operation."); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
		    _logger.warn("Failed to parse system property "+HTTP_INITAL_QUERY_OVERRIDE_PROPERTY+".  Illegal value: "+overriddenProperty); //$NON-NLS-1$ //$NON-NLS-2$						
		}
	    }
	    return timeout;
	} else {
	    return HTTP_QUERY_CONNECTION_TIMEOUT;
	}
    }

    /**
     * Returns the response entity's open content stream without closing it; the caller reads and
     * closes it. An IOException while reading the entity is wrapped as TeamRepositoryException.
     */
    public InputStream get(final String absoluteUrl, final HttpRequest request) throws TeamRepositoryException {

	addVersionHeaders(request);

	HttpResponse httpRes;
	try {
	    httpRes = send(request);
	    final HttpEntity entity = httpRes.getEntity();
	    return entity.getContent();
	}
	catch (final IOException e) {
	    throw new TeamRepositoryException(e);
	}
    }

    /**
     * Protected, so subclasses can change how query segments are joined to the endpoint.
     */
    protected String makeAbsoluteUrl(final String rootUrl, final String urlSegment) {
	return String.format("%s/%s", rootUrl, urlSegment); //$NON-NLS-1$
    }

    /**
     * Builds an XML request with version headers, the payload as its body and, if given, the ETag
     * header. It returns the unparsed response stream for the caller to interpret as a single or a
     * multi result.
     */
    private InputStream basicDoSave(final byte[] contents, final String completeUrl, final String method, final String eTag) throws TeamRepositoryException {
        final HttpEntityEnclosingRequest outgoingRequest = new BasicHttpEntityEnclosingRequest(method, completeUrl); // Enclosing request because we must send something
        outgoingRequest.setHeader("Content-Type", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$

        addVersionHeaders(outgoingRequest);

        // Put the stream into the request
        final ByteArrayEntity bae = new ByteArrayEntity(contents);
        outgoingRequest.setEntity(bae);
        if (eTag != null) {
            outgoingRequest.setHeader("ETag", new StringBuilder().append(eTag).toString()); //$NON-NLS-1$
        }

        final HttpResponse response = send(outgoingRequest);
        final InputStream responseStream;
        try {
            final HttpEntity entity = response.getEntity();
            responseStream = entity.getContent();
            return responseStream;
        }
        catch (final IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * SAX and I/O failures during parsing are both wrapped, so callers handle only
     * TeamRepositoryException.
     */
    private ContributorSaveResultParser.SaveResult getSaveResultFromStream(final InputStream stream) throws TeamRepositoryException {
        try {
            final ContributorSaveResultParser parser = new ContributorSaveResultParser();
            return parser.parse(stream);
        }
        catch (final SAXException e) {
            throw new TeamRepositoryException(e);
        }
        catch (final IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Same wrapping as getSaveResultFromStream, but parses a list with one result per record in
     * the batch.
     */
    private List<ContributorSaveResultParser.SaveResult> getMultiSaveResultFromStream(final InputStream stream) throws TeamRepositoryException {
        try {
	    final ContributorMultiSaveResultParser parser = new ContributorMultiSaveResultParser();
            return parser.parse(stream);
        }
        catch (final SAXException e) {
            throw new TeamRepositoryException(e);
        }
        catch (final IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private static final String MULTI_URL_SECTION = "/multi"; //$NON-NLS-1$

    /**
     * Posts a whole batch to the records endpoint followed by "/multi", without an ETag since the
     * batch mixes new and existing records.
     */
    public List<ContributorSaveResultParser.SaveResult> saveMultiple(final byte[] contents) throws TeamRepositoryException {
        if (contents == null) {
            throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
        }
        final String url = new StringBuilder().append(getContributorRecordUpdateServiceURI()).append(MULTI_URL_SECTION).toString();
        return doSaveMultiple(contents, url, "POST", null); //$NON-NLS-1$
    }

    private List<ContributorSaveResultParser.SaveResult> doSaveMultiple(final byte[] contents, final String completeUrl, final String method, final String eTag) throws TeamRepositoryException {
        final InputStream responseStream = basicDoSave(contents, completeUrl, method, eTag);
        return getMultiSaveResultFromStream(responseStream);
    }

    /**
     * Send an updated contributor record to JazzTeamServer and parse the XML result
     */
    public ContributorSaveResultParser.SaveResult update(final byte[] contents, final String updateUrl, final String eTag) throws TeamRepositoryException {

        if (contents == null) {
            throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
        }
        if (updateUrl == null) {
            throw new IllegalArgumentException("updateUrl must not be null"); //$NON-NLS-1$
        }

        return doSave(contents, updateUrl, "PUT", eTag); //$NON-NLS-1$
    }

    /**
     * Uploads a contributor photo to JazzTeamServer and parses the XML result
     */
    public ContributorSaveResultParser.SaveResult putPhoto(final byte[] photoStream, final String contentType, final String userId, final String eTag, final OAuthConsumerProperties props)
            throws TeamRepositoryException {

        final String absoluteUrl = new StringBuilder().append(getContributorPhotoServiceURI()).append("/").append(encode(userId)).toString(); //$NON-NLS-1$
        final HttpEntityEnclosingRequest outgoingRequest = new BasicHttpEntityEnclosingRequest("PUT", absoluteUrl); //$NON-NLS-1$ // Enclosing request because we
        // must send something
        outgoingRequest.setHeader("Content-Type", contentType); //$NON-NLS-1$

        addVersionHeaders(outgoingRequest);

        // Put the stream into the request
        final ByteArrayEntity bae = new ByteArrayEntity(photoStream);
        outgoingRequest.setEntity(bae);
        if (eTag != null) {
            outgoingRequest.setHeader("ETag", new StringBuilder().append(eTag).toString()); //$NON-NLS-1$
        }

        final HttpResponse response = send(outgoingRequest, props);
        final InputStream responseStream;
        try {
            final HttpEntity entity = response.getEntity();
            responseStream = entity.getContent();
        }
        catch (final IOException e) {
            throw new TeamRepositoryException(e);
        }

        return getSaveResultFromStream(responseStream);
    }

    /**
     * Fetches the public photo of a user; returns null if the user has no photo
     */
    public HttpResponse fetchPhoto(final String userId) throws TeamRepositoryException {

        final String absoluteUrl = new StringBuilder().append(getPublicUsersPhotoServiceURI()).append("/").append(encode(userId)).toString(); //$NON-NLS-1$
        final HttpRequest request = new BasicHttpRequest("GET", absoluteUrl); //$NON-NLS-1$

        addVersionHeaders(request);

        try {
            return send(request);
        } catch (CrossServerHttpClient.RestCommunicationException e) {
            if (e.getErrorCode() == 404) {
                // This is okay, we're just not setting the photo
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Adds the configuration versions header only when the registry holds at least one component
     * configuration; an empty registry leaves the request unchanged.
     */
    private void addVersionHeaders(HttpRequest request) {
        List<ComponentConfiguration> componentConfigurations = ComponentConfigurationRegistry.INSTANCE.getComponentConfigurations();
        if(componentConfigurations.size()>0){
            String headerValue = ComponentConfigurationRegistry.formatConfigurationsForHttpHeader(componentConfigurations);
            request.addHeader("X-com-ibm-team-configuration-versions",headerValue); //$NON-NLS-1$
        }
    }

    /**
     * Delegates to the local database service without a state check.
     */
    public boolean isCaseSensitiveLoginSupported() {
        return getInternalDbContributorService().isCaseSensitiveLoginSupported();
    }
    
    public void shutdown() {
        // nothing to do
    }
    
    public void touchContributor(String userId) {
        // nothing to do
    }

    /**
     * Set in activate and cleared in deactivate; while it is null every guarded entry point throws
     * IllegalStateException.
     */
    private ContributorSynchronizer synchronizer;
}
