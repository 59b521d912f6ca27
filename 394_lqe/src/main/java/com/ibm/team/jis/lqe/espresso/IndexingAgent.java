/*
 * Drives the indexing of one tracked resource set by running deletion, base indexing, change log
 * and retry tasks on a single-threaded scheduled executor, so they run one after another. review()
 * is called repeatedly from outside. It reads the requested operation and flags from the shared
 * ITRSState and checks which task future is done, then either schedules the next task or records
 * the finished task's result. A requested initial index or re-index runs deletion, then base
 * indexing, then a change log task that review() reschedules after each run; a remove runs
 * deletion only. pause, resume and shutdown act on running tasks through their controllers, and
 * getStatus turns the operation status and kept metrics into a localized display status.
 */
package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.metrics.AbstractDataSourceMetricFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.BaseIndexMetrics;
import com.ibm.team.jis.lqe.espresso.metrics.ChangeLogTaskMetrics;
import com.ibm.team.jis.lqe.espresso.metrics.ChangeLogTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.DataSourceStatus;
import com.ibm.team.jis.lqe.espresso.metrics.DeletionTaskMetrics;
import com.ibm.team.jis.lqe.espresso.metrics.DeletionTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.IDataSourceStatus;
import com.ibm.team.jis.lqe.espresso.metrics.InitialIndexMetrics;
import com.ibm.team.jis.lqe.espresso.metrics.InitialIndexMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.ReIndexMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.ReplayTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.RetryTaskMetrics;
import com.ibm.team.jis.lqe.espresso.tasks.BaseIndex;
import com.ibm.team.jis.lqe.espresso.tasks.ChangeLogTask;
import com.ibm.team.jis.lqe.espresso.tasks.DeletionTask;
import com.ibm.team.jis.lqe.espresso.tasks.ReplaySkippedTask;
import com.ibm.team.jis.lqe.espresso.trsparser.NeedsInitialIndexException;
import com.ibm.team.jis.lqe.espresso.trsparser.RollbackDetectedException;
import com.ibm.team.jis.lqe.espresso.trsparser.TruncatedChangeLogException;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.ObjectNameFactory;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.TaskController;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.io.IOException;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * An individual instance of an agent responsible for indexing a single
 * data source. This class provides methods to indicate if the indexing
 * agent can be paused, resumed, or shutdown. The hierarchical understanding
 * of the state of a data source is as follows:
 * <ol>
 * <li>Indexing agent is shutdown</li>
 * <li>Indexing agent is paused but not shutdown</li>
 * <li>Indexing agent is periodically indexing the data source</li>
 * </ol>
 */
public class IndexingAgent implements IIndexingAgent {

	private static final Log _logger = LogFactory.getLog(IndexingAgent.class);

	/**
	 * Used by scheduleChangeLogProcessing when the description's refresh rate is negative. The
	 * delay is scheduled in seconds.
	 */
	public static final long DEFAULT_CHANGE_LOG_REFRESH_INTERVAL = 60; // seconds
	public static final long MAX_CHANGE_LOG_METRICS_HISTORY = 100;

	private ITRSDescription _trsDescription;
	/**
	 * Shared with every task this agent creates. It holds the requested operation, the paused
	 * flag, the initial-indexing-required and replay-skipped flags, and the skipped resources and
	 * errors that review() and getStatus read.
	 */
	private ITRSState _trsState;
	private IDatasetProvider _datasetProvider;
	private HttpClient _httpClient;
	private IHttpContextFactory _httpContextFactory;
	private Configuration _config;

	/** A single threaded executor to provide operations on the same data source in a serial fashion. */
	private ScheduledThreadPoolExecutor _executor;
	/**
	 * A non-null future means its task is scheduled or running, or has finished but not yet been
	 * reviewed. Each future is set together with its controller and task object, and all three are
	 * cleared together once the result is processed. review() treats four null futures as idle,
	 * and isCompleted reports true only then.
	 */
	private ScheduledFuture<BaseIndexMetrics> _baseFuture;
	private ScheduledFuture<ChangeLogTaskMetrics> _changeLogFuture;
	private ScheduledFuture<DeletionTaskMetrics> _deleteFuture;
	private ScheduledFuture<RetryTaskMetrics> _replaySkippedTaskFuture;
	/**
	 * Controllers let pause, resume and shutdown reach the running task. Each controller exists
	 * only while its future is set.
	 */
	private ITaskController _baseTaskController;
	private ITaskController _changeLogTaskController;
	private ITaskController _deletionTaskController;
	private ITaskController _replaySkippedTaskController;
	/**
	 * Task objects are kept beside their futures so that partial metrics can be read while a task
	 * runs, or after it fails when the future gives no result.
	 */
	private BaseIndex _baseIndex;
	private ChangeLogTask _changeLogTask;
	private DeletionTask _deletionTask;
	private ReplaySkippedTask _replaySkippedTask;

	/**
	 * Set once, at the end of shutdown(). After that, review, pause and resume throw
	 * IllegalStateException.
	 */
	private final AtomicBoolean _shutdown;
	/**
	 * Only ever switched from false to true. Once set, no new task is scheduled, but tasks already
	 * scheduled still run and are reviewed.
	 */
	private final AtomicBoolean _completionRequested;

	private IMetricsStore _metrics;

	/**
	 * Metrics of the most recent change log run, kept across runs for getStatus. Cleared when a
	 * new operation schedules its deletion, so older change log results are not shown for the new
	 * operation.
	 */
	private ChangeLogTaskMetrics lastChangeLogTaskMetrics;
	/**
	 * Combined deletion and base metrics, set once the base indexing future has been reviewed.
	 * While it is null, getInitialIndexMetrics builds a live snapshot instead.
	 */
	private InitialIndexMetrics initialIndexingMetrics ;
	/**
	 * Deletion metrics of a finished remove operation. Cleared by resetAllMetrics when a new
	 * operation starts.
	 */
	private DeletionTaskMetrics removeMetrics;

	// Metrics of the deletion that ran before base indexing, kept so that
	// the initial indexing metrics can report both parts
	private DeletionTaskMetrics preBaseDeletionMetrics;
	/**
	 * Result of the last finished retry task. resetAllMetrics does not clear it, so it stays
	 * available until another retry task finishes.
	 */
	private RetryTaskMetrics retryTaskMetrics;


	/**
	 * Create a new IndexingAgent for the given trsDescription.
	 *
	 * @param trsDescription
	 *            describes the trs. This is not null.
	 * @param trsState
	 *            describes the trs state. This is not null.
	 * @param datasetProvider
	 *            the TDB dataset provider. This is not null.
	 * @param httpClient
	 *            the client to use to fetch content. This is not null.
	 * @param httpContextFactory
	 *            the http context factory. This is not null.
	 * @param config
	 *            configuration information. This is not null.
	 * @param metrics
	 * 			  the metrics store, may be null
	 * @throws IllegalArgumentException
	 *             if any argument other than metrics is null
	 */
	public IndexingAgent(ITRSDescription trsDescription, ITRSState trsState, IDatasetProvider datasetProvider, HttpClient httpClient, IHttpContextFactory httpContextFactory, Configuration config, IMetricsStore metrics) {
		// The flags are created before the argument checks because they are final fields.
		_shutdown = new AtomicBoolean(false);
		_completionRequested = new AtomicBoolean(false);

		if (trsDescription == null)
			throw new IllegalArgumentException("trsDescription must not be null");
		if (trsState == null)
			throw new IllegalArgumentException("trsState must not be null");
		if (datasetProvider == null)
			throw new IllegalArgumentException("datasetProvider must not be null");
		if (httpClient == null)
			throw new IllegalArgumentException("httpClient must not be null");
		if (httpContextFactory == null)
			throw new IllegalArgumentException("httpContextFactory must not be null");
		if (config == null)
			throw new IllegalArgumentException("config must not be null");

		_trsDescription = trsDescription;
		_trsState = trsState;
		_datasetProvider = datasetProvider;
		_httpClient = httpClient;
		_httpContextFactory = httpContextFactory;
		_config = config;
		_metrics = metrics;

		// One thread, named after the class and the TRS label, so tasks for this data source never
		// overlap.
		_executor = ThreadUtil.createScheduledThreadPoolExecutor(IndexingAgent.class.getSimpleName() + "[" + trsDescription.getLabel() + "]", 1);

		// Registers this instance under a name derived from the TRS URL before the constructor
		// returns, replacing any bean already registered under that name.
		registerMXBean();
		_logger.info(MessageFormat.format("Indexing agent created for Tracked Resource Set - {0} ", trsDescription.getUrl()));
	}

