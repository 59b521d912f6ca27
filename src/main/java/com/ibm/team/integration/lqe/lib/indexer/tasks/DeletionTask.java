/*
 * Deletes every named graph that the dataset query links to this tracked resource set's URL. It
 * queries repeatedly for up to a set limit of graph names and passes them as NamedModelDelete
 * batches, through a bounded queue, to one BatchWriter running on its own executor thread. Before
 * each new query, the loop waits until the writer has processed the last batch it was handed, and
 * it stops once a query returns no rows. On success it ends the queue, waits for the writer, shuts
 * down the executor and publishes success metrics to the TRS state. On any failure it aborts the
 * controller, clears the queue, publishes failed metrics, records a deletion error and rethrows.
 */
package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelDelete;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.LatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskMetrics;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.util.IndexerExceptionUtil;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchDescriptor;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchWriter;
import com.ibm.team.integration.lqe.lib.indexer.writer.BatchWriterUtils;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

public class DeletionTask extends AbstractTask implements Callable<DeletionTaskMetrics> {
    static final AtomicInteger _id = new AtomicInteger(0);
    private static final Log _logger = LogFactory.getLog(DeletionTask.class);
    BatchWriter _writer;
    Future<Void> _writerFuture;
    ThreadPoolExecutor _writerExecutor;
    EndableArrayBlockingQueue<BatchDescriptor> _writerQueue;
    /**
     * The %s takes the TRS URL and the %d takes the query limit; DISTINCT means each graph appears
     * at most once per query.
     */
    private static final String SPARQL = "SELECT DISTINCT ?g WHERE {GRAPH ?g {?s <http://galbenia.net/ns/trs#TrackedResourceSetProvider> <%s>}} LIMIT %d"; //$NON-NLS-1$
    /**
     * Read only when call() builds the queue, so a change must be made before call() to take
     * effect.
     */
    private AtomicInteger _batchDescriptorQueueSize = new AtomicInteger(25);
    /**
     * Formatted into _sparql once at the start of call(), so later changes do not affect a run in
     * progress.
     */
    private AtomicInteger _queryLimit = new AtomicInteger(1000);
    private String _sparql;
    /**
     * Stays 0 until call() starts, so metrics read before then report a start time of 0.
     */
    private AtomicLong _startTime = new AtomicLong();
    /**
     * Once set, getMetrics returns this final value instead of building an in-progress snapshot.
     */
    private AtomicReference<DeletionTaskMetrics> _metricsReference = new AtomicReference<DeletionTaskMetrics>();

    public DeletionTask(ITrsDescription trsDescription, ITrsState trsState, IDatasetProvider datasetProvider,
            ITaskController taskController) {
        super(trsDescription, trsState, datasetProvider, taskController);
    }

