/*
 * Runs the initial indexing of a TRS feed. It finds the change log entry for the base's cutoff
 * event, then pages through the base member URLs and submits one Fetcher per member. Results flow
 * through bounded queues: fetcher futures go to FetcherFutureProcessor threads, then named model
 * updates go to a single Batcher, then batch descriptors go to a single BatchWriter. The main
 * thread is the only producer, and it ends the stages in order, waiting for each one before ending
 * the next. On success the cutoff entry becomes the last processed entry; on any failure
 * cleanOnError aborts the run, clears the queues, publishes failed metrics and shuts the executors
 * down.
 */
package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.indexer.ISkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState.ErrorType;
import com.ibm.team.integration.lqe.lib.indexer.LatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.SkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.RetryAdvisorForBaseIndexMembers;
import com.ibm.team.integration.lqe.lib.indexer.error.RetryAdvisorForTRSResource;
import com.ibm.team.integration.lqe.lib.indexer.metrics.BaseIndexMetrics;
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
import com.ibm.team.integration.lqe.lib.utils.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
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
 * Counters such as _skippedCount, _currentPage and _fetchStat are never reset in call(), and
 * _metricsReference stays set after the first finish, so a second call() on the same instance
 * would carry values over from the first.
 */
public class BaseIndex extends AbstractTask implements Callable<BaseIndexMetrics>
{
    /**
     Logger for this task.
      */
    final static Log _logger = LogFactory.getLog(BaseIndex.class);

    private final HttpClient _httpClient;
    private final IHttpContextFactory _httpContextFactory;
    private final TRSFactory _trsFactory;
    private final ISkipPolicy _skipPolicy;
    private final IRetryOnErrorAdvisor _trsResourceRetryAdvisor;
    private final IRetryOnErrorAdvisor _baseMemberRetryAdvisor;
    /**
     * Passed to every FetcherFutureProcessor; once it reads true, throwIfMemberError raises
     * MemberException on the main thread.
     */
    private final AtomicBoolean _abortNow = new AtomicBoolean(false);

    /**
     * _writer stays null until the member list proves non-empty, so getMetricsInternal reports
     * zero processed models before then.
     */
    private Batcher _batcher;
    private BatchWriter _writer;

    /**
     * Both futures are polled with checkAlive and isDone while the main thread waits, so a failure
     * in either consumer can surface before the pipeline drains.
     */
    private Future<Void> _batcherFuture;
    private Future<Void> _writerFuture;

    /**
     * All four executors stay null when the first member page is empty or when the run fails
     * before the pipeline starts; shutdownFetcherFutureProcessors checks for null before shutting
     * its executor down.
     */
    private ThreadPoolExecutor _writerExecutor;
    private ThreadPoolExecutor _batcherExecutor;

    private ThreadPoolExecutor _fetcherExecutor;
    private ThreadPoolExecutor _fetcherFutureExecutor;

    /**
     * Queue chain: fetcher futures feed the processors, named model updates feed the Batcher, and
     * batch descriptors feed the BatchWriter.
     */
    private EndableArrayBlockingQueue<Future<NamedModelUpdate>> _fetcherFutureQueue;
    private EndableArrayBlockingQueue<NamedModelUpdate> _batcherQueue;
    private EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;

    /**
     * The three queue sizes are read only when call() builds the queues, so setting them after the
     * pipeline starts has no effect on that run.
     */
    protected AtomicInteger _namedGraphUpdateQueueSize = new AtomicInteger( 500 );
    protected AtomicInteger _batchDescriptorQueueSize = new AtomicInteger( 25 );
    protected AtomicInteger _fetcherTaskQueueSize = new AtomicInteger( 100 );
    /**
     * Unlike the queue sizes, this flag is read each time a Fetcher is built, so a change during
     * the run affects the members fetched after it.
     */
    protected AtomicBoolean _fetcherStrictSyntax = new AtomicBoolean( false );

