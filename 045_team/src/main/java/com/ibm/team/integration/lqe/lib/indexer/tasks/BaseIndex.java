package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.indexer.ISkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState.ErrorType;
import com.ibm.team.integration.lqe.lib.indexer.LatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.SkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableLinkedBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.RetryAdvisorForBaseIndexMembers;
import com.ibm.team.integration.lqe.lib.indexer.error.RetryAdvisorForTRSResource;
import com.ibm.team.integration.lqe.lib.indexer.metrics.BaseIndexHealthMetrics;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchUtils;
import com.ibm.team.integration.lqe.lib.indexer.reader.Fetcher;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.IBaseHandle;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ITRS;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSFactory;
import com.ibm.team.integration.lqe.lib.indexer.util.IndexerExceptionUtil;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchDescriptor;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchWriter;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchWriterUtils;
import com.ibm.team.integration.lqe.lib.indexer.writer.Batcher;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatcherUtils;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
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
 * Convenience class that checks arguments and then creates and executes the tasks that comprise an initial index: the
 * base members of the TRS are fetched and the resulting named graph updates are batched and written to the dataset
 * providers.
 */
public class BaseIndex extends AbstractTask implements Callable<BaseIndexHealthMetrics> {

    /*
     * This class is responsible for fetching the list of base members (artifact URLs).
     * All necessary pages of the base are read and added to the queue.
     */
    private class BaseMemberFetcher implements Callable<Boolean> {
        private final IBaseHandle baseHandle;
        private final IRetryOnErrorAdvisor retryAdvisor;
        private final EndableLinkedBlockingQueue<String> memberQueue;
        private final ITaskController taskController;
        private final AtomicLong totalMembers;
        private final AtomicLong currentPage;

        /**
         * The counters are shared with the enclosing task, so the metrics it reports show page and
         * member progress while this thread runs.
         */
        public BaseMemberFetcher(IBaseHandle baseHandle, IRetryOnErrorAdvisor retryAdvisor, EndableLinkedBlockingQueue<String> memberQueue,
                                 ITaskController taskController, AtomicLong totalMembers, AtomicLong currentPage) {
            this.baseHandle = baseHandle;
            this.retryAdvisor = retryAdvisor;
            this.memberQueue = memberQueue;
            this.taskController = taskController;
            this.totalMembers = totalMembers;
            this.currentPage = currentPage;
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.Callable#call()
         */
        @Override
        public Boolean call() throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException,
                JSONException {

            Set<String> members = null;
            // call() has already consumed the first page through this same handle, so this request
            // returns the second page. A null result means there are no more pages.
            members = baseHandle.getMembers(retryAdvisor);
            // once we have made the first request of the base, we want to update
            // the status record to at least indicate to the user that we are doing the indexing
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics()));

