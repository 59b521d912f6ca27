/*
 * Indexes a tracked resource set's change log incrementally, starting from the last processed
 * entry kept in the TRS state. Each newer entry becomes a patch, a delete or a fetched update;
 * these are grouped into batches and handed through a capacity-limited queue to a single
 * BatchWriter thread. Fetches run inline on the calling thread or on a fetcher pool, depending on
 * the configured thread count. Submitted batch descriptors are polled so the stored last-processed
 * entry advances as the writer finishes batches, and the final entry is stored once the writer is
 * done. Failures go through cleanOnError, which publishes failed metrics, aborts the task
 * controller and shuts down the executors; success publishes metrics and invalidates the dataset
 * if anything was committed.
 */
package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelDelete;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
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
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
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
import com.ibm.team.integration.lqe.lib.utils.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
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
import org.apache.wink.json4j.JSONObject;

/**
 * Used once per pass through call(). The writer, queue and executor fields are created only after
 * a non-empty change list has been read, so they stay null when there is nothing to do or an
 * earlier step throws.
 */
public class ChangeLogTask extends AbstractTask implements Callable<ChangeLogTaskMetrics>{

	private static final Log _logger = LogFactory.getLog(ChangeLogTask.class);

	private final HttpClient _httpClient;
	private final IHttpContextFactory _httpContextFactory;
	private final TRSFactory _trsFactory;
	private final ISkipPolicy _skipPolicy;

	/**
	 * Used when reading the TRS and its change log pages.
	 */
	private final IRetryOnErrorAdvisor _trsResourceRetryAdvisor;
	/**
	 * Passed to every member Fetcher.
	 */
	private final IRetryOnErrorAdvisor _changeLogMemberRetryAdvisor;

	/**
	 * Read by getMetricsInternal for the committed model count, which is reported as 0 while this
	 * is still null.
	 */
	BatchWriter _writer;

	Future<Void> _writerFuture;

	ThreadPoolExecutor _writerExecutor;

	ThreadPoolExecutor _fetcherExecutor;

	EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;

	/**
	 * Read once, when the writer queue is built, so setBatchDescriptorQueueSize only affects a
	 * later call().
	 */
	protected AtomicInteger _batchDescriptorQueueSize = new AtomicInteger(25);
	
	private static final int WRITE_LAST_PROCESSESED_AFTER = 1000;

	/**
	 * Minimum number of batched entries between checkpoints of the last processed entry. For
	 * example, with a batch size of 100 and the default of 1000, every tenth batch is queued as a
	 * checkpoint.
	 */
	private AtomicInteger _writeLastProcessedAfter  = new AtomicInteger(WRITE_LAST_PROCESSESED_AFTER);

	/**
	 * These counters, together with _fetchStat, which every Fetcher is given, feed each metrics
	 * snapshot.
	 */
	private AtomicLong _startTime = new AtomicLong();
	private AtomicLong _deleteCount = new AtomicLong();
	private AtomicLong _patchCount = new AtomicLong();
	private AtomicLong _skippedCount = new AtomicLong();
	private final RunningStat _fetchStat = new RunningStat();

	/**
	 * Holds the final metrics once doneProcessing or cleanOnError has set them. Until then
	 * getMetrics builds a fresh in-progress snapshot.
	 */
	private AtomicReference<ChangeLogTaskMetrics> _metricsReference =  
			new AtomicReference<ChangeLogTaskMetrics>();

	/**
	 * Handed to getChangeEntries and reported in every metrics snapshot as the current page.
	 */
	private AtomicLong _currentPage = new AtomicLong(0);
	
	/**
	 * Read when each Fetcher is constructed, so a change affects only fetchers created afterwards.
	 */
	protected AtomicBoolean _fetcherStrictSyntax = new AtomicBoolean(false);
	