    // fields for metrics
    private AtomicLong _startTime = new AtomicLong();
    /**
     * Shared with the processors and reported as the skipped count; doneProcessing treats any
     * value above zero as a failure unless the description allows continuing with updates.
     */
    private AtomicLong _skippedCount = new AtomicLong();
    // min, max, avg and std deviation of fetch time
    private final RunningStat _fetchStat = new RunningStat();
    /**
     * Null while the run is in progress, so getMetrics builds a fresh INPROGRESS snapshot;
     * doneProcessing or cleanOnError stores the final metrics here.
     */
    private AtomicReference<BaseIndexMetrics> _metricsReference = new AtomicReference<BaseIndexMetrics>();
    /**
     * Given to the change log lookup and incremented after each page of base members, so the
     * metrics show how far paging has got.
     */
    private AtomicLong _currentPage = new AtomicLong( 0 );

    /**
     * Creates the initial indexing task.
     * 
     * @param trsDescription TRS description.
     * @param trsState TRS state.
     * @param datasetProvider Used to store data.
     * @param httpClient Used to communicate with the TRS feeds
     *            Must not be null.
     * @param httpContextFactory Used to create HTTP context used when talking to the TRS feeds.
     *            Must not be null.
     * @param trsFactory Create Java objects from the TRS feeds.
     *            Must not be null.
     * @param taskController Controls how the task executes.
     * @param errorIdProvider Provides id for logging errors.
     * @throws IllegalArgumentException if httpClient, httpContextFactory or trsFactory is null.
     */
    public BaseIndex(
            ITrsDescription trsDescription,
            ITrsState trsState,
            IDatasetProvider datasetProvider,
            HttpClient httpClient,
            IHttpContextFactory httpContextFactory,
            TRSFactory trsFactory,
            ITaskController taskController,
            IErrorIdProvider errorIdProvider )
    {
        // The superclass holds the description, state, dataset provider and task controller that
        // this class reads as _trsDescription, _trsState, _datasetProvider and _taskController.
        super( trsDescription, trsState, datasetProvider, taskController );

        // The three checks run before any field is assigned, so a null argument fails construction
        // without leaving a partly built task.
        if( httpClient == null )
        {
            throw new IllegalArgumentException( "Argument httpClient must not be null" );
        }
        if( httpContextFactory == null )
        {
            throw new IllegalArgumentException( "Argument httpContextFactory must not be null" );
        }
        if( trsFactory == null )
        {
            throw new IllegalArgumentException( "Argument trsFactory must not be null" );
        }

        _httpClient = httpClient;
        _httpContextFactory = httpContextFactory;
        _trsFactory = trsFactory;

        // The TRS resource advisor governs reads of the cutoff event, the change log and the
        // member pages; the base member advisor is given to each member Fetcher.
        _skipPolicy = new SkipPolicy( _trsDescription, errorIdProvider );
        _trsResourceRetryAdvisor = new RetryAdvisorForTRSResource( _trsDescription, errorIdProvider );
        _baseMemberRetryAdvisor = new RetryAdvisorForBaseIndexMembers( _trsDescription, errorIdProvider );
    }

