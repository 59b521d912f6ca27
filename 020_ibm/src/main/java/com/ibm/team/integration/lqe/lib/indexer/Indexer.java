package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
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
 * Determines how to index lifecycle data source content based on the state of lifecycle data and will create/delete
 * indexing agents as appropriate.
 */
public class Indexer implements IIndexer, Runnable {
    static final AtomicInteger _id = new AtomicInteger(0);

    private static final Log _logger = LogFactory.getLog(Indexer.class);

    /**
     * Period, in seconds, between review passes. start() schedules run() at this fixed rate with
     * no initial delay.
     */
    private static final long REVIEW_INTERVAL = 1;

    private final IDataSources _dataSources;

    private final Map<String, IDatasetProvider> _datasetProviders;

    private final HttpClient _httpClient;

    private final Map<String, IHttpContextFactory> _httpContextFactoryMap;

    private final IIndexerConfig _config;

    private final IDispatcher<HealthMetric> _metrics;

    private final IErrorIdProvider _errorIdProvider;

    private ScheduledThreadPoolExecutor _executor;

    private final AtomicBoolean _shutdown = new AtomicBoolean(false);

    private final AtomicBoolean _isTerminating = new AtomicBoolean(false);

    /**
     * Agents keyed by TRS URL. Only run() adds entries. They are removed when their data source is
     * removed, or at the end of graceful termination, which keeps paused agents.
     */
    ConcurrentHashMap<String, IIndexingAgent> _agents = new ConcurrentHashMap<String, IIndexingAgent>();

