package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * A wrapper class around the jena query monitor that manages queries and tries to prevent excessive parallelism of
 * queries during index updates.
 */
public class JenaIndexQueryMonitor implements IJenaIndexQueryMonitor
{
    public enum DynamicLevel {
        USER_TIME_OUT, THRESHOLD_WARNING, HARD_TIME_OUT, DEBUG
    }

    private enum EndMessageLevel {
        WARNING, ERROR, DEBUG
    }

    /**
     * A class to actually store a query operation, used to clean up after query cancellation or reset. The expectation
     * is that a query will cooperate by calling the {@link #isCancelled()} method and disconnect from any underlying
     * sources if it returns true.
     */
    public class QueryOperation implements IQueryOperation {

        private QueryExecution queryExecution = null;
        private IAbortHandler abortHandler;
        private final Query query;
        final UUID id;
        private final long startTime = System.currentTimeMillis();
        private long actualExecutionTime = -1;
        private long startResetTime = -1;
        private final IQueryContext queryContext;
        private final String[] scopedTo;
        private boolean hardTimedOut;
        private boolean userTimedOut;
        private boolean hasBeenWarned;
        private boolean activeAbort;
        private boolean queryExecutionCancelled;
        private boolean reset;

        public QueryOperation(UUID id, Query query, IQueryContext queryContext, String[] scopedTo) {
            this.queryContext = queryContext;
            this.scopedTo = scopedTo;
            this.query = query;
            this.id = id;
            hardTimedOut = false;
            userTimedOut = false;
            hasBeenWarned = false;
            activeAbort = false;
            reset = false;
            queryExecutionCancelled = false;
        }


        /**
         * Cancels the query execution and returns true if it was cancelled now,
         * false if there is no query execution yet or it was already cancelled.
         */
        private boolean cancel() {
            // queryExecutionCancelled makes the abort sequence run at most once per execution.
            // clearReset clears it, so a later reset can cancel again.
            if (queryExecution != null && !queryExecutionCancelled)
            {
                queryExecutionCancelled = true;
                // The query context is aborted first, then the local handler, then the Jena
                // execution. Any exception is swallowed, so the flag already set by the caller
                // stays in effect.
                try
                {
                    queryContext.abort();
                    if (abortHandler != null)
                    {
                        abortHandler.abort();
                    }
                    queryExecution.abort();
                }
                catch (Exception e)
                {
                    // OK
                }
                return true;
            }
            return false;
        }


        /**
         * Clears the reset flag
         */
        @Override
        public void clearReset() {
            // Both flags are cleared so that isCancelled turns false again and a later reset() or
            // cancel() acts again.
            queryExecutionCancelled = false;
            reset = false;
            if (queryExecution != null)
            {
                // Wait time is recorded only when an execution was attached, measured from reset()
                // to this call.
                final long timeToReset = System.currentTimeMillis() - startResetTime;
                jenaQueryMonitor.counterService.updateIntegralRangeCounter(queryResetWaitCounter, timeToReset);
            }
            startResetTime = -1;
            actualExecutionTime = -1;
        }

        public Query getQuery() {
            return query;
        }

        @Override
        public IQueryContext getQueryContext() {
            return queryContext;
        }

        public String[] getScopedTo() {
            return scopedTo;
        }

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public long getActualExecutionTime() {
            return actualExecutionTime;
        }

        @Override
        public void setActualExecutionTime(long actualExecutionTime) {
            this.actualExecutionTime = actualExecutionTime;
        }


        /**
         * Times out the execution with prejudice and cancels the query execution
         */
        @Override
        public void hardTimeout() {
            if (!hardTimedOut) {
                hardTimedOut = true;
                cancel();
            }
        }


        /**
         * Marks the query as actively aborted and cancels the query execution
         */
        @Override
        public void activeAbort() {
            if (!activeAbort) {
                activeAbort = true;
                cancel();
            }
        }


