/*
 * Holds the localized texts of resource planning, which NLS loads into the static fields from the
 * messages bundle when the class is first loaded.
 */
package com.ibm.team.apt.internal.client.resource;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.client.resource.messages"; //$NON-NLS-1$

    /**
     * Each field takes the bundle entry whose key matches its name, so renaming a field needs the
     * key in the bundle renamed too.
     */
    public static String ResourcePlanningManager_0;

    public static String ResourcePlanningManager_1;

    public static String ResourcePlanningManager_2;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
