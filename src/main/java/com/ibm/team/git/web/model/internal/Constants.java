package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.lang.DojoObject;

/**
 * This class provides useful constants that are used throughout the application.
 */
public class Constants extends DojoObject {
	/** The id of the Git web module. */
	public static final String MODULE_URL = "com.ibm.team.git.web";
	
	/** Root of the url to page template files. */
	public static final String PAGE_BASE = "ui/internal/page/templates/";
	
	/** Root of the url to view template files. */
	public static final String VIEW_BASE = "ui/internal/page/view/templates/";
	
	/** Root of the url to widget template files. */
	public static final String WIDGET_BASE = "ui/internal/page/widgets/templates/";
	
	/**
	 * Matches the owner field of GitRepositoryDescriptorDTO and GitRefDescriptorDTO. Each event
	 * topic below is MODULE_URL plus a suffix, so EVENT_WORKBENCH_TITLE is
	 * "com.ibm.team.git.web.ui.event.workbench_title". Publishers and subscribers must use the
	 * same constant, or dojo.publish reaches no one.
	 */
	public static final String OWNER_FIELD_NAME = "owner";
	
	/** Event published when the workbench message is changed */
	public static final String EVENT_WORKBENCH_MESSAGE = MODULE_URL + ".ui.event.workbench_message";

	/** Event published when the workbench title is changed */
	public static final String EVENT_WORKBENCH_TITLE = MODULE_URL + ".ui.event.workbench_title";
	
	/** Event published when a new status message is set */
	public static final String EVENT_STATUS_MESSAGE = MODULE_URL + ".ui.event.status_message";
		
	/** Event published when the list of registered git repositories is updated */
	public static final String EVENT_REGISTERED_GIT_REPOSITORIES_LIST_UPDATED = MODULE_URL + ".model.event.registered_git_repositories_list_updated";
	
	/** Event published when the current view changes */
	public static final String EVENT_CURRENT_VIEW_UPDATED = MODULE_URL + ".model.event.current_view_updated";
	
	/** Event published when a git repository is updated */
	public static final String EVENT_GIT_REPOSITORY_UPDATED = MODULE_URL + ".model.event.git_repository_updated";
	
	/** Event published when a git ref is updated */
	public static final String EVENT_GIT_REFERENCE_UPDATED = MODULE_URL + ".model.event.git_ref_updated";
}
