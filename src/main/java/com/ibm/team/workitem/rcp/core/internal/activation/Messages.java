/*
 * Holds the localized texts for starting and stopping work on a work item. The static initializer
 * has NLS fill each public static String field from the bundle entry with the same name, so the
 * fields are set once the class loads.
 */
package com.ibm.team.workitem.rcp.core.internal.activation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS reads; its keys must match the field names
     * below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.activation.messages"; //$NON-NLS-1$

    public static String WorkItemActivationManager_RESTORING_CURRENT_WORK;

    public static String WorkItemActivationManager_START_WORKING;

    /**
     * The success and error texts are templates that NLS.bind fills with a work item label.
     */
    public static String WorkItemActivationManager_START_WORKING_ERROR;

    public static String WorkItemActivationManager_START_WORKING_INTERNAL_ERROR;

    public static String WorkItemActivationManager_START_WORKING_SUCCESS;

    public static String WorkItemActivationManager_STOPPING_WORK_SUCCESS;

    public static String WorkItemActivationManager_STOP_WORKING;

    public static String WorkItemActivationManager_STOP_WORKING_SUCCESS;

    public static String WorkItemActivationManager_STOP_WORKING_ERROR;

    public static String WorkItemActivationManager_STOP_WORKING_INTERNAL_ERROR;

    static {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class only holds static fields.
     */
    private Messages() {
            super();
    }

}
