package com.ibm.team.jis.lqe.espresso.tasks;

import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.NamedModelDelete;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.espresso.error.ErrorReporterChangeLogMember;
import com.ibm.team.jis.lqe.espresso.error.ErrorReporterChangeLogNonMember;
import com.ibm.team.jis.lqe.espresso.error.IErrorReporter;
import com.ibm.team.jis.lqe.espresso.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.error.RetryAdvisorForChangeLogMembers;
import com.ibm.team.jis.lqe.espresso.error.RetryAdvisorForTRSResource;
import com.ibm.team.jis.lqe.espresso.metrics.ChangeLogTaskMetrics;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.espresso.reader.FetchUtils;
import com.ibm.team.jis.lqe.espresso.reader.Fetcher;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeKind;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;
import com.ibm.team.jis.lqe.espresso.trsparser.ITRS;
import com.ibm.team.jis.lqe.espresso.trsparser.NeedsInitialIndexException;
import com.ibm.team.jis.lqe.espresso.trsparser.RollbackDetectedException;
import com.ibm.team.jis.lqe.espresso.trsparser.TRSFactory;
import com.ibm.team.jis.lqe.espresso.trsparser.TruncatedChangeLogException;
import com.ibm.team.jis.lqe.espresso.writer.BatchDescriptor;
import com.ibm.team.jis.lqe.espresso.writer.BatchWriter;
import com.ibm.team.jis.lqe.espresso.writer.BatchWriterUtils;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.ExceptionUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.RunningStat;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * Processes change log of a TRS.
 */
public class ChangeLogTask extends AbstractTask implements Callable<ChangeLogTaskMetrics> {

    private static final Log _logger = LogFactory.getLog(ChangeLogTask.class);

    private final HttpClient _httpClient;
    private final IHttpContextFactory _httpContextFactory;
    private final IErrorReporter _memberErrorReporter;
    private final IErrorReporter _nonMemberErrorReporter;
    private final IRetryOnErrorAdvisor _trsResourceRetryAdvisor;
    private final IRetryOnErrorAdvisor _changeLogMemberRetryAdvisor;

    BatchWriter _writer;
    Future<Void> _writerFuture;
    ThreadPoolExecutor _writerExecutor;
    ThreadPoolExecutor _fetcherExecutor;
    EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;

    // Max number of batches queued for the writer, 25 by default
    protected AtomicInteger _batchDescriptorQueueSize = new AtomicInteger(25);

    /**
     * Default checkpoint interval, counted in submitted change log entries.
     */
    private static final int WRITE_LAST_PROCESSESED_AFTER = 1000;
    private AtomicInteger _writeLastProcessedAfter = new AtomicInteger(WRITE_LAST_PROCESSESED_AFTER);

    private AtomicLong _startTime = new AtomicLong();
    private AtomicLong _deleteCount = new AtomicLong();
    private AtomicLong _skippedCount = new AtomicLong();
    private final RunningStat _fetchStat = new RunningStat();
    private AtomicReference<ChangeLogTaskMetrics> _metricsReference = new AtomicReference<ChangeLogTaskMetrics>();

    /**
     * Passed to getChangeEntries and reported in the metrics as the current page.
     */
    private AtomicLong _currentPage = new AtomicLong(0);

    /*
     * Whether the member resources fetched in this TRS task should be strictly validated for invalid xml syntax. This is
     * initialized to false (default).
     */
    protected AtomicBoolean _fetcherStrictSyntax = new AtomicBoolean(false);