    /**
     * Returns the final metrics on success; every failure path runs cleanOnError and then
     * rethrows, and any Throwable that is not an Exception is wrapped in one.
     */
    @Override
    public BaseIndexMetrics call() throws Exception
    {
    	try
        {
    		// Set before the first metric is published so that the in-progress snapshot already
    		// carries the start time.
    		_startTime.set( System.currentTimeMillis() );

            _logger.info( MessageFormat.format( Messages.getServerString( "BaseIndex.status.startInitialIndexing" ), //$NON-NLS-1$
                               _trsDescription.getUrl() ) );

            // getMetrics has no stored result yet, so it returns an INPROGRESS snapshot with a
            // zero end time and zero errors.
            _trsState.setLatestTaskMetric( new LatestTaskMetric( ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics() ) );
            _taskController.checkpoint();
            // Clearing errors here means the counts gathered later by cleanOnError reflect only
            // this run.
            _trsState.clearAllErrors();

            String cutoffEvent;
            ChangeLogEntry changeLogEntryForCutoffevent;
            ITRS trs = _trsFactory.create( _trsDescription.getUrl(), _httpContextFactory, _taskController, _trsResourceRetryAdvisor );
            {
                // The cutoff event is resolved before any member is fetched; without a matching
                // change log entry the run fails with InvalidTRSException, which is recorded as a
                // NONMEMBER_BASE error.
                cutoffEvent = trs.getBaseResourcesHandle().getCutoffEvent( _trsResourceRetryAdvisor );
                changeLogEntryForCutoffevent = trs.getChangeLogHandle().findChangeLogEntryForCutoffEvent( cutoffEvent, _trsResourceRetryAdvisor, _currentPage );
                if( changeLogEntryForCutoffevent == null )
                {
                    throw new InvalidTRSException(
                    Messages.getServerString("baseindex.changelog.no.cutoffevent"));
                }
            }
            
            {
                // The same handle is reused so that each later getMembers call returns the next
                // page; a null return ends the paging loop.
                IBaseHandle baseHandle = trs.getBaseResourcesHandle();
                Set<String> members = baseHandle.getMembers( _trsResourceRetryAdvisor );

                // if no member, just return.
                if( members.isEmpty() )
                {
                    // The TRS state will have been cleared when starting this task so the state will only need to be updated where necessary.
                    // No need to update the trsState error cause we cleared them at the beginning of this task.
                    _trsState.setLastProcessed( changeLogEntryForCutoffevent );
                    // No executors or queues exist on this path, so nothing needs shutting down.
                    return doneProcessing( System.currentTimeMillis() );
                }
                else
                {
                    // start the writer 
                    _writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>( _batchDescriptorQueueSize.get() );
                    // The consumers are started writer first, then batcher, so each stage's
                    // downstream queue and thread exist before anything can be put on its input
                    // queue.
                    _writer = new BatchWriter( _writerQueue, _datasetProvider, _taskController );
                    _writerExecutor = ThreadUtil.createThreadPoolExecutor( BatchWriter.class.getSimpleName()+"["+_trsDescription.getLabel()+"]", 1, false );
                    _writerFuture = _writerExecutor.submit( _writer );

                    // start the batcher
                    _batcherQueue = new EndableArrayBlockingQueue<NamedModelUpdate>( _namedGraphUpdateQueueSize.get() );
                    // The Batcher groups updates using the inherited _batchSize, and the status
                    // period below uses the same value.
                    _batcher = new Batcher( _batcherQueue, _writerQueue, _batchSize.get(), _taskController );
                    _batcherExecutor = ThreadUtil.createThreadPoolExecutor( Batcher.class.getSimpleName()+"["+_trsDescription.getLabel()+"]", 1, false );
                    _batcherFuture = _batcherExecutor.submit( _batcher );

                    // start the fetchers
                    int fetcherCount = _trsDescription.getMaxThreadsBase();
                    // A configured value of zero or below, for example 0 or -3, becomes a single
                    // fetcher thread.
                    if( fetcherCount <= 0 )
                    {
                        fetcherCount = 1;
                    }
                    // The task queue is bounded, and with CallerRunsPolicy a full queue makes
                    // submit run the Fetcher on this thread, which slows the member loop instead
                    // of rejecting members.
                    _fetcherExecutor = ThreadUtil.createThreadPoolExecutor( Fetcher.class.getSimpleName()+"["+_trsDescription.getLabel()+"]", fetcherCount,
                            _useDynamicFetcherThreadCount.get(), new ArrayBlockingQueue<Runnable>( _fetcherTaskQueueSize.get() ) );
                    _fetcherExecutor.setRejectedExecutionHandler( new ThreadPoolExecutor.CallerRunsPolicy() );

                    // start the future processors
                    _fetcherFutureQueue = new EndableArrayBlockingQueue<Future<NamedModelUpdate>>( _fetcherTaskQueueSize.get() );
                    // One processor is submitted per thread, so each processor has its own thread
                    // and none waits in the executor queue.
                    _fetcherFutureExecutor = ThreadUtil.createThreadPoolExecutor( FetcherFutureProcessor.class.getSimpleName()+"["+_trsDescription.getLabel()+"]", fetcherCount, false );
                    _fetcherFutureExecutor.setRejectedExecutionHandler( new ThreadPoolExecutor.CallerRunsPolicy() );

                    // Kept so that, after the future queue is ended, the main thread can wait for
                    // every processor to finish.
                    List<Future<?>> fetcherFutureProcessors = new ArrayList<Future<?>>( fetcherCount );
                    for( int i = 0; i < fetcherCount; i++ )
                    {
                        fetcherFutureProcessors.add(
                            _fetcherFutureExecutor.submit(
                                new FetcherFutureProcessor(
                                        _fetcherFutureQueue,
                                        _batcherQueue,
                                        _taskController,
                                        _trsState,
                                        _skipPolicy,
                                        _skippedCount,
                                        _abortNow ) ) );
                    }

                    // number of submitted members between status updates
                    int updateStatusPeriod = _batchSize.get() * ( _batchesBetweenStatusWrites.get() + 1 );

                    // count runs across all pages and is never reset. With a batch size of 100 and
                    // 4 batches between status writes, the period is 100 × 5 = 500, so every 500th
                    // submitted member publishes an in-progress metric.
                    long count = 0;
                    do
                    {
                        Iterator<String> membersIter = members.iterator();
                        while( membersIter.hasNext() )
                        {
                            // check whether the task has been aborted
                    	    _taskController.checkpoint();
                    	    // Stops submitting new members as soon as a processor has raised the
                    	    // abort flag.
                    	    throwIfMemberError();

                           // got member list, fetch member
                            String memberUrl = membersIter.next();

                            // All fetchers share _fetchStat, which feeds the min, mean, max and
                            // deviation of fetch time in the metrics.
                            Fetcher fetcher = new Fetcher( memberUrl, _httpClient, _httpContextFactory, _trsDescription.getUrl(), _taskController, _baseMemberRetryAdvisor, _fetchStat, _fetcherStrictSyntax.get() );

                            // The future is then offered with a one-second timeout in a loop that
                            // checkpoints between tries, so a full future queue blocks the loop
                            // here but an abort still stops it within about a second.
                            Future<NamedModelUpdate> fetcherFuture = _fetcherExecutor.submit( fetcher );

                            // put the member on the queue
                            do
                            {
                                // check whether the task has been aborted
                                _taskController.checkpoint();
                            }
                            while( !_fetcherFutureQueue.offer( fetcherFuture, 1, TimeUnit.SECONDS ) );
                            // put on the queue succeeded, update index status
                            checkAlive( _batcherFuture );
                            // Checking both consumers after each member stops the loop early if
                            // the batcher or writer has already died, instead of filling the
                            // queues.
                            checkAlive( _writerFuture );

                            // count is incremented only after the offer succeeds, so the status
                            // period counts members already queued.
                            count++;
                            if( ( count % updateStatusPeriod ) == 0 )
                            {
                                // update metrics status.
                                _trsState.setLatestTaskMetric( new LatestTaskMetric( ILatestTaskMetric.Type.INITIAL_INDEX, getMetrics() ) );
                            }
                        }
                        // move on to the next page of base members
                        _currentPage.incrementAndGet();
                        // _currentPage is incremented before the next page is read, so the metrics
                        // show the page being fetched.
                        members = baseHandle.getMembers( _trsResourceRetryAdvisor );
                    } while( members != null );

                    // Ends the future queue only after every page has been submitted; the
                    // processors are then awaited one by one.
                    _fetcherFutureQueue.markEnd();
                    // wait until no more fetcher futures to be processed and end the batcher
                    for( Future<?> f : fetcherFutureProcessors )
                    {
                        // Each wait turn checks the abort flag and both consumers before pausing,
                        // so a member error or a dead consumer ends the wait instead of waiting
                        // for the remaining processors.
                        while( !f.isDone() )
                        {
                            throwIfMemberError();

                            checkAlive( _batcherFuture );
                            checkAlive( _writerFuture );

                            waitForCompletion();
                        }
                    }
                } // else

                // Reached only when members were found, because the empty case has already
                // returned.
                throwIfMemberError();
                // end the batcher
                checkAlive( _batcherFuture );
                checkAlive( _writerFuture );
                // The batcher's input is ended only after every processor is done, so no update
                // can be added after the end mark.
                _batcherQueue.markEnd();
                // wait on the batcher
                while( !_batcherFuture.isDone() )
                {
                    // While the batcher drains, only the writer can fail independently, so only
                    // its future is checked.
                    checkAlive( _writerFuture );
                    waitForCompletion();
                }

                // end the writer and wait on it.
                _writerQueue.markEnd();
                // The writer is the last stage; its own failure surfaces through the get call that
                // follows.
                while( !_writerFuture.isDone() )
                {
                    waitForCompletion();
                }

                // Future.get rethrows a writer failure wrapped in ExecutionException, which the
                // generic Exception handler below records.
                _writerFuture.get();
                // Executors are shut down in pipeline order, from the fetchers through to the
                // writer.
                FetchUtils.shutdownFetchers( _fetcherExecutor );
                shutdownFetcherFutureProcessors( _fetcherFutureExecutor );
                BatcherUtils.shutdownBatcher( _batcherExecutor, _batcherFuture );
                BatchWriterUtils.shutdownBatchWriter( _writerExecutor, _writerFuture );
                // A last check of the abort flag. Only when it passes is the cutoff entry stored
                // as last processed and are the member and non-member errors cleared.
                throwIfMemberError();
                //after sucess, set changelog entry to the newest one
                _trsState.setLastProcessed( changeLogEntryForCutoffevent );
                //clear all the errors after initial indexing.
                _trsState.clearAllErrors(ErrorType.MEMBER_ERROR, ErrorType.NONMEMBER_BASE,  ErrorType.NONMEMBER_CHANGELOG, ErrorType.NONMEMBER_DELETION);
                return doneProcessing( System.currentTimeMillis() );
            }
        }
        //just throw out the memberResourceException and log error. 
        catch( MemberException e )
        {
            // Unlike the other handlers, this one records no new error in the TRS state;
            // cleanOnError counts whatever errors the state already holds.
            _logger.error( MessageFormat.format( Messages.getServerString( "BaseIndex.error.memberResource" ), _trsDescription.getUrl() ) );
            cleanOnError();
            throw e;
        }
        catch( TaskAbortedException e )
        {
            // The abort is recorded as a NONMEMBER_BASE error, so cleanOnError counts it and may
            // pick it as the first error.
            _logger.error( MessageFormat.format( Messages.getServerString( "BaseIndex.abort.initialIndexing" ), _trsDescription.getUrl() ), e );
            _trsState.recordError( ErrorType.NONMEMBER_BASE, e, null, null );

            cleanOnError();

            throw e;
        }
        catch( FetchException e )
        {
        	_logger.error( MessageFormat.format( Messages.getServerString( "BaseIndex.error.fatal" ), _trsDescription.getUrl() ) );

            // The cause, URL and retry result come from the FetchException itself rather than the
            // wrapper.
            _trsState.recordError( ErrorType.NONMEMBER_BASE, e.getCause(), e.getUrl(), e.getAfterRetries() );

            cleanOnError();

            throw e;
        }
        catch( InvalidTRSException e )
        {
            // Raised above when the change log has no entry for the cutoff event.
            _logger.error( MessageFormat.format( Messages.getServerString( "baseindex.invalid.trs" ), _trsDescription.getUrl() ), e );
            _trsState.recordError( ErrorType.NONMEMBER_BASE, e, null, null );

            cleanOnError();

            throw e;
        }
        catch( Exception e )
        {
            // The error chain's strings are compared with the two class names; for example, a
            // chain that includes java.io.IOException is reported as an OutOfDiskSpaceException
            // instead of a generic fatal error.
            List<String> error = ExceptionUtil.errorChain(e);           
            String[] expected = {
                         "com.ibm.team.jis.lqe.dataset.DatasetProviderException",
                         "java.io.IOException"
                      };

            // On a match the new OutOfDiskSpaceException, wrapping the original, is both recorded
            // and thrown.
            if (CollectionUtils.intersection(error, Arrays.asList(expected)).size() > 0) {
                String message = Messages.getServerString( "baseindex.outofdiskspace" ) ; //$NON-NLS-1$
                _logger.error( MessageFormat.format( message +": {0}", _trsDescription.getUrl() ), e );
                OutOfDiskSpaceException exception = new OutOfDiskSpaceException( message, e );
                _trsState.recordError( ErrorType.NONMEMBER_BASE, exception, null, null );

                cleanOnError();

                throw exception;
            }

            // Any other exception is recorded and rethrown unchanged.
            _logger.error( MessageFormat.format( Messages.getServerString( "BaseIndex.error.fatal" ), _trsDescription.getUrl() ), e );

            _trsState.recordError( ErrorType.NONMEMBER_BASE, e, null, null );

            cleanOnError();

            throw e;
        }
        catch( Throwable th )
        {
            // call declares only Exception, so a Throwable is wrapped before it is rethrown.
            _logger.error( MessageFormat.format( Messages.getServerString( "BaseIndex.error.fatal" ), _trsDescription.getUrl() ), th );

            _trsState.recordError( ErrorType.NONMEMBER_BASE, th, null, null );

            cleanOnError();

            throw new Exception( th );
        }
    }

