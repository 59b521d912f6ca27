package com.ibm.team.jis.lqe.espresso.tasks;

import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.espresso.error.ErrorReporterBaseIndexMember;
import com.ibm.team.jis.lqe.espresso.error.ErrorReporterBaseIndexNonMember;
import com.ibm.team.jis.lqe.espresso.error.IErrorReporter;
import com.ibm.team.jis.lqe.espresso.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.error.RetryAdvisorForBaseIndexMembers;
import com.ibm.team.jis.lqe.espresso.error.RetryAdvisorForTRSResource;
import com.ibm.team.jis.lqe.espresso.metrics.BaseIndexMetrics;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.espresso.reader.FetchUtils;
import com.ibm.team.jis.lqe.espresso.reader.Fetcher;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;
import com.ibm.team.jis.lqe.espresso.trsparser.IBaseHandle;
import com.ibm.team.jis.lqe.espresso.trsparser.ITRS;
import com.ibm.team.jis.lqe.espresso.trsparser.InvalidTRSException;
import com.ibm.team.jis.lqe.espresso.trsparser.TRSFactory;
import com.ibm.team.jis.lqe.espresso.writer.BatchDescriptor;
import com.ibm.team.jis.lqe.espresso.writer.BatchWriter;
import com.ibm.team.jis.lqe.espresso.writer.BatchWriterUtils;
import com.ibm.team.jis.lqe.espresso.writer.Batcher;
import com.ibm.team.jis.lqe.espresso.writer.BatcherUtils;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.ExceptionUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.RunningStat;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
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
 * <p>
 * A task for doing the Initial Indexing of a TRS feed.
 * </p>
 */
public class BaseIndex extends AbstractTask implements Callable<BaseIndexMetrics> {

    /*
     * Our logger...
     */
    private static final Log _logger = LogFactory.getLog(BaseIndex.class);

    /*
     * The http client object to use for making requests. This object is thread-safe
     * and can be setup for authentication.
     */
    private final HttpClient _httpClient;

    /*
     * The http context factory object to use for its processing
     */
    private final IHttpContextFactory _httpContextFactory;

    /*
     * If a failure occurs during the processing of a Member resource ( fetch failed, transaction failed,
     * etc. ) we will set this flag so that our main processing loop can exit...
     */
    private final AtomicBoolean _abortNow = new AtomicBoolean(false);

    /*
     * The thing that deals with member processing errors...
     */
    private final IErrorReporter _memberErrorReporter;

    /*
     * The thing that deals with non member processing errors...
     */
    private final IErrorReporter _nonMemberErrorReporter;

    /*
     * The retry advisor for TRS requests
     */
    private final IRetryOnErrorAdvisor _trsResourceRetryAdvisor;

    /*
     * The retry advisor for base member requests
     */
    private final IRetryOnErrorAdvisor _baseMemberRetryAdvisor;

    /*
     * The batcher that driving our processing. It will create transactions
     * of size <code>_batchSize</code>.
     */
    private Batcher _batcher;

    /*
     * The object for writing transactions to our dataset provider.
     */
    private BatchWriter _writer;

    /*
     * The future for the batcher task
     */
    private Future<Void> _batcherFuture;

    /*
     * The future for the writer task
     */
    private Future<Void> _writerFuture;

    /*
     * The executor for writer runnables and callables
     */
    private ThreadPoolExecutor _writerExecutor;

    /*
     * The executor for batcher runnables and callables
     */
    private ThreadPoolExecutor _batcherExecutor;

    /*
     * The executor for fetcher runnables and callables
     */
    private ThreadPoolExecutor _fetcherExecutor;

    /*
     * The queue of models ( named graph updates ) to be used
     * to communicate between the fetchers and the batcher...
     */
    private EndableArrayBlockingQueue<NamedModelUpdate> _batcherQueue;

    /*
     * The queue of batch descriptors to be used to communicate between
     * the batcher and the writer...
     */
    private EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;

    /**
     * The queue size for queue of model (named graph) updates submitted to the fetchers as a result of the HTTP GETs
     * against base membership resources. These models a submitted to the batcher...
     */
    protected AtomicInteger _namedGraphUpdateQueueSize;

    /**
     * The queue size for the batches submitted to the batch writer
     */
    protected AtomicInteger _batchDescriptorQueueSize;

