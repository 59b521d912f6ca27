/*
 * Declares the lifecycle of a dataset store (opening, closing, backup, compaction, invalidation,
 * size and version) and adds the graph-store, query, metrics and configuration-listener contracts
 * it inherits from its parent interfaces.
 */
package com.ibm.team.jis.lqe.dataset;

import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

public interface IDatasetProvider extends IConfigPropertyListener, IGraphStoreProvider, IQueryProvider, DatasetMetricsMXBean
{
    void open() throws DatasetProviderException;
    void close() throws DatasetProviderException;

    void backup(String backupPath) throws DatasetProviderException;
    void compact(ITaskController taskController) throws DatasetProviderException, TaskAbortedException;

    boolean isOpen();
    void invalidate() throws DatasetProviderException;

    long sizeOf();

    String getProviderVersion();
}
