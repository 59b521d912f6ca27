/*
 * Gathers the context help ids of the work item UI as string constants and attaches them to
 * widgets. Each id is the shared PREFIX followed by a lowercase, underscore-separated suffix.
 * Callers pass one of these ids, together with a Control, to hookHelpListener. That method
 * registers the id with the workbench help system, so F1 help on that control resolves to the
 * context with that id. The class holds no state beyond these constants.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Provides a central list of the context help ids to ease help id creation for hover help.
 */
public class HelpContextIds {

    /**
     * Ends with a dot so that the suffix becomes the last segment; for example QUERY_SECTION
     * becomes "com.ibm.team.workitem.rcp.ui.query_section". Editing this value changes every id in
     * the class at once. Help is found only for an id that the help system defines under exactly
     * that string.
     */
    private static final String PREFIX= "com.ibm.team.workitem.rcp.ui." ; //$NON-NLS-1$
    
    /******************
     * Work Item Import
     ******************/
    
    public static final String BUGZILLA_IMPORT_WIZARD_MAIN_PAGE = PREFIX + "bugzilla_import_wizard_main_page"; //$NON-NLS-1$
    
    /**
     * This yields "com.ibm.team.workitem.rcp.ui.workitem_import_wizard_main_page". Here "workitem"
     * is one word, while other suffixes split it as "work_item", so each id must be matched
     * character for character.
     */
    public static final String WORKITEM_IMPORT_WIZARD_MAIN_PAGE = PREFIX + "workitem_import_wizard_main_page"; //$NON-NLS-1$
    
    /******************
     * Copy To Project Area
     ******************/
    public static final String COPY_TO_PROJECT_AREA_WIZARD_CONFIGURATION_PAGE = PREFIX + "copy_to_project_area_wizard_configuration_page"; //$NON-NLS-1$
    /**
     * Each wizard page gets its own id, so the configuration page and the problem page of the copy
     * wizard can show different help.
     */
    public static final String COPY_TO_PROJECT_AREA_WIZARD_PROBLEM_PAGE = PREFIX + "copy_to_project_area_wizard_problem_page"; //$NON-NLS-1$
    
    /******************
     * New Work Item
     ******************/
    
    public static final String NEW_WORK_ITEM_WIZARD_PROJECT_AREA_PAGE = PREFIX + "new_work_item_wizard_project_area_page"; //$NON-NLS-1$
    
    public static final String NEW_WORK_ITEM_WIZARD_WORK_ITEM_TYPE_PAGE = PREFIX + "new_work_item_wizard_work_item_type_page"; //$NON-NLS-1$
    
    /******************
     * Query Section Configuration
     ******************/
    
    public static final String QUERY_SECTION_CONFIGURATION_WIZARD_SELECT_QUERIES_PAGE = PREFIX + "query_section_configuration_wizard_select_queries_page"; //$NON-NLS-1$

    public static final String QUERY_SECTION_CONFIGURATION_WIZARD_SETTINGS_PAGE = PREFIX + "query_section_configuration_wizard_settings_page"; //$NON-NLS-1$
    
    /******************
     * Link Work Item
     ******************/
    
    public static final String LINK_WORK_ITEM_WIZARD_CHOOSE_LINK_TYPE_PAGE = PREFIX + "link_work_item_wizard_choose_link_type_page"; //$NON-NLS-1$

    /**
     * Both link wizard pages share the "link_work_item_wizard_" stem and differ only in their
     * final words, which keeps the ids of one wizard together.
     */
    public static final String LINK_WORK_ITEM_WIZARD_CHOOSE_WORK_ITEM_PAGE = PREFIX + "link_work_item_wizard_choose_work_item_page"; //$NON-NLS-1$
    
    /******************
     * Rename Query
     ******************/
    
    public static final String RENAME_QUERY_WIZARD_MAIN_PAGE = PREFIX + "rename_query_wizard_main_page"; //$NON-NLS-1$
    
    /******************
     * Work Item Export
     ******************/
    
    public static final String WORK_ITEM_EXPORT_WIZARD_MAIN_PAGE = PREFIX + "work_item_export_wizard_main_page"; //$NON-NLS-1$
    
    public static final String WORK_ITEM_EXPORT_WIZARD_ATTRIBUTE_PAGE = PREFIX + "work_item_export_wizard_attribute_page"; //$NON-NLS-1$
    
    /******************
     * Views
     ******************/
    
    public static final String WORK_ITEM_EXPLORER_VIEW = PREFIX + "work_item_explorer_view"; //$NON-NLS-1$
    
    public static final String WORK_ITEM_TAG_VIEW = PREFIX + "work_item_tag_view"; //$NON-NLS-1$
    
    /******************
     * Dialogs
     ******************/
    