	/**
	 * Review the current state of the indexing agent and the requested
	 * operation. The indexing state will be altered as described
	 * <ol>
	 * <li>
	 * If the requested operation has a status of Not Started and completion
	 * has not been requested, any task in progress is stopped, the agent is
	 * resumed if paused, and the requested operation is scheduled.
	 * <li>
	 * If the agent is paused or initial indexing is required, nothing is done.
	 * <li>
	 * If no task is scheduled and completion has not been requested, the
	 * requested operation decides what happens next: a completed initial
	 * index or re-index continues with change log processing or the retry
	 * task, an operation in progress is marked aborted, a scheduled operation
	 * is scheduled again and an aborted operation is left alone.
	 * <li>
	 * Otherwise, if the lastProcessed element of the TRSState is null then the
	 * initialIndexingRequired flag will be set to true, else change log
	 * processing or the retry task is started.
	 * <li>
	 * If a task has finished, its results are processed.
	 * </ol>
	 *
	 * @throws IOException
	 *             if resuming the agent or processing a finished task fails.
	 * @throws IllegalStateException
	 *             if this indexing agent was previously shutdown.
	 */
	public synchronized void review() throws IllegalStateException, IOException {
		// A shut-down agent has a terminated executor, so no task could be scheduled on it.
		if (isShutdown())
			throw new IllegalStateException("This indexing agent was previously shutdown. A new instance must be used.");

		// Read once and used for every decision in this call. It may be null when no operation was
		// ever requested.
		IOperation requestedOp = _trsState.getRequestedOperation();

		// A new request takes priority over everything else, including a paused agent and running
		// tasks. Once completion has been requested, it is left untouched.
		if (!_completionRequested.get() && requestedOp != null && "NOTSTARTED".equals(requestedOp.getOperationStatus())) {

			// If the indexing agent is currently paused, it should be resumed.
			// Note that this requires that isPaused not be influenced by state other than an explicit pause or resume change.
			if (isPaused())
				resume();

			// new or re-index operation. Stop any task in progress.
			stopAnyTaskInProgress();
			// Clears the previous operation's metrics so that getStatus does not mix them with the
			// new operation's metrics.
			resetAllMetrics();
			// Only INITIALINDEX, REINDEX and REMOVE are scheduled. For any other type the status
			// stays NOTSTARTED, so every later review enters this branch again.
			scheduleRequestedOperation(requestedOp);
			// The new operation rebuilds the index, so the earlier demand for initial indexing no
			// longer applies.
			_trsState.setInitialIndexingRequired(false);
			return;
		}

		// Returning here also leaves finished futures unreviewed until the agent is resumed.
		if (isPaused())
			return;

		// In the code shown, only a new NOTSTARTED request clears this flag, so the agent stays
		// idle until that happens.
		if (_trsState.isInitialIndexingRequired())
			return;

		// Idle branch: nothing is scheduled, so decide what to start next.
		if (_changeLogFuture == null && _deleteFuture == null && _baseFuture == null && _replaySkippedTaskFuture == null ) {

			// No task in progress or scheduled to be processed.

			// A completion request takes precedence over starting any new task.
			if (_completionRequested.get())
				return;

			if (requestedOp != null) {
				// There is a requested operation to process. See if we can process it.

				if (requestedOp.getOperationType().equals("INITIALINDEX") || requestedOp.getOperationType().equals("REINDEX")) {

					// With skipped resources and no continue-with-update, change log processing
					// stays off. Only a requested retry can move the operation on, by clearing the
					// skipped resources.
					if ("COMPLETED_WITH_ERRORS".equals(requestedOp.getOperationStatus())) {
						if (_trsState.isReplaySkippedRequested())
							startRetryTask();
						return;
					}

					// A completed index or re-index leads into the change log loop, unless a retry
					// of skipped resources was requested first.
					if ("COMPLETED".equals(requestedOp.getOperationStatus())) {
						if (_trsState.isReplaySkippedRequested())
							startRetryTask();
						else
							scheduleChangeLogProcessing();
						return;
					}
				}

				// The status says in progress but no future exists for it, for example after the
				// tasks were stopped, so the operation is recorded as aborted.
				if ("INPROGRESS".equals(requestedOp.getOperationStatus())) {
					/* No task is running for this operation any more, so set it to aborted. */
					setOperationStatus(requestedOp, "ABORTED");
					return;
				}
				else if ("SCHEDULED".equals(requestedOp.getOperationStatus())) {
					scheduleRequestedOperation(requestedOp);
					return;
				}
				else if ("ABORTED".equals(requestedOp.getOperationStatus()) || "ABORTED_UNRECOVERABLE".equals(requestedOp.getOperationStatus())) {
					// nothing to do until a new operation is requested
					return;
				}
			}

			// Without a last processed change log entry there is nothing to resume from. Setting
			// the flag makes later reviews return at the initial indexing check until a new
			// operation is requested.
			if (_trsState.getLastProcessed() == null) {
				_trsState.setInitialIndexingRequired(true);
				return;
			}

			// Reached when there is no requested operation, or its type or status matched none of
			// the cases above.
			if (_trsState.isReplaySkippedRequested())
				startRetryTask();
			else
				scheduleChangeLogProcessing();
			return;

		}

		// At most one finished future is processed per call, and change log results are handled
		// first.
		if (_changeLogFuture != null && _changeLogFuture.isDone()) {
			reviewDoneChangeLogProcessing();
			return;
		}

		// A deletion future exists only after scheduleRequestedOperation, which needs a requested
		// operation.
		if (_deleteFuture != null) {
			// Once the scheduled time has passed, the status moves from SCHEDULED to INPROGRESS.
			// The method returns, so the deletion result is checked on a later review. For
			// example, with a scheduled time in the past the delay is already negative, and the
			// first review that sees it marks the operation INPROGRESS.
			if ("SCHEDULED".equals(requestedOp.getOperationStatus()) && _deleteFuture.getDelay(TimeUnit.MILLISECONDS) <= 0) {
				setOperationStatus(requestedOp, "INPROGRESS");
				return;
			}
			if (_deleteFuture.isDone()) {
				reviewDoneProcessingDelete(requestedOp);
				return;
			}
		}

		// Base indexing finished: record the operation result and, if it completed cleanly, start
		// change log processing.
		if (_baseFuture != null && _baseFuture.isDone()) {
			reviewDoneProcessingBase (requestedOp);
			return;
		}

		// The retry task finished: it may upgrade COMPLETED_WITH_ERRORS to COMPLETED and clears
		// the replay request.
		if (_replaySkippedTaskFuture != null && _replaySkippedTaskFuture.isDone()) {
			reviewDoneRetry(requestedOp);
			return;
		}
	}

