/*
 * Holds the translatable strings for the metadata query wizards: impact analysis, new attribute,
 * stream scanning and reset, stream update, and sparse load together with its dilemma handler. The
 * static initializer passes this class and the bundle base name to NLS.initializeMessages, which
 * fills each public static String field from the bundle entry whose key equals the field name.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for wizards.
 */
public class Messages extends NLS {

    /**
     * This is a bundle base name, not a file path; NLS resolves it to a messages properties file
     * in this package and its locale variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.wizard.messages";//$NON-NLS-1$

    /**
     * These fields are public, static and non-final because NLS assigns them reflectively during
     * class initialization. Renaming a field without renaming its bundle key breaks the match.
     */
    public static String ImpactAnalysisFirstPage_SearchType;
    public static String ImpactAnalysisFirstPage_DependencyAnalysis;
    public static String ImpactAnalysisFirstPage_ChangeImpactAnalysis;
    public static String ImpactAnalysisFirstPage_SearchScope;
    public static String ImpactAnalysisFirstPage_LogicalDependencySearch;
    public static String ImpactAnalysisFirstPage_PhysicalDependencySearch;
    public static String ImpactAnalysisFirstPage_BuildDefinition;
    /**
     * ImpactAnalysisWizard uses this as its window title in init. The page title and description
     * below label its single page.
     */
    public static String ImpactAnalysisWizardTitle;
    public static String ImpactAnalysisWizardPageTitle;
    public static String ImpactAnalysisWizardPageDescription;
    /**
     * ImpactAnalysisWizard passes these four result patterns to NLS.bind with two inserts: the
     * result count first, then the analysed object's name. Its option code picks which pattern
     * applies, and it then appends a bracketed stream label and stream name.
     */
    public static String ImpactAnalysisWizardPage_LogicalDependencySearchResults;
    public static String ImpactAnalysisWizardPage_PhysicalDependencySearchResults;
    public static String ImpactAnalysisWizardPage_LogicalChangeImpactSearchResults;
    public static String ImpactAnalysisWizardPage_PhysicalChangeImpactSearchResults;
    public static String ImpactAnalysisFirstPage_LanguageDefinition;
    public static String ImpactAnalysisFirstPage_ProjectNotSharedWarning;
    public static String ImpactAnalysisFirstPage_NotLoggedIntoRepositoryWarning;
    public static String ImpactAnalysisFirstPage_SelectionButton;
    public static String ImpactAnalysisFirstPage_Pending;
    public static String ImpactAnalysisFirstPage_AdvancedSearch;
    public static String ImpactAnalysisFirstPage_ApplySearchPath;
    /**
     * ImpactAnalysisWizard uses this as the task name when its background job begins its
     * unknown-length progress.
     */
    public static String ImpactAnalysisWizardPage_Progress;
    
    /**
     * Two title variants, New and Edit, are declared for the attribute wizard. The first page
     * likewise has both a new and an edit description.
     */
    public static String NewAttributeWizard_NewTitle;
    public static String NewAttributeWizard_EditTitle;
    
    public static String NewAttributeFirstPage_Title;
    public static String NewAttributeFirstPage_NewDescription;
    public static String NewAttributeFirstPage_EditDescription;
    public static String NewAttributeFirstPage_NameLabel;
    public static String NewAttributeFirstPage_NamespaceLabel;
    public static String NewAttributeFirstPage_TypeLabel;
    public static String NewAttributeFirstPage_ParentLabel;
    /**
     * The validation strings come in numbered pairs, 1 and 2, for the name and the namespace.
     */
    public static String NewAttributeFirstPage_InvalidName1;
    public static String NewAttributeFirstPage_InvalidName2;
    public static String NewAttributeFirstPage_InvalidNamespace1;
    public static String NewAttributeFirstPage_InvalidNamespace2;
    public static String NewAttributeFirstPage_InvalidType;
    
    public static String NewAttributeSecondPage_Title;
    public static String NewAttributeSecondPage_Description;
    public static String NewAttributeSecondPage_NoOperator;
    
    public static String NewAttributeThirdPage_Title;
    public static String NewAttributeThirdPage_Description;
    public static String NewAttributeThirdPage_AvailableValueLabel;
    public static String NewAttributeThirdPage_InitialValueLabel;

    public static String SetStreamScanningWizardTitle;
    public static String SetStreamScanningWizardPageTitle;
    public static String SetStreamScanningWizardPageDescription;
    public static String SetStreamScanningWizardTable;
    
    public static String StreamScanningResetWizardTitle;
    public static String StreamScanningResetWizardPageTitle;
    public static String StreamScanningResetWizardFirstPageDescription;
    public static String StreamScanningResetWizardDeleteButton;
    public static String StreamScanningResetWizardResetButton;
    public static String StreamScanningResetWizardUnlockButton;
    
    public static String UpdateStreamWizardPageTitle;
    public static String UpdateStreamWizardPageDescription;
    public static String UpdateStreamWizardRequiresJazzAdmins;

    /**
     * These serve as job names for background fetches of streams and scan status.
     */
    public static String Job_RetrieveStreams_Name;
	public static String Job_RetrieveScanStatus_Name;

