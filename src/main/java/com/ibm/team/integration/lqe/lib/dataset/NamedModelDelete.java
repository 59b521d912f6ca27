/*
 * A NamedModelUpdate flagged only as delete; the one-argument form carries neither a model nor a
 * listener.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

public class NamedModelDelete extends NamedModelUpdate {

    public NamedModelDelete(String graphURI) {
        this(graphURI, null, null);
    }

    public NamedModelDelete(String graphURI, Model m, NamedModelUpdateListener callbackLink) {
        super(graphURI, m, callbackLink, true, false, false);
    }
}
