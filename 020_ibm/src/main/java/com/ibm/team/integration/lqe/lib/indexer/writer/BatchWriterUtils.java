package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to queue batches for the batch writer and to shut the writer down.
 * 
 * <p> Provides a static entry point to generate the Descriptor.
 * 
 */
public class BatchWriterUtils
{
    /**
     * The poll and offer timeout in seconds, shared by Batcher, BatchWriter and addToWriterQueue.
     * It bounds how long an abort can go unnoticed while a thread waits on a queue.
     */
    static final int OFFER_SOURCE_TIMEOUT = 2; // seconds
    /**
     * These two values are passed straight to ThreadUtil.shutdownExecutor as the timeout and the
     * wait gap.
     */
    static final int SHUTDOWN_WAIT_TIMEOUT = 300;
    static final int SHUTDOWN_WAIT_GAP = 2;

    private static final Log _logger = LogFactory.getLog(BatchWriterUtils.class);

    /**
     * 
     * Write to the Batch Writer queue.....
     * 
     * @param updates
     *            must not be <code>null</code>
     * @param writerQueue
     *            must not be <code>null</code>. This is the current writer queue.
     * @param controller
     *            must not be <code>null</code>
     * @return descriptor. This object is a producer consumer coupling between the queue and the
     *         worker. Cannot be <code>null</code>.
     * @throws InterruptedException
     * @throws TaskAbortedException
     */
    public static BatchDescriptor writeAsBatch(List<NamedModelUpdate> updates,
            EndableArrayBlockingQueue<BatchDescriptor> writerQueue, ITaskController controller)
            throws InterruptedException, TaskAbortedException
    {
        if (updates == null) {
            throw new IllegalArgumentException("Argument updates must not be null");
        }
        if (writerQueue == null) {
            throw new IllegalArgumentException("Argument writerQueue must not be null");
        }
        if (controller == null) {
            throw new IllegalArgumentException("Argument controller must not be null");
        }
        // The descriptor shares the caller's list. It is returned so the caller can watch
        // isProcessed once the writer has handled it.
        BatchDescriptor batchDescriptor = new BatchDescriptor(updates);
        // This can block for a long time when the queue is full; see addToWriterQueue.
        addToWriterQueue(batchDescriptor, writerQueue, controller);
        return batchDescriptor;
    }

    /**
     * Offers the descriptor to the writer queue, checking for an abort before each attempt.
     * 
     * @param descriptor
     *            must not be <code>null</code>
     * @param writerQueue
     * @param controller
     * @throws InterruptedException
     * @throws TaskAbortedException
     */
    public static void addToWriterQueue(BatchDescriptor descriptor,
            EndableArrayBlockingQueue<BatchDescriptor> writerQueue, ITaskController controller)
            throws InterruptedException, TaskAbortedException
    {
        if (descriptor == null) {
            throw new IllegalArgumentException("Argument updates must not be null");
        }
        if (writerQueue == null) {
            throw new IllegalArgumentException("Argument writerQueue must not be null");
        }
        if (controller == null) {
            throw new IllegalArgumentException("Argument controller must not be null");
        }

        // Checks for an abort, then offers with a 2 second timeout, and repeats while the queue
        // stays full. It returns only once the descriptor is queued, or leaves through
        // TaskAbortedException or InterruptedException. With a full queue and no abort, it keeps
        // waiting.
        do {
            controller.checkpoint();
        } while (!writerQueue.offer(descriptor, OFFER_SOURCE_TIMEOUT, TimeUnit.SECONDS));

    }

    /**
     * Shuts down the writer executor. Blocking call.
     */
    public static void shutdownBatchWriter(ThreadPoolExecutor writerExecutor,
            Future<Void> writerFuture)
    {
        // A null executor makes this a no-op.
        if (null != writerExecutor) {
            try {
                // shutdown the pool
                ThreadUtil.shutdownExecutor(writerExecutor, SHUTDOWN_WAIT_GAP, SHUTDOWN_WAIT_TIMEOUT,
                        "Writer Executor");
            } catch (InterruptedException e) {
                // The interruption is logged and not rethrown, so the caller returns normally.
                _logger.error(Messages.getServerString("BatchWriter.error.interrupted"), e);
            }

        }
    }
}