	/**
	 * Running tasks are not stopped. The caller polls isCompleted to learn when every scheduled
	 * task has finished and been reviewed.
	 */
	public synchronized void requestCompletion() {
		_completionRequested.compareAndSet(false, true);
	}

	/**
	 * True only once every future has been reviewed and cleared, not merely when the tasks have
	 * finished. A caller waiting on completion must therefore keep calling review().
	 */
	public synchronized boolean isCompleted() {
		if( _changeLogFuture == null && _deleteFuture == null && _baseFuture == null && _replaySkippedTaskFuture == null )
			return true;

		return false;
	}

	/**
	 * The steps run in a fixed order: block new tasks, abort every task, stop each future and
	 * record its outcome, then stop the executor and unregister the bean. Repeated calls do
	 * nothing.
	 */
	public synchronized void shutdown() {

		if (!isShutdown()) {

			// Request completion so that no new task is started.
			_completionRequested.compareAndSet(false, true);

			// Abort all the pieces that might be involved in whole-datasource operations.
			// Each task attempts to handle the abort in a manner consistent with its capabilities.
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

			// Read once, before any status changes below, and passed to each review helper.
			IOperation requestedOp = _trsState.getRequestedOperation();

			// Cancel or wait for each task, then record its final status.
			// Errors are logged so that the rest of the shutdown still happens.
			if (_changeLogFuture != null) {
				// After this call the future is done, usually cancelled, so the review records the
				// result and does not reschedule, because completion is already requested.
				shutdownScheduledTask(_changeLogFuture, _changeLogTaskController);
				try {
					reviewDoneChangeLogProcessing ();
				} catch (Throwable th) {
					_logger.error("Error updating changelog task status during shutdown", th);
				}
			}

			// Deletion is handled before base indexing. A base task that the deletion review
			// schedules is therefore stopped by the next block instead of being left running.
			if (_deleteFuture != null) {
				shutdownScheduledTask(_deleteFuture, _deletionTaskController);
				try {
					// A null requested operation makes this throw IllegalArgumentException. The
					// Throwable catch logs it, and shutdown goes on.
					reviewDoneProcessingDelete (requestedOp);
				} catch (Throwable th) {
					_logger.error("Error updating deletion task status during shutdown", th);
				}
			}

			if (_baseFuture != null) {
				shutdownScheduledTask(_baseFuture, _baseTaskController);
				try {
					reviewDoneProcessingBase (requestedOp);
				} catch (Throwable th) {
					_logger.error("Error updating base indexing status during shutdown", th);
				}
			}

			if (_replaySkippedTaskFuture != null) {
				shutdownScheduledTask(_replaySkippedTaskFuture, _replaySkippedTaskController);
				try {
					reviewDoneRetry (requestedOp);
				} catch (Throwable th) {
					_logger.error("Error updating retry task status during shutdown", th);
				}
			}

			try {
				// Waits for the executor thread, which may still be running a task whose future
				// was marked cancelled, to stop.
				ThreadUtil.shutdownExecutor(_executor, 2, 300, "Indexing Agent Executor");
			} catch (InterruptedException e) {
				_logger.error("Interrupted Exception occurred when shutting down the Indexing Agent Executor",e);
			}

			// Set only after the executor has been shut down, so isShutdown stays false while
			// tasks are being stopped.
			_shutdown.compareAndSet(false, true);

			unregisterMXBean();

			_logger.info(MessageFormat.format("Indexing agent is shutdown for Tracked Resource Set - {0}", _trsDescription.getUrl()));
		}
	}

	public synchronized boolean isShutdown() {
		return _shutdown.get();
	}

	/**
	 * Pauses every task that currently has a controller, then records the paused state. review()
	 * checks that state, so no new task is started while paused. Calling it while already paused
	 * does nothing.
	 */
	public synchronized void pause() throws IllegalStateException, IOException {
		if (isShutdown())
			throw new IllegalStateException();

		if( !isPaused() ) {
			if( _changeLogTaskController != null ) {
				_changeLogTaskController.pause();
			}

			if( _deletionTaskController != null ) {
				_deletionTaskController.pause();
			}

			if( _baseTaskController != null) {
				_baseTaskController.pause();
			}

			if( _replaySkippedTaskController != null ) {
				_replaySkippedTaskController.pause();
			}

			// Stored in the shared state rather than in a field, so isPaused and review both read
			// this value.
			_trsState.setPaused(true);

			if( _logger.isInfoEnabled() ) {
				_logger.info(MessageFormat.format(Messages.getServerString("IndexingAgent.paused"), _trsDescription.getUrl()));
			}
		}
	}

	/**
	 * Depends on the shared state alone. review() relies on this when it resumes the agent for a
	 * new request.
	 */
	public synchronized boolean isPaused() {
		return _trsState.isPaused();
	}

	/**
	 * Mirror of pause(). Each task controller is resumed before the shared paused flag is cleared.
	 */
	public synchronized void resume() throws IllegalStateException, IOException {
		if (isShutdown())
			throw new IllegalStateException();

		if( isPaused() ) {
			if( _changeLogTaskController != null ) {
				_changeLogTaskController.resume();
			}

			if( _deletionTaskController != null ) {
				_deletionTaskController.resume();
			}

			if( _baseTaskController != null) {
				_baseTaskController.resume();
			}

			if( _replaySkippedTaskController != null ) {
				_replaySkippedTaskController.resume();
			}

			_trsState.setPaused(false);
			if( _logger.isInfoEnabled() ) {
				_logger.info(MessageFormat.format(Messages.getServerString("IndexingAgent.resumed"), _trsDescription.getUrl()));
			}
		}
	}

	/**
	 * Unlike shutdown, the results of the stopped tasks are discarded without review. No metrics
	 * are written and no status is set, because the caller immediately replaces the operation with
	 * a new scheduled one.
	 */
	private void stopAnyTaskInProgress() {

		if( _changeLogFuture != null ) {
			shutdownScheduledTask(_changeLogFuture, _changeLogTaskController);
			_changeLogFuture = null;
			_changeLogTaskController = null;
			_changeLogTask = null;
		}

		if( _deleteFuture != null ) {
			shutdownScheduledTask(_deleteFuture, _deletionTaskController);
			_deleteFuture = null;
			_deletionTaskController = null;
			_deletionTask = null;
		}

		if( _baseFuture != null ) {
			shutdownScheduledTask(_baseFuture, _baseTaskController);
			_baseFuture = null;
			_baseTaskController = null;
			_baseIndex = null;
		}

		if( _replaySkippedTaskFuture != null ) {
			shutdownScheduledTask(_replaySkippedTaskFuture, _replaySkippedTaskController);
			_replaySkippedTaskFuture = null;
			_replaySkippedTaskController = null;
			_replaySkippedTask = null;
		}
	}

