package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.indexer.metrics.BaseIndexMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.RetryTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.tasks.BaseIndex;
import com.ibm.team.integration.lqe.lib.indexer.tasks.ChangeLogTask;
import com.ibm.team.integration.lqe.lib.indexer.tasks.DeletionTask;
import com.ibm.team.integration.lqe.lib.indexer.tasks.ReplaySkippedTask;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.NeedsInitialIndexException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.RollbackDetectedException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSFactory;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TruncatedChangeLogException;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 *
 * This class is the top level entry point for indexing a data source.  The methods in this class drive the state implied in the status and control instructions
 * received in the data source configuration parameter. Methods in this class will return without blocking and the asynchronous job control is completely encapsulated inside
 * this class.  Clients are expected to check the state of the index agent by calling isCompleted() method to determine if the index job is reached an end state.
 *
 * Metrics for this indexing agent will be exposed by this indexing agent. See methods getInitialIndexMetrics(), getRemoveMetrics(), getChangeLogMetrics(),
 * getReplaySkippedTaskMetrics() for accessing the metrics for individual underlying tasks.
 *
 */
public class IndexingAgent implements IIndexingAgent {

    private static final Log _logger = LogFactory.getLog(IndexingAgent.class);

    public static final long DEFAULT_CHANGE_LOG_REFRESH_INTERVAL = 60; // seconds
    public static final long MAX_CHANGE_LOG_METRICS_HISTORY = 100;

    private ITrsDescription         _trsDescription;
    private final ITrsState     _trsState;
    private IDatasetProvider        _datasetProvider;
    private HttpClient              _httpClient;
    private TRSFactory              _trsFactory; 
    private IHttpContextFactoryProvider _httpContextFactoryProvider;
    private IIndexerConfig          _config;
    private IErrorIdProvider        _errorIdProvider;

    private ScheduledThreadPoolExecutor _executor; 
    /**
     * A non-null future means the task is scheduled, running, or finished but not yet reviewed.
     * Only the review methods and stopAnyTaskInProgress clear it, and isCompleted relies on that.
     */
    private ScheduledFuture<BaseIndexMetrics> _baseFuture; 
    private ScheduledFuture<ChangeLogTaskMetrics> _changeLogFuture;
    private ScheduledFuture<DeletionTaskMetrics> _deleteFuture;
    private ScheduledFuture<RetryTaskMetrics> _replaySkippedTaskFuture;

    private ITaskController _baseTaskController;
    private ITaskController _changeLogTaskController;
    private ITaskController _deletionTaskController;
    private ITaskController _replaySkippedTaskController;
    
    private BaseIndex _baseIndex;
    private ChangeLogTask _changeLogTask;
    private DeletionTask _deletionTask;
    private ReplaySkippedTask _replaySkippedTask;

    private final AtomicBoolean _shutdown = new AtomicBoolean(false); 
    private final AtomicBoolean _completionRequested = new AtomicBoolean(false); // No more new processing will be started once set; set in requestCompletion and shutdown.


    private IMetrics _metrics; 
  
    /**
     * The last change log metric survives across runs. It is reset only when a requested operation
     * is scheduled, and it is used to avoid pushing repeated failure metrics.
     */
    private ChangeLogTaskMetrics lastChangeLogTaskMetrics; 
    private InitialIndexMetrics initialIndexingMetrics;
    private DeletionTaskMetrics removeMetrics; 
    private DeletionTaskMetrics preBaseDeletionMetrics; // for base indexing step; removal will have a different set of code and metrics;
    private RetryTaskMetrics retryTaskMetrics;

    /*
     * constructor - only called once per indexing agent instance 

     * @param trsDescription the indexing job specifics encapsulated in trsDescription
     * @param trsState the current state and progress of the index job described by trsDescription
     * @param datasetProvider
     * @param httpClient an HttpClient connection manager to be used for all HTTP i/o in the indexer
     * @param httpContextFactoryProvider an IHttpContextFactory instance to assist in setting up HttpContext instances.
     * @param metrics an IMetrics instances, which is a metrics collection and storage manager.  
     */ 
    public IndexingAgent(ITrsDescription trsDescription, ITrsState trsState, IDatasetProvider datasetProvider, HttpClient httpClient, IHttpContextFactoryProvider httpContextFactoryProvider, IIndexerConfig config, IMetrics metrics, IErrorIdProvider errorIdProvider) 
    {
        if (trsDescription == null)
            throw new IllegalArgumentException("trsDescription must not be null"); //$NON-NLS-1$
        if (trsState == null)
            throw new IllegalArgumentException("trsState must not be null"); //$NON-NLS-1$
        if (datasetProvider == null)
            throw new IllegalArgumentException("datasetProvider must not be null"); //$NON-NLS-1$
        if (httpClient == null)
            throw new IllegalArgumentException("httpClient must not be null"); //$NON-NLS-1$
        if (httpContextFactoryProvider == null)
            throw new IllegalArgumentException("httpContextFactoryProvider must not be null"); //$NON-NLS-1$
        if (config == null)
            throw new IllegalArgumentException("config must not be null"); //$NON-NLS-1$
        if (errorIdProvider == null)
            throw new IllegalArgumentException("errorIdProvider must not be null"); //$NON-NLS-1$

        _trsDescription = trsDescription;
        _trsState = trsState; 
        _datasetProvider = datasetProvider;
        _httpClient = httpClient;
        // Only the TRS factory uses the caching client. Tasks also get the plain httpClient for
        // their other requests.
        if (config.getTrsResponseCacheEnabled()) {
        	CacheConfig cacheConfig = new CacheConfig();
    		cacheConfig.setMaxCacheEntries(config.getTrsResponseCacheMaxEntries());
    		
    		// Use a non-shared cache.
    		cacheConfig.setSharedCache(false);
    		CachingHttpClient cachingClient = new CachingHttpClient(httpClient, cacheConfig);
    		_trsFactory = new TRSFactory(cachingClient);
        } else {
        	_trsFactory = new TRSFactory(httpClient);
        }
        _httpContextFactoryProvider = httpContextFactoryProvider;
        _config = config;   
        _metrics = metrics; 
        _errorIdProvider = errorIdProvider;
        
        // A single-thread executor runs at most one of the deletion, base, change log and retry
        // tasks at a time. Others scheduled meanwhile wait.
        _executor = ThreadUtil.createScheduledThreadPoolExecutor(new StringBuilder(IndexingAgent.class.getSimpleName()).append("[").append(trsDescription.getLabel()).append("]").toString(), 1); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Registration happens in the constructor, so an agent built for a URL replaces any bean
        // already registered under that URL's name.
        registerMXBean();
        _logger.debug(MessageFormat.format("Indexing agent created for Tracked Resource Set - {0} ", trsDescription.getUrl()));


    }