    /**
     * @param dataSources
     *            Handle to active data sources
     * @param datasetProviders
     *            Graph provider (there can be more than one) (may not be null)
     * @param httpClient
     *            Client for fetching data from TRS feed URLs (may not be null)
     * @param httpContextFactoryMap
     *            HttpClient context factories which can be used to acquire an HttpClient context with authenticated
     *            connections ; may not be null
     * @param config
     *            provides configuration settings for the indexer and its agents
     * @param metrics
     *            Receives health metrics from the indexing agents
     * 
     * @param errorIdProvider
     *            Generator for error type ids.
     */
    public Indexer(final IDataSources dataSources, final Map<String, IDatasetProvider> datasetProviders,
            final HttpClient httpClient, final Map<String, IHttpContextFactory> httpContextFactoryMap,
            final IIndexerConfig config, IDispatcher<HealthMetric> metrics, IErrorIdProvider errorIdProvider) {

        // metrics is the only argument not checked for null. It is passed unchanged to every new
        // agent.
        if (dataSources == null) {
            throw new IllegalArgumentException("Argument dataSources must not be null"); //$NON-NLS-1$
        }

        if (datasetProviders == null) {
            throw new IllegalArgumentException("Argument datasetProviders must not be null"); //$NON-NLS-1$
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
        // The provider map is kept by reference. addTarget and removeTarget change it, and run()
        // passes it to each new agent.
        _datasetProviders = datasetProviders;
        _httpClient = httpClient;
        _httpContextFactoryMap = httpContextFactoryMap;
        _config = config;
        _metrics = metrics;

        _errorIdProvider = errorIdProvider;

        _logger.debug("Initialized lifecycle data indexer"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void start() throws IllegalStateException {
        // Once a graceful shutdown has been requested, start is refused while the executor is
        // still running.
        if (isTerminating() && !_executor.isShutdown()) {
            throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.invalidOperation")); //$NON-NLS-1$
        }

        // Each start replaces any earlier executor with a new single-thread one, so reviews can
        // begin again after a shutdown.
        _executor = ThreadUtil.createScheduledThreadPoolExecutor(Indexer.class.getSimpleName(), 1);
        // Scheduled passes still waiting are dropped once the executor is shut down, so no review
        // starts after shutdown.
        _executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        _executor.scheduleAtFixedRate(this, 0, REVIEW_INTERVAL, TimeUnit.SECONDS);

        // Cleared after scheduling. run() needs this object's lock, so the first pass only runs
        // after start() returns and sees the flag cleared.
        _shutdown.compareAndSet(true, false);

        _logger.info(Messages.getServerString("Indexer.start")); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void shutdown() {
        // A shut-down indexer is shut down again only while some agent is paused but not shut
        // down. This stops the paused agents that graceful termination keeps.
        if (isShutdown()) {
            if (!hasPausedActivity()) {
                return;
            }
        }

        _executor.shutdown();

        shutdownAgents();

        _shutdown.compareAndSet(false, true);

        _logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean hasPausedActivity() {
        for (final IIndexingAgent agent : _agents.values()) {
            if (agent.isPaused() && !agent.isShutdown()) {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void shutdownGracefully() {
        // Only sets the flag. Later run() passes complete the agents and finish the shutdown.
        _isTerminating.compareAndSet(false, true);

        _logger.info(Messages.getServerString("Indexer.shutdown.requested")); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShutdown() {
        return _shutdown.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTerminating() {
        return _isTerminating.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void pause(String trsUrl) throws IllegalStateException {
        if (isTerminating()) {
            throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.invalidPauseOperation")); //$NON-NLS-1$
        }

        if (isShutdown()) {
            throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
        }

        // An unknown TRS URL is ignored.
        if (_agents.containsKey(trsUrl)) {
            final IIndexingAgent agent = _agents.get(trsUrl);
            agent.pause();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#isPaused(java.lang.String)
     */
    @Override
    public boolean isPaused(String trsUrl) {
        // Unlike pause and resume, this is allowed while terminating. It throws only after
        // shutdown and returns false for an unknown TRS URL.
        if (isShutdown()) {
            throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
        }

        if (_agents.containsKey(trsUrl)) {
            final IIndexingAgent agent = _agents.get(trsUrl);
            return agent.isPaused();
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void resume(String trsUrl) throws IllegalStateException {
        if (isTerminating()) {
            throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.invalidResumeOperation")); //$NON-NLS-1$
        }

        if (isShutdown()) {
            throw new IllegalStateException(Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
        }

        if (_agents.containsKey(trsUrl)) {
            final IIndexingAgent agent = _agents.get(trsUrl);
            agent.resume();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addTarget(String id, IDatasetProvider target) {
        // The provider goes into the shared map, which is used for agents created later, and to
        // every existing agent.
        _datasetProviders.put(id, target);

        for (final IIndexingAgent agent : _agents.values()) {
            agent.addTarget(id, target);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void removeTarget(String id) {
        _datasetProviders.remove(id);

        for (final IIndexingAgent agent : _agents.values()) {
            agent.removeTarget(id);
        }
    }

    /**
     * Review and remove shutdown agents, create new agents as necessary and queue appropriate work.
     */
    @Override
    public synchronized void run() {
        if (isShutdown()) {
            return;
        }

        // Check that all datasets are open
        for (final IDatasetProvider dp : _datasetProviders.values()) {
            // If any provider fails to open, the whole pass is abandoned and retried at the next
            // review one second later.
            if (!dp.isOpen()) {
                try {
                    dp.open();
                } catch (final DatasetProviderException e) {
                    _logger.error(
                            MessageFormat.format(Messages.getServerString("Indexer.ds"), dp.getDataPartitionConfig() //$NON-NLS-1$
                                    .getName()), e.getCause());
                    return;
                }
            }
        }

        // URLs to drop are collected and removed only after the loop over the descriptions.
        List<String> removals = new ArrayList<String>();

        try {
            final Map<String, ? extends ITrsDescription> trsDescMap = _dataSources.getTrsDescriptions();

            final Map<String, ? extends ITrsState> trsStateMap = _dataSources.getTrsStates();

            for (final String trsUrl : trsDescMap.keySet()) {
                final ITrsDescription trsDescription = trsDescMap.get(trsUrl);

                ITrsState trsState = trsStateMap.get(trsUrl);

                // No stored state yet. A requested removal is recorded without creating state;
                // otherwise state is created so an agent can be built.
                if (trsState == null) {
                    // Without an HTTP context factory for this data source there is nothing to process
                    if (!_httpContextFactoryMap.containsKey(trsUrl)) {
                        continue;
                    }

                    // If the operation is a removal, using the trs description
                    // should suffice
                    IOperation op = trsDescription.getRequestedOperation();
                    if (op != null && op.getType() == IOperation.OpType.REMOVE) {
                        if (op != null && op.getType() == IOperation.OpType.REMOVE) {
                            removals.add(trsUrl);
                        }
                        continue;
                    } else {
                        trsState = _dataSources.createTrsState(trsUrl);
                    }
                }

                IIndexingAgent agent = null;

                // One agent per TRS URL. Counts are refreshed before the state is given to a new
                // agent.
                if (!_agents.containsKey(trsUrl)) {
                    trsState.refreshCounts();

                    // The provider reads the factory map on each call, keyed by the description's
                    // URL, so a factory replaced in the map later reaches the agent.
                    final IHttpContextFactoryProvider httpContextFactoryProvider = new HttpContextFactoryProvider(
                            _httpContextFactoryMap, trsDescription.getUrl());

                    agent = new IndexingAgent(trsDescription, trsState, _datasetProviders, _httpClient,
                            httpContextFactoryProvider, _config, _metrics, _errorIdProvider);
                    _agents.put(trsUrl, agent);
                } else {
                    agent = _agents.get(trsUrl);
                }

                // Shut-down agents stay in the map and are skipped, so no new agent is made for
                // that URL until its entry is removed.
                if (agent != null && !agent.isShutdown()) {
                    try {
                        // Is this data source removable? If so, shutdown the
                        // agent and continue onto the next data source
                        if (isRemovable(trsState)) {
                            agent.shutdown();
                            removals.add(trsUrl);
                            continue;
                        }

                        // If we are about to terminate the service
                        // gracefully then we just want to ensure
                        // that the in-flight work gets done and then
                        // shutdown any agents that have completed
                        if (_isTerminating.get()) {
                            // Paused agents are left alone during termination. They get no
                            // completion request and do not hold up the end of termination.
                            if (!agent.isPaused()) {
                                if (!agent.isCompleted()) {
                                    // If the agent hasn't yet
                                    // received a completion
                                    // request, fire one off
                                    agent.requestCompletion();
                                    agent.review(trsDescription);
                                } else { // If the agent has received
                                         // a completion request and
                                         // is completed, shutdown
                                         // the agent
                                    agent.shutdown();
                                }

                            }
                        } else { // We're operating normally, not
                                 // terminating the indexer service.
                                 // Review the state normally.

                            agent.review(trsDescription);
                        }

                    } catch (Throwable th) {
                        // We were unable to do even the pre-processing of
                        // an operation request. Do what we can to catch
                        // this failure, and keep going. Rethrown exceptions
                        // may prevent reviews or other operations from
                        // progressing.
                        try {
                            trsState.recordError(ITrsState.ErrorType.NONMEMBER_INDEXING, th, null, null);
                        } catch (Throwable ignore) {
                            // Purposely empty. We can't do anything else
                            // without invoking the potential wrath of
                            // Exception/Throwable stack traces.
                        }

                        _logger.error(
                                MessageFormat.format(
                                        Messages.getServerString("Indexer.error.review.datasourceState"), //$NON-NLS-1$
                                        "Lifecycle Query Engine", trsDescription.getUrl()), //$NON-NLS-1$
                                th);
                    }
                }
            }

            // If this data source is removable delete it from the list of data
            // sources, and remove the data source's associated agent from the
            // list of agents.
            if (removals != null) {
                // The agent here was either shut down in the loop or never created, because the
                // TRS had no state.
                for (final String trsUrl : removals) {
                    _dataSources.remove(trsUrl);

                    if (_agents.containsKey(trsUrl)) {
                        _agents.remove(trsUrl);
                    }

                    _logger.info(MessageFormat.format("Removed datasource {0}", trsUrl)); //$NON-NLS-1$
                }
            }

            /*
             * if we're going to shutdown the indexer, we want to make sure that all agents are either shut down or
             * paused.
             */
            if (_isTerminating.get()) {
                // Termination ends only when every agent is shut down or paused. Otherwise the
                // next pass checks again.
                boolean doneTerminating = true;

                for (final IIndexingAgent agent : _agents.values()) {
                    if (!agent.isShutdown() && !agent.isPaused()) {
                        doneTerminating = false;
                        break;
                    }
                }

                if (doneTerminating) {

                    // Paused agents stay in the map so that shutdown() can still find and stop
                    // them. Removing entries while iterating is allowed by ConcurrentHashMap.
                    for (final Map.Entry<String, IIndexingAgent> entry : _agents.entrySet()) {
                        if (!entry.getValue().isPaused()) {
                            _agents.remove(entry.getKey());
                        }
                    }

                    // Shutting the executor down from inside its own task stops later passes. This
                    // pass ends with the return below.
                    _executor.shutdown();
                    _shutdown.compareAndSet(false, true);
                    // Clearing the flag lets start() run again.
                    _isTerminating.compareAndSet(true, false);
                    _logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
                    return;
                }
            }

        } catch (final IOException e) {
            // An I/O failure ends only this pass, and the next scheduled pass retries. The stack
            // trace is logged at debug level only.
            _logger.error(Messages.getServerString("Indexer.io")); //$NON-NLS-1$
            _logger.debug(e);
        } catch (final Throwable e) {
            // Every throwable is caught, because an exception escaping run() would cancel all
            // later scheduled executions.
            _logger.error(Messages.getServerString("Indexer.fatal"), e); //$NON-NLS-1$
        }
    }

    /**
     * Removable only once a REMOVE operation has completed. A requested or running removal keeps
     * the agent reviewing.
     */
    private boolean isRemovable(ITrsState trsState) {
        final IOperationStatus latestOp = trsState.getLatestOperation();
        if (latestOp != null && latestOp.getType() == IOperation.OpType.REMOVE
                && latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED) {
            return true;
        }
        return false;
    }

    /**
     * Agents are shut down but stay in the map.
     */
    private void shutdownAgents() {
        for (final IIndexingAgent agent : _agents.values()) {
            agent.shutdown();
        }
    }

    /**
     * Looks up the factory on each call. It returns whatever the map holds for the key at that
     * moment, or null if it holds nothing.
     */
    private static class HttpContextFactoryProvider implements IHttpContextFactoryProvider {
        private final Map<String, IHttpContextFactory> httpContextFactoryMap;

        private final String key;

        public HttpContextFactoryProvider(final Map<String, IHttpContextFactory> httpContextFactoryMap, final String key) {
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
        // These setters write to the config shared with the agents, not to the agents themselves.
        _config.set(IIndexerConfig.LQE_BATCH_SIZE, size);
    }

    @Override
    public void setBatchDescriptorQueueSize(int size) {
        _config.set(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE, size);
    }

    @Override
    public void setDeletionTaskQueryLimit(int limit) {
        _config.set(IIndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT, limit);
    }

    @Override
    public void setFetcherTaskQueueSize(int size) {
        _config.set(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE, size);
    }

    @Override
    public void setNamedGraphUpdateQueueSize(int size) {
        _config.set(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE, size);
    }

    @Override
    public void setUseDynamicThreadCount(boolean useDynamicThreadCount) {
        _config.set(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT, useDynamicThreadCount);
    }

    @Override
    public void setUseFetcherStrictSyntax(boolean useFetcherStrictSyntax) {
        _config.set(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX, useFetcherStrictSyntax);
    }

    @Override
    public void setBatchesBetweenStatusWrites(int batchesBetweenStatusWrites) {
        _config.set(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES, batchesBetweenStatusWrites);
    }

    @Override
    public synchronized Collection<String> getTargets() {
        // Returns the live key set of the provider map, not a copy, so later addTarget and
        // removeTarget calls show through it.
        return _datasetProviders.keySet();
    }

}
