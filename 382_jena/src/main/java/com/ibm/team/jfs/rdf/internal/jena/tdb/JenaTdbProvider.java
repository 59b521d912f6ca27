/*
 * Stores and queries RDF index data in an on-disk Jena TDB dataset, one dataset per provider, and
 * puts the file handling, locking and bookkeeping around it. connect configures TDB once per JVM,
 * checks the index directory, its recorded file mode and its public URL, and then opens the
 * dataset. insert, replace, delete, bulk and persist take the write side of a fair read/write
 * lock, and queries take the read side. Before a writer takes the lock, the query monitor resets
 * running queries, and query() retries them. An "index-dirty" file marks the disk state as not yet
 * synced; persist and disconnect sync TDB, write metadata and remove it. A running triple count is
 * kept in memory and written as an index property.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.graph.BulkUpdateHandler;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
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
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerFactory;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerRegistry;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.store.GraphTDB;
import com.hp.hpl.jena.tdb.store.bulkloader.LoadMonitor;
import com.hp.hpl.jena.tdb.store.bulkloader.LoaderNodeTupleTable;
import com.hp.hpl.jena.tdb.sys.SetupTDB;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.indexing.service.RdfRuleProperty;
import com.ibm.team.jfs.indexing.service.XmlIndexDescription;
import com.ibm.team.jfs.indexing.service.XmlRuleProperty;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.IndexingService;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.rdf.api.IndexOperation;
import com.ibm.team.jfs.rdf.internal.jena.CachedQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;
import com.ibm.team.jfs.rdf.internal.jena.InDatabaseQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.InMemoryQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.InternalResultSet;
import com.ibm.team.jfs.rdf.internal.jena.JenaQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.QueryTransformer;
import com.ibm.team.jfs.rdf.internal.jena.SecuringFilter;
import com.ibm.team.jfs.rdf.internal.jena.SelectResultFeedWriter;
import com.ibm.team.jfs.rdf.internal.jena.SimpleSuffixGenerator;
import com.ibm.team.jfs.rdf.internal.jena.Timer;
import com.ibm.team.jfs.rdf.internal.jena.describe.FullClosureStrategy;
import com.ibm.team.jfs.rdf.internal.jena.describe.NDepthStrategy;
import com.ibm.team.jfs.rdf.internal.jena.describe.ReducedDescribeHandler;
import com.ibm.team.jfs.rdf.internal.jena.describe.ReducedDescribeHandlerFactory;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.rdf.internal.jena.provider.DescribeStrategy;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaIndexQueryMonitor;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProvider;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaQueryMonitor;
import com.ibm.team.jfs.rdf.internal.jena.provider.IQueryOperation;
import com.ibm.team.jfs.rdf.internal.jena.provider.QueryContext;
import com.ibm.team.jfs.rdf.internal.jena.provider.TripleStoreQueryException;
import com.ibm.team.jfs.rdf.internal.jena.provider.TripleStoreWriteException;
import com.ibm.team.jfs.resource.service.internal.util.Properties;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.Path;
import org.openjena.riot.IRIResolver;

/**
 * An IJenaProvider implementation that talks to Jena Tdb
 */
@SuppressWarnings("restriction")
public class JenaTdbProvider implements IJenaProvider {

    private static final boolean VERBOSE_BULK = false;

	/**
	 * Read once when the class loads. Boolean.getBoolean gives true only when the system property
	 * jfs.query.transform is set to "true" in any letter case. Only then does createQueryExecution
	 * rewrite the query pattern with QueryTransformer.
	 */
	private static boolean queryTransform = Boolean.getBoolean("jfs.query.transform");

	/**
	 * When connecting to TDB, we will synchronize against this object.
	 */
	private static final Object TDB_CONNECT_LOCK = new Object();

	/**
	 * The number of connection attempts made, that have not received a disconnect. When this count goes to 0, we
	 * purge the node cache
	 */
	private static int TDB_CONNECT_COUNT = 0;

	/**
	 * Key of the configured file mode. connect accepts "direct" or "mapped" as explicit requests
	 * and checks them against the inferred mode; "infer", an unknown value and an unset value all
	 * fall back to inferFileMode.
	 */
	private static final String CFG_TDB_FILE_MODE = "jena.tdb.file-mode"; //$NON-NLS-1$
	/**
	 * Configuration property for size of Jena TDB block read cache
	 */
	private static final String CFG_TDB_BLOCK_READ_CACHE_SIZE = "jena.tdb.block.read.cache.size"; //$NON-NLS-1$
	/**
	 * Configuration property for size of Jena TDB block write cache
	 */
	private static final String CFG_TDB_BLOCK_WRITE_CACHE_SIZE = "jena.tdb.block.write.cache.size"; //$NON-NLS-1$
	/**
	 * Configuration property for size of the Jena TDB node caches (Nodes to NodeIds, NodeIds to Nodes).
	 */
	private static final String CFG_TDB_NODE_CACHES_SIZE = "jena.tdb.node.caches.size"; //$NON-NLS-1$
	/**
	 * Value for direct file mode
	 */
	private static final String CFG_TDB_FILE_MODE_DIRECT = "direct"; //$NON-NLS-1$
	/**
	 * Value for infer file mode based on the platform and jvm
	 */
	private static final String CFG_TDB_FILE_MODE_INFER = "infer"; //$NON-NLS-1$
	/**
	 * Value for memory mapped file mode
	 */
	private static final String CFG_TDB_FILE_MODE_MAPPED = "mapped"; //$NON-NLS-1$

	/**
	 * Serves both as the name of the bookkeeping graph and as the subject URI of its statements.
	 * saveLastProcessedTimestamp writes them and getLastProcessedTimestamp reads them.
	 */
	private static final String INDEX_INFO_SUBJECT = Properties.NAMESPACE_JFS.namespacedName("JFS-Triple-Indexer");

	/**
	 * Predicates of the bookkeeping graph: one long timestamp, zero or more URI resources, and one
	 * float index version per persist.
	 */
	private static final String TIMESTAMP_PREDICATE = Properties.NAMESPACE_JFS.namespacedName("lastProcessedTimestamp");

	private static final String URI_PREDICATE = Properties.NAMESPACE_JFS.namespacedName("lastProcessedUri");

	private static final String VERSION_PREDICATE = Properties.NAMESPACE_JFS.namespacedName("indexVersion");

	/**
	 * Mode codes passed to enterLock and exitLock. Any other value makes both methods do nothing.
	 */
	public static final int READ = 0;

	public static final int WRITE = 1;

	/**
	 * Facet names that label the range counters built in createCounters. Each facet is combined
	 * with a group name and the index name, so a renamed facet produces a different counter.
	 */
	private static final String SELECT_ACTUAL_EXEC_FACET = "ARQ Select Execution Time (ms)";

	private static final String DESCRIBE_ACTUAL_EXEC_FACET = "ARQ Describe Execution Time (ms)";

	private static final String CONSTRUCT_ACTUAL_EXEC_FACET = "ARQ Construct Execution Time (ms)";

	private static final String QUERY_TOTAL_EXEC_OVER_SECOND_FACET = "Query Execution Time >= 1s (ms)";

	private static final String QUERY_TOTAL_EXEC_FACET =  "Query Execution Time - Total (ms)";

	private static final String QUERY_TOTAL_RESET_FACET =   "Query Total Reset Time (ms)";

	private static final String QUERY_TOTAL_EXEC_UNDER_SECOND_FACET = "Query Execution Time < 1s (ms) ";

	/**
	 * System property keys and expected values read by the platform checks that decide the TDB
	 * file mode.
	 */
	private static final String SYS_PROP_OS_ARCH = "os.arch";

	private static final String SYS_PROP_OS_NAME = "os.name";

	private static final String SYS_PROP_VM_NAME = "java.vm.name";

	private static final String SYS_PROP_JAVA_VERSION = "java.version";

	private static final String SYS_PROP_VALUE_S390X = "s390x";

	private static final String SYS_PROP_VALUE_LINUX = "linux";

	private static final String SYS_PROP_VALUE_WINDOWS = "windows";

	private static final String SYS_PROP_VALUE_IBM_VM = "IBM J9 VM";

	private static final String SYS_PROP_VALUE_JAVA_VERSION = "1.5.0";

	private static final String DC_REFERENCES = Properties.NAMESPACE_DC.namespacedName("references"); //$NON-NLS-1$

	/**
	 * Built once from the references predicate so isReferenced can match quads without creating a
	 * node on each call.
	 */
	private static final Node DC_REFERENCES_NODE = Node.createURI(DC_REFERENCES);

	/**
	 * Milliseconds that the current thread spent on executions thrown away by resets during one
	 * query() call. query() clears it at the start and reports it only when at least one reset
	 * happened.
	 */
	private ThreadLocal<Long> queryResetCount = new ThreadLocal<Long>();

	private ICounterService counterService = null;

	private IJenaIndexQueryMonitor indexQueryMonitor = null;

	private String consumerIndexRoot = null;

    private String contextRoot = null;

    private String locationName = null;

	private String location = null;

	private Dataset dataset = null;

	/**
	 * Number of modifications since the last persist or disk wipe. persist skips the sync when it
	 * is zero and the timestamp has not advanced. setDirtyMarker(false) creates the marker only
	 * while it is zero, which is the first change after a clean state.
	 */
	private int commitCount = 0;

	private String indexName;

    /**
     * Guarded by describeInitializerLock in initializeDescribeHandler, so the global describe
     * registry is rewritten once per provider instance.
     */
    private boolean initializedDescribeHandler = false;

	/**
	 * Set only by saveLastProcessedTimestamp. query() treats zero on a disconnected provider as an
	 * index that never received data and answers with an empty result. persist compares it to
	 * decide whether a newer timestamp needs writing.
	 */
	private long lastPersistedTimestamp = 0;

    /**
     * Running triple count. connect loads it from the INDEX_SIZE property, each write adds or
     * subtracts the sizes of the graphs it touches, and writeTripleIndexMetaData stores it back.
     */
    private long tripleIndexSize = 0L;

	private IIndexPropertyManager indexPropertyManager = null;

	/**
	 * True only between a successful TDB open in connect and the start of disconnect. Public
	 * methods read it to decide whether to connect lazily first.
	 */
	private boolean isConnected = false;

	/**
	 * Sticky failure. Once set, connect returns at once; only prepareReindex clears it.
	 */
	private boolean connectionProblem = false;

	/**
	 * Bit set recording why connecting failed, read by diagnose. 1 means permission or property
	 * error, 2 a changed file mode, 4, 8, 16, 64 and 128 the file-mode mismatch cases from
	 * checkFileMode, and 256 a changed public URL.
	 */
	private int connectionProblemFlag = 0;

	/**
	 * Set when the stored file mode differs from the current one. Unlike connectionProblem it does
	 * not stop later connect attempts, so a connect after prepareReindex can succeed.
	 */
	private boolean fileModeIsDifferent = false;

	/**
	 * True while deleteAllGraphs disconnects, wipes and reconnects; query() refuses to run during
	 * that window.
	 */
	private boolean isDeletingIndex = false;

	/**
	 * Actual file mode used in this run
	 */
	private static String jenaTdbMode = null;

	/**
	 * -1 means not yet read from configuration; getNumberOfInMemoryResults fills it on first use.
	 */
	private int numberOfInMemoryResults = -1;

    /**
     * Queries currently inside the execute phase of query(). It is sampled into
     * totalParallelQueriesCounter after each decrement.
     */
    private final AtomicInteger numberOfTotalParallelQueries = new AtomicInteger(0);