        @Override
        public boolean hasBeenWarned()
        {
            return hasBeenWarned;
        }


        /**
         * Returns a flag indicating that execution has been cancelled right now due to hard timeout, user timeout, active abort, or reset
         */
        @Override
        public boolean isCancelled() {
            return reset || userTimedOut || hardTimedOut || activeAbort;
        }

        /**
         * @return flag indicating that execution was hard timed out
         */
        @Override
        public boolean isHardTimedOut() {
            return hardTimedOut;
        }

        @Override
        public boolean isActiveAborted() {
            return activeAbort;
        }


        /**
         * @return true if the query was told to reset
         */
        @Override
        public boolean isReset() {
            return reset;
        }


        /**
         * @return true if the query was timed out by the user
         */
        @Override
        public boolean isUserTimedOut() {
            return userTimedOut;
        }


        @Override
        public void longExecutionWarn() {
            hasBeenWarned = true;
        }


        @Override
        public void earlyReset()
        {
            synchronized(previousLock)
            {
                // Only queries outside the snapshot hold an overtaking slot. reset() returns true
                // only for the first reset, so the slot is given back at most once through this
                // path.
                if (previousQueries != null && !previousQueries.contains(id))
                {
                    if (reset()) {
                        // give back the overtaking slot held by this query
                        parallelPassingQueries--;
                        previousLock.notify();
                    }
                }
            }
        }


        /**
         * Resets the query
         */
        @Override
        public boolean reset() {
            // The unsynchronized flag check is repeated under the operation's monitor, so only one
            // caller records the reset start time and cancels.
            if (!reset) {
                synchronized(this){
                    if (reset) {
                        // somehow we hit race condition. Guard against duplicate resetting
                        return false;
                    }
                    startResetTime = System.currentTimeMillis();
                    reset = true;

                    final boolean cancelled = cancel();

                    if (cancelled && jenaQueryMonitor.log.isDebugEnabled())
                    {
                        jenaQueryMonitor.log.debug(new StringBuilder("Resetting query ").append(id.getUuidValue()).append(" after ").
                                append((System.currentTimeMillis() - startTime)).append("ms of attempted execution time").toString());
                    }
                }
                // True even when cancel() found no execution yet; setQueryExecution cancels that
                // execution as soon as it is attached.
                return true;
            }
            return false;
        }

        /**
         * Actually store the query execution after the query is finally in execution. If the query was already
         * cancelled, the execution is cancelled right away.
         *
         * @param qe the jena query execution instance
         * @param abortHandler the abort handler connected to this particular execution for a local abort
         */
        @Override
        public void setQueryExecution(QueryExecution qe, IAbortHandler abortHandler) {
            queryExecution = qe;
            this.abortHandler = abortHandler;
            // Flags may have been set before any execution existed, when cancel() returns false.
            // Checking them here cancels such a query right away.
            if (reset || hardTimedOut || activeAbort || userTimedOut) {
                cancel();
            }
        }


        public void userTimeout() {
            if (!userTimedOut) {
                userTimedOut = true;
                cancel();
            }
        }
    }
    private static final boolean DETAILED_TRACING = false;
    private static final long THRESHOLD_TO_WARN_FOR_SLOW_RESET = 2000;
    // the full set of queries still executing
    private final Map<UUID, QueryOperation> queries = new HashMap<UUID, QueryOperation>();

    // lock for synchronized access to previous queries and the parallel passed queries semaphore
    final Object previousLock = new Object();
    // the set of queries which have started but have not passed the write queue
    Set<UUID> previousQueries = null;

    // the lock obtained for a thread to start an index operation - needed to prevent new queries
    // from starting while waiting for an index operation to start
    private final Object queryStartLock = new Object();

    // A semaphore to track the number of queries which started before the index query but have not yet completed
    private Semaphore indexSemaphore = new Semaphore(0, true);