    /**
     * The queue size for the fetch task tasks that get executed against the base resource membership items on pages of TRS...
     */
    protected AtomicInteger _fetcherTaskQueueSize;

    /**
     * If the fetcher should enforce strict syntax processing of the TRS data...
     */
    protected AtomicBoolean _fetcherStrictSyntax;

    /*
     * The start time of our task...
     */
    private AtomicLong _startTime;

    /*
     * Setup our starting values for our metrics...
     */
    private AtomicLong _skippedCount = new AtomicLong();
    /**
     * One statistic is shared by all fetcher threads. It feeds the fetch timing and sample size in
     * the metrics.
     */
    private final RunningStat _fetchStat = new RunningStat();
    /**
     * This stays null until the run ends with success or failure.
     */
    private AtomicReference<BaseIndexMetrics> _metricsReference = new AtomicReference<BaseIndexMetrics>();

    /**
     * The current page of TRS being processed...
     */
    private AtomicLong _currentPage = new AtomicLong(0L);

    /*
     * A collection of futures for all the document downloading runnable
     */
    private Set<Future<NamedModelUpdate>> _fetcherFutures;

    /**
     * A task that indexes a TRS feed. Handles the basic processing work for this TRS:
     * -# Fetches and parses the TRS feed
     * -# Issues fetches for the resources listed in the TRS feed
     * -# Batch up and write the named model updates from the fetches to the dataset provider
     * -# stores the metrics for the successful completion...
     * 
     * @param trsDescription - a description for this TRS feed
     * @param trsState - The state for this TRS feed.
     * @param datasetProvider - a dataset provider
     * @param httpClient - a thread-safe http client
     * @param httpContextFactory - http context factory for its processing
     * @param taskController - controller for the task
     */
    public BaseIndex(ITRSDescription trsDescription, ITRSState trsState, IDatasetProvider datasetProvider, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController) {
        super(trsDescription, trsState, datasetProvider, taskController);

        /*
         * Set some defaults values...
         */
        _namedGraphUpdateQueueSize = new AtomicInteger(500);
        _batchDescriptorQueueSize = new AtomicInteger(25);
        _fetcherTaskQueueSize = new AtomicInteger(100);
        _fetcherStrictSyntax = new AtomicBoolean(false);
        _startTime = new AtomicLong(0L);

        if (httpClient == null) {
            throw new IllegalArgumentException("Argument httpClient must not be null");
        }
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("Argument httpContextFactory must not be null");
        }

        this._httpClient = httpClient;
        this._httpContextFactory = httpContextFactory;