    private ICallbackService owningService = null;

	/*
	 * various statistics
	 */
	private IIntegralRangeCounter selectActualExecutionCounter;
	/**
	 * Timing counters filled in query()'s finally block. The one chosen depends on the query type
	 * and on whether total time reached one second.
	 */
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

	/* Queries hold the read lock, index updates the write lock */
	private final java.util.concurrent.locks.ReadWriteLock indexLock;
	/**
	 * query() holds the read side for its whole call. disconnect takes the write side, so it waits
	 * for queries already running and holds off new ones until the dataset is closed.
	 */
	private final ReadWriteLock disconnectLock;
	private final Object describeInitializerLock;
	/**
	 * Serialises connect, disconnect, the delete-all paths, discardDiskIndex and persist. The
	 * index write lock is taken inside it, never the other way round.
	 */
	private final Object connectLock;
	/**
	 * Held by backupIndexes while it copies index files. persist only uses tryLock and returns
	 * without syncing if a backup holds it.
	 */
	private ReentrantLock backupLock = new ReentrantLock();

	public JenaTdbProvider(ICallbackService owningService, String indexName, String consumerIndexRoot, String contextRoot, String locationName, int indexNumber,IJenaQueryMonitor jenaQueryMonitor) {
		// The provider is bound only when JenaRdfService reports plain TDB; any other setup fails
		// at construction.
		if (!JenaRdfService.inVanillaTdb()) {
			throw new RuntimeException("Binding error. JenaTdbProvider can only be used in vanilla TDB"); //$NON-NLS-1$
		}
		this.owningService = owningService;
		this.indexName = indexName;
		this.consumerIndexRoot = consumerIndexRoot;
		this.contextRoot = contextRoot;
		this.locationName = locationName;

		// Only the counter service is captured here. The counters themselves are created on each
		// connect attempt.
		this.counterService = owningService.getCounterService();

		// Both locks are fair. Once a writer or disconnect is waiting, newly arriving readers
		// queue behind it, so a steady flow of queries cannot starve index updates.
		indexLock = new java.util.concurrent.locks.ReentrantReadWriteLock(true);
		disconnectLock = new java.util.concurrent.locks.ReentrantReadWriteLock(true);
		describeInitializerLock = new Object();
		connectLock = new Object();
		// Registers this index with the shared monitor under its number and name. The returned
		// per-index monitor coordinates resets and write-lock handoff and lists long-running
		// queries.
		indexQueryMonitor  = jenaQueryMonitor.registerIndex(indexNumber, indexName);
	}

	/**
	 * Returns true only when the requested mode equals inferFileMode's answer. On a mismatch it
	 * logs a platform-specific message and sets one bit in connectionProblemFlag. Because
	 * inferFileMode returns "direct" on every path, an explicit "mapped" request always fails
	 * here.
	 */
	private boolean checkFileMode(String fileMode) {
		String inferredFileMode = inferFileMode();
		// Requested file mode differs from the inferred one?
		if (!fileMode.equals(inferredFileMode)) {
			if(is64bitPlatform()) {
				if(isZPlatform()) {
					connectionProblemFlag |= 4;
					owningService.getServiceLog().error(
							Messages.getServerString(Messages
									.getServerString("JenaTdbProvider.MustUseDirectOnZ"))); //$NON-NLS-1$
				}
				else if(isLinuxPlatform() && isIBM15VM()) {
					connectionProblemFlag |= 8;
					owningService.getServiceLog().error(
							Messages.getServerString(Messages
									.getServerString("JenaTdbProvider.MustUseDirectOnIBM15"))); //$NON-NLS-1$
				}
				else if(isWindowsPlatform()) {
					connectionProblemFlag |= 16;
					owningService.getServiceLog().error(
							Messages.getServerString(Messages
									.getServerString("JenaTdbProvider.MustUseDirectOnWindows"))); //$NON-NLS-1$
				}
				else {
					connectionProblemFlag |= 128;
					owningService.getServiceLog().warn(
							Messages.getServerString(Messages
									.getServerString("JenaTdbProvider.HasToUseDirect"))); //$NON-NLS-1$
				}
			}
			else {
				connectionProblemFlag |= 64;
				owningService.getServiceLog().error(
						Messages.getServerString(Messages
								.getServerString("JenaTdbProvider.MustUseDirect"))); //$NON-NLS-1$
			}

			// Every mismatch branch returns false, including the warning-only 64-bit branch, so
			// connect treats all of them as a connection problem.
			return false;
		}

		return true;
	}

	/**
	 * Removes the marker once the on-disk state is consistent. A missing marker is logged as an
	 * error because each caller creates it first. A failed delete is silent and leaves the index
	 * flagged dirty.
	 */
	private void cleanDirtyMarker() {
		File dirtyMarkerFile = new File(location + "/index-dirty"); //$NON-NLS-1$
		if (!dirtyMarkerFile.exists()) {
			owningService.getServiceLog().error(
					Messages.getServerString("JenaTdbProvider.DirtyMarkerNotCreated")); //$NON-NLS-1$
		} else {
			if (dirtyMarkerFile.delete()) {
				owningService.getServiceLog().debug("Deleted dirty marker"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Only counts the change. TDB is not committed here; the data reaches disk through TDB.sync in
	 * persist and disconnect.
	 */
	private void commit() {
		commitCount++;
	}

    /**
     * Computes the dataset the query runs against from the graphs named in the query
     */
    private void computeQueryDataset(Query query, QueryContext queryContext) {

        // The full dataset is recorded on every call, even when a narrower dataset is built below.
        queryContext.setGlobalDataset(this.dataset);
        // With no FROM or FROM NAMED the whole dataset is used. Because connect sets the
        // union-default-graph flag, its default graph is then the union of all named graphs.
        if (query.getNamedGraphURIs().size() == 0 && query.getGraphURIs().size() == 0) {
            queryContext.setDataset(this.dataset);
            return;
        }

        DatasetGraph globalDatasetAsGraph = this.dataset.asDatasetGraph();
        // TDBFactory.createDatasetGraph with no location gives an in-memory TDB dataset that
        // exists only for this query.
        DatasetGraphTDB subset = TDBFactory.createDatasetGraph();

        // Each FROM graph is registered by name and its triples are bulk-copied into the subset's
        // default graph. Several FROM graphs therefore merge into one default graph.
        if (query.getGraphURIs().size() > 0) {
            // put it in the default graph
            GraphTDB graphTDB = subset.getDefaultGraphTDB();
            BulkUpdateHandler bulkUpdateHandler = graphTDB.getBulkUpdateHandler();

            for (String name : query.getGraphURIs()) {
                Node graphNode = Node.createURI(name);
                Graph graph = globalDatasetAsGraph.getGraph(graphNode);
                subset.addGraph(graphNode, graph);
                bulkUpdateHandler.add(graph);
            }
        }
        // FROM NAMED graphs are only registered by name and are not copied into the default graph.
        // For example, FROM a with FROM NAMED b gives a default graph holding a's triples and
        // named graphs a and b.
        if (query.getNamedGraphURIs().size() > 0) {
            for (String name : query.getNamedGraphURIs()) {
                Node graphNode = Node.createURI(name);
                Graph graph = globalDatasetAsGraph.getGraph(graphNode);
                subset.addGraph(graphNode, graph);
            }
        }
        queryContext.setDataset(new DatasetImpl(subset));
    }
	@Override
	public void connect() {
		// The guard makes repeated calls cheap once connected. It also makes a recorded
		// connectionProblem permanent until prepareReindex clears it.
		synchronized (connectLock) {
			if (isConnected || connectionProblem) {
				return;
			}

			createCounters();
			// The write lock is held during the whole connect, so no query or index write sees a
			// half-opened dataset.
			enterLock(WRITE);
			try {
				/**
				 * Configure TDB before the first connect
				 */
				synchronized (TDB_CONNECT_LOCK) {
					// Only the first provider to connect in the JVM sets the global TDB
					// configuration. Later providers just increment the shared count, which
					// disconnect decrements.
					if (TDB_CONNECT_COUNT++ == 0) {
						Integer blockReadCacheSize = owningService.getIntegerCfgProperty(
								CFG_TDB_BLOCK_READ_CACHE_SIZE);
						Integer blockWriteCacheSize = owningService.getIntegerCfgProperty(
								CFG_TDB_BLOCK_WRITE_CACHE_SIZE);
						Integer nodeCachesSize = owningService.getIntegerCfgProperty(
								CFG_TDB_NODE_CACHES_SIZE);
						// A cache size is overridden only when it is configured; a null value
						// keeps TDB's default.
						if (blockReadCacheSize != null || blockWriteCacheSize != null || nodeCachesSize != null) {
							if (blockReadCacheSize != null) {
								SetupTDB.globalConfig.setProperty("tdb.cache.blockread.size", blockReadCacheSize.toString()); //$NON-NLS-1$
							}
							if (blockWriteCacheSize != null) {
								SetupTDB.globalConfig.setProperty("tdb.cache.blockwrite.size", blockWriteCacheSize.toString()); //$NON-NLS-1$
							}
							if (nodeCachesSize != null) {
								SetupTDB.globalConfig.setProperty("tdb.cache.node2nodeid.size", nodeCachesSize.toString()); //$NON-NLS-1$
								SetupTDB.globalConfig.setProperty("tdb.cache.nodeid2node.size", nodeCachesSize.toString()); //$NON-NLS-1$
							}
						}
						// Turns off exceptions from IRI resolution, process-wide.
						IRIResolver.suppressExceptions(); 

						jenaTdbMode = owningService.getConfigProperty(CFG_TDB_FILE_MODE);
						// An explicit direct or mapped request must match the inferred mode. On a
						// mismatch the count is reset to zero, so the next provider to connect
						// runs this global setup again.
						if (CFG_TDB_FILE_MODE_DIRECT.equals(jenaTdbMode) || CFG_TDB_FILE_MODE_MAPPED.equals(jenaTdbMode)) {
							if (!checkFileMode(jenaTdbMode)) {
								connectionProblem = true;
								// undo the whole process
								TDB_CONNECT_COUNT = 0;
								return;
							}
						} else if (CFG_TDB_FILE_MODE_INFER.equals(jenaTdbMode)) {
							jenaTdbMode = inferFileMode();
						}
						else {
							jenaTdbMode = inferFileMode();
						}

						// Both settings go into TDB's global context and apply to every provider
						// in the JVM. The union default graph makes a query without graph clauses
						// see all named graphs.
						TDB.getContext().set(SystemTDB.symFileMode, jenaTdbMode);
						TDB.getContext().set(TDB.symUnionDefaultGraph, true); // query no graph ==> query all graphs

						logJenaFileMode(jenaTdbMode);
					}
				}

				/*
				 * Determine the location of the TDB index directory
				 */
				boolean[] readWritePermissable = new boolean[1];
				// getIndexLocation reports writability through the one-element array. The path is
				// made canonical, and an IOException during that step counts as not writable.
				try {
					location = new File(owningService.getIndexLocation(consumerIndexRoot, locationName, readWritePermissable)).getCanonicalPath();
					// Created once per provider and reused on reconnect, because the index
					// directory stays the same.
					if (indexPropertyManager == null) {
						indexPropertyManager = new IndexPropertyManager(location, owningService.getServiceLog());
					}
				} catch (IOException e) {
					readWritePermissable[0] = false;
				}
				// An unwritable index directory is a sticky problem and sets flag bit 1.
				if (!readWritePermissable[0]) {
					owningService.getServiceLog().error(
							NLS.bind(Messages
									.getServerString("JenaTdbProvider.IndexPermissions"), //$NON-NLS-1$
									location));
					connectionProblem = true;
					connectionProblemFlag |= 1;
					return;
				}

				try {
					// A stored mode that differs from the current one blocks the connection. The
					// error is logged only on the first detection and bit 2 is set, but
					// connectionProblem stays false, so connect tries again after prepareReindex
					// clears the stored mode.
					if (fileModeChanged()) {
						if (!fileModeIsDifferent) {
							owningService.getServiceLog().error(
									NLS.bind(Messages
											.getServerString("JenaTdbProvider.FileModeHasChanged"), //$NON-NLS-1$
											jenaTdbMode, location));
						}
						fileModeIsDifferent = true;
						connectionProblemFlag |= 2;
						return;
					} else {
						fileModeIsDifferent = false;
						// The triple count is restored from the last value written to the index
						// properties.
						tripleIndexSize = readPersistedTripleStoreSize();

						// A public URL different from the stored one is a sticky problem and sets
						// bit 256. The log gives the location, the stored URL and the current URL.
						String previousPublicUrl = publicUrlChanged();

						if (previousPublicUrl != null) {
							owningService.getServiceLog().error(
									NLS.bind(Messages
											.getServerString("JenaTdbProvider.PublicUrlChanged"), //$NON-NLS-1$
											location, previousPublicUrl, owningService.getJtsJPIUriRoot()));
							connectionProblem = true;
							connectionProblemFlag |= 256;
							return;
						}
					}
				} catch (IIndexPropertyManager.IndexPropertyException e) {
					connectionProblem = true;
					connectionProblemFlag |= 1;
					return;
				}
				// The marker's state is read before it is forced below. If a marker was already
				// present, because an earlier session did not end cleanly, it is kept after
				// connecting so getLastProcessedTimestamp reports a corrupted index. Otherwise it
				// is removed once the dataset is open.
				boolean cleanDirtyMarker = true;
				if (!isPersistedIndexTrustable()) {
					cleanDirtyMarker = false;
				}
				setDirtyMarker(true);

				/*
				 * Connect to TDB
				 */
				synchronized (TDB_CONNECT_LOCK) {
					// Any earlier dataset object is closed before a new one is opened on the same
					// location.
					if (dataset != null) {
						dataset.close();
					}
					// In mapped mode a garbage collection is requested before opening, as
					// disconnect does after closing.
					if (jenaTdbMode.equals(CFG_TDB_FILE_MODE_MAPPED)) {
						System.gc();
					}

					dataset = TDBFactory.createDataset(location);

					isConnected = true;
				}

				if (cleanDirtyMarker) {
					cleanDirtyMarker();
				}

			} finally {
				exitLock(WRITE);
			}
		}
	}

	@Override
	public boolean hasConnectionProblem() {
		// True also when only the file mode differs, even though connect keeps retrying in that
		// case.
		return connectionProblem || fileModeIsDifferent;
	}

	/**
	 * A named model that exists but has no triples counts as absent. Graphs emptied by removeAll
	 * are therefore treated as deleted by exists, delete and replace.
	 */
	private boolean containsNamedModel(String name) {
		if (!dataset.containsNamedModel(name)) {
			return false;
		}

		Model model = dataset.getNamedModel(name);
		return !model.isEmpty();
	}

	/**
	 * Counters are keyed by statistics group, this index's name and a facet. A second connect asks
	 * the counter service for the same keys again.
	 */
	private void createCounters() {
		selectActualExecutionCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, SELECT_ACTUAL_EXEC_FACET);
		describeActualExecutionCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, DESCRIBE_ACTUAL_EXEC_FACET);
		constructActualExecutionCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, CONSTRUCT_ACTUAL_EXEC_FACET);
		queryTotalExecOverSecondCounter =  counterService.createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, QUERY_TOTAL_EXEC_OVER_SECOND_FACET);
		queryTotalResetCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 2", indexName, QUERY_TOTAL_RESET_FACET);
		readLockWaitCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 2", indexName, "Read lock wait time (ms)");
		queryTotalExecUnderSecondCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, QUERY_TOTAL_EXEC_UNDER_SECOND_FACET);
		queryTotalExecCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 1", indexName, QUERY_TOTAL_EXEC_FACET);
		
		persistCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 2", indexName, "Index Persist (ms)");
		writeLockWaitCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 2", indexName, "Write lock wait time (ms)");
		totalParallelQueriesCounter = counterService.createIntegralRangeCounter("Jena RDF Query Statistics 2", indexName, "Total parallel executing queries");
		bulkIndexingCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 1", indexName, "Index Bulk Time (ms)");
		bulkSizeIndexingCounter = counterService.createIntegralRangeCounter("Jena RDF Index Statistics 1", indexName, "Index Bulk Size");
	}

	/**
	 * Sends a correctly typed empty response: an empty select result, or an empty RDF/XML model
	 * for describe and construct. Other query forms are rejected. Errors other than
	 * TripleStoreQueryException are wrapped with the query text.
	 */
	private void createEmptyResultSet(Query query, String queryString, QueryContext queryContext) throws TripleStoreQueryException {
		try {
			if (query.isSelectType()) {

				renderSelect(new InternalResultSet(), queryString, queryContext);
			} else if (query.isDescribeType() || query.isConstructType()) {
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
	 * Does nothing unless the context carries context IDs, baseline JPIs or an app ID. Otherwise
	 * the transformer visits the pattern and the query's pattern is replaced by the transformer's
	 * group, so the Query object passed in is changed.
	 */
	private void performQueryTransform(Query query, QueryContext queryContext) {
		if (queryContext.getContextIDs() == null && queryContext.getBaselineJPIs() == null  && queryContext.getAppID() == null) {
			// nothing to do
			return;
		}

		QueryTransformer transformer = new QueryTransformer(queryContext, new SimpleSuffixGenerator());

		//transform then query
		if (query.getQueryPattern() != null) {
			query.getQueryPattern().visit(transformer );
			query.setQueryPattern(transformer.group);
		}
	}

	@Override
	public QueryExecution createQueryExecution(Query query, QueryContext queryContext) {

		if (queryTransform) {
			performQueryTransform(query, queryContext);
		}

		// Runs over queryContext.getDataset(), the dataset query() sets through
		// computeQueryDataset just before executing.
		QueryExecution exec = QueryExecutionFactory.create(query, queryContext.getDataset());
		Context context = exec.getContext();

		// request logging of the query execution
		context.set(TDB.symLogExec, true);

		// install the securing tuple filter
		context.set(SystemTDB.symTupleFilter, new SecuringFilter(queryContext));

        // The global describe registry is replaced the first time a describe runs. The query, this
        // provider and the query context go into the execution context for ReducedDescribeHandler
        // to read.
        if(query.isDescribeType()) {
        	initializeDescribeHandler();
        	// store some extra stuff in the context
        	context.set(ReducedDescribeHandler.QUERY_AST, query);
        	context.set(ReducedDescribeHandler.PROVIDER, this);
        	context.set(ReducedDescribeHandler.QUERY_CONTEXT, queryContext);
        	
        }

		return exec;
	}

	/**
	 * No securing filter is installed. These executions serve the provider's own bookkeeping and
	 * deletion queries over the whole dataset.
	 */
	private QueryExecution createUnsecuredQueryExecution(Query query) {
		return QueryExecutionFactory.create(query, this.dataset);
	}

	private QueryExecution createUnsecuredQueryExecution(Query query, QuerySolution initialBinding) {
		return QueryExecutionFactory.create(query, this.dataset, initialBinding);
	}

	/**
	 * Returns the number of triples removed, or 0 when the graph is absent or empty or the
	 * connection cannot be made. The presence check runs under the read lock, so the common absent
	 * case never takes the write lock, which would reset running queries.
	 */
	@Override
	public long delete(String name, long start) {
		if (!isConnected) {
			connect();
			if (!isConnected) {
				return 0;
			}
		}

		long extracted = System.currentTimeMillis();

		boolean deleteRequired = false;
		/* check to see if delete is required */
		try {
			enterLock(READ);
			deleteRequired = containsNamedModel(name);
		} finally {
			exitLock(READ);
		}
		if(deleteRequired) {
			try {
				enterLock(WRITE);

				/* a second check is performed in case the graph was deleted in between */
				long locked = System.currentTimeMillis();
				// unprotectedDelete checks again under the write lock, so a graph removed between
				// the two locks yields 0.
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
	 * When disconnected, only the disk index is wiped. Otherwise queries are refused through
	 * isDeletingIndex while the provider disconnects, wipes and reconnects. The reconnect in
	 * finally runs even if the wipe throws.
	 */
	private void deleteAllGraphs() throws TripleStoreWriteException {
		synchronized (connectLock) {
			if (!isConnected) {
				discardDiskIndex();
				return;
			}

			try {
				isDeletingIndex = true;
				disconnect();
				discardDiskIndex();
			} finally {
				connect();
				isDeletingIndex = false;
			}
		}
	}

	/**
	 * A null prefix deletes everything and zeroes the triple count. Otherwise the graph named
	 * exactly by the prefix is removed, then every graph whose resourceLocation starts with the
	 * prefix followed by a slash. For prefix "p" that removes "p" and "p/x" but not "px". Writes
	 * and queries can run between the write, read and write phases.
	 */
	@Override
	public void deleteAllPrefixedBy(String graphNamePrefix) throws TripleStoreWriteException {
		synchronized (connectLock) {

			if (!isConnected && graphNamePrefix == null) {
				discardDiskIndex();
				tripleIndexSize = 0;
				return;
			}

			long extracted = System.currentTimeMillis();
			if (graphNamePrefix == null) {
				deleteAllGraphs();
				tripleIndexSize = 0;
				logStatement("deleteAll", graphNamePrefix, 0, extracted, 0, 0); //$NON-NLS-1$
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
				unprotectedDelete(graphNamePrefix);
			} finally {
				exitLock(WRITE);
			}
			List<String> resourcesToDelete = new ArrayList<String>();

			enterLock(READ);

			try {
				String queryStr = "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n" + //$NON-NLS-1$
				"PREFIX fn: <http://www.w3.org/2005/xpath-functions#> \n" + //$NON-NLS-1$
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n" + //$NON-NLS-1$
				"SELECT DISTINCT ?loc \n" + //$NON-NLS-1$
				"WHERE { \n" + //$NON-NLS-1$
				"  ?s jazz:resourceLocation ?loc .  FILTER (fn:starts-with( xsd:string(?loc), ?prefix)) . " + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
				"} ORDER BY ?loc \n"; //$NON-NLS-1$

				Query query = QueryFactory.create(queryStr);
				QuerySolutionMap initialBinding = new QuerySolutionMap();
				// The trailing slash restricts matches to locations below the prefix, not siblings
				// that merely share its text.
				initialBinding.add("prefix", ResourceFactory.createPlainLiteral(graphNamePrefix + "/")); //$NON-NLS-1$ //$NON-NLS-2$
				QueryExecution qe = createUnsecuredQueryExecution(query, initialBinding);

				try {
					ResultSet rs = qe.execSelect();

					while(rs.hasNext()) {
						Binding binding = rs.nextBinding();
						Iterator<Var> vars = binding.vars();
						// The query selects only ?loc, so the first variable is the location, read
						// as a URI.
						Node graphNode = binding.get(vars.next());
						String graphID = graphNode.getURI();
						resourcesToDelete.add(graphID);
					}
				} finally {
					qe.close();
				}
			} finally {
				exitLock(READ);
			}

			// Now to perform the deletion
			enterLock(WRITE);
			long locked = System.currentTimeMillis();

			try {
				for (String graphID : resourcesToDelete) {
					unprotectedDelete(graphID);
				}
				logStatement("deleteAll", graphNamePrefix, 0, extracted, locked, 0); //$NON-NLS-1$
			} finally {
				exitLock(WRITE);
			}
		}
	}

	/**
	 * Deletes each graph referenced by the baseline unless some other subject also references it.
	 * For example, if baseline B references r1 and r2 and C references r2, only r1 is deleted.
	 * Both lookups run under the read lock; the deletions run afterwards under the write lock.
	 */
	@Override
	public void deleteBaselineReferences(String baselineJPI) throws TripleStoreWriteException {

		if (!isConnected) {
			connect();
			if (!isConnected) {
				return;
			}
		}

		List<String> referencesToDelete = new ArrayList<String>();

		enterLock(READ);

		try {
			QuerySolutionMap baselineBinding = new QuerySolutionMap();
			baselineBinding.add("baseline", ResourceFactory.createResource(baselineJPI)); //$NON-NLS-1$

			// Finds references the baseline shares with any other subject; these are kept.
			String queryStringDuplicateReferences = new StringBuilder()
			.append("SELECT ?ref\n")
			.append("WHERE { \n    ?baseline <")
			.append(DC_REFERENCES)
			.append(">  ?ref .\n")
			.append("    ?uri <")
			.append(DC_REFERENCES)
			.append(">  ?ref .\n")
			.append("    FILTER (?uri != ?baseline)\n")
			.append("}\n").toString(); //$NON-NLS-1$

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

			String queryStringBaselineReferences = new StringBuilder()
			.append("SELECT ?ref\n")
			.append("WHERE { \n    ?baseline <")
			.append(DC_REFERENCES)
			.append(">  ?ref .\n")
			.append("}\n").toString(); //$NON-NLS-1$

			Query queryBaselineReferences = QueryFactory.create(queryStringBaselineReferences);
			QueryExecution qeBaselineReferences = createUnsecuredQueryExecution(queryBaselineReferences, baselineBinding);

			try {
				ResultSet rsBaselineReferences = qeBaselineReferences.execSelect();

				while (rsBaselineReferences.hasNext()) {
					Binding binding = rsBaselineReferences.nextBinding();
					Iterator<Var> vars = binding.vars();
					String ref = binding.get(vars.next()).getURI();

					// Each of the baseline's references is compared with the shared set; only
					// unshared references are queued for deletion.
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

		// Now to perform the deletion
		enterLock(WRITE);
		try {
		  for (String ref : referencesToDelete) {
              unprotectedDelete(ref);
          }
		} finally {
			exitLock(WRITE);
		}
	}

	@Override
	public void diagnose(DiagnosticResult diagnostic) {
		// Each bit in connectionProblemFlag turns into one diagnostic message.
		if (connectionProblemFlag != 0 && (connectionProblemFlag & 0x1ddf) != 0) {
			if ((connectionProblemFlag & 1) != 0) {
				diagnostic.error(NLS.bind(Messages
						.getClientString("JenaTdbProvider.DiagnosticIndexPermissions"), //$NON-NLS-1$
						location));
			}
			if ((connectionProblemFlag & 64) != 0) {
				diagnostic.error(Messages
						.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOn32")); //$NON-NLS-1$
			}
			if ((connectionProblemFlag & 8) != 0) {
				diagnostic.error(Messages
						.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOnIBM15")); //$NON-NLS-1$
			}
			if ((connectionProblemFlag & 16) != 0) {
				diagnostic.error(Messages
						.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOnWindows")); //$NON-NLS-1$
			}
			if ((connectionProblemFlag & 4) != 0) {
				diagnostic.error(Messages
						.getClientString("JenaTdbProvider.DiagnosticMustUseDirectOnZ")); //$NON-NLS-1$
			}
			if ((connectionProblemFlag & 128) != 0) {
				diagnostic.error(Messages
						.getClientString("JenaTdbProvider.DiagnosticHasToUseDirectOn64")); //$NON-NLS-1$
			}
			if ((connectionProblemFlag & 2) != 0) {
				diagnostic.error(NLS.bind(Messages
						.getClientString("JenaTdbProvider.DiagnosticJenaFileModeHasChanged"), //$NON-NLS-1$
						jenaTdbMode, location));
			}
			if ((connectionProblemFlag & 256) != 0) {
				// publicUrlChanged is called again to report the stored URL. If no URL is stored,
				// that call records the current one. A property error leaves the message out.
				try {
					diagnostic.error(NLS.bind(Messages
							.getClientString("JenaTdbProvider.DiagnosticPublicUrlChanged"), //$NON-NLS-1$
							location, publicUrlChanged(), owningService.getJtsJPIUriRoot()));
				} catch (IIndexPropertyManager.IndexPropertyException e) {}
			}
		}
		// Long-running queries are reported as warnings whether or not there is a connection
		// problem.
		UUID[] longRunningQueries = indexQueryMonitor.getLongRunningQueries();
		if (longRunningQueries != null && longRunningQueries.length > 0) {
			for (UUID longRunningQuery : longRunningQueries) {
				diagnostic.warn(NLS.bind(Messages
						.getClientString("JenaTdbProvider.DiagnosticLongRunningQuery"), //$NON-NLS-1$
						longRunningQuery.getUuidValue(), contextRoot)
						);
			}
		}
	}

	/**
	 * Resets the change count and forces the dirty marker, then removes the index directory's
	 * contents through IndexingContext.rmdir, passing the marker's name. An IOException becomes
	 * TripleStoreWriteException.
	 */
	private void discardDiskIndex() throws TripleStoreWriteException {
		synchronized (connectLock) {
			commitCount = 0;
			setDirtyMarker(true);
			File indexLocation = new File(location);
			try {
				IndexingContext.rmdir(indexLocation, "index-dirty"); //$NON-NLS-1$
			} catch (IOException e) {
				throw new TripleStoreWriteException(e);
			}
		}
	}

	@Override
	public void disconnect() {
		try {
			// Aborts are enabled for the duration of the disconnect and disabled again in the
			// outer finally, whichever way the method exits.
			indexQueryMonitor.getJenaQueryMonitor().enableAborts();
			// Waits for every query() call to release its read side of disconnectLock before
			// closing anything.
			disconnectLock.writeLock().lock();
			synchronized (connectLock) {
				if (!isConnected) {
					return;
				}
				/*
				 * We don't want to shut down a store that someone is making use of at the time
				 */
				enterLock(WRITE);
				try {
					isConnected = false;

					// The dataset moves to a local and the field is cleared while the write lock
					// is held, so no later caller can reach a closing store.
					Dataset union = this.dataset;
					this.dataset = null;

					// The marker is forced before syncing and removed only after the close and
					// metadata write succeed. A failure partway leaves the index flagged dirty.
					setDirtyMarker(true);
					TDB.sync(union); // Ensure the index is pushed out

					synchronized (TDB_CONNECT_LOCK) {
						union.close();
						writeTripleIndexMetaData();

						// Case 1 purges the global node cache and falls through to the decrement;
						// a count of 0 is left as it is. With two providers connected, the first
						// disconnect lowers 2 to 1 without a purge, and the second purges and
						// lowers the count to 0.
						switch (TDB_CONNECT_COUNT) {
						case 0: // should never happen.
							break;
						case 1:
							// Last one to go? Purge the node cache
							Node.cache(false);
							Node.cache(true);
						default:
							--TDB_CONNECT_COUNT;

							// In mapped mode, collection and finalization are requested after the
							// dataset is closed.
							if (jenaTdbMode.equals(CFG_TDB_FILE_MODE_MAPPED)) {
								System.gc();
								System.runFinalization();
							}
							break;
						}
					}
					cleanDirtyMarker();
				} finally {
					exitLock(WRITE);
				}
			}
		} finally {
			disconnectLock.writeLock().unlock();
			indexQueryMonitor.getJenaQueryMonitor().disableAborts();
		}
	}

	/**
	 * READ blocks until the read lock is held. WRITE resets running queries inside the monitor's
	 * start lock and then waits for the write lock; reset queries see qo.isReset in query(),
	 * release their read locks and retry later. The write wait time goes to writeLockWaitCounter.
	 */
	private void enterLock(int mode) {
		switch (mode) {
		case READ:
			probeReadLock(null);
			break;
		case WRITE:
			long current = System.currentTimeMillis();
			if (indexQueryMonitor == null) {
				indexLock.writeLock().lock();
			} else {
				Object queryStartLock = indexQueryMonitor.startIndexOperation();
				synchronized(queryStartLock) {
					// reset the running queries before taking the write lock
					indexQueryMonitor.resetQueries();
					indexLock.writeLock().lock();
				}
			}
			
			counterService.updateIntegralRangeCounter(writeLockWaitCounter, (System.currentTimeMillis() - current));
			break;
		default:
			break;
		}
	}

	/**
	 * Lazily connects and reports false if that fails. An existing but empty graph also yields
	 * false, through containsNamedModel.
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
	 * Must be paired with enterLock of the same mode. For WRITE the monitor is told the index
	 * operation ended before the lock is released.
	 */
	private void exitLock(int mode) {
		switch (mode) {
		case READ:
			indexLock.readLock().unlock();
			break;
		case WRITE:
			if(indexQueryMonitor != null) {
				indexQueryMonitor.stopIndexOperation();
			}
			indexLock.writeLock().unlock();
			break;
		default:
			break;
		}
	}

	/**
	 * Passing true marks the index dirty before a modification; setDirtyMarker(false) creates the
	 * marker only when no change is pending. The named model is returned whether or not the graph
	 * exists yet.
	 */
	private Model fetchOrCreateNamedModel(String name, boolean fetchModelForCreation) {
		if (fetchModelForCreation) {
			setDirtyMarker(false);
		}
		return dataset.getNamedModel(name);
	}

	/**
	 * On a fresh index no mode is stored yet: the current mode is recorded and the method reports
	 * no change.
	 */
	private boolean fileModeChanged() throws IIndexPropertyManager.IndexPropertyException {
		String previousFileMode = indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE);
		if (previousFileMode == null) {
			indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE, jenaTdbMode);
			return false;
		} else {
			return !jenaTdbMode.equals(previousFileMode);
		}
	}

	/**
	 * Returns the stored URL only when it differs from the current one. A missing value is
	 * recorded and treated as unchanged.
	 */
	private String publicUrlChanged() throws IIndexPropertyManager.IndexPropertyException {
		String previousPublicUrl = indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL);
		if (previousPublicUrl == null) {
			indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL, owningService.getJtsJPIUriRoot());
			return null;
		} else if (previousPublicUrl.equals(owningService.getJtsJPIUriRoot())) {
			return null;
		} else {
			return previousPublicUrl;
		}
	}
	
	/**
	 * A configured -1 selects full closure; any other value is used as the depth of
	 * NDepthStrategy.
	 */
	private DescribeStrategy getDescribeStrategy() {
		// Get the configured describe closure strategy
		Integer strategy = owningService.getIntegerCfgProperty("jena.query.describe.strategy"); //$NON-NLS-1$
		return (strategy.intValue() == -1) ? new FullClosureStrategy() : new NDepthStrategy(strategy);
	}

	/**
	 * The dirty marker is checked before connecting, so a marker left by an earlier session yields
	 * CORRUPTED_DISK_INDEX. An empty dataset, a missing bookkeeping graph, and a graph with no
	 * timestamp statement each give their own status. Any exception while reading is also reported
	 * as corruption.
	 */
	@Override
	public  IndexStoreInfo getLastProcessedTimestamp() {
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
			if (isEmpty()) {
				return IndexStoreInfo.EMPTY_DISK_INDEX;
			}

			if (containsNamedModel(INDEX_INFO_SUBJECT)) {
				Model timestampModel = fetchOrCreateNamedModel(INDEX_INFO_SUBJECT, false);
				StmtIterator statements = timestampModel.listStatements();
				try {
					// A timestamp of -1 means no timestamp statement was found, which ends in
					// TIMESTAMP_MISSING_IN_INDEX.
					long timestamp = -1;
					float indexVersion = (float)0.0;
					List<String> uris = new ArrayList<String>(2);
					while (statements.hasNext()) {
						Statement statement = (Statement) statements.next();
						if (INDEX_INFO_SUBJECT.equals(statement.getSubject().getURI())) {
							String predicate = statement.getPredicate().getURI();
							if (TIMESTAMP_PREDICATE.equals(predicate)) {
								timestamp = statement.getLong();
							} else if (VERSION_PREDICATE.equals(predicate)) {
								indexVersion = statement.getFloat();
							} else if (URI_PREDICATE.equals(predicate)) {
								RDFNode object = statement.getObject();
								if (object.isURIResource()) {
									uris.add(((Resource) object).getURI());
								}
							}
						}
					}
					if (timestamp != -1) {
						// index version doesn't match the current one
						if (indexVersion != AbstractIndexAgent.INDEX_VERSION) {
						    IndexStoreInfo info = new IndexStoreInfo();
						    info.setIndexVersion(indexVersion);
						    // Only resume incrementally if the major version has not increased
	                        if (((int) AbstractIndexAgent.INDEX_VERSION - (int) indexVersion) < 1) {
	                            info.setLastProcessedTimestamp(timestamp);
	                            info.setLastProcessedTimestampURIs(uris);
	                        }
						    return info;
						}
						IndexStoreInfo info = new IndexStoreInfo();
						info.setLastProcessedTimestamp(timestamp);
						info.setLastProcessedTimestampURIs(uris);
						return info;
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
	 * The configured value is read on first use and cached. If configuration itself returns -1, it
	 * is read again on each call.
	 */
	private int getNumberOfInMemoryResults() {
		if (numberOfInMemoryResults == -1) {
			numberOfInMemoryResults = owningService.getIntegerCfgProperty("jena.in.memory.results"); //$NON-NLS-1$
		}
		return numberOfInMemoryResults;
	}

	/**
	 * Searches each named graph for predicates carrying both the namespace and an indexer,
	 * provided the same graph has some subject with the app ID. Namespace and app ID are bound as
	 * plain literals through the initial binding. Returns null when no connection can be made.
	 */
	@Override
	public RdfRuleProperty[] getRdfRulePropertieByNS(String namespace, String appId) {
		if (!isConnected) {
			connect();
			if (!isConnected) {
				return null;
			}
		}

		enterLock(READ);
		try {

			String queryStr = "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n" + //$NON-NLS-1$
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?predicate ?object \n" + //$NON-NLS-1$
			"WHERE { \n" + //$NON-NLS-1$
			"\tGRAPH ?storageURI { \n" + //$NON-NLS-1$
			"\t  ?predicate jazz:namespace ?namespaceValue . \n" + //$NON-NLS-1$
			"\t  ?predicate jazz:indexer ?object . \n" + //$NON-NLS-1$
			"\t  ?frontSideUri jazz:appId ?appIdValue \n" + //$NON-NLS-1$
			"  } \n" + //$NON-NLS-1$
			"}\t\n"; //$NON-NLS-1$

			Query query = QueryFactory.create(queryStr);
			QuerySolutionMap initialBinding = new QuerySolutionMap();
			initialBinding.add("namespaceValue", ResourceFactory.createPlainLiteral(namespace)); //$NON-NLS-1$
			initialBinding.add("appIdValue", ResourceFactory.createPlainLiteral(appId)); //$NON-NLS-1$
			QueryExecution qe = createUnsecuredQueryExecution(query, initialBinding);

			try {
				ResultSet rs = qe.execSelect();
				ArrayList<RdfRuleProperty> properties = new ArrayList<RdfRuleProperty>();
				while (rs.hasNext()) {
					Binding binding = rs.nextBinding();
					Iterator<Var> vars = binding.vars();

					String predicate = null;
					String object = null;

					while (vars.hasNext()) {
						Var var = vars.next();
						String varName = var.getName();

						// The predicate comes from a URI node and the indexer value from a
						// literal's lexical form.
						if ("predicate".equals(varName)) { //$NON-NLS-1$
							predicate = binding.get(var).getURI();
						}
						else if ("object".equals(varName)) { //$NON-NLS-1$
							object = binding.get(var).getLiteralLexicalForm();
						}
					}
					properties.add(new RdfRuleProperty(predicate, object));
				}
				return properties.toArray(new RdfRuleProperty[properties.size()]);
			} finally {
				qe.close();
			}
		} finally {
			exitLock(READ);
		}
	}

	@Override
    public long getTripleIndexSize() {
        return this.tripleIndexSize;
    }

	/**
	 * Rows are ordered by storage location and grouped into one description per location; each row
	 * adds one rule property. Rows S1a, S1b and S2c give two descriptions: S1 with rules a and b,
	 * S2 with rule c. Returns null when no connection can be made.
	 */
	@Override
	public XmlIndexDescription[] getXmlIndexDescriptions(String namespace, String appId, String repositoryJPI) {
		if (!isConnected) {
			connect();
			if (!isConnected) {
				return null;
			}
		}

		enterLock(READ);
		try {
			String queryStr = "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n" + //$NON-NLS-1$
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
			"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
			"SELECT ?anchor ?predicate ?object ?objectType ?onlyForType ?storageJPI \n" + //$NON-NLS-1$
			"WHERE { \n" + //$NON-NLS-1$
			"\t?frontSideUri \n" + //$NON-NLS-1$
			"\t\trdf:type jazz:IndexSpecification ; \n" + //$NON-NLS-1$
			"\t\tjazz:namespace ?namespaceValue ; \n" + //$NON-NLS-1$
			"\t\tjazz:resourceLocation ?storageJPI ; \n" + //$NON-NLS-1$
			"\t\tjazz:appId ?appIdValue ; \n" + //$NON-NLS-1$
			"\t\tjazz:index ?index . \n" + //$NON-NLS-1$
			"\t?index jazz:anchor ?anchor . \n" + //$NON-NLS-1$
			"\tOPTIONAL { ?index jazz:predicate ?predicate } . \n" + //$NON-NLS-1$
			"\tOPTIONAL { ?index jazz:object ?object } . \n" + //$NON-NLS-1$
			"\tOPTIONAL { ?index jazz:objectType ?objectType } . \n" + //$NON-NLS-1$
			"\tOPTIONAL { ?frontSideUri jazz:onlyForType ?onlyForType } . \n" + //$NON-NLS-1$
			"}\t\n" + //$NON-NLS-1$
			"ORDER BY ?storageJPI \n"; //$NON-NLS-1$

			Query query = QueryFactory.create(queryStr);
			QuerySolutionMap initialBinding = new QuerySolutionMap();
			initialBinding.add("namespaceValue", ResourceFactory.createPlainLiteral(namespace)); //$NON-NLS-1$
			initialBinding.add("appIdValue", ResourceFactory.createPlainLiteral(appId)); //$NON-NLS-1$
			QueryExecution qe = createUnsecuredQueryExecution(query, initialBinding);

			try {
				ResultSet rs = qe.execSelect();
				ArrayList<XmlIndexDescription> descriptionList = new ArrayList<XmlIndexDescription>();
				String currentStorageJPI = null;
				String currentOnlyForType = null;
				ArrayList<XmlRuleProperty> properties = new ArrayList<XmlRuleProperty> ();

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

						if ("anchor".equals(varName)) { //$NON-NLS-1$
							anchor = binding.get(var).getLiteralLexicalForm();
						}
						else if ("predicate".equals(varName)) { //$NON-NLS-1$
							predicate = binding.get(var).getLiteralLexicalForm();
						}
						else if ("object".equals(varName)) { //$NON-NLS-1$
							object = binding.get(var).getLiteralLexicalForm();
						}
						else if ("objectType".equals(varName)) { //$NON-NLS-1$
							objectType = binding.get(var).getLiteralLexicalForm();
						}
						else if ("onlyForType".equals(varName)) { //$NON-NLS-1$
							onlyForType = binding.get(var).getLiteralLexicalForm();
						}
						else if ("storageJPI".equals(varName)) { //$NON-NLS-1$
							storageJPI = binding.get(var).getURI();
						}
					}

					if (storageJPI != null) {
						// A location below repositoryJPI is shortened to the part after that
						// prefix before grouping.
						if (storageJPI.startsWith(repositoryJPI)) {
							storageJPI = storageJPI.substring(repositoryJPI.length());
						}
						if (currentStorageJPI == null) {
							currentStorageJPI = storageJPI;
							currentOnlyForType = onlyForType;
						} else if (!currentStorageJPI.equals(storageJPI)) {
							descriptionList.add(new XmlIndexDescription(namespace, currentOnlyForType, currentStorageJPI,
									properties.toArray(new XmlRuleProperty[properties.size()])));
							properties.clear();
							currentStorageJPI = storageJPI;
							currentOnlyForType = onlyForType;
						}
						properties.add(new XmlRuleProperty(anchor, predicate, object, objectType));
					}
				}
				// The last open group is flushed after the loop; no rows give an empty array.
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
	 * Adds total to the thread-local sum, starting it when it is still null.
	 */
	private void increment(ThreadLocal<Long> localCounter, long total) {
		Long  value = localCounter.get();
		if (value == null) {
			localCounter.set(total);
		}
		else {
			localCounter.set(value + total);
		}
	}

	/**
	 * Get the file mode based on platform.<br>
	 * Currently every platform goes to direct.
	 */
	private String inferFileMode() {
		if (is64bitPlatform()) {

			String fileMode = null;

			if(isZPlatform()) {
				fileMode = CFG_TDB_FILE_MODE_DIRECT;
			}
			else if(isLinuxPlatform() && isIBM15VM()) {
				fileMode = CFG_TDB_FILE_MODE_DIRECT;
			}
			else if (isWindowsPlatform()) {
				fileMode = CFG_TDB_FILE_MODE_DIRECT;
			}
			
			return fileMode != null ? fileMode : CFG_TDB_FILE_MODE_DIRECT;
		}
		else {
			return CFG_TDB_FILE_MODE_DIRECT;
		}
	}

	/**
	 * Double-checked under describeInitializerLock. The factories are copied out before removal so
	 * the registry is not changed while being iterated. The registry is ARQ's global one, so the
	 * replacement applies to every describe query in the JVM.
	 */
	private void initializeDescribeHandler() {
		// register and initialize our reduced describe tuple filter
		if (!initializedDescribeHandler) {
			synchronized (describeInitializerLock) {
				if (!initializedDescribeHandler) {
					DescribeHandlerRegistry globalRegistry = DescribeHandlerRegistry.get();

					// get rid of the current ones
					List<DescribeHandlerFactory> toRemove = new ArrayList<DescribeHandlerFactory>(1);
					Iterator<DescribeHandlerFactory> handlerFactories = globalRegistry.handlers();
					while (handlerFactories.hasNext()) {
						toRemove.add(handlerFactories.next());
					}

					for (DescribeHandlerFactory factory : toRemove) {
						globalRegistry.remove(factory);
					}

					// add our own
					globalRegistry.add(new ReducedDescribeHandlerFactory());
					initializedDescribeHandler = true;
				}
			}
		}
	}

	/**
	 * Adds the triples to the named graph, creating it if needed, and counts the change. The
	 * triple count grows by graph.size(); the log reports the graph's size after the add.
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
	 * The sun.arch.data.model property decides when present ("64" means 64-bit). Otherwise
	 * java.vm.info is searched for "64". With neither property the platform is treated as 32-bit.
	 */
	private boolean is64bitPlatform() {
		String s = System.getProperty("sun.arch.data.model"); //$NON-NLS-1$
		if (s != null) {
			return s.equals("64"); //$NON-NLS-1$
		}
		s = System.getProperty("java.vm.info"); //$NON-NLS-1$
		if (s != null) {
			return s.contains("64"); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Asks for at most one triple from the default graph, which with the union setting spans all
	 * named graphs. The caller holds the read lock.
	 */
	private boolean isEmpty() {
		String queryStr = "SELECT ?s \n" + //$NON-NLS-1$
				"WHERE { \n" + //$NON-NLS-1$
				"  ?s ?p ?o .} LIMIT 1 \n"; //$NON-NLS-1$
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
	 * True only when both the VM name and the Java version properties match the expected values
	 * exactly.
	 */
	private boolean isIBM15VM() {
		String vmName = System.getProperty(SYS_PROP_VM_NAME);
		String javaVersion = System.getProperty(SYS_PROP_JAVA_VERSION);

		if (vmName != null && javaVersion != null && vmName.equals(SYS_PROP_VALUE_IBM_VM) && javaVersion.equals(SYS_PROP_VALUE_JAVA_VERSION)) {
			return true;
		}

		return false;
	}

	/**
	 * Case-insensitive substring match on os.name; isWindowsPlatform and isZPlatform use the same
	 * test on their properties.
	 */
	private boolean isLinuxPlatform() {
		String osName = System.getProperty(SYS_PROP_OS_NAME);
		if (osName != null && osName.toLowerCase().indexOf(SYS_PROP_VALUE_LINUX) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * When a connection problem or file-mode difference is recorded, the marker is not checked and
	 * true is returned. Otherwise the index is trusted only while no index-dirty file exists.
	 */
	private boolean isPersistedIndexTrustable() {
		if (connectionProblem || fileModeIsDifferent) {
			return true;
		}

		File dirtyMarkerFile = new File(location + "/index-dirty"); //$NON-NLS-1$
		return !dirtyMarkerFile.exists();
	}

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
			return this.dataset.asDatasetGraph().contains(Node.ANY, Node.ANY, DC_REFERENCES_NODE, Node.createURI(graphID));
		} finally {
			exitLock(READ);
		}
	}

	private boolean isWindowsPlatform() {
		String osName = System.getProperty(SYS_PROP_OS_NAME);
		if (osName != null && osName.toLowerCase().indexOf(SYS_PROP_VALUE_WINDOWS) > -1) {
			return true;
		}
		return false;
	}

	private boolean isZPlatform() {
		String osArch = System.getProperty(SYS_PROP_OS_ARCH);
		if (osArch != null && osArch.toLowerCase().indexOf(SYS_PROP_VALUE_S390X) > -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Direct mode is not logged, mapped mode is logged as info, and any other value as an error.
	 */
	private void logJenaFileMode(String fileMode) {
		if (CFG_TDB_FILE_MODE_DIRECT.equals(fileMode)) {
			return;
		}
		if (CFG_TDB_FILE_MODE_MAPPED.equals(fileMode)) {
			owningService.getServiceLog().info(
					Messages.getServerString("JenaTdbProvider.JenaFileModeMapped")); //$NON-NLS-1$
		}
		else {
			owningService.getServiceLog().error(
					Messages.getServerString("JenaTdbProvider.JenaFileModeUnknown")); //$NON-NLS-1$
		}
	
	}

	/**
	 * Log a statement when it took longer than the configured threshold.
	 */
	protected void logStatement(String action, String graphID, long start, long extracted, long locked, long graphSize) {

		long now = System.currentTimeMillis();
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
			/* if it's not set or some problem, default to not logging */
		}
		boolean exceededThreshold = (threshold >= 0) && threshold < duration;

		if (exceededThreshold) {

			StringBuilder b = new StringBuilder("\n     index => "); //$NON-NLS-1$

			b.append(action).append(' ').append(graphID);

			b.append("\n     execution time => ").append(Timer.toTimeString(now - start));

			if (start != extracted) {
				b.append(" (extract: ").append(Timer.toTimeString(extracted - start));
			}

			b.append(" (wait: ").append(Timer.toTimeString(locked - extracted)); //$NON-NLS-1$
			b.append(", triplestore: ").append(Timer.toTimeString(now - locked)); //$NON-NLS-1$

			if (graphSize > 0) {
				b.append(", graph size: ").append(graphSize); //$NON-NLS-1$
			}
			b.append(")");

			owningService.getServiceLog().warn(b.toString());
		}
	}

	@Override
	public void optimize() {

	}

	/**
	 * The execution is handed to the query operation before running, so the monitor can cancel it.
	 * The constructed model is built fully, then written as RDF/XML. The row count is reported as
	 * 0.
	 */
	private int performConstruct(IQueryOperation qo, Query query, QueryContext queryContext) throws Exception {
		QueryExecution qe = null;
		try {
			qe = createQueryExecution(query, queryContext);
			qo.setQueryExecution(qe, null);
			Model model = qe.execConstruct();
			renderDescribeOrConstruct(model, queryContext);
		} finally {
			if (qe != null) {
				qe.close();
			}
		}
		return 0; // Don't know how to detect the size of content written
		// because we use streaming
		// Not needed for Construct.
	}

	/**
	 * A depth in the query context overrides the configured strategy. The strategy goes both into
	 * the execution context, where ReducedDescribeHandler reads it, and to the query operation.
	 */
	private int performDescribe(IQueryOperation qo, Query query, QueryContext queryContext) throws Exception {
		QueryExecution qe = null;
		try {
			qe = createQueryExecution(query, queryContext);

			// Build the strategy to pass to the describe filter
			DescribeStrategy describeStrategy;
			if (queryContext.getDescribeStrategy() == null) {
				describeStrategy = getDescribeStrategy();
			} else {
				describeStrategy = new NDepthStrategy(queryContext.getDescribeStrategy());
			}
			qe.getContext().set(ReducedDescribeHandler.DESCRIBE_STRATEGY, describeStrategy);
			qo.setQueryExecution(qe, describeStrategy);
			
			Model model = qe.execDescribe();
			renderDescribeOrConstruct(model, queryContext);
		} finally {
			if (qe != null) {
				qe.close();
			}
		}
		return 0; // Don't know how to detect the size of content written
		// because we use streaming
		// Not needed for Describe.
	}

	/**
	 * Returns the number of rows rendered. If the client output stream aborts, the count is 0 and
	 * the response is reset.
	 */
	private int performSelect(IQueryOperation qo, String queryString, Query query, QueryContext queryContext) throws Exception {
		QueryExecution qe = null;

		InternalResultSet internalResults = null;
		try {
			qe = createQueryExecution(query, queryContext);
			qo.setQueryExecution(qe, null);
			ResultSet results = null;
			results = qe.execSelect();
			internalResults = new InternalResultSet(results);
			int numberOfResults = 0;
			try {
				numberOfResults = renderSelect(internalResults, queryString, queryContext);
			} catch (QueryContext.ContextOutputStreamAbortException e) {
				// output aborted: report no results and reset the response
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

	/**
	 * Does nothing while a backup holds backupLock. Otherwise it lazily connects and persists only
	 * if changes are pending or the timestamp advanced. Order matters: the bookkeeping graph is
	 * rewritten first, then TDB is synced, metadata written and the marker removed. If the sync
	 * throws, the marker and the change count stay as they were.
	 */
	@Override
	public void persist(long lastProcessedTimestamp, List<String> lastProcessedURIs) {
		synchronized (connectLock) {
			if (!backupLock.tryLock()) {
				/* a backup request is in progress so don't persist */
				return;
			}
			try {
				if (!isConnected) {
					connect();
					if (!isConnected) {
						return;
					}
				}

				/*
				 * Only persist if we were modified
				 */
				if (commitCount > 0 || lastProcessedTimestamp > lastPersistedTimestamp) {
					enterLock(WRITE);
					long startTime = System.currentTimeMillis();
					try {
						saveLastProcessedTimestamp(lastProcessedTimestamp, lastProcessedURIs);
						TDB.sync(dataset);
						writeTripleIndexMetaData();
						cleanDirtyMarker();
						commitCount = 0;
					} finally {
						// The persist time is recorded and the write lock released even when a
						// step throws.
						long time = System.currentTimeMillis() - startTime;
						updatePersistTime(time);
						exitLock(WRITE);
					}
				}

			} finally {
				backupLock.unlock();
			}
		}
	}

	@Override
	public void prepareReindex() {
		try {
			indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE, null);
			indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL, null);
			// Reset connection problem flag, since the switching of modes may have clear the problem
			connectionProblem = false;
		} catch (IIndexPropertyManager.IndexPropertyException e) {}
	}

	/**
	 * With no query operation it blocks and returns true. With one, it polls in 500 ms attempts
	 * until it gets the lock or the operation is cancelled, and returns false if cancelled first.
	 * An interrupt becomes a RuntimeException.
	 */
	private boolean probeReadLock(IQueryOperation qo) {
		if (qo==null) {
			indexLock.readLock().lock();
			return true;
		} else {
			try {
				boolean locked = false;
				while (!locked && !qo.isCancelled()) {
					// TODO: MUST WE RETURN FALSE IF RESET?
					locked = indexLock.readLock().tryLock(500, TimeUnit.MILLISECONDS);
				}
				return locked;
			} catch (InterruptedException e) {
				throw new RuntimeException(Messages.getServerString("JenaTdbProvider.ReadLockAcquistionAborted"), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public int query(Query query, String queryString, QueryContext queryContext, String[] contextURLs, IIndexingService indexingService,
			AbstractIndexAgent indexAgent, HttpServletRequest request) throws TripleStoreQueryException, HttpServiceUnavailableException,
			HttpInternalServerErrorException {
		try {
			// Held for the whole call, so disconnect cannot close the dataset under a running
			// query.
			disconnectLock.readLock().lock();
			if (indexingService.isSuspended()) {
				throw new HttpServiceUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryWhileSuspended")); //$NON-NLS-1$
			}
			if( indexAgent.isRecoveringIndex()) {
				throw new HttpServiceUnavailableException(Messages.getClientString("JenaQueryService.CannotQueryWhileRecovering2")); //$NON-NLS-1$
			}
			// When migration restrictions are on, only requests carrying the X-Jazz-Migration
			// header may query during a migration.
			if (IndexingService.RESTRICT_QUERIES_DURING_MIGRATION && indexAgent.isMigrationInProgress() && request.getHeader("X-Jazz-Migration") == null) { //$NON-NLS-1$
				throw new HttpServiceUnavailableException(NLS.bind(
						Messages.getClientString("JenaQueryService.CannotQueryWhileMigrationInProgress"), "X-Jazz-Migration")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (indexAgent.isAborted()) {
				throw new HttpInternalServerErrorException(Messages.getClientString("JenaQueryService.CannotQueryAfterAborted")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (isDeletingIndex) {
				/* someone is managing the rebuilding of the indexes externally. */
				throw new HttpServiceUnavailableException(Messages.getClientString("JenaTdbProvider.CannotQueryWhileIndexBeingDeleted")); //$NON-NLS-1$
			}

			// A disconnected index that never persisted a timestamp answers with an empty result.
			// One with a recorded connection or file-mode problem answers 503. Any other
			// disconnected state is reported as an internal error.
			if (!isConnected) {
				if (lastPersistedTimestamp == 0) {
					/*
					 * It's valid for an app to not have any triples and therefore not have a persisted index. We should
					 * just return an empty result set in this case so we don't disrupt end-users.
					 */
					createEmptyResultSet(query, queryString, queryContext);
					return 0;
				} else if (connectionProblem || fileModeIsDifferent) {
					throw new HttpServiceUnavailableException(Messages.getClientString("JenaRdfService.Exception.connectError"));
				}
				throw new HttpInternalServerErrorException("This should not be possible: index not connected, but no connection problem");
			}
			UUID queryUUID = UUID.generate();
			long startWait = System.currentTimeMillis();
			long queryStartTime = System.nanoTime();
			queryResetCount.set(null);

			int resultSize = 0;
			boolean locked = false, finished = false;
			IQueryOperation qo = indexQueryMonitor.startQueryOperation(queryUUID, query, queryContext,contextURLs);
			try {
				// Each pass registers the query with the monitor, waits for the monitor's
				// write-lock handoff, then tries for the read lock. A reset sets finished back to
				// false, so the body runs again.
				while (!finished) {
					finished = true; // assume done
					indexQueryMonitor.startQuery(qo);
					indexQueryMonitor.waitUntilWriteLockIsSet();
					locked = probeReadLock(qo);
					if (!locked) {
						if (owningService.getServiceLog().isDebugEnabled()) {
							owningService.getServiceLog().debug(
									"Query " + queryUUID.getUuidValue() + " cancelled while trying to obtain a READ lock"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// A reset while waiting for the lock clears the partial context and
						// retries. Timeouts and active aborts map to 503, and any other failure to
						// lock is a query error.
						if (qo.isReset()) {
							queryContext.reset();
							qo.clearReset();
							finished = false;
							continue;
						} else if (qo.isHardTimedOut()) {
							throw new HttpServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeout")); //$NON-NLS-1$
						} else if (qo.isActiveAborted()) {
							throw new HttpServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryActiveAborted")); //$NON-NLS-1$
						} else if (qo.isUserTimedOut()) {
							throw new HttpServiceUnavailableException(NLS.bind(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeoutUser"), queryContext.getTimeOut())); //$NON-NLS-1$
						} else {
							// should not happen: no read lock although the query was not cancelled
							throw new TripleStoreQueryException("query not able to obtain read lock even though it was not cancelled"); //$NON-NLS-1$
						}
					}
					long startExecutionTime = System.currentTimeMillis();
					queryContext.setWaitTime((startExecutionTime - startWait));
					try {
						numberOfTotalParallelQueries.incrementAndGet();

						// The dataset is worked out anew on each pass, after the read lock is
						// held.
						computeQueryDataset(query, queryContext);

						// Now execute the sucker.
						if (query.isSelectType()) {
							resultSize = performSelect(qo, queryString, query, queryContext);
						} else if (query.isDescribeType()) {
							resultSize = performDescribe(qo, query, queryContext);
						} else if (query.isConstructType()) {
							resultSize = performConstruct(qo, query, queryContext);
						} else {
							throw new TripleStoreQueryException("unsupported query:" + //$NON-NLS-1$
									queryString);
						}
					} catch (Exception e) {
						// Exceptions are swallowed once the operation is cancelled, so a timed-out
						// or reset query reaches the checks below instead of failing as a query
						// error.
						if (!qo.isCancelled()) {
							throw e;
						}
					} finally {
						qo.setActualExecutionTime(System.currentTimeMillis() - startExecutionTime);
						int npq = numberOfTotalParallelQueries.decrementAndGet();
						counterService.updateIntegralRangeCounter(totalParallelQueriesCounter, npq);
					}

					/*
					 * TODO: MUST ENSURE RESPONSE HAS NOT BEEN WRITTEN TO
					 */
					if (qo.isHardTimedOut()) {
						// Partial output is discarded before the 503 for hard and user timeouts.
						// The active-abort path does not reset the output.
						queryContext.getOutputStream().reset();
						queryContext.getResponse().reset();
						throw new HttpServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeout")); //$NON-NLS-1$
					}
					else if (qo.isActiveAborted()) {
						throw new HttpServiceUnavailableException(Messages.getServerString("JenaTdbProvider.QueryActiveAborted")); //$NON-NLS-1$
					}
					else if (qo.isUserTimedOut()) {
						queryContext.getOutputStream().reset();
						queryContext.getResponse().reset();
						throw new HttpServiceUnavailableException(NLS.bind(Messages.getServerString("JenaTdbProvider.QueryAbortedAfterTimeoutUser"), queryContext.getTimeOut())); //$NON-NLS-1$
					}

					// A reset after execution releases the read lock, drops the result count and
					// adds the elapsed time to the reset total, then loops again. If a run of 300
					// ms is reset, 300 is added and the query runs again once the writer is done.
					if (qo.isReset()) {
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
				// The read lock is released only if this pass still holds it. Total time is
				// measured from the nanoTime start in milliseconds and counted in exactly one of
				// the under-one-second or one-second-or-more counters, as well as the overall
				// total.
				if (locked) {
					exitLock(READ);
				}
				indexQueryMonitor.stopQueryOperation(queryUUID, resultSize);
				long finalExecTime = (System.nanoTime() - queryStartTime) / (1000*1000);
				if (queryResetCount.get() != null) {
					counterService.updateIntegralRangeCounter(queryTotalResetCounter, queryResetCount.get());
				}
				counterService.updateIntegralRangeCounter(readLockWaitCounter, (queryContext.getWaitTime()));
				if (finalExecTime < 1000) {
					counterService.updateIntegralRangeCounter(queryTotalExecUnderSecondCounter, finalExecTime);
				} else {
					counterService.updateIntegralRangeCounter(queryTotalExecOverSecondCounter, finalExecTime);
				}
				counterService.updateIntegralRangeCounter(queryTotalExecCounter, finalExecTime);
				// The per-type execution counter is updated only when the operation recorded a
				// non-negative execution time.
				if (qo.getActualExecutionTime() >= 0) {
					if (query.isSelectType()) {
						counterService.updateIntegralRangeCounter(selectActualExecutionCounter, qo.getActualExecutionTime());
					} else if (query.isDescribeType()) {
						counterService.updateIntegralRangeCounter(describeActualExecutionCounter, qo.getActualExecutionTime());
					} else if (query.isConstructType()) {
						counterService.updateIntegralRangeCounter(constructActualExecutionCounter, qo.getActualExecutionTime());
					}
				}
			}
		} finally {
			disconnectLock.readLock().unlock();
		}
	}

    /**
     * A missing size property is written as "0" and 0 is returned; otherwise the stored text is
     * parsed as a long.
     */
    private long readPersistedTripleStoreSize() throws IIndexPropertyManager.IndexPropertyException {
        String tripleStoreSize = indexPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_SIZE);
        if (tripleStoreSize == null) {
            indexPropertyManager.writePropertyValue(IIndexPropertyManager.IndexProperty.INDEX_SIZE, "0"); // not set, defaulting to 0 //$NON-NLS-1$
            return 0;
        }
        return Long.valueOf(tripleStoreSize).longValue();
    }

	/**
	 * Render the result of a construct or describe query.
	 *
	 * @throws Exception
	 */
	private void renderDescribeOrConstruct(Model model, QueryContext queryContext) throws Exception {
		Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_RDF_XML);
		RDFWriter w = model.getWriter("RDF/XML"); //$NON-NLS-1$
		w.setProperty("showXMLDeclaration", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		w.setProperty("allowBadURIs", "true");  //$NON-NLS-1$ //$NON-NLS-2$

		try {
			w.write(model, queryContext.getOutputStream(), null);
		} catch (QueryContext.ContextOutputStreamAbortException e) {
			// force method to return
		}
	}

	/**
	 * Render the result of a select query.
	 * @throws Exception
	 */
	private int renderSelect(InternalResultSet results, String queryString, QueryContext queryContext) throws Exception {
		if(queryContext.shouldReturnSparqlResultXml()) {
			Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_SPARQL_RESULTS);
			ResultSetFormatter.asXMLString(results.originalResults);
			return results.originalResults.getRowNumber();
		}
		else {
	        // The Atom feed's self link repeats the URL-encoded query and, when a page size is
	        // set, the size parameter.
	        Http.setContentTypeAndCharset(queryContext.getResponse(), ContentTypes.CT_APP_ATOM_FEED);
	        String encodedQueryString = URLEncoder.encode(queryString, "UTF-8"); //$NON-NLS-1$
	        String selfUrl = queryContext.getRepositoryContextRoot() + "query" + "?" + "query" + "=" + encodedQueryString; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	        if (queryContext.getPageSize() != -1) {
	            selfUrl += "&size=" + queryContext.getPageSize(); //$NON-NLS-1$ 
	        }
	        SelectResultFeedWriter writer = new SelectResultFeedWriter(queryContext.getOutputStream(), queryContext.getRepositoryContextRoot(), selfUrl);
	
	        String uuid = UUID.generate().getUuidValue();
	        
	        writer.renderHeader(uuid);
	        
	        // The default page holds 100 rows; a requested size is capped at 2 * 256. A request
	        // for 1000 therefore gives pages of 512.
	        int pageSize = 100;
	        if (queryContext.isPageSizeRequested()) {
	            pageSize = queryContext.getPageSize();
	            if (pageSize > 2 * 256) {
	                pageSize = 2 * 256;
	            }
	        }
	        int rows = 0;
	        if (results.hasNext()) {
	            List<Binding> firstPage = results.retrieveFirstPage(pageSize);
	            HashMap<Binding, UUID> bindingUUIDs = new HashMap<Binding, UUID>();
	            // render ahead the first page worth
	            for (Binding binding : firstPage) {
	                // A limit of -1 means no limit; otherwise rendering stops once that many rows
	                // have been written on the first page.
	                if (queryContext.getLimit() != -1 && rows >= queryContext.getLimit()) {
	                    // we have reached the limit
	                    break;
	                }
	                UUID bindingUUID = UUID.generate();
	                bindingUUIDs.put(binding, bindingUUID);
	                // write it directly to the writer
	                writer.render(binding, rows, uuid + rows);
	                rows++;
	            }
	            // Results remain past the first page and the limit is not reached, so they are
	            // stored under a new token in the cache service and the feed gets page numbers and
	            // paging links that carry the token. With 250 rows and a page size of 100, the
	            // first 100 are rendered and the rest are reached through the token.
	            if (results.hasNext() && (queryContext.getLimit() == -1 || rows < queryContext.getLimit())) {
	                // store the remaining results in the cache
	                List<Binding> allBindings = results.retrieveAllBindings();
	                String queryToken = UUID.generate().getUuidValue();
	                JenaQueryResults cachableResult;
	
	                // Paged results are kept in the database when the service is configured for
	                // it. Otherwise they are serialised through the cached-content service when
	                // there are more bindings than the in-memory threshold, and kept in memory
	                // when there are not.
	                if (owningService.storePagesInDb()) {
	                    cachableResult = new InDatabaseQueryResults(allBindings, pageSize, queryString, uuid, queryContext.getUserId(),
	                            queryContext.getCurrentConsumer(), queryToken, owningService);
	                } else {
	                    if (allBindings.size() > getNumberOfInMemoryResults()) {
	                        // serialize the result contents
	                        cachableResult = new CachedQueryResults(allBindings, pageSize, queryString, uuid,
	                                owningService.getCachedContentService());
	                    } else {
	                        cachableResult = new InMemoryQueryResults(allBindings, pageSize, queryString);
	                    }
	                    cachableResult.setUser(queryContext.getUserId());
	                    cachableResult.setConsumerKey(queryContext.getCurrentConsumer());
	                    cachableResult.setUUID(uuid);
	                }
	                queryContext.getCacheService().set("com.ibm.team.jfs.rdf.internal.jena.queryResultsCache", queryToken, cachableResult); //$NON-NLS-1$
	                writer.renderPageNumbers(cachableResult.length(), 0, pageSize);
	                writer.renderPagingLinks(cachableResult, queryToken, 0, pageSize);
	            } else {
	                // Everything fit on the first page, so it is reported as one page of the
	                // rendered row count.
	                writer.renderPageNumbers(rows, 0, rows);
	            }
	        }
	        writer.renderFooter();
	        return rows;
		}
	}

	/**
	 * Empties an existing non-empty graph, subtracting its size from the triple count, and then
	 * adds the new triples. A missing graph is simply created.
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
	 * Rewrites the bookkeeping graph: the timestamp, each URI and the current index version. The
	 * triple count is adjusted by the old and new graph sizes. The caller holds the write lock;
	 * persist is that caller.
	 */
	protected void saveLastProcessedTimestamp(long lastPersistedTs, List<String> lastProcessedURIs) {
		Model timestampModel = fetchOrCreateNamedModel(INDEX_INFO_SUBJECT, true);
		tripleIndexSize -=  timestampModel.size();
		timestampModel.removeAll();
		Resource subject = timestampModel.createResource(INDEX_INFO_SUBJECT);
		Property predicate = timestampModel.createProperty(TIMESTAMP_PREDICATE);
		timestampModel.addLiteral(subject, predicate, lastPersistedTs);
		predicate = timestampModel.createProperty(URI_PREDICATE);
		for (String uri : lastProcessedURIs) {
			timestampModel.add(subject, predicate, timestampModel.createResource(uri));
		}
		predicate = timestampModel.createProperty(VERSION_PREDICATE);
		timestampModel.addLiteral(subject, predicate, AbstractIndexAgent.INDEX_VERSION);

		tripleIndexSize +=  timestampModel.size();
		commit();
		// Recorded only after the graph is rewritten; persist and query() compare against it.
		lastPersistedTimestamp = lastPersistedTs;
	}

	private void serializeIndexGraph(String name, Model model, String path) {
	    File dir = new File(path);
	    if (!dir.exists()) {
	        dir.mkdirs();
	    }

	    FileOutputStream fos = null;
	    try {
	        /*
	         * Get last / in name if any
	         */
	        int index = name.lastIndexOf('/');
	        if (index >= 0) {
	            name = name.substring(index + 1);
	        }
	        File tempFile = File.createTempFile(name, ".ntriples", dir);//$NON-NLS-1$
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
	 * Creates the marker when forced or when no change is pending. After the first insert since a
	 * persist the marker is made; the second insert finds commitCount at 1 and skips it.
	 * createNewFile leaves an existing file alone. A marker that still does not exist is logged,
	 * not thrown.
	 */
	private void setDirtyMarker(boolean force) {
		if (commitCount == 0 || force) {
			File dirtyMarkerFile = new File(location + "/index-dirty"); //$NON-NLS-1$
			try {
				dirtyMarkerFile.createNewFile();
			} catch (IOException e) {}
			if (!dirtyMarkerFile.exists()) {
				owningService
						.getServiceLog()
						.error(NLS.bind(
								Messages.getServerString("JenaTdbProvider.UnableCreateIndexMarkerFile"), //$NON-NLS-1$
								dirtyMarkerFile.getAbsolutePath()));
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(10);
		String loc = (location == null ? "<null>" : location); //$NON-NLS-1$

		buffer.append("Location:").append(loc).append('\n');
		return buffer.toString();
	}

	/**
	 * actual deletion method that assumes lock acquisition from the caller. Called from multiple places that require
	 * different lock levels.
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

	private void updatePersistTime(long totalms) {
		counterService.updateIntegralRangeCounter(persistCounter, totalms);
	}

	/**
	 * Writes the last persisted time, index version, triple count and public URL in one call. A
	 * property error is ignored, so an older metadata file may stay on disk.
	 */
	private void writeTripleIndexMetaData() {
		try {
			indexPropertyManager.writePropertyValues(new IIndexPropertyManager.IndexProperty[] {IIndexPropertyManager.IndexProperty.INDEX_LAST_PERSISTED,IIndexPropertyManager.IndexProperty.INDEX_VERSION,IIndexPropertyManager.IndexProperty.INDEX_SIZE,IIndexPropertyManager.IndexProperty.PUBLIC_URL},
					 new String[] {DateUtils.formatTimeRFC3339(new Date(lastPersistedTimestamp)),String.valueOf(AbstractIndexAgent.INDEX_VERSION),String.valueOf(tripleIndexSize),owningService.getJtsJPIUriRoot()});
		} catch (IIndexPropertyManager.IndexPropertyException e) {}
	}

	/**
	 * Processes the first indexOperationsIndex entries of the parallel arrays. Inserts, and
	 * replaces of absent graphs, are streamed into a TDB bulk loader as quads (graph, subject,
	 * predicate, object). indexInBulk is -1 while no loader session is open, and otherwise counts
	 * the graphs loaded in it. DELETE throws.
	 */
	@Override
	public void bulk(String[] indexOperationsGraphUri,IndexOperation[] indexOperationsKind,int indexOperationsIndex) {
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
		LoaderNodeTupleTable tableLoader=null;
		try {
			long locked = System.currentTimeMillis();
			tableLoader = getTableLoader((DatasetGraphTDB)dataset.asDatasetGraph());
			int insertedTripleCount = 0;
			int indexInBulk = -1;
			for (int i = 0; i < indexOperationsIndex; i++) {
				IndexOperation indexOperation = indexOperationsKind[i];
				String graphID = indexOperationsGraphUri[i];
				switch(indexOperation.getType()) {
					case INSERT:
						// A loader session is opened on the first graph to load, with the dirty
						// marker forced first.
						if (indexInBulk < 0) {
							setDirtyMarker(true);
							tableLoader.loadStart();
							tableLoader.loadDataStart();
							indexInBulk = 0;
						}
						Model graphToInsert = indexOperation.getModel();
						Node n = graphToInsert.createResource(graphID).asNode();
						StmtIterator stmtIterator = graphToInsert.listStatements();
						try {
							while (stmtIterator.hasNext()) {
								Statement stmt = (Statement) stmtIterator.next();
								tableLoader.load(new Node[] { n, stmt.getSubject().asNode(), stmt.getPredicate().asNode(), stmt.getObject().asNode() } );
								insertedTripleCount++;
							}
						}
						finally  {
							stmtIterator.close();
						}
						indexInBulk++;
					break;
					case REPLACE:
						Model graphToReplace = indexOperation.getModel();
						// Replacing an existing graph uses the normal model API, so an open loader
						// session is finished first (data, index and final phases). Its triples
						// are then added to the count and its timers and counters reset.
						if (containsNamedModel(graphID)) {
							setDirtyMarker(true);
							if (indexInBulk > 0) {
								tableLoader.loadDataFinish();
								tableLoader.loadIndexStart();
								tableLoader.loadIndexFinish();
								tableLoader.loadFinish();
								tripleIndexSize += insertedTripleCount;
								long timeToDoBulk = System.currentTimeMillis() - start;
								logStatement("insert", "multiple", start, extracted, locked, indexInBulk);
								updateBulkCounter(timeToDoBulk);
								updateBulkSizeCounter(indexInBulk);
								// Timing restarts so the next session's log and counters cover
								// only that session.
								extracted = start = locked = System.currentTimeMillis();
								insertedTripleCount = 0;
								indexInBulk = -1;
							}
							Model model = dataset.getNamedModel(graphID);
							long size = model.size();
							model.removeAll();
							tripleIndexSize -= size;
							model.add(graphToReplace);
							tripleIndexSize += graphToReplace.size();
							
							logStatement("replace", graphID, start, extracted, locked, model.size());

							somethingToCommit = true;
						}
						else {
							if (indexInBulk < 0) {
								setDirtyMarker(true);
								tableLoader.loadStart();
								tableLoader.loadDataStart();
								indexInBulk = 0;
							}
							n = graphToReplace.createResource(graphID).asNode();
							stmtIterator = graphToReplace.listStatements();
							try {
								while (stmtIterator.hasNext()) {
									Statement stmt = (Statement) stmtIterator.next();
									tableLoader.load(new Node[] { n, stmt.getSubject().asNode(), stmt.getPredicate().asNode(), stmt.getObject().asNode() } );
									insertedTripleCount++;
								}
							}
							finally  {
								stmtIterator.close();
							}
							indexInBulk++;
						}
					break;
					case DELETE:
						throw new RuntimeException ("Vanilla TDB cannot handle deletes in bulk"); //$NON-NLS-1$
					default:
						break;
				}
			}
			// A session still open after the last operation is finished the same way, and the
			// change is counted once in finally.
			if (indexInBulk > 0) {
				tableLoader.loadDataFinish();
				tableLoader.loadIndexStart();
				tableLoader.loadIndexFinish();
				tableLoader.loadFinish();
				tripleIndexSize += insertedTripleCount;
				long timeToDoBulk = System.currentTimeMillis() - start;
				logStatement("insert", "multiple", start, extracted, locked, insertedTripleCount);
				updateBulkCounter(timeToDoBulk);
				updateBulkSizeCounter(indexInBulk);
				somethingToCommit = true;
			}
		} finally {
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
	 * Wraps the dataset's quad table in a bulk loader labelled "quads", with a load monitor
	 * attached.
	 */
	private LoaderNodeTupleTable getTableLoader(DatasetGraphTDB dsg) {
		LoadMonitor monitor = new LoadMonitor(dsg, null, "void", 50_000L, 100_000L); //$NON-NLS-1$
		return new LoaderNodeTupleTable(dsg.getQuadTable().getNodeTupleTable(), "quads", monitor); //$NON-NLS-1$
	}

	/**
	 * Holds backupLock so persist does not sync during the copy; the index read/write lock is not
	 * taken. Each file in the index directory becomes a zip entry named consumer key / location
	 * name / file name, where the consumer key is the last segment of consumerIndexRoot and the
	 * separators are made portable.
	 */
	@Override
	public void backupIndexes(ZipOutputStream zipOut) throws IOException {
		FileInputStream inFile = null;

		try {
			backupLock.lock();

			File dir = new File(location);
			File[] files = dir.listFiles();

			for (int count = 0; count < files.length; count++) {
				String consumerKey = new File(consumerIndexRoot).getName();
				String entyName = consumerKey + File.separatorChar + locationName + File.separatorChar + files[count].getName();
				zipOut.putNextEntry(new ZipEntry( Path.fromOSString(entyName).toPortableString()));
				inFile = new FileInputStream(files[count]);
				// Copies through a 256-byte buffer until read reports the end; each stream is
				// closed after its file, and the last one again in finally.
				byte[] buffer = new byte[256];
				int len = 0;
				while ((len = inFile.read(buffer)) > 0) {
					zipOut.write(buffer, 0, len);
				}
				inFile.close();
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
}
