/*
 * Supplies the scan user interface's translatable texts as public static String fields, which
 * Eclipse's NLS class fills from the properties bundle named by BUNDLE_NAME when the class is
 * first used. NLS matches each field to the bundle key with exactly the same name, so the order of
 * declarations does not matter. Renaming a field needs the same rename in the properties file and
 * in each locale variant. Callers read the fields directly, as ScanConfigurationsEditorInput and
 * ScanResultEditorInput do for their editor titles.
 */
package com.ibm.team.enterprise.scd.internal.ide.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the bundle, which resolves to messages.properties in this package's folder; NLS
     * tries locale variants such as messages_fr.properties before the base file. The NON-NLS
     * marker stops Eclipse's externalization check from flagging this literal as text to
     * translate.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.scd.internal.ide.ui.nls.messages"; //$NON-NLS-1$

    /**
     * The fields stay public, static and non-final because NLS.initializeMessages assigns them by
     * reflection and skips any field that is final or not public static. A key the bundle lacks
     * leaves its field holding a text that names the key and bundle, not null.
     */
    public static String BACKGROUND_SCAN_REQUESTOR;

    public static String BUILD_REQUESTOR;

    public static String CONFIRM_DIALOG_TITLE;

    public static String CancelScanResultAction_CONFIRM;

    public static String CancelScanResultAction_JOB_LABEL;

    public static String DeleteScanResultAction_CONFIRM;

    public static String DeleteScanResultAction_ERROR_NO_SELECTION;

    public static String DeleteScanResultAction_JOB_LABEL;

    public static String ERROR_DIALOG_TITLE;

    public static String ERROR_OPEN_EDITOR;

    /**
     * FALSE and TRUE are legal field names because Java's boolean literals are lower case; they
     * hold bundle strings, not Boolean values.
     */
    public static String FALSE;

    public static String OpenScanConfigurationsAction_LABEL;

    public static String RETRIEVING_CONTENT;

    public static String RefreshScanConfigurtionEditor_LABEL;

    public static String RequestScanAction_JOB_LABEL;

    public static String RequestScanAction_LABEL;

    public static String RequestScanAction_NO_SCAN_CONFIGURATION_SELECTED;

    public static String ScanConfigurationsEditor_PROJECT_AREA_LABEL;

    /**
     * ScanConfigurationsEditorInput.getName returns this text unchanged, and so does its
     * getToolTipText, so every project area the editor opens on gets the same tab name and
     * tooltip.
     */
    public static String ScanConfigurationsEditor_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_ADD_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_ADVANCED_SECTION_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_CONFIGURATION_SECTION_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_CONFIRM_REFRESH;

    public static String ScanConfigurationsOverviewEditorPage_CONFIRM_REMOVE_SCAN_CONFIGURATION;

    public static String ScanConfigurationsOverviewEditorPage_CONFIRM_SWITCH_STREAM;

    public static String ScanConfigurationsOverviewEditorPage_CONTINUE_ON_ERROR;

    public static String ScanConfigurationsOverviewEditorPage_CREATE_DEFAULT_SCAN_CONFIGURATION_PROMPT;

    public static String ScanConfigurationsOverviewEditorPage_CREATE_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_DELAY_INTERVAL_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_DELAY_INTERVAL_VALIDATION_ERROR;

    public static String ScanConfigurationsOverviewEditorPage_EDIT_SCAN_CONFIGURATION_DESC;

    public static String ScanConfigurationsOverviewEditorPage_ENABLED_FOR_BACKGROUND_SCAN_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_ERROR_DELETE;

    public static String ScanConfigurationsOverviewEditorPage_ERROR_SAVE;

    public static String ScanConfigurationsOverviewEditorPage_ERROR_SAVE_STALE_DATA;

    public static String ScanConfigurationsOverviewEditorPage_EXCLUDED_COMPONENT_DESC;

    public static String ScanConfigurationsOverviewEditorPage_EXCLUDED_COMPONENT_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_FAILED_RESULTS_TO_KEEP_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_MAX_WAITTIME_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_PRUNING_SECTION_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_REMOVE_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_REMOVE_SCAN_CONFIGURATION_MENU_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_RUN_BACKGROUND_ONLY_IF_CHANGES_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_SAVE_TOOLITM_DESC;

    public static String ScanConfigurationsOverviewEditorPage_SCAN_ARGUMENTS_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_SCAN_CONFIGURATION_SECTION_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_SHOW_ALL_STREAM_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_STREAM_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_STREAM_SECTION_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_SUCCESSFUL_RESULTS_TO_KEEP_LABEL;

    public static String ScanConfigurationsOverviewEditorPage_TITLE;

    public static String ScanConfigurationsOverviewEditorPage_WARNING_RESULTS_TO_KEEP_LABEL;

    /**
     * Six ScanQueryColumn keys, one per column name: DURATION, LABEL, REQUESTOR, START_TIME, STATE
     * and STREAM.
     */
    public static String ScanQueryColumn_DURATION;

    public static String ScanQueryColumn_LABEL;

    public static String ScanQueryColumn_REQUESTOR;

    public static String ScanQueryColumn_START_TIME;

    public static String ScanQueryColumn_STATE;

    public static String ScanQueryColumn_STREAM;

    public static String ScanQueryRow_PROGRESS_COMPUTING_LABEL;

    public static String ScanQueryRow_PROGRESS_PERCENTAGE_LABEL;

    public static String ScanResultDomainAdapter_ERROR_FETCH;

    public static String ScanResultDomainAdapter_NOT_FOUND;

    public static String ScanResultDomainAdapter_PENDING;

    public static String ScanResultDomainAdapter_REQUESTOR_LABEL;

    public static String ScanResultDomainAdapter_STATE_LABEL;

    public static String ScanResultDomainAdapter_STATUS_LABEL;

    public static String ScanResultDomainAdapter_STREAM_LABEL;

    public static String ScanResultDomainAdapter_TITLE;

    public static String ScanResultEditor_ERROR_OPEN;

    public static String ScanResultEditor_ERROR_TITLE;

    public static String ScanResultEditor_REFRESH_ACTION_LABEL;

    /**
     * ScanResultEditorInput.getName passes this text through NLS.bind with an empty string as its
     * only argument, so any {0} placeholder in it comes out empty. That input also uses the same
     * string as its tooltip.
     */
    public static String ScanResultEditor_TITLE;

    public static String ScanResultGeneralEditorPage_BACKGROUND_SCAN_LABEL;

    public static String ScanResultGeneralEditorPage_COMPLETED_TIME_LABEL;

    public static String ScanResultGeneralEditorPage_CONFIGURATION_SECTION_TITLE;

    public static String ScanResultGeneralEditorPage_CONTINUE_ON_ERROR_LABEL;

    public static String ScanResultGeneralEditorPage_DELAY_INTERVAL_LABEL;

    public static String ScanResultGeneralEditorPage_DURATION_LABEL;

    public static String ScanResultGeneralEditorPage_GENERAL_SECTION_TITLE;

    public static String ScanResultGeneralEditorPage_MAX_WAITTIME_LABEL;

    public static String ScanResultGeneralEditorPage_REQUESTOR_LABEL;

    public static String ScanResultGeneralEditorPage_SCAN_LOG_LABEL;

    public static String ScanResultGeneralEditorPage_SCAN_SCOPE_LABEL;

    public static String ScanResultGeneralEditorPage_SCAN_TYPE_LABEL;

    public static String ScanResultGeneralEditorPage_STARTED_TIME_LABEL;

    public static String ScanResultGeneralEditorPage_STATUS_TREND_LABEL;

    public static String ScanResultGeneralEditorPage_STREAM_LABEL;

    public static String ScanResultGeneralEditorPage_SUMMARY_SECTION_TITLE;

    public static String ScanResultGeneralEditorPage_TAB_TITLE;

    public static String ScanResultsView_RUN_SCAN_QUERY_JOB_NAME;

    public static String ScanResultsView_SCAN_QUERY_RESULT_LABEL;

    public static String ScanSummaryComposite_COMPUTING_LABEL;

    public static String ScanSummaryComposite_NOT_AVAILABLE_LABEL;

    /**
     * Six NUM_ keys follow in alphabetical order: components processed and shared, then files
     * deleted, processed, scanned and skipped.
     */
    public static String ScanSummaryComposite_NUM_COMPONENTS_PROCESSED;

    public static String ScanSummaryComposite_NUM_COMPONENTS_SHARED;

    public static String ScanSummaryComposite_NUM_FILES_DELETED;

    public static String ScanSummaryComposite_NUM_FILES_PROCESSED;

    public static String ScanSummaryComposite_NUM_FILES_SCANNED;

    public static String ScanSummaryComposite_NUM_FILES_SKIPPED;

    public static String ScanSummaryComposite_PROGRESS_REPORT_LABEL;

    public static String ScanSummaryDomainAdapter_TITLE;

    public static String ShowScanResultsAction_LABEL;

    public static String ShowScanResultsAction_NO_SCAN_CONFIGURATION_SELECTED;

    public static String ShowScanResultsForProjectAreaAction_ERROR_NO_PROJECT_AREA;

    public static String TRUE;

    public static String UNKNOWN;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor blocks instances, because the class exists only for its static
     * fields. The static initializer that loads them runs once, when any field is first read.
     */
    private Messages() {
    }
}