    /* @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#review(com.ibm.team.integration.lqe.lib.indexer.ITrsDescription)
     * 
     * Coordinate the state of operations given in the trsDescription and trsState to determine the next task that needs to be run. 
     * This method is responsible for all interaction with IndexJob state and event launching. Other components do not touch anything in the state. 
     * 
     * For simplicity and to provide the ability to get the full state of current indexing tasks within a single transaction, this entire method is a critical section except for tasks that are in progress. 
     * Synchronization at the individual task level as InProgress continues to occur. 
     */
    @Override
    public synchronized void review(ITrsDescription trsDescription) throws IllegalStateException, IOException 
    {
        // After shutdown the executor is gone, so no task could be scheduled.
        if (isShutdown())
            throw new IllegalStateException("This indexing agent was previously shutdown. A new instance must be used."); //$NON-NLS-1$

        // The latest description replaces the stored one, so tasks created from this call use its
        // settings.
        _trsDescription = trsDescription;

        IOperation requestedOp = _trsDescription.getRequestedOperation();
        IOperationStatus latestOp = _trsState.getLatestOperation();

        // An operation counts as new only when its unique id differs from the latest recorded one,
        // so re-sending the same description on each review never restarts work. Once completion
        // is requested, no new operation is accepted.
        if (!_completionRequested.get() && requestedOp != null && (latestOp == null || !latestOp.getUniqueId().equals(requestedOp.getUniqueId()))) 
        {
            if (isPaused()) {
                // A new operation overrides a pause, so the paused flag does not block the work
                // scheduled below.
                resume();  // in paused state and we received another request. Clear the paused state and run.
            }

            // Order matters here: running tasks are stopped and their futures cleared before
            // metrics are reset and the new deletion task is scheduled. Otherwise the later
            // reviews would see an old future and review it against the new operation.
            stopAnyTaskInProgress(); // stop anything in progress; assumed intention is quite clear.
            resetAllMetrics();

            scheduleRequestedOperation(requestedOp);
            // Clearing the flag lets later reviews move past their early return and review this
            // operation's tasks.
            _trsState.setInitialIndexingRequired(false); // we've scheduled something now, clear this flag. 
        }
        
        else
        {
    		// Process the requested node operation
    		INodeOperation requestedNodeOp = _trsDescription.getRequestedNodeOperation();
    		INodeOperationStatus latestNodeOp = _trsState.getLatestNodeOperation();
    		
    		if (!_completionRequested.get() && requestedNodeOp != null && (latestNodeOp == null || !latestNodeOp.getUniqueId().equals(requestedNodeOp.getUniqueId()))) {
    			
    			

    		        if (requestedNodeOp.getType() == INodeOperation.NodeOpType.PAUSE_INDEXING){
                        pause();
                    } 
    		        
                   	else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.RESUME_INDEXING) { 
                       	resume();
                   	} 
                   	
                   	else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.REPLAY_SKIPPED) {
                   		_trsState.setReplaySkippedResources(true);
                   	}
                   	
                   	else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.CONTINUE_CHANGELOG) {
                   		
                   		// If an initial index or reindex is complete and has errors,
                   		// the latest operation will have a status of COMPLETED_WITH_ERRORS.
                   		// Set the latest operation status to COMPLETED so that automatic
                   		// change log processing will be scheduled the next time through the
                   		// indexing agent review loop.
                   		if (latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
            				// CONTINUE_CHANGELOG only lifts the error status. The change log run
            				// itself is scheduled by a later review that finds the operation
            				// COMPLETED.
            				_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
                   		}
                   		
                   	} 

