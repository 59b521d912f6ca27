/*
 * Loads the jobs bundle's localized strings into the public static fields, matching each field
 * name to a bundle key. The fields must stay public, static and non-final String.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.jobs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.systemdefinition.ui.editors.jobs.messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()     {
    }

    public static String BaseEditorJob_JOB_FAILED;

    public static String RefreshLanguageDefinitionJob_Name;
    public static String RefreshLanguageDefinitionJob_Short_Name;
}
