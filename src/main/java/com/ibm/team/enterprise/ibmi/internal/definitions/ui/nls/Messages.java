/*
 * Holds the localized strings of the IBM i definitions UI as public static fields. Eclipse NLS
 * fills them once, during class initialization, from the properties bundle named by BUNDLE_NAME,
 * matching each field to the key of the same name.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle. Moving the package or renaming the properties file means
     * this string must change with it, or no message will load.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.messages"; //$NON-NLS-1$
    /**
     * Each field is assigned by NLS through reflection, so it must stay public, static and
     * non-final. If a field is renamed without its key, or a key is absent from the bundle, the
     * field gets NLS's missing-message placeholder instead of the intended text.
     */
    public static String pOS_label;
    public static String LangDefDomainContentProvider_LANGDEF_DOMAIN_NODE;
    public static String LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION;
    public static String LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION_ID;
    public static String LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME;
    public static String LangDefDomainItemChangeListener_JOB_LABEL;
    public static String TranslatorsNode_LABEL;
    public static String TranslatorsNodeEE_Translators;
    public static String LangDefDomainActionHelper_NEW_TRANSLATOR;
    public static String LangDefDomainActionHelper_NEW_TRANSLATOR_ID;
    public static String LanguageDefinitionsNodeEE_LangdefLabel;
    public static String SearchPathDomainActionHelper_NEW_SEARCH_PATH;
    public static String LibraryDefDomainActionHelper_NEW_LIBRARY;

    public static String DeleteLanguageDefinitionActionDelegate_0;
    public static String DeleteLanguageDefinitionActionDelegate_1;
    public static String SearchPathDefinitionsNodeEE_searchPaths;
    public static String ResourceDefinitionsNodeEE_Libraries;
    public static String ExistingLibrariesNodeEE_ExistingLibraries;
    public static String LoadObjectLibrariesNodeEE_TargetLibraries;
    public static String ResourceDefinitionSelectionDialog_TITLE;
    public static String ResourceDefinitionSelectionDialog_DESCRIPTION;
    public static String ResourceDefinitionLabelHelper_JOB_LABEL;
    public static String ResourceDefinitionLabelHelper_JOB_LABEL_HANDLEERROR;
    public static String LabelHelper_EXCEPTION_OCCURRED;
    public static String LabelHelper_MissingLibrary;
    public static String EditSystemDefinitionActionDelegate_JOB_LABEL;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    /**
     * Private, so other code reads the fields statically instead of creating instances.
     */
    private Messages() {
    }

}
