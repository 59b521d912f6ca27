/*
 * Vocabulary constants for one namespace: its URI and prefix, a prefix mapping binding the two,
 * and a single Jena property built from its full URI.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.shared.PrefixMapping;

public class ACP {

    public static final String URI = "http://galbenia.net/ns/acp#"; //$NON-NLS-1$

    public static final String PREFIX = "acp"; //$NON-NLS-1$

    // System-defined properties:
    public static final Property accessControl = new PropertyImpl(PropertyUris.accessControl);

    // Prefix Mapping:
    public final static PrefixMapping PREFIX_MAPPING = PrefixMapping.Factory.create()
            .setNsPrefix(PREFIX, URI);

    // URIs of system-defined resources:
    public interface ResourceUris {
    }

    // URIs of system-defined properties:
    public interface PropertyUris {
        /**
         * Namespace URI plus local name, a constant expression the outer property field reads
         * directly.
         */
        public static final String accessControl = URI + "accessControl"; //$NON-NLS-1$
    }
}
