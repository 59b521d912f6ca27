/*
 * Supplies localized text for the iteration plan wizards and their pages through the Eclipse NLS
 * mechanism. Each public static String field is a message key. When the class is first loaded, the
 * static initializer reads the properties bundle named by BUNDLE_NAME and writes the matching
 * translated value into each field. Callers just read the fields, so they need no lookup and no
 * instance.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so that its initializeMessages can fill this class's fields by matching field names
 * against bundle keys.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved on the classpath as messages.properties in this
     * package plus any locale-specific variants. It must match where the bundle actually lives, or
     * the fields do not receive their translated text.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.wizards.messages"; //$NON-NLS-1$

	/**
	 * Blocks instantiation, because every message is read as a static field.
	 */
	private Messages() {}

	/**
	 * Each field name must match a bundle key exactly, so renaming a field also means renaming its
	 * key. The fields stay non-final and uninitialized so NLS can assign them by reflection. An
	 * initializer written on a field here would simply be overwritten when the static block runs.
	 */
	public static String AbstractIterationPlanWizard_DSC_CREATE_REPOSITORY_CONNECTION;
	public static String AbstractIterationPlanWizard_DSC_CREATE_SELECT_REPOSITORY_CONNECTION;
	
	public static String AbstractIterationPlanWizardPage_ADVANCED_OPTIONS;
	public static String AbstractIterationPlanWizardPage_ALWAYS_LOAD_EXECUTION_ITEMS;
	public static String AbstractIterationPlanWizardPage_ALWAYS_LOAD_EXECUTION_ITEMS_ITERATIONS;
	public static String AbstractIterationPlanWizardPage_ALWAYS_LOAD_EXECUTION_ITEMS_TEAMS;
	public static String AbstractIterationPlanWizardPage_BROWSE_ITERATION;
	public static String AbstractIterationPlanWizardPage_BROWSE_PROJECT_AREA;
	public static String AbstractIterationPlanWizardPage_BROWSE_TEAM_AREA;
	public static String AbstractIterationPlanWizardPage_DEV_LINE;
	public static String AbstractIterationPlanWizardPage_PLAN_NAME;
	public static String AbstractIterationPlanWizardPage_PROJECT_AREA;
	public static String AbstractIterationPlanWizardPage_MONITOR_FETCHING_DATA;
	public static String AbstractIterationPlanWizardPage_JOB_UPDATE_ITERATION;
	public static String AbstractIterationPlanWizardPage_JOB_UPDATE_PROJECT_AREA;
	public static String AbstractIterationPlanWizardPage_JOB_UPDATE_TEAM_AREA;
	public static String AbstractIterationPlanWizardPage_LABEL_ITERATION;
	public static String AbstractIterationPlanWizardPage_LABEL_PLAN_TYPE;
	public static String AbstractIterationPlanWizardPage_LABEL_PROJECT_AREA;
	public static String AbstractIterationPlanWizardPage_LABEL_TEAM_AREA;
	public static String AbstractIterationPlanWizardPage_MSG_ITERATION_TEAM_AREA_MISMATCH;
	public static String AbstractIterationPlanWizardPage_MSG_ITERATION_TIMELINE_MISMATCH;
	public static String AbstractIterationPlanWizardPage_MSG_NAME_NOT_EMPTY;
	public static String AbstractIterationPlanWizardPage_MSG_NO_PERMISSIONS;
	public static String AbstractIterationPlanWizardPage_MSG_PROVIDE_ITERATION;
	public static String AbstractIterationPlanWizardPage_MSG_PROVIDE_NAME;
	public static String AbstractIterationPlanWizardPage_MSG_PROVIDE_PROJECT_AREA;
	public static String AbstractIterationPlanWizardPage_MSG_PROVIDE_TEAM_AREA;
	public static String AbstractIterationPlanWizardPage_MSG_SELECT_PLAN_TYPE;
	public static String AbstractIterationPlanWizardPage_OWNER;
	public static String AbstractIterationPlanWizardPage_TEAM_AREA;
	public static String AbstractIterationPlanWizardPage_TEAM_MEMBERS;
	public static String AbstractIterationPlanWizardPage_VALIDATING_PROJECT_AREA;
	
	public static String DuplicateIterationPlanWizardPage_DSC_DUPLICATE_PLAN;
	public static String DuplicateIterationPlanWizardPage_DUPLICATE_PLAN;
	public static String DuplicateIterationPlanWizardPage_MONITOR_LOADING_PLAN_DATA;

	public static String DuplicateIterationPlanWizard_CREATE_DUPLICATE;
	public static String DuplicateIterationPlanWizard_FAILURE_DUPLICATE_PLAN;
	
	public static String DuplicatePagesFoldersPage_ASSOCIATED_DATA_LABEL;
	public static String DuplicatePagesFoldersPage_DUPLICATE_PLAN;
	public static String DuplicatePagesFoldersPage_DSC_DUPLICATE_ADDITIONAL_DATA;
	public static String DuplicatePagesFoldersPage_OPTION_NO;
	public static String DuplicatePagesFoldersPage_OPTION_YES;
	public static String DuplicatePagesFoldersPage_COLUMN_COPY_CONTENT;
	public static String DuplicatePagesFoldersPage_COLUMN_PAGE;
	public static String DuplicatePagesFoldersPage_CHECK_COPY_MY_FOLDERS;

	public static String EditIterationPlanWizard_MONITOR_SAVE_CHANGES;
	public static String EditIterationPlanWizard_FAILURE_EDIT_PLAN;

	public static String EditIterationPlanWizardPage_CONFIGURE_PLAN;
	public static String EditIterationPlanWizardPage_DSC_CONFIGURE_PLAN;
	public static String EditIterationPlanWizardPage_MONITOR_LOADING_PLAN_DATA;
	public static String EditIterationPlanWizardPage_MSG_NO_PERMISSIONS;
	
	public static String NewIterationPlanWizard_NEW_PLAN;
	public static String NewIterationPlanWizard_MONITOR_CREATE_PLAN;
	public static String NewIterationPlanWizard_ERR_PLAN_CREATION;
	public static String NewIterationPlanWizard_MSG_CONNECT_TO_PROJECT_AREA;
	public static String NewIterationPlanWizard_MSG_CONNECT_TO_PROJECT_AREA_SELECTION_REPOSITORY;
	public static String NewIterationPlanWizard_MSG_CONNECT_TO_REPOSITORY;
	public static String NewIterationPlanWizard_MSG_RESOLVE_ITEM_HANDLE;
	public static String NewIterationPlanWizard_MSG_FETCH_TEAM_MEMBER_AREA;
	
	/**
	 * To add a message, declare a field here and put a key with the same name in the bundle. The
	 * order in which fields are declared does not affect loading.
	 */
	public static String NewIterationPlanWizard_SELECT_TEMPLATE_PAGE_TITLE;
	public static String NewIterationPlanWizard_MSG_INSTANTIATE_WORK_ITEM_TEMPLATE;
	public static String NewIterationPlanWizard_ERROR_ON_INSTANTIATE_TEMPLATE;
	public static String NewIterationPlanWizard_ERROR_REASON_INSTANTIATE_TEMPLATE;
	public static String NewIterationPlanWizard_TEMPLATE_FAIL_NO_CATEGORIES;
	
	public static String NewIterationPlanWizardPage_NEW_PLAN;
	public static String NewIterationPlanWizardPage_PLAN;
	public static String NewIterationPlanWizardPage_DSC_NEW_PLAN;
	
	static {
		// Runs once at class initialization, after the declarations above, so every field is set
		// before any caller can read it. A field whose key is absent from the bundle gets a
		// placeholder message from NLS instead of staying null.
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}
}
