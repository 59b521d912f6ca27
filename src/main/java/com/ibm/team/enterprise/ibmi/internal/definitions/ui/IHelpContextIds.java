/*
 * Collects the help context ID strings for the IBM i definition editors, their history tabs and
 * their selection dialogs. Each ID is PREFIX followed by a dotted suffix, so changing PREFIX
 * changes every ID at once. As interface constants built only from literals, they are compile-time
 * constants and are copied into the classes that use them, so a change needs those classes
 * recompiled.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui;

/**
 * Bundles the context IDs used to access help content.
 */
public interface IHelpContextIds {

    /*
     * Ids for context help.
     */

    //---- Id prefix
    public static final String PREFIX = "com.ibm.team.build.ui"; //$NON-NLS-1$

    //---- Page Ids
    public static final String HELP_CONTEXT_SEARCH_PATH_EDITOR = PREFIX + ".editor_searchPath" ;//$NON-NLS-1$

    /**
     * Resolves to com.ibm.team.build.ui.editor_languageDefinitionIBMiGeneral; the scanners and
     * history tab IDs follow the same pattern.
     */
    public static final String HELP_CONTEXT_LANGUAGE_DEFINITION_EDITOR_IBMI_GENERAL_TAB = PREFIX + ".editor_languageDefinitionIBMiGeneral" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_LANGUAGE_DEFINITION_EDITOR_IBMI_SCANNERS_TAB = PREFIX + ".editor_languageDefinitionIBMiScanners" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_TRANSLATOR_EDITOR = PREFIX + ".editor_ibmitranslator" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_EXISTING_LIBRARY_DEFINITION_EDITOR = PREFIX + ".editor_existinglibraryDefinition" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_TARGET_LIBRARY_DEFINITION_EDITOR = PREFIX + ".editor_targetlibraryDefinition" ;//$NON-NLS-1$

    /**
     * From here on the IDs are history variants of the editor IDs above, mostly formed by
     * appending _history to the editor suffix.
     */
    public static final String HELP_CONTEXT_SEARCH_PATH_EDITOR_HISTORY = PREFIX + ".editor_searchPath_history" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_LANGUAGE_DEFINITION_EDITOR_IBMI_HISTORY_TAB = PREFIX + ".editor_languageDefinitionIBMiHistory" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_TRANSLATOR_EDITOR_HISTORY = PREFIX + ".editor_ibmitranslator_history" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_EXISTING_LIBRARY_DEFINITION_EDITOR_HISTORY = PREFIX + ".editor_existinglibraryDefinition_history" ;//$NON-NLS-1$

    public static final String HELP_CONTEXT_TARGET_LIBRARY_DEFINITION_EDITOR_HISTORY = PREFIX + ".editor_targetlibraryDefinition_history" ;//$NON-NLS-1$

    //---- Dialog Ids
    public static final String HELP_CONTEXT_RESOURCE_DEFINITION_SELECTION_DIALOG = PREFIX + ".dialog_resourcedefinitionselection" ;//$NON-NLS-1$

    /**
     * Dialog IDs use a dialog_ suffix rather than editor_, keeping them apart from the page IDs.
     */
    public static final String HELP_CONTEXT_SEARCH_PATH_ENTRY_SELECTION_DIALOG = PREFIX + ".dialog_searchpathentryselection" ;//$NON-NLS-1$

}
