/*
 * Helpers for the producer side of the batch writer queue and for stopping the writer thread pool.
 * writeAsBatch wraps a list of updates in a BatchDescriptor and hands it to addToWriterQueue.
 * addToWriterQueue blocks until the bounded queue accepts the batch, checking the task controller
 * between attempts, and writeAsBatch then returns the descriptor to the caller.
 * shutdownBatchWriter shuts down the writer executor through ThreadUtil and logs an interrupt
 * rather than propagating it.
 */
package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatchWriterUtils {
    private static final Log _logger = LogFactory.getLog(BatchWriterUtils.class);
    
    public static BatchDescriptor writeAsBatch(final List<NamedModelUpdate> updates, final EndableArrayBlockingQueue<BatchDescriptor> writerQueue, final ITaskController controller) throws InterruptedException,
        TaskAbortedException {
        if(updates == null) {
            throw new IllegalArgumentException("Argument updates must not be null");
        }
        if(writerQueue == null) {
            throw new IllegalArgumentException("Argument writerQueue must not be null");
        }
        if(controller == null) {
            throw new IllegalArgumentException("Argument controller must not be null");
        }
        
        // The same descriptor goes on the queue and back to the caller, so the caller keeps a
        // handle on the batch that the writer later marks processed.
        final BatchDescriptor batchDesc = new BatchDescriptor(updates);
        BatchWriterUtils.addToWriterQueue(batchDesc, writerQueue, controller);
        return batchDesc;
    }
    
    public static void addToWriterQueue(final BatchDescriptor batch, final EndableArrayBlockingQueue<BatchDescriptor> writerQueue, final ITaskController controller) throws InterruptedException,
        TaskAbortedException {
        if(batch == null) {
            throw new IllegalArgumentException("Argument updates must not be null");
        }
        if(writerQueue == null) {
            throw new IllegalArgumentException("Argument writerQueue must not be null");
        }
        if(controller == null) {
            throw new IllegalArgumentException("Argument controller must not be null");
        }
        // The checkpoint runs before every offer attempt, so an abort is noticed within about two
        // seconds even when the queue stays full and nothing is draining it.
        do {
            controller.checkpoint();
        } while(!writerQueue.offer(batch, 2L, TimeUnit.SECONDS));
    }
    
    /**
     * A null executor is accepted and leads to no action.
     */
    public static void shutdownBatchWriter(final ThreadPoolExecutor writerExecutor, final Future<Void> writerFuture) {
        if(writerExecutor != null) {
            try {
                ThreadUtil.shutdownExecutor(writerExecutor, 2L, 300L, "Writer Executor"); //$NON-NLS-1$
            }
            catch(final InterruptedException e) {
                _logger.error(Messages.getServerString("BatchWriter.error.interrupted"), e);
            }
        }
    }
}
