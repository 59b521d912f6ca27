/*
 * Serves an RDF store kept in a TDB directory, with an optional Lucene full-text index beside it,
 * for SPARQL queries, named-graph reads and writes, backup, compaction and metrics. A fair
 * read-write master lock guards all access. Online operations (read, read-only, write) take its
 * read side and fail once the provider is closed, while offline operations (open, close, compact,
 * suspension) take its write side and wait for every online operation to finish. Each begin method
 * opens a Dataset, starts a TDB transaction and parks it in a thread-local that later calls fetch,
 * so the matching end method must run on the same thread. A timer-driven collector reports graph
 * counts, and a heap-threshold notification or a backlog of pending writebacks suspends the
 * dataset by briefly taking the offline lock and flushing the store.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerRegistry;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryEngineRegistry;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionRegistry;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.sparql.util.Symbol;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.index.TupleIndex;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.setup.SystemParams;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.store.StorageConfig;
import com.hp.hpl.jena.tdb.sys.SetupTDB;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.hp.hpl.jena.tdb.transaction.TransactionManager;
import com.ibm.team.jis.lqe.acp.IAcpChallengePolicy;
import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.dataset.DatasetMetrics;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.DatasetUtil;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.IGraphStoreProvider;
import com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder;
import com.ibm.team.jis.lqe.dataset.IQueryProvider;
import com.ibm.team.jis.lqe.dataset.NamedModel;
import com.ibm.team.jis.lqe.dataset.NamedModelDelete;
import com.ibm.team.jis.lqe.dataset.NamedModelReplace;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.dataset.QueryProviderException;
import com.ibm.team.jis.lqe.dataset.lucene.LQEAnalyzer;
import com.ibm.team.jis.lqe.dataset.lucene.LuceneIndexBuilder;
import com.ibm.team.jis.lqe.dataset.lucene.LuceneSearchFunctionEval;
import com.ibm.team.jis.lqe.dataset.lucene.LuceneUtil;
import com.ibm.team.jis.lqe.dataset.query.QueryExchange;
import com.ibm.team.jis.lqe.dataset.query.QueryExecutionWrapper;
import com.ibm.team.jis.lqe.espresso.common.IFTSVocabulary;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.Generic;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.LockFile;
import com.ibm.team.jis.lqe.util.ModelUtil;
import com.ibm.team.jis.lqe.util.RunningStat;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.lucene.search.BooleanQuery;

/**
 * TdbDatasetProvider is an implementation of <code>IDatasetProvider</code>
 * backed by Tdb and Lucene.
 *
 */
public class TdbDatasetProvider implements IConfigPropertyListener, IDatasetProvider, IQueryProvider, IGraphStoreProvider, NotificationListener {

    /**
     * Symbol to expose the node table for use by custom property functions
     */
    public static final Symbol symNodeTable = Symbol.create("x-lqe-sym:nodeTable");

    /**
     * Name of the lock file kept inside the TDB directory; lockTdbLocation treats an existing file
     * at open time as a sign that the previous run ended without releasing it, which is why backup
     * deletes it from the copy.
     */
    private static final String LOCK_FILE_NAME = "lqe.lock";
    private static Log _log = LogFactory.getLog(TdbDatasetProvider.class);

    /**
     * Applies one runtime setting per recognised key and ignores other keys; each value is cast to
     * a fixed boxed type (Integer, Long or Float), so a value of any other type fails here with a
     * ClassCastException.
     */
    @Override
    public void configPropertyChanged(String key, Object value) {
        if ("lqe.metrics.graphCountPeriod".equals(key)) {
            // restart the timer so the new period takes effect
            synchronized (_metricsTimerLock) {
                // Stopping first lets the old collector flush a final metric; the restarted timer
                // re-reads its period from fConfig rather than from value.
                stopMetricTimer();
                startMetricTimer();
            }
        } else if ("lqe.fts.maxClauses".equals(key)) {
            // The clause limit is static in Lucene, so this changes it for every BooleanQuery in
            // the JVM, not only for this provider.
            BooleanQuery.setMaxClauseCount((Integer) value);
        } else if ("lqe.tdb.maxPendingWritebacks".equals(key)) {
            _maxPendingWritebacks = (Long) value;
        } else if ("lqe.tdb.suspendTimeoutSeconds".equals(key)) {
            _suspendTimeoutSeconds = (Long) value;
        } else if ("lqe.tdb.heapUsageThreshold".equals(key)) {
            _heapUsageThreshold = (Float) value;
            // The field is always updated, but the pool threshold is only pushed while open and
            // when a tenured pool was found.
            if (isOpen() && _memPool != null) {
                DatasetUtil.setHeapUsageThreshold(_memPool, _heapUsageThreshold);
            }
        }
    }

    /**
     * Metrics collector runs periodically and reports the graph count, update count,
     * query counts and transaction state to the metrics store.
     *
     */
    protected final class MetricsCollector extends TimerTask {
        /**
         * Running total of named graphs: seeded by one full count on the first successful update()
         * and then adjusted by the deltas that updateNamedModels passes in; writeMetric marks
         * unsent changes, initialized records that the seed count succeeded, and finalized stops
         * all further work once close has run.
         */
        private volatile long graphCount = 0;
        private volatile long updateCount = 0;
        private volatile boolean writeMetric = true;
        private volatile boolean initialized = false;
        private volatile boolean finalized = false;

        public MetricsCollector() {
            super();
        }

        /**
         * Forces an update() first, so reading the count may also open a read transaction and send
         * a pending metric.
         */
        public synchronized long getGraphCount() {
            return (update());
        }

        /**
         * Calculate periodic metrics. Run synchronously.
         */
        @Override
        public void run() {
            update();
        }

        /**
         * Sends one final update, and sets finalized in finally so the collector is retired even
         * if that update throws.
         */
        public synchronized void close() {
            try {
                update();
            } finally {
                finalized = true;
            }
        }

        /**
         * deltaGraphs may be negative. For example, deleting an existing graph and then writing it
         * again in one update gives deltaGraphs 0 and deltaUpdates 1; the count stays the same but
         * a metric is still marked for sending. A batch with no updates leaves both totals
         * untouched.
         */
        public synchronized void update(long deltaGraphs, long deltaUpdates) {
            //only mark the metric as dirty when something was actually updated
            if (deltaUpdates > 0) {

                graphCount += deltaGraphs;
                updateCount += deltaUpdates;
                writeMetric = true;
            }
        }

        /**
         * Returns the cached total without any store access when the collector is retired or the
         * provider is closed; otherwise refreshes the transaction snapshot, seeds the count if
         * needed, and sends a metric only when something changed.
         */
        protected synchronized long update() {

            long count = 0;
            boolean alreadyClosed = finalized;
            boolean isOpen = isOpen();

            if (!alreadyClosed && isOpen) {

                // Refreshes _lastKnownTxnState so the metric written below carries a current
                // snapshot.
                getTxnState();

                //if we haven't counted the graphs yet, do it:
                if (!initialized) {
                    try {
                        // Takes a full read op, so this blocks while an offline op holds or waits
                        // for the master lock; size() on the TDB dataset graph counts its named
                        // graphs.
                        beginReadOp();
                        count = getThreadDatasetGraph().size();
                        graphCount += count;
                        initialized = true;
                        writeMetric = true;
                        if (_log.isDebugEnabled()) _log.debug("Initial graph count: " + graphCount);
                    } catch (Exception e) {
                        //if this fails, try again on the next run:
                        if (_log.isDebugEnabled()) _log.debug("Error initializing graph count. Will retry.", e);
                    } finally {
                        // endReadOp catches and logs every failure, so calling it after a failed
                        // beginReadOp only produces debug log output.
                        endReadOp();
                    }
                }

                if (writeMetric) {
                    try {
                        writeGraphUpdateMetrics(
                                new GraphUpdateMetrics(System.currentTimeMillis(), updateCount, graphCount,
                                        QueryExchange.getQueryCount(), QueryExchange.getQueryFailureCount(),
                                        _lastKnownTxnState.get()));

                        if (_log.isDebugEnabled()) {
                            _log.debug(MessageFormat.format("Graph Updates={0} Count={1}", updateCount, graphCount));
                        }
                    } catch (Exception e) {
                        if (_log.isDebugEnabled()) {
                            _log.debug("Error reporting graph count metrics.", e);
                        }
                    } finally {
                        // Cleared even when sending failed, so a lost metric is not resent until a
                        // later update marks it again.
                        writeMetric = false;
                    }
                }

                return (graphCount);
            }

            return (graphCount);
        }
    }

    /**
     * Read side = online operations, write side = offline operations. Because the lock is fair, a
     * thread waiting for the write side makes later readers queue behind it, so an offline request
     * cannot be starved by a steady stream of queries.
     */
    private final ReadWriteLock _masterLock = new ReentrantReadWriteLock(true); //fair
    /**
     * Taken by beginWriteOp and beginReadOnlyOp but not by beginReadOp, so writes run one at a
     * time and a backup excludes writers while ordinary queries carry on.
     */
    private final ReentrantLock _readOnlyLock = new ReentrantLock(true); //fair

