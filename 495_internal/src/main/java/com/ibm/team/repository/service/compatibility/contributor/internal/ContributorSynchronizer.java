/*
 * Pulls contributor changes from a remote user directory (called the JTS in messages) and applies
 * them to local contributor records. A batch run reads the last sync time from a timestamp change
 * event and runs a "since" query. It deletes the contributors reported as deleted, then saves new
 * or changed ones with their details, photo, identities and external-user data. Identities the
 * remote side no longer lists are posted back, and the new time is recorded only if nothing
 * failed. All network, storage and transaction work goes through IContributorSynchronizerHelper; a
 * shared cancellation flag lets abort() stop a run between items.
 */
package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.repository.common.DuplicateUserIdException;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InvalidContributorNameException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.compatibility.contributor.internal.ContributorQueryResultParser.ContributorQueryInfoStruct;
import com.ibm.team.repository.service.compatibility.contributor.internal.ContributorQueryResultParser.ParseResult;
import com.ibm.team.repository.service.compatibility.contributor.internal.nls.Messages;
import com.ibm.team.repository.service.compatibility.util.sync.SynchronizerTimestampUtil;
import com.ibm.team.repository.service.internal.ContributorRecordParser;
import com.ibm.team.repository.service.internal.ContributorRecordParser.ContributorDetailsExtensionStruct;
import com.ibm.team.repository.service.internal.ContributorRecordParser.ContributorRecordStruct;
import com.ibm.team.repository.service.internal.ContributorRecordParser.ExternalUserStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Performs synchronization using a "since" query to get all user changes
 * (including deletions).
 */
public class ContributorSynchronizer {
	/**
	 * The static block below gives this logger INFO level when no level was configured, so the
	 * info-level progress and completion messages appear by default.
	 */
	private static final Logger LOGGER = Logger.getLogger(ContributorSynchronizer.class);
	
	/**
	 * Category of the change events that hold the last sync time; an absent event makes a batch
	 * run treat itself as the initial import.
	 */
	public static final String TIMESTAMP_CHANGE_EVENT_CATEGORY = "com.ibm.team.repository.service.internal.ContributorSynchronizer.contributor_synchronization";
	
	// NLS IDs for messages
	private static final String MSGID_ERROR_DURING_USER_SYNC = "ContributorSynchronizer.ErrorDuringUserSync";
	private static final String MSGID_ILLEGAL_USER_DURING_SYNC = "ContributorSynchronizer.IllegalUserDuringSync";
	private static final String MSGID_PHOTO_TOO_BIG = "ContributorSynchronizer.PhotoTooBig";
	private static final String MSGID_NO_USER_ID = "ContributorSynchronizer.NoUserId";
	private static final String MSGID_ERROR_SYNCHRONIZING_USER = "ContributorSynchronizer.ErrorSynchronizingUser";
	private static final String MSGID_ERROR_SYNCHRONIZING_EXTERNAL_USER = "ContributorSynchronizer.ErrorSynchronizingExternalUser";
	
	// Names for information messages (that aren't exceptions)
	private static final String MSGID_INITIAL_USER_IMPORT = "ContributorSynchronizer.InitialUserImport";
	private static final String MSGID_SYNC_COMPLETE = "ContributorSynchronizer.SyncComplete";
	private static final String MSGID_SYNC_COMPLETE_WITH_HOURS = "ContributorSynchronizer.SyncCompleteWithHours";
	private static final String MSGID_PROGRESS_SAVING_USERS = "ContributorSynchronizer.ProgressSavingUsers";
	private static final String MSGID_PROGRESS_SAVING_USERS_DELETED = "ContributorSynchronizer.ProgressSavingUsersDeleted";
	private static final String MSGID_CONTRIBS_FOUND = "ContributorSynchronizer.ContribsFound";
	private static final String SUCCESS_MESSAGE = Messages.getServerString("ContributorSynchronizingTask.SuccessPerformingSynchronization");
	
	// Names for lower-level debug messages
	private static final String MSG_SYNCHRONIZING_EXISTING_CONTRIB = "Contributor synchronizer updating data for contributor \"{0}\".";
	private static final String MSG_SYNCHRONIZING_NEW_CONTRIB = "Contributor synchronizer received a new contributor with user id \"{0}\".";
	private static final String MSG_CONTRIB_ALREADY_UP_TO_DATE = "Contributor synchronizer received an update for a state that it already contained for the contributor referenced by URI \"{0}\".";
	private static final String MSG_LOG_SYNCHRONIZING_SINGLE_CONTRIB = "Starting synchronization of contributor {0}";
	private static final String MSG_LOG_SYNCHRONIZING_SINGLE_CONTRIB_COMPLETE = "Completed synchronization of contributor {0}";
	private static final String MSG_LOG_SYNCHRONIZING_SINGLE_CONTRIB_UNEXPECTED_SIZE = "Error synchronizing contributor {0}:  JTS returned {1} results.";
	private static final String MSG_FOUND_MULTIPLE_CONTRIBUTORS_WITH_ID = "Found {0} contributors with userId {1} on the JTS.  There should never be more than one.";
	
	private static final String MSG_STALE_DATA_DURING_SYNC = "StaleDataException encountered during contributor synchronization";
	
	/**
	 * 134,217,728 bytes; checked only while copying a photo whose length the response does not
	 * state.
	 */
	private static final int MAX_PHOTO_SIZE = 1024 * 1024 * 128;  // 128 MB
	/**
	 * 86,400,000 ms, the minimum gap between two warnings from logOncePerDayMessage.
	 */
	private static final long ONE_DAY = 1000L * 60L * 60L * 24L;  // number of milliseconds in one day
	
	/**
	 * Holds the GET issued by fetchContrib while it runs, so abort() on another thread can cancel
	 * it; volatile so that thread sees the current value.
	 */
	private volatile HttpUriRequest request = null;
	
	/**
	 * Key under which the helper's value holder stores the cancellation flag.
	 */
	private static final String IS_CANCELLED_NAME = "com.ibm.team.repository.service.compatibility.contributor.internal.ContributorSynchronizer.isCancelled";
	
	private IContributorSynchronizerHelper internalHelper = null;
	
	/**
	 * Cancellation flag read before each item in a batch run; it lives in the helper's distributed
	 * value holder rather than in this object.
	 */
	private IDistributedOperationService.IDistributedValue<Boolean> isCancelled;
	
	static {
	   if(LOGGER.getLevel() == null) {
		   LOGGER.setLevel(Level.INFO);
	   }
	}
	
