/*
 * Runs a once-per-second review loop that keeps one indexing agent per TRS data source and drives
 * each agent through review, pause, completion and shutdown. start() schedules run() on a
 * single-thread executor; each tick opens the dataset providers, creates state and agents for new
 * sources, reviews existing agents, and drops sources whose removal has completed. The agents
 * share the provider map, HTTP client, config, metrics and error-id provider held here. Shutdown
 * is either immediate, through shutdown(), or graceful, where shutdownGracefully() only sets a
 * flag and later ticks finish or park each agent before stopping the executor.
 */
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
 *
 * Implementation of the {@link IIndexer} interface
 *
 */
public class Indexer implements IIndexer, Runnable
{

    static final AtomicInteger _id = new AtomicInteger(0);

    /**
     * Logging
     */
    private final static Log _logger = LogFactory
            .getLog(Indexer.class);

    /**
     * Period in seconds between the end of one scheduled start of run() and the next, as passed to
     * scheduleAtFixedRate.
     */
    private final static long REVIEW_INTERVAL = 1L;

    private final IDataSources _dataSources;

    /**
     * Target id to dataset provider; addTarget and removeTarget change it, and the same map
     * instance is handed to every agent built in run().
     */
    private final Map<String, IDatasetProvider> _datasetProviders;

    private final HttpClient _httpClient;

    /**
     * Keyed by TRS URL; a source with no state and no entry here is skipped by run() and gets no
     * agent.
     */
    private final Map<String, IHttpContextFactory> _httpContextFactoryMap;

    private final IIndexerConfig _config;

    private final IDispatcher<HealthMetric> _metrics;

    private final IErrorIdProvider _errorIdProvider;

    /**
     * Null until start() runs, and replaced by a new executor on each start().
     */
    private ScheduledThreadPoolExecutor _executor;

    private final AtomicBoolean _shutdown = new AtomicBoolean(false);

    /**
     * Set by shutdownGracefully() and cleared by run() once every agent is shut down or paused.
     */
    private final AtomicBoolean _isTerminating = new AtomicBoolean(false);

    /**
     * One agent per TRS URL, filled and pruned only inside run().
     */
    ConcurrentHashMap<String, IIndexingAgent> _agents = new ConcurrentHashMap<String, IIndexingAgent>();

