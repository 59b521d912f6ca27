/*
 * Holds the localized strings for the setup wizard. The static block calls NLS.initializeMessages
 * once, when the class is first used. That call fills each public static String field from the
 * entry with the same key in the bundle named by BUNDLE_NAME. The pages and the wizard then read
 * the fields as plain constants.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Message utility.
 */
public class Messages extends NLS {

    /**
     * Base name of the properties file that holds the texts; its keys must match the field names
     * below exactly.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.setup.ui.internal.wizard.messages"; //$NON-NLS-1$

    /**
     * Private constructor: the class is used only through its static fields.
     */
    private Messages() {
    }

    /**
     * Field names are the bundle keys, so renaming a field without also renaming its key breaks
     * the link to its text.
     */
    public static String MessageWizardPage_TITLE_EXCEPTION;
    public static String MessageWizardPage_TITLE_DESCRIPTION;
    

    /**
     * Welcome page texts, including ones for a not-found case and for a progress-monitor step.
     */
    public static String WelcomeWizardPage_TITLE;
    public static String WelcomeWizardPage_DESCRIPTION;
    public static String WelcomeWizardPage_MESSAGE;
    public static String WelcomeWizardPage_NOTFOUND_TITLE;
    public static String WelcomeWizardPage_NOTFOUND_MESSAGE;
    public static String WelcomeWizardPage_MONITOR_OPEN_WIZARD;

    /**
     * Summary page texts, including labels for the getting-started and TVT options.
     */
    public static String SummaryWizardPage_SUMMARY_MESSAGE;
    public static String SummaryWizardPage_OPEN_GETTING_STARTED_LABEL;
    public static String SummaryWizardPage_TITLE;
    public static String SummaryWizardPage_DESCRIPTION;
    public static String SummaryWizardPage_SUMMARY_LABEL;
    public static String SummaryWizardPage_CREATE_FOR_TVT;

    public static String SampleSetupSelectionWizardPage_TITLE;
    public static String SampleSetupSelectionWizardPage_DESCRIPTION;
    public static String SampleSetupSelectionWizardPage_EXAMPLE_LIST_LABEL;
    public static String SampleSetupSelectionWizardPage_ERROR_NO_EXAMPLES_FOUND;
    public static String SampleSetupSelectionWizardPage_ERROR_NO_EXAMPLES_FOUND_MESSAGE;
    public static String SampleSetupSelectionWizardPage_ERROR_NOT_LOGGED_IN;
    public static String SampleSetupSelectionWizardPage_DESCRIPTION_BOX_LABEL;
    
    /**
     * Wizard-level titles and error dialog texts. Each group below gives a title, description and
     * message for one failure case, such as no license or a cancelled operation.
     */
    public static String SetupSampleRepositoryWizard_SELECT_CREATE_CONNECTION_TITLE;
    public static String SetupSampleRepositoryWizard_CREATE_CONNECTION_TITLE;
    public static String SetupSampleRepositoryWizard_ERROR_DIALOG_TITLE;
    public static String SetupSampleRepositoryWizard_ERROR_DIALOG_MESSAGE;
    public static String SetupSampleRepositoryWizard_TITLE;

    public static String SetupSampleRepositoryWizard_TITLE_NOTLOGGEDIN;
    public static String SetupSampleRepositoryWizard_DESCRIPTION_NOTLOGGEDIN;
    public static String SetupSampleRepositoryWizard_MESSAGE_NOTLOGGEDIN;
    
    public static String SetupSampleRepositoryWizard_TITLE_NOLICENSE;
    public static String SetupSampleRepositoryWizard_DESCRIPTION_NOLICENSE;
    public static String SetupSampleRepositoryWizard_MESSAGE_NOLICENSE;

    public static String SetupSampleRepositoryWizard_TITLE_CANTCREATEUSERS;
    public static String SetupSampleRepositoryWizard_DESCRIPTION_CANTCREATEUSERS;
    public static String SetupSampleRepositoryWizard_MESSAGE_CANTCREATEUSERS;
    
    public static String SetupSampleRepositoryWizard_TITLE_OPCANCELLED;
    public static String SetupSampleRepositoryWizard_DESCRIPTION_OPCANCELLED;
    public static String SetupSampleRepositoryWizard_MESSAGE_OPCANCELLED;

    public static String SetupSampleRepositoryWizard_TITLE_NOPERMISSIONS;
    public static String SetupSampleRepositoryWizard_DESCRIPTION_NOPERMISSIONS;
    public static String SetupSampleRepositoryWizard_MESSAGE_NOPERMISSIONS;

    public static String SetupSampleRepositoryWizard_PROJECT_SETUP_FAILED_TITLE;

    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