	/**
	 * Binds the helper and clears the cancellation flag, so a flag left set by an earlier abort()
	 * does not stop new runs. A helper failure is logged and not rethrown.
	 */
	public ContributorSynchronizer(IContributorSynchronizerHelper helper)
	{
		try {
		  this.internalHelper = helper;
		  
		  this.isCancelled = helper.getBooleanValueHolder(IS_CANCELLED_NAME);
		  boolean successfulReset = false;
		  // compareAndSet against the value just read fails if another writer changed the flag in
		  // between; the loop re-reads until the reset wins.
		  do {
		    Boolean oldValue = this.isCancelled.get();
		    successfulReset = this.isCancelled.compareAndSet(oldValue, false);
		  } while (!successfulReset);
		  
		} catch (TeamRepositoryException e) {
		  LOGGER.error(e);
		}
	}
	
	/**
	 * Delegates to the helper; this class holds no resources of its own to release.
	 */
	public void shutdown() {
	  this.internalHelper.shutdown();
	}
	
	/**
	 * Sets the flag so the loops in doPerformSynchronization stop at their next check, then
	 * cancels any in-flight contributor fetch. Queries and photo downloads are not tracked in
	 * request and run to completion.
	 */
	public void abort() throws TeamRepositoryException {
	  this.isCancelled.compareAndSet(false, true);
		
	  // get a local reference in case this.request is set to null after
	  // we check it.
	  HttpUriRequest localRequest = this.request;
	  if(localRequest != null) {
		  localRequest.abort();
	  }
	}
	
	/**
	 * Reads the shared value each time, so a cancel made through the same holder elsewhere is seen
	 * too.
	 */
	private boolean isCancelled() throws TeamRepositoryException
	{
	  return this.isCancelled.get();
	}
	
	/**
	 * Batch sync that always runs, including the initial import.
	 */
	public void performSynchronization(IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		performSynchronization(false, helper);
	}
	
	/**
	 * Exceptions raised once abort() has set the flag are swallowed, because cancelling the
	 * in-flight request makes the running fetch fail; other failures propagate.
	 */
	public void performSynchronization(boolean skipDuringInitialSync, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		try {
			doPerformSynchronization(skipDuringInitialSync, helper);
		} catch(TeamRepositoryException e) {
			
			// Ignore exceptions that happen after abort() is called.
			if(!isCancelled()) {
				throw e;
			}
		}
	}
	
	/**
	 * Syncs one contributor by userId. The query must return exactly one entry: zero entries are
	 * logged at debug level and ignored, more than one throws. The single-user path passes no list
	 * for removed identities, so any identity loss makes the merge throw.
	 */
	public void performSynchronization(String userId, boolean skipDuringInitialSync, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		if(skipDuringInitialSync) {
			// With skipDuringInitialSync set, a true result from doAnyEventsExist for the
			// timestamp category makes this method return before querying.
			boolean isInitialSync = new SynchronizerTimestampUtil().doAnyEventsExist(TIMESTAMP_CHANGE_EVENT_CATEGORY, helper);
			if(isInitialSync) {
				// skip doing a single-user query during initial sync, since users will be synced later.
				return;
			}
		}
		
		logSynchronizingSingleContributor(userId);
		ParseResult result = runSingleUserQuery(userId, helper);
		
		List<ContributorQueryInfoStruct> updatedContribs = result.contribs;
		
		int numUpdatedContribs = updatedContribs.size();
		if(numUpdatedContribs == 0) {
			// shouldn't have gotten 0 results back from a userId query.
			logUnexpectedResultSizeSynchronizingSingleContributor(userId, numUpdatedContribs);
			
			return;
		} else if(numUpdatedContribs > 1) {
			// shouldn't have gotten more than 1 result back from a userId query.
			logUnexpectedResultSizeSynchronizingSingleContributor(userId, numUpdatedContribs);
			
			
			String message = NLS.bind(MSG_FOUND_MULTIPLE_CONTRIBUTORS_WITH_ID, numUpdatedContribs, userId);
			
			throw new TeamRepositoryException(message);
		}
		
		ContributorQueryInfoStruct updatedContrib = updatedContribs.get(0);
		try
		{
			// The null list tells mergeRecordIntoWorkingCopy that identities must not be dropped
			// from another contributor during a single-user sync.
			saveContribIfNecessary(updatedContrib, result.updatedTimestamp, null, helper);
		}
		catch(TeamRepositoryException e)
		{
			String msgFormat = Messages.getServerString(MSGID_ERROR_SYNCHRONIZING_USER);
			String message = NLS.bind(msgFormat, userId);
			// Logs which user failed, then rethrows so the caller still sees the cause.
			LOGGER.warn(message);
			
			throw e;
		}
		
		logSynchronizingSingleContributorComplete(userId);
	}
	