    // the number of queries that have passed the write lock assuming write preference after an index operation has been queued but
    // before the old queries must finish
    int parallelPassingQueries = 0;
    // Consists of the long running queries as they are submitted
    private Set<UUID> longRunningQueries = new HashSet<UUID>();

    // the name of this index operation
    private final String name;
    private int numberOfTotalPermittedQueries;

    // main query monitor
    final JenaQueryMonitor jenaQueryMonitor;
    private final DecimalFormat decimalFormat;
    // the stats collected for this index
    private final IIntegralRangeCounter permittedQueriesCounter;
    private final IIntegralRangeCounter passingParallelQueriesCounter;
    final IIntegralRangeCounter queryResetWaitCounter;

    /**
     * Volatile because the flag is written and read by different threads without a lock.
     */
    private volatile boolean abortAllQueries = false;

    /**
     * Construct a new index query monitor with the given name. The specific operation counters are initialized
     * and queries and their results are tracked.
     *
     * @param name the name of this index monitor
     */
    public JenaIndexQueryMonitor(int indexNumber, String name, JenaQueryMonitor jenaQueryMonitor) {
        // This monitor only works on vanilla TDB; any other binding fails fast at construction.
        if (!JenaRdfService.inVanillaTdb()) {
            throw new RuntimeException("Binding error. The simplified jena query monitor should be used");
        }
        // A missing name defaults to the index number, for example "Index 3". The name also keys
        // the three counters created below.
        if (name == null) {
            name = "Index " + indexNumber;
        }
        this.name = name;
        this.jenaQueryMonitor = jenaQueryMonitor;
        decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(3);

        permittedQueriesCounter = this.jenaQueryMonitor.counterService.createIntegralRangeCounter("Jena RDF Query Statistics 2", this.name, "Overtaking queries per index request");
        passingParallelQueriesCounter = this.jenaQueryMonitor.counterService.createIntegralRangeCounter("Jena RDF Query Statistics 2", this.name, "Parallel overtaking queries");
        queryResetWaitCounter = this.jenaQueryMonitor.counterService.createIntegralRangeCounter("Jena RDF Query Statistics 2", this.name, "Query Abort Time (ms)");

    }


    /**
     * @param queryId the UUID of a long running query
     */
    public void addLongRunningQuery(UUID queryId) {
        synchronized(longRunningQueries) {
            longRunningQueries.add(queryId);
        }
    }

    /**
     * @return a copy of the long running queries tracked by this monitor
     */
    @Override
    public UUID[] getLongRunningQueries() {
        synchronized (longRunningQueries) {
            // Returns a new array taken under the set's lock, so callers can iterate it while
            // queries are added or removed.
            return longRunningQueries.toArray(new UUID[longRunningQueries.size()]);
        }
    }


    /**
     * Enables (or re-enables) aborts.
     */
    @Override
    public void enableAborts() {
        abortAllQueries = true;
    }

    /**
     * Disables aborts.
     */
    @Override
    public void disableAborts()
    {
        abortAllQueries = false;
    }

    /**
     * @return whether aborts are enabled
     */
    @Override
    public boolean isAbortEnabled() {
        return abortAllQueries;
    }

    public String getName() {
        return name;
    }

    public Map<UUID, QueryOperation> getQueries() {
        return queries;
    }

    /**
     * Each run of whitespace is reduced to its first character, and leading whitespace is dropped.
     * For example "SELECT  \n ?x" becomes "SELECT ?x".
     */
    private String normalizeOn(String q, StringBuilder b) {
        boolean prevSpace = true;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);

            if (Character.isWhitespace(c)) {
                if (!prevSpace) {
                    b.append(c);
                    prevSpace = true;
                }
                continue;
            }