	public ChangeLogTask(
			final ITrsDescription trsDescriptor, 
			final ITrsState trsState, 
			final IDatasetProvider datasetProvider,
			final HttpClient httpClient,
			final IHttpContextFactory httpContextFactory,
			final TRSFactory trsFactory,
			final ITaskController taskController, 
			final IErrorIdProvider errorIdProvider) 
	{
		// Collaborators are validated eagerly so call() never sees null. The skip policy and both
		// retry advisors are built from the description the superclass keeps in _trsDescription.
		super(trsDescriptor, trsState, datasetProvider, taskController);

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
		_changeLogMemberRetryAdvisor = new RetryAdvisorForChangeLogMembers(_trsDescription, errorIdProvider);
	}
	
	@Override
	public ChangeLogTaskMetrics call() throws Exception {
		try{
			// Set first so that the in-progress snapshot below and any failure metrics carry the
			// start time.
			_startTime.set( System.currentTimeMillis() );

			if (_logger.isDebugEnabled()) {
				_logger.debug("Starting Changelog processing for " + _trsDescription.getUrl()); //$NON-NLS-1$
			}
			
			// Publishes an in-progress snapshot before any work starts.
			_trsState.setLatestTaskMetric(
					new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, getMetrics()));
			
			_trsState.setChangeLogProcessingInProgress(true);
			
			final ChangeLogEntry lastProcessed = _trsState.getLastProcessed();
			
			// Without a stored position there is nowhere to read from. The
			// NeedsInitialIndexException is caught by the generic handler below, logged, recorded
			// as a change-log error and rethrown.
			if (lastProcessed==null) {
				throw new NeedsInitialIndexException("Last processed entry is null"); //$NON-NLS-1$
			} else {
				if (_logger.isDebugEnabled()) {
					final String message = "Previous last processed change log entry is: " + 
							lastProcessed.toString(); //$NON-NLS-1$
					_logger.debug(message);
				}
			}
					
			// Gives the task controller a chance to stop the run before errors are cleared and the
			// feed is read.
			_taskController.checkpoint();

			// Clears errors from the previous pass. MEMBER_SKIPPED entries are not cleared here;
			// they are cleared per resource only when that resource is handled again.
			_trsState.clearAllErrors(
					ITrsState.ErrorType.MEMBER_ERROR, 
					ITrsState.ErrorType.NONMEMBER_INDEXING,
					ITrsState.ErrorType.NONMEMBER_CHANGELOG);

			ITRS trs = _trsFactory.create(_trsDescription.getUrl(),
					_httpContextFactory,
					_taskController,
					_trsResourceRetryAdvisor);

			// Entries newer than lastProcessed, in log order. The loop relies on this order,
			// because the last entry it handles becomes the new stored position.
			final LinkedList<ChangeLogEntry> changes = 
					trs.getChangeLogHandle().getChangeEntries(
							lastProcessed,
							_trsResourceRetryAdvisor,
							_currentPage);

			// Nothing new, so the task returns success without creating the writer or any
			// executor.
			if (changes.isEmpty()) {
				return doneProcessing( System.currentTimeMillis() );
			}
			
			
			//from here on
			//the writer queue needs to be notified of the end
			_writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>(_batchDescriptorQueueSize.get());
			
			// initialize writer
			_writer = new BatchWriter(_writerQueue, _datasetProvider, _taskController);
			
			// A single-thread pool, so exactly one writer drains the queue.
			_writerExecutor = ThreadUtil.createThreadPoolExecutor(
					BatchWriter.class.getSimpleName() + "[" + _trsDescription.getLabel() + "]", 1, false); //$NON-NLS-1$ //$NON-NLS-2$
			
			_writerFuture = _writerExecutor.submit(_writer);

			//Fire up the Fetcher threads.
			boolean runInSameThread = true;
			// A setting of zero or less is treated as one thread. With one thread the fetches run
			// inline; with more, they run on a pool.
			int fetcherCount = _trsDescription.getMaxThreadsChangeLog();
			if (fetcherCount <= 0 ) {
				fetcherCount = 1;
			}

			if (fetcherCount > 1) {
				runInSameThread = false;
				_fetcherExecutor = ThreadUtil.createThreadPoolExecutor(
						Fetcher.class.getSimpleName() + "[" + _trsDescription.getLabel() + "]", //$NON-NLS-1$ //$NON-NLS-2$
						fetcherCount,  _useDynamicFetcherThreadCount.get() );

			}

			// This is the actual last change log entry that we are going to indicate as the last processed
			ChangeLogEntry newLastProcessed = null;
			
			// Counts entries batched since the last checkpoint was queued, and is reset to 0
			// whenever one is queued.
			int processedCount = 0;
			List<Processable> processables = new ArrayList<Processable>();

			// Queue of batch Descriptors submitted for processing by writer
			final LinkedBlockingQueue<Submitted> submitted = new LinkedBlockingQueue<Submitted>();
			// Metrics are republished every updateStatusBatchPeriod batches. The +1 keeps the
			// divisor positive even when the configured gap is 0; for example, a gap of 4 gives a
			// period of 5, so batches 5, 10, 15 and so on publish.
			int updateStatusBatchPeriod = _batchesBetweenStatusWrites.get() + 1;
			int batches = 0;

			for (ChangeLogEntry change : changes) {

				_taskController.checkpoint();

				if ( change instanceof ChangeLogPatch ) {
					try {
						// Parses the patch only to validate it and discards the result. A
						// malformed patch throws RDFPatchException, and the resource is then
						// recorded as skipped instead of ending the run.
						RDFPatchUtils.getPatchLineListFromPatchLine( ((ChangeLogPatch)change).getPatchString() );
						// The writer applies the patch, so no fetch is needed; the before and
						// after etags travel with it.
						NamedModelPatch patch = new NamedModelPatch(
								change.getChangedURI(),null,null,((ChangeLogPatch)change).getPatchString(),((ChangeLogPatch)change).getBeforeEtag(),((ChangeLogPatch)change).getAfterEtag());
						processables.add( new Processable(patch) );
						_patchCount.incrementAndGet();
						_trsState.clearErrorsForResource(change.getChangedURI(), ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.MEMBER_SKIPPED);
					} catch (RDFPatchException e) {
						// After this, execution still reaches the newLastProcessed assignment
						// below, so a skipped patch is not read again on the next pass.
						_trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED, e,change.getChangedURI(),0);
					}
				} else if ((change.getKind() == ChangeKind.CREATION)||(change.getKind() == ChangeKind.MODIFICATION) ) {
						// fetcher will carry out the fetch and return when it completes
						final Fetcher fetcher =
								new Fetcher(change.getChangedURI(), 
								_httpClient,
								_httpContextFactory,
								_trsDescription.getUrl(),
								_taskController,					
								_changeLogMemberRetryAdvisor,
								_fetchStat,
								_fetcherStrictSyntax.get());

						Future<NamedModelUpdate> future;

						// With one fetcher the FutureTask runs to completion right here, so the
						// future is already done when processSubmitted reads it. Any exception is
						// held in the future rather than thrown at this point.
						if (runInSameThread) {
							FutureTask<NamedModelUpdate> task =  new FutureTask<NamedModelUpdate>(fetcher);
							future = task;
							task.run();
						} else {
							future = _fetcherExecutor.submit(fetcher);
						}
						// The fetch result is collected later, in batch order, by
						// processSubmitted.
						processables.add( new Processable(future) );

				} else if (change.getKind() == ChangeKind.DELETION) {
					// A delete needs no fetch and goes to the writer as is.
					NamedModelDelete delete = new NamedModelDelete(change.getChangedURI(),null,null);
					processables.add ( new Processable(delete) );
					_deleteCount.incrementAndGet();
					_trsState.clearErrorsForResource(change.getChangedURI(), ITrsState.ErrorType.MEMBER_ERROR, ITrsState.ErrorType.MEMBER_SKIPPED);
				} else {
					// unknown change kinds are ignored entirely
					continue;
				}

				// Only handled kinds reach this line. Unknown kinds hit continue, so they never
				// become the stored position themselves, but they are passed over once a later
				// entry is stored.
				newLastProcessed = change;

				// submit batch if processables size is exactly equal to the max batchsize this is to handle cases
				// when we have an empty change entry which does not enter into the processables list

				if (processables.size() == _batchSize.get()) {
					// processSubmitted waits on every pending fetch in the batch, so fetches
					// overlap only within one batch.
					final BatchDescriptor descriptor = processSubmitted(processables);
					processedCount += processables.size();

					// Check if we have consumed equal or more resources as specified by write processed count 
					// the write processed count will used for updating last processed count.
					// This has to be greater than the batch size otherwise we fetch the same resource again and again

					if (descriptor != null && 
							processedCount >= _writeLastProcessedAfter.get()) {
						// Pairs this change with the batch's descriptor, so the change is stored
						// once the descriptor reports processed. A null descriptor, meaning the
						// batch had nothing to write, queues no checkpoint, and processedCount
						// keeps growing until a later batch produces one.
						submitted.offer(new Submitted(change, descriptor));
						processedCount = 0;
					}

					// A fresh list is needed because the old one was just handed to
					// processSubmitted.
					processables = new ArrayList<Processable>();
					batches++;

					if (batches % updateStatusBatchPeriod == 0) {
						_trsState.setLatestTaskMetric(
								new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, getMetrics()));
					}
				}