	/**
	 * Batch sync. Deletions run before updates, removed identities are posted back only after
	 * every update, and the timestamp advances only if no step failed; a failure makes the next
	 * run repeat the same since query.
	 */
	private void doPerformSynchronization(boolean skipDuringInitialSync, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		final long startTime = System.currentTimeMillis();
		
		boolean initialSync = false;
		
		// The read of the last sync event runs through runInAppropriateTransaction like the
		// writes, so it follows the current transaction type.
		ITransactionRunnable txn = new ITransactionRunnable() {
			public IChangeEvent run() throws TeamRepositoryException {
				return new SynchronizerTimestampUtil().getLastUpdatedEvent(TIMESTAMP_CHANGE_EVENT_CATEGORY, helper);
			}
		};
		
		IChangeEvent lastUpdated = (IChangeEvent)runInAppropriateTransaction(txn, helper);
		
		Timestamp updateTime;
		// No event means nothing was ever synced: query from time 0 to fetch every user and turn
		// on initial-import progress logging.
		if(lastUpdated == null) {
			if(skipDuringInitialSync) {
				return;  // skip doing the initial sync, since users will be synced later.
			}
			initialSync = true;
			updateTime = new Timestamp(0);
			logInitialUserImport();
		} else {
			updateTime = lastUpdated.getTime();
		}
		
		ParseResult result = runQuery(updateTime, initialSync, helper);
		
		List<ContributorQueryInfoStruct> deletedContribs = result.deletedContribs;
		List<ContributorQueryInfoStruct> updatedContribs = result.contribs;
		
		logContribsFound(initialSync, deletedContribs.size(), updatedContribs.size());
		
		boolean succeeded = true;
		int saveCount = 0;
		// A cancel seen here returns at once, skipping the timestamp update so the next run
		// repeats this window.
		for(int index = 0; index < deletedContribs.size(); index++)
		{
			if(this.isCancelled())
			{
				return;
			}
			
			ContributorQueryInfoStruct deletedContrib = deletedContribs.get(index);
			
			// deletions can throw exceptions when fetching the existing contrib handle,
			// so catch those exceptions
			try
			{
				// Returns false when no local record is mapped to the URI, so only real deletions
				// count toward saveCount.
				boolean saved = deleteContribIfNecessary(deletedContrib, helper);
				if(saved) {
					saveCount++;
				}
			}
			catch(TeamRepositoryException e)
			{
				if(!this.isCancelled())
				{
					String message = Messages.getServerString(MSGID_ERROR_DURING_USER_SYNC);
					LOGGER.warn(message, e);
				}
				
				// A failed deletion blocks the timestamp update but lets the remaining deletions
				// and updates proceed.
				succeeded = false;
			}
			
			logProgressSavingUsers(initialSync, index, saveCount, true);
		}
		
		// Number of deletions actually performed; it offsets the update loop's index so the
		// progress counter continues. Example: 3 deletions, then update index 4997 gives 5000 and
		// triggers a progress message.
		final int totalDeleted = saveCount;
		
		// Need to wait until all of the updated contribs are saved locally
		// before pinging the JTS that the IDs have been deleted.
		List<IContributorIdentity> idsDeletedOnJts = new ArrayList<IContributorIdentity>(5);
		for(int index = 0; index < updatedContribs.size(); index++)
		{
			if(this.isCancelled())
			{
				return;
			}
			
			ContributorQueryInfoStruct updatedContrib = updatedContribs.get(index);
			try
			{
				boolean updated = saveContribIfNecessary(updatedContrib, result.updatedTimestamp, idsDeletedOnJts, helper);
				if(updated)
				{
					saveCount += 1;
				}
			}
			catch(DuplicateUserIdException e)
			{
				// log duplicate user ids only once per day.
				if(!this.isCancelled())
				{
					String message = Messages.getServerString(MSGID_ERROR_DURING_USER_SYNC);
					logOncePerDayMessage(message, e);
				}
				
				// leave failure status unaffected.
			}
			catch(InvalidContributorNameException e)
			{
				if(!this.isCancelled())
				{
				  String msgFormat = Messages.getServerString(MSGID_ILLEGAL_USER_DURING_SYNC);
				  String message = NLS.bind(msgFormat, e.getUserId());
				  LOGGER.warn(message, e);
				}
			}
			catch(TeamRepositoryException e)
			{
				if(!this.isCancelled())
				{
					String message = Messages.getServerString(MSGID_ERROR_DURING_USER_SYNC);
					logOncePerDayMessage(message, e);
				}
				
				succeeded = false;
			}
			
			logProgressSavingUsers(initialSync, totalDeleted + index, saveCount, false);
		}
		
		// Posting removed identities back only after a fully successful pass keeps the remote side
		// from hearing about removals whose local save may not have happened.
		if(succeeded) {
		  for(IContributorIdentity deletedId : idsDeletedOnJts) {
		    if(this.isCancelled()) {
		      return;
		    }
		    
		    postDeletedIdBackToJts(deletedId, helper);
		  }
		}
		
		if(succeeded) {
			
			// The new mark is the time reported in the query result, not the local clock, so
			// changes made on the remote side while this run worked still fall inside the next
			// since window.
			final Timestamp updated = result.updatedTimestamp;
			txn = new ITransactionRunnable() {
				public Object run() throws TeamRepositoryException {
					new SynchronizerTimestampUtil().setLastUpdated(updated, TIMESTAMP_CHANGE_EVENT_CATEGORY, helper);
					return null;
				}
			};
			
			runInAppropriateTransaction(txn, helper);
		}
		
		// previousErrorTimestamp is non-zero only after a rate-limited warning, so the success
		// message is logged once, on the first clean run after failures.
		if(succeeded && previousErrorTimestamp > 0) {
			previousErrorTimestamp = 0;
			// synchronization is working again, let the user know.
			LOGGER.info(SUCCESS_MESSAGE);
		}
		
		logSyncComplete(initialSync, startTime, saveCount);
	}
	
	// To avoid spamming the log file, emit error messages once per day
	// unless debug-level logging is enabled.
	private long previousErrorTimestamp = 0;
	/**
	 * Example: a warning written at time T; another at T+3h is dropped unless debug logging is on,
	 * while one at T+25h is written and becomes the new T. With the field at 0 the first warning
	 * is always written.
	 */
	private void logOncePerDayMessage(String message, Throwable e) {
		long currentTime = System.currentTimeMillis();
		boolean firstLogToday = previousErrorTimestamp < (currentTime - ONE_DAY);
		
		// skip logging only when not the first log today and debug logging is not enabled.
		if(!(firstLogToday || LOGGER.isDebugEnabled())) {
			return;
		}
		
		previousErrorTimestamp = currentTime;
		LOGGER.warn(message, e);
	}

	/**
	 * Deletes the local contributor mapped to the deleted entry's URI. Returns false when none is
	 * mapped, true after a delete; a failure is logged with the local user's first userId and
	 * rethrown.
	 */
	private boolean deleteContribIfNecessary(final ContributorQueryInfoStruct deletedContrib, final IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		final IContributorRecordHandle existingContribHandle = (IContributorRecordHandle)helper.getItemHandleForURI(deletedContrib.uri);
		
		if(existingContribHandle == null) {
			// it doesn't exist, so no work is needed.
			return false;
		}
		
		ITransactionRunnable txn = new ITransactionRunnable() {
			
			public Object run() throws TeamRepositoryException {
				IContributorRecordHandle deleteHandle = existingContribHandle;
				
				// On StaleDataException the handle is replaced by a freshly fetched item and the
				// delete retried; the loop ends only on success or on a different exception.
				while(true) {
					try {
						helper.deleteContributor(deleteHandle);
						break;
					} catch(StaleDataException e) {
						LOGGER.debug(MSG_STALE_DATA_DURING_SYNC, e);
						
						deleteHandle = (IContributorRecordHandle)helper.fetchItem(deleteHandle, IRepositoryItemService.COMPLETE);
					}
				}
				
				return null;
			}
		};
		
		try
		{
			runInAppropriateTransaction(txn, helper);
		}
		catch(TeamRepositoryException e)
		{
			// Only used for the warning message; if the record cannot be read the placeholder text
			// is used instead.
			String userId = "";
			try {
				IContributorRecord existingContrib = (IContributorRecord)helper.fetchItem(existingContribHandle, IRepositoryItemService.COMPLETE);
				IContributorUserId userIdItem = existingContrib.getUserIds().get(0);
				userId = userIdItem.getUserId();
			} catch(TeamRepositoryException e1) {
				userId = "<" + Messages.getServerString(MSGID_NO_USER_ID) + ">";
			}
			
			String msgFormat = Messages.getServerString(MSGID_ERROR_SYNCHRONIZING_USER);
			
			String message = NLS.bind(msgFormat, userId);
			
			LOGGER.warn(message);
			
			throw e;
		}
		
		return true;
	}

