/*
 * Loads localized message strings from a resource bundle into its static fields when the class is
 * initialized.
 */
package com.ibm.team.build.internal.client.workitem;

import org.eclipse.osgi.util.NLS;

public class ClientWorkItemMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.client.workitem.ClientWorkItemMessages"; //$NON-NLS-1$

    /**
     * Filled with the build definition id and the build result label to make the comment on a work
     * item link.
     */
    public static String WorkItemHelper_BUILD_LINK_LABEL;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ClientWorkItemMessages.class);
        new ClientWorkItemMessages();
    }

    private ClientWorkItemMessages() {
    }
}