				// Remove any batches that the writer processed from the submitted list
				// This will make it possible to keep writing the last processed change log entry
				//  it is safe to do this even if the iterator is not finished, if we get here and have read the removed items
				//  from the submitted list then those parts of the batches written correctly
				updateLastProcessedFromSubmitted(submitted);

				// throw an exception if the BatchWriter has died for any reason.
				checkAlive(_writerFuture);

			} // for each change log entry

			// The final partial batch is written but not queued as a checkpoint; its position is
			// stored directly after the writer finishes.
			if (processables.size() > 0) {
				//process any remaining batch.
				processSubmitted(processables);
				processables = new ArrayList<Processable>();
			}

			// End the writer
			_writerQueue.markEnd();

			//Wait for all the batches to be processed
			while (! _writerFuture.isDone()) {
				// Polls until the writer has drained the ended queue, advancing the stored
				// position from finished checkpoints in the meantime.
				waitForCompletion();
				updateLastProcessedFromSubmitted(submitted);
			}
			_writerFuture.get(); // this will throw if the write had an exception
			
			// All changes in the batch have been processed. Hence we can update the last processed entry of the trs state.
			if (newLastProcessed != null) {
				// newLastProcessed is null here only when every entry was of an unknown kind.
				_trsState.setLastProcessed(newLastProcessed);
				if (_logger.isDebugEnabled()) {
					_logger.debug("Updated last processed change log entry to " + //$NON-NLS-1$
							newLastProcessed.toString());
				}
			}

			// The fetcher pool exists only when more than one fetcher thread was configured.
			if (_fetcherExecutor != null) {
				FetchUtils.shutdownFetchers(_fetcherExecutor);
			}
			BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
			// NONMEMBER_INDEXING errors are left in place here, unlike the clearing at the start.
			_trsState.clearAllErrors(
					ITrsState.ErrorType.MEMBER_ERROR, 
					ITrsState.ErrorType.NONMEMBER_CHANGELOG);
			return doneProcessing( System.currentTimeMillis() );
		} catch (MemberException e) {
			// The member error was already recorded in processSubmitted, so only cleanup is done
			// here.
			cleanOnError();
			throw e; // fatal abort
		} catch (ExecutionException e) {
			// Can come from _writerFuture.get() or from processSubmitted. No error is recorded
			// here, only cleanup.
			cleanOnError();
			throw e; // fatal abort
		} catch (TaskAbortedException e) { //user abort
			_logger.debug(MessageFormat.format(Messages.getServerString("ChangelogTask.error.abortRequested"), _trsDescription.getUrl()));
			cleanOnError();
			throw e; // fatal abort
		} catch (FetchException e) { // uncaught fetch exception - fatal abort
			_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"), 
					_trsDescription.getUrl()));
			// Records the underlying cause, the failing URL and the retry count carried by the
			// FetchException.
			_trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG,e.getCause(), e.getUrl(), e.getAfterRetries());
			cleanOnError();
			throw  e; // fatal abort
		} catch (Exception e) {
			
			// If the exception's error chain contains either of the listed class names, the
			// failure is reported as out of disk space. The original is wrapped, the wrapper is
			// recorded, and the wrapper is thrown in place of the original.
			List <String> error = ExceptionUtil.errorChain(e);
			String [] expected = { "com.ibm.team.jis.lqe.dataset.DatasetProviderException", "java.io.IOException"};
			if (CollectionUtils.intersection(error, Arrays.asList(expected)).size() > 0) {
				String message = Messages.getServerString("changelog.outofdiskspace");
				_logger.error(MessageFormat.format(message + ": {0}", //$NON-NLS-1$
						_trsDescription.getUrl()), e);
				OutOfDiskSpaceException exception = new OutOfDiskSpaceException(message, e);
				_trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG, exception, null, null);
				cleanOnError();
				throw exception;
			}
			
			// Stays null in the generic case. Each of the three known change-log failures assigns
			// the feed URL inside the format call, so the recorded error carries it.
			String uri = null;
			if (e instanceof TruncatedChangeLogException) {
				_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.truncatedChangelog"), uri=_trsDescription.getUrl()),e); //$NON-NLS-1$
			} else if (e instanceof RollbackDetectedException) {
				_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.rollbackDetected"), uri=_trsDescription.getUrl()),e); //$NON-NLS-1$
			} else if (e instanceof NeedsInitialIndexException) {
				_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.failedFindLastProcessedEntry"), uri=_trsDescription.getUrl()),e); //$NON-NLS-1$
			} else {
				_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"),_trsDescription.getUrl()),e); //$NON-NLS-1$
			}
			
			_trsState.recordError(
					ITrsState.ErrorType.NONMEMBER_CHANGELOG,
					e,
					uri,
					null);
			cleanOnError();
			
			throw e;
		} catch (Throwable th) {
			// Any other Throwable gets the same logging, recording and cleanup. It is then wrapped
			// in Exception so it can leave call(), which declares only Exception.
			_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"),_trsDescription.getUrl()),th); //$NON-NLS-1$
			_trsState.recordError(
					ITrsState.ErrorType.NONMEMBER_CHANGELOG,
					th,
					null,
					null);
			cleanOnError();
			throw new Exception(th); 
		}
	}

	/**
	 * Holds either a pending fetch or an update that is ready to be written.
	 */
	private static class Processable {

		/**
		 * Exactly one of the two fields is non-null for each instance, set by whichever
		 * constructor was used.
		 */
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

		/**
		 * processSubmitted checks this first, so a future always goes through the fetch handling
		 * path.
		 */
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
	 * Pairs the change that ended a batch with that batch's descriptor, so the change becomes the
	 * stored position once the batch is processed.
	 */
	private static class Submitted {
		public final ChangeLogEntry _change;
		public final BatchDescriptor _descriptor;

		public Submitted(ChangeLogEntry change, BatchDescriptor descriptor) {
			_change = change;
			_descriptor = descriptor;
		}
	}

	/**
	 * Values of zero or less are ignored, and the previous threshold is kept.
	 */
	public void setWriteLastProcessedAfter(int committedCount) {
		if (committedCount > 0) {
			_writeLastProcessedAfter.set(committedCount);
		}
	}
	
	public void setFetcherStrictSyntax(boolean strictSyntax) {
		_fetcherStrictSyntax.set(strictSyntax);
	}
	
	/**
	 * Return the metrics for this task.
	 * Note: this may be called on another thread,
	 *  calling it directly will not speed up this task 
	 * 
	 * @return the current metrics.
	 */
	public ChangeLogTaskMetrics getMetrics() {
		// Returns the final metrics once the run has ended. Otherwise it returns an in-progress
		// snapshot built from the live counters, with end time 0 and no errors.
		if ( _metricsReference.get() != null ) {
			return _metricsReference.get();
		} else {
			return getMetricsInternal("INPROGRESS", 0l, 0, null); //$NON-NLS-1$
		}		
	}

	public void setBatchDescriptorQueueSize(int queueSize) {
		_batchDescriptorQueueSize.set(queueSize);
	}
	
	private ChangeLogTaskMetrics getMetricsInternal(String status, 
			long endTime,
			int errorCount,
			String errorInfo) {
		// Fetch timings are truncated to long. The committed count is 0 until the writer exists.
		return new ChangeLogTaskMetrics(
				status,
				_startTime.get(),
				endTime,
				_fetchStat.getSampleSize(),
				(long) _fetchStat.getMin(),
				(long) _fetchStat.getMean(),
				(long) _fetchStat.getMax(),
				(long) _fetchStat.getStandardDeviation(),
				_deleteCount.get(),
				_skippedCount.get(),
				errorCount,
				_writer == null ? 0 : _writer.getProcessedModelCount(),
						errorInfo,
						_currentPage.get());
	}

	/**
	 * 
	 * @param processables
	 * @return the descriptor of the submitted batch, or null if nothing was written
	 */
	private BatchDescriptor processSubmitted(Collection<Processable> processables) 
			throws TaskAbortedException, InterruptedException, ExecutionException, MemberException {

		// Entries are resolved in list order. A null list is rejected, and an empty list returns
		// null without touching the writer queue.
		if (processables==null) throw new IllegalArgumentException("Argument processables must not be null"); //$NON-NLS-1$
		if (processables.size() == 0) { return null; }

		final List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
		for (final Processable processable : processables) {
			if (processable != null && processable.isFuture() ) {
				Future<NamedModelUpdate> future = processable._future;
				// unwrap the future and deal with it if necessary
				try {
					// Waits for the fetch to finish. A null result means there is nothing to write
					// for that member.
					NamedModelUpdate update =
							FetchUtils.processFetchFuture(future,
									_taskController);

					// null means no update to write
					if (update != null) {
						final String uri = update.getName();
						_trsState.clearErrorsForResource(uri, 
								ITrsState.ErrorType.MEMBER_ERROR,
								ITrsState.ErrorType.MEMBER_SKIPPED);
						updates.add( update );
					}

				} catch (FetchException e) {
					try {
						// Skippable failures are recorded and counted, and the batch goes on. Any
						// other failure is recorded, logged and raised as MemberException, which
						// call() treats as fatal.
						if (_skipPolicy.isSkippable(e.getCause()))  {
							_trsState.recordError(
									ITrsState.ErrorType.MEMBER_SKIPPED,
									e.getCause(),
									e.getUrl(),
									e.getAfterRetries());
							_skippedCount.incrementAndGet();
						} else {
							_trsState.recordError(
									ITrsState.ErrorType.MEMBER_ERROR,
									e.getCause(),
									e.getUrl(),
									e.getAfterRetries());

							_logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.processingMemberResource"), 
									e.getUrl(),
									_trsDescription.getUrl()));
							//Fatal error if we are here it cannot be skipped
							throw new MemberException(e); 
						}
					} catch (IOException e2) {
						// recording the error failed; log it and carry on with the remaining members
						_logger.error(Messages.getServerString("ChangelogTask.error.loggingError"),e2);  //$NON-NLS-1$
					}
				} catch (IOException e) {
					// The error is logged and the loop moves on to the next entry.
					_logger.error(Messages.getServerString("ChangelogTask.error.clearingError"),e);  //$NON-NLS-1$
				}
			} else if (processable != null && processable.isUpdate()) {
				// Patches and deletes are added as they are, with no fetch.
				updates.add(processable._update);
			}	
		}


		// now write the batch
		if (updates.size() > 0) {
			// Hands the updates to the writer queue and returns the descriptor used to track them.
			// A batch with nothing to write returns null, and call() then queues no checkpoint for
			// it.
			return BatchWriterUtils.writeAsBatch(updates, _writerQueue, _taskController);
		} else {
			return null;
		}
	}

	/**
	 * Takes at most one checkpoint per call, and only when the oldest one is processed.
	 * Checkpoints are therefore stored in submission order, and a later batch is never stored
	 * before an earlier unfinished one. The method is called once per entry and once per wait, so
	 * a backlog drains over several calls.
	 */
	private void updateLastProcessedFromSubmitted(
			final LinkedBlockingQueue<Submitted> submitted) throws InterruptedException {
		if (submitted.size() > 0) {
			Submitted lastCommitted = null;
			if (submitted.peek() != null && submitted.peek()._descriptor.isProcessed()) {
				lastCommitted = submitted.take();
			}
			// set to the last submitted write batch that we took from the submitted list (if any) 
			if (lastCommitted!=null) {
				_trsState.setLastProcessed(lastCommitted._change);
			}
		}
	}

	private void cleanOnError() {

		// errorCount adds the non-member change-log error, if any, to the number of member errors.
		// The first error is the non-member one when present; otherwise it is the first value the
		// member map iterates.
		int errorCount = 0;
		IResourceError firstError = null;
		if (_trsState.getChangeLogNonMemberError() != null) {
			firstError = _trsState.getChangeLogNonMemberError();
			errorCount++;
		}

		Map<String, IResourceError> memberErrors = _trsState.getMemberErrors();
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
			// Serializes the first error to JSON for the metrics' error info.
			firstErrorJson = IndexerExceptionUtil.toJsonObject(firstError, true, 5120);
		}
		ChangeLogTaskMetrics metrics = 
				getMetricsInternal(
						"failed",  //$NON-NLS-1$
						System.currentTimeMillis(),
						errorCount,
						firstErrorJson == null ? null : firstErrorJson.toString(false));
		
		// Storing the failed metrics makes getMetrics report them from now on, instead of an
		// in-progress snapshot.
		_metricsReference.set(metrics);
		
		_trsState.setLatestTaskMetric(
				new LatestTaskMetric(
						ILatestTaskMetric.Type.CHANGE_LOG, 
						metrics));
		
		// we're done - so make any outstanding threads aware of this
		if ( !_taskController.isAborted() ) {
			// The controller is shared with the fetchers and the writer, and it is aborted before
			// the queue is cleared and the executors are shut down.
			_taskController.abort();
		}

		if ( _writerQueue != null ) {
			// Drops batches not yet written. The queue is null when the failure came before any
			// changes were read.
			_writerQueue.clear();
		}
		
		FetchUtils.shutdownFetchers(_fetcherExecutor);
		BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
	}

	/**
	 * Invalidates the dataset only when the writer committed something, so the empty early return
	 * never does. A failed invalidation is only logged, and the run still reports success.
	 */
	private ChangeLogTaskMetrics doneProcessing(long endTime) {
		ChangeLogTaskMetrics metrics = 
				getMetricsInternal(
						"success",  //$NON-NLS-1$
						endTime,
						0,
						null);
		
		if (metrics.getCommitted() > 0) {
			try {
				_datasetProvider.invalidate();
			} catch (DatasetProviderException e) {
				_logger.warn(MessageFormat.format(Messages.getServerString("ChangelogTask.error.finishingChangelogProcessing"), 
						_trsDescription.getUrl()), e);
			}
		}
		if (_logger.isDebugEnabled()) {
			_logger.debug("Finished change log processing for " + _trsDescription.getUrl() + //$NON-NLS-1$
					". Processed " + 
					metrics.getCommitted() + " resources in " + (metrics.getEndTime() - metrics.getStartTime()) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$	
		}
			
		// Storing these metrics makes getMetrics return them instead of an in-progress snapshot.
		_metricsReference.set(metrics);
		
		_trsState.setLatestTaskMetric(
				new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG, metrics));
		
		return metrics;
	}
	
}
