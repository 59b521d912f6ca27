package com.ibm.team.enterprise.smpe.ui;

/**
 * <p>Constants defining context sensitive help.
 */
public class IHelpContextIds {

    //**************************************************************
    // Constants
    //**************************************************************

    /**
     * Prefix for <code>HELP_CONTEXT_</code> constants.
     */
    public static final String PREFIX = "com.ibm.team.enterprise.smpe.ui"; //$NON-NLS-1$

    /**
     * Context ID of the overall <code>BuildDefinitionEditorOrchestrator</code>.
     */
    public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_ORCHESTRATOR = PREFIX + ".editor_builddefinitionorchestrator"; //$NON-NLS-1$

    /**
     * Context ID of the <code>FunctionDefinitionEditor</code> General page.
     */
    public static final String HELP_CONTEXT_FUNCTION_DEFINITION_EDITOR_GENERAL = PREFIX + ".editor_functiondefinitiongeneral"; //$NON-NLS-1$

    /**
     * Context ID of the <code>FunctionDefinitionEditor</code> History page.
     */
    public static final String HELP_CONTEXT_FUNCTION_DEFINITION_EDITOR_HISTORY = PREFIX + ".editor_functiondefinitionhistory"; //$NON-NLS-1$

    /**
     * Context ID of the <code>LanguageExtensionEditor</code>.
     */
    public static final String HELP_CONTEXT_LANGUAGE_EXTENSION_EDITOR_SMPE = PREFIX + ".editor_languageextensionsmpe"; //$NON-NLS-1$

    /**
     * Context ID of the <code>SMPEProjectFilePropertyPage</code> Packaging page.
     */
    public static final String HELP_CONTEXT_FILE_PROPERTY_PAGE_SMPE_PACKAGING = PREFIX + ".propertypage_filesmpepackaging"; //$NON-NLS-1$

    /**
     * Context ID of the <code>SMPEProjectFolderPropertyPage</code> Packaging page.
     */
    public static final String HELP_CONTEXT_FOLDER_PROPERTY_PAGE_SMPE_PACKAGING = PREFIX + ".propertypage_foldersmpepackaging"; //$NON-NLS-1$

    /**
     * Context ID of the <code>VersionDefinitionEditor</code> FMID Item page.
     */
    public static final String HELP_CONTEXT_VERSION_DEFINITION_EDITOR_FMIDITEM = PREFIX + ".editor_versiondefinitionfmiditem"; //$NON-NLS-1$

    /**
     * Context ID of the <code>VersionDefinitionEditor</code> General page.
     */
    public static final String HELP_CONTEXT_VERSION_DEFINITION_EDITOR_GENERAL = PREFIX + ".editor_versiondefinitiongeneral"; //$NON-NLS-1$

    /**
     * Context ID of the <code>VersionDefinitionEditor</code> History page.
     */
    public static final String HELP_CONTEXT_VERSION_DEFINITION_EDITOR_HISTORY = PREFIX + ".editor_versiondefinitionhistory"; //$NON-NLS-1$

    /**
     * Context ID of the <code>VersionDefinition</code> Add Function dialog.
     */
    public static final String HELP_CONTEXT_VERSION_DEFINITION_ADD_FUNCTION_DIALOG = PREFIX + ".dialog_versiondefinitionaddfunction"; //$NON-NLS-1$

    /**
     * Context ID of the <code>VersionDefinition</code> Delete Function dialog.
     */
    public static final String HELP_CONTEXT_VERSION_DEFINITION_DELETE_FUNCTION_DIALOG = PREFIX + ".dialog_versiondefinitiondeletefunction"; //$NON-NLS-1$

    /**
     * Context ID of the 00 page of the new <code>zPackaging Engine</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_ENGINE_PAGE00 = PREFIX + ".wizard_zpackagingnewenginepage00"; //$NON-NLS-1$

    /**
     * Context ID of the 00 page of the new <code>zPackaging JCLINgen</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_JCLINGEN_PAGE00 = PREFIX + ".wizard_zpackagingnewjclingenpage00"; //$NON-NLS-1$

    /**
     * Context ID of the 00 page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE00 = PREFIX + ".wizard_zpackagingnewlanguagepage00"; //$NON-NLS-1$

    /**
     * Context ID of the 01 page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE01 = PREFIX + ".wizard_zpackagingnewlanguagepage01"; //$NON-NLS-1$

    /**
     * Context ID of the 01 ASM page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE01ASM = PREFIX + ".wizard_zpackagingnewlanguagepage01asm"; //$NON-NLS-1$

    /**
     * Context ID of the 02 ASM page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE02ASM = PREFIX + ".wizard_zpackagingnewlanguagepage02asm"; //$NON-NLS-1$

    /**
     * Context ID of the 03 ASM page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE03ASM = PREFIX + ".wizard_zpackagingnewlanguagepage03asm"; //$NON-NLS-1$

    /**
     * Context ID of the 04 ASM page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE04ASM = PREFIX + ".wizard_zpackagingnewlanguagepage04asm"; //$NON-NLS-1$

    /**
     * Context ID of the 05 ASM page of the new <code>zPackaging Language</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_LANGUAGE_PAGE05ASM = PREFIX + ".wizard_zpackagingnewlanguagepage05asm"; //$NON-NLS-1$

    /**
     * Context ID of the 00 page of the new <code>zPackaging Metadata</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_METADATA_PAGE00 = PREFIX + ".wizard_zpackagingnewmetadatapage00"; //$NON-NLS-1$

    /**
     * Context ID of the 00 page of the new <code>zPackaging Project</code> wizard.
     */
    public static final String HELP_CONTEXT_ZPACKAGING_WIZARD_NEW_PROJECT_PAGE00 = PREFIX + ".wizard_zpackagingnewprojectpage00"; //$NON-NLS-1$

}
