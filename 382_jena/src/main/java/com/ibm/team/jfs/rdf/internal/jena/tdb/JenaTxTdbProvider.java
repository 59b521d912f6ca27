/*
 * Manages one transactional Jena TDB triple store on disk for the indexing service. It connects to
 * the store and validates it, runs SPARQL select, describe and construct queries for HTTP and
 * in-process callers, and applies graph inserts, replaces, deletes and bulk batches. It also runs
 * backup, unused-version cleanup and compaction. Every store access goes through a storeOperation
 * overload: it opens a TDB READ or WRITE transaction, runs a callback activity and ends the
 * transaction, and write callbacks report a triple-count change that is added to tripleIndexSize
 * only after commit. Public operations connect lazily and then hold the read side of
 * disconnectLock while they touch the store, so disconnect waits for them. Connection failures are
 * kept as bits in connectionProblemFlag, which diagnose later turns into messages.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerFactory;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerRegistry;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.mgt.Explain;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionRegistry;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.RdfRuleProperty;
import com.ibm.team.jfs.indexing.service.RdfSystemRuleProperty;
import com.ibm.team.jfs.indexing.service.XmlIndexDescription;
import com.ibm.team.jfs.indexing.service.XmlRuleProperty;
import com.ibm.team.jfs.indexing.service.internal.AbstractCompactCleanupScheduledTask;
import com.ibm.team.jfs.indexing.service.internal.HttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.rdf.api.IRDFService;
import com.ibm.team.jfs.rdf.api.IndexOperation;
import com.ibm.team.jfs.rdf.internal.jena.CachedQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;
import com.ibm.team.jfs.rdf.internal.jena.IHybridFilter;
import com.ibm.team.jfs.rdf.internal.jena.InMemoryQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.InternalResultSet;
import com.ibm.team.jfs.rdf.internal.jena.JenaQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.QueryCancelledException;
import com.ibm.team.jfs.rdf.internal.jena.QueryFilter;
import com.ibm.team.jfs.rdf.internal.jena.SelectResultFeedWriter;
import com.ibm.team.jfs.rdf.internal.jena.Timer;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.rdf.internal.jena.provider.DescribeStrategy;
import com.ibm.team.jfs.rdf.internal.jena.provider.HttpQueryContext;
import com.ibm.team.jfs.rdf.internal.jena.provider.IAbortHandler;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaIndexQueryMonitor;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProvider;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaQueryMonitor;
import com.ibm.team.jfs.rdf.internal.jena.provider.IQueryContext;
import com.ibm.team.jfs.rdf.internal.jena.provider.IQueryOperation;
import com.ibm.team.jfs.rdf.internal.jena.provider.QueryContext;
import com.ibm.team.jfs.rdf.internal.jena.provider.TripleStoreQueryException;
import com.ibm.team.jfs.rdf.internal.jena.provider.TripleStoreWriteException;
import com.ibm.team.jfs.rdf.internal.jena.tdb.compact.ITdbTxQuadsDumpControl;
import com.ibm.team.jfs.rdf.internal.jena.tdb.compact.TdbTxQuadsDumpUtils;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.FullClosureTdbStrategy;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.NDepthTdbStrategy;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.TdbDescribeHandler;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.TdbDescribeHandlerFactory;
import com.ibm.team.jfs.rdf.internal.jena.utils.ExceptionUtils;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.OperationTimeoutException;
import com.ibm.team.jfs.sdk.common.ServiceTemporaryUnavailableException;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.jfs.sdk.common.UnusableIndicesException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;
import org.openjena.riot.system.IRIResolver;

/**
 * Builds on AbstractJenaTdbProvider, which supplies fields used here such as owningService,
 * indexPropertyManager, tripleIndexSize, lastPersistedTimestamp and the vvcGC cleanup statistics.
 * One instance serves one index directory. Its connection state is changed inside connectLock, and
 * the two read-write locks below decide which operations may overlap.
 */
public class JenaTxTdbProvider extends AbstractJenaTdbProvider implements IJenaProvider {

    /**
     * When true, trace and info also print to standard output, and queries and read models are
     * dumped there. Set once from a system property in the static block; it defaults to false.
     */
    static final boolean VERBOSE;
    /**
     * Batch size for the graph deletes in deleteAllInStorageArea. It is used both as the SPARQL
     * LIMIT and as the test for a full batch. It defaults to 1000 through a system property.
     */
    private static final int MAX_NUMBER_OF_RESULTS_INTERNAL_TRANSACTIONS;
    /**
     * Appended to the index directory path to name the sibling directory that compaction builds
     * into; for example, /data/idx becomes /data/idx_compact_tempdir.
     */
    private static final String COMPACT_TEMPDIR_SUFFIX = "_compact_tempdir";
    /**
     * Cache size passed to TdbTxQuadsDumpUtils.dumpQuadsToDestination during compaction. It
     * defaults to 1000 through a system property.
     */
    static final int COMPACT_CACHE_SIZE;

    /**
     * Prebuilt dc:references predicate node, so isReferenced can probe quads without building this
     * node on every call.
     */
    static final Node DC_REFERENCES_NODE = Node.createURI(JFSConstants.DC_REFERENCES);

    /**
     * Marker file created in the index directory before the directory is removed. While it exists,
     * isPersistedIndexTrustable reports the on-disk index as untrustworthy, so an interrupted
     * removal is detected on the next start.
     */
    public static final String INDEX_DELETE_IN_PROGRESS_FILE = ".deleteInProgress";
    public static final String SLASH_INDEX_DELETE_IN_PROGRESS_FILE = "/" + INDEX_DELETE_IN_PROGRESS_FILE;
    /**
     * Value of queryContext.getLimit() that means no row cap when select results are rendered.
     */
    public static final int LIMIT_UNLIMITED = -1;

    private static final String CFG_TDB_FILE_MODE_DIRECT = "direct";
    private static final String CFG_TDB_FILE_MODE_MAPPED = "mapped";
    private static final String CFG_DESCRIBE_STRATEGY = "jena.query.describe.strategy";
    private static final String CFG_IN_MEMORY_QUERY_RESULTS = "jena.in.memory.results";

    /**
     * Counter group names and facet labels. createCounters registers one counter per facet under
     * this index's name.
     */
    public static final String RDF_QUERY_COUNTER_NAME_1 = "Jena RDF Query Statistics 1";
    public static final String RDF_QUERY_COUNTER_NAME_2 = "Jena RDF Query Statistics 2";
    public static final String QUERY_ABORT_FACET = "Query Abort Time (ms)";
    private static final String SELECT_ACTUAL_EXEC_FACET = "ARQ Select Execution Time (ms)";
    private static final String DESCRIBE_ACTUAL_EXEC_FACET = "ARQ Describe Execution Time (ms)";
    private static final String CONSTRUCT_ACTUAL_EXEC_FACET = "ARQ Construct Execution Time (ms)";
    private static final String QUERY_TOTAL_EXEC_OVER_SECOND_FACET = "Query Execution Time >= 1s (ms)";
    private static final String QUERY_TOTAL_EXEC_FACET = "Query Execution Time - Total (ms)";
    public static final String TOTAL_PARALLEL_QUERY_FACET = "Total parallel executing queries";
    private static final String QUERY_TOTAL_EXEC_UNDER_SECOND_FACET = "Query Execution Time < 1s (ms) ";

    static {
        // Registers the hybrid query engine once, when the class loads, before any provider runs a
        // query.
        HybridQueryEngine.register();

        VERBOSE = Boolean.valueOf(System.getProperty("com.ibm.team.jfs.rdf.internal.jena.tdb.verbose", "false")).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$
        // A non-numeric property value makes Integer.valueOf throw during class initialisation, so
        // the class then fails to load instead of falling back to the default.
        MAX_NUMBER_OF_RESULTS_INTERNAL_TRANSACTIONS = Integer.valueOf(System.getProperty("com.ibm.team.jfs.rdf.internal.jena.tdb.transactionSize", "1000")).intValue(); //$NON-NLS-1$ //$NON-NLS-2$
        COMPACT_CACHE_SIZE = Integer.valueOf(System.getProperty("com.ibm.team.jfs.rdf.internal.jena.tdb.compactCacheSize", "1000")).intValue(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private ICounterService counterService = null;
    private IJenaIndexQueryMonitor indexQueryMonitor = null;

    /**
     * getIndexLocation combines the root and locationName into the store directory. doBackup also
     * uses the last segment of the root to name the folder inside the zip file.
     */
    private String consumerIndexRoot = null;
    private String contextRoot = null;

    private String locationName = null;
    /**
     * Current store directory. checkAndConnect replaces it only when the resolved path differs.
     * diagnose, backup and compaction read it, even while the store is disconnected.
     */
    private Location location = null;
    /**
     * Set only while connected; every storeOperation overload works on it, and internalDisconnect
     * sets it back to null.
     */
    Dataset dataset = null;
    /**
     * Kept alongside the dataset so storeWriteOperation can ask the transaction manager how many
     * writers are active.
     */
    private StoreConnection storeConnection = null;

    /**
     * Number of committed writes since the last persist. persist saves the timestamp graph
     * whenever this is positive, even if the timestamp has not advanced, and then resets it to
     * zero.
     */
    int commitCount = 0;
    private String indexName;

    /**
     * Per-application graph that holds the last processed timestamp, index version, public URL and
     * triple count. The unsuffixed JAZZ_INDEX_INFO_TRIPLE graph is read as a fallback when this
     * graph lacks a value.
     */
    String systemGraphUri;
    private boolean initializedDescribeHandler = false;
    private String jenaTdbMode = null;

    /**
     * isConnected is true only after the store opened and passed every check. connectionProblem
     * records that the last attempt failed.
     */
    private boolean isConnected = false;
    private boolean connectionProblem = false;
    /**
     * Bit set of the failures seen by checkAndConnect and abortWriteOperation. Each bit stops the
     * same error from being logged again and selects one message in diagnose. Only
     * prepareIndexForReconnection clears it.
     */
    private int connectionProblemFlag = 0;
    /**
     * When true, checkAndConnect validates and opens the store but closes it again right away, so
     * isConnected stays false.
     */
    private boolean forceCannotConnect = false;
    /**
     * Stop flag polled by both cleanUpUnusedVersion and indexesCompaction. The
     * stopUnusedVersionsCleanUp method sets it, and each of those tasks resets it when it starts.
     */
    private boolean stopUnusedVersionsCleanUp = false;
    private String indexVersionString = null;
    /**
     * Public URL recorded with the index. saveLastProcessedTimestamp writes it into the system
     * graph when it is non-null.
     */
    String usedPublicUrl = null;

    /**
     * True when no stored triple count could be read. While it is set, commits do not change
     * tripleIndexSize and no size triple is written.
     */
    boolean ignoreIndexSize = false;
    /**
     * True while deleteAllGraphs runs; both query entry points reject queries during that window
     * with a temporary-unavailable error.
     */
    private boolean isDeletingIndex = false;

    /**
     * Lazily read threshold that decides whether remaining select results are cached in the
     * content service or in memory; -1 means it has not been read yet.
     */
    private int numberOfInMemoryResults = -1;

    /**
     * Number of queries currently inside their store read transaction. The value after each
     * decrement is recorded in totalParallelQueriesCounter.
     */
    private final AtomicInteger numberOfTotalParallelQueries = new AtomicInteger(0);

    private IIntegralRangeCounter selectActualExecutionCounter;
    private IIntegralRangeCounter describeActualExecutionCounter;
    private IIntegralRangeCounter constructActualExecutionCounter;
    private IIntegralRangeCounter queryTotalExecOverSecondCounter;
    private IIntegralRangeCounter queryTotalExecUnderSecondCounter;
    private IIntegralRangeCounter queryTotalExecCounter;
    private IIntegralRangeCounter totalParallelQueriesCounter = null;
    private IIntegralRangeCounter bulkIndexingCounter = null;
    private IIntegralRangeCounter bulkSizeIndexingCounter = null;
    private IIntegralRangeCounter indexCommitCounter = null;

    /**
     * Fair lock. Queries and the public store operations hold the read side while they use the
     * store. disconnect takes the write side, so it waits for running operations and blocks new
     * ones until the store is closed.
     */
    private final ReadWriteLock disconnectLock;
    /**
     * Guards the one-time replacement of the shared describe handler registry in
     * initializeDescribeHandler.
     */
    private final Object describeInitializerLock;
    /**
     * Monitor that serialises connect, internal disconnect, whole-index deletion, persist and the
     * compaction switch-over. Java monitors are reentrant, so these methods can call each other
     * while holding it.
     */
    private final Object connectLock;
    /**
     * Fair lock. Its read side is held by every store write transaction and by connect and
     * disconnect. Backup, unused-version cleanup, compaction and getBackupIndexSize take the write
     * side to exclude them. Because the lock is reentrant, a thread holding the write side can
     * still take the read side, which compaction relies on when it disconnects and reconnects.
     */
    private ReadWriteLock indexWriteLock = new ReentrantReadWriteLock(true);

    /**
     * Start times in epoch milliseconds. A duration of -1 marks a compaction that is running or
     * has never completed.
     */
    private long lastIndexesCompactionStart = 0;
    private long lastIndexesCompactionDuration = -1;
    private long lastIndexesCleanupStart = 0;

    /**
     * Progress of the running compaction and the directory size in bytes before and after the last
     * one; diagnoseCompaction reports them.
     */
    private long compactionQuadProcessedCount = 0;
    private long compactOldSize = 0;
    private long compactNewSize = 0;

    /**
     * Last failure of unused-version cleanup and of compaction. Each is cleared when its task
     * starts and reported by the matching diagnose method.
     */
    Throwable exceptionDuringVVCGCExecution = null;
    Throwable exceptionDuringCompactionExecution = null;

    /**
     * Result of renaming the compacted store into place. It starts true so that no switch-over
     * error is reported before the first compaction.
     */
    boolean compactStoreRenamed = true;

    /**
     * Created in the index directory on connect and removed on disconnect. If it already exists at
     * connect, the previous session ended without disconnecting.
     */
    final static String SHUTDOWN_MARKER_FILE = "jfs-shutdown-sync.lock";
    /**
     * Maps a backup id to a map from index file path to the file size measured by
     * getBackupIndexSize. doBackup reads it for progress reporting, and clearBackup removes the
     * entry.
     */
    private Map <String, Map<String, Long>> indexFileSizeCacheMaps = new ConcurrentHashMap<String, Map<String, Long>>();

    /**
     * Only records the configuration and creates the locks; no store is opened until the first
     * connect. The index is registered with the query monitor here, and the returned monitor
     * tracks this index's running queries.
     */
    public JenaTxTdbProvider(final ICallbackService owningService, final String indexName, final String consumerIndexRoot, final String contextRoot,
                             final String locationName, final int indexNumber, final IJenaQueryMonitor jenaQueryMonitor, String appId) {
        // This provider relies on TDB transactions for every store access, so construction fails
        // unless the service runs in transactional mode.
        if (!JenaRdfService.inTx())
            throw new RuntimeException("Binding error. JenaTdbTxProvider can only be used in Transactional TDB"); //$NON-NLS-1$

        this.owningService = owningService;
        this.indexName = indexName;
        // Each application gets its own system graph; for example, appId app1 gives
        // JAZZ_INDEX_INFO_TRIPLE followed by "-app1".
        this.systemGraphUri = JFSConstants.JAZZ_INDEX_INFO_TRIPLE + "-" + appId;

        this.consumerIndexRoot = consumerIndexRoot;
        this.locationName = locationName;
        this.contextRoot = contextRoot;

        counterService = owningService.getCounterService();

        // Both read-write locks are fair, so a waiting disconnect or backup is not starved by a
        // stream of new readers.
        disconnectLock = new ReentrantReadWriteLock(true);
        describeInitializerLock = new Object();
        connectLock = new Object();

        indexQueryMonitor = jenaQueryMonitor.registerIndex(indexNumber, indexName);
    }

    @Override
    public void connect() {
        // Most failures are not thrown: they are left in connectionProblem and
        // connectionProblemFlag, so callers test isConnected afterwards. The file-mode check
        // inside checkAndConnect does throw.
        checkAndConnect(false);
    }

    /**
     * returns true if indexes are connectable, either because this object is already
     * connected, or because connection succeeded
     *
     * @param checkOnly if this flag is param is set only checks if indexes can be connected
     * @return if already connected or connectable
     */
    private boolean checkAndConnect(final boolean checkOnly) {
        // Holding the read side of indexWriteLock keeps connection attempts from other threads out
        // while backup, cleanup or compaction hold the write side. The connectLock monitor then
        // serialises every change to the connection state.
        try {
            indexWriteLock.readLock().lock();
            synchronized (connectLock) {

                if (this.isConnected)
                    return true;

                // Counters are created only on a real connection attempt, so checkOnly probes do
                // not register them.
                if (!checkOnly) {
                    createCounters();
                }
                jenaTdbMode = owningService.getJenaTdbMode();

                // Set up Jena for running the queries.
                ARQ.setExecutionLogging(Explain.InfoLevel.NONE);
                NodeValue.VerboseWarnings = false;

                // The configured file mode is pushed into the global TDB context and read back. If
                // TDB reports a different mode, bit 0x400 is set and a RuntimeException is thrown
                // instead of returning false.
                TDB.getContext().set(SystemTDB.symFileMode, jenaTdbMode);
                if (!SystemTDB.fileMode().toString().equals(jenaTdbMode)) {
                    connectionProblem = true;
                    connectionProblemFlag |= 0x400;
                    throw new RuntimeException("TDB bug: file mode is not direct, but " + SystemTDB.fileMode());
                }
                // Makes the default graph the union of all named graphs. isEmpty and the SPARQL
                // patterns here that name no graph rely on this.
                TDB.getContext().set(TDB.symUnionDefaultGraph, true);
                IRIResolver.suppressExceptions();

                // Single-element array used as an out-parameter: getIndexLocation sets its entry
                // to whether the directory may be read and written.
                boolean[] readWritePermissable = new boolean[1];

                // Connect to new index location
                String absoluteLocation = null;
                try {
                    // The canonical path is preferred so that the comparison with location below
                    // is not fooled by relative segments; on IOException the absolute path is used
                    // instead.
                    absoluteLocation = new File(owningService.getIndexLocation(consumerIndexRoot, locationName, readWritePermissable)).getCanonicalPath();
                } catch (IOException e) {
                    // continue with possibly less accurate location
                    absoluteLocation = new File(owningService.getIndexLocation(consumerIndexRoot, locationName, readWritePermissable)).getAbsolutePath();
                }

                if (indexPropertyManager == null) {
                    // The property manager is created once, for the first resolved path, and is
                    // not rebuilt if the path later changes.
                    this.indexPropertyManager = new IndexPropertyManager(absoluteLocation, owningService.getServiceLog());
                }

                // A new Location is created only when the directory differs from the current one,
                // so repeated connects reuse the same object.
                if (absoluteLocation != null && (location == null || !absoluteLocation.equals(location.getDirectoryPath()))) {
                    location = new Location(absoluteLocation);
                }

                // The checks below share one shape: log the error only the first time its bit is
                // set, then mark connectionProblem and return false. Their order matters, because
                // the first check that fails decides which bit is recorded.
                if (location == null) {
                    if ((connectionProblemFlag & 0x10000) == 0) {
                        owningService.getServiceLog().error(NLS.bind(Messages.getServerString("JenaTdbProvider.LocationInvalid"), absoluteLocation));
                        connectionProblemFlag |= 0x10000;
                    }
                    connectionProblem = true;
                    return false;
                }
                if (!readWritePermissable[0]) {
                    if ((connectionProblemFlag & 1) == 0) {
                        owningService.getServiceLog().error(NLS.bind(Messages.getServerString("JenaTdbProvider.IndexPermissions"), absoluteLocation));
                        connectionProblemFlag |= 1;
                    }
                    connectionProblem = true;
                    return false;
                }
                try {
                    // A changed file mode sets bit 2 without logging; the message appears only
                    // through diagnose.
                    if (fileModeChanged(jenaTdbMode)) {
                        connectionProblemFlag |= 2;
                        connectionProblem = true;
                        return false;
                    }
                    // publicUrlChanged returns the previously recorded URL only when it differs
                    // from the current one. usedPublicUrl takes the result either way, so it is
                    // null after a passing check until prepareReindex sets it.
                    String previousPublicUrl = publicUrlChanged();
                    usedPublicUrl = previousPublicUrl;
                    if (previousPublicUrl != null) {
                        if ((connectionProblemFlag & 0x100) == 0) {
                            owningService.getServiceLog().error(NLS.bind(Messages.getServerString("JenaTdbProvider.PublicUrlChanged"),
                                                                         location.getDirectoryPath(), previousPublicUrl, owningService.getJtsJPIUriRoot()));
                            connectionProblemFlag |= 0x100;
                        }
                        connectionProblem = true;
                        return false;
                    }

                    if (tdbStoreTypeChanged()) {
                        if ((connectionProblemFlag & 0x4000) == 0) {
                            owningService.getServiceLog().error(NLS.bind(Messages.getServerString("JenaTdbProvider.TdbTypeChanged"),
                                                                         location.getDirectoryPath()));
                            connectionProblemFlag |= 0x4000;
                        }
                        connectionProblem = true;
                        return false;
                    }
                    // Kept in a field so that diagnose can name the stored version later.
                    indexVersionString = indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_VERSION);

                    // Check if the index is with higher version
                    try {
                        // A stored version that cannot be parsed is treated like a version that is
                        // ahead: the same bit 0x2000 is set, but nothing is logged.
                        if (indexVersionAhead()) {
                            if ((connectionProblemFlag & 0x2000) == 0) {
                                owningService.getServiceLog().error(
                                                                    NLS.bind(Messages.getServerString("JenaTdbProvider.IndexVersionAhead"),
                                                                             location.getDirectoryPath(), AbstractIndexAgent.INDEX_VERSION,
                                                                             indexVersionString));
                                connectionProblemFlag |= 0x2000;
                            }
                            connectionProblem = true;
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        connectionProblem = true;
                        connectionProblemFlag |= 0x2000;
                        return false;
                    }
                }
                catch (IIndexPropertyManager.IndexPropertyException e) {
                    connectionProblem = true;
                    connectionProblemFlag |= 1;
                    return false;
                }

                // Only a real connection attempt touches the store. Any cached StoreConnection for
                // this location is expelled first so the dataset is opened fresh.
                if (!checkOnly) {
                    try {
                        StoreConnection.expel(location, true);
                    }
                    catch (Throwable t) {
                        if ((connectionProblemFlag & 0x400) == 0) {
                            owningService.getServiceLog().error(
                                                                NLS.bind(Messages.getServerString("JenaTdbProvider.StoreNotConnecting"),
                                                                         absoluteLocation), t);
                            connectionProblemFlag |= 0x400;
                        }
                        connectionProblem = true;
                        return false;
                    }
                    try {
                        // Opening the dataset, reading the stored triple count and reading the
                        // last cleanup start time succeed or fail together. Any failure here is
                        // reported as index corruption under bit 0x8000.
                        dataset = TDBFactory.createDataset(location);
                        storeConnection = StoreConnection.getExisting(location);
                        readCurrentIndexSize();

                        // Initialize vvcGCLastStartTime reading it from the index
                        this.vvcGCLastStartTime = readGCLastRun();
                    } catch (Throwable t) {
                        if ((connectionProblemFlag & 0x8000) == 0) {
                            owningService.getServiceLog().error(
                                                                NLS.bind(Messages.getServerString("JenaTdbProvider.IndexCorruption"),
                                                                         absoluteLocation), t);
                            connectionProblemFlag |= 0x8000;
                        }
                        connectionProblem = true;
                        return false;
                    }

                    // Reaching this point clears every problem bit, including bits left by earlier
                    // failed attempts.
                    prepareIndexForReconnection();

                    // The store was opened only to prove it opens. It is expelled again and the
                    // method reports success while isConnected stays false.
                    if (forceCannotConnect) {
                        try {
                            StoreConnection.expel(location, true);
                        }
                        catch (Throwable t) {
                            // Ignore
                        }
                        dataset = null;
                        storeConnection = null;
                        return true;
                    }
                    this.isConnected = true;

                    File lock = new File(location.getDirectoryPath() + File.separator + SHUTDOWN_MARKER_FILE);

                    // A marker that already exists means the last session did not disconnect. Bit
                    // 0x40000 is set only when the possible-corruption message is enabled.
                    if (lock.exists()) {
                        if (HttpIndexingService.isPossibleCorruptionMessageEnabled) {
                            connectionProblemFlag |= 0x40000;
                            owningService.getServiceLog().warn(
                                                               NLS.bind(
                                                                        Messages.getClientString("JenaTdbProvider.DiagnosticServerNotGracefullyShutdown"),
                                                                        location.getDirectoryPath()));
                        }
                    }
                    else {
                        try {
                            // Write the lock file
                            lock.createNewFile();
                        } catch (IOException e) {
                            owningService.getServiceLog().warn(e);
                        }
                    }
                }
                // A checkOnly call reaches here without opening anything, so true then means the
                // store could be connected, not that it is connected.
                return true;
            }
        } finally {
            indexWriteLock.readLock().unlock();
        }
    }

    /*
     * Check if Connectable, returns true if connected or if can be connected.
     * A connection attempt is made if not already connected
     */
    @Override
    public boolean isConnectableIndexes() {
        // Runs every validation in checkAndConnect but never opens the store or creates counters.
        return this.checkAndConnect(true);
    }

    @Override
    public void forceCannotConnect(final boolean cannotConnect) {
        // Setting the flag while connected disconnects at once. Clearing it does not reconnect;
        // the next lazy connect does that.
        this.forceCannotConnect = cannotConnect;
        if (cannotConnect && isConnected) {
            this.disconnect();
        }
    }

    @Override
    public boolean hasConnectionProblem() {
        // Tries to connect first, so a store that opens now reports no problem even if an earlier
        // attempt failed.
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return this.connectionProblem;
            }
        }
        return false;
    }

