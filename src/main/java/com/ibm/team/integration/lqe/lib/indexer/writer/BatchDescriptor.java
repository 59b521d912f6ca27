package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singular unit for writing to the index. Provides a flag in order to mark when the batch of
 * updates has been processed.
 */
public class BatchDescriptor
{
    /**
     * 
     * Constructor
     * 
     * @param namedModelUpdates
     *            must not be <code>null</code>
     */
    public BatchDescriptor(List<NamedModelUpdate> namedModelUpdates)
    {
        if (namedModelUpdates == null) {
            throw new IllegalArgumentException("Argument modelUpdates must not be null");
        }
        // The list is stored as given, not copied, so later changes by the caller reach the
        // writer.
        _modelUpdates = namedModelUpdates;
    }

    /**
     * Set as being processed. Initial state is unprocessed.
     */
    public void setProcessed()
    {
        // The flag only ever moves from false to true, so repeated calls are harmless and another
        // thread polling isProcessed never sees it reset.
        _isCompleted.compareAndSet(false, true);
    }

    /**
     * Retrieve the processed state.
     * 
     * @return returns <code>true</code> if updates have been processed
     */
    public boolean isProcessed()
    {
        return _isCompleted.get();
    }

    /**
     * @return the modelUpdates
     */
    public List<NamedModelUpdate> getNamedModelUpdates()
    {
        return _modelUpdates;
    }

    /**
     * The wrapped update.
     */
    List<NamedModelUpdate> _modelUpdates;
    /**
     * Status of processing state
     */
    AtomicBoolean _isCompleted = new AtomicBoolean(false);
}
