/*
 * Wraps an on-disk Jena TDB store, plus an optional Lucene text index, as a dataset that serves
 * SPARQL queries, graph reads and batched graph replace, delete and patch updates. Every access
 * goes through a begin/end pair. A fair read/write master lock keeps the store online on its read
 * side and takes it offline for open, close and suspension on its write side. A second fair lock
 * serializes writers with backups, and a thread-local holds the TDB transaction's Dataset between
 * begin and end. Queries keep their read transaction until the returned exchange is closed, while
 * writes update the in-memory node-to-resource-group and node-to-configuration maps only after
 * commit and then notify listeners. A timer-driven collector, together with suspensions triggered
 * by heap pressure or pending writebacks, feeds health metrics.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryEngineRegistry;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorBase;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionRegistry;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.ibm.team.integration.lqe.lib.dataset.DatasetMetrics;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.DatasetUtil;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetListener;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.IGraphCountProvider;
import com.ibm.team.integration.lqe.lib.dataset.IGraphStoreProvider;
import com.ibm.team.integration.lqe.lib.dataset.ILuceneIndexBuilder;
import com.ibm.team.integration.lqe.lib.dataset.IQuadFilterFactory;
import com.ibm.team.integration.lqe.lib.dataset.IQueryProvider;
import com.ibm.team.integration.lqe.lib.dataset.IRunningQueryProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModel;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelDelete;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelReplace;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.QueryProviderException;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.RemoteSelectionsPropertyFunctionFactory;
import com.ibm.team.integration.lqe.lib.dataset.lucene.LQEAnalyzer;
import com.ibm.team.integration.lqe.lib.dataset.lucene.LuceneIndexBuilder;
import com.ibm.team.integration.lqe.lib.dataset.lucene.LuceneSearchFunctionEval;
import com.ibm.team.integration.lqe.lib.dataset.lucene.LuceneUtil;
import com.ibm.team.integration.lqe.lib.dataset.nls.Messages;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCacheEntry;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExecutionWrapper;
import com.ibm.team.integration.lqe.lib.dataset.query.ServiceUtil;
import com.ibm.team.integration.lqe.lib.dataset.util.ConstructUtils;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.dataset.util.IFTSVocabulary;
import com.ibm.team.integration.lqe.lib.dataset.util.LockFile;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.load.ILoadProvider;
import com.ibm.team.integration.lqe.lib.health.load.LoadLevel;
import com.ibm.team.integration.lqe.lib.httpclient.IHttpClientProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.BasicResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGConstants;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupType;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.IReadableStat;
import com.ibm.team.integration.lqe.lib.utils.RunningStatTransactionManager;
import com.ibm.team.integration.lqe.lib.utils.RunningStatType;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.security.Principal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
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

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.lucene.search.BooleanQuery;
import org.apache.wink.json4j.JSONArray;

/**
 * TDB implementation of the IDatasetProvider API.
 */
public class TdbDatasetProvider implements IDatasetProvider, IQueryProvider, IGraphStoreProvider, NotificationListener
{
	/**
	 * Registered as a property function key only when the configuration data provider keeps
	 * selections outside TDB; queries using this predicate then go through
	 * RemoteSelectionsPropertyFunctionFactory instead of plain triple matching.
	 */
	private static final String	PRED_OSLC_CONFIG_SELECTS	= "http://open-services.net/ns/config#selects";

	/**
	 * Created inside the TDB directory by the location lock at open; backup deletes the copied
	 * file so that opening the copy does not report an abnormal shutdown.
	 */
	private static final String LOCK_FILE_NAME = "lqe.lock";

	// ===================================================================
	// static initialization section (guaranteed to be executed first
	// in this class)
	// ===================================================================

	static
	{
		TdbInitializer.init();
	}

	// ===================================================================
	// private members
	// ===================================================================

	private static final Log _log = LogFactory.getLog(TdbDatasetProvider.class);

	/** Heap space pool that we are monitoring */
	protected final MemoryPoolMXBean _memPool;
	/** Whether the provider is open */
	protected final AtomicBoolean _isOpen = new AtomicBoolean(false);
	/** Whether a dataset suspension is pending */
	protected final AtomicBoolean _suspensionPending = new AtomicBoolean(false);
	/** Number of successful suspensions until provider was closed. */
	protected final AtomicLong _suspensionCompletions = new AtomicLong(0);
	/** Number of suspension timeouts until provider was closed. */
	protected final AtomicLong _suspensionTimeouts = new AtomicLong(0);
	/** Number of suspension errors until provider was closed. */
	protected final AtomicLong _suspensionErrors = new AtomicLong(0);
	/** Number of heap suspensions until provider was closed */
	protected final AtomicLong _heapSuspensions = new AtomicLong(0);
	/** Number of stack suspensions until provider was closed */
	protected final AtomicLong _stackSuspensions = new AtomicLong(0);
	/** Last known transaction state */
	protected final AtomicReference<TdbTxnState> _lastKnownTxnState = new AtomicReference<>();
	/** The TDB store connection */
	protected StoreConnection _storeConn;
	/** Object used to lock the concurrent query count. */
	protected final Object _concurrentQueriesLock = new Object();
	/**
	 * The maximum number of concurrent queries.
	 * Must hold the {@link #_concurrentQueriesLock} to access.
	 */
	protected volatile long _maxConcurrentQueries = 0;
	/**
	 * The current number of concurrent queries.
	 * Must hold the {@link #_concurrentQueriesLock} to access.
	 */
	protected volatile long _concurrentQueries = 0;

	/**
	 * Read once at class load from the lqe.testDiscoverResourceGroups system property; when false,
	 * discoverResourceGroups only clears the map.
	 */
	private static final boolean _discoverGroups
	// test switch: discover resource groups from the dataset on open
			= Boolean.valueOf(System.getProperty("lqe.testDiscoverResourceGroups", "false"));

	/**
	 * Selects every distinct object of the access-context or tracked-resource-set-provider
	 * predicate across named graphs, because the constructor turns on the union default graph in
	 * the global TDB context; non-URI results are skipped by discoverResourceGroups.
	 */
	private static final String RG_DISCOVERY_SPARQL = "SELECT DISTINCT ?rg { "
			+ "{ ?s "
			+ "<http://open-services.net/ns/core/acc#accessContext> "
			+ "?rg . }"
			+ "UNION "
			+ "{ ?s "
			+ "<http://galbenia.net/ns/trs#TrackedResourceSetProvider> "
			+ "?rg . }"
			+ "}";

	/**
	 * Group id to group, written only during open while the offline lock excludes all online
	 * operations, then read by queries for cache keys and quad filters.
	 */
	private final Map<String, IResourceGroup> _discoveredGroups = new HashMap<String, IResourceGroup>();
	/**
	 * Predicates whose object URI names a graph's resource group (access context checked before
	 * the tracked-resource-set provider) and, two lines below, its metric configuration; both the
	 * open-time scans and per-update lookups use them.
	 */
	private final static Property PROPERTY_ACCESS_CONTEXT = ResourceFactory.createProperty("http://open-services.net/ns/core/acc#accessContext");
	private final static Property PROPERTY_TRS_PROVIDER = ResourceFactory.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider");
	private final static Property PROPERTY_METRIC_CONFIGURATION = ResourceFactory.createProperty("http://galbenia.net/ns/lqe/metric#configuration");

	/**
	 * Guards listeners; notifyListeners holds it for the whole callback loop, so register and
	 * unregister calls from other threads wait until every listener has been told.
	 */
	private final Object listenersLock = new Object();
	private final Set<IDatasetListener> listeners = new HashSet<IDatasetListener>();

	/**
	 * Optional source of the initial graph count; when null, or when lqe.recalcGraphCount is true,
	 * MetricsCollector counts the named graphs in TDB instead.
	 */
	private final IGraphCountProvider _graphCountProvider;

	/** Remove temporary properties during import if true. */
	protected volatile boolean _removeTempProperties;

	/** Filter internal properties if true. */
	protected volatile boolean _filterInternalProperties;

	/** Whether stack suspension is attempted */
	protected volatile boolean _stackSuspensionEnabled;

	/**
	 * The maximum number of pending writebacks before the TDB writer must be
	 * blocked to permit writebacks to complete.
	 */
	protected volatile long _maxPendingWritebacks;

	/**
	 * When attempting to suspend the dataset, this is the time limit to wait
	 * for all readers and writers to clear.
	 */
	protected volatile long _suspendTimeoutSeconds;

	/** Threshold for heap usage. */
	protected volatile float _heapUsageThreshold;

	/** Graph count metrics collection period. */
	protected volatile long _metricsGraphCountPeriod;

	/**
	 * Used to synchronize access/assignment to _metricsTimer field.
	 */
	protected Object _metricsTimerLock = new Object();

	/** The graph count timer. */
	protected Timer _metricsTimer = null;

	/**
	 * TimerTask that collects and records the count of graphs in the dataset.
	 */
	protected AtomicReference<MetricsCollector> _metricsCollector = new AtomicReference<MetricsCollector>(
			new MetricsCollector());

	/** Collects and records metrics relating to graph count. */
	protected final class MetricsCollector extends TimerTask
	{
		/**
		 * Running number of named graphs: seeded once from the store or the graph count provider,
		 * then moved by the deltas each update batch reports.
		 */
		private volatile long graphCount = 0;
		/**
		 * Total of graph updates reported since this collector was created; it is never reset, so
		 * each metric carries a cumulative figure.
		 */
		private volatile long updateCount = 0;
		/**
		 * True when counts changed since the last pushed metric; starts true so the first update
		 * writes one.
		 */
		private volatile boolean writeMetric = true;
		/**
		 * Stays false until the initial count is read successfully, so a failed read is retried on
		 * the next timer tick or call.
		 */
		private volatile boolean initialized = false;
		/**
		 * Set by close; afterwards update returns the cached count without touching the store or
		 * pushing metrics.
		 */
		private volatile boolean finalized = false;

		/** Returns the most recently collected/calculated graph count. */
		synchronized public long getGraphCount()
		{
			// Goes through update, so reading the count may open a read transaction on the calling
			// thread and push a metric as a side effect.
			return update();
		}

		/** {@inheritDoc} */
		public void run()
		{
			// Called on the metrics timer's daemon thread once per period.
			update();
		}

		public synchronized void close()
		{
			try
			{
				// One last refresh so pending deltas are pushed as a metric before the collector
				// stops; finalized is set even if that refresh fails.
				update();
			}
			finally
			{
				finalized = true;
			}
		}

		/**
		 * Update the graph count and update count.
		 * 
		 * @param deltaGraphs
		 *            the change in the graph count
		 * @param deltaUpdates
		 *            the change in the update count
		 */
		public synchronized void update(long deltaGraphs, long deltaUpdates)
		{
			// A negative delta is ignored while the count is still zero; e.g. count 0 with delta
			// -1 stays 0, while count 5 with delta -2 becomes 3.
			if (deltaGraphs != 0 && (graphCount != 0 || (long) deltaGraphs >= 0))
			{
				graphCount += deltaGraphs;
				writeMetric = true;
			}

			// Only positive update counts are added; zero or negative leaves updateCount and the
			// flag unchanged.
			if ((long) deltaUpdates > 0)
			{
				updateCount += deltaUpdates;
				writeMetric = true;
			}
		}

		/**
		 * Refreshes the cached graph count, and if flagged, writes the
		 * graph update metrics.
		 * 
		 * @return the current graph count
		 */
		protected synchronized long update()
		{
			// After close, or while the provider is closed, the cached count is returned as is and
			// the store is not touched.
			if (finalized)
				return graphCount;

			if (!isOpen())
				return graphCount;

			// refresh the last known transaction state
			getTxnState();

			// The first successful call seeds graphCount inside its own read transaction.
			if (!initialized)
			{
				try
				{
					beginReadOp();

					// Setting lqe.recalcGraphCount to true forces a full count from TDB even when
					// a graph count provider exists.
					boolean recalcGraphCount = Boolean.valueOf(System.getProperty("lqe.recalcGraphCount", "false"));
					Long latestGraphCount = (_graphCountProvider != null  && !recalcGraphCount) 
						? _graphCountProvider.getGraphCount()
						: null;
						
					// DatasetGraph.size() is the number of named graphs in the store; a null from
					// the provider also falls back to it.
					graphCount = (latestGraphCount == null) ? getThreadDatasetGraph().size() : latestGraphCount.longValue();

					initialized = true;
					writeMetric = true;

					if (_log.isDebugEnabled())
					{
						_log.debug(new StringBuilder().append("Initial graph count: ").append(graphCount).toString());
					}
				}
				catch (Exception e)
				{
					if (_log.isDebugEnabled())
					{
						_log.debug("Error initializing graph count. Will retry.", e);
					}
				}
				finally
				{
					// Runs even when beginReadOp threw; endReadOp catches every failure of its own
					// steps, so releasing what was never acquired is only logged.
					endReadOp();

					try
					{
						// Folds the read timings of this operation into the running stats;
						// otherwise they would stay pending.
						fReadStatManager.commitUpdates();
					}
					catch (Throwable t)
					{
						if (_log.isDebugEnabled())
						{
							_log.debug(t);
						}
					}
				}
			}

			if (writeMetric)
			{
				try
				{
					// The metric combines this collector's counts with the global query counters
					// and the transaction state refreshed above.
					writeGraphUpdateMetrics(new GraphUpdateMetrics(System.currentTimeMillis(),
							updateCount, graphCount, QueryExchange.getQueryCount(),
							QueryExchange.getQueryFailureCount(), _lastKnownTxnState.get()));
					if (_log.isDebugEnabled())
					{
						_log.debug(MessageFormat.format("Graph Updates={0} Count={1}", updateCount, graphCount));
					}
				}
				catch (Exception e)
				{
					if (_log.isDebugEnabled())
					{
						_log.debug("Error reporting graph count metrics.", e);
					}
				}
				finally
				{
					// Cleared even when pushing fails, so a lost metric is not resent until the
					// counts change again.
					writeMetric = false;
				}
			}

			return graphCount;
		}

	}

	/**
	 * Node id of a graph or of a subject to the URI of its resource group; built by scanning quads
	 * at open, changed only after a write commits, and passed to every quad filter; initial
	 * capacity 10000 with concurrency level 1.
	 */
	private final ConcurrentHashMap<NodeId, String> _nodeRGs = new ConcurrentHashMap<NodeId,String>(10000, 0.75f, 1);
	/**
	 * Node id of a graph to its metric configuration URI, kept in step with _nodeRGs by the same
	 * open-time scan and post-commit updates.
	 */
	private final ConcurrentHashMap<NodeId, String> _nodeGCs = new ConcurrentHashMap<NodeId,String>(10000, 0.75f, 1);

	private final IResourceGroupProvider _rgProvider;
	private final IResourceGroupPermissionsStore _rgpStore;
	private final IUserGroupStore _userGroupStore;
	private final ILoadProvider _loadProvider;

	private final String fName;
	private final String fDirectory;
	private final String fLuceneLocation;
	private final boolean fLuceneEnabled;
	private final LockFile fLocationLock;
	private final Locale _locale;
	private final boolean _expandUmlaut;
	private final PropertyFunctionRegistry fDefaultPFunctionRegistry;
	private final PropertyFunctionRegistry fFtsPFunctionRegistry;
	private final ILuceneIndexBuilder fLuceneIndexer;
	private final Map<String, IHttpContextFactory> fHttpContextFactoryMap;
	private final IDispatcher<HealthMetric> fMetrics;
	private final IErrorIdProvider fErrorIdProvider;
	private final IQuadFilterFactory _quadFilterFactory;
	/**
	 * Not final: updateQueryConfig replaces it at run time.
	 */
	private IQueryConfig fQueryConfig;
	/**
	 * Fair lock whose read side is held by every online operation and whose write side is held by
	 * open, close and suspension; fairness lets a waiting offline request hold back readers that
	 * arrive after it.
	 */
	private final ReadWriteLock _masterLock = new ReentrantReadWriteLock(true);
	/**
	 * Fair exclusive lock taken by writers and by read-only operations such as backup, so a backup
	 * never overlaps a write while plain reads still run.
	 */
	private final ReentrantLock _readOnlyLock = new ReentrantLock(true);

	private final IQueryResultCache _queryResultCache;
	/**
	 * Replaced by setConfigurationDataProvider; may be null when constructed without one.
	 */
	private IConfigurationDataProvider _configDataProvider;

	/**
	 * Replaced by updateDataPartitionConfig; updateNamedModels reads its TDB location, ASK filter
	 * and construct transformer for every update.
	 */
	private IDataPartitionConfig _dataPartitionConfig;

	private final IHttpContextFactory _sparqlHttpContextFactory;
	private final IHttpClientProvider _sparqlHttpClientProvider;

