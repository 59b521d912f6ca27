/*
 * Drives indexing of one tracked resource set by acting as a state machine that callers advance
 * through repeated review calls. Each call reads the persisted operation status in _trsState and
 * checks which task futures are held, then starts, advances or reaps one piece of work on the
 * agent's scheduled executor. A requested operation always starts with a deletion task; for
 * initial indexing or reindex, the deletion's success schedules the base index, whose success
 * starts change log processing that reschedules itself after every run. Node operations pause,
 * resume, force a change log run, replay skipped resources or adjust the stored status. Finished
 * tasks' metrics are pushed to the dispatcher, and the agent registers itself as an MBean so the
 * metric getters can be read.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.indexer.IOperation.OpType;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus.OpStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.BaseIndexHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.metrics.RetryTaskHealthMetrics;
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
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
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

public class IndexingAgent implements IIndexingAgent {
	private static final Log _logger = LogFactory.getLog(IndexingAgent.class);
	
	/**
	 * How long to wait before querying the change log again, when no delay is
	 * set elsewhere.
	 */
	public static final long DEFAULT_CHANGE_LOG_REFRESH_INTERVAL = 60; // seconds
	public static final long MAX_CHANGE_LOG_METRICS_HISTORY = 100L;
	
	/**
	 * Replaced on every review call, so tasks created afterwards get the newest description while
	 * tasks already created keep the one they were built with.
	 */
	private ITrsDescription _trsDescription;
	/**
	 * Persisted state shared with every task: latest operation and node operation status, the
	 * paused, initial-indexing-required and replay-requested flags, and the change log position.
	 * review decides what to do from it.
	 */
	private final ITrsState _trsState;
	/**
	 * Keyed by target id and changed by addTarget/removeTarget; each task is handed this map's
	 * values() when it is created.
	 */
	private final Map<String, IDatasetProvider> _datasetProviders;
	private final HttpClient _httpClient;
	/**
	 * Built once in the constructor, possibly over a caching client; handed to base index and
	 * change log tasks.
	 */
	private TRSFactory _trsFactory;
	private final IHttpContextFactoryProvider _httpContextFactoryProvider;
	private final IIndexerConfig _config;
	private final IErrorIdProvider _errorIdProvider;
	/**
	 * Created with size argument 1; every deletion, base index, change log and replay task is
	 * scheduled on it.
	 */
	private final ScheduledThreadPoolExecutor _executor;
	
	/**
	 * A non-null future means that task is scheduled, running, or finished but not yet reaped by
	 * review; reaping or cancelling sets it, its controller and its task object back to null
	 * together.
	 */
	private ScheduledFuture<BaseIndexHealthMetrics> _baseFuture;
	private ScheduledFuture<ChangeLogTaskHealthMetrics> _changeLogFuture;
	private ScheduledFuture<ChangeLogTaskHealthMetrics> _forcedChangeLogFuture;
	private ScheduledFuture<DeletionTaskHealthMetrics> _deleteFuture;
	private ScheduledFuture<RetryTaskHealthMetrics> _replaySkippedTaskFuture;
	
	/**
	 * Used to pause, resume and abort the matching running task; created and cleared along with
	 * its future.
	 */
	private ITaskController _baseTaskController;
	private ITaskController _changeLogTaskController;
	private ITaskController _forcedChangeLogTaskController;
	private ITaskController _deletionTaskController;
	private ITaskController _replaySkippedTaskController;
	
	/**
	 * Kept so live metrics can be read while a task runs and partial metrics can be read after it
	 * fails.
	 */
	private BaseIndex _baseIndex;
	private ChangeLogTask _changeLogTask;
	private ChangeLogTask _forcedChangeLogTask;
	private DeletionTask _deletionTask;
	private ReplaySkippedTask _replaySkippedTask ;	
	
	/**
	 * Set only at the end of shutdown; once true, review, pause and resume throw
	 * IllegalStateException.
	 */
	private final AtomicBoolean _shutdown = new AtomicBoolean(false);
	/**
	 * One-way flag: nothing in this class clears it. Once set, review starts no new work and
	 * cancels tasks still waiting on their delay.
	 */
	private final AtomicBoolean _completionRequested = new AtomicBoolean(false);
	/**
	 * May be null; the constructor does not check it, and each write method then skips both the
	 * state update and the push.
	 */
	private final IDispatcher<HealthMetric> _metrics; 	

	// metrics for completed tasks
	private ChangeLogTaskHealthMetrics lastChangeLogTaskMetrics;
	
	/**
	 * Metrics of finished operations returned by the getters; resetAllMetrics clears these first
	 * three when a new operation is requested, but not retryTaskMetrics.
	 */
	private InitialIndexHealthMetrics initialIndexingMetrics;
	private DeletionTaskHealthMetrics removeMetrics;
	private DeletionTaskHealthMetrics preBaseDeletionMetrics; 
	private RetryTaskHealthMetrics retryTaskMetrics;
	
	public IndexingAgent(final ITrsDescription trsDescription, final ITrsState trsState, final Map<String, IDatasetProvider> datasetProviders,
						 final HttpClient httpClient, final IHttpContextFactoryProvider httpContextFactoryProvider, final IIndexerConfig config,
						 final IDispatcher<HealthMetric> metrics, final IErrorIdProvider errorIdProvider) {
		
		// Every argument except metrics is checked, and the first null found raises
		// IllegalArgumentException.
		if (trsDescription == null) {
			throw new IllegalArgumentException("trsDescription must not be null");
		} else if (trsState == null) {
			throw new IllegalArgumentException("trsState must not be null");
		} else if (datasetProviders == null) {
			throw new IllegalArgumentException("datasetProviders must not be null");
		} else if (httpClient == null) {
			throw new IllegalArgumentException("httpClient must not be null");
		} else if (httpContextFactoryProvider == null) {
			throw new IllegalArgumentException("httpContextFactoryProvider must not be null");
		} else if (config == null) {
			throw new IllegalArgumentException("config must not be null");
		} else if (errorIdProvider == null) {
			throw new IllegalArgumentException("errorIdProvider must not be null");
		}
		
		_trsDescription = trsDescription;
		_trsState = trsState;
		_datasetProviders = datasetProviders;
		_httpClient = httpClient;

		// With the cache enabled, only the TRSFactory reads through the caching wrapper; base
		// index, change log and replay tasks still receive the raw _httpClient for their own
		// fetches.
		if (config.get(IIndexerConfig.LQE_TRS_HTTP_RESPONSE_CACHE_ENABLED)) {
			CacheConfig cacheConfig = new CacheConfig();
			cacheConfig.setMaxCacheEntries(config.get(IIndexerConfig.LQE_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES));
			// A non-shared cache in Apache HttpClient acts as a private cache for this agent
			// rather than a cache shared between users.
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
		// The thread name carries the resource set's label, as in IndexingAgent[label].
		_executor = ThreadUtil.createScheduledThreadPoolExecutor(IndexingAgent.class.getSimpleName() + "[" + trsDescription.getLabel() + "]", 1);
		// Registering in the constructor exposes the metric getters as soon as the agent exists; a
		// failure is only logged.
		registerMXBean();
		_logger.debug(MessageFormat.format("Indexing agent created for Tracked Resource Set - {0} ", trsDescription.getUrl()));
	}  
	
	/**
	 * Checks run in a fixed order: a new requested operation, then a new node operation, then
	 * pause, retry, the initial-indexing flag, idle start-up, and finally reaping done futures.
	 * Most branches return after one step, so moving from deletion to base indexing to change log
	 * takes several calls.
	 */
	@Override
	public synchronized void review(final ITrsDescription trsDescription) throws IllegalStateException, IOException {		
		if (isShutdown()) {
			throw new IllegalStateException("This indexing agent was previously shutdown. A new instance must be used.");
		}
		// Refreshed before the requested operation is read, so a newly requested operation in the
		// description is seen on this call.
		_trsDescription = trsDescription;
		/*
		 * check if there is new operation added. Check if the requested operation is present as most current operation in _trsState.
		 */		 
		final IOperation requestedOp = _trsDescription.getRequestedOperation();
		final IOperationStatus latestOp = _trsState.getLatestOperation();
		
		// An operation counts as new when nothing has run yet or its unique id differs from the
		// latest stored status; once completion is requested, new operations are ignored.
		if (!_completionRequested.get() && requestedOp != null
				&& (latestOp == null || !latestOp.getUniqueId().equals(requestedOp.getUniqueId()))) {
			
			// Resuming clears the persisted paused flag; otherwise every later review would return
			// at the paused check and the new operation would never advance.
			if (isPaused()) {
				resume();
			}
			
			stopAnyTaskInProgress();
			
			/*
			 * A new request is queued, reset all metrics
			 */
			resetAllMetrics();
		
			scheduleRequestedOperation(requestedOp);
			// Clearing the flag lets later reviews get past the initial-indexing check and reap
			// the deletion and base tasks. In this class, this is the only place the flag is set
			// to false.
			_trsState.setInitialIndexingRequired(false);
			return;
			
		} 
			
		// Node operations are only examined on calls where no new operation was scheduled above.
		final INodeOperation requestedNodeOp = _trsDescription.getRequestedNodeOperation();
		final INodeOperationStatus latestNodeOp = _trsState.getLatestNodeOperation();
		
		/*
		 * if there is a node operation requested, then apply to indexing agent
		 */
		if (!_completionRequested.get() && requestedNodeOp != null
				&& (latestNodeOp == null || !latestNodeOp.getUniqueId().equals(requestedNodeOp.getUniqueId()))) {
			
			if (requestedNodeOp.getType() == INodeOperation.NodeOpType.PAUSE_INDEXING) {
				pause();
			} else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.RESUME_INDEXING) {
				resume();
			} else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.REPLAY_SKIPPED) {
				// issue retry failed resources
				_trsState.setReplaySkippedResources(true);				
			} else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.CONTINUE_CHANGELOG) {
				// this node op is applicable when initial indexing completes with status as COMPLETED_WITH_ERRORS
				// resume changelog processing if the status is COMPLETED_WITH_ERROR
				if (latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
					_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
				}
			} else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.CLEAR_SKIPPED) {
				
				// if operation status was completed with error then aim to bring it to completed status
				if (latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
					_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
				}
				// Besides promoting the status, the stored member-skipped errors are dropped.
				_trsState.clearAllErrors(ITrsState.ErrorType.MEMBER_SKIPPED);
				
			} else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.REINDEX) {				
				// With no stored operation, the idle branch falls through to the change log
				// position check, and if nothing has been processed it flags initial indexing as
				// required.
				_trsState.setLatestOperation(null);				
			} else if (requestedNodeOp.getType() == INodeOperation.NodeOpType.FORCE_UPDATE) {
				// don't process FORCE_UPDATE nodeop if indexer is paused
				if (isPaused()) {
					// Returning before the node operation is marked processed keeps FORCE_UPDATE
					// pending, so it is applied on a review after resume.
					return;
				}

				// Marked processed before scheduling, so the next review does not start a second
				// forced run for the same id.
				_trsState.setLatestNodeOperation(new NodeOperationStatus(requestedNodeOp, INodeOperationStatus.NodeOpStatus.PROCESSED));
				// Runs in its own future, next to any regular change log future, which it leaves
				// untouched.
				scheduleForcedChangeLogProcessing();
				return;
			}
			
			// Recording the node operation as PROCESSED under its unique id stops the same request
			// from being applied again.
			_trsState.setLatestNodeOperation(new NodeOperationStatus(requestedNodeOp, INodeOperationStatus.NodeOpStatus.PROCESSED));
			return;
		}
		
		/*
		 * Check if paused
		 */
		if (isPaused()) {
			// While paused, nothing is started and no finished future is reaped.
			return;
		}
		
		/*
		 * An operation has been attempted in the past, check if any operation
		 * that has failed is retriable and, if so, retry it by scheduling it.
		 */
		if (latestOp != null && (requestedOp == null || requestedOp.getUniqueId().equals(latestOp.getUniqueId()))
				&& latestOp.getStatus().equals(IOperationStatus.OpStatus.ABORTED_RETRY)) {
			
			// Refresh rate is in seconds and converted to ms. Example: rate 60 and abort at time T
			// gives a retry once the clock passes T+60000.
			final long delay = TimeUnit.MILLISECONDS.convert(_trsDescription.getRefreshRate(), TimeUnit.SECONDS);
			final long timestamp = latestOp.getTimestamp();
			
			if (new Date().after(new Date(timestamp + delay))) {
				resetAllMetrics();
				// The retry carries the scheduled time T+60000, which is already past, so
				// scheduleRequestedOperation computes a negative delay and the deletion task runs
				// at once.
				final IOperation retryOp = new Operation(latestOp.getType(), (timestamp + delay));
				scheduleRequestedOperation(retryOp);
				return;
			}
		}
		
		/*
		 * Check if initial indexing is required
		 */
		if (_trsState.isInitialIndexingRequired()) {
			return;
		}

		/*
		 * Check if any task is scheduled or in-progress
		 */
		if (_changeLogFuture == null && _deleteFuture == null && _baseFuture == null && _replaySkippedTaskFuture == null && _forcedChangeLogFuture == null) {
			
			// we have nothing scheduled and nothing in progress at the moment,
			// if completion is requested then just return
			if (_completionRequested.get()) {
				return;
			}
			
			if (latestOp != null) {
				final OpType type = latestOp.getType();
				final OpStatus status = latestOp.getStatus();
				
				// After a finished initial index or reindex, a requested replay takes precedence
				// over change log processing. COMPLETED_WITH_ERRORS starts nothing else until a
				// node operation or a successful replay promotes the status to COMPLETED.
				if (type == OpType.INITIAL_INDEXING || type == OpType.REINDEX) {
					if (status == OpStatus.COMPLETED_WITH_ERRORS) {
						if (_trsState.isReplaySkippedRequested()) {
							startRetryTask();
						} 
						return;
					} else if (status == OpStatus.COMPLETED) {
						if (_trsState.isReplaySkippedRequested()) {
							startRetryTask(); 
						} else {
							scheduleChangeLogProcessing();
						}
						return;
					}
				}
				
				// No future exists for this IN_PROGRESS operation in this agent, so it cannot
				// finish here and is recorded as ABORTED.
				if (status == OpStatus.IN_PROGRESS) {
					// Something has caused this operation to stop during processing. 
					// Mark it as aborted and exit.
					_trsState.setLatestOperation(new OperationStatus(latestOp, 
							IOperationStatus.OpStatus.ABORTED, latestOp.getTaskInProgress()));
					return;
				} else if (status == OpStatus.SCHEDULED) {
					// This operation has been scheduled. 
					// Reschedule it and exit, allowing it to execute on subsequent iterations.
					scheduleRequestedOperation(latestOp);
					return;
				} else if (status == OpStatus.ABORTED) {
					// Aborted operations wait here for a new request or for the retry branch
					// above.
					return;
				} else if (status == OpStatus.ABORTED_UNRECOVERABLE) {
					return;
				} else if (status == OpStatus.ABORTED_RETRY) {
					return;
				}
			}
		
			// A stored change log position means indexing has been done before, so change log
			// processing (or a requested replay) resumes from it.
			if (_trsState.getLastProcessed() != null) {
				if (_trsState.isReplaySkippedRequested()) {
					startRetryTask(); 
				} else {
					scheduleChangeLogProcessing();
				}
				return;
			}
			// With no position, later reviews stop at the initial-indexing check until a new
			// operation is requested.
			_trsState.setInitialIndexingRequired(true);
			return;
		}
		
		if(_forcedChangeLogFuture != null) {
			if(_forcedChangeLogFuture.isDone()) {
				reviewDoneForcedChangeLogProcessing();
				return;
			} else if (_completionRequested.get()) {				
				// cancel(false) cannot interrupt a task that has already started, and references
				// are cleared only when the cancel succeeds, so a running forced task is reaped
				// normally later.
				if (latestOp.getStatus() == OpStatus.SCHEDULED && _forcedChangeLogFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
					if (_forcedChangeLogFuture.cancel(false)) {						
						// Reset references to aborted task components
						_forcedChangeLogFuture = null;
						_forcedChangeLogTaskController = null;
						_forcedChangeLogTask = null;
						return;
					}						
				}
			}
		}
		
		// When a forced run is held but not done, control falls through to here; the regular
		// change log is cancelled if it is still waiting on its delay, whatever the operation
		// status.
		if (_changeLogFuture != null) {
			if (_changeLogFuture.isDone()) {				
				reviewDoneChangeLogProcessing();
				return;
			} else if (_completionRequested.get()) {				
				if ( _changeLogFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
					if (_changeLogFuture.cancel(false)) {						
						// Reset references to aborted task components
						_changeLogFuture = null;
						_changeLogTaskController = null;
						_changeLogTask = null;
						return;
					}						
				}
			}
		}

		if (_deleteFuture != null) {
			// The first review after the deletion delay has passed flips SCHEDULED to IN_PROGRESS
			// and returns. Because this is checked before isDone, even a deletion that has already
			// finished is reaped only on the following call.
			if (latestOp.getStatus() == OpStatus.SCHEDULED && _deleteFuture.getDelay(TimeUnit.MILLISECONDS) <= 0L) {
				_trsState.setLatestOperation(new OperationStatus(latestOp, OpStatus.IN_PROGRESS, latestOp.getTaskInProgress()));				
				return;
			} else if (_deleteFuture.isDone()) {
				// The reaped deletion may schedule the base index task, depending on the operation
				// type.
				reviewDoneProcessingDelete(latestOp);
				return;
			} else if (_completionRequested.get()) {
				if (latestOp.getStatus() == OpStatus.SCHEDULED && _deleteFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
					if (_deleteFuture.cancel(false)) {						
						// Reset references to aborted task components
						_deleteFuture = null;
						_deletionTaskController = null;
						_deletionTask = null;
						return;
					}						
				}
			}
		}
		
		if (_baseFuture != null) {
			if (_baseFuture.isDone()) {
				// Success leads to COMPLETED (with change log started) or COMPLETED_WITH_ERRORS;
				// failure leads to an aborted status.
				reviewDoneProcessingBase(latestOp);
				return;
			} else if (_completionRequested.get()) {				
				if (latestOp.getStatus() == OpStatus.SCHEDULED && _baseFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
					if (_baseFuture.cancel(false)) {						
						// Reset references to aborted task components
						_baseFuture = null;
						_baseTaskController = null;
						_baseIndex = null;
						return;
					}						
				}
			}
		}		
		
		if (_replaySkippedTaskFuture != null) {
			if (_replaySkippedTaskFuture.isDone()) {
				reviewDoneRetry(latestOp);
				return;
			} else if (_completionRequested.get()) {			
				if (latestOp.getStatus() == OpStatus.SCHEDULED && _replaySkippedTaskFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
					if (_replaySkippedTaskFuture.cancel(false)) {						
						// Reset references to aborted task components
						_replaySkippedTaskFuture = null;
						_replaySkippedTaskController = null;
						_replaySkippedTask = null;
						// The replay request is also dropped so the idle branch does not start the
						// replay again.
						_trsState.setReplaySkippedResources(false);					
						return;
					}						
				}
			}
		}
	}
	
	@Override
	public synchronized void requestCompletion() {
		// Running tasks continue; later reviews schedule no follow-up work and cancel tasks still
		// waiting on their delay.
		_completionRequested.compareAndSet(false, true);
	}

	@Override
	public synchronized boolean isCompleted() {
		// True when no deletion, base index, regular change log or replay future is held; the
		// forced change log future is not counted.
		if (_changeLogFuture == null &&  _deleteFuture == null && _baseFuture == null && _replaySkippedTaskFuture == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized void shutdown() {
		if (!isShutdown()) {
			
			// Set before the reaping below, because the reaping methods schedule follow-up change
			// log runs only while completion is not requested.
			_completionRequested.compareAndSet(false, true);
			
			/* abort any task in progress */
			if (_changeLogTaskController != null) {
				_changeLogTaskController.abort();
			}
			if (_deletionTaskController != null) {
				_deletionTaskController.abort();
			}
			if (_baseTaskController != null) {
				_baseTaskController.abort();
			}
			if (_replaySkippedTaskController != null) {
				_replaySkippedTaskController.abort();
			}
			
			// Read once, so each reaping step below gets the same status even if an earlier step
			// stores a new one.
			final IOperationStatus latestOp = _trsState.getLatestOperation();
			
			/* perform last cleanup or update on any active operation */
			if (_changeLogFuture != null) {
				// Each reap runs after its task is shut down, so the final status and metrics are
				// written. Errors are logged so the remaining cleanup still runs.
				ThreadUtil.shutdownScheduledTask(_changeLogFuture, _changeLogTaskController);
				try {
					reviewDoneChangeLogProcessing();
				} catch (final Throwable th) {
					_logger.error(Messages.getServerString("IndexingAgent.error.updating.changelogTask"), th);
				}
			}
			if (_deleteFuture != null) {
				ThreadUtil.shutdownScheduledTask(_deleteFuture, _deletionTaskController);
				try {
					reviewDoneProcessingDelete(latestOp);
				} catch (final Throwable th) {
					_logger.error(Messages.getServerString("IndexingAgent.error.updating.deletionTask"), th);
				}
			}
			// Checked after the deletion block, so a base task scheduled by reaping the deletion
			// is shut down here as well.
			if (_baseFuture != null) {
				ThreadUtil.shutdownScheduledTask(_baseFuture, _baseTaskController);
				try {
					reviewDoneProcessingBase(latestOp);
				} catch (final Throwable th) {
					_logger.error(Messages.getServerString("IndexingAgent.error.updating.baseIndexingTask"), th);
				}
			}
			if (_replaySkippedTaskFuture != null) {
				ThreadUtil.shutdownScheduledTask(_replaySkippedTaskFuture, _replaySkippedTaskController);
				try {
					reviewDoneRetry(latestOp);
				} catch (final Throwable th) {
					_logger.error(Messages.getServerString("IndexingAgent.error.updating.retryTask"), th);
				}
			}
						
			try {
				/* allow graceful termination of all active threads and tasks */
				ThreadUtil.shutdownExecutor(_executor,  2, 300, "Indexing Agent Executor");
			} catch (InterruptedException e) {
				_logger.error(Messages.getServerString("BaseIndex.error.indexingAgent.interrupted"), e);
			}
			
			// Set only after the executor is shut down, so isShutdown stays false throughout the
			// cleanup.
			_shutdown.compareAndSet(false, true);
			
			unregisterMXBean();
			_logger.debug(MessageFormat.format("Indexing agent is shutdown for Tracked Resource Set - {0}", _trsDescription.getUrl()));
			
			
		}
	}

	@Override
	public synchronized boolean isShutdown() {
		return _shutdown.get();
	}
	
	@Override
	public synchronized void pause() throws IllegalStateException {
		if (isShutdown()) {
			throw new IllegalStateException();
		}
		if (!isPaused()) {
			if (_changeLogTaskController != null) {
				_changeLogTaskController.pause();
			}
			if (_deletionTaskController != null) {
				_deletionTaskController.pause();
			}
			if (_baseTaskController != null) {
				_baseTaskController.pause();
			}
			if (_replaySkippedTaskController != null) {
				_replaySkippedTaskController.pause();
			}
			_trsState.setPaused(true);
			if ( _logger.isInfoEnabled()) {
				_logger.info(MessageFormat.format(Messages.getServerString("IndexingAgent.paused"), _trsDescription.getUrl()));
			}
		}
	}
	
	@Override
	public synchronized boolean isPaused() {
		return _trsState.isPaused();
	}
	
	@Override
	public synchronized void resume() throws IllegalStateException {
		if (isShutdown()) {
			throw new IllegalStateException();
		}
		if (isPaused()) {
			if (_changeLogTaskController != null) {
				_changeLogTaskController.resume();
			}
			if (_deletionTaskController != null) {
				_deletionTaskController.resume();
			}
			if (_baseTaskController != null) {
				_baseTaskController.resume();
			}
			if (_replaySkippedTaskController != null) {
				_replaySkippedTaskController.resume();
			}
			_trsState.setPaused(false);
			if ( _logger.isInfoEnabled()) {
				_logger.info(MessageFormat.format(Messages.getServerString("IndexingAgent.resumed"), _trsDescription.getUrl()));
			}
		}
	}
	
	@Override
	public synchronized void addTarget(String id, IDatasetProvider target) {
		// put replaces any provider already stored under the same id; tasks created after this
		// call receive the updated collection.
		_datasetProviders.put(id, target);
	}
	
	@Override
	public synchronized void removeTarget(String id) {
		_datasetProviders.remove(id);
	}
	
	/**
	 * Stops and forgets the deletion, base, regular change log and replay tasks. The persisted
	 * status is not changed; the caller stores the new one.
	 */
	private void stopAnyTaskInProgress(){

		if (_changeLogFuture != null) {
			ThreadUtil.shutdownScheduledTask(_changeLogFuture, _changeLogTaskController);								
			_changeLogFuture = null;
			_changeLogTaskController = null;
			_changeLogTask = null;
		}
		if (_deleteFuture != null) {
			ThreadUtil.shutdownScheduledTask(_deleteFuture, _deletionTaskController);
			_deleteFuture = null;
			_deletionTaskController = null;
			_deletionTask = null;				
		}
		if (_baseFuture != null) {
			ThreadUtil.shutdownScheduledTask(_baseFuture, _baseTaskController);
			_baseFuture = null;
			_baseTaskController = null;
			_baseIndex = null;				
		}
		if (_replaySkippedTaskFuture != null) {
			ThreadUtil.shutdownScheduledTask(_replaySkippedTaskFuture, _replaySkippedTaskController);
			_replaySkippedTaskFuture = null;
			_replaySkippedTaskController = null;
			_replaySkippedTask = null;
		}
	}
			
	/**
	 * Every requested operation starts with a deletion task. Example: a scheduled time 10 s ahead
	 * gives a delay of about 10000 ms, while a null time uses now, so the task runs at once.
	 */
	private void scheduleRequestedOperation(final IOperation requestedOp) {
		Long time = requestedOp.getScheduledTime();
		Date schedule = time == null ? new Date() : new Date(time);
		
		_deletionTaskController = new TaskController();
		_deletionTask = new DeletionTask(_trsDescription, _trsState, _datasetProviders.values(), _deletionTaskController);
		_deletionTask.setBatchSize(_config.get(IIndexerConfig.LQE_BATCH_SIZE));
		_deletionTask.setBatchesBetweenStatusWrites(_config.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES));
		_deletionTask.setQueryLimit(_config.get(IIndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT));
		_deletionTask.setBatchDescriptorQueueSize(_config.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE));
		
		long delay =  schedule.getTime() - System.currentTimeMillis();
		_deleteFuture = _executor.schedule(_deletionTask, delay, TimeUnit.MILLISECONDS);
		// Stored as SCHEDULED with task DELETE, and the review that follows the elapsed delay
		// turns it into IN_PROGRESS.
		_trsState.setLatestOperation(new OperationStatus(requestedOp, 
				IOperationStatus.OpStatus.SCHEDULED, IOperationStatus.OpTask.DELETE));
		// Dropping the last change log metrics stops the next change log schedule from spacing
		// itself from a run of the previous operation.
		lastChangeLogTaskMetrics = null;
	}
	
	/**
	 * Returns without action unless the regular future is done. get yields the run's metrics, or
	 * throws an ExecutionException carrying the task's failure or a CancellationException.
	 */
	private void reviewDoneChangeLogProcessing() throws IOException {
		
		if (_changeLogFuture == null || !_changeLogFuture.isDone()) {
			return;
		}
		
		// remove the change log in progress, regardless of processing condition. 
		_trsState.setChangeLogProcessingInProgress(false);
		
		try {
			ChangeLogTaskHealthMetrics metrics = _changeLogFuture.get();
			if (metrics != null) {
				// Written before lastChangeLogTaskMetrics is replaced, because
				// writeChangeLogMetric compares against the previous run's status.
				writeChangeLogMetric(metrics);
				lastChangeLogTaskMetrics = metrics;
			}
		}
		catch (Exception e) {
			if (!(e instanceof CancellationException)) {
				if (_changeLogTask.getMetrics() != null) {
					// don't write the metrics again if the last run already failed
					if (lastChangeLogTaskMetrics == null
							|| !lastChangeLogTaskMetrics.getStatus().equals("failed")) {
						// Example: two failing runs in a row push only the first failed summary,
						// though lastChangeLogTaskMetrics still moves to the newest one.
						writeChangeLogMetric(_changeLogTask.getMetrics());
					}
					lastChangeLogTaskMetrics = _changeLogTask.getMetrics(); 				
				}
			}	
			// These causes mean the change log cannot continue from the stored position, so
			// initial indexing is flagged and no further run is scheduled.
			if (e.getCause() instanceof NeedsInitialIndexException || e.getCause() instanceof TruncatedChangeLogException
					|| e.getCause() instanceof RollbackDetectedException) {
				_trsState.setInitialIndexingRequired(true);
				return;
			} 
		} finally {
			// References are cleared before rescheduling, which creates a fresh controller and
			// task.
			_changeLogFuture = null;
			_changeLogTaskController = null;
			_changeLogTask = null;
		}

		// When a replay is requested, the change log is not rescheduled; the next idle review
		// starts the replay task instead.
		if (!_completionRequested.get() && !_trsState.isReplaySkippedRequested()) {
			scheduleChangeLogProcessing();
		}			
	}
	
	/**
	 * Handles metrics and fatal causes like the regular reaping, but never schedules a follow-up
	 * run; periodic processing stays with the regular future.
	 */
	private void reviewDoneForcedChangeLogProcessing() throws IOException {
		if (_forcedChangeLogFuture == null || !_forcedChangeLogFuture.isDone()) {
			return;
		}

		// remove the change log in progress, regardless of processing condition.
		_trsState.setChangeLogProcessingInProgress(false);

		try {
			ChangeLogTaskHealthMetrics metrics = _forcedChangeLogFuture.get();
			if (metrics != null) {
				writeChangeLogMetric(metrics);
				lastChangeLogTaskMetrics = metrics;
			}
		} catch (Exception e) {
			if (!(e instanceof CancellationException)) {
				if (_forcedChangeLogTask.getMetrics() != null) {
					// don't write the metrics again if the last run already failed
					if (lastChangeLogTaskMetrics == null
							|| !lastChangeLogTaskMetrics.getStatus().equals("failed")) {
						writeChangeLogMetric(_forcedChangeLogTask.getMetrics());
					}
					lastChangeLogTaskMetrics = _forcedChangeLogTask.getMetrics();
				}
			}
			if (e.getCause() instanceof NeedsInitialIndexException
					|| e.getCause() instanceof TruncatedChangeLogException
					|| e.getCause() instanceof RollbackDetectedException) {
				_trsState.setInitialIndexingRequired(true);
				return;
			}
			return;
		} finally {
			_forcedChangeLogFuture = null;
			_forcedChangeLogTaskController = null;
			_forcedChangeLogTask = null;
		}
	}
	
	private void reviewDoneProcessingDelete(final IOperationStatus latestOp) throws IOException {
		
		// A null status raises IllegalArgumentException; otherwise this does nothing until the
		// deletion future is done.
		if (latestOp == null) {
			throw new IllegalArgumentException("requestedOp must not be null");
		} else if (_deleteFuture == null || !_deleteFuture.isDone()) {
			return;
		}
		
		final IOperation.OpType opType = latestOp.getType();
		DeletionTaskHealthMetrics metrics = null;
		try {
			metrics = _deleteFuture.get();
		} catch (Exception e) {
			if (!(e instanceof CancellationException)) {
				metrics = _deletionTask.getMetrics();
			}			
			// A failed deletion that had reached IN_PROGRESS is recorded as ABORTED; a failure
			// while still SCHEDULED leaves the status unchanged.
			if (latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS) {
				_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.ABORTED, latestOp.getTaskInProgress()));
				return;
			}
			
			return;
		} finally {			
			_deleteFuture = null;
			_deletionTaskController = null;
			_deletionTask = null;
		}
				
		if (opType == IOperation.OpType.INITIAL_INDEXING || opType == IOperation.OpType.REINDEX) {
			// Saved so the deletion figures can later be combined with the base index metrics into
			// one initial-index metric.
			preBaseDeletionMetrics = metrics;
			_baseTaskController = new TaskController();
			_baseIndex = new BaseIndex(_trsDescription, _trsState, _datasetProviders.values(), _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _trsFactory, _baseTaskController, _errorIdProvider);
			
			_baseIndex.setUseDynamicFetcherThreadCount(_config.get(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT));
			_baseIndex.setBatchDescriptorQueueSize(_config.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE));
			_baseIndex.setBatchSize(_config.get(IIndexerConfig.LQE_BATCH_SIZE));
			_baseIndex.setBatchesBetweenStatusWrites(_config.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES));
			_baseIndex.setFetcherTaskQueueSize(_config.get(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE));
			_baseIndex.setFetcherStrictSyntax(_config.get(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX));
			_baseIndex.setNamedGraphUpdateQueueSize(_config.get(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE));			
			
			// Starts at once, and the status keeps its current value (usually IN_PROGRESS) while
			// the task in progress becomes INDEX.
			_baseFuture = _executor.schedule(_baseIndex, 0, TimeUnit.MILLISECONDS);
			_trsState.setLatestOperation(new OperationStatus(latestOp, latestOp.getStatus(), IOperationStatus.OpTask.INDEX));
		} else if (opType == IOperation.OpType.REMOVE) {
			_trsState.setLatestOperation(new OperationStatus(latestOp, 
					IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
			if (metrics != null) {
				removeMetrics = metrics; 
				writeRemoveMetric(metrics);
			}
		}
	}
	
	/**
	 * Throws IllegalArgumentException on a null status and does nothing until the base future is
	 * done.
	 */
	private void reviewDoneProcessingBase(final IOperationStatus latestOp) throws IOException {
		if (latestOp == null) {
			throw new IllegalArgumentException("requestedOp must not be null");
		} else if (_baseFuture == null || !_baseFuture.isDone()) {
			return;
		}
		
		
		Throwable error = null;
		
		try {
			BaseIndexHealthMetrics metrics = _baseFuture.get();
			initialIndexingMetrics = new InitialIndexHealthMetrics(preBaseDeletionMetrics, metrics);
			writeInitialIndexMetric(latestOp, initialIndexingMetrics); 

			// Skipped resources stop change log processing unless the description allows
			// continuing, leaving COMPLETED_WITH_ERRORS for a replay or node operation to resolve.
			if (_trsState.getSkippedResourcesCount() > 0 && !_trsDescription.continueWithUpdate()) {
				// don't schedule changelog processing 
				_trsState.setLatestOperation(new OperationStatus(latestOp, 
						IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS, latestOp.getTaskInProgress()));
			} else {
				_trsState.setLatestOperation(new OperationStatus(latestOp, 
						IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
				if (!_completionRequested.get()) {
					// Zero delay and zero last-run time start the first change log run immediately
					// after indexing.
					scheduleChangeLogProcessing(0, 0);
				} 
			}
			
		} catch (Exception e) {
			error = e;
		
			try {
				if (!(error instanceof CancellationException)) {
					if (_baseIndex.getMetrics() != null) {					
						initialIndexingMetrics = new InitialIndexHealthMetrics(preBaseDeletionMetrics, _baseIndex.getMetrics());
						writeInitialIndexMetric(latestOp, initialIndexingMetrics); 
					}
				}
			} catch (JSONException e1) {
				// Rethrowing here leaves the status and the base references unchanged.
				throw new IOException(e1);
			}
			
			// A cancelled or aborted run is marked ABORTED and initial indexing is flagged as
			// required again.
			if (error instanceof CancellationException || error.getCause() instanceof TaskAbortedException) {
				_trsState.setLatestOperation(new OperationStatus(latestOp, IOperationStatus.OpStatus.ABORTED, latestOp.getTaskInProgress()));
				_trsState.setInitialIndexingRequired(true);
				_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexing"), _trsDescription.getUrl()), error);
			}	 else {
				// Other failures give ABORTED_RETRY for initial indexing, which the retry branch
				// in review picks up after the refresh interval, and ABORTED_UNRECOVERABLE for
				// reindex.
				_trsState.setLatestOperation(
						new OperationStatus(latestOp, latestOp.getType().equals(IOperation.OpType.INITIAL_INDEXING)
								? IOperationStatus.OpStatus.ABORTED_RETRY
								: IOperationStatus.OpStatus.ABORTED_UNRECOVERABLE, latestOp.getTaskInProgress()));
				_trsState.setInitialIndexingRequired(true);
				// Fetch failures are logged without the stack trace.
				if (error.getCause() instanceof FetchException) {					
					_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexingUnrecoverable"),_trsDescription.getUrl()));					
				} else {
					_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexingUnrecoverable"),_trsDescription.getUrl()), error);
				}
			}
		}

		_baseFuture = null;
		_baseTaskController = null;
		_baseIndex = null;
	}
	
	/**
	 * A failed replay is only logged and leaves the stored status unchanged.
	 */
	private void reviewDoneRetry(final IOperationStatus latestOp) {
		
		if (_replaySkippedTaskFuture == null || !_replaySkippedTaskFuture.isDone()) {
			return;
		}
		
		try {
			retryTaskMetrics = _replaySkippedTaskFuture.get();
			writeRetryTaskMetric(retryTaskMetrics);

			// Retry was attempted on initial indexing and it succeeded, then set its status back to COMPLETED
			if (_trsState.getSkippedResourcesCount() == 0 && latestOp != null
					&& (latestOp.getType() == IOperation.OpType.INITIAL_INDEXING
					|| latestOp.getType() == IOperation.OpType.REINDEX)
					&& latestOp.getStatus() == IOperationStatus.OpStatus.COMPLETED_WITH_ERRORS) {
				_trsState.setLatestOperation(new OperationStatus(latestOp,
					IOperationStatus.OpStatus.COMPLETED, latestOp.getTaskInProgress()));
			}
						
		} catch (Exception ex) {
			_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.retryFail"),
					_trsDescription.getUrl()), ex);
		} finally {			
			_replaySkippedTaskFuture = null;
			_replaySkippedTaskController = null;
			_replaySkippedTask = null;
			// Cleared on success and failure alike, so a replay runs once per request.
			_trsState.setReplaySkippedResources(false);
		}
	}
	
	/**
	 * Converts the refresh rate from seconds to ms. A negative rate uses the 60-second default,
	 * and a rate of 0 schedules the next run at once.
	 */
	private void scheduleChangeLogProcessing() {	
		long delay = _trsDescription.getRefreshRate();
		if (delay < 0) {
			// Use default change log refresh interval
			delay = DEFAULT_CHANGE_LOG_REFRESH_INTERVAL;
		}
		
		long lastRunTime = 0;
		if (lastChangeLogTaskMetrics != null) {
			try {
				// A last run time of 0 (no earlier metrics) makes the other overload use the full
				// delay as given.
				lastRunTime = lastChangeLogTaskMetrics.optLong("startTime");
			} catch (JSONException e) {
				// use default run time
			}
		}
		
		final long delayInMs = TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
		scheduleChangeLogProcessing(delayInMs, lastRunTime);
	}

	/**
	 * Uses its own controller and task, so the regular change log future keeps its schedule; the
	 * task starts with zero delay.
	 */
	private void scheduleForcedChangeLogProcessing() {
		_forcedChangeLogTaskController = new TaskController();
		_forcedChangeLogTask = new ChangeLogTask(_trsDescription, _trsState, _datasetProviders.values(), _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _trsFactory, _forcedChangeLogTaskController, _errorIdProvider);
		
		_forcedChangeLogTask.setUseDynamicFetcherThreadCount(_config.get(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT));
		_forcedChangeLogTask.setBatchDescriptorQueueSize(_config.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE));
		_forcedChangeLogTask.setBatchSize(_config.get(IIndexerConfig.LQE_BATCH_SIZE));
		_forcedChangeLogTask.setBatchesBetweenStatusWrites(_config.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES));
		_forcedChangeLogTask.setFetcherStrictSyntax(_config.get(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX));
		_forcedChangeLogFuture = _executor.schedule(_forcedChangeLogTask, 0, TimeUnit.SECONDS);
	}
	
	/**
	 * Example: a 60000 ms delay and a last start 45000 ms ago give d = 15000; a last run that
	 * started 70 s ago gives a negative d, clamped to 0.
	 */
	private void scheduleChangeLogProcessing(final long delay, final long lastRunTime) {
		_changeLogTaskController = new TaskController();
		_changeLogTask = new ChangeLogTask(_trsDescription, _trsState, _datasetProviders.values(), _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _trsFactory, _changeLogTaskController, _errorIdProvider);
		
		_changeLogTask.setUseDynamicFetcherThreadCount(_config.get(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT));
		_changeLogTask.setBatchDescriptorQueueSize(_config.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE));
		_changeLogTask.setBatchSize(_config.get(IIndexerConfig.LQE_BATCH_SIZE));
		_changeLogTask.setBatchesBetweenStatusWrites(_config.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES));
		_changeLogTask.setFetcherStrictSyntax(_config.get(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX));
		
		long d = delay;
		
		// account for time spent processing the changelog last time to calculate when the next run will be
		if (lastRunTime > 0L && delay > 0) {
			
			// calculate when to schedule the task next given the delay and the last runtime
			d = (lastRunTime + delay) - System.currentTimeMillis();
			if (d < 0) {
				// task took more than the specified delay, run now
				d = 0L;
			}
			if (_logger.isDebugEnabled()) {
				_logger.debug(MessageFormat.format("Last run at {0}; delay {1}; scheduling next run in {2} ms", lastRunTime, delay, d));
			}
		}
		
		_changeLogFuture = _executor.schedule(_changeLogTask, d, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Starts the replay at once. Unlike the other tasks it receives no TRSFactory and no error id
	 * provider.
	 */
	private void startRetryTask() {
		_replaySkippedTaskController = new TaskController();
		_replaySkippedTask = new ReplaySkippedTask(_trsDescription, _trsState, _datasetProviders.values(), _httpClient, _httpContextFactoryProvider.getHttpContextFactory(), _replaySkippedTaskController);
		
		_replaySkippedTask.setUseDynamicFetcherThreadCount(_config.get(IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT));
		_replaySkippedTask.setBatchDescriptorQueueSize(_config.get(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE));
		_replaySkippedTask.setBatchSize(_config.get(IIndexerConfig.LQE_BATCH_SIZE));
		_replaySkippedTask.setBatchesBetweenStatusWrites(_config.get(IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES));
		_replaySkippedTask.setFetcherTaskQueueSize(_config.get(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE));
		_replaySkippedTask.setNamedGraphUpdateQueueSize(_config.get(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE));
		_replaySkippedTaskFuture = _executor.schedule(_replaySkippedTask, 0, TimeUnit.MILLISECONDS);
	}
	
	// access via MBean
	/**
	 * Acquire current health metrics for the initial index operation on the current
	 * tracked resource set.
	 *  
	 * @return The health metrics for the initial index operation, or <code>null</code> if 
	 * no metrics are available (e.g. indexing has not started).
	 */
	@Override
	public synchronized InitialIndexHealthMetrics getInitialIndexMetrics() {
		if (initialIndexingMetrics != null){
			return initialIndexingMetrics;
		}
		
		final IOperationStatus latestOp = _trsState.getLatestOperation();

		OpType type = latestOp.getType();
		if (type == OpType.INITIAL_INDEXING || type == OpType.REINDEX) {			
			
			DeletionTaskHealthMetrics deletionMetrics = null;
			BaseIndexHealthMetrics baseMetrics = null;
			
			try {
				if (_deleteFuture != null && _deletionTask != null) {
					deletionMetrics = _deletionTask.getMetrics();
				} else {
					if (preBaseDeletionMetrics != null) {
						deletionMetrics = preBaseDeletionMetrics;
					}
				}
				
				if (_baseFuture != null && _baseIndex != null) {
					baseMetrics = _baseIndex.getMetrics();				
				}
				if (deletionMetrics == null && baseMetrics == null) {
					// Null before either phase has produced metrics.
					return null;
				}					
				return new InitialIndexHealthMetrics(deletionMetrics, baseMetrics);
			} catch (JSONException e) {
				_logger.error("Unexpected error getting metrics", e);
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Acquire current health metrics for the remove operation on the current
	 * tracked resource set.
	 *  
	 * @return The health metrics for the remove operation, or <code>null</code> if 
	 * no metrics are available (e.g. remove has not been started).
	 */
	@Override
	public synchronized DeletionTaskHealthMetrics getRemoveMetrics() {		
		if (removeMetrics != null) {
			return removeMetrics;
		}
		
		final IOperationStatus latestOp = _trsState.getLatestOperation();
		if (latestOp != null && latestOp.getType() == IOperation.OpType.REMOVE) {			
			if (_deleteFuture != null && _deletionTask != null) {
				return _deletionTask.getMetrics();
			}
		}
		
		return null;
		
	}
	
	/**
	 * Acquire current health metrics for the current update operation on the current
	 * tracked resource set.
	 *  
	 * @return The health metrics for the update operation, or <code>null</code> if 
	 * no change log task is scheduled or running.
	 */
	@Override
	public synchronized ChangeLogTaskHealthMetrics getChangeLogMetrics() {
		if (_changeLogFuture != null && _changeLogTask != null) {
			// get metric from active task
			return _changeLogTask.getMetrics();
		}
		return null;
	}
	
	/**
	 * Acquire health metrics for the last update operation on the current
	 * tracked resource set.
	 *  
	 * @return The health metrics for the last update operation.
	 */
	@Override
	public synchronized ChangeLogTaskHealthMetrics getLastChangeLogMetrics() {
		// Filled by reaping either the regular or the forced change log task; null after a new
		// operation is scheduled until a run ends.
		return lastChangeLogTaskMetrics;
	}
	
	@Override
	public synchronized RetryTaskHealthMetrics getReplaySkippedTaskMetrics() {
		if (_replaySkippedTaskFuture != null && _replaySkippedTask != null) {		
			return _replaySkippedTask.getMetrics();
		} 
		
		if (retryTaskMetrics != null) {
			return retryTaskMetrics;
		}
		
		return null;
	}

	/**
	 * Called when a new or retried operation is scheduled in review; change log and replay metrics
	 * are handled elsewhere.
	 */
	private void resetAllMetrics(){
		initialIndexingMetrics = null;
		removeMetrics = null;
		preBaseDeletionMetrics = null;
	}

	
	private void registerMXBean() {

		final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		final ObjectName oname = objectNameForIndexingAgentMetrics(_trsDescription.getUrl());

		try {
			// An existing registration under the same name is removed first, so registering does
			// not fail; the newest agent for a URL owns the name.
			if (mbs.isRegistered(oname)) {
				mbs.unregisterMBean(oname);
			}

			mbs.registerMBean(this, oname);
		} catch (final Exception e) {
			// Failure is only logged, so the agent still works without metrics.
			_logger.warn(MessageFormat.format("Failed to register MXBean for indexing agent for data source {0} . Metrics for this indexing agent will be unavailable", _trsDescription.getUrl()), e);
		}
	}
	
	private void unregisterMXBean() {

		final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		// Uses the current description's URL.
		final ObjectName oname = objectNameForIndexingAgentMetrics(_trsDescription.getUrl());

		try {
			if (mbs.isRegistered(oname)) {
				mbs.unregisterMBean(oname);
			}

		} catch (final Exception e) {
			_logger.warn(MessageFormat.format("Failed to unregister MXBean for indexing agent for data source {0}", _trsDescription.getUrl()), e);
		}
	}
	
	private void writeChangeLogMetric(ChangeLogTaskHealthMetrics metric){
		// With a dispatcher present, the latest task metric is always stored in state, even when
		// the push below is skipped.
		if (_metrics != null && metric!=null) {
			_trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, metric));
			
			// skip a successful run that processed nothing, unless the previous run failed
			ChangeLogTaskHealthMetrics lastMetric = getLastChangeLogMetrics();
			String lastStatus = lastMetric == null ? null : lastMetric.getStatus();
			// if the last summary metric was about failure, always notify new summary
			if (!"failed".equals(lastStatus)) {			
				// If no new resources are processed, do not care to write metric
				if (metric.getCommitted() == 0 && metric.getDeleteCount() == 0 && metric.getSkippedCount() == 0 && metric.getStatus().equals("success")) {
					return;
				}
			}
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			HealthMetric m = new HealthMetric(HealthMetricType.changelog, metric.toString(false),
					metric.getEndTime(), params);
			
			_metrics.push(m);			
		}
	}
	
	private void writeInitialIndexMetric(IOperationStatus trsOp, InitialIndexHealthMetrics metric) {
		if (_metrics != null && metric!=null) {
			_trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, metric.getBaseMetrics()));
			HealthMetricType name = HealthMetricType.initialindex;
			// Reindex and initial indexing share this format and differ only in the metric type.
			if (trsOp != null && trsOp.getType() == OpType.REINDEX) {
				name = HealthMetricType.reindex;
			}
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			
			// Nests the deletion and base metrics in one JSON object, timestamped with the base
			// run's end time.
			JSONObject initialIndexMetric = new JSONObject();
			try {
				initialIndexMetric.put("deletionmetric", metric.getDeletionMetrics());
				initialIndexMetric.put("basemetric",metric.getBaseMetrics());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			
			HealthMetric m = new HealthMetric(name, initialIndexMetric.toString(false),
					metric.getBaseMetrics().getEndTime(), params);
			
			_metrics.push(m);			
		}
	}

	/**
	 * Stores and pushes the deletion metrics of a finished remove operation.
	 */
	private void writeRemoveMetric(DeletionTaskHealthMetrics metric) {
		if (_metrics != null && metric!=null) {
			_trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REMOVE, metric));
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			HealthMetric m = new HealthMetric(HealthMetricType.remove, metric.toString(false),
					metric.getEndTime(), params);
			
			_metrics.push(m);			
		}
	}
	
	/**
	 * Stores and pushes a finished replay's metrics under the retry task type.
	 */
	private void writeRetryTaskMetric(RetryTaskHealthMetrics metric) {
		if (_metrics != null && metric!=null) {
			_trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REPLAY_SKIPPED, metric));
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			HealthMetric m = new HealthMetric(HealthMetricType.retrytask, metric.toString(false),
					metric.getEndTime(), params);
			
			_metrics.push(m);			
		}
	}
	
	/**
	 * Builds the MBean name from a fixed domain, type IndexingAgentMetrics, and the quoted URL;
	 * quoting lets characters such as ':' and ',' appear in the value. A null URL or a malformed
	 * name raises IllegalArgumentException.
	 */
	public static ObjectName objectNameForIndexingAgentMetrics(String url) {
		if (url == null) {
			throw new IllegalArgumentException("url must not be null");
		}

		final Hashtable<String, String> table = new Hashtable<String, String>();

		table.put("type", "IndexingAgentMetrics");
		table.put("url", ObjectName.quote(url));

		try {
			return ObjectName.getInstance("com.ibm.team.integration.lqe", table);
		} catch (final MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