    public static final String WORK_ITEM_SELECTION_DIALOG = PREFIX + "work_item_selection_dialog"; //$NON-NLS-1$
    
    /******************
     * Sections
     ******************/

    public static final String ACTIVE_WORK_ITEM_SECTION = PREFIX + "active_work_item_section"; //$NON-NLS-1$

    /**
     * Section ids end in "_section" and view ids end in "_view", so the kind of part can be read
     * from the id alone.
     */
    public static final String QUERY_SECTION = PREFIX + "query_section"; //$NON-NLS-1$

    
    /******************
     * Work Items Queries
     ******************/

    public static final String QUERY_ATTRIBUTE_SELECTION_DIALOG = PREFIX+"query_attribute_selection_dialog"; //$NON-NLS-1$
    
    /**
     * These ids join PREFIX and the suffix with no spaces around the plus sign, which gives the
     * same string as the spaced form used above.
     */
    public static final String CATEGORY_SELECTION_DIALOG = PREFIX+"category_selection_dialog"; //$NON-NLS-1$
    
    public static final String ITERATION_SELECTION_DIALOG = PREFIX+"iteration_selection_dialog"; //$NON-NLS-1$
    
    public static final String APPROVALS_BULK_EDIT_DIALOG = PREFIX+"approvals_bulk_edit_dialog"; //$NON-NLS-1$
    
    public static final String REFERENCE_BULK_EDIT_DIALOG = PREFIX+"reference_bulk_edit_dialog"; //$NON-NLS-1$
    
    public static final String TAG_BULK_EDIT_DIALOG = PREFIX+"tag_bulk_edit_dialog"; //$NON-NLS-1$
    
    public static final String DUE_DATE_BULK_EDIT_DIALOG = PREFIX+"due_date_bulk_edit_dialog"; //$NON-NLS-1$
    
    /**
     * The bulk edit dialog ids all end in "_bulk_edit_dialog", one for each kind of edited
     * attribute.
     */
    public static final String DURATION_BULK_EDIT_DIALOG = PREFIX+"duration_bulk_edit_dialog"; //$NON-NLS-1$
    
    public static final String FOUND_IN_BULK_EDIT_DIALOG = PREFIX+"found_in_bulk_edit_dialog"; //$NON-NLS-1$

    public static final String DECIMAL_BULK_EDIT_DIALOG = PREFIX+"decimal_bulk_edit_dialog"; //$NON-NLS-1$

    public static final String NUMBER_BULK_EDIT_DIALOG = PREFIX+"number_bulk_edit_dialog"; //$NON-NLS-1$

    
    /******************
     * WorkItem templates
     ******************/
    public static final String NEW_WORKITEM_TEMPLATE_WIZARD_MAIN_PAGE = PREFIX + "new_work_item_template_wizard_main_page"; //$NON-NLS-1$
    /**
     * This suffix is "new_work_item_template_variables_page", without the "wizard_" that the main
     * page suffix has, so a help context must use that exact string.
     */
    public static final String NEW_WORKITEM_TEMPLATE_WIZARD_VARIABLES_PAGE = PREFIX + "new_work_item_template_variables_page"; //$NON-NLS-1$
    
    public static final String INSTANTIATE_WORKITEM_TEMPLATE_WIZARD_SELECT_TEMPLATE_PAGE = PREFIX+"instantiate_work_item_template_wizard_select_template_page"; //$NON-NLS-1$
    public static final String INSTANTIATE_WORKITEM_TEMPLATE_WIZARD_VARIABLES_PAGE = PREFIX + "instantiate_work_item_template_wizard_variables_page"; //$NON-NLS-1$
    
    /**
     * In the template import and export ids the verb comes first in the string, as in
     * "import_work_item_template_...", although the constant names put WORKITEM_TEMPLATE first.
     */
    public static final String WORKITEM_TEMPLATE_IMPORT_WIZARD_MAIN_PAGE = PREFIX + "import_work_item_template_wizard_main_page"; //$NON-NLS-1$
    public static final String WORKITEM_TEMPLATE_EXPORT_WIZARD_MAIN_PAGE = PREFIX + "export_work_item_template_wizard_main_page"; //$NON-NLS-1$
    
    /*******************
     * Access Restriction
     *******************/
    public static final String ACCESS_RESTRICTION_SELECTION_DIALOG = PREFIX+"restricted_access_selection_dialog"; //$NON-NLS-1$
    
	/**
	 * Add F1 help listener to the specified control.
	 */
	public static void hookHelpListener(Control control, String contextId)
	{
		// Goes through the running workbench, so this works only once the workbench has been
		// created. The help system keeps the id with the control, and pressing F1 while the
		// control has focus opens help for that id.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}
}
