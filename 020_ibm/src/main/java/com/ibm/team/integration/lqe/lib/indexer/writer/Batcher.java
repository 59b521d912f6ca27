package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Batches named model updates for batch insertion into the dataset.
 */
public class Batcher implements Callable<Void>
{
    private static final Log _logger = LogFactory.getLog(Batcher.class);
    /**
     * Number of triples to batch together. Default is 2500.
     */
    public static final int DEFAULT_BATCH_SIZE = 2500;

    /**
     * Constructor.
     * 
     * @param updateQueue
     *            queue to read updates from
     * @param batcherQueue
     *            queue to write batched updates to
     * @param batchSize
     *            size of the batch
     * @param taskContoller
     */
    public Batcher(EndableArrayBlockingQueue<NamedModelUpdate> updateQueue,
            EndableArrayBlockingQueue<BatchDescriptor> batcherQueue, int batchSize,
            ITaskController taskContoller)
    {
        if (updateQueue == null) {
            throw new IllegalArgumentException("Argument source must not be null");
        }
        if (batcherQueue == null) {
            throw new IllegalArgumentException("Argument target must not be null");
        }
        if (taskContoller == null) {
            throw new IllegalArgumentException("Argument processController must not be null");
        }
        // A zero or negative batch size keeps the default of 2500.
        if (batchSize > 0) {
            _batchSize = batchSize;
        }
        _source = updateQueue;
        _target = batcherQueue;
        _taskController = taskContoller;
    }

    /**
     * Thread safe batched named model counter.
     * 
     * @return gets the model count
     */
    public int getBatchedCount()
    {
        return _batchedCount.get();
    }

    /**
     * Thread safe batch counter.
     * 
     * @return batchs created
     */
    public int getBatchCount()
    {
        return _batchCount.get();
    }

    /**
     * Groups updates into batches until the source queue is ended and empty.
     * 
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Void call() throws Exception
    {
        NamedModelUpdate currentNamedModelUpdate = null;
        // Outer-outer loop runs until the source is empty.
        while ((_source.size() != 0) || !_source.isEnded()) {
            // Outer loop tries to create just one batch, then exits.
            List<NamedModelUpdate> currentUpdateList = new ArrayList<NamedModelUpdate>();
            try {
                int currentTripleCount = 0;
                // A batch closes when a poll times out with no update, or when the triple count
                // reaches the batch size. The size is measured in triples, not updates, and a
                // batch can overshoot by up to one update. For example, with a size of 2500 and
                // updates of 1000 triples each, the third update brings the count to 3000 and
                // closes a batch of 3 updates.
                do {
                    currentNamedModelUpdate = null;
                    // Checking before each poll bounds how long an abort can go unnoticed to about
                    // one poll timeout.
                    _taskController.checkpoint(); // Exits if the task has been terminated
                    currentNamedModelUpdate = _source.poll(BatchWriterUtils.OFFER_SOURCE_TIMEOUT,
                            TimeUnit.SECONDS); // Wait on new updates to appear
                    if (currentNamedModelUpdate != null) {
                        currentUpdateList.add(currentNamedModelUpdate);
                        currentTripleCount += currentNamedModelUpdate.getModel().size();
                    }
                    // If the inner loop dequeues nulls, it exits. Or if the batch is full.
                } while ((currentNamedModelUpdate != null)
                        && (currentTripleCount < _batchSize));

                // The list is empty when the very first poll timed out. Nothing is queued then,
                // and the outer loop re-checks whether the source has ended.
                if (currentUpdateList.size() > 0) {
                    // Write the list to the target queue
                    BatchWriterUtils.writeAsBatch(currentUpdateList, _target, _taskController);
                    int batchedCount = _batchedCount.addAndGet(currentUpdateList.size());
                    _batchCount.incrementAndGet();
                    if (_logger.isTraceEnabled()) {
                        _logger.trace(MessageFormat.format(
                                "Cumulative update count : {0}, Current update count: {1}, Current triple count: {2}",
                                batchedCount, currentUpdateList.size(), currentTripleCount));
                    }
                }
            } catch (TaskAbortedException taskException) {
                _logger.debug("Abort requested. Batcher is shutting down.");
                // Updates already gathered in currentUpdateList are dropped on abort. The logged
                // count covers only what is still in the source queue, and only when the source
                // had not ended.
                if (!_source.isEnded()) {
                    _logger.error(MessageFormat.format(
                            Messages.getServerString("Batcher.error.shutDown.unprocessed"),
                            _source.size()));
                }
                throw taskException;
            } catch (Exception e) {
                _logger.error(Messages.getServerString("Batcher.error.fatal"), e);
                // Any other failure ends this batcher. Updates gathered for the current batch are
                // not queued.
                throw e;
            } catch (Throwable e) {
                _logger.error(Messages.getServerString("Batcher.error.fatal"), e);
                throw new Exception(e); // to fulfill Callable signature
            }
        }
        _logger.debug("Batcher is done processing. Exiting");
        return null;
    }

    /**
     * Inbound queue of named model updates to batch
     */
    private final EndableArrayBlockingQueue<NamedModelUpdate> _source;

    /**
     * Outbound queue of batches for the writer
     */
    private final EndableArrayBlockingQueue<BatchDescriptor> _target;

    /**
     * Number of batched named models. May be queried during operation and post run
     */
    private final AtomicInteger _batchedCount = new AtomicInteger(0);

    /**
     * Number of batches. May be queried during operation and post run
     */
    private final AtomicInteger _batchCount = new AtomicInteger(0);

    private final ITaskController _taskController;

    /**
     * Not final because the constructor replaces the default only for a positive size.
     */
    private int _batchSize = DEFAULT_BATCH_SIZE;
}
