/*
 * Holds the translated UI strings of the automation plug-in as public static String fields that
 * Eclipse's NLS class fills once, when the class is loaded, from the properties bundle named by
 * BUNDLE_NAME. Each field's name is the key looked up in that bundle, so callers read a field such
 * as Messages.BuildEnginesNode_LABEL directly, with no lookup call. The class carries no instance
 * state and cannot be instantiated.
 */
package com.ibm.team.enterprise.automation.internal.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS resolves locale-specific variants of it for the
     * current locale, so translations sit beside the base file under the same name plus a locale
     * suffix.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.internal.ui.nls.messages"; //$NON-NLS-1$       
    /**
     * Each non-final public static String field needs a key of exactly the same name in the
     * bundle; renaming a field without renaming its key leaves it without its translated text.
     */
    public static String AbstractAutomationConfigurationEditor_SECTION_PLATFORM;
    public static String AbstractAutomationConfigurationEditor_SECTION_PUBLISH;
    public static String AbstractAutomationConfigurationEditor_ADD_MVS;
    public static String AbstractAutomationConfigurationEditor_ADD_HFS;
    public static String AbstractAutomationConfigurationEditor_ADD_LIBRARY_OBJECTS;

    /**
     * Keys are grouped by the prefix before the first underscore; grouping and order have no
     * effect on loading, which matches by field name only.
     */
    public static String AbstractAutomationRestoreMappingWizardPage_PAGE_TITLE;

    public static String AbstractAutomationWorkItemSummaryWizardPage_PAGE_DESCRIPTION;
    public static String AbstractAutomationWorkItemSummaryWizardPage_PAGE_TITLE;
    public static String AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_LABEL;
    public static String AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_COLLAPSEALL;
    public static String AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_EXPANDALL;
    public static String AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_FILTER;
    public static String AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_VIEWCHANGESET;
    public static String AbstractAutomationWorkItemSummaryWizardPage_VIEW_CHANGESET_CONFIRMATION;
    public static String AbstractAutomationWorkItemSummaryWizardPage_VIEW_CHANGESET_ERROR;

    public static String AbstractAutomationWorkItemWizardPage_DEFINITION_BUTTON_BROWSE;
    public static String AbstractAutomationWorkItemWizardPage_DEFINITION_BUTTON_CUSTOMIZE;
    public static String AbstractAutomationWorkItemWizardPage_DEFINITION_LABEL;
    public static String AbstractAutomationWorkItemWizardPage_ERROR_SELECTDEFINITION;
    public static String AbstractAutomationWorkItemWizardPage_ERROR_SELECTWORKITEM;
    public static String AbstractAutomationWorkItemWizardPage_PAGE_DESCRIPTION;
    public static String AbstractAutomationWorkItemWizardPage_PAGE_TITLE;
    public static String AbstractAutomationWorkItemWizardPage_NUMBER_OF_WORK_ITEMS_LABEL_MULTIPLE;
    public static String AbstractAutomationWorkItemWizardPage_PAGE_TITLE2;
    public static String AbstractAutomationWorkItemWizardPage_QUERYSELECTION_DIALOG_TITLE;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_ADD;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_REMOVE;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_DESELECTALL;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_RUNQUERY;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_SELECTALL;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_ID;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_SUMMARY;
    public static String AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_LABEL;
    public static String AbstractAutomationWorkItemWizardPage_TEXT_OPENREPORTITEM;
    public static String AbstractAutomationWorkItemWizardPage_JOB_CHECK_BUILD_DEFINITIONS;

    public static String BuildEnginesNode_LABEL;

    public static String BuildOptionsDialog_BUILDOPTIONSDIALOG_DESCRIPTION;
    public static String BuildOptionsDialog_BUILDOPTIONSDIALOG_JOBNAME;
    public static String BuildOptionsDialog_BUILDOPTIONSDIALOG_TITLE;

    /**
     * These keys use an upper-case prefix pattern instead of the class-name prefix of the groups
     * around them; lookup still works purely by field name.
     */
    public static String DEPLOYMENT_TAB_TITLE_IBMiDeployment;
    public static String DEPLOYMENT_TAB_TITLE_LUWDeploymet;
    public static String DEPLOYMENT_TAB_TITLE_zOSDeploymet;
    public static String PACKAGING_TAB_TITLE_IBMiPackaging;
    public static String PACKAGING_TAB_TITLE_LUWPackaging;
    public static String PACKAGING_TAB_TITLE_zOSPackaging;
    public static String QUERY_RESULT_VIEW_LABEL;

    public static String EnterpriseConfigurationEditorDependency_TAB_LOAD;
    public static String EnterpriseConfigurationEditorDependency_TAB_DEPLOY;
    public static String EnterpriseConfigurationEditorDependency_TAB_PUBLISH;

    public static String SelectResultView_RETRIEVING_PACKAGES;
    public static String CommandPropertiesTooltip;
    public static String ZosDeployScriptTooltip;
    public static String ZosTempPDSPrefixTooltip;
    /**
     * Being final with a literal value, this field holds a fixed property name rather than a
     * translated message and is not populated from the bundle.
     */
    public static final String PROPERTY_RESTORE_MAPPING_LIST = "team.package.restore.mapping"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only holds static fields filled by the static initializer, so it is never
     * instantiated.
     */
    private Messages() {
    }

}
