package com.ibm.team.repository.service.internal.userregistry.provider;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract Service class used to nightly synchronization with a backing registry.
 */
public abstract class AbstractNightlySyncService extends AbstractService implements ISynchConstants {
    
    /**
     * Result codes of isNameChanged and isEmailAddressChanged. EQUAL leaves the contributor
     * untouched. UPDATED means the working copy was changed and the old value recorded. AMBIGUOUS
     * means the registry gave candidates and none could be chosen.
     */
    protected static final int EQUAL = 0;
    protected static final int UPDATED = 1;
    protected static final int AMBIGUOUS = 2;
    
    // Distributed progress variable.
    private IDistributedOperationService.IDistributedValue<Integer> progress;
    /**
     * The name is fixed per class, so every user of this service reads and writes the same
     * distributed progress value.
     */
    private final static String PROGRESS_NAME = AbstractNightlySyncService.class.getName() + ".progress"; //$NON-NLS-1$

    // Distributed signal to wait 1 minute for concurrent sync to complete if sync is starting
    private IDistributedOperationService.IDistributedSignal concurrentSyncSignal;
    private final static String CONCURRENT_SYNC_SIGNAL_NAME = AbstractNightlySyncService.class.getName() + ".concurrentSyncSignal"; //$NON-NLS-1$
    
    /* The progress when synchronization is not in progress */
    public static final int NO_SYNCHRONIZATION_IN_PROGRESS = -1;
    
    protected final static Log PROGRESS_LOGGER = LogFactory.getLog("com.ibm.team.repository.service.userregistry.provider.LDAPSyncProgress"); //$NON-NLS-1$

	@Override
    protected void activate() {
    	super.activate();
    	IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
        ClassLoader classloader = getClass().getClassLoader();
        try {
            // The progress value holds NO_SYNCHRONIZATION_IN_PROGRESS while idle and a percentage
            // from 0 upward while a sync runs.
            progress = distributedOperationService.getValueHolder(PROGRESS_NAME, new SerializeableSerializer(classloader));

            // reset the progress value to not syncing
            boolean successfulSet = false;
            // Retried until the compare-and-set wins. Whatever value is stored ends as
            // NO_SYNCHRONIZATION_IN_PROGRESS, including one left by a sync that never called
            // stopSyncProgress.
            do {
            	Integer currentValue = (Integer)progress.get();
            	successfulSet = progress.compareAndSet(currentValue, NO_SYNCHRONIZATION_IN_PROGRESS);
            } while (!successfulSet);

            concurrentSyncSignal = distributedOperationService.getSignal(CONCURRENT_SYNC_SIGNAL_NAME);
		} catch (TeamRepositoryException e) {
			// Activation fails outright if the value or signal cannot be obtained, because
			// progress and concurrentSyncSignal are used unchecked afterwards.
			throw new RuntimeException(e);
		}
    }
    
	@Override
    protected void deactivate() {
 		IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
		try {
			// Failures here are ignored so that super.deactivate always runs.
			distributedOperationService.deleteSignal(CONCURRENT_SYNC_SIGNAL_NAME);
		} catch (TeamRepositoryException e) {
			// ignore failures in shutting down
		}		
		super.deactivate();
	}

	/**
	 * Get the current progress
	 * @return the integer percent complete or NO_SYNCHRONIZATION_IN_PROGRESS
	 * @throws TeamRepositoryException unexpected problem
	 */
	public int getSynchronizationProgress() throws TeamRepositoryException {
		return progress.get();
	}

	/**
	 * Start the synchronization progress.  This method may be called by only one task at a time.
	 * @return false if another task is concurrently synchronizing, otherwise true
	 * @throws TeamRepositoryException unexpected problem
	 */
	protected boolean startSyncProgress() throws TeamRepositoryException {
		// Acts as a lock. Only a caller that moves the value from NO_SYNCHRONIZATION_IN_PROGRESS
		// to 0 gets true. Any other stored value, including a running percentage, gives false.
		return progress.compareAndSet(NO_SYNCHRONIZATION_IN_PROGRESS, 0);
	}
	
	/**
	 * Stop the synchronization progress.  This method may be called by only one task at a time.
	 * @throws TeamRepositoryException unexpected problem
	 */
	protected void stopSyncProgress() throws TeamRepositoryException {
		setSyncProgress(NO_SYNCHRONIZATION_IN_PROGRESS);
	}
	
	/**
	 * Update the synchronization progress to the specified value
	 * @param value the value, or NO_SYNCHRONIZATION_IN_PROGRESS if done synchronizing
	 * @throws TeamRepositoryException unexpected problem or another thread originated this call
	 */
	protected int setSyncProgress(int value) throws TeamRepositoryException {
    	// Reading and setting are separate steps. If another writer changes the value in between,
    	// the compare-and-set fails and the update is refused with an exception rather than
    	// retried.
    	int currentValue = progress.get();
    	boolean successfulSet = progress.compareAndSet(currentValue, value);
    	
    	if (!successfulSet) {
    		throw new TeamRepositoryException("Another thread unexpetedly chagned LDAP sync progress value"); //$NON-NLS-1$
    	}
    	PROGRESS_LOGGER.trace("LDAP sync progress: " + value); //$NON-NLS-1$
    	return value;
	}
	