    /**
     * Returns the stored final metrics once the run has finished; before that, each call builds a
     * new INPROGRESS snapshot from the live counters.
     */
    public BaseIndexMetrics getMetrics() throws JSONException
    {
        BaseIndexMetrics metrics = _metricsReference.get();
        return metrics != null ? metrics : getMetricsInternal( "INPROGRESS", 0, 0, null );
    }

    /**
     * Sets the capacity of the queue of named graph updates fed to the batcher.
     * 
     * @param queueSize
     */
    public void setNamedGraphUpdateQueueSize(int queueSize)
    {
        // Takes effect only if called before call() builds the batcher queue.
        _namedGraphUpdateQueueSize.set( queueSize );
    }

    /**
     * Sets the capacity of the queue of batch descriptors fed to the writer.
     * 
     * @param queueSize
     */
    public void setBatchDescriptorQueueSize(int queueSize)
    {
        // Takes effect only if called before call() builds the writer queue.
        _batchDescriptorQueueSize.set( queueSize );
    }

    /**
     * Sets the capacity of the fetcher task queue and of the fetcher future queue.
     * 
     * @param queueSize
     * 
     */
    public void setFetcherTaskQueueSize(int queueSize)
    {
        // Sizes both the fetcher executor's task queue and the future queue; read only when call()
        // creates them.
        _fetcherTaskQueueSize.set( queueSize );
    }

