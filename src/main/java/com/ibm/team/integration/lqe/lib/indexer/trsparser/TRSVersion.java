/*
 * Decides which TRS version a resource describes by its rdf:type, and returns UNKNOWN when neither
 * version's type is present.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_2_0_Vocabulary;

public enum TRSVersion {
    TRS_1_0, TRS_2_0, UNKNOWN;
    
    public static TRSVersion get(Resource trsResource) {
        if (trsResource == null)
            throw new IllegalArgumentException("resource == null");
        if (trsResource.getModel() == null)
            throw new IllegalArgumentException("resource.getModel() == null");

        // TRS 2.0 is tested first, so a resource typed as both versions counts as TRS_2_0. A null
        // resource, or one with no model, is rejected earlier with IllegalArgumentException.
        if (trsResource.hasProperty(RDF.type, ITRS_2_0_Vocabulary.TRS_RESOURCE))
            return TRS_2_0;         // check for TRS 2.0
        else if (trsResource.hasProperty(RDF.type, ITRS_1_0_Vocabulary.TRS_RESOURCE))
            return TRS_1_0;         // check for TRS 1.0
        else
            return UNKNOWN;
    }
}
