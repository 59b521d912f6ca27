/*
 * Reads the tracked resource set's change log from the last processed entry onward and turns each
 * entry into a model update: a fetch for creations and modifications, a patch, or a delete. The
 * updates are grouped into batches and put on a bounded queue that a single BatchWriter thread
 * drains into the dataset providers. Fetches run on the calling thread, or on a separate fetcher
 * pool when more than one thread is configured. The last processed entry advances only when the
 * writer marks a recorded batch processed, and once more after the writer ends. Any failure goes
 * through cleanOnError, which publishes failed metrics, aborts the shared task controller and
 * shuts down the fetchers and the writer.
 */
package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelDelete;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.indexer.ISkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.LatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.SkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.RetryAdvisorForChangeLogMembers;
import com.ibm.team.integration.lqe.lib.indexer.error.RetryAdvisorForTRSResource;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.CreationPatchFetcher;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchUtils;
import com.ibm.team.integration.lqe.lib.indexer.reader.Fetcher;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeKind;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogPatch;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ITRS;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.NeedsInitialIndexException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.RollbackDetectedException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSFactory;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TruncatedChangeLogException;
import com.ibm.team.integration.lqe.lib.indexer.util.IndexerExceptionUtil;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchDescriptor;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchWriter;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchWriterUtils;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchException;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.error.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A change log processing task, the results of which is written to the
 * index by the writer.
 */
public class ChangeLogTask extends AbstractTask implements Callable<ChangeLogTaskHealthMetrics> {

    private static final Log _logger = LogFactory.getLog(ChangeLogTask.class);

    private final HttpClient _httpClient;
    private final IHttpContextFactory _httpContextFactory;
    private final TRSFactory _trsFactory;
    /**
     * Decides, in processSubmitted, whether a failed member fetch is recorded as skipped or stops
     * the whole run with a MemberException.
     */
    private final ISkipPolicy _skipPolicy;
    /**
     * Handed to the TRS factory and to getChangeEntries, so it governs retries while reading the
     * TRS and its change log pages.
     */
    private final IRetryOnErrorAdvisor _trsResourceRetryAdvisor;
    /**
     * Handed to every Fetcher and CreationPatchFetcher built for a change log member.
     */
    private final IRetryOnErrorAdvisor _changeLogMemberRetryAdvisor;

    /**
     * Consumer of _writerQueue, created in call only when there is at least one change; while it
     * is null, getMetricsInternal reports 0 committed models.
     */
    BatchWriter _writer;
    /**
     * Result of the writer thread; call polls isDone to drain checkpoints and then calls get so
     * that a writer exception surfaces in call.
     */
    Future<Void> _writerFuture;
    ThreadPoolExecutor _writerExecutor;
    /**
     * Created only when more than one fetcher thread is configured, so it stays null in
     * single-thread runs and in runs that fail before the loop.
     */
    ThreadPoolExecutor _fetcherExecutor;
    /**
     * Bounded hand-off between this thread and the writer; markEnd tells the writer that no more
     * batches follow.
     */
    EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;

    /**
     * Read once, when call creates _writerQueue, so a change made through
     * setBatchDescriptorQueueSize after that point does not resize the running queue.
     */
    protected AtomicInteger _batchDescriptorQueueSize = new AtomicInteger(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE.getDefaultValue().intValue());


    /**
     * Default for _writeLastProcessedAfter; with a batch size of 100, about every tenth batch
     * becomes a last-processed checkpoint.
     */
    private static final int WRITE_LAST_PROCESSESED_AFTER = 1000;
    /**
     * Minimum number of processables submitted since the previous checkpoint before a batch is
     * queued as a checkpoint; the count includes entries whose fetch was skipped or returned
     * nothing.
     */
    private final AtomicInteger _writeLastProcessedAfter = new AtomicInteger(WRITE_LAST_PROCESSESED_AFTER);

