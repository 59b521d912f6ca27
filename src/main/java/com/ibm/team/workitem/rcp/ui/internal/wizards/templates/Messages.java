/*
 * Holds the localized strings for the template wizards and pages, as public static fields filled
 * through Eclipse NLS. The static initializer binds each field to the bundle entry whose key
 * equals the field name. A separate ResourceBundle on the same base name serves lookups by a key
 * chosen at runtime. When a key is missing there, a marked version of the key is returned instead
 * of an exception. A second overload can resolve the key in a LocalizationContext and falls back
 * to the plain lookup when no context is given.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Accessor for localized messages.
 */
public class Messages extends NLS {
	/**
	 * Base name shared by the NLS binding, the ResourceBundle and the context lookup, so changing
	 * it moves all three.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.wizards.templates.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the properties file, because NLS matches fields to keys
	 * by name; renaming one without the other breaks that string.
	 */
	public static String SelectWorkItemsPage_DESELECT_ALL_ACTION;
	public static String SelectWorkItemsPage_SELECT_ALL_ACTION;
	public static String SelectWorkItemsPage_ADD_WORKITEMS_ACTION;
	public static String SelectWorkItemsPage_TASK_ADD_WORKITEMS;
	public static String SelectWorkItemsPage_TASK_SELECT_ALL;
	public static String SelectWorkItemsPage_ERROR_RESOLVE_WORKITEMS;
	public static String SelectWorkItemsPage_ERROR_RESOLVE_WORKITEMS_REASON;
	public static String SelectWorkItemsPage_TEMPLATE_NAME_LABEL;
	public static String SelectWorkItemsPage_WORK_ITEMS_LIST_LABEL;
	
	/**
	 * Strings for the page that defines template attributes and variables.
	 */
	public static String DefineTemplateAttributesPage_CHECK_CATEGORY_ACTION;
	public static String DefineTemplateAttributesPage_CHECK_ITERATION_ACTION;
	public static String DefineTemplateAttributesPage_VARIABLE_GROUP_LABEL;
	public static String DefineTemplateAttributesPage_DESCRIPTION_LABEL;
	
	/**
	 * Titles, descriptions, task names and error texts of the create-template wizard and its
	 * parameter page.
	 */
	public static String CreateWorkItemTemplateWizard_VARIABLES_PAGE_TITLE;
	public static String CreateWorkItemTemplateWizard_VARIABLES_PAGE_DESCRIPTION;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_TITLE;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_DESCRIPTION;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_PARAMETER_ID;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_PARAMETER_NAME;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_DEFAULT_VALUE;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_ID_WRAPPER;
	public static String CreateWorkItemTemplateWizard_PARAMETERS_PAGE_EMPTY_NAME;
	public static String CreateWorkItemTemplateWizard_ERROR_ON_IDENTIFIER_GENERATION;
	public static String CreateWorkItemTemplateWizard_ERROR_ON_SAVE_TEMPLATE;
	public static String CreateWorkItemTemplateWizard_ERROR_NO_WORKITEMS_SELECTED;
	public static String CreateWorkItemTemplateWizard_SELECT_WORKITEMS_PAGE_TITLE;
	public static String CreateWorkItemTemplateWizard_SELECT_WORKITEMS_PAGE_DESCRIPTION;
	public static String CreateWorkItemTemplateWizard_WIZARD_TITLE;
	public static String CreateWorkItemTemplateWizard_TASK_INIT;
	public static String CreateWorkItemTemplateWizard_TASK_FETCH_LINKED_ITEMS;
	public static String CreateWorkItemTemplateWizard_TASK_FINISH;
	public static String CreateWorkItemTemplateWizard_ERROR_ON_RESOLVE_WORKITEM_HANDLES;
	public static String CreateWorkItemTemplateWizard_ERROR_REASON_SAVE_TEMPLATE;
	
	/**
	 * Strings of the instantiate-template wizard, including its task names and error texts.
	 */
	public static String InstantiateWorkItemTemplateWizard_WIZARD_TITLE;
	public static String InstantiateWorkItemTemplateWizard_SELECT_TEMPLATE_PAGE_TITLE;
	public static String InstantiateWorkItemTemplateWizard_SELECT_TEMPLATE_PAGE_DESCRIPTION;
	public static String InstantiateWorkItemTemplateWizard_VARIABLES_PAGE_TITLE;
	public static String InstantiateWorkItemTemplateWizard_VARIABLES_PAGE_DESCRIPTION;
	public static String InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES;
	public static String InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_ATTRIBUTE_VALUES;
	public static String InstantiateWorkItemTemplateWizard_ERROR_REASON_FETCHING_ATTRIBUTE_VALUES;
	public static String InstantiateWorkItemTemplateWizard_ERROR_ON_INSTANTIATE_TEMPLATE;
	public static String InstantiateWorkItemTemplateWizard_ERROR_REASON_INSTANTIATE_TEMPLATE;
	public static String InstantiateWorkItemTemplateWizard_TASK_FETCH_TEMPLATE_INFO;
	public static String InstantiateWorkItemTemplateWizard_TASK_FINISH;

	/**
	 * Labels, tasks and errors of the template selection and variable assignment pages.
	 */
	public static String SelectWorkItemTemplatePage_INFO_TEXT_LABEL;
	public static String AssignTemplateVariablesPage_ERROR_ON_BINDING_VARIABLE;
	public static String AssignTemplateVariablesPage_ERROR_REASON_BINDING_VARIABLE;
	public static String AssignTemplateVariablesPage_SELECT_BUTTON_LABEL;
	public static String AssignTemplateVariablesPage_TASK_INIT;
	public static String AssignTemplateVariablesPage_TASK_RESOLVE_VARIABLE;
	public static String AssignTemplateVariablesPage_VARIABLE_LABEL;
	public static String AssignTemplateVariablesPage_PARAMETER_LABEL;
	public static String SelectWorkItemTemplatePage_TEMPLATE_LIST_LABEL;
	public static String SelectWorkItemTemplatePage_PROJECT_AREAS_LABEL;

