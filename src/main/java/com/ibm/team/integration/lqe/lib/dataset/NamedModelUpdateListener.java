package com.ibm.team.integration.lqe.lib.dataset;

/**
 * A simple callback interface for clients to get notified when a NamedModelUpdate request is ready.
 *
 */
public interface NamedModelUpdateListener {

    /**
     * This is called from setComplete after the completion flag is set; any exception it throws
     * propagates to the caller of setComplete.
     */
    public void updatedNamedModel(NamedModelUpdate namedModelUpdate) throws DatasetProviderException;

}