            b.append(c);
            prevSpace = false;
        }

        return b.toString().trim();
    }

    /**
     * Produces an occasional warning in the appropriate log.
     *
     * NOTE: The warning level is expected to be passed to this method as the warnings are currently not specific.
     *
     * @param messageLevel level of the error
     * @param queryId the query UUID
     * @param queryOperation the query operation
     * @param timeOutValue time OutValue
     */
    public void produceDynamicMessage(DynamicLevel messageLevel, UUID queryId, QueryOperation queryOperation, double timeOutValue)
    {
        final String queryIdString = queryId.getUuidValue();
        // The timeout value is in milliseconds and is printed in seconds with up to three
        // decimals, for example 2500 gives "2.5".
        String timeOutValueString = decimalFormat.format(timeOutValue/1000);

        StringBuilder b = new StringBuilder();
        b.append("\n");

        // The builder already starts with a newline. The caller reads the builder directly, so
        // that newline stays in the message.
        normalizeOn(queryOperation.getQuery().serialize(), b);
        String queryAsString = b.toString();

        String scopedToAsString = null;
        String[] scopedTo = queryOperation.getScopedTo();
        // A null or empty scope selects the message variants that have no scope argument.
        if (scopedTo != null && scopedTo.length > 0) {
            b = new StringBuilder();
            for (int i = 0; i < scopedTo.length; i++) {
                b.append("\n          ").append(scopedTo[i]);
            }
            scopedToAsString = b.toString();
        }

        IQueryContext queryContext = queryOperation.getQueryContext();
        // A null context ID array is reported as zero user contexts.
        String numberOfUserContextsAsString = queryContext.getContextIDs() == null ? "0" :
            String.valueOf(queryContext.getContextIDs().length);

        if (scopedToAsString == null) {
            switch (messageLevel) {
            case USER_TIME_OUT:
                jenaQueryMonitor.log.warn(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorWarningThreshold21"), //$NON-NLS-1$
                        queryIdString, new Object[] { timeOutValueString, queryAsString, numberOfUserContextsAsString }));
                break;
            case THRESHOLD_WARNING:
                jenaQueryMonitor.log.warn(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorWarningThreshold11"), //$NON-NLS-1$
                        queryIdString, new Object[] { timeOutValueString, queryAsString, numberOfUserContextsAsString }));
                break;
            case HARD_TIME_OUT:
                jenaQueryMonitor.log.error(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorErrorThreshold11"), //$NON-NLS-1$
                        queryIdString, new Object[] { timeOutValueString, queryAsString, numberOfUserContextsAsString }));
                break;
            case DEBUG:
                jenaQueryMonitor.log.debug(String.format(
                        "Query %1$s finished in %2$s seconds. It has %4$s user contexts: %3$s", //$NON-NLS-1$
                        queryIdString, timeOutValueString, queryAsString, numberOfUserContextsAsString));
                break;
            default:
                break;
            }
        } else {
            switch (messageLevel) {
            case USER_TIME_OUT:
                jenaQueryMonitor.log.warn(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorWarningThreshold22"), //$NON-NLS-1$
                        queryIdString, new Object[] { timeOutValueString, queryAsString, scopedToAsString, numberOfUserContextsAsString }));
                break;
            case THRESHOLD_WARNING:
                jenaQueryMonitor.log.warn(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorWarningThreshold12"), //$NON-NLS-1$
                        queryIdString, new Object[] { timeOutValueString, queryAsString, scopedToAsString, numberOfUserContextsAsString }));
                break;
            case HARD_TIME_OUT:
                jenaQueryMonitor.log.error(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorErrorThreshold12"), //$NON-NLS-1$
                        queryIdString, new Object[] { timeOutValueString, queryAsString, scopedToAsString, numberOfUserContextsAsString }));
                break;
            case DEBUG:
                jenaQueryMonitor.log.debug(String.format(
                        "Query %1$s finished in %2$s seconds. It is scoped to %4$s and has %5$s user contexts: %3$s", //$NON-NLS-1$
                        queryIdString, timeOutValueString, queryAsString, scopedToAsString, numberOfUserContextsAsString));
                break;
            default:
                break;
            }
        }
    }

    private void produceEndMessage(EndMessageLevel messageLevel, UUID queryId, long waitTime, long execTime, int numberOfResults) {
        final String queryIdString = queryId.getUuidValue();
        switch (messageLevel) {
        case WARNING:
            // An execution time below zero means it was never set (it starts at -1), so the
            // message variant with only the wait time is used.
            if (execTime >= 0) {
                jenaQueryMonitor.log.warn(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorWarningThreshold32"), //$NON-NLS-1$
                        queryIdString, new Object[] { waitTime, execTime, numberOfResults }));
            } else {
                jenaQueryMonitor.log.warn(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorWarningThreshold31"), //$NON-NLS-1$
                        queryIdString, new Object[] { waitTime }));
            }
            break;
        case ERROR:
            if (execTime >= 0) {
                jenaQueryMonitor.log.error(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorErrorThreshold22"), //$NON-NLS-1$
                        queryIdString, new Object[] { waitTime, execTime, numberOfResults }));
            } else {
                jenaQueryMonitor.log.error(NLS.bind(Messages.getServerString("JenaQueryMonitor.QueryMonitorErrorThreshold21"), //$NON-NLS-1$
                        queryIdString, new Object[] { waitTime }));
            }
            break;
        case DEBUG:
            jenaQueryMonitor.log.debug(String.format("Query %1$s had a wait time of %2$s ms and produced %3$s results ", //$NON-NLS-1$
                    queryId, waitTime, numberOfResults));
            break;
        default:
            break;
        }
    }

    /**
     * @param queryId the UUID of a long running query which has finished
     */
    public void removeLongRunningQuery(UUID queryId) {
        synchronized(longRunningQueries) {
            longRunningQueries.remove(queryId);
        }
    }

    /**
     * Resets all queries when advanced locking is on, sets the number of parallel passed queries back to zero
     */
    @Override
    public void resetQueries() {
        // Each query is reset outside previousLock, and each takes only its own monitor while
        // queries is held.
        if (jenaQueryMonitor.advancedLocking) {
            synchronized(queries) {
                for (Map.Entry<UUID, QueryOperation> entry : queries.entrySet()) {
                    QueryOperation qo = entry.getValue();
                    qo.reset();
                }
            }
        }

        synchronized(previousLock) {
            parallelPassingQueries = 0;
            // notifyAll wakes every query waiting in startQuery. They re-check, see
            // previousQueries as null and proceed without taking a slot.
            previousLock.notifyAll();
            previousQueries = null;
        }
    }

    /**
     * Start monitoring for a start of index operation
     * <p>
     * Signal that we are about to start an index operation and track queries which are currently running. This
     * method waits until those queries have finished.
     * </p>
     * @return the WRITE lock object
     */
    @Override
    public Object startIndexOperation() {
        int size;
        // Lock order is previousLock, then queries. startQuery, stopQueryOperation and
        // resetQueries never take previousLock while holding queries.
        synchronized (previousLock) {
            // A set left from an earlier index operation that was never reset is replaced by an
            // empty set, so this operation does not wait at all.
            if (previousQueries != null) {
                if (!previousQueries.isEmpty()) {
                    jenaQueryMonitor.log.error(Messages.getServerString("JenaQueryMonitor.HistoryPreviousQuerySetNotEmpty"), new RuntimeException()); //$NON-NLS-1$
                }
                previousQueries = Collections.emptySet();
                size = 0;
            } else {
                synchronized(queries) {
                    previousQueries = new HashSet<UUID>(queries.size());
                    // Without advanced locking the snapshot stays empty, so the index operation
                    // never waits and stopQueryOperation releases no permits.
                    if (jenaQueryMonitor.advancedLocking) {
                        for (Map.Entry<UUID, QueryOperation> query : queries.entrySet()) {
                            previousQueries.add(query.getKey());
                        }
                    }
                    // Force the old semaphore to become invalid and be garbage collected
                    size = previousQueries.size();
                    // A fresh zero-permit semaphore is made only when there is something to wait
                    // for, so permits left from an earlier operation cannot satisfy this wait.
                    if (size != 0) {
                        indexSemaphore = new Semaphore(0, true);
                    }
                }
            }
        }

        if (size != 0) {
            final long start = System.currentTimeMillis();
            if (jenaQueryMonitor.log.isDebugEnabled()) {
                jenaQueryMonitor.log.debug(new StringBuilder("Index operation waiting for ").
                        append(size).append(" previous queries to finish").toString());
            }
            try {
                // Each previous query releases one permit in stopQueryOperation. With 3 running
                // queries this blocks until all 3 have stopped. On interrupt no permits are taken
                // and the operation goes on without waiting further.
                indexSemaphore.acquire(size);
            } catch( InterruptedException e ) {
                // OK
            }
            if (jenaQueryMonitor.log.isDebugEnabled()) {
                jenaQueryMonitor.log.debug(new StringBuilder("Index operation waited for ").
                        append(System.currentTimeMillis() - start).append("ms before obtaining the WRITE lock").toString());
            }
        }

        // waitUntilWriteLockIsSet synchronizes on this same object, so it blocks only while
        // another thread holds its monitor.
        return queryStartLock;
    }


    /**
     * Start a query thread and check its legality
     *
     * @param qo query operation
     */
    public void startQuery(QueryOperation qo) {
        // wait until the query may overtake the pending index operation
        synchronized (previousLock) {
            // An index operation is pending while previousQueries is non-null. A query not in that
            // snapshot may overtake it only while fewer than maxNumberOfParallelOvertakingQueries
            // overtakers run; a negative limit never blocks. With a limit of 2 and two overtakers
            // running, a third waits until stopQueryOperation frees a slot or resetQueries sets
            // previousQueries to null.
            boolean shouldWait = (jenaQueryMonitor.maxNumberOfParallelOvertakingQueries >= 0) && previousQueries != null
                    && !previousQueries.contains(qo.id)
                    && parallelPassingQueries >= jenaQueryMonitor.maxNumberOfParallelOvertakingQueries
                    && !qo.isCancelled();
            while (shouldWait) {
                try {
                    // The timed wait re-checks every 500 ms because cancelling a query sets its
                    // flags without notifying this lock; an interrupt only triggers an early
                    // re-check.
                    previousLock.wait(500);
                } catch (InterruptedException e) {
                    // OK
                }
                shouldWait = (jenaQueryMonitor.maxNumberOfParallelOvertakingQueries >= 0) && previousQueries != null
                        && !previousQueries.contains(qo.id)
                        && parallelPassingQueries >= jenaQueryMonitor.maxNumberOfParallelOvertakingQueries
                        && !qo.isCancelled();
            }
            // The slot is taken only by an overtaking query that is still live. stopQueryOperation
            // and earlyReset give it back and notify one waiter.
            if (previousQueries != null && !previousQueries.contains(qo.id) && !qo.isCancelled()) {
                parallelPassingQueries++;
                jenaQueryMonitor.counterService.updateIntegralRangeCounter(passingParallelQueriesCounter, parallelPassingQueries);
            }
        }
    }

    @Override
    public IQueryOperation startQueryOperation(UUID id, Query query, IQueryContext queryContext, String[] contextURLs)
    {
        final QueryOperation queryOperation = new QueryOperation(id, query, queryContext, contextURLs);
        synchronized(queries) {
            queries.put(id, queryOperation);
        }
        return queryOperation;
    }


    /**
     * Stop index operation by recording the number of permitted queries and clearing the count
     */
    @Override
    public void stopIndexOperation() {
        // Records how many queries overtook this index operation, then starts the count again at
        // zero for the next operation.
        jenaQueryMonitor.counterService.updateIntegralRangeCounter(permittedQueriesCounter, numberOfTotalPermittedQueries);
        numberOfTotalPermittedQueries = 0;
    }


    /**
     * Decrement the parallel query count or semaphore count depending on the nature of the query and whether or not it passed the write lock
     *
     * @param id id of query being stopped
     *
     * @param numberOfResults
     */
    @Override
    public void stopQueryOperation(UUID id, int numberOfResults) {
        final QueryOperation qo;
        // remove from queries and from the long-running queries, if it's there
        synchronized(queries) {
            qo = queries.remove(id);
            removeLongRunningQuery(id);
        }
        // release the overtaking slot or the index semaphore held by this query
        synchronized (previousLock) {
            // previousQueries.remove returns false for a query that started after the snapshot and
            // so overtook the index operation. Such a query gives back its slot; a query from the
            // snapshot releases one index permit instead.
            if (previousQueries != null) {
                if (!previousQueries.remove(id)) {
                    if (jenaQueryMonitor.advancedLocking) {
                        if (jenaQueryMonitor.log.isDebugEnabled()) {
                            jenaQueryMonitor.log.debug(new StringBuilder("Query ").append(id.getUuidValue()).
                                    append(" passed write lock and took ").
                                    append((System.currentTimeMillis() - qo.getStartTime())).append("ms").toString());
                        }
                        numberOfTotalPermittedQueries++;
                        parallelPassingQueries--;
                        // notify wakes a single query waiting in startQuery, matching the single
                        // slot freed here.
                        previousLock.notify();
                    }
                } else if (jenaQueryMonitor.advancedLocking) {
                    if (jenaQueryMonitor.log.isDebugEnabled()) {
                        jenaQueryMonitor.log.debug(new StringBuilder("Query ").append(id.getUuidValue()).
                                append(" was a previous query and took  ").
                                append((System.currentTimeMillis() - qo.getStartTime())).append("ms").toString());
                    }
                    indexSemaphore.release();
                }
            }

        }

        // all cases have been handled, so log that the query has finished. A hard timeout logs an error,
        // a long run logs a warning, otherwise debug (if enabled). Warned or user timed out queries log a warning.
        if (!qo.hasBeenWarned() && !qo.isUserTimedOut()) {
            if (qo.isHardTimedOut()) {
                produceEndMessage(EndMessageLevel.ERROR, id, qo.getQueryContext().getWaitTime(), qo.getActualExecutionTime(), numberOfResults);
            } else if ((jenaQueryMonitor.warningTimeout >= 0) && qo.getActualExecutionTime() >= jenaQueryMonitor.warningTimeout) {
                produceDynamicMessage(DynamicLevel.THRESHOLD_WARNING, id, qo, jenaQueryMonitor.warningTimeout);
                produceEndMessage(EndMessageLevel.WARNING, id, qo.getQueryContext().getWaitTime(), qo.getActualExecutionTime(), numberOfResults);
            } else if (jenaQueryMonitor.log.isDebugEnabled()) {
                produceDynamicMessage(DynamicLevel.DEBUG, id, qo, jenaQueryMonitor.warningTimeout);
                produceEndMessage(EndMessageLevel.DEBUG, id, qo.getQueryContext().getWaitTime(), qo.getActualExecutionTime(), numberOfResults);
            }
        } else {
            produceEndMessage(EndMessageLevel.WARNING, id, qo.getQueryContext().getWaitTime(), qo.getActualExecutionTime(), numberOfResults);
        }
    }

    /**
     * If called, the waiting thread will stall until the index operation WRITE lock has been acquired
     */
    @Override
    public void waitUntilWriteLockIsSet() {
        // The empty block only blocks while another thread holds the queryStartLock monitor;
        // otherwise it returns at once.
        synchronized(queryStartLock) {
            // do nothing
        }
    }


    @Override
    public void startQuery(IQueryOperation qo)
    {
    }

    @Override
    public IJenaQueryMonitor getJenaQueryMonitor()
    {
        return jenaQueryMonitor;
    }

}
