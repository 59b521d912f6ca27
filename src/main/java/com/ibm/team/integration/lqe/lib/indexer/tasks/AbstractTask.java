package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for Indexing tasks
 *
 */
public abstract class AbstractTask {
  protected ITrsDescription _trsDescription;
  protected ITrsState _trsState;
  protected IDatasetProvider _datasetProvider;
  protected ITaskController _taskController;
  /**
   * Held in atomics so values set through the setters are visible to a task running on another
   * thread. Defaults are a batch size of 50, dynamic fetcher count off and 0 batches between
   * status writes.
   */
  protected AtomicInteger _batchSize = new AtomicInteger(50);
  protected AtomicBoolean _useDynamicFetcherThreadCount = new AtomicBoolean(false);
  protected AtomicInteger _batchesBetweenStatusWrites = new AtomicInteger(0);

  public AbstractTask(ITrsDescription trsDescriptor, ITrsState trsStatus, IDatasetProvider datasetProvider, ITaskController taskController) {
    if (trsDescriptor == null)
      throw new IllegalArgumentException("Argument trsDescriptor must not be null");
    if (trsStatus == null)
      throw new IllegalArgumentException("Argument trsStatus must not be null");
    if (datasetProvider == null) 
      throw new IllegalArgumentException("Argument provider must not be null");
    if (taskController == null) 
      throw new IllegalArgumentException("Argument taskController must not be null");
    _trsDescription = trsDescriptor;
    _trsState = trsStatus;
    _datasetProvider = datasetProvider;
    _taskController = taskController;
  }
  
  /**
   * Check with the task controller to see if there is a Cancel being requested and also sleep 1/10th of a second.
   * @throws TaskAbortedException
   * @throws InterruptedException
   */
  protected void waitForCompletion() throws TaskAbortedException, InterruptedException {
    _taskController.checkpoint();
    // The abort check comes before the sleep, so an abort already requested ends the wait without
    // sleeping; otherwise each call waits at least 100 ms.
    Thread.sleep(100);
  }
  
  /**
   * Updates the configured batch size.
   *
   * @param batchSize the size of batches used in the reading of resources from TRS and
   * the updating of the triplestore.
   */
  public void setBatchSize(int batchSize) {
    // Stored as given with no range check; zero or negative values are not rejected here.
    _batchSize.set(batchSize);
  }

  /**
   * Updates the configured dynamic fetcher thread count.
   *
   * @param useDynamicThreadCount the flag used to enable or disable dynamic changes of the fetcher thread count based on runtime statistics.
   */
  public void setUseDynamicFetcherThreadCount(boolean useDynamicThreadCount) {
    _useDynamicFetcherThreadCount.set(useDynamicThreadCount);
  }
  
  /**
   * Updates the configured batches between status writes count.
   *
   * @param batchesBetweenStatusWrites the number of batches fetched between writes of the status graph to the index
   */
  public void setBatchesBetweenStatusWrites(int batchesBetweenStatusWrites) {
    _batchesBetweenStatusWrites.set(batchesBetweenStatusWrites);
  }
  
  /**
   * Always returns true. If the future has finished running, this method calls get on it, so that any
   * exception thrown by the nested task is propagated to the caller as an ExecutionException.
   *
   * @param future
   * @throws ExecutionException, InterruptedException
   * @return
   */
  public static boolean checkAlive(Future<Void> future) throws InterruptedException, ExecutionException {
    // A null or unfinished future returns at once without blocking; a finished one rethrows its
    // failure as an ExecutionException, or a CancellationException if it was cancelled.
    if (future != null && future.isDone())
      future.get();
    return true;
  }
}
