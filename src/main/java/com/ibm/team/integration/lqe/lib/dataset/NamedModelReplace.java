package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * A NamedModelUpdate flagged as both delete and replace but not patch, with an optional completion
 * listener.
 */
public class NamedModelReplace extends NamedModelUpdate {

    public NamedModelReplace(String graphURI, Model m) {
        this(graphURI, m, null);
    }

    public NamedModelReplace(String graphURI, Model m, NamedModelUpdateListener callbackLink) {
        super(graphURI, m, callbackLink, true, true, false);
    }
}