    /**
     * Set at the top of call and reported as the start time in every metrics snapshot.
     */
    private final AtomicLong _startTime = new AtomicLong();
    private final AtomicLong _deleteCount = new AtomicLong();
    private final AtomicLong _patchCount = new AtomicLong();
    private final AtomicLong _skippedCount = new AtomicLong(); // errors that were skipped
    /**
     * Passed to every fetcher; its sample size, min, mean, max and standard deviation are cast to
     * long and put into the metrics.
     */
    private final RunningStat _fetchStat = new RunningStat();
    /**
     * Holds the final metrics once doneProcessing or cleanOnError has run; while it is null,
     * getMetrics builds an in-progress snapshot instead.
     */
    private final AtomicReference<ChangeLogTaskHealthMetrics> _metricsReference = new AtomicReference<ChangeLogTaskHealthMetrics>();


    /*
     * currentPage and totalChangeLogEntries
     * Used for reporting the progress of the indexing task.
     * currentPage: highest page of the change log reached
     * totalChangeLogEntries: number of change log entries
     */
    private final AtomicLong _currentPage = new AtomicLong(0);
    /**
     * Passed together with _currentPage to getChangeEntries, and both are copied into each metrics
     * snapshot.
     */
    private final AtomicLong _totalChangeLogEntries = new AtomicLong(0);
    /**
     * Read each time a fetcher is built, so a change takes effect for later fetchers in the same
     * run.
     */
    protected AtomicBoolean _fetcherStrictSyntax = new AtomicBoolean(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX.getDefaultValue().booleanValue());
    /**
     * Passed to the TRS factory; this class does not read it itself.
     */
    private final AtomicLong _fetchCount = new AtomicLong(0);

    /**
     * Rejects a null client, context factory or TRS factory with IllegalArgumentException, then
     * builds the skip policy and both retry advisors from _trsDescription, which the superclass
     * constructor has already set.
     */
    public ChangeLogTask(ITrsDescription trsDescriptor, ITrsState trsState, Collection<IDatasetProvider> datasetProviders, HttpClient httpClient, IHttpContextFactory httpContextFactory, TRSFactory trsFactory, ITaskController taskController, IErrorIdProvider errorIdProvider) {
        super(trsDescriptor, trsState, datasetProviders, taskController);
        if (httpClient == null) {
            throw new IllegalArgumentException("Argument httpClient must not be null");
        }
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("Argument httpContextFactory must not be null");
        }
        if (trsFactory == null) {
            throw new IllegalArgumentException("Argument trsFactory must not be null");
        }

