/*
 * Supplies localized strings from the money internal messages bundle in two ways. When the class
 * initializes, NLS fills each public static String field from the key of the same name, and
 * getString looks up any key in a ResourceBundle loaded from the same base name.
 */
package com.ibm.team.enterprise.service.sample.money.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.service.sample.money.internal.messages"; //$NON-NLS-1$

    /**
     * Static fields initialize in textual order, so this bundle loads before the static block
     * runs. If the bundle cannot be found, getBundle throws MissingResourceException and class
     * initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private Messages() {}
    
    /**
     * Each field name must match a key in the bundle exactly, since NLS assigns values by name.
     */
    public static String EnterpriseFilesystemSampleContribution_10;
    public static String EnterpriseFilesystemSampleContribution_11;
    public static String EnterpriseFilesystemSampleContribution_12;
    public static String EnterpriseFilesystemSampleContribution_3;
    public static String EnterpriseFilesystemSampleContribution_4;
    public static String EnterpriseFilesystemSampleContribution_5;
    public static String EnterpriseFilesystemSampleContribution_6;
    public static String EnterpriseFilesystemSampleContribution_7;
    public static String EnterpriseFilesystemSampleContribution_8;
    public static String EnterpriseFilesystemSampleContribution_9;
    public static String EnterpriseSystemDefinitionSampleContribution_6;
    public static String EnterpriseSystemDefinitionSampleContribution_1;
    public static String EnterpriseSystemDefinitionSampleContribution_2;
    public static String EnterpriseSystemDefinitionSampleContribution_3;
    public static String EnterpriseSystemDefinitionSampleContribution_4;
    public static String EnterpriseSystemDefinitionSampleContribution_5;
    public static String EnterpriseSystemDefinitionSampleContribution_7;
    public static String EnterpriseSystemDefinitionSampleContribution_8;
    public static String EnterpriseBuildSampleContribution_1;
    public static String EnterpriseBuildSampleContribution_2;
    public static String EnterprisePromotionSampleContribution_1;
    public static String EnterprisePromotionSampleContribution_2;
    public static String EnterpriseDeploymentSampleContribution_1;
    public static String AntBuildParticipant_BUILD_PROPERTIES_FILE_LABEL;
    public static String AntBuildParticipant_MAIN_BUILD_FILE_LABEL;
    public static String AntBuildParticipant_GENERATED_BUILD_FILE_LABEL;
    public static String BuildableFilesGenerator_BUILDABLE_FILES_FILE_LABEL;
    public static String BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL;
    public static String FileAgentOperationsGenerator_FA_OPS_LIST_FILE_LABEL;
    public static String MacroDefsGenerator_MACRO_DEFS_FILE_LABEL;
    public static String EnterpriseBuildSampleContribution_BUILD_REPORT_INFO_2;

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw: char plus String concatenates, so key "total" yields
            // "!total!", a visible marker in labels such as those BuildActivityHelper sets. A null
            // key is not caught here.
            return '!' + key + '!';
        }
    }
}
