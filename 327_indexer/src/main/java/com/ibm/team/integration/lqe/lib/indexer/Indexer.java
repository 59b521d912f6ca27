package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * Top level application controller for the resource watching.
 * The {@link IDataSources} defines all aspects of this system and backward interaction through the IDataSources construct
 * occur where necessary.
 *
 */
public class Indexer implements IIndexer, Runnable {

	static final AtomicInteger _id = new AtomicInteger(0);

	// Static objects
	private static final Log _logger = LogFactory.getLog(Indexer.class);

	// Global object for indexer operations
	private IDataSources _dataSources;
	private IDatasetProvider _datasetProvider;
	private HttpClient _httpClient;
	private Map<String, IHttpContextFactory> _httpContextFactoryMap;
	private IIndexerConfig _config;
	private IMetrics _metrics;
	private IErrorIdProvider _errorIdProvider;

	/**
	 * single thread executor to cause the execution of the run() method 
	 * of this object at regular intervals
	 */
	private ScheduledThreadPoolExecutor _executor;

	/**
	 * Lifecycle: shutdown() sets _isTerminating only. Once every agent is paused or shut down,
	 * run() sets _shutdown and then clears _isTerminating. start() clears _shutdown again.
	 */
	private final AtomicBoolean _shutdown = new AtomicBoolean(false);

	private final AtomicBoolean _isTerminating = new AtomicBoolean(false);

	/**
	 * Review interval length in seconds for {@link #run()}
	 */
	private static final long REVIEW_INTERVAL = 1;

	/**
	 * Create a new Indexer that is responsible for indexing Tracked Resources
	 * into the LDE.
	 * For execution, use start()
	 *
	 * @param dataSources - The data sources to be reviewed
	 * @param datasetProvider - Dataset Provider to be passed down to IndexingAgent tasks
	 * @param httpClient - client to use to fetch the data for all indexing and filtering operations  
	 * @param httpContextFactoryMap - indicates the type of authentication that the indexer will use to fetch the data
	 * @param config - configuration for this this indexer
	 * @param metrics - handle to IMetrics for Indexer
	 * @param errorIdProvider
	 */
	public Indexer(IDataSources dataSources, IDatasetProvider datasetProvider, HttpClient httpClient, Map<String, IHttpContextFactory> httpContextFactoryMap,
			IIndexerConfig config, IMetrics metrics, IErrorIdProvider errorIdProvider) {
		if (dataSources == null) {
			throw new IllegalArgumentException("Argument dataSources must not be null"); //$NON-NLS-1$
		}
		if (datasetProvider == null) {
			throw new IllegalArgumentException("Argument provider must not be null"); //$NON-NLS-1$
		}
		if (httpClient == null) {
			throw new IllegalArgumentException("Argument httpClient must not be null"); //$NON-NLS-1$
		}
		if (httpContextFactoryMap == null) {
			throw new IllegalArgumentException("Argument httpContextFactoryMap must not be null"); //$NON-NLS-1$
		}
		if (config == null) {
			throw new IllegalArgumentException("Argument config must not be null"); //$NON-NLS-1$
		}
		if (errorIdProvider == null) {
			throw new IllegalArgumentException("Argument errorIdProvider must not be null"); //$NON-NLS-1$
		}

		_dataSources = dataSources;
		_datasetProvider = datasetProvider;
		_httpClient = httpClient;
		_httpContextFactoryMap = httpContextFactoryMap;
		_config = config;
		_metrics = metrics;
		_errorIdProvider = errorIdProvider;

		_logger.debug("Initialized lifecycle data indexer"); //$NON-NLS-1$
	}