        /*
         * Create the thing that deals with member processing errors. One of its main responsibilities
         * is that when recording an error it will set the <code>_abortNow</code> flag to true and
         * that will cause the main thread to terminate waiting for fetches downloads to be completed.
         */
        _memberErrorReporter = new ErrorReporterBaseIndexMember(this._trsDescriptor, this._trsStatus, this._abortNow, this._skippedCount);
        // The non-member reporter writes only to the status. Unlike the member reporter, it has no
        // abort flag or skipped counter.
        _nonMemberErrorReporter = new ErrorReporterBaseIndexNonMember(this._trsStatus);
        _trsResourceRetryAdvisor = new RetryAdvisorForTRSResource(this._trsDescriptor);
        _baseMemberRetryAdvisor = new RetryAdvisorForBaseIndexMembers(this._trsDescriptor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.concurrent.Callable#call()
     * 
     * The main thread driving our processing
     */
    @Override
    public BaseIndexMetrics call() throws Exception {

        // Every catch below cleans up and then rethrows, so call() never returns normally after a
        // failure. The specific exception types are caught before the generic Exception. A
        // MemberException is not passed to the non-member reporter, because the member reporter
        // already recorded that error.
        try {

            /*
             * Get the start time and log the start of our task...
             */
            _startTime.set(System.currentTimeMillis());
            // The start time is set first, so metrics built on any later failure carry a real
            // start time.
            _logger.info(MessageFormat.format("Starting Initial Indexing for {0}", _trsDescriptor.getUrl()));

            /*
             * Did someone want us to stop...
             */
            _taskController.checkpoint();

            /*
             * Ok, lets clear all errors at the start of the task...
             */
            _trsStatus.clearAllErrors();

            /*
             * Make sure we clear the indexing error at start...
             */
            _trsStatus.setIndexingError(null);

            /*
             * Create the main TRS object.
             */
            ITRS trs = TRSFactory.create(this._trsDescriptor.getUrl(), this._httpClient, this._httpContextFactory, this._taskController, this._trsResourceRetryAdvisor);

            /*
             * Get the cutoff event and consume the first page of change log
             */
            String cutoffEvent = trs.getBaseResourcesHandle().getCutoffEvent(this._trsResourceRetryAdvisor);

            /*
             * Set the start page to get the cutoff event entry...
             */
            ChangeLogEntry changeLogEntryForCutoffevent = trs.getChangeLogHandle().findChangeLogEntryForCutoffEvent(cutoffEvent, this._trsResourceRetryAdvisor, this._currentPage);
            // Without a change log entry for the cutoff event, lastProcessed cannot be set. The
            // run fails through the InvalidTRSException handler.
            if (changeLogEntryForCutoffevent == null) {
                throw new InvalidTRSException(Messages.getServerString("baseindex.changelog.no.cutoffevent"));
            }

            /*
             * Get the base handle and process the collection, keep doing this 
             * until we have no more pages. The members resource keeps track of
             * the page...
             */
            IBaseHandle baseHandle = trs.getBaseResourcesHandle();
            // Each call returns the next page of members, and null means there are no more pages.
            // On an empty first page, no later page is requested and no thread pool is created.
            Set<String> members = baseHandle.getMembers(this._trsResourceRetryAdvisor);

            /*
             * Ok, did we get any members?
             */
            if (members.isEmpty()) {
                /*
                 * Set the cutoff event and return...
                 */
                this._trsStatus.setLastProcessed(changeLogEntryForCutoffevent);
                // The cutoff entry is stored even though nothing was indexed. _writer is still
                // null here, so the committed count reports 0.
                return doneProcessing(System.currentTimeMillis());
            }

            /*
             * Create the batch writer and start it running...
             */
            this._writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>(this._batchDescriptorQueueSize.get());
            // The writer queue and writer are built before the batcher, because the batcher is
            // constructed with the writer queue as its output.
            this._writer = new BatchWriter(this._writerQueue, this._datasetProvider, this._taskController);
            // The writer and the batcher each get a single thread. Only the fetcher pool uses
            // more.
            this._writerExecutor = ThreadUtil.createThreadPoolExecutor(BatchWriter.class.getSimpleName() + "[" + this._trsDescriptor.getLabel() + "]", 1, false);
            this._writerFuture = this._writerExecutor.submit(this._writer);

            /*
             * Create the Batcher and start it running...
             */
            this._batcherQueue = new EndableArrayBlockingQueue<NamedModelUpdate>(this._namedGraphUpdateQueueSize.get());
            // The batch size is read once here. A later setBatchSize call does not reach this
            // Batcher.
            this._batcher = new Batcher(this._batcherQueue, this._writerQueue, this._batchSize.get(), this._taskController);
            this._batcherExecutor = ThreadUtil.createThreadPoolExecutor(Batcher.class.getSimpleName() + "[" + this._trsDescriptor.getLabel() + "]", 1, false);
            this._batcherFuture = this._batcherExecutor.submit(this._batcher);

            /*
             * Create the pool of threads that will be used to issue fetches to the TRS service...
             */
            int fetcherCount = _trsDescriptor.getMaxThreadsBase();
            // A non-positive configured thread count falls back to one fetcher thread.
            if (fetcherCount <= 0) {
                fetcherCount = 1;
            }
            // The fetcher task queue is bounded. With CallerRunsPolicy, a full queue makes this
            // submitting thread run the fetcher itself instead of rejecting it. That throttles how
            // fast members are read from the TRS pages.
            this._fetcherExecutor = ThreadUtil.createThreadPoolExecutor(Fetcher.class.getSimpleName() + "[" + this._trsDescriptor.getLabel() + "]", fetcherCount, this._useDynamicFetcherThreadCount.get(), new ArrayBlockingQueue<Runnable>(this._fetcherTaskQueueSize.get()));
            this._fetcherExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

            /*
             * A collection of futures for all the document downloading runnable
             */
            this._fetcherFutures = new HashSet<Future<NamedModelUpdate>>();

            /*
             * Start processing the base handle membership information...
             */
            while (members != null) {

                /*
                 * Add some synchronization checks...
                 */
                for (String member : members) {

                    /*
                     * Did someone want us to stop...
                     */
                    this._taskController.checkpoint();

                    /*
                     * Check if any errors happened and if so propagate right away ...
                     */
                    throwIfMemberError();

                    /*
                     * Create the fetcher task, which will request the member resource, and convert it to a named model update...
                     */
                    Fetcher fetcher = new Fetcher(member, this._batcherQueue, this._httpClient, this._httpContextFactory, this._trsDescriptor.getUrl(), this._trsStatus, this._taskController, this._memberErrorReporter, this._baseMemberRetryAdvisor, this._fetchStat, this._fetcherStrictSyntax.get());

                    /*
                     * Submit the fetcher task to our fetcher executor..
                     */
                    this._fetcherFutures.add(this._fetcherExecutor.submit(fetcher));

                    /*
                     * Check for exceptions...
                     */
                    checkAlive(this._batcherFuture);
                    // Both pipeline futures are checked after every submission, so a batcher or
                    // writer failure stops the submission loop at the next member.
                    checkAlive(this._writerFuture);
                }

                /*
                 * The members handle processing advances pages so keep track of that. The interface dictates that
                 * when it returns a null value for members that means there are no more pages.
                 */
                this._currentPage.incrementAndGet();

                /*
                 * Try and access the next page if it exists...
                 */
                members = baseHandle.getMembers(this._trsResourceRetryAdvisor);
            }

            /*
             * We have no more member entries to fetch. Iterate over all of our
             * fetcher tasks and wait for them to be done. They are adding named
             * graph updates to the queue and the batcher is running and taking 
             * entries off the queue and batching them up. The batcher will
             * submit the batches to the batch writer which writes them to our Dataset
             * provider.
             */
            for (Future<NamedModelUpdate> fetcherFuture : this._fetcherFutures) {
                // Fetcher futures are only polled, never read with get(). A fetcher failure
                // reaches this thread through the _abortNow flag that the member error reporter
                // sets. All futures must finish, so the iteration order of the set does not
                // matter. Each pass sleeps 100 ms and checks for an abort.
                while (!fetcherFuture.isDone()) {

                    /*
                     * Check if any errors happened and if so propagate right away
                     * because at this point, some threads may not be done and may
                     * still be running.
                     */
                    throwIfMemberError();

                    /*
                     * Check for exceptions and bomb out if either of them has errored
                     * out
                     */
                    checkAlive(this._batcherFuture);
                    checkAlive(this._writerFuture);

                    /*
                     * Wait for completion
                     */
                    waitForCompletion();
                }
            }

            /*
             * Check if any errors happened and if so propagate right away
             * because at this point all of our Fetchers should be done.
             */
            throwIfMemberError();

            /*
             * Check for exceptions and bomb out if either of them has errored
             * out
             */
            checkAlive(this._batcherFuture);
            // These are the last checks before the batcher queue end is marked below. The end is
            // marked only after every fetcher future is done, and the writer queue end only after
            // the batcher finished. Each stage therefore sees its end only once its producer has
            // stopped.
            checkAlive(this._writerFuture);

            /*
             * Mark the end in the named graph update queue at this point the 
             * batcher and writer will handle the processing of any remaining
             * portion of the current batch, they know they are the end of the
             * processing.
             */
            this._batcherQueue.markEnd();

            /*
             * Check to see if the batcher is done, if not wait for it to finish.
             */
            while (!_batcherFuture.isDone()) {

                /*
                 * Check for exceptions and bomb out if either of them has errored
                 * out
                 */
                checkAlive(this._writerFuture);

                /*
                 * Wait for completion
                 */
                waitForCompletion();
            }

            /*
             * Mark the end on the writer queue... so it knows to handle the remaining
             * batches still in its queue.
             */
            this._writerQueue.markEnd();

            /*
             * Monitor this task as well...
             */
            while (!this._writerFuture.isDone()) {

                /*
                 * For the writer task, we only wait for it to end here; any error
                 * is surfaced by the get() call below.
                 */
                waitForCompletion();
            }

            /*
             * Retrieve the result of the writer. If the future has ended with an
             * exception, this call will cause that exception to propagate.
             */
            this._writerFuture.get();

            /*
             * Shutdown all of our executors...
             */
            FetchUtils.shutdownFetchers(this._fetcherExecutor);
            // Executors are shut down before the final member-error check. The cutoff event is
            // stored only after that check, so lastProcessed advances only on a run with no member
            // abort.
            BatcherUtils.shutdownBatcher(this._batcherExecutor, this._batcherFuture);
            BatchWriterUtils.shutdownBatchWriter(this._writerExecutor, this._writerFuture);

            /*
             * Ok, one final check to see if anything bad happened...
             */
            throwIfMemberError();

            /*
             * Since things have gone well, lets advance the cutoff event for our status...
             */
            this._trsStatus.setLastProcessed(changeLogEntryForCutoffevent);

            /*
             * Clear any errors that we may have had in a prior run...
             */
            this._trsStatus.clearMemberErrors();
            // Earlier non-member and delete errors are cleared only after a fully successful run.
            this._trsStatus.setBaseNonMemberError(null);
            this._trsStatus.setChangeLogNonMemberError(null);
            this._trsStatus.setDeleteProcessingError(null);

            /*
             * All done with member processing indicate done!
             */
            return doneProcessing(System.currentTimeMillis());

        } catch (MemberException me) {

            /*
             * Normally if a Member error is the cause for the processing to bomb out, the first error
             * within that collection is the one that caused the based index to terminate. At this point
             * in that case, we just log the fact that the Base Index failed.
             */
            _logger.error(MessageFormat.format("Base indexing encountered a blocking error with a member resource. Aborting initial indexing for: "
            		+ " {0}", this._trsDescriptor.getUrl()));

            /*
             * Clean up the Index run
             */
            cleanOnError();

            /*
             * Rethrow the exception...
             */
            throw me;

        } catch (TaskAbortedException tae) {

            /*
             * Someone decided to abort; log and record that, clean up, then rethrow...
             */
            _logger.error(MessageFormat.format("Abort requested. Aborting initial indexing for:  {0}", _trsDescriptor.getUrl()), tae);
            // An abort is recorded as a non-member error with no URL and no retry information.
            this._nonMemberErrorReporter.recordError(tae, null, null);
            cleanOnError();
            /*
             * Rethrow the exception...
             */
            throw tae;

        } catch (FetchException fe) {

            /*
             * Log that we had a problem with the Indexing run, as well as record the TRS error
             * information...
             */
            _logger.error(MessageFormat.format("A fatal error occurred during initial indexing. Aborting initial indexing for  {0}", this._trsDescriptor.getUrl()), fe);

            // The recorded error is the fetch failure's cause, together with the URL and the retry
            // information the FetchException carries.
            this._nonMemberErrorReporter.recordError(fe.getCause(), fe.getUrl(), fe.getAfterRetries());
            cleanOnError();

            /*
             * Rethrow the exception...
             */
            throw fe;

        } catch (InvalidTRSException ite) {
            _logger.error(MessageFormat.format(Messages.getServerString("baseindex.invalid.trs"), this._trsDescriptor.getUrl()), ite);
            this._nonMemberErrorReporter.recordError(ite, null, null);
            cleanOnError();

            /*
             * Rethrow the exception...
             */
            throw ite;

        } catch (Exception e) {

            /*
             * If this is out of diskspace, record that information as a known error...
             */
            List<String> errorChain = ExceptionUtils.errorChain(e);
            // Any exception whose error chain includes one of these class names is reported as out
            // of disk space. That includes any IOException anywhere in the chain.
            String[] expectedMessages = { "com.ibm.team.jis.lqe.dataset.DatasetProviderException", "java.io.IOException" };
            if (CollectionUtils.intersection(errorChain, Arrays.asList(expectedMessages)).size() > 0) {
                String oodMessage = Messages.getServerString("baseindex.outofdiskspace");
                _logger.error(MessageFormat.format( oodMessage + ": {0}", this._trsDescriptor.getUrl()), e);
                // The wrapper is what gets recorded and rethrown. The original exception stays
                // reachable only as its cause.
                OutOfDiskSpaceException exception = new OutOfDiskSpaceException(oodMessage, e);
                this._nonMemberErrorReporter.recordError(exception, null, null);
                cleanOnError();
                /*
                 * Rethrow the exception...
                 */
                throw exception;

            } else {
                /*
                 * Log that we had a problem with the Indexing run
                 */
                _logger.error(MessageFormat.format("A fatal error occurred during initial indexing. Aborting initial indexing for  {0}", this._trsDescriptor.getUrl()), e);

                /*
                 * Next lets try and record that error...
                 */
                this._nonMemberErrorReporter.recordError(e, null, null);

                /*
                 * Clean up the Index run
                 */
                cleanOnError();

                /*
                 * Rethrow the exception...
                 */
                throw e;
            }
        } catch (Throwable t) {
            /*
             * Log that we had a problem with the Indexing run and that this is 
             * going to be bad...
             */
            _logger.error(MessageFormat.format("A fatal error occurred during initial indexing. Aborting initial indexing for  {0}", this._trsDescriptor.getUrl()), t);

            /*
             * Next lets try and record that error...
             */
            this._nonMemberErrorReporter.recordError(t, null, null);

            /*
             * Clean up the Index run
             */
            cleanOnError();

            /*
             * Next rethrow this as an Exception
             */
            throw new Exception(t);
        }
    }

    /**
     * Get the metrics object for the current run of the base indexing task. Note, if this method is called while the
     * base indexing task is running, the metrics are a snapshot of the in progress metrics. If the task has terminated(
     * success or fail ) then its the metrics for the completed run.
     */
    public BaseIndexMetrics getMetrics() {
        // Once set, the reference holds a final result, because this class stores only non-null
        // metrics in it. Before that, an INPROGRESS snapshot is built with end time 0 and error
        // count 0.
        if (_metricsReference.get() != null) {
            return _metricsReference.get();
        }
        /*
         * The fetch has yet to finish, so go ahead and create the metrics at the
         * current point in time...
         */
        return getMetricsInternal("INPROGRESS", 0L, 0, null);
    }

    /**
     * The queue size for queue of model (named graph) updates submitted to the fetchers as a result of the HTTP GETs
     * against base membership resources. These models a submitted to the batcher...
     * 
     * @param queueSize - the queue size to use.
     */
    public void setNamedGraphUpdateQueueSize(int queueSize) {
        // This size is read once, when the batcher queue is created in call(). Setting it later
        // does not resize a running queue.
        this._namedGraphUpdateQueueSize.set(queueSize);
    }

    /**
     * The queue size for the batches submitted to the batch writer
     * 
     * @param queueSize - the queue size to use.
     */
    public void setBatchDescriptorQueueSize(int queueSize) {
        // This size is read once, when the writer queue is created in call().
        this._batchDescriptorQueueSize.set(queueSize);
    }

    /**
     * The queue size for the fetch task tasks that get executed against the base resource membership items on pages of TRS...
     * 
     * @param queueSize - the queue size to use.
     */
    public void setFetcherTaskQueueSize(int queueSize) {
        // This size is read once, when the fetcher executor is created in call().
        this._fetcherTaskQueueSize.set(queueSize);
    }

    /**
     * If the fetcher should enforce strict syntax processing of the TRS data...
     * 
     * @param strictSyntax - the strict syntax setting to use
     */
    public void setFetcherStrictSyntax(boolean strictSyntax) {
        // This setting is read as each Fetcher is constructed, so a change applies to members
        // submitted afterwards.
        this._fetcherStrictSyntax.set(strictSyntax);
    }

    /*
     * Helper to create the metrics for this task from a provided status.
     */
    private BaseIndexMetrics getMetricsInternal(String status, long endTime, int errorCount, String errorInfo) {
        // Timing statistics are truncated to long. The committed count is 0 when no writer was
        // ever created, such as on an empty first page or an early failure.
        return new BaseIndexMetrics(status, _startTime.get(), endTime, _fetchStat.getSampleSize(), (long) (_fetchStat.getMin()), (long) (_fetchStat.getMean()), (long) (_fetchStat.getMax()), (long) (_fetchStat.getStandardDeviation()), _skippedCount.get(), errorCount, _writer == null ? 0 : _writer.getProcessedModelCount(), errorInfo, _currentPage.get());
    }

    /*
     * Helper method to check if the <code>_abortNow</code> has been set...
     */
    private void throwIfMemberError() throws MemberException {
        // MemberException carries no detail. The causing error is already stored in the member
        // errors of the status.
        if (this._abortNow.get()) {
            throw new MemberException();
        }
    }

    /*
     * Helper to clean up after an error has been detected during initial indexing...
     */
    private void cleanOnError() {

        /*
         * First lets make sure that our TaskController abort has been set...
         */
        if (!this._taskController.isAborted()) {
            // Abort is set before the queues are cleared. A thread that the clearing unblocks then
            // finds the controller already aborted at its next checkpoint.
            this._taskController.abort();
        }

        /*
         * Clear the batcher queue if it exists. This is so that any rogue threads
         * that may have gotten blocked adding to a now full queue can be woken up.
         */
        if (this._batcherQueue != null) {
            this._batcherQueue.clear();
        }

        /*
         * Clear the writer queue if it exists. This is so that any rogue threads
         * that may have gotten blocked adding to a now full queue can be woken up.
         */
        if (this._writerQueue != null) {
            this._writerQueue.clear();
        }

        /*
         * Try and store the error in our status, in case we cannot shutdown cleanly
         * whats the initial error that put us in this mess...
         */
        int errorCount = 0;
        // The first error prefers the base non-member error. Otherwise it takes the first member
        // error in the map's iteration order. Example: one base error plus 3 member errors gives
        // errorCount 4, with the base error as firstError.
        IResourceError firstError = null;
        if (this._trsStatus.getBaseNonMemberError() != null) {
            firstError = this._trsStatus.getBaseNonMemberError();
            errorCount++;
        }
        Map<String, IResourceError> memberErrors = this._trsStatus.getMemberErrors();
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
            // The error is converted to JSON only when one was found. Otherwise the error info in
            // the metrics stays null.
            firstErrorJson = ExceptionUtils.errorToJSONObject(firstError, true, 5120);
        }

        /*
         * Ok, create then store the metrics...
         */
        BaseIndexMetrics metrics = getMetricsInternal("failed", System.currentTimeMillis(), errorCount, firstErrorJson == null ? null : firstErrorJson.toString(false));
        // The failed metrics are stored before the executors are shut down. That way getMetrics
        // reports the failure even if shutdown does not complete.
        this._metricsReference.set(metrics);

        /*
         * At this point all that is left for us to do is to make sure that the threads 
         * in our thread pools are shutdown. 
         */
        FetchUtils.shutdownFetchers(this._fetcherExecutor);
        BatcherUtils.shutdownBatcher(this._batcherExecutor, this._batcherFuture);
        BatchWriterUtils.shutdownBatchWriter(this._writerExecutor, this._writerFuture);
    }

