/*
 * Serves one Jena TDB triple store on disk. It opens the store directory, applies graph inserts,
 * replaces, deletes and bulk loads, and answers SPARQL SELECT, DESCRIBE and CONSTRUCT queries over
 * HTTP. It also persists the processing position and copies the store files into a zip backup.
 * Writers hold the write side of a fair read/write lock (indexLock) and queries hold the read
 * side; taking the write lock first asks the query monitor to reset running queries, and queryHttp
 * answers a reset by releasing its read lock and rerunning. A dirty-marker file is created before
 * the store changes and removed after a sync, so a marker found at connect time means the
 * persisted index is not trusted. Connection failures are recorded as bits in
 * connectionProblemFlag for diagnose, and most write and lookup methods call connect first and
 * return an empty or zero result when it fails.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.SystemARQ;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerFactory;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerRegistry;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.store.bulkloader.LoadMonitor;
import com.hp.hpl.jena.tdb.store.bulkloader.LoaderNodeTupleTable;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.RdfRuleProperty;
import com.ibm.team.jfs.indexing.service.XmlIndexDescription;
import com.ibm.team.jfs.indexing.service.XmlRuleProperty;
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
import com.ibm.team.jfs.rdf.internal.jena.InDatabaseQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.InMemoryQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.InternalResultSet;
import com.ibm.team.jfs.rdf.internal.jena.JenaQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.QueryFilter;
import com.ibm.team.jfs.rdf.internal.jena.QueryTransformer;
import com.ibm.team.jfs.rdf.internal.jena.SelectResultFeedWriter;
import com.ibm.team.jfs.rdf.internal.jena.SimpleSuffixGenerator;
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
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.FullClosureTdbStrategy;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.NDepthTdbStrategy;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.TdbDescribeHandler;
import com.ibm.team.jfs.rdf.internal.jena.tdb.describe.TdbDescribeHandlerFactory;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.Path;
import org.openjena.riot.system.IRIResolver;

/**
 * Provides the query and insert/update/remove interface to the Jena TDB RDF storage service.
 */
public class JenaVanillaTdbProvider extends AbstractJenaTdbProvider implements IJenaProvider {

    private static final boolean VERBOSE_BULK = false;

    /**
     * Name of the marker file kept in the index directory; while it exists,
     * isPersistedIndexTrustable reports the persisted store as not trustable.
     */
    public static final String INDEX_DIRTY_FILE = "index-dirty";

    public static final String SLASH_INDEX_DIRTY_FILE = "/" + INDEX_DIRTY_FILE; //$NON-NLS-1$

    /**
     * Read once at class load from the jfs.query.transform system property; when true,
     * createQueryExecution rewrites each query pattern with context filters before running it.
     */
    private static boolean queryTransform = Boolean.getBoolean("jfs.query.transform"); //$NON-NLS-1$

    // Global lock while loading datasets.
    private static final Object TDB_CONNECT_LOCK = new Object();

    /**
     * Number of providers in this JVM that have passed the first-connect step; only the provider
     * that finds it at 0 configures the global TDB context, and disconnect decrements it. Guarded
     * by TDB_CONNECT_LOCK.
     */
    private static int TDB_CONNECT_COUNT = 0;

    /**
     * Lock modes understood by enterLock and exitLock.
     */
    public static final int READ = 0;

    public static final int WRITE = 1;

    /**
     * Facet names under which the counters built in createCounters report their values.
     */
    private static final String SELECT_ACTUAL_EXEC_FACET = "ARQ Select Execution Time (ms)"; //$NON-NLS-1$

    private static final String DESCRIBE_ACTUAL_EXEC_FACET = "ARQ Describe Execution Time (ms)"; //$NON-NLS-1$

    private static final String CONSTRUCT_ACTUAL_EXEC_FACET = "ARQ Construct Execution Time (ms)"; //$NON-NLS-1$

    private static final String QUERY_TOTAL_EXEC_OVER_SECOND_FACET = "Query Execution Time >= 1s (ms)"; //$NON-NLS-1$

    private static final String QUERY_TOTAL_EXEC_FACET = "Query Execution Time - Total (ms)"; //$NON-NLS-1$

    private static final String QUERY_TOTAL_RESET_FACET = "Query Total Reset Time (ms)"; //$NON-NLS-1$

    private static final String QUERY_TOTAL_EXEC_UNDER_SECOND_FACET = "Query Execution Time < 1s (ms) "; //$NON-NLS-1$

    /**
     * Predicate node matched by isReferenced when it looks for any quad that references a graph.
     */
    private static final Node DC_REFERENCES_NODE = Node.createURI(JFSConstants.DC_REFERENCES);

    // For queries, the amount of time reset from the total time that the query took (in ms)
    private ThreadLocal<Long> queryResetCount = new ThreadLocal<Long>();

    // Jena Query Statistics facets.
    private ICounterService counterService = null;

    /**
     * Per-index handle from the query monitor, registered in the constructor; it tracks running
     * queries, is asked to reset them before writes, and supplies the long-running queries
     * reported by diagnose.
     */
    private IJenaIndexQueryMonitor indexQueryMonitor = null;

    private String consumerIndexRoot = null;

    private String contextRoot = null;

    /**
     * Directory name of this index under the consumer index root; connect resolves the two
     * together into the absolute store path.
     */
    private String locationName = null;

    /**
     * Resolved store directory; connect replaces it only when the canonical path differs from the
     * current one.
     */
    private Location location = null;

    /**
     * Open TDB dataset, null while disconnected; read under the read side of indexLock and changed
     * under its write side.
     */
    private Dataset dataset = null;

    /**
     * Count of changes since the last persist. While it is zero, setDirtyMarker(false) still
     * creates the marker, so the first change after a persist marks the store dirty; persist and
     * discardDiskIndex reset it to zero.
     */
    private int commitCount = 0;

    private String indexName;

    /**
     * Set once ARQ's global describe registry has been switched to the TDB handler; see
     * initializeDescribeHandler.
     */
    private boolean initializedDescribeHandler = false;

    private boolean isConnected = false;

    /**
     * Sticky failure flag: once set, connect returns at once until prepareIndexForReconnection
     * clears it.
     */
    private boolean connectionProblem = false;

    /**
     * Bit set of connection failure causes read by diagnose: 1 permissions or property read
     * failure, 2 file mode changed, 0x100 public URL changed, 0x2000 index version ahead or not
     * parseable, 0x4000 store type changed; further bits are copied from checkFileMode's result.
     */
    private int connectionProblemFlag = 0;

    /**
     * Set when the stored file mode differs from the configured one. Unlike connectionProblem it
     * does not block later connect attempts; it only keeps the error from being logged again on
     * each attempt.
     */
    private boolean fileModeIsDifferent = false;

    /**
     * Index version read from the property file during connect, shown in the version-ahead
     * messages.
     */
    private String indexVersion = null;

    /**
     * True while deleteAllGraphs has the store closed, so queryHttp answers service unavailable
     * instead of a not-connected error.
     */
    private boolean isDeletingIndex = false;

    /**
     * File mode shared by all providers, read by the first provider to connect.
     */
    private static String jenaTdbMode = null;

    /**
     * Cached count above which cached query results go to the cached content service instead of
     * memory; -1 means the setting has not been read yet.
     */
    private int numberOfInMemoryResults = -1;

    /**
     * Number of queries currently executing in queryHttp, sampled into totalParallelQueriesCounter
     * as each query ends.
     */
    private final AtomicInteger numberOfTotalParallelQueries = new AtomicInteger(0);

    private IIntegralRangeCounter selectActualExecutionCounter;

    private IIntegralRangeCounter describeActualExecutionCounter;

    private IIntegralRangeCounter constructActualExecutionCounter;

    private IIntegralRangeCounter queryTotalExecOverSecondCounter;

    private IIntegralRangeCounter queryTotalResetCounter;

    private IIntegralRangeCounter readLockWaitCounter;

    private IIntegralRangeCounter queryTotalExecUnderSecondCounter;

    private IIntegralRangeCounter queryTotalExecCounter;

    private IIntegralRangeCounter writeLockWaitCounter = null;

    private IIntegralRangeCounter totalParallelQueriesCounter = null;

    private IIntegralRangeCounter persistCounter = null;

    private IIntegralRangeCounter bulkIndexingCounter = null;

    private IIntegralRangeCounter bulkSizeIndexingCounter = null;

    /**
     * Fair read/write lock over the dataset: queries and lookups hold the read side, and every
     * change holds the write side through enterLock.
     */
    private final ReadWriteLock indexLock;

    /**
     * Queries hold the read side for their whole run and disconnect takes the write side, so a
     * disconnect waits for queries already running and holds off new ones.
     */
    private final ReadWriteLock disconnectLock;

    private final Object describeInitializerLock;

    /**
     * Serializes connect, disconnect, persist and whole-index deletion.
     */
    private final Object connectLock;

    /**
     * Held while backupIndexes copies files; a normal persist that cannot take it skips its work
     * rather than change files being copied.
     */
    private ReentrantLock backupLock = new ReentrantLock();