        this._httpClient = httpClient;
        this._httpContextFactory = httpContextFactory;
        this._trsFactory = trsFactory;
        this._skipPolicy = new SkipPolicy(_trsDescription, errorIdProvider);
        this._trsResourceRetryAdvisor = new RetryAdvisorForTRSResource(_trsDescription, errorIdProvider);
        this._changeLogMemberRetryAdvisor = new RetryAdvisorForChangeLogMembers(_trsDescription, errorIdProvider);
    }

    /**
     * Runs the whole pass and returns metrics whose status is success, or warnings when any member
     * was skipped; every failure path calls cleanOnError before the exception is rethrown.
     */
    public ChangeLogTaskHealthMetrics call() throws Exception {
        boolean useSingleThread;
        try {
            // Initialize and get change log entries to process
            _startTime.set(System.currentTimeMillis());

            if (_logger.isDebugEnabled())
                _logger.debug("Starting Changelog processing for " + _trsDescription.getUrl());

            // Publishes an in-progress snapshot before any work starts, so the task state reflects
            // the running pass even if it fails early.
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, getMetrics()));
            _trsState.setChangeLogProcessingInProgress(true);
            // Without a last processed entry there is no position to continue from; the
            // NeedsInitialIndexException thrown here is caught by the generic Exception handler,
            // which logs it and records a non-member change log error against the TRS URL.
            ChangeLogEntry lastProcessed = _trsState.getLastProcessed();
            if (lastProcessed == null)
                throw new NeedsInitialIndexException("Last processed entry is null");

            _logger.debug("Previous last processed change log entry is: " + lastProcessed.toString());

            _taskController.checkpoint();

            // Clear errors persisted from a previous run; they are not in effect
            // anymore once we restart this processing.
            _trsState.clearAllErrors(ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.NONMEMBER_INDEXING, ITrsState.ErrorType.NONMEMBER_CHANGELOG);

            // The TRS reader shares this task's controller, its resource retry advisor and the
            // fetch counter.
            ITRS trs = _trsFactory.create(this._trsDescription.getUrl(), this._httpContextFactory, this._taskController, this._trsResourceRetryAdvisor, this._fetchCount);

            // Returns the entries that follow lastProcessed in processing order, and is given the
            // page and total counters used for progress reporting.
            LinkedList<ChangeLogEntry> changes = trs.getChangeLogHandle().getChangeEntries(lastProcessed, this._trsResourceRetryAdvisor, _currentPage, _totalChangeLogEntries);

            // Nothing to do: no writer exists, so committed is 0, no dataset is invalidated and
            // the status is success.
            if (changes.isEmpty()) {
                return this.doneProcessing(System.currentTimeMillis());
            }

            // Initialize writer thread that writes the models to the store.
            _writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>(this._batchDescriptorQueueSize.get());
            // The writer shares the task controller, so an abort also reaches the writer.
            _writer = new BatchWriter(_writerQueue, _datasetProviders, _taskController);
            // A pool of one thread, so batches are written one at a time in the order they were
            // queued.
            this._writerExecutor = ThreadUtil.createThreadPoolExecutor(BatchWriter.class.getSimpleName() + "[" + this._trsDescription.getLabel() + "]", 1, false);
            _writerFuture = this._writerExecutor.submit(_writer);

            // Determine how many fetchers are available.
            useSingleThread = true;
            // A non-positive configured value is treated as 1; with 1, every fetch runs inline
            // through FutureTask.run, so its future is already complete when processSubmitted
            // reads it.
            int fetcherCount = _trsDescription.getMaxThreadsChangeLog();
            if (fetcherCount <= 0)
                fetcherCount = 1;
            if (fetcherCount > 1) {
                /*
                 * Use a separate thread pool for concurrent fetch work.
                 */
                useSingleThread = false;

                // A pool of fetcherCount threads; whether its thread count can change comes from
                // the base task's dynamic setting.
                this._fetcherExecutor = ThreadUtil.createThreadPoolExecutor(Fetcher.class.getSimpleName() + "[" + this._trsDescription.getLabel() + "]", fetcherCount, _useDynamicFetcherThreadCount.get());
            }

            // Tracks the last entry that produced work; entries of an ignored kind never set it,
            // but a patch that failed to parse does.
            ChangeLogEntry newLastProcessed = null;

            // Number of processables submitted since the last checkpoint was queued; it is reset
            // only when a checkpoint is actually queued.
            int submittedCount = 0;

            // The current, not yet written batch; it holds completed updates and pending fetch
            // futures in change log order.
            List<Processable> processables = new ArrayList<Processable>();
            // Checkpoints in the order they were written; each pairs the last entry of a batch
            // with that batch's descriptor.
            LinkedBlockingQueue<Submitted> submitted = new LinkedBlockingQueue<Submitted>();

            // The +1 turns the configured gap into a period: with _batchesBetweenStatusWrites at
            // 4, metrics are published after batches 5, 10, 15 and so on.
            final int updateStatusBatchPeriod = _batchesBetweenStatusWrites.get() + 1;
            int batches = 0;
            for (final ChangeLogEntry change : changes) {
                // Checks the controller once per entry, so a long change log can be stopped
                // between entries.
                _taskController.checkpoint();
                Future<NamedModelUpdate> future = null;
                if (change instanceof ChangeLogPatch) {
                    ChangeLogPatch pchange = (ChangeLogPatch) change;
                    try {
                        /*
                         * A NamedModelPatch (or in particular an RDFPatchStatement) is
                         * created out of the patch string specified in the ChangeLogPatch.
                         * An exception is thrown, if the patch string is malformed.
                         */
                        RDFPatchUtils.getPatchLineListFromPatchLine(pchange.getPatchString());
                        // Carries the patch text, the before and after etags and the URI of the
                        // resource the model is created from.
                        NamedModelPatch patch = new NamedModelPatch(change.getChangedURI(), null, null, pchange.getPatchString(), pchange.getBeforeEtag(), pchange.getAfterEtag(), pchange.getCreatedFrom());
                        // A patch that needs no creator is used as is; otherwise a
                        // CreationPatchFetcher is given both the patch and the creator URI.
                        if (!this.patchNeedsFetch(patch, change, changes)) {
                            processables.add(new Processable(patch));
                        } else {
                            CreationPatchFetcher fetcher = new CreationPatchFetcher(patch, patch.getCreatedFrom(), this._httpClient, this._httpContextFactory, this._trsDescription.getUrl(), this._taskController, this._changeLogMemberRetryAdvisor, this._fetchStat, _fetcherStrictSyntax.get());
                            if (useSingleThread) {
                                FutureTask<NamedModelUpdate> task = new FutureTask<NamedModelUpdate>(fetcher);
                                future = task;
                                // Runs the fetch on this thread; any exception is held in the
                                // future and surfaces later, when processSubmitted reads the
                                // future through FetchUtils.
                                task.run();
                            } else {
                                future = this._fetcherExecutor.submit(fetcher);
                            }

                            processables.add(new Processable(future));
                        }
                        // Counted when the patch is accepted, before any creator fetch has
                        // finished; prior member errors for this URI are cleared at the same
                        // moment.
                        this._patchCount.incrementAndGet();
                        this._trsState.clearErrorsForResource(change.getChangedURI(), ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.MEMBER_SKIPPED);
                    } catch (RDFPatchException e) {
                        // A malformed patch string is recorded as skipped with 0 retries, and the
                        // run continues with the next entry.
                        this._trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED, e, change.getChangedURI(), 0);
                    } catch (DatasetProviderException e) {
                        // Raised by patchNeedsFetch when a provider cannot be queried; the cause
                        // is recorded and the entry is skipped.
                        this._trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED, e.getCause(), change.getChangedURI(), 0);
                    }
                } else if (change.getKind() == ChangeKind.CREATION || change.getKind() == ChangeKind.MODIFICATION) {
                    // Each creation or modification is fetched in full, with the TRS URL, type and
                    // title passed along.
                    Fetcher fetcher = new Fetcher(change.getChangedURI(), this._httpClient, this._httpContextFactory, this._trsDescription.getUrl(), this._trsDescription.getType(), this._trsDescription.getTitle(), this._taskController, this._changeLogMemberRetryAdvisor, this._fetchStat, _fetcherStrictSyntax.get());
                    if (useSingleThread) {
                        FutureTask<NamedModelUpdate> task = new FutureTask<NamedModelUpdate>(fetcher);
                        future = task;
                        task.run();
                    } else {
                        future = this._fetcherExecutor.submit(fetcher);
                    }
                    processables.add(new Processable(future));
                } else if (change.getKind() == ChangeKind.DELETION) {
                    // Deletions need no fetch, so the delete model goes into the batch at once.
                    NamedModelDelete delete = new NamedModelDelete(change.getChangedURI(), null, null);
                    processables.add(new Processable(delete));

                    this._deleteCount.incrementAndGet();

                    this._trsState.clearErrorsForResource(change.getChangedURI(), ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.MEMBER_SKIPPED);
                } else {
                    // Other change kinds are ignored.
                    continue;
                }

                // Only reached for entries that produced work, because ignored kinds leave the
                // loop iteration early.
                newLastProcessed = change;

                // The batch is written as soon as it reaches the current batch size.
                if (processables.size() == _batchSize.get()) {
                    // Blocks on each future of the batch in order, then enqueues the resulting
                    // updates for the writer.
                    BatchDescriptor descriptor = this.processSubmitted(processables);
                    submittedCount += processables.size();
                    // A checkpoint is queued only when the batch produced a descriptor and enough
                    // entries have gone by: with the default of 1000 and a batch size of 250,
                    // every fourth written batch is recorded.
                    if (descriptor != null &&
                            submittedCount >= this._writeLastProcessedAfter.get()) {
                        submitted.offer(new Submitted(change, descriptor));
                        submittedCount = 0;
                    }
                    processables = new ArrayList<Processable>();
                    batches++;
                    if ((batches % updateStatusBatchPeriod) == 0)
                        _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, this.getMetrics()));
                }
                // Called on every entry; it advances the last processed entry by at most one
                // checkpoint, and only past batches the writer has already processed.
                this.updateLastProcessedFromSubmitted(submitted);
                // Checks the writer future on every entry through the base task's checkAlive.
                checkAlive(_writerFuture);
            }

            // The trailing partial batch is written without a checkpoint; the final
            // setLastProcessed after the writer ends covers it.
            if (processables.size() > 0) {
                processSubmitted(processables);
                processables = new ArrayList<Processable>();
            }
            // Mark the end of changes and wait for writer to finish.
            _writerQueue.markEnd();
            // Keeps draining checkpoints while the writer finishes the remaining queued batches.
            while (!_writerFuture.isDone()) {
                waitForCompletion();
                this.updateLastProcessedFromSubmitted(submitted);
            }
            // In case there were any exceptions while processing the batch descriptor queue, catch
            // and handle now. Otherwise, the errors will go undetected and changes may be left out of the LQE index.
            _writerFuture.get();
            // Update last processed if there were changes.
            if (newLastProcessed != null) {
                // Done only after the writer future has returned normally, so the stored position
                // never points past unwritten entries.
                this._trsState.setLastProcessed(newLastProcessed);
                if (_logger.isDebugEnabled())
                    _logger.debug("Updated last processed change log entry to " + newLastProcessed.toString());
            }
            // Time to kill of writer and fetch threads.
            if (this._fetcherExecutor != null)// make sure it was used
                FetchUtils.shutdownFetchers(this._fetcherExecutor);
            // Shut down the batch writer.
            BatchWriterUtils.shutdownBatchWriter(this._writerExecutor, this._writerFuture);
            // We're finished.
            this._trsState.clearAllErrors(ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.NONMEMBER_CHANGELOG);
            // Returned after the fetcher pool and writer are shut down and the member and change
            // log errors are cleared.
            return this.doneProcessing(System.currentTimeMillis());
        } catch (MemberException e) {
            this.cleanOnError();
            throw e;
        } catch (ExecutionException e) {
            this.cleanOnError();
            throw e;
        } catch (TaskAbortedException e) {
            // An abort is logged only at debug level and records no new error.
            _logger.debug(MessageFormat.format(Messages.getServerString("ChangelogTask.error.abortRequested"), this._trsDescription.getUrl()));
            this.cleanOnError();
            throw e;
        } catch (FetchException e) {
            // A FetchException that reaches this point is recorded as a non-member change log
            // error, with its URL and retry count.
            _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"), this._trsDescription.getUrl()));
            this._trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG, e.getCause(), e.getUrl(), e.getAfterRetries());
            this.cleanOnError();
            throw e;
        } catch (Exception e) {
            // Dataset provider or I/O errors in the cause chain are reported as out of disk space.
            final List<String> error = ExceptionUtil.errorChain(e);
            // Class names compared against ExceptionUtil.errorChain(e); any match turns the
            // failure into an OutOfDiskSpaceException that wraps e.
            final String[] expected = new String[] {
                    "com.ibm.team.jis.lqe.dataset.DatasetProviderException",
                    IOException.class.getName()
            };
            if (CollectionUtils.intersection(error, Arrays.asList(expected)).size() > 0) {
                final String message = Messages.getServerString("changelog.outofdiskspace");
                _logger.error(MessageFormat.format(message + ": {0}", this._trsDescription.getUrl()), e);
                OutOfDiskSpaceException exception = new OutOfDiskSpaceException(message, e);
                this._trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG, exception, null, null);
                this.cleanOnError();
                throw exception;
            }
            // Set, inside the log calls, only for truncated log, rollback and missing last
            // processed entry; for any other exception the error is recorded with a null URI.
            String uri = null;
            if (e instanceof TruncatedChangeLogException) {
                _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.truncatedChangelog"), uri = this._trsDescription.getUrl()), e);
            } else if (e instanceof RollbackDetectedException) {
                _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.rollbackDetected"), uri = this._trsDescription.getUrl()), e);
            } else if (e instanceof NeedsInitialIndexException) {
                _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.failedFindLastProcessedEntry"), uri = this._trsDescription.getUrl()), e);
            } else {
                _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"), this._trsDescription.getUrl()), e);
            }
            this._trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG, e, uri, null);
            this.cleanOnError();
            throw e;
        } catch (Throwable th) {
            // Non-Exception throwables are recorded and then wrapped, because call is declared to
            // throw Exception.
            _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"), this._trsDescription.getUrl()), th);
            this._trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG, th, null, null);
            this.cleanOnError();
            throw new Exception(th);
        }
    }

    /**
     * Determine whether a creation patch requires its creator resource to be fetched.<br>
     * <br>
     *
     * <pre>
     * A fetch is needed if:
     * - the creator is missing from any dataset provider, or
     * - the creator is deleted by an earlier entry in the change log, before this change
     * </pre>
     *
     *
     * @param patch Creation patch
     * @param change The change to be processed
     * @param changes The entries of all the changes
     * @return Whether this patch requires a creator fetch
     * @throws DatasetProviderException
     *
     */
    private boolean patchNeedsFetch(NamedModelPatch patch, ChangeLogEntry change, LinkedList<ChangeLogEntry> changes) throws DatasetProviderException {
        // A patch with no creator never needs a fetch.
        if (patch.getCreatedFrom() == null) {
            return false;
        }
        // If any single provider lacks the creator model, the creator must be fetched.
        for (IDatasetProvider target : this._datasetProviders) {
            if (!target.containsNamedModel(patch.getCreatedFrom())) {
                return true;
            }
        }
        // Scans only the entries before this one, stopping at the first entry equal to it: for
        // [DELETE X, PATCH Y created from X], the patch on Y needs a fetch.
        for (ChangeLogEntry c : changes) {
            if (c.equals(change)) {
                break;
            }
            if (c.getKind().equals(ChangeKind.DELETION) && c.getChangedURI().equals(patch.getCreatedFrom())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A value of zero or less is ignored and the previous threshold stays in effect.
     */
    public void setWriteLastProcessedAfter(int committedCount) {
        if (committedCount > 0)
            this._writeLastProcessedAfter.set(committedCount);
    }

    /**
     * Set if fetcher should be extra strict about syntax.
     *
     * @param strictSyntax set to true for more accurate syntax checking.
     *
     */
    public void setFetcherStrictSyntax(boolean strictSyntax) {
        // Applies only to fetchers built after this call.
        this._fetcherStrictSyntax.set(strictSyntax);
    }

    /**
     * After the run it returns the stored final metrics; before that, a fresh INPROGRESS snapshot
     * with end time 0 and no errors.
     */
    public ChangeLogTaskHealthMetrics getMetrics() {
        if (_metricsReference.get() != null)
            return _metricsReference.get();
        return getMetricsInternal("INPROGRESS", 0L, 0, null);
    }

    /**
     * Takes effect only if called before call creates the writer queue.
     */
    public void setBatchDescriptorQueueSize(int queueSize) {
        this._batchDescriptorQueueSize.set(queueSize);
    }

    /**
     * @see ChangeLogTaskHealthMetrics
     */
    private ChangeLogTaskHealthMetrics getMetricsInternal(String status, long endTime, int errorCount, String errorInfo) {
        // Committed count is the writer's processed model count, or 0 when no writer was created.
        return new ChangeLogTaskHealthMetrics(status, this._startTime.get(), endTime, this._fetchStat.getSampleSize(), (long) this._fetchStat.getMin(), (long) this._fetchStat.getMean(), (long) this._fetchStat.getMax(), (long) this._fetchStat.getStandardDeviation(), this._patchCount.get(), this._deleteCount.get(), this._skippedCount.get(), errorCount, this._writer == null ? 0 : this._writer.getProcessedModelCount(), errorInfo, _currentPage.get(), _totalChangeLogEntries.get());
    }

    /**
     * Waits for each pending fetch in list order and collects the resulting updates. Skippable
     * failures are recorded and counted; a non-skippable one throws MemberException and discards
     * the rest of the batch unwritten. Returns the descriptor of the queued batch, or null when
     * the list is empty or produced no updates.
     */
    private BatchDescriptor processSubmitted(Collection<Processable> processables) throws TaskAbortedException, InterruptedException, ExecutionException, MemberException {
        if (processables == null) {
            throw new IllegalArgumentException("Argument processables must not be null");
        }

        if (processables.size() == 0) {
            return null;
        }

        List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
        for (Processable processable : processables) {
            if (processable != null) {
                if (processable.isFuture()) {
                    Future<NamedModelUpdate> future = processable._future;
                    try {
                        NamedModelUpdate update = FetchUtils.processFetchFuture(future, this._taskController);
                        // A fetch that produced no update is left out without recording anything.
                        if (update != null) {
                            String uri = update.getName();
                            this._trsState.clearErrorsForResource(uri, ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.MEMBER_SKIPPED);

                            updates.add(update);
                        }
                    } catch (FetchException e) {
                        // Covers the skip decision and the error recording; an IOException raised
                        // here is logged and the entry is dropped from the batch.
                        try {
                            if (this._skipPolicy.isSkippable(e.getCause())) {
                                this._trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED, e.getCause(), e.getUrl(), e.getAfterRetries());
                                this._skippedCount.incrementAndGet();
                            } else {
                                // Log member error, fatalerror and abort indexing.
                                this._trsState.recordError(ITrsState.ErrorType.MEMBER_ERROR, e.getCause(), e.getUrl(), e.getAfterRetries());
                                _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.processingMemberResource"), e.getUrl(), this._trsDescription.getUrl()));
                                throw new MemberException(e);
                            }
                        } catch (IOException e2) {
                            _logger.error(Messages.getServerString("ChangelogTask.error.loggingError"), e2);
                        }
                    } catch (IOException e) {
                        _logger.error(Messages.getServerString("ChangelogTask.error.clearingError"), e);
                    }

                } else if (processable.isUpdate()) {
                    updates.add(processable._update);
                }
            }
        }

        if (updates.size() > 0) {
            // Enqueues the updates for the writer and returns the descriptor that later reports
            // whether the writer has processed them.
            return BatchWriterUtils.writeAsBatch(updates, this._writerQueue, this._taskController);
        } else {
            return null;
        }
    }

    /**
     * Only the oldest checkpoint is looked at: with [A processed, B not], the last processed entry
     * becomes A's change and B waits. This thread is the only consumer, so take returns at once
     * after a non-null peek.
     */
    private void updateLastProcessedFromSubmitted(LinkedBlockingQueue<Submitted> submitted) throws InterruptedException {
        if (submitted.size() > 0) {
            Submitted lastCommitted = null;

            if (submitted.peek() != null && submitted.peek()._descriptor.isProcessed()) {
                lastCommitted = submitted.take();
            }

            if (lastCommitted != null) {
                this._trsState.setLastProcessed(lastCommitted._change);
            }
        }
    }

    /**
     * Counts errors as one for a non-member change log error plus the member error count, so one
     * such error and 3 member errors give 4. The first error comes from the non-member error or,
     * failing that, from the first stored member error. Then it publishes failed metrics, aborts
     * the controller, drops queued batches and shuts down the fetchers and the writer.
     */
    private void cleanOnError() {
        int errorCount = 0;
        IResourceError firstError = null;
        if (this._trsState.getChangeLogNonMemberError() != null) {
            firstError = this._trsState.getChangeLogNonMemberError();
            errorCount++;
        }
        final long memberCount = this._trsState.getMemberErrorsCount();
        if (memberCount > 0L) {
            errorCount += memberCount;
        }
        if (firstError == null) {
            try {
                final Map<String, IResourceError> errors = this._trsState.getMemberErrors(0, 1);
                if (errors != null && !errors.isEmpty()) {
                    firstError = errors.values().iterator().next();
                }
            } catch (JSONException e) {
                // A JSONException here is logged, and the metrics are then built without error
                // details.
                _logger.error("", e);
            }
        }
        JSONObject firstErrorJson = null;
        if (firstError != null) {
            firstErrorJson = IndexerExceptionUtil.toJsonObject(firstError, true, 5 * 1024);
        }
        final ChangeLogTaskHealthMetrics metrics = this.getMetricsInternal("failed", System.currentTimeMillis(), errorCount, firstErrorJson == null ? null : firstErrorJson.toString(false));
        // Stored so that getMetrics returns the failed snapshot from now on.
        this._metricsReference.set(metrics);
        this._trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, metrics));

        // The same controller was handed to the TRS reader, every fetcher and the writer.
        if (!_taskController.isAborted()) {
            _taskController.abort();
        }

        // Null when the failure happened before the writer was set up.
        if (this._writerQueue != null)
            this._writerQueue.clear();

        FetchUtils.shutdownFetchers(this._fetcherExecutor);

        BatchWriterUtils.shutdownBatchWriter(this._writerExecutor, this._writerFuture);
    }

    /**
     * Status is warnings when any member was skipped and success otherwise, always with 0 errors;
     * the metrics are stored and published as the final result.
     */
    private ChangeLogTaskHealthMetrics doneProcessing(long endTime) {
        final ChangeLogTaskHealthMetrics metrics = this.getMetricsInternal(this._skippedCount.get() > 0 ? "warnings" : "success", endTime, 0, null);

        /*
         * Invalidate the datasets only if something was committed.
         */
        if (metrics.getCommitted() > 0) {
            // The try surrounds the loop, so a failure on one provider is logged as a warning and
            // the remaining providers are not invalidated.
            try {
                for (IDatasetProvider datasetProvider : _datasetProviders) {
                    datasetProvider.invalidate();
                }
            } catch (DatasetProviderException e) {
                _logger.warn(MessageFormat.format(Messages.getServerString("ChangelogTask.error.finishingChangelogProcessing"), this._trsDescription.getUrl()), e.getCause());
            }
        }

        if (_logger.isDebugEnabled())
            _logger.debug("Finished change log processing for " + this._trsDescription.getUrl() + ". Processed " + metrics.getCommitted() + " resources in " + (metrics.getEndTime() - metrics.getStartTime()) + " ms");

        this._metricsReference.set(metrics);
        this._trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, metrics));
        return metrics;
    }

    /**
     * Representation of an entity that should be processed (on future completion or simply already created update).
     *
     */
    private static class Processable {

        /**
         * Wraps a pending fetch; processSubmitted checks isFuture before isUpdate, and each
         * instance holds exactly one of the two.
         */
        public Processable(final Future<NamedModelUpdate> future) {
            this._future = future;
            this._update = null;
        }

        /**
         * Wraps an update that needs no fetch, such as a delete or a patch whose creator is
         * already present.
         */
        public Processable(final NamedModelUpdate update) {
            this._update = update;
            this._future = null;
        }

        public boolean isFuture() {
            if (this._future != null)
                return true;
            return false;
        }

        public boolean isUpdate() {
            if (this._update != null)
                return true;
            return false;
        }

        public final Future<NamedModelUpdate> _future;
        public final NamedModelUpdate _update;
    }

    /**
     * Change log entry backed by batch descriptor.
     *
     */
    private static class Submitted {

        /**
         * A checkpoint: the last change of a written batch, paired with that batch's descriptor;
         * once the descriptor reports processed, the change becomes the last processed entry.
         */
        public Submitted(final ChangeLogEntry change, final BatchDescriptor descriptor) {
            this._change = change;
            this._descriptor = descriptor;
        }

        public final ChangeLogEntry _change;
        public final BatchDescriptor _descriptor;
    }
}