	/**
	 * Starts the indexer and schedules the periodic execution of {@link #run()} 
	 */
	public synchronized void start() throws IllegalStateException {
		// _executor is null until the first start. Starting is refused only while terminating and
		// the executor is still running, so an indexer shut down by shutdownNow can restart.
		if(isTerminating() && !_executor.isShutdown()) {
			/*
			 * Indexer cannot be started while terminating as this causes
			 * shutdown to be blocked.
			 */
			throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.invalidOperation")); //$NON-NLS-1$
		}

		_executor = ThreadUtil.createScheduledThreadPoolExecutor(Indexer.class.getSimpleName(), 1);
		// Drops a delayed run still queued when the executor shuts down, so no review happens
		// after shutdown.
		_executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		// First review immediately, then every second. A fixed-rate task never overlaps itself,
		// and the pool has one thread, which keeps run() single-threaded. run() catches Throwable,
		// so one failing tick does not cancel later ones.
		_executor.scheduleAtFixedRate(this, 0, REVIEW_INTERVAL, TimeUnit.SECONDS);

		// Cleared only after scheduling, so a restart after shutdown leaves the indexer reporting
		// running.
		_shutdown.compareAndSet(true, false);
		_logger.info(Messages.getServerString("Indexer.start")); //$NON-NLS-1$
	}

	/**
	 * Stops the execution of the indexer agents by finishing any outstanding tasks create
	 * by their runnables.
	 */
	@Override
	public synchronized void shutdownNow() {
		// Also proceeds after run() has already shut down, if paused agents remain. Termination
		// keeps paused agents in _agents, and this call is what shuts them down.
		if (!isShutdown() || this.hasPausedActivity())
		{
			_executor.shutdown();
			this.shutdownAgents();
			_shutdown.compareAndSet(false, true);
			_logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
		}
	}
		
