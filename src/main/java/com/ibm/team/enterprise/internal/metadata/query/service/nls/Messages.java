/*
 * Holds localized query service messages, filled from a properties bundle when the class loads.
 */
package com.ibm.team.enterprise.internal.metadata.query.service.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.metadata.query.service.nls.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a bundle key, since NLS fills fields by name.
     */
    public static String QueryService_DUPLICATE_QUERY;

    public static String QueryService_QUERY_NOT_EXIST;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }
}
