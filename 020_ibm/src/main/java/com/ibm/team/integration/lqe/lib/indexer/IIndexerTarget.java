package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;

import java.util.List;

/**
 * An indexer target
 *
 */
public interface IIndexerTarget {

    /**
     * Update one or more named graphs in the index target
     * 
     * @param newGraphs
     * @throws IndexerTargetException
     */
    void updateNamedModels(List<NamedModelUpdate> newGraphs) throws IndexerTargetException;
    
    /**
     * Reopen the index target
     * @throws IndexerTargetException
     */
    void reopen() throws IndexerTargetException;
    
}