    /**
     * Not supported by this provider; always throws.
     */
    @Override
    public int cleanUpUnusedVersion(long lastProcessedTimestamp, List<String> lastProcessedTimestampURIs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds an unconnected provider; the store is opened lazily on first use. It throws unless
     * the service runs in vanilla TDB mode. Both read/write locks are fair, so a waiting writer is
     * not passed over by a stream of newly arriving readers.
     */
    public JenaVanillaTdbProvider(ICallbackService owningService, String indexName, String consumerIndexRoot, String contextRoot,
            String locationName, int indexNumber, IJenaQueryMonitor jenaQueryMonitor) {

        if (!JenaRdfService.inVanillaTdb()) {
            throw new RuntimeException("Binding error. JenaTdbProvider can only be used in vanilla TDB"); //$NON-NLS-1$
        }
        this.owningService = owningService;
        this.indexName = indexName;
        this.consumerIndexRoot = consumerIndexRoot;
        this.contextRoot = contextRoot;
        this.locationName = locationName;
        this.counterService = owningService.getCounterService();

        this.indexLock = new ReentrantReadWriteLock(true);
        this.disconnectLock = new ReentrantReadWriteLock(true);
        this.describeInitializerLock = new Object();
        this.connectLock = new Object();
        // Registers this index with the shared query monitor under its number and name.
        indexQueryMonitor = jenaQueryMonitor.registerIndex(indexNumber, indexName);

    }

    /**
     * Removes the dirty marker after the store has been synced. A missing marker is logged as an
     * error because callers create it before syncing; a failed delete is silent and leaves the
     * index marked as not trustable.
     */
    private void cleanDirtyMarker() {

        File dirtyMarkerFile = new File(location.getDirectoryPath() + SLASH_INDEX_DIRTY_FILE);
        if (!dirtyMarkerFile.exists()) {

            owningService.getServiceLog()
                    .error(Messages.getServerString("JenaTdbProvider.DirtyMarkerNotCreated")); //$NON-NLS-1$

        } else if (dirtyMarkerFile.delete()) {

            owningService.getServiceLog().debug("Deleted dirty marker"); //$NON-NLS-1$

        }
    }

    /**
     * Only counts the change; nothing reaches disk until persist syncs the dataset.
     */
    private void commit() {
        ++commitCount;    
    }

    /**
     * Opens the TDB dataset unless the provider is already connected or blocked by a recorded
     * problem. Under the write lock it configures the global TDB context on the first connect,
     * resolves and checks the index directory, validates the persisted file mode, public URL,
     * store type and index version, and then creates the dataset. Each failed check sets a flag
     * bit and returns with isConnected still false; the finally block releases the write lock on
     * every exit.
     */
    @Override
    public void connect() {

        synchronized (connectLock) {

            if (isConnected || connectionProblem) {
                return;
            }

            // Counters are created on every connect attempt, before any check can return.
            createCounters();

            enterLock(WRITE);
            try {

                synchronized (TDB_CONNECT_LOCK) {

                    // Post-increment: only the provider that finds the count at 0 runs the global
                    // setup.
                    if (TDB_CONNECT_COUNT++ == 0) {

                        // We do not ensure the validity of IRIs in JenaTdbProvider.
                        // In other words we do not wish ARQ to abort with an exception
                        // when it encounters invalid IRIs. TODO - We should fix this.
                        IRIResolver.suppressExceptions();

                        jenaTdbMode = owningService.getJenaTdbMode();
                        if ("mapped".equals(jenaTdbMode) //$NON-NLS-1$
                                || "direct".equals(jenaTdbMode)) { //$NON-NLS-1$
                            // Returns -1 when the mode can be used on this platform; any other
                            // value is a set of problem bits.
                            int problemFlag = owningService.checkFileMode(jenaTdbMode);
                            if (problemFlag != -1) {
                                connectionProblemFlag |= problemFlag;
                                connectionProblem = true;
                                // Resets the shared count so the next provider to connect runs the
                                // global setup again.
                                TDB_CONNECT_COUNT = 0;
                                return;
                            }
                        }

                        // following adds the default graph to the union
                        TDB.getContext().set(SystemTDB.symFileMode, jenaTdbMode);
                        // With this setting, patterns over the default graph also match triples
                        // held in named graphs, which isEmpty relies on.
                        TDB.getContext().set(TDB.symUnionDefaultGraph, true);

                    }

                }

                // One-element array used as an out parameter: getIndexLocation reports through it
                // whether the directory can be read and written.
                boolean[] readWritePermissable = new boolean[1];
                String absoluteLocation = null;
                try {
                    absoluteLocation = new File(owningService.getIndexLocation(consumerIndexRoot, locationName,
                            readWritePermissable)).getCanonicalPath();
                    // The property manager is created once, for the first location that resolves.
                    if (indexPropertyManager == null) {
                        indexPropertyManager = new IndexPropertyManager(absoluteLocation, owningService.getServiceLog());
                    }

                } catch (IOException e) {

                    // A path that cannot be made canonical is handled as a permission failure
                    // below.
                    readWritePermissable[0] = false;

                }

                // Keeps the existing Location object when the path has not changed.
                if (absoluteLocation != null
                        && (location == null || !absoluteLocation.equals(location.getDirectoryPath()))) {

                    location = new Location(absoluteLocation);

                }

                if (!readWritePermissable[0]) {

                    owningService.getServiceLog().error(
                            NLS.bind(Messages.getServerString("JenaTdbProvider.IndexPermissions"), absoluteLocation)); //$NON-NLS-1$
                    connectionProblem = true;
                    connectionProblemFlag |= 1;
                    return;
                }

                try {

                    // Each check below returns without connecting. An IndexPropertyException from
                    // any of them sets bit 1, and a NumberFormatException from a stored size or
                    // version sets bit 0x2000.
                    if (fileModeChanged(jenaTdbMode)) {

                        if (!fileModeIsDifferent) {
                            // only log this once
                            owningService.getServiceLog().error(
                                    NLS.bind(Messages.getServerString("JenaTdbProvider.FileModeHasChanged"), jenaTdbMode, //$NON-NLS-1$
                                            location.getDirectoryPath()));
                        }
                        fileModeIsDifferent = true;
                        connectionProblemFlag |= 2;
                        return;
                    } else {
                        fileModeIsDifferent = false;
                    }

                    // Restores the running triple count saved in the property file.
                    tripleIndexSize = readPersistedTripleStoreSize();

                    // Non-null means the index was built under a different public URL; the value
                    // is that earlier URL.
                    String previousPublicUrl = publicUrlChanged();
                    if (previousPublicUrl != null) {
                        owningService.getServiceLog().error(
                                NLS.bind(Messages.getServerString("JenaTdbProvider.PublicUrlChanged"), //$NON-NLS-1$
                                        location.getDirectoryPath(), previousPublicUrl, owningService.getJtsJPIUriRoot()));
                        connectionProblem = true;
                        connectionProblemFlag |= 0x100;
                        return;
                    }

                    if (tdbStoreTypeChanged()) {

                        owningService.getServiceLog().error(
                                NLS.bind(Messages.getServerString("JenaTdbProvider.TdbTypeChanged"), //$NON-NLS-1$
                                        location.getDirectoryPath()));
                        connectionProblem = true;
                        connectionProblemFlag |= 0x4000;

                        return;
                    }

                    indexVersion = indexPropertyManager
                            .readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_VERSION);
                    if (indexVersionAhead()) {
                        owningService.getServiceLog().error(
                                NLS.bind(Messages.getServerString("JenaTdbProvider.IndexVersionAhead"), //$NON-NLS-1$
                                        location.getDirectoryPath(), Float.valueOf(AbstractIndexAgent.INDEX_VERSION),
                                        indexVersion));
                        connectionProblem = true;
                        connectionProblemFlag |= 0x2000;
                        return;
                    }

                } catch (IIndexPropertyManager.IndexPropertyException e) {

                    connectionProblem = true;
                    connectionProblemFlag |= 1;
                    return;

                } catch (NumberFormatException e) {

                    connectionProblem = true;
                    connectionProblemFlag |= 0x2000;
                    return;
                }

                // Trust is judged before setDirtyMarker(true) below recreates the marker; a marker
                // left by an earlier run means the store was not cleanly synced, so it stays in
                // place after connecting.
                boolean cleanDirtyMarker = true;

                if (!isPersistedIndexTrustable()) {

                    cleanDirtyMarker = false;

                }

                // Forced, so the marker covers the time in which the dataset is being opened.
                setDirtyMarker(true);

                synchronized (TDB_CONNECT_LOCK) {

                    // just to be sure, close one in order to get rid of held references
                    if (dataset != null) {

                        dataset.close();

                    }

                    if (jenaTdbMode.equals("mapped")) { //$NON-NLS-1$

                        // In mapped mode the store files are memory-mapped, and mapped buffers are
                        // only released when collected, so a collection is requested before
                        // reopening.
                        System.gc();

                    }

                    dataset = TDBFactory.createDataset(location);

                    isConnected = true;

                }

                // Only a marker created by this connect is removed; one that existed beforehand
                // stays to flag the index as not trustable.
                if (cleanDirtyMarker) {

                    cleanDirtyMarker();
                }

            } finally {

                exitLock(WRITE);
            }

        }
    }

    /**
     * Reports either the sticky problem flag or a file mode mismatch.
     */
    @Override
    public boolean hasConnectionProblem() {

        if (connectionProblem || fileModeIsDifferent) {

            return true;
        }

        return false;
    }

    /**
     * Callers must hold indexLock. The result decides whether a write lock is needed at all and
     * whether a replace must first remove old triples.
     */
    private boolean containsNamedModel(String name) {

        if (!dataset.containsNamedModel(name)) {
            return false;
        }

        // A named model that exists but is empty is treated as not existing
        Model model = dataset.getNamedModel(name);
        if (model.isEmpty()) {
            return false;
        }

        return true;

    }

    /**
     * Registers the query and index counters for this index name; runs at the start of every
     * connect attempt.
     */
    private void createCounters() {

        this.selectActualExecutionCounter = counterService
                .createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, //$NON-NLS-1$
                        SELECT_ACTUAL_EXEC_FACET);

