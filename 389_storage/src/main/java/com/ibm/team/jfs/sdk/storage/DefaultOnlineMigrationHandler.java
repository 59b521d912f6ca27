/*
 * Walks stored resource and storage-area item states in order of modification time and passes each
 * eligible one to a subclass hook, one bounded batch per repository transaction. handle sets up
 * the time window, the state queue and the counters, then calls runInTransaction with this object
 * again and again. Each run takes states through a buffer of equal timestamps, skips already
 * migrated, in-change and superseded states, and saves the last handled timestamp and state id to
 * the migration status. A later handle call resumes after that saved position. Progress goes to
 * the context's monitor, and the context is paused between runs.
 */
package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.storage.internal.StorageService;
import com.ibm.team.jfs.sdk.storage.internal.migration.MigrationContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.service.ItemStateQueue;
import com.ibm.team.repository.migration.internal.service.ItemStateQueueEntry;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.util.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The fields below are set by handle and read by run, so run relies on handle having set them up
 * first.
 */
public abstract class DefaultOnlineMigrationHandler extends AbstractService
                                                    implements IOnlineMigrationHandler, IRepositoryRunnable<Boolean> {

    /**
     * System property giving a delay in milliseconds; an online pass only takes states modified at
     * least this long before now, one day (86400000 ms) by default.
     */
    private static final String                   ONLINE_MIGRATION_DELAY = "com.ibm.team.jfs.online.migration.delay"; //$NON-NLS-1$
    private static final Logger                   LOGGER                 = Logger.getLogger(DefaultOnlineMigrationHandler.class);
    /**
     * Stored position for this handler id: the modified time and state id of the last handled
     * state, written back after every run.
     */
    private StorageService.MigrationStatus        migrationStatus;
    private MigrationContext                      internalContext;
    private ItemStateQueue                        itemStateQueue;
    /**
     * Upper bound on modified time in epoch milliseconds for online passes; -1 in offline passes,
     * where run does not check it.
     */
    private long                                  migrateUntil;
    private int                                   numberOfResources;
    /**
     * States counted in this pass, compared with numberOfResources at the end to finish the
     * monitor.
     */
    private int                                   processedStates;
    /**
     * States counted but not yet reported to the monitor.
     */
    private int                                   lastProcessedStates;
    /**
     * Last entry popped by run; its timestamp and state id become the resume position, and its
     * timestamp decides whether a batch may grow.
     */
    private ItemStateQueueEntry                   lastHandledItem;
    /**
     * First entry of the next timestamp group, peeked from the queue but not yet moved into the
     * buffer; null before the first peek or once the queue is exhausted.
     */
    private ItemStateQueueEntry                   lastPeekedItemState;
    /**
     * Entries sharing one modified time, sorted so older states of an item come first; run
     * consumes from the head.
     */
    private LinkedList<ItemStateQueueEntry>       itemStatesAtSameTimestamp     = new LinkedList<ItemStateQueueEntry>();

    public abstract int getNewVersion();

    public void handle(IMigrationContext context) {
        internalContext = (MigrationContext) context;
        IProgressMonitor monitor = context.getProgressMonitor();
        try {
            migrationStatus = internalContext.getStorageService().getMigrationStatus(context.getHandlerId());
            processedStates = 0;
            lastProcessedStates = 0;
            // With no saved position the pass starts at epoch 0, which the count query treats as
            // unbounded because it only filters when since is above 0.
            Date migrateFrom = (migrationStatus.modifiedOnLastStateProcessed == null ? new Timestamp(0) : migrationStatus.modifiedOnLastStateProcessed);
            long migrationDelay = Long.getLong(ONLINE_MIGRATION_DELAY, TimeUnit.DAYS.toMillis(1));
            if (internalContext.isOfflineMigration()) {
                migrateUntil = -1L;
            } else {
                // Example: with the default delay at 10:00 on day 2, until is 10:00 on day 1; if
                // the saved position is later than that, the window ends at the saved position, so
                // run stops at the first newer state.
                long until = System.currentTimeMillis() - migrationDelay;
                if( until < migrateFrom.getTime()) {
                    migrateUntil = migrateFrom.getTime();
                } else {
                    migrateUntil = until;
                }
            }
            LOGGER.debug(NLS.bind("migrate from {0} until {1}", migrateFrom, migrateUntil == -1 ? -1 : new Timestamp(migrateUntil))); //$NON-NLS-1$

            // The count only sizes the monitor; it is 0 if the query fails.
            numberOfResources = getNumberOfResourceStatesSince(migrateFrom.getTime(), migrateUntil);
            monitor.beginTask(null, numberOfResources);
            List<Integer> itemTypeDbIds = new ArrayList<Integer>();
            itemTypeDbIds.add(ItemTypesToDBIDs.INSTANCE.getDBID(IApplicationStorageArea.ITEM_TYPE));
            itemTypeDbIds.add(ItemTypesToDBIDs.INSTANCE.getDBID(com.ibm.team.jfs.resource.IResource.ITEM_TYPE));

            // The queue starts at migrateFrom, and the buffer and lookahead are reset so nothing
            // carries over from an earlier pass.
            itemStateQueue = new ItemStateQueue(itemTypeDbIds, migrateFrom, null, false, JazzLog.getLog(StorageService.class));
            itemStatesAtSameTimestamp = new LinkedList<ItemStateQueueEntry>();
            lastPeekedItemState = null;
            boolean runTime = true;
            // Each iteration is one transaction running run, which returns true while entries
            // remain; progress is flushed once more than 100 states pile up or after the last run.
            while (runTime) {
                runTime = (Boolean) internalContext.getStorageService().runInTransaction(this);
                if ((lastProcessedStates != 0) && (lastProcessedStates > 100 || !runTime)) {
                    monitor.worked(lastProcessedStates);
                    lastProcessedStates = 0;
                }
                // A cancel ends the loop after the current run; otherwise the context's pause is
                // called before the next transaction.
                if (monitor.isCanceled()) {
                    runTime = false;
                } else {
                    internalContext.pause();
                }
            }
            // States not reached by the runs are reported as done so the monitor fills, unless the
            // monitor was canceled.
            if (processedStates < numberOfResources) {
                if (!monitor.isCanceled()) {
                    monitor.worked(numberOfResources - processedStates);
                }
            }
        } catch (TeamRepositoryException e) {
            // Failures are logged, not thrown; the finally still closes the monitor.
            getLog().error(e.getLocalizedMessage(), e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Wraps the repository resource in the SDK resource from the storage service before calling
     * the hook.
     */
    private void handleItem(com.ibm.team.jfs.resource.IResource oldItem) {
        handleResource(internalContext.getStorageService().newResource(oldItem), internalContext);
    }

    /**
     * Hook called once for each state that run processes, inside that run's transaction; the
     * default ignores it.
     */
    public void handleResource(IResource resource, IMigrationContext context) {
        // Do nothing
    }

    /**
     * Refills the empty buffer with the next group of entries whose modified times are equal, then
     * sorts it; on a call that had to peek first, it also drops entries up to and including the
     * saved state id.
     */
    private void fillItemStatesAtSameTimestamp(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException, SQLException {
        boolean firstFilling = false;
        if (lastPeekedItemState == null) {
            lastPeekedItemState = itemStateQueue.peek(rrdm);
            if (lastPeekedItemState == null) {
                return;
            }
            firstFilling = true;
        }
        // Repeats while the buffer stays empty, since dropping already handled entries can empty a
        // whole group.
        while (lastPeekedItemState != null && itemStatesAtSameTimestamp.isEmpty()) {
            Date modified = lastPeekedItemState.modified;
            // Moves consecutive entries with the same modified time into the buffer; the first
            // entry with a different time stays as the lookahead.
            do {
                itemStatesAtSameTimestamp.add(lastPeekedItemState);
                itemStateQueue.pop();
                lastPeekedItemState = itemStateQueue.peek(rrdm);
            } while (lastPeekedItemState != null && lastPeekedItemState.modified.equals(modified));
            sortItemStatesAtSameTimestamp(rrdm);
            UUID idOnLastStateProcessed = migrationStatus.idOnLastStateProcessed;
            // Example: sorted group [a, b, c, d] with saved id at c gives index 2, and the loop
            // below pops 3 entries, leaving [d]; if the id is not in the group, the index equals
            // size and nothing is removed.
            if (firstFilling && idOnLastStateProcessed != null) {
                int size = itemStatesAtSameTimestamp.size();
                int lastProcecessedIndex = 0;
                while (lastProcecessedIndex < size &&
                        !itemStatesAtSameTimestamp.get(lastProcecessedIndex).handle.getStateId().equals(idOnLastStateProcessed)) {
                    lastProcecessedIndex++;
                }
                if (lastProcecessedIndex < size) {
                    int removed = 0;
                    while (removed++ <= lastProcecessedIndex) {
                        itemStatesAtSameTimestamp.pop();
                    }
                }
            }
        }
    }

    /**
     * Orders by item id; for two states of one item, walks the predecessor chain of the first and
     * sorts it after the second when the second's state id is reached, otherwise before it. Each
     * step fetches bypassing the cache. Comparator cannot throw checked exceptions, so
     * TeamRepositoryException is wrapped here and unwrapped below.
     */
    private void sortItemStatesAtSameTimestamp(final IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException {
        if (itemStatesAtSameTimestamp.size() > 1) {
            try {

                Collections.sort(itemStatesAtSameTimestamp, new Comparator<ItemStateQueueEntry>() {

                    public int compare(ItemStateQueueEntry object1, ItemStateQueueEntry object2) {
                        UUID itemId1 = object1.handle.getItemId();
                        UUID itemId2 = object2.handle.getItemId();
                        int result = itemId1.compareTo(itemId2);
                        if (result != 0) {
                            return result;
                        }

                        UUID stateId2 = object2.handle.getStateId();
                        try {
                            IAuditable fetchedState = (IAuditable) rrdm.fetchStateBypassCache(object1.handle);
                            IAuditableHandle predecessorState = null;
                            if (fetchedState != null) {
                                predecessorState = fetchedState.getPredecessorState();
                                while (predecessorState != null && !predecessorState.getStateId().equals(stateId2)) {
                                    try {
                                        fetchedState = (IAuditable) rrdm.fetchStateBypassCache(predecessorState);
                                    } catch (TeamRepositoryException e) {
                                        throw new RuntimeException(e);
                                    }
                                    // A state that cannot be fetched ends the walk, which counts
                                    // as "not a predecessor" and gives -1.
                                    if (fetchedState == null) {
                                        predecessorState = null;
                                    } else {
                                        predecessorState = fetchedState.getPredecessorState();
                                    }
                                }
                            }
                            if (predecessorState != null) {
                                return 1;
                            }

                        } catch (TeamRepositoryException e) {
                            throw new RuntimeException(e);
                        }
                        return -1;
                    }
                });
            } catch (RuntimeException e) {
                // Restores the repository exception wrapped inside compare; other runtime
                // exceptions pass through unchanged.
                Throwable cause = e.getCause();
                if (cause instanceof TeamRepositoryException) {
                    throw (TeamRepositoryException) cause;
                }
                throw e;
            }
        }
    }

    /**
     * Returns the buffer head, refilling first when empty; null means the queue has nothing left.
     */
    private ItemStateQueueEntry peekFromQueue(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException, SQLException {
        if (itemStatesAtSameTimestamp.isEmpty()) {
            fillItemStatesAtSameTimestamp(rrdm);
        }
        return itemStatesAtSameTimestamp.peek();
    }

    /**
     * Removes the buffer head; callers pop the entry they just peeked.
     */
    private void popFromQueue() {
        itemStatesAtSameTimestamp.pop();
    }

    /**
     * Processes one batch in the given transaction and saves the position; returns true when
     * entries remain, false once the queue is exhausted or an online pass reaches a state past
     * migrateUntil.
     */
    public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        try {
            IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
            ItemStateQueueEntry e = peekFromQueue(rrdm);
            Set<UUID> currentItemIds = new HashSet<UUID>();
            int returnedResults = 0;
            int maxRows = internalContext.getRequestedResourceStatesPerRun();
            // A batch may grow by at most 10 past the requested size, see the extension below.
            int maxMaxRows = maxRows + 10;
            com.ibm.team.jfs.resource.IResource oldItem = null;

            if (e != null) {
                oldItem = (com.ibm.team.jfs.resource.IResource) rrdm.fetchStateBypassCache(e.handle);
            }

            // The batch also stops at a second state of an item already seen in this run; that
            // entry stays at the buffer head and starts the next run.
            while (e != null && returnedResults < maxRows && !currentItemIds.contains(e.handle.getItemId())) {
                // A state that could not be fetched is counted and skipped.
                if (oldItem == null) {
                    processedStates++;
                    lastProcessedStates++;
                    popFromQueue();
                    currentItemIds.add(e.handle.getItemId());
                    this.lastHandledItem = e;
                    e = peekFromQueue(rrdm);
                } else {

                    // A state past the window ends the pass: e becomes null so run returns false,
                    // and the entry is not popped, so the next pass starts from the saved
                    // position.
                    if (!internalContext.isOfflineMigration() && migrateUntil < oldItem.getModified().getTime()) {
                        LOGGER.debug(NLS.bind("stop - resource uri:{0} stateId:{1} modfied:{2}", oldItem.getUri(), oldItem.getStateId().getUuidValue(),
                                        oldItem.getModified().toString())); //$NON-NLS-1$
                        e = null;
                        break;
                    }

                    boolean isInChange = ResourceUtil.getChangeId(oldItem,
                                    internalContext.getStorageService().getResourceService().isFlattenedModel()) != null;

                    // States whose URI is already migrated to the target version are popped
                    // without counting toward progress.
                    boolean isAlreadyMigrated = ResourceUtil.isMigratedUri(oldItem.getUri(), this.internalContext.toVersion);
                    if (isAlreadyMigrated) {
                        LOGGER.debug(NLS.bind("migrated - resource uri:{0} stateId:{1} modfied:{2}", oldItem.getUri(), oldItem.getStateId().getUuidValue(),
                                        oldItem.getModified().toString())); //$NON-NLS-1$
                        popFromQueue();
                        currentItemIds.add(e.handle.getItemId());
                        this.lastHandledItem = e;
                        e = peekFromQueue(rrdm);
                    } else if(isInChange) {
                        LOGGER.debug(NLS.bind("change - resource uri:{0} stateId:{1} modfied:{2}", oldItem.getUri(), oldItem.getStateId().getUuidValue(),
                                oldItem.getModified().toString())); //$NON-NLS-1$
                        processedStates++;
                        lastProcessedStates++;
                        popFromQueue();
                        currentItemIds.add(e.handle.getItemId());
                        this.lastHandledItem = e;
                        e = peekFromQueue(rrdm);
                    } else {
                        processedStates++;
                        lastProcessedStates++;

                        IResourceServiceInternal resourceServiceInternal = (IResourceServiceInternal)
                                this.internalContext.getStorageService().getService(IResourceServiceInternal.class);

                        // In the non-flattened model only the state whose URI matches the last
                        // version of its original URI is processed; a null last version also skips
                        // it.
                        boolean process = true;
                        if(!resourceServiceInternal.isFlattenedModel()) {
                            /*
                             * Only the last resource version of this resource is processed.
                             */
                            String uri = oldItem.getUri();
                            String lastUri = resourceServiceInternal.getLastResourceVersion(ResourceUtil.computeOriginalUri(uri));
                            if(lastUri == null) {
                                process = false;
                            } else if(!uri.equals(lastUri)) {
                                process = false;
                            }
                        }


                        
                        // The entry is popped and its item recorded whether or not it is
                        // processed.
                        popFromQueue();
                        currentItemIds.add(oldItem.getItemId());
                        if (process) {
                            LOGGER.debug(NLS.bind("processed - resource uri:{0} stateId:{1} modfied:{2}", oldItem.getUri(), oldItem.getStateId().getUuidValue(),
                                            oldItem.getModified().toString())); //$NON-NLS-1$
                            // Only handled states count toward the batch limit.
                            returnedResults++;
                            handleItem(oldItem);
                        } else {
                            LOGGER.debug(NLS.bind("ignored - resource uri:{0} stateId:{1} modfied:{2}", oldItem.getUri(), oldItem.getStateId().getUuidValue(),
                                            oldItem.getModified().toString())); //$NON-NLS-1$
                        }
                        this.lastHandledItem = e;
                        e = peekFromQueue(rrdm);

                    }

                }
                // Example: maxRows 50; after 50 handled states, if the next entry has the last
                // handled timestamp, maxRows goes to 51 and so on up to 60, so batches tend to end
                // on a timestamp change.
                if (e != null) {
                    oldItem = (com.ibm.team.jfs.resource.IResource) rrdm.fetchStateBypassCache(e.handle);
                    if (lastHandledItem != null && (returnedResults >= maxRows && returnedResults < maxMaxRows && lastHandledItem.modified.equals(e.modified))) {
                        maxRows++;
                    }
                }
            }

            // The position is saved after every run, even when nothing was handled, in the same
            // transaction as the handled states.
            if (lastHandledItem != null) {
                migrationStatus.modifiedOnLastStateProcessed = lastHandledItem.modified;
                migrationStatus.idOnLastStateProcessed = lastHandledItem.handle.getStateId();
            }
            internalContext.getStorageService().saveMigrationStatus(internalContext.getHandlerId(), migrationStatus);
            if (e != null) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Counts all states of the two item types with no time bounds; internalContext must be set
     * because the count uses its storage service.
     */
    public int estimateNumberOfResourceStates(IMigrationContext context) {
        this.internalContext = (MigrationContext) context;
        return getNumberOfResourceStatesSince(-1, -1);
    }

    /**
     * Counts states of the two item types modified strictly between since and until; a bound of 0
     * or less is left out. Errors are logged and give 0.
     */
    private int getNumberOfResourceStatesSince(final long since, final long until) {
        try {

            List<Integer> itemTypeDbIds = new ArrayList<Integer>();
            itemTypeDbIds.add(ItemTypesToDBIDs.INSTANCE.getDBID(IApplicationStorageArea.ITEM_TYPE));
            itemTypeDbIds.add(ItemTypesToDBIDs.INSTANCE.getDBID(com.ibm.team.jfs.resource.IResource.ITEM_TYPE));
            final String itemTypeDbIdsArg = StringUtils.join(itemTypeDbIds, ", "); //$NON-NLS-1$

            return (Integer) internalContext.getStorageService().runInTransaction(new IRepositoryRunnable<Integer>() {

                public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {

                        IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
                        IDbProvider dbProvider = rrdm.getProvider();
                        boolean storesLongsForTimestamps = dbProvider.storesLongsForTimestamps();
                        RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
                        Connection conn = rrdm.getTxConnection();
                        // Braced names are placeholders turned into real table and column names by
                        // the query rewriter.
                        String sql = String.format(new StringBuilder("select count(*) from {REPOSITORY.ITEM_STATES} where {ITEM_TYPE_DBID} in (%s)") //$NON-NLS-1$
                                        .append(since > 0 ? " and {MODIFIED} > ? " : "") //$NON-NLS-1$ //$NON-NLS-2$
                                        .append(until > 0 ? " and {MODIFIED} < ? " : "").toString(), //$NON-NLS-1$ //$NON-NLS-2$
                            itemTypeDbIdsArg);
                        sql = queryRewriter.rewriteQuery(sql);
                        ps = conn.prepareStatement(sql);
                        try {
                            int i = 1;
                            if (since > 0) {
                                // Timestamps are bound as epoch longs when the provider stores
                                // them that way, otherwise as Timestamp values.
                                if (storesLongsForTimestamps) {
                                    ps.setObject(i++, since);
                                } else {
                                    ps.setObject(i++, (new Timestamp(since)));
                                }
                            }
                            if (until > 0) {
                                if (storesLongsForTimestamps) {
                                    ps.setObject(i++, until);
                                } else {
                                    dbProvider.setTimestampArg(ps, i++, new Timestamp(until));
                                }
                            }
                        } catch (SQLException e) {
                            // On a bind failure the statement is closed before rethrowing; the
                            // outer finally closes it again through DbUtil.
                            ps.close();
                            throw e;
                        }

                        boolean hasSomeUpdates = false;
                        int count = 0;
                        try {
                            rs = ps.executeQuery();
                            // Sums every returned row; a count query returns one row.
                            while (rs.next()) {
                                hasSomeUpdates = true;
                                count += rs.getInt(1);
                            }
                        } finally {
                            if (rs != null) {
                                rs.close();
                            }
                        }
                        // No row at all yields 0.
                        if (!hasSomeUpdates) {
                            return 0;
                        }
                        return count;

                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new TeamRepositoryException(e);
                    } finally {
                        DbUtil.close(ps);
                    }
                }
            });
        } catch (TeamRepositoryException e) {
            this.getLog().error(e.getLocalizedMessage(), e);
            return 0;
        }
    }

}
