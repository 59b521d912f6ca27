package com.ibm.team.repository.service.internal.userregistry.provider;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IServerQueryService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class used by providers that synchronize with an LDAP server
 */
public abstract class AbstractNightlySyncService extends AbstractService {
    /**
     * Shared across the distributed service under PROGRESS_NAME. -1 means no sync is running; 0 to
     * 99 is the percentage of the running sync.
     */
    private IDistributedOperationService.IDistributedValue<Integer> progress;
    private static final String PROGRESS_NAME = AbstractNightlySyncService.class.getName() +".progress"; //$NON-NLS-1$
    private IDistributedOperationService.IDistributedSignal concurrentSyncSignal;
    private static final String CONCURRENT_SYNC_SIGNAL_NAME = AbstractNightlySyncService.class.getName()+".concurrentSyncSignal"; //$NON-NLS-1$
    
    /* Constants used for setting the current progress value */
    public static final int NO_SYNCHRONIZATION_IN_PROGRESS = -1;
    protected static final Log PROGRESS_LOGGER = LogFactory
    .getLog("com.ibm.team.repository.service.userregistry.provider.LDAPSyncProgress"); //$NON-NLS-1$
    
    protected void activate() {
        super.activate();
        
        // Reset the shared progress value to NO_SYNCHRONIZATION_IN_PROGRESS,
        // retrying until the compare-and-set succeeds.
        IDistributedOperationService ds = getService(IDistributedOperationService.class);
        // getClass() gives the concrete subclass, so the serializer uses the subclass's class
        // loader.
        ClassLoader classloader = getClass().getClassLoader();
        try {
            progress = ds.getValueHolder(PROGRESS_NAME, new SerializeableSerializer(classloader));
            boolean successfulSet = false; 
            
            // compareAndSet is given the value just read, so it fails only if another writer
            // changed the value in between. The loop then ends at -1 whatever was stored before.
            do {
                Integer currentValue = progress.get();
                successfulSet = progress.compareAndSet(currentValue, NO_SYNCHRONIZATION_IN_PROGRESS);
                
            } while (successfulSet == false);
            
            concurrentSyncSignal = ds.getSignal(CONCURRENT_SYNC_SIGNAL_NAME);
            
        } catch (TeamRepositoryException e) {
            // activate() declares no TeamRepositoryException, so lookup failures are rethrown
            // unchecked and activation fails.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * @return NO_SYNCHRONIZATION_IN_PROGRESS (-1) if no synchronization is
     *         in progress, or the current progress value otherwise
     */
    public int getSynchronizationProgress() throws TeamRepositoryException {
        return progress.get();
    }

    /**
     * Inform this service that a new synchronization is starting
     *
     * @return  true if the service agrees that synchronization started, 
     *          false otherwise
     *          If false is returned, the caller of this method should not 
     *          attempt to execute synchronization
     */
    protected boolean startSyncProgress() throws TeamRepositoryException {
        // Only the caller that moves the value from -1 to 0 gets true. Concurrent callers, or
        // calls made while a sync is running, get false.
        return progress.compareAndSet(NO_SYNCHRONIZATION_IN_PROGRESS, 0);
    }
    
    /**
     * Inform this service that the current synchronization run has stopped
     * This either means that it succeeded, or that there was a non-recoverable
     * error.  In both cases, no more work will be performed until a new 
     * call to startSyncProgress() is made.
     */
    protected void stopSyncProgress() throws TeamRepositoryException {
        // Waiters in waitUpToOneMinuteForConcurrentSyncToComplete are not woken here;
        // signalSyncComplete does that.
        setSyncProgress(NO_SYNCHRONIZATION_IN_PROGRESS);
    }
    
    /**
     * Set the current progress value (only valid between calls to startSyncProgress()
     * and stopSyncProgress() 
     * @param value a value in the range [0,99]
     * @return the value passed in
     */
    protected int setSyncProgress(int value) throws TeamRepositoryException {
        // Reading and then setting is not atomic. If another writer changes the value between the
        // two calls, this throws instead of overwriting.
        int currentValue = progress.get();
        boolean successfulSet = progress.compareAndSet(currentValue, value);
        if (!successfulSet) {
            throw new TeamRepositoryException("Another thread unexpetedly chagned LDAP sync progress value"); //$NON-NLS-1$
        }
        PROGRESS_LOGGER.trace("LDAP sync progress: "+value); //$NON-NLS-1$
        return value;
    }

    /**
     * Suspend execution of this thread for up to one minute
     * If another concurrent sync in progress signals sync complete,
     * this thread will be woken up.
     * 
     */
    protected void waitUpToOneMinuteForConcurrentSyncToComplete() throws TeamRepositoryException {
        try {
            // 60000 ms is one minute. The wait also ends early on trigger() or on interrupt, and
            // the caller sees a normal return either way.
            concurrentSyncSignal.waitFor(60000);
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * Trigger the "syncComplete" signal to wake up 
     * any that might be executing waitUpToOneMinuteForConcurrentSyncToComplete()
     */
    protected void signalSyncComplete() throws TeamRepositoryException {
        concurrentSyncSignal.trigger();
    }
    
    /**
     * Determine the number of users that are currently in the database
     * 
     * @return  the number of user records in the database
     */
    protected int getNumUsersInDatabase() throws TeamRepositoryException {
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
    
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(contributorQueryModel);
        // This is a single count over all contributors, so exactly one row with one int column is
        // expected.
        query.select(query.count());
    
        IDataQueryResult countResult = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS);
        // Both an empty result and a second row are treated as errors rather than read as zero or
        // summed.
        if (!countResult.hasNext()) {
            throw new TeamRepositoryException("Expected a result from query"); //$NON-NLS-1$
        }
        IDataRow row = countResult.nextDataRow();
        int numRecords = row.getInt(0);
        if (countResult.hasNext()) {
            throw new TeamRepositoryException("Did not expect multiple results from query"); //$NON-NLS-1$
        }
        PROGRESS_LOGGER.trace("Total number of users in database: "+numRecords); //$NON-NLS-1$
        
        return numRecords;
    }
    
}