    /**
     * Holds the Dataset of the current thread's open transaction; setThreadDataset refuses a
     * second one, so begin methods cannot be nested on one thread.
     */
    private final ThreadLocal<Dataset> _threadDataset = new ThreadLocal<Dataset>();
    /**
     * Timing statistics started and stopped around lock waits, transactions, commits, the
     * graph-update loop and queries; resetDatasetMetrics clears them and getDatasetMetrics reads
     * means, deviations and sample sizes from them.
     */
    private final RunningStat fReadWaitTimeStat = new RunningStat();
    private final RunningStat fReadTimeStat = new RunningStat();
    private final RunningStat fWriteWaitTimeStat = new RunningStat();
    private final RunningStat fWriteTimeStat = new RunningStat();
    private final RunningStat fTdbSyncTimeStat = new RunningStat();
    private final RunningStat fGraphProcessingTimeStat = new RunningStat();
    private final RunningStat fQueryWaitTimeStat = new RunningStat();
    private final RunningStat fQueryTimeStat = new RunningStat();

    /**
     * Tenured memory pool found by DatasetUtil; may be null, which the constructor rejects only
     * when heap suspension is enabled.
     */
    protected final MemoryPoolMXBean _memPool;
    private final String fDirectory;
    private final String fLuceneLocation;
    /**
     * True exactly when a Lucene location was given; when false, fLuceneIndexer is null and every
     * Lucene call below is guarded by this flag.
     */
    private final boolean fLuceneEnabled;
    private final Locale _locale;
    private final boolean _expandUmlaut;
    /**
     * The default registry stays empty, while the FTS registry gains the text-match property
     * function only when Lucene is enabled; _execute picks one per query.
     */
    private final PropertyFunctionRegistry fDefaultPFunctionRegistry;
    private final PropertyFunctionRegistry fFtsPFunctionRegistry;
    private final ILuceneIndexBuilder fLuceneIndexer;
    private final IMetricsStore fStringMetricsStore;
    private final LockFile fLocationLock;
    private final Configuration fConfig;
    private final IHttpContextFactory fHttpContextFactory;
    private final IAcpChallengePolicy fAcpChallengePolicy;
    protected final boolean _heapSuspensionEnabled;

    /**
     * Flipped only while the offline lock is held, so an online operation that sees it true after
     * taking the read lock keeps a usable store until it ends.
     */
    protected final AtomicBoolean _isOpen = new AtomicBoolean(false);
    /**
     * _suspensionPending lets only one suspension run at a time; the counters are copied into
     * every TdbTxnState snapshot and from there into metrics.
     */
    protected final AtomicBoolean _suspensionPending = new AtomicBoolean(false);
    protected final AtomicLong _suspensionCompletions = new AtomicLong(0);
    protected final AtomicLong _suspensionTimeouts = new AtomicLong(0);
    protected final AtomicLong _suspensionErrors = new AtomicLong(0);
    protected final AtomicLong _heapSuspensions = new AtomicLong(0);
    protected final AtomicLong _stackSuspensions = new AtomicLong(0);
    /**
     * Last snapshot built by getTxnState; null before the first open, in which case
     * getDatasetMetrics uses an empty state.
     */
    protected final AtomicReference<TdbTxnState> _lastKnownTxnState = new AtomicReference<TdbTxnState>();

    /**
     * Set by openDataset; getTxnState returns null while it is still null.
     */
    protected StoreConnection _storeConn;
    /**
     * Volatile because configPropertyChanged writes these while writer threads and the suspension
     * path read them without a lock.
     */
    protected volatile long _maxPendingWritebacks;
    protected volatile long _suspendTimeoutSeconds;
    protected volatile float _heapUsageThreshold;

    /**
     * Guards starting and stopping of the timer; _metricsTimer stays null until the first start,
     * and the collector reference starts with an instance so updateNamedModels and
     * getDatasetMetrics always find one, even before open.
     */
    protected Object _metricsTimerLock = new Object();
    protected Timer _metricsTimer = null;
    protected AtomicReference<MetricsCollector> _metricsCollector = new AtomicReference<MetricsCollector>(new MetricsCollector());

    /**
     * Configures the TDB transaction manager queue batch size and replaces the
     * registered DESCRIBE handlers with the filtered bnode closure handler.
     */
    static {
        // Runs once when the class loads, and both settings are JVM-wide, so they affect every TDB
        // dataset and DESCRIBE query in the process, not just this provider.
        TransactionManager.QueueBatchSize = 0;

        DescribeHandlerRegistry registry = DescribeHandlerRegistry.get();
        // Clearing first removes the registered DESCRIBE handlers so that only the filtered
        // closure handler added next takes part.
        registry.clear();
        registry.add(new FilteredDescribeBNodeClosureFactory());
    }

    /**
     * Builds the provider without opening it; open() must be called before any operation. It has
     * global side effects: it sets the TDB union-default-graph flag and the Lucene clause limit,
     * and it registers this instance for heap notifications when heap suspension is enabled.
     */
    public TdbDatasetProvider(String location, String luceneLocation, Configuration config, IHttpContextFactory httpContextFactory, IAcpChallengePolicy acpChallengePolicy, IMetricsStore stringMetricsStore) {
        fConfig = config;
        fDirectory = location;
        if (_log.isDebugEnabled()) _log.debug("TDB Location: " + fDirectory);

        fLuceneLocation = luceneLocation;
        if (_log.isDebugEnabled()) _log.debug("Lucene Location: " + fLuceneLocation);

        fLuceneEnabled = (luceneLocation != null);
        if (_log.isDebugEnabled()) _log.debug("Lucene Enabled: " + fLuceneEnabled);

        fDefaultPFunctionRegistry = new PropertyFunctionRegistry();
        fFtsPFunctionRegistry = new PropertyFunctionRegistry();
        if (fLuceneEnabled) {
            // only enable FTS queries if lucene is enabled
            fFtsPFunctionRegistry.put(IFTSVocabulary.TEXT_MATCH_PROPERTY.getURI(), LuceneSearchFunctionEval.class);

            fLuceneIndexer = new LuceneIndexBuilder(fConfig, new File(fLuceneLocation));
        } else {
            fLuceneIndexer = null;
        }

        // The context class loader is switched to the system loader only while the global TDB
        // context is touched, and restored in finally so the caller's loader survives a failure.
        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            // With this flag the default graph of a query is the union of all named graphs.
            TDB.getContext().set(TDB.symUnionDefaultGraph, true);
        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }

        // lock file guarding the dataset location
        fLocationLock = new LockFile(new File(fDirectory, LOCK_FILE_NAME), "rws");

        // Read once; changing this setting later has no effect on an existing provider.
        _heapSuspensionEnabled = DatasetUtil.isHeapSuspensionEnabled(fConfig);

        fHttpContextFactory = httpContextFactory;
        fAcpChallengePolicy = acpChallengePolicy;
        fStringMetricsStore = stringMetricsStore;

        //Limit the number of clauses generated in BooleanQuery expansion:
        BooleanQuery.setMaxClauseCount(fConfig == null ? 1024 : fConfig.getInteger("lqe.fts.maxClauses", 1024));

        //Suspension settings, which may be changed at runtime:
        _maxPendingWritebacks = DatasetUtil.getMaxPendingWritebacks(fConfig);
        // These three are also updated at runtime by configPropertyChanged.
        _suspendTimeoutSeconds = DatasetUtil.getSuspendTimeout(fConfig);
        _heapUsageThreshold = DatasetUtil.getHeapUsageThreshold(fConfig);

        _memPool = DatasetUtil.getTenuredPool();

        if (_heapSuspensionEnabled) {
            // A heap-triggered suspension cannot work without a pool to watch, so construction
            // fails, listing the pools that were found to help diagnosis.
            if (_memPool == null) {
                JSONArray pools = new JSONArray();
                DatasetUtil.enumPools(pools);
                throw new IllegalStateException("Tenured pool not found. Unable to monitor heap usage. " + pools.toString());
            }

            DatasetUtil.setHeapUsageThreshold(_memPool, _heapUsageThreshold);
            // From here on handleNotification receives threshold events; finalize unregisters this
            // listener.
            DatasetUtil.registerMemoryNotificationListener(this);
        }