	/**
	 * Every supported operation starts with a deletion task, scheduled for the requested time. A
	 * null time means now, which gives a delay of about zero. A past time gives a negative delay,
	 * which the executor runs at once. For example, a time five minutes ahead gives a delay of
	 * 300000 ms.
	 */
	private void scheduleRequestedOperation(IOperation requestedOp) {

		if (requestedOp.getOperationType().equals("INITIALINDEX") || requestedOp.getOperationType().equals("REINDEX") || requestedOp.getOperationType().equals("REMOVE")) {
			Long time = requestedOp.getScheduledTime();
			Date schedule = ((time == null) ? new Date() : new Date(time));
			// Every one of these operations starts by removing the existing data of the source
			_deletionTaskController = new TaskController();
			_deletionTask = new DeletionTask(_trsDescription, _trsState, _datasetProvider, _deletionTaskController);
			_deletionTask.setBatchSize(_config.getInt("lqe.batchSize"));
			_deletionTask.setQueryLimit(_config.getInt("lqe.deletionTaskQueryLimit"));
			_deletionTask.setBatchDescriptorQueueSize(_config.getInt("lqe.batchDescriptorQueueSize"));
			_deleteFuture = _executor.schedule(_deletionTask, schedule.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);

			// Keeps the type and scheduled time, and records the status SCHEDULED with the
			// deletion as the task in progress.
			_trsState.compareAndSetRequestedOperation(requestedOp, new Operation(requestedOp.getOperationType(), "SCHEDULED", requestedOp.getScheduledTime(), "DELETE"));
			lastChangeLogTaskMetrics = null;
		}
	}

	/**
	 * Called by review() and shutdown once the change log future is done. It keeps and writes the
	 * run's metrics, clears the task fields in every case, and normally schedules the next run
	 * after the refresh delay. A run that fails for other reasons is therefore retried on the next
	 * interval.
	 */
	private void reviewDoneChangeLogProcessing () throws IOException {

		// Assume the change log processing has completed. Perform post-completion processing.
		if (_changeLogFuture != null && _changeLogFuture.isDone()) {
			_trsState.setChangeLogProcessingInProgress(false);
			try {
				// For an ExecutionException the task's cause is examined below. For a cancellation
				// there is no cause and no metrics.
				ChangeLogTaskMetrics metrics = _changeLogFuture.get();
				if (metrics != null) {
					lastChangeLogTaskMetrics = metrics;
					writeChangeLogMetric(metrics);
				}
			} catch (Exception e) {
				boolean shouldWriteMetric = false;

				// After a failure, the task's own partial metrics are used. Only the first of
				// several consecutive failures is written to the store. For example, the sequence
				// fail, fail, success writes the first failure and then the success.
				if( !(e instanceof CancellationException) ) {
					if( _changeLogTask.getMetrics() != null ) {
						// Update the last changelog task metric if no metric for the last run or if the last one was not a failure.
						// This is done to reduce clutter.
						if (lastChangeLogTaskMetrics == null || !lastChangeLogTaskMetrics.getStatus().equals("failed")) {
							shouldWriteMetric = true;
						}
						lastChangeLogTaskMetrics = _changeLogTask.getMetrics();
					}
				}

				if( shouldWriteMetric ) {
					writeChangeLogMetric(_changeLogTask.getMetrics());
				}

				// These failures require initial indexing
				if (e.getCause() instanceof NeedsInitialIndexException ||
					e.getCause() instanceof TruncatedChangeLogException ||
					e.getCause() instanceof RollbackDetectedException ) {

					_trsState.setInitialIndexingRequired(true);

					// No new change log task is scheduled
					return;
				}
			} finally {
				_changeLogFuture = null;
				_changeLogTaskController = null;
				_changeLogTask = null;
			}

			// When a retry is requested, no change log is scheduled. The next review finds no
			// future and starts the retry task instead.
			if (!_completionRequested.get() && !_trsState.isReplaySkippedRequested()) {
				// a new change log task can be scheduled.
				scheduleChangeLogProcessing();
			}
		}
	}

	/**
	 * Processes a finished deletion. For an index or re-index it schedules base indexing at once;
	 * for a remove it completes the operation. A missing requested operation is rejected.
	 */
	private void reviewDoneProcessingDelete (IOperation requestedOp) throws IOException {

		if (requestedOp == null) {
			throw new IllegalArgumentException ("requestedOp must not be null");
		}

		// Assume the deletion task processing has completed.
		// Deletion of existing data has been completed.
		// Start the indexing process.
		if (_deleteFuture != null && _deleteFuture.isDone()) {

			DeletionTaskMetrics metrics = null;
			String requestedOpType = requestedOp.getOperationType();

			try {
				metrics = _deleteFuture.get();
			} catch (Exception e) {
				// A failure or cancellation ends the operation here, whatever its type.
				if( !(e instanceof CancellationException) ) {
					metrics = _deletionTask.getMetrics();
				}

				// An operation still in progress is marked aborted.
				if( "INPROGRESS".equals(requestedOp.getOperationStatus()) ) {
					setOperationStatus(requestedOp, "ABORTED");
				}
				return;
			} finally {
				_deleteFuture = null;
				_deletionTaskController = null;
				_deletionTask = null;
			}

			if( requestedOpType.equals("INITIALINDEX") || requestedOpType.equals("REINDEX") ) {
				// Kept so that the initial index metrics, both live and final, can report the
				// deletion together with base indexing.
				preBaseDeletionMetrics = metrics;

				_baseTaskController = new TaskController();
				_baseIndex = new BaseIndex(_trsDescription, _trsState, _datasetProvider, _httpClient, _httpContextFactory, _baseTaskController);
				
				_baseIndex.setUseDynamicFetcherThreadCount(_config.getBoolean("lqe.useDynamicThreadCount"));
				_baseIndex.setBatchDescriptorQueueSize(_config.getInt("lqe.batchDescriptorQueueSize"));
				_baseIndex.setBatchSize(_config.getInt("lqe.batchSize"));
				_baseIndex.setFetcherTaskQueueSize(_config.getInt("lqe.fetcherTaskQueueSize"));
				_baseIndex.setFetcherStrictSyntax(_config.getBoolean("lqe.fetcherStrictSyntax"));
				_baseIndex.setNamedGraphUpdateQueueSize(_config.getInt("lqe.namedGraphUpdateQueueSize"));
								
				// Zero delay: base indexing follows the deletion immediately on the same single
				// thread.
				_baseFuture = _executor.schedule(_baseIndex, 0, TimeUnit.MILLISECONDS);
				// _baseFuture will be processed by review()
				_trsState.compareAndSetRequestedOperation(requestedOp, new Operation(requestedOp.getOperationType(), requestedOp.getOperationStatus(), requestedOp.getScheduledTime(), "INDEX"));

			} else if (requestedOpType.equals("REMOVE")) {
				// A remove is just the deletion, so it completes here and never starts a change
				// log task.
				setOperationStatus(requestedOp, "COMPLETED");
				if( metrics != null ) {
					removeMetrics = metrics;
					writeRemoveMetric(metrics);
				}
			}
		}
	}