    public ChangeLogTask(ITRSDescription trsDescriptor, ITRSState trsStaus, IDatasetProvider datasetProvider, HttpClient httpClient,
            IHttpContextFactory httpContextFactory, ITaskController taskController) {
        super(trsDescriptor, trsStaus, datasetProvider, taskController);
        if (httpClient == null) {
            throw new IllegalArgumentException("Argument httpClient must not be null");
        }
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("Argument httpContextFactory must not be null");
        }
        _httpClient = httpClient;
        _httpContextFactory = httpContextFactory;
        _memberErrorReporter = new ErrorReporterChangeLogMember(_trsDescriptor, _trsStatus);
        _nonMemberErrorReporter = new ErrorReporterChangeLogNonMember(_trsStatus);
        _trsResourceRetryAdvisor = new RetryAdvisorForTRSResource(_trsDescriptor);
        _changeLogMemberRetryAdvisor = new RetryAdvisorForChangeLogMembers(_trsDescriptor);
    }

    /**
     * Processes the change log for a TRS and hands the fetched updates and deletions to the batch writer.
     * 
     * @return the metrics of this run.
     * 
     * @throws TaskAbortedException
     *             when the task is cancelled.
     * @throws Exception
     *             when the task encounters any error.
     */
    @Override
    public ChangeLogTaskMetrics call() throws Exception {
        try {
            _startTime.set(System.currentTimeMillis());

            if (_logger.isDebugEnabled()) {
                _logger.debug("Starting Changelog processing for " + _trsDescriptor.getUrl());
            }

            _trsStatus.setChangeLogProcessingInProgress(true);

            ChangeLogEntry lastProcessed = _trsStatus.getLastProcessed();
            if (lastProcessed == null) {
                // Reported through the generic Exception branch below as needing initial indexing.
                throw new NeedsInitialIndexException("Last processed entry is null");
            }
            _logger.debug("Previous last processed change log entry is: " + lastProcessed.toString());

            _taskController.checkpoint();
            // Clear member and non-member errors from the last failed processing of 'this TRS'
            _trsStatus.clearMemberErrors();
            _trsStatus.setIndexingError(null);
            _trsStatus.setChangeLogNonMemberError(null);

            ITRS trs = TRSFactory.create(_trsDescriptor.getUrl(), _httpClient, _httpContextFactory,
                    _taskController, _trsResourceRetryAdvisor);

            LinkedList<ChangeLogEntry> changes =
                trs.getChangeLogHandle().getChangeEntries(lastProcessed, _trsResourceRetryAdvisor, _currentPage);

            // With nothing to do, no writer or executors are created. The metrics report 0
            // committed, so the provider is not invalidated.
            if (changes.isEmpty()) {
                return doneProcessing(System.currentTimeMillis());
            }

            // The queue holds at most _batchDescriptorQueueSize batches, 25 unless changed before
            // call().
            _writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>(_batchDescriptorQueueSize.get());
            _writer = new BatchWriter(_writerQueue, _datasetProvider, _taskController);
            // One writer thread, so batches are written in the order they were queued. The
            // checkpoint queue relies on this order.
            _writerExecutor =
                ThreadUtil.createThreadPoolExecutor(
                        BatchWriter.class.getSimpleName() + "[" + _trsDescriptor.getLabel() + "]", 1, false); //$NON-NLS-1$ //$NON-NLS-2$
            _writerFuture = (Future<Void>) _writerExecutor.submit(_writer);

            ChangeLogEntry newLastProcessed = null;
            int submittedCount = 0;
            boolean runInSameThread = true;
            int fetcherCount = _trsDescriptor.getMaxThreadsChangeLog();
            // Zero or negative becomes 1. A value of 1 means fetches run inline and no fetcher
            // executor is created.
            if (fetcherCount <= 0) {
                // Handles 0 and negative cases
                fetcherCount = 1;
            }
            if (fetcherCount > 1) {
                runInSameThread = false;
                _fetcherExecutor =
                    ThreadUtil.createThreadPoolExecutor(Fetcher.class.getSimpleName() + "[" + _trsDescriptor.getLabel() + "]", //$NON-NLS-1$ //$NON-NLS-2$
                            fetcherCount, _useDynamicFetcherThreadCount.get());
            }

            List<Processable> processables = new ArrayList<Processable>();
            LinkedBlockingQueue<Submitted> submitted = new LinkedBlockingQueue<Submitted>();
            for (ChangeLogEntry change : changes) {
                _taskController.checkpoint();
                if (change.getKind() == ChangeKind.CREATION || change.getKind() == ChangeKind.MODIFICATION) {
                    Fetcher fetcher =
                        new Fetcher(change.getChangedURI(), null, _httpClient, _httpContextFactory, _trsDescriptor.getUrl(),
                                _trsStatus, _taskController, _memberErrorReporter, _changeLogMemberRetryAdvisor, _fetchStat,
                                _fetcherStrictSyntax.get());
                    Future<NamedModelUpdate> future;
                    if (runInSameThread) {
                        FutureTask<NamedModelUpdate> task = new FutureTask<NamedModelUpdate>(fetcher);
                        future = task;
                        // Runs the fetch synchronously in the calling thread. The future is
                        // already complete when processSubmitted reads it.
                        task.run();
                    } else {
                        future = _fetcherExecutor.submit(fetcher);
                    }
                    processables.add(new Processable(future));
                } else if (change.getKind() == ChangeKind.DELETION) {
                    // The deletion is placed in the same ordered list as the fetches. Within a
                    // batch it is applied in change log order relative to updates of the same URI.
                    NamedModelDelete delete = new NamedModelDelete(change.getChangedURI(), null, null);
                    processables.add(new Processable(delete));
                    // Counted when the deletion is queued, not when it is written.
                    _deleteCount.incrementAndGet();

                    // The deleted resource is no longer in the skipped list or error list (if it was ever there)
                    _trsStatus.removeSkippedResource(change.getChangedURI());
                    _trsStatus.removeMemberError(change.getChangedURI());
                } else {
                    // not our concern
                    continue;
                }
                // Only creations, modifications and deletions advance this. If the log ends with
                // other kinds, the last processed entry stays on the earlier change.
                newLastProcessed = change;

                // A batch is flushed whenever it reaches _batchSize entries. submittedCount counts
                // every entry handed over, including deletions and fetches that end up skipped. A
                // restart checkpoint is queued only once at least _writeLastProcessedAfter entries
                // have gone out and the batch produced a descriptor. For example, with a batch
                // size of 100 and a threshold of 1000, every tenth batch records its last change.
                // A batch that wrote nothing keeps the count, so the next written batch takes the
                // checkpoint.
                if (processables.size() == _batchSize.get()) {
                    BatchDescriptor descriptor = processSubmitted(processables);
                    submittedCount += processables.size();
                    if (descriptor != null && submittedCount >= _writeLastProcessedAfter.get()) {
                        submitted.offer(new Submitted(change, descriptor));
                        submittedCount = 0;
                    }
                    processables = new ArrayList<Processable>();
                }
                // Called after every entry so the stored last processed entry follows the writer's
                // progress. After a failure, processing resumes from the last written checkpoint
                // rather than from the start.
                updateLastProcessedFromSubmitted(submitted);
                checkAlive(_writerFuture);
            }
            if (processables.size() > 0) {
                processSubmitted(processables);
                processables = new ArrayList<Processable>();
            }

            // Must follow the final processSubmitted. After this the writer is told no more
            // batches will arrive.
            _writerQueue.markEnd();

            // don't side step a batch descriptor, wait around until writer is done
            while (!_writerFuture.isDone()) {
                waitForCompletion();
                // Checkpoints keep advancing while the remaining batches are written.
                updateLastProcessedFromSubmitted(submitted);
            }

            // IOW submitted must be all processed. If any exceptions occur this will throw them back,
            // cleanup will happen then
            _writerFuture.get();

            // Set only after the writer has finished every batch, so the final entry is never
            // recorded ahead of its data.
            if (newLastProcessed != null) {
                _trsStatus.setLastProcessed(newLastProcessed);
                if (_logger.isDebugEnabled()) {
                    _logger.debug("Updated last processed change log entry to " + newLastProcessed.toString());
                }
            }

            if (_fetcherExecutor != null) {
                // IOW we have found some work, and we're done with it, so stop threads
                FetchUtils.shutdownFetchers(_fetcherExecutor);
            }

            BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);

            // No errors
            _trsStatus.clearMemberErrors();
            _trsStatus.setChangeLogNonMemberError(null);

            return doneProcessing(System.currentTimeMillis());
        } catch (MemberException e) {
            // Member exception is expected in error cases. But we will not log anything
            // here as processSubmitted() has already logged the error
            cleanOnError();
            // Throw it so it remains in the future as exception
            throw e;
        } catch (ExecutionException e) {
            // same as MemberException
            cleanOnError();
            throw e;
        } catch (TaskAbortedException e) {
            // Abort was requested. Log this at a debug level because this is not an error.
            // Also, this will not be recorded in NonMemberError because this is not an actual
            // "error".
            _logger.debug("Abort requested. Aborting change log processing for:  " + _trsDescriptor.getUrl());
            cleanOnError();
            throw e;
        } catch (FetchException e) {
            _logger.error(MessageFormat.format(
                    "A fatal error occurred during change log processing. Aborting change log processing for  {0}", //$NON-NLS-1$
                    _trsDescriptor.getUrl()), e);
            // Records the underlying cause together with the failing URL and retry information.
            _nonMemberErrorReporter.recordError(e.getCause(), e.getUrl(), e.getAfterRetries());
            cleanOnError();
            throw e;
        } catch (Exception e) {
            // Every exception whose chain names DatasetProviderException or IOException is
            // reported as out of disk space. The names are compared as exact fully qualified class
            // names. FetchException never reaches here because it is caught above.
            List<String> error = ExceptionUtils.errorChain(e);
            String[] expected =
                new String[] { "com.ibm.team.jis.lqe.dataset.DatasetProviderException", "java.io.IOException" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (CollectionUtils.intersection(error, Arrays.asList(expected)).size() > 0) {
                String message = Messages.getServerString("changelog.outofdiskspace"); //$NON-NLS-1$
                _logger.error(MessageFormat.format(message + ": {0}", _trsDescriptor.getUrl()), e); //$NON-NLS-1$
                // Transform this exception to OoDS exception
                OutOfDiskSpaceException exception = new OutOfDiskSpaceException(message, e);
                _nonMemberErrorReporter.recordError(exception, null, null);
                cleanOnError();
                throw exception;
            } else {
                String uri = null;
                if (e instanceof TruncatedChangeLogException) {
                    _logger.error(MessageFormat.format(
                            "Change log processing encountered a truncated change log. Aborting change log processing for: {0}", //$NON-NLS-1$
                            uri = _trsDescriptor.getUrl()), e);
                } else if (e instanceof RollbackDetectedException) {
                    _logger.error(
                            MessageFormat.format(
                                    "Change log processing detected a rollback of change log. Aborting change log processing for: {0}", //$NON-NLS-1$
                                    uri = _trsDescriptor.getUrl()), e);
                } else if (e instanceof NeedsInitialIndexException) {
                    _logger.error(
                            MessageFormat.format(
                                    "Change log processing did not find a last processed entry for this data source. Initial indexing is required. Aborting change log processing for: {0}", //$NON-NLS-1$
                                    uri = _trsDescriptor.getUrl()), e);
                } else {
                    _logger.error(MessageFormat.format(
                            "A fatal error occurred during change log processing. Aborting change log processing for  {0}", //$NON-NLS-1$
                            _trsDescriptor.getUrl()), e);
                }

                _nonMemberErrorReporter.recordError(e, uri, null);
                cleanOnError();
                throw e;
            }
        } catch (Throwable th) {
            _logger.error(MessageFormat.format(
                    "A fatal error occurred during change log processing. Aborting change log processing for  {0}", //$NON-NLS-1$
                    _trsDescriptor.getUrl()), th);
            _nonMemberErrorReporter.recordError(th, null, null);
            cleanOnError();
            throw new Exception(th);
        }
    }

    /**
     * Sets after how many submitted resources the last processed entry is updated; non-positive values are ignored.
     */
    public void setWriteLastProcessedAfter(int committedCount) {
        if (committedCount > 0) {
            _writeLastProcessedAfter.set(committedCount);
        }
    }

    /**
     * Set this flag to enable strict Fetcher validation for this TRS
     * 
     * @param strictSyntax
     */
    public void setFetcherStrictSyntax(boolean strictSyntax) {
        _fetcherStrictSyntax.set(strictSyntax);
    }

    /**
     * Returns the {@link ChangeLogTaskMetrics} representing the current state of this task. Is safe to call this method
     * asynchronously from other threads.
     * 
     * @return a {@link ChangeLogTaskMetrics} instance.
     */
    public ChangeLogTaskMetrics getMetrics() {
        // Once the run has ended, the stored final metrics are returned. Until then, a fresh
        // in-progress snapshot with endTime 0 is built from the live counters.
        if (_metricsReference.get() != null) {
            return _metricsReference.get();
        }
        return getMetricsInternal("INPROGRESS", 0, 0, null); //$NON-NLS-1$
    }

    /**
     * Read only when call() creates the writer queue, so it must be set before the task runs.
     */
    public void setBatchDescriptorQueueSize(int queueSize) {
        _batchDescriptorQueueSize.set(queueSize);
    }

    /**
     * Returns a {@link ChangeLogTaskMetrics} representing the the current state of this task.
     * 
     * @param status
     *            one of "failed", "success" or "INPROGRESS".
     * @param endTime
     *            current time in milliseconds. this is only for failed and success processing but is not used when
     *            status = "INPROGRESS"
     * @param errorCount
     * @return a {@link ChangeLogTaskMetrics} instance.
     */
    private ChangeLogTaskMetrics getMetricsInternal(String status, long endTime, int errorCount, String errorInfo) {
        // BatchWriter may have not started before task is cancelled or when there are no new changelog modifications
        return new ChangeLogTaskMetrics(status, _startTime.get(), endTime, _fetchStat.getSampleSize(),
                (long) _fetchStat.getMin(), (long) _fetchStat.getMean(), (long) _fetchStat.getMax(),
                (long) _fetchStat.getStandardDeviation(), _deleteCount.get(), _skippedCount.get(), errorCount,
                _writer == null ? 0
                        : _writer
                                .getProcessedModelCount(), errorInfo, _currentPage.get());
    }

    /**
     * Waits for all fetched updates (from this batch) to be processed; fetches may not necessarily complete in submission order
     * but their processing is. Updates are written as batches that the BatchWriter can process.
     * 
     * @param processables
     *            the list of fetches and updates (for removal) to process
     * @return the descriptor of the written batch, or null if nothing was written
     * @throws InterruptedException
     * @throws TaskAbortedException
     * @throws ExecutionException
     * @throws MemberException
     *             When an exception occurs because of an unrecoverable error in a member resource.
     */
    private BatchDescriptor processSubmitted(Collection<Processable> processables) throws TaskAbortedException,
            InterruptedException, ExecutionException, MemberException {
        if (processables == null) {
            throw new IllegalArgumentException("Argument processables must not be null"); //$NON-NLS-1$
        }
        if (processables.size() == 0) {
            return null;
        }

        List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
        for (Processable processable : processables) {
            // Futures are resolved in list order and each one waits for its fetch. Results reach
            // the batch in change log order even when fetches complete out of order.
            if (processable != null && processable.isFuture()) {
                Future<NamedModelUpdate> future = processable._future;
                try {
                    NamedModelUpdate update = FetchUtils.processFetchFuture(future, _taskController);
                    // A fetch that yields no update adds nothing to the batch.
                    if (update != null) {
                        updates.add(update);
                    }
                } catch (FetchException e) {
                    // A skippable member failure drops only that resource and bumps the skipped
                    // count. Any other failure aborts the whole run with MemberException.
                    if (_memberErrorReporter.isSkippable(e.getCause())) {
                        // Non-fatal error. Skip committing this member resource.
                        _skippedCount.incrementAndGet();
                    } else {
                        _logger.error(MessageFormat.format(
                                "Change log processing encountered an error processing member resource: "//$NON-NLS-1$
                                        + " {0}. Aborting change log processing for: {1}", //$NON-NLS-1$
                                e.getUrl(), _trsDescriptor.getUrl()));
                        // Abort changelog processing. Member errors will be recorded by
                        // _memberErrorReporter.
                        throw new MemberException(e);
                    }
                }
            } else if (processable != null && processable.isUpdate()) {
                updates.add(processable._update);
            }
        }

        if (updates.size() > 0) {
            return BatchWriterUtils.writeAsBatch(updates, _writerQueue, _taskController);
        }
        return null;
    }

    /**
     * Update the last processed entry based on {@link Submitted} instances
     * 
     * @param submitted
     * @throws InterruptedException
     */
    private void updateLastProcessedFromSubmitted(LinkedBlockingQueue<Submitted> submitted) throws InterruptedException {
        if (submitted.size() > 0) {
            Submitted lastCommitted = null;
            // Only the head is examined, and at most one checkpoint is taken per call. Checkpoints
            // are consumed strictly in submission order, so the persisted last processed entry
            // never moves past a batch the writer has not finished.
            if (submitted.peek() != null && submitted.peek()._descriptor.isProcessed()) {
                lastCommitted = submitted.take();
            }
            if (lastCommitted != null) {
                _trsStatus.setLastProcessed(lastCommitted._change);
            }
        }
    }

    /**
     * Performs any cleanup necessary after an error occurred while processing the ChangeLog.
     */
    private void cleanOnError() {
        // make the first error available in the metrics, so that
        // its easy when monitoring the GUI
        IResourceError firstError = null;
        int errorCount = 0;
        // The non-member error is preferred as the first error. Otherwise the first member error
        // in map iteration order is used. The count is 1 for a non-member error plus one per
        // member error.
        if (_trsStatus.getChangeLogNonMemberError() != null) {
            firstError = _trsStatus.getChangeLogNonMemberError();
            errorCount += 1;
        }
        Map<String, IResourceError> memberErrors = _trsStatus.getMemberErrors();
        if (memberErrors != null && memberErrors.size() > 0) {
            errorCount += memberErrors.size();
            if (firstError == null) {
                Set<Map.Entry<String, IResourceError>> entries = memberErrors.entrySet();
                Map.Entry<String, IResourceError> firstEntry = entries.iterator().next();
                if (firstEntry != null) {
                    firstError = firstEntry.getValue();
                }
            }
        }
        JSONObject firstErrorJson = null;
        if (firstError != null) {
            // The first error's JSON is produced with a limit of 5 * 1024 = 5120.
            firstErrorJson = ExceptionUtils.errorToJSONObject(firstError, true, 5 * 1024);
        }

        ChangeLogTaskMetrics metrics =
            getMetricsInternal("failed", System.currentTimeMillis(), errorCount, //$NON-NLS-1$
                    firstErrorJson == null ? null : firstErrorJson.toString(false));
        // Store the metrics so they can be queried later.
        _metricsReference.set(metrics);

        // Aborting the controller signals fetchers and the writer that share it to stop.
        if (!_taskController.isAborted()) {
            _taskController.abort();
        }

        // Queued batches are dropped so nothing more from the failed run is written.
        if (_writerQueue != null) {
            _writerQueue.clear();
        }

        FetchUtils.shutdownFetchers(_fetcherExecutor);

        BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
    }

    /**
     * Invalidates the dataset provider if resources were committed and records some info to the logger.
     * 
     * @param endTime
     *            The end time of the operation.
     * @return A {@link ChangeLogTaskMetrics} that captures the state of the operation.
     */
    private ChangeLogTaskMetrics doneProcessing(long endTime) {
        ChangeLogTaskMetrics metrics = getMetricsInternal("success", endTime, 0, null); //$NON-NLS-1$

        // The provider is invalidated only if something was committed. A failure to invalidate is
        // only logged, and the run still counts as a success.
        if (metrics.getCommitted() > 0) {
            try {
                _datasetProvider.invalidate();
            } catch (DatasetProviderException e) {
                _logger.warn("An exception occurred while finishing change log processing for " + _trsDescriptor.getUrl(), e);
            }
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug("Finished change log processing for " + _trsDescriptor.getUrl() + ". Processed "
                    + metrics.getCommitted() + " resources in " + (metrics.getEndTime() - metrics.getStartTime()) + " ms");
        }

        // Store the metrics so they can be queried later.
        _metricsReference.set(metrics);

        return metrics;
    }

    /**
     * Holds exactly one of a pending fetch or a ready update (a deletion), keeping its position in
     * the batch.
     */
    private class Processable {

        public final Future<NamedModelUpdate> _future;
        public final NamedModelUpdate _update;

        public Processable(Future<NamedModelUpdate> future) {
            _future = future;
            _update = null;
        }

        public Processable(NamedModelUpdate update) {
            _update = update;
            _future = null;
        }

        public boolean isFuture() {
            if (_future != null) {
                return true;
            }
            return false;
        }

        public boolean isUpdate() {
            if (_update != null) {
                return true;
            }
            return false;
        }

    }

    /**
     * Pairs a batch descriptor with the last change in that batch. The change becomes the last
     * processed entry once the descriptor reports it was processed.
     */
    private class Submitted {

        public final ChangeLogEntry _change;
        public final BatchDescriptor _descriptor;

        public Submitted(ChangeLogEntry change, BatchDescriptor descriptor) {
            _change = change;
            _descriptor = descriptor;
        }

    }

}
