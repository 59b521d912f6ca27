package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.rdf.model.ModelFactory;

public class ProcessModelFactory {

    /**
     * @return a new ProcessModel backed by a default model
     */
    public static ProcessModel createProcessModel() {
        // Every call builds a fresh, empty in-memory model; nothing is shared between results.
        return new ProcessModel(ModelFactory.createDefaultModel());
    }
}