    /**
     * Constructor
     *
     * @param dataSources
     * @param datasetProviders
     * @param httpClient
     * @param httpContextFactoryMap
     * @param config
     * @param metrics
     * @param errorIdProvider
     */
    public Indexer(
            final IDataSources dataSources,
            final Map<String, IDatasetProvider> datasetProviders,
            final HttpClient httpClient,
            final Map<String, IHttpContextFactory> httpContextFactoryMap,
            final IIndexerConfig config, final IDispatcher<HealthMetric> metrics,
            final IErrorIdProvider errorIdProvider)
    {

        // Only validates and stores the arguments; no thread runs until start() is called.
        if(dataSources == null)
        {
            throw new IllegalArgumentException(
                    "Argument dataSources must not be null"); //$NON-NLS-1$
        }

        if(datasetProviders == null)
        {
            throw new IllegalArgumentException(
                    "Argument datasetProviders must not be null"); //$NON-NLS-1$
        }

        if(httpClient == null)
        {
            throw new IllegalArgumentException(
                    "Argument httpClient must not be null"); //$NON-NLS-1$
        }

        if(httpContextFactoryMap == null)
        {
            throw new IllegalArgumentException(
                    "Argument httpContextFactoryMap must not be null"); //$NON-NLS-1$
        }

        if(config == null)
        {
            throw new IllegalArgumentException(
                    "Argument config must not be null"); //$NON-NLS-1$
        }

        if (errorIdProvider == null)
        {
            throw new IllegalArgumentException("Argument errorIdProvider must not be null"); //$NON-NLS-1$
        }


        _dataSources = dataSources;
        _datasetProviders = datasetProviders;
        _httpClient = httpClient;
        _httpContextFactoryMap = httpContextFactoryMap;
        _config = config;
        _metrics = metrics;
        _errorIdProvider = errorIdProvider;

        _logger.debug("Initialized lifecycle data indexer"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#start()
     */
    @Override
	public synchronized void start() throws IllegalStateException
    {
        // While a graceful shutdown is in progress and its executor is still running, start is
        // refused; once run() has shut the executor down and cleared the flag, start may proceed.
        if(isTerminating() && !_executor.isShutdown())
        {
            throw new IllegalStateException(
                    Messages.getServerString("Indexer.error.shutdown.invalidOperation")); //$NON-NLS-1$
        }

        // A single worker thread means ticks never overlap; run() is also synchronized on this
        // object.
        _executor =
            ThreadUtil.createScheduledThreadPoolExecutor(Indexer.class.getSimpleName(),
                    1);
        // Delayed tasks still queued at shutdown are dropped, and with the executor's default
        // policy for periodic tasks the fixed-rate review stops too.
        _executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        _executor.scheduleAtFixedRate(this, 0, REVIEW_INTERVAL,
                TimeUnit.SECONDS);
        // The first tick is scheduled with zero delay but cannot enter run() until this
        // synchronized method returns, so it sees the cleared flag.
        _shutdown.compareAndSet(true, false);
        _logger.info(Messages.getServerString("Indexer.start")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#shutdown()
     */
    @Override
	public synchronized void shutdown()
    {
        /*
         * Shut down if still running, or if paused work remains after a shutdown.
         */
        if(!isShutdown() || hasPausedActivity())
        {
            // Stops further ticks and then shuts every agent, including paused ones; the agents
            // stay in the map.
            _executor.shutdown();
            shutdownAgents();
            _shutdown.compareAndSet(false, true);
            _logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
        }
    }

    /* (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#hasPausedActivity()
	 */
    @Override
	public synchronized boolean hasPausedActivity()
    {
        IIndexingAgent agent;

        // Returns on the first agent that is paused but not shut down; with no agents the answer
        // is false.
        for(Iterator iterator = _agents.values().iterator(); iterator.hasNext();)
        {
            agent = (IIndexingAgent) iterator.next();
            if(agent.isPaused()&&!agent.isShutdown())
            {
            	return true;
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#shutdownGracefully()
     */
    @Override
	public synchronized void shutdownGracefully()
    {
        // Only marks the request; the actual draining and stopping happens in later run() ticks.
        _isTerminating.compareAndSet(false, true);
        _logger.info(Messages.getServerString("Indexer.shutdown.requested")); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#isShutdown()
     */
    @Override
	public boolean isShutdown()
    {
        // Not synchronized; the atomic flag lets callers read it while run() holds the monitor.
        return _shutdown.get();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#isTerminating()
     */
    @Override
	public boolean isTerminating()
    {
        return _isTerminating.get();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#pause(java.lang.String)
     */
    @Override
	public synchronized void pause(String trsUrl) throws IllegalStateException
    {
        if(isTerminating())
        {
            throw new IllegalStateException(
                    Messages.getServerString("Indexer.error.shutdown.invalidPauseOperation")); //$NON-NLS-1$
        }
        if(isShutdown())
        {
            throw new IllegalStateException(
                    Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
        }
        // An unknown TRS URL is silently ignored rather than reported.
        if(_agents.containsKey(trsUrl))
        {
            IIndexingAgent agent = _agents.get(trsUrl);
            agent.pause();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#isPaused(java.lang.String)
     */
    @Override
	public boolean isPaused(String trsUrl)
    {
        // Unlike pause and resume, this does not check the terminating flag, so it can be queried
        // during a graceful shutdown; an unknown URL reports false.
        if(isShutdown())
        {
            throw new IllegalStateException(
                    Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
        }

        if(_agents.containsKey(trsUrl))
        {
            IIndexingAgent agent = _agents.get(trsUrl);
            return agent.isPaused();
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexer#resume(java.lang.String)
     */
    @Override
	public synchronized void resume(String trsUrl)
            throws IllegalStateException
    {
        if(isTerminating())
        {
            throw new IllegalStateException(
                    Messages.getServerString("Indexer.error.shutdown.invalidResumeOperation")); //$NON-NLS-1$
        }
        if(isShutdown())
        {
            throw new IllegalStateException(
                    Messages.getServerString("Indexer.error.shutdown.previouslyShutdown")); //$NON-NLS-1$
        }
        if(_agents.containsKey(trsUrl))
        {
            IIndexingAgent agent = _agents.get(trsUrl);
            agent.resume();
        }
    }

    @Override
    public synchronized void addTarget(String id, IDatasetProvider target)
    {
        // Agents created later receive the updated map in their constructor; existing agents are
        // told directly in the loop below.
        _datasetProviders.put(id, target);

        for (IIndexingAgent agent : _agents.values())
        {
            agent.addTarget(id, target);
        }
    }

    @Override
    public synchronized void removeTarget(String id)
    {
        _datasetProviders.remove(id);

        for (IIndexingAgent agent : _agents.values())
        {
            agent.removeTarget(id);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public synchronized void run()
    {
        ITrsDescription trsDescription = null;
        ITrsState trsState = null;
        IIndexingAgent agent = null;
        IOperation op = null;

        // Covers ticks that were already queued or waiting on the monitor when shutdown() ran.
        if (isShutdown()) // Just making certain we're resuming from a valid running state.
        {
            return;
        }

        // Every provider must be open before any source is reviewed; one failure logs and abandons
        // the whole tick, and the next tick, one second later, tries again.
        for (IDatasetProvider dp : _datasetProviders.values())
        {
            if(!dp.isOpen())
            {
                try
                {
                    dp.open();
                }
                catch(DatasetProviderException e)
                {
                    _logger.error(MessageFormat.format(Messages.getServerString("Indexer.ds"), dp.getDataPartitionConfig().getName()), e.getCause() ); //$NON-NLS-1$
                    return;
                }
            }
        }

        // Removals are only gathered during the loop and applied after it, once each affected
        // agent has been dealt with.
        List<String> removals = new ArrayList<String>();

        /*
         * Loop over all supported data sources to determine whether the data
         * source is active, removed, etc.
         */
        try
        {
            Map<String, ? extends ITrsDescription> trsDescMap;
            Map<String, ? extends ITrsState> trsStateMap;

            trsDescMap = _dataSources.getTrsDescriptions();
            trsStateMap = _dataSources.getTrsStates();

            for(String trsUrl : trsDescMap.keySet())
            {
                trsDescription = trsDescMap.get(trsUrl);
                trsState = trsStateMap.get(trsUrl);

                // No state yet means the source is new to this indexer.
                if(trsState == null)
                {
                	// don't create state for a data source without an HTTP context factory
                	if(!_httpContextFactoryMap.containsKey(trsUrl))
                	{
                		continue;
                	}
                    // A source that is asked to be removed before it ever had state is dropped
                    // without creating state or an agent.
                    op = trsDescription.getRequestedOperation();
                    if (op != null && op.getType() == IOperation.OpType.REMOVE)
                    {
                        if (op != null && op.getType() == IOperation.OpType.REMOVE)
                        {
                            removals.add(trsUrl);
                        }
                        continue;
                    }
                    trsState = _dataSources.createTrsState(trsUrl);
                }

                agent = null;
                if(!_agents.containsKey(trsUrl))
                {
                    // The provider looks the factory up on every call, keyed by the description's
                    // URL, so a factory added or replaced later is picked up by the existing
                    // agent.
                    IHttpContextFactoryProvider httpContextFactoryProvider =
                        new HttpContextFactoryProvider(_httpContextFactoryMap, trsDescription.getUrl());

                    agent =
                            new IndexingAgent(trsDescription, trsState,
                                    _datasetProviders, _httpClient,
                                    httpContextFactoryProvider, _config, _metrics, _errorIdProvider);
                    _agents.put(trsUrl, agent);
                }
                else
                {
                    agent = _agents.get(trsUrl);
                }

                // Agents already shut down are kept in the map but no longer reviewed, until a
                // removal or the graceful-shutdown cleanup drops them.
                if (agent == null || agent.isShutdown())
                {
                    continue;
                }

                try
                {
                    // A completed REMOVE operation ends the agent now and removes the source after
                    // the loop.
                    if (isRemovable(trsState))
                    {
                        agent.shutdown();
                        removals.add(trsUrl);
                        continue;
                    }

                    // During graceful shutdown paused agents are left alone, unfinished agents are
                    // asked to complete and still reviewed so they can progress, and completed
                    // agents are shut down.
                    if (_isTerminating.get())
                    {
                        if (!agent.isPaused())
                        {
                            if (!agent.isCompleted())
                            {
                                agent.requestCompletion();
                                agent.review(trsDescription);
                            }
                            else
                            {
                                agent.shutdown();
                            }
                        }
                    }
                    else
                    {
                        agent.review(trsDescription);
                    }
                }
                catch (Throwable th)
                {
                    /*
                     * Mark the data source as having an error
                     */
                    try
                    {
                        // Failure to record the error is swallowed so that the log line below is
                        // still written.
                        trsState.recordError(ITrsState.ErrorType.NONMEMBER_INDEXING, th, null, null);
                    }
                    catch (Throwable t)
                    {
                    }

                    _logger.error(
                            MessageFormat.format(
                                    Messages.getServerString("Indexer.error.review.datasourceState"), //$NON-NLS-1$
                                    "Lifecycle Query Engine", //$NON-NLS-1$
                                    trsDescription.getUrl()),
                            th);
                }
            }

            if(removals != null)
            {
                // Clean up any removed TRS data sources
                for(String trsUrl : removals)
                {
                    // The source leaves both the data sources and the agent map, so a later tick
                    // will not recreate its agent unless the source reappears.
                    _dataSources.remove(trsUrl);
                    if(_agents.containsKey(trsUrl))
                    {
                        _agents.remove(trsUrl);
                    }
                    _logger.info(MessageFormat.format("Removed datasource {0}", trsUrl)); //$NON-NLS-1$
                }
            }

            if (_isTerminating.get())
            {
                // Termination is done once no agent is still running, meaning each is either shut
                // down or paused. Example: A is running and unfinished, B is paused and C is
                // completed. On this tick A is asked to complete and C is shut down, so A blocks
                // termination; once a later tick shuts A down, the cleanup removes A and C and
                // keeps B.
                boolean doneTerminating = true;
                for (IIndexingAgent a : _agents.values())
                {
                    if (!a.isShutdown() && !a.isPaused())
                    {
                        doneTerminating = false;
                        break;
                    }
                }

                if (doneTerminating)
                {
                    // Removing entries while iterating is allowed by ConcurrentHashMap's weakly
                    // consistent iterators; paused agents stay so hasPausedActivity() keeps
                    // reporting them and shutdown() can still act on them.
                    for (Map.Entry<String, IIndexingAgent> entry : _agents
                            .entrySet())
                    {
                        if (!entry.getValue().isPaused())
                        {
                            _agents.remove(entry.getKey());
                        }
                    }
                    // Shutting down the executor from its own task lets this tick finish but
                    // schedules no more; clearing the terminating flag lets start() succeed again.
                    _executor.shutdown();
                    _shutdown.compareAndSet(false, true);
                    _isTerminating.compareAndSet(true, false);
                    _logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
                }
            }
        }
        // catch IOException separately so we don't log stack trace, message is sufficient
        catch(IOException e)
        {
            _logger.error(Messages.getServerString("Indexer.io")); //$NON-NLS-1$
            _logger.debug(e);
        }
        // Catch a Throwable to ensure we always see the error in the server logs.
        catch (Throwable th)
        {
            _logger.error(Messages.getServerString("Indexer.fatal"), th); //$NON-NLS-1$
        }
    }

    /**
     * Checks whether the latest operation on the data source is a completed removal.
     *
     * @param trsState
     * @return true if the data source can be removed
     */
    private boolean isRemovable(ITrsState trsState)
    {
        // A null latest operation, or any status other than a completed REMOVE, keeps the source.
        IOperationStatus latestOp = trsState.getLatestOperation();
        if (latestOp != null && latestOp.getType() == IOperation.OpType.REMOVE
                && latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED)
        {
            return true;
        }
        return false;
    }

    private void shutdownAgents()
    {
        /**
         * Shutdown all agents.
         */
        for (IIndexingAgent agent : _agents.values())
        {
                // Agents are shut down but not removed from the map.
                agent.shutdown();
        }
    }

    /**
     * Binds the shared factory map to one key and resolves it lazily; the result is null while the
     * key has no factory.
     */
    private static class HttpContextFactoryProvider implements
            IHttpContextFactoryProvider
    {
        private final Map<String, IHttpContextFactory> httpContextFactoryMap;

        private final String key;

        public HttpContextFactoryProvider(
                Map<String, IHttpContextFactory> httpContextFactoryMap,
                String key)
        {
            this.httpContextFactoryMap = httpContextFactoryMap;
            this.key = key;
        }

        @Override
        public IHttpContextFactory getHttpContextFactory()
        {
            return httpContextFactoryMap.get(key);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setBatchSize(int)
     */
    @Override
    public void setBatchSize(int size)
    {
        // Each setter writes into the config instance that was passed to every agent; how a
        // running agent reacts to the change depends on that agent.
        _config.set(IIndexerConfig.LQE_BATCH_SIZE, size);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setBatchDescriptorQueueSize(int)
     */
    @Override
    public void setBatchDescriptorQueueSize(int size)
    {
        _config.set(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE, size);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setDeletionTaskQueryLimit(int)
     */
    @Override
    public void setDeletionTaskQueryLimit(int limit)
    {
        _config.set(IIndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT, limit);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setFetcherTaskQueueSize(int)
     */
    @Override
    public void setFetcherTaskQueueSize(int size)
    {
        _config.set(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE, size);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setNamedGraphUpdateQueueSize(int)
     */
    @Override
    public void setNamedGraphUpdateQueueSize(int size)
    {
        _config.set(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE, size);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setUseDynamicThreadCount(boolean)
     */
    @Override
    public void setUseDynamicThreadCount(boolean useDynamicThreadCount)
    {
        // Stored as a boolean value under its own config key, like the strict-syntax flag below.
        _config.set(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT,
                useDynamicThreadCount);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setUseFetcherStrictSyntax(boolean)
     */
    @Override
    public void setUseFetcherStrictSyntax(boolean useFetcherStrictSyntax)
    {
        _config.set(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX,
                useFetcherStrictSyntax);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.integration.lqe.lib.indexer.IIndexer#setBatchesBetweenStatusWrites(int)
     */
    @Override
    public void setBatchesBetweenStatusWrites(int batchesBetweenStatusWrites)
    {
        // Stores the count of batches between status writes under its own config key, as the other
        // setters do.
        _config.set(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES, batchesBetweenStatusWrites);
    }

    @Override
    public synchronized Collection<String> getTargets()
    {
        // Returns the map's key-set view rather than a snapshot, so later addTarget or
        // removeTarget calls show through it.
        return _datasetProviders.keySet();
    }
}

// EOF
