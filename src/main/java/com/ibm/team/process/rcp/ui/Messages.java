/*
 * Holds the localized UI strings for this package as public static fields that are filled in from
 * a properties bundle. When the class is first initialized, NLS.initializeMessages matches each
 * field by its name to a key in the bundle named by BUNDLE_NAME and assigns the text. Callers read
 * the fields directly, as ContextMenuHelper2 and ProcessAreaSelectionDialog do. The class only
 * serves as a holder and cannot be instantiated.
 */
package com.ibm.team.process.rcp.ui;

import org.eclipse.osgi.util.NLS;

/**
 * This class holds the message strings for the UI of this package
 */
public class Messages extends NLS {
    /**
     * Base name of the properties file; NLS looks up locale-specific variants of it by the usual
     * suffix convention.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.process.rcp.ui.messages";//$NON-NLS-1$

    /**
     * Each field name is its bundle key, so renaming a field needs the same rename in the
     * properties file, or the text and the field no longer match.
     */
    public static String ContextMenuHelper2_0;

    public static String ContextMenuHelper2_1;

    public static String ContextMenuHelper2_2;

    public static String ContextMenuHelper2_3;

    public static String ContextMenuHelper2_4;

    public static String ContextMenuHelper2_5;

    public static String ContextMenuHelper2_6;

    public static String ContextMenuHelper2_7;

    public static String ContextMenuHelper2_8;

    public static String ProcessAreaSelectionDialog_0;

    public static String ProcessAreaSelectionDialog_1;

    public static String ProcessAreaSelectionDialog_2;

    public static String ProcessAreaSelectionDialog_3;

    public static String ProcessAreaSelectionDialog_4;

    public static String ProcessAreaSelectionDialog_5;

    public static String ProcessAreaSelectionDialog_6;

    public static String ProcessAreaSelectionPart_0;

    public static String ProcessAreaSelectionPage_0;

    public static String RepositoryCreationPage_0;

    public static String RepositoryCreationPage_1;

    public static String RepositoryCreationPage_2;

    public static String RepositoryCreationPage_3;

    public static String RepositoryCreationPage_4;

    public static String RepositoryCreationPage_5;

    public static String RepositoryCreationPart_0;

    public static String RepositoryCreationPart_1;

    public static String RepositoryCreationPart_10;

    public static String RepositoryCreationPart_11;

    public static String RepositoryCreationPart_13;

    public static String RepositoryCreationPart_14;

    public static String RepositoryCreationPart_15;

    public static String RepositoryCreationPart_16;

    public static String RepositoryCreationPart_17;

    public static String RepositoryCreationPart_19;

    public static String RepositoryCreationPart_2;

    public static String RepositoryCreationPart_20;

    public static String RepositoryCreationPart_22;

    public static String RepositoryCreationPart_23;

    public static String RepositoryCreationPart_24;

    public static String RepositoryCreationPart_25;

    public static String RepositoryCreationPart_26;

    public static String RepositoryCreationPart_27;

    public static String RepositoryCreationPart_3;

    public static String RepositoryCreationPart_7;

    public static String RepositoryCreationWizard_0;

    public static String RepositoryCreationWizard_1;

    public static String RepositorySelectionPage_0;
    
    public static String RepositorySelectionPart_0;
    
    public static String RepositorySelectionPart_1;
    
    public static String RepositorySelectionPart_2;
    
    public static String RepositorySelectionWizard_0;

    public static String RepositorySelectionWizard_1;
    
    public static String RepositorySelectionWizard_2;
    
    public static String TeamAreaSelectionDialog_0;

    public static String TeamAreaSelectionDialog_1;

    public static String TeamAreaSelectionDialog_5;

    public static String TeamAreaSelectionDialog_6;

    public static String TeamContributorSelectionDialog_2;
    
    public static String TeamContributorSelectionDialog_4;
    
    public static String TeamContributorSelectionDialog_6;
    
    public static String UserAndPassLoginInfoUIPart_0;
    
    public static String UserLabelProvider_1;
    
    public static String UserLabelProvider_2;

    public static String KerberosLoginInfoUIProvider_1;

    public static String KerberosLoginInfoUIProvider_2;

    public static String KerberosLoginInfoUIProvider_28;

    public static String KerberosLoginInfoUIProvider_29;

    public static String KerberosLoginInfoUIProvider_30;

    public static String KerberosLoginInfoUIProvider_31;

    public static String KerberosLoginInfoUIProvider_32;

    public static String KerberosLoginInfoUIProvider_33;

    public static String KerberosLoginInfoUIProvider_35;

    public static String KerberosLoginInfoUIProvider_36;

    public static String KerberosLoginInfoUIProvider_37;

    public static String KerberosLoginInfoUIProvider_38;

    static {
        // Runs once when the class is initialized and fills every public static String field from
        // the bundle, including those declared below this block.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Declared after the static block yet still filled, because a field with no initializer has no
     * assignment that could run later and overwrite the loaded text; giving it an initializer
     * would break that.
     */
    public static String IntegratedWindowsLoginInfoUIProvider_Info;

    public static String IntegratedWindowsLoginInfoUIProvider_NotAvailable;

    /**
     * Only static access is intended, so instances are blocked.
     */
    private Messages() {
	    // Do not instantiate
	}
}
