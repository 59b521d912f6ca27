/*
 * Loads localized strings into the static fields when the class initializes; NLS fills each public
 * static String field from the bundle key of the same name.
 */
package com.ibm.team.jface.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.jface.internal.messages"; //$NON-NLS-1$

    public static String ItemViewUIAdvisor_FILTER_NEWS_OLDER_ONE_DAY;

    public static String ItemViewUIAdvisor_FILTER_READ_NEWS;

    public static String ItemViewUIAdvisor_SORT_DATE;

    public static String ItemViewUIAdvisor_SORT_TITLE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, since the strings are read only through the static fields.
     */
    private Messages() {
    }
}
