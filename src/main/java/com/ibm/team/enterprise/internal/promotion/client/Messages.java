/*
 * Loading this class fills each public static String field with the text of the messages bundle
 * whose key is that field's name.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.promotion.client.messages"; //$NON-NLS-1$

    public static String PromotionClient_PROMOTE_METADATA_OPERATION_NAME;

    public static String PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
