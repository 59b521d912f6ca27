package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * An RDF model with the name (graph URI) it has in a dataset: a
 * {@link com.ibm.team.integration.lqe.lib.dataset.NamedModel}.
 */
public class NamedModel extends com.ibm.team.integration.lqe.lib.dataset.NamedModel {

    public NamedModel(String graphURI, Model m) {
        super(graphURI, m);
    }
}
