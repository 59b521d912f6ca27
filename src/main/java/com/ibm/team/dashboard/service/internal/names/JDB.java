/*
 * Constants for the dashboard XML namespace: the namespace string, its prefix, local names, and
 * URIs that join the namespace with each local name.
 */
package com.ibm.team.dashboard.service.internal.names;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDB {
    /**
     * Ends with a slash, so each local name becomes the final path segment of its URI.
     */
    public static final String  NAMESPACE_NAME = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/"; //$NON-NLS-1$
    
    public static final String  PREFIX         = "jdb"; //$NON-NLS-1$

    public static final String  DASHBOARD_NAME = "Dashboard"; //$NON-NLS-1$

    public static final String  ID_NAME = "id"; //$NON-NLS-1$
    
    public static final String  ITEM_ID_NAME = "itemId"; //$NON-NLS-1$

    public static final String PROCESS_AREA_NAME = "processArea"; //$NON-NLS-1$

    public static final String TEMPLATE_ID_NAME = "templateId"; //$NON-NLS-1$
    
    /**
     * These URIs are not final; they are assigned when the class is initialized and read as null
     * if that failed.
     */
    public static URI           DASHBOARD      = null;
    public static URI           ID = null;
	public static URI ITEM_ID = null;
	public static URI PROCESS_AREA = null;
    public static URI TEMPLATE_ID = null;

    private static final Log    LOG            = LogFactory.getLog(JDB.class);

    // Build the namespace URIs; on a syntax error the error is logged and the URIs stay null.
    static {
        // All five share one try, so a failure leaves that URI and every later one null, while
        // earlier ones stay set.
        try {
            DASHBOARD = new URI(NAMESPACE_NAME + DASHBOARD_NAME);
            ID = new URI(NAMESPACE_NAME + ID_NAME);
            ITEM_ID = new URI(NAMESPACE_NAME + ITEM_ID_NAME);
            PROCESS_AREA = new URI(NAMESPACE_NAME + PROCESS_AREA_NAME);
            TEMPLATE_ID = new URI(NAMESPACE_NAME + TEMPLATE_ID_NAME);
        }
        catch (URISyntaxException e) {
            LOG.error("Error initializing JDB namespace constants", e); //$NON-NLS-1$
            e.printStackTrace();
        }

    }
}