	@Override
	public synchronized boolean hasPausedActivity() {
		for (IIndexingAgent agent : _agents.values()) {
			if (agent.isPaused() && !agent.isShutdown()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only raises the flag. Agents are asked to complete, and the indexer stops, on later run()
	 * ticks.
	 */
	public synchronized void shutdown() {
		_isTerminating.compareAndSet(false, true);
		_logger.info(Messages.getServerString("Indexer.shutdown.requested")); //$NON-NLS-1$
	}

	public boolean isShutdown() {
		return _shutdown.get();
	}

	public boolean isTerminating() {
		return _isTerminating.get();
	}

	@Override
	public synchronized void pause(String trsSourceUrl) throws IllegalStateException {
		if (isTerminating()) {
			// Indexer is in the process of completely shutting down. Throw
			// exception
			throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.invalidPauseOperation")); //$NON-NLS-1$
		} else if(isShutdown()) {
			throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
		}

		// A URL with no agent is ignored without error.
		if (_agents.containsKey(trsSourceUrl)) {
			IIndexingAgent agent = _agents.get(trsSourceUrl);
			agent.pause();
		}
	}

	@Override
	public boolean isPaused(String trsSourceUrl) {
		// Not synchronized and does not refuse while terminating; answers until run() sets
		// _shutdown. Unknown URL gives false.
		if(isShutdown()) {
			throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
		}
		
		if (_agents.containsKey(trsSourceUrl)) {
			IIndexingAgent agent = _agents.get(trsSourceUrl);
			return agent.isPaused();
		}
		return false;
	}
	
	
	@Override
	public synchronized void resume(String trsSourceUrl) throws IllegalStateException {

		if (isTerminating()) {
			// Indexer is in the process of completely shutting down. Throw
			// exception
			throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.invalidResumeOperation")); //$NON-NLS-1$
		} else if(isShutdown()) {
			throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
		}

		// Looked up by the same key as pause, the TRS URL used in _agents.
		if (_agents.containsKey(trsSourceUrl)) {
			IIndexingAgent agent = _agents.get(trsSourceUrl);
			agent.resume();
		}
	}

	/**
	 * Keyed by the TRS URL from getTrsDescriptions. Written by the executor thread and read by
	 * synchronized API methods on other threads. Entries for shut-down agents stay until removal
	 * or termination.
	 */
	ConcurrentHashMap<String, IIndexingAgent> _agents = new ConcurrentHashMap<String, IIndexingAgent>();

	/**
	 * This method is called in order to inspect the given Indexing Agent for any work that could
	 * be done: for example the generation of deletion or indexing tasks.
	 *
	 * Assumes only one thread is executing run() at a time.
	 */
	public void run() {

		// Guards ticks that still run after _shutdown is set.
		if (isShutdown()) {
			return;
		}

		List<String> removals = null;

		try {
			// Get the descriptions and data source states
			// Do not call this more than once each as it is SLOW
            Map<String, ? extends ITrsDescription> trsDescMap = _dataSources.getTrsDescriptions();
            // A new description may have no entry here yet; that case is handled below.
            Map<String, ? extends ITrsState> trsStateMap = _dataSources.getTrsStates();
                
            for (String trsUrl : trsDescMap.keySet()) {

            	ITrsDescription trsDescription = trsDescMap.get(trsUrl);
            	ITrsState trsState = trsStateMap.get(trsUrl);
            	
            	/**
            	 * Manage the data source review cycle 
            	 */
            	 if(trsState == null)
            	 {
            		// Without an HTTP context factory for the URL, no state or agent is created;
            		// the TRS is tried again each tick until one is registered.
            		if(!_httpContextFactoryMap.containsKey(trsUrl)){
            		  // there is no authentication registered for this url so do not react to incoming descriptions to 
            	      // ensure that changes are not lost.
            		  continue;
            		}
            		
            		/*
            		 * A state may not yet exist for the associated TRS Description in the event of a removed operation or
            		 * an add operation.  Here were fine when state is null if the pending operation is REMOVE, but not otherwise
            		 */
            		IOperation op = trsDescription.getRequestedOperation();
            		if(op != null && op.getType() == IOperation.OpType.REMOVE)
            		{
            		  // We will not be to create an ITrsState here as it would not be sensible
            		  // to create a null state as a place holder.  We are relying on the presence
            		  // of a the state in the DataSettings map for certain management actions to be
            		  // taken during the dataSource REMOVE operation.
            		  continue;
            		}
            		
            		// This is a normal state creation process
            		trsState = _dataSources.createTrsState(trsUrl);
            	 }
            	 
                IIndexingAgent agent = null;
                
				if (!_agents.containsKey(trsUrl)) {
					/*
					 * need to create the indexing agent
					 */
					
					// Create a mechanism to cache HttpContextFactory
					IHttpContextFactoryProvider httpContextFactoryProvider = new HttpContextFactoryProvider(_httpContextFactoryMap, trsDescription.getUrl());
					
					agent = new IndexingAgent(trsDescription, trsState,
							_datasetProvider, _httpClient, httpContextFactoryProvider, 
							_config, _metrics, _errorIdProvider);

					_agents.put(trsUrl, agent);
				} else {
					agent = _agents.get(trsUrl);
				}

				// A shut-down agent stays in the map and is skipped, so it is not recreated for
				// the same URL while its entry remains.
				if(agent == null || agent.isShutdown()) {
					continue;
				}

				try {

					/*
					 * Now we have the data source description, the states and the agent so we
					 * can tell the indexing agent to do its work
					 */
					if(isRemovable(trsState)) {
						// Data source and agent removal wait until the loop over descriptions has
						// finished.
						if(removals == null) removals = new ArrayList<String>();
						agent.shutdown();
						removals.add(trsUrl);
					} else if (_isTerminating.get()) {
						if (!agent.isPaused()) {
							if (!agent.isCompleted()) {
								agent.requestCompletion();
								agent.review(trsDescription); // Brute force a review to make sure we catch any pending indexer agent update tasks.
							} else {
								agent.shutdown();
							}
						}
					} else {
					  agent.review(trsDescription);
					}

				} catch (Throwable th) {
					// A failure to record must not hide the review error; the original is logged
					// below either way.
					try {
						trsState.recordError(
								ITrsState.ErrorType.NONMEMBER_INDEXING,
								th,
								null,
								null);
					} catch (Throwable e1) {
						// just log the original throwable when unable to record
					}
					_logger.error(MessageFormat.format(Messages.getServerString("Indexer.error.review.datasourceState"), "Lifecycle Query Engine", trsDescription.getUrl()), th); //$NON-NLS-1$
				}
			}

			if(removals != null) {
				for(String removalUrl: removals) {
					_dataSources.remove(removalUrl);
					if(_agents.containsKey(removalUrl)) {
						_agents.remove(removalUrl);
					}
					_logger.info(MessageFormat.format("Removed datasource {0}", removalUrl));
				}
			}

			/*
			 * If we are being asked to shutdown, and the agents are in a paused or shutdown state, remove the
			 * non-paused agents from the agent map and shutdown the indexer
			 */
			if (_isTerminating.get()) {
				// Termination finishes only when every agent is paused or shut down; otherwise
				// this check repeats on the next tick.
				boolean doneTerminating = true;
				Iterator<IIndexingAgent> iter = _agents.values().iterator();
				while(iter.hasNext()) {
					IIndexingAgent agent = iter.next();
					if(!agent.isShutdown() && !agent.isPaused()) {
						doneTerminating = false;
						break;
					}
				}

				if (doneTerminating) {
					// Remove the agents that are not paused; paused agents are kept.
					for(Map.Entry<String, IIndexingAgent> entry: _agents.entrySet()) {
						if(!entry.getValue().isPaused()) {
							_agents.remove(entry.getKey());
						}
					}

					// Shutdown the executor
					_executor.shutdown();

					// Order matters: _shutdown is set before _isTerminating is cleared. pause and
					// resume check terminating then shutdown, so they never see both false during
					// the switch.
					_shutdown.compareAndSet(false, true);
					_isTerminating.compareAndSet(true, false);
					_logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
				}
			}

		} catch (IOException e) {
			// Only the message is logged at error level; the exception itself appears at debug
			// level.
			_logger.error(Messages.getServerString("Indexer.io")); //$NON-NLS-1$
			_logger.debug(e);
		} catch (Throwable e) {
			_logger.error(Messages.getServerString("Indexer.fatal"), e); //$NON-NLS-1$
		}
	}

	/**
	 * True only for a REMOVE whose status is COMPLETED; any other status, or no operation, keeps
	 * the data source.
	 */
	private boolean isRemovable(ITrsState trsState) {
		IOperationStatus latestOp = trsState.getLatestOperation();
		if(latestOp != null && (latestOp.getType() == IOperation.OpType.REMOVE) && (latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED)) {
			return true;
		}
		return false;
	}

	/**
	 * Agents stay in _agents after this, which lets hasPausedActivity still see them.
	 */
	private void shutdownAgents() {
		for(IIndexingAgent agent: _agents.values()) {
			agent.shutdown();
		}
	}

	/**
	 * Reads the map on every call rather than holding the factory, so a factory registered or
	 * replaced later for the same key is used.
	 */
	private static class HttpContextFactoryProvider implements IHttpContextFactoryProvider {
		private final Map<String, IHttpContextFactory> httpContextFactoryMap;
		private final String key;
		
		public HttpContextFactoryProvider(Map<String, IHttpContextFactory> httpContextFactoryMap, String key) {
			this.httpContextFactoryMap = httpContextFactoryMap;
			this.key = key;
		}
		
		@Override
		public IHttpContextFactory getHttpContextFactory() {
			return httpContextFactoryMap.get(key);
		}
	}

	@Override
	public void setBatchSize(int size) {
		// These setters write through to the shared config; nothing here restarts or notifies
		// existing agents.
		_config.setBatchSize(size);
	}

	@Override
	public void setBatchDescriptorQueueSize(int size) {
		_config.setBatchDescriptorQueueSize(size);
	}
	
	@Override
	public void setDeletionTaskQueryLimit(int limit) {
		_config.setDeletionTaskQueryLimit(limit);
	}
	
	@Override
	public void setFetcherTaskQueueSize(int size) {
		_config.setFetcherTaskQueueSize(size);
	}

	@Override
	public void setNamedGraphUpdateQueueSize(int size) {
		_config.setNamedGraphUpdateQueueSize(size);
	}

	@Override
	public void setUseDynamicThreadCount(boolean useDynamicThreadCount) {
		_config.setUseDynamicThreadCount(useDynamicThreadCount);
	}
	
	@Override
	public void setUseFetcherStrictSyntax(boolean useFetcherStrictSyntax) {
		_config.setUseFetcherStrictSyntax(useFetcherStrictSyntax);
	}
	
	@Override
	public void setBatchesBetweenStatusWrites(int batchesBetweenStatusWrites) {
		_config.setBatchesBetweenStatusWrites(batchesBetweenStatusWrites);
	}
}