	/**
	 * Strings of the import wizard, including the buttons and text of its message box.
	 */
	static public String WorkItemTemplateImportWizard_ERROR_EMPTY_TEMPLATE;
	static public String WorkItemTemplateImportWizard_ERROR_READING_TEMPLATE_FILE;
	static public String WorkItemTemplateImportWizard_TASK_FINISH;
	static public String WorkItemTemplateImportWizard_TITLE;
	static public String WorkItemTemplateImportWizard_MAIN_PAGE_TITLE;
	static public String WorkItemTemplateImportWizard_MESSAGE_BOX_BUTTON_CANCEL;
	static public String WorkItemTemplateImportWizard_MESSAGE_BOX_BUTTON_OVERWRITE;
	static public String WorkItemTemplateImportWizard_MESSAGE_BOX_BUTTON_UPDATE;
	static public String WorkItemTemplateImportWizard_MESSAGE_BOX_MESSAGE;
	static public String WorkItemTemplateImportWizard_MESSAGE_BOX_TITLE;
	
	/**
	 * Strings used by the import page, followed by the error texts of the instantiation and import
	 * history stores.
	 */
	static public String ImportWorkItemTemplatePage_DECRIPTION;
	static public String ImportWorkItemTemplatePage_OPTION_GROUP_LABEL;
	static public String ImportWorkItemTemplatePage_BROWSE_BUTTON_LABEL;
	static public String ImportWorkItemTemplatePage_ERROR_SELECTED_FILE;
	static public String ImportWorkItemTemplatePage_ERROR_SELECTED_PROJECT;
	static public String ImportWorkItemTemplatePage_FILE_COMBO_LABEL;
	static public String ImportWorkItemTemplatePage_PROJECT_AREA_COMBO_LABEL;
	static public String ImportWorkItemTemplatePage_OVERWRITE_TEMPLATE_CHECK_LABEL;
	static public String ImportWorkItemTemplatePage_UPDATE_IDENTIFIER_CHECK_LABEL;
	static public String ImportWorkItemTemplatePage_TASK_CHECK_TEMPLATE_FILE_CONTENT;
	static public String TemplateInstantiationHistory_ERROR_ILLEGAL_PARAMETER;
	static public String TemplateInstantiationHistory_ERROR_RESTORING_TEMPLATE_HISTORY;
	static public String TemplateInstantiationHistory_ERROR_SAVING_TEMPLATE_HISTORY;
	static public String TemplateImportHistory_ERROR_SAVING_TEMPLATE_HISTORY;
	static public String TemplateImportHistory_ERROR_RESTORING_TEMPLATE_HISTORY;
	
	/**
	 * Titles, tasks, message box texts and errors of the export wizard.
	 */
	static public String WorkItemTemplateExportWizard_TITLE;
	static public String WorkItemTemplateExportWizard_MAIN_PAGE_TITLE;
	static public String WorkItemTemplateExportWizard_ERROR_ON_FETCHING_TEMPLATES;
	static public String WorkItemTemplateExportWizard_TASK_FETCH_TEMPLATE_INFO;
	static public String WorkItemTemplateExportWizard_TASK_FINISH;
	static public String WorkItemTemplateExportWizard_MESSAGE_BOX_TITLE;
	static public String WorkItemTemplateExportWizard_MESSAGE_BOX_MESSAGE;
	static public String WorkItemTemplateExportWizard_ERROR_ON_EXPORT_TEMPLATE;
	static public String WorkItemTemplateExportWizard_ERROR_REASON_EXPORT_TEMPLATE;
	
	/**
	 * Labels and errors of the export page.
	 */
	public static String ExportWorkItemTemplatePage_DESCRIPTION;
	public static String ExportWorkItemTemplatePage_TEMPLATE_LIST_LABEL;
	public static String ExportWorkItemTemplatePage_TEMPLATE_DESCRIPTION_LABEL;
	public static String ExportWorkItemTemplatePage_ERROR_SELECTED_PROJECT;
	public static String ExportWorkItemTemplatePage_ERROR_SELECTED_FILE;
	public static String ExportWorkItemTemplatePage_FILE_COMBO_LABEL;
	public static String ExportWorkItemTemplatePage_BROWSE_BUTTON_LABEL;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Loaded with ResourceBundle.getBundle for the default locale during class initialization; if
	 * the bundle cannot be found, that lookup throws MissingResourceException.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private Messages() {
	}
	
	/**
	 * Returns the message bundle string for the given key.
	 * 
	 * @param key
	 *            the message bundle key
	 * @return the string from the bundle
	 */
	public static String getString(String key) {
        try {
            // Looks the key up directly, which suits keys built at runtime rather than fixed
            // fields.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, for example "Foo" gives
            // "!Foo!", so it is visible in the UI instead of throwing.
            return '!' + key + '!';
        }
	}
	
	/**
	 * Lookup string with the given key in a localization context.
	 * Return the same string as {@link #getString(String)} if context is null.
	 * 
	 * @param context the localization context.
	 * @param key the key
	 * @return a string for the given key in a localization context
	 */
	public static String getString(LocalizationContext context, String key) {
		// A null context takes the plain bundle lookup, including its "!key!" fallback.
		if (context == null) {
			return getString(key);
		}
		// Passes this class and the bundle name so the context can load the same bundle in its own
		// locale.
		return context.getString(Messages.class, BUNDLE_NAME, key);
	}

}
