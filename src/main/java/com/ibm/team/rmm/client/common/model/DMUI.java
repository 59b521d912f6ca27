/*
 * Names two UI vocabulary properties, keeping each full URI string beside the Jena Property built
 * from it so the two forms agree.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class DMUI {

	public final static String PREFIX = "dmui";
    protected static final String uri = "http://galbenia.net/ns/dm/ui#";
    public final static String iconUriUri = uri + "iconUri";
    public final static String menuGroupUri = uri + "menuGroup";

    public static String getURI() {
        return uri;
    }

    public static final Property iconUri = new PropertyImpl ( iconUriUri );
    public static final Property menuGroup = new PropertyImpl ( menuGroupUri );

}
