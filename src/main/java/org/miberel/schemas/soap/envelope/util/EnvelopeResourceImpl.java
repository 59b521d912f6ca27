/*
 * Plain XML resource bound to a URI; the resource factory sets its load and save defaults.
 */
package org.miberel.schemas.soap.envelope.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class EnvelopeResourceImpl extends XMLResourceImpl {
    /**
     * Creates an instance of the resource.
     */
    public EnvelopeResourceImpl(final URI uri) {
        super(uri);
    }

}
