package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concurrent consumer for the write queue. Each batch taken from the queue is applied to every
 * target dataset provider, in the order the batches are dequeued.
 */
public class BatchWriter implements Callable<Void>
{
    /**
     * Constructor.
     * 
     * @param source
     *            must not be <code>null</code>
     * @param targets
     *            must not be <code>null</code>
     * @param taskController
     *            must not be <code>null</code>
     */
    public BatchWriter(EndableArrayBlockingQueue<BatchDescriptor> source,
            Collection<IDatasetProvider> targets, ITaskController taskController)
    {
        if (source == null) {
            throw new IllegalArgumentException("Argument source must not be null");
        }
        if (targets == null) {
            throw new IllegalArgumentException("Argument targets must not be null");
        }
        if (taskController == null) {
            throw new IllegalArgumentException("Argument processController must not be null");
        }
        _source = source;
        _targets = targets;
        _taskController = taskController;
    }

    /**
     * Thread safe processed named model counter.
     * 
     * @return gets the model count
     */
    public int getProcessedModelCount()
    {
        return _processedCount.get();
    }

    /**
     * Consumes batches until the source queue is ended and empty.
     * 
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Void call() throws Exception
    {
        try {
            // An ended queue is still drained: the loop exits only once the queue is both ended
            // and empty.
            while ((_source.size() != 0) || !_source.isEnded()) {
                // Checking before each poll means an abort is noticed within about one poll
                // timeout (2 seconds), even when the queue is idle.
                _taskController.checkpoint();
                // A timed poll rather than a blocking take lets the loop re-check the end flag and
                // the abort state; it returns null on timeout.
                BatchDescriptor currentBatch = _source.poll(BatchWriterUtils.OFFER_SOURCE_TIMEOUT,
                        TimeUnit.SECONDS);
                if (currentBatch != null) {
                    long start = System.currentTimeMillis();
                    // If any target throws, the exception leaves the loop, the batch stays
                    // unprocessed and this writer stops. Targets that ran earlier keep what they
                    // wrote.
                    for (IDatasetProvider datasetProvider : _targets) {
                        // update the dataset....
                        datasetProvider.updateNamedModels(currentBatch.getNamedModelUpdates());
                    }
                    // One timing sample covers the whole batch across all targets.
                    _writerStats.push(System.currentTimeMillis() - start);
                    // This is marked only after every target has accepted the updates.
                    currentBatch.setProcessed();
                    // Counts named models, not batches: a batch of 3 updates adds 3.
                    _processedCount.addAndGet(currentBatch.getNamedModelUpdates().size());
                } // else continue until end polling
            }
            _logger.debug("BatchWriter is done processing. Exiting");
        } catch (TaskAbortedException e) {
            _logger.debug("Abort requested. BatchWriter is aborting.");
            // The remaining count is reported only when the producer side had not ended the queue.
            if (!_source.isEnded()) {
                if (_source.size() > 0) {
                    // The queue wasn't empty, so some batches remain unprocessed
                    _logger.warn(MessageFormat.format(
                            Messages.getServerString("BatchWriter.error.shutdown.unprocessed"),
                            _source.size()));
                }
            }
            throw e;
        } catch (DatasetProviderException e) {
            // Only the cause is logged, but the original exception is rethrown.
            _logger.error(Messages.getServerString("BatchWriter.error.fatal"), e.getCause());
            throw e;
        } catch (Exception e) {
            _logger.error(Messages.getServerString("BatchWriter.error.fatal"), e);
            throw e;
        } catch (Throwable e) {
            _logger.error(Messages.getServerString("BatchWriter.error.fatal"), e);
            // Errors and other non-Exception throwables are wrapped because call() may only throw
            // Exception.
            throw new Exception(e);
        }

        return null;
    }

    private static final Log _logger = LogFactory.getLog(BatchWriter.class);

    /**
     * Inbound queue of processed named models to index
     */
    private final EndableArrayBlockingQueue<BatchDescriptor> _source;

    /**
     * Target providers
     */
    private final Collection<IDatasetProvider> _targets;

    /**
     * Number of processed named models. May be queried during operation and post run
     */
    private final AtomicInteger _processedCount = new AtomicInteger(0);
    /**
     * Contains timing stats for the run.
     */
    private final RunningStat _writerStats = new RunningStat();
    /**
     * Checkpoint and abort control
     */
    private final ITaskController _taskController;
}