	/**
	 * Processes a finished base index. On success it records the combined metrics and either
	 * completes the operation or marks it COMPLETED_WITH_ERRORS. On failure it aborts the
	 * operation and requires initial indexing.
	 */
	private void reviewDoneProcessingBase (IOperation requestedOp) throws IOException {
		if (requestedOp == null) {
			throw new IllegalArgumentException ("requestedOp must not be null");
		}
		// Assume the base processing has completed. Complete the operation status and schedule a change log operation.
		if (_baseFuture != null && _baseFuture.isDone()) {

			try {
				BaseIndexMetrics metrics = _baseFuture.get();
				initialIndexingMetrics = new InitialIndexMetrics(preBaseDeletionMetrics, metrics);
				writeInitialIndexMetric(requestedOp, initialIndexingMetrics);

				// Skipped resources block the change log only when the description does not allow
				// continuing with updates. In that case the operation waits for a retry.
				if (_trsState.getSkippedResources().size() > 0 && !_trsDescription.isContinueWithUpdate()) {
					setOperationStatus(requestedOp, "COMPLETED_WITH_ERRORS");
				} else {
					setOperationStatus(requestedOp, "COMPLETED");

					// During shutdown or a completion request the operation is still marked
					// COMPLETED, but no new task is started.
					if (!_completionRequested.get()) {
						scheduleChangeLogProcessing();
					}
				}
			} catch (Exception e) {
				// Partial metrics are written only for real failures. A cancelled task has no
				// result worth recording.
				if( !(e instanceof CancellationException) ) {
					if( _baseIndex.getMetrics() != null ) {
						initialIndexingMetrics = new InitialIndexMetrics(preBaseDeletionMetrics, _baseIndex.getMetrics());
						writeInitialIndexMetric(requestedOp, initialIndexingMetrics);
					}
				}

				// A cancelled or aborted task is marked aborted, any other failure is unrecoverable.
				// Since initial indexing failed, the change log can't be processed.
				if( e instanceof CancellationException || e.getCause() instanceof TaskAbortedException) {
					setOperationStatus(requestedOp, "ABORTED");
					_trsState.setInitialIndexingRequired(true);
					_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexing"), _trsDescription.getUrl()), e);
				} else {
					setOperationStatus(requestedOp, "ABORTED_UNRECOVERABLE");
					_trsState.setInitialIndexingRequired(true);
					_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.initialIndexingUnrecoverable"), _trsDescription.getUrl()), e);
				}
			}

			// Null out the future so this process does not occur again
			_baseFuture = null;
			_baseTaskController = null;
			_baseIndex = null;
		}
	}

	/**
	 * Processes a finished retry task. Exceptions are only logged, and the finally block always
	 * clears the task fields and the replay request, so the retry is not started again
	 * automatically.
	 */
	private void reviewDoneRetry (IOperation requestedOp) {
		if (_replaySkippedTaskFuture != null && _replaySkippedTaskFuture.isDone()) {
			try {
				retryTaskMetrics = _replaySkippedTaskFuture.get();
				writeRetryTaskMetric(retryTaskMetrics);
				// When no skipped resources remain, a COMPLETED_WITH_ERRORS index or re-index
				// becomes COMPLETED. The next idle review then finds COMPLETED with no replay
				// request and starts the change log loop.
				if (_trsState.getSkippedResources().size() == 0) {
					if (requestedOp != null && ((requestedOp.getOperationType().equals("INITIALINDEX") || requestedOp.getOperationType().equals("REINDEX")) && "COMPLETED_WITH_ERRORS".equals(requestedOp.getOperationStatus()))) {
						setOperationStatus(requestedOp, "COMPLETED");
					}
				}
			} catch (Exception e) {
				_logger.error(MessageFormat.format(Messages.getServerString("IndexingAgent.retryFail"), _trsDescription.getUrl()), e);
			} finally {
				_replaySkippedTaskFuture = null;
				_replaySkippedTaskController = null;
				_replaySkippedTask = null;
				_trsState.setReplaySkippedResources(false);
			}
		}
	}

	// Simply schedules the change log processing task for execution on the executor.
	// Do not call unless the run state has been verified.
	private void scheduleChangeLogProcessing() {
		// The refresh rate is in seconds. A negative rate falls back to 60, and a rate of zero
		// runs the task at once. Each scheduling covers one run only; review() schedules the next
		// one after this run is reviewed.
		long delay = _trsDescription.getRefreshRate();
		if (delay < 0) {
			delay = DEFAULT_CHANGE_LOG_REFRESH_INTERVAL;
		}
		_changeLogTaskController = new TaskController();
		_changeLogTask = new ChangeLogTask(_trsDescription, _trsState, _datasetProvider, _httpClient, _httpContextFactory, _changeLogTaskController);
		_changeLogTask.setUseDynamicFetcherThreadCount(_config.getBoolean("lqe.useDynamicThreadCount"));
		_changeLogTask.setBatchDescriptorQueueSize(_config.getInt("lqe.batchDescriptorQueueSize"));
		_changeLogTask.setBatchSize(_config.getInt("lqe.batchSize"));
		_changeLogTask.setFetcherStrictSyntax(_config.getBoolean("lqe.fetcherStrictSyntax"));
		_changeLogFuture = _executor.schedule(_changeLogTask, delay, TimeUnit.SECONDS);
	}