    /**
     * Set whether Fetcher class will use strict syntax parsing
     * @param strictSyntax
     */
    public void setFetcherStrictSyntax(boolean strictSyntax)
    {
        // Read each time a Fetcher is built, so it can change between members.
        _fetcherStrictSyntax.set(strictSyntax);
    }

    /**
     * Fetch statistics are cast from double to long, so they are truncated; for example, a mean of
     * 12.7 ms is reported as 12.
     */
    private BaseIndexMetrics getMetricsInternal( String status, long endTime, int errorCount, String errorInfo )
    {
        return new BaseIndexMetrics( status, _startTime.get(), endTime,
                                     _fetchStat.getSampleSize(), (long)_fetchStat.getMin(),
                                     (long)_fetchStat.getMean(), (long)_fetchStat.getMax(),
                                     (long)_fetchStat.getStandardDeviation(),
                                    _skippedCount.get(), errorCount, _writer == null ? 0 : _writer.getProcessedModelCount(),
                                    errorInfo , _currentPage.get());
    }

    /**
     * Turns the flag shared with the processors into a MemberException on the calling thread, so
     * it is handled by the MemberException handler in call.
     */
    private void throwIfMemberError() throws MemberException 
    {
        if( _abortNow.get() )
        {
            throw new MemberException();
        }
    }