        this.describeActualExecutionCounter = counterService
                .createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, //$NON-NLS-1$
                        DESCRIBE_ACTUAL_EXEC_FACET);

        this.constructActualExecutionCounter = counterService
                .createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, //$NON-NLS-1$
                        CONSTRUCT_ACTUAL_EXEC_FACET);

        this.queryTotalExecOverSecondCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Query Statistics 1", indexName, QUERY_TOTAL_EXEC_OVER_SECOND_FACET); //$NON-NLS-1$

        this.queryTotalResetCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Query Statistics 2", indexName, QUERY_TOTAL_RESET_FACET); //$NON-NLS-1$

        this.readLockWaitCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Query Statistics 2", indexName, "Read lock wait time (ms)"); //$NON-NLS-1$ //$NON-NLS-2$

        this.queryTotalExecUnderSecondCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Query Statistics 1", indexName, QUERY_TOTAL_EXEC_UNDER_SECOND_FACET); //$NON-NLS-1$

        this.queryTotalExecCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Query Statistics 1", indexName, QUERY_TOTAL_EXEC_FACET); //$NON-NLS-1$

        this.persistCounter = counterService
                .createIntegralRangeCounter("Jena RDF Index Statistics 2", indexName, "Persist (ms)"); //$NON-NLS-1$ //$NON-NLS-2$

        this.writeLockWaitCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Index Statistics 2", indexName, "Write lock wait time (ms)"); //$NON-NLS-1$ //$NON-NLS-2$

        this.totalParallelQueriesCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Query Statistics 2", indexName, "Total parallel executing queries"); //$NON-NLS-1$ //$NON-NLS-2$

        this.bulkIndexingCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Index Statistics 2", indexName, "Bulk Time (ms)"); //$NON-NLS-1$ //$NON-NLS-2$

        this.bulkSizeIndexingCounter = counterService.createIntegralRangeCounter(
                "Jena RDF Index Statistics 2", indexName, "Bulk Size (triples)"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Writes an empty result in the format of the query type; queryHttp uses it when the store is
     * not connected and nothing has been persisted yet. Errors other than
     * TripleStoreQueryException are wrapped together with the query text.
     */
    private void createEmptyResultSet(Query query, String queryString, HttpQueryContext queryContext)
            throws TripleStoreQueryException {
        try {

            if (query.isSelectType()) {

                renderSelect(new InternalResultSet(), queryString, queryContext);

            } else if (query.isDescribeType()) {

                renderDescribeOrConstruct(ModelFactory.createDefaultModel(), queryContext);

            } else if (query.isConstructType()) {

                renderDescribeOrConstruct(ModelFactory.createDefaultModel(), queryContext);

            } else {

                throw new TripleStoreQueryException("unsupported query:" + queryString); //$NON-NLS-1$
            }

        } catch (TripleStoreQueryException e) {

            throw e;

        } catch (Exception e) {

            throw new TripleStoreQueryException("an error occured running query:" + queryString, e); //$NON-NLS-1$

        }
    }

    /**
     * Adds context filters to the query pattern in place. Nothing changes when the context carries
     * no context IDs, baseline JPIs or app ID; otherwise the transformer walks the pattern and its
     * rebuilt group replaces the original.
     */
    private void performQueryTransform(Query query, IQueryContext queryContext) {

        if (queryContext.getContextIDs() == null && queryContext.getBaselineJPIs() == null
                && queryContext.getAppID() == null) {

            return;

        }

        // We have the query. Lets add some filters to it...
        QueryTransformer transformer = new QueryTransformer(queryContext, new SimpleSuffixGenerator());

        if (query.getQueryPattern() != null) {

            query.getQueryPattern().visit(transformer);
            query.setQueryPattern(transformer.group);

        }

    }

    /*
     * Create the actual query execution object
     */
    @Override
    public QueryExecution createQueryExecution(Query query, String queryString, IQueryContext queryContext) {

        if (queryTransform) {
            performQueryTransform(query, queryContext);
        }

        // Runs against the dataset that queryHttp placed in the query context.
        QueryExecution exec = QueryExecutionFactory.create(query, queryContext.getDataset());

        Context context = exec.getContext();
        // Enables ARQ execution logging for this query's context.
        context.set(ARQ.symLogExec, true);

        // set the triple filter
        context.set(SystemTDB.symTupleFilter, new QueryFilter(queryContext, owningService.getServiceLog(),
                owningService.getInternalVVCConfigurationCacheService()));

        // DESCRIBE queries are answered by TdbDescribeHandler, which reads the query, this
        // provider, the query context and both graph lists from these context entries.
        if (query.isDescribeType()) {
            initializeDescribeHandler();

            context.set(TdbDescribeHandler.QUERY_AST, query);
            context.set(TdbDescribeHandler.PROVIDER, this);
            context.set(TdbDescribeHandler.QUERY_CONTEXT, queryContext);
            context.set(TdbDescribeHandler.GRAPH_URIS, query.getGraphURIs());
            context.set(TdbDescribeHandler.NAMED_GRAPH_URIS, query.getNamedGraphURIs());

        }

        return exec;

    }

    /**
     * Builds an execution over the whole dataset without the QueryFilter that createQueryExecution
     * installs; used for the internal lookup queries in this class.
     */
    private QueryExecution createUnsecuredQueryExecution(Query query) {
        QueryExecution queryExecution = QueryExecutionFactory.create(query, dataset);
        return queryExecution;
    }

    /**
     * As above, with pre-bound variables, so caller values such as URIs and prefixes are passed as
     * bindings instead of being spliced into the query text.
     */
    private QueryExecution createUnsecuredQueryExecution(Query query, QuerySolutionMap initialBinding) {
        QueryExecution queryExecution = QueryExecutionFactory.create(query, dataset, initialBinding);
        return queryExecution;
    }

    /**
     * Delete a graph with given ID, and return the number of triples removed.
     */
    @Override
    public long delete(String name, long start) {

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return 0;
            }
        }

        // Marks when the caller's data was ready; logStatement splits the total time into extract,
        // wait and store parts around this point.
        long extracted = System.currentTimeMillis();

        // check under a read lock first, so the write lock is only taken when there is something to delete
        boolean deleteRequired = false;
        try {

            enterLock(READ);

            deleteRequired = containsNamedModel(name);

        } finally {

            exitLock(READ);

        }

        // The graph can change between releasing the read lock and taking the write lock, so
        // unprotectedDelete checks again and returns 0 if the graph is empty by then.
        if (deleteRequired) {

            try {
                enterLock(WRITE);

                long locked = System.currentTimeMillis();

                long size = unprotectedDelete(name);

                logStatement("delete", name, start, extracted, locked, size); //$NON-NLS-1$

                return size;
            } finally {

                exitLock(WRITE);

            }
        }
        return 0;
    }

    /**
     * Delete all graph models from the store.
     * 
     * @throws TripleStoreWriteException
     */
    private void deleteAllGraphs() throws TripleStoreWriteException {

        // Holding connectLock keeps other connects and persists out while the store is closed and
        // its files are removed.
        synchronized (connectLock) {

            if (!isConnected) {

                discardDiskIndex();
                return;

            }

            try {

                isDeletingIndex = true;
                // No sync, because the data is discarded right after.
                disconnect(false);
                discardDiskIndex();

            } finally {

                // Reconnects to the emptied directory even when discarding failed; connect runs
                // all its checks again.
                connect();
                isDeletingIndex = false;
            }
        }
    }

    /**
     * Delete all graph with given URI from disk
     */
    @Override
    public void deleteAllInStorageArea(String storageAreaUri) throws TripleStoreWriteException {

        // A null storage area means the whole index. Otherwise the graph named by the area is
        // deleted, then each graph named by a resource location that starts with the area URI plus
        // a slash; for an area A, a location A/x is deleted but a location AB/x is not.
        synchronized (connectLock) {
            // Not connected and deleting everything, so the files are removed without opening the
            // store.
            if (!isConnected && storageAreaUri == null) {

                discardDiskIndex();
                tripleIndexSize = 0;
                return;

            }

            long extracted = System.currentTimeMillis();

            if (storageAreaUri == null) {

                deleteAllGraphs();
                tripleIndexSize = 0;
                logStatement("deleteAll", storageAreaUri, 0, extracted, 0, 0); //$NON-NLS-1$
                return;
            }

            if (!isConnected) {

                connect();
                if (!isConnected) {
                    return;
                }

            }

            enterLock(WRITE);
            try {
                unprotectedDelete(storageAreaUri);
            } finally {
                exitLock(WRITE);
            }

            // collect all resource locations below the storage area
            List<String> resourcesToDelete = new ArrayList<String>();
            // Locations are collected under the read lock and deleted under a separate write lock,
            // so graphs added in between are not included.
            enterLock(READ);
            try {

                String queryStr = "PREFIX fn: <http://www.w3.org/2005/xpath-functions#> \nPREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \nSELECT DISTINCT ?loc \nWHERE { \n" + //$NON-NLS-1$
                        "  _:b0 <" + JFSConstants.JAZZ_RESOURCE_LOCATION + "> ?loc ." + //$NON-NLS-1$ //$NON-NLS-2$
                        "  FILTER (fn:starts-with( xsd:string(?loc), ?locPrefix)) . \n" + //$NON-NLS-1$
                        "} ORDER BY ?loc \n"; //$NON-NLS-1$

                Query query = QueryFactory.create(queryStr);
                QuerySolutionMap initialBinding = new QuerySolutionMap();
                initialBinding.add("locPrefix", ResourceFactory.createPlainLiteral(storageAreaUri + "/")); //$NON-NLS-1$ //$NON-NLS-2$
                QueryExecution qe = createUnsecuredQueryExecution(query, initialBinding);
                try {
                    ResultSet rs = qe.execSelect();

                    while (rs.hasNext()) {
                        Binding binding = rs.nextBinding();
                        // The query selects one variable, so the first variable of each binding is
                        // ?loc.
                        Node graphNode = binding.get((Var) binding.vars().next());
                        String graphID = graphNode.getURI();
                        resourcesToDelete.add(graphID);
                    }

                } finally {
                    qe.close();
                }

            } finally {

                exitLock(READ);
            }

            enterLock(WRITE);
            long locked = System.currentTimeMillis();
            try {

                for (String graphID : resourcesToDelete) {

                    unprotectedDelete(graphID);

                }
                logStatement("deleteAll", storageAreaUri, 0, extracted, locked, 0);

            } finally {

                exitLock(WRITE);

            }
        }
    }

    /**
     * Deletes the graphs referenced by the given baseline that are not referenced by any other resource.
     * 
     * @param baselineJPI - baseline JPI
     * @throws TripleStoreWriteException
     */
    @Override
    public void deleteBaselineReferences(final String baselineJPI) throws TripleStoreWriteException {
        if (!isConnected) {
            connect();
            if (!isConnected) {
                return;
            }
        }
        // Worked case: baseline B references r1 and r2, and another resource U also references r2.
        // The first query yields {r2}, the second yields r1 and r2, so only r1 is deleted.
        List<String> referencesToDelete = new ArrayList<String>();
        enterLock(READ);
        try {
            QuerySolutionMap baselineBinding = new QuerySolutionMap();
            baselineBinding.add("baseline", ResourceFactory.createResource(baselineJPI)); //$NON-NLS-1$

            // prefetch all references that appear multiple times. these have to be left alone as they are
            // shared with other resources
            String queryStringDuplicateReferences =
                "SELECT ?ref\n" + //$NON-NLS-1$
                "WHERE { \n" + //$NON-NLS-1$
                "    ?baseline <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    ?uri <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    FILTER (?uri != ?baseline)\n" + //$NON-NLS-1$
                "}\n"; //$NON-NLS-1$
            Query queryDuplicateReferences = QueryFactory.create(queryStringDuplicateReferences);
            QueryExecution qeDuplicateReferences = createUnsecuredQueryExecution(queryDuplicateReferences, baselineBinding);
            Set<String> duplicateReferences = new HashSet<String>();
            try {
                ResultSet rsDuplicateReferences = qeDuplicateReferences.execSelect();
                while (rsDuplicateReferences.hasNext()) {
                    Binding binding = rsDuplicateReferences.nextBinding();
                    Iterator<Var> vars = binding.vars();
                    duplicateReferences.add(binding.get(vars.next()).getURI());
                }
            } finally {
                qeDuplicateReferences.close();
            }

            String queryStringBaselineReferences =
                "SELECT ?ref\n" + //$NON-NLS-1$
                "WHERE { \n" + //$NON-NLS-1$
                "    ?baseline <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "}\n"; //$NON-NLS-1$
            Query queryBaselineReferences = QueryFactory.create(queryStringBaselineReferences);
            QueryExecution qeBaselineReferences = createUnsecuredQueryExecution(queryBaselineReferences, baselineBinding);
            try {
                ResultSet rsBaselineReferences = qeBaselineReferences.execSelect();
                while (rsBaselineReferences.hasNext()) {
                    Binding binding = rsBaselineReferences.nextBinding();
                    Iterator<Var> vars = binding.vars();
                    String ref = binding.get(vars.next()).getURI();
                    if (!duplicateReferences.contains(ref)) {
                        referencesToDelete.add(ref);
                    }
                }
            } finally {
                qeBaselineReferences.close();
            }

        } finally {
            exitLock(READ);
        }

        enterLock(WRITE);
        try {
            for (String ref : referencesToDelete) {
                unprotectedDelete(ref);
            }
        } finally {
            exitLock(WRITE);
        }
    }

    /**
     * Turns the recorded problem bits into diagnostic errors, one per set cause, and then adds a
     * warning for each query the monitor reports as long running. The detailed errors appear only
     * when the flag shares a bit with the mask tested first.
     */
    @Override
    public void diagnose(DiagnosticResult diagnostic) {

        if (connectionProblemFlag != 0 && (connectionProblemFlag & 0x3fddf) != 0) {
            // Log the appropriate errors

            if ((connectionProblemFlag & 1) != 0) {
                diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticIndexPermissions"), //$NON-NLS-1$
                        location.getDirectoryPath()));
            }
            if ((connectionProblemFlag & 0x40) != 0) {
                diagnostic.error(Messages.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOn32")); //$NON-NLS-1$
            }
            if ((connectionProblemFlag & 8) != 0) {
                diagnostic.error(Messages.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOnIBM15")); //$NON-NLS-1$
            }

            if ((connectionProblemFlag & 0x10) != 0) {
                diagnostic.error(Messages.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOnWindows")); //$NON-NLS-1$
            }

            if ((connectionProblemFlag & 4) != 0) {
                diagnostic.error(Messages.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOnZ")); //$NON-NLS-1$
            }

            if ((connectionProblemFlag & 0x80) != 0) {
                diagnostic.error(Messages.getClientString("JenaTdbProvider.DiagnosticHasToUseDirectOn64")); //$NON-NLS-1$
            }

            if ((connectionProblemFlag & 2) != 0) {
                diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticJenaFileModeHasChanged"), //$NON-NLS-1$
                        jenaTdbMode, location.getDirectoryPath()));
            }

            if ((connectionProblemFlag & 0x2000) != 0) {
                diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticIndexVersionAhead"), //$NON-NLS-1$
                        location, Float.valueOf(AbstractIndexAgent.INDEX_VERSION), indexVersion));
            }
            if ((connectionProblemFlag & 0x100) != 0) {
                try {
                    // Reads the previous URL from the property file again; if that read fails, the
                    // message is skipped.
                    diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticPublicUrlChanged"), //$NON-NLS-1$
                            location.getDirectoryPath(), publicUrlChanged(), owningService.getJtsJPIUriRoot()));
                } catch (IIndexPropertyManager.IndexPropertyException e) {
                    // ignored
                }
            }

            if ((connectionProblemFlag & 0x4000) != 0) {

                diagnostic.error(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticTdbTypeChanged"), //$NON-NLS-1$
                        location.getDirectoryPath()));

            }

        }

        UUID[] longRunningQueries = indexQueryMonitor.getLongRunningQueries();
        if (longRunningQueries != null && longRunningQueries.length > 0) {

            for (UUID longRunningQuery : longRunningQueries) {

                diagnostic.warn(NLS.bind(Messages.getClientString("JenaTdbProvider.DiagnosticLongRunningQuery"), //$NON-NLS-1$
                        longRunningQuery.getUuidValue(), contextRoot));

            }

        }

    }

    /**
     * Removes the store files. The change count is reset and the marker written first, and the
     * marker file name is passed to IndexingContext.rmdir together with the directory. A failure
     * to remove them surfaces as TripleStoreWriteException.
     */
    private void discardDiskIndex() throws TripleStoreWriteException {

        synchronized (connectLock) {

            commitCount = 0;
            setDirtyMarker(true);
            File indexLocation = new File(location.getDirectoryPath());
            try {
                IndexingContext.rmdir(indexLocation, INDEX_DIRTY_FILE);
            } catch (IOException e) {
                throw new TripleStoreWriteException(e);
            }

        }
    }

    /**
     * Disconnect from the persisted database.
     */
    @Override
    public void disconnect() {

        disconnect(true);
    }

    /**
     * Closes the dataset and releases the TDB store connection. It calls enableAborts on the
     * monitor and takes the write side of disconnectLock first, so it waits for running queries to
     * leave queryHttp. Both steps are undone in the outer finally, even when the provider was
     * already disconnected.
     */
    private void disconnect(final boolean sync) {

        try {
            indexQueryMonitor.enableAborts();

            disconnectLock.writeLock().lock();

            synchronized (connectLock) {

                if (!isConnected) {
                    return;
                }

                enterLock(WRITE);
                try {

                    // The flag and the field are cleared before the close, so the provider reads
                    // as disconnected from this point on.
                    isConnected = false;
                    Dataset union = dataset;
                    dataset = null;

                    setDirtyMarker(true);
                    // Syncing flushes pending changes to disk; deleteAllGraphs skips it because
                    // the files are removed right after.
                    if (sync) {
                        SystemARQ.sync(union);
                    }

                    synchronized (TDB_CONNECT_LOCK) {

                        union.close();
                        // Drops TDB's cached connection for this location, so a later
                        // createDataset opens the files again.
                        StoreConnection.release(location);

                        writeTripleIndexMetaData();

                        // A count already at 0, as after a failed global setup, is not decremented
                        // below zero.
                        switch (TDB_CONNECT_COUNT) {
                            case 0: {

                                break;
                            }

                            default: {

                                TDB_CONNECT_COUNT--;
                                // In mapped mode, collection and finalization are requested so the
                                // mapped buffers of the closed files can be freed.
                                if (jenaTdbMode.equals("mapped")) { //$NON-NLS-1$

                                    System.gc();
                                    System.runFinalization();

                                }

                                break;
                            }
                        }

                    }

                    // The marker is removed only after the close, so a failure before this point
                    // leaves the store flagged.
                    cleanDirtyMarker();

                } finally {

                    exitLock(WRITE);
                }
            }

        } finally {

            disconnectLock.writeLock().unlock();
            indexQueryMonitor.disableAborts();

        }
    }

    /**
     * READ blocks until the read side is held. WRITE first takes the monitor's query start lock,
     * asks the monitor to reset running queries and then waits for the write side; queryHttp
     * answers a reset by releasing its read lock and retrying, which lets the writer through. The
     * wait is recorded in writeLockWaitCounter, and every call must be paired with exitLock in the
     * same mode.
     */
    private void enterLock(int mode) {

        switch (mode) {

            case READ: {

                probeReadLock(null);

                break;
            }

            case WRITE: {

                long current = System.currentTimeMillis();

                if (indexQueryMonitor == null) {

                    indexLock.writeLock().lock();

                } else {

                    Object queryStartLock = indexQueryMonitor.startIndexOperation();

                    synchronized (queryStartLock) {

                        indexQueryMonitor.resetQueries();
                        indexLock.writeLock().lock();

                    }
                }

                // record how long it took to obtain the write lock
                counterService.updateIntegralRangeCounter(this.writeLockWaitCounter,
                        System.currentTimeMillis() - current);

                break;

            }
        }
    }

    /**
     * True only when the graph exists and holds at least one triple.
     */
    @Override
    public boolean exists(String graphID) {

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return false;
            }
        }

        enterLock(READ);
        try {

            return containsNamedModel(graphID);

        } finally {

            exitLock(READ);

        }
    }

    /**
     * WRITE also ends the index operation begun in enterLock before it releases the write side.
     */
    private void exitLock(int mode) {

        switch (mode) {

            case READ: {

                indexLock.readLock().unlock();

                break;
            }

            case WRITE: {

                if (indexQueryMonitor != null) {

                    indexQueryMonitor.stopIndexOperation();
                }

                indexLock.writeLock().unlock();
            }
        }
    }

    /**
     * Returns the named model from the dataset.
     * 
     * @param name of the model
     * @param fetchModelForCreation this is true if the agent wishes to change the model in the
     *            database. The dirty marker is set prior to changing the database in any way.
     * @return the named model
     */
    private Model fetchOrCreateNamedModel(String name, boolean fetchModelForCreation) {

        // Not forced, so the marker is created only for the first change since the last persist,
        // when commitCount is 0.
        if (fetchModelForCreation) {

            setDirtyMarker(false);

        }

        // Returns a model even for a graph that does not exist yet; adding triples to it creates
        // the graph.
        return dataset.getNamedModel(name);
    }

    /**
     * Any configured value other than -1 is used as the depth, so 2 yields NDepthTdbStrategy(2).
     */
    private DescribeStrategy getDescribeStrategy() {

        Integer strategy = owningService.getIntegerCfgProperty("jena.query.describe.strategy"); //$NON-NLS-1$

        // -1 selects the full closure strategy
        if (strategy.intValue() == -1) {
            return new FullClosureTdbStrategy();
        }

        return new NDepthTdbStrategy(strategy);
    }

    /**
     * @return lastProcessedTimestamp if possible
     */
    @Override
    public IndexStoreInfo getLastProcessedTimestamp() {
        // A dirty marker means the last run did not finish with a sync, so the position stored on
        // disk cannot be used.
        if (!isPersistedIndexTrustable()) {
            return IndexStoreInfo.CORRUPTED_DISK_INDEX;
        }

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return IndexStoreInfo.UNCONNECTABLE_INDEX;
            }
        }

        enterLock(READ);
        try {

            // Checked before the info graph, so an empty store is told apart from one that lacks
            // its timestamp.
            if (isEmpty()) {
                return IndexStoreInfo.EMPTY_DISK_INDEX;
            }

            // The index info graph holds the last processed timestamp, the URIs processed at it
            // and the index version, as written by saveLastProcessedTimestamp.
            if (containsNamedModel(JFSConstants.JAZZ_INDEX_INFO_TRIPLE)) {

                Model timestampModel = fetchOrCreateNamedModel(JFSConstants.JAZZ_INDEX_INFO_TRIPLE, false);

                StmtIterator statements = timestampModel.listStatements();

                try {

                    long timestamp = -1;
                    float indexVersion = 0;
                    List<String> uris = new ArrayList<String>(2);
                    while (statements.hasNext()) {
                        Statement statement = statements.next();

                        if (JFSConstants.JAZZ_INDEX_INFO_TRIPLE.equals(statement.getSubject().getURI())) {
                            String predicate = statement.getPredicate().getURI();

                            // TODO: how do we get a better type checking here?
                            if (JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP.equals(predicate)) {

                                timestamp = statement.getLong();

                            } else if (JFSConstants.JAZZ_INDEX_VERSION.equals(predicate)) {

                                indexVersion = statement.getFloat();

                            } else if (JFSConstants.JAZZ_LAST_PROCESSED_URI.equals(predicate)) {

                                RDFNode object = statement.getObject();
                                if (object.isURIResource()) {
                                    uris.add(((Resource) object).getURI());
                                }
                            }
                        }
                    }

                    // Without a timestamp triple, control falls through to
                    // TIMESTAMP_MISSING_IN_INDEX.
                    if (timestamp != -1) {

                        if (indexVersion != AbstractIndexAgent.INDEX_VERSION) {
                            IndexStoreInfo info = new IndexStoreInfo();
                            info.setIndexVersion(indexVersion);
                            // Compares the integer parts of the versions. With a current version
                            // of 3.1 and a stored 3.0, 3 - 3 = 0 keeps the position; with a stored
                            // 2.5, 3 - 2 = 1 and the info carries only the stored version.
                            if (((int) AbstractIndexAgent.INDEX_VERSION) - ((int) indexVersion) < 1) {
                                // we can continue from the disk position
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
                    }

                } finally {

                    statements.close();

                }
            }

            return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;

        } catch (Exception e) {

            return IndexStoreInfo.CORRUPTED_DISK_INDEX;

        } finally {

            exitLock(READ);
        }
    }

    /**
     * Reads the jena.in.memory.results setting on first use and caches it.
     */
    private int getNumberOfInMemoryResults() {

        if (numberOfInMemoryResults == -1) {
            numberOfInMemoryResults = owningService.getIntegerCfgProperty("jena.in.memory.results"); //$NON-NLS-1$
        }

        return numberOfInMemoryResults;

    }

    /**
     * Finds predicates declared for the namespace with an indexer and an optional storage area,
     * matched inside a named graph that also carries the app ID. Returns null when the store
     * cannot be connected and an empty array when nothing matches.
     */
    @Override
    public RdfRuleProperty[] getRdfRulePropertieByNS(final String namespace, final String appId) {

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return null;
            }
        }

        enterLock(READ);
        try {

            String queryStr =
                "SELECT ?predicate ?object ?storageArea\n" + //$NON-NLS-1$
                "WHERE { \n" + //$NON-NLS-1$
                "\tGRAPH ?storageURI { \n" + //$NON-NLS-1$
                "\t  ?predicate <" + JFSConstants.JAZZ_NAMESPACE + "> ?namespace . \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "\t  ?predicate <" + JFSConstants.JAZZ_INDEXER + "> ?object . \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "\t  OPTIONAL { ?predicate <" + JFSConstants.JAZZ_STORAGE_AREA + "> ?storageArea } . \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "\t  ?frontSideUri <" + JFSConstants.JAZZ_APP_ID + "> ?appId \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "  } \n" + //$NON-NLS-1$
                "}\t\n"; //$NON-NLS-1$

            Query query = QueryFactory.create(queryStr);
            QuerySolutionMap initialBinding = new QuerySolutionMap();
            initialBinding.add("namespace", ResourceFactory.createPlainLiteral(namespace)); //$NON-NLS-1$
            initialBinding.add("appId", ResourceFactory.createPlainLiteral(appId)); //$NON-NLS-1$
            QueryExecution qe = createUnsecuredQueryExecution(query, initialBinding);

            try {

                ResultSet rs = qe.execSelect();
                ArrayList<RdfRuleProperty> properties = new ArrayList<RdfRuleProperty>();

                while (rs.hasNext()) {

                    Binding binding = rs.nextBinding();

                    // can do this since we know there are no properties of the same type!
                    Iterator<Var> vars = binding.vars();

                    // storageArea comes from an OPTIONAL pattern and stays null when the graph
                    // does not declare one.
                    String predicate = null;
                    String object = null;
                    String storageArea = null;
                    while (vars.hasNext()) {
                        Var var = (Var) vars.next();
                        String varName = var.getName();
                        if ("predicate".equals(varName)) { //$NON-NLS-1$

                            predicate = binding.get(var).getURI();

                        } else if ("object".equals(varName)) { //$NON-NLS-1$

                            object = binding.get(var).getLiteralLexicalForm();

                        } else if ("storageArea".equals(varName)) { //$NON-NLS-1$

                            storageArea = binding.get(var).getLiteralLexicalForm();

                        }
                    }

                    properties.add(new RdfRuleProperty(predicate, object, storageArea));

                }

                return properties.toArray(new RdfRuleProperty[properties.size()]);

            } finally {

                qe.close();

            }

        } finally {

            exitLock(READ);

        }
    }

    /**
     * Groups index rules by storage location into one description per location. The query is
     * ordered by ?storageJPI so the rows of one location arrive together; a change of location
     * closes the collected rules into a description, and the last group is closed after the loop.
     * Each description takes its only-for-type value from the first row of its group.
     */
    @Override
    public XmlIndexDescription[] getXmlIndexDescriptions(final String namespace, final String appId, String repositoryJPI) {
        if (!isConnected) {
            connect();
            if (!isConnected) {
                return null;
            }
        }

        enterLock(READ);
        try {

            String queryStr =
                "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
                "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
                "SELECT ?anchor ?predicate ?object ?objectType ?onlyForType ?storageJPI \n" + //$NON-NLS-1$
                "WHERE { \n" + //$NON-NLS-1$
                "\t?frontSideUri \n" + //$NON-NLS-1$
                "\t\t<" + JFSConstants.RDF_TYPE + "> <" + JFSConstants.JAZZ_INDEX_SPECIFICATION + "> ; \n" + //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                "\t\t<" + JFSConstants.JAZZ_NAMESPACE + "> ?namespace ; \n" + //$NON-NLS-1$//$NON-NLS-2$
                "\t\t<" + JFSConstants.JAZZ_RESOURCE_LOCATION + "> ?storageJPI ; \n" + //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                "\t\t<" + JFSConstants.JAZZ_APP_ID + "> ?appId ; \n" + //$NON-NLS-1$//$NON-NLS-2$
                "\t\t<" + JFSConstants.JAZZ_INDEX + "> ?index . \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "\t?index <" + JFSConstants.JAZZ_ANCHOR + "> ?anchor . \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "\tOPTIONAL { ?index <" + JFSConstants.JAZZ_PREDICATE + "> ?predicate } . \n" + //$NON-NLS-1$//$NON-NLS-2$
                "\tOPTIONAL { ?index <" + JFSConstants.JAZZ_OBJECT + "> ?object } . \n" + //$NON-NLS-1$//$NON-NLS-2$
                "\tOPTIONAL { ?index <" + JFSConstants.JAZZ_OBJECT_TYPE + "> ?objectType } . \n" + //$NON-NLS-1$//$NON-NLS-2$
                "\tOPTIONAL { ?frontSideUri <" + JFSConstants.JAZZ_ONLY_FOR_TYPE + "> ?onlyForType } . \n" + //$NON-NLS-1$ //$NON-NLS-2$
                "}\t\n" + //$NON-NLS-1$
                "ORDER BY ?storageJPI \n"; //$NON-NLS-1$

            Query query = QueryFactory.create(queryStr);
            QuerySolutionMap initialBinding = new QuerySolutionMap();
            initialBinding.add("namespace", ResourceFactory.createPlainLiteral(namespace)); //$NON-NLS-1$
            initialBinding.add("appId", ResourceFactory.createPlainLiteral(appId)); //$NON-NLS-1$
            QueryExecution qe = createUnsecuredQueryExecution(query, initialBinding);

            try {

                ResultSet rs = qe.execSelect();

                ArrayList<XmlIndexDescription> descriptionList = new ArrayList<XmlIndexDescription>();

                String currentStorageJPI = null;
                String currentOnlyForType = null;
                ArrayList<XmlRuleProperty> properties = new ArrayList<XmlRuleProperty>();

                while (rs.hasNext()) {

                    Binding binding = rs.nextBinding();

                    // can do this since we know there are no properties of the same type!
                    Iterator<Var> vars = binding.vars();

                    String anchor = null;
                    String predicate = null;
                    String object = null;
                    String objectType = null;
                    String onlyForType = null;
                    String storageJPI = null;

                    while (vars.hasNext()) {
                        Var var = (Var) vars.next();
                        String varName = var.getName();
                        if ("anchor".equals(varName)) { //$NON-NLS-1$

                            anchor = binding.get(var).getLiteralLexicalForm();

                        } else if ("predicate".equals(varName)) { //$NON-NLS-1$

                            predicate = binding.get(var).getLiteralLexicalForm();

                        } else if ("object".equals(varName)) { //$NON-NLS-1$

                            object = binding.get(var).getLiteralLexicalForm();

                        } else if ("objectType".equals(varName)) { //$NON-NLS-1$

                            objectType = binding.get(var).getLiteralLexicalForm();

                        } else if ("onlyForType".equals(varName)) { //$NON-NLS-1$

                            onlyForType = binding.get(var).getLiteralLexicalForm();

                        } else if ("storageJPI".equals(varName)) { //$NON-NLS-1$

                            storageJPI = binding.get(var).getURI();

                        }
                    }

                    if (storageJPI != null) {

                        // Makes the location relative to the repository: with repositoryJPI P, the
                        // location P/idx becomes /idx, and a location outside P is kept whole.
                        if (storageJPI.startsWith(repositoryJPI)) {

                            // make relative
                            storageJPI = storageJPI.substring(repositoryJPI.length());

                        }

                        if (currentStorageJPI == null) {

                            currentStorageJPI = storageJPI;
                            currentOnlyForType = onlyForType;

                        } else if (!currentStorageJPI.equals(storageJPI)) {

                            // we build a description from the previous collection of descriptions
                            descriptionList.add(new XmlIndexDescription(namespace, currentOnlyForType, currentStorageJPI,
                                    properties.toArray(new XmlRuleProperty[properties.size()])));
                            properties.clear();

                            currentStorageJPI = storageJPI;
                            currentOnlyForType = onlyForType;

                        }

                        properties.add(new XmlRuleProperty(anchor, predicate, object, objectType));

                    }

                }

                if (currentStorageJPI != null) {

                    descriptionList.add(new XmlIndexDescription(namespace, currentOnlyForType, currentStorageJPI,
                            properties.toArray(new XmlRuleProperty[properties.size()])));

                }

                return descriptionList.toArray(new XmlIndexDescription[descriptionList.size()]);
            } finally {
                qe.close();
            }

        } finally {

            exitLock(READ);
        }
    }

    /**
     * Adds to the calling thread's running total and starts it when unset; queryHttp clears it at
     * the start of each query.
     */
    private void increment(ThreadLocal<Long> localCounter, long total) {

        Long value = localCounter.get();
        if (value == null) {
            localCounter.set(total);
        } else {
            localCounter.set(value + total);
        }

    }

    /**
     * Replaces every factory in ARQ's global describe registry with TdbDescribeHandlerFactory, so
     * DESCRIBE executions in this JVM go through the TDB handler. The factories are copied to a
     * list before removal so the registry is not changed while its iterator is in use. The flag is
     * checked again under describeInitializerLock, so concurrent first calls swap the handlers
     * once.
     */
    private void initializeDescribeHandler() {

        if (!initializedDescribeHandler) {

            synchronized (describeInitializerLock) {

                if (!initializedDescribeHandler) {

                    DescribeHandlerRegistry globalRegistry = DescribeHandlerRegistry.get();

                    // first, remove any default ARQ handlers
                    List<DescribeHandlerFactory> toRemove = new ArrayList<DescribeHandlerFactory>(1);
                    for (Iterator<DescribeHandlerFactory> handlerFactories = globalRegistry.handlers(); handlerFactories
                            .hasNext();) {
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

    /**
     * Adds the triples to the named graph, merging them with any triples already there; the logged
     * size is the graph size after the merge.
     */
    @Override
    public void insert(String graphID, Model graph, long start) {
        if (!isConnected) {
            connect();
            if (!isConnected) {
                return;
            }
        }

        long extracted = System.currentTimeMillis();

        enterLock(WRITE);
        try {

            long locked = System.currentTimeMillis();

            Model model = fetchOrCreateNamedModel(graphID, true);

            tripleIndexSize += graph.size();
            model.add(graph);
            commit();

            logStatement("insert", graphID, start, extracted, locked, model.size()); //$NON-NLS-1$

        } finally {

            exitLock(WRITE);

        }
    }

    /**
     * Asks for at most one triple, so the cost does not grow with the store; because connect turns
     * on the union default graph, the pattern also sees triples in named graphs. The caller must
     * hold the read lock.
     */
    private boolean isEmpty() {

        String queryStr =
            "SELECT ?s \n" + //$NON-NLS-1$
                "WHERE { \n" + //$NON-NLS-1$
                "  ?s ?p ?o ." + //$NON-NLS-1$
                "} LIMIT 1 \n"; //$NON-NLS-1$

        Query query = QueryFactory.create(queryStr);
        QueryExecution qe = createUnsecuredQueryExecution(query);
        try {

            ResultSet rs = qe.execSelect();

            return !rs.hasNext();

        } finally {

            qe.close();

        }
    }

    /**
     * Trustable means that no dirty marker file exists in the index directory.
     */
    private boolean isPersistedIndexTrustable() {
        if (connectionProblem || fileModeIsDifferent) {
            // cannot make the decision - default undetermined index is trustable
            return true;
        }

        File dirtyMarkerFile = new File(location.getDirectoryPath() + SLASH_INDEX_DIRTY_FILE);
        return !dirtyMarkerFile.exists();

    }

    /**
     * Looks for any quad, in any graph, whose predicate is the dc references predicate and whose
     * object is the graph URI.
     */
    @Override
    public boolean isReferenced(String graphID) {

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return false;
            }
        }

        enterLock(READ);
        try {

            return dataset.asDatasetGraph().contains(Node.ANY, Node.ANY, DC_REFERENCES_NODE, Node.createURI(graphID));

        } finally {

            exitLock(READ);

        }
    }

    /**
     * Logs a warning with a time breakdown when the operation took longer than
     * jena.index.log.time.threshold; a negative or unreadable threshold turns this off. Times are
     * in milliseconds: with start 1000, extracted 1200, locked 1500 and now 2100 against a
     * threshold of 500, the total of 1100 exceeds it and the log shows extract 200, wait 300 and
     * triplestore 600.
     */
    protected void logStatement(String action, String graphID, long start, long extracted, long locked, long graphSize) {

        long now = System.currentTimeMillis();

        // not all time points may have been initialized (e.g., for "deleteAll")
        if (start == 0) {
            start = extracted;
        }
        if (locked == 0) {
            locked = extracted;
        }

        long duration = now - start;

        long threshold = -1;
        try {
            threshold = owningService.getLongCfgProperty("jena.index.log.time.threshold"); //$NON-NLS-1$
        } catch (Exception e) {
            // no threshold configured, logging stays disabled
        }

        boolean exceededThreshold = threshold < 0 ? false : threshold < duration;

        if (exceededThreshold) {

            StringBuilder b = new StringBuilder("\n     index => "); //$NON-NLS-1$
            b.append(action).append(' ').append(graphID);
            b.append("\n     execution time => ").append(Timer.toTimeString(now - start)); //$NON-NLS-1$
            if (start != extracted) {
                b.append(" (extract: ").append(Timer.toTimeString(extracted - start)); //$NON-NLS-1$
            }
            b.append(" (wait: ").append(Timer.toTimeString(locked - extracted)) //$NON-NLS-1$
                    .append(", triplestore: ").append(Timer.toTimeString(now - locked)); //$NON-NLS-1$
            if (graphSize > 0) {
                b.append(", graph size: ").append(graphSize); //$NON-NLS-1$
            }
            b.append(")"); //$NON-NLS-1$

            owningService.getServiceLog().warn(b.toString());
        }
    }

    /**
     * This provider does no optimization.
     */
    @Override
    public void optimize(UUID optimizationId, IJenaProvider[] providers, String... optionalOptType) {

    }

    /**
     * Runs a CONSTRUCT and writes the resulting model as RDF/XML; no abort handler is registered,
     * and the execution is closed even when rendering fails.
     */
    private int performConstruct(IQueryOperation qo, String queryString, Query query, HttpQueryContext queryContext)
            throws Exception {

        QueryExecution qe = null;
        try {
            qe = createQueryExecution(query, queryString, queryContext);
            qo.setQueryExecution(qe, null);

            Model model = qe.execConstruct();

            renderDescribeOrConstruct(model, queryContext);

        } finally {

            if (qe != null) {
                qe.close();
            }

        }

        // the result size is not tracked for construct queries
        return 0;

    }

    /**
     * A describe depth given in the query context overrides the configured strategy. The abort
     * handler passed to the query operation forwards an abort to the strategy in use.
     */
    private int performDescribe(IQueryOperation qo, String queryString, Query query, HttpQueryContext queryContext)
            throws Exception {

        QueryExecution qe = null;
        try {

            qe = createQueryExecution(query, queryString, queryContext);

            final DescribeStrategy describeStrategy =
                (queryContext.getDescribeStrategy() == null) ? getDescribeStrategy() : new NDepthTdbStrategy(
                        queryContext.getDescribeStrategy());

            qe.getContext().set(TdbDescribeHandler.DESCRIBE_STRATEGY, describeStrategy);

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
            }

        }

        // the result size is not tracked for describe queries
        return 0;

    }

    /**
     * Runs a SELECT and returns the row count from renderSelect. If the output stream is aborted
     * while rendering, the HTTP response is reset and 0 is returned.
     */
    private int performSelect(IQueryOperation qo, String queryString, Query query, HttpQueryContext queryContext)
            throws Exception {

        QueryExecution qe = null;
        InternalResultSet internalResults = null;
        try {
            qe = createQueryExecution(query, queryString, queryContext);
            qo.setQueryExecution(qe, null);

            ResultSet results = null;
            results = qe.execSelect();

            internalResults = new InternalResultSet(results);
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
            }

        }

    }

    // saves the lastProcessedTimestamp
    // this method should always be called to persist the index
    @Override
    public void persist(long lastProcessedTimestamp, List<String> lastProcessedURIs) {
        // A normal persist gives way to a backup that is running.
        persist(lastProcessedTimestamp, lastProcessedURIs, ActionType.NORMAL);
    }

    /**
     * Saves the last processed timestamp, syncs the dataset, writes the metadata and removes the
     * dirty marker, all under connectLock and the write lock. NORMAL callers try the backup lock,
     * return at once if a backup holds it and release it at the end; BACKUP callers neither take
     * nor release it and do not connect. The work is skipped when nothing has changed and the
     * timestamp has not advanced, for example commitCount 0 with timestamp 50 when 50 was already
     * persisted.
     */
    private void persist(long lastProcessedTimestamp, List<String> lastProcessedURIs, ActionType callerAction) {
        switch (callerAction) {

            case NORMAL: {

                if (!backupLock.tryLock()) {

                    // we do not want to interrupt an ongoing backup
                    return;

                }

                break;
            }

            default: {
            }
        }

        synchronized (connectLock) {

            try {

                if (!isConnected) {

                    if (callerAction == ActionType.BACKUP) {
                        // Do not attempt a connect on what is already a serious problem
                        return;
                    }

                    connect();
                    if (!isConnected) {
                        return;
                    }

                }

                if (commitCount > 0 || lastProcessedTimestamp > lastPersistedTimestamp) {

                    enterLock(WRITE);

                    long startTime = System.currentTimeMillis();

                    try {

                        saveLastProcessedTimestamp(lastProcessedTimestamp, lastProcessedURIs);
                        SystemARQ.sync(dataset);
                        writeTripleIndexMetaData();
                        cleanDirtyMarker();

                        // Counting restarts, so the next change creates a fresh dirty marker.
                        commitCount = 0;

                    } finally {

                        // The persist time is recorded even when a step throws.
                        long time = System.currentTimeMillis() - startTime;
                        updatePersistTime(time);
                        exitLock(WRITE);

                    }
                }
            } finally {

                switch (callerAction) {

                    case BACKUP: {
                        break;
                    }

                    default: {

                        backupLock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Erases the stored file mode, public URL and index version, ignoring write failures, and then
     * clears the recorded problems so connect will try again.
     */
    @Override
    public void prepareReindex() {

        try {

            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE, null);
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL, null);
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.INDEX_VERSION, null);

        } catch (IIndexPropertyManager.IndexPropertyException e1) {

            // ignored
        }

        prepareIndexForReconnection();

    }

    /**
     * Lets connect try again after a problem; fileModeIsDifferent is not cleared here.
     */
    @Override
    public void prepareIndexForReconnection() {

        connectionProblem = false;
        connectionProblemFlag = 0;

    }

    /**
     * Without a query operation, waits for the read lock with no limit. With one, polls in 500 ms
     * steps so a cancelled query stops waiting, and returns false only when the operation was
     * cancelled before the lock was obtained. An interrupt is turned into a RuntimeException.
     */
    private boolean probeReadLock(IQueryOperation qo) {

        if (qo == null) {

            indexLock.readLock().lock();

            return true;

        } else {

            try {
                boolean locked = false;
                while (!locked && !qo.isCancelled()) {

                    locked = indexLock.readLock().tryLock(500, TimeUnit.MILLISECONDS);

                }

                return locked;

            } catch (InterruptedException e) {

                throw new RuntimeException(Messages.getServerString("JenaTdbProvider.ReadLockAcquistionAborted"), e); //$NON-NLS-1$

            }
        }
    }

    /**
     * Only HTTP queries are handled by this provider; this method always throws.
     */
    @Override
    public void query(Query query, String queryString, QueryContext queryContext, String[] contextURLs,
            IHttpIndexingService indexingService, AbstractIndexAgent indexAgent, boolean migrationQuery) {
        throw new NoSuchMethodError();

    }

    /**
     * Runs one SPARQL query and streams its result into the HTTP response. It refuses queries
     * while the service is suspended, recovering, migrating without the migration header, aborted
     * or deleting the index, and it writes an empty result when the store has never been
     * persisted. The query then runs under the read lock in a loop: a reset from a writer drops
     * the lock, discards partial output and runs the query again, while timeouts and active aborts
     * end it with service unavailable. Wait, total and per-type execution counters are updated on
     * every exit.
     */
    @Override
    public int queryHttp(Query query, String queryString, HttpQueryContext queryContext, String[] contextURLs,
            IHttpIndexingService indexingService, AbstractIndexAgent indexAgent, HttpServletRequest request)
            throws TripleStoreQueryException, HttpServiceUnavailableException, HttpInternalServerErrorException {

        try {

            // Held for the whole query, so a disconnect waits for the query to finish.
            disconnectLock.readLock().lock();

            // Queries are not allowed while the indexing service is suspended
            if (indexingService.isSuspended()) {

                throw new HttpServiceUnavailableException(
                        Messages.getClientString("JenaQueryService.CannotQueryWhileSuspended")); //$NON-NLS-1$
            }
            if (indexAgent.isRecoveringIndex()) {
                throw new HttpServiceUnavailableException(
                        Messages.getClientString("JenaQueryService.CannotQueryWhileRecovering2")); //$NON-NLS-1$ 
            }

            if (HttpIndexingService.RESTRICT_QUERIES_DURING_MIGRATION && indexAgent.isMigrationInProgress()
                    && (request.getHeader("X-Jazz-Migration") == null)) { //$NON-NLS-1$

                throw new HttpServiceUnavailableException(
                        NLS.bind(
                                Messages.getClientString("JenaQueryService.CannotQueryWhileMigrationInProgress"), "X-Jazz-Migration")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (indexAgent.isAborted()) {
                throw new HttpInternalServerErrorException(Messages.getClientString("JenaQueryService.CannotQueryAfterAborted")); //$NON-NLS-1$
            }

            if (isDeletingIndex) {
                throw new HttpServiceUnavailableException(
                        Messages.getClientString("JenaTdbProvider.CannotQueryWhileIndexBeingDeleted")); //$NON-NLS-1$
            }

            if (!isConnected) {

                if (lastPersistedTimestamp == 0) {
                    // nothing has been persisted yet,
                    // hence we need to return an empty result set to the client
                    createEmptyResultSet(query, queryString, queryContext);
                    return 0;
                }

                if (connectionProblem || fileModeIsDifferent) {

                    // it is a connection problem that is the reason for not being connected
                    throw new HttpServiceUnavailableException(
                            NLS.bind(Messages.getClientString("JenaRdfService.Exception.connectError"), indexName)); //$NON-NLS-1$

                }

                throw new HttpInternalServerErrorException(
                        "This should not be possible: index not connected, but no connection problem");

            }

            UUID queryUUID = UUID.generate();

            long startWait = System.currentTimeMillis();
            long queryStartTime = System.nanoTime();
            // Clears reset time left over from an earlier query on this thread.
            queryResetCount.set(null);
            boolean locked = false;
            boolean finished = false;
            int resultSize = 0;

            // Registers the query with the monitor under a fresh UUID; the same id ends the
            // operation in the finally block, together with the result size.
            IQueryOperation qo = indexQueryMonitor.startQueryOperation(queryUUID, query, queryContext, contextURLs);

            try {

                while (!finished) {

                    finished = true;
                    indexQueryMonitor.startQuery(qo);

                    indexQueryMonitor.waitUntilWriteLockIsSet();

                    locked = probeReadLock(qo);
                    if (!locked) {

                        if (owningService.getServiceLog().isDebugEnabled()) {
                            owningService.getServiceLog().debug(
                                    "Query " + queryUUID.getUuidValue() + " cancelled while trying to obtain a READ lock"); //$NON-NLS-1$//$NON-NLS-2$
                        }

                        // A reset while waiting restarts the loop with a cleared context; the
                        // other cancel causes map to service unavailable, each with its own
                        // message.
                        if (qo.isReset()) {

                            queryContext.reset();
                            qo.clearReset();
                            finished = false;
                            continue;

                        } else if (qo.isHardTimedOut()) {

                            throw new HttpServiceUnavailableException(
                                    Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeout")); //$NON-NLS-1$

                        } else if (qo.isActiveAborted()) {

                            throw new HttpServiceUnavailableException(
                                    Messages.getServerString("JenaTdbProvider.QueryActiveAborted")); //$NON-NLS-1$

                        } else if (qo.isUserTimedOut()) {

                            throw new HttpServiceUnavailableException(
                                    NLS.bind(
                                            Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeoutUser"), queryContext.getTimeOut())); //$NON-NLS-1$

                        }

                        throw new TripleStoreQueryException(
                                "query not able to obtain read lock even though it was not cancelled"); //$NON-NLS-1$

                    }

                    long startExecutionTime = System.currentTimeMillis();
                    // Time from entry until the read lock is held, reported as read lock wait
                    // time.
                    queryContext.setWaitTime(startExecutionTime - startWait);

                    try {

                        numberOfTotalParallelQueries.incrementAndGet();

                        // Passed to createQueryExecution through the context, and read while the
                        // read lock keeps writers out.
                        queryContext.setDataset(dataset);

                        if (query.isSelectType()) {

                            resultSize = performSelect(qo, queryString, query, queryContext);

                        } else if (query.isDescribeType()) {

                            resultSize = performDescribe(qo, queryString, query, queryContext);

                        } else if (query.isConstructType()) {

                            resultSize = performConstruct(qo, queryString, query, queryContext);

                        } else {

                            throw new TripleStoreQueryException("unsupported query:" + queryString); //$NON-NLS-1$
                        }
                    } catch (Exception e) {

                        // a cancelled query may fail while running; the failure only matters if it was not cancelled
                        if (!qo.isCancelled()) {

                            throw e;

                        }
                    } finally {

                        qo.setActualExecutionTime(System.currentTimeMillis() - startExecutionTime);
                        // Samples how many queries are still running once this one ends.
                        final int npq = numberOfTotalParallelQueries.decrementAndGet();
                        counterService.updateIntegralRangeCounter(totalParallelQueriesCounter, npq);

                    }

                    // Checked again after execution, since a timeout or abort can stop a query
                    // while it runs; for timeouts the partial output and response are reset before
                    // the error.
                    if (qo.isHardTimedOut()) {

                        queryContext.getOutputStream().reset();
                        queryContext.getResponse().reset();
                        throw new HttpServiceUnavailableException(
                                Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeout")); //$NON-NLS-1$

                    } else if (qo.isActiveAborted()) {

                        throw new HttpServiceUnavailableException(
                                Messages.getServerString("JenaTdbProvider.QueryActiveAborted")); //$NON-NLS-1$

                    } else if (qo.isUserTimedOut()) {

                        queryContext.getOutputStream().reset();
                        queryContext.getResponse().reset();
                        throw new HttpServiceUnavailableException(
                                NLS.bind(
                                        Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeoutUser"), queryContext.getTimeOut())); //$NON-NLS-1$

                    } else if (qo.isReset()) {

                        // A reset during execution: the read lock is released so the waiting
                        // writer can proceed, the time spent is added to the reset total, and the
                        // loop runs the query again from the start.
                        exitLock(READ);
                        locked = false;
                        resultSize = 0;
                        increment(queryResetCount, System.currentTimeMillis() - startExecutionTime);
                        queryContext.reset();
                        qo.clearReset();
                        finished = false;

                    }
                }

                return resultSize;

            } catch (HttpServiceUnavailableException e) {

                throw e;

            } catch (Exception e) {

                throw new TripleStoreQueryException("an error occured running query:" + queryString, e); //$NON-NLS-1$

            } finally {

                // locked is false after a reset or a failed probe, so the read lock is released
                // only while it is still held.
                if (locked) {

                    exitLock(READ);

                }

                indexQueryMonitor.stopQueryOperation(queryUUID, resultSize);

                // Nanoseconds converted to milliseconds, covering waits and reruns; for example
                // 1,500,000,000 ns gives 1500 ms and goes to the one-second-or-more counter.
                final long finalExecTime = (System.nanoTime() - queryStartTime) / 1000000;

                if (queryResetCount.get() != null) {

                    counterService.updateIntegralRangeCounter(queryTotalResetCounter, queryResetCount.get());

                }
                counterService.updateIntegralRangeCounter(readLockWaitCounter, queryContext.getWaitTime());

                if (finalExecTime < 1000) {

                    counterService.updateIntegralRangeCounter(queryTotalExecUnderSecondCounter, finalExecTime);

                } else {

                    counterService.updateIntegralRangeCounter(queryTotalExecOverSecondCounter, finalExecTime);

                }

                counterService.updateIntegralRangeCounter(queryTotalExecCounter, finalExecTime);

                if (qo.getActualExecutionTime() >= 0) {

                    if (query.isSelectType()) {

                        counterService.updateIntegralRangeCounter(selectActualExecutionCounter,
                                qo.getActualExecutionTime());

                    } else if (query.isDescribeType()) {

                        counterService.updateIntegralRangeCounter(describeActualExecutionCounter,
                                qo.getActualExecutionTime());

                    } else if (query.isConstructType()) {

                        counterService.updateIntegralRangeCounter(constructActualExecutionCounter,
                                qo.getActualExecutionTime());

                    }
                }
            }
        } finally {

            disconnectLock.readLock().unlock();

        }
    }

    /**
     * Writes the model as RDF/XML with an XML declaration and lets through URIs the writer would
     * otherwise reject.
     */
    private void renderDescribeOrConstruct(Model model, HttpQueryContext queryContext) throws Exception {
        Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_RDF_XML);

        RDFWriter w = model.getWriter("RDF/XML"); //$NON-NLS-1$
        w.setProperty("showXMLDeclaration", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        w.setProperty("allowBadURIs", "true"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            w.write(model, queryContext.getOutputStream(), null);
        } catch (HttpQueryContext.ContextOutputStreamAbortException e) {
            // the output was aborted; rendering stops silently
        }
    }

    /**
     * Writes SELECT results either as SPARQL result XML, returning the row count, or as an Atom
     * feed holding the first page. The page size is 100 unless one is requested, and it is capped
     * at 512, so a request of 1000 gives 512. When rows remain after the first page and the limit
     * is not reached, the bindings from retrieveAllBindings are cached under a new query token for
     * paging: in the database when configured, otherwise in memory or, above the in-memory
     * threshold, in the cached content service.
     */
    private int renderSelect(InternalResultSet results, String queryString, HttpQueryContext queryContext)
            throws Exception {

        if (queryContext.shouldReturnSparqlResultXml()) {

            Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_SPARQL_RESULTS);

            ResultSetFormatter.outputAsXML(queryContext.getOutputStream(), results.originalResults);

            return results.originalResults.getRowNumber();

        } else {

            Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_ATOM_FEED);

            String encodedQueryString = URLEncoder.encode(queryString, "UTF-8"); //$NON-NLS-1$

            // The self link repeats the query as a URL-encoded query parameter, plus the page size
            // when one is set.
            String selfUrl =
                queryContext.getRepositoryContextRoot() + "query" + "?" + "query" + "=" + encodedQueryString; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

            if (queryContext.getPageSize() != -1) {
                selfUrl += "&size=" + queryContext.getPageSize(); //$NON-NLS-1$
            }

            SelectResultFeedWriter writer =
                new SelectResultFeedWriter(queryContext.getOutputStream(), queryContext.getRepositoryContextRoot(),
                        selfUrl);

            String uuid = UUID.generate().getUuidValue();

            writer.renderHeader(uuid);

            int pageSize = 100;
            if (queryContext.isPageSizeRequested()) {

                pageSize = queryContext.getPageSize();

                if (pageSize > 512) {
                    pageSize = 512;
                }

            }

            int rows = 0;

            if (results.hasNext()) {

                List<Binding> firstPage = results.retrieveFirstPage(pageSize);

                HashMap<Binding, UUID> bindingUUIDs = new HashMap<Binding, UUID>();

                for (Binding binding : firstPage) {

                    // A limit cuts the first page short: with limit 10 and page size 100, ten rows
                    // are written, and since rows then equals the limit, no paging links follow.
                    if (queryContext.getLimit() != -1 && rows >= queryContext.getLimit()) {

                        break;
                    }

                    UUID bindingUUID = UUID.generate();

                    bindingUUIDs.put(binding, bindingUUID);

                    // Entry ids are the feed UUID followed by the row index.
                    writer.render(binding, rows, uuid + rows);

                    rows++;

                }

                if (results.hasNext()
                        && (queryContext.getLimit() == -1 || rows < queryContext.getLimit())) {

                    List<Binding> allBindings = results.retrieveAllBindings();
                    String queryToken = UUID.generate().getUuidValue();

                    final JenaQueryResults cachableResult;
                    if (owningService.storePagesInDb()) {
                        cachableResult =
                            new InDatabaseQueryResults(allBindings, pageSize, queryString, uuid, queryContext
                                    .getUserId(), queryContext.getCurrentConsumer(), queryToken,
                                    owningService);
                        // already has all necessary properties set
                    } else {
                        // With a threshold of 1000, for example, 1500 bindings go to the cached
                        // content service while 800 stay in memory.
                        cachableResult =
                            (allBindings.size() > getNumberOfInMemoryResults()) ? new CachedQueryResults(allBindings,
                                    pageSize, queryString, uuid, owningService.getCachedContentService())
                                    : new InMemoryQueryResults(allBindings, pageSize, queryString);

                        cachableResult.setUser(queryContext.getUserId());
                        cachableResult.setConsumerKey(queryContext.getCurrentConsumer());
                        cachableResult.setUUID(uuid);
                    }

                    // Later page requests find the results by queryToken in this cache.
                    queryContext.getCacheService().set("com.ibm.team.jfs.rdf.internal.jena.queryResultsCache", //$NON-NLS-1$
                            queryToken, cachableResult);

                    writer.renderPageNumbers(cachableResult.length(), 0, pageSize);

                    writer.renderPagingLinks(cachableResult, queryToken, 0, pageSize);

                } else {

                    // Single page: the page numbers report only the rows rendered.
                    writer.renderPageNumbers(rows, 0, rows);

                }
            }

            writer.renderFooter();

            return rows;

        }
    }

    /**
     * Swaps the graph's triples for the given ones. An empty existing graph is neither counted nor
     * cleared; otherwise its size is subtracted from the running total before its triples are
     * removed.
     */
    @Override
    public void replace(String graphID, Model graph, long start) {

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return;
            }
        }

        long extracted = System.currentTimeMillis();

        enterLock(WRITE);
        try {

            long locked = System.currentTimeMillis();

            // getting the named model will also create it no matter if it is empty or not...
            Model model = fetchOrCreateNamedModel(graphID, true);

            if (containsNamedModel(graphID)) {

                tripleIndexSize -= model.size();
                model.removeAll();

            }

            tripleIndexSize += graph.size();
            model.add(graph);
            commit();

            logStatement("replace", graphID, start, extracted, locked, model.size()); //$NON-NLS-1$

        } finally {

            exitLock(WRITE);

        }
    }

    /**
     * Rewrites the index info graph with the timestamp, one triple per processed URI and the
     * current index version, keeps the running size in step, and records the timestamp as
     * persisted. The caller holds the write lock, and getLastProcessedTimestamp reads the graph
     * back.
     */
    protected void saveLastProcessedTimestamp(long lastPersistedTs, List<String> lastProcessedURIs) {

        Model timestampModel = fetchOrCreateNamedModel(JFSConstants.JAZZ_INDEX_INFO_TRIPLE, true);
        tripleIndexSize -= timestampModel.size();
        timestampModel.removeAll();

        Resource subject = timestampModel.createResource(JFSConstants.JAZZ_INDEX_INFO_TRIPLE);

        Property predicate = timestampModel.createProperty(JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP);
        timestampModel.addLiteral(subject, predicate, lastPersistedTs);

        predicate = timestampModel.createProperty(JFSConstants.JAZZ_LAST_PROCESSED_URI);
        for (String uri : lastProcessedURIs) {
            timestampModel.add(subject, predicate, timestampModel.createResource(uri));
        }

        predicate = timestampModel.createProperty(JFSConstants.JAZZ_INDEX_VERSION);
        timestampModel.addLiteral(subject, predicate, AbstractIndexAgent.INDEX_VERSION);

        tripleIndexSize += timestampModel.size();

        commit();

        lastPersistedTimestamp = lastPersistedTs;

    }

    /**
     * Writes a model as N-Triples into a new temp file in the given directory, named after the
     * last path segment of the graph name. File.createTempFile needs a prefix of at least three
     * characters and throws IllegalArgumentException otherwise; IO failures are rethrown
     * unchecked.
     */
    @SuppressWarnings("unused")
    private void serializeIndexGraph(String name, Model model, String path) {

        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            int index = name.lastIndexOf('/');
            if (index >= 0) {
                name = name.substring(index + 1);
            }
            final File tempFile = File.createTempFile(name, ".ntriples", dir); //$NON-NLS-1$

            fos = new FileOutputStream(tempFile);
            model.write(fos, "N-TRIPLE"); //$NON-NLS-1$

        } catch (IOException e) {

            throw new RuntimeException(e);

        } finally {

            try {

                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {

                throw new RuntimeException(e);

            }
        }
    }

    /**
     * Creates the marker when forced, or when no change has been counted since the last persist;
     * an existing marker is left as it is. A failure to create it is only logged, after a check on
     * whether the file exists.
     */
    private void setDirtyMarker(boolean force) {

        if (commitCount == 0 || force) {

            File dirtyMarkerFile = new File(location.getDirectoryPath() + SLASH_INDEX_DIRTY_FILE);

            try {

                dirtyMarkerFile.createNewFile();

            } catch (IOException ioe) {
                // ignore - existence is checked below

            }

            if (!dirtyMarkerFile.exists()) {

                owningService.getServiceLog().error(
                        NLS.bind(Messages.getServerString("JenaTdbProvider.UnableCreateIndexMarkerFile"), //$NON-NLS-1$
                                dirtyMarkerFile.getAbsolutePath()));

            }
        }
    }

    /**
     * Shows only the store location, or <null> before connect has resolved it.
     */
    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer(10);

        String loc = location == null ? "<null>" : location.getDirectoryPath(); //$NON-NLS-1$

        buffer.append("Location:").append(loc).append('\n'); //$NON-NLS-1$

        return buffer.toString();

    }

    /**
     * The caller must hold the write lock. Empties the graph when it has triples, lowers the
     * running size and returns the number removed; an absent or empty graph returns 0 and is not
     * counted as a change.
     */
    private long unprotectedDelete(String name) {
        long size = 0;
        if (containsNamedModel(name)) {
            Model model = fetchOrCreateNamedModel(name, true);
            size = model.size();
            tripleIndexSize -= size;
            model.removeAll();
            commit();
        }
        return size;
    }

    /**
     * Records the duration of one persist.
     */
    private void updatePersistTime(long totalms) {

        counterService.updateIntegralRangeCounter(persistCounter, totalms);

    }

    /**
     * Applies the first indexOperationsIndex queued operations under one write lock, loading
     * inserted graphs straight into the quad table through TDB's bulk loader. A bulk is opened at
     * the first insert. A replace of a non-empty graph first finishes the open bulk (data phase,
     * then index phase) and then swaps the graph through the model API, while a replace of an
     * absent or empty graph is loaded like an insert. Deletes are refused with an exception.
     */
    @Override
    public void bulk(String[] indexOperationsGraphUri, IndexOperation[] indexOperationsKind, int indexOperationsIndex) {

        if (!isConnected) {
            connect();
            if (!isConnected) {
                return;
            }
        }

        long extracted = System.currentTimeMillis();
        long start = extracted;
        boolean somethingToCommit = false;

        enterLock(WRITE);
        LoaderNodeTupleTable tableLoader = null;
        try {
            long locked = System.currentTimeMillis();

            // The loader writes to the quad table of the base dataset graph beneath the
            // transaction wrapper.
            tableLoader = getTableLoader((DatasetGraphTransaction) dataset.asDatasetGraph());

            int insertedTripleCount = 0;

            // number of graphs loaded in the open bulk, -1 if no bulk is open;
            // a replace of an existing graph closes the open bulk first
            int indexInBulk = -1;

            for (int i = 0; i < indexOperationsIndex; i++) {

                final IndexOperation indexOperation = indexOperationsKind[i];
                final String graphID = indexOperationsGraphUri[i];

                switch (indexOperation.getType()) {

                    case INSERT: {

                        // we start the bulk only now we have an insert to process
                        if (indexInBulk < 0) {
                            setDirtyMarker(true);
                            tableLoader.loadStart();
                            tableLoader.loadDataStart();
                            indexInBulk = 0;
                        }

                        Model graphToInsert = indexOperation.getModel();

                        // Graph node used as the first element of each loaded quad.
                        Node n = graphToInsert.createResource(graphID).asNode();

                        StmtIterator stmtIterator = graphToInsert.listStatements();
                        try {
                            while (stmtIterator.hasNext()) {

                                Statement stmt = stmtIterator.next();
                                tableLoader.load(new Node[] {n, stmt.getSubject().asNode(), stmt.getPredicate().asNode(),
                                        stmt.getObject().asNode()});

                                insertedTripleCount++;
                            }
                        } finally {
                            stmtIterator.close();
                        }

                        indexInBulk++;

                        break;
                    }

                    case REPLACE: {

                        Model graphToReplace = indexOperation.getModel();

                        if (containsNamedModel(graphID)) {

                            setDirtyMarker(true);

                            // Only a bulk with at least one graph loaded is finished; its triple
                            // count goes to the running size and the counters before the timing
                            // points restart.
                            if (indexInBulk > 0) {

                                tableLoader.loadDataFinish();
                                tableLoader.loadIndexStart();
                                tableLoader.loadIndexFinish();

                                tableLoader.loadFinish();

                                tripleIndexSize += insertedTripleCount;
                                long timeToDoBulk = System.currentTimeMillis() - start;

                                logStatement("insert", "multiple", start, extracted, locked, indexInBulk); //$NON-NLS-1$ //$NON-NLS-2$

                                updateBulkCounter(timeToDoBulk);
                                updateBulkSizeCounter(indexInBulk);

                                // Timing restarts, so the next bulk's log and counters measure
                                // from here.
                                locked = extracted = start = System.currentTimeMillis();
                                insertedTripleCount = 0;
                                indexInBulk = -1;
                            }

                            Model model = dataset.getNamedModel(graphID);
                            long size = model.size();
                            model.removeAll();
                            tripleIndexSize -= size;

                            model.add(graphToReplace);
                            tripleIndexSize += graphToReplace.size();

                            logStatement("replace", graphID, start, extracted, locked, model.size()); //$NON-NLS-1$
                            somethingToCommit = true;

                        } else {

                            if (indexInBulk < 0) {
                                setDirtyMarker(true);
                                tableLoader.loadStart();
                                tableLoader.loadDataStart();
                                indexInBulk = 0;
                            }

                            Node n = graphToReplace.createResource(graphID).asNode();
                            StmtIterator stmtIterator = graphToReplace.listStatements();
                            try {
                                while (stmtIterator.hasNext()) {
                                    Statement stmt = stmtIterator.next();
                                    tableLoader.load(new Node[] {n, stmt.getSubject().asNode(), stmt.getPredicate().asNode(),
                                            stmt.getObject().asNode()});

                                    insertedTripleCount++;
                                }
                            } finally {
                                stmtIterator.close();
                            }

                            indexInBulk++;
                        }

                        break;

                    }

                    case DELETE: {
                        throw new RuntimeException("Vanilla TDB cannot handle deletes in bulk"); //$NON-NLS-1$
                    }
                }
            }

            // finish the open bulk load
            if (indexInBulk > 0) {
                tableLoader.loadDataFinish();
                tableLoader.loadIndexStart();
                tableLoader.loadIndexFinish();

                tableLoader.loadFinish();

                // Loaded triples are added to the running size only once the bulk has finished.
                tripleIndexSize += insertedTripleCount;

                long timeToDoBulk = System.currentTimeMillis() - start;

                logStatement("insert", "multiple", start, extracted, locked, insertedTripleCount); //$NON-NLS-1$ //$NON-NLS-2$

                updateBulkCounter(timeToDoBulk);
                updateBulkSizeCounter(indexInBulk);
                somethingToCommit = true;
            }

        } finally {

            // One change is counted per call that wrote something, however many graphs were
            // written.
            if (somethingToCommit) {
                commit();
            }
            exitLock(WRITE);

        }
    }

    private void updateBulkCounter(long time) {

        counterService.updateIntegralRangeCounter(bulkIndexingCounter, time);

    }

    private void updateBulkSizeCounter(long size) {

        counterService.updateIntegralRangeCounter(bulkSizeIndexingCounter, size);

    }

    /**
     * Builds a bulk loader over the quad table's node tuple table, with a LoadMonitor reporting
     * under the name void.
     */
    @SuppressWarnings("deprecation")
    private LoaderNodeTupleTable getTableLoader(DatasetGraphTransaction dsg) {
        LoadMonitor monitor = new LoadMonitor(dsg, null, "void", 50000, 100000); //$NON-NLS-1$

        return new LoaderNodeTupleTable(dsg.getBaseDatasetGraph().getQuadTable().getNodeTupleTable(), "quads", //$NON-NLS-1$
                monitor);
    }

    /**
     * Backup the persisted store indexes into the given zip output stream.
     * 
     * Holds the backup lock while copying, so that a concurrent normal persist is skipped.
     * 
     * @param zipOut
     * @throws IOException
     */
    @Override
    public void backupIndexes(ZipOutputStream zipOut, Map<String, Long> backupIndexProgressMap, String backupId) throws IOException {

        FileInputStream inFile = null;

        if (!isConnected) {
            connect();
            if (!isConnected) {
                throw new HttpIndexingService.IndexConnectionException();
            }
        }
        try {

            backupLock.lock();

            File dir = new File(location.getDirectoryPath());
            File[] files = dir.listFiles();
            // Progress for this backup id continues from the bytes recorded by earlier calls with
            // the same id.
            long initSize =
                (backupIndexProgressMap.get(backupId) == null) ? 0 : backupIndexProgressMap.get(backupId).longValue();

            // Every file except jfs.lock is copied; entries are named consumer key, location name
            // and file name in portable path form, so the backup holds one folder per consumer and
            // index.
            for (int count = 0; count < files.length; count++) {

                if (!files[count].getName().equals("jfs.lock")) { //$NON-NLS-1$
                    // rebuild the entry path from the consumer index root and the location name
                    String consumerKey = new File(consumerIndexRoot).getName();
                    String entyName =
                        consumerKey + File.separatorChar + locationName + File.separatorChar + files[count].getName();

                    zipOut.putNextEntry(new ZipEntry(Path.fromOSString(entyName).toPortableString()));

                    // Open the file for reading and transfer its
                    // contents to the ZIP output stream.
                    inFile = new FileInputStream(files[count]);
                    byte[] b = new byte[256];
                    int len = 0;
                    long totalLen = 0;
                    long MBLength = 1048576L;
                    int i = 1;

                    while ((len = inFile.read(b)) > 0) {

                        zipOut.write(b, 0, len);
                        totalLen += len;
                        // Progress is published each time the copied total passes another MiB: at
                        // 1,048,576 bytes, 1048576 / (1 * 1048576) = 1 triggers an update and i
                        // becomes 2, so the next update comes at 2 MiB.
                        if ((totalLen / (i * MBLength)) > 0) {
                            backupIndexProgressMap.put(backupId, Long.valueOf(initSize + totalLen));
                            i++;
                        }

                    }
                    inFile.close();
                    // Final count for this file, which also becomes the base for the next file.
                    backupIndexProgressMap.put(backupId, Long.valueOf(initSize + totalLen));
                    initSize += totalLen;
                }

            }

        } finally {

            try {

                if (inFile != null) {

                    inFile.close();

                }

            } finally {

                backupLock.unlock();
            }
        }
    }

    /**
     * Reads the stored triple count; when it is absent, stores and returns 0. A non-numeric value
     * throws NumberFormatException, which connect records as bit 0x2000.
     */
    private long readPersistedTripleStoreSize() throws IIndexPropertyManager.IndexPropertyException {

        String tripleStoreSize = indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_SIZE);

        if (tripleStoreSize == null) {

            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.INDEX_SIZE, "0");
            return 0;

        }

        return Long.valueOf(tripleStoreSize);

    }

    @Override
    public IRDFService.JenaProviderType getProviderType() {

        return IRDFService.JenaProviderType.Vanilla;
    }

    /**
     * Deletes each graph referenced through the dc references predicate whose URI starts with the
     * resource URI plus ?revision=; for a resource R, a reference R?revision=3 is deleted but R
     * itself is not. Returns the number of distinct references found, not the number of triples
     * removed.
     */
    @Override
    public long deleteAny(final String resourceUri, final long startTime) {
        if (!isConnected) {
            connect();
            if (!isConnected) {
                return 0;
            }
        }

        long extracted = System.currentTimeMillis();

        // find all revisions of the resource
        Set<String> resourceRevisionReferences = new HashSet<String>();

        enterLock(READ);
        try {
            String revisionUri = resourceUri + "?revision="; //$NON-NLS-1$
            String queryString =
                "SELECT ?ref\n" + //$NON-NLS-1$
                "WHERE { \n" + //$NON-NLS-1$
                "    ?baseline <" + JFSConstants.DC_REFERENCES + ">  ?ref .\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    FILTER (strStarts(str(?ref), ?revisionPrefix))\n" + //$NON-NLS-1$
                "}\n"; //$NON-NLS-1$

            Query queryReferences = QueryFactory.create(queryString);
            QuerySolutionMap initialBinding = new QuerySolutionMap();
            initialBinding.add("revisionPrefix", ResourceFactory.createPlainLiteral(revisionUri)); //$NON-NLS-1$
            QueryExecution qeReferences = createUnsecuredQueryExecution(queryReferences, initialBinding);
            try {
                ResultSet rsReferences = qeReferences.execSelect();
                while (rsReferences.hasNext()) {
                    Binding binding = rsReferences.nextBinding();
                    Iterator<Var> vars = binding.vars();
                    resourceRevisionReferences.add(binding.get(vars.next()).getURI());
                }
            } finally {
                qeReferences.close();
            }

        } finally {
            exitLock(READ);
        }

        int size = resourceRevisionReferences.size();

        enterLock(WRITE);
        try {
            long locked = System.currentTimeMillis();

            for (String ref : resourceRevisionReferences) {

                unprotectedDelete(ref);

            }
            logStatement("delete", resourceUri, startTime, extracted, locked, size);

        } finally {

            exitLock(WRITE);

        }

        return size;

    }

    /**
     * Persists in BACKUP mode, which neither takes the backup lock nor connects, and always
     * returns 0.
     */
    @Override
    public synchronized long getBackupIndexSize(String backupId, long lastProcessedTimestamp,
            List<String> lastProcessedTimestampURIs) {

        persist(lastProcessedTimestamp, lastProcessedTimestampURIs, ActionType.BACKUP);

        return 0;

    }

    /**
     * This provider has no backup state to clear.
     */
    @Override
    public void clearBackup(String backupId) {

    }

    /**
     * Not supported by this provider; always throws.
     */
    @Override
    public void stopUnusedVersionsCleanUp() {
        throw new RuntimeException("Not yet implemented");
    }

    /**
     * Not supported by this provider; always throws.
     */
    @Override
    public int indexesCompaction(long lastProcessedTimestamp, List<String> lastProcessedTimestampURIs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this provider; always throws.
     */
    @Override
    public void diagnoseUnusedVersionsCleanUp(DiagnosticResult diagnostic) {
        throw new RuntimeException("Not yet implemented");
    }

    /**
     * Not supported by this provider; always throws.
     */
    @Override
    public void diagnoseCompaction(DiagnosticResult diagnostic) {
        throw new RuntimeException("Not yet implemented");

    }

}
