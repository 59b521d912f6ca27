package com.ibm.team.jfs.sdk.query;

import java.util.List;

/**
 * ISparqlSelectResult interface for SPARQL SELECT query results.
 */
public interface ISparqlSelectResult {
    /**
     * Get the variable names used in query.
     */
    List<String> getVariableNames();
    
    /**
     * Get the list of bindings.
     */
    List<ISparqlBinding> getBindings();
    
    /**
     * @param name of the variable to get the binding for.
     * @return name The binding for the variable.
     */
    public ISparqlBinding getBinding(String name);
}
