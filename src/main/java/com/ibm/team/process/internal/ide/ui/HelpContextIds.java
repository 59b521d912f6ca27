/*
 * Holds the context-sensitive help IDs used by the process UI. Every ID is the plug-in namespace,
 * then csh_, then a topic suffix. For example, PROJECT_AREA_EDITOR is
 * com.ibm.team.process.ide.ui.csh_project_area_editor. hookHelpListener binds one of these IDs to
 * an SWT control through the workbench help system, so help requested on that control opens the
 * matching topic.
 */
package com.ibm.team.process.internal.ide.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Definition of help context IDs for the process UI.
 */
public class HelpContextIds {

    /**
     * Each field here is a compile-time constant built only from literals and other constants, so
     * its value is copied into every class that reads it; changing a suffix requires rebuilding
     * those classes too.
     */
    private static final String PREFIX= "com.ibm.team.process.ide.ui."; //$NON-NLS-1$

    /** prefix for csh topics **/
    private static final String CSH_PREFIX = PREFIX + "csh_"; //$NON-NLS-1$

    // Project Area Editor
    public static final String PROJECT_AREA_EDITOR= CSH_PREFIX + "project_area_editor"; //$NON-NLS-1$
    /**
     * The string value is what the help system matches, not the field name. Renaming a field
     * changes no behaviour, but editing a suffix changes which topic opens.
     */
    public static final String PROJECT_AREA_OVERVIEW= CSH_PREFIX + "project_area_overview"; //$NON-NLS-1$
    public static final String PROCESS_ITERATIONS = CSH_PREFIX + "process_iterations"; //$NON-NLS-1$
    public static final String PROJECT_AREA_MEMBERS= CSH_PREFIX + "project_area_members"; //$NON-NLS-1$
    /**
     * Development-line IDs shorten the phrase to dev_line, so EDIT_DEVELOPMENT_LINE is
     * ...csh_edit_dev_line.
     */
    public static final String EDIT_DEVELOPMENT_LINE = CSH_PREFIX + "edit_dev_line"; //$NON-NLS-1$
    public static final String EDIT_ITERATION = CSH_PREFIX + "edit_iteration"; //$NON-NLS-1$
    public static final String CREATE_DEVELOPMENT_LINE = CSH_PREFIX + "create_dev_line"; //$NON-NLS-1$
    public static final String CREATE_ITERATION = CSH_PREFIX + "create_iteration"; //$NON-NLS-1$	
    public static final String PROJECT_AREA_ADMINISTRATORS = CSH_PREFIX + "project_area_administrators"; //$NON-NLS-1$
    public static final String PROJECT_AREA_PROCESS_DESCRIPTION = CSH_PREFIX + "project_area_process_description"; //$NON-NLS-1$
    public static final String DUPLICATE_ITERATION = CSH_PREFIX + "duplicate_iteration"; //$NON-NLS-1$
    public static final String DUPLICATE_DEVELOPMENT_LINE = CSH_PREFIX + "duplicate_dev_line"; //$NON-NLS-1$
    public static final String MOVE_ITERATION = CSH_PREFIX + "move_iteration"; //$NON-NLS-1$
    public static final String PROJECT_AREA_LINKS_PAGE = CSH_PREFIX + "project_area_links_page"; //$NON-NLS-1$
    public static final String PROJECT_AREA_ATTACHMENTS = CSH_PREFIX + "project_area_attachments"; //$NON-NLS-1$
    public static final String PROJECT_AREA_ARTIFACTS = CSH_PREFIX + "project_area_artifacts"; //$NON-NLS-1$
    public static final String PROJECT_AREA_LINKS = CSH_PREFIX + "project_area_links"; //$NON-NLS-1$
    /**
     * Unlike its neighbours this suffix has no project_area_ part, giving ...csh_create_link.
     */
    public static final String PROJECT_AREA_LINKS_CREATE_LINK = CSH_PREFIX + "create_link"; //$NON-NLS-1$
    /**
     * Configuration and specification are shortened to config and spec here, for example
     * ...csh_process_config.
     */
    public static final String PROCESS_CONFIGURATION = CSH_PREFIX + "process_config"; //$NON-NLS-1$
    public static final String PROCESS_SPECIFICATION = CSH_PREFIX + "process_spec"; //$NON-NLS-1$
    /**
     * This suffix is project_area_access, without the word control, so it does not match the field
     * name word for word.
     */
    public static final String PROJECT_AREA_ACCESS_CONTROL = CSH_PREFIX + "project_area_access"; //$NON-NLS-1$
    public static final String PROJECT_AREA_SEARCH_ACCESS = CSH_PREFIX + "project_area_search_access"; //$NON-NLS-1$
    public static final String PROJECT_AREA_MANAGE_ACCESS = CSH_PREFIX + "project_area_manage_access"; //$NON-NLS-1$
	
