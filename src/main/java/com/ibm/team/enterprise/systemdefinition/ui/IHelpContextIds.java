/*
 * Defines context-sensitive help IDs, each made by appending a lowercase suffix to PREFIX, which
 * is Activator.PLUGIN_ID followed by a dot. For example, DIALOG_LANGUAGE_SELECTION is
 * "com.ibm.team.enterprise.systemdefinition.ui.dialog_language_selection".
 */
package com.ibm.team.enterprise.systemdefinition.ui;

/**
 * Constants used for context-sensitive help.
 */
public interface IHelpContextIds {

    /**
     * Prefix for context help IDs
     */
    public static final String PREFIX = "com.ibm.team.enterprise.systemdefinition.ui."; //$NON-NLS-1$

    /*
     * Dialogs
     */    
    public static final String DIALOG_DEPENDENCY_TYPES = PREFIX + "dialog_dependency_types"; //$NON-NLS-1$
    /**
     * Concatenating constant strings yields a compile-time constant, so these values are inlined
     * into the classes that use them; changing PREFIX or a suffix requires recompiling those
     * classes.
     */
    public static final String DIALOG_LANGUAGE_SELECTION = PREFIX + "dialog_language_selection"; //$NON-NLS-1$
    public static final String DIALOG_PROJECT_SELECTION = PREFIX + "dialog_project_selection"; //$NON-NLS-1$
    public static final String DIALOG_TRANSLATOR_SELECTION = PREFIX + "dialog_translator_selection"; //$NON-NLS-1$
    public static final String DIALOG_VARIABLE_DEFINITION = PREFIX + "dialog_variable_definition"; //$NON-NLS-1$
    public static final String DIALOG_OUTPUT_DEFINITION = PREFIX + "dialog_output_definition"; //$NON-NLS-1$
    public static final String DIALOG_SEARCHPATH_SELECTION = PREFIX + "dialog_searchpath_selection"; //$NON-NLS-1$

    /*
     * Content
     */
    public static final String CONTENT_DATASET_DETAILS = PREFIX + "content_dataset_details"; //$NON-NLS-1$
    /**
     * IDs for content areas, here dataset and translator content, named content_ plus the subject.
     */
    public static final String CONTENT_DATASET_GENERAL = PREFIX + "content_dataset_general"; //$NON-NLS-1$
    public static final String CONTENT_TRANSLATOR_GENERAL = PREFIX + "content_translator_general"; //$NON-NLS-1$
    
    /*
     * Wizards
     */    
	public static final String WIZARD_ZBUILDER_PROJECT = PREFIX + "wizard_zbuilder_project"; //$NON-NLS-1$
	/**
	 * The extra spaces after PREFIX are only layout; the value is PREFIX followed by
	 * "wizard_zbuilder_engine".
	 */
	public static final String WIZARD_ZBUILDER_ENGINE = PREFIX   + "wizard_zbuilder_engine";  //$NON-NLS-1$
	public static final String WIZARD_ZBUILDER_LANGUAGE = PREFIX + "wizard_zbuilder_language"; //$NON-NLS-1$	
	/**
	 * Per-language variants append an underscore and a three-letter code to the
	 * wizard_zbuilder_language text.
	 */
	public static final String WIZARD_ZBUILDER_LANGUAGE_ASM = PREFIX + "wizard_zbuilder_language_asm"; //$NON-NLS-1$	
	public static final String WIZARD_ZBUILDER_LANGUAGE_COB = PREFIX + "wizard_zbuilder_language_cob"; //$NON-NLS-1$	
	public static final String WIZARD_ZBUILDER_LANGUAGE_DEF = PREFIX + "wizard_zbuilder_language_def"; //$NON-NLS-1$	
	public static final String WIZARD_ZBUILDER_LANGUAGE_IRX = PREFIX + "wizard_zbuilder_language_irx"; //$NON-NLS-1$	
	public static final String WIZARD_ZBUILDER_LANGUAGE_LNK = PREFIX + "wizard_zbuilder_language_lnk"; //$NON-NLS-1$	
	public static final String WIZARD_ZBUILDER_LANGUAGE_SLD = PREFIX + "wizard_zbuilder_language_sld"; //$NON-NLS-1$	
	public static final String WIZARD_ZBUILDER_METADATA = PREFIX + "wizard_zbuilder_metadata"; //$NON-NLS-1$
	
	/**
	 * The zPackaging set mirrors the zBuilder one but adds jclingen and has no cob or def language
	 * variants.
	 */
	public static final String WIZARD_ZPACKAGING_PROJECT = PREFIX + "wizard_zpackaging_project";   //$NON-NLS-1$
	public static final String WIZARD_ZPACKAGING_ENGINE = PREFIX   + "wizard_zpackaging_engine";    //$NON-NLS-1$
	public static final String WIZARD_ZPACKAGING_JCLINGEN = PREFIX + "wizard_zpackaging_jclingen";  //$NON-NLS-1$
	public static final String WIZARD_ZPACKAGING_LANGUAGE = PREFIX + "wizard_zpackaging_language";  //$NON-NLS-1$	
	public static final String WIZARD_ZPACKAGING_LANGUAGE_ASM = PREFIX + "wizard_zpackaging_language_asm";  //$NON-NLS-1$	
	public static final String WIZARD_ZPACKAGING_LANGUAGE_IRX = PREFIX + "wizard_zpackaging_language_irx";  //$NON-NLS-1$	
	public static final String WIZARD_ZPACKAGING_LANGUAGE_LNK = PREFIX + "wizard_zpackaging_language_lnk";  //$NON-NLS-1$	
	public static final String WIZARD_ZPACKAGING_LANGUAGE_SLD = PREFIX + "wizard_zpackaging_language_sld";  //$NON-NLS-1$	
	public static final String WIZARD_ZPACKAGING_METADATA = PREFIX + "wizard_zpackaging_metadata";  //$NON-NLS-1$	
}
