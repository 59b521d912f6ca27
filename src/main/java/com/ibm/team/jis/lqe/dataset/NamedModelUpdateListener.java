/*
 * Callback run by NamedModelUpdate.setComplete with the completed update.
 */
package com.ibm.team.jis.lqe.dataset;

public interface NamedModelUpdateListener
{
    void updatedNamedModel(NamedModelUpdate update) throws DatasetProviderException;
}