	/**
	 * If used in a thread this will yield the Dataset provided when begin is
	 * called.
	 */
	private final ThreadLocal<Dataset> _threadDataset = new ThreadLocal<Dataset>() {
		/** {@inheritDoc} */
		@Override
		protected Dataset initialValue()
		{
			// Null means no begin call is active on this thread; setThreadDataset relies on this
			// to reject a second begin before the matching end.
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public Dataset get()
		{
			return super.get();
		}

		/** {@inheritDoc} */
		@Override
		public void remove()
		{
			super.remove();
		}

		/** {@inheritDoc} */
		@Override
		public void set(Dataset value)
		{
			super.set(value);
		}
	};

	/** Used to track read stats. */
	private final RunningStatTransactionManager fReadStatManager;

	/** Used to track write stats. */
	private final RunningStatTransactionManager fWriteStatManager;

	private final IRunningQueryProvider runningQueriesProvider;
	// ===================================================================
	// constructors
	// ===================================================================

	/**
	 * Construct the provider.
	 */
	public TdbDatasetProvider(
			IDataPartitionConfig datasetConfig, IDatasetProviderConfig datasetProviderConfig,
			IQueryConfig queryConfig, Map<String, IHttpContextFactory> httpContextFactoryMap,
			IDispatcher<HealthMetric> metrics,
			IGraphCountProvider graphCountProvider,
			IQuadFilterFactory quadFilterFactory,
			IErrorIdProvider errorIdProvider,
			IQueryResultCache queryResultCache,
			IConfigurationDataProvider configDataProvider,
			IRunningQueryProvider runningQueriesProvider)
	{
		// Delegates with no resource group provider, permission store, user group store, load
		// provider, or SPARQL HTTP client and context factory, so queries from such a provider run
		// with load UNKNOWN and null for those services.
		this(datasetConfig, datasetProviderConfig, queryConfig, httpContextFactoryMap, metrics, graphCountProvider,
				quadFilterFactory, errorIdProvider, null, null, null, null, queryResultCache, configDataProvider,
				runningQueriesProvider, null, null);
	}

	/**
	 * Construct the provider.
	 */
	public TdbDatasetProvider(IDataPartitionConfig datasetConfig,
			IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig,
			Map<String, IHttpContextFactory> httpContextFactoryMap,
			IDispatcher<HealthMetric> metrics, IGraphCountProvider graphCountProvider,
			IQuadFilterFactory quadFilterFactory, IErrorIdProvider errorIdProvider,
			IResourceGroupProvider rgProvider, IResourceGroupPermissionsStore rgpStore,
			IUserGroupStore userGroupStore, ILoadProvider loadProvider,
			IQueryResultCache queryResultCache, IConfigurationDataProvider configDataProvider,
			IRunningQueryProvider runningQueriesProvider, IHttpClientProvider sparqlHttpClientProvider,
			IHttpContextFactory sparqlHttpContextFactory)
	{
		this.fQueryConfig = queryConfig;

		this.fName = datasetConfig.getName();

		this.fDirectory = datasetConfig.getTdbLocation();

		_log.warn(new StringBuilder().append("TDB Mode: ").append(SystemTDB.fileMode()).toString());
		if (_log.isDebugEnabled())
		{
			_log.debug(new StringBuilder().append("TDB Location: ").append(this.fDirectory).toString());
		}

		this.fLuceneLocation = datasetConfig.getTextIndexLocation();
		if (_log.isDebugEnabled())
		{
			_log.debug(new StringBuilder().append("Lucene Location: ").append(this.fLuceneLocation).toString());
		}

		_dataPartitionConfig = datasetConfig;

		// Full-text search is on exactly when a text index location is configured; this flag
		// decides the Lucene stat, property function, index builder and backup copy below.
		this.fLuceneEnabled = datasetConfig.getTextIndexLocation() != null;
		if (_log.isDebugEnabled())
		{
			_log.debug(new StringBuilder().append("Lucene Enabled: ").append(this.fLuceneEnabled).toString());
		}

		this.fDefaultPFunctionRegistry = new PropertyFunctionRegistry();
		
		// The selects predicate is served remotely only when selections are not stored in TDB;
		// otherwise it is matched like any other triple.
		if (configDataProvider != null && configDataProvider.selectionsInTdb() == false)
			this.fDefaultPFunctionRegistry.put(TdbDatasetProvider.PRED_OSLC_CONFIG_SELECTS,
					new RemoteSelectionsPropertyFunctionFactory(configDataProvider));
		
		this.fFtsPFunctionRegistry = new PropertyFunctionRegistry();

		List<RunningStatType> writeStats;

		// Read stats cover both plain reads and queries; the write list gets LUCENE_WRITE only
		// when an index exists, so that stat exists only then.
		this.fReadStatManager = new RunningStatTransactionManager(RunningStatType.READ_WAIT, RunningStatType.READ_TIME,
				RunningStatType.QUERY_WAIT, RunningStatType.QUERY_TIME);

		writeStats = new ArrayList<RunningStatType>(5);
		writeStats.add(RunningStatType.WRITE_WAIT);
		writeStats.add(RunningStatType.WRITE_TIME);
		writeStats.add(RunningStatType.TDB_SYNC);
		writeStats.add(RunningStatType.GRAPH_PROCESSING);
		if (this.fLuceneEnabled)
		{
			writeStats.add(RunningStatType.LUCENE_WRITE);
		}

		this.fWriteStatManager = new RunningStatTransactionManager(writeStats
				.toArray(new RunningStatType[0]));

		if (this.fLuceneEnabled)
		{
			// The text-match predicate resolves to LuceneSearchFunctionEval only through the FTS
			// registry; queries using the default registry never see it.
			this.fFtsPFunctionRegistry.put(IFTSVocabulary.TEXT_MATCH_PROPERTY.getURI(),
					LuceneSearchFunctionEval.class);
			this.fLuceneIndexer = new LuceneIndexBuilder(
					datasetProviderConfig.get(IDatasetProviderConfig.LQE_FTS_LANG), new File(
							this.fLuceneLocation), this.fWriteStatManager);
		}
		else
		{
			this.fLuceneIndexer = null;
		}
		// The global TDB context is changed with the system class loader installed, and the
		// caller's loader is restored in finally even if the set fails; the union default graph
		// setting applies to every dataset opened through TDB in this JVM.
		final ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
			TDB.getContext().set(TDB.symUnionDefaultGraph, true);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(ctxClassloader);
		}

		// The lock file lives in the TDB directory and is opened in rws mode; it is not taken
		// until open.
		this.fLocationLock = new LockFile(new File(this.fDirectory, LOCK_FILE_NAME), "rws");
		this.fHttpContextFactoryMap = httpContextFactoryMap;
		this.fMetrics = metrics;
		this.fErrorIdProvider = errorIdProvider;

		// BooleanQuery's clause limit is static in Lucene, so this setting applies JVM-wide, not
		// only to this provider.
		BooleanQuery.setMaxClauseCount(datasetProviderConfig
				.get(IDatasetProviderConfig.LQE_FTS_MAX_CLAUSES).intValue());
		this._maxPendingWritebacks = datasetProviderConfig.get(
				IDatasetProviderConfig.LQE_TDB_MAX_PENDING_WRITEBACKS).intValue();
		// Seconds; used as the tryLock timeout when suspending.
		this._suspendTimeoutSeconds = datasetProviderConfig.get(
				IDatasetProviderConfig.LQE_TDB_SUSPEND_TIMEOUT_SECONDS).intValue();
		this._heapUsageThreshold = datasetProviderConfig.get(
				IDatasetProviderConfig.LQE_TDB_HEAP_USAGE_THRESHOLD).floatValue();
		// Seconds between metric timer runs; startMetricTimer converts the value to milliseconds.
		this._metricsGraphCountPeriod = datasetProviderConfig.get(
				IDatasetProviderConfig.LQE_METRICS_GRAPH_COUNT_PERIOD).longValue();
		this._stackSuspensionEnabled = datasetProviderConfig.get(
				IDatasetProviderConfig.LQE_TDB_STACK_SUSPENSION_ENABLED).booleanValue();
		this._removeTempProperties = datasetProviderConfig
				.get(IDatasetProviderConfig.LQE_TDB_REMOVE_TEMP_PROPERTIES).booleanValue();
		this._filterInternalProperties = datasetProviderConfig.get(
				IDatasetProviderConfig.LQE_TDB_FILTER_INTERNAL_PROPERTIES).booleanValue();

		// May be null when no tenured pool is found; enableHeapSuspension then throws, so
		// construction fails if heap suspension is enabled without a pool.
		this._memPool = DatasetUtil.getTenuredPool();
		if (datasetProviderConfig.get(IDatasetProviderConfig.LQE_TDB_HEAP_SUSPENSION_ENABLED).booleanValue())
		{
			enableHeapSuspension();
		}
		this._locale = LuceneUtil.getLocale(datasetProviderConfig
				.get(IDatasetProviderConfig.LQE_FTS_LANG));
		// Always true, so the Lucene query analyzer is created with umlaut expansion.
		this._expandUmlaut = true;
		this._quadFilterFactory = quadFilterFactory;

		this._graphCountProvider = graphCountProvider;

		this._queryResultCache = queryResultCache;

		this._rgProvider = rgProvider;
		this._rgpStore = rgpStore;
		this._userGroupStore = userGroupStore;
		this._loadProvider = loadProvider;
		this.runningQueriesProvider = runningQueriesProvider;
		this._configDataProvider = configDataProvider;
		this._sparqlHttpClientProvider = sparqlHttpClientProvider;
		this._sparqlHttpContextFactory = sparqlHttpContextFactory;
	}

	/**
	 * Enables heap suspension if it is not already enabled.
	 */
	private void enableHeapSuspension()
	{
		// The exception text includes every pool DatasetUtil finds, showing which pools this JVM
		// has.
		if (_memPool == null)
		{
			JSONArray pools = new JSONArray();
			DatasetUtil.enumPools(pools);
			throw new IllegalStateException(
					new StringBuilder().append("Tenured pool not found. Unable to monitor heap usage. ")
							.append(pools.toString()).toString());
		}

		// Applies the threshold to the pool, then registers this object, whose handleNotification
		// reacts to collection-threshold notifications.
		DatasetUtil.setHeapUsageThreshold(_memPool, _heapUsageThreshold);
		DatasetUtil.registerMemoryNotificationListener(this);
	}

	/**
	 * Disable heap suspension.
	 */
	private void disableHeapSuspension()
	{
		// The pool threshold is left as set; only the listener is removed, so notifications stop
		// reaching handleNotification.
		DatasetUtil.unregisterMemoryNotificationListener(this);
	}

	/**
	 * Computes the current transaction state and records it as the last known
	 * state.
	 */
	public TdbTxnState getTxnState()
	{
		// Null before the first open, when no store connection exists; the snapshot is also stored
		// so metric writers can read it without recomputing.
		TdbTxnState txnState = _storeConn == null ? null : new TdbTxnState(
				_storeConn.getTransMgrState(), _suspensionPending.get(),
				_suspensionCompletions.get(), _suspensionTimeouts.get(), _suspensionErrors.get(),
				_heapSuspensions.get(), _stackSuspensions.get());

		_lastKnownTxnState.set(txnState);

		return txnState;
	}

	// ===================================================================
	// NotificationListener
	// ===================================================================

	/**
	 * Heap usage monitoring.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void handleNotification(Notification notification, Object handback)
	{
		String notifType = notification.getType();
		// Only collection-threshold notifications count, and only while open; other notification
		// types are ignored.
		if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notifType) && isOpen())
		{
			_heapSuspensions.incrementAndGet();

			// get the information associated with this notification
			SuspensionMetric metric = new SuspensionMetric(
					Messages.getServerString("TdbDatasetProvider.heapUsageExceeded"));

			// The JMX user data of a memory notification is CompositeData, which
			// MemoryNotificationInfo.from decodes into pool name, usage and count.
			CompositeData cd = (CompositeData) notification.getUserData();
			MemoryNotificationInfo info = MemoryNotificationInfo.from(cd);

			metric.setMemoryNotificationInfo(info);

			// Suspension runs synchronously, so the notifying thread waits up to the suspend
			// timeout.
			suspendDataset(metric);
		}
	}

	/**
	 * Handle stack suspension when the pending writeback limit is exceeded.
	 */
	protected void handleQueuedCommitLimitExceeded()
	{
		// Counted even when a suspension is already pending and this request is then dropped.
		_stackSuspensions.incrementAndGet();
		suspendDataset(new SuspensionMetric(Messages.getServerString("TdbDatasetProvider.writebackLimitExceeded")));
	}

	/**
	 * Suspends the dataset by taking it offline and flushing the store
	 * connection, then records the suspension metric.
	 */
	protected void suspendDataset(final SuspensionMetric metric)
	{
		Thread thread = new Thread("Dataset Suspender")
		{

			@Override
			public void run()
			{
				try
				{
					// Only one suspension at a time: a second caller finds the flag set and
					// returns at once, without counting a timeout or writing a metric.
					if (!_suspensionPending.compareAndSet(false, true))
					{
						// return if a suspension is already pending
						return;
					}

					_log.warn(MessageFormat.format(
							Messages.getServerString("TdbDatasetProvider.suspendingDataset"),
							metric.getReason()));

					metric.setMemoryPool(_memPool);
					metric.setTxnState(getTxnState());

					try
					{
						metric.setStarted();

						// The offline write lock is granted only once every online operation has
						// ended, so success means no reader or writer is active; it stays held
						// while the store flushes.
						if (beginOfflineOp(_suspendTimeoutSeconds, TimeUnit.SECONDS))
						{
							try
							{
								metric.setSuspended();
								_suspensionCompletions.incrementAndGet();
								_log.warn(Messages
										.getServerString("TdbDatasetProvider.datasetSuspended"));

								// ask TDB to write back ...
								_storeConn.flush();
							}
							finally
							{
								endOfflineOp();
							}
						}
						else
						{
							// On timeout nothing is flushed and the lock was never acquired, so
							// endOfflineOp is not called.
							_suspensionTimeouts.incrementAndGet();
							metric.setTimeoutElapsed();
							_log.error(Messages
									.getServerString("TdbDatasetProvider.datasetSuspensionTimeout"));
						}
					}
					finally
					{
						try
						{
							// The metric is written on every path past the pending flag, including
							// timeouts and a failed flush.
							writeSuspensionMetric(metric);
						}
						catch (Throwable t)
						{
							_log.error(new StringBuilder()
									.append(Messages.getServerString("TdbDatasetProvider.errorWritingSuspensionMetric"))
									.append(metric.toString()).toString(), t);
						}
						// Cleared last so no new suspension starts before this one's metric is
						// written.
						_suspensionPending.set(false);
					}
				}
				catch (Throwable t)
				{
					// Counts the failure and records its message on the metric object.
					_suspensionErrors.incrementAndGet();
					metric.setError(t.getMessage());
					_log.error(Messages.getServerString("TdbDatasetProvider.datasetSuspensionError"),
							t);
				}
			}

		};

		// runs in the calling thread
		thread.run();
	}

	// ===================================================================
	// Object
	// ===================================================================

