package com.ibm.team.jfs.sdk.query;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Callback object that is called for each retrieved result.
 */
public interface ISparqlCollector {
    /**
     * Called when a model is retrieved based on a CONSTRUCT or DESCRIBE query.
     * @param model The model that was retrieved.
     * @return boolean indicating if processing should continue.
     */
    public boolean acceptModel(Model model);
    
    /**
     * Called when result set is retrieved based on a SELECT query.
     * @param result An ISparqlSelectResult.
     * @return boolean indicating if processing should continue.
     */
    public boolean acceptResult(ISparqlSelectResult result);

}
