package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicResourceError;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ExceptionUtils;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * This class coordinates indexing agents against a set of data sources.
 * <p>
 * The interface methods may be called by any thread.
 */
public class Indexer implements IIndexer, Runnable {
    static final AtomicInteger _id = new AtomicInteger(0);
    private static final Log _logger = LogFactory.getLog(Indexer.class);
    /**
     * Period in seconds between scheduled runs of run().
     */
    private static final long REVIEW_INTERVAL = 1L;
    private IDataSources _dataSources;
    private IDatasetProvider _datasetProvider;
    private HttpClient _httpClient;
    private IHttpContextFactory _httpContextFactory;
    private Configuration _config;
    private IMetricsStore _metrics;
    private ScheduledThreadPoolExecutor _executor;
    private final AtomicBoolean _shutdown = new AtomicBoolean(false);
    private final AtomicBoolean _isTerminating = new AtomicBoolean(false);
    /**
     * One agent per data source. run() creates the agent on first sight of a data source and drops
     * it only after a completed removal.
     */
    ConcurrentHashMap<ITRSDescription, IIndexingAgent> _agents = new ConcurrentHashMap<ITRSDescription, IIndexingAgent>();

    /**
     * Constructs an indexer that operates on the supplied data sources.
     * 
     * @param dataSources
     * @param datasetProvider
     * @param httpClient
     * @param httpContextFactory
     * @param config
     * @param metrics
     */
    public Indexer(IDataSources dataSources, IDatasetProvider datasetProvider, HttpClient httpClient, IHttpContextFactory httpContextFactory,
            Configuration config, IMetricsStore metrics) {
        if (dataSources == null) {
            throw new IllegalArgumentException("Argument dataSources must not be null");
        }
        if (datasetProvider == null) {
            throw new IllegalArgumentException("Argument provider must not be null");
        }
        if (httpClient == null) {
            throw new IllegalArgumentException("Argument httpClient must not be null");
        }
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("Argument httpContextFactory must not be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("Argument config must not be null");
        }

        _dataSources = dataSources;
        _datasetProvider = datasetProvider;
        _httpClient = httpClient;
        _httpContextFactory = httpContextFactory;
        _config = config;
        _metrics = metrics;
        // A single thread, so agents are reviewed one at a time.
        _executor = ThreadUtil.createScheduledThreadPoolExecutor(Indexer.class.getSimpleName(), 1);
        // Delayed tasks still queued when the executor is shut down are dropped rather than run.
        _executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        _logger.debug("Initialized lifecycle data indexer");
    }

    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#start()
     */
    public synchronized void start() throws IllegalStateException {
    	// Terminating is checked first, so an orderly shutdown in progress gets its own message.
    	if (isTerminating()) {
    		throw new IllegalStateException("This indexer is in the process of shutting down. Invalid operation");
    	}
        if (isShutdown()) {
            throw new IllegalStateException("This indexer was previously shutdown. A new instance must be used");
        }
    	// The first review runs at once, then once every REVIEW_INTERVAL seconds.
    	_executor.scheduleAtFixedRate(this, 0, REVIEW_INTERVAL, TimeUnit.SECONDS);
    	_logger.info(Messages.getServerString("Indexer.start")); //$NON-NLS-1$
    }
    
    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#shutdownNow()
     */
    public synchronized void shutdownNow() {
        // A second call does nothing. Scheduled reviews are stopped before the agents are shut
        // down, and no completion is requested from them.
        if (!isShutdown()) {
        	_executor.shutdown();
        	shutdownAgents();
        	_shutdown.compareAndSet(false, true);
            _logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
        }
    }
    
    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#shutdown()
     */
    public synchronized void shutdown() {
        // Refused while any agent is paused. The check runs before the flag is set, so a refusal
        // leaves the state unchanged.
        for (IIndexingAgent agent : _agents.values()) {
            if (agent.isPaused()) {
                throw new IllegalStateException(
                        "Indexer can not perform an orderly shutdown since indexing for one or more data sources is in paused state.");
            }
        }
        // This only sets the flag and does not wait. The scheduled run() finishes the shutdown.
        _isTerminating.compareAndSet(false, true);
        _logger.info("Shutdown requested. Starting orderly shutdown"); //$NON-NLS-1$
    }

    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#isShutdown()
     */
    public boolean isShutdown() {
    	return _shutdown.get();
    }

    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#isTerminating()
     */
    public boolean isTerminating() {
        return _isTerminating.get();
    }

    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#pause(com.ibm.team.jis.lqe.config.ITRSDescription)
     */
    public synchronized void pause(ITRSDescription trsDescription) throws IllegalStateException, IOException {
    	if (isTerminating()) {
    		throw new IllegalStateException("This indexer is in the process of shutting down. A pause operation is invalid at this time");
    	}
        if (isShutdown()) {
            throw new IllegalStateException("This indexer was previously shutdown. A new instance must be used");
        }

        // An unknown description is ignored. Agents exist only after run() has seen the data
        // source.
        if (_agents.containsKey(trsDescription)) {
            IIndexingAgent agent = _agents.get(trsDescription);
            agent.pause();
        }
    }
    
    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#isPaused(com.ibm.team.jis.lqe.config.ITRSDescription)
     */
    public boolean isPaused(ITRSDescription trsDescription) {
    	// Not synchronized. It still answers during an orderly shutdown and throws only after the
    	// shutdown has finished.
    	if (isShutdown()) {
    		throw new IllegalStateException("This indexer was previously shutdown. A new instance must be used");
    	}
    	if (_agents.containsKey(trsDescription)) {
    		IIndexingAgent agent = _agents.get(trsDescription);
    		return agent.isPaused();
    	}
    	return false;
    }
    