	/** {@inheritDoc} */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		DatasetUtil.unregisterMemoryNotificationListener(this);
	}

	// ===================================================================
	// IDatasetProvider methods
	// ===================================================================

	/** {@inheritDoc} */
	@Override
	public synchronized void open() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("Opening dataset provider");
		}

		// prevent access during open, close and backup operations
		beginOfflineOp();

		try
		{
			// Opening twice is a no-op; the finally still releases the offline lock.
			if (isOpen())
			{
				// do nothing if it is open already

				return;
			}

			if (_log.isDebugEnabled())
			{
				_log.debug(new StringBuilder().append("Provider: ").append(this.getProviderVersion())
						.toString());
			}

			try
			{
				// Order matters: the index builder and store connection come first, and the open
				// flag is set before the scans and timer because the collector's first update
				// returns early while the provider reports closed, and beginReadOp refuses a
				// closed dataset.
				openLuceneIndexBuilder();

				openDataset();

				_isOpen.set(true);

				// Each of these scans opens its own TDB read transaction directly rather than
				// through beginReadOp.
				discoverResourceGroups();
				initNodeRGs();
				initNodeGCs();
				getTxnState();
				// The first collector update calls beginReadOp, which takes the read side of the
				// master lock; ReentrantReadWriteLock lets this thread do so while it holds the
				// write side.
				startMetricTimer();
			}
			catch (DatasetProviderException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// ensure that we release all resources
				close();

				// The nested close works only because its synchronized monitor and the offline
				// lock are both reentrant for this thread.
				throw (e instanceof DatasetProviderException) ? (DatasetProviderException) e
						: new DatasetProviderException(e);
			}
		}
		finally
		{
			endOfflineOp();
		}

		if (_log.isDebugEnabled())
		{
			_log.debug("Dataset provider is open");
		}
	}

	/**
	 * Start the metrics timer.
	 */
	private void startMetricTimer()
	{
		// Synchronized so the timer and collector fields change together with stopMetricTimer.
		synchronized (_metricsTimerLock)
		{
			if (_log.isDebugEnabled())
			{
				_log.debug(new StringBuilder().append("Starting metrics timer. period=")
						.append(_metricsGraphCountPeriod).toString());
			}
			// A new daemon Timer each time, since a cancelled Timer cannot schedule again; the
			// daemon flag keeps it from holding the JVM open.
			_metricsTimer = new Timer("TdbDatasetProviderMetrics", true);
			// Seconds to milliseconds: a period of 60 gives 60000 ms, used as both first delay and
			// interval; zero or negative makes Timer.schedule throw IllegalArgumentException.
			long metricsTimerPeriod = _metricsGraphCountPeriod * 1000L;
			MetricsCollector collector = new MetricsCollector();
			// Published before the first update so updateNamedModels sends its deltas to the new
			// collector.
			_metricsCollector.set(collector);
			// Seeds the graph count now rather than after the first period.
			collector.update();
			_metricsTimer.schedule(collector, metricsTimerPeriod, metricsTimerPeriod);
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void close() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("Closing dataset provider");
		}

		try
		{
			// Stopped before taking the offline lock: collector.close is synchronized and its
			// final update needs a read lock, so a timer run blocked on that lock behind this
			// thread's write lock would keep close from ever finishing.
			stopMetricTimer();
		}
		catch (Exception e)
		{
			_log.error(e);
		}
		// prevent access during open, close and backup operations
		beginOfflineOp();

		try
		{
			// Closing twice is a no-op; the finally still resets the flag and releases the lock.
			if (!isOpen())
			{
				// do nothing if it is already closed

				return;
			}

			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Closing config helper", fDirectory));
			}

			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Stopping TDB [location={0}]", fDirectory));
			}

			// The dataset is closed even if closing the index throws; that exception still
			// propagates after closeDataset.
			try
			{
				closeLuceneIndexBuilder();
			}
			finally
			{
				closeDataset();
			}

			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Stopped TDB [location={0}]", fDirectory));
			}
		}
		finally
		{
			// The flag drops before the lock is released, so online operations that were waiting
			// see the dataset closed and fail with DatasetClosedException.
			_isOpen.set(false);
			endOfflineOp();
			// Timings started by operations that never ended are discarded.
			fReadStatManager.clearPendingUpdates();
			fWriteStatManager.clearPendingUpdates();

			if (_log.isDebugEnabled())
			{
				_log.debug("Dataset provider closed");
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsAnyConfiguration()
	{
		// Answers from the configuration helper when one exists; with no helper, no configuration
		// is reported.
		if (_configDataProvider.getConfigHelper() != null)
			return _configDataProvider.getConfigHelper().containsAnyConfiguration();
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsConfiguration(String configUri)
	{
		if (_configDataProvider.getConfigHelper() != null)
			return _configDataProvider.getConfigHelper().containsConfiguration(configUri);
		return false;
	}

	@Override
	public void setConfigurationDataProvider(IConfigurationDataProvider provider)
	{
		// A null provider is rejected before any registry change.
		if (provider == null)
			throw new IllegalStateException("Configuration Dataset Provider must be valid.");

		// Removes the remote selects function only if the previous provider registered it, then
		// registers one bound to the new provider if that provider also keeps selections outside
		// TDB.
		if (this._configDataProvider != null && this._configDataProvider.selectionsInTdb() == false)
			this.fDefaultPFunctionRegistry.remove(TdbDatasetProvider.PRED_OSLC_CONFIG_SELECTS);

		this._configDataProvider = provider;

		if (this._configDataProvider.selectionsInTdb() == false)
			this.fDefaultPFunctionRegistry.put(TdbDatasetProvider.PRED_OSLC_CONFIG_SELECTS,
					new RemoteSelectionsPropertyFunctionFactory(this._configDataProvider));
	}


	/**
	 * Cancels the timer.
	 */
	private void stopMetricTimer()
	{
		synchronized (_metricsTimerLock)
		{
			// Null until the first start; after a stop the fields keep the cancelled timer and
			// closed collector, so a repeated stop only re-runs the finalized collector's early
			// return and a repeated cancel.
			if (_metricsTimer != null)
			{
				if (_log.isDebugEnabled())
				{
					_log.debug("Stopping metrics timer");
				}
				// The collector is closed first so its final metric is pushed before the timer is
				// cancelled.
				_metricsCollector.get().close();
				_metricsTimer.cancel();
			}
		}
	}

	/**
	 * Open the Lucene IndexBuilder.
	 */
	private void openLuceneIndexBuilder() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("Opening lucene index builder");
		}
		if (this.fLuceneEnabled)
		{
			this.getLuceneIndexBuilder().open();
		}
	}

	/**
	 * Close the Lucene IndexBuilder.
	 */
	private void closeLuceneIndexBuilder() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("Closing lucene index builder");
		}
		if (this.fLuceneEnabled)
		{
			this.getLuceneIndexBuilder().close();
		}
	}

	/**
	 * Open the TDB Dataset.
	 */
	private void openDataset() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug(MessageFormat.format("Starting TDB [location={0}]", this.fDirectory));
		}
		try
		{
			// StoreConnection.make gives the connection for this location; failure is reported as
			// DatasetProviderException before any lock is taken.
			_storeConn = StoreConnection.make(this.fDirectory);
		}
		catch (Exception e)
		{
			throw new DatasetProviderException(e);
		}

		// The file lock is taken only after the store connection exists.
		lockTdbLocation();
	}

	/**
	 * Close the TDB Dataset.
	 */
	private void closeDataset() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug(MessageFormat.format("Closing TDB [location={0}]", this.fDirectory));
		}
		// Closes the base dataset, releases the connection for the location, then removes the file
		// lock, the reverse of openDataset.
		_storeConn.getBaseDataset().close();

		StoreConnection.release(new Location(this.fDirectory));

		unlockTdbLocation();
	}

	/**
	 * Creates an lock on the TDB directory. This blocks other JVM's from using
	 * the TDB data set.
	 * 
	 * @throws DatasetProviderException
	 */
	private void lockTdbLocation() throws DatasetProviderException
	{
		final LockFile fsLock = getLocationLock();

		if (fsLock == null)
		{
			return;
		}

		try
		{
			// A lock file already present at open is logged as an abnormal shutdown and pushed as
			// a startup warning metric, then locking continues.
			if (fsLock.exists())
			{
				String msg = Messages.getServerString("TdbDatasetProvider.abnormalShutdown");
				_log.error(MessageFormat.format(msg, fDirectory));
				writeStartupMetric(new StartupMetric("warnings", System.currentTimeMillis()));
			}

			fsLock.lock();
		}
		catch (Exception e)
		{
			try
			{
				// Failure paths release with false, while unlockTdbLocation releases with true.
				fsLock.unlock(false);
			}
			catch (Exception e1)
			{
				// ignore
			}

			throw new DatasetStateException(MessageFormat.format(
					Messages.getServerString("TdbDatasetProvider.lockFailure"), fDirectory), e);
		}

		// Open fails unless this process holds the lock exclusively; a shared lock is given up
		// first.
		if (!fsLock.isExclusive())
		{
			try
			{
				fsLock.unlock(false);
			}
			catch (Exception e)
			{
				// ignore
			}

			throw new DatasetStateException(MessageFormat.format(
					Messages.getServerString("TdbDatasetProvider.invalidLock"), fDirectory));
		}

		if (_log.isDebugEnabled())
		{
			_log.debug(MessageFormat.format("Acquired LQE Dataset Lock [location={0}]", fDirectory));
		}
	}

	/**
	 * Deletes the lock on the TDB directory.
	 * 
	 * @throws DatasetProviderException
	 */
	private void unlockTdbLocation() throws DatasetProviderException
	{
		final LockFile fsLock = getLocationLock();

		if (fsLock == null)
		{
			return;
		}

		try
		{
			// After releasing, the lock must no longer report itself locked, otherwise close fails
			// with DatasetStateException.
			fsLock.unlock(true);
		}
		catch (Exception e)
		{
			throw new DatasetStateException(MessageFormat.format(
					Messages.getServerString("TdbDatasetProvider.lockFailure"), fDirectory), e);
		}

		if (fsLock.isLocked())
		{
			throw new DatasetStateException(MessageFormat.format(
					Messages.getServerString("TdbDatasetProvider.invalidLock"), fDirectory));
		}

		if (_log.isDebugEnabled())
		{
			_log.debug(MessageFormat.format("Released LQE Dataset Lock [location={0}]", fDirectory));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void invalidate() throws DatasetProviderException
	{
		// Only the Lucene index is invalidated; the TDB data is untouched.
		if (this.fLuceneEnabled)
		{
			this.getLuceneIndexBuilder().invalidate();
		}
	}

	/** {@inheritDoc} */
	@Override
	public long sizeOf()
	{
		// Bytes on disk of the TDB directory plus, with full-text search on, the index directory;
		// it reads the file system and takes no lock.
		long size = FileUtils.sizeOfDirectory(new File(this.fDirectory));

		if (this.fLuceneEnabled)
		{
			size += FileUtils.sizeOfDirectory(new File(this.fLuceneLocation));
		}

		return size;
	}

	/** {@inheritDoc} */
	@Override
	public void backup(File destination) throws DatasetProviderException
	{
		if (destination == null)
		{
			throw new IllegalArgumentException("Invalid arguments for copy operation");
		}

		File srcDir = new File(this.fDirectory);
		// The TDB copy goes to an indexTdb subfolder of the destination and, below, the index copy
		// goes to textIndex.
		File destDir = new File(destination, "indexTdb");

		// The read-only operation holds the writer lock, so no write commits while files are
		// copied, yet ordinary queries keep running.
		beginReadOnlyOp();

		try
		{
			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Copying TDB [location={0} destination={1}]",
						fDirectory, destDir.getAbsolutePath()));
			}

			FileUtils.copyDirectory(srcDir, destDir);

			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Copied TDB [location={0} destination={1}]",
						fDirectory, destDir.getAbsolutePath()));
			}

			// The copied lqe.lock is removed so opening the copy does not report an abnormal
			// shutdown; the index's write.lock is removed from its copy the same way below.
			FileUtils.deleteQuietly(new File(destDir, LOCK_FILE_NAME));

			if (this.fLuceneEnabled)
			{
				File luceneSrcDir = new File(this.fLuceneLocation);
				File luceneDestDir = new File(destination, "textIndex");

				if (_log.isDebugEnabled())
				{
					_log.debug(MessageFormat.format("Copying Lucene [location={0} destination={1}]",
							fLuceneLocation, luceneDestDir.getAbsolutePath()));
				}

				FileUtils.copyDirectory(luceneSrcDir, luceneDestDir);

				if (_log.isDebugEnabled())
				{
					_log.debug(MessageFormat.format("Copied Lucene [location={0} destination={1}]",
							fLuceneLocation, luceneDestDir.getAbsolutePath()));
				}

				FileUtils.deleteQuietly(new File(luceneDestDir, "write.lock"));
			}
		}
		catch (Exception e)
		{
			try
			{
				// Only the indexTdb copy is emptied on failure, then the error is rethrown
				// wrapped.
				FileUtils.cleanDirectory(destDir);
			}
			catch (IOException e1)
			{
				_log.warn(MessageFormat.format(
						Messages.getServerString("TdbDatasetProvider.failedCleaningDestination"),
						destDir), e1);
			}

			throw new DatasetProviderException(e);
		}
		finally
		{
			endReadOnlyOp();
		}
	}

	// ===================================================================
	// IQueryProvider methods
	// ===================================================================

	/**
	 * Create a query exchange for this dataset.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public QueryExchange createQueryExchange()
	{
		// Each exchange gets the current query config and the shared services; no read transaction
		// is taken until execute.
		return new QueryExchange(fName, fQueryConfig, fMetrics, fErrorIdProvider, _queryResultCache, _rgProvider, _rgpStore,
				_userGroupStore, runningQueriesProvider);
	}

	/** {@inheritDoc} */
	@Override
	public void execute(QueryExchange exchange) throws DatasetProviderException
	{
		_execute(exchange);
	}

	/**
	 * Create a query exchange.
	 * 
	 * @param sparql
	 *            the SPARQL query string
	 * @param user
	 *            the user principal
	 * @param isFTS
	 *            {@code true} if query is a FTS query; otherwise {@code false}
	 * @return the query exchange
	 */
	protected QueryExchange createQueryExchange(String sparql, Principal user,
			Set<String> userGroupIds, boolean isFTS)
	{
		QueryExchange exchange = createQueryExchange();
		exchange.setQueryString(sparql);
		exchange.setUser(user);
		exchange.setUserGroupIds(userGroupIds);
		exchange.setFTS(isFTS);

		return exchange;
	}

	/**
	 * Creates a query execution for the given user, query, dataset and
	 * context, using the query engine factory registered for the query.
	 * 
	 * @param user
	 *            the user executing the query, may be {@code null}
	 * @param query
	 *            the query
	 * @param dataset
	 *            the dataset
	 * @param context
	 *            the context, may be {@code null}
	 * @return the query execution
	 */
	protected static QueryExecutionTdb createQueryExecution(Principal user, Query query, Dataset dataset, Context context)
	{
		// Resolves the projected variables, such as those of SELECT *, before the engine factory
		// inspects the query.
		query.setResultVars();
		if (context == null)
		{
			// Falls back to the global ARQ context when none is given.
			context = ARQ.getContext();
		}
		DatasetGraph dsg = null;
		if (dataset != null)
		{
			dsg = dataset.asDatasetGraph();
		}
		// A null dataset is passed on as a null dataset graph; an IllegalStateException follows
		// when no registered factory accepts the query.
		QueryEngineFactory factory = QueryEngineRegistry.get().find(query, dsg, context);
		if (factory == null)
		{
			throw new IllegalStateException(new StringBuilder().append("Failed to find a QueryEngineFactory for query: ")
					.append(query).toString());
		}
		return new QueryExecutionTdb(user, Thread.currentThread(), query, dataset, context, factory);
	}

	/** {@inheritDoc} */
	@Override
	public QueryExchange runQuery(String sparql, Principal user, Set<String> userGroupIds)
			throws DatasetProviderException
	{
		QueryExchange exchange = createQueryExchange(sparql, user, userGroupIds, false);

		try
		{
			// On success the exchange is returned still holding its read transaction; the caller
			// must close it, which releases the transaction through the wrapper's close in
			// _execute.
			execute(exchange);
			return exchange;
		}
		catch (RuntimeException e)
		{
			// On failure the exchange is closed here, so the caller gets nothing to release.
			exchange.close();
			throw e;
		}
		catch (DatasetProviderException e)
		{
			exchange.close();
			throw e;
		}
	}

	/** {@inheritDoc} */
	@Override
	public QueryExchange runFTS(String sparql, Principal user, Set<String> userGroupIds)
			throws DatasetProviderException
	{
		// Same as runQuery, but the exchange is flagged FTS so _execute uses the Lucene property
		// functions when an index exists.
		QueryExchange exchange = createQueryExchange(sparql, user, userGroupIds, true);

		try
		{
			execute(exchange);
			return exchange;
		}
		catch (RuntimeException e)
		{
			exchange.close();
			throw e;
		}
		catch (DatasetProviderException e)
		{
			exchange.close();
			throw e;
		}
	}

	/**
	 * Executes the query of the exchange, or serves it from the query result
	 * cache.
	 */
	private QueryExchange _execute(QueryExchange exchange) throws DatasetProviderException
	{
		long elapsed;

		if (exchange == null)
		{
			throw new IllegalArgumentException("exchange must not be null");
		}

		if (_log.isDebugEnabled())
		{
			_log.debug(MessageFormat.format("Executing Query: user={0} fts={1} sparql={2}",
					exchange.getUser() == null ? "null" : exchange.getUser().getName(),
					exchange.isFTS(), exchange.getQueryString()));
		}

		try
		{
			// A null user or the internal user name counts as internal: such queries skip the
			// result cache, the high-load rejection and load-based cache retention.
			final boolean isInternal = (exchange.getUser() == null)
					|| DatasetConstants.INTERNAL_USER.getName().equals(exchange.getUser().getName());
			// Without a load provider the load is UNKNOWN, which neither rejects queries nor
			// changes cache expiry.
			LoadLevel load = (_loadProvider != null) ? _loadProvider.getLoad() : LoadLevel.UNKNOWN;
			exchange.setLoad(load);
			IQueryResultCacheEntry queryResultCacheEntry = null;
			// Do not use query cache if internal user.
			if (!isInternal && _queryResultCache != null && fQueryConfig.get(IQueryConfig.LQE_QUERY_RESULT_CACHING_ENABLED) && exchange.useResultCache())
			{
				// The cache lookup includes the resource groups this user may see, so users with
				// different permissions get different entries.
				Set<String> prg = exchange.getPermittedResourceGroups(_discoveredGroups).keySet();
				queryResultCacheEntry = _queryResultCache.getCachedQueryResult(
						exchange.getQueryString(), prg, exchange.isFTS(),
						exchange.getGlobalConfigScope(), false);
				// Expired entries are deleted from the cache and the query runs again.
				if (isExpired(queryResultCacheEntry, load, isInternal))
				{
					_queryResultCache.deleteCachedQueryResult(exchange.getQueryString(), prg,
							exchange.isFTS(), exchange.getGlobalConfigScope());
					queryResultCacheEntry = null;
				}
			}
			// Use cache.
			if (isValidEntry(queryResultCacheEntry))
			{
				exchange.setCachedResult(queryResultCacheEntry);
			}
			// Run query.
			else
			{
				// High load rejects only queries that could not be served from the cache.
				if (!isInternal && fQueryConfig.get(IQueryConfig.LQE_QUERY_LOAD_ENABLED)
						&& load.equals(LoadLevel.HIGH))
				{
					throw new QueryProviderException(
							Messages.getServerString("TdbDatasetProvider.highLoad")); //$NON-NLS-1$
				}

				// QUERY_WAIT measures time spent getting the read transaction, including waits
				// behind an offline request or suspension.
				fReadStatManager.startStat(RunningStatType.QUERY_WAIT);
				beginReadOp();

				long concurrentQueries = 0;
				long maxConcurrentQueries = 0;
				// The running and peak query counts change under one lock; e.g. with 3 running and
				// a peak of 5, this query makes 4 running and the peak stays 5.
				synchronized (_concurrentQueriesLock)
				{
					concurrentQueries = ++_concurrentQueries;
					_maxConcurrentQueries = maxConcurrentQueries = Math.max(_maxConcurrentQueries,
							concurrentQueries);
				}
				elapsed = fReadStatManager.stopStat(RunningStatType.QUERY_WAIT);

				if (_log.isTraceEnabled())
				{
					_log.trace(new StringBuilder().append("Had to wait ").append(elapsed)
							.append(" ms to begin TDB query.").toString());
				}

				fReadStatManager.startStat(RunningStatType.QUERY_TIME);

				// endReadOp finds this transaction through the thread-local, so the exchange must
				// be closed on the thread that ran this method.
				final Dataset ds = getThreadDataset();
				Query query = null;
				QueryExecutionWrapper qexec = null;

				try
				{
					query = exchange.getQuery();
					// The wrapper's close undoes what this method acquired: it records quad filter
					// metrics, closes the execution, lowers the running count, ends the read
					// transaction and commits the query timings, each step guarded so one failure
					// does not skip the rest.
					qexec = new QueryExecutionWrapper(createQueryExecution(exchange.getUser(), query,
							ds, null))
					{
						/**
						 * Close the exchange, the underlying query execution
						 * and release read resources.
						 * 
						 * {@inheritDoc}
						 */
						@Override
						public void close()
						{
							try
							{
								exchange.setQuadFilterMetrics(_quadFilterFactory.getMetrics(exchange.getQuadFilter()));
							}
							catch (Exception e)
							{
								_log.warn(e);
							}

							try
							{
								super.close();
							}
							catch (Exception e)
							{
								_log.warn(e);
							}

							try
							{
								synchronized (_concurrentQueriesLock)
								{
									--_concurrentQueries;
								}
								endReadOp();
							}
							catch (Exception e)
							{
								_log.warn(e);
							}

							try
							{
								long elapsed = fReadStatManager.stopStat(RunningStatType.QUERY_TIME);

								if (_log.isTraceEnabled())
								{
									_log.trace(new StringBuilder().append("Took ").append(elapsed)
											.append(" ms to execute TDB query.").toString());
								}

								fReadStatManager.commitUpdates();
							}
							catch (Exception e)
							{
								_log.debug(e);
							}
						}

						/**
						 * Sets the query timeout on the exchange and the
						 * underlying query execution.
						 */
						@Override
						public void setTimeout(long timeout)
						{
							exchange.setTimeout(timeout);
							super.setTimeout(timeout);
						}

					};
					exchange.setQueryExcecution(qexec);
					exchange.setThreadId(qexec.getThreadId());
				}
				catch (Exception e)
				{
					// If building the execution fails, the read transaction and running count are
					// released here because no wrapper exists to do it, then the exception goes on
					// to the outer handlers.
					try
					{
						synchronized (_concurrentQueriesLock)
						{
							--_concurrentQueries;
						}
						endReadOp();
					}
					catch (Exception e2)
					{
						_log.warn(e2);
					}

					try
					{
						elapsed = fReadStatManager.stopStat(RunningStatType.QUERY_TIME);

						if (_log.isTraceEnabled())
						{
							_log.trace(new StringBuilder()
									.append("Execution of TDB query failed with exception in ")
									.append(elapsed).append(" ms.").toString());
						}

						fReadStatManager.commitUpdates();
					}
					catch (Exception e2)
					{
						_log.debug(e2);
					}

					throw e;
				}

				// if the timeout has not been overridden, use the default
				// configuration setting
				long timeout = (exchange.getTimeoutOverride() == null) ? fQueryConfig
						.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT).intValue() : exchange
						.getTimeoutOverride().longValue();

				if (timeout != -1)
				{
					qexec.setTimeout(timeout * 1000L);
				}

				Context qcontext = qexec.getContext();

				// These ServiceUtil calls store the user, the SPARQL HTTP context factory and
				// client provider, and the metric URIs in the execution context for code that runs
				// inside the query.
				ServiceUtil.initFederatedQueryFlag(qcontext);

				ServiceUtil.setUserPrincipal(qcontext, exchange.getUser());

				ServiceUtil.setHttpContextFactory(qcontext, this._sparqlHttpContextFactory);
				
				ServiceUtil.setHttpClientProvider(qcontext, this._sparqlHttpClientProvider);
				
				ServiceUtil.setMetricUri(qcontext, exchange.getMetricUri());

				ServiceUtil.setMetricDateUri(qcontext, exchange.getMetricDateUri());

				ServiceUtil.setMetricConfigUri(qcontext, exchange.getGlobalConfigScope());

				// query the union of the named graphs as the default graph
				qcontext.set(TDB.symUnionDefaultGraph, true);

				// The FTS registry and a query context carrying the index location and a
				// query-mode analyzer are used only when an index exists and the exchange asked
				// for FTS; every other query gets the default registry, including the remote
				// selects function when registered.
				if (this.fLuceneEnabled && exchange.isFTS())
				{
					PropertyFunctionRegistry.set(qcontext, this.fFtsPFunctionRegistry);
					QueryContext.init(qcontext, fQueryConfig, fLuceneLocation, new LQEAnalyzer(
							LQEAnalyzer.Mode.QUERY, _locale, _expandUmlaut));
				}
				else
				{
					PropertyFunctionRegistry.set(qcontext, fDefaultPFunctionRegistry);
				}

				Principal user = exchange.getUser();

				if (_quadFilterFactory != null)
				{
					// The node table of this dataset is stored in the context next to the filter,
					// which works on node-id tuples.
					qcontext.set(DatasetConstants.symNodeTable, TDBInternal
							.getDatasetGraphTDB(ds).getQuadTable().getNodeTupleTable()
							.getNodeTable());
					// The filter is built per query from the user, the exchange, the discovered
					// groups, both node maps and the config helper; null means no filtering,
					// otherwise it is set under TDB's tuple filter key so quads it rejects are not
					// matched.
					Filter<Tuple<NodeId>> quadFilter = _quadFilterFactory.createQuadFilter(
							fQueryConfig, fHttpContextFactoryMap, ds, user, exchange, _discoveredGroups,
							_nodeRGs, _configDataProvider == null ? null : _configDataProvider
									.getConfigHelper(), _filterInternalProperties, _nodeGCs);
					if (quadFilter != null)
					{
						qcontext.set(SystemTDB.symTupleFilter, quadFilter);
						exchange.setQuadFilter(quadFilter);
					}
				}

				final long threadId = Thread.currentThread().getId();

				try
				{
					QueryIteratorBase.lqeResumeThread(threadId);

					exchange.setRunningMetrics(concurrentQueries, maxConcurrentQueries);

					if (query.isSelectType())
					{
						// A SELECT result may stay lazy and be read later through the open
						// transaction; with caching on or streaming off it is made rewindable so
						// it can be read more than once.
						Object o = qexec.execSelect();

						// make the result set rewindable when caching or not streaming
						if (fQueryConfig.get(IQueryConfig.LQE_QUERY_RESULT_CACHING_ENABLED) || !fQueryConfig.get(IQueryConfig.LQE_SPARQL_STREAM_RESULTS))
						{
							o = ResultSetFactory.makeRewindable((ResultSet) o);
						}
						exchange.setResult((ResultSet) o);
					}
					else if (query.isAskType())
					{
						exchange.setResult(qexec.execAsk());
					}
					else if (query.isConstructType())
					{
						// CONSTRUCT and DESCRIBE results are materialized into a new model before
						// returning.
						Model resultModel = ModelUtil.createDefaultModel();
						qexec.execConstruct(resultModel);
						exchange.setResult(resultModel);
					}
					else if (query.isDescribeType())
					{
						Model resultModel = ModelUtil.createDefaultModel();
						qexec.execDescribe(resultModel);
						exchange.setResult(resultModel);
					}
				}
				catch (AuthorizationRequiredException e)
				{
					// Authorization errors pass through unchanged while every other failure is
					// wrapped in QueryProviderException.
					throw e;
				}
				catch (Exception e)
				{
					throw new QueryProviderException(e);
				}
				finally
				{
					QueryIteratorBase.lqeResumeThread(threadId);
				}
			}

			return exchange;
		}
		catch (AuthorizationRequiredException e)
		{
			// On every failure the error is recorded on the exchange before rethrowing; a read
			// transaction already taken is released only by closing the exchange.
			exchange.setError(e);
			throw e;
		}
		catch (DatasetProviderException e)
		{
			exchange.setError(e);
			throw e;
		}
		catch (Exception e)
		{
			exchange.setError(e);
			throw new QueryProviderException(e);
		}
	}

	/**
	 * Compare the cached query execution time with the fast query limit.
	 * 
	 * @param queryResultCacheEntry
	 * @return true if the query ran faster than the limit
	 */
	private boolean isFastQuery(IQueryResultCacheEntry queryResultCacheEntry)
	{
		// Duration of the cached run in ms; e.g. start 1000 and end 1800 give 800, which is fast
		// only if the configured limit is above 800.
		long exeTime = queryResultCacheEntry.getEndTime().getTime() - queryResultCacheEntry.getStartTime().getTime();
		if (exeTime < fQueryConfig.get(IQueryConfig.LQE_FAST_QUERY_LIMIT))
		{
			return true;
		}
		return false;
	}

	/**
	 * Determine if cached result is expired
	 * 
	 * @param queryResultCacheEntry
	 * @param load
	 * @param isInternal
	 * @return result is expired
	 */
	private boolean isExpired(IQueryResultCacheEntry queryResultCacheEntry, LoadLevel load, boolean isInternal)
	{
		if (queryResultCacheEntry == null)
		{
			return false;
		}
		// With load handling on and a non-internal user, HIGH load keeps every entry and MEDIUM
		// load keeps slow-query entries; in all other cases entries expire by age alone.
		if (!isInternal && fQueryConfig.get(IQueryConfig.LQE_QUERY_LOAD_ENABLED))
		{
			if (load.equals(LoadLevel.HIGH))
			{
				return false;
			}
			else if (load.equals(LoadLevel.MEDIUM))
			{
				if (!isFastQuery(queryResultCacheEntry))
				{
					return false;
				}
			}
		}
		Timestamp now  = new Timestamp(System.currentTimeMillis());
		// Expiry is that many seconds after the cached run ended: end 1,000,000 ms with 300 s
		// gives 1,300,000 ms, and the entry counts as expired only after that instant.
		Timestamp expiration = new Timestamp(queryResultCacheEntry.getEndTime().getTime() +
				TimeUnit.SECONDS.toMillis(fQueryConfig.get(IQueryConfig.LQE_QUERY_RESULT_CACHE_EXPIRATION_SECONDS)));
		return now.after(expiration);
	}

	/**
	 * Determine if query result cache entry is eligible for returning query 
	 * results
	 * 
	 * @param queryResultCacheEntry
	 * @return true if the entry is not null
	 */
	private boolean isValidEntry(IQueryResultCacheEntry queryResultCacheEntry)
	{
		if (queryResultCacheEntry == null)
		{
			return false;
		}
		return true;
	}

	// ===================================================================
	// IGraphStoreProvider methods
	// ===================================================================

	/** {@inheritDoc} */
	@Override
	public boolean containsNamedModel(String name) throws DatasetProviderException
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}

		beginReadOp();

		try
		{
			// Checks inside this thread's read transaction; the read timings are committed in
			// finally even when the check throws.
			return getThreadDatasetGraph().containsGraph(asUriNode(name));
		}
		finally
		{
			endReadOp();
			try
			{
				fReadStatManager.commitUpdates();
			}
			catch (Throwable t)
			{
				if (_log.isDebugEnabled())
				{
					_log.debug(t);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Model getNamedModel(String name) throws DatasetProviderException
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}

		beginReadOp();

		try
		{
			Graph g = getThreadDatasetGraph().getGraph(asUriNode(name));
			// The graph's statements are added to a new model while the read transaction is still
			// open.
			return asModel(g);
		}
		finally
		{
			endReadOp();
		}

	}

	/**
	 * Replaces the specified named model
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void setNamedModel(String name, Model model) throws DatasetProviderException
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}
		if (model == null)
		{
			throw new IllegalArgumentException("model must not be null");
		}

		// A single replace routed through the batch path, so it takes the same write lock,
		// transaction and listener notification.
		updateNamedModels(new NamedModelReplace(name, model));
	}

	/**
	 * Replaces the specified named models
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void setNamedModels(List<NamedModel> namedModels) throws DatasetProviderException
	{
		if (namedModels == null)
		{
			throw new IllegalArgumentException("namedModels must not be null");
		}

		List<NamedModelUpdate> modelUpdates = new ArrayList<NamedModelUpdate>(namedModels.size());

		for (NamedModel namedModel : namedModels)
		{
			// Each entry becomes a replace in list order; updateNamedModels applies them in that
			// order within one transaction.
			modelUpdates.add(new NamedModelReplace(namedModel.getName(), namedModel.getModel()));
		}

		updateNamedModels(modelUpdates);
	}

	/**
	 * Deletes the specified named model
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void deleteNamedModel(String name) throws DatasetProviderException
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}

		updateNamedModels(new NamedModelDelete(name));
	}

	/**
	 * Deletes the specified named models
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void deleteNamedModels(Set<String> names) throws DatasetProviderException
	{
		if (names == null)
		{
			throw new IllegalArgumentException("names must not be null");
		}

		List<NamedModelUpdate> modelUpdates = new ArrayList<NamedModelUpdate>(names.size());

		for (String name : names)
		{
			// Names come from a Set, so each graph is deleted at most once and the order follows
			// the set's iteration.
			modelUpdates.add(new NamedModelDelete(name));
		}

		updateNamedModels(modelUpdates);
	}

	/**
	 * Update or delete named models.
	 * 
	 * @param modelUpdates
	 *            the named model updates
	 * @throws DatasetProviderException
	 */
	private void updateNamedModels(NamedModelUpdate... modelUpdates)
			throws DatasetProviderException
	{
		updateNamedModels(Arrays.asList(modelUpdates));
	}

	/**
	 * Logs through the Selections logger only: patches always, with the partition placed at {5},
	 * and other updates only when the graph name contains "selection" in any case.
	 */
	private static void dump(NamedModelUpdate modelUpdate, boolean containsGraph, String partition)
	{
		if (!Selections.log.isDebugEnabled())
		{
			return;
		}
		
		if (modelUpdate instanceof NamedModelPatch)
		{
			NamedModelPatch p = (NamedModelPatch) modelUpdate;
			Selections.log.debug(MessageFormat.format("TdbDatasetProvider[{5}] processing patch. Resource: {0} beforeEtag: {1} afterEtag: {2} foundInTdb: {4} patchline: {3}", 
					p.getName(), p.getBeforeEtag(), p.getAfterEtag(), p.getPatchString(), containsGraph, partition));
			return;
		}
		
		if (modelUpdate.getName().toLowerCase().contains("selection") == false)
			return;
		Selections.log.debug(MessageFormat.format("TdbDatasetProvider processing change event. Resource: {0} foundInTdb: {1}", 
				modelUpdate.getName(), containsGraph));
	}
	
	/**
	 * Holds a logger named after this class plus ".Selections", created when the holder class is
	 * first used.
	 */
	private static final class Selections
	{
		private static final Log log = LogFactory.getLog(TdbDatasetProvider.class.getName() + "." + Selections.class.getSimpleName());
	}
	
	/**
	 * Logs only when debug is on for that logger and the resource name contains "selection" in any
	 * case.
	 */
	private static void debug(String message, String resource)
	{
		if (Selections.log.isDebugEnabled() == false)
			return;
		if (resource.toLowerCase().contains("selection") == false)
			return;
		Selections.log.debug(message);
	}
	
	/**
	 * Trace helpers for the patch outcomes in updateNamedModels: applied here, already applied in
	 * recovered, no ETag in missing, another ETag in mismatch; each returns at once unless debug
	 * is on.
	 */
	private static void patched(NamedModelPatch p, String resourceETag)
	{
		if (!Selections.log.isDebugEnabled())
		{
			return;
		}
		Selections.log.debug(MessageFormat.format("TdbDatasetProvider patched resource: {0} Etag updated from {1} to {2}", 
				p.getName(), resourceETag, p.getAfterEtag()));
	}
	
	private static void recovered(NamedModelPatch p, String resourceETag)
	{
		if (!Selections.log.isDebugEnabled())
		{
			return;
		}
		Selections.log.debug(
				MessageFormat.format("TdbDatasetProvider mismatch. Ignored patch because up to date. Resource: {0} currentEtag: {1} beforeEtag: {2} afterEtag: {3}", 
						p.getName(), resourceETag, p.getBeforeEtag(), p.getAfterEtag()));
	}
		
	private static void missing(NamedModelPatch p)
	{
		if (!Selections.log.isDebugEnabled())
		{
			return;
		}
		Selections.log.debug(MessageFormat.format("TdbDatasetProvider mismatch. ETag not found. Resource: {0} beforeEtag: {1} afterEtag: {2}", 
				p.getName(), p.getBeforeEtag(), p.getAfterEtag()));
	}
	private static void mismatch(NamedModelPatch p, String resourceETag)
	{
		if (!Selections.log.isDebugEnabled())
		{
			return;
		}
		Selections.log.debug(MessageFormat.format("TdbDatasetProvider mismatch. Resource: {0} currentEtag: {1} beforeEtag: {2} afterEtag: {3}", 
				p.getName(), resourceETag, p.getBeforeEtag(), p.getAfterEtag()));
	}

	/**
	 * Update named models.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void updateNamedModels(List<NamedModelUpdate> modelUpdates)
			throws DatasetProviderException
	{
		if (modelUpdates == null)
		{
			throw new IllegalArgumentException("namedModels must not be null");
		}
		if (_log.isDebugEnabled())
		{
			_log.debug(new StringBuilder().append("Updating named models. count=")
					.append(modelUpdates.size()).toString());
		}

		// All updates in the list share one write transaction; everything after this must end it
		// through the finally.
		beginWriteOp();

		// Patches that were not applied, mapped to the ETag found on the graph (null when none);
		// notifyListeners reports these as rejected.
		Map<NamedModelPatch, String> unappliedPatches = new HashMap<NamedModelPatch, String>(modelUpdates.size());
		try
		{
			// The node table turns graph and subject nodes into ids for the in-memory maps;
			// getAllocateNodeId below allocates ids for new nodes inside this transaction.
			DatasetGraphTDB dsg = TDBInternal.getDatasetGraphTDB(getThreadDataset());
			NodeTable nodeTable = dsg.getQuadTable().getNodeTupleTable().getNodeTable();
			// Map changes are collected here and applied to _nodeRGs and _nodeGCs only after
			// commit; e.g. [delete G, replace G] ends with G in updatedNodeRGs and not in
			// removedNodes, while [replace G, delete G] ends the other way round.
			Map<NodeId, String> updatedNodeRGs = new HashMap<NodeId, String>();
			Set<NodeId> removedNodes = new HashSet<NodeId>();
			Map<NodeId, String> updatedNodeGCs = new HashMap<NodeId, String>();
			// Net graph count change and number of stored updates, reported to the metrics
			// collector even when the loop fails part way.
			long deltaGraphs = 0;
			long deltaUpdates = 0;
			long elapsed;
			fWriteStatManager.startStat(RunningStatType.GRAPH_PROCESSING);
			try
			{

				for (NamedModelUpdate modelUpdate : modelUpdates)
				{
					Node g = asUriNode(modelUpdate.getName());
					boolean updatedNamedModel = false;
					boolean updatePatch = false;
					// Checked once before this update changes anything; the later steps use this
					// value, not the current state.
					boolean containsGraph = dsg.containsGraph(g);

					dump(modelUpdate, containsGraph, _dataPartitionConfig.getName());

					// Patch of an existing graph: the stored ETag, with the graph name as subject,
					// decides whether the patch is applied (matches beforeEtag), already applied
					// (matches afterEtag) or rejected.
					if (modelUpdate.isPatch() && containsGraph)
					{

						// Only the first ETag value is read if there are several.
						ExtendedIterator<Node> iterator = GraphUtil.listObjects(dsg.getGraph(g), g,
								DatasetConstants.TRS_ETAG_PROPERTY.asNode());
						Node resourceETag = null;
						if (iterator.hasNext())
							resourceETag = iterator.next();

						// Check to see if the patch should be applied. If the patch has
						// already been applied then just ignore it.
						if (resourceETag != null
								&& resourceETag.getLiteral().toString()
										.equals(((NamedModelPatch) modelUpdate).getBeforeEtag()))
						{
							if (_log.isDebugEnabled())
							{
								_log.debug("Path: modelUpdate.isPatch() && containsGraph");
								_log.debug(new StringBuilder().append("Patching named graph: ")
										.append(g.getURI()).toString());
								_log.debug(new StringBuilder().append("Patch line")
										.append(((NamedModelPatch) modelUpdate).getPatchString())
										.toString());
								_log.debug(new StringBuilder()
										.append(" Which Partition: ")
										.append(_dataPartitionConfig.getName())
										.toString());
								_log.debug(new StringBuilder()
										.append(" resourceETag: ")
										.append(resourceETag.getLiteral()
												.toString()).toString());
								_log.debug(new StringBuilder()
										.append(" beforeETag: ")
										.append(((NamedModelPatch) modelUpdate)
												.getBeforeEtag()).toString());
								_log.debug(new StringBuilder()
										.append(" afterETag: ")
										.append(((NamedModelPatch) modelUpdate)
												.getAfterEtag()).toString());
							}
							
							Graph newG = null;

							// For a partition whose TDB location contains "shapeTdb", the patch is
							// applied to a copy of the graph read from the default TDB location,
							// and only the ETag quads are swapped in this store.
							if (_dataPartitionConfig.getTdbLocation().contains("shapeTdb"))
							{
								// TDBFactory.createDataset on the default location, with its own
								// read transaction, independent of this provider's thread dataset
								// and locks.
								Dataset ds = TDBFactory.createDataset(_dataPartitionConfig.getDefaultTdbLocation());
								ds.begin(ReadWrite.READ);
								try
								{
									DatasetGraphTDB defaultDsg = TDBInternal.getDatasetGraphTDB(ds);
									Model m = ModelUtil.createDefaultModel().add(
											ModelFactory
													.createModelForGraph(defaultDsg.getGraph(g)));
									newG = m.getGraph();
								}
								catch (Exception e)
								{
									// A failed read is aborted and logged; end still runs in
									// finally.
									ds.abort();
									if (_log.isDebugEnabled())
										_log.debug("Error while getting the graph from the default index");
									_log.error(e.getMessage(), e);
								}
								finally
								{
									ds.end();
								}
								Quad beforeEtagQuad = new Quad(g, g,
										DatasetConstants.TRS_ETAG_PROPERTY.asNode(), ResourceFactory
												.createPlainLiteral(
														((NamedModelPatch) modelUpdate)
																.getBeforeEtag())
												.asNode());
								Quad afterEtagQuad = new Quad(g, g,
										DatasetConstants.TRS_ETAG_PROPERTY.asNode(), ResourceFactory
												.createPlainLiteral(
														((NamedModelPatch) modelUpdate)
																.getAfterEtag())
												.asNode());
								// Swaps the ETag in this partition's store from beforeEtag to
								// afterEtag; the patched copy itself is stored later through the
								// hasModel step.
								dsg.delete(beforeEtagQuad);
								dsg.add(afterEtagQuad);
							}
							else
							{
								// Otherwise the patch works on this store's graph for g directly.
								newG = dsg.getGraph(g);
							}

							// Applies the patch text to newG with g as the graph name.
							RDFPatchUtils.updateGraph(
									((NamedModelPatch) modelUpdate).getPatchString(), newG,
									g);
							
							// Replaces the ETag triple inside the patched graph so the stored
							// result carries afterEtag.
							newG.remove(
									g,
									DatasetConstants.TRS_ETAG_PROPERTY.asNode(),
									ResourceFactory
											.createPlainLiteral(
													((NamedModelPatch) modelUpdate)
															.getBeforeEtag()).asNode());
							newG.add(new Triple(
									g,
									DatasetConstants.TRS_ETAG_PROPERTY.asNode(),
									ResourceFactory
											.createPlainLiteral(
													((NamedModelPatch) modelUpdate)
															.getAfterEtag()).asNode()));

							// Setting the model makes hasModel true, so the step below stores this
							// patched copy as g, indexes it and counts the update.
							modelUpdate.setModel(asModel(newG));
							patched((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
						}

						// If the model to patch contains the afterETAG, then it must have been 
						// recovered from a previous partial commit, thus add it to the unapplied
						// patches map for listener event handling
						else if (resourceETag != null
							&& resourceETag.getLiteral().toString()
									.equals(((NamedModelPatch) modelUpdate).getAfterEtag()))
						{
							// Nothing is changed; the patch is recorded so listeners receive
							// patchRejected with the current ETag.
							recovered((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
							unappliedPatches.put((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
						}
						else
						{
							_log.debug("Path: modelUpdate.isPatch() && containsGraph");
							
							// A missing ETag records null as the found value; a different ETag
							// records that value.
							if (resourceETag == null)
							{
								missing((NamedModelPatch) modelUpdate);
								unappliedPatches.put((NamedModelPatch) modelUpdate, null);
							}
							else
							{
								mismatch((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
								unappliedPatches.put((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
							}
							
							_log.debug(new StringBuilder()
									.append(" Which Partition: ")
									.append(_dataPartitionConfig.getName())
									.toString());
						}
					}

					// Delete of an existing graph; deleting an absent graph changes nothing here.
					if (modelUpdate.isDelete() && containsGraph)
					{

						if (_log.isDebugEnabled())
						{
							_log.debug(new StringBuilder()
									.append("Removing named graph: ")
									.append(g.getURI()).toString());
							_log.debug(new StringBuilder()
									.append(" Which Partition: ")
									.append(_dataPartitionConfig.getName())
									.toString());
						}

						// remove graph from dataset ...
						NodeId gNodeId = nodeTable.getNodeIdForNode(g);
						// The graph's id goes to removedNodes, and any pending group or
						// configuration entry for it in this batch is dropped.
						removedNodes.add(gNodeId);
						updatedNodeRGs.remove(gNodeId);
						updatedNodeGCs.remove(gNodeId);
						dsg.removeGraph(g);
						// One graph fewer; updatedNamedModel makes the index update below run for
						// this name with a null model, and the update is counted.
						--deltaGraphs;
						updatedNamedModel = true;
					}

					// Patch that creates g from another graph when g does not exist yet; the ETag
					// is read from the source graph instead.
					if (modelUpdate.isPatch() && modelUpdate.isReplace() && !containsGraph)
					{
						NamedModelPatch nmp = ((NamedModelPatch) modelUpdate);
						String fromUri = nmp.getCreatedFrom();
						if (fromUri != null)
						{
							Node fromG = asUriNode(fromUri);
							if (dsg.containsGraph(fromG))
							{

								ExtendedIterator<Node> iterator = GraphUtil.listObjects(
										dsg.getGraph(fromG), fromG,
										DatasetConstants.TRS_ETAG_PROPERTY.asNode());
								Node resourceETag = null;
								if (iterator.hasNext())
									resourceETag = iterator.next();

								// Check to see if the patch should be applied. If the patch has
								// already been applied then just ignore it.
								if (resourceETag != null
										&& resourceETag.getLiteral().toString()
												.equals(nmp.getBeforeEtag()))
								{
									if (_log.isDebugEnabled())
									{
										_log.debug("Path: dsg.containsGraph(fromG)");
										_log.debug(new StringBuilder()
												.append("Patching named graph: ")
												.append(g.getURI())
												.append(" from: ")
												.append(fromG.getURI()).toString());
										_log.debug(new StringBuilder()
												.append("Patch line")
												.append(nmp.getPatchString())
												.toString());
										_log.debug(new StringBuilder()
												.append(" Which Partition: ")
												.append(_dataPartitionConfig.getName())
												.toString());
										_log.debug(new StringBuilder()
												.append(" resourceETag: ")
												.append(resourceETag.getLiteral()
														.toString()).toString());
										_log.debug(new StringBuilder()
												.append(" beforeETag: ")
												.append(nmp.getBeforeEtag()).toString());
										_log.debug(new StringBuilder()
												.append(" afterETag: ")
												.append(nmp.getAfterEtag()).toString());
									}

									// The source graph in the store is patched with the source
									// name as graph name, and its patched statements become the
									// model for g.
									Graph newG = dsg.getGraph(fromG);

									RDFPatchUtils.updateGraph(nmp.getPatchString(), newG, fromG);

									nmp.setModel(asModel(newG));
									patched(nmp, resourceETag.getLiteral().toString());
								}

								// If the model to patch contains the afterETAG, then it must have been 
								// recovered from a previous partial commit, thus add it to the unapplied
								// patches map for listener event handling
								else if (resourceETag != null
									&& resourceETag.getLiteral().toString()
											.equals(nmp.getAfterEtag()))
								{
									recovered(nmp, resourceETag.getLiteral().toString());
									unappliedPatches.put((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
								}
								else
								{
									_log.debug("Path: dsg.containsGraph(fromG)");
									
									if (resourceETag == null)
									{
										missing((NamedModelPatch) modelUpdate);
										unappliedPatches.put((NamedModelPatch) modelUpdate, null);
									}
									else
									{
										mismatch((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
										unappliedPatches.put((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
										
									}
									
									_log.debug(new StringBuilder()
											.append(" Which Partition: ")
											.append(_dataPartitionConfig.getName())
											.toString());
								}

							}
							else
							{
								// Source graph absent: the patch is checked against the model the
								// update already carries, looking for the source's ETag in it.
								if (nmp.hasModel())
								{
									Graph newG = nmp.getModel().getGraph();

									ExtendedIterator<Node> iterator = GraphUtil.listObjects(newG,
											fromG, DatasetConstants.TRS_ETAG_PROPERTY.asNode());
									Node resourceETag = null;
									if (iterator.hasNext())
										resourceETag = iterator.next();

									// Check to see if the patch should be applied. If the patch has
									// already been applied then just ignore it.
									if (resourceETag != null
											&& resourceETag.getLiteral().toString()
													.equals(nmp.getBeforeEtag()))
									{
										if (_log.isDebugEnabled())
										{
											_log.debug("The patch eTag was null or a mismatch");
											_log.debug("Path: nmp.hasModel()");
											_log.debug(new StringBuilder()
													.append("Patching named graph: ")
													.append(g.getURI())
													.append(" from fetched: ")
													.append(fromG.getURI()).toString());
											_log.debug(new StringBuilder()
													.append("Patch line")
													.append(nmp.getPatchString())
													.toString());
											_log.debug(new StringBuilder()
													.append(" Which Partition: ")
													.append(_dataPartitionConfig.getName())
													.toString());
											_log.debug(new StringBuilder()
													.append(" resourceETag: ")
													.append(resourceETag.getLiteral()
															.toString()).toString());
											_log.debug(new StringBuilder()
													.append(" beforeETag: ")
													.append(nmp.getBeforeEtag())
													.toString());
											_log.debug(new StringBuilder()
													.append(" afterETag: ")
													.append(nmp.getAfterEtag()).toString());
										}
										// The old ETag triple is taken out of the carried model
										// before patching.
										newG.remove(fromG,
												DatasetConstants.TRS_ETAG_PROPERTY.asNode(),
												resourceETag);

										RDFPatchUtils.updateGraph(nmp.getPatchString(), newG, fromG);
										
										nmp.setModel(asModel(newG));
										patched((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());

									}
									
									// If the model to patch contains the afterETAG, then it must have been 
									// recovered from a previous partial commit, thus add it to the unapplied
									// patches map for listener event handling
									else if (resourceETag != null
										&& resourceETag.getLiteral().toString()
												.equals(nmp.getAfterEtag()))
									{
										recovered(nmp, resourceETag.getLiteral().toString());
										unappliedPatches.put((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
									}
									else
									{
										_log.debug("Path: nmp.hasModel()");
										_log.debug(new StringBuilder().append(
												"Patching named graph: ").append(g.getURI())
												.append(" from fetched: ").append(fromG.getURI())
												.toString());
										
										if (resourceETag == null)
										{
											missing((NamedModelPatch) modelUpdate);
											unappliedPatches.put((NamedModelPatch) modelUpdate, null);
										}
										else
										{
											mismatch((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
											unappliedPatches.put((NamedModelPatch) modelUpdate, resourceETag.getLiteral().toString());
										}

										_log.debug(new StringBuilder()
												.append(" Which Partition: ")
												.append(_dataPartitionConfig.getName())
												.toString());
									}

								}
							}
						}
					}

					// transform model pre-indexing, if required
					Model modelToIndex = null;

					// Every update that carries a model reaches this step: plain replaces and
					// patches whose model was set above.
					if (modelUpdate.hasModel())
					{
						String askFilter = _dataPartitionConfig.getAskFilter();
						if (_log.isDebugEnabled())
						{
							_log.debug(new StringBuilder()
									.append("Updating named graph: ")
									.append(g.getURI()).toString());
							_log.debug(new StringBuilder().append(" in model: ")
									.append(modelUpdate.getName()).toString());
							_log.debug(new StringBuilder().append(" askFilter: ")
									.append((askFilter == null)).toString());
							_log.debug(new StringBuilder()
									.append(" Which Partition: ")
									.append(_dataPartitionConfig.getName())
									.toString());
							_log.debug(new StringBuilder().append(" is _configDataProvider == null: ")
									.append((_configDataProvider == null) ? "is null" : "not null").toString());
							if (_configDataProvider != null)
							{
								_log.debug(new StringBuilder().append(" _configDataProvider.selectionsInTdb(): ")
										.append(_configDataProvider.selectionsInTdb() ? "true" : "false").toString());
								_log.debug(new StringBuilder().append(" !isSelections(modelUpdate.getModel()): ")
										.append(!isSelections(modelUpdate.getModel()) ? "true" : "false").toString());
							}
							_log.debug(new StringBuilder().append(" is askFilter == null : ")
									.append((askFilter == null ? "is null" : "not null")).toString());
							if (askFilter != null)
							{
								// Debug only: runs the ASK filter an extra time just to log its
								// result.
								_log.debug(new StringBuilder().append(" askFilter query : ")
									.append(QueryExecutionFactory.create(askFilter, modelUpdate.getModel()).execAsk() ? "true" : "false").toString());
							}
						}
						// Skipped when the model describes selections and the config provider
						// keeps selections outside TDB, or when an ASK filter exists and answers
						// false; a skipped update is not stored, indexed or counted.
						if ((_configDataProvider != null
								&& _configDataProvider.selectionsInTdb() == false
								&& isSelections(modelUpdate.getModel()))
								|| (askFilter != null && !QueryExecutionFactory.create(askFilter, modelUpdate.getModel()).execAsk()))
						{
							String uri = g.getURI();
							debug(new StringBuilder().append("TdbDatasetProvider not putting named graph update in tdb: ").append(uri).toString(), uri);
						}
						else
						{

							// With a construct transformer, the CONSTRUCT result is what gets
							// stored and indexed, and copySourceGraph adds the original statements
							// to it.
							String constructTransformer = _dataPartitionConfig
									.getConstructTransformer();
							if (constructTransformer != null)
							{
								Model transformedModel = ConstructUtils.executeConstruct(
										constructTransformer, modelUpdate.getModel());
								modelToIndex = transformedModel;
								if (_log.isDebugEnabled())
								{
									_log.debug(new StringBuilder()
											.append(" modelToIndex : ")
											.append(modelToIndex.toString())
											.toString());
								}
								if (_dataPartitionConfig.copySourceGraph())
								{
									modelToIndex.add(modelUpdate.getModel());
								}
							}
							else
							{
								modelToIndex = modelUpdate.getModel();
							}
							// The temporary type and title properties are removed from the model
							// actually stored; without a transformer this changes the update's own
							// model.
							if (_removeTempProperties)
							{
								modelToIndex.removeAll(null, DatasetConstants.LQE_TYPE_PROPERTY,
										null);
								modelToIndex.removeAll(null, DatasetConstants.LQE_TITLE_PROPERTY,
										null);
							}

							// Stores modelToIndex under g within this write transaction.
							dsg.addGraph(g, modelToIndex.getGraph());

							// update node to resource group mapping
							NodeId gNodeId = nodeTable.getAllocateNodeId(g);

							// A graph deleted earlier in this batch and stored again is taken off
							// removedNodes.
							removedNodes.remove(gNodeId);
							// Graph group: access context, else tracked-resource-set provider,
							// else the default group.
							updatedNodeRGs.put(gNodeId, getGraphRG(modelUpdate.getName(), modelToIndex));

							// Subjects carrying their own access context are mapped to their group
							// as well, and are likewise taken off removedNodes.
							Map<NodeId, String> subjectRGs = getSubjectRGs(modelToIndex, nodeTable);

							if (!subjectRGs.isEmpty())
								updatedNodeRGs.putAll(subjectRGs);
							removedNodes.removeAll(subjectRGs.keySet());

							// Only a graph with a metric configuration gets an entry in the
							// configuration map.
							String graphGc = getGraphGC(modelUpdate.getName(), modelToIndex);

							if (graphGc != null)
								updatedNodeGCs.put(gNodeId, graphGc);

							// Only replaces raise the graph count.
							if (modelUpdate.isReplace())
							{
								++deltaGraphs;
							}
							updatedNamedModel = true;
						}
					}
					
					if (_log.isDebugEnabled() && modelUpdate.isPatch() && modelUpdate.hasModel())
					{
						ExtendedIterator<Node> iterator = GraphUtil.listObjects(dsg.getGraph(g), g,
								DatasetConstants.TRS_ETAG_PROPERTY.asNode());
						Node resourceETag = null;
						if (iterator.hasNext())
							resourceETag = iterator.next();
						
						if (resourceETag != null)
						_log.debug(new StringBuilder().append("The AfterEtag set is : ")
								.append(resourceETag.getLiteral().toString()).toString());
					}
					
					// When a creating patch stored g, its afterEtag is added as a quad so the next
					// patch on g can match it.
					if (modelUpdate.isPatch() && modelUpdate.isReplace() 
							&& modelUpdate.hasModel()
							&& dsg.containsGraph(g))
					{
						// set the afterETag value
						Quad afterEtagQuad = new Quad(g, g,
								DatasetConstants.TRS_ETAG_PROPERTY.asNode(), ResourceFactory
										.createPlainLiteral(
												((NamedModelPatch) modelUpdate)
														.getAfterEtag())
										.asNode());
						dsg.add(afterEtagQuad);
					}

					// Lucene gets the stored model, or null for a delete, for every update that
					// changed TDB.
					if (updatedNamedModel)
					{
						// update lucene text index
						if (_log.isDebugEnabled())
						{
							_log.debug(new StringBuilder()
									.append("Updating lucene index: ")
									.append(g.getURI()).toString());
						}
						if (this.fLuceneEnabled)
						{
							this.getLuceneIndexBuilder().updateNamedModel(modelUpdate.getName(), modelToIndex);
						}

						++deltaUpdates;
					}
					
					if (updatePatch)
					{
						// update lucene text index
						if (_log.isDebugEnabled())
						{
							_log.debug(new StringBuilder()
									.append("Updating lucene index: ")
									.append(g.getURI()).toString());
						}
						if (this.fLuceneEnabled)
						{
							this.getLuceneIndexBuilder().updatePatch(((NamedModelPatch) modelUpdate), g);
						}

						++deltaUpdates;
					}

					// Marked complete whether or not anything was stored.
					modelUpdate.setComplete();
				}
			}
			finally
			{
				// Runs even if the loop threw, so graph processing time and the collected deltas
				// are reported for partial batches too.
				elapsed = fWriteStatManager.stopStat(RunningStatType.GRAPH_PROCESSING);

				if (_log.isTraceEnabled())
				{
					_log.trace(new StringBuilder().append("Graph processing took ").append(elapsed)
							.append(" ms.").toString());
				}

				MetricsCollector collector = _metricsCollector.get();
				if (collector != null)
				{
					collector.update(deltaGraphs, deltaUpdates);
				}
			}

			if (_log.isDebugEnabled())
			{
				_log.debug("Commiting named model update.");
			}

			// Only after a successful commit are the node maps updated and listeners notified; a
			// commit failure goes to the abort below.
			commitWriteOp();

			// update node rg mapping
			updateNodeRGs(updatedNodeRGs, removedNodes);

			// update node gc mapping
			updateNodeGCs(updatedNodeGCs, removedNodes);
			
			// Listeners are called while the write transaction and locks are still held;
			// endWriteOp in finally releases them afterwards.
			notifyListeners(modelUpdates, unappliedPatches);
		}
		catch (DatasetProviderException e)
		{
			try
			{
				// Abort failures are only logged so the original exception still propagates.
				abortWriteOp();
			}
			catch (Exception e1)
			{
				_log.error(e1.getMessage(), e1);
			}
			throw e;
		}
		catch (Exception e)
		{
			try
			{
				abortWriteOp();
			}
			catch (Exception e1)
			{
				_log.error(e1.getMessage(), e1);
			}
			throw new DatasetProviderException(e);
		}
		finally
		{
			// Always runs: ends the transaction, releases the locks and may start a stack
			// suspension.
			endWriteOp();

			try
			{
				fWriteStatManager.commitUpdates();
			}
			catch (Throwable t)
			{
				if (_log.isDebugEnabled())
				{
					_log.debug(t);
				}
			}

			if (_log.isDebugEnabled())
			{
				_log.debug("Named model update complete.");
			}
		}
	}

	/**
	 * Return true if the model contains a subject of type oslc_config:Selections.
	 * 
	 * @param model
	 *            the Jena model, must not be {@code null}
	 * @return true if the model contains a Selections subject.
	 */
	private static boolean isSelections(Model model)
	{
		// ASK over the whole model for any subject typed Selections.
		return QueryExecutionFactory
				.create("ASK { ?s a <http://open-services.net/ns/config#Selections> }", model)
				.execAsk();
	}

	private Map<NodeId, String> getSubjectRGs(Model model, NodeTable nodeTable)
	{
		Map<NodeId, String> subjectRGs = new HashMap<NodeId, String>();

		// Fast exit when no statement uses the subject access-context predicate.
		if (!model.contains(null, DatasetConstants.LQE_SUBJECT_ACCESS_CONTEXT_PROPERTY))
			return subjectRGs;

		StmtIterator stmtIter = model.listStatements((Resource) null, DatasetConstants.LQE_SUBJECT_ACCESS_CONTEXT_PROPERTY, (String) null);

		while (stmtIter.hasNext())
		{
			Statement stmt = stmtIter.next();
			Resource subject = stmt.getSubject();
			RDFNode obj = stmt.getObject();
			Node subjectNode = null;
			// Blank subjects become blank nodes by their anon id, others URI nodes;
			// getAllocateNodeId creates an id if the node is new.
			if (subject.isAnon())
				subjectNode = asAnonNode(subject.getId());
			else
				subjectNode = asUriNode(subject.getURI());
			// Literal objects are skipped; only resource objects yield a group URI.
			if (obj.isResource())
				subjectRGs.put(nodeTable.getAllocateNodeId(subjectNode), obj.asResource().getURI());
		}

		return subjectRGs;
	}

	private String getGraphRG(String graphName, Model model)
	{
		if (graphName == null)
		{
			throw new IllegalArgumentException("graphName must not be null");
		}

		if (model == null)
		{
			throw new IllegalArgumentException("model must not be null");
		}

		// The graph name is looked up as a subject in the model; access context wins over the
		// tracked-resource-set provider, and without either the default index group is used.
		Resource graph = model.createResource(graphName);

		if (graph.hasProperty(PROPERTY_ACCESS_CONTEXT))
		{
			return graph.getPropertyResourceValue(PROPERTY_ACCESS_CONTEXT).getURI();
		}

		if (graph.hasProperty(PROPERTY_TRS_PROVIDER))
		{
			return graph.getPropertyResourceValue(PROPERTY_TRS_PROVIDER).getURI();
		}

		return RGConstants.DEFAULT_INDEX_GROUP_ID;
	}

	private String getGraphGC(String graphName, Model model)
	{
		if (graphName == null)
		{
			throw new IllegalArgumentException("graphName must not be null");
		}

		if (model == null)
		{
			throw new IllegalArgumentException("model must not be null");
		}

		// Returns the metric configuration URI found with the graph name as subject, or null when
		// absent.
		Resource graph = model.createResource(graphName);

		if (graph.hasProperty(PROPERTY_METRIC_CONFIGURATION))
		{
			return graph.getPropertyResourceValue(PROPERTY_METRIC_CONFIGURATION).getURI();
		}

		return null;
	}

	private void updateNodeRGs(Map<NodeId, String> updatedNodeRGs, Set<NodeId> removedNodes)
	{
		// Updates are applied before removals, so an id in both would end up removed;
		// updateNamedModels keeps the two collections apart.
		for (Map.Entry<NodeId, String> entry : updatedNodeRGs.entrySet())
		{
			String currentRG = _nodeRGs.get(entry.getKey());
			if (currentRG != null && currentRG.equals(entry.getKey()))
				continue;
			_nodeRGs.put(entry.getKey(), entry.getValue());
			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Updated Graph RG nodeid={0} rg={1}",
						entry.getKey(), entry.getValue()));
			}
		}

		for (NodeId removedGraph : removedNodes)
		{
			_nodeRGs.remove(removedGraph);
			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Removed Graph RG nodeid={0}", removedGraph));
			}
		}
	}

	private void updateNodeGCs(Map<NodeId, String> updatedNodeRGs, Set<NodeId> removedNodes)
	{
		// Same merge as updateNodeRGs, applied to the configuration map.
		for (Map.Entry<NodeId, String> entry : updatedNodeRGs.entrySet())
		{
			String currentRG = _nodeGCs.get(entry.getKey());
			if (currentRG != null && currentRG.equals(entry.getKey()))
				continue;
			_nodeGCs.put(entry.getKey(), entry.getValue());
			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Updated Graph RG nodeid={0} rg={1}",
						entry.getKey(), entry.getValue()));
			}
		}

		for (NodeId removedGraph : removedNodes)
		{
			_nodeGCs.remove(removedGraph);
			if (_log.isDebugEnabled())
			{
				_log.debug(MessageFormat.format("Removed Graph RG nodeid={0}", removedGraph));
			}
		}
	}

	/**
	 * Create a model for the specified graph.
	 * 
	 * @return the created model
	 */
	private Model asModel(Graph g)
	{
		// A null graph yields null; otherwise the graph's statements are added to a model from
		// ModelUtil.createDefaultModel.
		if (g == null)
		{
			return null;
		}

		return ModelUtil.createDefaultModel().add(ModelFactory.createModelForGraph(g));
	}

	/**
	 * Create a URI node for the specified string.
	 * 
	 * @param name
	 *            the URI string
	 * @return the created URI node
	 */
	private Node asUriNode(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}

		return NodeFactory.createURI(name);
	}

	/**
	 * Create a blank node for the specified Anon Id.
	 * 
	 * @param anonId
	 *            the Anon Id
	 * @return the created Anon node
	 */
	private Node asAnonNode(AnonId anonId)
	{
		return NodeFactory.createAnon(anonId);
	}

	// ===================================================================
	// IDatasetProvider methods
	// ===================================================================

	/** {@inheritDoc} */
	@Override
	public void resetDatasetMetrics()
	{
		// Clears accumulated read and write stats; graph and query counters are not touched.
		fReadStatManager.clearStats();
		fWriteStatManager.clearStats();
	}

	/** {@inheritDoc} */
	@Override
	public DatasetMetrics getDatasetMetrics()
	{
		// Reading the count runs the collector's update, which may open a read transaction and
		// push a metric.
		long graphCount = _metricsCollector.get().getGraphCount();
		String version = getProviderVersion();
		String mode = SystemTDB.fileMode().toString();
		long fsSize = FileUtils.sizeOfDirectory(new File(this.fDirectory));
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
		// -1 marks the Lucene figures when no index exists.
		long luceneWriteTimeAvg = (getLuceneStat() == null) ? -1 : (long) getLuceneStat().getMean();
		long luceneWriteTimeStdDev = (getLuceneStat() == null) ? -1 : (long) getLuceneStat()
				.getStandardDeviation();

		long concurrentQueries;
		long maxConcurrentQueries;
		// Both counters are read under the lock so they form one consistent pair.
		synchronized (_concurrentQueriesLock)
		{
			concurrentQueries = this._concurrentQueries;
			maxConcurrentQueries = this._maxConcurrentQueries;
		}

		String canonicalPath = this.fDirectory;

		try
		{
			// Falls back to the configured path if canonicalization fails.
			canonicalPath = new File(this.fDirectory).getCanonicalPath();
		}
		catch (IOException e)
		{
			_log.error(e.getMessage(), e);
		}

		// Uses the last recorded transaction state, refreshed by the collector during
		// getGraphCount unless the provider is closed; a default state is used when none exists.
		TdbTxnState txnState = _lastKnownTxnState.get();

		if (txnState == null)
			txnState = new TdbTxnState();

		return new DatasetMetrics(canonicalPath, version, graphCount, fsSize, queryCount,
				queryFailureCount, queryWaitTimeAvg, queryWaitTimeStdDev, queryTimeAvg,
				queryTimeStdDev, readCount, readWaitTimeAvg, readWaitTimeStdDev, readTimeAvg,
				readTimeStdDev, writeCount, writeWaitTimeAvg, writeWaitTimeStdDev, writeTimeAvg,
				writeTimeStdDev, graphProcessingTimeAvg, graphProcessingTimeStdDev, tdbSyncTimeAvg,
				tdbSyncTimeStdDev, luceneWriteTimeAvg, luceneWriteTimeStdDev, txnState.activeReaders,
				txnState.activeWriters, txnState.finishedReaders, txnState.committedWriters,
				txnState.abortedWriters, txnState.pendingWritebacks,
				txnState.suspensionPending, txnState.suspensionCompletions,
				txnState.suspensionTimeouts, txnState.suspensionErrors, txnState.heapSuspensions,
				txnState.stackSuspensions, concurrentQueries, maxConcurrentQueries, mode);
	}

	/** {@inheritDoc} */
	@Override
	public DatasetMetrics atomicGetAndResetMetrics()
	{
		// Reads first, then clears the running stats.
		DatasetMetrics metrics = getDatasetMetrics();
		resetDatasetMetrics();

		return metrics;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isOpen()
	{
		return _isOpen.get();
	}

	/**
	 * Write the specified graph update metric.
	 * 
	 * @param metric
	 *            the metric to write
	 */
	private void writeGraphUpdateMetrics(GraphUpdateMetrics metric)
	{
		// Nothing is pushed without a metrics dispatcher.
		if (metric != null && fMetrics != null)
		{
			HealthMetric m = new HealthMetric(HealthMetricType.graphupdates, metric.toString(false),
					metric.getEndTime());
			fMetrics.push(m);
		}
	}

	/**
	 * Write the specified startup metric.
	 * 
	 * @param metric
	 *            the metric to write
	 */
	private void writeStartupMetric(StartupMetric metric)
	{
		if (metric != null && fMetrics != null)
		{
			HealthMetric m = new HealthMetric(HealthMetricType.diagnostic, metric.toString(false),
					metric.getEndTime());
			fMetrics.push(m);
		}
	}

	/**
	 * Write the specified suspension metric.
	 * 
	 * @param metric
	 *            the metric to write
	 */
	private void writeSuspensionMetric(SuspensionMetric metric)
	{
		if (metric != null && fMetrics != null)
		{
			HealthMetric m = new HealthMetric(HealthMetricType.suspension, metric.toString(false),
					metric.getTimeFinished());

			fMetrics.push(m);
		}
	}

	/**
	 * Returns the Lucene index builder, or {@code null} if Lucene is disabled.
	 */
	public ILuceneIndexBuilder getLuceneIndexBuilder()
	{
		return fLuceneIndexer;
	}

	/**
	 * Rebuilds the Lucene index from all named models in the dataset.
	 */
	public void reindexLucene(IMonitor monitor) throws DatasetProviderException
	{
		if (!this.fLuceneEnabled)
		{
			return;
		}

		// A write operation keeps other writers and backups out while every named graph is sent to
		// the index again.
		beginWriteOp();

		try
		{
			Dataset d = getThreadDataset();
			ILuceneIndexBuilder lucene = getLuceneIndexBuilder();

			long count = 0;
			// count feeds only the monitor message; e.g. after the third graph the message shows
			// 3.
			for (Iterator<String> names = d.listNames(); names.hasNext();)
			{
				final String name = names.next();
				final Model model = d.getNamedModel(name);

				if (model != null)
				{
					lucene.updateNamedModel(name, model);
				}

				if (monitor != null)
				{
					monitor.setMessage(MessageFormat.format(
							Messages.getServerString("Lucene20Handler.status"), ++count));
				}

			}
		}
		finally
		{
			try
			{
				// Commit runs even if the loop threw, and commitWriteOp also flushes the index;
				// endWriteOp then releases everything.
				commitWriteOp();
			}
			finally
			{
				endWriteOp();
				try
				{
					fWriteStatManager.commitUpdates();
				}
				catch (Throwable t)
				{
					if (_log.isDebugEnabled())
					{
						_log.debug(t);
					}
				}
			}
		}
	}

	/**
	 * Set the thread dataset for the readers/writers and verify that it was not
	 * set already.
	 * 
	 * @param ds
	 *            the dataset
	 */
	private void setThreadDataset(Dataset ds)
	{
		// A thread may have at most one begin without its end; a nested begin fails here and the
		// caller's partial acquisition is undone.
		if (_threadDataset.get() != null)
		{
			throw new IllegalStateException("Dataset already allocated for thread.");
		}

		_threadDataset.set(ds);
	}

	/**
	 * Clear the thread dataset for the readers/writers and verify that it was
	 * set previously.
	 */
	private void unsetThreadDataset()
	{
		if (_threadDataset.get() == null)
		{
			throw new IllegalStateException("Dataset has not been allocated for thread.");
		}

		// remove rather than set(null), so the thread's entry is dropped.
		_threadDataset.remove();
	}

	/**
	 * Get the thread dataset for the readers/writers and verify that it was set
	 * previously.
	 * 
	 * @return the thread dataset
	 */
	private Dataset getThreadDataset()
	{
		Dataset ds = _threadDataset.get();

		// Any use outside a begin/end pair fails here with IllegalStateException.
		if (ds == null)
		{
			throw new IllegalStateException("Dataset has not been allocated for thread.");
		}

		return ds;
	}

	/**
	 * Get the thread dataset graph for the readers/writers and verify that it
	 * was set previously.
	 * 
	 * @return the thread dataset graph
	 */
	private DatasetGraphTDB getThreadDatasetGraph()
	{
		return TDBInternal.getDatasetGraphTDB(getThreadDataset());
	}

	/**
	 * Acquire the lock used to ensure that the dataset is online.
	 * 
	 * @return the read/write lock
	 */
	private Lock getOnlineLock()
	{
		// Read side: any number of online operations share it.
		return _masterLock.readLock();
	}

	/**
	 * Acquire the lock used to ensure that the dataset is offline.
	 * 
	 * @return the read/write lock
	 */
	private Lock getOfflineLock()
	{
		// Write side: exclusive, so it waits until all online operations end.
		return _masterLock.writeLock();
	}

	/**
	 * Return the exclusive filesystem lock on the TDB location.
	 * 
	 * @return the location lock or null if it has not been initialized
	 */
	private LockFile getLocationLock()
	{
		return fLocationLock;
	}

	// ===================================================================
	// IProvider methods
	// ===================================================================

	/** {@inheritDoc} */
	@Override
	public String getProviderVersion()
	{
		String version = null;

		// use the system class loader while reading the TDB properties
		final ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
		try
		{
			Properties prop = new Properties();
			// The context class loader is switched while loading and restored in finally.
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
			InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(
					"org/apache/jena/tdb/tdb-properties.xml");

			// Falls back to this class's loader when the system loader lacks the file.
			if (is == null)
			{
				is = TdbDatasetProvider.class.getClassLoader().getResourceAsStream(
						"org/apache/jena/tdb/tdb-properties.xml");
			}
			// If neither loader has the file, loading fails, the error is logged and the result
			// reads "TDB null".
			prop.loadFromXML(is);
			version = prop.getProperty("org.apache.jena.tdb.version");
		}
		catch (Exception e)
		{
			_log.error(Messages.getServerString("TdbDatasetProvider.failGetVersion"), e);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(ctxClassloader);
		}

		return new StringBuilder().append("TDB").append(" ").append(version).toString();

	}

	/**
	 * Returns the running query execution time stats.
	 * 
	 * @return the running query execution time stats.
	 */
	private IReadableStat getQueryStat()
	{
		return fReadStatManager.getStat(RunningStatType.QUERY_TIME);
	}

	/**
	 * Returns the running query wait time stats.
	 * 
	 * @return the running query wait time stats.
	 */
	private IReadableStat getQueryWaitStat()
	{
		return fReadStatManager.getStat(RunningStatType.QUERY_WAIT);
	}

	/**
	 * Return the TDB read time stats.
	 * 
	 * @return the TDB read time stats
	 */
	private IReadableStat getReadStat()
	{
		return fReadStatManager.getStat(RunningStatType.READ_TIME);
	}

	/**
	 * Return the TDB read wait time stats.
	 * 
	 * @return the TDB read wait time stats
	 */
	private IReadableStat getReadWaitStat()
	{
		return fReadStatManager.getStat(RunningStatType.READ_WAIT);
	}

	/**
	 * Return the TDB write time stats.
	 * 
	 * @return the TDB write time stats
	 */
	private IReadableStat getWriteStat()
	{
		return fWriteStatManager.getStat(RunningStatType.WRITE_TIME);
	}

	/**
	 * Return the TDB write wait time stats.
	 * 
	 * @return the TDB write wait time stats
	 */
	private IReadableStat getWriteWaitStat()
	{
		return fWriteStatManager.getStat(RunningStatType.WRITE_WAIT);
	}

	/**
	 * Return the Lucene write time stats.
	 * 
	 * @return the Lucene write time stats
	 * @see ILuceneIndexBuilder#getWriteStat()
	 */
	private IReadableStat getLuceneStat()
	{
		// Null when Lucene is off; getDatasetMetrics then reports -1.
		return fLuceneEnabled ? fLuceneIndexer.getWriteStat() : null;
	}

	/**
	 * Return the TDB write synchronization time stats.
	 * 
	 * @return the TDB write synchronization time stats
	 */
	private IReadableStat getSyncStat()
	{
		return fWriteStatManager.getStat(RunningStatType.TDB_SYNC);
	}

	/**
	 * Return the TDB write graph processing time stats.
	 * 
	 * @return the TDB write graph processing time stats
	 */
	private IReadableStat getGraphStat()
	{
		return fWriteStatManager.getStat(RunningStatType.GRAPH_PROCESSING);
	}

	/**
	 * Finalize read metrics.
	 */
	public void finalizeReadMetrics()
	{
		fReadStatManager.commitUpdates();
	}

	/**
	 * Finalize write metrics.
	 */
	public void finalizeWriteMetrics()
	{
		fWriteStatManager.commitUpdates();
	}

	/**
	 * Start TDB dataset read transaction.
	 * 
	 * @throws DatasetProviderException
	 */
	public void beginReadOp() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("beginReadOp");
		}
		try
		{
			// Acquires in order: online lock, dataset, read transaction, thread binding, timer;
			// each nested catch undoes the steps already done, in reverse, and rethrows.
			beginOnlineOp();

			try
			{
				// A new Dataset over the shared location is made for each operation and closed in
				// endReadOp.
				final Dataset ds = TDBFactory.createDataset(this.fDirectory);
				try
				{
					ds.begin(ReadWrite.READ);
					try
					{
						setThreadDataset(ds);
						try
						{
							fReadStatManager.startStat(RunningStatType.READ_TIME);
						}
						catch (Throwable t)
						{
							_log.debug(t);
							try
							{
								unsetThreadDataset();
							}
							catch (Throwable t2)
							{
								_log.debug(t2);
							}
							throw t;
						}
					}
					catch (Throwable t)
					{
						try
						{
							ds.end();
						}
						catch (Throwable t2)
						{
							_log.debug(t2);
						}
						throw t;
					}
				}
				catch (Throwable t)
				{
					try
					{
						ds.close();
					}
					catch (Throwable t2)
					{
						_log.debug(t2);
					}
					throw t;
				}
			}
			catch (Throwable t)
			{
				try
				{
					endOnlineOp();
				}
				catch (Throwable t2)
				{
					_log.debug(t2);
				}
				throw t;
			}
		}
		catch (Throwable t)
		{
			// Every failure, including DatasetClosedException from beginOnlineOp, reaches the
			// caller wrapped in DatasetProviderException.
			throw new DatasetProviderException(
					Messages.getServerString("TdbDatasetProvider.errorStartingReadOp"), t);
		}
	}

	/**
	 * End TDB dataset read transaction.
	 */
	public void endReadOp()
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("endReadOp");
		}

		// Each release step has its own try, so a failure in one, or a missing begin, still lets
		// the later steps down to the online lock run.
		try
		{
			long elapsed = fReadStatManager.stopStat(RunningStatType.READ_TIME);

			if (_log.isTraceEnabled())
			{
				_log.trace(new StringBuilder().append("Read operation completed in ")
						.append(elapsed).append(" ms.").toString());
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			Dataset ds = getThreadDataset();
			try
			{
				ds.end();
			}
			catch (Throwable t)
			{
				_log.debug(t);
			}
			try
			{
				ds.close();
			}
			catch (Throwable t)
			{
				_log.debug(t);
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			unsetThreadDataset();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}

		try
		{
			endOnlineOp();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
	}

	/**
	 * Start TDB dataset read only transaction. This forces serialization with
	 * the write threads.
	 * 
	 * @throws DatasetProviderException
	 */
	public void beginReadOnlyOp() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("beginReadOnlyOp");
		}
		try
		{
			// The writer lock is taken before the online lock, the same order beginWriteOp uses;
			// the remaining steps match beginReadOp.
			_readOnlyLock.lock();
			try
			{
				beginOnlineOp();
				try
				{
					final Dataset ds = TDBFactory.createDataset(this.fDirectory);
					try
					{
						ds.begin(ReadWrite.READ);
						try
						{
							setThreadDataset(ds);
							try
							{
								fReadStatManager.startStat(RunningStatType.READ_TIME);
							}
							catch (Throwable t)
							{
								_log.debug(t);
								try
								{
									unsetThreadDataset();
								}
								catch (Throwable t2)
								{
									_log.debug(t2);
								}
								throw t;
							}
						}
						catch (Throwable t)
						{
							try
							{
								ds.end();
							}
							catch (Throwable t2)
							{
								_log.debug(t2);
							}
							throw t;
						}
					}
					catch (Throwable t)
					{
						try
						{
							ds.close();
						}
						catch (Throwable t2)
						{
							_log.debug(t2);
						}
						throw t;
					}
				}
				catch (Throwable t)
				{
					try
					{
						endOnlineOp();
					}
					catch (Throwable t2)
					{
						_log.debug(t2);
					}
					throw t;
				}
			}
			catch (Throwable t)
			{
				try
				{
					// If any later step failed, the writer lock is released last.
					_readOnlyLock.unlock();
				}
				catch (Throwable t2)
				{
					_log.debug(t2);
				}
				throw t;
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
			throw new DatasetProviderException(
					Messages.getServerString("TdbDatasetProvider.errorStartingReadOnlyOp"), t);
		}
	}

	/**
	 * End TDB dataset read only transaction.
	 */
	public void endReadOnlyOp()
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("endReadOnlyOp");
		}
		try
		{
			long elapsed = fReadStatManager.stopStat(RunningStatType.READ_TIME);

			if (_log.isTraceEnabled())
			{
				_log.trace(new StringBuilder().append("Read operation completed in ")
						.append(elapsed).append(" ms.").toString());
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			Dataset ds = getThreadDataset();
			try
			{
				ds.end();
			}
			catch (Throwable t)
			{
				_log.debug(t);
			}
			try
			{
				ds.close();
			}
			catch (Throwable t)
			{
				_log.debug(t);
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			unsetThreadDataset();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			_readOnlyLock.unlock();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			endOnlineOp();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
	}

	/**
	 * Start TDB dataset write transaction.
	 * 
	 * @throws DatasetProviderException
	 */
	public void beginWriteOp() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("beginWriteOp");
		}
		try
		{
			// WRITE_WAIT covers the wait for the writer lock, the online lock and the TDB write
			// transaction; it is stopped in finally whether or not they succeeded.
			fWriteStatManager.startStat(RunningStatType.WRITE_WAIT);
			// Only one writer or read-only operation holds this at a time, so writes are
			// serialized here before TDB's own writer handling.
			_readOnlyLock.lock();
			try
			{
				beginOnlineOp();
				try
				{
					final Dataset ds = TDBFactory.createDataset(this.fDirectory);
					try
					{
						ds.begin(ReadWrite.WRITE);
						try
						{
							setThreadDataset(ds);
							try
							{
								fWriteStatManager.startStat(RunningStatType.WRITE_TIME);
							}
							catch (Throwable t)
							{
								_log.debug(t);
								try
								{
									unsetThreadDataset();
								}
								catch (Throwable t2)
								{
									_log.debug(t2);
								}
								throw t;
							}
						}
						catch (Throwable t)
						{
							try
							{
								ds.end();
							}
							catch (Throwable t2)
							{
								_log.debug(t2);
							}
							throw t;
						}
					}
					catch (Throwable t)
					{
						try
						{
							ds.close();
						}
						catch (Throwable t2)
						{
							_log.debug(t2);
						}
						throw t;
					}
				}
				catch (Throwable t)
				{
					try
					{
						endOnlineOp();
					}
					catch (Throwable t2)
					{
						_log.debug(t2);
					}
					throw t;
				}
			}
			catch (Throwable t)
			{
				try
				{
					_readOnlyLock.unlock();
				}
				catch (Throwable t2)
				{
					_log.debug(t2);
				}
				throw t;
			}
			finally
			{
				try
				{
					long elapsed = fWriteStatManager.stopStat(RunningStatType.WRITE_WAIT);

					if (_log.isTraceEnabled())
					{
						_log.trace(new StringBuilder().append("Had to wait ").append(elapsed)
								.append(" ms to begin write operation.").toString());
					}
				}
				catch (Throwable t)
				{
					_log.debug(t);
				}
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
			throw new DatasetProviderException(
					Messages.getServerString("TdbDatasetProvider.errorStartingWriteOp"), t);
		}
	}

	/**
	 * Commit TDB dataset write transaction.
	 * 
	 * @throws DatasetProviderException
	 */
	public void commitWriteOp() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("commitWriteOp");
		}

		try
		{
			// TDB_SYNC times the TDB commit alone.
			fWriteStatManager.startStat(RunningStatType.TDB_SYNC);
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			getThreadDataset().commit();
		}
		catch (Throwable t)
		{
			_log.debug(t);
			throw new DatasetProviderException("commitWriteOp error", t);
		}
		finally
		{
			try
			{
				final long elapsed = fWriteStatManager.stopStat(RunningStatType.TDB_SYNC);

				if (_log.isTraceEnabled())
				{
					_log.trace(new StringBuilder().append("Committing write operation to TDB took ")
							.append(elapsed).append(" ms.").toString());
				}
			}
			catch (Throwable t)
			{
				_log.debug(t);
			}
		}

		// The index is flushed only after TDB has committed; a flush failure is reported as an
		// error although the TDB changes already stand.
		try
		{
			if (this.fLuceneEnabled)
			{
				getLuceneIndexBuilder().flush();
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
			throw new DatasetProviderException("commitWriteOp error", t);
		}
	}

	/**
	 * Abort TDB dataset write transaction.
	 * 
	 * @throws DatasetProviderException
	 */
	public void abortWriteOp() throws DatasetProviderException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("abortWriteOp");
		}

		try
		{
			// Aborts only when the thread's dataset reports an active transaction.
			if (getThreadDataset().isInTransaction())
			{
				getThreadDataset().abort();
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
			throw new DatasetProviderException("abortWriteOp error", t);
		}
	}

	/**
	 * End TDB dataset write transaction.
	 */
	public void endWriteOp()
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("endWriteOp");
		}
		// Releases in this order: stat, transaction end, dataset close, thread binding, online
		// lock, writer lock; each step is guarded so the later ones still run.
		try
		{
			long elapsed = fWriteStatManager.stopStat(RunningStatType.WRITE_TIME);

			if (_log.isTraceEnabled())
			{
				_log.trace(new StringBuilder().append("Write operation completed in ")
						.append(elapsed).append(" ms.").toString());
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
		try
		{
			getThreadDataset().end();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}

		try
		{
			getThreadDataset().close();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}

		try
		{
			unsetThreadDataset();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}

		try
		{
			endOnlineOp();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}

		try
		{
			_readOnlyLock.unlock();
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}

		try
		{
			// The check runs after both locks are released, because suspension needs the master
			// write lock, which a thread still holding the read lock cannot get.
			if (_stackSuspensionEnabled)
			{
				// enforce the pending writeback limit by checking
				// this value at the end of a writer and scheduling
				// a suspend operation (if none is pending)
				TdbTxnState txnState = getTxnState();
				// e.g. with a limit of 10, 12 pending writebacks and no suspension pending, this
				// writer thread performs the suspension before returning.
				if (txnState.pendingWritebacks >= _maxPendingWritebacks
						&& !_suspensionPending.get())
				{
					handleQueuedCommitLimitExceeded();
				}
			}
		}
		catch (Throwable t)
		{
			_log.debug(t);
		}
	}

	/**
	 * Acquire read lock needed to start an operation
	 * 
	 * @throws DatasetStateException
	 */
	public void beginOnlineOp() throws DatasetStateException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("beginOnlineOp");
		}

		// The open check happens after locking, so close, which clears the flag under the write
		// lock, cannot slip in between; on a closed dataset the lock is released before throwing.
		getOnlineLock().lock();

		if (!isOpen())
		{
			getOnlineLock().unlock();
			throw new DatasetClosedException();
		}
	}

	/**
	 * Release read lock for an operation.
	 */
	public void endOnlineOp()
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("endOnlineOp");
		}
		// Must be called by the thread that called beginOnlineOp, since read locks are owned per
		// thread.
		getOnlineLock().unlock();
	}

	/**
	 * Acquire write lock to allow the dataset to go offline.
	 */
	private void beginOfflineOp()
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("beginOfflineOp");
		}
		// Blocks until every online operation has ended; reentrant for a thread that already holds
		// it.
		getOfflineLock().lock();
	}

	/**
	 * Acquire write lock to allow the dataset to go offline.
	 * 
	 * @throws InterruptedException
	 */
	public boolean beginOfflineOp(long time, TimeUnit unit) throws InterruptedException
	{
		if (_log.isDebugEnabled())
		{
			_log.debug(MessageFormat.format("beginOfflineOp timeout={0}s", unit.toSeconds(time)));
		}
		// Returns false when the time runs out; with the fair lock, online operations that start
		// while it waits queue behind it.
		return getOfflineLock().tryLock(time, unit);
	}

	/**
	 * Release write lock to allow the dataset to go offline.
	 */
	public void endOfflineOp()
	{
		if (_log.isDebugEnabled())
		{
			_log.debug("endOfflineOp");
		}
		getOfflineLock().unlock();
	}

	/** {@inheritDoc} */
	@Override
	public void setFtsMaxClauses(int ftsMaxClauses)
	{
		// Changes Lucene's JVM-wide BooleanQuery clause limit.
		BooleanQuery.setMaxClauseCount(ftsMaxClauses);

	}

	/** {@inheritDoc} */
	@Override
	public void setMaxPendingWritebacks(int maxPendingWritebacks)
	{
		// Read at the end of each write when stack suspension is enabled.
		this._maxPendingWritebacks = maxPendingWritebacks;
	}

	/** {@inheritDoc} */
	@Override
	public void setSuspendTimeout(int suspendTimeout)
	{
		// Applies from the next suspension attempt.
		this._suspendTimeoutSeconds = suspendTimeout;
	}

	/** {@inheritDoc} */
	@Override
	public void setHeapUsageThreshold(float threshold)
	{
		this._heapUsageThreshold = threshold;

		// While closed or without a pool, the new value is only stored; it reaches the pool the
		// next time heap suspension is enabled.
		if (!isOpen() || this._memPool == null)
		{
			return;
		}

		DatasetUtil.setHeapUsageThreshold(_memPool, _heapUsageThreshold);
	}

	/** {@inheritDoc} */
	@Override
	public void setMetricsGraphCountPeriod(long metricsGraphCountPeriod)
	{
		this._metricsGraphCountPeriod = metricsGraphCountPeriod;

		// Restarts the timer with the new period; the old collector is closed first, pushing its
		// last metric, and the new one counts the graphs again.
		synchronized (_metricsTimerLock)
		{
			stopMetricTimer();
			startMetricTimer();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setRemoveTempProperties(boolean remove)
	{
		this._removeTempProperties = remove;
	}

	/** {@inheritDoc} */
	@Override
	public void setFilterInternalProperties(boolean filter)
	{
		this._filterInternalProperties = filter;
	}

	/** {@inheritDoc} */
	@Override
	public void setHeapSuspensionEnabled(boolean enabled)
	{
		// Enabling throws IllegalStateException when no tenured pool was found.
		if (enabled)
		{
			enableHeapSuspension();
		}
		else
		{
			disableHeapSuspension();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setStackSuspensionEnabled(boolean enabled)
	{
		// Checked in endWriteOp.
		_stackSuspensionEnabled = enabled;
	}

	/** {@inheritDoc} */
	@Override
	public void updateQueryConfig(IQueryConfig updatedConfig)
	{
		fQueryConfig = updatedConfig;
	}

	@Override
	public void registerListener(IDatasetListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("listener must not be null");
		}

		synchronized (listenersLock)
		{
			// A set, so registering the same listener twice has no further effect.
			listeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(IDatasetListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("listener must not be null");
		}

		synchronized (listenersLock)
		{
			listeners.remove(listener);
		}
	}

	@Override
	public IDataPartitionConfig getDataPartitionConfig()
	{
		return _dataPartitionConfig;
	}

	@Override
	public void removeTrsConfigurationData(String trsUrl)
	{
		// Ignored without a configuration provider or a URL.
		if (_configDataProvider != null && trsUrl != null)
			_configDataProvider.deleteTrsSelections(trsUrl);
	}
	
	@Override
	public void updateDataPartitionConfig(IDataPartitionConfig dataPartitionConfig)
	{
		// Later updates read their partition settings from this object.
		this._dataPartitionConfig = dataPartitionConfig;
	}
	
	private void notifyListeners(List<NamedModelUpdate> updates, Map<NamedModelPatch, String> unappliedPatches)
	{
		synchronized (listenersLock)
		{

			// For each update, every listener gets at most one call: patchRejected if the patch
			// was not applied, otherwise graphPatched, graphUpdated or graphDeleted by the
			// update's kind, checked in that order.
			for (NamedModelUpdate update : updates)
			{
				for (IDatasetListener listener : listeners)
				{
					if (unappliedPatches.containsKey(update))
						listener.patchRejected((NamedModelPatch)update, unappliedPatches.get(update));
					else if (update.isPatch())
						listener.graphPatched((NamedModelPatch) update);
					else if (update.hasModel())
						listener.graphUpdated(update.getName(), update.getModel());
					else if (update.isDelete())
						listener.graphDeleted(update.getName());
				}
			}
		}
	}

	private void discoverResourceGroups()
	{
		// Cleared on every open, so groups from an earlier open never survive, even when discovery
		// is off.
		_discoveredGroups.clear();

		if (_discoverGroups)
		{
			_log.debug("Discovering Resource Groups");

			Dataset ds = TDBFactory.createDataset(this.fDirectory);

			try
			{
				QueryExecution qexec = null;

				// Its own read transaction directly on TDB, not beginReadOp; open still holds the
				// offline lock here.
				ds.begin(ReadWrite.READ);

				try
				{
					QueryIteratorBase.lqeResumeThread(Thread.currentThread().getId());

					qexec = QueryExecutionFactory.create(RG_DISCOVERY_SPARQL, ds);
					ResultSet rs = qexec.execSelect();

					while (rs.hasNext())
					{
						QuerySolution sln = rs.nextSolution();
						Resource rg = sln.getResource("rg");

						// Only URI objects become groups, each a data-source group under the
						// default index group.
						if (rg.isURIResource())
						{
							String groupId = rg.getURI();

							_log.debug(new StringBuilder().append("Discovered Resource Group: ")
									.append(groupId).toString());
							_discoveredGroups.put(groupId, new BasicResourceGroup(groupId,
									RGConstants.DEFAULT_INDEX_GROUP_ID, null, null, null,
									ResourceGroupType.DATASOURCE));
						}
					}
				}
				catch (Throwable t)
				{
					// An error ends discovery early and keeps whatever groups were already found.
					_log.debug("Error discovering resource groups", t);
				}
				finally
				{
					if (qexec != null)
					{
						qexec.close();
					}

					// ensure that we always end our read txn

					ds.end();
				}
			}
			finally
			{
				// ensure that we always release ds resources

				ds.close();
			}
		}
	}
	
	private void initNodeRGs()
	{
		_log.debug("Discovering Node RGs");
		
		_nodeRGs.clear();
		
		Dataset ds = TDBFactory.createDataset(this.fDirectory);
		
		try
		{
			ds.begin(ReadWrite.READ);

			try
			{
				final NodeTupleTable nodeTupleTable = TDBInternal.getDatasetGraphTDB(ds).getQuadTable().getNodeTupleTable();
				NodeTable nodeTable = nodeTupleTable.getNodeTable();
				
				// build node to resourceGroup map
				NodeId accessContextPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI(TdbDatasetProvider.PROPERTY_ACCESS_CONTEXT.getURI()));
				
				// Access-context values go in first; findNodeProperties keeps the first value per
				// id, so they win over the provider values added next, the same precedence
				// getGraphRG uses.
				findGraphRGs(accessContextPropertyId, nodeTupleTable, _nodeRGs);
												
				NodeId trsProviderPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI(TdbDatasetProvider.PROPERTY_TRS_PROVIDER.getURI()));
												
				findGraphRGs(trsProviderPropertyId, nodeTupleTable, _nodeRGs);
				
				NodeId subjectAccessContextPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI("http://galbenia.net/ns/lqe#subjectAccessContext"));
				
				// Position 1 keys these entries by subject id, in the same map as the graph ids.
				findSubjectRGs(subjectAccessContextPropertyId, nodeTupleTable, _nodeRGs);
				
			}
			catch (Throwable t)
			{
				// A failure leaves the map with whatever was read before it.
				_log.debug("Error discovering resource groups", t);
			}
			finally
			{
				// ensure that we always end our read txn

				ds.end();
			}
		}
		finally
		{
			// ensure that we always release ds resources

			ds.close();
		}
	}

	private void initNodeGCs()
	{
		_log.debug("Discovering Node GCs");

		_nodeGCs.clear();

		Dataset ds = TDBFactory.createDataset(this.fDirectory);

		try
		{
			ds.begin(ReadWrite.READ);

			try
			{
				final NodeTupleTable nodeTupleTable = TDBInternal.getDatasetGraphTDB(ds).getQuadTable().getNodeTupleTable();
				NodeTable nodeTable = nodeTupleTable.getNodeTable();

				// build node to metric config map
				NodeId metricGCPropertyId = nodeTable.getNodeIdForNode(NodeFactory.createURI(TdbDatasetProvider.PROPERTY_METRIC_CONFIGURATION.getURI()));
				// Position 0 keys the configuration URIs by graph id.
				findNodeProperties(metricGCPropertyId, nodeTupleTable, _nodeGCs, 0);
								
				_log.debug("Finished building Graph RG Map");
			}
			catch (Throwable t)
			{
				_log.debug("Error discovering resource groups", t);
			}
			finally
			{
				// ensure that we always end our read txn

				ds.end();
			}
		}
		finally
		{
			// ensure that we always release ds resources

			ds.close();
		}
	}

	private void findGraphRGs(NodeId pNodeId, NodeTupleTable nodeTupleTable, Map<NodeId, String> graphRGs)
	{
		findNodeProperties(pNodeId, nodeTupleTable, graphRGs, 0);
	}
	
	private void findNodeProperties(NodeId pNodeId, NodeTupleTable nodeTupleTable, Map<NodeId, String> nodeValues, int pos)
	{
		_log.debug("Building Graph RG Map");
		
		// A predicate never stored has no node id, and then nothing is scanned.
		if (!NodeId.NodeDoesNotExist.equals(pNodeId))
		{								
			// Tuples are graph, subject, predicate, object; only the predicate is fixed, so this
			// scans every quad that uses it.
			Iterator<Tuple<NodeId>> quads = nodeTupleTable.find(new NodeId[] { NodeId.NodeIdAny, NodeId.NodeIdAny, pNodeId, NodeId.NodeIdAny });
			
			while (quads.hasNext())
			{
				Tuple<NodeId> quad = quads.next();
				// pos picks the key: 0 for the graph, 1 for the subject; e.g. tuple (7, 9, p, 12)
				// with pos 0 maps id 7 to the node of id 12 if that node is a URI.
				NodeId graphId = quad.get(pos);
				
				// The first value found for an id is kept; later quads for the same id are
				// ignored.
				if (quad.size() == 4 && !nodeValues.containsKey(graphId))
				{
					Node value = nodeTupleTable.getNodeTable().getNodeForNodeId(quad.get(3));
					
					if (value.isURI())
					{
						nodeValues.put(graphId, value.getURI());
						if (_log.isDebugEnabled())
						{
							_log.debug(MessageFormat.format("Discovered Graph RG nodeid={0} rg={1}", graphId, value.getURI()));
						}
					}
				}
			}
		}
		
		_log.debug("Finished building Graph RG Map");
	}

	private void findSubjectRGs(NodeId pNodeId, NodeTupleTable nodeTupleTable, Map<NodeId, String> graphRGs)
	{
		findNodeProperties(pNodeId, nodeTupleTable, graphRGs, 1);
	}

	@Override
	public IConfigurationDataProvider getConfigDataProvider() 
	{
		return this._configDataProvider;
	}
}
