package com.ibm.team.jis.lqe.espresso.writer;

import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for managing the producer and consumer threads of the batched
 * writer.
 */
public class BatchWriterUtils {
  private static final Log _logger = LogFactory.getLog(BatchWriterUtils.class);

  /**
   * Batches the list of models provided in <code>updates</code> to
   * <code>BatchDescriptor</code> and queues the descriptor in
   * <code>writerQueue</code> for the writer thread.
   * 
   * @param updates
   *          a <code>List</code> of new or updated incremental models to be
   *          queued. Must not be <code>null</code>.
   * @param writerQueue
   *          a synchronized list of <code>BatchDescriptor</code> for
   *          communicating with the writer thread. Must not be
   *          <code>null</code>.
   * @param controller
   *          the task controller that is used to monitor the operation. Must not
   *          be <code>null</code>.
   * 
   * @return the <code>BatchDescriptor</code> once it has been queued to the
   *         writer queue.
   */
  public static BatchDescriptor writeAsBatch(List<NamedModelUpdate> updates,
      EndableArrayBlockingQueue<BatchDescriptor> writerQueue, ITaskController controller)
      throws InterruptedException, TaskAbortedException {
    if (updates == null) {
      throw new IllegalArgumentException("Argument updates must not be null");
    }
    if (writerQueue == null) {
      throw new IllegalArgumentException("Argument writerQueue must not be null");
    }
    if (controller == null) {
      throw new IllegalArgumentException("Argument controller must not be null");
    }

    BatchDescriptor batch = new BatchDescriptor(updates);
    // Blocks until the batch is queued or a stop is signaled.
    addToWriterQueue(batch, writerQueue, controller);

    // Returned as soon as it is queued; the models are not written yet, and the caller can poll
    // isProcessed() to learn when they are.
    return batch;
  }

  /**
   * Adds the specified <code>BatchDescriptor</code> to the writer's queue.
   * 
   * @param descriptor
   *          a <code>BatchDescriptor</code> to be queued. Must not be
   *          <code>null</code>.
   * @param writerQueue
   *          a synchronized list of <code>BatchDescriptor</code> for
   *          communicating with the writer thread. Must not be
   *          <code>null</code>.
   * @param controller
   *          the task controller used to monitor the operation. Must not be
   *          <code>null</code>.
   */
  public static void addToWriterQueue(BatchDescriptor descriptor,
      EndableArrayBlockingQueue<BatchDescriptor> writerQueue, ITaskController controller)
      throws InterruptedException, TaskAbortedException {
    if (descriptor == null) {
      throw new IllegalArgumentException("Argument updates must not be null");
    }
    if (writerQueue == null) {
      throw new IllegalArgumentException("Argument writerQueue must not be null");
    }
    if (controller == null) {
      throw new IllegalArgumentException("Argument controller must not be null");
    }

    // TODO: may want to add a fixed timeout here rather than looping forever.
    do { // Loop around until we can add this batch successfully
      // Checkpoint runs before every attempt, so with a full queue a stop signal gets through
      // within about 2 seconds as TaskAbortedException; with no stop signal the loop has no bound.
      controller.checkpoint();
    } while (!writerQueue.offer(descriptor, 2, TimeUnit.SECONDS));
  }

  /**
   * Shuts down the writer threads by shutting down their
   * <code>ExecutorService</code>.
   * 
   * @param writerExecutor
   *          the thread executor for shutting down.
   * @param writerFuture
   *          ignored.
   */
  public static void shutdownBatchWriter(ThreadPoolExecutor writerExecutor, Future<Void> writerFuture) {

    // A null executor is accepted so cleanup paths can call this even when no writer was started.
    if (writerExecutor != null) {
      try {
        // Interruption while waiting is logged and swallowed; this method always returns normally.
        ThreadUtil.shutdownExecutor(writerExecutor, 2, 300, "Writer Executor");
      } catch (InterruptedException e) {
        _logger.error("Interrupted Exception occurred when shutting down the Writer Executor", e);
      }
    }
  }
}
