/*
 * Holds the localized strings for the z/OS reference integrity search as public static String
 * fields that are filled once, when the class is first loaded. The static block passes the bundle
 * name and this class to NLS.initializeMessages. That call gives each field the value of the
 * property whose key equals the field's name, so callers just read a field such as
 * data_set_definitions_label.
 */
package com.ibm.team.enterprise.zos.ref.integrity.internal.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Provides internationalization support.
 * 
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle in dotted form; NLS resolves it to a messages.properties
     * file in this package and looks up locale variants next to it.
     */
    private static final String Bundle_Name = "com.ibm.team.enterprise.zos.ref.integrity.internal.nls.messages"; //$NON-NLS-1$

    //
    // PUBLIC
    //

    public static String SystemZDSDReferenceResolver_00;

    /**
     * Each field name is also its property key, so renaming a field without renaming its key
     * leaves the field unset. The fields stay non-final because NLS assigns them by reflection
     * while the class is initialized.
     */
    public static String SystemZDSDReferenceResolver_01;

    public static String SystemZDSDReferenceResolver_02;

    public static String SystemZDSDReferenceResolver_03;

    public static String SystemZDSDReferenceResolver_04;

    public static String SystemZDSDReferenceResolver_05;

    public static String SystemZDSDReferenceResolver_06;

    public static String SystemZDSDReferenceResolver_07;

    public static String SystemZDSDReferenceResolver_08;

    public static String SystemZDSDReferenceResolver_09;

    public static String SystemZDSDReferenceResolver_10;

    public static String SystemZDSDReferenceResolver_11;

    public static String SystemZDSDReferenceResolver_12;
    
    public static String SystemZDSDReferenceResolver_13;
    
    public static String SystemZDSDReferenceResolver_14;

    public static String SystemZDSDReferenceResolver_15;

    public static String SystemZDSDReferenceResolver_16;

    public static String SystemZDSDReferenceResolver_17;

    public static String SystemZDSDReferenceResolver_18;

    public static String SystemZDSDReferenceResolver_19;

    public static String SystemZDSDReferenceResolver_20;

    public static String SystemZDSDReferenceResolver_21;

    public static String SystemZDSDReferenceResolver_22;

    public static String SystemZDSDReferenceResolver_23;

    public static String SystemZDSDReferenceResolver_24;

    public static String SystemZDSDReferenceResolver_25;

    public static String SystemZDSDReferenceResolver_26;

    /**
     * The language definition and translator resolver groups each run from _0 to _6, seven keys
     * each.
     */
    public static String SystemZLangDefReferenceResolver_0;

    public static String SystemZLangDefReferenceResolver_1;

    public static String SystemZLangDefReferenceResolver_2;

    public static String SystemZLangDefReferenceResolver_3;

    public static String SystemZLangDefReferenceResolver_4;

    public static String SystemZLangDefReferenceResolver_5;

    public static String SystemZLangDefReferenceResolver_6;

    public static String SystemZTranslatorReferenceResolver_0;

    public static String SystemZTranslatorReferenceResolver_1;

    public static String SystemZTranslatorReferenceResolver_2;

    public static String SystemZTranslatorReferenceResolver_3;

    public static String SystemZTranslatorReferenceResolver_4;

    public static String SystemZTranslatorReferenceResolver_5;

    public static String SystemZTranslatorReferenceResolver_6;

    /**
     * Read by DataSetDefinitionSearchQuery.getLabel as the label of the data set definition
     * search.
     */
    public static String data_set_definitions_label;
    
    /**
     * Logged by DataSetDefinitionSearchQuery together with the exception when fetching data set
     * definitions from the repository fails.
     */
    public static String DataSetDefinitionSearchQuery_0;

    public static String results_message_search_not_complete;
    
    public static String message_unspecified_label;

    public static String language_definition_label;
    
    public static String LanguageDefinitionSearchQuery_0;

    public static String ReferenceResolverDataSetDefinition;

    public static String ReferenceResolverDataSetDefinition_0;

    public static String ReferenceResolverDataSetDefinition_1;

    public static String ReferenceResolverDataSetDefinition_2;

    public static String ReferenceResolverDataSetDefinition_3;

    public static String ReferenceResolverTranslator_0;

    public static String ReferenceResolverTranslator_1;

    public static String translator_label;

    public static String results_message_lang_def_label;

    public static String results_message_translator_label;

    /**
     * Returned by DataSetDefinitionSearchResults.getReferencesFoundLabel; its counterpart for an
     * empty result is results_message_no_ref_dsd_label.
     */
    public static String results_message_dsd_label;

    public static String results_message_no_ref_lang_def_label;

    public static String results_message_no_ref_translator_label;
    
    public static String results_message_no_ref_dsd_label;
    
    public static String TranslatorSearchQuery_0;

    //
    // INITIALIZATION
    //
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(Bundle_Name, Messages.class);
    }

}