	/**
	 * Wait for up to one minute for any concurrent Nightly Sync to complete
	 * @throws TeamRepositoryException unexpected problem
	 */
	protected void waitUpToOneMinuteForConcurrentSyncToComplete() throws TeamRepositoryException {
		try {
			// Returns when the signal is triggered or after 60000 ms. An interrupt also ends the
			// wait early, without an exception.
			concurrentSyncSignal.waitFor(60000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Signal that a nightly sync operation has completed
	 */
	protected void signalSyncComplete() throws TeamRepositoryException {
		concurrentSyncSignal.trigger();
	}

	/**
	 * Gets the number of users in the Jazz database
	 * @return the number of users in the database
	 * @throws TeamRepositoryException unexpected problem
	 */
	protected int getNumUsersInDatabase() throws TeamRepositoryException {
		IServerQueryService queryService = getService(IServerQueryService.class);		
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(contributorQueryModel);
		// Selects only a count over all contributors, so exactly one row is expected. No row or
		// several rows are treated as errors.
		query.select(query.count());					
		IDataQueryResult countResult = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS);
		if (!countResult.hasNext()) { 
			throw new TeamRepositoryException("Expected a result from query"); //$NON-NLS-1$
		}
		
		IDataRow row = countResult.nextDataRow();
		int numRecords = row.getInt(0);
		if (countResult.hasNext()) { 
			throw new TeamRepositoryException("Did not expect multiple results from query"); //$NON-NLS-1$
		}
		
		PROGRESS_LOGGER.trace("Total number of users in database: " + numRecords); //$NON-NLS-1$
		
		return numRecords;
	}
	
	private IChangeEventService getChangeEventService() {
		return getService(IChangeEventService.class);
	}
	
	/**
	 * A failed save is logged with msg and not rethrown, so one lost event does not stop the
	 * caller. userChanges is stored under the ACTION extension key.
	 */
	protected void createChangeEvent(String cat, String title, String description,
			IContributor contributor, String userChanges, JazzLog log, String msg) {
		IChangeEvent ce = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		ce.setCategory(cat);
		ce.setDescription(description);
		ce.setTitle(title);
		ce.setItem(contributor);
		ce.setTime(new Timestamp(System.currentTimeMillis()));
		ce.setStringExtension(ACTION, userChanges);
		ce.setContextId(IContext.PUBLIC);
		try {
			getChangeEventService().save(ce);
		} catch (TeamRepositoryException e) {
			log.errorMsg(msg, e);						
		}						
	}
	
	/**
	 * @return the IContributorService
	 */
	protected IContributorService getContributorService() {
		return getService(IContributorService.class);
	}

	/**
	 * @return the IRepositoryItemService service
	 */
	protected IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}
	
	/**
	 * Select a non-empty, non-null value from the list of values, if there is one
	 * @param values a list of values
	 * @return a non-empty, non-null value, if there is one, or null if there is not.
	 */
	protected String getValue(List<String> values) {
		// Returns the first entry that is not blank, trimmed. For example, [null, "  ", " Ann "]
		// gives "Ann". An empty list, or one with only blank entries, gives null.
		for (String value : values) {
			if (value != null && value.trim().length() > 0) {
				return value.trim();
			}
		}
		return null;
	}	

	
	/**
	 * contains compares exact, untrimmed strings, so an entry that differs from name only by
	 * whitespace or case counts as absent. A single candidate replaces the name, trimmed, and the
	 * old name is recorded under NAME_PROPERTY. An empty or multi-entry list gives AMBIGUOUS and
	 * changes nothing.
	 */
	protected int isNameChanged(IContributor workingCopy, IExternalUser user, String name, Map<String, String> oldUserValues) {
		List<String> fullNames = user.getFullNames();				
		
		if (!isPresent(fullNames, name)) {
			if (fullNames.size() == 1) {
				workingCopy.setName(fullNames.get(0).trim());
				oldUserValues.put(IContributor.NAME_PROPERTY, name);
				return UPDATED;
			}
			// There are multiple fullNames
			return AMBIGUOUS;
		}
		// User did not need update
		return EQUAL;						
	}
	
	protected int isEmailAddressChanged(IContributor workingCopy, IExternalUser user, String emailAddress, Map<String, String> oldUserValues) {
		// Check for changes in the primary email address if email addresses are specified
		List<String> emailAddresses = user.getEmailAddresses();
		// No addresses from the registry means nothing to compare, so the stored address is kept.
		// Unlike the name check, a null or empty list never yields AMBIGUOUS.
		if (emailAddresses == null || emailAddresses.size() == 0) {
			return EQUAL;
		}
		if (!isPresent(emailAddresses, emailAddress)) {
			if (emailAddresses.size() == 1) {
				workingCopy.setEmailAddress(emailAddresses.get(0).trim());
				oldUserValues.put(IContributor.EMAIL_ADDRESS_PROPERTY, emailAddress);
				return UPDATED;
			}
			// There are multiple Strings in the emailAddress property and none of them equals emailAddress
			return AMBIGUOUS;							
		}					
		// User did not need update							
		return EQUAL;
	}
	
	private boolean isPresent(final List<String> fullNames, final String name) {
		return fullNames.contains(name);
	}

}
