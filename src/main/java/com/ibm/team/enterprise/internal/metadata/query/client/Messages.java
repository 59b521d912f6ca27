/*
 * Holds localized progress labels for MetadataQueryClient; the static block has NLS fill each
 * public static String field from the messages bundle entry whose key matches the field's name.
 */
package com.ibm.team.enterprise.internal.metadata.query.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.metadata.query.client.messages"; //$NON-NLS-1$

    public static String MetadataQueryClient_saveCustomAttributeProgressLabel;
    public static String MetadataQueryClient_saveCustomAttributesProgressLabel;
    public static String MetadataQueryClient_deleteCustomAttributeProgressLabel;
    public static String MetadataQueryClient_deleteCustomAttributesProgressLabel;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
