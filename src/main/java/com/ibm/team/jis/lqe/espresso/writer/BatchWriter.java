package com.ibm.team.jis.lqe.espresso.writer;

import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.common.EndableArrayBlockingQueue;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.RunningStat;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.text.MessageFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class takes care of writing models that are batched together. It is the
 * consumer in a set of producer/consumer pairs where the producers write their
 * incremental models to the queue and the consumer(s) read them and write them
 * to the target source. It takes the queue it must read from and the target
 * <code>IDatasetProvider</code> as construction time arguments.
 */
public class BatchWriter implements Callable<Void> {
  private static final Log            _logger         = LogFactory.getLog(BatchWriter.class);
  /**
   * This writer only polls this queue and reads its state; ending it is left to the producer side.
   */
  private EndableArrayBlockingQueue<BatchDescriptor> _source;                           // A
                                                                                                                                                                                                                                         // source
                                                                                                                                                                                                                                         // queue
                                                                                                                                                                                                                                         // for
                                                                                                                                                                                                                                         // incremental
                                                                                                                                                                                                                                         // models
  private IDatasetProvider            _target;                                          // a
                                                                                                                                                                                                                                         // dataset
                                                                                                                                                                                                                                         // provider
                                                                                                                                                                                                                                         // for
                                                                                                                                                                                                                                         // submitting
                                                                                                                                                                                                                                         // the
                                                                                                                                                                                                                                         // models
                                                                                                                                                                                                                                         // to
                                                                                                                                                                                                                                         // a
                                                                                                                                                                                                                                         // target
  private ITaskController             _taskController;                                  // obtains
                                                                                                                                                                                                                                         // the
                                                                                                                                                                                                                                         // signal
                                                                                                                                                                                                                                         // to
                                                                                                                                                                                                                                         // stop
                                                                                                                                                                                                                                         // processing
  private AtomicInteger               _processedCount = new AtomicInteger(0);           // keeps
                                                                                                                                                                                                                                         // track
                                                                                                                                                                                                                                         // of
                                                                                                                                                                                                                                         // how
                                                                                                                                                                                                                                         // many
                                                                                                                                                                                                                                         // models
                                                                                                                                                                                                                                         // the
                                                                                                                                                                                                                                         // writer
                                                                                                                                                                                                                                         // has
                                                                                                                                                                                                                                         // written
  private RunningStat                 _writerStats    = new RunningStat();              // keeps
                                                                                                                                                                                                                                         // track
                                                                                                                                                                                                                                         // of
                                                                                                                                                                                                                                         // the
                                                                                                                                                                                                                                         // times
                                                                                                                                                                                                                                         // taken
                                                                                                                                                                                                                                         // to
                                                                                                                                                                                                                                         // write
                                                                                                                                                                                                                                         // models
                                                                                                                                                                                                                                         // to
                                                                                                                                                                                                                                         // the
                                                                                                                                                                                                                                         // target

  /**
   * Constructs an instance of <code>BatchWriter</code> from the specified
   * <code>source</code> queue, the <code>target</code> dataset provider to
   * which the models should be written to, and a <code>ITaskController</code>
   * for determining when the consumer should stop the batched writing.
   * 
   * @param source
   *          a queue from which to pull incremental models for writing to the
   *          target. Must not be <code>null</code>
   * @param target
   *          the dataset provider to which the models should be written. Must
   *          not be <code>null</code>.
   * @param taskController
   *          the controller to check should the consumer should stop.
   * 
   * @throws IllegalArgumentException
   *           if any of the <code>source</code>, <code>target</code>, or
   *           <code>taskController</code> arguments is <code>null</code>.
   */
  public BatchWriter(EndableArrayBlockingQueue<BatchDescriptor> source, IDatasetProvider target,
      ITaskController taskController) {
    if (source == null) {
      throw new IllegalArgumentException("Argument source must not be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Argument target must not be null");
    }
    if (taskController == null) {
      throw new IllegalArgumentException("Argument processController must not be null");
    }

    this._source = source;
    this._target = target;
    this._taskController = taskController;
  }

  /**
   * @return the total number of models that this writer has processed
   */
  public int getProcessedModelCount() {
    // Counts models in written batches, not batches; it can be read from another thread while
    // call() runs.
    return this._processedCount.get();
  }

  /**
   * Reads batches from the source queue and writes them to the target until the
   * source has ended and is empty.
   */
  @Override
  public Void call() throws Exception {
    // The whole loop sits inside the try, so any failure ends call() and is reported through the
    // task's Future.
    try {
      while (true) {
        // Note: We cannot rely on the number of items in the source queue as a
        // completion criterion. We have to rely on whether the producer side has
        // ended processing and whether the queue has any contents.
        if (_source.isEnded() && _source.size() == 0) {
          _logger.debug("BatchWriter is done processing. Exiting");
          return null;
        }

        // Checked once per round, so a stop signal is noticed within about one poll timeout (2
        // seconds) plus the time of a write already under way.
        _taskController.checkpoint(); // Throws an exception if we have been signaled to stop
                                      // processing.
        BatchDescriptor newItem = _source.poll(2, TimeUnit.SECONDS);
        // null only means the 2-second wait passed with nothing queued, not that the input is
        // over.
        if (newItem == null) {
          continue; // Loop around again
        }
        // Timing covers only the target write, not the wait on the queue; e.g. a start at 1000 ms
        // and an end at 1250 ms pushes 250.
        long startTime = System.currentTimeMillis();
        // If this throws, the batch is neither marked processed nor counted, and the writer ends
        // through the catch clauses below.
        _target.updateNamedModels(newItem.getNamedModelUpdates()); // Write the models to the target
        _writerStats.push(System.currentTimeMillis() - startTime); // Update the running stats for
                                                                   // writer operations

        newItem.setProcessed();
        // Adds models, not batches: a batch of 50 updates adds 50. It runs after setProcessed(),
        // so a reader may briefly see a processed batch not yet counted.
        _processedCount.addAndGet(newItem.getNamedModelUpdates().size()); // Update the processed
                                                                          // count
      }
    } catch (TaskAbortedException e) {
      // Abort is expected on shutdown, so it is logged at debug and rethrown unchanged.
      _logger.debug("Abort requested. BatchWriter is aborting.");
      // Log a warning when we're being shutdown if the queue still has unprocessed items
      if (!_source.isEnded()) {
        _logger
            .warn(MessageFormat
                .format(
                    "BatchWriter is being shutdown while there may be unprocessed items. Total unprocessed items: {0}",
                    _source.size()));
      }
      // Rethrown so the Future of this task completes with the abort rather than a normal result.
      throw e;
    } catch (Exception e) {
      // Any other exception is logged with its stack and rethrown unchanged.
      _logger
          .error(
              "A fatal error occurred while trying to batch a set of resources. BatchWriter is aborting",
              e);
      throw e;
    } catch (Throwable t) {
      _logger
          .error(
              "A fatal error occurred while trying to batch a set of resources. BatchWriter is aborting",
              t);
      // call() may only throw Exception, so errors are wrapped with the original kept as the
      // cause.
      throw new Exception(t);
    }
  }
}