    @Override
    public DeletionTaskMetrics call() throws Exception {
        try {
            _startTime.set(System.currentTimeMillis());
            _logger.info(MessageFormat.format(Messages.getServerString("DeletionTask.start"), //$NON-NLS-1$
                    _trsDescription.getUrl()));
            // An abort requested before the run stops it here, before any writer or executor is
            // created.
            _taskController.checkpoint();

            // Clear the list of any errors from the last run
            _trsState.clearAllErrors();

            // A fresh queue and writer are built on each call; the executor has a single thread,
            // and the writer is submitted before any batch is queued so that a consumer exists.
            _writerQueue = new EndableArrayBlockingQueue<BatchDescriptor>(_batchDescriptorQueueSize.get());
            _writer = new BatchWriter(_writerQueue, _datasetProvider, _taskController);
            _writerExecutor = ThreadUtil.createThreadPoolExecutor(
                    BatchWriter.class.getSimpleName() + "[" + _trsDescription.getLabel() + "]", 1, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            _writerFuture = _writerExecutor.submit(_writer);
            _sparql = String.format(SPARQL, _trsDescription.getUrl(), _queryLimit.get());

            BatchDescriptor lastBatch = null;
            List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
            // Status is published once every (between-writes + 1) full batches: with 4 between
            // writes the period is 5, so it is written after batches 5, 10 and so on; trailing
            // partial batches are not counted.
            int updateStatusBatchPeriod = _batchesBetweenStatusWrites.get() + 1;
            int batches = 0;
            while (true) {
                _taskController.checkpoint();
                // The query matches graphs that still exist, so querying again before the previous
                // deletes are applied would return the same graphs and queue duplicate deletes.
                // checkAlive surfaces a failed writer instead of letting this loop spin forever.
                if (lastBatch != null) {
                    while (!lastBatch.isProcessed()) {
                        _taskController.checkpoint();
                        checkAlive(_writerFuture);
                        Thread.sleep(100);
                    }
                }
                QueryExchange result = _datasetProvider.runQuery(_sparql, IndexerConstants.INTERNAL_USER, null);
                try {
                    ResultSet rs = result.getResultSet();
                    // An empty result means no graph for this TRS is left, which is the only
                    // normal exit from the loop.
                    if (!rs.hasNext()) {
                        break;
                    }

                    while (rs.hasNext()) {
                        _taskController.checkpoint();
                        checkAlive(_writerFuture);
                        QuerySolution sol = rs.next();
                        RDFNode node = sol.get("g"); //$NON-NLS-1$
                        // Solutions with no binding for g, or with a literal binding, are skipped.
                        if (node != null && node.isResource()) {
                            String graph = node.asResource().getURI().toString();
                            NamedModelUpdate modelUpdate = new NamedModelDelete(graph, null, null);
                            updates.add(modelUpdate);
                            // Full batches are flushed as soon as they fill: with a batch size of
                            // 100 and 250 rows, two batches go out here and the remaining 50 go
                            // out after the result loop.
                            if (updates.size() == _batchSize.get()) {
                                lastBatch = BatchWriterUtils.writeAsBatch(updates, _writerQueue, _taskController);
                                // A new list is started instead of clearing the old one, because
                                // the old one has just been handed to writeAsBatch.
                                updates = new ArrayList<NamedModelUpdate>();
                                ++batches;
                                if (batches % updateStatusBatchPeriod == 0) {
                                    _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REMOVE,
                                            getMetrics()));
                                }
                            }
                        }
                    }
                    // Flushes the partial batch so lastBatch points at the final deletes of this
                    // query round, which the next iteration waits on.
                    if (updates.size() > 0) {
                        lastBatch = BatchWriterUtils.writeAsBatch(updates, _writerQueue, _taskController);
                        updates = new ArrayList<NamedModelUpdate>();
                    }
                    checkAlive(_writerFuture);
                } finally {
                    // Runs in finally so the query exchange is closed even when a checkpoint or
                    // checkAlive throws partway through the results.
                    result.close();
                }
            }
            // The queue must not be ended until the last batch has been processed.
            if (lastBatch != null) {
                while (!lastBatch.isProcessed()) {
                    checkAlive(_writerFuture);
                    waitForCompletion();
                }
            }
            // Signals the writer that no more batches will come, which lets its future complete.
            _writerQueue.markEnd();
            while (!_writerFuture.isDone()) {
                waitForCompletion();
            }
            _writerFuture.get(); // Check for errors. already retrieved and checked in waitForCompletion/checkAlive, but
                                 // defense in depth.
            // all done, shut down the writer
            BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
            long endTime = System.currentTimeMillis();
            // The success metrics take the processed count from the writer after it has finished.
            DeletionTaskMetrics metrics = getMetricsInternal("success", endTime, null); //$NON-NLS-1$
            _logger.info(MessageFormat.format(Messages.getServerString("DeletionTask.finish"), //$NON-NLS-1$
                    _trsDescription.getUrl(), _writer.getProcessedModelCount(),
                    metrics.getEndTime() - metrics.getStartTime()));
            // Set before the state update so that any later getMetrics call returns the final
            // metrics.
            _metricsReference.set(metrics);
            _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REMOVE, metrics));

            return metrics;
        } catch (TaskAbortedException te) {
            _logger.error(MessageFormat.format(Messages.getServerString("DeletionTask.error.abortRequested"), //$NON-NLS-1$
                    _trsDescription.getUrl()), te);
            cleanOnError();
            this.setDeleteBlockingError(te);
            throw te;
        } catch (Exception e) {
            _logger.error(
                    MessageFormat.format(Messages.getServerString("DeletionTask.error.fatalError"), _trsDescription.getUrl()), e); //$NON-NLS-1$
            cleanOnError();
            this.setDeleteBlockingError(e);
            throw e;
        } catch (Throwable t) {
            _logger.error(MessageFormat.format(Messages.getServerString("DeletionTask.error.fatalError"), _trsDescription //$NON-NLS-1$
                    .getUrl()), t);
            cleanOnError();
            this.setDeleteBlockingError(t);
            throw new Exception(t);
        }
    }

    /**
     * Zero or negative values are ignored, so the previous limit, 1000 by default, stays in force.
     */
    public void setQueryLimit(int limit) {
        if (limit > 0) {
            _queryLimit.set(limit);
        }
    }

    /**
     * No validation is done here; the value is passed to the queue constructor on the next call().
     */
    public void setBatchDescriptorQueueSize(int queueSize) {
        _batchDescriptorQueueSize.set(queueSize);
    }

    /**
     * Until final metrics exist, returns an INPROGRESS snapshot with end time 0 and the writer's
     * current processed count.
     */
    public DeletionTaskMetrics getMetrics() {
        if (_metricsReference.get() != null) {
            return _metricsReference.get();
        }

        return getMetricsInternal("INPROGRESS", 0l, null); //$NON-NLS-1$
    }

    /**
     * The count is 0 when no writer exists yet, for example when call() fails at its first
     * checkpoint.
     */
    private DeletionTaskMetrics getMetricsInternal(String status, long endTime, String errorInfo) {
        return new DeletionTaskMetrics(status, _startTime.get(), endTime, _writer == null ? 0 : _writer
                .getProcessedModelCount(), errorInfo);
    }

    /**
     * Records the failure as a NONMEMBER_DELETION error on the TRS state, with no resource and 0
     * as the extra arguments.
     */
    private void setDeleteBlockingError(Throwable error) throws IOException {
        _trsState.recordError(ITrsState.ErrorType.NONMEMBER_DELETION, error, null, 0);
    }

    /**
     * May run after a failure before the writer was set up, which is why the queue is checked for
     * null.
     */
    protected void cleanOnError() {
        // take care of anything pending for cleanup here due to error, and shut down the writer.

        // Signal to other threads to abort, if they haven't already
        if (!_taskController.isAborted()) {
            // Aborting first means the writer and any other threads watching this controller stop
            // instead of taking more work.
            _taskController.abort();
        }
        // Make sure the queue is empty so the worker threads can recognize the abort and exit
        if (_writerQueue != null) {
            _writerQueue.clear();
        }

        // Any delete-processing error already held by the state is turned into JSON and attached
        // to the failed metrics as error info.
        IResourceError firstError = _trsState.getDeleteProcessingError();
        JSONObject firstErrorJson = null;
        if (firstError != null) {
            firstErrorJson = IndexerExceptionUtil.toJsonObject(firstError, true, 5120);
        }
        DeletionTaskMetrics metrics = getMetricsInternal("failed", System.currentTimeMillis(), //$NON-NLS-1$
                firstErrorJson == null ? null : firstErrorJson.toString(false));

        // The failed metrics replace the in-progress view and are published to the state before
        // the writer executor is shut down.
        _metricsReference.set(metrics);
        _trsState.setLatestTaskMetric(new LatestTaskMetric(ILatestTaskMetric.Type.REMOVE, metrics));

        BatchWriterUtils.shutdownBatchWriter(_writerExecutor, _writerFuture);
    }
}