	// Simply schedules the retry task for skipped resources for immediate execution on the executor.
	// Do not call unless the run state has been verified.
	private void startRetryTask() {
		// The task is built with _baseTaskController. pause, resume and shutdown call that
		// controller as well as _replaySkippedTaskController.
		_replaySkippedTaskController = new TaskController();
		_baseTaskController = new TaskController();
		_replaySkippedTask = new ReplaySkippedTask(_trsDescription, _trsState, _datasetProvider, _httpClient, _httpContextFactory, _baseTaskController);
		_replaySkippedTask.setUseDynamicFetcherThreadCount(_config.getBoolean("lqe.useDynamicThreadCount"));
		_replaySkippedTask.setBatchDescriptorQueueSize(_config.getInt("lqe.batchDescriptorQueueSize"));
		_replaySkippedTask.setBatchSize(_config.getInt("lqe.batchSize"));
		_replaySkippedTask.setFetcherTaskQueueSize(_config.getInt("lqe.fetcherTaskQueueSize"));
		_replaySkippedTask.setNamedGraphUpdateQueueSize(_config.getInt("lqe.namedGraphUpdateQueueSize"));
		// Zero delay, so the retry runs as soon as the executor thread is free.
		_replaySkippedTaskFuture = _executor.schedule(_replaySkippedTask, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shutdown a scheduled task future and supplied task controller.
	 *
	 * @param future
	 *            Scheduled future, can be null.
	 * @param controller
	 *            Task Controller, can be null.
	 */
	private void shutdownScheduledTask(ScheduledFuture<?> future, ITaskController controller) {
		// An already finished future is left alone, so its result can still be read by the review
		// that follows.
		if (future != null && !future.isDone()) {

			if( controller != null && !controller.isAborted() ) {
				// Aborting first lets a running task stop on its own terms. cancel(false) below
				// never interrupts the thread.
				controller.abort();
			}

			// If the task can't be cancelled, wait for it to finish.
			if (!future.cancel(false)) {
				try {
					future.get();
				} catch (Exception e) {

					// Ignore any errors here.
				}
			}
		}
	}

	/**
	 * Builds a copy that differs only in status, keeping the type, scheduled time and task in
	 * progress.
	 */
	private void setOperationStatus (IOperation requestedOp, String status) {
		_trsState.compareAndSetRequestedOperation(requestedOp, new Operation(requestedOp.getOperationType(), status, requestedOp.getScheduledTime(), requestedOp.getTaskInProgress()));
	}

	/**
	 * Returns the final combined metrics once base indexing has been reviewed. Otherwise it builds
	 * a live snapshot: deletion metrics from the running deletion task or the kept pre-base
	 * metrics, plus metrics from the running base index. It needs a non-null requested operation
	 * and returns null when neither part exists.
	 */
	public synchronized InitialIndexMetrics getInitialIndexMetrics() {
		if( initialIndexingMetrics != null ) {
			return initialIndexingMetrics;
		}

		IOperation requestedOp = _trsState.getRequestedOperation();
		if( requestedOp.getOperationType().equals("INITIALINDEX") || requestedOp.getOperationType().equals("REINDEX") ) {
			DeletionTaskMetrics deletionMetrics = null;
			BaseIndexMetrics baseMetrics = null;

			if( _deleteFuture != null && _deletionTask != null ) {
				deletionMetrics = _deletionTask.getMetrics();
			} else if( preBaseDeletionMetrics != null ) {
				deletionMetrics = preBaseDeletionMetrics;
			}

			if( _baseFuture != null && _baseIndex != null ) {
				baseMetrics = _baseIndex.getMetrics();
			}

			if( deletionMetrics != null || baseMetrics != null ) {
				return new InitialIndexMetrics(deletionMetrics, baseMetrics);
			}
		}
		return null;
	}

	/**
	 * Returns the stored metrics of a finished remove, or else the live metrics of a remove's
	 * deletion task while its future is set. Like getInitialIndexMetrics, it needs a requested
	 * operation.
	 */
	public synchronized DeletionTaskMetrics getRemoveMetrics() {
		if( removeMetrics != null ) {
			return removeMetrics;
		}

		if( _trsState.getRequestedOperation().getOperationType().equals("REMOVE") && _deleteFuture != null && _deletionTask != null ) {
			return _deletionTask.getMetrics();
		}

		return null;
	}


	/**
	 * Live metrics of the current change log task, including one still waiting for its delay. It
	 * returns null between runs, when getLastChangeLogMetrics must be used instead.
	 */
	public synchronized ChangeLogTaskMetrics getChangeLogMetrics() {
		if( _changeLogFuture != null && _changeLogTask != null ) {
			return _changeLogTask.getMetrics();
		}

		return null;
	}

	public synchronized ChangeLogTaskMetrics getLastChangeLogMetrics() {
		return lastChangeLogTaskMetrics;
	}

	/**
	 * Live retry metrics take precedence over the result of the last finished retry.
	 */
	public synchronized RetryTaskMetrics getReplaySkippedTaskMetrics() {
		if (_replaySkippedTaskFuture != null && _replaySkippedTask != null) {
			return _replaySkippedTask.getMetrics();
		}

		if (retryTaskMetrics != null) {
			return retryTaskMetrics;
		}

		return null;
	}

	/**
	 * Leaves lastChangeLogTaskMetrics, which scheduleRequestedOperation clears, and
	 * retryTaskMetrics, which persists across operations.
	 */
	private void resetAllMetrics() {
		initialIndexingMetrics = null;
		removeMetrics = null;
		preBaseDeletionMetrics = null;
	}

	/**
	 * Any bean already registered under this URL's name, for example by an earlier agent for the
	 * same data source, is replaced. Failure is only logged, and the agent works without the bean.
	 */
	private void registerMXBean() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(_trsDescription.getUrl());
		try {
			if (mbs.isRegistered(oname)) {
				mbs.unregisterMBean(oname);
			}
			mbs.registerMBean(this, oname);
		} catch (Exception e) {
			_logger.warn(MessageFormat.format("Failed to register MXBean for indexing agent for data source {0} . Metrics for this indexing agent will be unavailable", _trsDescription.getUrl()), e);
		}

	}

	/**
	 * Checks registration first, so a bean that never registered causes no error.
	 */
	private void unregisterMXBean() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(_trsDescription.getUrl());
		try {
			if (mbs.isRegistered(oname)) {
				mbs.unregisterMBean(oname);
			}
		} catch (Exception e) {
			_logger.warn(MessageFormat.format("Failed to unregister MXBean for indexing agent for data source {0}", _trsDescription.getUrl()), e);
		}
	}

	/**
	 * Writes a change log metric unless it is an uneventful success. For example, a success with
	 * zero commits, deletes and skipped resources is dropped when the stored previous metric was a
	 * success or absent, but written when the previous one failed. The previous metric comes from
	 * the store, not from the field.
	 */
	private void writeChangeLogMetric(ChangeLogTaskMetrics metric) {
		if (_metrics != null && metric != null) {

			// Only add the metric to the db when there is a change in state or if there are any changes to be committed to the database.
			ChangeLogTaskMetrics lastMetric = getLastChangeLogMetric(_trsDescription.getUrl());
			String lastStatus = lastMetric == null ? null : lastMetric.getStatus();
			// a transition from failed to success is always recorded
			if (!"failed".equals(lastStatus) && metric.getCommitted() == 0 && metric.getDeleteCount() == 0 && metric.getSkippedCount() == 0 && metric.getStatus().equals("success")) {
				return;
			}

			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			params.put("type", "changelog");
			// Stored under the metric's end time, keyed by data source URL, label and type.
			_metrics.add("metric", params, metric.getEndTime(), metric.toString(false));
		}
	}

	/**
	 * Reads the newest stored change log metric for the URL, asking for one entry and passing '%'
	 * as the label instead of the real label. An empty result or a parse failure returns null,
	 * which the caller treats as having no previous metric.
	 */
	private ChangeLogTaskMetrics getLastChangeLogMetric(String trsUrl) {
		LinkedHashMap<String, String> changeLogParams = new LinkedHashMap<String, String>();
		changeLogParams.put("datasource", trsUrl);
		changeLogParams.put("datasource_label", "%");
		changeLogParams.put("type", "changelog");
		LinkedHashMap<String, Object> lastMetrics = _metrics.getMetrics("metric", changeLogParams, 1);
		if (lastMetrics.size() == 0) {
			return null;
		}

		ChangeLogTaskMetrics lastMetric;
		try {
			// The first entry of the returned map is taken as the latest.
			String lastMetricValue = (String) lastMetrics.get(lastMetrics.keySet().iterator().next());
			JSONObject lastMetricJson = JSONObject.parse(new StringReader(lastMetricValue));
			lastMetric = new ChangeLogTaskMetrics(lastMetricJson);
		} catch (IOException e) {
			return null;
		}
		return lastMetric;
	}

	/**
	 * Stores deletion and base metrics together as one JSON record, typed reindex for a re-index
	 * and initialindex otherwise. The timestamp comes from the base metrics, so they must be
	 * present.
	 */
	private void writeInitialIndexMetric(IOperation requestedOp, InitialIndexMetrics metric) {
		if (_metrics != null && metric != null) {
			String type = "initialindex";
			if (requestedOp != null && requestedOp.getOperationType().equals("REINDEX")) {
				type = "reindex";
			}

			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			params.put("type", type);
			JSONObject initialIndexMetric = new JSONObject();
			initialIndexMetric.put("deletionmetric", metric.getDeletionMetrics());
			initialIndexMetric.put("basemetric", metric.getBaseMetrics());
			_metrics.add("metric", params, metric.getBaseMetrics().getEndTime(), initialIndexMetric.toString(false));
		}
	}

	/**
	 * Keyed like the change log metrics but typed remove.
	 */
	private void writeRemoveMetric(DeletionTaskMetrics metric) {
		if (_metrics != null && metric != null) {

			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			params.put("type", "remove");
			_metrics.add("metric", params, metric.getEndTime(), metric.toString(false));
		}
	}

	/**
	 * Keyed like the change log metrics but typed retrytask.
	 */
	private void writeRetryTaskMetric(RetryTaskMetrics metric) {
		if (_metrics != null && metric != null) {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("datasource", _trsDescription.getUrl());
			params.put("datasource_label", _trsDescription.getLabel());
			params.put("type", "retrytask");
			_metrics.add("metric", params, metric.getEndTime(), metric.toString(false));
		}
	}