    // Team Area Editor
    public static final String TEAM_AREA_EDITOR= CSH_PREFIX + "team_area_editor"; //$NON-NLS-1$
    /**
     * Team area IDs start their suffix with team_area_, which keeps them distinct from the project
     * area IDs of the same page, such as TEAM_AREA_MEMBERS against PROJECT_AREA_MEMBERS.
     */
    public static final String TEAM_AREA_OVERVIEW= CSH_PREFIX + "team_area_overview"; //$NON-NLS-1$
    public static final String TEAM_AREA_MEMBERS= CSH_PREFIX + "team_area_members"; //$NON-NLS-1$
    public static final String TEAM_AREA_ADMINISTRATORS = CSH_PREFIX + "team_area_administrators"; //$NON-NLS-1$
    public static final String TEAM_AREA_DEVELOPMENT_LINE = CSH_PREFIX + "team_area_dev_line"; //$NON-NLS-1$
    public static final String TEAM_AREA_CUSTOMIZATION = CSH_PREFIX + "team_area_customization"; //$NON-NLS-1$
    public static final String TEAM_AREA_PROCESS_DESCRIPTION = CSH_PREFIX + "team_area_process_description"; //$NON-NLS-1$
    public static final String TEAM_AREA_LINKS_PAGE = CSH_PREFIX + "team_area_links_page"; //$NON-NLS-1$
    public static final String TEAM_AREA_ATTACHMENTS = CSH_PREFIX + "team_area_attachments"; //$NON-NLS-1$
    public static final String TEAM_AREA_ARTIFACTS = CSH_PREFIX + "team_area_artifacts"; //$NON-NLS-1$

    /**
     * Three separate topics exist here: PROCESS_CUSTOMIZATION is team_process_customization,
     * TEAM_CUSTOMIZATION is team_customization, and TEAM_AREA_CUSTOMIZATION above is
     * team_area_customization.
     */
    public static final String PROCESS_CUSTOMIZATION = CSH_PREFIX + "team_process_customization"; //$NON-NLS-1$
    public static final String TEAM_CUSTOMIZATION = CSH_PREFIX + "team_customization"; //$NON-NLS-1$
	
    // Process Template Editor
    public static final String PROCESS_TEMPLATE_EDITOR = CSH_PREFIX + "process_template_editor"; //$NON-NLS-1$
    /**
     * Template IDs carry a template_ prefix, so TEMPLATE_ITERATIONS (...csh_template_iterations)
     * stays apart from PROCESS_ITERATIONS (...csh_process_iterations).
     */
    public static final String TEMPLATE_OVERVIEW = CSH_PREFIX + "template_overview"; //$NON-NLS-1$
    public static final String TEMPLATE_ITERATIONS = CSH_PREFIX + "template_iterations"; //$NON-NLS-1$
    public static final String TEMPLATE_CREATE_DEVELOPMENT_LINE = CSH_PREFIX + "template_create_dev_line"; //$NON-NLS-1$
    public static final String TEMPLATE_CREATE_ITERATION = CSH_PREFIX + "template_create_iteration"; //$NON-NLS-1$
    public static final String TEMPLATE_EDIT_DEVELOPMENT_LINE = CSH_PREFIX + "template_edit_dev_line"; //$NON-NLS-1$
    public static final String TEMPLATE_EDIT_ITERATION = CSH_PREFIX + "template_edit_iteration"; //$NON-NLS-1$
    public static final String TEMPLATE_DUPLICATE_ITERATION = CSH_PREFIX + "template_duplicate_iteration"; //$NON-NLS-1$
    public static final String TEMPLATE_DUPLICATE_DEVELOPMENT_LINE = CSH_PREFIX + "template_duplicate_dev_line"; //$NON-NLS-1$
    public static final String TEMPLATE_MOVE_ITERATION = CSH_PREFIX + "template_move_iteration"; //$NON-NLS-1$
    /**
     * This is the only one in the group whose suffix begins with process_template_ rather than
     * template_.
     */
    public static final String PROCESS_TEMPLATE_LINKS_PAGE = CSH_PREFIX + "process_template_links_page"; //$NON-NLS-1$
    public static final String TEMPLATE_ATTACHMENTS = CSH_PREFIX + "template_attachments"; //$NON-NLS-1$
    public static final String TEMPLATE_CONTENT_URL = CSH_PREFIX + "template_content_url"; //$NON-NLS-1$
    public static final String TEMPLATE_CONFIGURATION = CSH_PREFIX + "template_config"; //$NON-NLS-1$
    public static final String TEMPLATE_SPECIFICATION = CSH_PREFIX + "template_spec"; //$NON-NLS-1$
    public static final String TEMPLATE_STATE = CSH_PREFIX + "template_state"; //$NON-NLS-1$

