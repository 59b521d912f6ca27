/*
 * Incrementally indexes a tracked resource set (TRS) change log, starting from the last processed
 * entry held in ITrsState. call() reads the newer entries and turns each one into a patch, a
 * delete or a fetch Future. It groups them into batches and hands the batches to a single
 * BatchWriter thread through a bounded queue. The last processed entry is moved forward only once
 * the writer has processed a checkpointed batch, and again after the writer finishes. A
 * PatchListener registered with a configuration data provider tracks rejected patches, and any
 * failure ends in cleanOnError, which publishes "failed" metrics and shuts down the fetcher and
 * writer executors.
 */
package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.hp.hpl.jena.graph.NodeFactory;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelDelete;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationChangeListener;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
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
import com.ibm.team.integration.lqe.lib.trspatch.InvalidPatchException;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchException;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.integration.lqe.lib.utils.LqeLogFileAppender;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.error.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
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
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A one-shot Callable: its counters, writer, queue and executors are fields filled in during
 * call(), so each run needs a fresh instance, and the setters must be called before call() to take
 * effect.
 */
public class ChangeLogTask extends AbstractTask
                           implements Callable<ChangeLogTaskHealthMetrics>
{
  /**
   * Used both for the task's own messages and as the parent logger handed to LqeLogFileAppender
   * when a per-TRS log file is enabled.
   */
  private static final Logger         _logger =
                                         Logger.getLogger(ChangeLogTask.class);

  private final HttpClient            _httpClient;
  private final IHttpContextFactory   _httpContextFactory;
  private final TRSFactory            _trsFactory;
  private final ISkipPolicy           _skipPolicy;
  /**
   * Passed to the TRS factory and the change log handle, so it governs retries while reading the
   * TRS and its change log pages.
   */
  private final IRetryOnErrorAdvisor  _trsResourceRetryAdvisor;
  /**
   * Passed to every Fetcher and CreationPatchFetcher, so it governs retries while fetching
   * individual member resources.
   */
  private final IRetryOnErrorAdvisor  _changeLogMemberRetryAdvisor;

  /**
   * Created in call() only after the change log turns out to be non-empty; until then it is null,
   * and getMetricsInternal reports 0 committed models.
   */
  BatchWriter                         _writer;
  Future<Void>                        _writerFuture;
  ThreadPoolExecutor                  _writerExecutor;
  /**
   * Stays null when the description allows at most one change log thread, because fetches then run
   * inline on the calling thread.
   */
  ThreadPoolExecutor                  _fetcherExecutor;

  /**
   * Carries BatchDescriptors from processSubmitted to the BatchWriter; markEnd() tells the writer
   * no more batches follow, and cleanOnError clears it.
   */
  EndableArrayBlockingQueue<BatchDescriptor>                   _writerQueue;
  /**
   * Read only when call() builds _writerQueue, so setBatchDescriptorQueueSize has effect only
   * before call().
   */
  protected AtomicInteger                                      _batchDescriptorQueueSize =
                                                               new AtomicInteger(IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE
                                                                                               .getDefaultValue());

  private static final int           WRITE_LAST_PROCESSESED_AFTER  = 1000;
  /**
   * Minimum number of batched entries between checkpoints; e.g. with a batch size of 100 and the
   * default 1000, every tenth full batch is queued as a checkpoint for the last processed entry.
   */
  private final AtomicInteger        _writeLastProcessedAfter      =
                                             new AtomicInteger(WRITE_LAST_PROCESSESED_AFTER);

  /**
   * Set at the start of call() so that even the first in-progress metrics snapshot carries a start
   * time.
   */
  private final AtomicLong           _startTime                    =
                                             new AtomicLong();

  private final AtomicLong           _deleteCount                  =
                                             new AtomicLong();

  private final AtomicLong           _patchCount                   =
                                             new AtomicLong();

  /**
   * Counts member fetch failures that the skip policy allowed; a non-zero value turns the final
   * status into "warnings".
   */
  private final AtomicLong           _skippedCount                 =
                                             new AtomicLong();

  /**
   * Shared with PatchListener, which raises it once per newly rejected URI and lowers it when that
   * URI later commits; a non-zero value also yields "warnings".
   */
  private final AtomicLong           _rejectedCount                =
                                             new AtomicLong();

  /**
   * Handed to every fetcher, which records fetch timings; getMetricsInternal reports its sample
   * size, min, mean, max and standard deviation.
   */
  private final RunningStat          _fetchStat                    =
                                             new RunningStat();

  /**
   * Holds the final metrics once the run has finished or failed; getMetrics prefers it over a
   * fresh in-progress snapshot.
   */
  private final AtomicReference<ChangeLogTaskHealthMetrics> _metricsReference =
                                                            new AtomicReference<ChangeLogTaskHealthMetrics>();

  /**
   * Both counters are handed to the change log handle, which updates them while paging, and are
   * reported in every metrics snapshot.
   */
  private final AtomicLong _currentPage = new AtomicLong(0);
  private final AtomicLong _totalChangeLogEntries = new AtomicLong(0);

  /**
   * Read once per fetcher at construction, so a change made while call() runs affects only
   * fetchers created afterwards.
   */
  protected AtomicBoolean _fetcherStrictSyntax = new AtomicBoolean(IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX.getDefaultValue());

  /**
   * Passed to the TRS factory, which keeps the running count; it is not read anywhere else in this
   * class.
   */
  private final AtomicLong _fetchCount = new AtomicLong(0);

  /**
   * Rejects a null HTTP client, context factory or TRS factory with IllegalArgumentException, then
   * builds the skip policy and both retry advisors from the TRS description held by the
   * superclass.
   */
  public ChangeLogTask(final ITrsDescription trsDescriptor,
                       final ITrsState trsState,
                       final Collection<IDatasetProvider> datasetProviders,
                       final HttpClient httpClient,
		       final IHttpContextFactory httpContextFactory,
                       final TRSFactory trsFactory,
                       final ITaskController taskController,
                       final IErrorIdProvider errorIdProvider)
  {
    super(trsDescriptor, trsState, datasetProviders, taskController);

    if (httpClient == null)
    {
      throw new IllegalArgumentException("Argument httpClient must not be null");
    }
    if (httpContextFactory == null)
    {
      throw new IllegalArgumentException("Argument httpContextFactory must not be null");
    }
    if (trsFactory == null)
    {
      throw new IllegalArgumentException("Argument trsFactory must not be null");
    }
    this._httpClient = httpClient;
    this._httpContextFactory = httpContextFactory;
    this._trsFactory = trsFactory;
    this._skipPolicy = new SkipPolicy(_trsDescription, errorIdProvider);
    this._trsResourceRetryAdvisor =
         new RetryAdvisorForTRSResource(_trsDescription, errorIdProvider);
    this._changeLogMemberRetryAdvisor =
         new RetryAdvisorForChangeLogMembers(_trsDescription, errorIdProvider);
  }

  @Override
  public ChangeLogTaskHealthMetrics call() throws Exception
  {
    // Debug helper that logs only entries whose URI contains "selection", plus start and finish
    // messages.
    Selections dev = new Selections();
    PatchListener patchListener = null;
    IConfigurationDataProvider configDataProvider = null;

    Logger trsLog = null;
    try
    {
      _startTime.set(System.currentTimeMillis());

      dev.debug("ChangeLogTask starting Changelog processing for " + _trsDescription.getUrl());

      // Publishes an in-progress snapshot straight away; _metricsReference is still null, so
      // getMetrics builds an "INPROGRESS" snapshot.
      _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG,
                                                         getMetrics()));
      _trsState.setChangeLogProcessingInProgress(true);

      ChangeLogEntry lastProcessed = _trsState.getLastProcessed();
      // With no last processed entry there is nothing to resume from; the exception is caught by
      // the generic handler below, which logs failedFindLastProcessedEntry and records a
      // NONMEMBER_CHANGELOG error.
      if (lastProcessed == null)
      {
        throw new NeedsInitialIndexException("Last processed entry is null");
      }
      dev.debug("ChangeLogTask previous last processed change log entry is: " + lastProcessed.toString());
      // permit orderly aborting
      _taskController.checkpoint();

      String logFileName;
      try
      {
        // The encoded TRS URL gives each TRS its own log file name; if UTF-8 were unsupported, a
        // timestamp keeps the name unique instead.
        logFileName = "trs-" + URLEncoder.encode(_trsDescription.getUrl(), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        logFileName = "trs-" + System.currentTimeMillis();
      }

      // A null or unrecognised level setting maps to OFF, and then no per-TRS logger is created
      // and every trsLog use below is skipped.
      Level logLevel = getTrsLogLevel(_trsDescription.trsLog());
      if (!logLevel.equals(Level.OFF))
        trsLog = new LqeLogFileAppender(_logger, logFileName, logLevel).getLogger();
      else
        trsLog = null;

      if (trsLog != null)
      {
        trsLog.debug("ChangeLogTask previous last processed change log entry is: " + lastProcessed.toString());
      }

      // Errors from an earlier run are cleared up front; on success only MEMBER_ERROR and
      // NONMEMBER_CHANGELOG are cleared again, so MEMBER_PATCH errors recorded during this run
      // survive it.
      _trsState.clearAllErrors(ITrsState.ErrorType.MEMBER_ERROR,
                               ITrsState.ErrorType.NONMEMBER_INDEXING,
                               ITrsState.ErrorType.NONMEMBER_CHANGELOG);

      ITRS trs = _trsFactory.create(_trsDescription.getUrl(),
	                            _httpContextFactory,
	                            _taskController,
	                            _trsResourceRetryAdvisor,
                                    _fetchCount);
      // Returns the entries that come after lastProcessed in processing order, while updating the
      // page and total-entry counters shown in the metrics.
      LinkedList<ChangeLogEntry> changes =
               trs.getChangeLogHandle()
                  .getChangeEntries(lastProcessed, _trsResourceRetryAdvisor, _currentPage, _totalChangeLogEntries, trsLog);
      // An empty change log ends the run before any writer or executor exists: status "success", 0
      // committed, and no dataset invalidation.
      if (changes.isEmpty())
      {
        return doneProcessing(System.currentTimeMillis());
      }

      // register a config change listener with the first dataset provider
      // that has a config data provider
      for (IDatasetProvider ds : _datasetProviders)
      {
        configDataProvider = ds.getConfigDataProvider();
        if (configDataProvider != null)
        {
          // The listener receives the full change list so it reacts only to URIs touched in this
          // run; the break below means at most one provider gets a listener.
          patchListener = new PatchListener(_trsState, _rejectedCount, changes, trsLog);

          configDataProvider.registerListener(patchListener);
          break;
        }
      }

      _writerQueue =
               new EndableArrayBlockingQueue<BatchDescriptor>(_batchDescriptorQueueSize.get());
      _writer =
              new BatchWriter(_writerQueue, _datasetProviders, _taskController);
      // A single writer thread applies batches in the order they were queued, which the checkpoint
      // logic depends on.
      _writerExecutor =
                      ThreadUtil.createThreadPoolExecutor(BatchWriter.class.getSimpleName() +
                                                          "[" +
                                                          _trsDescription.getLabel() +
                                                          "]",
                                                          1,
                                                          false);
      _writerFuture = _writerExecutor.submit(_writer);
      boolean runInSameThread = true;

      // A non-positive thread setting is treated as one thread; with one thread, each fetch runs
      // inline through FutureTask.run(), so processSubmitted still sees a completed Future.
      int fetcherCount = _trsDescription.getMaxThreadsChangeLog();
      if (fetcherCount <= 0)
      {
        fetcherCount = 1;
      }

      if (fetcherCount > 1)
      {
        runInSameThread = false;
        // The thread count comes from the description, and _useDynamicFetcherThreadCount, held by
        // the superclass, is passed on to the executor.
        _fetcherExecutor =
                         ThreadUtil.createThreadPoolExecutor(Fetcher.class.getSimpleName() +
                                                             "[" +
                                                             _trsDescription.getLabel() +
                                                             "]",
                                                             fetcherCount,
                                                             _useDynamicFetcherThreadCount.get());
      }

      // Tracks the last entry that was put into a batch, so it can be committed once all writing
      // is done.
      ChangeLogEntry newLastProcessed = null;
      int submittedCount = 0;
      List<Processable> processables = new ArrayList<Processable>();
      // FIFO queue of checkpoints (an entry plus its batch); updateLastProcessedFromSubmitted
      // commits them oldest first as the writer completes them.
      LinkedBlockingQueue<Submitted> submitted = new LinkedBlockingQueue<Submitted>();
      // Metrics are republished every (_batchesBetweenStatusWrites + 1) full batches; e.g. a
      // setting of 4 republishes after batches 5, 10, 15 and so on.
      int updateStatusBatchPeriod = _batchesBetweenStatusWrites.get() + 1;
      int batches = 0;

      if (trsLog != null && trsLog.isDebugEnabled())
      {
        // Logs every order number in this run on a single debug line, which can be long for large
        // change logs.
        StringBuffer sb = new StringBuffer("Processing changelogs with order numbers: [");
        for (ChangeLogEntry currentChangeEntry : changes)
        {
          sb.append(currentChangeEntry.getOrder());
          sb.append(", ");
        }
        sb.append("]");
        trsLog.debug(sb.toString());
      }

      for (ChangeLogEntry change : changes)
      {
        // permit orderly aborting
        _taskController.checkpoint();

        dev.parsed(change);

        if (trsLog != null && trsLog.isTraceEnabled())
        {
          trsLog.trace("Processing changelog: " + change.toString());
        }

        if (change instanceof ChangeLogPatch)
        {
          ChangeLogPatch pchange = (ChangeLogPatch) change;
          try
          {
            // Parsing the patch line here only validates it; the result is discarded, and a
            // malformed patch raises RDFPatchException, which is recorded as a MEMBER_PATCH error
            // for that URI.
            RDFPatchUtils.getPatchLineListFromPatchLine(NodeFactory.createURI(pchange.getChangedURI()),
                                                        pchange.getPatchString());

            // Wraps the raw patch string together with its before and after etags and the
            // created-from URI, so a dataset can apply it as a patch rather than a full replace.
            NamedModelPatch patch =
                            new NamedModelPatch(change.getChangedURI(),
                                                null,
                                                null,
                                                pchange.getPatchString(),
                                                pchange.getBeforeEtag(),
                                                pchange.getAfterEtag(),
                                                pchange.getCreatedFrom());

            // A creation patch whose base is unavailable cannot be applied, so the whole resource
            // is fetched instead and counted as a fetch rather than a patch.
            if (patchNeedsFetch(patch, change, changes))
            {
              // Built from the patch and its created-from URI, then run inline or on the fetcher
              // pool in the same way as a plain Fetcher below.
              CreationPatchFetcher fetcher =
                                   new CreationPatchFetcher(patch,
						      patch.getCreatedFrom(),
                                                      _httpClient,
                                                      _httpContextFactory,
                                                      _trsDescription.getUrl(),
                                                      _taskController,
                                                      _changeLogMemberRetryAdvisor,
                                                      _fetchStat,
                                                      _fetcherStrictSyntax.get());

              Future<NamedModelUpdate> future;
              if (runInSameThread)
              {
                future = new FutureTask<NamedModelUpdate>(fetcher);
                ((FutureTask<NamedModelUpdate>)future).run();
              }
              else
              {
                future = _fetcherExecutor.submit(fetcher);
              }
              processables.add(new Processable(future));
            }
            else
            {
              // The patch needs no network access, so it goes into the batch directly; _patchCount
              // counts only these directly applied patches.
              processables.add(new Processable(patch));
              _patchCount.incrementAndGet();
            }
          }
          catch (RDFPatchException e)
          {
	    // After either catch the entry still becomes newLastProcessed below, so a bad patch does
	    // not stop the log from advancing past it.
	    _trsState.recordError(ITrsState.ErrorType.MEMBER_PATCH,
                                  e,
                                  change.getChangedURI(),
                                  0);
	  }
          catch (DatasetProviderException e)
          {
	    // A DatasetProviderException can only come from patchNeedsFetch checking the datasets; the
	    // member is recorded as skipped, with the exception's cause.
	    _trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED,
	                          e.getCause(),
                                  change.getChangedURI(),
                                  0);
	  }
        }
        else if (change.getKind() == ChangeKind.CREATION ||
                 change.getKind() == ChangeKind.MODIFICATION)
        {
          // Creations and modifications are always fetched in full from the member URI; the result
          // becomes a NamedModelUpdate once its Future is resolved.
          Fetcher fetcher =
                  new Fetcher(change.getChangedURI(),
                              _httpClient,
                              _httpContextFactory,
                              _trsDescription.getUrl(),
                              _trsDescription.getType(),
                              _trsDescription.getTitle(),
                              _taskController,
                              _changeLogMemberRetryAdvisor,
                              _fetchStat,
                              _fetcherStrictSyntax.get());

          Future<NamedModelUpdate> future;
          if (runInSameThread)
          {
            future = new FutureTask<NamedModelUpdate>(fetcher);
            ((FutureTask<NamedModelUpdate>)future).run();
          }
          else
          {
            future = _fetcherExecutor.submit(fetcher);
          }
          processables.add(new Processable(future));
        }
        else if (change.getKind() == ChangeKind.DELETION)
        {
          // A deletion needs no fetch and is batched as a delete of the named model.
          NamedModelDelete delete =
                           new NamedModelDelete(change.getChangedURI(),
                                                null,
                                                null);
          processables.add(new Processable(delete));
          _deleteCount.incrementAndGet();
        }
        else
        {
          // skip other change kinds
          continue;
        }

        // Only entries that reached a batch (or failed patch parsing) move this marker; change
        // kinds skipped by the else branch above leave it unchanged.
        newLastProcessed = change;

        // processSubmitted waits on every Future in the batch before queueing it, so a slow fetch
        // holds up the whole batch.
        if (processables.size() == _batchSize.get())
        {
          BatchDescriptor descriptor = processSubmitted(processables);
          submittedCount += processables.size();
          // A batch that produced no updates returns a null descriptor and is never checkpointed;
          // its entries still count toward submittedCount, so the next non-empty batch can become
          // the checkpoint.
          if (descriptor != null &&
              submittedCount >= _writeLastProcessedAfter.get())
          {
            submitted.offer(new Submitted(change, descriptor));
            submittedCount = 0;
          }
          processables = new ArrayList<Processable>();
          ++batches;
          if (batches % (updateStatusBatchPeriod) == 0)
          {
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG,
                                                               getMetrics()));
          }
        }
        // Runs after every entry, not just after each batch, so last processed advances soon after
        // the writer finishes a checkpointed batch.
        updateLastProcessedFromSubmitted(submitted);
        checkAlive(_writerFuture);
      }
      // The final partial batch is never checkpointed; its entries are covered by setting
      // newLastProcessed once the writer is done.
      if (processables.size() > 0)
      {
        processSubmitted(processables);
        processables = new ArrayList<Processable>();
      }
      // Marks the queue's end so the writer stops after draining it; without this, the wait loop
      // below would not end.
      _writerQueue.markEnd();
      // Keeps committing checkpoints while waiting, so last processed follows the writer's
      // progress right up to completion.
      while (!_writerFuture.isDone())
      {
        waitForCompletion();
        updateLastProcessedFromSubmitted(submitted);
      }
      // Surfaces any writer failure as ExecutionException, which the handler below turns into
      // cleanOnError and a rethrow.
      _writerFuture.get();
      // Set only after the writer has completed every batch, so the stored position never runs
      // ahead of what was written.
      if (newLastProcessed != null)
      {
        _trsState.setLastProcessed(newLastProcessed);
        dev.debug("Updated last processed change log entry to " + newLastProcessed.toString());
      }

      if (_fetcherExecutor != null)
      {
        FetchUtils.shutdownFetchers(_fetcherExecutor);
      }
      BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
      if (configDataProvider != null && patchListener != null)
      {
        // Unregister config change listener
        configDataProvider.unregisterListener(patchListener);
      }

      // NONMEMBER_INDEXING is cleared only at the start of the run, not here.
      _trsState.clearAllErrors(ITrsState.ErrorType.MEMBER_ERROR,
                               ITrsState.ErrorType.NONMEMBER_CHANGELOG);

      return doneProcessing(System.currentTimeMillis());
    }
    catch (MemberException e)
    {
      // MemberException comes from processSubmitted when a member failure is not skippable; its
      // error was already recorded there, so only cleanup remains.
      cleanOnError();
      throw e;
    }
    catch (ExecutionException e)
    {
      // Raised when the writer or a fetch Future ends with an exception that FetchUtils does not
      // convert into a FetchException.
      cleanOnError();
      throw e;
    }
    catch (TaskAbortedException e)
    {
      // An abort requested through the task controller is logged at debug level only and does not
      // record a TRS error.
      _logger.debug(MessageFormat.format(Messages.getServerString("ChangelogTask.error.abortRequested"),
		                         _trsDescription.getUrl()));
      cleanOnError();
      throw e;
    }
    catch (FetchException e)
    {
      _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"),
		                         _trsDescription.getUrl()),
                    e);
      // Records the failing URL and its retry count from the exception, under the change log error
      // type.
      _trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG,
	                    e.getCause(),
	                    e.getUrl(),
	                    e.getAfterRetries());
      cleanOnError();
      throw e;
    }
    catch (Exception e)
    {
      // The run is reported as out of disk space when the exception's error chain contains either
      // of the listed class names.
      List<String> error = ExceptionUtil.errorChain(e);
      String[] expected = { "com.ibm.team.jis.lqe.dataset.DatasetProviderException",
                            "java.io.IOException" };
      int size = CollectionUtils.intersection(error, Arrays.asList(expected)).size();

      if ( size > 0)
      {
        String message = Messages.getServerString("changelog.outofdiskspace");
        _logger.error(MessageFormat.format(message + ": {0}", _trsDescription.getUrl()), e);

        // The original exception is wrapped, recorded with no URL, and thrown in its place, so
        // callers see OutOfDiskSpaceException.
        OutOfDiskSpaceException exception = new OutOfDiskSpaceException(message, e);
        _trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG,
                              exception,
                              null,
                              null);
        cleanOnError();
        throw exception;
      }

      // uri is assigned inside the format arguments, so it is set only for truncation, rollback
      // and missing-last-processed errors; other exceptions are recorded with a null URI.
      String uri = null;
      if (e instanceof TruncatedChangeLogException)
      {
        _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.truncatedChangelog"),
                                           (uri = _trsDescription.getUrl())),
                      e);
      }
      else if (e instanceof RollbackDetectedException)
      {
        _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.rollbackDetected"),
                                           (uri = _trsDescription.getUrl())),
                      e);
      }
      else if (e instanceof NeedsInitialIndexException)
      {
        _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.failedFindLastProcessedEntry"),
                                           (uri = _trsDescription.getUrl())),
                      e);
      }
      else
      {
        _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"),
                                           _trsDescription.getUrl()),
                      e);
      }
      _trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG,
                            e,
                            uri,
                            null);

      cleanOnError();
      throw e;
    }
    catch (Throwable th)
    {
      // Errors are wrapped, because call() is declared to throw only Exception.
      _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.fatalError.abortRequested"),
                                         _trsDescription.getUrl()),
                    th);
      _trsState.recordError(ITrsState.ErrorType.NONMEMBER_CHANGELOG,
                            th,
                            null,
                            null);

      cleanOnError();
      throw new Exception(th);
    }
    finally
    {
      dev.debug("ChangeLogTask finished Changelog processing for " + _trsDescription.getUrl());

      // Repeats the unregistration done on success, since on error paths this is the only place
      // the listener is removed from the provider.
      if (configDataProvider != null && patchListener != null)
      {
        // Unregister config change listener
        configDataProvider.unregisterListener(patchListener);
      }

      if (trsLog != null)
      {
        // Detaches the per-TRS file appender so later runs do not keep writing through it.
        trsLog.removeAllAppenders();
      }
    }
  }

  /**
   * Decides whether a creation patch must fall back to a full fetch; e.g. a patch created from A,
   * where every dataset holds A but an earlier entry in this run deletes A, returns true.
   */
  private boolean patchNeedsFetch(NamedModelPatch patch, ChangeLogEntry change, LinkedList<ChangeLogEntry> changes)
          throws DatasetProviderException
  {
    // If a patch has no created-from field, treat it as a normal patch
    if (patch.getCreatedFrom() == null)
    {
      return false;
    }

    // If the patch's base is missing from any dataset, the resource must be fetched
    for (IDatasetProvider target : _datasetProviders)
    {
      // Any single dataset lacking the base is enough, since each dataset applies the same batch.
      if (!target.containsNamedModel(patch.getCreatedFrom()))
      {
        return true;
      }
    }

    // Otherwise, the resource must still be fetched if the patch's base is deleted
    // earlier in this changeLog
    for (ChangeLogEntry c : changes)
    {
      // Only entries before the current one in this run matter; a deletion of the base later in
      // the log does not affect this patch.
      if (c.equals(change))
      {
        break;
      }

      if (c.getKind().equals(ChangeKind.DELETION) && c.getChangedURI().equals(patch.getCreatedFrom()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Values of zero or less are ignored, keeping the previous threshold (1000 by default).
   */
  public void setWriteLastProcessedAfter(final int committedCount)
  {
    if (committedCount > 0)
    {
      _writeLastProcessedAfter.set(committedCount);
    }
  }

  public void setFetcherStrictSyntax(final boolean strictSyntax)
  {
    _fetcherStrictSyntax.set(strictSyntax);
  }

  /**
   * Returns the stored final metrics once the run has ended; otherwise it builds a fresh
   * "INPROGRESS" snapshot from the live counters.
   */
  public ChangeLogTaskHealthMetrics getMetrics()
  {
    if (_metricsReference.get() != null)
    {
      return _metricsReference.get();
    }

    return getMetricsInternal("INPROGRESS", 0, 0, null);
  }

  public void setBatchDescriptorQueueSize(final int queueSize)
  {
    _batchDescriptorQueueSize.set(queueSize);
  }

  /**
   * Fetch statistics are cast to long, so fractional milliseconds are truncated; committed comes
   * from the writer's processed model count, or 0 before a writer exists.
   */
  private ChangeLogTaskHealthMetrics getMetricsInternal(String status, long endTime, int errorCount, String errorInfo) {
    return new ChangeLogTaskHealthMetrics(status,
        _startTime.get(),
        endTime,
        _fetchStat.getSampleSize(),
        (long) _fetchStat.getMin(),
        (long) _fetchStat.getMean(),
        (long) _fetchStat.getMax(),
        (long) _fetchStat.getStandardDeviation(),
        _patchCount.get(),
        _deleteCount.get(),
        _skippedCount.get(),
        errorCount,
        (_writer == null) ? 0 : _writer.getProcessedModelCount(),
                errorInfo,
                _currentPage.get(),
                _totalChangeLogEntries.get(),
                _rejectedCount.get());
  }

  /**
   * Resolves a batch into NamedModelUpdates in order, waiting on each Future, then queues the
   * updates as a single batch and returns its descriptor; returns null for an empty batch or one
   * with no updates.
   */
  private BatchDescriptor processSubmitted(final Collection<Processable> processables)
                          throws TaskAbortedException,
                                 InterruptedException,
                                 ExecutionException,
                                 MemberException
  {
    if (processables == null)
    {
      throw new IllegalArgumentException("Argument processables must not be null");
    }

    if (processables.size() == 0)
    {
      return null;
    }

    List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
    for (Processable processable : processables)
    {
      if (processable != null && processable.isFuture())
      {
        Future<NamedModelUpdate> future = processable._future;

        try
        {
          // A null result from the Future is dropped, so that member adds nothing to the batch.
          NamedModelUpdate update =
                           FetchUtils.processFetchFuture(future, _taskController);

          if (update != null)
          {
            updates.add(update);
          }
        }
        catch (FetchException e)
        {
          try
          {
            // A skippable cause is recorded as MEMBER_SKIPPED and the batch continues; any other
            // cause is recorded as MEMBER_ERROR and aborts the whole run via MemberException.
            if (_skipPolicy.isSkippable(e.getCause()))
            {
              _trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED,
                                    e.getCause(),
                                    e.getUrl(),
                                    e.getAfterRetries());
              _skippedCount.incrementAndGet();
            }
            else
            {
              _trsState.recordError(ITrsState.ErrorType.MEMBER_ERROR,
                                    e.getCause(),
                                    e.getUrl(),
                                    e.getAfterRetries());
              _logger.error(MessageFormat.format(Messages.getServerString("ChangelogTask.error.processingMemberResource"),
                                                 e.getUrl(),
                                                 _trsDescription.getUrl()));
              throw new MemberException(e);
            }
          }
          catch (IOException ioException)
          {
            // An IOException while recording the error is only logged; that member is dropped and
            // the batch carries on, even if its failure was not skippable.
            _logger.error(Messages.getServerString("ChangelogTask.error.loggingError"), ioException);
          }
        }
      }
      // Checked separately rather than in an else; a Processable holds only one of the two, so at
      // most one branch adds to the batch.
      if (processable != null && processable.isUpdate())
      {
        updates.add(processable._update);
      }
    }

    if (updates.size() > 0)
    {
      return BatchWriterUtils.writeAsBatch(updates,
                                           _writerQueue,
                                           _taskController);
    }
    return null;
  }

  /**
   * Commits at most one checkpoint per call, and only when the oldest one has been processed by
   * the writer; later checkpoints wait their turn, so last processed never skips ahead of an
   * unwritten batch.
   */
  private void updateLastProcessedFromSubmitted(final LinkedBlockingQueue<Submitted> submitted)
                                                throws InterruptedException
  {
    if (submitted.size() > 0)
    {
      Submitted lastCommitted = null;
      if (submitted.peek() != null &&
          (submitted.peek()._descriptor.isProcessed()))
      {
        lastCommitted = submitted.take();
      }

      if (lastCommitted != null)
      {
        _trsState.setLastProcessed(lastCommitted._change);
      }
    }
  }

  /**
   * Builds "failed" metrics and publishes them, then aborts the controller, clears the writer
   * queue and shuts down both executors; the callers rethrow afterwards.
   */
  private void cleanOnError() {
    int errorCount = 0;
    IResourceError firstError = null;
    if(_trsState.getChangeLogNonMemberError() != null) {
        firstError = _trsState.getChangeLogNonMemberError();
        errorCount++;
    }
    // The error count is the number of member errors plus one for a change log (non-member) error
    // if present; e.g. 3 member errors and a change log error give 4.
    long memberCount = _trsState.getMemberErrorsCount();
    if(memberCount > 0L) {
        errorCount = (int)( errorCount + memberCount);
    }

    // Without a change log error, the first of the member errors (read as offset 0, count 1) is
    // reported instead.
    if( firstError == null ) {
        try {
            Map<String, IResourceError>  errors = _trsState.getMemberErrors(0, 1);
            if(errors != null && ! errors.isEmpty()) {
                firstError = errors.values().iterator().next();
            }
        } catch (JSONException e) {
            _logger.error("", e);
        }
    }
    JSONObject firstErrorJson = null;
    if( firstError != null) {
        firstErrorJson = IndexerExceptionUtil.toJsonObject(firstError, true, 5 * 1024);
    }

    // The first error is serialized as JSON text into the metrics, or left null when there is
    // none.
    ChangeLogTaskHealthMetrics metrics = getMetricsInternal("failed", System.currentTimeMillis(), errorCount, firstErrorJson == null?null:firstErrorJson.toString(false));

    _metricsReference.set(metrics);
    _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG,
                                                       metrics));

    // Aborting the controller stops work that checks it; the abort is skipped if another party
    // already requested it.
    if (!_taskController.isAborted())
    {
      _taskController.abort();
    }
    if (_writerQueue != null)
    {
      _writerQueue.clear();
    }
    FetchUtils.shutdownFetchers(_fetcherExecutor);
    BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
  }

  /**
   * The status is "warnings" when any member was skipped or a patch is still rejected, otherwise
   * "success"; datasets are invalidated only when something was committed.
   */
  private ChangeLogTaskHealthMetrics doneProcessing(long endTime) {
    ChangeLogTaskHealthMetrics metrics = getMetricsInternal(
      (_skippedCount.get() > 0 || _rejectedCount.get() > 0)? "warnings" : "success",
      endTime, 0, null);

    if (metrics.getCommitted() > 0)
    {
      try
      {
        for (IDatasetProvider datasetProvider : _datasetProviders)
        {
          datasetProvider.invalidate();
        }
      }
      catch (DatasetProviderException e)
      {
        // A failed invalidation is only logged as a warning, and the run still reports its
        // computed status.
        _logger.warn(MessageFormat.format(Messages.getServerString("ChangelogTask.error.finishingChangelogProcessing"),
            _trsDescription.getUrl()),
            e.getCause());
      }
    }
    if (_logger.isDebugEnabled())
    {
      _logger.debug(new StringBuilder().append("Finished change log processing for ").append(_trsDescription.getUrl()).append(". Processed ").append(metrics.getCommitted()).append(" resources in ").append((metrics.getEndTime() - metrics.getStartTime())).append(" ms").toString());
    }

    // Stored so later getMetrics calls return these final numbers rather than a new in-progress
    // snapshot.
    _metricsReference.set(metrics);
    _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.CHANGE_LOG,
        metrics));
    return metrics;
  }

  /**
   * Maps the description's level string through log4j, defaulting to OFF; e.g. "DEBUG" gives
   * DEBUG, while null or an unknown word gives OFF.
   */
  private static Level getTrsLogLevel(String level)
  {
    if (level == null)
      return Level.OFF;
    return Level.toLevel(level, Level.OFF);
  }

  /**
   * One batch item holding either a pending fetch Future or a ready update; each constructor sets
   * one field and leaves the other null.
   */
  private static class Processable
  {
    public final Future<NamedModelUpdate> _future;
    public final NamedModelUpdate _update;

    public Processable(final Future<NamedModelUpdate> future)
    {
      _future = future;
      _update = null;
    }

    public Processable(final NamedModelUpdate update)
    {
      _update = update;
      _future = null;
    }

    public boolean isFuture()
    {
      if (_future != null)
      {
        return true;
      }
      return false;
    }

    public boolean isUpdate()
    {
      if (_update != null)
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Pairs the last change entry of a batch with that batch's descriptor; once the descriptor
   * reports processed, the entry becomes the stored last processed entry.
   */
  private static class Submitted
  {
    public final ChangeLogEntry _change;
    public final BatchDescriptor _descriptor;

    public Submitted(final ChangeLogEntry change,
	             final BatchDescriptor descriptor)
    {
      _change = change;
      _descriptor = descriptor;
    }
  }

  /** debug logging of changelog entries for selection resources */
  private static final class Selections {

    /**
     * Uses a logger of its own, named after the nested class, so its output can be switched on
     * separately from the task logger.
     */
    private static final Log log = LogFactory.getLog(ChangeLogTask.class.getName() + "." + Selections.class.getSimpleName());

    void debug(String m) {
      if (! log.isDebugEnabled()) return;
      log.debug(m);
    }

    /**
     * The pattern's placeholders are not in argument order: {3} is the order, {5} the identifier
     * and {4} the patch string.
     */
    void parsedPatch(ChangeLogPatch p) {
      if (! log.isDebugEnabled()) return;
      log.debug(MessageFormat.format("ChangeLogTask parsed changelog patch from TRS. order: {3} " +
                "id: {5} Resource: {0} beforeEtag: {1} afterEtag: {2} patchline: {4}", p.getChangedURI(), p.getBeforeEtag(), p.getAfterEtag(), p.getOrder(), p.getPatchString(), p.getIdentifier()));
    }

    /**
     * The URI filter is case-insensitive and runs before the debug check, so it applies even when
     * debug is off.
     */
    void parsed(ChangeLogEntry change) {
      // only log selection resources
      if (! change.getChangedURI().toLowerCase().contains("selection")  ) return;
      if (! log.isDebugEnabled()) return;
      if (change instanceof ChangeLogPatch) {
        parsedPatch((ChangeLogPatch)change);
        return;
      }
      log.debug(MessageFormat.format("ChangeLogTask parsed changelog event from TRS. order: {1} " + "id: {2} Resource: {0}", change.getChangedURI(), change.getOrder(), change.getIdentifier()));
    }

  }

  /**
   * Listens for commit and rejection callbacks from the configuration data provider and ignores
   * URIs not in this run's change list. It records or clears MEMBER_PATCH errors and keeps the
   * shared rejected count in step; e.g. a URI rejected twice raises the count by 1, and a later
   * successful commit lowers it by 1.
   */
  private static class PatchListener
  implements IConfigurationChangeListener
 {

    private final ITrsState trsState;
    /**
     * Holds the URIs currently counted as rejected, so each URI changes rejectedCount at most once
     * in each direction.
     */
    private final Set<String> current = new ConcurrentSkipListSet<>();
    private final AtomicLong rejectedCount;
    /**
     * Made unmodifiable in the constructor after being filled with every changed URI of the run.
     */
    private Set<String> myChanges;
    private final Logger trsLog;

    /** @param selectionsUrl
     * @return true if the selectionsUrl is among the changes of this run */
    private boolean clearRejectedPatch(String selectionsUrl) {
      if (! myChanges.contains(selectionsUrl)) return false;
      try {
      this.trsState.clearErrorsForResource(selectionsUrl, ITrsState.ErrorType.MEMBER_PATCH);
      if (current.remove(selectionsUrl)) this.rejectedCount.decrementAndGet();
      return true;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Clears every error kind recorded for the URL, unlike clearRejectedPatch, and adjusts the
     * rejected count the same way.
     */
    private boolean clearResource(String selectionsUrl) {
      if (! myChanges.contains(selectionsUrl)) return false;
      try {
      this.trsState.clearErrorsForResource(selectionsUrl);
      if (current.remove(selectionsUrl)) this.rejectedCount.decrementAndGet();
      return true;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Records the rejection as an InvalidPatchException carrying the message; a URI already in
     * current is recorded again but not counted twice.
     */
    private boolean trackRejectedPatch(String selectionsUrl, String message) {
      if (! myChanges.contains(selectionsUrl)) return false;
      try {
        this.trsState.recordError(ITrsState.ErrorType.MEMBER_PATCH,
            new InvalidPatchException(message), selectionsUrl, 0);
        if (current.add(selectionsUrl)) this.rejectedCount.incrementAndGet();
        return true;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    private PatchListener(ITrsState trsState, AtomicLong _rejectedCount, List<ChangeLogEntry> changes, Logger trsLog)
    {
      this.trsState = trsState;
      this.rejectedCount = _rejectedCount;
      this.trsLog = trsLog;
      this.myChanges = new HashSet<String>(changes.size());
      for ( ChangeLogEntry c : changes) {
        this.myChanges.add(c.getChangedURI());
      }
      this.myChanges = Collections.unmodifiableSet(myChanges);
    }

    @Override
    public void selectionsUpdated(String selectionsUrl) {
      if (clearRejectedPatch(selectionsUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact selections update: " + selectionsUrl);
    }

    @Override
    public void selectionsPatched(String selectionsUrl, String etag, Collection<String> added, Collection<String> removed) {
      if (clearRejectedPatch(selectionsUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact selections patch: " + selectionsUrl + " with etag: " + etag);
    }

    /** selection is at a different etag and the patch cannot be applied */
    @Override
    public void selectionsPatchRejected(String selectionsUrl, String currentEtag, String beforeEtag, String afterEtag) {
      // ignore the rejected patch if we're at the state of the patch anyway
      if (currentEtag != null && currentEtag.equals(afterEtag)) {
        // When the current etag already equals the patch's after etag, the data is in its intended
        // state, so the rejection is treated like a successful patch.
        if (clearRejectedPatch(selectionsUrl) && trsLog != null)
          trsLog.trace("Ignoring artifact selections patch: " + selectionsUrl + " with etags: current=" + currentEtag + " before=" + beforeEtag + " after=" + afterEtag);
      } else {
        // The message includes the current, before and after etags to explain why the patch could
        // not be applied.
        String message1 = MessageFormat.format(
            Messages.getServerString("ChangelogTask.EtagsDoNotMatch"), //$NON-NLS-1$
            selectionsUrl, currentEtag, beforeEtag, afterEtag);
        trackRejectedPatch(selectionsUrl, message1);
        if (trsLog != null)
          trsLog.trace("Rejecting artifact selections patch: " + selectionsUrl + " with etags: current=" + currentEtag + " before=" + beforeEtag + " after=" + afterEtag);
      }
    }

    @Override
    public void resourceRemoved(String resourceUrl) {
      if (clearResource(resourceUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact removal: " + resourceUrl);
    }

    @Override
    public void resourceUpdated(String resourceUrl, boolean isVersioned) {
      if (clearResource(resourceUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact update: " + resourceUrl);
    }

    @Override
    public void configurationUpdated(String configUrl, String componentUrl, String selectionsUrl, List<String> subconfigurations) {
      // Errors are cleared under the configuration URL; the trace message shows the selections URL
      // instead.
      if (clearResource(configUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact configuration update: " + selectionsUrl);
    }

    @Override
    public void selectionsRemoved(String selectionsUrl) {
      if (clearRejectedPatch(selectionsUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact selections removal: " + selectionsUrl);
    }

    @Override
    public void otherPatched(String resourceUrl, String etag) {
      if (clearRejectedPatch(resourceUrl) && trsLog != null)
        trsLog.trace("Successful commit of artifact patch: " + resourceUrl + " with etag: " + etag);
    }

    @Override
    public void otherPatchRejected(String resourceUrl, String currentEtag, String beforeEtag, String afterEtag) {
      // ignore the rejected patch if we're at the state of the patch anyway
      if (currentEtag != null && currentEtag.equals(afterEtag)) {
        // Same etag rule as for selections: reaching the after etag counts as success and clears
        // any earlier rejection.
        if (clearRejectedPatch(resourceUrl) && trsLog != null)
          trsLog.trace("Ignoring artifact patch: " + resourceUrl + " with etags: current=" + currentEtag + " before=" + beforeEtag + " after=" + afterEtag);
      } else {
        String message1 = MessageFormat.format(
            Messages.getServerString("ChangelogTask.ArtEtagsDoNotMatch"),
            resourceUrl, currentEtag, beforeEtag, afterEtag);
      trackRejectedPatch(resourceUrl, message1);
      if (trsLog != null)
        trsLog.trace("Rejecting artifact patch: " + resourceUrl + " with etags: current=" + currentEtag + " before=" + beforeEtag + " after=" + afterEtag);
      }
    }

}

}
