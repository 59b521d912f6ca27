/*
 * Holds the index vocabulary in the dmindex namespace: three properties for quick search,
 * undiscoverable and unsearchable. Each is given as a URI string and as a Jena Property built from
 * that string.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class DMIndex {

    /**
     * The namespace is a public field named URI in capitals, and there is no getURI() method here.
     */
    public static final String URI="http://galbenia.net/ns/dm/index#"; //$NON-NLS-1$

    public static final String PREFIX="dmindex"; //$NON-NLS-1$

    public static final String quickSearchUri=URI+"quickSearch"; //$NON-NLS-1$
    public static final String undiscoverableUri=URI+"undiscoverable"; //$NON-NLS-1$
    public static final String unsearchableUri=URI+"unsearchable"; //$NON-NLS-1$

    /**
     * Each Property wraps the string of the same name above, so the two forms always agree.
     */
    public static final Property quickSearch=new PropertyImpl(quickSearchUri);
    public static final Property undiscoverable=new PropertyImpl(undiscoverableUri);
    public static final Property unsearchable=new PropertyImpl(unsearchableUri);

}