    /**
     * Calls createIntegralRangeCounter for every facet, keyed by indexName. It runs on each real
     * connection attempt that gets past the isConnected test, including reconnects.
     */
    private void createCounters() {
        selectActualExecutionCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_1, indexName, SELECT_ACTUAL_EXEC_FACET);
        describeActualExecutionCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_1, indexName, DESCRIBE_ACTUAL_EXEC_FACET);
        constructActualExecutionCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_1, indexName, CONSTRUCT_ACTUAL_EXEC_FACET);

        queryTotalExecOverSecondCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_1, indexName, QUERY_TOTAL_EXEC_OVER_SECOND_FACET);
        queryTotalExecUnderSecondCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_1, indexName, QUERY_TOTAL_EXEC_UNDER_SECOND_FACET);
        queryTotalExecCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_2, indexName, QUERY_TOTAL_EXEC_FACET);

        totalParallelQueriesCounter = counterService.createIntegralRangeCounter(RDF_QUERY_COUNTER_NAME_2, indexName, TOTAL_PARALLEL_QUERY_FACET);

        // Index statistics
        bulkIndexingCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 2", indexName, "Bulk Time (ms)");
        bulkSizeIndexingCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 2", indexName, "Bulk Size (triples)");
        indexCommitCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 2", indexName, "Commit (ms)");
    }

    /**
     * Reads the public URL from the per-application system graph, then from the shared
     * JAZZ_INDEX_INFO_TRIPLE graph. It returns true when the stored URL differs from the current
     * root. If neither graph has a URL, the current root is adopted and false is returned. A
     * non-null usedPublicUrl skips both reads.
     */
    private boolean readPublicUrl() {
        if (usedPublicUrl == null) {
            usedPublicUrl = storeOperation(systemGraphUri, new ModelReadActivity<String>() {
                @Override
                public String run(Model timestampModel) throws Exception {
                    String publicUrl = null;
                    Property publicUrlProperty = timestampModel.createProperty(JFSConstants.JAZZ_PUBLIC_URL);
                    // Only the first matching statement is used; the iterator is closed in finally
                    // because TDB iterators must not outlive the read transaction.
                    StmtIterator statements = timestampModel.listStatements(null, publicUrlProperty, (RDFNode) null);
                    try {
                        if (statements.hasNext()) {
                            Statement statement = statements.next();
                            publicUrl = statement.getString();
                        } else {
                            return null;
                        }
                    } finally {
                        statements.close();
                    }
                    return publicUrl;
                }
            });
            if (usedPublicUrl == null) {
                usedPublicUrl = storeOperation(JFSConstants.JAZZ_INDEX_INFO_TRIPLE, new ModelReadActivity<String>() {
                    @Override
                    public String run(Model timestampModel) throws Exception {
                        String publicUrl = null;
                        Property publicUrlProperty = timestampModel.createProperty(JFSConstants.JAZZ_PUBLIC_URL);
                        StmtIterator statements = timestampModel.listStatements(null, publicUrlProperty, (RDFNode) null);
                        try {
                            if (statements.hasNext()) {
                                Statement statement = statements.next();
                                publicUrl = statement.getString();
                            } else {
                                return null;
                            }
                        } finally {
                            statements.close();
                        }
                        return publicUrl;
                    }
                });
            }
        }

        if (usedPublicUrl != null) {
            return !usedPublicUrl.equals(owningService.getJtsJPIUriRoot());
        }
        else {
            // First startup
            usedPublicUrl = owningService.getJtsJPIUriRoot();
            return false;
        }
    }

    /**
     * Thin wrappers that record one sample each in the bulk time, bulk size and commit time
     * counters.
     */
    private void updateBulkCounter(long time) {
        counterService.updateIntegralRangeCounter(bulkIndexingCounter, time);
    }

    private void updateBulkSizeCounter(long size) {
        counterService.updateIntegralRangeCounter(bulkSizeIndexingCounter, size);
    }

    private void updateCommitCounter(long time) {
        counterService.updateIntegralRangeCounter(indexCommitCounter, time);
    }

    /**
     * Writes an empty response in the format the query type would produce: an empty select feed,
     * or an empty RDF/XML model for describe and construct. A TripleStoreQueryException passes
     * through unchanged; any other exception is wrapped together with the query text.
     */
    private void createEmptyResultSet(Query query, String queryString, HttpQueryContext queryContext) throws TripleStoreQueryException {
        try {
            if (query.isSelectType()) {
                renderSelect(new InternalResultSet(), queryString, queryContext);
            }
            else if (query.isDescribeType() || query.isConstructType()) {
                renderDescribeOrConstruct(ModelFactory.createDefaultModel(), queryContext);
            } else {
                throw new TripleStoreQueryException("unsupported query:" + queryString); //$NON-NLS-1$
            }
        }
        catch (TripleStoreQueryException e){
            throw e;
        } catch (Exception e) {
            throw new TripleStoreQueryException("an error occured running query:" + queryString, e); //$NON-NLS-1$
        }

    }

    @Override
    public QueryExecution createQueryExecution(Query query, String queryString, IQueryContext queryContext) {
        // One filter per execution; it carries the query context into TDB tuple filtering.
        QueryFilter filter = new QueryFilter(queryContext, owningService.getServiceLog(), owningService.getInternalConfigMgmtService());
        QueryExecution exec = null;

        // With dynamic system properties, the dataset graph is wrapped around this query's own
        // filter, so filters are never shared between concurrent queries.
        if (queryContext.useDynamicSystemProperties()) {
            // Each query gets its own DatasetWrapper around its own filter
            exec = QueryExecutionFactory.create(query, new DatasetWrapper(queryContext.getDataset().asDatasetGraph(), filter));
        }
        else {
            exec = QueryExecutionFactory.create(query, queryContext.getDataset());
        }
        Context context = exec.getContext();
        // ARQ execution logging is switched on for this execution's context, although connect set
        // the global logging level to NONE.
        context.set(ARQ.symLogExec, true);
        // The same filter is also installed as the TDB tuple filter. purgeSystemTriplesCache later
        // reads it back from this context key to purge its cache.
        context.set(SystemTDB.symTupleFilter, filter);
        // Gives this execution a fresh property function registry in place of the shared one.
        PropertyFunctionRegistry.set(context, new PropertyFunctionRegistry());

        if (query.isDescribeType()) {
            // The describe handler factory is installed before the first describe query. The
            // query, provider, context and graph lists are then passed to TdbDescribeHandler
            // through context keys.
            initializeDescribeHandler();
            context.set(TdbDescribeHandler.QUERY_AST, query);
            context.set(TdbDescribeHandler.PROVIDER, this);
            context.set(TdbDescribeHandler.QUERY_CONTEXT, queryContext);
            context.set(TdbDescribeHandler.GRAPH_URIS, query.getGraphURIs());
            context.set(TdbDescribeHandler.NAMED_GRAPH_URIS, query.getNamedGraphURIs());
        }
        return exec;
    }

    @Override
    public long delete(String name, long startTime) {
        // Shared pattern: connect lazily outside the lock, then take the read side of
        // disconnectLock and test isConnected again, because a disconnect may have run in between.
        // Zero is returned when the store cannot be opened.
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return 0;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return 0;
            }

            String graphID = name;
            // Returns the number of triples that were in the graph, which is also what gets
            // logged.
            long size = unprotectedDelete(graphID);

            logStatement("delete", name, startTime, size); //$NON-NLS-1$
            return size;
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    /**
     * Removes the whole index directory. If the store is not connected, the files are deleted
     * directly. Otherwise queries are rejected, the store is disconnected and deleted, and a
     * connect is always attempted afterwards so that isConnected matches the real state.
     */
    private void deleteAllGraphs() throws TripleStoreWriteException {
        synchronized (connectLock) {
            if (!this.isConnected) {
                discardDiskIndex();
                return;
            }
            try {
                // Set before disconnecting, so queries that arrive while the directory disappears
                // get a temporary-unavailable error instead of a store failure.
                this.isDeletingIndex = true;
                disconnect();
                forceCannotConnect(false); // force to false because disconnect can imply force cannot connect
                // true and there is the next line which can be subject to failure and
                // leave index in imbalanced state
                discardDiskIndex();
            } finally {
                // Always reconnect. This avoids inconsistencies between "isConnected" state and actual
                // connectivity.
                connect();
                this.isDeletingIndex = false;
            }
        }
    }

    /**
     * A null storage area removes the entire index. Otherwise the graph named by the URI and every
     * graph whose resource location lies under it are emptied, in write transactions of at most
     * MAX_NUMBER_OF_RESULTS_INTERNAL_TRANSACTIONS graphs each.
     */
    @Override
    public void deleteAllInStorageArea(String storageAreaUri) throws TripleStoreWriteException {
        synchronized (connectLock) {
            // Handle the delete all triples case by deleting the graphs.
            if (storageAreaUri == null) {
                deleteAllGraphs();
                // The directory is gone, so the in-memory triple count is reset directly instead
                // of through a write delta.
                this.tripleIndexSize = 0;
                return;
            }

            if (!this.isConnected) {
                connect();
                if (!this.isConnected) {
                    return;
                }
            }

            // The graph named exactly storageAreaUri is emptied first, in its own transaction.
            unprotectedDelete(storageAreaUri);

            String queryStr =
                "PREFIX fn: <http://www.w3.org/2005/xpath-functions#> \n" //$NON-NLS-1$
                    + "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n" //$NON-NLS-1$
                    + "SELECT DISTINCT ?loc \n" //$NON-NLS-1$
                    + "WHERE { \n" //$NON-NLS-1$
                    + "  _:b0 <" + JFSConstants.JAZZ_RESOURCE_LOCATION + "> ?loc ." //$NON-NLS-1$ //$NON-NLS-2$
                    + "  FILTER (fn:starts-with( xsd:string(?loc), " + sparqlStringLiteral(storageAreaUri + "/") + ")) . \n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "} ORDER BY ?loc \n" //$NON-NLS-1$
                    + "LIMIT " + MAX_NUMBER_OF_RESULTS_INTERNAL_TRANSACTIONS; //$NON-NLS-1$

            final List<String> graphNames = new ArrayList<String>(MAX_NUMBER_OF_RESULTS_INTERNAL_TRANSACTIONS);

            storeOperation(queryStr, new QueryActivity<Void>() {
                @Override
                public Void run(QueryExecution qe) throws Exception {
                    ResultSet rs = qe.execSelect();
                    while (rs.hasNext()) {
                        Binding binding = rs.nextBinding();
                        Node graphNode = binding.get(binding.vars().next());
                        String graphID = graphNode.getURI();
                        graphNames.add(graphID);
                    }
                    return null;
                }
            });

            // There is no OFFSET: after each full batch, the same query runs again once that
            // batch's graphs have been emptied. With the default size of 1000, 2500 matches are
            // handled as 1000, 1000 and 500, and the short batch ends the loop.
            while (!graphNames.isEmpty()) {
                final int graphNamesSize = graphNames.size();

                storeOperation(graphNames, graphNamesSize, false, new MultiModelWriteActivity<Void>() {
                    @Override
                    public Void run(String[] graphIds, Model[] models, long[] sizeDelta) throws Exception {
                        for (int i = 0; i < models.length; i++) {
                            Model model = models[i];
                            long size = model.size();
                            // The delta is negative, so tripleIndexSize falls by the removed
                            // triple count once the batch commits.
                            sizeDelta[0] -= size;
                            model.removeAll();
                        }
                        return null;
                    }
                });
                graphNames.clear();
                // Only a full batch can mean more matches remain. Exactly 1000 matches cause one
                // more query that returns nothing.
                if (graphNamesSize == MAX_NUMBER_OF_RESULTS_INTERNAL_TRANSACTIONS) {
                    storeOperation(queryStr, new QueryActivity<Void>() {
                        @Override
                        public Void run(QueryExecution qe) throws Exception {
                            ResultSet rs = qe.execSelect();
                            while (rs.hasNext()) {
                                Binding binding = rs.nextBinding();
                                Node graphNode = binding.get(binding.vars().next());
                                String graphID = graphNode.getURI();
                                graphNames.add(graphID);
                            }
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Empties each graph that the baseline references through dc:references, unless another
     * subject also references it. Both reads run before the single write transaction.
     */
    @Override
    public void deleteBaselineReferences(String baselineJPI) throws TripleStoreWriteException {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return;
            }

            // sparqlIri rejects IRIs with spaces, control characters or SPARQL delimiters by
            // throwing IllegalArgumentException, so the IRI cannot break the query text.
            String baselineIri = sparqlIri(baselineJPI);

            // Finds references the baseline shares with any other subject; those graphs must
            // survive.
            String queryStringDuplicateReferences =
                "SELECT ?ref\n" //$NON-NLS-1$
                    + "WHERE { \n" //$NON-NLS-1$
                    + "    " + baselineIri + " <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "    ?uri <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                    + "    FILTER (?uri != " + baselineIri + ")\n" //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                    + "}\n"; //$NON-NLS-1$

            final Set<String> duplicateReferences = new HashSet<String>();

            storeOperation(queryStringDuplicateReferences, new QueryActivity<Void>() {
                @Override
                public Void run(QueryExecution qe) throws Exception {
                    ResultSet rsDuplicateReferences = qe.execSelect();
                    while (rsDuplicateReferences.hasNext()) {
                        Binding binding = rsDuplicateReferences.nextBinding();
                        Iterator<Var> vars = binding.vars();
                        duplicateReferences.add(binding.get(vars.next()).getURI());
                    }
                    return null;
                }
            });

            // Lists every reference of the baseline. Shared ones are filtered out against the set
            // built above; for example, references r1, r2 and r3 with r2 shared leave r1 and r3 to
            // delete.
            String queryStringBaselineReferences =
                "SELECT ?ref\n" //$NON-NLS-1$
                    + "WHERE { \n" //$NON-NLS-1$
                    + "    " + baselineIri + " <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    + "}\n"; //$NON-NLS-1$

            final List<String> toBeDeletedReferences = new ArrayList<String>();

            storeOperation(queryStringBaselineReferences, new QueryActivity<Void>() {
                @Override
                public Void run(QueryExecution qe) throws Exception {
                    ResultSet rsBaselineReferences = qe.execSelect();
                    while (rsBaselineReferences.hasNext()) {
                        Binding binding = rsBaselineReferences.nextBinding();
                        Iterator<Var> vars = binding.vars();
                        String ref = binding.get(vars.next()).getURI();
                        if (duplicateReferences.isEmpty() || !duplicateReferences.contains(ref)) {
                            toBeDeletedReferences.add(ref);
                        }
                    }
                    return null;
                }
            });

            int numberOfToBeDeletedReferences = toBeDeletedReferences.size();
            // Nothing to delete means no write transaction is opened and commitCount does not
            // change.
            if (numberOfToBeDeletedReferences == 0) {
                return;
            }

            // All surviving references are emptied in one write transaction, so they are removed
            // together or not at all.
            storeOperation(toBeDeletedReferences, numberOfToBeDeletedReferences, false, new MultiModelWriteActivity<Void>() {

                @Override
                public Void run(String[] graphIds, Model[] models, long[] sizeDelta) throws Exception {
                    for (int i = 0; i < models.length; i++) {
                        Model model = models[i];
                        sizeDelta[0] -= model.size();
                        model.removeAll();
                    }
                    return null;
                }
            });
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    @Override
    public boolean exists(final String graphID) {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return false;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return false;
            }

            // containsNamedModel runs inside a READ transaction; a graph that exists but is empty
            // may not be reported as present.
            return storeOperation(new DatasetReadActivity<Boolean>() {

                @Override
                public Boolean run(Dataset ds) throws Exception {
                    return ds.containsNamedModel(graphID);
                }
            }).booleanValue();
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    @Override
    public void diagnose(DiagnosticResult diagnostic) {
        // Nothing is reported for connection problems when no bit is set. Long-running queries
        // further down are still reported.
        if (connectionProblemFlag != 0) {

            // This mask covers every error bit that checkAndConnect and abortWriteOperation set
            // except 0x40000, which is reported separately as a warning.
            if ((connectionProblemFlag & 0x1fddf) != 0) {
                if ((connectionProblemFlag & 0x10000) != 0) {
                    diagnostic.error(Messages.getClientString("JenaTdbProvider.DiagnosticLocationInvalid"));
                }
                if ((connectionProblemFlag & 1) != 0) {
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticIndexPermissions"), location.getDirectoryPath()));
                }
                if ((connectionProblemFlag & 0x8000) != 0) {
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.IndexCorruption"), location.getDirectoryPath()));
                }
                if ((connectionProblemFlag & 2) != 0) {
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticJenaFileModeHasChanged"),
                                              SystemTDB.symFileMode, location.getDirectoryPath()));
                }
                if ((connectionProblemFlag & 0x100) != 0) {
                    try {
                        // publicUrlChanged runs again here to name the earlier URL. If the
                        // properties cannot be read, this one message is left out.
                        diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticPublicUrlChanged"),
                                                  location.getDirectoryPath(), publicUrlChanged(), owningService.getJtsJPIUriRoot()));
                    } catch (IIndexPropertyManager.IndexPropertyException e) {
                        // Ignore exception
                    }
                }
                if ((connectionProblemFlag & 0x4000) != 0) {
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticTdbTypeChanged"), location.getDirectoryPath()));
                }
                if ((connectionProblemFlag & 0x400) != 0) {
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.StoreNotConnecting"), location.getDirectoryPath()));
                }
                if ((connectionProblemFlag & 0x2000) != 0) {
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticIndexVersionAhead"), location, AbstractIndexAgent.INDEX_VERSION,
                                              indexVersionString));
                }
            }

            // The unclean-shutdown warning appears only when both the flag bit is set and the
            // configuration asks for possible corruption to be checked.
            boolean checkServerKilled = HttpIndexingService.mustCheckPossibleIndexesCorruption(owningService.getConfigurationService(), owningService.getServiceLog());
            if ((connectionProblemFlag & 0x40000) != 0) {
                if (checkServerKilled && (connectionProblemFlag & 0x40000) != 0) {
                    diagnostic.warn(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticServerNotGracefullyShutdown"), location.getDirectoryPath()));
                }
            }
        }

        // Each query the monitor considers long-running is reported as a warning with its id and
        // this index's context root.
        UUID[] longRunningQueries = indexQueryMonitor.getLongRunningQueries();

        if (longRunningQueries != null && longRunningQueries.length > 0) {
            for (UUID longRunningQuery : longRunningQueries) {
                diagnostic.warn(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticLongRunningQuery"), longRunningQuery.getUuidValue(), contextRoot));
            }
        }
    }

    @Override
    public void diagnoseUnusedVersionsCleanUp(DiagnosticResult diagnostic) {
        // Formats the start time even when cleanup never ran; in that case the value is the epoch,
        // but this branch's output does not use it.
        String dateString = DateFormat.getDateTimeInstance().format(new Date(lastIndexesCleanupStart));

        long duration = vvcGCLastDuration;

        // A duration of -1 means the run is still going, so the time elapsed since its start is
        // shown instead.
        if (duration == -1)
            duration = System.currentTimeMillis() - lastIndexesCleanupStart;

        // Splits milliseconds into hours, minutes and seconds; for example, 3,725,000 ms gives
        // 3725 s, then 62 min and 5 s, then 1 h and 2 min.
        long sec = (duration / 1000);
        long min = sec / 60;
        sec = sec % 60;
        long hour = min / 60;
        min = min % 60;

        // A recorded failure takes precedence. Its message and the first stack frame are shown
        // when both exist; otherwise a short error without details is reported.
        if (exceptionDuringVVCGCExecution != null) {
            String message = exceptionDuringVVCGCExecution.getLocalizedMessage();
            StackTraceElement lineInfo = null;

            if ((exceptionDuringVVCGCExecution.getStackTrace() != null) && (exceptionDuringVVCGCExecution.getStackTrace().length > 0)) {
                lineInfo = exceptionDuringVVCGCExecution.getStackTrace()[0];
            }

            if ((message != null) && (lineInfo != null)) {
                diagnostic.error(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexVersionCleanupExceptionInfo"), this.indexName,
                                          dateString, message, lineInfo.getMethodName(), lineInfo.getFileName(), Integer.valueOf(lineInfo.getLineNumber())));
            } else {
                diagnostic.error(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexVersionCleanupException"), this.indexName, dateString));
            }
        } else if (this.lastIndexesCleanupStart != 0) {
            // A start time with a known duration means the last run finished; a duration of -1
            // means it is still running, so the count of graphs deleted so far is shown.
            if (this.vvcGCLastDuration != -1) {
                diagnostic.info(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexVersionCleanupExecutionInfo"), this.indexName, dateString,
                                         Long.valueOf(hour), Long.valueOf(min), Long.valueOf(sec), Long.valueOf(this.vvcGCDeletedResourceIndexes)));
            } else {
                diagnostic
                           .info(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexVersionCleanupRunning"), this.indexName, Long.valueOf(hour),
                                          Long.valueOf(min), Long.valueOf(sec), Long.valueOf(this.vvcGCDeletedResourceIndexes)));
            }
        } else {
            // Never run: the task's next scheduled execution is shown. The delay is in seconds,
            // and -1 means the task is not scheduled, so nothing is reported.
            long delay = AbstractCompactCleanupScheduledTask.getScheduledExecution("CleanUpUnusedIndexesVersionsTask", owningService.getConfigurationService(), owningService.getServiceLog()); //$NON-NLS-1$
            if (delay != -1) {
                Date scheduleddate = new Date(System.currentTimeMillis() + delay * 1000);
                diagnostic.info(NLS.bind(
                                         Messages.getServerString("JenaTdbProvider.DiagnosticIndexVersionCleanupNotRun"),
                                         this.indexName, DateFormat.getDateTimeInstance().format(scheduleddate)
                                ));
            }
        }
    }

    @Override
    public void diagnoseCompaction(DiagnosticResult diagnostic) {
        String dateString = DateFormat.getDateTimeInstance().format(new Date(this.lastIndexesCompactionStart));

        long duration = this.lastIndexesCompactionDuration;

        if (duration == -1)
            duration = System.currentTimeMillis() - this.lastIndexesCompactionStart;

        long sec = (duration / 1000);
        long min = sec / 60;
        sec = sec % 60;
        long hour = min / 60;
        min = min % 60;

        // A rename that failed and a thrown exception are reported independently, so both messages
        // can appear for one run.
        if (!this.compactStoreRenamed || this.exceptionDuringCompactionExecution != null) {
            if (!this.compactStoreRenamed) {
                diagnostic.error(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexCompactionNoSwitch"), this.indexName, dateString,
                                          Long.valueOf(hour), Long.valueOf(min), Long.valueOf(sec)));
            }
            if (this.exceptionDuringCompactionExecution != null) {
                String message = this.exceptionDuringCompactionExecution.getLocalizedMessage();
                StackTraceElement lineInfo = null;

                if ((this.exceptionDuringCompactionExecution.getStackTrace() != null) && (this.exceptionDuringCompactionExecution.getStackTrace().length > 0)) {
                    lineInfo = this.exceptionDuringCompactionExecution.getStackTrace()[0];
                }

                if ((message != null) && (lineInfo != null)) {
                    diagnostic.error(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexCompactionExceptionInfo"), this.indexName,
                                              dateString, message, lineInfo.getMethodName(), lineInfo.getFileName(), Integer.valueOf(lineInfo.getLineNumber())));
                } else {
                    diagnostic.error(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexCompactionException"), this.indexName, dateString));
                }
            }
        } else if (this.lastIndexesCompactionStart != 0) {
            if (this.lastIndexesCompactionDuration != -1) {
                long oldSize = this.compactOldSize;
                String oldSizeUnit = "";
                long newSize = this.compactNewSize;
                String newSizeUnit = "";

                // Scales bytes to the largest unit the old size exceeds; for example,
                // 5,368,709,120 bytes gives 5 GB. Integer division drops the fraction.
                if (this.compactOldSize > 1024 * 1024 * 1024) {
                    oldSize /= 1024 * 1024 * 1024;
                    oldSizeUnit = "GB";
                } else if (this.compactOldSize > 1024 * 1024) {
                    oldSize /= 1024 * 1024;
                    oldSizeUnit = "MB";
                } else if (this.compactOldSize > 1024) {
                    oldSize /= 1024;
                    oldSizeUnit = "KB";
                }

                // The new size's unit is chosen from compactOldSize, so both figures use the same
                // unit; for example, an old size of 500,000 bytes with a new size of 300,000 shows
                // 488 KB and 292 KB.
                if (this.compactOldSize > 1024 * 1024 * 1024) {
                    newSize /= 1024 * 1024 * 1024;
                    newSizeUnit = "GB";
                } else if (this.compactOldSize > 1024 * 1024) {
                    newSize /= 1024 * 1024;
                    newSizeUnit = "MB";
                } else if (this.compactOldSize > 1024) {
                    newSize /= 1024;
                    newSizeUnit = "KB";
                }
                diagnostic.info(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexCompactionExecutionInfo"), this.indexName, dateString,
                                         Long.valueOf(hour), Long.valueOf(min), Long.valueOf(sec), Long.valueOf(oldSize), oldSizeUnit, Long.valueOf(newSize), newSizeUnit));
            } else {
                // Progress is the processed quad count against the stored triple count, scaled to
                // 900 and divided by 10 in integer arithmetic. For example, 500 of 1000 gives 450,
                // then 45, and a complete pass shows 90. With no stored count it shows 0.
                double percentageProgress = this.tripleIndexSize > 0 ? ((int) ((double) this.compactionQuadProcessedCount / this.tripleIndexSize * 900) / 10) : 0;
                diagnostic.info(NLS.bind(Messages.getServerString("JenaTdbProvider.DiagnosticIndexCompactionRunning"), this.indexName, Long.valueOf(hour),
                                         Long.valueOf(min), Long.valueOf(sec), Double.valueOf(percentageProgress)));
            }
        } else {
            long delay = AbstractCompactCleanupScheduledTask.getScheduledExecution("CompactIndexesTask", owningService.getConfigurationService(), owningService.getServiceLog()); //$NON-NLS-1$
            if (delay != -1) {
                Date scheduleddate = new Date(System.currentTimeMillis() + delay * 1000);
                diagnostic.info(NLS.bind(
                                         Messages.getServerString("JenaTdbProvider.DiagnosticIndexCompactionNotRun"),
                                         this.indexName, DateFormat.getDateTimeInstance().format(scheduleddate)
                                ));
            }
        }
    }

    /**
     * A failure of createNewFile is ignored; the existence test afterwards decides whether the
     * missing marker is logged.
     */
    private void setDeleteInProgress() {
        // Set the .deleteInProgress file
        File deleteInProgressFile = new File(location.getDirectoryPath() + SLASH_INDEX_DELETE_IN_PROGRESS_FILE);
        try {
            deleteInProgressFile.createNewFile();
        } catch (IOException e) {
            // Ignoring
        }
        if (!deleteInProgressFile.exists()) {
            owningService.getServiceLog().error(NLS.bind(Messages.getServerString("JenaTdbProvider.UnableCreateIndexMarkerFile"),
                                                         deleteInProgressFile.getAbsolutePath()));
        }
    }

    private boolean isPersistedIndexTrustable() {

        // If there is a connection problem then we can't tell whether the
        // store is trustable.
        if (connectionProblem)
            return true;

        // Apart from that case, the marker left by discardDiskIndex decides: if it is present, a
        // removal started and the disk contents cannot be relied on.
        File deleteInProgressFile = new File(location.getDirectoryPath() + SLASH_INDEX_DELETE_IN_PROGRESS_FILE);
        if (deleteInProgressFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Requires a non-null location and a store that is disconnected or never connected.
     * commitCount is zeroed because nothing remains to persist.
     */
    private void discardDiskIndex() throws TripleStoreWriteException {
        synchronized (connectLock) {
            this.commitCount = 0;
            File indexLocation = new File(this.location.getDirectoryPath());
            try {
                // The marker is written before the directory is removed, so an interrupted removal
                // is still visible on the next start. An IOException from the removal is rethrown
                // as TripleStoreWriteException.
                setDeleteInProgress();
                IndexingContext.rmdir(indexLocation, INDEX_DELETE_IN_PROGRESS_FILE);
            } catch (IOException e) {
                throw new TripleStoreWriteException(e);
            }
        }
    }

    private void internalDisconnect() {
        synchronized (connectLock) {
            // Returns early when already disconnected, so calling it twice is harmless.
            if (!isConnected)
                return;

            try {
                // A forced expel closes the store even if it still has users. Failures are ignored
                // so that the fields below are always reset.
                StoreConnection.expel(location, true);
            }
            catch (Throwable t) {
                // Ignore
            }

            dataset = null;
            storeConnection = null;
            isConnected = false;
            // Remove the shutdown marker file
            File lock = new File(location.getDirectoryPath() + File.separator + SHUTDOWN_MARKER_FILE);
            // Removing the marker records an orderly shutdown, so the next connect does not warn
            // about one that was not graceful.
            if (lock.exists())
                lock.delete();
        }
    }

    @Override
    public void disconnect() {
        disconnect(false);
    }

    /**
     * Takes the read side of indexWriteLock first and then the write side of disconnectLock.
     * Taking them in the same order as writers avoids deadlock with backup or compaction on other
     * threads.
     */
    private void disconnect(boolean waitExecutingQueries) {
        try {
            indexWriteLock.readLock().lock();

            try {
                // With waitExecutingQueries true, aborts are enabled on the query monitor before
                // the write lock is requested, so running queries can be cut short instead of
                // holding the disconnect back.
                if (waitExecutingQueries) {
                    indexQueryMonitor.enableAborts();
                }

                this.disconnectLock.writeLock().lock();
                internalDisconnect();
            } finally {
                this.disconnectLock.writeLock().unlock();
                // Aborts are switched off again whether or not they were enabled, so later queries
                // run normally.
                indexQueryMonitor.disableAborts();
            }
        } finally {
            indexWriteLock.readLock().unlock();
        }
    }

    /**
     * A configured depth of -1 selects full-closure describes; any other value, such as 2, gives
     * NDepthTdbStrategy with that depth. The property must be set, because its value is unboxed
     * without a null check.
     */
    private DescribeStrategy getDescribeStrategy() {
        Integer strategy = owningService.getIntegerCfgProperty(CFG_DESCRIBE_STRATEGY);
        if (strategy.intValue() == -1) {
            return new FullClosureTdbStrategy();
        }
        return new NDepthTdbStrategy(strategy);
    }

    /**
     * Works out the triple count in this order: zero for an empty store, then the size triple in
     * the per-application graph, then the one in the shared graph, then readIndexSize. If all of
     * these are absent or fail, ignoreIndexSize is set so the count is neither tracked nor
     * written.
     */
    private void readCurrentIndexSize() {
        if (isEmpty()) {
            tripleIndexSize = 0;
            ignoreIndexSize = false;
        } else {

            tripleIndexSize = storeOperation(systemGraphUri, new ModelReadActivity<Long>() {
                @Override
                public Long run(Model timestampModel) throws Exception {
                    if (timestampModel == null || timestampModel.isEmpty()) {
                        return 0l;
                    }
                    StmtIterator statements = timestampModel.listStatements();
                    try {
                        while (statements.hasNext()) {
                            Statement statement = statements.next();
                            // Only triples whose subject is the graph's own URI are considered,
                            // and the first size triple found wins.
                            if (systemGraphUri.equals(statement.getSubject().getURI())) {
                                String predicate = statement.getPredicate().getURI();
                                if (JFSConstants.JAZZ_INDEX_SIZE.equals(predicate))
                                    return statement.getLong();
                            }
                        }
                    } finally {
                        statements.close();
                    }
                    return 0l;
                }
            }).longValue();

            // Zero means no size triple in the per-application graph, so older indexes that keep
            // it in the shared graph are read next.
            if (tripleIndexSize == 0) {
                tripleIndexSize = storeOperation(JFSConstants.JAZZ_INDEX_INFO_TRIPLE, new ModelReadActivity<Long>() {
                    @Override
                    public Long run(Model timestampModel) throws Exception {
                        if (timestampModel == null || timestampModel.isEmpty()) {
                            return 0l;
                        }
                        StmtIterator statements = timestampModel.listStatements();
                        try {
                            while (statements.hasNext()) {
                                Statement statement = statements.next();
                                if (JFSConstants.JAZZ_INDEX_INFO_TRIPLE.equals(statement.getSubject().getURI())) {
                                    String predicate = statement.getPredicate().getURI();
                                    if (JFSConstants.JAZZ_INDEX_SIZE.equals(predicate))
                                        return statement.getLong();
                                }
                            }
                        } finally {
                            statements.close();
                        }
                        return 0l;
                    }
                }).longValue();

                if (tripleIndexSize == 0) {
                    try {
                        // A null from readIndexSize, or any failure, leaves the count unknown, and
                        // ignoreIndexSize stops later commits from adjusting a wrong base.
                        Long indexSize = readIndexSize();
                        if (indexSize == null) {
                            ignoreIndexSize = true;
                            tripleIndexSize = 0L;

                        } else {
                            ignoreIndexSize = false;
                            tripleIndexSize = indexSize;
                        }

                    } catch (Throwable e) {
                        //ignore validation error
                        ignoreIndexSize = true;
                        tripleIndexSize = 0L;
                    }
                }
            } else {
                ignoreIndexSize = false;
            }
        }
    }

    @Override
    public IndexStoreInfo getLastProcessedTimestamp() {

        // The delete marker is checked before anything else, so an interrupted removal is reported
        // as corruption without connecting.
        if (!isPersistedIndexTrustable()) {
            return IndexStoreInfo.CORRUPTED_DISK_INDEX;
        }

        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return IndexStoreInfo.UNCONNECTABLE_INDEX;
            }
        }

        try {
            if (isEmpty()) {
                return IndexStoreInfo.EMPTY_DISK_INDEX;
            }

            try {
                this.disconnectLock.readLock().lock();

                if (!this.isConnected) {
                    return IndexStoreInfo.UNCONNECTABLE_INDEX;
                }

                // Reads the timestamp, last-processed URIs, index version and
                // restored-configuration triples from the per-application graph. An empty graph
                // returns TIMESTAMP_MISSING_IN_INDEX, and a graph without a timestamp returns
                // null; both trigger the fallback below.
                IndexStoreInfo newInfo = storeOperation(systemGraphUri, new ModelReadActivity<IndexStoreInfo>() {
                    @Override
                    public IndexStoreInfo run(Model timestampModel) throws Exception {
                        if (timestampModel == null || timestampModel.isEmpty()) {
                            return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;
                        }
                        StmtIterator statements = timestampModel.listStatements();
                        try {
                            /** time stamp of last processed resource */
                            long timestamp = -1L;
                            float indexVersion = 0;

                            List<String> uris = new ArrayList<String>(2);

                            long restoreConfigFrom = -1;
                            long restoreConfigUntil = -1;
                            List<String> restoreConfigIds = null;

                            // Only statements about the system graph's own URI count. Repeated URI
                            // or configuration-id predicates are collected into lists.
                            while (statements.hasNext()) {
                                Statement statement = statements.next();
                                if (systemGraphUri.equals(statement.getSubject().getURI())) {
                                    String predicate = statement.getPredicate().getURI();
                                    if (JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP.equals(predicate))
                                        timestamp = statement.getLong();
                                    else if (JFSConstants.JAZZ_INDEX_VERSION.equals(predicate))
                                        indexVersion = statement.getFloat();
                                    else if (JFSConstants.JAZZ_LAST_PROCESSED_URI.equals(predicate)) {
                                        RDFNode object = statement.getObject();
                                        if (object.isURIResource()) {
                                            uris.add(((Resource) object).getURI());
                                        }
                                    } else if (JFSConstants.JAZZ_RESTORE_CONFIG_FROM.equals(predicate))
                                        restoreConfigFrom = statement.getLong();
                                    else if (JFSConstants.JAZZ_RESTORE_CONFIG_UNTIL.equals(predicate))
                                        restoreConfigUntil = statement.getLong();
                                    else if (JFSConstants.JAZZ_RESTORE_CONFIG_ID.equals(predicate)) {
                                        RDFNode object = statement.getObject();
                                        if (object.isURIResource()) {
                                            if (restoreConfigIds == null)
                                                restoreConfigIds = new ArrayList<String>();
                                            restoreConfigIds.add(((Resource) object).getURI());
                                        }
                                    }
                                }
                            }

                            if (timestamp != -1) {
                                // When the stored version differs, the result carries that
                                // version. The timestamp and URIs are kept only if the
                                // whole-number parts do not fall by one or more.
                                if (indexVersion != AbstractIndexAgent.INDEX_VERSION) {
                                    IndexStoreInfo info = new IndexStoreInfo();
                                    info.setIndexVersion(indexVersion);
                                    // For example, current 3.2 against stored 3.1 gives 3 minus 3,
                                    // which is 0, so the timestamp is kept. Stored 2.5 gives 1, so
                                    // the result carries only the version.
                                    if ((int) AbstractIndexAgent.INDEX_VERSION - (int) indexVersion < 1) {
                                        info.setLastProcessedTimestamp(timestamp);
                                        info.setLastProcessedTimestampURIs(uris);
                                    }
                                    return info;
                                } else {
                                    IndexStoreInfo info = new IndexStoreInfo();
                                    info.setLastProcessedTimestamp(timestamp);
                                    info.setLastProcessedTimestampURIs(uris);
                                    // Restored-configuration data is returned only with a matching
                                    // version and a recorded start. The ids are converted to an
                                    // array, or null when none were stored.
                                    if (restoreConfigFrom != -1) {
                                        info.setRestoredConfigs(restoreConfigFrom, restoreConfigUntil,
                                                                restoreConfigIds == null ?
                                                                        null :
                                                                        restoreConfigIds.toArray(new String[restoreConfigIds.size()])
                                                               );
                                    }
                                    return info;
                                }
                            } else {
                                return null;
                            }
                        } finally {
                            statements.close();
                        }
                    }
                });
                // Falls back to the shared graph, which carries no restored-configuration data;
                // null is returned if it also lacks a timestamp.
                if (newInfo == null || IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX.equals(newInfo)) {
                    // Try to read the last processed timestamp from the jazz index info triple instead
                    newInfo = storeOperation(JFSConstants.JAZZ_INDEX_INFO_TRIPLE, new ModelReadActivity<IndexStoreInfo>() {
                        @Override
                        public IndexStoreInfo run(Model timestampModel) throws Exception {
                            if (timestampModel == null || timestampModel.isEmpty()) {
                                return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;
                            }
                            StmtIterator statements = timestampModel.listStatements();
                            try {
                                /** time stamp of last processed resource */
                                long timestamp = -1L;
                                float indexVersion = 0;

                                List<String> uris = new ArrayList<String>(2);

                                while (statements.hasNext()) {
                                    Statement statement = statements.next();
                                    if (JFSConstants.JAZZ_INDEX_INFO_TRIPLE.equals(statement.getSubject().getURI())) {
                                        String predicate = statement.getPredicate().getURI();
                                        if (JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP.equals(predicate))
                                            timestamp = statement.getLong();
                                        else if (JFSConstants.JAZZ_INDEX_VERSION.equals(predicate))
                                            indexVersion = statement.getFloat();
                                        else if (JFSConstants.JAZZ_LAST_PROCESSED_URI.equals(predicate)) {
                                            RDFNode object = statement.getObject();
                                            if (object.isURIResource()) {
                                                uris.add(((Resource) object).getURI());
                                            }
                                        }
                                    }
                                }
                                if (timestamp != -1) {
                                    if (indexVersion != AbstractIndexAgent.INDEX_VERSION) {
                                        IndexStoreInfo info = new IndexStoreInfo();
                                        info.setIndexVersion(indexVersion);
                                        if ((int) AbstractIndexAgent.INDEX_VERSION - (int) indexVersion < 1) {
                                            info.setLastProcessedTimestamp(timestamp);
                                            info.setLastProcessedTimestampURIs(uris);
                                        }
                                        return info;
                                    } else {
                                        IndexStoreInfo info = new IndexStoreInfo();
                                        info.setLastProcessedTimestamp(timestamp);
                                        info.setLastProcessedTimestampURIs(uris);
                                        return info;
                                    }
                                } else {
                                    return null;
                                }
                            } finally {
                                statements.close();
                            }
                        }
                    });
                }
                return newInfo;
            } finally {
                this.disconnectLock.readLock().unlock();
            }
        } catch (Exception e) {
            // Any failure while reading is logged and the index is reported as corrupted, so the
            // caller treats the stored timestamp as unusable.
            owningService.getServiceLog().error("Originating Exception:", e);
            // We couldn't get the last timestamp, so the store is untrustable.
            return IndexStoreInfo.CORRUPTED_DISK_INDEX;
        }
    }

    @Override
    public String getIndexRepositoryRootId() {
        try {
            // Returns null when the properties file cannot be read.
            return indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_REPOSITORY_ROOT_ID);
        } catch (IIndexPropertyManager.IndexPropertyException e) {
            return null;
        }
    }

    private int getNumberOfInMemoryResults() {
        // The configuration is read once and cached; later configuration changes are not seen by
        // this instance.
        if (numberOfInMemoryResults == -1) {
            numberOfInMemoryResults = owningService.getIntegerCfgProperty(CFG_IN_MEMORY_QUERY_RESULTS);
        }
        return numberOfInMemoryResults;
    }

    @Override
    public RdfRuleProperty[] getRdfRulePropertieByNS(final String namespace, final String appId) {
        // Uses the lazy-connect and disconnectLock pattern described at delete, and returns null
        // when the store cannot be opened.
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return null;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return null;
            }

            // Finds predicates declared for the namespace in a graph that also declares the given
            // application id. The FILTER keeps only predicates with a regular or a system indexer;
            // storage area stays optional. The namespace and app id are escaped with
            // sparqlStringLiteral.
            String queryStr =
                "SELECT ?predicate ?objectIndexer ?objectSystemIndexer ?storageArea \n" //$NON-NLS-1$
                    + "WHERE { \n" //$NON-NLS-1$
                    + "\tGRAPH ?storageURI { \n" //$NON-NLS-1$
                    + "\t  ?predicate <" + JFSConstants.JAZZ_NAMESPACE + "> " + sparqlStringLiteral(namespace) + " . \n"  //$NON-NLS-1$//$NON-NLS-2$
                    + "\t  OPTIONAL { ?predicate <" + JFSConstants.JAZZ_INDEXER + "> ?objectIndexer } . \n"  //$NON-NLS-1$//$NON-NLS-2$
                    + "\t  OPTIONAL { ?predicate <" + JFSConstants.JAZZ_SYSTEM_INDEXER + "> ?objectSystemIndexer } . \n"  //$NON-NLS-1$//$NON-NLS-2$
                    + "\t  OPTIONAL { ?predicate <" + JFSConstants.JAZZ_STORAGE_AREA + "> ?storageArea } . \n"  //$NON-NLS-1$//$NON-NLS-2$
                    + "\t  ?frontSideUri <" + JFSConstants.JAZZ_APP_ID + "> " + sparqlStringLiteral(appId) + " . \n"  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    + "\t  FILTER (bound(?objectIndexer) || bound(?objectSystemIndexer)) \n" //$NON-NLS-1$
                    + "  } \n" //$NON-NLS-1$
                    + "}\t\n"; //$NON-NLS-1$

            final ArrayList<RdfRuleProperty> properties = new ArrayList<RdfRuleProperty>();

            storeOperation(queryStr, new QueryActivity<Void>() {
                @Override
                public Void run(QueryExecution qe) throws Exception {
                    ResultSet rs = qe.execSelect();
                    while (rs.hasNext()) {
                        Binding binding = rs.nextBinding();
                        Iterator<Var> vars = binding.vars();
                        String predicate = null;
                        String objectIndexer = null;
                        String objectSystemIndexer = null;
                        String storageArea = null;

                        while (vars.hasNext()) {
                            Var var = vars.next();
                            String varName = var.getName();
                            if ("predicate".equals(varName)) //$NON-NLS-1$
                                predicate = binding.get(var).getURI();
                            else if ("objectIndexer".equals(varName)) //$NON-NLS-1$
                                objectIndexer = binding.get(var).getLiteralLexicalForm();
                            else if ("objectSystemIndexer".equals(varName)) //$NON-NLS-1$
                                objectSystemIndexer = binding.get(var).getLiteralLexicalForm();
                            else if ("storageArea".equals(varName)) { //$NON-NLS-1$
                                storageArea = binding.get(var).getLiteralLexicalForm();
                            }
                        }

                        // One row can yield two properties: a system rule and a regular rule for
                        // the same predicate.
                        if (objectSystemIndexer != null) {
                            properties.add(new RdfSystemRuleProperty(predicate, objectSystemIndexer, storageArea));
                        }
                        if (objectIndexer != null) {
                            properties.add(new RdfRuleProperty(predicate, objectIndexer, storageArea));
                        }
                    }
                    return null;
                }
            });
            return properties.toArray(new RdfRuleProperty[properties.size()]);
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    @Override
    public XmlIndexDescription[] getXmlIndexDescriptions(final String namespace, final String appId, final String repositoryJPI) {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return null;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return null;
            }

            // Each row is one index rule of an index specification for the namespace and
            // application. ORDER BY ?storageJPI puts the rules of one storage location next to
            // each other, which the grouping below needs.
            String queryStr =
                "SELECT ?anchor ?predicate ?object ?objectType ?onlyForType ?storageJPI \n" //$NON-NLS-1$
                    + "WHERE { \n" //$NON-NLS-1$
                    + "\t?frontSideUri \n" //$NON-NLS-1$
                    + "\t\t<" + JFSConstants.RDF_TYPE + "> <" + JFSConstants.JAZZ_INDEX_SPECIFICATION + "> ; \n" //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    + "\t\t<" + JFSConstants.JAZZ_NAMESPACE + "> " + sparqlStringLiteral(namespace) + " ; \n" //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    + "\t\t<" + JFSConstants.JAZZ_RESOURCE_LOCATION + "> ?storageJPI ; \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "\t\t<" + JFSConstants.JAZZ_APP_ID + "> " + sparqlStringLiteral(appId) + " ; \n" //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    + "\t\t<" + JFSConstants.JAZZ_INDEX + "> ?index . \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "\t?index <" + JFSConstants.JAZZ_ANCHOR + "> ?anchor . \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "\tOPTIONAL { ?index <" + JFSConstants.JAZZ_PREDICATE + "> ?predicate } . \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "\tOPTIONAL { ?index <" + JFSConstants.JAZZ_OBJECT + "> ?object } . \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "\tOPTIONAL { ?index <" + JFSConstants.JAZZ_OBJECT_TYPE + "> ?objectType } . \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "\tOPTIONAL { ?frontSideUri <" + JFSConstants.JAZZ_ONLY_FOR_TYPE + "> ?onlyForType } . \n" //$NON-NLS-1$//$NON-NLS-2$
                    + "}\t\n" //$NON-NLS-1$
                    + "ORDER BY ?storageJPI \n"; //$NON-NLS-1$

            final ArrayList<XmlIndexDescription> descriptions = new ArrayList<XmlIndexDescription>();
            storeOperation(queryStr, new QueryActivity<Void>() {

                @Override
                public Void run(QueryExecution qe) throws Exception {
                    ResultSet rs = qe.execSelect();
                    String currentStorageJPI = null;
                    String currentOnlyForType = null;
                    ArrayList<XmlRuleProperty> properties = new ArrayList<XmlRuleProperty>();

                    while (rs.hasNext()) {
                        Binding binding = rs.nextBinding();
                        Iterator<Var> vars = binding.vars();

                        String anchor = null;
                        String predicate = null;
                        String object = null;
                        String objectType = null;
                        String onlyForType = null;
                        String storageJPI = null;
                        while (vars.hasNext()) {
                            Var var = vars.next();
                            String varName = var.getName();
                            if ("predicate".equals(varName)) //$NON-NLS-1$
                                predicate = binding.get(var).getLiteralLexicalForm();
                            else if ("object".equals(varName)) //$NON-NLS-1$
                                object = binding.get(var).getLiteralLexicalForm();
                            else if ("objectType".equals(varName)) //$NON-NLS-1$
                                objectType = binding.get(var).getLiteralLexicalForm();
                            else if ("onlyForType".equals(varName)) //$NON-NLS-1$
                                onlyForType = binding.get(var).getLiteralLexicalForm();
                            else if ("storageJPI".equals(varName)) //$NON-NLS-1$
                                storageJPI = binding.get(var).getURI();
                            else if ("anchor".equals(varName)) { //$NON-NLS-1$
                                anchor = binding.get(var).getLiteralLexicalForm();
                            }
                        }

                        if (storageJPI != null) {
                            // The repository prefix is removed before grouping, so descriptions
                            // carry locations relative to the repository; a location outside it
                            // stays absolute.
                            if (storageJPI.startsWith(repositoryJPI)) {
                                storageJPI = storageJPI.substring(repositoryJPI.length());
                            }

                            // Consecutive rows with the same location form one description. For
                            // example, rows for A, A and B give A with two rules and B with one.
                            // onlyForType is taken from the first row of each group.
                            if (currentStorageJPI == null) {
                                currentStorageJPI = storageJPI;
                                currentOnlyForType = onlyForType;
                            } else if (!currentStorageJPI.equals(storageJPI)) {
                                descriptions.add(new XmlIndexDescription(namespace, currentOnlyForType, currentStorageJPI, properties
                                    .toArray(new XmlRuleProperty[properties.size()])));
                                properties.clear();
                                currentStorageJPI = storageJPI;
                                currentOnlyForType = onlyForType;
                            }
                            properties.add(new XmlRuleProperty(anchor, predicate, object, objectType));
                        }
                    }

                    // The last group is still pending when the rows run out, so it is flushed
                    // here.
                    if (currentStorageJPI != null) {
                        descriptions.add(new XmlIndexDescription(namespace, currentOnlyForType, currentStorageJPI, properties.toArray(new XmlRuleProperty[properties.size()])));
                    }
                    return null;
                }
            });
            return descriptions.toArray(new XmlIndexDescription[descriptions.size()]);
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    /**
     * Injects the describe handler in the global handler registry.
     */
    private void initializeDescribeHandler() {
        // Double-checked: the unsynchronised test avoids the monitor after the first install, and
        // the second test inside the monitor stops two threads from both installing.
        if (!initializedDescribeHandler) {
            synchronized (describeInitializerLock) {
                if (!initializedDescribeHandler) {
                    DescribeHandlerRegistry globalRegistry = DescribeHandlerRegistry.get();
                    List<DescribeHandlerFactory> toRemove = new ArrayList<DescribeHandlerFactory>(1);
                    // Factories are copied to a list before removal so the registry is not changed
                    // while its iterator is in use. Afterwards TdbDescribeHandlerFactory is the
                    // only handler in the shared registry returned by
                    // DescribeHandlerRegistry.get().
                    for (Iterator<DescribeHandlerFactory> handlerFactories = globalRegistry.handlers(); handlerFactories.hasNext();) {
                        toRemove.add(handlerFactories.next());
                    }
                    for (DescribeHandlerFactory factory : toRemove) {
                        globalRegistry.remove(factory);
                    }
                    globalRegistry.add(new TdbDescribeHandlerFactory());
                    initializedDescribeHandler = true;
                }
            }
        }
    }

    @Override
    public void bulk(final String[] indexOperationsGraphUri, final IndexOperation[] indexOperations, int indexOperationsIndex) {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return;
            }

            final long[] bulkSize = new long[1];
            long start = System.currentTimeMillis();
            // Applies all operations in one write transaction. The first indexOperationsIndex
            // graph URIs are opened, and model i is paired with operation i, so both arrays must
            // be in the same order. countCommits is true, so the commit time is recorded.
            storeOperation(Arrays.asList(indexOperationsGraphUri), indexOperationsIndex, true, new MultiModelWriteActivity<Void>() {

                @Override
                public Void run(String[] graphIds, Model[] models, long[] sizeDelta) throws Exception {

                    for (int i = 0; i < models.length; i++) {
                        Model oldModel = models[i];
                        IndexOperation indexOperation = indexOperations[i];
                        Model newModel = indexOperation.getModel();
                        switch (indexOperation.getType()) {
                            // The triple count grows by the incoming graph's size; the triples are
                            // merged into whatever the graph already holds.
                            case INSERT: {
                                long size = newModel.size();
                                sizeDelta[0] += size;
                                bulkSize[0] += size;
                                oldModel.add(newModel);
                                break;
                            }
                            // The old content is cleared and the new content added. With 3 old
                            // triples and 5 new ones, the size delta is +2 and the bulk size rises
                            // by 3 and then by 2.
                            case REPLACE: {
                                long size = -oldModel.size();
                                if (size != 0) {
                                    oldModel.removeAll();
                                    bulkSize[0] += (-size);
                                }
                                size += newModel.size();
                                sizeDelta[0] += size;
                                bulkSize[0] += size;
                                oldModel.add(newModel);
                                break;
                            }
                            // An empty graph changes nothing. Otherwise its triples count toward
                            // both the negative size delta and the bulk size.
                            case DELETE: {
                                long size = oldModel.size();
                                if (size != 0) {
                                    sizeDelta[0] -= size;
                                    bulkSize[0] += size;
                                    oldModel.removeAll();
                                }
                                break;
                            }
                        }
                    }
                    return null;
                }
            });

            // Bulk time and size are recorded only after a successful commit, because a failed
            // write throws out of storeOperation first.
            long timeToDoBulk = System.currentTimeMillis() - start;
            updateBulkCounter(timeToDoBulk);
            updateBulkSizeCounter(bulkSize[0]);
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    @Override
    public void insert(final String graphID, final Model graph, final long start) {

        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return;
            }

            // Adds the graph to any triples already stored under graphID instead of replacing
            // them; use replace to drop the old content.
            storeOperation(graphID, true, new ModelWriteActivity<Void>() {
                @Override
                public Void run(Model model, long[] sizeDelta) throws Exception {

                    long newSize = graph.size();
                    sizeDelta[0] += newSize;
                    model.add(graph);
                    logStatement("insert", graphID, start, newSize); //$NON-NLS-1$
                    return null;
                }
            });
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    private boolean isEmpty() {
        // LIMIT 1 over the default graph, which connect made the union of all named graphs, so any
        // single triple in any graph makes the store non-empty.
        String queryStr =
            "SELECT ?s \n" //$NON-NLS-1$
                + "WHERE { \n" //$NON-NLS-1$
                + "  ?s ?p ?o ." //$NON-NLS-1$
                + "} LIMIT 1 \n"; //$NON-NLS-1$
        return storeOperation(queryStr, new QueryActivity<Boolean>() {
            @Override
            public Boolean run(QueryExecution qe) throws Exception {
                return !qe.execSelect().hasNext();
            }
        }).booleanValue();
    }

    @Override
    public boolean isReferenced(final String graphID) {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return false;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return false;
            }

            return storeOperation(new DatasetReadActivity<Boolean>() {
                @Override
                public Boolean run(Dataset ds) throws Exception {
                    // True when any quad in any graph has dc:references pointing at graphID.
                    return ds.asDatasetGraph().contains(Node.ANY, Node.ANY, DC_REFERENCES_NODE, Node.createURI(graphID));
                }
            }).booleanValue();
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    protected void logStatement(String action, String graphID, long start, long graphSize) {
        long now = System.currentTimeMillis();
        long duration = (now - start);
        long threshold = -1;
        try {
            // A missing or unreadable threshold leaves -1, which disables threshold logging; only
            // VERBOSE then prints the line.
            threshold = owningService.getLongCfgProperty("jena.index.log.time.threshold"); //$NON-NLS-1$
        } catch (Exception e) {
            // ignored
        }
        // For example, a threshold of 500 ms and a duration of 700 ms logs a warning; a threshold
        // of 0 logs every call that takes at least 1 ms.
        boolean exceededThreshold = (threshold >= 0) && (threshold < duration);
        if (exceededThreshold || VERBOSE) {
            StringBuilder b = new StringBuilder();
            b.append("\n     index => ").append(action).append(' ').append(graphID); //$NON-NLS-1$
            b.append("\n     execution time => ").append(Timer.toTimeString(duration)); //$NON-NLS-1$
            if (graphSize > 0)
                b.append(", graph size: ").append(graphSize);//$NON-NLS-1$
            b.append(")"); //$NON-NLS-1$
            String message = b.toString();
            if (VERBOSE) {
                trace(message);
            } else {
                owningService.getServiceLog().warn(message);
            }
        }
    }

    @Override
    public void optimize(final UUID optimizationId, final IJenaProvider[] providers, String... optionalOptType) {
        // no support
    }

    /**
     * Streams the construct result to the HTTP response as RDF/XML and returns 0, since no row
     * count applies.
     */
    int performConstruct(IQueryOperation qo, String queryString, final Query query, HttpQueryContext queryContext) throws Exception {
        QueryExecution qe = null;
        try {
            qe = createQueryExecution(query, queryString, queryContext);

            qo.setQueryExecution(qe, null);

            Model model = qe.execConstruct();

            renderDescribeOrConstruct(model, queryContext);
        } finally {
            // The execution is closed before its filter cache is purged. purgeSystemTriplesCache
            // only reads the context, which remains reachable after closing.
            if (qe != null) {
                qe.close();
                purgeSystemTriplesCache(qe, queryContext);
            }
        }
        return 0;
    }

    /**
     * In-process variant: the model is handed to the context's query result instead of being
     * written out.
     */
    int performConstruct(final IQueryOperation qo, String queryString, final Query query, QueryContext queryContext) throws Exception {
        QueryExecution qe = null;
        try {
            qe = createQueryExecution(query, queryString, queryContext);
            qo.setQueryExecution(qe, null);
            Model model = qe.execConstruct();
            IQueryContext.IQueryResult queryResult = queryContext.getQueryResult();
            queryResult.acceptConstructResult(model);
        } finally {
            if (qe != null) {
                qe.close();
                purgeSystemTriplesCache(qe, queryContext);
            }
        }
        return 0;
    }

    int performDescribe(IQueryOperation qo, String queryString, final Query query, HttpQueryContext queryContext) throws Exception {
        QueryExecution qe = null;
        try {
            qe = createQueryExecution(query, queryString, queryContext);
            final DescribeStrategy describeStrategy;
            // A depth given by the caller overrides the configured strategy.
            if (queryContext.getDescribeStrategy() == null) {
                describeStrategy = getDescribeStrategy();
            } else {
                // user-provided value
                describeStrategy = new NDepthTdbStrategy(queryContext.getDescribeStrategy());
            }

            qe.getContext().set(TdbDescribeHandler.DESCRIBE_STRATEGY, describeStrategy);
            // The abort handler stops the describe strategy itself, because describe traversal
            // happens outside the normal ARQ iterator that a plain abort would stop.
            qo.setQueryExecution(qe, new IAbortHandler() {
                @Override
                public boolean abort() {
                    describeStrategy.abort();
                    return true;
                }
            });

            Model model = qe.execDescribe();
            renderDescribeOrConstruct(model, queryContext);
        } finally {
            if (qe != null) {
                qe.close();
                purgeSystemTriplesCache(qe, queryContext);
            }
        }
        return 0;
    }

    /**
     * In-process describe: the strategy and abort handling are the same as in the HTTP variant,
     * and the model goes to the query result.
     */
    int performDescribe(final IQueryOperation qo, String queryString, final Query query, QueryContext queryContext)
        throws Exception {
        QueryExecution qe = null;

        try {
            qe = createQueryExecution(query, queryString, queryContext);

            final DescribeStrategy describeStrategy;
            if (queryContext.getDescribeStrategy() == null) {
                describeStrategy = getDescribeStrategy();
            } else {
                // user-provided value
                describeStrategy = new NDepthTdbStrategy(queryContext.getDescribeStrategy());
            }

            qe.getContext().set(TdbDescribeHandler.DESCRIBE_STRATEGY, describeStrategy);
            qo.setQueryExecution(qe, new IAbortHandler() {
                @Override
                public boolean abort() {
                    describeStrategy.abort();
                    return true;
                }
            });

            Model model = qe.execDescribe();

            IQueryContext.IQueryResult queryResult = queryContext.getQueryResult();
            queryResult.acceptDescribeResult(model);
        } finally {
            if (qe != null) {
                qe.close();
                purgeSystemTriplesCache(qe, queryContext);
            }
        }
        return 0;
    }

    int performSelect(IQueryOperation qo, String queryString, Query query, HttpQueryContext queryContext) throws Exception {
        QueryExecution qe = null;
        InternalResultSet internalResults = null;
        try {
            qe = createQueryExecution(query, queryString, queryContext);
            qo.setQueryExecution(qe, null);

            ResultSet results = null;
            results = qe.execSelect();

            // Wrapping the results together with the query operation lets row iteration respond to
            // query cancellation.
            internalResults = new InternalResultSet(results, qo);

            int numberOfResults;
            try {
                numberOfResults = renderSelect(internalResults, queryString, queryContext);
            } catch (HttpQueryContext.ContextOutputStreamAbortException e) {
                numberOfResults = 0;
                queryContext.getResponse().reset();
            }
            return numberOfResults;
        } finally {
            if (qe != null) {
                qe.close();
                purgeSystemTriplesCache(qe, queryContext);
            }
        }
    }

    /**
     * Returns 0. Reading the ResultSet has to happen inside acceptSelectResult, because the
     * execution is closed right afterwards.
     */
    int performSelect(final IQueryOperation qo, String queryString, Query query, QueryContext queryContext) throws Exception {
        QueryExecution qe = null;

        try {
            qe = createQueryExecution(query, queryString, queryContext);
            qo.setQueryExecution(qe, null);

            ResultSet results = null;
            results = qe.execSelect();
            IQueryContext.IQueryResult queryResult = queryContext.getQueryResult();
            queryResult.acceptSelectResult(results);

        } finally {
            if (qe != null) {
                qe.close();
                purgeSystemTriplesCache(qe, queryContext);
            }
        }
        return 0;
    }

    @Override
    public void persist(IndexStoreInfo indexStoreInfo) {
        // The normal path gives up at once if a backup, cleanup or compaction holds the write
        // lock.
        persist(indexStoreInfo, ActionType.NORMAL);
    }

    private void persist(IndexStoreInfo indexStoreInfo, ActionType callerAction) {

        switch (callerAction) {
            case NORMAL:
                // tryLock instead of lock: while the write side is held, this persist is skipped
                // rather than blocked, and the next one catches up. BACKUP callers already hold
                // the write side and skip this.
                if (!indexWriteLock.readLock().tryLock()) {
                    // index is being written, no point in trying to persist
                    return;
                }
                break;
        }

        synchronized (connectLock) {

            try {
                if (!this.isConnected) {
                    // BACKUP callers never trigger a connect; a disconnected store is simply not
                    // persisted.
                    if (callerAction == ActionType.BACKUP)
                        return;
                    connect();
                    if (!this.isConnected) {
                        return;
                    }
                }

                // Writes when any commit happened since the last persist or the timestamp moved
                // forward. For example, with 100 already persisted, no commits and a timestamp of
                // 100, nothing is written.
                if (this.commitCount > 0 || indexStoreInfo.getLastProcessedTimestamp() > lastPersistedTimestamp) {
                    saveLastProcessedTimestamp(indexStoreInfo);
                    this.commitCount = 0;
                }
            } finally {
                // backup actions don't acquire read locks
                if (callerAction != ActionType.BACKUP) {
                    indexWriteLock.readLock().unlock();
                }
            }
        }
    }

    @Override
    public void prepareReindex() {
        try {
            // Clearing the stored URL, version and store type, and zeroing the size, makes the
            // next connect's checks pass for a fresh reindex.
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL, null);
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.INDEX_VERSION, null);
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.TDB_TYPE, null);
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.INDEX_SIZE, "0");
            // The current root is adopted as the index's URL and the persisted timestamp is reset,
            // so the next persist writes both.
            usedPublicUrl = owningService.getJtsJPIUriRoot();
            lastPersistedTimestamp = 0L;
            prepareIndexForReconnection();
        } catch (IIndexPropertyManager.IndexPropertyException e) {
            // Ignore here
        }
        // Runs even when a property write failed, so a reindex is never left blocked by an earlier
        // forced cannot-connect.
        forceCannotConnect(false);
    }

    @Override
    public void query(final Query query, final String queryString, final QueryContext queryContext, String[] contextURLs, IHttpIndexingService indexingService,
                      AbstractIndexAgent indexAgent, boolean migrationQuery) throws ServiceUnavailableException, InternalServerErrorException, TripleStoreQueryException {
        boolean operationStopped = false;

        try {
            // The read side of disconnectLock is held for the whole query, so a disconnect waits
            // for it. The state checks below run in order, and the first one that fails decides
            // the exception.
            this.disconnectLock.readLock().lock();

            // Migration queries bypass the suspended and migration-in-progress checks but not the
            // others.
            if (!migrationQuery && indexingService.isSuspended()) {
                throw new ServiceUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryWhileSuspended"));
            }
            if (indexAgent.isRecoveringIndex()) {
                // This is thrown when index is being recovered
                throw new ServiceTemporaryUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryWhileRecovering2"));
            }
            if (HttpIndexingService.RESTRICT_QUERIES_DURING_MIGRATION && indexAgent.isMigrationInProgress() && !migrationQuery) {
                throw new ServiceUnavailableException(NLS.bind(Messages.getClientString("JenaQueryService.CannotQueryWhileMigrationInProgress"),
                                                               "X-Jazz-Migration"));
            }
            if (indexAgent.isAborted()) {
                throw new ServiceUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryAfterAborted"));
            }
            if (isDeletingIndex) {
                throw new ServiceTemporaryUnavailableException(Messages.getClientString("JenaTdbProvider.CannotQueryWhileIndexBeingDeleted"));
            }
            if (indexAgent.cannotConnect()) {
                throw new UnusableIndicesException(NLS.bind(Messages.getClientString("JenaRdfService.Exception.connectError"), this.indexName));
            }

            long queryStartTime = System.nanoTime();
            int resultSize = 0;
            final UUID queryUUID = UUID.generate();
            // The operation is registered with the monitor before execution, and the query result
            // keeps it so that it can check cancellation while consuming rows.
            final IQueryOperation qo = indexQueryMonitor.startQueryOperation(queryUUID, query, queryContext, contextURLs);
            queryContext.getQueryResult().setQueryOperation(qo);
            try {
                long startExecutionTime = System.currentTimeMillis();
                try {
                    // Incremented before the read transaction starts and decremented in finally,
                    // so the gauge counts queries even when they fail.
                    numberOfTotalParallelQueries.incrementAndGet();
                    resultSize = storeOperation(new DatasetReadActivity<Integer>() {
                        @Override
                        public Integer run(Dataset ds) throws Exception {
                            queryContext.setDataset(ds);
                            if (VERBOSE) {
                                System.out.println("Executed query: \n" + query); //$NON-NLS-1$
                            }
                            int resultS = 0;
                            try {
                                if (query.isSelectType()) {
                                    resultS = performSelect(qo, queryString, query, queryContext);
                                } else if (query.isDescribeType()) {
                                    resultS = performDescribe(qo, queryString, query, queryContext);
                                } else if (query.isConstructType()) {
                                    resultS = performConstruct(qo, queryString, query, queryContext);
                                } else {
                                    throw new TripleStoreQueryException("unsupported query:" + queryString); //$NON-NLS-1$
                                }
                            }
                            catch (Exception e) {
                                // An exception after a cancellation becomes
                                // QueryCancelledException with value 0. storeOperation turns that
                                // into a normal return of 0 instead of an error.
                                if (qo.isCancelled()) {
                                    throw new QueryCancelledException(0);
                                } else
                                    throw e;
                            }
                            return resultS;
                        }
                    }).intValue();
                } finally {
                    // The execution time covers only the store transaction and excludes the state
                    // checks above.
                    qo.setActualExecutionTime(System.currentTimeMillis() - startExecutionTime);
                    int npq = numberOfTotalParallelQueries.decrementAndGet();
                    counterService.updateIntegralRangeCounter(totalParallelQueriesCounter, npq);
                }
                // The operation is stopped exactly once: here on success, or in the finally block
                // when an exception skipped this line.
                indexQueryMonitor.stopQueryOperation(queryUUID, resultSize);
                operationStopped = true;

                // Timeouts and active aborts are checked only after the store call returns,
                // because a cut-short query returns normally. The partial result is cleared before
                // a timeout is thrown.
                if (qo.isHardTimedOut()) {
                    queryContext.getQueryResult().reset();
                    throw new OperationTimeoutException(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeout"));
                }
                if (qo.isActiveAborted()) {
                    throw new ServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryActiveAborted"));
                }
                if (qo.isUserTimedOut()) {
                    queryContext.getQueryResult().reset();
                    throw new OperationTimeoutException(NLS.bind(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeoutUser"),
                                                                 queryContext.getTimeOut()));
                }
            } catch (ServiceUnavailableException e) {
                // Service-unavailable errors pass through unchanged so callers can tell them from
                // store failures; any other exception is wrapped together with the query text.
                throw e;
            } catch (Exception e) {
                throw new TripleStoreQueryException("an error occured running query:" + queryString, e); //$NON-NLS-1$
            } finally {
                if (!operationStopped) {
                    indexQueryMonitor.stopQueryOperation(queryUUID, resultSize);
                }

                // Nanoseconds are converted to milliseconds; for example, 1,500,000,000 ns gives
                // 1500 ms, which goes to the over-one-second counter and to the total counter.
                long finalExecTime = (System.nanoTime() - queryStartTime) / 1000000L;
                if (finalExecTime < 1000L) {
                    counterService.updateIntegralRangeCounter(queryTotalExecUnderSecondCounter, finalExecTime);
                } else {
                    counterService.updateIntegralRangeCounter(queryTotalExecOverSecondCounter, finalExecTime);
                }

                counterService.updateIntegralRangeCounter(queryTotalExecCounter, finalExecTime);

                long actualExecTime = qo.getActualExecutionTime();
                // A negative value means the execution time was never set, so the per-type counter
                // is skipped.
                if (actualExecTime >= 0L) {
                    if (query.isSelectType()) {
                        counterService.updateIntegralRangeCounter(selectActualExecutionCounter, actualExecTime);
                    } else if (query.isDescribeType()) {
                        counterService.updateIntegralRangeCounter(describeActualExecutionCounter, actualExecTime);
                    } else if (query.isConstructType()) {
                        counterService.updateIntegralRangeCounter(constructActualExecutionCounter, actualExecTime);
                    }
                }
            }
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    @Override
    public int queryHttp(final Query query, final String queryString, final HttpQueryContext queryContext, String[] contextURLs, IHttpIndexingService indexingService,
                         AbstractIndexAgent indexAgent, HttpServletRequest request) throws TripleStoreQueryException, HttpServiceUnavailableException, HttpInternalServerErrorException {
        boolean operationStopped = false;

        try {
            this.disconnectLock.readLock().lock();

            // The HTTP variant runs the same checks, but every rejection is an HTTP exception and
            // the migration bypass comes from the X-Jazz-Migration request header.
            if (indexingService.isSuspended()) {
                // Not connectable during suspended state, throw service unavailable
                throw new HttpServiceUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryWhileSuspended"));
            }
            if (indexAgent.isRecoveringIndex()) {
                // This is thrown when index is being recovered
                throw new HttpServiceUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryWhileRecovering2"));
            }
            if (HttpIndexingService.RESTRICT_QUERIES_DURING_MIGRATION && indexAgent.isMigrationInProgress() && request.getHeader("X-Jazz-Migration") == null) {
                throw new HttpServiceUnavailableException(NLS.bind(Messages.getClientString("JenaQueryService.CannotQueryWhileMigrationInProgress"),
                                                                    "X-Jazz-Migration"));
            }
            if (indexAgent.isAborted()) {
                // An aborted indexing agent is reported as an internal server error here, whereas
                // the in-process variant reports service unavailable.
                throw new HttpInternalServerErrorException(Messages.getClientString("JenaQueryService.CannotQueryAfterAborted"));
            }
            if (isDeletingIndex) {
                throw new HttpServiceUnavailableException(Messages.getClientString("JenaTdbProvider.CannotQueryWhileIndexBeingDeleted"));
            }
            if (indexAgent.cannotConnect()) {
                throw new HttpServiceUnavailableException(NLS.bind(Messages.getClientString("JenaRdfService.Exception.connectError"), this.indexName));
            }

            long queryStartTime = System.nanoTime();
            int resultSize = 0;
            final UUID queryUUID = UUID.generate();
            final IQueryOperation qo = indexQueryMonitor.startQueryOperation(queryUUID, query, queryContext, contextURLs);
            try {
                long startExecutionTime = System.currentTimeMillis();
                try {
                    numberOfTotalParallelQueries.incrementAndGet();
                    resultSize = storeOperation(new DatasetReadActivity<Integer>() {
                        @Override
                        public Integer run(Dataset ds) throws Exception {
                            queryContext.setDataset(ds);
                            if (VERBOSE) {
                                System.out.println("Executed query: \n" + query); //$NON-NLS-1$
                            }
                            int resultS = 0;
                            try {
                                if (query.isSelectType()) {
                                    resultS = performSelect(qo, queryString, query, queryContext);
                                } else if (query.isDescribeType()) {
                                    resultS = performDescribe(qo, queryString, query, queryContext);
                                } else if (query.isConstructType()) {
                                    resultS = performConstruct(qo, queryString, query, queryContext);
                                } else {
                                    throw new TripleStoreQueryException("unsupported query:" + queryString); //$NON-NLS-1$
                                }
                            }
                            catch (Exception e) {
                                if (qo.isCancelled()) {
                                    throw new QueryCancelledException(0);
                                } else
                                    throw e;
                            }
                            return resultS;
                        }
                    }).intValue();
                } finally {
                    qo.setActualExecutionTime(System.currentTimeMillis() - startExecutionTime);
                    int npq = numberOfTotalParallelQueries.decrementAndGet();
                    counterService.updateIntegralRangeCounter(totalParallelQueriesCounter, npq);
                }
                indexQueryMonitor.stopQueryOperation(queryUUID, resultSize);
                operationStopped = true;

                if (qo.isHardTimedOut()) {
                    // Both the buffered output stream and the response are reset, so no partial
                    // body is sent with the error.
                    queryContext.getOutputStream().reset();
                    queryContext.getResponse().reset();
                    throw new HttpServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeout"));
                }
                if (qo.isActiveAborted()) {
                    throw new HttpServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryActiveAborted"));
                }
                if (qo.isUserTimedOut()) {
                    queryContext.getOutputStream().reset();
                    queryContext.getResponse().reset();
                    throw new HttpServiceUnavailableException(NLS.bind(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeoutUser"),
                                                                       queryContext.getTimeOut()));
                }
                // The row count comes from renderSelect; describe and construct return 0.
                return resultSize;
            } catch (HttpServiceUnavailableException e) {
                throw e;
            } catch (Exception e) {
                throw new TripleStoreQueryException("an error occured running query:" + queryString, e); //$NON-NLS-1$
            } finally {
                if (!operationStopped) {
                    indexQueryMonitor.stopQueryOperation(queryUUID, resultSize);
                }

                long finalExecTime = (System.nanoTime() - queryStartTime) / 1000000L;
                if (finalExecTime < 1000L) {
                    counterService.updateIntegralRangeCounter(queryTotalExecUnderSecondCounter, finalExecTime);
                } else {
                    counterService.updateIntegralRangeCounter(queryTotalExecOverSecondCounter, finalExecTime);
                }

                counterService.updateIntegralRangeCounter(queryTotalExecCounter, finalExecTime);

                long actualExecTime = qo.getActualExecutionTime();
                if (actualExecTime >= 0L) {
                    if (query.isSelectType()) {
                        counterService.updateIntegralRangeCounter(selectActualExecutionCounter, actualExecTime);
                    } else if (query.isDescribeType()) {
                        counterService.updateIntegralRangeCounter(describeActualExecutionCounter, actualExecTime);
                    } else if (query.isConstructType()) {
                        counterService.updateIntegralRangeCounter(constructActualExecutionCounter, actualExecTime);
                    }
                }
            }
        } finally {
            this.disconnectLock.readLock().unlock();
        }

    }

    private void renderDescribeOrConstruct(Model model, HttpQueryContext queryContext) throws Exception {
        // Describe and construct results are written as RDF/XML with an XML declaration. Bad URIs
        // are allowed so that a single malformed URI does not fail the whole response.
        Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_RDF_XML);
        RDFWriter w = model.getWriter("RDF/XML");
        w.setProperty("showXMLDeclaration", "true");
        w.setProperty("allowBadURIs", "true");
        // An abort from the context output stream ends writing silently and leaves whatever was
        // already sent.
        try {
            w.write(model, queryContext.getOutputStream(), null);
        }
        catch (HttpQueryContext.ContextOutputStreamAbortException e) {}
    }

    private int renderSelect(InternalResultSet results, String queryString, HttpQueryContext queryContext) throws Exception {
        // SPARQL XML output writes every row of the original result set and returns the row count
        // reported by that result set.
        if (queryContext.shouldReturnSparqlResultXml()) {
            Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_SPARQL_RESULTS);
            ResultSetFormatter.outputAsXML(queryContext.getOutputStream(), results.originalResults);

            return results.originalResults.getRowNumber();
        }

        Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_ATOM_FEED);
        // The self link repeats the query URL-encoded; for example, root /jazz/ and page size 50
        // give /jazz/query?query=...&size=50.
        String encodedQueryString = URLEncoder.encode(queryString, "UTF-8");
        String selfUrl = queryContext.getRepositoryContextRoot() + "query" + "?" + "query" + "=" + encodedQueryString; //$NON-NLS-1$//$NON-NLS-2$
        if (queryContext.getPageSize() != -1) {
            selfUrl = selfUrl + "&" + "size" + "=" + queryContext.getPageSize();
        }
        SelectResultFeedWriter writer = new SelectResultFeedWriter(queryContext.getOutputStream(), queryContext.getRepositoryContextRoot(), selfUrl);

        String uuid = UUID.generate().getUuidValue();
        writer.renderHeader(uuid);
        // Pages default to 100 rows. A requested size is capped at 512, so a request for 1000 gets
        // 512.
        int pageSize = 100; // On a per page basis.
        if (queryContext.isPageSizeRequested()) {
            pageSize = queryContext.getPageSize();
            if (pageSize > 512) {
                pageSize = 512;
            }
        }

        int rows = 0;
        if (results.hasNext()) {

            List<Binding> firstPage = results.retrieveFirstPage(pageSize);
            for (Iterator<Binding> iter = firstPage.iterator(); iter.hasNext();) {
                // The row limit applies within the first page; for example, limit 50 with page
                // size 100 renders 50 rows.
                if (queryContext.getLimit() != LIMIT_UNLIMITED && rows >= queryContext.getLimit())
                    break;
                writer.render(iter.next(), rows, uuid + rows);
                rows++;
            }

            // Everything fits, or the limit is reached: the feed is finished without caching. For
            // example, limit 50 over 300 results renders 50 rows and no paging links.
            if (!results.hasNext() || (queryContext.getLimit() != LIMIT_UNLIMITED && rows >= queryContext.getLimit())) {
                writer.renderPageNumbers(rows, 0, rows);

            } else {
                // Further rows remain, so the remaining bindings are read in full now while the
                // transaction is open. They are cached under a random token, and the paging links
                // refer to that token.
                List<Binding> allBindings = results.retrieveAllBindings();
                String queryToken = UUID.generate().getUuidValue();
                // Result sets larger than the in-memory threshold go to the cached content
                // service; smaller ones are kept in memory.
                JenaQueryResults cachableResult = allBindings.size() > getNumberOfInMemoryResults() ?
                        new CachedQueryResults(allBindings, pageSize, queryString, uuid, owningService.getCachedContentService()) :
                        new InMemoryQueryResults(allBindings, pageSize, queryString);

                // Owner data is stored with the cached results so that later page requests can be
                // matched to the same user and consumer.
                cachableResult.setUser(queryContext.getUserId());
                cachableResult.setConsumerKey(queryContext.getCurrentConsumer());
                cachableResult.setUUID(uuid);

                queryContext.getCacheService().set("com.ibm.team.jfs.rdf.internal.jena.queryResultsCache", queryToken, cachableResult);

                writer.renderPageNumbers(cachableResult.length(), 0, pageSize);
                writer.renderPagingLinks(cachableResult, queryToken, 0, pageSize);
            }
        }
        writer.renderFooter();

        // Returns only the rows rendered on the first page, not the total result count.
        return rows;
    }

    @Override
    public void replace(final String graphID, final Model graph, final long start) {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return;
            }

            storeOperation(graphID, true, new ModelWriteActivity<Void>() {
                @Override
                public Void run(Model model, long[] sizeDelta) throws Exception {
                    // The delta is the new size minus the old one; for example, 10 old triples and
                    // 4 new ones give -6. The removal is skipped when the graph is already empty.
                    long size = -model.size();
                    if (size != 0L) {
                        model.removeAll();
                    }
                    size += graph.size();
                    model.add(graph);
                    sizeDelta[0] += size;
                    logStatement("replace", graphID, start, size); //$NON-NLS-1$
                    return null;
                }
            });
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    private void saveLastProcessedTimestamp(final IndexStoreInfo indexStoreInfo) {
        // Rewrites the whole system graph in one write transaction, with countCommits false so
        // that persisting does not record commit time. It runs without the disconnectLock, so
        // persist's connectLock guards it.
        storeOperation(systemGraphUri, false, new ModelWriteActivity<Void>() {
            @Override
            public Void run(Model timestampModel, long[] sizeDelta) throws Exception {
                // The old content is dropped first, and its size is subtracted so that the stored
                // triple count stays exact.
                sizeDelta[0] -= timestampModel.size();
                timestampModel.removeAll();
                Resource subject = timestampModel.createResource(systemGraphUri);
                Property predicate = timestampModel.createProperty(JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP);
                timestampModel.addLiteral(subject, predicate, indexStoreInfo.getLastProcessedTimestamp());

                predicate = timestampModel.createProperty(JFSConstants.JAZZ_LAST_PROCESSED_URI);
                for (String uri : indexStoreInfo.getLastProcessedTimestampURIs()) {
                    timestampModel.add(subject, predicate, timestampModel.createResource(uri));
                }

                predicate = timestampModel.createProperty(JFSConstants.JAZZ_INDEX_VERSION);
                timestampModel.addLiteral(subject, predicate, AbstractIndexAgent.INDEX_VERSION);

                if (usedPublicUrl != null) {
                    predicate = timestampModel.createProperty(JFSConstants.JAZZ_PUBLIC_URL);
                    timestampModel.add(subject, predicate, usedPublicUrl);
                }

                // Restored-configuration triples are written only when a start time exists. Ids
                // are written only when present.
                if (indexStoreInfo.getRestoredConfigFrom() != -1) {
                    predicate = timestampModel.createProperty(JFSConstants.JAZZ_RESTORE_CONFIG_FROM);
                    timestampModel.addLiteral(subject, predicate, indexStoreInfo.getRestoredConfigFrom());

                    predicate = timestampModel.createProperty(JFSConstants.JAZZ_RESTORE_CONFIG_UNTIL);
                    timestampModel.addLiteral(subject, predicate, indexStoreInfo.getRestoredConfigUntil());

                    String[] restoredConfigIds = indexStoreInfo.getRestoredConfigIds();
                    if (restoredConfigIds != null) {
                        predicate = timestampModel.createProperty(JFSConstants.JAZZ_RESTORE_CONFIG_ID);
                        for (String id : restoredConfigIds) {
                            timestampModel.add(subject, predicate, timestampModel.createResource(id));
                        }
                    }
                }

                if (indexStoreInfo.getLastRestoreConfigurationTime() != -1) {
                    predicate = timestampModel.createProperty(JFSConstants.JAZZ_LAST_RESTORE_CONFIG_TIME);
                    timestampModel.addLiteral(subject, predicate, indexStoreInfo.getLastRestoreConfigurationTime());
                }

                // The delta now covers the removal, the new triples and the size triple about to
                // be added. For example, a stored count of 1000, with 5 old system triples and 6
                // new ones, gives -5 + 7 = 2, so 1002 is written and tripleIndexSize becomes 1002
                // after commit.
                sizeDelta[0] += timestampModel.size() + 1; // +1 for size triple
                predicate = timestampModel.createProperty(JFSConstants.JAZZ_INDEX_SIZE);
                // We don't want to allow 0 for index size if we are ignoring index size
                if (!ignoreIndexSize) {
                    long sizeToBePersisted = tripleIndexSize + sizeDelta[0];
                    timestampModel.addLiteral(subject, predicate, sizeToBePersisted);
                }
                // Recorded inside the transaction callback; persist compares against it to skip
                // persisting when nothing changed.
                lastPersistedTimestamp = indexStoreInfo.getLastProcessedTimestamp();
                return null;
            }
        });
        // Runs only after the write transaction committed, because storeOperation throws on any
        // failure.
        writeTripleIndexMetaData();
    }

    /**
     * Serialize a resource document as ntriples in a unique file under the provided path.
     *
     * @param name
     *            can be an URI.
     * @param model
     *            The set of triples to be serialized.
     * @param path
     */
    private void serializeIndexGraph(String name, Model model, String path) {
        // Missing parent directories are created first. A failure of mkdirs shows up later, when
        // createTempFile throws.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            try {
                // Only the last path segment of the name is used for the temp file
                int index = name.lastIndexOf('/');
                String newName;
                if (index >= 0) {
                    newName = name.substring(index + 1);
                } else {
                    newName = name;
                }

                // The name segment becomes the temp file prefix. File.createTempFile needs at
                // least three characters, so a name ending in a slash or with a shorter last
                // segment throws IllegalArgumentException, which is not caught here.
                File tempFile = File.createTempFile(newName, ".ntriples", dir); //$NON-NLS-1$

                fos = new FileOutputStream(tempFile);
                model.write(fos, "N-TRIPLE");

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(10);
        String loc = (location == null ? "<null>" : location.getDirectoryPath());
        buffer.append("Location:").append(loc).append('\n');
        return buffer.toString();
    }

    /**
     * Has no connection or disconnectLock check of its own; callers must do that. It returns the
     * triple count removed, which is 0 for an empty or missing graph.
     */
    private long unprotectedDelete(final String name) {
        return storeOperation(name, true, new ModelWriteActivity<Long>() {
            @Override
            public Long run(Model model, long[] sizeDelta) throws Exception {

                long size = model.size();
                if (size != 0) {
                    sizeDelta[0] -= size;
                    model.removeAll();
                }
                return Long.valueOf(size);
            }
        }).longValue();
    }

    /**
     * Copies every file in the index directory except the shutdown marker into the zip and reports
     * progress per backup id. getBackupIndexSize must have run for the same backupId first,
     * otherwise fileSizeCacheMap is null.
     */
    void doBackup(ZipOutputStream zipOut, Map<String, Long> backupIndexProgressMap, String backupId) throws IOException {
        FileInputStream inFile = null;
        try {
            Map<String, Long> fileSizeCacheMap = indexFileSizeCacheMaps.get(backupId);
            File dir = new File(location.getDirectoryPath());
            File[] files = dir.listFiles();
            // Progress continues from whatever is already recorded for this backup id, so several
            // indexes written to one zip add up to one running total.
            long initSize = 0;
            if (backupIndexProgressMap.get(backupId) == null)
                initSize = 0L;
            else
                initSize = backupIndexProgressMap.get(backupId);
            for (int count = 0; count < files.length; count++) {
                if (!files[count].getName().equals(SHUTDOWN_MARKER_FILE)) {
                    // add TDB index files into zip under consumerKey/locationName
                    String consumerKey = new File(consumerIndexRoot).getName();

                    // Entries are named consumer folder, location name, file name;
                    // toPortableString converts the separators to forward slashes as zip entries
                    // expect.
                    String entyName = consumerKey + File.separatorChar + locationName + File.separatorChar + files[count].getName();
                    zipOut.putNextEntry(new ZipEntry(Path.fromOSString(entyName).toPortableString()));

                    inFile = new FileInputStream(files[count]);
                    byte[] b = new byte[256];
                    int len = 0;
                    long totalLen = 0;
                    int i = 1;
                    while ((len = inFile.read(b)) > 0) {
                        zipOut.write(b, 0, len);
                        totalLen += len;
                        // Progress is published once per mebibyte crossed: with 256-byte reads, a
                        // 3,000,000-byte file updates at 1 MiB and at 2 MiB, then once more after
                        // the loop.
                        if (totalLen / (i * 1024L * 1024L) > 0) {
                            backupIndexProgressMap.put(backupId, initSize + totalLen);
                            i++;
                        }
                    }
                    inFile.close();

                    // The index can be updated during backup, so the file size cached by getBackupIndexSize()
                    // is used for the progress calculation.
                    if (fileSizeCacheMap.get(files[count].getAbsolutePath()) != null && fileSizeCacheMap.get(files[count].getAbsolutePath()) != totalLen) {
                        totalLen = fileSizeCacheMap.get(files[count].getAbsolutePath());
                    }
                    // When the file grew or shrank since measuring, its cached size is counted
                    // instead, so the final progress equals the total that getBackupIndexSize
                    // reported.
                    backupIndexProgressMap.put(backupId, initSize + totalLen);
                    initSize += totalLen;
                }
            }
        } finally {
            if (inFile != null)
                inFile.close();
        }
    }

    @Override
    public void backupIndexes(final ZipOutputStream zipOut, final Map<String, Long> backupIndexProgressMap, final String backupId) throws IOException {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                // Unlike the read operations, a backup of an index that cannot be opened fails
                // with an exception instead of returning quietly.
                throw new HttpIndexingService.IndexConnectionException();
            }
        }
        try {
            // block all write operations
            indexWriteLock.writeLock().lock();

            // The copy runs inside a TDB WRITE transaction that commits with no changes. With the
            // write side of indexWriteLock also held, no other writer can change the files while
            // they are copied.
            backupTransaction(new BackupActivity() {
                @Override
                public void run() throws Exception {
                    doBackup(zipOut, backupIndexProgressMap, backupId);
                }
            });
        } finally {
            indexWriteLock.writeLock().unlock();
        }
    }

    @Override
    public IRDFService.JenaProviderType getProviderType() {
        return IRDFService.JenaProviderType.Tx;
    }

    @Override
    public void prepareIndexForReconnection() {
        // Clears every failure bit and the problem flag, so errors are logged again on the next
        // attempt and diagnose stops reporting old failures.
        connectionProblem = false;
        connectionProblemFlag = 0;
    }

    /**
     * trace logs at debug level and info at info level; under VERBOSE each also prints with thread
     * name and time.
     */
    private void trace(String message) {
        owningService.getServiceLog().debug(message);
        if (JenaTxTdbProvider.VERBOSE) {
            System.out.println("T: " + Thread.currentThread().getName() + " t: " + DateFormatterUtil.formatTimeXSD(new Date(System.currentTimeMillis())) + " " + message); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void info(String message) {
        owningService.getServiceLog().info(message);
        if (JenaTxTdbProvider.VERBOSE) {
            System.out.println("T: " + Thread.currentThread().getName() + " t: " + DateFormatterUtil.formatTimeXSD(new Date(System.currentTimeMillis())) + " " + message); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Perform a read operation inside a TDB READ transaction
     *
     * @param <E>
     *
     * @param query
     * @param queryActivity
     * @return E
     */
    private <E> E storeOperation(String query, QueryActivity<E> queryActivity) {
        long t = System.currentTimeMillis();
        try {
            try {
                // Runs the query inside a READ transaction. The finally block ends the transaction
                // only if one is open, so a failed begin does not call end.
                dataset.begin(ReadWrite.READ);

                trace("QueryActivity " + queryActivity.hashCode() + " READ start"); //$NON-NLS-1$ //$NON-NLS-2$
                if (JenaTxTdbProvider.VERBOSE) {
                    System.out.println("Executed query: \n" + query); //$NON-NLS-1$
                }

                QueryExecution qe = null;
                E e = null;

                try {
                    // The query text is parsed against the dataset for each call, and the
                    // execution is closed before the transaction ends.
                    qe = QueryExecutionFactory.create(query, dataset);
                    e = queryActivity.run(qe);
                }
                finally {
                    if (qe != null) {
                        qe.close();
                    }
                }

                return e;
            } catch (Throwable e) {
                // Every failure, including errors, is logged and rethrown as an unchecked
                // RuntimeException.
                owningService.getServiceLog().error(Messages.getServerString("JenaTdbProvider.QueryActivityAbort"), e);
                throw new RuntimeException(e);
            }
        } finally {
            if (dataset != null && dataset.isInTransaction())
                dataset.end();

            trace("QueryActivity " + queryActivity.hashCode() + " READ FINISHED in " + (System.currentTimeMillis() - t) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Runs a callback against the whole dataset inside a READ transaction; queries use this path.
     */
    private <E> E storeOperation(DatasetReadActivity<E> datasetReadActivity) {
        long t = System.currentTimeMillis();
        try {
            dataset.begin(ReadWrite.READ);

            trace("DatasetReadActivity " + datasetReadActivity.hashCode() + " READ start"); //$NON-NLS-1$ //$NON-NLS-2$

            E e = datasetReadActivity.run(dataset);
            return e;
        } catch (QueryCancelledException e) {
            trace("DatasetReadActivity " + datasetReadActivity.hashCode() + " aborted"); //$NON-NLS-1$ //$NON-NLS-2$
            // A cancelled query is not an error: its carried value is returned as the result,
            // which the query methods set to 0.
            return (E) e.getValue();
        } catch (Throwable e) {
            // A StackOverflowError's stack trace is shortened before logging so the log is not
            // flooded with repeated frames.
            if (e instanceof StackOverflowError)
                ExceptionUtils.shrinkStackTraceWithRepetition(e);
            owningService.getServiceLog().error(Messages.getServerString("JenaTdbProvider.DatasetReadActivityAbort"), e);
            throw new RuntimeException(e);
        } finally {
            if (dataset != null && dataset.isInTransaction())
                dataset.end();

            trace("DatasetReadActivity " + datasetReadActivity.hashCode() + " READ FINISHED in " + (System.currentTimeMillis() - t) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Perform a read operation inside a TDB READ transaction
     *
     * @param <E>
     *
     * @param graphName
     * @param modelReadActivity
     * @return E
     */
    private <E> E storeOperation(String graphName, ModelReadActivity<E> modelReadActivity) {
        // Reads one named graph inside a READ transaction. Unlike the other read paths it does not
        // log failures, only wraps them.
        long t = System.currentTimeMillis();
        try {
            dataset.begin(ReadWrite.READ);

            trace("ModelReadActivity " + modelReadActivity.hashCode() + " READ start"); //$NON-NLS-1$ //$NON-NLS-2$

            Model model = dataset.getNamedModel(graphName);

            if (VERBOSE) {
                System.out.println("***** Read MODEL *****"); //$NON-NLS-1$
                model.write(System.out, "N-TRIPLE"); //$NON-NLS-1$
                System.out.println("*****************"); //$NON-NLS-1$
            }
            E e = modelReadActivity.run(model);
            return e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            if (dataset != null && dataset.isInTransaction())
                dataset.end();

            trace("ModelReadActivity " + modelReadActivity.hashCode() + " READ FINISHED in " + (System.currentTimeMillis() - t) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Used when the write machinery is in doubt: it logs, sets bit 0x400 and disconnects, so the
     * next operation's lazy connect reopens the store cleanly.
     */
    private void abortWriteOperation() {
        owningService.getServiceLog().error(NLS.bind(Messages.getServerString("JenaTdbProvider.StoreNotConnecting"), location.getDirectoryPath()));
        connectionProblem = true;
        connectionProblemFlag |= 0x400;
        internalDisconnect();
    }

    /**
     * Shared write path: clear any transaction left open on this thread, refuse to start while
     * another writer is active, begin WRITE, run the callback, commit, then run afterCommit. A
     * failure at any step is rethrown as RuntimeException, and store-level failures also
     * disconnect.
     */
    private <E> E storeWriteOperation(boolean countCommits, WriteActivity<E> writeActivity, IWriterOperation<E> writeOperation) {
        long t = System.currentTimeMillis();
        try {
            // A transaction still open on this thread is aborted before starting the write transaction
            if (dataset.isInTransaction()) {
                try {
                    // A transaction left open on this thread would stop begin(WRITE), so it is
                    // aborted and ended first.
                    dataset.abort();

                    if (dataset != null)
                        dataset.end();

                } catch (Throwable e) {
                    // Disconnect; the index will connect again on the next operation
                    abortWriteOperation();

                    owningService.getServiceLog().error(Messages.getServerString("JenaTdbProvider.ModelWriteActivityAbort"), e);
                    throw new RuntimeException(Messages.getServerString("JenaTdbProvider.WriteTransactionError"), e);
                }
            }

            // Jena TDB allows one writer at a time, so this operation fails fast instead of
            // blocking on another writer.
            if (storeConnection.getTransMgrState().activeWriters > 0) {
                // Another writer is active: disconnect the index and fail this operation
                abortWriteOperation();
                throw new RuntimeException(Messages.getServerString("JenaTdbProvider.WriteTransactionError"));
            }
            //start write transaction
            try {
                dataset.begin(ReadWrite.WRITE);
            } catch (Throwable e) {
                // Disconnect; the index will connect again on the next operation
                abortWriteOperation();
                throw new RuntimeException(Messages.getServerString("JenaTdbProvider.WriteTransactionError"), e);
            }
            trace("WriteActivity WRITE start"); //$NON-NLS-1$

            E result = null;
            try {
                // The callback's own failure aborts the transaction, so none of its changes are
                // kept. The store is disconnected only if the abort itself fails.
                result = writeOperation.performWriteActivity(writeActivity);
            } catch (Throwable e) {
                owningService.getServiceLog().error(Messages.getServerString("JenaTdbProvider.WriteTransactionError"), e);
                try {
                    dataset.abort();
                } catch (Throwable e1) {
                    // Disconnect; the index will connect again on the next operation
                    abortWriteOperation();
                }
                trace("WriteActivity aborted"); //$NON-NLS-1$
                throw new RuntimeException(Messages.getServerString("JenaTdbProvider.WriteTransactionError"), e);
            }
            try {
                long startCommitTime = System.currentTimeMillis();
                // afterCommit runs only after a successful commit, so size and commit counts never
                // include a transaction that was rolled back.
                dataset.commit();
                if (countCommits) {
                    updateCommitCounter(System.currentTimeMillis() - startCommitTime);
                }
                writeOperation.afterCommit();
            } catch (Throwable e) {
                abortWriteOperation();
                throw new RuntimeException(Messages.getServerString("JenaTdbProvider.WriteTransactionError"), e);
            }
            trace("WriteActivity committed"); //$NON-NLS-1$
            return result;
        } finally {
            // end is always called, which also closes a transaction left open by a failure above.
            if (dataset != null)
                dataset.end();
            trace("WriteActivity WRITE FINISHED in " + (System.currentTimeMillis() - t) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Perform a write operation inside a TDB WRITE transaction
     *
     * @param <E>
     *
     * @param graphName
     * @param countCommits
     * @param modelWriteActivity
     * @return E
     */
    private <E> E storeOperation(final String graphName, boolean countCommits, final ModelWriteActivity<E> modelWriteActivity) {
        // Holds the read side of indexWriteLock for the whole write, so backup, cleanup and
        // compaction wait until it finishes. sizeDelta is the one-element accumulator that the
        // callback adjusts.
        try {
            indexWriteLock.readLock().lock();
            final long[] sizeDelta = new long[1];

            return storeWriteOperation(countCommits, modelWriteActivity, new IWriterOperation<E>() {

                @Override
                public E performWriteActivity(WriteActivity<E> writeActivity) throws Exception {
                    // The graph is opened inside the write transaction; a name not yet in the
                    // store gives an empty model that the callback can fill.
                    Model m = dataset.getNamedModel(graphName);
                    return modelWriteActivity.run(m, sizeDelta);
                }

                @Override
                public void afterCommit() {
                    // commitCount makes the next persist write, and the triple count moves by the
                    // callback's delta unless counting is disabled.
                    commitCount++;
                    if (!ignoreIndexSize)
                        tripleIndexSize += sizeDelta[0];
                }
            });
        } finally {
            indexWriteLock.readLock().unlock();
        }
    }

    /**
     * Opens up to numberOfGraphs graphs from the collection in iteration order and passes them to
     * the callback in one write transaction; size and commit counting work as in the single-graph
     * form.
     */
    private <E> E storeOperation(final Collection<String> graphNames, final int numberOfGraphs, boolean countCommits, final MultiModelWriteActivity<E> multiModelWriteActivity) {
        try {
            indexWriteLock.readLock().lock();
            final long[] sizeDelta = new long[1];

            return storeWriteOperation(countCommits, multiModelWriteActivity, new IWriterOperation<E>() {

                @Override
                public E performWriteActivity(WriteActivity<E> writeActivity) throws Exception {
                    Model models[] = new Model[numberOfGraphs];
                    String graphIds[] = new String[numberOfGraphs];
                    Iterator<String> iterator = graphNames.iterator();
                    for (int i = 0; iterator.hasNext() && i < numberOfGraphs; i++) {
                        String graphName = iterator.next();
                        models[i] = dataset.getNamedModel(graphName);
                        graphIds[i] = graphName;
                    }
                    return multiModelWriteActivity.run(graphIds, models, sizeDelta);
                }

                @Override
                public void afterCommit() {
                    commitCount++;
                    if (!ignoreIndexSize)
                        tripleIndexSize += sizeDelta[0];
                }
            });
        } finally {
            indexWriteLock.readLock().unlock();
        }
    }

    /**
     * Perform a backup activity inside a TDB WRITE transaction
     *
     * @param backupActivity
     */
    private void backupTransaction(final BackupActivity backupActivity) {
        // Uses the write transaction only as a guard around the backup copy; countCommits is
        // false, and afterCommit changes nothing.
        storeWriteOperation(false, backupActivity, new IWriterOperation<Void>() {
            @Override
            public Void performWriteActivity(WriteActivity<Void> writeActivity) throws Exception {
                backupActivity.run();
                return null;
            }

            @Override
            public void afterCommit() {
                //nothing to do here
            }
        });
    }

    /*
     * Deletes the graphs of all revisions of graphUri that are referenced through dc:references.
     */
    @Override
    public long deleteAny(String graphUri, long startTime) {
        if (!this.isConnected) {
            connect();
            if (!this.isConnected) {
                return 0L;
            }
        }
        try {
            this.disconnectLock.readLock().lock();
            if (!this.isConnected) {
                return 0L;
            }
            String revisionUri = graphUri + "?revision=";

            String queryString =
                "SELECT ?ref\n" //$NON-NLS-1$
                    + "WHERE { \n" //$NON-NLS-1$
                    + "    ?baseline <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "    FILTER (strStarts(str(?ref), " + sparqlStringLiteral(revisionUri) + "))\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "}\n"; //$NON-NLS-1$

            final Set<String> resourceRevisionReferences = new HashSet<String>();

            storeOperation(queryString, new QueryActivity<Void>() {
                @Override
                public Void run(QueryExecution qe) throws Exception {
                    ResultSet rsReferences = qe.execSelect();
                    while (rsReferences.hasNext()) {
                        Binding binding = rsReferences.nextBinding();
                        Iterator<Var> vars = binding.vars();
                        resourceRevisionReferences.add(binding.get(vars.next()).getURI());
                    }
                    return null;
                }
            });
            // The set removes duplicates, so a revision referenced by several baselines is emptied
            // once.
            int numberOfToBeDeletedReferences = resourceRevisionReferences.size();

            // Runs even when nothing matched; an empty set gives an empty write transaction that
            // still increments commitCount.
            storeOperation(resourceRevisionReferences, numberOfToBeDeletedReferences, false, new MultiModelWriteActivity<Void>() {

                @Override
                public Void run(String[] graphIds, Model[] models, long[] sizeDelta) throws Exception {
                    for (int i = 0; i < models.length; i++) {
                        Model model = models[i];
                        sizeDelta[0] -= model.size();
                        model.removeAll();
                    }
                    return null;
                }
            });

            logStatement("delete", graphUri, startTime, numberOfToBeDeletedReferences);

            // Returns the number of graphs emptied, not triples; logStatement also receives this
            // count as the graph size.
            return numberOfToBeDeletedReferences;
        } finally {
            this.disconnectLock.readLock().unlock();
        }
    }

    @Override
    public synchronized long getBackupIndexSize(String backupId, IndexStoreInfo indexStoreInfo) {
        long totolBackupSize = 0;
        Map<String, Long> fileSizeCacheMap = indexFileSizeCacheMaps.get(backupId);
        if (fileSizeCacheMap == null) {
            fileSizeCacheMap = new ConcurrentHashMap<String, Long>();
        }
        if (!this.isConnected) {

            connect();
        }
        try {
            // The write side of indexWriteLock keeps ordinary writes out while the timestamp graph
            // is flushed, so the measured files include it; persist in BACKUP mode does not try to
            // take the lock again.
            indexWriteLock.writeLock().lock();
            // flush the last processed timestamp before measuring index size.
            persist(indexStoreInfo, ActionType.BACKUP);
        } finally {
            indexWriteLock.writeLock().unlock();
        }

        // Sums the length of every file in the directory, including the shutdown marker that
        // doBackup skips, and caches each length for doBackup's progress reporting.
        File dir = new File(location.getDirectoryPath());
        for (File indexFile : dir.listFiles()) {
            totolBackupSize += indexFile.length();

            // doBackup() reports progress against these cached sizes instead of the actual file sizes
            fileSizeCacheMap.put(indexFile.getAbsolutePath(), indexFile.length());
        }

        //cached file map for reusing it in backup
        indexFileSizeCacheMaps.put(backupId, fileSizeCacheMap);
        return totolBackupSize;
    }

    @Override
    public void clearBackup(String backupId) {
        // Removes the cached sizes once a backup is finished; an unknown id is ignored.
        if (indexFileSizeCacheMaps.get(backupId) != null)
            indexFileSizeCacheMaps.remove(backupId);
    }

    @Override
    public int cleanUpUnusedVersion(final IndexStoreInfo indexStoreInfo) {
        try {
            // Holds the write side of indexWriteLock for the whole run, so ordinary writes and
            // persist calls wait or skip until cleanup ends.
            indexWriteLock.writeLock().lock();
            exceptionDuringVVCGCExecution = null;
            lastIndexesCleanupStart = owningService.getTimeService().getCurrentTimeMillis();

            // Graphs per write transaction; it must be positive, since it is used as a modulus
            // below.
            final int maxResourcesPerTransaction = owningService.getIntegerCfgProperty("jena.tdb.transaction.size.cleanup.task");

            final IInternalConfigurationManagementService confCache = owningService.getInternalConfigMgmtService();
            final long[] sizeDelta = new long[1];

            // Runs inside a repository transaction because the unreferenced storage URLs come from
            // the configuration management service's data query.
            owningService.getTransactionService().runInTransaction(true, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    // Only URLs changed between the last run's start and this run's start are
                    // listed, so each run covers a new time window.
                    IDataQueryResult results = confCache.getUnreferencedStorageURLsByModifiedTimeSince(vvcGCLastStartTime, lastIndexesCleanupStart);
                    try {
                        final ArrayList<String> elems = new ArrayList<String>();
                        vvcGCDeletedResourceIndexes = 0;
                        vvcGCLastDuration = -1;
                        stopUnusedVersionsCleanUp = false;
                        info("Unused indexes cleanup task started");

                        // Names are collected into batches that are written when full or when the
                        // results end; for example, a batch size of 100 and 250 names give batches
                        // of 100, 100 and 50. The stop flag is checked before each name and within
                        // each batch.
                        while (results.hasNext() && !stopUnusedVersionsCleanUp) {
                            String name = results.nextDataRow().getString(0);
                            elems.add(name);
                            if (elems.size() % maxResourcesPerTransaction != 0 && results.hasNext())
                                continue;

                            // The write callback works on the dataset directly. countCommits is
                            // true, so each batch's commit time is recorded.
                            storeWriteOperation(true, null, new IWriterOperation<Void>() {

                                @Override
                                public Void performWriteActivity(WriteActivity<Void> writeActivity) throws Exception {

                                    for (String graphName : elems) {
                                        // Names with no graph in the store are skipped and are not
                                        // counted as deleted.
                                        if (dataset.containsNamedModel(graphName)) {
                                            vvcGCDeletedResourceIndexes++;
                                            Model modelToRemove = dataset.getNamedModel(graphName);
                                            sizeDelta[0] -= modelToRemove.size();
                                            modelToRemove.removeAll();
                                        }
                                        if (stopUnusedVersionsCleanUp) {
                                            break;
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                public void afterCommit() {
                                    commitCount++;
                                    if (!ignoreIndexSize)
                                        tripleIndexSize += sizeDelta[0];
                                    info("Unused indexes cleanup task, GraphNames deleted so far: " + vvcGCDeletedResourceIndexes);
                                }
                            });
                            elems.clear();
                        }
                        // The window start advances only when the run was not stopped, so a
                        // stopped run is covered again next time.
                        if (!stopUnusedVersionsCleanUp) {
                            vvcGCLastStartTime = lastIndexesCleanupStart;
                            vvcGCLastDuration = System.currentTimeMillis() - vvcGCLastStartTime;
                            info("Unused indexes cleanup task completed, total GraphNames deleted: " + vvcGCDeletedResourceIndexes + " duration: " + (vvcGCLastDuration / 1000) + "s");
                            // commitCount is raised so the persist that follows writes the
                            // timestamp graph even if no batch committed; BACKUP mode avoids the
                            // tryLock that the write lock held here would defeat.
                            commitCount++;
                            persist(indexStoreInfo, ActionType.BACKUP);
                        }
                    } finally {
                        results.close();

                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            // The failure is stored for diagnoseUnusedVersionsCleanUp before it is rethrown.
            exceptionDuringVVCGCExecution = e;
            throw new RuntimeException(e);
        } finally {
            indexWriteLock.writeLock().unlock();
        }
        return 0;
    }

    @Override
    public void stopUnusedVersionsCleanUp() {
        // Only sets the shared flag. A running cleanup or compaction sees it at its next check, so
        // stopping is not immediate.
        stopUnusedVersionsCleanUp = true;
    }

    @Override
    public int indexesCompaction(final IndexStoreInfo indexStoreInfo) {
        // The temporary store sits next to the index directory, so the rename at the end stays on
        // the same file system as long as both share a parent.
        File tmpDir = new File(new File(location.getDirectoryPath()) + JenaTxTdbProvider.COMPACT_TEMPDIR_SUFFIX);
        final com.hp.hpl.jena.tdb.base.file.Location tmpLocation = new com.hp.hpl.jena.tdb.base.file.Location(tmpDir.getAbsolutePath());
        try {
            indexWriteLock.writeLock().lock();
            exceptionDuringCompactionExecution = null;
            compactStoreRenamed = true;
            compactionQuadProcessedCount = 0;
            stopUnusedVersionsCleanUp = false;
            lastIndexesCompactionStart = System.currentTimeMillis();
            lastIndexesCompactionDuration = -1;
            // Size before compaction, in bytes, for the diagnose summary.
            compactOldSize = FileUtils.sizeOfDirectory(new File(location.getDirectoryPath()));

            // Keep clear any previously created dir with same name just to be sure
            TdbTxQuadsDumpUtils.deleteDir(tmpLocation);
            // The temporary directory is emptied and created again so that no earlier failed run
            // leaves quads behind in the new store.
            new File(tmpLocation.getDirectoryPath()).mkdirs();

            info("Indexes compaction started for " + location + " compacting into " + tmpLocation);
            // First write the index info to disk
            persist(indexStoreInfo, ActionType.BACKUP);
            // copy everything while dataset is in read mode
            storeOperation(new DatasetReadActivity<Void>() {

                @Override
                public Void run(Dataset ds) throws Exception {
                    // Copies every quad into a new dataset while this store stays readable. The
                    // callback passes the progress on to compactionQuadProcessedCount and lets the
                    // shared stop flag end the copy early.
                    Dataset newDataset = TDBFactory.createDataset(tmpLocation);
                    DatasetGraph newDatasetGraph = newDataset.asDatasetGraph();
                    TdbTxQuadsDumpUtils.dumpQuadsToDestination(ds.asDatasetGraph(), newDatasetGraph, COMPACT_CACHE_SIZE, new ITdbTxQuadsDumpControl() {

                        @Override
                        public boolean shouldStopCompactOperation() {
                            return stopUnusedVersionsCleanUp;
                        }

                        @Override
                        public void processedIndexes(long indexesProcessd) {
                            compactionQuadProcessedCount = indexesProcessd;
                        }
                    });
                    // Switch-over happens only after a complete copy. The store is disconnected,
                    // the new store's connection is released, index.properties is copied across,
                    // and the new directory is renamed into place. A connect then runs even if a
                    // step failed.
                    if (!stopUnusedVersionsCleanUp) {
                        synchronized (connectLock) {
                            try {
                                info("Indexes compaction disconnecting");
                                // disconnect takes the read side of indexWriteLock, which this
                                // thread can still take because it holds the write side.
                                disconnect(false);
                                StoreConnection.release(tmpLocation);
                                File indexPropSrc = new File(location.getDirectoryPath() + File.separator + "index.properties");
                                File indexPropDest = new File(tmpLocation.getDirectoryPath() + File.separator + "index.properties");
                                TdbTxQuadsDumpUtils.copyFile(indexPropSrc, indexPropDest);
                                info("Indexes compaction coying new dataset from " + tmpLocation + " into " + location);
                                // A rename that fails is recorded in compactStoreRenamed and
                                // reported by diagnoseCompaction; the original store is then
                                // reopened.
                                compactStoreRenamed = TdbTxQuadsDumpUtils.renameIndexesStore(tmpLocation, location);
                                info("Indexes compaction reconnecting");
                            } finally {
                                try {
                                    // always reconnect
                                    connect();
                                } finally {
                                    // delete the temp store dir if it is still there
                                    if (tmpLocation.exists()) {
                                        info("Indexes compaction deleting temp directory " + tmpLocation);
                                        TdbTxQuadsDumpUtils.deleteDir(tmpLocation);
                                    }
                                }
                            }
                        }
                    } else {
                        // A stopped copy leaves the original untouched: the partial store is
                        // released and deleted.
                        StoreConnection.release(tmpLocation);
                        info("Indexes compaction stopped (nothing changed), deleting temp directory " + tmpLocation);
                        TdbTxQuadsDumpUtils.deleteDir(tmpLocation);
                    }
                    return null;
                }
            });
            // Measured after reconnecting, so it reflects whichever store is now in place.
            compactNewSize = FileUtils.sizeOfDirectory(new File(location.getDirectoryPath()));
            lastIndexesCompactionDuration = System.currentTimeMillis() - lastIndexesCompactionStart;
            info("Indexes compaction completed in: " + lastIndexesCompactionDuration / 1000 + "s oldSize = " + compactOldSize / 1024 + "Kb" + " new size = " + compactNewSize / 1024 + "Kb");

        } catch (Throwable e) {
            // The failure is kept for diagnoseCompaction, and the temporary store is deleted
            // before rethrowing.
            exceptionDuringCompactionExecution = e;
            TdbTxQuadsDumpUtils.deleteDir(tmpLocation);
            throw new RuntimeException(e);
        } finally {
            indexWriteLock.writeLock().unlock();
        }
        return 0;
    }

    /**
     * Quotes a value as a SPARQL string literal, escaping backslash, double quote, newline,
     * carriage return and tab; for example, a"b becomes "a\"b".
     */
    private static String sparqlStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
                case '"': sb.append("\\\""); break; //$NON-NLS-1$
                case '\n': sb.append("\\n"); break; //$NON-NLS-1$
                case '\r': sb.append("\\r"); break; //$NON-NLS-1$
                case '\t': sb.append("\\t"); break; //$NON-NLS-1$
                default: sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private static String sparqlIri(String iri) {
        for (int i = 0; i < iri.length(); i++) {
            char c = iri.charAt(i);
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) { //$NON-NLS-1$
                throw new IllegalArgumentException("Invalid IRI: " + iri); //$NON-NLS-1$
            }
        }
        return "<" + iri + ">"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void purgeSystemTriplesCache(QueryExecution qe, IQueryContext queryContext) {
        // Only executions built with dynamic system properties have a per-query filter cache;
        // other executions are left alone.
        if (!queryContext.useDynamicSystemProperties() || (qe == null) || (qe.getContext() == null))
            return;
        Object filter = qe.getContext().get(SystemTDB.symTupleFilter);
        // The filter's id is the cache key under which its cached items are purged.
        if (filter instanceof IHybridFilter) {
            String cacheId = ((IHybridFilter) filter).getFilterId();
            owningService.getCacheService().purgeItems(cacheId);
        }
    }

    @Override
    public long getLastIndexCleanupTime() {
        return vvcGCLastStartTime;
    }

    /**
     * Callbacks run by the storeOperation overloads. Read activities get the dataset, a named
     * model or a query execution. Write activities get the models to change plus a one-element
     * long array for the triple-count change.
     */
    public interface DatasetReadActivity<E> {
        public E run(Dataset dataset) throws Exception;
    }

    public interface ModelReadActivity<E> {
        public E run(Model model) throws Exception;
    }

    /**
     * Marker type that lets storeWriteOperation accept every kind of write callback through one
     * parameter.
     */
    public interface WriteActivity<E> {}

    public interface BackupActivity extends WriteActivity<Void> {
        void run() throws Exception;
    }

    public interface ModelWriteActivity<E> extends WriteActivity<E> {
        /**
         * The single-element array collects the triple-count change, negative for removals; it is
         * applied to tripleIndexSize only after commit.
         */
        E run(Model model, long[] size) throws Exception;
    }

    public interface MultiModelWriteActivity<E> extends WriteActivity<E> {
        E run(String[] graphIds, Model[] models, long[] size) throws Exception;
    }

    public interface QueryActivity<E> {
        public E run(QueryExecution qe) throws Exception;
    }

    /**
     * performWriteActivity runs inside the open WRITE transaction, and afterCommit runs only after
     * a successful commit.
     */
    public interface IWriterOperation<E> {
        E performWriteActivity(WriteActivity<E> writeActivity) throws Exception;

        void afterCommit();
    }
}
