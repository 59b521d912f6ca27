/*
 * Groups single model updates taken from a source queue into lists of up to _batchSize items and
 * passes each list on as a BatchDescriptor to a target queue of the type BatchWriter consumes.
 * call() runs on its own thread: it fills one batch, queues it through
 * BatchWriterUtils.writeAsBatch, and adds its size to _batchedCount, which other threads can read
 * through getBatchedCount. It returns only once the source queue has been ended and is empty, and
 * it stops by exception when the task controller signals an abort.
 */
package com.ibm.team.jis.lqe.espresso.writer;

import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Batcher implements Callable<Void> {
  private static final Log                                    _logger             = LogFactory.getLog(Batcher.class);
  /**
   * Also used whenever the constructor is given a batch size of zero or less.
   */
  public static final int                                     DEFAULT_BATCH_SIZE  = 50;                                           // the
                                                                                                                                  // default
                                                                                                                                  // number
                                                                                                                                  // of
                                                                                                                                  // batched
                                                                                                                                  // models

  private EndableArrayBlockingQueue<NamedModelUpdate>               _source;            // the
                                                                                                                               // source
                                                                                                                               // producer
                                                                                                                               // queue
                                                                                                                               // for
                                                                                                                               // un-batched
                                                                                                                               // models
  private EndableArrayBlockingQueue<BatchDescriptor>                _target;            // the
                                                                                                                               // target
                                                                                                                               // queue
                                                                                                                               // for
                                                                                                                               // the
                                                                                                                               // batched
                                                                                                                               // models
  private int                                                 _batchSize          = DEFAULT_BATCH_SIZE;
  private ITaskController                                     _taskController;                                                    // stop
                                                                                                                                  // signal
                                                                                                                                  // provider
  private AtomicInteger                                       _batchedCount = new AtomicInteger(0);             // keeps
                                                                                                                                  // track
                                                                                                                                  // of
                                                                                                                                  // how
                                                                                                                                  // many
                                                                                                                                  // models
                                                                                                                                  // have
                                                                                                                                  // been
                                                                                                                                  // batched
                                                                                                                                  // by
                                                                                                                                  // this
                                                                                                                                  // Batcher

  /**
   * Constructs an instance of <code>Batcher</code> from the
   * <code>source</code> queue for unbatched models, the <code>target</code> queue
   * for batched models, the <code>batchSize</code> number of models in a batch,
   * and <code>taskController</code> for monitoring the batching operation.
   * 
   * @param source
   *          the producer queue from which the incremental models are pulled
   *          into. Must not be <code>null</code>.
   * @param target
   *          the queue to which the batched models must be submitted to. Must
   *          not be <code>null</code>.
   * @param batchSize
   *          the number of models to be included in a single batch.
   * @param taskController
   *          the controller for monitoring the operation. Must not be
   *          <code>null</code>.
   *          
   * @throws IllegalArgumentException
   *           if <code>source</code>, <code>target</code>, or
   *           <code>taskController</code> is <code>null</code>
   */
  public Batcher(EndableArrayBlockingQueue<NamedModelUpdate> source,
      EndableArrayBlockingQueue<BatchDescriptor> target, int batchSize, ITaskController taskController) {
    if (source == null) {
      throw new IllegalArgumentException("Argument source must not be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Argument target must not be null");
    }
    if (taskController == null) {
      throw new IllegalArgumentException("Argument processController must not be null");
    }

    // A non-positive size keeps the default, so passing 0 or -5 yields batches of up to 50.
    if (batchSize > 0) {
      this._batchSize = batchSize;
    }

    this._source = source;
    this._target = target;
    this._taskController = taskController;
  }

  /**
   * Counts models, not batches, and only those whose batch has been accepted by the target queue;
   * the atomic counter lets another thread read it while call() runs.
   */
  public int getBatchedCount() {
    return this._batchedCount.get();
  }

  @Override
  public Void call() throws Exception {
    NamedModelUpdate newItem = null;
    while (true) {
      // Queue size alone cannot end the loop, because the producer may still add items; both the
      // ended flag and an empty queue are required. This is checked only between batches, so a
      // partial batch already collected is always queued first.
      if (_source.isEnded() && _source.size() == 0) {
        // The producer is done and the source queue is drained.
        _logger.debug("Batcher is done processing. Exiting");
        return null;
      }

      // A new list every round is required because BatchDescriptor keeps this exact list and the
      // writer thread reads it later; reusing one list would alter batches already queued.
      List<NamedModelUpdate> batchedIncrementals = new ArrayList<NamedModelUpdate>();
      try {
        // The batch closes when it reaches _batchSize items or when a poll returns null, as a
        // blocking poll does after waiting 2 seconds with nothing to take. Example with size 50,
        // 120 items queued and the producer ended: rounds yield 50, 50, then 20 after the 21st
        // poll times out, and the next end check returns.
        do {
          newItem = null;
          // Checked before every poll, so an abort is noticed within about one 2-second timeout
          // even when the source is idle; it throws TaskAbortedException, handled below.
          _taskController.checkpoint(); // Check if stop has been signaled
          newItem = _source.poll(2, TimeUnit.SECONDS);
          if (newItem != null) {
            batchedIncrementals.add(newItem);
          }
        } while (newItem != null && batchedIncrementals.size() < _batchSize);
        // A round whose first poll times out collects nothing and queues nothing; control goes
        // back to the end check.
        if (batchedIncrementals.size() > 0) {
          // Blocks, retrying every 2 seconds and checking for abort, until the target queue has
          // room, so a full target queue stops this batcher from draining the source.
          BatchWriterUtils.writeAsBatch(batchedIncrementals, _target, _taskController);
          // Updated only after the batch is queued; in the 50, 50, 20 example the count reads 50,
          // 100, then 120.
          int count = _batchedCount.addAndGet(batchedIncrementals.size());
          if (_logger.isTraceEnabled()) {
            _logger.trace(MessageFormat.format("Batched count : {0}", count));
          }
        }
      } catch (TaskAbortedException e) {
        // The source size logged below counts only items still waiting in the source queue, and
        // the warning is skipped once the producer has ended the queue.
        _logger.debug("Abort requested. Batcher is shutting down.");
        // Log an error when we're being shutdown if the queue still has unprocessed items
        if (!_source.isEnded()) {
          _logger
              .error(MessageFormat
                  .format(
                      "Batcher is being shutdown while there may be unprocessed items. Total unprocessed items: {0}",
                      _source.size()));
        }
        // Rethrown so the caller of call() sees the abort rather than a normal return.
        throw e;
      } catch (Exception e) {
        // Any other checked exception, such as an InterruptedException from a poll or offer, also
        // ends the batcher and is rethrown unchanged.
        _logger.error("A fatal error occurred while trying to batch a set of resources. Batcher is aborting", e);
        throw e;
      } catch (Throwable t) {
        _logger.error("A fatal error occurred while trying to batch a set of resources. Batcher is aborting", t);
        // Errors are wrapped because call() declares only Exception.
        throw new Exception(t);
      }
    }
  }
}