	/**
	 * Turns change log metrics into a status. REINDEX and REMOVE actions are offered only when the
	 * run has errors and has ended. For example, 3 errors with an end time of 0 (still running)
	 * offer no actions.
	 */
	private IDataSourceStatus statusFromChangeLogMetrics(ChangeLogTaskMetrics metrics, String rootUrl, List<Locale> locales, boolean createLinks, Integer timezoneOffset) {

		AbstractDataSourceMetricFormatter formatter = new ChangeLogTaskMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), metrics, rootUrl, _trsState.isInitialIndexingRequired(), locales, timezoneOffset);

		IDataSourceStatus.Action[] actions = null;

		if (metrics.getErrorCount() > 0 && metrics.getEndTime() > 0) {
			actions = new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REINDEX, IDataSourceStatus.Action.REMOVE };
		}
		return new DataSourceStatus(metrics.getStatus(), formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), actions);
	}

	/**
	 * The checks run in order: paused first, then no requested operation (judged by the error
	 * state and change log metrics), then the operation's type and status. Any combination not
	 * handled falls through to an unknown status.
	 */
	public synchronized IDataSourceStatus getStatus(boolean createLinks, String rootUrl, String localeLanguage, Integer timezoneOffset) {
		Locale locale = LocaleUtils.toLocale(localeLanguage);

		List<Locale> locales = Collections.singletonList(locale);

		if (isPaused())
			return new DataSourceStatus("warnings", Messages.getClientString("IndexingAgent.status.paused", locales), null, new IDataSourceStatus.Action[] { IDataSourceStatus.Action.RESUME });

		IOperation operation = _trsState.getRequestedOperation();
		if (operation == null) {
			// No requested operation: report a failure if the state records errors,
			// otherwise report from the change log metrics
			if (_trsState.isInitialIndexingRequired() || _trsState.getChangeLogNonMemberError() != null || _trsState.getBaseNonMemberError() != null || _trsState.getDeleteProcessingError() != null
					|| _trsState.getMemberErrors().size() > 0)
				return new DataSourceStatus("failed", Messages.getClientString("IndexingAgent.status.failed", locales), null, new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REINDEX, IDataSourceStatus.Action.REMOVE });

			ChangeLogTaskMetrics metrics = getChangeLogMetrics();
			if (metrics == null)
				metrics = getLastChangeLogMetrics();

			if (metrics != null) {
				return statusFromChangeLogMetrics(metrics, rootUrl, locales, createLinks, timezoneOffset);
			}

			// Neither errors nor metrics are known, for example before the first change log run,
			// and this is also reported as failed.
			return new DataSourceStatus("failed", Messages.getClientString("IndexingAgent.status.failed", locales), null, new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REINDEX, IDataSourceStatus.Action.REMOVE });
		}

		String operationType = operation.getOperationType();
		String operationStatus = operation.getOperationStatus();

		if ("INITIALINDEX".equals(operationType) || "REINDEX".equals(operationType)) {
			boolean isInitialIndex = "INITIALINDEX".equals(operationType);

			if ("NOTSTARTED".equals(operationStatus)) {
				return new DataSourceStatus("INPROGRESS", isInitialIndex ? Messages.getClientString("IndexingAgent.status.addingDataSource", locales) : Messages.getClientString("IndexingAgent.status.reindexingDataSource", locales), null, null);
			}

			if ("SCHEDULED".equals(operationStatus)) {
				String timeMsg = "";
				// No scheduled time, or a value of 0 or 1, leaves the time text empty.
				if (operation.getScheduledTime() != null && operation.getScheduledTime() > 1) {
					timeMsg = MessageFormat.format(Messages.getClientString("IndexingAgent.status.scheduledAt", locales), DateUtil.getDisplayDateTime(operation.getScheduledTime(), locale, timezoneOffset));
				}
				return new DataSourceStatus("SCHEDULED", isInitialIndex ? Messages.getClientString("IndexingAgent.status.initialIndexScheduled", locales) : Messages.getClientString("IndexingAgent.status.reIndexScheduled", locales), timeMsg, null);
			}

			if ("INPROGRESS".equals(operationStatus)) {
				String title = isInitialIndex ? Messages.getClientString("IndexingAgent.status.addingDataSource", locales) : Messages.getClientString("IndexingAgent.status.reindexingDataSource", locales);
				String details = "";

				// While running, the live snapshot replaces the plain title when any metrics are
				// available.
				InitialIndexMetrics initialIndexMetrics = getInitialIndexMetrics();
				if (initialIndexMetrics != null) {
					AbstractDataSourceMetricFormatter dsFormatter = isInitialIndex ? new InitialIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset) :
						new ReIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset);
					title = dsFormatter.titleAsTextForStatus();
					details = dsFormatter.detailsAsHtmlForStatus(createLinks);
				}
				return new DataSourceStatus(operationStatus, title, details, null);
			}

			if ("ABORTED".equals(operationStatus) || "ABORTED_UNRECOVERABLE".equals(operationStatus)) {
				// By default the details are the error summary. Formatted metrics, when available,
				// replace both title and details.
				String title = isInitialIndex ? Messages.getClientString("metrics.formatter.datasource.add.failed.html.status", locales) : Messages.getClientString("metrics.formatter.datasource.reindex.failed.html.status", locales);
				String details = createErrorActionRequiredMessage(locales, createLinks, true, _trsDescription.getUrl(), rootUrl);
				InitialIndexMetrics initialIndexMetrics = getInitialIndexMetrics();
				if (initialIndexMetrics != null) {
					AbstractDataSourceMetricFormatter dsFormatter = isInitialIndex ? new InitialIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset) :
						new ReIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset);
					title = dsFormatter.titleAsTextForStatus();
					details = dsFormatter.detailsAsHtmlForStatus(createLinks);
				}
				return new DataSourceStatus("failed", title, details, new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REINDEX, IDataSourceStatus.Action.REMOVE });
			}

			if ("COMPLETED_WITH_ERRORS".equals(operationStatus)) {
				RetryTaskMetrics replaySkippedTaskMetrics = getReplaySkippedTaskMetrics();
				// A requested retry that has metrics is shown as in progress, ahead of the
				// warnings.
				if (_trsState.isReplaySkippedRequested() && replaySkippedTaskMetrics != null) {
					ReplayTaskMetricsFormatter formatter = new ReplayTaskMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), replaySkippedTaskMetrics, rootUrl, locales, timezoneOffset);
					return new DataSourceStatus("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), null);

				} else {
					InitialIndexMetrics initialIndexMetrics = getInitialIndexMetrics();
					if (initialIndexMetrics != null) {
						AbstractDataSourceMetricFormatter dsFormatter = isInitialIndex ? new InitialIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset) :
							new ReIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), initialIndexMetrics.toJson(), rootUrl, locales, timezoneOffset);
						// Warnings from skipped resources offer the clear and ignore actions
						// rather than reindex and remove.
						return new DataSourceStatus("failed", dsFormatter.titleAsTextForStatus(), dsFormatter.detailsAsHtmlForStatus(createLinks), new IDataSourceStatus.Action[] { IDataSourceStatus.Action.CLEAR_WARNINGS, IDataSourceStatus.Action.IGNORE_WARNINGS });
					} else {
						String title = isInitialIndex ? Messages.getClientString("metrics.formatter.datasource.addedWithWarn.html.status", locales) : Messages.getClientString("metrics.formatter.datasource.reindexedWithWarn.html.status", locales);
						return new DataSourceStatus("failed", title, createErrorActionRequiredMessage(locales, createLinks, true, _trsDescription.getUrl(), rootUrl), new IDataSourceStatus.Action[] { IDataSourceStatus.Action.CLEAR_WARNINGS,
								IDataSourceStatus.Action.IGNORE_WARNINGS });
					}
				}
			}

			if ("COMPLETED".equals(operationStatus)) {
				RetryTaskMetrics replaySkippedTaskMetrics = getReplaySkippedTaskMetrics();
				// The order of checks is: a requested retry, then the running change log, then the
				// last change log run, then the initial index metrics, and finally the error
				// state.
				if (_trsState.isReplaySkippedRequested() && replaySkippedTaskMetrics != null) {
					ReplayTaskMetricsFormatter formatter = new ReplayTaskMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), replaySkippedTaskMetrics, rootUrl, locales, timezoneOffset);
					return new DataSourceStatus("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), null);
				} else if (_trsState.isChangeLogProcessingInProgress()) {
					return statusFromChangeLogMetrics(getChangeLogMetrics(), rootUrl, locales, createLinks, timezoneOffset);
				} else if (getLastChangeLogMetrics() != null) {
					ChangeLogTaskMetrics lastChangeLogMetrics = getLastChangeLogMetrics();
					// when the metrics report no skipped resources, take the count from the state
					if (lastChangeLogMetrics.getSkippedCount() == 0 && _trsState.getSkippedResources().size() > 0)
						lastChangeLogMetrics.put("skippedCount", new Long(_trsState.getSkippedResources().size()));

					return statusFromChangeLogMetrics(lastChangeLogMetrics, rootUrl, locales, createLinks, timezoneOffset);
				} else {
					InitialIndexMetrics initialIndexMetrics = getInitialIndexMetrics();
					if (initialIndexMetrics != null) {
						JSONObject metrics = initialIndexMetrics.toJson();
						JSONObject baseJson = (JSONObject) metrics.get("basemetric");
						// the operation is completed, so a failed base indexing status is reported as success
						if (baseJson != null && "failed".equals(baseJson.get("status"))) {
							baseJson.put("status", "success");
						}

						AbstractDataSourceMetricFormatter formatter = isInitialIndex ? new InitialIndexMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), metrics, rootUrl, locales, timezoneOffset) : new ReIndexMetricsFormatter(
								_trsDescription.getUrl(), _trsDescription.getLabel(), metrics, rootUrl, locales, timezoneOffset);
						return new DataSourceStatus("success", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(createLinks), null);
					} else {
						if (_trsState.getChangeLogNonMemberError() != null || _trsState.getMemberErrors().size() > 0) {
							// Here the action is marked required only when initial indexing is
							// required, unlike the other callers, which pass true.
							return new DataSourceStatus("failed", Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status", locales), createErrorActionRequiredMessage(locales, createLinks,
									_trsState.isInitialIndexingRequired(), _trsDescription.getUrl(), rootUrl), new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REINDEX, IDataSourceStatus.Action.REMOVE });
						}
						return new DataSourceStatus("success", Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status", locales), null, null);
					}
				}
			}
		} else if ("REMOVE".equals(operationType)) {
			if ("NOTSTARTED".equals(operationStatus)) {
				return new DataSourceStatus("INPROGRESS", Messages.getClientString("IndexingAgent.status.removingDataSource", locales), null, null);
			}

			if ("SCHEDULED".equals(operationStatus)) {
				String timeMsg = "";
				if (operation.getScheduledTime() != null && operation.getScheduledTime() > 1) {
					String time = DateUtil.getDisplayDateTime(operation.getScheduledTime(), locale, timezoneOffset);
					timeMsg = MessageFormat.format(Messages.getClientString("IndexingAgent.status.scheduledAt", locales), time);
				}
				return new DataSourceStatus("SCHEDULED", Messages.getClientString("IndexingAgent.status.removeScheduled", locales), timeMsg, null);
			}

			if ("INPROGRESS".equals(operationStatus)) {

				DeletionTaskMetrics removeMetrics = getRemoveMetrics();
				if (removeMetrics != null) {
					DeletionTaskMetricsFormatter formatter = new DeletionTaskMetricsFormatter(_trsDescription.getUrl(), _trsDescription.getLabel(), removeMetrics, rootUrl, locales, timezoneOffset);
					return new DataSourceStatus("INPROGRESS", formatter.titleAsTextForStatus(), formatter.detailsAsHtmlForStatus(true), null);
				}
				return new DataSourceStatus("INPROGRESS", Messages.getClientString("metrics.formatter.datasource.remove.inprogress.html.status", locales), null, null);
			}

			if ("ABORTED".equals(operationStatus) || "ABORTED_UNRECOVERABLE".equals(operationStatus)) {
				String title = Messages.getClientString("metrics.formatter.datasource.remove.failed.html.status", locales);
				String details = createErrorActionRequiredMessage(locales, createLinks, true, _trsDescription.getUrl(), rootUrl);
				// A failed remove offers only REMOVE again.
				return new DataSourceStatus("failed", title, details, new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REMOVE });
			}

			if ("COMPLETED".equals(operationStatus)) {
				return new DataSourceStatus("success", Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", locales), null, null);
			}
		}
		// Reached for unknown types and for statuses not handled above, for example REMOVE with
		// COMPLETED_WITH_ERRORS.
		return new DataSourceStatus("unknown", Messages.getClientString("metrics.formatter.datasource.unknown.html", locales), null, new IDataSourceStatus.Action[] { IDataSourceStatus.Action.REINDEX, IDataSourceStatus.Action.REMOVE });
	}

	/**
	 * Builds the text as errors, then warnings, then the action note, each followed by a separator
	 * when not empty. Warnings are the skipped resources. Errors count each non-null base, change
	 * log, deletion and indexing error plus every member error. For example, a base error and 2
	 * member errors give 3.
	 */
	private String createErrorActionRequiredMessage(List<Locale> locales, boolean createLinks, boolean actionIsRequired, String dataSourceUrl, String rootUrl) {
		int warnCount = _trsState.getSkippedResources().size();
		int errorCount = 0;

		if (_trsState.getBaseNonMemberError() != null)
			errorCount++;
		if (_trsState.getChangeLogNonMemberError() != null)
			errorCount++;
		if (_trsState.getDeleteProcessingError() != null)
			errorCount++;
		if (_trsState.getIndexingError() != null)
			errorCount++;
		Map<String, IResourceError> memberErrors = _trsState.getMemberErrors();
		if (memberErrors != null)
			errorCount += memberErrors.size();

		String warnMsg = AbstractDataSourceMetricFormatter.getSkippedMessage(warnCount, locales);
		String errorMsg = AbstractDataSourceMetricFormatter.getErrorMessage(errorCount, locales);

		String actionMsg = actionIsRequired ? Messages.getClientString("metrics.formatter.actionRequired.html.status", locales) : Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", locales);

		// add separators and a period (.) at the end only if there are values available
		if (warnMsg.length() > 0) {
			warnMsg += ". ";
		}

		if (errorMsg.length() > 0) {
			errorMsg += ". ";
		}

		if (actionMsg.length() > 0) {
			actionMsg += ". ";
		}

		// add link markup only if there are warnings or errors
		if ((warnCount > 0 || errorCount > 0) && createLinks && rootUrl != null) {
			// add link to take action
			errorMsg = "<a class='important-link' href='" + rootUrl + "/web/admin/data-source-details?url=" + dataSourceUrl + "'>" + errorMsg;
			actionMsg += "</a>";
		}

		return errorMsg + warnMsg + actionMsg;
	}
}