    // User Editor
    public static final String USER_EDITOR= CSH_PREFIX + "user_editor"; //$NON-NLS-1$
    /**
     * User editor IDs use a user_ prefix, for example ...csh_user_photo.
     */
    public static final String USER_OVERVIEW= CSH_PREFIX + "user_overview"; //$NON-NLS-1$
    public static final String USER_PHOTO= CSH_PREFIX + "user_photo"; //$NON-NLS-1$
    public static final String USER_GROUPS= CSH_PREFIX + "user_groups"; //$NON-NLS-1$
    public static final String USER_TEAM_AREAS= CSH_PREFIX + "user_team_areas"; //$NON-NLS-1$
	
    /**
     * These two topics belong to none of the grouped editors.
     */
    public static final String TEAM_ADVISOR= CSH_PREFIX + "team_advisor"; //$NON-NLS-1$
    public static final String TEAM_ORGANIZATION= CSH_PREFIX + "team_organization"; //$NON-NLS-1$
	
    // Preferences pages
    public static final String PROCESS_PREFERENCES = CSH_PREFIX + "process_preferences"; //$NON-NLS-1$
    /**
     * Each preference page ID ends in _preferences, for example ...csh_template_preferences.
     */
    public static final String SPECIFICATION_PREFERENCES = CSH_PREFIX + "specification_preferences"; //$NON-NLS-1$
    public static final String CUSTOMIZATION_PREFERENCES = CSH_PREFIX + "customization_preferences"; //$NON-NLS-1$
    public static final String TEMPLATE_PREFERENCES = CSH_PREFIX + "template_preferences"; //$NON-NLS-1$
	
    // Wizards
    public static final String CONNECT_PROJECT_AREA = CSH_PREFIX + "connect_project_area"; //$NON-NLS-1$
    public static final String NEW_PROJECT_AREA = CSH_PREFIX + "new_project_area"; //$NON-NLS-1$
    public static final String NEW_TEAM_AREA = CSH_PREFIX + "new_team_area"; //$NON-NLS-1$
    public static final String NEW_USER = CSH_PREFIX + "new_user"; //$NON-NLS-1$
    public static final String NEW_PROCESS_TEMPLATE = CSH_PREFIX + "new_process_template"; //$NON-NLS-1$
    public static final String EXPORT_PROCESS_TEMPLATE = CSH_PREFIX + "export_process_template"; //$NON-NLS-1$
    public static final String IMPORT_PROCESS_TEMPLATE = CSH_PREFIX + "import_process_template"; //$NON-NLS-1$
    public static final String EXPLAIN_OPERATION = CSH_PREFIX + "explain_operation"; //$NON-NLS-1$
	/**
	 * The suffix is just iteration_types, without the word manage.
	 */
	public static final String MANAGE_ITERATION_TYPES = CSH_PREFIX + "iteration_types"; //$NON-NLS-1$
	public static final String ACCEPT_INVITATION = CSH_PREFIX + "accept_invitation"; //$NON-NLS-1$
	public static final String PROCESS_ROLES = CSH_PREFIX + "process_roles"; //$NON-NLS-1$
	public static final String ADD_MEMBER = CSH_PREFIX + "add_member"; //$NON-NLS-1$
	public static final String CREATE_MEMBER = CSH_PREFIX + "create_member"; //$NON-NLS-1$
	public static final String USER_LICENSES = CSH_PREFIX + "user_licenses"; //$NON-NLS-1$

	
	/**
	 * Must be called while the workbench is running, because PlatformUI.getWorkbench throws
	 * IllegalStateException otherwise. Since it touches an SWT control, it belongs on the UI
	 * thread, usually right after the control is created.
	 */
	public static void hookHelpListener(final Control control, final String helpId) {
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(control, helpId);
	}
	
	
}
