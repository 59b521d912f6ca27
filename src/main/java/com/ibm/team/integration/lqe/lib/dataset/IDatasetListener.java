package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * This interface provides visibility into events that happen within a dataset.
 */
public interface IDatasetListener
{

    /**
     * Invoked whenever a graph is set in the dataset
     * @param graphName - the graph that was set
     * @param existingModel - the previous value (may be null)
     */
    void graphUpdated(String graphName, Model existingModel);

    /**
     * Invoked whenever a graph is deleted from the dataset
     * @param graphName - the graph that was deleted
     */
    void graphDeleted(String graphName);

    /**
     * Invoked whenever a patch is successfully applied to a graph
     * @param patch - the patch that was applied
     */
    void graphPatched(NamedModelPatch patch);

    /**
     * Invoked whenever a patch is rejected
     * @param patch - the patch that was rejected
     * @param reason - the reason the patch was rejected
     */
    void patchRejected(NamedModelPatch patch, String reason);
}