    /*
     * Helper to stamp the metrics for successful completion of 
     * this task.
     */
    private BaseIndexMetrics doneProcessing(long endTime) {

        /*
         * Should we set things to a failed state? If members were skipped and the
         * TRS description does not allow continuing with the update, we say we failed.
         */
        String status = null;
        // Skipped members fail the run only when the description disallows continuing. Example: 3
        // skipped with isContinueWithUpdate false gives "failed"; the same count with true gives
        // "success". In both cases the error count stays 0.
        if (_skippedCount.get() > 0 && !this._trsDescriptor.isContinueWithUpdate()) {
            status = "failed";
        } else {
            status = "success";
        }

        /*
         * Create and store the metrics for our run...
         */
        BaseIndexMetrics metrics = getMetricsInternal(status, endTime, 0, null);

        /*
         * If we have committed data we might have objects in memory that
         * are no longer needed, so request a garbage collection.
         */
        if (metrics.getCommitted() > 0L) {
            // A garbage collection is requested only when at least one model was committed.
            System.gc();
        }

        /*
         * Nice to have a "I'm done" message printed out..
         */
        if (_logger.isInfoEnabled()) {
            // The processed count is the committed model count, and the duration is the end time
            // minus the start time in milliseconds.
            _logger.info(MessageFormat.format("Finished Initial Indexing for {0}. Processed {1} resources in {2} ms", this._trsDescriptor.getUrl(), metrics.getCommitted(), metrics.getEndTime() - metrics.getStartTime()));
        }
        // The stored result replaces the in-progress snapshot that getMetrics would otherwise
        // build.
        this._metricsReference.set(metrics);
        return metrics;
    }

}