	/**
	 * Chooses how to apply one query entry: unmapped URIs go to saveNewContrib, a stored ETag
	 * equal to the incoming one means nothing changed, otherwise the modified times are compared.
	 * Returns whether a record was saved.
	 */
	private boolean saveContribIfNecessary(ContributorQueryInfoStruct updatedContrib, Timestamp queryTimestamp, List<IContributorIdentity> idsDeletedOnJts, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		
		IContributorRecordHandle existingContribHandle = (IContributorRecordHandle)helper.getItemHandleForURI(updatedContrib.uri);
		
		if(existingContribHandle == null) {
			// we haven't synced this contrib yet.
			
			boolean updated = saveNewContrib(updatedContrib, queryTimestamp, idsDeletedOnJts, helper);
			return updated;
		}
		
		String existingETag = helper.getETagForURI(updatedContrib.uri);
		
		if(existingETag.equals(updatedContrib.eTag)) {
			// we have the latest info, so no work is needed.
			logLocalContribAlreadyUpToDate(updatedContrib.uri);
			return false;
		}
		
		boolean updated = saveExistingContribIfNecessary(updatedContrib.uri, existingContribHandle, updatedContrib.lastUpdated, queryTimestamp, idsDeletedOnJts, helper);
		return updated;
	}

	/**
	 * Imports a contributor not yet mapped to its URI. If a local contributor already matches by
	 * first userId (or first identity), that record gets the mapping and is updated instead, and
	 * false is returned so it is not counted as a new save.
	 */
	private boolean saveNewContrib(ContributorQueryInfoStruct updatedContrib, Timestamp queryTimestamp, List<IContributorIdentity> idsDeletedOnJts, IContributorSynchronizerHelper helper) throws TeamRepositoryException
	{
		final ContributorRecordStruct newContrib = fetchContrib(updatedContrib.uri, helper);
		IContributorRecordHandle preExistingHandle = mapPreExistingUnmappedUser(newContrib, helper, true);
		if(preExistingHandle != null) {
			saveExistingContribIfNecessary(updatedContrib.uri, preExistingHandle, updatedContrib.lastUpdated, queryTimestamp, idsDeletedOnJts, helper);
			return false; // new contrib was already in JTS
		}
		
		logSynchronizingNewContributor(getUserIdForMessage(newContrib));
		
		final ContributorRecord contribRecord = (ContributorRecord)ContributorRecord.ITEM_TYPE.createItem();
		// The modified time is set to the query time, which saveExistingContribIfNecessary later
		// compares incoming change times against.
		contribRecord.setModified(queryTimestamp);
		
		// Index 0 of the result is this new record; later entries are other contributors that lost
		// an identity to it and must be saved in the same transaction.
		IContributorRecord[] recordsToSave = mergeRecordIntoWorkingCopy(newContrib, contribRecord, idsDeletedOnJts, helper);
		// The photo is downloaded and stored before the transaction opens, keeping network I/O out
		// of it.
		final IContent photo = fetchPhoto(newContrib, helper);
		
        ITransactionRunnable txn = new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				
				// Each record returned by the local save gets its details created or copied as a
				// working copy, merged, saved, and a URI mapping registered with the incoming
				// ETag.
				IContributorRecord[] savedContribs = helper.saveContributorRecordsLocally(recordsToSave);
				for(IContributorRecord savedContrib : savedContribs) {
					IContributorDetails details = (IContributorDetails)helper.fetchItem(savedContrib.getDetails(), IRepositoryItemService.COMPLETE);
					IContributorDetails detailsToSave;
					if(details == null)
					{
						detailsToSave = RepositoryFactory.eINSTANCE.createContributorDetails();
					}
					else
					{
						detailsToSave = (IContributorDetails)details.getWorkingCopy();
					}
					
					mergeRecordDetailsIntoWorkingCopy(newContrib, photo, detailsToSave);
					
					helper.saveContributorDetails(savedContrib, detailsToSave);
					
					helper.registerOrUpdateMapping(updatedContrib.uri, savedContrib, updatedContrib.eTag);
				}
				
				return null;
			}
		};
		
		runInAppropriateTransaction(txn, helper);
		
		// External-user data is saved after the transaction commits; a failure there propagates
		// even though the records are already saved.
		saveExternalRegistryDetails(newContrib, helper);
		
		return true;
	}
		
	/**
	 * Every transactional step in this class runs through here, always read-write; the helper's
	 * current transaction type picks between a new transaction and runInTransaction.
	 */
	private Object runInAppropriateTransaction(ITransactionRunnable txn, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		// transaction type 2 requires the work to run in a new transaction
		if(helper.currentTransactionType() == 2) {
			return helper.runInNewTransaction(false, txn);
		} else {
			return helper.runInTransaction(false, txn);
		}
	}

	/**
	 * First userId for log messages, or a bracketed placeholder when the record has none.
	 */
	private String getUserIdForMessage(ContributorRecordStruct newContrib) {
		String userId;
		if(newContrib.userIds.isEmpty()) {
			userId = "<" + Messages.getServerString(MSGID_NO_USER_ID) + ">";
		} else {
			userId = newContrib.userIds.get(0);
		}
		
		return userId;
	}

	/**
	 * Saves directory data for external users only; a null externalUserDetails means an ordinary
	 * contributor. Null email or name lists are skipped, and failures are logged with the userId
	 * and rethrown.
	 */
	private void saveExternalRegistryDetails(ContributorRecordStruct updatedContrib, IContributorSynchronizerHelper helper) throws TeamRepositoryException
	{
	  if(updatedContrib.externalUserDetails == null) {
	    // not an external user.
	    return;
	  }
		
		ExternalUserStruct struct = updatedContrib.externalUserDetails;
		ExternalUser updatedExternalUser = RepositoryFactory.eINSTANCE.createExternalUser();
		if(struct.emailAddresses != null) {
    		updatedExternalUser.getEmailAddresses().addAll(struct.emailAddresses);
		}
		if(struct.fullNames != null) {
    		updatedExternalUser.getFullNames().addAll(struct.fullNames);
		}
		updatedExternalUser.getUserIds().add(struct.userId);
		
		try
		{
			helper.saveExternalUser(updatedExternalUser, struct.password, struct.groups);
		}
		catch(TeamRepositoryException ex)
		{
			String msgFormat = Messages.getServerString(MSGID_ERROR_SYNCHRONIZING_EXTERNAL_USER);
			String message = NLS.bind(msgFormat, struct.userId);
			LOGGER.warn(message);
			throw ex;
		}
	}

	/**
	 * Copies archived flag, email, name and the full userId list into the working copy, then adds
	 * identities it lacks. Example: local identities A and B, remote lists B and C: A is reported
	 * as removed, and C is added, taken off any other local contributor that holds it, which is
	 * then added to the save list.
	 */
	private IContributorRecord[] mergeRecordIntoWorkingCopy(ContributorRecordStruct record, IContributorRecord workingCopy, List<IContributorIdentity> idsDeletedOnJts, IContributorSynchronizerHelper helper) throws TeamRepositoryException
	{
		workingCopy.setArchived(record.isArchived);
		workingCopy.setEmailAddress(record.emailAddress);
		workingCopy.setName(record.name);
		
		List<IContributorUserId> ids = workingCopy.getUserIds();
		// The userId list is replaced wholesale, so ids dropped remotely disappear locally.
		ids.clear();
		for(String id : record.userIds) {
			ContributorUserId userIdHelper = RepositoryFactory.eINSTANCE.createContributorUserId();
			userIdHelper.setUserId(id);
			ids.add(userIdHelper);
		}
		
		// Computed before new identities are added, so only identities already on the working copy
		// can count as removed; they stay on the working copy here.
		List<IContributorIdentity> removedIdentities = getRemovedIdentities(record, workingCopy);
		if(idsDeletedOnJts != null) {
			// collect removed identities so they can be posted back to the JTS later
			idsDeletedOnJts.addAll(removedIdentities);
		} else {
			// should never remove an identity from another contributor during a sync of a single user.
			if(!removedIdentities.isEmpty()) {
				throw new TeamRepositoryException("identity was removed during sync of single contributor");
			}
		}
		
		List<IContributorRecord> recordsToSave = new ArrayList<IContributorRecord>(1);
		recordsToSave.add(workingCopy);
		
		for(String identityId : record.identities) {
			if(!isNewIdentity(workingCopy, identityId)) {
				continue;
			}
			
			ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
			// Identities keep the remote UUID, which lets fetchContributorRecordByIdentity and
			// isNewIdentity match them later.
			UUID identityUUID = UUID.valueOf(identityId);
			identity.setId(identityUUID);
			identity.setStateId(UUID.generate());
			
			// remove the identity from the current contributor, if there is one.
			IContributorRecord currentContribWithIdentity = removeIdentityFromOtherContributors(identity, helper);
			if(currentContribWithIdentity != null) {
				recordsToSave.add(currentContribWithIdentity);
			}
			
			// The identity now belongs to this contributor, so it must not be posted back as
			// deleted if an earlier record in this run reported it removed.
			removeIdentityFromList(idsDeletedOnJts, identityId);
			
			workingCopy.getIdentities().add(identity);
		}
		
		return recordsToSave.toArray(new IContributorRecord[recordsToSave.size()]);
	}

	/**
	 * Returns identities on the local record whose UUID string the remote list lacks. The list is
	 * allocated only on the first hit; otherwise the shared empty list is returned, which callers
	 * only read.
	 */
	private List<IContributorIdentity> getRemovedIdentities(ContributorRecordStruct jtsRecord, IContributorRecord localContrib) {
		List<IContributorIdentity> removedIdentities = null;
		
		List<String> jtsIdentities = jtsRecord.identities;
		for(IContributorIdentity identity : localContrib.getIdentities()) {
			String identityStr = identity.getId().getUuidValue();
			if(jtsIdentities.contains(identityStr)) {
				continue;
			}
			
			if(removedIdentities == null) {
				removedIdentities = new ArrayList<IContributorIdentity>(1);
			}
			
			removedIdentities.add(identity);
		}
		
		if(removedIdentities == null) {
			return Collections.emptyList();
		}
		
		return removedIdentities;
	}

	/**
	 * Linear scan comparing UUID strings; true when the record has no identity with this id.
	 */
	private boolean isNewIdentity(IContributorRecord contrib, String identityId)
	{
	  for(IContributorIdentity identity : contrib.getIdentities()) {
	    String identityStr = identity.getId().getUuidValue();
	    if(identityStr.equals(identityId)) {
	      return false;
	    }
	  }
	  
	  return true;
	}
	
	/**
	 * Finds the local contributor currently holding the identity and returns a working copy
	 * without it, unsaved; the caller saves it with the record that gains the identity. Returns
	 * null when no local contributor holds it.
	 */
	private IContributorRecord removeIdentityFromOtherContributors(IContributorIdentity identity, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		
		IContributorRecordHandle currentContribWithIdentity = helper.fetchContributorRecordByIdentity(identity);
		if(currentContribWithIdentity == null) {
			// doesn't exist
			return null;
		}
		
		IContributorRecord record = (IContributorRecord)helper.fetchItem(currentContribWithIdentity, IRepositoryItemService.COMPLETE);
		
		record = (IContributorRecord)record.getWorkingCopy();
		record.getIdentities().remove(identity);
		
		// The loop removes every entry whose id equals the identity's id, including entries that
		// remove(identity) above does not match.
		for(Iterator<IContributorIdentity> recordIdentityIt = record.getIdentities().iterator(); recordIdentityIt.hasNext();) {
			IContributorIdentity recordIdentity = recordIdentityIt.next();
			if(recordIdentity.getId().equals(identity.getId())) {
				recordIdentityIt.remove();
			}
		}
		
		return record;
	}

	/**
	 * Removes all entries with the given UUID string; a null list (single-user sync) makes this a
	 * no-op.
	 */
	private void removeIdentityFromList(List<IContributorIdentity> idsDeletedOnJts, String identityId)
	{
		if(idsDeletedOnJts == null)
		{
			return;
		}
		
		for(Iterator<IContributorIdentity> it = idsDeletedOnJts.iterator(); it.hasNext();)
		{
			IContributorIdentity identity = it.next();
			String identityStr = identity.getId().getUuidValue();
			if(identityStr.equals(identityId))
			{
				it.remove();
			}
		}
	}

	/**
	 * Sets the photo, which may be null, then writes each typed extension list the parsed record
	 * carries. Keys absent from the record keep their current values, and each value is cast to
	 * its list's type, so a value of another type throws ClassCastException.
	 */
	private void mergeRecordDetailsIntoWorkingCopy(ContributorRecordStruct record, IContent photo, IContributorDetails details)
	{
		details.setPhoto(photo);
		
		if(record.stringExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.stringExtensions) {
				details.setStringExtension(detailsStruct.key, (String)detailsStruct.value);
			}
		}
		
		if(record.mediumStringExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.mediumStringExtensions) {
				details.setMediumStringExtension(detailsStruct.key, (String)detailsStruct.value);
			}
		}
		
		if(record.largeStringExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.largeStringExtensions) {
				details.setLargeStringExtension(detailsStruct.key, (String)detailsStruct.value);
			}
		}
		
		if(record.intExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.intExtensions) {
				details.setIntExtension(detailsStruct.key, (Integer)detailsStruct.value);
			}
		}
		
		if(record.longExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.longExtensions) {
				details.setLongExtension(detailsStruct.key, (Long)detailsStruct.value);
			}
		}
		
		if(record.bigDecimalExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.bigDecimalExtensions) {
				details.setBigDecimalExtension(detailsStruct.key, (BigDecimal)detailsStruct.value);
			}
		}
		
		if(record.booleanExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.booleanExtensions) {
				details.setBooleanExtension(detailsStruct.key, (Boolean)detailsStruct.value);
			}
		}
		
		if(record.timestampExtensions != null) {
			for(ContributorDetailsExtensionStruct detailsStruct : record.timestampExtensions) {
				details.setTimestampExtension(detailsStruct.key, (Timestamp)detailsStruct.value);
			}
		}
	}

	/**
	 * Downloads and parses one contributor document. The GET is published in request only while
	 * helper.get runs so abort() can cancel it; the field is cleared in finally even on failure.
	 * Parse errors are wrapped in TeamRepositoryException.
	 */
	private ContributorRecordStruct fetchContrib(final String uri, final IContributorSynchronizerHelper helper) throws TeamRepositoryException
	{
		
		ContributorRecordParser.ContributorRecordStruct result;
		InputStream contribIn;
		
		request = new HttpGet(uri);
		try {
			contribIn = helper.get(uri, request);
		} finally {
			request = null;
		}
		
		try {
			result = new ContributorRecordParser().parse(contribIn);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		return result;
	}

	/**
	 * Saves only when the incoming change time is not before the local modified time. Example:
	 * local modified at 10:00 (the last query time); incoming 09:59 returns false, incoming 10:00
	 * re-fetches and saves.
	 */
	private boolean saveExistingContribIfNecessary(final String contribUri, final IContributorRecordHandle existingContribHandle, Timestamp incomingTimestamp, final Timestamp queryTimestamp, final List<IContributorIdentity> idsDeletedOnJts, final IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		ContributorRecord existingContrib = (ContributorRecord)helper.fetchItem(existingContribHandle, IRepositoryItemService.COMPLETE);
		Timestamp existingTimestamp = existingContrib.getModified();
		
		if(incomingTimestamp.before(existingTimestamp)) {
			    
			// we have the latest info, so no work is needed.
			return false;
		}
		
		saveExistingContrib(contribUri, existingContrib, queryTimestamp, idsDeletedOnJts, helper);
		
		return true;
	}
	
	/**
	 * Re-fetches the full record, links any unmapped local contributor with the same userId to
	 * this URI, merges into a working copy stamped with the query time, and saves records, details
	 * and mapping in one transaction. External-user data is saved afterwards.
	 */
	private void saveExistingContrib(final String contribUri, final ContributorRecord existingContrib, final Timestamp queryTimestamp, final List<IContributorIdentity> idsDeletedOnJts, final IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		
		final ContributorRecordStruct updatedContrib = fetchContrib(contribUri, helper);
		
		mapPreExistingUnmappedUser(updatedContrib, helper, false);
		
		logSynchronizingExistingContributor(getUserIdForMessage(updatedContrib));
		
		final ContributorRecord workingCopy = (ContributorRecord)existingContrib.getWorkingCopy();
		workingCopy.setModified(queryTimestamp);
		final IContributorRecord[] recordsToSave = mergeRecordIntoWorkingCopy(updatedContrib, workingCopy, idsDeletedOnJts, helper);
		final IContent photo = fetchPhoto(updatedContrib, helper);
		ITransactionRunnable txn = new ITransactionRunnable() {
			
			public Object run() throws TeamRepositoryException {
				IContributorRecord[] savedContribs = helper.saveContributorRecordsLocally(recordsToSave);
				for(IContributorRecord savedContrib : savedContribs) {
					IContributorDetails details = (IContributorDetails)helper.fetchItem(savedContrib.getDetails(), IRepositoryItemService.COMPLETE);
					details = (IContributorDetails)details.getWorkingCopy();
					
					mergeRecordDetailsIntoWorkingCopy(updatedContrib, photo, details);
					
					helper.saveContributorDetails(savedContrib, details);
					
					helper.registerOrUpdateMapping(contribUri, savedContrib, updatedContrib.eTag);
				}
				return null;
			}
		};
		
		try
		{
			runInAppropriateTransaction(txn, helper);
		}
		catch(StaleDataException e)
		{
			LOGGER.debug(MSG_STALE_DATA_DURING_SYNC, e);
		}
		
		saveExternalRegistryDetails(updatedContrib, helper);
	}

	/**
	 * Downloads a photo only when the record says it has one and has a userId; the first userId
	 * names it.
	 */
	private IContent fetchPhoto(ContributorRecordStruct contribStruct, IContributorSynchronizerHelper helper) throws TeamRepositoryException
	{
		if(contribStruct.hasPhoto && contribStruct.userIds.size() > 0) {
			String id = contribStruct.userIds.get(0);		
			
			return fetchPhoto(id, helper);
		}
		
		return null;
	}

	/**
	 * Since query from the given time; initialSync is passed to the helper along with the query
	 * string.
	 */
	private ParseResult runQuery(Timestamp updateTime, boolean initialSync, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		String queryUrl = getQueryUrl(updateTime);
		ParseResult result = runQuery(queryUrl, initialSync, helper);
		
		return result;
	}
	
	/**
	 * Query by userId, never flagged as an initial sync.
	 */
	private ParseResult runSingleUserQuery(String userId, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		String queryUrl = getQueryUrl(userId);
		ParseResult result = runQuery(queryUrl, false, helper);
		
		return result;
	}
	
	/**
	 * Runs a query string through the helper and parses the result list. The response stream is
	 * always closed, close errors are ignored, and parse or I/O errors are wrapped.
	 */
	private ParseResult runQuery(String queryUrl, boolean initialSync,
			IContributorSynchronizerHelper helper)
			throws TeamRepositoryException {
		ContributorQueryResultParser parser = new ContributorQueryResultParser();
		
		InputStream response = null;
		ParseResult result;
		try {
			response = helper.queryUrl(queryUrl, initialSync);
			
			result = parser.parse(response);
		} catch(SAXException e) {
			throw new TeamRepositoryException(e);
		} catch(IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if(response != null) {
				try {
					response.close();
				} catch(IOException e) {
					// ignored
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Looks up a local contributor by first userId or, for a new record without userIds, by first
	 * identity. Returns null when no record matches or the URI already has a mapping; otherwise
	 * registers the URI with the incoming ETag and returns the local handle.
	 */
	private IContributorRecordHandle mapPreExistingUnmappedUser(ContributorRecordStruct contrib, IContributorSynchronizerHelper helper, boolean creatingNew) throws TeamRepositoryException {
		IContributorRecordHandle handle;
		// A record with neither userIds nor identities, or an existing one without userIds, cannot
		// be matched and is left unmapped.
		if(contrib.userIds.size() == 0) {
			if(contrib.identities.size() == 0) {
				LOGGER.debug("Unexpectedly found a user with no identities and no user ids.");
				return null;  // contrib with no ids nor identities is broken
			}
			
			if(!creatingNew) {
				LOGGER.debug("Unexpectedly found non-new user with no user ids.");
				return null;  // non-new contrib with no userIds is broken.
			}
			
			// contrib without a userid
			String idZero = contrib.identities.get(0);
			ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
			identity.setId(UUID.valueOf(idZero));
			
			handle = helper.fetchContributorRecordByIdentity(identity);
			if(handle == null) {
				// contrib hasn't existed before
				return null;
			}
		} else {
			String userId = contrib.userIds.get(0);
			
			ContributorUserId userIdItem = RepositoryFactory.eINSTANCE.createContributorUserId();
			userIdItem.setUserId(userId);
			
			handle = helper.fetchContributorRecordByUserId(userIdItem);
			if(handle == null) {
				// contrib hasn't existed before
				return null;
			}
		}
		
		IItemHandle mappingHandle = helper.getItemHandleForURI(contrib.uri);
		if(mappingHandle != null) {
			// contrib has previously been imported
			return null;
		}
		
		helper.registerOrUpdateMapping(contrib.uri, handle, contrib.eTag);
		
		return handle;
	}

	/**
	 * Downloads a user's photo and stores it as content; a null response or entity means no photo.
	 * Streams of known length go straight to saveContent; otherwise they are first copied to a
	 * temporary file to learn their length.
	 */
	private IContent fetchPhoto(String userId, IContributorSynchronizerHelper helper) throws TeamRepositoryException {
		HttpResponse response = helper.fetchContributorPhoto(userId);
		
		if(response == null) {
			return null;
		}
		
		HttpEntity entity = response.getEntity();
		if(entity == null) {
			return null;
		}
		
		InputStream contentStream;
		try {
			contentStream = entity.getContent();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		long len = entity.getContentLength();
		
		IContent content;
		File tmpFile = null;
		try
		{
			if (len < 0)
			{
				// the input stream is not of a known length, save it to a temporary file so that we know how long it is
				File tmpDir = new File(helper.getTemporaryDirectoryPath());
				tmpFile = File.createTempFile("syncPhoto", null, tmpDir); //$NON-NLS-1$
				// deleteOnExit covers a process exit before the finally block below deletes the
				// file.
				tmpFile.deleteOnExit();
				
				OutputStream tmpFileOut = null; 
				int readLen;
				
				try
				{
					tmpFileOut = new FileOutputStream(tmpFile);
					byte buffer[] = new byte[1024]; 
					readLen = 0;
				
					while (true)
					{
						int amountRead = contentStream.read(buffer);
						if (amountRead < 0)
						{
							break;
						}
						tmpFileOut.write(buffer, 0, amountRead);
						
						readLen += amountRead;
						// The limit is checked after each write, so a photo of exactly 134,217,728
						// bytes is rejected too.
						if (readLen >= MAX_PHOTO_SIZE)
						{
							throw new TeamRepositoryException(NLS.bind(Messages.getServerString(MSGID_PHOTO_TOO_BIG), userId, MAX_PHOTO_SIZE));
						}
						
						// A zero-byte read is followed by a 100 ms pause before reading again.
						if(amountRead == 0) {
							// re-try with a small sleep
							try {
								Thread.sleep(100);
							} catch(InterruptedException e) {
								// ignore, and immediately re-try.
							}
						}
					}
				}
				finally
				{
					if(tmpFileOut != null)
					{
						tmpFileOut.close();
					}
				}
				contentStream = new FileInputStream(tmpFile);
				// Length counted while copying replaces the unknown length.
				len = readLen;
			}
			
			// The content type comes from the response entity; the last argument passes no
			// comparison hash.
			content = helper.saveContent(contentStream, entity.getContentType().getValue(), len, null);
		}
		catch(IOException e)
		{
			throw new TeamRepositoryException(e);
		}
		finally
		{
			if (tmpFile != null)
			{
				tmpFile.delete();
			}
		}
		
		return content;
	}
	
	/**
	 * Looks up the local contributor that now holds the identity and sends that whole record to
	 * the remote side through the helper.
	 */
	private void postDeletedIdBackToJts(IContributorIdentity identity, IContributorSynchronizerHelper helper) throws TeamRepositoryException
	{
		IContributorRecordHandle containingHandle = helper.fetchContributorRecordByIdentity(identity);
		IContributorRecord containingContrib = (IContributorRecord)helper.fetchItem(containingHandle, IRepositoryItemService.COMPLETE);
		helper.refreshContribRecordToJts(containingContrib);
	}
	
	/**
	 * Builds a relative query string: the condition since >= "<ISO 8601 time>"^^dateTime is
	 * URL-encoded as UTF-8, so spaces become '+' and quotes '%22', followed by
	 * withExtensions=true.
	 */
	private String getQueryUrl(Timestamp lastUpdated) throws TeamRepositoryException {
		String dateTime = DateUtils.formatTimeISO8601(lastUpdated);
		
		try {
			return String.format("?query=%s&withExtensions=true", URLEncoder.encode(String.format("since >= \"%s\"^^dateTime", dateTime), "UTF-8"));
		} catch(UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Same form for a userId match; for userId u1 the query parameter becomes userId%3D+%22u1%22.
	 */
	private String getQueryUrl(String userId) throws TeamRepositoryException {
		try {
			return String.format("?query=%s&withExtensions=true", URLEncoder.encode(String.format("userId= \"%s\"", userId), "UTF-8"));
		} catch(UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	private void logInitialUserImport()
	{
		String message = Messages.getServerString(MSGID_INITIAL_USER_IMPORT);
	    LOGGER.info(message);
	}
	
	private void logLocalContribAlreadyUpToDate(String uri)
	{
		if(LOGGER.isDebugEnabled())
		{
			String message = NLS.bind(MSG_CONTRIB_ALREADY_UP_TO_DATE, uri);
			LOGGER.debug(message);
		}
	}
	
	/**
	 * Logs the total save count and elapsed time at info level, only during the initial import or
	 * with debug logging on; the hours format is used once at least one hour has passed.
	 */
	private void logSyncComplete(boolean logInitialSync, long startTime, int numSaved)
	{
		if(LOGGER.isDebugEnabled() || logInitialSync)
		{
			long elapsedTime = System.currentTimeMillis() - startTime;
			long[] splitTime = splitMillisecondTime(elapsedTime);
			
			String message;
			if(splitTime[0] == 0)
			{
				String msgFormat = Messages.getServerString(MSGID_SYNC_COMPLETE);
				message = NLS.bind(msgFormat, numSaved, splitTime[1], splitTime[2]);
			}
			else
			{
				String msgFormat = Messages.getServerString(MSGID_SYNC_COMPLETE_WITH_HOURS);
				message = NLS.bind(msgFormat, numSaved, splitTime[0], splitTime[1], splitTime[2]);
			}
			LOGGER.info(message);
		}
	}
	
	/**
	 * Splits milliseconds into whole hours, minutes and seconds, dropping the remainder. Example:
	 * 3,725,000 ms gives 1 h, then 125,000 ms gives 2 min, then 5,000 ms gives 5 s.
	 */
	private long[] splitMillisecondTime(long elapsedTime)
	{
		long workTime = elapsedTime;
		long[] splitTime = new long[3];  // hours, minutes, seconds
		splitTime[0] = workTime / (1000 * 60 * 60);  // get hours
		workTime -= splitTime[0] * 1000 * 60 * 60;
		splitTime[1] = workTime / (1000 * 60);  // get minutes
		workTime -= splitTime[1] * 1000 * 60;
		splitTime[2] = workTime / 1000;  // get seconds
		
		return splitTime;
	}
	
	/**
	 * Progress is logged only during the initial import, at indices 5000, 10000 and so on; index 0
	 * is skipped.
	 */
	private static final int LOG_SAVING_USERS_INTERVAL = 5000; 
	private void logProgressSavingUsers(boolean logInitialSync, int index, int saved, boolean deleteOnly)
	{
		if(logInitialSync && index > 0 && index % LOG_SAVING_USERS_INTERVAL == 0)
		{
			String msgFormat = Messages.getServerString(deleteOnly ? MSGID_PROGRESS_SAVING_USERS_DELETED : MSGID_PROGRESS_SAVING_USERS);
			String message = NLS.bind(msgFormat, index, saved);
			LOGGER.info(message);
		}
	}
	
	/**
	 * Logged only when something was found, and only during the initial import or with debug
	 * logging on.
	 */
	private void logContribsFound(boolean logInitialSync, int deletedSize, int updatedSize)
	{
		if((LOGGER.isDebugEnabled() || logInitialSync) && (deletedSize + updatedSize) > 0)
		{
			String msgFormat = Messages.getServerString(MSGID_CONTRIBS_FOUND);
			String message = NLS.bind(msgFormat, deletedSize, updatedSize);
			LOGGER.info(message);
		}
	}
	
	private void logSynchronizingNewContributor(String userId)
	{
		if(LOGGER.isDebugEnabled())
		{
			String message = NLS.bind(MSG_SYNCHRONIZING_NEW_CONTRIB, userId);
			LOGGER.debug(message);
		}
	}
	
	private void logSynchronizingExistingContributor(String userId)
	{
		if(LOGGER.isDebugEnabled())
		{
			String message = NLS.bind(MSG_SYNCHRONIZING_EXISTING_CONTRIB, userId);
			LOGGER.debug(message);
		}
	}
	
	private void logSynchronizingSingleContributor(String userId) {
		if(LOGGER.isDebugEnabled()) {
			String message = NLS.bind(MSG_LOG_SYNCHRONIZING_SINGLE_CONTRIB, userId);
			
			LOGGER.debug(message);
		}
	}
	
	private void logUnexpectedResultSizeSynchronizingSingleContributor(String userId, int numUpdatedContribs) {
		if(LOGGER.isDebugEnabled()) {
			String message = NLS.bind(MSG_LOG_SYNCHRONIZING_SINGLE_CONTRIB_UNEXPECTED_SIZE, userId, numUpdatedContribs);
			
			LOGGER.debug(message);
		}
	}
	
	private void logSynchronizingSingleContributorComplete(String userId) {
		if(LOGGER.isDebugEnabled()) {
			String message = NLS.bind(MSG_LOG_SYNCHRONIZING_SINGLE_CONTRIB_COMPLETE, userId);
			
			LOGGER.debug(message);
		}
	}
	
	/**
	 * Everything this class needs from its host: the cancellation flag, HTTP queries and
	 * downloads, local item storage, URI-to-item mappings with ETags, transactions and posting
	 * records back to the remote side.
	 */
	public interface IContributorSynchronizerHelper extends SynchronizerTimestampUtil.ITimestampSynchronizerHelper
	{
	  public IDistributedOperationService.IDistributedValue<Boolean> getBooleanValueHolder(String key) throws TeamRepositoryException;
		
		/**
		 * Receives the relative query string from getQueryUrl, starting with '?'.
		 */
		public InputStream queryUrl(String uri, boolean initialSync) throws TeamRepositoryException;
		
		/**
		 * Receives the HttpGet that fetchContrib stores in request, so abort() can cancel the
		 * download.
		 */
		public InputStream get(String uri, HttpRequest request) throws TeamRepositoryException;
		
		public IContributorRecord[] saveContributorRecordsLocally(IContributorRecord[] records) throws TeamRepositoryException;
		
		public IItem fetchItem(IItemHandle handle, String[] fields) throws TeamRepositoryException;
		
		public HttpResponse fetchContributorPhoto(String userId) throws TeamRepositoryException;
		
		/**
		 * Called with a known length: either the entity's stated length or the byte count from the
		 * temporary copy.
		 */
		public IContent saveContent(InputStream photoStream, String string, long len, HashCode compareHash) throws TeamRepositoryException;
		
		public String getTemporaryDirectoryPath();

		IContributorDetails saveContributorDetails(IContributorRecordHandle dstContrib, IContributorDetails srcDetails) throws TeamRepositoryException;
		
		public String getETagForURI(String uri) throws TeamRepositoryException;

		public void registerOrUpdateMapping(String uri, IItemHandle handle, String eTag)
				throws TeamRepositoryException;

		public IItemHandle getItemHandleForURI(String uri)
				throws TeamRepositoryException;
		
		public IContributorRecordHandle fetchContributorRecordByUserId(IContributorUserId userId) throws TeamRepositoryException;
		
		public IContributorRecordHandle fetchContributorRecordByIdentity(IContributorIdentity identity) throws TeamRepositoryException;
		
		public void saveExternalUser(IExternalUser externalUser, String password, String[] groups) throws TeamRepositoryException;

		public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> txn) throws TeamRepositoryException;
		
		
		/**
		 * Compared against 2 by runInAppropriateTransaction to choose between runInNewTransaction
		 * and runInTransaction.
		 */
		public int currentTransactionType();
		
		public <T> T runInNewTransaction(boolean readOnly, ITransactionRunnable<T> txn) throws TeamRepositoryException;
		
		/**
		 * Used by postDeletedIdBackToJts once a batch run's updates have all succeeded.
		 */
		public void refreshContribRecordToJts(IContributorRecord contribRecord) throws TeamRepositoryException;
		
		/**
		 * May throw StaleDataException, which deleteContribIfNecessary handles by refetching the
		 * item and retrying.
		 */
		public void deleteContributor(IContributorRecordHandle contribHandle) throws TeamRepositoryException;
		
		public void shutdown();
	}
}