    /**
     * Aborts the controller first so that the other threads can observe it, then clears the three
     * queues, builds failed metrics from the recorded errors and shuts the executors down. It
     * tolerates queues that were never created.
     */
    private void cleanOnError()
    {
        if( !_taskController.isAborted())
        {
            _taskController.abort();
        }
        if( _fetcherFutureQueue != null )
        {
            _fetcherFutureQueue.clear();
        }

        if( _batcherQueue != null )
        {
            _batcherQueue.clear();
        }

        if( _writerQueue != null )
        {
            _writerQueue.clear();
        }

        // count the recorded errors and pick the first one for the metrics
        int errorCount = 0;
        IResourceError firstError = null;
        // A recorded non-member base error counts as one error and takes priority as the first
        // error.
        if( _trsState.getBaseNonMemberError() != null )
        {
            firstError  = _trsState.getBaseNonMemberError();
            errorCount++;
    }

        Map<String,IResourceError> memberErrors = _trsState.getMemberErrors();
        // Every member error adds to the count. For example, one non-member error and three member
        // errors give 4, with the non-member error chosen as the first error.
        if (memberErrors!=null &&  memberErrors.size()>0)
        {
            errorCount += memberErrors.size();
            // Without a non-member error, the first entry the member map's iterator returns is
            // used.
            if (firstError == null)
            {
                Set<Entry<String, IResourceError>> entries = memberErrors.entrySet();
                Entry<String, IResourceError>firstEntry = entries.iterator().next();
                if (firstEntry!=null)
                {
                    firstError = firstEntry.getValue();
                }
            }
        }

        JSONObject firstErrorJson = null;
        if (firstError != null)
        {
            // Only the chosen first error is serialised, and its JSON text becomes the error info
            // in the failed metrics.
            firstErrorJson = IndexerExceptionUtil.toJsonObject(firstError, true, 5120);
        }

        // Update metric in TRS state
        BaseIndexMetrics metrics = getMetricsInternal( "failed", System.currentTimeMillis(), errorCount, firstErrorJson == null? null : firstErrorJson.toString( false ));        
        // Stored before publishing, so getMetrics returns these failed metrics from now on.
        _metricsReference.set( metrics );
        _trsState.setLatestTaskMetric( new LatestTaskMetric( ILatestTaskMetric.Type.INITIAL_INDEX, metrics) );
        // These calls run even when the run failed before the pipeline started, in which case the
        // executors and futures are still null.
        FetchUtils.shutdownFetchers( _fetcherExecutor );
        shutdownFetcherFutureProcessors( _fetcherFutureExecutor );
        BatcherUtils.shutdownBatcher( _batcherExecutor, _batcherFuture );
        BatchWriterUtils.shutdownBatchWriter( _writerExecutor, _writerFuture );
    }

