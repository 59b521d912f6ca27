package com.ibm.team.jis.lqe.espresso.trsparser;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jis.lqe.espresso.common.ITRS_1_0_Vocabulary;
import com.ibm.team.jis.lqe.espresso.common.ITRS_2_0_Vocabulary;

/**
 * The version of a tracked resource set, told by the rdf:type of its resource.
 */
public enum TRSVersion {
    TRS_1_0, TRS_2_0, UNKNOWN;

    /**
     * @param trsResource the TRS resource, read through its model
     * @return TRS_2_0 when the resource is typed as a 2.0 TRS, else TRS_1_0 when typed as a 1.0
     *         TRS, else UNKNOWN
     */
    public static TRSVersion get(Resource trsResource) {
        if (trsResource.hasProperty(RDF.type, ITRS_2_0_Vocabulary.TRS_RESOURCE))
            return TRS_2_0;
        else if (trsResource.hasProperty(RDF.type, ITRS_1_0_Vocabulary.TRS_RESOURCE))
            return TRS_1_0;
        else
            return UNKNOWN;
    }
}
