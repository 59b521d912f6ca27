package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.shared.PrefixMapping;

/**
 * Dublin Core terms vocabulary with its namespace prefix mapping.
 */
public class DCTerms extends com.hp.hpl.jena.vocabulary.DCTerms {

    /** &lt;p>The namespace of the properties used for basic Dublin Core metadata.&lt;/p> */
    public static final String URI = "http://purl.org/dc/terms/"; //$NON-NLS-1$

    /**
     * The prefix bound to the dcterms namespace URI in the mapping below.
     */
    public static final String PREFIX = "dcterms"; //$NON-NLS-1$

    /**
     * A map holding only the single dcterms prefix binding.
     */
    public final static PrefixMapping PREFIX_MAPPING = PrefixMapping.Factory.create()
            .setNsPrefix(PREFIX, URI);


}