                   	else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.CLEAR_SKIPPED) {
                   		if (latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
            				// The status is promoted and the skipped-member errors are cleared
            				// together, so a later retry has nothing left to replay.
            				_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
                   		}
        				_trsState.clearAllErrors(ITrsState.ErrorType.MEMBER_SKIPPED);                   		
                   	} 
                   	
                   	else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.REINDEX) {
            			// Clearing the latest operation makes the next review treat the requested
            			// operation in the description as new, because a null latest operation
            			// never matches its id, so that operation is scheduled again from the
            			// deletion step.
            			_trsState.setLatestOperation(null);                   		
                   	}
                   	
                   	// Recording the node operation as processed stops it from being applied again
                   	// on the next review, because its id now matches.
                   	_trsState.setLatestNodeOperation(new NodeOperationStatus(requestedNodeOp, INodeOperationStatus.NodeOpStatus.PROCESSED));
                    return; // cleared and done for this iteration; we'll come around again shortly.
    		}

    		// Node operations are handled before this check, so a RESUME node operation still gets
    		// through while paused.
    		if (isPaused()) {
                return; // not doing anything until this is cleared or called with "resume".
            }
    		
    		// The flag is cleared only when a requested operation is scheduled. Until then every
    		// review returns here without scheduling anything.
    		if (_trsState.isInitialIndexingRequired()) {
        	  return; // a later change in the datasource configuration should clear this flag and get indexing back to work again; shouldn't have scheduled anything;	
    		}

    		// All futures null means nothing is scheduled or waiting for review.
    		if ((_changeLogFuture == null && _deleteFuture == null && _baseFuture == null && _replaySkippedTaskFuture == null)) 
    		{
    			// nothing is in progress
    			if (_completionRequested.get()) {
    				return; // not starting any new work
    			}

    			if (latestOp != null) 
    			{
    				// There are a series of latest operations statuses. The one we care about is on the end of an operation type
    				// or an operation has been flagged as in progress from a previous session of the indexer. 
    				// Essentially, if there was something in progress at this point and we're here, then some excepting condition resulted in the indexing agent completing processing without completing the
    				// latest operation; AKA no current operation is in progress, so the latest operation should indicate some type of termination state.

    				// These are the completed states. hence at this point, we should start back on incremental indexing if it hasn't been already. 
    				IOperation.OpType type = latestOp.getType();
    				IOperationStatus.OpStatus status =  latestOp.getStatus();
    				if ( type == IOperation.OpType.INITIAL_INDEXING || type == IOperation.OpType.REINDEX) 
    				{
    					if (status == IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
    						
    						if (_trsState.isReplaySkippedRequested()) {
    							startRetryTask();
    						}
    						
    						// Change log processing stays stopped while the operation is
    						// COMPLETED_WITH_ERRORS. Only the retry task may run.
    						return; // initialIndexingMustRun can be cleared to try again, so don't touch that; return so when it is returned back to false, we'll finally get around to 
    					    // scheduling the change log processing.
    					}

    					else if (status == IOperationStatus.OpStatus.COMPLETED) {
    						
    						if (_trsState.isReplaySkippedRequested()) {
    							startRetryTask();
    						}
    						
    						else {
    							scheduleChangeLogProcessing();
    						}
    						
    						return;
    					}
    				}

    				// we were somewhere in the process of initial indexing
    				if (status == IOperationStatus.OpStatus.IN_PROGRESS)
    				{
    					// operation was aborted in some way before completion; save it for now, we'll clean it off the
    					// queue shortly.
    					_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.ABORTED, latestOp.getTaskInProgress()));
    					// With no future present, IN_PROGRESS can only be left over from an
    					// earlier session or an ended task. Once marked ABORTED, it waits for a
    					// new operation.
    					return;
    				}

    				// An operation has been submitted, but hasn't been processed yet; we need to get this going and into in progress eventually. 
    				else if (status == IOperationStatus.OpStatus.SCHEDULED) {
    					// A SCHEDULED status with no future is rescheduled from its stored time. A
    					// time already past starts deletion immediately.
    					scheduleRequestedOperation(latestOp);  
    					return;
    				}

    				else if (status == IOperationStatus.OpStatus.ABORTED) {
    					return; // not recoverable from this condition. it is necessary to wait until a new operation is submitted to move forward..
    				}
    				
    				// not recoverable; wait for a new operation
    				else if (status == IOperationStatus.OpStatus.ABORTED_UNRECOVERABLE) {
    					return; 
    				}
    			} // end if there was an operation on queue

    			// nothing on queue at this point.  Run initial index unless one was previously completed. If so, run ChangeLogTask.
    			if (_trsState.getLastProcessed() != null) {
    				
    				// A last processed value means indexing has run before, so incremental work
    				// can continue without a new initial index.
    				if (_trsState.isReplaySkippedRequested()) {
    					startRetryTask();
    				}
    				else {
    					scheduleChangeLogProcessing();
    				}
    			}
    			else {
    				// We have no last processed value, so we need to do an initial index.  The next time through the indexing loop for this dataset, we'll detect
    				// that there is no data being processed and appropriately add it to the work queue and begin to index. 
    				_trsState.setInitialIndexingRequired(true);
    				// The next review returns at the initial-indexing check until a new requested
    				// operation is scheduled.
    				return;
    			}
    		} 

    		else 
    		{
    			// something or multiple things are in progress at this point
    			// Normally, multiple workers would have processed a task, and scheduled another task, before their terminal rites
    			// so only one would be in progress at one time. Entries in the latest operation status queue need to have an entry removed
    			// when the type is put on the work queue OR if the parental executable item is in an end state. We know none of the work is in an end sate,
    			// so we're cleared to just work on getting the next piece of work scheduled when we've completed an item.    

    			// Change log processing is done, review the status of the output. 
    			if ( (_changeLogFuture != null  && _changeLogFuture.isDone()) ) 
    			{
    				// The change log result is reviewed first, and each review handles one
    				// finished task and returns. Other finished tasks are picked up on later
    				// calls.
    				reviewDoneChangeLogProcessing(); 
    				return; 
    			}

    			// Deletion processing in progress. If deletion processing is scheduled, ensure the next one goes through.
    			if (_deleteFuture != null) 
    			{
    				// Deletion is recorded as SCHEDULED until its start time arrives, and this
    				// flips it to IN_PROGRESS. A delay of zero or less means the executor may
    				// already be running it. The done check waits for a later review.
    				if (latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED && _deleteFuture.getDelay(TimeUnit.MILLISECONDS) <= 0) 
    				{

    					// should stay scheduled and start here to flip the status and start running
    					_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.IN_PROGRESS, latestOp.getTaskInProgress()));
    					return; 
    				}

    				if (_deleteFuture.isDone()) 
    				{
    					reviewDoneProcessingDelete(latestOp);
    					return; 
    				}
    			}


    			// base indexing is done
    			if (_baseFuture != null && _baseFuture.isDone()) {
    				// latestOp is required to be non-null here. reviewDoneProcessingBase rejects
    				// null with IllegalArgumentException.
    				reviewDoneProcessingBase(latestOp);
    				return; 
    			}
    			
    			// retry task is done
    			if (_replaySkippedTaskFuture != null && _replaySkippedTaskFuture.isDone()) {
    				reviewDoneRetry(latestOp);
    				return; 
    			}

    		}
        }
    }
    
    
    /* @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#requestCompletion()
     */
    @Override
    public synchronized void requestCompletion()
    {
        _completionRequested.compareAndSet(false, true); // If it's true, it stays that way.  
    }

    /* @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#isCompleted()
     */
    @Override
    public synchronized boolean isCompleted()
    {
        // True also before anything was scheduled. A task that has finished but not been reviewed
        // still keeps this false.
        if (_changeLogFuture == null &&  _deleteFuture == null && _baseFuture == null && _replaySkippedTaskFuture == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#shutdown()
     */
    @SuppressWarnings("nls")
    @Override
    public synchronized void shutdown()
    {
        if (!isShutdown())
        {
            // Set first, so no review below or later schedules new work.
            _completionRequested.compareAndSet(false, true);

            // request to abort any running tasks.
            if (_changeLogTaskController != null)
            {
                _changeLogTaskController.abort();
            }
            if (_deletionTaskController != null)
            {
                _deletionTaskController.abort();
            }
            if (_baseTaskController != null)
            {
                _baseTaskController.abort();
            }    
            if (_replaySkippedTaskController != null) {
            	_replaySkippedTaskController.abort();
            }


            // The latest operation is read once before the reviews below, so each review gets the
            // status as it was at shutdown start and not one updated by an earlier review.
            IOperationStatus latestOp = _trsState.getLatestOperation();

            // abort and cleanup any in progress tasks.
            if (_changeLogFuture != null)
            {   
                // Completion is already requested at this point, so these reviews record final
                // state without scheduling a follow-up change log run.
                shutdownScheduledTask(_changeLogFuture, _changeLogTaskController);
                try
                {
                    reviewDoneChangeLogProcessing(); 
                }
                catch (Throwable th) // updating state is not critical here.
                {
                    _logger.error(Messages.getServerString("IndexingAgent.error.updating.changelogTask"), th);
                }
            }            
            if (_deleteFuture != null)
            {
                shutdownScheduledTask(_deleteFuture, _deletionTaskController);
                try
                {
                    reviewDoneProcessingDelete(latestOp); // do everything possible to collect current state, but fail in the attempt is not critical. 
                }
                catch (Throwable th)
                {
                    _logger.error(Messages.getServerString("IndexingAgent.error.updating.deletionTask"), th);
                }
            }            
            // This runs after the deletion review, which may have just scheduled a base index for
            // an initial index or reindex. That new task is cancelled here and reviewed as
            // aborted.
            if (_baseFuture != null)
            {
                shutdownScheduledTask(_baseFuture, _baseTaskController);
                try
                {
                    reviewDoneProcessingBase(latestOp);
                }
                catch (Throwable th)
                {
                    _logger.error(Messages.getServerString("IndexingAgent.error.updating.baseIndexingTask"), th);
                }
            }
            if (_replaySkippedTaskFuture != null) {
            	shutdownScheduledTask(_replaySkippedTaskFuture, _replaySkippedTaskController);
            	try {
            		reviewDoneRetry(latestOp);
            	} catch (Throwable th) {
                    _logger.error(Messages.getServerString("IndexingAgent.error.updating.retryTask"), th);
            	}
            }

            try
            {
                ThreadUtil.shutdownExecutor(_executor, 2, 300, "Indexing Agent Executor");
            }
            catch (InterruptedException e)
            {
                // not expecting any of the tasks to be interrupted unless we've forced a shutdown. hence, it isn't good. 
                _logger.error(Messages.getServerString("BaseIndex.error.indexingAgent.interrupted"), e); //$NON-NLS-1$
            }

            // Set only after the executor is shut down, so review keeps working until then. It is
            // never reset afterwards.
            _shutdown.compareAndSet(false, true); // won't reset once set.
            
            unregisterMXBean();
            _logger.debug(MessageFormat.format("Indexing agent is shutdown for Tracked Resource Set - {0}", _trsDescription.getUrl()));

        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#isShutdown()
     */
    @Override
    public synchronized boolean isShutdown()
    {
        return _shutdown.get();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#pause()
     */
    @Override
    public synchronized void pause() throws IllegalStateException
    {
        if (isShutdown())
            throw new IllegalStateException();

        if (!isPaused())
        {
            if (_changeLogTaskController != null)
            {
                _changeLogTaskController.pause();
            }
            if (_deletionTaskController != null)
            {
                _deletionTaskController.pause();
            }
            if (_baseTaskController != null)
            {
                _baseTaskController.pause();
            }        
            if (_replaySkippedTaskController != null) {
            	_replaySkippedTaskController.pause();
            }

            // The paused flag lives in the TRS state, so it persists with the index job and not
            // just in this agent.
            _trsState.setPaused(true);
            
            if (_logger.isInfoEnabled()) _logger.info(MessageFormat.format(Messages.getServerString("IndexingAgent.paused"), _trsDescription.getUrl()));
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#isPaused()
     */
    @Override
    public synchronized boolean isPaused()
    {
        return _trsState.isPaused();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.indexer.IIndexingAgent#resume()
     */
    @Override
    public synchronized void resume() throws IllegalStateException
    {
        if (isShutdown())
            throw new IllegalStateException();

        if (isPaused())
        {
            if (_changeLogTaskController != null)
            {
                _changeLogTaskController.resume();
            }
            if (_deletionTaskController != null)
            {
                _deletionTaskController.resume();
            }
            if (_baseTaskController != null)
            {
                _baseTaskController.resume();
            }   
            if (_replaySkippedTaskController != null) {
            	_replaySkippedTaskController.resume();
            }

            _trsState.setPaused(false);
            if (_logger.isInfoEnabled()) _logger.info(MessageFormat.format(Messages.getServerString("IndexingAgent.resumed"), _trsDescription.getUrl()));
        }
    }


    /**
     * The futures are cleared without reviewing them, so stopped tasks write no metrics and do not
     * change the operation status.
     */
    private void stopAnyTaskInProgress()
    {
        if (_changeLogFuture != null)
        {
            shutdownScheduledTask(_changeLogFuture, _changeLogTaskController);
            _changeLogFuture = null;
            _changeLogTaskController = null;
            _changeLogTask = null;
        }
        if (_deleteFuture != null)
        {
            shutdownScheduledTask(_deleteFuture, _deletionTaskController);
            _deleteFuture = null;
            _deletionTaskController = null;
            _deletionTask= null;
        }
        if (_baseFuture != null)
        {
            shutdownScheduledTask(_baseFuture, _baseTaskController);
            _baseFuture = null;
            _baseTaskController = null;
            _baseIndex = null;
        }
        if (_replaySkippedTaskFuture != null) {
        	shutdownScheduledTask(_replaySkippedTaskFuture, _replaySkippedTaskController);
        	_replaySkippedTaskFuture = null;
        	_replaySkippedTaskController = null;
        	_replaySkippedTask = null;
        }
    }

    private void scheduleRequestedOperation(IOperation requestedOp)
    {

        Long time =  requestedOp.getScheduledTime(); 
        Date schedule;
        if (time == null) // a new request that hasn't been given a schedule time, we just get it started
        {
            schedule = new Date();            
        }
        else
        {
            schedule = new Date(time); 
        }

        // Every requested operation starts with the deletion task, whatever its type. Only when
        // deletion finishes does reviewDoneProcessingDelete decide whether base indexing follows
        // or the operation is complete.
        _deletionTaskController = new TaskController(); 
        _deletionTask  = new DeletionTask(_trsDescription, _trsState, _datasetProvider, _deletionTaskController);
        _deletionTask.setBatchSize(_config.getBatchSize());
        _deletionTask.setBatchesBetweenStatusWrites(_config.getBatchesBetweenStatusWrites()); 
        _deletionTask.setQueryLimit(_config.getDeletionTaskQueryLimit());
        _deletionTask.setBatchDescriptorQueueSize(_config.getBatchDescriptorQueueSize());
        // A scheduled time in the past gives a negative delay, which the executor treats as zero.
        // For example, a time 5000 ms ahead gives a delay of about 5000 ms, and a time 2000 ms ago
        // runs at once.
        _deleteFuture = _executor.schedule(_deletionTask, schedule.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS); 
 
        // The operation is recorded as SCHEDULED with DELETE as its task. review flips it to
        // IN_PROGRESS when the delay has run out.
        _trsState.setLatestOperation(new OperationStatus(requestedOp, IOperationStatus.OpStatus.SCHEDULED, IOperationStatus.OpTask.DELETE));

        // Cleared so that the first change log failure after this operation is pushed.
        lastChangeLogTaskMetrics = null;
    }

    
    private void reviewDoneChangeLogProcessing() throws IOException
    {
        if (_changeLogFuture != null && _changeLogFuture.isDone()) {
            // The in-progress flag is cleared before the result is read, so it is reset even when
            // the run failed.
            _trsState.setChangeLogProcessingInProgress(false);
            try {
                ChangeLogTaskMetrics metrics = _changeLogFuture.get();
                if (metrics != null) {
                	writeChangeLogMetric(metrics);
  
                	lastChangeLogTaskMetrics = metrics;
                }
            } catch (Exception e) {
                if (!(e instanceof CancellationException) && (_changeLogTask.getMetrics() != null)) {
                	// The partial metrics of a failed run are pushed only when the previous run
                	// did not also fail, so repeated failures push one failed entry rather than
                	// one per cycle.
                	if (lastChangeLogTaskMetrics == null || !lastChangeLogTaskMetrics.getStatus().equals("failed")) { //$NON-NLS-1$
                		writeChangeLogMetric(_changeLogTask.getMetrics());
                	}
                	lastChangeLogTaskMetrics = _changeLogTask.getMetrics();
                }
                // These three causes mean the change log cannot be continued from the last
                // processed point. The flag makes review return early, and no further change log
                // run is scheduled until a new operation clears it.
                if (e.getCause() instanceof NeedsInitialIndexException || e.getCause() instanceof TruncatedChangeLogException || e.getCause() instanceof RollbackDetectedException) {
                	_trsState.setInitialIndexingRequired(true);
                	return;
                }
            } 
            finally {
                // cleanup change log tracking.
                _changeLogFuture = null;
                // Cleanup runs in finally before the next run is scheduled below, so the fresh
                // future and task are not nulled by this cleanup.
                _changeLogTaskController = null;
                _changeLogTask = null;
            }
            
        	// While a replay of skipped resources is requested, no change log run is scheduled.
        	// The next review with nothing running starts the retry task instead.
        	if (!_completionRequested.get() && !_trsState.isReplaySkippedRequested()) { // schedule the next change log run
        		scheduleChangeLogProcessing();
        	}
        }
    }

    private void reviewDoneProcessingDelete(IOperationStatus latestOp) throws IOException 
    {
        // Deletion review needs the operation's type and status, so a null operation is rejected.
        if (latestOp == null) {
            throw new IllegalArgumentException("requestedOp must not be null"); //$NON-NLS-1$
        }

        if (_deleteFuture != null && _deleteFuture.isDone())
        {
            IOperation.OpType opType = latestOp.getType();
            DeletionTaskMetrics metrics = null;
            
            try
            {
            	metrics = _deleteFuture.get();
            }
            
            catch (Exception e)
            {
                if (!(e instanceof CancellationException)) {
                	metrics = _deletionTask.getMetrics();
                }
                // A failed or cancelled deletion ends the operation. Only an IN_PROGRESS status is
                // turned into ABORTED, and no base indexing follows.
                if (latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS) {
            		_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.ABORTED, latestOp.getTaskInProgress()));
                }
                
                return;
            }
            
            finally
            {
            	// cleanup deletion tracking.
            	_deleteFuture = null;
            	_deletionTaskController = null;
            	_deletionTask = null;
            }

            // deletion is done, start the next step if it is initial indexing
            if (opType == IOperation.OpType.INITIAL_INDEXING || opType == IOperation.OpType.REINDEX) {                
                // The deletion metrics are kept so they can later be combined with the base index
                // metrics into one initial index metric.
                preBaseDeletionMetrics = metrics;
                _baseTaskController = new TaskController();
                _baseIndex = new BaseIndex(_trsDescription, _trsState, _datasetProvider, _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _trsFactory, _baseTaskController, _errorIdProvider);
                _baseIndex.setUseDynamicFetcherThreadCount(_config.useDynamicThreadCount());
                _baseIndex.setBatchDescriptorQueueSize(_config.getBatchDescriptorQueueSize());
                _baseIndex.setBatchSize(_config.getBatchSize());
                _baseIndex.setBatchesBetweenStatusWrites(_config.getBatchesBetweenStatusWrites()); 
                _baseIndex.setFetcherTaskQueueSize(_config.getFetcherTaskQueueSize());
                _baseIndex.setFetcherStrictSyntax(_config.useFetcherStrictSyntax());
                _baseIndex.setNamedGraphUpdateQueueSize(_config.getNamedGraphUpdateQueueSize());
                // Base indexing starts with no delay and keeps the operation's current status.
                // Only the task in progress changes to INDEX, so the status remains what deletion
                // left.
                _baseFuture = _executor.schedule(_baseIndex, 0, TimeUnit.MILLISECONDS);
                _trsState.setLatestOperation(new OperationStatus(latestOp, latestOp.getStatus(), IOperationStatus.OpTask.INDEX));
            }  
            else if (opType == IOperation.OpType.REMOVE) {
                // A REMOVE operation ends after deletion, and its metrics are stored and pushed
                // here.
                _trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
                if (metrics != null) {
                	removeMetrics = metrics;
                	writeRemoveMetric(metrics);
                }
            }     
            
        }

    }

    private void reviewDoneProcessingBase(IOperationStatus latestOp) throws IOException 
    {
        if (latestOp == null) {
            throw new IllegalArgumentException("requestedOp must not be null"); //$NON-NLS-1$
        }

        if (_baseFuture != null && _baseFuture.isDone())
        {
            try 
            {
                BaseIndexMetrics metrics = _baseFuture.get();
                
                initialIndexingMetrics = new InitialIndexMetrics(preBaseDeletionMetrics, metrics);
                writeInitialIndexMetric(latestOp, initialIndexingMetrics);

                // Skipped resources leave the operation COMPLETED_WITH_ERRORS unless the
                // description allows continuing. In that state no change log run is scheduled
                // until a node operation or a clean retry promotes it to COMPLETED.
                if (_trsState.getSkippedResources().size() > 0 && !_trsDescription.continueWithUpdate()) {
        			// Initial indexing or reindex is complete but with errors
            		_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS, latestOp.getTaskInProgress()));
                }
                else {
            		_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
            	
            		// When completion is requested, the base index is still recorded as COMPLETED,
            		// but no change log run follows.
            		if (!_completionRequested.get()) {
            			scheduleChangeLogProcessing(); // base indexing is done; start the changelog processing now.
            		}
                }
            }
            catch (Exception e) 
            {
                try 
                {
                    if (!(e instanceof CancellationException) && (_baseIndex.getMetrics() != null)) {
                    	initialIndexingMetrics = new InitialIndexMetrics(preBaseDeletionMetrics, _baseIndex.getMetrics());
                    	writeInitialIndexMetric(latestOp, initialIndexingMetrics);
                    }
                }
                catch (org.apache.wink.json4j.JSONException e1)
                {
                    // A JSON failure while building the partial metrics leaves this method as an
                    // IOException, before the operation status below is updated.
                    throw new IOException(e1);            
                }
                
                // Both outcomes set initial indexing as required, so review stops scheduling work
                // until a new operation clears the flag. Cancellation and task abort are kept
                // apart as ABORTED, and other failures as ABORTED_UNRECOVERABLE.
                if (e instanceof CancellationException || e.getCause() instanceof TaskAbortedException) {
            		_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.ABORTED, latestOp.getTaskInProgress()));
            		_trsState.setInitialIndexingRequired(true);
                    _logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexing"), _trsDescription.getUrl()), e);
                }
                else {
            		_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.ABORTED_UNRECOVERABLE, latestOp.getTaskInProgress()));
            		_trsState.setInitialIndexingRequired(true);
            		// A fetch failure is logged without the stack trace, and any other failure
            		// with it.
            		if (e.getCause() instanceof FetchException) {
            			// If a fetch exception causes initial indexing to abort,
            			// omit the stack trace.
                        _logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexingUnrecoverable"), _trsDescription.getUrl())); //$NON-NLS-1$
            		}
            		else {
                        _logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexingUnrecoverable"), _trsDescription.getUrl()), e); //$NON-NLS-1$
            		}
                }
            }

            // cleanup initial indexing tracking.
            _baseFuture = null;
            _baseTaskController = null;
            _baseIndex = null;

        }
    }
    
    
    private void reviewDoneRetry(IOperationStatus latestOp) {
    	if (_replaySkippedTaskFuture != null && _replaySkippedTaskFuture.isDone()) {
    		try {
    			retryTaskMetrics = _replaySkippedTaskFuture.get();
    			writeRetryTaskMetric(retryTaskMetrics);    	
    			
                // Only an initial index or reindex that ended with errors is promoted, and only
                // once no skipped resources remain. The following review then schedules change log
                // processing.
                if (_trsState.getSkippedResources().size() == 0 && latestOp != null && 
                		(latestOp.getType() == IOperation.OpType.INITIAL_INDEXING || latestOp.getType() == IOperation.OpType.REINDEX) &&
                		latestOp.getStatus() ==IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
            		_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));    
            		

                }    
    			
    		} catch (Exception e) {
    			_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.retryFail"), _trsDescription.getUrl()), e); //$NON-NLS-1$
    		} finally {
            	_replaySkippedTaskFuture = null;
            	_replaySkippedTaskController = null;
            	_replaySkippedTask = null;
            	// The replay request is cleared in finally, so one request gives exactly one retry
            	// attempt even when that attempt fails.
            	_trsState.setReplaySkippedResources(false);
    		}
    	}
    }

    private void scheduleChangeLogProcessing()
    {
        // if we're up here, initial indexing has been run at least once and the configuration is set up for cyclical change log processing. 
        // we either explicitly set the delay between change log runs or take the default value. 
        long delay = _trsDescription.getRefreshRate();
        // Zero means the next run starts immediately, and any negative value falls back to 60
        // seconds. For example, a refresh rate of -1 delays the next run by 60 seconds.
        if (delay < 0)
        {
            delay = DEFAULT_CHANGE_LOG_REFRESH_INTERVAL;
        }

        _changeLogTaskController = new TaskController();
        _changeLogTask = new ChangeLogTask(_trsDescription, _trsState, _datasetProvider, _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _trsFactory, _changeLogTaskController, _errorIdProvider);
        _changeLogTask.setUseDynamicFetcherThreadCount(_config.useDynamicThreadCount());
        _changeLogTask.setBatchDescriptorQueueSize(_config.getBatchDescriptorQueueSize());
        _changeLogTask.setBatchSize(_config.getBatchSize());
        _changeLogTask.setBatchesBetweenStatusWrites(_config.getBatchesBetweenStatusWrites()); 
        _changeLogTask.setFetcherStrictSyntax(_config.useFetcherStrictSyntax());
        // The delay is counted in seconds, unlike the millisecond delays used for the other tasks.
        _changeLogFuture = _executor.schedule(_changeLogTask, delay, TimeUnit.SECONDS);
        
    }
    
    private void startRetryTask() {
    	_replaySkippedTaskController = new TaskController();
        _baseTaskController = new TaskController();
        _replaySkippedTask = new ReplaySkippedTask(_trsDescription, _trsState, _datasetProvider, _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _baseTaskController);
        _replaySkippedTask.setUseDynamicFetcherThreadCount(_config.useDynamicThreadCount());
        _replaySkippedTask.setBatchDescriptorQueueSize(_config.getBatchDescriptorQueueSize());
        _replaySkippedTask.setBatchSize(_config.getBatchSize());
        _replaySkippedTask.setBatchesBetweenStatusWrites(_config.getBatchesBetweenStatusWrites()); 
        _replaySkippedTask.setFetcherTaskQueueSize(_config.getFetcherTaskQueueSize());
        _replaySkippedTask.setNamedGraphUpdateQueueSize(_config.getNamedGraphUpdateQueueSize());
        // The retry task starts with no delay.
        _replaySkippedTaskFuture = _executor.schedule(_replaySkippedTask, 0, TimeUnit.MILLISECONDS);
    }

    private void shutdownScheduledTask(ScheduledFuture<?> future, ITaskController controller)
    {
        if (future != null && !future.isDone())
        {
            // The abort is sent before cancel so a task that is already running can stop
            // cooperatively.
            if (controller != null && !controller.isAborted())
            {
                controller.abort();
            }
            
            // cancel(false) does not interrupt a running task; the controller abort above is what
            // asks it to stop. When cancel fails, get waits for the task to finish. Its result or
            // failure is ignored here and read later by the review methods.
            if (!future.cancel(false))
            {
                try
                {
                    future.get();
                }
                catch (Exception e)
                {
                    // task was somehow shutdown, ignore.
                }
            }
        }
    }

    @Override
    public synchronized InitialIndexMetrics getInitialIndexMetrics() {
        if (initialIndexingMetrics != null) {
            return initialIndexingMetrics;
        }
        else {                
            IOperationStatus latestOp = _trsState.getLatestOperation();
            IOperation.OpType type = latestOp == null ? null : latestOp.getType();
            if (type == IOperation.OpType.INITIAL_INDEXING || type == IOperation.OpType.REINDEX) {
            	DeletionTaskMetrics deletionMetrics = null;
            	BaseIndexMetrics baseMetrics = null;
                try
                {
                	
                	
                    // While deletion is still pending, live metrics are taken from the task.
                    // Afterwards the stored metrics are used.
                    if (_deleteFuture != null && _deletionTask != null) {
                    	deletionMetrics = _deletionTask.getMetrics();
                    }
                    else if (preBaseDeletionMetrics != null) {
                    	deletionMetrics = preBaseDeletionMetrics;    
                    }
                    
                    if (_baseFuture != null && _baseIndex != null) {
                    	baseMetrics = _baseIndex.getMetrics();
                    }
                    

                    // Null is returned when neither part has metrics yet, for example before
                    // deletion has produced any.
                    if (deletionMetrics == null && baseMetrics == null) {
                    	return null;
                    }
                    
                    else{
                        return new InitialIndexMetrics(deletionMetrics, baseMetrics);
                    }
                }
                catch (JSONException e)
                {
                    _logger.error("Unexpected error getting metrics", e); //$NON-NLS-1$
                }
            }
            
        }
        return null; 
    }

    @Override
    public synchronized DeletionTaskMetrics getRemoveMetrics()
    {
        if (removeMetrics != null) {
            return removeMetrics;
        }
        else {
            IOperationStatus latestOp = _trsState.getLatestOperation();
            // Live metrics are given only while a REMOVE deletion is still tracked. After review
            // the stored metrics are returned.
            if (latestOp != null && latestOp.getType() == IOperation.OpType.REMOVE && _deleteFuture != null && _deletionTask != null) {
                return _deletionTask.getMetrics();
            }
        }
        return null;
    }

    @Override
    public synchronized ChangeLogTaskMetrics getChangeLogMetrics()
    {
        // The future is also non-null while waiting for the refresh delay, so this can return
        // metrics of a run that has not started.
        if (_changeLogFuture != null && _changeLogTask != null) {
            return _changeLogTask.getMetrics();
        }
        return null;
    }
    
    @Override
    public synchronized ChangeLogTaskMetrics getLastChangeLogMetrics() {
    	return lastChangeLogTaskMetrics;
    }
    
    @Override
    public synchronized RetryTaskMetrics getReplaySkippedTaskMetrics() {
    	// Live metrics win while a retry is tracked. After review the last stored result is
    	// returned.
    	if (_replaySkippedTaskFuture != null && _replaySkippedTask != null) {
    		return _replaySkippedTask.getMetrics();
    	}
    	else if (retryTaskMetrics != null) {
    		return retryTaskMetrics;
    	}
    	return null;
    }
    
    
    /**
     * lastChangeLogTaskMetrics and retryTaskMetrics are not reset here.
     */
    private void resetAllMetrics() {
        initialIndexingMetrics = null;
        removeMetrics = null; 
        preBaseDeletionMetrics = null;
    }

    
    
    private void registerMXBean() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

        ObjectName oname = objectNameForIndexingAgentMetrics(_trsDescription.getUrl()); 
        
        try {
            // An existing registration for the same URL is removed first, so registerMBean does
            // not fail with an already-registered name.
            if (mbs.isRegistered(oname)) {
                mbs.unregisterMBean(oname);
            }
            mbs.registerMBean(this, oname);
        }
        catch (Exception e) {
            _logger.warn(MessageFormat.format("Failed to register MXBean for indexing agent for data source {0} . Metrics for this indexing agent will be unavailable",_trsDescription.getUrl()), e);
        }
    } 

    private void unregisterMXBean() {

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName oname = objectNameForIndexingAgentMetrics(_trsDescription.getUrl()); 
        
        try {
            if (mbs.isRegistered(oname)) {
                mbs.unregisterMBean(oname);
            }
        }
        catch (Exception e) {
            _logger.warn(MessageFormat.format("Failed to unregister MXBean for indexing agent for data source {0}",_trsDescription.getUrl()),e); 
        }
    }
    
    
    private void writeChangeLogMetric(ChangeLogTaskMetrics metric) 
    {
        // A null metrics store is allowed by the constructor, and then nothing is recorded. The
        // same holds in the other write methods.
        if (_metrics != null && metric != null)
        {
        	
            // The latest task metric is always updated, even when the metric is not pushed below.
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, metric));
            ChangeLogTaskMetrics lastMetric = getLastChangeLogMetrics();
            
            
            String lastStatus = lastMetric == null ? null : lastMetric.getStatus();
            
            // The previous metric is read before the caller replaces lastChangeLogTaskMetrics. A
            // successful run with 0 committed, 0 deleted and 0 skipped is not pushed unless the
            // previous run failed, so the first quiet success after a failure is still recorded.
            if (!"failed".equals(lastStatus) && metric.getCommitted() == 0 && metric.getDeleteCount() == 0 && metric.getSkippedCount() == 0 && metric.getStatus().equals("success")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return; // we won't save the successful metric when nothing has changed.
            }
            
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(); 
            params.put("datasource", _trsDescription.getUrl()); //$NON-NLS-1$
            params.put("datasource_label", _trsDescription.getLabel()); //$NON-NLS-1$
        
            Metric m = new Metric("changelog", metric.toString(false),  metric.getEndTime(), params); //$NON-NLS-1$
            _metrics.push(m);

        }   
    }
    
    private void writeInitialIndexMetric(IOperationStatus trsOp, InitialIndexMetrics metric)
    {
        if (_metrics != null && metric != null )
        {
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, metric.getBaseMetrics()));
            
            // A REINDEX operation is recorded as "reindex", and anything else as "initialindex".
            String name = "initialindex"; //$NON-NLS-1$
            if (trsOp != null && trsOp.getType() == IOperation.OpType.REINDEX) {
            	name = "reindex"; //$NON-NLS-1$
            }
            

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(); 
            params.put("datasource", _trsDescription.getUrl()); //$NON-NLS-1$
            params.put("datasource_label", _trsDescription.getLabel()); //$NON-NLS-1$

            JSONObject initialIndexMetric = new JSONObject();
            try 
            {
                initialIndexMetric.put("deletionmetric", metric.getDeletionMetrics()); //$NON-NLS-1$
                initialIndexMetric.put("basemetric", metric.getBaseMetrics()); //$NON-NLS-1$
            }
            catch (org.apache.wink.json4j.JSONException e)
            {
                throw new IllegalArgumentException(e);
            }
            
            // The timestamp is taken from the base metrics, so both parts are stored under the
            // base index end time.
            Metric m = new Metric(name, initialIndexMetric.toString(false), metric.getBaseMetrics().getEndTime(), params);
            _metrics.push(m);
        }
    }
    
    private void writeRemoveMetric(DeletionTaskMetrics metric)
    {
        if (_metrics != null && metric != null )
        {
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REMOVE, metric));
            
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(); 
            params.put("datasource", _trsDescription.getUrl()); //$NON-NLS-1$
            params.put("datasource_label", _trsDescription.getLabel()); //$NON-NLS-1$

            Metric m = new Metric("remove", metric.toString(false), metric.getEndTime(), params);  //$NON-NLS-1$
            _metrics.push(m);

        }  
    }
    
    private void writeRetryTaskMetric(RetryTaskMetrics metric) {
    	if (_metrics != null && metric != null) {
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REPLAY_SKIPPED, metric));

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(); 
            params.put("datasource", _trsDescription.getUrl()); //$NON-NLS-1$
            params.put("datasource_label", _trsDescription.getLabel()); //$NON-NLS-1$

            Metric m = new Metric("retrytask", metric.toString(false), metric.getEndTime(), params);  //$NON-NLS-1$
            _metrics.push(m);

    	}
    }

    public static ObjectName objectNameForIndexingAgentMetrics(String url) {
        if (url == null) {
            throw new IllegalArgumentException("url must not be null"); //$NON-NLS-1$
        }
        
        Hashtable<String, String> table = new Hashtable<String, String>();
        
        table.put("type", "IndexingAgentMetrics"); //$NON-NLS-1$ //$NON-NLS-2$
        // URLs contain characters such as ':' and '=' that are not allowed unquoted in an
        // ObjectName value, so the URL is quoted. The same URL always gives the same name.
        table.put("url", ObjectName.quote(url)); //$NON-NLS-1$
                
        try {
            return ObjectName.getInstance("com.ibm.team.integration.lqe", table); //$NON-NLS-1$
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        } 
    }
    
    
    

}