	public static String SparseLoadWizard_Error;
	public static String SparseLoadWizard_Pending;
    public static String SparseLoadWizard_FetchRWS_Job_Name;
    public static String SparseLoadWizard_FetchComponentsJobName;
    public static String SparseLoadWizard_FetchChildrenJobName;
    public static String SparseLoadWizard_Title_LoadWithDependencies;
	public static String SparseLoadWizard_Title_LoadFiles;
	public static String SparseLoadWizard_Title_LoadRepositoryfiles;
    public static String SparseLoadWizard_ErrorCalculatingFilesToLoad;
    public static String SparseLoadWizard_ErrorInitializingRemoteLoadWizard;
    public static String SparseLoadWizard_UnknownVersionableName;
    /**
     * The sparse load report strings are also split into numbered fragments: two for an invalid
     * load and three for overlapping sandboxes.
     */
    public static String SparseLoadWizard_ReportError_InvalidLoad_1;
    public static String SparseLoadWizard_ReportError_InvalidLoad_2;
    public static String SparseLoadWizard_ReportError_SandboxesOverlap_1;
    public static String SparseLoadWizard_ReportError_SandboxesOverlap_2;
    public static String SparseLoadWizard_ReportError_SandboxesOverlap_3;
    public static String SparseLoadWizard_CheckingLoadCondition_1;
    public static String SparseLoadWizard_CheckingLoadCondition_2;

    public static String SparseLoadWizard_BlindLoadPage_Title;
    public static String SparseLoadWizard_BlindLoadPage_Description;
    public static String SparseLoadWizard_BlindLoadPage_Load_Locally;

	public static String SparseLoadWizard_SelectFilesToLoadPage_Title;
	public static String SparseLoadWizard_SelectFilesToLoadPage_Description;
	public static String SparseLoadWizard_SelectFilesToLoadPage_ErrorSearchingForFiles;
	public static String SparseLoadWizard_SelectFilesToLoadPage_CopyFileAreaPickerDescription;
	public static String SparseLoadWizard_SelectFilesToLoadPage_AdvancedFeatures;

	public static String SparseLoadWizard_SelectRepositoryWorkspacePage_Title;
	public static String SparseLoadWizard_SelectRepositoryWorkspacePage_Description;

    public static String SparseLoadWizard_SearchPathPage_Title;
    public static String SparseLoadWizard_SearchPathPage_Description;
    public static String SparseLoadWizard_SearchPathPage_ApplySearchPath;
    public static String SparseLoadWizard_SearchPathPage_LanguageDefinition;
    public static String SparseLoadWizard_SearchPathPage_BuildDefinition;
    public static String SparseLoadWizard_SearchPathPage_Browse;
    public static String SparseLoadWizard_SearchPathPage_LangdefRequired;
    public static String SparseLoadWizard_SearchPathPage_BuilddefRequired;
    public static String SparseLoadWizard_SearchPathPage_NotLoggedIn;

	public static String SparseLoadWizard_SelectRepositoryWorkspacePage_RWS_Must_Be_Selected;
	public static String SparseLoadWizard_SelectRepositoryWorkspacePage_RWSMissingDeps;
    public static String SparseLoadWizard_SelectRepositoryWorkspacePage_SomeFilesMissing;
    public static String SparseLoadWizard_SelectRepositoryWorkspacePage_AllFilesMissing;
    public static String SparseLoadWizard_SelectRepositoryWorkspacePage_BuildDefinitionDifferent;
    public static String SparseLoadWizard_SelectRepositoryWorkspacePage_FilterButtonText;

    public static String SparseLoadWizard_CopyFileAreaCombo_1;
    public static String SparseLoadWizard_CopyFileAreaCombo_2;

    public static String SparseLoadWizard_NOT_ALLOWED_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_TITLE;
    public static String SparseLoadWizard_NOT_ALLOWED_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_MESSAGE;

    public static String SparseLoadDilemmaHandler_contentDeletedMessage;
    public static String SparseLoadDilemmaHandler_contentOverlapsMessage;
    public static String SparseLoadDilemmaHandler_cannotLoadContent;
    public static String SparseLoadDilemmaHandler_collisionsDetectedMessage;
    public static String SparseLoadDilemmaHandler_confirmOverwrite;
	public static String SparseLoadDilemmaHandler_UnknownVersionableName;

	/**
	 * This group titles and fills the dialog and multi-status shown when a sparse load would place
	 * one configuration in more than one sandbox; such a case is what MultipleSandboxLoadEvaluator
	 * reports.
	 */
	public static String SparseLoadDilemmaHandler_MultipleSandboxLoadDialogTitle;
	public static String SparseLoadDilemmaHandler_MultipleSandboxLoadDialogMessage;
	public static String SparseLoadDilemmaHandler_MultipleSandboxLoadMultiStatus;
	/**
	 * The key uses the prefix SparseLoadDilemmaHandle, without the final r, so its bundle entry
	 * has to carry that exact spelling.
	 */
	public static String SparseLoadDilemmaHandle_MultipleSandboxLoadEncountered;

	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
