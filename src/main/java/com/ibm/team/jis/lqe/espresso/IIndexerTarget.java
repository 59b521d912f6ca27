package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;

import java.util.List;

/**
 *
 * This is the interface that defines the behavior for updating a dataset target.
 * <p>
 */
public interface IIndexerTarget {

	/**
	 * Update all models in the given list atomically
	 * @param updates
	 * @throws IndexerTargetException
	 */
	public void updateNamedModels(List<NamedModelUpdate> updates) throws IndexerTargetException;

    /**
     * To be used when a dataset that was previously closed must be reopened for additional updates.
     * 
     * @throws IndexerTargetException
     */
    void reopen() throws IndexerTargetException;
}