    /**
     * Builds the final metrics with zero errors. The status is failed when members were skipped
     * and the description does not allow continuing; for example, 2 skipped with
     * continueWithUpdate false gives failed, and 0 skipped gives success.
     */
    private BaseIndexMetrics doneProcessing( long endTime )
    {
        String status = null;
        if( ( _skippedCount.get() > 0 ) && !_trsDescription.continueWithUpdate() )
        {
            status = "failed";
        }
        else
        {
            status = "success";
        }
        BaseIndexMetrics metrics = getMetricsInternal(status, endTime, 0, null);

        // Garbage collection is requested only when at least one model was committed.
        if (metrics.getCommitted() > 0)
        {
            System.gc();
        }

        // The duration is computed from the metrics' own start and end times.
        if( _logger.isInfoEnabled() )
        {
            _logger.info( MessageFormat.format( Messages.getServerString( "BaseIndex.status.finishInitialIndexing" ), //$NON-NLS-1$
                                                _trsDescription.getUrl(),
                                                metrics.getCommitted(),
                                                ( metrics.getEndTime() - metrics.getStartTime() ) ) );
        }

        // Stored before publishing, so any later getMetrics call returns these metrics.
        _metricsReference.set( metrics );
        _trsState.setLatestTaskMetric( new LatestTaskMetric( ILatestTaskMetric.Type.INITIAL_INDEX, metrics ) );
        return metrics;
    }

    /**
     * Null-safe because it is also called from cleanOnError, where the executor may never have
     * been created; an interruption while waiting is logged and not rethrown.
     */
    private static void shutdownFetcherFutureProcessors( ThreadPoolExecutor fetcherFutureExecutor )
    {
    	if( fetcherFutureExecutor != null )
    	{
	    	try
	    	{
	    		ThreadUtil.shutdownExecutor( fetcherFutureExecutor, 2, 300, "Fetcher Future Executor" ); //$NON-NLS-1$
	        }
	        catch( InterruptedException e )
	        {
	            _logger.error( Messages.getServerString(  "BaseIndex.error.fetcher.interrupted" ), e ); //$NON-NLS-1$
	        }
    	}
    }
}
