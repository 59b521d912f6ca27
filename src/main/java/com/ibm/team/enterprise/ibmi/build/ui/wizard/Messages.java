/*
 * Texts for the wizard, bound by NLS on first use of the class into the public static fields whose
 * names match the bundle's keys.
 */
package com.ibm.team.enterprise.ibmi.build.ui.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * The bundle's base name, resolved through this class's class loader.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.build.ui.wizard.messages"; //$NON-NLS-1$

    public static String NewLinkFileWizard_PageTitle;

    public static String RecreateLinkFileWizardFirstPage_WarningValueNotLoaded;

    public static String RecreateLinkFileWizard_PageDescription;

    public static String RecreateLinkFileWizard_PageName;

    public static String RecreateLinkFileWizard_WindowTitle;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