            while (members != null) {
                currentPage.incrementAndGet();
                totalMembers.addAndGet(members.size());

                for (String member : members) {
                    // memberQueue has no capacity bound, so the offer normally succeeds at once.
                    // Looping on a timed offer still checkpoints before every member, so an abort
                    // stops this thread.
                    do {
                        taskController.checkpoint();
                    } while (!memberQueue.offer(member, 1, TimeUnit.SECONDS));
                }

                members = baseHandle.getMembers(retryAdvisor);

                // we also want to update when we've finished reading a page
                // from the base so that a user can see some progress
                _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics()));
            }

            // Mark this queue closed so consumers can blocking poll instead of spinning
            memberQueue.markEnd();
            // The result is stored as basePageFetcherConsumed, so the future's result is read only
            // once.
            return true;
        }
    }

    final static Log _logger = LogFactory.getLog(BaseIndex.class);

    private final HttpClient _httpClient;
    private final IHttpContextFactory _httpContextFactory;
    private final TRSFactory _trsFactory;
    private final ISkipPolicy _skipPolicy;
    private final IRetryOnErrorAdvisor _trsResourceRetryAdvisor;
    private final IRetryOnErrorAdvisor _baseMemberRetryAdvisor;
    /**
     * Set by a fetcher future processor on a member error and only read through
     * throwIfMemberError.
     */
    private final AtomicBoolean _abortNow = new AtomicBoolean(false);

    private Batcher _batcher;
    private BatchWriter _writer;
    private Future<Void> _batcherFuture;
    private Future<Void> _writerFuture;

    private ThreadPoolExecutor _writerExecutor;
    private ThreadPoolExecutor _batcherExecutor;
    private ThreadPoolExecutor _fetcherExecutor;
    private ThreadPoolExecutor _fetcherFutureExecutor;

    private EndableArrayBlockingQueue<Future<NamedModelUpdate>> _fetcherFutureQueue;
    private EndableArrayBlockingQueue<NamedModelUpdate> _batcherQueue;
    private EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;

    /**
     * These sizes are read when call() creates the queues and executors. Setters have effect only
     * if called before call().
     */
    protected AtomicInteger _namedGraphUpdateQueueSize = new AtomicInteger(IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE.getDefaultValue().intValue());
    protected AtomicInteger _batchDescriptorQueueSize = new AtomicInteger(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE.getDefaultValue().intValue());
    protected AtomicInteger _fetcherTaskQueueSize = new AtomicInteger(IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE.getDefaultValue().intValue());
    protected AtomicBoolean _fetcherStrictSyntax = new AtomicBoolean(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX.getDefaultValue().booleanValue());

    private final AtomicLong _startTime = new AtomicLong();
    private final AtomicLong _skippedCount = new AtomicLong();
    private final RunningStat _fetchStat = new RunningStat();
    private final AtomicReference<BaseIndexHealthMetrics> _metricsReference = new AtomicReference<BaseIndexHealthMetrics>();
    private final AtomicLong _currentPage = new AtomicLong(0);
    private final AtomicLong _totalBaseMembers = new AtomicLong(0);
    private final AtomicLong _fetchCount = new AtomicLong(0);

    /**
     * @param trsDescription
     *            The TRS resource to be index. Cannot be {@code null}.
     * @param trsState
     *            The trsState of the TRS. Cannot be {@code null}.
     * @param httpClient
     *            the open connection that can be used to send requests and receive responses. This parameter cannot be
     *            {@code null}.
     * @param httpContextFactory
     *            the factory to create authenticated http contexts to be used for OSLC requests (send through
     *            {@code httpClient}). This parameter cannot be {@code null}.
     * @param trsFactory
     *            the factory used to create the ITRS to be indexed. This parameter cannot be {@code null}.
     * @param errorIdProvider
     *            an object to provide a unique error id for each error recorded in trsState
     */
    public BaseIndex(ITrsDescription trsDescription, ITrsState trsState, Collection<IDatasetProvider> datasetProviders, HttpClient httpClient,
                     IHttpContextFactory httpContextFactory, TRSFactory trsFactory, ITaskController taskController, IErrorIdProvider errorIdProvider) {
        super(trsDescription, trsState, datasetProviders, taskController);

        if (httpClient == null) {
            throw new IllegalArgumentException("Argument httpClient must not be null"); //$NON-NLS-1$
        }
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("Argument httpContextFactory must not be null"); //$NON-NLS-1$
        }

        if (trsFactory == null) {
            throw new IllegalArgumentException("Argument trsFactory must not be null"); //$NON-NLS-1$
        }

        _httpClient = httpClient;
        _httpContextFactory = httpContextFactory;
        _trsFactory = trsFactory;

        _skipPolicy = new SkipPolicy(_trsDescription, errorIdProvider);
        _trsResourceRetryAdvisor = new RetryAdvisorForTRSResource(_trsDescription, errorIdProvider);
        _baseMemberRetryAdvisor = new RetryAdvisorForBaseIndexMembers(_trsDescription, errorIdProvider);
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public BaseIndexHealthMetrics call() throws Exception {
        try {
            _startTime.set(System.currentTimeMillis());

            _logger.info(MessageFormat.format(Messages.getServerString("BaseIndex.status.startInitialIndexing"), _trsDescription.getUrl()));//$NON-NLS-1$
            // set the initial value of the status to show to the user that we started initial indexing.
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics()));

            // A task aborted before start stops here, before the errors of the previous attempt
            // are cleared.
            _taskController.checkpoint();

            // Reset the errors recorded by any previous attempt.
            _trsState.clearAllErrors();

            // Create the TRS to be indexed
            ITRS trs = _trsFactory.create(_trsDescription.getUrl(), _httpContextFactory, _taskController, _trsResourceRetryAdvisor, _fetchCount);

            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics()));

            String cutoffEvent = trs.getBaseResourcesHandle().getCutoffEvent(_trsResourceRetryAdvisor);

            ChangeLogEntry currentEntry = trs.getChangeLogHandle().findChangeLogEntryForCutoffEvent(cutoffEvent, _trsResourceRetryAdvisor, _currentPage);
            // The base must name a cutoff event that exists in the change log. That entry becomes
            // lastProcessed once the base is written.
            if (null == currentEntry) {
                // The cutoff event of the base does not exist in the change log.
                throw new InvalidTRSException(Messages.getServerString("baseindex.changelog.no.cutoffevent")); //$NON-NLS-1$
            }

            IBaseHandle baseHandle = trs.getBaseResourcesHandle();

            // The first page uses the TRS resource retry advisor. Later pages, fetched in
            // BaseMemberFetcher, use the base member advisor.
            Set<String> members = baseHandle.getMembers(_trsResourceRetryAdvisor);

            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics()));

            // An empty single-page base finishes without creating any queue or executor.
            // cleanOnError null-checks them for this reason.
            if (members.isEmpty() && !baseHandle.hasNextPage()) {

                // Empty TRS
                _trsState.setLastProcessed(currentEntry);
                // the empty base has been "processed" set some metrics and log appropriately and return
                // it's OK to mark last processed and we can't indicate any errors
                return doneProcessing(System.currentTimeMillis());
            }

            // How many members we're going to process
            _totalBaseMembers.addAndGet(members.size());

            // Bounded queue between batcher and writer
            _writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>(_batchDescriptorQueueSize.get());
            // The writer writes the queued batches to the dataset providers.
            _writer = new BatchWriter(_writerQueue, _datasetProviders, _taskController);
            // launch the writer with a single thread
            _writerExecutor = ThreadUtil.createThreadPoolExecutor(BatchWriter.class.getSimpleName() + "[" + _trsDescription.getLabel() + "]", 1, false); //$NON-NLS-1$ //$NON-NLS-2$
            _writerFuture = _writerExecutor.submit(_writer);

            // Across all concurrent fetchers the number of updates to be done are tracked.
            // When the number reaches the batch size, the updates are removed from here
            // and queued for the writer.

            _batcherQueue = new EndableArrayBlockingQueue<NamedModelUpdate>(_namedGraphUpdateQueueSize.get());

            // _batchSize is read once here; later changes do not affect this run.
            _batcher = new Batcher(_batcherQueue, _writerQueue, _batchSize.get(), _taskController);

            _batcherExecutor = ThreadUtil.createThreadPoolExecutor(Batcher.class.getSimpleName() + "[" + _trsDescription.getLabel() + "]", 1, false); //$NON-NLS-1$ //$NON-NLS-2$
            _batcherFuture = _batcherExecutor.submit(_batcher);

            int fetcherCount = _trsDescription.getMaxThreadsBase();
            // in case config value is <= 0, use 1 thread.
            if (fetcherCount <= 0) {
                // Zero or negative configured counts fall back to one thread.
                fetcherCount = 1;
            }

            // Up to fetcherCount fetcher threads, processing the fetcher queue items, and
            // forwarding the results to the batcher.
            _fetcherExecutor = ThreadUtil.createThreadPoolExecutor(Fetcher.class.getSimpleName() + "[" + _trsDescription.getLabel() + "]", //$NON-NLS-1$ //$NON-NLS-2$
                    fetcherCount, _useDynamicFetcherThreadCount.get(), new ArrayBlockingQueue<Runnable>(_fetcherTaskQueueSize.get()));
            // Once _fetcherTaskQueueSize tasks are waiting, submit() runs the fetch on the calling
            // thread. This slows the member loop instead of rejecting work.
            _fetcherExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

            // The queue shared between this (only) producer and the fetcher threads.
            _fetcherFutureQueue = new EndableArrayBlockingQueue<Future<NamedModelUpdate>>(_fetcherTaskQueueSize.get());

            // Thread pool for processing the Future queue of the members being fetched.
            _fetcherFutureExecutor = ThreadUtil.createThreadPoolExecutor(FetcherFutureProcessor.class.getSimpleName() + "[" + _trsDescription.getLabel() //$NON-NLS-1$
                    + "]", fetcherCount, false); //$NON-NLS-1$
            _fetcherFutureExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

            List<Future<?>> fetcherFutureProcessors = new ArrayList<Future<?>>(fetcherCount);
            for (int i = 0; i < fetcherCount; i++) {
                // One processor per fetcher thread. Each one takes futures from
                // _fetcherFutureQueue and passes results to _batcherQueue. A member error sets
                // _abortNow, which the main loop turns into a MemberException.
                fetcherFutureProcessors.add(_fetcherFutureExecutor.submit(new FetcherFutureProcessor(_fetcherFutureQueue, _batcherQueue, _taskController,
                        _trsState, _skipPolicy, _skippedCount, _abortNow)));
            }

            // Using a queue to traverse given members set and then later page-wise base fetching result of a
            // base (paged or not) can be traversed same way. A new base page is requested (blocking) only when
            // the current page is fully traversed.
            EndableLinkedBlockingQueue<String> memberQueue = new EndableLinkedBlockingQueue<String>();
            // The first page is seeded here from this thread. The unbounded queue means addAll
            // does not block, and later pages are appended by BaseMemberFetcher.
            memberQueue.addAll(members);

            // The remaining pages of the base are fetched in an independent thread.
            ThreadPoolExecutor basePageFetcherTpe = ThreadUtil.createThreadPoolExecutor("Base member fetcher [" + _trsDescription.getLabel() + "]", 1, false, //$NON-NLS-1$ //$NON-NLS-2$
                    new ArrayBlockingQueue<Runnable>(1));
            Future<Boolean> basePageFetcherFuture = basePageFetcherTpe.submit(new BaseMemberFetcher(baseHandle, _baseMemberRetryAdvisor, memberQueue,
                    _taskController, _totalBaseMembers, _currentPage));
            boolean basePageFetcherConsumed = false;

            // fetch, process, and transform the members from the tracker server...
            int updateStatusPeriod = _batchSize.get() * (_batchesBetweenStatusWrites.get() + 1);
            // Count of submitted members, used to decide when to update the status
            long count = 0;

            // The loop only ends by the return below or by a throw. Each pass either drains one
            // member or, once the member queue is ended and empty, runs the shutdown sequence.
            while (true) {

                // Main goal is to drain list members blocking queue until producer indicates that it is closed.
                // A null response from blocking poll doesn't mean anything except that a timeout has occurred.
                if (memberQueue.isEmpty() && memberQueue.isEnded()) {
                    // Do not expect timeout and we have to deal with possible page fetch exceptions
                    if (!basePageFetcherConsumed) {
                        try {
                            // The page fetcher calls markEnd just before returning, so this get()
                            // waits at most briefly. The ExecutionException is unwrapped so
                            // FetchException, InvalidTRSException and the like reach their own
                            // handlers below.
                            basePageFetcherConsumed = basePageFetcherFuture.get();
                        } catch (ExecutionException e) {
                            // Extract the real exception
                            throw e.getCause();
                        }
                    }
                    // This thread is the only producer of fetcher futures, and the page fetcher
                    // has finished by now, so no future can be offered after the queue is ended.
                    _fetcherFutureQueue.markEnd();

                    // Wait till all submitted tasks are done. Reason for polling with isDone is to check if a member error occurred.
                    for (Future<?> f : fetcherFutureProcessors) {
                        while (!f.isDone()) {
                            throwIfMemberError();
                            checkAlive(_batcherFuture);
                            checkAlive(_writerFuture);
                            waitForCompletion();
                        }
                    }

                    throwIfMemberError();
                    checkAlive(_batcherFuture);
                    checkAlive(_writerFuture);

                    _batcherQueue.markEnd();
                    // While the batcher drains, the writer is checked too. If the writer died, the
                    // batcher could wait forever on a full writer queue.
                    while (!_batcherFuture.isDone()) {
                        checkAlive(_writerFuture);
                        waitForCompletion();
                    }

                    _writerQueue.markEnd();
                    while (!_writerFuture.isDone()) {
                        waitForCompletion();
                    }
                    // Any exceptions? (this would cause the check at the end to abort)
                    _writerFuture.get();

                    // Shutdown all thread pools.
                    ThreadUtil.shutdownExecutor(basePageFetcherTpe, 2, 300, "Base Page Fetcher"); //$NON-NLS-1$
                    FetchUtils.shutdownFetchers(_fetcherExecutor);
                    shutdownFetcherFutureProcessors(_fetcherFutureExecutor);
                    BatcherUtils.shutdownBatcher(_batcherExecutor, _batcherFuture);
                    BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);

                    // if any error occurred and aborted the indexing, it means even though some fetch may `succeed`
                    // in terms of getting data from fetching url, it did not get written to dataset.
                    // so the abort shall occur at the last moment before cleaning up task
                    throwIfMemberError();

                    // After all the updates to the dataset provider are done, then the trs state can be marked
                    // as having processed this event and the error fields reset.
                    _trsState.setLastProcessed(currentEntry);
                    _trsState.clearAllErrors(ErrorType.MEMBER_ERROR, ErrorType.NONMEMBER_BASE, ErrorType.NONMEMBER_CHANGELOG, ErrorType.NONMEMBER_DELETION);

                    // the base has been indexed.
                    // log status, update the TRS state, and record the metrics
                    return doneProcessing(System.currentTimeMillis());
                }

                _taskController.checkpoint();
                // We poll frequently since any member errors can only
                // be checked here (to allow exit if any of the fetched pages failed).
                throwIfMemberError();

                // Check if already fetching the base page dies with an exception.
                if (!basePageFetcherConsumed && basePageFetcherFuture.isDone()) {
                    // If the page fetcher throws, it never calls markEnd. This check is then the
                    // only way the failure surfaces, instead of the loop polling an empty queue
                    // forever.
                    try {
                        basePageFetcherConsumed = basePageFetcherFuture.get();
                    } catch (ExecutionException e) {
                        // Extract the real exception
                        throw e.getCause();
                    }
                }

                // The timed poll makes checkpoint() and the member error check run at least once
                // per second, even when no member arrives.
                String member = memberQueue.poll(1, TimeUnit.SECONDS);
                if (null == member) {
                    continue;
                }

                Fetcher fetcher = new Fetcher(member, _httpClient, _httpContextFactory, _trsDescription.getUrl(), _trsDescription.getType(),
                        _trsDescription.getTitle(), _taskController, _baseMemberRetryAdvisor, _fetchStat, _fetcherStrictSyntax.get());
                // When the fetcher task queue is full, the task runs on this thread (CallerRunsPolicy).
                Future<NamedModelUpdate> fetcherFuture = _fetcherExecutor.submit(fetcher);
                // The fetcher future queue is bounded, so this applies back-pressure. Looping on a
                // timed offer lets checkpoint() end the wait once the task is aborted.
                do {
                    _taskController.checkpoint();
                } while (!_fetcherFutureQueue.offer(fetcherFuture, 1, TimeUnit.SECONDS));

                // If the batcher or writer fail, then stop processing the members
                checkAlive(_batcherFuture);
                checkAlive(_writerFuture);

                if (0 == ++count % updateStatusPeriod) {

                    // After performing updateStatusPeriod updates, update the status of the TRS being indexed
                    // with whatever metrics we have at the moment.
                    _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics()));

                }

            }

        } catch (MemberException e) {
            // No error is recorded here. cleanOnError reads the member errors already held in
            // _trsState to build the failed metrics.
            _logger.error(MessageFormat.format(Messages.getServerString("BaseIndex.error.memberResource"), _trsDescription.getUrl()));//$NON-NLS-1$
            cleanOnError();
            throw e;
        } catch (TaskAbortedException e) {
            _logger.error(MessageFormat.format(Messages.getServerString("BaseIndex.abort.initialIndexing"), _trsDescription.getUrl()), e);//$NON-NLS-1$
            _trsState.recordError(ErrorType.NONMEMBER_BASE, e, null, null);
            cleanOnError();
            throw e;
        } catch (FetchException e) {
            _logger.error(MessageFormat.format(Messages.getServerString("BaseIndex.error.fatal"), _trsDescription.getUrl()));//$NON-NLS-1$
            _trsState.recordError(ErrorType.NONMEMBER_BASE, e.getCause(), e.getUrl(), e.getAfterRetries());
            cleanOnError();
            throw e;
        } catch (InvalidTRSException e) {
            _logger.error(MessageFormat.format(Messages.getServerString("baseindex.invalid.trs"), _trsDescription.getUrl()), e);//$NON-NLS-1$
            _trsState.recordError(ErrorType.NONMEMBER_BASE, e, null, null);
            cleanOnError();
            throw e;
        } catch (Exception e) {

            List<String> error = ExceptionUtil.errorChain(e);

            // Matching is by class name anywhere in the cause chain. Any IOException, not only one
            // caused by a full disk, is reported as an OutOfDiskSpaceException.
            String[] expected = { "com.ibm.team.jis.lqe.dataset.DatasetProviderException", "java.io.IOException" }; //$NON-NLS-1$ //$NON-NLS-2$
            if (CollectionUtils.intersection(error, Arrays.asList(expected)).size() > 0) {
                //
                // Probably means that out of disk space or disk otherwise not writable. In case of an unexpected IO error
                // we fail the indexing and rely on the user to take corrective action.
                //
                String message = Messages.getServerString("baseindex.outofdiskspace"); //$NON-NLS-1$
                _logger.error(MessageFormat.format(message + ": {0}", _trsDescription.getUrl()), e); //$NON-NLS-1$
                OutOfDiskSpaceException exception = new OutOfDiskSpaceException(message, e);
                _trsState.recordError(ErrorType.NONMEMBER_BASE, exception, null, null);
                cleanOnError();
                throw exception;

            } else {
                _logger.error(MessageFormat.format(Messages.getServerString("BaseIndex.error.fatal"), _trsDescription.getUrl()), e);//$NON-NLS-1$
                _trsState.recordError(ErrorType.NONMEMBER_BASE, e, null, null);
                cleanOnError();
                throw e;
            }
        } catch (Throwable th) {
            _logger.error(MessageFormat.format(Messages.getServerString("BaseIndex.error.fatal"), _trsDescription.getUrl()), th);//$NON-NLS-1$
            _trsState.recordError(ErrorType.NONMEMBER_BASE, th, null, null);
            cleanOnError();
            // call() declares only Exception, so Errors and other non-Exception throwables,
            // including causes unwrapped from the page fetcher, are wrapped here.
            throw new Exception(th);
        }

    }

    /**
     * Returns the final metrics once doneProcessing or cleanOnError has stored them. Until then it
     * returns an "INPROGRESS" snapshot with end time 0 and no errors.
     */
    public BaseIndexHealthMetrics getMetrics() throws JSONException {
        if (_metricsReference.get() != null) {
            return _metricsReference.get();
        }

        return getMetricsInternal("INPROGRESS", //$NON-NLS-1$
                0, 0, null);
    }

    public void setNamedGraphUpdateQueueSize(int queueSize) {
        this._namedGraphUpdateQueueSize.set(queueSize);
    }

    public void setBatchDescriptorQueueSize(int queueSize) {
        this._batchDescriptorQueueSize.set(queueSize);
    }

    public void setFetcherTaskQueueSize(int queueSize) {
        this._fetcherTaskQueueSize.set(queueSize);
    }

    public void setFetcherStrictSyntax(boolean strictSyntax) {
        this._fetcherStrictSyntax.set(strictSyntax);
    }

    /**
     * The committed count is 0 until the writer exists, so this works before the pipeline is
     * built.
     */
    private BaseIndexHealthMetrics getMetricsInternal(String status, long endTime, int errorCount, String errorInfo) {

        BaseIndexHealthMetrics metrics = new BaseIndexHealthMetrics(status, _startTime.get(), endTime, _fetchStat.getSampleSize(), (long) _fetchStat.getMin(),
                (long) _fetchStat.getMean(), (long) _fetchStat.getMax(), (long) _fetchStat.getStandardDeviation(), _skippedCount.get(), errorCount,
                _writer == null ? 0 : _writer.getProcessedModelCount(), errorInfo, _currentPage.get(), _totalBaseMembers.get(), _fetchCount.get());

        return metrics;
    }

    // Throws if a fetcher future processor has flagged a member error
    private void throwIfMemberError() throws MemberException {

        // Once set, the flag is never cleared, so every later check throws as well.
        if (_abortNow.get()) {
            throw new MemberException();
        }

    }

    /**
     * Abort comes first, so threads blocked in checkpoint loops or timed offers exit. Clearing the
     * queues then frees any producer waiting for space.
     */
    private void cleanOnError() {
        // Before updating the status, we have to call abort on the task. This is
        // needed to force the batcher and writer threads to end and exit.
        // Note that an abort may have already occurred (in case a nonMember error
        // needs to be recorded before member errors can be fetched below)
        if (!_taskController.isAborted()) {
            _taskController.abort();
        }
        // Discard all items from the queues.
        if (_fetcherFutureQueue != null) {
            _fetcherFutureQueue.clear();
        }
        if (_batcherQueue != null) {
            _batcherQueue.clear();
        }
        if (_writerQueue != null) {
            _writerQueue.clear();
        }

        //
        // Since all threads have been signaled to stop and this could take a while depending on size of various queues
        // lets save all the info except lastProcessed
        //
        int errorCount = 0;
        IResourceError firstError = null;

        // The error count is one for a base non-member error plus the member error count. For
        // example, one non-member error and 3 member errors give 4.
        if (null != _trsState.getBaseNonMemberError()) {
            firstError = _trsState.getBaseNonMemberError();
            errorCount++;
        }
        long memberCount = _trsState.getMemberErrorsCount();
        if (memberCount > 0) { // if we have member error, add the count as well
            errorCount += memberCount;
        }
        // The non-member error is preferred as the first error. Only if there is none is a single
        // member error read.
        if (null == firstError) {
            try {
                Map<String, IResourceError> errors = _trsState.getMemberErrors(0, 1);
                if (null != errors && !errors.isEmpty()) {
                    firstError = errors.values().iterator().next();
                }
            } catch (JSONException e) {
                _logger.error("", e); //$NON-NLS-1$
            }
        }
        JSONObject firstErrorJson = null;
        if (null != firstError) {
            firstErrorJson = IndexerExceptionUtil.toJsonObject(firstError, true, 5 * 1024);
        }

        BaseIndexHealthMetrics metrics = getMetricsInternal(
                "failed", System.currentTimeMillis(), errorCount, firstErrorJson == null ? null : firstErrorJson.toString(false)); //$NON-NLS-1$

        // Once set, getMetrics returns these failed metrics instead of an in-progress snapshot.
        _metricsReference.set(metrics);
        // It's only at this point that we can update the status record to note the latest metrics.
        _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, metrics));

        FetchUtils.shutdownFetchers(_fetcherExecutor);
        shutdownFetcherFutureProcessors(_fetcherFutureExecutor);
        BatcherUtils.shutdownBatcher(_batcherExecutor, _batcherFuture);
        BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
    }

    /**
     * Status rules: skipped members with continueWithUpdate off give "failed", skipped members
     * with it on give "warnings", and no skips gives "success". The error count is always 0 here.
     */
    private BaseIndexHealthMetrics doneProcessing(long endTime) {
        // Determine the final status: skipped members fail the indexing unless the
        // TRS is configured to continue with updates, in which case they are warnings.
        String status = null;
        if (_skippedCount.get() > 0 && !_trsDescription.continueWithUpdate()) {
            status = "failed"; //$NON-NLS-1$
        } else {
            status = (_skippedCount.get() > 0) ? "warnings" : "success"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        BaseIndexHealthMetrics metrics = getMetricsInternal(status, endTime, 0, null);
        // tell the garbage collector to try and reclaim some memory
        if (metrics.getCommitted() > 0) {
            System.gc();
        }

        if (_logger.isInfoEnabled()) {
            _logger.info(MessageFormat.format(Messages.getServerString("BaseIndex.status.finishInitialIndexing"), _trsDescription.getUrl(), //$NON-NLS-1$
                    metrics.getCommitted(), (metrics.getEndTime() - metrics.getStartTime())));
        }
        // Stored before the status record is written, so getMetrics already returns the final
        // result.
        _metricsReference.set(metrics);
        _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.INITIAL_INDEX, metrics));
        return metrics;
    }

    // Shuts down the thread pool processing the fetcher futures, if it was created.
    private static void shutdownFetcherFutureProcessors(ThreadPoolExecutor fetcherFutureExecutor) {

        // The executor is null when the run ended before the pipeline was built. An interrupt is
        // logged and not rethrown, so the caller's remaining shutdown calls still run.
        if (fetcherFutureExecutor != null) {
            try {
                ThreadUtil.shutdownExecutor(fetcherFutureExecutor, 2, 300, "Fetcher Future Executor"); //$NON-NLS-1$
            } catch (InterruptedException e) {
                _logger.error(Messages.getServerString("BaseIndex.error.fetcher.interrupted"), e); //$NON-NLS-1$
            }
        }
    }

}