    /**
     * @see com.ibm.team.jis.lqe.espresso.IIndexer#resume(com.ibm.team.jis.lqe.config.ITRSDescription)
     */
    public synchronized void resume(ITRSDescription trsDescription) throws IllegalStateException, IOException {
    	if (isTerminating()) {
    		throw new IllegalStateException("This indexer is in the process of shutting down. A resume operation is invalid at this time");
    	}
        if (isShutdown()) {
            throw new IllegalStateException("This indexer was previously shutdown. A new instance must be used");
        }

        if (_agents.containsKey(trsDescription)) {
            IIndexingAgent agent = _agents.get(trsDescription);
            agent.resume();
        }
    }

    /**
     * A review of the indexing agents completed as part of its normal operation.
     * <p>
     * If there was an error performing the review, the state will be updated to record
     * the error letting the client know of the issue. Information and errors associated
     * with a given operation are help by the operation artifact specific to that operation.
     */
    public void run() {
    	// Covers a run that was already started or queued when the shutdown completed.
    	if (isShutdown()) {
    		return;
    	}

    	// Gather a list of indexing agents which can be removed following this loop
    	List<ITRSDescription> removals = null;
    	
    	// Everything is caught, because an exception escaping a fixed-rate task would stop all
    	// later reviews.
    	try {
    		Map<ITRSDescription, ITRSState> dsMap = _dataSources.getDataSources();
    		for (ITRSDescription trsDescription : dsMap.keySet()) {
    			ITRSState trsState = dsMap.get(trsDescription);
    			IIndexingAgent agent = null;
    			
    			if (!_agents.containsKey(trsDescription)) {
    				// An agent is created even for a data source whose removal has completed. It
    				// is then shut down in the same pass.
    				agent = new IndexingAgent(trsDescription, dsMap.get(trsDescription), _datasetProvider, _httpClient, _httpContextFactory, _config, _metrics);
    				_agents.put(trsDescription, agent);
    			} else {
    				agent = _agents.get(trsDescription);
    			}

    			// Shut-down agents stay in the map and are skipped. A completed removal is the
    			// only thing that takes them out.
    			if (agent != null && !agent.isShutdown()) {
    				try {
    					if (isRemovable(trsState)) {
    						if (removals == null) {
    							removals = new ArrayList<ITRSDescription>();
    						}
    							
    			        	// Force agent to shutdown
    			        	agent.shutdown();
    			        	// add the trsDescription to the list of indexers to be removed
    			        	removals.add(trsDescription);
    			        	
    			    	} else if (_isTerminating.get()) {
    			    		// An orderly shutdown takes several passes. Each pass asks for
    			    		// completion and reviews, until the agent reports completed, and the
    			    		// next pass shuts it down.
    			    		if (!agent.isCompleted()) {
        						agent.requestCompletion();
        						agent.review();
    			    		} else {
            					agent.shutdown();
    			    		}
    			    	} else {
    						agent.review();
    					}
    				} catch (Throwable th) {
    					// The error is stored on this data source's state. The inner catch ensures
    					// that a failure while storing it does not stop the review of the
    					// remaining agents.
    					try { 
    			    		// Make sure we don't get another error here and skip
    			    		// reviewing other agents
    						trsState.setIndexingError(new BasicResourceError(null, null, ExceptionUtils.exceptionToMessage(th)));
    					} catch (Throwable t) {
    						;
    					}
    					_logger.error(MessageFormat.format(
    							"Lifecycle data indexer encountered an error while reviewing the indexing agent state for data source {0}",
    							trsDescription.getUrl()), th);
    				}
    			}
    		}

    		// Do removals if required
    		if (removals != null) {
    			// Removals happen after the loop, so the iterated map is not changed during the
    			// pass.
    			for (ITRSDescription trsDescription : removals) {
    				_dataSources.remove(trsDescription);
    				if (_agents.containsKey(trsDescription)) {
    					_agents.remove(trsDescription);
    				}
    				_logger.info(MessageFormat.format("Removed datasource {0}", trsDescription.getUrl()));
    			}
    		}
    		
    		// If the indexer is marked as terminating then determine if the full
    		// shutdown has been completed
    		if (_isTerminating.get()) {
    			// With no agents, the shutdown finishes on the first pass.
    			boolean doneTerminating = true;
    			for (IIndexingAgent agent : _agents.values()) {
    				if (!agent.isShutdown()) {
    					doneTerminating = false;
    					break;
    				}
    			}
    			
    			// If all agents are shutdown then shutdown the indexer
    			if (doneTerminating) {
    				// _shutdown is set before _isTerminating is cleared, so a reader never sees
    				// both flags false in between.
    				_executor.shutdown();
    				_shutdown.compareAndSet(false, true);
    				_isTerminating.compareAndSet(true, false);
    	            _logger.info(Messages.getServerString("Indexer.shutdown")); //$NON-NLS-1$
    			}
    			return;
    		}
    	} catch (Throwable e) {
    		_logger.error(Messages.getServerString("Indexer.fatal"), e); //$NON-NLS-1$
    	}
    }

    /**
     * Returns true if the data source state indicates a removal operation is
     * pending and has completed.
     * 
     * @param trsState
     * @return
     */
    private boolean isRemovable(ITRSState trsState) {
        // Removable only when a REMOVE operation has status COMPLETED. Any other type or status
        // keeps the agent under review.
        IOperation requestedOp = trsState.getRequestedOperation();
    	return (requestedOp.getOperationType().equals("REMOVE") && 
    			"COMPLETED".equals(requestedOp.getOperationStatus()));
    }

    /**
     * Shutdown all remaining agents
     */
    private void shutdownAgents() {
    	// Shuts each agent down directly, without first requesting completion.
    	for (IIndexingAgent agent : _agents.values()) {
    		agent.shutdown();
    	}
    }

}