        _locale = LuceneUtil.getLocale(config);
        _expandUmlaut = LuceneUtil.expandUmlaut(config);
    }

    /**
     * Copies every value into a new object so the snapshot is consistent when printed, and stores
     * it, null before open included, as the last known state for the metrics.
     */
    public TdbTxnState getTxnState() {
        //If storeConn is null, the provider has not been opened yet and there is no state to report.
        //Note: copy state directly to new TdbTxnState object so that consistent snapshot may be printed:
        TdbTxnState txnState = _storeConn == null ?
                null :
                    new TdbTxnState(_storeConn.getTransMgrState(),
                            _suspensionPending.get(),
                            _suspensionCompletions.get(),
                            _suspensionTimeouts.get(),
                            _suspensionErrors.get(),
                            _heapSuspensions.get(),
                            _stackSuspensions.get());

        _lastKnownTxnState.set(txnState);

        return txnState;
    }

    /**
     * Reacts only to collection-threshold events while open; other notification types and events
     * after close are ignored. The suspension runs on the thread that delivered the notification.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {

        String notifType = notification.getType();

        // For example, with a threshold of 0.8, a garbage collection that leaves the tenured pool
        // above 80 percent full produces this event type.
        if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notifType) && isOpen()) {

            _heapSuspensions.incrementAndGet();

            // The memory details from the notification are attached so the written metric shows
            // the usage that triggered it.
            SuspensionMetric metric = new SuspensionMetric(Messages.getServerString("TdbDatasetProvider.heapUsageExceeded"));

            CompositeData cd = (CompositeData) notification.getUserData();
            MemoryNotificationInfo info = MemoryNotificationInfo.from(cd);
            metric.setMemoryNotificationInfo(info);

            this.suspendDataset(metric);
        }
    }

    /**
     * Called from endWriteOp once the pending-writeback backlog reaches the configured limit.
     */
    protected void handleQueuedCommitLimitExceeded() {
        _stackSuspensions.incrementAndGet();
        this.suspendDataset(new SuspensionMetric(Messages.getServerString("TdbDatasetProvider.writebackLimitExceeded")));
    }

    /**
     * Attempt to suspend the current DatasetProvider, either because
     * heap usage exceeded maximum level, or the transaction manager
     * queued too many writebacks. The suspension is run on the calling
     * thread; only one suspension may be pending at a time.
     *
     * @param metric - the suspension metric describes where the suspension
     * was triggered.
     */
    protected void suspendDataset(final SuspensionMetric metric) {
        // The Thread object is never started: run() is called directly below, so the body runs on
        // the calling thread and the caller blocks for up to the suspend timeout.
        Thread thread = new Thread("Dataset Suspender") {
            @Override
            public void run() {
                try {
                    // Only the caller that flips the flag from false to true proceeds; a
                    // concurrent trigger returns at once, although its heap or stack counter was
                    // already incremented.
                    if (!_suspensionPending.compareAndSet(false, true)) {
                        return; //another suspension is already pending
                    }

                    _log.warn(MessageFormat.format(Messages.getServerString("TdbDatasetProvider.suspendingDataset"), metric.getReason()));

                    metric.setMemoryPool(_memPool);
                    metric.setTxnState(getTxnState());

                    try {
                        metric.setStarted();

                        // Taking the fair write lock means every online operation in progress has
                        // ended, and new ones queue behind it, so no TDB transaction is active
                        // while the lock is held. A timeout of 30, for example, waits up to 30
                        // seconds.
                        if (beginOfflineOp(_suspendTimeoutSeconds, TimeUnit.SECONDS)) {
                            try {
                                metric.setSuspended();
                                _suspensionCompletions.incrementAndGet();
                                _log.warn(Messages.getServerString("TdbDatasetProvider.datasetSuspended"));

                                // Flushes the store connection while the offline lock keeps every
                                // transaction out.
                                _storeConn.flush();
                            } finally {
                                // Releases the offline lock even when flush throws; that exception
                                // then reaches the outer catch and is counted as an error.
                                endOfflineOp();
                            }
                        } else {
                            //couldn't obtain the offline lock before the timeout elapsed
                            _suspensionTimeouts.incrementAndGet();
                            metric.setTimeoutElapsed();

                            _log.error(Messages.getServerString("TdbDatasetProvider.datasetSuspensionTimeout"));
                        }

                    } finally {
                        try {
                            // The metric is written after both success and timeout, and a failure
                            // to write it is logged but never thrown. Clearing the pending flag
                            // last lets the next trigger start a new suspension.
                            writeSuspensionMetric(metric);
                        } catch (Throwable t) {
                            _log.error(Messages.getServerString("TdbDatasetProvider.errorWritingSuspensionMetric") + metric.toString(), t);
                        }

                        _suspensionPending.set(false);
                    }

                } catch (Throwable t) {
                    // Also catches the InterruptedException that a timed lock wait can throw; the
                    // error is counted and recorded on the metric, but the metric is not written
                    // again from here.
                    _suspensionErrors.incrementAndGet();
                    metric.setError(t.getMessage());

                    _log.error(Messages.getServerString("TdbDatasetProvider.datasetSuspensionError"), t);
                }
            }
        };

        thread.run();
    }

    /**
     * Runs only if the garbage collector finalizes this instance; it removes the memory listener
     * that the constructor may have registered.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        DatasetUtil.unregisterMemoryNotificationListener(this);
    }

    /**
     * Does nothing if the provider is already open. Otherwise it opens, in order, the Lucene
     * builder, the TDB store connection and location lock, then sets the open flag, takes a first
     * transaction snapshot and starts the metrics timer, all under the offline lock so no online
     * operation can start midway.
     */
    @Override
    public synchronized void open() throws DatasetProviderException {

        if (_log.isDebugEnabled()) _log.debug("Opening dataset provider");

        beginOfflineOp();
        try {
            if (isOpen()) return;

            if (_log.isDebugEnabled()) _log.debug("Provider: " + getProviderVersion());

            try {
                openLuceneIndexBuilder();
                openDataset();
                _isOpen.set(true);
                getTxnState(); //record an initial transaction state snapshot
                startMetricTimer();
            } catch (DatasetProviderException e) {
                // A DatasetProviderException is rethrown as it is, without calling close.
                throw e;
            } catch (Exception e) {
                // close() can run here because the offline write lock and the method monitor are
                // both reentrant; it does a full close only if the open flag was already set.
                close();
                throw (e instanceof DatasetProviderException) ? (DatasetProviderException) e : new DatasetProviderException(e);
            }
        } finally {
            endOfflineOp();
        }

        if (_log.isDebugEnabled()) _log.debug("Dataset provider is open");
    }

    /**
     * Each call makes a new daemon timer thread and a new collector. The collector runs
     * immediately (delay 0), so its first run performs the initial graph count. The period is in
     * milliseconds and must be positive, or Timer.schedule throws.
     */
    private void startMetricTimer() {
        synchronized (_metricsTimerLock) {
            if (_log.isDebugEnabled()) _log.debug("Starting metrics timer. period=" + DatasetUtil.getMetricsTimerPeriod(fConfig));

            _metricsTimer = new Timer("TdbDatasetProviderMetrics", true);

            long metricsTimerPeriod = DatasetUtil.getMetricsTimerPeriod(fConfig);
            MetricsCollector collector = new MetricsCollector();
            _metricsCollector.set(collector);

            _metricsTimer.schedule(collector, 0, metricsTimerPeriod);
        }
    }

    /**
     * The timer is stopped before the offline lock is taken: the collector's close holds its
     * monitor while update() begins a read op, which would wait forever on a write lock held by
     * this thread while a timer run blocked inside update() waited the same way.
     */
    @Override
    public synchronized void close() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("Closing dataset provider");

        try {
            stopMetricTimer(); //don't leave the timer running if we're shutting down. do before we request offline to avoid deadlock.
        } catch (Exception e) {
            _log.error(e);
        }

        beginOfflineOp();
        try {
            // An early return still passes through finally, which clears the flag and releases the
            // offline lock.
            if (!isOpen()) return;

            if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Stopping TDB [location={0}]", fDirectory));

            try {
                // The TDB location lock is released in finally, so a failure while closing Lucene
                // still frees the lock file before the exception propagates.
                closeLuceneIndexBuilder();
            } finally {
                closeDataset();
            }

            if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Stopped TDB [location={0}]", fDirectory));
        } finally {
            // Cleared while the write lock is still held, so an online operation that starts after
            // this fails with DatasetClosedException.
            _isOpen.set(false);
            endOfflineOp();
            if (_log.isDebugEnabled()) _log.debug("Dataset provider closed");
        }
    }

    /**
     * Stop the metrics timer + collector.
     */
    private void stopMetricTimer() {
        // Sends a final metric through the current collector, then cancels the timer.
        // _metricsTimer keeps its reference, so a second call repeats these steps on an already
        // retired collector.
        synchronized (_metricsTimerLock) {
            if (_metricsTimer != null) {
                if (_log.isDebugEnabled()) _log.debug("Stopping metrics timer");

                _metricsCollector.get().close();
                _metricsTimer.cancel();
            }
        }
    }

    /**
     * Does nothing when Lucene is disabled; open() calls it before the TDB store is opened.
     */
    private void openLuceneIndexBuilder() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("Opening lucene index builder");
        if (fLuceneEnabled) {
            getLuceneIndexBuilder().open();
        }
    }

    /**
     * Does nothing when Lucene is disabled.
     */
    private void closeLuceneIndexBuilder() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("Closing lucene index builder");
        if (fLuceneEnabled) {
            getLuceneIndexBuilder().close();
        }
    }

    /**
     * Any failure to make the store connection is wrapped in DatasetProviderException; the
     * location lock is taken only after the connection exists.
     */
    private void openDataset() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Starting TDB [location={0}]", fDirectory));

        try {
            _storeConn = StoreConnection.make(fDirectory);
        } catch(Exception e) {
            throw new DatasetProviderException(e);
        }

        lockTdbLocation();
    }

    /**
     * Only the location lock file is released here.
     */
    private void closeDataset() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Closing TDB [location={0}]", fDirectory));
        unlockTdbLocation();
    }

    /**
     * An existing lock file is logged as an abnormal shutdown and reported as a startup warning
     * metric, but opening continues. The lock is then taken; if locking fails or the lock is not
     * exclusive, it is released on a best-effort basis and a DatasetStateException stops the open.
     */
    private void lockTdbLocation() throws DatasetProviderException {
        LockFile fsLock = getLocationLock();
        if (fsLock == null) return;

        try {
            if (fsLock.exists()) {
                String msg = Messages.getServerString("TdbDatasetProvider.abnormalShutdown");
                _log.error(new DatasetStateException(MessageFormat.format(msg, fDirectory)));

                writeStartupMetric(new StartupMetric("warnings", System.currentTimeMillis()));
            }
            fsLock.lock();
        } catch (Exception e) {
            try {
                fsLock.unlock(false);
            } catch (Exception e2) {}
            throw new DatasetStateException(MessageFormat.format(Messages.getServerString("TdbDatasetProvider.lockFailure"), fDirectory), e);
        }
        // A shared lock would let another process use the same directory, so only an exclusive
        // lock is accepted.
        if (!fsLock.isExclusive()) {
            try {
                fsLock.unlock(false);
            } catch (Exception e) {}
            throw new DatasetStateException(MessageFormat.format(Messages.getServerString("TdbDatasetProvider.invalidLock"), fDirectory));
        }

        if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Acquired LQE Dataset Lock [location={0}]", fDirectory));
    }

    /**
     * A missing lock file is logged only at debug level; the lock is released with unlock(true),
     * and if it still reports locked afterwards, a DatasetStateException is thrown.
     */
    private void unlockTdbLocation() throws DatasetProviderException {
        LockFile fsLock = getLocationLock();
        if (fsLock == null) return;

        try {
            if (!fsLock.exists()) {
                _log.debug(new DatasetStateException(MessageFormat.format("Abnormal Shutdown Detected - lqe.lock not found [location={0}]: {1}", fDirectory)));
            }

            fsLock.unlock(true);
        } catch (Exception e) {
            throw new DatasetStateException(MessageFormat.format("Dataset Lock Failure [location={0}]: {1}", fDirectory), e);
        }
        if (fsLock.isLocked()) {
            throw new DatasetStateException(MessageFormat.format("Invalid Dataset Lock [location={0} lqeLock=locked]: {1}", fDirectory));
        }

        if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Released LQE Dataset Lock [location={0}]", fDirectory));
    }

    /**
     * Affects only the Lucene index; the TDB store is left unchanged, and nothing happens when
     * Lucene is disabled.
     */
    @Override
    public void invalidate() throws DatasetProviderException {
        if (fLuceneEnabled) {
            getLuceneIndexBuilder().invalidate();
        }
    }

    /**
     * Total size in bytes of the TDB directory plus, when enabled, the Lucene directory; it is
     * taken without any lock, so concurrent writes can change it.
     */
    @Override
    public long sizeOf() {
        long size = FileUtils.sizeOfDirectory(new File(fDirectory));
        if (fLuceneEnabled) {
            size += FileUtils.sizeOfDirectory(new File(fLuceneLocation));
        }

        return (size);
    }

    /**
     * Copies the store to destination/indexTdb and, when enabled, the Lucene index to
     * destination/textIndex. A read-only op keeps writers out during the copy so the files stay
     * consistent, while queries continue. On failure only the indexTdb copy is emptied before the
     * error is wrapped and thrown.
     */
    @Override
    public void backup(String destination) throws DatasetProviderException {
        if (destination == null || destination.isEmpty()) {
            throw new IllegalArgumentException("Invalid arguments for copy operation");
        }

        File srcDir = new File(fDirectory);
        File destDir = new File(destination, "indexTdb");

        beginReadOnlyOp();
        try {
            if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Copying TDB [location={0} destination={1}]", fDirectory, destDir.getAbsolutePath()));

            FileUtils.copyDirectory(srcDir, destDir);

            if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Copied TDB [location={0} destination={1}]", fDirectory, destDir.getAbsolutePath()));

            // The copied lqe.lock is removed so that opening the backup does not report an
            // abnormal shutdown.
            FileUtils.deleteQuietly(new File(destDir, LOCK_FILE_NAME));

            if (fLuceneEnabled) {
                File luceneSrcDir = new File(fLuceneLocation);
                File luceneDestDir = new File(destination, "textIndex");

                if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Copying Lucene [location={0} destination={1}]", fLuceneLocation, luceneDestDir.getAbsolutePath()));

                FileUtils.copyDirectory(luceneSrcDir, luceneDestDir);

                if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Copied Lucene [location={0} destination={1}]", fLuceneLocation, luceneDestDir.getAbsolutePath()));

                // The copied Lucene write.lock is removed for the same reason, so the index copy
                // does not appear to be held by a writer.
                FileUtils.deleteQuietly(new File(luceneDestDir, "write.lock"));
            }
        } catch (Exception e) {
            try {
                FileUtils.cleanDirectory(destDir);
            } catch (IOException e1) {
                _log.warn(e1);
            }
            throw new DatasetProviderException(e);
        } finally {
            endReadOnlyOp();
        }
    }

    /**
     * Each exchange gets the configuration and the metrics store; the query itself is set by the
     * caller.
     */
    @Override
    public QueryExchange createQueryExchange() {
        return (new QueryExchange(fConfig, fStringMetricsStore));
    }

    /**
     * On success the exchange holds its result, and the read op begun for it stays held until the
     * exchange's query execution is closed.
     */
    @Override
    public void execute(QueryExchange exchange) throws DatasetProviderException {
        _execute(exchange);
    }

    /**
     * The isFTS flag decides in _execute whether the full-text property function registry is used.
     */
    protected QueryExchange createQueryExchange(String sparql, Principal user, boolean isFTS) {
        QueryExchange exchange = createQueryExchange();
        exchange.setQueryString(sparql);
        exchange.setUser(user);
        exchange.setFTS(isFTS);
        return exchange;
    }

    /**
     * Resolves result variables, uses the global ARQ context when none is given, and asks the
     * engine registry for a factory that matches the query and dataset graph. It returns null if
     * none matches, and otherwise builds a QueryExecutionTdb bound to the user and the current
     * thread.
     */
    protected static QueryExecution createQueryExecution(Principal user, Query query, Dataset dataset, Context context) {
        // resolve result vars
        query.setResultVars();

        if (context == null)
            context = ARQ.getContext();
        DatasetGraph dsg = null;
        if (dataset != null)
            dsg = dataset.asDatasetGraph();

        QueryEngineFactory factory = QueryEngineRegistry.get().find(query, dsg, context);
        if (factory == null) {
            _log.warn("Failed to find a QueryEngineFactory for query: " + query);
            return null;
        } else {
            QueryExecution qe = new QueryExecutionTdb(user, Thread.currentThread(), query, dataset, context, factory);
            return qe;
        }
    }

    /**
     * On failure the exchange is closed here, which ends its read op. On success the caller owns
     * the exchange and must close it to release the read lock and transaction.
     */
    @Override
    public QueryExchange runQuery(String sparql, Principal user) throws DatasetProviderException {
        QueryExchange exchange = createQueryExchange(sparql, user, false);
        try {
            execute(exchange);
            return exchange;
        } catch (RuntimeException e) {
            exchange.close();
            throw e;
        } catch (DatasetProviderException e) {
            exchange.close();
            throw e;
        }
    }

    /**
     * Same as runQuery but marks the exchange as full-text; if Lucene is disabled, the query runs
     * with the default registry as an ordinary query.
     */
    @Override
    public QueryExchange runFTS(String sparql, Principal user) throws DatasetProviderException {
        QueryExchange exchange = createQueryExchange(sparql, user, true);
        try {
            execute(exchange);
            return exchange;
        } catch (RuntimeException e) {
            exchange.close();
            throw e;
        } catch (DatasetProviderException e) {
            exchange.close();
            throw e;
        }
    }

    /**
     * Begins a read op whose release is tied to the close of the query execution wrapper stored in
     * the exchange, so a successful call leaves the read transaction open for result streaming. It
     * then sets the timeout, the union default graph, the property function registry and, for
     * ordinary users, the access-control quad filter before running the query by type.
     */
    private QueryExchange _execute(final QueryExchange exchange) throws DatasetProviderException {
        if (exchange == null) {
            throw new IllegalArgumentException("exchange must not be null");
        }

        if (_log.isDebugEnabled()) {
            _log.debug(MessageFormat.format("Executing Query: user={0} fts={1} sparql={2}", exchange.getUser() == null ? "null" : exchange.getUser().getName(), exchange.isFTS(), exchange.getQueryString()));
        }

        // The wait statistic times only the acquisition of the lock and transaction; the query
        // timer then runs until the wrapper is closed.
        fQueryWaitTimeStat.start();
        beginReadOp();
        fQueryWaitTimeStat.stop();

        fQueryTimeStat.start();

        Query query = null;
        QueryExecution qexec = null;

        try {
            try {
                query = exchange.getQuery();

                // The wrapper's close releases the read op and stops the query timer, each in its
                // own try so that a failure in one step does not skip the next.
                qexec = new QueryExecutionWrapper(createQueryExecution(exchange.getUser(), query, getThreadDataset(), null)) {
                    @Override
                    public void close() {
                        try {
                            super.close();
                        } catch (Exception e) {
                            _log.warn(e);
                        }
                        try {
                            endReadOp();
                        } catch (Exception e) {
                            _log.warn(e);
                        }
                        try {
                            fQueryTimeStat.stop();
                        } catch (Exception e) {
                            _log.debug(e);
                        }
                    }

                    @Override
                    public void setTimeout(long timeout) {
                        // The timeout is also recorded on the exchange so callers can see the
                        // limit applied.
                        exchange.setTimeout(timeout);
                        super.setTimeout(timeout);
                    }
                };

                exchange.setQueryExcecution(qexec);
            } catch (Exception e) {
                // No wrapper exists to release the read op in this case, so it is released here
                // before the exception is rethrown.
                try {
                    endReadOp();
                } catch (Exception e2) {
                    _log.warn(e2);
                }
                try {
                    fQueryTimeStat.stop();
                } catch (Exception e2) {
                    _log.debug(e2);
                }

                throw e;
            }

            // set query timeout
            long timeout = DatasetUtil.getQueryTimeout(fConfig);
            // The configured value is in seconds and -1 disables it; for example 60 becomes
            // setTimeout(60000).
            if (timeout != -1) {
                qexec.setTimeout(timeout * 1000);
            }

            // initialize context
            Context qcontext = qexec.getContext();
            // Set on each query context as well as globally, so the default graph is the union of
            // the named graphs for this query.
            qcontext.set(TDB.symUnionDefaultGraph, true);

            // Full-text support needs both Lucene enabled and an FTS exchange; the query context
            // also gets a query-mode analyzer with the configured locale and umlaut setting.
            if (fLuceneEnabled && exchange.isFTS()) {
                PropertyFunctionRegistry.set(qcontext, fFtsPFunctionRegistry);

                // initialize query context
                QueryContext.init(qcontext, fConfig, fLuceneLocation, new LQEAnalyzer(LQEAnalyzer.Mode.QUERY, _locale, _expandUmlaut));
            } else {
                // defaults
                PropertyFunctionRegistry.set(qcontext, fDefaultPFunctionRegistry);
            }

            // create and attach acp filter if a user was provided
            Principal user = exchange.getUser();
            // No filter is attached for a null user or the internal user. For others, the node
            // table is exposed for property functions, and the quad filter is set as the TDB tuple
            // filter so each quad is checked for that user during index scans; the exchange keeps
            // the filter too.
            if (user != null && !Constants.INTERNAL_USER.equals(user)) {
                qcontext.set(symNodeTable, TDBInternal.getDatasetGraphTDB(getThreadDataset()).getQuadTable().getNodeTupleTable().getNodeTable());
                AcpQuadFilter quadFilter = createAcpQuadFilter(user);
                qcontext.set(SystemTDB.symTupleFilter, quadFilter);
                exchange.setAcpQuadFilter(quadFilter);
            }

            // execute query & prepare result
            try {
                exchange.setRunningMetrics();
                // A SELECT result is lazy; unless streaming is configured, it is copied into a
                // rewindable result set while the read transaction is still open. CONSTRUCT and
                // DESCRIBE write into a new model, and any other query type sets no result.
                if (query.isSelectType()) {
                    Object o = qexec.execSelect();
                    if (!DatasetUtil.getStreamResultSet(fConfig)) {
                        o = ResultSetFactory.makeRewindable((ResultSet) o);
                    }
                    exchange.setResult((ResultSet) o);
                } else if (query.isAskType()) {
                    exchange.setResult(qexec.execAsk());
                } else if (query.isConstructType()) {
                    Model resultModel = ModelUtil.createDefaultModel();
                    qexec.execConstruct(resultModel);
                    exchange.setResult(resultModel);
                } else if (query.isDescribeType()) {
                    Model resultModel = ModelUtil.createDefaultModel();
                    qexec.execDescribe(resultModel);
                    exchange.setResult(resultModel);
                }
            } catch (AuthorizationRequiredException e) {
                // rethrown as is
                throw e;

            } catch (Exception e) {
                // Anything else also rethrown as a query provider error
                throw new QueryProviderException(e);
            }

        } catch (AuthorizationRequiredException e) {
            // Authorization failures keep their type so callers can issue a challenge; every error
            // is recorded on the exchange before it propagates.
            exchange.setError(e);
            throw e;

        } catch (DatasetProviderException e) {
            exchange.setError(e);
            throw e;
        } catch (Exception e) {
            // Anything else rethrown as a query provider error
            exchange.setError(e);
            throw new QueryProviderException(e);
        }

        return (exchange);
    }

    /**
     * Runs in a short read op of its own; the name is used as a URI node.
     */
    @Override
    public boolean containsNamedModel(String name) throws DatasetProviderException {
        if (name == null) throw new IllegalArgumentException("name must not be null");

        beginReadOp();
        try {
            return getThreadDatasetGraph().containsGraph(asUriNode(name));
        } finally {
            endReadOp();
        }
    }

    /**
     * The graph's statements are copied into a new model inside the read transaction, so the
     * returned model stays usable after the transaction ends; a null graph gives null.
     */
    @Override
    public Model getNamedModel(String name) throws DatasetProviderException {
        if (name == null) throw new IllegalArgumentException("name must not be null");

        beginReadOp();
        try {
            Graph g = getThreadDatasetGraph().getGraph(asUriNode(name));
            return asModel(g);
        } finally {
            endReadOp();
        }
    }

    /**
     * A single replace, committed in its own write transaction.
     */
    @Override
    public void setNamedModel(String name, Model model) throws DatasetProviderException {
        if (name == null) throw new IllegalArgumentException("name must not be null");
        if (model == null) throw new IllegalArgumentException("model must not be null");

        updateNamedModels(new NamedModelReplace(name, model));
    }

    /**
     * All models are replaced in list order within one write transaction, so a failure aborts the
     * whole batch.
     */
    @Override
    public void setNamedModels(List<NamedModel> namedModels) throws DatasetProviderException {
        if (namedModels == null) throw new IllegalArgumentException("namedModels must not be null");

        List<NamedModelUpdate> modelUpdates = Generic.arrayList(namedModels.size());
        for (NamedModel namedModel : namedModels) {
            modelUpdates.add(new NamedModelReplace(namedModel.getName(), namedModel.getModel()));
        }

        updateNamedModels(modelUpdates);
    }

    /**
     * Deleting a name that does not exist is not an error; the update is still marked complete.
     */
    @Override
    public void deleteNamedModel(String name) throws DatasetProviderException {
        if (name == null) throw new IllegalArgumentException("name must not be null");

        updateNamedModels(new NamedModelDelete(name));
    }

    /**
     * Iteration order follows the given Set; all deletes share one write transaction.
     */
    @Override
    public void deleteNamedModels(Set<String> names) throws DatasetProviderException {
        if (names == null) throw new IllegalArgumentException("names must not be null");

        List<NamedModelUpdate> modelUpdates = Generic.arrayList(names.size());
        for (String name : names) {
            modelUpdates.add(new NamedModelDelete(name));
        }

        updateNamedModels(modelUpdates);
    }

    /**
     * Wraps the varargs in a list and goes through the same transactional path.
     */
    private void updateNamedModels(NamedModelUpdate ...modelUpdates) throws DatasetProviderException {
        updateNamedModels(Arrays.asList(modelUpdates));
    }

    /**
     * Applies every update in one write transaction: an existing graph is removed when the update
     * is a delete, and the model is added when it is a replace carrying a model. Lucene is updated
     * only for names that actually changed. Deltas go to the collector, then TDB commits and
     * Lucene flushes; any failure aborts the transaction and is rethrown as a
     * DatasetProviderException.
     */
    @Override
    public void updateNamedModels(List<NamedModelUpdate> modelUpdates) throws DatasetProviderException {
        if (modelUpdates == null) throw new IllegalArgumentException("namedModels must not be null");

        if (_log.isDebugEnabled()) _log.debug("Updating named models. count=" + modelUpdates.size());

        beginWriteOp();
        try {
            DatasetGraph dsg = getThreadDataset().asDatasetGraph();

            long deltaGraphs = 0;
            long deltaUpdates = 0;

            getGraphStat().start();
            try {
                for (NamedModelUpdate modelUpdate : modelUpdates) {
                    Node g = asUriNode(modelUpdate.getName());

                    if (_log.isDebugEnabled() && modelUpdate.isReplace()
                            && modelUpdate.hasModel() && !modelUpdate.getModel().listStatements().hasNext()) {
                    }

                    boolean updatedNamedModel = false;

                    // delete any existing user data
                    if (modelUpdate.isDelete() && dsg.containsGraph(g)) {
                        if (_log.isDebugEnabled()) _log.debug("Removing named graph: " + g.getURI());
                        dsg.removeGraph(g);

                        // A delete of a missing graph takes neither branch, so it changes no
                        // counts and makes no Lucene call.
                        deltaGraphs--;
                        updatedNamedModel = true;
                    }

                    //replacing with a new model?
                    if (modelUpdate.isReplace() && modelUpdate.hasModel()) {
                        if (_log.isDebugEnabled()) _log.debug("Updating named graph: " + g.getURI());
                        dsg.addGraph(g, modelUpdate.getModel().getGraph());

                        deltaGraphs++;
                        updatedNamedModel = true;
                    }

                    // update lucene index, if needed
                    if (updatedNamedModel) {

                        if (_log.isDebugEnabled()) _log.debug("Updating lucene index: " + g.getURI());

                        if (fLuceneEnabled) {
                            getLuceneIndexBuilder().updateNamedModel(modelUpdate);
                        }

                        deltaUpdates++;
                    }

                    modelUpdate.setComplete();
                }
            } finally {
                // The deltas are reported in finally, so a failure partway through still reports
                // the updates made before it.
                getGraphStat().stop();

                MetricsCollector collector = _metricsCollector.get();
                if (collector != null) {
                    collector.update(deltaGraphs, deltaUpdates);
                }
            }

            if (_log.isDebugEnabled()) _log.debug("Commiting named model update.");
            // Commits TDB first and then flushes Lucene; see commitWriteOp.
            commitWriteOp();
        } catch (DatasetProviderException e) {
            try {
                abortWriteOp();
            } catch (Exception e1) {
                _log.error(e1.getMessage(), e1);
            }

            throw e;
        } catch (Exception e) {
            try {
                abortWriteOp();
            } catch (Exception e1) {
                _log.error(e1.getMessage(), e1);
            }

            throw new DatasetProviderException(e);
        } finally {
            // Always ends the transaction and releases both locks, then may trigger a writeback
            // suspension on this thread.
            endWriteOp();

            if (_log.isDebugEnabled()) _log.debug("Named model update complete.");
        }
    }

    /**
     * Returns a copy, not a view, of the graph, so later changes to the store are not reflected in
     * the model.
     */
    private Model asModel(Graph g) {
        return (g == null) ? null : ModelUtil.createDefaultModel().add(ModelFactory.createModelForGraph(g));
    }

    /**
     * No check is made that the name is a valid URI.
     */
    private Node asUriNode(String name) {
        if (name == null) throw new IllegalArgumentException("name must not be null");
        return NodeFactory.createURI(name);
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete. A missing file or null
     * argument returns quietly, and the first file that cannot be deleted stops the walk with an
     * exception, leaving the remaining files in place.
     */
    public static void deleteFile(File file) throws DatasetProviderException {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFile(child);
            }
        }

        if (!file.delete()) {
            throw new DatasetProviderException("Failed to delete file: " + file.getAbsolutePath());
        }
    }

    /**
     * Clears only the timing statistics; the query counts held by QueryExchange and the
     * collector's graph and update counts are left as they are.
     */
    @Override
    public void resetDatasetMetrics() {
        getQueryWaitStat().clear();
        getQueryStat().clear();

        getReadWaitStat().clear();
        getReadStat().clear();

        getWriteWaitStat().clear();
        getWriteStat().clear();

        if (getLuceneStat() != null) {
            getLuceneStat().clear();
        }

        getSyncStat().clear();

        getGraphStat().clear();
    }

    /**
     * Triple count is reported as -1. Averages and deviations are truncated to whole numbers,
     * operation counts are the sample sizes of the wait statistics, and the transaction fields
     * come from the last stored snapshot.
     */
    @Override
    public DatasetMetrics getDatasetMetrics() {
        // triple count is not computed
        long tripleCount = -1;

        // May begin a read op and send a metric; when the provider is closed it returns the cached
        // count.
        long graphCount = _metricsCollector.get().getGraphCount();

        String version = getProviderVersion();

        long queryCount = QueryExchange.getQueryCount();
        long queryFailureCount = QueryExchange.getQueryFailureCount();
        long queryWaitTimeAvg = (long) getQueryWaitStat().getMean();
        long queryWaitTimeStdDev = (long) getQueryWaitStat().getStandardDeviation();
        long queryTimeAvg = (long) getQueryStat().getMean();
        long queryTimeStdDev = (long) getQueryStat().getStandardDeviation();

        long readCount = getReadWaitStat().getSampleSize();
        long readWaitTimeAvg = (long) getReadWaitStat().getMean();
        long readWaitTimeStdDev = (long) getReadWaitStat().getStandardDeviation();
        long readTimeAvg = (long) getReadStat().getMean();
        long readTimeStdDev = (long) getReadStat().getStandardDeviation();

        long writeCount = getWriteWaitStat().getSampleSize();
        long writeWaitTimeAvg = (long) getWriteWaitStat().getMean();
        long writeWaitTimeStdDev = (long) getWriteWaitStat().getStandardDeviation();
        long writeTimeAvg = (long) getWriteStat().getMean();
        long writeTimeStdDev = (long) getWriteStat().getStandardDeviation();

        long graphProcessingTimeAvg = (long) getGraphStat().getMean();
        long graphProcessingTimeStdDev = (long) getGraphStat().getStandardDeviation();

        long tdbSyncTimeAvg = (long) getSyncStat().getMean();
        long tdbSyncTimeStdDev = (long) getSyncStat().getStandardDeviation();

        // -1 marks that Lucene is disabled.
        long luceneWriteTimeAvg = (getLuceneStat() == null) ? -1 : (long) getLuceneStat().getMean();
        long luceneWriteTimeStdDev = (getLuceneStat() == null) ? -1 : (long) getLuceneStat().getStandardDeviation();

        long fsSize = FileUtils.sizeOfDirectory(new File(fDirectory));

        // Falls back to the configured path if it cannot be made canonical; the error is logged.
        String canonicalPath = fDirectory;
        try {
            canonicalPath = new File(fDirectory).getCanonicalPath();
        } catch (IOException e) {
            _log.error(e.getMessage(), e);
        }

        TdbTxnState txnState = _lastKnownTxnState.get();
        if (txnState == null) {
            txnState = new TdbTxnState();
        }

        return new DatasetMetrics(canonicalPath, version, tripleCount, graphCount, fsSize,
                queryCount, queryFailureCount, queryWaitTimeAvg,queryWaitTimeStdDev,
                queryTimeAvg, queryTimeStdDev, readCount, readWaitTimeAvg,
                readWaitTimeStdDev, readTimeAvg, readTimeStdDev, writeCount,
                writeWaitTimeAvg, writeWaitTimeStdDev, writeTimeAvg, writeTimeStdDev,
                graphProcessingTimeAvg, graphProcessingTimeStdDev, tdbSyncTimeAvg, tdbSyncTimeStdDev,
                luceneWriteTimeAvg, luceneWriteTimeStdDev, txnState.activeReaders, txnState.activeWriters,
                txnState.finishedReaders, txnState.committedWriters, txnState.abortedWriters, txnState.pendingWritebacks,
                txnState.suspensionPending, txnState.suspensionCompletions, txnState.suspensionTimeouts,
                txnState.suspensionErrors, txnState.heapSuspensions, txnState.stackSuspensions);
    }

    /**
     * Compact TDB. This takes the Dataset offline, potentially for a relatively long period of time
     * depending on the size of the Index.
     *
     *
     * @param controller checkpointed between steps so the task can be aborted; may be null
     */
    @Override
    public void compact(ITaskController controller) throws TaskAbortedException, DatasetProviderException {
        // Rebuilds each quad index by copying its tuples in order into a fresh index under a tmp
        // sub-location and swapping the files in, while holding the offline lock the whole time.
        // The provider is closed first and reopened in finally, so no online operation sees a
        // half-rebuilt store. A null controller disables abort checkpoints.
        if (_log.isInfoEnabled()) _log.info(MessageFormat.format("Compacting TDB [location={0} size={1}]", fDirectory, FileUtils.sizeOfDirectory(new File(fDirectory))));

        Location srcLocation = new Location(fDirectory);
        Location tmpLocation = srcLocation.getSubLocation("tmp");

        beginOfflineOp();
        try {
            if (controller != null) controller.checkpoint();

            /*
             * Close the provider, rebuild the quad indexes, then reopen the provider.
             */
            close();

            // The dataset is opened directly, bypassing the provider, only to read the configured
            // primary and quad index names; it is closed again before any index is rebuilt.
            Dataset srcDataset = TDBFactory.createDataset(fDirectory);

            DatasetGraphTransaction srcGraph = (DatasetGraphTransaction) (srcDataset.asDatasetGraph());
            DatasetGraphTDB srcBaseGraph = srcGraph.getBaseDatasetGraph();
            StorageConfig storeConfig = srcBaseGraph.getConfig();
            SystemParams sysParams = storeConfig.params;

            String primary = sysParams.primaryIndexQuads;
            String[] indexes = sysParams.quadIndexes;
            // 8 bytes per node id
            int indexRecordLen = primary.length() * 8;

            // For example, a primary index name of four characters such as "GSPO" gives 4 × 8 = 32
            // bytes per record.
            srcDataset.close();

            for (int i = 0; i < indexes.length; i++) {
                if (controller != null) controller.checkpoint();

                String name = indexes[i];

                TupleIndex srcIndex = null;
                TupleIndex newIndex = null;

                try {
                    srcIndex = SetupTDB.makeTupleIndex(srcLocation, primary, name, name, indexRecordLen);
                    newIndex = SetupTDB.makeTupleIndex(tmpLocation, primary, name, name, indexRecordLen);

                    // Starting at 1 makes the sync and checkpoint happen after the 10000th tuple,
                    // the 20000th, and so on, which bounds how much unsynced data an abort can
                    // leave behind.
                    int count = 1;
                    Iterator<Tuple<NodeId>> tupleIterator = srcIndex.all();
                    while (tupleIterator.hasNext()) {
                        newIndex.add(tupleIterator.next());

                        if ((count % 10000) == 0) {
                            newIndex.sync();
                            if (controller != null) controller.checkpoint();
                        }
                        count++;
                    }
                } finally {
                    // Both indexes are closed even on abort, and the new one is synced first so
                    // its files are complete before the swap below.
                    if (srcIndex != null) srcIndex.close();
                    if (newIndex != null) {
                        newIndex.sync();
                        newIndex.close();
                    }
                }

                if (controller != null) controller.checkpoint();

                /*
                 * Delete src data file and move new data file
                 */
                File srcFile = new File(srcLocation.getPath(indexes[i], "dat"));
                // Files are swapped index by index, so an abort or failure after the first index
                // leaves the earlier indexes already replaced.
                FileUtils.forceDelete(srcFile);

                File newFile = new File(tmpLocation.getPath(indexes[i], "dat"));
                FileUtils.moveFile(newFile, srcFile);

                /*
                 * Delete src idn file and move new idn file
                 */
                srcFile = new File(srcLocation.getPath(indexes[i], "idn"));
                FileUtils.forceDelete(srcFile);

                newFile = new File(tmpLocation.getPath(indexes[i], "idn"));
                FileUtils.moveFile(newFile, srcFile);
            }

            if (_log.isInfoEnabled()) _log.info(MessageFormat.format("Compacted TDB [location={0}]", fDirectory));
        } catch(TaskAbortedException e) {
            // An abort keeps its type so callers can tell it apart from a failure, which is
            // wrapped.
            throw e;
        } catch(Exception e) {
            throw new DatasetProviderException(e);
        } finally {
            /*
             * Cleanup, delete tmp directory
             */
            File tmpDir = new File(tmpLocation.getDirectoryPath());
            // Removes the tmp directory whatever the outcome; failing to do so is only logged.
            try {
                FileUtils.deleteDirectory(tmpDir);
            } catch (IOException e) {
                if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("Failed to cleanup temp dir [location={0}]", tmpLocation.getDirectoryPath()), e);
            }

            /* Reopen provider */
            open();
            endOfflineOp();
        }
    }

    @Override
    public boolean isOpen() {
        // Reads the flag without any lock, so the answer can change right after it is returned.
        return (_isOpen.get());
    }

    //send message to metrics store:
    private void writeGraphUpdateMetrics(GraphUpdateMetrics metric) {
        // Does nothing without a metrics store; graph update metrics are filed under type
        // graphupdates with the metric's end time.
        if (metric != null && fStringMetricsStore != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("type", "graphupdates");
            fStringMetricsStore.add("metric", params, metric.getEndTime(), metric.toString(false));
        }
    }

    //send message to metrics store:
    private void writeStartupMetric(StartupMetric metric) {
        // Filed under type diagnostic; lockTdbLocation uses it to report a lock file left by an
        // abnormal shutdown.
        if (metric != null && fStringMetricsStore != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("type", "diagnostic");
            fStringMetricsStore.add("metric", params, metric.getEndTime(), metric.toString(false));
        }
    }

    //send message to metrics store:
    private void writeSuspensionMetric(SuspensionMetric metric) {
        // Filed under type suspension with the finish time, so a timed-out suspension is recorded
        // too.
        if (metric != null && fStringMetricsStore != null) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("type", "suspension");
            fStringMetricsStore.add("metric", params, metric.getTimeFinished(), metric.toString(false));
        }
    }

    /**
     * Null when Lucene is disabled.
     */
    public ILuceneIndexBuilder getLuceneIndexBuilder() {
        return fLuceneIndexer;
    }

    /**
     * Rebuild the lucene index from what's contained in TDB.
     *
     * @param monitor
     * @throws DatasetProviderException
     */
    public void reindexLucene(final IUpgradeMonitor monitor) throws DatasetProviderException {

        // Does nothing when Lucene is disabled. A write op keeps other writers out while every
        // named model is read and sent to Lucene, with the monitor showing a running count. Commit
        // runs in finally, so the Lucene flush happens even when an earlier model fails.
        if (!fLuceneEnabled) return;

        beginWriteOp();
        try {
            Dataset d = getThreadDataset();
            ILuceneIndexBuilder lucene = getLuceneIndexBuilder();

            long count = 0;

            for (Iterator<String> names = d.listNames(); names.hasNext();) {
                String name = names.next();
                Model model = d.getNamedModel(name);

                if (model != null) {
                    NamedModelUpdate update = new NamedModelReplace(name, model, null);
                    lucene.updateNamedModel(update);
                }

                if (monitor != null) {
                    monitor.setMessage(MessageFormat.format(Messages.getServerString("Lucene20Handler.status"), ++count));
                }
            }

        } finally {
            try {
                commitWriteOp();
            } finally {
                endWriteOp();
            }
        }

    }

    /**
     * Fails if the thread already has a dataset, which stops nested begin calls on the same
     * thread.
     */
    private void setThreadDataset(Dataset ds) {
        if (_threadDataset.get() != null) {
            throw new IllegalStateException("Dataset already allocated for thread.");
        }
        _threadDataset.set(ds);
    }

    /**
     * remove() rather than set(null) clears the slot for this thread entirely.
     */
    private void unsetThreadDataset() {
        if (_threadDataset.get() == null) {
            throw new IllegalStateException("Dataset has not been allocated for thread.");
        }
        _threadDataset.remove();
    }

    /**
     * Fails with IllegalStateException when called outside a begin/end pair on this thread.
     */
    private Dataset getThreadDataset() {
        Dataset ds = _threadDataset.get();
        if (ds == null) {
            throw new IllegalStateException("Dataset has not been allocated for thread.");
        }
        return ds;
    }

    /**
     * Unwraps the thread's transactional dataset to the underlying TDB dataset graph, which gives
     * access to the quad and node tables.
     */
    private DatasetGraphTDB getThreadDatasetGraph() {
        return TDBInternal.getDatasetGraphTDB(getThreadDataset());
    }

    /**
     * Online work shares the read side, so reads and writes can run together while offline work is
     * blocked.
     */
    private Lock getOnlineLock() {
        return _masterLock.readLock();
    }

    /**
     * Exclusive: held by open, close, compact and a suspension.
     */
    private Lock getOfflineLock() {
        return _masterLock.writeLock();
    }

    private LockFile getLocationLock() {
        return fLocationLock;
    }

    /**
     * Reads the TDB version from its properties XML, first through the system class loader and
     * then through this class's loader. If neither finds it, the load fails, the error is logged
     * and the result is "TDB null".
     */
    @Override
    public String getProviderVersion() {
        String version = null;
        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
        try {
            Properties prop = new Properties();
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream("org/apache/jena/tdb/tdb-properties.xml");
            if (is == null) {
                is = TdbDatasetProvider.class.getClassLoader().getResourceAsStream("org/apache/jena/tdb/tdb-properties.xml");
            }

            prop.loadFromXML(is);
            version = prop.getProperty("org.apache.jena.tdb.version");
        } catch (Exception e) {
            _log.error(Messages.getServerString("TdbDatasetProvider.failGetVersion"), e);
        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }

        return new StringBuilder("TDB").append(" ").append(version).toString();
    }

    /**
     * Uses the policy's ignore list for the user, or an empty set when no policy was given; an
     * IOException while building the filter is wrapped in DatasetProviderException.
     */
    private AcpQuadFilter createAcpQuadFilter(Principal p) throws DatasetProviderException {
        NodeTupleTable nodeTupleTable = getThreadDatasetGraph().getQuadTable().getNodeTupleTable();
        try {
            AcpQuadFilter acpFilter = new AcpQuadFilter(nodeTupleTable, p, fConfig, fHttpContextFactory, (fAcpChallengePolicy == null) ? new HashSet<String>() : fAcpChallengePolicy.getIgnoreList(p));
            return (acpFilter);
        } catch (IOException e) {
            throw new DatasetProviderException("Error while attempting to fetch the ignore list", e);
        }
    }

    private RunningStat getQueryStat() {
        return (fQueryTimeStat);
    }

    private RunningStat getQueryWaitStat() {
        return (fQueryWaitTimeStat);
    }

    private RunningStat getReadStat() {
        return (fReadTimeStat);
    }

    private RunningStat getReadWaitStat() {
        return (fReadWaitTimeStat);
    }

    private RunningStat getWriteStat() {
        return (fWriteTimeStat);
    }

    private RunningStat getWriteWaitStat() {
        return (fWriteWaitTimeStat);
    }

    /**
     * Null when Lucene is disabled; callers check for null before using it.
     */
    private RunningStat getLuceneStat() {
        return (fLuceneEnabled ? fLuceneIndexer.getWriteStat() : null);
    }

    private RunningStat getSyncStat() {
        return (fTdbSyncTimeStat);
    }

    private RunningStat getGraphStat() {
        return (fGraphProcessingTimeStat);
    }

    /**
     * Acquires in order the online lock, a new Dataset for the directory, a READ transaction, the
     * thread-local slot and the read timer. Each layer's catch undoes what that layer set up and
     * rethrows, so a failure at any point leaves nothing held. Every failure,
     * DatasetClosedException included, reaches the caller as a DatasetProviderException. Must be
     * paired with endReadOp on the same thread.
     */
    public void beginReadOp() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("beginReadOp");
        try {
            beginOnlineOp();
            try {
                Dataset ds = TDBFactory.createDataset(fDirectory);
                try {
                    ds.begin(ReadWrite.READ);
                    try {
                        setThreadDataset(ds);
                        try {
                            this.fReadTimeStat.start();
                        } catch(Throwable t) {
                            _log.debug(t);
                            try {
                                unsetThreadDataset();
                            } catch(Throwable t2) {
                                _log.debug(t2);
                            }
                            throw t;
                        }
                    } catch(Throwable t) {
                        try {
                            ds.end();
                        } catch(Throwable t2) {
                            _log.debug(t2);
                        }
                        throw t;
                    }
                } catch(Throwable t) {
                    try {
                        ds.close();
                    } catch(Throwable t2) {
                        _log.debug(t2);
                    }
                    throw t;
                }
            } catch(Throwable t) {
                try {
                    endOnlineOp();
                } catch(Throwable t2) {
                    _log.debug(t2);
                }
                throw t;
            }
        } catch(Throwable t) {
            throw new DatasetProviderException("beginReadOp error", t);
        }
    }

    /**
     * Undoes beginReadOp in reverse order. Each step has its own try and only logs at debug level,
     * so this never throws and later steps still run when an earlier one fails.
     */
    public void endReadOp() {
        if (_log.isDebugEnabled()) _log.debug("endReadOp");
        try {
            this.fReadTimeStat.stop();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            Dataset ds = getThreadDataset();
            try {
                ds.end();
            } catch (Throwable t) {
                _log.debug(t);
            }
            try {
                ds.close();
            } catch (Throwable t) {
                _log.debug(t);
            }
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            unsetThreadDataset();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            endOnlineOp();
        } catch (Throwable t) {
            _log.debug(t);
        }
    }

    /**
     * Same as beginReadOp, but takes the read-only lock first. beginWriteOp takes the same two
     * locks in the same order, which keeps the two from deadlocking, and holding this lock keeps
     * every writer out until endReadOnlyOp.
     */
    public void beginReadOnlyOp() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("beginReadOnlyOp");
        try {
            _readOnlyLock.lock();
            try {
                beginOnlineOp();
                try {
                    Dataset ds = TDBFactory.createDataset(fDirectory);
                    try {
                        ds.begin(ReadWrite.READ);
                        try {
                            setThreadDataset(ds);
                            try {
                                this.fReadTimeStat.start();
                            } catch(Throwable t) {
                                _log.debug(t);
                                try {
                                    unsetThreadDataset();
                                } catch(Throwable t2) {
                                    _log.debug(t2);
                                }
                                throw t;
                            }
                        } catch(Throwable t) {
                            try {
                                ds.end();
                            } catch(Throwable t2) {
                                _log.debug(t2);
                            }
                            throw t;
                        }
                    } catch(Throwable t) {
                        try {
                            ds.close();
                        } catch(Throwable t2) {
                            _log.debug(t2);
                        }
                        throw t;
                    }
                } catch(Throwable t) {
                    try {
                        endOnlineOp();
                    } catch(Throwable t2) {
                        _log.debug(t2);
                    }
                    throw t;
                }
            } catch (Throwable t) {
                try {
                    _readOnlyLock.unlock();
                } catch (Throwable t2) {
                    _log.debug(t2);
                }
                throw t;
            }
        } catch(Throwable t) {
            _log.debug(t);
            throw new DatasetProviderException("beginReadOnlyOp error", t);
        }
    }

    /**
     * Releases the read-only lock before the online lock; each step only logs on failure, so this
     * never throws.
     */
    public void endReadOnlyOp() {
        if (_log.isDebugEnabled()) _log.debug("endReadOnlyOp");
        try {
            this.fReadTimeStat.stop();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            Dataset ds = getThreadDataset();
            try {
                ds.end();
            } catch (Throwable t) {
                _log.debug(t);
            }
            try {
                ds.close();
            } catch (Throwable t) {
                _log.debug(t);
            }
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            unsetThreadDataset();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            _readOnlyLock.unlock();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            endOnlineOp();
        } catch (Throwable t) {
            _log.debug(t);
        }
    }

    /**
     * Like beginReadOnlyOp but opens a WRITE transaction. The write-wait statistic covers the two
     * lock waits and the transaction begin, and it is stopped in finally on both success and
     * failure.
     */
    public void beginWriteOp() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("beginWriteOp");
        try {
            getWriteWaitStat().start();
            _readOnlyLock.lock();
            try {
                beginOnlineOp();
                try {
                    Dataset ds = TDBFactory.createDataset(fDirectory);
                    try {
                        ds.begin(ReadWrite.WRITE);
                        try {
                            setThreadDataset(ds);
                            try {
                                this.fWriteTimeStat.start();
                            } catch(Throwable t) {
                                _log.debug(t);
                                try {
                                    unsetThreadDataset();
                                } catch(Throwable t2) {
                                    _log.debug(t2);
                                }
                                throw t;
                            }
                        } catch(Throwable t) {
                            try {
                                ds.end();
                            } catch(Throwable t2) {
                                _log.debug(t2);
                            }
                            throw t;
                        }
                    } catch(Throwable t) {
                        try {
                            ds.close();
                        } catch(Throwable t2) {
                            _log.debug(t2);
                        }
                        throw t;
                    }
                } catch(Throwable t) {
                    try {
                        endOnlineOp();
                    } catch(Throwable t2) {
                        _log.debug(t2);
                    }
                    throw t;
                }
            } catch (Throwable t) {
                try {
                    _readOnlyLock.unlock();
                } catch (Throwable t2) {
                    _log.debug(t2);
                }
                throw t;
            } finally {
                try {
                    getWriteWaitStat().stop();
                } catch (Throwable t) {
                    _log.debug(t);
                }
            }
        } catch(Throwable t) {
            _log.debug(t);
            throw new DatasetProviderException("beginWriteOp error", t);
        }
    }

    /**
     * Commits TDB and then flushes Lucene. If the flush fails, the TDB commit has already happened
     * and the exception still reaches the caller; the sync timer is stopped either way.
     */
    public void commitWriteOp() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("commitWriteOp");
        try {
            getSyncStat().start();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            getThreadDataset().commit();
            if (fLuceneEnabled) {
                getLuceneIndexBuilder().flush();
            }
        } catch(Throwable t) {
            _log.debug(t);
            throw new DatasetProviderException("commitWriteOp error", t);
        } finally {
            try {
                getSyncStat().stop();
            } catch (Throwable t) {
                _log.debug(t);
            }
        }
    }

    /**
     * Rolls back only the TDB transaction; Lucene changes already sent for this transaction are
     * not undone here.
     */
    public void abortWriteOp() throws DatasetProviderException {
        if (_log.isDebugEnabled()) _log.debug("abortWriteOp");
        try {
            getThreadDataset().abort();
        } catch(Throwable t) {
            _log.debug(t);
            throw new DatasetProviderException("abortWriteOp error", t);
        }
    }

    /**
     * Ends the transaction and releases the online lock and then the read-only lock before
     * checking the writeback backlog. The suspension that may follow waits for the master write
     * lock, which a thread still holding the read side could never get. For example, with a limit
     * of 10 and 12 pending writebacks, this writer thread runs the suspension itself.
     */
    public void endWriteOp() {
        if (_log.isDebugEnabled()) _log.debug("endWriteOp");
        try {
            this.fWriteTimeStat.stop();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            getThreadDataset().end();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            unsetThreadDataset();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            endOnlineOp();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            _readOnlyLock.unlock();
        } catch (Throwable t) {
            _log.debug(t);
        }
        try {
            if (DatasetUtil.isStackSuspensionEnabled(fConfig)) {
                //Suspend the dataset when too many commits are waiting to be written back.
                TdbTxnState txnState = getTxnState();
                if (txnState.pendingWritebacks >= _maxPendingWritebacks &&
                        !_suspensionPending.get()) {

                    handleQueuedCommitLimitExceeded();
                }
            }
        } catch(Throwable t) {
            _log.debug(t);
        }
    }

    /**
     * Blocks while an offline operation holds or waits for the write lock. If the provider is
     * closed, the lock is released before DatasetClosedException is thrown, so a failed call
     * leaves nothing held.
     */
    public void beginOnlineOp() throws DatasetStateException {
        if (_log.isDebugEnabled()) _log.debug("beginOnlineOp");
        getOnlineLock().lock();
        if (!isOpen()) {
            getOnlineLock().unlock();
            throw new DatasetClosedException();
        }
    }

    /**
     * Must balance a successful beginOnlineOp on the same thread, since a read lock cannot be
     * released by another thread.
     */
    public void endOnlineOp() {
        if (_log.isDebugEnabled()) _log.debug("endOnlineOp");
        getOnlineLock().unlock();
    }

    /**
     * Waits with no time limit; it is reentrant, which open, close and compact rely on when they
     * call each other.
     */
    private void beginOfflineOp() {
        if (_log.isDebugEnabled()) _log.debug("beginOfflineOp");
        getOfflineLock().lock();
    }

    /**
     * Try to begin an offline op, but only if the lock is obtainable before the timeout elapses.
     *
     * @param time maximum time to wait for the lock
     * @param unit of time for the value of the time param
     */
    public boolean beginOfflineOp(long time, TimeUnit unit) throws InterruptedException {

        // Returns false when the lock cannot be had in time, and in that case the caller must not
        // call endOfflineOp; an interrupt while waiting propagates as InterruptedException.
        if (_log.isDebugEnabled()) _log.debug(MessageFormat.format("beginOfflineOp timeout={0}s", unit.toSeconds(time)));

        return getOfflineLock().tryLock(time, unit);
    }

    /**
     * Must balance a successful beginOfflineOp on the same thread.
     */
    public void endOfflineOp() {
        if (_log.isDebugEnabled()) _log.debug("endOfflineOp");
        getOfflineLock().unlock();
    }

    @Override
    public List<JSONObject> getRunningMetrics() {
        // Returns a new list holding the current values of the shared running-query map, so the
        // caller can change the list without affecting the map.
        List<JSONObject> result = new ArrayList<>();
        result.addAll(QueryExchange.runningMetrics.values());
        return (result);
    }
}
