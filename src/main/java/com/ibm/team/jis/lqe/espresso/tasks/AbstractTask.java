package com.ibm.team.jis.lqe.espresso.tasks;

import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * The base class for all Espresso indexing tasks
 * </p>
 */
public abstract class AbstractTask {

    /*
     * The Description...
     */
    protected ITRSDescription _trsDescriptor;

    /*
     * The status...
     */
    protected ITRSState _trsStatus;

    /*
     * The Dataset Provider...
     */
    protected IDatasetProvider _datasetProvider;

    /*
     * The task controller...
     */
    protected ITaskController _taskController;

    /**
     * The batch size to use...
     */
    protected AtomicInteger _batchSize;

    /*
     * If the task should dynamically increase the number of fetcher threads beyond the minimum...
     */
    protected AtomicBoolean _useDynamicFetcherThreadCount;

    /**
     * Each of the four arguments must be non-null, or construction fails with
     * IllegalArgumentException. Batch size starts at 50 and dynamic fetcher growth starts on,
     * until the setters change them.
     */
    public AbstractTask(ITRSDescription trsDescriptor, ITRSState trsStatus, IDatasetProvider datasetProvider, ITaskController taskController) {
        _batchSize = new AtomicInteger(50);
        _useDynamicFetcherThreadCount = new AtomicBoolean(true);

        if (trsDescriptor == null) {
            throw new IllegalArgumentException("Argument trsDescriptor must not be null");
        }
        if (trsStatus == null) {
            throw new IllegalArgumentException("Argument trsStatus must not be null");
        }
        if (datasetProvider == null) {
            throw new IllegalArgumentException("Argument provider must not be null");
        }
        if (taskController == null) {
            throw new IllegalArgumentException("Argument taskController must not be null");
        }

        this._trsDescriptor = trsDescriptor;
        this._trsStatus = trsStatus;
        this._datasetProvider = datasetProvider;
        this._taskController = taskController;
    }

    /**
     * Poll step used while waiting on other threads. The checkpoint comes before the 100 ms sleep,
     * so an abort surfaces as TaskAbortedException right away.
     */
    protected void waitForCompletion() throws TaskAbortedException, InterruptedException {
        _taskController.checkpoint();
        Thread.sleep(100);
    }

    /**
     * Set the batch size to use for the indexing run. This method can be called while the run is in-progress.
     * 
     * @param batchSize The number of resources contained in a single transaction...
     */
    public void setBatchSize(int batchSize) {
        _batchSize.set(batchSize);
    }

    /**
     * If the task should dynamically increase the number of fetcher threads beyond the minimum...
     * 
     * @param useDynamicThreadCount true to allow the fetcher thread count to grow dynamically
     */
    public void setUseDynamicFetcherThreadCount(boolean useDynamicThreadCount) {
        _useDynamicFetcherThreadCount.set(useDynamicThreadCount);
    }

    /**
     * Checks for exceptions; if the task has finished with an exception, it is propagated
     * 
     * @param future the finished/still running task
     * @return always true, unless an exception is thrown
     */
    public static boolean checkAlive(Future<Void> future) throws InterruptedException, ExecutionException {
        // This never blocks, because get() runs only on a finished future. A failure inside the
        // task resurfaces here as ExecutionException. A null or still-running future counts as
        // alive.
        if (future != null && future.isDone()) {
            future.get();
        }
        return true;
    }
}
